/*
 * Groups the three parts of a user's alert filter: the flagged-patient list, plus separate
 * AlertSettings for other patients and for facility-wide alerts. The constructor and setters store
 * the references they are given. Later changes made through the caller's list or settings objects
 * are therefore seen here too.
 */
package com.fenranex.aconyx.mcf.alerts;

import java.util.ArrayList;

/**
 * Holds alert filter settings. Includes alert settings for flagged patients
 * along with other patients and facility wide.
 */
public class AlertFilterSettings {
    /**
     * Holds null if null is passed in. The getter returns this same list, not a copy.
     */
    private ArrayList<PatientDetails> mFlaggedPatientList;
    private AlertSettings mOtherPatientsSettings;
    private AlertSettings mFacilityWideSettings;

    public AlertFilterSettings(ArrayList<PatientDetails> flaggedPatientList, AlertSettings otherPatients, AlertSettings facilityWide) {
        this.mFlaggedPatientList = flaggedPatientList;
        this.mOtherPatientsSettings = otherPatients;
        this.mFacilityWideSettings = facilityWide;
    }

    public ArrayList<PatientDetails> getFlaggedPatientList() {
        return mFlaggedPatientList;
    }

    public void setFlaggedPatientList(ArrayList<PatientDetails> mFlaggedPatientList) {
        this.mFlaggedPatientList = mFlaggedPatientList;
    }

    public AlertSettings getOtherPatientsSettings() {
        return mOtherPatientsSettings;
    }

    public void setOtherPatientsSettings(AlertSettings mOtherPatientsSettings) {
        this.mOtherPatientsSettings = mOtherPatientsSettings;
    }

    public AlertSettings getFacilityWideSettings() {
        return mFacilityWideSettings;
    }

    public void setFacilityWideSettings(AlertSettings mFacilityWideSettings) {
        this.mFacilityWideSettings = mFacilityWideSettings;
    }
}
