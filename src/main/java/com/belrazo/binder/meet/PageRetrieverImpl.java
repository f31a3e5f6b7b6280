/*
 * Lists the files and pages of a binder through a subscribed RETRIEVE_LIST request and keeps
 * reporting later changes to that list. init must come first, because retrievePages reads the
 * binder's object id. Each retrievePages call drops the previous subscription and registers a
 * PageListSubscribeListener under a new UUID. Listing responses reach handlePagesResponse, which
 * flattens files into their pages for the caller's callback. Change feeds reach
 * handleFeedResponse, which sorts entries by operation and notifies the ElementListener. Both
 * handlers share fileCache and pageCache, so a given id maps to the same entity object across
 * responses.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.binder.meet.ElementListenerHost.ElementListener;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class PageRetrieverImpl implements PageRetriever {
    private static final TagLogger log = TagLoggerFactory.createForClass(PageRetrieverImpl.class);

    private MxBinderSdk sdk;

    /**
     * Id of the current list subscription, or null when none is active.
     */
    private String subscribeId;

    private Note binderInfo;
    private ElementListener listener;

    /**
     * Keyed by file id. Listings add entries, feed DELETE entries remove them, and feed ADD
     * entries read the map without adding to it.
     */
    private Map<String, Document> fileCache = new HashMap<>();
    /**
     * Keyed by page id, with the same rules as fileCache but applied to the PAGE_ operations.
     */
    private Map<String, Page> pageCache = new HashMap<>();

    public PageRetrieverImpl() {
        sdk = BinderSdkManager.getSdk();
    }

    @Override
    public void init(Note binderInfo, ElementListener listener) {
        // Not checked for null here; retrievePages and both response handlers call
        // binderInfo.getObjectId(), so a null binder fails there.
        this.binderInfo = binderInfo;
        this.listener = listener;
    }

    /**
     * Retrieve file(s) of this folder.
     *
     * @param folderInfo If it's not null, retrieve the child files of this folder, else retrieve
     *                   only the root level
     */
    @Override
    public void retrievePages(Folder folderInfo, ResultCallback<List<EntityBase>> callback) {
        // Only one list subscription is kept; the old listener and its callback are unregistered
        // before a new id replaces it.
        unsubscribe();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered before sendLongRequest, so it is in place when responses for
        // this id come back.
        sdk.registerSubscribeListener(subscribeId, new PageListSubscribeListener(this, callback));
        request.setRequestId(subscribeId);
        // Without a folder, no item id is set and the request lists the binder's root level.
        if (folderInfo != null)
            request.setItemId(folderInfo.getId());
        request.setObjectId(binderInfo.getObjectId());
        request.setSubscribe(true);
        // The is_load_pages filter and the "files" property shape the listing; handlePagesResponse
        // reads the "files" list and each file's "pages".
        request.addFilter("is_load_pages");
        request.addDataItem("property", "files");

        log.logError("retrievePages(), req={}", request);
        sdk.sendLongRequest(request);
    }

    /**
     * Be called when user stop retrieving file or page list.
     */
    @Override
    public void stop() {
        // Only the local listener is removed; no unsubscribe request is sent.
        unsubscribe();
    }

    /**
     * Handle response of retrieving file or page list.
     *
     * @param response json response object
     */
    void handlePagesResponse(JsonResponse response, ResultCallback<List<EntityBase>> callback) {
        // A null response returns without calling the callback.
        if (response == null) {
            log.logDebug("handlePagesResponse(), no response content!");
            return;
        }

        // Builds a flat result. Example: file A with no pages and file B with pages p1 and p2 give
        // [A, p1, p2], where A is a Document and p1 and p2 are Pages.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> pages = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> files = datas.datasWithKey("files");

                if (files != null) {
                    for (JsonResponseData fileData : files) {
                        Document file = null;

                        String fileId = fileData.stringValueWithKey("id");
                        // A cache hit returns the object created by an earlier listing; a miss
                        // creates and caches a Document bound to this binder.
                        file = fileCache.get(fileId);
                        if (file == null) { // file not in cache
                            file = new Document();
                            file.setId(fileId);
                            file.setObjectId(binderInfo.getObjectId());
                            fileCache.put(fileId, file);
                        }

                        List<JsonResponseData> pagesData = fileData.datasWithKey("pages");
                        // no pages in this data: add the file itself
                        if (pagesData == null || pagesData.isEmpty()) {
                            pages.add(file);
                        } else {
                            for (JsonResponseData pageData : pagesData) {
                                String pageId = pageData.stringValueWithKey("id");
                                // Pages are cached the same way, so a page reported by a later
                                // feed resolves to the object returned here.
                                Page page = pageCache.get(pageId);
                                if (page == null) {
                                    page = new Page();
                                    page.setId(pageId);
                                    page.setObjectId(binderInfo.getObjectId());
                                    pageCache.put(pageId, page);
                                }
                                pages.add(page);
                            }
                        }
                    }
                }
            }
            // Success with no data or no "files" still calls onSuccess, with an empty list.
            if (callback != null)
                callback.onSuccess(pages);
        } else if (callback != null) {
            // Any code other than SUCCESS goes to onError with the response's own code and
            // description.
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Handle response of file list changed.
     *
     * @param response json response object
     */
    final void handleFeedResponse(JsonResponse response) {
        if (response == null) {
            log.logDebug("handlePagesResponse(), no response content!");
            return;
        }

        // Non-success feeds are dropped with no notification.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

            // The lists are created only when an entry needs them, so a null list means no event
            // of that kind.
            List<Page> createdPages = null;
            List<Page> updatedPages = null;
            List<Page> deletedPages = null;
            List<Document> addedFiles = null;
            List<Document> updatedFiles = null;
            List<Document> deletedFiles = null;

            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> fileDatas = datas.datasWithKey("files");
                if (fileDatas != null) {
                    for (JsonResponseData fileData : fileDatas) {
                        Document file = null;

                        String fileId = fileData.stringValueWithKey("id");
                        String operation = fileData.stringValueWithKey("operation");

                        // ADD reuses a cached Document or builds a new one, but does not add it to
                        // fileCache, so an UPDATE for that id is skipped until a listing caches
                        // it.
                        if ("ADD".equals(operation)) {
                            file = fileCache.get(fileId);
                            if (file == null) { // file not in cache
                                file = new Document();
                                file.setId(fileId);
                                file.setObjectId(binderInfo.getObjectId());
                            }

                            // list for add files
                            if (addedFiles == null)
                                addedFiles = new ArrayList<>();
                            addedFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE reports only files already cached; unknown ids are dropped.
                            file = fileCache.get(fileId);
                            if (file != null) {
                                if (updatedFiles == null)
                                    updatedFiles = new ArrayList<>();
                                updatedFiles.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE both removes and reports, and only for ids that were cached;
                            // deleting an unknown id reports nothing.
                            file = fileCache.remove(fileId);
                            if (file != null) {
                                if (deletedFiles == null)
                                    deletedFiles = new ArrayList<>();
                                deletedFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page operations take their id from "page_id", not from "id".
                            String pageId = fileData.stringValueWithKey("page_id");
                            Page page = pageCache.get(pageId);
                            if (page == null) {
                                page = new Page();
                                page.setId(pageId);
                                page.setObjectId(binderInfo.getObjectId());
                            }

                            if (createdPages == null)
                                createdPages = new ArrayList<>();
                            createdPages.add(page);
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = fileData.stringValueWithKey("page_id");
                            Page page = pageCache.get(pageId);
                            // Like UPDATE for files, PAGE_UPDATE reports only pages already
                            // cached.
                            if (page != null) {
                                if (updatedPages == null)
                                    updatedPages = new ArrayList<>();
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = fileData.stringValueWithKey("page_id");
                            Page page = pageCache.remove(pageId);
                            if (page != null) {
                                if (deletedPages == null)
                                    deletedPages = new ArrayList<>();
                                deletedPages.add(page);
                            }
                        }
                        fileData.hasKey("file_thumbnail_changed");
                        fileData.hasKey("page_thumbnail_changed");
                    }
                }
            }

            // now notify listener
            if (listener != null && datas != null) {
                if (datas.hasKey("file_order_update")) {
                    // notify the file order is changed
                    listener.onFileOrderChanged((Folder) null);
                }

                if (datas.hasKey("page_order_update")) {
                    // notify the page order is changed
                    listener.onPageOrderChanged();
                }

                if (addedFiles != null && !addedFiles.isEmpty()) {
                    listener.onElementsAdded(addedFiles);
                }

                if (updatedFiles != null && !updatedFiles.isEmpty()) {
                    listener.onElementsUpdated(updatedFiles);
                }

                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    listener.onElementsRemoved(deletedFiles);
                }

                if (createdPages != null && !createdPages.isEmpty()) {
                    listener.onPagesAdded(createdPages);
                }

                if (updatedPages != null && !updatedPages.isEmpty()) {
                    listener.onPagesUpdated(updatedPages);
                }

                if (deletedPages != null && !deletedPages.isEmpty()) {
                    listener.onPagesRemoved(deletedPages);
                }
            }
        }
    }


    private void unsubscribe() {
        // Local cleanup only; clearing the id lets retrievePages and stop be called repeatedly.
        if (!StringUtils.isEmpty(subscribeId)) {
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
