/*
 * Holds a location's id, code and name, all as strings, with getters and setters and no ordering
 * or equality of its own.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class Location{
	
	private String mLocationCode;
	private String mLocationId;
	private String mLocationName;
	
	/**
	 * Argument order is id, code, name, and all three are strings, so swapped arguments are not
	 * caught by the compiler.
	 */
	public Location(String mLocationId,
			String mLocationCode, String mLocationName) {
		this.mLocationId = mLocationId;
		this.mLocationCode = mLocationCode;
		this.mLocationName = mLocationName;
	}



	public String getLocationId() {
		return mLocationId;
	}

	public void setLocationId(String mLocationId) {
		this.mLocationId = mLocationId;
	}

	public String getLocationCode() {
		return mLocationCode;
	}

	public void setLocationCode(String mLocationCode) {
		this.mLocationCode = mLocationCode;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public void setLocationName(String mLocationName) {
		this.mLocationName = mLocationName;
	}

}
