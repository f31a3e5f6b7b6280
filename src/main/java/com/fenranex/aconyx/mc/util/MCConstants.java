/*
 * Holds the app's shared constants: Intent extra and broadcast keys, integer codes for screens,
 * filters, statuses, notifications and request codes, and a few fixed strings and numbers. It runs
 * no logic; other classes read the fields directly through the class name. Most fields are static
 * final primitives or strings, which the compiler copies into every class that reads them, so
 * changing a value means rebuilding those readers too. A few fields are plain static and writable.
 * They act as process-wide shared state: each starts at its initializer value when the class loads
 * and then holds whatever the last writer stored.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Color;

/**
 * Every member is static, so an instance of this class would carry no state; callers use
 * MCConstants.NAME throughout.
 */
public class MCConstants {
	/**
	 * List-mode flags: this one is 1, and SEARCH_PATIENT_LIST_FLAG, USER_PATIENT_LIST_FLAG and
	 * SEARCH_USER_LIST_FLAG below take 2, 3 and 4, so the four values stay distinct when compared
	 * as ints.
	 */
	public static final int USER_LIST_FLAG = 1;
	/**
	 * The sender and the receiver of an extra must name the same key constant. A mismatched key
	 * does not raise an error; the lookup just finds no value, for example getStringExtra returns
	 * null.
	 */
	public static final String IS_SELECTABLE = "IS_SELECTABLE";
	public static final String SELECTED_EDITABLE_PATIENTS = "SELECTED_EDITABLE_PATIENTS";
	public static final String SELECTED_EDITABLE_PATIENT_INTENT_KEY = "SELECTED_EDITABLE_PATIENT_INTENT_KEY";
	public static final String SELECTED_UNEDITABLE_PATIENTS = "SELECTED_UNEDITABLE_PATIENTS";
	public static final String SELECTED_UNEDITABLE_PATIENT_KEY = "SELECTED_UNEDITABLE_PATIENT_KEY";
	public static final String SELECTED_DEPARTMENT_NAME = "SELECTED_DEPARTMENT_NAME";
	
	/**
	 * The value is lower-case, unlike most keys here, and String.equals is case-sensitive, so a
	 * stored department name "Patient" would not match it.
	 */
	public static final String PATIENT_DEPT_NAME = "patient";
	public static final int SEARCH_PATIENT_LIST_FLAG = 2;
	public static final int USER_PATIENT_LIST_FLAG = 3;
	public static final int SEARCH_USER_LIST_FLAG = 4;
	public static final String SEND_GCM_AGAIN = "SEND_GCM_AGAIN";
	public static final String TAG_CONTACT_LIST = "TAG_CONTACT_LIST";
	public static final String TAG_PATIENT_LIST = "TAG_PATIENT_LIST";
	/**
	 * Three search-type codes, 0 to 2. DEFAULT is the zero value, which is also what an unset int
	 * field holds or what getIntExtra returns when 0 is passed as its default.
	 */
	public static final int TAG_SEARCH_TYPE_DEFAULT = 0;
	public static final int TAG_SEARCH_TYPE_GENERIC = 1;
	public static final int TAG_SEARCH_TYPE_PATIENT = 2;
	
	public static final String WORKFLOW = "WORKFLOW";
	public static final String PATIENT_STAFF_SELECTED = "PATIENT_STAFF_SELECTED";
	public static final String PATIENT_SELECTION_STAFF = "PATIENT_SELECTION_STAFF";
	public static final String PATIENT_SELECTION_TYPE = "PATIENT_SELECTION_TYPE";
	public static final String PATIENT_SELECTION_WORKFLOW = "PATIENT_SELECTION_WORKFLOW";
	//Foreground services
	public static boolean mIsAppInBackground;
	/**
	 * Like mIsAppInBackground above, this field is not final, so any class may assign it. Both
	 * fields start false in each new process and keep the last value written, giving all screens
	 * one shared flag.
	 */
	public static boolean mIsAppLockedInBackground;
	//Intent extras keys
		public static final int AVAILABILITY_ID=51;
		/**
		 * Contact-type codes 51 to 54, carried under KEY_CONTACT_TYPE. They lie outside the 11 to
		 * 21 range used by the FILTER_ codes further down, so the two sets cannot collide when
		 * compared as plain ints.
		 */
		public static final int ONCALL_ID=52;
		public static final int FILTER_PATIENT_ID=53;
		public static final int PHONE_BOOK_ID=54;
		public static final String KEY_CONTACT_TYPE = "KEY_CONTACT_TYPE"; //AVAILABILITY_ID, ONCALL_ID, FILTER_PATIENT_ID etc.
		public static final String KEY_SELECTED_ID = "selectedId";
		public static final String KEY_HIDE_CLINICIAN = "KEY_HIDE_CLINICIAN";
		public static final String KEY_SELECTED_NON_EDITABLE_CONTACTS = "selected_non_editable_contact";
		public static final String POS_SEL_CONTACT = "selected_contact_position";
		public static final String KEY_SELECTED_NON_EDITABLE_GROUPS = "selected_non_editable_group";
		public static final String IS_MULTIPLE_ALLOWED = "IS_MULTIPLE_ALLOWED";
		/**
		 * Meeting responses 0, 1 and 2, with 0 meaning no action, so an int that was never set
		 * reads as the no-action case.
		 */
		public static final int KEY_MEETING_NO_ACTION = 0;
		public static final int KEY_MEETING_ACCEPT = 1;
		public static final int KEY_MEETING_DECLINED = 2;
		public static final String KEY_MEETING_CONFERENCE_ID="conference_id";

	public static final String KEY_IMPORTANCE_FLAG = "importance";
	public static final String KEY_DEVICE_FLAG = "device_flag";
	public static final String KEY_PHONE_BOOK_TYPE = "phone_book_contact_type";
	public static final String KEY_DRAFT_FLAG = "draft_flag";
	public static final String KEY_TEXTMSG = "text_message";
	public static final String KEY_VOICEMSG = "voice_message";
	public static final String KEY_IMAGEPATH = "image_path";
	public static final String KEY_CONTACT_SELECTION_TYPE = "contact_type";
	public static final String KEY_CONTACT_ID = "contact_id";
	public static final String KEY_CONTACT_FIRST_NAME = "contact_fname";
	public static final String KEY_CONTACT_LAST_NAME = "contact_lname";
	public static final String KEY_CONTACT_FULL_NAME = "contact_full_name";
	public static final String KEY_THREAD_ID = "thread_id";
	public static final String KEY_MESSAGE_ID = "pager_id";
	public static final String KEY_PATIENT_ID = "patient_id";
	public static final String KEY_RECIPIENT_ID = "recipient_id";
	public static final String KEY_RECIPIENT_NAME = "recipient_name";
	public static final String KEY_DRAFT_TYPE = "draft_type";
	public static final String KEY_IMAGETYPE = "image_type";
	public static final String KEY_PATIENT_NAME = "patient_name";
	public static final String KEY_PATIENT_MRN = "patient_mrn";
	public static final String KEY_NEW_MESSAGE = "new_message";
	public static final String KEY_MSG_WHILE_ONGOING_CALL = "message_while_ongoing_call";
	public static final String KEY_CHAT_TO_ALL = "togroup";
	public static final String KEY_FROM_LOCATE = "from_locate";
	public static final String KEY_UNSEEN_COUNT = "KEY_UNSEEN_COUNT";
	public static final String KEY_DEFAULT = "DEFAULT";
	public static final String RESULT_CODE = "resultCode";
	public static final String BROADCAST_USER_LIST = "broadcast_user_list";
	
	public static final String KEY_RECIPIENT_MAP = "recipient_map";
	public static final String KEY_MSG_FROM_OTHER_SCREEN = "msg_other_screen";
	public static final String KEY_COVERING_007 = "covering_007";
	public static final String KEY_PATIENT_INFO = "patient_info";
	public static final String KEY_PATIENT_INFO_DETAIL = "patient_info_detail";
	public static final String KEY_PATIENT_REC_ATTACHMENT_FLAG = "pat_rec_att";
	public static final String KEY_AUDIOPAGE = "audio_page";
	public static final String KEY_AUDIOTYPE = "audio_type";
	public static final String KEY_OC_SCHEDULE_START = "oc_schedule_start";
	public static final String KEY_OC_SCHEDULE_ID = "oc_schedule_id";
	public static final String KEY_OC_SCHEDULE_TYPE = "oc_schedule_type";
	public static final String KEY_LAB_RESULT_ID = "lab_result_id";
	public static final String KEY_VISIT_ID = "visit_id";
	public static final String KEY_ONCALL_SELECTED_DATE = "oncall_selected_date";
	public static final String KEY_FORCE_PIN_CHANGE = "force_change_pin";
	public static final String KEY_IMAGING_REPORT_NO = "imaging_report_no";
	public static final String KEY_IMAGING_REPORT_TYPE = "imaging_report_type";
	public static final String KEY_IMAGING_REPORT_URL = "imaging_report_url";
	public static final String KEY_CALL_ATTACHMENT = "call_attachment";
	/**
	 * Because this and SEND_DISPLAY_NAME_FLAG are compile-time constants, the compiler may leave
	 * out a branch guarded by a constant false. Flipping either one therefore needs every reading
	 * class to be rebuilt.
	 */
	public static final boolean IS_QUICK_ACCESS_ENABLED = true;
	public static final boolean SEND_DISPLAY_NAME_FLAG = true;
	public static final String KEY_MESSAGE_PRIORITY = "priority";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_BROADCAST_MESSAGE = "broadcast_message";
	public static final String KEY_CALL_LOG_TYPE = "call_log_type";
	public static final String KEY_REPORT_ID = "report_id";
	public static final String KEY_AUTO_LOGIN = "auto_login";
	public static final String KEY_IS_FILTER_UPDATED = "isFilterUpdate";
	
	public static final String KEY_REPORT_NAME = "report_name";
	public static final String KEY_SEARCH_TEXT = "search_text";
	public static final String KEY_TAG_VIEW = "tag_view";
	public static final String KEY_TAG_NAME = "tag_name";
	/**
	 * When a filter string serves as a broadcast action, the sender's Intent action must equal,
	 * character for character, the action a receiver's IntentFilter lists, or the broadcast is
	 * never delivered to it.
	 */
	public static final String FILTER_GROUP_RECEIVER = "group_list";
	public static final String FILTER_OCCONTACT_RECEIVER = "occontact_name_from_list";
	public static final String FILTER_CONTACT_RECEIVER = "contact_name_from_list";
	public static final String FILTER_MEETING_CONTACT_RECEIVER = "meeting_contact_name_from_list";
	public static final String FILTER_MSG_CONTACT_RECEIVER = "contact_name_from_message";
	public static final String FILTER_ANYDOC_CONTACT_RECEIVER = "FILTER_ANYDOC_CONTACT_RECEIVER";
	public static final String FILTER_NETWROK_RECONNECT = "FILTER_NETWROK_RECONNECT";
	public static final String FILTER_GCM_RECEIVER = "FILTER_GCM_RECEIVER";
	public static final String FILTER_INIT_CALL_RECEIVER = "FILTER_INIT_CALL_RECEIVER";
	public static final String FILTER_REMOVE_CALL = "FILTER_REMOVE_CALL";
	public static final String FILTER_CALL_CONTACT_RECEIVER = "call_contact_name_from_list";
	
	public static final String KEY_REPORT_FILE_NAME = "report_file_name";
	public static final String KEY_LL_DIALOG = "last_login";

	public static final String KEY_NATIVE_IS_SIM_CONTACT = "native_is_sim_contact";
	public static final String KEY_NATIVE_CONTACT_ID = "native_contact_id";
	public static final String KEY_NATIVE_CONTACT_NAME = "native_contact_name";
	public static final String KEY_NATIVE_CONTACT_PHONE_NUMBER = "native_contact_no";
	public static final String KEY_NATIVE_CONTACT_PHONE_NUMBER_TYPE = "native_contact_no_type";
	
	
	public static final String KEY_PARTICIPANT_DIALOG_STATUS = "key_dialog_status";
	public static final String KEY_USER_DETAILS = "user_details";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_BLUETOOTH_STATUS = "key_bluetooth_status";
	public static final String KEY_MIC_STATUS = "key_speaker_status";
	public static final String KEY_CONTACT_TITLE = "contact_title";
	public static final String KEY_STATUS_AVAILABLE = "status_available";
	public static final String KEY_CALLER_ID = "caller_id";
	public static final String KEY_IMAGE_PREVIEW_FLAG = "img_att_preview_flag";
	public static final String KEY_USER_AWAY_STATUS = "user_away_status";
	public static final String KEY_SIP_STATUS = "user_sip_status";
	
	// Onboarding server data
	public static final String CONFIG_SERVER_URL = "https://cloud02.provider.example/commonprov/Device";
	public static final String ALTERNATE_CONFIG_SERVER_URL = "https://cloud01.provider-alt.example/commonprov/Device";
	public static final String ADDRESS_LIST = "addressList";

	// Launch modes
	public static final int LAUNCH_MODE_CONFIGURATION = 1;
	/**
	 * Launch modes run 1 to 7 without gaps and none is 0, so an int extra read with a default of 0
	 * matches no mode.
	 */
	public static final int LAUNCH_MODE_AUTHENTICATION = 2;
	public static final int LAUNCH_MODE_APP_LOCK = 3;
	public static final int LAUNCH_MODE_WELCOME = 4;
	public static final int LAUNCH_MODE_CHANGE_PASSWORD = 5;
	public static final int LAUNCH_MODE_AUTO_LOGIN = 6;
	public static final int LAUNCH_MODE_CHANGE_PIN = 7;

	/**
	 * If passed to TextView.setMaxEms, 15 caps the label at about fifteen widths of the letter M
	 * in the current font, whatever the text length.
	 */
	public static final int CONTACT_LABEL_MAX_EMS = 15;
	/**
	 * The product 1000 * 60 * 10 = 600,000 is computed in int and then widened to long. It stays
	 * far below Integer.MAX_VALUE of 2,147,483,647.
	 */
	public static final long TEN_MIN_IN_MILLS = 1000 * 60 * 10;
	/**
	 * The 1000L literal makes the whole product long. A millisecond count spanning many days
	 * passes Integer.MAX_VALUE, so in int arithmetic it would wrap to a wrong, possibly negative
	 * value.
	 */
	public static final long NINETY_DAYS_IN_MILLS = 1000L * 24 * 60 * 60 * 89;
	/**
	 * The cast makes 1000 a long before the multiplications, giving 86,400,000. That value would
	 * also fit in an int.
	 */
	public static final long ONE_DAY_IN_MILLIS = (long) 1000 * 60 * 60 * 24;
	/**
	 * 1000 * 60 * 60 = 3,600,000, computed in int without overflow and then widened.
	 */
	public static final long ONE_HOUR_IN_MILLS = 1000 * 60 * 60;
	
	// other constants
	public static final int MIN_SEARCH_USER_LENGTH = 3;
	/**
	 * None of ",", ":" or ";" is a regex metacharacter, so these separators can go straight into
	 * String.split. A dot or a pipe, by contrast, would need escaping.
	 */
	public static final String SPACE = " ";
	public static final String COMMA = ",";
	public static final String COLON = ":";
	/**
	 * Prefix for tel URIs: "tel:" + "5551234" gives "tel:5551234", the scheme form that Uri.parse
	 * understands for phone numbers.
	 */
	public static final String TELEPHONY_PREFIX = "tel:";
	public static final String AT_SIGN = "@";
	/**
	 * The backslash escape makes this a one-character string that holds a double quote.
	 */
	public static final String DOUBLE_QUOTE = "\"";
	public static final String ANONYMOUS_CALLER = "anonymous";
	/**
	 * Category names are upper-case strings and match only exactly. They are separate from the
	 * ALERT_PRIORITY_ ints below, which encode a level as 0 to 2.
	 */
	public static final String CATEGORY_NORMAL = "NORMAL";
	public static final String CATEGORY_CRITICAL = "CRITICAL";
	public static final int BLANK = 0;
	public static final int CHAT_SESSION_REFRESH_INTERVAL = 15000;
	public static final int CALL_RESUMED = 0;

	// notification related constants
	public static final int NOTIFICATION_MESSAGE_ESCALATION = 1;
	/**
	 * Notification kinds 1 to 7, starting with NOTIFICATION_MESSAGE_ESCALATION above. These
	 * classify an event and are separate from the *_NOTFICATION_ID values further down, which
	 * identify a posted notification.
	 */
	public static final int NOTIFICATION_MESSAGE = 2;
	public static final int NOTIFICATION_MISSED_CALL = 3;
	public static final int NOTIFICATION_ALERT_ESCALATION = 4;
	public static final int NOTIFICATION_ALERT_MESSAGE = 5;
	public static final int NOTIFICATION_CHAT = 6;
	public static final int NOTIFICATION_ON_CALL_SCHEDULE_SWITCH = 7;
	public static final int OC_SCHEDULE_CONTACT=5;
	
	/**
	 * Schedule-switch states run from -2 to 4 without gaps. Only PENDING is 0, the value an unset
	 * int field holds.
	 */
	public static final int SWITCH_NF=-2;
	public static final int SWITCH_NA=-1;
	public static final int SWITCH_PENDING=0;
	public static final int SWITCH_ACCEPTED=1;
	public static final int SWITCH_REJECTED=2;
	public static final int SWITCH_RECEIVED=3;
	public static final int SWITCH_SENT=4;
	
	
	// Device types
	public static final int DEVICE_UNKNOWN = -1;
	/**
	 * DEVICE_UNKNOWN above is -1, so an undetermined device cannot be mistaken for TABLET (1), for
	 * SMARTPHONE (2) or for a zero default.
	 */
	public static final int TABLET = 1;
	public static final int SMARTPHONE = 2;
	// extras
	public static final String EXTRA_CONFERENCE_PIN = "partyPin";
	public static final String EXTRA_CALL_ERROR_CODE = "callErrorCode";
	public static final String EXTRA_CALL_ERROR_MESSAGE = "callErrorMessage";
	/**
	 * Login state is stored as strings, not ints. Compare with equals, because == on strings built
	 * at runtime can be false even when the text is "1".
	 */
	public static final String USER_LOGIN = "1";
	public static final String USER_LOGOUT = "0";
	/**
	 * Activity request codes 9 and 11. A results callback tells the two pickers apart only by this
	 * code, so the two values must stay different.
	 */
	public static final int PICK_CONTACT_FROM_PHONE_SCREEN = 9;
	public static final int PICK_CONTACT_FROM_CALL_LOG_SCREEN = 11;

	// available status
	public static final int ONCALL_AVAILABLE = 1;
	/**
	 * In each pair, 1 means available or present and 0 means off line or absent. Note that
	 * USER_NOT_AWAY is 1 and USER_AWAY is 0, so 1 reads as present in all three pairs.
	 */
	public static final int ONCALL_OFF_LINE = 0;
	public static final int SIP_AVAILABLE = 1;
	public static final int SIP_OFF_LINE = 0;
	public static final int USER_NOT_AWAY = 1;
	public static final int USER_AWAY = 0;
	public static final int USER_STATUS_CHANGE_SUCCESS = 1;
	public static final int USER_STATUS_CHANGE_FAILURE = 0;

	// Message Unread status
	public static final int MESSAGE_UNREAD = 0;
	public static final int MESSAGE_READ = 1;

	// Contact validation
	public static final int INVALID_USER = 0;
	public static final int VALID_USER = 1;

	// chat user status
	public static final int SIP_PORT = 5060;
	/**
	 * SIP_PORT above is 5060, the standard SIP signalling port; the chat port 8085 is a separate
	 * value.
	 */
	public static final int SIP_CHAT_PORT = 8085;
	/**
	 * -1 lies outside the 0 to 4 range of the MC_ server statuses below, so it can mark an unknown
	 * status without clashing with any of them.
	 */
	public static final int USER_STATUS_NOT_AVAILABLE = -1;

	/**
	 * Forwarding modes 0 to 3, with 0 meaning no forwarding, the value an unset int holds.
	 */
	public static final int CALL_FORWARD_NONE = 0;
	public static final int CALL_FORWARD_UNCONDITIONAL = 1;
	public static final int CALL_FORWARD_BUSY = 2;
	public static final int CALL_FORWARD_NOANSWER = 3;

	//Favorite users limit
	public static final int PHONE_BOOK_CONTACTS_LIMIT = 50;

	// on call contacts
	public static final String ON_CALL = "On Call";
	/**
	 * Display strings are compared and shown as they are. AVAILABLE and MC_AVAILABLE_STRING hold
	 * the same text "Available", so equals treats them alike.
	 */
	public static final String AVAILABLE = "Available";
	public static final String FAVOURITE = "Favorite";
	public static final String MC_AVAILABLE_STRING = "Available";
	public static final String MC_AWAY_STRING = "Away";
	public static final String MC_BUSY_STRING = "Busy";

	// server provisioned status
	public static final int MC_OFF_LINE = 0;
	/**
	 * Server-provisioned statuses run 0 to 4 without gaps. MC_AVAILABLE_STRING, MC_BUSY_STRING and
	 * MC_AWAY_STRING above give display text for 1, 2 and 4.
	 */
	public static final int MC_AVAILABLE = 1;
	public static final int MC_BUSY = 2;
	public static final int MC_DND = 3;
	public static final int MC_AWAY = 4;

	// contact sources
	public static final int MC_USER = 0;
	/**
	 * Contact source codes run 0 to 4, one per source, starting with MC_USER above.
	 */
	public static final int MC_LABEL = 1;
	public static final int MC_PHONEBOOK = 2;
	public static final int MC_SIM = 3;
	public static final int MC_EMAIL = 4;

	// sync flag
	public static final int MESSAGE_MINE = 0;
	public static final int MESSAGE_OTHER = 1;

	// status flag
	public static final int SCREEN_MSG_COMPOSE = 1;
	public static final int SCREEN_MSG_CONVERSATION = 2;
	public static final int SCREEN_MSG_CONVERSATION_SEARCH = 3;
	public static final int SCREEN_DIAL_CALL = 4;

	// user list flag
	public static final int All_CONTACT = 0;
	/**
	 * Some user-list codes share a value: CALLING_CONTACT and PATIENT_ATTACHMENT_CALL_ID are both
	 * 7, and PHONE_BOOK_CONTACT and SECURE_MESSGAE are both 6. A switch cannot list both members
	 * of such a pair as case labels, and an int comparison cannot tell them apart.
	 */
	public static final int SEARCH_CONTACT = 1;
	public static final int MESSAGE_CONTACT = 2;
	public static final int CLINITIAN_CONTACT = 3;
	public static final int PHYSICIAN_CONTACT = 4;
	public static final int PATIENT_ATTACHMENT_CALL_ID = 7;
	public static final int CALLING_CONTACT = 7;
	public static final int CHAT_CONTACT = 8;
	public static final int PHONE_BOOK_CONTACT=6;
	public static final int MY_MEETING_CONTACT = 10;
	public static final int SECURE_MESSGAE = 6;

	public static final String USER_ROLE_TELEMED_PHYSICIAN = "PHYSICIAN";
	public static final String USER_ROLE_TCC_STAFF = "TCC STAFF";

	/**
	 * These paths are not final, so any class may reassign them. Each begins with "/", so
	 * appending one to a base directory path, for example base + "/TestData", yields a subfolder
	 * path.
	 */
	public static String DOWNLOAD_FILE_PATH = "/DownloadVoicePage";
	public static String TEST_DATA_PATH = "/TestData";
	public static String FULLIMAGE_FILE_PATH = "/FullImagepath";
	public static String UPLOAD_FILE_PATH = "/UploadVoicePage";
	public static String DOWNLOAD_COLD_FEED_IMAGE_PATH = "/DownloadColdFeedImage";
	public static String HOME_SCREEN_LOGO_NAME = "homescreenlogo";
	public static final int COLD_FEED_CAMERA_REQUEST = 1005;

	/**
	 * Alert priorities run 0 to 2 from normal to critical, so a higher int means a more severe
	 * level.
	 */
	public static final int ALERT_PRIORITY_NORMAL = 0;
	public static final int ALERT_PRIORITY_ABNORMAL = 1;
	public static final int ALERT_PRIORITY_CRITICAL = 2;
	public static final String ALERT_CATEGORY_LABRESULT = "Lab Result";

	public static final String CHAT_TO_ALL = "To Everyone";
	/**
	 * Answer states run 1 to 6: DEFAULT_ANS_NOT_SUB is 1, these four cover 2 to 5, and
	 * SYNCED_WITH_SERVER is 6.
	 */
	public static final int ANS_NOT_SUBMITTED = 2;
	public static final int ANS_AND_SUBMITTED = 3;
	public static final int UPDATED_NOT_SUBMITTED = 4;
	public static final int UPDATED_AND_SUBMITTED = 5;
	public static final int SYNCED_WITH_SERVER = 6;
	public static final int DEFAULT_ANS_NOT_SUB = 1;
	/**
	 * Codes 17 and 18 belong to the FILTER_ set, which spans 11 to 21 across this class. Each code
	 * in that range appears exactly once.
	 */
	public static final int FILTER_SPECIALITY = 17;
	public static final int FILTER_LANGUAGE = 18;
	public static final String MEETING_STATUS = "meeting_status";
	public static final String MEETING_TITLE = "meeting_title";
	public static final String MEETING_START_TIME = "meeting_time";
	public static final String MEETING_SEARCH_MODE = "search_mode";
	public static final String BROADCAST_MSG = "BROADCAST_MSG";
	public static final String SHIFTS_LIST = "_backgroundForDateTimeMap";
	public static final String _MIN_DATE_TIME = "_minDateTime";
	public static final String _MAX_DATE_TIME = "_maxDateTime";
	/**
	 * These display settings are writable, with defaults set at class load. The two drawable
	 * fields start at -1, and the text colours take Color.GRAY and Color.BLACK, which are packed
	 * ARGB ints from android.graphics.Color.
	 */
	public static int disabledBackgroundDrawable = -1;
	public static int disabledTextColor = Color.GRAY;
	public static int selectedBackgroundDrawable = -1;
	public static int selectedTextColor = Color.BLACK;
	public static final int MESSAGE_ALERT_INTERVAL = 3;

	public static final int TIMEZONE_DIALOG = 100;
	public static final int ALERT_TIME_DIALOG = 200;

	// REQUEST CODES
	public static final int MESSAGE_ATTACHMENT_REQ_CODE = 1111;

	// Device state events
	
	public static final int BLUETOOTH_HEADSET_DISCONNECTED = 0;
	/**
	 * Bluetooth headset states run 0 to 3, starting with DISCONNECTED above; the wired headset
	 * uses 0 for out and 1 for in.
	 */
	public static final int BLUETOOTH_HEADSET_CONNECTING = 1;
	public static final int BLUETOOTH_HEADSET_PAIRED = 2;
	public static final int BLUETOOTH_HEADSET_UNPAIRED = 3;
	/**
	 * This text equals the public BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED action, so an
	 * IntentFilter listing it receives headset connection changes.
	 */
	public static final String BLUETOOTH_ICS_ACTION = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
	public static final String BLUETOOTH_ACTION = "android.bluetooth.headset.action.STATE_CHANGED";
	public static final int WIRED_HEADSET_PLUGGED_OUT = 0;
	public static final int WIRED_HEADSET_PLUGGED_IN = 1;
	// Logs events
	public static final String CONF_IDENTIFIER = "Conference";

	
	// Video stream preferences
	public static final String KEY_PREFRENCE_VIDEO_STREAM = "videostreamtype";
	/**
	 * AUDIO_ONLY and AUDIO_VIDEO are the two texts that can sit under the
	 * KEY_PREFRENCE_VIDEO_STREAM key above. A stored value must match one of them exactly.
	 */
	public static final String AUDIO_ONLY = "Audio Only";
	public static final String AUDIO_VIDEO = "Audio/Video";
	/**
	 * Splitting on ";" turns "a;b;c" into three parts. An empty input still gives one empty part,
	 * not zero.
	 */
	public static final String MESSAGE_USER_SEPARATOR = ";";
	public static final String USER_007_MARKER = "VU-";
	public static final String BROADCAST = "_broadcast_";
	public static final String GROUP_PATIENT = "group";
	public static final String SELF_PATIENT = "self";
	/**
	 * Gender appears both as the letters M and F and as the ints 0 and 1, with -1 for no
	 * preference. Converting between the two forms pairs M with MALE_ID and F with FEMALE_ID.
	 */
	public static final String PATIENT_MALE = "M";
	public static final String PATIENT_FEMALE = "F";
	public static final int MALE_ID=0;
	public static final int FEMALE_ID=1;
	
	public static final int NO_GENDER_PREFERENCE = -1;
	/**
	 * Begins with a plus sign, so prefixing a national number gives international form, for
	 * example "+1" + "5551234".
	 */
	public static final String DEFAULT_COUNTRY_CODE="+1";
	
	/**
	 * Because this is a compile-time false, code guarded by if (MCONSULT_MODE) can be left out by
	 * the compiler. Turning it on requires rebuilding every class that reads it.
	 */
	public static final boolean MCONSULT_MODE = false;
	
	public static final String AVTAR_FILE_EXTENSION = ".png";
	public static final int AVTAR_NOT_UPLOADED = 0;
	public static final int AVTAR_SIZE = 200;
	public static final int FILTER_AVAILABILITY = 12;
	public static final int FILTER_PATIENT = 11;
	public static final int FILTER_DEPARTMENT = 14;
	public static final int FILTER_ONCALL = 13;
	public static final String SELECTED_PATIENT_FILTER = "SELECTED_PATIENT_FILTER";
	public static final int FILTER_FEMALE_GENDER = 20;
	public static final int FILTER_MALE_GENDER = 19;
	public static final String KEY_FILTER_CLINICIAN = "clinician_filter";
	public static final String DISABLE_DATES = "disableDates";

	public static final int PATIENT_AVTAR_CHANGE_FAILURE = 0;
	public static final int PATIENT_AVTAR_CHANGE_SUCCESS = 1;

	/**
	 * Human-readable screen names with spaces and mixed case. Any code that matches against them
	 * must use the exact text.
	 */
	public static final String REPORT_PATIENT_HOME = "Patient home";
	public static final String REPORT_PATIENT_DETAIL = "Patient details";
	public static final String REPORT_PATIENT_CLINICAL_NOTES = "Clinical notes";
	public static final String REPORT_PATIENT_MONITER = "Monitor";
	public static final String REPORT_PATIENT_MONITER_DETAIL_GRAPHICAL = "Monitor - Graphical trending";
	public static final String REPORT_PATIENT_MONITER_TABLE = "Monitor - Tabular trending";
	public static final String REPORT_PATIENT_LAB_RESULT = "Lab results";
	public static final String REPORT_PATIENT_LAB_RESULT_DETAIL = "Lab result details";
	public static final String REPORT_LAB_RESULT_HISTORY = "Lab result - trending";
	public static final String REPORT_PATIENT_IMAGE_REPORT_DETAIL = "Radiology report details";
	public static final String REPORT_PATIENT_IMAGE_REPORT = "Radiology";
	public static final String REPORT_PATIENT_IMAGE_GROUP = "Radiology report groups";
	public static final String REPORT_PATIENT_VITAL_SIGN = "Vital signs";
	public static final String REPORT_PATIENT_VITAL_SIGN_DETAIL = "Vital signs - Graphical trending";
	public static final String REPORT_PATIENT_VITAL_SIGN_TABLE = "Vital signs - Tabular trending";
	public static final String REPORT_PATIENT_MEDICATION = "Medications";
	public static final int FILTER_LABEL = 16;
	public static final int FILTER_PRACTICE = 15;
	public static final int FILTER_PHONE_BOOK = 21;
	public static final String CALL_INTENT_TYPE = "call_intent_type";

	////DateFormat
	public static final String DT_FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
	/**
	 * In DT_FORMAT_YMDHM above, MM is the month and mm the minute, and HH is a 24-hour hour, so
	 * two in the afternoon prints as 14.
	 */
	public static final String START_DAY_OF_WEEK = "startDayOfWeek";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String SELECTED_DATES = "selectedDates";
	public static final String FINISH_ACTIVITY = "FINISH_ACTIVITY";
	/**
	 * Notification ids are all distinct: 0 to 6, 101 and 2567. Posting again with the same id
	 * replaces the earlier notification instead of adding a second one.
	 */
	public static final int PAGE_NOTFICATION_ID = 1;
	public static final int READ_PAGE_NOTFICATION_ID = 2;
	public static final int MISSED_CALL_NOTFICATION_ID = 3;
	public static final int ALERT_NOTFICATION_ID = 4;
	public static final int ONCALL_PENDING_NOTIFICATION_ID = 5;
	public static final int ONCALL_RECEIVED_NOTIFICATION_ID = 6;
	public static final int CALL_NOTFICATION_ID = 0;
	public static final int FAILED_MESSAGE_NOTIFICATION_ID = 101;
	public static final int BACKGROUND_CALL_NOTIFICATION_ID = 2567;
	public static final String NETWORK_AVAILABLE = "NETWORK_AVAILABLE";
	/**
	 * Android resolves a content URI only through a provider declared with the same authority, so
	 * this text must match that provider's manifest entry exactly.
	 */
	public static final String FILE_PROVIDER_AUTHORITY="com.fenranex.aconyx.mc.fileprovider";

	/**
	 * Settings entries 1 to 10, one code each.
	 */
	public static final int SETTING_ACCOUNT = 1;
	public static final int SETTING_ALERT = 2;
	public static final int SETTING_DIAGNOSE = 3;
	public static final int SETTING_VIDEO = 4;
	public static final int SETTING_FEEDBACK= 5;
	public static final int SETTING_SOUND = 6;
	public static final int SETTING_FLAGGED_PATIENT = 7;
	public static final int SETTING_USER_ACCOUNT = 8;
	public static final int SETTING_TUTORIAL = 9;
	public static final int SETTING_ABOUT = 10;

	//Menu item indexes
	public static final int MENU_ITEM_HOME = 1;
	/**
	 * Menu indexes run 1 to 16 without gaps, each used once, starting with MENU_ITEM_HOME above.
	 */
	public static final int MENU_ITEM_CONTACTS = 2;
	public static final int MENU_ITEM_MESSAGES = 3;
	public static final int MENU_ITEM_IM_CHAT = 4;
	public static final int MENU_ITEM_PHONE = 5;//Voice visit
	public static final int MENU_ITEM_ONCALL = 6;
	public static final int MENU_ITEM_PATIENT = 7;
	public static final int MENU_ITEM_VIDEO_VISIT= 8;
	public static final int MENU_ITEM_ALERTS = 9;
	public static final int MENU_ITEM_SETTINGS = 10;
	public static final int MENU_ITEM_PREACH = 11;

	public static final int MENU_ITEM_CALL_LOGS = 12;
	public static final int MENU_ITEM_MY_MEETINGS = 13;
	public static final int MENU_ITEM_PH_CONTACTS = 14;
	public static final int MENU_ITEM_STAFF_ASSIGNMENT = 15;
	public static final int MENU_ITEM_WORKFLOWS = 16;
	public static final String IS_FROM_NOTIFICATION="IS_FROM_NOTIFICATION";
	public static final String IS_FROM_MESSAGE="is_from_message";
	public static final String CHECKBOX_LIST="CHECKBOX_LIST";

	//Elapsed time
	public static long CALL_CHRONOMETER_BASE = -1;
	public static long   RECORD_PLAY_CHRONOMETER_BASE = -1;


	/**
	 * Tone kinds use 0 to 2 and player ids use 1000 to 1003. The two ranges do not overlap, so a
	 * tone kind cannot be mistaken for a player id.
	 */
	public static final int MESSAGE_TONE=1;
	public static final int CALL_TONE=0;
	public static final int TONE_SET_VIBRATE=1003;
	public static final int MESSAGE_TONE_PLAYER=1001;
	public static final int CALL_TONE_PLAYER=1000;
	public static final int ALERT_TONE_PLAYER=1002;
	public static final int ALERT_TONE=2;


	public static final int ALERT_DEFAULT_TIME_MINUTES = 5;

	public static final String BUNDLE_NAME="BUNDLE_NAME";

	public static final String SHOW_SEARCH = "SHOW_SEARCH";
	public static final String HAS_PATIENT_DATA = "HAS_PATIENT_DATA";
	public static final String IS_MSG_FWD = "isFwdMsg";
	public static final String SIMPLE_MSG = "SIMPLE_MSG";


	//Conference constants

	public static final String EXTRA_IS_OUTGOING_CALL="isOutgoingCall";
	/**
	 * Key names for call and conference extras. These differ in case style from the snake_case
	 * keys higher up, so always use the constant rather than retyping the text.
	 */
	public static final String EXTRA_IS_INCOMING_CALL="isIncomingCall";
	public static final String EXTRA_IS_CALL_ESTABLISHED="isCallEstablished";
	public static final String EXTRA_CONFERENCE_ID = "confId";
	public static final String EXTRA_CONFERENCE_ORG_PIN = "orgPin";
	public static final String EXTRA_CONFERENCE_PARTY_PIN = "partyPin";
	/**
	 * SIP header name and value. Sent together they form the line "Alert-Info:
	 * <urn:alert:service:call-waiting>", and the angle brackets are part of the value.
	 */
	public static final String CALL_WAITING_HEADER_KEY = "Alert-Info";
	public static final String CALL_WAITING_HEADER_VALUE = "<urn:alert:service:call-waiting>";
	public static final String EXTRA_TRANSFER_CALL= "transferCall";
	public static final String EXTRA_TRANSFER_CALL_TO="transferCallTo";
	public static final String EXTRA_ADD_CONFERENCE_PARTICIPANTS = "addConferenceParticipants";

	public static final String EXTRA_IS_ADMIN_MEETING = "isAdmin";
	public static final String EXTRA_GROUP_ID="groupId";
	public static final String EXTRA_GROUP_NAME="groupName";
	public static final String EXTRA_USER_ID="userId";
	public static final String EXTRA_USER_FULL_NAME="userFullName";
	// call hold state
	public static final int HOLD_BY_REMOTE=1;
	/**
	 * Hold states are 1 for HOLD_BY_REMOTE above and 2 for self. 0 is not assigned, so an unset
	 * int matches neither.
	 */
	public static final int HOLD_BY_SELF=2;
	public static final String INVITEES_MAP = "invitees_map";
	public static final String EXTRA_IS_VIDEO_CALL = "isVideoCall";
	public static final String EXTRA_SHOW_VIDEO = "showVideo";
	public static final String EXTRA_INCOMING_CALL = "incoming_call";
	// packet loss rate thresholds
	public static final int LOSS_RATE_LIMIT1 = 0;
	/**
	 * Five loss-rate thresholds in increasing order: 0, 3, 5, 10 and 20. Any code that picks a
	 * band by checking them in turn relies on that order.
	 */
	public static final int LOSS_RATE_LIMIT2 = 3;
	public static final int LOSS_RATE_LIMIT3 = 5;
	public static final int LOSS_RATE_LIMIT4 = 10;
	public static final int LOSS_RATE_LIMIT5 = 20;

	//Cold Feed Constants
	public static final int COLD_FEED_RESULT = 1003;
	/**
	 * Request codes 1001 to 1005, counting COLD_FEED_CAMERA_REQUEST as 1005, are all distinct. One
	 * results callback can therefore tell the camera, gallery, crop and cold-feed results apart.
	 */
	public static final int CROP_REQUEST = 1004;
	public static final int CAMERA_REQUEST = 1001;
	public static final int GALLERY_REQUEST = 1002;

	// color indexes
	public static final int COLOR_STEEL_GREEN = 0;
	/**
	 * Colour indexes run 0 to 8 without gaps, so they can index a nine-element array directly,
	 * starting with COLOR_STEEL_GREEN above.
	 */
	public static final int COLOR_LIGHT_GREEN = 1;
	public static final int COLOR_SKY_BLUE = 2;
	public static final int COLOR_PURPLE = 3;
	public static final int COLOR_STEEL_BLUE = 4;
	public static final int COLOR_ORANGE = 5;
	public static final int COLOR_YELLOW = 6;
	public static final int COLOR_RED = 7;
	public static final int COLOR_GRAY = 8;
	
	//Constants for vital sign charts
	public static final int ECHART_VITAL_DATA_MIN_RANGE = 5;

	/**
	 * Each MAX pairs with a smaller MIN below. For example, heart rate spans 30 to 180, a width of
	 * 150, and respiration spans 4 to 45, a width of 41.
	 */
	public static final int MAX_RANGE_HEART_RATE = 180;
	public static final int MAX_RANGE_OXYGEN = 100;
	public static final int MAX_RANGE_BP = 200;
	public static final int MAX_RANGE_OTHER_VITALS = 150;
	public static final int MAX_RANGE_RESPIRATION_RATE = 45;
	public static final int MAX_RANGE_TEMPERATURE = 106;

	public static final int MIN_RANGE_HEART_RATE = 30;
	public static final int MIN_RANGE_OXYGEN = 80;
	public static final int MIN_RANGE_BP = 50;
	public static final int MIN_RANGE_OTHER_VITALS = 0;
	public static final int MIN_RANGE_RESPIRATION_RATE = 4;
	public static final int MIN_RANGE_TEMPERATURE = 94;

	// Recording Limit
	public static String recordingLimit = "VOICEPAGE_RECORD_LENGTH";

	//Echart data
	public static final String ECHART_DETAILS = "ECHART_DETAILS";

}
