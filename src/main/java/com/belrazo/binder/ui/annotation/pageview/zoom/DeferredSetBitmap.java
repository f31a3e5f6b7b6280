package com.belrazo.binder.ui.annotation.pageview.zoom;

/** Sets the display on the view once it has been laid out. */
class DeferredSetBitmap implements Runnable {
    /**
     * The flag is passed to setDisplay as its center argument, so true resets the user matrix.
     */
    final ZoomImageView view;
    final RotatedBitmap display;
    final boolean center;

    DeferredSetBitmap(ZoomImageView view, RotatedBitmap display, boolean center) {
        this.view = view;
        this.display = display;
        this.center = center;
    }

    @Override
    public void run() {
        view.setDisplay(display, center);
    }
}
