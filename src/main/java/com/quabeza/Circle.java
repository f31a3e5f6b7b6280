package com.quabeza;

/**
 * An SVG circle: an ellipse with equal radii.
 */
public class Circle extends SvgEllipse {
    public void setCx(float cx) {
        setCenterX(cx);
    }

    public void setCy(float cy) {
        setCenterY(cy);
    }

    public void setR(float r) {
        setRadiusX(r);
        setRadiusY(r);
    }

    @Override
    public ElementType getType() {
        return ElementType.svgCircle;
    }
}
