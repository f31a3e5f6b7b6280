/*
 * Static helpers for the chat code: the server paths that the fetch tasks append to the chat
 * server address, a display name or SIP id for a user, and filling a Contact from the locally
 * stored address book.
 */
package com.fenranex.aconyx.mcf.chat;

import android.content.Context;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

public final class ChatUtil {

	private static final String TAG = "ChatUtil";
	public static final String UPDATE_CHAT_STATUS = "/CIM/cim/service/v1/updateChatStatus";
	public static final String FETCH_CHAT_SESSION = "/CIM/cim/service/v1/latestUserChat";
	public static final String FETCH_CHAT_HISTORY = "/CIM/cim/service/v2/userChatHistory";
	
	private ChatUtil() {

	}

	public static String getRemoteUserName(Contact remoteUser) {
		
		// Empty for a null contact; a formatted title and name only when first name, last name and
		// user id are all set, otherwise the id with its domain removed by the controller.
		String remoteUserName = "";
		if(remoteUser != null){
			if(remoteUser.getFirstName() != null && remoteUser.getLastName() != null && remoteUser.getUserId() != null)
				remoteUserName = MCUtil.formatName(remoteUser.getTitle() ,remoteUser.getFirstName() , remoteUser.getLastName());
			else
				remoteUserName = MCController.getInstance().removeDomainFromUser(remoteUser.getUserId());
		}
		return remoteUserName;
	}
	
	public static String getSipUserId(Context context , String userId){
		
		String sipUserId = MCController.getInstance().removeDomainFromUser(userId);
		String domain = MCController.getInstance().getDomain();
		// With multi-domain on and a non-empty domain, the id gets "_" and the domain appended,
		// e.g. "u1" with domain "d" becomes "u1_d".
		if(MCController.getInstance().isMultiDomainSupported() && domain != null && !domain.equals("") ){
			sipUserId = sipUserId + "_" + domain;
		}
		
		LogAdapter.debug("ChatUtil.getSipUserId" , "Returning sip user id :: " + sipUserId);
		return sipUserId;
	}
	
	public static Address getDBUserForId(String id){
		
		Address dbUser = null;
		// Unavailable storage is only logged, so the caller sees null.
		try {
			dbUser = MobileCare.getMCStorage().getUserById(id);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("Error occured while fetching users inside getDBUserForId " , e);
		}
		return dbUser;
	}
	
	public static void setContactFromDBUser(Contact c, String userId){
		Address dbUser = getDBUserForId(userId);
		if(dbUser != null){
			c.setFirstName(dbUser.getFirstName());
			c.setLastName(dbUser.getLastName());
			c.setMCStatus(dbUser.getMCStatus());
			c.setSipStatus(dbUser.getSipStatus());
			c.setTitle(dbUser.getTitle());
		}else{
			// Without a stored user only the first name is changed, to the id, so some name still
			// shows; the other fields keep their values.
			c.setFirstName(userId);
			LogAdapter.info(TAG, "Address book already refreshed,but user details not found for :: " + userId);
		}
	}
	
	public static void openChatScreen(Context context ,  Contact remoteUser){
		
		MCChatScreen.actionViewChat(context , remoteUser, remoteUser.getUserId());
	}

}
