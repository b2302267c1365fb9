/*
 * Process-wide holder of one android-async-http asynchronous client and one synchronous client,
 * each built on first use with the same timeouts. It also builds request parameters carrying the
 * current user's key code and name.
 */
package com.dralero.ctimsdkshort.utils;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class AsyncHttpWraper {
	private static AsyncHttpWraper instance;

	private static final Object LOCK = new Object();


	private AsyncHttpClient client;

	private AsyncHttpWraper() {

	}

	public static AsyncHttpWraper getInstance() {
		// The lock makes concurrent first calls share one instance.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new AsyncHttpWraper();
			}
			return instance;
		}
	}

	public AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			// Sets the connect and response timeouts to 30 s.
			client.setTimeout(30000);
			//设置重连次数和超时时间
			client.setMaxRetriesAndTimeout(0, 10000);
		}
		return client;
	}

	private String KeyCode;

	/**
	 * 设置keyCode和keyName，并返回RequestParams
	 * 
	 * @return
	 */
	public RequestParams getParam() {
		RequestParams params = new RequestParams();
		// Read again on every call, so the parameters reflect the user info at that moment; the
		// fields keep the last values read.
		KeyCode = CTIMClient.getInstance().getNewUserInfo().getKeyCode();
		params.put("keyCode", KeyCode);
		keyName = CTIMClient.getInstance().getNewUserInfo().getUsername();
		params.put("keyName", keyName);
		return params;
	}

	private SyncHttpClient mSyncHttpClient;
	private String keyName;

	public SyncHttpClient getSyncClient() {
		if (mSyncHttpClient == null) {
			mSyncHttpClient = new SyncHttpClient();
			mSyncHttpClient.setTimeout(30000);
			//设置重连次数和超时时间
			mSyncHttpClient.setMaxRetriesAndTimeout(0, 10000);
		}
		return mSyncHttpClient;
	}

}
