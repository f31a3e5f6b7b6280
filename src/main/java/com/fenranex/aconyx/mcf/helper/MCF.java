package com.fenranex.aconyx.mcf.helper;

import android.content.Context;

import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.authentication.AuthenticationAdapter;
import com.fenranex.aconyx.mcf.echart.EChartAdapter;
import com.fenranex.aconyx.mcf.echart.EChartAdapterFactory;
import com.fenranex.aconyx.mcf.echart.EChartClinicalNotesMain;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartImagingReportDetailMain;
import com.fenranex.aconyx.mcf.echart.EChartImagingReportMain;
import com.fenranex.aconyx.mcf.echart.EChartLabResultDetailMain;
import com.fenranex.aconyx.mcf.echart.EChartLabResultHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartLabResultMain;
import com.fenranex.aconyx.mcf.echart.EChartMedicationReportMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.EChartVitalHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartVitalReportMain;
import com.fenranex.aconyx.mcf.echart.RequestCarrier;
import com.fenranex.aconyx.mcf.feedback.FeedbackAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallPendingSchedule;
import com.fenranex.aconyx.mcf.oncall.OnCallSchedule;
import com.fenranex.aconyx.mcf.oncall.OnCallScheduleAdapter;
import com.fenranex.aconyx.mcf.oncall.OnCallScheduleException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAdapter;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.userprofile.UserProfileAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserSoundProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * This class provides all methods to communicate with server.
 * This is entry point of all communication with server. Before using any method one must
 * initialize MCF with a context, configure the server and authenticate the user.
 * <p/>
 */
public final class MCF
{
	/** MCF not authenticated error message */
	private static final String NOT_AUTHENTICATED_ERROR_MSG = "User is not authenticated.";
	/** Operation success. */
	private static final String OPERATION_SUCCESS = "success";
	/** Android Context instance. */
	private static Context mcfContext;
	/** Mobile caring server url. */
	private static String mcfServer;
	/** Mobile caring framework account number. */
	private static String mcfAccountNo;

	/**
	 * Holds all the information about authenticated user
	 */
	private static UserProfile mcfUserProfile;

	/**
	 * This class is not instantiable.
	 */
	private MCF()
	{
	}




	/**
	 * This method initializes the MCF context.
	 *
	 * @param context android context
	 */
	public static synchronized void init(final Context context)
	{
		// Only the context is guarded. Calling init again replaces the stored context.
		if (context == null)
		{
			throw new IllegalArgumentException("Context can't be null");
		}
		// The context is held in a static field for the life of the process and is handed later to
		// the feedback adapter through getContext.
		mcfContext = context;
	}

	/**
	 * Configure mobile caring server from here.
	 * This method initializes MCF account number and server url.
	 * This setup is required to do MCF authentication.
	 *
	 * @param accountNumber MCF account number.
	 * @param serverUrl     Mobile caring server url.
	 */
	public static  void configureServer(final String accountNumber, final String serverUrl)
	{

		// Blank values made of whitespace are rejected as well as null. The stored values keep
		// their original, untrimmed text.
		if (accountNumber == null || accountNumber.trim().length() == 0)
		{
			throw new IllegalArgumentException("Account number can't be null");
		}

		if (serverUrl == null || serverUrl.trim().length() == 0)
		{
			throw new IllegalArgumentException("Server url can't be null");
		}

		// This method is not synchronized, unlike init. Calling it again replaces both values for
		// later adapters, but does not affect the user profile that is already stored.
		mcfAccountNo = accountNumber;
		mcfServer = serverUrl;
	}

	/**
	 * This method authenticates user with the server.
	 * <p/>
	 * On success the authenticated user profile is stored for later calls.
	 *
	 * @param username          Username
	 * @param password          Password
	 * @param deviceId          Android Id
	 * @param appVersion        Application version
	 * @param connectionType    Connection type
	 * @param connectionTimeout Connection timeout
	 * @throws IOException      in case of any I/O occurence
	 * @throws NetworkException in case of network issue.
	 */
	public static MCFResponse authenticate(String username, String password, final String deviceId, final String appVersion,
										   final int connectionType,final int connectionTimeout) throws IOException, NetworkException
	{
		// All three configuration values must be set before any adapter is built. Account number
		// and server url share one message, so the text alone does not tell which is missing.
		if (mcfContext == null)
		{
			throw new IllegalStateException("MCF is not initialized yet.");
		}

		if (mcfServer == null)
		{
			throw new IllegalStateException("Server is not configured yet.");
		}

		if (mcfAccountNo == null)
		{
			throw new IllegalStateException("Server is not configured yet.");
		}

		// A new adapter is created for each attempt, so no credentials are kept here beyond this
		// call.
		final AuthenticationAdapter authAdapter = new AuthenticationAdapter(mcfServer, mcfAccountNo, username, password);

		// The second argument is always passed as 0 from this entry point.
		boolean response = authAdapter.authenticate(deviceId,0, appVersion,connectionType,connectionTimeout);
		if (response)
		{
			// The profile is stored only on success. A failed attempt leaves any earlier
			// authenticated profile in place, so a user who was already logged in stays logged in.
			mcfUserProfile = authAdapter.getAuthUser();
			return new MCFResponse(200, "Success");
		}
		else
		{
			// An authentication failure is reported as a 403 response, not as an exception.
			// Exceptions come only from I/O or network errors.
			return new MCFResponse(403, authAdapter.getAuthFailureReason());
		}
	}

	/**
	 * Use this method when user authentication is done out of this library.
	 *
	 * @param userProfile User profile of authenticate user.
	 */
	public static void autoAuthenticate(final UserProfile userProfile)
	{
		if (userProfile == null)
		{
			throw new IllegalArgumentException("User profile can't be null.");
		}
		// The given profile is stored without contacting the server. Later calls use its session
		// id and user id exactly as supplied.
		mcfUserProfile = userProfile;
	}

	/**
	 * @return user profile of authenticated session.
	 * @throws IllegalStateException if user is not authenticated.
	 */
	public static UserProfile getUserProfile()
	{
		// This throws IllegalStateException until authenticate succeeds or autoAuthenticate is
		// called.
		checkUser();
		return mcfUserProfile;
	}

	/**
	 * Logout from the mobile caring framework .
	 *
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static void logout() throws IOException, NetworkException
	{
		checkUser();

		// An empty password is passed, because only the user id and session id are needed to end
		// the session. The stored profile is not cleared afterwards, so checkUser still passes
		// after logout.
		AuthenticationAdapter authAdapter = new AuthenticationAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(), "");
		authAdapter.logout(mcfUserProfile.getSessionId());
	}

	/**
	 * Sends the heartbeat request to server to indicate the client that is live.
	 *
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static void sendHeartbeat() throws IOException, NetworkException
	{
		checkUser();
		// This uses the same session identity as logout. It needs no password, so an empty string
		// is passed.
		AuthenticationAdapter authAdapter = new AuthenticationAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(), "");
		authAdapter.sendHearbeatRequest(mcfUserProfile.getSessionId());
	}

	/**
	 * Change the password of user.
	 *
	 * @param password     New password
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static MCFResponse changePassword(final String password) throws IOException, NetworkException
	{
        checkUser();

		if (password == null || password.trim().isEmpty())
		{
			throw new IllegalArgumentException("New password can't be null or empty.");
		}

		UserProfileAdapter userProfileAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getSessionId(), mcfUserProfile);
		// The last three arguments are passed as null from this entry point.
		int passwordChangeRes = userProfileAdapter.changePassword(mcfUserProfile.getUserId(), password, null ,null , null);

		// A return code of 1 is the only success value. Any other code becomes the response code
		// as it is, paired with the adapter's failure reason, so callers see the adapter's own
		// code rather than 200 or 100.
		if (passwordChangeRes != 1)
		{
			return new MCFResponse(passwordChangeRes, userProfileAdapter.getPasswordChangeFailureReason());
		}
		else
		{
		    return new MCFResponse(passwordChangeRes, "Success");
		}
	}

	/**
	 * Change status of user.
	 *
	 * @param status MCF status. e.g 1(Available), 2(Busy) and 3(Away)
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static MCFResponse changeStatus(final int status) throws IOException, NetworkException
	{
		checkUser();
		String statusName;
		// Only the codes 1, 2 and 3 are accepted. Each is mapped to the status name that the
		// server expects, and any other value throws before any network call is made.
		if (status == 1)
		{
			statusName = "Available";
		}
		else if (status == 2)
		{
			statusName = "Busy";
		}
		else if (status == 3)
		{
			statusName = "Away";
		}
		else
		{
			throw new IllegalArgumentException("Invalid status. Allowed status are 1,2 and 3");
		}

		UserProfileAdapter userAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getSessionId(), mcfUserProfile);

		String response = userAdapter.changeStatus(statusName,  false);
		boolean isSuccess = false;
		// The reply is matched ignoring case. A null reply counts as a failure and is returned
		// with code 100.
		if (response != null && response.equalsIgnoreCase(OPERATION_SUCCESS))
		{
			isSuccess = true;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Your status could'nt be updated.");
		}
	}

	/**
	 * Upload user avatar.
	 *
	 * @param avatarImagePath Image file path.
	 * @return operation response
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static MCFResponse uploadUserAvatar(final String avatarImagePath) throws IOException, NetworkException
	{
		checkUser();

		if (avatarImagePath == null || avatarImagePath.trim().isEmpty())
		{
			throw new IllegalArgumentException("Avatar Image path can't be null or empty.");
		}

		UserProfileAdapter userAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getSessionId(), mcfUserProfile);


		String response = userAdapter.uploadUserAvatarPicture(avatarImagePath);
		boolean avatarChanged = false;
		// The reply is matched ignoring case. A null reply is reported as failure code 100.
		if (response != null && response.equalsIgnoreCase(OPERATION_SUCCESS))
		{
			avatarChanged = true;
		}

		if (avatarChanged)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Avatar could not uploaded.");
		}
	}

	/**
	 * Download avatar to given path.
	 *
	 * @param avatarId Avatar image Id.
	 * @param destPath Destination path
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static void downloadUserAvatar(final String avatarId, final String destPath) throws IOException, NetworkException
	{
		checkUser();

		if (avatarId == null || avatarId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Avatar Id can't be null or empty.");
		}

		if (destPath == null || destPath.trim().isEmpty())
		{
			throw new IllegalArgumentException("Destination path can't be null or empty.");
		}

		UserProfileAdapter userAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getSessionId(), mcfUserProfile);

		userAdapter.downloadUserAvatarPicture(avatarId, destPath);
	}

	/**
	 * Remove user avatar.
	 *
	 * @return operation response
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static MCFResponse removeUserAvatar() throws IOException, NetworkException
	{
		checkUser();

		UserProfileAdapter userAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getSessionId(), mcfUserProfile);


		String response = userAdapter.removeUserAvatarPicture();
		boolean avatarRemoved = false;
		// The match is case-sensitive, unlike uploadUserAvatar. A reply that differs from
		// "success" only in letter case is reported as a failure.
		if (response != null && response.equals(OPERATION_SUCCESS))
		{
			avatarRemoved = true;
		}

		if (avatarRemoved)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Avatar could not removed.");
		}
	}

	/**
	 * This method sends message to respective recipients.
	 *
	 * @param subject      Subject of message.
	 * @param body         Body of message
	 * @param toList       Recipient list
	 * @param priority     Priority of message. Predefined values are Normal, High, Critical
	 * @param categoryName Message category
	 * @param tagList      Tag list attached to this message
	 * @return Message Object
	 * @throws NetworkException
	 */
	public static Message sendTextMessage(final String subject, final String body,
										  final String[] toList, final String priority, final String categoryName, final ArrayList<String> tagList)
			throws NetworkException
	{
		// No arguments are checked here, so null subject, body or recipients go straight to the
		// adapter.
		checkUser();

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId());

		// Text, audio, picture and patient-record sends all reach the same adapter call. They
		// differ only in which attachment slot is filled and in the flag just before the last one,
		// which is true for text and audio and false for picture and record.
		return messageAdapter.sendMessage(subject, body, toList, priority, categoryName,
				null, null, false, null, tagList, null ,true, false);
	}

	/**
	 * This method sends audio message to respective recipients.
	 *
	 * @param subject       Subject of message.
	 * @param body          Body of message
	 * @param toList        Recipient list
	 * @param priority      Priority of message. Predefined values are normal, high, critical
	 * @param categoryName  Message category
	 * @param tagList       Tag list
	 * @param audioFilePath Audio file. It can be empty string.
	 * @return Message object
	 * @throws NetworkException
	 */
	public static Message sendAudioMessage(final String subject, final String body,
										   final String[] toList, final String priority, final String categoryName,
										   final ArrayList<String> tagList, final String audioFilePath) throws NetworkException
	{
		checkUser();

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId());

		// The audio path takes the slot that is null for text messages. The file path is not
		// checked here.
		return messageAdapter.sendMessage(subject, body, toList, priority, categoryName,
				audioFilePath, null, false, null, tagList, null ,true, false);
	}

	/**
	 * This method sends picture message to respective recipients.
	 *
	 * @param subject            Subject of message.
	 * @param body               Body of message
	 * @param toList             Recipient list
	 * @param priority           Priority of message. Predefined values are normal, high, critical
	 * @param categoryName       Message category
	 * @param tagList            Tag list
	 * @param pictureFilePath Picture file. It can be empty string.
	 * @return Message object
	 * @throws NetworkException
	 */
	public static Message sendPictureMessage(final String subject, final String body,
											 final String[] toList, final String priority, final String categoryName,
											 final ArrayList<String> tagList, final String pictureFilePath) throws NetworkException
	{
		checkUser();

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId());

		// The picture path takes the second attachment slot. This differs from audio in the flag
		// just before the last one, which is false here.
		return messageAdapter.sendMessage(subject, body, toList, priority, categoryName,
				null, pictureFilePath, false, null, tagList, null , false, false);
	}

	/**
	 * This method sends message with echart attachment
	 *
	 *
	 * @param subject            Subject of message.
	 * @param body               Body of message
	 * @param toList             Recipient list
	 * @param priority           Priority of message. Predefined values are normal, high, critical
	 * @param categoryName       Message category
	 * @param tagList            Tag list
	 * @param eChartReport       report.
	 * @return Message object
	 * @throws NetworkException
	 */
	public static Message sendPatientRecordMessage(final String subject, final String body,
											 final String[] toList, final String priority, final String categoryName,
											 final ArrayList<String> tagList, final EChartReportAttachment eChartReport) throws NetworkException
	{
		checkUser();

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId());
		// The report takes the slot that is null in all the other send methods.
		return messageAdapter.sendMessage(subject, body, toList, priority, categoryName,
				null, null, false, eChartReport, tagList, null , false, false);
	}

	/**
	 *
	 * Fetch message for given message id.
	 *
	 * @param messageId Message id
	 * @return List of messages
	 * @throws IOException
	 *@throws NetworkException
	 */
	public static ArrayList<Message> getMessageById(final String messageId) throws IOException,
			NetworkException
	{
		checkUser();

		if (messageId == null || messageId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Message id can't be null or empty.");
		}

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId());

		// A single id is wrapped in an array because the adapter fetches by a list of ids. The
		// result is therefore a list.
		return messageAdapter.fetchMessagesWithId(new String[]{messageId});
	}

	/**
	 * Gets list of message threads. A thread is a combination of sent and received messages.
	 *
	 * @return List of message threads.
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static ArrayList<Message> getAllMessageThreads() throws IOException,
			NetworkException
	{
		checkUser();

		final MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		// Passing null asks the adapter for threads without a filter argument.
		return messageAdapter.fetchMessageThreads(null);
	}

	/**
	 * Gets list of messages for a particular thread.
	 *
	 * @param threadId   Unique id of thread. Thread id is accessible from message.getMessageThreadId() method.
	 * @param startRange Start range of messages. Minimum 0.
	 * @param endRange   End range of messages. Minimum value should be 1 and should be greater than startRange.
	 * @return List of messages.
	 * @throws IOException              in case of I/O error.
	 * @throws NetworkException         in case of network error.
	 * @throws IllegalArgumentException in case of incorrect range of arguments.
	 */
	public static ArrayList<Message> getThreadConversation( final String threadId, final int startRange,
															final int endRange) throws IOException, NetworkException
	{
		checkUser();

		if (threadId == null || threadId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Thread id can't be null or empty.");
		}

		// The range checks run in order, so the first violated bound decides the message. For
		// example, start -1 and end 0 reports the start bound, not the end bound.
		if (startRange < 0)
		{
			throw new IllegalArgumentException("Range start can't be less than 0.");
		}

		if (endRange < 1)
		{
			throw new IllegalArgumentException("Range end can't be less than 1.");
		}

		// This rejects an empty or reversed range. For example, start 0 and end 10 passes, while 5
		// and 5 is refused.
		if (startRange >= endRange)
		{
			throw new IllegalArgumentException("Range end should be greater than range start.");
		}

		final MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		return messageAdapter.getThreadConversation(threadId, startRange, endRange);
	}

	/**
	 * Downloads audio attachment of message.
	 *
	 * @param audioFileId Audio file id.
	 * @param destPath    Destination path, where the audio file should be downloaded.
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static void downloadAudio(final String audioFileId, final String destPath) throws IOException, NetworkException
	{
		checkUser();

		if (audioFileId == null || audioFileId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Audio file id can't be null or empty.");
		}

		if (destPath == null || destPath.trim().isEmpty())
		{
			throw new IllegalArgumentException("Destination path can't be null or empty.");
		}

		final MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		// The final argument is always true from this entry point.
		messageAdapter.downloadAudio(audioFileId, destPath, true);
	}

	/**
	 * Downloads picture attachment of message.
	 *
	 * @param pictureFileId Picture file id.
	 * @param destPath      Destination path, where the picture file should be downloaded.
	 * @param isOriginal    Want to download original or big size images
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static void downloadPicture(final String pictureFileId, final String destPath, boolean isOriginal) throws IOException, NetworkException
	{
		checkUser();

		if (pictureFileId == null || pictureFileId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Audio file id can't be null or empty.");
		}

		if (destPath == null || destPath.trim().isEmpty())
		{
			throw new IllegalArgumentException("Destination path can't be null or empty.");
		}

		final MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		// The final argument is always true. isOriginal is passed through unchanged.
		messageAdapter.downloadPicture(pictureFileId, destPath, isOriginal, true);
	}

	/**
	 * Removes the sent messages from recipient phone.
	 *
	 * @param messageId Message id
	 * @return operation response
	 * @throws IOException
	 *@throws NetworkException
	 */
	public static MCFResponse recallMessage(final String messageId)
			throws IOException, NetworkException
	{
		checkUser();

		if (messageId == null || messageId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Message id can't be null or empty.");
		}

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		// A false result becomes failure code 100 rather than an exception.
		boolean response = messageAdapter.recallMessage(messageId);
		if (response)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Message could not recalled");
		}
	}

	/**
	 * Clears messages from server after receiving recall message.
	 *
	 * @param messageId Message id
	 * @return operation response
	 * @throws IOException
	 * @throws NetworkException
	 */
	public static MCFResponse recallMessageAck(final String messageId)
			throws IOException, NetworkException
	{
		checkUser();

		if (messageId == null || messageId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Message id can't be null or empty.");
		}

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());

		boolean response = messageAdapter.removeRecalledMessage(messageId);
		if (response)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Recall message ack could not sent.");
		}
	}

	/**
	 * Fetch delivery summary report.
	 *
	 * @param messageId Message id
	 * @return delivery report list.
	 * @throws IOException
	 *@throws NetworkException
	 */
	public static ArrayList<MessageStatusReport> getMessageDeliveryReport(final String messageId)
			throws IOException, NetworkException
	{
		checkUser();

		if (messageId == null || messageId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Message id can't be null or empty.");
		}

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());


		// A single id is wrapped in an array because the adapter takes a list of ids. The read
		// report below uses the same pattern.
		return messageAdapter.fetchMessageDeliveryReports(new String[]{messageId});
	}

	/**
	 * Fetch read summary report.
	 *
	 * @param messageId Message id
	 * @return read report list.
	 * @throws IOException
	 *@throws NetworkException
	 */
	public static ArrayList<MessageStatusReport> getMessageReadReport(final String messageId)
			throws IOException, NetworkException
	{
		checkUser();

		if (messageId == null || messageId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Message id can't be null or empty.");
		}

		MessageAdapter messageAdapter = new MessageAdapter(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId(), mcfUserProfile.getSessionId());


		return messageAdapter.fetchMessageReadReports(new String[]{messageId});
	}

	/**
	 * Search list of server user based on search filter.
	 *
	 * @param searchFilter Search filter object.
	 * @return Address list.
	 * @throws IOException in case of I/O error.
	 * @throws      NetworkException in case of Network error.
	 * @throws      AddressbookException in case of any Addressbook exception.
	 */
	public static ArrayList<Address> searchServerUser(final AddressbookSearchFilter searchFilter)
			throws NetworkException, IOException, AddressbookException
	{
		checkUser();

		if (searchFilter == null)
		{
			throw new IllegalArgumentException("Search filter can't be null");
		}

		// The empty list is replaced by the adapter's result, so callers get whatever that call
		// returns.
		ArrayList<Address> allUsers = new ArrayList<Address>();
		// The adapter is obtained through getInstance keyed by server, account and user, while the
		// session id is passed on each call.
		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		allUsers = adapter.searchServerAddress(mcfUserProfile.getSessionId(), searchFilter);
		return allUsers;
	}

	/**
	 * Create a contact label
	 *
	 * @param label Contact label
	 * @return operation response
	 * @throws IOException in case of I/O error.
	 * @throws      NetworkException in case of Network error.
	 */
	public static MCFResponse createLabel(final ContactLabel label) throws IOException, NetworkException
	{
		checkUser();

		if (label == null)
		{
			throw new IllegalArgumentException("Label can't be null");
		}

		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		String response = adapter.createLabel(mcfUserProfile.getSessionId(), label);
		boolean isSuccess;
		// The reply is matched ignoring case. Null or any other text gives failure code 100 with
		// "Failed". The label operations below use the same pattern.
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Failed");
		}
	}

	/**
	 * Delete a contact label.
	 *
	 * @param label Label object.
	 * @return operation response
	 * @throws NetworkException in case of Network error.
	 * @throws      IOException in case of I/O error.
	 */
	public static MCFResponse deleteLabel(final ContactLabel label) throws NetworkException, IOException
	{
		checkUser();

		if (label == null)
		{
			throw new IllegalArgumentException("Label can't be null");
		}

		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		String response = adapter.deleteLabel(mcfUserProfile.getSessionId(), label);
		boolean isSuccess;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Failed");
		}
	}


	/**
	 * Set a contact label to contact.
	 *
	 * @param labelId     label id.
	 * @param contactName Contact name
	 * @return operation response
	 * @throws NetworkException in case of Network error.
	 * @throws      IOException in case of I/O error.
	 */
	public static MCFResponse setLabelToUser(final int labelId, final String contactName) throws NetworkException,
			IOException
	{
		checkUser();

		if (contactName == null || contactName.trim().isEmpty())
		{
			throw new IllegalArgumentException("Contact name can't be null or empty");
		}

		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		String response = adapter.setLabelToUser(mcfUserProfile.getSessionId(), labelId, contactName);
		boolean isSuccess;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Failed");
		}
	}

	/**
	 * Removes a label from contact.
	 *
	 * @param labelId     contact label id.
	 * @param contactName Contact user name.
	 * @return operation response
	 * @throws NetworkException in case of Network error.
	 * @throws      IOException in case of I/O error.
	 */
	public static MCFResponse removeLabel(final int labelId, final String contactName) throws NetworkException,
			IOException
	{
		checkUser();

		// Only removal rejects negative label ids. setLabelToUser passes any value through.
		if (labelId < 0)
		{
			throw new IllegalArgumentException("Label id can't be less than 0");
		}

		if (contactName == null || contactName.trim().isEmpty())
		{
			throw new IllegalArgumentException("Contact name can't be null or empty");
		}

		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		String response = adapter.removeLabelToUser(mcfUserProfile.getSessionId(), labelId, contactName);
		boolean isSuccess;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "Success");
		}
		else
		{
			return new MCFResponse(100, "Failed");
		}
	}

	/**
	 * Gets the address details of a user.
	 *
	 * @param userId Userid
	 * @return Address object.
	 * @throws AddressbookException any addressbook exception
	 * @throws                      IOException  any IO error.
	 * @throws                      NetworkException network error.
	 */
	public static Address getUserDetail(final String userId) throws AddressbookException, IOException, NetworkException
	{
		checkUser();

		if (userId == null || userId.trim().isEmpty())
		{
			throw new IllegalArgumentException("User id can't be null");
		}

		AddressbookAdapter adapter = AddressbookAdapter.getInstance(mcfServer, mcfAccountNo,
				mcfUserProfile.getUserId());

		return adapter.getUserDetails(mcfUserProfile.getSessionId(), userId);
	}

	/**
	 * Gets list of assigned patients.
	 *
	 * @param userName User name.
	 * @return List of patients.
	 * @throws IOException
	 * @throws      EChartException
	 * @throws      NetworkException
	 */
	public static List<EChartPatient> getAssignedPatients(final String userName) throws IOException, EChartException,
			NetworkException
	{
		checkUser();

		if (userName == null || userName.trim().isEmpty())
		{
			throw new IllegalArgumentException("User name can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The user name travels in the patient id field of the carrier, and the MRN field stays
		// null.
		RequestCarrier requestCarrier = getRequestCarrier(userName, null);

		return echartAdapter.getAssignedPatients(requestCarrier);
	}

	/**
	 * Gets the patient details.
	 *
	 * @param patientId  Patient id.
	 * @param patientMrn Patient mrn
	 * @return Patient details object
	 * @throws IOException      any IO exception
	 * @throws EChartException in case of echart exception
	 * @throws NetworkException network error.
	 */
	public static EChartPatientDetails getPatientDetails(final String patientId, final String patientMrn)
			throws IOException, EChartException, NetworkException
	{
		checkUser();

		// Both the patient id and the MRN must be non-blank before any echart request is built.
		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The carrier takes its session and sender from the stored profile, so checkUser must run
		// before this.
		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getPatientDetails(requestCarrier);
	}

	/**
	 * Gets patient lab results.
	 *
	 * @param patientId  Patient id.
	 * @param patientMrn Patient mrn.
	 * @return EChartLabResultMain object.
	 * @throws IOException      any IO exception
	 * @throws EChartException any echart exception
	 * @throws NetworkException network error
	 */
	public static EChartLabResultMain getPatientLabResults(final String patientId, final String patientMrn)
			throws IOException, EChartException, NetworkException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getPatientLabResults(requestCarrier);
	}

	/**
	 * Gets lab result details.
	 *
	 * @param patientId    Patient id
	 * @param patientMrn   Patient mrn
	 * @param labResultId Lab result id
	 * @return Lab result details.
	 * @throws NetworkException network error
	 * @throws IOException      any IO error
	 * @throws EChartException any echart exception
	 */
	public static EChartLabResultDetailMain getLabResultDetails(final String patientId, final String patientMrn, final String labResultId)
			throws NetworkException, IOException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		if (labResultId == null || labResultId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Lab result id can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The lab result id goes in its own carrier field. The history request below builds the
		// carrier the same way.
		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn, labResultId);

		return echartAdapter.getLabResultDetails(requestCarrier);
	}

	/**
	 * Get lab result history.
	 *
	 * @param patientId    Patient id
	 * @param patientMrn   Patient mrn
	 * @param labResultId Lab result id
	 * @return Lab result history.
	 * @throws IOException      any IO error.
	 * @throws NetworkException Network error
	 * @throws EChartException any echart error.
	 */
	public static EChartLabResultHistoryMain getLabResultHistory(final String patientId, final String patientMrn, final String labResultId)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		if (labResultId == null || labResultId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Lab result id can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn, labResultId);

		return echartAdapter.getLabResultHistory(requestCarrier);
	}

	/**
	 * Get patient vitals
	 *
	 * @param patientId  Patient id.
	 * @param patientMrn Patient mrn
	 * @return Vitals
	 * @throws IOException      any IO error.
	 * @throws NetworkException network error
	 * @throws EChartException any EChart error.
	 */
	public static EChartVitalReportMain getPatientVitals(final String patientId, final String patientMrn)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getPatientVitals(requestCarrier);
	}

	/**
	 * Get patient vitals history
	 *
	 * @param patientId  Patient id
	 * @param patientMrn Patient mrn
	 * @return Vitals history
	 * @throws IOException      any IO error
	 * @throws NetworkException Network error
	 * @throws EChartException any echart error.
	 */
	public static EChartVitalHistoryMain getPatientVitalsHistory(final String patientId, final String patientMrn)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getPatientVitalsHistory(requestCarrier);
	}

	/**
	 * Get patient medications
	 *
	 * @param patientId  Patient id
	 * @param patientMrn Patient mrn
	 * @return Medication report
	 * @throws IOException      any IO error
	 * @throws NetworkException Network error
	 * @throws EChartException any echart error.
	 */
	public static EChartMedicationReportMain getMedications(final String patientId, final String patientMrn)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getMedications(requestCarrier);
	}

	/**
	 * Gets patient clinical notes.
	 *
	 * @param patientId  Patient id.
	 * @param patientMrn Patient mrn.
	 * @return Clinical notes.
	 * @throws IOException      any IO error.
	 * @throws NetworkException Network error.
	 * @throws EChartException any echart error.
	 */
	public static EChartClinicalNotesMain getClinicalNotes(final String patientId, final String patientMrn)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getClinicalNotes(requestCarrier);
	}

	/**
	 * Gets patient imaging reports.
	 *
	 * @param patientId  Patient id.
	 * @param patientMrn Patient mrn.
	 * @return Imaging reports.
	 * @throws IOException      any IO error.
	 * @throws NetworkException Network error.
	 * @throws EChartException
	 */
	public static EChartImagingReportMain getImagingReports(final String patientId, final String patientMrn)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn);

		return echartAdapter.getImagingReports(requestCarrier);
	}

	/**
	 * Search patients based on pattern.
	 *
	 * @param searchText
	 * @return List of patients
	 * @throws NetworkException network error
	 * @throws IOException      any IO error
	 * @throws EChartException any echart error
	 */
	public static List<EChartPatient> searchPatient(final String searchText) throws NetworkException, IOException, EChartException
	{
		checkUser();

		if (searchText == null || searchText.trim().isEmpty())
		{
			throw new IllegalArgumentException("Search text can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The search text is sent in the patient id field, and the MRN is left null.
		RequestCarrier requestCarrier = getRequestCarrier(searchText, null);

		return echartAdapter.getPatientSearchListResponse(requestCarrier);
	}

	/**
	 * Gets imaging report groups
	 *
	 * @param patientId
	 * @param patientMrn
	 * @param orderType
	 * @return Imaging report with groups.
	 * @throws NetworkException network error.
	 * @throws IOException      any IO error
	 * @throws EChartException any echart error.
	 */
	public static EChartImagingReportMain getImagingReportGroups(final String patientId, final String patientMrn, final String orderType)
			throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		if (orderType == null || orderType.trim().isEmpty())
		{
			throw new IllegalArgumentException("Report name can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The three-argument overload is used here, so orderType lands in the lab result id field,
		// not in the order type field.
		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn, orderType);

		return echartAdapter.getImagingReportGroups(requestCarrier);
	}

	/**
	 * Gets imaging report details.
	 *
	 * @param patientId
	 * @param patientMrn
	 * @param orderType
	 * @param orderNo
	 * @return Imaging report details.
	 * @throws IOException
	 * @throws      NetworkException
	 * @throws      EChartException
	 */
	public static EChartImagingReportDetailMain getImagingReportDetails(final String patientId, final String patientMrn,
																		final String orderType, final String orderNo) throws IOException, NetworkException, EChartException
	{
		checkUser();

		checkPatient(patientId, patientMrn);

		if (orderType == null || orderType.trim().isEmpty())
		{
			throw new IllegalArgumentException("Order type can't be empty or null");
		}

		// Comparing the trimmed value with "" ignoring case is the same as an emptiness test.
		if (orderNo == null || orderNo.trim().equalsIgnoreCase(""))
		{
			throw new IllegalArgumentException("Order no can't be empty or null");
		}

		EChartAdapterFactory factory = EChartAdapterFactory.getInstance();
		EChartAdapter echartAdapter = factory.createEChartAdapter(mcfServer);

		// The four-argument overload fills both the order type and the order number fields.
		RequestCarrier requestCarrier = getRequestCarrier(patientId, patientMrn, orderType, orderNo);

		return echartAdapter.getImagingReportDetails(requestCarrier);
	}

	/**
	 * Private method to create Request carrier
	 *
	 * @param patientId
	 * @param patientMrn
	 * @return RequestCarrier
	 */
	private static RequestCarrier getRequestCarrier(final String patientId, final String patientMrn)
	{
		// This reads mcfUserProfile without checking it, so callers must run checkUser first or it
		// throws NullPointerException.
		RequestCarrier requestCarrier = new RequestCarrier();
		requestCarrier.setSessionId(mcfUserProfile.getSessionId());
		requestCarrier.setPatientId(patientId);
		requestCarrier.setPatientMRN(patientMrn);
		requestCarrier.setAccountNo(mcfAccountNo);
		requestCarrier.setMsgFrom(mcfUserProfile.getUserId());
		return requestCarrier;
	}

	/**
	 * Create request carrier for lab result details.
	 *
	 * @param patientId
	 * @param patientMrn
	 * @param labResultId
	 * @return RequestCarrier
	 */
	private static RequestCarrier getRequestCarrier(final String patientId, final String patientMrn, final String labResultId)
	{
		// This has the same precondition as the two-argument form: the stored profile must be set.
		RequestCarrier requestCarrier = new RequestCarrier();
		requestCarrier.setSessionId(mcfUserProfile.getSessionId());
		requestCarrier.setPatientId(patientId);
		requestCarrier.setPatientMRN(patientMrn);
		requestCarrier.setLabResultId(labResultId);
		requestCarrier.setAccountNo(mcfAccountNo);
		requestCarrier.setMsgFrom(mcfUserProfile.getUserId());
		return requestCarrier;
	}

	/**
	 * Create request carrier for imaging report details.
	 *
	 * @param patientId
	 * @param patientMrn
	 * @param orderType
	 * @param orderNo
	 * @return RequestCarrier
	 */
	private static RequestCarrier getRequestCarrier(final String patientId, final String patientMrn, String orderType,
													String orderNo)
	{
		// The order number and type are set in addition to the common fields. The precondition on
		// the stored profile is the same.
		RequestCarrier requestCarrier = new RequestCarrier();
		requestCarrier.setSessionId(mcfUserProfile.getSessionId());
		requestCarrier.setPatientId(patientId);
		requestCarrier.setPatientMRN(patientMrn);
		requestCarrier.setOrderNo(orderNo);
		requestCarrier.setOrderType(orderType);
		requestCarrier.setAccountNo(mcfAccountNo);
		requestCarrier.setMsgFrom(mcfUserProfile.getUserId());
		return requestCarrier;
	}

	/**
	 * Check patient details.
	 *
	 * @param patientId
	 * @param patientMrn
	 */
	private static void checkPatient(String patientId, String patientMrn)
	{
		// Blank values made of whitespace count as empty. The id is checked first, so a call where
		// both are missing reports the id.
		if (patientId == null || patientId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Patient id can't be empty or null");
		}

		if (patientMrn == null || patientMrn.trim().isEmpty())
		{
			throw new IllegalArgumentException("Patient mrn can't be empty or null");
		}
	}

	/**
	 * Throws IllegalStateException if user is not authenticated.
	 */
	private static void checkUser()
	{
		// This is the gate for every server operation except authenticate. Any stored profile
		// passes, including one given to autoAuthenticate.
		if (mcfUserProfile == null){
			throw new IllegalStateException(NOT_AUTHENTICATED_ERROR_MSG);
		}
	}

	/**
	 * Gets MCF context
	 *
	 * @return android context
	 */
	public static Context getContext()
	{
		// This throws until init is called. submitFeedback depends on it, so feedback also needs
		// init, not just authentication.
		if (mcfContext == null)
		{
			throw new IllegalStateException("MCF is not initialized yet.");
		}
		return mcfContext;
	}


	/**
	 * Gets list on call schedules
	 *
	 * @param startTime start time in epoch format
	 * @param endTime   end time in epoch format
	 * @return list of on call schedules
	 * @throws IllegalArgumentException in case of invalid parameters
	 * @throws NetworkException         in case of network error
	 * @throws IOException              in case of I/O issue
	 * @throws OnCallScheduleException  in case of onCall exception
	 */
	public static ArrayList<OnCallSchedule> getOnCallSchedule(final long startTime, final long endTime) throws NetworkException, IOException, OnCallScheduleException
	{
		checkUser();

		// Both bounds are epoch values and must be positive. Equal start and end pass, because
		// only start greater than end is rejected.
		if (startTime <= 0)
		{
			throw new IllegalArgumentException("Start time should be greater than 0.");
		}

		if (endTime <= 1)
		{
			throw new IllegalArgumentException("End time should be greater than 0.");
		}

		// The end of the range may equal the start. Only a start strictly after the end is
		// rejected.
		if (startTime > endTime)
		{
			throw new IllegalArgumentException("End time should be greater than Start time.");
		}

		// The adapter is obtained through getInstance. The session id is passed on each call
		// rather than held by the adapter.
		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		return onCallAdapter.getOnCallSchedules(mcfUserProfile.getSessionId(), startTime, endTime);
	}

	/**
	 * This sends a schedule switch request. Only the schedule id is checked, and userId is passed
	 * through even if it is null.
	 */
	public static MCFResponse switchScheduleRequest(final String scheduleId, final String userId)
			throws IOException, NetworkException, OnCallScheduleException
	{
		checkUser();

		if (scheduleId == null || scheduleId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Schedule id can't be null or empty.");
		}

		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		String response = onCallAdapter.switchScheduleRequest(mcfUserProfile.getSessionId(), scheduleId, userId);
		boolean isSuccess = false;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			// Both outcomes carry the server's reply text as the message. On failure the message
			// may be null, since a null reply also lands in this branch.
			return new MCFResponse(200, response);
		}
		else
		{
			return new MCFResponse(100, response);
		}
	}

	/**
	 * This answers a switch request. Unlike the request, the result uses fixed "success" or
	 * "failed" text rather than the server's reply.
	 */
	public static MCFResponse switchScheduleResponse(final String scheduleId, final String userId,
													 final int responseType, final long startTime)
			throws IOException, NetworkException, OnCallScheduleException
	{
		checkUser();

		if (scheduleId == null || scheduleId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Schedule id can't be null or empty.");
		}

		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		String response = onCallAdapter.switchScheduleResponse(mcfUserProfile.getSessionId(), scheduleId, userId,
				responseType, startTime);
		boolean isSuccess = false;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "success");
		}
		else
		{
			return new MCFResponse(100, "failed");
		}
	}

	/**
	 * This cancels a pending switch request. The result is 200 or 100, matched ignoring case.
	 */
	public static MCFResponse cancelScheduleRequest(final String scheduleId)
			throws NetworkException, IOException, OnCallScheduleException
	{
		checkUser();

		if (scheduleId == null || scheduleId.trim().isEmpty())
		{
			throw new IllegalArgumentException("Schedule id can't be null or empty.");
		}

		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		String response = onCallAdapter.cancelScheduleRequest(mcfUserProfile.getSessionId(), scheduleId);
		boolean isSuccess = false;
		if (response != null && response.equalsIgnoreCase("success"))
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}

		if (isSuccess)
		{
			return new MCFResponse(200, "success");
		}
		else
		{
			return new MCFResponse(100, "failed");
		}
	}

	/**
	 * This returns pending switch requests sent to this user. The pre-built empty list is replaced
	 * by the adapter's result.
	 */
	public static ArrayList<OnCallPendingSchedule> getIncomingSwitchSchedule()
			throws NetworkException, IOException, OnCallScheduleException
	{
		checkUser();

		ArrayList<OnCallPendingSchedule> pendingSchedule = new ArrayList<OnCallPendingSchedule>();
		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		pendingSchedule = onCallAdapter.getIncomingSwitchSchedule(mcfUserProfile.getSessionId());
		return pendingSchedule;
	}

	/**
	 * This returns switch requests this user has sent. It also declares AddressbookException from
	 * the adapter call.
	 */
	public static ArrayList<OnCallPendingSchedule> getSendOnCallSwitchSchedule()
			throws NetworkException, IOException, OnCallScheduleException, AddressbookException
	{
		checkUser();

		ArrayList<OnCallPendingSchedule> pendingSchedule = new ArrayList<OnCallPendingSchedule>();
		OnCallScheduleAdapter onCallAdapter = OnCallScheduleAdapter.getInstance(mcfServer, mcfAccountNo, mcfUserProfile.getUserId());
		pendingSchedule = onCallAdapter.getSendOncallSwitchSchedule(mcfUserProfile.getSessionId());
		return pendingSchedule;
	}

	/**
	 * This method updates the profile of authenticated user.
	 *
	 * @param userProfile User profile object
	 * @return true if profile is updated or else false
	 * @throws IOException      in case of I/O error
	 * @throws NetworkException in case of network error
	 */
	public static boolean editProfile(final UserProfile userProfile) throws IOException, NetworkException
	{
		checkUser();

		// The adapter gets the caller's profile as the data to send, while the session id comes
		// from the stored authenticated profile. The stored profile is not replaced with the
		// edited one, so getUserProfile keeps returning the old values after a successful edit.
		UserProfileAdapter adapter = new UserProfileAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getSessionId(), userProfile);
		String response = adapter.editProfile();
		boolean isSuccess = false;
		// The match is case-sensitive here, while most other operations accept "success" in any
		// case. A reply of "SUCCESS" therefore returns false.
		if (response != null && response.equals(OPERATION_SUCCESS))
		{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Change the passcode of user.
	 *
	 * @param passcode passcode
	 */
	public static MCFResponse changePasscode(final String passcode) throws IOException, NetworkException
	{
		checkUser();

		if (passcode == null || passcode.trim().isEmpty())
		{
			throw new IllegalArgumentException("New passcode can't be null or empty.");
		}

		UserProfileAdapter userProfileAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getSessionId(), mcfUserProfile);
		int passwordChangeRes = userProfileAdapter.changePasscode(passcode);

		// A return code of 4 counts as success here, unlike changePassword where success is 1. Any
		// other code is passed back unchanged as the response code, with the adapter's failure
		// reason.
		if (passwordChangeRes != 4)
		{
			return new MCFResponse(passwordChangeRes, userProfileAdapter.getPINChangeFailureReason());
		}
		else
		{
			return new MCFResponse(passwordChangeRes, "Success");
		}
	}

	/**
	 * This needs both init and authentication, because getContext throws without a context. The
	 * attachment path may be null, since it is not checked.
	 */
	public static boolean submitFeedback(final String subject, final String body, final String attachmentPath)
			throws IOException, NetworkException
	{
		checkUser();

		if (subject == null || subject.trim().isEmpty())
		{
			throw new IllegalArgumentException("Feedback type can't be null or empty.");
		}

		if (body == null || body.trim().isEmpty())
		{
			throw new IllegalArgumentException("Feedback message can't be null or empty.");
		}

		// The adapter gets the Android context in addition to the session identity, unlike the
		// other adapters.
		return new FeedbackAdapter(getContext(), mcfServer, mcfAccountNo, mcfUserProfile.getUserId(),
				mcfUserProfile.getSessionId()).submitFeedback(subject, body, attachmentPath);
	}

	/**
	 * This method should be called to update receive audio on headset and vibrate on headset.
	 *
	 * @param userSoundProfile Sound profile object
	 * @return operation response
	 */
	public static MCFResponse setUserSoundProfile(final UserSoundProfile userSoundProfile) throws IOException, NetworkException
	{
		checkUser();

		// The sound profile argument is passed through without a null check.
		UserProfileAdapter userProfileAdapter = new UserProfileAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getSessionId(), mcfUserProfile);
		String response = userProfileAdapter.setUserSoundProfile(userSoundProfile);

		// The match is case-sensitive. The success response echoes the constant itself rather than
		// the "Success" text used by most other operations.
		if (response != null && response.equals(OPERATION_SUCCESS))
		{
			return new MCFResponse(200, OPERATION_SUCCESS);
		}
		else
		{
			return new MCFResponse(100, "failed");
		}
	}

	/**
	 * @return sound profile of user.
	 * @throws IOException      in case of I/O error
	 * @throws NetworkException in case of network error
	 */
	public static UserSoundProfile getUserSoundProfile() throws NetworkException, IOException
	{
		checkUser();
		// The adapter is built with the stored profile, and the sound settings are read from the
		// server on each call.
		return new UserProfileAdapter(mcfServer, mcfAccountNo, mcfUserProfile.getSessionId(), mcfUserProfile).getUserSoundProfile();
	}
}
