// Stand-in for OkGo 2.x's com.lzy.okgo.request.BaseRequest: builds an okhttp3 call and runs a callback on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.putAll(httpParams);
        return (R) this;
    }

    /** The request with the global common params followed by this request's own. */
    protected abstract Request buildRequest(HttpParams all);

    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        HttpParams all = new HttpParams();
        all.putAll(okGo.getCommonParams());
        all.putAll(params);
        callback.onBefore(this);
        Request request = buildRequest(all);
        okGo.log(request.method() + " " + url + " " + all);
        // Nothing re-sends a failed call here, so the retry count set on OkGo is not applied; OkGo
        // re-enqueues a failed call up to that count before onError.
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(okGo, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    sent(callback);
                    final T result = callback.convertSuccess(response);
                    okGo.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, call, response);
                            callback.onAfter(result, null);
                        }
                    });
                } catch (Exception e) {
                    fail(okGo, callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Called once the body has gone out; PostRequest reports its upload progress here. */
    protected void sent(AbsCallback<?> callback) {
    }

    private static <T> void fail(OkGo okGo, final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        okGo.log("error: " + e);
        okGo.deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
