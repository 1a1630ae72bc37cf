package com.renlenia.cardson.interfaces;

import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Callbacks for a WebView host. An implementation of showJsConfirm must confirm or cancel the
 * JsResult, or the page's confirm() call never returns.
 */
public interface OnWebViewInterface {

    /**
     * 显示确认框
     * @param message
     * @param url
     * @param result
     * @param view
     */
    void showJsConfirm(String message, String url, JsResult result, WebView view);

    /***
     * 中断原生转圈
     * @param progress
     */
    void changeTitle(int progress);

    /**
     * 页面加载时调用的函数
     */
    void loadStart();

    /**
     * 页面加载完成后调用的函数
     */
    void loadFinish();

    /**
     * 处理js调用原生方法，根据方法名称执行对应方法
     */
    String handlerJSCallNativeResult(JSONObject jsonObject);
}
