/*
 * Collects a meeting id and pin, joins the conference through MCController on a background thread,
 * and then opens either the native-dialer meeting screen or the in-app call screen. onCreateView
 * builds the toolbar, whose title and cancel or back controls depend on the login role, licence
 * flags and tablet mode, and onStart looks up the inputs and buttons once. Each call button
 * validates the inputs and then starts a JoinConferenceTask on the thread pool with the device id.
 * The task turns network errors into an "Error: " status, retries once on an "Invalid key" status,
 * and otherwise reports the status or a connection failure as a toast.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;

public class JoinFragment extends Fragment implements View.OnClickListener {

	private EditText meetingId;
	private EditText pin;
	private Button btnVideoCall;
	private Button btnAudioCall;
	private Activity actContext;
	private Toolbar toolbar;
	private String mConfType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.join_screen, container, false);
		toolbar = (Toolbar) mView.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.join_meeting);
		// The title becomes join_appointment only for a doctor login with the monitor feature
		// enabled and not expired; every other combination keeps join_meeting.
		if (MCUtil.isLoginAsDoctor()) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				toolbar.setTitle(R.string.join_appointment);
			} else {
				toolbar.setTitle(R.string.join_meeting);
			}
		} else {
			toolbar.setTitle(R.string.join_meeting);
		}
		toolbar.inflateMenu(R.menu.meeting_menu);

		Menu mMenu = toolbar.getMenu();
		MenuItem mCancelmMnuItm = mMenu.findItem(R.id.action_cancel);
		MenuItem mDonemMnuItm = mMenu.findItem(R.id.action_done);

		/**
		 * No Done action for Join screen.
		 */
		mDonemMnuItm.setVisible(false);

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();

				// Cancel finishes the host activity; returning false reports the click as not
				// handled.
				if (itemId == R.id.action_cancel)
					actContext.finish();
				return false;
			}
		});
		// On phones the cancel item is hidden and a back arrow in the navigation slot finishes the
		// activity instead; tablets keep the cancel item and get no navigation icon.
		if (!MobileCare.sIsTablet) {
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			mCancelmMnuItm.setVisible(false);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					actContext.finish();

				}
			});
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.actContext = activity;

	}

	@Override
	public void onStart() {

		super.onStart();
		// meetingId is null only before the first initViews, so the conference type is read and
		// the listeners are attached once per instance, not on every restart.
		if (null == meetingId) {
			mConfType = MCController.getInstance().getMeetingConferenceType();
			initViews();
		}

	}

	/**
	 * The views are looked up through the activity, so the inflated join layout must already be
	 * part of the activity's hierarchy by onStart.
	 */
	private void initViews() {
		// Initialize actvity views
		meetingId = (EditText) actContext.findViewById(R.id.meeting_id);
		pin = (EditText) actContext.findViewById(R.id.pin);
		btnAudioCall = (Button) actContext.findViewById(R.id.btn_audio_call);
		btnAudioCall.setOnClickListener(this);

		btnVideoCall = (Button) actContext.findViewById(R.id.btn_video_call);
		btnVideoCall.setOnClickListener(this);
		// With the native dialer, the audio button is relabelled and the video button keeps its
		// layout visibility; otherwise, video is shown only when the conference type equals
		// "Audio/Video", ignoring case.
		if (MCLicenseManager.isNativeDialerEnabled()) {
			btnAudioCall.setText(R.string.join_meeting);
		} else {
			if (mConfType != null && mConfType.equalsIgnoreCase("Audio/Video")) {
				btnVideoCall.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Values passed to execute are ignored; every input comes from the constructor.
	 */
	public class JoinConferenceTask extends AsyncTask<String, Void, MyMeeting> {
		private String conferenceId;
		private String pin;
		private String deviceName;
		private boolean isVideo;
		/**
		 * Set only on the task created for a retry, so a second "Invalid key" status is shown as a
		 * toast instead of starting another join.
		 */
		private boolean isRetry;
		private MCCustomProgressDialog conferenceProgressDialog;

		public JoinConferenceTask(String conferenceId, String pin, String deviceName, boolean isVideoCall) {
			this.conferenceId = conferenceId;
			this.pin = pin;
			this.deviceName = deviceName;
			this.isVideo = isVideoCall;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (conferenceProgressDialog != null && conferenceProgressDialog.isShowing()) {
				return;
			}
			// One dialog per task, so a retry task shows its own dialog after the first task has
			// dismissed its own.
			conferenceProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_creating_meet_now);
			conferenceProgressDialog.show();

		}

		@Override
		protected MyMeeting doInBackground(String... params) {
			MyMeeting responseStatus = null;

			try {
				// Only NetworkException is caught; if the controller returns null, that null
				// reaches onPostExecute, which shows the connection-error toast.
				responseStatus = MCController.getInstance().joinConference(conferenceId, pin, deviceName);
			} catch (NetworkException e) {
				// The error is carried as a response status, for example "Error: " plus the code
				// value, so onPostExecute takes the non-null-status branch and shows it as a
				// toast.
				responseStatus = new MyMeeting();
				responseStatus.setResponseStatus("Error: " + e.getNwErrorCode().getValue());
				LogAdapter.error("JoinConferenceTask", e.getNwErrorCode().getValue());
			}

			return responseStatus;
		}

		@Override
		protected void onPostExecute(MyMeeting result) {
			if (conferenceProgressDialog != null && conferenceProgressDialog.isShowing()) {
				conferenceProgressDialog.dismiss();

			}

			if (null == result) {
				Toast.makeText(actContext,
						actContext.getString(R.string.server_connection_error) + ". " + actContext.getString(R.string.internet_down_msg),
						Toast.LENGTH_SHORT).show();
			} else if (null != result.getResponseStatus()) {

				// A status starting with "Invalid key" starts one fresh join with the same
				// meeting, pin and call type.
				if (result.getResponseStatus().startsWith("Invalid key") && !isRetry) {
					JoinConferenceTask retryTask = new JoinConferenceTask(conferenceId, pin, deviceName, isVideo);
					retryTask.isRetry = true;
					retryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toast.makeText(actContext, result.getResponseStatus(), Toast.LENGTH_SHORT).show();
				}

			} else {

				// A result with a null status counts as success, and the response's access number
				// and title are used to place the call.
				if (MCLicenseManager.isNativeDialerEnabled()) {
					MyMeetingNativeCallScreen.actionMeetingNativeCall(actContext, conferenceId, pin, result.getAccessNumber(), result.getTitle());
				} else {
					// For example, access number A, meeting 123 and pin 456 give the dial string
					// "A#123#456".
					String dialString = result.getAccessNumber() + "#" + conferenceId + "#" + pin;
					// The same isVideo flag is passed for both video arguments of the call screen.
					MCCallScreen.actionJoinConferenceCall(actContext, isVideo, isVideo, result.getTitle(), dialString, conferenceId, pin);
				}
			}

		}
	}

	/**
	 * The meeting id is checked first, so when both fields are blank only the meeting-id message
	 * appears; text made only of spaces counts as blank because it is trimmed.
	 */
	private boolean isDataValid() {

		if (meetingId.getText().toString().trim().length() == 0) {
			Toast.makeText(actContext, R.string.err_msg_enter_meeting_id, Toast.LENGTH_SHORT).show();
			return false;

		} else if (pin.getText().toString().trim().length() == 0) {
			Toast.makeText(actContext, R.string.err_msg_enter_pin, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler and differ only in the video flag passed to
		// joinConference.
		switch (v.getId()) {
		case R.id.btn_audio_call:
			if (isDataValid()) {
				joinConference(false);
			}

			break;
		case R.id.btn_video_call:
			if (isDataValid()) {
				joinConference(true);
			}
			break;

		}

	}

	private void joinConference(boolean isVideo) {
		String deviceName = MCFHelper.getDeviceId(actContext);
		// Trimmed values are sent, matching what isDataValid checked.
		JoinConferenceTask joinConfTask = new JoinConferenceTask(meetingId.getText().toString().trim(), pin.getText().toString().trim(),
				deviceName, isVideo);
		// The thread-pool executor lets the join run alongside other AsyncTasks instead of
		// queueing behind the default serial executor.
		joinConfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

}
