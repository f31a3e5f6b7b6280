/*
 * Shows patient avatars in ImageViews from a memory cache, a local avatar store or a network
 * download, falling back to a name-based text drawable. downloadPatientAvatar compares the
 * caller's avatarLUT with the time saved alongside the stored avatar and shows what is already
 * available. It queues a download on a five-thread pool when nothing is stored or the stored copy
 * is older. The worker fetches bytes through MCController, saves them with the time, and decodes
 * and caches the bitmap. It then posts the bitmap to a Handler that rounds and applies it only if
 * the view still maps to that patient. Bitmaps live in a ten-entry access-order map, whose
 * evictions move to soft references.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @FileOverview<br/><br/>
 * <h4>Filename: MCPatientAvatarDownloader</h4>
 */

@SuppressWarnings("unused")
public class MCPatientAvatarDownloader {

    /**
     * Created lazily under the class lock by getInstance. The private constructor makes this the
     * only instance.
     */
    private static MCPatientAvatarDownloader avatarDownloader;

    private static final int HARD_CACHE_CAPACITY = 10;

    /**
     * Shared static tier, fed only by evictions from hardBitmapCache. Entries leave when found
     * cleared or through removeAvatarFromCache.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<>(5);

    private final ExecutorService pool = Executors.newFixedThreadPool(5);

    private Bitmap placeholder;

    /**
     * Maps each view to the patient it shows or awaits. An entry is removed once a stored avatar
     * is drawn, and without an entry the Handler ignores download results for that view.
     */
    private Map<ImageView, String> imageViewMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized MCPatientAvatarDownloader getInstance() {
        if(avatarDownloader == null) {
            avatarDownloader = new MCPatientAvatarDownloader();
        }
        return  avatarDownloader;
    }

    /**
     * This kind of caching is to only maintain those bitmaps in memory which are currently being used.
     * When we limit this cache to 1 bitmap, it essentially acts as a flyweight.
     */
    private final HashMap<String, Bitmap> hardBitmapCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        // Overriding this method is necessary to achieve the desired behavior of putting items into this cache.
        // When the number of items exceeds the capacity, we put the least recently used entry into the SoftReference cache.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Example: an 11th patient ID raises size() to 11, so the least recently used bitmap
            // moves to the soft cache and is dropped here, leaving 10.
            if (size() > HARD_CACHE_CAPACITY) {
                softBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                return true;
            }
            return false;
        }

    };

    private MCPatientAvatarDownloader(){}


    public void setPlaceholder(Bitmap placeholderId) {
        this.placeholder = placeholderId;
    }

    public void downloadPatientAvatar(String patientId, long avatarLUT, ImageView imageView, String patientName) {
        // An avatarLUT of 0 or less means the patient has no avatar, so the else branch clears
        // every stored copy instead of loading one.
        if(avatarLUT > 0) {
            imageViewMap.put(imageView, patientId);
            Bitmap cachedAvatarBitmap = getAvatarFromCache(patientId);
            Address patientAvatarDetails = null;
            if(cachedAvatarBitmap != null) {
                Drawable roundedImage = MCUtil.roundImage(cachedAvatarBitmap);
                imageView.setImageDrawable(roundedImage);
                // Even on a cache hit the stored record is read, because only it carries the time
                // to compare. A stored time of 100 against an avatarLUT of 150 triggers a refresh;
                // a stored 150 does not.
                patientAvatarDetails = fetchPatientAvatarFromDB(patientId);
                if(patientAvatarDetails != null && patientAvatarDetails.getAvtarLastUpdatedTime() < avatarLUT) {
                    // startDownloadingAvatar first replaces the cached image just shown with the
                    // text drawable, until the new bitmap arrives.
                    startDownloadingAvatar(patientId, false, avatarLUT, imageView, patientName);
                }
            } else {
                patientAvatarDetails = fetchPatientAvatarFromDB(patientId);
                if (patientAvatarDetails != null) {
                    long lastLUTDateinDB = patientAvatarDetails.getAvtarLastUpdatedTime();
                    // Display image in DB.
                    displayPatientAvatar(patientAvatarDetails.getUserAvtar(), imageView);

                    // Check if the image needs to be updated or not.
                    if (lastLUTDateinDB < avatarLUT) {
                        // displayPatientAvatar removed this view's entry after drawing the stored
                        // image. Putting it back lets the Handler apply the refreshed bitmap
                        // instead of discarding it.
                        imageViewMap.put(imageView, patientId);
                        startDownloadingAvatar(patientId, false, avatarLUT, imageView, patientName);
                    }
                }
            }
            // Reached whenever fetchPatientAvatarFromDB returned null, whether no record exists or
            // storage was unavailable, including after a cache hit. The download is then flagged
            // as a new avatar.
            if(patientAvatarDetails == null) {
                startDownloadingAvatar(patientId, true, avatarLUT, imageView,patientName);
            }
        } else {
            // No avatar: show the name drawable and clear any stored copy
            imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(),patientName));
            // Both memory tiers are cleared first, then the stored avatar and its saved time. A
            // storage failure is only logged, and the memory caches stay cleared.
            removeAvatarFromCache(patientId);
            try {
                MobileCare.getMCAvtarStorage().removePatientAvatar(patientId);
                MobileCare.getMCStorage().resetPatientAvatarLUT(patientId);
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("downloadPatientAvatar",e);
            }
        }
    }

    /**
     * Shows what is available now without starting a download: the cached bitmap, else the stored
     * bytes, else the text drawable.
     */
    public void fetchPatientAvatar(String patientId, ImageView imageView, String patientName) {
        // Check if the imageView is same as the one in map
        imageViewMap.put(imageView, patientId);
        Bitmap cachedAvatarBitmap = getAvatarFromCache(patientId);
        String savedPatientId = imageViewMap.get(imageView);
        // Compares against the entry just put above, so the check fails only if another thread
        // replaced this view's entry in between.
        if(savedPatientId != null && savedPatientId.equals(patientId)) {
            if(cachedAvatarBitmap != null) {
                Drawable roundedImage = MCUtil.roundImage(cachedAvatarBitmap);
                imageView.setImageDrawable(roundedImage);
                // Dropping the entry makes the Handler ignore any download still pending for this
                // view, so it cannot overwrite the cached image.
                imageViewMap.remove(imageView);
            } else {
                Address patientAvatarDetails = fetchPatientAvatarFromDB(patientId);
                if(patientAvatarDetails != null) {
                    displayPatientAvatar(patientAvatarDetails.getUserAvtar(), imageView);
                } else {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(),patientName));
                }
            }

        } else {
            imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(),patientName));
        }
    }

    private void startDownloadingAvatar(String patientId, boolean newAvatar, long avatarLUT, ImageView imageView, String patientName) {
        imageView.setImageDrawable(MCUtil.getTextDrawable(imageView.getContext(),patientName));
        queueAvatarDownload(patientId,newAvatar,avatarLUT,imageView);
    }

    /** Queues the image for download */
    public void queueAvatarDownload(final String patientId, final boolean newAvatar, final long avatarLUT, final ImageView imageView) {
        // Only set the avatar if the view still belongs to the same patient
        final Handler handler = new Handler(){
            // The enclosing Handler is built with the calling thread's Looper. queueAvatarDownload
            // must run on a thread with a Looper, and results are applied on that thread.
            @Override
            public void handleMessage(Message message) {
                String id = imageViewMap.get(imageView);
                if(id != null && id.equals(patientId)) {
                    // A null bitmap, from a failed download or undecodable bytes, leaves the text
                    // drawable in place.
                    if(message.obj != null) {
                        Drawable roundedImage = MCUtil.roundImage((Bitmap) message.obj);
                        imageView.setImageDrawable(roundedImage);
                    }
                }
            }
        };

        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                Bitmap bitmap = downloadAndSaveAvatar(patientId, newAvatar, avatarLUT);
                Message message = Message.obtain();
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        };
        pool.submit(runnable);
    }

    // Compress and display the patient image
    private void displayPatientAvatar(byte[] imageBytes, ImageView imageView) {
        if (imageBytes != null) {
            // Null bytes or a failed decode leave the view unchanged and keep its map entry.
            Bitmap bitmap = MCUtil.decodeAndCompressBytes(imageBytes, 200);
            if(bitmap != null) {
                Drawable roundedImage = MCUtil.roundImage(bitmap);
                imageView.setImageDrawable(roundedImage);
                imageViewMap.remove(imageView);
            }
        }
    }

    // gets the Bitmap and saves it to the DB. Returns the resultant bitmap.
    private Bitmap downloadAndSaveAvatar(String patientId, boolean newAvatar, long avatarLUT) {
        String fileName = patientId + ".png";
        Bitmap bitmap = null;
        try {
            InputStream inputStream = MCController.getInstance().downloadPatientAvatar(patientId, fileName);
            Address patientAvatar = new Address();
            patientAvatar.setUserId(patientId);
            patientAvatar.setAvtarLastUpdatedTime(avatarLUT);
            byte[] imageBytes = MCUtil.convertToByteArray(inputStream);
            patientAvatar.setUserAvtar(imageBytes);
            try {
                // newAvatar is passed through to storage and is true only when no stored record
                // was found. If either storage call fails, the failure is only logged and the
                // bitmap is still decoded and cached.
                MobileCare.getMCAvtarStorage().savePatientAvatarDetails(patientAvatar, newAvatar);
                MobileCare.getMCStorage().updatePatientAvatarLUT(patientId, avatarLUT);

            } catch (UnavailableStorageException e) {
                LogAdapter.trace("downloadAndSaveAvatar", e);
            }
            // decodeByteArray returns null for bytes it cannot decode, and addAvatarToCache
            // ignores null, so nothing is cached in that case.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            addAvatarToCache(patientId, bitmap);

        } catch (NetworkException e) {
            // A network or I/O failure skips saving and caching, so null is returned and posted to
            // the Handler.
            LogAdapter.trace("downloadAndSaveAvatar",e);
        } catch (IOException e) {
            LogAdapter.trace("downloadAndSaveAvatar",e);
        }
        return bitmap;
    }

    /**
     * Returns null both for a missing record and for unavailable storage, and callers handle both
     * the same way.
     */
    private Address fetchPatientAvatarFromDB(String patientId) {
        Address patientAvatar = null;
        try {
            patientAvatar = MobileCare.getMCAvtarStorage().fetchPatientAvatar(patientId);
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchPatientAvatarFromDB", e);
        }
        return patientAvatar;
    }

    public void addAvatarToCache(String patientId, Bitmap bitmap) {
        if(bitmap != null) {
            // Locked because puts come from pool threads while lookups and removals come from
            // callers.
            synchronized (hardBitmapCache) {
                hardBitmapCache.put(patientId, bitmap);
            }
        }
    }

    @Nullable
    private Bitmap getAvatarFromCache(String patientId) {
        synchronized (hardBitmapCache) {
            Bitmap bitmap = hardBitmapCache.get(patientId);
            if(bitmap != null) {

                // Removing and re-putting moves the ID to the most recently used end, so it is
                // evicted last. A soft-cache hit below is not promoted back.
                hardBitmapCache.remove(patientId);
                hardBitmapCache.put(patientId, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = softBitmapCache.get(patientId);
        if(bitmapReference != null) {
            Bitmap bitmap = bitmapReference.get();
            if(bitmap != null) {
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softBitmapCache.remove(patientId);
            }
        }
        return null;
    }

    public void removeAvatarFromCache(String patientId) {
        // A null ID is ignored. Otherwise both tiers are cleared, so a later lookup falls through
        // to storage.
        if(patientId != null) {
            synchronized (hardBitmapCache) {
                hardBitmapCache.remove(patientId);
            }
            softBitmapCache.remove(patientId);
        }
    }
}
