/*
 * Carries the body of the list request: a range start and end, a patient id and an "others"
 * integer, each written by Gson under the key in its annotation.
 */
package com.fenranex.aconyx.mcf.coldfeed.request.getColdfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {

	public MessageBody(int rangeStart, int rangeEnd, String patientId,
			int others) {
		super();
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.patientId = patientId;
		this.other = others;
	}

	@Expose
	@SerializedName("rangeStart")
	private int rangeStart;
	@Expose
	@SerializedName("rangeEnd")
	private int rangeEnd;
	@Expose
	@SerializedName("patient-id")
	private String patientId;
	@Expose
	@SerializedName("others")
	private int other;
}
