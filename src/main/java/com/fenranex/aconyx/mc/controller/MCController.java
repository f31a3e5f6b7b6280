/*
 * A single shared controller that sits between the app's screens, receivers and services and the
 * server-side adapters. It reads the device configuration, signs the user in and out, and for each
 * feature (pager messages, chat, contacts, profile, SIP calls, meetings, e-chart, alerts, on-call,
 * staff assignment) builds an adapter from the stored server, account, user id and session id,
 * then calls it. Successful results are copied into local storage and passed to registered view
 * listeners, notifications and the badge. authenticateUser ends in startSession, which schedules
 * the heartbeat, refresh and configuration alarms and the idle lock; endSession and remoteWipe
 * undo that work. The device must be configured before login, and adapters that need a server fail
 * with a NetworkException while none is set.
 */
package com.fenranex.aconyx.mc.controller;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MCStorage;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.AutoRefreshReceiver;
import com.fenranex.aconyx.mc.AutoUpdateConfigReceiver;
import com.fenranex.aconyx.mc.MeetingAlertReceiver;
import com.fenranex.aconyx.mc.MessageReminderReceiver;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.IncomingCallListener;
import com.fenranex.aconyx.mc.call.RegistrationListener;
import com.fenranex.aconyx.mc.util.MCNotificationDetails;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.NativeAddrBookUtil;
import com.fenranex.aconyx.mc.view.MCAlertScreen;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCLockApp;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCConfigApp;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.tablet.MCTAlertContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTOnCallContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressGroup;
import com.fenranex.aconyx.mcf.addressbook.AddressbookAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.ContactPractice;
import com.fenranex.aconyx.mcf.addressbook.Department;
import com.fenranex.aconyx.mcf.addressbook.Language;
import com.fenranex.aconyx.mcf.addressbook.Speciality;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.alerts.AlertAdapter;
import com.fenranex.aconyx.mcf.alerts.AlertSettings;
import com.fenranex.aconyx.mcf.alerts.PatientDetails;
import com.fenranex.aconyx.mcf.assignment.AssignmentAdapter;
import com.fenranex.aconyx.mcf.assignment.addPatient.response.AddPatientResponse;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.request.PatientToBeDeleted;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.response.CancelAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.createAssignment.request.PatientToBeAdded;
import com.fenranex.aconyx.mcf.assignment.createAssignment.response.CreateAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.GetAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.removePatient.request.PatientToBeRemoved;
import com.fenranex.aconyx.mcf.assignment.removePatient.response.RemovePatientResponse;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.response.GetShiftLeaderResponse;
import com.fenranex.aconyx.mcf.coldfeed.request.getColdfeed.ColdFeedListRequest;
import com.fenranex.aconyx.mcf.coldfeed.request.uploadColdfeed.ColdFeedUploadRequest;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mcf.authentication.AuthenticationAdapter;
import com.fenranex.aconyx.mcf.chat.ChatSession;
import com.fenranex.aconyx.mcf.chat.IMResponseListener;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.configuration.ConfigurationParameter;
import com.fenranex.aconyx.mcf.diagnostics.DiagnosticAdapter;
import com.fenranex.aconyx.mcf.diagnostics.DiagnosticReport;
import com.fenranex.aconyx.mcf.echart.*;
import com.fenranex.aconyx.mcf.feedback.FeedbackAdapter;
import com.fenranex.aconyx.mcf.gcm.FCMAdapter;
import com.fenranex.aconyx.mcf.gcm.PushyAdapter;
import com.fenranex.aconyx.mcf.gcm.sipStatus.SipStatusAdaptor;
import com.fenranex.aconyx.mcf.gcm.sipStatus.commonResponse.CommonResponse;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.ConferenceDetails;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsException;
import com.fenranex.aconyx.mcf.mmcChat.Chat;
import com.fenranex.aconyx.mcf.mmcChat.ChatParticipant;
import com.fenranex.aconyx.mcf.mmcChat.ChatRoomAdapter;
import com.fenranex.aconyx.mcf.network.NetworkErrorCode;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallPendingSchedule;
import com.fenranex.aconyx.mcf.oncall.OnCallSchedule;
import com.fenranex.aconyx.mcf.oncall.OnCallScheduleAdapter;
import com.fenranex.aconyx.mcf.oncall.OnCallScheduleException;
import com.fenranex.aconyx.mcf.otp.OTPAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAdapter;
import com.fenranex.aconyx.mcf.pager.MessageAddress;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.pager.MessageTemplate;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSettings;
import com.fenranex.aconyx.mcf.screenshare.ScreenShareAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCallLogs;
import com.fenranex.aconyx.mcf.sip.SipCallLogsException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineException;
import org.json.JSONException;
import com.fenranex.aconyx.mcf.sip.SipException;
import com.fenranex.aconyx.mcf.sip.SipRegistrationException;
import com.fenranex.aconyx.mcf.sip.SipUserProfile;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;
import com.fenranex.aconyx.mcf.telemedicine.VideoVisitSession;
import com.fenranex.aconyx.mcf.chat.ChatMessage;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineAdapter;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;
import com.fenranex.aconyx.mcf.userprofile.SecurityQuestions;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.userprofile.UserProfileAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserSoundProfile;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesAddResponse;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesListResponse;
import com.fenranex.aconyx.mc.view.tablet.MCTAuthenticateContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTConfigContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reached only through getInstance, because the constructor is private. All callers therefore
 * share the cached configuration, the listener fields and the chat maps held here.
 */
public class MCController {

	public static final int VOICE_PAGE_LENGTH = 60;
	/**
	 * Master switch read by isApplockEnabled. Even while it is true, the lock also needs MC app
	 * mode and a non-empty passcode.
	 */
	public static final boolean IS_LOCK_APP_ENABLED = true;
	private static final String CONFIG_SERVER = "https://config-server.example/commonprov/Device";
	/**
	 * Name of the private SharedPreferences file. It holds the user JSON, the "authenticated"
	 * flag, message drafts and the saved permanent conference. remoteWipe clears all of it.
	 */
	private static final String PREFS = "FenranexMC.user";
	private static final String CHANNEL_ID = "mobilecare";
	/**
	 * Each kind of notification has a fixed id, so a new one replaces the last of its kind and the
	 * matching cancel method removes it. Meeting notifications add the conference id's hash code
	 * to NOTIFY_MEETING, so each conference gets its own notification.
	 */
	private static final int NOTIFY_MESSAGE = 1, NOTIFY_ALERT = 2, NOTIFY_MISSED_CALL = 3, NOTIFY_OCS_REQUEST = 4,
			NOTIFY_OCS_RESPONSE = 5, NOTIFY_CHAT = 6, NOTIFY_MSG_STATUS = 7, NOTIFY_MEETING = 100;
	/**
	 * In milliseconds: 5 * 60 * 1000 = 300000 for the heartbeat and 60000 for the refresh, while
	 * configuration updates once a day. startSession schedules them as inexact repeating alarms,
	 * so the system may shift when they fire.
	 */
	private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000L, REFRESH_INTERVAL = 60 * 1000L,
			CONFIG_INTERVAL = AlarmManager.INTERVAL_DAY;
	/**
	 * Idle time in seconds before the PIN lock screen appears: 300, or five minutes. startSession
	 * passes it in PINSettings.
	 */
	private static final int LOCK_IDLE_SECONDS = 300;
	/**
	 * startMessageReminder and stopMessageReminder add a suffix of 1 to 6 to this action. Each
	 * reminder alarm then has its own action and request code, and a cancel must rebuild the same
	 * pair.
	 */
	private static final String REMINDER_ACTION = "com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder";
	private static final String MEETING_ACTION = "com.fenranex.aconyx.mc.BroadcastReceiver.meetingnotification";

	/**
	 * Created on first use inside the synchronized getInstance, so two threads cannot create two
	 * controllers.
	 */
	private static MCController sInstance;

	/**
	 * Alert threads archived during this run, keyed by alert id. archiveAlertThread adds a thread
	 * when it archives it and removes it when it unarchives it.
	 */
	public HashMap<String, Alert> mArchivedAlertsThreads = new HashMap<String, Alert>();

	private final Gson mGson = new Gson();
	/**
	 * Cache of the user configuration parameters. Null means the next getUserConfigParam reloads
	 * them from the database. configure sets it back to null, and updateConfigurations replaces it
	 * with the server's map.
	 */
	private HashMap<String, ConfigurationParameter> mUserConfig;
	/**
	 * True from startSession until endSession. lockApp, forcedLockApp and changePasscode act on
	 * the lock only while it is true. getAutoLoginStatus uses its false value to spot a stored
	 * login in a fresh process.
	 */
	private boolean mSessionActive;
	private boolean mForcedLogout;
	/**
	 * The three fields below are set after every server answer in authenticateUser. The login
	 * screen can read them even when login was refused.
	 */
	private String mAuthFailureReason = "";
	private String mForcedLoginOption;
	private String mAgreementUrl;
	private String mPwdChangeFailureReason;
	private String mPINChangeFailureReason;
	private boolean mCallInBackground;
	private Thread mRegisterThread;
	/**
	 * Thread id of the conversation now on screen. notifyMessages shows no notification when the
	 * newest fetched message belongs to this thread.
	 */
	private String mOpenedThread;
	/**
	 * Permanent conference details. getPCRDetails loads them lazily from the "pcr" preference, and
	 * savePCRdetails keeps them here and in preferences.
	 */
	private MyMeeting mPCRDetails;

	/**
	 * Each field holds one listener, and a new set replaces the old one. Only
	 * removeAlertViewListener checks which listener it is clearing.
	 */
	private MCViewListener mHomeViewListener, mNotificationListener, mAlertViewListener, mCallThreadViewListener,
			mOCSViewListener;
	/**
	 * Guarded by this object's lock. messageListeners copies the list under the lock, so callbacks
	 * run without the lock and a listener may remove itself while being called.
	 */
	private final ArrayList<MCViewListener> mMessageViewListeners = new ArrayList<MCViewListener>();
	private final ArrayList<AutoRefreshListener> mAutoRefreshListeners = new ArrayList<AutoRefreshListener>();
	private DialOutListener mDialOutListener;
	private CallWaitingListener mCallWaitingListener;
	private CallWaitingEstablishedListener mCallWaitingEstablishedListener;
	private IMResponseListener mIMErrorListener;

	/**
	 * Chat sessions keyed by the sender id that receiveIM builds. The second map holds the
	 * sessions with unread messages until removeIncomingChatNotification drops the sender.
	 */
	private final Map<String, ChatSession> mChatHashMap = new HashMap<String, ChatSession>();
	private final Map<String, ChatSession> mRecievedUnreadMsgsMap = new HashMap<String, ChatSession>();

	private ChatRoomAdapter mChatRoom;
	private ArrayList<Chat> mChatList = new ArrayList<Chat>();
	private ArrayList<ChatParticipant> mParticipantsList = new ArrayList<ChatParticipant>();
	/**
	 * Maps a meeting participant's identity name to a display name. setMMCParticipant adds to it
	 * and only clearRecipientMap empties it, so clearing the participant list keeps the names.
	 */
	private final HashMap<String, String> mRecipientMap = new HashMap<String, String>();
	private UpdateChatListener mMMCChatListener;
	private MMCNativeCallListener mMmcNativeCallListener;
	private boolean mMMCUnreadMsg;
	private ScreenShareAdapter mScreenShareAdapter;
	private boolean mScreenShareActive;
	private String mPresenterSessionId;

	private MCController() {
	}

	/**
	 * Wraps an adapter exception as an IOException that keeps its message and cause. E-chart and
	 * on-call errors reach callers as IOException this way.
	 */
	private static IOException io(Exception e) {
		return new IOException(e.getMessage(), e);
	}

	/**
	 * Turns a meetings error into a MyMeeting whose response status starts with "Error: ". Callers
	 * get an object back instead of an exception, and createPermanentConference checks for that
	 * prefix.
	 */
	private static MyMeeting failed(MyMeetingsException e) {
		MyMeeting meeting = new MyMeeting();
		meeting.setResponseStatus("Error: " + e.getMessage());
		return meeting;
	}

	public static synchronized MCController getInstance() {
		if (sInstance == null) {
			sInstance = new MCController();
		}
		return sInstance;
	}

	// ---- configuration and session ----

	private ConfigurationAdapter cfgAdapter() {
		// Looks up the configuration adapter each time. After remoteWipe calls
		// ConfigurationAdapter.clearInstance, the next call gets a fresh instance.
		return ConfigurationAdapter.getInstance(MobileCare.app, CONFIG_SERVER);
	}

	/**
	 * Returns one device configuration value, such as "server-url" or "account-no". It returns
	 * null when the key is missing or no configuration map is loaded.
	 */
	private String conf(String key) {
		HashMap<String, String> map = cfgAdapter().getConfigurations();
		return map == null ? null : map.get(key);
	}

	private String server() {
		return conf("server-url");
	}

	/**
	 * The server for a fetch. With none set (after a remote wipe) it raises the NetworkException
	 * NetworkAdapter raises for an empty URL, so a background fetch ends quietly as on any network
	 * failure, and no adapter is made without a server.
	 */
	private String fetchServer() throws NetworkException {
		String server = server();
		if (server == null) {
			throw new NetworkException(NetworkErrorCode.ERROR_102, NetworkErrorCode.ERROR_102.getValue());
		}
		return server;
	}

	public String getmAccountNo() {
		return conf("account-no");
	}

	/**
	 * The user object is read from MobileCare on every call. uid and sid therefore always follow
	 * the latest saveUserInPreference or setAppUser.
	 */
	private UserProfile user() {
		return MobileCare.getAppUser();
	}

	private String uid() {
		return user().getUserId();
	}

	private String sid() {
		return user().getSessionId();
	}

	private SharedPreferences prefs() {
		return MobileCare.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Accepts "1" or "true", ignoring case and surrounding spaces. For example " TRUE " gives
	 * true, while null, "0" or "yes" give false.
	 */
	private static boolean isOne(String value) {
		return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Loads the cache from the database on first use. If that load returns null, the next call
	 * tries again. A missing key or a missing map gives null.
	 */
	public String getUserConfigParam(String key) {
		if (mUserConfig == null) {
			mUserConfig = cfgAdapter().loadConfigurationsParamsFromDB();
		}
		ConfigurationParameter param = mUserConfig == null ? null : mUserConfig.get(key);
		return param == null ? null : param.getValue();
	}

	public void reloadUserConfigParams() {
		mUserConfig = cfgAdapter().loadConfigurationsParamsFromDB();
	}

	/**
	 * Fetches the user's configuration from the server. A non-null answer becomes the cache, and
	 * then the license is reloaded from its "license-value" and the department and template lists
	 * are refreshed. Network and IO failures are only logged, so the previous cache stays in use.
	 */
	public void updateConfigurations() {
		try {
			HashMap<String, ConfigurationParameter> params = cfgAdapter().getUserConfigurationsFromServer(server(),
					uid(), getmAccountNo(), sid());
			if (params != null) {
				mUserConfig = params;
				loadLicense();
				syncDepartments();
				syncTemplates();
			}
		} catch (NetworkException e) {
			LogAdapter.trace("updateConfigurations", e);
		} catch (IOException e) {
			LogAdapter.trace("updateConfigurations", e);
		}
	}

	/**
	 * Copies the server's lookup lists into storage in this order: departments, practices, labels,
	 * specialities, languages. Any exception, including one from a null list in the for-each
	 * loops, stops the sync at that step and is logged. Lists already stored stay stored.
	 */
	private void syncDepartments() {
		try {
			ArrayList<Department> list = book().getDepartmentList(sid());
			if (list != null) {
				store().insertDepartments(list);
			}
			ArrayList<ContactPractice> practices = book().getPracticeList(sid());
			if (practices != null) {
				store().insertPractices(practices);
			}
			ArrayList<ContactLabel> labels = book().getLabelList(sid());
			for (int i = 0; labels != null && i < labels.size(); i++) {
				store().insertLabel(labels.get(i));
			}
			ArrayList<String> names = new ArrayList<String>();
			for (Speciality sp : book().getSpecialites(sid())) {
				names.add(sp.getSpecialityName());
			}
			store().insertSpecialityList(names);
			names = new ArrayList<String>();
			for (Language lang : book().getLanguages(sid())) {
				names.add(lang.getLanguageName());
			}
			store().insertLanguageList(names);
		} catch (Exception e) {
			LogAdapter.trace("syncDepartments", e);
		}
	}

	/**
	 * Keeps only each template's text, in the server's order.
	 */
	private void syncTemplates() {
		try {
			ArrayList<String> texts = new ArrayList<String>();
			for (MessageTemplate template : msg().fetchTemplates()) {
				texts.add(template.getText());
			}
			store().insertTemplateList(texts);
		} catch (Exception e) {
			LogAdapter.trace("syncTemplates", e);
		}
	}

	/**
	 * Starts the license check from the current time and the user parameter "license-value". A
	 * RuntimeException from the license manager is logged instead of stopping login.
	 */
	private void loadLicense() {
		try {
			MCLicenseManager.initialize(MobileCare.app, System.currentTimeMillis(), getUserConfigParam("license-value"));
		} catch (RuntimeException e) {
			LogAdapter.trace("loadLicense", e);
		}
	}

	/**
	 * Drops the cached user parameters so the next read reloads them from the database under the
	 * new configuration.
	 */
	public boolean configure(HashMap<String, String> configuration) {
		mUserConfig = null;
		return cfgAdapter().configure(configuration);
	}

	/**
	 * Never returns null. A missing "user" entry or JSON that Gson cannot parse gives an empty
	 * UserProfile.
	 */
	public UserProfile getUserFromPreference() {
		UserProfile user = null;
		try {
			user = mGson.fromJson(prefs().getString("user", null), UserProfile.class);
		} catch (RuntimeException e) {
			LogAdapter.trace("getUserFromPreference", e);
		}
		return user == null ? new UserProfile() : user;
	}

	/**
	 * Sets the in-memory user first, so uid and sid change at once. The user is then written as
	 * JSON, and commit waits for the write to finish.
	 */
	public void saveUserInPreference(UserProfile user) {
		MobileCare.setAppUser(user);
		prefs().edit().putString("user", mGson.toJson(user)).commit();
	}

	public boolean getAuthenticationStatus() {
		return prefs().getBoolean("authenticated", false);
	}

	/**
	 * True when preferences still say authenticated but this process has not started a session.
	 * That is the case after the app process is restarted.
	 */
	public boolean getAutoLoginStatus() {
		return getAuthenticationStatus() && !mSessionActive;
	}

	public boolean isAutoLoginEnable() {
		return isUserInfoStored();
	}

	/**
	 * Writes the values to the database and also merges them into the configuration map already
	 * loaded. conf sees the new user-id or password at once, without a reload.
	 */
	public void saveUserInfoInDB(HashMap<String, String> userInfo) {
		cfgAdapter().saveUserInfoInDB(userInfo);
		HashMap<String, String> map = cfgAdapter().getConfigurations();
		if (map != null) {
			map.putAll(userInfo);
		}
	}

	/**
	 * Both the saved user id and the saved password must be non-empty. endSession blanks the
	 * password, so after a logout this is false and auto-login turns off.
	 */
	public boolean isUserInfoStored() {
		String userId = conf("user-id"), password = conf("password");
		return userId != null && userId.length() > 0 && password != null && password.length() > 0;
	}

	public String[] getSavedUserInfo() {
		return new String[] { conf("user-id"), conf("password") };
	}

	public String getOTPFlag() {
		return conf("otp-enable");
	}

	/**
	 * For example "jdoe" with domain "corp" becomes "jdoe@corp". Ids that already contain '@',
	 * null ids and an empty or missing domain are returned unchanged.
	 */
	public String appendDomainToUser(String userId) {
		String domain = getDomain();
		if (userId == null || userId.contains("@") || domain == null || domain.length() == 0) {
			return userId;
		}
		return userId + "@" + domain;
	}

	/**
	 * With multi-domain support off, "jdoe@corp" becomes "jdoe". With it on, ids keep their
	 * domain.
	 */
	public String removeDomainFromUser(String userId) {
		if (userId == null || isMultiDomainSupported() || !userId.contains("@")) {
			return userId;
		}
		return userId.substring(0, userId.indexOf('@'));
	}

	/**
	 * Only in multi-domain mode, a bare id gets the configured domain added. All other ids pass
	 * through unchanged.
	 */
	public String getUserFromMultipleDomainUser(String userId) {
		if (userId == null || !isMultiDomainSupported() || userId.contains("@")) {
			return userId;
		}
		return appendDomainToUser(userId);
	}

	public String getDomain() {
		return conf("domain-name");
	}

	public boolean isMultiDomainSupported() {
		return isOne(conf("multipleDomainSupport"));
	}

	public boolean isForgotPwdDisabled() {
		return isOne(conf("forgot-password-disabled"));
	}

	public boolean isSignUpSupported() {
		return isOne(conf("sign_up"));
	}

	public String getLogoURL() {
		return conf("logo");
	}

	/**
	 * Takes the text after the last '/' of the logo URL, so ".../img/brand.png" gives "brand.png".
	 * It falls back to "logo.png" when no logo URL is configured.
	 */
	public String getLogoName() {
		String url = getLogoURL();
		return url == null ? "logo.png" : url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Looks in the app's external files folder, under the given sub-folder. It returns null when
	 * the file does not exist.
	 */
	public Bitmap fetchBitmap(String name, String directory) {
		File file = new File(new File(MobileCare.app.getExternalFilesDir(null), directory), name);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public Bitmap createBitmap(String name, String directory) {
		return fetchBitmap(name, directory);
	}

	public String getSupportContactNumber() {
		return conf("contact-no");
	}

	public String getSupportEmailId() {
		return conf("email-id");
	}

	/**
	 * Returns an empty string instead of null, so callers can prefix numbers without a null check.
	 */
	public String getEnterpriseCountryCode() {
		String code = conf("country-code");
		return code == null ? "" : code;
	}

	/**
	 * Adds ":port" only when "im-port" is set and not empty. A sip-server of "host" and an im-port
	 * of "7000" give "host:7000".
	 */
	public String getSipChatServer() {
		String port = conf("im-port");
		return port == null || port.length() == 0 ? conf("sip-server") : conf("sip-server") + ":" + port;
	}

	public boolean isEncryptionRequired() {
		return isOne(getUserConfigParam("ENCRYPTION"));
	}

	public boolean isWebCallingEnabled() {
		return isOne(getUserConfigParam("WEB_CALLING"));
	}

	public long getContactRefreshInterval() {
		return REFRESH_INTERVAL;
	}

	/**
	 * Returns the installed versionName, or an empty string if the package cannot be found.
	 */
	public String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAgreementUrl() {
		return mAgreementUrl;
	}

	public String getAuthFailureReason() {
		return mAuthFailureReason;
	}

	public String getForcedloginOption() {
		return mForcedLoginOption;
	}

	public boolean isForcedLogout() {
		return mForcedLogout;
	}

	// ---- authentication ----

	public int authenticateUser(String userId, String password, boolean playServices, int agreementStatus,
			int forcedLogin) throws NetworkException, IOException, UnavailableStorageException {
		// Result codes: 4 means not configured or no server, checked before any network call. 3
		// means another user is still signed in. 0 means the server refused. 5 means an OTP is
		// needed. The license constant means Android is not licensed. 2 or 6 mean a password or
		// passcode change is required, and 1 means success.
		if (!cfgAdapter().isConfigured() || server() == null) {
			return 4;
		}
		String current = user().getUserId();
		// Returns 3 while preferences show a live login for a different user. Both ids get the
		// domain added and are compared ignoring case, so "JDoe" and "jdoe@corp" match when the
		// domain is "corp".
		if (getAuthenticationStatus() && current != null && !appendDomainToUser(current).equalsIgnoreCase(appendDomainToUser(userId))) {
			return 3;
		}
		AuthenticationAdapter auth = new AuthenticationAdapter(server(), getmAccountNo(), userId, password);
		boolean ok = auth.authenticate(MCFHelper.getDeviceId(MobileCare.app), MobileCare.getAppMode(),
				getAppVersion(MobileCare.app), agreementStatus, forcedLogin);
		// Copied before the success check, so a refused login still leaves its reason,
		// forced-login option and agreement URL for the screen to read.
		mAuthFailureReason = auth.getAuthFailureReason();
		mForcedLoginOption = auth.getForcedLoginOption();
		mAgreementUrl = auth.getAgreementUrl();
		if (!ok) {
			return 0;
		}
		// When a different user signs in, the local store is deleted and the per-user adapter
		// singletons are dropped. None of the previous user's data or server bindings carry over.
		if (current != null && !appendDomainToUser(current).equalsIgnoreCase(appendDomainToUser(userId))) {
			MobileCare.deleteMCStorage();
			clearSessionAdapters();
		}
		UserProfile user = auth.getAuthUser();
		// The server's profile, stamped with the login time, becomes the app user. From here on
		// uid and sid return the new session.
		user.setCurrentLoginTime(System.currentTimeMillis());
		saveUserInPreference(user);
		mForcedLogout = false;
		// Opens storage for the user just saved; the returned store is not kept.
		MobileCare.getMCStorage();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("user-id", userId);
		info.put("password", password);
		String otpUser = conf("user-id");
		// When OTP is enabled and the stored otp-status is not set for this same user, this
		// returns 5. It does so before the credentials are saved or a session starts, so the
		// "authenticated" flag stays false.
		if (isOne(getOTPFlag()) && !(isOne(conf("otp-status")) && otpUser != null
				&& appendDomainToUser(otpUser).equalsIgnoreCase(appendDomainToUser(userId)))) {
			return 5;
		}
		saveUserInfoInDB(info);
		// loadLicense runs again after updateConfigurations because that method loads the license
		// only when the server returned parameters. This way the license is checked even when that
		// fetch failed.
		updateConfigurations();
		loadLicense();
		if (!MCLicenseManager.isAndroidSupported()) {
			return MCLicenseManager.ANDROID_LICENSE_NOT_AVAILABLE;
		}
		// The "authenticated" flag is written last. If the sound-profile request throws before it,
		// the login is not remembered as complete.
		startSession();
		fetchPendingAlerts(null);
		applySoundProfile(profile().getUserSoundProfile());
		prefs().edit().putBoolean("authenticated", true).commit();
		// A user who must change both the password and the passcode gets 2 first.
		if (user.isChangePasswordRequired()) {
			return 2;
		}
		if (user.isChangePasscodeRequired()) {
			return 6;
		}
		return 1;
	}

	/**
	 * Sets the idle lock to the lock screen and 300 seconds, then turns it on only when app lock
	 * applies. The three alarms share request code 0 but target different receivers, so their
	 * PendingIntents stay distinct. Finally the device address book is loaded.
	 */
	private void startSession() {
		mSessionActive = true;
		PINSecurityAdapter pin = PINSecurityAdapter.getInstance(MobileCare.app);
		pin.setPinSettings(new PINSettings(MCLockApp.class, LOCK_IDLE_SECONDS));
		if (isApplockEnabled()) {
			pin.setPIN(user().getPasscode());
			pin.onApplicationIdleLock();
		} else {
			pin.offApplicationIdleLock();
		}
		setRepeatingAlarm(HeartbeatReceiver.class, HEARTBEAT_INTERVAL);
		setRepeatingAlarm(AutoRefreshReceiver.class, REFRESH_INTERVAL);
		setRepeatingAlarm(AutoUpdateConfigReceiver.class, CONFIG_INTERVAL);
		new NativeAddrBookUtil(MobileCare.app).loadNativeAddrBook();
	}

	/**
	 * Resumes a stored login without a server call. It reloads the parameters from the database
	 * and starts the alarms and lock for the saved user.
	 */
	public void autoLogin() {
		reloadUserConfigParams();
		startSession();
	}

	public void sendHeartbeat() throws NetworkException {
		try {
			// Built with an empty password. The request is identified by the current session id.
			new AuthenticationAdapter(server(), getmAccountNo(), uid(), "").sendHearbeatRequest(sid());
		} catch (IOException e) {
			LogAdapter.trace("sendHeartbeat", e);
		}
	}

	public void logout(String userId) throws NetworkException {
		try {
			new AuthenticationAdapter(server(), getmAccountNo(), userId, "").logout(sid());
		} catch (IOException e) {
			LogAdapter.trace("logout", e);
		}
	}

	/**
	 * The server is told only when asked, and a NetworkException there is logged. The local
	 * logout, SIP unregistration and endSession, always goes ahead.
	 */
	public void logoutUser(String userId, boolean notifyServer) {
		if (notifyServer) {
			try {
				logout(userId);
			} catch (NetworkException e) {
				LogAdapter.trace("logoutUser", e);
			}
		}
		unregisterSip();
		endSession();
	}

	/**
	 * Drops the adapters that keep the server and user (and the meetings login) of their first
	 * getInstance, so the next session's are made with its own.
	 */
	private static void clearSessionAdapters() {
		AddressbookAdapter.clearInstance();
		MyMeetingsAdapter.clearInstance();
		OnCallScheduleAdapter.clearInstance();
		TeleMedicineAdapter.clearInstance();
	}

	/**
	 * The alarm cancels match because broadcast rebuilds the same receiver intent with code 0.
	 * Blanking the saved password turns off isUserInfoStored and auto-login. All of the app's
	 * notifications are removed and the license is disabled.
	 */
	private void endSession() {
		mSessionActive = false;
		clearSessionAdapters();
		cancelAlarm(HeartbeatReceiver.class);
		cancelAlarm(AutoRefreshReceiver.class);
		cancelAlarm(AutoUpdateConfigReceiver.class);
		PINSecurityAdapter.getInstance(MobileCare.app).offApplicationIdleLock();
		prefs().edit().putBoolean("authenticated", false).commit();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("password", "");
		saveUserInfoInDB(info);
		NotificationManager nm = notificationManager(MobileCare.app);
		nm.cancelAll();
		MCLicenseManager.disable();
	}

	/**
	 * The flag is set before logging out so the login screen can read isForcedLogout. No server
	 * logout is sent. The new task clears the back stack, and the extras carry the user name
	 * without its domain and the other device's name.
	 */
	public void forcedLogout(String deviceName) throws NetworkException {
		mForcedLogout = true;
		String userId = uid();
		logoutUser(userId, false);
		MCAuthenticate.authenticating = true;
		Intent intent = new Intent(MobileCare.app, MobileCare.sIsTablet ? MCTAuthenticateContainer.class : MCAuthenticate.class);
		intent.putExtra("logout_status", true);
		intent.putExtra("user_name", removeDomainFromUser(userId));
		intent.putExtra("device-name", deviceName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MobileCare.app.startActivity(intent);
	}

	/**
	 * The acknowledgement goes first, while the server, account and ids are still configured.
	 * After that come the local logout, deleting storage, clearing every preference, wiping the
	 * PIN, dropping the configuration adapter and setting an empty user. The app then opens the
	 * configuration screen in a new task.
	 */
	public void remoteWipe(boolean acknowledge) {
		if (acknowledge) {
			try {
				new AuthenticationAdapter(server(), getmAccountNo(), uid(), "")
						.acknowledgeRemoteWipe(MCFHelper.getDeviceId(MobileCare.app));
			} catch (NetworkException e) {
				LogAdapter.trace("remoteWipe", e);
			} catch (IOException e) {
				LogAdapter.trace("remoteWipe", e);
			}
		}
		logoutUser(uid(), false);
		try {
			MobileCare.deleteMCStorage();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("remoteWipe", e);
		}
		prefs().edit().clear().commit();
		PINSecurityAdapter.getInstance(MobileCare.app).wipe();
		ConfigurationAdapter.clearInstance();
		clearSessionAdapters();
		MobileCare.setAppUser(new UserProfile());
		Intent intent = new Intent(MobileCare.app, MobileCare.sIsTablet ? MCTConfigContainer.class : MCConfigApp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MobileCare.app.startActivity(intent);
	}

	public String generateOTP(String userId, String password) throws NetworkException, IOException {
		return otp(userId, password).generateOTP();
	}

	public String validateOTP(String userId, String password, String otp) throws NetworkException, IOException {
		return otp(userId, password).validateOTP(otp);
	}

	private OTPAdapter otp(String userId, String password) {
		// The account comes from "accountId" when present, otherwise from "account-no". The OTP
		// server is a separate configuration key from the main server.
		return new OTPAdapter(conf("otp-server"), conf("accountId") != null ? conf("accountId") : getmAccountNo(),
				userId, password, sid(), MCFHelper.getDeviceId(MobileCare.app));
	}

	// ---- app lock ----

	public boolean isAppLocked() {
		return PINSecurityAdapter.getInstance(MobileCare.app).isAppLocked();
	}

	public boolean isApplockEnabled() {
		String pin = user().getPasscode();
		// All three must hold: the compile-time switch, MC app mode, and a non-empty passcode on
		// the current user.
		return IS_LOCK_APP_ENABLED && MobileCare.getAppMode() == MobileCare.APP_MODE_MC && pin != null && pin.length() > 0;
	}

	public void forcedLockApp() {
		// Does nothing outside an active session, so there is no lock screen before login or after
		// logout.
		if (mSessionActive && isApplockEnabled()) {
			PINSecurityAdapter.getInstance(MobileCare.app).forcedLockApp();
		}
	}

	public void lockApp() {
		if (mSessionActive && isApplockEnabled()) {
			PINSecurityAdapter.getInstance(MobileCare.app).lockApp();
		}
	}

	public boolean validatePIN(String pin) {
		return PINSecurityAdapter.getInstance(MobileCare.app).validatePIN(pin);
	}

	public boolean isPasscodeOnNetworkChange() {
		// Needs app lock to apply and the "PASSCODE_ON_NETWORK_CHANGE" parameter to be "1" or
		// "true".
		return isApplockEnabled() && isOne(getUserConfigParam("PASSCODE_ON_NETWORK_CHANGE"));
	}

	// ---- alarms and notifications ----

	private PendingIntent broadcast(Class<?> receiver, String action, int code) {
		// An explicit intent to the receiver, with an optional action. With FLAG_UPDATE_CURRENT,
		// the same receiver, action and code give back the same PendingIntent, which is what lets
		// cancelAlarm and stopMessageReminder find the alarms they set.
		Intent intent = new Intent(MobileCare.app, receiver);
		if (action != null) {
			intent.setAction(action);
		}
		return PendingIntent.getBroadcast(MobileCare.app, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private AlarmManager alarms() {
		return (AlarmManager) MobileCare.app.getSystemService(Context.ALARM_SERVICE);
	}

	private void setRepeatingAlarm(Class<?> receiver, long interval) {
		// The first alarm fires one interval from now, then repeats at that interval. RTC_WAKEUP
		// wakes the device, and inexact timing lets the system batch alarms.
		alarms().setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				broadcast(receiver, null, 0));
	}

	private void cancelAlarm(Class<?> receiver) {
		alarms().cancel(broadcast(receiver, null, 0));
	}

	/**
	 * Makes sure the channel exists before any notify or cancel.
	 */
	private static NotificationManager notificationManager(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		createNotificationChannel(context, nm);
		return nm;
	}

	public static void createNotificationChannel(Context context, NotificationManager manager) {
		// Only on Android O and later, and only when the channel is missing. A channel the user
		// already changed keeps its settings, and new ones get high importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.mc_app_name), NotificationManager.IMPORTANCE_HIGH));
		}
	}

	private void notify(Context context, int id, String title, String text, Intent intent) {
		// The request code equals the notification id, so each kind keeps its own content intent.
		// FLAG_UPDATE_CURRENT refreshes its extras on each new notification, and the notification
		// clears when tapped.
		PendingIntent content = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
				.setContentIntent(content).setAutoCancel(true);
		notificationManager(context).notify(id, builder.build());
	}

	private void cancelNotification(Context context, int id) {
		notificationManager(context).cancel(id);
	}

	public void cancelMessageNotification(Context context) {
		cancelNotification(context, NOTIFY_MESSAGE);
	}

	public void cancelMessageStatusNotification(Context context) {
		cancelNotification(context, NOTIFY_MSG_STATUS);
	}

	public void cancelAlertNotification(Context context) {
		cancelNotification(context, NOTIFY_ALERT);
	}

	public void cancelOCSPNotification(Context context) {
		cancelNotification(context, NOTIFY_OCS_RESPONSE);
	}

	public void cancelOCSRNotification(Context context) {
		cancelNotification(context, NOTIFY_OCS_REQUEST);
	}

	public void cancelMeetingNotification(Context context, String conferenceId) {
		// The id must match showMeetingNotification: 100 plus the conference id's hash code, or
		// 100 for a null id. Both sides compute it the same way, so negative hash codes still
		// match.
		cancelNotification(context, NOTIFY_MEETING + (conferenceId == null ? 0 : conferenceId.hashCode()));
	}

	/**
	 * All chat senders share one notification id. It is cancelled even when other senders still
	 * have unread chats.
	 */
	public void removeIncomingChatNotification(String userId) {
		mRecievedUnreadMsgsMap.remove(userId);
		cancelNotification(MobileCare.app, NOTIFY_CHAT);
	}

	/**
	 * The notification is about the last message of the batch. It opens that thread, with its
	 * stored recipients and the batch size as the count, then starts the reminder alarms.
	 */
	private void notifyMessages(ArrayList<Message> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		Message last = messages.get(messages.size() - 1);
		if (last.getThreadId() != null && last.getThreadId().equals(mOpenedThread)) {
			return;
		}
		// The thread's recipients keyed by user id, as the inbox row's tap (MessageClickListener) builds them.
		HashMap<String, Contact> recipientMap = new HashMap<String, Contact>();
		try {
			for (Contact c : store().fetchRecipientDetails(last.getThreadId())) {
				recipientMap.put(c.getUserId(), c);
			}
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchRecipientDetails", e);
		}
		ParcelableMap<Contact> recipients = new ParcelableMap<Contact>(recipientMap);
		Intent intent = MobileCare.sIsTablet
				? MCTMessageContainer.actionSetNotificationMCViewMsg(MobileCare.app, recipients, last.getThreadId(), messages.size())
				: MCConversationScreen.actionSetNotificationViewConversations(MobileCare.app, recipients, last.getThreadId(),
						messages.size());
		notify(MobileCare.app, NOTIFY_MESSAGE, last.getSenderFullName(), last.getMessage(), intent);
		startMessageReminder(MobileCare.app);
	}

	/**
	 * Schedules six one-shot alarms at 1 to 6 times the user's interval in minutes. An interval of
	 * 5 fires at 5, 10, 15, 20, 25 and 30 minutes. Scheduling again replaces them, and 0 or less
	 * schedules nothing.
	 */
	private void startMessageReminder(Context context) {
		int interval = user().getMessageAlertInterval();
		if (interval <= 0) {
			return;
		}
		for (int i = 1; i <= 6; i++) {
			alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + i * interval * 60 * 1000L,
					broadcast(MessageReminderReceiver.class, REMINDER_ACTION + i, i));
		}
	}

	public void stopMessageReminder(Context context) {
		// Rebuilds the same six action and request-code pairs that startMessageReminder used, so
		// each alarm is matched and cancelled.
		for (int i = 1; i <= 6; i++) {
			alarms().cancel(broadcast(MessageReminderReceiver.class, REMINDER_ACTION + i, i));
		}
	}

	public void playMessageTone(Context context, int tone) {
		// Plays the device's default notification sound when RingtoneManager returns one.
		android.media.Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * The request code is the hash code of the conference id joined with the meeting time. Each
	 * occurrence gets its own alarm, and setting the same one again replaces it. The extras carry
	 * what the meeting receiver shows.
	 */
	public void setMeetingAlarm(long alarmTime, String title, long meetingTime, String conferenceId) {
		Intent intent = new Intent(MobileCare.app, MeetingAlertReceiver.class);
		intent.setAction(MEETING_ACTION);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("meeting_time", meetingTime);
		intent.putExtra("meeting_title", title);
		alarms().set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(MobileCare.app,
				(conferenceId + meetingTime).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void showMeetingNotification(Context context, long meetingTime, String title, String conferenceId) {
		Intent intent = new Intent(context, MCMyMeetingsScreen.class);
		// Uses the same id formula as cancelMeetingNotification. The text is the meeting time
		// formatted by MCFHelper.
		notify(context, NOTIFY_MEETING + (conferenceId == null ? 0 : conferenceId.hashCode()), title,
				MCFHelper.getInstance(context).formatDateTime(meetingTime), intent);
	}

	/**
	 * Always uses NOTIFY_MISSED_CALL, so many missed calls show as one notification.
	 * acknowledgeMissedCallRead clears it.
	 */
	public void setMissedCallNotification(Context context) {
		notify(context, NOTIFY_MISSED_CALL, context.getString(R.string.mc_app_name),
				context.getString(R.string.missed_call), new Intent(context, MCCallLogScreen.class));
		updateNotificationBadge();
	}

	public void setIncomingOCNotification(String sender, String scheduleId) throws NetworkException, IOException {
		getIncomingSwitchSchedule(true); // the notification's screen lists the stored requests, an open On call their count
		// Opens the pending on-call screen at tab 0. The sender is the title and the app name is
		// the text.
		Intent intent = MobileCare.sIsTablet ? MCTOnCallContainer.actionOCPendingFromNotification(MobileCare.app, 0)
				: MCOnCallPending.actionOCPendingFromNotification(MobileCare.app, 0);
		notify(MobileCare.app, NOTIFY_OCS_REQUEST, sender, MobileCare.app.getString(R.string.mc_app_name), intent);
		updateNotificationBadge();
	}

	public void setCancelCNotification(String sender, String scheduleId) throws NetworkException, IOException {
		// Shows the same request notification and refresh as an incoming switch request.
		setIncomingOCNotification(sender, scheduleId);
	}

	public void setOCResponseNotification(String sender, String scheduleId, String status, String startTime) throws NetworkException, IOException {
		// Opens the pending on-call screen at tab 4, with the response status as the text.
		Intent intent = MobileCare.sIsTablet ? MCTOnCallContainer.actionOCPendingFromNotification(MobileCare.app, 4)
				: MCOnCallPending.actionOCPendingFromNotification(MobileCare.app, 4);
		notify(MobileCare.app, NOTIFY_OCS_RESPONSE, sender, status, intent);
		updateNotificationBadge();
	}

	/**
	 * Only the newest alert of the batch is shown. Its patient id, which may be null, picks the
	 * patient the alert screen opens on.
	 */
	private void notifyAlerts(ArrayList<Alert> alerts) {
		if (alerts == null || alerts.isEmpty()) {
			return;
		}
		Alert alert = alerts.get(alerts.size() - 1);
		String patientId = alert.getPatient() == null ? null : alert.getPatient().getPatientId();
		Intent intent = MobileCare.sIsTablet ? MCTAlertContainer.actionViewAlertsFromNotification(MobileCare.app, patientId)
				: MCAlertScreen.actionViewAlertsFromNotification(MobileCare.app, patientId);
		notify(MobileCare.app, NOTIFY_ALERT, alert.getSenderName(), alert.getText(), intent);
	}

	/**
	 * Tells the notification screen and the home screen, whichever are registered, to update their
	 * counts.
	 */
	public void updateNotificationBadge() {
		if (mNotificationListener != null) {
			mNotificationListener.showNotification();
		}
		if (mHomeViewListener != null) {
			mHomeViewListener.showNotification();
		}
	}

	// ---- listeners ----

	public void setHomeViewListener(MCViewListener listener) {
		mHomeViewListener = listener;
	}

	public void removeHomeViewListener() {
		mHomeViewListener = null;
	}

	public void setNotificationListener(MCViewListener listener) {
		mNotificationListener = listener;
	}

	public void removeNotificationListener() {
		mNotificationListener = null;
	}

	public void setAlertViewListener(MCViewListener listener) {
		mAlertViewListener = listener;
	}

	/**
	 * Clears only when the given listener is the current one. A closing screen then cannot drop a
	 * listener that a newer screen has just set.
	 */
	public void removeAlertViewListener(MCViewListener listener) {
		if (mAlertViewListener == listener) {
			mAlertViewListener = null;
		}
	}

	public void setCallThreadViewListener(MCViewListener listener) {
		mCallThreadViewListener = listener;
	}

	public void removeCallThreadSViewListener() {
		mCallThreadViewListener = null;
	}

	public void setOCSViewListener(MCViewListener listener) {
		mOCSViewListener = listener;
	}

	public void removeOCSViewListener() {
		mOCSViewListener = null;
	}

	/**
	 * The list holds each listener at most once, so a screen that registers twice is called once.
	 */
	public synchronized void setMessageViewListener(MCViewListener listener) {
		if (!mMessageViewListeners.contains(listener)) {
			mMessageViewListeners.add(listener);
		}
	}

	public synchronized void removeMessageViewListener(MCViewListener listener) {
		mMessageViewListeners.remove(listener);
	}

	public synchronized void setAutoRefreshListener(AutoRefreshListener listener) {
		if (!mAutoRefreshListeners.contains(listener)) {
			mAutoRefreshListeners.add(listener);
		}
	}

	public synchronized void removeAutoRefreshListener(AutoRefreshListener listener) {
		mAutoRefreshListeners.remove(listener);
	}

	private synchronized ArrayList<MCViewListener> messageListeners() {
		return new ArrayList<MCViewListener>(mMessageViewListeners);
	}

	/**
	 * Copies the list under the lock and calls the listeners outside it, so a listener can
	 * unregister from inside its callback.
	 */
	public void refreshContactStatusOnScreen() {
		ArrayList<AutoRefreshListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<AutoRefreshListener>(mAutoRefreshListeners);
		}
		for (AutoRefreshListener listener : listeners) {
			listener.refreshContactStatus();
		}
	}

	public void setOpenedConversationThread(String threadId) {
		mOpenedThread = threadId;
	}

	public void setIMErrorListener(IMResponseListener listener) {
		mIMErrorListener = listener;
	}

	public IMResponseListener getIMErrorListener() {
		return mIMErrorListener;
	}

	public void receiveIM(String from, String data) {
		// the sender is the user of the SIP address, with the domain when the app user's own id carries it
		String user = IncomingCallListener.getUserFromSipUri(from);
		// When the app user's id contains '@', the sender's bare user part gets the domain added,
		// for example "jdoe" becomes "jdoe@corp". In multi-domain mode a bare id also gets the
		// domain.
		String userId = getUserFromMultipleDomainUser(uid().contains("@") ? appendDomainToUser(user) : user);
		ChatSession session = mChatHashMap.get(userId);
		// A sender with no session yet gets one. Its recipient is the contact already known, or a
		// bare Contact holding only the id.
		if (session == null) {
			session = new ChatSession();
			session.setRecipient(getRemoteUser(userId));
			mChatHashMap.put(userId, session);
		}
		ChatMessage message = new ChatMessage();
		message.setMessage(data);
		message.setTimestamp(System.currentTimeMillis());
		message.setDirection(ChatMessage.MessageStatus.RECEIVED_MESSAGE);
		session.getIMMessages().add(message);
		// Marks the sender unread, then shows the text under the sender's id without the domain.
		// The newest chat replaces the previous chat notification.
		mRecievedUnreadMsgsMap.put(userId, session);
		notify(MobileCare.app, NOTIFY_CHAT, removeDomainFromUser(userId), data, new Intent(MobileCare.app, MCChatHomeScreen.class));
		refreshContactStatusOnScreen();
		updateNotificationBadge();
	}

	public DialOutListener getDialOutListener() {
		return mDialOutListener;
	}

	public void setDialOutListener(DialOutListener listener) {
		mDialOutListener = listener;
	}

	public CallWaitingListener getCallWaitingListener() {
		return mCallWaitingListener;
	}

	public void setCallWaitingListener(CallWaitingListener listener) {
		mCallWaitingListener = listener;
	}

	public CallWaitingEstablishedListener getCallWaitingEstablishedListener() {
		return mCallWaitingEstablishedListener;
	}

	public void setCallWaitingEstablishedListener(CallWaitingEstablishedListener listener) {
		mCallWaitingEstablishedListener = listener;
	}

	// ---- messaging ----

	private MessageAdapter msg() throws NetworkException {
		// A new adapter for each call, built from the current session. fetchServer throws a
		// NetworkException while no server is set.
		return new MessageAdapter(fetchServer(), getmAccountNo(), uid(), sid());
	}

	private MCStorage store() throws UnavailableStorageException {
		// Throws UnavailableStorageException when the user's store cannot be opened.
		return MobileCare.getMCStorage();
	}

	public void markPendingPagersFailed() {
		try {
			store().markPendingPagersFailed();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("markPendingPagersFailed", e);
		}
	}

	/**
	 * A storage failure is only logged. The message listeners still get the messages and the badge
	 * is still updated.
	 */
	private void storeMessages(ArrayList<Message> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		try {
			store().insertMessages(messages);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("storeMessages", e);
		}
		for (MCViewListener listener : messageListeners()) {
			listener.addNewMessages(messages);
		}
		updateNotificationBadge();
	}

	/**
	 * Pending messages are stored first, then every thread (a null search). Only the pending batch
	 * can raise a notification. Network and IO failures are logged, and later steps are skipped.
	 */
	public void syncMessages(boolean notify) {
		try {
			ArrayList<Message> messages = msg().fetchPendingMessages();
			storeMessages(messages);
			storeMessages(msg().fetchMessageThreads(null));
			if (notify) {
				notifyMessages(messages);
			}
		} catch (NetworkException e) {
			LogAdapter.trace("syncMessages", e);
		} catch (IOException e) {
			LogAdapter.trace("syncMessages", e);
		}
	}

	/**
	 * Network and IO failures are logged here instead of being thrown to the caller. Fetched
	 * messages are stored and then notified.
	 */
	public void fetchMessages(String[] messageIds) throws NetworkException, IOException, UnavailableStorageException {
		try {
			ArrayList<Message> messages = msg().fetchMessagesWithId(messageIds);
			storeMessages(messages);
			notifyMessages(messages);
		} catch (NetworkException e) {
			LogAdapter.trace("fetchMessages", e);
		} catch (IOException e) {
			LogAdapter.trace("fetchMessages", e);
		}
	}

	/**
	 * Stored with insertServerMessages, and the message listeners are not called. The list is
	 * returned as the server gave it, possibly null.
	 */
	public ArrayList<Message> fetchAllMessageThreads(String search) throws NetworkException, IOException, UnavailableStorageException {
		ArrayList<Message> list = msg().fetchMessageThreads(search);
		if (list != null) {
			store().insertServerMessages(list);
		}
		return list;
	}

	public ArrayList<Message> fetchThreadConversations(String threadId, int rangeStart) throws NetworkException, IOException, UnavailableStorageException {
		// Asks for a page of 20 from rangeStart, so rangeStart 40 requests 40 to 60. The page is
		// stored and passed to the listeners.
		ArrayList<Message> list = msg().fetchThreadConversations(threadId, null, rangeStart, rangeStart + 20);
		storeMessages(list);
		return list;
	}

	public ArrayList<Message> fetchTagConversations(ArrayList<String> tags, int rangeStart) throws NetworkException, IOException, UnavailableStorageException {
		// Same 20-message page as a thread fetch, but the result is not stored.
		return msg().fetchTagConversations(tags, rangeStart, rangeStart + 20);
	}

	public void fetchSentMessages(String[] messageIds) throws NetworkException, IOException {
		try {
			ArrayList<Message> sent = new ArrayList<Message>();
			// The adapter fills the given list with the sent messages. The status reports it fills
			// are not kept.
			msg().fetchSentMessagesById(messageIds, sent, new ArrayList<MessageStatusReport>());
			storeMessages(sent);
		} catch (NetworkException e) {
			LogAdapter.trace("fetchSentMessages", e);
		} catch (IOException e) {
			LogAdapter.trace("fetchSentMessages", e);
		}
	}

	/**
	 * Stores the reports, then maps each status to a listener call. READ, DELIVERED,
	 * CANNOT_BE_DELIVERED, and ACCEPTED or DECLINED are handled, and other statuses are stored
	 * only. Each listener refreshes once after the whole batch.
	 */
	private void storeReports(ArrayList<MessageStatusReport> reports) {
		if (reports == null || reports.isEmpty()) {
			return;
		}
		try {
			store().insertMessageReports(reports);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("storeReports", e);
		}
		for (MCViewListener listener : messageListeners()) {
			for (MessageStatusReport report : reports) {
				String status = report.getMessageStatus();
				if ("READ".equals(status)) {
					listener.updateMessageReadStatus(report.getMessageId(), report.getStatusUpdateTime());
				} else if ("DELIVERED".equals(status)) {
					listener.updateMessageDeliveredStatus(report.getMessageId(), report.getStatusUpdateTime());
				} else if ("CANNOT_BE_DELIVERED".equals(status)) {
					listener.updateMessageDeliveryFailedStatus(report.getMessageId(), report.getStatusUpdateTime());
				} else if ("ACCEPTED".equals(status) || "DECLINED".equals(status)) {
					listener.updateMessageResponseStatus(report.getMessageId(), status, report.getStatusUpdateTime());
				}
			}
			listener.refreshView();
		}
	}

	public void fetchMessageDeliveryReports(String[] messageIds) throws NetworkException, IOException, UnavailableStorageException {
		try {
			storeReports(msg().fetchMessageDeliveryReports(messageIds));
		} catch (NetworkException e) {
			LogAdapter.trace("fetchMessageDeliveryReports", e);
		} catch (IOException e) {
			LogAdapter.trace("fetchMessageDeliveryReports", e);
		}
	}

	public void fetchMessageReadReports(String[] messageIds) throws NetworkException, IOException, UnavailableStorageException {
		try {
			storeReports(msg().fetchMessageReadReports(messageIds));
		} catch (NetworkException e) {
			LogAdapter.trace("fetchMessageReadReports", e);
		} catch (IOException e) {
			LogAdapter.trace("fetchMessageReadReports", e);
		}
	}

	public void fetchMessageResponseReports(String[] messageIds) throws NetworkException, IOException, UnavailableStorageException {
		try {
			storeReports(msg().fetchMessageResponseReports(messageIds));
		} catch (NetworkException e) {
			LogAdapter.trace("fetchMessageResponseReports", e);
		} catch (IOException e) {
			LogAdapter.trace("fetchMessageResponseReports", e);
		}
	}

	public void syncMessageReports(boolean notify) {
		try {
			// One adapter serves delivery, then read, then response reports. A failure stops the
			// report types after it.
			MessageAdapter adapter = msg();
			storeReports(adapter.fetchMessageStatusReports("DELIVERY_REPORT", 0, 0, null));
			storeReports(adapter.fetchMessageStatusReports("MESSAGE_READ_REPORT", 0, 0, null));
			storeReports(adapter.fetchMessageStatusReports("MESSAGE_RESPONSE_REPORT", 0, 0, null));
		} catch (NetworkException e) {
			LogAdapter.trace("syncMessageReports", e);
		} catch (IOException e) {
			LogAdapter.trace("syncMessageReports", e);
		}
	}

	public void acknowledgePendingReadMessages() {
		try {
			// Collects unread ids for this user across all threads (a null thread). They are
			// marked read locally only when the server accepts. Any error, including storage, is
			// logged.
			ArrayList<String> ids = store().getUnreadMessageIds(null, uid());
			if (!ids.isEmpty() && msg().acknowledgeThreadRead(ids)) {
				store().updateMessageReadStatus(ids, true);
			}
		} catch (Exception e) {
			LogAdapter.trace("acknowledgePendingReadMessages", e);
		}
	}

	public boolean acknowledgeThreadRead(ArrayList<String> messageIds) throws NetworkException, IOException, UnavailableStorageException {
		// The server is asked first. A local storage failure after a success is logged and the
		// call still returns true.
		boolean ok = msg().acknowledgeThreadRead(messageIds);
		if (ok) {
			try {
				store().updateMessageReadStatus(messageIds, true);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("acknowledgeThreadRead", e);
			}
			updateNotificationBadge();
		}
		return ok;
	}

	public boolean acknowledgePagerResponse(String pagerId, String status) throws NetworkException, IOException, UnavailableStorageException {
		boolean ok = msg().acknowledgeMessageResponse(pagerId, status);
		if (ok) {
			// The local status is "accepted" only when status equals MESSAGE_ACCEPTED. Any other
			// value is stored as declined.
			store().updateMessageResponseStatus(pagerId, MessageAdapter.MESSAGE_ACCEPTED.equals(status)
					? MessageAdapter.MESSAGE_RESPONSE_ACCEPTED : MessageAdapter.MESSAGE_RESPONSE_DECLINED);
		}
		return ok;
	}

	public boolean archiveMessageThread(String threadId, boolean archive) throws NetworkException, IOException, UnavailableStorageException {
		boolean ok = msg().archiveMessageThread(threadId, archive);
		if (ok) {
			store().archiveMessageThread(threadId, archive);
		}
		return ok;
	}

	public boolean recallMessage(String messageId) throws NetworkException, IOException, UnavailableStorageException {
		return msg().recallMessage(messageId);
	}

	public void removeRecalledMessage(String messageId) throws NetworkException, IOException, UnavailableStorageException {
		try {
			// Details are read before the local delete so listeners can be given the message text.
			// Any failure is logged and stops the remaining steps.
			Message message = store().getMessageDetails(messageId);
			store().deleteMessages(new String[] { messageId });
			msg().removeRecalledMessage(messageId);
			for (MCViewListener listener : messageListeners()) {
				listener.removeRecalledMessage(message == null ? null : message.getMessage());
			}
		} catch (Exception e) {
			LogAdapter.trace("removeRecalledMessage", e);
		}
	}

	public boolean deleteMessage(String[] messageIds) throws NetworkException, IOException, UnavailableStorageException {
		// The local copy is deleted only after the server confirms, so a failed request leaves it
		// in place.
		boolean ok = msg().deleteMessages(messageIds);
		if (ok) {
			try {
				store().deleteMessages(messageIds);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("deleteMessage", e);
			}
		}
		return ok;
	}

	private boolean send(Message message) throws NetworkException {
		// Uses the explicit id list when present, otherwise the user ids of the recipient
		// contacts.
		String[] recipients = message.getRecepientIdList();
		if (recipients == null && message.getRecipientList() != null) {
			recipients = new String[message.getRecipientList().size()];
			for (int i = 0; i < recipients.length; i++) {
				recipients[i] = message.getRecipientList().get(i).getUserId();
			}
		}
		Message sent = msg().sendMessage(message.getId(), message.getThreadId(), recipients, message.getMessage(),
				message.getPriority(), message.getVoiceMessageId(), message.getImageAttId(), message.isEscalationNeeded(),
				message.getPatientReportAttachment(), message.getTagList(), message.getMeetingDetails(), true, false);
		// a send the server did not take is kept as failed, at the time it was sent
		message.setServerTime(sent != null ? sent.getServerTime() : message.getLocalTime());
		message.setResponseStatus(sent != null ? MessageStatusReport.SENDING : MessageStatusReport.FAILED);
		// its recipients are kept for its report, and for Retry
		if (message.getToUserList() == null && message.getRecipientList() != null) {
			ArrayList<MessageAddress> to = new ArrayList<MessageAddress>();
			for (Contact c : message.getRecipientList()) {
				to.add(new MessageAddress(c.getUserId(), c.getTitle(), c.getFirstName(), c.getLastName(), null, null, null,
						null, null, 0, MessageAdapter.MESSAGE_TO_BE_DELIVERED, message.getServerTime()));
			}
			message.setToUserList(to);
		}
		try {
			// Stored as an outgoing message whether or not the send worked, so a failed message
			// stays in the list. Listeners then either drop it from the outbox or mark it failed.
			store().insertOutgoingMessage(message);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("send", e);
		}
		for (MCViewListener listener : messageListeners()) {
			if (sent != null) {
				listener.removeOutboxMessage(message.getId());
			} else {
				listener.updateMessageDeliveryFailedStatus(message.getId(), System.currentTimeMillis());
			}
		}
		return sent != null;
	}

	/**
	 * Synchronized so two callers cannot send the same pending messages at once. It tries every
	 * message even after one fails and returns true only if all were sent. A storage failure
	 * surfaces as IOException, and a NetworkException stops the loop.
	 */
	public synchronized boolean sendPager() throws NetworkException, IOException {
		ArrayList<Message> pending;
		try {
			pending = store().getPendingMessages();
		} catch (UnavailableStorageException e) {
			throw new IOException(e.getMessage());
		}
		boolean ok = true;
		for (Message message : pending) {
			ok &= send(message);
		}
		return ok;
	}

	public boolean sendSinglePager(String messageId) throws NetworkException, IOException {
		Message message;
		try {
			message = store().getMessageDetails(messageId);
		} catch (UnavailableStorageException e) {
			throw new IOException(e.getMessage());
		}
		// Returns false when no message with that id is stored.
		return message != null && send(message);
	}

	public Map<String, String> getMessageDraftsFromPreference(Context context) {
		// Drafts are a JSON map in preferences. When none are saved, an empty map is returned
		// instead of null.
		Map<String, String> drafts = mGson.fromJson(prefs().getString("drafts", null),
				new TypeToken<HashMap<String, String>>() {
				}.getType());
		return drafts == null ? new HashMap<String, String>() : drafts;
	}

	public void saveMessageDraftsToPreference(Context context, Map<String, String> drafts) {
		prefs().edit().putString("drafts", mGson.toJson(drafts)).commit();
	}

	public void removeMessageDraftsfromPreference(Context context) {
		prefs().edit().remove("drafts").commit();
	}

	public boolean canPickFromGallery() {
		// The gallery is allowed unless "DISABLE_GALLERY" is "1" or "true". A missing parameter
		// allows it.
		return !isOne(getUserConfigParam("DISABLE_GALLERY"));
	}

	public void downloadAttachment(String fileName, String path) throws NetworkException, IOException {
		// Defaults to the compressed download.
		downloadAttachment(fileName, path, true);
	}

	public void downloadAttachment(String fileName, String path, boolean compressed) throws NetworkException, IOException {
		// Passes isEncryptionRequired so the download follows the "ENCRYPTION" user parameter.
		msg().downloadPicture(fileName, path, compressed, isEncryptionRequired());
	}

	public void downloadVoicePage(String fileName, String path) throws NetworkException, IOException {
		msg().downloadAudio(fileName, path, true);
	}

	// ---- chat (IM) ----

	public int sendIM(String userId, String message) throws NetworkException, IOException, SipException {
		return SIPAdapter.getInstance(MobileCare.app).sendImToPeer(userId, message);
	}

	public Map<String, ChatSession> getChatHashMap() {
		return mChatHashMap;
	}

	public Map<String, ChatSession> getRecievedUnreadMsgsMap() {
		return mRecievedUnreadMsgsMap;
	}

	public Contact getRemoteUser(String userId) {
		// Never returns null. With no session or recipient, it returns a Contact holding only the
		// id, so names may be null.
		ChatSession session = mChatHashMap.get(userId);
		if (session != null && session.getRecipient() != null) {
			return session.getRecipient();
		}
		Contact contact = new Contact();
		contact.setUserId(userId);
		return contact;
	}

	public List<MCNotificationDetails> getChatNotifications() {
		// One entry per sender with unread chats. The order follows the HashMap and is not fixed.
		ArrayList<MCNotificationDetails> list = new ArrayList<MCNotificationDetails>();
		for (Map.Entry<String, ChatSession> entry : mRecievedUnreadMsgsMap.entrySet()) {
			MCNotificationDetails details = new MCNotificationDetails();
			details.setSenderId(entry.getKey());
			Contact contact = getRemoteUser(entry.getKey());
			details.setSenderFirstName(contact.getFirstName());
			details.setSenderLastName(contact.getLastName());
			list.add(details);
		}
		return list;
	}

	// ---- contacts ----

	private AddressbookAdapter book() throws NetworkException {
		// A shared instance; clearSessionAdapters drops it between users. fetchServer throws while
		// no server is set.
		return AddressbookAdapter.getInstance(fetchServer(), getmAccountNo(), uid());
	}

	public ArrayList<Address> searchServerUsers(AddressbookSearchFilter filter) throws NetworkException, IOException, AddressbookException {
		return book().searchServerAddress(sid(), filter);
	}

	public Address getUserDetails(String userId) throws NetworkException, IOException, AddressbookException {
		return book().getUserDetails(sid(), userId);
	}

	public void refreshContactStatus(boolean force, ArrayList<String> userIds)
			throws NetworkException, IOException, AddressbookException {
		// An empty or null id list returns without a server call. Each user's presence is stored,
		// and a storage failure stops the rest.
		if (userIds == null || userIds.isEmpty()) {
			return;
		}
		ArrayList<Address> users = book().getContactStatus(sid(), userIds);
		if (users == null) {
			return;
		}
		try {
			for (Address user : users) {
				store().updateUserPresence(user);
			}
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("refreshContactStatus", e);
		}
	}

	public ArrayList<AddressGroup> getAddressGroupsFromServer() throws NetworkException, IOException {
		return book().getServerAddressGroups(sid());
	}

	public String setSearchFilter(AddressbookSearchFilter filter) throws NetworkException, IOException, UnavailableStorageException {
		String status = book().setSearchFilter(sid(), filter);
		// The filter is stored locally only when the server answers "success", in any case. The
		// raw answer is returned either way.
		if ("success".equalsIgnoreCase(status)) {
			try {
				store().insertSearchFilter(filter);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("setSearchFilter", e);
			}
		}
		return status;
	}

	public String createLabel(ContactLabel label) throws NetworkException, IOException {
		String status = book().createLabel(sid(), label);
		if ("success".equalsIgnoreCase(status)) {
			try {
				store().insertLabel(label);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("createLabel", e);
			}
		}
		return status;
	}

	public String deleteLabel(ContactLabel label) throws NetworkException, IOException, UnavailableStorageException {
		String status = book().deleteLabel(sid(), label);
		if ("success".equalsIgnoreCase(status)) {
			try {
				store().deleteLabel(label.getLabelId());
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("deleteLabel", e);
			}
		}
		return status;
	}

	public String setLabelToUser(int labelId, String userId) throws NetworkException, IOException {
		String status = book().setLabelToUser(sid(), labelId, userId);
		if ("success".equalsIgnoreCase(status)) {
			try {
				store().insertLabelMap(labelId, userId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("setLabelToUser", e);
			}
		}
		return status;
	}

	public String removeLabelFrom(int labelId, String userId) throws NetworkException, IOException, UnavailableStorageException {
		String status = book().removeLabelToUser(sid(), labelId, userId);
		if ("success".equalsIgnoreCase(status)) {
			try {
				store().deleteLabelMap(labelId, userId);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("removeLabelFrom", e);
			}
		}
		return status;
	}

	public ArrayList<Address> searchTMPhysician(TeleMedicineFilter filter) throws NetworkException, IOException, TeleMedicineException {
		return TeleMedicineAdapter.getInstance(fetchServer(), getmAccountNo(), uid()).searchTMPhysician(sid(), filter);
	}

	public String createVideoVisitSession(VideoVisitSession session) throws Exception {
		return TeleMedicineAdapter.getInstance(fetchServer(), getmAccountNo(), uid()).createVideoVisitSession(sid(), session);
	}

	public void insertVideoVisitDetails(String videoVisitId, String note) throws NetworkException, IOException, UnavailableStorageException {
		// Asks each message listener to reload the notes of that video visit.
		for (MCViewListener listener : messageListeners()) {
			listener.refreshVideoVisitNotes(videoVisitId);
		}
	}

	// ---- profile ----

	private UserProfileAdapter profile() {
		// A new profile adapter for each call, bound to the current user object.
		return new UserProfileAdapter(server(), getmAccountNo(), sid(), user());
	}

	public boolean changeStatus(String status, boolean telemedicine) throws NetworkException, IOException {
		// Updates and saves the local user only after the server answers "success", in any case.
		boolean ok = "success".equalsIgnoreCase(profile().changeStatus(status, telemedicine));
		if (ok) {
			user().setCurrentMCStatus(status);
			user().setTeleMedicineStatus(telemedicine);
			saveUserInPreference(user());
		}
		return ok;
	}

	public boolean editProfile(UserProfile profile) throws NetworkException, IOException {
		// Only the exact lower-case "success" counts here. The given profile then becomes the app
		// user.
		boolean ok = "success".equals(new UserProfileAdapter(server(), getmAccountNo(), sid(), profile).editProfile());
		if (ok) {
			saveUserInPreference(profile);
		}
		return ok;
	}

	public boolean changeUserAvatarPicture(String path, String name) throws NetworkException, IOException {
		// The current user is saved again only after a successful upload.
		boolean ok = "success".equalsIgnoreCase(profile().uploadUserAvatarPicture(path));
		if (ok) {
			saveUserInPreference(user());
		}
		return ok;
	}

	public boolean removeUserAvatarPicture() throws NetworkException, IOException {
		boolean ok = "success".equals(profile().removeUserAvatarPicture());
		if (ok) {
			user().setAvtarFileName("");
			saveUserInPreference(user());
		}
		return ok;
	}

	public InputStream downloadUserAvatar(String userId) throws NetworkException, IOException {
		return profile().downloadUserAvatar(userId);
	}

	public int changePassword(String userId, String password, String updateQuestion, String questionId, String answer) throws NetworkException, IOException {
		UserProfileAdapter adapter = profile();
		// A null userId means the signed-in user. The failure reason is kept whatever the result,
		// for getPwdChangeFailureReason.
		int result = adapter.changePassword(userId == null ? uid() : userId, password, updateQuestion, questionId, answer);
		mPwdChangeFailureReason = adapter.getPasswordChangeFailureReason();
		if (result == UserProfileAdapter.PASSWORD_CHANGED) {
			user().setChangePasswordRequired(false);
			saveUserInPreference(user());
		}
		return result;
	}

	public String getPwdChangeFailureReason() {
		return mPwdChangeFailureReason;
	}

	public int changePasscode(String passcode) throws NetworkException, IOException {
		UserProfileAdapter adapter = profile();
		int result = adapter.changePasscode(passcode);
		mPINChangeFailureReason = adapter.getPINChangeFailureReason();
		// On success the user, the PIN adapter and the idle lock are all updated. A first passcode
		// can make app lock apply, so the lock turns on at once during a session.
		if (result == UserProfileAdapter.PASSCODE_CHANGED) {
			user().setPasscode(passcode);
			user().setChangePasscodeRequired(false);
			saveUserInPreference(user());
			PINSecurityAdapter pin = PINSecurityAdapter.getInstance(MobileCare.app);
			pin.setPIN(passcode);
			if (mSessionActive && isApplockEnabled()) {
				pin.onApplicationIdleLock();
			}
		}
		return result;
	}

	public String getPINChangeFailureReason() {
		return mPINChangeFailureReason;
	}

	public ArrayList<SecurityQuestions> getSecurityQuestions() throws NetworkException, IOException {
		return profile().getSecurityQuestions();
	}

	public Boolean validateSecurityQuestion(String userId, String questionId, String answer) throws NetworkException, IOException {
		// Works without a session: the adapter gets an empty session id and a profile holding only
		// the user id.
		UserProfile profile = new UserProfile();
		profile.setUserId(userId);
		return "success".equalsIgnoreCase(
				new UserProfileAdapter(server(), getmAccountNo(), "", profile).validateSqcQes(userId, questionId, answer));
	}

	public String registerUser(String... f) throws NetworkException, IOException {
		// Expects at least 20 values in a fixed order. Fewer throw ArrayIndexOutOfBoundsException,
		// and extra values are ignored.
		return new UserProfileAdapter(server(), getmAccountNo(), "", user()).registerUser(f[0], f[1], f[2], f[3], f[4],
				f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19]);
	}

	public String validateSignUpOTP(String userId, String otp) throws NetworkException, IOException {
		return new UserProfileAdapter(server(), getmAccountNo(), "", user()).validateSignUpOTP(userId, otp);
	}

	public String resendSignUpOTP(String userId) throws NetworkException, IOException {
		return new UserProfileAdapter(server(), getmAccountNo(), "", user()).resendSignUpOTP(userId);
	}

	public String setUserSoundProfile(UserSoundProfile soundProfile) throws NetworkException, IOException {
		String result = profile().setUserSoundProfile(soundProfile);
		// The settings are copied to the local user only after the server accepts them.
		if ("success".equalsIgnoreCase(result)) {
			applySoundProfile(soundProfile);
		}
		return result;
	}

	/** Keeps the app user's sound and video settings, which the settings screens read, in step with the server's. */
	private void applySoundProfile(UserSoundProfile s) {
		if (s == null) {
			return;
		}
		UserProfile u = user();
		// The server's integer flags become booleans: 1 is on, any other value is off.
		u.setIsSound(s.getIsSound() == 1);
		u.setIsVibrate(s.getIsVibrate() == 1);
		u.setSilentModeNotification(s.getSilentModeNotifactionSound() == 1);
		u.setCallRingTone(s.getCallRingTone());
		u.setMessageRingTone(s.getMessageRingTone());
		u.setAlertRingTone(s.getAlertRingTone());
		u.setMessageAlertInterval(s.getMessageAlertInterval());
		u.setMsgConversationToneEnable(s.isMsgConversationToneEnable());
		u.setMsgCriticalToneEnable(s.isMsgCriticalToneEnable());
		u.setMsgNonCriticalToneEnable(s.isMsgNonCriticalToneEnable());
		u.setMsgGrpCriticalToneEnable(s.isMsgGrpCriticalToneEnable());
		u.setMsgGrpNonCriticalToneEnable(s.isMsgGrpNonCriticalToneEnable());
		u.setMsgCriticalReadReportEnable(s.isMsgCriticalReadReportEnable());
		u.setMsgNonCriticalReadReportEnable(s.isMsgNonCriticalReadReportEnable());
		u.setOfflineSmsEnable(s.isOfflineSmsEnable());
		u.setmVideoStreamType(s.getVideoStream());
		saveUserInPreference(u);
	}

	public boolean submitFeedback(String issueType, String description, String filePath) throws NetworkException, IOException {
		return new FeedbackAdapter(MobileCare.app, server(), getmAccountNo(), uid(), sid()).submitFeedback(issueType,
				description, filePath);
	}

	/**
	 * Network connectivity is always checked. The server is checked only when one is configured,
	 * and SIP only when asked, with the last flag true outside MC mode.
	 */
	public DiagnosticReport diagnose(boolean sip) {
		DiagnosticReport report = new DiagnosticReport();
		DiagnosticAdapter adapter = DiagnosticAdapter.getInstance(MobileCare.app);
		adapter.diagnoseNetworkConnectivity(report);
		if (server() != null) {
			adapter.diagnoseServerConnectivity(server(), report);
		}
		if (sip) {
			adapter.diagnoseSipConnectivity(sipProfile(), server(), MobileCare.getAppMode() != MobileCare.APP_MODE_MC, report);
		}
		return report;
	}

	// ---- calls and SIP ----

	private SipUserProfile sipProfile() {
		// Built from configuration for each use. A "sip-port" that is not a number is logged and
		// the port is left unset.
		SipUserProfile profile = new SipUserProfile();
		profile.setUserId(removeDomainFromUser(uid()));
		profile.setServer(conf("sip-server"));
		profile.setUserDomain(getDomain());
		profile.setOutboundProxy(conf("outbound-proxy"));
		profile.setDisplayName(user().getFullName());
		try {
			if (conf("sip-port") != null) {
				profile.setPort(Integer.parseInt(conf("sip-port")));
			}
		} catch (Exception e) {
			LogAdapter.trace("sipProfile", e);
		}
		return profile;
	}

	public void registerSip(String password, SipRegistrationListener listener) throws SipRegistrationException {
		SIPAdapter sip = SIPAdapter.getInstance(MobileCare.app);
		sip.supportMultipleDomain(isMultiDomainSupported());
		try {
			sip.setIncomingCallListener(new IncomingCallListener());
		} catch (SipException e) {
			LogAdapter.trace("registerSip", e);
		}
		SipUserProfile profile = sipProfile();
		// A password is set only when one is given. refreshRegister and initiateRegister pass an
		// empty string and register without one.
		if (password != null && password.length() > 0) {
			profile.setPassword(password);
		}
		sip.registerSipUser(profile, 3600, isOne(conf("enable-rport")), null, listener);
	}

	public void refreshRegister() {
		try {
			registerSip("", new RegistrationListener());
		} catch (SipRegistrationException e) {
			LogAdapter.trace("refreshRegister", e);
		}
	}

	public void unregisterSip() {
		SIPAdapter.getInstance(MobileCare.app).unregisterSipUser();
	}

	public void setRegisterThread(Thread thread) {
		mRegisterThread = thread;
	}

	public Thread getRegisterThread() {
		return mRegisterThread;
	}

	public CommonResponse initSipRegister(String userId) throws IOException {
		return new SipStatusAdaptor(server(), getmAccountNo(), uid(), sid()).sendInitSipRegister(userId);
	}

	public void initiateRegister(String caller) {
		// Registers again, then acknowledges to the server with the current MC status and the SIP
		// status as "1" or "0". Any failure is logged.
		try {
			registerSip("", new RegistrationListener());
			new SipStatusAdaptor(server(), getmAccountNo(), uid(), sid()).sendSipRegisterAck(caller,
					user().getCurrentMCStatus(), user().getCurrentSIPStatus() ? "1" : "0");
		} catch (Exception e) {
			LogAdapter.trace("initiateRegister", e);
		}
	}

	public void registerFCM() {
		String senderId = MobileCare.app.getString(R.string.gcm_defaultSenderId);
		// Uses FCM when Play services are available and Pushy otherwise. Both get the same server,
		// account, user, session and sender id.
		if (com.fenranex.aconyx.mc.util.MCUtil.isPlayServicesAvailable(MobileCare.app)) {
			FCMAdapter.getInstance(MobileCare.app).startGCM(server(), getmAccountNo(), uid(), sid(), senderId);
		} else {
			PushyAdapter.getInstance(MobileCare.app).startPushy(server(), getmAccountNo(), uid(), sid(), senderId);
		}
	}

	public boolean isCallMode() {
		// True while the audio call screen fragment exists.
		return AudioCallScreenFragment.instance != null;
	}

	public boolean isCallInBackground() {
		return mCallInBackground;
	}

	public void setCallInBackground(boolean background) {
		mCallInBackground = background;
	}

	public void playDTMFTone(int tone) {
		// Plays a 150 ms DTMF tone at volume 80 on the 0 to 100 scale, using a new ToneGenerator
		// each time.
		new ToneGenerator(AudioManager.STREAM_DTMF, 80).startTone(tone, 150);
	}

	public String removeSplCharFromIPBXNum(String number) {
		// Keeps only digits and '+', '*', '#', so "(12) 34-5#" becomes "12345#". Null stays null.
		return number == null ? null : number.replaceAll("[^0-9+*#]", "");
	}

	public ArrayList<SipCallLogs> getCallLogsThread() throws NetworkException, IOException, UnavailableStorageException, SipCallLogsException {
		try {
			// Requests call logs from 0 to now, stores them, refreshes the call-thread view and
			// the badge. Any failure is logged and returns null instead of throwing.
			ArrayList<SipCallLogs> logs = SIPAdapter.getInstance(MobileCare.app).getCallLogsThread(server(), getmAccountNo(),
					uid(), sid(), 0, System.currentTimeMillis(), 0);
			store().insertCallLogs(logs);
			if (mCallThreadViewListener != null) {
				mCallThreadViewListener.refreshView();
			}
			updateNotificationBadge();
			return logs;
		} catch (Exception e) {
			LogAdapter.trace("getCallLogsThread", e);
			return null;
		}
	}

	public ArrayList<SipCallLogs> getCallLogsThreadDetail(String callerId) throws NetworkException, IOException, UnavailableStorageException, SipCallLogsException {
		try {
			ArrayList<SipCallLogs> logs = SIPAdapter.getInstance(MobileCare.app).getCallLogsThreadDetail(server(),
					getmAccountNo(), uid(), sid(), 0, System.currentTimeMillis(), 0, callerId);
			store().insertCallLogs(logs);
			return logs;
		} catch (Exception e) {
			LogAdapter.trace("getCallLogsThreadDetail", e);
			return null;
		}
	}

	/**
	 * A null callerId acknowledges every stored missed call. With nothing to acknowledge it
	 * returns true without a server call. Only on success is the missed-call notification removed.
	 */
	public boolean acknowledgeMissedCallRead(String callerId)
			throws NetworkException, IOException, UnavailableStorageException {
		ArrayList<String> ids = new ArrayList<String>();
		for (MCNotificationDetails call : store().getMissedCallLogs()) {
			if (callerId == null || callerId.equals(call.getSenderId())) {
				ids.add(call.getMessageId());
			}
		}
		if (ids.isEmpty()) {
			return true;
		}
		boolean ok = SIPAdapter.getInstance(MobileCare.app).acknowledgeMissedCallRead(server(), getmAccountNo(), uid(),
				sid(), ids.toArray(new String[ids.size()]));
		if (ok) {
			cancelNotification(MobileCare.app, NOTIFY_MISSED_CALL);
			updateNotificationBadge();
		}
		return ok;
	}

	// ---- meetings ----

	private MyMeetingsAdapter mmc() {
		// A shared meetings adapter that logs in with the saved password. clearSessionAdapters
		// drops it between sessions.
		String password = conf("password");
		return MyMeetingsAdapter.getInstance(conf("mmc-server"), uid(), password, false);
	}

	public ArrayList<MyMeeting> fetchMeetingsListFromDashboard(String startDate, String startTime, String endDate, String endTime) throws NetworkException {
		// Sends the device's default time zone id. Each meeting is stored, and a storage failure
		// stops the rest but the list is still returned.
		ArrayList<MyMeeting> list = mmc().fetchMeetings(startDate, startTime, endDate, endTime, TimeZone.getDefault().getID());
		if (list != null) {
			try {
				for (MyMeeting meeting : list) {
					store().insertMeeting(meeting);
				}
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("fetchMeetingsListFromDashboard", e);
			}
		}
		return list;
	}

	public String getMeetingStatus(String start, String end) throws NetworkException {
		return mmc().getMeetingStatus(start, end);
	}

	public ArrayList<MyMeeting> searchMeetings(String search) throws NetworkException {
		return mmc().searchMeetings(search, null);
	}

	public String getMeetingConferenceType() {
		return com.fenranex.aconyx.mcf.helper.MCFMeetings.getConferenceType();
	}

	public MyMeeting meetNowConference(String title, String agenda, ArrayList<String> invitees, ArrayList<String> emails,
			String confType, String confControl) throws NetworkException {
		try {
			// A meetings error is returned as a MyMeeting with an "Error: " status, not thrown.
			return mmc().meetNowConference(title, agenda, 60, confType, confControl, invitees, emails);
		} catch (MyMeetingsException e) {
			return failed(e);
		}
	}

	public MyMeeting scheduleConference(String title, String agenda, String startDate, String startTime, String endDate,
			String endTime, String timeZone, ArrayList<String> invitees, ArrayList<String> emails, int alert, String confType,
			String confControl, String pattern, String recurrenceEnd, int occurrence) throws NetworkException {
		try {
			return mmc().scheduleConference(title, agenda, startDate, startTime, endDate, endTime, timeZone, confType, confControl,
				invitees, emails, alert, recurrenceEnd, pattern, occurrence);
		} catch (MyMeetingsException e) {
			return failed(e);
		}
	}

	public MyMeeting rescheduleConference(String conferenceId, String title, String agenda, String startDate,
			String startTime, String endDate, String endTime, String timeZone, ArrayList<String> invitees,
			ArrayList<String> emails, int alert, String confType, String confControl, String pattern, String recurrenceEnd,
			int occurrence) throws NetworkException, MyMeetingsException {
		try {
			// The end date and time are joined with a space, while the start date and time stay
			// separate arguments.
			return mmc().rescheduleConference(title, agenda, startDate, startTime, endDate + " " + endTime, confType, timeZone, invitees, emails,
				alert, conferenceId, pattern, occurrence);
		} catch (MyMeetingsException e) {
			return failed(e);
		}
	}

	public MyMeeting deleteConference(String conferenceId) throws NetworkException {
		// The local notification is cancelled before the server call, even if the delete then
		// fails.
		cancelMeetingNotification(MobileCare.app, conferenceId);
		try {
			return mmc().deleteConference(uid(), conferenceId, conf("password"), "all");
		} catch (MyMeetingsException e) {
			return failed(e);
		}
	}

	public MyMeeting joinConference(String conferenceId, String pin, String deviceName) throws NetworkException {
		return mmc().joinConference(pin, conferenceId, deviceName);
	}

	/**
	 * Loaded from preferences once. It stays null until a conference has been saved.
	 */
	public MyMeeting getPCRDetails() {
		if (mPCRDetails == null) {
			mPCRDetails = mGson.fromJson(prefs().getString("pcr", null), MyMeeting.class);
		}
		return mPCRDetails;
	}

	public void savePCRdetails(MyMeeting meeting) {
		mPCRDetails = meeting;
		prefs().edit().putString("pcr", mGson.toJson(meeting)).commit();
	}

	public MyMeeting permanentConference() throws NetworkException {
		try {
			return mmc().permanentConference();
		} catch (MyMeetingsException e) {
			return failed(e);
		}
	}

	public MyMeeting createPermanentConference() {
		try {
			MyMeeting meeting = permanentConference();
			// Saved unless the status starts with "Error: ". A null meeting or a null status is
			// saved too.
			if (meeting == null || meeting.getResponseStatus() == null || !meeting.getResponseStatus().startsWith("Error: "))
				savePCRdetails(meeting);
			return meeting;
		} catch (NetworkException e) {
			LogAdapter.trace("createPermanentConference", e);
			return null;
		}
	}

	public List<Long> getOccupiedTimeSlot(String userId) throws NetworkException {
		try {
			return mmc().getOccupiedTimeSlots(userId);
		} catch (MyMeetingsException e) {
			// A meetings error becomes a NetworkException with code 101 and the same message.
			throw new NetworkException(101, e.getMessage());
		}
	}

	public ConferenceDetails getCurrentConfList(String conferenceId, String userId) throws MyMeetingsException {
		return mmc().fetchCurrentConfDetails(conferenceId, userId);
	}

	// ---- meeting room chat and screen share ----

	public void connectChatRoom(String meetingId) {
		// Closes any open room first, so at most one room connection exists. The display name is
		// URL-encoded before it is sent.
		removeChatRoom();
		// in the room as the meeting's chat screens read this user's own lines: by this device's id
		mChatRoom = new ChatRoomAdapter(conf("mmc-chat-server"), meetingId, MCFHelper.getDeviceId(MobileCare.app),
				java.net.URLEncoder.encode(user().getFullName()));
	}

	public ChatRoomAdapter getChatRoom() {
		return mChatRoom;
	}

	public void removeChatRoom() {
		if (mChatRoom != null) {
			mChatRoom.close();
			mChatRoom = null;
		}
	}

	public ArrayList<Chat> getChatList() {
		return mChatList;
	}

	public void setMMCChatList(ArrayList<Chat> chatList) {
		mChatList = chatList;
	}

	public void clearChatList() {
		mChatList = new ArrayList<Chat>();
	}

	public ArrayList<ChatParticipant> getParticipantsList() {
		return mParticipantsList;
	}

	/**
	 * Replaces the participant list and adds each name to the recipient map. Names from earlier
	 * lists stay there.
	 */
	public void setMMCParticipant(ArrayList<ChatParticipant> participants) {
		mParticipantsList = participants;
		for (ChatParticipant participant : participants) {
			mRecipientMap.put(participant.getIdentityName(), participant.getDisplayName());
		}
	}

	public void clearParticipantsList() {
		mParticipantsList = new ArrayList<ChatParticipant>();
	}

	public String getRecipientNameById(String id) {
		// Falls back to the id itself when no display name is known.
		String name = mRecipientMap.get(id);
		return name == null ? id : name;
	}

	public void clearRecipientMap() {
		mRecipientMap.clear();
	}

	public UpdateChatListener getMMCChatListener() {
		return mMMCChatListener;
	}

	public void setMMCChatListener(UpdateChatListener listener) {
		mMMCChatListener = listener;
	}

	public void removeMMCChatListener() {
		mMMCChatListener = null;
	}

	public MMCNativeCallListener getMmcNativeCallListener() {
		return mMmcNativeCallListener;
	}

	public void setMmcNativeCallListener(MMCNativeCallListener listener) {
		mMmcNativeCallListener = listener;
	}

	public void removeMMCNativeListener() {
		mMmcNativeCallListener = null;
	}

	public boolean isMMCUnreadMsg() {
		return mMMCUnreadMsg;
	}

	public void setUnreadFlag(boolean unread) {
		mMMCUnreadMsg = unread;
	}

	public ScreenShareAdapter initScreenShare(boolean create) {
		// Reuses the existing adapter unless create is true or none exists yet.
		if (mScreenShareAdapter == null || create) {
			mScreenShareAdapter = new ScreenShareAdapter(MobileCare.app, null);
		}
		return mScreenShareAdapter;
	}

	public boolean isScreenShareActive() {
		return mScreenShareActive;
	}

	public void setScreenShareActive(boolean active) {
		mScreenShareActive = active;
	}

	public void setPresenterSessionId(String sessionId) {
		mPresenterSessionId = sessionId;
	}

	// ---- patients / e-chart ----

	private EChartAdapter echart() {
		// A new adapter from the factory for the current server on each call.
		return EChartAdapterFactory.getInstance().createEChartAdapter(server());
	}

	/**
	 * Fills the fields common to e-chart requests. The patient id and MRN may be null for calls
	 * that do not concern one patient.
	 */
	private RequestCarrier carrier(String patientId, String mrn) {
		RequestCarrier carrier = new RequestCarrier();
		carrier.setSessionId(sid());
		carrier.setAccountNo(getmAccountNo());
		carrier.setMsgFrom(uid());
		carrier.setPatientId(patientId);
		carrier.setPatientMRN(mrn);
		return carrier;
	}

	public List<EChartPatient> fetchEchartPatientsList(String userId, String type) throws NetworkException, IOException, EChartException {
		// The user id travels in the patient id field, with the patient type beside it.
		RequestCarrier carrier = carrier(userId, null);
		carrier.setPatientType(type);
		return echart().getAssignedPatients(carrier);
	}

	public List<EChartPatient> fetchEchartPatientsWorkflowList(String userId, String type) throws NetworkException, IOException, EChartException {
		RequestCarrier carrier = carrier(userId, null);
		carrier.setPatientType(type);
		return echart().getAssignedPatientsWorkflow(carrier);
	}

	public List<EChartPatient> fetchEchartPatientsSearchList(String search) throws NetworkException, IOException, EChartException {
		// The search text travels in the patient id field.
		return echart().getPatientSearchListResponse(carrier(search, null));
	}

	public List<EChartPatient> fetchEchartPatientsSearchListWorkFlow(String search) throws NetworkException, IOException, EChartException {
		return echart().getPatientSearchListWorkflowResponse(carrier(search, null));
	}

	public List<EChartPatient> fetchActivePatientList(String userId, String department) throws NetworkException, IOException, EChartException {
		// Sends the signed-in user's id and session with the department.
		return echart().getActivePatientList(getmAccountNo(), uid(), sid(), department);
	}

	/**
	 * E-chart errors come back as IOException through io.
	 */
	public String getPatientFavStatus(String patientId, String mrn, int status) throws NetworkException, IOException, JSONException {
		RequestCarrier carrier = carrier(patientId, mrn);
		carrier.setStatus(status);
		try {
			return echart().getFavPatientResponse(carrier);
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public String setPatientFlaggedStatus(String patientId, String mrn, int status) throws NetworkException, IOException, JSONException {
		RequestCarrier carrier = carrier(patientId, mrn);
		carrier.setStatus(status);
		try {
			return echart().setFlaggedPatient(carrier);
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public EChartPatientDetails fetchEchartPatientDetail(String patientId, String mrn) throws NetworkException, IOException {
		try {
			return echart().getPatientDetails(carrier(patientId, mrn));
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public EChartVitalReportMain fetchEchartPatientVitalsReport(String patientId, String mrn) throws NetworkException, IOException, EChartException {
		return echart().getPatientVitals(carrier(patientId, mrn));
	}

	public EChartVitalReportMain fetchEchartPatientMonitorVitalsReport(String patientId, String mrn) throws NetworkException, IOException, EChartException {
		return echart().getPatientMonitorVitals(carrier(patientId, mrn));
	}

	public EChartVitalHistoryMain fetchPatientVitalHistory(String patientId, String mrn) throws NetworkException, IOException, EChartException {
		return echart().getPatientVitalsHistory(carrier(patientId, mrn));
	}

	public EChartVitalHistoryMain fetchPatientMonitorHistory(String patientId, String mrn) throws NetworkException, IOException, EChartException {
		return echart().getPatientMonitorVitalsHistory(carrier(patientId, mrn));
	}

	public EChartLabResultMain fetchPatientLabResult(String patientId, String mrn) throws NetworkException, IOException {
		try {
			return echart().getPatientLabResults(carrier(patientId, mrn));
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public EChartLabResultHistoryMain fetchLabResultHistory(String patientId, String mrn, String labResultId) throws NetworkException, IOException, EChartException {
		RequestCarrier carrier = carrier(patientId, mrn);
		carrier.setLabResultId(labResultId);
		return echart().getLabResultHistory(carrier);
	}

	public EChartMedicationReportMain fetchPatientMedicationReports(String patientId, String mrn) throws NetworkException, IOException {
		try {
			return echart().getMedications(carrier(patientId, mrn));
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public EChartClinicalNotesMain fetchPatientClinicalNotes(String patientId, String mrn) throws NetworkException, IOException {
		try {
			return echart().getClinicalNotes(carrier(patientId, mrn));
		} catch (EChartException e) {
			throw io(e);
		}
	}

	public EChartImagingReportMain fetchPatientImagingListReport(String patientId, String mrn) throws NetworkException, IOException, EChartException {
		return echart().getImagingReports(carrier(patientId, mrn));
	}

	public EChartImagingReportMain fetchPatientImagingGroupReport(String patientId, String mrn, String procedure) throws NetworkException, IOException, EChartException {
		RequestCarrier carrier = carrier(patientId, mrn);
		carrier.setLabResultId(procedure);
		return echart().getImagingReportGroups(carrier);
	}

	public EChartImagingReportDetailMain fetchPatientImagingReportDetails(String patientId, String mrn, String orderType,
			String orderNo) throws NetworkException, IOException, EChartException {
		RequestCarrier carrier = carrier(patientId, mrn);
		carrier.setOrderType(orderType);
		carrier.setOrderNo(orderNo);
		return echart().getImagingReportDetails(carrier);
	}

	public void downloadReportAttachment(String url, String path) throws NetworkException, IOException {
		echart().downloadReportAttachment(url, path, isEncryptionRequired()); // decryptReport decrypts only then
	}

	public boolean changePatientAvatarPicture(String patientId, String path) throws NetworkException, IOException {
		String name;
		try {
			// The patient id is passed for three of the upload's arguments. The result is true
			// only when the upload answers "success", in any case.
			name = echart().uploadPatientAvatar(carrier(patientId, null), patientId, patientId, patientId, path);
		} catch (EChartException e) {
			throw io(e);
		}
		return "success".equalsIgnoreCase(name);
	}

	public boolean removePatientAvatarPicture(String patientId) throws NetworkException, IOException {
		return "success".equalsIgnoreCase(echart().removePatientAvatar(carrier(patientId, null)));
	}

	public InputStream downloadPatientAvatar(String patientId, String fileName) throws NetworkException, IOException {
		return echart().downloadPatientAvatar(carrier(patientId, null), fileName);
	}

	public MoniterNotesListResponse getMonitorNotesList(String patientId) throws NetworkException, IOException {
		return echart().getMoniterNotesList(patientId, "", sid(), getmAccountNo(), uid());
	}

	public MoniterNotesAddResponse addMonitorNotes(String patientId, String notes) throws NetworkException, IOException {
		return echart().addMonitorNotesRequest(patientId, "", sid(), getmAccountNo(), uid(), notes);
	}

	public EChartReportAttachment patientLinkToEchart(String link) {
		if (link == null) {
			return null;
		}
		// Splits on '|' and keeps empty fields, then pads or cuts the list to 9 entries. "a|b|c"
		// gives p[0]="a", p[1]="b", p[2]="c" and null for the rest. p[7] is the second constructor
		// argument.
		String[] p = java.util.Arrays.copyOf(link.split("\\|", -1), 9);
		return new EChartReportAttachment(p[0], p[7], p[1], p[2], p[3], p[4], p[5], p[6], p[8]);
	}

	public void handleEchartScreen(EChartReportAttachment attachment) {
		// Opens the patient home screen only for a non-null attachment and a user with patient
		// links enabled.
		if (attachment != null && user().isPatientLinkEnabled()) {
			MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(MobileCare.app, null, attachment.getPatientId(),
					attachment.getPatientMRN(), true);
		}
	}

	public WorkFlowAdapter getWorkFlowAdapter() {
		return new WorkFlowAdapter(server(), getmAccountNo(), uid(), sid());
	}

	public void getColdfeedListRequest(ColdFeedListRequest request) {
		// Fills the request header in place. The message id is the current time in milliseconds,
		// the timestamp is in seconds cast to int, and the expiry is 0.
		request.setServer(server());
		request.setMessageType("get-cold-feed-request");
		request.setMessageVer("1.0");
		request.setMessageId(System.currentTimeMillis());
		request.setMessagePriority("P1");
		request.setMessageTimestamp((int) (System.currentTimeMillis() / 1000));
		request.setMessageFrom(uid());
		request.setSessionId(sid());
		request.setAccountNo(getmAccountNo());
		request.setMessageExpiryDate(0);
	}

	public void getColdfeedUploadRequest(ColdFeedUploadRequest request) {
		request.setServer(server());
		request.setMessageType("upload-cold-feed");
		request.setMessageVer("1.0");
		request.setMessageId(System.currentTimeMillis());
		request.setMessagePriority("P1");
		request.setMessageTimestamp((int) (System.currentTimeMillis() / 1000));
		request.setMessageFrom(uid());
		request.setSessionId(sid());
		request.setAccountNo(getmAccountNo());
		request.setMessageExpiryDate(0);
	}

	// ---- alerts ----

	private AlertAdapter alerts() throws NetworkException {
		// A new adapter for each call. It throws while no server is set.
		return new AlertAdapter(fetchServer(), getmAccountNo(), uid(), sid());
	}

	/**
	 * Null ids fetch all pending alerts, as at login. Notifications are shown only when specific
	 * ids were given, and any error is logged.
	 */
	public void fetchPendingAlerts(String[] alertIds) throws NetworkException, IOException, UnavailableStorageException {
		try {
			ArrayList<Alert> list = alerts().fetchAlertsWithId(alertIds);
			if (list != null && !list.isEmpty()) {
				store().insertAlerts(list);
				if (mAlertViewListener != null) {
					mAlertViewListener.addNewAlerts(list);
				}
				if (alertIds != null) {
					notifyAlerts(list);
				}
				updateNotificationBadge();
			}
		} catch (Exception e) {
			LogAdapter.trace("fetchPendingAlerts", e);
		}
	}

	public ArrayList<Alert> fetchPatientAlerts(String patientId, int rangeStart) throws NetworkException, IOException, UnavailableStorageException {
		// Asks for a page of 20 alerts from rangeStart and stores whatever comes back.
		ArrayList<Alert> list = alerts().fetchPatientAlerts(patientId, rangeStart, rangeStart + 20);
		if (list != null) {
			store().insertAlerts(list);
		}
		return list;
	}

	public boolean acknowledgePatientAlertsRead(ArrayList<String> alertIds) throws NetworkException, IOException, UnavailableStorageException {
		return alerts().acknowledgePatientAlertsRead(alertIds);
	}

	public boolean acknowledgeAlertResponse(String alertId, String status) throws NetworkException, IOException, UnavailableStorageException {
		boolean ok = alerts().acknowledgeAlertResponse(alertId, status);
		if (ok) {
			// The local status is "accepted" only when status equals ALERT_ACCEPTED, and any other
			// value is stored as declined.
			store().updateAlertResponseStatus(alertId, AlertAdapter.ALERT_ACCEPTED.equals(status)
					? AlertAdapter.ALERT_RESPONSE_ACCEPTED : AlertAdapter.ALERT_RESPONSE_DECLINED);
		}
		return ok;
	}

	public void downloadAlertLink(String link, String file) throws NetworkException, IOException {
		// Creates the target's parent folders first. The path must have a parent folder.
		new File(file).getParentFile().mkdirs();
		alerts().downloadAlertLink(link, file);
	}

	public boolean archiveAlertThread(Alert alert, boolean archive) throws NetworkException, IOException {
		// On success the archived flag is set to 1 or 0, the alert is stored again, and the
		// archived map is updated.
		boolean ok = alerts().archiveUnArchiveAlertThread(alert.getId(), archive);
		if (ok) {
			alert.setArchived(archive ? 1 : 0);
			try {
				store().insertAlerts(new ArrayList<Alert>(Collections.singletonList(alert)));
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("archiveAlertThread", e);
			}
			if (archive) {
				mArchivedAlertsThreads.put(alert.getId(), alert);
			} else {
				mArchivedAlertsThreads.remove(alert.getId());
			}
		}
		return ok;
	}

	public boolean deleteAlert(List<Alert> alertList) throws NetworkException, IOException {
		boolean ok = alerts().deleteAlert(alertList);
		if (ok) {
			try {
				store().deleteAlerts(alertList);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("deleteAlert", e);
			}
		}
		return ok;
	}

	public AlertSettings getAlertFilterSettings() throws NetworkException, IOException {
		return alerts().getAlertFilterSettings();
	}

	public boolean updateAlertFilterSettings(AlertSettings settings) throws NetworkException, IOException {
		return "success".equalsIgnoreCase(alerts().updateAlertFilterSettings(settings));
	}

	public ArrayList<PatientDetails> getFlaggedPatients() throws NetworkException, IOException {
		return alerts().getFlaggedPatients();
	}

	public boolean updateFlaggedPatientsSettings(ArrayList<PatientDetails> patients) throws NetworkException, IOException {
		return "success".equalsIgnoreCase(alerts().updateFlaggedPatientsSettings(patients));
	}

	// ---- on-call ----

	private OnCallScheduleAdapter oncall() throws NetworkException {
		return OnCallScheduleAdapter.getInstance(fetchServer(), getmAccountNo(), uid());
	}

	public ArrayList<OnCallSchedule> getOCSchedule(Calendar month) throws NetworkException, IOException, AddressbookException {
		// Works on a clone so the caller's Calendar is not changed. Any day in a month gives
		// midnight on the 1st of that month through midnight on the 1st of the next, in the
		// Calendar's time zone.
		Calendar start = (Calendar) month.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		try {
			return oncall().getOnCallSchedules(sid(), start.getTimeInMillis(), end.getTimeInMillis());
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	public String switchScheduleRequest(String scheduleId, String userId) throws NetworkException, IOException, AddressbookException {
		try {
			return oncall().switchScheduleRequest(sid(), scheduleId, userId);
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	public String switchScheduleResponse(String scheduleId, String userId, int response, long start) throws NetworkException, IOException {
		try {
			String status = oncall().switchScheduleResponse(sid(), scheduleId, userId, response, start);
			getIncomingSwitchSchedule(false); // the answered request leaves the stored list the screen reopens with
			return status;
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	public String cancelSchedule(String scheduleId) throws NetworkException, IOException {
		try {
			return oncall().cancelScheduleRequest(sid(), scheduleId);
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	public String ackSwitchSchedule(String scheduleId, int status) throws NetworkException, IOException {
		try {
			return oncall().ackSwitchScheduleResponse(sid(), scheduleId, status);
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	/**
	 * Stores the requests and updates the badge. The on-call view refreshes only when notify is
	 * true. Any failure is logged and returns null.
	 */
	public ArrayList<OnCallPendingSchedule> getIncomingSwitchSchedule(boolean notify) throws NetworkException, IOException {
		try {
			ArrayList<OnCallPendingSchedule> list = oncall().getIncomingSwitchSchedule(sid());
			store().insertOnCallPendingSchedules(list);
			if (notify && mOCSViewListener != null) {
				mOCSViewListener.refreshView();
			}
			updateNotificationBadge();
			return list;
		} catch (Exception e) {
			LogAdapter.trace("getIncomingSwitchSchedule", e);
			return null;
		}
	}

	public ArrayList<OnCallPendingSchedule> getSendOncallScheduleSwitch() throws NetworkException, IOException, AddressbookException {
		try {
			return oncall().getSendOncallSwitchSchedule(sid());
		} catch (OnCallScheduleException e) {
			throw io(e);
		}
	}

	// ---- staff assignment ----

	private AssignmentAdapter assignment() {
		// A new assignment adapter for each call, built from the current session.
		return new AssignmentAdapter(server(), getmAccountNo(), uid(), sid());
	}

	/**
	 * Builds each item by reflection, so the type needs a public no-argument constructor and must
	 * extend PatientToBeRemoved. Items that cannot be created are logged and skipped.
	 */
	private static <T extends PatientToBeRemoved> ArrayList<T> toAssignment(List<EChartPatient> patients, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		for (EChartPatient patient : patients) {
			try {
				T item = type.newInstance();
				item.setPatientId(patient.getPatientId());
				item.setPatientMRN(patient.getPatientMRN());
				list.add(item);
			} catch (Exception e) {
				LogAdapter.trace("toAssignment", e);
			}
		}
		return list;
	}

	public CreateAssignmentResponse createAssignment(int departmentId, String start, String end,
			List<EChartPatient> patients) throws NetworkException, IOException, UnavailableStorageException {
		return assignment().createAssignment(departmentId, start, end, toAssignment(patients, PatientToBeAdded.class));
	}

	public GetAssignmentResponse getAssignmentDetails() throws NetworkException, IOException, UnavailableStorageException {
		return assignment().getAssignment();
	}

	public AddPatientResponse addPatientToAssignment(String shiftId, List<EChartPatient> patients) throws NetworkException, IOException, UnavailableStorageException {
		return assignment().addPatientToAssignment(shiftId, toAssignment(patients, PatientToBeAdded.class));
	}

	public RemovePatientResponse removePatientFromAssignment(String shiftId, List<EChartPatient> patients) throws NetworkException, IOException, UnavailableStorageException {
		return assignment().removePatientFromAssignment(shiftId, toAssignment(patients, PatientToBeRemoved.class));
	}

	public CancelAssignmentResponse cancelStaffAssignment(String shiftId, List<EChartPatient> patients) throws NetworkException, IOException, UnavailableStorageException {
		return assignment().cancelAssignment(shiftId, toAssignment(patients, PatientToBeDeleted.class));
	}

	public GetShiftLeaderResponse getShiftLeaderResponse(int departmentId) throws NetworkException, IOException, UnavailableStorageException {
		return assignment().getAssignmentShiftLeaders(departmentId);
	}

	public String getShiftRoundFlag() {
		// Returns the raw "SHIFT_ROUND_OFF" parameter, or null when it is absent.
		return getUserConfigParam("SHIFT_ROUND_OFF");
	}
}
