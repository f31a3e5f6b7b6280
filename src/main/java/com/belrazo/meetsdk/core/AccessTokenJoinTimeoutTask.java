package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.error.SessionErrorImpl;

/**
 * Join deadline of the access-token join; fails the join with code 4 if no result has arrived.
 */
class AccessTokenJoinTimeoutTask implements Runnable {
    final MxSessionManager owner;

    AccessTokenJoinTimeoutTask(MxSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.joinCallback != null) {
            owner.cleanup();
            owner.joinCallback.onFailed(SessionErrorImpl.createFromCode(4));
            owner.joinCallback = null;
        }
    }
}
