/*
 * Implements the SDK facade on top of a core object: requests are serialised JSON strings sent to
 * the core, and the core's string replies are parsed into JsonResponse objects and passed to
 * listeners. init creates the core, registers with NetworkNotifier for network-type changes, and
 * opens long-lived subscriptions for connection state, user state, group/org state, cloud storage
 * usage and, if a listener is set, push notifications; each is keyed by a random UUID request id.
 * cleanup cancels these subscriptions and drops the core. One-shot requests go through sendRequest
 * with a per-request callback. Long requests send core callbacks to this object's onResponse,
 * which dispatches by request id to mLongRequestListeners. The subscription callbacks update the
 * cached user id, user state and connection state that the getters return.
 */
package com.belrazo.isdk.impl;

import android.os.Bundle;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * MxBinderSdk interface's implement class.
 */
public class MxBinderSdkImpl implements MxBinderSdk, MxBinderSdkCore.OnCoreResponseListener, Observer {

    private static final String TAG = "MxBinderSdkImpl";

    private static final String RESOURCES = "resources";
    /**
     * Last segment of the per-user temp folder built in getResourceTempFolder.
     */
    private static final String TMP_RESOURCES = "tmp";

    /**
     * Folder name used by getResourceTempFolder while no user id is known.
     */
    public static final String ANONYMOUS_USER = "anonymous";

    /**
     * Created in init and set back to null in cleanup; methods that check it for null treat null
     * as "SDK not initialised".
     */
    private MxBinderSdkCore mISDKCore;
    /**
     * Stays null until subscribeUserStateUpdate runs in the first init, so addUserStateListener
     * can report null before that.
     */
    private UserState mMyState;
    /**
     * Written by the connection-state subscription callback on every report and reset to NONE by
     * cleanup.
     */
    private ConnectionState mConntionState = ConnectionState.NONE;
    /**
     * Starts as WIFI, so isNetworkAvailable returns true until NetworkNotifier reports another
     * type.
     */
    private NetworkType mNetworkType = NetworkType.WIFI;
    /**
     * Set from "user_id" only when the reported user state is online or offline; other states and
     * cleanup leave the last value in place.
     */
    private String mSelfUserId;
    /**
     * The config's cachePath, the root under which per-user temp folders are created.
     */
    private String mDataRootFolder;

    private ArrayList<OnEventsListener> mListeners = new ArrayList<MxBinderSdk.OnEventsListener>();

    private ArrayList<OnUserStateListener> mUserStateListeners = new ArrayList<MxBinderSdk.OnUserStateListener>();

    private ArrayList<OnConnectionStateListener> mConnectionStateListeners = new ArrayList<MxBinderSdk.OnConnectionStateListener>();

    /**
     * Long-request id to subscriber, filled by registerSubscribeListener and read by
     * sendLongRequest (onExecute) and onResponse.
     */
    private HashMap<String, OnSubscribeListener> mLongRequestListeners = new HashMap<String, MxBinderSdk.OnSubscribeListener>();

    /**
     * Per-binder flag kept only in memory; cleanup clears it.
     */
    private Map<String, Boolean> mSendNotifications = new HashMap<String, Boolean>();

    /**
     * Ids of the two subscriptions registered directly with the core rather than through
     * mLongRequestListeners; cleanup uses them to unregister.
     */
    private String mConnectionStateRequestId;
    private String mUserStateRequestId;
    /**
     * True from the end of init until cleanup; cleanup does nothing while it is false.
     */
    private boolean mIsValid = false;
    /**
     * Remembered so that init can apply it to a core created later.
     */
    private LogLevel mLogLevel = LogLevel.DEBUG;

    /**
     * Non-empty while the group-state subscription is active; the unsubscribe method sends its
     * request under this same id and then clears it.
     */
    private String mGroupStateRequestId;
    private OnUserOrgStateListener mOnUserOrgStateListener;

    /**
     * Non-empty while the storage-usage subscription is active; the unsubscribe method uses it as
     * the request id and then clears it.
     */
    private String mStorageRequestId;
    private OnStorageUsageListener mOnStorageUsageListener;

    /**
     * Non-empty while push notifications are subscribed; subscribeNotification refuses to
     * subscribe again until unsubscribeNotification clears it.
     */
    private String mNotificationRequestId;
    private OnNotificationListener mOnNotificationListener;


    @Override
    public void init(BinderSdkConfig config) {
        Log.w(TAG, "init config=" + config);

        // The core is created once; a second init without cleanup reuses it and only calls its
        // init again.
        if (mISDKCore == null) {
            mISDKCore = new MxBinderSdkCoreWrapper();
            mISDKCore.setLogLevel(mLogLevel.getValue());
        }
        boolean bRet = mISDKCore.init(config.appPackageName, config.appName, config.domainUrl,
                config.cachePath, config.domainWss, config.isCrossDCEnable,
                config.domainResourceURL_CN, config.domainResourceURL_US,
                config.isLongConnectionPushNotificationOff, config.isSubscriptionDataOff,
                config.domainEmail);
        // Stored after the core init, whatever bRet is; getResourceTempFolder builds paths from
        // it.
        mDataRootFolder = config.cachePath;
        Log.d(TAG, "init(), bRet=" + bRet);
        Log.d(TAG, "init(), mDataRootFolder=" + mDataRootFolder);

        // register to network notifier
        NetworkNotifier.getInstance().addObserver(this);

        // The subscribe methods below send through mISDKCore, so the core must already exist at
        // this point.
        subscribeConnectionStates();
        subscribeUserStateUpdate();
        subscribeGroupState();
        subscribeStorageStatus();
        // Notifications are subscribed here only if a listener was set before init. A listener set
        // earlier cannot subscribe on its own, because subscribeNotification returns while the
        // core is null.
        if (mOnNotificationListener != null) {
            subscribeNotification();
        }
        mIsValid = true;
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup() mIsValid=" + mIsValid);
        // Returns early if init never ran or cleanup already ran.
        if (!mIsValid) {
            Log.w(TAG, "cleanup() SDK is invalid state!");
            return;
        }

        if (mISDKCore != null) {
            // The unsubscribe helpers send requests through sendRequest, which needs the core, so
            // they must run before mISDKCore is set to null below.
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();
            // These two subscriptions registered core listeners directly, so they are removed here
            // by id instead of through unregisterSubscribeListener.
            if (mConnectionStateRequestId != null) {
                mISDKCore.unregisterOnResponseListener(mConnectionStateRequestId);
            }
            if (mUserStateRequestId != null) {
                mISDKCore.unregisterOnResponseListener(mUserStateRequestId);
            }
            mISDKCore.cleanup();
            mISDKCore = null;
        }
        mUserStateListeners.clear();
        mConnectionStateListeners.clear();
        mLongRequestListeners.clear();
        mSendNotifications.clear();

        NetworkNotifier.getInstance().deleteObserver(this);

        mIsValid = false;
        // State is reset after the user-state listeners were cleared, so no listener hears about
        // the change to NONE.
        mConntionState = ConnectionState.NONE;
        mMyState = UserState.NONE;
        Log.d(TAG, "cleanup() end");
    }

    /********************************************************
     * Observer interfaces
     *******************************************************/
    @Override
    public void update(Observable observable, Object data) {
        // Only NetworkType payloads are recorded in mNetworkType and forwarded to the core.
        if (data instanceof NetworkType) {
            Log.d(TAG, "update(), network type: " + data);
            setNetworkType((NetworkType) data);

            // Before init or after cleanup there is no core; the type is still recorded so that
            // isNetworkAvailable reflects it.
            if (mISDKCore != null) {
                // register network to ISDK
                mISDKCore.setReachabilityNetworkStatus(((NetworkType) data).getCode());
            }
        }
    }

    @Override
    public void addEventListener(OnEventsListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(OnEventsListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
        if (listener != null) {
            // The list allows duplicates: adding the same listener twice makes it notified twice,
            // and one remove drops only one copy.
            mUserStateListeners.add(listener);
            // Replays the current state at once so a listener added after a change still learns
            // it; before the first init this value is null.
            listener.onUserStateChanged(mMyState);
        }
    }

    @Override
    public void removeUserStateListener(OnUserStateListener listener) {
        if (listener != null) {
            mUserStateListeners.remove(listener);
        }
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
        if (listener != null) {
            // Same duplicate rule as the user-state list.
            mConnectionStateListeners.add(listener);
            // notify current state to callback
            listener.onConnectionStateChanged(mConntionState);
        }
    }

    @Override
    public void removeConnectionStateListener(OnConnectionStateListener listener) {
        if (listener != null) {
            mConnectionStateListeners.remove(listener);
        }
    }

    @Override
    public void setOnNotificationListener(OnNotificationListener onNotificationListener) {
        mOnNotificationListener = onNotificationListener;
        // Passing null does not unsubscribe; the notification callback checks the field and drops
        // events while it is null.
        if(null != onNotificationListener) {
            // Does nothing if a notification subscription already exists or the core has not been
            // created yet.
            subscribeNotification();
        }
    }

    @Override
    public void setOnStorageUsageListener(OnStorageUsageListener storageUsageListener) {
        // Read at event time by the storage subscription callback, so it can be swapped or cleared
        // at any moment.
        mOnStorageUsageListener = storageUsageListener;
    }


    @Override
    public void setOnUserOrgStateListener(OnUserOrgStateListener onUserOrgStateListener) {
        // Read at event time by the group-state subscription callback.
        mOnUserOrgStateListener = onUserOrgStateListener;
    }

    @Override
    public String getResourceTempFolder() {
        // Example: cachePath "/data/cache" with user "u1" gives "/data/cache/u1/tmp/"; with no
        // user id yet it gives "/data/cache/anonymous/tmp/".
        String strUserId = TextUtils.isEmpty(getUserId()) ? ANONYMOUS_USER : getUserId();

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mDataRootFolder);
        // Avoids a doubled separator when cachePath already ends with one, for example
        // "/data/cache/".
        if (!mDataRootFolder.endsWith(File.separator)) {
            sBuffer.append(File.separator);
        }
        sBuffer.append(strUserId);
        sBuffer.append(File.separator);
        sBuffer.append(TMP_RESOURCES);
        sBuffer.append(File.separator); // make it a folder path
        File dirFile = new File(sBuffer.toString());
        // The mkdirs result is not checked; the path is returned either way.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return sBuffer.toString();
    }

    @Override
    public void uploadCrashReport(String filePath) {
        if (filePath == null) {
            Log.w(TAG, "<filePath> cannot be null!");
            return;
        }
        // Fire-and-forget: no response listener is registered and the core's return value is
        // discarded.
        JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("crash_file", filePath);
        Log.d(TAG, "uploadCrashReport(), req=" + req);
        mISDKCore.sendRequest(req.toString(), req.getRequestId());
    }

    @Override
    public void updateDeviceToken(String deviceToken) {
        // Logs only whether a token is present, never the token itself.
        Log.d(TAG, "updateDeviceToken(), hasToken=" + !TextUtils.isEmpty(deviceToken));
        JsonRequest req = new JsonRequest("UPDATE_DEVICE_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("device_token", deviceToken);
        Log.d(TAG, "updateDeviceToken(), requestId=" + req.getRequestId());
        mISDKCore.sendRequest(req.toString(), req.getRequestId());
    }

    @Override
    public void sendRequest(final JsonRequest request, final OnResponseListener listener) {
        if (mISDKCore == null) {
            Log.e(TAG, "sendRequest->Invalid SDK!");
            return;
        }

        // LOGIN requests are not logged, so their contents stay out of the log.
        if (!"LOGIN".equals(request.getType())) {
            Log.d(TAG, "sendRequest request=" + request);
        }
        // The callback is registered before the core call, so a reply the core delivers for this
        // id finds it.
        mISDKCore.registerOnResponseListener(request.getRequestId(),
                new MxBinderSdkCore.OnCoreResponseListener() {
                    @Override
                    public void onResponse(String resStr, String requestId) {
                        // report response
                        JsonResponse res = new JsonResponse(resStr);
                        // A finished request unregisters itself, so later core callbacks for this
                        // id are dropped. Pending replies reach the listener only if the request
                        // asked for progress.
                        if (res.isRequestDone()) {
                            mISDKCore.unregisterOnResponseListener(requestId);
                            if (listener != null) {
                                listener.onResponse(res, requestId);
                            }
                        } else if (res.isRequestPending() && listener != null && request.isReportProgress()) {
                            listener.onResponse(res, request.getRequestId());
                        }
                        Log.w(TAG, "sendRequest, Pending Response!");
                    }
                });

        MxBinderSdkCore.CoreRequestResult rRet = mISDKCore.sendRequest(request.toString(), request.getRequestId());
        Log.d(TAG, "sendRequest ret=" + rRet.getCode());
        // The synchronous result is built from the core's return code plus any immediate response.
        // A request the core completes at once is finished here, and its callback is unregistered
        // even when listener is null, as in the unsubscribe helpers.
        JsonResponse res = new JsonResponse(rRet.getCode().getValue(), rRet.getResponse());
        if (res.isRequestDone()) {
            mISDKCore.unregisterOnResponseListener(request.getRequestId());
            if (listener != null) {
                listener.onResponse(res, request.getRequestId());
            }
        } else if (res.isRequestPending() && listener != null && request.isReportProgress()) {
            listener.onResponse(res, request.getRequestId());
        }
        Log.w(TAG, "sendRequest, Pending Response!");
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
        if (mISDKCore == null) {
            Log.e(TAG, "sendLongRequest invalid SDK or listener");
            return;
        }

        Log.d(TAG, "sendLongRequest request=" + request);
        // The subscribe flag is set before toString(), so it is part of the serialised request.
        request.setSubscribe(true);
        // Routes every core callback for this id to this class's onResponse, which forwards it to
        // the subscriber in mLongRequestListeners.
        mISDKCore.registerOnResponseListener(request.getRequestId(), this);
        MxBinderSdkCore.CoreRequestResult rRet = mISDKCore.sendRequest(request.toString(), request.getRequestId());
        // Only a subscriber registered with registerSubscribeListener before this call gets
        // onExecute with the immediate result; the private subscribe methods register first for
        // this reason.
        OnSubscribeListener listener = mLongRequestListeners.get(request.getRequestId());
        if (listener != null) {
            JsonResponse response = new JsonResponse(rRet.getResponse());
            listener.onExecute(response, request.getRequestId());
        }
        Log.d(TAG, "sendLongRequest ret=" + rRet.getCode());
    }

    @Override
    public void unregisterLongRequest(JsonRequest request) {
        Log.d(TAG, "unregisterLongRequest requestId=" + request.getRequestId());

        // Callbacks for the id are removed before the request is sent, so nothing more is
        // delivered for it, including any reply to this request.
        unregisterSubscribeListener(request.getRequestId());
        if (mISDKCore != null) {
            MxBinderSdkCore.CoreRequestResult rRet = mISDKCore
                    .sendRequest(request.toString(), request.getRequestId());
            MxBinderSdkCore.CoreRetCode theRet = rRet.getCode();
            if (theRet != MxBinderSdkCore.CoreRetCode.RET_PENDING) {
                // error response, ignored!
            }

            Log.d(TAG, "unregisterLongRequest ret=" + rRet.getCode());
        }
    }

    @Override
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        Log.d(TAG, "registerSubscribeListener requestId=" + requestId + " listener=" + listener);
        OnSubscribeListener l = mLongRequestListeners.get(requestId);
        // The first listener for an id wins; a later registration under the same id is ignored
        // until unregisterSubscribeListener removes the first.
        if (l == null) {
            mLongRequestListeners.put(requestId, listener);
        }
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
        Log.d(TAG, "unregisterLongRequest requestId=" + requestId);
        // Without a core nothing is removed here; cleanup empties the map instead.
        if (mISDKCore != null) {
            mISDKCore.unregisterOnResponseListener(requestId);
            mLongRequestListeners.remove(requestId);
        }
    }

    @Override
    public boolean getPropertyBoolValue(String propCategory, String propKey, String propSubKey) {
        boolean bRet = false;

        // Without a core the result is false, the same as a property that is false.
        if (mISDKCore == null) {
            return bRet;
        }

        bRet = mISDKCore.getPropertyBoolValue(propCategory, propKey, propSubKey);

        return bRet;
    }

    @Override
    public String getPropertyStringValue(String propCategory, String propKey, String propSubKey) {
        String strRet = null;

        // Without a core the result is null.
        if (mISDKCore == null) {
            return strRet;
        }

        strRet = mISDKCore.getPropertyStringValue(propCategory, propKey, propSubKey);

        return strRet;
    }

    @Override
    public long getPropertyLongValue(String propCategory, String propKey, String propSubKey) {
        long ret = -1;

        // Without a core the result is -1.
        if (mISDKCore == null) {
            return ret;
        }

        ret = mISDKCore.getPropertyLongValue(propCategory, propKey, propSubKey);

        return ret;
    }

    @Override
    public int getPropertyIntValue(String propCategory, String propKey, String propSubKey) {
        int ret = -1;

        // Without a core the result is -1.
        if (mISDKCore == null) {
            return ret;
        }

        ret = mISDKCore.getPropertyIntValue(propCategory, propKey, propSubKey);

        return ret;
    }

    @Override
    public boolean isSendNotificationOff(String binderId) {
        Boolean status = mSendNotifications.get(binderId);

        // A binder never set returns false; for example, after setSendNotificationOff("b1", true),
        // "b1" gives true and "b2" gives false.
        return status != null ? status : false;
    }

    @Override
    public void setSendNotificationOff(String binderId, boolean status) {
        mSendNotifications.put(binderId, status);
    }

    @Override
    public String getUserId() {
        return mSelfUserId;
    }

    @Override
    public UserState getUserState() {
        return mMyState;
    }

    @Override
    public ConnectionState getConnectionState() {
        return mConntionState;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Only NONE counts as unavailable; any other type, including the WIFI default, counts as
        // available.
        return mNetworkType != NetworkType.NONE;
    }

    @Override
    public boolean isLoggedIn() {
        // Both OFFLINE and ONLINE mean the subscription reported a user id; NONE and the initial
        // null both return false.
        return mMyState == UserState.OFFLINE || mMyState == UserState.ONLINE;
    }

    @Override
    public void setLogger(ILogger logger) {
        Log.setLogger(logger);
    }

    @Override
    public void setLogLevel(LogLevel loggerLevel) {
        Log.d(TAG, "setLogLevel to level=" + loggerLevel + " mISDKCore=" + mISDKCore);
        // Stored even without a core, so a later init applies it.
        mLogLevel = loggerLevel;
        if (mISDKCore != null) {
            mISDKCore.setLogLevel(mLogLevel.getValue());
        }
    }

    /***************************************
     * MxBinderSdkCore.OnCoreResponseListener
     **************************************/
    @Override
    public void onResponse(String response, String requestId) {

        // Reached only for ids registered through sendLongRequest; a reply whose id has no
        // subscriber is parsed and then dropped.
        JsonResponse res = new JsonResponse(response);
        OnSubscribeListener listener = mLongRequestListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(res, requestId);
        }
    }

    /***************************************
     * PRIVATE METHODS
     **************************************/
    private void subscribeUserStateUpdate() {
        Log.d(TAG, "subscribeUserStateUpdate");

        JsonRequest req = new JsonRequest("SUBSCRIBE_USER_STATE");
        // Each init creates a new id, which cleanup later uses to unregister this callback.
        mUserStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mUserStateRequestId);
        req.setSubscribe(true);

        mISDKCore.registerOnResponseListener(req.getRequestId(),
                new MxBinderSdkCore.OnCoreResponseListener() {
                    @Override
                    public void onResponse(String resStr, String requestId) {
                        JsonResponse res = new JsonResponse(resStr);
                        String strUserState = res.getDatas().stringValueWithKey("state");
                        Log.d(TAG, "strUserState=" + strUserState);

                        UserState userState = UserState.NONE;
                        JsonResponseData datas = res.getDatas();
                        // Any state string other than the two below, including a missing one, maps
                        // to NONE and leaves mSelfUserId unchanged.
                        if ("USER_STATE_ONLINE".equals(strUserState)) {
                            userState = UserState.ONLINE;
                            mSelfUserId = datas.stringValueWithKey("user_id");
                        } else if ("USER_STATE_OFFLINE".equals(strUserState)) {
                            userState = UserState.OFFLINE;
                            mSelfUserId = datas.stringValueWithKey("user_id");
                        }
                        Log.d(TAG, "subscribeUserStateUpdate onResponse userState" + userState);

                        // Listeners are told only about real changes; a repeated ONLINE report
                        // does not notify them again.
                        if (mMyState != userState) {
                            mMyState = userState;
                            notifyUserStateChanged();
                        }
                    }
                });

        mISDKCore.sendRequest(req.toString(), req.getRequestId());
        // Only on the first init, and only if the core has not already delivered a state, the
        // state becomes NONE and listeners are notified so that it is no longer null.
        if (mMyState == null) {
            mMyState = UserState.NONE;
            notifyUserStateChanged();
        }
    }

    private void subscribeConnectionStates() {
        Log.d(TAG, "subscribeConnectionStates");

        JsonRequest req = new JsonRequest("SUBSCIBE_NETWORK_STATE");

        mConnectionStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mConnectionStateRequestId);
        req.setSubscribe(true);

        mISDKCore.registerOnResponseListener(req.getRequestId(),
                new MxBinderSdkCore.OnCoreResponseListener() {
                    @Override
                    public void onResponse(String response, String requestId) {
                        Log.w(TAG, "onResponse response=" + response);
                        JsonResponse res = new JsonResponse(response);
                        String strUserState = res.getDatas().stringValueWithKey("state");
                        ConnectionState userState = ConnectionState.NONE;
                        // Unrecognised state strings leave the state as NONE.
                        switch (strUserState) {
                            case "NETWORK_STATE_CONNECTED":
                                userState = ConnectionState.CONNECTED;
                                break;
                            case "NETWORK_STATE_RECONNECTING":
                                userState = ConnectionState.RECONNECTING;
                                break;
                            case "NETWORK_STATE_DISCONNECTED":
                                userState = ConnectionState.DISCONNECTED;
                                break;
                        }
                        // Unlike user state, connection listeners are notified on every report,
                        // even when the state is unchanged.
                        mConntionState = userState;
                        Log.w(TAG, "subscribeConnectionStates onReponse userState" + userState);
                        notifyConnectStateChanged();
                    }
                });

        MxBinderSdkCore.CoreRequestResult rRet = mISDKCore.sendRequest(req.toString(), mConnectionStateRequestId);
        MxBinderSdkCore.CoreRetCode theRet = rRet.getCode();
        if (theRet != MxBinderSdkCore.CoreRetCode.RET_PENDING) {
            // error response, ignored!
        }

        // else, successful response, handled in <onResponse>
    }

    private void subscribeGroupState() {
        Log.w(TAG, "subscribeGroupState()");

        JsonRequest request = new JsonRequest("SUBSCRIBE_GROUP_STATE");
        mGroupStateRequestId = UUID.randomUUID().toString();
        request.setRequestId(mGroupStateRequestId);
        request.setSubscribe(true);

        // The subscriber is registered before sendLongRequest, so both onExecute in
        // sendLongRequest and later replies through onResponse find it.
        registerSubscribeListener(mGroupStateRequestId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only successful replies that carry data reach the org listener; other replies
                // are ignored.
                boolean result = response.isRequestSuccess();

                if (result) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String orgId = responseData.stringValueWithKey("org_id");
                        String orgName = responseData.stringValueWithKey("org_name");

                        if (mOnUserOrgStateListener != null) {
                            mOnUserOrgStateListener.onUserOrgStateChanged(orgId, orgName);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse rsp, String requestId) {
            }
        });

        sendLongRequest(request);
    }
    private void unsubscribeGroupState() {
        Log.w(TAG, "unsubscribeGroupState(), mGroupStateRequestId = " + mGroupStateRequestId);

        if (!TextUtils.isEmpty(mGroupStateRequestId)) {

            JsonRequest request = new JsonRequest("UNSUBSCRIBE_GROUP_STATE");
            // Reuses the subscription's id so the unsubscribe request refers to the same
            // subscription; no reply listener is given.
            request.setRequestId(mGroupStateRequestId);

            sendRequest(request, null);
            unregisterSubscribeListener(mGroupStateRequestId);
            // Clearing the id makes a second call a no-op.
            mGroupStateRequestId = null;
        }
    }

    private void subscribeStorageStatus() {
        Log.w(TAG, "subscribeStorageStatus()");
        JsonRequest req = new JsonRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        mStorageRequestId = UUID.randomUUID().toString();
        req.setRequestId(mStorageRequestId);
        req.setSubscribe(true);

        registerSubscribeListener(mStorageRequestId, new OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {

                // Only ERROR replies are acted on; each of the two error types below goes to a
                // different listener method, and other error types are ignored.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String error_type = responseData.stringValueWithKey("error_type");
                        int detail_code = responseData.intValueWithKey("detail_code");
                        String message = responseData.stringValueWithKey("message");
                        if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(error_type)) {//when cloud storage is full
                            if (mOnStorageUsageListener != null) {
                                mOnStorageUsageListener.onResourceUploadExceedSizeLimitation(detail_code, message);
                            }
                        } else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(error_type)) {//when the monthly upload limit is exceeded
                            // The monthly-limit details are passed as a Bundle under the same key
                            // names as in the reply data.
                            Bundle bundle = new Bundle();
                            bundle.putInt("detail_code", detail_code);
                            bundle.putString("message", message);
                            bundle.putBoolean("is_org", responseData.boolValueWithKey("is_org"));
                            bundle.putString("org_name",responseData.stringValueWithKey("org_name"));
                            bundle.putLong("monthly_upload_current",responseData.longValueWithKey("monthly_upload_current"));
                            bundle.putLong("monthly_upload_max",responseData.longValueWithKey("monthly_upload_max"));
                            if (mOnStorageUsageListener != null) {
                                mOnStorageUsageListener.onResourceUploadExceedMonthlyLimitation(bundle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse res, String requestId) {
            }
        });

        sendLongRequest(req);
    }
    private void unsubscribeStorageStatus() {
        Log.w(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + mStorageRequestId);

        if (!TextUtils.isEmpty(mStorageRequestId)) {

            // Sent under the subscription's own id, with no reply listener; the id is then cleared
            // so a repeated call does nothing.
            JsonRequest request = new JsonRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
            request.setRequestId(mStorageRequestId);

            sendRequest(request, null);
            mStorageRequestId = null;
        }
    }

    private void notifyUserStateChanged() {
        // Listeners must not add or remove state listeners inside the callback: changing the
        // ArrayList during this for-each throws ConcurrentModificationException.
        for (OnUserStateListener listener : mUserStateListeners) {
            listener.onUserStateChanged(mMyState);
        }
    }
    private void notifyConnectStateChanged() {
        // Same rule as above for connection listeners.
        for (OnConnectionStateListener listener : mConnectionStateListeners) {
            listener.onConnectionStateChanged(mConntionState);
        }
    }
    private void setNetworkType(NetworkType type) {
        Log.w(TAG, "setNetworkType() type=" + type);
        mNetworkType = type;
    }
    private void subscribeNotification() {
        Log.w(TAG, "subscribeNotification()");

        // A non-empty id means a notification subscription is already active, so a second
        // subscribe is refused.
        if(!TextUtils.isEmpty(mNotificationRequestId)) {
            Log.w(TAG, "Notification already subscribed, please clean up first!");
            return;
        }
        // Without a core the id stays unset, so the subscription can still happen later in init.
        if (mISDKCore == null) {
            return;
        }

        JsonRequest request = new JsonRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        mNotificationRequestId = UUID.randomUUID().toString();
        request.setRequestId(mNotificationRequestId);
        request.setSubscribe(true);
        registerSubscribeListener(mNotificationRequestId, new OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The listener is checked per event, so events that arrive while it is null are
                // dropped.
                if (mOnNotificationListener != null) {
                    JsonResponseData responseData = response.getDatas();
                    if(responseData != null) {

                        Bundle bundle = new Bundle();
                        // Each field is copied only if present, so absent keys are missing from
                        // the Bundle rather than holding defaults; page_sequence and feed_sequence
                        // are stored as long values, the rest as strings.
                        if(responseData.hasKey("sequence")) {
                            bundle.putString("sequence",responseData.stringValueWithKey("sequence"));
                        }
                        if(responseData.hasKey("body")) {
                            bundle.putString("body",responseData.stringValueWithKey("body"));
                        }
                        if(responseData.hasKey("action_loc_key")) {
                            bundle.putString("action_loc_key",responseData.stringValueWithKey("action_loc_key"));
                        }
                        if(responseData.hasKey("loc_key")) {
                            bundle.putString("loc_key",responseData.stringValueWithKey("loc_key"));
                        }
                        if(responseData.hasKey("arg1")) {
                            bundle.putString("arg1",responseData.stringValueWithKey("arg1"));
                        }
                        if(responseData.hasKey("arg2")) {
                            bundle.putString("arg2",responseData.stringValueWithKey("arg2"));
                        }
                        if(responseData.hasKey("arg3")) {
                            bundle.putString("arg3",responseData.stringValueWithKey("arg3"));
                        }
                        if(responseData.hasKey("arg4")) {
                            bundle.putString("arg4",responseData.stringValueWithKey("arg4"));
                        }
                        if(responseData.hasKey("badge")) {
                            bundle.putString("badge",responseData.stringValueWithKey("badge"));
                        }
                        if(responseData.hasKey("sound")) {
                            bundle.putString("sound",responseData.stringValueWithKey("sound"));
                        }
                        if(responseData.hasKey("session_key")) {
                            bundle.putString("session_key",responseData.stringValueWithKey("session_key"));
                        }
                        if(responseData.hasKey("board_id")) {
                            bundle.putString("board_id",responseData.stringValueWithKey("board_id"));
                        }
                        if(responseData.hasKey("page_sequence")) {
                            bundle.putLong("page_sequence",responseData.longValueWithKey("page_sequence"));
                        }
                        if(responseData.hasKey("feed_sequence")) {
                            bundle.putLong("feed_sequence",responseData.longValueWithKey("feed_sequence"));
                        }
                        if(responseData.hasKey("user_id")) {
                            bundle.putString("user_id",responseData.stringValueWithKey("user_id"));
                        }
                        if(responseData.hasKey("belrazo")) {
                            bundle.putString("belrazo",responseData.stringValueWithKey("belrazo"));
                        }
                        if(responseData.hasKey("id")) {
                            bundle.putString("id",responseData.stringValueWithKey("id"));
                        }

                        // Logs only the payload keys, not their values.
                        Log.d(TAG, "onNotification(), keys = " + bundle.keySet());
                        mOnNotificationListener.onNotification(bundle);
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse res, String requestId) {
            }
        });

        sendLongRequest(request);
    }
    private void unsubscribeNotification() {
        Log.w(TAG, "unsubscribeNotification(), mNotificationRequestId = " + mNotificationRequestId);

        if (!TextUtils.isEmpty(mNotificationRequestId)) {

            JsonRequest request = new JsonRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
            request.setRequestId(mNotificationRequestId);

            // The subscriber and core callback are removed right after the request is sent, and
            // the id is cleared so that subscribeNotification can subscribe again.
            sendRequest(request, null);
            unregisterSubscribeListener(mNotificationRequestId);
            mNotificationRequestId = null;
        }
    }
}
