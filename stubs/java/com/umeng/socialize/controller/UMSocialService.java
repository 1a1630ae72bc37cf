// Stand-in for Umeng social share (com.umeng.socialize.controller.UMSocialService). Sharing is an
// outside service that can't be reached here: the service keeps the content set on it, and a post
// answers its listener at once as started and then complete with NOT_SHARED, which the callers show
// as a failed share.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** Neither shared (200) nor cancelled (40000). */
	private static final int NOT_SHARED = -1;

	private String descriptor;
	private SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void postShare(Activity activity, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_SHARED, new SocializeEntity(descriptor));
	}
}
