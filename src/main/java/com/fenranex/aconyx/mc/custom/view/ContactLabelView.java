/*
 * Wraps a label layout chosen by the caller and keeps references to its text, icon and remove
 * icon, plus a string value held apart from the shown text so callers can tell labels apart. The
 * icon and the remove icon's container both start hidden. setRemoveIconResource reveals that
 * container. After that, a tap on the remove icon or on the word element goes through one click
 * handler to the registered listener.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

/**
 * A removable label (chip) built from the given layout: text, optional icon and remove icon.
 * The remove icon and its word report this view to the OnContactRemoveListener.
 */
public class ContactLabelView extends LinearLayout {

	private final TextView mLabelText;
	private final ImageView mLabelIcon;
	private final ImageView mRemoveIcon;
	/**
	 * Value kept separate from the displayed text; it stays null until setLabelValue is called.
	 */
	private String mLabelValue;
	private OnContactRemoveListener mRemoveListener;

	public ContactLabelView(Context context, int layoutRes) {
		super(context);
		// Passing true attaches the inflated layout as a child of this LinearLayout, so the
		// findViewById calls below search it.
		LayoutInflater.from(context).inflate(layoutRes, this, true);
		mLabelText = (TextView) findViewById(R.id.label_text);
		mLabelIcon = (ImageView) findViewById(R.id.label_icon);
		mRemoveIcon = (ImageView) findViewById(R.id.label_remove);
		// These null checks let layouts without an icon or remove control be used;
		// setLabelIconVisibility and setRemoveIconResource need the matching view to exist.
		if (mLabelIcon != null)
			mLabelIcon.setVisibility(View.GONE);
		if (mRemoveIcon != null) {
			((View) mRemoveIcon.getParent()).setVisibility(View.GONE);
			mRemoveIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a registered listener the tap does nothing.
					if (mRemoveListener != null)
						mRemoveListener.onLabelRemove(ContactLabelView.this);
				}
			});
			// A tap on the word replays the icon's click, so both reach the listener by the same
			// path.
			findViewById(R.id.label_remove_word).setOnClickListener(v -> mRemoveIcon.performClick());
		}
	}

	public void setLabelText(String text) {
		mLabelText.setText(text);
	}

	public void setLabelTextColor(int color) {
		mLabelText.setTextColor(color);
	}

	public void setLabelBackgroundResource(int resId) {
		setBackgroundResource(resId);
	}

	/** Showing a remove icon makes the label removable. */
	public void setRemoveIconResource(int resId) {
		mRemoveIcon.setImageResource(resId);
		((View) mRemoveIcon.getParent()).setVisibility(View.VISIBLE);
	}

	public ImageView getLabelIcon() {
		return mLabelIcon;
	}

	public void setLabelIconVisibility(int visibility) {
		mLabelIcon.setVisibility(visibility);
	}

	public String getLabelValue() {
		return mLabelValue;
	}

	public void setLabelValue(String value) {
		mLabelValue = value;
	}

	public void setOnContactRemoveListener(OnContactRemoveListener listener) {
		mRemoveListener = listener;
	}
}
