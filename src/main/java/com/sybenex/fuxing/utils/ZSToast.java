/*
 * Shows a short toast with the application context, switching to the main thread when it is called
 * from anywhere else.
 */
package com.sybenex.fuxing.utils;

import android.widget.Toast;

import com.sybenex.fuxing.FuxingApplication;

/**
 * 任意线程都可调用的Toast，切到主线程显示
 */
public class ZSToast {
    public static void showToast(final String msg) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FuxingApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
