/*
 * Shows the signed-in member's cards in a pull-to-refresh list. It swaps to a no-card layout when
 * there are none, shows a gift-money popup with a snow animation, and opens other screens from its
 * buttons. getUserCards asks the server through RequestHelper. A successful JSON list is parsed
 * off the UI thread by ResponseParserTask, placed in the adapter, and then written to the local
 * database by SaveTask. On a server error, bad JSON, a network failure or no request at all,
 * loadFromDB shows the stored copy, but only while the adapter is empty. init builds every view
 * and the adapter, and setChildAction must be called before clicks or getUserCards, which use
 * childAction without a null check.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.MemberCardDetailActivity;
import com.renlenia.cardson.PingAnCardDetailActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.SecureOpenCardActivity;
import com.renlenia.cardson.WebCommonActivity;
import com.renlenia.cardson.adapter.MemberCardAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps on list rows through onItemClick and is registered as the click listener of
 * several buttons, whose handling lives in onClickEffective.
 */
public class CardView extends BaseView implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "CardView";
    private View rootView;
    /**
     * Link back to MainActivity; stays null until setChildAction, and onClickEffective and
     * getUserCards dereference it directly.
     */
    private MainActivity.OprateChildAction childAction;

    public MainActivity.OprateChildAction getChildAction() {
        return childAction;
    }

    public void setChildAction(MainActivity.OprateChildAction childAction) {
        this.childAction = childAction;
    }

    /**
     * Every constructor ends in init, so the view tree, listeners and adapter exist whichever
     * constructor the framework or code uses.
     */
    public CardView(Context context) {
        super(context);
        init();
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private View gotomie;
    private View rl_card_peaca;
    private View nocardlayout;
    /**
     * Read once in init from SystemConfig: type decides whether rl_card_peaca shows in the no-card
     * state, type2 whether a header row is added to the list; later config changes do not reach an
     * existing view.
     */
    private int type;
    private int type2;
    private AnimationDrawable frameAnim;
    private View pinganView;
    private View pingan;

    public void init() {
        // Inflated with a null parent and then added with addView, so the layout's root layout_
        // attributes are not applied and addView's default parameters are used instead.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.card, null);
        type = SystemConfig.getShowType(mContext);
        // type2 must be read before initPullView runs at the end of init, because that method
        // decides on the header row from it.
        type2 = SystemConfig.getShowType2(mContext);
        this.addView(rootView);
        // These lookups only work after addView has attached the inflated tree to this view.
        gotomie = this.findViewById(R.id.gotomie);
        rl_card_peaca = this.findViewById(R.id.rl_card_peaca);
        nocardlayout = findViewById(R.id.gotocard);
        gotocardbtn = findViewById(R.id.gotocardbtn);
        gotocardbtn.setOnClickListener(this);
        rl_card_peaca.setOnClickListener(this);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        giftmoneyview = findViewById(R.id.giftmoneyview);
        snowview = (SnowView) findViewById(R.id.snowview);
        // Putting the surface on top and giving it a transparent pixel format lets the snow drawn
        // on it appear over the card layout instead of over an opaque block.
        snowview.setZOrderOnTop(true);
        snowview.getHolder().setFormat(PixelFormat.TRANSPARENT);// 设置背景透明
        // The snow starts hidden and paused; it only runs while the gift-money popup is shown.
        pauseAnim();
        // 红包
        giftmoneyvalueview = (TextView) giftmoneyview.findViewById(R.id.giftmoneyvalueview);
        giftmoneyconfirmlayout = giftmoneyview.findViewById(R.id.giftmoneyconfirmlayout);
        giftmoneyconfirmlayout.setOnClickListener(this);
        View giftmoneylayout = giftmoneyview.findViewById(R.id.giftmoneylayout);
        // Consuming every touch on the inner panel keeps taps inside it from reaching
        // giftmoneyview, whose click would close the popup.
        giftmoneylayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A tap on the popup area outside the inner panel closes it.
        giftmoneyview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideGiftMoneyView();
            }
        });
        securebtn = findViewById(R.id.securebtn);
        securebtn.setOnClickListener(this);

        // Loading background shown by showBgView and removed by hideBgView during getUserCards and
        // its callbacks.
        initBgView(R.drawable.normal_loading);

        // Frame animation drawn as gifview's background; getUserCards starts it when isShowLoading
        // is true, and the error listener and ResponseParserTask.onPostExecute stop it.
        frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.pet_anim);
        gifview = (ImageView) this.findViewById(R.id.gifview);
        gifview.setBackgroundDrawable(frameAnim);

        initPullView();
    }

    private SnowView snowview;

    /**
     * 暂停动画
     */
    public void pauseAnim() {
        snowview.setVisibility(View.GONE);
        snowview.pause();
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        snowview.setVisibility(View.VISIBLE);
        snowview.start();
    }

    /**
     * Remaining chronometer ticks before the snow is paused; set by initTimer and counted down by
     * its tick listener.
     */
    private long timeLeftInS;
    private Chronometer chronometer;

    /**
     * Each tick lowers timeLeftInS by one until it reaches zero, then stops the chronometer and
     * hides the snow. With total 1 the first tick drops it to 0 and the next tick stops
     * everything. Calling it again replaces the listener and restarts the count.
     */
    private void initTimer(long total){
        timeLeftInS = total;
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if(timeLeftInS <= 0){
                    timeLeftInS = 0;
                    chronometer.stop();
                    pauseAnim();
                }else{
                    timeLeftInS--;
                }
            }
        });
        chronometer.start();
    }
    private double singleHeight = 0.0;
    private double previousHeight = 0.0;

    private TextView giftmoneyvalueview;
    private View giftmoneyconfirmlayout;

    private View giftmoneyview;
    private View gotocardbtn;
    private View securebtn;

    /**
     * The label is the prefix string, the amount formatted by RegValidatorUtils.subPointTwo, then
     * the suffix string. initTimer(1) makes the snow stop on its own after a couple of ticks,
     * while the popup itself stays until hideGiftMoneyView runs.
     */
    public void showGiftMoneyView(double money) {
        giftmoneyview.setVisibility(View.VISIBLE);
        giftmoneyvalueview.setText(mContext.getResources().getString(R.string.gift_money_pop_prefix) +
                RegValidatorUtils.subPointTwo(money) + mContext.getResources().getString(R.string.gift_money_pop_suffix));
        initTimer(1);
        startAnim();
    }

    public void hideGiftMoneyView() {
        pauseAnim();
        giftmoneyview.setVisibility(View.GONE);
    }

    /**
     * The popup's visibility is the only record of whether it is open, so this reads it directly.
     */
    public boolean isGiftMoneyViewShowing() {
        return giftmoneyview != null && giftmoneyview.getVisibility() == View.VISIBLE;
    }

    /**
     * False when the adapter's list is null or empty, true otherwise.
     */
    public boolean hasCards() {
        boolean isHave = true;
        if (adapter.getList() == null || (adapter.getList() != null && adapter.getList().size() == 0)) {
            isHave = false;
        }
        return isHave;
    }

    /**
     * Updates the status of the first card with a matching id and stops. If no id matches, nothing
     * changes, but the list is still redrawn. Assumes the adapter's list is not null.
     */
    public void changeMemberCardStaus(int memberCardid, int cardStatus) {
        for (int i = 0; i < adapter.getList().size(); i++) {
            com.renlenia.cardson.entity.MemberCard memberCard = (com.renlenia.cardson.entity.MemberCard) adapter.getList().get(i);
            if (memberCardid == memberCard.getCardId()) {
                memberCard.setCardStatus(cardStatus);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first card with a matching id. If that leaves the adapter empty, it switches to
     * the no-card layout the same way loadFromDB and getUserCards do.
     */
    public void deleteMemberCard(int memberCardid) {
        for (int i = 0; i < adapter.getList().size(); i++) {
            com.renlenia.cardson.entity.MemberCard memberCard = (com.renlenia.cardson.entity.MemberCard) adapter.getList().get(i);
            if (memberCardid == memberCard.getCardId()) {
                adapter.remove(memberCard);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (adapter.getCount() == 0) {
            nocardlayout.setVisibility(View.VISIBLE);
            gotomie.setVisibility(View.VISIBLE);
            // With type 1 the rl_card_peaca entry is shown. Otherwise it is hidden and the no-card
            // layout gets 200 pixels of top padding, which stays applied after cards come back.
            if (type == 1) {
                rl_card_peaca.setVisibility(View.VISIBLE);
            } else {
                rl_card_peaca.setVisibility(View.GONE);
                nocardlayout.setPadding(0, 200, 0, 0);
            }
            pullrefreshview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            // The confirm area only closes the popup; the amount was already shown when it opened.
            case R.id.giftmoneyconfirmlayout:
                hideGiftMoneyView();
                break;
            case R.id.rl_card_peaca:
                // Guests are sent to a web page through WebCommonActivity with the bundle keys
                // weburl and title; other users go straight to PingAnCardDetailActivity.
                if (LoginHelper.isGuest(childAction.getMainActivity(), "cardview", false)) {
                    Intent intent1 = new Intent(mContext, WebCommonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", "http://static.example/assets/20151120/index.htm");
                    bundle.putString("title", getResources().getString(R.string.pingan_head_title));
                    // The arguments travel inside a Bundle stored under the extra key "bundle",
                    // the same layout onItemClick uses for MemberCardDetailActivity.
                    intent1.putExtra("bundle", bundle);
                    mContext.startActivity(intent1);
                    return;
                }
                Intent intent = new Intent(mContext, PingAnCardDetailActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.gotocardbtn:
                // Switching to the shop screen is left to MainActivity through childAction.
                childAction.openShopView();
                break;
            case R.id.securebtn:
                // Guests stop here and SecureOpenCardActivity is not opened.
                if (LoginHelper.isGuest(childAction.getMainActivity(), "secureopencard", true)) {
                    return;
                }
                Intent intent2 = new Intent(mContext, SecureOpenCardActivity.class);
                mContext.startActivity(intent2);
                break;
        }
    }

    /**
     * 从数据库加载会员卡数据
     */
    public void loadFromDB() {
        // Fills the list from the local database only when the adapter has no items and
        // Constant.member is set, so a failed refresh never replaces a list that is already shown.
        // With stored cards the list is shown; with none, the no-card layout is shown. An
        // SQLException is logged and leaves the screen as it was.
        List<MemberCard> memberCardList;
        try {
            if (adapter.getCount() == 0) {
                if (Constant.member != null) {
                    memberCardList = DBTool.getInstance().getMemberCardList(mContext, Constant.member.getMemberId());
                    if (memberCardList != null && memberCardList.size() > 0) {
                        nocardlayout.setVisibility(View.GONE);
                        gotomie.setVisibility(View.GONE);
                        rl_card_peaca.setVisibility(View.GONE);
                        pullrefreshview.setVisibility(View.VISIBLE);
                        adapter.clear();
                        adapter.addAll(memberCardList);
                        adapter.notifyDataSetChanged();
                    } else {
                        nocardlayout.setVisibility(View.VISIBLE);
                        gotomie.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            rl_card_peaca.setVisibility(View.VISIBLE);
                        } else {
                            rl_card_peaca.setVisibility(View.GONE);
                            nocardlayout.setPadding(0, 200, 0, 0);
                        }
                        pullrefreshview.setVisibility(View.GONE);
                    }

                }
            }
        } catch (SQLException e) {
            Log.d(TAG, "load cards from db error.");
        }
    }

    /**
     * 获取当前用户的卡列表
     */
    public void getUserCards(boolean isClear, boolean isShowLoading) {
        // A guest gets an emptied list and the no-card layout without any request being sent.
        if (LoginHelper.isGuest(childAction.getMainActivity(), null, false)) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            nocardlayout.setVisibility(View.VISIBLE);
            gotomie.setVisibility(View.VISIBLE);
            if (type == 1) {
                rl_card_peaca.setVisibility(View.VISIBLE);
            } else {
                rl_card_peaca.setVisibility(View.GONE);
                nocardlayout.setPadding(0, 200, 0, 0);
            }
            pullrefreshview.setVisibility(View.GONE);
            return;
        }
        // The pull-to-refresh path passes false, so the full-screen loading view and pet animation
        // only appear for other calls.
        if (isShowLoading) {
            showBgView();
            frameAnim.start();
        }
        // Any pending request under the "cardview" tag, the same tag given to the get below, is
        // cancelled before the new one is issued.
        RequestHelper.cancelRequest(mContext, "cardview");
        Map params = new HashMap();
        // The returned flag reports whether a network request was actually sent; the false case is
        // handled after the call.
        boolean networkUsed = RequestHelper.get(mContext, "/cards/getUserCards", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // Defaults to the device clock and is replaced by the server's NewDate when
                    // present. ResponseParserTask uses this time for the expiry fields of every
                    // card.
                    String systemTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
                    int status = response.getInt("status");
                    // Status 0 hands the list to ResponseParserTask; the loading view and
                    // pull-to-refresh state are ended in its onPostExecute, not here.
                    if (status == 0) {
                        if (response.has("NewDate")) {
                            systemTime = StringUtil.nullToString(response.get("NewDate"));
                        }
                        JSONArray listJsonArray = response.getJSONArray("list");
                        ResponseParserTask task = new ResponseParserTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, systemTime, listJsonArray);
                    } else {
                        // A non-zero status ends loading, finishes the pull one second later,
                        // falls back to stored cards, and shows the server's result text in a
                        // dialog.
                        hideBgView();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullrefreshview.onRefreshComplete();
                            }
                        }, 1000);
                        loadFromDB();
                        DialogHelper.showDialog(mContext, getResources().getString(R.string.prompt),
                                response.getString("result"), getResources().getString(R.string.confirm), null,
                                null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                }
                        );
                    }
                } catch (JSONException e) {
                    // Missing status, list or result fields land here and get the same fallback
                    // with the generic JSON error text.
                    hideBgView();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullrefreshview.onRefreshComplete();
                        }
                    }, 1000);
                    loadFromDB();
                    DialogHelper.showDialog(mContext, getResources().getString(R.string.prompt),
                            getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null,
                            null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            }
                    );
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure ends the refresh a second later, stops the loading view and
                // animation, falls back to stored cards, and shows the load error dialog.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullrefreshview.onRefreshComplete();
                    }
                }, 1000);
                hideBgView();
                frameAnim.stop();
                loadFromDB();
                DialogHelper.showDialog(mContext,
                        getResources().getString(R.string.prompt),
                        getResources().getString(R.string.load_data_error_text),
                        getResources().getString(R.string.confirm), null, null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                Log.e(TAG, error.getMessage(), error);
            }
        }, "cardview", true);
        // 未发出网络请求时结束刷新，并从数据库读取数据
        if (!networkUsed) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullrefreshview.onRefreshComplete();
                    hideBgView();
                }
            }, 1000);
            loadFromDB();
        }
    }

    /**
     * 会员卡详情界面跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header row the parent's adapter counts headers in its positions, so
        // getItem(position) returns the right card. For example, with type2 == 1, tapping the
        // first card gives position 1, which maps to card index 0.
        Adapter adapter = (Adapter) parent.getAdapter();

        try {
            com.renlenia.cardson.entity.MemberCard memberCard = (com.renlenia.cardson.entity.MemberCard) adapter.getItem(position);
            if (memberCard != null) {
                // Opening a card marked new clears the mark and saves it, so the flag does not
                // return on later loads.
                if (memberCard.isNewCard()) {
                    try {
                        MemberCard dbCard = DBTool.getInstance().getMemberCard(mContext, memberCard.getCardId());
                        // Both branches save the cleared flag. Only a card with no stored row is
                        // also written back into the adapter's list.
                        if (dbCard != null) {
                            memberCard.setNewCard(false);
                            DBTool.getInstance().saveOrUpdateMemberCard(memberCard, mContext);
                        } else {
                            memberCard.setNewCard(false);
                            DBTool.getInstance().saveOrUpdateMemberCard(memberCard, mContext);
                            DBTool.getInstance().getMemberCard(mContext, memberCard.getCardId());
                            // The list entry is replaced with the updated card at its adapter position.
                            this.adapter.setItem(memberCard, position - actualListView.getHeaderViewsCount());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "saveOrUpdateMemberCard newCard error.");
                    }
                    // Redraws the list so the tapped row reflects the cleared flag.
                    this.adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent(mContext, MemberCardDetailActivity.class);
                Bundle bundle = new Bundle();
                // The card id is passed as a String, while the status and bind flag are passed as
                // ints.
                bundle.putString("membercardid", memberCard.getCardId() + "");
                bundle.putString("membercardnum", memberCard.getCardNumber());
                bundle.putString("pic", memberCard.getPic());
                bundle.putInt("membercardstatus", memberCard.getCardStatus());
                bundle.putString("membercardtimeout", memberCard.getDateLimit());
                bundle.putString("systemtime", memberCard.getSystemTime());
                bundle.putString("getcardtime", memberCard.getGetCardTime());
                bundle.putInt("isBind", memberCard.getIsBind());
                intent.putExtra("bundle", bundle);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveOrUpdateMemberCard newCard error.");
        }
    }

    private PullToRefreshListView pullrefreshview;
    private MemberCardAdapter adapter;
    private TextView delet;
    private TextView top;
    private ImageView gifview;
    private View gotocard;
    private ListView actualListView;

    private void initPullView() {
        pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
        pullrefreshview.setOnItemClickListener(this);
        // Hides the pull indicator and turns off over-scroll pulling, so refresh starts only from
        // a normal pull gesture.
        pullrefreshview.setShowIndicator(false);
        pullrefreshview.setPullToRefreshOverScrollEnabled(false);
        pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the pull header's last-updated label to the current date and time in
                // abbreviated form before the reload starts.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // refresh cards.
                getUserCards(true, false);
            }
        });
        pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        actualListView = pullrefreshview.getRefreshableView();
        // With type2 == 1 a header row is added that opens PingAnCardDetailActivity directly; it
        // shifts every list position by one.
        if (type2 == 1) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.card_pingan, null);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PingAnCardDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // Added before setAdapter below, an order that older Android releases require for
            // header views.
            actualListView.addHeaderView(v);
        }

        // The single adapter every other method reads and writes; it exists only after init has
        // run.
        adapter = new MemberCardAdapter(mContext);
        pullrefreshview.setAdapter(adapter);
    }

    /**
     * Parses the card list off the UI thread. Its arguments are the system time String and the
     * JSONArray, in that order. onPreExecute runs on the UI thread and records the new-card flags
     * of the cards already shown. doInBackground builds MemberCard objects, and onPostExecute
     * shows them and starts SaveTask.
     */
    public class ResponseParserTask extends AsyncTask<Object, Object, Object> {
        /**
         * 0 means no error, 1 a JSON error and 3 any other exception; onPostExecute turns the
         * value into a toast.
         */
        private int errorCode = 0;
        /**
         * New-card flags of the cards shown before this refresh, keyed by card id; when ids repeat
         * in the list, the first card's flag is kept.
         */
        private final Map<Long, Boolean> cachedNewFlags = new HashMap<Long, Boolean>();

        @Override
        protected void onPreExecute() {
            List list = adapter.getList();
            if (list != null) {
                for (Object o : list) {
                    MemberCard card = (MemberCard) o;
                    if (!cachedNewFlags.containsKey(card.getCardId())) {
                        cachedNewFlags.put(card.getCardId(), card.isNewCard());
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            List<com.renlenia.cardson.entity.MemberCard> memberCardList = null;
            try {
                String systemTime = (String) args[0];
                JSONArray listJsonArray = (JSONArray) args[1];
                JSONObject jsonObj;
                // A null or empty array skips the loop and returns null, which onPostExecute shows
                // as the no-card layout.
                if (listJsonArray != null && listJsonArray.length() > 0) {
                    memberCardList = new ArrayList<com.renlenia.cardson.entity.MemberCard>();
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        jsonObj = listJsonArray.getJSONObject(i);
                        com.renlenia.cardson.entity.MemberCard memberCard = new com.renlenia.cardson.entity.MemberCard();
                        memberCard.setBriefDesc("");
                        // Every field goes through StringUtil's null-safe converters, so missing
                        // or null JSON values become defaults instead of stopping the parse.
                        memberCard.setCardId(StringUtil.nullToNumber(jsonObj.get("MemberCardID")));
                        memberCard.setCardName(StringUtil.nullToString(jsonObj.get("Name")));
                        memberCard.setCardNumber(StringUtil.nullToString(jsonObj.get("CardNum")).toUpperCase());
                        memberCard.setCardStatus(StringUtil.nullToNumber(jsonObj.get("Status")));
                        // A missing or empty DateLimit is replaced with today's date from
                        // DateUtil.getDate, so the expiry fields below always have a date to work
                        // with.
                        if ("".equals(StringUtil.nullToString(jsonObj.get("DateLimit")))) {
                            memberCard.setDateLimit(DateUtil.getDate(new Date()));
                        } else {
                            memberCard.setDateLimit(StringUtil.nullToString(jsonObj.get("DateLimit")));
                        }

                        memberCard.setDiscount(StringUtil.nullToString(jsonObj.get("Discount")));
                        memberCard.setLatitude(StringUtil.nullToDouble(jsonObj.get("ShopLatitude")));
                        memberCard.setLongitude(StringUtil.nullToDouble(jsonObj.get("ShopLongitude")));
                        // Needs Constant.member; if it is null, the exception is caught below,
                        // errorCode becomes 3, and the whole list is dropped.
                        memberCard.setMemberId(Constant.member.getMemberId());
                        memberCard.setPic(JSONPicUtil.getSourcePic(StringUtil.nullToString(jsonObj.get("ShopCardPicture"))));
                        Log.i("pic", memberCard.getPic());
                        memberCard.setRemainedMoney(StringUtil.nullToDouble(jsonObj.get("CardMoney")));
                        memberCard.setAllFriendCanSee(StringUtil.nullToBoolean(jsonObj.get("AllFriendCanSee")));
                        memberCard.setAllPeopleCanSee(StringUtil.nullToBoolean(jsonObj.get("AllPeopleCanSee")));
                        memberCard.setCanSeeMembers(StringUtil.nullToString(jsonObj.get("CanSeeMembers")));
                        memberCard.setCardTypeID(StringUtil.nullToNumber(jsonObj.get("CardTypeID")));
                        memberCard.setCardTypeName(StringUtil.nullToString(jsonObj.get("CardTypeName")));
                        memberCard.setShopAddress(StringUtil.nullToString(jsonObj.get("ShopAddress")));
                        memberCard.setShopMobile(StringUtil.nullToString(jsonObj.get("ShopMobile")));
                        memberCard.setShops(StringUtil.nullToString(jsonObj.get("Shops")));
                        memberCard.setShopName(StringUtil.nullToString(jsonObj.get("ShopName")));
                        memberCard.setCardTime(StringUtil.nullToNumber(jsonObj.get("CardTime")));
                        memberCard.setIsBind(StringUtil.nullToNumber(jsonObj.get("IsBind")));
                        memberCard.setSystemTime(systemTime);
                        // upToDate is 1 when DateUtil.compareDate of the system time against the
                        // date limit is positive, and 0 otherwise.
                        if (DateUtil.compareDate(DateUtil.getDate(systemTime), DateUtil.getDate(memberCard.getDateLimit())) > 0) {
                            memberCard.setUpToDate(1);
                        } else {
                            memberCard.setUpToDate(0);
                        }
                        // soonDateLimit holds DateUtil's day count between the system time and the
                        // date limit.
                        memberCard.setSoonDateLimit(DateUtil.getIntervalDays(DateUtil.getDate(systemTime), DateUtil.getDate(memberCard.getDateLimit())));
                        if (jsonObj.has("GetCardTime")) {
                            memberCard.setGetCardTime(StringUtil.nullToString(jsonObj.get("GetCardTime")));
                        }
                        memberCard.setMessageCount(0);
                        // Decides the new-card flag in order. A stored card takes its stored flag,
                        // overridden by the flag the card had in the list before this refresh. A
                        // card with no stored row is new only when GetCardTime is zero days from
                        // today: got today gives true, got yesterday or with no GetCardTime gives
                        // false. The database is read once per card on this background thread.
                        MemberCard dbCard = DBTool.getInstance().getMemberCard(mContext, memberCard.getCardId());
                        Boolean cacheNewFlag = cachedNewFlags.get(memberCard.getCardId());
                        if (cacheNewFlag != null && dbCard != null) {
                            dbCard.setNewCard(cacheNewFlag);
                        }
                        if (dbCard != null) {
                            memberCard.setNewCard(dbCard.isNewCard());
                        } else {
                            if (memberCard.getGetCardTime() != null && !"".equals(memberCard.getGetCardTime())) {
                                if (DateUtil.getIntervalDays(DateUtil.getDate(new Date()), DateUtil.getDate(memberCard.getGetCardTime())) == 0) {
                                    memberCard.setNewCard(true);
                                } else {
                                    memberCard.setNewCard(false);
                                }
                            } else {
                                memberCard.setNewCard(false);
                            }
                        }
                        memberCardList.add(memberCard);
                    }
                    return memberCardList;
                }
            } catch (JSONException e) {
                errorCode = 1;
                memberCardList = null;
            } catch (Exception e) {
                errorCode = 3;
                memberCardList = null;
            }
            return memberCardList;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The pull-to-refresh spinner is closed one second later, whatever the outcome.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullrefreshview.onRefreshComplete();
                    }
                }, 1000);
                // Each errorCode maps to its own toast; for 0 no toast is shown.
                if (errorCode == 1) {
                    ResultToast.show(mContext, getResources().getString(R.string.json_error), -1, 0);
                } else if (errorCode == 2) {
                    ResultToast.show(mContext, getResources().getString(R.string.save_data_error_text), -1, 0);
                } else if (errorCode == 3) {
                    ResultToast.show(mContext, getResources().getString(R.string.load_data_error_text), -1, 0);
                }
                hideBgView();
                frameAnim.stop();
                // A list fills the adapter, shows it, and then saves it. A null result shows the
                // no-card layout, so a parse error here does not fall back to stored cards the way
                // the request error paths do.
                if (result != null) {
                    // 隐藏没有卡的状态
                    nocardlayout.setVisibility(View.GONE);
                    gotomie.setVisibility(View.GONE);
                    rl_card_peaca.setVisibility(View.GONE);
                    pullrefreshview.setVisibility(View.VISIBLE);
                    adapter.clear();
                    adapter.addAll((List) result);
                    adapter.notifyDataSetChanged();
                    // Jumps back to the top row after the list is replaced.
                    actualListView.setSelection(0);
                    // 保存卡数据至数据库
                    SaveTask task = new SaveTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } else {
                    nocardlayout.setVisibility(View.VISIBLE);
                    gotomie.setVisibility(View.VISIBLE);
                    if (type == 1) {
                        rl_card_peaca.setVisibility(View.VISIBLE);
                    } else {
                        rl_card_peaca.setVisibility(View.GONE);
                        nocardlayout.setPadding(0, 200, 0, 0);
                    }
                    pullrefreshview.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception while updating the screen still closes the refresh a second later,
                // and the error is only logged.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullrefreshview.onRefreshComplete();
                    }
                }, 1000);
                Log.e(TAG, "error");
            }
        }
    }

    // 子线程：保存会员卡信息
    public class SaveTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... args) {
            List<com.renlenia.cardson.entity.MemberCard> list = (List<com.renlenia.cardson.entity.MemberCard>) args[0];
            com.renlenia.cardson.entity.MemberCard item;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    item = (com.renlenia.cardson.entity.MemberCard) list.get(i);
                    try {
                        // A failed insert is logged and the loop moves on to the next card, so one
                        // bad card does not stop the rest from being saved.
                        DBTool.getInstance().insertMemberCard(mContext, item);
                    } catch (SQLException e) {
                        Log.d("SaveTask", "SaveTask error.");
                    }
                }
            }
            // The UI needs no result from saving, so null is returned and onPostExecute does
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

}
