/*
 * Static entry point for meeting operations against a remote meeting server, built on
 * MyMeetingsAdapter. The expected call order is init with a Context, then configureServer with a
 * URL, then authenticate, which stores the user id and, on success, the password in static fields.
 * Most meeting and participant calls first check their string inputs (non-null and non-blank after
 * trimming) and throw IllegalArgumentException before any server contact. Each then asks
 * MyMeetingsAdapter.getInstance for an adapter using the stored server, user id and password, and
 * returns the adapter's result unchanged. All state is static and shared by every caller and
 * instance; only init is synchronized.
 */
package com.fenranex.aconyx.mcf.helper;

import android.content.Context;
import android.text.format.Time;

import com.fenranex.aconyx.mcf.mmc.Conference;
import com.fenranex.aconyx.mcf.mmc.ConferenceDetails;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsException;
import com.fenranex.aconyx.mcf.mmc.Participant;
import com.fenranex.aconyx.mcf.mmc.Recurrence;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.util.ArrayList;

public class MCFMeetings {


	/**
	 * Set by init and read only by getContext.
	 */
	private static Context mcfContext = null;
	/**
	 * Set by authenticate before the server call, so it stays set even when authentication fails;
	 * checkMMCServer requires it.
	 */
	private static String mcfUserId	  = null;
	private static String mcfMMCServer= null; 
	/**
	 * Stored only when authenticate gets a non-null key, and passed as the password to getInstance
	 * by every later call, so it is null until the first successful authentication.
	 */
	private static String mcfMMCPwd   = null;
	private static String mAuthKey    = null;
	
	/** Used to identify conference type **/
	private static String mConfType ;

	/**
	 * All fields are static, so instances share one state; an instance is needed only to call
	 * updateRecSingleInstance.
	 */
	public MCFMeetings() {

	}

	/** Checks for user id and server url **/
	private static void checkMMCServer(){
		// The user id is tested first, so when neither value is set the message names the user id.
		if (mcfUserId == null)
			throw new IllegalStateException("User id can't be null");
		else if (mcfMMCServer == null)
			throw new IllegalStateException("Server url can't be null");
	}
	
	/** Instance of application context **/
	public static Context getContext(){
		// Throws until init has been called at least once.
		if (mcfContext == null)
			throw new IllegalStateException("MCFMeetings is not initialized yet.");
		return mcfContext;

	}

	/** Initialise MCF sdk **/
	public synchronized static void init(Context context){
		// A later call replaces the stored context; no other state is reset.
		if (null == context)
			throw new IllegalArgumentException("Context can't be null");
		MCFMeetings.mcfContext = context;
	}

	/**
	 * @param serverUrl
	 *            : MMC server url
	 */
	public static void configureServer(String serverUrl) {


		// Blank input such as "  " is rejected because of trim, but an accepted URL is stored
		// untrimmed, e.g. " host " keeps its spaces.
		if ( null == serverUrl || serverUrl.trim().length() ==0 ) {
			throw new IllegalArgumentException("Server url can't be null");
		}

		MCFMeetings.mcfMMCServer = serverUrl;
	}


	/** 
	 * Authenticates the user against the configured MMC server.
	 * @param userId
	 * @param password
	 * @return success or failure response
	 */
	public static MCFResponse authenticate(String userId,String password) throws MyMeetingsException{	

		// The server must be configured first; the password is not checked, so null or empty
		// passwords reach the adapter.
		if ( mcfMMCServer == null) {
			throw new IllegalStateException("Server is not configured yet.");
		} else if (userId == null || userId.trim().isEmpty() == true) {
			throw new IllegalArgumentException("User id can't be null or empty");
		}

 		MCFMeetings.mcfUserId = userId;
 		// The password argument is passed directly here because mcfMMCPwd is only set after a
 		// successful result.
 		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer, mcfUserId, password, false);
		String authKey = adapter.authenticate(mcfUserId,password, false);
		// A non-null key maps to code 200 and a null key to code 100; exceptions from the adapter
		// propagate to the caller.
		if (authKey != null) {
			MCFMeetings.mAuthKey = authKey;
			MCFMeetings.mcfMMCPwd = password;
			return new MCFResponse(200, "Success");
		} else {
			return new MCFResponse(100, "Authentication failed");

		}
	}


	/**
	 * @param conference
	 *            : conference object needs to be configured before calling this API
	 * @return
	 */
	public static MyMeeting createInstantMeeting(Conference conference) throws NetworkException,MyMeetingsException {

		// The conference must be non-null, since its getters are called during validation.
		checkMMCServer();
		checkMeetingsParameter(conference.getMeetingTitle(), conference.getMeetingAgenda(), conference.getConfType(), conference.getConfControl());

		// The fixed value 30 goes to meetNowConference as its third argument; start and end times
		// from the conference are not used for instant meetings.
		MyMeetingsAdapter adapter  = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd,false);
		return  adapter.meetNowConference(conference.getMeetingTitle(),
				conference.getMeetingAgenda(), 30,conference.getConfType(),
				conference.getConfControl(),conference.getUmcInvitees(), conference.getInvitees());

	}

	/**
	 * Scheduling new conference. conference object needs to be configured before calling this API
	 * @return
	 */
	public static MyMeeting scheduleMeeting(Conference conference) throws NetworkException,MyMeetingsException{

		checkMMCServer();

		if (null != conference){
			checkMeetingsParameter(conference.getMeetingTitle(), conference.getMeetingAgenda(), conference.getConfType(), conference.getConfControl());
			String startDate = conference.getStartDate();
			String startTime = conference.getStartTime();
			String endDate	 = conference.getEndDate();
			String endTime	 = conference.getEndTime();
			String timezone = conference.getTimeZone();
			
			// The five fields are checked in this order and only the first blank one is reported,
			// e.g. a missing start time and timezone gives the start time message. Invitees and
			// alert time are not checked.
			if (startDate == null || startDate.trim().length() == 0) {
				throw new IllegalArgumentException("Start date can't be null or empty");
			} else if (startTime == null || startTime.trim().length() == 0){
				throw new IllegalArgumentException("Start time can't be null or empty");
			} else if (endDate == null || endDate.trim().length() == 0) {
				throw new IllegalArgumentException("End date can't be null or empty");
			} else if (endTime == null || endTime.trim().length() == 0) {
				throw new IllegalArgumentException("End time can't be null or empty");
			} else if (timezone == null || timezone.trim().length() == 0) {
				throw new IllegalArgumentException("Timezone can't be null or empty");
			}   
		}
		MyMeetingsAdapter adapter  = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd,false);

		Recurrence recurrence = conference.getRecurrence();
		// Without a recurrence the adapter gets null end date, null pattern and 0 occurrences;
		// otherwise the recurrence's end date, pattern and occurrence count are forwarded in that
		// order.
		if (recurrence == null) {
			return adapter.scheduleConference(conference.getMeetingTitle(),
					conference.getMeetingAgenda(), conference.getStartDate(), conference.getStartTime(),
					conference.getEndDate(), conference.getEndTime(),conference.getTimeZone(), 
					conference.getConfType(), conference.getConfControl(),conference.getUmcInvitees(),
					conference.getInvitees(), conference.getAlertTime(),null,null,0);
		} else {

			return adapter.scheduleConference(conference.getMeetingTitle(),
					conference.getMeetingAgenda(), conference.getStartDate(), conference.getStartTime(),
					conference.getEndDate(), conference.getEndTime(),conference.getTimeZone(), 
					conference.getConfType(), conference.getConfControl(),conference.getUmcInvitees(),
					conference.getInvitees(), conference.getAlertTime(),recurrence.getRecurringEndDate(),
					recurrence.getRepeatIntervalPattern(),recurrence.getRecurringOcurrence());
		}

	}

	/**
	 * Get the scheduledMeetings for a given date and time
	 * @return
	 */

	public static ArrayList<MyMeeting> getMeetings(Conference conference){

		// Only the four date and time fields are checked here; title, agenda and type are not
		// needed for a lookup.
		checkMMCServer();

		String startDate = conference.getStartDate();
		String startTime = conference.getStartTime();
		String endDate   = conference.getEndDate();
		String endTime   = conference.getEndTime();

		if (startDate == null || startDate.trim().length() == 0) {
			throw new IllegalArgumentException("Start date can't be null or empty");
		} else if (startTime == null || startTime.trim().length() == 0){
			throw new IllegalArgumentException("Start time can't be null or empty");
		} else if (endDate == null || endDate.trim().length() == 0) {
			throw new IllegalArgumentException("End date can't be null or empty");
		} else if (endTime == null || endTime.trim().length() == 0) {
			throw new IllegalArgumentException("End time can't be null or empty");
		}
		
		ArrayList<MyMeeting> scheduledMeetings = new ArrayList<MyMeeting>();

		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		// The lookup uses the device's current timezone from Time.getCurrentTimezone, not any
		// timezone stored on the conference.
		scheduledMeetings = adapter.fetchMeetings(startDate, startTime, endDate, endTime,Time.getCurrentTimezone());
		
		// Records the adapter's conference type for getConferenceType: AUDIOCONFERENCE gives
		// "Audio Only", and any other value, including null, gives "Audio/Video".
		if (adapter != null) {
			if (adapter.mConfType == MyMeetingsAdapter.ConferenceType.AUDIOCONFERENCE) {
				mConfType = "Audio Only";
			} else {
				mConfType = "Audio/Video";
			}
		}
		
		return scheduledMeetings;
	}

	/**
	 * search the scheduledMeetings for a given subject or details or meeting id
	 * @return
	 */

	public static ArrayList<MyMeeting> searchMeetings(String searchString){

		// The search string is forwarded without checks, with the device's current timezone.
		checkMMCServer();

		ArrayList<MyMeeting> searchedMeetings = new ArrayList<MyMeeting>();
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		searchedMeetings = adapter.searchMeetings(searchString,Time.getCurrentTimezone());

		return searchedMeetings;
	}


	/**
	 * delete conference based on conference Id/roomId
	 */
	public static MyMeeting deleteMeeting(String confId, String start, String end, String recurring ) throws MyMeetingsException,NetworkException{

		checkMMCServer();

		MyMeeting confDeleteSuc = null;

		// Only the conference id is checked; start, end and recurring are forwarded as given,
		// including null.
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference id can't be null or empty");
		}

		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		confDeleteSuc = adapter.deleteConference(confId,start,end,recurring);

		return confDeleteSuc;
	}

	/**
	 * reschedule conference
	 */
	public static MyMeeting rescheduleMeeting(Conference conference) throws  MyMeetingsException,NetworkException{

		checkMMCServer();

		MyMeeting meeting = null;
		// The conference must be non-null; only its id is checked before the call.
		String confId = conference.getConferenceId();
		
		if (confId == null || confId.trim().length() == 0) {
			throw new IllegalArgumentException("Conference id can't be null or empty");
		}
		
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd,false);
		Recurrence recurrence = conference.getRecurrence();
		// Uses the combined start and end date-time values rather than the separate date and time
		// fields that scheduleMeeting sends. Without a recurrence the last three arguments are
		// null, null and 0.
		if (recurrence == null) {
			meeting = adapter.rescheduleConference(confId, conference.getMeetingTitle(),
					conference.getMeetingAgenda(), conference.getStartDateTime(), conference.getEndDateTime(), 
					conference.getConfType(), conference.getConfControl(),conference.getUmcInvitees(),
					conference.getInvitees(), conference.getAlertTime(),null,null,0);
		} else {

			meeting = adapter.rescheduleConference(confId, conference.getMeetingTitle(),
					conference.getMeetingAgenda(), conference.getStartDateTime(), conference.getEndDateTime(), 
					conference.getConfType(), conference.getConfControl(),conference.getUmcInvitees(), 	
					conference.getInvitees(), conference.getAlertTime(), recurrence.getRepeatIntervalPattern(),
					recurrence.getRecurringEndDate(),recurrence.getRecurringOcurrence());
		}

		return meeting;
	}

	/**
	 * Public so callers can run the same check used by createInstantMeeting and scheduleMeeting;
	 * title, agenda, type and control are tested in that order and the first blank one throws.
	 */
	public static void checkMeetingsParameter(String meetingTitle,String meetingAgenda,String confiType,String conferenceControl) {

		if (meetingTitle == null || meetingTitle.trim().length() == 0) {
			throw new IllegalArgumentException("Meeting title can't be null or empty");
		} else if (meetingAgenda == null || meetingAgenda.trim().length() == 0){
			throw new IllegalArgumentException("Meeting agenda can't be null or empty");
		} else if (confiType == null || confiType.trim().length() == 0) {
			throw new IllegalArgumentException("Conference type can't be null or empty");
		} else if (conferenceControl == null || conferenceControl.trim().length() == 0){
			throw new IllegalArgumentException("Conference Control can't be null or empty");
		}
	}


	/**
	 * MY Permanent Meeting 
	 * @return the Permanent conference details
	 * @throws MyMeetingsException
	 */
	public static MyMeeting getPermanentMeeting() throws MyMeetingsException{

		MyMeeting myMeeting = null;
		// Uses the stored server, user id and password as they currently are, with no argument
		// checks.
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);

		myMeeting = adapter.permanentConference();

		return  myMeeting;
	}

	/**
	 * check if conf Id  Exist  
	 * @param confId
	 * @return the current conference details
	 */
	public static MyMeeting validateMeeting(String confId, String confPin,String deviceId) {

		MyMeeting checkConf = null;

		// Id, pin and device id must all be non-blank, in that order.
		if (confId == null || confId.trim().length() == 0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (confPin == null || confPin.trim().length() == 0) {
			throw new IllegalArgumentException("Conference Pin can't be null or empty");
		} else if (deviceId == null || deviceId.trim().length() == 0) {
			throw new IllegalArgumentException("Device Id can't be null or empty");
		}
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		// The check is done by the adapter's join request, so the result is whatever
		// joinConference returns for these values.
		checkConf = adapter.joinConference(confId,confPin,deviceId);
		
		return checkConf;
	}

	/**
	 * drop the participant
	 * @param participant
	 * @return
	 */
	public static ConferenceDetails dropParticipant(Participant participant) throws MyMeetingsException{

		ConferenceDetails details = null;
		// The participant must be non-null; both the conference id and participant id are
		// required.
		String confId = participant.getConfId();
		String partId = participant.getParticipantId();
		
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (partId == null || partId.trim().length() == 0) {
			throw new IllegalArgumentException("Participant Id can't be null or empty");
		}
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);

		details = adapter.dropParticipant(confId, partId);

		return details;
	}

	/**
	 * Set the speak state of the participant
	 * @param participant
	 * @return
	 */
	public static ConferenceDetails speakParticipant(Participant participant) throws MyMeetingsException{

		ConferenceDetails details = null;
		String confId = participant.getConfId();
		String partId = participant.getParticipantId();
		// The speak state is taken as a string from the participant and forwarded unchanged after
		// the blank check.
		String state  = participant.getSpeakState();
	
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (partId == null || partId.trim().length() == 0) {
			throw new IllegalArgumentException("Participant Id can't be null or empty");
		} else if (state == null || state.trim().length() == 0) {
			throw new IllegalArgumentException("Speak status can't be null or empty");
		}
		
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		details = adapter.speakParticipant(confId, partId, state);

		return details;
	}

	/**
	 * Set the listen state of the participant
	 * @param participant
	 * @return
	 */
	public static ConferenceDetails listenParticipant(Participant participant) throws MyMeetingsException{

		ConferenceDetails details = null;
		String confId = participant.getConfId();
		String partId = participant.getParticipantId();
		// Same checks as speakParticipant, using the listen state instead of the speak state.
		String state  = participant.getListenState();

		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (partId == null || partId.trim().length() == 0) {
			throw new IllegalArgumentException("Participant Id can't be null or empty");
		} else if (state == null || state.trim().length() == 0) {
			throw new IllegalArgumentException("Listen status can't be null or empty");
		}
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		details = adapter.listenParticipant(confId, partId, state);

		return details;		
	}

	/**
	 * fetching the current conference details
	 * @param confId
	 * @param pin
	 * @return
	 */
	public static ConferenceDetails getCurrentConferenceDetails(String confId,String pin) throws MyMeetingsException{

		// Both values are checked before any adapter is created, so invalid input never reaches
		// the server.
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (pin == null || pin.trim().length() == 0) {
			throw new IllegalArgumentException("Pin can't be null or empty");
		}
		
		ConferenceDetails details = null;
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);

		details = adapter.fetchCurrentConfDetails(confId,pin);
		return details;			

	}

	/**
	 * adding the dialout participant
	 * @param participant
	 * @return
	 */
	public static MCFResponse	addDialoutParticipant(Participant participant){

		MCFResponse response = null;
		String confId = participant.getConfId();
		String pin = participant.getConfPin();
		String sipId = participant.getSipUri();
		String pName = participant.getFirstName();
		String phoneNo = participant.getPhNumber();

		// All five values are required, so a dial-out participant needs both a SIP URI and a phone
		// number; the name is checked before the SIP URI, while the adapter receives name, SIP
		// URI, phone.
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (pin == null || pin.trim().length() == 0) {
			throw new IllegalArgumentException("Pin can't be null or empty");
		} else if (pName == null || pName.trim().length() == 0) {
			throw new IllegalArgumentException("Participant name can't be null or empty");
		} else if (sipId == null || sipId.trim().length() == 0){
			throw new IllegalArgumentException("Sip Uri can't be null or empty");
		} else if (phoneNo == null || phoneNo.trim().length() == 0){
			throw new IllegalArgumentException("Phone number can't be null or empty");
		}

		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		response = adapter.addDialouParticipant(confId, pin, pName, sipId, phoneNo);

		return response;

	}

	/**
	 * removing the dialout participant
	 * @param participant
	 * @return
	 */
	public static MCFResponse removeDialoutParticipant(Participant participant){

		MCFResponse response = null;
		String confId = participant.getConfId();
		String pin = participant.getConfPin();
		String sipId = participant.getSipUri();

		// A dial-out participant is identified for removal by conference id, pin and SIP URI; name
		// and phone number are not used.
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (pin == null || pin.trim().length() == 0) {
			throw new IllegalArgumentException("Pin can't be null or empty");
		} else if (sipId == null || sipId.trim().length() == 0) {
			throw new IllegalArgumentException("Sip Uri can't be null or empty");
		}

		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);


		response = adapter.deleteDialoutParticipant(confId, pin, sipId);

		return response;

	}

	/**
	 * Update the single instance of recurring meetings.
	 * @param confId
	 * @param currDate
	 * @param currTime
	 * @param newDate
	 * @param newTime
	 * @param option
	 * @return
	 * @throws NetworkException
	 */
	public MyMeeting updateRecSingleInstance(String confId, String currDate ,String currTime, String newDate,
			String newTime , String option) throws NetworkException{


		
		// Five values are checked in order; option is forwarded without a check.
		if (confId == null || confId.trim().length() ==0) {
			throw new IllegalArgumentException("Conference Id can't be null or empty");
		} else if (currDate == null || currDate.trim().length() == 0) {
			throw new IllegalArgumentException("Current date can't be null or empty");
		} else if (currTime == null || currTime.trim().length() == 0) {
			throw new IllegalArgumentException("current time can't be null or empty");
		}else if (newDate == null || newDate.trim().length() == 0) {
			throw new IllegalArgumentException("New date can't be null or empty");
		} else if (newTime == null || newTime.trim().length() == 0) {
			throw new IllegalArgumentException("New time can't be null or empty");
		}
		
		MyMeetingsAdapter adapter = MyMeetingsAdapter.getInstance(mcfMMCServer,mcfUserId,mcfMMCPwd, false);
		MyMeeting updateMeet = null;
		// A MyMeetingsException is printed and turned into a null result, while a NetworkException
		// propagates, so null means either the adapter returned null or that exception occurred.
		try {

			updateMeet = adapter.updateRecMeeting(confId, currDate, currTime, newDate, newTime, option);

		} catch (MyMeetingsException e) {
			e.printStackTrace();

			updateMeet = null;

		}
		
		return updateMeet;
	}


	/**
	 * Returns null until getMeetings has completed once; afterwards it reflects the most recent
	 * fetch.
	 */
	public static String getConferenceType(){
		return mConfType;
	}
}
