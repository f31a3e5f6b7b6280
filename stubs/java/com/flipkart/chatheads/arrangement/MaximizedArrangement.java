// Stand-in for the chat-heads library's MaximizedArrangement: the heads in a row across a full-screen window,
// with the adapter's view for the front head below them.
package com.flipkart.chatheads.arrangement;

import android.view.View;
import android.view.ViewGroup;

import com.flipkart.chatheads.container.WindowManagerContainer;

import java.util.List;

public class MaximizedArrangement extends ChatHeadArrangement {
    @Override
    public void arrange(WindowManagerContainer container, List<? extends View> heads, View detail, int size) {
        container.setFullScreen(true);
        for (int i = 0; i < heads.size(); i++) place(heads.get(i), size, size, i * size, 0);
        if (detail != null) place(detail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, size);
    }
}
