/*
 * Splits its height into equal slots, one per entry of letters, draws each letter in its slot and
 * highlights the chosen one. Touches map from y to a slot index; each change of slot notifies the
 * listener and updates the optional overlay text, and up or cancel clears the selection,
 * background and overlay. Every touch event is consumed here.
 */
package com.renlenia.cardson.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母索引条：手指按下或滑过某个字母时通知监听器，并在setTextView给的TextView里放大显示该字母
 */
public class SideBar extends View {

	/** 索引字母，最后一个"#"收纳非字母开头的项 */
	public static char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted slot, -1 while no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / letters.length;
		// Text is 80% of a slot, capped at 14 dp, so letters shrink on a short bar.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < letters.length; i++) {
			String letter = String.valueOf(letters[i]);
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// Centred across the width by the letter's measured width.
			float xPos = (width - paint.measureText(letter)) / 2;
			// The baseline sits 80% of the way down each slot, e.g. a 540 px bar has 20 px slots
			// and the letter at i = 2 is drawn at y 56.
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letter, xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a slot, e.g. y 250 on a 540 px bar gives 250 / 540 * 27 = 12.5, truncated to
		// 12 (M); y outside the bar gives an index that the range check below ignores.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Further events in the same slot do nothing, so the listener runs once each time the
			// slot changes.
			if (choose != c && c >= 0 && c < letters.length) {
				choose = c;
				String letter = String.valueOf(letters[c]);
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letter);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// Redraws after every event so the highlight and background follow the touch.
		invalidate();
		// Returning true takes the whole gesture, so parents never receive these events.
		return true;
	}
}
