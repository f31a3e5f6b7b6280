package com.belrazo.binder.meet;

import android.support.annotation.NonNull;

import com.belrazo.binder.content.Owner;

/**
 * Board manager interface
 */
public interface BoardManager extends ApiCallbacks {
    /**
     * State callbacks come from the board subscription. onStateChanged(false) fires on READY;
     * onStateChanged(true) fires only when up to date is reached without an earlier READY.
     */
    interface BoardListener {
        /**
         * Be notified when board is state changed.
         *
         * @param isUpToDate false when the board just became ready, true when it became up to date.
         */
        void onStateChanged(boolean isUpToDate);

        /**
         * Notifies that the board is up to date.
         */
        void onUpToDate();

        /**
         * Be notified when board is updated, the board name may be changed
         */
        void onBoardUpdated();

        /**
         * Be notified when board thumbnail is updated.
         */
        void onThumbnailUpdated();

        /**
         * Be notified when user is typing.
         *
         * @param typingOwner   The user who is typing.
         * @param timeTypingMS  The timestamp for typing message.
         */
        void onUserTyping(Owner typingOwner, long timeTypingMS);

        /**
         * Be notified when an error is reported.
         */
        void onError(int errorCode, String message);
    }

    /**
     * Set board listener.
     *
     * @param listener BoardListener.
     */
    void setListener(BoardListener listener);

    /**
     * Set binder id to start the board execution.
     *
     * @param binderId The id of the binder, must not be empty.
     */
    void setBinderId(@NonNull String binderId);

    /**
     * Be called when board usage is finished. No notifications are received after this has been called.
     */
    void release();
}
