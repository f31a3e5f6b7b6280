/*
 * Marker interface that adds nothing; ZoomableBackgroundLayer implements it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

public interface TransformableLayer extends LayerInteraction {

}
