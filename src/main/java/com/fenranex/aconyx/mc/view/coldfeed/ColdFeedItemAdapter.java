/*
 * Binds a list of ColdFeed items to rows that show the formatted upload time and the first name,
 * and passes a tapped row's item to an OpenImageViewerListener. The list is held by reference, so
 * its owner changes it in place and then calls notifyDataSetChanged.
 */
package com.fenranex.aconyx.mc.view.coldfeed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeed;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.List;

public class ColdFeedItemAdapter extends RecyclerView.Adapter<ColdFeedItemAdapter.ViewHolder> {

    /**
     * Not copied: ColdFeedItemFragment clears and refills this same list object.
     */
    private final List<ColdFeed> mValues;
    private final OpenImageViewerListener listener;
    private Context context;
    private View view;

    public ColdFeedItemAdapter(List<ColdFeed> items, OpenImageViewerListener listener) {
        mValues = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cold_feed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ColdFeed item = mValues.get(position);
        holder.mItem = item;
        String uploadTime = item.getUploadTime();
        // The upload time is stored as a string of milliseconds and must parse as a long, or
        // Long.parseLong throws NumberFormatException during binding.
        String coldFeedTime = MCFHelper.getInstance(context).getColdFeedTime(Long.parseLong(uploadTime));
        holder.coldFeedDate.setText(coldFeedTime);
        holder.coldFeedPatientName.setText(item.getFirstName());

        // The listener captures this position's item, and rebinding a recycled row replaces it, so
        // a tap opens what the row currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openImage(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OpenImageViewerListener {
        void openImage(ColdFeed coldFeed);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView coldFeedDate;
        public final TextView coldFeedPatientName;
        public ColdFeed mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Views are looked up once per holder, so binding only sets text.
            coldFeedDate = (TextView) itemView.findViewById(R.id.cold_feed_date);
            coldFeedPatientName = (TextView) itemView.findViewById(R.id.cold_feed_patient);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + coldFeedPatientName.getText() + "'";
        }
    }
}
