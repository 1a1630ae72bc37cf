/*
 * Uses the same consumer loop for the share queue: a daemon thread waits on Constant.shareQueue's
 * monitor, takes one AsyncTask at a time and posts its execute call to the main looper.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.renlenia.cardson.util.Constant;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 处理Constant.shareQueue的线程：在队列上等待，被notifyAll唤醒后在主线程逐个执行
 * 队列里的ShareParserTask（打开分享链接指向的界面）。
 */
public class ShareThread extends Thread {

	private Context mContext;

	public ShareThread(Context mContext) {
		this.mContext = mContext;
		setDaemon(true);
		// 队列在应用启动时建立，FrontPageActivity会在它上面同步
		if (Constant.shareQueue == null) {
			Constant.shareQueue = new LinkedBlockingQueue();
		}
	}

	@Override
	public void run() {
		Handler handler = new Handler(mContext.getMainLooper());
		while (true) {
			final AsyncTask task;
			synchronized (Constant.shareQueue) {
				try {
					// The loop guards against spurious wakeups; a producer must add under the
					// queue's lock and notify for this thread to wake.
					while (Constant.shareQueue.isEmpty()) {
						Constant.shareQueue.wait();
					}
				} catch (InterruptedException e) {
					Log.d("ShareThread", "interrupted");
					return;
				}
				// The queue is untyped, so each element is cast; any element that is not an
				// AsyncTask throws ClassCastException here.
				task = (AsyncTask) Constant.shareQueue.poll();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// AsyncTask.execute runs from the main thread, as the platform requires.
					task.execute();
				}
			});
		}
	}
}
