package com.fenranex.aconyx.mcf.diagnostics;

/**
 * Plain holder for one diagnostics run; every flag starts false and every text field starts as an
 * empty string, so a getter never returns null unless a setter was given null.
 */
public class DiagnosticReport {

    private boolean mConnectionStatus = false;
    private boolean mRoamingStatus = false;
    /**
     * Empty string rather than null, so callers can print or compare these fields before any value
     * is set.
     */
    private String mConnectionType = "";
    private String mConnectionSubType = "";
    private String mConnectionSpeed = "";
    private String mSignalStrength = "";

    public boolean getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(boolean mConnectionStatus) {
        this.mConnectionStatus = mConnectionStatus;
    }

    public boolean getRoamingStatus() {
        return mRoamingStatus;
    }

    public void setRoamingStatus(boolean mRoamingStatus) {
        this.mRoamingStatus = mRoamingStatus;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(String mConnectionType) {
        this.mConnectionType = mConnectionType;
    }

    public String getConnectionSubType() {
        return mConnectionSubType;
    }

    public void setConnectionSubType(String mConnectionSubType) {
        this.mConnectionSubType = mConnectionSubType;
    }

    public String getConnectionSpeed() {
        return mConnectionSpeed;
    }

    public void setConnectionSpeed(String mConnectionSpeed) {
        this.mConnectionSpeed = mConnectionSpeed;
    }

    public String getSignalStrength() {
        return mSignalStrength;
    }

    public void setSignalStrength(String mSignalStrength) {
        this.mSignalStrength = mSignalStrength;
    }

    // SERVER RELATED ====================== //
    private long mHighestLatencyTimeMs = 0;
    /**
     * Zero means no latency was recorded; the class does not check that lowest, average and
     * highest stay in order.
     */
    private long mLowestLatencyTimeMs = 0;
    private long mAverageLatencyTimeMs = 0;

    public long getHighestLatencyTimeMs() {
        return mHighestLatencyTimeMs;
    }

    public void setHighestLatencyTimeMs(long mHighestLatencyTimeMs) {
        this.mHighestLatencyTimeMs = mHighestLatencyTimeMs;
    }

    public long getLowestLatencyTimeMs() {
        return mLowestLatencyTimeMs;
    }

    public void setLowestLatencyTimeMs(long mLowestLatencyTimeMs) {
        this.mLowestLatencyTimeMs = mLowestLatencyTimeMs;
    }

    public long getAverageLatencyTimeMs() {
        return mAverageLatencyTimeMs;
    }

    public void setAverageLatencyTimeMs(long mAverageLatencyTimeMs) {
        this.mAverageLatencyTimeMs = mAverageLatencyTimeMs;
    }

    // =============== SIP RELATED ========= //
    private boolean mSipRegisterStatus = false;
    private boolean mSipCallStatus = false;
    /**
     * Stays empty unless a failure reason is set, and setting the register status does not clear
     * it.
     */
    private String mSipRegisterFailureReason = "";

    public boolean getSipRegisterStatus() {
        return mSipRegisterStatus;
    }

    public void setSipRegisterStatus(boolean mSipRegisterStatus) {
        this.mSipRegisterStatus = mSipRegisterStatus;
    }

    public String getSipRegisterFailureReason() {
        return mSipRegisterFailureReason;
    }

    public void setSipRegisterFailureReason(String mSipRegisterFailureReason) {
        this.mSipRegisterFailureReason = mSipRegisterFailureReason;
    }

    public boolean getSipCallStatus() {
        return mSipCallStatus;
    }

    public void setSipCallStatus(boolean mSipCallStatus) {
        this.mSipCallStatus = mSipCallStatus;
    }
}
