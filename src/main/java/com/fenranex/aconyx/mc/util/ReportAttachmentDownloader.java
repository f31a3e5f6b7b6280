/*
 * Loads imaging-report bitmaps into ImageViews, decoding a previously saved file named from the
 * order number when one exists, and otherwise showing a placeholder while a five-thread pool
 * downloads and saves the report. fetchReportAttachment is the entry point. It falls through to
 * downloadReportAttachment, which queues work whose result is posted back through a Handler. The
 * shared imageViews map remembers the latest order number requested for each view, and a finished
 * download is applied only if its order number still matches, so a reused view never shows a stale
 * report.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportAttachmentDownloader {

	/**
	 * Up to five downloads run at once; further submissions wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * Lazily created single instance handed out by the synchronized getInstance.
	 */
	private static ReportAttachmentDownloader reportAttDownloader;

	/**
	 * Shown while a download runs; stays null until setPlaceholder is called, in which case the
	 * view is simply cleared.
	 */
	private Bitmap placeholder;

	/**
	 * Weak keys let a view be garbage-collected without ever being removed from this map.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public synchronized static ReportAttachmentDownloader getInstance() {
		if (reportAttDownloader == null) {
			reportAttDownloader = new ReportAttachmentDownloader();
		}

		return reportAttDownloader;
	}

	private ReportAttachmentDownloader() {

	}

	public void setPlaceholder(Bitmap bitmap) {
		placeholder = bitmap;
	}

	public void fetchReportAttachment(String imgReportUrl, String orderNumber,
			ImageView imageView) {
		// The view's order number is recorded before the URL check, so even a call with no URL
		// replaces it. Any earlier pending download for that view is then discarded when it
		// finishes.
		imageViews.put(imageView, orderNumber);
		if (imgReportUrl == null || imgReportUrl.equalsIgnoreCase("null"))
			return;

		// This name must match the one built in downloadAndSaveReportAttachment, or saved files
		// would never be found here. For example, order 1234 gives "Imaging_Rpt_OrderNumber_1234"
		// followed by what MCUtil.getMimeType returns for the URL.
		String attachmentNewName = "Imaging_Rpt_OrderNumber_" + orderNumber
				+ MCUtil.getMimeType(imgReportUrl);

		try {
			MCAttechmentController mcAttController = MCAttechmentController
					.getInstance();

			File attFile = new File(mcAttController.sanitizeImagePath(
					MCConstants.DOWNLOAD_FILE_PATH, attachmentNewName));

			// A saved file is decoded on the calling thread. If decoding yields null, the view is
			// left as it was and no new download starts.
			if ( attFile.exists()) {
				Bitmap attBitmap = mcAttController.openReportAttachment(
						MCConstants.DOWNLOAD_FILE_PATH, attachmentNewName);

				if (attBitmap != null) {
					imageView.setImageBitmap(attBitmap);
				}
				return;

			}

			downloadReportAttachment(imgReportUrl, orderNumber, imageView);
		} catch (IOException e) {
			LogAdapter.trace("fetchReportAttachment", e);
		}

	}

	private void downloadReportAttachment(String imgReportUrl,
			String orderNumber, ImageView imageView) {

		// Download is not started. Let's download it asynchronously
		// Meanwhile display placeholder in the imageView

		imageView.setImageBitmap(placeholder);
		queueReportAttachmentDownload(imgReportUrl, orderNumber, imageView);
	}

	public void queueReportAttachmentDownload(final String imgReportUrl,
			final String orderNumber, final ImageView imageView) {

		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, normally the main thread. handleMessage then runs on
		// that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// A null bitmap means the download or decode failed, so the placeholder stays in
				// the view.
				if (tag != null && tag.equals(orderNumber)
						&& msg.obj != null) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; the message is sent even when bmp is null, so the
				// handler's tag check always runs.
				Bitmap bmp = downloadAndSaveReportAttachment(imgReportUrl,
						orderNumber, imageView);
				Message message = Message.obtain();
				message.obj = bmp;

				handler.sendMessage(message);
			}
		});
	}

	private Bitmap downloadAndSaveReportAttachment(String imgReportUrl,
			String orderNumber, ImageView imageView) {
		Bitmap attBitmap = null;

		if (imgReportUrl == null || imgReportUrl.equalsIgnoreCase("null"))
			return null;

		String attachmentNewName = "Imaging_Rpt_OrderNumber_" + orderNumber
				+ MCUtil.getMimeType(imgReportUrl);

		try {

			MCAttechmentController mcAttController = MCAttechmentController
					.getInstance();
			String localAttPath = mcAttController.sanitizeImagePath(
					MCConstants.DOWNLOAD_FILE_PATH, attachmentNewName);
			MCController mcController = MCController.getInstance();
			// Saves the download at localAttPath; the existence check below covers the case where
			// no file was written.
			mcController.downloadReportAttachment(imgReportUrl, localAttPath);

			File attFile = new File(localAttPath);
			if (attFile.exists()) {
				attBitmap = mcAttController
						.openReportAttachment(
								MCConstants.DOWNLOAD_FILE_PATH, attachmentNewName);
			}

		} catch (NetworkException e) {
			// Failures are only logged; the method then returns null, which leaves the placeholder
			// in place.
			LogAdapter.trace("downloadAndSaveReportAttachment", e);
		} catch (IOException e) {
			LogAdapter.trace("downloadAndSaveReportAttachment", e);
		}

		return attBitmap;

	}

}
