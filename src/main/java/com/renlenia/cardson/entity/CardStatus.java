package com.renlenia.cardson.entity;

/**
 * 卡券状态类(主要用来区分各种状态)
 *
 */
public class CardStatus {

	/**
	 * 交易成功(支付成功。如果是分期的可以申请退款)
	 */
	public static final int CARD_STATUS_COMPENSATE_SUCCESS = 5;

	/**
	 * 补偿协议（申请预支付成功,尚有分期未支付清
	 */
	public static final int CARD_STATUS_COMPENSATE_PROCESS = 4;
	
	/**
	 * 二次交易成功（支付/接收成功）
	 */
	public static final int CARD_STATUS_SECOND_DEAL_SUCCESS = 3;
	
	/**
	 * 先享后付申请退款中
	 */
	public static final int CARD_STATUS_SECOND_DEAL_PROCESS = 2;
	
	
	/*
	 * 卡券的状态信息
	 */
	
	/**
	 * 支付失败
	 */
	public static final int CARD_STATUS_PAY_FAILURE = 0;
	
	/**
	 * 支付成功-依托同城卡卡券包内，但还不是有效的卡，需要绑定自己的卡
	 */
	public static final int CARD_STATUS_PAY_SUCCESS = 1;
    
	/**
	 * 补偿协议同意
	 */
	public static final int CARD_STATUS_COMPENSATE_AGREE = 6;
	
	/**
	 * 退卡中
	 */
	public static final int CARD_STATUS_COMPENSATE_PROCESSING = 8;
	
	/**
	 * 退卡成功
	 */
	public static final int CARD_STATUS_LOCKED = 7;
	
	/**
	 * 属于不同商铺的卡
	 */
	public static final int CARD_NOT_BIND = 0;
	
	/**
	 * 依托同城卡卡券包内，并且绑定了同城卡，是可以交易的卡
	 */
	public static final int CARD_BOUND = 1;
	
	/**
	 * 退款申请
	 */
	public static final int CARD_BACK_MONEY_APPLY = 10;
	
	/**
	 * 退款协议
	 */
	public static final int CARD_BACK_MONEY_AGREEMENT = 11;
	
	/**
	 * 退款成功
	 */
	public static final int CARD_BACK_MONEY_FINISH = 12;
}
