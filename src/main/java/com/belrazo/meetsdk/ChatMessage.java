/*
 * A chat message, made of the participant who sent it and its text.
 */
package com.belrazo.meetsdk;

public interface ChatMessage {
    Participant getSender();

    String getMessage();
}
