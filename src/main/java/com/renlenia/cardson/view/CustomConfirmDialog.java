/*
 * Builder keeps the texts and an optional input field. Each show call builds, shows and returns a
 * new dialog from them, and the caller reads or changes the input through the Builder rather than
 * the dialog. The positive and negative listeners receive that dialog, so they can close it once
 * their action succeeds. Dismiss and cancel listeners are attached exactly as given.
 */
package com.renlenia.cardson.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、内容、可选的输入框、确定和取消按钮。
 * 按钮只回调传入的监听而不自动关闭，由调用方决定何时dismiss（例如输入有误时保持打开）。
 */
public class CustomConfirmDialog extends AlertDialog {

	public CustomConfirmDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private boolean messageLeft;
		/**
		 * Null when the builder was made without an input field; every accessor below then does
		 * nothing or returns an empty string.
		 */
		private EditText editText;

		/**
		 * @param isShowEditText
		 *            是否显示输入框（默认为密码输入）
		 * @param maxLength
		 *            大于0时限制输入长度
		 */
		public Builder(Context context, String title, String message,
				boolean messageLeft, boolean isShowEditText, int maxLength) {
			this.context = context;
			this.title = title;
			this.message = message;
			this.messageLeft = messageLeft;
			if (isShowEditText) {
				editText = new EditText(context);
				editText.setSingleLine(true);
				// The password type hides the typed text; setInputType switches it to visible
				// phone input.
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// A maxLength of zero or less leaves the length unlimited.
				if (maxLength > 0) {
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}
			}
		}

		public CustomConfirmDialog show(String positiveText,
				final DialogInterface.OnClickListener positiveListener,
				String negativeText,
				final DialogInterface.OnClickListener negativeListener,
				DialogInterface.OnDismissListener dismissListener,
				DialogInterface.OnCancelListener cancelListener,
				boolean cancelable) {
			// Each call creates a new dialog; the builder keeps no reference to it.
			final CustomConfirmDialog dialog = new CustomConfirmDialog(context);
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnCancelListener(cancelListener);
			if (title != null) {
				dialog.setTitle(title);
			}
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// 16 dp converted to pixels, for example 32 at density 2.0. The bottom padding is left
			// at 0 because the button bar follows.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(padding, padding, padding, 0);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setGravity(messageLeft ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
			layout.addView(messageView);
			if (editText != null) {
				layout.addView(editText);
			}
			dialog.setView(layout);
			// The buttons are first added without a listener only so the framework creates them;
			// their click handling is replaced after show.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
					(DialogInterface.OnClickListener) null);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
					(DialogInterface.OnClickListener) null);
			dialog.setCancelable(cancelable);
			// show must come before getButton, because the buttons exist only once the dialog has
			// been created.
			dialog.show();
			// 替换按钮的点击处理，不再自动关闭对话框
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With a null listener the button does nothing at all, not even close
							// the dialog.
							if (positiveListener != null) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						}
					});
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (negativeListener != null) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						}
					});
			return dialog;
		}

		public String getEditTextContent() {
			return editText == null ? "" : editText.getText().toString();
		}

		public void clearEditTextContent() {
			if (editText != null) {
				editText.setText("");
			}
		}

		public void setEditTextContent(String content) {
			if (editText != null) {
				editText.setText(content);
				// Moves the cursor to the end of the new text, so typing continues after it.
				editText.setSelection(editText.getText().length());
			}
		}

		/**
		 * 输入框改为可见的电话号码输入
		 */
		public void setInputType() {
			if (editText != null) {
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		}
	}
}
