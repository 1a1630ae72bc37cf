/*
 * A Timer thread calls run, which only posts a message. The main-thread Handler then does all the
 * view work in scroll.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 头条滚动:定时器每次执行时把列表向上滚动1像素,滚到最后一条的底部后回到第一条。
 * 定时器在后台线程执行,滚动通过主线程的Handler进行;上一次的滚动还没执行时不再重复发送。
 */
public class TimeTaskScroll extends TimerTask {

	private static final int SCROLL = 1;

	private ListView listView;

	private List<Map<String, String>> list;

	private Handler handler;

	public TimeTaskScroll(Context context, final ListView listView, List<Map<String, String>> list) {
		this.listView = listView;
		this.list = list;
		this.handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				scroll();
			}
		};
	}

	@Override
	public void run() {
		// At most one SCROLL message waits in the queue, so a busy main thread drops ticks instead
		// of queueing a burst of 1-pixel scrolls.
		if (list.isEmpty() || handler.hasMessages(SCROLL)) {
			return;
		}
		handler.sendEmptyMessage(SCROLL);
	}

	private void scroll() {
		ListAdapter adapter = listView.getAdapter();
		// Skipped while the list has no rows or is not on screen.
		if (adapter == null || adapter.getCount() == 0 || !listView.isShown()) {
			return;
		}
		// The last child is the bottom visible row. atEnd needs the last adapter row to be visible
		// and its bottom to sit inside the list's height.
		View last = listView.getChildAt(listView.getChildCount() - 1);
		boolean atEnd = listView.getLastVisiblePosition() == adapter.getCount() - 1
				&& last != null && last.getBottom() <= listView.getHeight();
		if (atEnd) {
			listView.setSelection(0);
		} else {
			listView.scrollListBy(1);
		}
	}
}
