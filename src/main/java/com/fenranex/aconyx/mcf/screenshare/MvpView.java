package com.fenranex.aconyx.mcf.screenshare;

/**
 * Minimal view contract every screen implements for errors and progress.
 */
public interface MvpView {
    /**
     * Called when an error occurs in the Presenter.
     *
     * @param error The error message.
     */
    public void showError(String error);

    public void showProgress();

    public void hideProgress();
}
