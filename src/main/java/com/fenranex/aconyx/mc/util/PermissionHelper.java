/*
 * Each check method hands a fixed set of manifest permissions to check. check gathers those not
 * yet granted and then either reports success, requests them from the activity, or reports
 * rejection. The validate methods only return whether a permission or overlay access is held.
 * sAsked is static and shared by every check, so a permission requested through one check counts
 * as already asked for all later checks in the process.
 */
package com.fenranex.aconyx.mc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenranex.aconyx.mc.MobileCare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permission checks. A check calls onPermissionGranted when every permission is held;
 * otherwise it asks once through ActivityCompat.requestPermissions (the caller checks again on its
 * next resume or tap) and calls onPermissionReject when they were asked before and are still denied.
 */
public class PermissionHelper {
	/**
	 * The answer arrives in the activity under this code; this class has no result handler, so the
	 * next check call decides the outcome.
	 */
	private static final int REQUEST_CODE = 101;
	/**
	 * Permissions requested at least once in this process; nothing here removes entries.
	 */
	private static final Set<String> sAsked = new HashSet<String>();

	public interface MCPermissionListener {
		void onPermissionGranted();

		void onPermissionReject();
	}

	public static void checkPrimaryPermissions(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	public static void checkStoragePermission(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void checkCameraPermission(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void checkReadContactsPermission(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.READ_CONTACTS);
	}

	public static void checkAudioCallPermissions(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.RECORD_AUDIO);
	}

	public static void checkVideoCallPermission(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
	}

	public static void checkRecordAudioPermissionWithStorage(Context context, MCPermissionListener listener) {
		check(context, listener, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean validateStoragePermission() {
		// Uses the app-wide context in MobileCare.app and returns false when that is null.
		return MobileCare.app != null && granted(MobileCare.app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean validateReadContacsPermission(Context context) {
		return granted(context, Manifest.permission.READ_CONTACTS);
	}

	public static boolean validateReadPhoneStatePermission(Context context) {
		return granted(context, Manifest.permission.READ_PHONE_STATE);
	}

	public static boolean validateDrawOverOtherApps(Context context) {
		// Below Android M (API 23) overlay access needs no runtime grant, so it counts as held.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	private static boolean granted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static void check(Context context, MCPermissionListener listener, String... permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!granted(context, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onPermissionGranted();
		} else if (context instanceof Activity && !sAsked.containsAll(missing)) {
			sAsked.addAll(missing);
			// The whole missing list is requested, including permissions asked for before. Neither
			// listener method is called on this path, so the caller must check again after the
			// user answers.
			ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]), REQUEST_CODE);
		} else {
			listener.onPermissionReject();
		}
	}
}
