/*
 * Lists the member's recharge log entries and keeps their pay status current while a detail page
 * is open. initData fetches "/gold/rechargelog" and parses its "RechargeList" array into
 * rechargeList, the list PingAnRechargeRecordAdapter draws, or shows an empty picture when nothing
 * comes back. Tapping a row opens PingAnRechargeConfirmActivity on that entry's detail URL.
 * MessagePayStatus is registered for the local "com.renlenia.cardson.recharge.record" broadcast
 * from onCreate to onDestroy, and it updates the matching row when that screen reports a finished
 * or cancelled payment. A request or parse error shows a dialog whose dismissal closes the screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.PingAnRechargeRecordAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.PingAnRechargeRecord;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity：充值记录
 */
public class PingAnRechargeRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener{

    private TitleView title;

    private PullToRefreshView pullview;

    private PingAnRechargeRecordAdapter recharegeAdapter;

    private RelativeLayout layout_noBg;

    private ImageView iv_noBg;

    private ListViewCompat mListView;

    private ScrollStatus scrollStatus;

    private PingAnRechargeRecord pingAnRechargeRecord;
    
    private String TAG = "PingAnRechargeRecordActivity";

    /**
     * Shared with the adapter by reference, so changing it and calling notifyDataSetChanged is how
     * rows are redrawn.
     */
    private List<PingAnRechargeRecord> rechargeList = new ArrayList<PingAnRechargeRecord>();

    private boolean isClear = true;
    
    /**
     * This field, money and status hold the values of the last tapped row, used to build its
     * detail request.
     */
    private int goldRechargeLogID;
    
    private double money;
    
    private int status;
    
    private MessagePayStatus messagePayFinish;
    
    /**
     * setBillPayStatus writes only 1 or 2; 0 comes from the server data.
     */
    private final int PAY_RECORD_WAIT = 0;                  // 未支付
    private final int PAY_RECORD_CANCEL = 1;                // 流单
    private final int PAY_RECORD_SUCCESS = 2;               // 已支付
    
    /**
     * Receives the broadcasts from PingAnRechargeConfirmActivity; a missing goldRechargeLogID
     * extra reads as 0.
     */
    class MessagePayStatus extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int goldRechargeLogID = intent.getIntExtra("goldRechargeLogID", 0);
            String action = intent.getStringExtra("action");
            setBillPayStatus(goldRechargeLogID, action);
        }
    }
    
    /**
     * 支付结束后
     * 如果是钱包支付结束，则修改当前的状态
     * 如果是钱包支付取消，则修改成取消状态
     * @param goldRechargeLogID
     */
    public void setBillPayStatus(int goldRechargeLogID, String action) {
        // Searches the adapter's rows for the first one with this goldRechargeLogID and stops
        // there. "finish" sets status 2 and "cancel" sets status 1; any other action, or no
        // matching row, changes nothing. The list is redrawn only when the status actually
        // changes. Example: for id 57 with "finish", a row with id 57 and status 0 becomes 2 and
        // is redrawn, while a row already at 2 causes no redraw.
        for (int i = 0; i < recharegeAdapter.getCount(); i++) {
            PingAnRechargeRecord recordByID = (PingAnRechargeRecord) recharegeAdapter.getItem(i);
            if (recordByID == null) {
                continue;
            }
            if (goldRechargeLogID == recordByID.getGoldRechargeLogID()) {
                
                if ("finish".equals(action)) {
                    if (PAY_RECORD_SUCCESS != recordByID.getStatus()) {
                        recordByID.setStatus(PAY_RECORD_SUCCESS);
                        recharegeAdapter.notifyDataSetChanged();
                    }
                } else if ("cancel".equals(action)) {
                    if (PAY_RECORD_CANCEL != recordByID.getStatus()) {
                        recordByID.setStatus(PAY_RECORD_CANCEL);
                        recharegeAdapter.notifyDataSetChanged();
                    }
                }
                
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetTitleView(R.layout.title_normal);
        baseSetContentView(R.layout.pingan_consum_record);
        setLoading(R.drawable.normal_loading);
        
        initViews();
        
        initData();
        
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach it;
        // onDestroy unregisters it.
        messagePayFinish = new MessagePayStatus();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.recharge.record");
        LocalBroadcastManager.getInstance(this).registerReceiver(messagePayFinish, filter);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messagePayFinish);
    }
    
    private void initViews() {
        title = (TitleView) findViewById(R.id.title);
        title.setOnClickListener(this);
        title.setTitle(getResources().getString(R.string.text_rechange_record));
        title.showBack();

        layout_noBg = (RelativeLayout) findViewById(R.id.layout_noBg);

        iv_noBg = (ImageView) findViewById(R.id.iv_noBg);

        pullview = (PullToRefreshView) findViewById(R.id.pullView_pingan);

        pullview.setCanScroll(false);

        mListView = (ListViewCompat) findViewById(R.id.slidView_pingan);

        mListView.setItemCanScroll(true);

        mListView.setOnItemClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mListView.setLayoutParams(params);

        // One ScrollStatus object is shared by the adapter, the pull view and the list, so all
        // three see the same scroll state that onItemClick checks.
        scrollStatus = new ScrollStatus();

        recharegeAdapter = new PingAnRechargeRecordAdapter(PingAnRechargeRecordActivity.this,
                scrollStatus, mListView, rechargeList);

        mListView.setAdapter(recharegeAdapter);

        pullview.setOnHeaderRefreshListener(this);

        pullview.setOnFooterRefreshListener(this);

        pullview.setScrollStatus(scrollStatus);

        mListView.setScrollStatus(scrollStatus);        
    }

    private void initData() {
        showBgView();
        
        // The loading view from showBgView stays up until a success, an empty result or an error
        // hides it.
        RequestHelper.get(mContext, "/gold/rechargelog",
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("TAG", response.toString());

                        try {

                            // Status 0 is success; any other value is handled like an empty
                            // result.
                            int status = response.getInt("status");

                            if (status == 0) {

                                JSONArray array = response
                                        .getJSONArray("RechargeList");

                                if (array != null && array.length() > 0) {

                                    // fastjson maps each element of the array to a
                                    // PingAnRechargeRecord.
                                    List<PingAnRechargeRecord> list = JSON.parseArray(
                                            array.toString(),
                                            PingAnRechargeRecord.class);

                                    // With isClear at its initial true, rows are appended to what
                                    // rechargeList already holds; the list is emptied first only
                                    // when isClear is false.
                                    if (!isClear) {

                                        rechargeList.clear();
                                    }

                                    rechargeList.addAll(list);
                                    // Hides the loading view and the empty picture, and shows the
                                    // list.
                                    hideBgView();
                                    pullview.setVisibility(View.VISIBLE);

                                    layout_noBg.setVisibility(View.GONE);
                                    
                                    recharegeAdapter.notifyDataSetChanged();
                                } else {
                                    showNoRecords();
                                }
                            } else {
                                showNoRecords();
                            }
                        } catch (JSONException e) {

                            hideBgView();
                            
                            // A malformed response shows an error dialog, and dismissing it in any
                            // way closes this screen.
                            DialogHelper
                                    .showDialog(
                                            PingAnRechargeRecordActivity.this,
                                            getResources().getString(
                                                    R.string.prompt),
                                            getResources().getString(
                                                    R.string.json_error),
                                            getResources().getString(
                                                    R.string.confirm), null,
                                            null,
                                            new
                                            DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    ScreenManager
                                                    .getScreenManager()
                                                    .popActivity(
                                                            PingAnRechargeRecordActivity.this);
                                                }
                                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both refresh states of the pull view are completed before the error
                        // dialog, which closes the screen when dismissed.
                        pullview.onHeaderRefreshComplete();
                        pullview.onFooterRefreshComplete();
                        
                        hideBgView();
                        
                        DialogHelper.showDialog(PingAnRechargeRecordActivity.this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.load_data_error_text),
                                getResources().getString(R.string.confirm), null,
                                null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ScreenManager.getScreenManager().popActivity(
                                                PingAnRechargeRecordActivity.this);
                                    }
                                });
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, TAG, true);
    }

    /** Hides the loading view; with no rows shown yet, shows the empty records picture. */
    private void showNoRecords() {
        hideBgView();

        // 无充值记录
        if (recharegeAdapter.getCount() == 0) {
            pullview.setVisibility(View.GONE);
            layout_noBg.setVisibility(View.VISIBLE);
            iv_noBg.setBackgroundResource(R.drawable.no_recharge_record);
        }
    }

    @Override
    public void onClickEffective(View view) {
        switch (view.getId()) {
        case R.id.title:
            // The title view as a whole acts as the back control.
            ScreenManager.getScreenManager().popActivity(
                    PingAnRechargeRecordActivity.this);
            break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Stores the tapped row's id, money and status before its detail is opened.
        pingAnRechargeRecord = (PingAnRechargeRecord) recharegeAdapter.getItem(position);
        goldRechargeLogID = pingAnRechargeRecord.getGoldRechargeLogID();
        money = pingAnRechargeRecord.getMoney();
        status = pingAnRechargeRecord.getStatus();
        
        // 列表未滑动时，进入充值详情界面
        if (!scrollStatus.isHasScrolled() && mListView.getSlideStatus() == 0) {
            if (pingAnRechargeRecord != null) {
                Intent intent = new Intent(
                         PingAnRechargeRecordActivity.this, 
                         PingAnRechargeConfirmActivity.class);
                // The detail URL carries money, goldRechargeLogID, the platform and the second
                // element of SystemConfig.getVersionInfo. Example: money 100.0 and id 57 give
                // "?money=100.0&goldRechargeLogID=57&kbsystem=android&kbversion=" followed by that
                // version string.
                String url = "http://api.host.example/gold/rechargedetail"
                            +"?money=" + money
                            +"&goldRechargeLogID=" + goldRechargeLogID
                            +"&kbsystem=" + "android" 
                            +"&kbversion=" + SystemConfig.getVersionInfo(mContext)[1];
                Bundle bundle = new Bundle();
                // These three keys are the ones PingAnRechargeConfirmActivity.onCreate reads from
                // the "bundle" extra. The id lets its broadcasts find this row again.
                bundle.putInt("goldRechargeLogID", goldRechargeLogID);
                bundle.putString("weburl", url);
                bundle.putString("title",
                        mContext.getResources().getString(R.string.text_rechange_detail));
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        }
    }
}
