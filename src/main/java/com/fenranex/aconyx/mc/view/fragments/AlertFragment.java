/*
 * Shows and edits a user's alert filter settings: which alert sources (bedside monitor,
 * lab/radiology report, nurse call) are on, and a minimum alert criticality picked from a spinner.
 * On start a background task fetches the settings through the controller and fills the views.
 * Toggle changes then update that same model in place and are reported to the host activity. The
 * Done menu item, or the confirmation shown on Up, uploads the model in a second background task.
 * The outcome decides whether the screen finishes, goes to the home screen on tablets, or stays
 * open.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.alerts.AlertSettings;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

/**
 * Handles the three toggles itself as their shared checked-change listener, so one callback tells
 * them apart by view id.
 */
public class AlertFragment extends Fragment implements OnCheckedChangeListener {

	private ToggleButton mFBedsideMon;
	private ToggleButton mFLabResult;
	private ToggleButton mFNurseCall;

	private Spinner mPatientAlertLevel;
	private Activity actContext;
	private ArrayAdapter<CharSequence> adapter;
	private ActionBar bar;
	/**
	 * Stays null until a download succeeds; every toggle and save path checks it or runs only
	 * after that point.
	 */
	private AlertSettings mAlertFilterSetting;
	/**
	 * Set only when a user change has been reported to a listener; on Up it decides between asking
	 * to save and finishing at once.
	 */
	private boolean isAlertSettingChanged;
	/**
	 * Suppresses change reporting while initializeView sets the toggles from downloaded data,
	 * because setChecked fires onCheckedChanged too.
	 */
	private boolean mIsFirstTime = true;
	private OnAlertSettingChangedListener mSettingChanged;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.alert_setting, container, false);
		Toolbar toolBar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
			appCompatActivity.setSupportActionBar(toolBar);
			// On tablets the Up arrow is left off, but the title is still set whenever the support
			// action bar exists.
			bar = appCompatActivity.getSupportActionBar();
			if (bar != null) {
				if (!MobileCare.sIsTablet) {
					bar.setDisplayHomeAsUpEnabled(true);
				}
				bar.setTitle(R.string.alert_setting);
			}
		}
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.actContext = activity;
		try {
			// The host activity may not implement the listener; then mSettingChanged stays null,
			// isAlertSettingChanged never becomes true and Up finishes without asking.
			mSettingChanged = (OnAlertSettingChangedListener) actContext;
		} catch (ClassCastException e) {
			// host activity does not listen for setting changes
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initViews();
	}

	/**
	 * Looks the widgets up through the activity, which works because by onStart the fragment's
	 * layout is attached to the activity's view tree. The download is started first, but its
	 * onPostExecute runs later on the main thread, so these fields are set before initializeView
	 * uses them.
	 */
	private void initViews() {
		new DownloadAlertFilterSetting()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		mPatientAlertLevel = (Spinner) actContext
				.findViewById(R.id.patient_facility_alert_level);
		mFBedsideMon = (ToggleButton) actContext
				.findViewById(R.id.patient_facility_bedside_monitor_check);
		mFLabResult = (ToggleButton) actContext
				.findViewById(R.id.patient_facility_lab_radio_report_check);
		mFNurseCall = (ToggleButton) actContext
				.findViewById(R.id.patient_facility_nurse_call_check);

		mFBedsideMon.setOnCheckedChangeListener(this);
		mFLabResult.setOnCheckedChangeListener(this);
		mFNurseCall.setOnCheckedChangeListener(this);

	}

	/**
	 * Asks whether to save unsaved changes. Yes copies the spinner choice into the model and
	 * uploads with isChanged true, so a tablet returns home after a successful upload. No discards
	 * the edits and leaves: home screen on tablets, finish on phones.
	 */
	public void saveSoundProfileAlert() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext,
				MCCustomDialog.ACTION_DIALOG, false, actContext.getString(R.string.save) + "?",
				actContext.getString(R.string.not_save_confirmation));

		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// No null check is needed here because this dialog is reached only when
				// isAlertSettingChanged is true, which requires a completed download.
				mAlertFilterSetting.setMinAlertCriticality(mPatientAlertLevel
						.getSelectedItem().toString());
				new UploadAlertFilterSetting(true)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								mAlertFilterSetting);
				alertDialog.dismiss();
			}
		});

		alertDialog.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				if (MobileCare.sIsTablet) {
					MCUtil.showHomeScreen(actContext, getClass().getName());
				} else {
					actContext.finish();
				}

			}
		});

		alertDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The change is reported only when a listener exists, so without one the flag stays false
		// even after the user edits toggles.
		if (!mIsFirstTime) {
			if (mSettingChanged != null) {
				mSettingChanged.onAlertSettingChangedListener(true);
				isAlertSettingChanged = true;
			}
		}
		// Before the download finishes there is no model to write into, so only the change report
		// above can happen.
		if (mAlertFilterSetting == null) {
			return;
		}
		int id = buttonView.getId();
		if (id == R.id.patient_facility_bedside_monitor_check) {
			// mAlertFilterSetting stays null until a download succeeds; once set, the model is
			// updated in place and uploaded later as is.
			mAlertFilterSetting.setBedSideMonitorAlert(isChecked);
			if (isChecked) {
				mFBedsideMon.setBackgroundResource(R.drawable.active_option);
			} else {
				mFBedsideMon.setBackgroundResource(R.drawable.inactive_option);
			}
		} else if (id == R.id.patient_facility_lab_radio_report_check) {
			mAlertFilterSetting.setLabResultAlert(isChecked);
			if (isChecked) {
				mFLabResult.setBackgroundResource(R.drawable.active_option);
			} else {
				mFLabResult.setBackgroundResource(R.drawable.inactive_option);
			}
		} else if (id == R.id.patient_facility_nurse_call_check) {
			mAlertFilterSetting.setNurseCallAlert(isChecked);
			if (isChecked) {
				mFNurseCall.setBackgroundResource(R.drawable.active_option);
			} else {
				mFNurseCall.setBackgroundResource(R.drawable.inactive_option);
			}
		}

	}

	/**
	 * Builds the priority spinner adapter and sets each toggle's background before its checked
	 * state. Because setChecked calls back into onCheckedChanged, the model's setters are
	 * re-invoked with the same values while mIsFirstTime is still true.
	 */
	private void initializeView(AlertSettings alertFilterSetting) {
		adapter = ArrayAdapter.createFromResource(actContext,
				R.array.alert_proirity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPatientAlertLevel.setAdapter(adapter);
		if (alertFilterSetting.isBedSideMonitorAlert()) {
			mFBedsideMon.setBackgroundResource(R.drawable.active_option);
		} else {
			mFBedsideMon.setBackgroundResource(R.drawable.inactive_option);
		}
		mFBedsideMon.setChecked(alertFilterSetting.isBedSideMonitorAlert());
		if (alertFilterSetting.isLabResultAlert()) {
			mFLabResult.setBackgroundResource(R.drawable.active_option);
		} else {
			mFLabResult.setBackgroundResource(R.drawable.inactive_option);
		}
		mFLabResult.setChecked(alertFilterSetting.isLabResultAlert());
		if (alertFilterSetting.isNurseCallAlert()) {
			mFNurseCall.setBackgroundResource(R.drawable.active_option);
		} else {
			mFNurseCall.setBackgroundResource(R.drawable.inactive_option);
		}
		mFNurseCall.setChecked(alertFilterSetting.isNurseCallAlert());
		mPatientAlertLevel.setSelection(getPosition(alertFilterSetting
				.getMinAlertCriticality()));
	}

	/**
	 * Converts the stored criticality to a spinner index: "CRITICAL" gives 2, "ABNORMAL" gives 1,
	 * and any other string gives 0. The argument must not be null, since equals is called on it.
	 */
	private int getPosition(String minAlertCriticality) {
		if (minAlertCriticality.equals("CRITICAL")) {
			return 2;
		} else if (minAlertCriticality.equals("ABNORMAL")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Saves from the Done item. It does nothing until settings have been downloaded. It clears the
	 * change flag and tells the listener false before the upload starts, so the flag is reset even
	 * if the upload later fails.
	 */
	public void saveAlertData() {
		if (mAlertFilterSetting == null) {
			return;
		}
		mAlertFilterSetting.setMinAlertCriticality(mPatientAlertLevel
				.getSelectedItem().toString());
		if (mSettingChanged != null) {
			mSettingChanged.onAlertSettingChangedListener(false);
			isAlertSettingChanged = false;
		}
		new UploadAlertFilterSetting(false)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						mAlertFilterSetting);
	}

	private class DownloadAlertFilterSetting extends
			AsyncTask<Void, Void, AlertSettings> {

		MCCustomProgressDialog downloadAudioProgress;
		boolean isDialogVisible = true;

		@Override
		protected AlertSettings doInBackground(Void... param) {

			try {
				// Writes the fragment field directly from the worker thread. On a failure the
				// field keeps its previous value, so a repeated fetch that fails still returns,
				// and shows, the last downloaded settings.
				mAlertFilterSetting = MCController.getInstance()
						.getAlertFilterSettings();
			} catch (NetworkException e) {
				e.printStackTrace();
				// On a session timeout the progress dialog is not dismissed by this task.
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mAlertFilterSetting;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (downloadAudioProgress != null
					&& downloadAudioProgress.isShowing()) {
				return;
			}
			downloadAudioProgress = new MCCustomProgressDialog(actContext,
					false, R.string.downloading_alert_setting_progress);
			downloadAudioProgress.show();
		}

		@Override
		protected void onPostExecute(AlertSettings result) {
			super.onPostExecute(result);
			if (result != null) {
				initializeView(result);
				// Cleared only after initializeView, so the programmatic setChecked calls there
				// are not reported as user changes.
				mIsFirstTime = false;
				if (isDialogVisible && downloadAudioProgress != null
						&& downloadAudioProgress.isShowing()) {
					downloadAudioProgress.dismiss();
				}

			} else {
				if (isDialogVisible && downloadAudioProgress != null
						&& downloadAudioProgress.isShowing()) {
					downloadAudioProgress.dismiss();
				}

				// Phones close the screen when nothing could be fetched; tablets keep it open and
				// only show the toast.
				if (!MobileCare.sIsTablet) {
					actContext.finish();
				}
				Toast.makeText(MobileCare.app,
						R.string.unable_to_fetch_alert_setting,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private class UploadAlertFilterSetting extends
			AsyncTask<AlertSettings, Void, Boolean> {

		boolean isDialogVisible = true;
		MCCustomProgressDialog downloadAudioProgress;

		boolean isSettingChanged;

		public UploadAlertFilterSetting(boolean isChanged) {
			this.isSettingChanged = isChanged;
		}

		@Override
		protected Boolean doInBackground(AlertSettings... params) {

			boolean success = false;

			try {
				// Any network or IO exception leaves success false, so the failure toast is shown.
				success = MCController.getInstance().updateAlertFilterSettings(
						params[0]);
			} catch (NetworkException e) {
				e.printStackTrace();
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					// As in the download task, a session timeout leaves the dialog undismissed
					// here.
					isDialogVisible = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (downloadAudioProgress != null
					&& downloadAudioProgress.isShowing()) {
				return;
			}

			downloadAudioProgress = new MCCustomProgressDialog(actContext,
					false, R.string.uploading_alert_setting_progress);
			downloadAudioProgress.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isDialogVisible && downloadAudioProgress != null
					&& downloadAudioProgress.isShowing()) {
				downloadAudioProgress.dismiss();
			}
			// After a successful upload a phone always finishes. A tablet goes home only when the
			// upload came from the save confirmation (isSettingChanged true); a Done-menu upload
			// leaves a tablet on this screen.
			if (result) {
				Toast.makeText(actContext, R.string.alert_setting_updated,
						Toast.LENGTH_SHORT).show();
				if (!MobileCare.sIsTablet) {
					actContext.finish();
				}

				if (MobileCare.sIsTablet && isSettingChanged) {
					MCUtil.showHomeScreen(actContext, getClass().getName());
				}

			} else {

				Toast.makeText(actContext,
						R.string.alert_setting_update_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Vibrates for every menu item, including ones this method does not handle. It always
		// returns the superclass result.
		MCUtil.performClickVibrate();
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_item_done) {
			saveAlertData();
		} else if (itemId == android.R.id.home) {
			// Up with unsaved changes shows the save confirmation; otherwise the activity finishes
			// on both phones and tablets.
			if (isAlertSettingChanged) {
				saveSoundProfileAlert();
			} else {
				actContext.finish();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	public interface OnAlertSettingChangedListener {

		/**
		 * Receives true when the user first edits a toggle after loading, and false when
		 * saveAlertData starts an upload.
		 */
		void onAlertSettingChangedListener(boolean showSaveProfileMenu);

	}
}
