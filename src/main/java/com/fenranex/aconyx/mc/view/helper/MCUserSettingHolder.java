/*
 * Holds one configuration parameter under a key chosen by the caller. The constructor reads the
 * id, display name, display type, value, parameter type and predefined values once from the
 * ConfigurationParameter. Only the key can be changed afterwards, through setKey.
 */
package com.fenranex.aconyx.mc.view.helper;

import com.fenranex.aconyx.mcf.configuration.ConfigurationParameter;

public class MCUserSettingHolder {

    private String mUserID;
    private String mDisplayName;
    private String mDisplayType;
    private String mValue;
    private int    mParameterType;
    private String mKey;
    private String[] mPreDefinedValues;

    public MCUserSettingHolder(String key,ConfigurationParameter param) {
        mUserID = param.getId();
        mDisplayName = param.getDisplayName();
        mDisplayType = param.getDisplayType();
        mValue = param.getValue();
        mParameterType = param.getParameterType();
        // The array reference is stored as received, so any change to its elements is visible
        // through getPredefinedValue.
        mPreDefinedValues = param.getPreDefinedValues();
        mKey=key;
    
    }

    public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getUserID() {
        return mUserID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDisplayType() {
        return mDisplayType;
    }

    public String getValue() {
        return mValue;
    }

    public int getParameterType() {
        return mParameterType;
    }

    public String[] getPredefinedValue() {
        return mPreDefinedValues;
    }

}
