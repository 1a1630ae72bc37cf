// Stand-in for Umeng social share (com.umeng.socialize.sso.UMSsoHandler): a platform sign-in,
// known by the request code its sign-in screen answers to. No platform sign-in screen can be
// started here, so no answer ever comes back to it.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
