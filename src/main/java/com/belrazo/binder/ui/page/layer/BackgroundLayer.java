/*
 * An ImageView for a page's background image, with only the two standard view constructors.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The background image of a page.
 */
public class BackgroundLayer extends ImageView {
    public BackgroundLayer(Context context) {
        super(context);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
