/*
 * Android view for an image page that hosts an annotation view, which draws the background and SVG
 * shapes, and an action layer shown while the page loads. On attach it reads the Page from its
 * tag, passes it to its own ImagePageModel, and then attaches itself as that model's view. The
 * model then pushes the background, element lists and id mappings back through the ImagePageView
 * methods. Tool, color, stroke and page-control settings are forwarded to the annotation view,
 * while shape edits travel the other way, from the annotation view to the model.
 */
package com.belrazo.binder.ui.page.imagepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import com.belrazo.binder.R;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.List;

public class ImagePageContainer extends BasePageView implements ImagePageView {
    private static final TagLogger LOG = TagLoggerFactory.createForClass(ImagePageContainer.class);
    /**
     * Overlay shown between onEditStart and onEditEnd, with load progress set through onProgress.
     */
    private ActionLayer actionLayer;
    protected AnnotationView annotationView;
    /**
     * Created in initViews; it receives the page on attach and is reset on detach.
     */
    private ImagePageCallback model;


    public ImagePageContainer(Context context) {
        super(context);
        initViews();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Page arrives as the view tag, so the tag has to be set before the view is attached.
        page = (Page) super.getTag();
        if (page != null) {
            // onPageEntity has to run before attachView, because attachView reads the model's
            // pageInfo and element manager, and onPageEntity is what sets them.
            this.model.onPageEntity(page);
        }
        if (annotationView != null && page != null) {
            annotationView.setPageSize(page.getWidth(), page.getHeight());
        }

        // Attaching last means the model calls back into a view whose annotation page size is
        // already set.
        model.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the model's presenter, so later server replies no longer reach this detached
        // view.
        this.model.onReset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The laser pointer bypasses the annotation view and relies only on the base view's touch
        // handling.
        if (annotationTool == ShapeDrawTool.LaserPointer) {
            return super.onTouchEvent(event);
        }
        if (annotationView != null) {
            annotationView.dispatchTouch(event);
        }

        // While the annotation view reports an annotation in progress, the event is consumed
        // without calling the base handler.
        return canUndo() || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        long rotate = 0;
        int offsetHeight = 0;
        int offsetWidth = 0;
        if (page != null) {
            // Rotation is reduced modulo 360, so a stored 450 becomes 90.
            rotate = page.getRotate() % 360;
        }
        if (rotate != 0 && (rotate % 180) != 0) {
            offsetHeight = (width - height) / 2;
            offsetWidth = (height - width) / 2;
        }

        // The action layer is laid out over the same bounds this view received.
        actionLayer.layout(l, t, r, b);
    }

    @Override
    public void onEditStart() {
        if (actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void onEditEnd() {
        if (actionLayer != null) {
            actionLayer.hide();
        }
    }

    @Override
    public void onProgress(int progress, int max) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, max);
        }
    }

    @Override
    public void onTextChanged(String svgResId) {
        annotationView.removeShape(svgResId);
    }

    @Override
    public void initBlankImage() {
        // Relies on page having been read from the tag in onAttachedToWindow; the page width and
        // height are cast to int pixels for the bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int)page.getWidth(), (int)page.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        annotationView.setBackgroundBitmap(bitmap);
    }

    @Override
    public void addElements(List<SvgResource> elements) {
        for (SvgResource element : elements) {
            // Each element is drawn by id with its tag type and SVG markup; refreshElements below
            // does the same for elements that arrive as add events.
            annotationView.showShapes(element.getId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void refreshElements(List<SvgResource> elements) {
        for (SvgResource element : elements) {
            annotationView.showShapes(element.getId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void updateElements(List<SvgResource> elements) {
        for (SvgResource element : elements) {
            // Updated elements go through hideShapes and then showShapes for the same id.
            annotationView.hideShapes(element.getId());
            annotationView.showShapes(element.getId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void removeElements(List<SvgResource> elements) {
        for (SvgResource element : elements) {
            // Removal calls hideShapes on each id; annotationView.removeShape is not called
            // here.
            annotationView.hideShapes(element.getId());
        }
    }

    @Override
    public void mapElementId(String tempId, String realId) {
        LOG.logError("idMap called with: oldId = {}, newId = {}", tempId, realId);
        // Retags the shape drawn under the temporary id with the server id, so later edits
        // reported by the annotation view match keys in the model's element map, which uses server
        // ids.
        annotationView.updateTag(tempId, realId);
    }

    @Override
    public void showImage(String path, int rotate) {
        annotationView.showBackground(path, rotate);
    }


    @Override
    public boolean canUndo() {
        // onTouchEvent uses this result to decide whether touches are consumed.
        return annotationView.isAnnotating();
    }

    @Override
    public boolean canRedo() {
        return annotationView.isZoomed();
    }

    @Override
    public void onPageSelected() {
        // Selecting the page resets the annotation view's drawing tool to none.
        annotationView.selectTool(ShapeDrawTool.None);
    }

    @Override
    public void clearTool() {
        // Stops any annotation in progress before the base class clears its tool.
        annotationView.stopAnnotation();
        super.clearTool();
    }

    @Override
    public void setAnnotationTool(ShapeDrawTool tool) {
        super.setAnnotationTool(tool);
        // The laser pointer is kept only in the base view, which matches onTouchEvent sending its
        // touches there.
        if (tool != ShapeDrawTool.LaserPointer) {
            annotationView.setShapeDrawTool(tool);
        }
    }


    @Override
    public void setStrokeWidth(float value) {
        annotationView.setStrokeWidth(value);
    }

    @Override
    public void setColor(int value) {
        annotationView.setColor(value);
    }

    @Override
    public void setPageControl(PageControl control) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + control);
        super.setPageControl(control);
        // The same control goes to both the base view and the annotation view.
        annotationView.setPageControl(control);
    }

    @Override
    public void setTextTagData(BaseTagData tagData) {
        annotationView.setTextTagData(tagData);
    }


    @Override
    protected void mapPointsToPage(float[] points, boolean inverse) {
        // Point mapping is delegated to the annotation view, with the inverse flag passed through
        // unchanged.
        annotationView.mapPoints(points, inverse);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(true);
    }

    private void initViews() {
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        annotationView = (AnnotationView) findViewById(R.id.annotation_view);
        // One model is created per container and registered as the annotation view's callback, so
        // shape edits and resource lookups go to it; the model learns of this view only in
        // attachView.
        model = new ImagePageModel();

        annotationView.setModelCallback(model);
    }

}
