/*
 * Builds the JSON request objects for user-profile operations: profile edits, password and
 * passcode changes, security questions, status, signup and OTP steps, avatar upload and removal,
 * and sound settings. Each public builder fills a message-body object with its own keys and passes
 * it to getFullJSONRequest, which wraps it in a shared envelope holding the type, version,
 * priority, sender, session, account number and timestamps. Every builder catches JSONException,
 * logs it through LogAdapter and returns null, so callers must check for null before sending. The
 * class holds no state and all its methods are static.
 */
package com.fenranex.aconyx.mcf.userprofile;

import com.fenranex.aconyx.mcf.json.JSONTags;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileRequests {
	/**
	 * Every request type gets the same version "1.0" and priority "P1". Only the type, sender,
	 * session, account number and body vary between callers.
	 */
	private static JSONObject getFullJSONRequest(String msgType,
			String accountNumber, String msgfrom, String msgsession,
			JSONObject jsonMessageBody) throws JSONException {
		JSONObject jsonFullMessage = new JSONObject();

		jsonFullMessage.put("message-type", msgType);
		jsonFullMessage.put("message-ver", "1.0");
		jsonFullMessage.put("message-priority", "P1");

		jsonFullMessage.put("message-from", msgfrom);
		jsonFullMessage.put("session-id", msgsession);
		// The id, expiry date and timestamp come from three separate clock reads, each turned into
		// a decimal string. They usually match but can differ by a millisecond if the clock ticks
		// between reads, and two requests built within the same millisecond get the same id.
		jsonFullMessage.put("message-id", "" + System.currentTimeMillis());
		jsonFullMessage
				.put("message-expiry-date", "" + System.currentTimeMillis());
		jsonFullMessage.put("message-timestamp",
				"" + System.currentTimeMillis());
		jsonFullMessage.put("account-no", accountNumber);
		jsonFullMessage.put("message-body", jsonMessageBody);

		return jsonFullMessage;
	}

	/**
	 * The profile's user id is sent twice: as "user-name" in the body and as the envelope's
	 * "message-from". The "display-order" key carries getNameMode().
	 */
	public static JSONObject getEditProfileJSONRequest(String accountNumber,
			String msgsession, UserProfile inProfile) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("title", inProfile.getTitle());
			jsonMessageBody.put("user-name", inProfile.getUserId());
			jsonMessageBody.put("first-name", inProfile.getFirstName());
			jsonMessageBody.put("last-name", inProfile.getLastName());
			jsonMessageBody.put("phone-number", inProfile.getPhoneNumber());
			jsonMessageBody.put("display-order", inProfile.getNameMode());
			jsonMessageBody.put("last-seen-info", inProfile.getLastSeenInfo());

			returnJson = getFullJSONRequest("edit-profile", accountNumber,
					inProfile.getUserId(), msgsession, jsonMessageBody);

		} catch (JSONException e) {
			// On failure the partly filled body is dropped and null is returned instead of a
			// request.
			LogAdapter.trace("getEditProfileJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	// Get Custom Status Json Request
	public static JSONObject getCustomStatusJSONRequest(String accountNumber,
			String msgsession, String userId) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			// The body holds only the user name, and the same id also becomes the envelope sender.
			jsonMessageBody.put("user-name", userId);

			returnJson = getFullJSONRequest("get-custom-status-request",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getCustomStatusJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	/**
	 * The security-question arguments are copied as strings, including the update flag, so the
	 * receiver decides how to read them. The user id goes both into "user-name" and the sender.
	 */
	public static JSONObject getChangePasswordJSONRequest(
			String accountNumber, String msgsession, String userId,
			String strNewPassword, String strSecurityQuestionUpdated,
			String strSecurityQuestionId, String strSecurityQuestionAnswer) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("user-name", userId);
			jsonMessageBody.put("new-password", strNewPassword);
			jsonMessageBody.put("update-security-question",
					strSecurityQuestionUpdated);
			jsonMessageBody.put("security-question-id", strSecurityQuestionId);
			jsonMessageBody.put("security-answer", strSecurityQuestionAnswer);

			returnJson = getFullJSONRequest("change-password", accountNumber,
					userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getChangePasswordJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getValidateSecQuesJSONRequest(
			String accountNumber, String msgsession, String userId,
			String strSecurityQuestionId, String strSecurityQuestionAnswer) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("user-name", userId);
			jsonMessageBody.put("security-question-id", strSecurityQuestionId);
			jsonMessageBody.put("security-answer", strSecurityQuestionAnswer);

			// Uses the same id, question and answer keys as the password change but without a new
			// password, under the type "validate-security-question".
			returnJson = getFullJSONRequest("validate-security-question",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getChangePasswordJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	// get the security question
	public static JSONObject getSecurityQuestionJSONRequest(
			String accountNumber, String msgsession, String userId) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {

			// The body stays empty, so the user id reaches the receiver only as the envelope's
			// "message-from".
			returnJson = getFullJSONRequest("get-security-question-list",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getChangePasswordJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	// get the Change passcode Json Request
	public static JSONObject getChangePasscodeJSONRequest(String accountNumber,
			String msgsession, String userId, String strNewPassword) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("user-name", userId);
			// The value goes under "new-passcode", not the "new-password" key used by
			// getChangePasswordJSONRequest.
			jsonMessageBody.put("new-passcode", strNewPassword);

			returnJson = getFullJSONRequest("change-passcode", accountNumber,
					userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getChangePasscodeJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getUserSignupJSONRequest(
			String strAccountNumber, String strUserName, String strUserId,
			String strFirstName, String strLastname, String strEmail,
			String addLine1, String addLine2, String city, String state,
			String strZip, String country, String dob, String ssn, String race,String nok, String relationshipOfPatient, String emergencyContact, String nameOfInsuranceCompany,String policyNumber,
			String groupNumer) {
		// Signup has no session yet, so the session id is sent as "". The envelope sender is
		// strUserId, while the body's "user-name" is strUserName.
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("user-name", strUserName);
			jsonMessageBody.put("first-name", strFirstName);
			jsonMessageBody.put("last-name", strLastname);
			jsonMessageBody.put("email-id", strEmail);
			jsonMessageBody.put("address-line1", addLine1);
			jsonMessageBody.put("address-line2", addLine2);
			jsonMessageBody.put("city-name", city);
			jsonMessageBody.put("state-name", state);
			jsonMessageBody.put("country-name", country);
			jsonMessageBody.put("ssn", ssn);
			jsonMessageBody.put(JSONTags.RACE, race);

			jsonMessageBody.put("nok", nok);
			jsonMessageBody.put("relationship_of_patient", relationshipOfPatient);
			jsonMessageBody.put("emergency_contact", emergencyContact);
			jsonMessageBody.put("name_of_insurance_company", nameOfInsuranceCompany);
			jsonMessageBody.put("policy_number", policyNumber);
			jsonMessageBody.put("group_number", groupNumer);
			// The zip is sent as an int, so "02134" becomes 2134. A value that doesn't parse, such
			// as "AB1" or null, is logged and sent as 0 rather than failing the whole request.
			int zipval =0;
			try {
				zipval= Integer.parseInt(strZip);
			} catch (NumberFormatException e) {
				LogAdapter.trace("Zip Code not a number", e);
			}
			jsonMessageBody.put("zip-code", zipval);
			// dob is parsed as a long in the same way. A non-numeric or null value goes out as 0,
			// and the meaning of the number is whatever the caller supplies.
			long dobval = 0;
			try {
				dobval = Long.parseLong(dob);
			} catch (NumberFormatException e) {
				LogAdapter.trace("dob not a number", e);
			}
			jsonMessageBody.put("dob", dobval);

			returnJson = getFullJSONRequest("patient-signup-request",
					strAccountNumber, strUserId, "", jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUserSignupJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getUserSignupValidationOTPJSONRequest(
			String strMSISDN, String strUserName, String strOTP) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {

			jsonMessageBody.put("user-name", strUserName);

			jsonMessageBody.put("otp", strOTP);

			// The MSISDN fills the envelope's "account-no" slot. The user name is both the body's
			// "user-name" and the sender, and the session id is empty.
			returnJson = getFullJSONRequest("patient-otp-validation-request",
					strMSISDN, strUserName, "", jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUserSignupValidationOTPJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getUserSignupResendOTPJSONRequest(
			String strMSISDN, String strUserName) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {

			jsonMessageBody.put("user-name", strUserName);

			// Same envelope as the OTP validation, with only the user name in the body.
			returnJson = getFullJSONRequest("patient-otp-resend-request",
					strMSISDN, strUserName, "", jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUserSignupResendOTPJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getChangeStatusJSONRequest(String accountNumber,
			String msgsession, String userId, String strNewStatus,
			boolean strTelemedicineStatus) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();

		try {
			jsonMessageBody.put("user-name", userId);
			jsonMessageBody.put("new-status", strNewStatus);
			// The status reason is always sent empty, and the boolean telemedicine flag goes out
			// as 1 for true and 0 for false.
			jsonMessageBody.put("status-reason", "");
			jsonMessageBody
					.put("telemedicine-status", strTelemedicineStatus ? 1 : 0);

			returnJson = getFullJSONRequest("change-status", accountNumber,
					userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getChangeStatusJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}

	public static JSONObject getUploadUserPicJSONRequest(String accountNumber,
			String msgsession, String userId, String fileName) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {
			// The body carries only the file name; the user id appears only as the envelope
			// sender.
			jsonMessageBody.put("avatar-filename", fileName);

			returnJson = getFullJSONRequest("avatar-fileupload",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUploadUserPicJSONRequest", e);
			returnJson = null;
		}
		return returnJson;
	}

	public static JSONObject getRemoveUserPicJSONRequest(String accountNumber,
			String msgsession, String userId) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {
			jsonMessageBody.put("user-name", userId);

			// This type string uses underscores, unlike the hyphenated types of the other
			// builders.
			returnJson = getFullJSONRequest("remove_avatar_request",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getRemoveUserPicJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}
	
	public static JSONObject getUserSoundProfileJSONRequest(String accountNumber,
			String msgsession, String userId) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {
			

			// The body is empty; the user is identified by the envelope sender alone.
			returnJson = getFullJSONRequest("get-sound-settings-request",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUserSoundProfileJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}
	
	/**
	 * Converts a UserSoundProfile into body fields. Int settings (sound, vibration, tones, alert
	 * interval, video stream) pass through unchanged, while boolean flags become 1 or 0.
	 */
	public static JSONObject setUserSoundProfileJSONRequest(String accountNumber,
			String msgsession, String userId, UserSoundProfile sndProfile) {
		JSONObject returnJson;

		JSONObject jsonMessageBody = new JSONObject();
		try {
			jsonMessageBody.put("sound", sndProfile.getIsSound());
			jsonMessageBody.put("vibration", sndProfile.getIsVibrate());
			jsonMessageBody.put("device_slient_mode_critical_msg_alert_tone", sndProfile.getSilentModeNotifactionSound());
			jsonMessageBody.put("call-tone", sndProfile.getCallRingTone());
			jsonMessageBody.put("message-tone", sndProfile.getMessageRingTone());
			jsonMessageBody.put("alert-tone", sndProfile.getAlertRingTone());
			jsonMessageBody.put("msg_alert_interval", sndProfile.getMessageAlertInterval());
			jsonMessageBody.put("msg_conv_tone", sndProfile.isMsgConversationToneEnable()?1:0);
			// The critical, non-critical and group tone flags use the reverse mapping: true sends
			// 0 and false sends 1. The conversation tone and read-report flags send 1 for true.
			jsonMessageBody.put("msg_critical_tone", sndProfile.isMsgCriticalToneEnable()?0:1);
			jsonMessageBody.put("msg_non_critical_tone", sndProfile.isMsgNonCriticalToneEnable()?0:1);
			jsonMessageBody.put("msg_grp_critical_tone", sndProfile.isMsgGrpCriticalToneEnable()?0:1);
			jsonMessageBody.put("msg_grp_non_critical_tone", sndProfile.isMsgGrpNonCriticalToneEnable()?0:1);
			jsonMessageBody.put("msg_critical_rr", sndProfile.isMsgCriticalReadReportEnable()?1:0);
			jsonMessageBody.put("msg_non_critical_rr", sndProfile.isMsgNonCriticalReadReportEnable()?1:0);
			// The offline SMS flag is also reversed: enabled sends 0 for "sms_alert".
			jsonMessageBody.put("sms_alert", sndProfile.isOfflineSmsEnable()?0:1);
			jsonMessageBody.put("video_stream_type",sndProfile.getVideoStream());
			

			returnJson = getFullJSONRequest("set-sound-settings-request",
					accountNumber, userId, msgsession, jsonMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getUserSoundProfileJSONRequest", e);
			returnJson = null;
		}

		return returnJson;
	}
}
