/*
 * Turns each FCM data message into an Intent holding every payload key as a string extra, then
 * hands it to handleNotificationPayload. That method acts only when the userName extra equals the
 * logged-in user's id, and it picks an action by the messageType extra. Most types start a
 * short-lived thread that calls one MCController method and logs or prints any checked failure, so
 * the push callback returns before that work ends. Remote wipe, SIP registration and forced logout
 * call MCController on the caller's thread, and two types instead resend the same Intent as a
 * local broadcast. handleNotificationPayload is static and takes any Context and Intent, so it
 * does not rely on this service instance.
 */
package com.fenranex.aconyx.mc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.NativeGcmBroadcastReceiver;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

/**
 * Receives FCM data messages, copies the data payload into an Intent and dispatches by message type,
 * mostly to background threads.
 */
public class FCMIntentService extends FirebaseMessagingService {

	/**
	 * Values of the messageType extra that handleNotificationPayload matches with equals, so case
	 * and spelling must match the payload exactly.
	 */
	private static final String MESSAGE_STATUS_REPORT = "pager-status-report";
	private static final String MESSAGE_READ_REPORT = "pager-read-report";
	private static final String MESSAGE_RESPONSE_REPORT = "pager-response-report";
	private static final String RECEIVE_MESSAGE = "receive-pager";
	private static final String REMOTE_WIPE = "remote-wipe";
	/**
	 * Keys read from the payload extras; the switch request and cancel branches read the schedule
	 * id from scheduleId, while the switch response branch reads it from schId.
	 */
	private static final String EXTRA_MESSAGE_TYPE = "messageType";
	private static final String EXTRA_MESSAGE_Id = "messageID";
	private static final String EXTRA_USER_NAME = "userName";
	private static final String EXTRA_VIDEO_VISIT_ID = "virtualVisitId";
	private static final String EXTRA_VIDEO_VISIT_NOTE_ID = "noteId";
	private static final String EXTRA_VIDEO_VISIT_NOTE_TEXT = "note";
	private static final String EXTRA_OCSCHEDULE_ID = "scheduleId";
	private static final String EXTRA_OCSENDER_NAME = "requestSender";
	private static final String EXTRA_OC_RESPONSE_FROM = "resFrom";
	private static final String EXTRA_OC_SCHEDULE_START = "schStart";
	private static final String EXTRA_OC_SCHEDULE_ID = "schId";
	private static final String EXTRA_OC_SWITCH_STATUS = "status";
	private static final String MESSAGE_RECALL = "message_recall";
	private static final String VIDEO_VISIT_SESSION_NOTE = "virtual-visit-session-note";
	private static final String EXTRA_DEVICE_NAME = "deviceName";
	private static final String RECEIVE_ALERT = "get_alerts_response";
	private static final String SWITCH_SCHEDULE_REQUEST = "switch-schedule-request";
	private static final String SWITCH_SCHEDULE_CANCEL = "switch-schedule-cancel";
	private static final String SWITCH_SCHEDULE_RESPONSE = "switch-request-status";
	private static final String TAG = "FCMIntentService";
	private NotificationManager notificationManager;
	private static final String RECEIVE_ESCALATION = "thread-indicator";
	public static final String PUSHKIT_TYPE = "pushkit-type";
	private Runnable runnable;
	private Handler mHandler;

	/**
	 * SIP message types: the first carries a URL under call-to that is passed to initiateRegister,
	 * and the second is resent locally with the action FILTER_INIT_CALL_RECEIVER.
	 */
	private static final String MESSAGE_SIP_STATUS = "send-pushkit-for-register";
	private static final String MESSAGE_SIP_ACK = "send-sip-register-response";
	private static final String CALL_TO = "call-to";
	private static final String RECEIVER_SIP_STATUS = "receiver-sip-status";

	private static final String RECEIVER_MOBILECARE_PRESENCE = "receiver-mobilecare-presence";

	private static final String FORCED_LOGOUT="log-out";
	/**
	 * Same key as EXTRA_DEVICE_NAME; the forced-logout branch reads the device name through this
	 * constant.
	 */
	private static final String FORCED_LOGOUT_DEVICE="deviceName";
	private static final String NATIVE_DIALER_PATIENT_LINK="native-dialer-patient-link";

	public static final String PATIENT_ID_LINK = "patient-id-link";
	/**
	 * Action under which a native-dialer patient-link Intent is resent, and the filter for the
	 * temporary receiver registered to get it.
	 */
	public static final String PATIENT_LINK_INTENT="PATIENT_LINK_INTENT";

	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		LogAdapter.info("FCM notification received");
		String from = remoteMessage.getFrom();
		// The sender is only logged; routing depends on the data payload alone.
		Log.d(TAG, "From: " + from);

		// An exception from copying the payload or from the part of dispatch that runs on this
		// thread is logged by trace instead of leaving onMessageReceived; failures inside started
		// worker threads are handled in those threads.
		try {
			// Check if message contains a data payload.
			if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
				Map<String, String> data = remoteMessage.getData();
				// The whole data payload is copied, so every branch reads its extras (call-to, the
				// schedule fields, the patient link) as it does from a Pushy push.
				Intent intent = new Intent();
				
				if (data != null) {
					// Each key becomes a String extra of the same name: a payload of
					// messageType=receive-pager, messageID=42 and userName=u1 yields those three
					// extras and takes the receive-pager branch when u1 is the current user id.
					for (Map.Entry<String, String> entry : data.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}

					// Dispatch runs on this callback's thread; only the worker threads it starts
					// outlive the call.
					handleNotificationPayload(FCMIntentService.this, intent);

				}
			}
		} catch (Exception e) {
			LogAdapter.trace(TAG, e);
		}
	}

	public static void handleNotificationPayload(Context context, Intent gcmMessageIntent) {
		// Extras missing from the Intent come back as null from getStringExtra.
		String notificationType = gcmMessageIntent.getStringExtra(EXTRA_MESSAGE_TYPE);
		String messageId = gcmMessageIntent.getStringExtra(EXTRA_MESSAGE_Id);
		String userName = gcmMessageIntent.getStringExtra(EXTRA_USER_NAME);

		LogAdapter.info("notificationType " + notificationType);
		LogAdapter.info("MessageId " + messageId);
		LogAdapter.info("userName: " + userName);

		// A push without userName is dropped silently, and one addressed to another user id
		// matches no branch and is not logged as invalid.
		if (userName == null) {
			return;
		} else {
			if (userName.equals(MobileCare.getAppUser().getUserId())) {
				if (notificationType.equals(RECEIVE_MESSAGE)) {
					// The single messageID is wrapped in a one-element array because the fetch
					// helpers take a batch of ids.
					fetchMessages(new String[] { messageId });
				} else if (notificationType.equals(MESSAGE_STATUS_REPORT)) {
					fetchDeliveryReport(new String[] { messageId });
				} else if (notificationType.equals(MESSAGE_READ_REPORT)) {
					fetchReadReport(new String[] { messageId });
				} else if (notificationType.equals(MESSAGE_RESPONSE_REPORT)) {
					fetchResponseReport(new String[] { messageId });
				} else if (notificationType.equals(REMOTE_WIPE)) {
					remoteWipeData();
				} else if (notificationType.equals(RECEIVE_ALERT)) {
					fetchAlerts(new String[] { messageId });
				} else if (notificationType.equals(RECEIVE_ESCALATION)) {
					fetchSentMessages(new String[] { messageId });
				} else if (notificationType.equals(VIDEO_VISIT_SESSION_NOTE)) {
					// The three video-visit extras may each be null; they are passed on unchanged
					// and logged after the worker thread has been started.
					String videoVisitId = gcmMessageIntent.getStringExtra(EXTRA_VIDEO_VISIT_ID);
					String videoVisitNoteId = gcmMessageIntent.getStringExtra(EXTRA_VIDEO_VISIT_NOTE_ID);
					String videoVisitNote = gcmMessageIntent.getStringExtra(EXTRA_VIDEO_VISIT_NOTE_TEXT);

					saveVideoVisitDetails(videoVisitId, videoVisitNoteId, videoVisitNote);

					LogAdapter.info("VideoVisitId " + videoVisitId);
					LogAdapter.info("VideoVisitNoteId " + videoVisitNoteId);
					LogAdapter.info("VideoVisitNoteText: " + videoVisitNote);
				} else if (notificationType.equals(SWITCH_SCHEDULE_REQUEST)) {
					String ocScheduleId = gcmMessageIntent.getStringExtra(EXTRA_OCSCHEDULE_ID);
					String ocSenderName = gcmMessageIntent.getStringExtra(EXTRA_OCSENDER_NAME);
					setIncomingOCNotification(ocSenderName, ocScheduleId);
					LogAdapter.info("OCSender Name " + ocSenderName);
					LogAdapter.info("OCSchedule Id " + ocScheduleId);
				} else if (notificationType.equals(SWITCH_SCHEDULE_CANCEL)) {
					String ocScheduleId = gcmMessageIntent.getStringExtra(EXTRA_OCSCHEDULE_ID);
					String ocSenderName = gcmMessageIntent.getStringExtra(EXTRA_OCSENDER_NAME);
					setCancelOCNotification(ocSenderName, ocScheduleId);
					LogAdapter.info("OCSender Name " + ocSenderName);
					LogAdapter.info("OCSchedule Id " + ocScheduleId);
				} else if (notificationType.equals(SWITCH_SCHEDULE_RESPONSE)) {
					String ocScheduleId = gcmMessageIntent.getStringExtra(EXTRA_OC_SCHEDULE_ID);
					String ocResponse = gcmMessageIntent.getStringExtra(EXTRA_OC_RESPONSE_FROM);
					String ocScheduleStart = gcmMessageIntent.getStringExtra(EXTRA_OC_SCHEDULE_START);
					String scheduleStatus = gcmMessageIntent.getStringExtra(EXTRA_OC_SWITCH_STATUS);
					// Argument order maps resFrom to the helper's senderName, schId to scheduleId,
					// status to responseStatus and schStart to startTime.
					setOCResponseNotification(ocResponse, ocScheduleId, scheduleStatus, ocScheduleStart);

					LogAdapter.info("OCSender Name " + ocResponse);
					LogAdapter.info("OCSchedule Id " + ocScheduleId);
					LogAdapter.info("OCSchedule Status " + scheduleStatus);
					LogAdapter.info("OCSchedule Start " + ocScheduleStart);
				} else if (notificationType.equals(MESSAGE_RECALL)) {
					removeRecalledMessage(messageId);
				} else if (notificationType.equals(MESSAGE_SIP_STATUS)) {
					// The call-to URL goes straight to initiateRegister on this thread; a missing
					// key passes null.
					String url = gcmMessageIntent.getStringExtra(CALL_TO);
					MCController.getInstance().initiateRegister(url);
				} else if (notificationType.equals(MESSAGE_SIP_ACK)) {
					LogAdapter.debug(TAG, "onMessage: FILTER_INIT_CALL_RECEIVER");
							// The Intent still holds every payload extra, so local receivers
							// registered for FILTER_INIT_CALL_RECEIVER read the SIP response
							// fields from it.
							gcmMessageIntent.setAction("FILTER_INIT_CALL_RECEIVER");
							LocalBroadcastManager.getInstance(MobileCare.app).sendBroadcast(gcmMessageIntent);
				} else if(notificationType.equals(FORCED_LOGOUT)){
					String deviceName=gcmMessageIntent.getStringExtra(FORCED_LOGOUT_DEVICE);
					try {
						// A missing device name becomes empty text, and each %20 becomes a space,
						// so My%20Phone reaches forcedLogout as My Phone; as a regex, %20 has no
						// special characters and matches literally.
						deviceName=deviceName==null?"":deviceName;
						// forcedLogout runs on this thread, and a NetworkException is only
						// printed.
						MCController.getInstance().forcedLogout(deviceName.replaceAll("%20"," "));
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				} else if(notificationType.equals(NATIVE_DIALER_PATIENT_LINK)){
					LogAdapter.debug(TAG, "onMessage: NATIVE_DIALER_PATIENT_LINK");
					// Wakes the screen before the patient link is broadcast.
					wakeUp(context);
					final NativeGcmBroadcastReceiver receiver = new NativeGcmBroadcastReceiver();
					// A new receiver is registered for each such push;
					// LocalBroadcastManager.sendBroadcast queues delivery on the main looper, so
					// the receiver must stay registered after this call returns.
					LocalBroadcastManager.getInstance(MobileCare.app).registerReceiver(receiver,new IntentFilter(PATIENT_LINK_INTENT));
					gcmMessageIntent.setAction(PATIENT_LINK_INTENT);
					LocalBroadcastManager.getInstance(MobileCare.app).sendBroadcast(gcmMessageIntent);
					// The receiver is unregistered from a separate thread after 5000 ms, giving
					// the queued delivery time to run; an interrupted sleep only prints its trace
					// and still unregisters.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							LocalBroadcastManager.getInstance(MobileCare.app).unregisterReceiver(receiver);
						}
					}).start();

				} else {
					// Unknown types are only logged; no action is taken.
					LogAdapter.error("Invalid GCM notification type: " + notificationType);
				}
			}
		}
	}

	/**
	 * Acquiring a FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is
	 * released at once, so it only triggers the wake-up and keeps nothing held. The app needs the
	 * WAKE_LOCK permission for this.
	 */
	private static void wakeUp(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MCNewMessage");
		wakeLock.acquire();
		wakeLock.release();
	}


	private static void saveVideoVisitDetails(final String videoVisitId, final String videoVisitNoteId,
											  final String videoVisitNoteText) {
		// The insert runs on its own thread; any of the three checked failures is logged by trace
		// and not retried.
		Thread fetchAlerts = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().insertVideoVisitDetails(videoVisitId, videoVisitNoteText);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					LogAdapter.trace("saveVideoVisitDetails", e);
				}
			}
		};

		fetchAlerts.start();
	}

	private static void fetchAlerts(final String[] messageIds) {
		// Pending alerts are fetched on a worker thread; failures are printed to stderr only and
		// not retried.
		Thread fetchAlerts = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().fetchPendingAlerts(messageIds);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		fetchAlerts.start();
	}

	private static void fetchMessages(final String[] messageIds) {
		// Each of the three failures is logged with its own label; the ids are not fetched again.
		Thread fetchThread = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().fetchMessages(messageIds);
				} catch (NetworkException e) {
					LogAdapter.trace("Network exception in fetchMessages", e);
				} catch (IOException e) {
					LogAdapter.trace("IOException in fetchMessages", e);
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("UnavailableStorageException in fetchMessages", e);
				}
			}
		};

		fetchThread.start();
	}

	private static void fetchSentMessages(final String[] messageIds) {
		Thread fetchThread = new Thread() {
			@Override
			public void run() {
				try {
					// Only network and I/O failures are caught here, and they are printed to
					// stderr.
					MCController.getInstance().fetchSentMessages(messageIds);
				} catch (NetworkException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		fetchThread.start();
	}

	/**
	 * The delivery, read and response report helpers share one shape: a new thread per push calls
	 * the matching MCController fetch with the given ids and prints any network, storage or I/O
	 * failure.
	 */
	private static void fetchDeliveryReport(final String[] messageIds) {
		Thread fetchDeliveryReportThread = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().fetchMessageDeliveryReports(messageIds);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		fetchDeliveryReportThread.start();
	}

	private static void fetchReadReport(final String[] messageIds) {
		Thread fetchReadReportThread = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().fetchMessageReadReports(messageIds);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		fetchReadReportThread.start();
	}

	private static void fetchResponseReport(final String[] messageIds) {
		Thread fetchResponseReportThread = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().fetchMessageResponseReports(messageIds);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		fetchResponseReportThread.start();
	}

	/**
	 * The recalled message is removed by its single id on a worker thread.
	 */
	private static void removeRecalledMessage(final String messageId) {
		Thread recalledMessage = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().removeRecalledMessage(messageId);
				} catch (NetworkException | UnavailableStorageException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		recalledMessage.start();
	}

	/**
	 * Each on-call schedule helper starts one thread, passes its strings through unchanged and
	 * prints network or I/O failures; the cancel helper calls setCancelCNotification.
	 */
	private static void setIncomingOCNotification(final String senderName, final String scheduleId) {
		Thread receiveOcNotification = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().setIncomingOCNotification(senderName, scheduleId);
				} catch (NetworkException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		receiveOcNotification.start();
	}

	private static void setCancelOCNotification(final String senderName, final String scheduleId) {
		Thread cancelOcNotification = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().setCancelCNotification(senderName, scheduleId);
				} catch (NetworkException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		cancelOcNotification.start();
	}

	private static void setOCResponseNotification(final String senderName, final String scheduleId,
			final String responseStatus, final String startTime) {
		Thread cancelOcNotification = new Thread() {
			@Override
			public void run() {
				try {
					MCController.getInstance().setOCResponseNotification(senderName, scheduleId, responseStatus, startTime);
				} catch (NetworkException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		cancelOcNotification.start();
	}

	/**
	 * Runs remoteWipe on the caller's thread rather than a worker, so the push callback waits for
	 * it to return.
	 */
	private static void remoteWipeData() {
		MCController.getInstance().remoteWipe(true);
	}

}
