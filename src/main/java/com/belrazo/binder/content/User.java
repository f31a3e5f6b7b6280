/*
 * A user item with first and last name properties. The full name combines them through NameUtils
 * and also appears in toString.
 */
package com.belrazo.binder.content;

import com.belrazo.binder.sdk.util.NameUtils;

public class User extends EntityBase {

    public String getFirstName() {
        return getPropertyString("first_name");
    }

    public String getLastName() {
        return getPropertyString("last_name");
    }

    public String getFullName() {
        return NameUtils.format(getFirstName(), getLastName());
    }

    @Override
    public String toString() {
        // The label reads EntityBase, like the base class output, with the full name added.
        return "EntityBase{" +
                "mId='" + id + '\'' +
                ", mObjectId='" + objectId + '\'' +
                ", name='" + getFullName() + '\'' +
                '}';
    }
}
