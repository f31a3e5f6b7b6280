package com.fenranex.aconyx.mcf.pager;

import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The Class Message.
 */
public class Message {
  
  /** The unseen count. */
  private int unseenCount;
  
  /**
   * Gets the unseen count.
   *
   * @return the unseen count
   */
  public int getUnseenCount() {
    return unseenCount;
  }
  
  /**
   * Sets the unseen count.
   *
   * @param unseenCount
   *          the new unseen count
   */
  public void setUnseenCount(int unseenCount) {
    this.unseenCount = unseenCount;
  }
  
  /** The m id. */
  private String mId;
  
  /** The m thread id. */
  private String mThreadId;
  
  /** The m type. */
  private int mType;
  
  /** The m message. */
  private String mMessage;
  
  /** The m message folder. */
  private int mMessageFolder;
  
  /** The m is read. */
  private int mIsRead = 0;
  
  /** The m is acknowledged. */
  private int mIsAcknowledged;
  
  /** The m is replied. */
  private int mIsReplied;
  
  /** The m local time. */
  private long mLocalTime;
  
  /** The m server time. */
  private long mServerTime;
  
  /** The m expiry date. */
  private long mExpiryDate;
  
  /** The m is voice downloaded. */
  private int mIsVoiceDownloaded;
  
  /** The m is image att downloaded. */
  private int mIsImageAttDownloaded;
  
  /** The m recepient group type. */
  private String mRecepientGroupType = "";
  
  /** The m recepient group name. */
  private String mRecepientGroupName = "";
  
  /** The m recepient group id. */
  private String mRecepientGroupId = "";
  
  /** The m recepient id list. */
  private String[] mRecepientIdList;
  
  /** The m recepient name list. */
  private String[] mRecepientNameList;
  
  /** The m to user list. */
  private ArrayList<MessageAddress> mToUserList;
  
  // Data for sender
  /** The m sender id. */
  private String mSenderId;
  
  /** The m sender title. */
  private String mSenderTitle;
  
  /** The m sender first name. */
  private String mSenderFirstName;
  
  /** The m sender last name. */
  private String mSenderLastName;
  
  /** The m sender role. */
  private String mSenderRole;
  
  /** The m sender department. */
  private String mSenderDepartment;
  
  /** The m sender practice. */
  private String mSenderPractice;
  
  /** The m sender location. */
  private String mSenderLocation;
  
  /** The m sender Hospital. */
  private String mSenderHospital;
  
  /** The m priority. */
  private String mPriority;
  
  /** The m voice message id. */
  private String mVoiceMessageId;
  
  /** The m audio duration. */
  private String mAudioDuration = "";
  
  /** The m image att id. */
  private String mImageAttId = " ";
  
  /** The m read time. */
  private long mReadTime;
  
  /** The m receivers. */
  private String mReceivers;
  
  /** The m user first name. */
  private String mUserFirstName = null;
  
  /** The m cover id. */
  private String mCoverId = "";
  
  /** The m is expanded. */
  private boolean isExpanded = false;
  
  /** The m mc status. */
  private int mMcStatus;
  
  /** The m user status. */
  private String mUserStatus;
  
  /** The m oncall status. */
  private int mOnCallStatus;
  
  /** The m login device type. */
  private int mLoginDeviceType;
  
  /** The m sip status. */
  private int mSipStatus;
  
  /** The m delete status. */
  private int mDeleteStatus = 0;
  
  /** The m broadcast msg. */
  private boolean mBroadcastMsg = false;
  
  /** The m phone number. */
  private String mPhoneNumber;
  
  /** The m escalation status. */
  private int mEscalationStatus;
  
  /** The m response status. */
  private int mResponseStatus;
  
  /** The m response time. */
  private long mResponseTime;
  
  /** The m need escalation. */
  private boolean mNeedEscalation = true;
  
  /** The m message status. */
  private String mMessageStatus;
  
  /** The m is archived thread. */
  private boolean mIsArchivedThread;
  
  /** The m label list. */
  private ArrayList<ContactLabel> mLabelList;
  
  /** The m tag list. */
  private ArrayList<String> mTagList;
  
  /** The m sender avtar lut. */
  private long mSenderAvtarLUT;
  
  /** The is to be delivered. */
  private boolean isToBeDelivered;
  
  /** The recipient list. */
  private ArrayList<Contact> mRecipientList;
  
  /** The m meeting details. */
  private MyMeeting mMeetingDetails;
  
  /** The m patient report attachment. */
  private EChartReportAttachment mPatientReportAttachment;
  
  /**
   * Gets the id.
   *
   * @return the id
   */
  public String getId() {
    return mId;
  }
  
  /**
   * Equality uses only the id, so two messages with the same id are equal whatever their other
   * fields, and two with null ids are equal too. hashCode is derived from the id as well, so
   * hash-based collections treat equal messages as the same key.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Message message = (Message) o;
    return Objects.equals(mId, message.mId);
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(mId);
  }
  
  /**
   * Sets the id.
   *
   * @param id
   *          the new id
   */
  public void setId(final String id) {
    this.mId = id;
  }
  
  /**
   * Gets the thread id.
   *
   * @return the thread id
   */
  public String getThreadId() {
    return mThreadId;
  }
  
  /**
   * Sets the thread id.
   *
   * @param thread
   *          the new thread id
   */
  public void setThreadId(final String thread) {
    this.mThreadId = thread;
  }
  
  /**
   * Gets the sender id.
   *
   * @return the sender id
   */
  public String getSenderId() {
    return mSenderId;
  }
  
  /**
   * Sets the sender id.
   *
   * @param mSenderId
   *          the new sender id
   */
  public void setSenderId(final String mSenderId) {
    this.mSenderId = mSenderId;
  }
  
  /**
   * Gets the sender title.
   *
   * @return the sender title
   */
  public String getSenderTitle() {
    return mSenderTitle;
  }
  
  /**
   * Sets the sender title.
   *
   * @param mSenderTitle
   *          the new sender title
   */
  public void setSenderTitle(final String mSenderTitle) {
    this.mSenderTitle = mSenderTitle;
  }
  
  /**
   * Gets the sender first name.
   *
   * @return the sender first name
   */
  public String getSenderFirstName() {
    return mSenderFirstName;
  }
  
  /**
   * Sets the sender first name.
   *
   * @param mSenderFirstName
   *          the new sender first name
   */
  public void setSenderFirstName(final String mSenderFirstName) {
    this.mSenderFirstName = mSenderFirstName;
  }
  
  /**
   * Gets the sender last name.
   *
   * @return the sender last name
   */
  public String getSenderLastName() {
    return mSenderLastName;
  }
  
  /**
   * Sets the sender last name.
   *
   * @param mSenderLastName
   *          the new sender last name
   */
  public void setSenderLastName(final String mSenderLastName) {
    this.mSenderLastName = mSenderLastName;
  }
  
  /**
   * Gets the sender role.
   *
   * @return the sender role
   */
  public String getSenderRole() {
    // IF Server is sending Null as value for some field null is assigning as string.
    return mSenderRole != null && !mSenderRole.equalsIgnoreCase("null") ? mSenderRole : "";
  }
  
  /**
   * Sets the sender role.
   *
   * @param mSenderRole
   *          the new sender role
   */
  public void setSenderRole(final String mSenderRole) {
    this.mSenderRole = mSenderRole;
  }
  
  /**
   * Gets the sender department.
   *
   * @return the sender department
   */
  public String getSenderDepartment() {
    return mSenderDepartment;
  }
  
  /**
   * Sets the sender department.
   *
   * @param mSenderDepartment
   *          the new sender department
   */
  public void setSenderDepartment(final String mSenderDepartment) {
    this.mSenderDepartment = mSenderDepartment;
  }
  
  /**
   * Gets the sender practice.
   *
   * @return the sender practice
   */
  public String getSenderPractice() {
    // IF Server is sending Null as value for some field null is assigning as string.
    return mSenderPractice != null && !mSenderPractice.equalsIgnoreCase("null") ? mSenderPractice : "";
  }
  
  /**
   * Sets the sender practice.
   *
   * @param mSenderPractice
   *          the new sender practice
   */
  public void setSenderPractice(final String mSenderPractice) {
    this.mSenderPractice = mSenderPractice;
  }
  
  /**
   * Gets the sender location.
   *
   * @return the sender location
   */
  public String getSenderLocation() {
    // IF Server is sending Null as value for some field null is assigning as string.
    return mSenderLocation != null && !mSenderLocation.equalsIgnoreCase("null") ? mSenderLocation : "";
  }
  
  /**
   * Sets the sender location.
   *
   * @param mSenderLocation
   *          the new sender location
   */
  public void setSenderLocation(final String mSenderLocation) {
    this.mSenderLocation = mSenderLocation;
  }
  
  /**
   * Gets the message.
   *
   * @return the message
   */
  public String getMessage() {
    return mMessage;
  }
  
  /**
   * Sets the message.
   *
   * @param mMessage
   *          the new message
   */
  public void setMessage(final String mMessage) {
    this.mMessage = mMessage;
  }
  
  /**
   * Gets the priority.
   *
   * @return the priority
   */
  public String getPriority() {
    return mPriority;
  }
  
  /**
   * Sets the priority.
   *
   * @param mPriority
   *          the new priority
   */
  public void setPriority(final String mPriority) {
    this.mPriority = mPriority;
  }
  
  /**
   * Gets the expiry date.
   *
   * @return the expiry date
   */
  public long getExpiryDate() {
    return mExpiryDate;
  }
  
  /**
   * Sets the expiry date.
   *
   * @param mExpiryDate
   *          the new expiry date
   */
  public void setExpiryDate(final long mExpiryDate) {
    this.mExpiryDate = mExpiryDate;
  }
  
  /**
   * Gets the voice message id.
   *
   * @return the voice message id
   */
  public String getVoiceMessageId() {
    return mVoiceMessageId;
  }
  
  /**
   * Sets the voice message id.
   *
   * @param mVoiceMessageId
   *          the new voice message id
   */
  public void setVoiceMessageId(final String mVoiceMessageId) {
    this.mVoiceMessageId = mVoiceMessageId;
  }
  
  /**
   * Gets the image att id.
   *
   * @return the image att id
   */
  public String getImageAttId() {
    return mImageAttId;
  }
  
  /**
   * Sets the image att id.
   *
   * @param mImageAttId
   *          the new image att id
   */
  public void setImageAttId(final String mImageAttId) {
    this.mImageAttId = mImageAttId;
  }
  
  /**
   * Sets the message folder.
   *
   * @param mmessageFolder
   *          the new message folder
   */
  public void setMessageFolder(int mmessageFolder) {
    this.mMessageFolder = mmessageFolder;
  }
  
  /**
   * Gets the message folder.
   *
   * @return the message folder
   */
  public int getmMessageFolder() {
    return mMessageFolder;
  }
  
  /**
   * Sets the receivers.
   *
   * @param mReceiver
   *          the new receivers
   */
  public void setReceivers(final String mReceiver) {
    this.mReceivers = mReceiver;
  }
  
  /**
   * Gets the receivers.
   *
   * @return the receivers
   */
  public String getReceivers() {
    return mReceivers;
  }
  
  /**
   * Sets the local read flag.
   *
   * @param mLocalReadFlag
   *          the new local read flag
   */
  public void setLocalReadFlag(final int mLocalReadFlag) {
    // Writes the same field as setIsRead, so the two cannot hold different values.
    this.mIsRead = mLocalReadFlag;
  }
  
  /**
   * Gets the local read flag.
   *
   * @return the local read flag
   */
  public int getLocalReadFlag() {
    return mIsRead;
  }
  
  /**
   * Gets the recepient group id.
   *
   * @return the recepient group id
   */
  public String getRecepientGroupId() {
    return mRecepientGroupId;
  }
  
  /**
   * Sets the recepient group id.
   *
   * @param mRecepientGroupId
   *          the new recepient group id
   */
  public void setRecepientGroupId(final String mRecepientGroupId) {
    this.mRecepientGroupId = mRecepientGroupId;
  }
  
  /**
   * Gets the recepient group type.
   *
   * @return the recepient group type
   */
  public String getRecepientGroupType() {
    return mRecepientGroupType;
  }
  
  /**
   * Sets the recepient group type.
   *
   * @param mRecepientGroupType
   *          the new recepient group type
   */
  public void setRecepientGroupType(final String mRecepientGroupType) {
    this.mRecepientGroupType = mRecepientGroupType;
  }
  
  /**
   * Gets the recepient group name.
   *
   * @return the recepient group name
   */
  public String getRecepientGroupName() {
    return mRecepientGroupName;
  }
  
  /**
   * Sets the recepient group name.
   *
   * @param mRecepientGroupName
   *          the new recepient group name
   */
  public void setRecepientGroupName(final String mRecepientGroupName) {
    this.mRecepientGroupName = mRecepientGroupName;
  }
  
  /**
   * Gets the local time.
   *
   * @return the local time
   */
  public long getLocalTime() {
    return mLocalTime;
  }
  
  /**
   * Sets the local time.
   *
   * @param mLocalTime
   *          the new local time
   */
  public void setLocalTime(final long mLocalTime) {
    this.mLocalTime = mLocalTime;
  }
  
  /**
   * Gets the server time.
   *
   * @return the server time
   */
  public long getServerTime() {
    return mServerTime;
  }
  
  /**
   * Sets the server time.
   *
   * @param mServerTime
   *          the new server time
   */
  public void setServerTime(final long mServerTime) {
    this.mServerTime = mServerTime;
  }
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  public int getType() {
    return mType;
  }
  
  /**
   * Sets the type.
   *
   * @param type
   *          the new type
   */
  public void setType(int type) {
    this.mType = type;
  }
  
  /**
   * Gets the checks if is voice downloaded.
   *
   * @return the checks if is voice downloaded
   */
  public int getIsVoiceDownloaded() {
    return mIsVoiceDownloaded;
  }
  
  /**
   * Sets the checks if is voice downloaded.
   *
   * @param isvoicedowmloaded
   *          the new checks if is voice downloaded
   */
  public void setIsVoiceDownloaded(int isvoicedowmloaded) {
    this.mIsVoiceDownloaded = isvoicedowmloaded;
  }
  
  /**
   * Gets the checks if is image att downloaded.
   *
   * @return the checks if is image att downloaded
   */
  public int getIsImageAttDownloaded() {
    return mIsImageAttDownloaded;
  }
  
  /**
   * Sets the checks if is image att downloaded.
   *
   * @param mIsImageAttDownloaded
   *          the new checks if is image att downloaded
   */
  public void setIsImageAttDownloaded(int mIsImageAttDownloaded) {
    this.mIsImageAttDownloaded = mIsImageAttDownloaded;
  }
  
  /**
   * Gets the checks if is replied.
   *
   * @return the checks if is replied
   */
  public int getIsReplied() {
    return mIsReplied;
  }
  
  /**
   * Sets the checks if is replied.
   *
   * @param mIsReplied
   *          the new checks if is replied
   */
  public void setIsReplied(int mIsReplied) {
    this.mIsReplied = mIsReplied;
  }
  
  /**
   * Gets the checks if is read.
   *
   * @return the checks if is read
   */
  public int getIsRead() {
    return mIsRead;
  }
  
  /**
   * Sets the checks if is read.
   *
   * @param mIsRead
   *          the new checks if is read
   */
  public void setIsRead(int mIsRead) {
    this.mIsRead = mIsRead;
  }
  
  /**
   * Gets the checks if is acknowledged.
   *
   * @return the checks if is acknowledged
   */
  public int getIsAcknowledged() {
    return mIsAcknowledged;
  }
  
  /**
   * Sets the checks if is acknowledged.
   *
   * @param mIsAcknowledged
   *          the new checks if is acknowledged
   */
  public void setIsAcknowledged(int mIsAcknowledged) {
    this.mIsAcknowledged = mIsAcknowledged;
  }
  
  /**
   * Gets the recepient id list.
   *
   * @return the recepient id list
   */
  public String[] getRecepientIdList() {
    return mRecepientIdList;
  }
  
  /**
   * Sets the recepient id list.
   *
   * @param mRecepientIdList
   *          the new recepient id list
   */
  public void setRecepientIdList(String[] mRecepientIdList) {
    this.mRecepientIdList = mRecepientIdList;
  }
  
  /**
   * Sets the recepient name list.
   *
   * @param mRecepientNameList
   *          the new recepient name list
   */
  public void setRecepientNameList(String[] mRecepientNameList) {
    this.mRecepientNameList = mRecepientNameList;
  }
  
  /**
   * Gets the sender full name.
   *
   * @return the sender full name
   */
  public String getSenderFullName() {
    // Example: last "Doe", first "Jane" gives "Doe, Jane". With an empty first name, "Doe, " trims
    // to "Doe," and falls back to "Doe". A null first name gives "Doe, null", which is kept.
    String result = mSenderLastName + ", " + mSenderFirstName;
    result = result.trim();
    // Only an empty first name triggers the fallback; an empty last name gives ", Jane" and is
    // returned as is.
    if (result.endsWith(",")) {
      result = mSenderLastName;
    }
    return result;
  }
  
  /**
   * Gets the mC status.
   *
   * @return the mC status
   */
  public int getMCStatus() {
    return mMcStatus;
  }
  
  /**
   * Sets the mC status.
   *
   * @param mMcStatus
   *          the new mC status
   */
  public void setMCStatus(int mMcStatus) {
    this.mMcStatus = mMcStatus;
  }
  
  /**
   * Gets the cover id.
   *
   * @return the cover id
   */
  public String getCoverId() {
    return mCoverId;
  }
  
  /**
   * Sets the cover id.
   *
   * @param mCoverId
   *          the new cover id
   */
  public void setCoverId(String mCoverId) {
    this.mCoverId = mCoverId;
  }
  
  /**
   * Gets the oncall status.
   *
   * @return the oncall status
   */
  public int getOnCallStatus() {
    return mOnCallStatus;
  }
  
  /**
   * Sets the oncall status.
   *
   * @param mOnCallStatus
   *          the new oncall status
   */
  public void setOnCallStatus(int mOnCallStatus) {
    this.mOnCallStatus = mOnCallStatus;
  }
  
  /**
   * Gets the login device type.
   *
   * @return the login device type
   */
  public int getLoginDeviceType() {
    return mLoginDeviceType;
  }
  
  /**
   * Sets the login device type.
   *
   * @param mLoginDeviceType
   *          the new login device type
   */
  public void setLoginDeviceType(int mLoginDeviceType) {
    this.mLoginDeviceType = mLoginDeviceType;
  }
  
  /**
   * Sets the user status.
   *
   * @param mUserStatus
   *          the new user status
   */
  public void setUserStatus(String mUserStatus) {
    this.mUserStatus = mUserStatus;
  }
  
  /**
   * Returns the stored status unchanged, without the "null" filtering used for role, practice and
   * location.
   */
  public String getUSerStatus() {
    return mUserStatus;
  }
  
  /**
   * Gets the user first name.
   *
   * @return the user first name
   */
  public String getUserFirstName() {
    return mUserFirstName;
  }
  
  /**
   * Sets the user first name.
   *
   * @param mUserFirstName
   *          the new user first name
   */
  public void setUserFirstName(String mUserFirstName) {
    this.mUserFirstName = mUserFirstName;
  }
  
  /**
   * Checks if is expanded.
   *
   * @return true, if is expanded
   */
  public boolean isExpanded() {
    return isExpanded;
  }
  
  /**
   * Sets the expanded.
   *
   * @param isExpanded
   *          the new expanded
   */
  public void setExpanded(boolean isExpanded) {
    this.isExpanded = isExpanded;
  }
  
  /**
   * Checks if is cover present.
   *
   * @return true, if is cover present
   */
  public boolean isCoverPresent() {
    // The literal string "null" counts as absent, alongside null and empty; the check is
    // case-sensitive, unlike the sender getters.
    return mCoverId != null && !mCoverId.equals("null") && !mCoverId.equals("") ? true : false;
  }
  
  /**
   * Sets the sip status.
   *
   * @param mSipStatus
   *          the new sip status
   */
  public void setSipStatus(int mSipStatus) {
    this.mSipStatus = mSipStatus;
  }
  
  /**
   * Gets the sip status.
   *
   * @return the sip status
   */
  public int getSipStatus() {
    return mSipStatus;
  }
  
  /**
   * Gets the delete status.
   *
   * @return the delete status
   */
  public int getDeleteStatus() {
    return mDeleteStatus;
  }
  
  /**
   * Sets the delete status.
   *
   * @param mDeleteStatus
   *          the new delete status
   */
  public void setDeleteStatus(int mDeleteStatus) {
    this.mDeleteStatus = mDeleteStatus;
  }
  
  /**
   * Checks if is broadcast msg.
   *
   * @return true, if is broadcast msg
   */
  public boolean isBroadcastMsg() {
    return mBroadcastMsg;
  }
  
  /**
   * Sets the broadcast msg status.
   *
   * @param mBroadcastMsg
   *          the new broadcast msg status
   */
  public void setBroadcastMsgStatus(boolean mBroadcastMsg) {
    this.mBroadcastMsg = mBroadcastMsg;
  }
  
  /**
   * Sets the sender hospital.
   *
   * @param mSenderHospital
   *          the new sender hospital
   */
  public void setSenderHospital(String mSenderHospital) {
    this.mSenderHospital = mSenderHospital;
  }
  
  /**
   * Gets the sender hospital.
   *
   * @return the sender hospital
   */
  public String getSenderHospital() {
    return mSenderHospital;
  }

  /**
   *
   * @param mSenderNumber
   *          the new phone number
   */
  public void setSenderPhoneNumber(String mSenderNumber) {
    this.mPhoneNumber = mSenderNumber;
  }

  public String getSenderPhoneNumber() {
    return mPhoneNumber;
  }
    
   /**
   *
   * @param ResponseStatus
   *          the new response status
   */
  public void setResponseStatus(int ResponseStatus) {
    this.mResponseStatus = ResponseStatus;
  }

  public int getResponseStatus() {
    return mResponseStatus;
  }
  public long getResponseTime() {
    return mResponseTime;
  }
  public void setResponseTime(long ResponseTime) {
    this.mResponseTime = ResponseTime;
  }
  
  /**
   *
   * @return mNeedEscalation the status if escalation needed
   */
  public boolean isEscalationNeeded() {
    return mNeedEscalation;
  }

  public void setNeedEscalation(boolean needEscalation) {
    this.mNeedEscalation = needEscalation;
  }

  /**
   *
   * @return mLabelList the list of Labels
   */
  public ArrayList<ContactLabel> getLabelList() {
    // The list itself is returned, not a copy, so changes made by the caller show up in this
    // message.
    return mLabelList;
  }

  public void setLabelList(ArrayList<ContactLabel> labelList) {
    this.mLabelList = labelList;
  }

  /**
   *
   * @return mToUserList the list of recipient addresses
   */
  public ArrayList<MessageAddress> getToUserList() {
    return mToUserList;
  }

  public void setToUserList(ArrayList<MessageAddress> toUserList) {
    this.mToUserList = toUserList;
  }

  /**
   *
   * @param mAudioDuration the audio duration
   */
  public void setAudioDuration(String mAudioDuration) {
    this.mAudioDuration = mAudioDuration;
  }

  public String getAudioDuration() {
    return mAudioDuration;
  }
  
  /**
    * Sets the Patient attachment.
    *
    * @param patientAttachment attachments
    */
  public void setPatientReportAttachment( EChartReportAttachment  patientAttachment) {
    this.mPatientReportAttachment = patientAttachment;
  }

  /**
    * Gets patient attachments.
    *
    * @return EChartReportAttachment
    */

  public EChartReportAttachment getPatientReportAttachment() {
    return this.mPatientReportAttachment;
  }
  
 /**
   * Sets the escalation status
   *
   * @param escalationFlag the status
   *          
   */
  public void setEscalationFlag(int escalationFlag) {
   this.mEscalationStatus = escalationFlag;
  }
  
  
  /**
   *
   * @return the status
   */
  public int getEscalationFlag() {
  return mEscalationStatus;
  }
  
  public String getMessageStatus() {
  return mMessageStatus;
  }
  
  /**
   * Sets the message status
   * @param messageStatus the message status
   */
  public void setMessageStatus(String messageStatus) {
    mMessageStatus = messageStatus;
  }

  public long getSenderAvtarLUT() {
    return mSenderAvtarLUT;
  }
  
  /**
   * Sets the sender avatar LUT
   * @param senderAvtarLUT the avatar LUT of the message sender
   */
  public void setSenderAvtarLUT(final long senderAvtarLUT) {
    mSenderAvtarLUT = senderAvtarLUT;
  }
  
  public ArrayList<Contact> getRecipientList() {
    return mRecipientList;
  }
  
  public void setRecipientList(final ArrayList<Contact> recipientList) {
    mRecipientList = recipientList;
  }
  
  public ArrayList<String> getTagList() {
    return mTagList;
  }
  
  public void setTagList(final ArrayList<String> tagList) {
    mTagList = tagList;
  }
  
  public MyMeeting getMeetingDetails() {
    return mMeetingDetails;
  }
  
  public void setMeetingDetails(final MyMeeting myMeeting) {
    mMeetingDetails = myMeeting;
  }
  
  public long getReadTime() {		
    return mReadTime;
  }
  
  public void setReadTime(final long readTime) {
    mReadTime = readTime;
  }
  
  public boolean isArchivedThread() {		
    return mIsArchivedThread;
  }
  
  public void setArchivedThread(boolean archivedThread) {
    mIsArchivedThread = archivedThread;	
  }
  
  public boolean isToBeDelivered() {
    return isToBeDelivered;
  }
  
  public void setToBeDelivered(boolean toBeDelivered) {
    isToBeDelivered = toBeDelivered;	
  }
  
}
