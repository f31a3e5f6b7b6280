package com.belrazo.binder.ui.page;

/**
 * Progress of a page's content: loading starts and ends, progress and the loaded content.
 */
public interface EditListener {
    void onEditStart();

    void onEditEnd();

    void onProgress(int progress, int max);

    void onTextChanged(String text);
}
