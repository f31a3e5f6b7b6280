/*
 * Off the main thread, brings stored avatars in line with each user's last avatar update time.
 * Every address except the signed-in app user is handled. A zero update time clears both the
 * stored and the cached avatar. Otherwise the avatar is downloaded and saved only when storage
 * reports it older than that time.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;

public class FetchUserAvatarTask extends AsyncTask<Void, Void, Void> {
	ArrayList<Address> mUserList = null;

	public FetchUserAvatarTask(ArrayList<Address> userList) {
		mUserList = userList;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// The placeholder is set on the shared downloader before any download starts.
		UserAvtarDownloader instances = UserAvtarDownloader.getInstance();
		instances.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app
				.getResources(), R.drawable.avatar));
		String userId = "";
		long avtarLastUpdatedTime = 0;
		for (Address oneAddress : mUserList) {
			userId = oneAddress.getUserId();
			avtarLastUpdatedTime = oneAddress.getAvtarLastUpdatedTime();
			if (userId
					.equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
				continue;
			}
			if (avtarLastUpdatedTime == 0) {
				/*
				 * If last update date is 0 means Image is not available for single user
				 * remove previous cached image
				 */
				try {
					MobileCare.getMCAvtarStorage().removeAvatar(userId);
				} catch (UnavailableStorageException e) {
					LogAdapter.trace(FetchUserAvatarTask.class.getSimpleName(), e);
				}
				// This runs even when removal from storage failed, since it sits outside the try.
				instances.removeAvtarFromCache(userId);
			} else {
				try {
					// A storage failure is logged and the loop moves on to the next user.
					if (MobileCare.getMCAvtarStorage().isUserAvatarOld(userId, avtarLastUpdatedTime)) {
						instances.downloadAndSaveAvatar(userId, true, avtarLastUpdatedTime);
					}
				} catch (UnavailableStorageException e) {
					LogAdapter.trace(FetchUserAvatarTask.class.getSimpleName(), e);
				}	
			}
		}
		return null;
	}
}
