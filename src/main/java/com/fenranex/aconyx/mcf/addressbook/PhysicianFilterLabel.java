/*
 * Holds the same kind of label data as CustomLabel, with name, colour id, type, and background and
 * remove-icon resource ids, but its id is a String. It is a plain holder: it is not a
 * ContactLabel, is not Parcelable and has no ordering.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class PhysicianFilterLabel {

	private String mLabelName;
	private String mLabelId;
	private int mLabelColorId;

	private int mLabelBgResId;
	private int mLabelRemoveIconResId;
	private int mLabelType;

	public PhysicianFilterLabel() {
	}

	/**
	 * Argument order is type first, then name, then id. The empty constructor leaves the strings
	 * null and the ints 0.
	 */
	public PhysicianFilterLabel(int type, String name, String id,
			int labelColorId, int labelbgResId, int removeResId) {
		mLabelId = id;
		mLabelName = name;
		mLabelType = type;
		mLabelColorId = labelColorId;
		mLabelBgResId = labelbgResId;
		mLabelRemoveIconResId = removeResId;
	}

	public int getLabelType() {
		return mLabelType;
	}

	public void setLabelType(int mLabelType) {
		this.mLabelType = mLabelType;
	}

	public void setLabelBackgroundResId(int mLabelBgResId) {
		this.mLabelBgResId = mLabelBgResId;
	}

	public int getLabelBackgroundResId() {
		return mLabelBgResId;
	}

	public void setLabelRemoveIconResId(int mLabelRemoveIconResId) {
		this.mLabelRemoveIconResId = mLabelRemoveIconResId;
	}

	public int getLabelRemoveIconResId() {
		return mLabelRemoveIconResId;
	}

	public String getLabelId() {
		return mLabelId;
	}

	public void setLabelId(String mLabelId) {
		this.mLabelId = mLabelId;
	}

	public String getLabelName() {
		return mLabelName;
	}

	public void setLabelName(String mLabelName) {
		this.mLabelName = mLabelName;
	}

	public void setLabelColorId(int colorId) {
		this.mLabelColorId = colorId;
	}

	public int getLabelColorId() {
		return mLabelColorId;
	}

}
