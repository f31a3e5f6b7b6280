/*
 * Shows the user's patients in a list that is hosted by an activity or shown as a dialog.
 * Background tasks load the self or group list or run a search through MCController, then hand the
 * results to the adapter. The search box searches once the typed text reaches three characters, or
 * when the query is submitted. Patients can be marked as favourite or flagged, and on success the
 * list is fetched again. In staff-selection mode, tapped patients become removable chips, and the
 * Done item broadcasts the editable selection. Static fields hold the selected lists, the checked
 * row and the current instance. Setup runs in order: onAttach takes the listeners, onCreateView
 * installs the toolbar, onStart reads the arguments and loads data, and onCreateOptionsMenu wires
 * up the search.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCPatientListAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.workflow.patientlist.MCTPatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.PatientWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.android.flexbox.FlexboxLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

/**
 * Listens to the search view's query events and to row taps passed back from MCPatientListAdapter,
 * which receives this fragment as its row-click listener.
 */
public class PatientListFragment extends DialogFragment implements SearchView.OnQueryTextListener, MCPatientListAdapter.OnAdapterRowClickedListener {

    private ActionBar bar;

    /**
     * Row checked on tablets. A value of -1 means nothing is selected yet, so the next
     * showPatientList checks row 0 and reports it. It is static, so every instance shares it, and
     * it is reset whenever the list source changes.
     */
    public static int mCurSelPosition = -1;
    private String mSearchString;

    private ListView mPatientList;
    private Toolbar toolbar;

    private SearchView searchView;
    private MenuItem searchItem, done, selfGroup;

    private RelativeLayout mProgressPercentageLayout;
    private TextView mProgressPercentage;
    private ProgressBar mProgressBarHorizontal;

    /**
     * The most recent search task. Each new search cancels it before starting, so only the latest
     * query's results normally reach the screen.
     */
    private AsyncTask<String, Void, ArrayList<EChartPatient>> mSearchPatientTask = null;
    private PatientListeners.OnMenuButtonTappedListener mMenuButtonTappedCallback;
    private PatientListeners.OnPatientSelectedListener mPatientSelCallback;
    private PatientHomeFragment.OnAttachmentSelectedListener mAttachmentSelectedListener;

    /**
     * Implemented by the host activity when it wants favourite and flag requests from rows;
     * onAttach takes it from the host and showPatientList passes it to the adapter.
     */
    public interface OnPatientRowClickListener {
        public void setPatientFavoriteStatus(EChartPatient favPatient);
        public void setPatientFlagStatus(EChartPatient flagPatient);
    }

    private OnPatientRowClickListener onPatientRowClickListener;


    /**
     * True while a search query is active. fetchPatients then repeats the search instead of
     * loading the list, and a search task that finishes after this is cleared throws its result
     * away.
     */
    private boolean mIsSearched = false;

    /**
     * Holds the last non-empty search result set by SearchPatientListAsyncTask.onPostExecute.
     */
    private ArrayList<EChartPatient> mSearchPatientList = new ArrayList<EChartPatient>();

    private String deptName;
    /**
     * Chooses between the group and self lists both when fetching and when deciding which list to
     * display.
     */
    private boolean isGroupPatients = false;
    /**
     * Set from the arguments. When the id is present, onStart searches by this MRN instead of
     * loading the list. Both are cleared when the search text is emptied.
     */
    private String attachmentPatientId;
    private String attachmentPatientMRN;

    /**
     * Null for the plain list, "PATIENT_SELECTION_STAFF" for picking patients as chips, or
     * "PATIENT_SELECTION_WORKFLOW" for the workflow list. It drives the title, the choice mode,
     * which controller calls are made and which menu items are shown.
     */
    private String patientSelectionType;

    /**
     * The one list instance owned by the adapter. showPatientList empties and refills it in place,
     * so the adapter keeps the same reference.
     */
    public ArrayList<EChartPatient> adapterList = new ArrayList<EChartPatient>();

    /**
     * Both are replaced on the background thread in PopulatePatientListAsyncTask.doInBackground
     * and read on the UI thread by showSelfPatients and showGroupPatients.
     */
    private ArrayList<EChartPatient> selfPatientList;
    private ArrayList<EChartPatient> groupPatientList;

    /**
     * Patients already chosen in staff mode, taken from the arguments. Editable chips get a clear
     * button and uneditable ones do not. They are static, so they outlive the instance until
     * nullifyValues sets them to null.
     */
    public static ArrayList<EChartPatient> selectedEditablePatients;
    public static ArrayList<EChartPatient> selectedUneditablePatients;
    public MCPatientListAdapter mPatientListAdapter;

    private Activity actContext;
    private MCPatientAvatarDownloader patientAvtarDownloader;

    /**
     * Assigned only in onCreateDialog, so a non-null value means the fragment is shown as a
     * dialog. In that case the patient-selected callback is skipped and the home button dismisses
     * instead of finishing.
     */
    private Dialog dialog;

    /**
     * Holds one chip view per selected patient, each tagged with its patient id.
     */
    private FlexboxLayout flexLayout;

    private static final String TAG = "PatientListFragment";

    private boolean isMsgAttachment;
    private TextView emptyList;


    /**
     * In staff mode a tap toggles that patient's chip. In workflow mode it opens the patient's
     * workflow, inline on a tablet inside MCTPatientListWithWorkFlowActivity and otherwise as a
     * new activity. onStart also calls it to redraw preselected patients.
     */
    @Override
    public void onAdapterRowClick(EChartPatient tappedPatient) {

        if (patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
            final FrameLayout view = (FrameLayout) LayoutInflater.from(actContext).inflate(R.layout.chip_layout, null);
            ImageView avatar = (ImageView) view.findViewById(R.id.chip_avatar);
            TextView username = (TextView) view.findViewById(R.id.chip_username);
            View clear = view.findViewById(R.id.chip_clear);
            // Fetches the downloader singleton and sets its placeholder bitmap the first time a
            // chip is built by this instance.
            if (patientAvtarDownloader == null) {
                patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();

                Bitmap btmp_placeholder = BitmapFactory.decodeResource(MobileCare.app.getResources(),
                        R.drawable.avatar);
                patientAvtarDownloader.setPlaceholder(btmp_placeholder);
            }
            String patientId = tappedPatient.getPatientId();
            long patientLUT = tappedPatient.getPatientAvatarLUT();
            patientAvtarDownloader.downloadPatientAvatar(patientId, patientLUT, avatar, tappedPatient.getFullName());

            // The tag lets findViewWithTag below find this patient's chip again on a second tap.
            view.setTag(tappedPatient.getPatientId());

            // A preselected, uneditable patient gets a chip without a clear button. Any other
            // patient updates Done from the current size of selectedEditablePatients and gets a
            // working clear button.
            if (selectedUneditablePatients != null && selectedUneditablePatients.contains(tappedPatient)) {
                clear.setVisibility(View.GONE);
            } else {

                if (done != null)
                    done.setVisible(selectedEditablePatients.size() > 0);

                clear.setVisibility(View.VISIBLE);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        MCUtil.performClickVibrate();
                        // Walks two levels up from the clear control to reach the chip root that
                        // was added to flexLayout. The adapter is refreshed so the row reflects
                        // the removal.
                        FrameLayout rowView = (FrameLayout) view1.getParent().getParent();
                        flexLayout.removeView(rowView);
                        selectedEditablePatients.remove(tappedPatient);
                        if (mPatientListAdapter != null)
                            mPatientListAdapter.notifyDataSetChanged();

                        // Done stays visible only while at least one editable patient remains
                        // selected.
                        if (selectedEditablePatients.size() > 0)
                            done.setVisible(true);
                        else
                            done.setVisible(false);

                    }
                });
            }
            username.setText(tappedPatient.getFullName());
            // Toggles the chip. On the first tap of patient "P1" no view is tagged "P1", so the
            // new chip is added. On the next tap the existing chip is found and removed, and the
            // chip inflated here is dropped.
            View avtarView = flexLayout.findViewWithTag(tappedPatient.getPatientId());
            if (avtarView == null)
                flexLayout.addView(view);
            else
                flexLayout.removeView(avtarView);
        } else if (patientSelectionType.equals("PATIENT_SELECTION_WORKFLOW")) {
            Log.d(TAG, "onAdapterRowClick: PATIENT_SELECTION_WORKFLOW");
            if (MobileCare.sIsTablet && actContext instanceof MCTPatientListWithWorkFlowActivity) {
                MCTPatientListWithWorkFlowActivity tabWeb = (MCTPatientListWithWorkFlowActivity) actContext;
                tabWeb.displayPatientWorkFlow(tappedPatient);
            } else
                PatientWorkFlowActivity.action(actContext, tappedPatient);
        }
    }


    /**
     * The instance whose view was created most recently. getInsance returns null before any
     * onCreateView, and after that the last instance to create its view.
     */
    static PatientListFragment sPatientListFragment;

    public static PatientListFragment getInsance() {
        return sPatientListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar becomes the action bar only when the host is a
        // BaseLeftMenuAppCompatActivity, and initViews reads bar, which is set only in this
        // branch.
        View rootView = inflater.inflate(R.layout.patient_screen, container, false);
        sPatientListFragment = this;
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (getActivity() instanceof BaseLeftMenuAppCompatActivity) {
            ((BaseLeftMenuAppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            bar = ((BaseLeftMenuAppCompatActivity) getActivity()).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_menu_white_black_24dp);
            bar.setHomeActionContentDescription(R.string.menu);

        }

        // Needed so that onCreateOptionsMenu runs and the search, done and self_group items exist.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        try {
            mPatientSelCallback = (PatientListeners.OnPatientSelectedListener) activity;
        } catch (ClassCastException e) {
        }
        try {
            mMenuButtonTappedCallback = (PatientListeners.OnMenuButtonTappedListener) activity;
        } catch (ClassCastException e) {
        }
        try {
            onPatientRowClickListener = (OnPatientRowClickListener) activity;
        } catch (ClassCastException e) {
        }

        try {
            mAttachmentSelectedListener = (PatientHomeFragment.OnAttachmentSelectedListener) activity;
        } catch (ClassCastException e) {
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        if (mPatientList == null) {
            Bundle b = getArguments();
            if (b != null) {
                attachmentPatientId = b.getString("patient_id");
                attachmentPatientMRN = b.getString("patient_mrn");
                patientSelectionType = b.getString("PATIENT_SELECTION_TYPE");
                deptName = b.getString("SELECTED_DEPARTMENT_NAME");
                // The argument lists are stored in the static fields that the chips and the Done
                // broadcast use.
                selectedEditablePatients = b.getParcelableArrayList("SELECTED_EDITABLE_PATIENTS");
                selectedUneditablePatients = b.getParcelableArrayList("SELECTED_UNEDITABLE_PATIENTS");
                isMsgAttachment = b.getBoolean("pat_rec_att", false);
            }
            // Must come before the replay loops because onAdapterRowClick adds chips to
            // flexLayout, which initViews assigns.
            initViews();

            // Draws a chip for every preselected patient, uneditable ones first. An absent list is
            // replaced by an empty one so later add, remove and size calls have a list.
            if (selectedUneditablePatients == null) {
                selectedUneditablePatients = new ArrayList<>();
            } else {
                for (EChartPatient element :
                        selectedUneditablePatients) {
                    onAdapterRowClick(element);
                }
            }
            if (selectedEditablePatients == null) {
                selectedEditablePatients = new ArrayList<>();
            } else {
                for (EChartPatient element :
                        selectedEditablePatients) {
                    onAdapterRowClick(element);
                }
            }
            // Without an attachment id, the user's list is loaded. With one, the search is
            // expanded and the MRN submitted, but only if the options menu has already created
            // searchItem.
            if (attachmentPatientId == null) {
                fetchPatients(MobileCare.getAppUser().getUserId());
            } else {
                if (searchItem != null) {
                    MenuItemCompat.expandActionView(searchItem);
                    searchView.setQuery(attachmentPatientMRN, true);
                }
            }
        }
    }

    /**
     * Sets the title and the ListView choice mode from the selection type: multiple-modal with a
     * back arrow for staff, single otherwise.
     */
    private void initViews() {
        mPatientList = (ListView) getView().findViewById(R.id.listview);
        if (patientSelectionType == null) {
            bar.setTitle(R.string.lbl_patient);
            mPatientList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
            bar.setTitle(R.string.select_patients);
            mPatientList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_black_24dp);
            bar.setHomeActionContentDescription(R.string.back);
        } else if (patientSelectionType.equals("PATIENT_SELECTION_WORKFLOW")) {
            bar.setTitle("Clinical Workflows");
            mPatientList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        emptyList = (TextView) getView().findViewById(R.id.empty_list);
        flexLayout = (FlexboxLayout) getView().findViewById(R.id.flex_layout);

        // The host intent's "pat_rec_att" extra, when present, overrides the value read from the
        // arguments.
        Intent intent = actContext.getIntent();
        if (intent.hasExtra("pat_rec_att")) {
            isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);

        }
        if (isMsgAttachment) {
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_black_24dp);
            bar.setHomeActionContentDescription(R.string.back);
        }
        // The third argument is true whenever any selection type is set.
        if (patientSelectionType == null)
            Common.initQuickAccess(4, actContext, false);
        else
            Common.initQuickAccess(4, actContext, true);

        // The workflow progress bar starts hidden. setWorkflowPercentage shows it in workflow mode
        // only.
        mProgressPercentageLayout = (RelativeLayout) getView().findViewById(R.id.progressLayout);
        mProgressBarHorizontal = (ProgressBar) getView().findViewById(R.id.progressBarHorizontal);
        mProgressPercentage = (TextView) getView().findViewById(R.id.progressPercentage);
        mProgressPercentageLayout.setVisibility(View.GONE);
    }

    /**
     * While a search is active, the current query is run again with a progress dialog and mUserId
     * is ignored. Otherwise the self or group list is loaded for the user.
     */
    public void fetchPatients(String mUserId) {
        if (mIsSearched) {
            new SearchPatientListAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchView.getQuery().toString().trim());
        } else {
            String fetchPatientLevel = "self";
            if (isGroupPatients) {
                fetchPatientLevel = "group";
            }
            // The parameters are read by position: params[0] is the user id, params[1] is the
            // level and params[2] is the department. Staff mode uses 0 and 2, the other modes use
            // 0 and 1.
            new PopulatePatientListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mUserId, fetchPatientLevel, deptName});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 7;
        //for handling side menu pressed of activity holding patient list activity
        if (actContext instanceof MCTPatientListWithWorkFlowActivity || actContext instanceof PatientListWithWorkFlowActivity)
            MCHomeMenuAdapter.MENU_SELECTED_ITEM = 16;

    }

    /**
     * Resets the selection so showPatientList checks and reports the first row on a tablet. On a
     * tablet inside MCTPatientListWithWorkFlowActivity it also opens the first patient's workflow.
     * An empty list shows the staff or general empty message, with the department name filled in
     * for staff.
     */
    private void showSelfPatients() {
        isGroupPatients = false;
        mCurSelPosition = -1;
        if (selfPatientList != null && selfPatientList.size() > 0) {
            showPatientList(selfPatientList);
            emptyList.setVisibility(View.GONE);
            mPatientList.setVisibility(View.VISIBLE);

            if (MobileCare.sIsTablet && actContext instanceof MCTPatientListWithWorkFlowActivity) {
                MCTPatientListWithWorkFlowActivity activity = (MCTPatientListWithWorkFlowActivity) actContext;
                activity.displayPatientWorkFlow(selfPatientList.get(0));
            }

        } else {
            if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
                emptyList.setText(getResources().getString(R.string.no_patient_assign_to_dept, deptName));
            } else {
                emptyList.setText(getResources().getString(R.string.empty_patient));
            }
            emptyList.setVisibility(View.VISIBLE);
            mPatientList.setVisibility(View.GONE);
            mProgressPercentageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showSelfPatients for the group list, but without opening a workflow and always with
     * the group empty message.
     */
    private void showGroupPatients() {
        isGroupPatients = true;
        mCurSelPosition = -1;
        if (groupPatientList != null && groupPatientList.size() > 0) {
            showPatientList(groupPatientList);
            emptyList.setVisibility(View.GONE);
            mPatientList.setVisibility(View.VISIBLE);

        } else {
            emptyList.setText(getResources().getString(R.string.empty_group_patient));
            emptyList.setVisibility(View.VISIBLE);
            mPatientList.setVisibility(View.GONE);
            mProgressPercentageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) actContext.getSystemService(actContext.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        if (searchView != null) {
            searchView.clearFocus();
        }
        query = query.trim();
        if (query.length() > 0) {
            mIsSearched = true;
            // cancel(true) interrupts the worker. A task still in its one-second sleep then skips
            // the network call.
            if (mSearchPatientTask != null && !mSearchPatientTask.isCancelled()) {
                mSearchPatientTask.cancel(true);
            }
            mSearchPatientTask = new SearchPatientListAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.trim());
        } else {
            Toast.makeText(actContext, R.string.enter_text_msg, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Sorts the given list in place by room location, ignoring case, and returns that same list.
     */
    private synchronized ArrayList<EChartPatient> sortListByLocation(ArrayList<EChartPatient> patientList) {

        Collections.sort(patientList, new Comparator<EChartPatient>() {
            @Override
            public int compare(EChartPatient lhs, EChartPatient rhs) {
                return lhs.getRoomLocation().compareToIgnoreCase(rhs.getRoomLocation());
            }
        });

        return patientList;
    }

    /**
     * Refills the shared adapterList and builds the adapter on the first call only. The group
     * flag, search flag and search key passed at that moment are the ones the adapter keeps, and
     * later calls only notify it of changes.
     */
    private synchronized void showPatientList(ArrayList<EChartPatient> list) {

        adapterList.clear();
        adapterList.addAll(list);

        if (mPatientListAdapter == null) {
            String searchKey = "";
            if (searchView != null) searchKey = searchView.getQuery().toString().trim();

            mPatientListAdapter = new MCPatientListAdapter(actContext, adapterList, isGroupPatients, mIsSearched, searchKey, onPatientRowClickListener, mPatientSelCallback,
                    patientSelectionType, this, isMsgAttachment);
            mPatientList.setAdapter(mPatientListAdapter);
        }

        mPatientListAdapter.notifyDataSetChanged();
        emptyList.setVisibility(View.GONE);
        mPatientList.setVisibility(View.VISIBLE);

        // An empty list shows an empty ListView and stops before the progress bar and row
        // selection are updated.
        if (list == null || list.size() == 0) {
            return;
        }

        setWorkflowPercentage(list, null);

        // Automatic row selection happens only on tablets outside staff mode.
        if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
            return;
        }

        if (!MobileCare.sIsTablet)
            return;


        // A list shown for an attachment checks its first row without calling the selection
        // callback.
        if (attachmentPatientId != null) {
            mPatientList.setSelection(0);
            mPatientList.setItemChecked(0, true);
            return;
        }
        // During a search no row is checked.
        if (mIsSearched) {
            mPatientList.setSelection(ListView.INVALID_POSITION);
            mPatientList.setItemChecked(ListView.INVALID_POSITION, true);

        } else {
            // A list whose only patient has an empty id clears the selection and reports nulls to
            // the host.
            if (list.size() == 1 && list.get(0).getPatientId().equals("")) {
                mCurSelPosition = -1;
                if (dialog == null)
                    mPatientSelCallback.onPatientSelected(null, null, null, false, isMsgAttachment);
            } else if (mCurSelPosition == -1) {
                mCurSelPosition = 0;
                if (dialog == null)
                    mPatientSelCallback.onPatientSelected(list.get(0).getPatientId(), list.get(0).getPatientMRN(), list.get(0).getDeviceFlag(), false, isMsgAttachment);
            }

            mPatientList.setSelection(mCurSelPosition);
            mPatientList.setItemChecked(mCurSelPosition, true);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchString = newText.trim();
        if (mSearchString.length() >= 3) {
            mIsSearched = true;
            if (mSearchPatientTask != null && !mSearchPatientTask.isCancelled()) {
                mSearchPatientTask.cancel(true);
            }
            mSearchPatientTask = new SearchPatientListAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchString);
        } else if (mSearchString.length() == 0) {
            mIsSearched = false;
            mCurSelPosition = -1;
            attachmentPatientId = null;
            attachmentPatientMRN = null;
        }
        return true;
    }

    @Override
    public void onStop() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_patient_list, menu);
        searchItem = menu.findItem(R.id.action_search);
        done = menu.findItem(R.id.done);
        searchView = (SearchView) searchItem.getActionView();

        if (attachmentPatientMRN != null && !attachmentPatientMRN.trim().equalsIgnoreCase("")) {
            onQueryTextSubmit(attachmentPatientMRN);
        }

        searchView.setOnQueryTextListener(this);

        selfGroup = menu.findItem(R.id.self_group);
        if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
            done.setVisible(selectedEditablePatients != null && selectedEditablePatients.size() > 0);
            selfGroup.setVisible(false);
        } else {
            done.setVisible(false);
            if (MobileCare.getAppUser().isPatientDisabled() && MobileCare.getAppUser().isPatientLinkEnabled()) {
                searchItem.setVisible(false);
                selfGroup.setVisible(false);
            }

        }

        // Collapsing the search leaves search mode and reloads the self or group list.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mIsSearched = false;
                fetchPatients(MobileCare.getAppUser().getUserId());
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;  // Return true to expand action view
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        int id = item.getItemId();

        if (id == R.id.self_group) {
            if (searchView != null) {
                searchView.setQuery("", false);
            }
            if (selfGroup.getTitle().toString().equals(getString(R.string.self))) {
                selfGroup.setTitle(R.string.menu_group);
                isGroupPatients = false;
            } else {
                isGroupPatients = true;
                selfGroup.setTitle(R.string.self);
            }
            fetchPatients(MobileCare.getAppUser().getUserId());
        } else if (id == android.R.id.home) {

            // In message-attachment mode, home closes the host activity, or the dialog in dialog
            // mode, and does nothing else.
            if (isMsgAttachment) {
                if (dialog == null)
                    actContext.finish();
                else
                    dialog.dismiss();
                return super.onOptionsItemSelected(item);
            }

            if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {

                removeFragment();
            } else {

                mMenuButtonTappedCallback.onMenuButtonTapped();
            }


        } else if (id == R.id.done) {
            Intent intent = new Intent("SELECTED_PATIENT_FILTER");
            intent.putExtra("SELECTED_EDITABLE_PATIENT_INTENT_KEY", selectedEditablePatients);
            LocalBroadcastManager.getInstance(actContext).sendBroadcast(intent);
            nullifyValues();
            removeFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On a tablet this fragment is removed and its holder view hidden. On a phone the host
     * activity is finished, and the cast expects an AppCompatActivity host.
     */
    private void removeFragment() {
        if(MobileCare.sIsTablet) {
            AppCompatActivity compatActivity = (AppCompatActivity) actContext;
            compatActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
            View staffPatientListHolder = compatActivity.findViewById(R.id.staff_patient_list_holder);
            if (staffPatientListHolder != null)
                staffPatientListHolder.setVisibility(View.GONE);
        }else{
            actContext.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nullifyValues();
    }

    /**
     * Resets the static selection lists and the checked row that every instance shares.
     */
    private void nullifyValues() {
        selectedEditablePatients = null;
        selectedUneditablePatients = null;
        mCurSelPosition = -1;
    }

    /**
     * Confirmation shown before a patient is unflagged or removed from favourites. Yes starts the
     * flag or favourite task with the patient id, MRN and status, and No only closes. The local
     * dialog hides the fragment's dialog field inside this method.
     */
    private void removePatientDialog(final String status, final EChartPatient patList, final boolean isFlagRequest) {
        String message = "";
        if (isFlagRequest) {
            message = actContext.getResources().getString(R.string.flag_patient_dialog_msg, patList.getFullName());
        } else {
            message = actContext.getResources().getString(R.string.fav_patient_dialog_msg, patList.getFullName());
        }
        final MCCustomDialog dialog = new MCCustomDialog(actContext, MCCustomDialog.ACTION_DIALOG, false, message);
        dialog.setConfirmationText(R.string.yes);
        dialog.setCancelText(R.string.no);
        dialog.setOnConfirmationListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        dialog.dismiss();
                        if (isFlagRequest) {
                            new FlaggedPatientTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{patList.getPatientId(), patList.getPatientMRN(), status});
                        } else {
                            new FavouritePatientTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{patList.getPatientId(), patList.getPatientMRN(), status});
                        }



                    }
                });

        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The new status is the opposite of the current one. A favourite sends "0" only after
     * confirmation, and a non-favourite sends "1" at once.
     */
    public void updatePatientFavoriteStatus(EChartPatient patList) {
        String status = "1";
        if (patList.isFavPatient()) {
            status = "0";
        }

        if (status.equalsIgnoreCase("0")) {
            removePatientDialog(status, patList, false);
        } else {
            new FavouritePatientTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{patList.getPatientId(), patList.getPatientMRN(), status});
        }
    }

    /**
     * Works like the favourite toggle, with the flag state. A null patient is ignored.
     */
    public void updatePatientFlagStatus(@Nullable EChartPatient patList) {
        if (patList == null)
            return;
        String status;
        if (patList.isPatientFlagged()) {
            status = "0";
        } else {
            status = "1";
        }
        if (status.equalsIgnoreCase("0")) {
            removePatientDialog(status, patList, true);
        } else {
            new FlaggedPatientTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{patList.getPatientId(), patList.getPatientMRN(), status});
        }
    }

    /**
     * Has an effect only in dialog mode. When the fragment is not a dialog the field is null and
     * nothing happens.
     */
    public void closeDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Sends the favourite status through MCController with a progress dialog. A "success" reply
     * calls fetchPatients, which repeats the current search or reloads the list. Any other reply,
     * or null after an exception such as a non-numeric status, shows a toast.
     */
    public class FavouritePatientTask extends AsyncTask<String,Void,String> {

        private String status;
        private MCCustomProgressDialog mPopulateContactDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (searchView != null) {
                searchView.clearFocus();
            }
            if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
                return;
            }

            mPopulateContactDialog = new MCCustomProgressDialog(actContext, false, R.string.fav_patient_progress);
            mPopulateContactDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {


            try {
                status = MCController.getInstance().getPatientFavStatus(strings[0],strings[1],Integer.valueOf(strings[2]));
            } catch (NumberFormatException | IOException | JSONException | NetworkException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && s.equals("success")) {
                fetchPatients(MobileCare.getAppUser().getUserId());
            } else {
                Toast.makeText(actContext, R.string.update_patient_favorite_status, Toast.LENGTH_LONG).show();
            }
            if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
                mPopulateContactDialog.dismiss();
            }

        }
    }


    /**
     * Loads the patient list for the current mode with a progress dialog. The results land in the
     * fragment's selfPatientList or groupPatientList fields, which the show methods read on the UI
     * thread.
     */
    public class PopulatePatientListAsyncTask extends AsyncTask<String, Void, ArrayList<EChartPatient>> {

        int errorCode = 0;

        String errorMessage = null;
        private MCCustomProgressDialog mPatientListPopup;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mPatientListPopup != null && mPatientListPopup.isShowing()) {
                return;
            }

            mPatientListPopup = new MCCustomProgressDialog(actContext, false, R.string.msg_fetch_patient_list);
            mPatientListPopup.show();
        }

        @Override
        protected ArrayList<EChartPatient> doInBackground(String... params) {

            // Both lists are replaced by empty ones first, so the list that is not fetched is
            // emptied, and an exception leaves the fetched one empty. Staff mode always fills the
            // self list with active patients for the user and department.
            selfPatientList = new ArrayList<EChartPatient>();
            groupPatientList = new ArrayList<EChartPatient>();
            try {
                if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
                    selfPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchActivePatientList(params[0],params[2]);

                } else {
                    if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_WORKFLOW")) {
                        if (isGroupPatients) {
                            groupPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsWorkflowList(params[0], params[1]);
                        } else {
                            selfPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsWorkflowList(params[0], params[1]);
                        }
                    } else {
                        if (isGroupPatients) {
                            groupPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsList(params[0], params[1]);
                        } else {
                            selfPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsList(params[0], params[1]);
                        }
                    }
                }
            } catch (NetworkException | EChartException | IOException e) {
                e.printStackTrace();
            }

            // The returned list decides between the show methods and the empty message in
            // onPostExecute.
            return (isGroupPatients) ? groupPatientList : selfPatientList;
        }

        @Override
        protected void onPostExecute(ArrayList<EChartPatient> s) {
            super.onPostExecute(s);

            // For a non-empty result, the show method reads the field this task filled. A null or
            // empty result shows the empty message, and on a tablet outside staff and dialog mode
            // it also tells the host that no patient is selected.
            if (s != null && s.size() > 0) {
                if (isGroupPatients) {
                    showGroupPatients();
                } else {
                    showSelfPatients();
                }
            } else {
                if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF")) {
                    emptyList.setText(getResources().getString(R.string.no_patient_assign_to_dept, deptName));
                } else {
                    emptyList.setText(getResources().getString(R.string.empty_patient));
                }

                emptyList.setVisibility(View.VISIBLE);
                mPatientList.setVisibility(View.GONE);

                if ((patientSelectionType == null || !patientSelectionType.equals("PATIENT_SELECTION_STAFF"))
                        && MobileCare.sIsTablet && dialog == null) {
                    mPatientSelCallback.onPatientSelected(null, null, null, false, isMsgAttachment);
                }
            }

            if (mPatientListPopup != null && mPatientListPopup.isShowing()) {
                mPatientListPopup.dismiss();
            }
        }
    }

    /**
     * Runs a patient search. showProgress is false for live typing and true for submitted queries
     * and repeat searches.
     */
    public class SearchPatientListAsyncTask extends AsyncTask<String, Void, ArrayList<EChartPatient>> {

        int errorCode = 0;
        String errorMessage = null;
        private boolean showProgress = true;
        private MCCustomProgressDialog mPatientSearchListPopup;

        public SearchPatientListAsyncTask(boolean mShowProgress ) {
            super();
            showProgress =  mShowProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mPatientSearchListPopup != null && mPatientSearchListPopup.isShowing()) {
                return;
            }
            if(showProgress) {
                mPatientSearchListPopup = new MCCustomProgressDialog(actContext, false, R.string.msg_fetch_patient_list);
                mPatientSearchListPopup.show();
            }
        }

        @Override
        protected ArrayList<EChartPatient> doInBackground(String... params) {
            ArrayList<EChartPatient> mSearchPatientList = new ArrayList<EChartPatient>();
            try {
                // The one-second wait lets a newer keystroke cancel this task before it calls the
                // network. Typing "abcd" quickly cancels the "abc" task during its sleep, and the
                // swallowed interrupt leads to the isCancelled check below.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
            }
            try {
                // Workflow mode uses the workflow search and every other mode the general one. A
                // cancelled task or an exception returns the empty list created above.
                if (!isCancelled()) {
                    if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_WORKFLOW")) {
                        mSearchPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsSearchListWorkFlow(params[0]);
                    } else {
                        mSearchPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsSearchList(params[0]);
                    }
                }
            } catch (NetworkException | EChartException | IOException e) {
                e.printStackTrace();
            }

            return mSearchPatientList;
        }

        @Override
        protected void onPostExecute(ArrayList<EChartPatient> s) {
            super.onPostExecute(s);
            // Drops the result if the search was cleared while this task ran.
            if (!mIsSearched) {
                return;
            }

            if (s != null && s.size() > 0) {
                mSearchPatientList = s;
                showPatientList(s);
            } else {
                emptyList.setText(getResources().getString(R.string.no_patient_found));
                emptyList.setVisibility(View.VISIBLE);
                mPatientList.setVisibility(View.GONE);
                mProgressPercentageLayout.setVisibility(View.GONE);
            }

            if(mPatientSearchListPopup != null && mPatientSearchListPopup.isShowing()) {
                mPatientSearchListPopup.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mPatientSearchListPopup != null && mPatientSearchListPopup.isShowing()) {
                mPatientSearchListPopup.dismiss();
            }
        }
    }


    /**
     * Sends the flag status through MCController with a progress dialog. A "success" reply
     * refreshes the list, and failures are logged through LogAdapter and shown as a toast.
     */
    public class FlaggedPatientTask extends AsyncTask<String, Void, String> {

        private MCCustomProgressDialog mPopulateContactDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (searchView != null) {
                searchView.clearFocus();
            }
            if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
                return;
            }

            mPopulateContactDialog = new MCCustomProgressDialog(actContext, false, R.string.flagged_patient_progress);
            mPopulateContactDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            String status = null;
            try {
                status = MCController.getInstance().setPatientFlaggedStatus(params[0], params[1], Integer.valueOf(params[2]));
            } catch (NumberFormatException | IOException | JSONException | NetworkException e) {
                LogAdapter.trace("Exception in flag patient request", e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && s.equals("success")) {
                fetchPatients(MobileCare.getAppUser().getUserId());
            } else {
                Toast.makeText(actContext, R.string.update_patient_flagged_status, Toast.LENGTH_LONG).show();
            }

            if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
                mPopulateContactDialog.dismiss();
            }
        }
    }


    /**
     * In workflow mode, shows the average workflow percentage of the listed patients. If
     * mTappedPatient is given, its percentage is first copied into the list entry whose id
     * matches, compared as text ignoring case. Patients whose status is null or "Not Assessed", or
     * whose percentage is null or not a number, are not counted.
     */
    public void setWorkflowPercentage(ArrayList<EChartPatient> list, @Nullable EChartPatient mTappedPatient) {
        if (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_WORKFLOW")) {
            mProgressPercentageLayout.setVisibility(View.VISIBLE);
            double workflowPercentageSummary = 0;
            int workFlowCount = 0;
            for (int i = 0; i < list.size(); i++) {
                EChartPatient patientElement = list.get(i);
                if (mTappedPatient != null) {
                    if (("" + mTappedPatient.getPatientId()).equalsIgnoreCase("" + patientElement.getPatientId())) {
                        patientElement.setWorkFlowPercentage(mTappedPatient.getWorkFlowPercentage());
                    }
                }
                String workflowPercentage = "" + patientElement.getWorkFlowPercentage();
                String wfStatus = "" + patientElement.getWorkFlowStatus();
                if (wfStatus != null && !wfStatus.equalsIgnoreCase("null") && !wfStatus.equalsIgnoreCase("Not Assessed") && !workflowPercentage.equalsIgnoreCase("null")) {
                    try {
                        workflowPercentageSummary += Double.parseDouble(workflowPercentage);
                        workFlowCount++;
                    } catch (Exception nfe) {
                    }
                }
            }
            // For example 40, 60 and one "Not Assessed" patient give (40 + 60) / 2 = 50. No
            // counted patients, or a total of zero, gives 0.
            if (workFlowCount > 0 && workflowPercentageSummary > 0)
                workflowPercentageSummary /= workFlowCount;
            else
                workflowPercentageSummary = 0;

            // A non-zero average is shown with two decimals in the default locale, such as
            // "50.00%", and zero as "0%". The bar takes the truncated value, so 66.67 sets it to
            // 66.
            if (workflowPercentageSummary > 0) {
                mProgressPercentage.setText(String.format("%.2f", workflowPercentageSummary) + "%");
            } else {
                mProgressPercentage.setText((int) workflowPercentageSummary + "%");
            }
            mProgressBarHorizontal.setProgress((int) workflowPercentageSummary);

        }
    }
}
