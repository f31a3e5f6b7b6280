/*
 * Describes a message envelope: an id, a timestamp, a version, a type, an expiry, a recipient, a
 * priority, an acknowledgement field and a body. The body is another object of this same type.
 * Every accessor is protected, so only subclasses and classes in this package can read or change
 * these values. Until a setter runs, each string and the body are null and the acknowledgement
 * field is 0.
 */
package com.fenranex.aconyx.mcf.echart;

public class BaseJSONObject {
	protected  String mMsgId;
	protected  String mMsgTS;
	protected  String mMsgVer;
	protected  String mMsgType;
	protected  String mMsgExpiryDate;
	protected  String mMsgTo;
	protected  String mMsgPriority;
	/**
	 * The body has this same type, so a body can carry its own body, and nothing here limits how
	 * deep that goes.
	 */
	protected  BaseJSONObject mMsgBody;
	/**
	 * Stored as an int rather than a boolean, and the setter does not check which values it is
	 * given.
	 */
	protected int mAckNeeded;
	
	protected int getmAckNeeded() {
		return mAckNeeded;
	}
	protected void setmAckNeeded(int mAckNeeded) {
		this.mAckNeeded = mAckNeeded;
	}
	protected BaseJSONObject getmMsgBody() {
		return mMsgBody;
	}
	protected void setmMsgBody(BaseJSONObject mMsgBody) {
		this.mMsgBody = mMsgBody;
	}
	protected String getmMsgExpiryDate() {
		return mMsgExpiryDate;
	}
	protected void setmMsgExpiryDate(String mMsgExpiryDate) {
		this.mMsgExpiryDate = mMsgExpiryDate;
	}
	protected String getmMsgId() {
		return mMsgId;
	}
	protected void setmMsgId(String mMsgId) {
		this.mMsgId = mMsgId;
	}
	protected String getmMsgPriority() {
		return mMsgPriority;
	}
	protected void setmMsgPriority(String mMsgPriority) {
		this.mMsgPriority = mMsgPriority;
	}
	protected String getmMsgTS() {
		return mMsgTS;
	}
	protected void setmMsgTS(String msgTs) {
		this.mMsgTS = msgTs;
	}
	protected String getmMsgTo() {
		return mMsgTo;
	}
	protected void setmMsgTo(String mMsgTo) {
		this.mMsgTo = mMsgTo;
	}
	protected String getmMsgType() {
		return mMsgType;
	}
	protected void setmMsgType(String mMsgType) {
		this.mMsgType = mMsgType;
	}
	protected String getmMsgVer() {
		return mMsgVer;
	}
	protected void setmMsgVer(String mMsgVer) {
		this.mMsgVer = mMsgVer;
	}
	
		
}
