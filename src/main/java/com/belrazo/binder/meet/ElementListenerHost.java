package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Page;

import java.util.List;

public interface ElementListenerHost extends ApiCallbacks {
    public interface ElementListener {

        void onPageOrderChanged();

        /**
         * When the file order changes.
         *
         * @param element Always null.
         */
        void onFileOrderChanged(Folder element);

        /**
         * When some new <code>Element</code> are added.
         *
         * @param elements The list of added elements.
         */
        void onElementsAdded(List<Document> elements);

        /**
         * When some <code>Element</code> are updated.
         *
         * @param elements The list of updated elements.
         */
        void onElementsUpdated(List<Document> elements);

        /**
         * When some <code>Element</code> are removed.
         *
         * @param elements The list of removed elements.
         */
        void onElementsRemoved(List<Document> elements);

        /**
         * When some new <code>Page</code> are added to current element.
         *
         * @param pages The list of added pages.
         */
        void onPagesAdded(List<Page> pages);

        /**
         * When the specified <code>Page</code> object are updated.
         *
         * @param pages The list of page objects to be updated.
         */
        void onPagesUpdated(List<Page> pages);

        /**
         * When the specified <code>Page</code> object are removed.
         *
         * @param pages The list of page objects to be removed.
         */
        void onPagesRemoved(List<Page> pages);
    }

}
