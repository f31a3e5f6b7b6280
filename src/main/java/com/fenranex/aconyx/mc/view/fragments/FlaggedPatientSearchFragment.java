/*
 * Searches the server for patients matching the text passed in the "search_text" argument, shows
 * them as new rows, and uploads the rows the user flags. onStart reads the argument, and the first
 * onResume starts SearchPatientsTask; its results are turned into PatientDetails rows in an
 * adapter that later resumes reuse. The save menu item and the save dialog both call
 * saveFlagPatientList, which sends only flagged rows through UpdateFlaggedPatientsTask. Back
 * navigation goes through confirmSaveFlaggedPatient, which prompts when a row changed and nothing
 * was saved. Without an OnFlaggedSearchListener host the fragment finishes the activity; otherwise
 * it calls onBackFlaggedSearchListener.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCFlaggedPatientAdapter;
import com.fenranex.aconyx.mcf.alerts.PatientDetails;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class FlaggedPatientSearchFragment extends ListFragment implements
		Toolbar.OnMenuItemClickListener {

	private Activity actContext;
	private String mSearchText;
	private ListView mPatientList;
	/**
	 * Null when the host does not implement the interface, which makes every exit finish the
	 * activity instead.
	 */
	private OnFlaggedSearchListener mFlaggedSearchListener;
	private MCFlaggedPatientAdapter patientAdapter;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private ArrayList<PatientDetails> mSearchedPatientList;
	private TextView mTitleLeft;

	private boolean mIsChanged = false;
	/**
	 * Set as soon as the save menu item is used; UpdateFlaggedPatientsTask clears it again only
	 * when the upload fails.
	 */
	private boolean mIsSaved = false;



	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.save:
			// mIsSaved is set before the upload result is known, so leaving does not prompt while
			// the upload is running.
			saveFlagPatientList();
			mIsChanged = false;
			mIsSaved = true;
			break;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_flagged_patient, container, false);

		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		mToolbar.setTitle(R.string.search_flagged_patient);
		mToolbar.inflateMenu(R.menu.menu_search_flagged_patient);
		mToolbar.setOnMenuItemClickListener(this);

		// Unlike the flagged list screen, the back icon is set on every device.
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
		mToolbar.setNavigationContentDescription(R.string.back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				confirmSaveFlaggedPatient();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		try {
			// A failed cast is swallowed, leaving the listener null for standalone use.
			mFlaggedSearchListener = (OnFlaggedSearchListener) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The argument is read on every start; without a bundle the earlier text is kept.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSearchText = bundle.getString("search_text");
		}
		initViews();
	}

	/**
	 * initialize UI widgets
	 */
	private void initViews() {
		mPatientList = getListView();
	}

	/**
	 * Checks for unsaved changes and asks to save them before leaving the
	 * screen
	 */
	public void confirmSaveFlaggedPatient() {
		// patientAdapter exists only after a search returned results; before that no row can
		// have changed.
		ArrayList<PatientDetails> adapterPatientDetails = patientAdapter != null
				? patientAdapter.getData() : new ArrayList<PatientDetails>();
		// Only rows in the current adapter are checked, and any changed row sets mIsChanged.
		for (PatientDetails patientDetails : adapterPatientDetails) {
			if (patientDetails.getChange()) {
				mIsChanged = true;
			}
		}
		// Either a save was started or nothing changed, so the screen is left without asking.
		if (mIsSaved || !mIsChanged) {
			if (mFlaggedSearchListener == null) {
				actContext.finish();
			} else {
				mFlaggedSearchListener.onBackFlaggedSearchListener();
			}
		} else {
			showSaveDialog();
		}
	}

	/**
	 * Show alert dialog that warns the user about the changes not yet saved
	 */
	private void showSaveDialog() {

		final MCCustomDialog alertDialog = new MCCustomDialog(actContext,
				MCCustomDialog.ACTION_DIALOG, false, getString(
						R.string.save_dialog), getString(
						R.string.save_patient_msg));
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				// Confirming saves without setting mIsSaved, so a later back press checks the
				// rows' change flags again.
				mIsChanged = false;
				saveFlagPatientList();
			}
		});

		alertDialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				// No drops the changes and leaves the screen, either by finishing the activity or
				// through the host.
				mIsChanged = false;
				if (mFlaggedSearchListener == null) {
					actContext.finish();
				} else {
					mFlaggedSearchListener.onBackFlaggedSearchListener();
				}
			}
		});

		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reusing the adapter on resume avoids a second server query and keeps the user's flags;
		// the adapter is set again only if the list view no longer holds it.
		if (patientAdapter != null) {
			if (mPatientList.getAdapter() != patientAdapter) {
				mPatientList.setAdapter(patientAdapter);
			}
			return;
		}
		// A missing or blank query shows a toast; standalone, the activity finishes, while a
		// hosted fragment stays.
		if (mSearchText != null && mSearchText.trim().length() > 0) {
			SearchPatientsTask searchPatientsTask = new SearchPatientsTask();
			searchPatientsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toast.makeText(actContext, R.string.enter_txt_to_search,
					Toast.LENGTH_SHORT).show();
			if (mFlaggedSearchListener == null) {
				actContext.finish();
			}
		}
	}

	private void saveFlagPatientList() {
		// Only flagged rows are sent; for example, five results with two flagged produce a list of
		// two.
		ArrayList<PatientDetails> patientDetailsList = patientAdapter != null
				? patientAdapter.getData() : new ArrayList<PatientDetails>();
		ArrayList<PatientDetails> selectedPatientList = new ArrayList<PatientDetails>(
				patientDetailsList.size());

		for (PatientDetails patientDetails : patientDetailsList) {
			if (patientDetails.isFlagged()) {
				selectedPatientList.add(patientDetails);
			}
		}

		// When no row is flagged, a long toast asks for a selection and no upload starts.
		if (!selectedPatientList.isEmpty()) {
			UpdateFlaggedPatientsTask patientsTask = new UpdateFlaggedPatientsTask();
			patientsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					selectedPatientList);
		} else {
			Toast.makeText(actContext, R.string.msg_select_patient,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method will show all the patients data on the screen
	 */
	private void showPatientList(ArrayList<EChartPatient> patientList) {
		// Sorts using EChartPatient's own natural ordering, which Collections.sort requires it to
		// define.
		Collections.sort(patientList);
		mSearchedPatientList = new ArrayList<PatientDetails>(patientList.size());
		for (EChartPatient patient : patientList) {
			// Each result is wrapped in a new PatientDetails built from its full name and id, with
			// false as the third argument.
			PatientDetails patientDetails = new PatientDetails(
					patient.getFullName(), patient.getPatientId(), false);
			mSearchedPatientList.add(patientDetails);
		}

		patientAdapter = new MCFlaggedPatientAdapter(actContext,
				mSearchedPatientList);
		mPatientList.setAdapter(patientAdapter);
	}

	/**
	 * This async task gets the patients data from server
	 */
	public class SearchPatientsTask extends
			AsyncTask<Void, Void, ArrayList<EChartPatient>> {

		private MCCustomProgressDialog searchPatientsProgress;

		@Override
		protected ArrayList<EChartPatient> doInBackground(Void... params) {

			ArrayList<EChartPatient> patientList = null;
			try {
				// Any of the three exceptions is logged and leaves the result null, which
				// onPostExecute treats as no results.
				patientList = (ArrayList) MCController.getInstance()
						.fetchEchartPatientsSearchList(mSearchText);
			} catch (NetworkException | EChartException | IOException e) {
				LogAdapter.trace("SearchPatientsTask", e);
			}
			return patientList;
		}

		@Override
		protected void onPostExecute(ArrayList<EChartPatient> patientList) {
			super.onPostExecute(patientList);
			if (searchPatientsProgress != null
					&& searchPatientsProgress.isShowing()) {
				searchPatientsProgress.dismiss();
			}
			// An empty or failed search shows a toast and leaves the screen, either by finishing
			// or through the host.
			if (patientList == null || patientList.size() <= 0) {
				Toast.makeText(actContext, R.string.no_patient_found,
						Toast.LENGTH_LONG).show();
				if (mFlaggedSearchListener == null) {
					actContext.finish();
				} else {
					mFlaggedSearchListener.onBackFlaggedSearchListener();
				}
			} else {
				showPatientList(patientList);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (searchPatientsProgress != null
					&& searchPatientsProgress.isShowing()) {
				return;
			}

			searchPatientsProgress = new MCCustomProgressDialog(actContext,
					false, R.string.msg_fetch_patient_list);
			searchPatientsProgress.show();
		}
	}

	/**
	 * This async task send the patients data to the server whose setting is
	 * changed
	 */
	public class UpdateFlaggedPatientsTask extends
			AsyncTask<ArrayList<PatientDetails>, Void, Boolean> {

		private MCCustomProgressDialog updateProgress;

		@Override
		protected Boolean doInBackground(
				ArrayList<PatientDetails>... patientDetails) {
			boolean isUpdateSuccessfull = false;
			try {
				isUpdateSuccessfull = MCController.getInstance()
						.updateFlaggedPatientsSettings(patientDetails[0]);
			} catch (NetworkException | IOException e) {
				LogAdapter.trace("UpdateFlaggedPatientsTask", e);
			}
			return isUpdateSuccessfull;
		}

		@Override
		protected void onPostExecute(Boolean isUpdateSuncessful) {
			super.onPostExecute(isUpdateSuncessful);
			if (updateProgress != null && updateProgress.isShowing()) {
				updateProgress.dismiss();
			}

			// On success both branches show the same toast and then leave the screen.
			if (isUpdateSuncessful) {
				if (mFlaggedSearchListener == null) {
					Toast.makeText(actContext,
							R.string.patient_setting_updated,
							Toast.LENGTH_SHORT).show();
					actContext.finish();
				} else {
					Toast.makeText(actContext,
							R.string.patient_setting_updated,
							Toast.LENGTH_SHORT).show();
					mFlaggedSearchListener.onBackFlaggedSearchListener();
				}
			} else {
				// Clearing mIsSaved makes the next back press prompt again when rows changed.
				mIsSaved = false;
				Toast.makeText(actContext,
						R.string.patient_setting_update_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The guard checks only this instance's dialog, which is null at the start of every
			// run.
			if (updateProgress != null && updateProgress.isShowing()) {
				return;
			}

			updateProgress = new MCCustomProgressDialog(actContext, false,
					R.string.uploading_alert_setting_progress);
			updateProgress.show();
		}
	}

	/**
	 * Implemented by the hosting activity to handle going back from the
	 * flagged patient search.
	 */
	public interface OnFlaggedSearchListener {
		/**
		 * Called when a hosted search screen should be left, after saving, discarding or finding
		 * no results.
		 */
		public void onBackFlaggedSearchListener();
	}
}
