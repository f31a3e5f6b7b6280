/*
 * Shows the app user's name, ID, status, role, department, location, phone and avatar, and
 * refreshes them from MobileCare.getAppUser each time the fragment starts. Three rows lead to edit
 * profile, change password and change passcode. When the activity implements
 * OnEditProfileListener, each click goes to that listener; otherwise the matching screen is
 * started from here. The password and passcode rows are shown or hidden again on each refresh.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCChangePIN;
import com.fenranex.aconyx.mc.view.MCChangePwd;
import com.fenranex.aconyx.mc.view.MCEditProfile;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

/**
 * Shows the logged-in user's profile with links to edit the profile and change the password or
 * passcode. A host implementing OnEditProfileListener (the tablet settings container) opens those
 * screens in its own pane; otherwise their activities are started.
 */
public class UserAccountFragment extends Fragment implements View.OnClickListener {

	public interface OnProfilePicUpdateListener {
		void onProfilePicUpdateListener();
	}

	public interface OnEditProfileListener {
		void onEditProfileListener();

		void onChangedPwdListener();

		void onChangedPasscode();
	}

	private Activity actContext;
	/**
	 * Null when the host activity does not implement the interface; onClick then starts the
	 * screens itself.
	 */
	private OnEditProfileListener mEditProfileListener;
	/**
	 * Kept so setAccountValue can refill the views after onCreateView; it is null before that.
	 */
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		if (activity instanceof OnEditProfileListener) {
			mEditProfileListener = (OnEditProfileListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.user_account, container, false);
		Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.lbl_account_setting);
		// Phones get a back arrow that closes the activity, while tablets show none.
		if (!MobileCare.sIsTablet) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					actContext.finish();
				}
			});
		}
		mRootView.findViewById(R.id.account_edit_profile).setOnClickListener(this);
		mRootView.findViewById(R.id.account_change_password).setOnClickListener(this);
		mRootView.findViewById(R.id.account_change_passcode).setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refilled on every start, so changes to the app user show when the user returns to this
		// screen.
		setAccountValue(MobileCare.getAppUser());
	}

	/** Fills the profile views from the given user. */
	public void setAccountValue(UserProfile user) {
		// A call before onCreateView is ignored, so a host may call this before the view exists.
		if (mRootView == null) {
			return;
		}
		String fullName = MCUtil.formatName(user.getTitle(), user.getFirstName(), user.getLastName());
		setText(R.id.account_name, fullName);
		// The user ID is shown with its domain part removed by the controller.
		setText(R.id.account_user_id, MCController.getInstance().removeDomainFromUser(user.getUserId()));
		setText(R.id.account_status, user.getCurrentMCStatus());
		setText(R.id.account_role, user.getRole());
		setText(R.id.account_department, user.getDepartment());
		setText(R.id.account_location, user.getLocation());
		setText(R.id.account_phone, user.getPhoneNumber());

		ImageView avatar = (ImageView) mRootView.findViewById(R.id.account_avatar);
		// An empty avatar file name gives a drawable built from the formatted full name. Otherwise
		// the downloader fills the view, with the default avatar as placeholder.
		if (user.getAvtarFileName().equalsIgnoreCase("")) {
			avatar.setImageDrawable(MCUtil.getReversedTextDrawable(actContext, fullName));
		} else {
			UserAvtarDownloader downloader = UserAvtarDownloader.getInstance();
			downloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
			downloader.fetchUserAvtarFromCacheOrDB(user.getUserId(), avatar, fullName, true);
		}
		// Same rules as the profile menu: passcode only with app lock, password unless LDAP-only.
		mRootView.findViewById(R.id.account_change_passcode)
				.setVisibility(MCController.IS_LOCK_APP_ENABLED ? View.VISIBLE : View.GONE);
		// For example, LDAP enabled with MC authentication off hides the row, while LDAP off or MC
		// authentication on shows it.
		mRootView.findViewById(R.id.account_change_password).setVisibility(
				!user.isLdapAuthenticationEnabled() || user.isMCAuthEnabled() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Assumes each given id is a TextView in the inflated layout.
	 */
	private void setText(int viewId, String text) {
		((TextView) mRootView.findViewById(viewId)).setText(text);
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates first, including ids not matched below.
		MCUtil.performClickVibrate();
		int id = v.getId();
		if (id == R.id.account_edit_profile) {
			if (mEditProfileListener != null) {
				mEditProfileListener.onEditProfileListener();
			} else {
				MCEditProfile.actionMCEditProfile(actContext, actContext.getClass().getName());
			}
		} else if (id == R.id.account_change_password) {
			if (mEditProfileListener != null) {
				mEditProfileListener.onChangedPwdListener();
			} else {
				// The change-password screen is opened for the current app user's ID.
				MCChangePwd.actionChangePwd(actContext, MobileCare.getAppUser().getUserId());
			}
		} else if (id == R.id.account_change_passcode) {
			if (mEditProfileListener != null) {
				mEditProfileListener.onChangedPasscode();
			} else {
				MCChangePIN.actionChangePIN(actContext, false);
			}
		}
	}
}
