package com.fenranex.aconyx.mc.view.helper;

/**
 * This class used to hold a contact field name
 * 
 * 
 */
public class AllContactDataHolder {

	/**
	 * Set once in the constructor and never changed; holds null if the caller passes null.
	 */
	private String mContactFieldName;

	/**
	 * Instantiates a new contact data holder.
	 * 
	 * @param contactFieldName the all contact field name
	 */
	public AllContactDataHolder(String contactFieldName) {

		mContactFieldName = contactFieldName;
	}

	/**
	 * To get contact fields
	 * 
	 * @return mContactFieldName
	 */
	public String getContactFieldName() {
		return mContactFieldName;
	}
}
