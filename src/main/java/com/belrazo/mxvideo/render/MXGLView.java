/*
 * Shows video through an OpenGL ES 2.0 surface that redraws only on request, forwarding surface
 * size changes and draw calls to native code through a handle set by RegisterNativeObject. A
 * ReentrantLock guards the handle and its registration flag, so the GL thread never draws with a
 * handle that DeRegisterNativeObject has cleared. RequestRender triggers a redraw only while the
 * view is attached to a window. The static block loads the native library when the class is first
 * used.
 */
package com.belrazo.mxvideo.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MXGLView extends GLSurfaceView {
	
	private static final String MXVIDEO_SO = "mxvideo";
	
	private static GLSurfaceView.Renderer renderer;
	private long mRenderHandle;
	
	/**
	 * Only stored and returned by setRenderHandle and getRenderHandle; drawing uses mRenderHandle
	 * instead.
	 */
	private long deliverHandle;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	
	/**
	 * Starts true so RequestRender does nothing until onAttachedToWindow.
	 */
	private boolean mDetached = true;
	
	private boolean nativeFunctionsRegisted= false;
	private ReentrantLock nativeFunctionLock = new ReentrantLock(); 
	
	
	public long getRenderHandle(){
		   Log.d("Render Info", "getRenderHandle deliverHandle is " + this.deliverHandle);
		   return this.deliverHandle;
		   
		   
	   }
	
	public void setRenderHandle(long renderHandle){
		Log.d("Render Info", "setRenderHandle deliverHandle is " + renderHandle);
		this.deliverHandle = renderHandle;
		
	}
        
	
	
	public void RegisterNativeObject(long NativeObject)
	{
		// Handle and flag change together under the lock, so the render thread never sees one
		// without the other.
		nativeFunctionLock.lock();
		 this.mRenderHandle = NativeObject;
		 nativeFunctionsRegisted = true;
		nativeFunctionLock.unlock();
	}
	
	public void DeRegisterNativeObject()
	{
		nativeFunctionLock.lock();
			nativeFunctionsRegisted = false;
			this.mRenderHandle = 0;
		nativeFunctionLock.unlock();
	}
	
	/**
	 * With RENDERMODE_WHEN_DIRTY, frames are drawn only when this is called or the surface
	 * changes.
	 */
	public void RequestRender()
	{
		if(!mDetached)
			requestRender();
		
	}
	
	static {
		try {
			System.loadLibrary(MXVIDEO_SO);
		} catch (Throwable ex) {
			Log.w(MXVIDEO_SO, "Failed to load native library: " + ex.toString());
		}
	}
	
	public MXGLView(Context context) {
		super(context);
		init(true, 16, 0);
	}
	
	public MXGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(true, 16, 0);
	}
	
	private void init(boolean translucent, int depth, int stencil) {
		
		// The ES 2.0 context version has to be requested before setRenderer.
		setEGLContextClientVersion(2);
		
		Log.d("Render Info", "FlatVideoView, init");
		setDebugFlags(DEBUG_CHECK_GL_ERROR);
		if (renderer == null) {
			setRenderer(new VideoPlayerRender());
			
		} else
			setRenderer(renderer);
		
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d("Render Info", "FlatVideoView, SurfaceCreated");
    	super.surfaceCreated(holder);   	
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d("Render Info", "FlatVideoView, SurfaceDestroyed");
    	super.surfaceDestroyed(holder);    	
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	mDetached = false;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	Log.d("Render Info", "FlatVideoView, onDetachedFromWindow");
    	mDetached = true;
    	super.onDetachedFromWindow();

    }
    
    /**
     * Its callbacks run on the GL thread, not the UI thread.
     */
    private class VideoPlayerRender implements Renderer {
    	
    	private long mStartTime = 0;
    	private int mFrames = 0;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d("Render Info", "FlatVideoView, Callback-onSurfaceCreated");
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.d("Render Info", "FlatVideoView, Callback-onSurfaceChanged");
			// The size is stored even when nothing is registered, so a later registration still
			// draws at the right size.
			MXGLView.this.mWidth = width;
			MXGLView.this.mHeight = height;
							
			nativeFunctionLock.lock();
			if (nativeFunctionsRegisted)
				MXGLRenderJNI.glRenderOnSurfaceChanged(mRenderHandle, width, height);
			nativeFunctionLock.unlock();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
	
			nativeFunctionLock.lock();
				if (!nativeFunctionsRegisted) {
					// The lock is held here, so it has to be released before the early return.
					nativeFunctionLock.unlock();
					return;
				}
									
				try {
					MXGLRenderJNI.glRenderDrawScene(mRenderHandle, 0, MXGLView.this.mWidth , MXGLView.this.mHeight);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Restores the default framebuffer in case native drawing left another one bound.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				
				mFrames++;
			
				long tick = SystemClock.uptimeMillis();
				// Logs the frame rate about every two seconds: 100 frames in 2050 ms gives about
				// 48.8.
				if (mStartTime == 0) {
					mStartTime = tick;
				} else if (tick - mStartTime > 2000) {
					double time = (double) (tick - mStartTime);

					Log.d("Render Info", "FlatVideoView, RenderFps is " 
							+ (double) (mFrames * 1000)/ time
							+ " and View width is " + MXGLView.this.mWidth + ", View height is " + MXGLView.this.mHeight);
					mFrames = 0;
					mStartTime = tick;
				}
				
				nativeFunctionLock.unlock();
		}
    	
    	    
    }
	
}
