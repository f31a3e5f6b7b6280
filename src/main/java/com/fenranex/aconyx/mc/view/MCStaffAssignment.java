/*
 * Hosts a StaffAssignmentFragment under a left sliding menu and stops the user from leaving with
 * unsaved edits. The fragment reports its edit state through onFragmentEditListener. While that
 * flag is set, back presses and home menu picks open a confirm dialog instead of leaving, and a
 * yes answer clears the flag and replays the same back press or menu pick. Without edits, back
 * finishes the activity. Menu picks are posted on one Handler, cancelling any pick still waiting,
 * and run after MCUtil.DRAWER_DELAY while the drawer toggles at once.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.StaffAssignmentFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCStaffAssignment extends BaseLeftMenuAppCompatActivity implements StaffAssignmentFragment.OnFragmentInteractionListener,OnHomeMenuItemClickListener{
    /**
     * Kept as a field so that the open listener can pass it to MCUtil.hideKeyboard.
     */
    private SlidingMenu homeMenu;
    /**
     * Written in this class by the fragment's edit callback and by the dialog's yes button; while
     * it is true, onBackPressed and onHomeMenuItemClick stop at showAlert.
     */
    public boolean isFragmentEdited;
    private AlertDialog alertDialog;
    /**
     * Tags passed to showAlert so the yes button knows whether to replay a back press or a menu
     * pick; they are compared with equals.
     */
    public static final String  BACK_PRESSED = "BACK_PRESSED";
    public static final String  MENU_CLICK = "MENU_CLICK";
    /**
     * A single Handler lets each menu pick clear navigation that is still pending before it posts
     * its own.
     */
    private final Handler mDrawerHandler = new Handler();

    public static void actionMCStaffAssignment(Context context) {
        Intent intent = new Intent();
        // MobileCare.sIsTablet chooses the tablet activity class or this phone one.
        if(MobileCare.sIsTablet){
            intent.setClass(context, MCTStaffAssignment.class);
        }
        else {
            intent.setClass(context, MCStaffAssignment.class);

        }
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_assignment);
        prepareMenu();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and a second add would put another fragment in the holder. Back does
        // not pop this back-stack entry, since onBackPressed here never calls super.
        if (savedInstanceState == null)
        getSupportFragmentManager().beginTransaction().add(R.id.staff_fragment_holder,new StaffAssignmentFragment()).addToBackStack(null).commit();
    }

    public MCStaffAssignment() {
        // The base class receives the home menu resource used to build the left menu.
        super(R.menu.menu_home);
    }
    /**
     * Method to prepare left menu
     */
    private void prepareMenu() {
        // set menu position
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 15;
        //initialise click listener
        setOnHomeMenuItemClickListener(this);
        //initialise menu
        homeMenu = getSlidingMenu();
        homeMenu.setMode(SlidingMenu.LEFT);
        // set Touch mode for menu
        homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        //set offset for menu
        homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The keyboard is hidden before the menu is rebuilt and shown, so a keyboard left open
        // does not stay up while the drawer is open.
        homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                //hide keyboard if exists
                MCUtil.hideKeyboard(MCStaffAssignment.this,homeMenu);
                //render home menu
                displayHomeMenu();
            }
        });
    }

    /**
     * Public and shared by the drawer open listener and onFragmentInteraction; the menu is filled
     * before it is shown.
     */
    public void displayHomeMenu() {
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onFragmentInteraction(int viewId) {
        // Only the tablet header's left button opens the menu; other ids are ignored.
        if(viewId == R.id.ic_tablet_header_left)
            displayHomeMenu();
    }

    @Override
    public void onFragmentEditListener(boolean isFragmentEdited){
        this.isFragmentEdited = isFragmentEdited;
    }

    @Override
    public void onBackPressed() {
        if(isFragmentEdited){
            // With edits pending, back opens the confirm dialog tagged BACK_PRESSED; the id
            // argument is not read for that tag.
            showAlert(BACK_PRESSED,0);
        }else{
            finish();
        }

    }

    //Shows Alert If the fragment is edited.
   private void  showAlert(final String clickType, final int menuItemId){
       // rebuilt unless already showing, so the buttons act on the current click
       if(alertDialog == null || !alertDialog.isShowing())
           alertDialog =new AlertDialog.Builder(this)
                .setTitle(R.string.msg_assignment_not_saved)
                .setMessage(R.string.confirm_leave_assignment)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Clears the edit flag first, so the replayed onBackPressed finishes and the
                    // replayed onHomeMenuItemClick takes the navigation path instead of reopening
                    // this dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        isFragmentEdited = false;
                        dialog.dismiss();
                        if(clickType.equals(BACK_PRESSED)){
                            onBackPressed();
                        }else if(clickType.equals(MENU_CLICK)){
                            onHomeMenuItemClick(menuItemId);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    // No keeps the edits and the flag, calls toggle() (the same drawer toggle used
                    // after a menu pick), then closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                        toggle();

                        dialog.dismiss();
                    }
                }).create();
        // Stops the same dialog being shown twice when a click arrives while it is already on
        // screen.
        if(!alertDialog.isShowing())
        alertDialog.show();
   }

    @Override
    public void onHomeMenuItemClick(final int menuItemId) {

        // For example, with edits pending, picking chat shows the dialog with MENU_CLICK and the
        // chat id. Yes clears the flag and calls this method again, which then posts the chat
        // navigation.
        if(isFragmentEdited){
            showAlert(MENU_CLICK,menuItemId);
        }else {
            // Drops navigation still waiting from an earlier pick, so only the newest pick within
            // MCUtil.DRAWER_DELAY opens a screen.
            mDrawerHandler.removeCallbacksAndMessages(null);
            mDrawerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Navigate to home
                    if (menuItemId == R.id.menu_item_home) {
                        MCHomeScreen.actionMCHomeScreen(MCStaffAssignment.this, this.getClass().getName(), false);
                    }
                    // Navigate to contacts
                    else if (menuItemId == R.id.menu_item_contacts) {
                        MCAllContact.actionMCAllContact(MCStaffAssignment.this, this.getClass().getName(), 0);
                    } else if (menuItemId == R.id.menu_item_ph_book_contacts) {
                        MCAnyDocContact.actionMCAnyDocContact(MCStaffAssignment.this, this.getClass().getName(), 6);
                    }
                    // Navigate to pager screen
                    else if (menuItemId == R.id.menu_item_messages) {
                        MCPagerListScreen.actionMCMessage(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to chat screen
                    else if (menuItemId == R.id.menu_item_chat) {
                        MCChatHomeScreen.actionMCChat(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to phone screen
                    else if (menuItemId == R.id.menu_item_phone) {
                        MCCallDialScreen.actionMCCallDialScreen(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to call log screen
                    else if (menuItemId == R.id.menu_item_call_logs) {
                        MCCallLogScreen.actionMCCallLog(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to my meetings
                    else if (menuItemId == R.id.menu_item_my_meetings) {
                        MCMyMeetingsScreen.actionMyMeetings(MCStaffAssignment.this);
                    }
                    // Navigate to oncall screen
                    else if (menuItemId == R.id.menu_item_oncall) {
                        MCOnCall.actionOnCall(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to patients screen
                    else if (menuItemId == R.id.menu_item_patients) {
                        MCPatientListScreen.actionPatientList(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to Video Visit screen
                    else if (menuItemId == R.id.menu_item_video_visit) {

                        // The role is compared ignoring case, so "tcc staff" opens MCVideoVisit,
                        // while a null or other role opens MCVideoVisitDr.
                        String roleNameCheck = MobileCare.getAppUser().getRole();
                        if (roleNameCheck != null && roleNameCheck.equalsIgnoreCase("TCC STAFF")) {
                            MCVideoVisit.actionVideoVisit(MCStaffAssignment.this, this.getClass().getName());
                        } else {
                            MCVideoVisitDr.actionMCVideoVisitDr(MCStaffAssignment.this, this.getClass().getName());
                        }


                    }
                    // Navigate to alerts screen
                    else if (menuItemId == R.id.menu_item_alerts) {
                        MCAlertListScreen.actionMCAlert(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to personal reach screen
                    else if (menuItemId == R.id.menu_item_personal_reach) {
                        MCPersonalReach.actionMCPersonalReach(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // Navigate to settings screen
                    else if (menuItemId == R.id.menu_item_settings) {
                        MCSettings.actionSettings(MCStaffAssignment.this, this.getClass().getName());
                    }
                    // logout the user
                    else if (menuItemId == R.id.menu_item_logout) {
                        MCUtil.logOut(MCStaffAssignment.this);
                    } else if (menuItemId == R.id.menu_item_staff_assignment) {
                        MCStaffAssignment.actionMCStaffAssignment(MCStaffAssignment.this);
                    }else if (menuItemId == R.id.menu_item_workflow) {
                        PatientListWithWorkFlowActivity.openActivity(MCStaffAssignment.this);
                    }
                }
            }, MCUtil.DRAWER_DELAY);
            // Runs right away, before the posted navigation, so the drawer changes state first and
            // the chosen screen starts after the delay.
            toggle();
        }
    }
}
