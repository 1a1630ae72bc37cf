// Stand-in for Umeng social share (com.umeng.socialize.media.SinaShareContent): a share to Sina
// Weibo, with the app's web site.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

	private String appWebSite;

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}
}
