package com.fenranex.aconyx.mc.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The quick access bar's tabs, as Common.initQuickAccess numbers them. */
public final class QuickAccess {
    @IntDef({0, 1, 2, 3, 4, 5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QuickAccessType {
    }

    private QuickAccess() {
    }
}
