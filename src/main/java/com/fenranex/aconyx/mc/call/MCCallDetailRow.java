/*
 * Plain holder for one call entry: a call type code, a call time and a call duration, each set and
 * read through matching accessors.
 */
package com.fenranex.aconyx.mc.call;

public class MCCallDetailRow {
    private int mCallType;
    private long mCallTime;
    private long mCallDuration;
    public int getCallType() {
        return mCallType;
    }
    public void setCallType(int mCallType) {
        this.mCallType = mCallType;
    }
    public long getCallTime() {
        return mCallTime;
    }
    public void setCallTime(long mCallTime) {
        this.mCallTime = mCallTime;
    }
    public long getCallDuration() {
        return mCallDuration;
    }
    public void setCallDuration(long mCallDuration) {
        this.mCallDuration = mCallDuration;
    }
}
