/*
 * Posts one status-bar notification per push message, each with its own id and its own
 * PendingIntent into FrontPageActivity carrying the message. On Android O and later the channel is
 * created on every call before the builder that needs it is made.
 */
package com.renlenia.cardson.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.renlenia.cardson.FrontPageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.PushMessage;

/**
 * 推送消息的通知栏通知。点开通知时启动FrontPageActivity，extra "bundle"里带着"pushmessage"，
 * 由HandlePushMessageTask打开消息对应的界面。
 */
public class NotifacationUtil {

	private static final String CHANNEL_ID = "cardson_push";

	/**
	 * Counter shared by all calls in the process; it starts at 0 so the first id is 1, and it
	 * starts over when the process is recreated.
	 */
	private static int lastNotifyId;

	public static void sendNotificationText(Context mContext, PushMessage pushMessage) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = mContext.getResources().getString(R.string.app_name);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists leaves that channel in place, so
			// repeating this on every call does not add channels.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		Intent intent = new Intent(mContext, FrontPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putSerializable("pushmessage", pushMessage);
		intent.putExtra("bundle", bundle);
		// 每条消息用各自的id，点开的是各自的消息
		int notifyId = ++lastNotifyId;
		// Using notifyId as the request code keeps each PendingIntent distinct; with one shared
		// code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = pushMessage.getTitle();
		// A null or empty title falls back to the app name, and setAutoCancel removes the
		// notification once it is tapped.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title == null || title.length() == 0 ? appName : title)
				.setContentText(pushMessage.getContent())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(notifyId, builder.build());
	}
}
