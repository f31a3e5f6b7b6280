/*
 * Shows the user's call log as a selectable list, with search, and keeps it in step with the
 * server and the contact book. Rows are read from local storage through fetchCallLogThreads.
 * PopulateCallLogsTask can first pull logs from the server and acknowledge missed calls, then
 * rereads storage in the background. FetchNativeContactDetailsTask fills in names from the address
 * book afterwards and redraws the list only if that list is still the one on screen. Listeners are
 * registered with MCController in onResume and removed in onPause. What happens on a row click,
 * and which host callbacks fire, depends on whether the device is a tablet.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.MCCallLog;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogDetail;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.helper.MCPhoneLogListAdapter;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SipCallLogs;
import com.fenranex.aconyx.mcf.sip.SipCallLogsException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

public class CallLogScreenFragment extends ListFragment implements View.OnClickListener, SearchView.OnQueryTextListener {
    private static final String KEY_SELECTED_POSITION = "selected_position";
    protected ListView mCallListView;
    /**
     * Index of the checked row; -1 means no row is selected. It is saved in onSaveInstanceState,
     * restored in onCreateView, and clamped to 0 in showCallLog on tablets when it is out of
     * range.
     */
    private int mCurSelPosition = -1;
    private Activity actContext;
    private MCPhoneLogListAdapter mPhoneLogListAdapter;
    /**
     * The list now on screen. showCallLog replaces it with a new instance, and
     * FetchNativeContactDetailsTask compares against this reference to drop results for a list
     * that has since been replaced.
     */
    private ArrayList<MCCallLog> mcCallLogs = new ArrayList<MCCallLog>();
    private CallRecipientsRefreshListener mAutoRefreshListener;
    /**
     * Number to preselect, read once from the "caller_id" argument; onResume consumes it and
     * clears it.
     */
    private String callerId;

    /**
     * This and the three callbacks below are cast from the host in onAttach and stay null when the
     * host does not implement the interface.
     */
    private OnCallSelectListener mCallSelectCallBack;

    private OnHeaderButtonClik mHeaderButtonCallBack;

    private OnListRefreshListener mListSelectCallBack;

    private OnHomeMenuUpdateListener mHomeMenuCallBack;

    private SearchView searchView;

    private Toolbar toolbar;

    /**
     * Whether the list currently shows search results.
     */
    private boolean mIsSearched = false;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Surrounding spaces are trimmed, so "  ab " searches for "ab" and all-space input only
        // shows the hint toast. Unlike typing, a submit has no three-character minimum.
        String searchQuery = query.trim();
        if (searchQuery.length() > 0) {
            // Passing true starts background contact enrichment for the results.
            updateCallLogsList(true, fetchCallLogThreads(searchQuery));
        } else {
            Toast.makeText(actContext, R.string.enter_txt_to_search, Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the submit as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the box leaves search mode: the full stored list is reloaded, shown, and
        // enriched with contact-book names in the background.
        if (newText.length() == 0) {
            mIsSearched = false;
            mcCallLogs = fetchCallLogThreads(null);
            showCallLog(mcCallLogs);
            new FetchNativeContactDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    mcCallLogs);
        } else if (newText.length() > 0) {
            // Any text marks the list as searched, which stops CallRecipientsRefreshListener from
            // overwriting it.
            mIsSearched = true;
            searchView.requestFocus();
            // Queries run from three characters on, so "ab" leaves the list unchanged while "abc"
            // filters it.
            if (newText.length() >= 3)
                updateCallLogsList(true, fetchCallLogThreads(newText));
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes setup run only on the first start, so the toolbar menu is not
        // inflated again after each stop and restart. The caller_id argument is read only in that
        // first pass.
        if (mCallListView == null) {
            initViews();
            Bundle arguments = getArguments();
            if (arguments != null) {
                callerId = arguments.getString("caller_id");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get fragment options-menu callbacks; tablets rely on the toolbar and header
        // callbacks.
        if (!MobileCare.sIsTablet)
            setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the selection that onSaveInstanceState stored.
        if (savedInstanceState != null)
            mCurSelPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        return inflater.inflate(R.layout.call_log_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen in the shared home-menu selection; the index differs between the
        // tablet and phone menus.
        if (MobileCare.sIsTablet)
            MCHomeMenuAdapter.MENU_SELECTED_ITEM = 5;
        else
            MCHomeMenuAdapter.MENU_SELECTED_ITEM = 12;

        // Empties any leftover search text so the box matches the unfiltered list loaded next.
        if (searchView != null)
            searchView.setQuery("", false);

        // Shows the stored logs at once, without enrichment; the server refresh below replaces
        // them when it finishes.
        updateCallLogsList(false, fetchCallLogThreads(null));
        // A caller_id passed in checks the first row whose number matches it, ignoring case. If no
        // row matches, the previous selection is kept.
        if (mcCallLogs != null && callerId != null) {
            int i = 0;
            for (MCCallLog message : mcCallLogs) {
                if (message.getSipCallLog().getCallerNumber().equalsIgnoreCase(callerId)) {
                    mCurSelPosition = i;
                    mCallListView.setItemChecked(i, true);
                    mCallListView.setSelection(mCurSelPosition);
                    break;
                }
                i++;
            }
        }
        // Cleared so a later resume does not jump back to the same caller.
        callerId = null;

        // True makes the task fetch from the server and acknowledge missed calls before it rereads
        // storage.
        new PopulateCallLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        MCController.getInstance().setCallThreadViewListener(new MessageViewListener());

        // One instance is reused, so the object removed in onPause is the same one registered
        // here.
        if (mAutoRefreshListener == null)
            mAutoRefreshListener = new CallRecipientsRefreshListener();
        MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Kept for toasts, strings, adapters and activity launches, including from background-task
        // callbacks.
        actContext = activity;

        // The host activity may not implement every callback
        try {
            mHeaderButtonCallBack = (OnHeaderButtonClik) actContext;
        } catch (ClassCastException e) {
        }
        try {
            mHomeMenuCallBack = (OnHomeMenuUpdateListener) actContext;
        } catch (ClassCastException e) {
        }

        try {
            mCallSelectCallBack = (OnCallSelectListener) actContext;
        } catch (ClassCastException e) {
        }

        try {
            mListSelectCallBack = (OnListRefreshListener) actContext;
        } catch (ClassCastException e) {
        }
    }

    private void initViews() {
        // getListView needs the inflated layout, so this runs from onStart and not onCreate.
        mCallListView = getListView();
        // Single-choice mode lets setItemChecked highlight exactly one row.
        mCallListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.menu);
            toolbar.setTitle(R.string.lbl_call_logs);
            inflateMenu();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Give vibrator feedback for the click
                    MCUtil.performClickVibrate();
                    // Forwards to the host the same left-header id that onClick and the home item
                    // send.
                    mHeaderButtonCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);

                }
            });
        }
        // Sets up the quick-access bar for this screen.
        Common.initQuickAccess(3, actContext, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_POSITION, mCurSelPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching both listeners keeps the controller from refreshing this fragment while it is
        // paused.
        MCController.getInstance().removeCallThreadSViewListener();
        MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);

    }


    public void setSelectedListItem(String number) {
        // Only when a row is already selected is the number looked up and its first match checked
        // and scrolled into view. With no selection, any check is cleared.
        if (mCurSelPosition != -1) {
            if (mcCallLogs != null && number != null) {
                int i = 0;
                for (MCCallLog message : mcCallLogs) {
                    if (message.getSipCallLog().getCallerNumber().equalsIgnoreCase(number)) {
                        mCurSelPosition = i;
                        mCallListView.setItemChecked(mCurSelPosition, true);
                        mCallListView.smoothScrollToPosition(mCurSelPosition);
                        break;
                    }
                    i++;
                }
            }
        } else {
            mCallListView.setItemChecked(-1, true);
        }
    }

    /**
     * Method to fetch call log threads from database
     */
    public ArrayList<MCCallLog> fetchCallLogThreads(String searchString) {
        // Returns null when storage is unavailable. updateCallLogsList then shows the placeholder
        // row, and PopulateCallLogsTask does the same.
        ArrayList<MCCallLog> mcCallLogThreads = null;
        boolean isSearched = false;
        try {
            // A null search string reads every thread; otherwise storage filters by the string.
            mcCallLogThreads = MobileCare.getMCStorage().getMCThreadCallLogs(searchString);
            // For a non-empty search, the list now on screen is also scanned. Entries whose last,
            // display or first name matches are added, including names filled in earlier by
            // fetchNativeContactDetails. Numbers containing "@" are skipped, as they have no
            // address-book entry to match.
            if (searchString != null && !searchString.isEmpty()) {
                for (MCCallLog mcThreadItem : mcCallLogs) {
                    if (mcThreadItem != null && mcThreadItem.getSipCallLog() != null
                            && !(mcThreadItem.getSipCallLog().getCallerNumber()).contains("@")) {
                        if ((MCPBController.getInstance().isSearchStringPresentInName(null, mcThreadItem.getSipCallLog().getCallerLastName(), searchString))
                                || MCPBController.getInstance().isSearchStringPresentInName(null, mcThreadItem.getSipCallLog().getCallerDisplayName(), searchString)
                                || MCPBController.getInstance().isSearchStringPresentInName(null, mcThreadItem.getSipCallLog().getCallerFirstName(), searchString)) {
                            // contains avoids adding a row that the storage query already
                            // returned.
                            if (!mcCallLogThreads.contains(mcThreadItem)) {
                                mcCallLogThreads.add(mcThreadItem);
                                isSearched = true;
                            }
                        }
                    }
                }
            }
            // Enrichment runs on the calling thread, and only when the name scan added at least
            // one row.
            if (isSearched)
                fetchNativeContactDetails(mcCallLogThreads);

        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchCallLogThreads", e);
        }
        return mcCallLogThreads;
    }

    /**
     * Runs off the UI thread and returns the stored threads, which onPostExecute shows. Callers
     * pass true to pull from the server first, or false just to refresh contact status and reread
     * storage.
     */
    class PopulateCallLogsTask extends AsyncTask<Boolean, Void, ArrayList<MCCallLog>> {
        /**
         * Only NetworkException sets errorCode, and only a positive errorCode makes onPostExecute
         * show the error toast.
         */
        int errorCode = 0;
        String errorMessage = null;

        @Override
        protected ArrayList<MCCallLog> doInBackground(Boolean... isAcknowlegde) {
            ArrayList<String> callers = null;
            if (isAcknowlegde[0] == true) {
                try {
                    // get list of call logs from server
                    MCController.getInstance().getCallLogsThread();
                    // acknowledge missed calls
                    acknowledgeMissedCallRead();
                } catch (NetworkException e) {
                    errorCode = e.getErrorCode();
                    errorMessage = e.getMessage();
                    LogAdapter.trace("PopulateCallLogsTask", e);
                } catch (IOException | SipCallLogsException e) {
                    errorMessage = e.getMessage();
                    LogAdapter.trace("PopulateCallLogsTask", e);
                } catch (UnavailableStorageException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The refresh below runs for every caller in storage, whether or not the server
                // fetch ran or failed.
                callers = MobileCare.getMCStorage().getCallers();

                // refresh the status of the received call logs
                MCController.getInstance().refreshContactStatus(false, callers);

            } catch (NetworkException e) {
                errorCode = e.getErrorCode();
                LogAdapter.trace("PopulateCallLogsTask", e);
            } catch (IOException | UnavailableStorageException | AddressbookException e) {
                LogAdapter.trace("PopulateCallLogsTask", e);
            }
            // reload the call log threads from storage
            return fetchCallLogThreads(null);
        }

        @Override
        protected void onPostExecute(final ArrayList<MCCallLog> mcCallLogs) {
            super.onPostExecute(mcCallLogs);
            // On a network error the toast is shown and the current list is left as is.
            if (errorCode > 0) {
                Toast.makeText(actContext, actContext.getString(R.string.call_log_fetch_error)
                        + " " + actContext.getString(R.string.global_err), Toast.LENGTH_LONG).show();
            } else {
                if (mcCallLogs != null && mcCallLogs.size() > 0) {
                    showCallLog(mcCallLogs);
                    // On tablets the host is told to refresh its detail pane.
                    if (MobileCare.sIsTablet)
                        mListSelectCallBack.onListRefresh();
                    new FetchNativeContactDetailsTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, mcCallLogs);
                    mHomeMenuCallBack.onHomeMenuUpdateListener();
                } else {
                    // An empty or null result becomes one placeholder row whose caller number is
                    // the "no call logs" text. showCallLog and onListItemClick check for this text
                    // to treat the row as empty.
                    ArrayList<MCCallLog> mcCallLog = new ArrayList<MCCallLog>();
                    MCCallLog callLogs = new MCCallLog();
                    SipCallLogs logs = new SipCallLogs();
                    logs.setCallerNumber(actContext.getString(R.string.msg_no_call_logs));
                    callLogs.setSipCallLog(logs);
                    mcCallLog.add(callLogs);
                    showCallLog(mcCallLog);
                }
            }
        }
    }

    public void onHomeMenuItemClick(int menuId) {
        // Routes home-menu choices to their screens, passing this class name as the source. The
        // call-log item does nothing because this screen is already open.
        if (menuId == R.id.menu_item_home) {
            MCHomeScreen.actionMCHomeScreen(actContext, getClass().getName(), false);
        } else if (menuId == R.id.menu_item_contacts) {
            MCAllContact.actionMCAllContact(actContext, getClass().getName(), 0);
        } else if (menuId == R.id.menu_item_ph_book_contacts) {
            MCAnyDocContact.actionMCAnyDocContact(actContext, getClass().getName(),
                    6);
        } else if (menuId == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_call_logs) {
            // Already on the call log screen
        } else if (menuId == R.id.menu_item_my_meetings) {
            MCMyMeetingsScreen.actionMyMeetings(actContext);
        } else if (menuId == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_video_visit) {
            String role = MobileCare.getAppUser().getRole();
            // The role string is compared ignoring case to choose between the two video-visit
            // screens; a null role gets the second one.
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(actContext, getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(actContext, getClass().getName());
            }
        } else if (menuId == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_settings) {
            MCSettings.actionSettings(actContext, getClass().getName());
        } else if (menuId == R.id.menu_item_logout) {
            MCUtil.logOut(actContext);
        } else if (menuId == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(actContext);
        } else if (menuId == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(actContext);
        }
    }

    // Shows the given call logs, or a placeholder entry when there are none
    private void updateCallLogsList(boolean autoRefresh, ArrayList<MCCallLog> mcCallLogs) {
        // Shows the list in the same way as PopulateCallLogsTask.onPostExecute but without the
        // tablet list-refresh callback. autoRefresh decides whether contact enrichment runs in the
        // background.
        if (mcCallLogs != null && mcCallLogs.size() > 0) {
            showCallLog(mcCallLogs);
            if (autoRefresh)
                new FetchNativeContactDetailsTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, mcCallLogs);
            mHomeMenuCallBack.onHomeMenuUpdateListener();
        } else {
            ArrayList<MCCallLog> mcCallLogsList = new ArrayList<MCCallLog>();
            MCCallLog callLogs = new MCCallLog();
            SipCallLogs logs = new SipCallLogs();
            logs.setCallerNumber(actContext.getString(R.string.msg_no_call_logs));
            callLogs.setSipCallLog(logs);
            mcCallLogsList.add(callLogs);
            showCallLog(mcCallLogsList);
        }

    }

    private void acknowledgeMissedCallRead() {
        // A plain thread keeps the acknowledgement off the task's path; each failure is only
        // logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    MCController.getInstance().acknowledgeMissedCallRead(null);
                } catch (NetworkException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                } catch (IOException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                }
            }
        }.start();
    }

    /**
     * Each call replaces mcCallLogs and builds a new adapter, which makes earlier enrichment tasks
     * stale. It is synchronized because both UI callbacks and the search paths call it.
     */
    private synchronized void showCallLog(ArrayList<MCCallLog> mcCallLog) {
        // update the notification badge before showing call logs
        MCController.getInstance().updateNotificationBadge();
        mcCallLogs = mcCallLog;
        mPhoneLogListAdapter = new MCPhoneLogListAdapter(actContext, mcCallLog);
        mCallListView.setAdapter(mPhoneLogListAdapter);
        // An empty list leaves nothing to auto-select.
        if (mcCallLogs.size() <= 0)
            return;
        // Display first call on the tablet
        if (MobileCare.sIsTablet) {
            // On tablets where the IPBX license is not enabled or has expired, a real row is
            // selected automatically and sent to the host. For example, a saved position of 7 on a
            // list that shrank to 4 rows falls back to 0.
            if (!MCLicenseManager.isIPBXEnabled()
                    || MCLicenseManager.isIPBXExpired()) {
                if (!mcCallLogs.get(0).getSipCallLog().getCallerNumber().equals(getString(R.string.msg_no_call_logs))) {
                    if (mCurSelPosition == -1 || mCurSelPosition >= mcCallLogs.size())
                        mCurSelPosition = 0;
                    // Auto-selection sends "0" as the status, whereas a row click sends the row's
                    // contact type.
                    mCallSelectCallBack.onCallSelectListener(
                            mcCallLogs.get(
                                    mCurSelPosition).getSipCallLog().getCallerNumber(),
                            "0");
                }
                mCallListView.setSelection(mCurSelPosition);
            }
        }
    }

    /**
     * Changes the entries in place, so a list whose adapter is rebuilt afterwards shows the new
     * names. The name that is set depends on the user's name mode: mode 1 stores the address's
     * last name, any other mode stores its first name, and both go into the caller last-name
     * field. Numbers containing "@" are skipped.
     */
    private void fetchNativeContactDetails(ArrayList<MCCallLog> mcCallLogs) {
        Address address;
        for (MCCallLog message : mcCallLogs) {
            SipCallLogs callLogs = message.getSipCallLog();
            if (callLogs.getCallerNumber().contains("@"))
                continue;
            address = MCPBController.getInstance().getAddressDetails(actContext,
                    callLogs.getCallerNumber());
            if (address != null) {
                callLogs.setUser(address.getUserId());
                if (MobileCare.getAppUser().getNameMode() == 1)
                    callLogs.setCallerLastName(address.getLastName());
                else
                    callLogs.setCallerLastName(address.getFirstName());
                callLogs.setPhnBookType(address.getPhnBookType());
                callLogs.setContactType(address.getContactType());
            }
        }
    }

    /**
     * Does the address-book lookup in the background, then redraws the list with the updated
     * entries.
     */
    public class FetchNativeContactDetailsTask extends AsyncTask<ArrayList<MCCallLog>, Void, ArrayList<MCCallLog>> {

        @Override
        protected ArrayList<MCCallLog> doInBackground(ArrayList<MCCallLog>... params) {
            fetchNativeContactDetails(params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<MCCallLog> mcCallLogs) {
            super.onPostExecute(mcCallLogs);
            // Reference comparison drops the result if the list was replaced while the lookup ran.
            // For example, after the user types a new search, a late result for the old list
            // cannot overwrite the new one.
            if (mcCallLogs != CallLogScreenFragment.this.mcCallLogs)
                return;
            mPhoneLogListAdapter = new MCPhoneLogListAdapter(actContext, mcCallLogs);
            mCallListView.setAdapter(mPhoneLogListAdapter);
            // Restores the highlight, which is lost when the adapter is rebuilt.
            mCallListView.setSelection(mCurSelPosition);
            mCallListView.setItemChecked(mCurSelPosition, true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Give vibrator feedback for the click
        MCUtil.performClickVibrate();
        // Placeholder or incomplete rows cannot be opened; the click only puts the check back on
        // the previous selection.
        MCCallLog call = mcCallLogs.get(position);
        if (call == null || call.getSipCallLog() == null || call.getSipCallLog().getCallerNumber().equals(actContext.getString(R.string.msg_no_call_logs))) {
            mCallListView.setItemChecked(mCurSelPosition, true);
            return;
        }
        SipCallLogs callLog = mcCallLogs.get(position).getSipCallLog();
        String number = callLog.getCallerNumber();
        String contactType = callLog.getContactType();
        // A tablet keeps the list and tells the host to show the call in its detail pane. A phone
        // opens a separate detail screen.
        if (MobileCare.sIsTablet) {
            mCurSelPosition = position;
            MCUtil.hideKeyboard(actContext, v);
            mCallSelectCallBack.onCallSelectListener(number, contactType);
        } else {
            MCCallLogDetail.actionMCCallLogDetail(actContext, getClass().getName(), number, contactType);
        }
    }

    @Override
    public void onClick(View view) {
        // Give vibrator feedback for the click
        MCUtil.performClickVibrate();
        int id = view.getId();

        // Header buttons: left goes to the host's menu handling, right opens the dialer.
        if (id == R.id.ic_tablet_header_left) {
            mHeaderButtonCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);
        } else if (id == R.id.ic_tablet_header_right) {
            MCCallDialScreen.actionMCCallDialScreen(actContext, getClass().getName());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu lives on the toolbar and is built in inflateMenu, so nothing is added here.
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Inflates the toolbar menu; the SearchView is the action view of the search item.
     */
    private void inflateMenu() {
        // Called once, from initViews, after the toolbar is found.
        toolbar.inflateMenu(R.menu.menu_call_log);
        Menu menu = toolbar.getMenu();

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem videoItem = menu.findItem(R.id.menu_item_video_call);
        MenuItem audioItem = menu.findItem(R.id.menu_item_audio_call);
        // The audio and video call items are hidden here whatever the license, so the license
        // check below changes nothing that is visible.
        videoItem.setVisible(false);
        audioItem.setVisible(false);

        if (searchItem != null) {
            // When the menu has no search item, searchView stays null; onResume checks for that.
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
        }

        // Hide the video call menu option if the video license is not active
        if(!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
            videoItem.setVisible(false);
        }
    }

    public void setListUnselected() {
        // Resetting to -1 makes the next tablet showCallLog fall back to the first row.
        mCallListView.setItemChecked(-1, true);
        mCurSelPosition = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Give vibrator feedback for the click
        MCUtil.performClickVibrate();
        int id = item.getItemId();

        if (id == R.id.title_left_view) {
            MCUtil.hideKeyboard(actContext, mCallListView);
            // The home menu opens only when the host is MCCallLogScreen; otherwise the item goes
            // on to super.
            if (getActivity() instanceof MCCallLogScreen) {
                ((MCCallLogScreen) getActivity()).displayHomeMenu();
                return true;
            }
        } else if (id == android.R.id.home) {
            mHeaderButtonCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);
        } else if (id == R.id.menu_item_audio_call) {
            // On phones the call items open the contact list to pick someone to call.
            if (!MobileCare.sIsTablet)
                launchContact(false);
        } else if (id == R.id.menu_item_video_call) {
            if (!MobileCare.sIsTablet)
                launchContact(true);
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchContact(boolean videoCall) {
        // Opens the contact list with contact type 11 and a flag that says whether the chosen call
        // is video.
        Intent allContactIntent = new Intent(actContext, MCAllContact.class);
        allContactIntent.putExtra("contact_type", 11);
        allContactIntent.putExtra("isVideoCall", videoCall);
        startActivity(allContactIntent);
    }

    /**
     * Implemented by the host to show a call. The second argument is "0" from auto-selection or
     * the row's contact type from a click.
     */
    public interface OnCallSelectListener {
        void onCallSelectListener(String number, String status);
    }

    public interface OnHeaderButtonClik {
        void onHeaderButtonClikListener(int headerLayout);
    }

    public interface OnListRefreshListener {
        void onListRefresh();
    }

    public interface OnHomeMenuUpdateListener {
        void onHomeMenuUpdateListener();
    }

    public class CallRecipientsRefreshListener extends AutoRefreshListener {

        @Override
        public void refreshContactStatus() {
            // Auto-refresh is skipped while search results are shown, so they are not replaced. It
            // rereads storage without a server fetch.
            if (!mIsSearched)
                new PopulateCallLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        }

    }

    /**
     * The task is started on the UI thread, as AsyncTask requires, and only after the list view
     * exists. A call-log fetch calls this once it has stored the logs, so the task only rereads
     * the store: fetching again here would call it again without end.
     */
    public class MessageViewListener extends MCViewListener {

        @Override
        public void refreshView() {
            actContext.runOnUiThread(new Runnable() {
                public void run() {
                    // The home-menu update below still runs when the list has not been created
                    // yet.
                    if (mCallListView != null)
                        new PopulateCallLogsTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, false);
                    mHomeMenuCallBack.onHomeMenuUpdateListener();
                }
            });
        }
    }
}
