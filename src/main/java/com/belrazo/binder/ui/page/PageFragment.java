/*
 * Shows one page inside a pager. newInstance stores the position and, for a Page, its id and
 * object id in a PagerBookmark inside the arguments. onCreate rebuilds a Page from that bookmark,
 * and onCreateView asks PageFactoryProvider for a view that matches the page type, then places a
 * hidden laser-pointer image over it. The other public methods pass annotation commands to that
 * page view and do nothing while no view exists. A page control set before the view exists is kept
 * and handed over when the view is made.
 */
package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.PagerBookmark;

/**
 * Shows one page of a pager: the page view made for its page type, with the laser pointer over it.
 */
public class PageFragment extends Fragment {
    private EntityBase entity;
    private int position;
    /**
     * Kept here so a control set before onCreateView reaches the page view created there.
     */
    private PageControl pageControl;
    private BasePageView pageView;
    private ImageView laserPointer;

    public static PageFragment newInstance(EntityBase entity, int position) {
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // Only Page entities are stored, so any other entity gives a fragment that has a position
        // but no page view.
        if (entity instanceof Page) {
            PagerBookmark bookmark = new PagerBookmark();
            // The key holds the id and the value holds the object id, and onCreate reads them back
            // in the same pairing.
            bookmark.setKey(entity.getId());
            bookmark.setValue(entity.getObjectId());
            args.putParcelable("entity", bookmark);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the position stays 0 and entity stays null.
        if (args != null) {
            position = args.getInt("position");
            PagerBookmark bookmark = args.getParcelable("entity");
            if (bookmark != null) {
                // The rebuilt Page gets only the id and object id from the bookmark.
                Page page = new Page();
                page.setId(bookmark.getKey());
                page.setObjectId(bookmark.getValue());
                entity = page;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        if (entity instanceof Page) {
            pageView = createPageView(((Page) entity).getPageType());
            // The tag lets code that holds only the view find its page.
            pageView.setTag(entity);
            pageView.setPageControl(pageControl);
            root.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The pointer is added after the page view so it draws on top, and it stays GONE until
        // showLaserPointer.
        laserPointer = new ImageView(getContext());
        laserPointer.setImageResource(R.drawable.annotation_laserpointer);
        laserPointer.setVisibility(View.GONE);
        root.addView(laserPointer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are cleared so the forwarding methods become no-ops until the next
        // onCreateView, while entity and pageControl survive for that view.
        pageView = null;
        laserPointer = null;
    }

    /**
     * This is a protected hook, so a subclass can supply a different page view.
     */
    protected BasePageView createPageView(int pageType) {
        return PageFactoryProvider.getInstance().create(getContext(), pageType);
    }

    public EntityBase getEntity() {
        return entity;
    }

    public int getPosition() {
        return position;
    }

    public void setPageControl(PageControl control) {
        pageControl = control;
        if (pageView != null) pageView.setPageControl(control);
    }

    public boolean canUndo() {
        return pageView != null && pageView.canUndo();
    }

    public boolean canRedo() {
        return pageView != null && pageView.canRedo();
    }

    public void onPageSelected() {
        if (pageView != null) pageView.onPageSelected();
    }

    public void clearTool() {
        if (pageView != null) pageView.clearTool();
    }

    public void setAnnotationTool(ShapeDrawTool tool) {
        if (pageView != null) pageView.setAnnotationTool(tool);
    }

    public void setColor(int color) {
        if (pageView != null) pageView.setColor(color);
    }

    public void setStrokeWidth(int width) {
        if (pageView != null) pageView.setStrokeWidth(width);
    }

    /** Shows the laser pointer centred on page point (x, y). */
    public void showLaserPointer(long x, long y) {
        if (pageView == null || laserPointer == null) return;
        float[] point = {x, y};
        // The point is mapped from page to view coordinates. Centring uses the pointer's current
        // size; for example, point (300, 200) with a 40x40 pointer gives a translation of (280,
        // 180).
        pageView.mapPointsToPage(point, false);
        laserPointer.setTranslationX(point[0] - laserPointer.getWidth() / 2f);
        laserPointer.setTranslationY(point[1] - laserPointer.getHeight() / 2f);
        laserPointer.setVisibility(View.VISIBLE);
    }

    public void resetLaserPointer() {
        if (laserPointer != null) laserPointer.setVisibility(View.GONE);
    }
}
