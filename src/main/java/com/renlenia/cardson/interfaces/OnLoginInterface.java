package com.renlenia.cardson.interfaces;

/**
 * Login使用的接口
 */
public interface OnLoginInterface {

    /**
     * 开启登录手机号码输入页
     */
    void startCheckCodeInputFragment(String type);

    /**
     * 根据找回类型执行不同的操作
     *
     * @param type
     * @param formMobile
     */
    void startSetLoginPasswordFragment(String type, String formMobile);

    /**
     * 关闭登录密码找回校验页
     */
    void dismissLoginPasswordFindCheckCodeFragment();

    /**
     * 使用其他方式找回支付密码－里面包括了目前支持的方式
     */
    void openFindPayPasswordByOtherMethod();
}
