/*
 * Shows the display names of a broadcast message's recipients in a list. In onStart the fragment
 * binds its views once, reads the recipient id list from the "broadcast_user_list" argument and
 * builds the list rows. It looks each id up in storage and keeps the first names. On tablets it
 * also sets up a header back button that forwards clicks to the host activity through the
 * OnBackButtonPressed callback set in onAttach.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCBroadcastDetailAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;

/**
 * Shows the names of the recipients of a broadcast message.
 */
public class BroadcastUserDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity set in onAttach; views are looked up on it rather than on the fragment's own
     * view.
     */
    private Activity actContext;

    private ListView brodcaseUserListView;
    private MCBroadcastDetailAdapter mBroadcastAdapter;
    private ArrayList<String> recipientIdList;
    private MessageListeners.OnBackButtonPressed mBackButtonPressCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_details_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list view doubles as an "already initialised" flag, so headers and listeners are
        // bound only on the first start, while arguments are re-read on every start.
        if (brodcaseUserListView == null) {
            initViews();
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            recipientIdList = (ArrayList<String>) bundle.getSerializable("broadcast_user_list");
        }
        // With no arguments or an empty list the adapter is never set and the list stays empty.
        if (recipientIdList != null && recipientIdList.size() > 0) {
            showMessageRecipientsList(recipientIdList);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Static selection index read by the home menu adapter; it is set on every resume so the
        // menu stays in step when this screen returns to the front.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        try {
            // A host that does not implement the interface leaves the callback null.
            mBackButtonPressCallback = (MessageListeners.OnBackButtonPressed) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Initialize members of the layout.
     */
    private void initViews() {
        // Uses the activity's view tree, so the inflated layout must already be attached to the
        // activity when onStart runs.
        brodcaseUserListView = (ListView) actContext.findViewById(R.id.group_users_list_view);
        if (MobileCare.sIsTablet) {
            TextView tvCenterTitle = (TextView) actContext.findViewById(R.id.group_header_centre);
            tvCenterTitle.setText(R.string.broadcast_group);
            TextView mTitleLeft = (TextView) actContext.findViewById(R.id.btn_back);
            Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
            mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            mTitleLeft.setCompoundDrawablePadding(10);
            mTitleLeft.setOnClickListener(this);
        }
    }

    /**
     * To display the recipients list
     * 
     * @param recipients ids of the broadcast recipients
     */
    private void showMessageRecipientsList(ArrayList<String> recipients) {
        // Each found contact contributes its first name plus a space, or nothing if the stored
        // name is the text "null", and then a "|" separator. Example: Ann, "null", Bob gives "Ann
        // ||Bob |", which splits into "Ann ", "" and "Bob ". The trailing empty piece is dropped
        // by split. If no contact is found, the empty string splits into one empty row.
        ArrayList<String> messageRecipientList = null;
        String[] userName;
        StringBuilder messageRecipients = null;
        try {
            messageRecipients = new StringBuilder();
            for (String broadcastUserId : recipients) {
                Contact contact = MobileCare.getMCStorage().fetchBroadcastUserDetails(broadcastUserId);
                if (contact != null) {

                    if (!contact.getFirstName().equalsIgnoreCase("null")) {
                        messageRecipients.append(contact.getFirstName() + " ");
                    }
                    messageRecipients.append("|");
                }
            }

        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        if (messageRecipients != null) {
            userName = messageRecipients.toString().trim().split("\\|");
            messageRecipientList = new ArrayList<String>();
            for (String username : userName) {
                messageRecipientList.add(username);
            }
        }
        mBroadcastAdapter = new MCBroadcastDetailAdapter(actContext, R.layout.filter_list_row, messageRecipientList);
        brodcaseUserListView.setAdapter(mBroadcastAdapter);
    }

    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        int id = view.getId();
        if (id == R.id.btn_back) {
            mBackButtonPressCallback.onBackButtonPressed();
        }
    }
}
