/*
 * Displays Address entries as contact rows, picking one of two row layouts by app mode and caching
 * each row's child views in a holder kept as the view's tag. bindView styles each row by address
 * kind, presence and on-call status. With the long constructor and isClinician set, rows also get
 * call and message actions that dismiss the selection dialog and open a call or message carrying
 * the patient and report fields. AddressFilter swaps mData for a subset of orig, and getCount and
 * getView read only mData, so the list shows whatever the filter last published.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.User007;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MCUserTabAdapter extends BaseAdapter implements Filterable {

	private final Activity mActivity;
	private ArrayList<Address> mData;
	/**
	 * Static, so it is shared by every instance; each construction overwrites it with the inflater
	 * of the newest Activity.
	 */
	private static LayoutInflater inflater;
	private final UserAvtarDownloader userAvtarDownloader;

	private AddressFilter filter;
	/**
	 * Unfiltered source list for AddressFilter, while mData holds what is shown. For a non-null
	 * argument both fields start as the same list instance.
	 */
	private ArrayList<Address> orig;
	/**
	 * Set only by the long constructor; with the short one this and the patient and report fields
	 * stay null and isClinician stays false, so no action layouts are shown.
	 */
	private Dialog clinicianSelectionPoup;
	private boolean isClinician;
	private String patientId;
	private String patientMRN;
	private String patientName;
	private String reportId;
	private String reportName;
	private String labReportId;
	private String orderType;
	private String orderNumber;
	private boolean isSearchMode;

	/**
	 * Rebuilt from scratch on each group-message tap, so it never carries recipients from an
	 * earlier tap.
	 */
	private HashMap<String, Contact> recipientMap = null;

	public MCUserTabAdapter(Activity activity, ArrayList<Address> mData) {
		super();
		if (mData != null) {
			this.mData = mData;
			orig = mData;
		} else {
			// A null argument gives two separate empty lists rather than one shared instance.
			this.mData = new ArrayList<Address>();
			orig = new ArrayList<Address>();
		}
		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		userAvtarDownloader = UserAvtarDownloader.getInstance();
		// The downloader is a shared instance, so each adapter construction resets its placeholder
		// bitmap.
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));
		filter = new AddressFilter();
	}

	public MCUserTabAdapter(Activity mActivity, ArrayList<Address> mData, Dialog clinicianSelectionPoup,
			boolean isClinician, String patientId, String patientMRN, String patientName, String reportId,
			String reportName, String labReportId, String orderType, String orderNumber, boolean isSearchMode) {
		// Chaining first ensures the lists, inflater, downloader and filter exist before the extra
		// fields are stored.
		this(mActivity, mData);
		this.clinicianSelectionPoup = clinicianSelectionPoup;
		this.isClinician = isClinician;
		this.patientId = patientId;
		this.patientMRN = patientMRN;
		this.patientName = patientName;
		this.reportId = reportId;
		this.reportName = reportName;
		this.labReportId = labReportId;
		this.orderType = orderType;
		this.orderNumber = orderNumber;
		this.isSearchMode = isSearchMode;
	}

	@Override
	public int getCount() {
		if (mData != null)
			return mData.size();
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		// A null slot is returned as a new empty Address, so this never returns null; an
		// out-of-range pos still throws from ArrayList.
		Address listRowData = mData.get(pos);
		if (listRowData == null) {
			return new Address();
		}
		return listRowData;
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so the same contact can get a different id after filtering.
		return pos;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				vi = inflater.inflate(R.layout.all_contact_list_row_unify, null);
			} else {
				vi = inflater.inflate(R.layout.all_contact_list_row, null);
			}
		}
		// A recycled row already carries its holder, so findViewById runs only once per inflated
		// view.
		MCStaticClasses.MyContactListHolder lh = (MCStaticClasses.MyContactListHolder) vi.getTag();
		if (lh == null) {
			lh = new MCStaticClasses.MyContactListHolder();
			initializeView(lh, vi);
		}

		// Reads mData directly, not through getItem, so the empty-Address substitution does not
		// apply here and entries are expected to be non-null.
		Address listRowData = mData.get(position);
		bindView(lh, position, listRowData);
		return vi;
	}

	/**
	 * Branches are tested in order: covering entry, "no user found" placeholder, address type 1,
	 * address type 6, phone-book PHONE entry, then directory user. Every branch except the last
	 * returns early, so only directory users reach the department check at the end.
	 */
	private void bindView(MCStaticClasses.MyContactListHolder viewHolder, int position, final Address listRowData) {
		// Covering rows show the user link icon, hide the whole status icon area and use an empty
		// title when formatting the name.
		if (listRowData.isCovering007()) {
			User007 user007 = listRowData.getUser007();
			viewHolder.profilePic.setImageResource(R.drawable.avatar);
			String name = MCUtil.formatName("", user007.getFirstName(), user007.getLastName());
			viewHolder.contactFullName.setText(name);
			viewHolder.role.setText(user007.getDepartment());
			viewHolder.userLink.setVisibility(View.VISIBLE);
			viewHolder.contactRightLayout.setVisibility(View.GONE);
			if (isClinician) {
				showActionLayouts(viewHolder, listRowData);
			}
			return;
		}

		// Recycled holders may still carry the covering or placeholder visibilities, so these
		// views are made visible again before normal styling.
		viewHolder.userLink.setVisibility(View.GONE);
		viewHolder.contactRightLayout.setVisibility(View.VISIBLE);
		viewHolder.profilePic.setVisibility(View.VISIBLE);
		viewHolder.mcStatusPic.setVisibility(View.VISIBLE);
		viewHolder.contactOnCallPic.setVisibility(View.VISIBLE);
		String fullName = MCUtil.formatName(listRowData.getTitle(), listRowData.getFirstName(),
				listRowData.getLastName());
		viewHolder.contactFullName.setText(fullName);

		// The placeholder row is recognised by its last name containing the localised "no user
		// found" text; this needs a non-null last name.
		if (listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
			viewHolder.profilePic.setVisibility(View.INVISIBLE);
			viewHolder.mcStatusPic.setVisibility(View.INVISIBLE);
			viewHolder.contactOnCallPic.setVisibility(View.INVISIBLE);
			viewHolder.contactDepartment.setVisibility(View.GONE);
			viewHolder.contactSelect.setVisibility(View.GONE);
			viewHolder.clientTypeView.setVisibility(View.GONE);
			return;
		}
		if (listRowData.getAddressType() == 1) {
			viewHolder.profilePic.setImageResource(R.drawable.avatar);
			// Resource id 0 clears any icon left over from a recycled row.
			viewHolder.mcStatusPic.setImageResource(0);
			viewHolder.contactOnCallPic.setImageResource(0);
			viewHolder.contactDepartment.setVisibility(View.GONE);
			viewHolder.onCallLayout.setVisibility(View.GONE);
			return;
		} else if (listRowData.getAddressType() == 6) {
			viewHolder.profilePic.setImageResource(R.drawable.avatar);
			String idtfrMainLbl = listRowData.getPhoneNumberType();
			viewHolder.role.setVisibility(View.VISIBLE);
			// The label is joined straight to the number, so a label "Mobile: " with number
			// "5551234" shows "Mobile: 5551234"; a null label or the literal text "null" leaves
			// the role text unchanged.
			if (idtfrMainLbl != null && !idtfrMainLbl.equalsIgnoreCase("null")) {
				viewHolder.role.setText(idtfrMainLbl + listRowData.getPhoneNumber());
			}
			viewHolder.mcStatusPic.setImageResource(R.drawable.secure_msg);
			viewHolder.contactOnCallPic.setImageResource(0);
			viewHolder.contactDepartment.setVisibility(View.GONE);
			viewHolder.onCallLayout.setVisibility(View.GONE);
			viewHolder.clientTypeView.setVisibility(View.GONE);
			try {
				// Long.parseLong also throws NumberFormatException on null, so a null or
				// non-numeric id falls to the catch and keeps the avatar.
				long userId = Long.parseLong(listRowData.getUserId());
				MCPBController.getInstance().loadContactPhoto(mActivity, userId, Address.PhoneBookType.PHONE,
						viewHolder.profilePic, fullName);
			} catch (NumberFormatException ne) {
				// not a phone book id, keep the placeholder avatar
			}
			return;
		} else if (listRowData.getPhnBookType() == Address.PhoneBookType.PHONE) {
			viewHolder.profilePic.setImageResource(R.drawable.avatar);
			viewHolder.mcStatusPic.setImageResource(R.drawable.red_busy);
			viewHolder.contactOnCallPic.setImageResource(0);
			viewHolder.contactDepartment.setVisibility(View.GONE);
			viewHolder.onCallLayout.setVisibility(View.GONE);
			return;
		} else {
			if (listRowData.getUserId() != null) {
				
				// An id containing "@" is fetched by the avatar downloader using the last-updated
				// time; any other id is tried as a numeric phone-book id, and the department line
				// is hidden for it.
				if (listRowData.getUserId().contains("@")) {
					userAvtarDownloader.downloadUserAvtar(listRowData.getUserId(), listRowData.getAvtarLastUpdatedTime(),
							viewHolder.profilePic, fullName);
				} else {
					try {
						long userId = Long.parseLong(listRowData.getUserId());
						MCPBController.getInstance().loadContactPhoto(mActivity, userId, Address.PhoneBookType.PHONE,
								viewHolder.profilePic, fullName);
					} catch (NumberFormatException ne) {
						// not a phone book id, keep the placeholder avatar
					}
					viewHolder.contactDepartment.setVisibility(View.GONE);
				}
			}
			int status = listRowData.getMCStatus();
			// Status values not listed here leave the icon and client-type view as they were set
			// before this call.
			switch (status) {
			case MCConstants.MC_OFF_LINE:
				viewHolder.mcStatusPic.setImageResource(R.drawable.away_gray);
				viewHolder.clientTypeView.setVisibility(View.GONE);
				break;
			case MCConstants.MC_AVAILABLE:
				// In this app mode an available user gets the gray icon with the client type
				// hidden, yet setUserClientType below still runs with the green colour.
				if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC_UNIFY) {
					viewHolder.mcStatusPic.setImageResource(R.drawable.away_gray);
					viewHolder.clientTypeView.setVisibility(View.GONE);
				} else {
					viewHolder.mcStatusPic.setImageResource(R.drawable.call_on);
					viewHolder.clientTypeView.setVisibility(View.VISIBLE);
				}

				MCUtil.setUserClientType(mActivity, viewHolder.clientTypeView, listRowData.getLoginDeviceType(),
						mActivity.getResources().getColor(R.color.green));
				break;
			case MCConstants.MC_BUSY:
				viewHolder.mcStatusPic.setImageResource(R.drawable.red_busy);
				viewHolder.clientTypeView.setVisibility(View.VISIBLE);

				MCUtil.setUserClientType(mActivity, viewHolder.clientTypeView, listRowData.getLoginDeviceType(),
						mActivity.getResources().getColor(R.color.red));
				break;
			case MCConstants.MC_DND:
			case MCConstants.MC_AWAY:
				viewHolder.mcStatusPic.setImageResource(R.drawable.away_gray);
				viewHolder.clientTypeView.setVisibility(View.GONE);
				break;
			case 6:
				viewHolder.mcStatusPic.setImageResource(R.drawable.secure_msg);
				viewHolder.clientTypeView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			status = listRowData.getOnCallStatus();
			// Only ONCALL_AVAILABLE shows the on-call icon, and only ONCALL_OFF_LINE hides it;
			// other values leave it unchanged.
			switch (status) {
			case MCConstants.ONCALL_AVAILABLE:
				viewHolder.contactOnCallPic.setImageResource(R.drawable.online_icon);
				viewHolder.contactOnCallPic.setVisibility(View.VISIBLE);
				break;
			case MCConstants.ONCALL_OFF_LINE:
				viewHolder.contactOnCallPic.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		
			// A missing, empty or literal "null" role hides the role line unless a selection
			// dialog exists and a clinician type is known. With both present, role "Nurse" and
			// type "RN" show "Nurse | RN".
			if (listRowData.getRole() == null || listRowData.getRole().length() <= 0
					|| listRowData.getRole().equals("null")) {
				viewHolder.role.setVisibility(View.GONE);
				if (clinicianSelectionPoup != null && listRowData.getClinitianType() != null
						&& !listRowData.getClinitianType().equalsIgnoreCase("null")) {
					viewHolder.role.setText(listRowData.getClinitianType());
					viewHolder.role.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.role.setVisibility(View.VISIBLE);
				viewHolder.role.setText(listRowData.getRole());
				if (clinicianSelectionPoup != null && listRowData.getClinitianType() != null
						&& !listRowData.getClinitianType().equalsIgnoreCase("null")) {
					viewHolder.role.setText(listRowData.getRole() + " | " + listRowData.getClinitianType());
				}
			}
			viewHolder.contactDepartment.setVisibility(View.VISIBLE);
			viewHolder.contactDepartment.setText(listRowData.getDepartment());

			if (isClinician) {
				if (isSearchMode) {
					viewHolder.groupMessageLayout.setVisibility(View.GONE);
					viewHolder.groupMessageView.setVisibility(View.GONE);
				} else {
					viewHolder.groupMessageLayout.setVisibility(View.VISIBLE);
					viewHolder.groupMessageView.setVisibility(View.VISIBLE);
				}

				showActionLayouts(viewHolder, listRowData);
			}

		}
		// Contact type "1" is a department contact: it gets the department icon, and clinicians
		// see a notice instead of the role.
		if (listRowData.getContactType() != null && listRowData.getContactType().equals("1")) {
			viewHolder.mcStatusPic.setImageResource(R.drawable.ic_action_department);
			viewHolder.clientTypeView.setVisibility(View.INVISIBLE);
			if (isClinician) {
				viewHolder.role.setText(R.string.dept_contact_not_supported);
				viewHolder.role.setVisibility(View.VISIBLE);
			} else {
				viewHolder.role.setVisibility(View.GONE);
			}

		} else {
			viewHolder.clientTypeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the video call, audio call and message action layouts for a contact.
	 */
	private void showActionLayouts(MCStaticClasses.MyContactListHolder holder, final Address listRowData) {
		// Video needs a license that is both enabled and unexpired.
		if (MCLicenseManager.isVideoEnabled() && (!MCLicenseManager.isVideoExpired())) {
			holder.videoCallLayout.setVisibility(View.VISIBLE);
		} else {
			holder.videoCallLayout.setVisibility(View.GONE);
		}

		holder.contactActionLayout.setVisibility(View.VISIBLE);
		// A null contact type is treated as not a department contact. Department
		// contacts get every action hidden and no listeners set.
		if ("1".equals(listRowData.getContactType())) {
			holder.videoCallLayout.setVisibility(View.GONE);
			holder.videoCallView.setVisibility(View.GONE);
			holder.messageLayout.setVisibility(View.GONE);
			holder.messageView.setVisibility(View.GONE);
			holder.groupMessageLayout.setVisibility(View.GONE);
			holder.groupMessageView.setVisibility(View.GONE);
			holder.audioCallView.setVisibility(View.GONE);
			holder.audioCallLayout.setVisibility(View.GONE);
		} else {
			// Listeners are set again on each bind and capture this row's Address, so a recycled
			// row acts on the contact now shown. Layout and inner text view each get a listener,
			// so a tap on either works.
			holder.videoCallLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					callUser(true, listRowData);
				}
			});

			holder.videoCallView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					callUser(true, listRowData);
				}
			});

			holder.messageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					messageUser(listRowData);
				}
			});

			holder.messageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					messageUser(listRowData);
				}
			});

			holder.groupMessageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					messageToGroup(listRowData);
				}
			});

			holder.groupMessageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					messageToGroup(listRowData);
				}
			});

			holder.audioCallLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					callUser(false, listRowData);
				}
			});

			holder.audioCallView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View viewClicked) {
					MCUtil.performClickVibrate();
					callUser(false, listRowData);
				}
			});

			holder.videoCallLayout.setVisibility(View.VISIBLE);
			holder.videoCallView.setVisibility(View.VISIBLE);
			holder.messageLayout.setVisibility(View.VISIBLE);
			holder.messageView.setVisibility(View.VISIBLE);
			holder.groupMessageLayout.setVisibility(View.VISIBLE);
			holder.groupMessageView.setVisibility(View.VISIBLE);
			holder.audioCallView.setVisibility(View.VISIBLE);
			holder.audioCallLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds recipients from every row now in mData, which is the filtered list, keyed by user id,
	 * so duplicate ids collapse to one entry. The tapped row matters only when exactly one
	 * recipient exists.
	 */
	private void messageToGroup(Address listRowData) {
		recipientMap = new HashMap<String, Contact>();
		for (Address address : mData) {
			recipientMap.put(address.getUserId(), new Contact(address.getUserId(), address.getTitle(),
					address.getFirstName(), address.getLastName()));
		}
		ParcelableMap contactsMap = new ParcelableMap<>(recipientMap);
		// With a single recipient that is the app user, messaging is refused; otherwise the
		// message opens with that contact's away status.
		if (recipientMap.size() == 1) {
			if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(listRowData.getUserId())) {
				Toast.makeText(mActivity, R.string.err_msg_message_self, Toast.LENGTH_SHORT).show();
				return;
			} else {
				int mcStatus = MCUtil.getUserAwayStatus(listRowData.getMCStatus());
				MCTMessageContainer.actionNewPatientAttachmentMsg(mActivity, contactsMap, patientId, patientMRN,
						patientName, reportId, reportName, labReportId, orderType, orderNumber, mcStatus);
			}
		} else {
			if (clinicianSelectionPoup != null) {
				clinicianSelectionPoup.dismiss();
			}
			// Removes the app user by a case-insensitive id match. For rows A, B and self, two
			// remain and the fixed status 1 is passed; for rows self and B, one remains and B's
			// status is used.
			Iterator<String> iterator = recipientMap.keySet().iterator();
			while (iterator.hasNext()) {
				String userId = iterator.next();
				if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(userId)) {
					iterator.remove();
				}
			}

			if (recipientMap.size() == 1) {
				String key = recipientMap.keySet().iterator().next();
				int mcStatus = MCUtil.getUserAwayStatus(recipientMap.get(key).getMCStatus());
				MCTMessageContainer.actionNewPatientAttachmentMsg(mActivity, contactsMap, patientId, patientMRN,
						patientName, reportId, reportName, labReportId, orderType, orderNumber, mcStatus);
			} else {
				MCTMessageContainer.actionNewPatientAttachmentMsg(mActivity, contactsMap, patientId, patientMRN,
						patientName, reportId, reportName, labReportId, orderType, orderNumber, 1);
			}
		}
	}

	/**
	 * Rows with login device type 1 are blocked with a toast when web calling is off; the dialog
	 * is not dismissed in that case.
	 */
	private void callUser(boolean isVideoCall, Address listRowData) {
		// web clients can only be called when web calling is enabled
		if (listRowData.getLoginDeviceType() == 1
				&& !MCController.getInstance().isWebCallingEnabled()) {
			Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
			return;
		}
		if (clinicianSelectionPoup != null) {
			clinicianSelectionPoup.dismiss();
		}
		// The patient and report fields become one header string sent with the outgoing call; with
		// the short constructor they are all null.
		String patientDetails = EChartReportAttachment.getReportAttachmentHeader(patientId, patientMRN, patientName,
				reportId, reportName, labReportId, orderType, orderNumber, null);
		
		MCCallScreen.actionOutgoingCallWithAttachment(mActivity, isVideoCall, listRowData.getFullName(),
				listRowData.getUserId(), patientDetails);
	}

	private void messageUser(Address listRowData) {
		// Self is detected by a case-insensitive user id match, and only the toast is shown.
		if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(listRowData.getUserId())) {
			Toast.makeText(mActivity, R.string.err_msg_message_self, Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (clinicianSelectionPoup != null) {
				clinicianSelectionPoup.dismiss();
			}
			// This Contact also carries presence and SIP status, unlike the four-field contacts
			// built for group messages.
			Contact c = new Contact(listRowData.getUserId(), listRowData.getTitle(), listRowData.getFirstName(),
					listRowData.getLastName(), listRowData.getMCStatus(), listRowData.getSipStatus());
			MCTMessageContainer.actionNewPatientAttachmentMsg(mActivity, c, patientId, patientMRN, patientName,
					reportId, reportName, labReportId, orderType, orderNumber);
		}
	}

	/**
	 * Both row layouts must define all these ids; a missing one leaves a null field that bindView
	 * will dereference.
	 */
	private void initializeView(MCStaticClasses.MyContactListHolder mContactListHolder, View vi) {
		mContactListHolder.profilePic = (ImageView) vi.findViewById(R.id.contact_list_profile_icon);
		mContactListHolder.contactFullName = (TextView) vi.findViewById(R.id.contact_full_name);
		mContactListHolder.role = (TextView) vi.findViewById(R.id.contact_role);
		mContactListHolder.userLink = (ImageView) vi.findViewById(R.id.user_link);
		mContactListHolder.contactDepartment = (TextView) vi.findViewById(R.id.contact_department);

		mContactListHolder.mcStatusPic = (ImageView) vi.findViewById(R.id.msg_status_icon);
		mContactListHolder.contactOnCallPic = (ImageView) vi.findViewById(R.id.call_status_icon);
		mContactListHolder.contactRowParentLayout = (LinearLayout) vi.findViewById(R.id.contact_row_parent_layout);
		mContactListHolder.onCallLayout = (LinearLayout) vi.findViewById(R.id.oncall_layout);

		mContactListHolder.contactActionLayout = (LinearLayout) vi.findViewById(R.id.contact_action_layout);
		mContactListHolder.videoCallLayout = (RelativeLayout) vi.findViewById(R.id.dialog_video_call_layout);
		mContactListHolder.videoCallView = (TextView) vi.findViewById(R.id.dialog_contact_video_call);

		mContactListHolder.audioCallLayout = (RelativeLayout) vi.findViewById(R.id.dialog_audio_call_layout);
		mContactListHolder.audioCallView = (TextView) vi.findViewById(R.id.dialog_contact_call);

		mContactListHolder.messageLayout = (RelativeLayout) vi.findViewById(R.id.dialog_message_layout);
		mContactListHolder.messageView = (TextView) vi.findViewById(R.id.dialog_contact_message);

		mContactListHolder.groupMessageLayout = (RelativeLayout) vi.findViewById(R.id.dialog_grp_message_layout);
		mContactListHolder.groupMessageView = (TextView) vi.findViewById(R.id.dialog_grp_contact_message);

		mContactListHolder.clientTypeView = (TextView) vi.findViewById(R.id.contact_client_type);
		mContactListHolder.contactRightLayout = (LinearLayout) vi.findViewById(R.id.status_icon_layout);
		// Storing the holder as the tag is what lets getView skip this lookup on reuse.
		vi.setTag(mContactListHolder);
	}

	/**
	 * Matching is a case-sensitive substring test on user id, title, first name and last name. A
	 * null field does not match.
	 */
	private class AddressFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Address> filtered = new ArrayList<Address>();

			// When orig is null, the filter falls back to the list now shown.
			if (orig == null) {
				orig = mData;
			}
			// A null constraint returns the full list.
			if (constraint != null) {
				if (orig != null && orig.size() > 0) {
					for (final Address p : orig) {
						// Matching is case-sensitive, so "ann" matches "Joanna" but not "Ann". An
						// empty constraint matches every row with at least one non-null field,
						// since contains("") is true.
						if (matches(p.getUserId(), constraint) || matches(p.getTitle(), constraint)
								|| matches(p.getFirstName(), constraint) || matches(p.getLastName(), constraint)) {
							filtered.add(p);
						}
					}
				}
				// A new list is returned, so orig stays whole and each later filter starts again
				// from the full list.
				results.values = filtered;
			} else {
				// A null constraint publishes orig itself, so mData and orig become the same
				// instance again.
				results.values = orig;
			}
			return results;
		}

		private boolean matches(String value, CharSequence constraint) {
			return value != null && value.contains(constraint);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The unchecked cast holds because performFiltering always stores an ArrayList of
			// Address.
			mData = (ArrayList<Address>) results.values;
			notifyDataSetChanged();
		}
	}
}
