/*
 * Holds one notification's sender details, message text, time, statuses and unread data as a
 * mutable bean, and orders notifications newest first by notificationTime. The department,
 * practice, role and location getters return an empty string when the value is unset. The other
 * getters return stored values as they are, including null or 0.
 */
package com.fenranex.aconyx.mc.util;

import com.fenranex.aconyx.mcf.addressbook.ContactLabel;

import java.util.ArrayList;

public class MCNotificationDetails implements Comparable<MCNotificationDetails>{

	private String senderId;
	private String senderTitle;
	private String senderFirstName;
	private String senderLastName;
	private String senderDeptName;
	private String senderPractice;
	private String senderRole;
	private String senderLocation;
	private String senderFullName;
	private String messageText;
	/**
	 * The only field compareTo reads. Unset, it is 0, which sorts after any positive time.
	 */
	private long notificationTime;
	/**
	 * These status and device-type codes are stored as given, with no range checks.
	 */
	private int senderOnCallStatus;
	private int senderMCStatus;
	private int senderSIPStatus;
	private int mLoginDeviceType;

	// Kind of notification
	private int notificationType;

	// This field can be used to determine if the notification type is broadcast or not
	private boolean mIsBroadcast;

	// This field can be used to get the message ID for the particular notification
	private String messageId;

	// This field can be used to get the thread ID for the particular notification
	private String messageThreadId;

	/**
	 * The setter stores the caller's list reference and the getter returns that same list, so
	 * changes made through either are shared. It is null until set.
	 */
	private ArrayList<ContactLabel> labelList;

	// Unseen count of the notification
	private int unseenCount;

	// Criticality of the notification
	private String criticality;

	// Criticality of the unread alerts
	private int unReadAlertsCriticality;


	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderTitle() {
		return senderTitle;
	}

	public void setSenderTitle(String senderTitle) {
		this.senderTitle = senderTitle;
	}

	public String getSenderFirstName() {
		return senderFirstName;
	}

	public void setSenderFirstName(String senderFirstName) {
		this.senderFirstName = senderFirstName;
	}

	public String getSenderLastName() {
		return senderLastName;
	}

	public void setSenderLastName(String senderLastName) {
		this.senderLastName = senderLastName;
	}

	/**
	 * Built on each call from title, first and last name through MCUtil.formatName, so it follows
	 * later changes to those three fields.
	 */
	public String getSenderName() {
		return MCUtil.formatName(senderTitle, senderFirstName, senderLastName);
	}

	public void setSenderName(String senderName) {
		this.senderFullName = senderName;
	}

	public String getSenderDeptName() {
		// Null becomes an empty string, so callers can concatenate or measure the value without a
		// null check. The same rule holds for practice, role and location below.
		return senderDeptName == null ? "" : senderDeptName;
	}

	public void setSenderDeptName(String senderDeptName) {
		this.senderDeptName = senderDeptName;
	}

	public String getSenderPractice() {
		return senderPractice == null ? "" : senderPractice;
	}

	public void setSenderPractice(String senderPractice) {
		this.senderPractice = senderPractice;
	}

	public String getSenderRole() {
		return senderRole == null ? "" : senderRole;
	}

	public void setSenderRole(String senderRole) {
		this.senderRole = senderRole;
	}

	public String getSenderLocation() {
		return senderLocation == null ? "" : senderLocation;
	}

	public void setSenderLocation(String senderLocation) {
		this.senderLocation = senderLocation;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public long getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(long notificationTime) {
		this.notificationTime = notificationTime;
	}

	public int getSenderOnCallStatus() {
		return senderOnCallStatus;
	}

	public void setSenderOnCallStatus(int senderOnCallStatus) {
		this.senderOnCallStatus = senderOnCallStatus;
	}

	public int getSenderMCStatus() {
		return senderMCStatus;
	}

	public void setSenderMCStatus(int senderMCStatus) {
		this.senderMCStatus = senderMCStatus;
	}

	public int getSenderSIPStatus() {
		return senderSIPStatus;
	}

	public void setSenderSIPStatus(int senderSIPStatus) {
		this.senderSIPStatus = senderSIPStatus;
	}

	public int getLoginDeviceType() {
		return mLoginDeviceType;
	}

	public void setLoginDeviceType(int loginDeviceType) {
		this.mLoginDeviceType = loginDeviceType;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public boolean isBroadcast() {
		return mIsBroadcast;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.mIsBroadcast = isBroadcast;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public void setMessageThreadId(String messageThreadId) {
		this.messageThreadId = messageThreadId;
	}

	public ArrayList<ContactLabel> getLabelList() {
		return labelList;
	}

	public void setLabelList(ArrayList<ContactLabel> labelList) {
		this.labelList = labelList;
	}

	public int getUnseenCount() {
		return unseenCount;
	}

	/**
	 * Stored as given; nothing here keeps the count from going negative.
	 */
	public void setUnseenCount(int unseenCount) {
		this.unseenCount = unseenCount;
	}

	public String getCriticality() {
		return criticality;
	}

	public void setCriticality(String criticality) {
		this.criticality = criticality;
	}

	public int getUnReadAlertsCriticality() {
		return unReadAlertsCriticality;
	}

	public void setUnReadAlertsCriticality(int unReadAlertsCriticality) {
		this.unReadAlertsCriticality = unReadAlertsCriticality;
	}

	/**
	 * Reverses natural time order, so sorting a list puts the most recent notification first.
	 */
	@Override
	public int compareTo(MCNotificationDetails mcMessage) {
		// Example: comparing time 100 with time 200 returns 1, placing 100 after 200. Equal times
		// return 0, so Collections.sort keeps them in input order.
		if(this.notificationTime < mcMessage.notificationTime) {
			return 1;
		} else if(this.notificationTime > mcMessage.notificationTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
