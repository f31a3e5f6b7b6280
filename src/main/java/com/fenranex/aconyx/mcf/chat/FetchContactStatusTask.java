/*
 * Refreshes contact statuses off the UI thread, then refreshes whichever chat-related screen is
 * showing. doInBackground asks MCController to refresh the statuses for a copy of the given names.
 * It then maps each name to a user id and, when a chat session exists for that id, reloads the
 * session's recipient from stored contact data. onPostExecute runs on the UI thread and refreshes
 * at most one screen, chosen by a fixed priority. The caller must pass exactly one Boolean to
 * execute().
 */
package com.fenranex.aconyx.mcf.chat;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.HomeScreenFragment;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FetchContactStatusTask extends AsyncTask<Boolean, Void, Void> {
	private static final String TAG = "FetchContactStatusTask";
	private Activity context;
	/**
	 * A value above 0 makes onPostExecute skip every screen refresh; it starts at 0.
	 */
	private int errorCode = 0 ;
	private List<String> userIdList ;
	
	public FetchContactStatusTask(Activity context,List<String> fullUserNameList){
		userIdList = new ArrayList<String>(fullUserNameList);
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Boolean... params) {
		// Unboxing the first argument means execute() with no argument throws
		// ArrayIndexOutOfBoundsException, and execute(null) throws NullPointerException.
		boolean isManualRefresh = params[0];
		try{
			LogAdapter.debug(TAG, "Contact status update request recieved for :: "+userIdList+" with refresh flag == "+isManualRefresh);
			MCController.getInstance().refreshContactStatus(isManualRefresh,(ArrayList<String>) userIdList);
			for (String userName : userIdList) {
				// Names may carry more than one domain, so each is converted to the key used by
				// the chat hash map before the lookup.
				String userId = MCController.getInstance().getUserFromMultipleDomainUser(userName);
				if(MCController.getInstance().getChatHashMap().containsKey(userId)){
					ChatUtil.setContactFromDBUser(MCController.getInstance().getChatHashMap().get(userId).getRecipient(),userId);
				}
			}
		} catch (NetworkException e) {
			LogAdapter.trace(TAG, e);
		} catch (IOException e) {
			LogAdapter.trace(TAG, e);
		} catch (AddressbookException e) {
			LogAdapter.trace(TAG, e);
		} 
		return null;
	}
	 @Override
	protected void onPostExecute(Void result) {
	       super.onPostExecute(result);
	       if(errorCode > 0)
	    	   return;
	       LogAdapter.debug(TAG, "Finished contact status update task");
	       // The chat home screen takes priority over the others; while it exists but is in search
	       // mode, no screen is refreshed at all, because the else-if branches are skipped.
	       if(MCChatHomeScreen.instance != null){
	    	   if(!MCChatHomeScreen.isSearchMode)
	    		   MCChatHomeScreen.instance.populateChatSessions();
	       }else if(HomeScreenFragment.instance != null){
	    	   HomeScreenFragment.instance.displayNotifications();
	       }else if(AudioCallScreenFragment.instance != null){
	    	   AudioCallScreenFragment.instance.setCallProperties();
	       }
	       
	 }

}
