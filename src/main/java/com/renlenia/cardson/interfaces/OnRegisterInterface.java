/*
 * Callbacks a host implements to step registration through code entry, password setup, then main
 * page.
 */
package com.renlenia.cardson.interfaces;

public interface OnRegisterInterface {
    void startCheckCodeInputFragment(String phoneNumber); //进入验证码页面

    void startSetLoginPasswordFragment(String phoneNumber,String checkCode); //进入设置登陆密码页面

    void startMainPage(); //注册成功，进入主界面

    void goBack(); //返回
}
