/*
 * Adapts the SDK logger interface by forwarding tagged debug, warning and error messages to the
 * meeting SDK's logger of the same name, which is why the calls are fully qualified.
 */
package com.belrazo.binder.sdk;

import com.belrazo.isdk.util.ILogger;

final class SdkLogger implements ILogger {

    @Override
    public void d(String tag, String msg) {
        com.belrazo.meetsdk.core.SdkLogger.debug(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        com.belrazo.meetsdk.core.SdkLogger.warn(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        com.belrazo.meetsdk.core.SdkLogger.error(tag, msg);
    }
}
