/*
 * Fetches the latest message of each chat session the server returns for the app user and
 * refreshes the chat home screen, at most once per 15 seconds unless forced. doInBackground checks
 * a throttle shared by all tasks, posts the filled request template to the chat server and lets
 * ChatSessionParser rebuild the cached sessions. onPostExecute then repopulates an open home
 * screen on success, or logs the reason otherwise.
 */
package com.fenranex.aconyx.mcf.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.SPConstants;
import com.fenranex.aconyx.mc.util.XMLReaderUtil;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.network.NetworkResponse;

import org.xml.sax.SAXException;

public class FetchChatSessionsTask  extends AsyncTask<String , Void, NetworkResponse>{

	private static final String TAG = "FetchChatSessionsTask";
	private Context context;
	private boolean forceRefresh = false;
	//5 secs
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Static and volatile, so every task reads the last attempt time whatever thread it runs on;
	 * it starts at 0, so the first fetch is never throttled.
	 */
	private static volatile long mLastChatSessionRefreshTimeMS = 0;
	
	public FetchChatSessionsTask(Context context , boolean forceRefresh) {
		this.context = context;
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	protected NetworkResponse doInBackground(String... params) {
		
		NetworkResponse result = new NetworkResponse();
        result.setSuccessResponse(false);
        // E.g. with the last attempt at 100,000 ms and now 110,000 ms, 10,000 < 15,000, so an
        // unforced call returns unsuccessful with the elapsed time as its response, which
        // onPostExecute logs as an error.
        if(!forceRefresh && (System.currentTimeMillis() - mLastChatSessionRefreshTimeMS) < 15000L){
        	
        	LogAdapter.debug(TAG, "Last updated time not before 5 secs thus not fetching chat session list");
        	result.setResponse("Last updated time :: " + (System.currentTimeMillis() - mLastChatSessionRefreshTimeMS));
        	return result;
        }
        
       LogAdapter.debug(TAG, "Updating chat sessions as last session update was " + ((System.currentTimeMillis() - mLastChatSessionRefreshTimeMS)) + "secs ago");
     
        String chatSessionReq = XMLReaderUtil.readXmlfromAsset(context, "Chat_Session_Req.xml");
        chatSessionReq = replaceUserName(chatSessionReq);
        String url = "http://" + MCController.getInstance().getSipChatServer() + ChatUtil.FETCH_CHAT_SESSION;
        try{
        	NetworkAdapter na = new NetworkAdapter(CONNECTION_TIMEOUT);
        	String xmlContent = na.executeXMLRequest(url, chatSessionReq, SPConstants.POST_REQUEST_TYPE);
        	Xml.parse(xmlContent, new ChatSessionParser());
        	result.setSuccessResponse(true);
        }catch(NetworkException en){
        	result.setResponse(en.getNwErrorCode().getValue());
        	result.setSuccessResponse(false);
        	LogAdapter.error(TAG, en.getNwErrorCode().getValue());
        }catch(SAXException se){
        	LogAdapter.error(TAG, "PARSE_EXCEPTION");
        	result.setResponse("PARSE_EXCEPTION");
			result.setSuccessResponse(false);
        }
        // Recorded after failures too, so a failed fetch also holds off unforced retries for 15
        // seconds.
        mLastChatSessionRefreshTimeMS = System.currentTimeMillis();
        return result;
	}

	private String replaceUserName(String chatSessionReqTemplate) {
		
		chatSessionReqTemplate = chatSessionReqTemplate.replace("##AconyxUsername##", MobileCare.getAppUser().getUserId());
		return chatSessionReqTemplate;
	}
	
    @Override
    protected void onPostExecute(NetworkResponse response)
    {
       
        final NetworkResponse result = response;
        super.onPostExecute(result);
        
        // Only the screen's static instance is told, and only when one exists; without an open
        // home screen the parsed sessions just stay in the controller's chat map.
        if(result.isSuccessResponse()){
        	if(MCChatHomeScreen.instance != null){
        		LogAdapter.debug(TAG, "Updating chat home screen after populating chat sessions.");
        		MCChatHomeScreen.instance.populateChatSessions();
        	}
        } else {
        	LogAdapter.error(TAG, result.getResponse());
        }
    }
}
