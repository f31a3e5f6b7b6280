/*
 * Shows telemedicine notes as a list, one text row per note. getView reuses recycled rows and
 * keeps the row's TextView in a holder stored as the view's tag, then writes the note's text into
 * it.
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
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineNote;

import java.util.ArrayList;

public class MCVideoVisitNotesAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final ArrayList<TeleMedicineNote> mData;
	private LayoutInflater inflater = null;

	public MCVideoVisitNotesAdapter(Activity activity, ArrayList<TeleMedicineNote> data) {
		super();
		// A null list becomes an empty one, so getCount returns 0.
		if (data != null) {
			this.mData = data;
		} else {
			this.mData = new ArrayList<TeleMedicineNote>();
		}
		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mData != null)
			return mData.size();
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the boxed position, not the note object.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// The note is read before any inflation, so an out-of-range position throws first.
		TeleMedicineNote patientECTReportInfo = mData.get(position);
		if (vi == null) {
			vi = inflater.inflate(R.layout.video_visit_notes_list_row, null);
		}

		// A recycled row already holds its holder, so only new rows look up the TextView.
		MCStaticClasses.VideoVisitNotesListRowHolder lh = (MCStaticClasses.VideoVisitNotesListRowHolder) vi.getTag();
		if (lh == null) {
			lh = new MCStaticClasses.VideoVisitNotesListRowHolder();
			initialiseView(lh, vi);
		}
		bindViews(lh, patientECTReportInfo);
		return vi;
	}

	private void initialiseView(MCStaticClasses.VideoVisitNotesListRowHolder lh, View vi) {
		lh.notesText = (TextView) vi.findViewById(R.id.note_text);
		vi.setTag(lh);
	}

	private void bindViews(MCStaticClasses.VideoVisitNotesListRowHolder lh, TeleMedicineNote teleMedicineNote) {
		// Each bind overwrites the text, so no earlier note's text stays on a recycled row.
		lh.notesText.setText(teleMedicineNote.getNotes());
	}
}
