/*
 * Stores an incoming PushMessage and posts a status-bar notification for it off the main thread.
 * doInBackground inserts the message through DBTool and keeps the returned object. It then picks
 * the Activity class from message type and detail type, records the class name with setClassName
 * and calls NotifacationUtil.sendNotificationText. HandlePushMessageTask builds its launch Intent
 * from that same getClassName() field. Last, a PUSH_MESSAGE_HANDLE broadcast tagged "from" =
 * "msgreceiver" carries the message to listeners.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.MineBillActivity;
import com.renlenia.cardson.ShopCardDetailActivity;
import com.renlenia.cardson.ShopLimitListActivity;
import com.renlenia.cardson.WebCommonActivity;
import com.renlenia.cardson.WebShowActivity;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.entity.PushMessageType;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.NotifacationUtil;

public class PushMessageTask extends AsyncTask<Object, Object, Object>{

	private Context mContext;
	private PushMessage pushMessage;
	
	/**
	 * Private, so the task always has the context and the message it works on.
	 */
	@SuppressWarnings("unused")
	private PushMessageTask(){
		
	}
	
	public PushMessageTask(Context mContext, PushMessage pushMessage){
		this.mContext = mContext;
		this.pushMessage = pushMessage;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
        // The message is replaced by the object insertPushMessage returns, so the notification and
        // the broadcast use that object; an exception there skips both.
        try{
        	new Bundle();
			// 保存消息		
			pushMessage = DBTool.getInstance().insertPushMessage(mContext, pushMessage);
			// 发通知
			pushMessage.getMessageType();
			// Bill and recommend messages notify inside their own branch, while system messages
			// share a single notify after their detail checks.
			if (PushMessageType.MESSAGE_TYPE_BILL.equals(pushMessage.getMessageType())) {//交易消息
				pushMessage.setClassName(MineBillActivity.class.getName());
				NotifacationUtil.sendNotificationText(mContext, pushMessage);
			}else if(PushMessageType.MESSAGE_TYPE_RECOMMEND.equals(pushMessage.getMessageType())){//推荐消息
				pushMessage.setClassName(MessageActivity.class.getName());
				NotifacationUtil.sendNotificationText(mContext, pushMessage);
			}else if(PushMessageType.MESSAGE_TYPE_SYSTEM.equals(pushMessage.getMessageType())){
				if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_MARKET.equals(pushMessage.getDetailType())){//应用上架-消息
					pushMessage.setClassName(MainActivity.class.getName());
				}else if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_MESSAGE.equals(pushMessage.getDetailType())){//活动通知-消息
					// The system branches post nothing themselves. Every system message is
					// notified once, after the chain.
					pushMessage.setClassName(MainActivity.class.getName());
				}else{//其他系统消息
					// Any system detail type not listed above opens MessageActivity.
					pushMessage.setClassName(MessageActivity.class.getName());
				}
				NotifacationUtil.sendNotificationText(mContext, pushMessage);

			}else if (PushMessageType.MESSAGE_TYPE_DDETAIL.equals(pushMessage.getMessageType())){
				// Each detail branch notifies for itself, so a detail type that none of them lists
				// gets no notification.
				if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_AMOUNT.equals(pushMessage.getDetailType())) {//公司充值/消费消息
					pushMessage.setClassName(MainActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);					
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_LIMIT.equals(pushMessage.getDetailType())){//公司限额设置消息
					pushMessage.setClassName(ShopLimitListActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_INDEX_ACTION.equals(pushMessage.getDetailType())){//主页广告通知消息
					pushMessage.setClassName(WebShowActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_ACTION.equals(pushMessage.getDetailType())){//公司广告通知消息
					pushMessage.setClassName(MainActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_OPEN_APP.equals(pushMessage.getDetailType())){//广播通知-打开应用广播
					pushMessage.setClassName(MainActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_CARD.equals(pushMessage.getDetailType())){//加入公司消息
					pushMessage.setClassName(ShopCardDetailActivity.class.getName());
					NotifacationUtil.sendNotificationText(mContext, pushMessage);
				}
			}else if (PushMessageType.MESSAGE_TYPE_WEB.equals(pushMessage.getMessageType())){//网页消息
				
				pushMessage.setClassName(WebCommonActivity.class.getName());
				NotifacationUtil.sendNotificationText(mContext, pushMessage);
			}
			// Runs after every branch, including types no branch matched, so listeners are told
			// even when no notification was posted.
			sendBroadCast();
		}catch(Exception e){
			Log.e("PushMessageTask", "doInBackground error.");
		}
		return null;
	}

	private void sendBroadCast() {
			//send brocast
			Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
			Bundle broadbundle = new Bundle();
			broadbundle.putSerializable("pushmessage", pushMessage);
			broadbundle.putString("from", "msgreceiver");
			broadIntent.putExtra("bundle", broadbundle);
			mContext.sendBroadcast(broadIntent);		
	}
	
	/**
	 * doInBackground always returns null, so nothing is left for the main thread to do.
	 */
	@Override
	protected void onPostExecute(Object result) {
		
	}
}
