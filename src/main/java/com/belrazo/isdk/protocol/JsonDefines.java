/*
 * Holds only String constants and no methods or state. Lowercase snake_case literals look like
 * field keys, and uppercase tokens look like command, event, state and result values; banner
 * comments group them into common fields, network and user state, commands, list and property
 * retrieval, filters, GCM, parameters, agent, meet, events and ppe property keys. Each field is a
 * compile-time constant, so javac copies its literal into every class that reads it, and a changed
 * value reaches those classes only after they are recompiled. Many constants in different groups
 * hold identical text, which matters wherever values are compared or used together as switch
 * labels.
 */
package com.belrazo.isdk.protocol;

/**
 * Because the fields sit in an interface, each is implicitly public, static and final, so the
 * spelled-out modifiers change nothing. A class can implement the interface to use the names
 * unqualified, and it gains no methods to write. Equal string literals are interned, so two
 * constants with the same text refer to one String object and cannot be told apart at run time.
 */
public interface JsonDefines {

    /**
     * The literal "state" is also held by MX_COMMON_KEY_RESPONSE_STATE, MX_NETWORK_KEY_STATE,
     * MX_SUB_BOARD_KEY_STATE, MX_SUB_GROUP_KEY_STATE and the meet desktop sharing, recording and
     * video state parameters. An entry keyed by "state" therefore cannot show from its key which
     * group wrote it. The value sets tell them apart: the user, network and group values each have
     * their own prefix, and the board values use BOARD_STATE_ apart from MEET_STATE_UPTODATE.
     */
    static public final String MX_USER_KEY_STATE = "state";
    /**
     * Shares the text "error_type" with MX_CLOUD_STORAGE_STATUS_KEY_ERROR_TYPE. These are separate
     * constants with one value, so editing one leaves the other unchanged, and code that writes
     * with one and reads with the other stays in step only while both literals match.
     */
    static public final String MX_USER_KEY_STATE_ERROR_TYPE = "error_type";
    /**
     * Each of the three user state values begins with USER_STATE_, which keeps it distinct from
     * the network, board and group state values stored under the same "state" key. String.equals
     * is case-sensitive, so a value such as "user_state_online" would match none of the three.
     */
    static public final String MX_USER_STATE_NONE = "USER_STATE_NONE";
    static public final String MX_USER_STATE_ONLINE = "USER_STATE_ONLINE";
    static public final String MX_USER_STATE_OFFLINE = "USER_STATE_OFFLINE";

    /**
     * The response code key is lowercase "code", while MX_NETWORK_ERROR_CODE further down is
     * uppercase "ERROR_CODE". A lookup with one will not find an entry stored under the other.
     */
    static public final String MX_COMMON_KEY_RESPONSE_CODE = "code";
    /**
     * MX_COMMON_KEY_ERROR and MX_COMMON_KEY_RESPONSE_ERROR hold the same "error" literal, and so
     * does MX_EVENT_TYPE_KEY_FILE_UPLOAD_ERROR. Either common constant reads the same entry. A
     * string switch cannot use more than one of the three as case labels, because javac rejects
     * duplicate labels by their value, not by the constant's name.
     */
    static public final String MX_COMMON_KEY_ERROR = "error";
    static public final String MX_COMMON_KEY_RESPONSE_ERROR = "error";
    /**
     * "detail_code" is also the value of MX_CLOUD_STORAGE_STATUS_KEY_DETAIL_CODE. Keys from
     * different groups that hold the same text collide if they are put into one map: the later put
     * replaces the earlier entry.
     */
    static public final String MX_COMMON_KEY_RESPONSE_ERROR_DETAILCODE = "detail_code";
    /**
     * "description" is shared with MX_COMMON_VALUE_RESPONSE_DESCRIPTION,
     * MX_API_BOARD_PARAM_DESCRIPTION and MX_PPE_BOARD_DESCRIPTION. Any of the four finds the same
     * entry.
     */
    static public final String MX_COMMON_KEY_RESPONSE_ERROR_DESCRIPTION = "description";

    /**
     * "property" equals MX_RETLIST_KEY_PROPERTY and MX_RETPROP_KEY_PROPERTY. "data" on the next
     * line equals the data constants of the RETLIST, TLV1, RETPROP and parameter-key groups. They
     * are interchangeable for reading one entry; the choice of constant affects only how the
     * calling code reads.
     */
    static public final String MX_COMMON_KEY_PROPERTY = "property";
    static public final String MX_COMMON_KEY_DATA = "data";
    /**
     * "is_subscribe" repeats as MX_RETLIST_KEY_SUBSCRIBE and MX_TLV1_KEY_SUBSCRIBE. "options" on
     * the next line repeats in the RETLIST, TLV1 key, TLV1 response, RETPROP and parameter-key
     * groups.
     */
    static public final String MX_COMMON_KEY_IS_SUBSCRIBE = "is_subscribe";
    static public final String MX_COMMON_KEY_OPTIONS = "options";
    /**
     * "report_progress" recurs as MX_RETPROP_KEY_REPORT_PROGRESS and
     * MX_API_BOARD_FILE_PARAM_REPORT_PROGRESS. The next two keys, "bytes" and "total_bytes", form
     * their own pair, and nothing here links them numerically; any ratio is worked out by the code
     * that reads both.
     */
    static public final String MX_COMMON_KEY_REPORT_PROGRESS = "report_progress";
    static public final String MX_COMMON_KEY_RESPONSE_RESOURCE_PROGRESS_BYTES = "bytes";
    static public final String MX_COMMON_KEY_RESPONSE_RESOURCE_PROGRESS_TOTAL_BYTES = "total_bytes";
    /**
     * One more holder of "state"; the full list of constants sharing this text is given at
     * MX_USER_KEY_STATE.
     */
    static public final String MX_COMMON_KEY_RESPONSE_STATE = "state";

    /**
     * "object_id" is repeated by MX_RETLIST_KEY_OBJECT_ID, MX_TLV1_KEY_OBJECT_ID,
     * MX_TLV1_RESPONSE_OBJECT_ID and MX_RETPROP_KEY_OBJECT_ID. "name", two lines down, is one of
     * the most reused literals in the interface and reappears in many later sections.
     */
    static public final String MX_COMMON_KEY_OBJECT_ID = "object_id";
    static public final String MX_COMMON_KEY_STRING_VALUE = "string_value";
    static public final String MX_COMMON_KEY_NAME = "name";

    /**
     * Unlike most keys in this block, "request_id" appears nowhere else in the interface.
     */
    static public final String MX_COMMON_KEY_REQUEST_ID = "request_id";
    static public final String MX_COMMON_KEY_TYPE = "type";

    /**
     * "user_id" recurs in the GCM, login, shared-retrieval, board parameter, ppe me and ppe user
     * groups and in the access-token user id parameter. MX_API_LOGIN_PARAM_LOGIN_TYPE_USERID also
     * holds "user_id" but is a value, so the same text can appear both as a key and as the value
     * stored under "type".
     */
    static public final String MX_COMMON_KEY_USER_ID = "user_id";
    static public final String MX_COMMON_KEY_USERS = "users";

    static public final String MX_COMMON_KEY_FILES = "files";
    static public final String MX_COMMON_KEY_FOLDERS = "folders";
    /**
     * "item_id" also appears in the RETLIST, RETPROP and contact parameter groups.
     */
    static public final String MX_COMMON_KEY_ITEM_ID = "item_id";
    static public final String MX_COMMON_KEY_IS_DELETED = "is_deleted";

    /**
     * "tags" equals MX_RETLIST_KEY_PROPERTY_VALUE_TAGS and MX_API_BOARD_CREATE_TAG_PARAM_TAGS.
     * Page tags use the separate key "page_tags" and organization tags use "org_tags", so a reader
     * must pick the key that matches the object.
     */
    static public final String MX_COMMON_KEY_TAGS = "tags";

    /**
     * The event key is "event". The event name key on the next line is "name", which shares its
     * text with many other name constants. The MX_EVENT_TYPE_* values further down are mostly
     * uppercase, with lowercase parameter keys such as "elapsed_time" and "page_id" placed among
     * them.
     */
    static public final String MX_EVENT_TYPE_KEY = "event";
    static public final String MX_EVENT_TYPE_EVENT_NAME = "name";

    // Common
    static public final String MX_COMMON_VALUE_RESPONSE_FAILED = "RESPONSE_FAILED";
    /**
     * The three response values differ only after the RESPONSE_ prefix. A startsWith("RESPONSE_")
     * check is true for all three, so telling success from failure or pending needs a comparison
     * of the whole string.
     */
    static public final String MX_COMMON_VALUE_RESPONSE_SUCCESS = "RESPONSE_SUCCESS";
    static public final String MX_COMMON_VALUE_RESPONSE_PENDING = "RESPONSE_PENDING";
    /**
     * Five distinct retrieve type values, each beginning with RETRIEVE_. Two end in _V1, and the
     * suffix is part of the literal, so "RETRIEVE_TIMELINE" without it matches neither.
     */
    static public final String MX_COMMON_VALUE_TYPE_RETRIEVE_LIST = "RETRIEVE_LIST";
    static public final String MX_COMMON_VALUE_TYPE_RETRIEVE_PROPERTY = "RETRIEVE_PROPERTY";
    static public final String MX_COMMON_VALUE_TYPE_RETRIEVE_RESOURCE_PROPERTY = "RETRIEVE_RESOURCE_PROPERTY";
    static public final String MX_COMMON_VALUE_TYPE_RETRIEVE_BOARD_FEEDS_V1 = "RETRIEVE_BOARD_FEEDS_V1";
    static public final String MX_COMMON_VALUE_TYPE_RETRIEVE_TIMELINE_V1 = "RETRIEVE_TIMELINE_V1";
    /**
     * This constant sits among uppercase value constants but holds lowercase "description", the
     * same text as MX_COMMON_KEY_RESPONSE_ERROR_DESCRIPTION. It compares equal to that key and to
     * no RESPONSE_* value.
     */
    static public final String MX_COMMON_VALUE_RESPONSE_DESCRIPTION = "description";

    // NetworkState
    static public final String MX_NETWORK_KEY_STATE = "state";
    /**
     * The network group's error code key is uppercase "ERROR_CODE". A lookup for it must use this
     * constant, not the lowercase "code" used for response codes.
     */
    static public final String MX_NETWORK_ERROR_CODE = "ERROR_CODE";
    /**
     * All four network state values share the NETWORK_STATE_ prefix. Use equals to match them: a
     * contains("CONNECTED") test is true for both "NETWORK_STATE_CONNECTED" and
     * "NETWORK_STATE_DISCONNECTED", although "NETWORK_STATE_CONNECTED" itself is not contained in
     * the disconnected value.
     */
    static public final String MX_NETWORK_STATE_NONE = "NETWORK_STATE_NONE";
    static public final String MX_NETWORK_STATE_CONNECTED = "NETWORK_STATE_CONNECTED";
    static public final String MX_NETWORK_STATE_RECONNECTING = "NETWORK_STATE_RECONNECTING";
    static public final String MX_NETWORK_STATE_DISCONNECTED = "NETWORK_STATE_DISCONNECTED";

    /**
     * Command
     */

    static public final String MX_COMMAND_TYPE_REGISTER = "REGISTER";
    static public final String MX_COMMAND_TYPE_LOGIN = "LOGIN";
    static public final String MX_COMMAND_TYPE_LOGOUT = "LOGOUT";
    static public final String MX_COMMAND_TYPE_RESEND_VERIFY_EMAIL = "RESEND_VERIFY_EMAIL";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_USER_STATE = "SUBSCRIBE_USER_STATE";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_USER = "SUBSCRIBE_USER";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER_STATE = "UNSUBSCRIBE_USER_STATE";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER = "UNSUBSCRIBE_USER";

    static public final String MX_COMMAND_TYPE_SUBSCRIBE_GROUP_STATE = "SUBSCRIBE_GROUP_STATE";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_GROUP = "SUBSCRIBE_GROUP";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_GROUP_STATE = "UNSUBSCRIBE_GROUP_STATE";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_GROUP = "UNSUBSCRIBE_GROUP";

    static public final String MX_COMMAND_TYPE_SUBSCRIBE_BOARD = "SUBSCRIBE_BOARD";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_BOARD_PAGE = "SUBSCRIBE_BOARD_PAGE";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_BOARD_TODO = "SUBSCRIBE_BOARD_TODO";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD = "UNSUBSCRIBE_BOARD";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD_PAGE = "UNSUBSCRIBE_BOARD_PAGE";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD_TODO = "UNSUBSCRIBE_BOARD_TODO";
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_CLOUD_STORAGE_USAGE_STATUS = "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_CLOUD_STORAGE_USAGE_STATUS = "UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS";

    static public final String MX_COMMAND_TYPE_SUBSCRIBE_NETWORK_STATE = "SUBSCIBE_NETWORK_STATE";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_NETWORK_STATE = "UNSUBSCIBE_NETWORK_STATE";

    /**
     * Five meet commands end in _MEET: start, end, join, leave and schedule. "JOIN_MEET" is not
     * contained in "SUBSCRIBE_MEET_JOIN_STATUS", so the subscribe pair that follows does not match
     * the join command even with contains.
     */
    static public final String MX_COMMAND_TYPE_START_MEET = "START_MEET";
    static public final String MX_COMMAND_TYPE_END_MEET = "END_MEET";
    static public final String MX_COMMAND_TYPE_JOIN_MEET = "JOIN_MEET";
    static public final String MX_COMMAND_TYPE_LEAVE_MEET = "LEAVE_MEET";
    static public final String MX_COMMAND_TYPE_SCHEDULE_MEET = "SCHEDULE_MEET";

    /**
     * The meet join status pair has the same SUBSCRIBE_/UNSUBSCRIBE_ shape as the earlier pairs.
     * "SUBSCRIBE_MEET_JOIN_STATUS" is a suffix of its unsubscribe value, so endsWith and contains
     * checks on it also match the unsubscribe command.
     */
    static public final String MX_COMMAND_TYPE_SUBSCRIBE_MEET_JOIN_STATUS = "SUBSCRIBE_MEET_JOIN_STATUS";
    static public final String MX_COMMAND_TYPE_UNSUBSCRIBE_MEET_JOIN_STATUS = "UNSUBSCRIBE_MEET_JOIN_STATUS";

    /**
     * UPLOAD_CRASH_REPORT_FILE and UPDATE_DEVICE_TOKEN have parameter keys with matching names in
     * the parameter-key group: MX_API_PARAMETER_KRY_CRASH_REPORT_FILE ("crash_file") and
     * MX_API_PARAMETER_KRY_DEVICE_TOKEN ("device_token").
     */
    static public final String MX_COMMAND_TYPE_UPLOAD_CRASH_REPORT_FILE = "UPLOAD_CRASH_REPORT_FILE";

    static public final String MX_COMMAND_TYPE_SUBSCRIBE_GCM_PUSH_NOTIFICATION = "SUBSCIBE_GCM_PUSH_NOTIFICATION";
    static public final String MX_COMMAND_TYPE_UNSUBSCIBE_GCM_PUSH_NOTIFICATION = "UNSUBSCIBE_GCM_PUSH_NOTIFICATION";
    static public final String MX_COMMAND_TYPE_UPDATE_DEVICE_TOKEN = "UPDATE_DEVICE_TOKEN";

    static public final String MX_COMMAND_TYPE_SAVE_CACHE = "SAVE_CACHE";

    /**
     * Retrieve List
     */

    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEEDS = "feeds";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FILES = "files";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FAVORITES = "favorites";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FOLDERS = "folders";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODOS = "todos";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_ACTIVITIES = "todo_activities";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_COMMENTS = "todo_comments";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_REFERENCES = "todo_references";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_REFERENCE_FILES = "reference_files";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_USERS = "users";

    /**
     * "email_attachment_files" has a count key elsewhere,
     * MX_PPE_FEED_EMAIL_ATTACHMENT_FILES_COUNT. The two keys differ only by the _count suffix, so
     * startsWith("email_attachment_files") matches both.
     */
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEED_EMAIL_ATTACHMENT_FILES = "email_attachment_files";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEED_EFFECTED_USERS = "effected_users";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TEAMS = "teams";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_ROSTERS = "rosters";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_AGENTS = "agents";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_ENTRIES = "entries";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_CONTACTS = "contacts";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_MENTIONMES = "mentionmes";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS = "meets";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUP_USERS = "group_users";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_CATEGORIES = "categories";

    /**
     * "resource_names" and "resource_paths" recur as MX_API_PAGE_PARAM_RESOURCE_NAMES and
     * MX_API_PAGE_PARAM_RESOURCE_PATHS. The singular "resource_name" is the page element API
     * parameter and "resource_path" is a page element property key, so singular and plural forms
     * are separate keys.
     */
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_PAGES = "pages";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_PAGE_COMMENTS = "page_comments";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_ELEMENTS = "elements";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCE_NAMES = "resource_names";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCE_PATHS = "resource_paths";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_COMMENTS = "comments";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_BOARDS = "boards";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_ORG_UNITS = "org_units";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUPS = "groups";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCES = "resources";
    static public final String MX_RETLIST_KEY_PROPERTY_VALUE_TAGS = "tags";
    /**
     * "id" also appears in the GCM, meet roster, group, team, board parameter, user group and
     * group unit constants, often next to a longer key such as "board_id" or "team_id" that holds
     * a related identifier.
     */
    static public final String MX_RETLIST_KEY_ID = "id";
    static public final String MX_RETLIST_KEY_BOARD_ID = "board_id";
    /**
     * "page_id" reappears as the meet page event key and as the board, switch-page, desktop
     * sharing, laser pointer and video page parameters.
     */
    static public final String MX_RETLIST_KEY_PAGE_ID = "page_id";
    /**
     * "filter" is singular here, while MX_API_PARAMETER_KEY_FILTERS is "filters"; the two are
     * different keys. The values under the Filters banner are "assign_to_me" and "except_meet".
     */
    static public final String MX_RETLIST_KEY_FILTER = "filter";
    static public final String MX_RETLIST_KEY_SORT = "sort";
    static public final String MX_RETLIST_KEY_OPTIONS = "options";
    static public final String MX_RETLIST_KEY_DATA = "data";
    static public final String MX_RETLIST_KEY_SUBSCRIBE = "is_subscribe";
    static public final String MX_RETLIST_KEY_ITEM_ID = "item_id";
    static public final String MX_RETLIST_KEY_OBJECT_ID = "object_id";
    static public final String MX_RETLIST_KEY_PROPERTY = "property";
    /**
     * "operation" is shared with MX_RETPROP_KEY_OPERATION. The list update values under Retrieve
     * List Update are ADD, UPDATE and DELETE, and RETPROP defines its own UPDATE constant with the
     * identical literal.
     */
    static public final String MX_RETLIST_KEY_UPDATE_OPERATION = "operation";

    static public final String MX_RETLIST_KEY_FILE_FILTER_IS_LOAD_PAGES = "is_load_pages";

    /**
     * "order_update" is a suffix of "page_order_update" and "file_order_update".
     * endsWith("order_update") is true for all three, so equals is needed to tell them apart.
     */
    static public final String MX_RETLIST_PAGE_ORDER_UPDATE = "page_order_update";
    static public final String MX_RETLIST_FILE_ORDER_UPDATE = "file_order_update";
    static public final String MX_RETLIST_ORDER_UPDATE = "order_update";

    /**
     * The thumbnail update strings, page_thumbnail_update and file_thumbnail_update, differ from
     * the thumbnail changed keys, page_thumbnail_changed and file_thumbnail_changed, only in their
     * last word. Each pair must be matched with its own suffix.
     */
    static public final String MX_RETLIST_PAGE_UPDATE_PAGE_THUMBNAIL_CHANGED = "page_thumbnail_update";
    static public final String MX_RETLIST_PAGE_UPDATE_FILE_THUMBNAIL_CHANGED = "file_thumbnail_update";
    /**
     * The page update type values PAGE_CREATE, PAGE_UPDATE and PAGE_DELETE are different strings
     * from the event values PAGE_UPDATED and PAGE_DELETED, although "PAGE_UPDATE" is a prefix of
     * "PAGE_UPDATED". A startsWith test on the list value therefore also accepts the event value.
     */
    static public final String MX_RETLIST_PAGE_UPDATE_TYPE_CREATE = "PAGE_CREATE";
    static public final String MX_RETLIST_PAGE_UPDATE_TYPE_UPDATE = "PAGE_UPDATE";
    static public final String MX_RETLIST_PAGE_UPDATE_TYPE_DELETE = "PAGE_DELETE";
    static public final String MX_RETLIST_KEY_PAGE_THUMBNAIL_CHANGED = "page_thumbnail_changed";
    static public final String MX_RETLIST_KEY_FILE_THUMBNAIL_CHANGED = "file_thumbnail_changed";

    /**
     * Each response constant here has a twin among the RETLIST property values above with the same
     * text, and "data" further down equals MX_RETLIST_KEY_DATA.
     */
    static public final String MX_RETLIST_RESPONSE_FEEDS = "feeds";
    static public final String MX_RETLIST_RESPONSE_USERS = "users";
    static public final String MX_RETLIST_RESPONSE_FILES = "files";
    static public final String MX_RETLIST_RESPONSE_FOLDERS = "folders";
    static public final String MX_RETLIST_RESPONSE_TODOS = "todos";
    static public final String MX_RETLIST_RESPONSE_DATA = "data";

    static public final String MX_RETLIST_RESPONSE_PAGES = "pages";
    static public final String MX_RETLIST_RESPONSE_PAGE_COMMENTS = "page_comments";
    static public final String MX_RETLIST_RESPONSE_ELEMENTS = "elements";
    static public final String MX_RETLIST_RESPONSE_COMMENTS = "comments";
    static public final String MX_RETLIST_RESPONSE_BOARDS = "boards";

    /**
     * The TLV1 key and response constants add no new literals. object_id, is_subscribe, options
     * and data each equal a common key, and "boards" equals MX_RETLIST_RESPONSE_BOARDS, so key and
     * response constants with the same text are interchangeable in a lookup.
     */
    static public final String MX_TLV1_KEY_OBJECT_ID = "object_id";
    static public final String MX_TLV1_KEY_SUBSCRIBE = "is_subscribe";
    static public final String MX_TLV1_KEY_OPTIONS = "options";
    static public final String MX_TLV1_KEY_DATA = "data";

    static public final String MX_TLV1_RESPONSE_OBJECT_ID = "object_id";
    static public final String MX_TLV1_RESPONSE_DATA = "data";
    static public final String MX_TLV1_RESPONSE_OPTIONS = "options";
    static public final String MX_TLV1_RESPONSE_BOARDS = "boards";

    /**
     * Retrieve Properties
     */
    static public final String MX_RETPROP_KEY_FEED_ITEM_ID = "feed_item_id";
    /**
     * Among the RETPROP keys, "feed_item_id", "result", "properties", "from_value" and "to_value"
     * appear nowhere else in the interface; the other RETPROP keys repeat common keys. "property"
     * and "properties" differ only in their ending, so a startsWith("propert") check would match
     * both.
     */
    static public final String MX_RETPROP_KEY_ITEM_ID = "item_id";
    static public final String MX_RETPROP_KEY_RESULT = "result";
    static public final String MX_RETPROP_KEY_DATA = "data";
    static public final String MX_RETPROP_KEY_OPERATION = "operation";
    static public final String MX_RETPROP_KEY_PROPERTY = "property";
    static public final String MX_RETPROP_KEY_PROPERTIES = "properties";
    static public final String MX_RETPROP_KEY_FROMVALUE = "from_value";
    static public final String MX_RETPROP_KEY_TOVALUE = "to_value";
    static public final String MX_RETPROP_KEY_OBJECT_ID = "object_id";
    static public final String MX_RETPROP_KEY_REPORT_PROGRESS = "report_progress";
    static public final String MX_RETPROP_KEY_OPTIONS = "options";
    /**
     * MX_RETPROP_UPDATE_UPDATE and MX_RETLIST_UPDATE_UPDATE are both "UPDATE". A value read under
     * "operation" compares equal to either, and one string switch can use only one of them as a
     * case label.
     */
    static public final String MX_RETPROP_UPDATE_UPDATE = "UPDATE";

    /**
     * Retrieve List Update
     */
    static public final String MX_RETLIST_UPDATE_ADD = "ADD";
    /**
     * The list update values are the bare words ADD, UPDATE and DELETE. Longer tokens elsewhere,
     * such as DELETE_BOARD or UPDATE_MEET, begin with the same words, so a startsWith test would
     * confuse them; comparing against the full literal keeps them apart.
     */
    static public final String MX_RETLIST_UPDATE_UPDATE = "UPDATE";
    static public final String MX_RETLIST_UPDATE_DELETE = "DELETE";

    /**
     * Three of the board subscription state values use BOARD_STATE_, and the fourth uses
     * MEET_STATE_ while sharing the _UPTODATE suffix with BOARD_STATE_UPTODATE.
     * endsWith("UPTODATE") matches both of them.
     */
    static public final String MX_SUB_BOARD_KEY_STATE = "state";
    static public final String MX_SUB_BOARD_STATE_NONE = "BOARD_STATE_NONE";
    static public final String MX_SUB_BOARD_STATE_READY = "BOARD_STATE_READY";
    static public final String MX_SUB_BOARD_STATE_UPTODATE = "BOARD_STATE_UPTODATE";
    static public final String MX_SUB_BOARD_STATE_MEET_UPTODATE = "MEET_STATE_UPTODATE";

    static public final String MX_SUB_GROUP_KEY_STATE = "state";
    /**
     * Only one group state value is defined, ORG_INVITED, without the prefix style of the user,
     * network and board states. It still shares the "state" key with them, and it differs from the
     * ppe key "is_org_invited".
     */
    static public final String MX_SUB_GROUP_STATE_INVITED = "ORG_INVITED";

    /**
     * Filters
     */
    static public final String MX_FILTERS_RETLIST_TODO_ASSIGN_TO_ME = "assign_to_me";
    /**
     * "assign_to_me" is a prefix of MX_PPE_USER_BOARD_TODO_ASSIGN_TO_ME's value
     * "assign_to_me_todo", so a startsWith test on the filter value would also match that key.
     */
    static public final String MX_FILTERS_RETLIST_TIMELINE_V1_EXCEPT_MEET = "except_meet";

    /**
     * GCM
     */
    static public final String MX_GCM_KEY_BELRAZO = "belrazo";
    /**
     * The GCM keys are lowercase, and several repeat keys from elsewhere: "board_id", "user_id",
     * "id", and "session_key", which equals MX_API_GET_MEET_OWNER_USER_CAP_PARAM_SESSION_KEY.
     * "sequence", "page_sequence" and "feed_sequence" are three separate keys.
     */
    static public final String MX_GCM_KEY_LOC_KEY = "loc_key";
    static public final String MX_GCM_KEY_BOARD_ID = "board_id";
    static public final String MX_GCM_KEY_SEQUENCE = "sequence";
    static public final String MX_GCM_KEY_PAGE_SEQUENCE = "page_sequence";
    /**
     * "loc_key" is a suffix of "action_loc_key". An endsWith("loc_key") test matches both GCM
     * keys, so equals is needed to read the right one.
     */
    static public final String MX_GCM_KEY_ACTION_LOC_KEY = "action_loc_key";
    static public final String MX_GCM_KEY_SESSION_KEY = "session_key";
    /**
     * The positional keys run from arg1 to arg4. No constant exists for a fifth index, so reading
     * or writing one would need a new constant.
     */
    static public final String MX_GCM_KEY_ARG1 = "arg1";
    static public final String MX_GCM_KEY_ARG2 = "arg2";
    static public final String MX_GCM_KEY_ARG3 = "arg3";
    static public final String MX_GCM_KEY_ARG4 = "arg4";
    static public final String MX_GCM_KEY_USER_ID = "user_id";
    static public final String MX_GCM_KEY_BODY = "body";
    static public final String MX_GCM_KEY_SOUND = "sound";
    static public final String MX_GCM_KEY_BADGE = "badge";
    static public final String MX_GCM_KEY_FEED_SEQUENCE = "feed_sequence";
    static public final String MX_GCM_KEY_ID = "id";

    /**
     * Parameter Key
     */
    static public final String MX_API_PARAMETER_KEY_DATA = "data";
    static public final String MX_API_PARAMETER_KEY_FILTERS = "filters";
    static public final String MX_API_PARAMETER_KEY_OPTIONS = "options";
    /**
     * "silent" appears only here. The two KRY constants that follow hold "crash_file" and
     * "device_token".
     */
    static public final String MX_API_PARAMETER_KEY_OPTIONS_SILIENT = "silent";
    static public final String MX_API_PARAMETER_KEY_UNIQUEIDS = "unique_ids";
    static public final String MX_API_PARAMETER_KRY_CRASH_REPORT_FILE = "crash_file";
    static public final String MX_API_PARAMETER_KRY_DEVICE_TOKEN = "device_token";

    /**
     * Agent
     */
    static public final String MX_API_AGENT_LIST_ENTRY = "AGENT_REQUEST_LIST_FOLDER";
    /**
     * The three agent request values share the AGENT_REQUEST_ prefix. Their texts differ from the
     * constant names: the list constant holds AGENT_REQUEST_LIST_FOLDER and the import constant
     * AGENT_REQUEST_UPLOAD_RESOURCE. MX_API_AGENT_PARAM_ENTRY_ID and MX_API_AGENT_RESPONSE_ENTRY
     * hold the same "entry_id", so one key names the entry in both directions.
     */
    static public final String MX_API_AGENT_IMPORT_ENTRY = "AGENT_REQUEST_UPLOAD_RESOURCE";
    static public final String MX_API_AGENT_SET_PASSCODE = "AGENT_REQUEST_SET_PASSCODE";
    static public final String MX_API_AGENT_PARAM_AGENT_ID = "agent_id";
    static public final String MX_API_AGENT_PARAM_ENTRY_ID = "entry_id";
    static public final String MX_API_AGENT_PARAM_BOARD_ID = "board_id";
    static public final String MX_API_AGENT_PARAM_PASSCODE = "passcode";
    static public final String MX_API_AGENT_RESPONSE_ENTRY = "entry_id";

    /**
     * In the agent property keys, "agent_id" repeats the agent request parameter, and "name" and
     * "type" repeat common keys. "modified", "count", "length" and "os_type" appear nowhere else.
     * "has_thumbnail" and "thumbnail_path" match the page property keys with the same text.
     */
    static public final String MX_PPE_AGENT_ID = "agent_id";
    static public final String MX_PPE_AGENT_NAME = "name";
    static public final String MX_PPE_AGENT_OS_TYPE = "os_type";
    static public final String MX_PPE_AGENT_IS_ONLINE = "is_online";
    static public final String MX_PPE_AGENT_HAS_PASSCODE = "has_passcode";

    static public final String MX_PPE_AGENT_ENTRY_NAME = "name";
    static public final String MX_PPE_AGENT_ENTRY_TYPE = "type";
    static public final String MX_PPE_AGENT_ENTRY_MODIFY_TIME = "modified";
    static public final String MX_PPE_AGENT_ENTRY_COUNT = "count";
    static public final String MX_PPE_AGENT_ENTRY_HAS_THUMBNAIL = "has_thumbnail";
    static public final String MX_PPE_AGENT_ENTRY_THUMBNAIL_PATH = "thumbnail_path";
    static public final String MX_PPE_AGENT_ENTRY_LENGTH = "length";

    /**
     * Other API
     */
    static public final String MX_API_GET_USER_CAP = "GET_USER_CAP";
    /**
     * Each request value in this group has its own key constants beside it: user_cap, session_key,
     * access_token, user_id and plan_pack_info. "GET_USER_CAP" is not contained in
     * "GET_MEET_OWNER_USER_CAP", so the two requests do not overlap under startsWith or contains.
     */
    static public final String MX_API_GET_USER_CAP_RESPONSE = "user_cap";
    static public final String MX_API_GET_MEET_OWNER_USER_CAP = "GET_MEET_OWNER_USER_CAP";
    static public final String MX_API_GET_MEET_OWNER_USER_CAP_PARAM_SESSION_KEY = "session_key";

    static public final String MX_API_GET_USERID_FROM_ACCESSTOKEN = "GET_USERID_FROM_ACCESSTOKEN";
    static public final String MX_API_GET_USERID_FROM_ACCESSTOKEN_PARAM_ACCESSTOKEN = "access_token";
    static public final String MX_API_GET_USERID_FROM_ACCESSTOKEN_PARAM_USERID = "user_id";

    static public final String MX_API_GET_PLAN_PACK_INFO = "GET_PLAN_PACK_INFO";
    static public final String MX_API_GET_PLAN_PACK_INFO_RESPONSE = "plan_pack_info";

    /**
     * MeetRoster
     */
    static public final String MX_PPE_MEETROSTER_ROSTER_ID = "id";
    static public final String MX_PPE_MEETROSTER_UNIQUE_ID = "unique_id";
    static public final String MX_PPE_MEETROSTER_NAME = "name";
    static public final String MX_PPE_MEETROSTER_FIRST_NAME = "first_name";
    static public final String MX_PPE_MEETROSTER_LAST_NAME = "last_name";
    /**
     * The plain, 2x and 4x picture keys have the same texts as the ppe user picture keys. The ppe
     * me group defines only the 2x and 4x forms.
     */
    static public final String MX_PPE_MEETROSTER_PICTURE = "picture";
    static public final String MX_PPE_MEETROSTER_PICTURE2X = "picture2x";
    static public final String MX_PPE_MEETROSTER_PICTURE4X = "picture4x";
    static public final String MX_PPE_MEETROSTER_EMAIL = "email";
    static public final String MX_PPE_MEETROSTER_IS_MYSELF = "is_myself";
    static public final String MX_PPE_MEETROSTER_IS_HOST = "is_host";
    static public final String MX_PPE_MEETROSTER_IS_DELETED = "is_deleted";
    /**
     * "isonline" here and "is_online" elsewhere are distinct strings; a map stores them as two
     * entries.
     */
    static public final String MX_PPE_MEETROSTER_IS_ONLINE = "isonline";
    static public final String MX_PPE_MEETROSTER_IS_BROADCAST = "is_broadcast";
    static public final String MX_PPE_MEETROSTER_IS_IN_VIDEO_SESSION = "is_in_video_session";
    /**
     * The telephony session key keeps an uppercase S, "is_in_telephony_Session", while the video
     * and VoIP session keys are all lowercase. Lookups with equals or in hash maps are
     * case-sensitive, so the exact literal is needed. The VoIP constant's name omits IN, but its
     * value is "is_in_voip_session".
     */
    static public final String MX_PPE_MEETROSTER_IS_IN_TELEPHONY_SESSION = "is_in_telephony_Session";
    static public final String MX_PPE_MEETROSTER_IS_VOIP_SESSION = "is_in_voip_session";
    static public final String MX_PPE_MEETROSTER_IS_PURE_TELEPHONY_ROSTER = "is_pure_telephony_roster";
    static public final String MX_PPE_MEETROSTER_PARTICIPANT_NUMBER = "participant_number";
    static public final String MX_PPE_MEETROSTER_SSRC = "ssrc";
    /**
     * The roster property key is "roster_tag", while MX_API_MEET_PARAM_ROSTER_TAG is plain "tag".
     * A tag read from a roster entry and one placed in a meet request use different keys.
     */
    static public final String MX_PPE_MEETROSTER_TAG = "roster_tag";
    /**
     * "org_id" is shared with the login org parameter, the cross-org parameter key, the meet
     * invite cross-org parameter and the ppe me org group key.
     */
    static public final String MX_PPE_MEETROSTER_ORG_GROUP_ID = "org_id";
    static public final String MX_PPE_MEETROSTER_TEAM = "team";
    static public final String MX_PPE_MEETROSTER_IS_TEAM = "is_team";
    /**
     * "time_zone" has an underscore; the register parameter and the ppe user key both use
     * "timezone", so these keys are not interchangeable.
     */
    static public final String MX_PPE_MEETROSTER_TIME_ZONE = "time_zone";
    /**
     * The two mute flags are "is_voip_muted" and "is_telephone_muted". The meet audio API uses
     * "mute" as its parameter key, which is not a prefix of either flag.
     */
    static public final String MX_PPE_MEETROSTER_IS_VOIP_MUTED = "is_voip_muted";
    static public final String MX_PPE_MEETROSTER_IS_TEL_MUTED = "is_telephone_muted";
    static public final String MX_PPE_MEETROSTER_INVITE_RESPONSE = "invite_response";
    static public final String MX_PPE_MEETROSTER_IS_PRESENTER = "is_presenter";

    static public final String MX_PPE_MEETROSTER_UPDATE_TYPES = "update_types";

    /**
     * "is_host" and "is_presenter" repeat the roster keys with the same text. A meet entry and a
     * roster entry can both carry them without clashing only while they are kept in separate maps.
     */
    static public final String MX_PPE_MEET_KEY = "meet_key";
    static public final String MX_PPE_MEET_TOPIC = "topic";
    static public final String MX_PPE_MEET_IS_HOST = "is_host";
    static public final String MX_PPE_MEET_IS_PRESENTER = "is_presenter";
    static public final String MX_PPE_MEET_IS_FLEXIBLE = "is_flexible";
    /**
     * The desktop share, audio and video keys each carry their own prefix for conf id, token and
     * address, and audio and video add server_name, udp_port and tcp_port. The in-progress flags
     * are not built alike: "desktop_share_is_in_progress" puts the flag after the prefix, while
     * "is_audio_conf_in_progress" and "is_video_conf_in_progress" start with is_.
     */
    static public final String MX_PPE_MEET_DESKTOP_SHARE_ID = "desktop_share_id";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_IS_PROGRESS = "desktop_share_is_in_progress";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_STATUS = "desktop_share_status";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_CONF_ID = "desktop_share_conf_id";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_CONF_PORT = "desktop_share_conf_port";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_CONF_IP = "desktop_share_conf_ip";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_CONF_TOKEN = "desktop_share_conf_token";
    static public final String MX_PPE_MEET_DESKTOP_SHARE_CONF_ADDRESS = "desktop_share_conf_address";
    static public final String MX_PPE_MEET_AUDIO_CONF_ID = "audio_conf_id";
    static public final String MX_PPE_MEET_AUDIO_CONF_IS_PROGRESS = "is_audio_conf_in_progress";
    static public final String MX_PPE_MEET_AUDIO_CONF_TOKEN = "audio_conf_token";
    static public final String MX_PPE_MEET_AUDIO_CONF_ADDRESS = "audio_conf_address";
    static public final String MX_PPE_MEET_AUDIO_CONF_SERVER_NAME = "audio_conf_server_name";
    static public final String MX_PPE_MEET_AUDIO_UDP_PORT = "audio_udp_port";
    static public final String MX_PPE_MEET_AUDIO_TCP_PORT = "audio_tcp_port";
    static public final String MX_PPE_MEET_AUDIO_EDGE_SERVERS = "audio_edge_servers";
    static public final String MX_PPE_MEET_VIDEO_CONF_ID = "video_conf_id";
    static public final String MX_PPE_MEET_VIDEO_CONF_SERVER_NAME = "video_conf_server_name";
    static public final String MX_PPE_MEET_VIDEO_UDP_PORT = "video_udp_port";
    static public final String MX_PPE_MEET_VIDEO_TCP_PORT = "video_tcp_port";
    static public final String MX_PPE_MEET_VIDEO_CONF_TOKEN = "video_conf_token";
    static public final String MX_PPE_MEET_VIDEO_CONF_ADDRESS = "video_conf_address";
    static public final String MX_PPE_MEET_VIDEO_CONF_IS_PRGRESS = "is_video_conf_in_progress";
    static public final String MX_PPE_MEET_RECORDING_STATUS = "recording_status";
    static public final String MX_PPE_MEET_PAGE_SHARE_IS_STARTED = "page_share_is_started";
    static public final String MX_PPE_MEET_PAGE_SHARE_SHARING_PAGE = "page_share_sharing_page";
    /**
     * "start_time" differs from "scheduled_start_time", used by the meet parameter and the user
     * board schedule key, and from "meet_start_time", used by the user board. Each of the three is
     * read with its own key.
     */
    static public final String MX_PPE_MEET_START_TIME = "start_time";
    static public final String MX_PPE_MEET_USER_ZONE = "user_zone";
    static public final String MX_PPE_MEET_TELEPHONE_NUMBERS = "telephone_numbers";
    /**
     * The constant named for the host roster count holds "rosters_count", which contains no host
     * word. The three roster keys that follow are "myself_roster", "host_roster" and
     * "presenter_roster".
     */
    static public final String MX_PPE_MEET_HOST_ROSTER_COUNT = "rosters_count";
    static public final String MX_PPE_MEET_MY_ROSTER = "myself_roster";
    static public final String MX_PPE_MEET_HOST_ROSTER = "host_roster";
    static public final String MX_PPE_MEET_PRESENTER_ROSTER = "presenter_roster";

    /**
     * "port" is shared with MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_PORT. "server_addr"
     * differs from the event keys "server_address" and "server_ip", and the availability zone key
     * keeps an uppercase Z, so lowercase "availability_zone" would not match.
     */
    static public final String MX_PPE_AUDIO_SERVER_SERVER_ADDR = "server_addr";
    static public final String MX_PPE_AUDIO_SERVER_SERVER_PORT = "port";
    static public final String MX_PPE_AUDIO_SERVER_SERVER_TCP_PORT = "tcp_port";
    static public final String MX_PPE_AUDIO_SERVER_AVAILABILITY_ZONE = "availability_Zone";

    /**
     * Constants
     */

    static public final String MX_CONSTANTS_MEET_RECORDING_STATE_TAG_NAME = "START_WITH_RECORDING";


    /**
     * Event Type
     */
    static public final String MX_EVENT_TYPE_USER_LOCAL_UPDATED = "USER_LOCAL_UPDATED";
    /**
     * In this run of user events, "is_verified" and "is_successed" are the two lowercase strings.
     * Each sits right after the event whose constant name it extends, and they are keys, not event
     * names.
     */
    static public final String MX_EVENT_TYPE_USER_PRESENCE_CHANGED = "USER_PRESENCE_CHANGED";
    /**
     * Several user event literals drop the USER_ part of their constant names, such as
     * CATEGORY_ORDER_UPDATED and EMAIL_VERIFY_CHANGED. A received value must be compared with the
     * constant, not with text built from its name.
     */
    static public final String MX_EVENT_TYPE_USER_CATEGORY_ORDER_UPDATED = "CATEGORY_ORDER_UPDATED";
    static public final String MX_EVENT_TYPE_USER_EMAIL_VERIFY_CHANGED = "EMAIL_VERIFY_CHANGED";
    static public final String MX_EVENT_TYPE_USER_EMAIL_VERIFY_CHANGED_IS_VERFIED = "is_verified";
    static public final String MX_EVENT_TYPE_USER_SUBCRIBE_ORG_CHANGED = "SUBCRIBE_ORG_CHANGED";
    static public final String MX_EVENT_TYPE_USER_SUBCRIBE_ORG_CHANGED_IS_SUCCESSED = "is_successed";

    /**
     * "GROUP_UPDATED", "GROUP_OWNER_CHANGED" and "GROUP_SUBSCRIBED" share only the GROUP_ prefix,
     * so a startsWith("GROUP_") check cannot tell them apart.
     */
    static public final String MX_EVENT_TYPE_GROUP_UPDATED = "GROUP_UPDATED";
    static public final String MX_EVENT_TYPE_GROUP_OWNER_CHANGED = "GROUP_OWNER_CHANGED";

    static public final String MX_EVENT_TYPE_GROUP_SUBSCRIBED = "GROUP_SUBSCRIBED";

    /**
     * The typing event keys are "boarduser_id", with no underscore between board and user, and
     * "timestamp". "timestamp" is the same literal as the video status timestamp, the meet video
     * timestamp parameter and the feed timestamp key.
     */
    static public final String MX_EVENT_TYPE_BOARD_NAME_UPDATED = "BOARD_NAME_UPDATED";
    static public final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING = "BOARD_USER_IS_TYPING";
    static public final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING_BOARD_USER_ID = "boarduser_id";
    static public final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING_SERVER_TIMESTAMP = "timestamp";

    static public final String MX_EVENT_TYPE_BOARD_FILE_ORDER_UPDATED = "FILE_ORDER_UPDATED";
    static public final String MX_EVENT_TYPE_BOARD_PAGE_ORDER_UPDATED = "PAGE_ORDER_UPDATED";
    static public final String MX_EVENT_TYPE_PAGE_DELETED = "PAGE_DELETED";
    static public final String MX_EVENT_TYPE_PAGE_UPDATED = "PAGE_UPDATED";
    static public final String MX_EVENT_TYPE_PAGE_VECTOR_UPDATED = "PAGE_VECTOR_UPDATED";

    /**
     * FILE_UPLOAD is followed by three keys, "upload_status", "progress" and "error". The status
     * value "ERROR" differs from the "error" key only in case, so equalsIgnoreCase would conflate
     * them while equals keeps them apart.
     */
    static public final String MX_EVENT_TYPE_FILE_UPLOAD = "FILE_UPLOAD";
    static public final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_STATUS = "upload_status";
    static public final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_PROGRESS = "progress";
    static public final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_ERROR = "error";

    /**
     * The four upload status values are DONE, ERROR, UPLOADING and CONVERT_FAILED. None is a
     * prefix of another, so startsWith tests on them would not cross-match.
     */
    static public final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_DONE = "DONE";
    static public final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_ERROR = "ERROR";
    static public final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_UPLOADING = "UPLOADING";
    static public final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_CONVERT_FAILED = "CONVERT_FAILED";

    /**
     * BOARD_UPDATED, BOARD_THUMBNAIL_UPDATED and the earlier BOARD_NAME_UPDATED all start with
     * BOARD_ and end with _UPDATED. A check on both ends matches all three, so equals is needed to
     * tell them apart.
     */
    static public final String MX_EVENT_TYPE_BOARD_UPDATED = "BOARD_UPDATED";
    static public final String MX_EVENT_TYPE_BOARD_THUMBNAIL_UPDATED = "BOARD_THUMBNAIL_UPDATED";
    static public final String MX_EVENT_TYPE_BOARD_DELETED = "BOARD_DELETED";

    static public final String MX_EVENT_TYPE_TODO_UPDATED = "TODO_UPDATED";
    static public final String MX_EVENT_TYPE_TODO_DELETED = "TODO_DELETED";
    static public final String MX_EVENT_TYPE_TODO_REMINDER_UPDATED = "TODO_REMINDER_UPDATED";
    static public final String MX_EVENT_TYPE_BOARD_TODO_ORDER_UPDATED = "TODO_ORDER_UPDATED";

    /**
     * MEET_ENDED, MEET_EXPIRED and MEET_TIMEOUT are three distinct literals; a comparison against
     * one of them matches neither of the others.
     */
    static public final String MX_EVENT_TYPE_MEET_ENDED = "MEET_ENDED";
    static public final String MX_EVENT_TYPE_MEET_UPDATED = "MEET_UPDATED";

    static public final String MX_EVENT_TYPE_MEET_EXPIRED = "MEET_EXPIRED";
    static public final String MX_EVENT_TYPE_MEET_TIMEOUT = "MEET_TIMEOUT";

    /**
     * The event value is "MEET_ELAPSED_TIME" and the key that follows is "elapsed_time". They
     * differ in both prefix and case and are not interchangeable.
     */
    static public final String MX_EVENT_TYPE_MEET_ELAPSED_TIME = "MEET_ELAPSED_TIME";
    static public final String MX_EVENT_TYPE_MEET_ELAPSED_TIME_TIME = "elapsed_time";

    /**
     * MEET_HOST_CHANGED and MEET_PRESENTER_CHANGED differ only in the middle word.
     */
    static public final String MX_EVENT_TYPE_MEET_HOST_CHANGED = "MEET_HOST_CHANGED";
    static public final String MX_EVENT_TYPE_MEET_PRESENTER_CHANGED = "MEET_PRESENTER_CHANGED";

    /**
     * The two page sharing events are followed by the key "page_id", the same text as the RETLIST
     * page key and the meet page parameters.
     */
    static public final String MX_EVENT_TYPE_MEET_PAGE_SHARING_SWITCHED = "MEET_PAGE_SHARING_SWITCHED";
    static public final String MX_EVENT_TYPE_MEET_PAGE_SHARING_STOPPED = "MEET_PAGE_SHARING_STOPPED";
    static public final String MX_EVENT_TYPE_MEET_PAGE_ID = "page_id";

    /**
     * "MEET_AUDIO_MUTED_BY_HOST" is a suffix of "MEET_AUDIO_UNMUTED_BY_HOST" after the AUDIO_
     * part, so contains("MUTED_BY_HOST") is true for both. Comparing with equals keeps mute and
     * unmute apart.
     */
    static public final String MX_EVENT_TYPE_MEET_AUDIO_CONF_STARTED = "MEET_AUDIO_CONF_STARTED";
    static public final String MX_EVENT_TYPE_MEET_AUDIO_CONF_UPDATED = "MEET_AUDIO_CONF_UPDATED";
    static public final String MX_EVENT_TYPE_MEET_AUDIO_CONF_ENDED = "MEET_AUDIO_CONF_ENDED";
    static public final String MX_EVENT_TYPE_MEET_AUDIO_MUTED_BY_HOST = "MEET_AUDIO_MUTED_BY_HOST";
    static public final String MX_EVENT_TYPE_MEET_AUDIO_UNMUTED_BY_HOST = "MEET_AUDIO_UNMUTED_BY_HOST";

    /**
     * MEET_DISCONNECTED and MEET_RECONNECTED are separate event values, distinct from the
     * NETWORK_STATE_* values read under "state".
     */
    static public final String MX_EVENT_TYPE_MEET_DISCONNECTED = "MEET_DISCONNECTED";
    static public final String MX_EVENT_TYPE_MEET_RECONNECTED = "MEET_RECONNECTED";

    /**
     * "MEET_ANNOTATION_ENABLED" is not contained in "MEET_ANNOTATION_DISABLED", so even a contains
     * check separates the pair, but equals is still the plain way to compare them.
     */
    static public final String MX_EVENT_TYPE_MEET_STATUS_USER_NOT_JOINED = "MEET_STATUS_USER_NOT_JOINED";
    static public final String MX_EVENT_TYPE_MEET_ANNOTATION_ENABLED = "MEET_ANNOTATION_ENABLED";
    static public final String MX_EVENT_TYPE_MEET_ANNOTATION_DISABLED = "MEET_ANNOTATION_DISABLED";

    /**
     * "status" here is also the value of the recording and video status keys and of the user
     * board, binder user, resource and group user status keys, seven constants in all. The key
     * alone does not tell these apart.
     */
    static public final String MX_EVENT_TYPE_MEET_DS_STATUS_UPDATED_STATUS = "status";
    static public final String MX_EVENT_TYPE_MEET_DS_STATUS_UPDATED = "MEET_DS_STATUS_UPDATED";
    static public final String MX_EVENT_TYPE_MEET_DS_CONF_STARTED = "MEET_DS_CONF_STARTED";
    static public final String MX_EVENT_TYPE_MEET_DS_CONF_UPDATED = "MEET_DS_CONF_UPDATED";
    static public final String MX_EVENT_TYPE_MEET_DS_CONF_ENDED = "MEET_DS_CONF_ENDED";
    /**
     * The five AUDIOVIDEODS keys are unprefixed: "server_ip", "port", "token", "server_address"
     * and "conf_id". The meet property keys spell similar fields with prefixes, such as
     * "audio_conf_token" or "desktop_share_conf_ip", so one set of constants cannot read entries
     * written with the other.
     */
    static public final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_IP = "server_ip";
    static public final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_PORT = "port";
    static public final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_TOKEN = "token";
    static public final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_ADDR = "server_address";
    static public final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_CONFID = "conf_id";

    static public final String MX_EVENT_TYPE_MEET_RECORDING_UPDATE_STATUS = "status";
    static public final String MX_EVENT_TYPE_MEET_RECORDING_UPDATE = "MEET_RECORDING_UPDATE";

    static public final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE_STATUS = "status";
    /**
     * "timestamp" matches the typing event, meet video parameter and feed timestamp keys.
     */
    static public final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE_TIMESTAMP = "timestamp";
    static public final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE = "MEET_VIDEO_STATUS_UPDATE";

    static public final String MX_EVENT_TYPE_MEET_VIDEO_CONF_STARTED = "MEET_VIDEO_CONF_STARTED";
    static public final String MX_EVENT_TYPE_MEET_VIDEO_CONF_UPDATED = "MEET_VIDEO_CONF_UPDATED";
    static public final String MX_EVENT_TYPE_MEET_VIDEO_CONF_ENDED = "MEET_VIDEO_CONF_ENDED";
    static public final String MX_EVENT_TYPE_MEET_TELEPHONY_CONF_READY = "MEET_TELEPHONY_CONF_READY";
    /**
     * The laser pointer event keys are "laser_px" and "laser_py", while the meet API move-pointer
     * keys are plain "px" and "py". Code that copies coordinates from an event into a request has
     * to change keys.
     */
    static public final String MX_EVENT_TYPE_MEET_LASER_POINT_PX = "laser_px";
    static public final String MX_EVENT_TYPE_MEET_LASER_POINT_PY = "laser_py";
    static public final String MX_EVENT_TYPE_MEET_LASER_POINT_MOVED = "MEET_LASER_POINT_MOVED";
    static public final String MX_EVENT_TYPE_MEET_LASER_POINT_CLEARED = "MEET_LASER_POINT_CLEARED";

    /**
     * Parameters
     */
    static public final String MX_API_LOGIN_PARAM_USER_ID = "user_id";
    static public final String MX_API_LOGIN_PARAM_CLIENT_ID = "client_id";
    static public final String MX_API_LOGIN_PARAM_ORG_ID = "org_id";
    static public final String MX_API_LOGIN_PARAM_TOKEN = "token";
    static public final String MX_API_LOGIN_PARAM_TOKEN_OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    static public final String MX_API_LOGIN_PARAM_SECRET = "secret";
    static public final String MX_API_LOGIN_PARAM_EMAIL = "email";
    static public final String MX_API_LOGIN_PARAM_PASSWORD = "password";
    static public final String MX_API_LOGIN_PARAM_UNIQUE_ID = "unique_id";
    /**
     * The login type key is "type", the same as MX_COMMON_KEY_TYPE. Three of its eight values,
     * "email", "user_id" and "token", equal parameter keys above, so one request can hold "type"
     * mapped to "email" beside an "email" key; the texts are told apart only by whether they
     * appear as key or value.
     */
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE = "type";

    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_EMAIL = "email";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_USERID = "user_id";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_TOKEN = "token";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_FACEBOOK = "facebook";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_GOOGLE = "google";
    /**
     * Seven of the eight login type values are lowercase, and the value on this line begins with
     * an uppercase letter. equals is case-sensitive, so it must be matched exactly as written.
     */
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_TENCENT = "Tencent";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_WEIBO = "weibo";
    static public final String MX_API_LOGIN_PARAM_LOGIN_TYPE_CLIENT = "client";

    /**
     * The register parameters offer "full_name" beside "first_name" and "last_name", and use
     * "passcode" where login uses "password". "timezone" here has no underscore, unlike the roster
     * "time_zone".
     */
    static public final String MX_API_REGISTER_PARAM_EMAIL = "email";
    static public final String MX_API_REGISTER_PARAM_FIRST_NAME = "first_name";
    static public final String MX_API_REGISTER_PARAM_LAST_NAME = "last_name";
    static public final String MX_API_REGISTER_PARAM_FULL_NAME = "full_name";
    /**
     * "passcode" also appears as MX_API_AGENT_PARAM_PASSCODE, and it is a prefix-free match to the
     * agent "has_passcode" property key, which contains it.
     */
    static public final String MX_API_REGISTER_PARAM_PASSCODE = "passcode";
    static public final String MX_API_REGISTER_PARAM_TIMEZONE = "timezone";

    /**
     * "UPDATE_ME" is a prefix of the thumbnail, clear thumbnail and email update values, so
     * startsWith cannot separate the four requests. The thumbnail parameters come as
     * "thumbnail_path", "thumbnail2x_path" and "thumbnail4x_path", and the first equals the board
     * file, agent entry and page thumbnail path keys.
     */
    static public final String MX_API_USER_UPDATE_ME = "UPDATE_ME";
    static public final String MX_API_USER_UPDATE_ME_UPDATE_THUMBNAIL = "UPDATE_ME_UPDATE_THUMBNAIL";
    static public final String MX_API_USER_UPDATE_ME_CLEAR_THUMBNAIL = "UPDATE_ME_CLEAR_THUMBNAIL";
    static public final String MX_API_USER_UPDATE_ME_EMAIL = "UPDATE_ME_EMAIL";
    static public final String MX_API_USER_UPDATE_ME_PARAM_NAME = "name";
    static public final String MX_API_USER_UPDATE_ME_PARAM_FIRST_NAME = "first_name";
    static public final String MX_API_USER_UPDATE_ME_PARAM_LAST_NAME = "last_name";
    static public final String MX_API_USER_UPDATE_ME_PARAM_EMAIL = "email";
    static public final String MX_API_USER_UPDATE_ME_PARAM_PHONE_NUMBER = "phone_number";
    static public final String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL = "thumbnail_path";
    static public final String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL2x = "thumbnail2x_path";
    static public final String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL4x = "thumbnail4x_path";
    static public final String MX_API_USER_CREATE_CATEGORY = "CREATE_CATEGORY";
    static public final String MX_API_USER_DELETE_CATEGORY = "DELETE_CATEGORY";
    static public final String MX_API_USER_UPDATE_CATEGORY = "UPDATE_CATEGORY";
    static public final String MX_API_USER_REORDER_CATEGORY = "USER_REORDER_CATEGORY";
    static public final String MX_API_USER_REORDER_CATEGORY_PARAM_SRC_CATEGORY = "src_category";
    static public final String MX_API_USER_REORDER_CATEGORY_PARAM_BEFORE_CATEGORY = "before_category";
    static public final String MX_API_USER_PARAM_CATEGORY_NAME = "category_name";
    static public final String MX_API_USER_PARAM_CATEGORY_ID = "category_id";

    /**
     * "RETRIEVE_SHARED_BOARDS" and "RETRIEVE_SHARED_TEAMS" share the RETRIEVE_SHARED_ prefix.
     * "meet_key" used by the userboard query equals the meet property, meet parameter and feed
     * meet key constants.
     */
    static public final String MX_API_USER_RETRIEVE_SHARED_BOARDS = "RETRIEVE_SHARED_BOARDS";
    static public final String MX_API_USER_RETRIEVE_SHARED_TEAMS = "RETRIEVE_SHARED_TEAMS";
    static public final String MX_API_USER_RETRIEVE_SHARED_PARAM_USER_ID = "user_id";
    static public final String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY = "USER_QUERY_USERBOARD_BY_MEET_KEY";
    static public final String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY_PARAM_MEET_KEY = "meet_key";

    /**
     * The userboard request names use USERBOARD with no separator, and "userboard_id" is the
     * matching key in both the user and board parameter groups.
     */
    static public final String MX_API_USER_DELETE_USERBOARD = "DELETE_USERBOARD";
    static public final String MX_API_USER_CLEAR_USERBOARD_UNREAD_BADGE = "USER_CLEAR_USERBOARD_UNREAD_BADGE";

    /**
     * ASSIGN_BOARD_TO_CATEGORY sits beside "board_id" and "userboard_id". "userboard_id" recurs as
     * MX_API_BOARD_PARAM_USERBOARD_ID, and the feed property key "userboard" is a prefix of it.
     */
    static public final String MX_API_USER_ASSIGN_BOARD_TO_CATEGORY = "ASSIGN_BOARD_TO_CATEGORY";
    static public final String MX_API_USER_PARAM_BOARD_ID = "board_id";
    static public final String MX_API_USER_PARAM_USERBOARD_ID = "userboard_id";

    static public final String MX_API_USER_SEND_ABOUT_BUSINESS_PRO_EMAIL = "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL";

    /**
     * The search paging keys are "from_index" and "size", whereas the group member search uses
     * "start" and "limit". Paging code must use the pair that belongs to the request it builds.
     */
    static public final String MX_API_SEARCH_BOARD = "SEARCH_BOARD";
    static public final String MX_API_SEARCH_GROUP = "SEARCH_GROUP";
    static public final String MX_API_SEARCH_CONTACT = "SEARCH_CONTACT";
    static public final String MX_API_SEARCH_PARAM_KEYWORD = "keyword";
    static public final String MX_API_SEARCH_PARAM_BOARD_ID = "board_id";
    static public final String MX_API_SEARCH_PARAM_FROM_INDEX = "from_index";
    static public final String MX_API_SEARCH_PARAM_SIZE = "size";

    /**
     * "LOOKUP_EMAIL" is a prefix of "LOOKUP_EMAIL_REGISTER_STATUS", so equals is needed to tell
     * the two requests apart. The CONTACT_* invitation values share a prefix, while ADD_, DELETE_
     * and UPDATE_CONTACT put the verb first.
     */
    static public final String MX_API_CONTACT_ADD = "ADD_CONTACT";
    static public final String MX_API_CONTACT_DELETE = "DELETE_CONTACT";
    static public final String MX_API_CONTACT_LOOKUP_EMAIL = "LOOKUP_EMAIL";
    static public final String MX_API_CONTACT_LOOKUP_EMAIL_REGISTER_STATUS = "LOOKUP_EMAIL_REGISTER_STATUS";
    static public final String MX_API_CONTACT_ACCEPT_INVITATION = "CONTACT_ACCEPT_INVITATION";
    static public final String MX_API_CONTACT_DECLINE_INVITATION = "CONTACT_DECLINE_INVITATION";
    static public final String MX_API_CONTACT_CANCEL_INVITATION = "CONTACT_CANCEL_INVITATION";
    static public final String MX_API_CONTACT_UPDATE = "UPDATE_CONTACT";

    /**
     * The contact parameters keep three identifiers apart: "contact_user_id", "item_id" and
     * "contact_id". "register_status" is the only status key in this group.
     */
    static public final String MX_API_CONTACT_PARAM_CONTACT_USER_ID = "contact_user_id";
    static public final String MX_API_CONTACT_PARAM_ITEM_ID = "item_id";
    static public final String MX_API_CONTACT_PARAM_CONTACT_ID = "contact_id";
    static public final String MX_API_CONTACT_PARAM_LAST_NAME = "last_name";
    static public final String MX_API_CONTACT_PARAM_FIRST_NAME = "first_name";
    static public final String MX_API_CONTACT_PARAM_EMAIL = "email";
    static public final String MX_API_CONTACT_PARAM_REGISTER_STATUS = "register_status";

    /**
     * The group request values mix orders: CREATE_GROUP, UPDATE_GROUP and LEAVE_GROUP put the verb
     * first, and the GROUP_* values put the noun first. The member and unit searches hold
     * SEARCH_ORG_MEMBER and SEARCH_ORG_UNIT, and the live board request holds CREATE_LIVE_BOARD.
     */
    static public final String MX_API_GROUP_CREATE = "CREATE_GROUP";
    static public final String MX_API_GROUP_UPDATE = "UPDATE_GROUP";
    static public final String MX_API_GROUP_ADD_MEMBER = "GROUP_ADD_MEMBER";
    static public final String MX_API_GROUP_REMOVE_MEMBER = "GROUP_REMOVE_MEMBER";
    static public final String MX_API_GROUP_INVITE = "GROUP_INVITE";
    static public final String MX_API_GROUP_ACCEPT = "GROUP_ACCEPT";
    static public final String MX_API_GROUP_DECLINE = "GROUP_DECLINE";
    static public final String MX_API_GROUP_ASSIGN_OWNER = "GROUP_ASSIGN_OWNER";
    static public final String MX_API_GROUP_LEAVE = "LEAVE_GROUP";
    static public final String MX_API_GROUP_SEARCH_MEMBER = "SEARCH_ORG_MEMBER";
    static public final String MX_API_GROUP_SEARCH_ORG_UNIT = "SEARCH_ORG_UNIT";
    static public final String MX_API_GROUP_MEET_CREATE_LIVE_BOARD = "CREATE_LIVE_BOARD";

    /**
     * These values do not follow the constant names: GROUP_ITEM_ID holds "group_id",
     * GROUPUSER_ITEM_ID holds "member_id", and GROUP_ID holds plain "id". The team and board
     * parameters have the same shape, using "id" beside a longer key.
     */
    static public final String MX_API_GROUP_PARAM_GROUP_ITEM_ID = "group_id";
    static public final String MX_API_GROUP_PARAM_GROUPUSER_ITEM_ID = "member_id";
    static public final String MX_API_GROUP_PARAM_GROUP_ID = "id";
    static public final String MX_API_GROUP_PARAM_USERIDS = "user_ids";
    static public final String MX_API_GROUP_PARAM_EMAILS = "emails";
    static public final String MX_API_GROUP_PARAM_NAME = "name";
    static public final String MX_API_GROUP_PARAM_PLAN_CODE = "plan_code";

    /**
     * The member search keys are "recursively", "keyword", "start" and "limit". "recursively" also
     * equals the folder parameter, and "keyword" equals the general and org unit search keys.
     */
    static public final String MX_API_GROUP_PARAM_SEARCH_MEMBER_RECURSIVELY = "recursively";
    static public final String MX_API_GROUP_PARAM_SEARCH_MEMBER_KEYWORD = "keyword";
    static public final String MX_API_GROUP_PARAM_SEARCH_MEMBER_START = "start";
    static public final String MX_API_GROUP_PARAM_SEARCH_MEMBER_LIMIT = "limit";
    static public final String MX_API_GROUP_PARAM_SEARCH_ORG_UNIT_KEYWORD = "keyword";

    /**
     * "reset" is the one value in this group that the file labels a tag, and it appears nowhere
     * else.
     */
    static public final String MX_API_GROUP_TAG_SEARCH_MEMBER_RESET = "reset";

    /**
     * "GET_CONVERSATION" is a prefix of "GET_CONVERSATION_WITH_CONTACT", so equals is needed to
     * tell them apart. The restriction check value is "CONVERSATION_CHECK_USER_ISRESTRICT".
     */
    static public final String MX_API_CONVERSATION_CREATE = "CREATE_CONVERSATION";
    static public final String MX_API_CONVERSATION_GET = "GET_CONVERSATION";
    static public final String MX_API_CONVERSATION_GET_WITH_CONTACT = "GET_CONVERSATION_WITH_CONTACT";
    static public final String MX_API_CONVERSATION_CHECK_ISRESTRICT = "CONVERSATION_CHECK_USER_ISRESTRICT";

    /**
     * The conversation recipient keys "user_ids", "emails", "unique_ids" and
     * "cross_org_unique_ids" have the same texts as the board invite and meet invite parameters,
     * so one list can be stored under the same key in any of these requests.
     */
    static public final String MX_API_CONVERSATION_PARAM_USERIDS = "user_ids";
    static public final String MX_API_CONVERSATION_PARAM_EMAILS = "emails";
    static public final String MX_API_CONVERSATION_PARAM_UNIQUEIDS = "unique_ids";

    static public final String MX_API_CONVERSATION_PARAM_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";

    /**
     * MX_API_PARAMETER_KEY_CROSS_ORG_ID is "org_id" and MX_API_PARAMETER_KEY_CROSS_ORG_UNIQUEIDS
     * duplicates the conversation cross-org key.
     */
    static public final String MX_API_PARAMETER_KEY_CROSS_ORG_ID = "org_id";
    static public final String MX_API_PARAMETER_KEY_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";

    /**
     * The team values are CREATE_, UPDATE_, LEAVE_ and DELETE_TEAM. The parameter "id" names the
     * team's group, and "team_id" names its item.
     */
    static public final String MX_API_TEAM_CREATE = "CREATE_TEAM";
    static public final String MX_API_TEAM_UPDATE = "UPDATE_TEAM";
    static public final String MX_API_TEAM_LEAVE = "LEAVE_TEAM";
    static public final String MX_API_TEAM_DELETE = "DELETE_TEAM";
    static public final String MX_API_TEAM_PARAM_NAME = "name";
    static public final String MX_API_TEAM_PARAM_TEAM_GROUP_ID = "id";
    static public final String MX_API_TEAM_PARAM_TEAM_ITEM_ID = "team_id";

    static public final String MX_API_BOARD_CREATE = "CREATE_BOARD";
    static public final String MX_API_BOARD_ACCEPT = "ACCEPT_BOARD";
    static public final String MX_API_BOARD_DECLINE = "DECLINE_BOARD";
    static public final String MX_API_BOARD_COPY_PAGE = "BOARD_COPY_PAGE";
    static public final String MX_API_BOARD_MOVE_PAGE = "BOARD_MOVE_PAEG";
    static public final String MX_API_BOARD_DELETE_PAGE = "BOARD_DELETE_PAEG";
    static public final String MX_API_BOARD_UPDATE_PAGE = "BOARD_UPDATE_PAGE";
    static public final String MX_API_BOARD_CREATE_COMMENT_TO_BOARD = "CREATE_COMMENT_TO_BOARD";
    /**
     * The three TAG_ values, TAG_DELETE_PAGE_AFTER_MOVED, TAG_IS_MOVE_CROSS_BOARD and
     * TAG_MOVED_FILES, share only that prefix.
     */
    static public final String MX_API_BOARD_TAG_DELETE_PAGE_AFTER_MOVED = "TAG_DELETE_PAGE_AFTER_MOVED";
    static public final String MX_API_BOARD_TAG_IS_MOVE_CROSS_BOARD = "TAG_IS_MOVE_CROSS_BOARD";
    static public final String MX_API_BOARD_TAG_MOVED_FILES = "TAG_MOVED_FILES";
    static public final String MX_API_BOARD_DELETE = "DELETE_BOARD";
    static public final String MX_API_BOARD_UPDATE = "UPDATE_BOARD";
    static public final String MX_API_BOARD_DUPLICATE = "DUPLICATE_BOARD";
    static public final String MX_API_BOARD_INVITE = "BOARD_INVITE";
    static public final String MX_API_BOARD_EXPEL_USER = "BOARD_EXPEL_USER";
    /**
     * SET_LOCAL_MODE goes with the parameter "is_local_mode", which is also the value of the board
     * property key MX_PPE_BOARD_IS_LOCAL_MODEL.
     */
    static public final String MX_API_BOARD_SET_LOCAL_MODE = "SET_LOCAL_MODE";
    static public final String MX_API_BOARD_UPLOAD_COVER = "UPLOAD_BOARD_COVER";
    /**
     * "feed_id" is shared with MX_API_BOARD_FILE_PARAM_FEED_ID and
     * MX_API_BOARD_COPY_RESOURCE_PARAM_FEED_ID.
     */
    static public final String MX_API_BOARD_COMMON_PARAM_FEED_ID = "feed_id";

    /**
     * "MUTE_BOARD" is a suffix of "UNMUTE_BOARD", and "FAVORITE_BOARD" is a suffix of
     * "UNFAVORITE_BOARD". endsWith or contains tests on the positive value also accept its
     * reverse, so equals is needed.
     */
    static public final String MX_API_BOARD_MUTE = "MUTE_BOARD";
    static public final String MX_API_BOARD_UNMUTE = "UNMUTE_BOARD";
    static public final String MX_API_BOARD_FAVORITE = "FAVORITE_BOARD";
    static public final String MX_API_BOARD_UNFAVORITE = "UNFAVORITE_BOARD";

    static public final String MX_API_BOARD_CREATE_TAG = "BOARD_CREATE_TAG";
    static public final String MX_API_BOARD_CREATE_TAG_PARAM_TAGS = "tags";

    static public final String MX_API_BOARD_SEND_TYPING_INDICATION = "BOARD_SEND_TYPING_INDICATION";

    static public final String MX_API_BOARD_GET = "GET_BOARD";
    static public final String MX_API_BOARD_GET_SIMILAR = "GET_SIMILAR_BOARD";

    static public final String MX_API_BOARD_SEARCH_CONTENT = "SEARCH_BOARD_CONTENT";

    /**
     * All seven public URL values end in _PUBLIC_URL: four GET_ variants (board, meet recording,
     * pages-files-folders, resource) and three EMAIL_ variants (board, resource,
     * pages-files-folders). An endsWith("_PUBLIC_URL") test matches all seven.
     */
    static public final String MX_API_BOARD_SHARE_GET_PUBLIC_URL = "GET_PUBLIC_URL";
	static public final String MX_API_BOARD_SHARE_GET_MEET_RECORDING_PUBLIC_URL = "GET_MEET_RECORDING_PUBLIC_URL";
    static public final String MX_API_BOARD_SHARE_GET_PAGES_FILES_FOLDERS_PUBLIC_URL = "GET_PAGES_FILES_FOLDERS_PUBLIC_URL";
    static public final String MX_API_BOARD_SHARE_EMAIL_PUBLIC_URL = "EMAIL_PUBLIC_URL";
	static public final String MX_API_BOARD_SHARE_EMAIL_RESOURCE_PUBLIC_URL = "EMAIL_RESOURCE_PUBLIC_URL";
    static public final String MX_API_BOARD_SHARE_EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL = "EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL";
    static public final String MX_API_BOARD_SHARE_GET_RESOURCE_PUBLIC_URL = "GET_RESOURCE_PUBLIC_URL";
    /**
     * The share parameters are "emails", "message", "pages", "files", "folders" and "resource_id".
     * "message" also equals the invite, log and cloud storage message keys.
     */
    static public final String MX_API_BOARD_SHARE_PARAM_EMAILS = "emails";
    static public final String MX_API_BOARD_SHARE_PARAM_MESSAGE = "message";
    static public final String MX_API_BOARD_SHARE_PARAM_PAGES = "pages";
    static public final String MX_API_BOARD_SHARE_PARAM_FILES = "files";
    static public final String MX_API_BOARD_SHARE_PARAM_FOLDERS = "folders";
	static public final String MX_API_BOARD_SHARE_PARAM_RESOUECE_ID = "resource_id";
    /**
     * The three response keys are "url", "download_url" and "picture_url". "url" is also the file
     * type value, the file URL parameter and the page and resource URL property keys.
     */
    static public final String MX_API_BOARD_SHARE_RESPONSE_URL = "url";
    static public final String MX_API_BOARD_SHARE_RESPONSE_DOWNLOAD_URL = "download_url";
    static public final String MX_API_BOARD_SHARE_RESPONSE_PICTURE_URL = "picture_url";

    static public final String MX_API_BOARD_CREATE_WEBHOOK_URL = "BOARD_CREATE_WEBHOOK_URL";
    static public final String MX_API_BOARD_CREATE_WEBHOOK_URL_PARAM_SERVICE_NAME = "service_name";
    static public final String MX_API_BOARD_CREATE_WEBHOOK_URL_PARAM_ACTION = "action";
    static public final String MX_API_BOARD_CREATE_WEBHOOK_URL_PARAM_ACTION_TODO = "todo";
    static public final String MX_API_BOARD_CREATE_WEBHOOK_URL_PARAM_ACTION_CHAT = "chat";

    /**
     * "access_type" is used here and by the board parameter, user board, board and binder user
     * property keys.
     */
    static public final String MX_API_BOARD_USER_UPDATE = "BOARD_UPDAT_USER";
    static public final String MX_API_BOARD_USER_PARAM_ACCESS_TYPE = "access_type";

    static public final String MX_API_BOARD_PARAM_BOARD_ID = "id";
    static public final String MX_API_BOARD_PARAM_INNERBOARD_ID = "board_id";
    /**
     * MX_API_BOARD_PARAM_EMAILS holds singular "email", while MX_API_BOARD_PARAM_INVITE_EMAILS
     * holds "emails". They are different keys despite the similar names.
     */
    static public final String MX_API_BOARD_PARAM_EMAILS = "email";
    static public final String MX_API_BOARD_PARAM_NAME = "name";
    static public final String MX_API_BOARD_PARAM_COVER_PATH = "cover_path";
    static public final String MX_API_BOARD_PARAM_DESCRIPTION = "description";
    static public final String MX_API_BOARD_PARAM_ACCESS_TYPE = "access_type";
    static public final String MX_API_BOARD_PARAM_IS_NOTE = "is_note";
    static public final String MX_API_BOARD_PARAM_IS_TEAM = "is_team";
    /**
     * "team_ids" recurs as the board invite and meet invite team parameters, and "user_ids" two
     * lines down recurs in the group, conversation, board invite and meet invite parameters.
     */
    static public final String MX_API_BOARD_PARAM_TEAMIDS = "team_ids";
    static public final String MX_API_BOARD_PARAM_IS_RESTRICTED = "is_restricted";
    static public final String MX_API_BOARD_PARAM_USERIDS = "user_ids";
    static public final String MX_API_BOARD_PARAM_USER_ID = "user_id";
    static public final String MX_API_BOARD_PARAM_PAGES = "pages";
    static public final String MX_API_BOARD_PARAM_INVITE_EMAILS = "emails";
    static public final String MX_API_BOARD_PARAM_INVITE_TEAMIDS = "team_ids";
    static public final String MX_API_BOARD_PARAM_INVITE_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";
    static public final String MX_API_BOARD_PARAM_INVITE_USERIDS = "user_ids";
    static public final String MX_API_BOARD_PARAM_INVITE_UNIQUEIDS = "unique_ids";
    static public final String MX_API_BOARD_PARAM_INVITE_MESSAGE = "message";
    /**
     * "invite_directly" and "email_off" appear nowhere else in the interface.
     */
    static public final String MX_API_BOARD_PARAM_INVITE_DIRECTLY = "invite_directly";
    static public final String MX_API_BOARD_PARAM_INVITE_EMAIL_OFF = "email_off";

    static public final String MX_API_BOARD_PARAM_IS_FAVORITE = "is_favorite";
    static public final String MX_API_BOARD_PARAM_IS_LOCAL_MODE = "is_local_mode";
    static public final String MX_API_BOARD_PARAM_FAVORITE_OR_MENTIONME_ID = "favorite_or_mentionme_id";

    /**
     * The page copy flags "copy_annotations" and "copy_comments" share the copy_ prefix.
     */
    static public final String MX_API_BOARD_PARAM_PAGES_COPY_ANNOTATIONS = "copy_annotations";
    static public final String MX_API_BOARD_PARAM_PAGES_COPY_COMMENTS = "copy_comments";

    static public final String MX_API_BOARD_PARAM_FILES = "files";
    static public final String MX_API_BOARD_PARAM_FOLDERS = "folders";
    /**
     * "folder_id" equals MX_API_BOARD_FOLDER_PARAM_FOLDER_ID. The parent folder key elsewhere is
     * "parent_folder_id", which contains "folder_id" as its suffix, so endsWith("folder_id")
     * matches both.
     */
    static public final String MX_API_BOARD_PARAM_FOLDER_ID = "folder_id";
    static public final String MX_API_BOARD_PARAM_NEW_FILE_NAME = "new_file_name";
    static public final String MX_API_BOARD_PARAM_PAGE_ID = "page_id";
    static public final String MX_API_BOARD_PARAM_PAGE_NAME = "page_name";
    static public final String MX_API_BOARD_PARAM_SEQUENCE = "sequence";
    /**
     * "temp_board_id" and the to_ keys "to_board_id", "to_file_id", "to_folder_id" and
     * "to_new_board_name" are distinct. "board_id" is a suffix of both "temp_board_id" and
     * "to_board_id".
     */
    static public final String MX_API_BOARD_PARAM_TEMP_BOARD_ID = "temp_board_id";
    static public final String MX_API_BOARD_PARAM_TO_BOARD_ID = "to_board_id";
    static public final String MX_API_BOARD_PARAM_TO_FILE_ID = "to_file_id";
    static public final String MX_API_BOARD_PARAM_TO_FOLDER_ID = "to_folder_id";
    static public final String MX_API_BOARD_PARAM_TO_NEW_BOARD_NAME = "to_new_board_name";
    static public final String MX_API_BOARD_PARAM_USERBOARD_ID = "userboard_id";

    /**
     * The file parameters include several path keys: "path", "background_path", "thumbnail_path",
     * "original_path" and "file_path". Each is a separate entry, and "path" is a suffix of all the
     * others.
     */
    static public final String MX_API_BOARD_FILE_PARAM_PATH = "path";
    static public final String MX_API_BOARD_FILE_PARAM_BACKGROUND_PATH = "background_path";
    static public final String MX_API_BOARD_FILE_PARAM_THUMBNAIL_PATH = "thumbnail_path";
    static public final String MX_API_BOARD_FILE_PARAM_ORIGINAL_PATH = "original_path";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE = "type";
    static public final String MX_API_BOARD_FILE_PARAM_WIDTH = "width";
    static public final String MX_API_BOARD_FILE_PARAM_HEIGHT = "height";
    static public final String MX_API_BOARD_FILE_PARAM_MEDIA_LENGTH = "media_length";
    static public final String MX_API_BOARD_FILE_PARAM_FILE_PATH = "file_path";
    static public final String MX_API_BOARD_FILE_PARAM_FILE_NAME = "file_name";
    static public final String MX_API_BOARD_FILE_PARAM_NAME = "name";
    static public final String MX_API_BOARD_FILE_PARAM_PARENT_ID = "parent_folder_id";
    static public final String MX_API_BOARD_FILE_PARAM_FILE_ID = "file_id";
    /**
     * "upload_id" and "upload_file_id" are separate keys. "upload_file_id" also equals
     * MX_API_BOARD_FILE_RESPONSE_UPLOAD_FILE_ID, so one key names the value in both the request
     * and the response.
     */
    static public final String MX_API_BOARD_FILE_PARAM_UPLOAD_ID = "upload_id";
    static public final String MX_API_BOARD_FILE_PARAM_UPLOAD_FILE_ID = "upload_file_id";
    static public final String MX_API_BOARD_FILE_PARAM_FEED_ID = "feed_id";
    static public final String MX_API_BOARD_FILE_PARAM_REPORT_PROGRESS = "report_progress";

    /**
     * Nine lowercase file type values follow. "url" is both a type value on one line and a key of
     * its own, MX_API_BOARD_FILE_PARAM_URL, on the next.
     */
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_NOTE = "note";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_PDF = "pdf";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_IMAGE = "image";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_VIDEO = "video";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_AUDIO = "audio";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_WEB = "web";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_WHITEBOARD = "whiteboard";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_GEO_LOCATION = "geo_location";
    static public final String MX_API_BOARD_FILE_PARAM_TYPE_URL = "url";
    static public final String MX_API_BOARD_FILE_PARAM_URL = "url";

    /**
     * The four file count requests begin with GET_FILE_; "IS_FILE_EXIST" does not. Their response
     * keys below are "is_exist", "element_count", "comment_count", "page_count" and "file_count".
     */
    static public final String MX_API_BOARD_FILE_IS_EXIST = "IS_FILE_EXIST";
    static public final String MX_API_BOARD_FILE_GET_ELEMENT_COUNT = "GET_FILE_ELEMENT_COUNT";
    static public final String MX_API_BOARD_FILE_GET_COMMENT_COUNT = "GET_FILE_COMMENT_COUNT";
    static public final String MX_API_BOARD_FILE_GET_PAGE_COUNT = "GET_FILE_PAGE_COUNT";
    static public final String MX_API_BOARD_FILE_GET_COUNT_WITH_NAME = "GET_FILE_COUNT_WITH_NAME";

    static public final String MX_API_BOARD_FOLDER_PARAM_PARENT_ID = "parent_folder_id";
    static public final String MX_API_BOARD_FOLDER_PARAM_FOLDER_ID = "folder_id";
    static public final String MX_API_BOARD_FOLDER_PARAM_NAME = "name";
    static public final String MX_API_BOARD_FOLDER_PARAM_RECURSIVELY = "recursively";

    /**
     * GET_FAVORITE_OR_MENTIONME_FEED and GET_UPLOAD_FEED_ID have the response keys
     * "upload_file_id" and "upload_feed_id" defined just below.
     */
    static public final String MX_API_BOARD_GET_FEED_BY_FAVORITE_OR_MENTIONME = "GET_FAVORITE_OR_MENTIONME_FEED";
    static public final String MX_API_BOARD_GET_UPLOAD_FEED_ID = "GET_UPLOAD_FEED_ID";

    static public final String MX_API_BOARD_FILE_RESPONSE_IS_EXIST = "is_exist";
    static public final String MX_API_BOARD_FILE_RESPONSE_ELEMENT_COUNT = "element_count";
    static public final String MX_API_BOARD_FILE_RESPONSE_COMMENT_COUNT = "comment_count";
    static public final String MX_API_BOARD_FILE_RESPONSE_PAGE_COUNT = "page_count";
    static public final String MX_API_BOARD_FILE_RESPONSE_FILE_COUNT = "file_count";

    static public final String MX_API_BOARD_FILE_RESPONSE_UPLOAD_FILE_ID = "upload_file_id";
    static public final String MX_API_BOARD_FILE_RESPONSE_UPLOAD_FEED_ID = "upload_feed_id";

    static public final String MX_API_BOARD_CREATE_TODO = "CREATE_TODO";
    static public final String MX_API_BOARD_CREATE_TODO_COMMENT = "CREATE_TODO_COMMENT";
    static public final String MX_API_BOARD_CREATE_TODO_PARAM_TODO_ID = "todo_id";
    static public final String MX_API_BOARD_ASSIGN_TODO = "ASSIGN_TODO";
    static public final String MX_API_BOARD_UPDATE_TODO = "UPDATE_TODO";
    static public final String MX_API_BOARD_DELETE_TODO = "DELETE_TODO";
    static public final String MX_API_BOARD_TODO_SET_REMINDER = "TODO_SET_REMINDER";
    static public final String MX_API_BOARD_REORDER_TODO = "BOARD_REORDER_TODO";
    /**
     * "BOARD_REORDER_TODO" is a prefix of "BOARD_REORDER_TODOS", so equals is needed to tell the
     * single and plural reorder requests apart. Both sit beside the keys "src_todo" and
     * "before_todo".
     */
    static public final String MX_API_BOARD_REORDER_TODOS = "BOARD_REORDER_TODOS";
    static public final String MX_API_BOARD_REORDER_TODO_PARAM_SRC_TODO = "src_todo";
    static public final String MX_API_BOARD_REORDER_TODO_PARAM_BEFORE_TODO = "before_todo";
    static public final String MX_API_BOARD_TODO_CREATE_REFERENCE = "TODO_CREATE_REFERENCE";
    static public final String MX_API_BOARD_TODO_DELETE_REFERENCE = "TODO_DELETE_REFERENCE";

    static public final String MX_API_BOARD_TODO_PARAM_TODO_ID = "todo_id";
    static public final String MX_API_BOARD_TODO_PARAM_NAME = "name";
    static public final String MX_API_BOARD_TODO_PARAM_NOTE = "note";
    static public final String MX_API_BOARD_TODO_PARAM_DUETIME = "due_time";
    static public final String MX_API_BOARD_TODO_PARAM_REMINDERTIME = "reminder_time";
    static public final String MX_API_BOARD_TODO_PARAM_IS_OPEN = "is_open";
    static public final String MX_API_BOARD_TODO_PARAM_IS_COMPLETE = "is_complete";
    static public final String MX_API_BOARD_TODO_PARAM_IS_FAVORITE = "is_favorite";
    static public final String MX_API_BOARD_TODO_PARAM_ASSIGNEE_ITEM_ID = "assignee_item_id";

    /**
     * The attachment types are the uppercase values "PAGE" and "FILE", stored under "type". The
     * attachment lists use the lowercase keys "pages" and "files".
     */
    static public final String MX_API_BOARD_TODO_PARAM_ATTACHMENT_PAGES = "pages";
    static public final String MX_API_BOARD_TODO_PARAM_ATTACHMENT_FILES = "files";

    static public final String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE = "type";
    static public final String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE_PAGE = "PAGE";
    static public final String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE_FILE = "FILE";

    /**
     * "CREATE_COMMENT" is a prefix of "CREATE_COMMENT_TO_BOARD", so equals is needed to tell them
     * apart. The comment parameter keys are "comment_id", "duration", "path", "rich_text" and
     * "text", and "comment_id" recurs in the meet comment roster parameter.
     */
    static public final String MX_API_BOARD_CREATE_COMMENT = "CREATE_COMMENT";
    static public final String MX_API_BOARD_UPDATE_COMMENT = "UPDATE_COMMENT";
    static public final String MX_API_BOARD_DELETE_COMMENT = "DELETE_COMMENT";
    static public final String MX_API_BOARD_UPLOAD_COMMENT = "UPLOAD_COMMENT";
    static public final String MX_API_BOARD_CREATE_INSTANT_COMMENT = "CREATE_INSTANT_COMMENT";
    static public final String MX_API_BOARD_CREATE_COMMENT_PARAM_COMMENT_ID = "comment_id";
    static public final String MX_API_BOARD_CREATE_COMMENT_PARAM_DURATION = "duration";
    static public final String MX_API_BOARD_CREATE_COMMENT_PARAM_PATH = "path";
    static public final String MX_API_BOARD_CREATE_COMMENT_PARAM_RICH_TEXT = "rich_text";
    static public final String MX_API_BOARD_CREATE_COMMENT_PARAM_TEXT = "text";

    /**
     * UPDATE_TODO_COMMENT and DELETE_TODO_COMMENT pair with CREATE_TODO_COMMENT further up.
     */
    static public final String MX_API_BOARD_UPDATE_TODO_COMMENT = "UPDATE_TODO_COMMENT";
    static public final String MX_API_BOARD_DELETE_TODO_COMMENT = "DELETE_TODO_COMMENT";

    /**
     * "UPLOAD_FILE" is a suffix of "CREATE_UPLOAD_FILE", so contains("UPLOAD_FILE") matches both.
     * The BOARD_ move, copy, reorder and merge file values start with BOARD_.
     */
    static public final String MX_API_BOARD_CREATE_FILE = "CREATE_FILE";
    static public final String MX_API_BOARD_CREATE_UPLOAD_FILE = "CREATE_UPLOAD_FILE";
    static public final String MX_API_BOARD_UPLOAD_FILE = "UPLOAD_FILE";
    static public final String MX_API_BOARD_UPLOAD_ORIGINAL_FILE = "UPLOAD_ORIGINAL_FILE";
    static public final String MX_API_BOARD_UPDATE_FILE = "UPDATE_FILE";
    static public final String MX_API_BOARD_DELETE_FILE = "DELETE_FILE";
    static public final String MX_API_BOARD_MOVE_FILE = "BOARD_MOVE_FILE";
    static public final String MX_API_BOARD_COPY_FILE = "BOARD_COPY_FILE";
    static public final String MX_API_BOARD_REORDER_FILE = "BOARD_REORDER_FILE";
    static public final String MX_API_BOARD_MERGE_FILE = "BOARD_MERGE_FILE";

    /**
     * The reorder keys follow the src/before pattern: "src_file" and "before_file", then
     * "before_page" and "src_page".
     */
    static public final String MX_API_BOARD_REORDER_FILE_PARAM_SRC_FILE = "src_file";
    static public final String MX_API_BOARD_REORDER_FILE_PARAM_BEFORE_FILE = "before_file";
    static public final String MX_API_BOARD_REORDER_PAGE_PARAM_BEFORE_PAGE = "before_page";
    static public final String MX_API_BOARD_REORDER_PAGE_PARAM_SRC_PAGE = "src_page";

    /**
     * The folder values use a verb-first form for create, update and delete, and the BOARD_ form
     * for move and copy.
     */
    static public final String MX_API_BOARD_CREATE_FOLDER = "CREATE_FOLDER";
    static public final String MX_API_BOARD_UPDATE_FOLDER = "UPDATE_FOLDER";
    static public final String MX_API_BOARD_DELETE_FOLDER = "DELETE_FOLDER";
    static public final String MX_API_BOARD_MOVE_FOLDER = "BOARD_MOVE_FOLDER";
    static public final String MX_API_BOARD_COPY_FOLDER = "BOARD_COPY_FOLDER";

    static public final String MX_API_BOARD_REORDER_PAGE = "BOARD_REORDER_PAGE";

    /**
     * "resource_id" in the copy resource parameter equals the share parameter, and "feed_id"
     * equals the board common and file feed parameters.
     */
    static public final String MX_API_BOARD_COPY_TODO = "BOARD_COPY_TODO";
    static public final String MX_API_BOARD_COPY_TODO_PARAM_TODO_ID = "todo_id";

    static public final String MX_API_BOARD_COPY_RESOURCE = "BOARD_COPY_RESOURCE";
    static public final String MX_API_BOARD_COPY_RESOURCE_PARAM_RESOURCE_ID = "resource_id";
    static public final String MX_API_BOARD_COPY_RESOURCE_PARAM_FEED_ID = "feed_id";

    static public final String MX_API_BOARD_DELETE_RESOURCE = "BOARD_DELETE_RESOURCE";

    /**
     * "UPLOAD_COPIED_TEMP_BOARD_PAGE" is a prefix of "UPLOAD_COPIED_TEMP_BOARD_PAGE_ELEMENT", so
     * equals is needed to tell them apart. The two tag values are "TO_PAGE" and "SRC_PAGE".
     */
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE = "COPY_TEMP_BOARD_PAGE";
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE_CREATE = "CREATE_COPIED_TEMP_BOARD_PAGE";
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE_UPLOAD = "UPLOAD_COPIED_TEMP_BOARD_PAGE";
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE_UPLOAD_ELEMENT = "UPLOAD_COPIED_TEMP_BOARD_PAGE_ELEMENT";
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE_TAG_TO_PAGE = "TO_PAGE";
    static public final String MX_API_BOARD_COPY_TEMP_BOARD_PAGE_TAG_SRC_PAGE = "SRC_PAGE";

    /**
     * CREATE_TEMP_BOARD and DELETE_TEMP_BOARD relate to "temp_board_id" only by name; nothing here
     * binds them.
     */
    static public final String MX_API_TEMP_BOARD_CREATE = "CREATE_TEMP_BOARD";
    static public final String MX_API_TEMP_BOARD_DELETE = "DELETE_TEMP_BOARD";

    /**
     * The page comment values embed PAGE_ between the verb and COMMENT, so they differ from the
     * board comment values CREATE_COMMENT, UPDATE_COMMENT, DELETE_COMMENT and UPLOAD_COMMENT.
     */
    static public final String MX_API_BOARD_PAGE_CREATE_COMMENT = "CREATE_PAGE_COMMENT";
    static public final String MX_API_BOARD_PAGE_UPDATE_COMMENT = "UPDATE_PAGE_COMMENT";
    static public final String MX_API_BOARD_PAGE_DELETE_COMMENT = "DELETE_PAGE_COMMENT";
    static public final String MX_API_BOARD_PAGE_UPLOAD_COMMENT = "UPLOAD_PAGE_COMMENT";

    static public final String MX_API_BOARD_CREATE_EMPTY_FILE = "CRAETE_EMPTY_FILE";

    /**
     * MX_API_PAGE_PARAM_NEW_NAME and MX_API_FILE_PARAM_NEW_NAME both hold "new_name".
     */
    static public final String MX_API_PAGE_PARAM_NEW_NAME = "new_name";

    static public final String MX_API_FILE_PARAM_NEW_NAME = "new_name";

    static public final String MX_API_FILE_UPDATE_FILE = "FILE_PAGE";

    /**
     * FEED_SET_FAVORITE and FEED_REMOVE_FAVORITE differ only in the verb.
     */
    static public final String MX_API_FEED_SET_FAVORITE = "FEED_SET_FAVORITE";
    static public final String MX_API_FEED_REMOVE_FAVORITE = "FEED_REMOVE_FAVORITE";

    /**
     * Page
     */
    static public final String MX_API_PAGE_UPDATE_PAGE = "UPDATE_PAGE";
    /**
     * "UPDATE_PAGE" on the line above is a prefix of this value and of "UPDATE_PAGE_VECTOR", and
     * it differs from the board request "BOARD_UPDATE_PAGE". equals is needed to tell these apart.
     */
    static public final String MX_API_PAGE_UPDATE_PAGE_TEMP_THUMBNAIL = "UPDATE_PAGE_TEMP_THUMBNAIL";
    static public final String MX_API_PAGE_UPDATE_PAGE_VECTOR = "UPDATE_PAGE_VECTOR";
    /**
     * The vector update keys are "file_path", equal to the board file parameter, and
     * "generate_feed", which appears only here.
     */
    static public final String MX_API_PAGE_UPDATE_PAGE_VECTOR_PARAM_FILE_PATH = "file_path";
    static public final String MX_API_PAGE_UPDATE_PAGE_VECTOR_PARAM_GENERATE_FEED = "generate_feed";
    /**
     * REQUEST_PAGE_EDITOR_LOCK and REMOVE_PAGE_EDITOR_LOCK differ only in the first word.
     */
    static public final String MX_API_PAGE_REQUEST_PAGE_EDITOR_LOCK = "REQUEST_PAGE_EDITOR_LOCK";
    static public final String MX_API_PAGE_REMOVE_PAGE_EDITOR_LOCK = "REMOVE_PAGE_EDITOR_LOCK";
    /**
     * The four element values follow the verb-first form: CREATE_, UPDATE_, DELETE_ and
     * UPLOAD_PAGE_ELEMENT.
     */
    static public final String MX_API_PAGE_CREATE_ELEMENT = "CREATE_PAGE_ELEMENT";
    static public final String MX_API_PAGE_UPDATE_ELEMENT = "UPDATE_PAGE_ELEMENT";
    static public final String MX_API_PAGE_DELETE_ELEMENT = "DELETE_PAGE_ELEMENT";
    static public final String MX_API_PAGE_UPLOAD_ELEMENT = "UPLOAD_PAGE_ELEMENT";
    /**
     * "rotate" equals the page property key, which sits beside "thumbnail_rotate".
     * "temp_thumbnail" appears only here.
     */
    static public final String MX_API_PAGE_PARAM_ROTATE = "rotate";
    static public final String MX_API_PAGE_PARAM_TEMP_THUMBNAIL = "temp_thumbnail";
    static public final String MX_API_PAGE_PARAM_RESOURCE_NAMES = "resource_names";
    static public final String MX_API_PAGE_PARAM_RESOURCE_PATHS = "resource_paths";
    /**
     * "svg_tag" is a prefix of "svg_tags" and of the property key "svg_tag_type". TAG_TYPE holds
     * uppercase "TYPE" while ELEMENT_TYPE holds "type", so equalsIgnoreCase would merge them;
     * "types" is the plural key.
     */
    static public final String MX_API_PAGE_PARAM_ELEMENT_SVG_TAG = "svg_tag";
    static public final String MX_API_PAGE_PARAM_ELEMENT_SVG_TAGS = "svg_tags";
    static public final String MX_API_PAGE_PARAM_ELEMENT_TAG_TYPE = "TYPE";
    static public final String MX_API_PAGE_PARAM_ELEMENT_TYPE = "type";
    static public final String MX_API_PAGE_PARAM_ELEMENT_TYPES = "types";

    /**
     * The three GET_RESOURCE_ values share that prefix. "HAS_RESOURCE" differs from the property
     * key "has_resource" only in case.
     */
    static public final String MX_API_PAGE_ELEMENT_API_HAS_RESOURCE = "HAS_RESOURCE";
    static public final String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_PATH = "GET_RESOURCE_PATH";
    static public final String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_SIZE = "GET_RESOURCE_SIZE";
    static public final String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_CONTENT_TYPE = "GET_RESOURCE_CONTENT_TYPE";
    static public final String MX_API_PAGE_ELEMENT_PARAM_RESOURCE_NAME = "resource_name";

    /**
     * Meet
     */
    static public final String MX_API_MEET_UPDATE = "UPDATE_MEET";
    /**
     * The meet request values are uppercase tokens; DELETE_MEET and UPDATE_MEET use the verb-first
     * form, and MEET_INVITE is a prefix of MEET_INVITE_IN_MEET.
     */
    static public final String MX_API_MEET_DELETE = "DELETE_MEET";
    static public final String MX_API_MEET_INVITE = "MEET_INVITE";
    static public final String MX_API_MEET_INVITE_IN_MEET = "MEET_INVITE_IN_MEET";
    /**
     * MATCH_ROSTER, RECLAIM_HOST, SET_HOST, SET_PRESENTER and ROSTER_SET_TAG are separate values,
     * and "SET_HOST" is contained in neither of the others.
     */
    static public final String MX_API_MEET_MATCH_ROSTER = "MATCH_ROSTER";
    static public final String MX_API_MEET_RECLAIM_HOST = "RECLAIM_HOST";
    static public final String MX_API_MEET_SET_HOST = "SET_HOST";
    static public final String MX_API_MEET_SET_PRESENTER = "SET_PRESENTER";
    static public final String MX_API_MEET_SET_ROSTER_TAG = "ROSTER_SET_TAG";
    /**
     * The page and desktop sharing requests come as START_ and STOP_ pairs.
     * SET_DESKTOP_SHARING_STATE is a separate value sent with the "state" parameter.
     */
    static public final String MX_API_MEET_SWITCH_PAGE = "SWITCH_PAGE";
    static public final String MX_API_MEET_START_PAGE_SHARING = "START_PAGE_SHARING";
    static public final String MX_API_MEET_STOP_PAGE_SHARING = "STOP_PAGE_SHARING";
    static public final String MX_API_MEET_START_DESKTOP_SHARING = "START_DESKTOP_SHARING";
    static public final String MX_API_MEET_STOP_DESKTOP_SHARING = "STOP_DESKTOP_SHARING";
    static public final String MX_API_MEET_SET_DESKTOP_SHARING_STATE = "SET_DESKTOP_SHARING_STATE";
    /**
     * SET_RECORDING_STATE and SAVE_RECORDING go with the recording parameters "name", "state" and
     * "to_board" further down.
     */
    static public final String MX_API_MEET_SET_RECORDING_STATE = "SET_RECORDING_STATE";
    static public final String MX_API_MEET_SAVE_RECORDING = "SAVE_RECORDING";
    static public final String MX_API_MEET_SET_VIDEO_STATE = "SET_VIDEO_STATE";
    /**
     * CREATE_TEMP_LIVE_BOARD differs from the group request CREATE_LIVE_BOARD; neither contains
     * the other.
     */
    static public final String MX_API_MEET_CREATE_TEMP_LIVE_BOARD = "CREATE_TEMP_LIVE_BOARD";
    static public final String MX_API_MEET_MOVE_LASER_POINTER = "MOVE_LASER_POINTER";
    static public final String MX_API_MEET_MOVE_LASER_POINTER_X = "px";
    static public final String MX_API_MEET_MOVE_LASER_POINTER_Y = "py";
    static public final String MX_API_MEET_CLEAR_LASER_POINTER = "CLEAR_LASER_POINTER";
    /**
     * The comment roster keys are "comment_id" and "roster_id", and
     * MX_API_MEET_ROSTER_PARAM_IS_DELETED is another holder of "is_deleted".
     */
    static public final String MX_API_MEET_GET_COMMENT_ROSTER = "GET_COMMENT_ROSTER";
    static public final String MX_API_MEET_GET_COMMENT_ROSTER_PARAM_COMMENT_ID = "comment_id";
    static public final String MX_API_MEET_GET_COMMENT_ROSTER_PARAM_ROSTER_ID = "roster_id";
    static public final String MX_API_MEET_ROSTER_PARAM_IS_DELETED = "is_deleted";

    /**
     * "MUTE" is a prefix of "MUTE_ALL" and a suffix of "UNMUTE", so equals is needed to separate
     * the three. The audio parameters are "mute", "roster_id", "roster_ids" and "ssrc", the last
     * equal to the roster property key.
     */
    static public final String MX_API_MEET_AUDIO_JOIN = "JOIN_AUDIO";
    static public final String MX_API_MEET_AUDIO_LEAVE = "LEAVE_AUDIO";
    static public final String MX_API_MEET_AUDIO_MUTE = "MUTE";
    static public final String MX_API_MEET_AUDIO_UNMUTE = "UNMUTE";
    static public final String MX_API_MEET_AUDIO_MUTE_ALL = "MUTE_ALL";
    static public final String MX_API_MEET_AUDIO_PARAM_MUTE = "mute";
    static public final String MX_API_MEET_AUDIO_PARAM_ROSTER_ID = "roster_id";
    static public final String MX_API_MEET_AUDIO_PARAM_ROSTER_IDS = "roster_ids";
    static public final String MX_API_MEET_AUDIO_PARAM_SSRC = "ssrc";

    /**
     * JOIN_VIDEO and LEAVE_VIDEO put the verb first, while VIDEO_UPDATE_STATUS,
     * VIDEO_UPDATE_BROADCAST and VIDEO_STOP_ALL_BROADCAST start with VIDEO_. "broadcast" is
     * contained in the roster key "is_broadcast".
     */
    static public final String MX_API_MEET_VIDEO_JOIN = "JOIN_VIDEO";
    static public final String MX_API_MEET_VIDEO_LEAVE = "LEAVE_VIDEO";
    static public final String MX_API_MEET_VIDEO_UPDATE_STATUS = "VIDEO_UPDATE_STATUS";
    static public final String MX_API_MEET_VIDEO_UPDATE_BROADCAST = "VIDEO_UPDATE_BROADCAST";
    static public final String MX_API_MEET_VIDEO_STOP_ALL_BROADCAST = "VIDEO_STOP_ALL_BROADCAST";
    static public final String MX_API_MEET_VIDEO_PARAM_BROADCAST = "broadcast";

    /**
     * POST_LOG goes with "log", "message" and "platform". "message" equals several other message
     * keys.
     */
    static public final String MX_API_MEET_POST_LOG = "POST_LOG";
    static public final String MX_API_MEET_POST_LOG_PARAM_LOG = "log";
    static public final String MX_API_MEET_POST_LOG_PARAM_MESSAGE = "message";
    static public final String MX_API_MEET_POST_LOG_PARAM_PLATFORM = "platform";

    /**
     * "board_id" and "original_board_id" are separate meet parameters. The scheduled start and end
     * keys equal the user board schedule keys.
     */
    static public final String MX_API_MEET_PARAM_KEY = "meet_key";
    static public final String MX_API_MEET_PARAM_BOARD_ID = "board_id";
    static public final String MX_API_MEET_PARAM_ORIGINAL_BOARD_ID = "original_board_id";
    static public final String MX_API_MEET_PARAM_TOPIC = "topic";
    static public final String MX_API_MEET_PARAM_AGENDA = "agenda";
    static public final String MX_API_MEET_PARAM_AUTO_RECORDING = "auto_recording";
    static public final String MX_API_MEET_PARAM_IS_FLEXIBLE = "is_flexible";
    static public final String MX_API_MEET_PARAM_SCHEDULED_START_TIME = "scheduled_start_time";
    static public final String MX_API_MEET_PARAM_SCHEDULED_END_TIME = "scheduled_end_time";
    static public final String MX_API_MEET_PARAM_MY_ROSTER_NAME = "my_roster_name";
    /**
     * "roster_id" is held by five constants: this one, the host and presenter parameter, the audio
     * roster parameter and the comment roster parameter.
     */
    static public final String MX_API_MEET_PARAM_ROSTER_ID = "roster_id";
    static public final String MX_API_MEET_PARAM_ROSTER_TAG = "tag";
    static public final String MX_API_MEET_PARAM_SET_HOST_PRESENTER_ROSTER_ID = "roster_id";
    /**
     * Four meet parameters hold "page_id": switch page, desktop sharing, laser pointer and video.
     */
    static public final String MX_API_MEET_PARAM_SWITCH_PAGE_ID = "page_id";
    static public final String MX_API_MEET_PARAM_DESKTOP_SHARING_PAGE_ID = "page_id";
    static public final String MX_API_MEET_PARAM_DESKTOP_SHARING_STATE = "state";
    static public final String MX_API_MEET_PARAM_LASER_POINTER_PAGE_ID = "page_id";
    static public final String MX_API_MEET_PARAM_RECORDING_NAME = "name";
    static public final String MX_API_MEET_PARAM_RECORDING_STATE = "state";
    static public final String MX_API_MEET_PARAM_RECORDING_TO_BOARD = "to_board";
    static public final String MX_API_MEET_PARAM_VIDEO_PAGE_ID = "page_id";
    static public final String MX_API_MEET_PARAM_VIDEO_STATE = "state";
    static public final String MX_API_MEET_PARAM_VIDEO_TIMESTAMP = "timestamp";
    /**
     * The meet invite keys "emails", "user_ids", "unique_ids", "team_ids", "message", "org_id" and
     * "cross_org_unique_ids" have the same texts as the board invite and conversation keys.
     */
    static public final String MX_API_MEET_PARAM_INVITE_EMAILS = "emails";
    static public final String MX_API_MEET_PARAM_INVITE_USERIDS = "user_ids";
    static public final String MX_API_MEET_PARAM_INVITE_UNIQUEIDS = "unique_ids";
    static public final String MX_API_MEET_PARAM_INVITE_TEAMIDS = "team_ids";
    static public final String MX_API_MEET_PARAM_INVITE_MESSAGE = "message";
    static public final String MX_API_MEET_PARAM_INVITE_CROSS_ORG_ID = "org_id";
    static public final String MX_API_MEET_PARAM_INVITE_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";

    /** ppe defined
     *
     */
    static public final String MX_PPE_ME_USER_ID = "user_id";
    /**
     * The ppe me keys define "picture2x" and "picture4x" but no plain "picture". "name" and
     * "unique_id" equal the ppe user keys.
     */
    static public final String MX_PPE_ME_USER_UNIQUEID = "unique_id";
    static public final String MX_PPE_ME_NAME = "name";
    static public final String MX_PPE_ME_DIVISION = "division";
    static public final String MX_PPE_ME_DEPARTMENT = "department";
    static public final String MX_PPE_ME_PICTURE2X = "picture2x";
    static public final String MX_PPE_ME_PICTURE4X = "picture4x";
    /**
     * MX_PPE_ME_PRESENTER holds "is_presence", which is a different key from the meet
     * "is_presenter".
     */
    static public final String MX_PPE_ME_PRESENTER = "is_presence";
    static public final String MX_PPE_ME_IS_MYSELF = "is_myself";
    static public final String MX_PPE_ME_IS_ONLINE = "is_online";
    /**
     * "is_email_verified", "is_disabled" and "is_myself" each equal the ppe user key with the same
     * name, and "is_myself" also equals the meet roster key.
     */
    static public final String MX_PPE_ME_IS_EMAIL_VERIFIED = "is_email_verified";
    static public final String MX_PPE_ME_IS_ORG_OWNER = "is_org_owner";
    static public final String MX_PPE_ME_IS_ORG_INVITED = "is_org_invited";
    static public final String MX_PPE_ME_IS_BELRAZO_USER = "is_belrazo_user";
    static public final String MX_PPE_ME_IS_DISABLED = "is_disabled";
    /**
     * The org keys "org_id", "org_name", "org_type" and "org_tags" share the org_ prefix.
     * "org_name" also equals the cloud storage status key.
     */
    static public final String MX_PPE_ME_ORG_GROUP_ID = "org_id";
    static public final String MX_PPE_ME_ORG_GROUP_NAME = "org_name";
    static public final String MX_PPE_ME_ORG_GROUP_TYPE = "org_type";
    static public final String MX_PPE_ME_ORG_TAGS = "org_tags";
    static public final String MX_PPE_ME_ORG_HAS_BRANDING = "org_has_branding";
    static public final String MX_PPE_ME_ORG_BRANDING_BINDER_COVER_PATH = "branding_binder_cover_path";
    static public final String MX_PPE_ME_ORG_BRANDING_RECORDING_WATER_MARK_PATH = "branding_record_water_mark_path";
    /**
     * "badge_number" differs from the GCM key "badge". "member_type" equals
     * MX_PPE_USER_MEMBER_TYPE.
     */
    static public final String MX_PPE_ME_BADGE_NUMBER = "badge_number";
    static public final String MX_PPE_ME_MUMBER_TYPE = "member_type";
    /**
     * "teams" here equals the RETLIST property value "teams".
     */
    static public final String MX_PPE_ME_TEAMS = "teams";

    /**
     * The ppe user keys repeat many ppe me texts, including "user_id", "unique_id", "name",
     * "division" and "department".
     */
    static public final String MX_PPE_USER_ID = "user_id";
    static public final String MX_PPE_USER_UNIQUEID = "unique_id";
    static public final String MX_PPE_USER_NAME = "name";
    static public final String MX_PPE_USER_FIRST_NAME = "first_name";
    static public final String MX_PPE_USER_LAST_NAME = "last_name";
    static public final String MX_PPE_USER_EMAIL = "email";
    static public final String MX_PPE_USER_PHONE_NUMBER = "phone_number";
    static public final String MX_PPE_USER_TIMEZONE = "timezone";
    static public final String MX_PPE_USER_PICTURE = "picture";
    static public final String MX_PPE_USER_PICTURE2x = "picture2x";
    static public final String MX_PPE_USER_PICTURE4x = "picture4x";
    static public final String MX_PPE_USER_TYPE = "type";
    static public final String MX_PPE_USER_IS_BELRAZO_USER = "is_belrazo_user";
    static public final String MX_PPE_USER_IS_MYSELF = "is_myself";
    static public final String MX_PPE_USER_IS_DISABLED = "is_disabled";
    static public final String MX_PPE_USER_IS_EMAIL_VERIFIED = "is_email_verified";
    /**
     * The ppe user group has three online keys: "is_user_online", "is_online" and
     * "is_push_Online". The last keeps an uppercase O, so lowercase "is_push_online" would not
     * match.
     */
    static public final String MX_PPE_USER_IS_USER_ONLINE = "is_user_online";
    static public final String MX_PPE_USER_DIVISION = "division";
    static public final String MX_PPE_USER_DEPARTMENT = "department";
    static public final String MX_PPE_USER_FACEBOOK_ID = "facebook_id";
    static public final String MX_PPE_USER_IS_ONLINE = "is_online";
    static public final String MX_PPE_USER_IS_PUSH_ONLINE = "is_push_Online";
    static public final String MX_PPE_USER_MEMBER_TYPE = "member_type";
    /**
     * MX_PPE_USER_TEAM holds "group" and MX_PPE_USER_TEAM_ID holds "group_id", the same text as
     * MX_API_GROUP_PARAM_GROUP_ITEM_ID, while the team name key is "team_name". Team data is
     * therefore read partly under group keys.
     */
    static public final String MX_PPE_USER_TEAM = "group";
    static public final String MX_PPE_USER_TEAM_NMAE = "team_name";
    static public final String MX_PPE_USER_TEAM_ID = "group_id";

    /**
     * The user group keys are "id", "name", "is_owner", "type", "members_count" and
     * "created_time". "is_owner" and "members_count" equal the user board, group user and board
     * keys with the same text.
     */
    static public final String MX_PPE_USER_GROUP_ID = "id";
    static public final String MX_PPE_USER_GROUP_NMAE = "name";
    static public final String MX_PPE_USER_GROUP_IS_OWNER = "is_owner";
    static public final String MX_PPE_USER_GROUP_TYPE = "type";
    static public final String MX_PPE_USER_GROUP_MEMBERS_COUNT = "members_count";
    static public final String MX_PPE_USER_GROUP_CREATED_TIME = "created_time";

    /**
     * Of the eighteen capability keys, eleven end in _max. Three are allow_meet_ flags for
     * recording, VoIP and telephony; "monthly_upload_current" and "monthly_upload_time_left" sit
     * beside "monthly_upload_max"; the rest are "client_max_body_size" and
     * "require_domain_suffix".
     */
    static public final String MX_PPE_USER_CAP_SESSION_USERS_MAX = "session_users_max";
    static public final String MX_PPE_USER_CAP_BOARD_USERS_MAX = "board_users_max";
    static public final String MX_PPE_USER_CAP_TEAM_MEMBERS_MAX = "team_members_max";
    static public final String MX_PPE_USER_CAP_USER_BOARDS_MAX = "user_boards_max";
    static public final String MX_PPE_USER_CAP_GROUP_BOARDS_MAX = "group_boards_max";
    static public final String MX_PPE_USER_CAP_BOARD_PAGES_MAX = "board_pages_max";
    static public final String MX_PPE_USER_CAP_CLIENT_MAX_BOBY_SIZE = "client_max_body_size";
    static public final String MX_PPE_USER_CAP_BOARD_HISTORY_MAX = "board_history_max";
    static public final String MX_PPE_USER_CAP_MEET_DURATION_MAX = "meet_duration_max";
    static public final String MX_PPE_USER_CAP_ALLOW_MEET_RECORDING = "allow_meet_recording";
    static public final String MX_PPE_USER_CAP_USER_CLOUND_MAX = "user_cloud_max";
    static public final String MX_PPE_USER_CAP_USER_AGENT_MAX = "user_agent_max";
    static public final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_MAX = "monthly_upload_max";
    static public final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_CURRENT = "monthly_upload_current";
    static public final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_TIME_LEFT = "monthly_upload_time_left";
    static public final String MX_PPE_USER_CAP_ALLOW_MEET_VOIP = "allow_meet_voip";
    static public final String MX_PPE_USER_CAP_ALLOW_MEET_TELEPHONY = "allow_meet_telephony";
    static public final String MX_PPE_USER_CAP_REQUIRE_DOMAIN_SUFFIX = "require_domain_suffix";

    /**
     * The category keys are "name", "boards_count", "category_type" and "order_number".
     * "boards_count" differs from the board key "members_count" only in its first word.
     */
    static public final String MX_PPE_USER_CATEGORY_NAME = "name";
    static public final String MX_PPE_USER_CATEGORY_BOARDS_COUNT = "boards_count";
    static public final String MX_PPE_USER_CATEGORY_TYPE = "category_type";
    static public final String MX_PPE_USER_CATEGORY_ORDER_NUMBER = "order_number";

    static public final String MX_PPE_USER_BOARD_INNER_BOARD_ID = "inner_board_id";
    static public final String MX_PPE_USER_BOARD_BOARD_ID = "board_id";
    static public final String MX_PPE_USER_BOARD_BOARD_NAME = "name";
    static public final String MX_PPE_USER_BOARD_SEQUENCE = "sequence";
    static public final String MX_PPE_USER_BOARD_ACCESS_TYPE = "access_type";
    static public final String MX_PPE_USER_BOARD_STATUS = "status";
    static public final String MX_PPE_USER_BOARD_CREATED_TIME = "created_time";
    static public final String MX_PPE_USER_BOARD_UPDATED_TIME = "updated_time";
    /**
     * "last_feed" is a prefix of "last_feed_timestamp", so equals is needed to tell them apart;
     * "last_feed" also equals the board property key.
     */
    static public final String MX_PPE_USER_BOARD_LAST_FEED = "last_feed";
    static public final String MX_PPE_USER_BOARD_LAST_FEED_TIMESTAMP = "last_feed_timestamp";
    /**
     * The five totals, "total_todos", "total_pages", "total_open_todos", "total_comments" and
     * "total_members", share the total_ prefix. "total_open_todos" is not a prefix match for
     * "total_todos".
     */
    static public final String MX_PPE_USER_BOARD_TOTAL_TODOS = "total_todos";
    static public final String MX_PPE_USER_BOARD_TOTAL_PAGES = "total_pages";
    static public final String MX_PPE_USER_BOARD_TOTAL_OPEN_TODOS = "total_open_todos";
    static public final String MX_PPE_USER_BOARD_TOTAL_COMMENTS = "total_comments";
    static public final String MX_PPE_USER_BOARD_TOTAL_MEMBERS = "total_members";
    /**
     * "cover_path" and "has_cover" equal the board property keys and, for "cover_path", the board
     * parameter. "cover_cache_path" appears only here.
     */
    static public final String MX_PPE_USER_BOARD_COVER_PATH = "cover_path";
    static public final String MX_PPE_USER_BOARD_COVER_CACHE_PATH = "cover_cache_path";
    static public final String MX_PPE_USER_BOARD_HAS_COVER = "has_cover";
    static public final String MX_PPE_USER_BOARD_IS_FAVORITE = "is_favorite";
    /**
     * "isconversation" has no underscore, unlike "is_meet" and most other flags.
     */
    static public final String MX_PPE_USER_BOARD_IS_CONVERSATION = "isconversation";
    static public final String MX_PPE_USER_BOARD_IS_MEET = "is_meet";
    /**
     * The meet keys on user boards carry a meet_ prefix, as in "meet_session_key" and
     * "meet_start_time", except the schedule keys, which hold the unprefixed
     * "scheduled_start_time" and "scheduled_end_time" used by meet parameters.
     */
    static public final String MX_PPE_USER_BOARD_MEET_SESSION_KEY = "meet_session_key";
    static public final String MX_PPE_USER_BOARD_MEET_URL = "meet_url";
    static public final String MX_PPE_USER_BOARD_MEET_START_TIME = "meet_start_time";
    static public final String MX_PPE_USER_BOARD_MEET_END_TIME = "meet_end_time";
    static public final String MX_PPE_USER_BOARD_MEET_SCHEDULE_START_TIME = "scheduled_start_time";
    static public final String MX_PPE_USER_BOARD_MEET_SCHEDULE_END_TIME = "scheduled_end_time";
    static public final String MX_PPE_USER_BOARD_IS_MEET_STARTED = "is_meet_started";
    static public final String MX_PPE_USER_BOARD_IS_MEET_ENDED = "is_meet_ended";
    static public final String MX_PPE_USER_BOARD_FEED_UNREAD_COUNT = "feed_unread_count";
    /**
     * The notification keys are "is_send_notification_off" and "is_notification_off", and the
     * board group repeats both with identical texts.
     */
    static public final String MX_PPE_USER_BOARD_IS_SEND_NORIFICATION_OFF = "is_send_notification_off";
    static public final String MX_PPE_USER_BOARD_IS_RECEIVE_NORIFICATION_OFF = "is_notification_off";
    static public final String MX_PPE_USER_BOARD_CATEGORY = "category";
    static public final String MX_PPE_USER_BOARD_OWNER = "owner";
    static public final String MX_PPE_USER_BOARD_IS_OWNER = "is_owner";
    /**
     * "meet_record_resource" equals MX_PPE_BOARD_MEET_RESOURCE.
     */
    static public final String MX_PPE_USER_BOARD_MEET_RESOURCE = "meet_record_resource";
    static public final String MX_PPE_USER_BOARD_IS_BUSINESS_LIBRARY = "is_business_library";
    static public final String MX_PPE_USER_BOARD_IS_RESTRICTED = "is_restricted";
    static public final String MX_PPE_USER_BOARD_IS_DELETED = "is_deleted";
    static public final String MX_PPE_USER_BOARD_MEET_AGENDA = "meet_agenda";
    static public final String MX_PPE_USER_BOARD_TODO_ASSIGN_TO_ME = "assign_to_me_todo";
    static public final String MX_PPE_USER_BOARD_ACCESSED_TIME = "accessed_time";

    /**
     * "owner" equals the user board owner key.
     */
    static public final String MX_PPE_BOARD_OWNER = "owner";

    /**
     * "user_board" has an underscore, unlike the feed key "userboard", so the two are different
     * entries.
     */
    static public final String MX_PPE_BOARD_USER_BOARD = "user_board";
    static public final String MX_PPE_BOARD_NAME = "name";
    static public final String MX_PPE_BOARD_DESCRIPTION = "description";
    static public final String MX_PPE_BOARD_ACCESS_TYPE = "access_type";
    static public final String MX_PPE_BOARD_AUTO_RECORD_STATE = "auto_recording";
    /**
     * "revision", "self_member" and "email_address" appear only in this group; "members_count"
     * equals the user group key.
     */
    static public final String MX_PPE_BOARD_REVISION = "revision";
    static public final String MX_PPE_BOARD_MEMBERS_COUNT = "members_count";
    static public final String MX_PPE_BOARD_SELF_MEMBER = "self_member";
    static public final String MX_PPE_BOARD_EMAIL_ADDRESS = "email_address";
    static public final String MX_PPE_BOARD_IS_SEND_NORIFICATION_OFF = "is_send_notification_off";
    static public final String MX_PPE_BOARD_IS_RECEIVE_NORIFICATION_OFF = "is_notification_off";
    static public final String MX_PPE_BOARD_HAS_COVER = "has_cover";
    static public final String MX_PPE_BOARD_COVER_PATH = "cover_path";
    static public final String MX_PPE_BOARD_COMMENT_COUNT = "comment_count";
    static public final String MX_PPE_BOARD_MEET_RESOURCE = "meet_record_resource";
    /**
     * MX_PPE_BOARD_IS_LOCAL_MODEL holds "is_local_mode", the same literal as the board parameter.
     */
    static public final String MX_PPE_BOARD_IS_LOCAL_MODEL = "is_local_mode";
    static public final String MX_PPE_BOARD_IS_RESTRICTED = "is_restricted";
    static public final String MX_PPE_BOARD_LAST_FEED = "last_feed";

    /**
     * The binder user keys are "access_type" and "status", both texts shared with other groups.
     */
    static public final String MX_PPE_BINDER_USER_ACCESS_TYPE = "access_type";
    static public final String MX_PPE_BINDER_USER_STATUS = "status";

    /**
     * "page_count" equals the file response key. "original_resource" equals the page and feed
     * keys, and "first_page" equals the feed key.
     */
    static public final String MX_PPE_FILE_NAME = "name";
    static public final String MX_PPE_FILE_PAGE_COUNT = "page_count";
    static public final String MX_PPE_FILE_ORIGINAL_RESOURCE = "original_resource";
    static public final String MX_PPE_FILE_FIRST_PAGE = "first_page";
    static public final String MX_PPE_FILE_PAGES = "pages";
    static public final String MX_PPE_FILE_UPDATED_TIME = "updated_time";
    static public final String MX_PPE_FILE_PARENT = "parent";
    static public final String MX_PPE_FILE_BINDER_ID = "board_id";
    /**
     * The server flags are "is_server_file", "is_server_page", "is_server_feed", "is_server_todo"
     * and "is_server_comment"; the resource flag is instead "is_sync_to_server".
     */
    static public final String MX_PPE_FILE_IS_SERVER_FILE = "is_server_file";
    static public final String MX_PPE_FILE_IS_DELETED = "is_deleted";

    /**
     * "comments_count" differs from the feed's "page_comments_count", and "elements_count" differs
     * from the response key "element_count".
     */
    static public final String MX_PPE_PAGE_NAME = "name";
    static public final String MX_PPE_PAGE_COMMENTS_COUNT = "comments_count";
    static public final String MX_PPE_PAGE_ELEMENTS_COUNT = "elements_count";
    static public final String MX_PPE_PAGE_NUMBER = "page_number";
    static public final String MX_PPE_PAGE_HEIGHT = "height";
    static public final String MX_PPE_PAGE_WIDTH = "width";
    /**
     * The thumbnail keys are "has_thumbnail", "thumbnail_path" and "thumbnail_rotate"; "rotate" is
     * the page's own rotation key and a suffix of "thumbnail_rotate".
     */
    static public final String MX_PPE_PAGE_HAS_THUMBNAIL = "has_thumbnail";
    static public final String MX_PPE_PAGE_ROTATE = "rotate";
    static public final String MX_PPE_PAGE_THUMBNAIL_PATH = "thumbnail_path";
    static public final String MX_PPE_PAGE_TAGS = "page_tags";
    static public final String MX_PPE_PAGE_HAS_BACKGROUND = "has_background";
    static public final String MX_PPE_PAGE_BACKGROUND_PATH = "background_path";
    static public final String MX_PPE_PAGE_THUMBNAIL_ROTATE = "thumbnail_rotate";
    static public final String MX_PPE_PAGE_UPDATED_TIME = "updated_time";
    static public final String MX_PPE_PAGE_URL = "url";
    /**
     * The six vector keys share the vector_ prefix, and "has_vector" is separate from them.
     */
    static public final String MX_PPE_PAGE_VECTOR_RESOURCE_NAME = "vector_resource_name";
    static public final String MX_PPE_PAGE_VECTOR_RESOURCE_CONTENTTYPE = "vector_resource_content_type";
    static public final String MX_PPE_PAGE_VECTOR_URL = "vector_url";
    static public final String MX_PPE_PAGE_VECTOR_DURATION = "vector_duration";
    static public final String MX_PPE_PAGE_VECTOR_SIZE = "vector_size";
    static public final String MX_PPE_PAGE_VECTOR_PATH = "vector_path";
    static public final String MX_PPE_PAGE_HAS_VECTOR = "has_vector";
    /**
     * The original resource keys are "has_original_resource", "original_resource",
     * "original_resource_name" and "original_resource_sequence"; "original_resource" is a prefix
     * of the last two. The image keys are "original_image_path" and "has_original_image".
     */
    static public final String MX_PPE_PAGE_HAS_ORIGINAL_RESOURCE = "has_original_resource";
    static public final String MX_PPE_PAGE_ORIGINAL_RESOURCE = "original_resource";
    static public final String MX_PPE_PAGE_ORIGINAL_IMAGE_PATH = "original_image_path";
    static public final String MX_PPE_PAGE_HAS_ORIGINAL_IMAGE = "has_original_image";
    /**
     * Page entries use "binder_id" for their board, while file entries use "board_id". "page_type"
     * and "file" appear beside it.
     */
    static public final String MX_PPE_PAGE_BINDER_ID = "binder_id";
    static public final String MX_PPE_PAGE_TYPE = "page_type";
    static public final String MX_PPE_PAGE_FILE = "file";
    static public final String MX_PPE_PAGE_ORIGINAL_RESOURCE_NAME = "original_resource_name";
    static public final String MX_PPE_PAGE_ORIGINAL_RESOURCE_SEQUENCE = "original_resource_sequence";
    static public final String MX_PPE_PAGE_IS_DELETED = "is_deleted";
    static public final String MX_PPE_PAGE_IS_SERVER_PAGE = "is_server_page";

    /**
     * The element keys are "is_deleted", "has_resource", "resource_content_type", "resource_size",
     * "created_time", "resource_path", "svg_tag" and "svg_tag_type"; "svg_tag" is a prefix of
     * "svg_tag_type".
     */
    static public final String MX_PPE_PAGE_ELEMENT_IS_DELETED = "is_deleted";
    static public final String MX_PPE_PAGE_ELEMENT_HAS_RESOURCE = "has_resource";
    static public final String MX_PPE_PAGE_ELEMENT_RESOURCE_CONTNET_TYPE = "resource_content_type";
    static public final String MX_PPE_PAGE_ELEMENT_RESOURCE_SIZE = "resource_size";
    static public final String MX_PPE_PAGE_ELEMENT_CREATED_TIME = "created_time";
    static public final String MX_PPE_PAGE_ELEMENT_RESOURCE_PATH = "resource_path";
    static public final String MX_PPE_PAGE_ELEMENT_SVG_TAG = "svg_tag";
    static public final String MX_PPE_PAGE_ELEMENT_SVG_TAG_TYPE = "svg_tag_type";

    /**
     * The feed keys "board_name" and "board_comment" sit under constant names containing BINDER,
     * and "file", "resource" and "file_name" are separate keys.
     */
    static public final String MX_PPE_FEED_TIMESTAMP = "timestamp";
    static public final String MX_PPE_FEED_TYPE = "type";
    static public final String MX_PPE_FEED_ACTOR = "actor";
    static public final String MX_PPE_FEED_BOARD_ID = "board_id";
    static public final String MX_PPE_FEED_BINDER_NAME = "board_name";
    static public final String MX_PPE_FEED_BINDER_COMMENT = "board_comment";
    static public final String MX_PPE_FEED_FILE = "file";
    static public final String MX_PPE_FEED_RESOURCE = "resource";
    static public final String MX_PPE_FEED_FILE_NAME = "file_name";
    static public final String MX_PPE_FEED_PAGES_COUNT = "pages_count";
    static public final String MX_PPE_FEED_FIRST_PAGE = "first_page";
    static public final String MX_PPE_FEED_IS_SERVER_FEED = "is_server_feed";
    /**
     * "userboard" has no underscore, so a board entry's "user_board" key does not find it.
     */
    static public final String MX_PPE_FEED_USERBOARD = "userboard";
    static public final String MX_PPE_FEED_IS_FAVORITE = "is_favorite";
    static public final String MX_PPE_FEED_PAGE_COMMENT = "page_comment";
    static public final String MX_PPE_FEED_PAGE_COMMENTS_COUNT = "page_comments_count";
    /**
     * The feed meet keys carry the meet_ prefix. "meet_started_time" and "meet_ended_time" differ
     * from the user board "meet_start_time" and "meet_end_time", and "meet_status" is a prefix of
     * "meet_last_status"'s sibling only by theme, not by text.
     */
    static public final String MX_PPE_FEED_MEET = "meet";
    static public final String MX_PPE_FEED_MEET_KEY = "meet_key";
    static public final String MX_PPE_FEED_MEET_BINDER_ID = "meet_board_id";
    static public final String MX_PPE_FEED_MEET_STATUS = "meet_status";
    static public final String MX_PPE_FEED_MEET_STARTED_TIME = "meet_started_time";
    static public final String MX_PPE_FEED_MEET_ENDED_TIME = "meet_ended_time";
    static public final String MX_PPE_FEED_MEET_TOPIC = "meet_topic";
    static public final String MX_PPE_FEED_ORGINAL_RESOURCE = "original_resource";
    static public final String MX_PPE_FEED_PINNED_CONTENT_TYPE = "pinned_content_type";
    static public final String MX_PPE_FEED_TODO_COMMENT = "todo_comment";
    static public final String MX_PPE_FEED_TODO = "todo";
    static public final String MX_PPE_FEED_IS_TODO_FEED = "is_todo_feed";
    static public final String MX_PPE_FEED_MEET_SCHEDULE_START_TIME = "meet_schedule_start_time";
    static public final String MX_PPE_FEED_MEET_SCHEDULE_END_TIME = "meet_schedule_end_time";
    static public final String MX_PPE_FEED_IS_MEET_FEED = "is_meet_feed";
    static public final String MX_PPE_FEED_IS_MEET_DELETED = "is_meet_deleted";
    static public final String MX_PPE_FEED_MEET_LAST_STATUS = "meet_last_status";
    /**
     * The email keys are "email_subject", "email_attachment_files_count" and "sender_email", the
     * last differing from "email" used elsewhere.
     */
    static public final String MX_PPE_FEED_EMAIL_SUBJECT = "email_subject";
    static public final String MX_PPE_FEED_IS_EMAIL_FEED = "is_email_feed";
    static public final String MX_PPE_FEED_FOLDER = "folder";
    static public final String MX_PPE_FEED_FILES_COUNT = "files_count";
    static public final String MX_PPE_FEED_EMAIL_ATTACHMENT_FILES_COUNT = "email_attachment_files_count";
    static public final String MX_PPE_FEED_SENDER_EMAIL = "sender_email";
    static public final String MX_PPE_FEED_CREATE_TIME = "created_time";
    static public final String MX_PPE_FEED_UPDATE_TIME = "updated_time";
    static public final String MX_PPE_FEED_FAVORITE_TIMESTAMP = "favorite_timestamp";

    /**
     * The board tag keys are plain "key" and "value", appearing nowhere else.
     */
    static public final String MX_PPE_BOARDTAG_KEY = "key";
    static public final String MX_PPE_BOARDTAG_VALUE = "value";

    /**
     * The resource keys include "content_path" and "content_length", and "is_sync_to_server" for
     * the server flag. "resource_file" appears only here.
     */
    static public final String MX_PPE_RESOURCE_TYPE = "type";
    static public final String MX_PPE_RESOURCE_NAME = "name";
    static public final String MX_PPE_RESOURCE_URL = "url";
    static public final String MX_PPE_RESOURCE_CONTENT_PATH = "content_path";
    static public final String MX_PPE_RESOURCE_CONTENT_LENGTH = "content_length";
    static public final String MX_PPE_RESOURCE_STATUS = "status";
    static public final String MX_PPE_RESOURCE_IS_SERVER_RESOURCE = "is_sync_to_server";
    static public final String MX_PPE_RESOURCE_IS_DELETED = "is_deleted";
    static public final String MX_PPE_RESOURCE_FILE = "resource_file";

    static public final String MX_PPE_TODO_NAME = "name";
    static public final String MX_PPE_TODO_NOTE = "note";
    static public final String MX_PPE_TODO_CREATOR = "creator";
    static public final String MX_PPE_TODO_CREATED_TIME = "created_time";
    static public final String MX_PPE_TODO_ASSIGNEE = "assignee";
    static public final String MX_PPE_TODO_DUE_DATE = "due_date";
    static public final String MX_PPE_TODO_MY_REMINDER = "my_reminder";
    static public final String MX_PPE_TODO_MY_REMINDER_TIME = "my_reminder_time";
    static public final String MX_PPE_TODO_IS_MARKED = "is_marked";
    static public final String MX_PPE_TODO_IS_SERVER_TODO = "is_server_todo";
    static public final String MX_PPE_TODO_SEQUENCE = "sequence";
    static public final String MX_PPE_TODO_COMMENT_COUNT = "comment_count";
    static public final String MX_PPE_TODO_ACTIVITY_COUNT = "activity_count";
    static public final String MX_PPE_TODO_HAS_REFERENCES = "has_references";
    static public final String MX_PPE_TODO_IS_COMPLETED = "is_completed";
    static public final String MX_PPE_TODO_IS_DELETED = "is_deleted";
    static public final String MX_PPE_TODO_BINDER_ID = "binder_id";

    /**
     * "rich_text" is a prefix of "rich_text_format", and "has_rich_text" is a separate flag. The
     * media keys share the media_ prefix, and "actor" equals the feed actor key.
     */
    static public final String MX_PPE_COMMENT_TEXT = "text";
    static public final String MX_PPE_COMMENT_RICH_TEXT = "rich_text";
    static public final String MX_PPE_COMMENT_RICH_TEXT_FORMAT = "rich_text_format";
    static public final String MX_PPE_COMMENT_CREATED_TIME = "created_time";
    static public final String MX_PPE_COMMENT_UPDATED_TIME = "updated_time";
    static public final String MX_PPE_COMMENT_IS_DELETED = "is_deleted";
    static public final String MX_PPE_COMMENT_IS_SERVER_COMMENT = "is_server_comment";
    static public final String MX_PPE_COMMENT_MEDIA_PATH = "media_path";
    static public final String MX_PPE_COMMENT_MEDIA_SIZE = "media_size";
    static public final String MX_PPE_COMMENT_MEDIA_URL = "media_url";
    static public final String MX_PPE_COMMENT_MEDIA_DURATION = "media_duration";
    static public final String MX_PPE_COMMENT_CAN_EDIT = "can_edit";
    static public final String MX_PPE_COMMENT_CAN_DELETE = "can_delete";
    static public final String MX_PPE_COMMENT_CAN_SHARE = "can_share";
    static public final String MX_PPE_COMMENT_HAS_RICH_TEXT = "has_rich_text";
    static public final String MX_PPE_COMMENT_HAS_MEDIA = "has_media";
    static public final String MX_PPE_COMMENT_ACTOR = "actor";

    /**
     * The contact keys are "sequence", "is_deleted" and "email_contact_status".
     */
    static public final String MX_PPE_CONTACT_SEQUENCE = "sequence";
    static public final String MX_PPE_CONTACT_IS_DELETED = "is_deleted";
    static public final String MX_PPE_CONTACT_EMAIL_STATUS = "email_contact_status";

    /**
     * The folder keys are "name", "parent", "created_time", "updated_time", "is_deleted" and
     * "leave"; "leave" appears only here.
     */
    static public final String MX_PPE_FOLDER_NAME = "name";
    static public final String MX_PPE_FOLDER_PARENT = "parent";
    static public final String MX_PPE_FOLDER_CREATED_TIME = "created_time";
    static public final String MX_PPE_FOLDER_UPDATED_TIME = "updated_time";
    static public final String MX_PPE_FOLDER_IS_DELETED = "is_deleted";
    static public final String MX_PPE_FOLDER_LEAVE = "leave";

    /**
     * The group unit keys "id", "name" and "parent" repeat texts used by many other groups.
     */
    static public final String MX_PPE_GROUP_UNIT_ID = "id";
    static public final String MX_PPE_GROUP_UNIT_NAME = "name";
    static public final String MX_PPE_GROUP_UNIT_PARENT = "parent";

    /**
     * The group user keys are "status" and "is_owner".
     */
    static public final String MX_PPE_GROUP_USER_STATUS = "status";
    static public final String MX_PPE_GROUP_USER_IS_OWNER = "is_owner";

    // About cloud storage subscribe
    static public final String MX_CLOUD_STORAGE_STATUS_KEY_ERROR_TYPE = "error_type";
    /**
     * The cloud storage status keys are "is_org", "detail_code", "org_name" and "message". The
     * last three have the same texts as the common, ppe me and log keys.
     */
    static public final String MX_CLOUD_STORAGE_STATUS_KEY_IS_ORG = "is_org";
    static public final String MX_CLOUD_STORAGE_STATUS_KEY_DETAIL_CODE = "detail_code";
    static public final String MX_CLOUD_STORAGE_STATUS_KEY_ORG_NAME = "org_name";
    static public final String MX_CLOUD_STORAGE_STATUS_KEY_MESSAGE = "message";
    static public final String MX_CLOUD_STORAGE_STATUS_TYPE_TOTALY_EXCEED = "EXCEET_CLOUD_STORAGE_LIMITATION";
    static public final String MX_CLOUD_STORAGE_STATUS_TYPE_MONTHLY_EXCEED = "EXCEED_MONTHLY_UPLOAD_LIMITATION";

    /**
     * Unlike most request values, "decode_invitation_token" is lowercase. "token" on the next line
     * is another holder of that shared literal, and "decoded_data" appears only here.
     */
    public static final String MX_DECODE_INVITATION_TOKEN = "decode_invitation_token";
    public static final String MX_DECODE_INVITATION_TOKEN_PARAM_TOKEN = "token";
    public static final String MX_DECODE_INVITATION_TOKEN_RESPONSE_DECODED_DATA = "decoded_data";
}
