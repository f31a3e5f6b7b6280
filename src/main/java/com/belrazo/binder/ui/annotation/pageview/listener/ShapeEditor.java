package com.belrazo.binder.ui.annotation.pageview.listener;

import com.belrazo.binder.meet.ApiCallbacks;

import java.util.List;

/**
 * The page behind the shapes: stores their changes on the server and fetches their resources.
 */
public interface ShapeEditor {
    void addShape(String id, String svgTag, int svgTagType, List<String> nameList, List<String> pathList);

    void updateShape(String id, String svgTag, List<String> nameList, List<String> pathList);

    void removeShape(String id);

    /** Fetches the local path of the named resource of element id. */
    void fetchResourcePath(String id, String propertyName, ApiCallbacks.ResultCallback<String> callback);
}
