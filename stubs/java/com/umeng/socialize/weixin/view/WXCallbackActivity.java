// Stand-in for Umeng social share (com.umeng.socialize.weixin.view.WXCallbackActivity): the screen
// WeChat returns to after a share. No WeChat client answers here, so it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
