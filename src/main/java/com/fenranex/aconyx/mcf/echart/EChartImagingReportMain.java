/*
 * Pairs one patient with a list of imaging reports. The list is stored as the caller's own
 * reference and has no setter, so it can be set only through the two-argument constructor. After
 * the no-argument constructor, the getter returns null.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartImagingReportMain {

    public EChartImagingReportMain() {

    }

    public EChartImagingReportMain(EChartPatient patient,
                        ArrayList<EChartImagingReport> imagingReport) {

        setPatientInfo(patient);
        this.mImagingReport = imagingReport;
    }

    public void setPatientInfo(EChartPatient patientInfo) {
        this.mPatientInfo = patientInfo;
    }

    public EChartPatient getPatientInfo() {
        return mPatientInfo;
    }

    public ArrayList<EChartImagingReport> getImagingReport() {
        return mImagingReport;
    }

    private EChartPatient mPatientInfo;
    private ArrayList<EChartImagingReport> mImagingReport = null;

}
