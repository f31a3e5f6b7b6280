package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Rect;

/**
 * What a touch did: whether it was used, whether to redraw (dirtyRect, or all when null) and
 * whether to show the selection.
 */
public class ToolResult {
    public boolean handled;
    public boolean needsRedraw;
    public boolean showSelection;
    public Rect dirtyRect;

    public ToolResult(boolean handled, boolean needsRedraw, boolean showSelection) {
        this.handled = handled;
        this.needsRedraw = needsRedraw;
        this.showSelection = showSelection;
    }
}
