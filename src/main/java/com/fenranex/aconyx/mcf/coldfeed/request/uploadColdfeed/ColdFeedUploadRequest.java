/*
 * Holds an upload-cold-feed message for Gson to serialize with hyphenated keys, and its body names
 * a file. The type, version "1.0" and priority "P1" come from constants. message-id,
 * message-timestamp and message-expiry-date start as the clock in milliseconds at construction.
 * The transient server field travels with the object but stays out of the JSON.
 */
package com.fenranex.aconyx.mcf.coldfeed.request.uploadColdfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColdFeedUploadRequest {

	/**
	 * Transient, so Gson skips it when writing the message.
	 */
	transient String server;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;

	}

	private static final String VERSION = "1.0";
	private static final String UPLOAD_COLDFED_TYPE = "upload-cold-feed";
	private static final String PRIORITY = "P1";

	@Expose
	@SerializedName("account-no")
	private String accountNo;

	@Expose
	@SerializedName("message-body")
	MessageBody messageBody;

	@Expose
	@SerializedName("message-expiry-date")
	private long messageExpiryDate = System.currentTimeMillis();

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageVer(String messageVer) {
		this.messageVer = messageVer;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setMessagePriority(String messagePriority) {
		this.messagePriority = messagePriority;
	}

	/**
	 * The int value is widened to long, so values above about 2.1 billion can't be passed in
	 * through this setter.
	 */
	public void setMessageTimestamp(int messageTimeStamp) {
		this.messageTimestamp = messageTimeStamp;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/**
	 * Takes an epoch-millisecond expiry, or 0, into the long field.
	 */
	public void setMessageExpiryDate(long expiryDate) {
		this.messageExpiryDate = expiryDate;
	}

	public void setMessageBody(MessageBody msgBody) {
		this.messageBody = msgBody;
	}

	@Expose
	@SerializedName("message-type")
	private String messageType = UPLOAD_COLDFED_TYPE;

	@Expose
	@SerializedName("message-ver")
	private String messageVer = VERSION;

	/**
	 * Holds the construction time in milliseconds unless setMessageId replaces it.
	 */
	@Expose
	@SerializedName("message-id")
	private long messageId = System.currentTimeMillis();

	@Expose
	@SerializedName("message-priority")
	private String messagePriority = PRIORITY;

	@Expose
	@SerializedName("message-timestamp")
	private long messageTimestamp = System.currentTimeMillis();

	@Expose
	@SerializedName("message-from")
	private String messageFrom;

	@Expose
	@SerializedName("session-id")
	private String sessionId;

}
