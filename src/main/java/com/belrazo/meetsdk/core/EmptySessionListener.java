/*
 * Response listener whose onResponse ignores every response and its where tag; the session it
 * stores is never read here.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class EmptySessionListener implements MxBinderSdk.OnResponseListener {
    final SessionCoreImpl session;

    EmptySessionListener(SessionCoreImpl session) {
        this.session = session;
    }

    @Override
    public void onResponse(JsonResponse jsonRepsonse, String where) {
    }
}
