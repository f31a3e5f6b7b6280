/*
 * Rebuilds a PagerBookmark from a parcel through its Parcel constructor and makes typed arrays for
 * it.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

class PagerBookmarkCreator implements Parcelable.Creator<PagerBookmark> {
    @Override
    public PagerBookmark createFromParcel(Parcel in) {
        return new PagerBookmark(in);
    }

    @Override
    public PagerBookmark[] newArray(int size) {
        return new PagerBookmark[size];
    }
}
