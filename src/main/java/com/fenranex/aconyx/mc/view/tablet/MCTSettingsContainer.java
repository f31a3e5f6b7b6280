/*
 * Runs the tablet settings screen as two panes: a settings list and a detail pane whose fragment
 * is swapped by fragment transactions when the list, a detail fragment or the back key reports an
 * event. A fixed left icon menu and a sliding home menu both send item ids into
 * onHomeMenuItemSelected, which opens other screens. While the activity is resumed, a listener
 * registered with the controller rebuilds the left menu on the UI thread. Change flags reported by
 * the alert and sound fragments decide whether back saves first or goes straight home.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.AboutFragment;
import com.fenranex.aconyx.mc.view.fragments.AlertFragment;
import com.fenranex.aconyx.mc.view.fragments.ChangePinFragment;
import com.fenranex.aconyx.mc.view.fragments.ChangePwdFragment;
import com.fenranex.aconyx.mc.view.fragments.DiagnoseFragment;
import com.fenranex.aconyx.mc.view.fragments.EditProfileFragment;
import com.fenranex.aconyx.mc.view.fragments.FeedbackFragment;
import com.fenranex.aconyx.mc.view.fragments.FlaggedPaitentFragment;
import com.fenranex.aconyx.mc.view.fragments.FlaggedPatientSearchFragment;
import com.fenranex.aconyx.mc.view.fragments.SettingsListFragment;
import com.fenranex.aconyx.mc.view.fragments.SoundFragment;
import com.fenranex.aconyx.mc.view.fragments.UserAccountFragment;
import com.fenranex.aconyx.mc.view.fragments.VideoSettingsFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.menu.OnStatusChangeListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * <code>MCTSettingsContainer</code> hosts the settings list and the selected
 * settings detail screen on tablets.
 */
public class MCTSettingsContainer extends BaseLeftMenuAppCompatActivity implements
        OnHomeMenuItemClickListener, SettingsListFragment.OnHeaderButtonClickListener,
        SettingsListFragment.OnSettingSelectedListener, UserAccountFragment.OnProfilePicUpdateListener,
        FlaggedPaitentFragment.OnFlaggedPatientSearchListener, FlaggedPatientSearchFragment.OnFlaggedSearchListener,
        OnStatusChangeListener, DiagnoseFragment.OnDiagnoseCancel, EditProfileFragment.OnHeaderBackListener, UserAccountFragment.OnEditProfileListener, AlertFragment.OnAlertSettingChangedListener, SoundFragment.OnSoundSettingChangedListener {
  /**
   * Kept so the tutorial permission callback and onDiagnoseCancel can reach the list; after
   * recreation it is looked up again in onCreate instead of created.
   */
  private SettingsListFragment settingListFragment;
  private UserAccountFragment userAccountFragment;
  private FlaggedPatientSearchFragment flaggedSearchPatientFragment;
  private FlaggedPaitentFragment flaggedPatientFragment;
  private UserProfile userProfile;

  private RelativeLayout mLeftMenu;
  private ImageView mLeftMenuOnCallIcon;
  private ImageView mLeftMenuStatusIcon;
  private ImageView mLeftMenuProfIcon;
  private ListView mLeftMenuListView;
  private MCLeftMenuAdapter mLeftMenuAdapter;
  /**
   * isAlertSettingChanged mirrors the latest AlertFragment report. isFromsave holds the last value
   * from onSaveButtonPressedListener and stays set until that method is called again.
   */
  private boolean isAlertSettingChanged = false, isFromsave;
  /**
   * Sticky flag: once any sound report says changed, it stays true until a report arrives while
   * isFromsave is true.
   */
  private boolean mSoundIsChanged = false;
  private LeftMenuRefreshListener mNotificationListener;

  /**
   * The controller may call updateMenu from a background thread, so the rebuild is posted with
   * runOnUiThread, because prepareLeftMenu touches views.
   */
  public class LeftMenuRefreshListener extends MCViewListener {
    @Override
    public void updateMenu() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          prepareLeftMenu();
        }
      });
    }
  }

  public MCTSettingsContainer() {
    super(R.menu.menu_home);
  }

  /**
   * The outcome depends on which fragment is in the detail pane. If none of the branches match,
   * for example with VideoSettingsFragment, back does nothing and the transaction that was begun
   * is never committed.
   */
  @Override
  public void onBackPressed() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    Fragment currentFrag = fm.findFragmentById(R.id.frag_setting_details);
    if (currentFrag instanceof UserAccountFragment || currentFrag instanceof FeedbackFragment
            || currentFrag instanceof DiagnoseFragment || currentFrag instanceof AboutFragment) {
      MCUtil.showHomeScreen(this, getClass().getName());
    } else if (currentFrag instanceof EditProfileFragment ||
            currentFrag instanceof ChangePinFragment ||
            currentFrag instanceof ChangePwdFragment) {
      // Sub-screens reached from the account page go back to a new account page instead of leaving
      // the activity.
      ft.replace(R.id.frag_setting_details, new UserAccountFragment());
      ft.commit();
    } else if(currentFrag instanceof FlaggedPatientSearchFragment){
      // The flagged-patient fragments handle back themselves by asking whether to save, so the
      // activity stays where it is.
      flaggedSearchPatientFragment = (FlaggedPatientSearchFragment) currentFrag;
      flaggedSearchPatientFragment.confirmSaveFlaggedPatient();
    }else if(currentFrag instanceof  FlaggedPaitentFragment){
      flaggedPatientFragment = (FlaggedPaitentFragment) currentFrag;
      flaggedPatientFragment.confirmSaveFlaggedPatient();
    } else if (currentFrag instanceof AlertFragment) {
     // If AlertFragment has reported unsaved changes, back saves them and stays on the screen.
     // Otherwise it goes home.
     if(isAlertSettingChanged){
        ((AlertFragment)currentFrag).saveSoundProfileAlert();
      }
     else{
       MCUtil.showHomeScreen(this, getClass().getName());
      }
    }else if(currentFrag instanceof SoundFragment){
      // Same rule as alerts, but it uses the sticky mSoundIsChanged. Example: the reports true,
      // then false, leave it true, so back saves instead of leaving.
      if(mSoundIsChanged){
        ((SoundFragment)currentFrag).saveSoundProfileAlert();
      }else{
        MCUtil.showHomeScreen(this, getClass().getName());
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_screen);

    mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
    mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
    mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
    mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
    mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);

    // Runs after the findViewById calls above, because both menu setups write into those views.
    prepareLeftMenu();
    prepareMenu();
    FragmentManager fm = getSupportFragmentManager();
    // On the first create both panes get new fragments. After recreation the framework has already
    // restored them, so they are only looked up again.
    if (savedInstanceState == null) {
      FragmentTransaction ft = fm.beginTransaction();
      settingListFragment = new SettingsListFragment();
      ft.replace(R.id.frag_setting_list, settingListFragment);

      userAccountFragment = new UserAccountFragment();
      ft.replace(R.id.frag_setting_details, userAccountFragment);

      ft.commit();
    } else {
      settingListFragment = (SettingsListFragment) fm
          .findFragmentById(R.id.frag_setting_list);
      Fragment frag =  fm.findFragmentById(R.id.frag_setting_details);
      // The detail pane may hold any settings fragment when restored, so userAccountFragment is
      // kept only if it is the account page.
      if(frag instanceof UserAccountFragment){
        userAccountFragment = (UserAccountFragment)frag;
      }

    }
  }


  @Override
  public void onResume() {
    super.onResume();
    // The controller holds a single notification listener. It is set on every resume and removed
    // on pause, so menu refreshes only reach this screen while it is in the foreground.
    if(mNotificationListener  == null){
      mNotificationListener = new LeftMenuRefreshListener();
    }
    MCController.getInstance().setNotificationListener(mNotificationListener);
  }

  @Override
  public void onPause() {
    super.onPause();
    MCController.getInstance().removeNotificationListener();
  }

  private void setStatus(UserProfile userProfile) {
    // On-call visibility reads the field, while the status icon reads the parameter. Both callers
    // pass the field, so they match.
    if(this.userProfile.isOnCall()){
      mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
    }else{
      mLeftMenuOnCallIcon.setVisibility(View.GONE);
    }
    // Status text is compared exactly and is case-sensitive. Any value other than "Available",
    // "Busy" or "Away" shows the away icon.
    if (userProfile.getCurrentMCStatus().equals("Available")) {
      mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
    } else if (userProfile.getCurrentMCStatus().equals(
        "Busy")) {
      mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
    } else if (userProfile.getCurrentMCStatus().equals(
        "Away")) {
      mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
    } else {
      mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
    }

    // Applied last, so telemedicine overrides any status icon. For example, "Busy" with
    // telemedicine on ends up showing the telemed icon.
    if(userProfile.isTeleMedicineStatus()){
      mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
    }
  }

  private void prepareMenu() {
    // Writes a static selection index shared with the home menu adapter. prepareLeftMenu writes
    // the same value, so the settings entry stays marked whichever runs last.
    MCHomeMenuAdapter.MENU_SELECTED_ITEM = 10;
    setOnHomeMenuItemClickListener(MCTSettingsContainer.this);
    setOnStatusChangeListener(this);
    SlidingMenu sm = getSlidingMenu();
    sm.setMode(SlidingMenu.LEFT);
    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
    // While the sliding home menu is open, the fixed left panel is hidden so the two menus never
    // show together. When it closes, the panel comes back with a fresh status icon.
    sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

      @Override
      public void onOpen() {
        // Hides any open keyboard from a detail fragment before the menu covers the screen.
        MCUtil.hideKeyboard(
            MCTSettingsContainer.this, mLeftMenu);
        displayHomeMenu();
        mLeftMenu.setVisibility(View.GONE);
      }
    });
    sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
      @Override
      public void onClosed() {
        mLeftMenu.setVisibility(View.VISIBLE);
        // Like prepareLeftMenu, this skips setStatus when userProfile is null.
        if (userProfile != null) {
          setStatus(userProfile);
        }
      }
    });
  }

  private void prepareLeftMenu() {
    MCHomeMenuAdapter.MENU_SELECTED_ITEM = 10;
    // Reads the current app user again on every call, so a controller refresh picks up status and
    // avatar changes. A null user skips both updates but still rebuilds the list.
    userProfile = MobileCare.getAppUser();
    if(userProfile != null) {
      setStatus(userProfile);
      setUserAvatar();
    }
    // A new adapter is built each time from the current menu item list, replacing the previous
    // one.
    mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
    mLeftMenuListView.setAdapter(mLeftMenuAdapter);
    mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Row positions map to menu item ids through the adapter, so left-panel taps take the same
        // path as sliding-menu taps, minus the toggle.
        MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
        onHomeMenuItemSelected(item.id);
      }
    });
  }

  private void displayHomeMenu(){
    setUpHomeMenu();
    showMenu();
  }

  @Override
  public void onHomeMenuItemClick(int id) {
    // Toggles the sliding menu first, then handles the id exactly as a left-panel tap would.
    toggle();
    onHomeMenuItemSelected(id);
  }

  /*
   * Responds to left menu clicks.
   */
  public void onHomeMenuItemSelected(int itemId) {
    MCUtil.performClickVibrate();
    if (itemId == R.id.menu_item_home) {
        MCHomeScreen.actionMCHomeScreen(MCTSettingsContainer.this,
                getClass().getName(), false);

    } else if (itemId == R.id.menu_item_contacts) {
        MCAllContact.actionMCAllContact(MCTSettingsContainer.this,
                getClass().getName(), 0);

    } else if (itemId == R.id.menu_item_ph_book_contacts) {
        MCAnyDocContact.actionMCAnyDocContact(
                MCTSettingsContainer.this, getClass().getName(),
                6);

    } else if (itemId == R.id.menu_item_messages) {
        MCPagerListScreen.actionMCMessage(MCTSettingsContainer.this,
                getClass().getName());

    } else if (itemId == R.id.menu_item_chat) {
        MCChatHomeScreen.actionMCChat(MCTSettingsContainer.this,
                getClass().getName());
    } else if (itemId == R.id.menu_item_phone) {
        MCCallDialScreen.actionMCCallDialScreen(MCTSettingsContainer.this,
                getClass().getName());
    } else if (itemId == R.id.menu_item_call_logs) {
        // no action
    } else if (itemId == R.id.menu_item_my_meetings) {
        MCMyMeetingsScreen.actionMyMeetings(MCTSettingsContainer.this);

    } else if (itemId == R.id.menu_item_oncall) {
        MCOnCall.actionOnCall(MCTSettingsContainer.this,
                getClass().getName());

    } else if (itemId == R.id.menu_item_patients) {
        MCPatientListScreen.actionPatientList(
                MCTSettingsContainer.this, getClass().getName());

    } else if (itemId == R.id.menu_item_video_visit) {
        // The role is compared case-insensitively with "TCC STAFF". A null or different role opens
        // the doctor video-visit screen.
        String role = MobileCare.getAppUser().getRole();
        if (null!=role && role.equalsIgnoreCase("TCC STAFF")) {
          MCVideoVisit.actionVideoVisit(MCTSettingsContainer.this,
                  getClass().getName());
        } else {
          MCVideoVisitDr.actionMCVideoVisitDr(MCTSettingsContainer.this,
                  getClass().getName());
        }

    } else if (itemId == R.id.menu_item_alerts) {
        MCAlertListScreen.actionMCAlert(MCTSettingsContainer.this,
                getClass().getName());

    } else if (itemId == R.id.menu_item_personal_reach) {
        MCPersonalReach.actionMCPersonalReach(
                MCTSettingsContainer.this, getClass().getName());

    } else if (itemId == R.id.menu_item_settings) {
        // already on the settings screen
    } else if (itemId == R.id.menu_item_logout) {
        MCUtil.logOut(MCTSettingsContainer.this);

    } else if (itemId == R.id.menu_item_staff_assignment) {
        MCStaffAssignment.actionMCStaffAssignment(MCTSettingsContainer.this);

    } else if (itemId == R.id.menu_item_workflow) {
        PatientListWithWorkFlowActivity.openActivity(this);
    }
  }

  /**
   * Positions come from the settings list. Each handled case swaps the detail pane. Positions that
   * are not handled, such as 8, fall to default: the transaction is begun but never committed, so
   * the pane does not change.
   */
  @Override
  public void onSettingSelectedListener(int position) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    switch (position) {
      case 1: //Account Profile
        ft.replace(R.id.frag_setting_details, new UserAccountFragment());
        ft.commit();
        break;
      case 2: //Alerts
        ft.replace(R.id.frag_setting_details, new AlertFragment());
        ft.commit();
        break;
      case 3: //Diagnose
        // Diagnostics are refused during an active call. The toast names the app as unify or mc
        // depending on the app mode, and the early return leaves the current detail pane
        // unchanged.
        if (MCController.getInstance().isCallMode()) {
          if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY ||
              MobileCare.isMCUnifyMixed()) {
            Toast.makeText(this, getString(
                R.string.diagnostic_error_already_in_call, getString(R.string.unify_app_name)),
                Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(this, getString(
                R.string.diagnostic_error_already_in_call, getString(R.string.mc_app_name)),
                Toast.LENGTH_LONG).show();
          }
          return;
        }
        ft.replace(R.id.frag_setting_details, new DiagnoseFragment());
        ft.commit();
        break;
      case 4: //Video Settings
        ft.replace(R.id.frag_setting_details, new VideoSettingsFragment());
        ft.commit();
        break;
      case 5: //Feedback
        ft.replace(R.id.frag_setting_details, new FeedbackFragment());
        ft.commit();
        break;
      case 6: //Sound
        ft.replace(R.id.frag_setting_details, new SoundFragment());
        ft.commit();
        break;
      case 7: //Flagged Patient
        ft.replace(R.id.frag_setting_details, new FlaggedPaitentFragment());
        ft.commit();
        break;
      case 9: //Tutorial
        // The tutorial is opened by the list fragment only after storage permission is granted. If
        // it is rejected, nothing happens and the detail pane is not touched.
        PermissionHelper.checkStoragePermission(this,
            new PermissionHelper.MCPermissionListener() {
          @Override
          public void onPermissionGranted() {
            settingListFragment.showTutorialFile();
          }

          @Override
          public void onPermissionReject() {
          }
        });
        break;
      case 10: // About
        ft.replace(R.id.frag_setting_details, new AboutFragment());
        ft.commit();
        break;
      default:
        break;
    }
  }

  @Override
  public void onFlaggedPatientSearchListener(String searchStr) {
    // The search text is passed under the "search_text" key, so FlaggedPatientSearchFragment must
    // read that same key.
    Bundle args = new Bundle();
    args.putString("search_text",
        searchStr);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    flaggedSearchPatientFragment = new FlaggedPatientSearchFragment();
    flaggedSearchPatientFragment.setArguments(args);
    ft.replace(R.id.frag_setting_details , flaggedSearchPatientFragment);
    ft.commit();
  }

  @Override
  public void onBackFlaggedSearchListener() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    flaggedPatientFragment = new FlaggedPaitentFragment();
    ft.replace(R.id.frag_setting_details , flaggedPatientFragment);
    ft.commit();
  }

  @Override
  public void onDiagnoseCancel() {
    // Moves the list highlight back to position 0 as well, so the list and the account page shown
    // in the detail pane agree.
    settingListFragment.setSelectedPosition(0);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.frag_setting_details, new UserAccountFragment());
    ft.commit();
  }

  @Override
  public void onEditProfileListener() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.frag_setting_details, new EditProfileFragment());
    ft.commit();
  }

  @Override
  public void onHeaderBackPressed() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    userAccountFragment = new UserAccountFragment();
    ft.replace(R.id.frag_setting_details, userAccountFragment);
    ft.commit();
  }

  @Override
  public void onChangedPwdListener() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.frag_setting_details, new ChangePwdFragment());
    ft.commit();
  }

  @Override
  public void onChangedPasscode() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.frag_setting_details, new ChangePinFragment());
    ft.commit();
  }

  @Override
  public void onHeaderButtonClikListener(int buttonId) {
    if (buttonId == R.id.ic_tablet_header_left) {
        displayHomeMenu();
    }
  }

  @Override
  public void onProfilePicUpdateListener() {
    setUserAvatar();
  }

  private void setUserAvatar(){
    // Needs userProfile to be non-null. prepareLeftMenu only calls it after checking that, but
    // onProfilePicUpdateListener calls it directly.
    String fullName = MCUtil.formatName(
        userProfile.getTitle(), userProfile.getFirstName(),
        userProfile.getLastName());
    // An empty avatar file name means there is no picture, so a drawable made from the formatted
    // name is shown instead.
    if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
      mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this,
          fullName));
    } else {
      UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
      // The placeholder is set on the shared downloader instance before the fetch, so it shows
      // while the avatar loads from the cache or database.
      userAvtarDownloader.setPlaceholder(
          BitmapFactory.decodeResource(MobileCare.app.getResources(),
              R.drawable.avatar));
      userAvtarDownloader.fetchUserAvtarFromCacheOrDB(
          userProfile.getUserId(), mLeftMenuProfIcon, fullName, true);
    }
  }

  @Override
  public void onStatusChange(boolean isFromNative) {
      // Only the account page shows status values, so other detail fragments are left alone when
      // the status changes.
      FragmentManager fm = getSupportFragmentManager();
      Fragment detailFragment= fm.findFragmentById(R.id.frag_setting_details);
    if(detailFragment  instanceof UserAccountFragment) {
      ((UserAccountFragment) detailFragment).setAccountValue(MobileCare.getAppUser());
    }
  }

  @Override
  public void onAlertSettingChangedListener(boolean isAlertSettingChanged) {
      this.isAlertSettingChanged = isAlertSettingChanged;

  }

  @Override
  public void onSoundSettingChangedListener(boolean isSoundChanged) {
    // ORs the new report into the flag, so a later false report cannot clear an earlier change.
    mSoundIsChanged = mSoundIsChanged || isSoundChanged;

    // While the last save-button report was true, every sound report clears the flag. After a
    // save, back then goes home.
    if(isFromsave){
      mSoundIsChanged = false;
    }
  }


  @Override
  public void onSaveButtonPressedListener(boolean isFromsave) {
    this.isFromsave = isFromsave;
  }
}
