/*
 * Hands an APK URL to the system DownloadManager off the main thread, saving it in the public
 * Downloads folder as the app name plus ".apk". Before enqueueing it deletes any earlier file of
 * that name and checks whether the system download provider package is disabled; if it is, a toast
 * is shown instead. On success the download id and the target path are stored through
 * SystemConfig, and message code 2 goes to the optional Handler. Failures are only logged, and
 * onPostExecute does nothing.
 */
package com.renlenia.cardson.thread;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.view.ResultToast;

import java.io.File;

public class DownloadAppTask extends AsyncTask<Object, Object, Object> {
	private String apkUrl;
	private Context mContext;
	/**
	 * Optional; when null the download is still enqueued, but no message is sent.
	 */
	private Handler handler;

	public DownloadAppTask(String apkUrl, Context mContext, Handler handler) {
		this.apkUrl = apkUrl;
		this.mContext = mContext;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			addToSystemDownloader(apkUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object compareVector) {

	}
	
	/**
	 * 下载并保存到SD卡中
	 * @param apkUrl
	 */
	private void addToSystemDownloader(String apkUrl) {
		String appName = mContext.getResources().getString(R.string.app_name);
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		Uri uri = Uri.parse(apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		/**设置在通知中显示*/  
		request.setShowRunningNotification(true);  
		request.setVisibleInDownloadsUi(true); 
		/** 设置通知标题*/     
		request.setTitle(appName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName+".apk");

		// Points at the same file the request targets, and this is the path that gets stored once
		// the request is enqueued.
		File downloadVersionFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName+".apk");
		if(downloadVersionFile.exists()){
			downloadVersionFile.delete();
		}

		// 系统下载管理器被禁用时提示用户，否则加入下载队列并保存文件路径和下载id
		int state = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
		// In these states the download provider cannot take the request.
		if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
			ResultToast.show(mContext, mContext.getResources().getString(R.string.download_permition),-1,0);
		} else {
			try {
				// The id that enqueue returns is stored first, so the file path is stored only
				// with it.
				SystemConfig.setDownloadId(mContext, downloadManager.enqueue(request));
				SystemConfig.setDownloadFile(mContext, downloadVersionFile.getPath());
				if(handler != null){
					Message msg = new Message();
					// Code 2 is sent only after both values are stored; a disabled provider or a
					// failed enqueue sends nothing.
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.e("DownloadAppTask", "downloadManager enqueue error");
			}
		}

	}

}
