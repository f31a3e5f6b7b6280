/*
 * Holds one client's login to the binder SDK. The connect methods store credentials, register a
 * user-state listener and logger, then send LOGOUT, whose callback sends LOGIN by token or by
 * client credentials. The login response listeners move loginState from Logining to Logined or
 * None, while UserStateListener tracks userState and reports readiness or loss to listener. After
 * disconnect or cleanup the SDK reference is null, so login throws and logout only warns.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MeetSession {
   /**
    * Set in the constructor and nulled by cleanup; login and logout test it for null before
    * sending.
    */
   MxBinderSdk binderSdk;
   /**
    * Package-visible; UserStateListener calls it only when it is non-null.
    */
   MeetSession.SessionListener listener;
   MxBinderSdk.UserState userState;
   static final String TAG;
   private String clientId;
   private String secret;
   private String orgId;
   private String uniqueId;
   private String accessToken;
   /**
    * Logining while a LOGIN request is in flight, then Logined or None from the response;
    * UserStateListener may lower it later.
    */
   MeetSession.LoginState loginState;

   public MeetSession(MxBinderSdk binderSdk) {
      this.userState = MxBinderSdk.UserState.NONE;
      this.loginState = MeetSession.LoginState.None;
      this.binderSdk = binderSdk;
   }

   public void connectWithAccessToken(String accessToken, ApiCallback<Void> callback) {
      SdkLogger.debug(TAG, "connectWithAccessToken ");
      // Clearing uniqueId and setting accessToken makes login take the token path.
      this.uniqueId = null;
      this.accessToken = accessToken;
      // Listeners are registered before any request, so state changes during logout and login are
      // seen; this needs a non-null binderSdk.
      this.setBinderSdkListeners(callback);
      // Logout comes first; AccessTokenConnectCallback logs in whether or not it succeeds.
      this.logout(new AccessTokenConnectCallback(this, callback));
   }

   public void connectWithUniqueId(String clientId, String secret, String orgId, String uniqueId, ApiCallback<Void> callback) {
      SdkLogger.debug(TAG, "connectWithUniqueId ");
      // Nulling accessToken makes login use the client credentials even if a token was set
      // earlier.
      this.accessToken = null;
      this.clientId = clientId;
      this.secret = secret;
      this.orgId = orgId;
      this.uniqueId = uniqueId;
      this.setBinderSdkListeners(callback);
      this.logout(new UniqueIdConnectCallback(this, callback));
   }

   public void disconnect(ApiCallback<Boolean> callback) {
      SdkLogger.debug(TAG, "disconnect callback=" + callback);
      // With no SDK, disconnect does nothing and the callback is not called.
      if(this.binderSdk != null) {
         // logout sends its request while binderSdk is still set; cleanup then nulls it, and
         // DisconnectCallback reports the response later.
         this.logout(new DisconnectCallback(this, callback));
         this.cleanup();
      }

   }

   public void cleanup() {
      SdkLogger.warn(TAG, "cleanup");
      // Both states go back to their initial values, as in the constructor.
      this.loginState = MeetSession.LoginState.None;
      this.userState = MxBinderSdk.UserState.NONE;
      this.binderSdk = null;
   }

   private void setBinderSdkListeners(ApiCallback<Void> callback) {
      SdkLogger.warn(TAG, "setBinderSdkListener callback=" + callback);
      this.binderSdk.addUserStateListener(new UserStateListener(this));
      this.binderSdk.setLogger(new LoggerAdapter(this));
   }

   final void login(ApiCallback<Void> callback) {
      // A non-empty token wins; otherwise the unique-id credentials are sent, even if some are
      // null.
      if(!TextUtils.isEmpty(this.accessToken)) {
         this.loginWithAccessToken(callback);
      } else {
         this.loginWithUniqueId(callback);
      }

   }

   private void loginWithUniqueId(ApiCallback<Void> callback) {
      SdkLogger.debug(TAG, "loginWithUniqueId");
      if(this.binderSdk == null) {
         throw new IllegalStateException("The SDK must not be null");
      } else {
         // Logining is set before the send; OrgLoginResponseListener later sets Logined or None.
         this.loginState = MeetSession.LoginState.Logining;
         JsonRequest request = new JsonRequest("LOGIN");
         // Each request gets a fresh random UUID as its id.
         request.setRequestId(UUID.randomUUID().toString());
         request.addDataItem("type", "client");
         request.addDataItem("client_id", this.clientId);
         request.addDataItem("secret", this.secret);
         request.addDataItem("unique_id", this.uniqueId);
         // org_id is sent only for a non-empty orgId; null and empty both omit it.
         if(!StringUtils.isEmpty(this.orgId)) {
            request.addDataItem("org_id", this.orgId);
         }

         this.binderSdk.sendRequest(request, new OrgLoginResponseListener(this, callback));
      }
   }

   private void loginWithAccessToken(ApiCallback<Void> callback) {
      if(this.binderSdk == null) {
         throw new IllegalStateException("The SDK must not be null");
      } else {
         this.loginState = MeetSession.LoginState.Logining;
         JsonRequest request = new JsonRequest("LOGIN");
         request.setRequestId(UUID.randomUUID().toString());
         // Token login sends only the type and the token.
         request.addDataItem("type", "token");
         request.addDataItem("token", this.accessToken);
         this.binderSdk.sendRequest(request, new TokenLoginResponseListener(this, callback));
      }
   }

   public void logout(ApiCallback<Boolean> callback) {
      if(this.binderSdk == null) {
         // No request goes out and the callback is not called in this case.
         SdkLogger.warn(TAG, "logout mBinderSdk is null");
      } else {
         SdkLogger.debug(TAG, "logout start currentUserId=" + this.binderSdk.getUserId());
         String logoutRequestId = UUID.randomUUID().toString();
         JsonRequest logoutRequest = new JsonRequest("LOGOUT");
         logoutRequest.setRequestId(logoutRequestId);
         this.binderSdk.sendRequest(logoutRequest, new LogoutResponseListener(this, callback));
      }
   }

   static {
      TAG = "d";
   }

   public interface SessionListener {
      void onReady(MeetSession session);

      void onError(MeetSession session, SessionError error);
   }

   public enum LoginState {
      None,
      Initialing,
      Logining,
      Logined;

      private LoginState() {
      }
   }
}
