package com.belrazo.binder.meet;

import android.support.annotation.NonNull;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.SvgResource;

import java.util.List;

public interface ElementManager extends ApiCallbacks {

    public interface ElementEventListener {
        /**
         * This callback will be called when a <code>Page</code> is updated.
         */
        void onPageUpdated();

        /**
         * This callback will be called when some <code>SvgResource</code>s are added under
         * current page.
         *
         * @param elements The new added <code>SvgResource</code> object list.
         */
        void onElementsAdded(List<SvgResource> elements);

        /**
         * This callback will be called when a vector <code>Page</code> is updated.
         */
        void onPageVectorUpdated();

        /**
         * This callback will be called when some <code>SvgResource</code>s under current page are
         * updated.
         *
         * @param elements The updated <code>SvgResource</code> object list.
         */
        void onElementsUpdated(List<SvgResource> elements);

        /**
         * This callback will be called when the under lying <code>Page</code> is deleted.
         */
        void onPageDeleted();

        /**
         * This callback will be called when some <code>SvgResource</code>s under current page are
         * removed.
         *
         * @param elements The removed <code>SvgResource</code> object list.
         */
        void onElementsRemoved(List<SvgResource> elements);
    }

    /**
     * This method is used to set a listener for page and page elements change in page.
     *
     * @param page     The page object under which we need to obtain page element information.
     * @param listener The listener pointer will be used to notify the page element change.
     */
    void setPageListener(Page page, ElementEventListener listener);

    /**
     * This method is used to retrieve the <code>SvgResource</code>s under current page and
     * subscribe to their changes. The initial list is given to the callback; later changes are
     * reported to the page listener.
     *
     * @param callback The callback pointer will be used to retrieve data or notify errors.
     */
    void subscribeElements(ApiCallbacks.ResultCallback<List<SvgResource>> callback);

    /**
     * This method is used to unsubscribe from current page object and drop the registered
     * listeners.
     */
    void unsubscribe();

    /**
     * This method is used to subscribe to the events of current page.
     */
    void subscribe();

    /**
     * This method is used to delete this <code>SvgResource</code> object from server.
     *
     * @param callback The callback pointer will be used to retrieve data or notify errors.
     */
    void deleteElement(@NonNull SvgResource element, ResultCallback<Void> callback);


    /**
     * This method is used to update the information of the given <code>SvgResource</code>.
     *
     * @param svgTag        The new SVG tag value.
     * @param resourceNames The name list of resources.
     * @param resourcePaths The path list of resources; they are sent as local absolute paths.
     * @param callback      The callback pointer will be used to retrieve data or notify errors.
     */
    void updateElement(@NonNull SvgResource element, String svgTag, List<String> resourceNames,
                        List<String> resourcePaths, ResultCallback<SvgResource> callback);

    /**
     * This method is used to create a new <code>SvgResource</code> under current page.
     *
     * @param svgTag The SVG tag value.
     * @param type The schema type value of annotation SVG tag.
     * @param resourceNames The name list of resources.
     * @param resourcePaths The path list of resources; they are sent as local absolute paths.
     * @param callback The callback pointer will be used to retrieve data or notify errors.
     */
    void createElement(String svgTag, int type, List<String> resourceNames,
                        List<String> resourcePaths, ResultCallback<SvgResource> callback);
}
