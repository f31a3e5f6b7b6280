// Stand-in for the SlidingMenu library: a content frame that slides aside to show a menu frame behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

    public interface OnOpenListener { void onOpen(); }
    public interface OnClosedListener { void onClosed(); }

    private final FrameLayout menu, secondary, content;
    private int mode = LEFT, touchMode = TOUCHMODE_MARGIN, behindOffset, behindWidth = -1;
    /** -1: left menu shown, 1: right menu shown, 0: content only. */
    private int shown;
    private OnOpenListener openListener, secondaryOpenListener;
    private OnClosedListener closedListener;
    private float downX;
    private boolean swiped;
    private final int slop, margin;

    public SlidingMenu(Context context) {
        super(context);
        menu = addFrame(Gravity.LEFT);
        secondary = addFrame(Gravity.RIGHT);
        content = addFrame(Gravity.NO_GRAVITY);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
        apply();
    }

    private FrameLayout addFrame(int gravity) {
        FrameLayout f = new FrameLayout(getContext());
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return f;
    }

    public void setContent(View v, ViewGroup.LayoutParams lp) {
        content.removeAllViews();
        content.addView(v, lp);
    }

    public ViewGroup getContent() { return content; }

    public View getMenu() { return menu; }

    public void setMenu(int layoutId) { inflateInto(menu, layoutId); }

    public void setSecondaryMenu(int layoutId) { inflateInto(secondary, layoutId); }

    private void inflateInto(FrameLayout f, int layoutId) {
        f.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, f, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
        if (!allowed(shown)) showContent();
    }

    public int getMode() { return mode; }

    public void setTouchModeAbove(int touchMode) { this.touchMode = touchMode; }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setOnOpenListener(OnOpenListener l) { openListener = l; }

    public void setSecondaryOnOpenListner(OnOpenListener l) { secondaryOpenListener = l; }

    public void setOnClosedListener(OnClosedListener l) { closedListener = l; }

    public boolean isMenuShowing() { return shown != 0; }

    public void showMenu() { show(mode == RIGHT ? 1 : -1); }

    public void showSecondaryMenu() { show(1); }

    public void showContent() { show(0); }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }

    private boolean allowed(int side) {
        return side == 0 || (side < 0 ? mode != RIGHT : mode != LEFT);
    }

    /**
     * The switch is instant with no slide, whereas the library scrolls the content across;
     * listeners fire as soon as the views change.
     */
    private void show(int side) {
        if (side == shown || !allowed(side)) return;
        shown = side;
        apply();
        if (side == 0) {
            if (closedListener != null) closedListener.onClosed();
        } else {
            OnOpenListener l = side < 0 ? openListener : secondaryOpenListener;
            if (l != null) l.onOpen();
        }
    }

    private void apply() {
        // In RIGHT mode the menu opens on the right, unless the screen gave a secondary menu for that side.
        boolean menuRight = mode == RIGHT && secondary.getChildCount() == 0;
        content.setTranslationX(-shown * menu.getMeasuredWidth());
        menu.setVisibility(shown < 0 || shown > 0 && menuRight ? VISIBLE : INVISIBLE);
        secondary.setVisibility(shown > 0 && !menuRight ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = behindWidth >= 0 ? behindWidth : Math.max(0, MeasureSpec.getSize(widthSpec) - behindOffset);
        menu.getLayoutParams().width = w;
        secondary.getLayoutParams().width = w;
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        apply();
    }

    private boolean onContent(float x) {
        float left = content.getTranslationX();
        return x >= left && x <= left + getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            swiped = false;
            // While a menu is open a touch on the visible content belongs to the menu (closes it).
            return shown != 0 && onContent(downX);
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(e.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) swipe(e.getX());
        else if (e.getActionMasked() == MotionEvent.ACTION_UP && !swiped && shown != 0 && onContent(e.getX()))
            showContent();
        return true;
    }

    /**
     * Once past the touch slop a swipe flips the state in one step, whereas in the library the
     * content follows the finger and settles on release.
     */
    private boolean swipe(float x) {
        float dx = x - downX;
        if (swiped || Math.abs(dx) <= slop) return swiped;
        if (shown == 0 && (touchMode == TOUCHMODE_NONE
                || (touchMode == TOUCHMODE_MARGIN && downX > margin && downX < getWidth() - margin)))
            return false;
        int target = shown != 0 ? (dx * shown > 0 ? 0 : shown) : (dx > 0 ? -1 : 1);
        if (target == shown || !allowed(target)) return false;
        swiped = true;
        show(target);
        return true;
    }
}
