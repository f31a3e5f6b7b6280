/*
 * Shows clinical notes as list rows that toggle between a short preview and the full note. getView
 * inflates or reuses a clinical_note_list_row view, caches its children in a ClinicalNotesHolder
 * tag, binds the note through bindView and attaches a click listener to the row layout. The
 * expanded flag lives on each EChartClinicalNotes item. Because of that, bindView restores the
 * right state when a recycled view is rebound, and the listener updates the flag on each toggle.
 * The data list is held by reference, not copied.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.ClinicalNotesHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.echart.EChartClinicalNotes;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;

public class MCClinicalNotesAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<EChartClinicalNotes> mData;
    /**
     * Static, so every instance shares one inflater and each constructor replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;

    public MCClinicalNotesAdapter(Activity activity,
            ArrayList<EChartClinicalNotes> data) {
        mData = data;
        mActivity = activity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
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
        ClinicalNotesHolder holder = null;
        final EChartClinicalNotes rowData = mData.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clinical_note_list_row,
                    null);
        }
        holder = (ClinicalNotesHolder) convertView.getTag();
        if (holder == null) {
            holder = new ClinicalNotesHolder();
            // initializeView also stores the holder as the view's tag, so this branch runs once
            // per row view.
            initializeView(holder, convertView);
        }
        bindView(holder, rowData);
        final ClinicalNotesHolder finalholder = holder;
        // A new listener is set on every bind so it captures the current rowData and holder, not
        // those of an earlier position this view showed.
        holder.clinicalNotesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
								/*vibrating the phone on click prefernece values*/
								MCUtil.performClickVibrate();

                String clickedText = finalholder.clinicalNotesMore.getText()
                        .toString();
                // The action is chosen from the button's current text, compared case-insensitively
                // with the two string resources; any other text makes the click do nothing beyond
                // the vibration.
                if(clickedText.equalsIgnoreCase(mActivity
                        .getString(R.string.more_ellipsize))) {
                    expandRow(finalholder);
                    rowData.setExpanded(true);
                } else if(clickedText.equalsIgnoreCase(mActivity
                    .getString(R.string.less_ellipsize))) {
                    contractRow(finalholder);
                    rowData.setExpanded(false);
                }

            }
        });
        return convertView;
    }

    protected void contractRow(ClinicalNotesHolder holder) {
        holder.clinicalNotesMore.setText(mActivity
                .getString(R.string.more_ellipsize));
        holder.clinicalNotesPeview.setVisibility(View.VISIBLE);
        holder.clinicalNotesDetail.setVisibility(View.GONE);

    }

    protected void expandRow(ClinicalNotesHolder holder) {
        holder.clinicalNotesMore.setText(mActivity
                .getString(R.string.less_ellipsize));
        holder.clinicalNotesPeview.setVisibility(View.GONE);
        holder.clinicalNotesDetail.setVisibility(View.VISIBLE);
    }

    private void bindView(ClinicalNotesHolder holder, EChartClinicalNotes rowData) {

        // Runs of spaces collapse to one space; for example "BP  normal" with two spaces becomes
        // "BP normal" in both the preview and the detail view.
        holder.clinicalNotesPeview.setText(rowData.getClinicalNotes().toString().replaceAll(" +", " "));
        holder.clinicalNotesDetail.setText(rowData.getClinicalNotes().toString().replaceAll(" +", " "));
        // The no-matching-records placeholder row keeps only the preview text; its detail and
        // metadata views are hidden and neither expandRow nor contractRow is applied.
        if(rowData.getClinicalNotes().equalsIgnoreCase(mActivity.getString(R.string.no_matching_records))) {
            holder.clinicalNotesDetail.setVisibility(View.GONE);
            holder.observationTime.setVisibility(View.GONE);
            holder.observerdoctor.setVisibility(View.GONE);
            holder.observationType.setVisibility(View.GONE);
            holder.clinicalNotesDetail.setVisibility(View.GONE);
        } else {
            // The metadata views are made visible again here because a recycled view may have had
            // them hidden by the placeholder branch.
            holder.observationTime.setText(MCFHelper.getInstance(mActivity).formatDateTime(rowData.getObservationTime()));
            holder.observerdoctor.setText(rowData.getObserverDoctor());
            holder.observationType.setText(rowData.getObservationType());
            holder.observationTime.setVisibility(View.VISIBLE);
            holder.observerdoctor.setVisibility(View.VISIBLE);
            holder.observationType.setVisibility(View.VISIBLE);
            
            // Re-applies the stored state so a recycled view shows this note expanded or
            // collapsed, with the matching button text.
            if(rowData.isExpanded()) {
                expandRow(holder);
            } else {
                contractRow(holder);
            }
        }
    }

    private void initializeView(ClinicalNotesHolder holder, View v) {
        holder.clinicalNotesLayout = (RelativeLayout) v
                .findViewById(R.id.clinical_notes_layout);
        holder.observerdoctor = (TextView) v.findViewById(R.id.observer_doctor);
        holder.observationType = (TextView) v
                .findViewById(R.id.observation_type);
        holder.observationTime = (TextView) v
                .findViewById(R.id.observation_time);
        holder.clinicalNotesPeview = (TextView) v
                .findViewById(R.id.clinical_note_preview);
        holder.clinicalNotesDetail = (TextView) v
                .findViewById(R.id.clinical_note_detail);
        holder.clinicalNotesMore = (Button) v.findViewById(R.id.clinical_note_more);
        
      v.setTag(holder);  
        
    }

}
