// Stand-in for android.net.sip.SipProfile (absent from android-all): a parsed SIP contact with its
// user name and display name (the server domain is not kept: no caller reads it), built with SipProfile.Builder.
package android.net.sip;

public class SipProfile {
    private String mUserName, mDisplayName;

    public String getUserName() { return mUserName; }
    public String getDisplayName() { return mDisplayName; }

    public static class Builder {
        private final SipProfile mProfile = new SipProfile();

        public Builder(String username, String serverDomain) {
            mProfile.mUserName = username;
        }

        public Builder setDisplayName(String displayName) {
            mProfile.mDisplayName = displayName;
            return this;
        }

        public SipProfile build() { return mProfile; }
    }
}
