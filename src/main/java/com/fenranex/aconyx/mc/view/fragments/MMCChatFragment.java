/*
 * Shows a multimedia chat as a dialog fragment, with a message list, a text box with a send
 * button, and a toolbar spinner for picking a participant or "To Everyone". On start it binds
 * views once, gets the chat room from the MCController singleton, and loads the controller's chat
 * and participant lists. While resumed, a MessageListener registered with the controller pushes
 * new messages, participant changes and disconnects onto the UI thread. The spinner choice sets
 * selectedPartIdentity, which is handed to the list adapter and decides whether sendMsg sends room
 * or private chat. It also decides whether the unread icon blinks or hides, by comparing it with
 * the sender of the last message.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.UpdateChatListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCMMCChatAdapter;
import com.fenranex.aconyx.mc.view.helper.MMCChatParticipantAdapter;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmcChat.Chat;
import com.fenranex.aconyx.mcf.mmcChat.ChatParticipant;
import com.fenranex.aconyx.mcf.mmcChat.ChatRoomAdapter;

import java.util.ArrayList;

/**
 * The Class MMCChatFragment.
 */
public class MMCChatFragment extends DialogFragment implements
		View.OnClickListener {

	/** The Activity context. */
	private Activity actContext;

	/** The chat list. */
	private ArrayList<Chat> chatList;

	/** The msg box. */
	private TextInputEditText msgBox;

	/** The title. */
	private TextView title;

	/** The back. */
	private ImageView back, sendMsg, unreadIcon;

	private View view;

	/** The Msg ListView. */
	private ListView msgListView;

	/** The MultiMediacChat Adapter instance. */
	private MCMMCChatAdapter adapter;

	/** The ChatParticipantAdapter instance. */
	private MMCChatParticipantAdapter chatParticipantAdapter;

	/** The ChatPartySpinner instance. */
	private Spinner chatPartySpinner;

	/** The ChatRootAdapter instance. */
	private ChatRoomAdapter chatRoomAdapter;

	/** The Participant List. */
	private ArrayList<ChatParticipant> participantList = null;

	/** The selected ChatPart identity. */
	private String selectedPartIdentity = "To Everyone";

	/** The selected ChatPart Name. */
	private String selectedChatPartyName;

	/** Selected Chat Participant. */
	private ChatParticipant selectedChatParticipant;

	/**
	 * The dialog box for MMcChat screen on different android device
	 */
	private Dialog dialog;

	/**
	 * Found in onCreateView; initViews looks up the title, back button, unread icon and spinner
	 * inside it, so onCreateView must run before initViews.
	 */
	private Toolbar toolbar;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Clearing msgListView and adapter makes onStart rebind every view to this new layout and
		// build a fresh adapter for the new ListView, instead of keeping references to a previous
		// view.
		view = inflater.inflate(R.layout.mmc_chat_screen, container, false);
		msgListView = null;
		adapter = null;
		// dialog is non-null only after onCreateDialog ran; adjust-resize shrinks the window so
		// the soft keyboard does not cover the message box.
		if (dialog != null) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		toolbar = (Toolbar) view.findViewById(R.id.mmc_chat_toolbar);

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for adapters, toasts, the device id, alerts and runOnUiThread in the listener.
		actContext = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built once and reused; requestFeature must come before content is set, so
		// it is only applied to the freshly created dialog.
		if (dialog == null) {
			dialog = super.onCreateDialog(savedInstanceState);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
			// Go full-screen unless the audio call screen is visible.
			if (!AudioCallScreenFragment.isScreenVisible)
				dialogWindow.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Views are bound once per created view; every start reloads the chat and participant
		// lists, and later changes arrive through the listener.
		if (msgListView == null) {
			initViews();
			connectChatRoom();
		}
		// The lists are reloaded on every start; the controller's copies are the source.
		chatList = MCController.getInstance().getChatList();
		participantList = MCController.getInstance()
				.getParticipantsList();
		// Skipped when empty because updateChatList reads the last element (size - 1).
		if (chatList != null && chatList.size() > 0) {
			updateChatList(chatList);
		}

		if (participantList != null && participantList.size() > 0) {
			showChatParticipantList();
		}

		// Opening the screen clears the controller's unread flag.
		MCController.getInstance().setUnreadFlag(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and removed in onPause, so callbacks that touch views
		// arrive only while the fragment is in the foreground.
		MCController.getInstance().setMMCChatListener(new MessageListener());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeMMCChatListener();
	}

	/**
	 * Connect chat room.
	 */
	private void connectChatRoom() {
		// Fetched lazily; sendMsg calls this again if the room was still null.
		if (chatRoomAdapter == null) {
			chatRoomAdapter = MCController.getInstance().getChatRoom();
		}
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		// getView() returns the layout from onCreateView, so this must run after it, which is why
		// onStart calls it.
		View chatView = getView();
		msgListView = (ListView) chatView.findViewById(R.id.chat_list);
		msgBox = (TextInputEditText) chatView.findViewById(R.id.tie_msg_box);
		sendMsg = (ImageView) chatView.findViewById(R.id.send_msg);
		sendMsg.setOnClickListener(this);
		// Sending starts disabled until the text watcher sees non-blank text; the label stays
		// clickable, and sendMsg itself rejects empty text with a toast.
		sendMsg.setClickable(false);
		chatView.findViewById(R.id.send_msg_label).setOnClickListener(this);

		title = (TextView) toolbar.findViewById(R.id.chat_title);
		back = (ImageView) toolbar.findViewById(R.id.back);
		back.setOnClickListener(this);
		toolbar.findViewById(R.id.back_label).setOnClickListener(this);
		unreadIcon = (ImageView) toolbar.findViewById(R.id.unread_icon);
		chatPartySpinner = (Spinner) toolbar.findViewById(R.id.chat_party_spinner);

		// A new drawable built from the background's constant state is tinted and set back, so the
		// original drawable instance is not modified.
		Drawable spinnerBg = chatPartySpinner.getBackground().getConstantState().newDrawable();
		// Tablets get a black title and an untinted spinner; other devices get a white-tinted
		// spinner background.
		if (MobileCare.sIsTablet) {
			title.setTextColor(getResources().getColor(R.color.black));
		} else {
			spinnerBg.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		}
		chatPartySpinner.setBackgroundDrawable(spinnerBg);
		if (chatList == null) {
			chatList = new ArrayList<Chat>();
		}
		msgBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty: grey icon and no click; any other text
				// enables the tinted send icon.
				if (msgBox.getText().toString().trim().trim().length() == 0) {
					sendMsg.setImageDrawable(getResources().getDrawable(R.drawable.ic_content_send_grey_24dp));
					sendMsg.setClickable(false);
				} else {
					sendMsg.setClickable(true);
					sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg));
				}
			}

		});
		// On the first start participantList is still null here because onStart loads it after
		// initViews; onStart rebuilds the spinner once the list is loaded and non-empty.
		showChatParticipantList();
	}

	/**
	 * This method will show the participant list in the Spinner.
	 */
	private void showChatParticipantList() {

		// A new adapter is built on every call; getSelectedItemPosition restores the current
		// choice so a participant refresh keeps the selection.
		chatParticipantAdapter = new MMCChatParticipantAdapter(actContext,
				R.layout.chat_participant_spinner, participantList);
		chatPartySpinner.setAdapter(chatParticipantAdapter);
		chatPartySpinner.setSelection(getSelectedItemPosition());

		/** This listener will set identity and display name which is selected from the list. */
		chatPartySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Stores the chosen identity and display name and re-sends the
						// controller's current chat list to the adapter with the new identity.
						selectedChatParticipant = (ChatParticipant) chatPartySpinner
								.getItemAtPosition(position);
						selectedPartIdentity = selectedChatParticipant
								.getIdentityName();
						selectedChatPartyName = selectedChatParticipant
								.getDisplayName();
						if (adapter != null) {
							adapter.updateList(
									MCController.getInstance().getChatList(),
									selectedPartIdentity);
						}
						// While visible, hides the unread icon if the last message came from this
						// device, or if it has a recipient name and either everyone is selected or
						// its sender is the selected participant.
						if (isVisible()) {
							String userId = MCFHelper.getDeviceId(actContext);
							if (chatList != null && !chatList.isEmpty()) {
								int previousItem = chatList.size();
								Chat chatObj = chatList.get(previousItem - 1);
								String senderId = chatObj.getSenderId();
								String selectedId = chatObj.getRecipientName();

								if (chatObj != null) {
									if (chatObj.getSenderId().equalsIgnoreCase(
											userId))
										hideNotification();
									else {
										if (selectedId != null) {
											if (selectedPartIdentity
													.equals("To Everyone") || senderId.equals(selectedPartIdentity)) {
												hideNotification();
											}
										}
									}
								}
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Returns the index of the first item whose identity matches selectedPartIdentity ignoring
	 * case, or 0 when none matches, for example after the selected participant left the list.
	 */
	private int getSelectedItemPosition() {

		for (int index = 0; index < chatParticipantAdapter.getCount(); index++) {

			if (chatParticipantAdapter.getItem(index).getIdentityName()
					.equalsIgnoreCase(selectedPartIdentity)) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * Shows an alert when the selected chat party has left.
	 * 
	 * @param dispName
	 *            the disp name of Chat PartyUser.
	 */
	private void notifyUserDisconnect(String dispName) {
		// Alerts only when the leaver's trimmed name matches the selected display name ignoring
		// case; before any selection the name is null and equalsIgnoreCase(null) is false, so
		// nothing is shown.
		if (dispName.trim().equalsIgnoreCase(selectedChatPartyName)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					actContext);
			alertDialogBuilder
					.setTitle(dispName + " has left.")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			alertDialogBuilder.setCancelable(true).create().show();
		}
	}

	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		// Back and its label both close the screen: dismiss the dialog when shown as one,
		// otherwise finish the host activity.
		switch (view.getId()) {
		case R.id.back:
		case R.id.back_label:
			if (dialog == null) {
				actContext.finish();
			} else {
				dialog.dismiss();
			}
			break;
		case R.id.send_msg:
		case R.id.send_msg_label:
			sendMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * This method will fetch text and send to the selected parties over chat.
	 */
	private void sendMsg() {

		String text = msgBox.getText().toString().trim();

		if (chatRoomAdapter == null) {
			connectChatRoom();
		}
		if (text == null || text.isEmpty()) {
			Toast.makeText(actContext, R.string.msg_no_text, Toast.LENGTH_SHORT)
					.show();
		} else {
			// "To Everyone" sends to the room, any other non-blank identity sends privately to it;
			// the box is cleared only after a send, so with a blank identity the text stays.
			if (selectedPartIdentity != null
					&& !selectedPartIdentity.trim().equalsIgnoreCase("")) {
				if (selectedPartIdentity.trim().equals("To Everyone")) {
					chatRoomAdapter.sendRoomChat(text);
				} else {
					chatRoomAdapter.sendPrivateChat(selectedPartIdentity, text);
				}

				msgBox.setText("");
			}
		}
	}

	/**
	 * This method will update the list of chat.
	 * 
	 * @param chatList
	 *            the chat list
	 */
	private void updateChatList(ArrayList<Chat> chatList) {
		// The first call creates and attaches the adapter; later calls update it, then scroll to
		// the end.
		if (adapter == null) {
			adapter = new MCMMCChatAdapter(actContext, chatList,
					selectedPartIdentity);
			msgListView.setAdapter(adapter);
		} else {
			adapter.updateList(chatList, selectedPartIdentity);
		}
		msgListView.smoothScrollToPosition(chatList.size());
		// Unread rule for a visible screen, for a last message from someone else with a recipient
		// name: "To Everyone" selected hides the icon; a different sender shows it; the selected
		// sender shows it only when the recipient name is "togroup". Example: selected "bob",
		// message from "alice" shows; from "bob" to "togroup" shows; from "bob" privately leaves
		// it unchanged. Messages from this device leave the icon unchanged.
		if (isVisible()) {
			String userId = MCFHelper.getDeviceId(actContext);
			Chat chatObj = chatList.get(chatList.size() - 1);
			String selectedId = chatObj.getRecipientName();
			String senderId = chatObj.getSenderId();

			if (!chatObj.getSenderId().equals(userId)) {
				if (selectedId != null) {
					if (selectedPartIdentity.equalsIgnoreCase("To Everyone")) {
						hideNotification();
					} else {
						if (!selectedPartIdentity
								.equalsIgnoreCase(senderId)) {
							showNotification();
						} else {
							if (selectedId.equalsIgnoreCase("togroup")) {
								if (selectedPartIdentity
										.equalsIgnoreCase(senderId))
									showNotification();
								else {
									if (chatObj.getRecipientId().equalsIgnoreCase((selectedPartIdentity)))
										showNotification();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Show notification.
	 */
	public void showNotification() {
		unreadIcon.setVisibility(View.VISIBLE);
		// The blink keeps running until hideNotification clears it.
		unreadIcon.startAnimation(MCUtil.getBlinkAnimation());
	}

	/**
	 * Hide notification.
	 */
	public void hideNotification() {
		unreadIcon.setVisibility(View.GONE);
		unreadIcon.clearAnimation();
	}

	/**
	 * Controller callbacks that touch views post their work through runOnUiThread; finishActivity
	 * calls finish directly.
	 */
	public class MessageListener implements UpdateChatListener {
		@Override
		public void showChat() {
			actContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chatList = MCController.getInstance().getChatList();
					LogAdapter.debug("dks", "lis size while get "
							+ chatList.size());
					updateChatList(chatList);
				}
			});

		}

		@Override
		public void updateChatParticipant() {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					participantList = MCController.getInstance()
							.getParticipantsList();
					// Rebuilds the spinner from the reloaded list, keeping the current selection
					// when its identity is still present.
					showChatParticipantList();
				}
			});

		}

		@Override
		public void onUserDisconnect(final String userName) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyUserDisconnect(userName);

				}
			});

		}

		@Override
		public void finishActivity() {
			actContext.finish();

		}
	}

}
