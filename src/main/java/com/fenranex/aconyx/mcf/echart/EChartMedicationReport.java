/*
 * Holds one medication entry: its name, quantity, unit, frequency, intake, form, start and end
 * dates, and an expired marker. There is no constructor and no validation, so every string is null
 * and every number is 0 until its setter runs.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartMedicationReport {

    private String mMedName;
    /**
     * The quantity is kept as a string and is never parsed here, so any text is accepted.
     */
    private String mMedQty;
    private String mMedUnit;
    private String mMedFrequency;
    private String mMedIntake;
    private String mMedForm;
    /**
     * The start and end dates are longs stored as given, and nothing here checks that the start
     * comes before the end.
     */
    private long mMedStartDate;
    private long mMedEndDate;
    /**
     * Stored as an int and is not derived from the dates, so callers must set it themselves.
     */
    private int mMedExpired;

    public String getMedName() {
        return mMedName;
    }

    public void setMedName(String medName) {
        this.mMedName = medName;
    }

    public String getMedQty() {
        return mMedQty;
    }

    public void setMedQty(String medQty) {
        this.mMedQty = medQty;
    }

    public String getMedUnit() {
        return mMedUnit;
    }

    public void setMedUnit(String medUnit) {
        this.mMedUnit = medUnit;
    }

    public String getMedFrequency() {
        return mMedFrequency;
    }

    public void setMedFrequency(String medFrequency) {
        this.mMedFrequency = medFrequency;
    }

    public String getMedIntake() {
        return mMedIntake;
    }

    public void setMedIntake(String medIntake) {
        this.mMedIntake = medIntake;
    }

    public String getMedForm() {
        return mMedForm;
    }

    public void setMedForm(String medForm) {
        this.mMedForm = medForm;
    }

    public long getMedStartDate() {
        return mMedStartDate;
    }

    public void setMedStartDate(long medStartDate) {
        this.mMedStartDate = medStartDate;
    }

    public long getMedEndDate() {
        return mMedEndDate;
    }

    public void setMedEndDate(long medEndDate) {
        this.mMedEndDate = medEndDate;
    }

    public int getMedExpired() {
        return mMedExpired;
    }

    public void setMedExpired(int medExpired) {
        this.mMedExpired = medExpired;
    }
}
