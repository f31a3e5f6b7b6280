/*
 * Supplies a spinner of chat recipients whose first entry is a "To Everyone" participant, followed
 * by the participants passed in. The constructor builds that combined list, and getCount, getItem,
 * getView and getDropDownView all read it rather than the list handed to the ArrayAdapter
 * superclass. Both view methods reuse recycled rows through a holder kept in the view tag and set
 * the name through bindView. The drop-down path also forces the name to black.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.MMCChatParticipantHolder;
import com.fenranex.aconyx.mcf.mmcChat.ChatParticipant;

import java.util.ArrayList;

public class MMCChatParticipantAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    private Context actContext;
    /**
     * Starts null, so the constructor's first branch runs and builds a fresh list that puts the
     * "To Everyone" entry ahead of the given participants.
     */
    private ArrayList<ChatParticipant> chatUserList = null;

    public MMCChatParticipantAdapter(Context context, int textViewResourceId, ArrayList<ChatParticipant> participantList) {
        super(context, textViewResourceId, participantList);
        actContext = context;

        if (this.chatUserList == null) {
            this.chatUserList = new ArrayList<>();

            /**Adding default member to the list
             * like
             * To everyone
             */
            this.chatUserList.add(0, new ChatParticipant("To Everyone", "To Everyone"));

            // A null participant list leaves only the "To Everyone" entry, so the spinner still
            // has one item.
            if (participantList != null) {
                this.chatUserList.addAll(participantList);
            }
        } else {
            this.chatUserList = participantList;
        }

        inflater = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        int listSize = 0;
        if (chatUserList != null) {
            listSize = chatUserList.size();
        }
        return listSize;
    }

    @Override
    public ChatParticipant getItem(int position) {
        // Position 0 returns the "To Everyone" entry; the participant at index i of the passed
        // list sits at position i + 1.
        ChatParticipant chatParticipant = null;
        if (chatUserList != null) {
            chatParticipant = chatUserList.get(position);
        }
        return chatParticipant;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View vi;

        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent supplies layout params
            // for the row root.
            vi = inflater.inflate(R.layout.chat_participant_spinner, parent, false);
        } else {
            vi = convertView;
        }

        MMCChatParticipantHolder listRowHolder = (MMCChatParticipantHolder) vi.getTag();

        final ChatParticipant chatParticipant = chatUserList.get(position);

        if (listRowHolder == null) {
            listRowHolder = new MMCChatParticipantHolder();
            initializeViews(listRowHolder, vi);
        }

        bindView(listRowHolder, chatParticipant);

        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View vi;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.chat_participant_spinner, parent, false);
        } else {
            vi = convertView;
        }

        MMCChatParticipantHolder listRowHolder = (MMCChatParticipantHolder) vi.getTag();

        final ChatParticipant chatParticipant = chatUserList.get(position);

        if (listRowHolder == null) {
            listRowHolder = new MMCChatParticipantHolder();
            initializeViews(listRowHolder, vi);
        }

        // The colour is set on every drop-down call, after the holder lookup, so reused drop-down
        // rows are black too; getView sets no colour.
        listRowHolder.userName.setTextColor(actContext.getResources().getColor(R.color.black));

        bindView(listRowHolder, chatParticipant);

        return vi;
    }

    private void bindView(MMCChatParticipantHolder listRowHolder, ChatParticipant chatParticipant) {
        listRowHolder.userName.setText(chatParticipant.getDisplayName());
    }

    private void initializeViews(MMCChatParticipantHolder listRowHolder, View vi) {
        // Caches the name view and stores the holder as the tag, which both view methods read to
        // skip this lookup on reuse.
        listRowHolder.userName = (TextView) vi.findViewById(R.id.participant_name);

        vi.setTag(listRowHolder);
    }
}
