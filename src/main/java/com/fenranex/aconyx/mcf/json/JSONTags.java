package com.fenranex.aconyx.mcf.json;

/**
 * Holds the JSON key names used in requests and responses. Each value is a compile-time constant,
 * so Java copies it into every class that reads it. Changing a value here takes effect only after
 * those classes are rebuilt. Keys are matched case-sensitively, so "pager_Id" and "pager-id" are
 * two different keys. Several constants share one value, so a lookup by either name reads the same
 * field. Changing one of them splits those names apart on the wire.
 */
public class JSONTags {

	/**
	 * The user name.
	 */
	public static final String USERNAME = "username";

	/**
	 * The PASSWORD.
	 */
	public static final String PASSWORD = "password";

	/**
	 * The user pass code.
	 */
	public static final String USER_PASSCODE = "passcode";

	/**
	 * The DEVICE id.
	 */
	public static final String DEVICE_ID = "device-id";

	/**
	 * The user device id.
	 */
	public static final String USER_DEVICE_ID = "deviceId";

	/**
	 * The current status reason.
	 */
	public static final String BUSY_STATUS_REASON = "current-status-reason";

	/**
	 * The user status reason.
	 */
	public static final String CONTACT_USER_STATUS_REASON = "user-status-reason";

	/**
	 * The custom status time.
	 */
	public static final String CUSTOM_STATUS_TIME = "custom-status-time";

	/**
	 * The forced_login.
	 */
	public static final String FORCED_LOGIN = "forced-login";

	/**
	 * The forced login option.
	 */
	public static final String FORCED_LOGIN_OPTION = "login-option";

	/**
	 * The remote wipe.
	 */
	public static final String REMOTE_WIPE = "remote-wipe";

	/**
	 * The login session id.
	 */
	public static final String LOGIN_SESSION_ID = "login_session_id";

	/**
	 * The new login session id.
	 */
	public static final String RESPONSE_SESSION_ID = "session_id";

	/**
	 * The change passcode required.
	 */
	public static final String CHANGE_PASSCODE_REQUIRED = "change-passcode-required";

	/**
	 * The change password required.
	 */
	public static final String CHANGE_PASSWORD_REQUIRED = "change-password-required";

	/**
	 * The message.
	 */
	public static final String MESSAGE = "message";

	/**
	 * The REQUEST_STATUS.
	 */
	public static final String REQUEST_STATUS = "status";

	/**
	 * The response status.
	 */
	public static final String RESPONSE_STATUS = "status";

	/**
	 * The response status reason.
	 */
	public static final String RESPONSE_STATUS_REASON = "status-reason";

	/**
	 * The conf type.
	 */
	public static final String CONF_TYPE = "conf-type";

	/**
	 * The phone number.
	 */
	public static final String PHONE_NUMBER = "phone-number";

	/**
	 * The cover user.
	 */
	public static final String COVER_USER = "cover-user";

	/**
	 * The user detail.
	 */
	public static final String USER_DETAIL = "Contact-detail";

	/**
	 * The recipient detail.
	 */
	public static final String RECIPIENT_DETAIL = "recipient-detail";

	/**
	 * The config list.
	 */
	public static final String CONFIG_LIST = "configuration-list";

	/**
	 * The signup flag.
	 */
	public static final String SIGN_UP_FLAG = "sign_up";

	/**
	 * The last login time.
	 */
	public static final String LAST_LOGIN_TIME = "last-login-time";

	/**
	 * The alert criticality.
	 */
	public static final String ALERT_CRITICALITY = "alert_criticality";

	/**
	 * The alert ids to acknowledge.
	 */
	public static final String MESSAGE_ID_TO_ACKNOWLEDGE = "messageIdToAcknowledge";

	/**
	 * The cover.
	 */
	public static final String CONTACT_COVER = "cover";

	/**
	 * The pager id.
	 */
	public static final String MESSAGE_ID1 = "pager-id";

	/** The message id */
	public static final String MESSAGE_ID2 = "pager_Id";

	/**
	 * The pager ids.
	 */
	public static final String MESSAGE_IDS = "pagerIds";

	/** The message escalation flag. */
	public static final String MESSAGE_ESCALATION_FLAG = "escalation-flag";

	/** The message escalation request. */
	public static final String MESSAGE_NEED_ESCALATION = "escalate-message";

	/**
	 * The recipient address.
	 */
	public static final String RECIPIENT_ADDRESS = "recipient-address";

	/**
	 * The device type.
	 */
	public static final String DEVICE_TYPE = "device_type";

	/**
	 * The alert tag list.
	 */
	public static final String MESSAGE_TAG_LIST = "message_tag_list";

	/**
	 * The recipient address.
	 */
	public static final String RECIPIENT_ADDRESS2 = "recipient_Address";

	/**
	 * The pager priority.
	 */
	public static final String MESSAGE_PRIORITY = "message-priority";

	/**
	 * The pager priority.
	 */
	public static final String MESSAGE_PRIORITY1 = "pager-priority";

	/**
	 * The pager priority.
	 */
	public static final String MESSAGE_PRIORITY2 = "pagerPriority";

	/**
	 * The gcm type.
	 */
	public static final String GCM_TYPE = "gcm_type";

	/**
	 * The criteria.
	 */
	public static final String CRITERIA = "criteria";

	/**
	 * The login status.
	 */
	public static final String LOGIN_STATUS = "login_status";

	/**
	 * The Unique Device id.
	 */
	public static final String DEVICE_IDENTIFIER = "device-identifier";

	/**
	 * The START_PERSISTENT_CONNECTION.
	 */
	public static final String START_PERSISTENT_CONNECTION = "start_persistent_connection";

	/**
	 * The application mode.
	 */
	public static final String APP_MODE = "app-mode";

	/**
	 * The app lock enabled flag.
	 */
	public static final String APP_LOCK_STATUS = "app_lock_enabled_flag";

	/**
	 * The device type.
	 */
	
	public static final String DEVICE_TYPE2 = "device-type";

	/**
	 * The device name.
	 */
	public static final String DEVICE_NAME = "device-name";

	/**
	 * The device os version.
	 */
	public static final String DEVICE_OS_VERSION = "device-os-version";

	/**
	 * The call details.
	 */
	public static final String CALL_DETAILS = "call";
	
	/**
	 * The missed/recieved call details.
	 */
	public static final String CALL_IDS2 = "call_ids";

	/**
	 * The CALL_ID.
	 */
	public static final String CALL_ID = "call-id";

	/**
	 * The CALLER_ID.
	 */
	public static final String CALLER_ID = "contacted-username";

	/**
	 * The CALLER_NUMBER.
	 */
	public static final String CALLER_NUMBER = "caller-no";

	/**
	 * The CALLER_NAME.
	 */
	public static final String CALLER_NAME = "display-name";

	/**
	 * The CALL_TIME.
	 */
	public static final String CALL_TIME = "call-time";

	/**
	 * The CALL_TYPE.
	 */
	public static final String CALL_TYPE = "call-type";

	/**
	 * The CALL_DURATION.
	 */
	public static final String CALL_DURATION = "call-duration";

	/**
	 * The ACKNOWLEDGEMENT_DATA.
	 */
	public static final String ACKNOWLEDGEMENT_DATA = "acknowledge_Data";

	/**
	 * The ACKNOWLEDGEMENT_TYPE.
	 */
	public static final String ACKNOWLEDGEMENT_TYPE = "acknowledge_type";

	/**
	 * The ACKNOWLEDGEMENT_NEEDED.
	 */
	public static final String ACKNOWLEDGEMENT_NEEDED = "acknowledgement-needed";

	/**
	 * The archived.
	 */
	public static final String ARCHIVED = "archived";

	/**
	 * The DISPLAY_NAME.
	 */
	public static final String DISPLAY_NAME = "displayName";

	/**
	 * The USER_ID.
	 */
	public static final String USER_ID = "user-id";

	/** The domain name. */
	public static final String DOMAIN_NAME = "domain-name";

	/** The enable rport. */
	public static final String ENABLE_RPORT = "enable-rport";

	/** The mmc server. */
	public static final String MMC_SERVER = "mmc-server";

	/** The sip server. */
	public static final String SIP_SERVER = "sip-server";

	/** The sip port. */
	public static final String SIP_PORT = "sip-port";

	/** The proxy. */
	public static final String OUTBOUND_PROXY = "outbound-proxy";

	/** The IM server port. */
	public static final String CHAT_PORT = "im-port";

	/**
	 * The location list.
	 */
	public static final String LOCATION_LIST = "location-list";

	/** The ALERTS_ARRAY. */
	public static final String ALERTS_ARRAY = "alerts";

	/**
	 * The MESSAGE_ARRAY.
	 */
	public static final String MESSAGE_ARRAY = "pager";

	/**
	 * The TEMPLATE_ARRAY.
	 */
	public static final String TEMPLATE_ARRAY = "templates-list";

	/**
	 * The TEMPLATE_ID.
	 */
	public static final String TEMPLATE_ID = "template-id";

	/**
	 * The TEMPLATE_TIME.
	 */
	public static final String TEMPLATE_TIME = "template-time";

	/**
	 * The TEMPLATE_TEXT.
	 */
	public static final String TEMPLATE_TEXT = "template-text";

	/**
	 * The MESSAGE_BODY.
	 */
	public static final String MESSAGE_BODY = "message-body";

	/**
	 * The MESSAGE_OPTIONAL_VALUE.
	 */
	public static final String MESSAGE_OPTIONAL_VALUE = "optional-value";

	/** The ALERT_ID. */
	public static final String ALERT_ID = "alert_id";

	/** The Alert ID 2 */
	public static final String ALERT_ID2 = "alert_Id";

	/** The ALERT_PATIENT_ID. */
	public static final String ALERT_PATIENT_ID = "patient_id";

	/** The ALERT_PATIENT_NAME. */
	public static final String ALERT_PATIENT_FIRST_NAME = "patient_first_name";

	/** The ALERT_PATIENT_NAME. */
	public static final String ALERT_PATIENT_LAST_NAME = "patient_last_name";

	/** The ALERT_PATIENT_AGE. */
	public static final String ALERT_PATIENT_AGE = "patient_age";

	/** The ALERT_PATIENT_GENDER. */
	public static final String ALERT_PATIENT_GENDER = "patient_gender";

	/** The ALERT_PATIENT_LOCATION. */
	public static final String ALERT_PATIENT_ROOM_LOCATION = "patient_room_location";
	/** The ALERT_PATIENT_LOCATION. */
	public static final String ALERT_PATIENT_ROOM_LOCATION_NAME = "patient_room_location_name";
	/** The ALERT_PATIENT_BED_ID. */
	public static final String ALERT_PATIENT_BED_ID = "patient_bed_id";

	/** The ALERT_PATIENT_ROOM_ID. */
	public static final String ALERT_PATIENT_ROOM_ID = "patient_room_id";

	/** The ALERT_TEXT. */
	public static final String ALERT_TEXT = "alert_text";

	/** The ALERT_SENDER_TYPE. */
	public static final String ALERT_SENDER_TYPE = "alert_sender_type";

	/** The ALERT_CATEGORY. */
	public static final String ALERT_CATEGORY = "alert_category";

	/** The ALERT_SENDER_NAME. */
	public static final String ALERT_SENDER_NAME = "alert_sender_name";

	/** The ALERT_LINK. */
	public static final String ALERT_LINK = "alert_link";

	/** The ALERT_LINK_CONTENT_TYPE */
	public static final String ALERT_LINK_CONTENT_TYPE = "alert_link_content_type";

	/** The ALERT_TIME. */
	public static final String ALERT_TIME = "alert_time";

	/** The alert reply to details. */
	public static final String ALERT_REPLY_TO = "alert_reply_to";

	/**
	 * The reply-to detail keys extend ALERT_REPLY_TO with underscore suffixes, matching the snake
	 * case of the other alert keys.
	 */
	public static final String ALERT_REPLY_TO_DEPARTMENT = "alert_reply_to_department";

	public static final String ALERT_REPLY_TO_FIRST_NAME = "alert_reply_to_first_name";

	public static final String ALERT_REPLY_TO_LAST_NAME = "alert_reply_to_last_name";

	public static final String ALERT_REPLY_TO_LOCATION = "alert_reply_to_location";

	public static final String ALERT_REPLY_TO_PRACTICE = "alert_reply_to_practice";

	public static final String ALERT_REPLY_TO_ROLE = "alert_reply_to_role";

	public static final String ALERT_REPLY_TO_TITLE = "alert_reply_to_title";

	/** The ALERT_PATIENT_FLAGGED. */
	public static final String ALERT_PATIENT_FLAGGED = "flagged";
	/** The ALERT_ARCHIVED_FLAG. */
	public static final String ALERT_FLAG_ARCHIVED = "archived";

	/** The ALERT_STATUS. */
	public static final String ALERT_DELIVERY_STATUS = "ackStatus";

	/** The ACK_STATUS. */
	public static final String MESSAGE_DELIVERY_STATUS = "ackStatus";

	/** The ALERT_STATUS. */
	public static final String ALERT_READ_FLAG_STATUS = "readFlag";

	/** The ALERT_MESSAGE_TEXT. */
	public static final String MESSAGEBODY = "messageBody";

	/** The ALERT_MSG_TIME. */
	public static final String MESSAGE_MESSAGE_TIME2 = "messageTime";

	/** The message deleted status. */
	public static final String MESSAGE_DELETE_STATUS = "isDeleted";

	/** The ALERT_OPTIONAL_MSG_VALUE. */
	public static final String MESSAGE_OPTIONAL_VALUE2 = "optionalMessageValue";

	/** The alert archival thread id. */
	public static final String ALERT_ARCHIVAL_THREAD_ID = "thread-id";

	/** The HOSPITAL_NAME. */
	public static final String HOSPITAL_NAME = "hospital-name";

	/** The HOSPTIAL_ICON. */
	public static final String HOSPTIAL_ICON = "hospital-icon";

	/** The PATIENT_LINK_ENABLED. */
	public static final String PATIENT_LINK_ENABLED = "patient-link";

	/** The PATIENT_ACCESS_DISABLED. */
	public static final String PATIENT_ACCESS_DISABLED = "patient-disabled";

	/** The BROADCAST_ACCESS_ENABLED. */
	public static final String BROADCAST_ACCESS_ENABLED = "broadcast-enabled";

	/** The MULTIPLE_DOMAIN_SUPPORTED. */
	public static final String MULTIPLE_DOMAIN_SUPPORT = "multipleDomainSupport";

	/** The Alert Delivery type. */
	public static final String ALERT_DELIVERY_TYPE = "deliveryType";

	/** The Message Delivery type. */
	public static final String MESSAGE_DELIVERY_TYPE = "deliveryType";

	/** The Alert before this date. */
	public static final String ALERT_BEFORE_THIS_DATE = "beforeThisDate";
	/**
	 * Same value as ALERT_BEFORE_THIS_DATE and CALL_BEFORE_THIS_DATE. Messages, alerts and calls
	 * therefore share one request field for the upper date bound.
	 */
	public static final String MESSAGE_BEFORE_THIS_DATE = "beforeThisDate";
	/**
	 * Camel case "rangeStart" is a different key from RANGE_START ("range-start"). It shares its
	 * value with CALL_RANGE_START, so pick the constant that matches the payload being built.
	 */
	public static final String MESSAGE_RANGE_START = "rangeStart";
	/**
	 * Camel case "rangeEnd" is a different key from RANGE_END ("range-end"). It shares its value
	 * with CALL_RANGE_END.
	 */
	public static final String MESSAGE_RANGE_END = "rangeEnd";

	/** The Alert after this date. */
	public static final String ALERT_AFTER_THIS_DATE = "afterThisDate";
	/**
	 * Same value as ALERT_AFTER_THIS_DATE and CALL_AFTER_THIS_DATE, the lower date bound shared by
	 * all three lists.
	 */
	public static final String MESSAGE_AFTER_THIS_DATE = "afterThisDate";

	/** The Read Flag Status. */
	public static final String MESSAGE_READ_FLAG_STATUS = "readFlag";

	/** The PATIENT ID. */
	public static final String PATIENT_ID = "patient-id";

	/**
	 * The dob
	 */
	public static final String DOB = "dob";

	/**
	 * The ssn
	 */
	public static final String SSN = "ssn";

	/** The alert is viv */
	public static final String ALERT_IS_VISI = "is-visi-alert";

	/**
	 * The Alert resolved.
	 */
	public static final String ALERT_IS_RESOLVED = "is-alert-resolved";

	/** The ALERT_ARRAY. */
	public static final String ALERT_IDS = "alertIds";

	/** The ALERT_RANGE_START. */
	public static final String RANGE_START = "range-start";

	/** The ALERT_RANGE_END. */
	public static final String RANGE_END = "range-end";

	/**
	 * The HOSPTIAL.
	 */
	public static final String HOSPTIAL = "hospital";

	/** The MESSAGE_TEXT. */
	public static final String MESSAGE_TEXT = "messageText";

	/** The Alert Bedside monitor. */
	public static final String ALERT_BED_SIDE_MONITOR = "bedside-monitor-alert";

	/** The nurse call alert. */
	public static final String ALERT_NURSE_CALL = "nurse-call-alert";

	/** Lab Result Alert */

	public static final String ALERT_LAB_RESULT = "lab-result-alert";

	/**
	 * The call IDS
	 */
	public static final String CALL_IDS = "call-ids";

	/**
	 * The update security question flag
	 */
	public static final String UPDATE_SECURITY_QUESTION = "update-security-question";

	/**
	 * The security question list
	 */
	public static final String SECURITY_QUESTION_LIST = "security-question-list";

	/**
	 * The security question Id
	 */
	public static final String SECURITY_QUESTION_ID = "security-question-id";

	/**
	 * The security question
	 */
	public static final String SECURITY_QUESTION = "security-question";

	/**
	 * The security answer
	 */
	public static final String SECURITY_ANSWER = "security-answer";

	/**
	 * The profile user name
	 */
	public static final String PROFILE_USER_NAME = "user-name";

	/**
	 * The profile new password
	 */
	public static final String PROFILE_NEW_PASSWORD = "new-password";
	/**
	 * The OTP keys below mix hyphen style ("otp-server", "otp-enable") with camel case
	 * ("accountId"). Each must be written exactly as given.
	 */
	public static final String OTP_SERVER_URL = "otp-server";
	public static final String ACCOUNT_ID = "accountId";
	public static final String OTP_FLAG = "otp-enable";
	public static final String OTP = "otp";
	/**
	 * The tone and profile keys use hyphens for call, alert and message tones. From
	 * USER_MESSAGE_ALERT_INTERVAL down they use underscores ("msg_..."), so the two groups cannot
	 * be joined under one naming rule.
	 */
	public static final String USER_CALL_RING_TONE = "call-tone";
	public static final String USER_ALERT_RING_TONE = "alert-tone";
	public static final String USER_MESSAGE_RING_TONE = "message-tone";
	public static final String PRIORITY_ALERT_TONE = "priority-alert-tone";
	public static final String USER_SOUND_PROFILE = "sound";
	public static final String USER_VIBRATE_PROFILE = "vibration";
	/**
	 * The interval key uses underscores, unlike the hyphenated tone keys above it.
	 */
	public static final String USER_MESSAGE_ALERT_INTERVAL = "msg_alert_interval";
	public static final String USER_MESSAGE_NON_CRITICAL_TONE = "msg_non_critical_tone";
	public static final String USER_MESSAGE_CRITICAL_TONE = "msg_critical_tone";
	/**
	 * "rr" is kept exactly as given. The critical and non-critical keys differ only by the "non_"
	 * part.
	 */
	public static final String USER_MESSAGE_CRITICAL_READ_REPORT = "msg_critical_rr";
	public static final String USER_MESSAGE_NON_CRITICAL_READ_REPORT = "msg_non_critical_rr";
	/**
	 * The literal must match the stored key character for character, including its spelling. Any
	 * change stops existing values from being found.
	 */
	public static final String USER_SILENT_MODE_PROFILE = "device_slient_mode_critical_msg_alert_tone";
	public static final String USER_MESSAGE_CONV_TONE = "msg_conv_tone";
	public static final String USER_MESSAGE_GRP_CRITICAL_TONE = "msg_grp_critical_tone";
	public static final String USER_MESSAGE_GRP_NON_CRITICAL_TONE = "msg_grp_non_critical_tone";

	/**
	 * The config parameter id
	 */
	public static final String CONFIG_PARAM_ID = "setting-key";

	/**
	 * The hidden config parameter type
	 */
	public static final String CONFIG_PARAM_TYPE_HIDDEN = "hidden-parameter";

	/**
	 * The user editable config parameter type
	 */
	public static final String CONFIG_PARAM_TYPE_EDITABLE = "user-editable";

	/**
	 * The license config parameter type
	 */
	public static final String CONFIG_PARAM_TYPE_LICENSE = "license-parameter";

	/**
	 * The server only config parameter type
	 */
	public static final String CONFIG_PARAM_TYPE_SERVER = "server-only-parameter";

	/**
	 * The read only config parameter type
	 */
	public static final String CONFIG_PARAM_TYPE_READ_ONLY = "user-read-only";

	/**
	 * The config parameter new value
	 */
	public static final String CONFIG_PARAM_NEW_VALUE = "setting-new-value";

	/**
	 * The config parameter display string
	 */
	public static final String CONFIG_PARAM_DISPLAY = "setting-display-string";

	/**
	 * The config parameter value
	 */
	public static final String CONFIG_PARAM_VALUE = "setting-value";

	/**
	 * The config parameter license value
	 */
	public static final String CONFIG_PARAM_LICENSE_KEY = "license-value";

	/**
	 * The config parameter editable mode
	 */
	public static final String CONFIG_PARAM_EDITABLE_MODE = "editable-mode";

	/**
	 * The config parameter settings option
	 */
	public static final String CONFIG_PARAM_SETTINGS_OPTION = "setting-option";

	/**
	 * The config parameter after update
	 */
	public static final String UPDATED_CONFIG_ARRAY = "settings";

	/**
	 * The config parameter settings option value
	 */
	public static final String CONFIG_PARAM_SETTINGS_OPTION_VALUE = "value";

	/**
	 * The patient cell phone number
	 */
	public static final String ECHART_PATIENT_CELL_PHONE = "cell-phone";

	/**
	 * The patient Home phone number
	 */
	public static final String ECHART_PATIENT_HOME_PHONE = "home-phone";

	/**
	 * The patient name list
	 */
	public static final String ECHART_LAST_NAME = "last-name";

	/**
	 * The patient MARITAL_STATUS
	 */
	public static final String ECHART_MARITAL_STATUS = "marital-status";

	/**
	 * The patient OCCUPATION
	 */
	public static final String ECHART_PATIENT_OCCUPATION = "patient-occupation";

	/**
	 * The patient CONFIDENTIALITY
	 */
	public static final String ECHART_PATIENT_CONFIDENCIAL = "confidential";

	/**
	 * The patient name list
	 */
	public static final String ECHART_FIRST_NAME = "first-name";
	/**
	 * The patient MRN list
	 */
	public static final String ECHART_PATIENT_MRN = "patient-mrn";

	/**
	 * The patient ADRESS list
	 */
	public static final String ECHART_PATIENT_ADDRESS = "patient-address";

	/**
	 * The patient NEXT OF KIN NAME
	 */
	public static final String ECHART_PATIENT_NK_NAME = "patient-nk-name";

	/**
	 * The patient SSN list
	 */
	public static final String ECHART_PATIENT_SSN = "patient-ssn";

	/**
	 * The patient NEXT OF KIN PHONE list
	 */
	public static final String ECHART_PATIENT_NK_PHONE = "patient-nk-phone";

	/**
	 * The Patient atttachment
	 */
	public static final String MESSAGE_PATIENT_REPORT_ATTACHMENT = "attachment";

	/**
	 * The patient NEXT OF KIN RELATION list
	 */
	public static final String ECHART_PATIENT_NK_RELATION = "patient-nk-relation";

	/**
	 * The Patient AGE list
	 */
	public static final String ECHART_PATIENT_AGE = "patient-age";

	/**
	 * The patient reloted folders
	 */
	public static final String ECHART_PATIENT_ATTACHMENT = "patient-attachment";

	/**
	 * The Patient GENDER list
	 */
	public static final String ECHART_PATIENT_GENDER = "patient-gender";

	/**
	 * "mrn" is separate from ECHART_PATIENT_MRN ("patient-mrn") and ALERT_PATIENT_MRN
	 * ("patient_mrn"). All three are distinct keys.
	 */
	public static final String ECHART_PATIENT_REQUEST_MRN = "mrn";

	/**
	 * The Patient name dislpay order
	 */
	public static final String NAME_DISPLAY_ORDER = "display-order";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_NAME = "name";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_DESC = "lab-result-description";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_DATA_CRITICAL = "critical";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_ID = "lab-result-id";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_COMPONENT_NAME = "lab-result-component-name";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_VALUE = "value";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_COMPONENT_VALUE = "lab-result-component-value";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_COMPONENT_TIME = "lab-result-component-time";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_COMPONENT_UNIT = "lab-result-component-unit";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_MIN_THR = "min-threshold";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_MAX_THR = "max_threshold";

	/** The Patient reports secondary value text labels. */
	public static final String ECHART_LAB_RESULT_UNIT = "unit";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_OBSERVATION_VALUE = "vital-value";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_SOURCE = "source";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_NAME = "vital-name";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_MIN_THRESHOLD = "min-threshold";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_UNIT = "vital-unit";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_VALUE = "vital-value";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_TYPE = "patient-type";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_MAX_THRESHOLD = "max-threshold";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_OBSERVATION_TIME = "observation-time";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VITAL_DEVICE_FLAG = "device-flag";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_LIST_DEVICE_FLAG = "device-flag";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_OBSERVATION_TIME = "observation-time";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_NAME = "medicine-name";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_FREQUENCY = "medicine-frequency";

	/**
	 * The patient details expire
	 */
	public static final String ECHART_MEDICINE_EXPIRED = "expired";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_INTAKE = "medicine-intake";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_END = "medicine-end";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_START = "medicine-start";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_QUANTITY = "medicine-quantity";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_QUANTITY_UNIT = "medicine-quantity-unit";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_FORM = "medicine-form";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ORDER_BY = "order-by";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_COLLECTED_FROM = "collected-from";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_URGENCY = "urgency";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_COLLECT_SAMPLE = "collect-sample";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_COLLECT_DATE = "collect-date";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_CLINICAL_NOTE = "clinical-note";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ORDER_TYPE = "order-type";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_REPORT_STATUS = "report-status";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PROCEDURE = "procedure";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ORDER_NO = "order-no";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ORDER_DATE = "order-date";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VERIFIED_DATE = "verified-date";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_WORK_FLOW_TAG = "WORK-FLOW-TAG";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_VERIFIED_BY = "verified-by";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_FINDING = "report-finding";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_WORK_FLOW_STATUS = "workflow-status";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_WORK_FLOW_PERCENTAGE = "workflow-percentage";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_OBSERVATION_TYPE = "observation-type";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_IMAGE_URL = "image-url";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_IMAGE = "image";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ABNORMAL_FLAG = "abnormal-flag";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_CPT_CODE = "cpt-code";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_ORDER_NUMBER = "order-no";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_OBSERVER_DOCTOR = "observer-doctor";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_MEDICINE_ALLERGY = "Allergies";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_REPORT_URL = "report-url";

	/**
	 * The TELE MEDICINE status
	 */
	public static final String TELE_MEDICINE_STATUS = "telemedicine-status";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_RACE = "patient-race";

	public static String RACE = "race";

	/**
	 * The Patient emergency contact details.
	 */
	public static final String EMERGENCY_CONTACT = "emergency_contact";

	/**
	 * The next of kin details.
	 */
	public static final String NOK = "nok";

	/**
	 * The clinician type.
	 */
	public static final String CLINITIAN_TYPE = "clinician-type";

	/**
	 * The patient dob
	 */
	public static final String ECHART_PATIENT_PATIENT_DOB = "patient-dob";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_BED_ID = "bed-id";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_AVATAR_LAST_UPDATED_TIME = "patient-avatar-last-updated-time";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_ROOM_LOCATION = "room-location";
	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_ROOM_NAME = "room-location-name";
	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_DETAIL = "patient-detail";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_ROOM_ID = "room-id";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_RAD_REPORT_LIST = "radiologyReport-List";

	/**
	 * The patient summary labels
	 */
	public static final String ECHART_PATIENT_ID = "patient-id";

	/**
	 * The echart enterprise id
	 */
	public static final String ENTERPRISE_ID = "enterpriseId";

	/**
	 * The PATIENT_CLASS
	 */
	public static final String ECHART_PATIENT_CLASS = "patient-class";

	/** The pager expiry date */
	public static final String MESSAGE_EXPIRY_DATE = "message-expiry-date";

	/** The pager expiry reminder */
	public static final String EXPIRY_REMINDER = "expiry-reminder";

	/** The pager expiry date */
	public static final String PAGER_EXPIRY_DATE = "expiry-date";

	/**
	 * The Patient language
	 */
	public static final String ECHART_PATIENT_LANGUAGE = "prefferedLanguage";

	/**
	 * The Patient flagged details
	 */
	public static final String ECHART_FLAGGED_PATIENT_FLAG = "isFlagged";

	/**
	 * The favourite and flag keys here are camel case, while most patient keys are hyphenated.
	 */
	public static final String ECHART_FAVOURITE_PATIENT_FLAG = "isFavorite";

	public static final String ECHART_GROUP_PATIENT_FLAG = "isGroupPatient";

	public static final String ECHART_PATIENT_FAV_STATUS = "favoriteStatus";

	public static final String ECHART_PATIENT_FLAGGED_STATUS = "flagStatus";

	/**
	 * "patientId" is distinct from PATIENT_ID and ECHART_PATIENT_ID, which are both "patient-id".
	 */
	public static final String ECHART_PATIENT_FAV_REQ_PATIENT_ID = "patientId";

	/**
	 * The key name is "recordDate" even though the constant refers to admission date. Callers must
	 * send the key as written.
	 */
	public static final String ECHART_PATIENT_ADMISSION_DATE = "recordDate";

	/**
	 * The facility details
	 */
	public static final String FACILITY_WIDE_SETTINGS = "facility-settings";

	/**
	 * The flagged patient settings.
	 */
	public static final String FLAGGED_PATIENT_SETTINGS_ARRAY = "flagged-patient-settings";

	/**
	 * The other patient settings.
	 */
	public static final String OTHER_PATIENT_SETTINGS = "other-patient-settings";

	/**
	 * The Patient avatar picture.
	 */
	public static final String PATIENT_AVATAR_PICTURE = "patient-avatar-filename";

	/**
	 * The user avatar image.
	 */
	public static final String USER_AVATAR_PICTURE = "avatar-filename";

	/** The alert thread. */
	public static final String ALERT_THREAD = "alert-thread";

	/** The latest alert. */
	public static final String LATEST_ALERT = "latest-alert";

	/** The latest pager. */
	public static final String LATEST_MESSAGE = "latest-pager";

	/**
	 * The escalation path available flag for a contact will indicate whether a
	 * contact has configured escalation path.
	 */
	public static final String ESCALATION_PATH_AVAILABLE = "escalation_path_available";

	/**
	 * The oncall filter flag will be used to filter the oncall user search
	 * list.
	 */
	public static final String FILTER_ON_CALL = "oncall-filter";

	/**
	 * The department filter flag will be used to filter the user search list
	 * per department basis.
	 */
	public static final String FILTER_DEPARTMENT = "dept-filter";

	/**
	 * The label filter flag will be used to filter the user search list per
	 * label basis.
	 */
	public static final String FILTER_LABEL = "label-filter";

	/**
	 * The phonebook filter flag will be used to filter the user search list for
	 * phonebook option per user basis.
	 */
	public static final String FILTER_PHONEBOOK = "phonebook-filter";

	/**
	 * The available filter flag will be used to filter the user search list to
	 * contain i.e available users only.
	 */
	public static final String FILTER_AVAILABLE = "available-filter";

	/**
	 * The practice filter flag will be used to filter with practice id basis.
	 */
	public static final String FILTER_PRACTICE = "practice-filter";

	/**
	 * The LDAP enabled flag
	 */
	public static final String LDAP_ENABLED = "ldap-enabled";

	/**
	 * The is reauthenticate flag will indicate session is re authenticated.
	 */
	public static final String IS_RE_AUTHENTICATE = "is-reauthenticate";

	/**
	 * The avatar last updated time
	 */
	public static final String CONTACT_AVTAR_LAST_UPDATED_TIME = "avatar-last-updated-time";

	/**
	 * The is_oncall_integrated flag will indicate whether oncall scheduling is
	 * integrated or not.
	 */
	public static final String IS_ONCALL_INTEGRATED = "is-oncall-integrated";

	/**
	 * The flag which informs to display a particular schedule on action bar on
	 * call schedule screen.
	 */
	public static final String SCHEDULE_COUNT_FLAG = "schedule-count";

	/**
	 * The mc auth enabled flag
	 */
	public static final String MC_AUTH_ENABLED = "mc-auth-enabled";

	/**
	 * The mc last seen details
	 */
	public static final String MC_LAST_SEEN_INFO = "last-seen-info";

	/**
	 * The session id.
	 */
	public static final String SESSION_ID = "session-id";

	/**
	 * The last login device.
	 */
	public static final String LAST_LOGIN_DEVICE = "last-logged-device";

	/**
	 * The contact login device.
	 */
	public static final String CONTACT_LOGIN_DEVICE = "login-device";

	/**
	 * mc last seen time
	 */
	public static final String MC_LAST_SEEN_TIME = "last-active-time";

	/**
	 * The cold feed data.
	 */
	public static final String COLD_FEED_DATA = "cold-feed-data";

	/**
	 * The on call schedule list.
	 */
	public static final String OC_SCHEDULE_LIST = "oncall-schedules";

	/** The mobile template. */
	public static final String MOBILE_TEMPLATE = "mobile-template";

	/**
	 * The contact detail list.
	 */
	public static final String CONTACT_DETAIL = "contact-detail";

	/**
	 * The contact 007 detail.
	 */
	public static final String CONTACT_DETAIL_007 = "007-detail";

	/**
	 * The cover keys below sit beside CONTACT_DETAIL_007, and "cover-007" is distinct from
	 * COVER_USER ("cover-user").
	 */
	public static final String COVER_007 = "cover-007";

	/**
	 * Same value as ECHART_FIRST_NAME and CONTACT_FIRST_NAME, so all three read the same field.
	 */
	public static final String FIRST_NAME = "first-name";

	/**
	 * Same value as ECHART_LAST_NAME and CONTACT_LAST_NAME.
	 */
	public static final String LAST_NAME = "last-name";

	/**
	 * Distinct from CONTACT_TYPE ("contact-type") even though both describe a kind of contact
	 * entry.
	 */
	public static final String COVER_TYPE = "cover-type";

	public static final String COVER_FIRST_NAME = "cover-first-name";

	public static final String COVER_LAST_NAME = "cover-last-name";

	/**
	 * The schedule id.
	 */
	public static final String OC_SCHEDULE_ID = "schedule-id";

	/**
	 * The schedule type.
	 */
	public static final String OC_SCHEDULE_TYPE = "schedule-type";

	/**
	 * The shift id.
	 */
	public static final String OC_SCHEDULE_SHIFT_ID = "shift-id";

	/**
	 * The shift name.
	 */
	public static final String OC_SCHEDULE_SHIFT_NAME = "shift-name";

	/**
	 * The schedule start time.
	 */
	public static final String OC_SCHEDULE_START = "schedule-start";

	/**
	 * The schedule end time.
	 */
	public static final String OC_SCHEDULE_END = "schedule-end";

	/**
	 * The schedule switch with.
	 */
	public static final String OC_SCHEDULE_SWITCH_WITH = "switch-with";

	/**
	 * The schedule switch response.
	 */
	public static final String OC_SCHEDULE_SWITCH_RESPONSE = "switch-response";

	/**
	 * The schedule switch respond to list.
	 */
	public static final String OC_SCHEDULE_SWITCH_RESPOND_TO = "respond-to";

	/**
	 * The SWITCH status.
	 */
	public static final String OC_SCHEDULE_SWITCH_STATUS = "switch-status";

	/**
	 * The pending schedule list.
	 */
	public static final String PENDING_SCHEDULE_LIST = "pending-schedules";

	/**
	 * The user id list.
	 */
	public static final String USER_ID_LIST = "user-id-list";

	/** The alert escalation flag. */
	public static final String ALERT_ESCALATION_FLAG = "escalation-flag";

	/** The alert minimum criticality. */
	public static final String ALERT_MIN_CRITICALITY = "min-alert-criticality";

	/** The alert occurred time. */
	public static final String ALERT_OCCURRED_TIME = "alert-occured-time";

	/** The call BEFORE_THIS_DATE. */
	public static final String CALL_BEFORE_THIS_DATE = "beforeThisDate";

	/** The call AFTER_THIS_DATE. */
	public static final String CALL_AFTER_THIS_DATE = "afterThisDate";

	/** The call DELIVERY_TYPE. */
	public static final String CALL_DELIVERY_TYPE = "deliveryType";

	/**
	 * The call RANGE_START .
	 */
	public static final String CALL_RANGE_START = "rangeStart";

	/**
	 * The call RANGE_END .
	 */
	public static final String CALL_RANGE_END = "rangeEnd";

	/**
	 * The call seen status.
	 */
	public static final String CALL_SEEN_STATUS = "seen-status";

	/** The contact phone number. */
	public static final String CONTACT_PHONE_NUMBER = "phone-number";

	/** The ALERT_PATIENT_NAME. */
	public static final String ALERT_PATIENT_NAME2 = "patient-name";

	/** The ALERT_PATIENT_ID. */
	public static final String ALERT_PATIENT_ID2 = "patient-id";

	/** The ALERT_PATIENT_MRN. */
	public static final String ALERT_PATIENT_MRN = "patient_mrn";

	/** The alert patient info. */
	public static final String ALERT_PATIENT_INFO = "patient-info";

	/**
	 * The escalation path for the contact.
	 */
	public static final String CONTACT_ESCLATION_PATH = "escalation-path";

	/**
	 * The escalation level for the contact.
	 */
	public static final String CONTACT_ESCLATION_LABEL = "escalation-level";

	/** The practice name. */
	public static final String PRACTICE_NAME = "practice-name";

	/** Notification ie sms support for the user. */
	public static final String SMS_NOTIFICATION = "sms_alert";

	/** The last name of the user. */
	public static final String CONTACT_LAST_NAME = "last-name";

	/** The first name of the user. */
	public static final String CONTACT_FIRST_NAME = "first-name";

	/** The user name of the user. */
	public static final String USER_NAME = "user-name";

	/** The user name of the contact. */
	public static final String CONTACT_USER_NAME = "user-name";

	/** The department name of the user. */
	public static final String DEPARTMENT = "department";

	/** The title of the user. */
	public static final String CONTACT_TITLE = "title";

	/** The role of the user. */
	public static final String ROLE = "role";

	/** The profile new passcode */
	public static final String PROFILE_NEW_PASSCODE = "new-passcode";

	/** The profile new status */
	public static final String PROFILE_NEW_STATUS = "new-status";

	/** The profile status change reason */
	public static final String PROFILE_STATUS_CHANGE_REASON = "status-reason";

	/** The to user id. */
	public static final String TO_USER_ID = "to-user-id";

	/**
	 * Plural counterpart of TO_USER_ID ("to-user-id"). The two are separate keys.
	 */
	public static final String TO_USER_LIST = "to-user-list";

	/**
	 * Distinct from ALERT_CATEGORY and GCM_TYPE. Only "message-type" is read under this name.
	 */
	public static final String MESSAGE_TYPE = "message-type";

	/**
	 * Hyphenated flag key.
	 */
	public static final String MESSAGE_VIRTUAL_FLAG = "virtual-flag";

	/** The receivers. */
	public static final String MESSAGE_RECEIVER = "receiver-no";

	/** The message text. */
	public static final String MESSAGE_DETAIL = "message-detail";

	/** The message sender. */
	public static final String MESSAGE_SENDER = "pager-sender";

	/** The message sender. */
	public static final String MESSAGE_SENDER_NUMBER = "sender-no";

	/** The message version. */
	public static final String MESSAGE_VERSION = "message-ver";

	/** The message timestamp. */
	public static final String MESSAGE_TIMESTAMP = "message-timestamp";

	/** The response text. */
	public static final String RESPONSE_TEXT = "responseText";

	/** The REsponse code. */
	public static final String RESPONSE_CODE = "responseCode";

	/** The MSG_PARAMS */
	public static final String MSG_PARAMS = "messageParams";

	/** The MSG_VER */
	public static final String MSG_VER = "messageVersion";

	/** The msg confirmation status */
	public static final String MESSAGE_RESPOPNSE_CODE = "response-code";

	/** The msg confirmation status */
	public static final String MESSAGE_RESPOPNSE_DESCRIPTION = "description";

	/** The msg confirmation status */
	public static final String MESSAGE_STATUS_TIME = "lastModifiedTime";

	/** The msg confirmation status */
	public static final String MESSAGE_STATUS = "status";

	/** The support contact number */
	public static final String SUPPORT_CONTACT_NO = "contact-no";

	/** The support email id */
	public static final String SUPPORT_EMAIL_ID = "email-id";

	/** The email id */
	public static final String EMAIL_ID = "email-id";

	/**
	 * Unlike the other keys, the value equals the constant's own upper-case name.
	 */
	public static final String NATIVE_DIAL_FEATURE = "NATIVE_DIAL_FEATURE";

	/**
	 * The contact type.
	 */
	public static final String CONTACT_TYPE = "contact-type";

	/**
	 * The server url.
	 */
	public static final String SERVER_URL = "server-url";

	/**
	 * The shift length.
	 */
	public static final String SHIFT_LENGTH = "shift-length";

	/**
	 * The contact practice id
	 */
	public static final String CONTACT_PRACTICE_ID = "practice-id";

	/**
	 * The contact practice name
	 */
	public static final String CONTACT_PRACTICE_NAME = "practice-name";

	/**
	 * The contact mc status.
	 */
	public static final String CONTACT_MC_STATUS = "mc-status";

	/**
	 * The current mc status.
	 */
	public static final String CURRENT_MC_STATUS = "current-mc-status";

	/**
	 * The contact sip status.
	 */
	public static final String CONTACT_SIP_STATUS = "sip-status";

	/**
	 * The video stream type.
	 */
	public static final String VIDEO_STREAM_TYPE = "video_stream_type";

	/**
	 * The turn server.
	 */
	public static final String TURN_SERVER = "turn-server";

	/**
	 * The turn port.
	 */
	public static final String TURN_PORT = "turn-port";

	/**
	 * The specialty id .
	 */
	public static final String SPECIALITY_ID = "specialty-id";

	/**
	 * The specialty .
	 */
	public static final String SPECIALITY = "specialty";

	/**
	 * The zip code.
	 */
	public static final String ZIP_CODE = "zip-code";

	/** The Group details. */
	public static final String GROUP = "group";

	/** The Group detail. */
	public static final String GROUP_DETAIL = "group-detail";

	/** The Group id. */
	public static final String GROUP_ID = "group-id";

	/** The Group name. */
	public static final String GROUP_NAME = "group-name";

	/** The Group type. */
	public static final String GROUP_TYPE = "group-type";

	/** The Group list. */
	public static final String GROUP_LIST = "groups";

	/** The label. */
	public static final String LABEL_LIST = "label-list";

	/** The label name. */
	public static final String LABEL_NAME = "label-name";

	/** The label id. */
	public static final String LABEL_ID = "label-id";

	/** The group color code. */
	public static final String LABEL_COLOR_CODE = "label-color-id";

	/** The contact label details. */
	public static final String CONTACT_LABEL_LIST = "label-list";

	/**
	 * Same value as LABEL_NAME, so contact and label payloads use one key.
	 */
	public static final String CONTACT_LABEL_NAME = "label-name";

	/**
	 * Same value as LABEL_ID and SEARCH_LABEL_ID.
	 */
	public static final String CONTACT_LABEL_ID = "label-id";

	/**
	 * Same value as LABEL_COLOR_CODE ("label-color-id").
	 */
	public static final String CONTACT_LABEL_COLOR_ID = "label-color-id";

	/**
	 * "phNumber" is a different key from PHONE_NUMBER and CONTACT_PHONE_NUMBER, which are both
	 * "phone-number".
	 */
	public static final String PHONE = "phNumber";

	/** The location department mapping .. */
	public static final String LOCATION_NAME = "locationName";

	/** The location department mapping .. */
	public static final String LOCATION = "location";

	/** The location department mapping .. */
	public static final String DEPARTMENT_ID = "id";

	/** The location department mapping .. */
	public static final String DEPARTMENT_NAME = "departmentName";

	/** The location department mapping .. */
	public static final String DEPARTMENT_CODE = "departmentCode";

	/**
	 * The feedback log file id.
	 */
	public static final String FEEDBACK_LOG_FILE_ID = "log-file-id";

	/**
	 * The message user id.
	 */
	public static final String MESSAGE_USER_ID = "user-id";

	/**
	 * The search type.
	 */
	public static final String SEARCH_TYPE = "search-type";

	/**
	 * The name alphabets for the search request.
	 */
	public static final String SEARCH_NAME_ALPHABETS = "name-alphabets";

	/**
	 * The lable id for the search request.
	 */
	public static final String SEARCH_LABEL_ID = "label-id";

	/**
	 * The search string for the search request.
	 */
	public static final String SEARCH_STRING = "search-string";

	/**
	 * The department id for the search request.
	 */
	public static final String SEARCH_DEPT_ID = "dept-id";

	/**
	 * The practice id for the search request.
	 */
	public static final String SEARCH_PRACTICE_ID = "practice-id";

	/**
	 * The on call only flag for the search request.
	 */
	public static final String SEARCH_ONCALL_ONLY = "on-call-only";

	/**
	 * The available only flag for the search request.
	 */
	public static final String SEARCH_AVAILABLE_ONLY = "available-only";

	/**
	 * The shift leader flag.
	 */
	public static final String MC_SHIFT_LEADER = "shift-leader";

	/**
	 * The page number ie type.
	 */
	public static final String PAGE_NUMBER = "page-number";

	/**
	 * Plural list key. Single department entries use DEPARTMENT ("department").
	 */
	public static final String DEPARTMENT_LIST = "department-list";

	/**
	 * "sender" is distinct from MESSAGE_SENDER ("pager-sender") and MESSAGE_SENDER_NUMBER
	 * ("sender-no").
	 */
	public static final String MESSAGE_SENDER2 = "sender";

	/**
	 * The PCR keys below all use camel case with a "pcr" prefix. PCR_CONF_TYPE ("pcrConfType") is
	 * distinct from CONF_TYPE ("conf-type").
	 */
	public static final String PCR_MEETING_ID = "pcrId";

	public static final String PCR_PARTY_PIN = "pcrPartyPin";

	public static final String PCR_DIAL_NO = "pcrDialNo";

	public static final String PCR_ADMIN_PIN = "pcrAdminPin";

	public static final String PCR_CONF_TYPE = "pcrConfType";

	public static final String PCR_CONF_TITLE = "pcrConfTitle";

	public static final String PROMO_MESSAGE = "promo-message";

	/**
	 * Uses an underscore, matching the insurance keys that follow rather than the hyphenated ones.
	 */
	public static final String GROUP_NUMBER = "group_number";

	/**
	 * The inurance detalsi no
	 */
	public static final String INSURANCE_COMPANY_NAME = "name_of_insurance_company";

	/**
	 * The inurance detalsi no
	 */
	public static final String POLICY_NUMBER = "policy_number";

	/**
	 * The inurance detalsi no
	 */
	public static final String RELATIONSHIP_OF_PATIENT = "relationship_of_patient";

	/**
	 * Same value as DEPARTMENT.
	 */
	public static final String CONTACT_DEPARTMENT = "department";

	/**
	 * Same value as PRACTICE_LIST, so a single practice and a practice list arrive under the same
	 * key.
	 */
	public static final String CONTACT_PRACTICE = "practice";

	/**
	 * Same value as LOCATION.
	 */
	public static final String CONTACT_LOCATION = "location";

	/** The practice id. */
	public static final String PRACTICE_ID = "practice-id";

	/**
	 * Shares "practice" with CONTACT_PRACTICE, so the payload shape, not the key, tells a list
	 * from one entry.
	 */
	public static final String PRACTICE_LIST = "practice";

	/** Tcc - notes. */
	public static final String TCC_NOTE = "note";

	/**
	 * Plural of TCC_NOTE ("note"). The two keys are distinct.
	 */
	public static final String TCC_NOTES = "notes";

	/** Tcc - vital temperature. */
	public static final String TCC_VITAL_TEMPERATURE = "vital-temp";

	/** Tcc - vital heart rate. */
	public static final String TCC_VITAL_HR = "vital-hr";

	/** Tcc - vital weight. */
	public static final String TCC_VITAL_WT = "vital-wt";

	/** Tcc - vital height. */
	public static final String TCC_VITAL_HT = "vital-ht";

	/** Tcc - note id. */
	public static final String TCC_NOTE_ID = "note-id";

	/** Tcc - after note id. */
	public static final String TCC_AFTER_NOTE_ID = "after-note-id";

	/** Tcc - note recipient. */
	public static final String TCC_NOTE_RECEPIENT = "note-recipient";

	/** Tcc - language. */
	public static final String TCC_LANGUAGE = "language";

	/** Tcc - specialty. */
	public static final String TCC_SPECIALITY = "specialty";

	/** Tcc - gender. */
	public static final String TCC_GENDER = "gender";

	/** Tcc - complain. */
	public static final String TCC_COMPLAIN = "complain";

	/** Tcc - vital blood pressure. */
	public static final String TCC_VITAL_BP = "vital-bp";

	/** Tcc - location. */
	public static final String TCC_LOCATION = "tcc-location";

	/** Tcc - created by. */
	public static final String TCC_CREATED_BY = "created-by";

	/** Tcc - virtual visit id. */
	public static final String TCC_VIDEO_VISIT_ID = "virtual-visit-id";

	/** Tcc - physician detail. */
	public static final String TCC_PHYSICIAN_DETAIL = "physician-detail";

	/** The account number. */
	public static final String ACCOUNT_NO = "account-no";

	/**
	 * The address keys use hyphens. City, state and country each carry a "-name" suffix.
	 */
	public static final String ADDRESS = "address";

	/**
	 * The first address line. ADDRESS_2 holds the second line.
	 */
	public static final String ADDRESS_1 = "address-line1";

	public static final String ADDRESS_2 = "address-line2";

	public static final String CITY = "city-name";

	public static final String STATE = "state-name";

	public static final String COUNTRY = "country-name";

	/**
	 * The passed lock reason.
	 */
	public static final String ACCOUNT_LOCK_REASON = "lock-reason";

	/**
	 * The passed department list update mode
	 */
	public static final String ADD_USER = "add-user";

	/**
	 * The passed department list update mode
	 */
	public static final String REMOVE_USER = "remove-user";

	/**
	 * The feedback issue type.
	 */
	public static final String FEEDBACK_TYPE = "issue-type";

	/**
	 * The feedback description.
	 */
	public static final String FEEDBACK_DESCRIPTION = "description";

	/** The agrement detail. */
	public static final String AGREEMENT_STATUS = "agreement-status";

	/**
	 * Pairs with AGREEMENT_STATUS.
	 */
	public static final String AGREEMENT_URL = "agreement-url";

	/**
	 * Hyphenated app version key.
	 */
	public static final String APP_VERSION = "app-version";

	/**
	 * Distinct from OTP_FLAG ("otp-enable") and OTP ("otp").
	 */
	public static final String OTP_STATUS = "otp-status";

	/**
	 * Same value as TCC_LANGUAGE. LANGUAGE_ID and LANGUAGE_LIST are separate keys.
	 */
	public static final String LANGUAGE = "language";

	/**
	 * Key for a language identifier.
	 */
	public static final String LANGUAGE_ID = "language-id";

	/**
	 * List key "languages".
	 */
	public static final String LANGUAGE_LIST = "languages";

	/**
	 * Key "logo".
	 */
	public static final String LOGO = "logo";

	/**
	 * Hyphenated visibility key.
	 */
	public static final String DEFAULT_VISIBILITY = "default-visibility";

	/**
	 * The on call scheduling staus
	 */
	public static final String ONCALL_STATUS = "oncall-status";

	/**
	 * The on call detail
	 */
	public static final String ON_CALL_DETAIL = "oncall-detail";

	/**
	 * Distinct from CUSTOM_STATUS_TIME ("custom-status-time").
	 */
	public static final String CUSTOM_STATUS = "custom-status";

	/**
	 * List key for CUSTOM_STATUS entries.
	 */
	public static final String CUSTOM_STATUS_ARRAY = "custom-status-list";

	/**
	 * Plural list key, distinct from SPECIALITY ("specialty").
	 */
	public static final String SPECIALTY_LIST = "specialties";

	/*******************************************************************************
	 * Location detail list
	 *****/

	/** The location id. */
	public static final String LOCATION_ID = "locationId";

	/** The location code. */
	public static final String LOCATION_CODE = "locationCode";

	/*******************************************************************************
	 * Department detail list
	 *****/
	/** The department description. */
	public static final String DEPARTMENT_DESCRIPTION = "description";

	/** The department location id. */
	public static final String DEPARTMENT_LOCATION_ID = "locationId";

	/** The contact on call status. */
	public static final String CONTACT_ON_CALL_STATUS = "on-call-status";

	/** The contact on call shifts. */
	public static final String CONTACT_ON_CALL_SHIFTS = "on-call-shifts";

	/** The contact call forward type. */
	public static final String CONTACT_CALL_FORWARD_TYPE = "unconditional-call-fwd";

	/** The UMC user name. */
	public static final String UMC_USERNAME = "userName";

	/**
	 * The message time.
	 */
	public static final String MESSAGE_TIME = "message-time";

	/**
	 * The message thread id.
	 */
	public static final String MESSAGE_THREAD_ID = "thread-id";

	/**
	 * The message from.
	 */
	public static final String MESSAGE_FROM = "message-from";

	/**
	 * The message to.
	 */
	public static final String MESSAGE_TO = "message-to";

	/**
	 * The message thread.
	 */
	public static final String MESSAGE_THREAD = "message-thread";

	/**
	 * The message id.
	 */
	public static final String MESSAGE_ID = "message-id";

	/**
	 * The alerts attachment image.
	 */
	public static final String MESSAGE_IMAGE_FILE = "attachmentFile";

	/**
	 * The message voice file.
	 */
	public static final String MESSAGE_VOICE_FILE = "voiceFile";

	/** The meeting attachment. */
	public static final String MEETING_ATTACHMENT = "meeting-attachment";

	/** The meeting agenda. */
	public static final String MEETING_AGENDA = "meeting-agenda";

	/** The meeting title. */
	public static final String MEETING_TITLE = "meeting-title";

	/** The meeting invitees. */
	public static final String MEETING_INVITEES_LIST = "meeting-invitees";

}
