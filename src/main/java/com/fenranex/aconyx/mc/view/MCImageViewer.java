/*
 * Shows one image attachment full screen, downloading it first when it is not yet on disk.
 * onCreate reads the file name, message type and preview flag from the intent, sets the static
 * mIsCompressed flag from whether the full-resolution file exists, and sets up the right title
 * button. It then either shows a local file at once (cold feed preview) or starts one of two
 * AsyncTask classes. Each task resolves a local path through the attachment controller, downloads
 * only if that file is missing, and on the UI thread decrypts and decodes it into the custom
 * viewer, finishing with a toast on failure. The shared progress dialog lets the user cancel,
 * which cancels mAsyncTask and deletes the task's file.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.fenranex.aconyx.mc.view.helper.MCCustomImageViewer;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.File;
import java.io.IOException;

public class MCImageViewer extends MCActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the file name; the cold feed Submit result carries the name under the
	 * same key.
	 */
	public static final String IMAGE_NAME = "IMAGENAME";
	private TextView mTitleLeft, mTitleCentre, mTitleRight;
	/**
	 * Holds the task started last; the cancel button in either progress dialog cancels whatever is
	 * stored here, so downloadImage replaces it on every call.
	 */
	private AsyncTask<String, Integer, String> mAsyncTask;
	private MCCustomImageViewer mImageViewer;
	private Intent mDataIntent;
	private MCAttechmentController mAttechmentContoller;
	private String mImageName = "";
	private int mMessageType;
	/**
	 * Static, so the value outlives one viewer instance; true means the full-resolution file was
	 * absent and the compressed copy is shown. Back, the left title button and task cancellation
	 * all reset it to true.
	 */
	private static boolean mIsCompressed = true;
	private boolean isPreview;
	private boolean isColdFeed;

	/**
	 * Progress dialog shared by both task classes; it is only created when the target file is
	 * missing and a download is needed.
	 */
	private MCCustomDialog downloadAudioProgress;

	/**
	 * Start MCImageViewer activity
	 * 
	 * @param context
	 */
	public static void actionMCImageViewer(Context context, String fileName,
			int messageType) {
		// Started by action string rather than by class; downloadImage treats message type 2 as
		// sent, 1 as inbox and 6 as cold feed, and finishes on any other value.
		Intent intent = new Intent();
		intent.putExtra(MCImageViewer.IMAGE_NAME, fileName);
		intent.putExtra("MESSAGETYPE", messageType);
		intent.setAction("android.activity.for.MC_IMAGE_VIEWER");
		context.startActivity(intent);
	}

	/**
	 * Start MCImageViewer activity for preview
	 * 
	 * @param context
	 */
	public static void actionMCImagePreview(Context context, String fileName,
			int messageType) {
		Intent intent = new Intent();
		intent.putExtra(MCImageViewer.IMAGE_NAME, fileName);
		intent.putExtra("MESSAGETYPE", messageType);
		// With message type 6 this flag makes onCreate show the local file directly and turn the
		// right button into Submit.
		intent.putExtra("img_att_preview_flag", true);

		intent.setAction("android.activity.for.MC_IMAGE_VIEWER");
		context.startActivity(intent);
	}

	/**
	 * Started for a result so the fragment gets RESULT_OK with IMAGE_NAME after Submit, or
	 * RESULT_CANCELED after back.
	 */
	public static void actionMCImagePreview(Fragment fragment, String fileName,
			int messageType, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra(MCImageViewer.IMAGE_NAME, fileName);
		intent.putExtra("MESSAGETYPE", messageType);
		intent.putExtra("img_att_preview_flag", true);

		intent.setAction("android.activity.for.MC_IMAGE_VIEWER");
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageViewer = new MCCustomImageViewer(MCImageViewer.this);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// feature requests once content is added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(mImageViewer);
		// The custom title layout is installed after the content view, and only then can the title
		// views below be found.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);
		mTitleLeft = (TextView) findViewById(R.id.title_left_view);

		Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);

		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY
				|| MobileCare.isMCUnifyMixed()) {
			mTitleCentre.setText(R.string.unify_app_name);
		} else {
			mTitleCentre.setText(R.string.mc_app_name);
		}

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.full_hd);
		mTitleRight.setOnClickListener(this);
		mDataIntent = getIntent();

		mAttechmentContoller = MCAttechmentController.getInstance();

		if (mDataIntent.hasExtra(MCImageViewer.IMAGE_NAME))
			mImageName = mDataIntent
					.getStringExtra(MCImageViewer.IMAGE_NAME);

		if (mDataIntent.hasExtra("MESSAGETYPE"))
			mMessageType = mDataIntent.getIntExtra("MESSAGETYPE", 0);
		if (mMessageType == 6)
			isColdFeed = true;

		if (mDataIntent.hasExtra("img_att_preview_flag"))
			isPreview = mDataIntent.getBooleanExtra("img_att_preview_flag",
					false);

		// If sanitizeImagePath throws, the static flag keeps whatever value an earlier instance
		// left in it.
		try {
			mIsCompressed = !new File(mAttechmentContoller.sanitizeImagePath(
					MCConstants.FULLIMAGE_FILE_PATH, mImageName)).exists();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Right button rules: preview of cold feed shows Submit; any other preview hides it;
		// outside preview, cold feed hides it, and otherwise it is shown only while the full image
		// is absent, offering the full-resolution download.
		if (isPreview) {
			if (isColdFeed) {
				mTitleRight.setText("Submit");
				mTitleRight.setVisibility(View.VISIBLE);
			} else {
				mTitleRight.setVisibility(View.INVISIBLE);
			}
		} else {
			if (isColdFeed) {
				mTitleRight.setVisibility(View.INVISIBLE);
			} else if (mIsCompressed) {
				mTitleRight.setVisibility(View.VISIBLE);
			} else {
				mTitleRight.setVisibility(View.INVISIBLE);
			}
		}

		// Cold feed preview does no download and passes mImageName itself to displayImage as the
		// path to decrypt and decode.
		if (isColdFeed && isPreview) {
			displayImage(mImageName);
		} else {
			downloadImage(mIsCompressed);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Download image based on message type and thumbnail
	 */
	private void downloadImage(boolean isCompressed) {
		// For Sent message
		if (mMessageType == 2) {
			mAsyncTask = new DownloadAndShowSentImage(mImageName, isCompressed);
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		// For inbox application images
		else if (mMessageType == 1) {
			mAsyncTask = new DownloadAndShowImage(mImageName, isCompressed,
					false);
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// For Cold Feed images
		else if (mMessageType == 6) {
			// Cold feed images ignore the compression flag and always use the cold feed download
			// path.
			mAsyncTask = new DownloadAndShowImage(mImageName, false, true);
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toast.makeText(this, R.string.err_msg_download_image,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Resolves its file under the upload path when compressed and under the full image path
	 * otherwise; the file is downloaded only if that path does not exist.
	 */
	public class DownloadAndShowSentImage extends AsyncTask<String, Integer, String> {

		boolean isDownload = false;
		boolean isCompressed = true;
		String imageFileName;
		String fileToDisplay;
		File file;

		public DownloadAndShowSentImage(String id, boolean isCompressed) {
			this.imageFileName = id;
			this.isCompressed = isCompressed;
			try {
				if (this.isCompressed)
					fileToDisplay = mAttechmentContoller.sanitizeImagePath(
							MCConstants.UPLOAD_FILE_PATH, imageFileName);
				else
					fileToDisplay = mAttechmentContoller.sanitizeImagePath(
							MCConstants.FULLIMAGE_FILE_PATH, imageFileName);

				file = new File(fileToDisplay);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// isDownload is set whether or not a download happened, so a file already on disk
				// counts as success; a thrown exception leaves it false and onPostExecute reports
				// failure.
				if (!file.exists()) {

					MCController.getInstance().downloadAttachment(
							this.imageFileName, fileToDisplay, isCompressed);
				}
				isDownload = true;

			} catch (NetworkException | IOException e) {
				e.printStackTrace();
			}

			return imageFileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the outcome is handled, so a failure toast never
			// appears behind it.
			if (downloadAudioProgress != null && downloadAudioProgress.isShowing())
				downloadAudioProgress.dismiss();
			if (isDownload) {
				if (isCompressed) {
					if (!displayImage(fileToDisplay)) {
						Toast.makeText(MobileCare.app,
								R.string.img_download_failed_msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					if (!displayImage(fileToDisplay)) {
						Toast.makeText(MobileCare.app,
								R.string.img_download_failed_msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				Toast.makeText(MobileCare.app, R.string.img_download_failed_msg,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog only appears when a download is needed; if one is already showing, the
			// existing dialog is kept instead of stacking a second.
			if (!file.exists()) {
				if (downloadAudioProgress != null
						&& downloadAudioProgress.isShowing())
					return;
				downloadAudioProgress = new MCCustomDialog(MCImageViewer.this,
						MCCustomDialog.ALERT_PROGRESS_DIALOG, false,
						R.string.downloading_attachment_title,
						R.string.downloading_attachment_progress);
				downloadAudioProgress.setConfirmationText(R.string.cancel);
				downloadAudioProgress
						.setOnConfirmationListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Perform click vibrate
								MCUtil.performClickVibrate();

								downloadAudioProgress.dismiss();
								// cancel(true) may interrupt the background thread, and
								// onCancelled then runs instead of onPostExecute.
								mAsyncTask.cancel(true);
								MCImageViewer.this.finish();
							}
						});
				downloadAudioProgress.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Deleting the file matters because doInBackground skips any file that already exists,
			// so a partly written file would otherwise be treated as complete next time.
			mIsCompressed = true;
			if (file.exists()) {
				file.delete();
			}

		}

	}

	/**
	 * Path priority is cold feed path first, then download path when compressed, then full image
	 * path.
	 */
	public class DownloadAndShowImage extends AsyncTask<String, Integer, String> {

		boolean isDownload = false;
		boolean isCompressed = true;
		String imageFileName;
		String fileToDisplay;
		File file;
		private final boolean isColdFeed;

		public DownloadAndShowImage(String id, boolean isCompressed,
				boolean isColdFeed) {
			this.imageFileName = id;
			this.isCompressed = isCompressed;
			this.isColdFeed = isColdFeed;
			try {
				if (isColdFeed)
					fileToDisplay = mAttechmentContoller
							.sanitizeImagePath(
									MCConstants.DOWNLOAD_COLD_FEED_IMAGE_PATH,
									imageFileName);
				else if (this.isCompressed)
					fileToDisplay = mAttechmentContoller
							.sanitizeImagePath(
									MCConstants.DOWNLOAD_FILE_PATH,
									imageFileName);
				else
					fileToDisplay = mAttechmentContoller
							.sanitizeImagePath(
									MCConstants.FULLIMAGE_FILE_PATH,
									imageFileName);
				file = new File(fileToDisplay);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				if (!file.exists()) {
					// Cold feed uses the two-argument download, which takes no compression flag.
					if (isColdFeed)
						MCController.getInstance().downloadAttachment(
								imageFileName, fileToDisplay);
					else
						MCController.getInstance().downloadAttachment(
								imageFileName, fileToDisplay, isCompressed);
				}
				isDownload = true;

			} catch (NetworkException | IOException e1) {
				e1.printStackTrace();
			}
			return imageFileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (downloadAudioProgress != null && downloadAudioProgress.isShowing())
				downloadAudioProgress.dismiss();
			// Both compression branches act the same: a failed decode or a failed download shows
			// the same toast and closes the viewer.
			if (isDownload) {
				if (isCompressed) {
					if (!displayImage(fileToDisplay)) {
						Toast.makeText(MobileCare.app,
								R.string.img_download_failed_msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					if (!displayImage(fileToDisplay)) {
						Toast.makeText(MobileCare.app,
								R.string.img_download_failed_msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				Toast.makeText(MobileCare.app, R.string.img_download_failed_msg,
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!file.exists()) {
				if (downloadAudioProgress != null
						&& downloadAudioProgress.isShowing())
					return;
				downloadAudioProgress = new MCCustomDialog(MCImageViewer.this,
						MCCustomDialog.ALERT_PROGRESS_DIALOG, false,
						R.string.downloading_attachment_title,
						R.string.downloading_attachment_progress);
				downloadAudioProgress.setConfirmationText(R.string.cancel);
				downloadAudioProgress
						.setOnConfirmationListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Perform click vibrate
								MCUtil.performClickVibrate();

								downloadAudioProgress.dismiss();
								mAsyncTask.cancel(true);
								MCImageViewer.this.finish();
							}
						});
				downloadAudioProgress.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mIsCompressed = true;
			if (file.exists()) {
				file.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	@Override
	public void onClick(final View view) {

		// Perform click vibrate
		MCUtil.performClickVibrate();

		switch (view.getId()) {
		case R.id.title_left_view:
			mIsCompressed = true;
			finish();
			break;

		// For cold feed the right button is Submit and returns the image name with RESULT_OK.
		// Otherwise it asks for full resolution: the static flag goes false, a new task targets
		// the full image path (showing it directly if present), and the button is hidden so it
		// cannot be pressed twice.
		case R.id.title_right_view:
			if (isColdFeed) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(IMAGE_NAME, mImageName);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else {
				mIsCompressed = false;
				// check if file already exist
				// if it is show else download
				downloadImage(mIsCompressed);
				mTitleRight.setVisibility(View.INVISIBLE);
			}
			break;

		}

	}
	@Override
	public void onBackPressed() {
		// Resets the static flag so the next viewer starts from the compressed assumption, and
		// reports RESULT_CANCELED to a caller that used startActivityForResult.
		mIsCompressed = true;
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog's window is not left attached after the activity is
		// destroyed.
		if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
			downloadAudioProgress.dismiss();
			downloadAudioProgress = null;
		}
	}

	/**
	 * Decrypts the stored file to a readable path, then decodes it at half width and height: a
	 * 2000x1500 image becomes 1000x750, a quarter of the pixels. Returns false when decoding
	 * yields null or decryption throws.
	 */
	private boolean displayImage(final String fileToDisplay) {

		boolean isImageDisplayed = false;

		try {
			String imagePath = MCAttechmentController.getInstance().decryptImage(fileToDisplay);
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(imagePath, options);

			if (null == bitmap) {

				return false;
			}
			mImageViewer.setImageBitmap(bitmap);
			// Configure image viewer with maximum zoom
			mImageViewer.setMaxZoom(8.0f);
			isImageDisplayed = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return isImageDisplayed;
	}

	/**
	 * Decrypts the file and, if the decrypted copy exists, hands it to an external image viewer
	 * through ACTION_VIEW and finishes this activity. Returns true even when that copy is missing
	 * and nothing is opened; only an IOException gives false.
	 */
	private boolean displayImageInGallery(final String fileToDisplay) {

		boolean isImageDisplayed;

		try {
			String imagePath = MCAttechmentController.getInstance()
					.decryptImage(fileToDisplay);
			File file = new File(imagePath);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			isImageDisplayed = true;

		} catch (IOException e) {
			e.printStackTrace();
			isImageDisplayed = false;
		}
		return isImageDisplayed;
	}
}
