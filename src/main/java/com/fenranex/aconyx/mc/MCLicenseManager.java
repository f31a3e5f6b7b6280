/*
 * Turns a license key into per-feature enabled flags and expiry states, keeps them in a private
 * SharedPreferences file, and schedules a wake-up broadcast for each feature whose expiry is still
 * in the future. initialize stores the server time, parses the key into static fields, then
 * compares each feature's expiry against that server time, so the server time has to be set before
 * the expiry pass runs. Parsing writes the enabled flags to preferences and the expiry pass writes
 * the expired flags. The public getters read only those preferences, so values outlive the process
 * and read false until something is saved. disable resets the fields and deletes the saved keys.
 */
package com.fenranex.aconyx.mc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

/**
 * 
 * Manages the license status of each feature and its expiry, calculated
 * based on the server time
 * 
 */
public class MCLicenseManager {

	/**
	 * Result codes in the contiguous range 601 to 626, one per feature. Presence has three codes
	 * (605 to 607), matching its three separate enabled flags.
	 */
	public static final int VOICE_CALL_LICENSE_NOT_AVAILABLE = 601;
	public static final int IPBX_CALL_LICENSE_NOT_AVAILABLE = 602;
	public static final int VOICE_MESSAGE_LICENSE_NOT_AVAILABLE = 603;
	public static final int INTELLIGENT_ROUTING_LICENSE_NOT_AVAILABLE = 604;
	public static final int MC_PRESENCE_LICENSE_NOT_AVAILABLE = 605;
	public static final int SIP_PRESENCE_LICENSE_NOT_AVAILABLE = 606;
	public static final int ONCALL_PRESENCE_LICENSE_NOT_AVAILABLE = 607;
	public static final int ANDROID_LICENSE_NOT_AVAILABLE = 608;
	public static final int ALERTS_LICENSE_NOT_AVAILABLE = 609;
	public static final int ESCALATION_LICENSE_NOT_AVAILABLE = 610;
	public static final int VIDEO_LICENSE_NOT_AVAILABLE = 611;
	public static final int ECHART_LICENSE_NOT_AVAILABLE = 612;
	public static final int AUDIOCONF_LICENSE_NOT_AVAILABLE = 613;
	public static final int VIDEOCONF_LICENSE_NOT_AVAILABLE = 614;
	public static final int IMAGING_FEATURE_LICENSE_NOT_AVAILABLE = 615;
	public static final int VIDEO_VISIT_FEATURE_LICENSE_NOT_AVAILABLE = 616;
	public static final int ONCALL_SCHEDULE_LICENSE_NOT_AVAILABLE = 617;
	public static final int MESSAGE_TEXT_SEARCH_LICENSE_NOT_AVAILABLE = 618;
	public static final int MMC_MEETING_LICENSE_NOT_AVAILABLE = 619;
	public static final int SMS_NOTIFICATION_LICENSE_NOT_AVAILABLE = 620;
	public static final int PATIENT_VITALS_LICENSE_NOT_AVAILABLE = 621;
	public static final int PATIENT_LABRESULT_LICENSE_NOT_AVAILABLE = 622;
	public static final int PATIENT_MEDICATION_LICENSE_NOT_AVAILABLE = 623;
	public static final int PATIENT_CLINICALNOTES_LICENSE_NOT_AVAILABLE = 624;
	public static final int PATIENT_FAVORITE_PATIENT_NOT_AVAILABLE = 625;
	public static final int PERSONAL_REACH_NOT_AVAILABLE = 626;

	/**
	 * Action of the broadcast fired when a feature's expiry time is reached. The intent carries
	 * the feature number under the extra "licenseFeatureId".
	 */
	private static final String ALARMED_INTENT = "com.fenranex.BroadcastReceiver.licenseExpiryIntent";

	/**
	 * Each FEATURE_ value is the 1-based position of that feature's segment in the license key. It
	 * is also used as the alarm request code, so renumbering one changes both how the key is read
	 * and which alarm is replaced.
	 */
	public static final int FEATURE_VOICE_CALL = 1;
	public static final int FEATURE_IPBX_VOICE_CALL = 2;
	public static final int FEATURE_VOICE_MESSAGE = 3;
	public static final int FEATURE_INTELLIGENT_ROUTING = 4;
	public static final int FEATURE_PRESENCE = 5;
	public static final int FEATURE_SUPPORTED_PLATFORM = 6;
	/**
	 * Position 7 has no case in parseLicenseKey, so its segment is counted for position but its
	 * contents are ignored.
	 */
	public static final int FEATURE_NUMBER_OF_USERS = 7;
	public static final int FEATURE_ALERTS = 8;
	public static final int FEATURE_ESCALATION = 9;
	public static final int FEATURE_VIDEO = 10;
	public static final int FEATURE_ECHART = 11;
	public static final int FEATURE_AUDIOCONF = 12;
	public static final int FEATURE_VIDEOCONF = 13;
	public static final int FEATURE_IMAGING_REPORT = 14;
	public static final int FEATURE_VIDEO_VISIT = 15;
	public static final int FEATURE_ONCALL_SCHEDULE = 16;
	public static final int FEATURE_MESSAGE_TEXT_SEARCH = 17;
	public static final int FEATURE_MMC_MEETINGS = 18;
	public static final int FEATURE_ANY_DOC = 19;
	public static final int FEATURE_SMS_NOTIFICATION = 20;
	public static final int FEATURE_PATIENT_VITALS = 21;
	public static final int FEATURE_PATIENT_LABRESULT = 22;
	public static final int FEATURE_PATIENT_MEDICATION = 23;
	public static final int FEATURE_PATIENT_CLINICALNOTES = 24;
	public static final int FEATURE_FAVORITE_PATIENT = 25;
	public static final int FEATURE_PERSONAL_REACH = 26;
	public static final int FEATURE_STAFF_ASSIGNMENT = 27;
	/**
	 * These three are private but are parsed, persisted and expired the same way as the public
	 * features at positions 28 to 30.
	 */
	private static final int FEATURE_PATIENT_MONITOR = 28;
	private static final int FEATURE_WORKFLOW = 29;
	private static final int FEATURE_COLD_FEED = 30;

	/**
	 * String.split takes a regular expression, and a bare | there means alternation, so the pipe
	 * is escaped.
	 */
	private static final String LICENSE_FEATURE_SEPARATOR = "\\|";
	private static final String LICENSE_FEATURE_DETAIL_SEPARATOR = ":";

	/**
	 * Reference time for every expiry comparison. It holds the device clock from class load until
	 * initialize replaces it with the server's time.
	 */
	private static long sServerTimeMs = System.currentTimeMillis();
	private static AlarmManager sAlarmManager;
	/**
	 * Single store shared by every writer and getter in this class. Writers commit to it and
	 * getters read from it, never from the static fields.
	 */
	private static SharedPreferences sLicensePrefs;

	/**
	 * In-memory enabled flags filled by parseLicenseKey and copied to preferences by
	 * saveLicenseStatus. Features missing from a later key keep whatever value they already had.
	 */
	private static boolean sVoiceCallEnabled;
	private static boolean sIPBXEnabled;
	private static boolean sVoiceMessageEnabled;
	private static boolean sIntelligentRoutingEnabled;
	private static boolean sMCPresenceEnabled;
	private static boolean sSipPresenceEnabled;
	private static boolean sOnCallPresenceEnabled;
	private static boolean sAndroidSupported;
	private static boolean sAlertEnabled;
	private static boolean sStaffAssignementEnabled;
	private static boolean sEscalationEnabled;
	private static boolean sVideoEnabled;
	private static boolean sEchartEnabled;
	private static boolean sAudioConfEnabled;
	private static boolean sVideoConfEnabled;
	private static boolean sImagingReportEnabled;
	private static boolean sIsMonitorEnabled;
	private static boolean sVideoVisitEnabled;
	private static boolean sOCScheduleEnabled;
	private static boolean sMessageTextSearchEnabled;
	private static boolean sMMCMeetingEnabled;
	private static boolean sAnyDocEnabled;
	private static boolean sSMSNotificationEnabled;
	/**
	 * These five patient-related flags start as true, and removeLicense sets them back to true
	 * instead of false.
	 */
	private static boolean sPatientVitalsEnabled = true;
	private static boolean sPatientLabresultsEnabled = true;
	private static boolean sPatientMedicationEnabled = true;
	private static boolean sPatientClinicalNotesEnabled = true;
	private static boolean sFavoritePatientEnabled = true;
	private static boolean sPersonalReachEnabled;
	private static boolean sIsWorkflowFeatureEnabled;
	private static boolean sIsColdfeedFeatureEnabled;

	/**
	 * Expiry instants in milliseconds. The default of -1, or any value at or below zero, is
	 * treated by manageLicenseFeatureExpiry as no expiry: no alarm is set and the feature is not
	 * reported as expired.
	 */
	private static long sVoiceCallExpireTimeMs = -1;
	private static long sIPBXExpireTimeMs = -1;
	private static long sVoiceMessageExpireTimeMs = -1;
	private static long sIntelligentRoutingExpireTimeMs = -1;
	private static long sPresenceExpireTimeMs = -1;
	private static long sAlertExpireTimeMs = -1;
	private static long sStaffAssignmentExpireTimeMs = -1;
	private static long sEscalationExpireTimeMs = -1;
	private static long sVideoExpireTimeMs = -1;
	private static long sEchartExpireTimeMs = -1;
	private static long sAudioConfExpireTimeMs = -1;
	private static long sVideoConfExpireTimeMs = -1;
	private static long sImagingReportExpireTimeMs = -1;
	private static long sVideoVisitExpireTimeMs = -1;
	private static long sOCScheduleExpireTimeMs = -1;
	private static long sMessageTextSearchExpireTimeMs = -1;
	private static long sMMCMeetingExpireTimeMs = -1;
	private static long sAnyDocExpireTimeMs = -1;
	private static long sSMSNotificationExpireTimeMs = -1;
	private static long sPatientVitalsExpireTimeMs = -1;
	private static long sPatientLabresultsExpireTimeMs = -1;
	private static long sPatientMedicationExpireTimeMs = -1;
	private static long sPatientClinicalNotesExpireTimeMs = -1;
	private static long sFavoritePatientExpireTimeMs = -1;
	private static long sPersonalReachExpireTimeMs = -1;
	private static long sFeatureWorkflowExpiredTimeMs = -1;
	private static long sFeatureColdExpiredTimeMs = -1;
	private static long sPatientMonitorExpireTimeMs = -1;

	static {
		// Runs when the class first loads, so MobileCare.app must already be set by then or the
		// load fails. Every accessor depends on this store.
		sLicensePrefs = MobileCare.app.getSharedPreferences(
				"FenranexMC.License", Context.MODE_PRIVATE);
	}

	 /**
     * Tells whether a license flag value means enabled ("1")
     * 
     * @param i_value
     * @return boolean
     */
	private static boolean isEnabled(String i_value) {
		// Only a value that parses to the integer 1 counts as enabled. For example "1" and "01"
		// give true, "0" and "2" give false, and null, " 1" or "abc" throw NumberFormatException,
		// which is logged, and give false.
		boolean isEnable = false;

		try {
			int enabled = Integer.parseInt(i_value);
			isEnable = (enabled == 1) ? true : false;
		} catch (NumberFormatException e) {
			LogAdapter.trace("License enable flag was not correct", e);
		}

		return isEnable;
	}

	/**
     * Calculates expiry time and creates an alarm
     * 
     * @param context
     * @param i_featureId
     * @param i_expireTimeMs
     * @return true if the feature has already expired
     */
	private static boolean manageLicenseFeatureExpiry(Context context,
			int i_featureId, long i_expireTimeMs) {
		// Fetched lazily on the first call and cached for the life of the process, so only the
		// first context passed in is used for this lookup.
		if (sAlarmManager == null) {
			sAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}

		boolean statusOfFeature = false;

		// An expiry of 0 or -1 skips both the alarm and the expired result, leaving the feature
		// reported as not expired.
		if (i_expireTimeMs > 0) {
			// Worked example: with server time 1000 and expiry 5000 the difference is 4000, so an
			// alarm is set and false is returned. With expiry 800 the difference is -200, so true
			// is returned. An expiry equal to the server time gives 0, which also counts as
			// expired.
			long relativeExpiryTimeMs = i_expireTimeMs - sServerTimeMs;

			if (relativeExpiryTimeMs > 0) {
				Intent i = new Intent(ALARMED_INTENT);

				// The feature id in the extras and as request code keeps
				// the intents of each feature apart
				i.putExtra("licenseFeatureId", i_featureId);

				// A request code and intent matching an earlier call yield the same PendingIntent,
				// and AlarmManager.set with it replaces the earlier alarm. Re-running initialize
				// therefore moves each feature's alarm instead of adding a second one.
				PendingIntent pi = PendingIntent.getBroadcast(context,
						i_featureId, i, 0);

				// Adding the offset back to the server time gives exactly i_expireTimeMs. The
				// alarm fires when the device wall clock reaches that instant and wakes the device
				// to deliver it.
				sAlarmManager.set(AlarmManager.RTC_WAKEUP, sServerTimeMs
						+ relativeExpiryTimeMs, pi);
			} else {
				// Already past or at expiry, so no alarm is scheduled and the caller records the
				// feature as expired.
				statusOfFeature = true;
			}
		}

		return statusOfFeature;
	}

	/**
	 * Reads the expiry fields filled by parseLicenseKey, so it must run after parsing. Each
	 * feature gets one "...Expired" boolean, and each still-valid expiry schedules its alarm as a
	 * side effect.
	 */
	private static void calculateLicenseExpiryStatus(Context context) {

		SharedPreferences.Editor editor = sLicensePrefs.edit();

		// Check and calculate if each feature is expired or not
		editor.putBoolean("voiceCallExpired", manageLicenseFeatureExpiry(
				context, FEATURE_VOICE_CALL, sVoiceCallExpireTimeMs));
		editor.putBoolean("ipbxExpired", manageLicenseFeatureExpiry(context,
				FEATURE_IPBX_VOICE_CALL, sIPBXExpireTimeMs));
		editor.putBoolean("voiceMessageExpired", manageLicenseFeatureExpiry(
				context, FEATURE_VOICE_MESSAGE, sVoiceMessageExpireTimeMs));
		editor.putBoolean(
				"intelligentRoutingExpired",
				manageLicenseFeatureExpiry(context,
						FEATURE_INTELLIGENT_ROUTING,
						sIntelligentRoutingExpireTimeMs));
		// The three presence flags share one expiry, so a single expired value covers all of them.
		// The supported-platform segment has no expiry and gets no entry here.
		editor.putBoolean("presenceExpired", manageLicenseFeatureExpiry(
				context, FEATURE_PRESENCE, sPresenceExpireTimeMs));
		editor.putBoolean("alertExpired", manageLicenseFeatureExpiry(context,
				FEATURE_ALERTS, sAlertExpireTimeMs));
		editor.putBoolean("staffAssignmentExpired", manageLicenseFeatureExpiry(
				context, FEATURE_STAFF_ASSIGNMENT,
				sStaffAssignmentExpireTimeMs));
		editor.putBoolean("escalationExpired", manageLicenseFeatureExpiry(
				context, FEATURE_ESCALATION, sEscalationExpireTimeMs));
		editor.putBoolean("videoExpired", manageLicenseFeatureExpiry(context,
				FEATURE_VIDEO, sVideoExpireTimeMs));
		editor.putBoolean("echartExpired", manageLicenseFeatureExpiry(context,
				FEATURE_ECHART, sEchartExpireTimeMs));
		editor.putBoolean("audioConfExpired", manageLicenseFeatureExpiry(
				context, FEATURE_AUDIOCONF, sAudioConfExpireTimeMs));
		editor.putBoolean("videoConfExpired", manageLicenseFeatureExpiry(
				context, FEATURE_VIDEOCONF, sVideoConfExpireTimeMs));
		editor.putBoolean("imagingReportExpired", manageLicenseFeatureExpiry(
				context, FEATURE_IMAGING_REPORT, sImagingReportExpireTimeMs));
		editor.putBoolean("videoVisitExpired", manageLicenseFeatureExpiry(
				context, FEATURE_VIDEO_VISIT, sVideoVisitExpireTimeMs));
		editor.putBoolean("ocScheduleExpired", manageLicenseFeatureExpiry(
				context, FEATURE_ONCALL_SCHEDULE, sOCScheduleExpireTimeMs));
		editor.putBoolean("messageSearchTextExpired",
				manageLicenseFeatureExpiry(context,
						FEATURE_MESSAGE_TEXT_SEARCH,
						sMessageTextSearchExpireTimeMs));
		editor.putBoolean("mmcMeetingExpired", manageLicenseFeatureExpiry(
				context, FEATURE_MMC_MEETINGS, sMMCMeetingExpireTimeMs));
		editor.putBoolean("anyDocExpired", manageLicenseFeatureExpiry(context,
				FEATURE_ANY_DOC, sAnyDocExpireTimeMs));
		editor.putBoolean("smsNotificationExpired", manageLicenseFeatureExpiry(
				context, FEATURE_SMS_NOTIFICATION, sSMSNotificationExpireTimeMs));
		editor.putBoolean("patientVitalsExpired", manageLicenseFeatureExpiry(
				context, FEATURE_PATIENT_VITALS, sPatientVitalsExpireTimeMs));
		editor.putBoolean("patientLabresultsExpired",
				manageLicenseFeatureExpiry(context,
						FEATURE_PATIENT_LABRESULT,
						sPatientLabresultsExpireTimeMs));
		editor.putBoolean("patientMedicationExpired",
				manageLicenseFeatureExpiry(context,
						FEATURE_PATIENT_MEDICATION,
						sPatientMedicationExpireTimeMs));
		editor.putBoolean("patientClinicalNotesExpired",
				manageLicenseFeatureExpiry(context,
						FEATURE_PATIENT_CLINICALNOTES,
						sPatientClinicalNotesExpireTimeMs));
		editor.putBoolean("favoritePatientExpired", manageLicenseFeatureExpiry(
				context, FEATURE_FAVORITE_PATIENT, sFavoritePatientExpireTimeMs));
		editor.putBoolean("personalReachExpired", manageLicenseFeatureExpiry(
				context, FEATURE_PERSONAL_REACH, sPersonalReachExpireTimeMs));
		editor.putBoolean("patientMonitorExpired", manageLicenseFeatureExpiry(
				context, FEATURE_PATIENT_MONITOR,
				sPatientMonitorExpireTimeMs));
		editor.putBoolean("featureWorkflowExpired", manageLicenseFeatureExpiry(
				context, FEATURE_WORKFLOW,
				sFeatureWorkflowExpiredTimeMs));
		editor.putBoolean("featureColdfeedExpired", manageLicenseFeatureExpiry(
				context, FEATURE_COLD_FEED,
				sFeatureColdExpiredTimeMs));

		// commit writes synchronously, so the getters see the new expired values as soon as
		// initialize returns.
		editor.commit();
	}

	/**
	 * Persists only the boolean enabled flags. The expiry times themselves are never stored, only
	 * the expired results computed from them.
	 */
	private static void saveLicenseStatus() {
		SharedPreferences.Editor editor = sLicensePrefs.edit();

		// Save the boolean status of each feature
		editor.putBoolean("voiceCallEnabled", sVoiceCallEnabled);
		editor.putBoolean("ipbxEnabled", sIPBXEnabled);
		editor.putBoolean("voiceMessageEnabled", sVoiceMessageEnabled);
		editor.putBoolean("intelligentRoutingEnabled",
				sIntelligentRoutingEnabled);
		editor.putBoolean("mcPresenceEnabled", sMCPresenceEnabled);
		editor.putBoolean("sipPresenceEnabled", sSipPresenceEnabled);
		editor.putBoolean("onCallPresenceEnabled", sOnCallPresenceEnabled);
		editor.putBoolean("androidSupported", sAndroidSupported);
		editor.putBoolean("alertEnabled", sAlertEnabled);
		editor.putBoolean("staffAssignmentEnabled", sStaffAssignementEnabled);
		editor.putBoolean("escalationEnabled", sEscalationEnabled);
		editor.putBoolean("videoEnabled", sVideoEnabled);
		editor.putBoolean("echartEnabled", sEchartEnabled);
		editor.putBoolean("audioConfEnabled", sAudioConfEnabled);
		editor.putBoolean("videoConfEnabled", sVideoConfEnabled);
		editor.putBoolean("imagingReportEnabled", sImagingReportEnabled);
		editor.putBoolean("monitorEnabled", sIsMonitorEnabled);
		editor.putBoolean("videoVisitEnabled", sVideoVisitEnabled);
		// This key is spelled "ocSCheduleEnabled" in the same way here, in removeLicense and in
		// isOCScheduleEnabled; all three must change together or the lookup returns its default.
		editor.putBoolean("ocSCheduleEnabled", sOCScheduleEnabled);
		editor.putBoolean("messageTextSearchEnabled", sMessageTextSearchEnabled);
		editor.putBoolean("mmcMeetingEnabled", sMMCMeetingEnabled);
		editor.putBoolean("anyDocEnabled", sAnyDocEnabled);
		editor.putBoolean("smsNotificationEnabled", sSMSNotificationEnabled);
		editor.putBoolean("patientVitalsEnabled", sPatientVitalsEnabled);
		editor.putBoolean("patientLabresultsEnabled", sPatientLabresultsEnabled);
		editor.putBoolean("patientMedicationEnabled", sPatientMedicationEnabled);
		editor.putBoolean("patientClinicalNotesEnabled",
				sPatientClinicalNotesEnabled);
		editor.putBoolean("favoritePatientEnabled", sFavoritePatientEnabled);
		editor.putBoolean("personalReachEnabled", sPersonalReachEnabled);
		editor.putBoolean("workflowEnabled", sIsWorkflowFeatureEnabled);
		editor.putBoolean("coldfeedEnabled", sIsColdfeedFeatureEnabled);

		editor.commit();
	}

	/**
	 * Resets every static flag and expiry to its initial value, then removes both the enabled and
	 * expired keys. After this, every license getter returns its false default, even for the
	 * patient flags, whose fields are set back to true.
	 */
	private static void removeLicense() {
		sVoiceCallEnabled = false;
		sIPBXEnabled = false;
		sVoiceMessageEnabled = false;
		sIntelligentRoutingEnabled = false;
		sMCPresenceEnabled = false;
		sSipPresenceEnabled = false;
		sOnCallPresenceEnabled = false;
		sAndroidSupported = false;
		sAlertEnabled = false;
		sStaffAssignementEnabled = false;
		sEscalationEnabled = false;
		sVideoEnabled = false;
		sEchartEnabled = false;
		sAudioConfEnabled = false;
		sVideoConfEnabled = false;
		sImagingReportEnabled = false;
		sVideoVisitEnabled = false;
		sOCScheduleEnabled = false;
		sMessageTextSearchEnabled = false;
		sMMCMeetingEnabled = false;
		sAnyDocEnabled = false;
		sSMSNotificationEnabled = false;
		sPatientVitalsEnabled = true;
		sPatientLabresultsEnabled = true;
		sPatientMedicationEnabled = true;
		sPatientClinicalNotesEnabled = true;
		sFavoritePatientEnabled = true;
		sPersonalReachEnabled = false;
		sIsMonitorEnabled = false;
		sIsWorkflowFeatureEnabled = false;
		sIsColdfeedFeatureEnabled = false;

		sVoiceCallExpireTimeMs = -1;
		sIPBXExpireTimeMs = -1;
		sVoiceMessageExpireTimeMs = -1;
		sIntelligentRoutingExpireTimeMs = -1;
		sPresenceExpireTimeMs = -1;
		sAlertExpireTimeMs = -1;
		sStaffAssignmentExpireTimeMs = -1;
		sEscalationExpireTimeMs = -1;
		sVideoExpireTimeMs = -1;
		sEchartExpireTimeMs = -1;
		sAudioConfExpireTimeMs = -1;
		sVideoConfExpireTimeMs = -1;
		sImagingReportExpireTimeMs = -1;
		sVideoVisitExpireTimeMs = -1;
		sOCScheduleExpireTimeMs = -1;
		sMessageTextSearchExpireTimeMs = -1;
		sMMCMeetingExpireTimeMs = -1;
		sAnyDocExpireTimeMs = -1;
		sSMSNotificationExpireTimeMs = -1;
		sPatientVitalsExpireTimeMs = -1;
		sPatientLabresultsExpireTimeMs = -1;
		sPatientMedicationExpireTimeMs = -1;
		sPatientClinicalNotesExpireTimeMs = -1;
		sFavoritePatientExpireTimeMs = -1;
		sPersonalReachExpireTimeMs = -1;
		sFeatureColdExpiredTimeMs = -1;
		sFeatureWorkflowExpiredTimeMs = -1;
		sPatientMonitorExpireTimeMs = -1;

		// The removed key strings must match those written by saveLicenseStatus and
		// calculateLicenseExpiryStatus. A key that is missed would keep reporting its old value.
		SharedPreferences.Editor editor = sLicensePrefs.edit();
		editor.remove("voiceCallEnabled");
		editor.remove("ipbxEnabled");
		editor.remove("voiceMessageEnabled");
		editor.remove("intelligentRoutingEnabled");
		editor.remove("mcPresenceEnabled");
		editor.remove("sipPresenceEnabled");
		editor.remove("onCallPresenceEnabled");
		editor.remove("androidSupported");
		editor.remove("alertEnabled");
		editor.remove("staffAssignmentEnabled");
		editor.remove("escalationEnabled");
		editor.remove("videoEnabled");
		editor.remove("echartEnabled");
		editor.remove("audioConfEnabled");
		editor.remove("videoConfEnabled");
		editor.remove("imagingReportEnabled");
		editor.remove("videoVisitEnabled");
		editor.remove("ocSCheduleEnabled");
		editor.remove("messageTextSearchEnabled");
		editor.remove("mmcMeetingEnabled");
		editor.remove("anyDocEnabled");
		editor.remove("smsNotificationEnabled");
		editor.remove("patientVitalsEnabled");
		editor.remove("patientLabresultsEnabled");
		editor.remove("patientMedicationEnabled");
		editor.remove("patientClinicalNotesEnabled");
		editor.remove("favoritePatientEnabled");
		editor.remove("personalReachEnabled");
		editor.remove("monitorEnabled");
		editor.remove("workflowEnabled");
		editor.remove("coldfeedEnabled");

		editor.remove("voiceCallExpired");
		editor.remove("ipbxExpired");
		editor.remove("voiceMessageExpired");
		editor.remove("intelligentRoutingExpired");
		editor.remove("presenceExpired");
		editor.remove("alertExpired");
		editor.remove("staffAssignmentExpired");
		editor.remove("escalationExpired");
		editor.remove("videoExpired");
		editor.remove("echartExpired");
		editor.remove("audioConfExpired");
		editor.remove("videoConfExpired");
		editor.remove("imagingReportExpired");
		editor.remove("videoVisitExpired");
		editor.remove("ocScheduleExpired");
		editor.remove("messageSearchTextExpired");
		editor.remove("mmcMeetingExpired");
		editor.remove("anyDocExpired");
		editor.remove("smsNotificationExpired");
		editor.remove("patientVitalsExpired");
		editor.remove("patientLabresultsExpired");
		editor.remove("patientMedicationExpired");
		editor.remove("patientClinicalNotesExpired");
		editor.remove("favoritePatientExpired");
		editor.remove("personalReachExpired");
		editor.remove("patientMonitorExpired");
		editor.remove("featureWorkflowExpired");
		editor.remove("featureColdfeedExpired");

		editor.commit();
	}

	/**
     * Parse the license key; features are separated by '|', the details
     * of each feature by ':'
     * 
     * @param i_licenseKey
     */
	private static void parseLicenseKey(String i_licenseKey) {
		// A null or empty key returns before saveLicenseStatus, so previously saved preferences
		// are left untouched.
		if (i_licenseKey == null || i_licenseKey.equals("")) {

			return;
		}

		// Segments are matched by position, not by name. For example, "1:5000|0:0" sets voice call
		// enabled with expiry 5000 and IPBX disabled with expiry 0.
		String[] allFeatures = i_licenseKey.split(LICENSE_FEATURE_SEPARATOR);

		if (allFeatures != null && allFeatures.length > 0) {

			// Counts segments from 1 so that the count lines up with the FEATURE_ constants used
			// as case labels.
			int featureNumber = 0;

			for (String eachFeature : allFeatures) {
				featureNumber++;

				String[] featureDetails = eachFeature
						.split(LICENSE_FEATURE_DETAIL_SEPARATOR);

				// The counter has already been advanced, so a skipped segment still uses up its
				// position and later features stay aligned.
				if (featureDetails == null || featureDetails.length <= 0)
					continue;

				// Each segment normally holds an enabled flag followed by an expiry in
				// milliseconds. A non-numeric expiry makes Long.parseLong throw out of this
				// method, leaving fields set up to that point and skipping saveLicenseStatus.
				switch (featureNumber) {

				case FEATURE_VOICE_CALL:
					sVoiceCallEnabled = isEnabled(featureDetails[0]);
					sVoiceCallExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_IPBX_VOICE_CALL:
					sIPBXEnabled = isEnabled(featureDetails[0]);
					sIPBXExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_VOICE_MESSAGE:
					sVoiceMessageEnabled = isEnabled(featureDetails[0]);
					sVoiceMessageExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_INTELLIGENT_ROUTING:
					sIntelligentRoutingEnabled = isEnabled(featureDetails[0]);
					sIntelligentRoutingExpireTimeMs = Long
							.parseLong(featureDetails[1]);
					break;

				// The presence segment has four parts: three flags, then one shared expiry. For
				// example, "1:0:1:9000" enables MC and on-call presence, disables SIP presence,
				// and sets expiry 9000.
				case FEATURE_PRESENCE:
					sMCPresenceEnabled = isEnabled(featureDetails[0]);
					sSipPresenceEnabled = isEnabled(featureDetails[1]);
					sOnCallPresenceEnabled = isEnabled(featureDetails[2]);
					sPresenceExpireTimeMs = Long.parseLong(featureDetails[3]);
					break;

				// Only the third part of the platform segment is read. For example, "0:0:1" marks
				// Android as supported, and this feature has no expiry.
				case FEATURE_SUPPORTED_PLATFORM:
					sAndroidSupported = isEnabled(featureDetails[2]);
					break;

				case FEATURE_ALERTS:
					sAlertEnabled = isEnabled(featureDetails[0]);
					sAlertExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_STAFF_ASSIGNMENT:
					sStaffAssignementEnabled = isEnabled(featureDetails[0]);
					sStaffAssignmentExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_ESCALATION:
					sEscalationEnabled = isEnabled(featureDetails[0]);
					sEscalationExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_VIDEO:
					sVideoEnabled = isEnabled(featureDetails[0]);
					sVideoExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_ECHART:
					sEchartEnabled = isEnabled(featureDetails[0]);
					sEchartExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_AUDIOCONF:
					sAudioConfEnabled = isEnabled(featureDetails[0]);
					sAudioConfExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_VIDEOCONF:
					sVideoConfEnabled = isEnabled(featureDetails[0]);
					sVideoConfExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_IMAGING_REPORT:
					sImagingReportEnabled = isEnabled(featureDetails[0]);
					sImagingReportExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;
				case FEATURE_VIDEO_VISIT:
					sVideoVisitEnabled = isEnabled(featureDetails[0]);
					sVideoVisitExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_ONCALL_SCHEDULE:
					sOCScheduleEnabled = isEnabled(featureDetails[0]);
					sOCScheduleExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;

				case FEATURE_MESSAGE_TEXT_SEARCH:
					sMessageTextSearchEnabled = isEnabled(featureDetails[0]);
					sMessageTextSearchExpireTimeMs = Long
							.parseLong(featureDetails[1]);
					break;
				case FEATURE_MMC_MEETINGS:
					sMMCMeetingEnabled = isEnabled(featureDetails[0]);
					sMMCMeetingExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;
				case FEATURE_ANY_DOC:
					sAnyDocEnabled = isEnabled(featureDetails[0]);
					sAnyDocExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;
				case FEATURE_SMS_NOTIFICATION:
					sSMSNotificationEnabled = isEnabled(featureDetails[0]);
					sSMSNotificationExpireTimeMs = Long
							.parseLong(featureDetails[1]);
					break;
				case FEATURE_PATIENT_VITALS:
					sPatientVitalsEnabled = isEnabled(featureDetails[0]);
					sPatientVitalsExpireTimeMs = Long
							.parseLong(featureDetails[1]);
				case FEATURE_PATIENT_LABRESULT:
					sPatientLabresultsEnabled = isEnabled(featureDetails[0]);
					sPatientLabresultsExpireTimeMs = Long
							.parseLong(featureDetails[1]);
				case FEATURE_PATIENT_MEDICATION:
					sPatientMedicationEnabled = isEnabled(featureDetails[0]);
					sPatientMedicationExpireTimeMs = Long
							.parseLong(featureDetails[1]);
				case FEATURE_PATIENT_CLINICALNOTES:
					sPatientClinicalNotesEnabled = isEnabled(featureDetails[0]);
					sPatientClinicalNotesExpireTimeMs = Long
					.parseLong(featureDetails[1]);
					break;
				case FEATURE_FAVORITE_PATIENT:
					sFavoritePatientEnabled = isEnabled(featureDetails[0]);
					sFavoritePatientExpireTimeMs = Long
							.parseLong(featureDetails[1]);
				case FEATURE_PERSONAL_REACH:
					sPersonalReachEnabled = isEnabled(featureDetails[0]);
					sPersonalReachExpireTimeMs = Long
							.parseLong(featureDetails[1]);
					break;
				case FEATURE_PATIENT_MONITOR:
					sIsMonitorEnabled = isEnabled(featureDetails[0]);
					sPatientMonitorExpireTimeMs = Long.parseLong(featureDetails[1]);
					break;
				case FEATURE_WORKFLOW:
					sIsWorkflowFeatureEnabled = isEnabled(featureDetails[0]);
					sFeatureWorkflowExpiredTimeMs = Long.parseLong(featureDetails[1]);
					break;
				case FEATURE_COLD_FEED:
					sIsColdfeedFeatureEnabled = isEnabled(featureDetails[0]);
					sFeatureColdExpiredTimeMs = Long.parseLong(featureDetails[1]);
					break;
				// Positions with no case, such as 7 and anything past 30, are ignored.
				default:
					break;
				}
			}
		}

		// Runs after the loop even when some segments were skipped, so every flag is written,
		// including ones this key did not mention.
		saveLicenseStatus();
	}

	/**
	 * Entry point that fills both kinds of preferences. After it returns, the getters reflect the
	 * given key and server time.
	 */
	public static void initialize(Context context, long i_serverTimeMs,
			String i_licenseKey) {

		// Must be stored before calculateLicenseExpiryStatus, which measures every expiry against
		// this value.
		sServerTimeMs = i_serverTimeMs;

		parseLicenseKey(i_licenseKey);
		calculateLicenseExpiryStatus(context);
	}

	/**
	 * Does nothing if the preference store is missing; otherwise it clears both memory and
	 * storage.
	 */
	public static void disable() {
		if (sLicensePrefs == null)
			return;

		removeLicense();
	}

	// APIs for getting the status of each feature

	public static boolean isVoiceCallEnabled() {
		// Like every getter here, this reads the committed preference rather than the static
		// field, and returns false when the key was never saved or was removed by disable.
		return sLicensePrefs.getBoolean("voiceCallEnabled", false);
	}

	public static boolean isIPBXEnabled() {
		return sLicensePrefs.getBoolean("ipbxEnabled", false);
	}

	public static boolean isVoiceMessageEnabled() {
		return sLicensePrefs.getBoolean("voiceMessageEnabled", false);
	}

	public static boolean isIntelligentRoutingEnabled() {
		return sLicensePrefs.getBoolean("intelligentRoutingEnabled", false);
	}

	public static boolean isMCPresenceEnabled() {
		return sLicensePrefs.getBoolean("mcPresenceEnabled", false);
	}

	public static boolean isSipPresenceEnabled() {
		return sLicensePrefs.getBoolean("sipPresenceEnabled", false);
	}

	public static boolean isOnCallPresenceEnabled() {
		return sLicensePrefs.getBoolean("onCallPresenceEnabled", false);
	}

	public static boolean isAndroidSupported() {
		return sLicensePrefs.getBoolean("androidSupported", false);
	}

	public static boolean isAlertEnabled() {
		return sLicensePrefs.getBoolean("alertEnabled", false);
	}

	public static boolean isStaffAssignmentEnabled() {
		return sLicensePrefs.getBoolean("staffAssignmentEnabled", false);
	}

	public static boolean isEscalationEnabled() {
		return sLicensePrefs.getBoolean("escalationEnabled", false);
	}

	public static boolean isVideoEnabled() {
		return sLicensePrefs.getBoolean("videoEnabled", false);
	}

	public static boolean isEchartEnabled() {
		return sLicensePrefs.getBoolean("echartEnabled", false);
	}

	public static boolean isAudioConfEnabled() {
		return sLicensePrefs.getBoolean("audioConfEnabled", false);
	}

	public static boolean isVideoConfEnabled() {
		return sLicensePrefs.getBoolean("videoConfEnabled", false);
	}

	public static boolean isImagingReportEnabled() {
		return sLicensePrefs.getBoolean("imagingReportEnabled", false);
	}
	
	public static boolean isMonitorFeatureEnabled() {
		return sLicensePrefs.getBoolean("monitorEnabled", false);
	}

	public static boolean isVideoVisitEnabled() {
		return sLicensePrefs.getBoolean("videoVisitEnabled", false);
	}

	public static boolean isOCScheduleEnabled() {
		// Uses the key spelling "ocSCheduleEnabled" written by saveLicenseStatus.
		return sLicensePrefs.getBoolean("ocSCheduleEnabled", false);
	}

	public static boolean isMessageTextSearchEnabled() {
		return sLicensePrefs.getBoolean("messageTextSearchEnabled", false);
	}

	public static boolean isMMCMeetingEnabled() {
		return sLicensePrefs.getBoolean("mmcMeetingEnabled", false);
	}

	public static boolean isAnyDocEnabled() {
		return sLicensePrefs.getBoolean("anyDocEnabled", false);
	}

	public static boolean isSMSNotificationEnabled() {
		return sLicensePrefs.getBoolean("smsNotificationEnabled", false);
	}

	public static boolean isPatientVitalsEnabled() {
		// Returns false when the key is absent, even though the matching static field starts as
		// true.
		return sLicensePrefs.getBoolean("patientVitalsEnabled", false);
	}

	public static boolean isPatientLabresultsEnabled() {
		return sLicensePrefs.getBoolean("patientLabresultsEnabled", false);
	}

	public static boolean isPatientMedicationoEnabled() {
		return sLicensePrefs.getBoolean("patientMedicationEnabled", false);
	}

	public static boolean isPatientClinicalNotesEnabled() {
		return sLicensePrefs.getBoolean("patientClinicalNotesEnabled", false);
	}

	public static boolean isFavoritePatientEnabled() {
		return sLicensePrefs.getBoolean("favoritePatientEnabled", false);
	}

	public static boolean isPersonalReachEnabled() {
		return sLicensePrefs.getBoolean("personalReachEnabled", false);
	}

	public static boolean isVoiceCallExpired() {
		// Expired getters also default to false, so a feature that was never evaluated reads as
		// not expired.
		return sLicensePrefs.getBoolean("voiceCallExpired", false);
	}

	public static boolean isIPBXExpired() {
		return sLicensePrefs.getBoolean("ipbxExpired", false);
	}

	public static boolean isVoiceMessageExpired() {
		return sLicensePrefs.getBoolean("voiceMessageExpired", false);
	}

	public static boolean isIntelligentRoutingExpired() {
		return sLicensePrefs.getBoolean("intelligentRoutingExpired", false);
	}

	public static boolean isPresenceExpired() {
		return sLicensePrefs.getBoolean("presenceExpired", false);
	}

	public static boolean isAlertsExpired() {
		return sLicensePrefs.getBoolean("alertExpired", false);
	}

	public static boolean isStaffAssignmentExpired() {
		return sLicensePrefs.getBoolean("staffAssignmentExpired", false);
	}

	public static boolean isEscalationExpired() {
		return sLicensePrefs.getBoolean("escalationExpired", false);
	}

	public static boolean isVideoExpired() {
		return sLicensePrefs.getBoolean("videoExpired", false);
	}

	public static boolean isEchartExpired() {
		return sLicensePrefs.getBoolean("echartExpired", false);
	}

	public static boolean isAudioConfExpired() {
		return sLicensePrefs.getBoolean("audioConfExpired", false);
	}

	public static boolean isVideoConfExpired() {
		return sLicensePrefs.getBoolean("videoConfExpired", false);
	}

	public static boolean isImagingReportExpired() {
		return sLicensePrefs.getBoolean("imagingReportExpired", false);
	}

	public static boolean isVideoVisitExpired() {
		return sLicensePrefs.getBoolean("videoVisitExpired", false);
	}

	public static boolean isOCScheduleExpired() {
		return sLicensePrefs.getBoolean("ocScheduleExpired", false);
	}

	public static boolean isMessageTextSearchExpired() {
		// The key here is "messageSearchTextExpired", matching what calculateLicenseExpiryStatus
		// writes, not the method name's word order.
		return sLicensePrefs.getBoolean("messageSearchTextExpired", false);
	}

	public static boolean isMMCMeetingExpired() {
		return sLicensePrefs.getBoolean("mmcMeetingExpired", false);
	}

	public static boolean isAnyDocExpired() {
		return sLicensePrefs.getBoolean("anyDocExpired", false);
	}

	public static boolean isSMSNotificationExpired() {
		return sLicensePrefs.getBoolean("smsNotificationExpired", false);
	}

	public static boolean isPatientVitalsExpired() {
		return sLicensePrefs.getBoolean("patientVitalsExpired", false);
	}

	public static boolean isPatientLabresultsExpired() {
		return sLicensePrefs.getBoolean("patientLabresultsExpired", false);
	}

	public static boolean isPatientMedicationoExpired() {
		return sLicensePrefs.getBoolean("patientMedicationExpired", false);
	}

	public static boolean isPatientClinicalNotesExpired() {
		return sLicensePrefs.getBoolean("patientClinicalNotesExpired", false);
	}

	public static boolean isFavoritePatientExpired() {
		return sLicensePrefs.getBoolean("favoritePatientExpired", false);
	}

	public static boolean isPersonalReachExpired() {
		return sLicensePrefs.getBoolean("personalReachExpired", false);
	}
	
	public static boolean isPatientMonitorFeatureExpired() {
		// Reports the position 28 feature, whose enabled flag is read through
		// isMonitorFeatureEnabled.
		return sLicensePrefs.getBoolean("patientMonitorExpired", false);
	}
	
	public static boolean isWorkflowFeatureExpired() {
		return sLicensePrefs.getBoolean("featureWorkflowExpired", false);
	}
	
	public static boolean isWorkFlowFeatureEnabled() {
		return sLicensePrefs.getBoolean("workflowEnabled", false);
	}
	
	public static boolean isColdFeedFeatureExpired() {
		return sLicensePrefs.getBoolean("featureColdfeedExpired", false);
	}
	
	public static boolean isColdFeatureEnabled() {
		return sLicensePrefs.getBoolean("coldfeedEnabled", false);
	}

	/**
	 * Reads the user configuration held by MCController, not the license preferences. Only "1",
	 * compared case-insensitively, gives true; null or any other value gives false.
	 */
	public static boolean isNativeDialerEnabled() {
		final String KEY = "NATIVE_DIAL_FEATURE";
		String configValue = MCController.getInstance().getUserConfigParam(KEY);
		if(configValue != null && configValue.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}
}
