/*
 * Completes the token LOGIN: SUCCESS sets loginState to Logined and completes the callback with
 * null; any other code type sets None and fails with code 257 and the response text.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class TokenLoginResponseListener implements MxBinderSdk.OnResponseListener {
   final MeetSession session;
   final ApiCallback callback;

   TokenLoginResponseListener(MeetSession session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onResponse(JsonResponse response, String requestId) {
      SdkLogger.warn("loginWithOrgId()", "response={}" + response);
      if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
         this.session.loginState = MeetSession.LoginState.Logined;
         // callback has no null check, so connectWithAccessToken must be given one.
         this.callback.onCompleted(null);
      } else {
         this.session.loginState = MeetSession.LoginState.None;
         this.callback.onFailed(SessionErrorImpl.create(257, response.toString()));
      }

   }
}
