// Stand-in for Umeng social share (com.umeng.socialize.sso.SinaSsoHandler): Sina Weibo sign-in.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 0x5A01;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}
