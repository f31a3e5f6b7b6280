// Stand-in for the amsip SDK's SipAccount: the SIP account (server, user, credentials, transport)
// AmsipService registers with.
package com.beldanix.amsip;

public class SipAccount {
    private String domain, userDomain, userid, passwd, identity, outboundProxy, transport, displayName;
    private int port, registerInterval;
    private boolean echoCancellation, multipleDomainSupport, rport;

    public String getDomain() { return domain; }
    public void setDomain(String v) { domain = v; }
    public String getUserDomain() { return userDomain; }
    public void setUserDomain(String v) { userDomain = v; }
    public String getUserid() { return userid; }
    public void setUserid(String v) { userid = v; }
    public String getPasswd() { return passwd; }
    public void setPasswd(String v) { passwd = v; }
    public String getIdentity() { return identity; }
    public void setIdentity(String v) { identity = v; }
    public String getOutboundProxy() { return outboundProxy; }
    public void setOutboundProxy(String v) { outboundProxy = v; }
    public String getTransport() { return transport; }
    public void setTransport(String v) { transport = v; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String v) { displayName = v; }
    public int getPort() { return port; }
    public void setPort(int v) { port = v; }
    public int getRegisterInterval() { return registerInterval; }
    public void setRegisterInterval(int v) { registerInterval = v; }
    public boolean isEchoCancellation() { return echoCancellation; }
    public void setEchoCancellation(boolean v) { echoCancellation = v; }
    public boolean isMultipleDomainSupport() { return multipleDomainSupport; }
    public void setMultipleDomainSupport(boolean v) { multipleDomainSupport = v; }
    public boolean isRportEnable() { return rport; }
    public void setEnableRport(boolean v) { rport = v; }

    /** True when everything a REGISTER needs is set. */
    public boolean isDefined() {
        return set(domain) && set(userid) && set(passwd) && set(identity) && set(transport) && registerInterval > 0;
    }

    private static boolean set(String s) { return s != null && s.length() > 0; }
}
