// Stand-in for Umeng social share (com.umeng.socialize.controller.UMSocialService). Sharing is an
// outside service that can't be reached here: the service keeps the content set on it, and a post
// records the platform and that content in shared and answers its listener at once as started and
// then complete with SHARED (200), which the callers show as a successful share.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private static final int SHARED = 200;

	/** What was posted, in order: "<platform> <content>" each. */
	public final List<String> shared = new ArrayList<String>();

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
		shared.add(platform + " " + shareMedia);
		listener.onComplete(platform, SHARED, new SocializeEntity(descriptor));
	}
}
