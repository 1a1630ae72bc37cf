/*
 * Sets up process-wide state at application start. It registers the crash handler first, creates
 * the storage directories, configures the statistics SDK, and starts the push and share threads.
 * It fills the global Constant.device and Constant.member, then registers a network observer. That
 * observer forwards connect and disconnect events to whichever activity ScreenManager reports as
 * current. Last, it starts GestureLockService.
 */
package com.renlenia.cardson.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renlenia.cardson.BaseActivity;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.entity.Device;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.exception.CrashHandler;
import com.renlenia.cardson.gallery.FileUtils;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.service.GestureLockService;
import com.renlenia.cardson.thread.PushMessageThread;
import com.renlenia.cardson.thread.ShareThread;
import com.renlenia.cardson.util.ChannelUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DeviceUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.TANetChangeObserver;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;

public class CardsOnApplication extends Application{
    public static String TAG = CardsOnApplication.class.getSimpleName();
    public static final String DATABASE_NAME = "cardson.db";
    public static final String DATABASE_TEMP_NAME = "cardsontemp.db";
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a static field so the application context stays available for the process
		// lifetime.
		mContext = this.getApplicationContext();
		
		// Registered before anything else, so failures in the rest of onCreate go through
		// CrashHandler.
		CrashHandler crashHandler = CrashHandler.getInstance();  
		// 注册crashHandler  
		crashHandler.init(getApplicationContext());  
		
        // Creates the root and comment directories only when they are missing; mkdirs also creates
        // any missing parents.
        File rootPathFile = new File(Constant.ROOT_PATH);
        FileUtils.isAvailable(mContext);
        if (!rootPathFile.exists()){
            rootPathFile.mkdirs();
        }
        File cordDir = new File(Constant.COMMENT_DIR_PATH);
        if (!cordDir.exists()){
            cordDir.mkdirs();
        }

        // The same channel code is used as the statistics install channel and as
        // Constant.device.marketType.
        StatConfig.setInstallChannel(ChannelUtil.getChannelCode(mContext));
	    StatConfig.setAutoExceptionCaught(true);
	    
		StatService.trackCustomEvent(this, "onCreate", "");
		PushMessageThread pushMessageThread = new PushMessageThread(mContext);
		pushMessageThread.start();
		
		ShareThread shareThread = new ShareThread(mContext);
		shareThread.start();
		
		// Global device descriptor, filled once. The latitude and longitude are whatever
		// LocationTool reports at this moment.
		Constant.device = new Device();
		Constant.device.deviceID = DeviceUtil.getIMEI(mContext);
		Constant.device.marketType = ChannelUtil.getChannelCode(mContext);
		Constant.device.OSVersion = DeviceUtil.getSoftwareVersion();
		Constant.device.deviceInfo = DeviceUtil.getDeviceOtherInfo(mContext);
		Constant.device.latitude = LocationTool.getInstance(mContext).getLatitude();
		Constant.device.longitude = LocationTool.getInstance(mContext).getLongitude();
		
		initMember();
		
        TANetworkStateReceiver.registerNetworkStateReceiver(mContext);
        registerNetwordObserver();
		
		Intent commandService = new Intent(this, GestureLockService.class);
		startService(commandService);
	}

    
    private void initMember() {
		Constant.member = new Member();
	}

    private void registerNetwordObserver() {
        // Each observer callback calls the superclass first, then forwards the event to the
        // current screen.
        taNetChangeObserver = new TANetChangeObserver() {

            /** WIFI、GPRS 连接或切换的通知 */
            @Override
            public void onConnect(TANetWorkUtil.netType type) {
                super.onConnect(type);
                CardsOnApplication.this.onConnect(type);
            }

            /** 没有网络 */
            @Override
            public void onDisConnect() {
                super.onDisConnect();
                CardsOnApplication.this.onDisConnect();
            }

        };

        // 注册网络变化观察者
        TANetworkStateReceiver.registerObserver(taNetChangeObserver);
    }

    /**
     * Only a current activity that extends BaseActivity is notified; other activities and a null
     * current activity are skipped.
     */
    public void onDisConnect() {
        Activity curActivity = ScreenManager.getScreenManager().getCurrentActivity();
        if (curActivity != null && curActivity instanceof BaseActivity) {
            ((BaseActivity) curActivity).onDisConnect();
        }
    }

    protected void onConnect(TANetWorkUtil.netType type) {
        Activity curActivity = ScreenManager.getScreenManager().getCurrentActivity();
        if (curActivity != null && curActivity instanceof BaseActivity) {
            ((BaseActivity) curActivity).onConnect(type);
        }
    }

    private TANetChangeObserver taNetChangeObserver;
	private static Context mContext;
}
