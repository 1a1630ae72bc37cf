/*
 * Hosts a recharge detail web page in a CustomWebView and bridges it to native code. The page URL,
 * title text and goldRechargeLogID come from the "bundle" extra. The page calls the "card"
 * JavaScript object to retitle the bar, open a shop card and report the wallet payment result, and
 * each call is posted to the shared handler so views change on the main thread. A reported
 * success, or a confirmed JavaScript dialog, is broadcast locally with goldRechargeLogID so
 * PingAnRechargeRecordActivity can update that row. Leaving through the back area or the back key
 * after a success may first lead the user through setting a pay password, using fragments swapped
 * into R.id.content.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlenia.cardson.fragment.PayPasswordCheckCodeFragment;
import com.renlenia.cardson.fragment.PayPasswordFragment;
import com.renlenia.cardson.fragment.PayPasswordRepeatFragment;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.interfaces.OnShareCallbackInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.CustomWebView;
import com.renlenia.cardson.view.ResultToast;
import com.umeng.socialize.media.UMImage;

public class PingAnRechargeConfirmActivity extends WebBaseActivity implements
        OnShareCallbackInterface, OnPayPasswordInterface {
    

    private View backlayout;
    private View nextlayout;
    
    private ImageView nexttext;
    
    private View isSetPassWord;
    
    private PopupWindow popupWindowPassWord;

    /**
     * Share panel. setPopupwindowData rebuilds it whenever share data arrives, and it stays null
     * until then, so showShare does nothing before the page supplies share data.
     */
    private CustomPopWindow popupWindow;

    private TextView mytext;

    /**
     * Title from the launching bundle; changeTitle(0) puts it back on the bar.
     */
    private String title;

    /**
     * Starts as the "weburl" bundle value and is loaded once in onCreate. isShowNavShare
     * overwrites it with the page's share URL, which afterwards only the share panel uses.
     */
    private String webUrl;

    private String shareName;

    private String sharePic;
    
    private PayPasswordFragment payPasswordFragment;

    private PayPasswordRepeatFragment payPasswordRepeatFragment;

    private PayPasswordCheckCodeFragment checkCodeFragment;
    
    /**
     * Recharge log entry this page is for. It is sent with every broadcast so the record list
     * updates only that row, and it reads as 0 if the bundle has no such key.
     */
    private int goldRechargeLogID;
    
    /**
     * Most recently created instance, reachable from other screens. It is cleared on destroy only
     * if it still points here, so an older instance destroyed later does not wipe a newer one.
     */
    public static PingAnRechargeConfirmActivity instance;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.web_common);

        baseSetTitleView(R.layout.title_web_common);
        
        baseSetTotalScreenView(R.layout.add_fragment_layout);
        
        instance = this;

        Intent intent = this.getIntent();

        // Requires the launcher to put a "bundle" extra, as
        // PingAnRechargeRecordActivity.onItemClick does; without it getBundleExtra returns null
        // and the next line throws.
        Bundle bundle = intent.getBundleExtra("bundle");
        webUrl = bundle.getString("weburl");
        title = bundle.getString("title");
        goldRechargeLogID = bundle.getInt("goldRechargeLogID");

        setLoading(R.drawable.pet_anim);

        showBgView();

        setOnShareCallback(this);

        mytext = (TextView) findViewById(R.id.mytext);

        // With no title in the bundle, the bar is left as it is until the page calls setValue.
        if (title != null) {
            mytext.setText(title);
        }

        backlayout = findViewById(R.id.backlayout);

        nextlayout = findViewById(R.id.nextlayout);

        backlayout.setOnClickListener(this);
        nextlayout.setOnClickListener(this);

        nexttext = (ImageView) findViewById(R.id.nexttext);

        webView = (CustomWebView) findViewById(R.id.pullrefreshwebview);

        webView.setCallback(this);

        webView.setVisibility(View.VISIBLE);

        // JavaScript interface methods are called off the main thread, so each one posts its work
        // to handler instead of touching views. Posted Runnables run directly and never reach
        // handler.handleMessage, so they do not change share visibility.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void setValue(final String title, String url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mytext.setText(title);
                    }
                });
            }

            @JavascriptInterface
            public void cardDetail(final String shopCardId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                PingAnRechargeConfirmActivity.this,
                                ShopCardDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Concatenating with "" turns a null id into the text "null" rather than
                        // storing null.
                        bundle.putString("shopcardid", shopCardId + "");
                        intent.putExtra("bundle", bundle);
                        PingAnRechargeConfirmActivity.this
                                .startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            // 钱包支付结束后返回的值  
            public void setPayResult(final int result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        actionStatus = result;
                        // Puts the bundle title back on the bar.
                        changeTitle(0);
                        Log.d("-------", actionStatus + "");
                        if (actionStatus == ACTION_STATUS_SUCCESS) {
                            // 平安充值，支付成功，则向记录页面发送broadcast(finish)。
                            Intent broadIntent = new Intent(
                                    "com.renlenia.cardson.recharge.record");
                            // The action string and the goldRechargeLogID extra are what
                            // PingAnRechargeRecordActivity.MessagePayStatus reads; "finish" makes
                            // it mark that row paid (status 2).
                            broadIntent.putExtra("goldRechargeLogID",
                                    goldRechargeLogID);
                            broadIntent.putExtra("action", "finish");
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(broadIntent);
                        }
                    }
                });
            }

        }, "card");

        // Loaded after the interface is added, so the "card" object is present on this page load.
        webView.loadUrl(webUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClickEffective(View v) {
        // The back area goes through goToSetPassWord, the same path as the back key; the share
        // area opens the share panel.
        switch (v.getId()) {
        case R.id.backlayout:
            goToSetPassWord();
            break;
        case R.id.nextlayout:
            showShare();
            break;

        default:
            break;
        }
    }

    /**
     * Decides how to leave. After an unsuccessful or unreported payment, only this screen closes.
     * After a success the earlier recharge screens are finished too, but if the member has no pay
     * password (flag 0) the user is first asked whether to set one. Example: actionStatus 1 and
     * flag 0 show the dialog, and choosing to set one opens PayPasswordFragment while this screen
     * stays open.
     */
    private void goToSetPassWord() {
        if (actionStatus == ACTION_STATUS_SUCCESS) {
            // 判断是否已经设置过安全密码
            if (Constant.member.getIsSetPayPasswd() == 0) {
                DialogHelper.showConfirmDialog(
                        PingAnRechargeConfirmActivity.this,
                        getResources().getString(R.string.prompt),
                        getResources().getString(R.string.pay_pwd_no_set_prompt),
                        getResources().getString(R.string.pay_pwd_goto_set_prompt), 
                        getResources().getString(R.string.pay_pwd_cancen_set_prompt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPayPasswordFragment("", "setpaypwd");
                                dialog.dismiss();
                            }
                        }, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Declining closes this screen and any still-alive earlier
                                // recharge screens, the same as the branch where a password
                                // already exists.
                                ScreenManager.getScreenManager()
                                        .popActivity(PingAnRechargeConfirmActivity.this);
                                if (PingAnQuickRechargeActivity.instance != null) {
                                    PingAnQuickRechargeActivity.instance.finish();
                                }
                                if (PingAnRechargeActivity.instance != null) {
                                    PingAnRechargeActivity.instance.finish();
                                }
                            }
                        }, 
                        null, 
                        null, 
                        false, true, 0);
            } else {

                ScreenManager.getScreenManager().popActivity(
                        PingAnRechargeConfirmActivity.this);
                
                if (PingAnQuickRechargeActivity.instance != null) {
                    PingAnQuickRechargeActivity.instance.finish();
                }
                if (PingAnRechargeActivity.instance != null) {
                    PingAnRechargeActivity.instance.finish();
                }
            }
        } else {

            // Without a reported success, including the default 0 before the page calls
            // setPayResult, only this screen is closed.
            ScreenManager.getScreenManager().popActivity(
                    PingAnRechargeConfirmActivity.this);
        }
    }
    
    /**
     * 打开设置支付密码页面
     */
    private void showPayPasswordFragment(String oldPayPwd, String action) {
        // Each password step replaces whatever is in R.id.content and is pushed on the back stack.
        // The fragment reference is kept so setPayPassword can dismiss it.
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        payPasswordFragment = new PayPasswordFragment();
        payPasswordFragment.setmContext(this.mContext);
        payPasswordFragment.setOldPayPwd(oldPayPwd);
        payPasswordFragment.setAction(action);
        
        transaction.replace(R.id.content, payPasswordFragment);
        transaction.addToBackStack(null);
        // 提交事务
        transaction.commit();
    }

    @Override
    public void setPayPassword(String oldPayPasswd, String payPasswd, String checkCode, String action) {
        // Marks the member as having a pay password (2); goToSetPassWord only prompts for 0, so
        // later exits skip the prompt.
        Constant.member.setIsSetPayPasswd(2);
        ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_pay_pwd_set_success), -1, 0);
        
        // Each of the three password fragments created during this flow is dismissed; any never
        // created is still null and is skipped.
        if (payPasswordFragment != null) {
            payPasswordFragment.dismiss();
        }

        if (payPasswordRepeatFragment != null) {
            payPasswordRepeatFragment.dismiss();
        }
        
        if (checkCodeFragment != null) {
            checkCodeFragment.dismiss();
        }
    }

    @Override
    public void repeatPayPassword(String newPayPwd, String oldPayPwd, String action) {
        // Second step: the new fragment gets the first entry (newPayPwd) as its previous password,
        // along with oldPayPwd and action.
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 替换 fragment
        payPasswordRepeatFragment = new PayPasswordRepeatFragment();
        payPasswordRepeatFragment.setmContext(PingAnRechargeConfirmActivity.this.mContext);
        payPasswordRepeatFragment.setPreviousPwd(newPayPwd);
        payPasswordRepeatFragment.setOldPayPwd(oldPayPwd);
        payPasswordRepeatFragment.setAction(action);
        
        transaction.replace(R.id.content, payPasswordRepeatFragment);
        transaction.addToBackStack(null);
        // 提交事务
        transaction.commit();
    }

    // 暂不实现
    @Override
    public void checkOldPayPassword(String oldPayPwd) {
        
    }

    // 暂不实现
    @Override
    public void inputOldPayPassword() {
        
    }

    // 暂不实现
    @Override
    public void findPayPassword() {
        
    }
    
    /**
     * 用其他方式找回密码
     */
    @Override
    public void openFindPayPasswordByOtherMethod() {
        Intent intent=new Intent(PingAnRechargeConfirmActivity.this, 
                PasswordFindOtherMethodActivity.class);
        startActivity(intent);
    }
    
    /**
     * 点击android键盘外的屏幕区域，关闭android默认键盘的拦截
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard when a view has focus, and the
        // hide call's result is returned instead of the default handling. With no focused view,
        // the touch goes to the default handling.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void showShare() {
        // runOnUiThread lets callers on any thread use this. The panel appears only once setShare
        // or isShowNavShare has built it and a share name is known, and exceptions from showing it
        // are caught and logged.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (popupWindow != null && shareName != null) {
                        popupWindow
                                .showPopupwindow(findViewById(R.id.rootlayout));
                    }
                } catch (Exception e) {
                    Log.e("WebCommonActivity", "activity has destroyed");
                }
            }
        });
    }

    private void setPopupwindowData() {

        // A new panel is built on each call, so the latest webUrl, shareName and sharePic replace
        // any earlier ones.
        popupWindow = new CustomPopWindow(PingAnRechargeConfirmActivity.this);

        popupWindow.setShareContent(webUrl, shareName, webUrl, new UMImage(
                PingAnRechargeConfirmActivity.this, sharePic));

    }

    @Override
    public void setShare(String pic, String name) {
        shareName = name;
        sharePic = pic;
        setPopupwindowData();
    }

    @Override
    public void isShowNavShare(String name, String pic, String url,
            String isShowShare) {
        // Fields are stored on the caller's thread, then visibility is handed to handler as a
        // Message so views change on the main thread.
        shareName = name;
        sharePic = pic;
        webUrl = url;

        Message msg = new Message();
        msg.obj = isShowShare;
        handler.sendMessage(msg);
    }

    /**
     * Created with the main thread's Looper during activity construction. It runs the Runnables
     * posted by the JavaScript interface and handles the share visibility messages from
     * isShowNavShare.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            String isShowShare = (String) msg.obj;

            // Only the exact string "true" shows the share area; null or any other value hides it.
            // The panel is then rebuilt with the data isShowNavShare stored.
            if ("true".equals(isShowShare)) {
                nextlayout.setVisibility(View.VISIBLE);
            } else {
                nextlayout.setVisibility(View.GONE);
            }

            setPopupwindowData();

        }
    };

    @Override
    public void showJsConfirm(String message, String url, final JsResult result, final WebView webView) {
        DialogHelper.showConfirmDialog(
                PingAnRechargeConfirmActivity.this, 
                getResources().getString(R.string.prompt), 
                message, 
                getResources().getString(R.string.confirm), 
                getResources().getString(R.string.cancel),  
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 平安充值，用户取消订单：调用网页取消订单事件，本地再次修改账单状态。
                        result.confirm();
                        
                        // 调用取消订单网页事件（只更改网页状态）
                        webView.loadUrl("javascript:cancelorder()");
                        
                        // 发送广播,更改账单状态（只更改本地状态） 
                        Intent broadIntent = new Intent(
                                "com.renlenia.cardson.recharge.record");
                        broadIntent.putExtra("goldRechargeLogID",
                                goldRechargeLogID);
                        broadIntent.putExtra("action", "cancel");
                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(broadIntent);
                        dialog.dismiss();
                    }
                }, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The JsResult is answered on both paths, as the page's confirm() call
                        // waits for an answer.
                        result.cancel();
                        dialog.dismiss();
                    }
                }, 
                null, 
                null,
                false, true, 0);
    }

    /**
     * 改变标题栏文本
     */
    @Override
    public void changeTitle(int page) {
        // 0 shows the bundle title and 1 the pay title string; any other value leaves the bar as
        // it is.
        if (page == 0) {
            mytext.setText(title);
        } else if (page == 1) {
            mytext.setText(getResources().getString(R.string.pay_title));
        }
    }

    @Override
    public void showLoading(String showText) {
        
    }

    @Override
    public void hidelLoading() {
        
    }

    /**
     * 设置页面进入短信校验密码页面
     */
    @Override
    public void startCheckCodeInputFragment(String payPassword, String oldPayPwd, String action) {
        // SMS code step. It takes the chosen password, oldPayPwd and action, plus the phone number
        // stored on Constant.member.
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        checkCodeFragment = new PayPasswordCheckCodeFragment();
        checkCodeFragment.setPhone(Constant.member.getMemberTelphone());
        checkCodeFragment.setPayPassword(payPassword);
        checkCodeFragment.setOldPayPwd(oldPayPwd);
        checkCodeFragment.setAction(action);
        
        transaction.replace(R.id.content, checkCodeFragment);
        transaction.addToBackStack(null);
        // 提交事务
        transaction.commit();
    }
    
    /**
     * Last result reported by the page through setPayResult. Until then it holds Java's default 0,
     * which equals ACTION_STATUS_FAILURE.
     */
    private int actionStatus;  // 钱包支付状态
    private final int ACTION_STATUS_INIT = -1;       // 进入
    private final int ACTION_STATUS_FAILURE = 0;     // 支付失败
    private final int ACTION_STATUS_SUCCESS = 1;     // 支付成功

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through goToSetPassWord, so default back
        // handling never runs; exceptions are logged and swallowed. Other keys return false as
        // unhandled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            try {

                goToSetPassWord();
            } catch (Exception e) {
                Log.e("PingAnRechargeConfirmActivity", "onKeyDown error");
            }

            return true;
        }
        return false;
    }
}
