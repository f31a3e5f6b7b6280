/*
 * Shared base activity that puts a sliding left menu behind the content, showing the signed-in
 * user's avatar, name, department, location, last login and presence status, and letting the user
 * change that status from a popup. Subclasses call setUpHomeMenu once the views exist; it caches
 * the profile that the popup, changeUserStatus and the background update task all read and change.
 * A status change is applied to the profile and screen at once, then sent to the server by
 * UpdateUserStatusTask, which rolls the profile back on failure and posts to mHandler to redraw or
 * toast. The lifecycle overrides also maintain the app-wide background flag and the PIN idle-lock
 * timer.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.google.firebase.crash.FirebaseCrash;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;

public class BaseLeftMenuActivity extends SlidingFragmentActivity implements View.OnClickListener {
    /**
     * Menu list fragment in the behind view; set up in onCreate, so setOnHomeMenuItemClickListener
     * must not be called before onCreate has run.
     */
    protected HomeMenuListFragment homeMenuFragment;

    /**
     * Found in the activity's layout by initializeHomeMenuView; its adapter is refreshed on every
     * setUpHomeMenu call.
     */
    protected ListView homeMenuListView;
    private ImageView userAvtar;
    private ImageView userStatusPic;
    private TextView userStatus;
    private LinearLayout userStatusLayout;
    private TextView userName;
    private TextView deptName;
    private TextView location;
    private TextView lastLoginInfo;
    private ImageView userOnCallStatusPic;
    /**
     * Set only by the int constructor; the shown code never reads it.
     */
    protected int menuItemsId;
    /**
     * App user captured by setUpHomeMenu; the popup, changeUserStatus, the task and the handler
     * all read and change this same object, so setUpHomeMenu must run before the status layout can
     * be tapped.
     */
    private UserProfile userProfile;
    protected OnHomeMenuItemClickListener onHomeMenuItemClickListener;

    private OnStatusChangeListener onStatusChangeListener;

    /**
     * The three presence icons below are rebound each time the popup is inflated, so they always
     * point at the popup currently on screen.
     */
    private ImageView mAwayStatusView;
    private ImageView mOnlineStatusView;
    private ImageView mBusyStatusView;

    private ImageView mTeleMedStatusView;
    private RelativeLayout mTeleMedStatusLayout;

    /**
     * Rebuilt on every tap of the status layout; onClick dismisses it before applying the chosen
     * status.
     */
    protected PopupWindow statusChangePopUp;

    public BaseLeftMenuActivity() {
    }

    public BaseLeftMenuActivity(int menuId) {
        this.menuItemsId = menuId;
    }

    protected void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    /**
     * Stores the listener and also passes it to the menu fragment, which therefore must already
     * exist.
     */
    protected void setOnHomeMenuItemClickListener(OnHomeMenuItemClickListener onHomeMenuItemClickListener) {
        this.onHomeMenuItemClickListener = onHomeMenuItemClickListener;
        this.homeMenuFragment.setOnHomeMenuItemClickListener(onHomeMenuItemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this activity's toString in the Firebase crash log, so a crash report shows
        // which screen was open.
        FirebaseCrash.log(toString());

        setBehindContentView(R.layout.menu_frame);
        // The parsed menu items are cached in MCUtil, so the menu resource is parsed only by the
        // first activity that finds the cache empty.
        if (MCUtil.getLeftMenuListItem() == null) {
            createLeftMenuList();
        }

        // With no saved state a new fragment is attached to menu_frame; after recreation the
        // fragment manager has already restored it, so it is looked up by container id instead of
        // adding a second one.
        if (savedInstanceState == null) {
            homeMenuFragment = new HomeMenuListFragment();
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            t.replace(R.id.menu_frame, homeMenuFragment);
            t.commit();
        } else {
            homeMenuFragment = (HomeMenuListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
    }

    /**
     * Fills the menu header from the current app user; if there is no app user, only the views and
     * adapter are refreshed.
     */
    protected void setUpHomeMenu() {
        initializeHomeMenuView();
        userProfile = MobileCare.getAppUser();

        if (userProfile != null) {
            String userFullName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(),
                    userProfile.getLastName());
            // With no avatar file name a drawable built from the full name is shown; otherwise the
            // downloader loads the picture from cache or database, showing the bundled avatar
            // bitmap as a placeholder until then.
            if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
                userAvtar.setImageDrawable(MCUtil.getReversedTextDrawable(this, userFullName));
            } else {
                UserAvtarDownloader downloader = UserAvtarDownloader.getInstance();
                Bitmap bmPlaceHolder = BitmapFactory.decodeResource(MobileCare.app.getResources(),
                        R.drawable.avatar);
                downloader.setPlaceholder(bmPlaceHolder);
                downloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), userAvtar, userFullName, true);
            }

            userName.setText(userFullName);
            // In unify mode the department line is removed and the location keeps its space but is
            // hidden.
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                deptName.setVisibility(View.GONE);
                location.setVisibility(View.INVISIBLE);
            } else {
                deptName.setText(userProfile.getDepartment());
                location.setText(userProfile.getLocation());
            }
            lastLoginInfo
                    .setText(String.format(getString(R.string.msg_last_login),
                            MCUtil.getRelativeTime(getBaseContext(), userProfile.getCurrentLoginTime())));

            // The status text is an HTML snippet: the status prefix format string is filled with
            // the label wrapped in a font tag whose color comes from a color resource.
            String htmlString = "";

            // set status also
            if (userProfile.getCurrentMCStatus().equals("Available")) {
                userStatusPic.setBackgroundResource(R.drawable.ic_status_available);
                htmlString = String.format(getString(R.string.lbl_status_prefix),
                        "<font color='" + getResources().getColor(R.color.online_green) + "'>"
                                + getString(R.string.lbl_status_online) + "</font>");
                userStatus.setText(Html.fromHtml(htmlString));
            } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
                userStatusPic.setBackgroundResource(R.drawable.ic_status_busy);
                htmlString = String.format(getString(R.string.lbl_status_prefix),
                        "<font color='" + getResources().getColor(R.color.busy_red) + "'>"
                                + getString(R.string.lbl_status_busy) + "</font>");
                userStatus.setText(Html.fromHtml(htmlString));
            } else if (userProfile.getCurrentMCStatus().equals("Away")) {
                userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
                htmlString = String.format(getString(R.string.lbl_status_prefix),
                        "<font color='" + getResources().getColor(R.color.away_gray) + "'>"
                                + getString(R.string.lbl_status_away) + "</font>");
                userStatus.setText(Html.fromHtml(htmlString));
            } else {
                // Any status other than Available, Busy or Away is drawn the same way as Away.
                userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
                htmlString = String.format(getString(R.string.lbl_status_prefix),
                        "<font color='" + getResources().getColor(R.color.away_gray) + "'>"
                                + getString(R.string.lbl_status_away) + "</font>");
                userStatus.setText(Html.fromHtml(htmlString));
            }

            if (userProfile.isOnCall()) {
                userOnCallStatusPic.setVisibility(View.VISIBLE);
                userOnCallStatusPic.setBackgroundResource(R.drawable.online_icon);
            } else {
                userOnCallStatusPic.setVisibility(View.GONE);
            }
            // check telemedicine status and set status
            if (userProfile.isTeleMedicineStatus()) {
                userStatusPic.setBackgroundResource(R.drawable.ic_status_telemed);
                htmlString = String.format(getString(R.string.lbl_status_prefix), " "
                        + getResources().getString(R.string.on) + " "
                        + "<font color='" + getResources().getColor(R.color.orange) + "'>"
                        + getString(R.string.lbl_status_video_visit) + "</font>");
                userStatus.setText(Html.fromHtml(htmlString));
            }
        }
    }

    /**
     * Looks views up only when any cached reference is null, so repeated calls skip findViewById;
     * the status layout's click listener is set only on that lookup.
     */
    private void initializeHomeMenuView() {
        if (homeMenuListView == null || userAvtar == null || userName == null || deptName == null || location == null
                || lastLoginInfo == null || userOnCallStatusPic == null || userStatusPic == null || userStatus == null || userStatusLayout == null) {

            homeMenuListView = ((ListView) findViewById(R.id.home_menu_listview));

            userAvtar = (ImageView) findViewById(R.id.img_user_profile);
            userName = ((TextView) findViewById(R.id.user_name));
            deptName = ((TextView) findViewById(R.id.dept_name));
            location = ((TextView) findViewById(R.id.location_name));
            lastLoginInfo = ((TextView) findViewById(R.id.last_login));
            userStatusPic = (ImageView) findViewById(R.id.img_user_status);
            userOnCallStatusPic = (ImageView) findViewById(R.id.img_user_oncall_status);
            userStatus = ((TextView) findViewById(R.id.user_status));
            userStatusLayout = (LinearLayout) findViewById(R.id.status_layout);
            userStatusLayout.setOnClickListener(this);
        }

        // The adapter may not be set yet, so null is allowed; otherwise the list is told to redraw
        // with the current data.
        MCHomeMenuAdapter homeMenuAdapter = (MCHomeMenuAdapter) homeMenuListView.getAdapter();
        if (homeMenuAdapter != null) {
            homeMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates a fresh popup each time, so its icons start from the layout's images before
     * showUserCurrentStatus marks the current choice.
     */
    private void showStatusChangePopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.drop_header, null);

        // Tablets wrap the popup to its content; phones stretch it to the full width.
        if (MobileCare.sIsTablet) {
            statusChangePopUp = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        } else {
            statusChangePopUp = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        }

        // The popup is focusable and touchable outside, and the background drawable lets a touch
        // outside dismiss it.
        statusChangePopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_change_background));
        statusChangePopUp.setOutsideTouchable(true);
        statusChangePopUp.showAtLocation(view, Gravity.CENTER, 0, 0);

        mAwayStatusView = (ImageView) view.findViewById(R.id.img_away_status);
        mAwayStatusView.setOnClickListener(this);

        mOnlineStatusView = (ImageView) view.findViewById(R.id.img_online_status);
        mOnlineStatusView.setOnClickListener(this);

        mBusyStatusView = (ImageView) view.findViewById(R.id.img_busy_status);
        mBusyStatusView.setOnClickListener(this);

        mTeleMedStatusView = (ImageView) view.findViewById(R.id.img_tm_status);
        mTeleMedStatusView.setOnClickListener(this);
        // The word labels next to the icons use this activity as listener too, so onClick treats a
        // tap on either the icon or its label the same way.
        for (int word : new int[]{R.id.img_away_status_word, R.id.img_online_status_word, R.id.img_busy_status_word, R.id.img_tm_status_word})
            view.findViewById(word).setOnClickListener(this);

        mTeleMedStatusLayout = (RelativeLayout) view.findViewById(R.id.tele_medicine_layout);

        String userRole = MobileCare.getAppUser().getRole();
        // The video-visit row is shown only in app mode 0, with video visit licensed and not
        // expired, and for a user whose role equals PHYSICIAN ignoring case; otherwise it keeps
        // its layout visibility.
        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isVideoVisitEnabled()
                && !MCLicenseManager.isVideoVisitExpired()) {
            if (userRole != null && userRole.equalsIgnoreCase("PHYSICIAN")) {
                mTeleMedStatusLayout.setVisibility(View.VISIBLE);
            }
        }

        showUserCurrentStatus(userProfile);
    }

    /**
     * Applies the change before the server answers: the old status and telemedicine flag are
     * saved, the profile is changed and redrawn, then the task sends the new status. For example,
     * from Busy choosing video visit sets Available with telemedicine on, and the task keeps Busy
     * and false for rollback.
     */
    private void changeUserStatus(String status, boolean isTeleMedicineStatus) {
        String currentStatus = userProfile.getCurrentMCStatus();
        boolean currentTeleMedicineStatus = userProfile.isTeleMedicineStatus();
        userProfile.setCurrentMCStatus(status);
        userProfile.setTeleMedicineStatus(isTeleMedicineStatus);
        setStatus(userProfile);
        UpdateUserStatusTask updateTask = new UpdateUserStatusTask(currentStatus, isTeleMedicineStatus);
        updateTask.previousTelemedStatus = currentTeleMedicineStatus;
        // The thread-pool executor lets this update run alongside other AsyncTasks rather than
        // waiting in the default serial queue.
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);

        // The listener is told false right after the local change, before the server result is
        // known.
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onStatusChange(false);
        }
    }

    /**
     * Redraws only the header icon and text from the given profile, with the same mapping as
     * setUpHomeMenu; it is used after a local change and after a rollback.
     */
    private void setStatus(UserProfile userProfile) {
        String htmlString = "";
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            this.userStatusPic.setBackgroundResource(R.drawable.ic_status_available);
            htmlString = String.format(getString(R.string.lbl_status_prefix),
                    "<font color='" + getResources().getColor(R.color.online_green) + "'>"
                            + getString(R.string.lbl_status_online) + "</font>");
            userStatus.setText(Html.fromHtml(htmlString));
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            this.userStatusPic.setBackgroundResource(R.drawable.ic_status_busy);
            htmlString = String.format(getString(R.string.lbl_status_prefix),
                    "<font color='" + getResources().getColor(R.color.busy_red) + "'>" + getString(R.string.lbl_status_busy)
                            + "</font>");
            userStatus.setText(Html.fromHtml(htmlString));
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            this.userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
            htmlString = String.format(getString(R.string.lbl_status_prefix),
                    "<font color='" + getResources().getColor(R.color.away_gray) + "'>" + getString(R.string.lbl_status_away)
                            + "</font>");
            userStatus.setText(Html.fromHtml(htmlString));
        } else {
            this.userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
            htmlString = String.format(getString(R.string.lbl_status_prefix),
                    "<font color='" + getResources().getColor(R.color.away_gray) + "'>" + getString(R.string.lbl_status_away)
                            + "</font>");
            userStatus.setText(Html.fromHtml(htmlString));
        }

        // check telemedicine status and set status
        if (userProfile.isTeleMedicineStatus()) {
            userStatusPic.setBackgroundResource(R.drawable.ic_status_telemed);
            htmlString = String.format(getString(R.string.lbl_status_prefix), " "
                    + getResources().getString(R.string.on) + " "
                    + "<font color='" + getResources().getColor(R.color.orange) + "'>"
                    + getString(R.string.lbl_status_video_visit) + "</font>");
            userStatus.setText(Html.fromHtml(htmlString));
        }
    }

    /**
     * Marks one of the three presence icons as selected, with unknown statuses treated as Away;
     * telemedicine then clears all three and selects the telemedicine icon, which otherwise keeps
     * its image from the freshly inflated layout.
     */
    private void showUserCurrentStatus(UserProfile userProfile) {
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            this.mAwayStatusView.setImageResource(R.drawable.home_status_away);
            this.mOnlineStatusView.setImageResource(R.drawable.home_status_online_selected);
            this.mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            this.mAwayStatusView.setImageResource(R.drawable.home_status_away);
            this.mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            this.mBusyStatusView.setImageResource(R.drawable.home_status_busy_selected);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            this.mAwayStatusView.setImageResource(R.drawable.home_status_away_selected);
            this.mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            this.mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        } else {
            this.mAwayStatusView.setImageResource(R.drawable.home_status_away_selected);
            this.mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            this.mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        }

        // set telemedicine status icon
        if (userProfile.isTeleMedicineStatus()) {
            this.mTeleMedStatusView.setImageResource(R.drawable.tele_medicine_selected);
            this.mAwayStatusView.setImageResource(R.drawable.home_status_away);
            this.mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            this.mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // App-wide flag in MCConstants that other code reads to know no activity is in front.
        MCConstants.mIsAppInBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MCConstants.mIsAppInBackground = false;

        // If the app was locked while in the background, the lock screen is forced on return
        // unless the PIN adapter reports an override.
        if (MCConstants.mIsAppLockedInBackground) {
            if (!PINSecurityAdapter.getInstance(MobileCare.app).isOverrideLock()) {
                // app was locked while in background; show the lock screen
                MCController.getInstance().forcedLockApp();
            }
        }
    }

    /**
     * Called by the framework for key, touch and trackball events sent to this activity, so every
     * interaction resets the idle-lock clock.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // record the last use time for the idle lock
        PINSecurityAdapter.setAppLastUsedTime();
    }

    @Override
    public void onClick(View view) {
        // Vibrates before any branch, so a click on any view routed here gives feedback.
        MCUtil.performClickVibrate();
        int id = view.getId();
        if (id == R.id.status_layout) {
            showStatusChangePopup();
        } else if (id == R.id.img_away_status || id == R.id.img_away_status_word) {
            // The popup exists here because these ids live only in its inflated view.
            statusChangePopUp.dismiss();
            changeUserStatus("Away", false);
        } else if (id == R.id.img_online_status || id == R.id.img_online_status_word) {
            statusChangePopUp.dismiss();
            changeUserStatus("Available", false);
        } else if (id == R.id.img_busy_status || id == R.id.img_busy_status_word) {
            statusChangePopUp.dismiss();
            changeUserStatus("Busy", false);
        } else if (id == R.id.img_tm_status || id == R.id.img_tm_status_word) {
            statusChangePopUp.dismiss();
            // Video visit is stored as Available with the telemedicine flag set, not as a separate
            // status string.
            changeUserStatus("Available", true);
        }
    }

    /**
     * Parses the home menu resource and stores the result in MCUtil's shared cache.
     */
    private void createLeftMenuList() {
        MCUtil.setLeftMenuListItem(MCUtil.parseHomeMenuResource(this, R.menu.menu_home));
    }

    /**
     * Sends one status change to the server; params[0] is the new status, and the fields hold what
     * is needed to roll back on failure.
     */
    public class UpdateUserStatusTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Status before the change, restored if the update fails.
         */
        private String currentStatus = null;
        /**
         * New telemedicine flag sent together with the status.
         */
        private boolean telemedStatus = false;
        /**
         * Telemedicine flag before the change; set by changeUserStatus after construction and
         * restored on failure.
         */
        private boolean previousTelemedStatus = false;

        public UpdateUserStatusTask(String currentStatus, boolean telemedStatus) {
            this.currentStatus = currentStatus;
            this.telemedStatus = telemedStatus;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isStatusUpdateSuccessful;
            try {
                // Runs off the main thread; a network or I/O exception is logged and counted as a
                // failed update, while any other exception is not caught here.
                isStatusUpdateSuccessful = MCController.getInstance().changeStatus(params[0], telemedStatus);
            } catch (NetworkException | IOException e) {
                LogAdapter.trace("UpdateStatusTask", e);
                isStatusUpdateSuccessful = false;
            }
            return isStatusUpdateSuccessful;
        }

        /**
         * Runs on the main thread, so the shared profile can be changed here without racing the UI
         * code.
         */
        @Override
        protected void onPostExecute(Boolean isStatusUpdateSuccessful) {
            super.onPostExecute(isStatusUpdateSuccessful);
            if (isStatusUpdateSuccessful) {
                // Message 1 only shows a success toast; the screen already shows the new status.
                mHandler.sendEmptyMessage(1);
            } else {
                // On failure the MC status and the telemedicine flag are rolled back to the values
                // captured before the change, and handler case 0 redraws the restored state.
                userProfile.setCurrentMCStatus(currentStatus);
                userProfile.setTeleMedicineStatus(previousTelemedStatus);
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so messages from onPostExecute
     * are handled on the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// status update failed, show the restored status
                    setStatus(userProfile);
                    break;
                // Falls through into default, which only breaks, so the toast is the only effect.
                case 1:

                    Toast.makeText(MobileCare.app, getString(R.string.msg_status_change_success), Toast.LENGTH_SHORT)
                            .show();
                default:
                    break;
            }
        }
    };
}
