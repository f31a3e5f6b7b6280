/*
 * Shows the results of a text search inside one conversation thread, hosted in a
 * ConversationSearchListFragment, with a right-hand sliding menu for picking attachments. onCreate
 * builds the custom title bar and configures the menu. extractDataFromBundle then copies the
 * launch extras into an argument Bundle with defaults for absent keys, puts the search text in the
 * title and updates the shared MCUtil.IS_GROUP_THREAD flag. That flag is reset to false when the
 * screen is left by the back key or the back title. Attachment choices from the menu toggle the
 * menu and are passed on to the fragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.fragments.ConversationSearchListFragment;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCMessageMenuActivity;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCSearchConversationScreen extends MCMessageMenuActivity implements
        View.OnClickListener, OnAttachmentSelectListener {

    private TextView mTitleLeft;
    private TextView mTitleCentre;
    private TextView mTitleRight;
    private ConversationSearchListFragment searchConversationsListFrag;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity. This
     * launcher puts in only the recipient map, thread id and search text, so every other key read
     * by extractDataFromBundle takes its default.
     */
    public static void actionViewSearchConversations(Context context,
                                               ParcelableMap<Contact> contact, String thread_id, String searchValue) {
        Intent intent = new Intent(context, MCSearchConversationScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("recipient_map", contact);
        intent.putExtra("thread_id", thread_id);
        intent.putExtra("search_text", searchValue);
        context.startActivity(intent);
    }

    public MCSearchConversationScreen() {
        super(R.menu.menu_message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // IS_GROUP_THREAD is static, app-wide state set by extractDataFromBundle, so leaving this
        // screen clears it.
        MCUtil.IS_GROUP_THREAD = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_conversation_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.conversation_header);
        prepareMenu();
        mTitleLeft = (TextView) findViewById(R.id.title_left_view);
        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setText(R.string.back);
        mTitleLeft.setOnClickListener(this);
        mTitleCentre = (TextView) findViewById(R.id.title_centre_view);

        mTitleRight = (TextView) findViewById(R.id.title_right_view);
        mTitleRight.setBackgroundResource(R.drawable.ic_plus_selector);
        mTitleRight.setText(R.string.lbl_attach);
        mTitleRight.setOnClickListener(this);

        // Must stay below the lookup of mTitleCentre, because extractDataFromBundle writes the
        // search text into it and would hit a null field if called earlier.
        Bundle args = extractDataFromBundle(getIntent());
        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation. Otherwise the restored fragment is looked up so that
        // attachment selections still reach it.
        if (savedInstanceState == null) {
            searchConversationsListFrag = new ConversationSearchListFragment();
            searchConversationsListFrag.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.frag_message,
                    searchConversationsListFrag);
            fragmentTransaction.commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.frag_message)
                instanceof ConversationSearchListFragment) {
            searchConversationsListFrag = (ConversationSearchListFragment)
                    getSupportFragmentManager().findFragmentById(R.id.frag_message);
        }
    }

    /**
     * Builds the fragment arguments from the intent. Every key except recipient_map is written
     * even when the intent lacks it: patient_id, tag_name, search_text and the recipient, contact
     * and thread fields default to null; the patient name and the report, lab and imaging fields
     * default to an empty string; booleans default to false and the away status to -1.
     */
    public Bundle extractDataFromBundle(Intent intent) {

        Bundle bundle = new Bundle();

        ParcelableMap<Contact> contactParcelableMap = null;

        String recipientId = null;
        String contactTitle = null;
        String contactFname = null;
        String contactLname = null;
        boolean newMessage = false;
        String threadId = null;
        boolean importance = false;
        int userAwayStatus = -1;

        String patientId = null;
        String patientName = "";
        String reportId = "";
        String reportName = "";
        String labResultId = "";
        String imagingReportType = "";
        String imagingReportNo = "";
        String tagName = null;

        String searchValue = null;

        if (intent.hasExtra("recipient_map")) {
            contactParcelableMap = intent.getParcelableExtra("recipient_map");
            bundle.putParcelable("recipient_map", contactParcelableMap);

            // A thread counts as a group whenever the map size is anything but one: one contact
            // gives false, three give true, and an empty map also gives true.
            MCUtil.IS_GROUP_THREAD = contactParcelableMap.getMap().size() != 1;
        }
        if (intent.hasExtra("recipient_id")) {
            recipientId = intent.getStringExtra("recipient_id");
        }
        if (intent.hasExtra("contact_title")) {
            contactTitle = intent.getStringExtra("contact_title");
        }

        if (intent.hasExtra("contact_fname")) {
            contactFname = intent.getStringExtra("contact_fname");
        }

        if (intent.hasExtra("contact_lname")) {
            contactLname = intent.getStringExtra("contact_lname");
        }

        if (intent.hasExtra("new_message")) {
            newMessage = intent.getBooleanExtra("new_message", false);
        }

        if (intent.hasExtra("thread_id")) {
            threadId = intent.getStringExtra("thread_id");
        }

        if (intent.hasExtra("draft_flag")) {
            intent.getBooleanExtra("draft_flag", false);
        }

        if (intent.hasExtra("importance")) {
            importance = intent.getBooleanExtra("importance", false);
        }
        if (intent.hasExtra("user_away_status")) {
            userAwayStatus = intent.getIntExtra("user_away_status", -1);
        }

        if (intent.hasExtra("search_text")) {
            searchValue = intent.getStringExtra("search_text");
            // Besides going into the arguments, the search text becomes the centre title.
            mTitleCentre.setText(searchValue);
        }

        if (intent.hasExtra("patient_id")) {
            patientId = intent.getStringExtra("patient_id");
        }
        if (intent.hasExtra("patient_name")) {
            patientName = intent.getStringExtra("patient_name");
        }
        if (intent.hasExtra("report_id")) {
            reportId = intent.getStringExtra("report_id");
        }
        if (intent.hasExtra("report_name")) {
            reportName = intent.getStringExtra("report_name");
        }
        if (intent.hasExtra("lab_result_id")) {
            labResultId = intent.getStringExtra("lab_result_id");
        }
        if (intent.hasExtra("imaging_report_type")) {
            imagingReportType = intent.getStringExtra("imaging_report_type");
        }
        if (intent.hasExtra("imaging_report_no")) {
            imagingReportNo = intent.getStringExtra("imaging_report_no");
        }
        if (intent.hasExtra("tag_name")) {
            tagName = intent.getStringExtra("tag_name");
        }

        bundle.putString("recipient_id", recipientId);
        bundle.putString("contact_title", contactTitle);
        bundle.putString("contact_fname", contactFname);
        bundle.putString("contact_lname", contactLname);
        bundle.putBoolean("new_message", newMessage);
        bundle.putString("thread_id", threadId);
        // Always false, whatever the intent carried under this key.
        bundle.putBoolean("draft_flag", false);
        bundle.putBoolean("importance", importance);
        bundle.putInt("user_away_status", userAwayStatus);

        bundle.putString("patient_id", patientId);
        bundle.putString("patient_name", patientName);
        bundle.putString("report_id", reportId);
        bundle.putString("report_name", reportName);
        bundle.putString("lab_result_id", labResultId);
        bundle.putString("imaging_report_type", imagingReportType);
        bundle.putString("imaging_report_no", imagingReportNo);
        bundle.putString("tag_name", tagName);

        bundle.putString("search_text", searchValue);

        return bundle;
    }

    @Override
    public void onClick(View v) {

        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.title_left_view:
                MCUtil.IS_GROUP_THREAD = false;
                finish();
                break;
            case R.id.title_right_view:
                // Closes the soft keyboard before the attachment menu slides in.
                MCUtil.hideKeyboard(this, mTitleLeft);
                showMenu();
                break;
        }
    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
        setOnAttachmentSelectListener(this);
        SlidingMenu slidingMenu = getSlidingMenu();
        // The menu opens from the right and can be dragged open from anywhere on the screen. A
        // swipe bypasses onClick, so the secondary open listener hides the keyboard in that case
        // too.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(MCSearchConversationScreen.this, mTitleLeft);
            }
        });
    }

    @Override
    public void onAttachmentSelected(int value) {

        // With no fragment reference, as after recreation when the container holds some other
        // fragment, the choice is dropped and the menu is left as it is.
        if (searchConversationsListFrag != null) {
            // toggle switches back the menu that was open while the choice was made, before the
            // fragment handles it.
            toggle();
            searchConversationsListFrag.onAttachmentSelected(value);

        }
    }

}
