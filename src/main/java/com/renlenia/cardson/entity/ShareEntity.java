/*
 * Builds the social-sharing service and keeps it in the static mController, which stays null until
 * initShare runs, so initShare must come before any read of it. It registers WeChat friend and
 * moments handlers, then Sina and Renren sign-on handlers on one shared configuration.
 */
package com.renlenia.cardson.entity;

import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareEntity
{
	private static String appID = "YOUR_WECHAT_APP_ID";
	
	public static UMSocialService mController;

	public static void initShare(Context mContext)
	{
		// Each call reassigns mController and runs every registration below again.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		mController.getConfig().closeToast();
		
		//微信好友分享添加
		 UMWXHandler wxHandler = new UMWXHandler(mContext,appID);
		 wxHandler.addToSocialSDK();
		 
		 //微信朋友圈分享添加
		 UMWXHandler wxCircleHandler = new UMWXHandler(mContext,appID);
		 // setToCircle(true) is what separates this handler from the previous one, which is built
		 // with the same app ID.
		 wxCircleHandler.setToCircle(true);
		 wxCircleHandler.addToSocialSDK();
		 
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 分享时不附带默认位置
		mController.getConfig().setDefaultShareLocation(false);

		// 添加人人网SSO授权支持
		RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(mContext, "YOUR_RENREN_APP_ID",
				"YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		mController.getConfig().setSsoHandler(renrenSsoHandler);
	}
}
