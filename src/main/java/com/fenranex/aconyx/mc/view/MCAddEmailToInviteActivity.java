/*
 * Contact picker for choosing an email to invite. openActivity first asks PermissionHelper for
 * contacts-read permission, and only on a grant starts this activity for a result, with whichEmail
 * stored under KEY_EMAIL_ADDRESS. onCreate locks orientation by device type and hands that extra
 * to FragmentContactsWithEmails, which fills the container.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.fragments.FragmentContactsWithEmails;

public class MCAddEmailToInviteActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult, so the launching activity receives this screen's result
     * under this code.
     */
    public static int REQUEST_CODE = 1;
    public static String KEY_EMAIL_ADDRESS = "KEY_EMAIL_ADDRESS";
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are forced to landscape and phones to portrait, based on the global MobileCare
        // flag.
        if (MobileCare.sIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_contacts_email);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // getStringExtra returns null when the intent lacks the extra, and that null is passed to
        // the fragment unchanged.
        fragmentTransaction.replace(R.id.frameContainerAddEmails, FragmentContactsWithEmails.newInstance(context, getIntent().getStringExtra(KEY_EMAIL_ADDRESS)));
        fragmentTransaction.commit();
    }

    public static void openActivity(final Activity actContext, String whichEmail) {
        final Intent intent = new Intent(actContext, MCAddEmailToInviteActivity.class);
        intent.putExtra(KEY_EMAIL_ADDRESS, whichEmail);
        PermissionHelper.checkReadContactsPermission(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                actContext.startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onPermissionReject() {
            }
        });
    }
}
