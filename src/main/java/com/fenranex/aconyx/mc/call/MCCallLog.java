/*
 * Mutable holder that pairs a SipCallLogs record with status details: app status, SIP status,
 * on-call value, login device type, status reason, cover string and name. It has only getters and
 * setters, with no validation and no defaults beyond Java's zero and null, so each field holds
 * whatever the caller last set.
 */
package com.fenranex.aconyx.mc.call;

import com.fenranex.aconyx.mcf.sip.SipCallLogs;

public class MCCallLog {
    /**
     * mStatus is read and written through getMCStatus and setMCStatus, separately from mSipStatus.
     */
    private int mStatus;
    private int mSipStatus;
    private int mOnCall;
    private int mLoginDeviceType;
    private String mCover;
    private String mName;
    private SipCallLogs mSipCallLog;
    private String mStatusReason;

    public int getMCStatus(){
        return mStatus;
    }

    public void setMCStatus(int status){
        mStatus = status;
    }

    public int getSipStatus(){
        return mSipStatus;
    }

    public void setSipStatus(int status){
        mSipStatus = status;
    }

    public int getOnCall(){
        return mOnCall;
    }

    public void setOnCall( int onCall ){
        mOnCall = onCall;
    }

    public int getLoginDeviceType(){
        return mLoginDeviceType;
    }

    public void setLoginDeviceType(int loginDeviceType){
        mLoginDeviceType = loginDeviceType;
    }

    public String getCover(){
        return mCover;
    }

    public void setCover(String cover){
        mCover = cover;
    }

    public void setName(String name){
        mName = name;
    }

    public String getName(){
        return mName;
    }

    public void setSipCallLog(SipCallLogs callLog){
        mSipCallLog = callLog;
    }

    public SipCallLogs getSipCallLog(){
        return mSipCallLog;
    }

    public void setStatusReason(String statusReason){
        mStatusReason = statusReason;
    }

    public String getStatusReason(){
        return mStatusReason;
    }
}
