// Stand-in for Umeng social share (com.umeng.socialize.weixin.controller.UMWXHandler): the WeChat
// platform, to a friend or to Moments. There is no WeChat client here to register with.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
