/*
 * Callback through which a dialog hands a user interaction, as a string, to its listener.
 */
package com.fenranex.aconyx.mc.view.fragments;

public interface DialogInteractionListener {
    public void onDialogInteraction(String interaction);
}
