/*
 * Runs the contact picker that a host activity embeds or shows as a dialog: favourites, recent
 * contacts, filtered or searched contacts, label groups and a phone-book tab with a dialpad. Tab
 * clicks, filter chips, search text, pull-to-refresh and auto-refresh callbacks set the static
 * selectedId and start AsyncTasks, which read MobileCare storage or MCController on a background
 * thread. Their onPostExecute feeds the results through ShowContactList or showContactsList into
 * one MCContactListTabAdapter, and toggleUI then sets visibility and tab colours. mContactType 3
 * keeps its filter in mClinicianFilter, saved through shared preferences; every other type keeps
 * mContatFilter, sent through MCController and stored locally. The chip header mFilterDisplay is
 * built from the active filter and mirrored in mLabelMap, so removing a chip rebuilds the filter
 * from that map; onStart reads the arguments and wires the views, and onResume/onPause add and
 * remove the auto-refresh listener.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.custom.view.OnContactRemoveListener;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCLocateDoctors;
import com.fenranex.aconyx.mc.view.helper.MCAnyDocAdapter;
import com.fenranex.aconyx.mc.view.helper.MCContactListTabAdapter;
import com.fenranex.aconyx.mc.view.helper.MCLabelAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.CustomLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment acts as its own listener for clicks, long clicks, search text, swipe refresh,
 * phone-list item clicks, chip removal and adapter row clicks. onClick therefore switches on view
 * ids to tell these sources apart.
 */
public class ContactListFragment extends DialogFragment implements
        View.OnClickListener, OnContactRemoveListener,
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener,
        MCContactListTabAdapter.OnAdapterRowClickedListener {
    /**
     * Keys shared by the shared-preference store in filterFrmPreferance and by the argument bundle
     * in getExtraArguments. Only PATIENT_ID, PATIENT_MRN, PATIENT_NAME, REPORT_ID and REPORT_NAME
     * are read from the bundle; the lab, order and device values arrive there under other literal
     * keys.
     */
    private static final String ORDER_NUMBER = "order_number";
    private static final String ORDER_TYPE = "order_type";
    private static final String REPORT_NAME = "report_name";
    private static final String REPORT_ID = "report_id";
    private static final String PATIENT_NAME = "patient_name";
    private static final String PATIENT_MRN = "patient_mrn";
    private static final String PATIENT_ID = "patient_id";
    private static final String LAB_REPORT_ID = "lab_report_id";
    private static final String VISI_DEVICE = "visi_device";
    private static final String TAG = "MCAllContact";
    /**
     * Preference flag: when it is false, filterFrmPreferance writes the current patient and report
     * values and sets it to true. When it is true, filterFrmPreferance reads everything back
     * instead.
     */
    private static final String CLINITIAN_DATA = "clinitian_data";
    /**
     * Preference key holding patient ids as one comma-separated string. The write branch of
     * filterFrmPreferance stores the single mPatientId here.
     */
    private static final String FILTER_PATIENT = "filter_patient";


    /**
     * Empty-filter panel shown by setNoFilterScreen. Every path that shows a list hides it again.
     */
    private LinearLayout mEmptyFilter;
    private TextView mOnCallFilter, mAvailableFilter;
    /**
     * Header view of mAllContactList that holds horizontal rows of filter chips. It is inflated
     * and added once, then emptied and refilled by setContactFilterView and resetLabelArrangement.
     */
    private LinearLayout mFilterDisplay;

    /**
     * mClinicianFilter is the active filter only when mContactType is 3; mContatFilter is the
     * active filter for every other type. Most methods branch on mContactType to choose between
     * them.
     */
    private AddressbookSearchFilter mClinicianFilter;
    private AddressbookSearchFilter mContatFilter;
    private LayoutInflater mInflater;

    public SearchView getSearchView() {
        return searchView;
    }
    /**
     * Static row to scroll to on tablets. It starts at 1 because row 0 of mAllContactList is the
     * mFilterDisplay header, so the first contact sits at position 1.
     */
    public static int mListRowFocus = 1;

    /**
     * Static selection lists shared with the adapter and the host. initViews creates them for
     * contact types 2 and 10, onAdapterRowClick reads the editable one to show the done item, and
     * onDestroy sets the editable one back to null.
     */
    public static ArrayList<Address> selectedEditableContactList;
    public static ArrayList<Address> selectedNonEditableContactList;

    private ListView mAllContactList;
    private ListView mAllLabelList;

    protected MCContactListTabAdapter mStaffListAdapter;

    private OnContactSelectedListener mContactCallback;
    private OnHeaderButtonTapListener mHeaderCallback;
    private OnInviteeSelectedListener mInviteeCallback;
    private MessageListeners.OnUserAddedListener mAddContactToGroup;
    private SetFilterVisibilityListener mFilterVisibilityCallBack;

    private LinearLayout dialPadPhone;
    private SearchView searchView;
    private TextView mMyDepartment;
    private TextView recentContacts;
    private TextView mPhoneBookFilter;
    private TextView allContacts;
    private TextView groupContacts;
    private TextView favouriteContacts;
    /**
     * Static cache of the storage id of the label named "Favorite". It stays -1 until
     * displayFavoriteContacts finds that label, and after that the lookup is skipped.
     */
    private static int favLabelId = -1;

    private TextView anydoc;
    private ListView anydocListView;

    /**
     * The latest phone-book load. fetchAnydoc cancels it before starting another, so only the
     * newest query reaches the screen.
     */
    private AsyncTask<Void, Void, ArrayList<Address>> anydocTask;
    private FrameLayout anydocHolder;
    private MCAnyDocAdapter anydocAdapter;
    /**
     * Last phone-book result, assigned on the UI thread by PopulateAnyDoc.onPostExecute.
     * onItemClick indexes it by list position.
     */
    private ArrayList<Address> anydocList;

    private MenuItem done;
    private MenuItem filter;
    /**
     * Scroll states saved in onPause and restored in onResume. Only the favourites list and the
     * label list are saved.
     */
    private Parcelable allContactListState;
    private Parcelable allLabelListState;
    /**
     * Set by showLabelList. onStart reloads the labels only while it is still null.
     */
    private GetLabelList getLabelList;
    private boolean isFromLocate = false;
    private boolean isVideo;
    private int singleUserWord;
    /**
     * currentWidth is the summed width of chips in the current chip row. screenWidth is the list
     * width captured on the first layout, or the display width minus 50 when no layout width is
     * known yet.
     */
    private int currentWidth;
    private int screenWidth;
    private boolean showSearch;
    private LinearLayout dialpadLayout;
    private EditText dialpadText;
    private TextView closeKeyboard;
    private FloatingActionButton fab;
    private TextView fabWord;
    private MenuItem searchItem;
    /**
     * Decides what the fab does: while false a tap opens the dialpad, while true a tap dials or
     * adds the typed number.
     */
    private boolean isDialerShown;
    /**
     * Set on a tab switch, passed once to the adapter's updateList, then cleared in
     * showContactsList.
     */
    private boolean selectFirstContact;

    /**
     * Static phone-book mode. While true, PopulateAllContactAsyncTask reads phone-book contacts
     * from storage instead of the server, and showContactsList skips writing presence to storage.
     */
    public static boolean sIsShowingPB;
    /**
     * Static id of the current tab. It outlives fragment instances and decides what onRefresh,
     * toggleUI, the auto-refresh listener and the background tasks do.
     */
    public static int selectedId = R.id.my_favorite;
    /**
     * Tablet selection remembered by setSelectedListItem and re-applied after every list refresh.
     */
    private String selectedUserId;
    /**
     * Time of the last refreshContact call. On phones the auto-refresh listener skips refreshes
     * until the controller's refresh interval has passed since this time.
     */
    private long mLastRefreshTime = 0;
    /**
     * mSearchString holds the trimmed query and mIsSearched says whether the shown list is a
     * search result. While mIsSearched is true, refreshes repeat the search instead of reloading
     * the tab.
     */
    private String mSearchString = "";
    private boolean mIsSearched = false;

    /**
     * Patient, report, order and schedule values come from the fragment arguments or, for contact
     * type 3, from preferences. They are passed to the adapter constructors unchanged; empty
     * strings are the defaults before any arguments are read.
     */
    private String mPatientId = "";
    private String mPatientMRN = "";
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLabReportId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    private String mVisiDevice = "";
    private String mOCScheduleId = "";

    private ActionBar bar;
    private SwipeRefreshLayout swipeLayout;
    private Dialog dialog;

    /**
     * Maps each chip's unique key to the CustomLabel it was built from. resetLabelArrangement and
     * resetFilterView rebuild the chips and the filter only from this map.
     */
    private HashMap<String, CustomLabel> mLabelMap;

    /**
     * The latest PopulateAllContactAsyncTask. fetchContacts and the favourites tab cancel it
     * before a newer load can be overwritten by an older result.
     */
    private AsyncTask mGetContactAsyncTask = null;
    private Address selAnydocContact;

    /**
     * Backing list for both the recent tab and the favourites tab. Placeholder entries carrying
     * only a last name stand in for an empty list.
     */
    private ArrayList<Address> mRecentContacts;
    /**
     * The list last handed to the adapter. setSelectedListItem searches it, and
     * displayFilteredContacts clears it.
     */
    private ArrayList<Address> mContactList = null;


    /**
     * Read from the "contact_type" argument with a default of 0. It chooses the adapter
     * constructor, the active filter, the visible tabs and what the fab and home button do.
     */
    private int mContactType;
    /**
     * Set by updateList so that getPreferenceValues does not save the current clinician filter
     * before reloading it from preferences.
     */
    private boolean isUpdating = false;
    /**
     * True when the last type-3 result came from a filter with only patient criteria. It is passed
     * to the adapter on create and on update.
     */
    private boolean isOnlyPatientFilter = false;

    /**
     * Argument flag. When it is set, onStart runs displayFilteredContacts once and then clears it.
     */
    private boolean isFilterUpdated = false;
    private ArrayList<String> favUserIdList = null;
    private int mCurSelPosition = 1;
    /**
     * Favourites returned by the last server query on label id 1. updateFavoriteContacts compares
     * it with the stored favourites in mRecentContacts.
     */
    private ArrayList<Address> mFavoriteContactsList = new ArrayList<>();

    /**
     * Submitting trimmed text searches with the progress spinner. On the phone-book tab the search
     * uses mSearchString; on any other tab a new filter carrying only the search string replaces
     * the chip criteria for this fetch. Blank text only shows a toast. Returning false lets the
     * SearchView run its default submit handling too.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        mSearchString = s.trim();
        if (mSearchString.length() > 0) {
            mIsSearched = true;
            mEmptyFilter.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);

            if (selectedId == R.id.anydoc) {
                fetchAnydoc(false);
            } else {
                AddressbookSearchFilter searchFilter = new AddressbookSearchFilter();
                        searchFilter.setSearchString(mSearchString);
                        fetchContacts(true, searchFilter);
                    }
        } else {
            Toast.makeText(actContext,
                                   R.string.enter_txt_to_search,
                                   Toast.LENGTH_SHORT).show();
               }
           return false;
                      }

    /**
     * Every text change goes to onChange, which applies the 3-character threshold and handles the
     * cleared query.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        onChange(s);
        return false;
    }

    /**
     * A pull to refresh repeats an active search first, whatever tab is shown. Otherwise all
     * contacts refetch through the stored filter, recent and favourites refresh presence through
     * RefreshContactsTask, and the phone tab reloads the phone book.
     */
    @Override
    public void onRefresh() {
        if (mIsSearched) {
            refreshContact(true);
        } else if (selectedId == R.id.all_contacts) {
            refreshContact(true);
        } else if ((selectedId == R.id.recent || selectedId == R.id.my_favorite)) {
            new RefreshContactsTask(true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (selectedId == R.id.anydoc) {
            fetchAnydoc(true);
        }

        // The refresh resets checked rows, so the tablet selection is applied again.
        if (MobileCare.sIsTablet && selectedUserId != null) {
            setSelectedListItem(selectedUserId);
        }
    }

    /**
     * Handles taps on the phone-book list. The position indexes anydocList, which must be the list
     * shown on screen. The contact's number and name go out in a local broadcast with contact_type
     * 7, then the host activity finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
        MCUtil.performClickVibrate();
        selAnydocContact = anydocList.get(position);
        selAnydocContact.getPhnBookType().compareTo(Address.PhoneBookType.SIM);
        // The action string and extra keys must match the receiver registered for this broadcast,
        // because the activity closes right after sending it.
        Intent intent = new Intent("call_contact_name_from_list");
        intent.putExtra("recipient_id",
                               selAnydocContact.getPhoneNumber());
        intent.putExtra("contact_full_name",
                               selAnydocContact.getFullName());
        intent.putExtra("contact_type", 7);
        LocalBroadcastManager.getInstance(actContext).sendBroadcast(intent);
        actContext.finish();
           }

    /**
     * Called by the adapter after each row toggle, and also by onStart, onCreateOptionsMenu and
     * the dialpad add path. The done item shows when at least one editable contact is selected,
     * except for contact type 10 when the user is not logged in as a doctor. done is null until
     * the options menu exists, so earlier calls do nothing.
     */
    @Override
    public void onAdapterRowClick() {
        if (done != null) {
            if (selectedEditableContactList != null
                    && selectedEditableContactList.size() > 0) {
                // if not doctor then hide done icon
                if (mContactType == 10
                        && !MCUtil.isLoginAsDoctor())
                    done.setVisible(false);
                else
                    done.setVisible(true);
            } else {
                done.setVisible(false);
        }
           }
           }

    /**
     * Tablet-only selection for contact type 0 on the favourites and all-contacts tabs. Positions
     * count from 1 because of the header row. For example, a userId that matches the third entry
     * of mRecentContacts checks row 3 and scrolls to it. A null userId or "-1" checks row 1, and
     * an unmatched id leaves the check unchanged.
     */
    public void setSelectedListItem(String userId) {
        if (MobileCare.sIsTablet && mContactType == 0) {
            selectedUserId = userId;
            if (selectedId == R.id.my_favorite) {
                if (mRecentContacts == null || userId == null
                        || userId.equalsIgnoreCase("-1")) {
                    // With no list or no specific user, the first contact row below the header is
                    // checked.
                    mAllContactList.setItemChecked(1, true);
                } else {
                    int position = 1;
                    for (Address contact : mRecentContacts) {
                        if (contact.getUserId().equalsIgnoreCase(userId)) {
                            mCurSelPosition = position;
                            mAllContactList.setItemChecked(mCurSelPosition,
                                                                  true);
                            mAllContactList
                                    .smoothScrollToPosition(mCurSelPosition);
                break;
            }
                        position++;
        }
            }
            } else if (selectedId == R.id.all_contacts) {
                // The same search over mContactList for the all-contacts tab, counting from row 1.
                if (mContactList == null || userId == null
                        || userId.equalsIgnoreCase("-1")) {
                    mAllContactList.setItemChecked(1, true);
                } else {
                    int position = 1;
                    for (Address contact : mContactList) {
                        if (contact.getUserId().equalsIgnoreCase(userId)) {
                            mCurSelPosition = position;
                            mAllContactList.setItemChecked(mCurSelPosition,
                                                                  true);
                            mAllContactList
                                    .smoothScrollToPosition(mCurSelPosition);
                            break;
                        }
                        position++;
        }
           }
        }
    }
           }

    private ContactListRefreshListener mAutoRefreshListener;
    private Activity actContext;

    /**
     * Refreshing the contact list
     */
    public void updateList() {
        isUpdating = true;
        getPreferenceValues();
        refreshContact(true);
        selectedId = R.id.all_contacts;
        toggleUI();
           }

    /*
     * Initializing Views
     */
    public void initViews() {
        mEmptyFilter = (LinearLayout) getView().findViewById(
                R.id.empty_filter);
        mOnCallFilter = (TextView) getView().findViewById(
                R.id.oncall_filter);
        mAvailableFilter = (TextView) getView().findViewById(
                R.id.available_filter);
        mMyDepartment = (TextView) getView().findViewById(
                R.id.my_department);
        recentContacts = (TextView) getView().findViewById(R.id.recent);
        mPhoneBookFilter = (TextView) getView().findViewById(
                R.id.phonebook_filter);
        mPhoneBookFilter.setOnClickListener(this);

        favouriteContacts = (TextView) getView().findViewById(
                R.id.my_favorite);
        allContacts = (TextView) getView().findViewById(R.id.all_contacts);
        groupContacts = (TextView) getView().findViewById(
                R.id.group_contacts);
        anydoc=(TextView)getView().findViewById(R.id.anydoc);
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_layout);

        mAllLabelList = (ListView) getView().findViewById(R.id.label_list);


        favouriteContacts.setOnClickListener(this);
        allContacts.setOnClickListener(this);
        groupContacts.setOnClickListener(this);
        anydoc.setOnClickListener(this);
        anydocListView = (ListView) getView().findViewById(R.id.anydoc_list);
        anydocHolder = (FrameLayout)getView().findViewById(R.id.anydoc_holder);
        fab = (FloatingActionButton)getView().findViewById(R.id.fab);
        fabWord = (TextView) getView().findViewById(R.id.fab_word);

        fab.setOnClickListener(this);
        fabWord.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The groups tab shows only for contact types 0 and 10. For type 10 a non-doctor loses it
        // again and the all-contacts tab is relabelled.
        if (mContactType != 0
                && mContactType != 10) {
            groupContacts.setVisibility(View.GONE);
          } else {
            groupContacts.setVisibility(View.VISIBLE);

            if (mContactType == 10) {
            if (!MCUtil.isLoginAsDoctor()) {
                    groupContacts.setVisibility(View.GONE);
                    allContacts.setText(actContext.getString(R.string.lbl_all));
                }
            }
        }

        mOnCallFilter.setOnClickListener(this);
        mAvailableFilter.setOnClickListener(this);
        recentContacts.setOnClickListener(this);

        // The my-department button shows in MC or mixed mode unless the user's department is
        // "patient". The phone-book filter button is hidden in those modes.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC
                || MobileCare.isMCUnifyMixed()) {
            if (MobileCare.getAppUser().getDepartment()
                    .equalsIgnoreCase("patient")) {
                mMyDepartment.setVisibility(View.GONE);
            } else {
                mMyDepartment.setOnClickListener(this);
               }
            mPhoneBookFilter.setVisibility(View.GONE);
        } else {
            mMyDepartment.setVisibility(View.GONE);
        }
        mAllContactList = (ListView) getView().findViewById(
                R.id.all_contact_list);
        mAllContactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The phone tab appears for contact type 7 only with an enabled, unexpired IPBX licence;
        // otherwise the phone-book filter is hidden. It always appears for contact type 2.
        if (mContactType == 7) {
            if (MCLicenseManager.isIPBXEnabled()
                    && !MCLicenseManager.isIPBXExpired()) {
                showAnyDocOptions();
            } else {
                mPhoneBookFilter.setVisibility(View.GONE);
            }

        } else if (mContactType == 2) {
            showAnyDocOptions();
        }

        if (mContactType == 2) {
            mPhoneBookFilter.setVisibility(View.GONE);

        }

        ViewTreeObserver observer = mAllContactList.getViewTreeObserver();
        if (observer.isAlive()) {
            // Captures the list width once layout has run. appendLabelView uses it to decide when
            // chips wrap to a new row.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    screenWidth = mAllContactList.getWidth();
                    mAllContactList.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(mAllContactList);
                }
            });
           }
        mInflater = actContext.getLayoutInflater();
        // mFilterDisplay survives repeated onStart calls, so the header is added only once. It is
        // added here, before showContactsList sets any adapter.
        if (mFilterDisplay == null) {

            mFilterDisplay = (LinearLayout) mInflater.inflate(
                    R.layout.filter_display_layout, null);

            mAllContactList.addHeaderView(mFilterDisplay);
        }
        mLabelMap = new HashMap<String, CustomLabel>();

        // Contact type 0 is a top-level screen with the menu indicator; every other type gets a
        // back arrow. Both paths use bar, which onCreateView sets only for a
        // BaseLeftMenuAppCompatActivity host.
        if (mContactType == 0) {
            Common.initQuickAccess(0, actContext, false);
            bar.setHomeAsUpIndicator(R.drawable.ic_menu_white_black_24dp);
            bar.setHomeActionContentDescription(R.string.menu);
        } else {
            Common.initQuickAccess(0, actContext, true);
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_black_24dp);
            bar.setHomeActionContentDescription(R.string.back);
        }

        // Contact types 2 and 10 collect picked contacts into these static lists. They are created
        // only when missing, so selections from an earlier instance remain unless onDestroy
        // cleared them.
        if (mContactType == 2
                || mContactType == 10) {
            if (selectedEditableContactList == null) {
                selectedEditableContactList = new ArrayList<Address>();
            }
            if (selectedNonEditableContactList == null) {
                selectedNonEditableContactList = new ArrayList<Address>();
        }
           }
           }

    /**
     * Enables the phone-book tab: single-choice clicks go to onItemClick, and the dialpad is
     * wired. initDialPad returns early when the fragment has no view yet.
     */
    private void showAnyDocOptions() {
        anydocListView.setOnItemClickListener(this);
        anydocListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        anydoc.setVisibility(View.VISIBLE);
        if (MobileCare.isMCUnifyMixed()) {
            anydoc.setText(R.string.phone);
            }
        initDialPad();
        }


    /**
     * Search query
     */
    private void onChange(CharSequence text) {
        String s = text.toString().trim();

        if (s.length() >= 3) {
            mEmptyFilter.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            mIsSearched = true;
            if (selectedId == R.id.anydoc) {
                fetchAnydoc(false);
            } else {
                AddressbookSearchFilter searchFilter = new AddressbookSearchFilter();
                searchFilter.setSearchString(s);
                fetchContacts(false, searchFilter);
            }
        }
        // Runs only when a search was active, so clearing an empty box does nothing. The row focus
        // and search state reset before the tab reloads.
        if (s.length() == 0 && mIsSearched) {
            mListRowFocus = 1;
            mIsSearched = false;
            mSearchString = "";
            // Contact type 3 falls back to the clinician filter with its search string blanked; on
            // the all-contacts tab, a filter with no criteria shows the empty-filter screen.
            if (mContactType == 3) {

                if (mClinicianFilter == null) {
                    mClinicianFilter = new AddressbookSearchFilter();
                }
                mClinicianFilter.setSearchString("");
                if (selectedId == R.id.recent) {
                    displayRecentContacts();
                } else if (selectedId == R.id.my_favorite) {
                    displayFavoriteContacts();
                } else if (selectedId == R.id.group_contacts) {
                    showLabelList();

                } else if (MCUtil.hasValue(mClinicianFilter)) {
                    fetchContacts(false, mClinicianFilter);
                } else {
                    setNoFilterScreen();
                        }


            } else {

                // The stored filter is read only once here. If storage is unavailable an empty
                // filter is used instead.
                if (mContatFilter == null) {
                    try {
                        mContatFilter = MobileCare.getMCStorage()
                                .getSearchFilter();
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                    if (mContatFilter == null) {
                        mContatFilter = new AddressbookSearchFilter();
                    }
                }
                // The search string is blanked on the stored filter itself, so later fetches with
                // mContatFilter do not repeat the cleared query.
                mContatFilter.setSearchString("");
                if (selectedId == R.id.recent) {
                    displayRecentContacts();
                } else if (selectedId == R.id.my_favorite) {
                    displayFavoriteContacts();
                } else if (selectedId == R.id.group_contacts) {
                    showLabelList();
                } else if (selectedId == R.id.anydoc) {
                    fetchAnydoc(false);
                } else if (MCUtil.hasValue(mContatFilter)) {
                    fetchContacts(false, mContatFilter);
                } else {
                    setNoFilterScreen();
                }

            }


        } else if (s.length() > 0) {
            mSearchString = s;
            searchView.requestFocus();
        }
    }

    /**
     * Builds mClinicianFilter for contact type 3 in one of two ways. With the stored flag set, it
     * reads the patient and report values back and turns the comma-separated preference strings
     * into id arrays. Otherwise it saves the current values, sets the flag and builds a filter
     * with only the patient.
     */
    private void filterFrmPreferance() {
        SharedPreferences pref = PreferenceAdapter.getInstance(MobileCare.app)
                .getPreferences();

        if (pref.getBoolean(CLINITIAN_DATA, false)) {
            mPatientId = pref.getString(PATIENT_ID, "");
            mPatientMRN = pref.getString(PATIENT_MRN, "");
            mPatientName = pref.getString(PATIENT_NAME, "");
            mReportId = pref.getString(REPORT_ID, "");
            mReportName = pref.getString(REPORT_NAME, "");
            mLabReportId = pref.getString(LAB_REPORT_ID, "");
            mOrderType = pref.getString(ORDER_TYPE, "");
            mOrderNumber = pref.getString(ORDER_NUMBER, "");
            mOrderNumber = pref.getString(ORDER_NUMBER, "");

            mClinicianFilter = new AddressbookSearchFilter();
            mClinicianFilter.setOnCallOnly(pref.getInt(
                    "clinitian_on_call", 0));
            mClinicianFilter.setAvailableOnly(pref.getInt(
                    "clinitian_available", 0));

            // setting patient values from Shared Preference

            String patientIdStr = pref
                    .getString(FILTER_PATIENT, "");
            // The id lists are comma-separated. For example "4,7" under "clinitian_department"
            // gives department ids [4, 7]. An empty string splits to a single empty entry, which
            // is skipped, so it adds nothing.
            String[] pArray = patientIdStr.split(",");
            for (int i = 0; i < pArray.length; i++) {
                if (!pArray[i].equals("")) {
                    mClinicianFilter.setPatientId(MCUtil
                            .addValueintoStringArray(mClinicianFilter
                                            .getPatientId(),
                                    pArray[i]));
                 }
               }

            mClinicianFilter.setPatientName(mPatientName);

            String departmentStr = pref.getString("clinitian_department",
                    "");
            // Department, label and practice entries go through Integer.parseInt, so each stored
            // entry must be an integer.
            String[] dArray = departmentStr.split(",");
            for (int i = 0; i < dArray.length; i++) {
                if (!dArray[i].equals("")) {
                    mClinicianFilter.setDepartmentIds(MCUtil
                            .addValueintoIntArray(
                                    mClinicianFilter.getDepartmentIds(),
                                    Integer.parseInt(dArray[i])));
                  }
                }
            String labelStr = pref.getString("clinitian_label", "");
            String[] lArray = labelStr.split(",");
            for (int i = 0; i < lArray.length; i++) {
                if (!lArray[i].equals(""))
                    mClinicianFilter.setLabelIds(MCUtil
                            .addValueintoIntArray(
                                    mClinicianFilter.getLabelIds(),
                                    Integer.parseInt(lArray[i])));
                 }
            String practiceStr = pref.getString("clinitian_practice", "");
            String[] prArray = practiceStr.split(",");
            for (int i = 0; i < prArray.length; i++) {
                if (!prArray[i].equals(""))
                    mClinicianFilter.setPracticeIds(MCUtil
                            .addValueintoIntArray(
                                    mClinicianFilter.getPracticeIds(),
                                    Integer.parseInt(prArray[i])));
                 }
        } else {
            // First visit: the argument values become the stored baseline, and FILTER_PATIENT gets
            // the single current patient id. commit writes synchronously, so a read right after
            // this call sees the new values.
            SharedPreferences.Editor editor = PreferenceAdapter.getInstance(
                    MobileCare.app).getPreferenceEditor();
            editor.putBoolean(CLINITIAN_DATA, true);
            editor.putString(PATIENT_ID, mPatientId);
            editor.putString(PATIENT_MRN, mPatientMRN);
            editor.putString(FILTER_PATIENT, mPatientId);
            editor.putString(PATIENT_NAME, mPatientName);
            editor.putString(REPORT_ID, mReportId);
            editor.putString(REPORT_NAME, mReportName);
            editor.putString(LAB_REPORT_ID, mLabReportId);
            editor.putString(ORDER_TYPE, mOrderType);
            editor.putString(ORDER_NUMBER, mOrderNumber);
            editor.putString(VISI_DEVICE, mVisiDevice);
            editor.commit();

            mClinicianFilter = new AddressbookSearchFilter();
            mClinicianFilter.setPatientId(MCUtil.addValueintoStringArray(
                    mClinicianFilter.getPatientId(), mPatientId));
            mClinicianFilter.setPatientName(mPatientName);
           }
           }

    /**
     * Fetch contact list based on search criteria
     *
     * @param showProgress the show progress
     */
    private void fetchContacts(boolean showProgress, Object filter) {
        if (mGetContactAsyncTask != null && !mGetContactAsyncTask.isCancelled()) {
            mGetContactAsyncTask.cancel(true);
            swipeLayout.setRefreshing(false);
           }
        selectedId = R.id.all_contacts;
        mGetContactAsyncTask = new PopulateAllContactAsyncTask(showProgress)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter);
           }

    /**
     * Refresh contact based on search keyword or current filter
     *
     * @param showProgress the show progress
     */
    private void refreshContact(boolean showProgress) {
        try {
            if (mContactType == 3) {
                if (mClinicianFilter == null) {
                    mClinicianFilter = new AddressbookSearchFilter();
                    mClinicianFilter.setPatientId(MCUtil
                            .addValueintoStringArray(
                                    mClinicianFilter.getPatientId(),
                                    mPatientId));
                    mClinicianFilter.setPatientName(mPatientName);
                }
            } else {
                mContatFilter = MobileCare.getMCStorage().getSearchFilter();
            }
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
           }

        // setQuery with submit true also triggers onQueryTextSubmit, which starts its own fetch.
        // The fetchContacts call below cancels that task, so only the last fetch delivers.
        if (mSearchString.length() > 0 && mIsSearched) {
            MenuItemCompat.expandActionView(searchItem);
            searchView.setQuery(mSearchString, true);
            AddressbookSearchFilter searchFilter = new AddressbookSearchFilter();
                searchFilter.setSearchString(mSearchString.trim());
                fetchContacts(showProgress, searchFilter);
         } else if (mContactType == 3) {

            setRefreshContactView(mClinicianFilter, showProgress);
         } else {

            setRefreshContactView(mContatFilter, showProgress);
        }
        // Stamped even when no fetch starts, so the phone throttle in ContactListRefreshListener
        // counts from this call.
        mLastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Gets current list view preference values.
     */
    private void getPreferenceValues() {

        try {
            if (mContactType == 3) {
                if (mClinicianFilter != null && !isUpdating) {
                    MCUtil.saveClinicianFilter(mClinicianFilter);
                }
                filterFrmPreferance();

            } else if (mContactType == 5) {
                ocShceduleDataFromPreference();
            } else {
                mContatFilter = MobileCare.getMCStorage().getSearchFilter();
            }
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
          }
          }

    /**
     * A filter with any criteria shows the contact list and fetches; a null or empty one leads to
     * setNoFilterScreen.
     */
    private void setRefreshContactView(AddressbookSearchFilter filterType, boolean showProgress) {
        if (MCUtil.hasValue(filterType)) {
            mEmptyFilter.setVisibility(View.GONE);
            mAllLabelList.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            mAllContactList.setVisibility(View.VISIBLE);
            fetchContacts(showProgress, filterType);

          } else {
            setNoFilterScreen();
          }
          }

    /**
     * Store search criteria
     *
     * @param contactType      the type of flow
     * @param addressbookfilter the addressbook search filter
     */

    private void setContactFilter(int contactType,
                                  AddressbookSearchFilter addressbookfilter) {

        new SetContactFilter(contactType)
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        addressbookfilter);

    }

    /**
     * Display users from my department
     */
    private void displayMyDepartmentUser(AddressbookSearchFilter contactfilter) {
        if (contactfilter == null) {
            contactfilter = new AddressbookSearchFilter();
        }
        int departmentId[] = new int[0];
        try {
            departmentId = MCUtil.addValueintoIntArray(departmentId,
                    MobileCare.getMCStorage().getDepartmentID(
                            MobileCare.getAppUser().getDepartment()));

        } catch (UnavailableStorageException e) {
        }

        if (departmentId.length == 1 && departmentId[0] == -1) {
            showSnack();
            contactfilter.setDepartmentIds(new int[0]);

        } else {
            contactfilter.setDepartmentIds(departmentId);
        }

        // Phone-book mode is switched off because department filtering applies to server users.
        contactfilter.setPhoneBook(0);
        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        setContactFilter(
                mContactType,
                contactfilter);
    }

    /**
     * Long snackbar anchored on the department button, whose OK action only vibrates and dismisses
     * it.
     */
    private void showSnack() {
        Snackbar snackbar = Snackbar.make(mMyDepartment, R.string.no_department_assigned, Snackbar.LENGTH_LONG);
        // Changing action text color
        snackbar.setActionTextColor(getResources().getColor(R.color.green));
        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Display available users
     */
    private void displayAvailableUsers(
            AddressbookSearchFilter contactFilter) {
        if (contactFilter == null) {
            contactFilter = new AddressbookSearchFilter();
        }
        contactFilter.setAvailableOnly(1);
        contactFilter.setPhoneBook(0);
        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        setContactFilter(
                mContactType, contactFilter);
    }

    /**
     * Display address books users
     */
    private void displayPhoneBookUsers(AddressbookSearchFilter contactFilter) {
        if (contactFilter == null) {
            contactFilter = new AddressbookSearchFilter();
        }
        contactFilter.setPhoneBook(1);
        sIsShowingPB = true;
        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        setContactFilter(
                mContactType, contactFilter);
           }

    /**
     * Display on call users
     */
    private void displayOnCallUsers(AddressbookSearchFilter contactFilter) {
        if (contactFilter == null) {
            contactFilter = new AddressbookSearchFilter();
        }
        contactFilter.setOnCallOnly(1);
        contactFilter.setPhoneBook(0);
        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        setContactFilter(
                mContactType, contactFilter);
    }

    /**
     * Rebuilds the chip header from a filter, clearing mLabelMap so the map matches the chips
     * exactly. Each chip gets a (type, index) pair: phone book (21, 54), patient (11, 53), on-call
     * (13, 52), available (12, 51), departments (14, id), practices (15, id), labels (16, id).
     * resetFilterView switches on the same types to rebuild a filter. A null filter leaves the
     * header unchanged.
     */
    private void setContactFilterView(AddressbookSearchFilter contactFilter) {
        if (contactFilter != null) {
            int[] deptIds = contactFilter.getDepartmentIds();
            int[] practiceIds = contactFilter.getPracticeIds();
            int[] labelIds = contactFilter.getLabelIds();
            String[] patientIds = contactFilter.getPatientId();

            currentWidth = 0;
            mFilterDisplay.removeAllViews();
            mLabelMap.clear();

            // In phone-book mode only the phone-book chip is shown, and every server criterion is
            // left out of the header.
            if (contactFilter.getPhoneBook() == 1) {
                addLabelView(21, 54, getString(R.string.phonebook),
                                    R.color.black,
                                    R.drawable.contact_filter_border,
                                    R.drawable.cross_icon);

            } else {
                // The patient chip is built only for contact type 3 with at least one patient id,
                // and it shows the filter's patient name.
                if (mContactType == 3) {
                    if (patientIds.length > 0)
                        addLabelView(11,
                                            53,
                                            contactFilter.getPatientName(),
                                            R.color.black,
                                            R.drawable.contact_filter_border,
                                            R.drawable.cross_icon);
                }

                if (contactFilter.getOnCallOnly() == 1) {
                    addLabelView(13, 52,
                                        getString(R.string.oncall),
                                        R.color.black,
                                        R.drawable.contact_filter_border,
                                        R.drawable.cross_icon);
                }

                if (contactFilter.getAvailableOnly() == 1) {
                    addLabelView(12, 51,
                                        getString(R.string.available),
                                        R.color.black,
                                        R.drawable.contact_filter_border,
                                        R.drawable.cross_icon);
                }

                if (deptIds.length > 0) {
                    for (int id : deptIds) {
                        try {
                            String deptName = MobileCare.getMCStorage()
                                    .getDepartmentName(id);
                            // Departments and practices whose stored name is empty get no chip, so
                            // their ids drop out of the filter when a chip removal rebuilds it.
                            if (!deptName.equals("")) {
                                addLabelView(14, id, deptName, R.color.black,
                                                    R.drawable.contact_filter_border,
                                                    R.drawable.cross_icon);
                            }

                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                        }
                      }
                    }

                if (practiceIds.length > 0) {
                    for (int id : practiceIds) {
                        try {
                            String deptName = MobileCare.getMCStorage()
                                    .getPracticeName(id);
                            if (!deptName.equals("")) {
                                addLabelView(15, id, deptName, R.color.black,
                                                    R.drawable.contact_filter_border,
                                                    R.drawable.cross_icon);
                            }

                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                        }
                      }
                    }

                if (labelIds.length > 0) {
                    for (int id : labelIds) {
                        try {
                            ContactLabel contactLabel = MobileCare.getMCStorage()
                                    .getLabel(id);
                            // Labels missing from storage are skipped. Found labels take their
                            // name and colour from storage through decorateLabelView.
                            if (contactLabel != null) {
                                CustomLabel customLabel = new CustomLabel();
                                customLabel.setLabelType(16);
                                decorateLabelView(contactLabel, customLabel);

                                addLabelView(customLabel);
                            }
                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                          }
                       }
                  }
            }
        }
    }

    /**
     * Copies the label id and name, then maps the stored colour index 0 to 8 to a text colour,
     * border drawable and cross icon. Indexes 5 and 6 share the orange colour and border but use
     * different cross icons. Any other index leaves the colour fields at their defaults.
     */
    private void decorateLabelView(ContactLabel contactLabel, CustomLabel customLabel) {
        customLabel.setLabelId(contactLabel.getLabelId());
        customLabel.setLabelName(contactLabel.getLabelName());

        switch (contactLabel.getLabelColorId()) {
            case 0:
                customLabel.setLabelColorId(R.color.green);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_green);
                customLabel.setLabelRemoveIconResId(R.drawable.green_cross);
                break;
            case 1:
                customLabel.setLabelColorId(R.color.steel_green);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_steel_green);
                customLabel.setLabelRemoveIconResId(R.drawable.steel_green_cross);
                break;
            case 2:
                customLabel.setLabelColorId(R.color.royal_blue);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_sky_blue);
                customLabel.setLabelRemoveIconResId(R.drawable.royal_blue_cross);
                break;
            case 3:
                customLabel.setLabelColorId(R.color.purple);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_purple);
                customLabel.setLabelRemoveIconResId(R.drawable.purple_cross);
                break;
            case 4:
                customLabel.setLabelColorId(R.color.steel_blue);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_steel_blue);
                customLabel.setLabelRemoveIconResId(R.drawable.steel_blue_cross);
                break;
            case 5:
                customLabel.setLabelColorId(R.color.orange);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_orange);
                customLabel.setLabelRemoveIconResId(R.drawable.orange_cross);
                break;
            case 6:
                customLabel.setLabelColorId(R.color.orange);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_orange);
                customLabel.setLabelRemoveIconResId(R.drawable.yellow_cross);
                break;
            case 7:
                customLabel.setLabelColorId(R.color.red);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_red);
                customLabel.setLabelRemoveIconResId(R.drawable.red_cross);
                break;
            case 8:
                customLabel.setLabelColorId(R.color.grey);
                customLabel
                        .setLabelBackgroundResId(R.drawable.filter_border_grey);
                customLabel.setLabelRemoveIconResId(R.drawable.cross_icon);
                break;
         }
       }

    /**
     * Writes the schedule id and an "oc_data" flag to preferences; nothing is read back here.
     */
    private void ocShceduleDataFromPreference() {
        SharedPreferences.Editor editor = PreferenceAdapter.getInstance(
                MobileCare.app).getPreferenceEditor();
        editor.putBoolean("oc_data", true);
        editor.putString("ocschedule_id", mOCScheduleId);
        editor.commit();
}

    /**
     * Sorts the list in place before display, so callers' lists such as mRecentContacts are
     * reordered too. Contacts whose type is "1" come first, and each group is sorted in Address
     * natural order. For example, [B type 2, A type 1, C type 1] becomes [A, C, B]. Placeholder
     * addresses must carry a contact type, because getContactType is compared without a null
     * check.
     */
    private synchronized void ShowContactList(
            final ArrayList<Address> contactList, boolean isFav) {

        mAllContactList.setVisibility(View.VISIBLE);

        ArrayList<Address> regComtacts = new ArrayList<>();
        ArrayList<Address> nonRegContacts = new ArrayList<>();
        for (Address contact : contactList) {

            if (contact.getContactType().equalsIgnoreCase("1")) {
                regComtacts.add(contact);
            } else {
                nonRegContacts.add(contact);
            }
        }
        Collections.sort(regComtacts);
        Collections.sort(nonRegContacts);
        contactList.clear();
        contactList.addAll(regComtacts);
        contactList.addAll(nonRegContacts);

        // Keeps the tablet scroll target inside the list. For example, 3 contacts with
        // mListRowFocus 5 gives 3 <= 4, so the focus resets to row 1.
        if (MobileCare.sIsTablet && contactList.size() <= mListRowFocus - 1) {
            mListRowFocus = 1;
        }
        showContactsList(contactList);
           }

    /**
     * The adapter is built once, with the constructor chosen by mContactType at that moment. Later
     * calls only pass the new list to updateList. setAdapter runs every time, and ListView resets
     * its scroll position on setAdapter.
     */
    private void showContactsList(ArrayList<Address> contactList) {
        if (mStaffListAdapter == null) {
            if (mContactType == 3) {
                mStaffListAdapter = new MCContactListTabAdapter(actContext,
                        contactList, 3, mPatientId,
                        mPatientMRN, mPatientName, mReportId, mReportName,
                        mLabReportId, mOrderType, mOrderNumber,
                        mVisiDevice, screenWidth, mContactCallback,
                        false, null,
                        isOnlyPatientFilter, dialog);
            } else if (mContactType == 5) {
                mStaffListAdapter = new MCContactListTabAdapter(actContext,
                        contactList, mContactType, mOCScheduleId,
                        screenWidth, mContactCallback, false, null, dialog);

            } else if (mContactType == 10) {
                // Contact type 10 uses the same constructor on every device; only the boolean
                // differs between tablet and phone. Non-doctor users get the appointment-selection
                // flag on the adapter.
                if (MobileCare.sIsTablet) {
                    mStaffListAdapter = new MCContactListTabAdapter(
                            actContext, contactList,
                            mContactCallback, false, this, dialog, mInviteeCallback);

                } else {
                    mStaffListAdapter = new MCContactListTabAdapter(
                            actContext, contactList,
                            mContactCallback, true, this, dialog, mInviteeCallback);
                }
                if (!MCUtil.isLoginAsDoctor()) {
                    mStaffListAdapter.isForAppointmentSelectionLoginAsPatient = true;
                }

            } else if (mContactType == 2) {
                mStaffListAdapter = new MCContactListTabAdapter(actContext,
                        contactList, mContactType, screenWidth, mContactCallback,
                        true, this, singleUserWord, dialog);

            } else if (mContactType == 11) {
                mStaffListAdapter = new MCContactListTabAdapter(actContext,
                        contactList, mContactType, screenWidth, mContactCallback,
                        false, isVideo, dialog);
            } else {
                mStaffListAdapter = new MCContactListTabAdapter(actContext,
                        contactList, mContactType, screenWidth, mContactCallback,
                        false, null, singleUserWord, dialog);
            }

        } else {
            // selectFirstContact is consumed here, so only the first update after a tab switch
            // asks the adapter to select its first contact.
            mStaffListAdapter.updateList(contactList, isOnlyPatientFilter,
                                                dialog, selectFirstContact);
            selectFirstContact = false;
         }

        mContactList = contactList;
        mAllContactList.setAdapter(mStaffListAdapter);
        mStaffListAdapter.notifyDataSetChanged();

        if (MobileCare.sIsTablet && mContactType != 10) {
            mAllContactList.smoothScrollToPosition(mListRowFocus);
        }

        // Presence goes into local storage only for server contacts; phone-book results are
        // skipped.
        if (!sIsShowingPB) {
            refreshDBContacts(contactList);
        }

        // After the list is replaced, the remembered tablet selection is applied again.
        if (MobileCare.sIsTablet && selectedUserId != null) {
            setSelectedListItem(selectedUserId);
        }
    }

    /**
     * Saves presence for each shown contact. Placeholder rows are skipped because their last name
     * contains the no-user text. A storage failure is logged for that contact and the loop moves
     * on.
     */
    private void refreshDBContacts(ArrayList<Address> contactList) {
        for (Address address : contactList) {
            try {
                if (!address.getLastName().contains(
                        actContext.getString(R.string.no_user_found))) {
                    MobileCare.getMCStorage().updateUserPresence(address);
                        }
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("refreshDBContacts", e);
               }
           }
    }

    /**
     * Creates one chip and records it in mLabelMap. The key is labelIndex followed by fraction as
     * text, so the available chip (12, 51) gets key "5112" and department 4 (14, 4) gets "414".
     * The same key is the view's tag and label value, which is how onLabelRemove finds the chip. A
     * second chip with the same key replaces the first in the map.
     */
    private void addLabelView(int fraction, int labelIndex, String text,
                                      int textColor, int labelBackGroundResource,
                                      int labelRemoveIconResource) {
        String uniqueValue = String.valueOf(labelIndex)
                + String.valueOf(fraction);

        ContactLabelView labelView = new ContactLabelView(
                actContext, R.layout.filter_label_view_layout);
        labelView.setLabelText(text);
        labelView.setLabelTextColor(actContext.getResources().getColor(
                textColor));
        labelView.setLabelBackgroundResource(labelBackGroundResource);
        labelView.setRemoveIconResource(labelRemoveIconResource);
        labelView.setLabelValue(uniqueValue);
        labelView.setTag(uniqueValue);
        labelView.setOnContactRemoveListener(this);

        mLabelMap.put(
                labelView.getLabelValue(),
                new CustomLabel(fraction, text, labelIndex, textColor,
                        labelBackGroundResource, labelRemoveIconResource));
        appendLabelView(labelView);
    }

    private void addLabelView(CustomLabel customLabel) {
        addLabelView(customLabel.getLabelType(), customLabel.getLabelId(),
                customLabel.getLabelName(), customLabel.getLabelColorId(),
                customLabel.getLabelBackgroundResId(),
                customLabel.getLabelRemoveIconResId());
    }

    /**
     * Wraps chips into horizontal rows under mFilterDisplay; the first chip creates the first row.
     */
    private void appendLabelView(ContactLabelView labelView) {
        LinearLayout llRow = null;
        if (mFilterDisplay.getChildCount() == 0) {
            llRow = new LinearLayout(actContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 5, 0);
            llRow.setLayoutParams(layoutParams);
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            mFilterDisplay.addView(llRow);
        } else {
            llRow = (LinearLayout) mFilterDisplay
                    .getChildAt(mFilterDisplay.getChildCount() - 1);
        }

        // measure(0, 0) measures with UNSPECIFIED specs, which gives the chip's natural width
        // before it is attached.
        labelView.measure(0, 0);
        currentWidth += labelView.getMeasuredWidth();

        if (screenWidth <= 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            actContext.getWindow().getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels - 50;
        }

        // Wrapping threshold: with screenWidth 1000 and chips of 300, 400 and 350, the total
        // reaches 1050 >= 950 at the third chip. That chip starts a new row and currentWidth
        // restarts at 350.
        if (currentWidth >= screenWidth - 50) {
            LinearLayout newlLrow = new LinearLayout(actContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 5, 0);
            newlLrow.setLayoutParams(layoutParams);
            newlLrow.setOrientation(LinearLayout.HORIZONTAL);
            newlLrow.addView(labelView);
            mFilterDisplay.addView(newlLrow);
            currentWidth = labelView.getMeasuredWidth();
        } else {
            llRow.addView(labelView);
        }
          }

    /**
     * Called by a chip's remove icon. It finds the chip whose label value equals the removed
     * view's tag, takes it out of its row and out of mLabelMap, then rebuilds the rows and the
     * filter. The search stops at the first match; if nothing matches, nothing is rebuilt.
     */
    @Override
    public void onLabelRemove(View labelView) {
        boolean bRemovedStatus = false;
        for (int row_index = 0; row_index < mFilterDisplay.getChildCount()
                && !bRemovedStatus; row_index++) {
            LinearLayout rowLayout = (LinearLayout) mFilterDisplay
                    .getChildAt(row_index);
            for (int view_index = 0; view_index < rowLayout.getChildCount(); view_index++) {
                ContactLabelView viewOnFocus = (ContactLabelView) rowLayout
                        .getChildAt(view_index);
                if (labelView
                        .getTag()
                        .equals(viewOnFocus
                                        .getLabelValue())) {
                    rowLayout.removeView(viewOnFocus);
                    mLabelMap.remove(viewOnFocus.getLabelValue());

                    bRemovedStatus = true;
                    break;
                }
                }
                }
        if (bRemovedStatus) {
            resetLabelArrangement();
            resetFilterView();
        }
           }

    /**
     * Rebuilds the chip rows from mLabelMap alone, in HashMap order, so the chips may reappear in
     * a different order. addLabelView puts each entry back under its existing key, which is not a
     * structural change, so iterating entrySet meanwhile does not throw.
     */
    private void resetLabelArrangement() {

        mFilterDisplay.removeAllViews();
        currentWidth = 0;

        Set<Map.Entry<String, CustomLabel>> entryView = mLabelMap
                .entrySet();
        for (Map.Entry<String, CustomLabel> entry : entryView) {
            CustomLabel customLabel = entry.getValue();

            addLabelView(customLabel.getLabelType(),
                                customLabel.getLabelId(),
                                customLabel.getLabelName(),
                                customLabel.getLabelColorId(),
                                customLabel.getLabelBackgroundResId(),
                                customLabel.getLabelRemoveIconResId());
              }
          }

    /**
     * Builds a fresh filter from the remaining chips and saves it. Any search string and any
     * criteria without a chip are dropped. For example, chips for available, department 4 and
     * department 9 give availableOnly 1 and departmentIds [4, 9]. The active filter field is
     * replaced at once, before the save finishes.
     */
    private void resetFilterView() {
        int[] dept = new int[0];
        int[] practiceIds = new int[0];
        int[] labelIds = new int[0];
        String[] patientIds = new String[0];

        AddressbookSearchFilter contactFilter = new AddressbookSearchFilter();
        Set<Map.Entry<String, CustomLabel>> entryView = mLabelMap
                .entrySet();
        for (Map.Entry<String, CustomLabel> entry : entryView) {
            CustomLabel customLabel = entry.getValue();
            switch (customLabel.getLabelType()) {
                case 12:
                    contactFilter.setAvailableOnly(1);
                    break;
                case 13:
                    contactFilter.setOnCallOnly(1);
                    break;
                case 14:
                    dept = MCUtil.addValueintoIntArray(dept,
                                                              customLabel.getLabelId());
                    contactFilter.setDepartmentIds(dept);
                     break;
                case 15:
                    practiceIds = MCUtil.addValueintoIntArray(
                            practiceIds, customLabel.getLabelId());
                    contactFilter.setPracticeIds(practiceIds);
                     break;
                // The patient chip stores no patient id, so the current mPatientId is used and the
                // chip text becomes the patient name.
                case 11:
                    patientIds = MCUtil.addValueintoStringArray(
                            patientIds, mPatientId);
                    contactFilter.setPatientId(patientIds);
                    contactFilter.setPatientName(customLabel.getLabelName());
                    break;
                case 16:
                    labelIds = MCUtil
                            .addValueintoIntArray(labelIds,
                                    customLabel.getLabelId());
                    contactFilter.setLabelIds(labelIds);
                    break;
                case 21:
                    contactFilter.setPhoneBook(1);
                    break;
             }
           }
        setContactFilter(mContactType,contactFilter);



        if (mContactType == 3)
            mClinicianFilter = contactFilter;
        else
            mContatFilter = contactFilter;
        }

    // Implementing the interface View.OnClickListener
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.ic_tablet_header_right:
                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_right);
                break;
            case R.id.oncall_filter:
                if (mContactType == 3) {
                    displayOnCallUsers(mClinicianFilter);
                } else {
                    displayOnCallUsers(mContatFilter);
                }

                // The shortcut filters target server users, so phone-book mode ends. The save task
                // has only been queued at this point, and its fetch runs later in onPostExecute.
                sIsShowingPB = false;
                break;

            case R.id.available_filter:
                if (mContactType == 3) {
                    displayAvailableUsers(mClinicianFilter);
                } else {
                    displayAvailableUsers(mContatFilter);
                }
                sIsShowingPB = false;
                break;

            case R.id.my_department:
                if (mContactType == 3) {
                    displayMyDepartmentUser(mClinicianFilter);
                } else {
                    displayMyDepartmentUser(mContatFilter);
                }

                sIsShowingPB = false;
                break;

            case R.id.recent:
                if (selectedId != R.id.recent) {
                    displayRecentContacts();
                }

                break;

            case R.id.all_contacts:
                if (selectedId != R.id.all_contacts) {
                    selectFirstContact = true;
                    displayFilteredContacts();
                }
                break;
            case R.id.group_contacts:
                if (swipeLayout.isRefreshing()) {
                } else {
                    if (selectedId != R.id.group_contacts) {
                        showLabelList();
                           }
            }
            break;
            case R.id.my_favorite:
                if (swipeLayout.isRefreshing()) {
                } else {
                    // The running contact fetch is cancelled so its result cannot replace the
                    // favourites list after the tab switch.
                    if (mGetContactAsyncTask != null && !mGetContactAsyncTask.isCancelled()) {
                        mGetContactAsyncTask.cancel(true);
                      }
                    if (selectedId != R.id.my_favorite) {
                        selectFirstContact = true;
                        displayFavoriteContacts();
                           }

                }
                break;


            case R.id.phonebook_filter:
                displayPhoneBookUsers(mContatFilter);
                break;

            case R.id.dial_one:
                setText("1");
                break;
            case R.id.dial_two:
                setText("2");
                break;
            case R.id.dial_three:
                setText("3");
                break;
            case R.id.dial_four:
                setText("4");
                break;
            case R.id.dial_five:
                setText("5");
                break;
            case R.id.dial_six:
                setText("6");
                break;
            case R.id.dial_seven:
                setText("7");
                break;
            case R.id.dial_eight:
                setText("8");
                break;
            case R.id.dial_nine:
                setText("9");
                break;
            case R.id.dial_zero:
                setText("0");
                break;

            case R.id.dial_hash:
                setText("#");
                break;

            // Backspace follows the cursor or the selection. For example, "1234" with the cursor
            // at 2 becomes "134" with the cursor at 1. Selecting 1 to 3 leaves "14" with the
            // cursor at 1. With the cursor at the start nothing is deleted, and a single character
            // before the cursor clears the field.
            case R.id.dial_backspace:
                String dialpadData = dialpadText.getText().toString();

                if (dialpadData.length() > 0) {
                    int start = dialpadText.getSelectionStart();
                    int end = dialpadText.getSelectionEnd();

                    String updateDialpadData = null;
                    if (start == end) {
                        if (dialpadData.length() == 1) {
                            if (start != 0) {
                                dialpadText.setCursorVisible(false);
                                dialpadText.setText("");
                            }
                        } else if (start == 0) {
                            updateDialpadData = dialpadData.substring(0,
                                    dialpadData.length());
                            dialpadText.setText(updateDialpadData);
                            dialpadText.setSelection(0);

                        } else if (start == dialpadData.length()) {
                            updateDialpadData = dialpadData.substring(0,
                                    dialpadData.length() - 1);
                            dialpadText.setText(updateDialpadData);
                            dialpadText.setSelection(dialpadText.getText()
                                            .toString().length()
                                                   );
                        } else {
                            updateDialpadData = dialpadData.substring(0,
                                    start - 1)
                                                + dialpadData.substring(start,
                                            dialpadData.length());
                            dialpadText.setText(updateDialpadData);
                            dialpadText.setSelection(start - 1);
                        }
                    } else {
                        if (start == 0 && end == dialpadData.length()) {
                            dialpadText.setText("");
                        } else {
                            updateDialpadData = dialpadData.substring(0, start)
                                                        + dialpadData.substring(
                                    end, dialpadData.length());
                            dialpadText.setText(updateDialpadData);
                            dialpadText.setSelection(start);
                        }

                    }
                }
                break;
            case R.id.close_keyboard:
                hideDialer();
                break;
            case R.id.back:
                actContext.finish();
                break;

            case R.id.anydoc:
                if (swipeLayout.isRefreshing()) {
                } else {
                    if (selectedId != R.id.anydoc) {
                        displayAnyDoc();
                     }
                    }
                break;
            // The fab opens the dialpad when it is hidden. Once it is open, a blank number shows a
            // toast. Contact type 7 broadcasts a call and closes the activity. Contact type 2 adds
            // the number as an editable selection and re-checks the done item. Other types do
            // nothing with the number.
            case R.id.fab:
            case R.id.fab_word:
                if (isDialerShown) {
                    String number = dialpadText.getText().toString().trim();

                    if (number.equals("")) {
                        Toast.makeText(actContext,
                                              R.string.please_enter_phone_number,
                                              Toast.LENGTH_SHORT).show();
                    } else {
                        if (mContactType == 7) {
                            Intent intent = new Intent("call_contact_name_from_list");
                            intent.putExtra("recipient_id", number);
                            intent.putExtra("contact_full_name", number);
                            intent.putExtra("contact_type", 7);
                            LocalBroadcastManager.getInstance(actContext).sendBroadcast(intent);
                            actContext.finish();
                        } else if (mContactType == 2) {
                            // The typed text becomes an Address that uses the number as user id
                            // and last name, with status and address type 6 and no first name or
                            // photo.
                            number = MCUtil.extractPhoneNumber(number);
                            Address address = new Address();
                            address.setPhoneNumber(number);
                            address.setFirstName(null);
                            address.setLastName(number);
                            address.setUserId(number);
                            address.setPhoneContactPhotoUri(null);
                            address.setMCStatus(6);
                            address.setAddressType(6);
                            selectedEditableContactList.add(address);
                            hideDialer();
                            onAdapterRowClick();


                        }

                    }
                } else {
                    showDialer();
                }
                break;
        }
    }

    /**
     * Switches to the phone tab. The fab container is shown for every contact type except 0, then
     * the phone book loads with the spinner.
     */
    private void displayAnyDoc() {
        selectedId = R.id.anydoc;
        toggleUI();
        if (mContactType != 0) {
            ((View) fab.getParent()).setVisibility(View.VISIBLE);

        } else {
            ((View) fab.getParent()).setVisibility(View.GONE);

        }
        mAllLabelList.setVisibility(View.GONE);
        mAllContactList.setVisibility(View.VISIBLE);

        fetchAnydoc(true);
    }

    /**
     * Clears the current list and chips, reloads the filter for the contact type and refreshes.
     * mStaffListAdapter exists whenever mContactList does, because showContactsList sets both. A
     * storage failure skips the refresh and the tab change.
     */
    private void displayFilteredContacts() {
        try {
            if (mContactList != null) {
                mContactList.clear();
                mStaffListAdapter.notifyDataSetChanged();
                mFilterDisplay.removeAllViews();
            }
            if (mContactType == 3) {
                if (mClinicianFilter != null) {
                    MCUtil.saveClinicianFilter(mClinicianFilter);
                }

                filterFrmPreferance();

            } else if (mContactType == 5) {
                ocShceduleDataFromPreference();
            } else {
                mContatFilter = MobileCare.getMCStorage().getSearchFilter();
            }

            // Phone-book mode follows the stored mContatFilter even for contact type 3; a null
            // filter means server mode.
            if (mContatFilter != null && mContatFilter.getPhoneBook() > 0) {
                sIsShowingPB = true;
            } else {
                sIsShowingPB = false;
            }
            refreshContact(true);
            selectedId = R.id.all_contacts;
            toggleUI();
        } catch (UnavailableStorageException e) {
             e.printStackTrace();
                }
    }

    /**
     * Favourites come from two sources. Stored user details for the favourite label appear at
     * once, and a server query on label id 1 fills mFavoriteContactsList later.
     * updateFavoriteContacts reconciles the two now, and again when the server reply arrives.
     */
    private void displayFavoriteContacts() {

        if (favLabelId == -1) {
            try {
              ContactLabel contactLabel = MobileCare.getMCStorage().getLabel("Favorite");
                  if (contactLabel != null) {
                 favLabelId = contactLabel.getLabelId();
                  }

              } catch (UnavailableStorageException e) {
                e.printStackTrace();
           }
        }

        try {
            if (favLabelId != -1) {
                favUserIdList = MobileCare.getMCStorage().getFavUserIdList(favLabelId);
                }
            } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }

        getFavContactList();
        // An empty result shows a single placeholder row with the no-favourites text.
        // RefreshContactsTask recognises that row and skips the status refresh.
        if (mRecentContacts == null || mRecentContacts.size() == 0) {
            mRecentContacts = new ArrayList<Address>();
            Address address = new Address();
            address.setLastName(actContext.getString(R.string.err_msg_no_favorite_user));
            mRecentContacts.add(address);
        }
        updateFavoriteContacts();
              }

    /**
     * Runs on the UI thread from displayFavoriteContacts and on the background thread from
     * RefreshContactsTask. The server query starts only when online and only when the favourite
     * ids are known, and its reply goes through the isFav path of PopulateAllContactAsyncTask. Any
     * exception leaves mRecentContacts as it was.
     */
    private void getFavContactList() {
        try {
            if (favUserIdList != null) {
                mRecentContacts = MobileCare.getMCStorage().getUserDetails(favUserIdList);
                if (MCUtil.isInternetConnected()) {
                    AddressbookSearchFilter searchFilter = new AddressbookSearchFilter();
                    int ids[] = new int[1];
                    ids[0] = 1;
                    searchFilter.setLabelIds(ids);
                    mGetContactAsyncTask = new PopulateAllContactAsyncTask(false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchFilter);
                  }
              }
        } catch (Exception e) {
            e.printStackTrace();
         }
        }

    /**
     * Drops entries whose user id has no "@" and the app user's own entry. Placeholder rows with a
     * null user id stay in the list.
     */
    private void updateFavoriteContacts() {
        Iterator<Address> iterator = mRecentContacts.iterator();

        while (iterator.hasNext()) {
            Address contact = iterator.next();
            if (contact != null && contact.getUserId() != null && (!contact.getUserId().contains("@") || contact.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId()))) {
                iterator.remove();
             }
        }

        // Reconciles the locally stored favourites with the last server result
        // (mFavoriteContactsList). A larger server list replaces the local one. A larger local
        // list is replaced only when the server list is non-empty. With equal sizes, the server
        // list is shown if some server ids are missing locally, and the local list is shown
        // otherwise.
        if (mFavoriteContactsList.size() > mRecentContacts.size()) {
            mRecentContacts.clear();
            mRecentContacts.addAll(mFavoriteContactsList);
            ShowContactList(mRecentContacts, false);

        } else if (mRecentContacts.size() > mFavoriteContactsList.size()) {
            if (mFavoriteContactsList.size() > 0) {
                mRecentContacts.clear();
                mRecentContacts.addAll(mFavoriteContactsList);
                ShowContactList(mRecentContacts, false);
            } else {
                ShowContactList(mRecentContacts, false);
            }
        } else if (mFavoriteContactsList.size() == mRecentContacts.size()) {
            // Equal sizes example: local [a@x, b@x] against server [a@x, c@x] gives one match, not
            // two, so the server list is shown.
            List<Address> listRemank = new ArrayList<>();
            try {
                for (Address recentContact : mRecentContacts) {
                    for (Address favContactList : mFavoriteContactsList) {
                        if (recentContact.getUserId().equalsIgnoreCase("" + favContactList.getUserId())) {
                            listRemank.add(recentContact);
                            break;
                        }
                        }
                        }
                        int listSize = listRemank.size();
                int oldListSize = mFavoriteContactsList.size();
                if (listSize != oldListSize) {
                    ShowContactList(mFavoriteContactsList, false);
                           } else {
                    ShowContactList(mRecentContacts, false);
                }
                    } catch (Exception e) {
                ShowContactList(mRecentContacts, false);
                    }
                }

        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);

        sIsShowingPB = false;
        selectedId = R.id.my_favorite;
        toggleUI();

    }

    /**
     * Loads recent users from storage. A null result, or a single entry that is the app user or a
     * placeholder, is replaced by one no-user placeholder before filtering and display.
     */
    private void displayRecentContacts() {
        try {
            mRecentContacts = MobileCare.getMCStorage().getUsers();
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }

        if (mRecentContacts == null) {
            showEmptyRecentContact();
        } else if (mRecentContacts.size() == 1
                && (mRecentContacts
                .get(0)
                .getUserId()
                .equalsIgnoreCase(
                        MobileCare.getAppUser().getUserId()) || mRecentContacts
                .get(0)
                .getLastName()
                .contains(
                        actContext.getString(R.string.no_user_found)))) {
            showEmptyRecentContact();
            }
        updateRecentContactList();
          }

    private void showEmptyRecentContact() {
        mRecentContacts = new ArrayList<Address>();
        Address address = new Address();
        address.setLastName(actContext.getString(R.string.no_user_found));
        mRecentContacts.add(address);
    }

    /**
     * Applies the same user-id rules as the favourites list. A list left empty gets the no-user
     * placeholder, so the list never shows zero rows.
     */
    private void updateRecentContactList() {
        Iterator<Address> iterator = mRecentContacts.iterator();

        while (iterator.hasNext()) {
            Address contact = iterator.next();
            if (contact != null && contact.getUserId() != null && (!contact.getUserId().contains("@") || contact.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId()))) {
                iterator.remove();
                   }
              }
        mEmptyFilter.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);

        if ((mRecentContacts != null) && (mRecentContacts.size() == 0)) {
            showEmptyRecentContact();
        }


        ShowContactList(mRecentContacts, false);
        sIsShowingPB = false;

        selectedId = R.id.recent;
        toggleUI();
    }

    /**
     * Extract contact id list.
     *
     * @param contactList the contact list
     * @return the array list
     */
    private ArrayList<String> extractContactIdList(
            ArrayList<Address> contactList) {
        ArrayList<String> contactIdList = null;
        if (contactList != null && contactList.size() > 0) {
            contactIdList = new ArrayList<>();
            for (Address contact : contactList) {
                if (contact.getUserId() != null) {
                    contactIdList.add(contact.getUserId());
                              }
                      }
                    }
        return contactIdList;
              }

    /**
     * Sets the visibility of the label list, the contact list, the phone list, the fab, the search
     * item and the dialpad from selectedId. It then colours only the selected tab yellow and shows
     * or hides the chip header and filter item. It needs the views from initViews.
     */
    private void toggleUI() {

        // The groups tab hides the swipe layout, and with it the contact list, and collapses and
        // hides search, because the label list has no search.
        if (selectedId == R.id.group_contacts) {
            if (mAllLabelList.getVisibility() == View.GONE) {
                mAllLabelList.setVisibility(View.VISIBLE);

            }
            if (anydocListView.getVisibility() == View.VISIBLE) {
                anydocListView.setVisibility(View.GONE);
            }


            mEmptyFilter.setVisibility(View.GONE);

            swipeLayout.setVisibility(View.GONE);

            ((View) fab.getParent()).setVisibility(View.GONE);
            if (searchItem != null) {
                searchItem.setVisible(false);
                if (MenuItemCompat.isActionViewExpanded(searchItem)) {
                    MenuItemCompat.collapseActionView(searchItem);
               }
            }
            if (dialpadLayout != null) {
                hideDialer();
                }

        } else if (selectedId == R.id.anydoc) {
            if (mAllLabelList.getVisibility() == View.VISIBLE) {
                mAllLabelList.setVisibility(View.GONE);
            }

            mEmptyFilter.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            mAllContactList.setVisibility(View.VISIBLE);
            ((View) fab.getParent()).setVisibility(View.VISIBLE);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
            if (selectedId == R.id.my_favorite && searchItem != null){
                if (MenuItemCompat.isActionViewExpanded(searchItem)) {
                    MenuItemCompat.collapseActionView(searchItem);
                }
            }
        } else {
            if (mAllLabelList.getVisibility() == View.VISIBLE) {
                mAllLabelList.setVisibility(View.GONE);

            }
            mAllContactList.setVisibility(View.VISIBLE);
            anydocListView.setVisibility(View.GONE);
            ((View) fab.getParent()).setVisibility(View.GONE);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
            if (selectedId == R.id.my_favorite && searchItem != null){
                if (MenuItemCompat.isActionViewExpanded(searchItem)) {
                    MenuItemCompat.collapseActionView(searchItem);
                }

            }
            if (dialpadLayout != null) {
                hideDialer();
            }
        }
        //resets colors
        favouriteContacts.setTextColor(actContext.getResources().getColor(
                R.color.white));
        recentContacts.setTextColor(actContext.getResources().getColor(
                R.color.white));
        allContacts.setTextColor(actContext.getResources().getColor(
                R.color.white));
        groupContacts.setTextColor(actContext.getResources().getColor(
                R.color.white));
        anydoc.setTextColor(actContext.getResources().getColor(
                R.color.white));

        // Only all contacts shows the chip header and the filter menu item, except for contact
        // type 10 with a non-doctor user. Favourites, recent and phone also empty the header.
        switch (selectedId) {
            case R.id.my_favorite:
                favouriteContacts.setTextColor(actContext.getResources().getColor(R.color.yellow));
                mFilterDisplay.setVisibility(View.GONE);
               mFilterDisplay.removeAllViews();
               toggleFilterVisibility(View.GONE);
               break;
            case R.id.recent:
                recentContacts.setTextColor(actContext.getResources().getColor(R.color.yellow));
                mFilterDisplay.setVisibility(View.GONE);
               mFilterDisplay.removeAllViews();
               toggleFilterVisibility(View.GONE);
              break;
            case R.id.all_contacts:
                allContacts.setTextColor(actContext.getResources().getColor(R.color.yellow));
                mFilterDisplay.setVisibility(View.VISIBLE);
               toggleFilterVisibility(View.VISIBLE);
               if (mContactType == 10 && !MCUtil.isLoginAsDoctor()) {
                    toggleFilterVisibility(View.GONE);
                }
              break;
            case R.id.anydoc:
                anydoc.setTextColor(actContext.getResources().getColor(R.color.yellow));
                mFilterDisplay.setVisibility(View.GONE);
               mFilterDisplay.removeAllViews();
               toggleFilterVisibility(View.GONE);
              break;
            case R.id.group_contacts:
                groupContacts.setTextColor(actContext.getResources().getColor(R.color.yellow));
                mFilterDisplay.setVisibility(View.GONE);
               toggleFilterVisibility(View.GONE);

           break;


         }

       }

    // Shows or hides the filter menu item; always hidden inside a dialog
    private void toggleFilterVisibility(int visibility) {
        if (filter != null) {
            if (dialog != null) {
                filter.setVisible(false);
            } else {
                if (visibility == View.VISIBLE) {
                    filter.setVisible(true);
                    if (mFilterVisibilityCallBack != null)
                        mFilterVisibilityCallBack.setFilterVisibility(true);
                } else {
                    if (mFilterVisibilityCallBack != null)
                        mFilterVisibilityCallBack.setFilterVisibility(false);
                    filter.setVisible(false);
            }
           }
           }
           }

    /**
     * Shown when no filter criteria exist. A user in the "patient" department either gets
     * available users (contact type 10) or is sent to MCLocateDoctors after this activity
     * finishes. Everyone else sees the empty-filter panel with buttons chosen by licence and
     * contact type.
     */
    private void setNoFilterScreen() {

        if (MobileCare.getAppUser().getDepartment()
                .equalsIgnoreCase("patient")) {
            if (mContactType == 10) {
                displayAvailableUsers(mContatFilter);
            } else {
                actContext.finish();
                MCLocateDoctors.actionMCLocate(actContext, mContactType);
            }
        } else {
            mEmptyFilter.setVisibility(View.VISIBLE);
            if (mContactList != null) {
                mContactList.clear();
            }
            if (MobileCare.getAppUser().isOnCallIntegrated()
                    && MCLicenseManager.isOnCallPresenceEnabled()
                    && !MCLicenseManager.isPresenceExpired()) {
                mOnCallFilter.setVisibility(View.VISIBLE);
            } else {
                mOnCallFilter.setVisibility(View.GONE);
        }
            // The phone-book button needs an enabled, unexpired AnyDoc licence and is hidden for
            // contact types 3 and 2. For contact type 7 the IPBX licence check below decides
            // instead.
            if (MCLicenseManager.isAnyDocEnabled()
                    && !MCLicenseManager.isAnyDocExpired()) {
                if (mContactType == 3
                        || mContactType == 2) {
                    mPhoneBookFilter.setVisibility(View.GONE);
                } else {
                    mPhoneBookFilter.setVisibility(View.VISIBLE);
                }
            } else {
                mPhoneBookFilter.setVisibility(View.GONE);
        }
            if (mContactType == 7) {
                if (MCLicenseManager.isIPBXEnabled()
                        && !MCLicenseManager.isIPBXExpired()) {
                    mPhoneBookFilter.setVisibility(View.VISIBLE);
                } else {
                    mPhoneBookFilter.setVisibility(View.GONE);
            }
            }
            swipeLayout.setVisibility(View.GONE);
            // On tablets a placeholder row keeps the list showing a no-user message instead of
            // stale rows.
            if (MobileCare.sIsTablet) {
                ArrayList<Address> contactList = new ArrayList<>();
                Address address = new Address();
                address.setLastName(actContext.getString(R.string.no_user_found));
                contactList.add(address);
                ShowContactList(contactList, false);
        }
            sIsShowingPB = false;
        }
           }

    /**
     * Returns the shared static editable selection, which can be null after onDestroy or before
     * initViews creates it.
     */
    public ArrayList<Address> getCheckBoxList() {
        try {
            return selectedEditableContactList;
        } catch (Exception e) {
            e.printStackTrace();
         }
        return null;
            }

    /*
    * interface implements for callback to container activity
    */
    public interface SetFilterVisibilityListener {
        void setFilterVisibility(boolean visibility);
    }

    /**
     * Implemented by the host to receive a picked contact. GetLabelList also calls it with a user
     * id of "-1" and null details.
     */
    public interface OnContactSelectedListener {
        void onContactSelected(final Address address,
                                       String profileImagePath,
                                       String groupId,
                                       boolean showIcons,
                                       final String vmrId,
                                       final String callMessage);
    }


    public interface OnInviteeSelectedListener {
        void onInviteeSelected(final Contact contact);
    }

    public interface OnHeaderButtonTapListener {
        void OnHeaderButtonTapped(final int buttonId);
    }

    /**
     * Refreshes presence for the recent or favourites tab and then re-renders it. It is started by
     * pull-to-refresh and by the auto-refresh listener.
     */
    private class RefreshContactsTask extends AsyncTask<Void, Void, Void> {
        boolean showProgress = true;

        public RefreshContactsTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // setRefreshing is posted to the layout's queue so the spinner starts even if the
            // layout has not been measured yet.
            if (showProgress && !swipeLayout.isRefreshing()) {
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                          }
                });
                  }

            }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> userIds = null;
            // With a list already loaded, its user ids are sent for a status refresh. The single
            // no-favourites placeholder returns early, because there is nothing to refresh. With
            // no list yet, the tab's list is loaded first and no status refresh is sent.
            if (selectedId == R.id.my_favorite || selectedId == R.id.recent) {
                if (mRecentContacts != null) {
                    if (mRecentContacts.size() == 1) {
                        if (mRecentContacts
                                .get(0)
                                .getLastName()
                                .contains(
                                        actContext.getString(R.string.err_msg_no_favorite_user)))
                            return null;
                            }
                    userIds = extractContactIdList(mRecentContacts);
                } else {
                    if (selectedId == R.id.my_favorite) {
                        getFavContactList();

                    } else if (selectedId == R.id.recent) {
                        try {
                            mRecentContacts = MobileCare.getMCStorage()
                                    .getUsers();
                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                          }
                      }
                }
            }

            try {
                if (userIds != null
                        && (selectedId == R.id.my_favorite || selectedId == R.id.recent)) {
                    // After the controller refreshes the statuses, the list is reloaded so the new
                    // presence is read back from storage or the server.
                    MCController.getInstance().refreshContactStatus(true,
                            userIds);
                }
                if (selectedId == R.id.my_favorite) {
                    getFavContactList();

                } else if (selectedId == R.id.recent) {
                    try {
                        mRecentContacts = MobileCare.getMCStorage().getUsers();
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                }

            } catch (NetworkException | AddressbookException | IOException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }

            return null;
        }

        /**
         * Re-renders whichever of the two tabs is still selected. The spinner is stopped in every
         * case, including when the early return left mRecentContacts unchanged.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mRecentContacts != null) {
                if (selectedId == R.id.my_favorite) {
                    displayFavoriteContacts();

                } else if (selectedId == R.id.recent) {
                    updateRecentContactList();
                    }

            }
            if ((swipeLayout != null) && (swipeLayout.isRefreshing())) {
                swipeLayout.setRefreshing(false);
                }
            }
          }

    /**
     * Saves a filter, then lets onPostExecute load contacts with it. Contact type 3 is saved only
     * through MCUtil.saveClinicianFilter. Other types are sent to the server, and only a "success"
     * status stores them locally and re-reads mContatFilter. Any other status or an exception
     * returns null, and nothing is fetched.
     */
    public class SetContactFilter extends AsyncTask<AddressbookSearchFilter, Void, AddressbookSearchFilter> {
        private String status;
        private final int contacType;

        public SetContactFilter(int contacType) {
            this.contacType = contacType;
        }

        @Override
        protected AddressbookSearchFilter doInBackground(AddressbookSearchFilter... filters) {
            try {
                if (contacType == 3) {
                    MCUtil.saveClinicianFilter(filters[0]);
                    return filters[0];
                }
                status = MCController.getInstance().setSearchFilter(filters[0]);
                if (status.equals("success")) {
                    MobileCare.getMCStorage().insertSearchFilter(filters[0]);
                    try {
                        if (mContactType == 3) {
                            filterFrmPreferance();
                        } else {
                            mContatFilter = MobileCare.getMCStorage().getSearchFilter();
                        }
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                    return filters[0];
                }
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A saved filter with no criteria shows the empty-filter screen unless a search is active;
         * any other saved filter is fetched with the spinner. A failed save only stops the
         * spinner.
         */
        @Override
        protected void onPostExecute(AddressbookSearchFilter result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!MCUtil.hasValue(result) && !mIsSearched) {
                    setNoFilterScreen();
                } else {
                    fetchContacts(true, result);
                }
            }
            if ((swipeLayout != null) && (swipeLayout.isRefreshing())) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Loads contacts for one filter, either from the server or, in phone-book mode, from stored
     * phone-book contacts. With isFav set, the result only replaces mFavoriteContactsList. Error
     * text and code are set in the background and shown in onPostExecute.
     */
    public class PopulateAllContactAsyncTask extends
            AsyncTask<Object, Void, ArrayList<Address>> {
        private AddressbookSearchFilter newSearchFilter;
        private String errorMessage;
        private int errorCode = 0;
        private boolean isDialogVisible;
        private boolean showProgress;
        private boolean searchQuery;
        private boolean isFav;

        public PopulateAllContactAsyncTask(boolean showProgress) {
            isDialogVisible = true;
            errorMessage = null;
            this.showProgress = showProgress;
            searchQuery = false;
           }

        public PopulateAllContactAsyncTask(boolean showProgress, boolean isFav) {
            isDialogVisible = true;
            errorMessage = null;
            this.showProgress = showProgress;
            searchQuery = false;
            this.isFav = isFav;

              }

        @Override
        public ArrayList<Address> doInBackground(Object... params) {
            ArrayList<Address> contactList = new ArrayList<>();
            if (params != null && params.length > 0) {
                try {
                    // A non-filter parameter leaves newSearchFilter null, which the server search
                    // receives unchanged.
                    newSearchFilter = (AddressbookSearchFilter) params[0];
                } catch (ClassCastException ex) {
                }

            }
            try {

                // Server mode waits one second first. A newer fetch cancels this task with
                // cancel(true), which interrupts the sleep, so a fast typist starts only the last
                // search. The isCancelled check then skips the server call.
                if (!sIsShowingPB
                        && (newSearchFilter == null || newSearchFilter
                        .getPhoneBook() <= 0)) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignore) {
                    }
                    if (!isCancelled()) {
                        contactList = MCController.getInstance()
                                .searchServerUsers(newSearchFilter);
                            }
                } else {
                    if (params != null && params.length > 1) {
                        ((Integer) params[1]).intValue();
                    }
                    // A non-empty search string filters stored phone-book contacts and marks the
                    // task as a search; otherwise every stored phone-book contact is read.
                    if (newSearchFilter != null && newSearchFilter.getSearchString() != null && !newSearchFilter.getSearchString().isEmpty()) {
                        searchQuery = true;
                        try {
                            contactList = MobileCare.getMCStorage()
                                    .fetchPhoneBookContacts(
                                            newSearchFilter.getSearchString());
                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                            }
                    } else {
                        try {
                            contactList = MobileCare.getMCStorage()
                                    .fetchPhoneBookContacts(null);
                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                            }
                        }
                       }
                    } catch (NetworkException e) {
                e.printStackTrace();
                errorCode = 0;
                errorMessage = "Network error";

                // A session-timeout network error clears isDialogVisible; the message is still
                // set.
                if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                   }
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 0;
                errorMessage = "Either server or network is not reachable.";
            } catch (AddressbookException e) {
                e.printStackTrace();
                errorCode = 1;
                errorMessage = "Internal server error.";
                }

             return contactList;
        }

        /**
         * AsyncTask calls onCancelled instead of this method for a cancelled task, so only the
         * newest fetch reaches here. A detached fragment ignores the result. Errors show a toast,
         * except for the background favourites query, which returns silently.
         */
        @Override
        public void onPostExecute(ArrayList<Address> contactList) {
            super.onPostExecute(contactList);

            if (getActivity() == null) {
                return;
            }


            if (errorMessage != null) {
                if (isFav) {
                    return;
                }
                if (errorCode > 0) {
                    Toast.makeText(
                            actContext,
                            actContext
                                    .getString(R.string.contact_fetch_error)
                                    + "\n"
                                    + actContext.getString(R.string.errorCode)
                                    + " "
                                    + errorCode
                                    + actContext.getString(R.string.reason)
                                    + errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            actContext,
                            actContext
                                    .getString(R.string.server_connection_error)
                                    + "\nReason: " + errorMessage,
                            Toast.LENGTH_LONG).show();


                }

            }

            // A favourites reply changes the screen only while the favourites tab is shown.
            if (newSearchFilter != null && (!isFav || selectedId == R.id.my_favorite)) {
                mEmptyFilter.setVisibility(View.GONE);
                if (selectedId != R.id.group_contacts) {
                    swipeLayout.setVisibility(View.VISIBLE);
                }

                if (mContactType == 3) {
                    // The patient-only case is every other criterion empty with a blank search
                    // string. For example, a filter with a patient id and availableOnly 1 gives
                    // false. getSearchString is compared without a null check.
                    if (newSearchFilter.getDepartmentIds().length == 0
                            && newSearchFilter.getAvailableOnly() == 0
                            && newSearchFilter.getLabelIds().length == 0
                            && newSearchFilter.getOnCallOnly() == 0
                            && newSearchFilter.getPhoneBook() == 0
                            && newSearchFilter.getPracticeIds().length == 0
                            && newSearchFilter.getSearchString().equalsIgnoreCase("")) {
                        isOnlyPatientFilter = true;
                    } else {
                        isOnlyPatientFilter = false;
                     }
                  }
                }

            // A favourites reply updates mFavoriteContactsList and returns before the tab is
            // restyled. While the search view is expanded, only the adapter is notified, so a
            // shown search result is not replaced.
            if ((contactList != null) && (contactList.size() > 0)) {
                if (isFav) {

                    if ((swipeLayout != null) && (swipeLayout.isRefreshing())) {
                        swipeLayout.setRefreshing(false);
                              }

                    mFavoriteContactsList.clear();
                    mFavoriteContactsList.addAll(contactList);

                    if ((searchItem != null) && MenuItemCompat.isActionViewExpanded(searchItem) && mStaffListAdapter != null) {
                        mStaffListAdapter.notifyDataSetChanged();
                    } else if (selectedId == R.id.my_favorite) {
                        updateFavoriteContacts();
                              }
                    return;
                } else {
                    if (selectedId != R.id.group_contacts) {
                        ShowContactList(contactList, false);
                    }
                    setContactFilterView(newSearchFilter);
                      }
                   } else if (!isFav || selectedId == R.id.my_favorite) {
                // An empty result shows a single no-user row. The chip header is still rebuilt so
                // the user can remove criteria.
                mAllLabelList.setVisibility(View.GONE);
                mAllContactList.setVisibility(View.GONE);

                ArrayList<Address> tmpList = new ArrayList<Address>();
                Address address = new Address();
                address.setLastName(actContext.getString(R.string.no_user_found));
                tmpList.add(address);
                ShowContactList(tmpList, false);
                setContactFilterView(newSearchFilter);
                    }

            // toggleUI runs for every tab except groups, so a late result does not hide the label
            // list.
            if (selectedId != R.id.group_contacts) {
               mAllLabelList.setVisibility(View.GONE);
                toggleUI();
                 }

            if ((swipeLayout != null) && (swipeLayout.isRefreshing())) {
                swipeLayout.setRefreshing(false);
                 }
              }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (showProgress && !swipeLayout.isRefreshing()) {
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                          }
                });
                   }
            }
        }

    /**
     * Called by MCController on each refresh tick, possibly off the UI thread, so the work is
     * posted to it. Tablets refresh on every tick. Phones refresh only once the controller's
     * interval has passed; for example, with an interval of 60000 ms and the last refresh 40 s
     * ago, the tick is skipped. Recent and favourites refresh without a spinner.
     */
    public class ContactListRefreshListener extends AutoRefreshListener {

        @Override
        public void refreshContactStatus() {

            actContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (mIsSearched) {
                        if (MobileCare.sIsTablet) {
                            refreshContact(false);

                        } else if (System.currentTimeMillis() - mLastRefreshTime >= MCController
                                .getInstance()
                                .getContactRefreshInterval()) {
                            refreshContact(false);
                         }
                    } else if (selectedId == R.id.all_contacts) {
                        if (MobileCare.sIsTablet) {
                            refreshContact(false);

                        } else if (System.currentTimeMillis() - mLastRefreshTime >= MCController
                                .getInstance()
                                .getContactRefreshInterval()) {
                            refreshContact(false);
                         }
                    } else if ((selectedId == R.id.recent || selectedId == R.id.my_favorite)) {
                        new RefreshContactsTask(false)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
              }
          }

    /**
     * Action-mode callback whose done item asks the host to handle the left header button. Ending
     * the mode refreshes the adapter rows.
     */
    public class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.context_menu_item_done) {
                mHeaderCallback
                        .OnHeaderButtonTapped(
                                R.id.ic_tablet_header_left);
            }

            return false;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contect_menu_contacts, menu);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mStaffListAdapter.notifyDataSetChanged();
           }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
            }

        }

    /**
     * Keeps the static scroll target at row 1 or below the header at least, because row 0 is the
     * chip header.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mListRowFocus < 1)
            mListRowFocus = 1;
}

    /**
     * Called only when the fragment is shown as a dialog, so dialog stays null when the fragment
     * is embedded. Other methods check it to choose between dismissing and finishing, and to keep
     * the filter item hidden.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
          }

    /**
     * Inflates the layout and, when the host is BaseLeftMenuAppCompatActivity, makes the toolbar
     * its action bar. setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_list, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        if (getActivity() instanceof BaseLeftMenuAppCompatActivity) {
            ((BaseLeftMenuAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            bar = ((BaseLeftMenuAppCompatActivity) getActivity()).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(R.string.contacts);
        }

        setHasOptionsMenu(true);
        return rootView;



    }


    /**
     * Keeps the activity and casts it to each callback interface. A host that does not implement
     * one leaves that callback null. mHeaderCallback is used without a null check in onClick,
     * onOptionsItemSelected and ActionBarCallBack, so hosts that reach those paths must implement
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;

        try {
            mHeaderCallback = (OnHeaderButtonTapListener) actContext;
        } catch (ClassCastException e) {
              }
        try {
            mContactCallback = (OnContactSelectedListener) actContext;
        } catch (ClassCastException e) {
        }
        try {
            mInviteeCallback = (OnInviteeSelectedListener) actContext;
        } catch (ClassCastException e) {
        }
        try {
            mAddContactToGroup = (MessageListeners.OnUserAddedListener) actContext;
        } catch (ClassCastException e) {

        }
        try {
            mFilterVisibilityCallBack = (SetFilterVisibilityListener) actContext;
        } catch (ClassCastException e) {

    }
          }

    /**
     * The arguments are read only while mEmptyFilter is still null, that is, before the first
     * initViews. Later starts keep the state they already have. The selected tab is then loaded,
     * with contact type 3 and locate launches forced to all contacts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Bundle argument = getArguments();
        if(mEmptyFilter==null){
             getExtraArguments(argument);
        }
        initViews();

        if (mContactType == 3 || isFromLocate) {
            selectedId = R.id.all_contacts;
        }

        // A pending filter update wins over the saved tab. Favourites repeat an active search
        // instead of reloading.
        if (isFilterUpdated) {
            displayFilteredContacts();
            isFilterUpdated = false;
        } else if (selectedId == R.id.my_favorite) {
            if (mIsSearched) {
                refreshContact(true);
            } else {
                displayFavoriteContacts();
            }
        } else if (selectedId == R.id.all_contacts) {
            if (isFromLocate) {
                displayFilteredContacts();
            }
        // Contact type 3 without a locate launch also reloads the filtered list, because its
        // clinician filter lives in preferences.
        if (mContactType == 3 && !isFromLocate) {
            displayFilteredContacts();
            }
        } else if (selectedId == R.id.recent) {
            displayRecentContacts();
        } else if (selectedId == R.id.group_contacts) {
            if (getLabelList == null) {
                showLabelList();
            }
        } else if (selectedId == R.id.anydoc) {
            displayAnyDoc();
        }
        onAdapterRowClick();
}

    /**
     * Copies the launch arguments into fields; a null bundle leaves every default in place.
     * selectedId falls back to the static value, so the last tab used carries over when no
     * "selectedId" is given. The non-editable selection list is replaced by whatever the bundle
     * holds, which can be null.
     */
    private void getExtraArguments(Bundle argument) {
        if (argument != null) {
            mContactType = argument
                    .getInt("contact_type", 0);
            mPatientId = argument.getString(PATIENT_ID);
            mPatientMRN = argument.getString(PATIENT_MRN);
            mPatientName = argument.getString(PATIENT_NAME);
            mReportId = argument.getString(REPORT_ID);
            mReportName = argument.getString(REPORT_NAME);
            mLabReportId = argument.getString("lab_result_id");
            mOrderType = argument.getString("imaging_report_type");
            mOrderNumber = argument.getString("imaging_report_no");
            mVisiDevice = argument.getString("device_flag");
            mOCScheduleId = argument.getString("oc_schedule_id");

            isFromLocate = argument.getBoolean("from_locate");
            showSearch = argument.getBoolean("SHOW_SEARCH");
            isVideo = argument.getBoolean("isVideoCall");
            isFilterUpdated = argument
                    .getBoolean("isFilterUpdate", false);
            selectedId = argument.getInt("selectedId", selectedId);
            selectedNonEditableContactList = argument.getParcelableArrayList("selected_non_editable_contact");
            // a forward or a new chat takes one contact: the word that refuses a second
            singleUserWord = argument.getBoolean("isFwdMsg", false) ? R.string.msg_fwd_single_user
                    : argument.getInt("single_user_word", 0);
        }

}

    /**
     * Saves the scroll position of the visible favourites or label list and stops auto-refresh
     * callbacks while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (selectedId == R.id.my_favorite) {
            allContactListState = mAllContactList.onSaveInstanceState();
        } else if (selectedId == R.id.group_contacts) {
            allLabelListState = mAllLabelList.onSaveInstanceState();
        }
        MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
    }

    /**
     * Clears the shared editable selection so the next instance starts with none; the non-editable
     * list is left as it is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedEditableContactList = null;
    }

    /**
     * The listener object is created once and registered again on every resume. A saved favourites
     * state takes priority, so the label state is restored only when no favourites state exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAutoRefreshListener == null) {
            mAutoRefreshListener = new ContactListRefreshListener();
        }
        MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
        if (allContactListState != null) {
            if (selectedId == R.id.my_favorite) {
                mAllContactList.onRestoreInstanceState(allContactListState);
            }
        } else if (allLabelListState != null && selectedId == R.id.group_contacts) {
            mAllLabelList.onRestoreInstanceState(allLabelListState);
        }
    }


    /**
     * Rebuilds the menu, keeps references to the search, done and filter items, and expands search
     * when SHOW_SEARCH was passed. The filter item starts hidden until toggleUI shows it, and
     * onAdapterRowClick sets the initial state of done.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.menu_contact_list, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        done = menu.findItem(R.id.done);
        filter = menu.findItem(R.id.filter);

        if (MobileCare.getAppUser().getDepartment()
                .equalsIgnoreCase("patient")) {
            filter.setIcon(R.drawable.ic_locate_doctors);
        }
        if (showSearch) {
            MenuItemCompat.expandActionView(searchItem);
          }
        toggleFilterVisibility(View.GONE);
        onAdapterRowClick();

}

    /**
     * For "patient" department users, filter opens MCLocateDoctors, except for contact type 10.
     * Others delegate to the host's right-most header button. Home and done either close the
     * dialog or activity, or call the host. Every path ends with the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        int id = item.getItemId();


        if (id == R.id.filter) {
            if (MobileCare.getAppUser().getDepartment()
                    .equalsIgnoreCase("patient")) {
                if (mContactType == 10) {
                    return super.onOptionsItemSelected(item);
                } else {
                    MCLocateDoctors.actionMCLocate(actContext, mContactType);
                }
            } else {
                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_right_most);
            }
        } else if (id == android.R.id.home) {
            if (mContactType == 2 || mContactType == 10) {
                if (dialog == null) {
                    actContext.finish();
                } else {
                    dialog.dismiss();
                }
            } else {

                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
            }

        } else if (id == R.id.done) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // On tablets, contact type 2 adds the picked contacts to the group through
            // mAddContactToGroup, which must be set on that path.
            if (MobileCare.sIsTablet
                    && mContactType == 2) {
                mAddContactToGroup.addContactToGroup();
            } else {
                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    // load label list from storage
    private void showLabelList() {
        selectedId = R.id.group_contacts;
        toggleUI();
        getLabelList = (GetLabelList) new GetLabelList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads every stored label and shows it in an MCLabelAdapter. On tablets it clears the host's
     * detail selection with a placeholder contact whose id is "-1", the same id that
     * setSelectedListItem treats as no selection. No labels, or a storage error, shows a toast
     * instead.
     */
    public class GetLabelList extends AsyncTask<String, Void, ArrayList<ContactLabel>>{
        ArrayList<ContactLabel> labelList;

        @Override
        protected ArrayList<ContactLabel> doInBackground(String... params) {
            try {
                labelList = MobileCare.getMCStorage()
                        .getLabelList();
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            }
            return labelList;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactLabel> result) {
            super.onPostExecute(result);

            if (result != null && result.size() > 0) {
                MCLabelAdapter mLabelAdapter = new MCLabelAdapter(
                        actContext, result,
                        mContactType);
                mAllLabelList.setAdapter(mLabelAdapter);
                if (MobileCare.sIsTablet && mContactCallback != null) {
                    Address tabContact = new Address();
                    tabContact.setUserId("-1");
                    mContactCallback.onContactSelected(tabContact, null, null, false, null, null);
                }
            } else {
                Toast.makeText(actContext, R.string.lbl_no_label_available,
                        Toast.LENGTH_SHORT).show();
                }

           }
        }

    /**
     * Long-pressing zero inserts "+" at the cursor, and long-pressing backspace clears the whole
     * number. Returning true stops the normal click from also firing.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.dial_zero:
                setText("+");
                break;
            case R.id.dial_backspace:
                dialpadText.setText("");
                break;
        }
        return true;
    }

    /**
     * Connects the dialpad keys to onClick and the two long-press keys to onLongClick, and keeps
     * references to the dialpad views for showDialer and hideDialer. It does nothing when the
     * fragment has no view yet.
     */
    private void initDialPad() {
        View v = getView();
        if (v == null)
            return;

        v.findViewById(R.id.dial_one).setOnClickListener(this);
        v.findViewById(R.id.dial_two).setOnClickListener(this);
        v.findViewById(R.id.dial_three).setOnClickListener(this);
        v.findViewById(R.id.dial_four).setOnClickListener(this);
        v.findViewById(R.id.dial_five).setOnClickListener(this);
        v.findViewById(R.id.dial_six).setOnClickListener(this);
        v.findViewById(R.id.dial_seven).setOnClickListener(this);
        v.findViewById(R.id.dial_eight).setOnClickListener(this);
        v.findViewById(R.id.dial_nine).setOnClickListener(this);
        v.findViewById(R.id.dial_hash).setOnClickListener(this);

        v.findViewById(R.id.dial_zero).setOnClickListener(this);
        v.findViewById(R.id.dial_zero).setOnLongClickListener(this);

        v.findViewById(R.id.dial_backspace).setOnClickListener(this);
        v.findViewById(R.id.dial_backspace).setOnLongClickListener(this);

        dialPadPhone = (LinearLayout) v.findViewById(R.id.dial_pad_phone);
        dialpadLayout = (LinearLayout) v.findViewById(R.id.dialpad_layout);
        closeKeyboard = (TextView) v.findViewById(R.id.close_keyboard);
        closeKeyboard.setOnClickListener(this);

        dialpadText = (EditText) v.findViewById(R.id.dialpad_text);

        // The touch still reaches the field so the cursor moves, but the soft keyboard is hidden
        // right away. Returning true makes the on-screen dialpad the only input.
        dialpadText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                MCUtil.hideKeyboard(actContext, v);
                return true;
            }
        });

    }


    /**
     * Collapses search so the query box and the dialpad are never open together. The fab shows
     * "add" for contact type 2 and "call" otherwise.
     */
    private void showDialer() {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
        }
        // Hide Keyboard
        MCUtil.hideKeyboard(actContext, dialpadLayout);
        dialpadLayout.setBackgroundColor(actContext.getResources().getColor(
                R.color.white));
        dialpadLayout.setClickable(true);
        dialpadText.setVisibility(View.VISIBLE);
        dialPadPhone.setVisibility(View.VISIBLE);
        closeKeyboard.setVisibility(View.VISIBLE);
        if (mContactType == 2) {
            fab.setImageResource(R.drawable.ic_add_white_24dp);
            fabWord.setText(R.string.add);
          } else {
            fab.setImageResource(R.drawable.ic_call_white_24dp);
            fabWord.setText(R.string.call);
         }

        isDialerShown = true;
    }

    /**
     * Resets the fab to its dialpad icon and clears the typed number. toggleUI calls it on every
     * tab change once the dialpad exists.
     */
    private void hideDialer() {

        dialpadLayout.setClickable(false);

        dialpadLayout.setBackgroundColor(actContext.getResources().getColor(
                R.color.transparent));
        dialpadText.setVisibility(View.GONE);
        dialPadPhone.setVisibility(View.GONE);
        closeKeyboard.setVisibility(View.GONE);
        fab.setImageResource(R.drawable.ic_dialpad_white_36dp);
        fabWord.setText(R.string.dial_pad);
        isDialerShown = false;
        dialpadText.setText("");
    }

    /**
     * Inserts at the cursor when the cursor is before the end of the trimmed text; otherwise
     * appends. For example, "123" with the cursor at 1 and key "9" gives "1923" with the cursor at
     * 2.
     */
    private void setText(String number) {
        int start = dialpadText.getSelectionStart();
        dialpadText.setCursorVisible(true);

        if (start < dialpadText.getText().toString().trim().length()) {

            dialpadText.getText().insert(start, number);
            dialpadText.setSelection(start + 1);
        } else {
            dialpadText.append(number);
          }
         }

    /**
     * Sorts phone-book contacts by last name, ignoring case, then shows them through the shared
     * adapter. Every entry needs a non-null last name for the comparison, which the placeholder
     * row has.
     */
    private synchronized void showAnyDocList(
            final ArrayList<Address> anydocList) {

        Collections.sort(anydocList, new Comparator<Address>() {
            public int compare(Address a, Address b) {
                return a.getLastName().compareToIgnoreCase(b.getLastName());
                        }
                    });

        showContactsList(anydocList);

           }

    /**
     * Cancels the previous phone-book load before starting one, so an older result cannot
     * overwrite a newer query.
     */
    private void fetchAnydoc(boolean showProgress) {
        if (anydocTask != null && !anydocTask.isCancelled()) {
            anydocTask.cancel(true);
        }
        anydocTask = new PopulateAnyDoc(showProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads stored phone-book contacts for the current mSearchString. The result becomes
     * anydocList and the shown list at the same moment.
     */
    public class PopulateAnyDoc extends
            AsyncTask<Void, Void, ArrayList<Address>> {
        private MCCustomProgressDialog mPopulateContactDialog;
        private boolean showProgress;

        public PopulateAnyDoc(boolean showProgress) {
            this.showProgress = showProgress;
         }

        /**
         * The one-second pause gives a newer fetchAnydoc time to cancel this task; a cancelled
         * task returns an empty list without querying storage.
         */
        @Override
        public ArrayList<Address> doInBackground(Void... params) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignore) {
            }
            // The result is built in a local list and handed to anydocList on the UI thread in
            // onPostExecute, so onItemClick indexes the list that is shown.
            ArrayList<Address> contacts = new ArrayList<Address>();
            if (!isCancelled()) {
                if (mSearchString != null
                        && !mSearchString.equalsIgnoreCase("")) {
                    try {
                        contacts = MobileCare.getMCStorage()
                                .fetchPhoneBookContacts(mSearchString);
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        contacts = MobileCare.getMCStorage()
                                .fetchPhoneBookContacts(null);
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                           }
                          }
                    }
            return contacts;
            }

        /**
         * anydocList is assigned before the activity check. An empty or failed result shows a
         * single no-user row, so the list never goes blank.
         */
        @Override
        public void onPostExecute(ArrayList<Address> contactList) {
            super.onPostExecute(contactList);
            anydocList = contactList;

            if (getActivity() == null) {
                return;
               }

            if ((contactList != null) && (contactList.size() > 0)) {
                showAnyDocList(contactList);
            } else {
                ArrayList<Address> tmpList = new ArrayList<Address>();
                Address address = new Address();
                address.setLastName(actContext.getString(R.string.no_user_found));
                tmpList.add(address);

                showAnyDocList(tmpList);
            }

            if ((swipeLayout != null) && (swipeLayout.isRefreshing())) {
                swipeLayout.setRefreshing(false);
            }
        }

        /**
         * Unlike the other tasks, the spinner starts directly here without a check for an existing
         * refresh.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (showProgress) {
                swipeLayout.setRefreshing(true);
             }

            }

        }

}
