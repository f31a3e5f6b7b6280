/*
 * Shows the details screen for one contact, which is either an app user passed as an Address
 * argument or a phone-book or SIM contact passed as separate native_contact_* arguments.
 * onCreateView only inflates the layout and reads the user. onStart looks up every view through
 * the host activity, fills the screen from the argument, and then starts a background fetch whose
 * result redraws the same views and replaces the shared mUSerDetail record. Label chips, the
 * favourite toggle, the label pickers and the create-label popup all act on mUserId or the current
 * record through AsyncTasks, and each successful change triggers a new fetch so the screen is
 * redrawn from the refreshed record. While the fragment is resumed, a refresh listener registered
 * with MCController can start the same fetch.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.GcmManager;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCLabelListAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.User007;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ContactDetailsFragment extends Fragment implements OnClickListener, Animator.AnimatorListener {

	/**
	 * Card identifiers passed to setUserDetail as whichCard. Only CONTACT_CARD sets the header
	 * title, the practice and location captions and the label chips; the two escalation values
	 * differ from it and skip those steps.
	 */
	private static final int CONTACT_CARD = 1000;
	private static final int ESCALATION_ONE_CARD = 2000;
	private static final int ESCALATION_TWO_CARD = 3000;

	private ImageView mHeaderLeft;
	private TextView mHeaderCentre;
	private TextView mLastSeenTv;
	private LinearLayout mOnCallShiftLayout;
	/**
	 * Running pixel width of the on-call shift chips in the current row. setOnCallShiftView resets
	 * it to 0, and a wrap resets it to the width of the chip that opened the new row.
	 */
	private int currentWidth;
	private static final String TAG = "ContactDetailsFragment";
	/**
	 * Set in onAttach. Every view lookup here goes through this activity's findViewById rather
	 * than the inflated fragment view, so lookups only work once that view has been added to the
	 * activity, which is why they start in onStart.
	 */
	private Activity actContext;

	private View view;
	private FrameLayout mContactVideoCall, mContactCall, mContactMessage,
			mContactTag;
	private TextView mContactMessageTextView;
	private LinearLayout contactCallMsgTag;
	private LinearLayout mEscalationLayout;
	private TextView mEscalationPathLabel;
	private ImageView mUserIcon;
	private TextView mUserFullName;
	private TextView mUserPractice;
	private TextView mUserRole;
	private TextView mUserDepartment;
	private TextView mUserLocation;
	private LinearLayout tagLayout;
	private ImageView mUserMcIcon;
	private ImageView mUserOnCallIcon;
	private TextView mUserClinetType;
	private RelativeLayout mEscalationLayoutOne;
	private ImageView mElabelOneIcon;
	private TextView mElabelOneFullName;
	private TextView mElabelOnePractice;
	private TextView mElabelOneRole;
	private TextView mElabelOneDepartment;
	private TextView mElabelOneLocation;
	private LinearLayout mElabelOneTagLayout;
	private ImageView mElabelOneMcIcon;
	private TextView mElabelOneClientType;
	private ImageView mElabelOneOnCallIcon;
	private RelativeLayout mEscalationLayoutTwo;
	private ImageView mElabelTwoIcon;
	private TextView mElabelTwoFullName;
	private TextView mElabelTwoPractice;
	private TextView mElabelTwoRole;
	private TextView mElabelTwoDepartment;
	private TextView mElabelTwoLocation;
	private LinearLayout mElabelTwoTagLayout;
	private ImageView mElabelTwoMcIcon;
	private TextView mElabelTwoClientType;
	private ImageView mElabelTwoOnCallIcon;
	private Bundle args;
	/**
	 * Record read from the "user_details" argument; null for native contacts. mUserId and
	 * getUserId are derived from it.
	 */
	private Address mUserDetails;
	/**
	 * Id of the contact from the argument record, and the target of label and favourite changes.
	 * The value "-1" stops updateContactDetailView from filling the screen.
	 */
	private String mUserId;

	private View coveredByView;
	private TextView coveredBy;
	private UserAvtarDownloader userAvtarDownloader;

	/**
	 * This field and the native_contact_* fields below are read from the arguments only when there
	 * is no user_details record.
	 */
	private boolean mIsSimContact;
	private String mNativeContactId;
	private String mNativeContactName;
	private LinearLayout mContactDetailParent;
	private String mNativeContactNumber;
	private String mNativeContactNumberType;
	/**
	 * Width available to the on-call shift rows. It is taken from the parent's width after the
	 * first layout pass, or from the display metrics if still 0 when the first chip is added.
	 */
	private int screenWidth;
	private boolean isFromMessage;
	private OnLabelChangeListener mOnLabelChange;
	private ContactDetailsRefreshListener mAutoRefreshListener;
	private CardView mEscalationCardOne, mEscalationCardTwo;
	private TextView staticTextViewPractice, staticTextViewLocation;

	private LottieAnimationView fav_animation_view_virtualUser;
	private CardView user007Card;
	private TextView name007;
	private TextView department007;
	private LottieAnimationView mUserFavorite;
	private LottieAnimationView mEleveltwoFavorite;
	private LottieAnimationView mElevelOneFavorite;
	/**
	 * True once the Favorite label was seen on the contact; it decides whether a tap on the
	 * covering user's heart removes or adds the favourite.
	 */
	private boolean isfavoriteVirtualUser;

	/**
	 * Stays null when the activity does not implement the interface; onClick only calls it on
	 * tablets when the screen was opened from a message.
	 */
	private MessageListeners.OnBackButtonPressed mBackButtonPressCallback;

	private PopupWindow mLebelPopup;
	private ListView mAllLebelList;
	private MCLabelListAdapter mLebelAdapter;
	private TextView mlabelNew;
	private PopupWindow mNewlabelPopup;
	private EditText mNewlabelName;
	private TextView mNewlabelOk;
	private TextView mNewlabelCancel;
	private TextView mlabelHeader;
	private TextView mlabelSelectionDone;
	/**
	 * Labels from storage minus those already on the contact. It backs the tablet list inside the
	 * new-label popup.
	 */
	private ArrayList<ContactLabel> mAvailablelabelList = new ArrayList<ContactLabel>();
	/**
	 * Index 0 to 8 of the chosen colour swatch, in the same order setLabelBackGround maps to
	 * colours, or -1 while no swatch is picked. newlabelPopup resets it to -1.
	 */
	private int labelcolor;
	/**
	 * Latest known record of the contact. It starts as the argument record and is replaced by each
	 * successful GetuserDetailsTask result; the click handlers and label filters read it.
	 */
	private Address mUSerDetail;

	private ImageButton mSteelGreen, mGreen, mSkyBlue, mPurple,
			mSteelBlue, mOrange, mYellow, mRed, mGray;

	/**
	 * Shared by the nine colour swatches and the OK and Cancel buttons of the new-label popup, so
	 * the switch tells them apart by view id.
	 */
	private final OnClickListener label_click_Listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MCUtil.performClickVibrate();
			// Read before the switch on every click, but only the OK branch uses it.
			String labelName = mNewlabelName.getText().toString().trim();
			/*** set Label Color using ID **/

			switch (view.getId()) {
			case R.id.steel_green_button:
				labelcolor = 0;
				// All nine borders are cleared first so only the newly picked swatch shows as
				// selected; the same pattern repeats for each colour below.
				removeAllBorder();
				mSteelGreen.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.green_button:
				labelcolor = 1;
				removeAllBorder();
				mGreen.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.sky_blue_button:
				labelcolor = 2;
				removeAllBorder();
				mSkyBlue.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.purple_button:
				labelcolor = 3;
				removeAllBorder();
				mPurple.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.steel_blue_button:

				labelcolor = 4;
				removeAllBorder();
				mSteelBlue.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.orange_button:

				labelcolor = 5;
				removeAllBorder();
				mOrange.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.yellow_button:

				labelcolor = 6;
				removeAllBorder();
				mYellow.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.red_button:

				labelcolor = 7;
				removeAllBorder();
				mRed.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.grey_button:

				labelcolor = 8;
				removeAllBorder();
				mGray.setImageResource(R.drawable.border_without_bg);
				break;

			case R.id.new_label_ok:

				try {

					// A name that already exists in local storage is refused before any validation
					// or network call.
					boolean isLabelExist = MobileCare.getMCStorage()
							.isLabelExist(labelName);

					if (isLabelExist) {

						Toast.makeText(actContext, R.string.msg_label_already_created,
								Toast.LENGTH_SHORT).show();

					} else {

						// The name must pass MCUtil.validateLabel; createNewLabel then still
						// refuses an empty name or a colour left at -1.
						if (MCUtil.validateLabel(labelName))
							createNewLabel(labelName, labelcolor);
						else
							Toast.makeText(actContext, R.string.err_msg_new_label,
									Toast.LENGTH_SHORT).show();

					}
				} catch (UnavailableStorageException e) {
					// When storage is unavailable nothing is shown and the popup stays open.
					e.printStackTrace();
				}

				break;

			case R.id.new_label_cancel:


                    // On tablets the keyboard opened for the name field is hidden before the popup
                    // is dismissed.
                    if (MobileCare.sIsTablet)
                        MCUtil.hideKeyboard(actContext, mNewlabelOk);

                    mNewlabelPopup.dismiss();


				break;

			default:
				break;
			}

		}

	};
	/**
	 * The favourite views last passed to setContactLabel. onAnimationEnd and
	 * RemoveFavoriteFromUser write their progress.
	 */
	LottieAnimationView animationViewVirtual;
	LottieAnimationView animationView;

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Applies the pending progress, 0 or 1, to both favourite views once a play finishes, so a
	 * state decided by setContactLabel during the animation is not lost to the animation's own end
	 * frame. Example: a tap sets progress 0 and plays; the refreshed record with Favorite arrives
	 * mid-play and sets progress 1; at the end both hearts show 1.0.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		animationView.setProgress(progress);
		animationViewVirtual.setProgress(progress);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	/**
	 * onAttach stores the host activity as this listener when it implements the interface.
	 */
	public interface OnLabelChangeListener {
		public void OnLabelChange();
	}

	/**
	 * Only picks the layout for the app mode and reads the user record; views are bound later in
	 * onStart. For a record that passes GcmManager.checkReceiversGcmStatus, a GcmManager send is
	 * issued for this user id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
			v = inflater.inflate(R.layout.contact_detail_unify, container, false);
		}else{
			v = inflater.inflate(R.layout.contact_detail, container, false);
		}
		args = getArguments();
		if (args != null) {
			mUserDetails = (Address) args
					.getParcelable("user_details");
			if (mUserDetails != null) {

				mUserId = mUserDetails.getUserId();
				if (GcmManager.checkReceiversGcmStatus(mUserDetails)) {
					GcmManager.getInstance().setUserId(mUserId).send();
				}
			}
		}

		return v;
	}

	/**
	 * Maps status codes to the header's last-seen line: 1 shows the time in green, 2 in red, and
	 * 0, 3 and 4 hide it; any other value leaves the view as it was. A missing header view is
	 * tolerated.
	 */
	private void setLastSeenStatus(Address user) {
		switch (user.getMCStatus()) {

		case 0:
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.VISIBLE);
				try {
					MCUtil.setLastSeenTime(actContext,
							mLastSeenTv,
							user.getLastActiveTime(),
							actContext.getResources().getColor(
									R.color.online_green), null);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 2:
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.VISIBLE);
				try {
					MCUtil.setLastSeenTime(actContext,
							mLastSeenTv,
							user.getLastActiveTime(),
							actContext.getResources().getColor(R.color.busy_red), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
		case 4:
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * A ClassCastException is swallowed so an activity that lacks either interface leaves that
	 * listener null.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.actContext = activity;
		try {
			mOnLabelChange = (OnLabelChangeListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mBackButtonPressCallback = (MessageListeners.OnBackButtonPressed) activity;
		} catch (ClassCastException e) {
		}

	}

	/**
	 * Runs each time the fragment starts, so views are looked up again and a new details fetch is
	 * started. The parent stays INVISIBLE until setUserFullDetail or setViewsForNativeContact
	 * shows it.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mContactDetailParent = (LinearLayout) actContext
				.findViewById(R.id.contact_detail_parent_view);
		mContactDetailParent.setVisibility(View.INVISIBLE);
		if (args != null) {
			isFromMessage = args.getBoolean("is_from_message", false);
			// initViews must run before updateContactDetailView fills the views it finds. Its
			// last-seen lookup relies on mUserDetails, which onCreateView has already set.
			initViews();
			mUserDetails = (Address) args
					.getParcelable("user_details");
			if (mUserDetails == null) {
				mNativeContactId = args
						.getString("native_contact_id");
				mNativeContactName = args
						.getString("native_contact_name");
				mNativeContactNumber = args
						.getString("native_contact_no");
				mNativeContactNumberType = args
						.getString("native_contact_no_type");
				mIsSimContact = args.getBoolean("native_is_sim_contact",
						false);
			} else {
				mUserId = mUserDetails.getUserId();
			}
			userAvtarDownloader = UserAvtarDownloader.getInstance();
			// The generic avatar placeholder is set only for app users; native contacts get their
			// photo through MCPBController.
			if (mNativeContactId == null) {
				userAvtarDownloader.setPlaceholder(BitmapFactory
						.decodeResource(MobileCare.app.getResources(),
								R.drawable.avatar));
			}
			updateContactDetailView();
		} else {
			// Without arguments there is nothing to show, so the back-arrow container is hidden
			// and the panel stays invisible.
			mHeaderLeft = (ImageView) actContext
					.findViewById(R.id.title_left_view);
			((View) mHeaderLeft.getParent()).setVisibility(View.GONE);
			mContactDetailParent.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// One listener instance is created and reused, so removeAutoRefreshListener in onPause
		// receives the same object that was registered here.
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new ContactDetailsRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance()
				.removeAutoRefreshListener(mAutoRefreshListener);
	}

	/**
	 * When the controller asks for a contact refresh, fetches the covering user's id if the
	 * current record is covering, otherwise mUserId. It does nothing before mUSerDetail is set, as
	 * for native contacts.
	 */
	public class ContactDetailsRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			String userID = null;
			if (mUSerDetail != null) {
				if (mUSerDetail.isCovering007()) {
					userID = mUSerDetail.getUser007().getUserId();

				} else {
					userID = mUserId;
				}
			}
			if (userID != null) {
				new GetuserDetailsTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, userID);
			}
		}

	}
	/**
	 * Favourite progress, 0 or 1, to apply when a running favourite animation ends.
	 */
	int progress = 0;

	public void initViews() {

		// The global-layout callback records the parent's width once and then unregisters itself,
		// so later layouts do not overwrite screenWidth.
		ViewTreeObserver vto = mContactDetailParent.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					screenWidth = mContactDetailParent.getWidth();
					mContactDetailParent.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

			});
		}

		mHeaderLeft = (ImageView) actContext
				.findViewById(R.id.title_left_view);
		mHeaderCentre = (TextView) actContext
				.findViewById(R.id.title_centre_view);
		

		mLastSeenTv = (TextView) actContext.findViewById(R.id.lastSeenTv);

		if (mUserDetails != null) {
			try {
				// The last-seen line uses the stored record for this id rather than the argument
				// copy; any failure is ignored and leaves the line as laid out.
				setLastSeenStatus(MobileCare.getMCStorage().getUserById(mUserDetails.getUserId()));
			} catch (Exception e) {

			}
		}
		

		// The back arrow and its word both route to onClick, which handles them as one case.
		mHeaderLeft.setOnClickListener(this);
		actContext.findViewById(R.id.title_left_view_word).setOnClickListener(this);
		// On tablets the back arrow and its word appear only when the screen was opened from a
		// message; on phones their visibility is left to the layout.
		if (MobileCare.sIsTablet) {
			if (isFromMessage) {
				((View) mHeaderLeft.getParent()).setVisibility(View.VISIBLE);
			} else {
				((View) mHeaderLeft.getParent()).setVisibility(View.INVISIBLE);
			}
		}
		mContactVideoCall = (FrameLayout) actContext
				.findViewById(R.id.contact_video_call);
		mContactCall = (FrameLayout) actContext
				.findViewById(R.id.contact_call);
		mContactMessage = (FrameLayout) actContext
				.findViewById(R.id.contact_message);
		mContactMessageTextView = (TextView) actContext
				.findViewById(R.id.contact_message_text_view);
		mContactTag = (FrameLayout) actContext
				.findViewById(R.id.contact_tag);
		contactCallMsgTag = (LinearLayout) actContext
				.findViewById(R.id.contact_call_msg_tag);

		mContactVideoCall.setOnClickListener(this);
		mContactCall.setOnClickListener(this);
		mContactMessage.setOnClickListener(this);
		mContactTag.setOnClickListener(this);

		mEscalationLayout = (LinearLayout) actContext
				.findViewById(R.id.escalation_layout);
		mEscalationPathLabel = (TextView) actContext
				.findViewById(R.id.escalation_path_label);
		mUserIcon = (ImageView) actContext
				.findViewById(R.id.contact_detail_profile_icon);
		mUserFullName = (TextView) actContext
				.findViewById(R.id.contact_detail_full_name);
		
		// In unify mode a long full name can be scrolled inside its TextView.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
			mUserFullName.setMovementMethod(new ScrollingMovementMethod());
		}

		mUserPractice = (TextView) actContext
				.findViewById(R.id.contact_details_practice);
		mUserRole = (TextView) actContext
				.findViewById(R.id.contact_details_role);
		mUserDepartment = (TextView) actContext
				.findViewById(R.id.contact_detail_department);


		mUserLocation = (TextView) actContext
				.findViewById(R.id.contact_details_location);
		tagLayout = (LinearLayout) actContext
				.findViewById(R.id.contact_detail_tag_layout);
		mUserMcIcon = (ImageView) actContext
				.findViewById(R.id.msg_status_icon_detail);
		mUserOnCallIcon = (ImageView) actContext
				.findViewById(R.id.call_status_icon_detail);
		mUserClinetType = (TextView) actContext
				.findViewById(R.id.contact_client_type_detail);
		staticTextViewPractice = (TextView) actContext
				.findViewById(R.id.textview_contact_details_practice);
		staticTextViewLocation = (TextView) actContext
				.findViewById(R.id.textview_contact_details_location);
		// Divider-like view that setViewsForNativeContact hides.
		view = (View) actContext.findViewById(R.id.view);
		mUserFavorite = (LottieAnimationView) actContext
				.findViewById(R.id.fav_animation_view);
		mOnCallShiftLayout = (LinearLayout) actContext
				.findViewById(R.id.contact_details_oncall_layout);
		user007Card = (CardView) actContext.findViewById(R.id.incharge_card);
		fav_animation_view_virtualUser = (LottieAnimationView) actContext
				.findViewById(R.id.fav_animation_view_virtualUser);
		coveredBy = (TextView) actContext.findViewById(R.id.covered_by);
		coveredByView = actContext.findViewById(R.id.covered_by_view);
		name007 = (TextView) actContext.findViewById(R.id.name_007);
		department007 = (TextView) actContext
				.findViewById(R.id.department_007);

	}

	/**
	 * The header always gets the details title. A null mUserId (native contact) passes the check,
	 * while the id "-1" leaves every other view untouched and the panel invisible.
	 */
	private void updateContactDetailView() {

		mHeaderCentre.setText(actContext.getResources().getString(
				R.string.details));
		if (mUserId == null
				|| (mUserId != null && !mUserId
						.equalsIgnoreCase("-1"))) {
			showVideoIfAvailable();
			if (mNativeContactId == null) {
				// mUSerDetail must be set before setUserFullDetail, which reads its contact type,
				// and before fetchUserDetails, which reads isCovering007.
				mUSerDetail = mUserDetails;

				setUserFullDetail(mUserDetails);
				fetchUserDetails();
			} else {
				setViewsForNativeContact();
			}
		}

	}

	/**
	 * Video calling is shown only when the license enables it and it has not expired.
	 */
	private void showVideoIfAvailable() {
		if (MCLicenseManager.isVideoEnabled()
				&& !MCLicenseManager.isVideoExpired()) {
			mContactVideoCall.setVisibility(View.VISIBLE);
		} else {
			mContactVideoCall.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the covering user's record instead of the contact's when the current record is
	 * covering. It requires mUSerDetail to be non-null and skips the fetch when the chosen id is
	 * null.
	 */
	private void fetchUserDetails() {
		String userNextThis = null;
		if (mUSerDetail.isCovering007()) {
			userNextThis = mUSerDetail.getUser007().getUserId();

		} else {
			userNextThis = mUserId;
		}

		if (userNextThis != null) {
			new GetuserDetailsTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, userNextThis);
		}

	}

	/**
	 * Fetches a user record off the UI thread. Network, address-book and IO errors are printed and
	 * turn into a null result, which shows a not-found toast.
	 */
	private class GetuserDetailsTask extends
			AsyncTask<String, Void, Address> {

		@Override
		protected Address doInBackground(String... params) {
			Address user = null;
			try {
				user = MCController.getInstance().getUserDetails(params[0]);
			} catch (NetworkException | AddressbookException | IOException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(Address user) {
			super.onPostExecute(user);
			// A fragment detached while the fetch ran has no activity, so the views are left
			// alone.
			if (getActivity() == null) {
				return;
			}
			if (user != null) {
				// When the contact was covering, the fetched record is the covering user's, so
				// mUSerDetail and every later click then act on that record. The presence is also
				// written to local storage.
				refreshDBContact(user);
				mUSerDetail = user;
				setUserFullDetail(mUSerDetail);
				try {
					// setUserFullDetail has already run createUserDetailView; this second call
					// repaints the main card, and any exception it throws is only printed.
					createUserDetailView(mUSerDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(actContext,
						R.string.err_msg_user_details_not_found,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Native contacts show no escalation path, video, covering card or tag button. The call button
	 * needs both the AnyDoc and IPBX licenses; without IPBX the message button text is replaced,
	 * and without AnyDoc the message button is hidden.
	 */
	private void setViewsForNativeContact() {
		mContactDetailParent.setVisibility(View.VISIBLE);

		mEscalationPathLabel.setVisibility(View.GONE);
		mContactVideoCall.setVisibility(View.GONE);
		hideUser007View();

		if (MCLicenseManager.isAnyDocEnabled()
				&& !MCLicenseManager.isAnyDocExpired()) {
			if (MCLicenseManager.isIPBXEnabled()
					&& !MCLicenseManager.isIPBXExpired()) {
				mContactCall.setVisibility(View.VISIBLE);
			} else {
				mContactCall.setVisibility(View.GONE);
				mContactMessageTextView.setText(R.string.message);

			}
		} else {
			mContactMessage.setVisibility(View.GONE);
		}
		mContactTag.setVisibility(View.GONE);

		mUserFullName.setText(mNativeContactName);

		mUserPractice.setVisibility(View.GONE);
		mUserRole.setVisibility(View.VISIBLE);
		mUserLocation.setVisibility(View.GONE);
		mUserOnCallIcon.setVisibility(View.GONE);
		mUserClinetType.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		staticTextViewPractice.setVisibility(View.GONE);
		staticTextViewLocation.setVisibility(View.GONE);
		mUserMcIcon.setImageResource(R.drawable.secure_msg);

		// An id containing "+" is treated as a phone number and the number is extracted from it;
		// any other id is parsed as a numeric row id of the SIM or phone book.
		if (mNativeContactId.contains("+")) {
			// normal contact
			String number = MCUtil.extractPhoneNumber(mNativeContactId);
			MCPBController.getInstance().loadContactPhoto(actContext, number,
					mUserIcon, mNativeContactName);
		} else {
			try {
				if (mIsSimContact) {// sim contact
					MCPBController.getInstance().loadContactPhoto(actContext,
							Long.parseLong(mNativeContactId),
							Address.PhoneBookType.SIM, mUserIcon, mNativeContactName);
				} else {
					MCPBController.getInstance().loadContactPhoto(actContext,
							Long.parseLong(mNativeContactId),
							Address.PhoneBookType.PHONE, mUserIcon, mNativeContactName);
				}
			} catch (Exception e) {
				// A non-numeric id or a failed load is only printed, so the icon keeps what it
				// had.
				e.printStackTrace();
			}

		}

		// The role line is reused to show the number with its type directly in front and no
		// separator, and the text "null" counts as no type. Example: type "Work" and number
		// "12345" show "Work12345".
		if (mNativeContactNumberType != null && mNativeContactNumberType.length()>0 && !mNativeContactNumberType.equalsIgnoreCase("null")){
			mUserRole.setText(mNativeContactNumberType+mNativeContactNumber);
		}else{
			mUserRole.setText(mNativeContactNumber);
		}

	}

	/**
	 * Lists the labels not yet on the contact. On tablets the popup is twice the given width at
	 * the given window point; on phones it is full width at the bottom. Picking an item assigns
	 * that label to mUserId.
	 */
	private void showLabelPopup(final ArrayList<ContactLabel> result,
			Point point, int contactDetailsTagLayoutWidth) {

		LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View labelView = null;
		if (MobileCare.sIsTablet) {
			labelView = (View) inflater.inflate(
					R.layout.cont_lebel_selection_screen, null);
			mLebelPopup = new PopupWindow(labelView,
					contactDetailsTagLayoutWidth * 2,
					LayoutParams.WRAP_CONTENT, true);

		} else {
			labelView = (View) inflater.inflate(
					R.layout.cont_filter_selection_screen, null);
			mLebelPopup = new PopupWindow(labelView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

		}
		// An empty background drawable is set together with outside-touchable so that touches
		// outside dismiss the popup on older Android versions.
		mLebelPopup.setBackgroundDrawable(new BitmapDrawable());
		mLebelPopup.setOutsideTouchable(true);

		if (MobileCare.sIsTablet) {
			mLebelPopup.showAtLocation(labelView, 0, point.x, point.y);

		} else {
			mLebelPopup.showAtLocation(labelView, Gravity.BOTTOM, 0, 0);
		}
		mAllLebelList = (ListView) labelView.findViewById(R.id.filter_list);

		mLebelAdapter = new MCLabelListAdapter(actContext,
				result, mAllLebelList);

		mAllLebelList.setAdapter(mLebelAdapter);

		mAllLebelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MCUtil.performClickVibrate();
				// Positions index the same list the adapter was built from, so the clicked row
				// maps to result.get(position).
				setUserLabel(result.get(position).getLabelId(), mUserId);
				mLebelPopup.dismiss();
			}
		});

		// "New" closes this popup and opens the create-label popup instead.
		mlabelNew = (TextView) labelView.findViewById(R.id.filter_selection_new);
		mlabelNew.setVisibility(View.VISIBLE);
		mlabelNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				mLebelPopup.dismiss();
				newlabelPopup();

			}
		});

		// The done control is restyled as a back arrow with the label caption and only closes the
		// popup.
		mlabelSelectionDone = (TextView) labelView
				.findViewById(R.id.filter_selection_done);
		Drawable img = getResources().getDrawable(R.drawable.arrow_back_black);
		mlabelSelectionDone.setCompoundDrawablesWithIntrinsicBounds(
				img,
				null,
				null,
				null);
		mlabelSelectionDone.setText(getResources().getString(R.string.label));
		mlabelSelectionDone.setCompoundDrawablePadding(10);
		mlabelSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				mLebelPopup.dismiss();

			}
		});

	}

	/**
	 * Runs the assignment in the background without waiting; the result is handled in
	 * SetLabelToUser.onPostExecute.
	 */
	private void setUserLabel(int labelId, String userId) {
		new SetLabelToUser(labelId, userId).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Assigns a label to a user on the server. Network or IO errors are printed and leave status
	 * as the empty string, so the success branch is skipped and nothing is shown.
	 */
	private class SetLabelToUser extends AsyncTask<Void, Void, String> {
		String userId;
		int labelId;
		String status = "";

		public SetLabelToUser(int labelId, String userId) {
			this.userId = userId;
			this.labelId = labelId;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				status = MCController.getInstance().setLabelToUser(labelId,
						userId);

			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && result.equalsIgnoreCase("success")) {

				// A successful assignment refetches the record so the chips and favourite hearts
				// are redrawn from the server's data.
				fetchUserDetails();
				if (status != null && status.equalsIgnoreCase("success")) {

					try {
						// The favourite is found by the stored label named "Favorite"; only that
						// label's mapping is also written locally here.
						if (labelId == MobileCare.getMCStorage()
								.getLabel("Favorite")
								.getLabelId()) {

							MobileCare.getMCStorage()
									.insertLabelMap(labelId, userId);
						}
					} catch (UnavailableStorageException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Builds the create-label popup centred on screen. On tablets its width is the width of the
	 * action button row, and it also lists mAvailablelabelList so an existing label can be picked
	 * directly; on phones it is full width.
	 */
	private void newlabelPopup() {

		int rightPadding = (contactCallMsgTag.getRight() - contactCallMsgTag
				.getLeft());

		LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View label_view = (View) inflater.inflate(
				R.layout.new_filter_label_screen, null);

		if (MobileCare.sIsTablet) {
			mNewlabelPopup = new PopupWindow(label_view,
					rightPadding, LayoutParams.WRAP_CONTENT, true);

		} else {
			mNewlabelPopup = new PopupWindow(label_view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

		}
		mNewlabelPopup.setBackgroundDrawable(new BitmapDrawable());
		mNewlabelPopup.setOutsideTouchable(true);

		mNewlabelPopup.showAtLocation(label_view, Gravity.CENTER, 0, 0);

		mNewlabelName = (EditText) label_view.findViewById(R.id.new_label_name);
		loadColorView(label_view);
		mNewlabelOk = (TextView) label_view.findViewById(R.id.new_label_ok);
		mNewlabelOk.setOnClickListener(label_click_Listener);
		mNewlabelCancel = (TextView) label_view.findViewById(R.id.new_label_cancel);
		mNewlabelCancel.setOnClickListener(label_click_Listener);
		if (MobileCare.sIsTablet) {

			mAllLebelList = (ListView) label_view
					.findViewById(R.id.available_label_list);

			mAllLebelList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int conactListPosition, long id) {
							MCUtil.performClickVibrate();
							setUserLabel(
									mAvailablelabelList.get(conactListPosition)
											.getLabelId(), mUserId);
							mNewlabelPopup.dismiss();
						}
					});

			mLebelAdapter = new MCLabelListAdapter(actContext,
					mAvailablelabelList, mAllLebelList);

			mAllLebelList.setAdapter(mLebelAdapter);
		}
		// Reset last so that OK is refused until a swatch is tapped in this popup.
		labelcolor = -1;

	}

	/**
	 * Binds the nine swatches of the given popup view and routes them to label_click_Listener;
	 * this must run before removeAllBorder can be used.
	 */
	private void loadColorView(View record) {
		mSteelGreen = (ImageButton)record.findViewById(R.id.steel_green_button);
		mGreen = (ImageButton)record.findViewById(R.id.green_button);
		mSkyBlue = (ImageButton)record.findViewById(R.id.sky_blue_button);
		mPurple = (ImageButton)record.findViewById(R.id.purple_button);
		mSteelBlue = (ImageButton) record.findViewById(R.id.steel_blue_button);
		mOrange = (ImageButton)record.findViewById(R.id.orange_button);
		mYellow = (ImageButton) record.findViewById(R.id.yellow_button);
		mRed = (ImageButton) record.findViewById(R.id.red_button);
		mGray = (ImageButton) record.findViewById(R.id.grey_button);

		mSteelGreen.setOnClickListener(label_click_Listener);
		mGreen.setOnClickListener(label_click_Listener);
		mSkyBlue.setOnClickListener(label_click_Listener);
		mPurple.setOnClickListener(label_click_Listener);
		mSteelBlue.setOnClickListener(label_click_Listener);
		mOrange.setOnClickListener(label_click_Listener);
		mYellow.setOnClickListener(label_click_Listener);
		mRed.setOnClickListener(label_click_Listener);
		mGray.setOnClickListener(label_click_Listener);
	}

	private void removeAllBorder() {

		// Resource id 0 clears the image, removing the selection border.
		mSteelGreen.setImageResource(0);
		mGreen.setImageResource(0);
		mSkyBlue.setImageResource(0);
		mPurple.setImageResource(0);
		mSteelBlue.setImageResource(0);
		mOrange.setImageResource(0);
		mYellow.setImageResource(0);
		mRed.setImageResource(0);
		mGray.setImageResource(0);
	}

	/**
	 * Refuses an empty name and an unpicked colour (-1) with a toast. On phones the popup is
	 * closed before the network call; on tablets it stays open so CreateNewLabel can refresh its
	 * list.
	 */
	private void createNewLabel(String labelName, int labelColor) {

		if (labelName.length() > 0) {
			if (labelColor != -1) {
				if (!MobileCare.sIsTablet)
					mNewlabelPopup.dismiss();

				try {
					// The new id is the highest stored id plus one and is chosen on the device
					// before the server call; a maximum of 7 gives 8.
					int labelId = MobileCare.getMCStorage().getMaxLabelId() + 1;
					ContactLabel mLabel = new ContactLabel(labelName, labelId,
							labelColor);
					new CreateNewLabel()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, mLabel);

				} catch (UnavailableStorageException e) {
					e.printStackTrace();
				}

			} else
				Toast.makeText(actContext, R.string.msg_select_label_color,
						Toast.LENGTH_SHORT).show();

		} else
			Toast.makeText(actContext, R.string.enter_label_name,
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates a label on the server. The name and id are copied in the background so onPostExecute
	 * can use them. On success, tablets refresh the popup's list, while phones assign the new
	 * label straight to mUserId.
	 */
	public class CreateNewLabel extends
			AsyncTask<ContactLabel, Void, String> {
		private String labelName;
		private int labelId;

		@Override
		protected String doInBackground(ContactLabel... params) {

			labelName = params[0].getLabelName();
			labelId = params[0].getLabelId();
			String result = null;
			try {

				// Network and IO errors are printed and leave result null, which shows the
				// cannot-create toast with the name.
				result = MCController.getInstance().createLabel(params[0]);
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.equalsIgnoreCase("success")) {
				Toast.makeText(
						actContext,
						getResources().getString(R.string.label) + " " + labelName + " "
								+ getString(R.string.created),
						Toast.LENGTH_SHORT).show();
				if (MobileCare.sIsTablet) {

					try {

						// The list is reloaded from storage and the labels already on mUSerDetail
						// are removed, so the new label appears among the choices.
						mAvailablelabelList = MobileCare.getMCStorage()
								.getLabelList();

						ArrayList<ContactLabel> existingLabelList = mUSerDetail
								.getLabelList();
						ArrayList<Integer> indexList = new ArrayList<Integer>();
						for (ContactLabel existingLabel : existingLabelList) {

							for (int i = 0; i < mAvailablelabelList.size(); i++) {

								if (existingLabel.getLabelId() == mAvailablelabelList
										.get(i).getLabelId()) {

									indexList.add(i);

								}

							}

						}
						mNewlabelName.setText("");
						// Indexes are removed from highest to lowest so earlier removals do not
						// shift the ones still pending. Example: [1, 3] removes 3 then 1, whereas
						// removing 1 first would move the old index 3 to 2. Because i is an int,
						// remove(int) by position is called.
						Collections.sort(indexList);
						Collections.reverse(indexList);
						for (int i : indexList) {

							mAvailablelabelList.remove(i);
						}

						mLebelAdapter = new MCLabelListAdapter(actContext,
								mAvailablelabelList, mAllLebelList);

						mAllLebelList.setAdapter(mLebelAdapter);

					} catch (UnavailableStorageException e) {
						e.printStackTrace();
					}

				} else
					setUserLabel(labelId, mUserId);
			} else {
				Toast.makeText(actContext,
						getString(R.string.msg_cannot_create_label) + labelName,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Writes the fetched presence into local storage; an unavailable store is only traced.
	 */
	private void refreshDBContact(Address user) {
		try {
			MobileCare.getMCStorage().updateUserPresence(user);
		} catch (UnavailableStorageException uex) {
			LogAdapter.trace("refreshDBContacts", uex);
		}
	}

	/**
	 * Fallback for screenWidth when the layout callback has not run yet. On tablets it is two
	 * thirds of the display width, so 1200 pixels gives 800; on phones it is the full width.
	 */
	private void calculateOnCallShiftLayoutWidth() {

		DisplayMetrics metrics = new DisplayMetrics();
		actContext.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		if (MobileCare.sIsTablet) {

			screenWidth = (metrics.widthPixels * 2) / 3;

		} else {

			screenWidth = metrics.widthPixels;
		}

	}

	/**
	 * Shows the panel and fills the main card; escalation cards and on-call shifts are filled only
	 * in MC mode. The contact type is read from mUSerDetail, not from the parameter, so
	 * mUSerDetail must already be set.
	 */
	private void setUserFullDetail(Address userDetails) {
		mContactDetailParent.setVisibility(View.VISIBLE);
		createUserDetailView(userDetails);

		
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC){
			setEscalationView(userDetails);
			setOnCallShiftView(userDetails);
		}

		
		// Contact type "1" hides video and message; any other type restores message and re-applies
		// the video license check, since an earlier record may have hidden them.
		if(mUSerDetail.getContactType() != null && mUSerDetail.getContactType().equals("1")){
			mContactVideoCall.setVisibility(View.GONE);
			mContactMessage.setVisibility(View.GONE);
		}else{
			showVideoIfAvailable();
			mContactMessage.setVisibility(View.VISIBLE);
		}
		
		
	}

	/**
	 * Clears and hides the shift card first, so a refresh without shifts leaves it hidden. Only
	 * on-call status 1 with at least one shift shows the card and adds one chip per shift.
	 */
	private void setOnCallShiftView(Address userDetails) {
		final Address user = userDetails;
		mOnCallShiftLayout.removeAllViews();
		mOnCallShiftLayout.setVisibility(View.GONE);
		actContext.findViewById(R.id.card_contact_details_oncall_layout)
				.setVisibility(View.GONE);
		if (user.getOnCallStatus() == 1) {
			// Resetting the running width makes wrapping start fresh in the first row.
			currentWidth = 0;
			ArrayList<String> onCallShifts = user.getOnCallShifts();
			if (onCallShifts != null && !onCallShifts.isEmpty()) {
				mOnCallShiftLayout.setVisibility(View.VISIBLE);
				actContext.findViewById(R.id.card_contact_details_oncall_layout)
						.setVisibility(View.VISIBLE);
				mOnCallShiftLayout.removeAllViews();
				for (String onCallShift : onCallShifts) {

					addOnCallShiftView(onCallShift);
				}

			}

		}
	}

	/**
	 * Each shift becomes a bordered chip with its icon visible, appended to the current row or to
	 * a new one.
	 */
	private void addOnCallShiftView(final String onCallShift) {
		ContactLabelView labelView = new ContactLabelView(actContext,
				R.layout.contact_oncall_view_layout);
		labelView.setLabelText(onCallShift);
		labelView.setLabelBackgroundResource(R.drawable.label_border);
		labelView.setLabelIconVisibility(View.VISIBLE);
		appendOnCallShiftView(labelView);
	}

	/**
	 * Lays chips out in rows of horizontal LinearLayouts, each with 5-pixel margins. The first
	 * chip creates the first row; later chips go into the last row unless the running width would
	 * overflow it.
	 */
	private void appendOnCallShiftView(ContactLabelView labelView) {

		LinearLayout lastChildRow;
		if (mOnCallShiftLayout.getChildCount() == 0) {
			lastChildRow = new LinearLayout(actContext);
			LinearLayout.LayoutParams familyElementsPrm = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			familyElementsPrm.setMargins(5, 5, 5, 5);
			lastChildRow.setLayoutParams(familyElementsPrm);
			lastChildRow.setOrientation(LinearLayout.HORIZONTAL);
			mOnCallShiftLayout.addView(lastChildRow);
		} else {
			lastChildRow = (LinearLayout) mOnCallShiftLayout
					.getChildAt(mOnCallShiftLayout.getChildCount() - 1);
		}

		// Measuring with 0 for both specs (UNSPECIFIED) gives the chip's natural width before it
		// is attached.
		labelView.measure(0, 0);
		currentWidth += labelView.getMeasuredWidth();
		if (screenWidth == 0) {
			calculateOnCallShiftLayoutWidth();
		}
		// start a new row when the shift label would overflow the current one
		if (currentWidth >= (screenWidth - 10)) {
			LinearLayout linearLayout = new LinearLayout(actContext);
			LinearLayout.LayoutParams fwParms = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fwParms.setMargins(5, 5, 5, 5);
			linearLayout.setLayoutParams(fwParms);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(labelView);
			mOnCallShiftLayout.addView(linearLayout);
			currentWidth = labelView.getMeasuredWidth();
		} else {

			lastChildRow.addView(labelView);
		}
	}

	/**
	 * Fills the escalation card that matches each entry's level 1 or 2 and ignores other levels;
	 * if two entries share a level, the later one wins. A null path leaves the cards as they were.
	 */
	private void setEscalationView(Address mUserDetails) {

		ArrayList<Address> mEscalationUserDetails = mUserDetails
				.getEscalationPath();
		if (mEscalationUserDetails != null) {
			for (Address mEscalationUser : mEscalationUserDetails) {
				mEscalationPathLabel
						.setText(R.string.lbl_escalation_path);

				switch (mEscalationUser.getEscalationLabel()) {
				case 1:
					createElabelOneView(mEscalationUser);
					break;

				case 2:
					createElabelTwoView(mEscalationUser);
					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Reveals the section and the second escalation card, looks its views up on every call, and
	 * fills them with ESCALATION_TWO_CARD so the header and chips are left alone.
	 */
	private void createElabelTwoView(Address mEscalationUser) {
		mEscalationPathLabel.setVisibility(View.VISIBLE);
		mEscalationLayout.setVisibility(View.VISIBLE);
		mEscalationCardTwo = (CardView) actContext
				.findViewById(R.id.escalation_card_two);
		mEscalationCardTwo.setVisibility(View.VISIBLE);

		mEscalationLayoutTwo = (RelativeLayout) actContext
				.findViewById(R.id.esclation_label_two);
		mEscalationLayoutTwo.setVisibility(View.VISIBLE);
		mElabelTwoIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_two_profile_icon);
		mElabelTwoFullName = (TextView) actContext
				.findViewById(R.id.esclation_label_two_full_name);
		mElabelTwoPractice = (TextView) actContext
				.findViewById(R.id.esclation_label_two_practice);
		mElabelTwoRole = (TextView) actContext
				.findViewById(R.id.esclation_label_two_role);
		mElabelTwoDepartment = (TextView) actContext
				.findViewById(R.id.esclation_label_two_contact_department);

		mElabelTwoLocation = (TextView) actContext
				.findViewById(R.id.esclation_label_two_location);
		mElabelTwoTagLayout = (LinearLayout) actContext
				.findViewById(R.id.esclation_label_two_tag_layout);
		mElabelTwoMcIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_two_mc_icon);
		mElabelTwoClientType = (TextView) actContext
				.findViewById(R.id.esclation_label_two_client_type);
		mElabelTwoOnCallIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_two_oncall_icon);

		mEleveltwoFavorite = (LottieAnimationView) actContext
				.findViewById(R.id.esclation_label_two_favorite_view);
		setUserDetail(mEscalationUser, mElabelTwoIcon, mElabelTwoFullName,
				mElabelTwoPractice, mElabelTwoRole, mElabelTwoDepartment,
				mElabelTwoLocation, mElabelTwoTagLayout, mElabelTwoMcIcon,
				mElabelTwoOnCallIcon, mEleveltwoFavorite, mElabelTwoClientType,
				ESCALATION_TWO_CARD);
	}

	/**
	 * Same as createElabelTwoView for the first escalation card, using ESCALATION_ONE_CARD.
	 */
	private void createElabelOneView(Address mEscalationUser) {
		mEscalationPathLabel.setVisibility(View.VISIBLE);
		mEscalationLayout.setVisibility(View.VISIBLE);
		mEscalationCardOne = (CardView) actContext
				.findViewById(R.id.escalation_card_one);
		mEscalationCardOne.setVisibility(View.VISIBLE);
		mEscalationLayoutOne = (RelativeLayout) actContext
				.findViewById(R.id.esclation_label_one);
		mEscalationLayoutOne.setVisibility(View.VISIBLE);
		mElabelOneIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_one_profile_icon);
		mElabelOneFullName = (TextView) actContext
				.findViewById(R.id.esclation_label_one_full_name);
		mElabelOnePractice = (TextView) actContext
				.findViewById(R.id.esclation_label_one_practice);
		mElabelOneRole = (TextView) actContext
				.findViewById(R.id.esclation_label_one_role);
		mElabelOneDepartment = (TextView) actContext
				.findViewById(R.id.esclation_label_one_contact_department);

		mElabelOneLocation = (TextView) actContext
				.findViewById(R.id.esclation_label_one_location);

		mElabelOneTagLayout = (LinearLayout) actContext
				.findViewById(R.id.esclation_label_one_tag_layout);
		mElabelOneMcIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_one_mc_icon);
		mElabelOneClientType = (TextView) actContext
				.findViewById(R.id.esclation_label_one_client_type);
		mElabelOneOnCallIcon = (ImageView) actContext
				.findViewById(R.id.esclation_label_one_oncall_icon);

		mElevelOneFavorite = (LottieAnimationView) actContext
				.findViewById(R.id.esclation_label_one_favorite_view);
		setUserDetail(mEscalationUser, mElabelOneIcon, mElabelOneFullName,
				mElabelOnePractice, mElabelOneRole, mElabelOneDepartment,
				mElabelOneLocation, mElabelOneTagLayout, mElabelOneMcIcon,
				mElabelOneOnCallIcon, mElevelOneFavorite,
				mElabelOneClientType, ESCALATION_ONE_CARD);
	}

	private void createUserDetailView(final Address userDetails) {

		// The main heart toggles the favourite: isfavorite chooses removal, which clears the heart
		// at once, or addition, which plays the animation and assigns the Favorite label. The
		// listener captures userDetails, so it targets the record passed to this call.
		mUserFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();
				if (isfavorite) {
					mUserFavorite.setProgress(0);

					try {
						int labelId = MobileCare.getMCStorage()
								.getLabel("Favorite")
								.getLabelId();
						new RemoveFavoriteFromUser(labelId,
								userDetails.getUserId(), false)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										userDetails);

					} catch (UnavailableStorageException e) {
						e.printStackTrace();
					}

				}

				else {

					try {

						// Progress 0 is the pending end state, so the heart only stays filled once
						// a refreshed record carrying Favorite reaches setContactLabel.
						progress = 0;
						mUserFavorite.playAnimation();

						int labelId = MobileCare.getMCStorage()
								.getLabel("Favorite")
								.getLabelId();

						setUserLabel(labelId, userDetails.getUserId());
					} catch (UnavailableStorageException e) {
						e.printStackTrace();
					}

				}

			}
		});
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY)
			mEscalationPathLabel.setVisibility(View.GONE);
		else
			mEscalationPathLabel.setVisibility(View.VISIBLE);
		// A covering record hides the main heart and the tag button, shows the covering user's
		// name and department, and makes that name the header title.
		if (userDetails.isCovering007()) {
			mUserFavorite.setVisibility(View.GONE);
			final User007 user007 = userDetails.getUser007();
			name007.setText(MCUtil.formatName("", user007.getFirstName(),
					user007.getLastName()));
			mHeaderCentre.setText("" + name007.getText().toString());
			department007.setText(user007.getDepartment());
			mContactTag.setVisibility(View.GONE);
			fav_animation_view_virtualUser
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							MCUtil.performClickVibrate();
							if (isfavoriteVirtualUser) {
								fav_animation_view_virtualUser
										.setProgress(0);
								try {
									int labelId = MobileCare.getMCStorage()
											.getLabel(
													"Favorite")
											.getLabelId();
									// The removal passes a null Address because only the
									// constructor's label id and covering user id are used.
									new RemoveFavoriteFromUser(labelId,
											user007.getUserId(), true)
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													(Address) null);
								} catch (UnavailableStorageException e) {
									e.printStackTrace();
								}

							}

							else {

								try {
									progress = 0;
									fav_animation_view_virtualUser
											.playAnimation();
									int labelId = MobileCare.getMCStorage()
											.getLabel(
													"Favorite")
											.getLabelId();
									setUserLabel(labelId, user007.getUserId());
								} catch (UnavailableStorageException e) {
									e.printStackTrace();
								}

							}
						}
					});
		} else {
			mUserFavorite.setVisibility(View.VISIBLE);
			// Non-covering records hide the covering card and its caption views.
			hideUser007View();
		}

		setUserDetail(userDetails, mUserIcon, mUserFullName, mUserPractice,
				mUserRole, mUserDepartment, mUserLocation, tagLayout,
				mUserMcIcon, mUserOnCallIcon, mUserFavorite, mUserClinetType,
				CONTACT_CARD);
	}

	private void hideUser007View() {
		user007Card.setVisibility(View.GONE);
		coveredBy.setVisibility(View.GONE);
		coveredByView.setVisibility(View.GONE);

	}

	/**
	 * Fills one card; the main contact card and both escalation cards share it, and whichCard
	 * decides the contact-only steps. user must be non-null: apart from the guarded department
	 * check, every use dereferences it.
	 */
	private void setUserDetail(final Address user, final ImageView userIcon,
			final TextView userFullName, final TextView userPractice,
			final TextView userRole, final TextView userDepartment,
			final TextView userLocation, final LinearLayout userTagLayout,
			final ImageView userMcIcon, final ImageView userOnCallIcon,
			final LottieAnimationView favoriteView,
			final TextView userClientType, final int whichCard) {

		try {
			// Only a real department is written to storage; null, the text "null" and empty are
			// skipped, and any storage exception is only printed.
			if (user != null
					&& user.getDepartment() != null
					&& !user.getDepartment().equalsIgnoreCase("null")
					&& !user.getDepartment().equalsIgnoreCase("")) {
				MobileCare.getMCStorage().updateUserDepartment(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String name = MCUtil.formatName(user.getTitle(), user.getFirstName(),
				user.getLastName());
		// Avatars are requested with the record's avatar update time, and the formatted name is
		// passed along with them.
		userAvtarDownloader.downloadUserAvtar(user.getUserId(),
				user.getAvtarLastUpdatedTime(), userIcon, name);
		userFullName.setText(name);
		if (whichCard == CONTACT_CARD)
			mHeaderCentre.setText("" + name);
		// For a covering record the header shows the covering user's name, which
		// createUserDetailView has already put in name007.
		if (whichCard == CONTACT_CARD && user.isCovering007()) {
			mHeaderCentre.setText("" + name007.getText().toString());
		}

		// Unify or mixed mode hides role on every card, and hides practice and its caption on the
		// main card, showing location only when present.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
			userRole.setVisibility(View.GONE);
			if (whichCard == CONTACT_CARD) {
				userPractice.setVisibility(View.GONE);
				staticTextViewPractice.setVisibility(View.GONE);

				if (user.getLocation() != null
						&& user.getLocation().trim().length() > 0
						&& !user.getLocation().equalsIgnoreCase("null")) {
					userLocation.setVisibility(View.VISIBLE);
					userLocation.setText(user.getLocation());
				} else {
					userLocation.setVisibility(View.GONE);
					staticTextViewLocation.setVisibility(View.GONE);
				}

			}

		} else {

			if (whichCard == CONTACT_CARD) {
				if (user.getPractice() != null
						&& user.getPractice().trim().length() > 0
						&& !user.getPractice().equalsIgnoreCase("null")) {
					// Contact type "1" hides practice even when it has a value; the same rule
					// applies to location below.
					if (user.getContactType().equalsIgnoreCase("1")) {
						userPractice.setVisibility(View.GONE);
						staticTextViewPractice.setVisibility(View.GONE);

					} else {
						userPractice.setVisibility(View.VISIBLE);
						staticTextViewPractice.setVisibility(View.VISIBLE);
						userPractice.setText(user.getPractice());
					}

				} else {
					userPractice.setVisibility(View.GONE);
					staticTextViewPractice.setVisibility(View.GONE);

				}
			}

			if (user.getRole() != null && user.getRole().trim().length() > 0
					&& !user.getRole().equalsIgnoreCase("null")) {
				userRole.setVisibility(View.VISIBLE);
				userRole.setText(user.getRole());
			} else {
				userRole.setVisibility(View.GONE);
			}
			if (user.getLocation() != null
					&& user.getLocation().trim().length() > 0
					&& !user.getLocation().equalsIgnoreCase("null")) {
				if (user.getContactType().equalsIgnoreCase("1")) {
					userLocation.setVisibility(View.GONE);
					staticTextViewLocation.setVisibility(View.GONE);

				} else {
					userLocation.setVisibility(View.VISIBLE);
					staticTextViewLocation.setVisibility(View.VISIBLE);
					userLocation.setText(user.getLocation());
				}

			} else {
				userLocation.setVisibility(View.GONE);
				staticTextViewLocation.setVisibility(View.GONE);

			}

		}
		// Status 0, 3 and 4 show a grey icon with no client type and hide last-seen; 1 shows
		// online with a green client type, though unify mode keeps a grey icon; 2 shows busy in
		// red.
		switch (user.getMCStatus()) {

		case 0:
			userMcIcon.setImageResource(R.drawable.away_gray);
			userClientType.setVisibility(View.GONE);
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				userMcIcon.setImageResource(R.drawable.away_gray);
				userClientType.setVisibility(View.GONE);

			} else {
				userMcIcon.setImageResource(R.drawable.call_on);
				userClientType.setVisibility(View.VISIBLE);
			}
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.VISIBLE);
				try {
					MCUtil.setLastSeenTime(actContext,
							mLastSeenTv,
							user.getLastActiveTime(),
							actContext.getResources().getColor(
									R.color.online_green), null);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			MCUtil.setUserClientType(actContext,
					userClientType, user.getLoginDeviceType(), actContext
							.getResources().getColor(R.color.green));

			break;
		case 2:
			userMcIcon.setImageResource(R.drawable.red_busy);
			userClientType.setVisibility(View.VISIBLE);
			MCUtil.setUserClientType(actContext,
					userClientType, user.getLoginDeviceType(), actContext
							.getResources().getColor(R.color.red));
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.VISIBLE);
				try {
					MCUtil.setLastSeenTime(actContext,
							mLastSeenTv,
							user.getLastActiveTime(),
							actContext.getResources().getColor(R.color.busy_red), null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
		case 3:
		case 4:
			userMcIcon.setImageResource(R.drawable.away_gray);
			userClientType.setVisibility(View.GONE);
			if (mLastSeenTv != null) {
				mLastSeenTv.setVisibility(View.GONE);
			}
			break;

		}
		// On-call 1 shows the on-call icon and 0 hides it; other values leave it unchanged.
		switch (user.getOnCallStatus()) {
		case 0:
			userOnCallIcon.setVisibility(View.GONE);
			break;

		case 1:
			userOnCallIcon.setImageResource(R.drawable.online_icon);
			userOnCallIcon.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// Contact type "1" replaces whatever status icon was chosen above with the department
		// icon.
		if (user.getContactType() != null && user.getContactType().equals("1")) {
			userMcIcon.setImageResource(R.drawable.ic_action_department);

		}

		// Department text is set only in MC mode and not for contact type "1", so otherwise it
		// keeps earlier text.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC && !"1".equalsIgnoreCase(user.getContactType()))
			userDepartment.setText(user.getDepartment());
		// Label chips and favourite state belong to the main card only.
		if (whichCard == CONTACT_CARD)
			setContactLabel(user, userTagLayout, user.getLabelList(),
					favoriteView);

	}

	/**
	 * True once setContactLabel has seen the Favorite label; a successful RemoveFavoriteFromUser
	 * clears it. It decides whether a tap on the main heart adds or removes the favourite.
	 */
	private boolean isfavorite;

	private void setContactLabel(final Address userDetails,
			final LinearLayout tagLayout, ArrayList<ContactLabel> labelList,
			LottieAnimationView animationView) {

		// The fragment listens to both hearts so onAnimationEnd can apply the pending progress.
		animationView.addAnimatorListener(this);
		fav_animation_view_virtualUser.addAnimatorListener(this);
		// Labels are sorted by ContactLabel's natural order before the chips are built.
		if (labelList != null)
			Collections.sort(labelList);
		tagLayout.removeAllViews();

		// These fields are what onAnimationEnd and RemoveFavoriteFromUser later update.
		this.animationView = animationView;
		animationViewVirtual = fav_animation_view_virtualUser;

		// while an animation runs, the final progress is applied in onAnimationEnd
		if (this.animationView.isAnimating()
				|| fav_animation_view_virtualUser.isAnimating()) {
			// While either heart animates, the empty state is only queued in progress; otherwise
			// both hearts are cleared now, and a Favorite label below fills them again.
			progress = 0;
		} else {
			this.animationView.setProgress(0.0f);
			this.fav_animation_view_virtualUser.setProgress(0.0f);
		}

		
		// An empty or null list leaves the tag section's visibility as it was.
		if (labelList != null && labelList.size() > 0) {
			actContext.findViewById(R.id.textview_contact_detail_tag_layout)
					.setVisibility(View.VISIBLE);
			actContext.findViewById(R.id.contact_detail_tag_layout_wrapper)
					.setVisibility(View.VISIBLE);


			for (ContactLabel element : labelList) {

				final TextView tagViewName = new TextView(actContext);
				tagViewName.setSingleLine(true);
				tagViewName.setEllipsize(TextUtils.TruncateAt.END);
				tagViewName.setMaxEms(15);
				tagViewName.setText(element.getLabelName());
				setLabelBackGround(element.getLabelColorId(), tagViewName);
				// Favorite is shown as filled hearts instead of a chip.
				if (element.getLabelName().equals("Favorite")) {
					isfavoriteVirtualUser = true;
					isfavorite = true;

					if (animationView.isAnimating()
							|| fav_animation_view_virtualUser.isAnimating()) {
						progress = 1;
					} else {
						animationView.setProgress(1.0f);
						fav_animation_view_virtualUser.setProgress(1.0f);

					}

				} else {
					tagLayout.addView(tagViewName);
				}

				// When Favorite is the only label there are no chips, so the tag section is
				// hidden.
				if (labelList.size() == 1
						&& element.getLabelName().equals(
								"Favorite")) {
					actContext.findViewById(
							R.id.textview_contact_detail_tag_layout)
							.setVisibility(View.GONE);
					actContext.findViewById(
							R.id.contact_detail_tag_layout_wrapper)
							.setVisibility(View.GONE);
				}

				// Tapping a chip asks whether to remove that label, looked up by its displayed
				// name.
				tagViewName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						deleteLabelAlert(userDetails, tagViewName.getText()
								.toString());
					}
				});

			}
		}
	}

	// Delete Label
	private void deleteLabelAlert(final Address userDetails,
			final String labelName) {

		// An action dialog with the title and message.
		final MCCustomDialog alertDialog = new MCCustomDialog(
				actContext, MCCustomDialog.ACTION_DIALOG, true, getString(R.string.Delete),
				getString(R.string.delete_label) + labelName
						+ getString(R.string.from_user));

		// Yes looks the label id up in storage by name and removes it from the contact in the
		// background; No only dismisses. The dialog text is the delete message, then the label
		// name, then the from-user text.
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog
				.setOnConfirmationListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						alertDialog.dismiss();
						try {
							int labelId = MobileCare.getMCStorage()
									.getLabel(labelName).getLabelId();
							new RemoveLabelFromUser(labelId).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									userDetails);

						} catch (UnavailableStorageException e) {
							e.printStackTrace();
						}

					}
				});
		alertDialog
				.setOnCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						alertDialog.dismiss();
					}
				});

		alertDialog.show();

	}

	/**
	 * Removes the Favorite label from either the contact or the covering user. The server call
	 * runs first, then the local mapping is deleted; an exception in the server call skips the
	 * local delete and leaves result null.
	 */
	private class RemoveFavoriteFromUser extends
			AsyncTask<Address, Void, String> {
		private final int labelId;
		boolean isVertualUser;
		String userId;

		public RemoveFavoriteFromUser(int labelId, String userId,
				boolean isVertualUser) {
			this.labelId = labelId;
			this.userId = userId;
			this.isVertualUser = isVertualUser;
		}

		@Override
		protected String doInBackground(Address... params) {

			String result = null;

			try {
				result = MCController.getInstance().removeLabelFrom(labelId,
						userId);
				MobileCare.getMCStorage().deleteLabelMap(labelId, userId);

			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (result != null && result.equalsIgnoreCase("success")) {

				// Success refetches the record and clears both favourite flags so the next tap
				// adds again.
				fetchUserDetails();
				isfavoriteVirtualUser = false;
				isfavorite = false;

			} else {
				Toast.makeText(actContext, R.string.remove_label_msg,
						Toast.LENGTH_SHORT).show();
				// On failure both hearts are filled again, undoing the immediate clear done by the
				// tap.
				animationView.setProgress(1.0f);
				animationViewVirtual.setProgress(1.0f);
			}

		}

	}

	/**
	 * Removes the label with the given id from mUserId on the server and then from local storage;
	 * success refetches the record, and failure shows a toast.
	 */
	private class RemoveLabelFromUser extends AsyncTask<Address, Void, String> {
		private final int labelId;

		public RemoveLabelFromUser(int labelId) {
			this.labelId = labelId;
		}

		@Override
		protected String doInBackground(Address... params) {

			String result = null;

			try {
				result = MCController.getInstance().removeLabelFrom(labelId,
						mUserId);
				MobileCare.getMCStorage().deleteLabelMap(labelId, mUserId);

			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (result != null && result.equalsIgnoreCase("success")) {
				fetchUserDetails();

			} else {
				Toast.makeText(actContext, R.string.remove_label_msg,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Loads all stored labels and drops those already on mUSerDetail. With none left, or none
	 * stored, or storage unavailable (a null result), it opens the create-label popup; otherwise
	 * tablets open that popup with its list and phones open the picker.
	 */
	public class GetLabelList extends
			AsyncTask<String, Void, ArrayList<ContactLabel>> {

		ArrayList<ContactLabel> availablelabelList;

		@Override
		protected ArrayList<ContactLabel> doInBackground(String... params) {

			try {
				availablelabelList = MobileCare.getMCStorage()
						.getLabelList();

			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return availablelabelList;

		}

		@Override
		protected void onPostExecute(final ArrayList<ContactLabel> result) {
			super.onPostExecute(result);

			if (result == null || result.size() <= 0) {

				newlabelPopup();

			} else {

				ArrayList<ContactLabel> existingLabelList = mUSerDetail
						.getLabelList();
				ArrayList<Integer> indexList = new ArrayList<Integer>();
				for (ContactLabel existingLabel : existingLabelList) {

					for (int i = 0; i < result.size(); i++) {

						if (existingLabel.getLabelId() == result.get(i)
								.getLabelId()) {

							indexList.add(i);

						}

					}

				}

				// remove labels already assigned, highest index first
				Collections.sort(indexList);
				Collections.reverse(indexList);
				for (int i : indexList) {

					result.remove(i);
				}

				mAvailablelabelList = result;

				if (result.size() > 0) {

					if (MobileCare.sIsTablet)
						newlabelPopup();
					else {
						// The phone picker is placed just below the message button: window
						// position (40, 900) with height 120 gives the point (40, 1020), and the
						// button's width is passed as the width.
						int[] conation = new int[2];
						mContactMessage.getLocationInWindow(conation);

						int height = mContactMessage.getHeight();
						int rightPadding = (mContactMessage.getRight() - mContactMessage
								.getLeft());

						Point point = new Point();
						point.x = conation[0];
						point.y = conation[1] + height;

						showLabelPopup(result, point, rightPadding);

					}

				} else {

					newlabelPopup();

				}

			}
		}
	}

	/**
	 * Colour index 0 to 8 follows the swatch order: it sets the text colour, a box background and
	 * a trailing cross icon. Index 6 reuses the orange text on a yellow box. Any other value gets
	 * only the grey box, and the null icon clears the trailing drawable.
	 */
	private void setLabelBackGround(int i, TextView tagViewName) {
		Drawable img = null;

		switch (i) {
		case 0:

			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.steel_green));
			tagViewName.setBackgroundResource(R.drawable.steel_green_box);
			img = actContext.getResources().getDrawable(R.drawable.steel_green_cross);
			break;

		case 1:
			tagViewName
					.setTextColor(actContext.getResources().getColor(R.color.green));
			tagViewName.setBackgroundResource(R.drawable.green_box);
			img = actContext.getResources().getDrawable(R.drawable.green_cross);
			break;

		case 2:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.royal_blue));
			tagViewName.setBackgroundResource(R.drawable.royal_blue_box);
			img = actContext.getResources().getDrawable(R.drawable.royal_blue_cross);
			break;

		case 3:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.purple));
			tagViewName.setBackgroundResource(R.drawable.purple_box);
			img = actContext.getResources().getDrawable(R.drawable.purple_cross);
			break;

		case 4:

			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.steel_blue));
			tagViewName.setBackgroundResource(R.drawable.steel_blue_box);
			img = actContext.getResources().getDrawable(R.drawable.steel_blue_cross);
			break;

		case 5:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.orange));
			tagViewName.setBackgroundResource(R.drawable.orange_box);
			img = actContext.getResources().getDrawable(R.drawable.orange_cross);
			break;

		case 6:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.orange));
			tagViewName.setBackgroundResource(R.drawable.yellow_box);
			img = actContext.getResources().getDrawable(R.drawable.yellow_cross);
			break;

		case 7:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.red));
			tagViewName.setBackgroundResource(R.drawable.red_box);
			img = actContext.getResources().getDrawable(R.drawable.red_cross);
			break;

		case 8:
			tagViewName.setTextColor(actContext.getResources().getColor(
					R.color.grey));
			tagViewName.setBackgroundResource(R.drawable.grey_box);
			img = actContext.getResources().getDrawable(R.drawable.cross_icon);
			break;

		default:
			tagViewName.setBackgroundResource(R.drawable.grey_box);
			break;

		}

		tagViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
				null);

	}

	/**
	 * Handles the header back controls, the call, video, message and tag buttons, and the any-doc
	 * variants of call and message.
	 */
	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {
		case R.id.title_left_view:
		case R.id.title_left_view_word:
			// On tablets opened from a message the activity is told through the callback;
			// otherwise the activity finishes.
			if (MobileCare.sIsTablet && isFromMessage) {
				mBackButtonPressCallback.onBackButtonPressed();
			} else {
				getActivity().finish();
			}
			break;

		case R.id.contact_video_call:
			// Login device type 1 may only be called when web calling is enabled; any other type
			// is called directly.
			if (mUSerDetail.getLoginDeviceType() == 1) {
				if (MCController.getInstance().isWebCallingEnabled()) {

					MCCallScreen.actionOutgoingCall(actContext, true,
							mUSerDetail.getFullName(), mUSerDetail.getUserId());

				} else {
					Toast.makeText(actContext, R.string.msg_we_calling_enabled,
							Toast.LENGTH_SHORT).show();
				}

			} else {

				MCCallScreen.actionOutgoingCall(actContext, true,
						mUSerDetail.getFullName(), mUSerDetail.getUserId());

			}

			break;
		case R.id.contact_call:
		case R.id.contact_call_any_doc:
		case R.id.audio_call_layout_any_doc:
		case R.id.contact_call_label_any_doc:

			// Native contacts are called by their number. App users of contact type "1" are called
			// by phone number and all others by user id, with the same device type 1 check as
			// video.
			if (mNativeContactId == null) {
				if (mUSerDetail.getLoginDeviceType() == 1) {
					if (MCController.getInstance().isWebCallingEnabled()) {

						if (mUSerDetail.getContactType() != null && mUSerDetail.getContactType().equals("1"))
							MCCallScreen.actionOutgoingCall(actContext, false,
									mUSerDetail.getFullName(),
									mUSerDetail.getPhoneNumber());
						else
							MCCallScreen.actionOutgoingCall(actContext, false,
									mUSerDetail.getFullName(),
									mUSerDetail.getUserId());
					} else {
						Toast.makeText(actContext,
								R.string.msg_we_calling_enabled,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					if (mUSerDetail.getContactType() != null && mUSerDetail.getContactType().equals("1"))
						MCCallScreen.actionOutgoingCall(actContext, false,
								mUSerDetail.getFullName(),
								mUSerDetail.getPhoneNumber());
					else
						MCCallScreen.actionOutgoingCall(actContext, false,
								mUSerDetail.getFullName(),
								mUSerDetail.getUserId());

				}
			} else {
				// normal contact number

				MCCallScreen.actionOutgoingCall(actContext, false,
						mNativeContactName, mNativeContactNumber);
			}

			break;

		case R.id.contact_message:
		case R.id.contact_message_label_any_doc:
		case R.id.message_layout_any_doc:
		case R.id.contact_message_any_doc:
			// Unify mode opens a chat with a Contact built from mUSerDetail, whose id is mapped
			// through getUserFromMultipleDomainUser.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				Contact tempContact = new Contact();
				tempContact.setFirstName(mUSerDetail.getFirstName());
				tempContact.setLastName(mUSerDetail.getLastName());
				tempContact.setUserId(MCController.getInstance()
						.getUserFromMultipleDomainUser(mUSerDetail.getUserId()));
				tempContact.setTitle(mUSerDetail.getTitle());
				tempContact
						.setMCStatus(MCUtil.getUserAwayStatus(mUSerDetail
								.getMCStatus()));
				tempContact.setSipStatus(mUSerDetail.getSipStatus());
				MCChatScreen.actionViewChat(actContext,
						tempContact, tempContact.getUserId());
			} else {
				if (MobileCare.sIsTablet) {

					String tagName = null;
					Contact tempContact;
					if (mNativeContactId == null) {
						// Messaging a covering record that is the signed-in user is refused with a
						// toast. Otherwise the message is tagged "type::VU-" plus the covering
						// user's first and last name, so first "A" and last "B" give
						// "type::VU-AB".
						if (mUSerDetail.isCovering007()) {

							if (mUSerDetail.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())){
								Toast.makeText(actContext,actContext.getString(R.string.self_message_error) , Toast.LENGTH_LONG).show();
								return;
							}

							tagName = "type::VU-"
									+ mUSerDetail.getUser007().getFirstName()
									+ mUSerDetail.getUser007().getLastName();
						}
						tempContact = new Contact(
								mUSerDetail.getUserId(),
								mUSerDetail.getTitle(),
								mUSerDetail.getFirstName(),
								mUSerDetail.getLastName(),
								mUSerDetail.getMCStatus(),
								mUSerDetail.getSipStatus());
					} else {
						// A native contact becomes a Contact keyed by its number, with a SIM or
						// PHONE phone-book type chosen by mIsSimContact.
						tempContact = new Contact(
								mNativeContactNumber, null,
								null, mNativeContactName,
								mIsSimContact ? Address.PhoneBookType.SIM
										: Address.PhoneBookType.PHONE,
										1,
										0);
					}
					if (tagName != null) {
						MCTMessageContainer.actionMCNewTagMsg(getActivity(),
								tagName, tempContact);
					} else {
						MCTMessageContainer.actionMCNewMsg(getActivity(),
								tempContact);
					}

				} else {
					if (mNativeContactId == null) {
						if (mUSerDetail.isCovering007()) {
							if (mUSerDetail.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())){
								Toast.makeText(actContext,actContext.getString(R.string.self_message_error) , Toast.LENGTH_LONG).show();
								return;
							}
							String tagName = "type::VU-"
									+ mUSerDetail.getUser007().getFirstName()
									+ mUSerDetail.getUser007().getLastName();
							MCConversationScreen.actionComposeNewTagMessage(
									actContext,tagName,
									mUSerDetail.getUserId(),
									mUSerDetail.getTitle(),
									mUSerDetail.getFirstName(),
									mUSerDetail.getLastName(),
									false,
									MCUtil.getUserAwayStatus(mUSerDetail.getMCStatus()));
						} else {
							MCConversationScreen.actionComposeNewMessage(
									actContext,
									mUSerDetail.getUserId(),
									mUSerDetail.getTitle(),
									mUSerDetail.getFirstName(),
									mUSerDetail.getLastName(),
									false,
									MCUtil.getUserAwayStatus(mUSerDetail.getMCStatus()));
						}
					} else {

						MCConversationScreen.actionComposeNewMessage(actContext,
								mNativeContactNumber, null, null, mNativeContactName, false,
								1);
					}

				}
			}
			break;

		case R.id.label_layout:
		case R.id.contact_tag:
			// On tablets the keyboard is hidden before GetLabelList decides which label popup to
			// show.
			if (MobileCare.sIsTablet)
				MCUtil.hideKeyboard(actContext, mHeaderLeft);
			new GetLabelList().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

			break;

		default:
			break;
		}

	}

	/**
	 * Prefers the id of the argument record; otherwise returns mUserId, which is assigned only
	 * from that record, so native contacts give null.
	 */
	public String getUserId() {
		if (mUserDetails == null) {
			return mUserId;
		} else {
			return mUserDetails.getUserId();
		}

	}

}
