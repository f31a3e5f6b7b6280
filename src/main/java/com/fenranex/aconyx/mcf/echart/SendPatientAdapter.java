/*
 * Sends a patient id link to a peer as a JSON request and turns the server's reply into a
 * CommonResponse. The constructor keeps the session, account and user details that go into every
 * request and creates one NetworkAdapter for reuse. sendPatientLink builds the nested request
 * objects, serializes them with Gson, posts them to the server URL, and parses any reply with the
 * same Gson instance.
 */
package com.fenranex.aconyx.mcf.echart;

import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.echart.patientAttachment.request.MessageBody;
import com.fenranex.aconyx.mcf.echart.patientAttachment.request.PatientAttachmentGCM;
import com.fenranex.aconyx.mcf.echart.patientAttachment.request.PatientInfo;
import com.fenranex.aconyx.mcf.gcm.sipStatus.commonResponse.CommonResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONObject;

public class SendPatientAdapter {
	private static final String TAG = "SipStatusAdaptor";
	/**
	 * The connection timeout goes to the NetworkAdapter once, and the 20-second request timeout is
	 * passed with each request.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int REQUEST_TIMEOUT = 20 * 1000;
	
	private final String sessionID;
	private final String accountNo;
	private final String username;
	private final String server;
	private final NetworkAdapter networkAdapter;
	
	public SendPatientAdapter(String server, String accountNo, String username, String sessionID) {
		// Only one trailing slash is removed, and the trimmed string is used unchanged as the
		// request URL.
		if(server.endsWith("/")) {
			this.server = server.substring(0, server.length() - 1);
		}
		else {
			this.server = server;
		}
		this.accountNo = accountNo;
		this.username = username;
		this.sessionID = sessionID;
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}
	
	/**
	   * send Patient request to peer.
	   * @param pidlink patient id link
	   * @param toJid peer address
	   * @throws IOException
	   */
	public CommonResponse sendPatientLink(String pidlink, String toJid) throws IOException {        
        PatientAttachmentGCM gmcPat = new PatientAttachmentGCM();
        gmcPat.setSessionId(sessionID);
        gmcPat.setAccountNo(accountNo);
        gmcPat.setMessageFrom(username);
        
        PatientInfo patin = new PatientInfo();
        patin.setPatientIdLink(pidlink);
        
        MessageBody msgBody = new MessageBody();
        msgBody.setPatientInfo(patin);
        msgBody.setMessageFrom(username);
        msgBody.setMessageTo(toJid);
        
        
        gmcPat.setMessageBody(msgBody);
        
        // A single millisecond timestamp string fills both the timestamp and the expiry date.
        String messageTime = System.currentTimeMillis() + "";
        gmcPat.setMessageTimestamp(messageTime);
        gmcPat.setMessageExpiryDate(messageTime);

        // The same Gson, with McfUtil's adapter factory registered, serializes the request and
        // later parses the reply.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                new McfUtil.NullToEmptyStringAdapterFactory<>()).create();
        JsonElement jsonElement = gson.toJsonTree(gmcPat);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        
        JSONObject json = null;
        try {
            json = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
        	LogAdapter.debug(TAG, "sendPatientLink: " + e);
        }
        
        // A null return covers both a network failure and a request that produced no JSON.
        if (json != null) {
            LogAdapter.debug("sendPatientLink: " + json.toString());
            return (gson.fromJson(json.toString(), CommonResponse.class)); 
        }
        return null;
    }
	
	
	
}
