/*
 * Shows a list of chat messages as rows, each laid out either as this device's own message or as
 * someone else's. A list given to the constructor or to updateList is narrowed asynchronously by
 * the inner filter using a constraint text, and publishResults then swaps the narrowed list into
 * msgList and redraws. getView inflates or recycles a row, keeps its child views in a holder
 * stored as the row's tag, and bindView fills them in. msgList is the state shared by the adapter
 * methods and both filter phases.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmcChat.Chat;

import java.util.ArrayList;

public class MCMMCChatAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private ArrayList<Chat> msgList;
	private Activity activity;
	/**
	 * One filter instance, used by the constructor, by updateList and by callers of getFilter.
	 */
	private MessageListFilter msgListFilter;

	public MCMMCChatAdapter(Activity activity, ArrayList<Chat> poltTMailList,
			String listFilterBy) {

		this.activity = activity;
		msgList = poltTMailList;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (msgListFilter == null) {
			msgListFilter = new MessageListFilter();
		}

		// The filter runs asynchronously, so until its results are published the rows show the
		// whole list just passed in.
		msgListFilter.filter(listFilterBy);

	}

	@Override
	public int getCount() {
		if (msgList == null) {
			return 0;
		} else {
			return msgList.size();
		}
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

		MCStaticClasses.MMCChatRowHolder chatTimeRowHolder = null;
		View vi = convertView;
		// A recycled row already carries its holder as its tag; only fresh rows, which have no
		// tag, go through initViews and its findViewById lookups.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.chat_row, null);
		}
		chatTimeRowHolder = (MCStaticClasses.MMCChatRowHolder) vi.getTag();
		if (chatTimeRowHolder == null) {
			chatTimeRowHolder = new MCStaticClasses.MMCChatRowHolder();
			initViews(vi, chatTimeRowHolder);
		}

		bindView(chatTimeRowHolder, msgList.get(position));
		return vi;
	}

	private void bindView(MCStaticClasses.MMCChatRowHolder holder, Chat chatObj) {
		String senderId = chatObj.getSenderId();
		String mobileNumber = MCFHelper.getDeviceId(activity);
		// A chat counts as the user's own when its trimmed sender id equals the device id,
		// ignoring case; a null sender id always takes the other branch.
		if (senderId != null
				&& senderId.trim().equalsIgnoreCase(mobileNumber)) {
			holder.parentOther.setVisibility(View.GONE);
			holder.parentMine.setVisibility(View.VISIBLE);
			holder.messageMine.setText(chatObj.getMessage());
			holder.userNameMine.setText("Me");
			// A recipient id of togroup marks a group message, which is shown as To Everyone.
			if (chatObj.getRecipientId().equalsIgnoreCase("togroup")) {
				holder.recipientNameMine.setText("To Everyone");
			} else {
				holder.recipientNameMine.setText(
						"To " + chatObj.getRecipientName());
			}

		} else {
			holder.parentOther.setVisibility(View.VISIBLE);
			holder.parentMine.setVisibility(View.GONE);
			holder.messageOther.setText(chatObj.getMessage());
			holder.userNameOther.setText(chatObj.getUserName());
			// Incoming rows check the device id first, so a message addressed to this device reads
			// To Me instead of the recipient's name.
			if (chatObj.getRecipientId().equalsIgnoreCase(
					mobileNumber)) {
				holder.recipientNameOther.setText("To Me");
			}
			else if (chatObj.getRecipientId().equalsIgnoreCase("togroup")) {
				holder.recipientNameOther.setText("To Everyone");
			} else {
				holder.recipientNameOther.setText(
						"To " + chatObj.getRecipientName());
			}
		}
	}

	/**
	 * Replaces the list, then filters it again with the new constraint; the narrowed list becomes
	 * msgList only once publishResults runs.
	 */
	public void updateList(ArrayList<Chat> poltTMailList, String todayType) {
		msgList = poltTMailList;

		if (msgListFilter != null)
			msgListFilter.filter(todayType);
	}

	private void initViews(View vi, MCStaticClasses.MMCChatRowHolder chatRowHolder) {
		chatRowHolder.userNameMine = (TextView) vi
				.findViewById(R.id.user_name_text_mine);
		chatRowHolder.messageMine = (TextView) vi
				.findViewById(R.id.message_text_mine);
		chatRowHolder.recipientNameMine = (TextView) vi
				.findViewById(R.id.recipient_name_mine);
		chatRowHolder.parentMine = (LinearLayout) vi
				.findViewById(R.id.layout_mine);

		chatRowHolder.userNameOther = (TextView) vi
				.findViewById(R.id.user_name_text_other);
		chatRowHolder.messageOther = (TextView) vi
				.findViewById(R.id.message_text_other);
		chatRowHolder.recipientNameOther = (TextView) vi
				.findViewById(R.id.recipient_name_other);
		chatRowHolder.parentOther = (LinearLayout) vi
				.findViewById(R.id.layout_other);

		vi.setTag(chatRowHolder);
	}

	@Override
	public Filter getFilter() {
		return msgListFilter;
	}

	private class MessageListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on a background thread; msgList is only read here and is reassigned in
			// publishResults on the UI thread.
			String senderId = constraint.toString();
			ArrayList<Chat> source = msgList;
			ArrayList<Chat> newMsgList = new ArrayList<Chat>();

			// The constraint To Everyone, compared trimmed and ignoring case, skips narrowing, as
			// does an empty one. Otherwise group messages are dropped, and a chat is kept when its
			// trimmed sender or recipient id equals the constraint exactly; for a constraint of
			// 42, a chat from 42 to 7 and one from 7 to 42 both stay.
			if (!senderId.trim()
					.equalsIgnoreCase("To Everyone")) {
				if (constraint != null && constraint.length() > 0) {
					if (source != null && source.size() > 0) {
						for (Chat msgData : source) {

							LogAdapter.debug("dks", "performFiltering: sender id"
									+ msgData.getSenderId());

							LogAdapter.debug("dks", "performFiltering: user name "
									+ msgData.getUserName());

							LogAdapter.debug("dks", "performFiltering: rec id"
									+ msgData.getRecipientId());

							LogAdapter.debug("dks", "performFiltering: rec name "
									+ msgData.getRecipientName());

							if (!msgData.getRecipientId().equals("togroup")) {
								if (msgData.getSenderId().trim().equals(senderId) || msgData.getRecipientId().trim().equals(senderId)) {
									newMsgList.add(msgData);
								}
							}
						}
					}
				}
				// an empty constraint keeps the list as given; any other yields the narrowed list
				if (constraint != null && constraint.length() > 0) {
					FilterResults results = new FilterResults();
					// The source list travels with the result so that publishResults can tell
					// whether msgList was replaced in the meantime.
					results.values = new Pair<ArrayList<Chat>, ArrayList<Chat>>(source, newMsgList);
					results.count = newMsgList.size();
					return results;
				}
			}
			// Returning null keeps the current list; publishResults then only asks the list to
			// redraw.
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results != null && results.values instanceof Pair) {
				Pair<?, ?> pair = (Pair<?, ?>) results.values;
				// results narrowed from a list that has since been replaced are not applied
				if (pair.first == msgList) {
					// Because the narrowed list becomes msgList, a later filter works on it rather
					// than on the list first given.
					msgList = (ArrayList<Chat>) pair.second;
				}
			}
			notifyDataSetChanged();
		}
	}
}
