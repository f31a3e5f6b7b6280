/*
 * Callbacks a ShareFragment forwards its pager and annotation events to. Each call happens only
 * while a listener is set, and the fragment drops its listener when its view is destroyed.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * onPageChanged may receive null when the pager runs out of pages, and isPageSwitchEnabled is read
 * once per view creation.
 */
public interface ShareControl {
    /**
     * 设置内容
     */
    void setContent(Object data);

    /**
     * 清空标注
     */
    void clearAnnotations();

    /**
     * 页面切换
     */
    void onPageChanged(Page page);

    /**
     * 暂停
     */
    void pause();

    /**
     * 继续
     */
    void resume();

    /**
     * 增加标注
     */
    void addAnnotation(RectF location, ShapeDrawTool data, boolean allowDelete);

    /**
     * 更新音视频进度
     */
    void updateProgress(String objectId, long from, long to);

    /**
     * 增加删除标注的事件
     */
    void removeEntity(String entityId);

    /**
     * 设定画布的位置
     */
    void setViewport(boolean isZoom, RectF location);

    /**
     * 添加点击事件
     */
    void setTouchEnabled(boolean isEnable);

    /**
     * 设置为只读模式
     */
    void setReadOnly(boolean readOnly);

    /**
     * @return 当前share是否能翻页
     */
    boolean isPageSwitchEnabled();
}
