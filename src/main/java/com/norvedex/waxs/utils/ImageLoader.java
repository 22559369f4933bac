/*
 * Every load checks ImageCacheManager first. On a miss it records the URL as the view's latest
 * request, shows the placeholder, and runs download on the manager's pool. download fetches or
 * reads the bytes, decodes them to at most MAX_SIZE per side and caches the bitmap. The result is
 * posted to the main thread and applied only if the view's latest request is still that URL. Cache
 * hits, empty URLs and resource loads clear the view's entry, so an older pending download cannot
 * overwrite what they show.
 */
package com.norvedex.waxs.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images into ImageViews: network images (http/https, fetched with HttpURLConnection and
 * decoded off the main thread, kept in {@link ImageCacheManager}), local files (a path, file:// or
 * content://) and resources (an animated GIF resource plays). The view shows a placeholder (the
 * cover colour) until its image is there, and keeps it when there is none. When a view is given a new image before the
 * previous one arrived (as in a recycled list row), only the newest is shown.
 */
public final class ImageLoader {

    /**
     * Upper bound, in pixels, for each side of a decoded bitmap.
     */
    private static final int MAX_SIZE = 1080;
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Download results are posted through this handler, so views are only touched on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The latest request of each view (touched on the main thread only).
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    private ImageLoader() {
    }

    /**
     * Shows the image at the URL or local path.
     */
    public static void loadImage(ImageView view, String url) {
        load(view, url, Shape.PLAIN, 0);
    }

    /**
     * Shows the image at the URL with rounded corners.
     *
     * @param radius corner radius in dp
     */
    public static void loadRounded(ImageView view, String url, int radius) {
        load(view, url, Shape.ROUNDED, radius);
    }

    /**
     * Shows a user's avatar, cut to a circle.
     */
    public static void loadAvatar(ImageView view, String url) {
        load(view, url, Shape.CIRCLE, 0);
    }

    /**
     * Shows a drawable resource; an animated GIF resource plays.
     */
    public static void loadImage(ImageView view, int resId) {
        if (view == null) return;
        // Drops any pending network result for this view, so it cannot replace the resource when
        // it arrives.
        REQUESTS.remove(view);
        // ImageDecoder and AnimatedImageDrawable need API 28. Older devices go straight to
        // setImageResource.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(view.getResources(), resId));
                view.setImageDrawable(drawable);
                // An AnimatedImageDrawable does not play until start is called.
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
                return;
            } catch (IOException | RuntimeException notDecodable) {
                // not a bitmap image (a vector or shape drawable): shown as a drawable below
            }
        }
        view.setImageResource(resId);
    }

    /**
     * Fetches the image at the URL and decodes it; blocks, so call it off the main thread.
     *
     * @return the image, or null when it could not be fetched or decoded
     */
    public static Bitmap download(String url) {
        if (TextUtils.isEmpty(url)) return null;
        ImageCacheManager cache = ImageCacheManager.getInstance();
        // Checked first, so once an image is cached, preload and load share it without another
        // fetch.
        Bitmap cached = cache.get(url);
        if (cached != null) return cached;
        byte[] bytes;
        try {
            bytes = isRemote(url) ? fetch(url) : readLocal(url);
        } catch (IOException | SecurityException e) {
            Logger.e("image " + url + ": " + e.getMessage());
            return null;
        }
        // decode returns null for bytes that are not an image. put ignores null, so a failure is
        // not cached and is tried again next time.
        Bitmap bitmap = decode(bytes);
        cache.put(url, bitmap);
        return bitmap;
    }

    private enum Shape {PLAIN, ROUNDED, CIRCLE}

    private static void load(final ImageView view, final String url, final Shape shape, final int radiusDp) {
        if (view == null) return;
        // An empty URL shows the placeholder and cancels any pending result for the view.
        if (TextUtils.isEmpty(url)) {
            REQUESTS.remove(view);
            view.setImageDrawable(placeholder(view));
            return;
        }
        Bitmap cached = ImageCacheManager.getInstance().get(url);
        // A cache hit is shown synchronously, with no placeholder in between.
        if (cached != null) {
            REQUESTS.remove(view);
            show(view, cached, shape, radiusDp);
            return;
        }
        // The URL is recorded before the task is queued, so the posted result always has an entry
        // to compare against.
        REQUESTS.put(view, url);
        view.setImageDrawable(placeholder(view));
        ImageCacheManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check uses equals, so if the view was given the same URL again, the
                        // result still applies. It is skipped if the view has moved to another
                        // URL, or if a cache hit or empty URL removed the entry.
                        if (!url.equals(REQUESTS.get(view))) return;
                        REQUESTS.remove(view);
                        // A null bitmap leaves the placeholder in place.
                        if (bitmap != null) show(view, bitmap, shape, radiusDp);
                    }
                });
            }
        });
    }

    /**
     * The grey block a cover shows until its image is there.
     */
    private static Drawable placeholder(ImageView view) {
        return new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.cover_bg));
    }

    private static void show(ImageView view, Bitmap bitmap, Shape shape, int radiusDp) {
        if (shape == Shape.PLAIN) {
            view.setImageBitmap(bitmap);
            return;
        }
        Resources res = view.getResources();
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        if (shape == Shape.CIRCLE) {
            drawable.setCircular(true);
        } else {
            // Converts dp to px: 8 dp at density 3 gives 24 px.
            drawable.setCornerRadius(radiusDp * res.getDisplayMetrics().density);
        }
        view.setImageDrawable(drawable);
    }

    private static boolean isRemote(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200–299, such as 304 or 404, becomes an IOException that download
            // logs before returning null.
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            return readAll(connection.getInputStream());
        } finally {
            // Runs after the body has been read, or after a failure, and releases the connection.
            connection.disconnect();
        }
    }

    private static byte[] readLocal(String path) throws IOException {
        if (path.startsWith("content://")) {
            InputStream in = XsApp.getInstance().getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) throw new IOException("cannot open " + path);
            return readAll(in);
        }
        File file = path.startsWith("file://") ? new File(Uri.parse(path).getPath()) : new File(path);
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed in every case, so callers hand ownership of it to this method.
            in.close();
        }
    }

    /**
     * Decodes the image, scaled down by powers of two until neither side exceeds MAX_SIZE.
     */
    private static Bitmap decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass only reads the dimensions and allocates no pixels. For bytes that are not an
        // image the sizes are not positive, so the loop below does not run.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int sample = 1;
        // A 4000×3000 image: 4000/2 = 2000 is still above 1080, 4000/4 = 1000 is not, so sample is
        // 4 and the result is about 1000×750.
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
