/*
 * Follows one board's live updates through the SDK and turns the server's responses into
 * BoardListener callbacks. setBinderId stores the binder id and sends a SUBSCRIBE_BOARD request
 * whose id is registered with a BoardSubscribeListener, and that listener hands every response
 * back to handleSubscribeResponse. handleSubscribeResponse tracks the board state (ready, up to
 * date or none) and then passes the same response to handleEvents, which maps each event name to a
 * thumbnail, update or typing callback. release unregisters the subscription and clears the
 * listener, so no callback fires after it.
 */
package com.belrazo.binder.meet;

import android.support.annotation.NonNull;

import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Owner;
import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.binder.sdk.BoardStates;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BoardManagerImpl implements BoardManager {

    private static final TagLogger log = TagLoggerFactory.createForClass(BoardManagerImpl.class);
    private MxBinderSdk sdk;
    /**
     * Request id of the board subscription, or null when there is none; it is kept across
     * setBinderId calls so only one BoardSubscribeListener is registered for it.
     */
    private String subscribeId;
    private String eventSubscribeId;
    private BoardListener listener;
    /**
     * Null before the first response and after release; handleSubscribeResponse treats null and
     * NONE alike when deciding whether an up-to-date state also means the board just became ready.
     */
    private BoardStates.State boardState;
    private Note binderInfo;
    /**
     * One Owner per board-user id, so repeated typing events from the same user pass the same
     * Owner instance to the listener.
     */
    private Map<String, Owner> typingUsers;

    public BoardManagerImpl() {
        sdk = BinderSdkManager.getSdk();
        binderInfo = new Note();
        typingUsers = new HashMap<>();
    }

    @Override
    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBinderId(@NonNull String binderId) {
        // isEmpty rejects both null and "", and it throws before any state is touched.
        if (StringUtils.isEmpty(binderId))
            throw new IllegalArgumentException("<binderId> must not be empty!");
        binderInfo.setObjectId(binderId);
        // A second call re-sends SUBSCRIBE_BOARD under the same request id, with the newly stored
        // object id.
        subscribe();
    }

    @Override
    public void release() {
        // The board subscription is dropped first, while binderInfo still holds the object id that
        // the UNSUBSCRIBE_BOARD request needs.
        unsubscribeBoard();

        unsubscribeEvents();

        this.boardState = null;

        // Every listener call in this class is guarded by a null check, so a response handled
        // after release only updates fields.
        this.listener = null;

    }


    /**
     * Handle response of subscribe board
     *
     * @param response json response entity
     */
    void handleSubscribeResponse(JsonResponse response) {
        // Example: READY followed by UPTODATE gives onStateChanged(false) and then onUpToDate;
        // UPTODATE arriving first (state null or NONE) gives onStateChanged(true) and then
        // onUpToDate.
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        log.logError("onSubscribeResponse(), code={}", codeType);

        JsonResponseData datas = response.getDatas();

        if (codeType != JsonResponse.ResponseCodeType.ERROR) {
            if (datas != null) {
                String state = datas.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    boardState = BoardStates.State.READY;
                    if (listener != null)
                        listener.onStateChanged(false);
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    if (boardState == null || boardState == BoardStates.State.NONE) {
                        if (listener != null)
                            listener.onStateChanged(true);
                    }
                    // The state is set after the check above, so onStateChanged(true) fires only
                    // on the first UPTODATE, while onUpToDate fires on every one.
                    boardState = BoardStates.State.UPTODATE;
                    if (listener != null)
                        listener.onUpToDate();
                } else if ("MEET_STATE_UPTODATE".equals(state)) {

                }

                // Events are read from every non-error response that carries data, whatever its
                // state value is.
                handleEvents(response);
            }
        } else {
            // On an error, a READY state in the data still marks the board ready; an error with no
            // data resets the state to NONE, so a later UPTODATE will again report
            // onStateChanged(true).
            if (datas != null) {
                String state = datas.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    boardState = BoardStates.State.READY;
                    if (listener != null)
                        listener.onStateChanged(false);
                }
            } else {
                boardState = BoardStates.State.NONE;
            }
            // Only errors with code 1001 reach listener.onError; any other error code changes the
            // state alone.
            if (response.getErrorCode() == 1001)
                if (listener != null)
                    listener.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Handle received events
     *
     * @param response json response object
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            log.logDebug("handleEvents(), no response content!");
            return;
        }

        JsonResponseData datas = response.getDatas();
        // Events come as a list under "event"; each entry's "name" selects the callback, and
        // unknown names are skipped.
        if (datas != null && datas.hasKey("event")) {
            List<JsonResponseData> eventDatas = datas.datasWithKey("event");
            if (eventDatas != null) {
                for (JsonResponseData eventData : eventDatas) {
                    String eventName = eventData.stringValueWithKey("name");

                    if ("BOARD_THUMBNAIL_UPDATED".equals(eventName)) {
                        if (listener != null)
                            listener.onThumbnailUpdated();
                    } else if ("BOARD_NAME_UPDATED".equals(eventName) || "BOARD_UPDATED".equals(eventName)) {
                        if (listener != null)
                            listener.onBoardUpdated();
                    } else if ("BOARD_USER_IS_TYPING".equals(eventName)) {
                        if (listener != null) {
                            String typingOwnerId = eventData.stringValueWithKey("boarduser_id");
                            // The typing time is read from "timestamp", and the user id from
                            // "boarduser_id".
                            long timeTypingMS = eventData.longValueWithKey("timestamp");
                            Owner typingOwner = null;
                            typingOwner = typingUsers.get(typingOwnerId);
                            // The first event from a user creates an Owner carrying that id and
                            // the binder's object id and caches it; later events reuse it.
                            if (typingOwner == null) {
                                typingOwner = new Owner();
                                typingOwner.setId(typingOwnerId);
                                typingOwner.setObjectId(binderInfo.getObjectId());
                                typingUsers.put(typingOwnerId, typingOwner);
                            }
                            listener.onUserTyping(typingOwner, timeTypingMS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribe board data
     */
    private void subscribe() {
        // A new id and listener are created only when there is no live subscription;
        // unsubscribeBoard clears the id, so the next subscribe registers a fresh one.
        if (StringUtils.isEmpty(subscribeId)) {
            subscribeId = UUID.randomUUID().toString();
            sdk.registerSubscribeListener(subscribeId, new BoardSubscribeListener(this));
        }

        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        request.setObjectId(binderInfo.getObjectId());
        // The request id equals the registered subscription id, which is how the SDK's responses
        // reach the BoardSubscribeListener.
        request.setRequestId(subscribeId);
        request.setSubscribe(true);

        log.logError("subscribe(), req={}", request);
        sdk.sendLongRequest(request);
    }

    /**
     * Unsubscribe board data, and clean up
     */
    private void unsubscribeBoard() {
        // Does nothing when there is no subscription, so release before setBinderId, or release
        // twice, sends no request.
        if (!StringUtils.isEmpty(subscribeId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
            request.setObjectId(binderInfo.getObjectId());
            // The unsubscribe request gets its own new id and a null response listener, so its
            // outcome is not observed here.
            request.setRequestId(UUID.randomUUID().toString());
            sdk.sendRequest(request, null);

            // remove the original listener
            log.logError("cleanup(), mBinderSubscribeRequestId={}", subscribeId);
            // Unregistering and clearing the id together keep subscribeId null exactly when no
            // listener is registered.
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private void unsubscribeEvents() {
        // Same pattern as unsubscribeBoard for the event subscription id, but no request is sent.
        if (!StringUtils.isEmpty(eventSubscribeId)) {
            // remove the original listener
            sdk.unregisterSubscribeListener(eventSubscribeId);
            eventSubscribeId = null;
        }
    }

}
