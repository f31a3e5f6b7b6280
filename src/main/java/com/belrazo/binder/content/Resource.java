/*
 * A resource item whose size comes from content_length, or 0 without an SDK.
 */
package com.belrazo.binder.content;

public class Resource extends EntityBase {

    public long getContentLength() {
        return getPropertyLong("content_length");
    }
}
