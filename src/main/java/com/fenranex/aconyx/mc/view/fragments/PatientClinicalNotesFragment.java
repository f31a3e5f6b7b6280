/*
 * Shows a patient's clinical notes in a list topped by a patient header and a search row. The
 * notes are fetched off the UI thread each time the fragment resumes. onAttach keeps the host
 * activity and its optional callbacks, onStart reads the arguments and builds the views once, and
 * onResume starts the task whose onPostExecute sorts and shows the notes and fills the header, or
 * leaves the screen. fullClinicalNotes, written by the task, feeds the doctor-name search, and
 * mPatientInfo, set when notes arrive, feeds the click handlers for attaching, clinician lists,
 * calls and messages.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCClinicalNotesAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners.OnPatientHeaderTappedListener;
import com.fenranex.aconyx.mc.view.helper.PatientListeners.OnPatientReportAttachment;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartClinicalNotes;
import com.fenranex.aconyx.mcf.echart.EChartClinicalNotesMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker.PatientAsContactPresenceListener;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One onClick serves the title buttons, the clear-search views and the call and message rows,
 * dispatching on the view id; the header and search box get their own anonymous listeners.
 */
public class PatientClinicalNotesFragment extends Fragment implements OnClickListener {

	/**
	 * Stays null when the host activity does not implement the interface, since the cast in
	 * onAttach swallows the ClassCastException; only the tablet path of the header tap uses it.
	 */
	private OnPatientHeaderTappedListener mPatHeaderTapCallback;
	/**
	 * Used only on tablets in message-attachment mode, when the right title hands the
	 * clinical-notes report to the host; null when the host does not implement it.
	 */
	private OnPatientReportAttachment mReportAttachedCallBack;

	private TextView mTitleRight;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private ListView mClinicalReportList;
	/**
	 * Replaced by a new adapter on every call to showClinicalNoteList rather than updated in
	 * place.
	 */
	private MCClinicalNotesAdapter mClinicalNoteAdaprer;
	/**
	 * Added to the list as a header, so the patient details scroll together with the note rows.
	 */
	private RelativeLayout mListHeaderView;
	private RelativeLayout mListSearchView;
	/**
	 * Read from the "patient_id" argument; passed to the fetch task and to the patient home screen
	 * navigation.
	 */
	private String mPatientId;
	private String mPatientMRNStr;
	/**
	 * From "call_attachment"; hides the right title in onStart and routes the phone header tap to
	 * the attachment variant of the patient home screen.
	 */
	private boolean isAttachment;
	/**
	 * From "pat_rec_att"; relabels the right title as attach and makes it return the report
	 * instead of opening a clinician list.
	 */
	private boolean isMsgAttachment; // for Messaging
	/**
	 * The host activity from onAttach, used for toasts, inflating, finishing and setting results.
	 */
	private Activity actContext;
	private LayoutInflater mInflater;
	/**
	 * From "KEY_HIDE_CLINICIAN"; when true, onStart sets the right title to GONE.
	 */
	private boolean hideClinician;

	/* Patient Header */
	private ImageView mImgAvtar;
	private TextView mPatientFullName;
	private TextView mPatientAge;
	private TextView mPatientGender;
	private TextView mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private EditText mSearchBox;
	private ImageView mGendarIcon;
	private ImageView mConfidential;
	private ImageView btnClearSearchText;
	/**
	 * Written by the background task and read by the search listeners; it always holds the
	 * unfiltered list, so clearing the search can restore every note.
	 */
	private EChartClinicalNotesMain fullClinicalNotes = null;

	private RelativeLayout clearSearchTextLayout;

	/**
	 * Assigned only when a non-empty notes list arrives; the click handlers read the id, MRN, name
	 * and device flag from it.
	 */
	private EChartPatient mPatientInfo;

	private LinearLayout patientCommunicationlayout;
	private LinearLayout videoCallLayout;
	private LinearLayout audioCallLayout;
	private LinearLayout messageLayout;
	/**
	 * Shared downloader obtained in initViews; updatePatientInfo depends on it being set first.
	 */
	private MCPatientAvatarDownloader patientAvtarDownloader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.patient_clinical_notes_screen,
				container, false);

		return view;

	}

	@Override
	public void onStart() {
		super.onStart();

		// Reading Data from Bundle
		final Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}

		// Builds the views only on the first start, so the header rows are not added to the list
		// twice and listeners are not registered again.
		if (mClinicalReportList == null) {
			initViews();
		}
		// A call attachment hides the right title first; a message attachment then overrides this
		// by relabelling it and showing it.
		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setVisibility(View.VISIBLE);
		}

		// This check runs last: the right title shows only when clinicians are not hidden and the
		// host is not the staff assignment screen, and a call attachment without a message
		// attachment keeps the INVISIBLE set above.
		if ((!hideClinician) && !(getActivity() instanceof MCTStaffAssignment)) {
			if (!isAttachment || isMsgAttachment)
				mTitleRight.setVisibility(View.VISIBLE);
		} else {
			mTitleRight.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Stored before the casts so the rest of the fragment can use the activity even when
		// neither callback is implemented.
		actContext = activity;

		// Each cast sits in its own try block, so a host implementing only one interface still
		// gets that one callback set.
		try {
			mPatHeaderTapCallback = (OnPatientHeaderTappedListener) activity;
		} catch (ClassCastException e) {
		}

		try {
			mReportAttachedCallBack = (OnPatientReportAttachment) activity;
		} catch (ClassCastException e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Date formats are refreshed before the fetch starts, so the notes are displayed with the
		// current settings.
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
		// Runs on the thread pool so it does not wait behind other tasks on the serial default
		// executor; the argument order id then MRN matches args[0] and args[1] in doInBackground.
		new PopulatePatientClinicalNotesAsyncTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);

	}

	/**
	 * Missing keys leave the strings null and the flags false, because Bundle returns those
	 * defaults.
	 */
	public void extractDataFromBundle(Bundle intentExtra) {

		mPatientId = intentExtra.getString("patient_id");
		mPatientMRNStr = intentExtra.getString("patient_mrn");
		isAttachment = intentExtra.getBoolean("call_attachment");
		isMsgAttachment = intentExtra.getBoolean("pat_rec_att");
		hideClinician = intentExtra.getBoolean("KEY_HIDE_CLINICIAN");

	}

	/**
	 * Needs getView() to be non-null, which holds in onStart because onCreateView has already
	 * returned the layout.
	 */
	private void initViews() {
		mTitleLeft = (TextView) getView()
				.findViewById(R.id.patient_header_left);

		Drawable back = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText(R.string.clinical_notes);

		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mClinicalReportList = (ListView) getView().findViewById(
				R.id.patient_clinical_notes_list);

		mInflater = actContext.getLayoutInflater();
		// Inflated without a parent because ListView header rows are attached by the list, not by
		// the inflater.
		mListHeaderView = (RelativeLayout) mInflater.inflate(
				R.layout.patient_info_header, null);

		mListSearchView = (RelativeLayout) mInflater.inflate(
				R.layout.clinical_search_layout, null);

		// Both headers are added before any adapter is set (that happens later in onPostExecute);
		// the patient header goes first, so it sits above the search row.
		mClinicalReportList.addHeaderView(mListHeaderView);
		mClinicalReportList.addHeaderView(mListSearchView);

		clearSearchTextLayout = (RelativeLayout) getView().findViewById(
				R.id.layout_clear_search_text);
		clearSearchTextLayout.setOnClickListener(this);

		btnClearSearchText = (ImageView) getView().findViewById(
				R.id.btn_clear_search_text);
		btnClearSearchText.setOnClickListener(this);

		// Tapping the header opens the patient's home screen in one of three modes: message
		// attachment, call attachment or plain. On tablets the host activity's callback receives
		// both flags instead.
		mListHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						mPatHeaderTapCallback.onPatientHeaderTapped(
								mPatientId, mPatientMRNStr, isAttachment,
								isMsgAttachment);
					} else {
						MCUtil.visitPatientHomeScreen(actContext, mPatientId,
								mPatientMRNStr);
					}

				} else if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mPatHeaderTapCallback.onPatientHeaderTapped(
								mPatientId, mPatientMRNStr, isAttachment,
								isMsgAttachment);
					} else {
						MCPatientHomeScreen
								.actionMCPatientHomeScreenAttachment(actContext,
										getClass().getName(), mPatientId,
										mPatientMRNStr, isAttachment);
					}
				} else {
					if (MobileCare.sIsTablet) {
						mPatHeaderTapCallback.onPatientHeaderTapped(
								mPatientId, mPatientMRNStr, isAttachment,
								isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreen(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, false);
					}
				}

				// On phones this activity finishes after the navigation, so Back does not return
				// to the notes.
				if (!MobileCare.sIsTablet) {
					actContext.finish();
				}

			}
		});

		mSearchBox = (EditText) getView().findViewById(
				R.id.search_box_clinical_header);

		// Enter on key-up runs the search over the whole list; returning true consumes the key so
		// it is not handled further.
		mSearchBox.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// Unlike the text watcher, this text is not trimmed, so a query of spaces
					// alone is not blocked by the length check.
					String searchText = mSearchBox.getText().toString();

					if (searchText.length() > 0) {
						MCUtil.hideKeyboard(actContext, mSearchBox);

						// display clinical notes for searched Doc name
						searchByDrName(
								searchText,
								fullClinicalNotes.getClinicalNotesList());
						mSearchBox.requestFocus();
					} else {
						Toast.makeText(actContext,
								R.string.enter_txt_to_search, Toast.LENGTH_SHORT)
								.show();
					}

					return true;
				}
				return false;
			}
		});

		// Live search starts at three trimmed characters: typing "Smi" filters the list, while
		// "Sm" leaves it unchanged.
		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String searchText = s.toString().trim();

				if (searchText.length() >= 3) {
					// display clinical notes for searched Doc name
					searchByDrName(searchText,
							fullClinicalNotes.getClinicalNotesList());
					mSearchBox.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// When the trimmed text becomes empty, the full list is shown again and the clear
				// button is hidden; any other text shows the clear button.
				if (s.toString().trim().length() == 0) {

					showClinicalNoteList(fullClinicalNotes
							.getClinicalNotesList());
					mSearchBox.requestFocus();
					btnClearSearchText.setVisibility(View.GONE);

				} else {
					btnClearSearchText.setVisibility(View.VISIBLE);
				}

			}
		});

		// avtar downloader
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		// The placeholder is given to the downloader before any avatar request, which
		// updatePatientInfo makes later.
		Bitmap placeholderBitmap = BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar);
		patientAvtarDownloader.setPlaceholder(placeholderBitmap);
		patientCommunicationlayout = (LinearLayout) getView().findViewById(
				R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(
				R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(
				R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(
				R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		// The call and message row appears only when the monitor feature is licensed and not
		// expired; otherwise it is GONE.
		if (MCLicenseManager.isMonitorFeatureEnabled()
				&& !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps notes whose observer doctor text contains the query, ignoring case by upper-casing
	 * both sides; for example, "smi" becomes "SMI" and matches "DR. SMITH". The guard checks the
	 * full list but the loop walks the list passed in, and an empty full list leaves the display
	 * untouched.
	 */
	protected void searchByDrName(String searchText,
			ArrayList<EChartClinicalNotes> clinicalNotesList) {

		ArrayList<EChartClinicalNotes> searchReslut = new ArrayList<EChartClinicalNotes>();

		if (fullClinicalNotes != null
				&& fullClinicalNotes.getClinicalNotesList().size() > 0) {

			// searching for Doc name
			for (EChartClinicalNotes clinicalNote : clinicalNotesList) {
				String docName = clinicalNote.getObserverDoctor().toString()
						.toUpperCase();

				if (docName.contains(searchText.toUpperCase())) {
					searchReslut.add(clinicalNote);
				}
			}

			if (searchReslut.size() > 0) {

				showClinicalNoteList(searchReslut);
			} else {
				// When nothing matches, a single synthetic note carrying only the
				// no-matching-records text is shown instead of an empty list.
				EChartClinicalNotes clinicalNote = new EChartClinicalNotes();
				clinicalNote
						.setClinicalNotes(actContext
								.getString(R.string.no_matching_records));
				searchReslut.add(clinicalNote);
				showClinicalNoteList(searchReslut);
			}
		}
	}

	/**
	 * Looks the header views up again on each call and fills them from the fetched patient; the
	 * avatar request passes the patient id, the avatar value and the name along with the target
	 * view.
	 */
	private void updatePatientInfo(EChartPatient pInfo) {
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);

		patientAvtarDownloader.downloadPatientAvatar(mPatientId,
				pInfo.getPatientAvatarLUT(), mImgAvtar, pInfo.getFullName());

		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(pInfo.getFullName());

		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		// The age is followed by " | " so it reads as a prefix to the gender shown next to it.
		mPatientAge.setText(pInfo.getAge() + " | ");

		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(pInfo.getGender());

		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);

		String roomLocationName = pInfo.getRoomLocationName();
		// A non-empty location name gets a trailing space, so "Ward A" becomes "Ward A " before
		// the room text; an empty one stays empty with no stray space.
		mPatientRoomLocationName.setText(!roomLocationName
				.equalsIgnoreCase("") ? roomLocationName + " "
				: roomLocationName);

		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);

		String roomLocation = pInfo.getRoomLocation();
		// A non-empty room location gets ", " appended, so "East" becomes "East, " ahead of the
		// bed text.
		mPatientRoomLocation.setText(!roomLocation.equalsIgnoreCase("") ? roomLocation
				+ ", " : roomLocation);

		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(pInfo.getRoomId(), pInfo.getBedId()));

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(actContext.getString(R.string.mrn) + " "
				+ pInfo.getPatientMRN());
		/* Gendar Icon */
		mGendarIcon = (ImageView) getView().findViewById(
				R.id.patient_gender_icon);
		// The icon is set only for "M" or "F" in either case; any other value keeps the layout's
		// default background.
		if (pInfo.getGender().equalsIgnoreCase("M")) {
			mGendarIcon
					.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (pInfo.getGender().equalsIgnoreCase("F")) {
			mGendarIcon
					.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

		/* Confidential Icon */
		mConfidential = (ImageView) getView()
				.findViewById(R.id.patient_conf_icon);
		// The confidential marker is shown for "Y" or "1"; nothing here hides it, so in other
		// cases its visibility comes from the layout.
		if (pInfo.getConfidential().equalsIgnoreCase("Y")
				|| pInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new adapter over the given list and swaps it into the list, for both full and
	 * filtered results.
	 */
	private void showClinicalNoteList(
			ArrayList<EChartClinicalNotes> onlyClinicalNotes) {

		mClinicalNoteAdaprer = new MCClinicalNotesAdapter(actContext,
				onlyClinicalNotes);

		mClinicalReportList.setAdapter(mClinicalNoteAdaprer);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// handle MCAllContact(Contact dailing Screen) search result
		if (requestCode == 1111
				&& resultCode == Activity.RESULT_OK) {
			actContext.setResult(Activity.RESULT_OK, data);
			actContext.finish();
		}
	}

	/**
	 * Tablets go through onBackPressed so the host handles the back stack; phones just finish the
	 * activity.
	 */
	public void selDeviceBack() {
		if (MobileCare.sIsTablet) {
			actContext.onBackPressed();
		} else {
			actContext.finish();
		}
	}

	/**
	 * Expects the patient id and MRN as its two arguments; runs the network fetch in the
	 * background and updates the UI in onPostExecute.
	 */
	public class PopulatePatientClinicalNotesAsyncTask extends
			AsyncTask<String, Void, EChartClinicalNotesMain> {

		private MCCustomProgressDialog mPopulateClinicalNoteDialog;
		int errorCode = 0;
		String errorMessage = null;

		@Override
		protected EChartClinicalNotesMain doInBackground(String... args) {
			try {

				// The result is stored straight into the fragment field so the search listeners
				// see it; if an exception is thrown, the field keeps its previous value, and that
				// value is returned.
				fullClinicalNotes = MCController.getInstance()
						.fetchPatientClinicalNotes(args[0], args[1]);

			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return fullClinicalNotes;
		}

		@Override
		protected void onPostExecute(EChartClinicalNotesMain result) {
			super.onPostExecute(result);

			// The task can finish after the fragment has left its activity, so the result is
			// dropped in that case rather than touching views.
			FragmentActivity activity = PatientClinicalNotesFragment.this.getActivity();
			// If Fragment is not attached to activity, skip processing
			if (activity == null) {
				return;
			}

			// A result counts as usable only if it has patient info with a non-blank MRN; anything
			// else shows the error toast and leaves the screen.
			if (result != null && result.getPatientInfo() != null
					&& result.getPatientInfo().getPatientMRN() != null
					&& result.getPatientInfo().getPatientMRN().trim().length() > 0) {
				if (result.getClinicalNotesList().size() >= 0) {
					// An empty notes list closes the dialog, shows a toast and leaves the screen,
					// on tablets via back and on phones by finishing.
					if (result.getClinicalNotesList().size() == 0) {
						if (mPopulateClinicalNoteDialog != null
								&& mPopulateClinicalNoteDialog
										.isShowing()) {
							mPopulateClinicalNoteDialog.dismiss();
						}

						Toast.makeText(actContext,
								R.string.msg_no_clinical_notes,
								Toast.LENGTH_LONG).show();

						if (MobileCare.sIsTablet) {
							actContext.onBackPressed();
						} else {
							actContext.finish();
						}

					} else {
						// Update List
						Collections.sort(result.getClinicalNotesList());

						showClinicalNoteList(result.getClinicalNotesList());
						// Patient info is kept only on this path, so the click handlers can rely
						// on it after notes have been shown.
						mPatientInfo = result.getPatientInfo();
						updatePatientInfo(mPatientInfo);

						if (mPopulateClinicalNoteDialog != null
								&& mPopulateClinicalNoteDialog
										.isShowing()) {
							mPopulateClinicalNoteDialog.dismiss();
						}

					}

				}
			} else {

				if (mPopulateClinicalNoteDialog != null
						&& mPopulateClinicalNoteDialog.isShowing()) {
					mPopulateClinicalNoteDialog.dismiss();
				}

				// The message joins the no-clinical-notes text and the internet-down text with a
				// space.
				Toast.makeText(
						actContext,
						actContext.getString(R.string.no_clinical_notes)
								+ " "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {

					actContext.onBackPressed();
				} else {
					actContext.finish();
				}

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skips creating a second dialog if this task's dialog is already showing; each branch
			// of onPostExecute dismisses the one shown here.
			if (mPopulateClinicalNoteDialog != null
					&& mPopulateClinicalNoteDialog.isShowing()) {
				return;
			}
			mPopulateClinicalNoteDialog = new MCCustomProgressDialog(actContext,
					false, R.string.msg_fetch_patient_clinical_note);
			mPopulateClinicalNoteDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates before being dispatched by view id.
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.patient_header_left:
			selDeviceBack();
			break;
		case R.id.patient_header_right_most:
			// Right title: on a tablet in message mode, the clinical-notes report (id "9") goes to
			// the host callback; on a tablet otherwise, a contact dialog opens; on a phone in
			// message mode, the same fields are returned as the activity result; on a phone
			// otherwise, the clinician list opens.
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {
					EChartReportAttachment report = new EChartReportAttachment(
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(9),
							"Clinical notes", "", "", "",mPatientInfo.getDeviceFlag());
					mReportAttachedCallBack.onPatientReportAttached(report);
				} else {
					final ContactDialog contactDialog = new ContactDialog(
							actContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(9),
							"Clinical notes", "", "", "");

					contactDialog.show();
				}
			} else {
				if (isMsgAttachment) {
					// The extras repeat the report fields used on tablets under fixed keys, with
					// the lab and imaging fields left empty.
					Intent intent = new Intent();
					intent.putExtra("patient_id",
							mPatientInfo.getPatientId());
					intent.putExtra("patient_mrn",
							mPatientInfo.getPatientMRN());
					intent.putExtra("patient_name",
							mPatientInfo.getFullName());
					intent.putExtra("report_id",
							String.valueOf(9));
					intent.putExtra("report_name",
							"Clinical notes");
					intent.putExtra("lab_result_id", "");
					intent.putExtra("imaging_report_type", "");
					intent.putExtra("imaging_report_no", "");
					actContext.setResult(Activity.RESULT_OK, intent);
					actContext.finish();
				} else {
					MCAllContact.actionClinicianList(
							actContext,
							getClass().getName(),
							3,
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(9),
							"Clinical notes", "", "", "",
							mPatientInfo.getDeviceFlag());
				}
			}
			break;
		// Both clear controls empty the box, which fires afterTextChanged and restores the full
		// list.
		case R.id.layout_clear_search_text:
		case R.id.btn_clear_search_text:
			mSearchBox.setText("");
			break;
		case R.id.videoCallLayout:
			// Each call and message branch runs a contact check with its own mode number and acts
			// only if the patient is reachable as a contact; otherwise the returned error is shown
			// as a toast.
			new PatientAsContactChecker(2,
					actContext, mPatientInfo, new PatientAsContactPresenceListener() {

						@Override
						public void onContactPresence(Address targetAddress) {
							PatientAsContactChecker.makeVideoCall(actContext,
									targetAddress);
						}

						@Override
						public void onContactNotPresence(String errorMsg) {
							Toast.makeText(actContext, errorMsg,
									Toast.LENGTH_SHORT).show();

						}
					}).execute();
			break;
		case R.id.audioCallLayout:
			new PatientAsContactChecker(1,
					actContext, mPatientInfo, new PatientAsContactPresenceListener() {

						@Override
						public void onContactPresence(Address targetAddress) {
							PatientAsContactChecker.makeAudioCall(actContext,
									targetAddress);

						}

						@Override
						public void onContactNotPresence(String errorMsg) {
							Toast.makeText(actContext, errorMsg,
									Toast.LENGTH_SHORT).show();

						}
					}).execute();
			break;
		case R.id.messageLayout:
			new PatientAsContactChecker(3,
					actContext, mPatientInfo, new PatientAsContactPresenceListener() {

						@Override
						public void onContactPresence(Address targetAddress) {
							PatientAsContactChecker.makeChatRequest(actContext,
									targetAddress);
						}

						@Override
						public void onContactNotPresence(String errorMsg) {
							Toast.makeText(actContext, errorMsg,
									Toast.LENGTH_SHORT).show();

						}
					}).execute();
			break;

		default:
			break;
		}

	}

}
