/*
 * Binds a list of contact labels to rows showing each label's name and colour swatch, and turns a
 * tap on a row into a server search for the users who carry that label. getView reuses row views
 * through a holder kept in the view tag, and bindView sets the colour and the click listeners for
 * the adapter's fixed contactType. PopulateLabelContactAsyncTask shows a progress dialog, runs the
 * search on the thread pool, and then routes the result on the main thread. In invitee mode the
 * addresses go to the meeting screen: by local broadcast on a phone, or straight into the meeting
 * fragment on a tablet. Otherwise the addresses are turned into mRecipientMap and a message
 * composer is opened. checkForExistingThread and extractRecipientIdList read that map, so they are
 * valid only after onPostExecute has filled it.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCStorage;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCStaticClasses.ContactLabelListRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.fragments.AddInviteesFragment;
import com.fenranex.aconyx.mc.view.fragments.MeetNowFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAddInviteesContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTInstantMeetingContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * this class bind the data in the label list and perform click event on list
 * items
 */

@SuppressWarnings("deprecation")
public class MCLabelAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflator;
	/**
	 * Fixed for the adapter's lifetime, so every row is bound in the same mode; 10 selects invitee
	 * picking and any other value selects messaging.
	 */
	private int contactType;
	private ArrayList<ContactLabel> mLabelList;
	/**
	 * Keyed by user id; rebuilt on each successful non-invitee search and read later by
	 * extractRecipientIdList.
	 */
	private HashMap<String, Contact> mRecipientMap;

	public MCLabelAdapter(Activity activity, ArrayList<ContactLabel> labelList,
			int type) {
		mLabelList = labelList;
		mActivity = activity;
		inflator = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactType = type;
	}

	@Override
	public int getCount() {
		return mLabelList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactLabel label = mLabelList.get(position);
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.label_list_row, null);
		}

		// A recycled row already carries its holder in the tag, so findViewById runs only once per
		// inflated row view.
		ContactLabelListRowHolder holder = (ContactLabelListRowHolder) convertView
				.getTag();
		if (holder == null) {
			holder = new ContactLabelListRowHolder();
			initializeView(holder, convertView);
		}
		bindView(holder, label);
		return convertView;

	}

	/**
	 * this method set initial tag to the views
	 * 
	 * @param holder
	 *            contains view items
	 * @param view
	 *            contains view layout
	 */
	private void initializeView(ContactLabelListRowHolder holder, View view) {
		holder.labelName = (TextView) view.findViewById(R.id.label_name);
		holder.labelColor = (ImageView) view.findViewById(R.id.img_label_clr);
		holder.labelMsg = (ImageView) view.findViewById(R.id.msg_label);
		holder.msgFrame = (FrameLayout) view.findViewById(R.id.msg_frame);
		holder.separator = view.findViewById(R.id.separator);
		view.setTag(holder);
	}

	/**
	 * this method bind the data in the label list views
	 * 
	 * @param holder
	 *            contains view items
	 * @param label
	 *            data contains label details
	 */
	private void bindView(ContactLabelListRowHolder holder,
			final ContactLabel label) {

		holder.labelName.setText(label.getLabelName());
		// Colour ids 0 to 8 each map to one drawable. Any other id sets nothing, so a recycled row
		// keeps whatever background it last had.
		switch (label.getLabelColorId()) {
		case 0:
			holder.labelColor.setBackgroundResource(R.drawable.steel_green_label);
			break;
		case 1:
			holder.labelColor.setBackgroundResource(R.drawable.green_label);
			break;
		case 2:
			holder.labelColor.setBackgroundResource(R.drawable.royal_blue_label);
			break;
		case 3:
			holder.labelColor.setBackgroundResource(R.drawable.purple_label);
			break;
		case 4:
			holder.labelColor.setBackgroundResource(R.drawable.steel_blue_label);
			break;
		case 5:
			holder.labelColor.setBackgroundResource(R.drawable.orange_label);
			break;
		case 6:
			holder.labelColor.setBackgroundResource(R.drawable.yellow_label);
			break;
		case 7:
			holder.labelColor.setBackgroundResource(R.drawable.red_label);
			break;
		case 8:
			holder.labelColor.setBackgroundResource(R.drawable.grey_label);
			break;
		default:
			break;
		}

		// type 10: labels are used to pick meeting invitees
		if (contactType == 10) {
			holder.msgFrame.setVisibility(View.INVISIBLE);
			holder.separator.setVisibility(View.INVISIBLE);
			holder.labelName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					AddressbookSearchFilter addressbookSearchFilter = new AddressbookSearchFilter();
					// A one-element array limits the server search to this single label.
					int[] labelIds = new int[1];
					labelIds[0] = label.getLabelId();
					addressbookSearchFilter.setLabelIds(labelIds);
					PopulateLabelContactAsyncTask task = new PopulateLabelContactAsyncTask();
					// THREAD_POOL_EXECUTOR lets the search run alongside other AsyncTasks instead
					// of queueing behind them on the default serial executor.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							addressbookSearchFilter);
				}
			});

		} else {
			holder.msgFrame.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);
		}

		// Set in both modes; tapping the message frame starts the same label search as the name
		// tap in invitee mode.
		holder.msgFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();

				AddressbookSearchFilter addressbookSearchFilter = new AddressbookSearchFilter();
				int[] labelIds = new int[1];
				labelIds[0] = label.getLabelId();
				addressbookSearchFilter.setLabelIds(labelIds);
				PopulateLabelContactAsyncTask task = new PopulateLabelContactAsyncTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						addressbookSearchFilter);
			}
		});
	}

	public class PopulateLabelContactAsyncTask extends
	AsyncTask<AddressbookSearchFilter, Void, ArrayList<Address>> {
		
		/**
		 * Only meaningful when errorMessage is non-null: 0 marks a network or I/O failure and 1
		 * marks an address-book failure.
		 */
		private int errorCode = 0;
		private String errorMessage = null;

		private MCCustomProgressDialog labelContactDialog;

		@Override
		protected ArrayList<Address> doInBackground(
				AddressbookSearchFilter... addressbookSearchFilter) {
			try {
				AddressbookSearchFilter filter = addressbookSearchFilter[0];
				ArrayList<Address> arrayList = null;
				// Runs on the background thread. Every caught exception falls through to return
				// null, after errorCode and errorMessage have been recorded for onPostExecute.
				arrayList = MCController.getInstance().searchServerUsers(filter);

				return arrayList;
			} catch (NetworkException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			} catch (AddressbookException e) {
				e.printStackTrace();
				errorCode = 1;
				errorMessage = "AddressBookException";
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Address> searchResul) {
			super.onPostExecute(searchResul);

			// A non-null errorMessage marks a failure. For example, an AddressbookException leaves
			// code 1 and shows the fetch-error toast with "1" and "AddressBookException"; a
			// network or I/O error leaves code 0 and shows the server-connection toast.
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.contact_fetch_error)
									+ "\n"
									+ MobileCare.app
											.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ MobileCare.app
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					// Server connection error
					Toast.makeText(
							mActivity,
							mActivity.getString(R.string.server_connection_error)
									+ MobileCare.app
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			// After a failure the result is null, so the "no matching contact" toast also appears
			// after the error toast.
			if (searchResul != null && searchResul.size() > 0) {
				if (contactType == 10) {
					// Dismissed here, ahead of the common dismissal below, because the phone path
					// finishes the activity.
					if (labelContactDialog != null
							&& labelContactDialog.isShowing()) {
						labelContactDialog.dismiss();
					}
					if (!MobileCare.sIsTablet) {
						// On a phone the whole address list is handed to whatever receiver is
						// registered for this action, and the label picker closes.
						Intent intent = new Intent(
								"meeting_contact_name_from_list");
						intent.putParcelableArrayListExtra("addressList",
								searchResul);
						LocalBroadcastManager.getInstance(mActivity)
								.sendBroadcast(intent);
						mActivity.finish();
					} else {
						// On a tablet the meeting fragment in the same activity receives each
						// address as a Contact, and the activity stays open.
						if (mActivity instanceof MCTAddInviteesContainer) {
							Fragment fragMeeting = ((MCTAddInviteesContainer) mActivity)
									.getSupportFragmentManager()
									.findFragmentById(R.id.frag_meeting);
							if (fragMeeting instanceof AddInviteesFragment) {
								for (Address address : searchResul) {
									((AddInviteesFragment) fragMeeting)
											.addInvitees(new Contact(address.getUserId(),
													address.getTitle(), address
															.getFirstName(), address
															.getLastName()));
								}
							}
						} else if (mActivity instanceof MCTInstantMeetingContainer) {
							Fragment fragMeeting = ((MCTInstantMeetingContainer) mActivity)
									.getSupportFragmentManager()
									.findFragmentById(R.id.frag_meeting);
							if (fragMeeting instanceof MeetNowFragment) {
								for (Address address : searchResul) {
									((MeetNowFragment) fragMeeting)
											.addInvitees(new Contact(address.getUserId(),
													address.getTitle(), address
															.getFirstName(), address
															.getLastName()));
								}
							}
						}

					}
				} else {
					// The first address for a user id is kept, and each later duplicate shows a
					// toast. Addresses whose contact type is "1" are skipped. Example: ids a, a, b
					// with b of type "1" give a map of {a} and one toast.
					mRecipientMap = new HashMap<String, Contact>();
					for (Address address : searchResul) {
						if (!mRecipientMap.containsKey(address.getUserId())) {
							if (!address.getContactType().equals("1")) {
								mRecipientMap.put(address.getUserId(),
										new Contact(address.getUserId(),
												address.getTitle(), address
														.getFirstName(), address
														.getLastName()));
							}
						} else {
							Toast.makeText(mActivity,
									R.string.msg_contact_already_added,
									Toast.LENGTH_SHORT).show();
						}
					}

					// An empty map means every address was a duplicate or was filtered out, so
					// nothing is composed.
					if (mRecipientMap.size() > 0) {
						ParcelableMap<Contact> map = new ParcelableMap<Contact>(
								mRecipientMap);
						if (MobileCare.sIsTablet) {
							// The tablet composer needs a thread id, which is derived from the map
							// filled just above.
							MCTMessageContainer.actionMCNewMsg(mActivity,
									checkForExistingThread(), map);
						} else {
							MCConversationScreen.actionComposeMessage(mActivity, map, false, 1, null);
						}
					} else {
						Toast.makeText(mActivity, R.string.no_matching_contact,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(mActivity, R.string.no_matching_contact,
						Toast.LENGTH_LONG).show();
			}

			// Covers the message path and the failure paths, which don't dismiss the dialog
			// earlier.
			if (labelContactDialog != null && labelContactDialog.isShowing()) {
				labelContactDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (labelContactDialog != null) {
				if (labelContactDialog.isShowing()) {
					return;
				}
			}

			// Created on the main thread before doInBackground starts; onPostExecute dismisses it.
			labelContactDialog = new MCCustomProgressDialog(mActivity, false,
					R.string.populate_user_address_progress);
			labelContactDialog.show();

		}

	}

	/**
	 * Reuses the stored thread id for this exact recipient list. A storage failure is logged and
	 * treated as no thread found. A new id is group-style for more than one recipient and
	 * one-to-one otherwise. Callers must make sure the map is not empty, as get(0) requires.
	 */
	private String checkForExistingThread() {
		ArrayList<String> arrayList = extractRecipientIdList();

		String threadId = null;
		try {
			threadId = MobileCare.getMCStorage().fetchThreadId(arrayList);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("checkForExistingThread", e);
		}

		if (threadId == null) {
			if (arrayList.size() > 1) {
				threadId = MCUtil.generateMessageThreadId(MobileCare
						.getAppUser().getUserId(), false);
			} else {
				// One to one thread
				threadId = MCUtil.generateOneToOneMessageThreadId(MobileCare
						.getAppUser().getUserId(), arrayList.get(0));
			}
		}
		return threadId;
	}

	private ArrayList<String> extractRecipientIdList() {
		// Ids come out in HashMap iteration order, not in search-result order.
		ArrayList<String> idList = new ArrayList<String>(
				mRecipientMap.size());
		for (Map.Entry<String, Contact> entry : mRecipientMap
				.entrySet()) {
			idList.add(entry.getKey());
		}

		return idList;
	}

}
