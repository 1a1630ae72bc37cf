/*
 * Intent action strings for the app's internal broadcasts, such as the head-changed notice
 * NotificationHelper sends. A sender and its receivers must use the same constant, because action
 * matching compares the whole string. Each value begins with the package name, which keeps it
 * apart from actions other apps broadcast. Some fields are final and some are not, so the
 * non-final ones can be reassigned at run time and cannot be used as switch labels.
 */
package com.renlenia.cardson.notification;

/**
 * 应用中通用的Notification
 *
 */
public class StaticNotification {
    /**
     * Sent by NotificationHelper.notifyHeadChanged with no extras.
     */
    public static final String HEAD_CHANGED = "com.renlenia.cardson.member.head.changed";
    public static final String NETWORK_CONNECTED_SUCCESS = "com.renlenia.cardson.network.connected.success";
    public static final String PIC_FINISH = "com.renlenia.cardson.pic.finish";
    public static final String GET_MONEY_SUCCESS = "com.renlenia.cardson.card.getmoney.success";
    public static final String SET_ACCOUNT_SUCCESS = "com.renlenia.cardson.card.setaccount.success";
    public static final String COMMENT_APPEND = "com.renlenia.cardson.comment.append";
    /**
     * The value ends in comment.reply; receivers register this exact string through the constant.
     */
    public static final String IS_HAVE_REPLYCOMMENT = "com.renlenia.cardson.comment.reply";

    public static final String RECHARGE_RECORD = "com.renlenia.cardson.recharge.record";
    public static final String PAY_RECORD_EMPTY = "com.renlenia.cardson.pay.record.empty";
    public static final String GO_TO_CARDVIEW_RESULT = "com.renlenia.cardson.go.to.card.result";
    public static final String GO_TO_FUNCTIONVIEW_RESULT = "com.renlenia.cardson.go.to.function.result";
    public static final String MESSAGE_EMPTY = "com.renlenia.cardson.message.empty";
    /**
     * Login start, success and failure are separate actions, so a receiver that wants all three
     * must add each one to its IntentFilter.
     */
    public static final String LOGIN_START = "com.renlenia.cardson.login.start";
    public static final String LOGIN_SUCCESS = "com.renlenia.cardson.login.success";
    public static final String LOGIN_FAILURE = "com.renlenia.cardson.login.failure";
    public static final String MEMBER_BANK_EMPTY = "com.renlenia.cardson.member.bank.empty";
    public static final String NEW_BANK = "com.renlenia.cardson.new.bank";
    public static final String REGISTER_SUCCESS = "com.renlenia.cardson.register.success";

    /**
     * Order, guest login, payment and shop city actions; only the action string is defined here,
     * any extras are up to the sender.
     */
    public static final String PLACE_ORDER = "com.renlenia.cardson.place.order";
    public static final String GUEST_LOGIN = "com.renlenia.cardson.guest.login";
    public static final String PAY_SUCCESS = "com.renlenia.cardson.pay.success";
    public static final String SHOP_CITY_SHOW = "com.renlenia.cardson.shop.city.show";
    public static final String SECOND_CARD_STATUS_CHANGE = "com.renlenia.cardson.second.card.status.change";

    public static final String MEMBER_CHANGE_NAME = "com.renlenia.cardson.member.change.name";    //设置用户名称

    public static final String LOAD_SHOPTYPE_FINISH = "com.renlenia.cardson.load.shoptype.finish";    //加载分类完成
    public static final String RELOAD_SHOPTYPE = "com.renlenia.cardson.reload.shoptype";    //重新加载分类
    public static final String LOAD_AREA_FINISH = "com.renlenia.cardson.load.area.finish";    //加载区域完成
    public static final String RELOAD_AREA = "com.renlenia.cardson.reload.area";    //重新加载区域
    public static final String GOTO_SHARE_PAGE = "com.renlenia.cardson.goto.share.page";    //进入分享页面
    public static final String CARD_CLAIMS_SUCCESS = "com.renlenia.cardson.card.claims.success";    //卡认领成功
    public static final String CARD_TRANSFER_SUCCESS = "com.renlenia.cardson.card.transfer.success";
    /**
     * Not final, unlike its neighbours, so code elsewhere can change the action; sender and
     * receiver agree only if both read the field after any change.
     */
    public static String GESTURE_LOCK_SET_SUCCESS = "com.renlenia.cardson.gesturelock.set.success";
    public static String GESTURE_LOCK_SET_SKIP = "com.renlenia.cardson.gesturelock.set.skip";
    public static String GESTURE_LOCK_SET_CANCEL = "com.renlenia.cardson.gesturelock.set.cancel";
    public static final String GESTURE_LOCK_OPEN = "com.renlenia.cardson.gesture.lock.open";
    public static String FAVOURITE_EMPTY = "com.renlenia.cardson.favourite.empty";
    public static String APP_UPGRADE = "com.renlenia.cardson.app.upgrade";
    public static String BIND_PHONE_CHANGE = "com.renlenia.cardson.member.bind.phone.change";
    public static String PUSH_MESSAGE_HANDLE = "com.renlenia.cardson.push.message.handle";

    //角标Action
    public static String BADGE_RECEIVER = "com.renlenia.cardson.brage.receiver";
    //消减角标
    public static String REDUCE_BADGE_RECEIVER = "com.renlenia.cardson.reduce.brage.receiver";
    //下拉控件无数据
    public static String FOOTVIEW_NODATA_RECEIVER = "com.renlenia.cardson.footview.nodata.receiver";
    /**
     * Mutable like several fields around it; a receiver registered before a reassignment keeps the
     * old string.
     */
    public static String APP_CRASH = "com.renlenia.cardson.app.crash";       //程序崩溃时默认的action
    public static String MAP_LOCATION = "com.renlenia.cardson.map.location";
    public static final String GOTO_OPEN_CARD_CONFIRM = "com.renlenia.cardson.goto.open.card.confirm";
    public static final String OPEN_CARD_RESULT = "com.renlenia.cardson.open.card.result";
    /**
     * The value mixes an underscore into the dotted form, so it must be matched through this
     * constant rather than retyped.
     */
    public static String MESSAGE_BILL_PAY_STATUS = "com.renlenia.cardson.message_bill.pay.status"; //帐单
    public static String GIFT_MONEY_CHANGE = "com.renlenia.cardson.gift.money.change";    //赠送金额发生变化

    public static final String MARKET_SHOW = "com.renlenia.cardson.market.show";
    public static String CARD_STATUS_CHANGE = "com.renlenia.cardson.card.status.change";
    public static String CARD_DELETE = "com.renlenia.cardson.card.delete";
    /**
     * The value spells confim; retyping it correctly in a receiver would fail to match this
     * action.
     */
    public static final String CANCEL_BILL_CONFIRM_RESULT = "com.renlenia.cardson.cancel.bill.confim.result";    //确认取消账单成功
    public static final String CANCEL_COLLECTION_RESULT = "com.renlenia.cardson.cancel.collection.result";    //确认取消代收成功

}
