/*
 * Shows the user's bills in a single MessageBillView, which starts loading as soon as the page is
 * created. The view gets an OprateChildAction, through which it asks by broadcast for the unread
 * badge to be reduced. After the view is set up, four receivers are registered: one opens the card
 * confirmation page, one closes this page once a card is opened, one passes bill payment status
 * updates to the view, and one tells the view its list is empty. onDestroy releases the view and
 * then unregisters all four receivers.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.view.MessageBillView;
import com.renlenia.cardson.view.TitleView;

/**
 * 我的账单
 *
 */
public class MineBillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleView title;
    private MessageBillView billview;
    private GotoOpenCardConfirmReceiver gotoOpenCardConfirmReceiver;
    private OpenCardReceiver openCardReceiver;
    private MessagePayStatus messagePayFinish;
    private EmptyReceiver emptyReceiver;
    private OprateChildAction childAction;

    /**
     * Unlike the message center's version, this one touches no view; it broadcasts
     * REDUCE_BADGE_RECEIVER and leaves the badge to whoever receives it.
     */
    public class OprateChildAction {

        public void showCircle() {
            Intent intent = new Intent(StaticNotification.REDUCE_BADGE_RECEIVER);
            // Sent with no extras, so every call carries the same request.
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billview != null) {
            billview.destroy();
        }
        unregisterReceiver(gotoOpenCardConfirmReceiver);
        unregisterReceiver(openCardReceiver);
        unregisterReceiver(messagePayFinish);
        unregisterReceiver(emptyReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.baseSetContentView(R.layout.activity_minebill);
        this.baseSetTitleView(R.layout.title_normal);
        childAction = new OprateChildAction();
        billview = (MessageBillView) this.findViewById(R.id.messagebill);
        billview.setActivity(MineBillActivity.this);
        billview.setChildAction(childAction);
        // Loads at once, because there are no tabs whose click would trigger loading.
        billview.loadDataIfNull();
        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(this.getResources().getString(R.string.mine_bill_text));
        title.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popActivity(MineBillActivity.this);
            }
        });
        // Runs last, after billview is set, because the pay-status and empty receivers call into
        // billview.
        registerReceiver();
    }

    /**
     * Registers the open-card, pay-status and empty-list broadcast receivers.
     */
    private void registerReceiver() {
        // This no-argument method is a separate overload from Context.registerReceiver(receiver,
        // filter), which it calls once for each receiver and filter.
        gotoOpenCardConfirmReceiver = new GotoOpenCardConfirmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlenia.cardson.goto.open.card.confirm");
        registerReceiver(gotoOpenCardConfirmReceiver, intentFilter);
        openCardReceiver = new OpenCardReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.renlenia.cardson.open.card.result");
        registerReceiver(openCardReceiver, intentFilter2);
        messagePayFinish = new MessagePayStatus();
        IntentFilter intentFilter3 = new IntentFilter();
        // This action name comes from StaticNotification, while the other three are literals
        // shared with MessageActivity.
        intentFilter3.addAction(StaticNotification.MESSAGE_BILL_PAY_STATUS);
        registerReceiver(messagePayFinish, intentFilter3);
        emptyReceiver = new EmptyReceiver();
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("com.renlenia.cardson.message.empty");
        // Each receiver registered here must be matched by an unregisterReceiver call in
        // onDestroy.
        registerReceiver(emptyReceiver, intentFilter4);

    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /* (non-Javadoc)
     * @see com.renlenia.cardson.BaseActivity#onClickEffective(android.view.View)
     */
    @Override
    public void onClickEffective(View v) {
    }

    /**
     * 确认开卡页跳转广播接收器
     */
    class GotoOpenCardConfirmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the received bundle unchanged to the card confirmation page, as the message
            // center does.
            Intent intent1 = new Intent(MineBillActivity.this, OpenCardConfirmActivity.class);
            Bundle bundle = intent.getBundleExtra("bundle");
            intent1.putExtra("bundle", bundle);
            startActivity(intent1);
        }
    }

    /**
     * 开卡完成广播接收器
     */
    class OpenCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once a card has been opened, the bill page closes itself.
            ScreenManager.getScreenManager().popActivity(MineBillActivity.this);
        }

    }

    class MessagePayStatus extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras go to setBillPayStatus as they are, and each is null when the sender
            // omits it.
            String payorderid = intent.getStringExtra("payorderid");
            String action = intent.getStringExtra("action");
            billview.setBillPayStatus(payorderid, action);
        }
    }

    class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String messagetype = intent.getStringExtra("messagetype");
            // Only the "bill" type applies here; "system" and "recommend" are handled by
            // MessageActivity's receiver for the same action.
            if ("bill".equals(messagetype)) {
                billview.dealEmpty();
            }
        }
    }
}
