/*
 * Wraps the meeting server's XML-over-HTTP API for the app. Each operation builds a request body
 * with MMCRequests, sends it through a NetworkAdapter to the configured server base plus a fixed
 * path, and parses the XML reply with its own SAX handler into a MyMeeting, a ConferenceDetails,
 * an MCFResponse, a status string or a list. One shared instance holds the server base, the stored
 * credentials, the session key from the last login and profile fields from that login. Most
 * key-based calls log in lazily when no key is cached, and they drop the key when a reply status
 * starts with "Invalid key", so the next call logs in again. Network and parse failures are mostly
 * turned into "Error: ..." status text on the returned object rather than thrown.
 */
package com.fenranex.aconyx.mcf.mmc;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import com.fenranex.aconyx.mcf.helper.MCFResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.network.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Instances come only from getInstance, because the constructor is private; the object lives until
 * clearInstance drops the static reference.
 */
public class MyMeetingsAdapter {

    public static final String RECURRING_PATTERN_WEEKLY = "W";
    
    public static final int ERROR_SERVER_REQUEST_FAIL = 111;
    
    /**
     * Status codes in this group run from 0 to 4, while PCR_CONFERENCE_STATUS and
     * MEETING_TYPE_PATIENT_APPOINTMENT_TO_DOCTOR both hold 5, so a value of 5 alone does not say
     * which of the two is meant.
     */
    public static final int CONFERENCE_STATUS_SCHEDULED = 0;
    public static final int CONFERENCE_STATUS_ONGOING = 1;
    public static final int CONFERENCE_STATUS_DONE = 2;
    public static final int CONFERENCE_STATUS_EXPIRED = 3;
    public static final int CONFERENCE_STATUS_READY = 4;
    public static final int PCR_CONFERENCE_STATUS = 5;
    public static final int MEETING_TYPE_PATIENT_APPOINTMENT_TO_DOCTOR = 5;
    
    public static final int MEETNOW_DEFAULT_DURATION_MINUTES = 30;
    
    //Enum for type of conference
    public enum ConferenceType {
    	/**
    	 * deleteConference labels a result Audio Only when the login type is AUDIOCONFERENCE and
    	 * Audio/Video for any other value.
    	 */
    	AUDIOCONFERENCE, VIDEOCONFERENCE
    };
    
	private static final String TAG = "MyMeetingsAdapter";
	/**
	 * Passed to every NetworkAdapter this class creates, both the shared field and the adapters
	 * built inside single calls.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Method codes handed to executeXMLRequest: most calls post with 2, while permanentConference,
	 * getMeetingStatus and fetchMeetingDateList use 3.
	 */
	private static final int POST_REQUEST_TYPE = 2;
    private static final int GET_REQUEST_TYPE = 3;   
    
    //Called to Authenticate a user.
    public static final String AUTHENTICATE_URL = "/mmc/v1/login";
    /**
     * Each path is appended to mMMCServer with no separator, so a base of "base" sends meet-now to
     * "base/mmc/v1/meetnow", and a base that ends in a slash yields a double slash.
     */
    public static final String MEET_NOW_URL = "/mmc/v1/meetnow";
    public static final String SCHEDULE_MEETING_URL = "/mmc/v1/schedule";
    public static final String RESCHEDULE_MEETING_URL = "/mmc/v1/reschedule";
    public static final String SEARCH_MEETING_URL = "/mmc/v1/searchconferences";
    public static final String OCCUPIED_LIST_OF_TIMESLOT_URL = "/mmc/v1/getOccupiedTimesOfUser";
    public static final String UPDATE_REC_SINGLE_INSTANCE = "/mmc/v1/updaterecurringinstance";
    public static final String PCR_URL = "/mmc/v1/getPCRforOrganizer";
    public static final String PARTY_AUTHENTICATION_URL = "/mmc/v1/partyauthentication";
    public static final String CONF_LIST_URL = "/mmc/v1/conflistwithdate";
    public static final String MEETING_STATUS_URL="/mmc/v1/futureconfList";
    public static final String CURRENT_CONF_LIST_URL = "/mmc/v1/conferenceDetails";
    public static final String DELETE_MEETING_URL = "/mmc/v1/cancelconf";
    public static final String DROP_CONF_URL="/mmc/v1/dropconference";
    public static final String DROP_PARTICIPANT_URL="/mmc/v1/dropparticipant";   
    public static final String SPEAK_PARTICIPANT_URL="/mmc/v1/speakpartcipant";   
    public static final String LISTEN_PARTICIPANT_URL="/mmc/v1/listenpartcipant";
    public static final String ADD_DIALOUT_PARTICIPANT = "/mmc/v1/addDialoutParticipant";
    public static final String DELETE_DIALOUT_PARTICIPANT = "/mmc/v1/deleteDialoutParticipant";
    
    //Conference type 
    public static final int INSTANT_MEETING_FLAG = 1;
    /**
     * Conference-kind flags: scheduled is 0, instant 1 and PCR 2, so an int left at its default of
     * 0 reads as scheduled.
     */
    public static final int PCR_MEETING_FLAG = 2;
    public static final int SCHEDULE_MEETING_FLAG = 0;
    
    // Conference time types
	public static final int MEETING_TYPE_INSTANT = 1;
	/**
	 * Time types start at 1 for instant, so the value 0 matches none of these four.
	 */
	public static final int MEETING_TYPE_FUTURE = 2;
	public static final int MEETING_TYPE_DELETE = 3;
	public static final int MEETING_TYPE_RESCHEDULED = 4;
        
    //Conference recurring patterns
    public static final String RECURRING_PATTERN_DAILY = "D";
    /**
     * Recurrence codes are plain strings; NON_RECURRING_PATTERN is a readable label, not a short
     * code like D, W or WD.
     */
    public static final String RECURRING_PATTERN_WEEK_DAYS = "WD";
    public static final String NON_RECURRING_PATTERN = "Non Recurring";
    
    //Enum to control conference
    public enum ConferenceControl {
    	OWNERDISCONNECT, LASTPARTICIPANT, DURATIONEXPIRED
    }
    
	/**
	 * Single shared instance; getInstance creates it and clearInstance resets it to null.
	 */
	private static MyMeetingsAdapter sMyMeetingsAdapterInstance;
	/**
	 * The constructor sets the stored credentials once, and every lazy login reuses them, whereas
	 * authenticate itself takes its credentials as arguments.
	 */
	private String mAppUser = null;
	private String mPassword = null;
	/**
	 * authenticate and fetchCurrentConfDetails check this base for null or empty before sending;
	 * the other methods concatenate it directly.
	 */
	private String mMMCServer = null;
	/**
	 * Session key from the last successful login. Null means the next key-based call must log in
	 * first, and any reply status that starts with Invalid key sets it back to null.
	 */
	private String mAuthKey = null;
	/**
	 * Sent inside the meet-now and schedule request bodies.
	 */
	private boolean mOutlookEnable;
    /**
     * The profile fields from here to mPhNumber are copied from the login reply and are
     * overwritten each time a login reply parses, including replies that carry no key.
     */
    private String mFirstName = null;
    private String mLastName = null;
    /**
     * Stays -1 until a login reply has been parsed.
     */
    private int mMobileTemplate = -1;
    private String mLogoUrl;
    private String mPhNumber = null;
    /**
     * Public and mutable; it defaults to video until a login reply supplies a type.
     */
    public MyMeetingsAdapter.ConferenceType mConfType = MyMeetingsAdapter.ConferenceType.VIDEOCONFERENCE;
    /**
     * meetNowConference, permanentConference, dropConference, the participant controls and the
     * dial-out calls use this shared adapter; the other request methods build their own adapter
     * with the same timeout.
     */
    private final NetworkAdapter mNetworkAdapter;

	/**
	 * Only stores configuration; no network call happens until an operation runs.
	 */
	private MyMeetingsAdapter(final String mmcServerUrl,
			 final String emailId,
			 final String password,
			 final boolean outlookEnable) {
		mMMCServer = mmcServerUrl;
		mAppUser = emailId;
		mPassword = password;
		mOutlookEnable = outlookEnable;
        mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}
	
	 /**
     * Method which helps to initialize the MyMeetingsAdapter instance if the MyMeetingsAdapter instance doesn't exist already.
     * 
     * @param mmcServer
     * @param emailId
     * @param password
     * @param outlook
     * @return
     */
    public static synchronized MyMeetingsAdapter getInstance(String mmcServer, String emailId, String password, boolean outlook) {

    	// The arguments are used only when no instance exists yet. Later calls get the existing
    	// object even if the server or credentials differ, so clearInstance must run first to
    	// switch account or server.
    	if (sMyMeetingsAdapterInstance == null) {
            sMyMeetingsAdapterInstance = new MyMeetingsAdapter(mmcServer, emailId, password, outlook);
        }

        return sMyMeetingsAdapterInstance;
    }
    
    public static synchronized void clearInstance() {
        // The next getInstance builds a fresh object, which drops the cached key and profile
        // fields held by the old one.
        sMyMeetingsAdapterInstance = null;
    }
	
	/**
	 * Logs in and returns either the session key or a string that starts with "Error:"; every
	 * lazy-login caller uses that prefix, or null, to tell failure from success.
	 */
	public String authenticate(String emailId, String password,
			boolean outlookPlugin) throws MyMeetingsException {

		// An unconfigured server is reported as error text rather than thrown, and it leaves every
		// field unchanged.
		if (mMMCServer == null || mMMCServer.equalsIgnoreCase("")) {
			return "Error: MMC server url is not configured.";
		}
        String authKey = null;
        try {
			String xml = MMCRequests.getAuthenticateRequest(emailId, password,
					outlookPlugin);
			String response = mNetworkAdapter.executeXMLRequest(mMMCServer
					+ AUTHENTICATE_URL, xml, POST_REQUEST_TYPE);
			MMCAuthenticateParser authenticateParser = new MMCAuthenticateParser();
			// Xml.parse runs the SAX handler over the whole reply string; a malformed reply raises
			// SAXException and ends in the parse-failure branch below.
			Xml.parse(response, authenticateParser);
			authKey = authenticateParser.getAuthKey();
			// The profile fields are copied before the key is checked, so a rejected login still
			// replaces them with whatever the error reply contained.
			mFirstName = authenticateParser.getFirstName();
			mLastName = authenticateParser.getLastName();
			mConfType =  authenticateParser.getConfType();
			mMobileTemplate =  authenticateParser.getMobileTemplate();
			mLogoUrl =	authenticateParser.getLogoUrl();		
			mPhNumber = authenticateParser.getPhNumber();  
	
			// A missing key means the server refused the login. Its error description becomes the
			// returned text, and any key cached earlier is left as it was.
			if(authKey == null)
			{
				authKey = "Error: "+ authenticateParser.getErrorDescription();
			}else{
				mAuthKey = authKey;
			}
		} catch (NetworkException e) {
			// Network failures return "Error: " plus the value of the network error code and leave
			// mAuthKey untouched.
			authKey = "Error: " + e.getNwErrorCode().getValue();
			LogAdapter.error("authenticate", e.getNwErrorCode().getValue());
        } catch (SAXException e) {
            // Parsing failed
        	authKey = "Error: Response parsing failed";
            LogAdapter.error("authenticate", "PARSE_EXCEPTION");
        }

		return authKey;
	}
	    
    /**
     * Starts an instant conference and returns the parsed MyMeeting; a failure comes back as
     * status text on the returned object.
     */
    public MyMeeting meetNowConference(String conferenceTitle,
			String conferenceDescription, int durationMins,
			String recordingPassword,
			String sharingPassword,
			ArrayList<String> parties,
			ArrayList<String> dialoutParties)
			throws MyMeetingsException {
    	
    	MyMeeting myMeeting = new MyMeeting();
    	String xmlReq = null;
    	
    	// Lazy login with the stored credentials. A null or "Error:" result becomes the meeting's
    	// status, and the method returns before the meet-now request is built.
    	if (mAuthKey == null) {
    		String authKey = authenticate(mAppUser, mPassword, false);
			if (authKey == null || authKey.startsWith("Error:")) {
				myMeeting.setResponseStatus(authKey);
				return myMeeting;
			} else {
				// authenticate already cached the key on success, so this stores the same value
				// again.
				mAuthKey = authKey;
			}
		}

        try {
                xmlReq = MMCRequests.getMeetNowRequest(mAuthKey, conferenceTitle, conferenceDescription, durationMins, mOutlookEnable, recordingPassword, sharingPassword, parties, dialoutParties);
				
                String response = mNetworkAdapter.executeXMLRequest(mMMCServer + MEET_NOW_URL, xmlReq, POST_REQUEST_TYPE);
				MeetNowConfParser confParser = new MeetNowConfParser();
				Xml.parse(response, confParser);
				myMeeting = confParser.getResponse();
                                
                if(myMeeting.getConferenceId() !=null)
                {
                    myMeeting.setConferenceType(recordingPassword);
                }
                
                // Clearing the key only makes the next call log in again; this call does not retry
                // and returns the server's status as it came.
                if(myMeeting.getResponseStatus()!=null&&myMeeting.getResponseStatus().startsWith("Invalid key")){
                	mAuthKey = null;
                }
		} catch (NetworkException e) {
			// Both failure branches are reached before myMeeting is replaced by the parser's
			// result, so the error status is set on the empty MyMeeting created at the top.
			myMeeting.setResponseStatus("Error: "+e.getNwErrorCode().getValue());
			LogAdapter.error("meetNowConference", e.getNwErrorCode().getValue());
        } catch (SAXException e) {
        	myMeeting.setResponseStatus("Error: Response parsing failed");
            LogAdapter.error("meetNowConference", "PARSE_EXCEPTION");
        }
		return myMeeting;
	}
    
    /**
     * Creates a scheduled, possibly recurring conference; the date, time, timezone, attendee and
     * recurrence inputs go to MMCRequests unchanged.
     */
    public MyMeeting scheduleConference(String conferenceTitle,
			String conferenceDescription, String startDate, String startTime,
			String endDate, String endTime, String timezone,
			String recordingPassword,
			String sharingPassword,
			ArrayList<String> parties,
			ArrayList<String> dialoutParties, int durationMins, String location, String recurrenceEndPattern, int repeatCount)
			throws NetworkException, MyMeetingsException {
    	MyMeeting myMeeting = new MyMeeting();
    	String xmlReq = null;
		// Same lazy login as meetNowConference; a failed login returns before any request is
		// built.
		if (mAuthKey == null) {
			String authKey = authenticate(mAppUser, mPassword, false);
			if (authKey == null || authKey.startsWith("Error:")) {
				myMeeting.setResponseStatus(authKey);
				return myMeeting;
			} else {
				mAuthKey = authKey;
			}
		}

        try {
                xmlReq = MMCRequests.getScheduleMeetingRequest(mAuthKey, conferenceTitle, conferenceDescription, startDate, startTime,
								endDate, endTime, timezone, mOutlookEnable,
								recordingPassword, sharingPassword,
								parties, dialoutParties, durationMins, location, recurrenceEndPattern, repeatCount);
				// This local variable hides the shared field for the rest of the block, so the
				// request goes through its own adapter with the same timeout.
				NetworkAdapter mNetworkAdapter = new NetworkAdapter(
						CONNECTION_TIMEOUT);
				String response = mNetworkAdapter
						.executeXMLRequest(mMMCServer + SCHEDULE_MEETING_URL,
								xmlReq, POST_REQUEST_TYPE);
				ScheduleConfParser confScheduleParser = new ScheduleConfParser();
				Xml.parse(response, confScheduleParser);
	 			myMeeting = confScheduleParser.getResponse();
	 			if(myMeeting.getConferenceId()!=null){
	 			myMeeting.setConferenceType(recordingPassword); 
	 			}
	 			// An Invalid key reply clears the cached key for later calls only; this call
	 			// returns the reply as it is.
	 			if(myMeeting.getResponseStatus()!=null&&myMeeting.getResponseStatus().startsWith("Invalid key")){
	 				mAuthKey=null;
	 			}	
		} catch (NetworkException e) {
			myMeeting.setResponseStatus("Error: "
					+ e.getNwErrorCode().getValue());
			LogAdapter.error("scheduleConference", e.getNwErrorCode()
					.getValue());
        } catch (SAXException e) {
        	myMeeting.setResponseStatus("Error: Response parsing failed");
            LogAdapter.error("scheduleConference", "PARSE_EXCEPTION");
        }
		return myMeeting;
	}
    
        
    /**
     * Returns the parsed meeting list for a time window, timezone, search key and list flag. A
     * failed login comes back as a one-item list whose only meeting carries the error status.
     */
    public ArrayList<MyMeeting> fetchMeetings(String startTimeStr, String endTimeStr, String timeZone, String searchKey, String conflistflag )
    {
    	MyMeeting myMeeting = new MyMeeting();
    	ArrayList<MyMeeting> meetingList = null;
    	
		if (mAuthKey == null) {
			try {
				String authKey = authenticate(mAppUser, mPassword, false);
				if (authKey == null || authKey.startsWith("Error:")) {

					myMeeting.setResponseStatus(authKey);
					meetingList = new ArrayList<MyMeeting>();
					meetingList.add(myMeeting);

					return meetingList;

				} else {
					mAuthKey = authKey;
				}
			} catch (MyMeetingsException e) {
				e.printStackTrace();
			}
		}
		
		try {
			String xmlContent = MMCRequests.getMeetingListRequest(mAuthKey,
					startTimeStr, endTimeStr, timeZone, searchKey, conflistflag);

			NetworkAdapter mNetworkAdapter = new NetworkAdapter(
					CONNECTION_TIMEOUT);
			String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
					+ CONF_LIST_URL, xmlContent, POST_REQUEST_TYPE);
			MeetingsListParser meetingsListParser = new MeetingsListParser();
			Xml.parse(resstr, meetingsListParser);
			meetingList = meetingsListParser.getResponse();
			// One entry with an Invalid key status is enough to clear the key, so the loop stops
			// at the first one.
			for (MyMeeting meeting : meetingList) {
				if (meeting.getResponseStatus() != null
						&& meeting.getResponseStatus().startsWith("Invalid key")) {
					mAuthKey = null;
					break;
				}
			}
		} catch (NetworkException e) {
			myMeeting.setResponseStatus("Error: "
					+ e.getNwErrorCode().getValue());
			LogAdapter.error("FetchMeetingsListTask", e.getNwErrorCode()
					.getValue());
		} catch (SAXException e) {
			myMeeting.setResponseStatus("Error: Response parsing failed");
			LogAdapter.error("FetchMeetingsListTask", "PARSE_EXCEPTION");
		}
		return meetingList;
    }
    
  /**
   * Looks up conferences between two dates through the search path and parses the reply with the
   * same list parser as fetchMeetings, so both methods return the same shape.
   */
  public ArrayList<MyMeeting> searchMeetings(String startDate,String endDate){
		
		MyMeeting myMeeting=new MyMeeting();
		ArrayList<MyMeeting> searchList = null;
		
		// A failed login is wrapped as a one-element list carrying the error status, matching
		// fetchMeetings.
		if(mAuthKey == null){
			try {
				String authKey=authenticate(mAppUser, mPassword, false);
				if (authKey == null || authKey.startsWith("Error:")) {
	
					myMeeting.setResponseStatus(authKey);
					
					searchList = new ArrayList<MyMeeting>();
					
					searchList.add(myMeeting);
					
					return searchList;
					
				} else {
					mAuthKey = authKey;
				}
			} catch (MyMeetingsException e1) {
				e1.printStackTrace();
			}
		}	
			try {						
								
				String xml = MMCRequests.getSearchConferenceRequest(mAuthKey,startDate,endDate);
				
				NetworkAdapter mNetworkAdapter = new NetworkAdapter(
						CONNECTION_TIMEOUT);
				String res = mNetworkAdapter.executeXMLRequest(mMMCServer
						+ SEARCH_MEETING_URL, xml, POST_REQUEST_TYPE);
				MeetingsListParser meetingsListParser = new MeetingsListParser();
				Xml.parse(res, meetingsListParser);
				
				searchList = meetingsListParser.getResponse();
				
				// Same first-match rule as fetchMeetings: a single Invalid key entry clears the
				// key.
				for(MyMeeting meeting : searchList){
			  			if(meeting.getResponseStatus()!=null&&meeting.getResponseStatus().startsWith("Invalid key")){
			  				mAuthKey = null;
			  				break;
			  			}
					}
			} catch (NetworkException e) {

				myMeeting.setResponseStatus("Error: "
						+ e.getNwErrorCode().getValue());
				
				LogAdapter.error("SearchMeetingsTask", e.getNwErrorCode()
						.getValue());

			} catch (SAXException e) {

				myMeeting.setResponseStatus("Error: Response parsing failed");
				LogAdapter.error("SearchMeetingsTask","PARSE_EXCEPTION");

			}
			return searchList;
		}
  /**
   * Checks a participant against a conference by id, password and email. It needs no session key,
   * so it never logs in and never clears mAuthKey.
   */
  public MyMeeting joinConference(String password, String conferenceId,
	        String emailId) {

	    MyMeeting myMeeting = new MyMeeting();

	    try {
	        String xmlContent = MMCRequests.getJoinConferenceRequest(conferenceId,
	                password, emailId);

	        NetworkAdapter mNetworkAdapter = new NetworkAdapter(
	                CONNECTION_TIMEOUT);
	        String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
	                + PARTY_AUTHENTICATION_URL, xmlContent, POST_REQUEST_TYPE);

	        JoinConferenceParser joinParser = new JoinConferenceParser();
	        Xml.parse(resstr, joinParser);
	        myMeeting = joinParser.getResponse();
	    } catch (NetworkException e) {
	        myMeeting.setResponseStatus("Error: "
	                + e.getNwErrorCode().getValue());
	        LogAdapter.error("JoinConferenceTask", e.getNwErrorCode()
	                .getValue());
	    } catch (SAXException e) {
	        myMeeting.setResponseStatus("Error: Response parsing failed");
	        LogAdapter.error("JoinConferenceTask", "PARSE_EXCEPTION");
	    }

	    return myMeeting;
	}
	
	 /**
	  * Fetches the organizer's PCR conference with the cached key, logging in first when no key is
	  * cached.
	  */
	 public MyMeeting permanentConference() throws MyMeetingsException {

	        MyMeeting myMeeting = new MyMeeting();

	        if (mAuthKey == null) {
	            String authKey = authenticate(mAppUser, mPassword, false);
	            if (authKey == null || authKey.startsWith("Error:")) {
	                myMeeting.setResponseStatus(authKey);
	                return myMeeting;
	            } else {
	                mAuthKey = authKey;
	            }
	        }

	        try {
	            String xmlReq = MMCRequests.getPCRRequest(mAuthKey);

	            // The request string is both appended to the URL and passed as the body, and the
	            // call uses the GET code 3.
	            String response = mNetworkAdapter.executeXMLRequest(mMMCServer
	                    + PCR_URL + xmlReq, xmlReq, GET_REQUEST_TYPE);

	            PCRParser pcrParser = new PCRParser();
	            
	            Xml.parse(response, pcrParser);
	            myMeeting = pcrParser.getResponse();
	            // Unlike most methods here, this one checks the parsed result for null before
	            // reading its status.
	            if (myMeeting != null && myMeeting.getResponseStatus() != null
	                    && myMeeting.getResponseStatus().startsWith("Invalid key")) {
	                mAuthKey = null;
	            }
	        } catch (NetworkException e) {

	            myMeeting.setResponseStatus("Error: "
	                    + e.getNwErrorCode().getValue());

	            LogAdapter.error("permanentConference", e.getNwErrorCode()
	                    .getValue());

	        } catch (SAXException e) {
	            myMeeting.setResponseStatus("Error: Response parsing failed");
	            LogAdapter.error("permanentConference", "PARSE_EXCEPTION");
	        }
	        return myMeeting;
	    }


	  /**
	   * Cancels a conference by id. The request is built from the cached key and the conference
	   * id, with the three remaining request arguments passed as null.
	   */
	  public MyMeeting deleteConference(String mailId, String conferenceId,
	        String password, String deleteOption)
			throws NetworkException, MyMeetingsException {
		MyMeeting myMeeting = new MyMeeting();
		String xmlReq = null;
		if (mAuthKey == null) {
			String authKey = authenticate(mAppUser, mPassword, false);
			if (authKey == null || authKey.startsWith("Error:")) {
				myMeeting.setResponseStatus(authKey);
				return myMeeting;
			} else {
				mAuthKey = authKey;
			}
		}

		try {
			xmlReq = MMCRequests.getDeleteEventRequest(mAuthKey, conferenceId,
					null, null, null);

			LogAdapter.debug("delete meeting Request prepared");

			NetworkAdapter mNetworkAdapter = new NetworkAdapter(
					CONNECTION_TIMEOUT);
			String res = mNetworkAdapter.executeXMLRequest(mMMCServer
					+ DELETE_MEETING_URL, xmlReq, POST_REQUEST_TYPE);

			DeleteEventParser deleteEventParser = new DeleteEventParser();
			Xml.parse(res, deleteEventParser);
			myMeeting = deleteEventParser.getResponse();
			// A result with a conference id gets a label from the type of the last login: Audio
			// Only for AUDIOCONFERENCE, otherwise Audio/Video.
			if (myMeeting.getConferenceId() != null) {
				if(mConfType == ConferenceType.AUDIOCONFERENCE)
				myMeeting.setConferenceType("Audio Only");
				else
					myMeeting.setConferenceType("Audio/Video");
			}
			if(myMeeting.getResponseStatus()!=null&&myMeeting.getResponseStatus().startsWith("Invalid key")){
				mAuthKey = null;
			}
		} catch (NetworkException e) {
			myMeeting.setResponseStatus("Error: "
					+ e.getNwErrorCode().getValue());
			LogAdapter.error("deleteconference", e.getNwErrorCode().getValue());
		} catch (SAXException e) {
			myMeeting.setResponseStatus("Error: Response parsing failed");
			LogAdapter.error("deleteconference", "PARSE_EXCEPTION");
		}
		return myMeeting;
	}
	  /**
	   * Sends new timing, attendees and recurrence for an existing conference, and parses the
	   * reply with the same parser as scheduleConference.
	   */
	  public MyMeeting rescheduleConference(String conferenceTitle,
				String conferenceDescription, String startDateStr,
				String startTimeStr, String newEndDate, String recordingPassword, String timezone,			
				ArrayList<String> personList,
				ArrayList<String> externalList, int durationMins, String conferenceID,
				String recurrencePattern, int repeatCount)
				throws NetworkException, MyMeetingsException {
	    	
	    	MyMeeting myMeeting = new MyMeeting();
	    	String xmlReq = null;
	    	
	    	if (mAuthKey == null) {
	    		
	    		String authKey = authenticate(mAppUser, mPassword, false);
				if (authKey == null || authKey.startsWith("Error:")) {
					myMeeting.setResponseStatus(authKey);
					return myMeeting;
				} else {
					mAuthKey = authKey;
				}
			}

	        try {
	                               	
	                // Start date and start time are joined with one space into a single start
	                // value, newEndDate is passed alone, and two request arguments are sent as
	                // null.
	                xmlReq = MMCRequests.getRescheduleRequest(mAuthKey, conferenceID, conferenceTitle, conferenceDescription, startDateStr + " " + startTimeStr, newEndDate,
	                		durationMins, recordingPassword, null, personList, externalList, recurrencePattern, null, repeatCount);
	                
					NetworkAdapter mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
					String response = mNetworkAdapter.executeXMLRequest(mMMCServer + RESCHEDULE_MEETING_URL, xmlReq, POST_REQUEST_TYPE);
					
					ScheduleConfParser confScheduleParser = new ScheduleConfParser();
					Xml.parse(response, confScheduleParser);
		 			myMeeting = confScheduleParser.getResponse();
		 			if(myMeeting.getConferenceId() !=null) {
		 				myMeeting.setConferenceType(recordingPassword);
		 			}
		 			
		 			if(myMeeting.getResponseStatus()!=null&&myMeeting.getResponseStatus().startsWith("Invalid key")){
		 				mAuthKey = null;
		 			}
		 			
			} catch (NetworkException e) {
				myMeeting.setResponseStatus("Error: " + e.getNwErrorCode().getValue());
				LogAdapter.error("rescheduleConference", e.getNwErrorCode().getValue());
	        } catch (SAXException e) {
	        	myMeeting.setResponseStatus("Error: Response parsing failed");
	            LogAdapter.error("rescheduleConference", "PARSE_EXCEPTION");
	        }
			return myMeeting;
		    }
	  
	  /**
	   * Changes one occurrence of a recurring conference, identified by the conference id, the
	   * occurrence's original start and end strings and an occurrence description.
	   */
	  public MyMeeting updateRecMeeting(String conferenceID, String confTitle, String confDesc,
                String origStartDateStr, String origEndDateStr, String occurrenceInfoStr)
                throws NetworkException, MyMeetingsException {
            MyMeeting myMeeting = new MyMeeting();
            String xmlReq = null;
        
            if (mAuthKey == null) {
        
                String authKey = authenticate(mAppUser, mPassword, false);
                if (authKey == null || authKey.startsWith("Error:")) {
                    myMeeting.setResponseStatus(authKey);
                    return myMeeting;
                } else {
                    mAuthKey = authKey;
                }
            }
        
            try {
                
                xmlReq = MMCRequests.prepareRecUpdateRequest(mAuthKey, conferenceID, 
                        confTitle, confDesc, origStartDateStr, origEndDateStr, occurrenceInfoStr);
                
                NetworkAdapter mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
                String response = mNetworkAdapter.executeXMLRequest(mMMCServer +
                        UPDATE_REC_SINGLE_INSTANCE, xmlReq, POST_REQUEST_TYPE); 
             
                UpdateRecSingleInstanceParser updateInstanceParser = new UpdateRecSingleInstanceParser();
                Xml.parse(response, updateInstanceParser);
                myMeeting = updateInstanceParser.getResponse();
                
                // No conference-type label is set on this reply; only the Invalid key check runs.
                if (myMeeting.getResponseStatus() != null && myMeeting.getResponseStatus().startsWith("Invalid key")) {
                    mAuthKey = null;
                }
        
            } catch (NetworkException e) {
        
                myMeeting.setResponseStatus("Error: " + e.getNwErrorCode().getValue());
                LogAdapter.error("updateRecMeeting", e.getNwErrorCode().getValue());
        
            } catch (SAXException e) {
                
                myMeeting.setResponseStatus("Error: Response parsing failed");
                LogAdapter.error("updateRecMeeting", "PARSE_EXCEPTION");
            
            }
            
            return myMeeting;
        }
	  
	    /**
	     * Fetches live details of a conference for an email. The request carries the conference
	     * id, the email and the fixed client name Android, but no session key.
	     */
	    @NonNull
	    public ConferenceDetails fetchCurrentConfDetails(String conferenceId, String emailId) {
    	  
		ConferenceDetails confDetails;
        // A missing or empty server returns a ConferenceDetails with an error status and sends
        // nothing.
        if(mMMCServer == null || mMMCServer.equalsIgnoreCase("")){
            Log.d(TAG,"fetchCurrentConfDetails: mmcServer is Null");
        	confDetails = new ConferenceDetails();
    		confDetails.setResponseStatus("Error:  mmcServer is Null");
    		return confDetails;
        }
        	
        try {        	    
            String xmlReq = MMCRequests.getCurrentConfDetailsRequest(conferenceId, emailId,"Android");
            
			NetworkAdapter mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
			String confDetailsString = mNetworkAdapter.executeXMLRequest(mMMCServer + CURRENT_CONF_LIST_URL, xmlReq, POST_REQUEST_TYPE);
			CurrentConfParser confDetailParser = new CurrentConfParser();
			Xml.parse(confDetailsString, confDetailParser);
 			confDetails = confDetailParser.getResponse();
 			
 			// Although this request carries no key, an Invalid key reply still clears the cached
 			// key.
 			if(confDetails.getResponseStatus()!= null && confDetails.getResponseStatus().startsWith("Invalid key")) {
				mAuthKey = null;
			}		
 			
        } catch (NetworkException e) {
        	
        	// confDetails has no value before the try, so each failure branch creates a new object
        	// to carry the status.
        	confDetails = new ConferenceDetails();
    		confDetails.setResponseStatus("Error: "+e.getNwErrorCode().getValue());
    		LogAdapter.error("ConferenceDetailsTask", e.getNwErrorCode().getValue());
    		
        } catch (SAXException e) {

        	confDetails = new ConferenceDetails();
    		confDetails.setResponseStatus("Error: Response parsing failed");
            LogAdapter.error("ConferenceDetailsTask", "PARSE_EXCEPTION");
        }

        return confDetails;
    }
    



    /**
     * Ends a conference by id with the cached key, logging in first when needed, and returns the
     * parsed drop result.
     */
    public MyMeeting dropConference(String dropConfId) {

        MyMeeting myMeeting = new MyMeeting();

        if (mAuthKey == null) {
            try {
                String authKey = authenticate(mAppUser, mPassword, false);
                if (authKey == null || authKey.startsWith("Error:")) {

                    myMeeting.setResponseStatus(authKey);
                    return myMeeting;
                    
                } else {
                    mAuthKey = authKey;
                }
            } catch (MyMeetingsException e) {
                e.printStackTrace();
            }
        }

        try {
            String xmlContent = MMCRequests.getDropConferenceRequest(mAuthKey,
                    dropConfId);

            // Goes through the shared adapter field, not an adapter built for this call.
            String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
                    + DROP_CONF_URL, xmlContent, POST_REQUEST_TYPE);
            DropConferenceParser dropParser  = new DropConferenceParser();
            Xml.parse(resstr, dropParser);
            myMeeting = dropParser.getDropConfResponse();
               if (myMeeting.getResponseStatus() != null
                       && myMeeting.getResponseStatus().startsWith("Invalid key")) {
                    mAuthKey = null;
                }

        } catch (NetworkException e) {
            myMeeting.setResponseStatus("Error: "
                    + e.getNwErrorCode().getValue());
            LogAdapter.error("dropConferenceTask", e.getNwErrorCode()
                    .getValue());
        } catch (SAXException e) {
            myMeeting.setResponseStatus("Error: Response parsing failed");
            LogAdapter.error("dropConferenceTask", "PARSE_EXCEPTION");
        }

        return myMeeting;
    }

    /**
     * Removes one participant, identified by email, from a conference; the result is a
     * ConferenceDetails, not a MyMeeting.
     */
    public ConferenceDetails dropParticipant(String conferenceId,
	            String emailId) throws MyMeetingsException {

        ConferenceDetails confDetails = new ConferenceDetails();

        if (mAuthKey == null) {
            String authKey = authenticate(mAppUser, mPassword, false);
            if (authKey == null || authKey.startsWith("Error:")) {
                confDetails.setResponseStatus(authKey);
                return confDetails;
            } else {
                mAuthKey = authKey;
            }
        }

        try {
            String xmlContent = MMCRequests.getDropParticipantRequest(mAuthKey,
                    conferenceId, emailId);

            String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
                    + DROP_PARTICIPANT_URL, xmlContent, POST_REQUEST_TYPE);
            DropParticipantParser dropParser = new DropParticipantParser();
            Xml.parse(resstr, dropParser);
            confDetails = dropParser.getDropParticipantResponse();
            if (confDetails.getResponseStatus() != null
                    && confDetails.getResponseStatus().startsWith("Invalid key")) {
                mAuthKey = null;
            }

        } catch (NetworkException e) {
            confDetails.setResponseStatus("Error: "
                    + e.getNwErrorCode().getValue());
            LogAdapter.error("dropParticipantTask",
                    e.getNwErrorCode().getValue());
        } catch (SAXException e) {
            confDetails.setResponseStatus("Error: Response parsing failed");
            LogAdapter.error("dropParticipantTask", "PARSE_EXCEPTION");
        }

        return confDetails;
    }
    
	 /**
	  * Sends the SpeakFlag string unchanged for one participant to the speak path and reads the
	  * reply as ConferenceDetails, with the usual lazy login and Invalid key handling.
	  */
	 public ConferenceDetails speakParticipant(String conferenceId,
	            String emailId,String SpeakFlag) throws MyMeetingsException {

	        ConferenceDetails confDetails = new ConferenceDetails();

	        if (mAuthKey == null) {
	            String authKey = authenticate(mAppUser, mPassword, false);
	            if (authKey == null || authKey.startsWith("Error:")) {
	                confDetails.setResponseStatus(authKey);
	                return confDetails;
	            } else {
	                mAuthKey = authKey;
	            }
	        }

	        try {
	            String xmlContent = MMCRequests.getspeakParticipantRequest(mAuthKey,
	                    conferenceId, emailId,SpeakFlag);

	            String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
	                    + SPEAK_PARTICIPANT_URL, xmlContent, POST_REQUEST_TYPE);
	            SpeakParticipantParser speakParser = new SpeakParticipantParser();
	            Xml.parse(resstr, speakParser);
	            confDetails = speakParser.getSpeakParticipantResponse();
	            if (confDetails.getResponseStatus() != null
	                    && confDetails.getResponseStatus().startsWith("Invalid key")) {
	                mAuthKey = null;
	            }
 
	        } catch (NetworkException e) {
	            confDetails.setResponseStatus("Error: "
	                    + e.getNwErrorCode().getValue());
	            LogAdapter.error("speakParticipantTask",
	                    e.getNwErrorCode().getValue());
	        } catch (SAXException e) {
	            confDetails.setResponseStatus("Error: Response parsing failed");
	            LogAdapter.error("speakParticipantTask", "PARSE_EXCEPTION");
	        }

	        return confDetails;
	    }
	 /**
	  * Mirrors speakParticipant for the listen path and passes ListenFlag through unchanged.
	  */
	 public ConferenceDetails listenParticipant(String conferenceId,
	            String emailId,String ListenFlag) throws MyMeetingsException {

	        ConferenceDetails confDetails = new ConferenceDetails();

	        if (mAuthKey == null) {
	            String authKey = authenticate(mAppUser, mPassword, false);
	            if (authKey == null || authKey.startsWith("Error:")) {
	                confDetails.setResponseStatus(authKey);
	                return confDetails;
	            } else {
	                mAuthKey = authKey;
	            }
	        }

	        try {
	            String xmlContent = MMCRequests.getlistenParticipantRequest(mAuthKey,
	                    conferenceId, emailId,ListenFlag);

	            String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
	                    + LISTEN_PARTICIPANT_URL, xmlContent, POST_REQUEST_TYPE);
	            ListenParticipantParser listenParser = new ListenParticipantParser();
	            Xml.parse(resstr, listenParser);
	            confDetails = listenParser.getListenParticipantResponse();
	            if (confDetails.getResponseStatus() != null
	                    && confDetails.getResponseStatus().startsWith("Invalid key")) {
	                mAuthKey = null;
	            }

	        } catch (NetworkException e) {
	            confDetails.setResponseStatus("Error: "
	                    + e.getNwErrorCode().getValue());
	            LogAdapter.error("listenParticipantTask",
	                    e.getNwErrorCode().getValue());
	        } catch (SAXException e) {
	            confDetails.setResponseStatus("Error: Response parsing failed");
	            LogAdapter.error("listenParticipantTask", "PARSE_EXCEPTION");
	        }

	        return confDetails;
	    }
	 /**
	  * Adds a dial-out party by phone number and country code. The caller supplies the key, so no
	  * lazy login or key clearing takes place.
	  */
	 public MCFResponse addDialouParticipant(String authKey,String phoneNumber,String countryCode,String confrenceId,String dialoutEmailId) {

         MCFResponse response;

         try {
             String xmlContent = MMCRequests.addDialoutPartyRequest(authKey, phoneNumber, countryCode, confrenceId, dialoutEmailId);
             
             String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer + ADD_DIALOUT_PARTICIPANT, xmlContent, POST_REQUEST_TYPE);
             
             AddDeleteDialoutPartyParser parser = new AddDeleteDialoutPartyParser();
             Xml.parse(resstr, parser);
             
             String str =parser.getSuccessResponse();
             // Non-empty success text gives code 200 with that text; anything else gives code 100
             // with the parser's error text.
             if(str!=null && !str.isEmpty()) {
                 response = new MCFResponse(200, str);
             } else {
                 response = new MCFResponse(100, parser.getErrorResponse());
             }
             
         } catch (NetworkException e) {
             // Network and parse failures also map to code 100, so callers test for 200 to detect
             // success.
             response = new MCFResponse(100, "Error: "+ e.getNwErrorCode().getValue());
             LogAdapter.error("addDialouParticipant", e.getNwErrorCode().getValue());
         } catch (SAXException e) {
             response = new MCFResponse(100, "Error: Response parsing failed");
             LogAdapter.error("addDialouParticipant", "PARSE_EXCEPTION");
         }

         return response;
     }
	 
	 /**
	  * Removes a dial-out party by party id, using a caller-supplied key and the same 200 and 100
	  * result codes as addDialouParticipant.
	  */
	 public MCFResponse deleteDialoutParticipant(String authKey,String partyId,String confrenceId) {

         MCFResponse response;

         try {
             String xmlContent = MMCRequests.deleteDialoutPartyRequest(authKey, partyId, confrenceId);
             
             String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer + DELETE_DIALOUT_PARTICIPANT, xmlContent, POST_REQUEST_TYPE);
             
             AddDeleteDialoutPartyParser parser = new AddDeleteDialoutPartyParser();
             Xml.parse(resstr, parser);
             
             String str =parser.getSuccessResponse();
             if(str!=null && !str.isEmpty()) {
                 response = new MCFResponse(200, str);
             } else {
                 response = new MCFResponse(100, parser.getErrorResponse());
             }
             
         } catch (NetworkException e) {
             response = new MCFResponse(100, "Error: "+ e.getNwErrorCode().getValue());
             LogAdapter.error("deleteDialoutParticipant", e.getNwErrorCode().getValue());
         } catch (SAXException e) {
             response = new MCFResponse(100, "Error: Response parsing failed");
             LogAdapter.error("deleteDialoutParticipant", "PARSE_EXCEPTION");
         }

         return response;
     }
	 
    
/**
 * Fetches the meeting status for the given time range.
 * @param startTimeStr
 * @param endTimeStr
 * @return
 */

		public String getMeetingStatus(String startTimeStr, String endTimeStr) {
			// Public entry point; it starts with isRetry false, so one resend after an expired key
			// is allowed.
			return getMeetingStatus(startTimeStr, endTimeStr, false);
		}

		/**
		 * isRetry ends the recursion: the first call may clear the key and call itself once with
		 * true, and that second call never retries. The result is the parsed status, an "Error:"
		 * string or the login's error text.
		 */
		private String getMeetingStatus(String startTimeStr, String endTimeStr, boolean isRetry) {

			MyMeeting myMeeting = new MyMeeting();
			String status = null;
			if (mAuthKey == null) {
				try {
					String authKey = authenticate(mAppUser, mPassword, false);
					// A failed login returns its own error text as the status; the local myMeeting
					// only holds it and is never returned.
					if (authKey == null || authKey.startsWith("Error:")) {

						myMeeting.setResponseStatus(authKey);
						status = authKey;

						return status;

					} else {
						mAuthKey = authKey;
					}
				} catch (MyMeetingsException e) {
					e.printStackTrace();
				}
			}

			try {
				String xmlContent = MMCRequests.prepareMeetingStatusParseString(
						mAuthKey, mAppUser, startTimeStr, endTimeStr);

				NetworkAdapter mNetworkAdapter = new NetworkAdapter(
						CONNECTION_TIMEOUT);
				// The key goes out twice, after ?key= in the query string and inside the request
				// body built above, and the call uses the GET code 3.
				String resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
						+ MEETING_STATUS_URL + "?key=" + mAuthKey, xmlContent,
						GET_REQUEST_TYPE);
				MeetingsStatusParser meetingsListParser = new MeetingsStatusParser();
				Xml.parse(resstr, meetingsListParser);
				status = meetingsListParser.getStatus();
				MyMeeting reply = meetingsListParser.getResponse();
				// An "Invalid key" error clears the cached key and the request is repeated once with
				// a new login.
				if (reply != null && reply.getResponseStatus() != null
						&& reply.getResponseStatus().startsWith("Invalid key") && !isRetry) {
					mAuthKey = null;
					// The recursive call finds mAuthKey null, logs in again and resends. An
					// expired key thus costs one fresh login and one resend, and the second
					// reply's status is returned whatever it says.
					status = getMeetingStatus(startTimeStr, endTimeStr, true);
				}

			} catch (NetworkException e) {
				status = "Error: "
						+ e.getNwErrorCode().getValue();
				myMeeting.setResponseStatus("Error: "
						+ e.getNwErrorCode().getValue());

				LogAdapter.error("getMeetingStatus", e.getNwErrorCode()
						.getValue());
			} catch (SAXException e) {
				status = "Error: Response parsing failed";
				myMeeting.setResponseStatus("Error: Response parsing failed");
				LogAdapter.error("getMeetingStatus", "PARSE_EXCEPTION");
			}

			return status;
		}
		
		/**
		 * Fetches the list of meeting dates as long values.
		 * Returns an empty list if the request or parsing fails.
		 * 
		 * @param userId
		 * @return
		 */
		public ArrayList<Long> fetchMeetingDateList(String userId) {
			
			// The empty list is created before the request, so either failure branch returns it;
			// only a reply that parsed fully swaps in the parser's list.
			NetworkAdapter mNetworkAdapter;
			
			NetworkResponse res = new NetworkResponse();
			ArrayList<Long> dateList = null;
			DateListParser dateListParser = null;
			String xmlContent = null;
			String resstr = null;
			try {
				// If building the body throws, the error is only traced, and the request is still
				// sent with a null body.
				xmlContent = MMCRequests.prepareDateParseString(mAppUser, userId);
			} catch (Exception e1) {
				LogAdapter.trace("MeetingsdateList.fetchMeetingDateList", e1);
			}
			dateList = new ArrayList<Long>();
			try {
				mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
				// Sent to the meet-now path with the GET code 3 and without a session key.
				resstr = mNetworkAdapter.executeXMLRequest(mMMCServer
						+ MEET_NOW_URL, xmlContent, GET_REQUEST_TYPE);
				dateListParser = new DateListParser();
				Xml.parse(resstr, dateListParser);
				res.setSuccessResponse(true);
			} catch (NetworkException e) {
				res.setResponse(e.getNwErrorCode().getValue());
				res.setSuccessResponse(false);
				LogAdapter.error("MeetingsdateList.fetchMeetingDateList", e.getNwErrorCode().getValue());
			} catch (SAXException e) {
				LogAdapter.error("MeetingsdateList.fetchMeetingDateList", "PARSE_EXCEPTION");
				res.setResponse("PARSE_EXCEPTION");
				res.setSuccessResponse(false);
			}
			// The NetworkResponse acts only as a success flag here; the text set on it in the
			// failure branches is not returned.
			if (res.isSuccessResponse())
				dateList = dateListParser.getDateList();

			return dateList;
		}
	
	    /**
	     * Returns the cached session key, which is null before the first successful login and
	     * after any Invalid key reply.
	     */
	    public String getAuthKey(){
	    	return mAuthKey;
	    }


    public String getFirstName() {
        return mFirstName;
    }


    public String getLastName() {
        return mLastName;
    }


	/**
	 * Builds a name from the login profile. First "A" and last "B" give "A B" with the outer
	 * spaces trimmed; a last name alone comes back trimmed, a first name alone comes back
	 * untrimmed, and neither gives null.
	 */
	public String getDisplayName() {
        if (mFirstName != null && mLastName != null) {
            return (mFirstName + " " + mLastName).trim();
        } else if (mFirstName == null && mLastName != null) {
            return mLastName.trim();
        } else if (mLastName == null && mFirstName != null) {
            return mFirstName;
        } else {
            return null;
        }
    }   
    
    public int getMobileTemplate() {
		return mMobileTemplate;
	}

    public String getLogoUrl() {
		return mLogoUrl;
	}  
	
    public String getPhNumber() {
		return mPhNumber;
	}
    /**
	 * Get the occupied time list of facilitator
	 * 
	 * return list null if invalid key.
	 * EXCEPTION will be thrown if server request fails.
	 * @throws MyMeetingsException 
	 * @throws NetworkException 
	 */
	public List<Long> getOccupiedTimeSlots(String emailId)
			throws NetworkException, MyMeetingsException {
		// A failed login returns null, the same value an Invalid key reply gives further down, so
		// callers cannot tell the two apart from the result alone.
		if (mAuthKey == null) {

			MyMeeting myMeeting = new MyMeeting();
			String authKey = authenticate(mAppUser, mPassword, false);
			if (authKey == null || authKey.startsWith("Error:")) {
				myMeeting.setResponseStatus(authKey);
				return null;
			} else {
				mAuthKey = authKey;
			}
		}

		
    	NetworkAdapter mNetworkAdapter;

		String xmlContent = null, resstr = null;
		NetworkResponse res = new NetworkResponse();
		List<Long> occupiedTimeList = new ArrayList<Long>();

		try {
			xmlContent = MMCRequests.getOccupiedTimesRequest(mAuthKey, emailId); 
			mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
			
			
			try {
				resstr = mNetworkAdapter
 						.executeXMLRequest(mMMCServer + OCCUPIED_LIST_OF_TIMESLOT_URL,
								xmlContent,POST_REQUEST_TYPE);
			} catch (NetworkException e) {
				res.setSuccessResponse(false);
				LogAdapter.error("getOccupiedTimeSlots", e
						.getNwErrorCode().getValue());
				// The caught network error is rethrown as a new NetworkException with the same
				// code and message, so network failures reach the caller while parse failures do
				// not.
				throw new NetworkException(e.getErrorCode(),e.getMessage());
			}
			
			// Parse XML
			OccupiedTimeSlotsParser occupiedTimesParser = new OccupiedTimeSlotsParser();
			Xml.parse(resstr, occupiedTimesParser);
			res.setSuccessResponse(true);

			// The parser reports a server error apart from the time list, and an Invalid key error
			// clears the key and returns null instead of a list.
			MyMeeting occTimeSlotError = occupiedTimesParser.getErrorResponse();
			// An "Invalid key" error clears the cached key so the next call logs in again.
			if (occTimeSlotError != null
					&& occTimeSlotError.getResponseStatus().startsWith("Invalid key")) {
				mAuthKey = null;
				return null;
			}
			occupiedTimeList = occupiedTimesParser.getOccupiedTimeList();
			
		} catch (SAXException e) {
			res.setSuccessResponse(false);
			LogAdapter.error("getOccupiedTimeSlots", "PARSE_EXCEPTION");
		}
		
		return occupiedTimeList;
	}
	
    /**
     * Method used to get reversed meeting description for patient appointment 
     * 
     * @return
     */
    public static String getReversedStringOfAgenda(){
    	// Returns the fixed text, an underscore, then the same text reversed by StringBuilder; for
    	// a text of "ab" this would give "ab_ba".
    	String textString = "Appointment from Patient to doctor";
		StringBuilder sb = new StringBuilder(textString);
		sb.reverse(); 
		return textString + "_"+ sb.toString();
    }
}
