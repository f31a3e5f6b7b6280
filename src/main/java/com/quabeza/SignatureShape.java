/*
 * Variant of the image element for signatures. It reports the Signature tool, fills its handles
 * with the inactive handle paint, and reports 30 handles.
 */
package com.quabeza;

import android.graphics.Paint;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

public class SignatureShape extends SvgImageElement {
    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Signature;
    }

    @Override
    protected Paint getHandleFillPaint() {
        return getInactiveHandlePaint();
    }

    @Override
    public int getHandleCount() {
        return 30;
    }
}
