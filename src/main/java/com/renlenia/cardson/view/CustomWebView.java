package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlenia.cardson.interfaces.OnWebViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView of the in-app web screens. It runs JavaScript, reports page starts and ends to its
 * callback, with the page's place in the history (0 for the first page) for the title, and hands
 * the page's confirm() to the callback. A prompt() from a page of the first page's origin whose
 * message is a JSON object with an "action" is a call into the app: the callback's answer is
 * returned to the page.
 */
public class CustomWebView extends WebView {
	private OnWebViewInterface callback;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (callback != null) {
					callback.loadStart();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (callback != null) {
					callback.loadFinish();
					callback.changeTitle(view.copyBackForwardList().getCurrentIndex());
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				if (callback == null) {
					return super.onJsConfirm(view, url, message, result);
				}
				callback.showJsConfirm(message, url, result, view);
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				if (callback != null && isAppOrigin(view, url)) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						if (jsonObject.has("action")) {
							result.confirm(callback.handlerJSCallNativeResult(jsonObject));
							return true;
						}
					} catch (JSONException e) {
						// An ordinary prompt: the default dialog below handles it.
					}
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	private static boolean isAppOrigin(WebView view, String url) {
		WebBackForwardList list = view.copyBackForwardList();
		if (url == null || list.getSize() == 0 || list.getItemAtIndex(0).getUrl() == null) {
			return false;
		}
		Uri first = Uri.parse(list.getItemAtIndex(0).getUrl());
		Uri page = Uri.parse(url);
		return TextUtils.equals(first.getScheme(), page.getScheme())
				&& TextUtils.equals(first.getHost(), page.getHost())
				&& first.getPort() == page.getPort();
	}

	public void setCallback(OnWebViewInterface callback) {
		this.callback = callback;
	}
}
