/*
 * Runs the sliding left menu that activities extend, and its user-profile header with status
 * switching. onCreate sets the behind view, builds the shared home-menu list once, and adds or
 * recovers the HomeMenuListFragment. setUpHomeMenu looks the header views up in the activity and
 * fills them from the app user, so those views must already be in the activity's hierarchy.
 * Tapping the status row opens a popup; a choice updates the profile and header at once, then
 * UpdateUserStatusTask sends it and, through mHandler, shows a toast or rolls back and repaints.
 * onPause/onResume keep the shared background flag used for forced PIN locking.
 */
package com.fenranex.aconyx.mc.view.menu;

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
import android.view.ViewGroup;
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
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity base with a sliding behind view; it is its own click listener for the status row and
 * every popup entry.
 */
public class BaseLeftMenuAppCompatActivity extends SlidingAppCompatActivity
		implements View.OnClickListener {
	
	/**
	 * Null until the status row is first tapped; each tap builds a new popup, and the entry clicks
	 * dismiss whichever one was built last.
	 */
	protected PopupWindow statusChangePopUp;
	private ImageView mOnlineStatusView;
	private ImageView mAwayStatusView;
	private ImageView mBusyStatusView;
	private ImageView mTeleMedStatusView;
	private RelativeLayout mTeleMedStatusLayout;
	private OnStatusChangeListener onStatusChangeListener;
	private MCHomeMenuAdapter homeMenuAdapter;
	protected ListView homeMenuListView;
	private ImageView userAvtar, userStatusPic, userOnCallStatusPic;
	private TextView userName, deptName, userStatus, lastLoginInfo, location;
	private LinearLayout userStatusLayout;
	private UserProfile userProfile;
	/**
	 * Message 0 repaints the header from userProfile after a failed update has restored the old
	 * values; message 1 shows the success toast.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setStatus(userProfile);
				break;
			case 1:
				Toast.makeText(
						MobileCare.app,
						getString(R.string.msg_status_change_success),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	protected int menuItemsId;
	protected OnHomeMenuItemClickListener onHomeMenuItemClickListener;
	protected HomeMenuListFragment homeMenuFragment;

	/**
	 * The menu resource id is only stored in menuItemsId for subclasses; the home menu itself is
	 * parsed from R.menu.menu_home.
	 */
	public BaseLeftMenuAppCompatActivity(int menuItemResourceId) {
		super();
		this.menuItemsId = menuItemResourceId;
	}

	/**
	 * Setter for onStatusChangeListener
	 * 
	 * @param onStatusChangeListener
	 *            - instance of {@link OnStatusChangeListener}
	 */
	protected void setOnStatusChangeListener(
			OnStatusChangeListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}

	/**
	 * Setter for onHomeMenuItemClickListener
	 * 
	 * @param onHomeMenuItemClickListener
	 *            - instance of {@link OnHomeMenuItemClickListener}
	 */
	protected void setOnHomeMenuItemClickListener(
			OnHomeMenuItemClickListener onHomeMenuItemClickListener) {
		// homeMenuFragment is set in onCreate, so this setter must run after onCreate or the
		// forward to the fragment throws.
		this.onHomeMenuItemClickListener = onHomeMenuItemClickListener;
		homeMenuFragment.setOnHomeMenuItemClickListener(onHomeMenuItemClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Log the activity
		FirebaseCrash.log(toString());
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The parsed menu is cached in MCUtil, so only the first activity to reach here parses the
		// XML; later ones reuse the list.
		if (MCUtil.getLeftMenuListItem() == null)
			createLeftMenuList();
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up rather than added a second time.
		if (savedInstanceState == null) {
			homeMenuFragment = new HomeMenuListFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.menu_frame, homeMenuFragment);
			ft.commit();
		} else {
			homeMenuFragment = (HomeMenuListFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
		}

	}

	/**
	 * Fills the header from MobileCare.getAppUser(); with no app user only the view lookup and
	 * menu refresh happen.
	 */
	protected void setUpHomeMenu() {

		initializeHomeMenuView();
		userProfile = MobileCare.getAppUser();
		if (userProfile != null) {
			String fontName = MCUtil.formatName(userProfile.getTitle(),
					userProfile.getFirstName(), userProfile.getLastName());
			// An empty avatar file name gives a drawable drawn from the formatted name; otherwise
			// the downloader fills the view from cache or DB, with the default avatar as
			// placeholder.
			if (userProfile.getAvtarFileName().equalsIgnoreCase(""))
				userAvtar.setImageDrawable(MCUtil
						.getReversedTextDrawable(this, fontName));
			else {
				UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader
						.getInstance();
				userAvtarDownloader
						.setPlaceholder(BitmapFactory.decodeResource(
								MobileCare.app.getResources(),
								R.drawable.avatar));
				userAvtarDownloader.fetchUserAvtarFromCacheOrDB(
						userProfile.getUserId(), userAvtar, fontName, true);
			}
			userName.setText(fontName);
			// Unify mode removes the department row from the layout but only hides the location,
			// so its space stays.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				deptName.setVisibility(View.GONE);
				location.setVisibility(View.INVISIBLE);
			} else {
				deptName.setText(userProfile.getDepartment());
				location.setText(userProfile.getLocation());
			}
			lastLoginInfo
					.setText(String.format(
							getString(R.string.msg_last_login),
							MCUtil.getRelativeTime(getBaseContext(),
									userProfile.getCurrentLoginTime())));

			// Any status other than Available, Busy or Away, for example "Offline", is shown with
			// the Away icon and label.
			if (userProfile.getCurrentMCStatus().equals(
					"Available")) {
				userStatusPic.setBackgroundResource(R.drawable.ic_status_available);
				// The colour goes into the font tag as the int returned by getColor, and the whole
				// string is rendered as HTML by Html.fromHtml.
				String status = String
						.format(getString(R.string.lbl_status_prefix),
								"<font color='"
										+ getResources().getColor(
												R.color.online_green) + "'>"
										+ getString(R.string.lbl_status_online)
										+ "</font>");
				userStatus.setText(Html.fromHtml(status));
			} else if (userProfile.getCurrentMCStatus().equals(
					"Busy")) {
				userStatusPic.setBackgroundResource(R.drawable.ic_status_busy);
				String status = String
						.format(getString(R.string.lbl_status_prefix),
								"<font color='"
										+ getResources().getColor(
												R.color.busy_red) + "'>"
										+ getString(R.string.lbl_status_busy)
										+ "</font>");
				userStatus.setText(Html.fromHtml(status));
			} else if (userProfile.getCurrentMCStatus().equals(
					"Away")) {
				userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
				String status = String
						.format(getString(R.string.lbl_status_prefix),
								"<font color='"
										+ getResources().getColor(
												R.color.away_gray) + "'>"
										+ getString(R.string.lbl_status_away)
										+ "</font>");
				userStatus.setText(Html.fromHtml(status));
			} else {
				userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
				String status = String
						.format(getString(R.string.lbl_status_prefix),
								"<font color='"
										+ getResources().getColor(
												R.color.away_gray) + "'>"
										+ getString(R.string.lbl_status_away)
										+ "</font>");
				userStatus.setText(Html.fromHtml(status));
			}
			// The on-call icon is independent of the status and shows alongside it.
			if (userProfile.isOnCall()) {
				userOnCallStatusPic.setVisibility(View.VISIBLE);
				userOnCallStatusPic.setBackgroundResource(R.drawable.online_icon);
			} else
				userOnCallStatusPic.setVisibility(View.GONE);
			// When the video-visit flag is on, it replaces both the icon and the text set just
			// above, so it wins over the status.
			if (userProfile.isTeleMedicineStatus()) {
				userStatusPic.setBackgroundResource(R.drawable.ic_status_telemed);
				String teleMedicine = String.format(
						getString(R.string.lbl_status_prefix), " "
								+ getResources().getString(R.string.on)
								+ " <font color='"
								+ getResources().getColor(R.color.orange) + "'>"
								+ getString(R.string.lbl_status_video_visit)
								+ "</font>");
				userStatus.setText(Html.fromHtml(teleMedicine));
			}
		}
	}

	/**
	 * Looks the views up only while any cached reference is null, so repeat calls reuse them; the
	 * list view must already have an MCHomeMenuAdapter or the refresh below throws.
	 */
	private void initializeHomeMenuView() {
		if (homeMenuListView == null || userAvtar == null || userName == null
				|| deptName == null || location == null
				|| lastLoginInfo == null || userOnCallStatusPic == null
				|| userStatusPic == null || userStatus == null
				|| userStatusLayout == null) {
			homeMenuListView = (ListView) findViewById(R.id.home_menu_listview);
			userAvtar = (ImageView) findViewById(R.id.img_user_profile);
			userName = (TextView) findViewById(R.id.user_name);
			deptName = (TextView) findViewById(R.id.dept_name);
			location = (TextView) findViewById(R.id.location_name);
			lastLoginInfo = (TextView) findViewById(R.id.last_login);
			userStatusPic = (ImageView) findViewById(R.id.img_user_status);
			userOnCallStatusPic = (ImageView) findViewById(R.id.img_user_oncall_status);
			userStatus = (TextView) findViewById(R.id.user_status);
			userStatusLayout = (LinearLayout) findViewById(R.id.status_layout);
			userStatusLayout.setOnClickListener(this);
		}
		if (homeMenuAdapter == null)
			homeMenuAdapter = (MCHomeMenuAdapter) homeMenuListView
					.getAdapter();
		homeMenuAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds a new focusable popup each time: content-wide on tablets, full screen width on
	 * phones, centred on screen.
	 */
	private void showStatusChangePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.drop_header,
				null);
		if (MobileCare.sIsTablet) {
			statusChangePopUp = new PopupWindow(popupView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

		} else {
			statusChangePopUp = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		statusChangePopUp.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.status_change_background));
		statusChangePopUp.setOutsideTouchable(true);
		statusChangePopUp.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		mAwayStatusView = (ImageView) popupView
				.findViewById(R.id.img_away_status);
		mAwayStatusView.setOnClickListener(this);

		mOnlineStatusView = (ImageView) popupView
				.findViewById(R.id.img_online_status);
		mOnlineStatusView.setOnClickListener(this);

		mBusyStatusView = (ImageView) popupView
				.findViewById(R.id.img_busy_status);
		mBusyStatusView.setOnClickListener(this);

		mTeleMedStatusView = (ImageView) popupView.findViewById(R.id.img_tm_status);
		mTeleMedStatusView.setOnClickListener(this);
		// The text label beside each icon shares the same click handling, so tapping the word or
		// the icon picks the same status.
		for (int word : new int[]{R.id.img_away_status_word, R.id.img_online_status_word, R.id.img_busy_status_word, R.id.img_tm_status_word})
			popupView.findViewById(word).setOnClickListener(this);

		mTeleMedStatusLayout = (RelativeLayout) popupView.findViewById(R.id.tele_medicine_layout);
		String loggedInUserRole = MobileCare.getAppUser().getRole();

		// The video-visit row is shown only in app mode 0 with the feature licensed and not
		// expired and a role of PHYSICIAN in any case; otherwise it keeps its layout visibility.
		if(MobileCare.getAppMode() == 0 &&
				MCLicenseManager.isVideoVisitEnabled()
				&& !MCLicenseManager.isVideoVisitExpired()
				&& loggedInUserRole != null && loggedInUserRole.equalsIgnoreCase("PHYSICIAN")) {
			mTeleMedStatusLayout.setVisibility(View.VISIBLE);
		}
		// Highlights the entry matching the profile's current status before the user chooses.
		showUserCurrentStatus(userProfile);
	}

	/**
	 * Updates the UI at once and sends the change in the background. On failure the task restores
	 * the status string and the video-visit flag.
	 */
	private void changeUserStatus(String status, boolean teleMedicine) {
		// The old values are read before the profile is changed so the task can restore them;
		// example: Available with video visit switched to Busy shows Busy at once, and a failed
		// request puts back Available with video visit on.
		String previousStatus = userProfile.getCurrentMCStatus();
		boolean previousTeleMedicine = userProfile.isTeleMedicineStatus();
		userProfile.setCurrentMCStatus(status);
		userProfile.setTeleMedicineStatus(teleMedicine);
		setStatus(userProfile);
		UpdateUserStatusTask updateUserStatusTask = new UpdateUserStatusTask(
				previousStatus, teleMedicine);
		updateUserStatusTask.previousTelemedStatus = previousTeleMedicine;
		updateUserStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				status);
		// The listener is told at once, before the background request has a result.
		if (onStatusChangeListener != null) {
			onStatusChangeListener.onStatusChange(false);
		}
	}

	/**
	 * Repaints the header's status icon and text, with the same mapping as setUpHomeMenu but
	 * without touching the on-call icon.
	 */
	private void setStatus(UserProfile userProfile) {
		if (userProfile.getCurrentMCStatus().equals(
				"Available")) {
			userStatusPic.setBackgroundResource(R.drawable.ic_status_available);
			String status = String.format(
					getString(R.string.lbl_status_prefix), "<font color='"
							+ getResources().getColor(R.color.online_green)
							+ "'>" + getString(R.string.lbl_status_online)
							+ "</font>");
			userStatus.setText(Html.fromHtml(status));
		} else if (userProfile.getCurrentMCStatus().equals(
				"Busy")) {
			userStatusPic.setBackgroundResource(R.drawable.ic_status_busy);
			String status = String.format(
					getString(R.string.lbl_status_prefix), "<font color='"
							+ getResources().getColor(R.color.busy_red) + "'>"
							+ getString(R.string.lbl_status_busy) + "</font>");
			userStatus.setText(Html.fromHtml(status));
		} else if (userProfile.getCurrentMCStatus().equals(
				"Away")) {
			userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
			String status = String.format(
					getString(R.string.lbl_status_prefix), "<font color='"
							+ getResources().getColor(R.color.away_gray) + "'>"
							+ getString(R.string.lbl_status_away) + "</font>");
			userStatus.setText(Html.fromHtml(status));
		} else {
			userStatusPic.setBackgroundResource(R.drawable.ic_status_away);
			String status = String.format(
					getString(R.string.lbl_status_prefix), "<font color='"
							+ getResources().getColor(R.color.away_gray) + "'>"
							+ getString(R.string.lbl_status_away) + "</font>");
			userStatus.setText(Html.fromHtml(status));
		}
		if (userProfile.isTeleMedicineStatus()) {
			userStatusPic.setBackgroundResource(R.drawable.ic_status_telemed);
			String teleMedicine = String.format(
					getString(R.string.lbl_status_prefix), " "
							+ getResources().getString(R.string.on)
							+ " <font color='"
							+ getResources().getColor(R.color.orange) + "'>"
							+ getString(R.string.lbl_status_video_visit)
							+ "</font>");
			userStatus.setText(Html.fromHtml(teleMedicine));
		}
	}

	/**
	 * Marks exactly one popup entry as selected; the popup is inflated fresh each time, so the
	 * video-visit icon keeps its layout image unless that flag is set.
	 */
	private void showUserCurrentStatus(UserProfile userProfile) {
		if (userProfile.getCurrentMCStatus().equals(
				"Available")) {
			mAwayStatusView.setImageResource(R.drawable.home_status_away);
			mOnlineStatusView
					.setImageResource(R.drawable.home_status_online_selected);
			mBusyStatusView.setImageResource(R.drawable.home_status_busy);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Busy")) {
			mAwayStatusView.setImageResource(R.drawable.home_status_away);
			mOnlineStatusView.setImageResource(R.drawable.home_status_online);
			mBusyStatusView
					.setImageResource(R.drawable.home_status_busy_selected);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Away")) {
			mAwayStatusView
					.setImageResource(R.drawable.home_status_away_selected);
			mOnlineStatusView.setImageResource(R.drawable.home_status_online);
			mBusyStatusView.setImageResource(R.drawable.home_status_busy);
		} else {
			mAwayStatusView
					.setImageResource(R.drawable.home_status_away_selected);
			mOnlineStatusView.setImageResource(R.drawable.home_status_online);
			mBusyStatusView.setImageResource(R.drawable.home_status_busy);
		}
		// With video visit on, all three plain statuses are shown unselected, whatever the status
		// string is.
		if (userProfile.isTeleMedicineStatus()) {
			mTeleMedStatusView.setImageResource(R.drawable.tele_medicine_selected);
			mAwayStatusView.setImageResource(R.drawable.home_status_away);
			mOnlineStatusView.setImageResource(R.drawable.home_status_online);
			mBusyStatusView.setImageResource(R.drawable.home_status_busy);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shared flag read elsewhere through MCConstants; it stays true from pause until the next
		// resume of any activity extending this one.
		MCConstants.mIsAppInBackground = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MCConstants.mIsAppInBackground = false;
		// If the app was locked while in the background, the lock screen is forced unless the PIN
		// override is set.
		if (MCConstants.mIsAppLockedInBackground) {
			if (!PINSecurityAdapter.getInstance(MobileCare.app)
					.isOverrideLock()) {
				MCController.getInstance().forcedLockApp();
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// update the app last used time
		PINSecurityAdapter.setAppLastUsedTime();
	}

	@Override
	public void onClick(View v) {
		// Vibrates on every click, including the tap that only opens the popup.
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.status_layout:
			// Display the popup
			showStatusChangePopup();
			break;
		case R.id.img_away_status:
		case R.id.img_away_status_word:
			// These ids exist only inside the popup, so statusChangePopUp has been built by the
			// time they are clicked.
			statusChangePopUp.dismiss();
			changeUserStatus("Away", false);
			break;
		case R.id.img_online_status:
		case R.id.img_online_status_word:
			statusChangePopUp.dismiss();
			changeUserStatus("Available", false);
			break;
		case R.id.img_busy_status:
		case R.id.img_busy_status_word:
			statusChangePopUp.dismiss();
			changeUserStatus("Busy", false);
			break;
		// The video-visit entry sends the Available status with the video-visit flag on.
		case R.id.img_tm_status:
		case R.id.img_tm_status_word:
			statusChangePopUp.dismiss();
			changeUserStatus("Available", true);
			break;
		}

	}

	/**
	 * Sends one status change off the UI thread; currentStatus holds the status to restore on
	 * failure, telemedStatus the new flag to send.
	 */
	public class UpdateUserStatusTask extends
			AsyncTask<String, Void, Boolean> {

		// Previous Status
		private String currentStatus = null;
		private boolean telemedStatus = false;
		// Previous video-visit flag
		private boolean previousTelemedStatus = false;

		public UpdateUserStatusTask(String txtCurrentStatus,
				boolean telemedStatus) {
			this.currentStatus = txtCurrentStatus;
			this.telemedStatus = telemedStatus;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// NetworkException and IOException are logged and count as failure; any other
			// exception is not caught here.
			boolean isSuccessful = false;
			try {
				isSuccessful = MCController.getInstance().changeStatus(
						params[0], telemedStatus);
			} catch (NetworkException e) {
				LogAdapter.trace("UpdateStatusTask", e);
				isSuccessful = false;
			} catch (IOException e) {
				LogAdapter.trace("UpdateStatusTask", e);
				isSuccessful = false;
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success only shows a toast, since the UI already shows the new status; failure
			// restores both old values and asks mHandler to repaint the header.
			if (result)
				mHandler.sendEmptyMessage(1);
			else {
				userProfile.setCurrentMCStatus(currentStatus);
				userProfile.setTeleMedicineStatus(previousTelemedStatus);
				mHandler.sendEmptyMessage(0);
			}
		}

	};

	/**
	 * Parses the home menu XML into the list cached in MCUtil, which onCreate checks before
	 * calling this.
	 */
	private void createLeftMenuList() {
		ArrayList<Object> mLeftMenuList = MCUtil.parseHomeMenuResource(this,
				R.menu.menu_home);
		MCUtil.setLeftMenuListItem(mLeftMenuList);
	}
}
