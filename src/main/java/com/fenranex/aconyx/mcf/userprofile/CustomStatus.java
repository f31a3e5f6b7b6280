/*
 * Holds a custom status text together with a long time value. Both are set in the constructor and
 * can be replaced through setters, which do no checks.
 */
package com.fenranex.aconyx.mcf.userprofile;

public class CustomStatus {
    private String mStatusText;
    private long mStatusTime;

    public CustomStatus(String mStatusText, long mStatusTime){
        this.mStatusText = mStatusText;
        this.mStatusTime = mStatusTime;
    }

    public long getStatusTime() {
        return mStatusTime;
    }

    public void setStatusTime(long mStatusTime) {
        this.mStatusTime = mStatusTime;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String mStatusText) {
        this.mStatusText = mStatusText;
    }
}
