/*
 * Shows one chat conversation with a remote contact as list rows. Messages the app user sent or
 * had delivered use the "mine" row layout, and all others use the "other" layout. Each row's
 * holder is bound with the avatar, the sender label, the time, the text and a status word. For
 * remote messages it also gets a presence icon. Tapping the avatar on a remote message opens a
 * popup with audio call, video call and chat actions for that contact. The message list is owned
 * by the adapter; it is filled at construction and replaced by refreshView.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses.MessageRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.chat.ChatMessage;
import com.fenranex.aconyx.mcf.chat.ChatUtil;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Custom adapter for Chat screen
 */
public class MCChatAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy, replaced in place by refreshView, so callers' lists are never kept.
	 */
	private final List<ChatMessage> mChatMessages;
	private final Activity mActivity;
	private final LayoutInflater inflater;
	/**
	 * A shared downloader instance; the constructor sets its placeholder bitmap for every user of
	 * that instance.
	 */
	private final UserAvtarDownloader userAvtarDownloader;
	/**
	 * The conversation partner, used for remote rows' names, avatars, presence and popup actions.
	 */
	private final Contact remoteUser;

	/*
	 * Constructor; messages are taken from the chat session of the remote user
	 * @param chatMessages
	 * @param remoteUser
	 * @param activity
	 */
	public MCChatAdapter(List<ChatMessage> chatMessages, Contact remoteUser, Activity activity) {
		this.remoteUser = remoteUser;
		mChatMessages = new ArrayList<ChatMessage>();
		// The rows come from the controller's chat session stored under the remote user's id, not
		// from the chatMessages argument. A session must already exist for that id, or get returns
		// null and getIMMessages fails.
		mChatMessages.addAll(MCController.getInstance().getChatHashMap().get(remoteUser.getUserId()).getIMMessages());
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));
	}
	
	@Override
	public int getCount() {
		if(mChatMessages != null)
			return mChatMessages.size();
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	/*
	 * Reload next chat set
	 * @param chat
	 */
	public void refreshView(List<ChatMessage> chat) {
		// Clears before copying so the rows match the given list exactly. The list is copied, so
		// later changes by the caller are not seen until the next call.
		mChatMessages.clear();
		mChatMessages.addAll(chat);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		MessageRowHolder rowHolder;
		final ChatMessage message = mChatMessages.get(position);

		// Own rows and remote rows use different layouts, so a recycled view may belong to the
		// wrong kind. The class check rejects a recycled view of the other kind's root class, and
		// a fresh view is inflated instead.
		if (isMessageSentOrDelivered(message)) {
			if (rowView == null
					|| (rowView.getClass() == LinearLayout.class)) {
				rowView = inflater.inflate(
						R.layout.conversation_list_row_mine, null);
			}
		} else {
			if (rowView == null
					|| (rowView.getClass() == RelativeLayout.class)) {
				rowView = inflater.inflate(
						R.layout.conversation_list_row_other, null);
			}
		}

		// Reuse ViewHolder...
		rowHolder = (MessageRowHolder) rowView.getTag();
		// A holder is created only for a newly inflated view; recycled views carry the one set by
		// initialiseView.
		if (rowHolder == null) {
			rowHolder = new MessageRowHolder();
			initialiseView(rowHolder, rowView);
		}

		bindViews(rowHolder, message);
		setUserStatus(rowHolder, message);
		
		// A final copy is needed so the anonymous click listener can reach the holder.
		final MessageRowHolder finalRowHolder = rowHolder;
		// A new listener replaces the old one on every bind, so a recycled row never acts on a
		// previous message.
		rowHolder.userProfileImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				int[] location = new int[2];
				finalRowHolder.userProfileImage.getLocationInWindow(location);
				int height = finalRowHolder.userProfileImage.getHeight();
				Point p = new Point();
				p.x = location[0];
				// Raises the popup by three quarters of the avatar's height above its top edge.
				// For example, an avatar at window y 400 with height 80 puts the popup at y 340.
				p.y = location[1]-(height*3/4);
				// The listener is set on every row, but only remote messages open the popup; taps
				// on own avatars do nothing.
				if (!isMessageSentOrDelivered(message)) {
					showContactActionPopup(mActivity, p, remoteUser, finalRowHolder);
				}

			}
		});

		return rowView;
	}

	/**
	 * Shows the call and chat actions for a contact
	 * 
	 * @param mActivity
	 * @param point
	 *            - Position at which the popup is shown.
	 * @param recipient
	 *            - Contact the actions apply to.
	 * @param rowHolder
	 */

	private void showContactActionPopup(Activity mActivity,  Point point, final Contact recipient,
			final MessageRowHolder rowHolder) {
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.contact_action_popup,
				null);
		// The final argument makes the popup focusable, so it takes key and touch input while
		// shown.
		final PopupWindow mContactActionPopup = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Setting a background together with outside touchability lets a touch outside the popup
		// close it.
		mContactActionPopup.setBackgroundDrawable(new BitmapDrawable());
		mContactActionPopup.setOutsideTouchable(true);
		mContactActionPopup.showAtLocation(view, Gravity.NO_GRAVITY,
				point.x, point.y);

		View mIcAudioCall = view
				.findViewById(R.id.ic_audio_call);
		View mIcVideoCall = view
				.findViewById(R.id.ic_video_call);
		ImageView mIcSeparator1 = (ImageView) view
				.findViewById(R.id.ic_separator1);
		View mIcMessage = view.findViewById(R.id.ic_message);
		ImageView mIcSeparator2 = (ImageView) view
				.findViewById(R.id.ic_separator2);

		// The video icon and its separator are made visible only when video is licensed and not
		// expired. Otherwise they keep the visibility set in the popup layout.
		if (MCLicenseManager.isVideoEnabled()
				&& !MCLicenseManager.isVideoExpired()) {
			mIcVideoCall.setVisibility(View.VISIBLE);
			mIcSeparator1.setVisibility(View.VISIBLE);
		}

		mIcAudioCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mContactActionPopup.dismiss();
				// The second argument is false for an audio call, and the name is formatted from
				// title, first and last name.
				MCCallScreen.actionOutgoingCall(mActivity, false,
						(MCUtil.formatName(recipient.getTitle(),recipient.getFirstName(), recipient.getLastName())),
						recipient.getUserId());

			}
		});

		mIcVideoCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mContactActionPopup.dismiss();
				MCCallScreen.actionOutgoingCall(mActivity, true,
						(MCUtil.formatName(recipient.getTitle(),recipient.getFirstName(),recipient.getLastName())),
						recipient.getUserId());

			}
		});

		mIcMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mContactActionPopup.dismiss();
				// A fresh Contact copies only the name, id and both status values of the recipient
				// before the chat screen is opened for that id.
				Contact chatUser = new Contact();
				chatUser.setTitle(recipient.getTitle());
				chatUser.setFirstName(recipient.getFirstName());
				chatUser.setLastName(recipient.getLastName());
				chatUser.setUserId(recipient.getUserId());
				chatUser.setMCStatus(recipient.getMCStatus());
				chatUser.setSipStatus(recipient.getSipStatus());
					
				MCChatScreen.actionViewChat(mActivity,chatUser, chatUser.getUserId());
			}
		});

	}
	
	/*
	 * Checks whether message status is either sent or delivered
	 */
	private boolean isMessageSentOrDelivered(ChatMessage currentMessage) {
		boolean output = false;
		// Only SENT and DELIVERED count as the app user's own rows. FAILED returns false, so
		// failed messages use the remote layout even though bindViews labels them as "me".
		switch (currentMessage.getDirection()) {
		case SENT_MESSAGE:
			output = true;
			break;

		case DELIVERED_MESSAGE:
			output = true;
			break;

		case RECEIVED_MESSAGE:
			break;
			
		case WAITING_MESSAGE:
			break;

		case FAILED_MESSAGE:
			break;
		default:
			break;
		}

		return output;

	}

	/**
	 * Initialize the views which are to binded
	 * 
	 * @param holder
	 * @param rowView
	 */
	private void initialiseView(MessageRowHolder holder, View rowView) {
		holder.rowLayout = (RelativeLayout) rowView
				.findViewById(R.id.conversation_details_layout);
		holder.userProfileImage = (ImageView) rowView
				.findViewById(R.id.conversation_list_profile_icon);
		holder.userFullNameText = (TextView) rowView
				.findViewById(R.id.user_name_text);
		holder.userStatusLayout = (RelativeLayout) rowView
				.findViewById(R.id.status_icon_layout);
		holder.messageStatusImage = (ImageView) rowView
				.findViewById(R.id.msg_status_icon);
		holder.onCallStatusImage = (ImageView) rowView
				.findViewById(R.id.call_status_icon);
		holder.messagePriority = (ImageView) rowView
				.findViewById(R.id.msg_priority);
		holder.messageBodyText = (TextView) rowView
				.findViewById(R.id.message_text);
		// dynamic link to web urls, email addresses and phone numbers in chat text
		holder.messageBodyText.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
		// download layout views
		holder.attechmentLayout = (RelativeLayout) rowView
				.findViewById(R.id.attachment_layout);
		holder.imgAttachment = (ImageView) rowView
				.findViewById(R.id.img_attachment);
		holder.imageLayout = (LinearLayout) rowView
				.findViewById(R.id.image_view_layout);
		holder.downloadImgAttachment = (TextView) rowView
				.findViewById(R.id.txt_download_image_att);
		holder.reportLayout = (RelativeLayout) rowView
				.findViewById(R.id.report_attachment_layout);
		holder.patientName = (TextView) rowView
				.findViewById(R.id.report_patient_name);
		holder.reportName = (TextView) rowView
				.findViewById(R.id.report_attachment_name);
		holder.mediaPlayerLayout = (RelativeLayout) rowView
				.findViewById(R.id.media_palyer_layout);
		// playing media layout views
		holder.audioPlayPauseImage = (ToggleButton) rowView
				.findViewById(R.id.audio_play_pause_image);
		holder.audioProgressBarMore = (ProgressBar) rowView
				.findViewById(R.id.msg_progress);
		holder.bluetoothImageMore = (ToggleButton) rowView
				.findViewById(R.id.bluethooth_icon);
		holder.speakerImageMore = (ToggleButton) rowView
				.findViewById(R.id.speaker_icon);
		holder.audioTimerMore = (Chronometer) rowView
				.findViewById(R.id.rc_msg_time);
		holder.audioMsgLimitMore = (TextView) rowView
				.findViewById(R.id.rc_msg_limit);
		/** media layout views end */
		// video, audio accept decline layout
		holder.accdecLayout = (LinearLayout) rowView
				.findViewById(R.id.accept_decline_layout);
		holder.accept = rowView.findViewById(R.id.accept);
		holder.decline = rowView.findViewById(R.id.decline);
		// bottom layout
		holder.messageTimeText = (TextView) rowView
				.findViewById(R.id.time_text);

		holder.pagerDateText = (TextView) rowView
				.findViewById(R.id.message_date);

		holder.pagerStatusDateSeparatorText = (TextView) rowView
				.findViewById(R.id.separator);
		holder.pagerStatusText = (TextView) rowView
				.findViewById(R.id.message_status);
		//bottom layout
		holder.statusLayout = (LinearLayout)rowView.findViewById(R.id.bottom_layout);
		//image click layout
		holder.imageLayout = (LinearLayout)rowView.findViewById(R.id.image_view_layout);

		// Tag the view with holder
		rowView.setTag(holder);
	}

	/**
	 * Bind the message data to the views
	 * 
	 * @param rowHolder
	 * @param currentMessage
	 */
	private void bindViews(final MessageRowHolder rowHolder, final ChatMessage currentMessage) {
		// These sections are hidden on every bind so a recycled row does not keep them visible.
		// Nothing later in this method makes them visible again.
		rowHolder.imgAttachment.setVisibility(View.GONE);
		rowHolder.imageLayout.setVisibility(View.GONE);
		rowHolder.downloadImgAttachment.setVisibility(View.GONE);
		rowHolder.reportLayout.setVisibility(View.GONE);
		rowHolder.mediaPlayerLayout.setVisibility(View.GONE);
		
		rowHolder.messagePriority.setVisibility(View.GONE);
		//incoming/outgoing call icon
		rowHolder.onCallStatusImage.setVisibility(View.GONE);
		// For own messages the app user's avatar is looked up first in the upload folder and then
		// in the download folder. If neither file exists and the user has a database entry, it is
		// fetched through the downloader.
		if(currentMessage.getDirection() == ChatMessage.MessageStatus.SENT_MESSAGE || currentMessage.getDirection() == ChatMessage.MessageStatus.DELIVERED_MESSAGE)
		{
			MCAttechmentController mcAController = MCAttechmentController.getInstance();
			String fileName = MobileCare.getAppUser().getAvtarFileName();

			try {
				File avatarFile = new File(
						mcAController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, fileName));
				if (avatarFile.exists()) {

					rowHolder.userProfileImage.
					setImageBitmap(mcAController
							.openAttachment(MCConstants.UPLOAD_FILE_PATH,
									fileName));

				} else

				{
					File avatarFileDwn = new File(
							mcAController.sanitizeImagePath(
									MCConstants.DOWNLOAD_FILE_PATH, fileName));
					if (avatarFileDwn.exists()) {

						rowHolder.userProfileImage.
						setImageBitmap(mcAController
								.openAttachment(
										MCConstants.DOWNLOAD_FILE_PATH,
										fileName));
					} else

					{
						// If the app user has no database entry, the image view keeps whatever
						// bitmap it already had.
						Address receiver = ChatUtil.getDBUserForId(MobileCare
								.getAppUser().getUserId());

						// if contact already exist than set avatar from phone or
						// server
						if (receiver != null) {
							// Download avatar of user
							userAvtarDownloader.downloadUserAvtar(MobileCare
									.getAppUser().getUserId(),
									receiver.getAvtarLastUpdatedTime(),
									rowHolder.userProfileImage,remoteUser.getFirstName());
						}

					}
				}
			} catch (IOException e) {
				// A read failure is only logged, and the avatar is left as it was.
				LogAdapter.trace("bindViews", e);
			}

				
		}else{
			// Remote rows always go through the downloader, keyed by the remote user's id and the
			// last avatar update time from the database entry.
			Address receiver = ChatUtil.getDBUserForId(remoteUser.getUserId());

			// if contact already exist than set avatar from phone or
			// server
			if (receiver != null) {
				// Download avatar of user
				userAvtarDownloader.downloadUserAvtar(remoteUser.getUserId(),
						receiver.getAvtarLastUpdatedTime(),
						rowHolder.userProfileImage,remoteUser.getFirstName());
			}
			
		}
	
		
		//display formatted message time
		String messageTime = MCFHelper.getInstance(MobileCare.app).formatConversationDateTime(currentMessage.getTimestamp());
		
		rowHolder.messageTimeText.setText(messageTime);
		// trim drops leading and trailing whitespace from the text.
		rowHolder.messageBodyText.setText(currentMessage.getMessage().trim());

		// The date text is cleared and the separator hidden on every bind, so no date from a
		// recycled row remains.
		rowHolder.pagerDateText.setText("");

		rowHolder.pagerStatusDateSeparatorText.setVisibility(View.GONE);
		
		switch (currentMessage.getDirection()) {
		case SENT_MESSAGE:
			rowHolder.pagerStatusText.setText(mActivity.getString(R.string.sent));
			rowHolder.userFullNameText.
			setText(R.string.lbl_me);
			break;
		case DELIVERED_MESSAGE:
			rowHolder.pagerStatusText.setText(mActivity.getString(R.string.deliver));
			rowHolder.userFullNameText.setText(R.string.lbl_me);
			break;
		case RECEIVED_MESSAGE:
			rowHolder.pagerStatusText.setText(mActivity.getString(R.string.received));
			rowHolder.userFullNameText.setText(ChatUtil.getRemoteUserName(remoteUser));
			break;
			
		// A waiting message shows the same "received" word and remote name as a received one.
		case WAITING_MESSAGE:
			rowHolder.pagerStatusText.setText(mActivity.getString(R.string.received));
			rowHolder.userFullNameText.setText(ChatUtil.getRemoteUserName(remoteUser));
			break;

		// A failed message shows "unreachable" and is labelled "me".
		case FAILED_MESSAGE:
			rowHolder.pagerStatusText.setText(mActivity.getString(R.string.unreachable));
			rowHolder.userFullNameText.
			setText(R.string.lbl_me);
			break;

		// Unlisted directions leave the status word and name as the recycled row had them.
		default:
			break;
		}	
	}
	
	/**
	 * Get user status online or offline
	 * @param holder
	 * @param currentMessage
	 */
	private void setUserStatus(MessageRowHolder holder, ChatMessage currentMessage) {

		// Presence is shown only on remote rows; own rows hide the status area.
		if (isMessageSentOrDelivered(currentMessage)) {
			holder.userStatusLayout.setVisibility(View.GONE);
			
		} else {
			holder.userStatusLayout.setVisibility(View.VISIBLE);
			// presence status code of the remote user
			switch (remoteUser.getMCStatus()) {

			// Offline, DND and away share the gray icon, available shows the call icon, and busy
			// shows the red icon. A status code not listed here leaves the previous background in
			// place.
			case MCConstants.MC_OFF_LINE:
				holder.messageStatusImage.setBackgroundResource(R.drawable.away_gray);
				break;

			case MCConstants.MC_AVAILABLE:
				holder.messageStatusImage.setBackgroundResource(R.drawable.call_on);
				break;

			case MCConstants.MC_BUSY:
				holder.messageStatusImage.setBackgroundResource(R.drawable.red_busy);
				break;

			case MCConstants.MC_DND:
				holder.messageStatusImage.setBackgroundResource(R.drawable.away_gray);
				break;

			case MCConstants.MC_AWAY:
				holder.messageStatusImage.setBackgroundResource(R.drawable.away_gray);
				break;
			}
		}

	}
}
