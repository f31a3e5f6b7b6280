/*
 * Marker interface that adds nothing to the LayerInteraction callbacks.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

public interface SelectableLayer extends LayerInteraction {

}
