/*
 * Shows the alert threads held in local storage as a list, with text search, pull-to-refresh, and
 * a second mode that lists archived alerts. Lifecycle callbacks drive it: onStart reads the
 * arguments and wires the views once, onResume either re-shows the archived list or reloads recent
 * alerts, registers for new-alert pushes and, on tablets, selects a row, and onPause unregisters.
 * The recent and search lists both pass through showAlertList, which drops archived entries,
 * installs a fresh adapter and adds a footer that counts archived threads and switches to the
 * archived list. Whether the search menu item is hidden serves as the shared flag for archived
 * mode, read by onResume and by the refresh task. Selecting a row either hands the patient to the
 * host activity on tablets or opens the alert screen on phones.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAlertScreen;
import com.fenranex.aconyx.mc.view.helper.MCAlertListAdapter;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class AlertListFragment which represents alert screen.
 */
public class AlertListFragment extends ListFragment
                implements SearchView.OnQueryTextListener,
                SwipeRefreshLayout.OnRefreshListener, OnAlertArchiveDeleteListener {

    /** The mcf helper. */
    private MCFHelper mcfHelper;

    /** The m home menu call back. */
    private OnHomeMenuUpdateListener mHomeMenuCallBack;

    /** The m alert sel call back. */
    private OnAlertSelectListener mAlertSelCallBack;

    /** The m alert list view. */
    public ListView mAlertListView;

    /** The m patient info. */
    private EChartPatient mPatientInfo;

    /** The m alert list. */
    private List<Alert> mAlertList = new ArrayList<>();
    
    /** The act context. */
    private Activity actContext;
    
    /** Snackbar to show messages. */
    private Snackbar snackBar;

    /** The m search alert list. */
    private ArrayList<Alert> mSearchAlertList;

    /** The is search mode. */
    private Boolean isSearchMode = false;

    /** The from other screen. */
    private boolean isFromOtherScreen;

    /** The swipe layout. */
    private SwipeRefreshLayout swipeLayout;

    /** The bar. */
    private ActionBar bar;

    /** The toolbar. */
    Toolbar toolbar;

    /** The search view. */
    private SearchView searchView;
    
    /** The search item. */
    public MenuItem searchItem;

    /** The m alert view listener. */
    private AlertViewListener mAlertViewListener;

    
    /** The m alert list adapter. */
    protected MCAlertListAdapter mAlertListAdapter;

    /** Current selected position. */
    private int mCurSelPosition = -1;
    
    /** The footer view archival. */
    View footerViewArchival;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, 
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, since the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(
                        R.layout.alert_screen, container, false);
        // The toolbar must be found before setupNavigationDrawer runs, because that method
        // installs it as the activity's support action bar.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupNavigationDrawer();
        return view;
    }

    /**
     * Setup navigation drawer.
     */
    private void setupNavigationDrawer() {
        // Only an AppCompatActivity host gets the toolbar, menu indicator and title; any other
        // host still gets the options menu. This also runs from fetchAlerts, where it restores the
        // menu indicator and title after the archived view replaced them with a back arrow.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appActivity = (AppCompatActivity) activity;
            appActivity.setSupportActionBar(toolbar);
            bar = appActivity.getSupportActionBar();
            if (bar != null) {
                bar.setHomeAsUpIndicator(
                        R.drawable.ic_menu_white_black_24dp);
                bar.setHomeActionContentDescription(R.string.menu);
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setTitle(R.string.lbl_alert_thread_list);
            }
        }
        // Without this the fragment's onCreateOptionsMenu is never called, so searchItem and
        // searchView would stay null.
        setHasOptionsMenu(true);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept because several methods, including the background task callbacks,
        // use it as the context.
        actContext = activity;
        // A host that does not implement a callback interface leaves that field null; onResume,
        // populateAlerts and the refresh tasks call mHomeMenuCallBack without a check, so a host
        // used with this fragment needs to implement both interfaces.
        try {
            mHomeMenuCallBack = (OnHomeMenuUpdateListener)
                            actContext;
        } catch (ClassCastException e) {

        }
        try {
            mAlertSelCallBack = (OnAlertSelectListener)
                            actContext;
        } catch (ClassCastException e) {

        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Arguments are read again on every start, so isFromOtherScreen and mPatientInfo follow
        // the latest bundle; with no bundle they keep their earlier values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromOtherScreen = arguments
                            .getBoolean(
                                            "msg_other_screen",
                                            false);
            mPatientInfo = arguments
                            .getParcelable("patient_info");
        }
        // mAlertListView is set only in initViews, so this check makes view setup run once per
        // fragment instance.
        if (mAlertListView == null) {
            initViews();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check if Archive alerts tapped
        if (searchItem != null && !searchItem.isVisible()) {
            // A hidden search item marks archived mode, set by showArchivedAlertsList, so the
            // archived list is reloaded from storage and the rest of the resume work, including
            // listener registration, is skipped.
            showArchivedAlertsList();
        } else {
            // In normal mode pending alert notifications are cleared and the host's home menu
            // refreshed before the list is rebuilt.
            MCController.getInstance().cancelAlertNotification(MobileCare.app);
            mHomeMenuCallBack.onHomeMenuUpdatListener();
            // The listener is created once and reused, so the registration here and the removal in
            // onPause refer to the same instance.
            if (mAlertViewListener == null) {
                mAlertViewListener = new AlertViewListener();
            }
            MCController.getInstance().setAlertViewListener(mAlertViewListener);
            // The shared menu adapter's selected item is set again on every resume in normal mode.
            MCHomeMenuAdapter.MENU_SELECTED_ITEM = 9;
            // Refresh the date formats in case the time format has been changed
            mcfHelper.refreshDateFormats(actContext);
    
            // An active search with text still in the box shows the earlier search results again
            // instead of reloading; otherwise the query is cleared, the search view collapsed and
            // the full list reloaded.
            if (searchView != null
                            && searchView.getQuery().length() > 0 && isSearchMode) {
                showAlertList(mSearchAlertList);
            } else {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    if (searchItem != null) {
                        MenuItemCompat.collapseActionView(searchItem);
                    }
                }
                populateAlerts();
            }
            // On tablets a row is kept selected after resuming.
            if (MobileCare.sIsTablet) {
                if (!isFromOtherScreen) {
                    // On the first resume nothing was chosen yet (-1), so row 0 is checked and
                    // opened through onListItemClick, which also records position 0.
                    if (mCurSelPosition == -1) {
                        mAlertListView.setItemChecked(0, true);
                        onListItemClick(mAlertListView, null, 0, 0);
                    } else if (mCurSelPosition >= 0 && mCurSelPosition < mAlertList.size()) {
                        // Keep the selected position highlighted
                        mAlertListView.setItemChecked(mCurSelPosition, true);
                        mAlertListView.smoothScrollToPosition(mCurSelPosition);
                        mAlertListView.setSelection(mCurSelPosition);
                    }
                } else if (mAlertList != null && mPatientInfo.getPatientId() != null) {
                    // When opened from another screen, the first alert whose patient id matches
                    // the passed patient's, ignoring case, is selected; e.g. ids "p42" and "P42"
                    // match. The arguments must supply mPatientInfo here, since its id is read
                    // directly.
                    int index = 0;
                    for (Alert alert : mAlertList) {
                        if (alert.getPatient().getPatientId()
                                        .equalsIgnoreCase(mPatientInfo.getPatientId())) {
                            mCurSelPosition = index;
                            mAlertListView.setItemChecked(mCurSelPosition, true);
                            mAlertListView.setSelection(mCurSelPosition);
                            // Returning stops at the first match; with no match no row is
                            // selected.
                            return;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means new-alert pushes reach this fragment only while it is
        // resumed; onResume registers again.
        MCController.getInstance().removeAlertViewListener(mAlertViewListener);
    }

    /**
     * Here all views are initialized.
     */
    private void initViews() {
        // getListView only works once onCreateView has returned its view, which onStart
        // guarantees.
        mcfHelper = MCFHelper.getInstance(actContext);
        mAlertListView = getListView();
        // Initialize McfHelper
        mcfHelper = MCFHelper.getInstance(actContext);
        // Looked up through the activity's view hierarchy; the fragment starts as this layout's
        // refresh listener, which showArchivedAlertsList replaces and fetchAlerts restores.
        swipeLayout = (SwipeRefreshLayout) actContext
                        .findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
        Common.initQuickAccess(5,
                        actContext, false);
    }

    /**
     * Search alerts.
     * 
     * @param text the text
     * @return arraylist of alerts
     */
    private ArrayList<Alert> searchAlerts(String text) {
        // Matches a substring of one string built per alert: first name, a comma, last name, then
        // reply-to first and last names with no separators. E.g. Ann, Lee, Bob, Ray gives
        // "ann,leebobray", so "eebo" matches across name boundaries. The caller lowercases text;
        // an empty mAlertList gives an empty result.
        ArrayList<Alert> alerts = new ArrayList<>();
        for (Alert alert : mAlertList) {
            EChartPatient patient = alert.getPatient();
            String patientName = patient.getFirstName() + ","
                            + patient.getLastName()
                            + alert.getReplyToFirstName()
                            + alert.getReplyToLastName();
            if (patientName.toLowerCase().contains(text)) {
                alerts.add(alert);
            }
        }
        return alerts;
    }

    /**
     * show alert list.
     * 
     * @param alertResultsList the alert results list
     */
    private void showAlertList(List<Alert> alertResultsList) {
        // A non-empty list enables single choice; an empty one is replaced by a new list holding
        // one placeholder alert whose patient first name is the no-alerts label, so that row shows
        // the message and the choice mode is left as it was.
        if (alertResultsList.size() > 0) {
            mAlertListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            alertResultsList = new ArrayList<>();
            Alert alert = new Alert();
            EChartPatient patient = new EChartPatient();
            patient.setFirstName(actContext.getString(R.string.lbl_no_alerts));
            alert.setPatient(patient);
            alertResultsList.add(alert);
        }
        // alertsList is the same list object that was passed in, or the placeholder, so archived
        // entries are removed from the caller's list too, such as mAlertList or mSearchAlertList,
        // which keeps their positions in step with the rows shown.
        final List<Alert> alertsList = alertResultsList;
        final List<Alert> veirfyListToRemove = new ArrayList<Alert>();
        // Remove archived alerts from alerts list
        for (Alert alert : alertsList) {
            // Entries are collected first and removed afterwards, since removing inside a for-each
            // over the same list would throw ConcurrentModificationException.
            if (alert.getArchived() == 1) {
                veirfyListToRemove.add(alert);
            }
        }
        alertsList.removeAll(veirfyListToRemove);
        veirfyListToRemove.clear();
        mAlertListView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);
        // A new adapter is built on every call, with 1 as its fourth argument here and 0 in the
        // archived view; the fragment itself fills two of the adapter's parameters.
        mAlertListAdapter = new MCAlertListAdapter(actContext, alertsList, this,
                        1, this);
        mAlertListView.setAdapter(mAlertListAdapter);
        // The controller's archived-thread map is reloaded here so the footer count below is
        // current; if storage is unavailable the previous map is kept.
        try {
            // Sets the archived alerts count
            MCController.getInstance().mArchivedAlertsThreads =
                            MobileCare.getMCStorage().getArchivedAlertThreadsMap();
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        // The footer view is inflated once and reused; clicking it takes it off the list and
        // switches to the archived list.
        if (footerViewArchival == null) {
            LayoutInflater inflater = (LayoutInflater) actContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerViewArchival = inflater.inflate(R.layout.alert_list_footer, null);
            FrameLayout footerView =
                            (FrameLayout) footerViewArchival
                                            .findViewById(R.id.footer);
            footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mAlertListView.removeFooterView(footerViewArchival);
                    showArchivedAlertsList();
                }
            });
        }
        // Removing before the conditional add keeps the footer from being added twice across calls
        // and leaves it off when there are no archived threads. E.g. a map holding 3 threads shows
        // the archived-alerts label with 3.
        mAlertListView.removeFooterView(footerViewArchival);
        if (MCController.getInstance().mArchivedAlertsThreads.size() > 0) {
            ((TextView) footerViewArchival.findViewById(R.id.footer_text_view))
                            .setText(actContext.getString(
                                            R.string.archived_alerts_with_count,
                                            MCController.getInstance().mArchivedAlertsThreads
                                                            .size()));
            mAlertListView.addFooterView(footerViewArchival);
        }
    }

    /**
     * Sets the up archived alerts layout.
     */
    private void showArchivedAlertsList() {
        try {
            // Archived alerts are read straight from storage and shown without showAlertList, so
            // no archived filter, placeholder or footer applies here.
            List<Alert> archivedAlertList = MobileCare.getMCStorage()
                            .getArchivedAlertsList();
            mAlertListAdapter = new MCAlertListAdapter(actContext,
                            archivedAlertList, this, 0, this);
            mAlertListView.setAdapter(mAlertListAdapter);
            // Leaving search mode here makes onListItemClick index the adapter's list, which now
            // holds the archived alerts.
            isSearchMode = false;
            // On tablets the first archived row is clicked, which routes through onListItemClick
            // and overwrites mCurSelPosition with 0; the saved value is put back so going back to
            // all alerts can reselect the earlier row.
            int curSelPosition = mCurSelPosition;
            if (MobileCare.sIsTablet) {
                mAlertListView.performItemClick(mAlertListView, 0, 0);
            }
            mCurSelPosition = curSelPosition;
            // Hiding the search item is what marks archived mode for onResume and the refresh
            // task.
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
            // Pull-to-refresh is replaced with a handler that only stops the spinner; fetchAlerts
            // sets the fragment back as the listener.
            swipeLayout
                            .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                                @Override
                                public void onRefresh() {
                                    // Refreshing is not supported for archived alerts
                                    swipeLayout.setRefreshing(false);
                                }
                            });
            // The menu indicator is swapped for a back arrow whose click returns to the full list;
            // setupNavigationDrawer, run from fetchAlerts, restores the menu indicator and title.
            if (bar != null) {
                bar.setHomeAsUpIndicator(null);
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setTitle(R.string.archived_alerts);
                toolbar.setNavigationIcon(
                                actContext.getResources()
                                                .getDrawable(
                                                                R.drawable.ic_arrow_back_white_black_24dp));
                toolbar.setNavigationContentDescription(R.string.back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBackToAllAlertsList();
                    }
                });
            }
        } catch (UnavailableStorageException e) {
            // If storage is unavailable the previous adapter and mode stay in place, since the
            // exception comes before the adapter is set.
            e.printStackTrace();
        }
    }

    /**
     * Populate alerts.
     */
    public void populateAlerts() {
        // fetchAlerts reloads mAlertList and already shows it; it is then shown again here, and a
        // Toast appears only when storage returned null. If storage is unavailable mAlertList
        // keeps its last value. A contacts refresh then runs on the thread pool and re-shows the
        // list when it finishes, unless archived mode was entered meanwhile.
        fetchAlerts();
        mHomeMenuCallBack.onHomeMenuUpdatListener();
        if (mAlertList != null) {
            showAlertList(mAlertList);
        } else {
            Toast.makeText(actContext,
                            getString(R.string.msg_no_alerts_found),
                            Toast.LENGTH_LONG).show();
        }
        new RefreshContactsTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetch alerts from LocalStorage.
     */
    private void fetchAlerts() {
        // Calling this leaves archived mode: the toolbar is reset, the fragment becomes the
        // refresh listener again and the search item is shown.
        setupNavigationDrawer();
        try {
            swipeLayout.setOnRefreshListener(this);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
            mAlertList = MobileCare.getMCStorage().getRecentAlerts();
            showAlertList(mAlertList);
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchAlerts", e);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick
     * (android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MCUtil.performClickVibrate();
        final Alert alert;
        // An empty list means only the placeholder row is on screen, so the tap is ignored. The
        // position indexes into the search list or the list shown (all alerts, with archived ones
        // removed by showAlertList, or the archived ones), so positions line up.
        if (isSearchMode && mSearchAlertList.size() <= 0) {
            return;
        } else if (!isSearchMode && mAlertList.size() <= 0
                        && (searchItem == null || searchItem.isVisible())) {
            return;
        }
        // The position is stored before dispatch so resume, refresh and goBackToAllAlertsList can
        // reselect it.
        mCurSelPosition = position;
        if (isSearchMode) {
            alert = mSearchAlertList.get(position);
        } else {
            alert = mAlertListAdapter.getAlertList().get(position); // the list shown: all alerts or the archived ones
        }
        // Tablets hand the patient to the host activity; phones open the alert screen for that
        // patient instead.
        if (MobileCare.sIsTablet) {
            mAlertSelCallBack.onAlertSelect(alert
                            .getPatient());
        } else {
            MCAlertScreen.actionViewAlerts(actContext,
                            alert.getPatient());
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu
     * (android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // searchItem and searchView exist only after this runs, so code elsewhere treats a null
        // searchItem as normal mode.
        inflater.inflate(R.menu.menu_anydoc, menu);

        searchItem = menu
                        .findItem(R.id.action_search);
        // The fragment receives both submits and per-keystroke text changes.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        // The home item hides the keyboard and tells the host that the left header button was
        // tapped; the item still goes on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            MCUtil.hideKeyboard(actContext, mAlertListView);
            mHomeMenuCallBack
                            .onHeaderButtonTapListener(R.id.ic_tablet_header_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.support.v7.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting searches for any non-blank text, even one character, whereas typing starts a
        // search only at three characters. Blank input only shows a hint Toast. Returning true
        // tells the SearchView that the submit was handled.
        MCUtil.hideKeyboard(actContext, mAlertListView);
        String strSearch = query.trim();
        if (strSearch.length() > 0) {
            mSearchAlertList = new ArrayList<>();
            mSearchAlertList = searchAlerts(strSearch.toLowerCase());
            showAlertList(mSearchAlertList);
            // isSearchMode is set after showAlertList, so later taps in onListItemClick index
            // mSearchAlertList, the list just shown.
            isSearchMode = true;
        } else {
            Toast.makeText(actContext,
                            getString(R.string.enter_txt_to_search),
                            Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.support.v7.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // The trimmed length decides: 0 while searching restores the full list and leaves search
        // mode; 3 or more runs a search; 1 or 2 changes nothing, e.g. "ab" keeps the current rows.
        // On tablets the first row is then checked and opened. Returning false lets the SearchView
        // apply its default handling.
        String strSearch = newText.trim();
        int length = strSearch.length();
        if (length == 0 && isSearchMode) {
            showAlertList(mAlertList);
            isSearchMode = false;
            // Focus goes back to the search box after the list is swapped.
            searchView.requestFocus();
            if (MobileCare.sIsTablet) {
                mAlertListView.setItemChecked(0, true);
                onListItemClick(mAlertListView, null, 0, 0);
            }
        } else if (length >= 3) {
            mSearchAlertList = new ArrayList<>();
            mSearchAlertList = searchAlerts(strSearch.toLowerCase());
            showAlertList(mSearchAlertList);
            isSearchMode = true;
            if (MobileCare.sIsTablet) {
                mAlertListView.setItemChecked(0, true);
                onListItemClick(mAlertListView, null, 0, 0);
            }
        }
        return false;
    }

    /**
     * The Interface OnHomeMenuUpdateListener.
     */
    public interface OnHomeMenuUpdateListener {
        
        /**
         * On home menu updat listener.
         */
        public void onHomeMenuUpdatListener();

        /**
         * On header button tap listener.
         * 
         * @param selResId selected menu id
         */
        public void onHeaderButtonTapListener(int selResId);
    }

    /**
     * The Interface OnAlertSelectListener.
     */
    public interface OnAlertSelectListener {
        
        /**
         * On alert select.
         * 
         * @param patient The Patient
         */
        public void onAlertSelect(EChartPatient patient);
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a chain on the thread pool: pending alerts are fetched, then
        // RefreshContactsTask updates contact status and reloads the list; the spinner stops in
        // that task's onPostExecute.
        new RefreshAlertTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The Class RefreshAlertTask.
     */
    private class RefreshAlertTask extends AsyncTask<Void, Void, Void> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Failures are only printed, so onPostExecute still starts the contacts refresh and
            // that task still stops the spinner.
            try {
                MCController
                                .getInstance().fetchPendingAlerts(null);
            } catch (NetworkException | IOException
                            | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Starting the contacts refresh only after the fetch finishes lets it read the alerts
            // just stored.
            new RefreshContactsTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The Class RefreshContactsTask.
     */
    public class RefreshContactsTask
                    extends AsyncTask<Void, Void, Void> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread: refreshes the status of the users returned by getAlertUsers,
            // then reloads mAlertList from storage. A failure in either step is logged and does
            // not stop the other; if the reload fails mAlertList keeps its old value.
            try {
                ArrayList<String> alertUsers = MobileCare
                                .getMCStorage()
                                .getAlertUsers();
                MCController.getInstance()
                                .refreshContactStatus(false, alertUsers);
            } catch (UnavailableStorageException
                            | NetworkException | IOException
                            | AddressbookException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }
            try {
                mAlertList = MobileCare.getMCStorage()
                                .getRecentAlerts();
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }
            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread, the home menu is refreshed and any running pull-to-refresh
            // spinner is stopped before the list is rebuilt.
            super.onPostExecute(result);
            mHomeMenuCallBack.onHomeMenuUpdatListener();
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            // A refresh that ends while the archived list is shown (search item hidden) leaves it there
            if (searchItem != null && !searchItem.isVisible()) {
                return;
            }
            // A successful reload replaces whatever was shown, including search results, and
            // leaves search mode.
            if (mAlertList != null) {
                showAlertList(mAlertList);
                isSearchMode = false;
            }
            if (mHomeMenuCallBack != null) {
                // The stored selection is checked again because showAlertList installed a new
                // adapter.
                mAlertListView.setItemChecked(mCurSelPosition, true);
            }
        }
    }

    /**
     * The Class AlertViewListener.
     */
    public class AlertViewListener
                    extends MCViewListener {

        /* (non-Javadoc)
         * @see com.fenranex.aconyx.mc.controller.MCViewListener#addNewAlerts(java.util.List)
         */
        @Override
        public void addNewAlerts(final List<Alert> alertList) {
            // The list and menu are updated inside runOnUiThread, since views can only be changed
            // on the UI thread.
            actContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A full reload happens only when new alerts were passed and a list already
                    // exists; the home menu is updated either way.
                    if (alertList != null) {
                        if (mAlertList != null) {
                            populateAlerts();
                        }
                    }
                    mHomeMenuCallBack.onHomeMenuUpdatListener();
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener#onAlertArchiveSuccess(com.fenranex.aconyx.mcf.alerts.Alert)
     */
    @Override
    public void onAlertArchiveSuccess(Alert alert) {
        // The full reload drops the newly archived alert through showAlertList's filter and
        // updates the footer's archived count.
        notifyArchiveAlert(getString(R.string.alert_archived), true);
        populateAlerts();
    }

    /* (non-Javadoc)
     * @see com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener#onAlertUnArchiveSuccess(com.fenranex.aconyx.mcf.alerts.Alert)
     */
    @Override
    public void onAlertUnArchiveSuccess(Alert alert) {
        // Acts only when the alert is in the adapter's current list: it is removed in place and
        // the rows refreshed, and when the last one goes, populateAlerts leaves archived mode for
        // the full list. For an alert not in the list nothing happens, not even the message.
        if (mAlertListAdapter != null && mAlertListAdapter.getAlertList() != null
                        && mAlertListAdapter.getAlertList().contains(alert)) {
            mAlertListAdapter.getAlertList().remove(alert);
            mAlertListAdapter.notifyDataSetChanged();
            if (mAlertListAdapter.getAlertList().size() == 0) {
                populateAlerts();
            }
            notifyArchiveAlert(getString(R.string.alert_unarchived), true);
        }
    }

    /* (non-Javadoc)
     * @see com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener#onAlertsDeleteSuccess(java.util.List)
     */
    @Override
    public void onAlertsDeleteSuccess(List<Alert> list) {
    }

    /* (non-Javadoc)
     * @see com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener#onFailure(java.lang.String)
     */
    @Override
    public void onFailure(String msg) {
        // Failures show the given message as a long snackbar with red action text.
        notifyArchiveAlert(msg, false);
    }

    /**
     * Shows alert message after completion or failure of archive/unarchive
     * 
     * @param msg The message to show
     * @param success whether successful or not
     */
    private void notifyArchiveAlert(String msg, boolean success) {
        // Success gives a short snackbar with green action text and failure a long one with red;
        // e.g. success=false gives LENGTH_LONG and red.
        int duration = success ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
        snackBar = Snackbar.make(mAlertListView, msg, duration);
        if (success) {
            snackBar.setActionTextColor(getResources().getColor(R.color.green));
        } else {
            snackBar.setActionTextColor(getResources().getColor(R.color.red));
        }
        // The snackbar is kept in a field so its OK action can dismiss it; a newer snackbar
        // replaces the field.
        snackBar.setAction("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                snackBar.dismiss();
            }
        }).show();
    }

    /**
     * Go back to all alerts list.
     */
    public void goBackToAllAlertsList() {
        // populateAlerts leaves archived mode first. On tablets the stored row is clicked again,
        // falling back to row 0 when none was stored or it is past the end of the reloaded list;
        // e.g. position 7 with 5 alerts selects row 0.
        populateAlerts();
        if (MobileCare.sIsTablet) {
            if (mCurSelPosition >= 0) {
                if (mCurSelPosition >= mAlertList.size()) {
                    mCurSelPosition = 0;
                }
                mAlertListView.performItemClick(
                        mAlertListView, mCurSelPosition, 0);
            } else {
                mAlertListView.performItemClick(mAlertListView, 0, 0);
            }
        }
    }
}
