/*
 * openCamera and openGallery start system activities. The activity passes their results to
 * onActivityResult, which saves the camera bitmap or copies the picked content into a timestamped
 * JPEG in the cache folder and gives the path to the callback. While that callback runs it is held
 * in dispatching, so a startCrop called from onCaptured or onPicked reports onCropped to the same
 * callback. startCrop does its work in-process: it cuts the centred square, scales it down to
 * CROP_SIZE and saves one more cache JPEG.
 */
package com.norvedex.waxs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery and crops it to a square (the avatar).
 *
 * <p>The activity hands its results to {@link #onActivityResult}, which reports through the given
 * callback: {@code onCaptured} with the photo's file, {@code onPicked} with the picked image's file,
 * and, when {@link #startCrop} is called from one of those, {@code onCropped} with the square
 * image's file. All files are in the app's cache folder.
 */
public class PhotoPicker {

    public static final int REQUEST_CAMERA = 0x7a1;
    public static final int REQUEST_GALLERY = 0x7a2;
    /**
     * Side length in pixels of the cropped image.
     */
    private static final int CROP_SIZE = 400;

    private static PhotoPicker instance;

    /**
     * The callback of the result being handled, for a crop started from it.
     */
    private PhotoPickerCallback dispatching;

    public interface PhotoPickerCallback {
        void onCaptured(String path);

        void onPicked(String path);

        void onCropped(String path);
    }

    public static synchronized PhotoPicker getInstance() {
        if (instance == null) instance = new PhotoPicker();
        return instance;
    }

    /**
     * Opens the camera.
     */
    public void openCamera(Activity activity) {
        // With no EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in the "data"
        // extra, which is what onActivityResult saves.
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * Opens the gallery to pick an image.
     */
    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, REQUEST_GALLERY);
    }

    /**
     * Cuts the middle square out of the image file and scales it to at most 400 px; reports the new
     * file through onCropped of the callback whose result is being handled.
     */
    public void startCrop(Activity activity, String path) {
        if (path == null) return;
        // Decodes at full size. It is null when the file is missing or not an image; then a toast
        // is shown and no callback is made.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            ToastUtil.show("图片读取失败");
            return;
        }
        // For 1200×800, side is 800, x = 200 and y = 0, and the 800 square is then scaled to
        // 400×400.
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        // Smaller squares keep their size; they are never scaled up.
        if (side > CROP_SIZE) {
            square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        }
        // The timestamp in the name keeps successive crops from overwriting each other.
        File out = new File(activity.getCacheDir(), "avatar_crop_" + System.currentTimeMillis() + ".jpg");
        if (!save(square, out)) {
            ToastUtil.show("图片保存失败");
            return;
        }
        // Outside onActivityResult dispatching is null, so the file is written but nobody is told.
        if (dispatching != null) dispatching.onCropped(out.getAbsolutePath());
    }

    /**
     * Handles the camera's and the gallery's results; other requests are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 PhotoPickerCallback callback) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;
        // A cancelled result, missing data or a null callback ends here, and no callback is made.
        if (resultCode != Activity.RESULT_OK || data == null || callback == null) return;
        dispatching = callback;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The camera result is read from the "data" extra; anything that is not a Bitmap
                // is ignored and nothing is reported.
                Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
                if (photo instanceof Bitmap) {
                    File out = new File(activity.getCacheDir(), "avatar_photo_" + System.currentTimeMillis() + ".jpg");
                    if (save((Bitmap) photo, out)) callback.onCaptured(out.getAbsolutePath());
                }
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    File out = new File(activity.getCacheDir(), "avatar_pick_" + System.currentTimeMillis() + ".jpg");
                    // The content is copied rather than the URI passed on, so the callback gets a
                    // plain file path that startCrop's decodeFile can read.
                    if (copy(activity, uri, out)) callback.onPicked(out.getAbsolutePath());
                }
            }
        } finally {
            // Cleared even when the callback throws, so a later startCrop cannot report to a stale
            // callback.
            dispatching = null;
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, the user gets a toast instead of a crash.
            ToastUtil.show("没有可用的应用");
        }
    }

    private static boolean save(Bitmap bitmap, File out) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // JPEG at quality 90; compress returning false is passed on as the result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean copy(Activity activity, Uri uri, File out) {
        InputStream in = null;
        OutputStream os = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) return false;
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }
}
