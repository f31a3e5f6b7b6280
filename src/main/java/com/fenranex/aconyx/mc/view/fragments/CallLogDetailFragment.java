/*
 * Shows the call history and contact details for one caller, whose id comes from the "caller_id"
 * argument. onCreateView picks a layout by app mode and keeps the toolbar. onStart reads the
 * arguments and calls initViews, which finds views through the host activity and wires the click
 * handlers. onResume draws the locally stored detail at once. It then starts two background tasks:
 * one refreshes caller presence, the other fetches the thread from the network and redraws it.
 * mCallerDetail is shared by the UI thread and GetCallLogThreadDetail's worker thread, and the
 * auto-refresh listener is registered in onResume and removed in onPause.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.MCCallDetailRow;
import com.fenranex.aconyx.mc.call.MCCallThreadDetail;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.GcmManager;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCCallThreadAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SipCallLogsException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnClickListener so that one onClick handles the call, video and message buttons
 * registered in initViews.
 */
public class CallLogDetailFragment extends Fragment implements OnClickListener {
	/**
	 * Comes from the "KEY_CONTACT_TYPE" argument and defaults to an empty string; the value "1"
	 * hides the message button, hides the phone number and swaps in the department icon.
	 */
	private String contactType;
	private ListView mCallThreadList;
	private TextView mUserClinetType;
	private FrameLayout mVideoCallLayout;
	private LinearLayout mContactDetailParent;
	private CardView mCallDetailOption;
	/**
	 * Key for every storage lookup and network fetch; ids containing "@" are handled as app users,
	 * anything else as a phone number.
	 */
	private String mCallerId;
	/**
	 * Last loaded detail, null until a load succeeds; written on the UI thread by
	 * displayCallThreadDetails and on a worker thread by GetCallLogThreadDetail.
	 */
	private MCCallThreadDetail mCallerDetail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Either layout must contain R.id.toolbar, because the lookup below runs unconditionally.
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
			view = inflater.inflate(R.layout.call_log_detail_unify, container, false);
		}else {	
				view = inflater.inflate(R.layout.call_log_detail, container, false);
			}
		// Kept in a field because initViews and setUserDetail later set its navigation, title and
		// subtitle.
		toolBar = (Toolbar)view.findViewById(R.id.toolbar);
		toolBar.setTitle(R.string.details);
		
		return view;
	}
	
	private UserAvtarDownloader mCallerAvtarDownloader;
	private Activity actContext;
	private CallersRefreshListener mAutoRefreshListener;
	private OnNewCallSelect mNewCallSelectCallBack;
	/**
	 * onStart runs each time the fragment becomes visible again, so this flag limits the send
	 * below to once per fragment instance.
	 */
	private boolean isGcmAlreadySent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
        // If the host does not implement OnNewCallSelect, the exception is swallowed and the
        // callback stays null.
        try {
        	mNewCallSelectCallBack = (OnNewCallSelect) actContext;
        } catch (ClassCastException e) {
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null) {
			mCallerId = args.getString("caller_id");
			contactType = args.getString("KEY_CONTACT_TYPE", "");
			// Only app-user ids, the ones containing "@", reach the send; phone-number callers
			// skip it.
			if(mCallerId.contains("@")) {
				if(!isGcmAlreadySent) {
					GcmManager.getInstance().setUserId(mCallerId).send();
					isGcmAlreadySent = true;
				}
			} 
		} 
		// Runs on every onStart, so views are found again and listeners reattached before onResume
		// uses mVideoCallLayout.
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops status refreshes from redrawing while the fragment is paused; onResume registers
		// the same instance again.
		MCController.getInstance().removeAutoRefreshListener(
				mAutoRefreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The video button shows only when video is licensed and not expired; setUserDetail
		// repeats this for "@" callers and hides the button for phone callers.
		if(MCLicenseManager.isVideoEnabled() && !MCLicenseManager.isVideoExpired())
		       mVideoCallLayout.setVisibility(View.VISIBLE);
		else
			mVideoCallLayout.setVisibility(View.GONE);
		// Forced status refresh for every stored caller; its onPostExecute redraws from storage
		// once the refresh finishes.
		new RefreshContactsTask(true).executeOnExecutor(
				  AsyncTask.THREAD_POOL_EXECUTOR);
		// Synchronous draw from local storage, so the screen fills before either network task
		// completes.
		displayCallThreadDetails();
		// Network fetch of the thread; a null result finishes the activity.
		new GetCallLogThreadDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Created once and reused, so the instance removed in onPause is the same one registered
		// here.
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new CallersRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
		// mCallerFavorite is assigned in createUserDetailView, which has run whenever
		// mCallerDetail is non-null here, so the view exists before it is hidden.
		if(mCallerDetail!=null && mCallerDetail.getCallerNumber().equalsIgnoreCase("anonymous"))
		mCallerFavorite.setVisibility(View.GONE);
			
	}

	/**
	 * Public accessor so the host can tell which caller this fragment shows.
	 */
	public String getCallerId() {
		return mCallerId;
	}

	private Toolbar toolBar;

	/**
	 * Views are found with actContext.findViewById, so they must already be in the activity's
	 * hierarchy. On tablets a back arrow appears only when IPBX is enabled and not expired, and it
	 * delegates to the host callback; on phones it finishes the activity.
	 */
	private void initViews() {
		if(MobileCare.sIsTablet){
			if(MCLicenseManager.isIPBXEnabled() && !MCLicenseManager.isIPBXExpired()){
				toolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
				toolBar.setNavigationContentDescription(R.string.back);
				toolBar.setNavigationOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MCUtil.performClickVibrate();
							mNewCallSelectCallBack.onNewCallSelectListener();
					}
				});
			}
		}else {
					toolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolBar.setNavigationContentDescription(R.string.back);
			toolBar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MCUtil.performClickVibrate();
					actContext.finish();
				}
			});
		}
		mContactDetailParent = (LinearLayout)actContext.findViewById(R.id.call_detail_parent_view);
		// The detail panel stays hidden until setUserFullDetail shows it after data loads.
		mContactDetailParent.setVisibility(View.GONE);
		mVideoCallLayout = (FrameLayout) actContext
				.findViewById(R.id.contact_video_call);
		FrameLayout mMessageLayout = (FrameLayout) actContext.findViewById(R.id.contact_message);
		FrameLayout mCallLayout = (FrameLayout) actContext.findViewById(R.id.contact_call);
		// Kept in a field so setUserDetail can hide the call and message card for anonymous phone
		// callers.
		mCallDetailOption = (CardView)actContext.findViewById(R.id.contact_call_msg_tag);
		
        	mCallLayout.setOnClickListener(this);
        	
        // For contactType "1" the message button is hidden and never gets a click listener.
        if (contactType.equals("1"))
            mMessageLayout.setVisibility(View.GONE);
        else
            mMessageLayout.setOnClickListener(this);

		mVideoCallLayout.setOnClickListener(this);

		// The only lookup made through the fragment's own view instead of the activity.
		mUserClinetType = (TextView) getView().findViewById(
				R.id.contact_client_type_detail);
		mCallThreadList = (ListView) actContext
				.findViewById(R.id.phone_call_detail_list_view);
		mCallerAvtarDownloader = UserAvtarDownloader.getInstance();
		// Placeholder bitmap the avatar downloader uses for an avatar it has not yet loaded.
		mCallerAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));
	}

	/**
	 * Called only from the UI thread, by displayCallThreadDetails and
	 * GetCallLogThreadDetail.onPostExecute.
	 */
	private void setUserFullDetail(MCCallThreadDetail mCallerDetail) {
		mContactDetailParent.setVisibility(View.VISIBLE);
		createUserDetailView(mCallerDetail);
	}
	
	private TextView staticTextViewLocation;
	private TextView staticTextViewPractice;

	private View view;

    /**
     * Finds the detail views on each redraw and hands them to setUserDetail; mCallerFavorite is
     * stored in a field so onResume and setUserDetail can hide it for anonymous callers.
     */
    private void createUserDetailView(MCCallThreadDetail mCallerDetail) {
		ImageView mCallerIcon = (ImageView) actContext.findViewById(R.id.contact_detail_profile_icon);
		TextView mCallerFullName = (TextView) actContext
				.findViewById(R.id.contact_detail_full_name);
		TextView mCallerPractice = (TextView) actContext
				.findViewById(R.id.contact_details_practice);
		view = actContext.findViewById(R.id.view);

		staticTextViewPractice = (TextView)actContext.findViewById(R.id.textview_contact_details_practice);
		staticTextViewLocation  = (TextView)actContext.findViewById(R.id.textview_contact_details_location);
		TextView mCallerDepartment = (TextView) actContext
				.findViewById(R.id.contact_detail_department);
		TextView mCallersRole = (TextView) actContext
				.findViewById(R.id.contact_details_role);
		TextView mCallersLocation = (TextView) actContext
				.findViewById(R.id.contact_details_location);
		LinearLayout mCallerLabelTag = (LinearLayout) actContext
				.findViewById(R.id.contact_detail_tag_layout);
		ImageView mMsgStatusIcon = (ImageView) actContext
				.findViewById(R.id.msg_status_icon_detail);
		ImageView mCallStatusIcon = (ImageView) actContext
				.findViewById(R.id.call_status_icon_detail);
		mCallerFavorite = (LottieAnimationView)actContext.findViewById(R.id.fav_animation_view);
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY)
			mCallerFullName.setMovementMethod(new ScrollingMovementMethod());
	    setUserDetail(mCallerDetail, mCallerIcon, mCallerFullName,
				mCallerPractice, mCallersRole, mCallerDepartment,
				mCallersLocation, mCallerLabelTag, mMsgStatusIcon,
				mCallStatusIcon, mCallerFavorite, mUserClinetType);
	    mCallerFavorite.setVisibility(View.GONE);
	}

	private void setUserDetail(MCCallThreadDetail mCallerDetail,
			ImageView mCallerIcon, TextView mCallerFullName,
			TextView mCallerPractice, TextView mCallersRole,
			TextView mCallerDepartment, TextView mCallersLocation,
			LinearLayout mCallerLabelTag, ImageView mMsgStatusIcon,
			ImageView mCallStatusIcon, LottieAnimationView  mCallerFavorite,
			TextView callClientType) {
		// The formatted name is used for the toolbar title, the full-name text and as the fallback
		// for avatar and photo loading.
		String mFormatedName = MCUtil.formatName(
				mCallerDetail.getCallerTitle(),
				mCallerDetail.getCallerFirstName(),
				mCallerDetail.getCallerLastName());
		String callerNumber = mCallerDetail.getCallerNumber();

		// An "@" id means an app user, shown with presence, labels and a downloaded avatar;
		// otherwise the number is looked up in the phone book.
		if (callerNumber.contains("@")) {

		    mCallStatusIcon.setVisibility(View.VISIBLE);
			mCallerLabelTag.setVisibility(View.VISIBLE);
			if(MCLicenseManager.isVideoEnabled() && !MCLicenseManager.isVideoExpired())
		      mVideoCallLayout.setVisibility(View.VISIBLE);
			else
				mVideoCallLayout.setVisibility(View.GONE);
			
		
			mCallerAvtarDownloader.downloadUserAvtar(callerNumber,
					mCallerDetail.getCallerAvtarLUT(), mCallerIcon,
					mFormatedName);
			
			mCallerFullName.setText(mFormatedName);
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				mCallerPractice.setVisibility(View.GONE);
				mCallersLocation.setVisibility(View.GONE);
				mCallersRole.setVisibility(View.GONE);
			}else{
			
				// A practice of "DEFAULT" in any case counts as none, as does a blank one; for
				// example "  " trims to length 0 and both practice views are hidden.
				if(mCallerDetail.getCallerPractice().equalsIgnoreCase("DEFAULT")){
					mCallerPractice.setVisibility(View.GONE);
					staticTextViewPractice.setVisibility(View.GONE);
				}else if (mCallerDetail.getCallerPractice().trim().length() > 0) {
					mCallerPractice.setVisibility(View.VISIBLE);
					mCallerPractice.setText(mCallerDetail.getCallerPractice());
					staticTextViewPractice.setVisibility(View.VISIBLE);
				} else {
					mCallerPractice.setVisibility(View.GONE);
					staticTextViewPractice.setVisibility(View.GONE);
				}
				
				
				// The role is hidden when null, empty or the literal text "null".
				if (mCallerDetail.getCallerRole() != null && mCallerDetail.getCallerRole().length() > 0 && !mCallerDetail.getCallerRole().equalsIgnoreCase("null")) {
					mCallersRole.setVisibility(View.VISIBLE);
					mCallersRole.setText(mCallerDetail.getCallerRole());
					
				}else{
					mCallersRole.setVisibility(View.GONE);
				}
				mCallersLocation.setText(mCallerDetail.getCallerLocation());
		}
			
			
			// Runs in both modes but only sets text or hides, so it never shows a role that was
			// hidden above.
			if (mCallerDetail.getCallerRole() != null && mCallerDetail.getCallerRole().length() > 0) {
				mCallersRole.setText(mCallerDetail.getCallerRole());
			}else {
				mCallersRole.setVisibility(View.GONE);
			}
			
			// The title becomes the formatted name and the subtitle is cleared; for statuses 1
			// (outside unify) and 2 the toolbar is then passed to setLastSeenTime.
			toolBar.setTitle(""+mFormatedName);
			toolBar.setSubtitle("");
			// Status 1 shows the available icon (the away icon in unify mode), 2 shows busy, and
			// 0, 3 and 4 show away and hide the client type; any other value leaves the icon as it
			// was.
			switch (mCallerDetail.getMCStatus()) {
			case 1:

				if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
					mMsgStatusIcon.setImageResource(R.drawable.away_gray);
                    callClientType.setVisibility(View.GONE);
				}else{
					mMsgStatusIcon.setImageResource(R.drawable.call_on);
					callClientType.setVisibility(View.VISIBLE);
					try {
						// Looks up the last active time in storage; any exception is printed and
						// skipped so the rest of the status display still runs.
						Address mCallerAddress = MobileCare.getMCStorage().getUserById(mCallerDetail.getCallerNumber());
						if (mCallerAddress != null) {
							long userLastSeen = mCallerAddress.getLastActiveTime();
							MCUtil.setLastSeenTime(actContext, null, userLastSeen, actContext.getResources().getColor(R.color.online_green), toolBar);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MCUtil.setUserClientType(actContext, callClientType, mCallerDetail.getLoginDeviceType(), actContext.getResources().getColor(R.color.green));

				break;
			case 2:
				mMsgStatusIcon.setImageResource(R.drawable.red_busy);

				callClientType.setVisibility(View.VISIBLE);
				MCUtil.setUserClientType(actContext, callClientType, mCallerDetail.getLoginDeviceType(), actContext.getResources().getColor(R.color.red));

				try {
					Address mCallerAddress = MobileCare.getMCStorage().getUserById(mCallerDetail.getCallerNumber());
					if (mCallerAddress != null) {
						long userLastSeen = mCallerAddress.getLastActiveTime();
						MCUtil.setLastSeenTime(actContext, null, userLastSeen, actContext.getResources().getColor(R.color.busy_red), toolBar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 0:
			case 3:
			case 4:
				mMsgStatusIcon.setImageResource(R.drawable.away_gray);
                callClientType.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// 1 shows the on-call icon and 0 hides it; other values leave it unchanged.
			switch (mCallerDetail.getOnCall()) {
			case 1:
				mCallStatusIcon.setImageResource(R.drawable.online_icon);
				mCallStatusIcon.setVisibility(View.VISIBLE);
				break;
			case 0:
				mCallStatusIcon.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			// The department text is filled only in MC mode; labels are rebuilt in every mode.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
				mCallerDepartment.setText(mCallerDetail.getCallerDepartment());
			}
			setContactLabel(mCallerDetail, mCallerLabelTag,
					mCallerDetail.getCallerDepartment(),
					mCallerDetail.getCallerLabel(), mCallerFavorite);
		} else {
			
			
			// Phone-number caller: looks for a matching phone-book entry by number.
			Address mPhoneBookContact = MCPBController.getInstance().getAddressDetails(actContext, callerNumber);
			if (mPhoneBookContact != null) {
				long contactId = -1;
				try {
					// A non-numeric user id leaves -1, which is still passed to loadContactPhoto.
					contactId = Long.valueOf(mPhoneBookContact.getUserId());
				} catch (NumberFormatException e) {
					LogAdapter.trace(
							"Could not convert native contact id into number"
									+ mPhoneBookContact.getUserId(), e);
				}
				MCPBController.getInstance().loadContactPhoto(actContext,
						contactId, mPhoneBookContact.getPhnBookType(),
						mCallerIcon, mFormatedName);
				mCallerFullName.setText(mPhoneBookContact.getFirstName() + " " + mPhoneBookContact.getLastName());
				// The phone number goes into the role view unless contactType is "1".
				if(!contactType.equals("1")){
					mCallersRole.setText(mPhoneBookContact.getPhoneNumber());
				}

				mCallerPractice.setVisibility(View.GONE);
				mCallersLocation.setVisibility(View.GONE);

			} else {
				// With no phone-book match the decoded number is shown; "anonymous", compared
				// case-insensitively, hides the call and message card.
				mCallerFullName.setText(MCUtil.decodePhoneNumber(callerNumber));
				mCallersRole.setVisibility(View.VISIBLE);
				if (callerNumber.equalsIgnoreCase("anonymous")) {
					mCallDetailOption.setVisibility(View.GONE);
				}else {
					mCallDetailOption.setVisibility(View.VISIBLE);

				}
				MCPBController.getInstance().loadContactPhoto(actContext,
						MCUtil.decodePhoneNumber(callerNumber), mCallerIcon, mFormatedName);

			}

			if (callerNumber.equalsIgnoreCase("anonymous")) {
				mMsgStatusIcon.setVisibility(View.GONE);
			} else {
				mMsgStatusIcon.setVisibility(View.VISIBLE);
				mMsgStatusIcon.setImageResource(R.drawable.secure_msg);
			}
            // Every phone-number caller loses the practice, location, presence, label and video
            // views, with or without a phone-book match.
            mCallerPractice.setVisibility(View.GONE);
			staticTextViewPractice.setVisibility(View.GONE);
			mCallersLocation.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
			staticTextViewLocation.setVisibility(View.GONE);
			mCallStatusIcon.setVisibility(View.GONE);
			mCallerLabelTag.setVisibility(View.GONE);
			
			mVideoCallLayout.setVisibility(View.GONE);	
			
		}
		// Reads the field rather than the parameter; both callers pass the value that was just
		// stored in that field.
		setCallThreadList(mCallThreadList, this.mCallerDetail.getCallDetailRow());
		
		// contactType "1" replaces the message-status icon with the department icon in both
		// branches.
		if (contactType.equals("1")) {
			mMsgStatusIcon.setImageResource(R.drawable.ic_action_department);
		}
		if (mCallerDetail.getCallerNumber().equalsIgnoreCase(
				"anonymous")) {
					mCallerFavorite.setVisibility(View.GONE);
				}
	}

	LottieAnimationView mCallerFavorite;

	private void setCallThreadList(ListView listView,
			ArrayList<MCCallDetailRow> mCallDetailRows) {
		// A new adapter is built on each redraw, replacing the previous list contents.
		MCCallThreadAdapter mCallLogsAdapter = new MCCallThreadAdapter(
				actContext, mCallDetailRows);
		listView.setAdapter(mCallLogsAdapter);
	}

	private void setContactLabel(MCCallThreadDetail mCallerDetail,
			LinearLayout mCallerLabelTag, String mCallerDeparment,
			ArrayList<ContactLabel> mCallerLabels, LottieAnimationView mCallerFavorite) {
		// Cleared first because this runs on every refresh; otherwise labels would be added again.
		mCallerLabelTag.removeAllViews();
		mCallerFavorite.setVisibility(View.GONE);
		if (mCallerLabels != null && mCallerLabels.size() > 0) {
			// Sorts in place by ContactLabel's natural ordering, so the stored list's order
			// changes too.
			Collections.sort(mCallerLabels);
			for (ContactLabel label : mCallerLabels) {
				TextView labelView = new TextView(actContext);
				labelView.setSingleLine(true);
				labelView.setEllipsize(TextUtils.TruncateAt.END);
				labelView.setMaxEms(15);
				labelView.setText(label.getLabelName());
				setLabelBackGround(label.getLabelColorId(), labelView);
				// A label named exactly "Favorite" shows the favorite animation view instead of a
				// tag.
				if (label.getLabelName().equals("Favorite")) {
					mCallerFavorite.setVisibility(View.VISIBLE);
				} else {
					mCallerLabelTag.addView(labelView);
				}
			}
		}
	}

	/**
	 * Colour ids 0 to 8 each pick a text colour and box; 5 and 6 share orange text but use
	 * different boxes, and any other id gets the grey box and keeps its default text colour.
	 */
	private void setLabelBackGround(int colorId, TextView labelView) {
		switch (colorId) {
		case 0:
			labelView.setTextColor(getResources()
					.getColor(R.color.steel_green));
			labelView.setBackgroundResource(R.drawable.steel_green_box);
			break;
		case 1:
			labelView.setTextColor(getResources().getColor(
					R.color.green));
			labelView.setBackgroundResource(R.drawable.green_box);
			break;
		case 2:
			labelView.setTextColor(getResources().getColor(
					R.color.royal_blue));
			labelView.setBackgroundResource(R.drawable.royal_blue_box);
			break;
		case 3:
			labelView.setTextColor(getResources().getColor(
					R.color.purple));
			labelView.setBackgroundResource(R.drawable.purple_box);
			break;
		case 4:
			labelView.setTextColor(getResources().getColor(
					R.color.steel_blue));
			labelView.setBackgroundResource(R.drawable.steel_blue_box);
			break;
		case 5:
			labelView.setTextColor(getResources().getColor(
					R.color.orange));
			labelView.setBackgroundResource(R.drawable.orange_box);
			break;
		case 6:
			labelView.setTextColor(getResources().getColor(
					R.color.orange));
			labelView.setBackgroundResource(R.drawable.yellow_box);
			break;
		case 7:
			labelView.setTextColor(getResources().getColor(R.color.red));
			labelView.setBackgroundResource(R.drawable.red_box);
			break;
		case 8:
			labelView.setTextColor(getResources().getColor(R.color.grey));
			labelView.setBackgroundResource(R.drawable.grey_box);
			break;
		default:
			labelView.setBackgroundResource(R.drawable.grey_box);
			break;
		}
	}

	private void displayCallThreadDetails() {
		try {
			// On UnavailableStorageException the failure is logged and mCallerDetail keeps its
			// previous value, so the last loaded detail, if any, is drawn again.
			mCallerDetail = MobileCare.getMCStorage().getMCThreadCallLogsDetail(
					mCallerId);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("displayCallThreadDetails", e);
		}

		
		if (mCallerDetail != null) {
			setUserFullDetail(mCallerDetail);
		}
	}

	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		// title_left_view and the call_voice_call ids are handled here although initViews
		// registers only contact_call, contact_message and contact_video_call.
		switch (view.getId()) {
		case R.id.title_left_view:
			mNewCallSelectCallBack.onNewCallSelectListener();
			break;
		case R.id.contact_video_call:
				// A login device type of 1 while web calling is disabled shows a toast and places
				// no call.
				if (mCallerDetail.getLoginDeviceType() == 1
						&& !MCController.getInstance().isWebCallingEnabled()) {
					Toast.makeText(actContext, R.string.msg_we_calling_enabled,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// This passes true where the voice cases pass false, which separates the video
				// request from a voice call.
				MCCallScreen.actionOutgoingCall(actContext, true,
						mCallerDetail.getCallerDisplayName(),
						mCallerDetail.getCallerNumber());
			
			break;
        case R.id.contact_call:
		case R.id.call_voice_call:
			case R.id.voice_call_layout_ph:
			case R.id.call_voice_call_ph:
			String callerNumber = mCallerDetail.getCallerNumber();
			if (callerNumber.contains("@")) {
				if (mCallerDetail.getLoginDeviceType() == 1
						&& !MCController.getInstance().isWebCallingEnabled()) {
					Toast.makeText(actContext, R.string.msg_we_calling_enabled,
							Toast.LENGTH_SHORT).show();
					return;
				}
				MCCallScreen.actionOutgoingCall(actContext, false,
						mCallerDetail.getCallerDisplayName(),
						mCallerDetail.getCallerNumber());
			} else {
				// For phone numbers the decoded number is passed as the display name and the
				// stored number as the target.
				String number = MCUtil.decodePhoneNumber(mCallerDetail
						.getCallerNumber());
				MCCallScreen.actionOutgoingCall(actContext, false,
						number, mCallerDetail.getCallerNumber());
			}
			break;
		case R.id.contact_message:
			// Messaging one's own id, compared case-insensitively, is refused with a toast.
			if (MobileCare.getAppUser().getUserId()
					.equalsIgnoreCase(mCallerDetail.getCallerNumber())) {
				Toast.makeText(actContext, R.string.err_msg_message_self,
						Toast.LENGTH_SHORT).show();
			} else {
				if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
					Contact mContact = new Contact();
					mContact.setTitle(mCallerDetail.getCallerTitle());
					mContact.setFirstName(mCallerDetail.getCallerFirstName());
					mContact.setLastName(mCallerDetail.getCallerLastName());
					// In unify mode the caller id is mapped through getUserFromMultipleDomainUser
					// before the chat opens.
					mContact.setUserId(MCController.getInstance()
							.getUserFromMultipleDomainUser(
									mCallerDetail.getCallerNumber()));
					mContact.setMCStatus(MCUtil.getUserAwayStatus(mCallerDetail.getMCStatus()));
					mContact.setSipStatus(mCallerDetail.getSipStatus());
						MCChatScreen.actionViewChat(actContext,
								mContact,mContact.getUserId());
					
				}  else {
					// In MC mode tablets open the message container and phones open the compose
					// screen.
					if (MobileCare.sIsTablet) {
						Contact contact = new Contact(
								mCallerDetail.getCallerNumber(),
								mCallerDetail.getCallerTitle(),
								mCallerDetail.getCallerFirstName(),
								mCallerDetail.getCallerLastName(),
								mCallerDetail.getMCStatus(),
								mCallerDetail.getSipStatus());
						MCTMessageContainer.actionMCNewMsg(actContext, contact);
					} else {
						MCConversationScreen.actionComposeNewMessage(actContext,
								mCallerDetail.getCallerNumber(),
								mCallerDetail.getCallerTitle(),
								mCallerDetail.getCallerFirstName(),
								mCallerDetail.getCallerLastName(), false, MCUtil.getUserAwayStatus(mCallerDetail.getMCStatus()));
					}

				}
			}
			break;
		}
	}

	/**
	 * Implemented by the host activity; onAttach casts the activity to it for the back navigation.
	 */
	public interface OnNewCallSelect {
		public void onNewCallSelectListener();
	}
	/**
	 * While registered with MCController, each refreshContactStatus call starts a non-forced
	 * status refresh.
	 */
	public class CallersRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			new RefreshContactsTask(false).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * forcedRefresh is set through the constructor; the Boolean execute parameters are not read.
	 */
	public class RefreshContactsTask extends AsyncTask<Boolean, Void, Void> {
		boolean forcedRefresh = false;
		
		
		public RefreshContactsTask(boolean forcedRefresh) {
			super();
			this.forcedRefresh = forcedRefresh;
		}
		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				// Loads all stored caller ids and refreshes their status; failures of the four
				// listed types are logged, and onPostExecute redraws either way.
				ArrayList<String> userIds = MobileCare.getMCStorage()
						.getCallers();
				MCController.getInstance().refreshContactStatus(forcedRefresh,
						userIds);
			} catch (NetworkException | UnavailableStorageException
					| AddressbookException | IOException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After the fragment detaches, getActivity returns null and the UI update is skipped.
			if (getActivity() == null) {
				return;
			}
			displayCallThreadDetails();
		}
	}
	/**
	 * Fetches the thread from the network, reloads it from storage and marks missed calls read,
	 * then draws the result or closes the screen.
	 */
	private class GetCallLogThreadDetail extends AsyncTask<Void, Void, MCCallThreadDetail> {

		@Override
		protected MCCallThreadDetail doInBackground(Void... params) {
			try {
				// Here the network call is performed to fetch the latest status
				MCController.getInstance().getCallLogsThreadDetail(mCallerId);

				// Reloads from storage after the network fetch; if an earlier step throws, the
				// field keeps its prior value and the acknowledge step is skipped.
				mCallerDetail = MobileCare.getMCStorage().getMCThreadCallLogsDetail(mCallerId);
			    MCUtil.acknowledgeMissedCallRead(mCallerId);
			} catch (NetworkException | UnavailableStorageException | SipCallLogsException | IOException e) {
				e.printStackTrace();
			}
			// Returns the field, which is null only if no load has ever succeeded.
			return mCallerDetail;
		}

		@Override
		protected void onPostExecute(MCCallThreadDetail mCallerDetail) {
			super.onPostExecute(mCallerDetail);
			if (getActivity() == null) {
				return;
			}
			if (mCallerDetail != null) {
				setUserFullDetail(mCallerDetail);
				MCController.getInstance().updateNotificationBadge();
			}  else {
				// A null detail closes the screen; the toast still uses the finishing activity as
				// its context.
				actContext.finish();
				Toast.makeText(actContext, R.string.err_msg_call_log_detail, Toast.LENGTH_SHORT).show();
			}
		}


	}

}
