/*
 * Extends the public file-presenting provider with two operations, adding and removing a shared
 * file as a ShareFragment. It also declares a dismissal listener and a richer event listener. The
 * event listener covers the presenting lifecycle: start, incoming data, pause and resume, stop,
 * close and dismissal. It also covers changes to the annotation area and drawing tool, and
 * toggling presenting on or off together with its area.
 */
package com.belrazo.meetsdk.annotation;

import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.share.ShareFragment;

public interface FilePresentingController extends FilePresentingProvider {
    void addSharedFile(ShareFragment fragment);

    void removeSharedFile(ShareFragment fragment);

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Extends the provider's own event listener, so an implementer must handle both sets of
     * callbacks.
     */
    public static interface FilePresentingEventListener extends FilePresentingProvider.OnFilePresentingEventListener {
        void onPresentingStarted(FilePresentingProvider provider);

        void onPresentingData(FilePresentingProvider provider, Object data);

        void onPresentingDismissed();

        void onAnnotationAreaChanged(FilePresentingProvider provider, RectF area, ShapeDrawTool tool, boolean enabled);

        void onPresentingToggled(FilePresentingProvider provider, boolean enabled, RectF area);

        void onPresentingPaused(FilePresentingProvider provider);

        void onPresentingResumed(FilePresentingProvider provider);

        void onPresentingStopped(FilePresentingProvider provider);

        void onPresentingClosed(FilePresentingProvider provider);
    }
}
