/*
 * Shows vital observations as table rows, one row per EChartVitalObservation in the supplied list.
 * getView reuses a recycled row when one is offered and attaches a VitalTableHolder to the row's
 * tag the first time through initializeView. bindView then writes the observation's value, colour,
 * time and device icon into the cached views. The unit string given at construction is appended to
 * every row's value.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.VitalTableHolder;
import com.fenranex.aconyx.mcf.echart.EChartVitalObservation;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.List;

public class MCVitalTableAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance; each constructor call overwrites it with the
     * inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
    private final List<EChartVitalObservation> mData;
    private final Activity mActivity;
    private final String vitalUnit;

    public MCVitalTableAdapter(Activity mActivity, List<EChartVitalObservation> mData, String vitalUnit) {

        this.mData = mData;
        this.mActivity = mActivity;
        this.vitalUnit = vitalUnit;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A null list counts as empty, so the list shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (mData != null) {
            size = mData.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the observation; callers that need the data must index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return Long.valueOf(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final View vi;
        final EChartVitalObservation ichartRowData = mData.get(position);

        // get vital observation and set text and color respectively

        if (view == null) {
            vi = inflater.inflate(R.layout.vital_table_list_row, null);
        } else {
            vi = view;
        }

        // The tag holds the holder once initializeView has run, so findViewById runs only once per
        // inflated row and is skipped on reuse.
        VitalTableHolder listRowHolder = (VitalTableHolder) vi.getTag();

        if (listRowHolder == null) {
            listRowHolder = new VitalTableHolder();
            initializeView(listRowHolder, vi);
        }

        bindView(listRowHolder, ichartRowData);
        return vi;
    }

    private void bindView(VitalTableHolder listRowHolder, EChartVitalObservation ichartRowData) {

        // Joins value, source and unit with single spaces; for example value 120, source "Manual"
        // and unit "mmHg" give "120 Manual mmHg".
        listRowHolder.observationvalue.setText((ichartRowData.getObservationValue() + " " + ichartRowData
                .getVitalSource() + " " + vitalUnit));

        // Critical 0 draws black and 1 draws red; any other value sets no colour, so a recycled
        // row keeps the colour from its previous binding.
        if (ichartRowData.getCritical() == 0) {
            listRowHolder.observationvalue.setTextColor(mActivity.getResources().getColor(R.color.black));
        } else if (ichartRowData.getCritical() == 1) {
            listRowHolder.observationvalue.setTextColor(mActivity.getResources().getColor(R.color.red));
        }

        // The timestamp is formatted by MCFHelper, with MobileCare.sIsTablet passed along to it.
        listRowHolder.observationTime.setText(MCFHelper.getInstance(mActivity)
                .getDateTimeString(ichartRowData.getObservationTime(), MobileCare.sIsTablet));
        // device icon is shown only for device-sourced observations
        if (ichartRowData.getDeviceFlag() == 1) {
            listRowHolder.deviceType.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because a recycled row may still show the icon from an
            // earlier device-sourced observation.
            listRowHolder.deviceType.setVisibility(View.GONE);
        }

    }

    private void initializeView(VitalTableHolder listRowHolder, View vi) {
        listRowHolder.observationTime = (TextView) vi.findViewById(R.id.vital_observation_time);
        listRowHolder.observationvalue = (TextView) vi.findViewById(R.id.vital_observation_value);
        listRowHolder.deviceType = (ImageView) vi.findViewById(R.id.device_type);
        vi.setTag(listRowHolder);
    }

}
