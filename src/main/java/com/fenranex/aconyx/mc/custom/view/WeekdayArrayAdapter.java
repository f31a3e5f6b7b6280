/*
 * Array adapter that shows each string as bold, black, centered text and disables every row, so
 * the items work as labels that cannot be clicked or selected.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {

    public WeekdayArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row, which must be a TextView for this cast to
        // hold. Text is 18 sp on tablets and 14 sp otherwise, scaled by the user's font setting.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (MobileCare.sIsTablet) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
