// Stand-in for OkGo 2.x's com.lzy.okgo.request.PostRequest: a form POST, multipart when files are added.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private long contentLength;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return this;
    }

    public PostRequest addFileParams(String key, List<File> list) {
        for (File f : list) {
            params(key, f);
        }
        return this;
    }

    @Override
    protected Request buildRequest(HttpParams all) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : all.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) {
                    if (v != null) {
                        form.add(e.getKey(), v);
                    }
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : all.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) {
                    if (v != null) {
                        multi.addFormDataPart(e.getKey(), v);
                    }
                }
            }
            for (int i = 0; i < files.size(); i++) {
                // Every file goes as application/octet-stream here, while OkGo guesses the type
                // from the file name.
                multi.addFormDataPart(fileKeys.get(i), files.get(i).getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
            }
            body = multi.build();
        }
        try {
            contentLength = body.contentLength();
        } catch (IOException e) {
            contentLength = -1;
        }
        return new Request.Builder().url(url).tag(tag).post(body).build();
    }

    @Override
    protected void sent(final AbsCallback<?> callback) {
        OkGo.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                // Progress is reported once, as done (current equals total, fraction 1), unlike
                // OkGo, which reports it as the body is written.
                callback.upProgress(contentLength, contentLength, 1f, 0);
            }
        });
    }
}
