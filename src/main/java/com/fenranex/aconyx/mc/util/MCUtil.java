/*
 * Static helpers for an Android clinical messaging app, called from many screens. They cover
 * bitmap decoding, name and location formatting, message and thread ids, hashtag and patient-tag
 * parsing, input checks, saved address-book filters, a home menu built from a menu resource and
 * gated by license checks, relative-time labels, and the logout flow. Logout runs in order: a
 * confirmation dialog, then LogoutAsyncTask, which shows progress, waits, joins any register
 * thread, logs out on a worker thread, and then returns to the login screen. Image capture also
 * runs in order: showPictureChooserDialog leads to launchCamera or openGallery, and the caller's
 * activity result is passed back into onCameraResult, onGalleryResult or onPreviewResult. The
 * static fields are shared by every caller in the process: device type, left-menu items, a
 * time-zone cache and a cached Vibrator.
 */
package com.fenranex.aconyx.mc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCImageViewer;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static, so the mutable fields below act as process-wide state that any screen can
 * read or replace.
 */
public class MCUtil {
    /**
     * Passed to Vibrator.vibrate(long), so this is a 24 ms buzz used as tactile feedback on taps.
     */
    public static final int SOFT_TOUCH = 24;
    public static boolean IS_GROUP_THREAD;
    public static boolean IS_BROADCAST_THREAD;
    public static HashMap<String, Integer> threadMap = new HashMap<>();
    public static HashMap<String, Integer> alertPatientMap = new HashMap<>();
    public static int LABEL_LEFT_PADDING = 25;
    public static int LABEL_RIGHT_PADDING = 15;
    public static int DRAWER_DELAY = 250;
    private static final String TAG = "MCUtil";
    /**
     * Left-menu items handed in by whichever screen builds them and read back through the getter;
     * null until setLeftMenuListItem is first called.
     */
    private static ArrayList<Object> mLeftMenuListItem;
    /**
     * Stays -1 until setDeviceType runs; isDeviceTablet is true only when the value is exactly 1.
     */
    public static int deviceType = -1;
    /**
     * Lazy cache from time-zone id to TimeZone, built in full by cacheTimeZoneList and filled on
     * first use by getTimeZoneById.
     */
    public static HashMap<String, TimeZone> timeZoneList;
    /**
     * Fetched from the system on the first performClickVibrate and reused afterwards.
     */
    private static Vibrator vibrator;


    /**
     * Decodes an image in two passes so that large images are never decoded at full size. The
     * first pass reads only the dimensions. The second decodes with a power-of-two inSampleSize
     * near log2(largest side / maxSize). Example: a 4000 px side with maxSize 1000 gives log2(4) =
     * 2, so scale 4 and a 1000 px result. Because the exponent is rounded, a 2800 px side gives
     * log2(2.8) = 1.49, rounded to 1, so scale 2 and a 1400 px result, which is still above
     * maxSize. Returns null if decoding fails or throws.
     */
    public static Bitmap decodeAndCompressBytes(byte[] bytes, int maxSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and
            // returns no bitmap, so reading the size costs no pixel memory.
            options.inJustDecodeBounds = true;

            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // The default of 2 means even an image already within maxSize is decoded at half width
            // and half height.
            int scale = 2;
            if (options.outHeight > maxSize || options.outWidth > maxSize) {
                // Dividing log(maxSize/largest) by log(0.5) is log base 2 of largest/maxSize, so
                // the rounded result is the number of halvings and 2 to that power is the sample
                // size.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(maxSize
                        / (double) Math.max(options.outHeight, options.outWidth))
                        / Math.log(0.5)));
                // Keeps at least a halving, in the same way as the default above for small images.
                if (scale < 2) {
                    scale = 2;
                }
            }
            // New options are needed because the old ones still have inJustDecodeBounds set, and
            // with that flag the second decode would return no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            bitmap = BitmapFactory.decodeStream(bais, null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns every byte read. It blocks until read
     * returns -1 and does not close the stream, so the caller keeps ownership of it.
     */
    public static byte[] convertToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, len);
        }

        baos.flush();

        return baos.toByteArray();
    }

    /**
     * Maps a presence word, compared without regard to case, to a code: "Available" gives 1,
     * "Busy" gives 2, and "Away", any other text or null gives 0. The literal is the receiver of
     * equalsIgnoreCase, so null input does not throw.
     */
    public static int getMCStatus(String status) {
        int i = 0;
        if ("Available".equalsIgnoreCase(status))
            i = 1;
        else if ("Busy".equalsIgnoreCase(status))
            i = 2;
        else if ("Away".equalsIgnoreCase(status))
            i = 0;

        return i;
    }

    /**
     * Builds a display name from title, first and last name using the app user's name mode. Mode 1
     * gives "Last, First, Title" and other modes give "Title First Last". Example: "Dr", "Ann",
     * "Lee" becomes "Lee, Ann, Dr" in mode 1 and "Dr Ann Lee" otherwise. Empty strings and the
     * words "null" and "blank" are treated as missing. All three null gives "".
     * MobileCare.getAppUser() must be non-null here.
     */
    public static String formatName(String tile, String firstName, String lastName) {
        int nameDisplayMode = MobileCare.getAppUser().getNameMode();
        String name = "";
        if (tile != null || firstName != null || lastName != null) {
            // When the first name is missing, the last name is used as is and no separator is
            // added, so "", "Lee" gives "Lee".
            if (firstName == null || firstName.equals("") || firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase("blank")) {
                if (lastName != null) firstName = lastName;
                else firstName = "";
            } else if (lastName != null) {
                // A missing last name leaves the first name alone, with no comma or trailing
                // space.
                if (lastName == null || lastName.equals("") || lastName.equalsIgnoreCase("null") || lastName.equalsIgnoreCase("blank")) {
                } else {
                    if (nameDisplayMode == 1) {
                        if (lastName != null) firstName = lastName + ", " + firstName;
                        else firstName = "";
                    } else {
                        if (lastName != null) firstName = firstName + " " + lastName;
                        else firstName = "";
                    }
                }
            }

            // A missing title leaves name empty, so the check below falls back to the first/last
            // combination built above.
            if (tile == null || tile.trim().equals("") || tile.equalsIgnoreCase("null") || tile.equalsIgnoreCase("blank")) {
            } else if (nameDisplayMode == 1) name = firstName + ", " + tile;
            else name = tile + " " + firstName;

            if (name.equals("")) name = firstName;
        }

        return name;
    }

    /**
     * Picks one short name in name-mode order. Mode 1 tries last name, then first name, then user
     * id. Other modes try first name, then last name, then user id. A value counts as missing when
     * it is null, empty or the literal "null". Example: mode 0 with first "" and last "Lee" gives
     * "Lee".
     */
    public static String getSingleName(Contact contact) {
        String name = "";
        if (MobileCare.getAppUser().getNameMode() == 1){
            name = contact.getLastName();
            if (name == null || name.length()==0 || name.equalsIgnoreCase("null")){
                name = contact.getFirstName();
                if (name == null || name.length()==0 || name.equalsIgnoreCase("null")){
                    name = contact.getUserId();
                }
            }
        } else {
            name = contact.getFirstName();
            if (name == null || name.length()==0 || name.equalsIgnoreCase("null")){
                name = contact.getLastName();
                if (name == null || name.length()==0 || name.equalsIgnoreCase("null")){
                    name = contact.getUserId();
                }
            }
        }

        return name;
    }

    /**
     * Opens the patient home screen through an implicit action intent and asks for a result with
     * request code 1111, so the caller's onActivityResult must check that code.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity forward and
     * finishes the activities above it in the task.
     */
    public static void visitPatientHomeScreen(Activity activityCtx, String patientId, String patientMRN) {
        String action = "android.activity.for.MC_PATIENT_HOME_SCREEN";
        Intent anyIntent = new Intent(action);
        anyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        anyIntent.putExtra("pat_rec_att", true);
        anyIntent.putExtra("patient_id", patientId);
        anyIntent.putExtra("patient_mrn", patientMRN);
        activityCtx.startActivityForResult(anyIntent, 1111);
    }

    /**
     * Same intent, extras and request code as visitPatientHomeScreen but without CLEAR_TOP, so a
     * new instance may be stacked on the task.
     */
    public static void launchPatientHomeScreen(Activity activityCtx, String patientId, String patientMRN) {
        String action = "android.activity.for.MC_PATIENT_HOME_SCREEN";
        Intent anyIntent = new Intent(action);
        anyIntent.putExtra("pat_rec_att", true);
        anyIntent.putExtra("patient_id", patientId);
        anyIntent.putExtra("patient_mrn", patientMRN);
        activityCtx.startActivityForResult(anyIntent, 1111);
    }

    /**
     * Expects value to occur exactly once. The result is always one element shorter, and every
     * element equal to value is skipped. Example: {3,5,7} without 5 gives {3,7}. If value is
     * absent, writing the last kept element throws ArrayIndexOutOfBoundsException, and an empty
     * array throws NegativeArraySizeException.
     */
    public static int[] removeVluefromIntArray(int[] array, int value) {
        int[] tmp = new int[array.length - 1];
        int i = 0;

        for (int k : array) {
            if (value != k) {
                tmp[i] = k;
                i++;
            }
        }
        return tmp;
    }

    /**
     * Copies the array without any element equal to value and then always puts value in the last
     * slot. On a duplicate the skipped element leaves a null before the end: {"a","b"} plus "a"
     * gives {"b", null, "a"}. value must be non-null because equals is called on it.
     */
    public static String[] addValueintoStringArray(String[] array, String value) {
        String[] tmp = new String[array.length + 1];
        int i = 0;

        for (String k : array) {
            if (!value.equals(k)) {
                tmp[i] = k;
                i++;
            }
        }

        tmp[array.length] = value;

        return tmp;
    }

    /**
     * Integer counterpart of addValueintoStringArray: existing copies of value are skipped and
     * value is put last, so a duplicate leaves a 0 gap: {1,2} plus 1 gives {2,0,1}.
     */
    public static int[] addValueintoIntArray(int[] array, int value) {
        int[] tmp = new int[array.length + 1];
        int i = 0;

        for (int k : array) {
            if (value != k) {
                tmp[i] = k;
                i++;
            }
        }

        tmp[array.length] = value;

        return tmp;
    }

    /**
     * Asks the user to confirm logout. The message is different while a call is active. On
     * confirm, logout starts only when an active network exists. Otherwise a toast joins the
     * logout and global error strings, and the user stays logged in.
     */
    public static void logOut(final Activity activityCtx) {
        final MCCustomDialog alertDialog;
        final int dialogMsg;
        if (MCController.getInstance().isCallMode()) {
            dialogMsg = R.string.ongoing_call_log_out_msg;
        } else {
            dialogMsg = R.string.log_out_msg;
        }
        alertDialog = new MCCustomDialog(activityCtx, MCCustomDialog.ACTION_DIALOG, false, R.string.logout_dialog_title, dialogMsg);
        alertDialog.setConfirmationText(R.string.yes);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performClickVibrate();
                alertDialog.dismiss();
                ConnectivityManager cm = (ConnectivityManager) activityCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo() == null) {
                    Toast.makeText(activityCtx, activityCtx.getString(R.string.logout_err) + activityCtx.getString(R.string.global_err), Toast.LENGTH_SHORT).show();
                } else {
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
                    // other AsyncTasks on the default serial executor.
                    new LogoutAsyncTask(activityCtx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Cancel taps and back presses only close the dialog with a vibration; nothing is logged
        // out.
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickVibrate();
                alertDialog.dismiss();
            }
        }));
        alertDialog.show();
    }

    /**
     * Runs logout off the UI thread. It holds the starting Activity, which onPostExecute finishes
     * before opening the login screen, so that activity must still be alive when the task ends.
     */
    public static class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity activityCtx;

        private MCCustomProgressDialog logoutUserDialog;

        public LogoutAsyncTask(Activity activityCtx) {
            this.activityCtx = activityCtx;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (logoutUserDialog != null && logoutUserDialog.isShowing()) {
                return;
            }

            logoutUserDialog = new MCCustomProgressDialog(activityCtx, false, R.string.logout_dialog_message);

            logoutUserDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException exception) {
            }

            final Thread thread = MCController.getInstance().getRegisterThread();
            if (thread != null && thread.isAlive()) {
                try {
                    LogAdapter.debug(TAG, "Waiting for register to finish");
                    // join has no timeout, so logout waits as long as the register thread runs; an
                    // interrupt is only logged and logout goes ahead.
                    thread.join();
                } catch (InterruptedException e) {
                    LogAdapter.trace("Exception while joining register thread before starting logout", e);
                }
            }

            MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (logoutUserDialog != null && logoutUserDialog.isShowing()) {
                    logoutUserDialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (MobileCare.getAppUser() != null){
                MobileCare.getAppUser().setChangePasswordRequired(false);
                MobileCare.getAppUser().setChangePasscodeRequired(false);
            }
            activityCtx.finish();
            // The login screen receives the user id after removeDomainFromUser, together with the
            // flag true.
            MCAuthenticate.actionMCLogout(activityCtx, true, MCController.getInstance().removeDomainFromUser(MobileCare.getAppUser().getUserId()));
        }
    }

    /**
     * Same task as a confirmed logout, but with no dialog and no connectivity check, for callers
     * that have already decided to log out.
     */
    public static void logOutWithoutConfirmation(Activity activityCtx) {
        (new LogoutAsyncTask(activityCtx)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports whether any address-book filter is set. It checks phone book, on-call and available
     * flags (any non-zero), a department list whose first id is above 0, and any practice, label
     * or patient ids. null returns false. A department list such as {0} counts as no department.
     * The id arrays must be non-null.
     */
    public static boolean hasValue(AddressbookSearchFilter filters) {
        boolean retValue = true;

        if (filters == null) {
            retValue = false;
        } else if (filters.getPhoneBook() != 0)
            retValue = true;
        else if (filters.getOnCallOnly() != 0)
            retValue = true;
        else if (filters.getAvailableOnly() != 0)
            retValue = true;
        else if (filters.getDepartmentIds().length > 0 && filters.getDepartmentIds()[0] > 0)
            retValue = true;
        else if (filters.getPracticeIds().length > 0)
            retValue = true;
        else if (filters.getLabelIds().length > 0)
            retValue = true;
        else if (filters.getPatientId().length > 0)
            retValue = true;
        else
            retValue = false;

        return retValue;
    }

    /**
     * Reports whether a telemedicine search is narrowed. It checks for a non-empty speciality or
     * language, or a gender other than -1. filters must be non-null.
     */
    public static boolean hasValue(TeleMedicineFilter filters) {
        boolean retValue = true;

        if ((filters.getSpeciality() != null && !filters.getSpeciality().equals(""))) {
            retValue = true;
        } else if ((filters.getLanguage() != null && !filters.getLanguage().equals(""))) {
            retValue = true;
        } else if (filters.getGender() != -1) {
            retValue = true;
        } else {
            retValue = false;
        }

        return retValue;
    }

    public static boolean isDeviceTablet() {
        return deviceType == 1;
    }

    public static void setDeviceType(int deviceType) {
        MCUtil.deviceType = deviceType;
    }

    /**
     * Copies the bytes in 4 KB chunks. FileOutputStream truncates an existing destination, so an
     * older file there is replaced, not appended to.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        int size;
        byte[] buf = new byte[4096];

        InputStream in = new FileInputStream(sourceFile);
        OutputStream out = new FileOutputStream(destinationFile);

        while ((size = in.read(buf)) > 0) {
            out.write(buf, 0, size);
        }
        in.close();
        out.close();

    }

    /**
     * Builds an id from the current time in milliseconds followed by a random five-digit number.
     * nextFloat is in [0,1), so round(n × 89999) + 10000 lies in 10000..99999. Example: millis
     * 1234567890123 and random 48213 give "123456789012348213". synchronized holds the class lock,
     * so concurrent callers take turns.
     */
    public static synchronized String generateMessageId() {
        SecureRandom secureRandom = new SecureRandom();
        long min = 10000;
        long max = 99999;
        Float n = secureRandom.nextFloat();

        long x = Math.round(n * (max - min)) + min;

        long mc_id = System.currentTimeMillis();
        return mc_id + "" + x;
    }

    /**
     * Uses the same time-plus-five-digit suffix as generateMessageId, prefixed with the given id:
     * "id_suffix" normally and "id_broadcast_suffix" for broadcasts.
     */
    public static String generateMessageThreadId(String id, boolean isBroadcast) {
        SecureRandom secureRandom = new SecureRandom();
        long min = 10000;
        long max = 99999;
        Float n = secureRandom.nextFloat();

        long x = Math.round(n * (max - min)) + min;

        long mc_id = System.currentTimeMillis();
        String threadId = mc_id + "" + x;

        if (isBroadcast) {
            return id + "_broadcast_" + threadId;
        }

        return id + "_" + threadId;
    }

    /**
     * Sorting the two ids makes the thread id the same whichever side sends: ("bob","alice") and
     * ("alice","bob") both give "alice_bob".
     */
    public static String generateOneToOneMessageThreadId(String mcFrom, String mcTo) {

        ArrayList<String> idList = new ArrayList<String>();
        idList.add(mcFrom);
        idList.add(mcTo);

        Collections.sort(idList);
        return idList.get(0) + "_" + idList.get(1);
    }

    /**
     * Hides the soft keyboard for the given view.
     */
    public static void hideKeyboard(Activity activityCtx, View v) {
        // Either argument null makes this a no-op; the keyboard is hidden using the view's window
        // token.
        if (v != null && activityCtx != null) {
            InputMethodManager imm = (InputMethodManager) activityCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Same as the two-argument form, but gets the input service from the view's own context, so no
     * Activity is needed.
     */
    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
     * SHOW_IMPLICIT marks the show as not explicitly requested by the user.
     */
    public static void toggleKeyboard(Activity activityCtx) {
        if (activityCtx != null) {
            InputMethodManager imm = (InputMethodManager) activityCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Returns -1 when SMS notification is licensed and not expired, so the caller has to use the
     * four-argument form. Otherwise status 0 or 4 gives 0 and every other status gives 1.
     */
    public static int getUserAwayStatus(int status) {
        if (MCLicenseManager.isSMSNotificationEnabled() && !MCLicenseManager.isSMSNotificationExpired()) {
            return -1;
        } else {
            if (status == 0 ||
                    status == 4) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * With the SMS license active, status 0 or 4 gives 0 only when the user is logged in on
     * mobile, and gives 1 otherwise. Any other status gives 1. In this branch both clientType
     * paths return the same values.
     */
    public static int getUserAwayStatus(int status, int smsNotificationStatus, boolean isLoginSuccessToMobile, int clientType) {
        if (MCLicenseManager.isSMSNotificationEnabled() && !MCLicenseManager.isSMSNotificationExpired()) {
            if (clientType == 1) {
                if (status == 0 ||
                        status == 4) {
                    if (isLoginSuccessToMobile) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } else {
                if (status == 0 ||
                        status == 4) {
                    if (isLoginSuccessToMobile) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        } else {
            // Without the license, status 0 or 4 always gives 0. Other statuses give 0 only when
            // smsNotificationStatus is 0, clientType is not 1 and the mobile login succeeded.
            // Example: status 2, SMS status 0, client 2, logged in gives 0. The same with client 1
            // gives 1.
            if (status == 0 ||
                    status == 4) {
                return 0;
            } else {
                if (smsNotificationStatus == 0 && clientType != 1) {
                    if (isLoginSuccessToMobile) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        }
    }


    /**
     * Cancels the notification. For the background-call notification it also clears the
     * controller's call-in-background flag, so that state matches what the user sees.
     */
    public static void clearNotificationById(Context ctx, int id) {
        NotificationManager notificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(id);

        if (id == MCConstants.BACKGROUND_CALL_NOTIFICATION_ID) {
            MCController.getInstance().setCallInBackground(false);
        }

    }

    /**
     * Finds "#word" tags that begin the text or follow whitespace, keeping the '#'. Example: "see
     * #lab now" gives ["#lab"]. "a#b" gives nothing because '#' follows a letter.
     */
    public static List<String> getGenericTags(final String text) {
        final String nameTagPattern = "(?:^|\\s)\\#(\\w+)";

        return findMatchedWords(text, nameTagPattern);
    }

    /**
     * Finds patient tags written as '*' plus word characters with an optional "-word" part.
     * Example: "ref *12345-A ok" gives ["*12345-A"].
     */
    public static List<String> getPatientTags(final String text) {
        final String nameTagPattern = "(?:^|\\s)\\*(\\w+)(-\\w+)?";

        return findMatchedWords(text, nameTagPattern);
    }

    /**
     * group(0) includes the leading whitespace matched by (?:^|\s), which is why each match is
     * trimmed. null text gives an empty list. The pattern is compiled again on every call.
     */
    public static List<String> findMatchedWords(final String text, final String pattern) {
        List<String> tags = new ArrayList<>();
        Pattern nameTagExpression = Pattern.compile(pattern);
        if (nameTagExpression != null && text != null) {
            final Matcher matcher = nameTagExpression.matcher(text);
            while (matcher.find()) {
                final String tag = matcher.group(0).trim();
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Strips the stored "mrn::" or "type::" prefix: "mrn::123" gives "123". Text with neither
     * prefix gives "".
     */
    public static String getTagName(String tagText) {
        String tag = "";
        tagText = tagText.trim();

        if (tagText.startsWith("mrn::")) {
            tag = tagText.replaceFirst("mrn::", "");
        } else if (tagText.startsWith("type::")) {
            tag = tagText.replaceFirst("type::", "");
        }

        return tag;
    }


    /**
     * Turns stored prefixes into display symbols: "mrn::123" gives "*123" and "type::lab" gives
     * "#lab". This is the reverse of formatTags; other text gives "".
     */
    public static String getFullTagName(String tagText) {
        String tag = "";
        tagText = tagText.trim();

        if (tagText.startsWith("mrn::")) {
            tag = tagText.replaceFirst("mrn::", "*");
        } else if (tagText.startsWith("type::")) {
            tag = tagText.replaceFirst("type::", "#");

        }

        return tag;
    }

    /**
     * Gives the localized patient or generic label for a stored tag, or "" when neither prefix is
     * present.
     */
    public static String getTagType(Context ctx, String tagName) {
        String tagType = "";
        tagName = tagName.trim();

        if (tagName.startsWith("mrn::")) {
            tagType = ctx.getString(R.string.lbl_tag_patient);
        } else if (tagName.startsWith("type::")) {
            tagType = ctx.getString(R.string.lbl_tag_generic);
        }
        return tagType;
    }

    /**
     * Converts display tags to stored form: "#lab" gives "type::lab" and "*123" gives "mrn::123".
     * replaceFirst takes a regex, so '*' must be escaped while '#' need not be. Other strings are
     * kept unchanged.
     */
    public static List<String> formatTags(ArrayList<String> list) {
        List<String> tagsList = new ArrayList<String>();

        for (String s : list) {
            if (s.startsWith("#")) {
                s = s.replaceFirst("#", "type::");
            } else if (s.startsWith("*")) {
                s = s.replaceFirst("\\*", "mrn::");
            }

            tagsList.add(s);
        }

        return tagsList;
    }

    /**
     * Patient tags ('*') are red; generic tags ('#') and any other text are blue.
     */
    public static int getTagColor(String tag) {
        int colorId = Color.BLUE;

        if (tag.startsWith("*")) {
            colorId = Color.RED;
        } else if (tag.startsWith("#")) {
            colorId = Color.BLUE;
        }

        return colorId;
    }

    /**
     * Runs the acknowledgement on a new thread so network and storage work stays off the caller's
     * thread. Failures are only logged, and the caller gets no result.
     */
    public static void acknowledgeMissedCallRead(final String callerId) {
        Thread t = new Thread() {
            public void run() {

                try {
                    MCController.getInstance().acknowledgeMissedCallRead(callerId);
                } catch (NetworkException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                } catch (IOException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("acknowledgeMissedCallRead", e);
                }
            }
        };
        t.start();
    }

    /**
     * True only when the whole string is one or more ASCII letters; "" and accented letters fail.
     * getTextDrawable uses this on a single initial.
     */
    public static boolean validateText(String word) {
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher matcher = pattern.matcher(word);
        return matcher.matches();
    }

    /**
     * Whole string of ASCII letters, digits and dots, at least one character long.
     */
    public static boolean validateUserId(String patientId) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9.]+$");
        Matcher matcher = pattern.matcher(patientId);
        return matcher.matches();
    }

    public static boolean validateTitle(String patientId) {
        // matches() needs the whole input, so this accepts letters optionally ending in one dot:
        // "Dr" and "Dr." pass, "Dr. X" and "" fail.
        Pattern pattern = Pattern.compile("^[a-zA-Z]+(?:\\.|\\b)");
        Matcher matcher = pattern.matcher(patientId);
        return matcher.matches();
    }

    /**
     * An empty string is accepted as "no phone given". Otherwise the number must be a '+' or digit
     * followed by 7 to 16 digits, 8 to 17 characters in all. Example: "+12345678" passes and
     * "12-345" fails.
     */
    public static boolean validatePhone(String phone) {
        if (phone != null && phone.length() == 0) {
            return true;
        }
        Pattern pattern = Pattern.compile("^[+0-9][0-9]{7,16}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static boolean validateLabel(String label) {
        // '*' lets an empty label pass; only letters, digits, '.', '_' and '-' are allowed.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z._-]*");
        Matcher matcher = pattern.matcher(label);
        return matcher.matches();
    }

    /**
     * Only the URL escape "%23" is decoded, back to '#'; any other percent escape is left as is.
     */
    public static String decodePhoneNumber(String phoneNumber) {
        String newPhoneNumber = phoneNumber.
                replaceAll("%23", "#");
        return newPhoneNumber;
    }

    /**
     * Returns the text after the last dot, with the dot kept: "scan.PDF" gives ".PDF". A name with
     * no dot gives '.' plus the whole name. null or the word "null" gives "".
     */
    public static String getMimeType(String attachmentName) {
        String mimeType = "";

        if (attachmentName != null && !attachmentName.equalsIgnoreCase("null")) {
            String tokens[] = attachmentName.split("\\.");
            if (tokens.length > 0) {
                mimeType = "." + tokens[tokens.length - 1];
            }
        }

        return mimeType;

    }

    public static long convertChronoTextToSeconds(String chronoText) {
        long seconds = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;

        String[] time = chronoText.split(":");

        hour = Integer.parseInt(time[0]);
        min = Integer.parseInt(time[0]);
        sec = Integer.parseInt(time[0]);

        if (time.length == 2) {
            if (hour > 0) {
                seconds = hour * 60;
            }

            seconds += Integer.parseInt(time[1]);

        } else {
            if (hour > 0) {
                seconds = hour * 60 * 60;
            }

            seconds += Integer.parseInt(time[1]) * 60;
            seconds += Integer.parseInt(time[2]);
        }


        return seconds;
    }


    /**
     * Scales by densityDpi/160, where 160 dpi is the baseline density: 10 dp at 480 dpi is 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Maps a delivery status word, compared with case, to a code: DELIVERED 1, CANNOT_BE_DELIVERED
     * 2, READ 4. Any other word gives 3.
     */
    public static int getNumericMessageStatus(String status) {
        if (status.equals("DELIVERED"))
            return 1;
        else if (status.equals("CANNOT_BE_DELIVERED"))
            return 2;
        else if (status.equals("READ"))
            return 4;
        else return 3;
    }


    /**
     * Removes the saved clinician, patient and report selections and the address book filter.
     */
    public static void removeContactPreference(Context ctx) {

        SharedPreferences.Editor pref = PreferenceAdapter.getInstance(ctx).getPreferenceEditor();

        pref.remove("clinitian_data");
        pref.remove("patient_id");
        pref.remove("patient_mrn");
        pref.remove("patient_name");
        pref.remove("report_id");
        pref.remove("report_name");
        pref.remove("lab_report_id");
        pref.remove("order_type");
        pref.remove("order_number");


        //Addressbook search filter saved in preference
        pref.remove("clinitian_on_call");
        pref.remove("clinitian_available");
        pref.remove("clinitian_department");
        pref.remove("clinitian_label");
        pref.remove("clinitian_practice");


        // commit writes synchronously, so the keys are gone before this returns. The clinitian_*
        // keys are the ones saveClinicianFilter writes.
        pref.commit();
    }

    /**
     * Saves the address-book filter into preferences: on-call and available as ints, and the
     * patient, department, label and practice ids as comma-ended strings. Example: departments
     * {3,7} give "3,7," and an empty list gives "". The local int arrays only supply the loop
     * lengths.
     */
    public static void saveClinicianFilter(AddressbookSearchFilter filters) {

        SharedPreferences.Editor pref = PreferenceAdapter.getInstance(MobileCare.app).getPreferenceEditor();

        pref.putInt("clinitian_on_call", filters.getOnCallOnly());
        pref.putInt("clinitian_available", filters.getAvailableOnly());

        int patIds[] = new int[filters.getPatientId().length];
        StringBuilder pat = new StringBuilder();

        for (int i = 0; i < patIds.length; i++) {
            pat.append(filters.getPatientId()[i]).append(",");
        }
        pref.putString("filter_patient", pat.toString());


        int pos[] = new int[filters.getDepartmentIds().length];
        StringBuilder dept = new StringBuilder();
        for (int i = 0; i < pos.length; i++) {
            dept.append(filters.getDepartmentIds()[i]).append(",");
        }
        pref.putString("clinitian_department", dept.toString());

        pos = new int[filters.getLabelIds().length];
        dept = new StringBuilder();
        for (int i = 0; i < pos.length; i++) {
            dept.append(filters.getLabelIds()[i]).append(",");
        }
        pref.putString("clinitian_label", dept.toString());

        pos = new int[filters.getPracticeIds().length];
        dept = new StringBuilder();
        for (int i = 0; i < pos.length; i++) {
            dept.append(filters.getPracticeIds()[i]).append(",");
        }
        pref.putString("clinitian_practice", dept.toString());
        pref.commit();

    }


    public static ArrayList<Object> getLeftMenuListItem() {
        return mLeftMenuListItem;
    }

    public static void setLeftMenuListItem(ArrayList<Object> mLeftMenuListItem) {
        MCUtil.mLeftMenuListItem = mLeftMenuListItem;
    }

    /**
     * Adds up the notification count shown to the user. Missed calls always count. Unify mode adds
     * chat notifications. Other modes add unread messages, unread alerts and, when the on-call
     * schedule license is active, schedule-switch notices. A storage failure on any source is
     * logged and that source counts as 0.
     */
    public static int getAllNotifivationCount() {
        int totalNotificationCount = 0;
        ArrayList<MCNotificationDetails> missedCallList = null;

        try {
            missedCallList = MobileCare.getMCStorage().getMissedCallLogs();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("displayNotifications::getMissedCallLogs", e);
        }

        if (missedCallList != null && !missedCallList.isEmpty()) {
            totalNotificationCount += missedCallList.size();
        }

        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {//unify chat mode
            List<MCNotificationDetails> chatNotifications = MCController.getInstance().getChatNotifications();
            LogAdapter.debug("MCHomeScreen", "Chat notifications to display on HS :: " + chatNotifications.toString());

            if (chatNotifications.size() > 0) {
                totalNotificationCount += chatNotifications.size();
            }

        } else {// MC Mode
            ArrayList<MCNotificationDetails> unreadMsgList = null;
            ArrayList<MCNotificationDetails> alertMessageList = null;
            ArrayList<MCNotificationDetails> scheduleSwitchList = null;

            try {
                unreadMsgList = MobileCare.getMCStorage().getUnreadMessages(MobileCare.getAppUser().getUserId());
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("displayNotifications::getUnreadMessages", e);
            }

            if (unreadMsgList != null && !unreadMsgList.isEmpty()) {
                totalNotificationCount += unreadMsgList.size();
            }

            try {
                alertMessageList = MobileCare.getMCStorage().getUnreadAlertMessages();
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("displayNotifications::getUnreadAlertMessages", e);
            }

            if (alertMessageList != null && !alertMessageList.isEmpty()) {
                totalNotificationCount += alertMessageList.size();
            }

            if (MCLicenseManager.isOCScheduleEnabled() && !MCLicenseManager.isOCScheduleExpired()) {
                try {
                    scheduleSwitchList = MobileCare.getMCStorage().getOnCallScheduleSwitchNotifications();
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("displayNotifications::scheduleSwitchList", e);
                }

                if (scheduleSwitchList != null && !scheduleSwitchList.isEmpty()) {
                    totalNotificationCount += scheduleSwitchList.size();
                }
            }
        }

        return totalNotificationCount;
    }

    /**
     * Joins the non-empty parts as "ward, floor, room-bed" and then drops a trailing comma or
     * hyphen. Example: ward "4E", floor "", room "12", bed "" builds "4E, 12-", which becomes "4E,
     * 12". Trimming first turns a trailing ", " into ",". All parts must be non-null.
     */
    public static String formatPatientLocation(String ward, String floor, String room, String bed) {
        StringBuilder sb = new StringBuilder("");

        if (!ward.equalsIgnoreCase("")) {
            sb.append(ward + ", ");
        }
        if (!floor.equalsIgnoreCase("")) {
            sb.append(floor + ", ");
        }
        if (!room.equalsIgnoreCase("")) {
            sb.append(room + "-");
        }
        if (!bed.equalsIgnoreCase("")) {
            sb.append(bed);
        }

        //Remove trailing comma or hyphen
        String temp = sb.toString().trim();
        if (temp.endsWith(",") || temp.endsWith("-")) {
            return temp.substring(0, temp.toString().length() - 1);
        }
        return temp;
    }

    /**
     * Room and bed joined by a hyphen: "12" and "B" give "12-B", and a room alone gives "12" once
     * the hyphen is dropped.
     */
    public static String formatPatientBedLocation(String room, String bed) {
        StringBuilder sb = new StringBuilder("");
        if (!room.equalsIgnoreCase("")) {
            sb.append(room + "-");
        }
        if (!bed.equalsIgnoreCase("")) {
            sb.append(bed);
        }

        //Remove trailing comma or hyphen
        String temp = sb.toString();
        if (temp.endsWith(",") || temp.endsWith("-")) {
            return temp.substring(0, sb.toString().length() - 1);
        }
        return temp;
    }

    /**
     * Walks a compiled menu XML resource and turns each <item> into a menu entry, keeping file
     * order. In compiled resources a reference attribute reads as "@" plus the numeric id, so
     * removing '@' and parsing gives the resource id. Each known item id is then kept or dropped
     * by license, app mode, role or tablet state; unknown ids are always kept. Any exception stops
     * the walk and returns the items gathered so far.
     */
    public static ArrayList<Object> parseHomeMenuResource(Context ctx, int resId) {
        ArrayList<Object> menu = new ArrayList<Object>();
        try {
            XmlResourceParser xmlParser = ctx.getResources().getXml(resId);
            // Moves past START_DOCUMENT so the loop starts on the first real event.
            xmlParser.next();
            String title = null;
            String icon = null;
            int eventType = xmlParser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if ((eventType == XmlResourceParser.START_TAG) && (xmlParser.getName().equals("item"))) {
                    title = xmlParser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
                    icon = xmlParser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
                    String menuId = xmlParser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");

                    MCHomeMenuAdapter.MCMenuItem item = new MCHomeMenuAdapter.MCMenuItem();

                    // An item without android:id makes this throw, which ends parsing at that
                    // item.
                    item.id = Integer.valueOf(menuId.replace("@", ""));
                    item.label = resourceIdToString(ctx, title);

                    if (icon != null) {
                        item.icon = ctx.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));
                    } else {
                        item.icon = null;
                    }
                    // Meetings need the meeting license. The label depends on the user: doctors
                    // with the monitor license see "my appointments", other doctors see "my
                    // meetings", and non-doctors see "appointments".
                    if (item.id == R.id.menu_item_my_meetings) {

                        if (MCLicenseManager.isMMCMeetingEnabled() && !MCLicenseManager.isMMCMeetingExpired()) {

                            if(MCUtil.isLoginAsDoctor()) {

                                if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()){
                                    item.label = ctx.getResources().getString(R.string.lbl__my_appointments);
                                }else{
                                    item.label = ctx.getResources().getString(R.string.lbl_my_meetings);
                                }
                            }else{
                                item.label = ctx.getResources().getString(R.string.lbl_appointments);
                            }

                            menu.add(item);
                        }
                    } else if (item.id == R.id.menu_item_ph_book_contacts) {

                        // The phone-book item needs the AnyDoc license and uses a separate label
                        // in mixed MC/Unify mode.
                        if (MCLicenseManager.isAnyDocEnabled() && !MCLicenseManager.isAnyDocExpired()) {

                            if (MobileCare.isMCUnifyMixed()) {
                                item.label = ctx.getResources().getString(R.string.lbl_phone_contacts_unify);
                            }
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_oncall) {
                        // The on-call, patients, staff-assignment and alerts items below each need
                        // app mode 0 plus their own active, unexpired license.
                        if (MobileCare.getAppMode() == 0 &&  MCLicenseManager.isOCScheduleEnabled() && !MCLicenseManager.isOCScheduleExpired()) {
                            menu.add(item);
                        }
                    } else if (item.id == R.id.menu_item_patients) {

                        if (MobileCare.getAppMode() == 0 &&  MCLicenseManager.isEchartEnabled() && !MCLicenseManager.isEchartExpired()) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_staff_assignment) {

                        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isStaffAssignmentEnabled() && !MCLicenseManager.isStaffAssignmentExpired()) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_alerts) {

                        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isAlertEnabled() && !MCLicenseManager.isAlertsExpired()) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_video_visit) {

                        String userRole = MobileCare.getAppUser().getRole();
                        // Video visits also need the user's role to be "TCC STAFF" or "PHYSICIAN",
                        // compared without case; a null role hides the item.
                        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isVideoVisitEnabled() && !MCLicenseManager.isVideoVisitExpired() &&
                                userRole != null && (userRole.equalsIgnoreCase("TCC STAFF") || userRole.equalsIgnoreCase("PHYSICIAN"))) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_phone) {
                        // The phone item always shows on tablets; on other devices it needs the
                        // IPBX license.
                        if (MobileCare.sIsTablet || (MCLicenseManager.isIPBXEnabled() && !MCLicenseManager.isIPBXExpired())) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_chat) {

                        // Chat shows only in Unify mode, and messages only in MC mode or mixed
                        // mode.
                        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_messages) {

                        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC || MobileCare.isMCUnifyMixed()) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_personal_reach) {

                        if ((MobileCare.getAppMode() == 0 || MobileCare.isMCUnifyMixed()) && MCLicenseManager.isPersonalReachEnabled() && !MCLicenseManager.isPersonalReachExpired()) {
                            menu.add(item);
                        }

                    } else if (item.id == R.id.menu_item_call_logs) {
                        // Call logs are hidden on tablets.
                        if (!MobileCare.sIsTablet) {
                            menu.add(item);
                        }
                    } else if (item.id == R.id.menu_item_workflow) {

                        // Workflow also needs the user's patient-disabled flag to be false.
                        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isWorkFlowFeatureEnabled() && !MCLicenseManager.isWorkflowFeatureExpired() && !MobileCare.getAppUser().isPatientDisabled()) {
                            menu.add(item);
                        }

                    } else {
                        menu.add(item);
                    }
                }

                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return menu;
    }

    /**
     * Resolves "@<number>" to that string resource and returns any other text unchanged. A null
     * string throws.
     */
    public static String resourceIdToString(Context ctx, String string) {
        String label = string;
        if (string.contains("@")) {
            String resID = string.replace("@", "");
            label = ctx.getResources().getString(Integer.valueOf(resID));
        }

        return label;
    }

    /**
     * Copies a JSON object into a HashMap, turning nested objects into nested maps recursively.
     * JSONObject.NULL becomes a Java null value. Arrays and primitives are kept as the org.json
     * objects they already are.
     */
    public static Map<String, Object> convertJsonToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            map.put(key, fromJson(value));
        }
        return map;

    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return convertJsonToMap((JSONObject) json);
        } else {
            return json;
        }
    }

    /**
     * Deletes the directory's direct children on a background thread and returns at once, so the
     * files may still exist when the caller continues. File.delete does not remove a non-empty
     * subdirectory.
     */
    public static void clearFileDirectory(final File directory) {

        new Thread(new Runnable() {
            public void run() {

                if (directory.exists() && directory.isDirectory()) {
                    File[] directoryFiles = directory.listFiles();
                    for (File file : directoryFiles) {
                        file.delete();
                    }
                }
            }
        }).start();

    }

    /**
     * Same background deletion as clearFileDirectory, but names starting with "Image" or
     * "VoicePage" are kept.
     */
    public static void deleteLocalFilesFromDirectory(final File directory) {

        new Thread(new Runnable() {
            public void run() {

                if (directory.exists() && directory.isDirectory()) {
                    File[] directoryFiles = directory.listFiles();
                    for (File file : directoryFiles) {
                        String fileName = file.getName();
                        if (!fileName.startsWith("Image") && !fileName.startsWith("VoicePage")){
                            file.delete();
                        }
                    }
                }
            }
        }).start();

    }

    public static void showHomeScreen(Context ctx, String patientId) {
        MCHomeScreen.actionMCHomeScreen(ctx, patientId, false);
    }


    /**
     * Sends the user to the device launcher. FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an
     * Activity.
     */
    public static void launchDeviceHomeScreen(Context ctx) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(homeIntent);
    }

    public static boolean isValidEmail(String target) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return target.matches(regex);
    }

    /**
     * Exactly ten digits with a non-zero first digit: "9876543210" passes and "0123456789" fails.
     */
    public static boolean validateMobile(String word) {
        Pattern pattern;
        Matcher matcher;
        String MOBILE_PATTERN = "^[1-9][0-9]{9,9}$";
        pattern = Pattern.compile(MOBILE_PATTERN);
        matcher = pattern.matcher(word);
        return matcher.matches();
    }


    /**
     * Builds a new map of every available zone id, replacing the earlier cache in one step.
     */
    public static void cacheTimeZoneList() {
        timeZoneList = new HashMap<String, TimeZone>();
        String[] ids = TimeZone.getAvailableIDs();
        for (String id : ids) {
            timeZoneList.put(id, TimeZone.getTimeZone(id));
        }
    }

    /**
     * An unknown id falls back to the device's default zone. TimeZone.getTimeZone alone would
     * return GMT for an unknown id.
     */
    public static TimeZone getTimeZoneById(String timeZoneId) {
        if (timeZoneList == null) {
            cacheTimeZoneList();
        }
        TimeZone timeZone = timeZoneList.get(timeZoneId);

        if (timeZone == null) {
            return TimeZone.getDefault();
        } else {
            return timeZoneList.get(timeZoneId);
        }
    }

    /**
     * Parses text of the form "year-month-day hour:minute AM|PM" (space separated, 12-hour clock)
     * into millis in the device's default zone, with seconds and milliseconds set to zero. Fewer
     * than three space-separated parts throws.
     */
    public static long convertDateStringToMillis(String dateString) {
        String[] date = dateString.split("\\s+");
        String[] startTime = date[0].split("-");
        String[] time = date[1].split(":");
        String timeMode = date[2];
        // Hour 12 becomes 0 so that AM_PM decides the half-day: "12:30 PM" becomes 12:30 and
        // "12:30 AM" becomes 00:30.
        if (Integer.valueOf(time[0]) == 12) {
            time[0] = "0";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.valueOf(startTime[0]));
        calendar.set(Calendar.MONTH, Integer.valueOf(startTime[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(startTime[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]) + 12);
        calendar.set(Calendar.HOUR, Integer.valueOf(time[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (timeMode.equalsIgnoreCase("AM")) {
            calendar.set(Calendar.AM_PM, Calendar.AM);
        } else {
            calendar.set(Calendar.AM_PM, Calendar.PM);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the calendar's wall-clock date and time but reads them in timeZone, so 09:00 becomes
     * 09:00 in the target zone. The returned millis differ from the input by the gap between the
     * two zones' offsets.
     */
    public static long getMillisForTimezone(Calendar calendar, TimeZone timeZone) {
        Calendar newCal = Calendar.getInstance(timeZone);
        newCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        newCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        newCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        newCal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        newCal.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
        newCal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        newCal.set(Calendar.SECOND, 0);
        newCal.set(Calendar.MILLISECOND, 0);
        newCal.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));

        return newCal.getTimeInMillis();
    }

    public static String extractPhoneNumber(String phoneNumber) {
        // The class [\D&&[^+]] means non-digits other than '+', so only digits and '+' are left:
        // "(020) 555-12" becomes "02055512".
        String newNumber = phoneNumber.replaceAll("[\\D&&[^+]]", "");
        // A leading '+' is kept and a leading "00" becomes '+'. A single leading 0 is replaced by
        // the enterprise country code. Eleven digits starting with 1 get '+' in front. Anything
        // else gets the country code in front.
        if (newNumber.startsWith("+")) {
            return newNumber;
        } else if (newNumber.startsWith("00")) {
            return newNumber.replaceFirst("00", "+");
        } else if (newNumber.startsWith("0")) {
            newNumber = newNumber.replaceFirst("0", MCController.getInstance().getEnterpriseCountryCode());
        } else if (newNumber.startsWith("1") && newNumber.length() == 11) {
            return "+" + newNumber;
        } else {
            newNumber = MCController.getInstance().getEnterpriseCountryCode() + newNumber;
        }
        return newNumber;

    }

    /**
     * Formats epoch millis as year-month-day in the default zone; DateFormat.format accepts a
     * Number as millis.
     */
    public static String formateDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(time);
    }

    /**
     * Turns a 24-hour time into "hh:mm AM/PM". Midnight hour 0 is shown as 12. Examples: (0,5)
     * gives "12:05 AM" and (13,30) gives "01:30 PM".
     */
    public static String formatTimeString(int hour, int minute) {
        String am_pm;
        String hour_;
        String minute_;

        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hour);
        datetime.set(Calendar.MINUTE, minute);

        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else
            am_pm = "PM";

        if (datetime.get(Calendar.HOUR) != 0)
            hour_ = pad(datetime.get(Calendar.HOUR));
        else
            hour_ = pad(12);

        minute_ = pad(minute);

        am_pm = " " + am_pm;

        return hour_ + ":" + minute_ + am_pm;
    }

    public static String formatTimeString(Calendar calobj) {
        String am_pm;
        String hour;
        String minute;

        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, calobj.get(Calendar.HOUR));
        datetime.set(Calendar.MINUTE, calobj.get(Calendar.MINUTE));
        datetime.set(Calendar.AM_PM, calobj.get(Calendar.AM_PM));


        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else
            am_pm = "PM";

        // A calendar HOUR of 0 means 12 on a 12-hour clock, so it is shown as "12".
        hour = pad(calobj.get(Calendar.HOUR) != 0 ? calobj.get(Calendar.HOUR) : 12);

        minute = pad(calobj.get(Calendar.MINUTE));

        am_pm = " " + am_pm;

        return hour + ":" + minute + am_pm;
    }

    /**
     * Adds a leading zero below 10, so 7 gives "07" and 12 gives "12".
     */
    public static String pad(int i) {
        return (i >= 10) ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    public static boolean validateMeetingText(String text) {
        // Letters, digits, whitespace and . _ @ , - are allowed, and an empty text passes.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z._@,\\s-]*");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static boolean validateMeetingAgenda(String text) {
        // Same as validateMeetingText but also allows '!' and '*'.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z._@!,*\\s-]*");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Only letters, digits, '-', '_' and '.' are allowed. No '/' is allowed, so the name stays a
     * single path segment; empty passes.
     */
    public static boolean validateFileName(String fileName) {
        Pattern pattern = Pattern.compile("[-_.A-Za-z0-9]*");
        Matcher matcher = pattern.matcher(fileName);
        return matcher.matches();
    }

    /**
     * Client type 1 shows the web label and 2 the mobile label. Any other value hides the view.
     */
    public static void setUserClientType(Context ctx, TextView tv, int userClientType, int loggedInFontColor) {
        tv.setTextColor(loggedInFontColor);
        if (userClientType == 1) {
            tv.setText(ctx.getString(R.string.login_device_web));
            tv.setVisibility(View.VISIBLE);
        } else if (userClientType == 2) {
            tv.setText(ctx.getString(R.string.login_device_mobile));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever hides the view; for types 1 and 2 it sets the text but leaves visibility as the
     * caller set it.
     */
    public static void setUserClientTypeExpanded(Context ctx, TextView tv, int userClientType, int loggedInFontColor) {
        tv.setTextColor(loggedInFontColor);
        if (userClientType == 1) {
            tv.setText(ctx.getString(R.string.login_device_web_expanded));
        } else if (userClientType == 2) {
            tv.setText(ctx.getString(R.string.login_device_mobile_expanded));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows presence on a TextView, a toolbar subtitle, or both; either may be null. A time of 0
     * or less clears and hides it. Within 90 seconds it shows "Active now". Otherwise it shows
     * "Seen " plus getLastSeenTime's label.
     */
    public static void setLastSeenTime(Context context, TextView tv, long lastSeenTime, int loggedInFontColor, Toolbar toolbar) {
        long currentTime = System.currentTimeMillis();
        long timeInSeconds = (currentTime - lastSeenTime) / 1000;
        if (lastSeenTime <= 0) {
            if (tv != null) {
                tv.setText("");
                tv.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                toolbar.setSubtitle(null);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
            }
            if (timeInSeconds <= 90) {
                if (tv != null) {
                    tv.setText("Active now");
                    tv.setTextColor(loggedInFontColor);
                }
                if (toolbar != null) {
                    toolbar.setSubtitle("Active now");
                    toolbar.setSubtitleTextColor(loggedInFontColor);
                }
            } else {
                String time = getLastSeenTime(context, lastSeenTime);
                if (tv != null) {
                    tv.setText("Seen " + time + "     ");
                    tv.setTextColor(loggedInFontColor);
                }
                if (toolbar != null) {
                    toolbar.setSubtitle("Seen " + time + "    ");
                    toolbar.setSubtitleTextColor(loggedInFontColor);
                }
            }
        }
    }

    /**
     * Crops the top-left square whose side is the shorter side (200×300 becomes 200×200). A corner
     * radius equal to the full width exceeds half the side, so the drawable draws as a circle.
     * null input gives null.
     */
    public static RoundedBitmapDrawable roundImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Bitmap roundBitmap;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        if (bitmapHeight > bitmapWidth) {
            roundBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapWidth);
        } else {
            roundBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapHeight, bitmapHeight);
        }

        RoundedBitmapDrawable roundImg = RoundedBitmapDrawableFactory.create(MobileCare.app.getResources(), roundBitmap);
        roundImg.setCornerRadius(roundBitmap.getWidth());
        roundImg.setAntiAlias(true);

        return roundImg;
    }

    /**
     * Uses the default locale and time zone for the pattern.
     */
    public static String getStringDate(long recordDate, String requiredformat) {

        DateFormat dateFormat = new SimpleDateFormat(requiredformat);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(recordDate);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Gives a coarse "ago" label. Under 60 s gives seconds, with 0 or future times shown as 1.
     * Then minutes, then whole hours, plus the leftover minutes between 2 and 23 hours. Up to 7
     * days gives days, and older times give an absolute "MMM dd yyyy" date. Examples: 150 minutes
     * gives "2 hours 30 minutes ago". 90 minutes gives the one-hour label, because the hour check
     * comes before the leftover minutes.
     */
    public static String getRelativeTime(Context context, long recordDate) {

        String timeString = "";

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - recordDate;

        timeDiff = timeDiff / 1000;

        long timeDiffMin = timeDiff / 60;
        long timeDiffHour = timeDiffMin / 60;
        long timeDiffDay;

        long remainingMin = timeDiffMin % 60;

        timeDiffDay = timeDiffHour / 24;

        if (timeDiff < 60) {

            if (timeDiff <= 0) {
                timeDiff = 1;
            }

            timeString = timeDiff + " " + context.getString(R.string.lbl_seconds_ago);

        } else if (timeDiff >= 60) {

            if (timeDiffMin == 1) {
                timeString = "1 " + context.getString(R.string.lbl_minute_ago);
            } else if (timeDiffMin < 60) {
                timeString = timeDiffMin + " " + context.getString(R.string.lbl_minutes_ago);
            } else if (timeDiffMin >= 60) {

                if (timeDiffHour == 1) {
                    timeString = "1 " + context.getString(R.string.lbl_hour_ago);
                } else if (timeDiffHour < 24) {
                    if (remainingMin == 0) {
                        timeString = timeDiffHour + " " + context.getString(R.string.lbl_hours_ago);
                    } else {
                        timeString = timeDiffHour + " " + context.getString(R.string.lbl_hours) + " " + remainingMin + " " + context.getString(R.string.lbl_minutes_ago);
                    }
                } else if (timeDiffHour >= 24) {

                    if (timeDiffDay == 1) {
                        timeString = "1 " + context.getString(R.string.lbl_day_ago);
                    } else if (timeDiffDay > 7) {
                        timeString = getStringDate(recordDate, "MMM dd yyyy");
                    } else {
                        timeString = timeDiffDay + " " + context.getString(R.string.lbl_days_ago);
                    }
                }
            }
        }
        return timeString;
    }

    /**
     * Gives the same time bands as getRelativeTime, split as {number, unit label, year}. Slot 2 is
     * filled only for items older than 7 days, which give {day of month, short month name, year}.
     * For every other band slot 2 stays null. Example: 3 hours gives {"3", hours label, null}.
     */
    public static String[] getRelativeMessageTime(Context context, long recordDate) {

        // Time will be separated by index 0 = Value, 1 = Type, 2 = Year
        String[] timeArray = new String[3];

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - recordDate;

        timeDiff = timeDiff / 1000;

        long timeDiffMin = timeDiff / 60;
        long timeDiffHour = timeDiffMin / 60;
        long timeDiffDay = timeDiffHour / 24;

        if (timeDiff < 60) {
            if (timeDiff <= 0) {
                timeDiff = 1;
            }

            timeArray[0] = String.valueOf(timeDiff);
            timeArray[1] = context.getString(R.string.lbl_seconds);

        } else if (timeDiff >= 60) {

            if (timeDiffMin == 1) {

                timeArray[0] = String.valueOf(1);
                timeArray[1] = context.getString(R.string.lbl_minute);

            } else if (timeDiffMin < 60) {

                timeArray[0] = String.valueOf(timeDiffMin);
                timeArray[1] = context.getString(R.string.lbl_minutes);

            } else if (timeDiffMin >= 60) {

                if (timeDiffHour == 1) {

                    timeArray[0] = String.valueOf(1);
                    timeArray[1] = context.getString(R.string.lbl_hour);

                } else if (timeDiffHour < 24) {

                    timeArray[0] = String.valueOf(timeDiffHour);
                    timeArray[1] = context.getString(R.string.lbl_hours);

                } else if (timeDiffHour >= 24) {

                    if (timeDiffDay == 1) {

                        timeArray[0] = String.valueOf(1);
                        timeArray[1] = context.getString(R.string.lbl_day);

                    } else if (timeDiffDay > 7) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(recordDate);

                        timeArray[0] = String.valueOf(calendar.get(Calendar.DATE));
                        timeArray[1] = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                        timeArray[2] = String.valueOf(calendar.get(Calendar.YEAR));
                    } else {

                        timeArray[0] = String.valueOf(timeDiffDay);
                        timeArray[1] = context.getString(R.string.lbl_days);
                    }
                }
            }
        }
        return timeArray;
    }

    /**
     * color is a color resource id, not an ARGB value. SRC_IN replaces the drawable's colors with
     * the tint and keeps its alpha shape.
     */
    public static Drawable getTintDrawable(int id, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(MobileCare.app, id));
        DrawableCompat.setTint(wrappedDrawable, MobileCare.app.getResources().getColor(color));
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);
        return wrappedDrawable;
    }

    /**
     * Returns a round badge with the first character upper-cased on the blue background when that
     * character is an ASCII letter: "anna" gives "A". Empty, null, digits and other characters
     * give the default avatar.
     */
    public static Drawable getTextDrawable(Context ctx, String text) {

        if (text == null || text.length() == 0) {
            return MobileCare.app.getResources().getDrawable(R.drawable.avatar);
        } else {
            String letter = text.substring(0, 1).toUpperCase();
            if (validateText(letter)) {
                return TextDrawable.builder().buildRound(letter, ctx.getResources().getColor(R.color.background_blue));
            } else {
                return MobileCare.app.getResources().getDrawable(R.drawable.avatar);
            }
        }
    }

    /**
     * Same rule as getTextDrawable with the colors swapped: a blue letter on a white circle.
     */
    public static Drawable getReversedTextDrawable(Context ctx, String text) {

        if (text == null || text.length() == 0) {
            return MobileCare.app.getResources().getDrawable(R.drawable.avatar);
        } else {
            String letter = text.substring(0, 1).toUpperCase();
            if (validateText(letter)) {
                return TextDrawable.builder().beginConfig()
                        .textColor(ctx.getResources().getColor(R.color.background_blue))
                        .endConfig().buildRound(letter, ctx.getResources().getColor(R.color.white));
            } else {
                return MobileCare.app.getResources().getDrawable(R.drawable.avatar);
            }
        }
    }

    /**
     * For a URI with an authority, decodes the image it points to and saves a new copy through
     * MediaStore, returning that copy's URI. It returns null when there is no authority, the
     * content is missing, or the data does not decode. The input stream is always closed in
     * finally.
     */
    public static Uri getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp == null) {
                    return null;
                }
                return writeToTempImageAndGetPathUri(context, bmp);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogAdapter.trace("getImageUrlWithAuthority", e);
                    }
                }
            }
        }
        return null;
    }

    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared image store titled "Title" and returns its
        // content URI as a string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Removes every '<' and '>', so "<abc>" gives "abc"; other text is returned unchanged.
     */
    public static String replaceAngleBrackets(String clientId) {
        if (clientId.contains("<") || clientId.contains(">")) {
            return clientId.replaceAll("<", "").replaceAll(">", "");
        } else
            return clientId;

    }

    /**
     * True when the system reports any active network; the network may still have no working
     * internet access.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MobileCare.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Fades from fully visible to invisible over 500 ms, then back, and repeats until the
     * animation is cleared.
     */
    public static Animation getBlinkAnimation() {
        // Blink animation
        final int ANIMATION_TIME = 500; // in milliseconds
        Animation blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(ANIMATION_TIME);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        return blinkAnimation;
    }

    /**
     * Unify mode and mixed mode both use the Unify app name; other modes use the MC name.
     */
    public static String getAppNameByAppMode() {

        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
            return MobileCare.app.getString(R.string.unify_app_name);
        } else {
            return MobileCare.app.getString(R.string.mc_app_name);
        }
    }

    /**
     * Assumes background unless a foreground sign is found. On Lollipop and later it looks for a
     * foreground-importance process that lists this package. Earlier versions compare the package
     * of the top activity of the top running task.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = null;
            if (am != null) {
                processes = am.getRunningAppProcesses();
            }
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }

        } else {
            List<ActivityManager.RunningTaskInfo> processInfoList = null;
            if (am != null) {
                processInfoList = am.getRunningTasks(1);
            }
            ComponentName componentName = null;
            if (processInfoList != null) {
                componentName = processInfoList.get(0).topActivity;
            }
            if (componentName != null && componentName.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }


        return isInBackground;
    }

    /**
     * Returns "" without contacts permission, null when the query fails or finds no contact, and
     * otherwise the first match's display name. PhoneLookup matches numbers that differ only in
     * formatting.
     */
    public static String getContactName(Context context, String phoneNumber) {

        if (!PermissionHelper.validateReadContacsPermission(context)) {
            return "";
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * A device with no vibrator service makes this a silent no-op.
     */
    public static void performClickVibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) MobileCare.app.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator == null) {
            return;
        }

        vibrator.vibrate(SOFT_TOUCH);
    }


    /**
     * Whether a DCIM image was added since the capture named by its start time in milliseconds,
     * i.e. whether the camera app saved its own copy there.
     */
    public static boolean hasDCIMImageSince(Context context, String captureTime) {
        Cursor cursor;
        try {
            // DATE_ADDED is stored in seconds, so the capture millis are divided by 1000:
            // "1234567890123" becomes 1234567890. The LIKE pattern limits rows to paths containing
            // /DCIM/. A non-numeric captureTime throws NumberFormatException, which is caught here
            // and gives false.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATE_ADDED + " >= ? AND "
                            + MediaStore.Images.Media.DATA + " LIKE ?",
                    new String[]{String.valueOf(Long.parseLong(captureTime) / 1000), "%/DCIM/%"},
                    null);
        } catch (RuntimeException e) {
            LogAdapter.trace("hasDCIMImageSince", e);
            return false;
        }
        if (cursor == null) {
            return false;
        }
        try {
            // The cursor is closed in finally whether or not getCount throws.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes the image row with the highest _ID, which is not limited to DCIM, and deletes its
     * file. It then asks the media scanner to scan the external storage root. It returns true
     * whenever the query yields a row; the delete outcome is only logged.
     */
    public static boolean deleteLastFromDCIM(Context context) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        final Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
        boolean deletedLastPic = false;
        if (cursor != null && cursor.moveToFirst()) {
            String imageLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                deletedLastPic = imageFile.delete();
                Log.d(TAG, "deleteLastFromDCIM: " + deletedLastPic);
            }
            deletedLastPic = true;
            MediaScannerConnection.scanFile(context, new String[]{"file://" + Environment.getExternalStorageDirectory()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
        }

        return deletedLastPic;
    }


    /**
     * -1 tells launchCamera to use the default CAMERA_REQUEST code.
     */
    public static void showPictureChooserDialog(Fragment fragment, final String capturedFileName) {
        MCUtil.showPictureChooserDialog(fragment, capturedFileName, -1);
    }

    /**
     * Offers camera (position 0) or gallery (position 1). The dialog is dismissed before the
     * chosen action starts.
     */
    public static void showPictureChooserDialog(final Fragment fragment, final String fileName, final int requestCode) {
        final String[] options = {"Open Camera", "Open Gallery"};

        final Context context = fragment.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setTitle("Upload Image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                dialogInterface.dismiss();
                switch (position) {
                    case 0:
                        launchCamera(fragment, fileName, requestCode);
                        break;
                    case 1:
                        openGallery(fragment);
                        break;
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Once camera permission is granted, starts an image-capture intent whose EXTRA_OUTPUT is the
     * cleaned path in the upload folder. Below Android M a file URI is used. From M on a
     * FileProvider content URI is used, and read/write access is granted to the
     * "com.android.camera" package. If cleaning the path throws, the camera starts without
     * EXTRA_OUTPUT. A rejected permission does nothing.
     */
    public static void launchCamera(final Fragment fragment, final String capturedFileName, final int requestCode) {
        final Context context = fragment.getContext();
        PermissionHelper.checkCameraPermission(context, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    String imagePath = MCAttechmentController.getInstance()
                            .sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, capturedFileName);
                    File file = new File(imagePath);

                    Uri uri = null;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(context,
                                "com.fenranex.aconyx.mc.fileprovider", file);

                        context.grantUriPermission("com.android.camera", uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                } catch (IOException e) {
                    LogAdapter.trace("launchCameraToCaptureImage", e);
                }

                if (requestCode == -1) {
                    fragment.startActivityForResult(intent, MCConstants.CAMERA_REQUEST);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void onPermissionReject() {
            }
        });

    }

    /**
     * The camera may also write a copy into the gallery; when one was added since the capture,
     * the newest gallery image is removed before the saved file is rotated.
     */
    public static String onCameraResult(int resultCode, Fragment fragment, String fileName) {
        // fileName must pass validateFileName. It is also passed to hasDCIMImageSince as the
        // capture time in millis, so a non-numeric name just skips the gallery check. Returns the
        // saved file's absolute path, or null on cancel, an invalid name or an IOException.
        if (resultCode == Activity.RESULT_OK && validateFileName(fileName)) {
            try {
                if (hasDCIMImageSince(fragment.getContext(), fileName)) {
                    deleteLastFromDCIM(fragment.getContext());
                }
                // The file is rotated and rewritten in place before its path is returned, so
                // callers get the final image.
                MCAttechmentController.getInstance().RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, fileName);
                String filePath = MCAttechmentController.getInstance()
                        .sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, fileName);

                File fileUri = new File(filePath);
                return fileUri.getAbsolutePath();
            } catch (IOException e) {
                LogAdapter.trace("onActivityResult::CAMERA_REQUEST", e);
            }
        }
        return null;

    }

    /**
     * Once storage permission is granted, opens an image picker; when no app handles the pick, a
     * toast says the gallery is unavailable.
     */
    public static void openGallery(final Fragment fragment) {
        final Context context = fragment.getContext();
        PermissionHelper.checkStoragePermission(context, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(intent, MCConstants.GALLERY_REQUEST);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, R.string.gallery_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionReject() {
                Log.d(TAG, "onPermissionReject: ");
            }
        });
    }

    /**
     * Resolves the picked image's DATA column to a file path. A null path, such as an image with
     * no local file, shows an upload error toast and stops. Otherwise the image preview screen
     * opens for that path. The cursor is closed in finally.
     */
    public static void onGalleryResult(int resultCode, Fragment fragment, Intent data) {
        String fileToShare = null;
        if ((resultCode == Activity.RESULT_OK)) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Context context = fragment.getContext();
            Cursor cursor = context.getContentResolver().query(selectedImage, filePath, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePath[0]);
            try {
                fileToShare = cursor.getString(columnIndex);
            } catch (Exception e) {
                LogAdapter.trace("Could not get picture path.", e);
            } finally {
                cursor.close();
            }


            if (fileToShare == null) {
                Toast.makeText(context, R.string.err_msg_picasa_upload_avtar, Toast.LENGTH_LONG).show();
                return;
            }

            MCImageViewer.actionMCImagePreview(fragment,
                    fileToShare, 6, 1003);
        }
    }

    /**
     * On RESULT_OK returns the "IMAGENAME" extra from the preview; otherwise null.
     */
    public static String onPreviewResult(int resultCode, Fragment fragment, Intent data) {
        if ((resultCode == Activity.RESULT_OK)) {
            return data.getStringExtra("IMAGENAME");
        } else {
            return null;
        }

    }


    /**
     * Joins date, start and end with single spaces, in that order.
     */
    public static String getMeetingDateTimeFormat(String date, String startTime, String endTime) {

        return date + " " + startTime + " " + endTime;
    }

    /**
     * False only when the user's department is "patient" and location is "remote", compared
     * without case. No logged-in user counts as a doctor. Prefixing with "" turns null fields into
     * "null" text, so they do not throw.
     */
    public static boolean isLoginAsDoctor() {

        UserProfile user = MobileCare.getAppUser();

        if(user == null){
            return true;//login as doctor
        }

        String department = "" + user.getDepartment();
        String location = "" + user.getLocation();

        if (department.equalsIgnoreCase("patient") && location.equalsIgnoreCase("remote")) {
            return false;
        }

        return true;
    }

    /**
     * Same test as isNetworkConnected: any active network counts.
     */
    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) MobileCare.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Same bands as getRelativeTime, but there is no absolute date and hours drop leftover
     * minutes. Examples: 150 minutes gives "2 hours ago" and 10 days gives "10 days ago".
     */
    public static String getLastSeenTime(Context ctx, long recordDate) {
        String timeString = "";

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - recordDate;

        timeDiff = timeDiff / 1000;

        long timeDiffMin = timeDiff / 60;
        long timeDiffHour = timeDiffMin / 60;
        long timeDiffDay;

        long remainingMin = timeDiffMin % 60;

        timeDiffDay = timeDiffHour / 24;

        if (timeDiff < 60) {

            if (timeDiff <= 0) {
                timeDiff = 1;
            }

            timeString = timeDiff + " " + ctx.getString(R.string.lbl_seconds_ago);

        } else if (timeDiff >= 60) {

            if (timeDiffMin == 1) {
                timeString = "1 " + ctx.getString(R.string.lbl_minute_ago);
            } else if (timeDiffMin < 60) {
                timeString = timeDiffMin + " " + ctx.getString(R.string.lbl_minutes_ago);
            } else if (timeDiffMin >= 60) {

                if (timeDiffHour == 1) {
                    timeString = "1 " + ctx.getString(R.string.lbl_hour_ago);
                } else if (timeDiffHour < 24) {
                    if (remainingMin == 0) {
                        timeString = timeDiffHour + " " + ctx.getString(R.string.lbl_hours_ago);
                    } else {
                        timeString = timeDiffHour + " " + ctx.getString(R.string.lbl_hours_ago);
                    }
                } else if (timeDiffHour >= 24) {

                    if (timeDiffDay == 1) {
                        timeString = "1 " + ctx.getString(R.string.lbl_day_ago);
                    } else {
                        timeString = timeDiffDay + " " + ctx.getString(R.string.lbl_days_ago);
                    }
                }
            }
        }
        return timeString;
    }

    /**
     * Only ConnectionResult.SUCCESS counts; a service that needs an update or is disabled gives
     * false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return false;
    }

    /**
     * Does nothing on Android 5.1 and below. Otherwise, if the app is not yet exempt from battery
     * optimizations, it opens the system prompt for this package, but only when some activity can
     * handle it. Exceptions are logged, not thrown.
     */
    public static void showBatteryOptimisationDialog (Activity activity) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return;

        try {
            boolean isBatteryOptimisationEnabled = isBatteryOptimizationEnabled (activity);
            if (isBatteryOptimisationEnabled) {
                Log.d(TAG, "showBatteryOptimisationDialog: Already optimised");
            }else{

                String packageName = activity.getPackageName();
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:"+packageName));

                if(intent.resolveActivity(activity.getPackageManager()) != null) {
                    Log.d(TAG, "showBatteryOptimisationDialog: Battery Permission asked");
                    activity.startActivity(intent);
                }else{
                    LogAdapter.debug(TAG, "showBatteryOptimisationDialog: Unable to optimise");
                }
            }
        }catch (Exception e){
            LogAdapter.debug(TAG, "showBatteryOptimisationDialog: "+e.getMessage());
        }
    }

    /**
     * Despite its name, returns true when the app is exempt, i.e. ignoring battery optimizations.
     * It is also true on Android 5.1 and below, and false when PowerManager cannot be obtained.
     */
    public static boolean isBatteryOptimizationEnabled (Activity activity) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)//Lollipop(22)
            return true;

        String packageName = activity.getPackageName();
        PowerManager pm = null;
        try {
            pm = activity.getSystemService(PowerManager.class);
        }catch (Exception e){}
        if (pm == null)
            return false;
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

}
