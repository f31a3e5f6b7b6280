/*
 * Holds shared constants for building requests and checking input. These include request-template
 * file names, server path fragments, settings keys, SIP call and line codes, and regular
 * expressions for ports, addresses, domains, names and timer values. Several groups are plain
 * static fields rather than final, so their values can be reassigned while the app runs.
 */
package com.fenranex.aconyx.mc.util;

/**
 * contains the constant used by the whole application 
 * 
 */
public final class SPConstants {


	private SPConstants() {
		// not called
	}
	
	/**
	 * Each value here ending in .xml is a bare file name, not a path.
	 */
	public static final String GET_REGISTRATION_ID_XML = "GetRegistrationId.xml";
	/**
	 * Path fragments start with ":8080/", so they form a full address only after a scheme and host
	 * are put in front, for example HTTP + host + this value. Fragments ending in
	 * "registrationid=" also need the id appended.
	 */
	public static final String FETCH_PROVISIONING_SERVICES =  ":8080/UserProvisioning/tas/v1/fetch_services?registrationid=";
	public static final String SEND_SMS_OUT_IN_XML = "SendSMS_OUT.xml";
	public static final String SEND_SMS_OUT_IN = ":8080/CIM/cim/service/v1/updateprofiles";
	public static final String ACTIVATE_SMS_OUT = ":8080/UserProvisioning/tas/v1/deactivate_call_waiting?registrationid=";
	public static final String ACTIVATE_SMS_IN = ":8080/UserProvisioning/tas/v1/deactivate_call_waiting?registrationid=";
	public static final String DEACTIVATE_SMS_OUT = ":8080/UserProvisioning/tas/v1/deactivate_call_waiting?registrationid=";
	public static final String DEACTIVATE_SMS_IN = ":8080/UserProvisioning/tas/v1/deactivate_call_waiting?registrationid=";
	
	public static final String GET_REGISTRATION_ID_URL =  ":8080/UserProvisioning/tas/v1/login";
	public static final String Call_Forward_No_Answer_Xml = "CallForwardNoAnswer.xml";
	public static final String Call_Forward_Unconditional_Xml = "CallForwardUnconditional.xml";
	public static final String Call_Forward_Busy_User_Xml = "CallForwardBusyUser.xml";
	public static final String Call_Forward_Busy_User_No_Answer_Xml = "CallForwardBusyUserNoAnswer.xml";
	public static final String Call_Forward_Find_Me_Follow_Me_Xml = "FindMeFollowMe.xml";
	/**
	 * These call-forwarding paths are static but not final, so code can replace them at run time.
	 */
	public static String SEND_CALL_FORWARD_NO_REPLY_URL = ":8080/UserProvisioning/tas/v1/activate_callforward_noanswer";
	public static String SEND_CALL_FORWARD_BUSY_USER_URL = ":8080/UserProvisioning/tas/v1/activate_callforward_busyuser";
	public static String SEND_CALL_FORWARD_BUSY_USER_NO_REPLY_URL = ":8080/UserProvisioning/tas/v1/activate_callforward_busy_noanswer";
	public static String SEND_CALL_FORWARD_UNCONDITIONAL_URL = ":8080/UserProvisioning/tas/v1/activate_callforward_unconditional";
	public static String SEND_CALL_FORWARD_FIND_ME_FOLLOW_ME_URL = ":8080/UserProvisioning/tas/v1/activate_callforward_fmfm_timestamp";
	public static String CALL_FORWARD_DEACTIVATE_URL = ":8080/UserProvisioning/tas/v1/deactivate_callforward?registrationid=";
	public static String GET_ALL_CALL_FWD_DETAIL_URL =  ":8080/UserProvisioning/tas/v1/fetch_callforward_details_timestamp?registrationid=";
	public static final String GET_CONTACT_LIST_XML = "GetContacts.xml";
	public static final String ADD_CONTACT_LIST_XML = "AddContact.xml";
	public static final String UPDATE_CONTACT_LIST_XML = "EditContact.xml";
	public static final String DELETE_CONTACT_LIST_XML = "RemoveContact.xml";
	
	public static final String FETCH_MESSAGING_PROFILE_XML = "Fetch_Messaging_Profiles.xml";
	public static final String FETCH_CHAT_SESSIONS_XML = "Chat_Session_Req.xml";
	public static final String FETCH_CHAT_HISTORY_XML = "Chat_History_req.xml";
	public static final String UPDATE_CHAT_STATUS_XML = "Update_Chat_Status.xml";
	
	public static final String ADD_CONTACT_URL =  ":8080/CAB/cab/service/v1/addtoaddressbookgroups";
	public static final String REMOVE_CONTACT_URL =  ":8080/CAB/cab/service/v1/removefromaddressbookgroups";
	public static final String UPDATE_CONTACT_URL =  ":8080/CAB/cab/service/v1/modifymembers";
	public static final String GET_ALL_CONTACT_URL =  ":8080/CAB/cab/service/v1/getalladdressbookgroups";
	public static final String FETCH_MESSAGING_PROFILE =  ":8080/CIM/cim/service/v1/fetchprofiles";
	public static final String FETCH_CHAT_SESSION =  ":8080/CIM/cim/service/v1/latestUserChat";
	public static final String FETCH_CHAT_HISTORY =  ":8080/CIM/cim/service/v2/userChatHistory";
	
	public static final String ACTIVITY_LOG_XML = "Activity_log_req.xml";
	public static final String ACTIVITY_DETAILS_XML = "Activity_details_req.xml";
	public static final String ACTIVITY_LOG_API = ":8080/tas/v1/activitylog";
	public static final String AUTHENTICATE_WITH_ACTIVITY_API = ":8080/tas/v1/activityauth";
	public static final String ACTIVITY_DETAIL_API = ":8080/tas/v1/activitydetaillog";
	public static final String AUTHENTICATE_API =":8080/tas/v1/authenticate";
	
	/**
	 * This string opens XML elements without closing them, so on its own it is not well-formed XML
	 * and needs the rest of the document appended.
	 */
	public static final String GET_PRESENCE_XML_VALUE =  "<Get-Enumerated-Presence><ApplicationID>TAS</ApplicationID>";
	public static final String UPDATE_PRESENCE_XML =  "UpdatePresence.xml";
	public static final String UPDATE_PRESENCE_URL =   ":8080/PAC/pac/service/v1/updatepresence";
	public static final String GET_ENUMERATED_PRESENCE =   ":8080/PAC/pac/service/v1/getenumeratedpresence";
	
	public static final String RESPONSE_SERVER_IP = "Response Sevrer Ip";
	public static final String SERVER_PORT = "Sever Port";
	public static final String SERVER_IP_STRING = "Server Ip";
	public static final String SERVER_PROXY = "Server Proxy";
	public static final String SIP_USER_NAME = "Sip User Name";
	public static final String APP_USER_NAME = "App User Name";
	/**
	 * Pieces for building SIP addresses; for example, SIP_COLON + "user1" + AT_SIGN + host + COLON
	 * + port gives "sip:user1@host:port".
	 */
	public static final String COLON = ":";
	public static final String SIP_COLON = "sip:";
	public static final String AT_SIGN = "@";
	
	public static final String HTTP =  "http://";
	/**
	 * The three request-type codes are distinct, so a single int can select the request method.
	 */
	public static final int POST_REQUEST_TYPE = 2;
	public static final int SIP_REGISTER_EXPIRY = 600;
	public static final int GET_REQUEST_TYPE = 3;
	public static final int DELETE_REQUEST_TYPE = 1;
	public static final String PARSE_EXCEPTION = "Could not parse server response";
	 public static final int REQUEST_TIMEOUT = 20000;
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final String SPACE = " ";
	public static final String HASH = "#";
	
	 /**
	  * Start and end pieces go around a user value; for example, START + "42" + END gives
	  * ":8080/tas/v1/user/42/directories/CallLogs/".
	  */
	 public static String DELETE_ITEM_START_CONTACT_URL= ":8080/tas/v1/user/";
	 public static String DELETE_ITEM_END_CONTACT_URL = "/directories/CallLogs/";
	 public static String GET_ALL_CONTACT_START_URL = ":8080/tas/v1/user/";
	 public static String GET_ALL_CONTACT_END_URL = "/directories/SortedCallLogs/";
	  public static final String COMMA  = "," ;
	public static final String PREFS_NAME = "com.fenranex.login.setting";
	public static final String XML_FILE_NAME = "RequestFile.xml";
	
	

	
	public final static String CHAT_ME = "Me:";
	
	
	
	
	
	
	
	/**
	 * Call-direction codes; static but not final.
	 */
	public static int OUTGOING_CALL = 1;
	public static  int INCOMING_CALL = 2;
	
	public final static String REDIAL_NUMBER = "dialId";
	
	
	
	/**
	 * Eleven consecutive call-state codes from 0 to 10, each unique, so a single int can carry the
	 * state.
	 */
	public static final int SIP_CALL_RINGING = 0;
	public static final int SIP_CALL_CALLING = 1;
	public static final int SIP_CALL_CONNECTING = 2;
	public static final int SIP_CALL_CONNECTED = 3;
	public static final int SIP_CALL_HOLD = 4;
	public static final int SIP_CALL_RESUME = 5;
	public static final int SIP_CALL_HOLD_BY_REMOTE = 6;
	public static final int SIP_CALL_END = 7;
	public static final int SIP_CALL_TRANSFERRING = 8;
	public static final int SIP_CALL_TRANSFER_RECEIVED = 9;
	public static final int SIP_CALL_INCOMING= 10;
	
	
	/**
	 * Readable names for the two speaker flag values.
	 */
	public static final boolean SPEAKER_ON= true;
	public static final boolean SPEAKER_OFF= false;
	public static final String IS_NEW_LOGIN = "newLoginFlag";
	public static final int LOGOUT_WAITING_TIME = 5;
	

	
	 /**
	  * Line status texts and line indices: the three indices 0 to 2 each sit below LINE_MAX_LIMIT
	  * of 3.
	  */
	 public static  String LINE_AVAILABLE = "Available";
	 public static  String LINE_BUSY = "Busy";
	public static int LINE_MAX_LIMIT = 3;
	public static int LINE_NUMBER1 = 0;
	public static int LINE_NUMBER2 = 1;
	public static int LINE_NUMBER3 = 2;
	
	
	/**
	 * Call-type codes kept as strings, each paired with the matching mode name below.
	 */
	public static final String FMFM_SEQUENTIAL_CALL_TYPE = "4";
	public static final String FMFM_PARALLEL_CALL_TYPE = "3";
	public static final String FMFM_SEQUENTIAL_CALL = "SEQUENTIAL";
	public static final String FMFM_PARALLEL_CALL = "PARALLEL";
	
	/**
	 * The activate and deactivate variants differ only in one path segment; the registration id
	 * goes after "registrationid=".
	 */
	public static final String ACTIVATE_CALL_WAITING = ":8080/UserProvisioning/tas/v1/activate_call_waiting?registrationid=";
	public static final String DEACTIVATE_CALL_WAITING = ":8080/UserProvisioning/tas/v1/deactivate_call_waiting?registrationid=";
	public static final String ACTIVATE_CALLID_RESTRICTION = ":8080/UserProvisioning/tas/v1/activate_clir?registrationid=";
	public static final String DEACTIVATE_CALLID_RESTRICTION = ":8080/UserProvisioning/tas/v1/deactivate_clir?registrationid=";
	
	/**
	 * Accepts whole numbers 1 through 32, with an optional leading zero for single digits. "7",
	 * "07" and "32" match; "0", "00" and "33" do not.
	 */
	public static final String NO_ANSWER_TIMER_PATTERN ="^(?:3[0-2]|2[0-9]|1[0-9]|0[1-9]|[1-9])$";
	
	public static final String specialChar = "@";
	public static final String  sipServer = "sip-server.example";
	public static final String sipProxyServer ="203.0.113.9";
	/**
	 * Accepts 0 through 65535. The first branch takes any one to four digits, so "0080" also
	 * matches, and the others cap five-digit values. For example, "65535" matches and "65536" does
	 * not.
	 */
	public static final String PORT_PATTERN = "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$";
	/**
	 * Four dot-separated octets, each 0 to 255 with leading zeros allowed. An octet of "007"
	 * matches, while "256" fails.
	 */
	public static final String IPADDRESS_PATTERN = 
		"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
		"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
		"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
		"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	/**
	 * Both of these values match IPADDRESS_PATTERN, so the pattern alone does not exclude them;
	 * they are kept for a separate comparison.
	 */
	public static final String  INVALID_MIN_IP = "0.0.0.0";
	public static final String INVALID_MAX_IP = "255.255.255.255";
	/**
	 * Header name and value pair for the call-waiting alert; the value is a URN in angle brackets.
	 */
	public static final String CALL_WAITING_HEADER_KEY = "Alert-Info";
	public static final String CALL_WAITING_HEADER_VALUE = "<urn:alert:service:call-waiting>";
	
	/**
	 * A multi-character separator, so a lone '@' or '<' in the data does not split on it.
	 */
	public static final String MAP_SEPARATOR = "<@>";
	public static final String ONTCP_TOGGLE = "onTcp";
	public static final Boolean ONTCP_BY_DEFAULT = false;
	public static final String TCP = "tcp";
	public static final String UDP = "udp";
	/**
	 * Default SIP port, kept as a string like the other setting values.
	 */
	public static final String SERVER_PORT_VALUE_DEFAULT = "5060";
	public static final String SERVER_PROXY_VALUE = 
		"203.0.113.226";
	public static final String SERVER_IP_VALUE = 
			"203.0.113.37";
	public static final String CHAT_HISTORY_STRING = "Chat History";
	 /**
	  * One or more letters, digits, spaces, underscores, '@' or '-'. For example, "user_1@x"
	  * matches and "a.b" does not.
	  */
	 public final static String USER_REGEX = "[a-zA-Z0-9 _@-]+";
	   /**
	    * Inside the brackets "///" is just slashes and the trailing '-' is literal, so the class
	    * covers letters, digits and the characters _.!~*'()&=+$,;?/- only.
	    */
	   public final static String CONTACT_REGEX = "[a-zA-Z0-9_.!~*'()&=+$,;?///-]+";
	   /**
	    * An optional leading '+', then letters or digits; since the rest uses '*', a lone "+" also
	    * matches.
	    */
	   public final static String DESTINATION_NUM_REGEX = "^[+]?[a-zA-Z0-9]*";
	   public final static String PASSWORD  = "passowrd";
	   /**
	    * Each label is 1 to 67 characters, starts and ends with a letter or digit, and is followed
	    * by a dot, repeated one or more times, then a 2 to 6 letter ending. For example,
	    * "sip.example.com" matches. The "{1,}+" is possessive, so the label repetition never
	    * backtracks.
	    */
	   public static final String DOMAIN_PATTERN = "^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,65}[a-zA-Z0-9])?\\.){1,}+[a-zA-Z]{2,6}$";
	


}
