/*
 * Holds the public style fields of a text annotation; getTypeface turns the bold and italic flags
 * and the font family into an Android Typeface.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;

/**
 * Text style of a text annotation.
 */
public class TagData {
    public Integer fillColor;
    public Integer strokeColor;
    public float strokeWidth;
    public boolean bold;
    public boolean italic;
    public String fontFamily;
    public float fontSize;
    public String textAlign;

    public Typeface getTypeface() {
        // Example: bold and italic both true give BOLD_ITALIC.
        int style = bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
        return Typeface.create(fontFamily, style);
    }
}
