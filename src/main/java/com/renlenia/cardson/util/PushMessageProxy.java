/*
 * Wraps the XG push SDK calls and keeps unread-message counters. One process-wide instance,
 * created lazily in getInstance, holds counters that callers set; the unread getters add them to
 * the number of unread rows DBTool returns for the member in Constant.member. Registration calls
 * all pass the application context and share one callback that only logs. The static
 * pushMessageQueue is shared state that does not depend on the instance.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.util.Log;

import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.MessageConstant;
import com.renlenia.cardson.thread.HandlePushMessageTask;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 推送代理：信鸽的注册、账号和标签，点开通知后待处理的消息队列，以及未读消息数量。
 * 队列由PushMessageThread处理，放入后notifyAll才会被执行。
 */
public class PushMessageProxy {

	/**
	 * Public and static, so producers and consumers reach it without the singleton;
	 * LinkedBlockingQueue makes its offer and take thread-safe.
	 */
	public static LinkedBlockingQueue<HandlePushMessageTask> pushMessageQueue = new LinkedBlockingQueue<HandlePushMessageTask>();

	private static PushMessageProxy instance;

	/** 服务端尚未取回的账单消息数 */
	private int messageBillCount;
	/** 服务端尚未取回的系统（认领）消息数 */
	private int messageSystemClaimsCount;
	/** 服务端尚未取回的推荐消息数 */
	private int messageRecommendCount;

	/**
	 * Shared by both registerXG overloads; success logs the data argument as the token and failure
	 * logs the code, so callers learn nothing of the outcome.
	 */
	private XGIOperateCallback registerCallback = new XGIOperateCallback() {
		@Override
		public void onSuccess(Object data, int flag) {
			Log.d("PushMessageProxy", "XG register success, token:" + data);
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			Log.e("PushMessageProxy", "XG register failure:" + errCode + " " + msg);
		}
	};

	private PushMessageProxy() {
	}

	/**
	 * synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized PushMessageProxy getInstance() {
		if (instance == null) {
			instance = new PushMessageProxy();
		}
		return instance;
	}

	/**
	 * 以设备注册信鸽
	 */
	public void registerXG(Context mContext) {
		XGPushManager.registerPush(mContext.getApplicationContext(), registerCallback);
	}

	/**
	 * 以会员账号注册信鸽，可按会员推送
	 */
	public void registerXG(Context mContext, Member member) {
		// The member id becomes the account string, so pushes can be addressed to that member.
		XGPushManager.registerPush(mContext.getApplicationContext(),
				String.valueOf(member.getMemberId()), registerCallback);
	}

	/**
	 * 反注册：解除设备和之前账号的绑定，之后重新注册
	 */
	public void oppositeRegister(Context mContext) {
		// Same call as unRegisterXG; the two differ only in name.
		XGPushManager.unregisterPush(mContext.getApplicationContext());
	}

	/**
	 * 退出登录时取消信鸽注册
	 */
	public void unRegisterXG(Context mContext) {
		XGPushManager.unregisterPush(mContext.getApplicationContext());
	}

	public void registerTag(Context mContext, String tag) {
		XGPushManager.setTag(mContext.getApplicationContext(), tag);
	}

	public void deleteTag(Context mContext, String tag) {
		XGPushManager.deleteTag(mContext.getApplicationContext(), tag);
	}

	/**
	 * 未读系统消息数
	 * 
	 * @param selectWhich
	 *            MessageConstant.MESSAGE_LOCAL：本地保存的未读消息；MESSAGE_SERVER：服务端标为未读的消息，
	 *            加上尚未取回的；其他（MESSAGE_ALL）：全部
	 */
	public int getMessageSystemCount(Context mContext, String selectWhich)
			throws SQLException {
		// Constant.member must be set before any count is asked for; each count is the size of the
		// list DBTool returns.
		int memberId = Constant.member.getMemberId();
		if (MessageConstant.MESSAGE_LOCAL.equals(selectWhich)) {
			return DBTool.getInstance().getUnReadMessageSystemListByType(mContext,
					memberId, MessageConstant.MESSAGE_TYPE_LOCAL).size();
		} else if (MessageConstant.MESSAGE_SERVER.equals(selectWhich)) {
			// Server-typed unread rows plus messageSystemClaimsCount; the local branch above adds
			// nothing from the counter.
			return DBTool.getInstance().getUnReadMessageSystemListByType(mContext,
					memberId, MessageConstant.MESSAGE_TYPE_SERVER).size()
					+ messageSystemClaimsCount;
		}
		// Any other selectWhich, null included, counts all unread rows and adds the pending
		// claims: 3 unread rows and a claims count of 2 give 5.
		return DBTool.getInstance().getUnReadMessageSystemList(mContext, memberId)
				.size() + messageSystemClaimsCount;
	}

	/**
	 * 未读推荐消息数：本地未读的加上尚未取回的
	 */
	public int getMessageRecommendCount(Context mContext) throws SQLException {
		return DBTool.getInstance().getUnReadMessageRecommendList(mContext,
				Constant.member.getMemberId()).size() + messageRecommendCount;
	}

	public int getMessageBillCount() {
		return messageBillCount;
	}

	/**
	 * The counters are never cleared here; a caller resets one by setting it to 0.
	 */
	public void setMessageBillCount(int count) {
		messageBillCount = count;
	}

	public void setMessageSystemClaimsCount(int count) {
		messageSystemClaimsCount = count;
	}

	public void setMessageRecommendCount(int count) {
		messageRecommendCount = count;
	}
}
