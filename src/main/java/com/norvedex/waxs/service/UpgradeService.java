/*
 * Fetches a file from a URL on a background thread and writes it to update.apk under
 * Constant.PATH_APK. start puts the URL in the intent, and onStartCommand reads it and starts one
 * worker thread per start request. Each worker posts a download or fail event through EventPoster
 * and then stops the service with its own start id.
 */
package com.norvedex.waxs.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvedex.waxs.Constant;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.UpgradeDownloadEvent;
import com.norvedex.waxs.bean.UpgradeFailEvent;
import com.norvedex.waxs.manager.EventPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Downloads the app's update package (banner jump 5) into Constant.PATH_APK and posts the result.
 */
public class UpgradeService extends Service {

    public static void start(Activity activity, String url) {
        activity.startService(new Intent(activity, UpgradeService.class).putExtra("url", url));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        // onStartCommand runs on the main thread, so the blocking execute() and the file writes go
        // to a new thread.
        new Thread(() -> {
            try {
                retrofit2.Response<ResponseBody> response = BookApi.getInstance().downloadFile(url).execute();
                // Turning a non-2xx status or an empty body into an exception lets the single
                // catch post the fail event, the same as any other exception in the block.
                if (!response.isSuccessful() || response.body() == null) throw new java.io.IOException("HTTP " + response.code());
                File dir = new File(Constant.PATH_APK);
                dir.mkdirs();
                // Try-with-resources closes the file before the success event is posted, so
                // receivers see the finished file. Every download overwrites the same update.apk.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, "update.apk"))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                EventPoster.postUpgradeDownload(new UpgradeDownloadEvent());
            } catch (Exception e) {
                EventPoster.postUpgradeFail(new UpgradeFailEvent());
            }
            // stopSelf(startId) stops the service only when no newer start has arrived, so an
            // earlier thread finishing does not end a later download.
            stopSelf(startId);
        }).start();
        // The service is not restarted after its process is killed, so an interrupted download is
        // not retried.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
