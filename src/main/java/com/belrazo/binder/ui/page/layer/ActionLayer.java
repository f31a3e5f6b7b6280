/*
 * Wraps a progress bar, inflated from a layout into this frame layout, that a page can show, hide
 * and update while content loads. Every constructor inflates the layout and then looks up the bar,
 * so show, hide and setProgress all depend on that lookup having found the progress view.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.binder.R;

public class ActionLayer extends FrameLayout {

    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(21)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Max is set before progress so that the new progress value is limited by the new range rather
     * than the old one.
     */
    public void setProgress(int progresss,int max) {
        progressBar.setMax(max);
        progressBar.setProgress(progresss);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        // The lookup runs on this view right after inflation, so the progress id must come from
        // layout_top_layer.
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
    }
}
