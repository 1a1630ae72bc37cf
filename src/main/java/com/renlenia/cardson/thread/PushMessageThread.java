/*
 * Runs as a daemon consumer of the shared push message queue. It blocks on the queue's monitor
 * until the queue has an item, takes one task, and posts that task's execution to the main looper.
 * Producers must add under the same lock and call notify or notifyAll, or this thread keeps
 * waiting.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renlenia.cardson.util.PushMessageProxy;

/**
 * 处理PushMessageProxy.pushMessageQueue的线程：在队列上等待，被notifyAll唤醒后
 * 在主线程逐个执行队列里的HandlePushMessageTask。
 */
public class PushMessageThread extends Thread {

	private Context mContext;

	public PushMessageThread(Context mContext) {
		this.mContext = mContext;
		setDaemon(true);
	}

	@Override
	public void run() {
		Handler handler = new Handler(mContext.getMainLooper());
		while (true) {
			final HandlePushMessageTask task;
			synchronized (PushMessageProxy.pushMessageQueue) {
				try {
					// 只在notifyAll后处理，没有通知时放入的消息等到下次唤醒
					while (PushMessageProxy.pushMessageQueue.isEmpty()) {
						PushMessageProxy.pushMessageQueue.wait();
					}
				} catch (InterruptedException e) {
					Log.d("PushMessageThread", "interrupted");
					// An interrupt ends the thread for good.
					return;
				}
				// One task is taken per loop and the lock is released before posting, so producers
				// are not held up while tasks run.
				task = PushMessageProxy.pushMessageQueue.poll();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// execute is called on the main thread.
					task.execute();
				}
			});
		}
	}
}
