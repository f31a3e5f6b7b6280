/*
 * Lists message recipients with an avatar, a name, presence icons and the department, and opens a
 * call popup when a row is tapped. getView reuses rows through a tag holder and binds each Address
 * through bindViews, which also picks the presence icons via setStatusIcons. For a recipient
 * without "@" in the user id, bindViews sets its MC status to 6 before the icons are chosen, so
 * such rows show the secure-message icon. The tap handler places the popup above the row's name.
 * showContactActionPopup then picks the call buttons from the license state and the kind of
 * recipient.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;

import java.util.ArrayList;

/**
 * Adapter for the message recipient list
 */
public class MCMessageRecipientListAdapter extends BaseAdapter {

	/*-------------------------------------------------------
	 /*                Member variables
	 /*------------------------------------------------------*/
	private final Activity mActivity;
	/**
	 * Never null after the constructor. A null list passed in is replaced by an empty one, so
	 * getCount and getView need no null checks.
	 */
	private final ArrayList<Address> mData;
	private final LayoutInflater inflater;
	private final UserAvtarDownloader userAvtarDownloader;

	public MCMessageRecipientListAdapter(
			Activity activity,
			ArrayList<Address> data) {
		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<>();
		}

		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* init UserAvtarDownloader */
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		// The downloader is a shared instance, so this placeholder also applies to anything else
		// that uses it.
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row's data is looked up by position on every call, so the list must not shrink
		// while the list view still shows rows beyond the new size.
		final Address userDetails = mData.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_contact_list_row, null);
		}
		MCStaticClasses.MyContactListHolder rowHolder = (MCStaticClasses.MyContactListHolder) convertView.getTag();

		if (rowHolder == null) {
			rowHolder = new MCStaticClasses.MyContactListHolder();
			initialiseView(rowHolder, convertView);
		}

		bindViews(rowHolder, userDetails);

		final MCStaticClasses.MyContactListHolder finalRowHolder = rowHolder;
		// The listener is re-created on each bind so that it captures this row's Address and
		// holder, not the ones a reused view held before.
		rowHolder.contactRowParentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();

				// Get the anchor view absolute position
				int anchorPos[] = new int[2];
				// Window coordinates are used because showAtLocation below positions the popup in
				// window coordinates.
				finalRowHolder.contactFullName.getLocationInWindow(anchorPos);
				final int height = finalRowHolder.contactFullName.getHeight();

				// Adjust popup position here
				final Point location = new Point();
				location.x = anchorPos[0];
				// Puts the popup two and a half name heights above the name, with integer division
				// on the half. Example: name at y 500 with height 40 gives 500 - 80 - 20 = 400; a
				// height of 41 gives 500 - 82 - 20 = 398.
				location.y = anchorPos[1] - height * 2 - height / 2;
				showContactActionPopup(mActivity, location, userDetails);
			}
		});

		return convertView;
	}


	private void bindViews(
			MCStaticClasses.MyContactListHolder rowHolder, Address contactDetail) {
		String fullName = MCUtil.formatName(contactDetail.getTitle(), contactDetail.getFirstName(), contactDetail.getLastName());

		// A user id containing "@" is treated as a SIP user, whose avatar comes from the avatar
		// downloader. Other ids get their photo from the phone-book controller instead.
		if (contactDetail.getUserId().contains("@")) {
			/* set user avtar */
			userAvtarDownloader.downloadUserAvtar(contactDetail.getUserId(), contactDetail.getAvtarLastUpdatedTime(), rowHolder.profilePic, fullName);
		} else {
			// This changes the Address held in the list itself. It must come before setStatusIcons
			// below, which maps status 6 to the secure-message icon.
			contactDetail.setMCStatus(6);
			MCPBController.getInstance().loadContactPhoto(mActivity, contactDetail.getUserId(), rowHolder.profilePic, fullName);
		}
		rowHolder.contactFullName.setText(fullName);

		setStatusIcons(rowHolder, contactDetail);

		//set labels only when AnyDoc is disabled or expired
		if ((!MCLicenseManager.isAnyDocEnabled()) || (MCLicenseManager.isAnyDocExpired())) {
			//set text to contact label view
			setContactLabel(rowHolder, contactDetail.getLabelList(), contactDetail.getDepartment());
		}

		//hide list divider on tablets
		if (MobileCare.sIsTablet) {
			// Only ever hidden here, never made visible again.
			rowHolder.listDivider.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds a focusable popup at point p with audio and video call buttons for userDetails. Which
	 * buttons are shown depends on the license state and on whether the user id contains "@".
	 */
	private void showContactActionPopup(final Activity context, final Point p, final Address userDetails) {
		LayoutInflater layoutInflater
				= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.contact_action_popup, null);

		final PopupWindow mContactActionPopup = new PopupWindow(
				v,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				true);

		// A background drawable plus outside-touchable lets a touch outside the popup dismiss it.
		mContactActionPopup.setBackgroundDrawable(new BitmapDrawable());
		mContactActionPopup.setOutsideTouchable(true);
		mContactActionPopup.showAtLocation(v, Gravity.NO_GRAVITY, p.x, p.y);

		RelativeLayout popupLayout = (RelativeLayout) v.findViewById(R.id.popup);
		View audioCall = v.findViewById(R.id.ic_audio_call);
		View videoCall = v.findViewById(R.id.ic_video_call);
		ImageView separator = (ImageView) v.findViewById(R.id.ic_separator1);
		TextView arrowView = (TextView) v.findViewById(R.id.ic_bottom_arrow);

		//enable video call if video is enabled and not expired
		if (!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
		} else if (!userDetails.getUserId().contains("@")) {
		} else {
			// Reached only when video is licensed, not expired, and the user id contains "@". In
			// every other case the video button and separator keep the visibility the layout gives
			// them.
			videoCall.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
		}
		if (!userDetails.getUserId().contains("@")) { //for non sip contacts check whether ipbx is enabled or not

			if (!MCLicenseManager.isIPBXEnabled() || MCLicenseManager.isIPBXExpired()) {
				// Without a valid IPBX license a non-SIP recipient has no call option, so the
				// popup body and its arrow are hidden. The popup itself stays open until
				// dismissed.
				popupLayout.setVisibility(View.GONE);
				arrowView.setVisibility(View.GONE);
			} else {
				audioCall.setVisibility(View.VISIBLE);
			}
		}
		audioCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();

				mContactActionPopup.dismiss();
				// Checked after dismissing, so the popup closes even when the call is refused. A
				// recipient with login device type 1 can only be called while web calling is
				// enabled; otherwise a toast is shown and no call starts.
				if (userDetails.getLoginDeviceType() == 1 &&
						!MCController.getInstance().isWebCallingEnabled()) {
					Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
					return;
				}
				// The second argument is false here and true for the video button. The display
				// name is formatted the same way as in the row.
				MCCallScreen.actionOutgoingCall(mActivity,
						false,
						MCUtil.formatName(userDetails.getTitle(), userDetails.getFirstName(), userDetails.getLastName()),
						userDetails.getUserId());
			}
		});

		videoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();

				mContactActionPopup.dismiss();

				if (userDetails.getLoginDeviceType() == 1 &&
						!MCController.getInstance().isWebCallingEnabled()) {
					Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
					return;
				}
				MCCallScreen.actionOutgoingCall(mActivity,
						true,
						MCUtil.formatName(userDetails.getTitle(), userDetails.getFirstName(), userDetails.getLastName()),
						userDetails.getUserId());
			}
		});
	}


	/**
	 * No status matches no case, so a reused row keeps the icon and client-type visibility of the
	 * row it showed before. The same holds for on-call values other than the two handled below.
	 */
	private void setStatusIcons(MCStaticClasses.MyContactListHolder rowHolder, Address contactDetails) {
		//set status icon
		int mcStatus = contactDetails.getMCStatus();
		switch (mcStatus) {
			case MCConstants.MC_OFF_LINE:
				rowHolder.mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientTypeView.setVisibility(View.GONE);
				break;
			case MCConstants.MC_AVAILABLE:
				// In unify mode an available contact looks like an away one: gray icon, client
				// type hidden. setUserClientType below still runs in both modes.
				if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
					rowHolder.mcStatusPic.setBackgroundResource(R.drawable.away_gray);
					rowHolder.clientTypeView.setVisibility(View.GONE);
				} else {
					rowHolder.mcStatusPic.setBackgroundResource(R.drawable.call_on);
					rowHolder.clientTypeView.setVisibility(View.VISIBLE);
				}

				MCUtil.setUserClientType(mActivity, rowHolder.clientTypeView, contactDetails.getLoginDeviceType(), mActivity.getResources().getColor(R.color.green));
				break;
			case MCConstants.MC_BUSY:
				rowHolder.mcStatusPic.setBackgroundResource(R.drawable.red_busy);
				rowHolder.clientTypeView.setVisibility(View.VISIBLE);
				MCUtil.setUserClientType(mActivity, rowHolder.clientTypeView, contactDetails.getLoginDeviceType(), mActivity.getResources().getColor(R.color.red));
				break;
			case MCConstants.MC_DND:
				rowHolder.mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientTypeView.setVisibility(View.GONE);
				break;
			case MCConstants.MC_AWAY:
				rowHolder.mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientTypeView.setVisibility(View.GONE);
				break;
			// Status 6 is the value bindViews assigns to recipients whose user id has no "@".
			case 6:
				rowHolder.mcStatusPic.setBackgroundResource(R.drawable.secure_msg);
				rowHolder.clientTypeView.setVisibility(View.GONE);
				break;
		}

		//set contact onCall status
		switch (contactDetails.getOnCallStatus()) {
			case MCConstants.ONCALL_OFF_LINE:
				rowHolder.contactOnCallPic.setVisibility(View.GONE);
				break;
			case MCConstants.ONCALL_AVAILABLE:
				rowHolder.contactOnCallPic.setBackgroundResource(R.drawable.online_icon);
				rowHolder.contactOnCallPic.setVisibility(View.VISIBLE);
				break;
		}


	}

	/**
	 * Only the company argument is shown, as the department text. The call site passes the
	 * contact's department here.
	 */
	private void setContactLabel(
			MCStaticClasses.MyContactListHolder contactRowHolder, ArrayList<ContactLabel> contactLabelList, String company) {
		//update label on contact in list
		contactRowHolder.contactDepartment.setText(company);
	}


	/**
	 * Must run before bindViews on a new view. It fills every holder field that bindViews and
	 * setStatusIcons use, and stores the holder as the view's tag for reuse.
	 */
	private void initialiseView(
			MCStaticClasses.MyContactListHolder mHolder, View convertView) {
		mHolder.profilePic = (ImageView) convertView.findViewById(R.id.contact_list_profile_icon);
		mHolder.contactFullName = (TextView) convertView.findViewById(R.id.contact_full_name);
		mHolder.contactDepartment = (TextView) convertView.findViewById(R.id.contact_department);
		mHolder.mcStatusPic = (ImageView) convertView.findViewById(R.id.msg_status_icon);
		mHolder.contactOnCallPic = (ImageView) convertView.findViewById(R.id.call_status_icon);
		mHolder.contactRowParentLayout = (LinearLayout) convertView.findViewById(R.id.contact_row_parent_layout);
		mHolder.clientTypeView = (TextView) convertView.findViewById(R.id.contact_client_type);
		mHolder.listDivider = (View) convertView.findViewById(R.id.list_divider);
		convertView.setTag(mHolder);
	}
}
