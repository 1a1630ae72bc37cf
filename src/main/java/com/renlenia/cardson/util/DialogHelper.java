/*
 * Builds and shows the app's dialogs. Two entry points build a plain AlertDialog with one positive
 * button through the private show method, and two build a CustomConfirmDialog.Builder, show it at
 * once and return it so the caller can read its input later. Every path first passes the given
 * context through getDialogContext, which swaps a non-Activity context for the screen manager's
 * current Activity when there is one. The single-button variants differ only in the messageLeft
 * flag they pass, and the confirm variants only in the boolean passed to the Builder's
 * constructor.
 */
package com.renlenia.cardson.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.view.CustomConfirmDialog;

/**
 * 通用对话框：单按钮提示框和确定/取消对话框（可带输入框）。
 * 传入的不是Activity（如Application Context）时，对话框显示在当前Activity上。
 */
public class DialogHelper {

	/**
	 * 单按钮提示框，内容居中；点按钮关闭，关闭时回调dismissListener
	 */
	public static void showDialog(Context mContext, String title,
			String message, String buttonText,
			DialogInterface.OnClickListener buttonListener,
			DialogInterface.OnCancelListener cancelListener,
			DialogInterface.OnDismissListener dismissListener) {
		// Passes false for messageLeft, so show re-centres the message view after the dialog
		// appears.
		show(mContext, title, message, buttonText, buttonListener,
				cancelListener, dismissListener, false);
	}

	/**
	 * 单按钮提示框，用于多行文本（如版本说明），内容左对齐
	 */
	public static void showDialogText(Context mContext, String title,
			String message, String buttonText,
			DialogInterface.OnClickListener buttonListener,
			DialogInterface.OnCancelListener cancelListener,
			DialogInterface.OnDismissListener dismissListener) {
		// Passes true, so show skips the gravity change and the platform's default alignment
		// stays.
		show(mContext, title, message, buttonText, buttonListener,
				cancelListener, dismissListener, true);
	}

	/**
	 * 确定/取消对话框，内容居中；按钮不自动关闭对话框
	 * 
	 * @param isShowEditText
	 *            是否显示输入框，输入内容由返回的Builder读取
	 * @param cancelable
	 *            能否用返回键关闭
	 * @param maxLength
	 *            输入框的最大长度
	 */
	public static CustomConfirmDialog.Builder showConfirmDialog(
			Context mContext, String title, String message,
			String confirmText, String cancelText,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener backCancelListener,
			boolean isShowEditText, boolean cancelable, int maxLength) {
		// The fourth argument false is the only difference from showConfirmTextDialog, which
		// passes true; how that flag changes the layout is decided inside the Builder.
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(
				getDialogContext(mContext), title, message, false,
				isShowEditText, maxLength);
		// The dialog is already shown when the builder is returned, so the caller gets the builder
		// of a live dialog rather than one to configure further.
		builder.show(confirmText, confirmListener, cancelText, cancelListener,
				dismissListener, backCancelListener, cancelable);
		return builder;
	}

	/**
	 * 确定/取消对话框，用于多行文本，内容左对齐
	 */
	public static CustomConfirmDialog.Builder showConfirmTextDialog(
			Context mContext, String title, String message,
			String confirmText, String cancelText,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener backCancelListener,
			boolean isShowEditText, boolean cancelable, int maxLength) {
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(
				getDialogContext(mContext), title, message, true,
				isShowEditText, maxLength);
		builder.show(confirmText, confirmListener, cancelText, cancelListener,
				dismissListener, backCancelListener, cancelable);
		return builder;
	}

	private static void show(Context mContext, String title, String message,
			String buttonText, DialogInterface.OnClickListener buttonListener,
			DialogInterface.OnCancelListener cancelListener,
			DialogInterface.OnDismissListener dismissListener,
			boolean messageLeft) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getDialogContext(mContext));
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, buttonListener);
		builder.setOnCancelListener(cancelListener);
		builder.setOnDismissListener(dismissListener);
		// The message TextView exists only after show() has built the dialog's views, so the
		// gravity has to be set after this call, not on the builder.
		AlertDialog dialog = builder.show();
		if (!messageLeft) {
			// The lookup uses the framework's android.R.id.message; the null check keeps a missing
			// view from throwing.
			TextView messageView = (TextView) dialog
					.findViewById(android.R.id.message);
			if (messageView != null) {
				messageView.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * 对话框需要Activity的窗口
	 */
	private static Context getDialogContext(Context mContext) {
		// An Activity is returned unchanged. For any other context, a null current Activity falls
		// through and the original context goes to the dialog builder as it is.
		if (!(mContext instanceof Activity)) {
			Activity current = ScreenManager.getScreenManager()
					.getCurrentActivity();
			if (current != null) {
				return current;
			}
		}
		return mContext;
	}
}
