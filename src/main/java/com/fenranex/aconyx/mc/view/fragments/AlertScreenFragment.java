/*
 * Shows one patient's alerts in a list under a patient header card, and lets the user select
 * several alerts and delete them. onStart reads the patient from the arguments, builds the list
 * views once, shows the alerts stored locally and marks unread ones as read. On the first visit
 * for a patient it fetches the first page from the server in the background, and the footer
 * control fetches later pages. Each background task re-reads the patient's alerts from local
 * storage into the shared list, and showAlertsList redraws them newest first. While
 * alertListforDelete holds a selection, redraws are skipped, and controller listeners stay
 * registered only between onResume and onPause.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCAlertAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.alerts.AlertArchiveDeleteRequestController;
import com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Alert Screen Fragment
 *
 */
public class AlertScreenFragment extends Fragment {
	/**
	 * Set in onAttach and used for strings, dialogs and view lookups; initViews finds views
	 * through the activity, so the alert layout must already be in the activity's view tree by
	 * onStart.
	 */
	private Activity actContext;
	private AlertViewListener mAlertViewListener;
	private MCAlertAdapter mAlertListAdapter;
	private TextView mMoreAlerts;
	/**
	 * Replaced rather than changed in place: each storage read assigns a new list, which
	 * showAlertsList then sorts and hands to a new adapter.
	 */
	private ArrayList<Alert> mAlertsList = new ArrayList<Alert>();
	private MCFHelper mcfHelper;
	private ListView mAlertsListView;
	private CardView mListHeaderView;
	/**
	 * Holds the alert count at the moment load-more is tapped; one more than it is sent as the
	 * server start offset, and after the redraw the list scrolls to it.
	 */
	private int startIndex;
	private FrameLayout mListFooterView;
	private OnUpdateAlertListener mAlertUpdateListener;
	private ProgressBar mLoadMoreProgress;
	private MCPatientAvatarDownloader patientAvtarDownloader;
	private AlertSenderRefreshListener mAutoRefreshListener;
	// notification UI for multiple alert delete
	private Snackbar snackBar;

	// Layout
	private LinearLayout alertParentLayout;
	private TextView selectAllTv;
	private ImageView patientAvatar;
	/**
	 * Stays null when the hosting activity does not implement the interface, and is passed to each
	 * new adapter as it is.
	 */
	private MCAlertAdapter.AlertAttachmentClickListener attachmentClickListener;

	private String mPatientId;
	private EChartPatient mPatientInfo;

	/**
	 * The alerts the user has marked for deletion. A non-empty list means a selection is active,
	 * so showAlertsList leaves the adapter alone and the marks survive refreshes. It is cleared
	 * when the alert list is empty, when new alerts arrive and after a successful delete.
	 */
	List<Alert> alertListforDelete = new ArrayList<Alert>();

	private TextView deleteSelectedAlertTv;
	private Toolbar toolbar;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.alert_details_screen, container, false);

		toolbar = (Toolbar) rootView.findViewById(R.id.secondary_toolbar);
		selectAllTv = (TextView) rootView.findViewById(R.id.selectAll);
		deleteSelectedAlertTv = (TextView) rootView.findViewById(R.id.deleteSelectedAlert);
		// Both actions stay hidden until the first alert is selected; onAddToDeleteList makes them
		// visible.
		selectAllTv.setVisibility(View.GONE);
		deleteSelectedAlertTv.setVisibility(View.GONE);

		toolbar.setTitle(R.string.alert_setting);

		// Tablets get no back arrow; on phones the arrow closes the hosting activity.
		if (!MobileCare.sIsTablet) {

			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					actContext.finish();
				}
			});
		}

		selectAllTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertListAdapter != null) {
					if (mAlertListAdapter.getAlertList().size() > 0) {
						// The button's own label picks the mode: while it reads select-all, every
						// alert is marked and copied into the delete list; otherwise every mark
						// and the list are cleared. The label then flips, so the next tap does the
						// opposite.
						if (selectAllTv.getText().toString().equalsIgnoreCase(getString(R.string.select_all))) {
							for (Alert alert : mAlertListAdapter.getAlertList()) {
								alert.setSlectedForDelete(true);
							}
							alertListforDelete.clear();
							alertListforDelete.addAll(mAlertListAdapter.getAlertList());
							selectAllTv.setText(actContext.getString(R.string.un_select_all));
						} else {

							for (Alert alert : mAlertListAdapter.getAlertList()) {
								alert.setSlectedForDelete(false);
							}
							selectAllTv.setText(actContext.getString(R.string.select_all));
							alertListforDelete.clear();
						}

						mAlertListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		deleteSelectedAlertTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertListAdapter != null) {
					if (mAlertListAdapter.getAlertList().size() > 0) {

						if (alertListforDelete.size() > 0) {

							// Deleting every shown alert is refused with a dialog whose confirm
							// button only dismisses it, so at least one alert is left. For
							// example, 5 shown and 5 selected opens the dialog, while 4 selected
							// sends the request.
							if (alertListforDelete.size() == mAlertListAdapter.getAlertList().size()) {
								final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG, false,
										R.string.delete_alert, R.string.last_delete_alert);
								alertDialog.setConfirmationText(R.string.ok);
								alertDialog.setOnConfirmationListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										MCUtil.performClickVibrate();
										alertDialog.dismiss();
									}
								});
								alertDialog.show();
							} else {
								// The adapter's onAlertArchivalListener is handed to the request
								// to receive the outcome; the selection list itself is passed, not
								// a copy.
								AlertArchiveDeleteRequestController deleteRequestController = new AlertArchiveDeleteRequestController(actContext, 3,
                                        mAlertListAdapter.onAlertArchivalListener, null, alertListforDelete);
								deleteRequestController.execute();
							}
						} else {
							// Reached when alerts are shown but none is selected.
							Toast.makeText(actContext, "Please select atleast one alert to delete", Toast.LENGTH_LONG).show();
						}
					}

				}
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;

		// Each cast is optional: if the activity does not implement the interface the field stays
		// null, and AcknowledgeAlertRead checks the update listener for null before calling it.
		try {
			mAlertUpdateListener = (OnUpdateAlertListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			attachmentClickListener = (MCAlertAdapter.AlertAttachmentClickListener) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Arguments are re-read on every start, so the patient id and info are reset from them
		// each time.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}

		// Views are built only once; on later starts mAlertsListView is set, so the header and
		// footer are not added again.
		if (mAlertsListView == null) {
			initViews();
		}

		// When patient info is present its id overrides the patient_id argument. The title joins
		// the names with a comma, e.g. "Ann" and "Lee" give "Ann,Lee", while a blank last name
		// leaves "Ann".
		if (mPatientInfo != null) {
			String patientFullName = mPatientInfo.getFirstName();
			if (mPatientInfo.getLastName() != null && mPatientInfo.getLastName().trim().length() > 0) {
				patientFullName = patientFullName + "," + mPatientInfo.getLastName();
			}

			toolbar.setTitle(patientFullName);

			setPatientDetails(mPatientInfo);

			mPatientId = mPatientInfo.getPatientId();
		}

		// Without a patient id the alert layout is hidden and nothing is loaded or fetched.
		if (mPatientId == null) {
			alertParentLayout.setVisibility(View.INVISIBLE);
		} else {
			// Stored alerts are shown first, so the screen fills before any network call; unread
			// ones are then acknowledged.
			fetchPatientAlerts(mPatientId);

			acknowledgeUnreadAlerts();

			// An entry in alertPatientMap means the first page was already fetched for this
			// patient, because PopulateAlertsTask adds it only after its fetch returns. Otherwise
			// the load-more footer is hidden when fewer than 20 alerts are stored.
			if (!MCUtil.alertPatientMap.containsKey(mPatientId)) {
				new PopulateAlertsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				if (mAlertsList != null && mAlertsList.size() < 20) {
					mMoreAlerts.setVisibility(View.GONE);
				}
			}

			new RefreshContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The alert notification is cancelled while this screen is visible.
		MCController.getInstance().cancelAlertNotification(MobileCare.app);
		mcfHelper.refreshDateFormats(actContext);

		// The listener is created once and reused, so onPause removes the same instance that was
		// registered.
		if (mAlertViewListener == null) {
			mAlertViewListener = new AlertViewListener();
		}
		MCController.getInstance().setAlertViewListener(mAlertViewListener);

		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new AlertSenderRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
		// Alerts are reloaded from storage on every resume, which also runs right after onStart.
		fetchPatientAlerts(mPatientId);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregistering here stops controller callbacks from reaching the fragment while it is
		// paused.
		MCController.getInstance().removeAlertViewListener(mAlertViewListener);
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
	}

	/** Initialise the UI */
	private void initViews() {
		alertParentLayout = (LinearLayout) actContext.findViewById(R.id.alert_parent_layout);
		mcfHelper = MCFHelper.getInstance(actContext);

		mAlertsListView = (ListView) actContext.findViewById(R.id.alert_list);
		// inflate the patient header view

		mListHeaderView = (CardView) actContext.getLayoutInflater().inflate(R.layout.patient_info_header_alert, null);
		// The header is added before any adapter is set, which is the order older ListView
		// versions require; it occupies list position 0 above the alerts.
		mAlertsListView.addHeaderView(mListHeaderView);

		mListFooterView = (FrameLayout) actContext.getLayoutInflater().inflate(R.layout.more_layout, null);

		mAlertsListView.addFooterView(mListFooterView);

		// The progress bar is looked up in the activity, not inside the footer view.
		mLoadMoreProgress = (ProgressBar) actContext.findViewById(R.id.load_more_progress);
		mMoreAlerts = (TextView) mListFooterView.findViewById(R.id.show_more_pagers);
		mMoreAlerts.setText(R.string.lbl_load_more);
		mMoreAlerts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				// startIndex becomes the number of alerts already held. For example, with 20
				// alerts held the task asks the server to start at 21, while PopulateAlertsTask
				// starts at 1.
				if (mAlertsList != null && !mAlertsList.isEmpty()) {
					startIndex = mAlertsList.size();
				} else {
					startIndex = 0;
				}
				LoadMoreAlertsTask loadMoreAlertsTask = new LoadMoreAlertsTask();
				loadMoreAlertsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startIndex + 1);
			}
		});

		// The downloader is a shared instance; the placeholder bitmap is shown until a patient
		// avatar is available.
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader
				.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
	}

	/** Extract the data from the bundle */
	public void extractDataFromBundle(Bundle bundle) {
		// mPatientInfo, when present, later overrides this id in onStart.
		mPatientId = bundle.getString("patient_id");
		mPatientInfo = bundle.getParcelable("patient_info");
	}

	/** Set the patient details */
	private void setPatientDetails(EChartPatient patientDetailsObj) {

		// get a handle on the view elements from the header view
		patientAvatar = (ImageView) mListHeaderView.findViewById(R.id.patient_avtar);

		// Patient name
		String patientFullName = patientDetailsObj.getFirstName();
		if (patientDetailsObj.getLastName() != null && patientDetailsObj.getLastName().trim().length() > 0) {
			patientFullName = patientFullName + "," + patientDetailsObj.getLastName();
		}
		// The avatar is requested by patient id and avatar timestamp, and the full name is passed
		// along with the target image view.
		patientAvtarDownloader.downloadPatientAvatar(patientDetailsObj.getPatientId(),
				patientDetailsObj.getPatientAvatarLUT(), patientAvatar, patientFullName);
		((TextView) mListHeaderView.findViewById(R.id.patient_full_name)).setText(patientFullName);

		// Patient age
		TextView patientAgeView = (TextView) mListHeaderView.findViewById(R.id.patient_age);
		String patientAge = patientDetailsObj.getAge();

		// An empty value or the literal text "null" both count as missing: the view is hidden and
		// the age is reset to empty so the gender line below can test it.
		if (patientAge.equals("") || patientAge.equalsIgnoreCase("null")) {
			patientAge = "";
			patientAgeView.setVisibility(View.GONE);
		} else {
			patientAgeView.setText(patientAge);
		}

		// Patient gender

		TextView patientGenderView = (TextView) mListHeaderView.findViewById(R.id.patient_gender);
		String patientGender = patientDetailsObj.getGender();

		if (patientGender.equals("") || patientGender.equalsIgnoreCase("null")) {
			patientGender = "";
			patientGenderView.setVisibility(View.GONE);
		} else {
			// The " | " separator appears only when age is shown; age "42" and gender "F" give
			// "42" then " | F".
			if (patientAge.equals("")) {
				patientGenderView.setText(patientGender);
			} else {
				patientGenderView.setText(" | " + patientGender);
			}
		}

		// Patient room name
		TextView roomNameView = (TextView) mListHeaderView.findViewById(R.id.patient_room_location_name);
		String roomName = patientDetailsObj.getRoomLocationName();

		// A missing room name hides its view, and the text is still set to the empty string.
		if (roomName.equalsIgnoreCase("") || roomName.equalsIgnoreCase("null")) {
			roomName = "";
			roomNameView.setVisibility(View.GONE);
		}

		roomNameView.setText(roomName);

		// patient room location
		TextView roomLocationView = (TextView) mListHeaderView.findViewById(R.id.patient_room_location);
		String roomLocation = patientDetailsObj.getRoomLocation();

		if (roomLocation.equalsIgnoreCase("") || roomLocation.equalsIgnoreCase("null")) {
			roomLocation = "";
			roomLocationView.setText("");
			roomLocationView.setVisibility(View.GONE);
		} else {

			// The ", " prefix is added only when a room name is shown before the location.
			if (roomName.equals("")) {
				roomLocationView.setText(roomLocation);
			} else {
				roomLocationView.setText(", " + roomLocation);
			}
		}

		// patient room bed id
		TextView roomBedIdView = (TextView) mListHeaderView.findViewById(R.id.patient_room_bed_id);
		String roomId = patientDetailsObj.getRoomId();
		String bedId = patientDetailsObj.getBedId();
		String roomBedId = "";

		String separator = "-";

		// Room and bed are joined with "-" only when both are present; either one missing drops
		// the separator. For example "12" and "B" give ", 12-B", "12" alone gives ", 12", and
		// neither hides the view.
		if (roomId.equals("") || roomId.equalsIgnoreCase("null")) {
			roomId = "";
			separator = "";
		}

		if (bedId.equals("") || bedId.equalsIgnoreCase("null")) {
			bedId = "";
			separator = "";
		}

		roomBedId = roomId + separator + bedId;

		if (!roomBedId.equals("")) {
			roomBedId = ", " + roomBedId;
		}

		if (roomBedId.equals("") || roomBedId.equals("null")) {
			roomBedIdView.setVisibility(View.GONE);
		} else {
			roomBedIdView.setText(roomBedId);
		}

		// patient MRN
		TextView patientMRNView = (TextView) mListHeaderView.findViewById(R.id.patient_mr);
		String patientMRN = patientDetailsObj.getPatientMRN();

		if (patientMRN.equals("") || patientMRN.equalsIgnoreCase("null")) {
			patientMRN = "";
			patientMRNView.setVisibility(View.GONE);
		} else {
			patientMRNView.setText(actContext.getString(R.string.mrn) + " " + patientMRN);
		}

		ImageView patientGenderIcon = (ImageView) mListHeaderView.findViewById(R.id.patient_gender_icon);
		// The icon is set only for "M" or "F" in either case; any other gender keeps the layout's
		// default background.
		if (patientGender.equalsIgnoreCase("M")) {
			patientGenderIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (patientGender.equalsIgnoreCase("F")) {
			patientGenderIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

	}

	/** Populate more alerts into the adapter and scroll to selected location */
	private void showAlertsList() {

		// With no alerts, the selection is dropped so the redraw below is not blocked.
		if(mAlertsList.size()==0){
			alertListforDelete.clear();
		}

		// While a selection is active the adapter is left untouched, keeping the marks; new data
		// read from storage is not shown until the selection is cleared.
		if(alertListforDelete.size()>0){
			return;
		}
		selectAllTv.setVisibility(View.GONE);
		deleteSelectedAlertTv.setVisibility(View.GONE);
		selectAllTv.setText(actContext.getString(R.string.select_all));
		sortByTime();
		// A new adapter is built on each redraw, and its callbacks read and change this fragment's
		// fields.
		mAlertListAdapter = new MCAlertAdapter(actContext, mAlertsList, attachmentClickListener, new OnAlertArchiveDeleteListener() {
            @Override
            public void onAlertArchiveSuccess(Alert alert) {

            }

            @Override
            public void onAlertsDeleteSuccess(List<Alert> alertList) {
                // Deleted alerts are removed from the adapter's own list in place, matched through
                // Alert equality by contains and remove; the selection is then cleared, the
                // actions hidden and a confirmation shown.
                if(mAlertListAdapter!=null && mAlertListAdapter.getAlertList()!=null) {
                    for(Alert alert:alertList){
                        if(mAlertListAdapter.getAlertList().contains(alert)){
                            mAlertListAdapter.getAlertList().remove(alert);
                        }
                    }
                    alertListforDelete.clear();
                    selectAllTv.setVisibility(View.GONE);
                    deleteSelectedAlertTv.setVisibility(View.GONE);
                    mAlertListAdapter.notifyDataSetChanged();
                    notifyAAlertDelete(getString(R.string.alert_deleted),true);

                }
            }

            @Override
            public void onAlertUnArchiveSuccess(Alert alert) {

            }

            @Override
            public void onFailure(String message) {
                // Failure messages use the same short snackbar as a successful delete.
                notifyAAlertDelete(message,true);
            }
        }, new MCAlertAdapter.OnAlertSelectForDeleteListener() {
            @Override
            public void onAddToDeleteList(Alert alert) {

                // An alert is marked only if the adapter holds it, and it is added only once, so a
                // repeated call does not duplicate it.
                if(mAlertListAdapter!=null){
                    if(mAlertListAdapter.getAlertList().size()>0) {
                        if(mAlertListAdapter.getAlertList().contains(alert)) {
                            alert.setSlectedForDelete(true);
                            if(!alertListforDelete.contains(alert)) {
                                alertListforDelete.add(alert);
                                mAlertListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                if(alertListforDelete.size()>0){
                    selectAllTv.setVisibility(View.VISIBLE);
                    deleteSelectedAlertTv.setVisibility(View.VISIBLE);

                    // The label switches to unselect-all only when every shown alert is selected,
                    // e.g. 3 of 3 but not 2 of 3.
                    if(alertListforDelete.size()==mAlertListAdapter.getAlertList().size()){
                        selectAllTv.setText(actContext.getString(R.string.un_select_all));
                    }else {
                        selectAllTv.setText(actContext.getString(R.string.select_all));
                    }
                }
            }

            @Override
            public void onRemoveFromDeleteList(Alert alert) {
                // After any removal at least one alert is unselected, so the label returns to
                // select-all; removing the last selection hides both actions.
                if(alertListforDelete.contains(alert)){
                    alertListforDelete.remove(alert);
                }
                if(mAlertListAdapter!=null){
                    if(mAlertListAdapter.getAlertList().size()>0) {
                        if(mAlertListAdapter.getAlertList().contains(alert)) {
                            alert.setSlectedForDelete(false);
                            mAlertListAdapter.notifyDataSetChanged();
                        }
                    }
                }
                selectAllTv.setText(actContext.getString(R.string.select_all));
                if(alertListforDelete.size()==0){
                    selectAllTv.setVisibility(View.GONE);
                    deleteSelectedAlertTv.setVisibility(View.GONE);
                }
            }

            @Override
            public List<Alert> getSelecetdAlerts() {
                // The fragment's own list is returned, so the adapter sees later changes to it.
                return alertListforDelete;
            }
        });
		mAlertsListView.setAdapter(mAlertListAdapter);
		// After load-more this scrolls to where the new page begins; otherwise startIndex is 0.
		mAlertsListView.setSelection(startIndex);

		MCController.getInstance().updateNotificationBadge();
	}

	/** Fetch the alerts for the user from the DB */
	private void fetchPatientAlerts(String patientId) {
		try {
			// Runs on the calling thread; on a storage failure it is logged and the list and
			// screen keep their previous state.
			mAlertsList = MobileCare.getMCStorage().getPatientAlerts(patientId);

			showAlertsList();
		} catch (UnavailableStorageException usEx) {
			LogAdapter.trace("fetchPatientAlerts", usEx);
		}
	}

	/** Mark all the alerts for user as read in the DB and on the server */
	private void acknowledgeUnreadAlerts() {
		// Nothing is acknowledged until alerts have been loaded.
		if (mAlertsList == null || mAlertsList.isEmpty()) {
			return;
		}

		try {

			// The task starts only if stored alerts for this patient are unread, and it gets their
			// ids.
			ArrayList<String> unreadAlerts = MobileCare.getMCStorage().getUnreadAlerts(mPatientId);
			if (unreadAlerts.size() > 0) {
				AcknowledgeAlertRead acknowledgeAlertRead = new AcknowledgeAlertRead();
				acknowledgeAlertRead.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, unreadAlerts);
			}
		} catch (UnavailableStorageException usEx) {
			LogAdapter.trace("acknowledgeUnreadAlerts", usEx);
		}
	}

	/** Sort the alerts on sent-time */
	private synchronized void sortByTime() {
		// The method is synchronized on the fragment, and the sort also locks the list itself.
		if (mAlertsList == null) {
			return;
		}

		synchronized (mAlertsList) {
			Collections.sort(mAlertsList, new TimeComparator());
		}
	}

	/**
	 * Orders alerts by sent time, newest first. With times 200 and 100, lhs 200 and rhs 100 give
	 * -1, so 200 comes first; equal times give 0, so their order is kept.
	 */
	public static class TimeComparator implements Comparator<Alert> {
		public int compare(Alert lhs, Alert rhs) {
			if (rhs.getSentTime() > lhs.getSentTime()) {
				return 1;
			} else if (rhs.getSentTime() < lhs.getSentTime()) {
				return -1;
			}
			return 0;
		}
	}

	/** Listener to be implemented by the calling activity */
	public interface OnUpdateAlertListener {
		/** Update Alert List */
		void onUpdateAlertListener();
	}

	/**
	 * Class implementing the listener methods to receive callbacks from the
	 * controller
	 */
	public class AlertViewListener extends MCViewListener {

		@Override
		public void addNewAlerts(List<Alert> alertsList) {
			// The callback may arrive off the UI thread, so the work is posted to it. The
			// selection is cleared first so showAlertsList redraws with the new alerts, and the
			// message reminder is stopped.
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					alertListforDelete.clear();
					MCController.getInstance().stopMessageReminder(actContext);
					fetchPatientAlerts(mPatientId);
					acknowledgeUnreadAlerts();
					RefreshContactsTask refreshContactsTask = new RefreshContactsTask();
					refreshContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
	}

	public class AlertSenderRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			// Each refresh starts a new task, because an AsyncTask can run only once.
			new RefreshContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Delete notices get a short snackbar with a green action and other notices a long one with
	 * red; both calls in this file pass true.
	 */
	private void notifyAAlertDelete(String message,boolean isDeleteNotification) {
		int duration = Snackbar.LENGTH_LONG;
		if (isDeleteNotification) {
			duration = Snackbar.LENGTH_SHORT;
		}
		snackBar = Snackbar.make(mAlertsListView, message, duration);
		if (isDeleteNotification) {
			snackBar.setActionTextColor(getResources().getColor(R.color.green));
		} else {
			snackBar.setActionTextColor(getResources().getColor(R.color.red));
		}
		// The OK action only dismisses the snackbar.
		snackBar.setAction("OK", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				snackBar.dismiss();
			}
		});
		snackBar.show();
	}

	public class AcknowledgeAlertRead extends AsyncTask<ArrayList<String>, String, Boolean> {

		@Override
		protected Boolean doInBackground(ArrayList<String>... unreadAlerts) {

			try {
				// Only the first array passed to execute is sent; any listed failure is logged and
				// yields false, so onPostExecute changes nothing.
				return MCController.getInstance().acknowledgePatientAlertsRead(unreadAlerts[0]);
			} catch (NetworkException | IOException | UnavailableStorageException e) {
				LogAdapter.trace("AcknowledgeAlertRead", e);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the local read flags for this patient are set, the list is reloaded and
			// the hosting activity is told to update.
			if (result) {
				try {
					MobileCare.getMCStorage().updatePatientAlertsReadStatus(mPatientId, true);
					fetchPatientAlerts(mPatientId);
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("updatePatientAlertsReadStatus", e);
				}

				if (mAlertUpdateListener != null) {
					mAlertUpdateListener.onUpdateAlertListener();
				}
			}
		}
	}

	public class LoadMoreAlertsTask extends AsyncTask<Integer, Void, Void> {

		private ArrayList<Alert> newAlerts;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// The server result is kept only to decide the footer; the list is then re-read
				// from storage, and that read runs even when the fetch fails.
				newAlerts = MCController.getInstance().fetchPatientAlerts(mPatientId, params[0]);
			} catch (NetworkException | IOException | UnavailableStorageException e) {
				LogAdapter.trace("LoadMoreAlertsTask", e);
			}

			try {
				mAlertsList = MobileCare.getMCStorage().getPatientAlerts(mPatientId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("LoadMoreAlertsTask", e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is hidden while loading so it cannot be tapped twice.
			mMoreAlerts.setVisibility(View.GONE);
			mLoadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Set the patients
			showAlertsList();

			mLoadMoreProgress.setVisibility(View.GONE);

			// show the load more view
			if (newAlerts != null) {
				// Fewer than 20 new alerts hides the footer; 20 or more, or a failed fetch that
				// left the result null, shows it again.
				if (newAlerts.size() < 20) {
					mMoreAlerts.setVisibility(View.GONE);
				} else {
					mMoreAlerts.setVisibility(View.VISIBLE);
				}
			} else {
				mMoreAlerts.setVisibility(View.VISIBLE);
			}
		}

	}

	public class PopulateAlertsTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<Alert> newAlerts;
		/**
		 * A value above zero shows an authentication failure toast instead of the list.
		 */
		int errorCode = 0;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The first page starts at offset 1. The map entry is written only when the fetch
				// returns without an exception, so after a failure the next onStart tries again.
				newAlerts = MCController.getInstance().fetchPatientAlerts(mPatientId, 1);
				MCUtil.alertPatientMap.put(mPatientId, 0);
			} catch (NetworkException | IOException | UnavailableStorageException e) {
				LogAdapter.trace("PopulateAlertsTask", e);
			}

			try {
				mAlertsList = MobileCare.getMCStorage().getPatientAlerts(mPatientId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("PopulateAlertsTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (errorCode > 0) {
				Toast.makeText(actContext, actContext.getString(R.string.authentication_failed) + "\n"
						+ actContext.getString(R.string.errorCode) + " " + errorCode, Toast.LENGTH_LONG).show();
			} else {
				// Acknowledgement runs here because the list has only now been filled from
				// storage.
				acknowledgeUnreadAlerts(); // read the unread alerts as alert
											// list is populated

				if (mAlertsList != null && !mAlertsList.isEmpty()) {

					// The redraw is skipped when storage has no alerts, leaving the current list
					// in place.
					showAlertsList();
				}
				if (newAlerts != null) {
					// Here the cut-off is 19: 18 new alerts hide the footer, and 19 keeps it
					// visible.
					if (newAlerts.size() < 19) {
						mMoreAlerts.setVisibility(View.GONE);
					} else {
						mMoreAlerts.setVisibility(View.VISIBLE);
					}
				} else {
					mMoreAlerts.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public class RefreshContactsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The users returned by getAlertUsers have their contact status refreshed from the
				// server, with the flag passed as false.
				ArrayList<String> contactList = MobileCare.getMCStorage().getAlertUsers();
				MCController.getInstance().refreshContactStatus(false, contactList);
			} catch (UnavailableStorageException | NetworkException | AddressbookException | IOException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			try {
				// The alert list is re-read even if the contact refresh failed, so status changes
				// stored locally can show.
				mAlertsList = MobileCare.getMCStorage().getPatientAlerts(mPatientId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Only a non-empty list is redrawn, so an empty read leaves the current rows.
			if (mAlertsList != null && !mAlertsList.isEmpty()) {
				showAlertsList();
			}
		}
	}
}
