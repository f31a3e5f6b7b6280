/*
 * A document item whose name, first page and original resource are read as SDK properties. The
 * page and resource objects are cached and rebuilt only when the referenced id changes.
 */
package com.belrazo.binder.content;

import org.apache.commons.lang3.StringUtils;

public class Document extends EntityBase {

    private Page cachedPage;
    private Resource cachedResource;

    private int version = 0;

    public String getName() {
        return getPropertyString("name");
    }

    public Page getFirstPage() {
        String pageId = getPropertyString("first_page");
        if (!StringUtils.isEmpty(pageId)) {
            // For example, first_page "p1" read twice returns the same Page, and a change to "p2"
            // builds a new one under this document's objectId. An empty or null id drops the cache
            // and returns null.
            if (cachedPage == null || !StringUtils.equals(pageId, cachedPage.getId())) {
                cachedPage = new Page();
                cachedPage.setId(pageId);
                cachedPage.setObjectId(objectId);
            }
        } else {
            cachedPage = null;
        }

        return cachedPage;
    }

    public Resource getOriginalResource() {
        String originalResourceId = getPropertyString("original_resource");
        if (!StringUtils.isEmpty(originalResourceId)) {
            if (cachedResource == null || !StringUtils.equals(cachedResource.getId(), originalResourceId)) {
                cachedResource = new Resource();
                cachedResource.setId(originalResourceId);
                cachedResource.setObjectId(objectId);
            }
        } else {
            cachedResource = null;
        }

        return cachedResource;
    }
}
