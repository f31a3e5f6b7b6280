/*
 * Uploads the user's chosen avatar in the background through MCController, then on the UI thread
 * either commits it or rolls it back. Any previous avatar is expected as a backup copy named with
 * a leading "_" in the upload or download folder, as the constructor flags describe. On success
 * the stored update time is refreshed and both backups are deleted; on failure the new file is
 * removed and the backup is renamed back. Either way the user's cached bitmap is reloaded from
 * disk before the listener is told.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.fragments.UserAccountFragment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;

public class UploadAvtarPictureAsynTask extends
		AsyncTask<String, Void, Boolean> {

	/**
	 * Stays false if the upload throws, which sends onPostExecute down the failure path.
	 */
	private boolean status = false;
	/**
	 * hadAvtarBefore says whether a backup exists to restore; isInUploadDir says which folder
	 * holds it.
	 */
	private boolean hadAvtarBefore = false;
	private boolean isInUploadDir = false;
	private UserAccountFragment.OnProfilePicUpdateListener mProfilePicCallBack;

	public UploadAvtarPictureAsynTask(boolean hadAvtarBefore,
			boolean isInUploadDir,
			UserAccountFragment.OnProfilePicUpdateListener profilePicCallBack) {
		this.hadAvtarBefore = hadAvtarBefore;
		this.isInUploadDir = isInUploadDir;
		this.mProfilePicCallBack = profilePicCallBack;
	}

	@Override
	protected Boolean doInBackground(final String... avtarPathString) {

		try {
			MCController mcController = MCController.getInstance();
			// Only the first argument is used, so at least one path must be passed to execute.
			status = mcController.changeUserAvatarPicture(avtarPathString[0],
					MobileCare.getAppUser().getAvtarFileName());
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Runs on the UI thread with the result of doInBackground; the parameter shadows the field of
	 * the same name.
	 */
	@Override
	protected void onPostExecute(Boolean status) {
		
		super.onPostExecute(status);
		
		final String userId = MobileCare.getAppUser().getUserId();
		MCAttechmentController mcAttController = MCAttechmentController
				.getInstance();

		if (status) {
			// update successful.
			// Update success on screen and DB
			// Delete old pic if any in either upload or download folder
			
			Toast.makeText(MobileCare.app,
					MobileCare.app.getString(R.string.success_msg_upload_avtar), Toast.LENGTH_SHORT).show();

			try {
				// Records the current time in milliseconds as the user's avatar update time; if
				// this throws, the backup deletions below are skipped.
				MobileCare.getMCStorage().updateAvtarLUT(userId,
						System.currentTimeMillis());

				// pic in upload folder will be a copy with "_" prepended with
				// file name
				File completedUploadImageFile = new File(
						mcAttController.sanitizeImagePath(
								MCConstants.UPLOAD_FILE_PATH, "_"
										+ MobileCare.getAppUser()
												.getAvtarFileName()));

				// Both backups are deleted whatever the flags say, since the uploaded avatar now
				// replaces them.
				if (completedUploadImageFile.exists()) {
					completedUploadImageFile.delete();
				}

				// pic in download folder will be a copy with "_" prepended with
				// file name
				File completedDownloadImageFile = new File(
						mcAttController.sanitizeImagePath(
								MCConstants.DOWNLOAD_FILE_PATH, "_"
										+ MobileCare.getAppUser()
												.getAvtarFileName()));

				if (completedDownloadImageFile.exists()) {
					completedDownloadImageFile.delete();
				}
			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("UploadAvtarPictureAsynTask", e);
			}

		} else {
			// udpate failed.
			// Restore old image and clear upload image
			Toast.makeText(MobileCare.app,
					MobileCare.app.getString(R.string.err_msg_upload_avtar), Toast.LENGTH_SHORT).show();

			try {
				// incomplete image present in upload folder or not, delete if
				// present

				String newUploadImagePath = mcAttController
						.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH,
								MobileCare.getAppUser().getAvtarFileName());
				// The plain file name in the upload folder holds the rejected new avatar, so it is
				// removed before any backup is restored.
				File newUploadImageFile = new File(newUploadImagePath);

				if (newUploadImageFile.exists()) {
					newUploadImageFile.delete();
				}

				// restore old file
				if (hadAvtarBefore) {
					// With isInUploadDir true, "_name" in the upload folder is renamed to "name"
					// there and "_name" in the download folder is deleted; false swaps the two
					// folders. When hadAvtarBefore is false nothing is restored, so no avatar file
					// is left in the upload folder.
					if (isInUploadDir) {
						File completedUploadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.UPLOAD_FILE_PATH, "_"
												+ MobileCare.getAppUser()
														.getAvtarFileName()));

						// old pic is in upload folder
						File oldUploadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.UPLOAD_FILE_PATH,
										MobileCare.getAppUser()
												.getAvtarFileName()));
						completedUploadImageFile.renameTo(oldUploadImageFile);

						// delete copy from download folder
						File completedDownloadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.DOWNLOAD_FILE_PATH, "_"
												+ MobileCare.getAppUser()
														.getAvtarFileName()));
						if (completedDownloadImageFile.exists()) {
							completedDownloadImageFile.delete();
						}
					} else {
						// old pic is in download folder

						// rename file
						File completedDownloadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.DOWNLOAD_FILE_PATH, "_"
												+ MobileCare.getAppUser()
														.getAvtarFileName()));

						File oldDownloadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.DOWNLOAD_FILE_PATH,
										MobileCare.getAppUser()
												.getAvtarFileName()));
						completedDownloadImageFile
								.renameTo(oldDownloadImageFile);

						// delete copy from upload folder
						File completedUploadImageFile = new File(
								mcAttController.sanitizeImagePath(
										MCConstants.UPLOAD_FILE_PATH, "_"
												+ MobileCare.getAppUser()
														.getAvtarFileName()));
						if (completedUploadImageFile.exists()) {
							completedUploadImageFile.delete();
						}
					}
				}
			} catch (IOException e) {
				LogAdapter.trace("UploadAvtarPictureAsynTask", e);
			}
		}

		// remove bitmap from memory cache
		UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader
				.getInstance();
		// The old bitmap is dropped before reloading, so the cache holds no entry for the user if
		// neither folder has a file.
		userAvtarDownloader.removeAvtarFromCache(userId);

		// add current avatar to memory cache
		try {
			File avtarFile = new File(
					mcAttController
							.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH,
									MobileCare.getAppUser().getAvtarFileName()));

			// The upload folder is checked first; the download folder is used only when the upload
			// folder has no file of that name.
			if (avtarFile.exists()) {

				Bitmap attBitmap = mcAttController.openAttachment(
						MCConstants.UPLOAD_FILE_PATH, MobileCare.getAppUser()
								.getAvtarFileName());

				userAvtarDownloader
						.addAvtarToCache(userId, attBitmap);

			} else {

				File completedDownloadImageFile = new File(
						mcAttController.sanitizeImagePath(
								MCConstants.DOWNLOAD_FILE_PATH,
								MobileCare.getAppUser().getAvtarFileName()));

				if (completedDownloadImageFile.exists()) {

					Bitmap attBitmap = mcAttController.openAttachment(
							MCConstants.DOWNLOAD_FILE_PATH, MobileCare
									.getAppUser().getAvtarFileName());

					userAvtarDownloader.addAvtarToCache(
							userId, attBitmap);

				}
			}

		} catch (IOException e) {
			LogAdapter.trace("UploadAvtarPictureAsynTask", e);
		}

		// notify the listener
		if (mProfilePicCallBack != null)
			mProfilePicCallBack.onProfilePicUpdateListener();
	}
}
