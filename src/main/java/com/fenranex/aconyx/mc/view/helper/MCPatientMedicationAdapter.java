/*
 * Binds each medication report to a recycled row. Name, quantity, unit, frequency, form and intake
 * are shown as given, and the start and end dates are formatted through MCFHelper. Row views are
 * found once, at inflation, and kept in a MedicationReportListHolder tag.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.MedicationReportListHolder;
import com.fenranex.aconyx.mcf.echart.EChartMedicationReport;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;

/**
 * Adapter for the rows of a patient's medication report.
 */
public class MCPatientMedicationAdapter extends BaseAdapter {

    /**
     * Kept as the context passed to MCFHelper.getInstance when formatting dates.
     */
    private final Activity mActivity;
    private final ArrayList<EChartMedicationReport> mData;
    private final LayoutInflater inflater;

    public MCPatientMedicationAdapter(Activity activity, ArrayList<EChartMedicationReport> data) {
        mActivity = activity;
        mData = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView index the list directly and rely on
        // positions below this count.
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
        MedicationReportListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.patient_medication_list_row, null);
            holder = new MedicationReportListHolder();
            holder.medicineName = (TextView) convertView.findViewById(R.id.medicine_name);
            holder.medicineQuantity = (TextView) convertView.findViewById(R.id.medicine_quantity);
            holder.medicineQuantityUnit = (TextView) convertView.findViewById(R.id.medicine_quantity_unit);
            holder.medicineFrequency = (TextView) convertView.findViewById(R.id.medicine_frequency);
            holder.medicineForm = (TextView) convertView.findViewById(R.id.medicine_form);
            holder.medicineIntake = (TextView) convertView.findViewById(R.id.medicine_intake);
            holder.medicineStartDate = (TextView) convertView.findViewById(R.id.medicine_start_date);
            holder.medicineEndDate = (TextView) convertView.findViewById(R.id.medicine_end_date);
            convertView.setTag(holder);
        } else {
            // A recycled view reuses its tag holder, so the findViewById lookups happen once per
            // row view.
            holder = (MedicationReportListHolder) convertView.getTag();
        }
        EChartMedicationReport report = mData.get(position);
        // Fetched once per row and used for both dates.
        MCFHelper helper = MCFHelper.getInstance(mActivity);
        holder.medicineName.setText(report.getMedName());
        holder.medicineQuantity.setText(report.getMedQty());
        holder.medicineQuantityUnit.setText(report.getMedUnit());
        holder.medicineFrequency.setText(report.getMedFrequency());
        holder.medicineForm.setText(report.getMedForm());
        holder.medicineIntake.setText(report.getMedIntake());
        // A date of 0 or less shows as empty text. Text is set in both cases, so a recycled row
        // never keeps the previous report's date.
        holder.medicineStartDate.setText(report.getMedStartDate() > 0 ? helper.formatDateTime(report.getMedStartDate()) : "");
        holder.medicineEndDate.setText(report.getMedEndDate() > 0 ? helper.formatDateTime(report.getMedEndDate()) : "");
        return convertView;
    }
}
