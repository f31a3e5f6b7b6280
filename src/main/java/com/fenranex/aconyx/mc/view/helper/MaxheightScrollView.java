/*
 * Makes a ScrollView whose height is capped: every measure pass swaps the parent's height
 * constraint for an upper limit of 150dp. The view then shrinks to fit its content but never grows
 * past that cap.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.fenranex.aconyx.mc.util.MCUtil;

public class MaxheightScrollView extends ScrollView {
    public MaxheightScrollView(Context context) {
        super(context);
    }

    public MaxheightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxheightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public MaxheightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // caps the height at 150dp
        int heightInPx = (int) MCUtil.convertDpToPixel(150, getContext());
        // AT_MOST lets shorter content measure smaller; the incoming heightMeasureSpec is
        // discarded, so only this cap limits the height.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(heightInPx, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
