/*
 * Callbacks for setting share title and content, toggling a navigation share entry, and showing
 * sharing.
 */
package com.renlenia.cardson.interfaces;

public interface OnShareCallbackInterface {
    void setShare(String title, String content);
    void isShowNavShare(String showNavShare, String title, String content, String url);
    void showShare();
}
