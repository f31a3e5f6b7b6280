/*
 * Rebuilds a PagerSelection from a parcel through its Parcel constructor and makes typed arrays
 * for it.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

class PagerSelectionCreator implements Parcelable.Creator<PagerSelection> {
    @Override
    public PagerSelection createFromParcel(Parcel in) {
        return new PagerSelection(in);
    }

    @Override
    public PagerSelection[] newArray(int size) {
        return new PagerSelection[size];
    }
}
