// Stand-in for Umeng social share (com.umeng.socialize): the platforms that the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, RENREN
}
