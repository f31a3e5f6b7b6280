/*
 * A styled element that reports the highlight tool and starts at opacity 127, about half of the 0
 * to 255 scale.
 */
package com.quabeza;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

public class SvgHighlightElement extends SvgStyledElement {
    public SvgHighlightElement() {
        super();
        setOpacity(127);
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Highlight;
    }
}
