// Stand-in for the chat-heads library's ChatHeadManager: the callbacks for taps and drags over the close area.
package com.flipkart.chatheads;

import java.io.Serializable;

public interface ChatHeadManager<T extends Serializable> {
    interface OnItemSelectedListener<T> {
        /** Returns true when the tap was handled; otherwise the manager switches arrangement. */
        boolean onChatHeadSelected(T key, ChatHead chatHead);

        void onChatHeadRollOver(T key, ChatHead chatHead);

        void onChatHeadRollOut(T key, ChatHead chatHead);
    }
}
