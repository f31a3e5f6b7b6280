/*
 * Holds a name, id and type for a common group member and orders such holders by name.
 */
package com.fenranex.aconyx.mc.view.helper;

/**
 *  Data holder class for common group members list
 */
public class MCCommonGrpDataHolder implements Comparable<MCCommonGrpDataHolder>{
    
    private String mCommonName;
    private String mCommonId;
    private String mCommonType;
    
    public MCCommonGrpDataHolder(String commonName, String commonId, String commonType) {
        super();
       
        mCommonName = commonName;
        mCommonId = commonId;
        mCommonType = commonType;
    }
    
    public String getCommonName() {
        return mCommonName;
    }

    public String getCommonId() {
        return mCommonId;
    }

    public String getCommonType() {
        return mCommonType;
    }

    @Override
    public int compareTo(MCCommonGrpDataHolder another) {
        // Names compare case-insensitively, so "alice" sorts before "Bob"; if either name is null
        // the pair counts as equal and 0 is returned.
        if (mCommonName != null && another.mCommonName != null) {
            return mCommonName
                    .compareToIgnoreCase(another.mCommonName);
        }
        return 0;
    }
    
}
