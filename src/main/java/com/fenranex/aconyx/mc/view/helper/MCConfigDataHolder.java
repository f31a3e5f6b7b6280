/*
 * Holds one configuration entry: display text, logo URL and logo name, an order number and a
 * default visibility flag, all set once in the constructor and read through getters.
 */
package com.fenranex.aconyx.mc.view.helper;

public class MCConfigDataHolder {
    private final String mLogoName;
    private final String mCentreMiddleText;
    private final int mOrder;
    private boolean mDefaultVisible;
    private final String mLogoUrl;

    /**
     * The logoId argument is stored as the logo name, and the argument order (text, URL, id)
     * differs from the field order, so callers must follow the parameter list.
     */
    public MCConfigDataHolder(String middleText, String logoUrl,
            String logoId, int order, boolean DefaultVisible) {
        mLogoName = logoId;
        mCentreMiddleText = middleText;
        mOrder = order;
        mDefaultVisible = DefaultVisible;
        mLogoUrl = logoUrl;
    }

    public String getLogoName() {
        return mLogoName;
    }

    public String getCentreMiddleText() {
        return mCentreMiddleText;
    }

    public int getOrder() {
        return mOrder;
    }

    public boolean getDefaultVisibility() {
        return mDefaultVisible;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }
}
