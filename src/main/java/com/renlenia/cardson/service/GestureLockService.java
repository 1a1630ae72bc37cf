/*
 * Opens the gesture lock, or logs in again in the background, once the app has been in the
 * background or the screen has been off for at least BACKGROUND_TIME. A polling thread compares
 * the stored timestamps with the current time. When the threshold is crossed, tryOpenGestureLock
 * marks a lock as pending, pauses the poll and records the top activity. The poll then waits on
 * lock until the open broadcast calls startGestureLock, which shows GestureLockActivity or starts
 * the background login and resumes polling. Screen callbacks keep isScreenOff and
 * screenOffStartTime up to date.
 */
package com.renlenia.cardson.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.renlenia.cardson.GestureLockActivity;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.config.ScreenObserver;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.LoginHelper;

import java.util.Date;

public class GestureLockService extends Service {
	
	private static Context mContext;
	
	private GestureLockOpenReceiver gestureLockOpenReceiver;
	
	private ScreenObserver mScreenObserver;
	
	/**
	 * The threshold compared with DateUtil.getDateDiff(..., 13) in tryOpenGestureLock.
	 */
	private final int BACKGROUND_TIME = 180;
	
	/**
	 * Formatted timestamp strings. currentAppStartTime is refreshed on every poll while the app is
	 * in the foreground, so it marks when the app last left it.
	 */
	private String currentAppStartTime;
	
	private String screenOffStartTime;
	
	/**
	 * Becomes true once the threshold is crossed and stays true until resetAppTime, so
	 * tryOpenGestureLock triggers at most once per background spell.
	 */
	private boolean openGestureLock;
	
	/**
	 * When false, the polling thread blocks on lock instead of busy-looping. start() sets it back
	 * to true and notifies the thread.
	 */
	private volatile boolean isRun = true;
	
	private volatile boolean isDestroyed = false;
	
	private Object lock = new Object();
	
	//默认没锁屏，当前的APP正常启动
	private boolean isScreenOff = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext=getApplicationContext();
		resetAppTime();
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			//开启亮屏
			@Override
			public void onScreenOn() {
				// If the screen turns on while the keyguard is still showing, isScreenOff stays
				// true, so timing keeps running from screen-off until onUserPresent.
				if(!ScreenObserver.isScreenLocked(mContext)){
					Log.e("GestureLockService", "isScreenLocked:no");
					resetScreenTime();
				}else{
					Log.e("GestureLockService", "isScreenLocked:yes");
				}
			}
			//开始暗屏
			@Override
			public void onScreenOff() {
				Log.e("GestureLockService", "screen off:onScreenOff");
				isScreenOff = true;
				screenOffStartTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
			}
			//锁屏后解锁，用进入屏幕
			@Override
			public void onUserPresent() {
				Log.e("GestureLockService", "screen off:onUserPresent");
				resetScreenTime();
			}
		});
		
		// Polls every 100 ms. With the screen off, time is measured from screen-off. With the
		// screen on, being in the foreground resets the app time, and being in the background
		// measures from the last reset. The loop exits when the service is destroyed.
		new Thread (){
			
			@Override
			public void run() {
				while(!isDestroyed){
					if(isRun){
						try {
							if(isScreenOff){
								if(!openGestureLock){
									tryOpenGestureLock(screenOffStartTime);
								}
							}else{
								if(SystemConfig.isRunningForeground(mContext)){
									resetAppTime();
								}else{
									tryOpenGestureLock(currentAppStartTime);
								}
							}
							//线程休眠0.1秒
							sleep(100);
						} catch (Exception e) {
							//为防止线程异常中断
							Log.e("GestureLockService", "GestureLockService while error");
						}
					}else{
						// isRun is checked again inside the monitor, so a start() that ran between
						// the outer check and here is not missed and the thread does not wait
						// forever.
						synchronized (lock) {
							try {
								if(!isRun){
									lock.wait();
								}
							} catch (InterruptedException e) {
								Log.e("GestureLockService", "lock wait error");
							}
						}
					}
				}
			}
		}.start();
		gestureLockOpenReceiver = new GestureLockOpenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.gesture.lock.open");
		registerReceiver(gestureLockOpenReceiver, filter);
	}
	
	/**
	 * Synchronized together with tryOpenGestureLock, so a reset cannot interleave with the
	 * threshold check and the setting of the flag.
	 */
	private synchronized void resetAppTime(){
		currentAppStartTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
		openGestureLock = false;
	}
	
	private synchronized void resetScreenTime(){
		screenOffStartTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
		isScreenOff = false;;
	}
	
	private void pause(){
		isRun = false;
	}
	
	private void start(){
		isRun = true;
		//唤醒等待中的线程
		synchronized (lock) {
			lock.notify();
		}
	}
	
	/**
	 * Acts only when a lock is pending and Constant.isMember is 2. Both timers are reset first so
	 * the poll does not re-trigger at once. Polling is resumed in every case.
	 */
	private synchronized void startGestureLock(){
		try {
			if(openGestureLock && Constant.isMember == 2){	
				resetAppTime();
				resetScreenTime();
				//是否开启手势密码
				if(Constant.member.getGesturePasswordUsedFlag()==1){	
					Log.d("GestureLockService", "auto login run in background,start gesture lock checking");
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(mContext.getApplicationContext(), GestureLockActivity.class);
			        mContext.startActivity(intent);
				}else{
					Log.d("GestureLockService", "auto login run in background");
					LoginHelper.autoLoginBackground(ScreenManager.getScreenManager().getCurrentActivity(), false);
				}
			}
			start();
		} catch (Exception e) {
			Log.e("GestureLockService", "startGestureLock error:" + e.getMessage());
			start();
		}
	}
	
	private synchronized void tryOpenGestureLock(String compareTime){
		if(!openGestureLock){
			String currentTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
			// Triggers when the difference from compareTime reaches 180.
			if(DateUtil.getDateDiff(compareTime, currentTime, 13) >= BACKGROUND_TIME){
				// Pausing first makes the polling thread park after this pass, so no further
				// checks run until startGestureLock calls start().
				pause();
				openGestureLock = true;
				ScreenManager.getScreenManager().setBackgroundTopActivityName();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
		unregisterReceiver(gestureLockOpenReceiver);
		// The flag is set before start() wakes the thread, so the thread sees it and leaves the
		// loop instead of waiting again.
		isDestroyed = true;
		start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Receives the gesture.lock.open action registered in onCreate and hands it to
	 * startGestureLock.
	 */
	class GestureLockOpenReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			startGestureLock();
		}
	}
}
