/*
 * Loads remote images into ImageViews through a two-tier memory cache. downloadImage records which
 * URL each view currently wants and shows a cached bitmap at once if there is one. Otherwise it
 * shows the placeholder and submits a download to a five-thread pool. The worker saves the file
 * under the app's external Download folder, builds a bitmap through MCController, caches it, and
 * posts it to a Handler. The Handler applies the bitmap only if the view still maps to that URL.
 * Recently used bitmaps stay in a size-limited access-order map, and evicted ones move to soft
 * references that the garbage collector may clear.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;

import java.io.File;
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
 * <h4>Filename: ImageDownloader</h4>
 */

@SuppressWarnings("unused")
public class ImageDownloader {

    /**
     * Created lazily by getInstance. The only constructor is private, so all callers share this
     * one downloader and its caches.
     */
    private static ImageDownloader imageDownloader;

    private static final int HARD_CACHE_CAPACITY = 10;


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
            // Example: putting an 11th URL makes size() 11, which exceeds 10. The least recently
            // used entry is then copied to the soft cache and dropped here, leaving 10.
            if (size() > HARD_CACHE_CAPACITY) {
                softBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                return true;
            }
            return false;
        }

    };

    /**
     * Static, unlike the hard cache. Entries are added only on eviction and removed only when
     * getImageFromCache finds their bitmap already cleared.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<>(5);

    /**
     * Five worker threads; further downloads wait in the pool's queue until a thread is free.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * Drawable resource ID set as the view's background while a download runs. It is 0 until
     * setPlaceholder is called.
     */
    private int placeholder;

    /**
     * Maps each view to the URL it last asked for. Weak keys let discarded views drop out, and the
     * synchronized wrapper guards access from callers and the Handler.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImageDownloader getInstance() {
        if(imageDownloader == null) {
            imageDownloader = new ImageDownloader();
        }
        return  imageDownloader;
    }

    private ImageDownloader(){}

    public void setPlaceholder(int placeholderId) {
        this.placeholder = placeholderId;
    }

    public void downloadImage(String imageUrl, String imageName, ImageView imageView) {
        // Recording the URL first makes any earlier pending download for this view stale, because
        // its Handler compares against this value. Example: a recycled view asks for A, then B;
        // when A arrives the map says B, so A is not shown.
        imageViews.put(imageView, imageUrl);
        Bitmap image = getImageFromCache(imageUrl);
        if(image == null) {
            startDownloadingImage(imageUrl, imageName, imageView);
        } else {
            imageView.setImageBitmap(image);
        }
    }

    private void startDownloadingImage(String imageUrl, String imageName, ImageView imageView) {
        // Clearing the bitmap keeps a reused view from showing its previous image over the
        // placeholder background.
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(placeholder);
        queueImageDownload(imageUrl,imageName,imageView);
    }

    /** Queues the image for download */
    public void queueImageDownload(final String imageUrl, final String imageName, final ImageView imageView) {
        // Only set the bitmap if the view still belongs to the same URL
        final Handler handler = new Handler(){
            // The enclosing Handler is built with the calling thread's Looper. queueImageDownload
            // must therefore run on a thread that has a Looper, and this method runs back on that
            // thread.
            @Override
            public void handleMessage(Message message) {
                String url = imageViews.get(imageView);
                if(url != null && url.equals(imageUrl)) {
                    // A null bitmap, from a failed download or decode, leaves the placeholder
                    // showing.
                    if(message.obj != null) {
                        imageView.setImageBitmap((Bitmap) message.obj);
                    }
                }
            }
        };

        Runnable runnable = new Runnable(){
            @Override
            public void run() {
               Bitmap bitmap = downloadAndSaveImage(imageUrl,imageName);
               Message message = Message.obtain();
               message.obj = bitmap;
               handler.sendMessage(message);
            }
        };
        // submit wraps the runnable, so an exception thrown inside it is captured by the returned
        // Future rather than ending the worker thread.
        pool.submit(runnable);
    }

    // Downloads the image, saves it to a file and returns the resultant bitmap.
    private Bitmap downloadAndSaveImage(String imageUrl, String imageName) {

        NetworkAdapter adapter = new NetworkAdapter(5000);

        try {

            // Files go in a Download subfolder of the app's external files directory, created on
            // first use, and are named imageName plus .png.
            File externalFile = new File(MobileCare.app.getExternalFilesDir(null), "Download");

            if (!externalFile.exists()) {
                externalFile.mkdirs();
            }

            File localFile = new File(externalFile, imageName + ".png");

            InputStream inputStream = adapter.downloadFile(imageUrl, 20000);

            FileAdapter fileAdapter = new FileAdapter(localFile.getAbsolutePath());

            fileAdapter.writeToFile(inputStream);

        } catch (NetworkException ne) {

            ne.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }
        // Runs even when the download or write threw, because those exceptions are only printed.
        // Only a non-null bitmap is cached; a null still reaches the Handler.
        Bitmap bitmap = MCController.getInstance().createBitmap(imageName, "Download");
        if(bitmap != null) {
            addImageToCache(imageUrl, bitmap);
        }
        return bitmap;

    }



    public void addImageToCache(String url, Bitmap bitmap) {
        if(bitmap != null) {
            // The lock is needed because LinkedHashMap is not thread-safe: puts come from pool
            // threads while lookups come from callers.
            synchronized (hardBitmapCache) {
                hardBitmapCache.put(url, bitmap);
            }
        }
    }

    private Bitmap getImageFromCache(String url) {
        synchronized (hardBitmapCache) {
            Bitmap bitmap = hardBitmapCache.get(url);
            if(bitmap != null) {

                // Removing and re-putting moves the URL to the most recently used end, so it is
                // evicted last.
                hardBitmapCache.remove(url);
                hardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // A soft-cache hit is returned but is not moved back into the hard cache.
        SoftReference<Bitmap> bitmapReference = softBitmapCache.get(url);
        if(bitmapReference != null) {
            Bitmap bitmap = bitmapReference.get();
            if(bitmap != null) {
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softBitmapCache.remove(url);
            }
        }
        return null;
    }
}
