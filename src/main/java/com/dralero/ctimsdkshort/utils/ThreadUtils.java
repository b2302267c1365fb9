/*
 * Routes work to the UI thread or a background thread. runOnMainThread posts to the SDK client's
 * main-thread handler, falling back to a lazily created handler on the main looper. runOnSubThread
 * uses the client's thread pool and starts a plain thread when the pool refuses the task.
 */
package com.dralero.ctimsdkshort.utils;

import android.os.Handler;
import android.os.Looper;

import com.dralero.ctimsdkshort.managers.CTIMClient;

import java.util.concurrent.RejectedExecutionException;

/**
 * 主线程与子线程执行
 */
public class ThreadUtils {

	/**
	 * Fallback handler, created at most once under the class lock and used only when the client
	 * has no handler.
	 */
	private static Handler mainHandler;

	public static void runOnMainThread(Runnable runnable) {
		Handler handler = CTIMClient.getInstance().getMainThreadHandler();
		if (handler == null) {
			synchronized (ThreadUtils.class) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
				handler = mainHandler;
			}
		}
		// Posting queues the runnable even when the caller is already on the main thread, so it
		// never runs inline.
		handler.post(runnable);
	}

	/** 在SDK线程池执行，线程池满时另开线程 */
	public static void runOnSubThread(Runnable runnable) {
		try {
			CTIMClient.getInstance().getThreadPool().execute(runnable);
		} catch (RejectedExecutionException e) {
			// A rejected task still runs, on its own unpooled thread.
			new Thread(runnable).start();
		}
	}
}
