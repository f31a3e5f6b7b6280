/*
 * Joins the shape-editing calls and the page lifecycle calls into the one interface that
 * ImagePageModel implements.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.ui.annotation.pageview.listener.ShapeEditor;
import com.belrazo.binder.ui.page.PageListener;

public interface ImagePageCallback extends ShapeEditor, PageListener<ImagePageView> {
}
