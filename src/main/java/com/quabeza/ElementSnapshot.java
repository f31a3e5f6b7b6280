package com.quabeza;

/**
 * A copy of an element taken at one moment, for undo.
 */
public class ElementSnapshot {
    private SvgElement element;

    public void setElement(SvgElement element) {
        this.element = element.copy();
    }
}
