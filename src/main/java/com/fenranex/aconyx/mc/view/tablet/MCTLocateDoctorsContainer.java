/*
 * Tablet activity that reads an optional "contact_type" int from its launching intent and passes
 * it, as a fragment argument under the same key, to a LocateDoctorsFragment placed in its
 * container.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.LocateDoctorsFragment;

public class MCTLocateDoctorsContainer extends MCActivity {

    private LocateDoctorsFragment locateDoctorsFragment;

    /**
     * Stays at the field default 0 when the intent carries no "contact_type" extra.
     */
    private int mContactType;
    private Intent mDataIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.locate_doctors_container);

        mDataIntent = getIntent();
        if (mDataIntent.hasExtra("contact_type")) {
            mContactType = mDataIntent.getIntExtra("contact_type", 0);
        }

        // The argument is always set, even when the extra was absent, so the fragment receives 0
        // in that case.
        Bundle args = new Bundle();
        args.putInt("contact_type", mContactType);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();

        locateDoctorsFragment = new LocateDoctorsFragment();
        locateDoctorsFragment.setArguments(args);

        // replace ensures that only this fragment occupies the container.
        fragTransaction.replace(R.id.frag_locate_doctors, locateDoctorsFragment);
        fragTransaction.commit();

    }
}
