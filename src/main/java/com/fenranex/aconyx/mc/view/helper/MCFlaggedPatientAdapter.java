/*
 * Shows patients with a toggle bound to each PatientDetails' flagged state. A toggle writes
 * straight into the list object, and getData hands that list back so the caller can read the
 * edited flags. Rows are recycled with a holder for their three views.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.FlaggedPatientRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.alerts.PatientDetails;

import java.util.ArrayList;

/**
 * Adapter for the flagged-patient settings rows: name, id and a toggle that flags the patient.
 */
public class MCFlaggedPatientAdapter extends BaseAdapter {

    private final ArrayList<PatientDetails> mData;
    private final LayoutInflater inflater;

    public MCFlaggedPatientAdapter(Activity activity, ArrayList<PatientDetails> data) {
        mData = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the list reference given to the constructor, carrying any flags changed through the
     * toggles.
     */
    public ArrayList<PatientDetails> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FlaggedPatientRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flagged_patient_list_row, null);
            holder = new FlaggedPatientRowHolder();
            holder.patientName = (TextView) convertView.findViewById(R.id.flagged_patient_name);
            holder.patientId = (TextView) convertView.findViewById(R.id.flagged_patient_id);
            holder.selecPatient = (ToggleButton) convertView.findViewById(R.id.flagged_patient_toggle);
            convertView.setTag(holder);
        } else {
            holder = (FlaggedPatientRowHolder) convertView.getTag();
        }
        // Row data is bound on every call, whether the view is new or recycled.
        final PatientDetails patient = mData.get(position);
        holder.patientName.setText(patient.getPatientName());
        holder.patientId.setText(patient.getPatientId());
        // The old listener is removed before setChecked. Otherwise, setting the recycled toggle's
        // state would fire the previous row's listener, which would vibrate and overwrite that
        // patient's flag.
        holder.selecPatient.setOnCheckedChangeListener(null);
        holder.selecPatient.setChecked(patient.isFlagged());
        // The new listener captures this row's patient, so a toggle changes only the patient now
        // shown.
        holder.selecPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MCUtil.performClickVibrate();
                patient.setFlagged(isChecked);
            }
        });
        return convertView;
    }
}
