/*
 * Shows the About screen. onCreateView inflates the layout and, on phones only, adds a back arrow
 * that finishes the host activity. onStart finds the text views through the host activity, fills
 * the support phone and email from the controller, and wires a dial action and a send action to
 * them. onResume then sets the title and, only in plain MC mode, five HTML-formatted paragraphs.
 * onResume relies on the views found in onStart, which Android always calls before it.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

/**
 * The Class AboutFragment.
 *
 */
public class AboutFragment extends Fragment {

    /**
     * holds instance of current activity context.
     */
    private Activity actContext;

    /**
     * holds instance of about title  text view.
     */
    private TextView mAboutTitle;

    /**
     * holds instance of paragraph 1 text view.
     */
    private TextView mParagraph1;

    /**
     * holds instance of paragraph 2 text view.
     */
    private TextView mParagraph2;

    /**
     * holds instance of paragraph 3 text view.
     */
    private TextView mParagraph3;

    /**
     * holds instance of para 4 text view.
     */
    private TextView mParagraph4;

    /**
     * holds instance of para 5 text view.
     */
    private TextView mParagraph5;

    /**
     * holds instance of para 6 text view.
     */
    private TextView mParagraph6;

    /**
     * holds instance of contact number text view.
     */
    private TextView mSupportContact;

    /**
     * holds instance of support emails of text view.
     */
    private TextView mSupportEmails;

    /**
     * holds instance of release text text view.
     */
    private TextView mRelease;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.about, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
        toolbar.setTitle(R.string.lbl_about);
        // Tablets get no navigation icon, so the back arrow and its listener exist only on phones.
        if(!MobileCare.sIsTablet) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    // Finishes the whole host activity rather than popping this fragment.
                    actContext.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initViews and the click listeners, which all reach views and resources through
        // the host activity.
        actContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }

    /**
     * initializes all views at time of screen launch.
     */
    private void initViews() {
        String version = "";
        final String contactNo;
        final String contactEmail;
        try {
            // Looks up this app's own package. NameNotFoundException is a checked exception and
            // must be caught, in which case version stays empty.
            version = actContext.getPackageManager().getPackageInfo(
                    actContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogAdapter.trace("onCreate", e);
        }

        // Looked up through the activity instead of the fragment's view, which works because by
        // onStart the fragment's view is already in the activity's window.
        mParagraph1 = (TextView) actContext.findViewById(R.id.about_para1);
        mParagraph2 = (TextView) actContext.findViewById(R.id.about_para2);
        mParagraph3 = (TextView) actContext.findViewById(R.id.about_para3);
        mParagraph4 = (TextView) actContext.findViewById(R.id.about_para4);
        mParagraph5 = (TextView) actContext.findViewById(R.id.about_para5);
        mParagraph6 = (TextView) actContext.findViewById(R.id.about_para6);
        mAboutTitle = (TextView) actContext.findViewById(R.id.about_title);

        mSupportContact = (TextView) actContext.findViewById(R.id.support_contact_no);
        mSupportEmails = (TextView) actContext.findViewById(R.id.support_email);
        mRelease = (TextView) actContext.findViewById(R.id.about_release_text);

        // The phone number and email come from the controller singleton at each onStart, so they
        // reflect its values at that moment.
        mSupportContact.setText(MCController.getInstance().getSupportContactNumber());
        mSupportEmails.setText(MCController.getInstance().getSupportEmailId());

        // Shows a fixed string resource, not the versionName read above.
        mRelease.setText(R.string.app_version);

        // Copied into finals so the anonymous click listeners below can use them.
        contactNo = (String) mSupportContact.getText();
        contactEmail = (String) mSupportEmails.getText();

        mSupportContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + contactNo));
                startActivity(callIntent);
            }
        });


        mSupportEmails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // ACTION_SEND with a text/plain type and an EXTRA_EMAIL array pre-fills the
                // recipient in whichever app the user picks to send the message.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactEmail});
                i.setType("text/plain");
                startActivity(i);
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Full paragraph text is set only in MC mode without mixing. In every other mode only the
        // title changes, and the paragraphs keep the text from the layout.
        if ((MobileCare.getAppMode() == MobileCare.APP_MODE_MC) && (!MobileCare.isMCUnifyMixed())) {
            mAboutTitle.setText(getString(R.string.about_title));
            // Html.fromHtml renders the tags, so each heading is bold and the middle part of each
            // paragraph is bold and underlined. Any markup in the string resources is interpreted
            // as well.
            mParagraph1.setText(Html.fromHtml("<b>" + getString(R.string.about_heading1) + "</b> "
                    + getString(R.string.about_para1)));

            mParagraph2.setText(Html.fromHtml(getString(R.string.about_para2_1) + " <b>" + getString(R.string.about_para2_2) + "</b> " + getString(
                    R.string.about_para2_3)));

            mParagraph3.setText(Html.fromHtml("<b>" + getString(R.string.about_heading2) + "</b> "
                    + getString(R.string.about_para3_1) + " <b><u>" + getString(R.string.about_para3_2) + "</u></b> "
                    + getString(R.string.about_para3_3)));

            mParagraph4.setText(Html.fromHtml("<b>" + getString(R.string.about_heading3) + "</b> "
                    + getString(R.string.about_para4_1) + " <b><u>" + getString(R.string.about_para4_2) + "</u></b> "
                    + getString(R.string.about_para4_3)));

            mParagraph5.setText(Html.fromHtml("<b>" + getString(R.string.about_heading4) + "</b> "
                    + getString(R.string.about_para5_1) + " <b><u>" + getString(R.string.about_para5_2) + "</u></b> "
                    + getString(R.string.about_para5_3)));

            mParagraph6.setText(Html.fromHtml("<b>" + getString(R.string.about_heading5) + "</b> "
                    + getString(R.string.about_para6_1) + " <b><u>" + getString(R.string.about_para6_2) + "</u></b> "
                    + getString(R.string.about_para6_3)));
        } else {
            mAboutTitle.setText(getString(R.string.umc_about_title));
        }

    }

}
