package com.belrazo.binder.ui.annotation.pageview.listener;

import com.quabeza.SvgElement;

/**
 * Told of each shape a drawing tool completes.
 */
public interface ToolListener {
    void onShapeFinished(SvgElement element);
}
