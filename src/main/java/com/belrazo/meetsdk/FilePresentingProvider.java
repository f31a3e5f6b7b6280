/*
 * File presenting in a session: adds a whiteboard of a given width and height, or a file by path,
 * leaves or ends the share, and supplies the display fragment and the annotation tools.
 */
package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

public interface FilePresentingProvider {
    void addWhiteBoard(long width, long height, ApiCallback<Void> callback);

    void addFile(String filePath, ApiCallback<Void> callback);

    void quitShare(ApiCallback<Void> callback);

    void forceEndShare(ApiCallback<Void> callback);

    Fragment createFilePresentingFragment();

    AnnotationToolProvider getToolProvider();

    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider provider);
    }
}
