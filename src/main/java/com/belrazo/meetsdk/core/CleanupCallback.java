/*
 * Holds the exact login module and binder SDK instances that MxSessionManager.cleanup captured
 * before clearing its own fields, so the disconnect result frees those instances and not whatever
 * the manager holds by then.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

/**
 * Releases the login module and the binder SDK once the disconnect finished.
 */
class CleanupCallback implements ApiCallback<Boolean> {

    final MxSessionManager manager;
    final MeetSession loginModule;
    final MxBinderSdk binderSdk;

    CleanupCallback(MxSessionManager manager, MeetSession module, MxBinderSdk binderSdk) {
        this.manager = manager;
        this.loginModule = module;
        this.binderSdk = binderSdk;
    }

    @Override
    public void onCompleted(Boolean success) {
        // Both outcomes run the same release steps, so a failed disconnect still frees the module
        // and the SDK; each null check lets the release go ahead when either one was absent.
        if (loginModule != null) loginModule.cleanup();
        if (binderSdk != null) binderSdk.cleanup();
    }

    @Override
    public void onFailed(SessionError error) {
        if (loginModule != null) loginModule.cleanup();
        if (binderSdk != null) binderSdk.cleanup();
    }
}
