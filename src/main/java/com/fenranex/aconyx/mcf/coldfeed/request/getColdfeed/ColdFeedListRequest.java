/*
 * Holds a get-cold-feed-request message that Gson turns into JSON under the hyphenated keys in its
 * annotations. The type, version "1.0" and priority "P1" come from constants, and message-id,
 * message-timestamp and message-expiry-date all start as the clock in milliseconds at
 * construction. Callers fill in account, sender, session and a MessageBody through setters. The
 * server value travels with the object but stays out of the JSON.
 */
package com.fenranex.aconyx.mcf.coldfeed.request.getColdfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColdFeedListRequest {

	/**
	 * Transient, so Gson leaves it out of the serialized message.
	 */
	transient String server;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;

	}

	private static final String VERSION = "1.0";
	private static final String GET_COLDFEED_LIST = "get-cold-feed-request";
	private static final String PRIORITY = "P1";

	@Expose
	@SerializedName("account-no")
	private String accountNo;

	@Expose
	@SerializedName("message-body")
	MessageBody messageBody;

	/**
	 * Defaults to the construction time, so unless setMessageExpiryDate is called the expiry
	 * equals the moment the object was built.
	 */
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
	 * The int argument is widened into the long field, so only values within the int range can be
	 * set this way.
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

	public void setMessageExpiryDate(long expiryDate) {
		this.messageExpiryDate = expiryDate;
	}

	public void setMessageBody(MessageBody msgBody) {
		this.messageBody = msgBody;
	}

	@Expose
	@SerializedName("message-type")
	private String messageType = GET_COLDFEED_LIST;

	@Expose
	@SerializedName("message-ver")
	private String messageVer = VERSION;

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
