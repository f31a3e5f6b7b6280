/*
 * Nested body of the patient-list request: one patient-department string, null until set, which
 * Gson writes under that hyphenated key.
 */
package com.fenranex.aconyx.mcf.assignment.activePatientList.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {
	
	@Expose
    @SerializedName("patient-department")
	private String patientDepartment;
	
	public String getPatientDepartment() {
		return patientDepartment;
	}
	public void setPatientDepartment(String patientDepartment) {
		this.patientDepartment = patientDepartment;
	}
	
}
