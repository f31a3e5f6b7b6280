/*
 * Turns a tap on a contact-list row into an action, chosen by the contact type given at
 * construction and by the tapped Address. Phonebook rows outside types 2, 7 and 10 go to the
 * contact-selected callback with a formatted name and phone number. Other types either pass the
 * Address to that callback, broadcast the contact's details through LocalBroadcastManager and
 * finish the activity, or hand a new Contact to the invitee callback. In types 0, 2, 8 and 10,
 * rows whose last name contains the no-user-found text are ignored.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;

import java.util.ArrayList;

/**
 * This class used to select contact from contact list fragment
 *
 *
 */
public class ContactClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The clicked position is used directly as an index here, so this list has to be in the same
	 * order as the rows the list view shows.
	 */
	private final ArrayList<Address> contactList;
	private final Activity mActivity;
	private final ContactListFragment.OnContactSelectedListener contactSelCallback;
	private ContactListFragment.OnInviteeSelectedListener inviteeCallback;
	/**
	 * Selects which branch of onItemClick handles a tap.
	 */
	private final int mContactType;

	/**
	 * instantiates new contact list click listener object
	 * 
	 * @param contactList
	 * @param contactType
	 * @param activity
	 * @param callback
	 * @param inviteeSelCallback
	 */
	public ContactClickListener(ArrayList<Address> contactList,
			int contactType, Activity activity,
			ContactListFragment.OnContactSelectedListener callback,
			ContactListFragment.OnInviteeSelectedListener inviteeSelCallback) {
		this.contactList = contactList;
		mContactType = contactType;
		mActivity = activity;

		contactSelCallback = callback;
		inviteeCallback = inviteeSelCallback;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// pos must be a valid index into contactList; a position outside it throws
		// IndexOutOfBoundsException.
		Address address = contactList.get(pos);

		// address type 6 is a phonebook contact
		if (address.getAddressType() == 6 && 
				mContactType != 2 
				&& mContactType != 7
				&& mContactType != 10)  {
			String title = address.getTitle();
			String fname = address.getFirstName();
			String lname = address.getLastName();
			String name = MCUtil.formatName(title, fname, lname);
			// The fourth argument tells the callback whether the entry came from the SIM
			// phonebook; compareTo returns 0 only for the same enum constant.
			if(address.getPhnBookType().compareTo(Address.PhoneBookType.SIM) == 0) {
				if (contactSelCallback != null) {
					contactSelCallback.onContactSelected(null, address.getUserId(),
							name, true, address.getPhoneNumber(),address.getPhoneNumberType());
				}
			} else {
				if (contactSelCallback != null) {
					contactSelCallback.onContactSelected(null, address.getUserId(),
							name, false, address.getPhoneNumber(),address.getPhoneNumberType());
				}
			}
			
		} else if ((mContactType == 0 && !address
				.getLastName().contains(mActivity.getString(R.string.no_user_found)))) {
			// Type 0 hands over the whole Address, with a null user id, an empty name and no phone
			// data.
			if (contactSelCallback != null) {
				contactSelCallback.onContactSelected(address, null,
						"", true,null,null);
			}
		} else if (mContactType == 2) {
			// Only non-phonebook rows whose last name lacks the no-user-found text are broadcast;
			// any other row leaves the activity open and sends nothing.
			if (!address.getLastName().contains(mActivity.getString(R.string.no_user_found))
					 && address.getAddressType() != 6) {
				Intent intent = new Intent("contact_name_from_list");
				intent.putExtra("recipient_id", address.getUserId());
				intent.putExtra("contact_title", address.getTitle());
				intent.putExtra("contact_fname", address.getFirstName());
				intent.putExtra("contact_lname", address.getLastName());
				intent.putExtra("user_away_status",
						MCUtil.getUserAwayStatus(address.getMCStatus()));
				intent.putExtra("user_sip_status", address.getSipStatus());
				intent.putExtra("contact_type", mContactType);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				// The activity closes only after the broadcast has been handed to
				// LocalBroadcastManager.
				mActivity.finish();
			}
		} else if (mContactType == 1) {

		} else if (mContactType == 7) {
			Intent intent = new Intent("call_contact_name_from_list");
			// Phonebook rows send their phone number in recipient_id; other rows send their user
			// id.
			if (address.getAddressType() == 6) {
				intent.putExtra("recipient_id", address.getPhoneNumber());
			} else {
				intent.putExtra("recipient_id", address.getUserId());
			}
			intent.putExtra("contact_title", address.getTitle());
			intent.putExtra("contact_fname", address.getFirstName());
			intent.putExtra("contact_lname", address.getLastName());
			intent.putExtra("user_away_status",
					MCUtil.getUserAwayStatus(address.getMCStatus()));
			intent.putExtra("user_sip_status", address.getSipStatus());
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			intent.putExtra("contact_type", mContactType);
			mActivity.finish();
		} else if (mContactType == 3
				|| mContactType == 4
				|| mContactType == 5) {

		} else if (mContactType == 8) {
			if (!address.getLastName().contains(mActivity.getString(R.string.no_user_found))
					&& address.getAddressType() != 6) {
				// Same extras and checks as the type 2 branch, but sent under the
				// contact_name_from_message action.
				Intent intent = new Intent("contact_name_from_message");
				intent.putExtra("recipient_id", address.getUserId());
				intent.putExtra("contact_title", address.getTitle());
				intent.putExtra("contact_fname", address.getFirstName());
				intent.putExtra("contact_lname", address.getLastName());
				intent.putExtra("user_away_status",
						MCUtil.getUserAwayStatus(address.getMCStatus()));
				intent.putExtra("user_sip_status", address.getSipStatus());
				intent.putExtra("contact_type", mContactType);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				mActivity.finish();
			} else if(address.getAddressType() == 6) {
				
			}
		} else if (mContactType == 10) {
			if (!address.getLastName().contains(mActivity.getString(R.string.no_user_found))
						&& inviteeCallback != null) {
				// Rows flagged by isCovering007 only show a toast and are never passed to the
				// invitee callback.
				if(address.isCovering007()) {
					Toast.makeText(mActivity, mActivity.getString(R.string.msg_virtual_user), Toast.LENGTH_SHORT).show();
				} else if(address.getAddressType() == 6) {
					// Phonebook rows keep their phonebook type in the Contact; other rows pass
					// null in that place.
					inviteeCallback.onInviteeSelected(new Contact(address.getUserId(), address.getTitle(), address.getFirstName(), address.getLastName(), address.getPhnBookType()));
				} else {
					inviteeCallback.onInviteeSelected(new Contact(address.getUserId(), address.getTitle(), address.getFirstName(), address.getLastName(), null));
				}
			}
		}
	}
}
