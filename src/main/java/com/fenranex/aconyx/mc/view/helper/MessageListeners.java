/*
 * Groups the callback interfaces that message screens and their helpers use to notify a host. The
 * class holds no state and no code of its own. Within these files, OnMessageSelectedListener is
 * invoked by MessageClickListener when a message row is tapped.
 */
package com.fenranex.aconyx.mc.view.helper;

import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mcf.addressbook.Contact;

import java.util.ArrayList;

public class MessageListeners {

    public interface OnMessageRecalled {
        void onMessageRecalled();
    }

	
	public interface OnMessageListScreenLoaded {
		boolean onMessageListScreenLoaded();
	}
	
	public interface OnMessageListRefreshListener {
		void onMessageListRefresh();
	}

	public interface OnMessageReply {
		void onMessageReply(String threadId, String message, String messageId,
				String attchmentPath, int messageType, String mcuuId);
	}

	public interface OnMessageDetailsChosen {
		void onMessageRecipientsDetailsSelected(ArrayList<String> contacts,
				boolean isGroup);

		void onMessageRecipientsDeliveryStatusSelected(String messageId,
				ArrayList<String> contacts);

		void openUserDetails(boolean isGroupThread);
	}

	/**
	 * Both methods are called from MessageClickListener.onItemClick. onMessageSelect gets the
	 * thread's recipients keyed by user id, the thread id, the current search text and the
	 * message's unseen count. onTagMessageSelect gets the message's first tag.
	 */
	public interface OnMessageSelectedListener {
		void onMessageSelect(ParcelableMap<Contact> recipients, String threadId,
				String searchText, int unseenCount);

		void onTagMessageSelect(String msgId);
	}

	public interface OnBackButtonPressed {
		void onBackButtonPressed();
	}

	public interface OnUserAddedListener {
		void onUserAddedToGroup(ParcelableMap<Contact> recipients);

		void addContactToGroup();

		void onForwardMessage(ParcelableMap<Contact> recipients, String message);
	}

	/**
	 * The isListEmpty flag lets the implementer know whether the message list had items when it
	 * was sent or updated.
	 */
	public interface OnMessageSendListener {

		void onMessageSent(boolean isListEmpty);

		void onMessageListUpdate(boolean isListEmpty);

		/**
		 * Called when a message is sent from the search screen.
		 */
		void onMessageSentFromSearchScreen(
				ParcelableMap<Contact> parcelableMap, String searchText);
	}

	public interface OnHeaderButtonTapListener {
		void OnHeaderButtonTapped(int buttonId);
	}

	public interface OnServerSearchListener {
		void onServerSearch(String searchText);
	}

	/**
	 * Separate callbacks for a thread opened by its id and a tagged conversation opened by a
	 * message id.
	 */
	public interface OnConversationLoaded {
		void onConversationLoaded(String threadId);
		void onTagConversationLoaded(String MsgId);
	}

	public interface OnRemoveConversation {
		void onRemoveConversation();

		void onRemoveSearchConversation();
	}
}
