/*
 * Gson model for one cold feed record returned by the server. Each field is bound to a hyphenated
 * JSON key through @SerializedName, so the Java names can differ from the wire names. @Expose only
 * matters to a Gson built with excludeFieldsWithoutExposeAnnotation; the plain Gson in
 * ColdFeedListHelper fills every field regardless. Every value, age and upload time included, is
 * kept as the raw String the server sends, and nothing is parsed or checked here. Fields the
 * server omits stay null.
 */
package com.fenranex.aconyx.mcf.coldfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColdFeed {
    @SerializedName("first-name")
    @Expose
    private String firstName;
    @SerializedName("last-name")
    @Expose
    private String lastName;
    /**
     * Kept as text, so callers must parse it themselves before doing any arithmetic.
     */
    @SerializedName("patient-age")
    @Expose
    private String patientAge;
    @SerializedName("patient-mrn")
    @Expose
    private String patientMrn;
    /**
     * Held as whatever string the server sends, with no date parsing.
     */
    @SerializedName("upload-time")
    @Expose
    private String uploadTime;
    @SerializedName("file-name")
    @Expose
    private String fileName;
    @SerializedName("patient-gender")
    @Expose
    private String patientGender;

    @SerializedName("patient-id")
    @Expose
    private String patientId;

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPatientMrn() {
        return patientMrn;
    }

    public void setPatientMrn(String patientMrn) {
        this.patientMrn = patientMrn;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
