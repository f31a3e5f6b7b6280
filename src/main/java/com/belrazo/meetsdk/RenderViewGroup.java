package com.belrazo.meetsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container the video engine renders a track into.
 */
public class RenderViewGroup extends FrameLayout {
    public RenderViewGroup(Context context) {
        super(context);
    }

    public RenderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
