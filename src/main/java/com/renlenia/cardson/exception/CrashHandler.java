/*
 * Installs itself as the process-wide handler for uncaught exceptions once init runs. It builds
 * one log line from the thread name, the app version and, when Constant.device is set, the device
 * and OS details. It then passes the throwable on to whichever handler was installed before it.
 */
package com.renlenia.cardson.exception;

import android.content.Context;
import android.util.Log;

import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.util.Constant;

/**
 * 未捕获异常的处理：记录崩溃信息（应用版本、设备），再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Context mContext;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作默认处理
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringBuilder info = new StringBuilder("crash in thread ").append(thread.getName());
		info.append(", version ").append(SystemConfig.getVersionInfo(mContext)[1]);
		if (Constant.device != null) {
			info.append(", device ").append(Constant.device.deviceInfo)
					.append(", OS ").append(Constant.device.OSVersion);
		}
		Log.e(TAG, info.toString(), ex);
		// Handing on keeps the platform's usual crash behaviour; with no earlier handler, the
		// stack trace is only printed and the method returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
