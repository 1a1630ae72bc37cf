// Stand-in for Umeng social share (com.umeng.socialize.media): what is shared to any platform,
// the text, its title, the link it leads to and the image.
package com.umeng.socialize.media;

public class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	/** The title (when set), the text and the link, as the share shows them. */
	@Override
	public String toString() {
		return (title == null ? "" : title + " ") + shareContent + " " + targetUrl;
	}
}
