/*
 * Groups one patient, that patient's allergy strings and a list of medication reports into one
 * holder. The lists are stored as the objects passed in, so later changes by the caller show
 * through the getters.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartMedicationReportMain {

	private ArrayList<String>      mAllergies;
	private EChartPatient          mPatientInfo;
	/**
	 * There is no setter for this field, so only the three-argument constructor fills it; after
	 * the no-argument constructor getMedicationReport returns null.
	 */
	private ArrayList<EChartMedicationReport> mMedicationReport = null;
	
	public EChartMedicationReportMain ()
	{

	}
	
	public EChartMedicationReportMain (EChartPatient patientInfo, ArrayList<String> allergies,
																 ArrayList<EChartMedicationReport> medicationReport)
	{
		setPatientInfo(patientInfo);
		setAllergies(allergies);
		mMedicationReport = medicationReport;
	}
	public void setPatientInfo(EChartPatient patientInfo) {
		mPatientInfo = patientInfo;
	}

	public EChartPatient getPatientInfo () 
	{
		return mPatientInfo;
	}

	public ArrayList<EChartMedicationReport> getMedicationReport ()
	{
		return mMedicationReport;
	}

	public void setAllergies(ArrayList<String> allergies) {
		mAllergies = allergies;
	}

	public ArrayList<String> getAllergies() {
		return mAllergies;
	}
	
}
