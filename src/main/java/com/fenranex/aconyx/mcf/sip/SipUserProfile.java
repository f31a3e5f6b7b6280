package com.fenranex.aconyx.mcf.sip;

/**
 * This class contains all basic information required for sip registration.
 */

public class SipUserProfile {

    /** The user id. */
	private String mUserId;

	/** The password. */
	private String mPassword = DEFAULT_PASSWORD;
	
	/** The server. */
	private String mServer;
	
	/** Optional user domain */
	private String mUserDomain;
	
	/** Optional outbound proxy */
	private String mOutboundProxy;
	
	/**
	 * The port may be left empty. Default port to be used is 5060 in such case.
	 */
	private int mPort = DEFAULT_PORT;
	
	/**
	 * The transport layer address over which the connection to the
	 * service provider can be established. The primary available layers
	 * are UDP and TCP.
	 */
	private String mTransport = DEFAULT_TRANSPORT;
	
	/** Optional display Name */
	private String mDisplayName;
	

	/** Default port for sip SipProfile. */
	private static final int DEFAULT_PORT = 5060;

	/** Default transport for SipProfile. */
	private static final String DEFAULT_TRANSPORT = "tcp";
	
	/** Default password for sip SipProfile. */
	private static final String DEFAULT_PASSWORD = "q";
	
	
	/** Constructor. */
	public SipUserProfile() {
	}
	
	/** @return User id. */
	public String getUserId() {
		return mUserId;
	}

	/** @param pUserId The user id to set */
	public void setUserId(String pUserId) {
		mUserId = pUserId;
	}

	/** @return Password. 
	 * If not set, default will be "q".
	 */
	public String getPassword() {
		// Null or empty falls back to "q", so the getter never returns null or an empty string.
		return mPassword == null || mPassword.length() == 0 ? DEFAULT_PASSWORD : mPassword;
	}

	/** @param pPassword The password to set */
	public void setPassword(String pPassword) {
		mPassword = pPassword;
	}

	/** @return The server. */
	public String getServer() {
		return mServer;
	}

	/** @param pServer The server to set */
	public void setServer(String pServer) {
		mServer = pServer;
	}

	/** @return The port. */
	public int getPort() {
		return mPort;
	}

	/** @param pPort The port to set */
	public void setPort(int pPort) throws SipException{
		// Unlike SipManager, which silently resets an out-of-range port to 5060, this setter
		// rejects it with SipException and leaves the current value unchanged.
		if ((pPort < 1000) || (pPort > 65535)) {
			throw new SipException("Incorrect port: " + pPort);
		}
		mPort = pPort;
	}

	/** @return The transport. */
	public String getTransport() {
		return mTransport;
	}

	/** @param pTransport The transport to set */
	public void setTransport(String pTransport) throws SipException {
		// Only tcp and udp are accepted, case ignored, and the given casing is kept. A null
		// argument throws NullPointerException, not SipException.
		if (pTransport.equalsIgnoreCase("tcp") || pTransport.equalsIgnoreCase("udp")) {
			mTransport = pTransport;
		} else {
			throw new SipException("Incorrect transpoprt: " + pTransport);
		}
	}

	/** @return The user domain */
	public String getUserDomain() {
		return mUserDomain;
	}

	/** @param pUserDomain The user domain */
	public void setUserDomain(String pUserDomain) {
		this.mUserDomain = pUserDomain;
	}

	/** @param pOutboundProxy The outbound proxy */
	public void setOutboundProxy(String pOutboundProxy) {
		mOutboundProxy = pOutboundProxy;
	}

	/** @return The outbound proxy */
	public String getOutboundProxy() {
		return mOutboundProxy;
	}

	/** @return Return the Display Name*/
	public String getDisplayName() {
		return mDisplayName;
	}

	/** @param pDisplayName The Display Name to set */
	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}
	
	
}
