/*
 * A session member: its ids, org and tag, whether it joined only by phone, and the state of its
 * VoIP audio, phone call-in and video.
 */
package com.belrazo.meetsdk;

/**
 * A member of the meet session.
 */
public interface Participant {
    String getParticipantId();

    boolean isMyself();

    String getOrgId();

    int getTag();

    boolean isPureCallinUser();

    String getIdentifyId();

    VoipStatus getVoipStatus();

    CallInStatus getCallInStatus();

    VideoStatus getVideoStatus();

    enum VoipStatus {None, Mute, Unmute}

    enum CallInStatus {None, Mute, Unmute}

    /**
     * Separates not being in video from being in video with the camera on or off.
     */
    enum VideoStatus {NotIn, InCameraOn, InCameraOff}
}
