/*
 * Message center with two tabs, system messages and recommended messages, each backed by its own
 * view in the layout. onCreate builds the tab indicators and wires both views to this activity and
 * to an OprateChildAction, which they use to refresh a tab's unread dot. It then registers three
 * broadcast receivers and simulates a click on the starting tab, so that view becomes visible and
 * loads its data. The receivers open the card confirmation page, close this page once a card is
 * opened, or tell one view that its list is empty. onStop cancels requests tagged with TAG, and
 * onDestroy releases both views and unregisters the receivers.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.MessageRecommendView;
import com.renlenia.cardson.view.MessageSystemView;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;

/**
 * 消息列表页
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleView title;
    private MessageSystemView systemview;
    private MessageRecommendView recommendview;
    /**
     * Index of the tab to open first, 0 for system and 1 for recommend; it stays 0 when the intent
     * has no bundle, and Bundle.getInt also returns 0 when the key is absent.
     */
    private int tabwhich = 0;
    private GotoOpenCardConfirmReceiver gotoOpenCardConfirmReceiver;
    private OpenCardReceiver openCardReceiver;
    private EmptyReceiver emptyReceiver;
    private TabWidget tabWidget;
    /**
     * Tag for requests made from this page; onStop cancels them by this tag.
     */
    private final String TAG = "MessageActivity";
    private OprateChildAction childAction;

    /**
     * Passed to both message views so they can ask the activity to refresh a tab's unread dot.
     */
    public class OprateChildAction {

        /**
         * Reads the tab's unread count from PushMessageProxy and shows the tab's circle view when
         * the count is nonzero, hiding it when the count is zero. selectWhich is passed only to
         * the system count, and an index other than 0 or 1 changes nothing.
         */
        public void showCircle(int tabwhich, String selectWhich) {
            try {
                if (tabwhich == 0) {
                    if (PushMessageProxy.getInstance().getMessageSystemCount(mContext, selectWhich) != 0) {
                        tabWidget.getChildTabViewAt(0).findViewById(R.id.circle).setVisibility(View.VISIBLE);
                    } else {
                        tabWidget.getChildTabViewAt(0).findViewById(R.id.circle).setVisibility(View.GONE);
                    }
                }
                if (tabwhich == 1) {
                    if (PushMessageProxy.getInstance().getMessageRecommendCount(mContext) != 0) {
                        tabWidget.getChildTabViewAt(1).findViewById(R.id.circle).setVisibility(View.VISIBLE);
                    } else {
                        tabWidget.getChildTabViewAt(1).findViewById(R.id.circle).setVisibility(View.GONE);
                    }
                }
            } catch (SQLException e) {
                // A database error leaves the dot as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This runs on every stop, so tagged requests are cancelled whenever the page leaves the
        // screen, not only when it is destroyed.
        RequestHelper.cancelRequest(mContext, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (systemview != null) {
            systemview.destroy();
        }
        if (recommendview != null) {
            recommendview.destroy();
        }
        // Each receiver registered in onCreate is unregistered here, one call per receiver.
        unregisterReceiver(gotoOpenCardConfirmReceiver);
        unregisterReceiver(openCardReceiver);
        unregisterReceiver(emptyReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.baseSetContentView(R.layout.message);
        baseSetTitleView(R.layout.title_normal);
        // Created before setTabs, because setTabs hands it to both views.
        childAction = new OprateChildAction();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            this.tabwhich = bundle.getInt("tabwhich");
        }
        tabWidget = (TabWidget) findViewById(R.id.tabwidget);
        tabWidget.setStripEnabled(false);
        // Must come after tabWidget is assigned, because addTab adds the indicators to it.
        setTabs();
        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.message_center_title));
        title.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popActivity(MessageActivity.this);
            }
        });
        gotoOpenCardConfirmReceiver = new GotoOpenCardConfirmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlenia.cardson.goto.open.card.confirm");
        registerReceiver(gotoOpenCardConfirmReceiver, intentFilter);
        openCardReceiver = new OpenCardReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.renlenia.cardson.open.card.result");
        registerReceiver(openCardReceiver, intentFilter2);
        emptyReceiver = new EmptyReceiver();
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.renlenia.cardson.message.empty");
        registerReceiver(emptyReceiver, intentFilter3);

        // Sets both tabs' dots from the stored counts at startup, with "local" as the system
        // selector.
        childAction.showCircle(0, "local");
        childAction.showCircle(1, "local");

        // Reuses the tab click handler to show the starting tab and trigger its loadDataIfNull. A
        // tabwhich other than 0 or 1 matches neither branch, so no view is shown or loaded.
        mTabClickListener.onClick(tabWidget.getChildTabViewAt(tabwhich));

    }

    private void setTabs() {
        systemview = (MessageSystemView) this.findViewById(R.id.messagesystem);
        recommendview = (MessageRecommendView) this.findViewById(R.id.messagerecommend);
        systemview.setActivity(MessageActivity.this);
        recommendview.setActivity(MessageActivity.this);
        systemview.setChildAction(childAction);
        recommendview.setChildAction(childAction);
        // The system indicator is added first, so child 0 is system and child 1 is recommend,
        // which is the order mTabClickListener relies on.
        addTab(R.string.message_type_system, R.drawable.tab_message_system_bg);
        addTab(R.string.message_type_recommend, R.drawable.tab_message_recommend_bg);
        tabWidget.setCurrentTab(tabwhich);
    }

    private void addTab(int labelId, int drawableId) {
        // Inflated without a parent, because TabWidget.addView attaches it below.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_message, null, false);
        TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.messagetitle);
        tabTitle.setText(mContext.getResources().getString(labelId));
        ImageView tabimage = (ImageView) tabIndicator.findViewById(R.id.favouriteimage);
        tabimage.setImageResource(drawableId);
        tabWidget.addView(tabIndicator);
        // TabWidget.addView sets its own click listener on each child, so setting this one
        // afterwards replaces it and routes clicks through mTabClickListener.
        tabIndicator.setOnClickListener(mTabClickListener);
    }

    /**
     * Switches between the system and recommend message views.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            // As a field initializer this listener exists before onCreate runs, so addTab can
            // attach it. It reads tabWidget only at click time, after onCreate has set it, and
            // matches the clicked view by identity.
            if (paramView == tabWidget.getChildAt(0)) {
                tabWidget.setCurrentTab(0);
                systemview.setVisibility(View.VISIBLE);
                recommendview.setVisibility(View.GONE);
                systemview.loadDataIfNull();
            } else if (paramView == tabWidget.getChildAt(1)) {
                tabWidget.setCurrentTab(1);
                systemview.setVisibility(View.GONE);
                recommendview.setVisibility(View.VISIBLE);
                recommendview.loadDataIfNull();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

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
            // Forwards the received bundle unchanged to the card confirmation page; the message
            // center stays open underneath it.
            Intent intent1 = new Intent(MessageActivity.this, OpenCardConfirmActivity.class);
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
            // Once a card has been opened, the message center closes itself.
            ScreenManager.getScreenManager().popActivity(MessageActivity.this);
        }

    }

    class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "system" and "recommend" types are handled. Any other type, such as "bill",
            // is ignored here; MineBillActivity handles "bill" on the same action.
            String messagetype = intent.getStringExtra("messagetype");
            if ("system".equals(messagetype)) {
                systemview.dealEmpty();
            } else if ("recommend".equals(messagetype)) {
                recommendview.dealEmpty();
            }
        }
    }

}
