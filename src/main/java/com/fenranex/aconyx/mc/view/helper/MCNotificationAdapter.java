/*
 * Feeds the home-screen notification list by turning each MCNotificationDetails in a list shared
 * with the caller into one row. getView inflates a row layout picked by app mode and caches the
 * row's child views in a NotificationListHolder kept as the view tag. bindView then fills those
 * views, with the numeric notification type deciding icons, colours and which text fields show. A
 * tap on the row opens a screen chosen by that same type, with a phone or tablet variant picked by
 * MobileCare.sIsTablet, and then asks the owning HomeScreenFragment to remove the item. Avatars
 * come from local upload or download files, the user or patient avatar downloaders, or the phone
 * contact book.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCNotificationDetails;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertScreen;
import com.fenranex.aconyx.mc.view.MCBroadcastList;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogDetail;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCMessageRecipientsScreen;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.fragments.HomeScreenFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAlertContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTOnCallContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTPhoneContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.chat.ChatUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification adapter<br>
 * Manages the items in population recent list
 * 
 */
public class MCNotificationAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the fragment makes to its list show up here once the adapter
	 * is asked to redraw.
	 */
	private final ArrayList<MCNotificationDetails> mNotificationList;
	private final Activity mActivity;
	private HomeScreenFragment fragment;
	/**
	 * Static, so every adapter instance shares one inflater, and each constructor call replaces it
	 * with one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Both downloaders are fetched once through getInstance and reused for every row bound by this
	 * adapter.
	 */
	private final UserAvtarDownloader userAvtarDownloader;
	private final MCPatientAvatarDownloader patientAvtarDownloader;

	/**
	 * The fragment must already be attached, because its activity is read here and used at once to
	 * get the inflater service.
	 */
	public MCNotificationAdapter(HomeScreenFragment fragment, ArrayList<MCNotificationDetails> notificationList) {
		this.fragment = fragment;
		mNotificationList = notificationList;
		mActivity = fragment.getActivity();
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView, which indexes the list directly, is
		// never asked for a row in that case.
		return (mNotificationList == null) ? 0 : mNotificationList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself boxed as an Integer, not the notification, so callers
		// wanting the data must index the list on their own.
		return i;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A recycled row keeps the layout it was first inflated with, since the app-mode check
		// only runs when a fresh view is needed.
		if (view == null) {
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				view = inflater.inflate(R.layout.notification_list_row_unify, null);
			} else {
				view = inflater.inflate(R.layout.notification_list_row, null);
			}

		}

		// initializeView stores the holder as the tag, so only freshly inflated rows take the
		// findViewById path and recycled rows reuse their cached views.
		MCStaticClasses.NotificationListHolder holder = (MCStaticClasses.NotificationListHolder) view.getTag();
		if (holder == null) {
			holder = new MCStaticClasses.NotificationListHolder();
			initializeView(holder, view);
		}

		final MCNotificationDetails notificationInstance = mNotificationList.get(position);
		bindView(holder, notificationInstance, position);
		return view;
	}

	private void bindView(MCStaticClasses.NotificationListHolder holder, MCNotificationDetails notificationInstance, final int position) {
		// These two resets undo state a recycled row may carry from its previous item, because
		// some branches below show the criticality icon and type 5 hides the type icon.
		holder.notificationCriticality.setVisibility(View.GONE);
		holder.notificationTypeIcon.setVisibility(View.VISIBLE);
		// Every type shows the unseen count; only its background drawable differs per type in the
		// switch below.
		holder.notificationUnseenCount.setText(String.valueOf(notificationInstance.getUnseenCount()));
		holder.notificationText.setText(notificationInstance.getMessageText());
		holder.notificationTime.setText(MCUtil.getRelativeTime(mActivity.getBaseContext(), notificationInstance.getNotificationTime()));
		// alert notifications show the patient avatar instead of the sender status
		if ((notificationInstance.getNotificationType() == 4)
				|| (notificationInstance.getNotificationType() == 5)) {
			displayPatientAvtar(holder, notificationInstance);
			// Both status icons are hidden here because updateStatusIcons is not run for these two
			// types.
			holder.msgStatusPic.setVisibility(View.GONE);
			holder.onCallStatusPic.setVisibility(View.GONE);
		} else {
			displayAvtar(holder, notificationInstance);
			updateStatusIcons(holder, notificationInstance);
		}
		// A type outside 1 to 7 matches no case, so such a row keeps only the common text, avatar
		// and status settings made above.
		switch (notificationInstance.getNotificationType()) {
		case 3: // missed call
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_call_contact_grey);
			holder.notificationText.setVisibility(View.GONE);
			holder.notificationType.setText(mActivity.getString(R.string.lbl_missed_call));
			holder.notificationType.setVisibility(View.VISIBLE);
			holder.notificationTime.setVisibility(View.VISIBLE);
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.black));
			// An id containing "@" is treated as an app user and gets a formatted name; any other
			// id is shown raw as the caller's number and the status icons set by updateStatusIcons
			// are hidden again.
			if (notificationInstance.getSenderId().contains("@")) {
				holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
						notificationInstance.getSenderLastName()));
			} else {
				holder.senderName.setText(notificationInstance.getSenderId());
				holder.msgStatusPic.setVisibility(View.GONE);
				holder.onCallStatusPic.setVisibility(View.GONE);
			}
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.ic_missed_call_count);
			break;

		case 2: // unseen message
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_msg_notification_grey);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.GONE);
			holder.notificationTime.setVisibility(View.GONE);
			holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName()));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.orange));
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.orange_circle);
			// The warning icon appears only for CRITICAL or URGENT, matched case-insensitively; a
			// null criticality leaves it hidden from the reset at the top.
			if ((notificationInstance.getCriticality() != null) && (notificationInstance.getCriticality().equalsIgnoreCase("CRITICAL") || notificationInstance.getCriticality().equalsIgnoreCase("URGENT"))) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_red);
				holder.notificationCriticality.setVisibility(View.VISIBLE);
			}
			String threadId = notificationInstance.getMessageThreadId();
			// Only the background of the message status icon is swapped to the broadcast image, so
			// whether it is visible is still whatever updateStatusIcons decided.
			if (threadId != null && threadId.contains("_broadcast_")) {
				holder.msgStatusPic.setBackgroundResource(R.drawable.broadcast_in);
				holder.onCallStatusPic.setVisibility(View.GONE);
				holder.clientType.setVisibility(View.GONE);

			}
			break;

		case 1: // unseen alert
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_action_trending_up_red);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.VISIBLE);
			holder.notificationTime.setVisibility(View.GONE);
			holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName()));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.orange));
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.orange_circle);
			if ((notificationInstance.getCriticality() != null) && (notificationInstance.getCriticality().equalsIgnoreCase("CRITICAL") || notificationInstance.getCriticality().equalsIgnoreCase("URGENT"))) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_red);
				holder.notificationCriticality.setVisibility(View.VISIBLE);
			}
			break;
		case 6: // all messages viewed
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_msg_notification_grey);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.GONE);
			holder.notificationTime.setVisibility(View.GONE);
			holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName()));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.orange));
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.orange_circle);
			break;
		case 7: // on call
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_notification_oncall_grey);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.GONE);
			holder.notificationTime.setVisibility(View.GONE);
			holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName()));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.orange));
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.orange_circle);
			break;
		case 4: // alert
			holder.notificationTypeIcon.setImageResource(R.drawable.ic_action_trending_up_red);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.VISIBLE);
			holder.notificationTime.setVisibility(View.GONE);
			holder.senderName.setText(MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName()));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.black));
			holder.notificationUnseenCount.setBackgroundResource(R.drawable.ic_missed_call_count);
			// Unlike types 1 and 2, this case always shows the criticality icon and calls
			// getCriticality without a null check before comparing it.
			holder.notificationCriticality.setVisibility(View.VISIBLE);

			// CRITICAL maps to red and ABNORMAL to orange, both case-insensitive; any other value,
			// including URGENT, gets the green icon.
			if (notificationInstance.getCriticality().equalsIgnoreCase("CRITICAL")) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_red);
			} else if (notificationInstance.getCriticality().equalsIgnoreCase("ABNORMAL")) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_orange);
			} else {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_green);
			}
			break;
		case 5: // summary alert
			holder.notificationTypeIcon.setVisibility(View.GONE);
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationType.setVisibility(View.GONE);
			holder.notificationTime.setVisibility(View.GONE);
			String senderName = MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
					notificationInstance.getSenderLastName());
			// For a formatted name of "Smith, " the trimmed form "Smith," ends with a comma, so
			// the substring keeps its first 6 - 1 = 5 characters and "Smith" is shown.
			if (senderName.trim().endsWith(",")) {
				senderName = senderName.substring(0, senderName.trim().length() - 1);
			}
			holder.senderName.setText(senderName);
			// This text drawable built from the name is set on the sender picture after
			// displayPatientAvtar has been called for the same view.
			holder.senderPic.setImageDrawable(MCUtil.getTextDrawable(mActivity, senderName));
			holder.senderName.setTextColor(mActivity.getResources().getColor(R.color.black));
			// A value of 2 selects the unread-count background, 1 the orange one, and any other
			// value the green one.
			if (notificationInstance.getUnReadAlertsCriticality() == 2) {
				holder.notificationUnseenCount.setBackgroundResource(R.drawable.ic_message_unread__count);

			} else if (notificationInstance.getUnReadAlertsCriticality() == 1) {
				holder.notificationUnseenCount.setBackgroundResource(R.drawable.alert_orange);
			} else {
				holder.notificationUnseenCount.setBackgroundResource(R.drawable.alert_green);
			}
			holder.notificationCriticality.setVisibility(View.VISIBLE);

			if (notificationInstance.getCriticality().equalsIgnoreCase("CRITICAL")) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_red);
			} else if (notificationInstance.getCriticality().equalsIgnoreCase("ABNORMAL")) {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_orange);

			} else {
				holder.notificationCriticality.setImageResource(R.drawable.ic_alert_warning_green);
			}

			// When the sender's first name contains the text of R.string.aionex, the criticality
			// icon shown above is hidden again.
			if (notificationInstance.getSenderFirstName().contains(mActivity.getString(R.string.aionex))) {
				holder.notificationCriticality.setVisibility(View.GONE);
			}

			break;
		}

		// The listener is rebuilt on each bind so it captures the row's current position, and it
		// reads the item from the list at click time.
		holder.notificationContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCNotificationDetails notificationInstance = mNotificationList.get(position);

				// The details screen is opened from the instance read before the fragment is asked
				// to remove that position, so the data is taken before the list changes.
				showNotificationDetails(notificationInstance);
				fragment.removeItemFromNotificationList(position);
			}
		});

		// A tap on the avatar opens contact details, which showContactDetails skips entirely on
		// tablets.
		holder.senderPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCNotificationDetails notificationInstance = mNotificationList.get(position);
				showContactDetails(notificationInstance);

			}
		});

	}

	/**
	 * Picks the avatar source by sender id: the local user's own image, another app user's image
	 * from the downloader, or a phone contact photo.
	 */
	private void displayAvtar(MCStaticClasses.NotificationListHolder holder, MCNotificationDetails notificationInstance) {

		// MobileCare.getAppUser must return a user here, since its id is read with no null check.
		String myUserId = MobileCare.getAppUser().getUserId();
		String currSenderId = notificationInstance.getSenderId();
		// For the local user the upload folder is checked first, then the download folder, and the
		// downloader is used only when neither file exists.
		if (currSenderId.contains("@")) {
			if (currSenderId.equals(myUserId)) {
				MCAttechmentController MC_ATTECH_CONTROLLER = MCAttechmentController.getInstance();
				String currImageName = myUserId + ".png";
				try {
					File imgFile = new File(MC_ATTECH_CONTROLLER.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, currImageName));
					if (imgFile.exists()) {
						holder.senderPic.setImageBitmap(MC_ATTECH_CONTROLLER.openAttachment(MCConstants.UPLOAD_FILE_PATH, currImageName));
					} else {
						imgFile = new File(MC_ATTECH_CONTROLLER.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, currImageName));
						if (imgFile.exists()) {
							holder.senderPic.setImageBitmap(MC_ATTECH_CONTROLLER.openAttachment(MCConstants.DOWNLOAD_FILE_PATH, currImageName));
						} else {
							userAvtarDownloader.fetchUserAvtar(currSenderId, holder.senderPic, notificationInstance.getSenderName());
						}
					}
				} catch (IOException e) {
					// A failure building the image path is only logged, and the picture keeps
					// whatever image the view already had.
					LogAdapter.trace("displayAvtar", e);
				}
			} else {
				userAvtarDownloader.fetchUserAvtar(currSenderId, holder.senderPic, notificationInstance.getSenderName());
			}
		} else {
			MCPBController PB_CONTROLLER = MCPBController.getInstance();
			// Ids without "@" are treated as phone numbers, and the number extracted from the id
			// is the key for the contact-book photo.
			PB_CONTROLLER.loadContactPhoto(mActivity, MCUtil.extractPhoneNumber(currSenderId), holder.senderPic, notificationInstance.getSenderName());

		}

	}

	/**
	 * Patient avatars are keyed by the sender id, with the formatted name passed to the downloader
	 * as well.
	 */
	private void displayPatientAvtar(MCStaticClasses.NotificationListHolder holder, MCNotificationDetails notificationInstance) {
		String patientName = MCUtil.formatName(notificationInstance.getSenderTitle(), notificationInstance.getSenderFirstName(),
				notificationInstance.getSenderLastName());
		patientAvtarDownloader.fetchPatientAvatar(notificationInstance.getSenderId(), holder.senderPic, patientName);
	}

	private void updateStatusIcons(MCStaticClasses.NotificationListHolder holder, MCNotificationDetails notificationInstance) {
		String myUserId = MobileCare.getAppUser().getUserId();
		String senderId = notificationInstance.getSenderId();
		// Broadcast notifications and those sent by the local user hide both status icons, because
		// no single remote sender's presence applies.
		if (notificationInstance.isBroadcast() || (senderId).equals(myUserId)) {
			holder.msgStatusPic.setVisibility(View.GONE);
			holder.onCallStatusPic.setVisibility(View.GONE);

		} else {
			holder.msgStatusPic.setVisibility(View.VISIBLE);
			holder.onCallStatusPic.setVisibility(View.VISIBLE);

			// Phone-book senders get the secure message icon and never a client type label, since
			// they carry no app status.
			if (!(notificationInstance.getSenderId()).contains("@")) {
				// sender is a contact from the phone contact book
				holder.msgStatusPic.setBackgroundResource(R.drawable.secure_msg);
				holder.clientType.setVisibility(View.GONE);

			} else {
				// Statuses not listed here leave the message icon's background as a recycled row
				// last had it; DND and AWAY share the gray offline image.
				switch (notificationInstance.getSenderMCStatus()) {
				case MCConstants.MC_AVAILABLE:

					holder.msgStatusPic.setBackgroundResource(R.drawable.call_on);
					holder.clientType.setVisibility(View.VISIBLE);
					// The client type label is shown only for available (green) and busy (red)
					// senders, coloured to match the status icon.
					MCUtil.setUserClientType(mActivity, holder.clientType, notificationInstance.getLoginDeviceType(), mActivity.getResources()
							.getColor(R.color.green));
					break;
				case MCConstants.MC_OFF_LINE:

					holder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
					holder.clientType.setVisibility(View.GONE);

					break;

				case MCConstants.MC_DND:
				case MCConstants.MC_AWAY:
					holder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
					holder.clientType.setVisibility(View.GONE);

					break;
				case MCConstants.MC_BUSY:

					holder.msgStatusPic.setBackgroundResource(R.drawable.red_busy);
					holder.clientType.setVisibility(View.VISIBLE);
					MCUtil.setUserClientType(mActivity, holder.clientType, notificationInstance.getLoginDeviceType(), mActivity.getResources()
							.getColor(R.color.red));

					break;

				}

			}

			// Only the offline and available on-call values are handled; any other value leaves
			// the icon visible with its earlier background.
			switch (notificationInstance.getSenderOnCallStatus()) {
			case MCConstants.ONCALL_OFF_LINE:
				holder.onCallStatusPic.setVisibility(View.GONE);

				break;
			case MCConstants.ONCALL_AVAILABLE:

				holder.onCallStatusPic.setBackgroundResource(R.drawable.online_icon);
				holder.onCallStatusPic.setVisibility(View.VISIBLE);

				break;

			}

		}
	}

	/**
	 * Routes a tapped notification to a screen by its type, picking the tablet container or the
	 * phone activity for each.
	 */
	private void showNotificationDetails(MCNotificationDetails notificationInstance) {
		switch (notificationInstance.getNotificationType()) {
		case 2: // unseen message
		case 1: // unseen alert
			List<Contact> recipientList = new ArrayList<Contact>();
			try {
				// If storage is unavailable the error is printed and the empty list set above
				// remains, so the size check below opens nothing.
				recipientList = MobileCare.getMCStorage().fetchRecipientDetails(notificationInstance.getMessageThreadId());
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			if (recipientList.size() == 0)
				break;
			// This shared static flag is set to true only when the thread has more than one
			// recipient.
			MCUtil.IS_GROUP_THREAD = (recipientList.size() != 1) ? true : false;
			HashMap<String, Contact> map = new HashMap<String, Contact>(recipientList.size());
			// Recipients are keyed by user id, so two entries with the same id collapse to the
			// later one.
			for (Contact contact : recipientList) {
				map.put(contact.getUserId(), contact);
			}
			ParcelableMap parcelableMap = new ParcelableMap(map);

			if (MobileCare.sIsTablet) {
				// The unseen count is passed along with the thread id and recipient map to the
				// conversation view.
				MCTMessageContainer.actionMCViewMsg(mActivity, parcelableMap, notificationInstance.getMessageThreadId(), notificationInstance.getUnseenCount());
			} else {
				MCConversationScreen.actionViewConversations(mActivity, parcelableMap, notificationInstance.getMessageThreadId(), notificationInstance.getUnseenCount());
			}

			break;
		case 3: // missed call

			// A sender id equal to "anonymous", in any case, opens the dial or call-log screen
			// instead of a per-caller detail screen.
			if (notificationInstance.getSenderId().equalsIgnoreCase("anonymous")) {
				if (MobileCare.sIsTablet) {
					MCCallDialScreen.actionMCCallDialScreen(mActivity, getClass().getName());
				} else {
					MCCallLogScreen.actionMCCallLog(mActivity, getClass().getName());
				}
			} else {
				if (MobileCare.sIsTablet) {
					MCTPhoneContainer.actionMCTCallLogScreen(mActivity, getClass().getName(), notificationInstance.getSenderId());
				} else {
					MCCallLogDetail.actionMCCallLogDetail(mActivity, getClass().getName(), notificationInstance.getSenderId(), "0");
				}
			}

			break;
		case 4: // alert
		case 5: // summary alert
			if (MobileCare.sIsTablet) {
				// Both alert types open the alert view keyed by the notification's sender id.
				MCTAlertContainer.actionViewTabAlerts(mActivity, notificationInstance.getSenderId());
			} else {
				MCAlertScreen.actionViewAlerts(mActivity, notificationInstance.getSenderId());
			}
			break;

		case 7: // on call
			if (MobileCare.sIsTablet) {
				MCTOnCallContainer.actionMCTOCPending(mActivity, getClass().getName(), 0);
			} else {
				MCOnCallPending.actionOCPending(mActivity, getClass().getName(), 0);
			}
			break;

		case 6: // all messages viewed

			// A Contact is assembled from the sender fields stored on the notification and handed
			// to the chat screen.
			Contact senderContact = new Contact();
			senderContact.setFirstName(notificationInstance.getSenderFirstName());
			senderContact.setLastName(notificationInstance.getSenderLastName());
			senderContact.setMCStatus(notificationInstance.getSenderMCStatus());
			senderContact.setSipStatus(notificationInstance.getSenderSIPStatus());
			senderContact.setTitle(notificationInstance.getSenderTitle());
			senderContact.setUserId(notificationInstance.getSenderId());
			ChatUtil.openChatScreen(mActivity, senderContact);
			
			break;
		}
	}

	/**
	 * Opens the sender's contact detail on phones; on tablets, or when the sender is not found in
	 * storage, nothing happens.
	 */
	private void showContactDetails(MCNotificationDetails notificationInstance) {
		if (MobileCare.sIsTablet) {
			return;
		}
		String senderDetail = notificationInstance.getSenderId();
		Address addressData = null;
		try {
			addressData = MobileCare.getMCStorage().getUserById(senderDetail);
		} catch (UnavailableStorageException e) {
			e.printStackTrace();
		}

		if (addressData != null) {
			// App users open the detail screen with the stored Address, while phone numbers are
			// looked up in the phone book first.
			if (addressData.getUserId().contains("@")) {
				MCContactDetail.actionMCContactDetail(mActivity, addressData, null, "", true, null, null);
			} else {
				Address phoneBookAddress = null;
				try {
					phoneBookAddress = MobileCare.getMCStorage().fetchContactByPhoneNumber(addressData.getUserId());
				} catch (UnavailableStorageException e) {
					e.printStackTrace();
				}
				// The phone-book entry's id is preferred when one exists, otherwise the stored
				// user id is used.
				String contactId = (phoneBookAddress == null) ? addressData.getUserId() : phoneBookAddress.getUserId();
				String contactName = MCUtil.formatName(addressData.getTitle(), addressData.getFirstName(), addressData.getLastName());

				// The boolean passed to the detail screen is true only when a phone-book entry
				// exists and its type is SIM.
				if (phoneBookAddress != null && (phoneBookAddress.getPhnBookType()).compareTo(Address.PhoneBookType.SIM) == 0) {
					MCContactDetail.actionMCContactDetail(mActivity, null, contactId, contactName, true,
							MCUtil.extractPhoneNumber(addressData.getPhoneNumber()), addressData.getPhoneNumberType());
				} else {
					MCContactDetail.actionMCContactDetail(mActivity, null, contactId, contactName, false,
							MCUtil.extractPhoneNumber(addressData.getPhoneNumber()), addressData.getPhoneNumberType());
				}
			}
		}

	}

	@SuppressWarnings("unchecked")
	private void notificationSenderDetail(Message msg) {
		if (MobileCare.sIsTablet) {
			return;
		}

		List<Contact> recipientList = msg.getRecipientList();
		int recipientListSize = msg.getRecipientList().size();// list of
																// participants
		List<String> receipientId = new ArrayList<String>(
				recipientList.size());
		// The ids are collected into an ArrayList, which is what makes the casts to ArrayList in
		// the calls below hold.
		for (Contact c : recipientList) {
			receipientId.add(c.getUserId());
		}

		if (msg.getThreadId().contains("_broadcast_")) {
			MCBroadcastList.actionBroadcasrRecipient(mActivity,
					(ArrayList<String>) receipientId);
		} else if (recipientListSize == 0) {
			// A message with no recipients only shows an error toast.
			Toast.makeText(mActivity, R.string.error_retrieving_user_details,
					Toast.LENGTH_LONG).show();
		} else if (recipientListSize > 1) {
			MCMessageRecipientsScreen.actionMessageRecipients(mActivity,
					(ArrayList<String>) receipientId);
		} else {

			Contact contactDetail = recipientList.get(0);
			Address addressData = null;
			try {
				addressData = MobileCare.getMCStorage().getUserById(
						contactDetail.getUserId());
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			// With no stored address the Contact's own fields are used: app users get an Address
			// built from them, and phone ids open the phone-contact detail with the extracted
			// number.
			if (addressData == null) {
				// No mc contact.. call phone contact details
				if (contactDetail.getUserId().contains("@")) {
					Address userInfo = new Address();
					userInfo.setUserId(contactDetail.getUserId());
					userInfo.setTitle(contactDetail.getTitle());
					userInfo.setFirstName(contactDetail.getFirstName());
					userInfo.setLastName(contactDetail.getLastName());
					userInfo.setMCStatus(contactDetail.getMCStatus());
					userInfo.setSipStatus(contactDetail.getSipStatus());

					MCContactDetail.actionMCContactDetail(mActivity, userInfo,
							null, "", true, null, null);
				} else {
					String uerId = MCUtil.extractPhoneNumber(contactDetail
							.getUserId());
					MCContactDetail.actionMCPhoneContactDetail(mActivity,
							contactDetail.getUserId(), uerId, true, uerId, null);
				}
			} else {
				// A stored address follows the same app-user or phone-book path as
				// showContactDetails.
				if (addressData.getUserId().contains("@")) {
					MCContactDetail
							.actionMCContactDetail(mActivity, addressData,
									null, "", true, null, null);
				} else {
					Address phoneBookAddress = null;
					try {
						phoneBookAddress = MobileCare
								.getMCStorage()
								.fetchContactByPhoneNumber(
										addressData.getUserId());
					} catch (UnavailableStorageException e) {
						e.printStackTrace();
					}
					String contactId = (phoneBookAddress == null) ? addressData
							.getUserId() : phoneBookAddress.getUserId();
					String contactName = MCUtil.formatName(
							addressData.getTitle(),
							addressData.getFirstName(),
							addressData.getLastName());

					if (phoneBookAddress != null && (phoneBookAddress.getPhnBookType())
							.compareTo(Address.PhoneBookType.SIM) == 0) {
						MCContactDetail.actionMCContactDetail(mActivity, null,
								contactId, contactName, true,
								MCUtil.extractPhoneNumber(addressData
										.getPhoneNumber()),
								addressData.getPhoneNumberType());
					} else {
						MCContactDetail.actionMCContactDetail(mActivity, null,
								contactId, contactName, false,
								MCUtil.extractPhoneNumber(addressData
										.getPhoneNumber()),
								addressData.getPhoneNumberType());
					}
				}
			}
		}

	}

	/**
	 * Both row layouts must define each of these ids, since bindView calls methods on every holder
	 * field without null checks.
	 */
	private void initializeView(MCStaticClasses.NotificationListHolder holder, View view) {
		holder.notificationTypeIcon = (ImageView) view.findViewById(R.id.img_notification_type);
		holder.senderPic = (ImageView) view.findViewById(R.id.img_notification_sender);
		holder.senderName = (TextView) view.findViewById(R.id.user_name_text);
		holder.notificationText = (TextView) view.findViewById(R.id.message_text);
		holder.notificationType = (TextView) view.findViewById(R.id.notification_type_text);
		holder.notificationTime = (TextView) view.findViewById(R.id.notification_time_text);
		holder.onCallStatusPic = (ImageView) view.findViewById(R.id.call_status_icon);
		holder.msgStatusPic = (ImageView) view.findViewById(R.id.msg_status_icon);
		holder.clientType = (TextView) view.findViewById(R.id.contact_client_type);
		holder.notificationUnseenCount = (TextView) view.findViewById(R.id.unseen_count);
		holder.notificationCriticality = (ImageView) view.findViewById(R.id.img_notification_criticality);
		holder.notificationContent = (RelativeLayout) view.findViewById(R.id.notification_content);
		// Storing the holder as the tag is what lets getView reuse it for recycled rows.
		view.setTag(holder);
	}

}
