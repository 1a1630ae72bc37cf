/*
 * Turns each XG push text message into a PushMessage, with its custom content parsed as JSON, and
 * hands it to PushMessageTask with the application context.
 */
package com.renlenia.cardson.receiver;

import android.content.Context;
import android.util.Log;

import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.thread.PushMessageTask;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收信鸽推送的消息，交给PushMessageTask保存、发通知并广播
 */
public class XGMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		try {
			String custom = message.getCustomContent();
			// A null custom content becomes an empty JSON object; content that is not a JSON
			// object throws, and the message is then only logged, never handed on.
			PushMessage pushMessage = new PushMessage(message.getTitle(), message.getContent(),
					new JSONObject(custom == null ? "{}" : custom));
			new PushMessageTask(context.getApplicationContext(), pushMessage).execute();
		} catch (JSONException e) {
			Log.e("XGMessageReceiver", "custom content error.");
		}
	}
}
