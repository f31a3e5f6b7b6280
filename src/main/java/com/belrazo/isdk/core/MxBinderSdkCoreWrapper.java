/*
 * Bridges the SDK core interface to native code through JNI. It keeps the handle returned by
 * nativeInit and passes it to every other native call, so init has to succeed before requests,
 * property reads or level changes reach a live core. cleanup releases the handle and drops all
 * listeners. Requests return a code and response synchronously, while replies delivered to
 * onResponse are routed to the listener registered under the same request id.
 */
package com.belrazo.isdk.core;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;

/**
 * MxBinderSdkCoreWrapper
 * provide methods between sdk object and sdk core for:
 * 1. sdk initialize
 * 2. related attribute setting
 * 3. information retrieval
 * 4. network request out going
 */
public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = "MxBinderSdkCoreWrapper";
    /**
     * Static flag gating the verbose request log in sendRequest; it starts out false.
     */
    private static boolean DEBUG;

    /**
     * Native core handle, where 0 means not yet initialized, failed init or already released; it
     * is passed unchanged to each native call.
     */
    private long mNativePointer = 0l;
    /**
     * Maps a request id to the listener that onResponse notifies; registering the same id again
     * replaces the earlier listener.
     */
    private HashMap<Object, OnCoreResponseListener> mOnRespListeners = new HashMap<Object, OnCoreResponseListener>();
    
    public MxBinderSdkCoreWrapper() {
    
    }
    
    /**
     * nativeInit
     * init native core with initialize parameters.
     * @param domainUrl web server url for sdk to connect 
     * @param cachePath DB path for sdk to store and retrieve
     */
    private native long nativeInit(String packageName, String appName, String domainUrl, String domainWss, String cachePath,
            boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff, boolean isSubscribeDataOff, String domainEmail);
    
    /**
     * nativeUninit
     * release the native core object.
     * @param nativePointer pointer returned by nativeInit
     */
    private native void nativeUninit(long nativePointer);
    
    /**
     * Returns the return code and the response packed into one string, which sendRequest splits
     * apart.
     */
    private native String nativeSendRequest(long nativePointer, String jsonRequest, String requestId);

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String entityType, String propertyName);

    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String entityType, String propertyName);

    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String entityType, String propertyName);
    
    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String entityType, String propertyName);

    private native long nativeSetReachabilityNetworkStatus(long nativePointer, int status);

    private native void nativeSetLogLevel(long nativePointer, int level);

    public boolean init(String appPackageName, String appName, String domainUrl, String cachePath, String domainWss,
            boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
            boolean isSubscriptionDataOff, String domainEmail) {

        Log.d(TAG, "appPackageName=" + appPackageName);

        // nativeInit takes domainWss before cachePath, the reverse of init's parameter order, so
        // the arguments are reordered here.
        mNativePointer = nativeInit(appPackageName, appName, domainUrl, domainWss, cachePath, isCrossDCEnable, domainResourceURL_CN, domainResourceURL_US, isLongConnectionPushNotificationOff, isSubscriptionDataOff, domainEmail);
        // A zero handle from nativeInit signals failure, so init returns false and mNativePointer
        // stays 0.
        if (mNativePointer != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void cleanup() {
        Log.d(TAG, "cleanup mNativePointer=" + mNativePointer);

        // The handle is reset to 0 after release, so a second cleanup does not release it again.
        if (mNativePointer != 0) {
            nativeUninit(mNativePointer);
            mNativePointer = 0;
        }

        // Listeners are dropped even when no handle was held, so stale registrations never survive
        // a cleanup.
        mOnRespListeners.clear();
    }
    
    public void registerOnResponseListener(String requestId, OnCoreResponseListener onRespListener) {
        // Ids that TextUtils.isEmpty rejects are only logged, leaving the listener map unchanged.
        if (!TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "registerOnResponseListener add requestId=" + requestId);
            mOnRespListeners.put(requestId, onRespListener);
        } else {
            Log.w(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    public void unregisterOnResponseListener(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            mOnRespListeners.remove(requestId);
        } else {
            Log.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }
    
    public CoreRequestResult sendRequest(String request, String requestId) {
        if (DEBUG) Log.d(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        // A null request or id returns RET_INVALID (code -1) with an empty response and never
        // reaches the native core.
        if (request == null || requestId == null) {
            Log.e(TAG, "sendRequest invalid Request or requestId");
            return new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }
        // native result has the form "[code]response"
        String resultStr = nativeSendRequest(mNativePointer, request, requestId);
        // For "[10000]{...}" the bracket is found at index 6, substring(1, 6) gives "10000", which
        // maps to RET_DONE, and the response is everything after the bracket.
        int startPos = resultStr.indexOf("]");
        String retCodeStr = resultStr.substring(1, startPos);
        String responseStr = resultStr.substring(startPos+1);
        // The code is parsed as a long and narrowed to int; fromValue turns any value other than
        // 10000, 10001, 10002 or -1 into RET_INVALID.
        long retCode = Long.parseLong(retCodeStr);

        return new CoreRequestResult((int) retCode, responseStr);
    }
    
    public boolean getPropertyBoolValue(String objectId, String category, String propertyName) {
        // A null object id or property name returns false without a native call, and a null
        // category is sent to native as an empty string.
        if ((propertyName == null) || (objectId == null)) {
            Log.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");

            return false;
        }

        if (category == null) {
            category = "";
        }

        return nativeGetPropertyBoolValue(mNativePointer, objectId, category, propertyName);
    }
    
    /**
     * Same guards as the boolean getter, with null as the result for rejected input.
     */
    public String getPropertyStringValue(String objectId, String category, String propertyName) {
        if ((propertyName == null) || (objectId == null)) {
            Log.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return null;
        }

        if (category == null) {
            category = "";
        }

        return nativeGetPropertyStringValue(mNativePointer, objectId, category, propertyName);
    }
    
    /**
     * Same guards again; rejected input yields -1.
     */
    public long getPropertyLongValue(String objectId, String category, String propertyName) {
        if ((propertyName == null) || (objectId == null)) {
            Log.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");

            return -1l;
        }

        if (category == null) {
            category = "";
        }

        return nativeGetPropertyUInt64Value(mNativePointer, objectId, category, propertyName);
    }
    
    /**
     * Same guards again; rejected input yields -1.
     */
    public int getPropertyIntValue(String objectId, String category, String propertyName) {
        if ((propertyName == null) || (objectId == null)) {
            Log.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");

            return -1;
        }

        if (category == null) {
            category = "";
        }

        return nativeGetPropertyIntValue(mNativePointer, objectId, category, propertyName);
    }

    public boolean setReachabilityNetworkStatus(int status) {
        // The native call reports failure as -1, so any other value, including 0, counts as
        // success.
        if (nativeSetReachabilityNetworkStatus(mNativePointer, status) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the native log level
     * level  Log level
     */
    public void setLogLevel(int level) {
        Log.d(TAG, "setLogLevel to level=" + level);
        // The level reaches the native core unchanged, together with whatever handle is current,
        // which is 0 before init or after cleanup.
        nativeSetLogLevel(mNativePointer, level);
    }

    public void onResponse(String response, String requestId) {
        Log.d(TAG, "onResponse requestId="+requestId);
        // Replies for ids that were never registered or were already removed are dropped. A
        // listener stays registered after it is called, so it keeps receiving replies for that id
        // until it is unregistered or cleanup runs.
        OnCoreResponseListener listener = mOnRespListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(response, requestId);
        }
    }
}
