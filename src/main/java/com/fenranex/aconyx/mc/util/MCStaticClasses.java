/*
 * Groups many public static nested classes that each bundle references to Android widgets for one
 * kind of list row or screen, plus one plain data class for a phone book contact. The widget
 * holders have only public fields and no behavior: callers assign the views and read them back,
 * and nothing here creates, checks or links them, so every widget field stays null until set.
 * PhoneContact instead keeps private fields behind getters and setters, and its name setter
 * replaces null with a placeholder. SettingListHolder mixes both styles, with a private key behind
 * accessors beside its public widget fields.
 */
package com.fenranex.aconyx.mc.util;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.view.ExpandableHeightListView;

/**
 * The outer class has no members of its own; because every nested class is static, each can be
 * created as new MCStaticClasses.Name() without an outer instance.
 */
public class MCStaticClasses {
	
	/**
	 * Keeps two parallel sets of views, each field ending in Other matched by one ending in Mine,
	 * so one row object carries references for both variants; nothing in this class decides which
	 * set is shown.
	 */
	public static class MMCChatRowHolder {
		public LinearLayout parentOther;
		public LinearLayout parentMine;
		public TextView messageOther;
		public TextView messageMine;
		public TextView recipientNameOther;
		public TextView recipientNameMine;
		public TextView userNameOther;
		public TextView userNameMine;
	}
	
	public static class MMCChatParticipantHolder {
		public TextView userName;
	}

	/**
	 * Most toggles here come paired with a FrameLayout of the same prefix (presenter, remove
	 * dial-out, mic, hearing, remove), and the presenter toggle also has an ImageView mask, so a
	 * caller changing one control usually has both a wrapper and the button to update.
	 */
	public static class ConferenceDetailsRowHolder {

		public TextView participantName;
		public  ToggleButton presenterToggle;
		public  ToggleButton removeDialoutToggle;
		public FrameLayout presenterToggleLayout;
		public ImageView presenterToggleMask;
		public FrameLayout removeDialoutLayout;
		public LinearLayout optionsLayout;
		public ToggleButton micToggle;
		public FrameLayout micLayout;
		public FrameLayout hearingLayout;
		public ToggleButton hearingToggle;
		public ToggleButton remove;
		public FrameLayout removeLayout;
		
	}
	
	/**
	 * Holds a color image and name for a label, a separator view, and a FrameLayout wrapping a
	 * second ImageView.
	 */
	public static class ContactLabelListRowHolder {
		
		public  ImageView labelColor;
		public  TextView labelName;
		public  View separator;
		public  FrameLayout msgFrame;
		public ImageView labelMsg;
		
	}
	
	/**
	 * Holds both a RadioButton and a RadioGroup, but no code here places the button inside the
	 * group; that link depends entirely on how the caller fills these fields.
	 */
	public static class MessageIntervalListHolder{
		public RadioButton rad;
		public TextView notificationType;
		public TextView notificationDetails;
		public RadioGroup radgrp;
		public RelativeLayout msgIntervalParent;
	}
	
	public static class BroadcastUserListRowHolder{
		public TextView broadcastUserName;
		public View       divider;
	}
	
	/**
	 * Splits a date across three separate text views (day, date, month) held in dateParent, apart
	 * from the start and end time views, so each part is set on its own.
	 */
	public static class MeetingsListRowHolder{
		public TextView meetDay;
		public TextView date;
		public TextView month;
		public TextView title;
		public TextView meetingAgenda;
		public TextView meetingOrganizer;
		public TextView startTime;
		public TextView endTime;
		public LinearLayout dateParent;
		public TextView meetingJoin;
		public ImageView clock;
		public LinearLayout meetingDetailContainer;
		public RelativeLayout meetingsRowParent;
		public FrameLayout joinParent;
	}
	
	public static class DepartmentListHolder{
		public TextView departmentName;
		public ImageView departmentIcon;
	}
	
	public static class VideoVisitNotesListRowHolder{
		public TextView notesText;	
	}
	
	public static class SettingListRowHolder{
		public TextView setingItem;
		public TextView setingDesc;
	}
	
	public static class LabelListRowHolder{
		public TextView labelName;
		public ImageView labelColor;
		public View labelDelete;
		
	}
	
	public static class DepartmentListRowHolder{
		public TextView  departmentName;
	}
	
	/**
	 * Represents a single Phone Book contact with id, name and phone number
	 *
	 */
	public static class PhoneContact {

	    /**
	     * All four fields start null; the name becomes non-null only once setUserName has run.
	     */
	    private String mUserId;
	    private String mUserName;
	    private String mUserPhoneNumber;
	    private String mImId; 

	    /**
	     * Every field is printed as is, so unset values show as null; after only setUserName(null)
	     * the result is "Contact [id=null, name=Unknown, phoneNumber=null, im=null]".
	     */
	    @Override
	    public String toString() {
	        return "Contact [id=" + mUserId + ", name=" + mUserName + ", phoneNumber="
	                + mUserPhoneNumber + ", im=" + mImId + "]";
	    }
		public String getUserId() {
			return mUserId;
		}
		public void setUserId(String mUserId) {
			this.mUserId = mUserId;
		}
		public String getUserName() {
			return mUserName;
		}
		/**
		 * A null name is turned into "Unknown" before storing, so getUserName never returns null
		 * after this setter has run; an empty string is kept unchanged, and the other setters
		 * store null as given.
		 */
		public void setUserName(String userName) {
			if(userName==null)
				userName="Unknown";
			mUserName = userName;
		}
		public String getUserPhoneNumber() {
			return mUserPhoneNumber;
		}
		public void setUserPhoneNumber(String mUserPhoneNumber) {
			this.mUserPhoneNumber = mUserPhoneNumber;
		}
		/**
		 * Reads the mImId field; the accessor pair is named getUserIm and setUserIm, not after the
		 * field.
		 */
		public String getUserIm() {
			return mImId;
		}
		public void setUserIm(String mImId) {
			this.mImId = mImId;
		}
	}
	
	/**
	 * The key is private and reachable only through getMainKey and setMainKey, while the widget
	 * fields and editableType are public.
	 */
	public static class  SettingListHolder{
		
		public TextView lefttext,rightText;
		public ToggleButton rightToggleButton;
		public EditText rightTextField;
		private String mainKey;
		public ProgressBar progressBar;
		public Spinner  rightSpnner;
		public int getEditableType() {
			return editableType;
		}
		public void setEditableType(int editableType) {
			this.editableType = editableType;
		}
		/**
		 * Public and also wrapped by getEditableType and setEditableType, so direct writes and
		 * setter calls change the same value; as an int it reads 0 until set.
		 */
		public int editableType;
		public String getMainKey() {
			return mainKey;
		}
		public void setMainKey(String mainKey) {
			this.mainKey = mainKey;
		}
		
	
		
	}
	
	/**
	 * The left slot is a WebView rather than an ImageView, unlike the right slot.
	 */
	public static class ConfigListRowHolder{
		public WebView leftImage;
		public TextView topText;
		public TextView middleText;
		public ImageView rightImage;
		public TextView bottomText;
	}
	
	
	/**
	 * Two text views and a ToggleButton for one patient row; selecPatient keeps that spelling.
	 */
	public static class FlaggedPatientRowHolder{
		
		public TextView patientName,patientId;
	public ToggleButton selecPatient;
	}
	
	
	/**
	 * Three ImageViews are declared on one line alongside the caller text views.
	 */
	public static class CallLogListHolder{
		
		public TextView callerName;
		public TextView callType;
		public ImageView callerPic,onCallStatusPic,msgStatusPic;
		public TextView callDurationTime;
		public TextView callDateTime; 
		public TextView clientType;
		
	}
	public static class VitalListHolder{
		
		
		public TextView VitalName;
		public TextView VitalValue;
		public TextView VitalTime;
		
	}
	public static class LabResultSubListHolder{
		public TextView resultsubName;
		public TextView resultsubValue;
		public TextView resultsubUnit;
		public TextView resultThrsldLimit;
	}
	public static class MedicationReportListHolder{
		public TextView medicineName;
	  public TextView medicineQuantity;    //Medication quantity(e.g. 20 X)
	  public TextView medicineQuantityUnit;   // Medication quantity unit(e.g. pill(s))
	  public TextView medicineFrequency;      //Frequency of intake
	  public TextView medicineForm;           //Method of intake(e.g. oral)
	 public TextView medicineStartDate;          //Start date
	 public TextView medicineEndDate;            //end date
	 public TextView medicineIntake;
	
	}
	/**
	 * Keeps a ListView for a nested list together with a single text view, so one holder covers a
	 * list inside a row.
	 */
	public static class MedicationReportHolder{
		public ListView medSubList;
		public TextView mAllergies;
	}
	
	/**
	 * Five ImageViews share one declaration line; the remaining fields are text views and a
	 * RelativeLayout for the content area.
	 */
	public static class NotificationListHolder{
		public ImageView senderPic,msgStatusPic,notificationCriticality,onCallStatusPic,notificationTypeIcon;
		public TextView senderName;
		public TextView notificationTime; 
		public TextView notificationType;
		public TextView clientType;
		public TextView notificationText;
		public TextView notificationUnseenCount;
		public RelativeLayout notificationContent;
	}
	
	public static class CallAVBitrateHolder{
		public TextView time;
		public TextView uploadRate;
		public TextView downloadRate;
		public TextView lossPercent;
	}

	/**
	 * Beyond the text values it holds an ExpandableHeightListView for trend details, an arrow
	 * image, and rowView, a reference to the whole row view.
	 */
	public static class LabResultDetailHolder{
		public TextView name;
		public TextView value;
		public TextView unit;
		public TextView range;
		public TextView flag;
		public TextView time;
		public LinearLayout timeValueLayout;
		public ExpandableHeightListView trendingDetailsList;
		public ImageView arrowExpand;
		public View rowView;
	}
	
	/**
	 * accept and decline are typed as plain View, so any view subclass can be assigned to them.
	 */
	public static class OnCallPendingScheduleHolder{
		
		public ImageView onCallProfilePic;
		public TextView onCallFullName;
		public TextView onCallShiftName;
		public TextView onCallRole;
		public ImageView onCallMcStatus;
		public TextView onCallStatus; 
		public TextView onCallScheduleStart;
		public TextView onCallScheduleEnd;
		public TextView onCallDepartment;
		public View onCallAccept;
		public View onCallDecline;
		public TextView clientType;
		public ImageView OnCallOnCallPic;
	}
	
	public static class OnCallListHolder{
		public TextView onCallShiftName;
		public TextView onCallSwitchOption; 
		public TextView onCallScheduleStart;
		public TextView onCallScheduleEnd;
		public TextView onCallSwitchStatus;
		
	}
	
	public static class CallThreadHolder{
		
		public TextView callType;
		public TextView callTime;
		public TextView callDuration;
	}
	public static class LabResultHolder{
		public TextView  observationTime;
		public TextView  resultdescription;
		public LinearLayout labResultRow;
		
	}
	public static class VitalTableHolder{
	
	
		public ImageView deviceType;
		public TextView observationTime;
		public TextView observationvalue;
		
	}
	/**
	 * Holds both a preview and a detail text view with a Button and an enclosing RelativeLayout;
	 * nothing here switches between preview and detail.
	 */
	public static class ClinicalNotesHolder{
		public TextView observerdoctor;
		public TextView observationTime;
		public TextView observationType;
		public TextView clinicalNotesPeview;
		public TextView clinicalNotesDetail;
		public Button clinicalNotesMore;
		public RelativeLayout clinicalNotesLayout;
	}
	
	/**
	 * Several images are matched by text views (flaggedPatient with flaggedPatientWord, favourite
	 * with favouriteWord), so a row holds both an icon and a word for each state.
	 */
	public static class PatientListHolder{
		public TextView patientFullName;
		public TextView patientMRN;
		public TextView patientWorkFlowTag;
		public TextView alreadySelected;
		public TextView patientLocation;
		public TextView patientAge;
		public ImageView patientAvtar,patientGenderIcon;
		public RelativeLayout patientAvatarParent;
		public RelativeLayout parentView;
		public ImageView flaggedPatient;
		public ImageView favourite;
		public TextView flaggedPatientWord, favouriteWord;
		public ImageView confidential;
	}
	public static class LabResultDetailsListHolder{
		public TextView listheader;
		public TextView observationTime;
		public TextView observationValue;
		public TextView abnormalFlag;
		
	}
	
	public static class MyGroupListHolder {
		public LinearLayout groupRow;
		public TextView groupName;
		public CheckBox groupCheckbox;
		}
		
	/**
	 * Each contact action (audio call, video call, message, group message) has a RelativeLayout
	 * and a matching TextView, so hiding or labeling one action touches two fields.
	 */
	public static class MyContactListHolder {
		public TextView contactFullName;
		public ImageView profilePic;
		public TextView contactType;
		public TextView role;
		public TextView practice;
		public TextView location;
		public TextView contactDepartment;
		public ImageView mcFavorite;
		public ImageView contactOnCallPic;
		public ImageView userLink;
		public CheckBox contactSelect;
		public LinearLayout contactActionLayout;
		public LinearLayout contactRowParentLayout;
		public LinearLayout contactRightLayout;
		public RelativeLayout audioCallLayout;
		public RelativeLayout videoCallLayout;
		public RelativeLayout messageLayout;
		public RelativeLayout groupMessageLayout;
		public TextView audioCallView;
		public TextView messageView;
		public TextView groupMessageView;
		public TextView videoCallView;
		public View listDivider;
		public ImageView mcStatusPic;
		public TextView clientTypeView;		
		public LinearLayout onCallLayout;
		
	}
	
	public static class  PatientReportListHolder{
		
		public TextView titleField;
		public TextView statusField;
		public TextView urgencyField;
		public TextView collectedFromField;
		public ImageView reportPic;
		public LinearLayout statusLayout;
		public LinearLayout urgencyLayout;
		public LinearLayout dateLayout;

	}
	
	public static class AllProfileListRowHolder{
		
		public TextView allprofilefield;
		public ImageView allprofilepictureicon;
		public TextView allprofilevalue;

	}
	
	public static class TempletListRowHolder{
		public TextView templetText;
		public ImageView templetDelete;
	}

	/**
	 * Holds one text field, two icons and a RelativeLayout named groupow.
	 */
	public static class GroupListRowHolder{

		public TextView allcontactfield;
		public ImageView addRemoveIcon;
		public ImageView fielddetailicon;
		public RelativeLayout groupow;
	}
	

	public static class ListRowHolder{
		public ImageView leftImage;
		public TextView middleText;
	
	}
	public static  class UserListRowHolder{
		public ImageView icon;
		public TextView number;
		public TextView userName;
		public TextView clientType;

	}
	
	/**
	 * Holds three separate alert time text views and five ImageViews declared on one line.
	 */
	public static class AlertListRowHolder {
		
		public View view;
		public ImageView messageListRowImage,iconAttachment,iconEscalation,visiImage,iconCriticality;
		public  TextView patientName;
		public TextView patientDetails;
		public TextView alertText;
		public TextView alertTimeTextOne;
		public TextView alertTimeTextTwo;
		public TextView alertTimeTextThree;
		public TextView unread;
		public TextView alertCategory;
		public RelativeLayout alertLayoutContainer;

	}
	
	/**
	 * Holder for an alert detail row. It groups the lab report views, the contact action frames
	 * and the accept and decline words and the resolved image.
	 */
	public static class AlertRowHolder {
		
		public View view;
		public TextView occurredTime;
		public TextView alertText;
		public TextView alertTimeText;
		public 	TextView userNameText;
		public 	TextView alertCategoryText;
		public 	TextView alertStatusText;
		public TextView userRoleText;
		public TextView clientType;
		public TextView userDepartment;
		public LinearLayout labReportPatientLayout;
		public TextView labReportPatient;
		public ImageView alertCriticality;
		public   ImageView labUserAvtarImage;
		public LinearLayout labResultAttachmentLayout;
		public FrameLayout  messageImage;
		public ImageView  ipbxCallImage;
		public FrameLayout  audioCallImage;
		public FrameLayout videoCallImage;
		public ImageView  messageStatusImage;
		public ImageView  onCallStatusImage;
		public LinearLayout labUserDetailsLayout;
		public TextView labResultReportName;
		public LinearLayout acceptLayout;
		public View accept;
		public View decline;
		public ImageView resolved;


	}
	
	
	/**
	 * Seven ImageViews share one declaration line, next to text views for the message body, unread
	 * count and three time parts.
	 */
	public static class MessageListRowHolder{
		
		public ImageView messagePicture,msgStatusPic,onCallStatusPic,iconAttachment,iconEscalation,iconFailedStatus,iconImportance;
		public LinearLayout messageContent;
		public TextView messageText;
		public TextView unreadCount;
		public TextView messageTimeTextOne;
		public TextView messageTimeTextTwo;
		public TextView messageTimeTextThree;
		public TextView senderName;
		public TextView clientType;
		
	}
	
	/**
	 * Holds the contact name, profile image and two status images alongside text views for the
	 * report and its times.
	 */
	public static class MessageReportListHolder{
		public LinearLayout contactRowMiddleLayout;
		public   ImageView profilePic,msgStatusPic,onCallStatusPic;
		public TextView report;
		public TextView acceptedDeclined;
		public TextView reportTime;
		public TextView reportReadTime;
		public TextView contactFullName;
		public TextView clientType;
		
	}
	/**
	 * Besides text and status views, it holds an audio player group (play/pause, bluetooth and
	 * speaker toggles, a limit text, a ProgressBar and a Chronometer), attachment views, and an
	 * accept and decline pair inside accdecLayout.
	 */
	public static class MessageRowHolder{
		public 	TextView userFullNameText;
		public 	TextView pagerDateText;
		public 	TextView pagerStatusText;
		public 	TextView messageTimeText;
		public 	TextView messageTagText;
		public 	TextView messageBodyText;
		public 	TextView pagerStatusDateSeparatorText;
		public TextView clientType;
		public   ImageView userProfileImage;
		public   ImageView messagePriority;
		public   ImageView messageStatusImage;
		public   ImageView onCallStatusImage;
		public   RelativeLayout rowLayout;
		public   LinearLayout statusLayout;
		public   RelativeLayout reportLayout;
		public   RelativeLayout attechmentLayout;
		public   ImageView imgAttachment;
		public   TextView downloadImgAttachment;
		public   RelativeLayout mediaPlayerLayout;
		public   ToggleButton audioPlayPauseImage;
		public   ToggleButton bluetoothImageMore;
		public   ToggleButton speakerImageMore;
		public   TextView audioMsgLimitMore;
		public   ProgressBar audioProgressBarMore;
		public   Chronometer audioTimerMore;
		public   LinearLayout imageLayout;
		public   RelativeLayout userStatusLayout;
		
		public   View meetingJoinText;
		public   TextView patientName;
		public   TextView reportName;

		public LinearLayout accdecLayout;
		public View accept;
		public View decline;
	}

	

	
	
}
