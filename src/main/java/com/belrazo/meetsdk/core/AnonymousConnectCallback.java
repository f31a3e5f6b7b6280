/*
 * Continues an anonymous join after the logout sent by AnonymousJoinTask; either outcome asks
 * owner.createSession for the task's sessionId, and only the result callback differs.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AnonymousConnectCallback implements ApiCallback<Boolean> {
   final AnonymousJoinTask parentTask;

   AnonymousConnectCallback(AnonymousJoinTask parentTask) {
      this.parentTask = parentTask;
   }

   @Override
   public void onCompleted(Boolean loggedin) {
      SessionApi.SessionParams params = new SessionApi.SessionParams();
      params.sessionId = this.parentTask.sessionId;
      this.parentTask.owner.createSession(params, this.parentTask.owner, new AnonymousJoinCallback(this));
   }

   @Override
   public void onFailed(SessionError error) {
      // A failed logout still goes on to createSession; AnonymousJoinFailureCallback then handles
      // that result.
      SessionApi.SessionParams params = new SessionApi.SessionParams();
      params.sessionId = this.parentTask.sessionId;
      this.parentTask.owner.createSession(params, this.parentTask.owner, new AnonymousJoinFailureCallback(this));
   }
}
