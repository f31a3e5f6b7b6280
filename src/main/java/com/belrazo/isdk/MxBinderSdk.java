package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

/**
 * The "MxBinderSdk" interface is the main interface of the Binder SDK.
 * All supported features are exposed via this interface.
 * <p/>
 * The SDK has to be initialized via {@link #init(BinderSdkConfig)} before other features can be used.
 * Listeners for SDK events (initialization, user state, connection state, etc.) can be added for
 * observing the SDK.
 **/
public interface MxBinderSdk {

    /**
     * The network connection state definition
     *
     **/
    enum ConnectionState {
        /**
         * Invalid state
         */
        NONE,
        /**
         * In connecting
         */
        CONNECTING,
        /*
         * Network was disconnected
         */
        DISCONNECTED,
        /**
         * Network was connected.
         */
        CONNECTED,
        /*
         * In reconnecting
         */
        RECONNECTING
    }

    /**
     * The user state definition
     *
     **/
    enum UserState {
        /**
         * Invalid state
         */
        NONE,
        /**
         * user is offline (or login in progress or signup in progress)
         */
        OFFLINE,
        /**
         * user is online (login success)
         */
        ONLINE,
        /**
         * user is weak offline (means there are some local data loaded but not sync with server)
         */
        WEAK_FROM_DISK,
        /**
         * user is sync with server data (means all local data are the same as server data).
         */
        SYNC_WITH_SERVER
    }

    /**
     * Network type definition
     *
     **/
    enum NetworkType {
        /**
         * unknown
         */
        NONE(0),
        /**
         * Wifi network
         */
        WIFI(1),
        /**
         * WAN connection
         */
        WAN(2),
        /**
         * Mobile network
         */
        MOBILE(3);

        /**
         * Numeric code for the network type, from 0 for NONE to 3 for MOBILE.
         */
        private int mCode;

        NetworkType(int code) {
            mCode = code;
        }

        /**
         * Get the code of Network type
         */
        public int getCode() {
            // The code, for example 1 for WIFI.
            return mCode;
        }
    }

    /**
     * User email verified state
     *
     **/
    enum EmailVerifiedState {
        /**
         * Two-valued state. There is no unknown or pending value.
         */
        NOT_VERIFIED,
        VERIFIED
    }

    /**
     * The sdk log level definition
     **/
    enum LogLevel {
        /**
         * no log
         */
        NONE(0),
        /**
         * Error log
         */
        ERROR(1),
        /**
         * warning and error logs
         */
        WARN(2),
        /**
         * debug, warning and error log
         */
        DEBUG(3);

        /**
         * Numeric level, ordered so that a higher value means more output: NONE 0, ERROR 1, WARN
         * 2, DEBUG 3.
         */
        int value;

        LogLevel(int v) {
            value = v;
        }

        /**
         * Returns the numeric level, for example 2 for WARN.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The interface definition of response listener, which is used to
     * notify the response of related request.
     *
     **/
    interface OnResponseListener {

        /**
         * this callback method will be called when SDK received a response from server related to previous request.
         *
         * @param result    Response of previous sent request.
         * @param requestId Request Id of the response
         */
        public void onResponse(JsonResponse result, String requestId);
    }

    /**
     * Listener for responses of <i>subscribe</i> requests.
     *
     **/
    interface OnSubscribeListener extends OnResponseListener {

        /**
         * this method will be called when SDK received a response from server related to previous sent request.
         *
         * @param result    Server message.
         * @param requestId Request Id of the response.
         */
        public void onExecute(JsonResponse result, String requestId);
    }

    /**
     * The interface definition of user state changed listener, which is used to notify App of user state changed.
     *
     **/
    interface OnUserStateListener {

        /**
         * this callback function will be called when SDK user state is changed.
         *
         * @param state        Current state of login user.
         */
        public void onUserStateChanged(UserState state);
    }


    /**
     * The interface definition of user organization state changed listener, which is used to notify App of user org state changed.
     *
     **/
    interface OnUserOrgStateListener {

        /**
         * The organization state is delivered as a plain string, not as an enum.
         */
        public void onUserOrgStateChanged(String userId, String state);
    }

    /**
     * The interface definition of event listener,
     * which is used to notify App of sdk initialization state changed.
     *
     **/
    interface OnEventsListener {

        /**
         * This callback function will be called when SDK init is started.
         */
        public void onInitializing();

        /**
         * This callback function will be called when SDK init is done.
         */
        public void onInitDone();
    }

    /**
     * The interface definition of notification listener, which is used to notify App of new notification event from server.
     *
     **/
    interface OnNotificationListener {

        /**
         * This callback function will be called when new notification is received from server.
         *
         * @param bundle     Bundle of data.
         */
        public void onNotification(Bundle bundle);
    }

    /**
     * The interface definition of network connection state changed listener, which is used to notify App of network connection state changed.
     *
     **/
    interface OnConnectionStateListener {

        /**
         * This callback function will be called when network connection state is changed.<br/>
         *
         * @param state        Current state of network connection state.
         */
        public void onConnectionStateChanged(ConnectionState state);
    }

    /**
     * Definition the resource(file) upload state change listener, which is used to notify App of user's resource upload state exceed limitation change.
     *
     **/
    interface OnStorageUsageListener {

        /**
         * This callback function will be called when the user's resource upload exceeds the monthly limitation.
         *
         * @param bundle       Bundle of data.
         */
        public void onResourceUploadExceedMonthlyLimitation(Bundle bundle);

        /**
         * This callback function will be called when the user's resource upload exceeds the size limitation.
         *
         * @param sizeLimitation       sizeLimitation int
         * @param type                 limitation type
         */
        public void onResourceUploadExceedSizeLimitation(int sizeLimitation, String type);

    }

    /**
     * Definition the email verify state change listener, which is used to notify App of user's email verified state change.
     *
     **/
    interface OnEmailVerifyStateListener {

        /**
         * This callback function will be called when the user's email state changed.<br/>
         *
         * @param state        The verified state of user's email.
         */
        public void onEmailVerifyStateChange(EmailVerifiedState state);
    }

    /**
     * init mxbinder sdk object with initialize parameters.
     *
     * @param initParam        Init parameters for sdk
     */
    public void init(BinderSdkConfig initParam);

    /**
     * Add listener for SDK initialization state
     *
     * @param listener            Listener
     */
    public void addEventListener(OnEventsListener listener);

    /**
     * Remove listener for SDK initialization state
     *
     * @param listener            Listener
     */
    public void removeEventListener(OnEventsListener listener);

    /**
     * Add listener for sdk user state change.
     *
     * @param listener current user's state change listener
     */
    public void addUserStateListener(OnUserStateListener listener);

    /**
     * method used to remove callback for sdk user state change.
     *
     * @param listener current user's state change listener
     */
    public void removeUserStateListener(OnUserStateListener listener);

    public void addConnectionStateListener(OnConnectionStateListener listener);

    public void removeConnectionStateListener(OnConnectionStateListener listener);


    /**
     * Set listener for user's org info updates.
     *
     * @param listener            Listener
     */
    public void setOnUserOrgStateListener(OnUserOrgStateListener listener);


    /**
     * Set callback for sdk global notification
     *
     * @param listener            Listener
     */
    public void setOnNotificationListener(OnNotificationListener listener);

    /**
     * Set listener for resource upload limitation events
     *
     * @param listener            Listener
     */
    public void setOnStorageUsageListener(OnStorageUsageListener listener);

    /**
     * Send request to web server
     *
     * @param jsonRequest        Request need to send to server
     * @param onResponseListener Listener
     */
    void sendRequest(JsonRequest jsonRequest, OnResponseListener onResponseListener);

    /**
     * Send request to web server
     *
     * @param jsonRequest        Request need to send to server
     */
    void sendLongRequest(JsonRequest jsonRequest);

    /**
     * Unregister the long request
     *
     * @param jsonRequest        Request sent to server
     */
    void unregisterLongRequest(JsonRequest jsonRequest);

    /**
     * Register subscribe listener
     *
     * @param target        request id
     * @param onResponseListener  listener
     */
    void registerSubscribeListener(String target, OnSubscribeListener onResponseListener);

    /**
     * Remove the registered listener
     *
     * @param target        request id
     */
    void unregisterSubscribeListener(String target);

    /**
     * Cleanup the SDK
     *
     */
    void cleanup();

    /**
     * Request info based on the ID
     *
     * @param objectId        ID
     * @param category        entityType
     * @param propertyName    infoName
     * @return boolean Info
     */
    boolean getPropertyBoolValue(String objectId, String category, String propertyName);

    /**
     * Request info based on the ID
     *
     * @param objectId        ID
     * @param category        entityType
     * @param propertyName    infoName
     * @return null or String Info
     */
    String getPropertyStringValue(String objectId, String category, String propertyName);

    /**
     * Request info based on the ID
     *
     * @param objectId        ID
     * @param category        entityType
     * @param propertyName    infoName
     * @return long Info
     */
    long getPropertyLongValue(String objectId, String category, String propertyName);

    /**
     * Request info based on the ID
     *
     * @param objectId        ID
     * @param category        entityType
     * @param propertyName    infoName
     * @return integer Info
     */
    int getPropertyIntValue(String objectId, String category, String propertyName);

    /**
     * Get the temp folder path for resources.
     *
     * @return temp folder path.
     */
    public String getResourceTempFolder();

    /**
     * Get current user's Id.
     *
     * @return The Id of current login user
     */
    public String getUserId();

    /**
     * Get current user state
     *
     * @return The user state
     */
    public UserState getUserState();

    /**
     * Get current connection state
     *
     * @return The connection state
     */
    public ConnectionState getConnectionState();

    /**
     *  Whether the SDK is logon already
     *
     * @return True/False
     */
    public boolean isLoggedIn();

    /**
     * Whether the notification is switched off
     *
     * @param notification The notification id
     * @return  true: switched off, false: switched on
     */
    public boolean isSendNotificationOff(String notification);

    /**
     * Switch the notification off or on
     *
     * @param notification The notification id
     * @param off  true: switch off, false: switch on
     */
    public void setSendNotificationOff(String notification, boolean off);


    /**
     * Upload the device token to server.
     *
     * @param deviceToken The device token.
     */
    public void updateDeviceToken(String deviceToken);

    /**
     *  Test if network is available.
     *
     * @return True is network is available, else return false
     */
    boolean isNetworkAvailable();


    /**
     * set the sdk logger
     * @param logger logger provided by the user of sdk
     */
    public void setLogger(ILogger logger);

    /**
     * set the log level
     * @param level  Log level between NONE,DEBUG,ERROR,WARN
     */
    public void setLogLevel(LogLevel level);

    /**
     * Upload crash report
     * @param jsonString  crash report as JSON string
     */
    public void uploadCrashReport(String jsonString);
}
