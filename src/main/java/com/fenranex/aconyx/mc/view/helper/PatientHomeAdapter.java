/*
 * Shows a list of patient option strings in a RecyclerView, one text row per entry, and passes
 * taps on a row's text to a shared click listener after a vibration. The adapter gives that same
 * listener to every view holder it creates, and binding only sets each row's text by position.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.PatientListeners.OnRecyclerClickListener;

import java.util.ArrayList;

public class PatientHomeAdapter extends RecyclerView.Adapter<PatientHomeAdapter.PatientHomeViewHolder> {

	/**
	 * Held by reference, so changes made to it elsewhere appear only after the adapter is
	 * notified.
	 */
	private final ArrayList<String> patientOptionsList;
	private final OnRecyclerClickListener onRecyclerClickListener;

	public PatientHomeAdapter(ArrayList<String> patientOptionsList,
			OnRecyclerClickListener onRecyclerClickListener) {
		this.patientOptionsList = patientOptionsList;
		this.onRecyclerClickListener = onRecyclerClickListener;
	}

	@Override
	public PatientHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_home_screen_row,
				parent, false);
		return new PatientHomeViewHolder(v, onRecyclerClickListener);
	}

	@Override
	public void onBindViewHolder(PatientHomeViewHolder data, final int position) {
		data.patientOptions.setText(patientOptionsList.get(position));
	}

	@Override
	public int getItemCount() {
		return patientOptionsList.size();
	}

	public static class PatientHomeViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		final TextView patientOptions;
		final OnRecyclerClickListener onRecyclerClickListener;

		public PatientHomeViewHolder(View itemView, OnRecyclerClickListener onRecyclerClickListener) {
			super(itemView);
			this.onRecyclerClickListener = onRecyclerClickListener;

			this.patientOptions = (TextView) itemView.findViewById(R.id.patient_options);
			// Only the TextView is clickable, so the view handed to onRecyclerClick is that
			// TextView, not the whole row.
			this.patientOptions.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The vibration runs before the listener is called.
			MCUtil.performClickVibrate();

			onRecyclerClickListener.onRecyclerClick(v);
		}
	}
}
