/*
 * Holds one chat message and defines its identity and order: equality and hash cover all five
 * fields, and ordering is by timestamp, which ChatSession uses when it sorts its list.
 */
package com.fenranex.aconyx.mcf.chat;

import java.util.concurrent.TimeUnit;

public class ChatMessage implements Comparable<ChatMessage>{

	private String message;
	private MessageStatus direction;
	private int response;
	private long timestamp;
	private String type;

	/**
	 * The parsers map Direction text to these constants by exact name.
	 */
	public enum MessageStatus{
		SENT_MESSAGE , DELIVERED_MESSAGE , RECEIVED_MESSAGE , WAITING_MESSAGE , FAILED_MESSAGE;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public MessageStatus getDirection() {
		return direction;
	}

	public void setDirection(MessageStatus direction) {
		this.direction = direction;
	}

	public void setTimestamp(long time) {
		this.timestamp = time;

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}
	@Override
	public int compareTo(ChatMessage another) {
		
		
		long ts = timestamp;
		long t2 = another.timestamp;
		
		// Comparing whole days first means the millisecond difference below is only cast when both
		// times fall on the same day, where it is under 86,400,000 and fits an int; e.g.
		// 86,400,000 against 86,399,999 gives 1 - 0 = 1 from this step.
		int i = (int) (TimeUnit.MILLISECONDS.toDays(ts) - TimeUnit.MILLISECONDS
				.toDays(t2));
	    
		if(i != 0)
			return i;
		return (int)(ts-t2);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Direction takes part in equality, so the same text at the same time with a different
		// status counts as a different message.
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + response;
		// Folds the 64-bit timestamp into 32 bits by xoring its high and low halves.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChatMessage other = (ChatMessage) obj;
		if (direction != other.direction) {
			return false;
		}
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		if (response != other.response) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return "ChatMessage [message=" + message + ", direction=" + direction
				+ ", response=" + response + ", timestamp=" + timestamp
				+ ", type=" + type + "]";
	}


}
