/*
 * A meeting participant backed by a roster item. Identity, role and session flags are read as SDK
 * properties on each call, and the audio, phone and video statuses are derived from them. The VoIP
 * status reported for the current user is the exception: it is local state set through
 * setVoipStatus, not a property.
 */
package com.belrazo.binder.content;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;

public class RosterParticipant extends EntityBase implements Participant {

    private final int flagNone = 0;
    private final int flagAudio = 1;
    private final int flagVideo = 2;
    private final int flagShare = 4;
    private final int flagRecord = 8;
    /**
     * getVoipStatus returns this only when isMyself is true. It stays None until setVoipStatus is
     * called.
     */
    private VoipStatus voipStatus = VoipStatus.None;
    private CallInStatus callInStatus = CallInStatus.None;

    public RosterParticipant(MxBinderSdk sdk, String objectId, String id) {
        super(sdk, objectId, id);
    }

    @Override
    public String getParticipantId() {
        return getPropertyString("id");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBool("is_myself");
    }

    @Override
    public String getOrgId() {
        return getPropertyString("org_id");
    }

    @Override
    public int getTag(){
        // A tag that does not parse as an integer, null included, gives 0. For example, "12" gives
        // 12 and "abc" gives 0.
        String tag = getPropertyString("roster_tag");
        try{
            return Integer.valueOf(tag);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public boolean isPureCallinUser(){
        return getPropertyBool("is_pure_telephony_roster");
    }
    @Override
    public VoipStatus getVoipStatus() {
        // For the current user, the locally held status overrides the session properties.
        if (isMyself()) {
            return voipStatus;
        }

        // A participant outside the VoIP session reports None even if the muted flag is set.
        if (!isInVoipSession()) {
            // Not in VOIP session
            return VoipStatus.None;
        }

        if (isVoipMuted()) {
            return VoipStatus.Mute;
        }

        return VoipStatus.Unmute;
    }

    @Override
    public CallInStatus getCallInStatus() {
        // A participant outside a telephony session reports None whatever the muted flag says.
        if (!isInTelephonySession()) {
            // Not in Phone session
            return CallInStatus.None;
        }

        if (isTelephoneMuted()) {
            return CallInStatus.Mute;
        }

        return CallInStatus.Unmute;
    }

    public void setVoipStatus(VoipStatus voipStatus) {
        this.voipStatus = voipStatus;
    }

    @Override
    public VideoStatus getVideoStatus() {
        if (isInVideoSession()) {
            // The broadcast flag decides the camera state: in the session and broadcasting gives
            // InCameraOn, and in the session without broadcasting gives InCameraOff.
            return isBroadcast() ? VideoStatus.InCameraOn : VideoStatus.InCameraOff;
        }

        return VideoStatus.NotIn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        // Every field is a separate property lookup, so without an SDK this prints nulls, false
        // and 0.
        sb.append("RosterId=").append(this.getParticipantId())
                .append(" identityId=").append(this.getIdentifyId())
                .append(" email=").append(this.getEmail())
                .append(" isPresenter=").append(this.isPresenter())
                .append(" isHost=").append(this.isHost())
                .append("orgId=").append(this.getOrgId())
                .append(" ssrc=").append(this.getSsrc() + "]");
        return sb.toString();
    }

    @Override
    public String getIdentifyId() {
        return getPropertyString("unique_id");
    }

    public boolean isInVoipSession() {
        return getPropertyBool("is_in_voip_session");
    }

    public boolean isInTelephonySession() {
        return getPropertyBool("is_in_telephony_Session");
    }

    public boolean isTelephoneMuted() {
        return getPropertyBool("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        return getPropertyBool("is_voip_muted");
    }

    public boolean isInVideoSession() {
        return getPropertyBool("is_in_video_session");
    }

    public boolean isBroadcast() {
        return getPropertyBool("is_broadcast");
    }

    public boolean isPresenter() {
        return getPropertyBool("is_presenter");
    }

    public boolean isHost() {
        return getPropertyBool("is_host");
    }

    public String getEmail() {
        return getPropertyString("email");
    }

    public long getSsrc() {
        return getPropertyLong("ssrc");
    }

    /**
     * Reads the id property without building an entity, and returns null if the SDK, item id or
     * roster id is null.
     */
    public static String getParticipantIdOf(MxBinderSdk sdk, String itemId, String rosterId) {
        if (sdk != null && itemId != null && rosterId != null) {
            return sdk.getPropertyStringValue(itemId, rosterId, "id");
        }

        return null;
    }
}
