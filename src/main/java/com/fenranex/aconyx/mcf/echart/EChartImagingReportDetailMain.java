/*
 * Pairs one patient with a single imaging report. The report can be set only through the
 * two-argument constructor, because there is no setter for it. The no-argument constructor leaves
 * both fields null.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartImagingReportDetailMain {

    public EChartImagingReportDetailMain() {}

    public EChartImagingReportDetailMain(EChartPatient patient,
                                      EChartImagingReport imagingReport) {

        setPatientInfo(patient);
        this.mImagingReport = imagingReport;
    }

    public void setPatientInfo(EChartPatient patientInfo) {
        this.mPatientInfo = patientInfo;
    }

    public EChartPatient getPatientInfo() {
        return mPatientInfo;
    }

    public EChartImagingReport getImagingReport() {
        return mImagingReport;
    }

    private EChartPatient mPatientInfo;
    /**
     * The null initializer runs before the constructor body, so the two-argument constructor still
     * sets the report that was passed to it.
     */
    private EChartImagingReport mImagingReport = null;

}
