/*
 * Holds the two values of a workflow submission's message body, the patient and workflow
 * identifiers, which Gson writes under hyphenated JSON keys; SubmitWorkFlowRequest.setMessageBody
 * builds one from its two string arguments.
 */
package com.fenranex.aconyx.mcf.workflow.submitWorkFlowRequest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {

	@SerializedName("patient-id")
	@Expose
	private String patientId;
	@SerializedName("workflow-id")
	@Expose
	private String workflowId;

	/**
	 * Both values are stored as given, with no check for null or empty strings.
	 */
	public MessageBody(String patientId, String workflowId) {
		super();
		this.patientId = patientId;
		this.workflowId = workflowId;
	}

	/**
	 * 
	 * @return The patientId
	 */
	public String getPatientId() {
		return patientId;
	}

	/**
	 * 
	 * @param patientId
	 *            The patient-id
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * 
	 * @return The workflowId
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * 
	 * @param workflowId
	 *            The workflow-id
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

}
