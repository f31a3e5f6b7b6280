/*
 * Wraps the single file name that Gson writes under "file-name" in an upload request body.
 */
package com.fenranex.aconyx.mcf.coldfeed.request.uploadColdfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {

	public MessageBody(String fileName) {
		super();
		this.fileName = fileName;

	}

	@Expose
	@SerializedName("file-name")
	private String fileName;

}
