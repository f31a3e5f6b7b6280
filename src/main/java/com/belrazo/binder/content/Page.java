/*
 * A page item whose layout and resource properties are synchronous SDK lookups, plus two
 * asynchronous loads that report a path through EntityBase.Callback. It links back to its document
 * through the file property.
 */
package com.belrazo.binder.content;

import org.apache.commons.lang3.StringUtils;

public class Page extends EntityBase {

    public String getBinderId() {
        return getPropertyString("binder_id");
    }

    public int getPageType() {
        return getPropertyInt("page_type");
    }

    public String getName() {
        return getPropertyString("name");
    }

    public Document getFile() {
        // The file property holds the document's item id, and the document is placed under this
        // page's objectId. Unlike the caching in Document, a new Document is built on each call.
        String objectId = getPropertyString("file");
        if (StringUtils.isNotEmpty(objectId)) {
            Document doc = new Document();
            doc.setId(objectId);
            doc.setObjectId(this.objectId);

            return doc;
        }

        return null;
    }

    public String getUrl() {
        return getPropertyString("url");
    }

    public long getWidth() {
        return getPropertyLong("width");
    }

    public long getHeight() {
        return getPropertyLong("height");
    }

    public long getRotate() {
        return getPropertyLong("rotate");
    }

    public String getVectorUrl() {
        return getPropertyString("vector_url");
    }

    public String getVectorResourceName() {
        return getPropertyString("vector_resource_name");
    }

    public void loadBackgroundPath(Callback callback) {
        // The callback gets the background_path value on success, byte counts while the request is
        // pending, or an error.
        retrieveProperty("background_path", callback);
    }

    public void loadVectorPath(Callback callback) {
        retrieveProperty("vector_path", callback);
    }

    public String getOriginalResourceName() {
        return getPropertyString("original_resource_name");
    }

    public boolean isCustomPageType() {
        return 80 == getPageType();
    }

    @Override
    public String toString() {
        // Each of the three getters here is a separate SDK lookup.
        return super.toString() + " pageType=" + getPageType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }
}
