/*
 * Builds the invitee list for a meeting and shows each invitee as a label chip, with chips wrapped
 * into horizontal rows. mInviteesMap, keyed by user id, holds the list. Adding puts into it and
 * appends a chip. Removing deletes from it and rebuilds every row from the map. onStart runs setup
 * once: it reads the invitees, conference id and meeting time from the arguments, then loads the
 * existing meeting so that its current participants get no remove icon, then draws the chips. On
 * tablets the toolbar's Done item hands the map to MCTAddEventContainer.actionInviteMeetings.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.OnContactRemoveListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.tablet.MCTAddEventContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.HashMap;
import java.util.Map;

/*
 * Adds the participant to join the conference
 */
public class AddInviteesFragment extends Fragment implements
        OnContactRemoveListener {

    /**
     * holds instance of activity context.
     */
    private Activity actContext;

    /**
     * holds list of added/selected invitees.
     */
    private HashMap<String, Contact> mInviteesMap;

    /**
     * Holds the conference id of the meeting opened.
     */
    private String conferenceId;

    /**
     * instance of meeting details provided by user.
     */
    private MyMeeting meetingDetails;

    /**
     * holds instance of download profile.
     */
    private UserAvtarDownloader userAvtarDownloader;

    /**
     * layout containing all the participants.
     */
    private LinearLayout participantsLayout;

    /**
     * Current width of the participant layout
     */
    private int currentWidth;

    /**
     * Screen width of the meeting screen (tab)
     */
    private int screenWidth;

    /**
     * Hint text for add participants layout
     */
    private TextView hintAddInvitees;

    /**
     * Add participants text view
     */
    private TextView txtAddInvitees;

    /**
     * Start time of the meeting
     */
    private long meetingStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_invitees_screen, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
        toolbar.setTitle(R.string.lbl_add_invitees);
        if(MobileCare.sIsTablet) {
            toolbar.inflateMenu(R.menu.meeting_menu);
            // Cancel is hidden, so Done is the only menu action this listener handles.
            toolbar.getMenu().findItem(R.id.action_cancel).setVisible(false);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.action_done){
                        // With no invitees a toast is shown and nothing is handed on.
                        if(mInviteesMap.size() == 0){
                            Toast.makeText(actContext, R.string.err_msg_enter_invitees, Toast.LENGTH_SHORT).show();
                        }else {
                            // Wrapped in ParcelableMap so the map can be passed to the event
                            // container.
                            ParcelableMap mapInvitees = new ParcelableMap<>(mInviteesMap);
                            MCTAddEventContainer.actionInviteMeetings(actContext, mapInvitees);
                        }
                    }
                    // Returns false even when Done was handled.
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // participantsLayout is set only by initViews, so a later onStart returns here. This keeps
        // the arguments from being re-read and the chips from being added a second time.
        if (participantsLayout == null) {
            initViews();
        } else {
            return;
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            ParcelableMap parcelableMap = bundle.getParcelable("invitees_map");
            if (parcelableMap != null) {
                // Replaces the map with the one passed in the arguments. When no map is passed,
                // mInviteesMap stays as it was.
                mInviteesMap = ((ParcelableMap<Contact>) parcelableMap).getMap();
            }
            conferenceId = bundle.getString("conference_id");
            meetingStartTime = bundle.getLong("meeting_time");
        }

        // A non-empty conference id means an existing meeting is being edited. Its details must
        // load before showAddedInvitees, because addInvitee reads meetingDetails to decide which
        // chips can be removed.
        if (conferenceId != null
                && !conferenceId.equalsIgnoreCase("")) {
            fetchMeetingDetails(conferenceId);
        }

        if (mInviteesMap != null) {
            showAddedInvitees();
        }
    }

    /**
     * Initializes view at time of screen launch.
     */
    private void initViews() {
        participantsLayout = (LinearLayout) getView().findViewById(R.id.participants_layout);
        txtAddInvitees = (TextView) getView().findViewById(R.id.txt_participants);
        hintAddInvitees = (TextView) getView().findViewById(R.id.hint_participants);

        // The appointments wording of the hint is used only when the monitor feature is enabled
        // and not expired.
        if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()){
            hintAddInvitees.setText(R.string.hint_add_participants_appointments);
        }else {
            hintAddInvitees.setText(R.string.hint_add_participants);
        }

        userAvtarDownloader = UserAvtarDownloader.getInstance();
        // Sets the image the downloader uses as its placeholder for avatars.
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
    }

    /**
     * adds the invitees of the map of invitees in UI.
     */
    private void showAddedInvitees() {

        for (Map.Entry<String, Contact> entry : mInviteesMap.entrySet()) {
            Contact cnt = entry.getValue();
            String userId = entry.getKey();
            String displayName = MCUtil.formatName(cnt.getTitle(), cnt.getFirstName(), cnt.getLastName());

            // Passes the map key as the chip's value, and the value's format must match the
            // contact type, as addInvitee requires.
            addInvitee(userId, displayName, cnt.getContactType());

        }
    }

    /**
     * add contact entry to layout
     *
     * @param contact
     */
    public void addInvitees(Contact contact) {
        // Duplicates are detected by user id; a second add of the same id only shows a toast.
        if (mInviteesMap.containsKey(contact.getUserId())) {
            Toast.makeText(actContext, R.string.msg_invitee_already_added,
                    Toast.LENGTH_SHORT).show();
        } else {

            // The map stores a new Contact built from the id, title, names and type, not the
            // passed object itself.
            mInviteesMap.put(
                    contact.getUserId(),
                    new Contact(contact.getUserId(), contact.getTitle(), contact
                            .getFirstName(), contact.getLastName(), contact.getContactType()));
            String displayName = MCUtil.formatName(contact.getTitle(),
                    contact.getFirstName(), contact.getLastName());
            addInvitee(contact.getUserId(), displayName, contact.getContactType());

        }
    }

    /**
     * add contact entry to layout
     *
     * @param value
     * @param displayName
     */

    private void addInvitee(String value, String displayName, Address.PhoneBookType type) {

        // addInvitee runs after the map has been filled, so the hint and label hide as soon as the
        // first invitee exists.
        if (!mInviteesMap.isEmpty()) {
            hintAddInvitees.setVisibility(View.GONE);
            txtAddInvitees.setVisibility(View.GONE);

        }

        ContactLabelView labelView = new ContactLabelView(actContext,
                R.layout.contact_label_view_layout);
        labelView.setLabelText(displayName);
        // A null type fetches the avatar through the downloader using the value. Any other type
        // treats the value as a numeric phone-book id, and Long.parseLong throws
        // NumberFormatException if it is not a number.
        if(type == null) {
            userAvtarDownloader.fetchUserAvtar(value, labelView.getLabelIcon(), displayName);
        } else {
            MCPBController.getInstance().loadContactPhoto(actContext, Long.parseLong(value),
                    type, labelView.getLabelIcon(), displayName);
        }
        labelView.setLabelTextColor(getResources().getColor(R.color.black));
        labelView.setLabelBackgroundResource(R.drawable.label_border);


        // participants already in an existing meeting cannot be removed
        if(conferenceId != null) {
            // When a conference id is set but the details failed to load, meetingDetails is null
            // and no chip gets a remove icon.
            if(meetingDetails != null) {
                if (!meetingDetails.getUmcParticipants().contains(value)) {
                    labelView.setRemoveIconResource(R.drawable.cross_icon);
                }
            }
        } else {
            labelView.setRemoveIconResource(R.drawable.cross_icon);
        }

        labelView.setLabelIconVisibility(View.VISIBLE);
        labelView.setLabelValue(value);

        // The tag holds the same value as the label, and onLabelRemove matches the two to find the
        // chip.
        labelView.setTag(value);
        labelView.setOnContactRemoveListener(this);
        // add contact label to the layout
        appendLabelView(labelView);

    }

    /**
     * adds new contact label view to existing label view rows
     *
     * @param labelView view to be added
     */
    private void appendLabelView(ContactLabelView labelView) {

        LinearLayout temp;

        //get or create parent layout
        if(participantsLayout.getChildCount() == 0){
            // A first row is created only when the layout is empty. Otherwise the last existing
            // row is the one being filled.
            temp = new LinearLayout(actContext);
            LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tempParams.setMargins(5, 5, 5, 5);
            temp.setLayoutParams(tempParams);
            temp.setOrientation(LinearLayout.HORIZONTAL);
            participantsLayout.addView(temp);
        }else{
            temp = (LinearLayout)participantsLayout.getChildAt(participantsLayout.getChildCount()-1);
        }

        // measure(0,0) measures with UNSPECIFIED specs, giving the chip's natural width before
        // layout; 5 px is added for the gap between chips.
        labelView.measure(0,0);
        currentWidth += labelView.getMeasuredWidth()+5;
        // The row limit is computed once and cached. For example, with widthPixels 1600 and
        // density 2, the value is 1600-160=1440, then 1440*5/9=800, then 800-260-80=460 px.
        if(screenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            actContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = (displaymetrics.widthPixels - (int)MCUtil.convertDpToPixel(80, actContext));
            screenWidth = (screenWidth * 5/9) - (int)MCUtil.convertDpToPixel(130, actContext) - (int)MCUtil.convertDpToPixel(40, actContext);

        }

        // Once the running width reaches the limit, the chip starts a new row and currentWidth
        // restarts at its own width without the 5 px gap. For example, with a 460 px limit and 200
        // px chips, the widths run 205, 410, then 615, so the third chip opens row two at 200.
        if(currentWidth >= screenWidth){
            temp = new LinearLayout(actContext);
            LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tempParams.setMargins(5, 5, 5, 5);
            temp.setLayoutParams(tempParams);
            temp.setOrientation(LinearLayout.HORIZONTAL);
            temp.addView(labelView);
            participantsLayout.addView(temp);
            currentWidth = labelView.getMeasuredWidth();
        }else{
            temp.addView(labelView);
        }
    }

    /**
     * Clears all rows and redraws them from the map. HashMap iteration order decides the new chip
     * order, so chips may change places after a removal.
     */
    private void resetLabelArrangement(){
        if (mInviteesMap.isEmpty()) {
            hintAddInvitees.setVisibility(View.VISIBLE);
            txtAddInvitees.setVisibility(View.VISIBLE);
        }
        participantsLayout.removeAllViews();
        // Reset so the row-width count starts fresh for the rebuilt rows.
        currentWidth = 0;
        for (Map.Entry<String, Contact> entry : mInviteesMap.entrySet()) {
            Contact cnt = entry.getValue();
            String userId = entry.getKey();
            String displayName = MCUtil.formatName(cnt.getTitle(), cnt.getFirstName(), cnt.getLastName());

            addInvitee(userId, displayName, cnt.getContactType());

        }
    }

    /**
     * Searches the rows for the chip whose value equals the tag of the removed label, deletes that
     * entry from the map and rebuilds. The flag and the break stop both loops after the first
     * match.
     */
    @Override
    public void onLabelRemove(View contactLabel) {

        boolean flag = false;
        for(int i=0; i< participantsLayout.getChildCount() && !flag; i++){
            LinearLayout temp = (LinearLayout) participantsLayout.getChildAt(i);
            for(int j=0; j<temp.getChildCount();j++){
                ContactLabelView cv = (ContactLabelView) temp.getChildAt(j);
                if(contactLabel.getTag().equals(cv.getLabelValue())){
                    temp.removeView(cv);
                    mInviteesMap.remove(cv.getLabelValue());
                    resetLabelArrangement();
                    flag = true;
                    break;
                }

            }

        }

    }

    /**
     * Fetches the details of the meeting if meeting id is not null.
     *
     * @param meetingId Meeting id of the meeting.
     */
    private void fetchMeetingDetails(String meetingId) {
        // On a storage error the failure is only logged, meetingDetails stays null, and existing
        // participants cannot be told apart from new ones.
        try {
            meetingDetails = MobileCare.getMCStorage().getMeetingDetails(meetingId, false, meetingStartTime);
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchMeetingDetails", e);
        }
    }
}
