/*
 * Opens the PCR screen. actionPermanentConference starts MCTPCRContainer when MobileCare.sIsTablet
 * is set and this activity otherwise. NEW_TASK lets it start from a context that is not an
 * activity. onCreate shows a PCRFragment with no title bar, inside the add-event container layout.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PCRFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTPCRContainer;

/**
 * Hosts the PCR fragment.
 */
public class MCPCRScreen extends BaseActivity {

    public static void actionPermanentConference(Context context) {
        Intent intent = new Intent();
        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTPCRContainer.class);
        } else {
            intent.setClass(context, MCPCRScreen.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_event_container);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container instead of stacking a second
        // PCRFragment.
        ft.replace(R.id.frag_add_event, new PCRFragment());
        ft.commit();
    }

}
