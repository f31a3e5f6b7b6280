package com.belrazo.binder.ui.annotation.pageview.layer;

import com.belrazo.binder.ui.annotation.pageview.zoom.StyleSettable;

/**
 * Interface 'StyleableLayer' defines the invoking method for style set.
 *
 * 
 */
public interface StyleableLayer extends StyleSettable, LayerInteraction {

}
