package com.belrazo.binder.ui.annotation.pageview.listener;

import com.quabeza.SvgElement;

/**
 * The shapes of a page as the select and eraser tools see them, in view coordinates.
 */
public interface TouchTarget {
    /** The topmost shape at (x, y), or null. */
    SvgElement findElement(float x, float y);

    void onShapeErased(SvgElement element);
}
