/*
 * Builds the XML request bodies, plus one query string, that the client sends for login, meeting
 * creation, scheduling, rescheduling, listing, cancelling, joining and participant control. Every
 * method is static and keeps no state: it appends fixed tags and caller values to a StringBuilder
 * in a set order and returns the string, with no XML declaration. Most text values pass through
 * escapeXml, so & < > " and ' become entities, while integers are written as decimal text. A null
 * text value appears as the literal text null unless the method checks it and leaves its element
 * out.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

/**
 * Prepares xml strings for various request
 */
public class MMCRequests {

	
	/**
	 * This method prepares auth request string
	 * 
	 * @param userName
	 * @param password
	 * @param isPasswordEncoded
	 * @return the login request xml
	 */
	public static String getAuthenticateRequest(String userName,String password, boolean isPasswordEncoded) {

		StringBuilder sb = new StringBuilder();

		sb.append("<LoginRequest>");
		sb.append("<UserName>");
		sb.append(escapeXml(userName));
		sb.append("</UserName>");
		sb.append("<Password>");
		sb.append(escapeXml(password));
		sb.append("</Password>");
		sb.append("<Encrypted>");
		// The flag only selects the literal yes or no; the password text is written as given
		// either way.
		if(isPasswordEncoded)
			sb.append("yes");
		else
			sb.append("no");
		sb.append("</Encrypted>");
		sb.append("</LoginRequest>");

		return sb.toString();

	}

	/**
	 * inviteeList must be non-null because it is iterated directly, while a null
	 * iMCParticipantList yields an empty UMCParticipants element; durationInMinutes 30 is written
	 * as <DurationInMinutes>30</DurationInMinutes>.
	 */
	public static String getMeetNowRequest(String mAuthKey, String confTitle,
			String confAgenda, int durationInMinutes, boolean sendToOutlook,
			String confType, String confControl,
			ArrayList<String> iMCParticipantList, ArrayList<String> inviteeList) {

		StringBuilder sb = new StringBuilder();
		sb.append("<MeetNowRequest>");
		sb.append("<AuthKey>");
		sb.append(escapeXml(mAuthKey));
		sb.append("</AuthKey>");
		sb.append("<ConfTitle>");
		sb.append(escapeXml(confTitle));
		sb.append("</ConfTitle>");
		sb.append("<ConfAgenda>");
		sb.append(escapeXml(confAgenda));
		sb.append("</ConfAgenda>");
		sb.append("<ConfType>");
		sb.append(escapeXml(confType));
		sb.append("</ConfType>");
		sb.append("<ConfControl>");
		sb.append(escapeXml(confControl));
		sb.append("</ConfControl>");
		sb.append("<DurationInMinutes>");
		sb.append(durationInMinutes);
		sb.append("</DurationInMinutes>");
		sb.append("<MailViaOutlook>");
		if (sendToOutlook) {
			sb.append("Enable");
		} else {
			sb.append("Disable");
		}
		sb.append("</MailViaOutlook>");
		sb.append("<Invitees>");
		for (String s : inviteeList) 
		{   
			// Null and empty invitee addresses are skipped, so an all-blank list still yields an
			// empty Invitees element.
			if(s!=null&&!s.equalsIgnoreCase(""))
			{
				sb.append("<Invitee>");
				sb.append(escapeXml(s));
				sb.append("</Invitee>");
			}

		}
		sb.append("</Invitees>");

		sb.append("<UMCParticipants>");

		if(iMCParticipantList != null)
		{
			for (String s : iMCParticipantList) {
				// Participant entries are not filtered, so a null entry is written as the text
				// null.
				sb.append("<UMCParticipant>");
				sb.append(escapeXml(s));
				sb.append("</UMCParticipant>");
			}
		}
		sb.append("</UMCParticipants>");
		sb.append("</MeetNowRequest>");

		return sb.toString();

	}

	/**
	 * Writes the schedule fields in a fixed order with EndDate and EndTime after the participant
	 * list; inviteeList must be non-null, and alert is always written, even when it is 0.
	 */
	public static String getScheduleMeetingRequest(String authKey,
			String title, String agenda, String startDate, String startTime,
			String endDate, String endTime, String timeZonOffset,
			boolean sendMail, String confType, String policy,
			ArrayList<String> umcParticipants, ArrayList<String> inviteeList,
			int alert, String reEndDate, String reType, int reCount)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<Schedule>");
		sb.append("<AuthKey>");
		sb.append(escapeXml(authKey));
		sb.append("</AuthKey>");
		sb.append("<ConfTitle>");
		sb.append(escapeXml(title));
		sb.append("</ConfTitle>");
		sb.append("<ConfAgenda>");
		sb.append(escapeXml(agenda));
		sb.append("</ConfAgenda>");
		sb.append("<StartDate>");
		sb.append(escapeXml(startDate));
		sb.append("</StartDate>");
		sb.append("<StartTime>");
		sb.append(escapeXml(startTime));
		sb.append("</StartTime>");
		sb.append("<TimeZone>");
		sb.append(escapeXml(timeZonOffset));
		sb.append("</TimeZone>");
		sb.append("<ConfType>");
		sb.append(escapeXml(confType));
		sb.append("</ConfType>");
		sb.append("<ConfControl>");
		sb.append(escapeXml(policy));
		sb.append("</ConfControl>");
		sb.append("<Invitees>");
		
		for (String s : inviteeList) 
		{   
			if(s!=null&&!s.equalsIgnoreCase(""))
			{
				sb.append("<Invitee>");
				sb.append(escapeXml(s));
				sb.append("</Invitee>");
			}

		}
		sb.append("</Invitees>");
		sb.append("<Alert>");
		sb.append(alert);
		sb.append("</Alert>");
		sb.append("<UMCParticipants>");
		if(umcParticipants!=null)
			for (String s : umcParticipants) {
				sb.append("<UMCParticipant>");
				sb.append(escapeXml(s));
				sb.append("</UMCParticipant>");
			}
		sb.append("</UMCParticipants>");
		sb.append("<EndDate>");
		sb.append(escapeXml(endDate));
		sb.append("</EndDate>");
		sb.append("<EndTime>");
		sb.append(escapeXml(endTime));
		sb.append("</EndTime>");
		sb.append("<MailViaOutlook>");
		if (sendMail) {
			sb.append("Enable");
		} else {
			sb.append("Disable");
		}
		sb.append("</MailViaOutlook>");

		sb.append("<Recurrence>");
		// Recurrence children appear only when reType has non-whitespace text; otherwise an empty
		// Recurrence element is sent. For example, reType "X", reEndDate null and reCount 5 give
		// <Recurrence><Pattern>X</Pattern><OccurrenceCount>5</OccurrenceCount></Recurrence>.
		if (reType != null&&!reType.trim().isEmpty()) {
			if (reType != null) {
				sb.append("<Pattern>");
				sb.append(escapeXml(reType));
				sb.append("</Pattern>");
			}
			if (reEndDate != null) {
				sb.append("<EndDate>");
				sb.append(escapeXml(reEndDate));
				sb.append("</EndDate>");
			}
			// A count of 0 or less leaves the occurrence count out.
			if (reCount > 0) {
				sb.append("<OccurrenceCount>");
				sb.append(reCount);
				sb.append("</OccurrenceCount>");
			}

		}
		sb.append("</Recurrence>");

		

		sb.append("</Schedule>");

		return sb.toString();

	}

	public static String prepareDateParseString(String userName, String futureDate) {

		StringBuilder sb = new StringBuilder();

		// The literal spaces after the root start tag and after its end tag are part of the
		// returned string.
		sb.append("<DateListRequest> <AconyxUsername>");
		sb.append(escapeXml(userName));

		sb.append("</AconyxUsername><MONTH>");
		sb.append(escapeXml(futureDate));
		sb.append("</MONTH></DateListRequest> ");


		return sb.toString();
	}

	public static String getMeetingListRequest(String authKey,
			String startDate, String startTime, String endDate,
			String endTime, String timeZonOffset) {

		StringBuilder sb = new StringBuilder();

		sb.append("<ConfListWithDate>");

		sb.append("<AuthKey>");
		sb.append(escapeXml(authKey));
		sb.append("</AuthKey>");
		sb.append("<StartDate>");
		sb.append(escapeXml(startDate));
		sb.append("</StartDate>");
		sb.append("<StartTime>");
		sb.append(escapeXml(startTime));
		sb.append("</StartTime>");
		sb.append("<EndDate>");
		sb.append(escapeXml(endDate));
		sb.append("</EndDate>");
		sb.append("<EndTime>");
		sb.append(escapeXml(endTime));
		sb.append("</EndTime>");
		sb.append("<TimeZone>");
		sb.append(escapeXml(timeZonOffset));
		sb.append("</TimeZone>");
		// Always asks for the party conference list; no caller argument changes this flag.
		sb.append("<GetPartyConfList>");
		sb.append("true");
		sb.append("</GetPartyConfList>");
		sb.append("</ConfListWithDate>");

		return sb.toString();

	}
	public static String getDeleteEventRequest(String authKey,
			String confId, String date, String time,
			String timeZonOffset) {

		StringBuilder sb = new StringBuilder();

		sb.append("<CancelConf>");

		sb.append("<AuthKey>");
		sb.append(escapeXml(authKey));
		sb.append("</AuthKey>");

		sb.append("<ConfId>");
		sb.append(escapeXml(confId));
		sb.append("</ConfId>");
		// Date, Time and TimeZone are each optional and are left out when null, while AuthKey and
		// ConfId are always written.
		if (date != null) {
			sb.append("<Date>");
			sb.append(escapeXml(date));
			sb.append("</Date>");



		}
		if (time != null) {
			sb.append("<Time>");
			sb.append(escapeXml(time));
			sb.append("</Time>");
		}
		if (timeZonOffset != null) {
			sb.append("<TimeZone>");
			sb.append(escapeXml(timeZonOffset));
			sb.append("</TimeZone>");
		}
		sb.append("</CancelConf>");

		return sb.toString();

	}
	/**
	 * Builds a partial update: each ConfInfo child except Recurrence is left out when its argument
	 * is null, or when alert is 0 or less, but the Recurrence element is always present, even when
	 * empty.
	 */
	public static String getRescheduleRequest(String mAuthKey, String confId,
			String title, String agenda, String startDate, String endDate,
			int alert, String confType, String confControl,
			ArrayList<String> pcrList, ArrayList<String> invitees,
			String recurrenceDateTimeList, String recurrenceEndDate,
			int occurrenceCount) {

		StringBuilder sb = new StringBuilder();

		sb.append("<Reschedule>");

		sb.append("<AuthKey>");
		sb.append(escapeXml(mAuthKey));
		sb.append("</AuthKey>");

		sb.append("<ConfId>");
		sb.append(escapeXml(confId));
		sb.append("</ConfId>");

		sb.append("<ConfInfo>");

		if (title != null) {
			sb.append("<ConfTitle>");
			sb.append(escapeXml(title));
			sb.append("</ConfTitle>");
		}

		if (agenda != null) {
			sb.append("<ConfAgenda>");
			sb.append(escapeXml(agenda));
			sb.append("</ConfAgenda>");
		}

		if (startDate != null) {
			sb.append("<StartDateTime>");
			sb.append(escapeXml(startDate));
			sb.append("</StartDateTime>");
		}

		if (endDate != null) {
			sb.append("<EndDateTime>");
			sb.append(escapeXml(endDate));
			sb.append("</EndDateTime>");
		}

		// A null invitee list leaves out the whole Invitees element, while an empty list sends an
		// empty one.
		if (invitees != null) {
			sb.append("<Invitees>");
			for (String s : invitees) {
				if(s!=null&&!s.equalsIgnoreCase(""))
				{
					sb.append("<Invitee>");
					sb.append(escapeXml(s));
					sb.append("</Invitee>");

				}

			}
			sb.append("</Invitees>");
		}

		if (alert > 0) {
			sb.append("<Alert>");
			sb.append(alert);
			sb.append("</Alert>");
		}

		if (pcrList != null) {
			sb.append("<UMCParticipants>");
			for (String s : pcrList) {
				sb.append("<UMCParticipant>");
				sb.append(escapeXml(s));
				sb.append("</UMCParticipant>");
			}

			sb.append("</UMCParticipants>");

		}
		if (confType != null) {
			sb.append("<ConfType>");
			sb.append(escapeXml(confType));
			sb.append("</ConfType>");
		}
		if (confControl != null) {
			sb.append("<ConfControl>");
			sb.append(escapeXml(confControl));
			sb.append("</ConfControl>");
		}

		sb.append("<Recurrence>");
		if (recurrenceDateTimeList != null) {
			sb.append("<Pattern>");
			sb.append(escapeXml(recurrenceDateTimeList));
			sb.append("</Pattern>");
		}
		if (recurrenceEndDate != null) {
			sb.append("<EndDate>");
			sb.append(escapeXml(recurrenceEndDate));
			sb.append("</EndDate>");
		}
		if (occurrenceCount > 0) {
			sb.append("<OccurrenceCount>");
			sb.append(occurrenceCount);
			sb.append("</OccurrenceCount>");
		}
		sb.append("</Recurrence>");
		sb.append("</ConfInfo>");
		sb.append("</Reschedule>");

		return sb.toString();

	}

	/**
	 * Returns four sibling elements with no enclosing root element, so a caller needing a
	 * single-root document must wrap the result.
	 */
	public static String prepareMeetingStatusParseString(String authKey,
			String userName, String confID, String status) {

		StringBuilder sb = new StringBuilder();

		sb.append("<AuthKey>");

		sb.append(escapeXml(authKey));

		sb.append("</AuthKey><AconyxUsername>");
		sb.append(escapeXml(userName));

		sb.append("</AconyxUsername><ConferenceId>");

		sb.append(escapeXml(confID));

		sb.append("</ConferenceId>");

		sb.append("<Status>");

		sb.append(escapeXml(status));

		sb.append("</Status>");

		return sb.toString();
	}
	public static String getSearchConferenceRequest(String authKey, String searchText, String timeZoneOffsetSeconds) {


		StringBuilder sb = new StringBuilder();

		sb.append("<SearchConferencesRequest><AuthKey>");

		sb.append(escapeXml(authKey));

		// timeZoneOffsetSeconds is written as the text given, with no numeric conversion.
		sb.append("</AuthKey><SearchText>").append(escapeXml(searchText)).append("</SearchText><TimeZone>").append(escapeXml(timeZoneOffsetSeconds)).append("</TimeZone>");
		sb.append("</SearchConferencesRequest>");


		return sb.toString();

	}

	public static String getJoinConferenceRequest(String confId,String password,String mUUID)
	{
		
		StringBuilder sb = new StringBuilder();

		sb.append("<PartyAuthenticationRequest><ConfId>");

		sb.append(escapeXml(confId));

		// The password goes into the Pin element and mUUID into DeviceName.
		sb.append("</ConfId><Pin>").append(escapeXml(password)).append("</Pin><DeviceName>").append(escapeXml(mUUID)).append("</DeviceName>");
		sb.append("</PartyAuthenticationRequest>");


		return sb.toString();

	
	}
	/**
	 * Builds a query string rather than XML; pcr is appended as is, with no XML escaping or URL
	 * encoding, so "abc" gives "?key=abc" and null gives "?key=null".
	 */
	public static String getPCRRequest(String pcr)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("?key=");

		sb.append(pcr);

		return sb.toString();
	}
	
	public static String getCurrentConfDetailsRequest(String confId,String password,String mUUID)
	{
		
		StringBuilder sb = new StringBuilder();

		sb.append("<ConferenceDetailsRequest><ConfId>");

		sb.append(escapeXml(confId));

		// Same fields and order as the join request but under a ConferenceDetailsRequest root.
		sb.append("</ConfId><Pin>").append(escapeXml(password)).append("</Pin><DeviceName>").append(escapeXml(mUUID)).append("</DeviceName>");
		sb.append("</ConferenceDetailsRequest>");


		return sb.toString();

	
	}
	
	public static String getDropConferenceRequest(String authKey,String confId)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<DropConference><AuthKey>");

		sb.append(escapeXml(authKey));

		sb.append("</AuthKey><ConfId>").append(escapeXml(confId)).append("</ConfId>");

		sb.append("</DropConference>");

		return sb.toString();

	}
	
	public static String getDropParticipantRequest(String authKey,String confId,String participantName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<DropParty><AuthKey>");

		sb.append(escapeXml(authKey));

		// Names the participant by its display name alongside the conference id and auth key.
		sb.append("</AuthKey><ConfId>").append(escapeXml(confId)).append("</ConfId><ParticipantName>").append(escapeXml(participantName)).append("</ParticipantName>");

		sb.append("</DropParty>");

		return sb.toString();

	}
	
	
	public static String getspeakParticipantRequest(String authKey,
			String confId, String participantName,String speakerState) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<SpeakStatus><AuthKey>");

		sb.append(escapeXml(authKey));

		sb.append("</AuthKey><ConfId>").append(escapeXml(confId)).append("</ConfId><ParticipantName>").append(escapeXml(participantName)).append("</ParticipantName>");
		// The state value is nested inside SpeakState rather than placed directly under the root.
		sb.append("<SpeakState><StateValue>").append(escapeXml(speakerState)).append("</StateValue>");
		sb.append("</SpeakState>");
		sb.append("</SpeakStatus>");

		return sb.toString();
	}
	
	
	public static String getlistenParticipantRequest(String authKey,
			String confId, String participantName,String listenerState) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<ListenStatus><AuthKey>");

		sb.append(escapeXml(authKey));

		sb.append("</AuthKey><ConfId>").append(escapeXml(confId)).append("</ConfId><ParticipantName>").append(escapeXml(participantName)).append("</ParticipantName>");
		// Mirrors the speak request, with the state under ListenState and a ListenStatus root.
		sb.append("<ListenState><StateValue>").append(escapeXml(listenerState)).append("</StateValue>");
		sb.append("</ListenState>");
		sb.append("</ListenStatus>");

		return sb.toString();
	}
	
	
	public static String addDialoutPartyRequest(String confId, String pinNo, String displayName, String sipUri, String phoneNumber) 
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("<AddDialoutPartyRequest><ConfId>");

		sb.append(escapeXml(confId));

		sb.append("</ConfId><Pin>").append(escapeXml(pinNo)).append("</Pin><ParticipantName>").append(escapeXml(displayName)).append("</ParticipantName>");
		// Angle brackets are removed from sipUri before escaping, so "<sip:a@b>" is sent as
		// "sip:a@b"; a null sipUri throws NullPointerException here.
		sb.append("<SipUriName>").append(escapeXml(sipUri.replaceAll("<","").replaceAll(">",""))).append("</SipUriName><PhoneNumber>").append(escapeXml(phoneNumber)).append("</PhoneNumber>");
		sb.append("</AddDialoutPartyRequest>");

		return sb.toString();

		
	}
	
	public static String deleteDialoutPartyRequest(String confId, String password, String sipUri) 
	{
	
		StringBuilder sb = new StringBuilder();
		
		sb.append("<DeleteDialoutPartyRequest><ConfId>");

		sb.append(escapeXml(confId));

		sb.append("</ConfId><Pin>").append(escapeXml(password)).append("</Pin>");
		// Unlike the add request, angle brackets are escaped rather than removed, so "<x>" is sent
		// as "&lt;x&gt;".
		sb.append("<SipUriName>").append(escapeXml(sipUri)).append("</SipUriName>");
		sb.append("</DeleteDialoutPartyRequest>");

		return sb.toString();
	}
		
	public static String prepareRecUpdateRequest(String authKey, String confId,
			String currentDate, String currentTime, String newDate,
			String newTime, String timeZone) {

		StringBuilder sb = new StringBuilder();
		
		sb.append("<UpdateRecurringInstanceRequest><AuthKey>");

		sb.append(escapeXml(authKey));

		// The current date and time select the occurrence to move, and the new date and time give
		// its target; all are sent as given text.
		sb.append("</AuthKey><ConfId>").append(escapeXml(confId)).append("</ConfId><CurrentDate>").append(escapeXml(currentDate)).append("</CurrentDate>");
		sb.append("<CurrentTime>").append(escapeXml(currentTime)).append("</CurrentTime><NewDate>").append(escapeXml(newDate)).append("</NewDate><NewTime>").append(escapeXml(newTime)).append("</NewTime>");
		sb.append("<TimeZone>").append(escapeXml(timeZone)).append("</TimeZone>");
		sb.append("</UpdateRecurringInstanceRequest>");

		return sb.toString();

	}
	
	public static String getOccupiedTimesRequest(String authKey,String aconyxName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<OccupiedTimesRequest><AuthKey>");

		sb.append(escapeXml(authKey));

		// The second argument is sent in the UserName element.
		sb.append("</AuthKey><UserName>").append(escapeXml(aconyxName)).append("</UserName>");

		sb.append("</OccupiedTimesRequest>");

		return sb.toString();
	}

	/**
	 * Escapes the five XML special characters. For example, a&b becomes a&amp;b. A null value
	 * returns null, and StringBuilder appends that as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The initial capacity equals the input length and grows as entities lengthen the output.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each character is checked once, so "a<b" becomes "a&lt;b"; all other characters are
			// copied unchanged.
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
}
