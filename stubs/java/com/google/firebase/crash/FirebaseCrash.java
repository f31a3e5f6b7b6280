// Stand-in for Firebase Crash Reporting: log lines go to the device log instead of a crash report.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
