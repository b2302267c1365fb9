/*
 * A Chrome client that grants geolocation to every web origin without asking the user.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * H5页面的ChromeClient：允许页面定位（MyWebview开启了定位）
 */
public class MyWebChromeClient extends WebChromeClient {
    private final Context mContext;

    public MyWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // allow is true and retain is false, so the grant is not stored and this callback runs
        // again on the next request.
        callback.invoke(origin, true, false);
    }
}
