/*
 * Wraps OkGo requests behind the project's callback interfaces. Each method builds a GET or POST
 * tagged with the caller's context, runs it asynchronously and forwards the outcome. Text
 * responses go to success, or to fail with an HTTP code; file downloads report the before,
 * success, error and after steps; bitmaps go to success or fail. The varargs extras are handed
 * back unchanged on every callback, so one listener can tell requests apart. JSON text can be
 * turned into form parameters for the POST that takes a string.
 */
package com.dralero.ctimsdkshort.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHttpRequest {
    /**
     * Flattens a JSON object's top-level fields into form parameters, with each value turned to
     * text. Example: {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}", and a JSON null gives the
     * text "null".
     */
    private static HttpParams toHttpParams(String json) {
        HttpParams httpParams = new HttpParams();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next() + "";
            String value = null;
            try {
                value = jsonObject.get(key) + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpParams.put(key, value);
        }
        return httpParams;
    }

    /**
     * get请求
     */
    public void get(final Context ctx, String url, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        // Sends a GET with no parameters beyond those in the url; the response body as text goes
        // to success, with the extras passed back as given.
        LogUtil.d("get:" + url);
        // Tagging with the context lets OkGo cancel every request made for that context by that
        // tag.
        GetRequest request = OkGo.get(url)
                .tag(ctx);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                // The code is -1 when no HTTP response arrived, such as on a connection failure;
                // otherwise it is the response status.
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }
        });
    }

    /**
     * Posts the given params as form fields; both outcomes map to the callback as in get.
     */
    public void post(final Context ctx, String url, HttpParams params, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        LogUtil.d("post:" + url + "---parms:" +params.toString());
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx)
                .params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }
        });
    }

    /**
     * Posts with no body parameters, so the log line ends after "---parms:".
     */
    public void post(final Context ctx, String url, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        LogUtil.d("post:" + url + "---parms:");
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }
        });
    }

    /**
     * Takes JSON text but sends it as form fields built by toHttpParams, not as a JSON body; the
     * text must parse as a JSON object.
     */
    public void post(final Context ctx, String url, String json, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        LogUtil.d("post:" + url + "---parms:" + json.toString());
        HttpParams httpParams = toHttpParams(json);
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx)
                .params(httpParams);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }
        });
    }

    /**
     * Posts form fields and file fields together in one request. progressListener receives each
     * upload progress step with the extras, and it must be non-null because it is called without a
     * check.
     */
    public void upload(Context ctx, String url, HttpParams httpParams, HttpParams fileParams, final RequestCallBack.RequestImpl resultProcess, final RequestCallBack.ProgressListener progressListener, final Object... extras) {
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx)
                .params(httpParams)
                .params(fileParams);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                progressListener.progress(currentSize, totalSize, progress, networkSpeed, extras);
            }
        });
    }

    /**
     * Uploads one file, read from filePath, under fileKey along with the form fields; no upload
     * progress is reported here.
     */
    public void upload(Context ctx, String url, HttpParams httpParams, String fileKey, String filePath, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx)
                .params(httpParams)
                .params(fileKey, new File(filePath));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e), extras);
            }

        });
    }

    /**
     * Uploads every file in the list under the same fileKey, alongside the form fields.
     */
    public void upload(Context ctx, String url, HttpParams httpParams, String fileKey, ArrayList<File> files, final RequestCallBack.RequestImpl resultProcess, final Object... extras) {
        PostRequest postRequest = OkGo.post(url)
                .tag(ctx)
                .params(httpParams)
                .addFileParams(fileKey, files);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.d("onSuccess:" + s);
                resultProcess.success(s, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.d("onError:" + e.getMessage());
                resultProcess.fail(response == null ? -1 : response.code(), OkHttpHelper.getNetException(ctx, e),  extras);
            }
        });
    }

    /**
     * Downloads to destFileName inside destFileDir and reports each step: onBefore before sending,
     * progress while reading, then success or fail, then onAfter with the file or the exception.
     */
    public void download(Context ctx, String url, String destFileDir, String destFileName, final RequestCallBack.FileHttpImpl resultProcess, final RequestCallBack.ProgressListener progressListener, final Object... extras) {
        GetRequest getRequest = OkGo.get(url)
                .tag(ctx);
        getRequest.execute(new FileCallback(destFileDir, destFileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // The callback also receives the raw call and response, unlike the text requests.
                resultProcess.success(file, call, response, extras);
            }

            @Override
            public void onBefore(BaseRequest request) {
                resultProcess.onBefore(request, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Download errors pass the raw call, response and exception, rather than the -1
                // status mapping used for text requests.
                resultProcess.fail(call, response, e, extras);
            }

            @Override
            public void onAfter(File file, Exception e) {
                resultProcess.onAfter(file, e, extras);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // progressListener is called without a null check, so it must be supplied.
                progressListener.progress(currentSize, totalSize, progress, networkSpeed, extras);
            }
        });
    }

    /**
     * Same download as above, without progress reporting.
     */
    public void download(Context ctx, String url, String destFileDir, String destFileName, final RequestCallBack.FileHttpImpl resultProcess, final Object... extras) {
        GetRequest getRequest = OkGo.get(url)
                .tag(ctx);
        getRequest.execute(new FileCallback(destFileDir, destFileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                resultProcess.success(file, call, response, extras);
            }

            @Override
            public void onBefore(BaseRequest request) {
                resultProcess.onBefore(request, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                resultProcess.fail(call, response, e, extras);
            }

            @Override
            public void onAfter(File file, Exception e) {
                resultProcess.onAfter(file, e, extras);
            }

        });
    }

    /**
     * Same download, with httpParams added to the GET as query parameters.
     */
    public void download(Context ctx, String url, HttpParams httpParams, String destFileDir, String destFileName, final RequestCallBack.FileHttpImpl resultProcess, final Object... extras) {
        GetRequest getRequest = OkGo.get(url)
                .tag(ctx).params(httpParams);
        getRequest.execute(new FileCallback(destFileDir, destFileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                resultProcess.success(file, call, response, extras);
            }

            @Override
            public void onBefore(BaseRequest request) {
                resultProcess.onBefore(request, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                resultProcess.fail(call, response, e, extras);
            }

            @Override
            public void onAfter(File file, Exception e) {
                resultProcess.onAfter(file, e, extras);
            }

        });
    }

    /**
     * Fetches an image and hands the decoded Bitmap to success, or passes the call, response and
     * exception to fail; nothing is kept here.
     */
    public void getBitmap(Context ctx, String url, final RequestCallBack.BitmapListener bitmapListener) {
        GetRequest getRequest = OkGo.get(url)
                .tag(ctx);
        getRequest.execute(new BitmapCallback() {

            @Override
            public void onSuccess(Bitmap bitmap, Call call, Response response) {
                bitmapListener.success(bitmap, call, response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                bitmapListener.fail(call, response, e);
            }
        });
    }

    /**
     * Same as the other getBitmap, but both listener calls also carry the extras.
     */
    public void getBitmap(Context ctx, String url, final RequestCallBack.BitmapListenerExtras bitmapListener, final Object... extras) {
        GetRequest getRequest = OkGo.get(url)
                .tag(ctx);
        getRequest.execute(new BitmapCallback() {

            @Override
            public void onSuccess(Bitmap bitmap, Call call, Response response) {
                bitmapListener.success(bitmap, call, response, extras);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                bitmapListener.fail(call, response, e, extras);
            }
        });
    }
}
