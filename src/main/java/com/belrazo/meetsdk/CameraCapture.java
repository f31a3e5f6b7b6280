package com.belrazo.meetsdk;

public interface CameraCapture {
    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);

    VideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    /**
     * The value is the camera id handed to the video engine.
     */
    enum VideoCaptureSource {
        Back(0), Front(1);

        private final int value;

        VideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
