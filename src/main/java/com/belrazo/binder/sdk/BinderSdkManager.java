/*
 * Holds the process-wide SDK. A static initializer loads the native core library, initSdk builds,
 * configures and stores a new SDK, and getSdk returns it, or null before initSdk.
 */
package com.belrazo.binder.sdk;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;

public class BinderSdkManager {

    private static MxBinderSdk sdk = null;

    static {
        System.loadLibrary("mxisdkcore");
    }

    public static MxBinderSdk initSdk(BinderSdkConfig config) {
        // Each call creates a new SDK and replaces the stored one. The lock is shared with getSdk.
        synchronized (MxBinderSdk.class) {
            MxBinderSdk tSdk = new MxBinderSdkImpl();
            tSdk.setLogger(new SdkLogger());
            tSdk.init(config);

            sdk = tSdk;
            return sdk;
        }
    }

    public static MxBinderSdk getSdk() {
        synchronized (MxBinderSdk.class) {
            return sdk;
        }
    }
}
