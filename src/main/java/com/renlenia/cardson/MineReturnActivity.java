/*
 * Shows the user's returned-money and received-money records as two tabs, with a withdrawable
 * balance and a cash-out button. setTabs adds two tab indicators whose clicks show one child view,
 * hide the other and ask it to load data. The child views send totals back through the shared
 * OprateChildAction, which fills the tab indicators and the balance and stores the balance and
 * minimum used by the cash-out check. A registered broadcast receiver makes both child views
 * reload when the matching action arrives, and onDestroy unregisters it.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.MoneyBackView;
import com.renlenia.cardson.view.MoneyGetView;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

public class MineReturnActivity extends BaseActivity {

    private View backlayout, nextlayout;
    private TextView mytext;
    private TabWidget tabWidget;
    private TitleView title;
    /**
     * Index of the tab selected at startup; 0 picks the returned-money tab.
     */
    private int tabwhich = 0;
    private MoneyBackView backView;
    private MoneyGetView getView;

    // 提现成功广播接收
    private GetMoneySuccessReceiver getMoneySuccessReceiver;
    // 子控件 观察者
    private OprateChildAction childAction;

    private TextView tvcarriedmoney;// 可提现金额显示
    /**
     * Set only by OprateChildAction.getBackMoney, so it stays 0 and cash-out is refused until a
     * child view reports a balance.
     */
    private double CarriedMoney = 0;// 可提现金额

    private ImageView ivgetcash;
    private CustomConfirmDialog.Builder builder;
    /**
     * Default minimum for cash-out; a child view may replace it unless it passes -5.
     */
    private int minmoney = 500;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(getMoneySuccessReceiver);
        ResultToast.cancelToast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_minereturn);
        baseSetTitleView(R.layout.title_gift_money);

        // 初始化观察者
        childAction = new OprateChildAction();

        tvcarriedmoney = (TextView) findViewById(R.id.can_get_balance_money);

        mytext = (TextView) findViewById(R.id.mytext);
        mytext.setText(getResources().getString(R.string.mine_return_text));

        backlayout = findViewById(R.id.backlayout);
        nextlayout = findViewById(R.id.nextlayout);
        backlayout.setOnClickListener(this);
        nextlayout.setOnClickListener(this);

        nextlayout.setVisibility(View.VISIBLE);

        ivgetcash = (ImageView) findViewById(R.id.ivgetcash);
        ivgetcash.setOnClickListener(this);

        tabWidget = (TabWidget) findViewById(R.id.tabwidget);
        tabWidget.setStripEnabled(false);

        // Must run before the tab click below, because the listener compares against the tab
        // children and uses backView and getView, which are all set up here.
        setTabs();

        // 切换到当前tab,就显示哪个
        mTabClickListener.onClick(tabWidget.getChildTabViewAt(tabwhich));

        // 提现成功广播
        IntentFilter filter = new IntentFilter();
        getMoneySuccessReceiver = new GetMoneySuccessReceiver();
        filter = new IntentFilter();
        // When this action is broadcast, GetMoneySuccessReceiver reloads both child views.
        filter.addAction("com.renlenia.cardson.card.getmoney.success");
        registerReceiver(getMoneySuccessReceiver, filter);

    }

    private void setTabs() {

        backView = (MoneyBackView) findViewById(R.id.backView);
        getView = (MoneyGetView) findViewById(R.id.getView);

        // Both child views share one observer, so either one can update the header totals and the
        // cash-out limits.
        backView.setChildAction(childAction);
        getView.setChildAction(childAction);

        addTab1(R.string.money_back_text, R.drawable.tab_myreturn_back_bg,
                R.drawable.tab_myreturn_backmoney_sign);
        addTab2(R.string.money_get_text, R.drawable.tab_myreturn_get_bg,
                R.drawable.tab_myreturn_getmoney_sign);
        // Only highlights the first tab; the views are shown or hidden by the listener call in
        // onCreate.
        tabWidget.setCurrentTab(0);
    }

    /**
     * addTab1 and addTab2 differ only in the layout they inflate; because addTab1 is called first,
     * its indicator is child 0, which getBackMoney and the click listener depend on.
     */
    private void addTab1(int returntitle, int returnimage,
                         int returnmoneysign) {
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_minereturn1, null, false);

        TextView tabTitle = (TextView) tabIndicator
                .findViewById(R.id.returntitle);
        tabTitle.setText(mContext.getResources().getString(returntitle));
        ImageView tabimage = (ImageView) tabIndicator
                .findViewById(R.id.returnimage);
        tabimage.setImageResource(returnimage);

        ImageView tabmoneysignimage = (ImageView) tabIndicator
                .findViewById(R.id.tab_money_unclick);
        tabmoneysignimage.setImageResource(returnmoneysign);

        tabWidget.addView(tabIndicator);
        tabIndicator.setOnClickListener(mTabClickListener);
    }

    private void addTab2(int returntitle, int returnimage,
                         int returnmoneysign) {
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_minereturn2, null, false);

        TextView tabTitle = (TextView) tabIndicator
                .findViewById(R.id.returntitle);
        tabTitle.setText(mContext.getResources().getString(returntitle));
        ImageView tabimage = (ImageView) tabIndicator
                .findViewById(R.id.returnimage);
        tabimage.setImageResource(returnimage);

        ImageView tabmoneysignimage = (ImageView) tabIndicator
                .findViewById(R.id.tab_money_unclick);
        tabmoneysignimage.setImageResource(returnmoneysign);

        tabWidget.addView(tabIndicator);
        tabIndicator.setOnClickListener(mTabClickListener);
    }

    /**
     * Picks the tab by comparing the clicked view with tab children 0 and 1; any other view does
     * nothing.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tabWidget.getChildAt(0)) {
                // 回款
                tabWidget.setCurrentTab(0);
                backView.setVisibility(View.VISIBLE);
                getView.setVisibility(View.GONE);
                backView.loadDataIfNull();
            } else if (v == tabWidget.getChildAt(1)) {
                tabWidget.setCurrentTab(1);
                // 收款
                getView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.GONE);
                getView.loadDataIfNull();
            }
        }

    };

    /**
     * Refreshes both lists after a successful cash-out, not just the one that is visible.
     */
    class GetMoneySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            backView.reloadData();
            getView.reloadData();
        }
    }

    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            case R.id.ivgetcash:

                // The balance must be strictly above the minimum: with minmoney 500, a balance of
                // 500 is refused and 500.01 goes on to the bank list.
                if (CarriedMoney <= minmoney) {
                    // The message is built from two string resources placed around the minimum
                    // amount.
                    ResultToast.show(mContext, getResources().getString(R.string.man_text) + minmoney + getResources().getString(R.string.no_get_cash_text), -1, 0);
                } else {
                    Intent intent = new Intent(MineReturnActivity.this,
                            MemberBankListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromactivity", "MineReturnActivity");
                    // The balance is sent as text inside a nested bundle stored under the key
                    // "bundle", for example 1234.5 becomes "1234.5".
                    bundle.putString("CarriedMoney", CarriedMoney + "");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }

                break;

            case R.id.backlayout:
                // Closes this screen through the shared ScreenManager.
                ScreenManager.getScreenManager().popActivity(this);
                break;
            case R.id.nextlayout:
                // 注册
                Intent intent = new Intent(MineReturnActivity.this,
                        ReturnMoneyRegActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }

    }

    // 子控件向父其同步数据 观察者
    public class OprateChildAction {
        /**
         * Finds each tab's amount field by tab index, shows all three amounts formatted by
         * subPointTwo, and stores the balance that the cash-out check uses.
         */
        public void getBackMoney(double backmoney, double getmoney,
                                 double carriedmoney, int minMoney) {
            TextView tvbackmoney = (TextView) tabWidget.getChildTabViewAt(0)
                    .findViewById(R.id.moneybackamount);
            TextView tvgetmoney = (TextView) tabWidget.getChildTabViewAt(1)
                    .findViewById(R.id.moneybackamount);
            tvbackmoney.setText(RegValidatorUtils.subPointTwo(backmoney) + "");
            tvgetmoney.setText(RegValidatorUtils.subPointTwo(getmoney) + "");
            tvcarriedmoney.setText(RegValidatorUtils.subPointTwo(carriedmoney) + "");

            CarriedMoney = carriedmoney;

            // -5 表示不修改最低提现金额
            if (minMoney != -5) {
                minmoney = minMoney;
            }

        }
    }

}
