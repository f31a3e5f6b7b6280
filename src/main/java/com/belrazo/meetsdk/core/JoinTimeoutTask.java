/*
 * Runs when the 30-second timeout posted by joinWithUniqueId fires, and fails that join with error
 * code 4 if it is still waiting.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.error.SessionErrorImpl;

class JoinTimeoutTask implements Runnable {
    final MxSessionManager manager;

    JoinTimeoutTask(MxSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.joinCallback != null) {
            // cleanup does not clear joinCallback, so it can still be read here. Nulling it
            // afterwards lets a new join pass the in-flight check.
            manager.cleanup();
            manager.joinCallback.onFailed(SessionErrorImpl.createFromCode(4));
            manager.joinCallback = null;
        }
    }
}
