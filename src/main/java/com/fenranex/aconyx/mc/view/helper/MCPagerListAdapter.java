/*
 * Builds each message-thread row: a title, the message text, the formatted server time, and
 * attachment, escalation and importance icons. The title starts as the sender's name and becomes
 * the recipient list when the app user sent the message. It is then replaced by the first tag
 * (outside recipient view) or by the recipient group name, and any unseen count is appended last.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAddress;

import java.util.ArrayList;

/**
 * Rows of message threads (recipient view) or tagged threads (tag view).
 */
public class MCPagerListAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<Message> mData;
	private final boolean isRecipientView;

	public MCPagerListAdapter(Context context, ArrayList<Message> messages, boolean isRecipientView) {
		mContext = context;
		mData = messages;
		this.isRecipientView = isRecipientView;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			// The row is inflated against parent without attaching, so its layout params come from
			// the list.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.message_list_row, parent, false);
		}
		Message m = mData.get(position);
		String name = m.getSenderFullName();
		if (m.getSenderId() != null && m.getSenderId().equals(MobileCare.getAppUser().getUserId())) {
			// a message sent from this device holds its recipients as contacts, a synced one as addresses
			StringBuilder to = new StringBuilder();
			if (m.getToUserList() != null && !m.getToUserList().isEmpty()) {
				for (MessageAddress a : m.getToUserList()) {
					// Names are joined with "; " and no separator comes before the first, so two
					// addresses give "A; B".
					to.append(to.length() > 0 ? "; " : "").append(a.getFullName());
				}
			} else if (m.getRecipientList() != null) {
				for (Contact c : m.getRecipientList()) {
					// Contacts are written "Last, First", so two give "Last1, First1; Last2,
					// First2". If neither list yields a name, the sender's name stays.
					to.append(to.length() > 0 ? "; " : "").append(c.getLastName()).append(", ").append(c.getFirstName());
				}
			}
			if (to.length() > 0) {
				name = to.toString();
			}
		}
		// A tag or group name overrides any sender or recipient name. A tag is used only outside
		// recipient view, and only its first entry.
		if (!isRecipientView && m.getTagList() != null && !m.getTagList().isEmpty()) {
			name = m.getTagList().get(0);
		} else if (m.getRecepientGroupName() != null && m.getRecepientGroupName().length() > 0) {
			name = m.getRecepientGroupName();
		}
		// Example: the title "Ward" with 3 unseen becomes "Ward (3)".
		if (m.getUnseenCount() > 0) {
			name = name + " (" + m.getUnseenCount() + ")";
		}
		((TextView) rowView.findViewById(R.id.user_name_text)).setText(name);
		((TextView) rowView.findViewById(R.id.message_text)).setText(m.getMessage());
		((TextView) rowView.findViewById(R.id.message_time_text_1)).setText(
				MCFHelper.getInstance(mContext).getDateTimeString(m.getServerTime(), MobileCare.sIsTablet));
		// The attachment icon shows for a non-empty image attachment id or a non-empty voice
		// message id.
		rowView.findViewById(R.id.img_attachment).setVisibility(m.getImageAttId() != null && m.getImageAttId().length() > 0
				|| m.getVoiceMessageId() != null && m.getVoiceMessageId().length() > 0 ? View.VISIBLE : View.GONE);
		rowView.findViewById(R.id.img_escalation).setVisibility(m.getEscalationFlag() > 0 ? View.VISIBLE : View.GONE);
		// Importance shows for any priority other than null or NORMAL in any letter case.
		rowView.findViewById(R.id.img_importance).setVisibility("NORMAL".equalsIgnoreCase(m.getPriority())
				|| m.getPriority() == null ? View.GONE : View.VISIBLE);
		return rowView;
	}

	/** Opens the thread of the row as a tap on it would. */
	public void openConversationScreen(View view, int position) {
		// Only a context that implements the selection listener can open a thread; otherwise
		// nothing happens. The position is passed as both position and id, matching getItemId.
		if (mContext instanceof MessageListeners.OnMessageSelectedListener) {
			new MessageClickListener(mData, isRecipientView,
					(MessageListeners.OnMessageSelectedListener) mContext, null).onItemClick(null, view, position, position);
		}
	}
}
