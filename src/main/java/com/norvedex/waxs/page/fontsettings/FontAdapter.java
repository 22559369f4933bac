/*
 * Settings list of reader fonts that also downloads missing ones. Each bind asks FontManager
 * whether the file exists, loads its face into the title through a callback, and picks the row's
 * state. A tap either selects a font already on the device or starts its download. Downloads run
 * fetch on the io scheduler into FileUtils.getFontFile. The downloading set blocks repeat taps and
 * drives the "下载中" label, and every change redraws the whole list.
 */
package com.norvedex.waxs.page.fontsettings;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.norvedex.waxs.R;
import com.norvedex.waxs.bean.FontData;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.FontManager;
import com.norvedex.waxs.utils.FileUtils;
import com.norvedex.waxs.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The reader fonts, each shown in its own face once it is on the device. The font in use is
 * marked; a font on the device can be chosen ("使用"), and one that is not is downloaded first
 * ("下载"). Choosing a font saves it and has the reader rebuild its page view.
 */
public class FontAdapter extends ChoiceAdapter<FontData> {

    /**
     * Shared by all instances of this class and created lazily in client().
     */
    private static OkHttpClient httpClient;

    /** Ids of the fonts being downloaded. */
    private final Set<String> downloading = new HashSet<>();

    public FontAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final FontData font = data.get(position);
        holder.title.setText(font.name);
        // The title is reset to the default face first. A recycled row may still carry another
        // font's typeface, and a font not on the device keeps the default.
        holder.title.setTypeface(Typeface.DEFAULT);
        final boolean exists = FontManager.INSTANCE.isExist(font.id);
        if (exists) {
            FontManager.INSTANCE.loadFont(font.id, new Function1<Typeface, Unit>() {
                @Override
                public Unit invoke(Typeface typeface) {
                    holder.title.setTypeface(typeface);
                    return Unit.INSTANCE;
                }
            });
        }
        // A font counts as selected only when its file exists, so a selected font missing from the
        // device shows "下载" instead of the check.
        boolean selected = exists && FontManager.INSTANCE.isSelected(font.id);
        holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.state.setVisibility(selected ? View.GONE : View.VISIBLE);
        // Label priority: downloading first, then on the device, then download.
        holder.state.setText(downloading.contains(font.id) ? "下载中" : exists ? "使用" : "下载");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a download is ignored, and the id leaves the set when the download
                // ends, whether it worked or failed.
                if (downloading.contains(font.id)) return;
                // Existence is checked again at tap time, since the file may have arrived after
                // this row was bound.
                if (FontManager.INSTANCE.isExist(font.id)) {
                    if (FontManager.INSTANCE.isSelected(font.id)) return;
                    FontManager.INSTANCE.setCurrentFont(font.id);
                    EventPoster.postRecreateRead();
                    notifyDataSetChanged();
                } else {
                    download(font);
                }
            }
        });
    }

    private void download(final FontData font) {
        // A font without a url cannot be fetched, so the tap does nothing and no label changes.
        if (TextUtils.isEmpty(font.url)) return;
        // The font server is the setting font_base_url: its scheme, host and port, the URL's path.
        HttpUrl server = HttpUrl.get(activity.getString(R.string.font_base_url));
        // Only the scheme, host and port are swapped, and the font URL's path and query are kept.
        // HttpUrl.get throws IllegalArgumentException for a string it cannot parse, and here that
        // happens before the font is marked downloading.
        final HttpUrl url = HttpUrl.get(font.url).newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        // The font is marked before the request starts, so the redraw shows "下载中" at once.
        downloading.add(font.id);
        notifyDataSetChanged();
        // fromCallable runs fetch when subscribed, here on the io scheduler. Results return on the
        // main thread, where the set and the list are touched.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return fetch(url, FileUtils.getFontFile(font.id));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        // onNext comes once and onCompleted then clears the mark. On error only
                        // onError runs, so both paths remove the id.
                        ToastUtil.show(font.name + "下载完成");
                    }

                    @Override
                    public void onCompleted() {
                        downloading.remove(font.id);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        downloading.remove(font.id);
                        notifyDataSetChanged();
                        ToastUtil.show(font.name + "下载失败");
                    }
                });
    }

    /**
     * Downloads the URL into the file (through a temporary file beside it, so a broken download
     * leaves no font file behind).
     */
    private static File fetch(HttpUrl url, File target) throws IOException {
        // The font folder is created when missing. If that fails, the download ends with an
        // IOException, which onError reports.
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // If the response or a read fails, the exception leaves the .part file in place and the
        // target is never touched.
        File part = new File(target.getPath() + ".part");
        // execute blocks until the response arrives, which is why download runs this on the io
        // scheduler.
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body is reported as an IOException carrying the status
            // code.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            // Closing the response releases the body and its connection, whether the copy worked
            // or threw.
            response.close();
        }
        // renameTo returns false instead of throwing, and in that case the partial copy is
        // deleted.
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
        return target;
    }

    /**
     * synchronized, so downloads running at once on io threads share one client. The timeouts are
     * 15 seconds to connect and 60 seconds for each read.
     */
    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
