/*
 * Main-thread helpers built on a Handler bound to the main looper and on the application context
 * from FuxingApplication. The dialog and toast utilities route their UI work through
 * runInMainThread.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sybenex.fuxing.FuxingApplication;

/**
 * 主线程与应用级的界面操作
 */
public class UIUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return FuxingApplication.getContext();
    }

    public static void runInMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; on any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showToastSafe(String msg) {
        ZSToast.showToast(msg);
    }

    /**
     * 用应用Context启动页面，需要新任务栈标记
     */
    public static void startActivity(Intent intent) {
        // The application context is not an activity, so the flag is needed. It is added to the
        // caller's own Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 用系统浏览器打开网址
     */
    public static void launchBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
