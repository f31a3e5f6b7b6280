package com.quabeza;

/**
 * A freehand stroke whose look comes from its style (opacity, width).
 */
public abstract class SvgStyledElement extends PolylineShape {
}
