/*
 * Holds a response status string and its reason; the fields are package-private, so code in this
 * package can also set them directly.
 */
package com.fenranex.aconyx.mcf.oncall;

public class OnCallScheduleResponseStatus {

	String responseStatus;
	String statusReason;


	public String getResponseStatus() {
		return responseStatus;
	}


	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}


	public String getStatusReason() {
		return statusReason;
	}


	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}
}
