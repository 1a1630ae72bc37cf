/*
 * Groups push message type codes as strings. The fields are public static but not final, so any
 * code can reassign them at run time. Codes repeat across groups: "1", "2" and "3" each appear
 * several times. A value must therefore be compared against the group it belongs to.
 */
package com.renlenia.cardson.entity;

/**
 * 推送消息类型
 *
 */
public class PushMessageType {
    /**
     * 推送消息类型
     */
    public static String MESSAGE_TYPE_SYSTEM = "1";
    public static String MESSAGE_TYPE_RECOMMEND = "2";
    public static String MESSAGE_TYPE_BILL = "3";
    public static String MESSAGE_TYPE_DDETAIL = "4";
    public static String MESSAGE_TYPE_WEB = "5";
    public static String MESSAGE_TYPE_DETAIL_NULL = "0";
    /**
     * 市场活动+系统消息
     */
    public static String MESSAGE_TYPE_SYSTEM_ACTIVITY_MESSAGE = "1";
    public static String MESSAGE_TYPE_SYSTEM_ACTIVITY_MARKET = "2";
    public static String MESSAGE_TYPE_SYSTEM_ACTIVITY_FUNCTION = "3";
    /**
     * Shares the value "1" with MESSAGE_TYPE_SYSTEM and MESSAGE_TYPE_SYSTEM_ACTIVITY_MESSAGE.
     */
    public static String MESSAGE_TYPE_DETAIL_MARKET_AMOUNT = "1";
    /**
     * 商铺活动+限时积分+行为+打开app+商铺名片
     */
    public static String MESSAGE_TYPE_DETAIL_SHOP_AMOUNT = "2";
    /**
     * Dotted codes such as "2.1" and "4.1" are compared as strings. Parsing them as numbers would
     * make "2.10" and "2.1" equal.
     */
    public static String MESSAGE_TYPE_DETAIL_SHOP_LIMIT = "2.1";
    public static String MESSAGE_TYPE_DETAIL_INDEX_ACTION = "2.2";
    public static String MESSAGE_TYPE_DETAIL_SHOP_ACTION = "3";
    public static String MESSAGE_TYPE_DETAIL_OPEN_APP = "4";
    public static String MESSAGE_TYPE_DETAIL_SHOP_CARD = "4.1";
}
