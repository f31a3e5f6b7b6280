/*
 * Style setters; DrawLayer stores each value and forwards it to its current tool.
 */
package com.belrazo.binder.ui.annotation.pageview.zoom;

public interface StyleSettable {

    public void setStrokeColor(Integer strokeColor);

    public void setStrokeWidth(float strokeWidth);

    public void setFillColor(Integer fillColor);

    void setFontSize(float fontSize);

}
