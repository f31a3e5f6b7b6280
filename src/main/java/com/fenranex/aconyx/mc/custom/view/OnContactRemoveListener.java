/*
 * Callback interface that receives the View of a label being removed.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.view.View;

public interface OnContactRemoveListener {
    public void onLabelRemove(View view);
}
