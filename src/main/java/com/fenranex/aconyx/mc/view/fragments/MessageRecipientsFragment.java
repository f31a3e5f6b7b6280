/*
 * Shows the recipients of a message as a list sorted by last name. Recipient ids come from the
 * fragment arguments under "recipient_id". On each start their address details are read from local
 * storage and shown at once if every id was found. A RefreshContactsTask then refreshes contact
 * status through MCController on a background thread and re-reads storage, adding placeholder
 * addresses for ids still missing. A forced refresh, chosen when local data is incomplete, shows a
 * progress dialog, and a failed storage read shows a toast and leaves the screen; while resumed,
 * an auto-refresh listener registered with the controller starts refreshes that are not forced.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCMessageRecipientListAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageRecipientsFragment extends Fragment implements View.OnClickListener {
	private Activity actContext;
	private ListView mMessageRecipientListView;
	private MCMessageRecipientListAdapter mMessageRecipientListAdapter;

	private MCCustomProgressDialog mPopulateMsgRecipientDialog;
	private ArrayList<Address> mAllAddressList;
	private ArrayList<String> recipientIdList;

	private MessageListeners.OnBackButtonPressed mBackButtonPressCallback;

	/** The auto refresh listener. */
	private MessageRecipientsRefreshListener mAutoRefreshListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_details_screen, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// A host that does not implement the callback makes the cast fail silently, leaving the
		// field null.
		try {
			mBackButtonPressCallback = (MessageListeners.OnBackButtonPressed) actContext;
		} catch (ClassCastException ex) {
			// do nothing
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mMessageRecipientListView == null) {
			initViews();
		}
		// Without arguments no recipients are loaded or refreshed.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
			fetchMessageRecipients();
		}
	}

	public void extractDataFromBundle(Bundle bundleData) {
		// Unchecked cast; the argument is expected to hold an ArrayList of id strings.
		recipientIdList = (ArrayList<String>) bundleData.getSerializable("recipient_id");
	}

	/**
	 * Bind UI.
	 */
	private void initViews() {
		// Views are looked up on the activity, not on this fragment's view; the header title and
		// back button are set up only on tablets.
		mMessageRecipientListView = (ListView) actContext.findViewById(R.id.group_users_list_view);
		if (MobileCare.sIsTablet) {
			((TextView)actContext.findViewById(R.id.group_header_centre)).setText(R.string.lbl_msg_recipients);
			TextView backButton = ((TextView) actContext.findViewById(R.id.btn_back));
			backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp), null, null, null);
			backButton.setCompoundDrawablePadding(10);
			backButton.setOnClickListener(this);
		}
	}

	/**
	 * Show message recipients.
	 *
	 * @param groupUserListInfo the message recipients
	 */
	private void showMessageRecipientsList(ArrayList<Address> groupUserListInfo) {
		ArrayList<Address> sortedUserList = sortAddressName(groupUserListInfo);
		mMessageRecipientListAdapter = new MCMessageRecipientListAdapter(actContext, sortedUserList);
		mMessageRecipientListView.setAdapter(mMessageRecipientListAdapter);
	}

	/**
	 * Sort addresses.
	 *
	 * @param msgRecipients the addresses to sort
	 * @return the sorted msgRecipients
	 */
	private ArrayList<Address> sortAddressName(ArrayList<Address> msgRecipients) {
		// Sorts in place by last name ignoring case, so the returned list is the same object that
		// was passed in.
		Collections.sort(msgRecipients, new Comparator<Address>() {
			@Override
			public int compare(Address address1, Address address2) {
				return address1.getLastName().compareToIgnoreCase(address2.getLastName());
			}
		});
		return msgRecipients;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks home menu item 3 as selected through the adapter's shared static field.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
		// One listener per fragment instance is reused so the same object can be removed in
		// onPause.
		if (mAutoRefreshListener == null)
			mAutoRefreshListener = new MessageRecipientsRefreshListener();
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
	}

	/**
	 * Refresh contacts.
	 *
	 * @param forceRefresh the force refresh
	 */
	private void refreshContacts(boolean forceRefresh) {
		// Runs on the thread pool executor, so it is not queued behind other AsyncTasks on the
		// default serial executor.
		new RefreshContactsTask(forceRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Populate contacts.
	 */
	private void fetchMessageRecipients() {
		try {
			mAllAddressList = MobileCare.getMCStorage().getUserDetails(recipientIdList);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchMessageRecipients", e);
		}
		// A null result (failed read) or a count differing from the ids forces a refresh with a
		// progress dialog and shows nothing yet. Example: 5 ids with 3 stored forces it. Otherwise
		// the stored list is shown and refreshed quietly.
		if (mAllAddressList == null || mAllAddressList.size() != recipientIdList.size()) {
			refreshContacts(true);
		} else {
			showMessageRecipientsList(mAllAddressList);
			refreshContacts(false);
		}
	}

	/**
	 * On click.
	 *
	 * @param view the clicked view
	 */
	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		if (view.getId() == R.id.btn_back) {
			mBackButtonPressCallback.onBackButtonPressed();
		}
	}

	/**
	 * Refreshes the message recipients when contact status is refreshed.
	 */
	public class MessageRecipientsRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			// Refreshes only once arguments have supplied the ids.
			if (recipientIdList != null) {
				refreshContacts(false);
			}
		}
	}

	public class RefreshContactsTask extends AsyncTask<Boolean, Void, Boolean> {

		/** The is dialog visible. */
		boolean isDialogVisible = true;

		/** The error message. */
		String errorMessage = null;

		/** The force refresh. */
		private boolean forceRefresh = false;

		/**
		 * Instantiates a new refresh contacts task.
		 *
		 * @param forceRefresh the force refresh
		 */
		public RefreshContactsTask(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params ...)
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Failures of the status refresh are only logged; success depends only on the storage
			// read that follows.
			boolean isSuccess = false;
			try {
				ArrayList<String> userIdList = new ArrayList<String>(recipientIdList);
				MCController.getInstance().refreshContactStatus(forceRefresh, userIdList);
			} catch (NetworkException e) {
				LogAdapter.trace("RefreshContactsTask", e);
				// A session timeout clears isDialogVisible, so onPostExecute does not dismiss the
				// progress dialog.
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			} catch (AddressbookException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}
			try {
				mAllAddressList = MobileCare.getMCStorage().getUserDetails(recipientIdList);
				// Each id with no stored user id matching it ignoring case gets a placeholder
				// Address built from that id. Example: ids [a, b, c] with a and c stored appends
				// one placeholder for b.
				if (mAllAddressList.size() != recipientIdList.size()) {
					for (String userId : recipientIdList) {
						boolean isUserExist = false;
						for (Address msgRecipient : mAllAddressList) {
							if (userId.equalsIgnoreCase(msgRecipient.getUserId())) {
								isUserExist = true;
								break;
							}
						}
						if (isUserExist == false) {
							Address address = new Address(userId, null, null, userId, 2, 0);
							mAllAddressList.add(address);
						}
					}
				}
				isSuccess = true;
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("getUserDetails", e);
			}
			return isSuccess;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Success rebuilds the sorted list; failure shows a toast, then goes back through the
			// callback on tablets or finishes the activity on phones.
			if (result) {
				showMessageRecipientsList(mAllAddressList);
			} else {
				Toast.makeText(actContext, R.string.err_msg_fetch_msg_recipients, Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {
					mBackButtonPressCallback.onBackButtonPressed();
				} else {
					actContext.finish();
				}
			}

			// Only forced runs opened a dialog, so only they dismiss it.
			if (forceRefresh && isDialogVisible && mPopulateMsgRecipientDialog != null &&
					mPopulateMsgRecipientDialog.isShowing()) {
				mPopulateMsgRecipientDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs that are not forced show no dialog, and no second dialog opens while one is
			// showing.
			if (!forceRefresh)
				return;
			if (null != mPopulateMsgRecipientDialog && mPopulateMsgRecipientDialog.isShowing())
				return;
			mPopulateMsgRecipientDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_fetch_msg_recipients);
			mPopulateMsgRecipientDialog.show();
		}
	}
}
