/*
 * Groups the messages exchanged with one recipient; two sessions are equal when their recipients
 * are equal, whatever messages they hold.
 */
package com.fenranex.aconyx.mcf.chat;

import com.fenranex.aconyx.mcf.addressbook.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatSession {

	private List<ChatMessage> imMessages = new ArrayList<ChatMessage>();
	private Contact recipient;

	public List<ChatMessage> getIMMessages() {
		// Sorts the backing list in place on every call, so it is in ChatMessage order when handed
		// out, and the synchronized wrapper returned writes through to that same list.
		Collections.sort(imMessages);
		return Collections.synchronizedList(imMessages);
	}

	public void setRecipient(Contact recipient) {
		this.recipient = recipient;
	}

	public Contact getRecipient() {
		return recipient;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((recipient == null) ? 0 : recipient.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChatSession other = (ChatSession) obj;
		if (recipient == null) {
			if (other.recipient != null) {
				return false;
			}
		} else if (!recipient.equals(other.recipient)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ChatSession [recipient=" + recipient + ", imMessages="
				+ imMessages + "]";
	}
	
}
