package com.fenranex.aconyx.mcf.sip;

/**
 * A SIP header (or URI parameter) as a name and value, e.g. X-Conference-Id: 42.
 */
public class SipHeader {

	private final String mName;
	private final String mValue;

	public SipHeader(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
