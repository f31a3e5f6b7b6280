/*
 * Shows a list of language strings, one per row, in a single text view. It reuses
 * DepartmentListRowHolder, which is kept in the row view's tag, so findViewById runs once per
 * inflated view. Rows are display-only; no click handling is set here.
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

public class MCLanguageAdapter  extends BaseAdapter{
	
	private static LayoutInflater inflater=null;
	private final Activity mActivity;
	private final ArrayList<String> mData;
	
	public MCLanguageAdapter(Activity activity, ArrayList<String> arrayList) {
		mData = arrayList;
		mActivity = activity;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows rather than failing.
		if(mData!=null){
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
		final String language = mData.get(position);

		
		if(convertView==null){
			
			    convertView = inflater.inflate(R.layout.filter_list_row, null);
         }
		// A recycled view already holds its holder, so only freshly inflated rows are initialised.
		DepartmentListRowHolder holder = (DepartmentListRowHolder) convertView.getTag();
        if (holder == null) {
            holder = new DepartmentListRowHolder();
            initializeView(holder, convertView);
        }
        bindView(holder, language);

		
		return convertView;
		
	}
	
	private void bindView(DepartmentListRowHolder holder, String language) {
		holder.departmentName.setText(language);
	}
	
	private void initializeView(DepartmentListRowHolder holder, View convertView) {
		holder.departmentName = (TextView) convertView.findViewById(R.id.department_name);
		convertView.setTag(holder);
	}


}
