/*
 * Stores, loads, rotates, scales and decrypts image and report files under the app's external
 * files directory. Every path goes through sanitizeImagePath or sanitizeFilePath, which join that
 * directory, a folder and a file name, and which return an empty string when external storage is
 * not mounted. The singleton reads the encryption flag from MCController once, in its constructor,
 * and clearInstance lets the next getInstance read it again. decryptImage and decryptReport write
 * to fixed temp names, so each call overwrites the previous temp file.
 */
package com.fenranex.aconyx.mc.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class MCAttechmentController {
	private static MCAttechmentController sMCAttacControllerInstance = null;
	/**
	 * Static and set only by the constructor, so it holds the value read when the current instance
	 * was created.
	 */
	private static boolean sEncryptionEnabled;

	private MCAttechmentController() {
		sEncryptionEnabled = MCController.getInstance().isEncryptionRequired();
	}

	public synchronized static MCAttechmentController getInstance() {
		if (sMCAttacControllerInstance == null) {
			sMCAttacControllerInstance = new MCAttechmentController();
		}
		return sMCAttacControllerInstance;

	}

	public synchronized static void clearInstance() {
		sMCAttacControllerInstance = null;
	}

	/**
	 * This function discards the sent attachment file
	 */

	public void discardSentAttechment(String folderPath, String attchmentId, Context context) throws IOException {
		// A null id does nothing.
		if (attchmentId != null) {

			String path = sanitizeImagePath(folderPath, attchmentId);
			if (path != null) {
				File file = new File(path).getAbsoluteFile();

				// A missing file is not an error, and the result of delete is not checked.
				if (file.exists()) {

					file.delete();
				}

			} else {
				FileOutputStream out = context.openFileOutput(attchmentId, Context.MODE_PRIVATE);
				out.flush();
			}
		}
	}

	/**
	 * This method accepts compressed avatar photo object and stores in
	 * required path
	 */
	public void saveAvtarPicture(ByteArrayOutputStream byteArrayOutputStream, String avtarId) throws IOException {
		// sanitizeImagePath has already created the parent folders that createNewFile and the
		// stream need, and FileOutputStream truncates any existing file.
		File targetLocation = new File(sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, avtarId));
		targetLocation.createNewFile();
		FileOutputStream fileOutputStream = new FileOutputStream(targetLocation);
		fileOutputStream.write(byteArrayOutputStream.toByteArray());
		fileOutputStream.close();
	}

	/**
	 * This function saves the attached image
	 */

	public void saveAttachmentImage(String srcPath, String fromPath) {

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			File src = new File(srcPath);

			// The copy is named by fromPath under UPLOAD_FILE_PATH. A missing source does nothing,
			// and IOExceptions are only logged.
			File trgt = new File(sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, fromPath));

			if (src.exists()) {
				inStream = new FileInputStream(src);
				inChannel = inStream.getChannel();
				outStream = new FileOutputStream(trgt);
				outChannel = outStream.getChannel();
				// Copies the whole source, from position 0 to its current size.
				outChannel.transferFrom(inChannel, 0, inChannel.size());
			}
		} catch (IOException e) {
			LogAdapter.trace("saveAttachmentImage failed", e);
		} finally {
			// Each close is guarded separately so that one failure does not skip the others; close
			// errors are ignored.
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {

				}
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {

				}
			if (inChannel != null)
				try {
					inChannel.close();
				} catch (IOException e) {

				}
			if (outChannel != null)
				try {
					outChannel.close();
				} catch (IOException e) {

				}
		}
	}

	/**
	 * This method returns the attchment image for display for a given image
	 * path
	 */
	public Bitmap openAttachmentThumb(String folderPath, String attchmentId) throws IOException {
		File targetLocation = new File(sanitizeImagePath(folderPath, attchmentId));
		Bitmap bitmap = null;
		if (targetLocation.exists()) {

			FileInputStream fileInputStream = null;
			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options, without allocating pixels.
			options.inJustDecodeBounds = true;

			fileInputStream = new FileInputStream(targetLocation);
			BitmapFactory.decodeStream(fileInputStream, null, options);
			fileInputStream.close();

			final int REQUIRED_SIZE = 200;
			int scale = 1;
			if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE) {
				// The exponent is round(log2(max side / 200)) and scale is 2 to that power. For
				// 1600x1200: 200/1600 = 0.125, log(0.125)/log(0.5) = 3, scale 8, giving 200x150.
				// For 300x250: 0.667 gives 0.585, rounded to 1, scale 2.
				final int heightRatio = (int) Math.round(Math.log(REQUIRED_SIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5));
				scale = (int) Math.pow(2, heightRatio);
			}
			// Scale is at least 2 even for small images, e.g. 150x100 decodes at 75x50.
			scale = scale >= 2 ? scale : 2;
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(targetLocation.getAbsolutePath(), options1);

			System.gc();
		}
		return bitmap;
	}

	/**
	 * This method returns the attachment image for display for a given image
	 * path
	 */
	public Bitmap openAttachment(String folderPath, String attchmentId) throws IOException {

		File targetLocation = new File(sanitizeImagePath(folderPath, attchmentId));
		Bitmap bitmap = null;
		if (targetLocation.exists()) {

			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();

			// Always decodes at half width and half height, with no bounds pass.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(targetLocation.getAbsolutePath(), options);

			System.gc();

		}
		return bitmap;
	}
	
	/**
	 * This method returns the attachment image for display for a given image
	 * path
	 */
	public Bitmap openReportAttachment(String folderPath, String attchmentId) throws IOException {

		File targetLocation = new File(sanitizeImagePath(folderPath, attchmentId));
		Bitmap bitmap = null;
		if (targetLocation.exists()) {

			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();

			options.inSampleSize = 2;
			// With encryption on, decoding reads the decrypted temp copy rather than the stored
			// file.
			File file = new File(decryptReport(targetLocation.getAbsolutePath()));
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			System.gc();

		}
		return bitmap;
	}


	/**
	 * This method rotates the photo for a given path if rotated
	 */
	public void RotateAndSaveBitmap(String folderpath, String attchmentId) throws IOException {
		// this method is use to rotate the bitmap if the bitmap rotated
		// automatically

		File targetLocation = new File(sanitizeImagePath(folderpath, attchmentId));
		if (targetLocation.exists()) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at quarter size means the rotated image written back replaces the original
			// with a quarter-resolution JPEG.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(targetLocation.getAbsolutePath(), options);

			ExifInterface exif = new ExifInterface(targetLocation.getAbsolutePath());
			// Stays 0 if reading the tag throws. Only the 90, 180 and 270 values rewrite the file;
			// any other orientation leaves it untouched.
			int orientation = 0;
			try {
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateandsave(270, targetLocation, bitmap);

				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateandsave(180, targetLocation, bitmap);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateandsave(90, targetLocation, bitmap);
				break;
			}

		} else {
			// Toast needs a thread with a Looper, normally the main thread.
			Toast.makeText(MobileCare.app, R.string.img_not_available, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This method saves the rotated photo for a given path
	 */
	private void rotateandsave(int degree, File targetLocation, Bitmap bitmap) throws IOException {

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Bitmap.createBitmap applies the rotation matrix to the whole bitmap with filtering on,
		// which swaps width and height for 90 and 270.
		Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The file is rewritten as JPEG quality 100 under the same name, whatever its extension.
		if (targetLocation.exists())
			targetLocation.delete();
		FileOutputStream fOut = new FileOutputStream(targetLocation);
		bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.flush();
		fOut.close();

	}

	/**
	 * This method returns the path of photo joining the folder name
	 */
	public String sanitizeImagePath(String folder, String path) throws IOException {
		// Both parts get a leading slash, and ".png" is added when the path has no dot anywhere.
		// For example folder "Uploads" and path "abc" give "<external files dir>/Uploads/abc.png".
		// A path already under the external files dir is returned unchanged. The result is "" when
		// storage is not mounted.
		String returnValue = "";

		String parseUrl = path;
		if (!path.startsWith("/"))
			parseUrl = "/" + path;
		if (!folder.startsWith("/"))
			folder = "/" + folder;
		if (!parseUrl.contains("."))
			parseUrl = parseUrl + ".png";

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (parseUrl.startsWith(MobileCare.app.getExternalFilesDir(null).getAbsolutePath()))
				returnValue = parseUrl;
			else
				returnValue = MobileCare.app.getExternalFilesDir(null).getAbsolutePath() + folder + parseUrl;
			// Parent folders are created on every call, including calls made only to read a file.
			new File(returnValue).getParentFile().mkdirs();
		}
		return returnValue;
	}

	/**
	 * This method compress the passed bitmap object
	 * 
	 */
	public ByteArrayOutputStream compressPhoto(Bitmap cameraPic) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Matrix matrix = new Matrix();
		int width = cameraPic.getWidth();
		int height = cameraPic.getHeight();
		// Both axes scale by 200 divided by the shorter side, e.g. 1200x900 gives 200/900 ≈ 0.222.
		float scaleWidth = 200 / (float) Math.min(width, height);
		float scaleHeight = 200 / (float) Math.min(width, height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap realImage;
		if (cameraPic.getWidth() >= cameraPic.getHeight()) {
			// A square crop of side equal to the shorter edge starts at longer/3 minus shorter/3.
			// For 1200x900 that is x = 400 - 300 = 100, and the 900x900 crop scales to 200x200.
			realImage = Bitmap.createBitmap(cameraPic, cameraPic.getWidth() / 3 - cameraPic.getHeight() / 3, 0, height, height, matrix, true);
		} else {
			realImage = Bitmap.createBitmap(cameraPic, 0, cameraPic.getHeight() / 3 - cameraPic.getWidth() / 3, width, width, matrix, true);
		}
		// extractThumbnail forces exactly 200x200 after any rounding in the scaled crop, and the
		// result is written as JPEG quality 100.
		realImage = ThumbnailUtils.extractThumbnail(realImage, 200, 200);
		realImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		return bytes;
	}

	/**
	 * This method resize and compress the photo for given path
	 */
	public ByteArrayOutputStream resizeGalleryImage(String filePath, int landWidth, int landeHeight) {
		BitmapFactory.Options options;
		Bitmap cameraPic = null;
		Bitmap fullScreenImage = null;
		options = new BitmapFactory.Options();
		// Decodes at quarter size and stretches to landWidth x landeHeight without keeping the
		// aspect ratio, then compressPhoto crops the result to a 200x200 square.
		options.inSampleSize = 4;
		cameraPic = BitmapFactory.decodeFile(filePath, options);
		fullScreenImage = Bitmap.createScaledBitmap(cameraPic, landWidth, landeHeight, false);

		return compressPhoto(fullScreenImage);

	}

	/**
	 * This method sanitize the path for creating or access file
	 */
	public String sanitizeFilePath(String folder, String path, String suffix) throws IOException {

		// Works like sanitizeImagePath but always appends "." plus suffix, even when the path
		// already has a dot, and creates no folders. For example "report" with "pdf" gives
		// ".../report.pdf".
		String returnValue = "";
		String parseUrl = path;
		if (!path.startsWith("/"))
			parseUrl = "/" + path;
		if (!folder.startsWith("/"))
			folder = "/" + folder;

		parseUrl = parseUrl + "." + suffix;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (parseUrl.startsWith(MobileCare.app.getExternalFilesDir(null).getAbsolutePath()))
				returnValue = parseUrl;
			else
				returnValue = MobileCare.app.getExternalFilesDir(null).getAbsolutePath() + folder + parseUrl;
		}
		return returnValue;
	}

	public String decryptImage(String encTarget) throws IOException {
		// Decrypts only when encryption is on and the path contains "Image" (case-sensitive).
		// Output always goes to tempImage.png under TEST_DATA_PATH; otherwise the input path is
		// returned unchanged.
		if (sEncryptionEnabled && encTarget.contains("Image")) {
			String target = sanitizeImagePath(MCConstants.TEST_DATA_PATH, "tempImage.png");
			FileAdapter adapter = new FileAdapter(target);
			adapter.readFromSecureFile(encTarget);
			return target;
		} else {
			return encTarget;
		}
	}

	public String decryptReport(String encTarget) throws IOException {
		if (sEncryptionEnabled) {
			String target;
			// When MCUtil.getMimeType returns ".pdf", the temp file is tempPdf.pdf; anything else
			// goes to tempImage.png.
			if (MCUtil.getMimeType(encTarget).equals(".pdf")) {
				target = sanitizeImagePath(MCConstants.TEST_DATA_PATH, "tempPdf.pdf");
				
			}else {
				target = sanitizeImagePath(MCConstants.TEST_DATA_PATH, "tempImage.png");
			}
				FileAdapter adapter = new FileAdapter(target);
				adapter.readFromSecureFile(encTarget);
				return target;
			
		} else {
			return encTarget;
		}
	}

}
