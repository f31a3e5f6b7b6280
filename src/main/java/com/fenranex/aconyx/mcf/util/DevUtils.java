/*
 * Passes the OkHttp client builder back unchanged, adding nothing to it.
 */
package com.fenranex.aconyx.mcf.util;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class DevUtils {

    public static OkHttpClient.Builder addNetworkLogs(OkHttpClient.Builder okHttpClientBuilder) {
        return okHttpClientBuilder;
    }
}
