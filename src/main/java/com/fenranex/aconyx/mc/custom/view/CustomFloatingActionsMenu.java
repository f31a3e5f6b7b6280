/*
 * Floating actions menu that consumes touch events on its own area only while expanded, and
 * otherwise leaves them unhandled.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class CustomFloatingActionsMenu extends FloatingActionsMenu {
    public CustomFloatingActionsMenu(Context context) {
        super(context);
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Super is never called, so the base menu's touch handling never runs here; returning false
     * while collapsed lets the parent handle the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume touches only while the menu is expanded
        return isExpanded();
    }
}
