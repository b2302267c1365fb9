/*
 * Run on the upload queue's thread. It builds a multipart request carrying the type and the file,
 * posts it synchronously, then calls suc with key and name when the code is "0". Every other
 * outcome ends in failed.
 */
package com.dralero.ctimsdkshort.chat;

import com.dralero.ctimsdkshort.constants.Constant;
import com.dralero.ctimsdkshort.listener.FileChunkDoneListener;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 上传任务：multipart上传文件（"file"，表单"type" 1 图片 2 文件），
 * 服务器返回 {code:"0", key, name} 时回调 suc(key, name)，否则 failed()
 */
public class UploadTask implements Runnable {

	private final String filePath;
	private final int type;
	private final FileChunkDoneListener listener;

	public UploadTask(String filePath, int type, FileChunkDoneListener listener) {
		this.filePath = filePath;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void run() {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("type", type);
		try {
			// A missing or unreadable file fails here, before any request is sent.
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.failed();
			return;
		}
		// 同步请求，回调在上传队列的线程里执行
		AsyncHttpWraper.getInstance().getSyncClient().post(Constant.UPLOAD_FILE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8. A body that is not JSON throws, and the flow
					// falls through to failed().
					JSONObject object = new JSONObject(new String(responseBody, "UTF-8"));
					if ("0".equals(object.optString("code"))) {
						// getString throws when key is absent, which goes to the catch and then
						// failed(). A missing name comes back as an empty string.
						listener.suc(object.getString("key"), object.optString("name"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.failed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.failed();
			}
		});
	}
}
