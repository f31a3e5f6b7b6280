/*
 * Turns a list of strings into filter_list_row rows, putting each string into the department_name
 * text view. getView reuses any recycled row, and creates and tags a DepartmentListRowHolder only
 * when the row has none. It then binds the string at the given position. A null list reports zero
 * rows.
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
import com.fenranex.aconyx.mc.util.MCStaticClasses.DepartmentListRowHolder;

import java.util.ArrayList;

public class MCSpecialityAdapter extends BaseAdapter {

    // data objects
    private final ArrayList<String> mData;

    /**
     * Shared by all instances because it is static, so the most recent constructor's activity
     * decides which inflater is used.
     */
    private static LayoutInflater inflater = null;
    private final Activity mActivity;

    public MCSpecialityAdapter(final Activity activity,
            final ArrayList<String> listItems) {
        mData = listItems;
        mActivity = activity;
        inflater = (LayoutInflater)mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(final int position) {
        // Hands back the position, not the string; getItemId does the same, so item and id are
        // always equal.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.filter_list_row, null);
        }
        DepartmentListRowHolder holder = (DepartmentListRowHolder)view.getTag();
        if (holder == null) {
            holder = new DepartmentListRowHolder();

            initializeView(holder, view);
        }

        // Positions run from zero to getCount minus one, so the list must not shrink between
        // getCount and this call.
        bindView(holder, mData.get(position));

        return view;
    }

    private void bindView(final DepartmentListRowHolder holder,
            final String name) {

        holder.departmentName.setText(name);

    }

    private void initializeView(final DepartmentListRowHolder holder,
            final View row) {
        holder.departmentName = (TextView)row
                .findViewById(R.id.department_name);

        row.setTag(holder);
    }
}
