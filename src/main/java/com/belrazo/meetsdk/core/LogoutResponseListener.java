/*
 * Turns the LOGOUT response into a call on the optional callback: success passes null, any other
 * code type gives error code 1 carrying the response text.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class LogoutResponseListener implements MxBinderSdk.OnResponseListener {
   final MeetSession session;
   final ApiCallback callback;

   LogoutResponseListener(MeetSession session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onResponse(JsonResponse response, String requestId) {
      // Every response is logged at warn level before it is classified.
      SdkLogger.warn(MeetSession.TAG, "logout->onReponse response=" + response);
      if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
         if(this.callback != null) {
            this.callback.onCompleted(null);
         }
      } else if(this.callback != null) {
         this.callback.onFailed(SessionErrorImpl.create(1, response.toString()));
      } else {
         SdkLogger.error(MeetSession.TAG, "logout error=" + response);
      }
   }
}
