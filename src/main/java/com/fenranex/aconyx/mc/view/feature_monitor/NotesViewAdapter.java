/*
 * Binds a list of Notes to RecyclerView rows inflated from notes_list_row, each row showing the
 * note text and its formatted date and time.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

import java.util.List;

public class NotesViewAdapter extends RecyclerView.Adapter<NotesViewAdapter.NotesViewHolder> {

    /**
     * The list passed to the constructor, held by reference; changes to it appear once the adapter
     * is notified, and its size is the row count.
     */
    private List<Notes> mNotesList;

    public class NotesViewHolder extends RecyclerView.ViewHolder {

        private TextView notes, dateTime;

        /**
         * Finds both text views once per row, so binding only has to set their text.
         */
        private NotesViewHolder(View itemView) {
            super(itemView);
            notes = (TextView) itemView.findViewById(R.id.notes);
            dateTime = (TextView) itemView.findViewById(R.id.dateTime);
        }
    }

    public NotesViewAdapter(Context context, List<Notes> notesList) {
        this.mNotesList = notesList;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_list_row, parent, false);

        return new NotesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotesViewHolder holder, int position) {
        // Row position maps directly to the list index.
        Notes notes = mNotesList.get(position);
        holder.notes.setText(notes.getNote());
        holder.dateTime.setText(notes.getFormatedDateTime());
    }

    @Override
    public int getItemCount() {
        return mNotesList.size();
    }

}
