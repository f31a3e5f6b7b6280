/*
 * Mutable holder for four String values (a time, an upload bitrate, a download bitrate and a loss
 * percentage), each read and written through its own getter and setter. Nothing is parsed, checked
 * or defaulted, so each field stays null until set and keeps its text exactly as given.
 */
package com.fenranex.aconyx.mc;

public class AVBitrateStats {

    private String mBitrateTime;
    private String uploadBitrate;
    private String downloadBitrate;
    private String lossPercentage;

    public String getmBitrateTime() {
        return mBitrateTime;
    }

    public void setmBitrateTime(String mBitrateTime) {
        this.mBitrateTime = mBitrateTime;
    }

    public String getUploadBitrate() {
        return uploadBitrate;
    }

    public void setUploadBitrate(String uploadBitrate) {
        this.uploadBitrate = uploadBitrate;
    }

    public String getDownloadBitrate() {
        return downloadBitrate;
    }

    public void setDownloadBitrate(String downloadBitrate) {
        this.downloadBitrate = downloadBitrate;
    }

    public String getLossPercentage() {
        return lossPercentage;
    }

    public void setLossPercentage(String lossPercentage) {
        this.lossPercentage = lossPercentage;
    }
}
