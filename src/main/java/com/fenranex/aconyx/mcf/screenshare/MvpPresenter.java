package com.fenranex.aconyx.mcf.screenshare;

/**
 * Lifecycle order: initialize, then onViewCreate and onViewDestroy (possibly repeated), then
 * cleanup.
 */
public interface MvpPresenter<T extends MvpView, V> {
    /**
     * Called when a Presenter is first initialized.
     *
     * @param input the input data used to initialize the presenter.
     */
    public void initialize(V input);

    /**
     * Called when a Presenter is destroyed.
     * All resources held by the presenter should be released in this method.
     */
    public void cleanup();

    /**
     * Called when the view this presenter is associated with is created.
     *
     * @param view the view that was created.
     */
    public void onViewCreate(T view);

    /**
     * Called when the view this presenter is associated with is destroyed.
     */
    public void onViewDestroy();
}
