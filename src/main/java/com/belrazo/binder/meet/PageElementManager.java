/*
 * Manages the drawing elements (SvgResource objects) of one board page through the SDK's JSON
 * requests. setPageListener must run first, because the page it stores supplies the ids of the
 * requests. subscribe() opens a page event subscription whose pushes reach handlePageUpdated
 * through PageSubscribeListener. subscribeElements() fetches the element list through
 * RetrieveElementsListener; its first result goes to handleElementsResponse and later pushes go to
 * handleElementsUpdate. Both paths share elementCache, so one id maps to one SvgResource instance.
 * Create, update and delete send one-shot requests whose results go to separate listener classes.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.sdk.util.ResourcePathUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <code>ElementManager</code> implementation class for normal page in binder.
 */
public class PageElementManager implements ElementManager {

    private static final TagLogger LOG = TagLoggerFactory.createForClass(PageElementManager.class);

    Page page;
    /**
     * Receives page and element change events; when it is null, the handlers drop those events.
     */
    private ElementEventListener elementListener;
    /**
     * Id of the live element-list request; its listener is unregistered before a new list request
     * and on unsubscribe.
     */
    private String retrieveRequestId;
    /**
     * Reused across subscribe() calls so the page listener is registered only once; cleared when
     * the page is unsubscribed.
     */
    private String subscribeRequestId;
    private String unsubscribeRequestId;
    private MxBinderSdk sdk;
    /**
     * Maps element id to SvgResource. It is filled by list results and ADD pushes, and its entries
     * are removed by DELETE pushes, so callers get the same instance for an id across callbacks.
     */
    Map<String, SvgResource> elementCache;
    private Map<String, Object> extras;

    /**
     * Takes the SDK from BinderSdkManager once, and that instance sends every request this manager
     * makes.
     */
    public PageElementManager() {
        this.sdk = BinderSdkManager.getSdk();
        this.elementCache = new HashMap<>();
        this.extras = new HashMap<>();
    }

    @Override
    public void setPageListener(Page page, ElementEventListener listener) {
        // Only stores the references; nothing is subscribed until subscribe() or
        // subscribeElements() is called.
        this.page = page;
        this.elementListener = listener;
    }

    @Override
    public void subscribe() {
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD_PAGE");
        // Registering only when no id exists keeps repeat calls from stacking listeners; a second
        // subscribe() resends the request under the same id.
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            sdk.registerSubscribeListener(subscribeRequestId, new PageSubscribeListener(this));
        }
        request.setRequestId(subscribeRequestId);
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        LOG.logError("subscribe(), req={}", request);
        sdk.sendLongRequest(request);
    }

    @Override
    public void subscribeElements(ResultCallback<List<SvgResource>> callback) {
        // Drops any earlier list subscription first, so only the newest callback receives the
        // initial list.
        unregisterRetrieveListener();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        retrieveRequestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, under the same id the request
        // carries.
        sdk.registerSubscribeListener(retrieveRequestId, new RetrieveElementsListener(this, callback));
        request.setRequestId(retrieveRequestId);
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("property", "elements");
        // Marks the request as a subscription; later element changes reach
        // RetrieveElementsListener.onResponse rather than the callback.
        request.setSubscribe(true);
        sdk.sendLongRequest(request);
    }

    @Override
    public void deleteElement(SvgResource element, ResultCallback<Void> callback) {
        // Wraps the single element in a one-item list so both paths share deleteElements.
        deleteElements(Arrays.asList(element), callback);
    }

    /**
     * This method is used to delete a list of <code>SvgResource</code>s in one request.
     *
     * @param elements the list of <code>SvgResource</code>s to be deleted.
     * @param callback The callback pointer will be used to notify the completion or error.
     */
    public void deleteElements(List<SvgResource> elements, ResultCallback<Void> callback) {
        // Null or empty input returns before any request is sent and without invoking the
        // callback.
        if (elements == null || elements.isEmpty()) {
            LOG.logDebug("deleteElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        // Only ids are sent; for example, elements with ids a and b give elements = [a, b].
        List<String> ids = new ArrayList<>();
        for (SvgResource element : elements) {
            ids.add(element.getId());
        }
        request.addDataItem("elements", ids);

        LOG.logError("deleteElements(), req={}", request);
        sdk.sendRequest(request, new VoidResultListener(this, callback));
    }

    @Override
    public void createElement(String svgTag, int type, List<String> resourceNames,
                               List<String> resourcePaths, ResultCallback<SvgResource> callback) {
        // A null or empty svgTag returns early, and the callback is not called.
        if (StringUtils.isEmpty(svgTag)) {
            LOG.logDebug("createElement(), <svgTag> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        // When notifications are off for the page's binder, the element is created silently.
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            request.setSilent(true);
        }
        request.addDataItem("svg_tag", svgTag);
        request.addDataItem("type", type);
        // resource_names is sent only when given, but resource_paths is always sent, possibly as
        // an empty list.
        if (resourceNames != null) {
            request.addDataItem("resource_names", resourceNames);
        }

        // Convert the FilePath to the local absolute path
        List<String> localPaths = new ArrayList<>();
        if (resourcePaths != null) {
            for (String path : resourcePaths) {
                // Null and empty entries are skipped; for example, paths [p, "", null] send a
                // single absolute path.
                if (StringUtils.isEmpty(path)) {
                    continue;
                }

                File file = ResourcePathUtils.toLocalFile(path,
                        BinderSdkManager.getSdk().getResourceTempFolder());
                localPaths.add(file.getAbsolutePath());
            }
        }

        request.addDataItem("resource_paths", localPaths);

        LOG.logError("createElement(), req={}", request);
        sdk.sendRequest(request, new ItemResultListener(this, callback));
    }

    @Override
    public void updateElement(SvgResource element, String svgTag, List<String> resourceNames,
                               List<String> resourcePaths, ResultCallback<SvgResource> callback) {
        // Unlike createElement, only null is rejected here, so an empty svgTag is sent; on
        // rejection the callback is not called.
        if (element == null || svgTag == null) {
            LOG.logDebug("updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        // The item id is the element's own id, whereas create and delete use the page id.
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("svg_tag", svgTag);
        // Added even when resourceNames is null.
        request.addDataItem("resource_names", resourceNames);

        // Convert the FilePath to local absolute path
        List<String> localAbsolutePahts = new ArrayList<>();
        if (resourcePaths != null) {
            for (String path : resourcePaths) {
                if (StringUtils.isEmpty(path)) {
                    continue;
                }

                File file = ResourcePathUtils.toLocalFile(path,
                        BinderSdkManager.getSdk().getResourceTempFolder());
                localAbsolutePahts.add(file.getAbsolutePath());
            }
        }
        request.addDataItem("resource_paths", localAbsolutePahts);

        LOG.logError("updateElement(), req={}", request);
        sdk.sendRequest(request, new ItemOptionalListener(this, callback));
    }

    @Override
    public void unsubscribe() {
        // Local listeners are dropped first; the unsubscribe request then follows, and it also
        // drops the page listener.
        unregisterRetrieveListener();
        unregisterUnsubscribeListener();
        unsubscribeBoardPage();
    }

    /**
     * Builds the list for the initial element response. Each id in the elements data is looked up
     * in elementCache; when absent, an element is created with the page's object id and cached.
     * Example: ids [e1, e2] with e1 cached return the cached e1 and a new e2, after which both are
     * cached. Missing data yields an empty list on success, a non-success code goes to onError,
     * and a null callback is skipped.
     */
    void handleElementsResponse(JsonResponse response,
                                 ResultCallback<List<SvgResource>> callback) {
        if (response == null) {
            LOG.logDebug("handleElementsResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<SvgResource> elements = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> rawData = data.datasWithKey("elements");
                if (rawData != null) {
                    for (JsonResponseData item : rawData) {
                        String id = item.stringValueWithKey("id");
                        // try to get the svgResource from cache if exists
                        SvgResource element = elementCache.get(id);
                        if (element == null) {
                            element = new SvgResource();
                            element.setId(id);
                            element.setObjectId(page.getObjectId());
                            elementCache.put(id, element);
                        }
                        elements.add(element);
                    }
                }
            }

            if (callback != null) {
                callback.onSuccess(elements);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed element changes by operation. ADD reuses or creates a cached element, UPDATE
     * reports only ids already cached, and DELETE removes the entry and reports it if it was
     * cached; other operations are ignored. Example: [ADD e3, UPDATE e9 (not cached), DELETE e1
     * (cached)] reports added [e3] and removed [e1], and e9 is dropped. Non-success responses are
     * ignored.
     */
    void handleElementsUpdate(JsonResponse response) {
        if (response == null) {
            LOG.logDebug("handleElementsUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<SvgResource> updatedList = new ArrayList<>();
            List<SvgResource> addedList = new ArrayList<>();
            List<SvgResource> removedList = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> rawData = data.datasWithKey("elements");
                if (rawData != null) {
                    for (JsonResponseData item : rawData) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            SvgResource element = elementCache.get(id);
                            if (element == null) {
                                element = new SvgResource();
                                element.setId(id);
                                element.setObjectId(page.getObjectId());
                                elementCache.put(id, element);
                            }
                            addedList.add(element);
                        } else if ("UPDATE".equals(operation)) {
                            SvgResource element = elementCache.get(id);
                            if (element != null) {
                                updatedList.add(element);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SvgResource element = elementCache.remove(id);
                            if (element != null) {
                                removedList.add(element);
                            }
                        }
                    }
                }
            }

            // notify event to listener
            if (elementListener != null) {
                // Empty lists are not reported, and events go out in the fixed order added,
                // updated, removed.
                if (!addedList.isEmpty()) {
                    elementListener.onElementsAdded(addedList);
                }
                if (!updatedList.isEmpty()) {
                    elementListener.onElementsUpdated(updatedList);
                }
                if (!removedList.isEmpty()) {
                    elementListener.onElementsRemoved(removedList);
                }
            }
        }
    }

    /**
     * Dispatches each entry of the event list by name to onPageVectorUpdated, onPageUpdated or
     * onPageDeleted, in response order. Unknown names, a missing listener and non-success
     * responses produce no call.
     */
    final void handlePageUpdated(JsonResponse response) {
        if (response == null) {
            LOG.logDebug("handlePageUpdated(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> rawData = data.datasWithKey("event");
                if (rawData != null) {
                    for (JsonResponseData item : rawData) {
                        String eventName = item.stringValueWithKey("name");
                        if ("PAGE_VECTOR_UPDATED".equals(eventName)) {
                            if (elementListener != null) {
                                elementListener.onPageVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(eventName)) {
                            if (elementListener != null) {
                                elementListener.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(eventName)) {
                            if (elementListener != null) {
                                elementListener.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the unsubscribe request without a response listener, then drops the page subscription
     * listener and clears its id so a later subscribe() registers a fresh one. With no page it
     * returns before either step, leaving subscribeRequestId set.
     */
    private void unsubscribeBoardPage() {
        if (page == null) {
            LOG.logDebug("unsubscribe(), no page object!");
            return;
        }

        JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());

        LOG.logError("unsubscribe(), req={}", request);
        sdk.sendRequest(request, null);

        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            sdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    private void unregisterUnsubscribeListener() {
        if (StringUtils.isNotEmpty(unsubscribeRequestId)) {
            sdk.unregisterSubscribeListener(unsubscribeRequestId);
            unsubscribeRequestId = null;
        }
    }

    /**
     * Unregisters the listener under the stored id, if there is one, and clears the id so a repeat
     * call does nothing.
     */
    private void unregisterRetrieveListener() {
        if (StringUtils.isNotEmpty(retrieveRequestId)) {
            sdk.unregisterSubscribeListener(retrieveRequestId);
            retrieveRequestId = null;
        }
    }
}
