/*
 * Hosts a web page and serves as its native side. JavaScript calls reach
 * handlerJSCallNativeResult, which dispatches on the JSON "action" field to start screens, send
 * broadcasts, start a payment, pass share data on, or open a card refund prompt, and then returns
 * a JSON status string. A payment started there reports back through handlerAlipaResult, which
 * parses the result text and loads a return URL into the web view. cardBack stores a card and its
 * amounts in fields that the refund popup's button reads later to choose the next screen. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen when an
 * open-card broadcast arrives.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.renlenia.cardson.alipay.AlipayPay;
import com.renlenia.cardson.alipay.Result;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.interfaces.OnShareCallbackInterface;
import com.renlenia.cardson.interfaces.OnWebViewInterface;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.CustomWebView;
import com.renlenia.cardson.view.ResultToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment results are dropped while webView is null. The refund popup anchors to the view with id
 * rootlayout in the current layout.
 */
public class WebBaseActivity extends BaseActivity implements View.OnClickListener,
        OnWebViewInterface, AlipayPay.OnAlipayPayCallbackInterface {
    // 返回剩余金额的选择提示的pop
    private PopupWindow backMoneyPopupWindow;
    /**
     * Content view of the refund popup, inflated once in onCreate. The two views below are its
     * close area and confirm button.
     */
    private View backmoneypromptview;
    private View backmoneycloselayout;
    private View backmoneybtntext;
    /**
     * Set by a subclass; it receives the return URL after a successful payment and stops loading
     * in onDestroy.
     */
    protected CustomWebView webView;

    /**
     * Created on each doalipayclientpay action, replacing any earlier one; onDestroy cancels only
     * the latest.
     */
    private AlipayPay alipayPay;
    /**
     * Receives the page's share actions; it stays null until setOnShareCallback is called.
     */
    private OnShareCallbackInterface onShareCallback;

    /**
     * 设置分享的回调接口
     *
     * @param onShareCallback
     */
    public void setOnShareCallback(OnShareCallbackInterface onShareCallback) {
        this.onShareCallback = onShareCallback;
    }

    // 卡片的返回信息
    private MemberCard memberCard;
    // 手续费
    private double factorage;
    // 实付金额
    private double payMoney;
    /**
     * Passed to the next screen under "fromactivity"; the CardBack action always supplies
     * "backmoney".
     */
    private String fromactivity;
    // 是否需要支付手续费
    private int isFactorage;
    // 是否绑定银行卡
    private int isFillBankCardInfo;

    /**
     * Handles clicks on the refund popup. The close area only dismisses it; the confirm button
     * dismisses it and moves on using the fields stored by the last cardBack call.
     */
    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            case R.id.backmoneycloselayout:
                if (backMoneyPopupWindow != null) {
                    backMoneyPopupWindow.dismiss();
                }
                break;
            case R.id.backmoneybtntext:
                if (backMoneyPopupWindow != null) {
                    backMoneyPopupWindow.dismiss();
                }
                // A value of 0 goes straight to the refund screen; any other value goes first to
                // the bank card list.
                if (isFillBankCardInfo == 0) {
                    Intent intent = new Intent(WebBaseActivity.this,
                            CardBackMoneyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // The card, fee and amount travel inside a Bundle stored under the "bundle"
                    // extra, which the target screens read.
                    bundle.putSerializable("card", memberCard);
                    bundle.putDouble("factorage", factorage);
                    bundle.putDouble("backMoney", payMoney);
                    bundle.putString("fromactivity", fromactivity);
                    // Only this branch passes isDisplayBank, as false.
                    bundle.putBoolean("isDisplayBank", false);
                    bundle.putInt("isFactorage", isFactorage);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WebBaseActivity.this,
                            MemberBankListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("card", memberCard);
                    bundle.putDouble("factorage", factorage);
                    bundle.putDouble("backMoney", payMoney);
                    bundle.putString("fromactivity", fromactivity);
                    bundle.putInt("isFactorage", isFactorage);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -------------------------------------------------------------------------------------------
        // -------返回剩余金额的提示线的pop初始化---------------------------------------------------------------
        // -------------------------------------------------------------------------------------------
        backmoneypromptview = getLayoutInflater().inflate(
                R.layout.back_money_prompt, null);
        backmoneycloselayout = backmoneypromptview
                .findViewById(R.id.backmoneycloselayout);
        backmoneycloselayout.setOnClickListener(this);
        backmoneybtntext = backmoneypromptview.findViewById(R.id.backmoneybtntext);
        backmoneybtntext.setOnClickListener(this);
        View backmoneylayout = backmoneypromptview.findViewById(R.id.backmoneylayout);

        // Consumes every touch on the inner panel, so taps inside the prompt never reach the root
        // view's click listener, which dismisses the popup.
        backmoneylayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The popup fills the whole screen, and its root view acts as a backdrop.
        backMoneyPopupWindow = new PopupWindow(backmoneypromptview,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        backMoneyPopupWindow.setOutsideTouchable(true);
        // A tap on the backdrop area, outside the inner panel, closes the prompt.
        backmoneypromptview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMoneyPopupWindow.dismiss();
            }
        });

        // Listens for the open-card result action; the same receiver instance is unregistered in
        // onDestroy.
        openCardReceiver = new OpenCardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.open.card.result");
        registerReceiver(openCardReceiver, filter);

    }

    @Override
    public void checkAlipaSDK() {

    }

    /**
     * Runs only when webView is set. A status of "9000" leads to parsing the result text; every
     * other status shows a message, and all but "8000" also close this screen after one second.
     */
    @Override
    public void handlerAlipaResult(Result result, AlipayPay alipayPay) {
        try {
            if (webView != null) {
                String resultStatus = result.resultStatus;
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 整理返回参数
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    // Fills the map from the result text; the checks below read each value as a
                    // String array and use its first element.
                    StringUtil.parseParameters(parameters, result.result, "UTF-8");
                    Object successObj = parameters.get("success");
                    String success = null;
                    if (successObj instanceof String[]) {
                        String[] value1 = (String[]) successObj;
                        success = value1[0];
                        // Drops the first and last characters, so a six-character value made of
                        // true wrapped in quotes becomes true.
                        success = success.substring(1, success.length() - 1);
                    }
                    // If success is not "true", a failure message is shown. If return_url or
                    // out_trade_no is missing, nothing happens.
                    if ("true".equals(success)) {
                        Object return_url = parameters.get("return_url");
                        Object out_trade_no = parameters.get("out_trade_no");
                        if (return_url instanceof String[]
                                && out_trade_no instanceof String[]) {
                            String[] value1 = (String[]) return_url;
                            return_url = value1[0];
                            return_url = return_url.toString().substring(1,
                                    return_url.toString().length() - 1);

                            String[] value2 = (String[]) out_trade_no;
                            out_trade_no = value2[0];
                            out_trade_no = out_trade_no.toString().substring(1,
                                    out_trade_no.toString().length() - 1);
                            // Appends the trade number as ponum. For example, page?a=1 becomes
                            // page?a=1&ponum=42, and page becomes page?ponum=42.
                            if (return_url != null
                                    && return_url.toString().contains("?")) {
                                webView.loadUrl(return_url + "&ponum="
                                        + out_trade_no);
                            } else {
                                webView.loadUrl(return_url + "?ponum="
                                        + out_trade_no);
                            }
                        }
                    } else {
                        ResultToast
                                .show(getApplicationContext(),
                                        getResources().getString(
                                                R.string.alipay_pay_failure), -1,
                                        0);
                    }
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // Shows the alipay_pay_confirm message and leaves the screen open.
                    ResultToast
                            .show(getApplicationContext(),
                                    getResources().getString(
                                            R.string.alipay_pay_confirm), -1,
                                    0);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ResultToast
                            .show(getApplicationContext(),
                                    getResources().getString(
                                            R.string.alipay_pay_action_cancel),
                                    -1, 0);
                    // Closes this screen through ScreenManager one second after the toast appears.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ScreenManager.getScreenManager().popActivity(
                                    WebBaseActivity.this);
                        }
                    }, 1000);
                } else {
                    ResultToast
                            .show(getApplicationContext(),
                                    getResources().getString(
                                            R.string.alipay_pay_failure), -1,
                                    0);
                    // Any other status is treated like a failure and closes the screen after one
                    // second.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ScreenManager.getScreenManager().popActivity(
                                    WebBaseActivity.this);
                        }

                    }, 1000);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Only an encoding failure from the parsing step is caught, and it is just logged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a payment request still pending from the doalipayclientpay action.
        if (alipayPay != null) {
            alipayPay.cancelPayRequest();
        }
        if (webView != null) {
            webView.stopLoading();// 停止加载
        }
        // Matches the registration in onCreate.
        unregisterReceiver(openCardReceiver);// 注销接收器
    }

    @Override
    public void loadStart() {
        // Shows the background loading view while the page loads; loadFinish hides it.
        setBgText(mContext.getResources().getString(R.string.loading_text));
        showBgView();
    }

    @Override
    public void loadFinish() {
        hideBgView();
    }

    @Override
    public void showJsConfirm(String message, String url,
                              JsResult jsResult, WebView webView) {

    }

    @Override
    public void changeTitle(int page) {

    }

    /**
     * Every path returns a JSON string with a "status" field: 0 on success, and 1 when a required
     * JSON key is missing. doGetVersion and doGetSystem add extra fields.
     */
    @Override
    public String handlerJSCallNativeResult(JSONObject jsonObject) {
        try {
            // If "action" is missing, JSONException is raised and the catch below returns status
            // 1.
            String action = jsonObject.getString("action");
            // A separate if, not part of the chain below. It updates the shared Constant.member
            // record.
            if ("setPayPassWordSuccess".equals(action)) {
                Constant.member.setIsSetPayPasswd(1);
            }
            if ("doalipayclientpay".equals(action)) {
                String partner = jsonObject.getString("partner");
                String seller = jsonObject.getString("selleremail");
                String rsaPrivate = jsonObject.getString("privatekey");
                String rsaPublic = jsonObject.getString("publickey");
                String notifyurl = jsonObject.getString("notifyurl");
                String callbackurl = jsonObject.getString("callbackurl");
                String outtradeno = jsonObject.getString("outtradeno");
                String subject = jsonObject.getString("subject");
                String body = jsonObject.getString("body");
                String price = jsonObject.getString("totalfee");

                // The callback is set before pay is called, so the result comes back to
                // handlerAlipaResult.
                alipayPay = new AlipayPay(mContext);
                alipayPay.setOnAlipayPayCallback(this);
                alipayPay.pay(WebBaseActivity.this, subject, body, price,
                        partner, seller, rsaPrivate, rsaPublic, notifyurl,
                        callbackurl, outtradeno);
            } else if ("giftMoney".equals(action)) {
                if (jsonObject.has("gm")) {

                    // 发通知
                    Intent broadIntent = new Intent(
                            StaticNotification.GIFT_MONEY_CHANGE);
                    Bundle bundle = new Bundle();
                    // "gm" is converted to a string and parsed as a double, then broadcast under
                    // GIFT_MONEY_CHANGE inside a "bundle" extra.
                    bundle.putDouble("money", Double.parseDouble(StringUtil
                            .nullToString(jsonObject.get("gm"))));
                    broadIntent.putExtra("bundle", bundle);
                    sendBroadcast(broadIntent);

                }
            } else if ("doGotoGiftMoney".equals(action)) {
                Intent intent = new Intent(WebBaseActivity.this,
                        GiftMoneyListActivity.class);
                startActivity(intent);
                // Starts the gift money list and then closes this screen.
                ScreenManager.getScreenManager().popActivity(
                        WebBaseActivity.this);
            } else if ("doShowShare".equals(action)) {

                if (onShareCallback != null) {
                    onShareCallback.showShare();
                }

            } else if ("doSetShare".equals(action)) {
                String pic = jsonObject.getString("pic");
                String name = jsonObject.getString("name");
                onShareCallback.setShare(pic, name);
            } else if ("isShowNavShare".equals(action)) {
                String pic = jsonObject.getString("pic");
                String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");
                String isShowShare = jsonObject.getString("isShowShare");
                onShareCallback.isShowNavShare(name, pic, url, isShowShare);
            } else if ("doGotoShopDetail".equals(action)) {
                String shopcardid = jsonObject.getString("shopcardid");
                Intent intent = new Intent(WebBaseActivity.this,
                        ShopDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("shopid", shopcardid);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if ("shopCardDetail".equals(action)) {
                String shopcardid = jsonObject.getString("shopcardid");
                Intent intent = new Intent(WebBaseActivity.this,
                        ShopCardDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("shopcardid", shopcardid);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if ("doPayHelp".equals(action)) {
                Intent intent = new Intent(WebBaseActivity.this,
                        WebCommonActivity.class);
                Bundle bundle = new Bundle();
                // Opens a fixed help page, titled with the pay_help_text string, in
                // WebCommonActivity.
                bundle.putString("weburl",
                        "http://src.webapp.example/assets/payhelp.html");
                bundle.putString("title", mContext.getResources().getString(
                        R.string.pay_help_text));
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if ("doPayLimit".equals(action)) {
                Intent intent = new Intent(WebBaseActivity.this,
                        WebCommonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("weburl",
                        "http://src.webapp.example/assets/limittable.html");
                bundle.putString("title", mContext.getResources().getString(
                        R.string.check_sheet_text));
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if ("ToTopUp".equals(action)) {
                Intent intent = new Intent(WebBaseActivity.this,
                        PingAnQuickRechargeActivity.class);
                startActivity(intent);
            } else if ("doGetVersion".equals(action)) {
                // Uses element 1 of the version info array as appVersion.
                String appVersion = (SystemConfig.getVersionInfo(mContext))[1];
                // Returns early, so the page gets appVersion next to the usual status and result
                // fields.
                return "{\"status\":0,\"result\":\"" + mContext.getResources().getString(R.string.js_call_native_success) + "\",\"appVersion\":\"" + appVersion + "\"}";
            } else if ("doGetSystem".equals(action)) {
                return "{\"status\":0,\"result\":\"" + mContext.getResources().getString(R.string.js_call_native_success) + "\",\"system\":\"android\"}";
            } else if ("doOpenWeb".equals(action)) {
                String webUrl = jsonObject.getString("url");
                String title = jsonObject.getString("title");
                // An empty or absent URL opens nothing, but the call still returns status 0.
                if (null != webUrl && !"".equals(webUrl)) {
                    Intent intent = new Intent(WebBaseActivity.this,
                            WebCommonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", webUrl);
                    bundle.putString("title", title);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            } else if ("doGetPayType".equals(action)) {

            } else if ("AlertTouched".equals(action)) {
                // The dialog's title and text come from the "Title" and "ContentStr" keys, with a
                // single confirm button.
                DialogHelper.showDialog(
                        WebBaseActivity.this, jsonObject.getString("Title"),
                        jsonObject.getString("ContentStr"),
                        getResources().getString(R.string.confirm), null, null,
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            } else if ("CardBack".equals(action)) {
                // 调用原生页面
                int isFactorage = Integer.parseInt(jsonObject.getString("isFactorage"));
                double factorage = Double.parseDouble(jsonObject.getString("factorage"));
                // These values are discarded, but reading them still makes a missing key end the
                // call with status 1.
                jsonObject.getString("GetCardTime");
                jsonObject.getString("NewDate");
                double payMoney = Double.parseDouble(jsonObject.getString("PayMoney"));
                String cardName = jsonObject.getString("CardName");
                String cardNum = jsonObject.getString("CardNum");
                String shopName = jsonObject.getString("ShopName");
                String shopCardPicture = jsonObject.getString("ShopCardPicture");
                int memberCardID = Integer.parseInt(jsonObject.getString("memberCardID"));
                String cardDiscount = jsonObject.getString("CardDiscount");
                // 是否绑定了银行卡
                int isFillBankCardInfo = Integer.parseInt(jsonObject.getString("isFillBankCardInfo"));

                // Only the name, number, shop, discount, picture and id are filled; the card is
                // later passed as a Serializable to the refund screens.
                MemberCard memberCard = new MemberCard();
                memberCard.setCardName(cardName);
                memberCard.setCardNumber(cardNum);
                memberCard.setShopName(shopName);
                memberCard.setDiscount(cardDiscount);
                memberCard.setPic(shopCardPicture);
                memberCard.setCardId(memberCardID);

                // Stores the values and shows the refund prompt.
                cardBack(memberCard, factorage, payMoney, "backmoney", isFillBankCardInfo, isFactorage);
            }
        } catch (JSONException e) {
            // Shows a toast natively and also reports status 1 to the page.
            ResultToast.show(getApplicationContext(), getResources().getString(R.string.json_error), -1, 0);
            return "{\"status\":1,\"result\":\"" + mContext.getResources().getString(R.string.json_error) + "\"}";
        }
        // Reached by every action that did not return earlier, including unknown or empty ones.
        return "{\"status\":0,\"result\":\"" + mContext.getResources().getString(R.string.js_call_native_success) + "\"}";
    }

    /**
     * 卡片返现
     *
     * @param memberCard  卡片信息
     * @param factorage   手续费
     * @param payMoney    支付金额
     * @param fromactivity 从哪里进入的记录页
     */
    public void cardBack(MemberCard memberCard, double factorage, double payMoney, String fromactivity, int isFillBankCardInfo, int isFactorage) {
        // Each call overwrites the values from the previous one. The popup's confirm button reads
        // these fields rather than arguments.
        this.memberCard = memberCard;
        this.factorage = factorage;
        this.payMoney = payMoney;
        this.fromactivity = fromactivity;
        this.isFactorage = isFactorage;
        this.isFillBankCardInfo = isFillBankCardInfo;

        showCardBackPop();
    }

    /**
     * 展示提示线的弹出层
     */
    private void showCardBackPop() {

        // With a null card, nothing is shown, but the fields still hold the new values.
        if (memberCard != null) {
            backMoneyPopupWindow
                    .setAnimationStyle(R.style.popupAnimationChange);

            // Centres the full-screen popup over the view with id rootlayout.
            backMoneyPopupWindow.showAtLocation((View) findViewById(R.id.rootlayout),
                    Gravity.CENTER, 0, 0);
            backMoneyPopupWindow.update();
        }

    }

    private OpenCardReceiver openCardReceiver;

    /**
     * 开卡广播接收器
     */
    class OpenCardReceiver extends BroadcastReceiver {

        /**
         * Any broadcast with the open-card result action closes this screen, whatever its extras.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getScreenManager().popActivity(
                    WebBaseActivity.this);
        }

    }
}
