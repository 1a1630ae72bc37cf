// Stand-in for Umeng social share (com.umeng.socialize): the settings of a share service and the
// sign-in handlers registered on it, each under its own request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private boolean showToast = true;
	private boolean defaultShareLocation = true;
	private SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public void closeToast() {
		showToast = false;
	}

	public void setDefaultShareLocation(boolean defaultShareLocation) {
		this.defaultShareLocation = defaultShareLocation;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/**
	 * No listener outlives its post here, so there are none to clean.
	 */
	public void cleanListeners() {
	}
}
