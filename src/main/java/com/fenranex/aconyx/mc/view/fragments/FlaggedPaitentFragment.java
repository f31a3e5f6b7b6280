/*
 * Shows the server's list of flagged patients, lets the user filter it by name from the toolbar
 * search view, and uploads changed settings. Each onResume starts DownloadFlaggedPatientList,
 * which stores the result in mFlaggedPatientList and displays it sorted through showPatientList.
 * Search filtering builds a new adapter from a subset of that same list. Back navigation goes
 * through confirmSaveFlaggedPatient, which reads each row's change flag and either leaves or
 * offers to save through UploadFlaggedPatientList. When the host activity does not implement
 * OnFlaggedPatientSearchListener, the fragment finishes the activity or opens the search screen
 * itself.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCFLaggedPatientSearch;
import com.fenranex.aconyx.mc.view.helper.MCFlaggedPatientAdapter;
import com.fenranex.aconyx.mcf.alerts.PatientDetails;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlaggedPaitentFragment extends ListFragment implements
		View.OnClickListener, Toolbar.OnMenuItemClickListener,
		SearchView.OnQueryTextListener {

	/**
	 * Set in onAttach and used for dialogs, toasts, view lookup and finishing the activity.
	 */
	private Activity actContext;
	private Button btnShowMorePatients;
	/**
	 * Holds the trimmed query; an empty string means no filter, and showMorePatients refuses to
	 * search with it.
	 */
	private String searchText = "";
	private ListView mPatientList;
	/**
	 * Stays null when the host activity does not implement the interface, and that null decides
	 * between finishing the activity and calling back into the host.
	 */
	private OnFlaggedPatientSearchListener mFlaggedPatientListener;
	private MCFlaggedPatientAdapter flaggedPatientAdapter;
	/**
	 * Null until a download succeeds, and replaced by each later successful download;
	 * confirmSaveFlaggedPatient reads the rows' change flags from it.
	 */
	private ArrayList<PatientDetails> mFlaggedPatientList;
	private ArrayList<PatientDetails> mSearchedPatientList;
	/**
	 * Becomes true when any row reports a change, and is cleared when the save dialog is shown or
	 * the save menu item starts an upload.
	 */
	private boolean mIsChanged = false;;
	/**
	 * Once a save has succeeded, leaving the screen never prompts again.
	 */
	private boolean mIsSaved = false;

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting reuses the change handler, so pressing enter filters exactly as typing does;
		// returning false leaves the SearchView's default handling in place.
		onQueryTextChange(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Trimming makes a query of only spaces count as empty, which restores the full list.
		searchText = newText.trim();
		if (searchText.length() == 0) {
			// Before any download succeeds there is no list to restore, and the button is left as
			// it is.
			if (mFlaggedPatientList != null) {
				showPatientList(mFlaggedPatientList);
				btnShowMorePatients.setVisibility(View.GONE);
			}
		} else {
			searchFlaggedPatient(searchText);
			// The button appears for any non-blank query, even one with no local match, so the
			// user can still search the server.
			btnShowMorePatients.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.flagged_patient, container, false);

		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		mToolbar.setTitle(R.string.flagged_patient);
		mToolbar.inflateMenu(R.menu.menu_flagged_patient);
		mToolbar.setOnMenuItemClickListener(this);

		Menu menu = mToolbar.getMenu();
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);

		// Tablets get no navigation icon, so this route to confirmSaveFlaggedPatient exists only
		// on phones.
		if (!MobileCare.sIsTablet) {
			mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			mToolbar.setNavigationContentDescription(R.string.back);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					confirmSaveFlaggedPatient();
				}
			});
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// A failed cast is swallowed so the listener stays null, which selects the standalone
		// behaviour everywhere else.
		try {
			mFlaggedPatientListener = (OnFlaggedPatientSearchListener) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initViews();
	}

	/**
	 * initialize UI widgets
	 */
	private void initViews() {
		// The button is found through the activity, which works once the fragment view is
		// attached; onStart runs before onResume, so mPatientList is ready before any download
		// result is shown.
		btnShowMorePatients = (Button) actContext
				.findViewById(R.id.btnShowMorePatients);
		btnShowMorePatients.setOnClickListener(this);
		mPatientList = getListView();
	}

	/**
	 * Show alert dialog that warns the user about the changes not yet saved
	 */
	private void showSaveDialog() {

		final MCCustomDialog alertDialog = new MCCustomDialog(actContext,
				MCCustomDialog.ACTION_DIALOG,
				false,
				getString(R.string.save_dialog),
				getString(R.string.not_saved_msg));
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				// Yes uploads the whole list with settingChanged true, so a successful upload on a
				// tablet also returns to the home screen.
				new UploadFlaggedPatientList(true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, mFlaggedPatientList);
			}
		});

		alertDialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				// No discards the changes and leaves: a standalone activity finishes, while a
				// hosting activity goes to the home screen.
				if (mFlaggedPatientListener == null) {
					actContext.finish();
				} else {
					MCUtil.showHomeScreen(actContext, getClass().getName());
				}
			}
		});

		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning to the screen reloads the list from the server
		// and replaces any rows whose changes were not uploaded.
		new DownloadFlaggedPatientList().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Searches the patient from the patient list fetched from server
	 * 
	 * @param searchKeyword
	 *            contains the search key words that needs to find matches for
	 *            from the patient list
	 */
	private void searchFlaggedPatient(String searchKeyword) {

		// A null or empty list skips the search, and whatever list is showing stays on screen.
		if (null != mFlaggedPatientList && !mFlaggedPatientList.isEmpty()) {
			mSearchedPatientList = new ArrayList<PatientDetails>();

			for (PatientDetails patientDetails : mFlaggedPatientList) {
				// Matches a case-insensitive substring by comparing both lower-cased and
				// upper-cased forms; for example, "ann" matches "Joanne".
				if (patientDetails.getPatientName().toLowerCase()
						.contains(searchKeyword.toLowerCase())
						|| patientDetails.getPatientName().toUpperCase()
								.contains(searchKeyword.toUpperCase())) {
					mSearchedPatientList.add(patientDetails);
				}
				// Runs once per patient inside the loop; the final call leaves the adapter showing
				// every match, or an empty list when none matched.
				showPatientList(mSearchedPatientList);
			}
		}
	}

	/**
	 * Opens the search for more patients matching the search text
	 */
	private void showMorePatients() {
		MCUtil.hideKeyboard(actContext, mPatientList);
		// A blank query shows a toast and starts no search.
		if (searchText.length() > 0) {
			// Standalone, it opens the search activity directly; when hosted, the host receives
			// the text.
			if (mFlaggedPatientListener == null) {
				MCFLaggedPatientSearch.actionMCFlaggedPatientSearch(actContext,
						searchText);
			} else {
				mFlaggedPatientListener.onFlaggedPatientSearchListener(searchText);
			}
		} else {
			Toast.makeText(actContext, R.string.enter_txt_to_search,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This method will show all the patients data on the screen
	 */
	private void showPatientList(ArrayList<PatientDetails> patientName) {
		// Sorting happens in place, so showing mFlaggedPatientList also reorders the stored list.
		ArrayList<PatientDetails> sortedPatientList = sortPatientName(patientName);
		flaggedPatientAdapter = new MCFlaggedPatientAdapter(actContext,
				sortedPatientList);
		mPatientList.setAdapter(flaggedPatientAdapter);
	}

	private ArrayList<PatientDetails> sortPatientName(
			ArrayList<PatientDetails> patientName) {

		// Orders rows by name ignoring case, so "adam" comes before "Bob"; the same list object is
		// returned.
		Collections.sort(patientName, new Comparator<PatientDetails>() {
			@Override
			public int compare(PatientDetails lhs, PatientDetails rhs) {
				return lhs.getPatientName().compareToIgnoreCase(
						rhs.getPatientName()); // To compare string values
			}
		});
		return patientName;
	}

	/**
	 * Checks for unsaved changes and asks to save them before leaving the
	 * screen
	 */
	public void confirmSaveFlaggedPatient() {
		// mFlaggedPatientList is null until a download succeeds, so this loop runs only when it is
		// non-null.
		if (mFlaggedPatientList != null) {
			// Any row with its change flag set makes mIsChanged true; nothing in this loop sets it
			// back to false.
			for (PatientDetails patientDetails : mFlaggedPatientList) {
				if (patientDetails.getChange()) {
					mIsChanged = true;
				}
			}
		}

		// After one successful upload mIsSaved stays true, so leaving never prompts again even if
		// rows change later.
		if (mIsSaved || !mIsChanged) {
			if (MobileCare.sIsTablet) {
				MCUtil.showHomeScreen(actContext, getClass().getName());
			} else {
				actContext.finish();
			}
		} else {
			showSaveDialog();
			// Cleared after the dialog opens; the next call recomputes it from the rows' change
			// flags.
			mIsChanged = false;
		}
	}

	@Override
	public void onClick(View clickedView) {
		MCUtil.performClickVibrate();
		switch (clickedView.getId()) {
		case R.id.btnShowMorePatients:
			showMorePatients();
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// The whole list is sent, not only the changed rows, and false keeps a tablet on this
			// screen, where the list is then reloaded.
			new UploadFlaggedPatientList(false).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, mFlaggedPatientList);
			// mIsChanged is cleared as soon as the upload starts; mIsSaved is set only on success.
			mIsChanged = false;
			break;
		}
		return false;
	}

	/**
	 * This async task send the patients data to the server whose setting is
	 * changed
	 */
	public class UploadFlaggedPatientList extends
			AsyncTask<ArrayList<PatientDetails>, Void, Boolean> {

		MCCustomProgressDialog uploadFlaggedProgress;
		/**
		 * True only for uploads started from the save dialog; on a tablet it adds a return to the
		 * home screen after success.
		 */
		boolean isSettingChanged = false;

		public UploadFlaggedPatientList(boolean settingChanged) {
			isSettingChanged = settingChanged;
		}

		@Override
		protected Boolean doInBackground(ArrayList<PatientDetails>... params) {
			boolean isUpdated = false;
			try {
				// A network or I/O failure leaves the result false, which shows the failure toast.
				isUpdated = MCController.getInstance()
						.updateFlaggedPatientsSettings(params[0]);
			} catch (NetworkException | IOException e) {
				e.printStackTrace();
			}
			return isUpdated;
		}

		@Override
		protected void onPostExecute(Boolean isUpdated) {
			super.onPostExecute(isUpdated);
			if (uploadFlaggedProgress != null && uploadFlaggedProgress.isShowing()) {
				uploadFlaggedProgress.dismiss();
			}
			if (isUpdated) {
				mIsSaved = true;
				// A tablet shows the toast, reloads the list and goes home only when the upload
				// came from the dialog; a phone finishes the activity.
				if (MobileCare.sIsTablet) {
					Toast.makeText(actContext, R.string.patient_setting_updated,
							Toast.LENGTH_SHORT).show();
					new DownloadFlaggedPatientList()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					if (isSettingChanged) {
						MCUtil.showHomeScreen(actContext, getClass().getName());
					}
				} else {
					Toast.makeText(actContext,
							R.string.patient_setting_updated,
							Toast.LENGTH_SHORT).show();
					actContext.finish();
				}
			} else {
				Toast.makeText(actContext,
						R.string.patient_setting_update_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The guard checks only this task's own dialog, which is null in every new instance,
			// so each run shows its own progress dialog.
			if (uploadFlaggedProgress != null && uploadFlaggedProgress.isShowing()) {
				return;
			}

			uploadFlaggedProgress = new MCCustomProgressDialog(actContext,
					false, R.string.update_flagged_patient_progress);
			uploadFlaggedProgress.show();
		}
	}

	/**
	 * This async task gets the patients data from server
	 */
	public class DownloadFlaggedPatientList extends
			AsyncTask<Void, Void, ArrayList<PatientDetails>> {

		MCCustomProgressDialog downFlaggedProgress;

		@Override
		protected ArrayList<PatientDetails> doInBackground(Void... params) {
			ArrayList<PatientDetails> patientNames = null;
			try {
				patientNames = MCController.getInstance()
						.getFlaggedPatients();
				// The shared field is written from the background thread; a failure keeps the
				// previous list.
				mFlaggedPatientList = patientNames;
			} catch (NetworkException | IOException e) {
				e.printStackTrace();
			}
			// Returns the field rather than the local result, so after a failed retry the earlier
			// list is shown again; the result is null only if no download has ever succeeded.
			return mFlaggedPatientList;
		}

		@Override
		protected void onPostExecute(ArrayList<PatientDetails> names) {
			super.onPostExecute(names);
			if (downFlaggedProgress != null && downFlaggedProgress.isShowing()) {
				downFlaggedProgress.dismiss();
			}
			// With no data, a toast appears; the standalone activity finishes, while a hosted
			// fragment stays open.
			if (names != null) {
				showPatientList(names);
			} else {
				Toast.makeText(actContext,
						R.string.err_msg_fetching_flagged_patients,
						Toast.LENGTH_SHORT).show();
				if (mFlaggedPatientListener == null) {
					actContext.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (downFlaggedProgress != null && downFlaggedProgress.isShowing()) {
				return;
			}
			downFlaggedProgress = new MCCustomProgressDialog(actContext,
					false, R.string.downloading_flagged_patient_progress);
			downFlaggedProgress.show();
		}
	}

	/**
	 * Implemented by the hosting activity to handle searching for more
	 * flagged patients
	 */
	public interface OnFlaggedPatientSearchListener {
		/**
		 * The host receives the trimmed query when the show-more button is pressed with non-blank
		 * text.
		 */
		public void onFlaggedPatientSearchListener(String searchText);
	}
}
