// Stand-in for the chat-heads library's ChatHead: the round head view shown for one key.
package com.flipkart.chatheads;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public class ChatHead<T extends Serializable> extends ImageView {
    private final T key;
    private final boolean sticky;

    public ChatHead(Context context, T key, boolean sticky) {
        super(context);
        this.key = key;
        this.sticky = sticky;
    }

    public T getKey() { return key; }

    /** A sticky head is not removed by dropping it on the close area. */
    public boolean isSticky() { return sticky; }
}
