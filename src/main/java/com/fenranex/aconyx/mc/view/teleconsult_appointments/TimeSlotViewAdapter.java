/*
 * Binds a list of TimeSlot objects to card rows in a RecyclerView, setting each row's text and its
 * card and text colours from the slot's availability. getItemCount and onBindViewHolder read the
 * caller's list directly, so changes to that list appear only after a RecyclerView notify call.
 * Every row, available or not, forwards its click to the TimeSlotClickListener given to the
 * constructor.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

import java.util.List;

/**
 * Adapter for {@link android.support.v7.widget.RecyclerView} that shows a list of time slots,
 * colouring each by its availability and notifying the listener when one is clicked.
 */
public class TimeSlotViewAdapter extends RecyclerView.Adapter<TimeSlotViewAdapter.NotesViewHolder>{

    private List<TimeSlot> timeSlotArrayList;
    TimeSlotClickListener mTimeSlotClickListener;
    /**
     * Used only to resolve colour resources while binding.
     */
    Context context;

    public TimeSlotViewAdapter(Context context, List<TimeSlot> timeSlotArrayList, TimeSlotClickListener timeSlotClickListener) {
        this.timeSlotArrayList = timeSlotArrayList;
        this.mTimeSlotClickListener = timeSlotClickListener;
        this.context = context;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_time_slot, parent, false);
        return new NotesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotesViewHolder holder, int position) {

        // Declared final so the click listener created below captures the slot at this position;
        // each bind replaces the listener, so a recycled row never reports its previous slot.
        final TimeSlot timeSlot = timeSlotArrayList.get(position);
        holder.mDateTime.setText(timeSlot.getTimeSlot());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeSlotClickListener.onTimeSlotClickListener(timeSlot);
            }
        });

        // Both branches set both colours because a recycled row still carries the colours of the
        // slot it showed before.
        if(timeSlot.isTimeSlotAvailable()){
            holder.mCardView.setCardBackgroundColor(context.getResources().getColor(R.color.call_bottom_bar));
            holder.mDateTime.setTextColor(context.getResources().getColor(R.color.header_bg));
        }else {
            holder.mCardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_gray));
            holder.mDateTime.setTextColor(context.getResources().getColor(R.color.grey));
        }
    }

    @Override
    public int getItemCount() {
        return timeSlotArrayList.size();
    }

    public class NotesViewHolder extends RecyclerView.ViewHolder {

        private CardView mCardView;
        private TextView mDateTime;
        private View view;

        private NotesViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            mCardView = itemView.findViewById(R.id.cardView);
            mDateTime = itemView.findViewById(R.id.dateTime);
        }
    }

    /**
     * Called with the clicked slot even when it is unavailable, so any availability check is the
     * receiver's job.
     */
    public interface TimeSlotClickListener{
        void onTimeSlotClickListener(TimeSlot timeSlot);
    }
}
