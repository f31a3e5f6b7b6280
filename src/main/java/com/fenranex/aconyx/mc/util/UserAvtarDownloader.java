/*
 * Shows user avatars in ImageViews by checking a two-level memory cache, then the avatar database
 * (plus local image files for the app's own user), and otherwise downloading the image on a
 * five-thread pool. The memory cache keeps up to ten bitmaps strongly in access order and moves
 * evicted ones into a static soft-reference map that the garbage collector may clear. The
 * imageViews map records which userId each view was last asked to show, and background results are
 * drawn only while that mapping still matches, so a reused view keeps the right avatar. A server
 * last-updated time is compared with the stored one to decide whether to re-download; a time of
 * zero or less clears the cached and stored avatar. When nothing is stored, fetchUserAvtar
 * refreshes the contact in an AsyncTask and then downloads through the stored details.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared instance, obtained through getInstance, owns the caches, the download pool and the
 * view-to-user mapping.
 */
public class UserAvtarDownloader {
    /**
     * A single details task shared by all calls, so starting one for any user or view cancels the
     * one still pending.
     */
    private AsyncTask<Void, Void, Void> mDownloadUserDetails = null;
    private static final int HARD_CACHE_CAPACITY = 10;
    private static UserAvtarDownloader avatarDownloader;
    /**
     * Filled only by evictions from the hard cache; entries whose bitmap was collected are removed
     * lazily in getAvatarFromCache.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
    /**
     * The third constructor argument turns on access order, so iteration and eviction start from
     * the least recently used key; the map is not thread-safe, so every use locks on it.
     */
    private final HashMap<String, Bitmap> hardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {


        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Runs after each put: when an eleventh entry arrives, the least recently used one
            // moves to the soft cache and is dropped here, keeping the hard cache at ten.
            if (size() > HARD_CACHE_CAPACITY) {
                softBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };
    private final ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * Weak keys let views that are no longer referenced drop out; a value here marks the user
     * whose result a pending download may still draw into that view.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Bitmap placeholder;

    private UserAvtarDownloader() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get one instance.
     */
    public static synchronized UserAvtarDownloader getInstance() {
        if (avatarDownloader == null) {
            avatarDownloader = new UserAvtarDownloader();
        }
        return avatarDownloader;
    }

    public void setPlaceholder(Bitmap bmp) {
        placeholder = bmp;
    }

    /*This api is for downloading avtar with server lut */
    public void downloadUserAvtar(String userId, long serverLUT, ImageView imageView, String userName) {

        // A positive server time means the user has an avatar; otherwise the else branch shows the
        // name drawable and deletes every local copy.
        if (serverLUT > 0) {
            imageViews.put(imageView, userId);
            Bitmap bitmap = null;
            Address userAvtar = null;
            // On a cache hit the bitmap is shown at once and the database time is still checked,
            // e.g. stored 100 and server 200 re-downloads with isNewAvtar false because a row
            // already exists.
            bitmap = getAvatarFromCache(userId);
            if (bitmap != null) {
                imageView.setImageDrawable(MCUtil.roundImage(bitmap));
                userAvtar = fetchAvatarFromDB(userId);
                if (userAvtar != null) {
                    long dateInDb = userAvtar.getAvtarLastUpdatedTime();
                    if (dateInDb < serverLUT) {
                        startDownloadingAvtar(userId, false, serverLUT, imageView, userName);
                    }
                }
            } else {
                userAvtar = fetchAvatarFromDB(userId);
                if (userAvtar != null) {
                    long dateInDb = userAvtar.getAvtarLastUpdatedTime();
                    byte[] avtar = userAvtar.getUserAvtar();
                    // Null bytes draw nothing here and empty bytes draw the name drawable; a
                    // re-download may still follow.
                    displayAvtar(userId, avtar, imageView, userName);
                    /*if user avtar is updated we need to re download*/

                    if (dateInDb < serverLUT) {
                        startDownloadingAvtar(userId, false, serverLUT, imageView, userName);
                    }
                }
            }
            // Reached whenever the database lookup returned null in either branch, including a
            // storage error, so the avatar is downloaded as a new row.
            if (userAvtar == null) {
                LogAdapter.debug("MCUserAvtarDownloader", "Downloading user avatar for id :: " + userId);
                startDownloadingAvtar(userId, true, serverLUT, imageView, userName);
            }


        } else {

            /*user avtar seems to be null.*/
            imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
            // Clearing memory first keeps later fetches from showing the old bitmap even if the
            // storage calls below fail.
            removeAvtarFromCache(userId);
            try {
                //removing avtar from db
                MobileCare.getMCAvtarStorage().removeAvatar(userId);
                MobileCare.getMCStorage().resetAvtarLUT(userId);
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("downloadUserAvtar" , e);
            }


        }


    }


    /*This api fetches the user avatar from the cache, then the DB, and otherwise refreshes the user details*/
    public void fetchUserAvtar(String userId, ImageView imageView, String userName) {
        Bitmap bitmap = null;
        Address avatar = null;
        bitmap = getAvatarFromCache(userId);
        // Order is cache, database, then a contact refresh; the name drawable is shown while the
        // refresh runs.
        if (bitmap == null) {
            avatar = fetchAvatarFromDB(userId);
            if (avatar != null) {
                byte[] imageBytes = avatar.getUserAvtar();
                displayAvtar(userId, imageBytes, imageView, userName);
            } else {
                imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
                if (mDownloadUserDetails != null && !mDownloadUserDetails.isCancelled()) {
                    mDownloadUserDetails.cancel(true);
                }
                mDownloadUserDetails = new DownloadUserDetails(userId, imageView);
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing on the serial default executor.
                mDownloadUserDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else { /* Fetch the avatar from local cache*/
            imageView.setImageDrawable(MCUtil.roundImage(bitmap));
        }
    }


    public void fetchUserAvtarFromCacheOrDB(String userId, ImageView imageView, String userName) {
        // getBitmap has just mapped imageView to userId, so the else branch runs only if that
        // mapping changed between the two calls.
        Bitmap bitmap = getBitmap(userId, imageView);
        String imageViewUserId = imageViews.get(imageView);
        if (imageViewUserId != null && imageViewUserId.equals(userId)) {
            if (bitmap != null) {
                //remove userid to imageview mapping
                imageView.setImageDrawable(MCUtil.roundImage(bitmap));
                // Dropping the mapping stops any pending download for this view from drawing over
                // the bitmap just set.
                imageViews.remove(imageView);
            } else {
                Address avatar = fetchAvatarFromDB(userId);
                if (avatar != null) {
                    byte[] imageBytes = avatar.getUserAvtar();
                    displayAvtar(userId, imageBytes, imageView, userName);
                } else {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
                    imageViews.remove(imageView);
                }
            }
        } else {
            imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
            imageViews.remove(imageView);

        }
    }

    /**
     * Also records imageView as showing userId; for the app user a cache miss falls back to local
     * files, first the upload path and then the download path.
     */
    @Nullable
    private Bitmap getBitmap(String userId, ImageView imageView) {
        imageViews.put(imageView, userId);
        Bitmap bitmap = getAvatarFromCache(userId);


        if (bitmap == null) {
            // Only the signed-in user's own avatar is read from disk; for other users a cache miss
            // returns null.
            if (userId.equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
                String avatarFileName = userId + ".png";
                try {
                    final MCAttechmentController attechmentController = MCAttechmentController.getInstance();
                    File file = new File(attechmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, avatarFileName));
                    if (file.exists()) {
                        Bitmap physicalImage = attechmentController.openAttachment(MCConstants.UPLOAD_FILE_PATH, avatarFileName);
                        addAvtarToCache(userId, physicalImage);
                        // Read back from the cache because addAvtarToCache ignores null, so a file
                        // that fails to open still yields null.
                        bitmap = getAvatarFromCache(userId);
                    } else {
                        file = new File(attechmentController.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, avatarFileName));
                        if (file.exists()) {
                            Bitmap physicalImage = attechmentController.openAttachment(MCConstants.DOWNLOAD_FILE_PATH, avatarFileName);
                            addAvtarToCache(userId, physicalImage);
                            bitmap = getAvatarFromCache(userId);
                        }
                    }
                } catch (IOException e) {
                    LogAdapter.trace("fetchUserAvtarFromCacheOrDB" , e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same lookup as the three-argument overload, but the fallbacks use MCUtil's reversed text
     * drawable.
     */
    public void fetchUserAvtarFromCacheOrDB(String userId, ImageView imageView, String userName, boolean flag) {
        Bitmap bitmap = null;
        imageViews.put(imageView, userId);
        bitmap = getBitmap(userId, imageView);
        String imageViewUserId = imageViews.get(imageView);
        if (imageViewUserId != null && imageViewUserId.equals(userId)) {
            if (bitmap != null) {
                //remove userid to imageview mapping
                imageView.setImageDrawable(MCUtil.roundImage(bitmap));
                imageViews.remove(imageView);
            } else {
                Address avatar = fetchAvatarFromDB(userId);
                if (avatar != null) {
                    byte[] imageBytes = avatar.getUserAvtar();
                    displayAvtar(userId, imageBytes, imageView, userName);
                } else {
                    imageView.setImageDrawable(MCUtil.getReversedTextDrawable(imageView.getContext(), userName));
                    imageViews.remove(imageView);
                }
            }
        } else {
            imageView.setImageDrawable(MCUtil.getReversedTextDrawable(imageView.getContext(), userName));
            imageViews.remove(imageView);

        }
    }

    /*Looks up the stored user details and downloads the avatar using their last updated time */
    private void downloadUserAvatar(String userId, ImageView imageView) {


        // Reads the stored details of this one user and reuses their last-updated time and full
        // name to run downloadUserAvtar, which clears local copies when that time is zero or less.
        ArrayList<String> userIds = new ArrayList<String>(1);
        userIds.add(userId);

        ArrayList<Address> users = null;
        try {
            users = MobileCare.getMCStorage().getUserDetails(userIds);
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("getUserDetails" , e);

        }
        if (users != null && users.size() > 0) {
            downloadUserAvtar(userId, users.get(0).getAvtarLastUpdatedTime(), imageView, users.get(0).getFullName());
        } else {
            // No details, or storage unavailable: a text drawable is built with a null name.
            imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), null));
        }

    }


    /**
     * The name drawable replaces whatever the view showed before, so an old bitmap is not left
     * visible during the download.
     */
    private void startDownloadingAvtar(String userId, boolean isNewAvtar, long serverLUT, ImageView imageView, String userName) {
        /*set to loading state to display default icon*/
        imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
        queueAvatarDownload(userId, isNewAvtar, serverLUT, imageView);

    }

    public void queueAvatarDownload(final String userId, final boolean isNewAvtar, final long serverLUT, final ImageView imageView) {
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = imageViews.get(imageView);
                // Results are dropped when the view now maps to another user or to nothing; the
                // mapping is left in place after drawing.
                if (tag != null && tag.equals(userId)) {
                    if (msg.obj != null) {
                        imageView.setImageDrawable(MCUtil.roundImage((Bitmap) msg.obj));
                    }
                }
            }
        };

        pool.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; bmp is null when the download or decode fails, and the
                // handler then leaves the view unchanged.
                final Bitmap bmp = downloadAndSaveAvatar(userId, isNewAvtar, serverLUT);
                Message message = Message.obtain();
                message.obj = bmp;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Bytes are decoded through MCUtil.decodeAndCompressBytes with 200; if decoding returns null
     * the view and its mapping are left as they were.
     */
    private void displayAvtar(String userId, byte[] imageBytes, ImageView imageView, String userName) {
        if (imageBytes != null) {
            //if image from the server is null based on conditions force it to regenrate the avatar
            if (imageBytes.length == 0) {
                imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(), userName));
                imageViews.remove(imageView);
            } else {
                Bitmap bmp = MCUtil.decodeAndCompressBytes(imageBytes, 200);
                if (bmp != null) {
                    addAvtarToCache(userId, bmp);
                    imageView.setImageDrawable(MCUtil.roundImage(bmp));
                    imageViews.remove(imageView);
                }
            }
        }
    }

    /**
     * Downloads userId.png, stores the bytes with serverLUT in the avatar database and the time in
     * the main storage, then decodes and caches the bitmap.
     */
    public Bitmap downloadAndSaveAvatar(String userId, boolean isNewAvtar, long serverLUT) {
        String url = userId + ".png";
        Bitmap bmp = null;
        try {
            InputStream inputStream = MCController.getInstance().downloadUserAvatar(url);

            Address avatarObj = new Address();
            avatarObj.setUserId(userId);
            avatarObj.setAvtarLastUpdatedTime(serverLUT);

            byte[] serverImageBytes = MCUtil.convertToByteArray(inputStream);
            avatarObj.setUserAvtar(serverImageBytes);

            // A storage failure is only logged, so the bitmap is still decoded, cached and
            // returned.
            try {
                //update in avtarDb
                MobileCare.getMCAvtarStorage().saveAvtarDetails(avatarObj, isNewAvtar);
                //update avtar last updated time in local storage
                MobileCare.getMCStorage().updateAvtarLUT(userId, serverLUT);
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("downloadAndSaveAvtar" , e);
            }

            // Unlike displayAvtar this decodes at full size; undecodable bytes give null, which
            // addAvtarToCache ignores.
            bmp = BitmapFactory.decodeByteArray(serverImageBytes, 0, serverImageBytes.length);
            addAvtarToCache(userId, bmp);
        } catch (NetworkException | IOException e) {
            LogAdapter.trace("downloadAndSaveAvtar" , e);
        }


        return bmp;
    }

    /**
     * Returns null both when no row exists and when storage is unavailable, so callers treat the
     * two alike.
     */
    private Address fetchAvatarFromDB(String userId) {
        Address avatarObj = null;

        try {
            avatarObj = MobileCare.getMCAvtarStorage().fetchUserAvtar(userId);
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchAvtarFromDB" , e);

        }


        return avatarObj;

    }


    /**
     * Null bitmaps are skipped so the cache never stores null values; a put may evict the eldest
     * entry to the soft cache.
     */
    public void addAvtarToCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (hardBitmapCache) {
                hardBitmapCache.put(key, bitmap);
            }
        }
    }

    private Bitmap getAvatarFromCache(String key) {
        // First try the hard reference cache
        synchronized (hardBitmapCache) {
            // Because the map is access-ordered, this get already marks the entry as most recent.
            final Bitmap bitmap = hardBitmapCache.get(key);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Re-insert the element so that it is evicted last
                hardBitmapCache.remove(key);
                hardBitmapCache.put(key, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = softBitmapCache.get(key);
        // The soft cache is a ConcurrentHashMap, so it is read outside the lock.
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            // A soft-cache hit is returned without being moved back into the hard cache.
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softBitmapCache.remove(key);
            }
        }

        return null;
    }

    public void removeAvtarFromCache(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is ignored instead of reaching
        // remove.
        if (key != null) {
            synchronized (hardBitmapCache) {
                hardBitmapCache.remove(key);
            }
            softBitmapCache.remove(key);
        }
    }

    /**
     * An inner class so onPostExecute can call the outer downloadUserAvatar.
     */
    public class DownloadUserDetails extends AsyncTask<Void, Void, Void> {
        private ImageView imageView;
        private String userId;

        public DownloadUserDetails(String userId,
                                   ImageView imageView) {
            super();
            this.userId = userId;
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The one-second delay lets a following fetchUserAvtar cancel this task;
                // cancel(true) interrupts the sleep and the isCancelled check then skips the
                // refresh.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            if (!isCancelled()) {
                try {
                    ArrayList<String> userIdList = new ArrayList<String>(1);
                    userIdList.add(userId);
                    // Refreshes only this user; network, IO and address book errors are logged and
                    // the avatar step still runs afterwards.
                    MCController.getInstance().refreshContactStatus(true, userIdList);
                } catch (NetworkException | IOException | AddressbookException e) {
                    LogAdapter.trace("DownloadUserDetails::refreshContactStatus" , e);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTask skips onPostExecute for a cancelled task, so only the latest request
            // reaches the database lookup and download.
            downloadUserAvatar(userId, imageView);
        }

    }
}
