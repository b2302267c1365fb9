/*
 * A lazily created, process-wide singleton. Its single worker thread runs upload tasks one at a
 * time, in the order they were added.
 */
package com.dralero.ctimsdkshort.chat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传队列：文件按加入顺序逐个上传
 */
public class UploadQueue {

	private static UploadQueue instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized UploadQueue getInstance() {
		if (instance == null) {
			instance = new UploadQueue();
		}
		return instance;
	}

	public void add(UploadTask task) {
		executor.execute(task);
	}
}
