package com.belrazo.binder.sdk.util;

public class NameUtils {
    /**
     * First and last name joined with a space; a null or empty part is left out.
     */
    public static String format(String first, String last) {
        boolean hasFirst = first != null && !first.isEmpty(), hasLast = last != null && !last.isEmpty();
        if (hasFirst && hasLast) return first + " " + last;
        return hasFirst ? first : hasLast ? last : "";
    }
}
