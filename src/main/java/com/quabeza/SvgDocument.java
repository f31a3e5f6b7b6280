package com.quabeza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SVGDocument represents an SVG composition file, or image. It holds its width, height
 * and the list of its elements.
 */
public class SvgDocument implements Serializable, Cloneable{
    /**
     * Width of current SVGDocument
     */
    private float width;
    /**
     * Height of current SVGDocument
     */
    private float height;
    /**
     * List of SVG elements hold by current SVG Document.
     */
    private ArrayList<SvgElement> elements = new ArrayList<SvgElement>();

    /**
     * Shallow clone of this SVGDocument.
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow clone: the copy shares the same elements list.
        return super.clone();
    }

    /**
     * Set width for current SVGDocument
     * @param width
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Set height for current SVGDocument
     * @param height
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Add a SVGElement to the tail of current SVGDocument, will be in ArrayList<SVGElement> elements.
     * @param element a SVGElement to be added as the tail elements.
     */
    public void addElement(SvgElement element) {
        elements.add(element);
    }

    /**
     * Get a list of SVG elements hold by this SVGDocument.
     * @return
     */
    public List<SvgElement> getElements() { return elements; }

    // for hide & show
    public void setAllHidden(boolean hidden) {
        for (SvgElement element : elements) {
            // Hiding applies recursively to each element's children through SvgElement.setHidden.
            element.setHidden(hidden);
        }
    }
}
