package com.flipkart.chatheads;

import com.flipkart.chatheads.arrangement.ChatHeadArrangement;

import java.io.Serializable;

/**
 * This class will be notified with events when interaction with the ChatHead manager occurs. All methods will be
 * invoked on the UI thread.
 */
public interface ChatHeadListener<T> {
	/**
	 * Called when a new ChatHead has been added to the manager.
	 *
	 * @param   key The identifier corresponding to the added ChatHead
	 */
	public void onChatHeadAdded(T key);

	/**
	 * Called when a new ChatHead has been removed from the manager.
	 *
	 * @param   key The identifier corresponding to the removed ChatHead
	 * @param   userTriggered Whether the ChatHead was removed as a result of explicit user intervention
	 */
	public void onChatHeadRemoved(T key, boolean userTriggered);

	/**
	 * Called when the ChatHeads have moved from one ChatHeadArrangement to another.
	 *
	 * @param   oldArrangement The ChatHeadArrangement instance before change
	 * @param   newArrangement The new changed ChatHeadArrangement instance
	 */
	public void onChatHeadArrangementChanged(ChatHeadArrangement oldArrangement, ChatHeadArrangement newArrangement);

	/**
	 * Called when a ChatHead starts animating.
	 *
	 * @param   draggedChatHead The ChatHead that starts animating
	 */
    public <T extends Serializable> void onChatHeadAnimateStart(ChatHead draggedChatHead);

	/**
	 * Called when a ChatHead stops animating.
	 *
	 * @param   draggedChatHead The ChatHead that stop animating
	 */
    public <T extends Serializable> void onChatHeadAnimateEnd(ChatHead<T> draggedChatHead);
}
