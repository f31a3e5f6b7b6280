/*
 * Plain holder for one camera mode: public width, height and fps ints with no checks or defaults.
 */
package com.belrazo.mxvideo.capture;

public class MXCameraCapability {
    public int width;
    public int height;
    public int fps;
}
