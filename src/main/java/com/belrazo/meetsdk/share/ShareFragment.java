/*
 * Hosts a paged view of one shared object: every onCreateView wires a MeetBinderPager to a
 * SharePagerAdapter whose page fragments report back through the PageControl methods here. Those
 * callbacks, and the selection, empty-pager and click events from three helper listeners, are
 * forwarded to an optional ShareControl. The object id, page id and file-share flag survive
 * recreation through the saved state, and outside callers can drive the current page's laser
 * pointer and tool.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;

import com.belrazo.binder.R;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.PagerData;
import com.belrazo.meetsdk.annotation.FilePresentingController;
import com.belrazo.meetsdk.core.MxSessionManager;

public class ShareFragment extends Fragment implements PageControl {
    static final String TAG = "d";

    protected MeetBinderPager pager;
    protected PagerData pagerInfo;
    protected SharePagerAdapter adapter;
    protected View rootView;

    protected String objectId;
    protected String pageId;
    private boolean fileShare;
    /**
     * Package-private so the helper listeners can forward to it; it may be null at any time, so
     * each use checks first, and onDestroyView clears it.
     */
    ShareControl listener;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFileShare(boolean isFileShare) {
        this.fileShare = isFileShare;
    }

    /**
     * Call this before onCreateView: page switching is read from the listener only there, and
     * after onDestroyView the listener must be set again.
     */
    public void setListener(ShareControl listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values overwrite anything given through the setters; the keys must match those
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("objectId");
            pageId = savedInstanceState.getString("pageId");
            fileShare = savedInstanceState.getBoolean("is_file_share");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // File shares register with the session's presenting controller each time the view is
        // built and unregister in onDestroyView; both steps skip when there is no session.
        if (fileShare && getSessionController() != null) {
            getSessionController().addSharedFile(this);
        }

        rootView = inflater.inflate(getLayoutId(), viewGroup, false);
        pager = (MeetBinderPager) rootView.findViewById(R.id.pager);

        pager.setOffscreenPageLimit(0);
        adapter = new SharePagerAdapter(getChildFragmentManager());
        // The adapter passes this on to each page fragment it creates as that page's control.
        adapter.setAnnotationListener(this);
        pagerInfo = new PagerData();
        // A PagerData whose detail is a Note holding only the object id is attached to the pager
        // as its tag before the adapter is set.
        Note page = new Note();
        page.setObjectId(objectId);
        pagerInfo.setDetail(page);
        pager.setTag(pagerInfo);
        pager.setAdapter(adapter);

        // The answer is taken once per view build, so later changes in it reach the pager only
        // when the view is rebuilt.
        if (null != listener) {
            pager.setPageSwitchEnabled(listener.isPageSwitchEnabled());
        } else {
            pager.setPageSwitchEnabled(false);
        }

        // Page fragments the child fragment manager already holds, such as ones restored after
        // recreation, are rebound here so their callbacks reach this instance; the list is
        // null-checked.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PageFragment) {
                    PageFragment pageView = (PageFragment) fragment;
                    pageView.setPageControl(this);
                }
            }
        }

        // The helpers keep this fragment and read its adapter and listener on each event, so they
        // always see the current listener.
        pager.setOnCorePagerListener(new PagerEmptyListener(this));
        pager.setOnPageContainerListener(new PagerActionListener(this));
        pager.setOnPageChangeListener(new PageChangeListener(this));
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("objectId", objectId);
        outState.putString("pageId", pageId);
        outState.putBoolean("is_file_share", fileShare);
    }

    @Override
    public void onDestroyView() {
        // Views are recycled and the listener dropped before the superclass call, so callbacks
        // arriving afterwards find no listener and do nothing.
        recycleViews(rootView);
        clearListener();
        super.onDestroyView();

        // Undoes the onCreateView registration, again only while a session exists.
        if (fileShare && getSessionController() != null) {
            getSessionController().removeSharedFile(this);
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 回收可能的资源
     */
    private void recycleViews(View view) {
        if (null == view) {
            return;
        }
        // Clearing the callback stops the background drawable from calling back into a view being
        // torn down.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        // AdapterView throws UnsupportedOperationException from removeAllViews, so list-type views
        // are neither descended into nor emptied; other groups have every child recycled before
        // removal.
        boolean isListVIew = view instanceof AdapterView;
        if (view instanceof ViewGroup && !isListVIew) {
            for (int i = 0, size = ((ViewGroup) view).getChildCount(); i < size; i++) {
                recycleViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Return the layout id.
     *
     * @return layout id.
     */
    protected int getLayoutId() {
        // Overrides must inflate a layout that still has a MeetBinderPager with the pager id, or
        // the cast in onCreateView fails.
        return R.layout.fragment_filesharing_view;
    }

    public PageFragment getCurrentPage() {
        return (PageFragment) adapter.getPrimaryFragment();
    }

    @Override
    public void onShapeChanged(ShapeDrawTool shapeDrawTool) {

    }

    @Override
    public void showAnnotation(RectF rect, ShapeDrawTool bubbleTagData, boolean enableDelete) {
        // Each PageControl callback here either does nothing or, only when a listener is set,
        // forwards to one ShareControl method; this one passes the rectangle, tool and delete flag
        // to addAnnotation.
        if (listener != null) {
            listener.addAnnotation(rect, bubbleTagData, enableDelete);
        }
    }

    @Override
    public void onPositionChanged(BaseTagData tagData, float left, float top) {

    }

    @Override
    public void onColorChanged(Integer color, float width) {

    }

    @Override
    public void onTextStyleChanged(String fontName, float fontSize, float lineSpace, Integer fontColor, float lineWidth,
                                   Integer lineBox, float boxRadius, Typeface typeface) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onAnnotationChanged() {
        // Names do not match one to one: onAnnotationChanged reaches clearAnnotations, setEditMode
        // setTouchEnabled, setTextEditing setReadOnly, onCancel pause, onDone resume and
        // onTextChanged removeEntity.
        if (listener != null) {
            listener.clearAnnotations();
        }
    }

    @Override
    public void setEditMode(boolean editable) {
        if (listener != null) {
            listener.setTouchEnabled(editable);
        }
    }

    @Override
    public void setTextEditing(boolean editable) {
        if (listener != null) {
            listener.setReadOnly(editable);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.pause();
        }
    }

    @Override
    public void onDone() {
        if (listener != null) {
            listener.resume();
        }
    }

    @Override
    public String getTextContent() {
        // Reads the stored signature path from the belrazo_cfg preferences; null when unset. Needs
        // the fragment to be attached to an activity.
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences(
                "belrazo_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getString("KEY_SIGNATURE_PATH", null);
        }
        return null;
    }

    @Override
    public void onAnnotationSelected(BubbleTagData tagData) {
        if (listener != null) {
            listener.setContent(tagData);
        }
    }

    @Override
    public void onBoundsChanged(boolean isTransform, RectF rect) {
        if (listener != null) {
            listener.setViewport(isTransform, rect);
        }
    }

    @Override
    public void onRangeChanged(String objectId, long startTime, long endTime) {
        if (listener != null) {
            listener.updateProgress(objectId, startTime, endTime);
        }
    }

    @Override
    public void onTextChanged(String objectId) {
        if (listener != null) {
            listener.removeEntity(objectId);
        }
    }

    public void updateProgress(Page page, long startTime, long endTime) {
        // Draws the time range on whichever page is primary, and does nothing while the adapter
        // has no primary fragment.
        if (getCurrentPage() != null) {
            getCurrentPage().showLaserPointer(startTime, endTime);
        }
    }

    public void notifyPageSelected(Page page) {
        if (getCurrentPage() != null) {
            getCurrentPage().resetLaserPointer();
        }
    }

    public void refreshPage() {
        if (getCurrentPage() != null) {
            getCurrentPage().clearTool();
        }
    }

    private FilePresentingController getSessionController() {
        // Null when there is no session, which makes both file-share registration steps skip.
        if (MxSessionManager.getInstance().getSession() == null) {
            return null;
        }
        return MxSessionManager.getInstance().getSession().getFilePresentingProvider();
    }
}
