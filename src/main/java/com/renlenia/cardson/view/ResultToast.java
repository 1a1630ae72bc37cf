/*
 * Shows a message in a custom toast layout centered on screen. Every call shares one static Toast
 * and swaps a freshly inflated view into it. cancelToast hides whatever that shared toast is
 * showing.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenia.cardson.R;

/**
 * Toast。
 * 
 * 通过一个view界面显示Toast。
 * 
 */
public final class ResultToast {

	/**
	 * Created lazily by the first show call with the application context; its gravity and duration
	 * are set only at that moment.
	 */
	private static Toast toast;

	public static final void show(Context context, String message) {
		// Duration 0 is Toast.LENGTH_SHORT; white means keep the layout's own text color.
		show(context, message, Color.WHITE, 0);
	}

	public static final void show(Context context, String message, int color) {
		show(context, message, color, Toast.LENGTH_LONG);
	}

	/**
	 * @param message
	 *            显示的消息内容
	 * @param duration
	 *            显示的时长
	 */
	public static final void show(Context context, String message, int color,
			int duration) {
		if (context != null) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(
						R.layout.action_result_toast, null);
				TextView messageTextView = (TextView) view
						.findViewById(R.id.message);
				messageTextView.setText(message);
				// White is the value that leaves the layout's text color unchanged, so white text
				// cannot be forced this way.
				if (color != Color.WHITE) {
					messageTextView.setTextColor(color);
				}
				// Duration takes effect only on the call that creates the toast; later calls reuse
				// it with that first duration.
				if (toast == null) {
					toast = new Toast(context.getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(duration);
				}
				toast.setView(view);
				toast.show();

			} catch (Exception e) {
				// Any inflation or show failure is logged and swallowed, so callers never see an
				// exception.
				Log.d("ResultToast", "activity is null");
			}
		}

	}

	public static final void show(Context context, String message, int color,
			int duration, int pos) {
		if (context != null) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(
						R.layout.action_result_toast, null);
				TextView messageTextView = (TextView) view
						.findViewById(R.id.message);
				messageTextView.setText(message);
				// pos sets only the text alignment inside the view; the toast itself stays
				// centered.
				messageTextView.setGravity(pos);
				if (color != Color.WHITE) {
					messageTextView.setTextColor(color);
				}
				if (toast == null) {
					toast = new Toast(context.getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(duration);
				}
				toast.setView(view);
				toast.show();

			} catch (Exception e) {
				Log.d("ResultToast", "activity is null");
			}
		}

	}

	public static final void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
