/*
 * Groups the callback interfaces for text, progress, file and bitmap requests. Every method except
 * those in BitmapListener also receives the extras given when the request started.
 */
package com.dralero.ctimsdkshort.utils;

import android.graphics.Bitmap;

import com.lzy.okgo.request.BaseRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * AppHttpRequest的回调接口；extras为发起请求时传入的附加参数，原样带回
 */
public class RequestCallBack {

	public interface RequestImpl {
		void success(String result, Object... extras);

		void fail(int code, Exception e, Object... extras);
	}

	public interface ProgressListener {
		void progress(long currentSize, long totalSize, float progress, long networkSpeed, Object... extras);
	}

	public interface FileHttpImpl {
		void success(File file, Call call, Response response, Object... extras);

		void onBefore(BaseRequest request, Object... extras);

		void fail(Call call, Response response, Exception e, Object... extras);

		/**
		 * Declared to receive both a file and an exception, so one method can handle the end of
		 * either outcome.
		 */
		void onAfter(File file, Exception e, Object... extras);
	}

	public interface BitmapListener {
		void success(Bitmap bitmap, Call call, Response response);

		void fail(Call call, Response response, Exception e);
	}

	/**
	 * The same as BitmapListener, with the caller's extras added to both methods.
	 */
	public interface BitmapListenerExtras {
		void success(Bitmap bitmap, Call call, Response response, Object... extras);

		void fail(Call call, Response response, Exception e, Object... extras);
	}
}
