/*
 * Integer status codes for a second card exchange: waiting is 0, and 1 to 3 mark success, user
 * cancel and merchant reject.
 */
package com.renlenia.cardson.entity;

public class TradeStatus {
    /**二次换卡-正常**/
    public static final int SECOND_CARD_SCALE_SUCCESS = 1;
    /**二次换卡-用户取消**/
    public static final int SECOND_CARD_SCALE_CANCEL = 2;
    /**二次换卡-商家拒绝**/
    public static final int SECOND_CARD_SCALE_REJECT = 3;
    /**二次换卡-等待商家处理**/
    public static final int SECOND_CARD_SCALE_WAITING =0;

}
