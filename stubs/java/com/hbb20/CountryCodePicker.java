// Stand-in for the CountryCodePicker library (com.hbb20:ccp): a spinner over a short list of countries and
// their dial codes, starting on the device's country when listed.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Locale;

public class CountryCodePicker extends Spinner {
    private static final String[] ISO = {"US", "CA", "GB", "IN", "AU", "DE", "FR", "MX", "PH", "CN", "JP", "BR", "ZA", "AE"};
    private static final String[] CODE = {"1", "1", "44", "91", "61", "49", "33", "52", "63", "86", "81", "55", "27", "971"};

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[ISO.length];
        int selected = 0;
        for (int i = 0; i < ISO.length; i++) {
            labels[i] = name(i) + " (+" + CODE[i] + ")";
            if (ISO[i].equals(Locale.getDefault().getCountry())) selected = i;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(selected);
    }

    private static String name(int i) { return new Locale("", ISO[i]).getDisplayCountry(Locale.ENGLISH); }

    private int index() { return Math.max(0, getSelectedItemPosition()); }

    /** This picker has no search box, so there is no keyboard to pop up. */
    public void setKeyboardAutoPopOnSearch(boolean autoPop) { }

    public String getSelectedCountryCodeWithPlus() { return "+" + CODE[index()]; }

    public String getSelectedCountryName() { return name(index()); }
}
