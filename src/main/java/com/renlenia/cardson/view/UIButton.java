package com.renlenia.cardson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button with a listener type of its own, which hosts implement to take its clicks.
 */
public class UIButton extends Button {

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ClickListener {
		void onClick(View view);
	}
}
