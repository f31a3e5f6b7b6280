/*
 * Shows a binder's pages in a ViewPager and decides which touches become page swipes. The
 * presenter is created in the constructor, initialized from a PagerData tag and attached when the
 * view is attached, then cleaned up and dropped on detach. Any change reported through addPages,
 * updatePages, removePages or clearPages asks the presenter for the full page list, and
 * PagesLoadListener hands that list to setListItems and on to CorePagerAdapter. With no primary
 * PageFragment, or while it can undo or redo, nothing is intercepted; otherwise downs at the side
 * edges are taken at once, and horizontal moves past the touch slop are taken unless swiping is
 * disabled or the page is locked. While attached, bus events for page touches, link clicks and
 * item clicks are relayed to the page container listener.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.bus.BusEvent;
import com.belrazo.binder.ui.bus.EventBus;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class BinderPager extends ViewPager implements PagerView {

    protected PagerPresenter presenter;

    static final TagLogger LOG = TagLoggerFactory.createForClass(BinderPager.class);

    /**
     * Receives onCurrentItem and onPagesEmpty calls from jumpToPage and from PagesLoadListener
     * after a reload.
     */
    PagerView.PagerListener coreListener;

    /**
     * True after setCurrentItem(int), the byUser argument after the two-argument overload, and
     * false after any ACTION_DOWN reaches onInterceptTouchEvent.
     */
    private boolean changedByCode = true;
    /**
     * Position of the last ACTION_DOWN, used to measure the horizontal travel of later ACTION_MOVE
     * events; reset to (0, 0) on ACTION_UP.
     */
    private Point touchStart = new Point();

    private PagerListener pageContainerListener;
    /**
     * When false, ACTION_MOVE is never intercepted, so horizontal drags stay with the page
     * content.
     */
    private boolean pageSwitchEnabled = true;

    /**
     * Starts as 25 dp and is converted to pixels in place by initPager; rightEdge is then the
     * screen width in pixels minus that margin.
     */
    private int leftEdge = 25;
    private int rightEdge = 0;


    public interface PagerListener { // for touch & link
        void onPageTouch(MotionEvent event);
        void onLinkClicked(String url, String file_name);
        void onItemClicked(String pageID);
    }

    public BinderPager(Context context) {
        super(context);
        initPager(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    public void setOnCorePagerListener(final PagerView.PagerListener l) {
        coreListener = l;
    }

    public void setOnPageContainerListener(final BinderPager.PagerListener l) {
        pageContainerListener = l;
    }

    protected void registerBus() {
        EventBus.getInstance().register(this);
    }

    protected void unregisterBus() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The presenter is only initialized when the tag holds PagerData, and initialization has
        // to come before attachView, which reads the binder and board manager that initialize sets
        // up.
        if (presenter != null) {
            Object object = getTag();
            if (object instanceof PagerData) {
                presenter.initialize((PagerData) object);
            }
            presenter.attachView(this);
        }

        registerBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this the presenter is null, so requestReload does nothing and a later reattach
        // runs without a presenter, since only the constructors create one.
        if (presenter != null) {
            presenter.cleanup();
            presenter.detachView();
            presenter = null;
        }
        unregisterBus();
        super.onDetachedFromWindow();
    }

    /**
     * Runs only while attached, because registration happens in onAttachedToWindow and ends in
     * onDetachedFromWindow; event data is cast per type: a MotionEvent for touches, a Map with url
     * and fileName keys for links, and a page ID string for items.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 501: // page touch
                if (pageContainerListener != null) {
                    pageContainerListener.onPageTouch((MotionEvent) event.data);
                }
                break;
            case 502: // link clicked
                if (pageContainerListener != null) {
                    Map data = (Map) event.data;
                    pageContainerListener.onLinkClicked((String) data.get("url"), (String) data.get("fileName"));
                }
                break;
            case 503: // item opened
                if (pageContainerListener != null) {
                    pageContainerListener.onItemClicked((String) event.data);
                }
                break;
        }
    }

    public void clearChangedByCode() {
        changedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        pageSwitchEnabled = enabled;
    }

    @Override
    public void setListItems(List<EntityBase> pages) {
        LOG.logInfo("setListItems pages=" + pages);
        // The adapter must be a CorePagerAdapter; a pager with no adapter yet ignores the list.
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    @Override
    public void jumpToPage(EntityBase page) { // find the page position and jump to.
        LOG.logInfo("jumpTo page=" + page);
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            int position = adapter.getPagePosition(page);
            // A page not in the adapter falls back to the first page, and position 0 also reports
            // onCurrentItem(0) to coreListener directly.
            if (position == -1) { // not found
                position = 0;
            }
            // Goes through the two-argument overload, which sets changedByCode to true and then
            // calls the one-argument ViewPager setCurrentItem.
            setCurrentItem(position, true);
            if (position == 0 && coreListener != null) {
                coreListener.onCurrentItem(0); // first page
            }
        }
    }

    /**
     * reload the pages, and not change current item automatically!
     */
    @Override
    public <T> void addPages(List<T> pages) {
        // The list is not used: the presenter fetches the full page set and the adapter replaces
        // its pages, and the same holds for updatePages, removePages and clearPages.
        requestReload();
    }

    @Override
    public <T> void updatePages(List<T> pages) {
        requestReload();
    }

    @Override
    public <T> void removePages(List<T> pages) {
        requestReload();
    }

    @Override
    public void clearPages() {
        requestReload();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter() != null && getAdapter().getCount() == 0) {
            int action = ev.getAction();
        }
        // An IllegalArgumentException from ViewPager's touch handling is printed and the event is
        // reported as consumed instead of propagating.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no PageFragment as primary item, which covers an empty adapter and the placeholder
        // Fragment, the pager never intercepts.
        if (getPrimaryFragment() == null) {
            return false;
        }
        // A page that can undo or redo keeps every gesture for itself.
        if (getPrimaryFragment().canUndo() || getPrimaryFragment().canRedo()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // An ACTION_DOWN also marks the next item change as not made by code.
            clearChangedByCode();

            touchStart.x = (int) event.getX();
            touchStart.y = (int) event.getY();

            // touches outside the side edges are always intercepted
            if (touchStart.x < leftEdge || touchStart.x > rightEdge) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchStart.x = 0;
            touchStart.y = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!pageSwitchEnabled) {
                return false;
            }

            // Intercepts once a single finger has moved at least the touch slop horizontally from
            // the down point, and vertical travel is ignored. For example, with a slop of 24 px
            // and a down at x=300, a move to x=276 gives 24 and the pager takes over; multi-finger
            // moves or a disallowed swipe fall back to ViewPager's own check.
            if (isSwipeAllowed() && event.getPointerCount() == 1) {
                int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                Point moveStart = new Point((int) event.getX(), (int) event.getY());
                return Math.abs(moveStart.x - touchStart.x) >= mTouchSlop;
            } else {
                return super.onInterceptTouchEvent(event);
            }

        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns false for a locked or restricted page at the current item and when the primary
     * PageFragment can redo; with no adapter, or with no page and no primary fragment, swiping is
     * allowed.
     */
    protected boolean isSwipeAllowed() {
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        int position = super.getCurrentItem();
        if (pagerAdapter != null) {
            EntityBase page = pagerAdapter.getPage(position);
            if (isLockedPage(page)) {
                return false;
            }
            if (isRestricted(page)) {
                return false;
            }

            PageFragment fragment = (PageFragment) pagerAdapter.getPrimaryFragment();
            if (fragment != null) {
                return !fragment.canRedo();
            }
        }

        return true;
    }

    protected PageFragment getPrimaryFragment() {
        LOG.logInfo("getPrimaryFragment ");
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            return (PageFragment) adapter.getPrimaryFragment();
        }
        return null;
    }

    @Override
    public void setCurrentItem(int position) {
        LOG.logInfo("setCurrentItem position=" + position);
        // Marks the change as made by code only after ViewPager has moved.
        super.setCurrentItem(position);
        changedByCode = true;
    }

    @Override
    public void setCurrentItem(int position, boolean byUser) {
        LOG.logInfo("setCurrentItem position=" + position + " changedByCode=" + byUser);
        // The byUser argument is stored straight into changedByCode, and the smooth-scroll choice
        // is left to ViewPager's one-argument setCurrentItem.
        changedByCode = byUser;
        super.setCurrentItem(position);
    }

    /**
     * Called once from each constructor; leftEdge is converted in place, so a second call would
     * scale it again. At 1080 px wide and 480 dpi, screenWidthDp gives 1080 / 3.0 = 360 dp and
     * dpToPx turns that back into 1080 px, leftEdge becomes (int)(25 * 3 + 0.5) = 75 and rightEdge
     * 1005, so downs with x below 75 or above 1005 are intercepted.
     */
    protected void initPager(Context context) {
        LOG.logInfo("init(context) ");
        int screenWidth = screenWidthDp(context);
        screenWidth = dpToPx(context, screenWidth);
        leftEdge = dpToPx(context, leftEdge);
        rightEdge = screenWidth - leftEdge;
        createPresenter();
    }

    protected void createPresenter() {
        presenter = new PagerPresenterImpl();
    }

    /**
     * Divides the pixel width by densityDpi / 160, the scale factor against a 160 dpi baseline,
     * and truncates.
     */
    protected int screenWidthDp(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = densityDpi(context) / 160.0f;
        return (int) (width / density);
    }

    protected int densityDpi(final Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Adds 0.5 before truncating so positive results round to the nearest pixel.
     */
    protected int dpToPx(final Context context, final float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    // pages of type 20 or 60 cannot be swiped
    protected boolean isLockedPage(EntityBase page) {
        if (page instanceof Page) {
            Page linkPage = (Page) page;
            int pageType = linkPage.getPageType();
            switch (pageType) {
                case 20:
                case 60:
                    return true;
            }
        }
        return false;
    }

    /**
     * Results arrive in PagesLoadListener, which updates the adapter and then reports either the
     * current item or an empty list.
     */
    protected void requestReload() {
        if (presenter != null) {
            presenter.retrievePages(new PagesLoadListener(this));
        }
    }

    /**
     * @return true if the pager is not allowed to swipe to the specific page.
     */
    protected boolean isRestricted(EntityBase page) {
        // Always false here, so unless a subclass overrides this, only locked pages and the redo
        // state block a swipe.
        return false;
    }
}
