/*
 * Turns a PushMessage, read from the bundle under "pushmessage", into an Activity launch and
 * PUSH_MESSAGE_HANDLE broadcasts. doInBackground branches on message type, then on detail type.
 * Most branches build an Intent for the class named by getClassName(), with FLAG_ACTIVITY_NEW_TASK
 * and a nested "bundle" extra holding tab or URL arguments. Detail and web messages are also saved
 * through DBTool, and several branches broadcast the message. The Intent, or null, is handed to
 * onPostExecute, which starts it on the main thread.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.entity.PushMessageType;
import com.renlenia.cardson.notification.StaticNotification;

public class HandlePushMessageTask  extends AsyncTask<Object, Object, Object>{

	private Context mContext;
	private Bundle handlerBundle;
	
	/**
	 * Private, so every task is built with the context and the bundle that doInBackground reads
	 * without checks.
	 */
	@SuppressWarnings("unused")
	private HandlePushMessageTask(){
		
	}
	
	public HandlePushMessageTask(Context mContext,Bundle handlerBundle){
		this.mContext = mContext;
		this.handlerBundle = handlerBundle;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Stays null for unmatched types and for branches that only broadcast, which is how
		// onPostExecute knows not to launch anything.
		Intent intent = null;
		try{
			// 读取消息	
			PushMessage pushMessage = (PushMessage)handlerBundle.getSerializable("pushmessage");

			// 处理消息
			if (PushMessageType.MESSAGE_TYPE_BILL.equals(pushMessage.getMessageType())) {//交易消息
				Bundle bundle = new Bundle();
				// The class name comes from the message itself; if it cannot be loaded, the catch
				// below runs before intent is assigned, so nothing is started.
				Class<?> onwClass= Class.forName(pushMessage.getClassName());
				intent = new Intent(mContext, onwClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The bill branch gets an empty nested bundle; the other branches put their
				// arguments into the same "bundle" extra.
				intent.putExtra("bundle", bundle);
			}else if(PushMessageType.MESSAGE_TYPE_SYSTEM.equals(pushMessage.getMessageType())){
				if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_MESSAGE.equals(pushMessage.getDetailType())){//活动通知-消息
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// tabwhich is 0 here and for function updates, 2 for market messages and 1 for
					// recommendations.
					bundle.putInt("tabwhich", 0);
					intent.putExtra("bundle", bundle);
				}else if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_FUNCTION.equals(pushMessage.getDetailType())){//功能更新-消息
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle.putInt("tabwhich", 0);
					intent.putExtra("bundle", bundle);
				}else if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_MARKET.equals(pushMessage.getDetailType())){//应用上架-消息
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle.putInt("tabwhich", 2);//上架应用
					intent.putExtra("bundle", bundle);
				}
				//send broadcast
				Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
				Bundle broadbundle = new Bundle();
				broadbundle.putSerializable("pushmessage", pushMessage);
				broadbundle.putString("from", "statusbar");//表示广播是由通知栏所发送
				broadIntent.putExtra("bundle", broadbundle);
				mContext.sendBroadcast(broadIntent);
			}else if(PushMessageType.MESSAGE_TYPE_RECOMMEND.equals(pushMessage.getMessageType())){
				Bundle bundle = new Bundle();
				Class<?> onwClass= Class.forName(pushMessage.getClassName());
				intent = new Intent(mContext, onwClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putInt("tabwhich", 1);
				intent.putExtra("bundle", bundle);
				
			}else if(PushMessageType.MESSAGE_TYPE_DDETAIL.equals(pushMessage.getMessageType())){
				// Detail messages are saved before the detail type is checked, so detail types
				// that no branch lists are still stored.
				DBTool.getInstance().saveOrUpdatePushMessage(mContext, pushMessage);
						
				// Amount messages only broadcast and launch nothing; unlike the system branch, the
				// broadcasts in these detail branches carry no "from" key.
				if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_AMOUNT.equals(pushMessage.getDetailType())) {//公司充值/消费消息
					//send brocast
					Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
					Bundle broadbundle = new Bundle();
					broadbundle.putSerializable("pushmessage", pushMessage);
					broadIntent.putExtra("bundle", broadbundle);
					mContext.sendBroadcast(broadIntent);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_LIMIT.equals(pushMessage.getDetailType())) {//公司限额消息					
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("bundle", bundle);
					//send brocast
					Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
					Bundle broadbundle = new Bundle();
					broadbundle.putSerializable("pushmessage", pushMessage);
					broadIntent.putExtra("bundle", broadbundle);
					mContext.sendBroadcast(broadIntent);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_INDEX_ACTION.equals(pushMessage.getDetailType())) {//主页广告通知消息
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle.putString("share", "1");//1：表示以分享形式打开
					// With getUrl() returning "P", subject action id 7 and flag 0, the stored URL
					// is "P?id=7&isappinstalled=0".
					bundle.putString("weburl", pushMessage.getUrl()+"?id="+pushMessage.getSubjectActionId()+"&isappinstalled="+pushMessage.getIsappinstalled());
					bundle.putString("title", mContext.getResources().getString(R.string.action_title));//主页活动
					intent.putExtra("bundle", bundle);

					//send brocast
					Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
					Bundle broadbundle = new Bundle();
					broadbundle.putSerializable("pushmessage", pushMessage);
					broadIntent.putExtra("bundle", broadbundle);
					mContext.sendBroadcast(broadIntent);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_ACTION.equals(pushMessage.getDetailType())) {//公司广告通知消息
					//send brocast
					Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
					// Shop advertising messages, like open-app messages in the next branch, are
					// only broadcast.
					Bundle broadbundle = new Bundle();
					broadbundle.putSerializable("pushmessage", pushMessage);
					broadIntent.putExtra("bundle", broadbundle);
					mContext.sendBroadcast(broadIntent);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_OPEN_APP.equals(pushMessage.getDetailType())) {//广播通知-打开应用广播
					//send brocast
					Intent broadIntent = new Intent(StaticNotification.PUSH_MESSAGE_HANDLE);
					Bundle broadbundle = new Bundle();
					broadbundle.putSerializable("pushmessage", pushMessage);
					broadIntent.putExtra("bundle", broadbundle);
					mContext.sendBroadcast(broadIntent);
				}else if (PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_CARD.equals(pushMessage.getDetailType())) {//加入公司消息
					Bundle bundle = new Bundle();
					Class<?> onwClass= Class.forName(pushMessage.getClassName());
					intent = new Intent(mContext, onwClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle.putString("shopcardid", pushMessage.getShopCardId()+"");
					intent.putExtra("bundle", bundle);
				}
				
			}else if(PushMessageType.MESSAGE_TYPE_WEB.equals(pushMessage.getMessageType())){//网页消息
				
				// Saved before the class lookup, so the message is stored even if its Activity
				// cannot be loaded.
				DBTool.getInstance().saveOrUpdatePushMessage(mContext, pushMessage);
				
				Bundle bundle = new Bundle();
				Class<?> onwClass= Class.forName(pushMessage.getClassName());
				intent = new Intent(mContext, onwClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putString("weburl", pushMessage.getWebUrl()+"");
				intent.putExtra("bundle", bundle);
			}
        }catch(Exception e){
        	// Also reached after an Intent has been built, for example when a later broadcast
        	// fails; that Intent is still returned and started.
        	Log.e("PushMessageTask", "doInBackground error.");
        }
        return intent;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread; a failed start, such as an Activity that cannot be resolved, is
		// swallowed without a log.
		if(result != null){
			try{
				mContext.startActivity((Intent)result);
			}catch(Exception e){
				
			}
		}
		
	}
}
