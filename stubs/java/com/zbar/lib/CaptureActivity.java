/*
 * Stand-in for the zbar scanner's CaptureActivity. The real screen reads a QR code through the camera, a
 * device this host does not have. Here the code "in front of the camera" is the text that a test hands over
 * with setNextScan; as the scanner does with what it reads, it opens that text as a link (the app's own
 * cardson:// links lead back into the app) and closes. With nothing handed over it shows one line of text.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	private static String nextScan;

	/** The text of the code that the next scan reads (a test's own call). */
	public static void setNextScan(String text) {
		nextScan = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scanned = nextScan;
		nextScan = null;
		if (scanned != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scanned)));
			finish();
			return;
		}
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("扫一扫：没有可用的相机");
		setContentView(textView);
	}
}
