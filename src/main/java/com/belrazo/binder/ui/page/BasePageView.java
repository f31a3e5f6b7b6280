package com.belrazo.binder.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;

/**
 * Base of the views that show one page; the layout from getLayoutRes is inflated into it. The
 * annotation calls do nothing for pages that cannot be annotated.
 */
public abstract class BasePageView extends FrameLayout {
    protected float scaleFactor;
    protected PageControl pageControl;
    protected Page page;
    protected ShapeDrawTool annotationTool;

    public BasePageView(Context context) {
        super(context);
        if (getLayoutRes() != 0) {
            LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        }
    }

    /** The layout of the page, 0 for none. */
    protected abstract int getLayoutRes();

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void onPageSelected() {
    }

    public void clearTool() {
    }

    public void setAnnotationTool(ShapeDrawTool tool) {
        annotationTool = tool;
    }

    public void setStrokeWidth(float value) {
    }

    public void setColor(int value) {
    }

    public void setPageControl(PageControl control) {
        pageControl = control;
    }

    public void setTextTagData(BaseTagData tagData) {
    }

    /** Maps page points to view points, or back when inverse. */
    protected void mapPointsToPage(float[] points, boolean inverse) {
    }

    public void setPrimary(boolean primary) {
    }
}
