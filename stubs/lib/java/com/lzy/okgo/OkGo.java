// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: the members the IM SDK calls, over okhttp3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/** Global settings, the shared OkHttpClient, and delivery of callbacks on the main thread. */
public class OkGo {
    private static OkGo instance;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final HttpParams commonParams = new HttpParams();
    private Application context;
    private OkHttpClient client;
    /**
     * Each timeout defaults to 10 seconds here, while OkGo 2.x defaults to 60 seconds.
     */
    private long connectTimeout = 10000, readTimeout = 10000, writeTimeout = 10000;
    private int retryCount;
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private Logger logger;
    private Level logLevel;

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static void init(Application app) {
        getInstance().context = app;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * isLogException is ignored in this stub, while OkGo uses it to decide whether caught
     * exceptions are logged.
     */
    public OkGo debug(String tag, Level level, boolean isLogException) {
        logger = Logger.getLogger(tag);
        logLevel = level;
        return this;
    }

    public synchronized OkGo setConnectTimeout(long millis) {
        connectTimeout = millis;
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long millis) {
        readTimeout = millis;
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long millis) {
        writeTimeout = millis;
        client = null;
        return this;
    }

    /** No cache is kept: NO_CACHE, the only mode the callers use, is what every request does. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    /**
     * The count only switches OkHttp's own connection-failure retry on or off, while OkGo re-sends
     * a failed call up to this many times.
     */
    public synchronized OkGo setRetryCount(int count) {
        retryCount = count;
        client = null;
        return this;
    }

    public synchronized OkGo setCookieStore(CookieJar store) {
        cookieJar = store;
        client = null;
        return this;
    }

    public OkGo addCommonParams(HttpParams params) {
        commonParams.putAll(params);
        return this;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public Application getContext() {
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(retryCount > 0)
                    .cookieJar(cookieJar)
                    .build();
        }
        return client;
    }

    public void log(String msg) {
        if (logger != null) {
            logger.log(logLevel, msg);
        }
    }

    public void deliver(Runnable r) {
        delivery.post(r);
    }
}
