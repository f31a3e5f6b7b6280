/*
 * Drives a home screen that shows the signed-in user's name, role, department, avatar and last
 * sign-in time, a presence status that a popup can change, and a merged list of pending
 * notifications whose unseen total is also set on the launcher badge. onCreateView installs the
 * toolbar and starts push registration in the background. onStart binds the views and, on a first
 * start after login, shows a greeting dialog and begins SIP registration on a worker thread.
 * onResume registers listeners with MCController and starts background sync tasks whose
 * onPostExecute rebuilds the list from local storage; onPause removes those listeners again.
 * Avatar edits run from camera or gallery through cropping to a local save, a "_"-prefixed backup
 * of the old file and an upload, and a failed upload restores that backup. Status changes are
 * shown locally first and rolled back through mHandler if the server rejects them.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCNotificationDetails;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCLocateDoctors;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.helper.MCNotificationAdapter;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnStatusChangeListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.chat.ChatSession;
import com.fenranex.aconyx.mcf.chat.ChatUtil;
import com.fenranex.aconyx.mcf.chat.FetchChatSessionsTask;
import com.fenranex.aconyx.mcf.chat.FetchContactStatusTask;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SipCallLogsException;
import com.fenranex.aconyx.mcf.sip.SipRegistrationException;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.pushy.sdk.Pushy;

public class HomeScreenFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts as the millisecond-timestamp name of a camera capture in the upload directory and is
     * then overwritten with "<userId>.png" when an avatar is saved. UploadAvtarPictureAsynTask
     * reads this field when it runs, so the upload uses whatever value the field holds at that
     * moment.
     */
    private String mImageName = "";

    /**
     * Window coordinates of parentLayout, filled once by the global layout listener in initviews.
     * showStatusChangePopup reads element 0, so the popup can be shown only after the first layout
     * pass has run.
     */
    private int[] locationParent;

    /**
     * Rebuilt on every showStatusChangePopup call; the status choices in onClick dismiss the
     * current instance before they apply a status.
     */
    private PopupWindow mStatusChangePopUp;

    /**
     * These four views belong to the popup inflated by showStatusChangePopup. They are replaced
     * each time the popup opens and are only valid once it has been shown.
     */
    private ImageView mBusyStatusView;

    private ImageView mAwayStatusView;

    private ImageView mOnlineStatusView;

    private ImageView mTeleMedStatusView;

    /**
     * Fetched lazily from MCAttechmentController.getInstance(). Every method that uses it repeats
     * the null check first, so no code path relies on another having set it.
     */
    private MCAttechmentController mAttechmentContoller;

    /**
     * Non-null only between onResume and onPause. It is set to this fragment on resume and cleared
     * on pause.
     */
    public static HomeScreenFragment instance = null;


    /**
     * The host activity, stored in onAttach. Worker-thread callbacks post UI work through its
     * runOnUiThread, and it is the Context for dialogs, toasts and intents.
     */
    private Activity actContext;

    private static final String TAG = "HomeScreenFragment";

    private TextView mStatusHeaderText;

    /**
     * Taken from MobileCare.getAppUser() when first needed and reassigned from it in several
     * places. changeStatus edits this object directly, and UpdateStatusTask rolls it back on
     * failure.
     */
    private UserProfile mUserProfile;

    /**
     * Created once and then reused, so that onPause removes the same listener object that onResume
     * registered.
     */
    private HomeRecipientsRefreshListener mAutoRefreshListener;

    private ImageView mStatusIcon;

    private ImageView mLocateIcon;

    private TextView mLocateText, mLocateMsg;

    private RelativeLayout mTeleMedStatusLayout;

    private LinearLayout parentLayout;

    /**
     * Each of these three callbacks stays null when the host activity does not implement the
     * matching interface, because onAttach swallows the ClassCastException.
     */
    private OnHeaderButtonClickListener mHeaderCallBack;

    private OnStatusChangeListener mStatusChangeCallback;

    private UserAccountFragment.OnProfilePicUpdateListener mProfilePicCallBack;

    private ListView mNotificationListView;

    private ImageView mNoNotificationView;

    /**
     * Shows the summed unseen count, or the "no" string when the list is empty.
     */
    private TextView notificationCountView;

    /**
     * Replaced with a new list on every displayNotifications call. removeItemFromNotificationList
     * synchronizes on whichever instance is current at that moment.
     */
    private ArrayList<MCNotificationDetails> notificationList;

    private MCNotificationAdapter notificationAdapter;

    private TextView name;

    private TextView role;

    private TextView department;

    private TextView last_sign;

    private ImageView avatar;

    /**
     * Formatted last-login text, cached by whichever of onStart, showStatusChangePopup or
     * showLastLoginDialog computes it first. Later calls reuse the cached string.
     */
    private String lastLoginTime;

    private ActionBar bar;

    /**
     * mImageUri is the image currently being processed: a camera output file, a gallery pick or a
     * crop result. tempCropURI is the output target prepared in performCropping for the
     * CROP_REQUEST branch.
     */
    private Uri mImageUri, tempCropURI;

    //Temp variable to get back uri content before modify.
    private Uri tempImageUri;

    /**
     * Hidden when either the role or the department is empty, so it only shows between two visible
     * values.
     */
    private View roleDepartmentSeperator;

    /**
     * True from onStart until onStop. Background task callbacks check it before redrawing, so
     * finished work does not touch a hidden screen.
     */
    private boolean isFragmentVisible;

    /**
     * Set when registerSipServer starts the thread. A Thread can be started only once, and onStart
     * returns early once this flag is set.
     */
    private boolean isRegistrationDone;

    /**
     * Request codes that tell apart the results handled in onActivityResult. The cropping path
     * also receives results under the crop library's own code.
     */
    private final static int CAMERA_REQUEST = 103;

    private final static int GALLERY_REQUEST = 104;

    private final static int CROP_REQUEST = 105;

    /**
     * Preference key that saveSipStatus writes with the latest registration outcome.
     */
    public static final String CURRENT_SIP_STATUS = "currentSIPStatus";

    /**
     * The order of these labels must match case indices 0, 1 and 2 in showImageChangePopup. They
     * are read through MobileCare.app when the fragment is constructed.
     */
    private String[] imageOptions =
            {MobileCare.app.getString(R.string.take_photo), MobileCare.app.getString(R.string.choose_from_gallery), MobileCare.app.getString(R.string.remove_profile_picture)};

    /**
     * Registers the user with the SIP server on a background thread.
     */
    private Thread registerThread = new Thread() {
        // Runs once per fragment instance because registerSipServer starts this same Thread object
        // and a Thread cannot be restarted.
        @Override
        public void run() {
            try {
                // Gives this worker thread a Looper, so that Handler construction on it does not
                // throw. Looper.prepare may be called only once per thread, which fits a thread
                // that is started only once.
                Looper.prepare();
                // The outcome arrives through the RegistrationListener callbacks, which write the
                // SIP status and update the status icon.
                MCController.getInstance().registerSip("", new RegistrationListener());
            } catch (SipRegistrationException e) {
                LogAdapter.trace("Sip Registration exception", e);
                // showToast posts to the UI thread, which is required because this code runs on
                // the worker.
                showToast(e.getMessage());
            } catch (Exception e) {
                // Any other failure is only logged, so the user sees no message and no SIP status
                // is saved.
                LogAdapter.trace("Exception in Sip Registration", e);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.home_screen, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only when the host is a
        // BaseLeftMenuAppCompatActivity; otherwise bar stays null and no title is set.
        if (getActivity() instanceof BaseLeftMenuAppCompatActivity) {
            ((BaseLeftMenuAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            bar = ((BaseLeftMenuAppCompatActivity) getActivity()).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_menu_white_home_24dp);
            bar.setHomeActionContentDescription(R.string.menu);
            // Unify mode, or a mixed MC/Unify setup, gets the unify title; every other mode gets
            // the MC title. showLastLoginDialog applies the same rule.
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
                bar.setTitle(R.string.unify_app_name);
            } else {
                bar.setTitle(R.string.mc_app_name);
            }
        }
        // Needed so that onOptionsItemSelected receives the toolbar's home (menu) button.
        setHasOptionsMenu(true);
        // Clears the change-password and change-passcode flags, saves the user, refreshes the
        // badge and registers for push, all off the main thread. Any exception just prints a stack
        // trace, and any steps after it are skipped.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MobileCare.getAppUser().setChangePasswordRequired(false);
                    MobileCare.getAppUser().setChangePasscodeRequired(false);
                    MCController.getInstance().saveUserInPreference(MobileCare.getAppUser());
                    MCController.getInstance().updateNotificationBadge();
                    // Without Play Services, push goes through Pushy. Either way the device is
                    // registered (registerFCM picks FCM or Pushy) only while the network is
                    // connected, so an offline start registers with neither.
                    if (!MCUtil.isPlayServicesAvailable(actContext)) {
                        // Start push notification service
                        Pushy.listen(actContext);
                    }
                    if (MCUtil.isNetworkConnected()) {
                        MCController.getInstance().registerFCM();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();


        // The view is returned before the background task ends. The child views are looked up
        // later, in initviews called from onStart.
        return rootView;
    }


    /**
     * Removes the notification at the given position and updates the unseen count.
     */
    public void removeItemFromNotificationList(int position) {
        // Returns without change when the list has not been built yet or the position is past its
        // end.
        if (notificationList == null || position >= notificationList.size()) {
            return;
        }
        synchronized (notificationList) {
            notificationList.remove(position);
            // Recomputes the total from every entry that remains rather than subtracting. Example:
            // entries with unseen counts 2 and 3; removing position 0 sets both the text and the
            // launcher badge to 3.
            int count = 0;
            for (MCNotificationDetails mcNotificationDetails : notificationList) {
                count += mcNotificationDetails.getUnseenCount();
            }
            notificationCountView.setText("" + count);
            ShortcutBadger.applyCount(MobileCare.app, count);
        }
        // Called after the lock is released; the adapter holds the same list object, so it redraws
        // without the removed row.
        notificationAdapter.notifyDataSetChanged();
        // When the list becomes empty, showNoNotificationView hides the list, shows the branding
        // image, sets the count text to "no" and clears the badge.
        if (notificationList.isEmpty()) {
            showNoNotificationView();
        }
    }


    /**
     * Called when a fragment is first attached to its context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;

        //Verify that the host activity implements the callback interface
        try {
            // Cast failures are ignored on purpose. mStatusChangeCallback and mProfilePicCallBack
            // are null-checked wherever they are used.
            mHeaderCallBack = (OnHeaderButtonClickListener) actContext;
        } catch (ClassCastException e) {
        }

        try {
            mStatusChangeCallback = (OnStatusChangeListener) actContext;
        } catch (ClassCastException e) {
        }

        try {
            mProfilePicCallBack = (UserAccountFragment.OnProfilePicUpdateListener) actContext;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isFragmentVisible = true;
        // Views are bound again on every start because getView() is only non-null after
        // onCreateView, and the view may have been recreated.
        initviews();
        //To show user greetings message
        Bundle bundle = getArguments();
        if (null != bundle) {
            // After registration has started, a later start with arguments returns here, so this
            // start does not refresh the header and list below. onResume still refreshes them
            // through PopulateNotifications.
            if (isRegistrationDone) {
                return;
            }
            if (bundle.getBoolean("last_login", false)) {
                MobileCare.getAppUser().setCurrentSIPStatus(true);
                showLastLoginDialog();
                registerSipServer();
            } else if (bundle.getBoolean("auto_login", false)) {
                MobileCare.getAppUser().setCurrentSIPStatus(true);
                registerSipServer();
            }
        }

        if (mUserProfile == null) {
            mUserProfile = MobileCare.getAppUser();
        }
        String username = MCUtil.formatName(mUserProfile.getTitle(), mUserProfile.getFirstName(), mUserProfile.getLastName());
        name.setText(username);

        // An empty role hides both the role text and the separator. The department check below
        // does the same, so one empty value is enough to hide the separator.
        if (mUserProfile.getRole().equalsIgnoreCase("")) {
            roleDepartmentSeperator.setVisibility(View.GONE);
            role.setVisibility(View.GONE);
        } else {
            role.setText(mUserProfile.getRole());
        }

        if (mUserProfile.getDepartment().equalsIgnoreCase("")) {
            roleDepartmentSeperator.setVisibility(View.GONE);
            department.setVisibility(View.GONE);
        } else {
            department.setText(mUserProfile.getDepartment());
        }

        // Without an avatar file name, a text drawable built from the formatted name is shown.
        // Otherwise the downloader shows a placeholder and loads the user's image from its cache
        // or the database. updateProfilePicture repeats this logic.
        if (mUserProfile.getAvtarFileName().equalsIgnoreCase("")) {
            avatar.setImageDrawable(MCUtil.getReversedTextDrawable(actContext, username));
        } else {
            UserAvtarDownloader avtarDownloader = UserAvtarDownloader.getInstance();
            avtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
            avtarDownloader.fetchUserAvtarFromCacheOrDB(mUserProfile.getUserId(), avatar, username, true);
        }
        // Uses getHomeScreenDateFormate only when no earlier call has cached a value.
        if (lastLoginTime == null) {
            lastLoginTime = MCFHelper.getInstance(actContext).getHomeScreenDateFormate(MobileCare.getAppUser().getLastLoginTimeMs());
        }
        // An empty string hides the last-sign-in line; any other value is shown after the label.
        if (lastLoginTime != null && lastLoginTime.equalsIgnoreCase("")) {
            last_sign.setVisibility(View.GONE);
        } else {
            last_sign.setText(actContext.getString(R.string.last_signed_in) + " " + lastLoginTime);
        }
        // Rebuilds the list from local storage only; the network sync runs from onResume.
        displayNotifications();
    }


    @Override
    public void onStop() {
        super.onStop();
        // From here on, callbacks that check isFragmentVisible skip their UI updates.
        isFragmentVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes both controller listeners so that controller events stop reaching the fragment
        // while it is paused.
        MCController.getInstance().removeHomeViewListener();
        MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume so that a logo downloaded since the last visit replaces the default
        // image.
        setNotificationBackground();
        // Only Unify mode asks for fresh presence of the contacts that have unread messages or
        // chat sessions.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
            fetchLatestContactStatus();
        }
        instance = this;
        // Sets the menu adapter's shared selected index to 1 each time this screen comes to the
        // front.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 1;
        // When the profile is first loaded here, the SIP status is also marked true in memory.
        if (mUserProfile == null) {
            mUserProfile = MobileCare.getAppUser();
            MobileCare.getAppUser().setCurrentSIPStatus(true);
        }
        setUserStatus(mUserProfile);
        // A new HomeViewListener is created on every resume; onPause removes it through
        // removeHomeViewListener.
        MCController.getInstance().setHomeViewListener(new HomeViewListener());
        // Both tasks use the thread pool executor, so they run at the same time instead of queuing
        // on the serial default executor. Each one redraws the list from storage when it finishes.
        PopulateNotifications populateNotifications = new PopulateNotifications();
        populateNotifications.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        RefreshContactsTask refreshView = new RefreshContactsTask();
        // true is passed as the first argument of refreshContactStatus; the auto-refresh listener
        // passes false.
        refreshView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        if (mAutoRefreshListener == null) {
            mAutoRefreshListener = new HomeRecipientsRefreshListener();
        }
        // Registered on every resume and removed in onPause, so auto-refresh callbacks only arrive
        // while the fragment is resumed.
        MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
        // The result of the permission check is not used here; both callbacks are empty.
        PermissionHelper.checkPrimaryPermissions(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionReject() {

            }
        });
    }


    /**
     * Requires getView() to be non-null, so it may only run after onCreateView; onStart is where
     * it is called.
     */
    public void initviews() {
        mStatusIcon = (ImageView) getView().findViewById(R.id.user_status_icon);
        mStatusIcon.setOnClickListener(this);
        getView().findViewById(R.id.user_status_icon_word).setOnClickListener(this);
        mLocateIcon = (ImageView) getView().findViewById(R.id.locate);
        mLocateIcon.setOnClickListener(this);
        mLocateText = (TextView) getView().findViewById(R.id.locate_text);
        mLocateText.setOnClickListener(this);
        mLocateMsg = (TextView) getView().findViewById(R.id.locate_msg);
        mLocateMsg.setOnClickListener(this);
        // The locate controls are made visible only when the department equals "patient", ignoring
        // case. Otherwise they keep their layout visibility.
        if (MobileCare.getAppUser().getDepartment().equalsIgnoreCase("patient")) {
            mLocateIcon.setVisibility(View.VISIBLE);
            mLocateText.setVisibility(View.VISIBLE);
            mLocateMsg.setVisibility(View.VISIBLE);
        }
        mStatusHeaderText = (TextView) getView().findViewById(R.id.status_header_text);
        parentLayout = (LinearLayout) getView().findViewById(R.id.home_screen_parent);
        mNotificationListView = (ListView) getView().findViewById(R.id.notification_list);
        mNoNotificationView = (ImageView) getView().findViewById(R.id.no_notification_view);
        name = (TextView) getView().findViewById(R.id.name);
        role = (TextView) getView().findViewById(R.id.role);
        department = (TextView) getView().findViewById(R.id.department_text);
        last_sign = (TextView) getView().findViewById(R.id.last_sign);
        notificationCountView = (TextView) getView().findViewById(R.id.notification_count);
        avatar = (ImageView) getView().findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        getView().findViewById(R.id.call).setOnClickListener(this);
        getView().findViewById(R.id.message).setOnClickListener(this);
        // The patients button works only when the app mode is 0 and the eChart license is both
        // enabled and unexpired; in every other case it is hidden.
        if (MobileCare.getAppMode() == 0) {
            if (MCLicenseManager.isEchartEnabled() && !MCLicenseManager.isEchartExpired()) {
                getView().findViewById(R.id.patients).setOnClickListener(this);
            } else {
                getView().findViewById(R.id.patients).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.patients).setVisibility(View.GONE);
        }
        roleDepartmentSeperator = getView().findViewById(R.id.role_department_seperator);
        // Each onStart adds another listener. The null check keeps the position from the first
        // layout pass, and showStatusChangePopup uses it as the popup's x.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (locationParent == null) {
                    locationParent = new int[2];
                    parentLayout.getLocationInWindow(locationParent);
                }
            }
        });

    }

    /**
     * Called from RegistrationListener on the registration thread, so the whole update is posted
     * to the UI thread.
     */
    private void updateStatusIcon() {
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while the fragment is stopped, so neither the host callback nor the icon
                // is touched.
                if (!isFragmentVisible) {
                    return;
                }
                // Tells the host that the status changed, passing true here; the success path in
                // mHandler passes false.
                if (mStatusChangeCallback != null) {
                    mStatusChangeCallback.onStatusChange(true);
                }
                if (actContext != null) {
                    UserProfile userProfile = MobileCare.getAppUser();
                    // Only the "Available" status is redrawn here, as telemedicine or online. For
                    // Busy or Away the icon and text stay as they are.
                    if (userProfile.getCurrentMCStatus().equals("Available")) {
                        if (userProfile.isTeleMedicineStatus()) {
                            mStatusIcon.setImageResource(R.drawable.tele_medicine);

                            // The status word is wrapped in a font tag with a resource color,
                            // placed into the prefix format string and rendered with
                            // Html.fromHtml. setUserStatus builds the same text.
                            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), " " + actContext.getString(R.string.on) + " " + "<font color='" + actContext.getResources().getColor(R.color.orange) + "'>" + actContext.getString(R.string.lbl_status_video_visit) + "</font>");
                            mStatusHeaderText.setText(Html.fromHtml(statusText));
                        } else {
                            mStatusIcon.setImageResource(R.drawable.green_circle);
                            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), "<font color='" + actContext.getResources().getColor(R.color.online_green) + "'>" + actContext.getString(R.string.lbl_status_online) + "</font>");
                            mStatusHeaderText.setText(Html.fromHtml(statusText));
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies the new status to the local profile and redraws it before the server call. The
     * previous status goes to the task's constructor and the previous telemedicine flag to its
     * field, so that onPostExecute can restore both. Example: Available to Busy fails, so the
     * profile goes back to Available and message 0 redraws the green icon.
     */
    private void changeStatus(String status, boolean isTeleMedicine) {
        String previousStatus = mUserProfile.getCurrentMCStatus();
        boolean previousTeleMedicine = mUserProfile.isTeleMedicineStatus();
        mUserProfile.setCurrentMCStatus(status);
        mUserProfile.setTeleMedicineStatus(isTeleMedicine);
        setUserStatus(mUserProfile);
        UpdateStatusTask updateStatusTask = new UpdateStatusTask(previousStatus, isTeleMedicine);
        updateStatusTask.previousTelemedStatus = previousTeleMedicine;
        updateStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
    }

    /**
     * Requires locationParent to have been captured by the first layout pass, because its x value
     * positions the popup.
     */
    public void showStatusChangePopup() {
        DisplayMetrics metrics = new DisplayMetrics();
        actContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int[] locationChild = new int[2];
        mStatusIcon.getLocationInWindow(locationChild);

        Point location = new Point();
        // x comes from the parent layout's left edge and y from the top of the status icon, so the
        // popup's top lines up with the icon.
        location.x = locationParent[0];
        location.y = locationChild[1];

        if (lastLoginTime == null) {
            lastLoginTime = MCFHelper.getInstance(actContext).formatDateTime(MobileCare.getAppUser().getLastLoginTimeMs());
        }

        //PopupWindow COde
        LayoutInflater layoutInflater = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.drop_header, null);

        //If Tablet.
        if (MobileCare.sIsTablet) {
            mStatusChangePopUp = new PopupWindow(
                    customView,
                    metrics.widthPixels - location.x,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );
        } else {
            mStatusChangePopUp = new PopupWindow(
                    customView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );
        }


        // A background drawable is set together with outside-touchable, so a touch outside the
        // popup dismisses it.
        mStatusChangePopUp.setBackgroundDrawable(actContext.getResources().getDrawable(R.drawable.status_change_background));
        mStatusChangePopUp.setOutsideTouchable(true);

        //Show the popup at the specified location + Same for the tablet
        mStatusChangePopUp.showAtLocation(customView, Gravity.NO_GRAVITY, location.x, location.y);

        // The status views are looked up in the newly inflated content, so the fields always point
        // into the popup that is currently shown.
        mAwayStatusView = (ImageView) customView.findViewById(R.id.img_away_status);
        mAwayStatusView.setOnClickListener(this);

        mOnlineStatusView = (ImageView) customView.findViewById(R.id.img_online_status);
        mOnlineStatusView.setOnClickListener(this);

        mBusyStatusView = (ImageView) customView.findViewById(R.id.img_busy_status);
        mBusyStatusView.setOnClickListener(this);

        mTeleMedStatusLayout = (RelativeLayout) customView.findViewById(R.id.tele_medicine_layout);
        mTeleMedStatusView = (ImageView) customView.findViewById(R.id.img_tm_status);
        mTeleMedStatusView.setOnClickListener(this);
        // The text labels share this click handler with their icons, and onClick treats each icon
        // and its label alike.
        for (int word : new int[]{R.id.img_away_status_word, R.id.img_online_status_word, R.id.img_busy_status_word, R.id.img_tm_status_word})
            customView.findViewById(word).setOnClickListener(this);

        String role = MobileCare.getAppUser().getRole();
        // The telemedicine row appears only in app mode 0, with an enabled and unexpired
        // video-visit license and the role "PHYSICIAN" (ignoring case).
        if (MobileCare.getAppMode() == 0 && MCLicenseManager.isVideoVisitEnabled() && !MCLicenseManager.isVideoVisitExpired() && (role != null && (role.equalsIgnoreCase("PHYSICIAN")))) {
            mTeleMedStatusLayout.setVisibility(View.VISIBLE);
        }

        // Marks the current choice; the layout is freshly inflated, so any icon not changed there
        // keeps its layout default.
        showCurrentStatus(mUserProfile);
    }

    private void showImageChangePopup() {
        AlertDialog alertDialog = new AlertDialog.Builder(actContext).setItems(imageOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                // Index 0 opens the camera and 1 opens the gallery, each refused with a toast
                // during a call. Index 2 removes the avatar.
                switch (item) {
                    case 0:
                        if (MCController.getInstance().isCallMode()) {
                            Toast.makeText(actContext, R.string.camera_warning_during_call, Toast.LENGTH_SHORT).show();
                        } else {
                            openCameraToCaptureImage();
                        }
                        break;
                    case 1:
                        if (MCController.getInstance().isCallMode()) {
                            Toast.makeText(actContext, R.string.gallery_warning_during_call, Toast.LENGTH_SHORT).show();
                        } else {
                            openGallery();
                        }
                        break;
                    case 2:
                        // Reloads the profile so that the check sees the current avatar name.
                        // Removal asks for confirmation only when an avatar file name is set.
                        mUserProfile = MobileCare.getAppUser();

                        if (!mUserProfile.getAvtarFileName().equalsIgnoreCase("")) {
                            removeAvatar();
                        }
                        break;
                    default:
                        break;
                }

                // Dismissed after every choice, including the ones refused during a call.
                dialogInterface.dismiss();
            }
        }).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void openCameraToCaptureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            //create u random tmp file for unique name for each click
            mImageName = System.currentTimeMillis() + "";
            if (mAttechmentContoller == null) {
                mAttechmentContoller = MCAttechmentController.getInstance();
            }

            // sanitizeImagePath can throw IOException; the catch below then logs it and the camera
            // is not started.
            String imageFilePath = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName);
            File outputImage = new File(imageFilePath);
            // Below Android M a plain file URI is passed. From M on, a FileProvider URI is used
            // for the same file, together with an explicit read/write grant to the
            // "com.android.camera" package.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mImageUri = Uri.fromFile(outputImage);
            } else {
                mImageUri = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", outputImage);
                actContext.grantUriPermission("com.android.camera", mImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The camera writes the full image to this URI; the result handling reads the file
            // back by name and does not use the returned intent data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        } catch (IOException | ActivityNotFoundException e) {
            LogAdapter.trace("openCameraToCaptureImage", e);
        }
    }

    private void performCropping(int type) {
        // A camera capture is first rewritten in place through RotateAndSaveBitmap, so the later
        // crop or resize reads the corrected file.
        if (type == CAMERA_REQUEST) {
            try {
                //Save Camera Image  also Resize and Save to Temporary file
                if (mAttechmentContoller == null) {
                    mAttechmentContoller = MCAttechmentController.getInstance();
                }
                mAttechmentContoller.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
            } catch (IOException e) {
                LogAdapter.trace("performCropping", e);
            }
        }

        // This intent is resolved against installed activities; if none handle the crop action,
        // the image is saved without cropping.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        List<ResolveInfo> list = actContext.getPackageManager().queryIntentActivities(cropIntent, 0);


        String workaround = Build.MANUFACTURER;
        // After a camera capture that left its own copy in DCIM, the newest DCIM entry is deleted
        // on all makers except Samsung and ZTE.
        if (type == CAMERA_REQUEST && !workaround.equalsIgnoreCase("samsung") && !workaround.equalsIgnoreCase("zte")
                && MCUtil.hasDCIMImageSince(actContext, mImageName)) {
            MCUtil.deleteLastFromDCIM(actContext);
        }

        // As few device don't support image cropping in that case display avtar without cropping
        if (list.size() == 0) {
            showToast(R.string.err_msg_crop_avtar);
            saveAvtarwithoutCropping(type);
        } else {
            // Handle NullPointer error
            if (mImageUri == null) {
                Toast.makeText(actContext, R.string.err_msg_camera_attachment, Toast.LENGTH_LONG).show();
            } else {
                cropIntent.setData(mImageUri);
                // Asks for a 200 by 200, 1:1 square, matching the 200 by 200 resize used on the
                // uncropped path.
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", false);
                try {
                    if (mAttechmentContoller == null) {
                        mAttechmentContoller = MCAttechmentController.getInstance();
                    }
                    // The crop output gets a new timestamp name; the CROP_REQUEST branch of
                    // onActivityResult reads it back through tempCropURI.
                    String cropFilePath = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, System.currentTimeMillis() + "");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        tempCropURI = Uri.fromFile(new File(cropFilePath));
                    } else {
                        tempCropURI = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", new File(cropFilePath));
                    }
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCropURI);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The crop library's activity is started with mImageUri. Its result comes back to
                // this fragment's onActivityResult under
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getView() must be non-null here.
                CropImage.activity(mImageUri)
                        .start(getView().getContext(), HomeScreenFragment.this);
            }
        }

    }

    private void saveAvtarwithoutCropping(int type) {
        ByteArrayOutputStream byteBuffer = null;
        if (mAttechmentContoller == null) {
            mAttechmentContoller = MCAttechmentController.getInstance();
        }
        // A gallery pick is resolved to a file path through the DATA column. The query expects a
        // row; when the path is null, a toast is shown and nothing is saved.
        if (type == GALLERY_REQUEST && mImageUri != null) {
            Uri uri[] = new Uri[1];
            uri[0] = mImageUri;
            //User had pick an image.
            Cursor cursor = actContext.getContentResolver().query(uri[0], new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
            cursor.moveToFirst();

            //Link to the image
            final String imageFilePath = cursor.getString(0);
            cursor.close();
            if (imageFilePath == null) {
                showToast(R.string.err_msg_picasa_upload_avtar);
                return;
            }
            //Resize the images
            byteBuffer = mAttechmentContoller.resizeGalleryImage(imageFilePath, 200, 200);
        } else {
            // Other sources use the URI path directly. A camera capture is read from its file in
            // the upload directory, since its URI may be a provider URI.
            String sourcePath = mImageUri.getPath();
            if (type == CAMERA_REQUEST) {
                try {
                    sourcePath = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName);
                } catch (IOException e) {
                    LogAdapter.trace("saveAvtarwithoutCropping", e);
                    return;
                }
            }
            byteBuffer = mAttechmentContoller.resizeGalleryImage(sourcePath, 200, 200);
        }
        // The final avatar name is always "<userId>.png", and the upload task reads it back
        // through mImageName.
        mImageName = MobileCare.getAppUser().getUserId() + ".png";
        //Save the image to internal directory and upload to the server.
        try {
            // The current avatar is backed up by renaming it with a "_" prefix: the upload
            // directory is checked first, then the download directory. Example: a current "u7.png"
            // in the upload directory becomes "_u7.png" and the task gets (true, true); if found
            // only in the download directory it gets (true, false); if found in neither, (false,
            // false).
            boolean amIPresentInUploadDir = false;
            boolean amIPresentInDownloadDir = false;
            File fileToDelete = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
            if (fileToDelete.exists()) {
                amIPresentInUploadDir = true;
                fileToDelete.renameTo(new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName())));
            } else {
                fileToDelete = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
                if (fileToDelete.exists()) {
                    amIPresentInDownloadDir = true;
                    fileToDelete.renameTo(new File(mAttechmentContoller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName())));
                }
            }
            // The new buffer is saved under the final name. path is built from the upload
            // directory and the same name, and that path is what gets uploaded.
            MCAttechmentController.getInstance().saveAvtarPicture(byteBuffer, mImageName);

            String path = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName)).getAbsolutePath().toString();
            // The profile points at the new file before the upload ends, so the header can show
            // the new picture at once. UploadAvtarPictureAsynTask restores the backup if the
            // server rejects it.
            MobileCare.getAppUser().setAvtarFileName(mImageName);
            final UploadAvtarPictureAsynTask uploadAvtarPictureAsynTask = new UploadAvtarPictureAsynTask(amIPresentInDownloadDir || amIPresentInUploadDir, amIPresentInUploadDir, mProfilePicCallBack);
            uploadAvtarPictureAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            // Redraws the avatar at once; the upload task redraws again when it finishes.
            updateProfilePicture();

        } catch (IOException e) {
            LogAdapter.trace("saveAvtarwithoutCropping", e);
        }
    }

    /**
     * Show the Toast message
     *
     * @param msgID Message ID to be displayed
     */
    private void showToast(final int msgID) {
        // Both showToast overloads can be called from worker threads, because they post to the UI
        // thread and use the application context.
        actContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MobileCare.app, msgID, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show the Toast message
     *
     * @param message Message text to be displayed
     */
    private void showToast(final String message) {
        actContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MobileCare.app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openGallery() {
        // Picks from external image storage; the chosen URI comes back in onActivityResult under
        // GALLERY_REQUEST.
        final Intent pickGalery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pickGalery, GALLERY_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(actContext, R.string.gallery_app_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	// A camera result is cropped only on RESULT_OK. updateProfilePicture runs in every case
    	// and redraws from the current profile.
    	if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                performCropping(CAMERA_REQUEST);
            }
            updateProfilePicture();
        } else if (requestCode == GALLERY_REQUEST) {
            //fetch the images from the picasa
            if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                tempImageUri = MCUtil.getImageUrlWithAuthority(actContext, intent.getData());
                mImageUri = tempImageUri;
                performCropping(GALLERY_REQUEST);
            }
            updateProfilePicture();
        } else if (requestCode == CROP_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mImageUri = tempCropURI;
                saveCroppedAvtar(null);
                updateProfilePicture();
                deleteTempImage();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The library result holds the URI of the cropped image; on success it becomes the
            // source for saveCroppedAvtar.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == Activity.RESULT_OK) {
                mImageUri = result.getUri();
                saveCroppedAvtar(null);
                updateProfilePicture();
                deleteTempImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * The bundle argument is not read; both callers pass null.
     */
    private void saveCroppedAvtar(@Nullable Bundle ex_bundle) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        Bitmap bitmap = null;

        // create a ByteArrayOutputStream to create the output
        if (mAttechmentContoller == null) {
            mAttechmentContoller = MCAttechmentController.getInstance();
        }
        try {
            // Decodes the cropped image through the content resolver and compresses it. A read
            // failure returns before any backup rename, so the old avatar stays untouched.
            bitmap = MediaStore.Images.Media.getBitmap(actContext.getContentResolver(), mImageUri);
            byteArrayOutputStream = mAttechmentContoller.compressPhoto(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Uses the same backup-then-upload steps as saveAvtarwithoutCropping, but does not redraw;
        // the callers in onActivityResult call updateProfilePicture next.
        mImageName = MobileCare.getAppUser().getUserId() + ".png";
        //Save the image to internal directory and upload to the server.
        try {
            boolean amIPresentInUploadDir = false;
            boolean amIPresentInDownloadDir = false;
            File fileToDelete = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
            if (fileToDelete.exists()) {
                amIPresentInUploadDir = true;
                fileToDelete.renameTo(new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName())));
            } else {
                fileToDelete = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
                if (fileToDelete.exists()) {
                    amIPresentInDownloadDir = true;
                    fileToDelete.renameTo(new File(mAttechmentContoller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName())));
                }
            }
            MCAttechmentController.getInstance().saveAvtarPicture(byteArrayOutputStream, mImageName);

            String path = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName)).getAbsolutePath().toString();
            MobileCare.getAppUser().setAvtarFileName(mImageName);
            new UploadAvtarPictureAsynTask(amIPresentInDownloadDir || amIPresentInUploadDir, amIPresentInUploadDir, mProfilePicCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

        } catch (IOException e) {
            LogAdapter.trace("saveCroppedAvtar", e);
        }
    }

    /**
     * Reloads the profile first, so the picture reflects the latest avatar name set by a save, an
     * upload rollback or a removal.
     */
    private void updateProfilePicture() {
        mUserProfile = MobileCare.getAppUser();
        String username = MCUtil.formatName(mUserProfile.getTitle(), mUserProfile.getFirstName(), mUserProfile.getLastName());
        if (mUserProfile.getAvtarFileName().equalsIgnoreCase("")) {
            avatar.setImageDrawable(MCUtil.getReversedTextDrawable(actContext, username));
        } else {
            UserAvtarDownloader avtarDownloader = UserAvtarDownloader.getInstance();
            avtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
            avtarDownloader.fetchUserAvtarFromCacheOrDB(mUserProfile.getUserId(), avatar, username, true);
        }
    }

    private void deleteTempImage() {
        // Runs only when a gallery image set this URI; camera captures leave it unchanged.
        if (tempImageUri != null) {
            actContext.getContentResolver().delete(tempImageUri, null, null);
        }
    }

    private void removeAvatar() {
        // Nothing is removed until the user confirms; confirming starts
        // RemoveAvatarPictureAsyncTask, and cancelling only dismisses the dialog.
        final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ACTION_DIALOG, false, R.string.title_delete_picture, R.string.msg_delete_picture);
        alertDialog.setConfirmationText(R.string.yes);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOnConfirmationListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MCUtil.performClickVibrate();
                alertDialog.dismiss();

                RemoveAvatarPictureAsyncTask task = new RemoveAvatarPictureAsyncTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        alertDialog.setOnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MCUtil.performClickVibrate();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Maps each left-menu item ID to its screen; most screens receive the host class name as their
     * caller. The home item does nothing, and logout goes through MCUtil.logOut.
     */
    public void onHomeMenuItemClick(final int selectedItemId) {

        if (selectedItemId == R.id.menu_item_home) {
            //No implementation

        }else if (selectedItemId == R.id.menu_item_contacts) {
            MCAllContact.actionMCAllContact(actContext, actContext.getClass().getName(), 0);
        }else if (selectedItemId == R.id.menu_item_ph_book_contacts) {
            MCAnyDocContact.actionMCAnyDocContact(actContext, actContext.getClass().getName(), 6);
        }  else if (selectedItemId == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_call_logs) {
            MCCallLogScreen.actionMCCallLog(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_my_meetings) {
            MCMyMeetingsScreen.actionMyMeetings(actContext);
        } else if (selectedItemId == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(actContext);
        } else if (selectedItemId == R.id.menu_item_video_visit) {
            String role = MobileCare.getAppUser().getRole();
            // The "TCC STAFF" role (ignoring case) opens the staff video-visit screen; every other
            // role, including a null role, opens the doctor version.
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(actContext, actContext.getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(actContext, actContext.getClass().getName());
            }
        } else if (selectedItemId == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_settings) {
            MCSettings.actionSettings(actContext, actContext.getClass().getName());
        } else if (selectedItemId == R.id.menu_item_logout) {
            MCUtil.logOut(actContext);
        } else if (selectedItemId == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(actContext);
        }
    }

    /**
     * Receives the controller's periodic refresh events while the fragment is resumed.
     */
    public class HomeRecipientsRefreshListener extends AutoRefreshListener {

        @Override
        public void refreshContactStatus() {
            // Refreshes only while the list is visible and passes false, unlike the true passed
            // from onResume and updateNotificationsList.
            if (mNotificationListView.getVisibility() == View.VISIBLE) {
                RefreshContactsTask refreshTask = new RefreshContactsTask();
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }
        }
    }

    /**
     * Collects the people shown in the notifications, asks the controller to refresh their status,
     * and redraws the list from storage afterwards.
     */
    public class RefreshContactsTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            try {
                ArrayList<String> contacts = new ArrayList<String>();
                ArrayList<String> messageContacts = MobileCare.getMCStorage().getMessageUsers();
                ArrayList<String> callers = MobileCare.getMCStorage().getCallers();
                ArrayList<String> alertrecepients = MobileCare.getMCStorage().getAlertUsers();

                // Builds a list without duplicates in a fixed order: message users (MC mode only),
                // callers (all modes), then alert recipients (MC mode only). Example: messages [a,
                // b], callers [b, c], alerts [c, d] give [a, b, c, d] in MC mode and [b, c] in
                // other modes.
                if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
                    for (String contact : messageContacts) {
                        if (!contacts.contains(contact)) {
                            contacts.add(contact);
                        }
                    }
                }

                for (String contact : callers) {
                    if (!contacts.contains(contact)) {
                        contacts.add(contact);
                    }
                }
                if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
                    for (String contact : alertrecepients) {
                        if (!contacts.contains(contact)) {
                            contacts.add(contact);
                        }
                    }
                }
                MCController.getInstance().refreshContactStatus(params[0], contacts);

                if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                    // In Unify mode, the chat sessions' recipients are also reloaded from the
                    // database, still on this background thread.
                    updateChatUsersStatus();
                }

            } catch (UnavailableStorageException | NetworkException | AddressbookException | IOException e) {
                // Any of these failures is only logged; onPostExecute still runs and redraws from
                // whatever storage holds.
                LogAdapter.trace("RefreshContactsTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Refresh list WITHOUT Making network call
            if (mNotificationListView.getVisibility() == View.VISIBLE) {
                // Skipped while the empty-list view is showing, because the list view is then
                // gone; a later displayNotifications call from another path brings it back.
                displayNotifications();
            }
        }
    }


    private void fetchLatestContactStatus() {
        // Combines the senders of unread messages with the chat session keys without removing
        // duplicates, so a key found in both maps is asked for twice.
        List<String> contacts = new ArrayList<>();
        contacts.addAll(MCController.getInstance().getRecievedUnreadMsgsMap().keySet());
        contacts.addAll(MCController.getInstance().getChatHashMap().keySet());

        FetchContactStatusTask fetchContactStatusTask = new FetchContactStatusTask(actContext, contacts);
        fetchContactStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    /**
     * Single-contact form of the same presence request, run on the thread pool.
     */
    public void fetchLatestContactStatus(String phoneNo) {
        List<String> contacts = new ArrayList<>();
        contacts.add(phoneNo);
        FetchContactStatusTask fetchContactStatusTask = new FetchContactStatusTask(actContext, contacts);
        fetchContactStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    /**
     * Each key is first normalized through getUserFromMultipleDomainUser. Only keys that then
     * match a chat session have that session's recipient reloaded from the database; the others
     * are skipped.
     */
    private void updateChatUsersStatus() {
        List<String> contacts = new ArrayList<>();
        contacts.addAll(MCController.getInstance().getRecievedUnreadMsgsMap().keySet());
        contacts.addAll(MCController.getInstance().getChatHashMap().keySet());

        for (String key : contacts) {
            key = MCController.getInstance().getUserFromMultipleDomainUser(key);
            if (MCController.getInstance().getChatHashMap().containsKey(key)) {
                ChatSession chatSession = MCController.getInstance().getChatHashMap().get(key);
                ChatUtil.setContactFromDBUser(chatSession.getRecipient(), key);
            }
        }

    }

    public void showLastLoginDialog() {
        String promoText = "";
        String promoMessage = MobileCare.getAppUser().getPromoMessage();
        // The promo text is used only when it is non-null, not empty and not the literal "null"
        // (ignoring case); it is then followed by a blank line.
        if (promoMessage != null && !promoMessage.equalsIgnoreCase("null") && promoMessage.length() > 0) {
            promoText = promoMessage + "\n\n";
        }
        String message;
        // A positive last-login time shows the time and the device. Zero or less is treated as a
        // first login and shows the welcome text with the app name for the current mode.
        if (MobileCare.getAppUser().getLastLoginTimeMs() > 0L) {
            if (lastLoginTime == null) {
                lastLoginTime = MCFHelper.getInstance(actContext).formatDateTime(MobileCare.getAppUser().getLastLoginTimeMs());
            }
            message = promoText + actContext.getString(R.string.lastlogintime) + " " + lastLoginTime + "\n"
                    + actContext.getString(R.string.from_device) + " " + MobileCare.getAppUser().getLastLoginDevice();
        } else {
            message = MobileCare.getAppMode() != MobileCare.APP_MODE_UNIFY && !MobileCare.isMCUnifyMixed()
                    ? promoText + actContext.getString(R.string.firstloginMsg, actContext.getString(R.string.mc_app_name))
                    : promoText + actContext.getString(R.string.firstloginMsg, actContext.getString(R.string.unify_app_name));
        }
        String title = MobileCare.getAppMode() != MobileCare.APP_MODE_UNIFY && !MobileCare.isMCUnifyMixed()
                ? actContext.getString(R.string.mc_app_name) : actContext.getString(R.string.unify_app_name);
        final MCCustomDialog lastLoginDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG, true, title, message);
        lastLoginDialog.setConfirmationText(R.string.ok);
        lastLoginDialog.setOnConfirmationListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                lastLoginDialog.dismiss();
                // After OK, the battery-optimisation prompt follows the greeting.
                MCUtil.showBatteryOptimisationDialog(actContext);
            }
        });
        // Touching outside the dialog does not dismiss it.
        lastLoginDialog.setCanceledOnTouchOutside(false);
        lastLoginDialog.show();
    }

    /**
     * Sends one status change to the server and applies the outcome through mHandler on the UI
     * thread.
     */
    public class UpdateStatusTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Despite its name, this holds the status from before the change, and onPostExecute
         * restores it on failure. telemedStatus is the requested flag; previousTelemedStatus is
         * set by changeStatus after construction.
         */
        private String currentStatus = null;
        private boolean telemedStatus = false;
        private boolean previousTelemedStatus = false;

        public UpdateStatusTask(String previousStatus, boolean isTeleMedicine) {
            currentStatus = previousStatus;
            telemedStatus = isTeleMedicine;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean status = false;
            try {
                // A network or IO failure leaves status false, so onPostExecute takes the rollback
                // path.
                status = MCController.getInstance().changeStatus(params[0], telemedStatus);
            } catch (NetworkException | IOException e) {
                LogAdapter.trace("UpdateStatusTask", e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success sends message 1 (listener, adapter, toast). Failure puts back the old status
            // string and telemedicine flag and sends 0 so the icon is redrawn.
            if (result == true) {
                mHandler.sendEmptyMessage(1);
                // The list is rebuilt from storage as well after a successful change.
                displayNotifications();
            } else {
                mUserProfile.setCurrentMCStatus(currentStatus);
                mUserProfile.setTeleMedicineStatus(previousTelemedStatus);
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Pulls messages, call logs and, in MC mode, the incoming switch schedule into local storage,
     * then redraws from storage.
     */
    public class PopulateNotifications extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                MCController instance = MCController.getInstance();
                // All three steps share one try, so if one throws, the ones after it are skipped
                // for this run.
                instance.syncMessages(false);
                instance.getCallLogsThread();
                if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
                    instance.getIncomingSwitchSchedule(true);
                }
            } catch (NetworkException | IOException | SipCallLogsException | UnavailableStorageException e) {
                LogAdapter.trace("PopulateNotifications", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Refresh List without Making network call
            if (isFragmentVisible) {
                displayNotifications();
            }
        }
    }


    /**
     * Set with the controller in onResume; refreshView hands off to updateNotificationsList, which
     * moves the work to the UI thread.
     */
    public class HomeViewListener extends MCViewListener {

        @Override
        public void refreshView() {
            updateNotificationsList();
        }
    }

    /**
     * This inner class gets registration events and process it accordingly.
     */
    private class RegistrationListener implements SipRegistrationListener {
        /**
         * Writes the status text and user name to the log on the UI thread; no toast is shown.
         */
        private void showToast(final String status, final String username) {
            actContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LogAdapter.info(status + username);
                }
            });
        }

        @Override
        public void onRegistering(String username) {
            showToast(actContext.getString(R.string.registering_with_sip), username);
        }

        @Override
        public void onRegistrationDone(String username) {
            showToast(actContext.getString(R.string.registration_done), username);
            // Saves true to memory and preferences, then updates the icon. In Unify mode it also
            // starts fetching chat sessions with the application context, so the fetch does not
            // depend on the activity.
            saveSipStatus(true);
            updateStatusIcon();

            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                // After registration is successful, update chat sessions for current user
                try {
                    String[] params = {};
                    new FetchChatSessionsTask(MobileCare.app.getApplicationContext(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } catch (Exception e) {
                    LogAdapter.trace("Couldn't update chat sessions!", e);
                }
            }
        }

        @Override
        public void onRegistrationFailed(String username, int errorCode, String message) {
            // The error code and message are logged; saving false and calling updateStatusIcon
            // still run, and updateStatusIcon still calls the host's status callback.
            showToast(actContext.getString(R.string.registration_failed), errorCode + ": " + message);
            saveSipStatus(false);
            updateStatusIcon();
        }
    }

    /**
     * Shows a progress dialog, logs the user out in the background and finishes the host activity
     * when done.
     */
    public class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private MCCustomProgressDialog logoutUserDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Check for dialog before showing again
            if (logoutUserDialog != null && logoutUserDialog.isShowing()) {
                return;
            }
            logoutUserDialog = new MCCustomProgressDialog(actContext, false, R.string.logout_dialog_message);
            logoutUserDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Always reports true, so onPostExecute finishes the activity whatever the logout call
            // did.
            MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (logoutUserDialog != null && logoutUserDialog.isShowing()) {
                logoutUserDialog.dismiss();
            }
            actContext.finish();
        }
    }

    public class RemoveAvatarPictureAsyncTask extends AsyncTask<String, Void, Boolean> {
        boolean status = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The server call decides success; an exception leaves status false and shows the
                // failure toast.
                status = MCController.getInstance().removeUserAvatarPicture();
            } catch (IOException | NetworkException e) {
                LogAdapter.trace("RemoveAvatarPictureAsyncTask", e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    // On success, the cache, the stored avatar timestamp, the database entry and
                    // any files under the current avatar name in both directories are cleared. A
                    // storage error skips the file deletion but still shows the success toast and
                    // resets the name.
                    String userId = MobileCare.getAppUser().getUserId();
                    //Clean the cache for the user avtar
                    UserAvtarDownloader.getInstance().removeAvtarFromCache(userId);
                    //Removed timeStamp
                    MobileCare.getMCAvtarStorage().removeAvatar(userId);
                    //Clean database section for Avtar
                    MobileCare.getMCStorage().resetAvtarLUT(userId);

                    //Clean the File
                    if (mAttechmentContoller == null) {
                        mAttechmentContoller = MCAttechmentController.getInstance();
                    }

                    //Delete any old file if present in Upload Dir
                    try {
                        String oldFileName = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName());
                        File oldImageFile = new File(oldFileName);
                        if (oldImageFile.exists()) {
                            oldImageFile.delete();
                        }

                        //Delete any old file if present in Download Dir
                        oldFileName = mAttechmentContoller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName());
                        oldImageFile = new File(oldFileName);
                        if (oldImageFile.exists()) {
                            oldImageFile.delete();
                        }
                    } catch (IOException e) {
                        LogAdapter.trace("RemoveAvatarPictureAsyncTask", e);
                    }
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("RemoveAvatarPictureAsyncTask", e);
                }

                Toast.makeText(actContext, R.string.success_msg_remove_avtar, Toast.LENGTH_SHORT).show();
                // The avatar name is set to empty, so updateProfilePicture and onStart show the
                // text drawable from now on.
                mUserProfile = MobileCare.getAppUser();
                mUserProfile.setAvtarFileName("");
                if (mUserProfile.getAvtarFileName().equalsIgnoreCase("")) {
                    avatar.setImageDrawable(MCUtil.getReversedTextDrawable(actContext, MCUtil.formatName(mUserProfile.getTitle(), mUserProfile.getFirstName(), mUserProfile.getLastName())));
                }
                // Lets the host refresh other views that show the profile picture.
                if (mProfilePicCallBack != null) {
                    mProfilePicCallBack.onProfilePicUpdateListener();
                }
            } else {

                // On failure the profile and its files are left unchanged.
                Toast.makeText(actContext, R.string.err_msg_remove_avtar, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uploads the newly saved avatar, then either removes the "_" backup or restores it, and
     * finally reloads the cached bitmap.
     */
    public class UploadAvtarPictureAsynTask extends AsyncTask<String, Void, Boolean> {
        private boolean status = false;
        /**
         * hadAvtarBefore is true when a backup was made; isInUploadDir tells which directory holds
         * it, as chosen in saveAvtarwithoutCropping and saveCroppedAvtar.
         */
        private boolean hadAvtarBefore = false;
        private boolean isInUploadDir = false;
        private UserAccountFragment.OnProfilePicUpdateListener mProfilePicCallBack;

        public UploadAvtarPictureAsynTask(boolean avtarExists, boolean isInUploadDir, UserAccountFragment.OnProfilePicUpdateListener onProfilePicCallBackListener) {
            hadAvtarBefore = avtarExists;
            this.isInUploadDir = isInUploadDir;
            this.mProfilePicCallBack = onProfilePicCallBackListener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] is the local upload-directory path; the server name is read from the
                // outer mImageName at run time.
                status = MCController.getInstance().changeUserAvatarPicture(params[0], mImageName);
            } catch (NetworkException | IOException e) {
                LogAdapter.trace("UploadAvtarPictureAsynTask", e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String userId = MobileCare.getAppUser().getUserId();

            //Clean the File
            MCAttechmentController controller = MCAttechmentController.getInstance();
            if (result) {
                Toast.makeText(MobileCare.app, MobileCare.app.getString(R.string.success_msg_upload_avtar), Toast.LENGTH_SHORT).show();
                //Update the database with time stamp
                try {
                    // Success records the current time as the avatar timestamp and deletes the "_"
                    // backup in both directories.
                    MobileCare.getMCStorage().updateAvtarLUT(userId, System.currentTimeMillis());
                    //Replace old file here
                    File oldFile = new File(controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                    oldFile = new File(controller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }

                } catch (UnavailableStorageException | IOException e) {
                    LogAdapter.trace("UploadAvtarPictureAsynTask", e);
                }
            } else {
                //revert back to old avtar if Editing GO WRONG.
                Toast.makeText(MobileCare.app, MobileCare.app.getString(R.string.err_msg_upload_avtar), Toast.LENGTH_SHORT).show();

                // Failure deletes the new file in the upload directory, then renames a backup back
                // into place. The backup is looked up as "_" plus the profile's current avatar
                // file name, and any stray backup in the other directory is deleted. Example: a
                // download-directory backup is renamed back there, and any "_" copy in the upload
                // directory is deleted.
                try {
                    String oldFileName = controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName());
                    File oldImageFile = new File(oldFileName);

                    if (oldImageFile.exists()) {
                        oldImageFile.delete();
                    }
                    // Restore the previous avatar if there was one
                    if (hadAvtarBefore) {
                        if (isInUploadDir) {
                            File fileToRename = new File(controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                            fileToRename.renameTo(new File(controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName())));
                            File deleteMe = new File(controller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                            if (deleteMe.exists()) {
                                deleteMe.delete();
                            }
                        } else {
                            File fileToRename = new File(controller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                            fileToRename.renameTo(new File(controller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName())));
                            File deleteMe = new File(controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, "_" + MobileCare.getAppUser().getAvtarFileName()));
                            if (deleteMe.exists()) {
                                deleteMe.delete();
                            }

                        }
                    }


                } catch (IOException e) {
                    LogAdapter.trace("UploadAvtarPictureAsynTask", e);
                }
            }
            //Cleaning cache
            UserAvtarDownloader downloader = UserAvtarDownloader.getInstance();
            downloader.removeAvtarFromCache(userId);
            try {
                File upLoadFile = new File(controller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
                if (upLoadFile.exists()) {
                    Bitmap avtar = controller.openAttachment(MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName());
                    downloader.addAvtarToCache(userId, avtar);
                } else {
                    File downLoadFile = new File(controller.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName()));
                    if (downLoadFile.exists()) {
                        Bitmap avtar = controller.openAttachment(MCConstants.DOWNLOAD_FILE_PATH, MobileCare.getAppUser().getAvtarFileName());
                        downloader.addAvtarToCache(userId, avtar);
                    }
                }
            } catch (IOException e) {
                LogAdapter.trace("UploadAvtarPictureAsynTask", e);
            }
            // The host and this header both redraw after either outcome.
            if (mProfilePicCallBack != null) {
                mProfilePicCallBack.onProfilePicUpdateListener();
            }
            updateProfilePicture();
        }
    }


    /**
     * Runs on the UI thread and reads only local storage. Sources are added in a fixed order:
     * message escalations, alert escalations, missed calls, then either Unify chat notifications
     * or unread messages, unread alerts and licensed switch notifications. A source that throws is
     * logged and skipped.
     */
    public void displayNotifications() {
        ArrayList<MCNotificationDetails> messageEscalationList = null;
        ArrayList<MCNotificationDetails> alertEscalationList = null;
        ArrayList<MCNotificationDetails> callLogsList, scheduleSwitchList;

        // A new list and a new adapter are made on every call, so removeItemFromNotificationList
        // always works on the list currently shown.
        notificationList = new ArrayList<MCNotificationDetails>();

        try {
            messageEscalationList = MobileCare.getMCStorage().getUnreadMessageEscalations();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("displayNotifications::getUnreadMessageEscalations", e);
        }

        if (messageEscalationList != null && !messageEscalationList.isEmpty()) {
            notificationList.addAll(messageEscalationList);
        }

        try {
            alertEscalationList = MobileCare.getMCStorage().getUnreadAlertEscalations();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("displayNotifications::getUnreadAlertEscalations", e);
        }

        if (alertEscalationList != null && !alertEscalationList.isEmpty()) {
            notificationList.addAll(alertEscalationList);
        }

        try {
            callLogsList = MobileCare.getMCStorage().getMissedCallLogs();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("displayNotifications::getMissedCallLogs", e);
            callLogsList = null;
        }
        if (callLogsList != null && !callLogsList.isEmpty()) {
            notificationList.addAll(callLogsList);
        }

        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
            List<MCNotificationDetails> list = MCController.getInstance().getChatNotifications();
            LogAdapter.debug("MCHomeScreen", "Chat notifications to display on HS :: " + list.toString());

            if (list.size() > 0) {
                notificationList.addAll(list);
            }

        } else {
            //Get unread messages
            ArrayList<MCNotificationDetails> unreadMessagesList = null;
            try {
                // Needs mUserProfile to be set already, which onStart and onResume do before any
                // call here.
                unreadMessagesList = MobileCare.getMCStorage().getUnreadMessages(mUserProfile.getUserId());
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("displayNotifications::getUnreadMessages", e);
            }
            if (unreadMessagesList != null && !unreadMessagesList.isEmpty()) {
                notificationList.addAll(unreadMessagesList);
            }
            ArrayList<MCNotificationDetails> unreadAlertList = null;
            try {
                unreadAlertList = MobileCare.getMCStorage().getUnreadAlertMessages();
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("displayNotifications::getUnreadAlertMessages", e);
            }
            if (unreadAlertList != null && !unreadAlertList.isEmpty()) {
                notificationList.addAll(unreadAlertList);
            }
            //MC Version Only
            if (MCLicenseManager.isOCScheduleEnabled() && !MCLicenseManager.isOCScheduleExpired()) {
                //Get schedule switch notifications
                try {
                    scheduleSwitchList = MobileCare.getMCStorage().getOnCallScheduleSwitchNotifications();
                } catch (UnavailableStorageException e) {
                    scheduleSwitchList = null;
                    LogAdapter.trace("displayNotifications::scheduleSwitchList", e);
                }
                if (scheduleSwitchList != null && !scheduleSwitchList.isEmpty()) {
                    notificationList.addAll(scheduleSwitchList);
                }
            }
        }
        if (notificationList.isEmpty()) {
            showNoNotificationView();
        } else {
            mNoNotificationView.setVisibility(View.GONE);
            mNotificationListView.setVisibility(View.VISIBLE);
            notificationAdapter = new MCNotificationAdapter(this, notificationList);
            mNotificationListView.setAdapter(notificationAdapter);
            notificationAdapter.notifyDataSetChanged();

            // The badge total adds up the unseen counts of all entries, for example 1, 0 and 3
            // give "4".
            int count = 0;
            for (MCNotificationDetails notification : notificationList) {
                count += notification.getUnseenCount();
            }
            notificationCountView.setText("" + count);
            ShortcutBadger.applyCount(MobileCare.app, count);
        }
    }

    /**
     * Replaces the list with the branding image, sets the count text to the "no" string and
     * removes the launcher badge.
     */
    private void showNoNotificationView() {
        mNoNotificationView.setVisibility(View.VISIBLE);
        mNotificationListView.setVisibility(View.GONE);
        setNotificationBackground();
        String str = actContext.getString(R.string.lbl_no_notifications);
        // Span to make text bold:
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        SpannableString spanRange = new SpannableString(str);
        spanRange.setSpan(bss, 0, actContext.getString(R.string.lbl_no_notifications).length(), 0);
        notificationCountView.setText(R.string.no);
        ShortcutBadger.removeCount(actContext);
    }

    /**
     * Loads logo image from file storage. Shows default background if logo is not available.
     */
    private void setNotificationBackground() {
        // Looks for "<HOME_SCREEN_LOGO_NAME>.png" in the download folder under the app's external
        // files directory; when it is missing, the bundled no-notifications image is shown.
        File storage = new File(MobileCare.app.getExternalFilesDir(null), MCConstants.DOWNLOAD_FILE_PATH);
        File logoPath = new File(storage, MCConstants.HOME_SCREEN_LOGO_NAME + ".png");
        if (logoPath.exists()) {
            LogAdapter.info("Home branding image path: " + logoPath.getPath());
            mNoNotificationView.setImageDrawable(new BitmapDrawable(actContext.getResources(), logoPath.getPath()));
        } else {
            LogAdapter.error("Home branding image does not exists.");
            mNoNotificationView.setImageResource(R.drawable.no_pending_notifications);
        }
    }

    public void registerSipServer() {
        // Does nothing during a call, so the flag stays false and a later onStart with arguments
        // tries again.
        if (MCController.getInstance().isCallMode()) {
            return;
        }
        // The flag is set before start, so onStart never starts this same thread a second time.
        isRegistrationDone = true;
        registerThread.start();
        MCController.getInstance().setRegisterThread(registerThread);
    }

    /**
     * Only "Available", "Busy" and "Away" match exactly; any other string leaves the icon and text
     * unchanged. Telemedicine then overrides whatever was drawn.
     */
    private void setUserStatus(UserProfile profile) {
        if (profile.getCurrentMCStatus().equals("Available")) {
            mStatusIcon.setImageResource(R.drawable.green_circle);
            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), "<font color='" + getResources().getColor(R.color.online_green) + "'>" + actContext.getString(R.string.lbl_status_online) + "</font>");
            mStatusHeaderText.setText(Html.fromHtml(statusText));
        } else if (profile.getCurrentMCStatus().equals("Busy")) {
            mStatusIcon.setImageResource(R.drawable.red_circle);
            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), "<font color='" + getResources().getColor(R.color.busy_red) + "'>" + actContext.getString(R.string.lbl_status_busy) + "</font>");
            mStatusHeaderText.setText(Html.fromHtml(statusText));
        } else if (profile.getCurrentMCStatus().equals("Away")) {
            mStatusIcon.setImageResource(R.drawable.grey_circle);
            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), "<font color='" + getResources().getColor(R.color.grey) + "'>" + actContext.getString(R.string.lbl_status_away) + "</font>");
            mStatusHeaderText.setText(Html.fromHtml(statusText));
        }

        if (profile.isTeleMedicineStatus()) {
            mStatusIcon.setImageResource(R.drawable.tele_medicine);
            String statusText = String.format(actContext.getString(R.string.lbl_status_prefix), " " + actContext.getString(R.string.on) + " " + "<font color='" + getResources().getColor(R.color.orange) + "'>" + actContext.getString(R.string.lbl_status_video_visit) + "</font>");
            mStatusHeaderText.setText(Html.fromHtml(statusText));
        }
    }

    /**
     * Highlights one of the three choices; an unknown status highlights Away. Telemedicine selects
     * its own icon and unhighlights all three.
     */
    private void showCurrentStatus(UserProfile profile) {
        if (profile.getCurrentMCStatus().equals("Available")) {
            mAwayStatusView.setImageResource(R.drawable.home_status_away);
            mOnlineStatusView.setImageResource(R.drawable.home_status_online_selected);
            mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        } else if (profile.getCurrentMCStatus().equals("Busy")) {
            mAwayStatusView.setImageResource(R.drawable.home_status_away);
            mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            mBusyStatusView.setImageResource(R.drawable.home_status_busy_selected);
        } else if (profile.getCurrentMCStatus().equals("Away")) {
            mAwayStatusView.setImageResource(R.drawable.home_status_away_selected);
            mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        } else {
            mAwayStatusView.setImageResource(R.drawable.home_status_away_selected);
            mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        }

        if (profile.isTeleMedicineStatus()) {
            mTeleMedStatusView.setImageResource(R.drawable.tele_medicine_selected);
            mAwayStatusView.setImageResource(R.drawable.home_status_away);
            mOnlineStatusView.setImageResource(R.drawable.home_status_online);
            mBusyStatusView.setImageResource(R.drawable.home_status_busy);
        }
    }

    /*
     * Callback interface to notify the host activity of header button clicks.
     */
    public interface OnHeaderButtonClickListener {
        /**
         * The host receives the ID of the tablet header's left button, from onClick and from the
         * toolbar home button.
         */
        void onHeaderButtonClikListener(int viewId);
    }

    /**
     * Updates memory first, then commits the preference synchronously on the calling thread, which
     * is the registration worker here; commit's return value is ignored.
     */
    private void saveSipStatus(boolean status) {
        MobileCare.getAppUser().setCurrentSIPStatus(status);
        final PreferenceAdapter pref = PreferenceAdapter.getInstance(MobileCare.app);
        final SharedPreferences.Editor editor = pref.getPreferenceEditor();
        editor.putBoolean(CURRENT_SIP_STATUS, status);
        editor.commit();
    }

    /**
     * Redraws at once from storage, then starts a full sync that redraws again; the contact
     * refresh runs only in MC mode.
     */
    private void updateNotificationsList() {
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayNotifications();
                PopulateNotifications populateNotifications = new PopulateNotifications();
                populateNotifications.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
                    RefreshContactsTask refreshView = new RefreshContactsTask();
                    refreshView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every handled click vibrates first, whatever the target.
        MCUtil.performClickVibrate();
        int id = view.getId();

        if (id == R.id.ic_tablet_header_left) {
            mHeaderCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);
        } else if (id == R.id.user_status_icon || id == R.id.user_status_icon_word) {
            showStatusChangePopup();
        } else if (id == R.id.img_away_status || id == R.id.img_away_status_word) {
            // Each status choice dismisses the popup before changeStatus. The telemedicine choice
            // sends "Available" with the telemedicine flag set.
            mStatusChangePopUp.dismiss();
            changeStatus("Away", false);
        } else if (id == R.id.img_online_status || id == R.id.img_online_status_word) {
            mStatusChangePopUp.dismiss();
            changeStatus("Available", false);
        } else if (id == R.id.img_busy_status || id == R.id.img_busy_status_word) {
            mStatusChangePopUp.dismiss();
            changeStatus("Busy", false);
        } else if (id == R.id.img_tm_status || id == R.id.img_tm_status_word) {
            mStatusChangePopUp.dismiss();
            changeStatus("Available", true);
        } else if (id == R.id.locate || id == R.id.locate_text || id == R.id.locate_msg) {
            MCLocateDoctors.actionMCLocate(actContext, 0);
        } else if (id == R.id.call) {
            // On tablets the call button opens the dialer; on phones it opens the call log.
            if(MobileCare.sIsTablet) {
                MCCallDialScreen.actionMCCallDialScreen(actContext, getClass().getName());
            }else {
                MCCallLogScreen.actionMCCallLog(actContext, getClass().getName());
            }
        } else if (id == R.id.message) {
            MCPagerListScreen.actionMCMessage(actContext, getClass().getName());
        } else if(id == R.id.patients) {
            MCPatientListScreen.actionPatientList(actContext, getClass().getName());
        } else if (id == R.id.avatar) {

            // The avatar options open only after camera permission is granted; a refusal does
            // nothing.
            PermissionHelper.checkCameraPermission(actContext, new PermissionHelper.MCPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    showImageChangePopup();
                }

                @Override
                public void onPermissionReject() {

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        // The toolbar home button is forwarded to the host as if the tablet header's left button
        // had been pressed.
        if (item.getItemId() == android.R.id.home) {
            mHeaderCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is a local handler to update UI after getting callback from server
     */
    private final Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        // Its messages come from UpdateStatusTask.onPostExecute.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Message 0 follows a failed change and redraws the restored status from
                // mUserProfile.
                case 0:
                    setUserStatus(mUserProfile);
                    break;
                // Message 1 follows a success: it tells the host with false, refreshes the current
                // adapter if one is set, and shows a success toast.
                case 1:
                    if (mStatusChangeCallback != null) {
                        mStatusChangeCallback.onStatusChange(false);
                    }
                    MCNotificationAdapter adapter = (MCNotificationAdapter) mNotificationListView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(MobileCare.app, R.string.msg_status_change_success, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
