/*
 * Keeps a session's chat messages in sync with the server and lets callers send messages and quit
 * the chat. setOnChatEventListener must run first. It subscribes to the binder's "comments" list
 * under a random id made in the constructor and sets the active flag, which sendMessage, quitChat,
 * getMessages and handleChatsOperated all check. Server results arrive through CommentSubscriber
 * into handleChatsOperated, which updates an id map and an ordered list together and reports new
 * messages to the listener. cleanup clears this state, unregisters the subscription and drops the
 * SDK references.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.content.Comment;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.core.SessionComponent;
import com.belrazo.meetsdk.error.SessionErrorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider, SessionComponent {

    static final String TAG = "a";
    /**
     * Both collections hold the same ChatMessage objects: the map gives lookup by comment id and
     * the list keeps arrival order for getMessages, so every add or delete must touch both.
     */
    private Map<String, ChatMessage> messagesById = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();

    //<editor-fold desc="Basic Variables ">
    private boolean active = false;
    /**
     * Receives batches of new messages from handleChatsOperated; it is set before the subscription
     * starts, so the first batch can reach it.
     */
    private OnChatEventListener listener;
    //订阅回调
    private String subscribeId;

    private MxBinderSdk binderSdk;
    private MeetingController sessionInteractor;

    private QuitListener quitListener;

    //</editor-fold>

    //<editor-fold desc="Constructors">
    public ChatProviderImpl(MxBinderSdk binderSdk, MeetingController sessionInteractor) {
        SdkLogger.warn(TAG, "ChatProviderImpl ");
        this.binderSdk = binderSdk;
        this.sessionInteractor = sessionInteractor;
        // One id names both the subscribe request and its registered listener, which lets cleanup
        // unregister by the same value.
        this.subscribeId = UUID.randomUUID().toString();
    }
    //</editor-fold>

    public void setQuitListener(ChatProviderImpl.QuitListener listener) {
        this.quitListener = listener;
    }


    //<editor-fold desc="SessionComponent Implements">
    @Override
    public void onDisconnected() {
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onReconnectTimeout() {
    }

    public void cleanup() {
        SdkLogger.warn(TAG, "cleanup, mEventLisener=" + listener + " mLiveSessionInteractor="
                + sessionInteractor + " mBinderSdk=" + binderSdk);
        // Clearing active first makes any later call or push fail its check instead of reaching
        // the fields nulled below.
        active = false;

        listener = null;
        messagesById.clear();
        messages.clear();
        if (binderSdk != null) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            binderSdk = null;
        }
        sessionInteractor = null;

    }
    //</editor-fold>

    //<editor-fold desc="ChatProvider Implements">

    public void setOnChatEventListener(OnChatEventListener listener, ApiCallback<Void> callback) {
        SdkLogger.warn(TAG, "setOnChatEventListener listener=" + listener);

        this.listener = listener;
        // binderSdk and sessionInteractor must still be non-null here; after cleanup they are
        // null.
        subscribeComments();
        active = true;

        if (callback != null) {
            // Completes once the subscribe request is sent, without waiting for the server's
            // answer.
            callback.onCompleted(null);
        }
    }

    @Override
    public void sendMessage(String message, ApiCallback<Void> callback) {
        if (!active) {
            if (callback != null) {
                // Code 260 maps in SessionErrorImpl to the "Component invalid" message.
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            }

            SdkLogger.error(TAG, "sendMessage failed because of invalid component");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        // Each message gets a fresh request id; SendChatCallback reports the server's answer to
        // the caller.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("text", message);
        binderSdk.sendRequest(request, new SendChatCallback(this, callback));
    }

    @Override
    public void quitChat(ApiCallback<Void> callback) {
        if (!active) {
            if (callback != null) {
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            }

            SdkLogger.error(TAG, "quitChat failed because of invalid component");
            return;
        }

        // The quit listener fires at most once: it is cleared afterwards, so a second quitChat
        // still completes its callback but notifies nobody.
        if (quitListener != null) {
            quitListener.onQuit();
            quitListener = null;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        if (!active) {
            SdkLogger.error(TAG, "Component invalid and return empty message list!");
            return new ArrayList<>();
        }

        // A copy, so callers cannot change the internal list; when inactive, a new empty list is
        // returned instead.
        return new ArrayList<>(messages);
    }

    //</editor-fold>



    //<editor-fold desc="request subscribe">
    private void subscribeComments() {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeId);

        req.setObjectId(sessionInteractor.getBinderId());
        // Marked as a subscription and sent with sendLongRequest; the listener is registered just
        // before sending so that an early response finds it.
        req.setSubscribe(true);
        req.addDataItem("property", "comments");

        binderSdk.registerSubscribeListener(subscribeId, new CommentSubscriber(this));
        binderSdk.sendLongRequest(req);
    }

    void handleChatsOperated(JsonResponseData jsonData) {
        if (!active) {
            SdkLogger.error(TAG, "do not handle onChatsOperated because of invalid component");
            return;
        }

        // Example: a push with id c1 and operation ADD creates a Comment and stores it in both
        // collections; a later c1 DELETE removes it from both; an unseen id with UPDATE becomes a
        // new message because the lookup returns null.
        List<JsonResponseData> commentsDatas = jsonData.datasWithKey("comments");
        List<ChatMessage> newMessages = new ArrayList<>();
        List<ChatMessage> editedMessages = new ArrayList<>();
        List<ChatMessage> removedMessages = new ArrayList<>();
        String sessionID = sessionInteractor.getBinderId();
        for (JsonResponseData commentData : commentsDatas) {
            String commentId = commentData.stringValueWithKey("id");
            String operation = commentData.stringValueWithKey("operation");
            ChatMessage cht = messagesById.get(commentId);
            // Unknown ids and ADD operations create a new message
            if (cht == null || "ADD".equals(operation)) {
                ChatMessage chat = new Comment(binderSdk, sessionID, commentId);
                newMessages.add(chat);
                messagesById.put(commentId, chat);
                messages.add(chat);
            } else if ("DELETE".equals(operation)) {
                ChatMessage removed = messagesById.remove(commentId);
                if (removed != null) {
                    messages.remove(removed);
                    removedMessages.add(removed);
                }
            } else if ("UPDATE".equals(operation)) {
                ChatMessage edited = messagesById.get(commentId);
                if (edited != null) {
                    editedMessages.add(cht);
                }
            } else {
                SdkLogger.error(TAG, "onChatsOperated Invalid Chat!!!");
            }
        }

        // Map and list are already updated at this point, so only the notification is skipped when
        // no listener is set.
        if (listener == null) {
            SdkLogger.error(TAG, "onChatsOperated NO Event Listener!");
            return;
        }

        // The listener receives only the newly created messages, and only when there is at least
        // one.
        if (newMessages.size() > 0) {
            listener.onReceiveMessages(this, newMessages);
        }



    }
    //</editor-fold>

    public interface QuitListener {

        /**
         * Called once from quitChat, then dropped.
         */
        void onQuit();
    }
}
