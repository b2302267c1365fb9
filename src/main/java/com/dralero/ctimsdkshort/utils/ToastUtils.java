/*
 * Shows a short toast with the SDK client's context, posted through ThreadUtils so callers on any
 * thread get it shown on the main thread.
 */
package com.dralero.ctimsdkshort.utils;

import android.widget.Toast;

import com.dralero.ctimsdkshort.managers.CTIMClient;

/**
 * 提示，任意线程可调用
 */
public class ToastUtils {

	public static void showToast(final String msg) {
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CTIMClient.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
