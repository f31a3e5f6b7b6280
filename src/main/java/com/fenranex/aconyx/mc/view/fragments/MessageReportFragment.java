/*
 * Shows the per-recipient status reports for one message, read from local storage, and keeps them
 * current. On start it reads the message id and recipient ids from the fragment arguments and
 * loads the reports. If any reports exist, it asks the controller on a worker thread to fetch
 * newer delivery or read reports. While resumed it registers a view listener and an auto-refresh
 * listener with the MCController singleton. Their callbacks reload the reports and start a
 * non-forced RefreshContactsTask, which refreshes recipient contact status off the UI thread,
 * re-reads the reports and rebinds the list; the report list field is shared by the UI thread and
 * that task.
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

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCMessageReportListAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

public class MessageReportFragment extends Fragment implements View.OnClickListener {
	private Activity actContext;

	private MCFHelper mcfHelper;

	private MCMessageReportListAdapter mMessageReportListAdapter;

	private ListView mMessageReportListView;

	/**
	 * Starts empty so the loops and size checks never meet null; each storage read replaces the
	 * whole list, and RefreshContactsTask assigns it from a background thread.
	 */
	private ArrayList<MessageStatusReport> mReportList = new ArrayList<MessageStatusReport>();

	private MessageListeners.OnBackButtonPressed mBackButtonPressCallback;
	
	/**
	 * Created only by a forced refresh and reused while it is still showing, so overlapping forced
	 * refreshes share one dialog.
	 */
	private MCCustomProgressDialog mPopulateMsgReportsDialog;

	private MessageViewListener mMessageViewListener;

	private MessageRecipientsRefreshListener mAutoRefreshListener;
	
	/**
	 * Set from the "pager_id" argument; it is the single id in report fetches and filters out
	 * controller callbacks for other messages.
	 */
	private String messageId;
	
	/**
	 * Set from the "recipient_id" argument and handed to the controller's contact status refresh.
	 */
	private ArrayList<String> recipientIdList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_details_screen,
				container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.actContext = activity;
		// A host activity that does not implement the back-button callback leaves the field null,
		// because the cast failure is swallowed.
		try {
			mBackButtonPressCallback = (MessageListeners.OnBackButtonPressed) activity;
		} catch (java.lang.ClassCastException e) {			
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Views are looked up in the activity layout once per fragment view; later starts reuse the
		// same list view.
		if (mMessageReportListView == null
				|| mMessageReportListView != actContext.findViewById(R.id.group_users_list_view)) {
			initViews();
		}

		// Without arguments nothing is loaded and messageId keeps its previous value, null on a
		// fresh fragment.
		Bundle mBundle = getArguments();
		if (mBundle != null) {			
			extractDataFromBundle(mBundle);
			fetchMessageReports();
		}

		// Uses whatever list the load above left, which after a failed storage read is the
		// previous list; an empty list starts no server sync.
		if (mReportList != null && mReportList.size() > 0) {
			syncReports(mReportList);
		}
	}
	
	
	public void extractDataFromBundle(Bundle mBundle){
		recipientIdList = (ArrayList<String>) mBundle
				.getSerializable("recipient_id");
		messageId = mBundle.getString("pager_id");
				
	}

	private void initViews() {
		mcfHelper = MCFHelper.getInstance(actContext);
		mMessageReportListView = (ListView) actContext
				.findViewById(R.id.group_users_list_view);
		// Only tablet layouts get the header title and a back arrow, whose clicks reach onClick
		// and are forwarded to the host activity.
		if (MobileCare.sIsTablet) {
			TextView mHeaderCentreText = (TextView) actContext
					.findViewById(R.id.group_header_centre);
			mHeaderCentreText.setText(R.string.lbl_conversation_report);
			TextView mHeaderLeftText = (TextView) actContext
					.findViewById(R.id.btn_back);
			mHeaderLeftText.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_arrow_back_white_24dp), null, null, null);
			mHeaderLeftText.setCompoundDrawablePadding(10);
			mHeaderLeftText.setOnClickListener(this);
		}
	}

	/**
	 * A new adapter is built on every call, so the list is rebound to the given reports rather
	 * than updated in place.
	 */
	private void showMessageReportList(ArrayList<MessageStatusReport> mReportList) {		
		mMessageReportListAdapter = new MCMessageReportListAdapter(actContext,
				mReportList);
		mMessageReportListView.setAdapter(mMessageReportListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
		mcfHelper.refreshDateFormats(actContext);
		// A fresh view listener is made on each resume and kept in a field so onPause removes
		// exactly the one registered; the auto-refresh listener is created once and reused.
		mMessageViewListener = new MessageViewListener();
		MCController.getInstance().setMessageViewListener(mMessageViewListener);
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new MessageRecipientsRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeMessageViewListener(mMessageViewListener);
		MCController.getInstance()
				.removeAutoRefreshListener(mAutoRefreshListener);
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {		
		case R.id.btn_back:
			mBackButtonPressCallback.onBackButtonPressed();
			break;
		}
	}

	/**
	 * Refresh all the contacts. <br>
	 * Can be explicitly called when loading the reports</br> <br>
	 * Or automatically from {@link MessageRecipientsRefreshListener}</br>
	 * 
	 */
	private void refreshContacts(boolean forceRefresh) {
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them; forceRefresh decides whether a progress dialog is shown.
		new RefreshContactsTask(forceRefresh).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {});
	}

	/**
	 * Syncs message delivery and read reports with the server
	 */
	private void syncReports(final ArrayList<MessageStatusReport> reportList) {
		(new Thread(new Runnable() {
			public void run() {
				// Looks for any report whose status string is "3", and below for any with "1";
				// each kind found triggers one controller fetch for this message only, so a list
				// holding both makes two calls.
				boolean fetchGroupDeliveryReports = false;
				for (MessageStatusReport messageReport : reportList) {
					if (messageReport.getMessageStatus().equals("3")) {
						fetchGroupDeliveryReports = true;
						break;
					}
				}
				boolean fetchGroupReadReports = false;
				for (MessageStatusReport messageReport : reportList) {
					if (messageReport.getMessageStatus().equals("1")) {
						fetchGroupReadReports = true;
						break;
					}
				}
				// Each fetch catches and logs its own failure, so a failed delivery fetch does not
				// prevent the read fetch.
				if (fetchGroupDeliveryReports) {
					try {
						MCController.getInstance().fetchMessageDeliveryReports(
								new String[] { messageId });
					} catch (NetworkException | IOException
							| UnavailableStorageException e) {
						LogAdapter.trace("Could not fetch group delivery report", e);
					}
				}
				if (fetchGroupReadReports) {
					try {
						MCController.getInstance().fetchMessageReadReports(
								new String[] { messageId });
					} catch (NetworkException | IOException
							| UnavailableStorageException e) {
						LogAdapter.trace("Could not fetch group read report", e);
					}
				}
			}
		})).start();
	}
	
	
	private void fetchMessageReports(){
		// On a storage failure the exception is only logged and mReportList keeps its previous
		// contents, which the loop below then checks.
		try {
			mReportList = MobileCare.getMCStorage().fetchMessageReports(messageId);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchMessageReports", e);
		}
		// Reports without any recipient name need a forced contact refresh
		boolean refreshContacts = false;
		for (MessageStatusReport messageStatusReport : mReportList) {
			if (messageStatusReport.getFirstName() == null
					&& messageStatusReport.getLastName() == null) {
				refreshContacts = true;
				break;
			}
		}
		// A forced refresh defers display to RefreshContactsTask.onPostExecute, after names are
		// filled in; for example, three reports with one missing both names skip the direct
		// display here.
		if (refreshContacts) {
			refreshContacts(true);
		} else {
			/* Everything has been loaded successfully. Load up the adapter */
			if (mReportList.size() != 0) {
				showMessageReportList(mReportList);
			}
		}
	}

	/**
	 * Bridge between controller and this class
	 */
	public class MessageViewListener extends MCViewListener {					
		@Override
		public void updateMessageDeliveredStatus(final String messageId,
				long timestamp) {
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					// The id comparison ignores case; a matching update reloads reports from
					// storage and refreshes contacts without a dialog, and updates for other
					// messages are dropped.
					if (messageId.equalsIgnoreCase(MessageReportFragment.this.messageId)) {
						fetchMessageReports();
						refreshContacts(false);
					}
				}
			});
		}

		@Override
		public void updateMessageReadStatus(final String messageId,
				long timestamp) {
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					// Handled the same way as the delivered callback.
					if (messageId.equalsIgnoreCase(MessageReportFragment.this.messageId)) {
						fetchMessageReports();
						refreshContacts(false);
					}
				}
			});
		}		

		@Override
		public void updateMessageResponseStatus(final String messageId,
				String response, long timestamp) {			
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					if (messageId.equalsIgnoreCase(MessageReportFragment.this.messageId)) {
						fetchMessageReports();
						refreshContacts(false);						
					}
				}
			});
			
		}
			
		@Override
		public void updateMessageDeliveryFailedStatus(final String messageId,
				long timestamp) {
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					if (messageId.equalsIgnoreCase(MessageReportFragment.this.messageId)) {
						fetchMessageReports();
						refreshContacts(false);						
					}
				}
			});
		}

		@Override
		public void updateMessageDeliveryPendingStatus(final String messageId,
				MessageStatusReport report) {		
			actContext.runOnUiThread(new Runnable() {
				public void run() {
					if (messageId.equalsIgnoreCase(MessageReportFragment.this.messageId)) {
						fetchMessageReports();
						refreshContacts(false);						
					}
				}
			});
		}		
	}

	/**
	 * Refreshes the contact status of the recipients on each auto-refresh
	 */
	public class MessageRecipientsRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			// Auto-refresh never forces, so this path shows no progress dialog.
			refreshContacts(false);
		}

	}

	public class RefreshContactsTask extends AsyncTask<Boolean, Void, Void> {

		String errorMessage = null;
		boolean isDialogVisible = true;
		private boolean forceRefresh = false;
		
		public RefreshContactsTask(boolean forceRefresh) {			
			this.forceRefresh = forceRefresh;
		}
		
		@Override
		protected Void doInBackground(Boolean... params) {
			// Each checked failure is logged and the report reload below still runs, so the list
			// is redrawn even when the contact refresh fails.
			try {
				MCController.getInstance().refreshContactStatus(
						forceRefresh, recipientIdList);
			} catch (NetworkException e) {
				LogAdapter.trace("RefreshContactsTask", e);
				// A session timeout clears isDialogVisible, which makes onPostExecute leave a
				// forced refresh's progress dialog showing.
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}			
			} catch (IOException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			} catch (AddressbookException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			try {
				mReportList = MobileCare.getMCStorage().fetchMessageReports(
						messageId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("fetchMessageReports", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread; an empty list leaves the current adapter in place.
			if (mReportList.size() != 0) {
				showMessageReportList(mReportList);
			}
			// check to determine whether dialog should be dismissed or not
			if (forceRefresh && isDialogVisible
					&& (mPopulateMsgReportsDialog != null)
					&& mPopulateMsgReportsDialog.isShowing()) {
				mPopulateMsgReportsDialog.dismiss();
			} 
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-forced refreshes run without a dialog, and a forced one reuses a dialog already
			// showing instead of stacking a second.
			if (!forceRefresh) {
				return;
			}
			if (mPopulateMsgReportsDialog != null
					&& mPopulateMsgReportsDialog.isShowing()) {
				return;
			}
			mPopulateMsgReportsDialog = new MCCustomProgressDialog(
					actContext, false, R.string.msg_fetch_msg_report);			
			mPopulateMsgReportsDialog.show();
		}

	}

}
