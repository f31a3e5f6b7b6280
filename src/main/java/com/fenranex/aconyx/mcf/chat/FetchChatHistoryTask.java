/*
 * Fetches the chat history for one remote user in the background and shows it on the chat screen.
 * doInBackground fills a request template with both user ids, posts it to the chat server and
 * parses the reply with ChatHistoryParser, which hands the merge into the session to the main
 * thread. It then refreshes the remote user's contact status and copies their stored name and
 * status into the cached session's recipient. onPostExecute runs on the main thread and, on
 * success, asks an open chat screen to redraw that user's list.
 */
package com.fenranex.aconyx.mcf.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.SPConstants;
import com.fenranex.aconyx.mc.util.XMLReaderUtil;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.network.NetworkResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class FetchChatHistoryTask  extends AsyncTask<String , Void, NetworkResponse>{

	private static final String TAG = "SPFetchChatHistoryTask";
	private String myUserName;
	private Context mContext;
	private String remoteUserName;
	private static final int CONNECTION_TIMEOUT = 5000;
	
	public FetchChatHistoryTask(Context context) {
		mContext = context;
		this.myUserName = MobileCare.getAppUser().getUserId();
	}
	
	@Override
	protected NetworkResponse doInBackground(String... params) {
		
		NetworkResponse result = new NetworkResponse();
        result.setSuccessResponse(false);
        String chatHistoryReq = null ;
        try {
        	chatHistoryReq =XMLReaderUtil.readXmlfromAsset(mContext, "Chat_History_req.xml");
        	// The first parameter is the remote user id; it is kept in a field for the template
        	// and for onPostExecute.
        	remoteUserName = params[0];
        	chatHistoryReq = replaceChatUsersName (chatHistoryReq);
		} catch (Exception e1) {
			LogAdapter.trace(TAG + ".doInBackground" , e1);
		}
        
        String url = "http://" + MCController.getInstance().getSipChatServer() + ChatUtil.FETCH_CHAT_HISTORY;
        try{
        	NetworkAdapter na = new NetworkAdapter(CONNECTION_TIMEOUT);
        	ChatHistoryParser parser = new ChatHistoryParser(params[0]); // before the request: see askedAt
        	String xmlContent = na.executeXMLRequest(url, chatHistoryReq, SPConstants.POST_REQUEST_TYPE);
        	Xml.parse(xmlContent, parser);
        	// Success means the reply was fetched and parsed; the contact refresh below does not
        	// change it.
        	result.setSuccessResponse(true);
        	
        	List<String> refreshIds = new ArrayList<String>();
        	refreshIds.add(remoteUserName);
        	LogAdapter.debug(TAG, "Contact status update for :: " + refreshIds + " after fetching its chat list");
        	MCController.getInstance().refreshContactStatus(true, (ArrayList<String>) refreshIds);
        	
        	if(refreshIds.size() > 0 && refreshIds.get(0) != null){
        		// The id is converted by the controller before being used as the chat map key and
        		// the stored-user id.
        		String userName = MCController.getInstance().getUserFromMultipleDomainUser(remoteUserName);
        		
        		if(MCController.getInstance().getChatHashMap().containsKey(userName)){
        			Contact remoteUser = MCController.getInstance().getChatHashMap().get(userName).getRecipient();
        			ChatUtil.setContactFromDBUser(remoteUser, userName);
        		}
        	}
        }catch(NetworkException en){
        	// Each failure sets a response that onPostExecute logs: the network error code's
        	// value, or "PARSE_EXCEPTION" for a malformed reply.
        	result.setResponse(en.getNwErrorCode().getValue());
        	result.setSuccessResponse(false);
        	LogAdapter.error(TAG  + ".doInBackground", en.getNwErrorCode().getValue());
        }catch(SAXException se){
        	LogAdapter.error(TAG  + ".doInBackground" , "PARSE_EXCEPTION");
        	result.setResponse("PARSE_EXCEPTION");
			result.setSuccessResponse(false);
        }catch(IOException ie){
        	// These are only logged: the result keeps whatever success flag and response were set
        	// before the throw.
        	LogAdapter.trace("IOException while refreshing contact", ie);
        }catch(AddressbookException ie){
        	LogAdapter.trace("AddressbookException while refreshing contact" , ie);
        }
        return result;
	}

	private String replaceChatUsersName(String chatHistoryReqTemplate) {
		
		chatHistoryReqTemplate = chatHistoryReqTemplate.replace("##AconyxUsername##", myUserName);
		chatHistoryReqTemplate = chatHistoryReqTemplate.replace("##RemoteChatUser##", remoteUserName);
		
		return chatHistoryReqTemplate;
	}
	
    @Override
    protected void onPostExecute(NetworkResponse response)
    {
        final NetworkResponse result = response;
        super.onPostExecute(result);
        
        // The merge posted by the parser was queued on the main thread during doInBackground,
        // before this result, so updateChatList sees the refilled list.
        if(result.isSuccessResponse()){
        	if(MCChatScreen.instance != null){
        		LogAdapter.debug(TAG, "Updating chat screen after populating chat messages for user :: " + remoteUserName);
        		MCChatScreen.instance.updateChatList(remoteUserName);
        	}
        } else {
        	LogAdapter.error(TAG, result.getResponse());
        }
    }

}
