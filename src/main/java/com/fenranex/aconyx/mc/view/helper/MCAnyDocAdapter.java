/*
 * Adapts a list of Address entries into contact rows, with an optional check box for picker use.
 * getView inflates one of two row layouts depending on the app mode, and caches the child views in
 * a MyContactListHolder kept in the row tag. It then sets the check box from the list's checked
 * state and hands the row to bindView. bindView resets the reused row views, collapses a row whose
 * last name carries the no-user-found text, and fills in phone-book entries with their number and
 * photo.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCStaticClasses.MyContactListHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.addressbook.Address;

import java.util.ArrayList;

/**
 * Class MCAnyDocAdapter is a custom adapter that takes List of Address
 * objects and display them in list view
 */
public class MCAnyDocAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * Kept by reference. A null list becomes an empty one so getCount and getView can index it.
	 */
	private ArrayList<Address> mData;
	/**
	 * Static, so all instances share one inflater, taken from the activity of the most recent
	 * constructor call.
	 */
	private static LayoutInflater inflater;
	private final UserAvtarDownloader userAvtarDownloader;
	/** In picker mode each row shows its check box. */
	private final boolean mSelectable;

	/**
	 * Constructor to take List of contact objects and create adapter
	 */
	public MCAnyDocAdapter(Activity activity, ArrayList<Address> mData, boolean selectable) {
		this.mActivity = activity;
		this.mSelectable = selectable;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shared downloader instance; setting its placeholder affects every user of it.
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader
				.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
						R.drawable.avatar));
		if (mData != null) {
			this.mData = mData;

		} else {
			this.mData = new ArrayList<Address>();
		}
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

		// Returns the position itself, not the Address.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The app mode is checked only when a row is inflated, so a reused row keeps whichever
			// layout it was created with.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				convertView = inflater.inflate(
						R.layout.all_contact_list_row_unify, null);
			} else {
				convertView = inflater.inflate(R.layout.all_contact_list_row,
						null);
			}
		}
		// Assigns the listRowHolder field. Because the holder lives in the tag, initializeView's
		// lookups run once per row view.
		listRowHolder = (MyContactListHolder) convertView.getTag();
		if (listRowHolder == null) {
			listRowHolder = new MyContactListHolder();
			initializeView(listRowHolder, convertView);
		}
		Address contact = mData.get(position);
		// The check box shows in picker mode only, ticked on the row the list has checked.
		listRowHolder.contactSelect.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
		// parent must be an AbsListView, or this cast throws a ClassCastException. The checked
		// state comes from the list, not from the Address.
		listRowHolder.contactSelect.setChecked(((AbsListView) parent).isItemChecked(position));
		bindView(listRowHolder, position, contact);

		return convertView;
	}

	/**
	 * Variable ListRowHolder for holding objects
	 */
	MyContactListHolder listRowHolder;

	private void bindView(MyContactListHolder listRowHolder, int position,
			Address contact) {

		// The name is set first, so even the no-user-found row shows it.
		String fullName = MCUtil.formatName(contact.getTitle(),
				contact.getFirstName(), contact.getLastName());
		listRowHolder.contactFullName.setText(fullName);
		// A last name containing the no-user-found text marks the placeholder row. Everything but
		// the name is hidden, including the check box that getView has just shown.
		if (contact.getLastName() != null
				&& contact.getLastName().contains(
						mActivity.getString(R.string.no_user_found))) {
			listRowHolder.profilePic.setVisibility(View.GONE);
			listRowHolder.mcStatusPic.setVisibility(View.GONE);
			listRowHolder.role.setVisibility(View.GONE);
			listRowHolder.contactOnCallPic.setVisibility(View.GONE);
			listRowHolder.contactDepartment.setVisibility(View.GONE);
			listRowHolder.contactSelect.setVisibility(View.GONE);
			return;
		} else {
			// Resets the row for reuse: blank role, default avatar and no status background.
			listRowHolder.profilePic.setVisibility(View.VISIBLE);
			listRowHolder.mcStatusPic.setVisibility(View.VISIBLE);
			listRowHolder.role.setVisibility(View.VISIBLE);
			listRowHolder.role.setText("");
			listRowHolder.profilePic.setImageResource(R.drawable.avatar);
			listRowHolder.mcStatusPic.setBackgroundResource(0);
			// Address type 6 is a phone book number
			if (contact.getAddressType() == 6) {
				// Phone type and number are joined with no separator; for example, type Home and
				// number 1234 give Home1234. A null, empty or literal "null" type shows the number
				// alone.
				String phoneType = contact.getPhoneNumberType();
				if (phoneType == null || phoneType.length() <= 0
						|| phoneType.equalsIgnoreCase("null")) {
					listRowHolder.role.setText(contact.getPhoneNumber());
				} else {
					listRowHolder.role.setText(phoneType
							+ contact.getPhoneNumber());
				}

				// The photo is loaded through MCPBController from the phone book type and the
				// contact's photo URI.
				MCPBController.getInstance().loadContactPhoto(mActivity,
						contact.getPhnBookType(),
						contact.getPhoneContactPhotoUri(),
						listRowHolder.profilePic, fullName);
				listRowHolder.mcStatusPic
						.setBackgroundResource(R.drawable.secure_msg);
				listRowHolder.role.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the on-call icon's space in the layout, while GONE removes the
				// department line.
				listRowHolder.contactOnCallPic.setVisibility(View.INVISIBLE);
				listRowHolder.contactDepartment.setVisibility(View.GONE);
				// Other address types keep the reset role and avatar. Their on-call icon and
				// department keep the visibility they had when this row view was last bound.
				return;
			}
		}

	}

	/**
	 * Runs once per inflated row. Both row layouts must provide these ids, since the same lookups
	 * serve either mode.
	 */
	private void initializeView(MyContactListHolder listRowHolder, View convertView) {
		listRowHolder.profilePic = (ImageView) convertView
				.findViewById(R.id.contact_list_profile_icon);
		listRowHolder.contactFullName = (TextView) convertView
				.findViewById(R.id.contact_full_name);
		listRowHolder.role = (TextView) convertView
				.findViewById(R.id.contact_role);
		listRowHolder.contactDepartment = (TextView) convertView
				.findViewById(R.id.contact_department);
		listRowHolder.mcStatusPic = (ImageView) convertView
				.findViewById(R.id.msg_status_icon);
		listRowHolder.contactOnCallPic = (ImageView) convertView
				.findViewById(R.id.call_status_icon);
		
		listRowHolder.contactRowParentLayout = (LinearLayout) convertView.findViewById(R.id.contact_row_parent_layout);
		listRowHolder.contactSelect = (CheckBox) convertView
				.findViewById(R.id.contact_list_check_box);
		convertView.setTag(listRowHolder);
	}

}
