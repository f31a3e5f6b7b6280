/*
 * Keeps a process-wide map from user ID to the time in milliseconds of its last add, which
 * GcmManager uses to space out sends. get returns the live map itself, so callers share and change
 * one state.
 */
package com.fenranex.aconyx.mc.util;

import android.util.Log;

import java.util.HashMap;

public class GcmCache {

    private static HashMap<String, Long> addressCache = new HashMap<>();
    private static final String TAG = "GcmCache";

    public static HashMap<String, Long> get() {
        return addressCache;
    }

    public static void add(String userID) {
        Log.d(TAG, "add: " + userID);
        addressCache.put(userID, System.currentTimeMillis());
    }

    public static void remove(String userID) {
        Log.d(TAG, "remove: " + userID);
        if (addressCache.containsKey(userID))
            addressCache.remove(userID);
    }

    public static void update(String userID) {
        Log.d(TAG, "update: " + userID);
        remove(userID);
        add(userID);
    }

}
