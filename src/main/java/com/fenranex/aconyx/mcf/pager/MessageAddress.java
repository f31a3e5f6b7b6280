/*
 * Holds one recipient's identity and status fields as a plain mutable record. The constructor
 * fills every field except the read time, and the getters and setters read or replace single
 * fields with no checks. The only derived value is getFullName, which formats the last and first
 * names for display.
 */
package com.fenranex.aconyx.mcf.pager;

public class MessageAddress {
    private String mId;
    private String mTitle;
    private String mFirstName;
    private String mLastName;
    private String mPractice;
    private String mRole;
    private String mDepartment;
    private String mLocation;
    private String mHospital;
    private long mAvtarLUT;
    private String mStatus;
    private long mStatusTime;
    /**
     * The constructor never sets this field, so it reads 0 until setReadTime is called.
     */
    private long mReadTime;

    /**
     * Ten of the parameters are Strings in a fixed order, so swapped arguments still compile;
     * callers must keep this exact order.
     */
    public MessageAddress(String id, String title, String firstName, String lastName, String practice, String role,
                          String department, String location, String hospital, long avtarLUT,
                          String status, long statusTime) {
        this.mId = id;
        this.mTitle = title;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPractice = practice;
        this.mRole = role;
        this.mDepartment = department;
        this.mLocation = location;
        this.mHospital = hospital;
        this.mAvtarLUT = avtarLUT;
        this.mStatus = status;
        this.mStatusTime = statusTime;

    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * Builds "Last, First" by joining with a comma and space. For example, last "Doe" and first
     * "Ann" give "Doe, Ann".
     */
    public String getFullName() {
        String result = mLastName + ", " + mFirstName;
        result = result.trim();
        // With an empty first name, "Doe, " trims to "Doe,", which ends with a comma, so the
        // untrimmed last name alone is returned.
        if (result.endsWith(",")) {
            result = mLastName;
        }
        return result;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String mDepartment) {
        this.mDepartment = mDepartment;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public void setHospital(String mHospital) {
        this.mHospital = mHospital;
    }

    public String getHospital() {
        return mHospital;
    }

    public long getAvtarLUT() {
        return mAvtarLUT;
    }

    public void setAvtarLUT(long avtarLUT) {
        this.mAvtarLUT = avtarLUT;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getPractice() {
        return mPractice;
    }

    public void setPractice(String mPractice) {
        this.mPractice = mPractice;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String mRole) {
        this.mRole = mRole;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public long getStatusTime() {
        return mStatusTime;
    }

    public void setStatusTime(long mStatusTime) {
        this.mStatusTime = mStatusTime;
    }

    public long getReadTime() {
        return mReadTime;
    }

    public void setReadTime(long mReadTime) {
        this.mReadTime = mReadTime;
    }

}
