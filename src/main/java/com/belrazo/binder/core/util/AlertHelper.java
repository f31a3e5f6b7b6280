/*
 * Shows a modal alert with only an OK button through AlertDialog.Builder; the two-argument form
 * passes a null title.
 */
package com.belrazo.binder.core.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message with an OK button over an activity.
 */
public class AlertHelper {
    public static void showAlert(Activity activity, String title, String message) {
        // A null or finishing activity gets no dialog and no error.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showAlert(Activity activity, String message) {
        showAlert(activity, null, message);
    }
}
