/*
 * Feeds a ListView with one row per chat session, using a private copy of the session list taken
 * at construction. getView inflates or reuses a message_list_row view and keeps its child views in
 * a MessageListRowHolder stored as the view's tag. bindViews then fills that holder. Binding
 * resets the icons, shows the relative time and text of the last message, and sets the recipient's
 * status icon. When the recipient is found in the user DB, it also sets the name and builds label
 * views. Positions double as item and id values.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses.MessageListRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.chat.ChatMessage;
import com.fenranex.aconyx.mcf.chat.ChatSession;
import com.fenranex.aconyx.mcf.chat.ChatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MCChatListAdapter extends BaseAdapter{

    /**
     * Filled once in the constructor; rows index into this list by position, so its order is the
     * display order.
     */
    private List<ChatSession> mChatSession = new ArrayList<ChatSession>();
    private final Activity mActivity;
    /** LayoutInflater used to inflate the layout for each cell. */
    private LayoutInflater inflater = null;

    public MCChatListAdapter(List<ChatSession> chatSession, Activity activty) {

        // The elements are copied, so later changes to the caller's list do not reach the adapter;
        // a null argument makes addAll throw NullPointerException.
        mChatSession.addAll(chatSession);
        mActivity = activty;
        // Taken from the activity once and reused for every row inflated by this adapter.
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(mChatSession != null) {
            return mChatSession.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed as an Integer, not the ChatSession at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageListRowHolder holder = null;
        // Read before any view work, so a position at or past getCount() throws
        // IndexOutOfBoundsException here.
        final ChatSession mChatSess = mChatSession.get(position);

        // A null convertView means no recycled row is offered, so a new one is inflated without
        // attaching it to parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_row, null);
        }

        // The holder is created and its view lookups done only the first time a row view is seen;
        // recycled rows reuse the tag, so findViewById runs once per row view.
        holder = (MessageListRowHolder) convertView.getTag();
        if (holder == null) {
            holder = new MessageListRowHolder();
            convertView.setTag(holder);
            initialiseView(holder, convertView);
        }
        bindViews(holder, mChatSess);
        return convertView;
    }



    /**
     * The icons are reset first because a recycled row may still show them from an earlier
     * session. The name and labels are set only when the recipient has a DB user entry. Otherwise
     * the name view is cleared.
     */
    private void bindViews(MessageListRowHolder holder, ChatSession chatSession) {

        //Hide all Attributes.
        holder.iconAttachment.setVisibility(View.GONE);
        holder.iconEscalation.setVisibility(View.GONE);
        holder.iconImportance.setVisibility(View.GONE);
        holder.onCallStatusPic.setVisibility(View.GONE); //by default
        // The status icon is shown by default; setSenderStatus only changes its background, never
        // its visibility.
        holder.msgStatusPic.setVisibility(View.VISIBLE);
        setMessageTime(holder, chatSession);
        /** Set Sender Name */
        if (chatSession.getRecipient() != null) {
            Contact recipient = chatSession.getRecipient();
            setSenderStatus(holder, recipient);
            // The name and labels depend on this DB lookup by user id, not on the Contact itself,
            // so a contact missing from the DB shows an empty name and no labels.
            Address bkup = ChatUtil.getDBUserForId(recipient.getUserId());
            if (bkup != null) {
                setContactLabels(holder, bkup.getLabelList(),bkup.getDepartment());
                holder.senderName.setText(ChatUtil
                        .getRemoteUserName(recipient));
            } else {
                holder.senderName.setText("");
            }
        }
        
        // The last entry in the message list is treated as the latest message. A null or empty
        // list clears the message text.
        if(chatSession.getIMMessages() != null && chatSession.getIMMessages().size() >0){
            // The latest message text is kept to one line and cut with an ellipsis at the end.
            holder.messageText.setEllipsize(TextUtils.TruncateAt.END);
            holder.messageText.setSingleLine(true);
            holder.messageText.setText(chatSession.getIMMessages().get(chatSession.getIMMessages().size()-1).getMessage());
            // setMessageTypeIcons reads the first message of the list, so it is only reached after
            // the list is known to be non-empty.
            setMessageTypeIcons(holder,chatSession);
        } else {
            holder.messageText.setText("");
        }
        
    }

    private void initialiseView(MessageListRowHolder holder, View convertView) {

        holder.messageTimeTextOne = (TextView) convertView
                .findViewById(R.id.message_time_text_1);
        holder.messageTimeTextTwo = (TextView) convertView
                .findViewById(R.id.message_time_text_2);
        holder.iconAttachment = (ImageView) convertView
                .findViewById(R.id.img_attachment);
        holder.iconEscalation = (ImageView) convertView
                .findViewById(R.id.img_escalation);
        holder.iconImportance = (ImageView) convertView
                .findViewById(R.id.img_importance);
        holder.senderName = (TextView) convertView
                .findViewById(R.id.user_name_text);
        holder.onCallStatusPic = (ImageView) convertView.findViewById(R.id.call_status_icon);
        holder.msgStatusPic = (ImageView) convertView.findViewById(R.id.msg_status_icon);
        holder.messageText = (TextView) convertView
                .findViewById(R.id.message_text);
    }

    private void setMessageTime(MessageListRowHolder holder, ChatSession chatSess) {
        String[] relativeTime = null;
        // Uses the same last message as bindViews; with no messages the current time is passed
        // instead, so the row shows the relative time of now.
        if(chatSess.getIMMessages() != null && chatSess.getIMMessages().size() >0){
            
            relativeTime = MCUtil.getRelativeMessageTime(
                    mActivity.getBaseContext(), Long.valueOf(chatSess.getIMMessages().get(chatSess.getIMMessages().size()-1).getTimestamp()));
            // A relative value of "0" is shown as "1"; for example a result of {"0", x} puts "1"
            // in the first time view and x in the second.
            if(relativeTime[0].equals("0")) {
                relativeTime[0] = "1";
            }
        } else {
            relativeTime = MCUtil.getRelativeMessageTime(
                    mActivity.getBaseContext(), Calendar.getInstance().getTimeInMillis());
        }
        // The result must have at least two elements; the first goes to messageTimeTextOne and the
        // second to messageTimeTextTwo.
        holder.messageTimeTextOne.setText(relativeTime[0]);
        holder.messageTimeTextTwo.setText(relativeTime[1]);

    }

    /**
     * Looks at the first message's direction, not the last, and needs a non-empty message list;
     * holder is not touched by this method.
     */
    private void setMessageTypeIcons(MessageListRowHolder holder, ChatSession recipient) {
        //Check if this is waiting for approval 
        if(recipient.getRecipient() != null && recipient.getIMMessages().get(0).getDirection().compareTo(ChatMessage.MessageStatus.WAITING_MESSAGE) != 0) {
            //Not waiting for approval; pending-message lookup result is not used for any icon
            MCController.getInstance().getRecievedUnreadMsgsMap().containsKey(recipient.getRecipient().getUserId());
        }
    }
    private void setSenderStatus(MessageListRowHolder holder,
            Contact sender) {

        // Statuses outside the five listed cases leave msgStatusPic's background as it was, which
        // on a recycled row is the icon set for its previous session.
        switch (sender.getMCStatus()) {
        case MCConstants.MC_OFF_LINE:
        case MCConstants.MC_DND:
        case MCConstants.MC_AWAY:
            holder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
            break;
        case MCConstants.MC_AVAILABLE:
            // app mode 1 shows the contact as away
            if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                holder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
            } else {
                holder.msgStatusPic.setBackgroundResource(R.drawable.call_on);
            }
            break;
        case MCConstants.MC_BUSY:
            holder.msgStatusPic.setBackgroundResource(R.drawable.red_busy);
            break;

        }

    }

    private void setContactLabels(MessageListRowHolder holder,
            ArrayList<ContactLabel> mLabels,String mDepartMent) {
        // A single LayoutParams object is created per call and set on every label view built in
        // the loop, so all labels share the same weight and margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        
        if (mLabels != null && mLabels.size() > 0) {

            for (ContactLabel contactLabel : mLabels) {
                // Each label gets a new single-line TextView capped at 15 ems, ellipsized at the
                // end, centred and padded horizontally by the MCUtil label paddings.
                TextView txtView = new TextView(mActivity);
                txtView.setSingleLine(true);
                txtView.setEllipsize(TextUtils.TruncateAt.END);
                txtView.setMaxEms(15);
                txtView.setGravity(Gravity.CENTER);
                txtView.setPadding(
                        MCUtil.LABEL_LEFT_PADDING, 0,
                        MCUtil.LABEL_RIGHT_PADDING, 0);
                txtView.setText(contactLabel.getLabelName());
                // The view id comes from the label id, and the label's colour id picks the text
                // colour and box drawable.
                txtView.setId(contactLabel.getLabelId());
                setLabelBackGRound(contactLabel.getLabelColorId(), txtView);

                layoutParams.weight = 1;
                // A left margin of -2 pixels pulls each label two pixels to the left of where it
                // would otherwise sit.
                layoutParams.setMargins(-2, 0, 0, 0);
                txtView.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Maps colour ids 0 to 8 to a text colour and a box drawable; ids 0 and 1 share green text
     * with different boxes, as do ids 5 and 6 with orange text.
     */
    private void setLabelBackGRound(int colorId, TextView label) {
        switch (colorId) {
        case 0:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.green));
            label.setBackgroundResource(R.drawable.steel_green_box);
            break;
        case 1:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.green));
            label.setBackgroundResource(R.drawable.green_box);
            break;
        case 2:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.royal_blue));
            label.setBackgroundResource(R.drawable.royal_blue_box);
            break;
        case 3:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.purple));
            label.setBackgroundResource(R.drawable.purple_box);
            break;

        case 4:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.steel_blue));
            label.setBackgroundResource(R.drawable.steel_blue_box);
            break;

        case 5:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.orange));
            label.setBackgroundResource(R.drawable.orange_box);
            break;

        case 6:
            label.setTextColor(mActivity.getResources().getColor(
                    R.color.orange));
            label.setBackgroundResource(R.drawable.yellow_box);
            break;

        case 7:
            label.setTextColor(mActivity.getResources().getColor(R.color.red));
            label.setBackgroundResource(R.drawable.red_box);
            break;

        case 8:
            label.setTextColor(mActivity.getResources().getColor(R.color.grey));
            label.setBackgroundResource(R.drawable.grey_box);
            break;
        // Any other id, including negatives, gets the grey box but keeps the TextView's current
        // text colour, unlike case 8, which also sets grey text.
        default:
            label.setBackgroundResource(R.drawable.grey_box);
            break;
        }

    }
}
