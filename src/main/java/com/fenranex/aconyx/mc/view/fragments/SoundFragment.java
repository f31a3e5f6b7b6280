/*
 * Shows checkboxes for the sound profile flags and a single-choice list of reminder intervals,
 * filled from the app user's stored profile. Toggling any box reports an unsaved change to the
 * host listener. The toolbar save item, or the yes answer in saveSoundProfileAlert, builds a full
 * UserSoundProfile from the current controls and sends it on a background task. The task's result
 * decides whether the unsaved flag is cleared and, when the save came from the alert, whether the
 * screen is left.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCMessageIntervalAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.MessageInterval;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.userprofile.UserSoundProfile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sound and message notification settings of the user's sound profile (sound, vibrate, message
 * tones, read reports, offline SMS and the unread-message reminder interval), saved to the server.
 * The host is told of unsaved changes through OnSoundSettingChangedListener.
 */
public class SoundFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Implemented by the host activity. isChanged true means there are unsaved edits. isFromSave
	 * is true only right after the save item is pressed, and false again after a toggle or a
	 * failed save.
	 */
	public interface OnSoundSettingChangedListener {
		void onSoundSettingChangedListener(boolean isChanged);

		void onSaveButtonPressedListener(boolean isFromSave);
	}

	/** Reminder intervals in minutes; 0 turns the reminder off. */
	private static final int[] INTERVALS = {0, 1, 2, 5, 10, 15};
	/**
	 * OPTION_IDS, OPTION_LABELS, the values array in onCreateView and the indices in buildProfile
	 * are parallel by position: index 0 is sound and 10 is offline SMS. Adding or reordering an
	 * option means changing all four together.
	 */
	private static final int[] OPTION_IDS = {R.id.sound_enable, R.id.sound_vibrate, R.id.sound_silent_mode,
			R.id.tone_conversation, R.id.tone_critical, R.id.tone_non_critical, R.id.tone_grp_critical,
			R.id.tone_grp_non_critical, R.id.read_report_critical, R.id.read_report_non_critical, R.id.offline_sms};
	private static final int[] OPTION_LABELS = {R.string.lbl_sound, R.string.lbl_vibrate,
			R.string.lbl_silent_mode_notification, R.string.lbl_conversation_tone, R.string.lbl_critical_msg_tone,
			R.string.lbl_non_critical_msg_tone, R.string.lbl_group_critical_msg_tone,
			R.string.lbl_group_non_critical_msg_tone, R.string.lbl_critical_read_report,
			R.string.lbl_non_critical_read_report, R.string.lbl_offline_sms};

	private Activity actContext;
	/**
	 * Null when the activity does not implement the listener; every call on it is guarded.
	 */
	private OnSoundSettingChangedListener mSoundChanged;
	/**
	 * Filled in onCreateView in OPTION_IDS order. buildProfile reads it, so it must not run before
	 * the view exists.
	 */
	private final CheckBox[] mOptions = new CheckBox[OPTION_IDS.length];
	private MCMessageIntervalAdapter mIntervalAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		if (activity instanceof OnSoundSettingChangedListener) {
			mSoundChanged = (OnSoundSettingChangedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sound_setting, container, false);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.lbl_sound_settings);
		toolbar.inflateMenu(R.menu.menu_sound_setting);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.save) {
					MCUtil.performClickVibrate();
					// The host is told of the save, and the unsaved flag is cleared before the
					// request runs; a failed save sets it back in onPostExecute.
					if (mSoundChanged != null) {
						mSoundChanged.onSaveButtonPressedListener(true);
						mSoundChanged.onSoundSettingChangedListener(false);
					}
					new SaveSoundProfileTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildProfile());
				}
				// Returning false reports the item click as not consumed.
				return false;
			}
		});
		// Phones get a back arrow, while tablets get no navigation icon.
		if (!MobileCare.sIsTablet) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actContext.onBackPressed();
				}
			});
		}
		UserProfile user = MobileCare.getAppUser();
		// Current stored values, in the same order as OPTION_IDS.
		boolean[] values = {user.getIsSound(), user.getIsVibrate(), user.getSilentModeNotification(),
				user.isMsgConversationToneEnable(), user.isMsgCriticalToneEnable(), user.isMsgNonCriticalToneEnable(),
				user.isMsgGrpCriticalToneEnable(), user.isMsgGrpNonCriticalToneEnable(),
				user.isMsgCriticalReadReportEnable(), user.isMsgNonCriticalReadReportEnable(), user.isOfflineSmsEnable()};
		for (int i = 0; i < OPTION_IDS.length; i++) {
			mOptions[i] = (CheckBox) view.findViewById(OPTION_IDS[i]);
			mOptions[i].setText(OPTION_LABELS[i]);
			// The box is set before its listener is attached, so filling it from the profile does
			// not report a change.
			mOptions[i].setChecked(values[i]);
			mOptions[i].setOnCheckedChangeListener(this);
		}

		ArrayList<MessageInterval> intervals = new ArrayList<MessageInterval>();
		// Stays -1 when the stored interval is not one of INTERVALS, which leaves no row selected.
		// A stored interval of 5 gives row 3.
		int selected = -1;
		for (int i = 0; i < INTERVALS.length; i++) {
			int minutes = INTERVALS[i];
			intervals.add(minutes == 0
					? new MessageInterval(0, getString(R.string.lbl_reminder_off), getString(R.string.lbl_reminder_off_desc))
					: new MessageInterval(minutes, getString(R.string.lbl_reminder_minutes, minutes),
					getString(R.string.lbl_reminder_minutes_desc, minutes)));
			if (minutes == user.getMessageAlertInterval()) {
				selected = i;
			}
		}
		// The adapter is given the listener and the initial row, and buildProfile reads its
		// checked position back.
		mIntervalAdapter = new MCMessageIntervalAdapter(actContext, R.layout.message_interval_list_row, intervals,
				mSoundChanged, selected);
		((ListView) view.findViewById(R.id.msg_interval_list)).setAdapter(mIntervalAdapter);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mSoundChanged != null) {
			mSoundChanged.onSaveButtonPressedListener(false);
			mSoundChanged.onSoundSettingChangedListener(true);
		}
	}

	private UserSoundProfile buildProfile() {
		UserProfile user = MobileCare.getAppUser();
		UserSoundProfile profile = new UserSoundProfile();
		// Sound, vibrate and silent mode are sent as 1 or 0, and the other options as booleans.
		profile.setIsSound(mOptions[0].isChecked() ? 1 : 0);
		profile.setIsVibrate(mOptions[1].isChecked() ? 1 : 0);
		profile.setSilentModeNotifactionSound(mOptions[2].isChecked() ? 1 : 0);
		profile.setMsgConversationToneEnable(mOptions[3].isChecked());
		profile.setMsgCriticalToneEnable(mOptions[4].isChecked());
		profile.setMsgNonCriticalToneEnable(mOptions[5].isChecked());
		profile.setMsgGrpCriticalToneEnable(mOptions[6].isChecked());
		profile.setMsgGrpNonCriticalToneEnable(mOptions[7].isChecked());
		profile.setMsgCriticalReadReportEnable(mOptions[8].isChecked());
		profile.setMsgNonCriticalReadReportEnable(mOptions[9].isChecked());
		profile.setOfflineSmsEnable(mOptions[10].isChecked());
		int pos = mIntervalAdapter.RADIO_BUTTON_CHECKED_POSITION;
		// With no row checked (-1), the user's stored interval is kept unchanged.
		profile.setMessageAlertInterval(pos >= 0 ? mIntervalAdapter.getItem(pos).getIntervalId() : user.getMessageAlertInterval());
		// The server replaces the whole profile, so the fields this screen does not edit are copied.
		profile.setCallRingTone(user.getCallRingTone());
		profile.setMessageRingTone(user.getMessageRingTone());
		profile.setAlertRingTone(user.getAlertRingTone());
		profile.setVideoStream(user.getmVideoStreamType());
		return profile;
	}

	/** Asks whether to save unsaved changes before leaving; "no" leaves without saving. */
	public void saveSoundProfileAlert() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ACTION_DIALOG, false,
				actContext.getString(R.string.save) + "?", actContext.getString(R.string.not_save_confirmation));
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// The dialog closes at once, but the screen is left only when the save succeeds;
				// on failure the user stays on this screen.
				new SaveSoundProfileTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildProfile());
				alertDialog.dismiss();
			}
		});
		alertDialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				leave();
			}
		});
		alertDialog.show();
	}

	private void leave() {
		// Tablets switch to the home screen through MCUtil, and phones finish the hosting
		// activity.
		if (MobileCare.sIsTablet) {
			MCUtil.showHomeScreen(actContext, getClass().getName());
		} else {
			actContext.finish();
		}
	}

	private class SaveSoundProfileTask extends AsyncTask<UserSoundProfile, Void, String> {
		/**
		 * True when the task was started from the leave prompt, so a successful save also leaves
		 * the screen.
		 */
		private final boolean isLeaving;

		SaveSoundProfileTask(boolean isLeaving) {
			this.isLeaving = isLeaving;
		}

		@Override
		protected String doInBackground(UserSoundProfile... params) {
			try {
				return MCController.getInstance().setUserSoundProfile(params[0]);
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After a network or I/O failure, the returned value is not "success", so
			// onPostExecute treats it as a failed save.
			return "";
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Only a reply equal to "success", ignoring case, counts; null or any other text is a
			// failure.
			if (response != null && response.equalsIgnoreCase("success")) {
				Toast.makeText(MobileCare.app, R.string.sound_setting_saved, Toast.LENGTH_SHORT).show();
				if (mSoundChanged != null) {
					mSoundChanged.onSoundSettingChangedListener(false);
				}
				if (isLeaving) {
					leave();
				}
			} else {
				Toast.makeText(MobileCare.app, R.string.could_not_save_sound_settings, Toast.LENGTH_SHORT).show();
				// Marks the edits as unsaved again, after the save item had cleared the flag.
				if (mSoundChanged != null) {
					mSoundChanged.onSaveButtonPressedListener(false);
					mSoundChanged.onSoundSettingChangedListener(true);
				}
			}
		}
	}
}
