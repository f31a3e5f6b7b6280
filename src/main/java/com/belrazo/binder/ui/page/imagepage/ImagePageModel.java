/*
 * Links one page to its element manager and its view. onPageEntity creates and subscribes a
 * PageElementManager, and only then may attachView run: it stores the view, loads the background
 * (a white bitmap for page type 0, otherwise a path fetched through PageUrlCallback), and requests
 * the page's elements. Element events from the manager keep elementMap, keyed by server id, in
 * step and are forwarded to the view while one is attached. Shape edits from the annotation view
 * become create, update and delete requests whose replies arrive in the small callback classes.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.binder.meet.ElementManager;
import com.belrazo.binder.meet.PageElementManager;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePageModel implements ElementManager.ElementEventListener, ImagePageCallback {
    static final TagLogger LOG = TagLoggerFactory.createForClass(ImagePageCallback.class);
    /**
     * Null before attachView and after onReset; every push to the view checks for this.
     */
    ImagePageView presenter;

    private ElementManager elementLoader;
    Page pageInfo;
    /**
     * Last background path set by PageUrlCallback, reused by onPageUpdated; null until that load
     * succeeds.
     */
    String resourcePath;
    Map<String, SvgResource> elementMap = new HashMap<>();

    @Override
    public void onPageEntity(Page page) {
        pageInfo = page;
        // A null page is replaced with an empty Page so attachView can read its type, but
        // setPageListener still receives the original argument.
        if (pageInfo == null) {
            pageInfo = new Page();
        }
        elementLoader = new PageElementManager();
        elementLoader.setPageListener(page, this);
        elementLoader.subscribe();


    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void attachView(ImagePageView entityView) {
        presenter = entityView;
        // Shows the busy overlay; page type 0 ends it at once, while other types end it in
        // PageUrlCallback on success or error.
        presenter.onEditStart();
        if (pageInfo.getPageType() == 0) {
            if (presenter != null) {
                presenter.initBlankImage();
                presenter.onEditEnd();
            }
        } else {
            pageInfo.loadBackgroundPath(new PageUrlCallback(this));
        }

        elementLoader.subscribeElements(new ElementsLoadCallback(this));
    }

    @Override
    public void onReset() {
        presenter = null;
    }


    @Override
    public void onElementsAdded(List<SvgResource> elementList) {
        LOG.logError("onPageElementsCreated called with: elements = {}", elementList);
        for (SvgResource svgResource : elementList) {
            elementMap.put(svgResource.getId(), svgResource);
        }
        if (presenter != null) {
            // Added elements go through refreshElements, which the container draws the same way as
            // addElements.
            presenter.refreshElements(elementList);
        }
    }


    @Override
    public void onElementsUpdated(List<SvgResource> elementList) {
        LOG.logError("onPageElementsUpdated called with: elements = {}", elementList);
        for (SvgResource svgResource : elementList) {
            elementMap.put(svgResource.getId(), svgResource);
        }
        if (presenter != null) {
            presenter.updateElements(elementList);
        }
    }

    @Override
    public void onElementsRemoved(List<SvgResource> elementList) {
        LOG.logError("onPageElementsDeleted called with: elements = {}", elementList);
        for (SvgResource svgResource : elementList) {
            elementMap.remove(svgResource.getId());
        }
        if (presenter != null) {
            presenter.removeElements(elementList);
        }
    }

    @Override
    public void onPageUpdated() {
        if (presenter != null && pageInfo.getPageType() != 0) {
            // Redraws the background with the stored path and the rotation reduced modulo 360, so
            // 450 becomes 90.
            presenter.showImage(resourcePath, (int) (pageInfo.getRotate() % 360));
        }
    }


    @Override
    public void addShape(String id, String svgTag, int svgTagType, List<String> nameList, List<String> pathList) {
        LOG.logInfo("createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = [" + svgTagType + "], names = [" + nameList + "], paths = [" + pathList + "]");
        // The id is the view's temporary id; ElementCreateCallback maps it to the server id once
        // the element exists.
        elementLoader.createElement(svgTag, svgTagType, nameList, pathList, new ElementCreateCallback(this, id));
    }

    @Override
    public void updateShape(String id, String svgTag, List<String> nameList, List<String> pathList) {
        LOG.logError("updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}", id, svgTag, nameList, pathList);
        // An unknown id passes null to updateElement.
        elementLoader.updateElement(elementMap.get(id), svgTag, nameList, pathList, new ElementUpdateCallback(this));
    }

    @Override
    public void removeShape(String id) {
        LOG.logInfo("deleteElement() called with: id = [" + id + "]");
        // Ids not yet in the map, such as a shape still on its temporary id, are ignored without a
        // request or error.
        if (elementMap.containsKey(id)) {
            elementLoader.deleteElement(elementMap.get(id), new ElementDeleteCallback(this));
        }
    }


    @Override
    public void fetchResourcePath(String id, String propertyName, ApiCallbacks.ResultCallback<String> callback) {
        LOG.logInfo("fetchResourcePath() called with: id = [" + id + "], name = [" + propertyName + "]");
        SvgResource svgResource = elementMap.get(id);
        // Ids that are not in the map, such as ones not yet confirmed by the server, are reported
        // as an error.
        if (svgResource == null) {
            callback.onError(JsonResponse.RESPONSE_CODE_ERROR, "No element with id " + id);
            return;
        }
        // The result is relayed to the caller's callback through ResourePathCallback.
        svgResource.retrieveProperty(propertyName, new ResourePathCallback(this, callback));
    }
}
