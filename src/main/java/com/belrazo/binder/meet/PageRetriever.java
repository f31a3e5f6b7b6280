package com.belrazo.binder.meet;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.meet.ElementListenerHost.ElementListener;

import java.util.List;

/**
 * Page retriever manager
 */
public interface PageRetriever extends ApiCallbacks {
    /**
     * Init the controller with binder entity and element listener.
     *
     * @param binderInfo   BinderInfo entity.
     * @param listener ElementListener
     */
    void init(Note binderInfo, ElementListener listener);

    /**
     * Starts a subscription for the folder's files and pages, or the root level when folder is
     * null. The first result goes to callback, and later changes go to the ElementListener given
     * to init.
     */
    void retrievePages(Folder folder, ResultCallback<List<EntityBase>> callback);

    /**
     * Be called when user stop retrieving file or page list.
     */
    void stop();
}
