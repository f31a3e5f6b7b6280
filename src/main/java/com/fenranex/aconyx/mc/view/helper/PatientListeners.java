package com.fenranex.aconyx.mc.view.helper;

import android.view.View;

import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;

/**
 * Interfaces for reporting patient view events.
 */
public class PatientListeners
{
	/**
	 * Patient list is refreshed.
	 */
	public interface OnPatientListRefreshListener
	{
		public void onPatientListRefresh();
	}

	/**
	 * Menu button is tapped.
	 */
	public interface OnMenuButtonTappedListener
	{
		public void onMenuButtonTapped();
	}

	/**
	 * List view header is tapped.
	 */
	public interface OnPatientHeaderTappedListener
	{
		/**
		 * The two flags say whether the section should expand and whether the call comes from a
		 * refresh.
		 */
		public void onPatientHeaderTapped( String p_headerTag, String p_headerSectionName, boolean p_shouldExpand, boolean p_isRefresh );
	}

	/**
	 * A patient is selected.
	 */
	public interface OnPatientSelectedListener
	{
		/**
		 * A refresh can reselect the same patient, and the last flag controls whether navigation
		 * is shown.
		 */
		public void onPatientSelected( String p_patientId, String p_patientName, String p_ancestryId, boolean p_isRefresh, boolean p_showNav );
		public void onPatientNotSelected();
	}
	
	public interface OnPatientReportAttachment
	{
		public void onPatientReportAttached( EChartReportAttachment p_reportAttachment );
	}

	public interface OnReportViewingListener
	{
		public void onReportViewing();
	}
	
	public interface OnRecyclerClickListener {
		/**
		 * The view passed is the tapped row's text view.
		 */
		void onRecyclerClick(View v);
	}
}
