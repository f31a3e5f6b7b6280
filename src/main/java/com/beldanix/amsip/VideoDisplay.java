/*
 * Shows decoded incoming video on a SurfaceView. When the surface is created, the view paints
 * itself once and registers with the AmsipTask of the running service, which sets running; until
 * then lockIncomingImage and unlockIncomingImage do nothing. lockIncomingImage hands out the
 * Bitmap that unlockIncomingImage later paints through onDraw, so pixels written into it between
 * the two calls show on the next post. The frame is either stretched over the whole view through
 * the orig and dest rectangles, or scaled by one ratio and drawn at the posx/post offset.
 */
package com.beldanix.amsip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.ISipService;

/**
 * onDraw is called directly on a locked surface canvas rather than through invalidate, which the
 * lint check WrongCall flags, so it is suppressed here.
 */
@SuppressLint("WrongCall")
public class VideoDisplay extends SurfaceView {
    private final String mTag = "VideoDisplay";
    private Bitmap mStaticImage;
    private Bitmap mIncomingImage;
    private SurfaceHolder holder;
    private boolean running = false;

    /**
     * Static, so one value is shared by every instance; it picks the mini preview size and keeps
     * the display registered when a surface is destroyed.
     */
    public static boolean smallVideo = false;
    /**
     * Selects the drawing mode in onDraw: true uses the orig/dest rectangles, false uses the
     * posx/post offset.
     */
    private boolean drawOnFullScreen = true;
	private Paint paint = new Paint();
	private Rect orig = null;
	private Rect dest = null;
	private int posx = 0; //equals : center the image
	private int post = 0; //equals : center the image
	
	int mVideoViewWidth;
	int mVideoViewHeight;
	
	/**
	 * Returns null until surfaceCreated has set running. The bitmap is rebuilt when it is missing
	 * or its size differs from the requested frame; otherwise the same one is reused.
	 */
	public Bitmap lockIncomingImage(int width, int height) {
		if(!running){
			return null;
		}
		if ((mIncomingImage == null) || (mIncomingImage.getWidth() != width)
				|| (mIncomingImage.getHeight() != height)) {
			
			
			LogAdapter.debug("videoout: Creating bitmap: " + width + " ht: " + height);
			
			if(smallVideo){
				mVideoViewWidth = VideoCameraPreview.miniWidth;
				mVideoViewHeight = VideoCameraPreview.miniHeight;
			}else{
				mVideoViewWidth = findViewById(R.id.video_view2).getWidth();
				mVideoViewHeight = findViewById(R.id.video_view2).getHeight();
			}
			paint.setFilterBitmap(true);
			LogAdapter.debug("videoout: screen: " + mVideoViewWidth + " ht: " + mVideoViewHeight + " orientation " + orientation);
			// A landscape frame fills the whole view only when the orientation read at
			// construction is not portrait; portrait-shaped frames are always scaled with their
			// ratio kept.
			if(width > height){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					resizeVideo(width, height);
				}else
					fullScreen(width, height);
			}else{
				resizeVideo(width, height);
			}
		}
		return this.mIncomingImage;
	}

	/**
	 * Bitmap keeps the frame size, and onDraw stretches it to the full view, ignoring aspect
	 * ratio.
	 */
	private void fullScreen(int width, int height) {
		mIncomingImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		orig = new Rect(0, 0, this.mIncomingImage.getWidth(), this.mIncomingImage.getHeight());
		dest = new Rect(0,0, this.mVideoViewWidth, this.mVideoViewHeight);
		drawOnFullScreen = true;
	}

	/**
	 * Scales by the view side matching the frame's longer side. For a 640x480 frame in a 720-wide
	 * view, the ratio is 1.125, which gives a 720x540 bitmap.
	 */
	private void resizeVideo(int width, int height) {
		/***
		 * this piece of code is resizing the image to full screen keeping the ratio non changing
		 */
		double sizeRatio = 1;
		if(height > width){//height full
			
			sizeRatio = (double)mVideoViewHeight/height;
		}else{//width full
			
			sizeRatio = (double)mVideoViewWidth/width;
		}
		
		// Math.max keeps each side at least 1, since createBitmap rejects a zero size.
		width = Math.max(1, (int)(width * sizeRatio));
		height = Math.max(1, (int)(height * sizeRatio));
		
		mIncomingImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// Offsets use the actual view size, so they go negative when the scaled image is larger.
		// For example, a 960-wide bitmap in a 720-wide view gives posx -120, and the sides are
		// cropped.
		this.posx = (this.getWidth() - mIncomingImage.getWidth()) / 2;
		this.post = (this.getHeight() - mIncomingImage.getHeight()) / 2;
		drawOnFullScreen = false;
		
	}

	public synchronized void unlockIncomingImage() {
		try {
			if(!running){
				return;
			}
			
			Canvas c = null;
			// lockCanvas returns null while the surface is not ready, in which case nothing is
			// drawn.
			c = this.holder.lockCanvas(null);
			if (c != null) {
				this.onDraw(c);

				this.holder.unlockCanvasAndPost(c);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Read once in the constructors, so later rotations do not change the mode chosen in
	 * lockIncomingImage.
	 */
	private final int orientation;
	@SuppressLint("WrongCall")
	public VideoDisplay(Context context) {
		super(context);
		orientation = this.getResources().getConfiguration().orientation;
		mStaticImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.video);
		holder = getHolder();

		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					Canvas c = null;
					c = holder.lockCanvas(null);
					if (c != null) {
						onDraw(c);

						holder.unlockCanvasAndPost(c);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// running only becomes true if both the service and its task exist at this point.
				ISipService service = AmsipService.getService();
				if (service == null)
					return;
				AmsipTask task = service.getAmsipTask();
				if (task == null)
					return;
				task.setvideodisplay(VideoDisplay.this);
				running = true;
				Log.i(mTag, "videoout: VideoDisplay provided");

			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				// With smallVideo set, the view stays registered and running stays true after its
				// surface is gone.
				if(smallVideo){
					Log.i(mTag, "videoout: VideoDisplay NOT removed");
					return;
				}

				ISipService service = AmsipService.getService();
				if (service == null)
					return;
				AmsipTask task = service.getAmsipTask();
				if (task == null)
					return;
				running = false;
				Log.i(mTag, "videoout: VideoDisplay removed");
				task.setvideodisplay(null);
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

	}
	@SuppressLint("WrongCall")
	public VideoDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		orientation = this.getResources().getConfiguration().orientation;
		mStaticImage = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.video);
		holder = getHolder();

		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					Canvas c = null;
					c = holder.lockCanvas(null);
					if (c != null) {
						onDraw(c);

						holder.unlockCanvasAndPost(c);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ISipService service = AmsipService.getService();
				if (service == null)
					return;
				AmsipTask task = service.getAmsipTask();
				if (task == null)
					return;
				task.setvideodisplay(VideoDisplay.this);
				running = true;
				Log.i(mTag, "videoout: VideoDisplay provided");

			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if(smallVideo){
					Log.i(mTag, "videoout: VideoDisplay NOT removed");
					return;
				}

				ISipService service = AmsipService.getService();
				if (service == null)
					return;
				AmsipTask task = service.getAmsipTask();
				if (task == null)
					return;
				running = false;
				Log.i(mTag, "videoout: VideoDisplay removed");
				task.setvideodisplay(null);
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0;
		int y = 0;
		if (mStaticImage == null) {
			canvas.drawColor(Color.BLACK);
			return;
		}

		// With no frame yet, only black is drawn.
		if (mIncomingImage == null) {
			x = (this.getWidth() - mStaticImage.getWidth()) / 2;
			y = (this.getHeight() - mStaticImage.getHeight()) / 2;

			if (canvas != null)
				canvas.drawColor(Color.BLACK);
		} else {
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				if(!drawOnFullScreen ){
					canvas.drawBitmap(mIncomingImage, posx, post, paint);
				}else{
					if((orig!=null)&&(dest != null))
						canvas.drawBitmap(mIncomingImage, orig ,dest, paint);					
				}
			}
		}
	}
}
