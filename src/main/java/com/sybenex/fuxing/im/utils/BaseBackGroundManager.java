/*
 * Base for background managers: each instance gets its own four-thread pool, and subclasses share
 * one static lock and a handler type bound to the main looper, so handleMessage runs on the UI
 * thread.
 */
package com.sybenex.fuxing.im.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseBackGroundManager
{

	//通用操作Handler
	protected static class InternalHandler extends Handler
	{
		public InternalHandler()
		{
			super(Looper.getMainLooper());
		}
	}

	//线程池初始化
	protected ExecutorService es;
	//锁对象
	protected static final Object LOCK = new Object();
	//消息处理器
	protected Handler mHandler;

	protected BaseBackGroundManager()
	{
		es = Executors.newFixedThreadPool(4);
	}


}
