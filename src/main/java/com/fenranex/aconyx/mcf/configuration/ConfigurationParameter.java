/*
 * Holds one configuration setting: its key, label, display mode text, numeric category, current
 * value and any allowed option values. ConfigurationAdapter fills it through the full constructor
 * when parsing a server reply. When reading rows back from the database it uses the no-arg
 * constructor plus setters, and the option values stay null.
 */
package com.fenranex.aconyx.mcf.configuration;

public class ConfigurationParameter {

	/**
	 * Categories match the server arrays: user-read-only 1, user-editable 2, hidden-parameter 3,
	 * server-only-parameter 4, license-parameter 5; this number is what gets stored in the
	 * database.
	 */
	public static final int READ_ONLY_PARAMETER = 1;
	public static final int EDITABLE_PARAMETER = 2;
	public static final int HIDDEN_PARAMETER = 3;
	public static final int SERVER_PARAMETER = 4;
	public static final int LICENSE_PARAMETER = 5;

	public static final int DISPLAY_TYPE_COMBO = 1;
	public static final int DISPLAY_TYPE_DROPDOWN = 2;
	public static final int DISPLAY_TYPE_TEXTFIELD = 3;
	public static final int DISPLAY_TYPE_BOOLEAN = 4;
	private String mId;
	private String mDisplayName;
	/**
	 * Kept as text from the server's editable-mode field, not as one of the DISPLAY_TYPE ints.
	 */
	private String mDisplayType;
	private int mParameterType;
	private String mValue;
	private String[] mPreDefinedValues;

	public ConfigurationParameter(String id, String displayName, String displayType, int parameterType, String value, String[] predefinedValues) {
		mId = id;
		mDisplayName = displayName;
		mDisplayType = displayType;
		mParameterType = parameterType;
		mValue = value;
		mPreDefinedValues = predefinedValues;
	}

	public ConfigurationParameter() {
		super();
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getDisplayType() {
		return mDisplayType;
	}

	public void setDisplayType(String mDisplayType) {
		this.mDisplayType = mDisplayType;
	}

	public int getParameterType() {
		return mParameterType;
	}

	public void setParameterType(int mParameterType) {
		this.mParameterType = mParameterType;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
	}

	public String[] getPreDefinedValues() {
		return mPreDefinedValues;
	}

	public void setPreDefinedValues(String[] mPreDefinedValues) {
		this.mPreDefinedValues = mPreDefinedValues;
	}
}
