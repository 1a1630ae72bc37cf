/*
 * Collects fixed action name strings as public constants, so every use of an action shares one
 * spelling.
 */
package com.renlenia.cardson.entity;

public class JavascriptAction {
    public static final String DO_OPEN_WEB = "doOpenWeb";
    /**
     * Each value keeps its exact spelling and case, such as the all-lowercase doalipayclientpay
     * beside the camel-case doOpenWeb and the capitalised ToTopUp. A case-sensitive comparison
     * matches only these exact forms.
     */
    public static final String DO_ALIPAYCLIENT_PAY = "doalipayclientpay";
    public static final String DO_GET_PAY_TYPE = "doGetPayType";
    /**
     * The constant name and its value differ here, as they do for PAY_HELP and doPayHelp, so code
     * must compare against the value, not the name.
     */
    public static final String GET_GIFT_MONEY = "giftMoney";
    public static final String PAY_HELP = "doPayHelp";
    public static final String PAY_LIMIT = "doPayLimit";
    public static final String SHOP_CARD_DETAIL = "shopCardDetail";
    public static final String TO_TOPUP = "ToTopUp";
    public static final String DO_SHOW_SHARE = "doShowShare";
    public static final String DO_SET_SHARE = "doSetShare";
    public static final String ALERT_TOUCHED = "AlertTouched";
    public static final String DO_GOTO_SHOP_DETAIL = "doGotoShopDetail";
    public static final String DO_GOTO_GIFT_MONEY = "doGotoGiftMoney";
    public static final String CARD_BACK = "CardBack";
    public static final String IS_SHOW_NAVSHARE = "isShowNavShare";
    public static final String PAY_PASSWORD_SUCCESS = "setPayPassWordSuccess";
    public static final String DO_GET_VERSION = "doGetVersion";
    public static final String DO_GET_SYSTEM = "doGetSystem";
}
