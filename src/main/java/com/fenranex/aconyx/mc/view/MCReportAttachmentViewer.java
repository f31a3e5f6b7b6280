/*
 * Downloads an imaging report attachment from a URL passed in the launch intent and shows it,
 * either handing a PDF to an external viewer or decoding an image into a zoomable view. onCreate
 * reads the URL and builds the local file name, then downloadAttachment starts
 * DownloadAndShowImage on the thread pool. The task shows a cancellable progress dialog only when
 * the file is not yet on disk, downloads it in the background, and on success asks for storage
 * permission before displayReport decrypts and opens it. Download and decode failures show a toast
 * and finish the activity.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.helper.MCCustomImageViewer;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.File;
import java.io.IOException;

public class MCReportAttachmentViewer extends MCActivity implements
		View.OnClickListener {
	private String mAttachmentFileName;
	private String imgReportUrl;
	private Intent mDataIntent;
	private MCCustomImageViewer mImageViewer;
	private TextView mTitleCentre;
	private TextView mTitleLeft;
	private TextView mTitleRight;
	private MCCustomDialog downloadProgress;
	private MCAttechmentController mAttachmentContoller;

	/**
	 * Starts the viewer through an implicit intent action rather than an explicit class, so the
	 * activity is resolved by that action string; the URL and base file name travel as extras that
	 * onCreate reads back.
	 */
	public static void actionMCReportAttachmentViewer(Context context,
			String imgReportUrl, String reportFileName) {
		Intent intent = new Intent();
		intent.putExtra("imaging_report_url", imgReportUrl);
		intent.putExtra("report_file_name", reportFileName);
		intent.setAction("android.activity.for.MC_REPORT_ATTACHMENT_VIEWER");
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView and filled with
		// setFeatureInt after it; requesting it after the content is set throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mImageViewer = new MCCustomImageViewer(this);
		setContentView(mImageViewer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);
		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable back = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_imaging_details);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.title);
		// INVISIBLE rather than GONE, so the hidden right slot still takes its space in the title
		// bar.
		mTitleRight.setVisibility(View.INVISIBLE);

		mDataIntent = getIntent();
		mAttachmentContoller = MCAttechmentController.getInstance();

		if (mDataIntent.hasExtra("imaging_report_url")) {
			imgReportUrl = mDataIntent.getStringExtra("imaging_report_url");
		}

		if (mDataIntent.hasExtra("report_file_name")) {
			// The local name is the base name plus whatever MCUtil.getMimeType returns for the
			// URL; displayReport compares that same value with ".pdf", so when it returns ".pdf"
			// the base "scan" becomes "scan.pdf".
			mAttachmentFileName = mDataIntent.getStringExtra("report_file_name")
					+ MCUtil.getMimeType(imgReportUrl);
		}

		downloadAttachment();
	}

	private void downloadAttachment() {

		// With no URL there is nothing to fetch, so the activity closes at once instead of
		// starting the task.
		if (imgReportUrl == null) {
			Toast.makeText(this, getString(R.string.msg_err_download),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
			// queuing behind them on the default serial executor.
			new DownloadAndShowImage(mAttachmentFileName).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {

		MCUtil.performClickVibrate();

		switch (v.getId()) {
		case R.id.title_left_view:
			finish();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from outliving the activity window
		// it belongs to, for example when the screen is closed while the download runs.
		if (downloadProgress != null && downloadProgress.isShowing()) {
			downloadProgress.dismiss();
		}

	}

	/**
	 * Decrypts the downloaded file through the attachment controller and uses the path it returns,
	 * then opens that file by type. Returns false only when this throws IOException; an image that
	 * cannot be decoded is handled inside with its own toast and finish.
	 */
	private boolean displayReport(String attachmentFileName) {

		// The type comes from the URL, not from the file on disk.
		String attachmentExt = MCUtil.getMimeType(imgReportUrl);
		boolean status = true;
		try {
			attachmentFileName = MCAttechmentController.getInstance()
					.decryptReport(attachmentFileName);
			File pdfReportFile = new File(attachmentFileName);
			Uri m_path = null;
			if (pdfReportFile.exists()) {

				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (attachmentExt.equals(".pdf")) {

					// Below Android M a plain file Uri is passed; from M on the file is shared
					// through the FileProvider authority, and FLAG_GRANT_READ_URI_PERMISSION gives
					// the receiving viewer read access to that content Uri.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						m_path = Uri.fromFile(pdfReportFile);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {

						m_path = FileProvider
								.getUriForFile(
										this,
										"com.fenranex.aconyx.mc.fileprovider",
										pdfReportFile);
						// setFlags replaces any earlier flags, so the grant is set first and the
						// other two are added to it.
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					}

					intent.setDataAndType(m_path, "application/pdf");
					startActivity(intent);
					// Finishing after the external viewer starts means that returning from it does
					// not land on this screen, whose image view stays empty for a PDF.
					finish();

				} else {
					if (!displayImage(attachmentFileName)) {
						Toast.makeText(MobileCare.app,
								getString(R.string.msg_download_failed),
								Toast.LENGTH_SHORT).show();

						finish();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	/**
	 * inSampleSize 2 halves each dimension, so the bitmap holds a quarter of the pixels: a
	 * 4000×3000 image loads as 2000×1500. A null result means the file could not be decoded and is
	 * reported to the caller as false.
	 */
	private boolean displayImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		Bitmap real_res = BitmapFactory.decodeFile(path, opts);
		if (real_res == null) {
			return false;
		} else {
			mImageViewer.setImageBitmap(real_res);
			mImageViewer.setMaxZoom(8.0f);
		}
		return true;
	}

	/**
	 * Handles the fetch for one attachment. Whether the target file already exists decides both
	 * whether a progress dialog appears and whether anything is downloaded at all, so a file
	 * already on disk is reused.
	 */
	public class DownloadAndShowImage extends AsyncTask<String, Integer, String> {

		String attachmentFileName;
		String fileToDisplay;
		File file;
		boolean isDownload = false;

		public DownloadAndShowImage(String attachmentFileName) {
			this.attachmentFileName = attachmentFileName;
			try {
				// The target path is resolved in the constructor, on the calling thread and before
				// execution, so onPreExecute can already test whether the file exists.
				fileToDisplay = mAttachmentContoller.sanitizeImagePath(
						MCConstants.DOWNLOAD_FILE_PATH, this.attachmentFileName);
				file = new File(fileToDisplay);
			} catch (IOException e) {
				LogAdapter.trace("DownloadAndShowImage", e);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				if (!file.exists()) {
					MCController.getInstance().downloadReportAttachment(
							imgReportUrl, fileToDisplay);
				}
				// Reached both after a successful download and when the file was already on disk;
				// either caught exception skips this line and leaves isDownload false.
				isDownload = true;
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return attachmentFileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (downloadProgress != null && downloadProgress.isShowing()) {
				downloadProgress.dismiss();
			}

			if (isDownload) {
				// Display waits for the storage permission because displayReport reads the
				// downloaded file; a rejection closes the screen without a message.
				PermissionHelper.checkStoragePermission(
						MCReportAttachmentViewer.this,
						new PermissionHelper.MCPermissionListener() {

							@Override
							public void onPermissionReject() {
								finish();
							}

							@Override
							public void onPermissionGranted() {
								// Opens the sanitized download path, not the raw name that the
								// task returns as its result.
								if (!displayReport(fileToDisplay)) {
									Toast.makeText(
											MobileCare.app,
											getString(R.string.msg_download_failed),
											Toast.LENGTH_SHORT).show();

									finish();
								}
							}
						});
			} else {
				Toast.makeText(MobileCare.app,
						getString(R.string.msg_download_failed),
						Toast.LENGTH_SHORT).show();

				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog appears only for a real download, and a dialog that is already showing is
			// reused rather than stacked.
			if (!file.exists()) {
				if (downloadProgress != null && downloadProgress.isShowing()) {

				} else {
					downloadProgress = new MCCustomDialog(
							MCReportAttachmentViewer.this, MCCustomDialog.ALERT_PROGRESS_DIALOG, false,
							R.string.downloading_attachment_title,
							R.string.downloading_attachment_progress);
					downloadProgress
							.setConfirmationText(R.string.cancel);
					downloadProgress
							.setOnConfirmationListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MCUtil.performClickVibrate();
									downloadProgress.dismiss();
									// cancel(true) interrupts the background thread, and AsyncTask
									// then calls onCancelled instead of onPostExecute; finish
									// closes the screen right away.
									cancel(true);
									finish();

								}
							});
					downloadProgress.show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A partly written file has to go, because doInBackground treats any existing file as
			// already downloaded and would skip fetching it next time.
			if (file.exists())
				file.delete();
		}
	}

}
