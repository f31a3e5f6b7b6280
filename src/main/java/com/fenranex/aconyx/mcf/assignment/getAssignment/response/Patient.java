/*
 * Gson matches each camelCase reply key to its field; every value but location is kept as text,
 * including age and the two flags, and a key missing from the reply leaves its field null.
 */
package com.fenranex.aconyx.mcf.assignment.getAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One patient of a get-staff-assignment reply; keys are camelCase like Location.
 */
public class Patient {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("patientName")
    @Expose
    private String patientName;

    @SerializedName("sex")
    @Expose
    private String sex;

    @SerializedName("ageWithUnits")
    @Expose
    private String ageWithUnits;

    /**
     * Gson matches the key "maritialStatus" letter for letter, so changing the annotation value
     * stops this field filling unless the reply changes too.
     */
    @SerializedName("maritialStatus")
    @Expose
    private String maritialStatus;

    @SerializedName("permanentAddress")
    @Expose
    private String permanentAddress;

    @SerializedName("mrn")
    @Expose
    private String mrn;

    /**
     * Read as a nested object into Location rather than as a string.
     */
    @SerializedName("location")
    @Expose
    private Location location;

    /**
     * Kept as a string, not a boolean, so callers test it by comparing text.
     */
    @SerializedName("visiDeviceFlag")
    @Expose
    private String visiDeviceFlag;

    @SerializedName("confidential")
    @Expose
    private String confidential;

    public String getId() {
        return id;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSex() {
        return sex;
    }

    public String getAgeWithUnits() {
        return ageWithUnits;
    }

    public String getMaritialStatus() {
        return maritialStatus;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public String getMrn() {
        return mrn;
    }

    public Location getLocation() {
        return location;
    }

    public String getVisiDeviceFlag() {
        return visiDeviceFlag;
    }

    public String getConfidential() {
        return confidential;
    }
}
