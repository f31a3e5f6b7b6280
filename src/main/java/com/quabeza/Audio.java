package com.quabeza;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * An audio clip placed on the page at (x, y); it has no drawn area.
 */
public class Audio extends SvgElement {
    private float x, y;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgAudio;
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.AudioBubble;
    }
}
