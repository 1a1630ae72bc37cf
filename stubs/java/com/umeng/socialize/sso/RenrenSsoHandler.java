// Stand-in for Umeng social share (com.umeng.socialize.sso.RenrenSsoHandler): Renren sign-in.
package com.umeng.socialize.sso;

import android.content.Context;

public class RenrenSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 0x5A02;

	public RenrenSsoHandler(Context context, String appId, String apiKey, String secretKey) {
		super(REQUEST_CODE);
	}
}
