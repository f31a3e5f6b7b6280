/*
 * Shows a media page as a background image with a play button and a progress layer. On attach it
 * passes the tagged page to a media presenter, which loads the background and reports back through
 * the view methods. The play button asks the presenter to open the page's file or URL, and that
 * request reaches the rest of the app as bus events.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.bus.BusEvent;
import com.belrazo.binder.ui.bus.EventBus;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;

import java.util.HashMap;
import java.util.Map;

public class MediaPage extends BasePageView implements View.OnClickListener, MediaPageView {

    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;
    private View playButton;
    private MediaPresenter presenter;

    public MediaPage(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page entity arrives as the view tag; a missing tag, or one that is not a Page, skips
        // onPageEntity.
        Object tag = super.getTag();
        if (tag instanceof Page) {
            // The Page must reach the presenter before attachView, which throws
            // IllegalStateException when no page was set.
            presenter.onPageEntity((Page) tag);
        }
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_play:
                if (presenter != null) {
                    presenter.play();
                }
                break;
        }
    }

    @Override
    protected int getLayoutRes() { return R.layout.layout_media_page; }

    @Override
    public void onTextChanged(String text) {
        if (backgroundLayer != null) {
            // The text is the background path the presenter received, turned into a Uri for the
            // image layer.
            backgroundLayer.setImageURI(Uri.parse(text));
        }
    }

    @Override
    public void onEditStart() {
        if (actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void onEditEnd() {
        if (actionLayer != null) {
            actionLayer.hide();
        }
    }

    @Override
    public void onProgress(int progress, int max) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress,max);
        }
    }

    @Override
    public void openFile(String url, String fileName) {
        // Listeners get a map with the keys url and fileName, posted under code 502.
        Map<String,String> data = new HashMap<>();
        data.put("url", url);
        data.put("fileName", fileName);
        BusEvent event = BusEvent.create(this, 502, data);
        EventBus.getInstance().post(event);
    }

    @Override
    public void requestOpen(String url) {
        // Unlike openFile, this posts the bare URL string as the payload, under code 503.
        BusEvent event = BusEvent.create(this, 503, url);
        EventBus.getInstance().post(event);
    }

    /**
     * Called from the constructor; if the layout has no btn_play view, setOnClickListener throws.
     */
    protected void initViews() {

        backgroundLayer = (BackgroundLayer)super.findViewById(R.id.background);
        actionLayer = (ActionLayer)super.findViewById(R.id.top);
        playButton = super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        presenter = new MediaPresenterImpl();
    }
}
