// Stand-in for the chat-heads library's ChatHeadArrangement: places the heads in the window container.
package com.flipkart.chatheads.arrangement;

import android.view.View;
import android.widget.FrameLayout;

import com.flipkart.chatheads.container.WindowManagerContainer;

import java.util.List;

public abstract class ChatHeadArrangement {
    /** Lays the heads (last one on top) out as squares of the given size, and any detail view below them. */
    public abstract void arrange(WindowManagerContainer container, List<? extends View> heads, View detail, int size);

    static void place(View v, int width, int height, int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        v.setLayoutParams(lp);
    }
}
