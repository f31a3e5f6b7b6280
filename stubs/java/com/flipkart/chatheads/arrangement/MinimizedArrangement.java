// Stand-in for the chat-heads library's MinimizedArrangement: the heads stacked in one small window.
package com.flipkart.chatheads.arrangement;

import android.view.View;

import com.flipkart.chatheads.container.WindowManagerContainer;

import java.util.List;

public class MinimizedArrangement extends ChatHeadArrangement {
    @Override
    public void arrange(WindowManagerContainer container, List<? extends View> heads, View detail, int size) {
        container.setFullScreen(false);
        for (int i = 0; i < heads.size(); i++) place(heads.get(i), size, size, i * size / 8, 0);
    }
}
