/*
 * Stand-in for the zbar scanner's CaptureActivity. The real screen reads QR codes through the
 * camera, a device this host does not have: this one scans nothing. It shows a line of text and
 * closes when the user goes back.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("扫一扫：没有可用的相机");
		setContentView(textView);
	}
}
