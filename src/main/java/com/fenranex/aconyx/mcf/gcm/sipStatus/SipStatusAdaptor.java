/*
 * Builds and posts two JSON messages for one account session: a register request naming a user,
 * and an acknowledgement carrying a dialler number and the receiver's presence and SIP status.
 * Each send method fills a request bean from the session fields given to the constructor and
 * stamps it with the current time. It converts the bean to a Gson tree and posts it through the
 * shared NetworkAdapter. The reply is parsed into CommonResponse with the same Gson instance, and
 * a NetworkException or missing reply gives null instead.
 */
package com.fenranex.aconyx.mcf.gcm.sipStatus;

import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.gcm.sipStatus.commonResponse.CommonResponse;
import com.fenranex.aconyx.mcf.gcm.sipStatus.initSipRegister.request.InitSipRegister;
import com.fenranex.aconyx.mcf.gcm.sipStatus.initSipRegister.request.MessageBody;
import com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request.ReceiverInfo;
import com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request.SendSipRegister;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONObject;

public class SipStatusAdaptor {
	private final static String TAG = "SipStatusAdaptor";

	//connection timeout for 5 sec
	private final static int CONNECTION_TIMEOUT = 5000;

	//request timeout for 20 sec
	private final static int REQUEST_TIMEOUT = 20000;

	private final String server;
	private final String accountNo;
	private final String username;
	private final String sessionID;

	private final NetworkAdapter networkAdapter;

	public SipStatusAdaptor(String server, String accountNo, String username, String sessionID) {
		//strip a trailing "/" from the server url
		if (server.endsWith("/")) {
			this.server= server.substring(0, (server.length() -1));
		}
		else{
			this.server= server;
		}

		this.accountNo = accountNo;
		this.username = username;
		this.sessionID = sessionID;

		// One adapter, built with the connection timeout, serves both send methods; each request
		// passes REQUEST_TIMEOUT separately.
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}

	/**
	 * The username argument goes into the message body, while message-from takes the username
	 * field set in the constructor.
	 */
	public CommonResponse sendInitSipRegister(String username) throws IOException{
		InitSipRegister initSipRegisterRequest= new InitSipRegister();

		initSipRegisterRequest.setSessionId(sessionID);
		initSipRegisterRequest.setAccountNo(accountNo);
		initSipRegisterRequest.setMessageFrom(this.username);

		MessageBody messageBody= new MessageBody();
		messageBody.setUserName(username);
		initSipRegisterRequest.setMessageBody(messageBody);

		// One millisecond reading fills id, timestamp and expiry date, so 1712345678901 gives
		// "1712345678901" for all three; two calls in the same millisecond share an id.
		long id = System.currentTimeMillis();
		initSipRegisterRequest.setMessageId(id+"");
		initSipRegisterRequest.setMessageTimestamp(id+"");
		initSipRegisterRequest.setMessageExpiryDate(id+"");

		// This Gson also parses the reply below, so the registered adapter factory takes part in
		// both directions.
		Gson initSipRegisterGSON = new GsonBuilder().
				registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).
				create();

		//convert obj to json
		JsonObject initSipRegisterMessageJson = initSipRegisterGSON.
				toJsonTree(initSipRegisterRequest).
				getAsJsonObject();

		JSONObject response= null;
		// A NetworkException is only logged, so response stays null and the method returns null.
		try {
			response = networkAdapter.executeGSONRequest(server, initSipRegisterMessageJson, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			LogAdapter.debug(TAG, "sendInitSipRegister: "+ e);
		}

		CommonResponse commonResponse=null;
		if(response != null){
			LogAdapter.debug(TAG, "sendInitSipRegister response: "+response.toString());
			commonResponse= initSipRegisterGSON.
					fromJson(response.toString(),
							CommonResponse.class);
		}

		return commonResponse;
	}

	public CommonResponse sendSipRegisterAck(String diallerNumber, String mobilecarePresence, String registrationStatus)
			throws IOException{
		SendSipRegister sipregisterRequest= new SendSipRegister();

		sipregisterRequest.setSessionId(sessionID);
		sipregisterRequest.setAccountNo(accountNo);
		sipregisterRequest.setMessageFrom(username);

		com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request.MessageBody messageBody= 
				new com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request.MessageBody();
		messageBody.setDialler(diallerNumber);

		// The receiver is this adaptor's own username; presence and status pass through unchanged
		// and pushkit-type keeps its default.
		ReceiverInfo receiverInfo= new ReceiverInfo();
		receiverInfo.setReceiverId(username);

		receiverInfo.setReceiverMobilecarePresence(mobilecarePresence);
		receiverInfo.setReceiverSipStatus(registrationStatus);

		messageBody.setReceiverInfo(receiverInfo);
		sipregisterRequest.setMessageBody(messageBody);

		// No message-id is set here, because SendSipRegister has no such field.
		long id = System.currentTimeMillis();
		sipregisterRequest.setMessageTimestamp(id+"");
		sipregisterRequest.setMessageExpiryDate(id+"");

		Gson sipRegisterMessageGSON = new GsonBuilder().
				registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).
				create();

		//convert obj to json
		JsonObject sipRegisterMessageJson = sipRegisterMessageGSON.
				toJsonTree(sipregisterRequest).
				getAsJsonObject();

		JSONObject response= null;
		try {
			response = networkAdapter.executeGSONRequest(server, sipRegisterMessageJson, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			LogAdapter.debug(TAG, "sendSipRegisterAck: "+ e);
		}

		CommonResponse commonResponse=null;
		if(response != null){
			LogAdapter.debug("sendSipRegisterAck: "+response.toString());
			commonResponse= sipRegisterMessageGSON.fromJson(response.toString(), CommonResponse.class);
		}

		return commonResponse;
	}
}
