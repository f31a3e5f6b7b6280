/*
 * Builds the chat home list from the server's latest-message reply. Each LatestMessage element
 * becomes a new ChatSession that holds just that message, with its recipient looked up from the
 * Buddy id. The session is stored in the controller's chat map, and the put replaces any session
 * already cached for that user, together with the messages it held.
 */
package com.fenranex.aconyx.mcf.chat;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChatSessionParser  extends DefaultHandler{

	private ChatMessage tmpMsg;
	/**
	 * Buddy text is stored only once some LatestMessage has begun, and the value carries over to
	 * the next LatestMessage if that one has no Buddy.
	 */
	private String remoteUserId;	
	private StringBuilder tmpVal;
	private static String TAG = "ChatSessionParser";
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// reset
		if (qName.equalsIgnoreCase("LatestMessage")) {
			tmpMsg = new ChatMessage();
		}
		if (qName.equalsIgnoreCase("Buddy")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("Content")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("Timestamp")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("Type")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("Direction")) {
			tmpVal = new StringBuilder();
		}
		
	}
	@Override
	public void endElement(String s, String s1, String element)
			throws SAXException {
		// One else-if chain, so each end tag is handled by at most one branch.
		if (element.equalsIgnoreCase("Buddy")) {
			if(tmpMsg != null){
			remoteUserId = tmpVal.toString();
			LogAdapter.debug(TAG, "buddy :: "+tmpVal.toString());
			}
		} else if (element.equalsIgnoreCase("Content")) {
			if(tmpMsg != null ){
			tmpMsg.setMessage(tmpVal.toString());	
			LogAdapter.debug(TAG, "content :: "+tmpVal.toString());
			}
		} else if (element.equalsIgnoreCase("Timestamp")) {
			tmpMsg.setTimestamp(Long.parseLong(tmpVal.toString()));
			LogAdapter.debug(TAG, "timestamp :: "+tmpVal.toString());
		} else if (element.equalsIgnoreCase("Type")) {
			tmpMsg.setType(tmpVal.toString());
			LogAdapter.debug(TAG, "type :: "+tmpVal.toString());
		}else if (element.equalsIgnoreCase("Direction")) {
			
			ChatMessage.MessageStatus dir = null;
			try{
				 // Same rule as in the history parser: unknown or differently cased text becomes
				 // DELIVERED_MESSAGE.
				 dir = ChatMessage.MessageStatus.valueOf(tmpVal.toString());
			}catch(Exception e){
				LogAdapter.trace("Cant convert to message status :: " + tmpVal.toString() , e);
				dir = ChatMessage.MessageStatus.DELIVERED_MESSAGE;
			}
			tmpMsg.setDirection(dir);
			LogAdapter.debug(TAG, "Direction :: " + tmpVal);
		}else if (element.equalsIgnoreCase("LatestMessage")) {
			ChatSession cs = new ChatSession();
			Contact recipient = MCController.getInstance().getRemoteUser(remoteUserId);
			cs.getIMMessages().add(tmpMsg);
			cs.setRecipient(recipient);
			LogAdapter.debug(TAG + ".LatestMessage" , "Adding session in cache:: " + cs + " to user id :: " + remoteUserId);
			// Keyed by the id of the recipient returned by the controller, not by the raw Buddy
			// text.
			MCController.getInstance().getChatHashMap().put(recipient.getUserId(), cs);
		}
		
	}
	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		// Appends each text chunk to the open buffer; chunks outside a tracked element go to the
		// last buffer and are dropped when the next tracked element starts.
		if(tmpVal != null){
			for (int x = i; x < i + j; x++) {
				tmpVal.append(ac[x]);
			}		
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();
	}
}
