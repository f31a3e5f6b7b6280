/*
 * Handles a tap on a message row. It loads the recipients of the message's thread from storage,
 * marks in a global flag whether the thread is a group, and builds a map of recipients keyed by
 * user id. In the recipient view it passes that map to the selection callback. Otherwise it loads
 * the message's tags and passes the first tag to the callback instead.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.view.View;
import android.widget.AdapterView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageClickListener implements AdapterView.OnItemClickListener {

    /**
     * Positions passed to onItemClick index this list directly, so it must stay in step with the
     * adapter the listener is attached to.
     */
    private ArrayList<Message> messageList;
    private boolean isRecipientView;
    private String searchText;
    private MessageListeners.OnMessageSelectedListener messageSelCallback;

    public MessageClickListener(ArrayList<Message> messageList,
            boolean isRecipientView,
            MessageListeners.OnMessageSelectedListener messageSelCallback, String searchText) {
        super();
        this.messageList = messageList;
        this.isRecipientView = isRecipientView;
        this.searchText = searchText;
        this.messageSelCallback = messageSelCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedView,
            int selectedPosition, long id) {
        MCUtil.performClickVibrate();
        Message message = messageList.get(selectedPosition);
        ArrayList<Contact> tempRecipientList = new ArrayList<Contact>();
        // If storage is unavailable the list stays empty, so the size check below makes the tap do
        // nothing.
        try {
            tempRecipientList = MobileCare.getMCStorage()
                    .fetchRecipientDetails(message.getThreadId());
        } catch (UnavailableStorageException ex) {
            LogAdapter.trace("fetchRecipientDetails", ex);
        }
        if (tempRecipientList.size() != 0) {
            // For example, three recipients set the flag to true and a single recipient sets it to
            // false. The flag is static, so the last tapped thread decides it for all readers.
            MCUtil.IS_GROUP_THREAD = tempRecipientList.size() != 1 ? true
                    : false;
            HashMap<String, Contact> recipientMap = new HashMap<String, Contact>(
                    tempRecipientList.size());
            // When two contacts share a user id, the later one replaces the earlier one in the
            // map.
            for (Contact c : tempRecipientList) {
                recipientMap.put(c.getUserId(), c);
            }
            ParcelableMap<Contact> recipients = new ParcelableMap<Contact>(
                    recipientMap);

            if (isRecipientView) {
                messageSelCallback
                        .onMessageSelect(recipients, message.getThreadId(),
                                searchText, message.getUnseenCount());
            } else {
                // The tag path also needs at least one recipient, because it sits inside the
                // recipient-count check above. No tags, or a storage failure, means no callback.
                ArrayList<String> tags = null;
                try {
                    tags = MobileCare.getMCStorage().fetchMessageTags(
                            message.getId());
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("fetchMessageTags", e);
                }
                if (tags != null && tags.size() > 0)
                    messageSelCallback.onTagMessageSelect(tags.get(0));
            }
        }
    }
}
