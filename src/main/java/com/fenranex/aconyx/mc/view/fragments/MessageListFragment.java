/*
 * Shows stored message conversations as a list with a toolbar, a search box and an
 * archived-messages footer. The list switches between a default (unarchived) view and an archived
 * view, and between grouping by recipient and grouping by tag. fetchMessages and showMessageList
 * read MobileCare storage on the UI thread and fill the shared mMessageList that the adapter
 * reads. RefreshContactsTask, SearchMessageTask and ArchiveMessageTask then update it from their
 * onPostExecute. Selection lives in threadId and mCurSelPosition, and getNewCurSelPosition turns
 * threadId back into a row index after each reload. initViews (called from onStart) must run
 * before list methods; controller listeners are registered in onResume and removed in onPause.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCMessageComposeScreen;
import com.fenranex.aconyx.mc.view.MCMessageSearchScreen;
import com.fenranex.aconyx.mc.view.helper.MCPagerListAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageClickListener;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is itself the click, search-query, swipe-refresh and toolbar-menu listener, so each
 * of those widgets calls back into the methods below.
 */
public class MessageListFragment extends ListFragment implements View.OnClickListener, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener {
    /**
     * Value of viewType for the normal list of unarchived conversations; showDefaultView sets it.
     */
    public static final int DEFAULT = 1001;
    /**
     * Value of viewType while archived conversations are shown; showArchivedView sets it, and the
     * toolbar navigation, context menu, refresh and swipe handlers branch on it.
     */
    public static final int ARCHIVED = 1002;

    /**
     * Bundle key for the selected row: onSaveInstanceState writes getNewCurSelPosition() under it
     * and onCreateView reads it back into mCurSelPosition.
     */
    private static final String KEY_SELECTED_POSITION = "selected_position";

    private ListView mMessageListView;
    private FloatingActionButton groupMessageFab;
    private MCPagerListAdapter mMessageListAdapter;
    private static final String TAG = "MessageListFragment";
    private TextView mScrollEmptyList;
    /**
     * Null until a search has completed. SearchMessageTask assigns it on its background thread,
     * and onStart, SearchMessageTask.onPostExecute and RefreshContactsTask show it while search
     * mode is on.
     */
    private ArrayList<Message> mSearchMessageList = null;
    /**
     * This one list instance is handed to MCPagerListAdapter. It is final and is only cleared and
     * refilled, so notifyDataSetChanged is enough for the adapter to show new contents.
     */
    private final ArrayList<Message> mMessageList = new ArrayList<Message>();
    private TextView mSearchServerMessages;
    private Activity actContext;
    /**
     * The host callbacks below are cast from the activity in onAttach and stay null if the
     * activity does not implement the interface; some call sites check for null before use.
     */
    private MessageListeners.OnHeaderButtonTapListener mHeaderCallback;
    private MessageListeners.OnMessageSelectedListener mMessageSelectCallback;
    private MessageListeners.OnServerSearchListener mServerSearchCallback;
    private MessageListeners.OnMessageListScreenLoaded mMsgListLoadedCallback;
    private MCFHelper mcfHelper;
    private Toast msgNotFoundToast;
    /**
     * Set once a query of at least three trimmed characters has been searched. It is cleared when
     * the query text becomes empty or when a tag conversation is loaded from recipient view.
     */
    private boolean isSearchMode = false;
    private FrameLayout footerLayout, searchServerLayout;
    private TextView footerTextView;
    /**
     * Holds the most recent search so that the next keystroke can cancel it before starting
     * another.
     */
    private AsyncTask<Void, Void, Void> searchMsgTask;
    // used for auto refresh
    private MessageRecipientsRefreshListener mAutoRefreshListener;
    /**
     * Created once in onResume and registered with MCController on each resume; it is unregistered
     * in onPause so that paused fragments get no updates.
     */
    private MessageViewListener mMessageViewListener;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Only the most recently started refresh is kept here, so cancel calls reach that one task and
     * no earlier ones.
     */
    private RefreshContactsTask refreshContactsTask;
    private View footer;
    /**
     * True groups conversations by recipient, with the context menu and archive footer available.
     * False lists them by tag, and the context menu and footer are turned off.
     */
    private boolean isRecipientView = true;
    private SearchView searchView;
    private Toolbar toolbar;
    private Menu menu;
    /**
     * archiveMessage and unarchiveMessage come from the context menu built in onCreateContextMenu;
     * the other three come from the toolbar menu in inflateMenu.
     */
    private MenuItem archiveMessage, unarchiveMessage, searchItem, tagRecipient, composeBroadcast;
    /**
     * Read from the fragment arguments in onStart and consulted in onResume on tablets to decide
     * which row to select.
     */
    private boolean isFromOtherScreen, isTagView;
    private String tagName;
    /**
     * -1 means nothing is selected. onPause overwrites it with the first visible row, and
     * onItemClick and the conversation-loaded methods set it to the chosen row.
     */
    private int mCurSelPosition = -1;
    /**
     * null means no selection (getNewCurSelPosition gives -1). The string "0" is a marker for the
     * top row. Any other value is a thread id that is looked up in mMessageList.
     */
    private String threadId = null;
    private ContextMenu contextMenu;
    private MessageListeners.OnRemoveConversation mRemoveConversationCallback;
    private MessageListeners.OnMessageListRefreshListener mMessageListRefresh;
    /**
     * Holds DEFAULT or ARCHIVED and is switched only by showDefaultView and showArchivedView; many
     * handlers branch on it.
     */
    public int viewType = DEFAULT;
    private Snackbar snackBar;
    private ArchiveMessageTask mArchiveMsgTask;
    /**
     * List scroll state captured in onPause and handed back to the ListView in onResume, so the
     * list reopens at the same scroll offset.
     */
    private Parcelable state;

    public MessageListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the remembered row after recreation; threadId is not saved, so
        // getNewCurSelPosition still gives -1 until a row is chosen again.
        if (savedInstanceState != null) {
            mCurSelPosition = savedInstanceState
                    .getInt(KEY_SELECTED_POSITION);
        }

        View rootView = inflater.inflate(R.layout.message_list_screen,
                container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar menu is built here, before onStart runs initViews, so menu, searchView and
        // the toolbar items already exist when the list code first touches them.
        inflateMenu();
        // Toolbar item clicks go to onMenuItemClick; onOptionsItemSelected holds a parallel copy
        // of the same handling.
        toolbar.setOnMenuItemClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running archive call finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, which dismisses the progress dialog without touching the list.
        if (mArchiveMsgTask != null) {
            mArchiveMsgTask.cancel(false);
        }
        if (refreshContactsTask != null) {
            // The refresh task is cancelled with interruption, and its onPostExecute is skipped.
            refreshContactsTask.cancel(true);
        }
    }

    /**
     * Resets the toolbar to the default list. The navigation listener reads viewType when it is
     * clicked, so this one listener opens the host menu in the default view and acts as back while
     * the archived view is showing.
     */
    private void showDefaultView() {
        if (toolbar != null) {
            viewType = DEFAULT;
            toolbar.setTitle(R.string.messages);
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    if (viewType == DEFAULT) {
                        mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
                    } else {
                        // Going back from the archived view reloads the default list, which in
                        // recipient view calls showDefaultView again and restores the footer.
                        fetchMessages();
                        selectFirstItem();
                    }
                }
            });
            showOverflowMenu(true);
        }
        // The footer is refreshed even if the toolbar does not exist yet.
        showFooter();
    }

    /**
     * On tablets only, checks row 0 and opens it as if it had been tapped, so the detail pane
     * follows the list. Any exception is printed and ignored.
     */
    private void selectFirstItem() {
        if (MobileCare.sIsTablet) {
            try {
                mMessageListView.setItemChecked(0, true);
                onItemClick(mMessageListView, null, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the toolbar to the archived title and a back arrow, hides the search, tag and
     * broadcast items, and removes the footer. The navigation listener set in showDefaultView
     * stays in place and now takes its back branch.
     */
    private void showArchivedView() {
        if (toolbar != null) {
            viewType = ARCHIVED;
            toolbar.setTitle(R.string.archived_messages);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.back);
            showOverflowMenu(false);
            selectFirstItem();
        }
        hideFooter();
    }

    /**
     * Returns early until inflateMenu has run. The broadcast item is only touched for users with
     * broadcast enabled, so showing the menu does not reveal it for anyone else.
     */
    public void showOverflowMenu(boolean show) {
        if (menu == null) {
            return;
        }

        if (MobileCare.getAppUser().isBroadcastEnabled()) {
            composeBroadcast.setVisible(show);
        }
        searchItem.setVisible(show);
        tagRecipient.setVisible(show);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        // Each cast has its own try block, so a host that implements only some of the interfaces
        // still gets those callbacks wired.
        try {
            mHeaderCallback = (MessageListeners.OnHeaderButtonTapListener) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }

        try {
            mMessageListRefresh = (MessageListeners.OnMessageListRefreshListener) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }

        try {
            mMessageSelectCallback = (MessageListeners.OnMessageSelectedListener) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }

        try {
            mServerSearchCallback = (MessageListeners.OnServerSearchListener) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }

        try {
            mRemoveConversationCallback = (MessageListeners.OnRemoveConversation) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }

        try {
            mMsgListLoadedCallback = (MessageListeners.OnMessageListScreenLoaded) actContext;
        } catch (ClassCastException e) {
            // The calling activity or fragment doesn't implement the interface.
        }
    }

    /**
     * Copies the given list into mMessageList and updates the screen. The empty-state text is
     * shown only when both the given list and the archived store are empty. For example, 0 current
     * conversations with 3 archived ones keep the list visible, so the archived footer can still
     * be reached.
     */
    private synchronized void showMessageList(ArrayList<Message> pagerMessageList) {
        mMessageList.clear();
        mMessageList.addAll(pagerMessageList);

        try {
            if (mMessageList.size() <= 0
                    && MobileCare.getMCStorage().getArchivedMessagesByRecipients(null).size() <= 0) {
                mScrollEmptyList.setVisibility(View.VISIBLE);
                mMessageListView.setVisibility(View.GONE);
            } else {
                mScrollEmptyList.setVisibility(View.GONE);
                mMessageListView.setVisibility(View.VISIBLE);

                // The adapter is created on the first non-empty display and bound to mMessageList;
                // later calls only notify it.
                if (mMessageListAdapter == null) {
                    mMessageListAdapter = new MCPagerListAdapter(actContext,
                            mMessageList, isRecipientView);
                    setListAdapter(mMessageListAdapter);
                } else {
                    mMessageListAdapter.notifyDataSetChanged();
                }

                // On tablets, keeps the selected conversation in view. A result of -1 (no
                // selection) or 0 both jump to the top row.
                if (MobileCare.sIsTablet) {
                    mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
                    mMessageListView.setItemChecked(getNewCurSelPosition(), true);

                    if (getNewCurSelPosition() == - 1 || getNewCurSelPosition() == 0) {
                        mMessageListView.setSelection(0);
                    } else {
                        mMessageListView.setSelection(getNewCurSelPosition());
                    }
                }
            }

        } catch (UnavailableStorageException e) {
            // A storage failure is treated like an empty list: the empty text is shown and the
            // list is hidden.
            e.printStackTrace();
            mScrollEmptyList.setVisibility(View.VISIBLE);
            mMessageListView.setVisibility(View.GONE);
        }
    }

    /**
     * On tablets it reloads the default list even while the archived view is showing; on phones
     * the archived view reloads the archived list. isScrollTop moves the selection to the top
     * through the "0" threadId marker.
     */
    public void refreshMessages(boolean isScrollTop, boolean isForcedRefresh) {
        if (MobileCare.sIsTablet || viewType == DEFAULT) {
            if (isScrollTop) {
                mCurSelPosition = 0;
                threadId = "0";
            }
            populateMessages(isForcedRefresh);
        } else {
            populateArchived();
        }
    }

    /**
     * Same as refreshMessages, except that tablets also follow viewType, so the archived view
     * reloads the archived list on every device.
     */
    public void updateMessageList(boolean isScrollTop, boolean isForcedRefresh) {
        if (viewType == DEFAULT) {
            if (isScrollTop) {
                mCurSelPosition = 0;
                threadId = "0";
            }
            populateMessages(isForcedRefresh);
        } else {
            populateArchived();
        }
    }

    /**
     * The synchronous fetch puts stored data on screen at once. The host is then told that the
     * list was refreshed, and RefreshContactsTask updates contact status in the background and
     * reloads the list again when it finishes.
     */
    public void populateMessages(boolean isForcedRefresh) {
        fetchMessages();

        if (mMessageListRefresh != null) {
            mMessageListRefresh.onMessageListRefresh();
        }

        refreshContactsTask = new RefreshContactsTask(isForcedRefresh);
        refreshContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Recipient view reads unarchived conversations by recipient; tag view calls the tag query
     * with a null key and type 0, the same call that SearchMessageTask makes with a key.
     * Afterwards recipient view resets the toolbar and footer, and tag view only hides the footer.
     */
    public void fetchMessages() {
        try {
            ArrayList<Message> pagerMessageList;
            if (isRecipientView) {
                pagerMessageList = MobileCare.getMCStorage().getUnArchivedMessagesByRecipients(null);
            } else {
                pagerMessageList = MobileCare.getMCStorage().getMessagesByTags(null, 0);
            }

            showMessageList(pagerMessageList);
            if (isRecipientView) {
                showDefaultView();
            } else {
                hideFooter();
            }
        } catch (UnavailableStorageException e) {
            // On a storage failure the screen keeps whatever it was showing before.
            LogAdapter.trace("fetchMessages", e);
        }
    }

    /**
     * A pending search is cancelled with interruption. SearchMessageTask sleeps for a second and
     * checks isCancelled before it queries, so rapid typing runs only the last query: an
     * interrupted sleep ends early and the stale task skips its query.
     */
    private void searchMessages(String key) {
        if ((searchMsgTask != null) && (!searchMsgTask.isCancelled())) {
            searchMsgTask.cancel(true);
        }

        searchMsgTask = new SearchMessageTask(key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initViews must run before the list calls below, because they use the list view and the
        // footer it creates.
        initViews();
        Bundle bundle = getArguments();
        // Arguments are read again on each start, so flags set by the caller apply to the next
        // onResume.
        if (bundle != null) {
            isFromOtherScreen = bundle.getBoolean("msg_other_screen", false);
            isTagView = bundle.getBoolean("tag_view", false);
            tagName = bundle.getString("tag_name");
        }

        MCController.getInstance().cancelMessageNotification(MobileCare.app);
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;

        if (viewType == DEFAULT) {
            // An active search with query text is shown again from the cached results instead of
            // reloading the full list.
            if (searchView != null && searchView.getQuery().length() > 0 && isSearchMode) {
                showMessageList(mSearchMessageList);
            } else {
                populateMessages(false);
            }
        } else {
            populateArchived();
        }

        // Stored search data is cleared at the end of every start.
        deleteSearchMessages();
    }

    /**
     * Loads the archived conversations into mMessageList. If there are none, it falls back to
     * fetchMessages, which shows the default list. Otherwise it relies on mMessageListAdapter
     * having been created by an earlier showMessageList.
     */
    private void populateArchived() {
        ArrayList<Message> pagerMessageList = null;
        try {
            pagerMessageList = MobileCare.getMCStorage().getArchivedMessagesByRecipients(null);
            mMessageList.clear();
            mMessageList.addAll(pagerMessageList);

            if (mMessageList.size() == 0) {
                fetchMessages();
            } else {
                mMessageListAdapter.notifyDataSetChanged();
                if (MobileCare.sIsTablet) {
                    mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
                    mMessageListView.setSelection(getNewCurSelPosition());
                }
                // The archived toolbar is set only when there is something archived to show.
                showArchivedView();
            }
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes stored message search data; a storage error is only logged.
     */
    private void deleteSearchMessages() {
        try {
            MobileCare.getMCStorage().deleteMessageSearchData();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("deleteSearchMessages", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both controller listeners so that updates stop reaching this fragment while
        // it is not in the foreground.
        MCController.getInstance().removeMessageViewListener(
                mMessageViewListener);
        MCController.getInstance().removeAutoRefreshListener(
                mAutoRefreshListener);
        // Records the first visible row rather than the checked row, together with the full
        // ListView scroll state for onResume.
        mCurSelPosition = mMessageListView.getFirstVisiblePosition();
        state = mMessageListView.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Date formats are reloaded on each resume, before rows can be redrawn.
        mcfHelper.refreshDateFormats(actContext);

        MCController.getInstance().stopMessageReminder(actContext);

        // refresh the messages when a new one added.
        if (mAutoRefreshListener == null) {
            // Listeners are created once per fragment and reused, because onPause removes them by
            // reference.
            mAutoRefreshListener = new MessageRecipientsRefreshListener();
        }
        MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);

        if (mMessageViewListener == null) {
            mMessageViewListener = new MessageViewListener();
        }
        MCController.getInstance().setMessageViewListener(mMessageViewListener);

        if (MobileCare.sIsTablet) {
            // If the host reports that it handled loading, the method returns here and skips the
            // selection, the scroll-state restore and the background sync below.
            if(mMsgListLoadedCallback.onMessageListScreenLoaded()) {
                return;
            }

            // On tablets a tag-view launch selects the named tag. Otherwise, unless the screen was
            // opened from elsewhere, it either opens the first row (no remembered thread) or
            // re-checks the remembered thread's row.
            if (isTagView) {
                onTagConversationLoaded(tagName);
            }
            else if(!isFromOtherScreen) {
                if (getNewCurSelPosition() == -1) {
                    mMessageListView.setItemChecked(0, true);
                    onItemClick(mMessageListView, null, 0, 0);
                } else {
                    mMessageListView.setItemChecked(getNewCurSelPosition(), true);
                    mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
                    mMessageListView.setSelection(getNewCurSelPosition());
                }
            }
        }

        // Restoring the saved ListView state after the selection calls puts the scroll position
        // back where it was when the screen paused.
        if (state != null) {
            mMessageListView.onRestoreInstanceState(state);
        }

        // Message and report sync run on a plain background thread to keep network work off the UI
        // thread; false here versus true in onRefresh is passed through to the controller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MCController.getInstance().syncMessages(false);
                MCController.getInstance().syncMessageReports(false);
            }
        }).start();
    }

    /**
     * Turns threadId into a row index by linear scan. For example, with threads A, B, C in the
     * list, "B" gives 1. An id that is not in the list gives the list size (here 3), one past the
     * last row.
     */
    private int getNewCurSelPosition() {
        if (threadId == null) {
            return -1;
        }

        if (threadId.equals("0")) {
            return 0;
        }
        int pos = 0;
        for (Message message : mMessageList) {
            if (!message.getThreadId().equals(threadId)) {
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }

    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        switch (view.getId()) {
            case R.id.ic_tablet_header_left:
                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
                break;
            case R.id.more_layout:
                // Server search needs at least three characters after trimming. With no host
                // callback it opens the search screen directly; otherwise the host handles the
                // query.
                if (searchView.getQuery().toString().trim().length() < 3) {
                    Toast.makeText(actContext,
                            R.string.msg_enter_min_chars_search,
                            Toast.LENGTH_SHORT).show();
                } else if (mServerSearchCallback == null) {
                    MCMessageSearchScreen.actionMCServerMessage(actContext,
                            searchView.getQuery().toString().trim());
                } else {
                    mServerSearchCallback.onServerSearch(searchView.getQuery().toString().trim());
                }
                break;
            // Tapping the archived footer switches this list to the archived view.
            case R.id.footer:
                loadArchivedMessages();
                break;
            // The button and its text label share one path: tablets let the host open compose,
            // phones start the compose screen.
            case R.id.group_message_fab:
            case R.id.group_message_fab_word:
                if (MobileCare.sIsTablet) {
                    mHeaderCallback.OnHeaderButtonTapped(R.id.group_message_fab);
                } else {
                    MCMessageComposeScreen.actionMCNewMsg(actContext, getClass().getName(), false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * The pending refresh is cancelled first, so its onPostExecute cannot overwrite the archived
     * rows. If storage fails, the list is left as it was, but the view still switches to archived.
     */
    private void loadArchivedMessages() {
        if (refreshContactsTask != null) {
            refreshContactsTask.cancel(true);
        }

        ArrayList<Message> pagerMessageList = null;
        try {
            pagerMessageList = MobileCare.getMCStorage().getArchivedMessagesByRecipients(null);
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }

        if (pagerMessageList != null) {
            mMessageList.clear();
            mMessageList.addAll(pagerMessageList);
            mMessageListAdapter.notifyDataSetChanged();
        }

        showArchivedView();
    }

    /**
     * The mScrollEmptyList check makes this run once per fragment instance even though onStart
     * repeats. The footer is inflated here but is attached to the list only in showFooter.
     */
    private void initViews() {
        if (mScrollEmptyList != null) {
            return;
        }

        mScrollEmptyList = (TextView) getView().findViewById(
                R.id.empty_list_textview);
        searchServerLayout = (FrameLayout) getView().findViewById(R.id.more_layout);
        searchServerLayout.setOnClickListener(this);
        footer = actContext.getLayoutInflater().inflate(
                R.layout.message_list_footer, null);
        footerTextView = (TextView) footer.findViewById(R.id.footer_text_view);

        footerLayout = (FrameLayout) footer.findViewById(R.id.footer);
        footerLayout.setOnClickListener(this);

        groupMessageFab = (FloatingActionButton) getView().findViewById(R.id.group_message_fab);
        groupMessageFab.setOnClickListener(this);
        getView().findViewById(R.id.group_message_fab_word).setOnClickListener(this);
        groupMessageFab.setVisibility(View.VISIBLE);

        mSearchServerMessages = (TextView) getView().findViewById(
                R.id.show_more_pagers);
        mSearchServerMessages.setText(R.string.lbl_search_more);

        mMessageListView = getListView();
        // Single choice mode makes setItemChecked mark exactly one conversation as the current
        // one.
        mMessageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mcfHelper = MCFHelper.getInstance(actContext);
        // The toast is kept in a field so that SearchMessageTask can test whether it is already on
        // screen and avoid stacking copies.
        msgNotFoundToast = Toast.makeText(actContext, R.string.lbl_no_msg_found, Toast.LENGTH_SHORT);
        Common.initQuickAccess(2, actContext, false);

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The context menu starts registered; tag view and active searches unregister it, and
        // switching back registers it again.
        registerForContextMenu(mMessageListView);
    }

    /**
     * Tag view gets no context menu. Otherwise the menu is inflated and, depending on viewType,
     * either the unarchive or the archive item is made visible.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!isRecipientView) {
            return;
        }

        super.onCreateContextMenu(menu, v, menuInfo);
        actContext.getMenuInflater().inflate(R.menu.message_list_context_menu, menu);
        contextMenu = menu;
        archiveMessage = contextMenu.findItem(R.id.archive_message);
        unarchiveMessage = contextMenu.findItem(R.id.unarchive_message);

        if (viewType == ARCHIVED) {
            unarchiveMessage.setVisible(true);
        } else {
            archiveMessage.setVisible(true);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        // The context menu position indexes mMessageList, which ArchiveMessageTask uses to take
        // the thread id when it is created.
        int position = info.position;

        if (id == R.id.archive_message) {
            // Only the latest archive task is kept, so onDestroy can cancel it.
            mArchiveMsgTask = new ArchiveMessageTask(position, true);
            mArchiveMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.unarchive_message) {
            mArchiveMsgTask = new ArchiveMessageTask(position, false);
            mArchiveMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.open_message) {
            if (mMessageListAdapter != null) {
                mMessageListAdapter.openConversationScreen(info.targetView, position);
            }
        }

        // Returns false for every item.
        return false;
    }

    /**
     * Adds the footer once and sets the adapter again so that the ListView wraps it with the
     * footer. It then makes the footer visible and writes the archived count into its text, for
     * example 4 archived conversations formatted into the label. A count of zero hides the footer
     * again.
     */
    private void showFooter() {
        if (mMessageListView.getFooterViewsCount() == 0) {
            mMessageListView.addFooterView(footer);
            setListAdapter(mMessageListAdapter);
        }

        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }

        if (footerLayout != null && footerLayout.getVisibility() == View.GONE) {
            footerLayout.setVisibility(View.VISIBLE);
        }

        try {
            ArrayList<Message> archivedList = MobileCare.getMCStorage().getArchivedMessagesByRecipients(null);

            if (archivedList.size() == 0) {
                hideFooter();
            } else {
                footerTextView.setText(getString(R.string.archived_messages_with_count, archivedList.size()));
            }
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the footer from the list if one is attached. Only if removal fails are the footer
     * views hidden instead. After a removal the footer count is zero, so the next showFooter adds
     * it back.
     */
    private void hideFooter() {
        if (mMessageListView.getFooterViewsCount() != 0) {
            if (!mMessageListView.removeFooterView(footer)) {
                if (footer != null && footer.getVisibility() == View.VISIBLE) {
                    footer.setVisibility(View.GONE);
                }

                if (footerLayout != null && footerLayout.getVisibility() == View.VISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The server-search row can be shown only while message text search is enabled and not
     * expired; otherwise it is hidden whatever the argument says.
     */
    private void setSearchServerViewVisibility(boolean visible) {
        if (MCLicenseManager.isMessageTextSearchEnabled() &&
                !MCLicenseManager.isMessageTextSearchExpired()) {
            if (visible) {
                searchServerLayout.setVisibility(View.VISIBLE);
            } else {
                searchServerLayout.setVisibility(View.GONE);
            }
        } else {
            searchServerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In the archived view a swipe only stops the spinner and cancels a pending refresh, with no
     * sync. Otherwise a background thread runs a forced sync, starts a forced RefreshContactsTask
     * whose onPostExecute stops the spinner, and acknowledges pending read messages.
     */
    @Override
    public void onRefresh() {
        if (viewType == ARCHIVED) {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (refreshContactsTask != null) {
                refreshContactsTask.cancel(true);
            }

            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                MCController.getInstance().syncMessages(true);
                MCController.getInstance().syncMessageReports(true);
                refreshContactsTask = new RefreshContactsTask(true);
                refreshContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //clear pending read messages
                MCController.getInstance().acknowledgePendingReadMessages();
            }
        }).start();
    }

    /**
     * The current grouping is read from the item title: a "by tag" title means recipient view is
     * active, so selecting it switches to tag view. Title and hint change first, and if the flag
     * already matches, the method returns early. A switch reruns the current search or reloads the
     * list and sets the context menu and footer for the new mode. It returns false on every path.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tag_recipient) {
            if (tagRecipient.getTitle().toString().equals(getString(R.string.by_tag))) {
                tagRecipient.setTitle(R.string.by_recipient);
                searchView.setQueryHint(getActivity().getString(R.string.lbl_search_by_tag));
                setSearchServerViewVisibility(false);

                if (!isRecipientView) {
                    return false;
                }
                isRecipientView = false;
                searchView.setQueryHint(getString(R.string.lbl_search_by_tag));
                if (isSearchMode) {
                    searchMessages(searchView.getQuery().toString().trim());
                } else {
                    populateMessages(false);
                }

                selectFirstItem();
                unregisterForContextMenu(mMessageListView);
                hideFooter();
            } else {
                tagRecipient.setTitle(R.string.by_tag);
                searchView.setQueryHint(getActivity().getString(R.string.hint_message_search));

                if (isRecipientView) {
                    return false;
                }
                isRecipientView = true;
                searchView.setQueryHint(getString(R.string.hint_message_search));
                if (isSearchMode) {
                    searchMessages(searchView.getQuery().toString().trim());
                    setSearchServerViewVisibility(true);
                } else {
                    populateMessages(false);
                }
                registerForContextMenu(mMessageListView);
                selectFirstItem();
                showFooter();
            }
        } else if (id == R.id.compose_broadcast) {
            if (MobileCare.sIsTablet) {
                mHeaderCallback.OnHeaderButtonTapped(R.id.compose_broadcast);
            } else {
                MCMessageComposeScreen.actionMCNewBroadcastMsg(actContext, this.getClass().getName());
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onItemClick(l, v, position, id);
    }

    /**
     * Opens the conversation at a position. Tablets first set the container's screen mode; a host
     * of another type only logs the failed cast. A valid position records its thread id and row
     * and hands the tap to MessageClickListener. A position past the end, such as 0 on an empty
     * list from selectFirstItem, asks the host to remove the open conversation.
     */
    public void onItemClick(ListView l, View v, int position, long id) {
        MCUtil.performClickVibrate();
        if (MobileCare.sIsTablet) {
            try {
                ((MCTMessageContainer) getActivity()).setScreenMode(0);
            } catch (ClassCastException e) {
                LogAdapter.debug("MessageListFragment->onItemClick->ClassCastException");
            }
        }

        MCUtil.hideKeyboard(actContext, l);
        if (mMessageList.size() > position) {
            threadId = mMessageList.get(position).getThreadId();
            mCurSelPosition = position; // Update shared position
            // The row index is recomputed from the new threadId, which gives the same row that was
            // tapped.
            mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
            mMessageListView.setItemChecked(getNewCurSelPosition(), true);
            mMessageListView.setSelection(getNewCurSelPosition());
            new MessageClickListener(mMessageList, isRecipientView, mMessageSelectCallback, null).onItemClick(l, v, position, id);
        } else {
            if (mRemoveConversationCallback != null) {
                mRemoveConversationCallback.onRemoveConversation();
            }
        }
    }

    /**
     * Mirrors onMenuItemClick and also handles the home button. onConversationLoaded calls it with
     * the title preset to "by recipient", which takes the branch that switches back to recipient
     * view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        int id = item.getItemId();
        if (id == R.id.tag_recipient) {
            if (tagRecipient.getTitle().toString().equals(getString(R.string.by_tag))) {
                tagRecipient.setTitle(R.string.by_recipient);
                searchView.setQueryHint(getActivity().getString(R.string.lbl_search_by_tag));
                setSearchServerViewVisibility(false);

                if (!isRecipientView) {
                    return super.onOptionsItemSelected(item);
                }
                isRecipientView = false;
                searchView.setQueryHint(getString(R.string.lbl_search_by_tag));
                if (isSearchMode) {
                    searchMessages(searchView.getQuery().toString().trim());
                } else {
                    populateMessages(false);
                }

                selectFirstItem();
                unregisterForContextMenu(mMessageListView);
                hideFooter();
            } else {
                tagRecipient.setTitle(R.string.by_tag);
                searchView.setQueryHint(getActivity().getString(R.string.hint_message_search));

                if (isRecipientView) {
                    return super.onOptionsItemSelected(item);
                }
                isRecipientView = true;
                searchView.setQueryHint(getString(R.string.hint_message_search));
                if (isSearchMode) {
                    searchMessages(searchView.getQuery().toString().trim());
                    setSearchServerViewVisibility(true);
                } else {
                    populateMessages(false);
                }
                registerForContextMenu(mMessageListView);
                selectFirstItem();
                showFooter();
            }
        } else if (id == R.id.compose_broadcast) {
            if (MobileCare.sIsTablet) {
                mHeaderCallback.OnHeaderButtonTapped(R.id.compose_broadcast);
            } else {
                MCMessageComposeScreen.actionMCNewBroadcastMsg(actContext, this.getClass().getName());
            }
        } else if (id == android.R.id.home) {
            if (viewType == DEFAULT) {
                mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
            } else {
                fetchMessages();
                selectFirstItem();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A submitted query of three or more trimmed characters starts search mode, disables the
     * context menu and footer, and shows the server-search row in recipient view. A shorter query
     * re-enables the context menu and shows a hint. Returning false lets the SearchView handle the
     * submit as well.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        MCUtil.hideKeyboard(actContext, searchView);
        query = query.trim();

        if (query.length() >= 3) {
            unregisterForContextMenu(mMessageListView);
            hideFooter();
            searchMessages(query);
            isSearchMode = true;

            if (isRecipientView) {
                setSearchServerViewVisibility(true);
            }
        } else {
            registerForContextMenu(mMessageListView);
            Toast.makeText(actContext, R.string.msg_enter_min_chars_search, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Searches on every change once the trimmed text has three or more characters;
     * SearchMessageTask's delay keeps this to the last keystroke. For example, "ab" runs no
     * search, "abc" does, and clearing the field after a search ends search mode and reloads the
     * list. The end check uses the untrimmed length, so a query of only spaces does not leave
     * search mode.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        String trimmedQuery = query.trim();
        if (trimmedQuery.length() >= 3) {
            unregisterForContextMenu(mMessageListView);
            hideFooter();
            searchMessages(trimmedQuery);
            isSearchMode = true;
            if (isRecipientView) {
                setSearchServerViewVisibility(true);
            }
        } else {
            registerForContextMenu(mMessageListView);
        }
        if (query.length() == 0 && isSearchMode) {
            if ((searchMsgTask != null) && (!searchMsgTask.isCancelled())) {
                searchMsgTask.cancel(true);
            }

            fetchMessages();
            isSearchMode = false;
            setSearchServerViewVisibility(false);
            selectFirstItem();
        }
        return false;
    }

    /**
     * Runs one search after a one-second delay. The result is written to mSearchMessageList on the
     * background thread and shown in onPostExecute. A storage error leaves the previous results in
     * place.
     */
    public class SearchMessageTask extends AsyncTask<Void, Void, Void> {
        private String searchKey;

        public SearchMessageTask(String searchKey) {
            this.searchKey = searchKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This sleep is the debounce: searchMessages cancels with interruption, which ends
                // the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
            // A task cancelled during the wait skips its query. AsyncTask also skips onPostExecute
            // for cancelled tasks.
            if (!isCancelled()) {
                try {
                    if (isRecipientView) {
                        // Recipient view uses full-text search when the licence allows it and
                        // matches recipients otherwise.
                        if (MCLicenseManager.isMessageTextSearchEnabled() &&
                                !MCLicenseManager.isMessageTextSearchExpired()) {
                            mSearchMessageList = MobileCare.getMCStorage().searchMessagesByText(searchKey);
                        } else {
                            mSearchMessageList = MobileCare.getMCStorage().getMessagesByRecipients(searchKey);
                        }
                    } else {
                        // a leading '#' or '*' selects the tag search type
                        int type = 0;
                        // For example, "#urgent" becomes type 1 with key "urgent", and "*abc"
                        // becomes type 2 with key "abc". replaceFirst takes a regular expression,
                        // so the asterisk has to be escaped.
                        if (searchKey.startsWith("#")) {
                            type = 1;
                            searchKey = searchKey.replaceFirst("#", "");
                        }
                        else if (searchKey.startsWith("*")) {
                            type = 2;
                            searchKey = searchKey.replaceFirst("\\*", "");
                        }

                        mSearchMessageList = MobileCare.getMCStorage().getMessagesByTags(searchKey, type);
                    }
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("searchMessages", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Null only when no search has produced results yet, so nothing is shown.
            if (mSearchMessageList == null) {
                return;
            }
            if (mSearchMessageList.isEmpty()) {
                // The "not found" toast is shown only if it is not already on screen, so fast
                // typing does not queue repeats.
                if (msgNotFoundToast.getView() != null && !msgNotFoundToast.getView().isShown()) {
                    msgNotFoundToast.show();
                }
            }
            showMessageList(mSearchMessageList);
        }
    }

    /**
     * Controller callbacks that change this list. Each one moves to the UI thread with
     * runOnUiThread before touching mMessageList or the adapter.
     */
    public class MessageViewListener extends MCViewListener {

        @Override
        public void addNewMessages(List<Message> pagerMessageObjects) {

            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any non-null batch, even an empty one, reloads the whole list with a forced
                    // contact refresh; null is ignored.
                    if (pagerMessageObjects != null) {
                        populateMessages(true);
                    }
                }
            });
        }

        @Override
        public void updateMessageReadStatus(String msgId, long timestamp) {

            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mMessageList) {
                        int position = 0;
                        Iterator<Message> statusIterator = mMessageList.iterator();
                        while (statusIterator.hasNext()) {
                            Message msgObj = statusIterator.next();
                            if (msgObj.getId().equals(msgId)) {
                                mMessageList.get(position).setResponseStatus(1);
                                mMessageList.get(position).setResponseTime(timestamp);
                                if (mMessageListAdapter != null) {
                                    mMessageListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            position++;
                        }
                    }
                    // The host is told about a refresh whether or not a row matched.
                    if (mMessageListRefresh != null) {
                        mMessageListRefresh.onMessageListRefresh();
                    }
                }
            });
        }

        @Override
        public void updateMessageResponseStatus(String msgId, String responseStatus, long responseTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mMessageList) {
                        int position = 0;
                        Iterator<Message> statusIterator = mMessageList.iterator();
                        while (statusIterator.hasNext()) {
                            Message msgObj = statusIterator.next();
                            if (msgObj.getId().equals(msgId)) {
                                // Only the exact, case-sensitive string "ACCEPTED" maps to 6; any
                                // other status maps to 7.
                                mMessageList.get(position).setResponseStatus(responseStatus.equals("ACCEPTED") ? 6 : 7);
                                mMessageList.get(position).setResponseTime(responseTime);
                                if (mMessageListAdapter != null) {
                                    mMessageListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            position++;
                        }
                    }
                }
            });
        }

        /**
         * A recalled message triggers a full forced reload instead of removing the single row by
         * id.
         */
        @Override
        public void removeRecalledMessage(String msgId) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateMessages(true);
                }
            });
        }

        @Override
        public void removeOutboxMessage(String msgId) {

        }

        @Override
        public void updateMessageDeliveredStatus(String msgId, long deliveredAt) {

        }

        @Override
        public void updateMessageDeliveryPendingStatus(String msgId,
                                                       MessageStatusReport statusreport) {

        }

        @Override
        public void updateMessageDeliveryFailedStatus(String msgId, long failedAt) {

        }
    }

    /**
     * Controller-driven auto refresh: ignored in the archived view, otherwise it starts a
     * non-forced contact refresh and reload.
     */
    public class MessageRecipientsRefreshListener extends AutoRefreshListener {

        @Override
        public void refreshContactStatus() {
            if (viewType == ARCHIVED) {
                return;
            }

            refreshContactsTask = new RefreshContactsTask(false);
            refreshContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Refreshes contact status for every message user and then reloads the same list as
     * fetchMessages. Contact errors are only logged, so the reload still happens; a storage error
     * on the reload returns null.
     */
    public class RefreshContactsTask extends AsyncTask<Void, Void, ArrayList<Message>> {
        private boolean forcedRefresh = false;

        public RefreshContactsTask(boolean isForced) {
            forcedRefresh = isForced;
        }

        @Override
        protected ArrayList<Message> doInBackground(Void... params) {
            try {
                ArrayList<String> aliasList = MobileCare.getMCStorage()
                        .getMessageUsers();
                MCController.getInstance().refreshContactStatus(forcedRefresh,
                        aliasList);
            } catch (UnavailableStorageException | NetworkException |
                    IOException | AddressbookException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }

            ArrayList<Message> pagerMsgObjects = null;
            try {
                if (isRecipientView) {
                    pagerMsgObjects = MobileCare.getMCStorage().getUnArchivedMessagesByRecipients(null);
                } else {
                    pagerMsgObjects = MobileCare.getMCStorage().getMessagesByTags(null, 0);
                }
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }

            return pagerMsgObjects;
        }

        @Override
        protected void onPostExecute(ArrayList<Message> pagerMsgObjects) {
            super.onPostExecute(pagerMsgObjects);
            // The result is dropped if the archived view opened while the task ran, if the task
            // was cancelled, or if the reload failed. The spinner is still stopped so a swipe
            // refresh never stays stuck.
            if (viewType == ARCHIVED || isCancelled() || pagerMsgObjects == null) {
                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                return;
            }
            // mMessageList takes the fresh list first. showMessageList below then clears and
            // refills it again with either this list or the search results.
            mMessageList.clear();
            mMessageList.addAll(pagerMsgObjects);

            if (mMessageListRefresh != null) {
                mMessageListRefresh.onMessageListRefresh();
            }

            // During a search the results stay on screen instead of the full list that was just
            // loaded.
            if (isSearchMode && mSearchMessageList != null) {
                showMessageList(mSearchMessageList);
            } else {
                showMessageList(pagerMsgObjects);
            }

            // The selection is restored only when the host listens for refreshes.
            if (mMessageListRefresh != null) {
                mMessageListView.setItemChecked(getNewCurSelPosition(), true);
                mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
                mMessageListView.setSelection(getNewCurSelPosition());
            }

            // Only recipient view has the archived footer, so the count is refreshed here.
            if (isRecipientView) {
                showFooter();
            }

            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index derived from threadId is saved, not mCurSelPosition, so the restored row
        // follows the selected thread.
        outState.putInt(KEY_SELECTED_POSITION, getNewCurSelPosition());
    }

    /**
     * Selects a thread opened elsewhere. Setting the title to "by recipient" and calling
     * onOptionsItemSelected forces recipient view. The id match ignores case: with threads t1, t2,
     * t3, "T2" gives row 1. If no row matches, threadId stays null and the check moves to -1.
     */
    public void onConversationLoaded(String threadId) {
        if (tagRecipient != null) {
            tagRecipient.setTitle(getString(R.string.by_recipient));
            onOptionsItemSelected(tagRecipient);
        }

        // This point is reached in tag view only when the toolbar item does not exist, because
        // otherwise the call above switched to recipient view.
        if (!isRecipientView) {
            return;
        }

        mCurSelPosition = -1;
        this.threadId = null;
        int cnt = 0;
        for (Message msg : mMessageList) {
            if (!msg.getThreadId().equalsIgnoreCase(threadId)) {
                cnt++;
            } else {
                mCurSelPosition = cnt;
                this.threadId = mMessageList.get(cnt).getThreadId();
                mMessageListView.setItemChecked(cnt, true);
                mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
                break;
            }
        }

        if (getNewCurSelPosition() == -1 && mMessageListView != null) {
            mMessageListView.setItemChecked(getNewCurSelPosition(), true);
            mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
        }
    }

    /**
     * Selects the first conversation whose first tag equals the given tag, ignoring case. In tag
     * view it only selects. From recipient view it first switches to tag view, clears search mode
     * and the query, reloads, selects, and on tablets opens the row.
     */
    public void onTagConversationLoaded(String tag) {
        setSearchServerViewVisibility(false);
        if (!isRecipientView) {
            int cnt = 0;
            for (Message msg : mMessageList) {
                if (!msg.getTagList().get(0).equalsIgnoreCase(tag)) {
                    cnt++;
                } else {
                    mCurSelPosition = cnt;
                    this.threadId = mMessageList.get(cnt).getThreadId();
                    mMessageListView.setItemChecked(cnt, true);
                    mMessageListView.smoothScrollToPosition(cnt);
                    mMessageListView.setSelection(cnt);
                    break;
                }
            }

            // After a tag is shown the toggle reads "by recipient", so the next tap switches back.
            if (tagRecipient != null) {
                tagRecipient.setTitle(R.string.by_recipient);
            }

            return;
        }

        isRecipientView = false;
        isSearchMode = false;
        searchView.setQuery("", false);

        // populateMessages fetches synchronously, so the loop below already sees the tag-grouped
        // list; the background refresh reloads it again later.
        populateMessages(false);

        int cnt = 0;
        for (Message msg : mMessageList) {
            if (!msg.getTagList().get(0).equalsIgnoreCase(tag)) {
                cnt++;
            } else {
                mCurSelPosition = cnt;
                this.threadId = mMessageList.get(cnt).getThreadId();
                mMessageListView.setItemChecked(cnt, true);
                mMessageListView.smoothScrollToPosition(cnt);
                mMessageListView.setSelection(cnt);
                break;
            }
        }

        if (MobileCare.sIsTablet) {
            // If no tag matched, the position comes from whatever threadId was set before.
            onItemClick(mMessageListView, null, getNewCurSelPosition(), 0);
        }
    }

    /**
     * Clearing both fields makes getNewCurSelPosition give -1, which moves the check and scroll to
     * that index.
     */
    public void removeSelection() {
        mCurSelPosition = -1;
        threadId = null;
        mMessageListView.setItemChecked(getNewCurSelPosition(), true);
        mMessageListView.smoothScrollToPosition(getNewCurSelPosition());
    }

    /**
     * Builds the toolbar menu and keeps references to its items. The broadcast item is shown only
     * for users with broadcast enabled, and the search hint depends on whether message text search
     * is licensed and not expired.
     */
    private void inflateMenu() {
        toolbar.inflateMenu(R.menu.menu_message_list);

        //set menu
        menu = toolbar.getMenu();
        searchItem = menu.findItem(R.id.action_search);
        composeBroadcast = menu.findItem(R.id.compose_broadcast);
        tagRecipient = menu.findItem(R.id.tag_recipient);

        if (MobileCare.getAppUser().isBroadcastEnabled()) {
            composeBroadcast.setVisible(true);
        }

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            if (MCLicenseManager.isMessageTextSearchEnabled() &&
                    !MCLicenseManager.isMessageTextSearchExpired()) {
                searchView.setQueryHint(getString(R.string.lbl_search));
            } else {
                searchView.setQueryHint(getString(R.string.hint_message_search));
            }
        }
    }

    /**
     * Archives or unarchives the thread at a list position. The thread id at that position is
     * captured when the context menu is used, so later list changes do not affect the target.
     */
    private class ArchiveMessageTask extends AsyncTask<Void, Void, Boolean> {
        int mMsgPos;
        String mThreadId;
        boolean mIsArchived;
        MCCustomProgressDialog mProgressDialog;

        public ArchiveMessageTask(int msgPos, boolean isArchived) {
            mMsgPos = msgPos;
            mThreadId = mMessageList.get(msgPos).getThreadId();
            mIsArchived = isArchived;
        }

        /**
         * A new progress dialog is created per task, since the field starts null, and its text
         * names the operation being run.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new MCCustomProgressDialog(actContext, false,
                        mIsArchived ? "Archive is in progress..." : "Unarchive is in progress...");
                mProgressDialog.show();
            }
        }

        /**
         * Any network, IO or storage exception results in false, which onPostExecute reports as a
         * failure snackbar.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses the thread id captured when the task was created.
                return MCController.getInstance().archiveMessageThread(mThreadId, mIsArchived);
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * The parameter is the success result, not the archive direction. On success it removes
         * the first row with the captured thread id, reloads if the list became empty, and selects
         * the first row. Archiving also refreshes the footer count. The dialog is dismissed on
         * every outcome.
         */
        protected void onPostExecute(Boolean isArchived) {
            super.onPostExecute(isArchived);
            if (isArchived) {
                for (Iterator<Message> it = mMessageList.iterator(); it.hasNext(); ) {
                    if (it.next().getThreadId().equals(mThreadId)) {
                        it.remove();
                        break;
                    }
                }
                mMessageListAdapter.notifyDataSetChanged();
                // For example, unarchiving the last archived thread empties the list, and
                // fetchMessages then switches back to the default view.
                if (mMessageList.size() == 0) {
                    fetchMessages();
                }

                selectFirstItem();
                if (mIsArchived) {
                    showFooter();
                    notifyArchiveChat(getString(R.string.conversation_archived), true);
                } else {
                    notifyArchiveChat(getString(R.string.conversation_unarchived), true);
                }
            } else {
                notifyArchiveChat((mIsArchived?"Archive":"Unarchive") + " conversation failed. Please check your connectivity and try again later.", false);
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Success messages use a short snackbar with a green action and failures a long one with a red
     * action. The snackbar is anchored on the empty-list view, and its "OK" action dismisses it.
     */
    private void notifyArchiveChat(String msg, boolean status) {
        int duration = status ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
        snackBar = Snackbar.make(mScrollEmptyList, msg, duration);
        if (status) {
            snackBar.setActionTextColor(getResources().getColor(R.color.green));
        } else {
            snackBar.setActionTextColor(getResources().getColor(R.color.red));
        }

        snackBar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                snackBar.dismiss();
            }
        }).show();
    }
}
