package com.fenranex.aconyx.mcf.addressbook;

/**
 * Adds a type plus background and remove-icon resource ids to a label. None of these three fields
 * is written by the inherited writeToParcel, so they come back as 0 after parcelling.
 */
public class CustomLabel extends ContactLabel{
	
	public int mLabelBgResId;
	public int mLabelRemoveIconResId;
	public int mLabelType;
	
	public CustomLabel(){}
	
	public CustomLabel(int type,String name, int id, int labelColorId, int labelbgResId, int removeResId){
		super(name, id, labelColorId);
		mLabelType = type;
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

}
