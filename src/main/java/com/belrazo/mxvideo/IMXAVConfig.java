/*
 * Holds the shared constants, enums and plain data classes that the video provider and its native
 * side exchange: session statuses, video sizes, remote quality levels, camera types, speaker
 * modes, roster entries, join settings and proxy settings. Each enum carries an int code, and the
 * screen density is read once when the interface is initialised.
 */
package com.belrazo.mxvideo;

import android.content.res.Resources;

public interface IMXAVConfig 
{
    /**
     * These session codes use the same numbers, 0 to 4, as MXAVVideoStatus.
     */
    int kAVSessionStatusNone = 0;
    int kAVSessionStatusJoining = 1;
    int kAVSessionStatusJoined = 2;
    int kAVSessionStatusLeaving = 3;
    int kAVSessionStatusLeft = 4;
    
    /**
     * MXAVProvider turns native ints into this enum by position in values(), not by getValue(), so
     * the declaration order must keep matching the codes; for example, 2 picks the third constant,
     * kAVVideoStatusJoined.
     */
    public enum MXAVVideoStatus
    {
        kAVVideoStatusUnspecified(0),
        kAVVideoStatusJoining(1),
        kAVVideoStatusJoined(2),
        KAVVideoStatusLeaving(3),
        KAVVideoStatusLeft(4);
        
        private int mValue = 0;
        private MXAVVideoStatus(int value) 
        {
            mValue = value;
        }
        
        public int getValue()
        {
            return this.mValue;
        }
    }
    
    /**
     * These use the same numbers as the MXAVVideoSize codes; startMyVideo takes a plain int rather
     * than the enum.
     */
    public int MX_VIDEOSIZE_90P = 0;
    public int MX_VIDEOSIZE_180P = 1;
    public int MX_VIDEOSIZE_360P = 2;
    
    public enum MXAVVideoSize
    {
        SIZE_90P(0),
        SIZE_180P(1),
        SIZE_360P(2);
        
        private int code = 0;
        private MXAVVideoSize(int code) 
        {
            this.code = code;
        }
        
        public int getValue()
        {
            return this.code;
        }
    }
    
    public enum MXAVMeetVideoQuality
    {
        Low(0),
        Standard(1),
        High(2),
        HD(3);
        
        private int code = 0;
        private MXAVMeetVideoQuality(int code) 
        {
            this.code = code;
        }
        
        public int getValue()
        {
            return this.code;
        }
    }
    
    public enum MXAVCameraType
    {
        INVALID(-1),
        FRONT(0),
        BACK(1);
        
        private int code = -1;
        private MXAVCameraType(int code) 
        {
            this.code = code;
        }
        
        public int getValue()
        {
            return this.code;
        }
    }
    
    public enum MXAVActiveSpeakerMode
    {
        Pin(0),
        ActiveSpeaker(1),
        SpotlightedVideo(2);
        
        private int code = 0;
        private MXAVActiveSpeakerMode(int code) 
        {
            this.code = code;
        }
        
        public int getValue()
        {
            return this.code;
        }
    }
    
    /**
     * toString wraps rosterId in String.valueOf, and StringBuilder.append writes a null String as
     * "null", so missing fields never throw; an entry with id r1, name Ann Lee, first name Ann and
     * last name Lee prints r1 Ann Lee[Ann:Lee].
     */
    class MXRoster
    {
        public String rosterId;
        public String name;
        public String firstName;
        public String lastName;
        public int vcState;
        public int acState;
        public boolean isHost;
        public boolean isPresenter;

        @Override
		public String toString() 
        {
            return new StringBuilder(String.valueOf(rosterId)).append(" ").append(name).append("[").append(firstName).append(":").append(lastName).append("]").toString();
        }
    }
    
    /**
     * Passed as an object to NJoinVideo, so quality goes across as the enum itself rather than its
     * int code.
     */
    class MXAVVideoConfConfig 
    {
        public String    token;
        public String    meetId;
        public String    serverAddr;
        public int       udpPort;
        public int       tcpPort;
        public String    rosterId;
        public MXAVMeetVideoQuality quality;
        public boolean   isPresenter;
        public boolean   isBroadcast;       // If true, the video call runs in "broadcast" mode
    }
    
    /**
     * The density of screen. This value is the same as the returned value by DisplayMetrics in Java code.
     */
    public final static float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;
    
    /**
     * The string fields start as empty strings, so an instance with only its flags set carries no
     * null text.
     */
    public static class MXNetworkProxy
    {
        public boolean   httpEnabled;
        public boolean   httpsEnabled;
        public boolean   socket5Enabled;
        public boolean   authorization;

        public String    proxy = "";
        public int       port;
        public String    name = "";
        public String    pass = "";
    }
    
}
