package com.belrazo.mxvideo.render;

/**
 * OpenGL renderer of the native video engine (libmxvideo).
 */
public class MXGLRenderJNI {
    public static native void glRenderOnSurfaceChanged(long handle, int width, int height);

    public static native void glRenderDrawScene(long handle, int rotation, int width, int height);
}
