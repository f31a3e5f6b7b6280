package com.belrazo.meetsdk.screenshare;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.belrazo.meetsdk.ScreenShareProvider;

/**
 * Contract for a screen-share session: callers register a FrameListener for frames, ask for
 * a refresh and read the latest monitor bitmap.
 */
public interface ScreenShareComponent extends ScreenShareProvider {

    class ShareInfo {
        public int shareType;
        public int width;
        public int height;
        public String title;
        public String ownerId;
        public Rect area;
    }

    class FrameBuffer {

        public int width;
        public int height;
        public long captureTime;
        public long sendTime;
        /**
         * Allocated eagerly so readers can write into size without a null check.
         */
        public Point size = new Point();
        public byte[] data;
        public int length;
    }

    /**
     * mouse type and frame info
     */
    class MouseUpdate {
        public int type;
        public Point position;
        public FrameBuffer frame;

        public MouseUpdate() {
            // The frame is created with the update so listeners can fill or read it without
            // allocating.
            frame = new FrameBuffer();
        }
    }

    class MonitorFrame {
        public Bitmap bitmap;
        public ShareInfo info;
    }

    enum ShareState {
        /**
         * Values are spaced apart, and getValue widens them to long; Resumed sits between Paused
         * and the next gap.
         */
        Stopped(0),
        Started(10),
        Paused(20),
        Resumed(25);

        private long value;

        ShareState(int v) {
            value = v;
        }

        public long getValue() {
            return value;
        }
    }

    interface FrameListener {

        /**
         * ShareInfo changed notification
         *
         * @param shareInfo
         * @param pixels
         */
        void onShareChanged(ShareInfo shareInfo, int[] pixels);

        /**
         * update region pixels
         *
         * @param shareInfo
         * @param rect
         * @param pixels
         */
        void onRegionUpdated(ShareInfo shareInfo, Rect rect, int[] pixels);

        /**
         * pixels updated notification
         *
         * @param shareInfo
         */
        void onPixelsUpdated(ShareInfo shareInfo);

        /**
         * update mouse and notify view
         *
         * @param mouseUpdate
         */
        void onMouseUpdated(MouseUpdate mouseUpdate);
    }

    interface DoneCallback {
        void onDone();
    }

    /**
     * Passing null detaches the listener; implementations may replay the current monitors to a new
     * listener.
     */
    void setEventListener(FrameListener l);

    void refresh();

    Bitmap getMonitorBitmap();
}
