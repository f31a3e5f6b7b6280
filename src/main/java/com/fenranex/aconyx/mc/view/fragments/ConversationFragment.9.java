package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCBroadcastList;
import com.fenranex.aconyx.mc.view.MCMessageRecipientsScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAddress;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener, MCConversationAdapter.OnCompleteMessageSelectListener, AdapterView.OnItemLongClickListener {

	private ImageView mcStatusPic, contactOnCallPic, profilePic;
	private TextView contactFullName, role, dept;
	private AutoCompleteTextView userBox;
	private RadioGroup radioGroup;
	private String enteredText;
	private TextView btnAddUser, clientType;
	private FrameLayout addUserLayout;

	private HashMap<String, Contact> mRecipientMap;
	private boolean msgFwdFlag;	
	private int mRecipientAwayStatus;

	private String mThreadId;
	private ListView mConversationListView;
	private Activity actContext;

	private RelativeLayout mPreviewLayout;
	private EditText mMessageBox;	
	private Address selectedContact;

	private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;
	private TextView btnClose,  btnDone;
	private RelativeLayout selectedContactLayout;
	private ArrayList<Address> serverUserList;
	private Dialog contactSelectionPoup;
	private AsyncTask<String, Void, Void> mSearchContactsTask = null;
	private UserAvtarDownloader userAvtarDownloader;
	private int radioButtonSelected = 0;
	private ArrayList<Address> addedContactList = new ArrayList<Address>();	


	/**
	 * Sends a single stored message, identified by its id, and refreshes the thread afterwards.
	 */
	private class SendSingleMessageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			boolean isSuccess = false;
			try {
				isSuccess = MCController.getInstance().sendSinglePager(args[0]);
			} catch (NetworkException | IOException e) {
				LogAdapter.trace("SendMessageTask", e);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mIsNewMessage = false;
			isPendingMessage = false;
			fetchThreadConversations(mThreadId);
			if(mMessageSentCallback != null){
				mMessageSentCallback.onMessageSent(true);				
			}
		}
	}

	/**
	 * Scrolls the list to its current first visible row, then asks to confirm deletion. The
	 * caller's list is copied, so later changes to that list do not alter what gets deleted.
	 */
	private void showDeleteConfirmationDialog(final ArrayList<Message> selectedMessageList) {
		mConversationListView.smoothScrollToPosition(mConversationListView.getFirstVisiblePosition());
		int count = selectedMessageList.size();
		int message_id = R.string.delete_messages_confirmation;
		final ArrayList<Message> finalSelMsg = new ArrayList<Message>(selectedMessageList);
		// A single message uses the singular confirmation text. Any other count, including zero,
		// uses the plural one.
		if (count == 1) {
			message_id = R.string.delete_message_confirmation;
		}
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, 3003,
				false, R.string.delete_message, message_id);

		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();				
				alertDialog.dismiss();
				// Dismisses the dialog first, then runs the deletion on the thread pool executor
				// so several tasks can run at once.
				new DeleteMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalSelMsg);
			}
		});
		alertDialog.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();				
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	private void showLastMessageDeleteDialog() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, 1001,
				false, R.string.delete_message, R.string.last_delete_message);

		alertDialog.setConfirmationText(R.string.ok);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();				
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	private void showCannotDeleteAllDialog() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, 1001,
				false, R.string.delete_message, R.string.all_delete_message);

		alertDialog.setConfirmationText(R.string.ok);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();				
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}	

	/**
	 * forwardOrResend 2 forwards the message under a new id and stores it with addMessage before
	 * sending. Any other value resends the stored message under its existing id.
	 */
	private void resendUndeliveredMessage(final String currentMessageId,final  int forwardOrResend) {
		ArrayList<Message> undeliveredMessageList = null; 
		try {			
			// Only the first message returned is used. If storage is unavailable, the list stays
			// null and nothing is sent.
			undeliveredMessageList = MobileCare.getMCStorage().getMessages(currentMessageId, 1, 
					0, 0, 0);

		} catch (UnavailableStorageException e) {
			LogAdapter.trace("resendUndeliveredPager", e);
		}

		if (undeliveredMessageList != null) {
			if (undeliveredMessageList.size() > 0) {

				String newMessageId = null;
				if (forwardOrResend == 2) {
					// forward: the message is sent again under a fresh id
					newMessageId = MCUtil.generateMessageId();
				} else {
					// resend: the existing id is reused
					newMessageId = currentMessageId;
				}
				Message unDeliveredMessage = undeliveredMessageList.get(0);
				ArrayList<Contact> _recipList = null;
				if (unDeliveredMessage != null) {
					ArrayList<MessageAddress> msgAdressList = unDeliveredMessage
							.getToUserList();
					if (msgAdressList != null) {
						// Only the first address in the recipient list becomes the recipient,
						// whether the message is resent or forwarded.
						if (msgAdressList.size() > 0) {

							Contact _contact = new Contact(msgAdressList.get(0).getId(), msgAdressList.get(0).getTitle(), 
									msgAdressList.get(0).getFirstName(), msgAdressList.get(0).getLastName());
							_recipList = new ArrayList<Contact>();
							_recipList.add(_contact);
						}
					}

					try {
						Address receiver = MobileCare.getMCStorage().getUserById(msgAdressList.get(0).getId());

						// mRecipientAwayStatus is updated only when the receiver is found.
						// Otherwise the value left by an earlier call decides the check below.
						if (receiver != null) {
							boolean isCritical = unDeliveredMessage.getPriority().equalsIgnoreCase("CRITICAL");

							mRecipientAwayStatus = MCUtil.getUserAwayStatus(receiver.getMCStatus(), 
									receiver.getSipStatus(), isCritical, receiver.getLoginDeviceType());
							showOfflineUserStatusMessage(receiver, false);
						}
					} catch (UnavailableStorageException e) {
						LogAdapter.trace("getUserById", e);
					}

					// A status of 0 stops the resend or forward. By then
					// showOfflineUserStatusMessage has already run.
					if (mRecipientAwayStatus == 0) {
						return;
					}
					// The send below uses newMessageId. When forwarding, that id must already be
					// stored, so addMessage has to come first.
					if (forwardOrResend == 2) {
						addMessage(unDeliveredMessage.getThreadId(),
								newMessageId, _recipList,
								unDeliveredMessage.getPriority(),
								unDeliveredMessage.getMessage(),
								unDeliveredMessage.getVoiceMessageId(),
								unDeliveredMessage.getImageAttId(),
								unDeliveredMessage.isEscalationNeeded(),
								unDeliveredMessage.getPatientReportAttachment(),unDeliveredMessage.getMeetingDetails());
					}
					new SendSingleMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newMessageId);
				}
			}
		}
	}

	/**
	 * Each menu action has two view ids, the layout item and the menu item, and both lead to the
	 * same branch. Most actions are refused with a toast while a call is active.
	 */
	@Override
	public void onAttachmentSelected(final int attachmentId) {

		if (attachmentId == R.id.layout_menu_item_add_people
				|| attachmentId == R.id.menu_item_add_people) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.group_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else{

				// The current recipients are gathered first, so the picker can show them as
				// already added and not editable.
				extractRecipientAddressList();
				// Tablets show the contact list as a dialog fragment. Phones start the
				// MCAllContact activity with the same extras.
				if (MobileCare.sIsTablet) {
					Bundle bundle = new Bundle();
					bundle.putInt("contact_type", 2);
					bundle.putBoolean("isFwdMsg", msgFwdFlag);
					bundle.putParcelableArrayList("selected_non_editable_contact", addedContactList);
					bundle.putInt("selectedId", R.id.my_favorite);

					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ContactListFragment contactListFragment = new ContactListFragment();
					contactListFragment.setArguments(bundle);
					contactListFragment.show(ft, "TAG_CONTACT_LIST");

				} else {
					Intent newIntent = new Intent(actContext, MCAllContact.class);
					newIntent.putExtra("contact_type", 2);
					newIntent.putExtra("isFwdMsg", msgFwdFlag);
					newIntent.putParcelableArrayListExtra("selected_non_editable_contact", addedContactList);
					startActivity(newIntent);
				}
			}
		} else if (attachmentId == R.id.layout_menu_item_take_photo
				|| attachmentId == R.id.menu_item_take_photo) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.camera_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				launchCamera(); /*Launch camera and get the picture*/					
			}

		} else if (attachmentId == R.id.layout_menu_item_gallery
				|| attachmentId == R.id.menu_item_gallery) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.gallery_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				openGallery();
			}

		} else if (attachmentId == R.id.layout_menu_item_rec_audio
				|| attachmentId == R.id.menu_item_rec_audio) {

			// A VOICE_PAGE_LENGTH of 0 shows the recording alert. This check comes before the call
			// mode check, so the alert appears even during a call.
			if (MCController.VOICE_PAGE_LENGTH == 0) {
				showAudioRecAlert();
			}else if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.voice_warning_during_call, Toast.LENGTH_SHORT).show();							
			} else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				// Recording starts only after the audio and storage permissions are granted. If
				// they are refused, nothing happens.
				PermissionHelper.checkRecordAudioPermissionWithStorage(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionReject() {
					}
					@Override
					public void onPermissionGranted() {
						if(MobileCare.sIsTablet){
							showAudioRecordingPopup();
						} else{
							showAudioRecordingView();
						}
					}
				});
			}
		} else if (attachmentId == R.id.layout_menu_item_patient_record
				|| attachmentId == R.id.menu_item_patient_record) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.patient_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if(mPreviewLayout.getVisibility() == View.VISIBLE){
				confirmAndProceed(attachmentId);
			} else{
				launchEchart();
			}

		} else if (attachmentId == R.id.menu_item_view_group_users
				|| attachmentId == R.id.grp_info_label) {
			// Thread ids containing "_broadcast_" are broadcast lists and never count as groups
			// here. If no recipients callback is set, a separate screen is opened.
			if (MCUtil.IS_GROUP_THREAD && !mThreadId.contains("_broadcast_")) {
				if (mRecipientsCallback == null) {
					MCMessageRecipientsScreen.actionMessageRecipients(actContext, extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDetailsSelected(extractRecipientIdList(), false);
				}
			}
			else if( mThreadId != null && mThreadId .contains("_broadcast_")){
				if (mRecipientsCallback == null) {
					MCBroadcastList.actionBroadcasrRecipient(actContext, extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDetailsSelected(extractRecipientIdList(), true);
				}				
			}
			else{
				showParticipantDetails();
			}
		} else if(attachmentId == R.id.menu_item_template || attachmentId == R.id.layout_menu_item_template){
			MCUtil.hideKeyboard(actContext, mMessageBox);
			fetchTemplates();
		}
	}	

	/**
	 * contactSelecType 1 sets up the forward-message header. Any other value sets up the
	 * add-to-group header.
	 */
	private void initContactSelPoupViews(View view, int contactSelecType){

		TextView headerTitle = (TextView)view.findViewById(R.id.header_title);
		TextView headerMessage = (TextView)view.findViewById(R.id.header_message);
		if(contactSelecType == 1){
			headerTitle.setText(R.string.lbl_fwdmsg_title);
			headerMessage.setText(R.string.lbl_fwdmsg_message);
		}else{
			headerTitle.setText(R.string.lbl_add_to_group);
			headerMessage.setText(R.string.title_select_contact);
		}

		userBox = (AutoCompleteTextView) view.findViewById(R.id.recipient_box);
		btnClose = (TextView) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		btnDone = (TextView) view.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);

		selectedContactLayout = (RelativeLayout) view.findViewById(R.id.sel_contact_layout);
		profilePic = (ImageView) view.findViewById(R.id.contact_list_profile_icon);
		contactFullName = (TextView) view.findViewById(R.id.contact_full_name);
		contactFullName.setEllipsize(TextUtils.TruncateAt.END);
		contactFullName.setMaxLines(3);
		role = (TextView) view.findViewById(R.id.contact_role);
		dept = (TextView) view.findViewById(R.id.contact_department);
		mcStatusPic = (ImageView) view.findViewById(R.id.msg_status_icon);
		contactOnCallPic = (ImageView) view.findViewById(R.id.call_status_icon);
		clientType = (TextView) view.findViewById(R.id.contact_client_type);
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_contact_category);

		// The category radio group is shown only while that license is enabled and has not
		// expired.
		if(MCLicenseManager.isAnyDocEnabled() && !MCLicenseManager.isAnyDocExpired()){
			radioGroup.setVisibility(View.VISIBLE);
		}

		// Restores the category chosen the last time the popup was open. A value of 0 means no
		// choice has been made yet.
		if (radioButtonSelected != 0) {
			radioGroup.check(radioButtonSelected);
		}
	}

	private void showContactSelectionPopup(int contactSelecType){
		
		// Both add controls stay unclickable while the popup is being built, so it cannot be
		// opened twice. They are turned back on at the end of this method.
		btnAddUser.setClickable(false);
		addUserLayout.setClickable(false);
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		Bitmap placeholder = BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar);
		userAvtarDownloader.setPlaceholder(placeholder);
		LayoutInflater layoutInflater 
		= (LayoutInflater)actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.contact_selection_screen, null);  
		
		contactSelectionPoup = new Dialog(actContext);
		contactSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactSelectionPoup.addContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contactSelectionPoup.setCancelable(true);
		// The popup is placed at the top of the screen, which leaves room below it for the
		// suggestion dropdown.
		contactSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;

		initContactSelPoupViews(popupView, contactSelecType);
		contactSelectionPoup.show();
		userBox.requestFocus();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Changing the category drops the earlier results. Any non-empty text is searched
				// again right away, even if it is shorter than the three characters needed while
				// typing.
				if (serverUserList != null) {
					serverUserList.clear();
				}
				radioButtonSelected = checkedId;
				if(enteredText != null && enteredText.length() > 0){
					searchContact(enteredText);
				}
			}
		});

		userBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The search still running is cancelled before a new one starts, so results from
				// older text do not arrive later.
				if (mSearchContactsTask != null && !mSearchContactsTask.isCancelled()) {
					mSearchContactsTask.cancel(true);
				}
				enteredText =  s.toString().trim();
				// A search starts only once the trimmed text is at least three characters long.
				// Shorter text only updates enteredText.
				if (enteredText.length() >= 3) {
					searchContact(enteredText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				MCUtil.performClickVibrate();
				selectedContact = (Address) parent.getAdapter().getItem(position);

				// Contacts of type "1" cannot be added. The box is cleared and the picker stays
				// open.
				if (selectedContact.getContactType().equals("1")) {
					Toast.makeText(actContext, 
							actContext.getString(R.string.cannot_add_department), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					return;
				}
				
				// The user's own id is rejected, compared without regard to case.
				if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(selectedContact.getUserId())) {
					Toast.makeText(actContext, actContext.getString(R.string.self_message_error), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					
				} else {
					// Contacts with address type 6 are keyed by phone number and all others by
					// user id, matching the keys of mRecipientMap.
					String userIds = selectedContact.getAddressType() == 6? 
							selectedContact.getPhoneNumber() : selectedContact.getUserId();
					// The duplicate check against current recipients applies only when adding
					// people. Forwarding accepts any contact.
					if(! msgFwdFlag) {
						if( mRecipientMap.containsKey(userIds)){
							Toast.makeText(actContext, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
						}
						else{
							btnDone.setVisibility(View.VISIBLE);
							selectedContactLayout.setVisibility(View.VISIBLE);
							showSelectedContactView(selectedContact);
						}
					}else {
						btnDone.setVisibility(View.VISIBLE);
						selectedContactLayout.setVisibility(View.VISIBLE);
						showSelectedContactView(selectedContact);

					}
					userBox.setText("");
					userBox.requestFocus();
				}
			}
		});
		btnAddUser.setClickable(true);
		addUserLayout.setClickable(true);
	}
	/**
	 * Keeps the task so the next keystroke can cancel it. This replaces any earlier reference.
	 */
	private void searchContact(String enteredText) {

		mSearchContactsTask = new SearchContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, enteredText);
	}

}
