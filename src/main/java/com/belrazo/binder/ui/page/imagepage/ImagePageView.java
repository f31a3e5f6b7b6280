/*
 * Calls the model makes on the page view: showing the background, drawing, redrawing, updating and
 * hiding element lists, replacing temporary element ids, and setting a white blank background.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.ui.page.EditListener;

import java.util.List;

public interface ImagePageView extends EditListener {

    void showImage(String path, int rotate);

    void mapElementId(String tempId, String realId);

    void addElements(List<SvgResource> elements);

    void refreshElements(List<SvgResource> elements);

    void updateElements(List<SvgResource> elements);

    void removeElements(List<SvgResource> elements);

    void initBlankImage();
}
