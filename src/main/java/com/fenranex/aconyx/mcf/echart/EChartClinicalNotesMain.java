/*
 * Pairs one patient with that patient's list of clinical notes. The list is stored and returned as
 * the same reference, not a copy, so changes made through either side show in both. This class
 * does not sort or filter the notes.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartClinicalNotesMain {
	private EChartPatient mPatientInfo;
	private ArrayList<EChartClinicalNotes> mClinicalNotesList;
	
	public EChartClinicalNotesMain(EChartPatient patientInfo, ArrayList<EChartClinicalNotes> clinicalNotesList) {
		setPatientInfo(patientInfo);
		setClinicalNotesList(clinicalNotesList);
	}

	public void setPatientInfo(EChartPatient patientInfo) {
		this.mPatientInfo = patientInfo;
	}

	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}

	public void setClinicalNotesList(ArrayList<EChartClinicalNotes> clinicalNotesList) {
		this.mClinicalNotesList = clinicalNotesList;
	}

	public ArrayList<EChartClinicalNotes> getClinicalNotesList() {
		return mClinicalNotesList;
	}
	
	

}
