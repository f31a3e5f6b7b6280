/*
 * Mutable pair of a participant's identity name and display name, created by ChatWSClient for each
 * entry of a userlist message and handed to ChatListener.onParticipantList.
 */
package com.fenranex.aconyx.mcf.mmcChat;

public class ChatParticipant {

    /**
     * Filled from an entry's "identityName" key; the display name comes from its "name" key.
     */
    private String mIdentityName;
    private String mDisplayName;

    public ChatParticipant(String identityName, String displayName) {
        this.mIdentityName = identityName;
        this.mDisplayName = displayName;
    }

    public String getIdentityName() {
        return mIdentityName;
    }

    public void setIdentityName(String mIdentityName) {
        this.mIdentityName = mIdentityName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }
}
