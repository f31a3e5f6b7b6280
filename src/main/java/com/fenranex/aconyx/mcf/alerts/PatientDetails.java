/*
 * Holds one patient's name, id and flag state, and tracks whether the flag was changed through
 * setFlagged. Instances order by name, ignoring case.
 */
package com.fenranex.aconyx.mcf.alerts;

/**
 * Class used to hold Patient Details.
 */
public class PatientDetails implements Comparable<PatientDetails> {
    /**
     * Set true by setFlagged even when the new value equals the old one, and never reset in this
     * class. getChange reads it.
     */
    boolean mChanged = false;
    String mPatientName;
    String mPatientId;
    boolean mFlagged;

    public PatientDetails(String patientName, String patientId, boolean flagged) {
        this.mPatientName = patientName;
        this.mPatientId = patientId;
        this.mFlagged = flagged;
    }

    public String getPatientName() {
        return mPatientName;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setPatientName(String mPatientName) {
        this.mPatientName = mPatientName;
    }

    public void setPatientId(String mPatientId) {
        this.mPatientId = mPatientId;
    }

    public void setFlagged(boolean mFlagged) {
        this.mFlagged = mFlagged;
        this.mChanged = true;
    }

    public boolean getChange() {
        return this.mChanged;
    }

    @Override
    public int compareTo(PatientDetails another) {
        // Names are compared ignoring case, so "alice" sorts before "Bob". If either name is null,
        // the result stays 0 and the two count as equal.
        int compare = 0;
        if (mPatientName != null && another.mPatientName != null) {
            compare = mPatientName.compareToIgnoreCase(another.mPatientName);
        }
        return compare;
    }
}
