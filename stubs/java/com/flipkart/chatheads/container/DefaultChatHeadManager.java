// Stand-in for the chat-heads library's DefaultChatHeadManager: keeps the heads by key in a
// WindowManagerContainer, takes their drawables and views from the ChatHeadViewAdapter, reports taps, drags
// over the close area (bottom of the screen) and removals, and switches between the arrangements.
package com.flipkart.chatheads.container;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.flipkart.chatheads.ChatHead;
import com.flipkart.chatheads.ChatHeadListener;
import com.flipkart.chatheads.ChatHeadManager;
import com.flipkart.chatheads.ChatHeadViewAdapter;
import com.flipkart.chatheads.arrangement.ChatHeadArrangement;
import com.flipkart.chatheads.arrangement.MaximizedArrangement;
import com.flipkart.chatheads.arrangement.MinimizedArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultChatHeadManager<T extends Serializable> implements ChatHeadManager<T> {
    private final Context context;
    private final WindowManagerContainer container;
    private final List<ChatHead<T>> heads = new ArrayList<>();
    private final int size, slop;
    private ChatHeadViewAdapter<T> viewAdapter;
    private OnItemSelectedListener<T> itemSelectedListener;
    private ChatHeadListener<T> listener;
    private ChatHeadArrangement arrangement = new MinimizedArrangement();
    private ChatHead<T> detailHead;
    private View detail;

    public DefaultChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
        size = (int) (56 * context.getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(ChatHeadViewAdapter<T> viewAdapter) { this.viewAdapter = viewAdapter; }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> l) { itemSelectedListener = l; }

    public void setListener(ChatHeadListener<T> l) { listener = l; }

    /**
     * The animated flag is ignored and the head appears at once, whereas the library animates a
     * new head in when it is true.
     */
    public ChatHead<T> addChatHead(T key, boolean sticky, boolean animated) {
        ChatHead<T> head = findChatHeadByKey(key);
        if (head != null) return head;
        head = new ChatHead<>(context, key, sticky);
        head.setOnTouchListener(touchListener);
        heads.add(head);
        container.addView(head);
        reloadDrawable(key);
        rearrange();
        if (listener != null) listener.onChatHeadAdded(key);
        return head;
    }

    public ChatHead<T> findChatHeadByKey(T key) {
        for (ChatHead<T> h : heads) if (h.getKey().equals(key)) return h;
        return null;
    }

    public void bringToFront(ChatHead<T> head) {
        if (head == null || !heads.remove(head)) return;
        heads.add(head);
        head.bringToFront();
        rearrange();
    }

    public void removeChatHead(T key, boolean userTriggered) {
        ChatHead<T> head = findChatHeadByKey(key);
        if (head == null) return;
        if (head == detailHead) dropDetail(true);
        heads.remove(head);
        container.removeView(head);
        if (listener != null) listener.onChatHeadRemoved(key, userTriggered);
        rearrange();
    }

    public void removeAllChatHeads(boolean userTriggered) {
        for (ChatHead<T> h : new ArrayList<>(heads)) removeChatHead(h.getKey(), userTriggered);
    }

    /**
     * The extras bundle is ignored here, while the library's arrangements can take start options
     * from it.
     */
    public void setArrangement(Class<? extends ChatHeadArrangement> type, Bundle extras) {
        ChatHeadArrangement old = arrangement;
        if (type != old.getClass()) arrangement = type == MaximizedArrangement.class ? new MaximizedArrangement() : new MinimizedArrangement();
        rearrange();
        if (listener != null && old != arrangement) listener.onChatHeadArrangementChanged(old, arrangement);
    }

    public Class<? extends ChatHeadArrangement> getArrangementType() { return arrangement.getClass(); }

    public ChatHeadArrangement getActiveArrangement() { return arrangement; }

    public void reloadDrawable(T key) {
        ChatHead<T> head = findChatHeadByKey(key);
        if (head != null && viewAdapter != null) head.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
    }

    /** Maximized shows the adapter's view for the front head; minimized detaches it. */
    private void rearrange() {
        ChatHead<T> front = heads.isEmpty() ? null : heads.get(heads.size() - 1);
        boolean max = arrangement instanceof MaximizedArrangement;
        if (detailHead != null && (!max || detailHead != front)) dropDetail(false);
        if (max && front != null && detailHead == null && viewAdapter != null) {
            detailHead = front;
            detail = viewAdapter.attachView(front.getKey(), front, container.getFrame());
            if (detail != null && detail.getParent() == null) container.addView(detail);
        }
        if (!heads.isEmpty()) arrangement.arrange(container, heads, detail, size);
    }

    private void dropDetail(boolean removed) {
        if (removed) viewAdapter.removeView(detailHead.getKey(), detailHead, container.getFrame());
        else viewAdapter.detachView(detailHead.getKey(), detailHead, container.getFrame());
        if (detail != null) container.getFrame().removeView(detail);
        detailHead = null;
        detail = null;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX, downY;
        private int startX, startY;
        private boolean dragging, overClose;

        @Override
        @SuppressWarnings("unchecked")
        public boolean onTouch(View v, MotionEvent e) {
            ChatHead<T> head = (ChatHead<T>) v;
            float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = container.getX();
                    startY = container.getY();
                    dragging = false;
                    overClose = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(dx, dy) < slop) break;
                    dragging = true;
                    // A minimized drag moves the whole overlay window and leaves it where it is
                    // let go, whereas the library drags the single head and springs the group to a
                    // screen edge.
                    if (arrangement instanceof MinimizedArrangement) container.moveTo(startX + (int) dx, startY + (int) dy);
                    // No close button is drawn: the close area is just the bottom 15 percent of
                    // the screen, where the library shows a close button and treats a drop onto it
                    // as closing.
                    boolean close = e.getRawY() > context.getResources().getDisplayMetrics().heightPixels * 0.85f;
                    if (close != overClose && itemSelectedListener != null) {
                        if (close) itemSelectedListener.onChatHeadRollOver(head.getKey(), head);
                        else itemSelectedListener.onChatHeadRollOut(head.getKey(), head);
                    }
                    overClose = close;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        if (itemSelectedListener == null || !itemSelectedListener.onChatHeadSelected(head.getKey(), head))
                            setArrangement(arrangement instanceof MinimizedArrangement ? MaximizedArrangement.class
                                    : MinimizedArrangement.class, null);
                    } else if (overClose && !head.isSticky()) removeChatHead(head.getKey(), true);
                    break;
            }
            return true;
        }
    };
}
