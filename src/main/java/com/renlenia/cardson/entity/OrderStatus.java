/*
 * Int status codes for second-level distribution orders. The values run from -1 for the default to
 * 2 for success, each distinct, so they can serve as switch labels.
 */
package com.renlenia.cardson.entity;

public class OrderStatus {

    /**
     * 二级分销订单交易成功
     */
    public final static int SECOND_CARD_ORDER_SUCCESS = 2;
    /**
     * 二级分销订单已失效
     */
    public final static int SECOND_CARD_ORDER_CANCEL = 1;
    /**
     * 二级分销订单正在处理
     */
    public final static int SECOND_CARD_ORDER_WAITING = 0;
    /**
     * 二级分销订单默认值
     */
    public final static int SECOND_CARD_ORDER_DEFAULT = -1;
}
