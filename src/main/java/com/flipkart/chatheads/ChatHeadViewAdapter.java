package com.flipkart.chatheads;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * An interface for adapting the chat head drawables and views.
 */
public interface ChatHeadViewAdapter<T> {


	/**
	 * Returns a drawable to be assigned to the ChatHead.
	 * <p>
	 * This is done because in some situations the drawable being used by the ChatHead needs to be changed to a
	 * different one. For example, custom drawables can be generated based on the key/
	 * identifier associated with the ChatHead, or alternatively updated post-creation.
	 * </p>

	 * @param key The User-supplied key corresponding to the ChatHead.
	 * @return the drawable to assign to the ChatHead.
	 */
	Drawable getChatHeadDrawable(T key);


	/**
	 * Called when removing a ChatHead view from the screen. User can implement custom removal animations and other
	 * UI changes
	 *
	 * @param key The User-supplied key corresponding to the ChatHead
	 * @param chatHead The ChatHead being removed from the view
	 * @param parentView The parent container layout which has the view being detached
	 */
	void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parentView);


	/**
	 * Called when adding the ChatHead view on the screen. User can implement custom placement animations and other
	 * UI changes here.
	 *
	 * @param key The User-supplied key corresponding to the ChatHead.
	 * @param chatHead The ChatHead being added to the view
	 * @param parentView The parent container layout to which the child is being attached
	 * @return The view to be added to the parent layout.
	 */
	View attachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parentView);


	/**
	 * Called when removing the ChatHead view from the screen. User can implement custom removal animations and other
	 * UI changes
	 *
	 * @param key The User-supplied key corresponding to the ChatHead
	 * @param chatHead The ChatHead being removed from the view
	 * @param parentView The parent container layout which has the view being removed
	 */
	void removeView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parentView);

}
