/*
 * Keeps MeetSession.userState in step with the binder SDK and tells the session listener about
 * readiness, or about loss of a completed login.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class UserStateListener implements MxBinderSdk.OnUserStateListener {
   final MeetSession session;

   UserStateListener(MeetSession session) {
      this.session = session;
   }

   @Override
   public void onUserStateChanged(MxBinderSdk.UserState state) {
      SdkLogger.warn(MeetSession.TAG, "onUserStateChanged state=" + state);
      // binderSdk may already be null after cleanup, so the user id is logged only when it is
      // there.
      if(this.session.binderSdk != null) {
         SdkLogger.debug(MeetSession.TAG, "onUserStateChanged state=" + state + " userId=" + this.session.binderSdk.getUserId());
      }

      // A null state is ignored and leaves userState unchanged.
      if(state != null) {
         this.session.userState = state;
         // ONLINE always triggers onReady, whatever loginState is.
         if(this.session.userState == MxBinderSdk.UserState.ONLINE) {
            if(this.session.listener != null) {
               this.session.listener.onReady(this.session);
            }
         } else if(this.session.loginState == MeetSession.LoginState.Logined) {
            if(state == MxBinderSdk.UserState.OFFLINE) {
               if(this.session.listener != null) {
                  this.session.listener.onError(this.session, SessionErrorImpl.create(272, "User Offline"));
               }

               // Example: Logined then OFFLINE reports 272 and sets Logining, so a second OFFLINE
               // is only stored; any other state reports 273 and sets None.
               this.session.loginState = MeetSession.LoginState.Logining;
            } else {
               if(this.session.listener != null) {
                  this.session.listener.onError(this.session, SessionErrorImpl.create(273, "User Logout"));
               }

               this.session.loginState = MeetSession.LoginState.None;
            }
         }
      }

   }
}
