/*
 * Lets the user pick invitees from the device contacts that have an email address, with the
 * addresses already passed in shown as selected. onCreateView splits the incoming address string
 * into a list of unique valid addresses, loads the contacts through getEmailsWithinContacts and
 * marks every row whose address matches. Row taps in EmailsListAdapter then add to or remove from
 * that same splitEmailsList. OK joins the list with commas, sends it in a local broadcast and
 * finishes the host; Cancel only finishes it. Both buttons cast the context to
 * MCAddEmailToInviteActivity, so the fragment must be hosted by that activity.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.MCAddEmailToInviteActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FragmentContactsWithEmails extends Fragment {

    Context context;
    private RecyclerView mContactsList;
    private ProgressBar mProgressBar;
    private TextView noEmailTextView;
    private View cancel, ok;
    /**
     * The current selection. It starts in the iteration order of a HashSet and then grows in tap
     * order; entries are compared ignoring case everywhere else, but they keep the spelling they
     * were added with.
     */
    List<String> splitEmailsList = new ArrayList<>();

    public FragmentContactsWithEmails() {
        // Required empty public constructor
    }

    /**
     * The address string is stored under KEY_EMAIL_ADDRESS; it may be null, in which case no row
     * starts selected and the list starts empty.
     */
    public static FragmentContactsWithEmails newInstance(Context context, String emailAddress) {
        Bundle bundle = new Bundle();
        bundle.putString(MCAddEmailToInviteActivity.KEY_EMAIL_ADDRESS, emailAddress);
        FragmentContactsWithEmails fragmentContacts = new FragmentContactsWithEmails();
        fragmentContacts.setArguments(bundle);
        return fragmentContacts;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_with_email, container, false);

        // The host activity behind this view context is later cast to MCAddEmailToInviteActivity
        // by both buttons.
        context = view.getContext();
        mContactsList = (RecyclerView) view.findViewById(R.id.contactsList);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noEmailTextView = (TextView) view.findViewById(R.id.noEmailTextView);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);
        String emailAddress = getArguments().getString(MCAddEmailToInviteActivity.KEY_EMAIL_ADDRESS);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mContactsList.setLayoutManager(linearLayoutManager);
        // This must come after the findViewById calls above, because getEmailsWithinContacts
        // toggles the progress bar, the empty-list text and the OK button.
        List<DeviceContact> deviceContactsWithEmail = getEmailsWithinContacts(context);

        if (emailAddress != null) {
            String[] split = emailAddress.trim().split("[;,]");
            Set<String> set = new HashSet<>();
            for (int j = 0; j < split.length; j++) {
                String emailAddr = split[j].trim();
                if (MCUtil.isValidEmail(emailAddr)) {
                    set.add(emailAddr);
                }
            }
            // HashSet order is not input order, so the string built on OK may list the addresses
            // in a different order than they arrived.
            splitEmailsList.addAll(set);
            for (DeviceContact dc : deviceContactsWithEmail) {
                String contactEmail = dc.contactEmail;
                for (String extractedEmail : splitEmailsList) {

                    if (extractedEmail.equalsIgnoreCase(contactEmail)) {
                        dc.isSelected = true;
                        break;
                    }
                }
            }
        }

        mContactsList.setAdapter(new EmailsListAdapter(context, deviceContactsWithEmail));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                MCAddEmailToInviteActivity mcAddEmailToInviteActivity = (MCAddEmailToInviteActivity) context;
                mcAddEmailToInviteActivity.finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                String newEmailString = StringUtils.join(splitEmailsList, ',');
                Intent intent = new Intent("invite_Recieve_from_emails");
                intent.putExtra(MCAddEmailToInviteActivity.KEY_EMAIL_ADDRESS, newEmailString);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                MCAddEmailToInviteActivity mcAddEmailToInviteActivity = (MCAddEmailToInviteActivity) context;
                mcAddEmailToInviteActivity.finish();

            }
        });

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }

    private void initViews() {

    }

    /**
     * Load contact avatar
     *
     * @param patientAvtarPath URI of the contact photo
     * @param patientAvtar     ImageView
     * @param contactName      Contact Name
     */
    private void loadContactImage(String patientAvtarPath, final ImageView patientAvtar, String contactName) {
        // Any exception while loading or rounding the photo, or a null result from
        // MCUtil.roundImage, falls back to a drawable built from the contact name.
        try {
            if (patientAvtarPath != null) {

                Bitmap image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(patientAvtarPath));
                RoundedBitmapDrawable rImage;
                rImage = MCUtil.roundImage(image);
                if (rImage == null) {
                    Drawable drawable = MCUtil.getTextDrawable(context, contactName);
                    patientAvtar.setImageDrawable(drawable);
                } else {
                    patientAvtar.setImageDrawable(rImage);
                }

            } else {
                Drawable drawable = MCUtil.getTextDrawable(context, contactName);
                patientAvtar.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            Drawable drawable = MCUtil.getTextDrawable(context, contactName);
            patientAvtar.setImageDrawable(drawable);
        }

    }

    /**
     * Queries one row per email entry in the contacts provider and returns one DeviceContact per
     * distinct name and address pair. Without the read-contacts permission it returns an empty
     * list before the visibility updates at the end, so the empty-list text and the OK button keep
     * their layout defaults.
     */
    public ArrayList<DeviceContact> getEmailsWithinContacts(Context context) {
        mProgressBar.setVisibility(View.VISIBLE);
        ArrayList<DeviceContact> listOfContactList = new ArrayList<>();
        if (!PermissionHelper.validateReadContacsPermission(context)) {
            mProgressBar.setVisibility(View.GONE);
            return listOfContactList;
        }

        ContentResolver cr = context.getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_URI,
                ContactsContract.CommonDataKinds.Email.DATA1,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID
        };


        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE ''", null,
                "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME +
                        " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " +
                        ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE");


        // A null cursor or zero rows skips the loop, so the list stays empty and the empty-list
        // text is shown below.
        if ((cur != null ? cur.getCount() : 0) > 0) {

            if (cur.moveToFirst()) {
                do {

                    String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    LogAdapter.debug("Name: " + name);
                    String email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    LogAdapter.debug("Email: " + email);
                    String uri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
                    LogAdapter.debug("Uri: " + uri);

                    // A row is skipped only when an earlier entry has both the same name and the
                    // same address, each compared ignoring case. The same address under a
                    // different name is kept as a separate row. The check scans the whole list for
                    // each cursor row.
                    boolean isEmailContain = false;
                    for (DeviceContact dc : listOfContactList) {
                        if (dc.contactName != null && dc.contactName.equalsIgnoreCase(name)) {
                            if (dc.contactEmail != null && dc.contactEmail.equalsIgnoreCase(email)) {
                                isEmailContain = true;
                            }
                        }

                    }
                    if (!isEmailContain) {

                        DeviceContact dc = new DeviceContact();
                        dc.contactName = name;
                        dc.contactEmail = email;
                        dc.photoUri = uri;
                        listOfContactList.add(dc);
                    }

                } while (cur.moveToNext());
            }
            cur.close();
        }
        LogAdapter.debug("emails" + new Gson().toJson(listOfContactList));
        mProgressBar.setVisibility(View.GONE);
        // An empty result shows the empty-list message and hides OK, so nothing can be sent back
        // from an empty list.
        if (listOfContactList.size() == 0) {
            noEmailTextView.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        } else {
            noEmailTextView.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        }
        return listOfContactList;
    }

    /**
     * Binds the contact list and edits the fragment's splitEmailsList directly when a row is
     * tapped; each tap redraws the whole list.
     */
    class EmailsListAdapter extends RecyclerView.Adapter<EmailsListAdapter.ViewHolder> {


        private List<DeviceContact> deviceContactList;

        public EmailsListAdapter(Context context, List<DeviceContact> deviceContactList) {
            this.deviceContactList = deviceContactList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_row_contact_with_email, viewGroup, false);
            return new ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            final DeviceContact dc = deviceContactList.get(i);
            // Concatenating with "" shows a null name or address as the text "null" instead of
            // failing.
            viewHolder.contactname.setText(dc.contactName + "");
            viewHolder.contactEmail.setText(dc.contactEmail + "");
            if (dc.isSelected) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);

            }
            // A null photoUri arrives here as the string "null", so the null branch in
            // loadContactImage is not reached from this call.
            loadContactImage(dc.photoUri + "", viewHolder.patientAvtar, dc.contactName + "");

            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MCUtil.performClickVibrate();

                    if (dc.isSelected) {
                        boolean emailAlreadyExist = false;
                        String selectedEmail = "";
                        for (String extractedEmail : splitEmailsList) {
                            if (extractedEmail.equalsIgnoreCase("" + dc.contactEmail)) {
                                emailAlreadyExist = true;
                                selectedEmail = extractedEmail;
                                break;
                            }
                        }
                        if (emailAlreadyExist) {
                            splitEmailsList.remove(selectedEmail);
                        }
                        dc.isSelected = false;
                        notifyDataSetChanged();
                    } else {
                        // Selecting adds the row address only if no entry already matches it
                        // ignoring case, so tapping two rows with the same address adds it once.
                        dc.isSelected = true;
                        boolean emailAlreadyExist = false;
                        for (String extractedEmail : splitEmailsList) {

                            if (extractedEmail.equalsIgnoreCase("" + dc.contactEmail)) {
                                emailAlreadyExist = true;
                                break;
                            }
                        }
                        if (!emailAlreadyExist) {
                            splitEmailsList.add(dc.contactEmail);
                        }
                        notifyDataSetChanged();
                    }


                }
            });


        }

        @Override
        public int getItemCount() {
            return deviceContactList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private View view;

            private ImageView patientAvtar, selectedIcon;
            private TextView contactname, contactEmail;

            private ViewHolder(View view) {
                super(view);
                this.view = view;
                patientAvtar = (ImageView) view
                        .findViewById(R.id.patient_avtar);
                contactname = (TextView) view.findViewById(R.id.contactname);
                contactEmail = (TextView) view.findViewById(R.id.contactEmail);
                selectedIcon = (ImageView) view.findViewById(R.id.selectedIcon);
            }
        }
    }

    /**
     * Holds one contact row; isSelected drives the visibility of the selected icon and is changed
     * by onCreateView and by row taps.
     */
    private class DeviceContact {

        private String contactName, contactEmail, photoUri;
        private boolean isSelected;

    }

}
