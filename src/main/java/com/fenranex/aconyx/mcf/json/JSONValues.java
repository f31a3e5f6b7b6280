/*
 * Gathers fixed text for request types, reply types, acknowledgement types, status words and list
 * keys into public static final String constants, so code can refer to each value by one name
 * instead of repeating the literal. The class declares no methods and no state. Every member is a
 * compile-time constant, which Java copies into each class that reads it, so after a value
 * changes, every class that reads it must be recompiled or it keeps the old text. Several
 * constants share one value, and case and separators vary from group to group, so any comparison
 * must use the exact text.
 */
package com.fenranex.aconyx.mcf.json;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance holds
 * nothing; every field can be read through the class name.
 */
public class JSONValues {

	/**
	 * This is the text "true", not a boolean. With String.equals it matches only the lowercase
	 * word, so "True" or "TRUE" would not match, whereas Boolean.parseBoolean ignores case.
	 */
	public static final String TRUE = "true";

	// requests
	public static final String REQUEST_TYPE_AUTH = "authentication";
	/**
	 * Request values mix hyphens, underscores and capitals, as in "patient-signup-request",
	 * "get_pager_messages" and "Send-Pager". String.equals and a String switch compare them
	 * character for character, so each must be copied exactly.
	 */
	public static final String REQUEST_TYPE_USER_SIGN_UP = "patient-signup-request";
	public static final String REQUEST_TYPE_SIGNUP_OTP_RESEND = "patient-otp-resend-request";
	public static final String REQUEST_TYPE_SIGNUP_OTP_VALIDATION = "patient-otp-validation-request";
	public static final String REQUEST_TYPE_GET_MESSAGE = "get_pager_messages";
	/**
	 * This is the same "receive-pager" text as RESPONSE_TYPE_GET_MESSAGE, so the value alone
	 * cannot say which of the two constants was meant. The two also cannot both be case labels in
	 * one String switch, because Java rejects duplicate labels.
	 */
	public static final String REQUEST_TYPE_RECEIVE_MESSAGE = "receive-pager";
	/**
	 * Unlike its lowercase neighbours this value starts with capitals, and equals is
	 * case-sensitive, so "send-pager" would not match it. Its reply, RESPONSE_TYPE_SEND_MESSAGE,
	 * keeps the same capitals.
	 */
	public static final String REQUEST_TYPE_SEND_MESSAGE = "Send-Pager";
	public static final String REQUEST_TYPE_LOGOUT = "logout";
	public static final String REQUEST_TYPE_ACKNOWLEDGE = "acknowledge-message";

	public static final String REQUEST_TYPE_CHANGE_PASSCODE = "change-passcode";
	public static final String REQUEST_TYPE_CHANGE_PASSWORD = "change-password";

	public static final String REQUEST_TYPE_REMOTE_WIPE_ACK = "remote-data-wipe-ack";
	public static final String REQUEST_TYPE_ACCOUNT_LOCK = "account_lock_request";

	public static final String REQUEST_TYPE_FETCH_ALL_CONTACTS = "get_contact_list_request";

	public static final String REQUEST_TYPE_SEARCH_ADDRESS_BOOK = "search_address_book";
	/**
	 * The value "device-info" shares no words with this constant's name, so a text search for the
	 * name will not reveal the value; look the value up here.
	 */
	public static final String REQUEST_TYPE_SEND_C2DM_TOKEN = "device-info";

	public static final String REQUEST_TYPE_EDIT_PROFILE = "edit-profile";
	public static final String REQUEST_TYPE_GET_LANGUAGES = "get-languages-request";
	public static final String REQUEST_TYPE_GET_SPECIALITES = "get-specialties-request";
	public static final String REQUEST_TYPE_GET_CUSTOM_STATUS = "get-custom-status-request";
	/**
	 * This uses the prefix REQUEST_ rather than REQUEST_TYPE_, as do a few others below. It is the
	 * same kind of String constant, and the prefix has no effect at run time.
	 */
	public static final String REQUEST_GET_SECURITY_QUESTION = "get-security-question-list";
	public static final String REQUEST_TYPE_GET_PRACTICE_LIST = "get-practice-list-request";

	public static final String REQUEST_TYPE_CONTACT_DETAIL = "contact-detail-request";
	public static final String REQUEST_TYPE_GET_USER_PRESENCE = "get_user_presence_status";
	public static final String REQUEST_TYPE_RESTORE_MESSAGES = "restore-messages";

	public static final String REQUEST_TYPE_DELETE_ALERT = "delete-alert-messages";
	public static final String REQUEST_TYPE_DELETE_MESSAGES = "delete-messages";
	public static final String REQUEST_TYPE_CREATE_LABEL = "create-label-request";
	public static final String REQUEST_TYPE_GET_LABEL_LIST = "label-list-request";
	public static final String REQUEST_TYPE_DELETE_LABEL = "delete-label-request";
	public static final String REQUEST_TYPE_REMOVE_LABEL_TO_USER = "remove-label-request";
	public static final String REQUEST_TYPE_SET_LABEL_TO_USER = "assign-label-request";

	public static final String REQUEST_TYPE_GET_USER_CONFIG = "get-user-configuration-request";
	public static final String REQUEST_TYPE_UPDATE_USER_CONFIG = "set-user-configuration-request";

	public static final String REQUEST_TYPE_GET_ALERTS = "get_alerts_request";
	public static final String REQUEST_VALIDATE_SECURITY_QUESTION = "validate-security-question";
	public static final String REQUEST_USER_SOUND_PROFILE_GET = "get-sound-settings-request";
	public static final String REQUEST_USER_SOUND_PROFILE_SET = "set-sound-settings-request";

	public static final String REQUEST_TYPE_USER_AVATAR_PIC_REQUEST = "avatar-fileupload";
	public static final String REQUEST_TYPE_REMOVE_AVATAR_PIC_REQUEST = "remove_avatar_request";

	public static final String REQUEST_TYPE_CHANGE_STATUS = "change-status";
	public static final String REQUEST_TYPE_HEARTBEAT = "heart-beat-message-request";
	public static final String REQUEST_TYPE_GET_ALERT_SETTINGS = "get_alert_settings_request";
	public static final String REQUEST_TYPE_UPDATE_ALERT_SETTINGS = "update_alert_settings_request";

	public static final String REQUEST_TYPE_GET_DEPARTMENT_LIST = "get_department_list_request";
	public static final String REQUEST_TYPE_GET_GROUP_USERS = "get_group_users";
	public static final String REQUEST_TYPE_GET_LOCATION_LIST = "get_location_list_request";
	public static final String REQUEST_TYPE_GET_ALERT_THREADS = "get-alert-thread-request";
	public static final String REQUEST_TYPE_ARCHIVE_ALERT_THREAD = "archive-message-thread";
	/**
	 * This holds the same "archive-message-thread" text as REQUEST_TYPE_ARCHIVE_ALERT_THREAD, so
	 * wherever the value is compared the two constants behave identically, and the value cannot
	 * show which one was used.
	 */
	public static final String REQUEST_TYPE_ARCHIVE_MESSAGE_THREAD = "archive-message-thread";

	public static final String REQUEST_TYPE_GET_TEMPLATES = "get_templates";
	public static final String REQUEST_TYPE_ADD_TEMPLATE = "add_template_request";
	public static final String REQUEST_TYPE_UPDATE_TEMPLET_LTU = "latest_template_used";
	public static final String REQUEST_TYPE_DELETE_TEMPLATE = "delete_template_request";
	public static final String REQUEST_TYPE_SUBMIT_FEEDBACK = "user-feedback";
	public static final String REQUEST_TYPE_GET_PATIENT_ALERTS = "get-patient-alerts-request";

	public static final String REQUEST_TYPE_GET_CONFIG_LIST = "configuration-list-request";

	public static final String REQUEST_TYPE_GET_CALL_LOGS_THREAD = "get-call-logs-thread";
	public static final String REQUEST_TYPE_GET_CALL_LOGS_THREAD_DETAIL = "get-call-logs-thread-detail";
	public static final String REQUEST_TYPE_GET_FLAGGED_PATIENTS = "flagged_patients_settings_request";
	public static final String REQUEST_TYPE_UPDATE_FLAGGED_PATIENTS_SETTINGS = "update_flagged_patients_settings_request";

	public static final String REQUEST_TYPE_ADD_PERSONAL_ADDRESS_BOOK_GROUP = "add_personal_address_book_group";
	public static final String REQUEST_TYPE_ADD_PERSONAL_ADDRESS_BOOK_USER = "add_personal_address_book_user";
	public static final String REQUEST_TYPE_GET_PERSONAL_ADDRESS_BOOK = "get_personal_address_book";
	public static final String REQUEST_TYPE_REMOVE_PERSONAL_ADDRESS_BOOK_GROUP = "remove_personal_address_book_group";
	public static final String REQUEST_TYPE_REMOVE_PERSONAL_ADDRESS_BOOK_USER = "remove_personal_address_book_user";
	public static final String REQUEST_TYPE_GET_SERVER_ADDRESS_GROUPS = "fetch-group";

	/** OTP generation and validation */
	public static final String REQUEST_GENERATE_OTP = "generateOTP";
	/**
	 * Like REQUEST_GENERATE_OTP, this value is camelCase with no separator, so "validateotp" or
	 * "validate-otp" would not equal it.
	 */
	public static final String REQUEST_VALIDATE_OTP = "validateOTP";

	/** SWITCH ONCALL REQUEST */
	public static final String REQUEST_SWITCH_SCHEDULE = "switch-oncall-schedule-request";
	/**
	 * Each request in this group ends in "-request". Where a reply exists further down, for
	 * example RESPONSE_ONCALL_SCHEDULE, its text swaps only that suffix:
	 * "get-oncall-schedule-request" becomes "get-oncall-schedule-response".
	 */
	public static final String REQUEST_ONCALL_SCHEDULE = "get-oncall-schedule-request";
	public static final String REQUEST_SEND_SCHEDULE_SWITCH = "get-sent-switch-schedule-request";
	public static final String REQUEST_INCOMING_SWITCH_SCHEDULE = "get-incoming-switch-schedule-request";
	public static final String REQUEST_SWITCH_SCHEDULE_RESPONSE = "respond-switch-schedule-request";
	public static final String REQUEST_SWITCH_SCHEDULE_ACKNOWLEDGE = "ack-switch-status-request";
	public static final String REQUEST_SWITCH_SCHEDULE_CANCEL = "cancel-switch-schedule-request";
	public static final String REQUEST_GET_ALL_MESSAGE_THREADS = "get-message-thread-request";
	public static final String REQUEST_GET_TAG_MESSAGES = "get-tag-messages-request";
	public static final String REQUEST_GET_ALL_MESSAGE_TAGS = "get-message-tags-request";
	public static final String REQUEST_GET_CONTACT_STATUS = "get-contact-status-request";
	public static final String REQUEST_GET_THREAD_MESSAGES = "get-thread-messages-request";
	/* virtual visit apis */
	public static final String REQUEST_CREATE_VIDEO_VISIT_SESSION = "create-virtual-visit-session-request";
	/**
	 * The get-session and get-notes requests each have a reply below whose text swaps "-request"
	 * for "-response". For example, "get-virtual-visit-notes-request" pairs with
	 * "get-virtual-visit-notes-response".
	 */
	public static final String REQUEST_GET_VIDEO_VISIT_SESSION = "get-virtual-visit-session-request";
	public static final String REQUEST_CLOSE_VIDEO_VISIT = "close-virtual-visit-session-request";
	public static final String REQUEST_SEND_VIDEO_VISIT_NOTES = "send-virtual-visit-notes-request";
	public static final String REQUEST_GET_VIDEO_VISIT_NOTES = "get-virtual-visit-notes-request";
	public static final String REQUEST_SEARCH_TELEMEDICINE_PHYSICIAN = "search-telemedicine-physician-request";
	public static final String REQUEST_MEET_NOW = "meet-now-request";
	// echart
	public static final String ECHART_PATIENT_SEARCH_REQUEST = "search-patient-request";
	/**
	 * Patient search has a plain form and a workflow form whose values differ only by the
	 * "-workflow" part. Each has its own reply below: ECHART_PATIENT_SEARCH_RESPONSE and
	 * ECHART_PATIENT_SEARCH_WORK_FLOW_RESPONSE.
	 */
	public static final String ECHART_PATIENT_SEARCH_WORKFLOW_REQUEST = "search-patient-workflow-request";
	public static final String ECHART_PATIENT_ATTENDANT_LIST_REQUEST = "patient-attendant-list-request";
	public static final String ECHART_PATIENT_LIST_REQUEST = "patient-list-request";

	public static final String ECHART_PATIENT_LIST_WORK_FLOW_REQUEST = "patient-list-workflow-request";
	public static final String ECHART_PATIENT_DETAIL_REQUEST = "patient-detail-request";
	public static final String ECHART_PATIENT_MONITOR_HISTORY_REQUEST = "patient-monitor-history-request";
	public static final String ECHART_PATIENT_VITAL_HISTORY_REQUEST = "patient-vital-history-request";
	public static final String ECHART_LAB_RESULT_HISTORY_REQUEST = "patient-lab-results-history-request";
	public static final String ECHART_LAB_RESULT_DETAIL_REQUEST = "patient-lab-result-details-request";
	public static final String ECHART_PATIENT_MEDICATION_REQUEST = "patient-medication-request";
	public static final String ECHART_IMAGING_LIST_REPORT_REQUEST = "imaging-report-list-request";
	public static final String ECHART_IMAGING_GROUP_REPORT_REQUEST = "imaging-report-group-request";
	public static final String ECHART_IMAGING_REPORT_DETAIL_REQUEST = "imaging-report-detail-request";
	public static final String ECHART_PATIENT_VITAL_REQUEST = "patient-vital-request";
	public static final String ECHART_CLINICAL_NOTES_LIST_REQUEST = "patient-clinical-notes-request";
	public static final String ECHART_LAB_RESULT_REQUEST = "patient-lab-results-request";
	/**
	 * The two radiology requests use underscores, and the detail one uses the short stem "rad_",
	 * unlike the hyphenated requests around them. Their replies below keep the same spelling and
	 * end in "_response".
	 */
	public static final String ECHART_RAD_LIST_REPORT_REQUEST = "radiology_report_list_request";
	public static final String ECHART_RAD_DETAIL_REPORT_REQUEST = "rad_report_detail_request";
	public static final String ECHART_PATIENT_MONITOR_REQUEST = "patient-monitor-request";
	public static final String ECHART_FLAGGED_PATIENT_REQUEST = "set-flag-patient-request";
	public static final String ECHART_FAVOURITE_PATIENT_REQUEST = "set-favorite-patient-request";
	/**
	 * This value and the next have no "-request" suffix ("get-patient-notes",
	 * "send-patient-notes"), so that suffix cannot be used to tell whether a value is a request
	 * type.
	 */
	public static final String REQUEST_GET_MONITOR_NOTES_HISTORY = "get-patient-notes";
	public static final String REQUEST_POST_MONITOR_ADD_NOTE = "send-patient-notes";

	/**
	 * The values from here to the avatar requests carry no "-request" or "-response" suffix. So
	 * "patient-list" never equals "patient-list-request" under equals, even though one text begins
	 * with the other.
	 */
	public static final String ECHART_PATIENT_LIST = "patient-list";

	public static final String ECHART_MEDICATION_LIST = "medication-list";
	public static final String ECHART_IMAGING_REPORT_LIST = "imaging-report-list";
	public static final String ECHART_PATIENT_VITAL_LIST = "vital-sign-list";
	public static final String ECHART_CLINICAL_NOTES_LIST = "cllinical-notes-list";
	public static final String ECHART_LAB_RESULT_LIST = "lab-results-list";
	/**
	 * "Allergies" is capitalised and has no separators, unlike the other list values here, so
	 * equals would not match "allergies".
	 */
	public static final String ECHART_MEDICATION_ALLERGY_LIST = "Allergies";
	public static final String ECHART_LAB_RESULT_DETAIL_LIST = "lab-result-detail-list";
	public static final String ECHART_LAB_RESULT_HISTORY = "lab-result-history";
	/**
	 * This value begins with the full text of ECHART_LAB_RESULT_HISTORY, so a startsWith or
	 * contains test for "lab-result-history" also matches "lab-result-history-list". Only equals
	 * keeps the two apart.
	 */
	public static final String ECHART_LAB_RESULT_HISTORY_LIST = "lab-result-history-list";
	public static final String ECHART_VITAL_SIGN_HISTORY = "vital-history";
	public static final String ECHART_VITAL_SIGN_HISTORY_LIST = "vital-sign-history-list";
	public static final String ECHART_ATTENDANT_LIST = "attendant-list";
	public static final String ECHART_PATIENT_DETAIL = "patient-detail";
	public static final String REMOVE_PATIENT_AVATAR_REQUEST = "remove-patient-avatar-request";
	public static final String UPLOAD_PATIENT_AVATAR_REQUEST = "upload-patient-avatar-request";

	public static final String REQUEST_TYPE_GET_CONTACT_FILTER = "get-contact-filters-request";
	public static final String REQUEST_TYPE_SET_CONTACT_FILTER = "set-contact-filters-request";

	// responses
	public static final String RESPONSE_TYPE_AUTH = "authentication-response";
	public static final String RESPONSE_TYPE_HEARTBEAT = "heart-beat-message-response";
	/**
	 * This is the same lowercase "success" as RESPONSE_SUCCESS further down, so either constant
	 * matches that value. Together with RESPONSE_AUTH_FAILED these are plain status words, not
	 * type names.
	 */
	public static final String RESPONSE_AUTH_SUCCESS = "success";
	public static final String RESPONSE_AUTH_FAILED = "failed";

	/**
	 * The reply type for fetching messages is "receive-pager", not the request
	 * "get_pager_messages" with a suffix changed. It is also identical to
	 * REQUEST_TYPE_RECEIVE_MESSAGE.
	 */
	public static final String RESPONSE_TYPE_GET_MESSAGE = "receive-pager";
	public static final String RESPONSE_TYPE_SEND_MESSAGE = "Send-Pager-Response";
	/**
	 * These report values share the "pager-" prefix and end in "-report". None of them equals the
	 * uppercase DELIVERY_REPORT, MESSAGE_READ_REPORT or MESSAGE_RESPONSE_REPORT below.
	 */
	public static final String RESPONSE_TYPE_MESSAGE_STATUS_REPORT = "pager-status-report";
	public static final String RESPONSE_TYPE_MESSAGE_READ_REPORT = "pager-read-report";
	public static final String RESPONSE_TYPE_MESSAGE_RESPONSE_REPORT = "pager-response-report";

	/**
	 * This is held as a String, so it equals only the text "200". An int status of 200 must first
	 * become text, for example with String.valueOf(200), and "200 " with a trailing space would
	 * not match.
	 */
	public static final String SUCCESS_CODE = "200";
	public static final String SEND_MESSAGE_SUCCESS_DESCRIPTION = "Message Received";
	/**
	 * This value and the two below are each identical to their constant's name, uppercase with
	 * underscores, as are MESSAGE, ALERT and PAGER.
	 */
	public static final String DELIVERY_REPORT = "DELIVERY_REPORT";
	public static final String MESSAGE_READ_REPORT = "MESSAGE_READ_REPORT";
	public static final String MESSAGE_RESPONSE_REPORT = "MESSAGE_RESPONSE_REPORT";

	public static final String MESSAGE = "MESSAGE";
	public static final String ALERT = "ALERT";
	public static final String MESSAGE_READ_FLAG_VALUE = "Read";
	/**
	 * Both read-flag constants hold the capitalised "Read", so the value alone does not say
	 * whether a message or an alert was marked read.
	 */
	public static final String ALERT_READ_FLAG_VALUE = "Read";

	public static final String PAGER = "PAGER";
	public static final String TYPE_MSG_RECALL = "pager_recall_acknowledge";
	/**
	 * Despite its ACK_TYPE_ prefix, this value is the uppercase "MESSAGE_RECALL". The lowercase
	 * "_acknowledge" form is held by TYPE_MSG_RECALL, so choose the constant by the text you need,
	 * not by its prefix.
	 */
	public static final String ACK_TYPE_MSG_RECALL = "MESSAGE_RECALL";

	// acknowledgement requests
	public static final String ACK_TYPE_MESSAGE_READ = "pager_read_acknowledge";
	/**
	 * Like ACK_TYPE_MESSAGE_READ, every acknowledgement value in this group uses underscores and
	 * ends in "_acknowledge", so a hyphenated spelling would not match.
	 */
	public static final String ACK_TYPE_MESSAGE_RESPONSE = "pager_response_acknowledge";
	public static final String ACK_TYPE_MISSED_CALL = "missed_call_acknowledge";
	public static final String ACK_TYPE_ALERT_READ = "alert_read_acknowledge";
	public static final String ACK_TYPE_ALERT_RESPONSE = "alert_response_acknowledge";

	public static final String RESPONSE_TYPE_COMMON = "Common-Response";
	/**
	 * The reply capitalises each word, "Change-Passcode-Response", while the request
	 * REQUEST_TYPE_CHANGE_PASSCODE is the lowercase "change-passcode". A case-sensitive comparison
	 * therefore treats the shared stem as different text.
	 */
	public static final String RESPONSE_TYPE_CHANGE_PASSCODE = "Change-Passcode-Response";
	public static final String RESPONSE_TYPE_CHANGE_PASSWORD = "Change-Password-Response";

	/**
	 * This is built like its request "get_contact_list_request", but with "_response" and
	 * underscores kept, not the hyphenated "-response" that most replies here use.
	 */
	public static final String RESPONSE_TYPE_FETCH_ALL_CONTACTS = "get_contact_list_response";

	public static final String RESPONSE_MATCHES_PREV_PASSWORDS = "MATCHES_PREV_PASSWORDS";

	public static final String RESPONSE_TYPE_CONTACT_DETAIL = "contact-detail-response";
	public static final String RESPONSE_TYPE_GET_USER_PRESENCE = "get_user_presence_status_response";

	public static final String RESPONSE_TYPE_GET_TEMPLATES = "get_templates_response";
	public static final String RESPONSE_SUCCESS = "success";

	public static final String RESPONSE_TYPE_GET_ALERTS = "get_alerts_response";

	public static final String RESPONSE_TYPE_GET_LABEL_LIST = "label-list-response";
	public static final String RESPONSE_USER_SOUND_PROFILE_GET = "get-sound-settings-response";
	public static final String RESPONSE_TYPE_GET_ALERT_SETTINGS = "get_alert_settings_response";
	public static final String RESPONSE_TYPE_GET_FLAGGED_PATIENTS = "flagged_patients_settings_response";
	public static final String RESPONSE_TYPE_USER_CONFIG = "get-user-configuration-response";

	public static final String RESPONSE_VALIDATE_SECURITY_QUESTION = "validate-security-question-response";

	public static final String RESPONSE_TYPE_GET_ALERT_THREADS = "get-alert-thread-response";

	public static final String RESPONSE_TYPE_GET_DEPARTMENT_LIST = "get_department_list_response";
	public static final String RESPONSE_TYPE_GET_GROUP_USERS = "get_group_users_response";
	public static final String RESPONSE_TYPE_GET_LOCATION_LIST = "get_location_list_response";
	public static final String RESPONSE_TYPE_GET_LANGUAGES = "get-languages-response";
	public static final String RESPONSE_TYPE_GET_SPECIALITES = "get-specialties-response";
	public static final String RESPONSE_TYPE_GET_CUSTOM_STATUS = "get-custom-status-response";
	public static final String RESPONSE_TYPE_GET_PRACTICE_LIST = "get-practice-list-response";

	public static final String RESPONSE_TYPE_GET_CONFIG_LIST = "configuration-list-response";

	public static final String RESPONSE_TYPE_SUBMIT_FEEDBACK = "user-feedback-response";

	public static final String RESPONSE_TYPE_GET_CALL_LOGS_THREAD = "get-call-logs-thread-response";
	/**
	 * This value is "get-call-logs-response": it is not the request "get-call-logs-thread-detail"
	 * with a suffix changed. It also differs from RESPONSE_TYPE_GET_CALL_LOGS_THREAD, which is
	 * "get-call-logs-thread-response".
	 */
	public static final String RESPONSE_TYPE_GET_CALL_LOGS_THREAD_DETAIL = "get-call-logs-response";

	public static final String RESPONSE_TYPE_GET_PATIENT_ALERTS = "get-patient-alerts-response";

	/**
	 * Presence words are capitalised, and the busy state is the single word "DoNotDisturb", so a
	 * spaced or lowercase form would not equal CONTACT_BUSY_STATUS.
	 */
	public static final String CONTACT_AVAILABLE_STATUS = "Available";
	public static final String CONTACT_OFFLINE_STATUS = "Offline";
	public static final String CONTACT_BUSY_STATUS = "DoNotDisturb";
	/**
	 * Its request, REQUEST_TYPE_GET_SERVER_ADDRESS_GROUPS, is plain "fetch-group" with no
	 * "-request". Here the reply appends "-response" rather than replacing a suffix.
	 */
	public static final String RESPONSE_TYPE_GET_SERVER_ADDRESS_GROUPS = "fetch-group-response";

	/**
	 * Each value in this group is its request text with "_response" appended using an underscore.
	 * For example, "search_address_book" becomes "search_address_book_response".
	 */
	public static final String RESPONSE_TYPE_ADD_PERSONAL_ADDRESS_BOOK_GROUP = "add_personal_address_book_group_response";
	public static final String RESPONSE_TYPE_ADD_PERSONAL_ADDRESS_BOOK_USER = "add_personal_address_book_user_response";
	public static final String RESPONSE_TYPE_GET_PERSONAL_ADDRESS_BOOK = "get_personal_address_book_response";
	public static final String RESPONSE_TYPE_SEARCH_ADDRESS_BOOK = "search_address_book_response";
	public static final String RESPONSE_TYPE_REMOVE_PERSONAL_ADDRESS_BOOK_GROUP = "remove_personal_address_book_group_response";
	public static final String RESPONSE_TYPE_REMOVE_PERSONAL_ADDRESS_BOOK_USER = "remove_personal_address_book_user_response";

	public static final String RESPONSE_GET_SECURITY_QUESTION = "get-security-question-list-response";

	/** SWITCH ONCALL RESPONSE */
	public static final String RESPONSE_ONCALL_SCHEDULE = "get-oncall-schedule-response";
	public static final String RESPONSE_INCOMING_SWITCH_SCHEDULE = "get-incoming-switch-schedule-response";
	public static final String RESPONSE_GET_ALL_MESSAGE_THREADS = "get-message-thread-response";

	public static final String RESPONSE_GET_THREAD_MESSAGES = "get-thread-messages-response";
	public static final String RESPONSE_GET_TAG_MESSAGES = "get-tag-messages-response";
	public static final String RESPONSE_GET_ALL_MESSAGE_TAGS = "get-message-tags-response";
	public static final String RESPONSE_GET_CONTACT_STATUS = "get-contact-status-response";

	/**
	 * video visit
	 */

	public static final String RESPONSE_MEET_NOW = "meet-now-response";
	public static final String RESPONSE_GET_VIDEO_VISIT_SESSION = "get-virtual-visit-session-response";
	public static final String RESPONSE_GET_VIDEO_VISIT_NOTES = "get-virtual-visit-notes-response";
	public static final String RESPONSE_SEARCH_TELEMEDICINE_PHYSICIAN = "search-telemedicine-physician-response";

	/**
	 * This uses the singular "filter", whereas REQUEST_TYPE_GET_CONTACT_FILTER reads
	 * "get-contact-filters-request", so this reply text cannot be produced from the request text
	 * by swapping the suffix.
	 */
	public static final String RESPONSE_TYPE_GET_CONTACT_FILTER = "get-contact-filter-response";

	// echart responses
	public static final String ECHART_PATIENT_SEARCH_RESPONSE = "search-patient-response";
	/**
	 * Every echart reply in this group is its matching request above with "-request" replaced by
	 * "-response", or "_request" by "_response" for the two radiology values. For example,
	 * "patient-vital-history-request" becomes "patient-vital-history-response".
	 */
	public static final String ECHART_PATIENT_SEARCH_WORK_FLOW_RESPONSE = "search-patient-workflow-response";
	public static final String ECHART_PATIENT_ATTENDANT_LIST_RESPONSE = "patient-attendant-list-response";
	public static final String ECHART_PATIENT_LIST_RESPONSE = "patient-list-response";
	public static final String ECHART_PATIENT_LIST_WORK_FLOW_RESPONSE = "patient-list-workflow-response";
	public static final String ECHART_PATIENT_DETAIL_RESPONSE = "patient-detail-response";
	public static final String ECHART_PATIENT_VITAL_HISTORY_RESPONSE = "patient-vital-history-response";
	public static final String ECHART_LAB_RESULT_HISTORY_RESPONSE = "patient-lab-results-history-response";
	public static final String ECHART_LAB_RESULT_DETAIL_RESPONSE = "patient-lab-result-details-response";
	public static final String ECHART_PATIENT_MEDICATION_RESPONSE = "patient-medication-response";
	public static final String ECHART_IMAGING_LIST_REPORT_RESPONSE = "imaging-report-list-response";
	public static final String ECHART_IMAGING_GROUP_REPORT_RESPONSE = "imaging-report-group-response";
	public static final String ECHART_IMAGING_REPORT_DETAIL_RESPONSE = "imaging-report-detail-response";
	public static final String ECHART_PATIENT_VITAL_RESPONSE = "patient-vital-response";
	public static final String ECHART_CLINICAL_NOTES_LIST_RESPONSE = "patient-clinical-notes-response";
	public static final String ECHART_LAB_RESULT_RESPONSE = "patient-lab-results-response";
	public static final String ECHART_RAD_LIST_REPORT_RESPONSE = "radiology_report_list_response";
	public static final String ECHART_RAD_DETAIL_REPORT_RESPONSE = "rad_report_detail_response";
	public static final String ECHART_FLAGGED_PATIENT_RESPONSE = "set-flag-patient-response";
	/**
	 * The value spells "favorite", while the constant name and its request constant spell
	 * FAVOURITE. Searching the code for one spelling will not find the other.
	 */
	public static final String ECHART_FAVOURITE_PATIENT_RESPONSE = "set-favorite-patient-response";

}
