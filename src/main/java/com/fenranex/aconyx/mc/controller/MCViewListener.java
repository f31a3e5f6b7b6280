/*
 * Callback hooks for view updates, each with an empty default body, so a subclass overrides only
 * the events it handles.
 */
package com.fenranex.aconyx.mc.controller;

import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;

import java.util.List;

public abstract class MCViewListener {
	public void refreshView() {}
	public void updateMenu() {}
	public void removeRecalledMessage(String messageText) {}
	public void showNotification() {}
	public void updateMessageReadStatus(String msgId,long updatedTime){}
	public void addNewMessages(List<Message> newMsgList){}
	public void addNewAlerts(List<Alert> newAlertList){}
	public void updateMessageDeliveredStatus(String msgId, long updatedTime) {}
	public void updateMessageDeliveryFailedStatus(String msgId, long updatedTime){}
	public void updateMessageResponseStatus(String msgId, String responseId, long updatedTime){}
	public void removeOutboxMessage(String msgId) {}
	/**
	 * Unlike the other status callbacks, the pending case passes a MessageStatusReport instead of
	 * a timestamp.
	 */
	public void updateMessageDeliveryPendingStatus(String msgId, MessageStatusReport status) {}
	public void refreshVideoVisitNotes(String meetingId){}
}
