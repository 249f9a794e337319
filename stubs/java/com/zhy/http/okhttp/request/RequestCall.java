// Stand-in for the okhttputils library (com.zhy.http.okhttp.request.RequestCall): runs the
// built request on the client given to OkHttpUtils.initClient and hands the outcome to the
// callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {

    /**
     * Every callback receives id 0 here, whereas the library passes the id set with id(int) on the
     * request builder.
     */
    private static final int ID = 0;

    private final OkHttpRequestBuilder builder;

    public RequestCall(OkHttpRequestBuilder builder) {
        this.builder = builder;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = OkHttpUtils.client().newCall(builder.request());
        } catch (final RuntimeException e) { // a malformed url
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, ID);
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(c, new IOException("HTTP " + response.code() + " from " + response.request().url()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    fail(c, e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Call c, final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, ID);
                    }
                });
            }
        });
    }
}
