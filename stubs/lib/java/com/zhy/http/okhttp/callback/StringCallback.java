// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp): only the callback type; the app's
// MyOkHttpUtils runs the requests with okhttp3 and calls these on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
