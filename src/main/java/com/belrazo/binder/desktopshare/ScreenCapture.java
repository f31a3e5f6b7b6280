/*
 * Captures the app's windows as bitmaps for a CaptureListener through one shared instance from
 * getInstance. On the main looper a PeriodicHandler calls onTick each second; when no frame is
 * pending it refreshes drawing caches and composes the root windows, found by reflection, into
 * lastBitmap. A thread running CaptureLoop calls captureFrame about every 100 ms, which reports a
 * size change when the bitmap's size differs from the last, wraps the bitmap in a FrameBuffer for
 * onFrame and clears lastBitmap so the next tick may capture. startCapture and stopCapture set and
 * clear the capturing flag both sides read.
 */
package com.belrazo.binder.desktopshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScreenCapture implements PeriodicHandler.TickListener {

	static final String TAG = "c";

	public interface CaptureListener {

		void onFrame(RenderModels.FrameBuffer frame);

		void onSizeChanged(RenderModels.ScreenState screenState);

		void onCaptureStopped();
	}

	/**
	 * Creates the instance on the first call; later calls return it unchanged and ignore l, so
	 * setListener is the way to change the listener.
	 */
	public static ScreenCapture getInstance(CaptureListener l)  {
		if (instance == null) {
			instance = new ScreenCapture(l);
		}
		return instance;
	}
	/**
	 * Stops a running capture and drops the instance so the next getInstance builds a fresh one.
	 */
	public static void release() {
		if (instance != null) {
			if (instance.capturing) {
				instance.stopCapture();
			}
			instance.listener = null;
			instance = null;
		}
	}
	
	private ScreenCapture(CaptureListener l) {
		listener = l;

		lastSize = new Rect();
	}

	public void setListener(CaptureListener l) {
		listener = l;
	}

	boolean capturing = false;

	/**
	 * Always returns true. capturing is set before the thread starts so CaptureLoop's first check
	 * passes; the timer ticks at once and then every 1000 ms.
	 */
	public boolean startCapture(View pView) {
		Log.d(TAG, "startCapture sharedView=" + pView);

		capturing = true;
		sharedView = pView;

		if (captureThread == null) {
			createCaptureThread();
		}
		if (!captureThread.isAlive()) {
			captureThread.start();
		}

		if (timer == null) {
			timer = new PeriodicHandler();
		}
		timer.start(this, 1000);

		return true;
	}

	/**
	 * The listener is read now, so CaptureLoop keeps this one for its stop notice even if
	 * setListener later changes it.
	 */
	private void createCaptureThread() {
		Log.d(TAG, "createCaptureThread");
		CaptureListener l = listener;

		captureThread = new Thread(new CaptureLoop(this, l));
		Log.w(TAG, "createCaptureThread end");
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Returns false, keeping the thread reference, only when the thread is still alive and its
	 * interrupt flag already reads clear; returns true when there is no thread.
	 */
	public boolean stopCapture() {
		Log.w(TAG, "stopCapture");
		if (timer != null) {
			timer.stop();
		}
		timer = null;
		disableDrawingCache();
		Log.w(TAG, "stopCapture clear mStartCapture");
		capturing = false;
		sharedView = null;
		if (captureThread != null) {
			Log.w(TAG, "stopCapture interrupt");

			captureThread.interrupt();
			if (captureThread.isInterrupted() || !captureThread.isAlive()) {
			
				captureThread = null;
			} else {
				Log.w(TAG, "stopCapture thread isAlive");
				return false;
			}
		}
		Log.w(TAG, "stopCapture thread stopped");
		return true;

	}

	/**
	 * Runs on the capture thread and skips while no view is shared, no bitmap is pending or busy
	 * is set. The pending bitmap object itself goes into the frame, and lastBitmap is cleared only
	 * after the listener returns.
	 */
	final void captureFrame() {
		if (sharedView == null ||lastBitmap == null || busy ) {
			return;
		}
		Bitmap bitmap = lastBitmap;
		Rect newRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// lastSize starts as an empty Rect, so the first non-empty bitmap reports a size change;
		// lastSize updates even when no listener is told.
		if (!lastSize.equals(newRect)) {
			if (listener != null && capturing) {
				listener.onSizeChanged(buildScreenState(bitmap.getWidth(),
						bitmap.getHeight()));
			}
			lastSize = newRect;
		}

		RenderModels.FrameBuffer frame = new RenderModels.FrameBuffer();
		frame.type = 1;

		frame.bounds.left = 0;
		frame.bounds.top = 0;
		frame.bounds.right = bitmap.getWidth();
		frame.bounds.bottom = bitmap.getHeight();
		frame.depth = 32;

		frame.byteSize = bitmap.getWidth() * bitmap.getHeight() * 4;// fixed 4
																	// bytes per
																	// pixel

		frame.rect = new Rect(frame.bounds);

		frame.bitmap = bitmap;
		if (listener != null && capturing) {
			listener.onFrame(frame);
		}

		lastBitmap = null;

	}

	/**
	 * Describes the screen as one 32-bit monitor, id 1, covering 0,0 to width,height; screenSize
	 * stays 128 by 128 whatever the bitmap size.
	 */
	private RenderModels.ScreenState buildScreenState(int width, int height) {
		RenderModels.ScreenState screenState = new RenderModels.ScreenState();

		screenState.version = 2;
		screenState.screenSize = new RenderModels.Dimension(128, 128);

		screenState.hasChanged = true;

		screenState.screenRect = new Rect(0, 0, width, height);

		// One monitor
		screenState.monitors.count = 1;
		screenState.monitors.monitorInfos[0] = new RenderModels.MonitorInfo();
		screenState.monitors.monitorInfos[0].id = 1;
		screenState.monitors.monitorInfos[0].type = 1;
		screenState.monitors.monitorInfos[0].label = "Android";
		screenState.monitors.monitorInfos[0].name = "Android";
		screenState.monitors.monitorInfos[0].depth = 32;
		screenState.monitors.monitorInfos[0].flags = 0;
		screenState.monitors.monitorInfos[0].rect = new Rect(
				screenState.screenRect);
		
		
		return screenState;
	}

	/**
	 * While a frame is still pending nothing is captured, so a slow consumer lowers the capture
	 * rate rather than queueing bitmaps.
	 */
	@Override
	public void onTick() {
		if (sharedView == null) {
			return;
		}

		if (isBusy()) {			
			return;
		}

		// Toggling the cache off then on forces the view to redraw a fresh cache; a pending frame
		// may be that cache, so it is toggled only once the capture thread has taken the frame.
		if (lastBitmap == null) {
			disableDrawingCache();
			enableDrawingCache();
			long start = System.currentTimeMillis();
			lastBitmap = captureViews();
			long end = System.currentTimeMillis();
			Log.w(TAG, "Screen Capture took time=" + (end-start));
			
			if (lastBitmap == null) {	
				disableDrawingCache();	
				return;
			}
		}
	}

	private boolean busy = false;
	
	private Bitmap lastBitmap;
	private Rect lastSize;
	private PeriodicHandler timer;
	private Thread captureThread;
	private static ScreenCapture instance;
	private CaptureListener listener;
	private List<String> excludedClassNames;
	
	private View sharedView;
	List<View> rootViews = null;
	public void setExcludedClassNames(List<String> p) {
		excludedClassNames = p;
	}
	/**
	 * Before API 14 only the shared view's cache is used. Otherwise root views come from the
	 * window manager by reflection: mGlobal then mViews, a List from API 19 and an array before,
	 * or a direct mViews array before API 17; a window manager of the matched wrapper class is
	 * first unwrapped through mDelegate. If reflection fails, the shared view's cache is returned
	 * instead.
	 */
	private Bitmap captureViews() {
		Bitmap bitmap = null;

		if (sharedView == null) {
			return null;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return sharedView.getDrawingCache();
		}

		WindowManager windowManager = (WindowManager) (sharedView.getContext()
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();

		Point point = new Point();
		display.getSize(point);

		Class<?> windowManagerClass = null;
		Field windowManagerFields = null;
		rootViews = null;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				windowManagerClass = windowManager.getClass();
				if (windowManagerClass.getName().equals(
						"amazon.view.AmazonWindowManagerImpl")) {
					windowManagerFields = windowManagerClass
							.getDeclaredField("mDelegate");
					windowManagerFields.setAccessible(true);
					windowManager = (WindowManager) windowManagerFields
							.get(windowManager);
					windowManagerClass = windowManager.getClass();
				}
				windowManagerFields = windowManagerClass
						.getDeclaredField("mGlobal");
				windowManagerFields.setAccessible(true);
				Object globalWindowManager = windowManagerFields
						.get(windowManager);
				windowManagerFields = globalWindowManager.getClass()
						.getDeclaredField("mViews");
				windowManagerFields.setAccessible(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					rootViews = (List<View>) windowManagerFields
							.get(globalWindowManager);
				} else {
					
					rootViews = Arrays.asList((View[]) windowManagerFields
							.get(globalWindowManager));
				}
			} else {
				windowManagerFields = windowManager.getClass().getDeclaredField(
						"mViews");
				windowManagerFields.setAccessible(true);
				
				rootViews = Arrays.asList((View[]) windowManagerFields
						.get(windowManager));
			}
		} catch (NoSuchFieldException nsfe) {
			Log.w(TAG, nsfe.getMessage());			
		} catch (IllegalAccessException iae) {
			Log.w(TAG, iae.getMessage());							
		}

		// Windows are drawn in sorted order, so later ones paint over earlier ones. The first
		// drawn window lands at its screen location and later ones are offset by it; e.g. a first
		// window at (0,50) and a later one at (100,300) puts the latter at (100,250).
		if (rootViews != null) {
			int baseXY[] = { 0, 0 };
			
			// Decide the order in which the root views are drawn
			List<Integer> z_orders = new ArrayList<Integer>(rootViews.size());	

			for (int i = 0; i < rootViews.size(); i++) {
				z_orders.add(i);
			}									
			// Indices are sorted rather than views because ViewOrderComparator reads rootViews
			// from this object.
			Collections.sort(z_orders, new ViewOrderComparator(this));																
				
			Canvas canvas = null;
			
			for (int i : z_orders) {
				View rootView = rootViews.get(i);
				if (excludedClassNames != null
						&& excludedClassNames.contains(rootView.getClass()
								.getSimpleName())) {
					continue;
				}

				if (rootView == null) {
					continue;
				}
				
				if (canvas == null) {
					bitmap = Bitmap.createBitmap(point.x, point.y,
							Bitmap.Config.ARGB_8888);

					canvas = new Canvas(bitmap);
					
					// Turning the cache off then on makes getDrawingCache rebuild from the
					// window's current content.
					if (rootView.isDrawingCacheEnabled()) {
						rootView.setDrawingCacheEnabled(false);
					}
					rootView.setDrawingCacheEnabled(true);

					Bitmap rootBitmap = rootView.getDrawingCache();
					
					rootView.getLocationOnScreen(baseXY);					
					
					if (rootBitmap != null) {
						canvas.drawBitmap(rootBitmap, baseXY[0], baseXY[1], new Paint());
					}
				} else {	
					int bitmapXY[] = { 0, 0 };
					rootView.getLocationOnScreen(bitmapXY);

					if (rootView.isDrawingCacheEnabled()) {
						rootView.setDrawingCacheEnabled(false);
					}
					rootView.setDrawingCacheEnabled(true);
					
					Bitmap rootBitmap = rootView.getDrawingCache();
					if (rootBitmap != null) {					
						canvas.drawBitmap(rootBitmap, bitmapXY[0] - baseXY[0], bitmapXY[1] - baseXY[1],
								new Paint());
	
					}
				}
											
			}
		} else {
			return sharedView.getDrawingCache();
		}

		return bitmap;

	}

	/**
	 * Changing the view turns the old view's cache off first so it is not left enabled.
	 */
	public void setSharedView(View pView) {
		if (pView != sharedView) {
			disableDrawingCache();
			sharedView = pView;
		}
	}
	
	
	private void enableDrawingCache() {
		if (sharedView == null) {
			return;
		}
		if (!sharedView.isDrawingCacheEnabled()) {
			sharedView.setDrawingCacheEnabled(true);
		}
	}

	private void disableDrawingCache() {
		if (sharedView == null) {
			return;
		}
		if (sharedView.isDrawingCacheEnabled()) {
			sharedView.setDrawingCacheEnabled(false);
		}
	}
}
