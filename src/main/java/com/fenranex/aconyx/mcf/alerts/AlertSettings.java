/*
 * Holds one set of alert filter flags, for bedside monitor, lab result and nurse call alerts, plus
 * a minimum criticality string. A new instance starts with all three flags false and the
 * criticality null until the setters are called. AlertRequests sends the flags as 1 or 0.
 */
package com.fenranex.aconyx.mcf.alerts;

/**
 * Holds alert settings for facility wide and other patients (except flagged patients).
 */
public class AlertSettings {
    private boolean mBedSideMonitorAlert;
    private boolean mLabResultAlert;
    private boolean mNurseCallAlert;
    private String mMinAlertCriticality;

    public boolean isBedSideMonitorAlert() {
        return mBedSideMonitorAlert;
    }

    public void setBedSideMonitorAlert(boolean mBedSideMonitorAlert) {
        this.mBedSideMonitorAlert = mBedSideMonitorAlert;
    }

    public boolean isNurseCallAlert() {
        return mNurseCallAlert;
    }

    public void setNurseCallAlert(boolean mNurseCallAlert) {
        this.mNurseCallAlert = mNurseCallAlert;
    }

    public boolean isLabResultAlert() {
        return mLabResultAlert;
    }

    public void setLabResultAlert(boolean mLabResultAlert) {
        this.mLabResultAlert = mLabResultAlert;
    }

    public String getMinAlertCriticality() {
        return mMinAlertCriticality;
    }

    public void setMinAlertCriticality(String mMinAlertCriticality) {
        this.mMinAlertCriticality = mMinAlertCriticality;
    }
}
