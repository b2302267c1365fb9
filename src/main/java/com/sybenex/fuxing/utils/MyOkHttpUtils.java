/*
 * Sends form POST requests and header-carrying GET requests through one shared OkHttpClient, and
 * gives each result to a StringCallback on the main thread. Both public methods build a Request
 * and pass it to enqueue. enqueue posts the response body, or the failure, to the main looper
 * through a single Handler. Non-2xx statuses and body read errors take the same path as network
 * errors, so the caller sees onError for all of them.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求（okhttp3），结果在主线程回调
 */
public class MyOkHttpUtils {
    /**
     * One shared client, so its connection pool and timeouts apply to every request: 10 s to
     * connect, 15 s for each read and write.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 表单POST
     *
     * @param tag 请求标记，可为空
     */
    public static void post(Context context, String url, String tag, Map<String, String> params, StringCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, because FormBody.Builder.add rejects
                // null.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).tag(tag).post(body.build()).build(), callback);
    }

    /**
     * GET，参数放在请求头里（token等）
     */
    public static void get(Context context, String url, Map<String, String> headers, StringCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value with the same name; a null value becomes
                // empty, because OkHttp rejects null header values.
                builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(builder.build(), callback);
    }

    private static void enqueue(Request request, final StringCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback id argument is always 0, both here and in onResponse.
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it reaches the catch and is
                    // reported through onError with the code in its message.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // The body is read on OkHttp's worker thread; only the finished string goes to
                    // the main thread.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    // Calling onFailure directly reuses its posting to the main thread.
                    onFailure(call, e);
                } finally {
                    // Closing in finally frees the connection even when the status check fails or
                    // the body read throws.
                    response.close();
                }
            }
        });
    }
}
