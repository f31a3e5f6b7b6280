package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * ConversationFragment class is responsible for displaying list of all messages corresponding to specific thread and
 * sending messages,attachments to the particular chat window.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener,
        OnAttachmentSelectListener,
        MCConversationAdapter.OnCompleteMessageSelectListener,
        AdapterView.OnItemLongClickListener {


    private final ArrayList<Message> mConversationList = new ArrayList<>();
    private boolean mIsNewMessage;
    private String mThreadId;
    int unseenCount = 0;
    private ArrayList<String> userIdList;
    private int rangeStart;
    private MessageListeners.OnMessageSendListener mMessageSentCallback;
    private MessageListeners.OnMessageListRefreshListener mMessageListRefresh;
    private Activity actContext;
    /**
     * Static, so the pending flag is shared by every instance of this fragment and outlives any
     * one of them.
     */
    public static boolean isPendingMessage;
    private MCConversationAdapter mConversationListAdapter;
    private FrameLayout loadLayout;
    private FrameLayout layoutGallery;
    private String mPatientId;
    private TextView error;
    private int radioButtonSelected = 0;
    private ArrayList<Address> serverUserList;


    public class RefreshContactsTask extends AsyncTask<Void, Void, Void> {

        private boolean forcedRefresh = false;

        public RefreshContactsTask(boolean forced) {
            this.forcedRefresh = forced;
        }

        protected Void doInBackground(Void... voids) {

            try {
                ArrayList<String> stringArrayList = MobileCare.getMCStorage()
                        .getMessageUsers();
                MCController.getInstance().refreshContactStatus(forcedRefresh, stringArrayList);

            } catch (UnavailableStorageException | AddressbookException | IOException | NetworkException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (MobileCare.sIsTablet) {
                // The recipient list is built lazily on first completion and reused; the offline
                // notice is shown only for one-to-one chats.
                if (userIdList == null) {
                    userIdList = extractRecipientIdList();
                }
                if (userIdList.size() == 1) {
                    Address address = getRecipientDetails(userIdList);
                    showOfflineUserStatusMessage(address, false);
                }
                setUserStatusTablet();
            } else {
                setUserStatus();

            }
        }
    }


    protected class SearchContacts extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... lastSearchStr) {
            // The phonebook path searches local storage at once; the server path waits one second
            // first so rapid typing can cancel earlier searches before any network call.
            if (radioButtonSelected == R.id.radio_phonebook) {
                // The empty list is replaced on success; if storage is unavailable the search
                // shows no results instead of the old ones.
                serverUserList = new ArrayList<>();
                try {
                    serverUserList = MobileCare.getMCStorage()
                            .fetchPhoneBookContacts(lastSearchStr[0]);
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("showUserList->searchPhonebook:", e);
                }
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // no op
                }

                // check if the task is cancelled.
                if (isCancelled()) {
                    return null;
                }
                AddressbookSearchFilter addressbookSearchfilter = new AddressbookSearchFilter();
                addressbookSearchfilter.setSearchString(lastSearchStr[0]);
                // Searching for the string in the server storage
                try {
                    serverUserList = MCController.getInstance().searchServerUsers(
                            addressbookSearchfilter);
                } catch (NetworkException e) {
                    LogAdapter.error("showUserList->searchServerUsers::NetworkException");
                } catch (IOException e) {
                    LogAdapter.error("showUserList->searchServerUsers::IOException");
                } catch (AddressbookException e) {
                    LogAdapter.error("showUserList->searchServerUsers::AddressbookException");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The handler is signalled even when the search failed, so the user list always
            // redraws with whatever serverUserList holds.
            mHandler.sendEmptyMessage(1);
        }

    }


    public static class TimeComparator implements Comparator<Message> {

        @Override
        public int compare(Message message1, Message message2) {
            // Orders messages by ascending server time, oldest first; equal times keep their
            // relative order under a stable sort.
            if (message2.getServerTime() < message1.getServerTime())
                return 1;
            else if (message2.getServerTime() > message1.getServerTime())
                return -1;
            else
                return 0;
        }
    }


    public class MessageViewListener extends MCViewListener {

        @Override
        public void addNewMessages(List<Message> messages) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Any unseen count is cleared before the list refresh so the badge does not
                    // count messages that are about to be shown.
                    if (unseenCount != 0) {
                        updateCountAndPosition(0);
                    }
                    if (mMessageListRefresh != null) {
                        mMessageListRefresh.onMessageListRefresh();
                    }
                    // Without a thread id there is nothing to reload or acknowledge, so the
                    // reminder is also left running.
                    if (mThreadId != null) {
                        MCController.getInstance().stopMessageReminder(actContext);
                        fetchThreadConversations(mThreadId);
                        acknowledgeUnreadConversations();
                        // A forced refresh makes the contact status reload even if a recent copy
                        // exists, since new messages may come from users whose status changed.
                        RefreshContactsTask task = new RefreshContactsTask(true);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }
            });
        }

        @Override
        public void updateMessageDeliveredStatus(final String messageId, final long deliveryTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every status update locks mConversationList and runs on the UI thread, so a
                    // background reload cannot replace the list mid-scan; the index i tracks the
                    // position of msg for the setter calls.
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            // Only the first message with a matching id is changed; the loop stops
                            // there, so duplicates after it keep their old status.
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(1);
                                mConversationList.get(i).setResponseTime(deliveryTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });
        }

        @Override
        public void updateMessageReadStatus(final String messageId, final long readTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(4);
                                mConversationList.get(i).setReadTime(readTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });
        }

        @Override
        public void updateMessageResponseStatus(final String messageId, final String response,
                                                final long responseTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(
                                        (response.equals("ACCEPTED")) ? 6
                                                : 7);
                                mConversationList.get(i).setResponseTime(responseTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }

        @Override
        public void updateMessageDeliveryFailedStatus(final String messageId,
                                                      final long failedStatusTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(2);
                                mConversationList.get(i).setResponseTime(failedStatusTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }


        @Override
        public void updateMessageDeliveryPendingStatus(final String messageId, final MessageStatusReport report) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null id is ignored here, unlike the other update methods, where
                    // msg.getId().equals would still work but nothing would match.
                    if (messageId != null) {
                        int i = 0;

                        synchronized (mConversationList) {
                            for (Message msg : mConversationList) {
                                if (msg.getId().equals(messageId)) {
                                    Message temp1 = msg;
                                    LogAdapter.error("Previous message State was :" + (new Gson().toJson(temp1)));
                                    // The status cycle only ever lands on 4 unless the message was
                                    // already 4; from 4 it moves to 1, because the "!= 1" test is
                                    // then true, so the final branch setting 3 is reached only
                                    // when the status is both 4 and 1 at once.
                                    if (mConversationList.get(i).getResponseStatus()
                                            != 4)
                                        mConversationList.get(i).setResponseStatus(4);
                                    else if (mConversationList.get(i).getResponseStatus()
                                            != 1)
                                        mConversationList.get(i).setResponseStatus(1);
                                    else
                                        mConversationList.get(i).setResponseStatus(3);
                                    // Receiver, department and location are overwritten only when
                                    // a report is supplied; a null report changes the status
                                    // alone.
                                    if (report != null) {
                                        mConversationList.get(i).setReceivers(report.getRecipient());
                                        mConversationList.get(i).setSenderDepartment(report.getDepartment());
                                        mConversationList.get(i).setSenderLocation(report.getLocation());
                                    }
                                    if (mConversationListAdapter != null) {
                                        mConversationListAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                                i++;
                            }

                        }
                    }
                }
            });

        }

        @Override
        public void removeRecalledMessage(final String messageId) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                // Removing by index and breaking at once keeps the enhanced-for
                                // iterator from being advanced after the list changed, which would
                                // throw ConcurrentModificationException.
                                mConversationList.remove(i);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }

        @Override
        public void removeOutboxMessage(String messageId) {

        }
    }

    private class GetuserDetailsTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... userIds) {
            try {
                return MCController.getInstance().getUserDetails(userIds[0]);
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AddressbookException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            super.onPostExecute(result);
            // The contact detail screen opens only when the lookup succeeded; any network, IO or
            // addressbook error leaves the screen unchanged.
            if (result != null) {
                MCContactDetail.actionMCContactDetail(actContext, result,
                        null, "", true, null, null);
            }

        }

    }


    class SendMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... messageIds) {
            boolean result = false;
            try {
                result = MCController.getInstance().sendPager();

            } catch (NetworkException | IOException e) {
                LogAdapter.trace("SendMessageTask", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both send tasks clear the new-message and pending flags and report success to the
            // callback regardless of the send result, then reload the thread so its stored state
            // is shown.
            mIsNewMessage = false;
            isPendingMessage = false;

            fetchThreadConversations(mThreadId);
            if (mMessageSentCallback != null) {
                mMessageSentCallback.onMessageSent(true);
            }
        }
    }


    private class SendSingleMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... messageIds) {
            boolean result = false;
            try {
                result = MCController.getInstance().sendSinglePager(messageIds[0]);

            } catch (NetworkException | IOException e) {
                LogAdapter.trace("SendMessageTask", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mIsNewMessage = false;
            isPendingMessage = false;

            fetchThreadConversations(mThreadId);
            if (mMessageSentCallback != null) {
                mMessageSentCallback.onMessageSent(true);
            }
        }
    }

    public class AcknowledgeRead extends
            AsyncTask<ArrayList<String>, String, Boolean> {

        private ArrayList<String> messageIds = null;

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {
            messageIds = params[0];
            boolean boolVal = false;
            try {
                // Pending status notifications are cancelled before the acknowledgement, so they
                // go even if the acknowledgement then fails.
                MCController.getInstance().cancelMessageStatusNotification(MobileCare.app);
                boolVal = MCController.getInstance().acknowledgeThreadRead(messageIds);
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                LogAdapter.trace("AcknowledgeRead", e);
            }

            return boolVal;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The read flag written locally follows the server acknowledgement, so a failed
                // acknowledgement marks these messages unread again.
                if (result)
                    MobileCare.getMCStorage().updateMessageReadStatus(messageIds, true);
                else
                    MobileCare.getMCStorage().updateMessageReadStatus(messageIds, false);

            } catch (UnavailableStorageException e) {
                LogAdapter.trace("AcknowledgeRead", e);
            }
            fetchThreadConversations(mThreadId);

            if (mMessageSentCallback != null)
                mMessageSentCallback.onMessageListUpdate(false);

        }
    }

    public class PopulateConversationTask extends AsyncTask<Integer, Void, Void> {


        int errorCode = 0;
        String errorMessage = null;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                MCController.getInstance().reloadUserConfigParams();
                boolean signalToRefreshAdapter = true;
                ArrayList<Message> list = MCController.getInstance().fetchThreadConversations(mThreadId, 1);
                // The thread is marked 0 before the fetch result is known and switched to 1 on the
                // UI thread only when the page was short, so other readers of threadMap see 0
                // while more pages may exist.
                MCUtil.threadMap.put(mThreadId, 0);
                if (list != null) {
                    int size = list.size();
                    if (size > 0) {
                        // rangeStart records how many messages the first page returned, so a later
                        // page request can continue after them; it stays unchanged when the page
                        // is empty.
                        rangeStart = list.size();
                        // A full page of 20 or more means older messages may remain, so the
                        // loading row is kept; fewer than 20 means the thread is exhausted and the
                        // loader is hidden.
                        signalToRefreshAdapter = size >= 20 ? false : true;
                    }
                    if (signalToRefreshAdapter) {
                        actContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MCUtil.threadMap.put(mThreadId, 1);
                                loadLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                LogAdapter.trace("PopulateConversationTask", e);
            }

            try {
                // This runs even when the network fetch failed, so the list still shows whatever
                // was stored locally.
                updateMessageListFromDatabase();
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("PopulateConversationTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (MobileCare.sIsTablet && MCController.getInstance().canPickFromGallery()) {
                layoutGallery.setVisibility(View.VISIBLE);
            }
            // errorCode starts at 0 and nothing in this task raises it, so only the success branch
            // runs as the code stands.
            if (errorCode > 0) {
                Toast.makeText(
                        actContext,
                        "2131689612"
                                + "\n"
                                + actContext.getString(R.string.errorCode)
                                + " " + errorCode, Toast.LENGTH_LONG).show();


            } else {
                acknowledgeUnreadConversations();

                // The list and patient preview are shown only when at least one message was
                // loaded; an empty thread leaves the view as it was.
                if (!mConversationList.isEmpty()) {
                    showConversationsList();
                    if (mPatientId != null) {
                        setPatientRecordPreview();
                    }
                }

            }
        }
    }
}
