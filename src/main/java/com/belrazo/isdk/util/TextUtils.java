/*
 * Null-safe emptiness check: it returns true for null or zero-length text.
 */
package com.belrazo.isdk.util;

public final class TextUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
