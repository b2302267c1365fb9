/*
 * A service with no binding and no work of its own. Returning START_STICKY asks the system to
 * recreate it after its process is killed.
 */
package com.dralero.ctimsdkshort.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * IM后台服务：连接（重连）成功时由SDK启动，连接关闭或退出登录时停止，
 * 使应用在保持IM连接期间以服务进程的优先级运行
 */
public class IMChatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
