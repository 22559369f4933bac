/*
 * A process-wide singleton that holds an LRU bitmap cache keyed by URL and a pool of three
 * threads. ImageLoader reads and fills the cache and runs its downloads on the pool. preload
 * queues a download whose only effect is to warm the cache, so a later load of that URL is served
 * at once.
 */
package com.norvedex.waxs.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-memory cache of network images (an eighth of the heap, least recently used dropped first)
 * and the threads that fetch them.
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) instance = new ImageCacheManager();
        return instance;
    }

    private ImageCacheManager() {
        // The capacity is in KB: max heap / 1024 / 8. A 256 MB heap gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in KB to match the capacity. The minimum of 1 makes even tiny bitmaps
                // count towards the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Fetches the image in the background so that a later load of the same URL shows it at once.
     */
    public void preload(final String url) {
        if (TextUtils.isEmpty(url) || get(url) != null) return;
        execute(new Runnable() {
            @Override
            public void run() {
                // download stores the bitmap in this cache itself; its return value is not needed
                // here.
                ImageLoader.download(url);
            }
        });
    }

    Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) cache.put(url, bitmap);
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
