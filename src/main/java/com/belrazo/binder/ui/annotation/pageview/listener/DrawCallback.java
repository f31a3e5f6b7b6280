package com.belrazo.binder.ui.annotation.pageview.listener;

import com.quabeza.SvgElement;

/**
 * Told when the select tool has moved a shape.
 */
public interface DrawCallback {
    void onShapeMoved(SvgElement element);
}
