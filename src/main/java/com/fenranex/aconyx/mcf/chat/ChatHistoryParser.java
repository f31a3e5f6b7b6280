/*
 * Collects one remote user's chat history and merges it into that user's cached chat session. As a
 * SAX handler it builds one ChatMessage per Message element from the text of its Content,
 * Timestamp, Type and Direction children, and gathers them in a list. When the document ends, the
 * merge is posted to the main thread. There the session's list is rebuilt from the history plus
 * older entries newer than the parser's creation time. The session must already be in the
 * controller's chat map under the number given to the constructor, or nothing is merged.
 */
package com.fenranex.aconyx.mcf.chat;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChatHistoryParser extends DefaultHandler {
	/**
	 * Messages in document order, added as each Message element closes; refill reads it once
	 * parsing is done.
	 */
	private ArrayList<ChatMessage> chatHistoryItems;
	private ChatMessage tmpMsg;
	private StringBuilder tmpVal;
	private String remoteUserNum;
	private static String TAG = "MCChatHistoryParser";
	// made just before the history is asked for: a message of the session newer than this may be missing from it
	private final long askedAt = System.currentTimeMillis();
	
	public ChatHistoryParser(String remoteUserNum) {
		chatHistoryItems = new ArrayList<ChatMessage>();
		this.remoteUserNum = remoteUserNum;	
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// reset
		if (qName.equalsIgnoreCase("Message")) {
			tmpMsg = new ChatMessage();
		}
		if (qName.equalsIgnoreCase("Content")) {
			// Each tracked child starts a fresh buffer, so the text gathered by characters()
			// belongs only to the element now open.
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

	// Called when tag closing
	@Override
	public void endElement(String s, String s1, String element)
			throws SAXException {
		if (element.equalsIgnoreCase("Message")) {
			chatHistoryItems.add(tmpMsg);
			tmpMsg = null;
		}
		if (element.equalsIgnoreCase("Content") && tmpMsg != null) {
			tmpMsg.setMessage(tmpVal.toString());
			LogAdapter.debug("Chat History", "chat history content "  +  tmpVal.toString());
		}
		if (element.equalsIgnoreCase("Timestamp")) {
			tmpMsg.setTimestamp(Long.parseLong(tmpVal.toString()));
			LogAdapter.debug("Chat History", "chat history Timestamp "  +  tmpVal.toString());

		}
		if (element.equalsIgnoreCase("Type")) {
			tmpMsg.setType(tmpVal.toString());
			LogAdapter.debug("Chat History", "chat history Type "  +  tmpVal);
		}
		if (element.equalsIgnoreCase("Direction")) {
			
			ChatMessage.MessageStatus dir = null;
			try{
				 // valueOf needs the exact constant name, e.g. "SENT_MESSAGE"; any other text,
				 // such as "sent", falls back to DELIVERED_MESSAGE.
				 dir = ChatMessage.MessageStatus.valueOf(tmpVal.toString());
			}catch(Exception e){
				LogAdapter.trace("Cant convert to message status :: " + tmpVal.toString() , e);
				dir = ChatMessage.MessageStatus.DELIVERED_MESSAGE;
			}
			tmpMsg.setDirection(dir);
			LogAdapter.debug("Chat History", "chat history Direction "  +  tmpVal);
		}
	}

	// Called to get tag characters
	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		if(tmpVal != null){
			// SAX may split one element's text over several calls, so the slice ac[i..i+j) is
			// appended rather than assigned.
			for (int x = i; x < i + j; x++) {
				tmpVal.append(ac[x]);
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		// the screens read and sort the session's list on the main thread: it is refilled there, not on the fetch's thread
		new Handler(Looper.getMainLooper()).post(this::refill);
		super.endDocument();
	}

	private void refill() {
		ChatSession cs = MCController.getInstance().getChatHashMap().get(remoteUserNum); 
		LogAdapter.debug(TAG, "endDocument " + cs);
		if(cs != null && chatHistoryItems != null && chatHistoryItems.size() > 0){
			
			// getIMMessages returns a view over the session's own list, so clearing it empties the
			// session; this copy keeps the old entries for the second loop.
			ArrayList<ChatMessage> listed = new ArrayList<ChatMessage>(cs.getIMMessages());
			cs.getIMMessages().clear();
			for(ChatMessage msg : chatHistoryItems){
				
				// contains uses ChatMessage.equals over all fields, so an identical entry repeated
				// in the history is added only once.
				if(msg != null &&  !cs.getIMMessages().contains(msg)){
					cs.getIMMessages().add(msg);
					LogAdapter.debug(TAG,"Added chatHistoryItem :: " + msg);
				}
				
				// The object already in the session list is the one changed, so the flip to
				// RECEIVED_MESSAGE shows there and also takes part in later contains checks.
				if(msg != null &&  msg.getDirection().compareTo(ChatMessage.MessageStatus.WAITING_MESSAGE) == 0){
					LogAdapter.debug(TAG,"Marking msg as RECIEVED  .. " + msg);
					msg.setDirection(ChatMessage.MessageStatus.RECEIVED_MESSAGE);
				}
			}
			// the history was asked for before these arrived (the fetches overlap and end in any order): they stay
			for(ChatMessage msg : listed){
				if(msg.getTimestamp() > askedAt && !cs.getIMMessages().contains(msg)){
					cs.getIMMessages().add(msg);
				}
			}
		}
	}
}
