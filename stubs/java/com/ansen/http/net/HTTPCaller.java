// Stand-in for the okhttpencapsulation library (com.ansen.http.net.HTTPCaller), which is not
// served: downloads a URL to a file through OkHttp on a worker thread and reports start,
// progress and finish to a ProgressUIListener on the main thread.
package com.ansen.http.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ansen.http.entity.HttpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.github.lizhangqu.coreprogress.ProgressUIListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HTTPCaller {

    private static final HTTPCaller INSTANCE = new HTTPCaller();
    /** Progress is reported at most this often (ms), plus once at the end. */
    private static final long PROGRESS_INTERVAL = 100;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpConfig config = new HttpConfig();

    public static HTTPCaller getInstance() {
        return INSTANCE;
    }

    public void setHttpConfig(HttpConfig httpConfig) {
        this.config = httpConfig;
    }

    public void downloadFile(final String url, final String saveFilePath, final Header[] header,
                             final ProgressUIListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, saveFilePath, header, listener);
            }
        }, "HTTPCaller-download").start();
    }

    private void download(String url, String saveFilePath, Header[] header, final ProgressUIListener listener) {
        File file = new File(saveFilePath);
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (header != null) {
                for (Header h : header) {
                    builder.header(h.getName(), h.getValue());
                }
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code() + " from " + url);
                }
                ResponseBody body = response.body();
                final long total = body.contentLength();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUIProgressStart(total);
                    }
                });
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long start = SystemClock.elapsedRealtime();
                long lastReport = 0;
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastReport >= PROGRESS_INTERVAL) {
                            lastReport = now;
                            reportProgress(listener, done, total, now - start);
                        }
                    }
                }
                reportProgress(listener, done, total < 0 ? done : total, SystemClock.elapsedRealtime() - start);
            }
            if (config.isDebug()) {
                Log.d(config.getTagName(), "downloaded " + url + " to " + saveFilePath);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUIProgressFinish();
                }
            });
        } catch (Exception e) {
            file.delete();
            Log.e(config.getTagName(), "download failed: " + url, e);
        }
    }

    private void reportProgress(final ProgressUIListener listener, final long done, final long total, long elapsedMs) {
        final float percent = total > 0 ? Math.min(1f, done / (float) total) : 0f;
        final float speed = done * 1000f / Math.max(1, elapsedMs); // bytes per second
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onUIProgressChanged(done, total, percent, speed);
            }
        });
    }
}
