/*
 * One lazily created instance holds a stack of activities, with the top as the current one. Every
 * method is synchronized on that instance, so the stack and the remembered background name change
 * under one lock. popActivity is the single path that removes: it drops the activity and finishes
 * it if needed. popOtherActivity and popAllActivity are loops over it.
 */
package com.renlenia.cardson;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈：BaseActivity在onCreate时入栈，在onDestroy或关闭时出栈。
 * 栈顶是当前Activity。
 */
public class ScreenManager {

	private static ScreenManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 进入后台时的栈顶Activity名称，回到该界面时开启手势锁
	 */
	private String backgroundTopActivityName;

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 出栈，尚未关闭的关闭；同一个Activity可以多次调用（onDestroy里还会再调一次）
	 */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			// Removes by equality and does nothing when the activity is absent, so a second pop of
			// the same activity is harmless.
			activityStack.remove(activity);
			// Skips finish when the activity is already finishing or destroyed, so a pop made from
			// onDestroy does not finish it again.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	public synchronized Activity getCurrentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	public synchronized String getCurrentActivityName() {
		Activity activity = getCurrentActivity();
		return activity == null ? null : activity.getClass().getName();
	}

	/**
	 * 关闭除当前Activity外的所有Activity
	 */
	public synchronized void popOtherActivity() {
		Activity current = getCurrentActivity();
		// Walks a copy because popActivity removes from activityStack while the loop runs.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != current) {
				popActivity(activity);
			}
		}
	}

	public synchronized void popAllActivity() {
		// Each pass removes the current top, so the stack shrinks until empty.
		while (!activityStack.isEmpty()) {
			popActivity(activityStack.lastElement());
		}
	}

	public synchronized String getBackgroundTopActivityName() {
		return backgroundTopActivityName;
	}

	public synchronized void setBackgroundTopActivityName(String name) {
		backgroundTopActivityName = name;
	}

	/**
	 * 记下当前栈顶的Activity
	 */
	public synchronized void setBackgroundTopActivityName() {
		// Null when the stack is empty.
		backgroundTopActivityName = getCurrentActivityName();
	}
}
