/*
 * Shows the signed-in member's favourites in three tabs: shops, shop cards (request type "2") and
 * transfer cards (request type "3"). Each tab has its own pull view, swipe-enabled list, adapter
 * and ScrollStatus, and a tag-based tab bar switches which of the three containers is visible. All
 * three lists come from the same endpoint, told apart by the "type" parameter sent with the
 * current location. Each response is mapped into entity objects that replace the adapter's rows,
 * and the matching empty-state layout is hidden or shown. The shop list loads in onCreate, and the
 * two card lists load the first time their tab is shown while empty. Six broadcast receivers,
 * registered in onCreate and released in onDestroy, reload a list, show an empty state, toggle the
 * transfer tab or close the screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.FavouriteCardAdapter;
import com.renlenia.cardson.adapter.FavouriteSecondCardAdapter;
import com.renlenia.cardson.adapter.FavouriteShopAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.FavouriteSecondCard;
import com.renlenia.cardson.entity.FavouriteShop;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：收藏列表
 */

public class FavouriteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    /**
     * Shop tab container; initPullView turns off its own scrolling so the list and its swipeable
     * rows handle touch.
     */
    private PullToRefreshView pullview;
    private ListViewCompat mListView;
    private FavouriteShopAdapter adapter;
    /**
     * The same instance goes to the adapter, the pull view and the list view, so onItemClick can
     * ask it whether the last gesture was a scroll rather than a tap.
     */
    private ScrollStatus scrollStatus;//收藏商户当前滚动状态

    /**
     * Sent as the "type" query parameter; the same "1", "2" and "3" values are what
     * CancelCollectionReceiver matches in its "result" extra to pick which list to reload.
     */
    private final String FAVOURITE_TYPE_SHOP = "1";
    private final String FAVOURITE_TYPE_SHOP_CARD = "2";//易卡平台
    private final String FAVOURITE_TYPE_SECOND_CARD = "3";//转让平台

    private TitleView title;
    /**
     * Holds the custom tab views built in addTab; tabs are found by their tag rather than a fixed
     * index because the transfer tab can be hidden.
     */
    private TabWidget tabWidget;

    private PullToRefreshView cardpullview;
    private ListViewCompat cardmListView;
    /**
     * Separate from the shop tab's ScrollStatus so a swipe in one list does not block taps in
     * another.
     */
    private ScrollStatus cardscrollStatus;//收藏本店卡当前滚动状态
    private FavouriteCardAdapter cardadapter;

    private PullToRefreshView secondpullview;
    private ListViewCompat secondmListView;
    /**
     * Kept per list for the same reason as the other two ScrollStatus fields.
     */
    private ScrollStatus secondscrollStatus;//收藏二手卡当前滚动状态
    private FavouriteSecondCardAdapter secondadapter;

    /**
     * Outer containers of the three tabs; mTabClickListener keeps exactly one of them visible at a
     * time.
     */
    private View pulltorefreshviewlayout, cardpulltorefreshviewlayout, secondpulltorefreshviewlayout;
    /**
     * Empty-state views. They are shown when the network check fails, when a load returns no items
     * or when a FAVOURITE_EMPTY broadcast arrives, and hidden again only when a load returns at
     * least one item.
     */
    private View nofavouriteshoplayout, nofavouritecardlayout, nofavouritesecondlayout;

    /**
     * Each receiver is created and registered in onCreate and unregistered in onDestroy, so the
     * two places must stay paired.
     */
    private FavouriteEmptyReceiver favouriteEmptyReceiver;
    private OpenCardReceiver openCardReceiver;
    private MarketShowReceiver marketShowReceiver;
    private CancelCollectionReceiver cancelCollectionReceiver;
    private GoToFunctionViewReceiver goToFunctionViewReceiver;
    private GoToCardViewReceiver goToCardViewReceiver;

    /**
     * Set as the tag of each tab view in addTab; the click listener and both tag lookups compare
     * against these strings.
     */
    private final String TAB_SHOP = "favouriteshop";
    private final String TAB_CARD = "favouritenewcard";
    private final String TAB_SECOND = "favouritesecond";

    /**
     * Filled by parserLabel from each shop-card response and keyed by label id, then used to turn
     * a card's "Label" id string into DicLabel objects. It is never cleared, so labels from
     * earlier responses stay available.
     */
    private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();

    /**
     * Passed as the request tag to every RequestHelper.get call here, so onStop can cancel all of
     * them by this one value.
     */
    private final String TAG = "FavouriteListActivity";

    @Override
    public void onStop() {
        super.onStop();
        // Requests are tagged with TAG, so this targets only this screen's list loads. A list
        // whose request was cancelled keeps its previous rows until it is loaded again.
        RequestHelper.cancelRequest(mContext, TAG);
    }

    @Override
    public void onDestroy() {
        // Empties the shop and shop-card adapters, then unregisters all six receivers.
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is why each registration in onCreate must stay.
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if (cardadapter != null) {
            cardadapter.clear();
            cardadapter.notifyDataSetChanged();
        }

        unregisterReceiver(favouriteEmptyReceiver);
        unregisterReceiver(openCardReceiver);
        unregisterReceiver(marketShowReceiver);
        unregisterReceiver(cancelCollectionReceiver);
        unregisterReceiver(goToFunctionViewReceiver);
        unregisterReceiver(goToCardViewReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: the tab bar, adapters and empty-state views must all exist
        // before getFavouriteShopList runs, because its network check and its response touch them.
        baseSetContentView(R.layout.favourite_list);
        baseSetTitleView(R.layout.title_normal);

        tabWidget = (TabWidget) findViewById(R.id.tabwidget);
        // Hides the strip drawn under the tabs; the custom tab views carry their own look.
        tabWidget.setStripEnabled(false);

        // Must run after tabWidget is assigned, since addTab adds views to it.
        setTabs();

        // Creates the three adapters; the tab click listener and every load callback assume they
        // are non-null.
        initPullView();
        initCardPullView();
        initSecondPullView();

        // Looked up before the first load because getFavouriteShopList may show
        // nofavouriteshoplayout straight away when there is no network.
        pulltorefreshviewlayout = findViewById(R.id.pulltorefreshviewlayout);
        cardpulltorefreshviewlayout = findViewById(R.id.cardpulltorefreshviewlayout);
        secondpulltorefreshviewlayout = findViewById(R.id.secondpulltorefreshviewlayout);
        nofavouriteshoplayout = findViewById(R.id.nofavouriteshoplayout);
        nofavouritecardlayout = findViewById(R.id.nofavouritecardlayout);
        nofavouritesecondlayout = findViewById(R.id.nofavouritesecondlayout);

        // Each receiver gets its own filter with a single action.
        favouriteEmptyReceiver = new FavouriteEmptyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StaticNotification.FAVOURITE_EMPTY);
        registerReceiver(favouriteEmptyReceiver,intentFilter);

        cancelCollectionReceiver = new CancelCollectionReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.renlenia.cardson.cancel.collection.result");
        registerReceiver(cancelCollectionReceiver, intentFilter1);

        openCardReceiver = new OpenCardReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.renlenia.cardson.open.card.result");
        registerReceiver(openCardReceiver, intentFilter2);

        marketShowReceiver = new MarketShowReceiver();
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.renlenia.cardson.market.show");
        registerReceiver(marketShowReceiver, intentFilter3);

        goToFunctionViewReceiver = new GoToFunctionViewReceiver();
        IntentFilter filterGo = new IntentFilter();
        filterGo.addAction("com.renlenia.cardson.go.to.function.result");
        registerReceiver(goToFunctionViewReceiver, filterGo);

        goToCardViewReceiver = new GoToCardViewReceiver();
        IntentFilter filterGo1 = new IntentFilter();
        filterGo1.addAction("com.renlenia.cardson.go.to.card.result");
        registerReceiver(goToCardViewReceiver, filterGo1);

        // Only the shop list is loaded up front, matching tab 0 selected in setTabs; the card tabs
        // load on demand in mTabClickListener.
        getFavouriteShopList();

        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.mine_favourite_text));
        // Back closes the screen through ScreenManager instead of finish(), leaving the activity
        // stack to that manager.
        title.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popActivity(FavouriteListActivity.this);
            }
        });
    }

    /**
     * Wires the shop tab. The adapter, the pull view and the list share one ScrollStatus, and this
     * activity handles item clicks and both refresh callbacks.
     */
    private void initPullView() {
        pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
        pullview.setCanScroll(false);// 禁止滚动
        mListView = (ListViewCompat) findViewById(R.id.slidlistview);

        mListView.setItemCanScroll(true);// 设置每个Item可以滚动
        mListView.setOnItemClickListener(this);
        scrollStatus = new ScrollStatus();
        // The adapter receives the list view as well as the scroll state, so its rows can interact
        // with the list's sliding.
        adapter = new FavouriteShopAdapter(mContext, scrollStatus, mListView);
        mListView.setAdapter(adapter);

        // The same activity serves as the refresh listener for all three pull views; both
        // callbacks only close the refresh indicator.
        pullview.setOnHeaderRefreshListener(this);
        pullview.setOnFooterRefreshListener(this);

        // The pull view and the list must share the same ScrollStatus object, or one will not see
        // gestures recorded by the other.
        pullview.setScrollStatus(scrollStatus);
        mListView.setScrollStatus(scrollStatus);
    }

    /**
     * Same wiring as initPullView, for the shop-card tab and its own ScrollStatus.
     */
    private void initCardPullView() {
        cardpullview = (PullToRefreshView) findViewById(R.id.cardpulltorefreshview);
        cardpullview.setCanScroll(false);// 禁止滚动
        cardmListView = (ListViewCompat) findViewById(R.id.cardslidlistview);
        cardmListView.setItemCanScroll(true);// 设置每个Item可以滚动
        cardmListView.setOnItemClickListener(this);
        cardscrollStatus = new ScrollStatus();
        // Built with this tab's own ScrollStatus and list view, not the shop tab's.
        cardadapter = new FavouriteCardAdapter(mContext, cardscrollStatus, cardmListView);

        cardmListView.setAdapter(cardadapter);

        cardpullview.setOnHeaderRefreshListener(this);
        cardpullview.setOnFooterRefreshListener(this);

        cardpullview.setScrollStatus(cardscrollStatus);
        cardmListView.setScrollStatus(cardscrollStatus);
    }

    /**
     * Same wiring as initPullView, for the transfer-card tab.
     */
    private void initSecondPullView() {
        secondpullview = (PullToRefreshView) findViewById(R.id.secondpulltorefreshview);
        secondpullview.setCanScroll(false);// 禁止滚动
        secondmListView = (ListViewCompat) findViewById(R.id.secondslidlistview);

        secondmListView.setItemCanScroll(true);// 设置每个Item可以滚动
        secondmListView.setOnItemClickListener(this);
        secondscrollStatus = new ScrollStatus();
        // Like the other two adapters, it gets this tab's ScrollStatus and list.
        secondadapter = new FavouriteSecondCardAdapter(mContext, secondscrollStatus, secondmListView);
        secondmListView.setAdapter(secondadapter);

        secondpullview.setOnHeaderRefreshListener(this);
        secondpullview.setOnFooterRefreshListener(this);

        secondpullview.setScrollStatus(secondscrollStatus);
        secondmListView.setScrollStatus(secondscrollStatus);
    }

    /**
     * The order of the calls sets the tab positions: shop 0, card 1, transfer 2. Selecting 0
     * matches the shop container and the shop list loaded in onCreate.
     */
    private void setTabs() {

        addTab(R.string.favourite_shop_text, R.drawable.tab_favourite_shop_bg, TAB_SHOP);
        addTab(R.string.favourite_card_text, R.drawable.tab_favourite_card_bg, TAB_CARD);
        addTab(R.string.favourite_second_text, R.drawable.tab_favourite_second_card_bg, TAB_SECOND);

        tabWidget.setCurrentTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a market-show flag changed while this screen was in the
        // background is applied when it returns.
        controlTabShow(TAB_SECOND);

    }

    /**
     * Shows the tab with the given tag when SystemConfig's market-show flag is true and sets it to
     * GONE when it is false. An unknown tag does nothing. Here it is only called for the transfer
     * tab.
     */
    public void controlTabShow(String tag) {
        View tabView = getTabViwByTag(tag);
        if (tabView != null) {
            if (SystemConfig.getMarketShowFlag(mContext)) {
                if (tabView.getVisibility() != View.VISIBLE) {
                    tabView.setVisibility(View.VISIBLE);
                }
            } else {
                tabView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan of the tab views that returns the first one whose tag equals the argument, or
     * null when the tag is null or no tab matches.
     */
    private View getTabViwByTag(String tag) {
        View tabView = null;
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View view = tabWidget.getChildTabViewAt(i);
            if (tag != null && tag.equals(view.getTag())) {
                tabView = view;
                break;
            }
        }
        return tabView;
    }

    /**
     * Inflates one tab view, tags it, fills in its text and icon, and adds it to the bar. The tag
     * must be set because every later lookup and click dispatch keys on it.
     */
    private void addTab(int labelId, int imageId, String tag) {
        View tabIndicator = LayoutInflater.from(FavouriteListActivity.this).inflate(R.layout.tab_favourite, null, false);
        tabIndicator.setTag(tag);
        TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.favouritetitle);
        tabTitle.setText(mContext.getResources().getString(labelId));
        ImageView tabimage = (ImageView) tabIndicator.findViewById(R.id.favouriteimage);
        tabimage.setImageResource(imageId);
        tabWidget.addView(tabIndicator);
        // Tabs use this custom listener instead of TabWidget's own selection, so selecting a tab
        // and switching the content are both done by hand in mTabClickListener.
        tabIndicator.setOnClickListener(mTabClickListener);
    }

    /**
     * Routes a tab click by the clicked view's tag. It highlights that tab, shows its container
     * and hides the other two. The shop tab never reloads here; the two card tabs load when their
     * adapter list is null or empty.
     */
    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TAB_SHOP.equals(v.getTag())) {
                // When the tag is not found the result is -1, so the highlight is skipped but the
                // container still switches.
                int pos = getTabPositionByTag(TAB_SHOP);
                if (pos != -1) {
                    tabWidget.setCurrentTab(pos);
                }
                pulltorefreshviewlayout.setVisibility(View.VISIBLE);
                cardpulltorefreshviewlayout.setVisibility(View.GONE);
                secondpulltorefreshviewlayout.setVisibility(View.GONE);

            } else if (TAB_CARD.equals(v.getTag())) {
                int pos = getTabPositionByTag(TAB_CARD);
                if (pos != -1) {
                    tabWidget.setCurrentTab(pos);
                }
                pulltorefreshviewlayout.setVisibility(View.GONE);
                cardpulltorefreshviewlayout.setVisibility(View.VISIBLE);
                secondpulltorefreshviewlayout.setVisibility(View.GONE);

                // If an earlier load returned no items, each click on this tab sends a new
                // request. Once it holds rows, clicking again only shows the cached list.
                if (cardadapter.getList() == null ||
                        (cardadapter.getList() != null && cardadapter.getList().size() == 0)) {
                    getFavouriteShopCardList();//获取收藏的易卡列表
                }
            } else if (TAB_SECOND.equals(v.getTag())) {
                int pos = getTabPositionByTag(TAB_SECOND);
                if (pos != -1) {
                    tabWidget.setCurrentTab(pos);
                }
                pulltorefreshviewlayout.setVisibility(View.GONE);
                cardpulltorefreshviewlayout.setVisibility(View.GONE);
                secondpulltorefreshviewlayout.setVisibility(View.VISIBLE);

                // Same on-demand rule as the shop-card tab, applied to the transfer list.
                if (secondadapter.getList() == null ||
                        (secondadapter.getList() != null && secondadapter.getList().size() == 0)) {
                    getFavouriteSecondCardList();//获取收藏的转让卡列表
                }
            }
        }
    };

    /**
     * Returns the index of the first tab whose tag matches, or -1 when the tag is null or absent.
     * Callers check for -1 before calling setCurrentTab.
     */
    private int getTabPositionByTag(String tag) {
        int pos = -1;
        for (int i = 0; i < tabWidget.getTabCount(); i ++) {
            View view = tabWidget.getChildTabViewAt(i);
            if (tag != null && tag.equals(view.getTag())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClickEffective(View v) {
        // No view ids are handled, so every click falls through to default.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取收藏的商户列表
     */
    public void getFavouriteShopList() {

        // Only shows the empty state; it does not return, so the request below is still sent and a
        // later success can hide the view again.
        if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
            nofavouriteshoplayout.setVisibility(View.VISIBLE);
        }

        // All three loads send the same three parameters, and only "type" differs. The coordinates
        // come from LocationTool at call time.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", FAVOURITE_TYPE_SHOP);
        map.put("longitude",String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
        map.put("latitude",String.valueOf(LocationTool.getInstance(mContext).getLatitude()));

        // The success listener runs on the response; the error listener only logs. TAG links the
        // request to the cancel in onStop.
        RequestHelper.get(mContext, "/memberinfo/getFavovite", map, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());

                try {

                    // getJSONArray throws JSONException when "list" is missing or not an array.
                    // The catch below then only logs, leaving the adapter and empty view as they
                    // were.
                    JSONArray favouriteJsonArray = response.getJSONArray("list");
                    if (favouriteJsonArray != null && favouriteJsonArray.length() > 0) {

                        nofavouriteshoplayout.setVisibility(View.GONE);

                        // A new list is built and then swapped in with clear, addAll and notify,
                        // so a reload replaces the rows instead of appending to them.
                        List<FavouriteShop> favouriteShopList = new ArrayList<FavouriteShop>();
                        for (int i = 0; i < favouriteJsonArray.length(); i++) {
                            JSONObject favouriteShopJsonObj = favouriteJsonArray.getJSONObject(i);
                            FavouriteShop favouriteShop = new FavouriteShop();
                            // JSONObject.get throws when a key is absent, so one item missing any
                            // of these keys aborts the whole response and no rows change. The
                            // StringUtil helpers only turn values into their defaults.
                            favouriteShop.setShopName(StringUtil.nullToString(favouriteShopJsonObj.get("ShopName")));
                            // The favourite type is read as a number and stored as text in
                            // storeType.
                            favouriteShop.setStoreType(String.valueOf(StringUtil.nullToNumber(favouriteShopJsonObj.get("FavoviteType"))));
                            favouriteShop.setLatitude(StringUtil.nullToDouble(favouriteShopJsonObj.get("ShopLatitude")));
                            favouriteShop.setDescription(StringUtil.nullToString(favouriteShopJsonObj.get("Description")));
                            favouriteShop.setLongitude(StringUtil.nullToDouble(favouriteShopJsonObj.get("ShopLongitude")));
                            favouriteShop.setShopId(StringUtil.nullToNumber(favouriteShopJsonObj.get("ShopID")));
                            favouriteShop.setDistance(StringUtil.nullToDouble(favouriteShopJsonObj.get("Distance")));
                            favouriteShop.setBriefDesc(StringUtil.nullToString(favouriteShopJsonObj.get("BriefDesc")));
                            favouriteShop.setSupervisionMode(StringUtil.nullToString(favouriteShopJsonObj.get("SupervisionMode")));
                            // PicJson arrives as a string and is converted by JSONPicUtil before
                            // it is stored.
                            favouriteShop.setPic(JSONPicUtil.getPic(StringUtil.nullToString(favouriteShopJsonObj.get("PicJson"))));
                            favouriteShop.setId(StringUtil.nullToNumber(favouriteShopJsonObj.get("ID")));
                            favouriteShop.setCommentLevel(StringUtil.nullToDouble(favouriteShopJsonObj.get("CommentLevel")));

                            favouriteShopList.add(favouriteShop);
                        }
                        adapter.clear();
                        adapter.addAll(favouriteShopList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // On an empty array only the empty-state view is shown; the adapter is not
                        // cleared here, so any earlier rows stay behind it.
                        nofavouriteshoplayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "json parser error.");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the list and empty views stay as they
                // were.
                Log.e("TAG", error.getMessage(), error);
            }
        }, TAG, true);
    }

    /**
     * 获取收藏的易卡列表
     */
    public void getFavouriteShopCardList() {

        // Same pattern as the shop load: the empty view is shown and the request is still sent.
        if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
            nofavouritecardlayout.setVisibility(View.VISIBLE);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", FAVOURITE_TYPE_SHOP_CARD);
        map.put("longitude",String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
        map.put("latitude",String.valueOf(LocationTool.getInstance(mContext).getLatitude()));

        RequestHelper.get(mContext, "/memberinfo/getFavovite", map, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());

                try {
                    //获取标签列表
                    parserLabel(response.getJSONArray("DicLabel"));

                    JSONArray favouriteCardJsonArray = response.getJSONArray("list");
                    if (favouriteCardJsonArray != null && favouriteCardJsonArray.length() > 0) {

                        nofavouritecardlayout.setVisibility(View.GONE);

                        List<FavouriteCard> favouriteCardList = new ArrayList<FavouriteCard>();
                        for (int i = 0; i < favouriteCardJsonArray.length(); i++) {
                            JSONObject favouriteShopCardJsonObj = favouriteCardJsonArray.getJSONObject(i);
                            FavouriteCard favouriteCard = new FavouriteCard();
                            favouriteCard.setFavoviteType(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("FavoviteType")));
                            favouriteCard.setDescription(StringUtil.nullToString(favouriteShopCardJsonObj.get("Description")));
                            favouriteCard.setDistance(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("Distance")));
                            favouriteCard.setLongitude(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("ShopLongitude")));
                            favouriteCard.setBriefDesc(StringUtil.nullToString(favouriteShopCardJsonObj.get("BriefDesc")));
                            favouriteCard.setShopCardId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ShopCardID")));
                            favouriteCard.setShopId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ShopID")));
                            favouriteCard.setCardName(StringUtil.nullToString(favouriteShopCardJsonObj.get("ShopCardName")));
                            favouriteCard.setPrice(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("Price")));
                            favouriteCard.setLatitude(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("ShopLatitude")));
                            favouriteCard.setDiscount(StringUtil.nullToString(favouriteShopCardJsonObj.get("Discount")));
                            favouriteCard.setPic(JSONPicUtil.getPic(StringUtil.nullToString(favouriteShopCardJsonObj.get("PicJson"))));
                            favouriteCard.setId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ID")));
                            // LimitCount and SaleCount are optional; when one is absent the card
                            // keeps the value it already holds for it.
                            if (favouriteShopCardJsonObj.has("LimitCount"))
                                favouriteCard.setLimitCount(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("LimitCount")));
                            if (favouriteShopCardJsonObj.has("SaleCount"))
                                favouriteCard.setSaleCount(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("SaleCount")));
                            // Remaining stock is zero when sales have reached the limit, otherwise
                            // limit minus sales. For example, limit 10 and sales 3 give "7", while
                            // limit 5 and sales 8 give "0". In the else branch the difference is
                            // already positive.
                            if (favouriteCard.getLimitCount() <= favouriteCard.getSaleCount()) {
                                favouriteCard.setRemained(String.valueOf(0));
                            } else {
                                favouriteCard.setRemained(String.valueOf(Math.abs(favouriteCard.getLimitCount() - favouriteCard.getSaleCount())));
                            }
                            // These keys are read with get(), so unlike LimitCount, SaleCount and
                            // CommentLevel they must be present.
                            favouriteCard.setCanInstalment(StringUtil.nullToBoolean(favouriteShopCardJsonObj.get("CanInstalment")));
                            favouriteCard.setPeriodPayMoney(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("PeriodPayMoney")));
                            favouriteCard.setFirstPayMoney(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("FirstPayMoney")));
                            favouriteCard.setFrozenMoney(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("FrozenMoney")));
                            favouriteCard.setOriginalPrice(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("OriginalPrice")));
                            favouriteCard.setCommentNum(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("CommentNum")));
                            // Optional here, while the shop and transfer loads read CommentLevel
                            // unconditionally.
                            if (favouriteShopCardJsonObj.has("CommentLevel"))
                                favouriteCard.setCommentLevel(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("CommentLevel")));

                            // "Label" is a comma-separated list of label ids. Commas are stripped
                            // from both ends, the string is split, and each numeric id found in
                            // labelMap adds its DicLabel. For example ",3,,12," becomes "3,,12"
                            // and then ["3","","12"]; the blank entry is skipped and ids 3 and 12
                            // are looked up. Ids that are not in labelMap are dropped silently.
                            String label = StringUtil.nullToString(favouriteShopCardJsonObj.get("Label"));
                            if (label != null && !"".equals(label)) {
                                List<DicLabel> labelList = new ArrayList<DicLabel>();
                                // Removes one leading comma per pass until none is left; a string
                                // made only of commas ends up empty.
                                do {
                                    if (label.startsWith(",")) {
                                        label = label.substring(1, label.length());
                                    }
                                } while (label.startsWith(","));

                                // Same for trailing commas. After both loops the string neither
                                // starts nor ends with a comma.
                                do {
                                    if (label.endsWith(",")) {
                                        label = label.substring(0, label.length() - 1);
                                    }
                                } while (label.endsWith(","));
                                // Inner empty pieces such as the one between ",," survive the
                                // split and are filtered out by the check below.
                                String[] labelArray = label.split(",");
                                for (int l = 0; l < labelArray.length; l++) {
                                    if (labelArray[l] != null && !"".equals(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l])) {
                                        int id = Integer.parseInt(labelArray[l]);
                                        // The int key is boxed to match the keys parserLabel
                                        // stored from getId().
                                        DicLabel obj = labelMap.get(new Integer(id));
                                        if (obj != null) {
                                            labelList.add(obj);
                                        }
                                    }
                                }
                                // Set only when "Label" is non-empty; a card without labels keeps
                                // its default list.
                                favouriteCard.setLabelList(labelList);
                            }

                            favouriteCardList.add(favouriteCard);
                        }
                        // Swaps in the new rows the same way as the shop load.
                        cardadapter.clear();
                        cardadapter.addAll(favouriteCardList);
                        cardadapter.notifyDataSetChanged();
                    } else {
                        nofavouritecardlayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is printed and leaves this tab's rows and empty view
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }, TAG, true);
    }

    /**
     * Turns each label object into a DicLabel and stores it in labelMap by id, so a later entry
     * with the same id replaces the earlier one. A null array adds nothing. A missing key throws
     * part way through, keeping the entries already added.
     */
    private void parserLabel(JSONArray labelJsonArray) throws JSONException {
        if (labelJsonArray != null) {
            for (int i = 0; i < labelJsonArray.length(); i++) {
                JSONObject jsonObj = labelJsonArray.getJSONObject(i);
                DicLabel dictLabel = new DicLabel();
                dictLabel.setDesc(StringUtil.nullToString(jsonObj.get("Desc")));
                dictLabel.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
                dictLabel.setIsUse(StringUtil.nullToNumber(jsonObj.get("IsUse")));
                dictLabel.setName(StringUtil.nullToString(jsonObj.get("Name")));
                dictLabel.setPicUrl(StringUtil.nullToString(jsonObj.get("PicUrl")));
                labelMap.put(dictLabel.getId(), dictLabel);
            }
        }
    }

    /**
     * 获取收藏的转让卡列表
     */
    public void getFavouriteSecondCardList() {

        // Same network pattern as the other two loads.
        if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
            nofavouritesecondlayout.setVisibility(View.VISIBLE);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", FAVOURITE_TYPE_SECOND_CARD);
        map.put("longitude",String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
        map.put("latitude",String.valueOf(LocationTool.getInstance(mContext).getLatitude()));

        RequestHelper.get(mContext, "/memberinfo/getFavovite", map, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());

                try {

                    // Parsed the same way as the other lists, but it has no label handling and
                    // takes extra trade fields per item.
                    JSONArray favouriteCardJsonArray = response.getJSONArray("list");
                    if (favouriteCardJsonArray != null && favouriteCardJsonArray.length() > 0) {

                        nofavouritesecondlayout.setVisibility(View.GONE);

                        List<FavouriteSecondCard> favouriteSecondCardList = new ArrayList<FavouriteSecondCard>();
                        for (int i = 0; i < favouriteCardJsonArray.length(); i++) {
                            JSONObject favouriteShopCardJsonObj = favouriteCardJsonArray.getJSONObject(i);
                            FavouriteSecondCard favouriteSecondCard = new FavouriteSecondCard();
                            // Read as a number here, while the shop list stores SupervisionMode as
                            // text.
                            favouriteSecondCard.setSupervisionMode(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("SupervisionMode")));
                            favouriteSecondCard.setFavoviteType(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("FavoviteType")));
                            favouriteSecondCard.setDescription(StringUtil.nullToString(favouriteShopCardJsonObj.get("Description")));
                            favouriteSecondCard.setDistance(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("Distance")));
                            favouriteSecondCard.setLongitude(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("ShopLongitude")));
                            favouriteSecondCard.setBriefDesc(StringUtil.nullToString(favouriteShopCardJsonObj.get("BriefDesc")));
                            favouriteSecondCard.setShopCardId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ShopCardID")));
                            favouriteSecondCard.setShopId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ShopID")));
                            favouriteSecondCard.setCardName(StringUtil.nullToString(favouriteShopCardJsonObj.get("ShopCardName")));
                            favouriteSecondCard.setPrice(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("Price")));
                            favouriteSecondCard.setLatitude(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("ShopLatitude")));
                            favouriteSecondCard.setDiscount(StringUtil.nullToString(favouriteShopCardJsonObj.get("Discount")));
                            favouriteSecondCard.setPic(JSONPicUtil.getPic(StringUtil.nullToString(favouriteShopCardJsonObj.get("PicJson"))));
                            favouriteSecondCard.setId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ID")));
                            favouriteSecondCard.setShopCardStatus(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("ShopCardStatus")));
                            favouriteSecondCard.setShopName(StringUtil.nullToString(favouriteShopCardJsonObj.get("ShopName")));
                            favouriteSecondCard.setCommentLevel(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("CommentLevel")));

                            // TradeStatus and PayStatus are optional. PayStatus is stored as the
                            // order status, which onItemClick forwards as "orderstatus".
                            if (favouriteShopCardJsonObj.has("TradeStatus")) {
                                favouriteSecondCard.setTradeStatus(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("TradeStatus")));
                            }
                            if (favouriteShopCardJsonObj.has("PayStatus")) {
                                favouriteSecondCard.setOrderStatus(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("PayStatus")));
                            }
                            favouriteSecondCard.setCardMoney(StringUtil.nullToDouble(favouriteShopCardJsonObj.get("CardMoney")));
                            favouriteSecondCard.setCardTime(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("CardTime")));
                            favouriteSecondCard.setMemberCardId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("MemberCardID")));
                            favouriteSecondCard.setCardTypeId(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("CardTypeID")));
                            favouriteSecondCard.setTradeID(StringUtil.nullToNumber(favouriteShopCardJsonObj.get("TradeID")));

                            // When the trade phone number equals the signed-in member's phone the
                            // card gets the special type, otherwise the normal one. A null or
                            // empty number always gives the normal type. The chosen type is
                            // forwarded as "type" to the detail screen.
                            String tradeMobile = StringUtil.nullToString(favouriteShopCardJsonObj.get("TradeMobile"));//交易手机号

                            if (tradeMobile != null && !"".equals(tradeMobile) && tradeMobile.equals(Constant.member.getMemberTelphone())) {
                                favouriteSecondCard.setType(SecondCardType.SECOND_CARD_TYPE_SPECIAL);
                            } else {
                                favouriteSecondCard.setType(SecondCardType.SECOND_CARD_TYPE_NORMAL);
                            }

                            favouriteSecondCardList.add(favouriteSecondCard);
                        }
                        // Replaces the transfer rows as a whole, like the other loads.
                        secondadapter.clear();
                        secondadapter.addAll(favouriteSecondCardList);
                        secondadapter.notifyDataSetChanged();
                    } else {
                        nofavouritesecondlayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is printed and the tab keeps its previous state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs; nothing is shown to the user.
                Log.e("TAG", error.getMessage(), error);
            }
        }, TAG, true);
    }

    /**
     * 上拉
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {

        // Loads nothing: it posts a task on the view that ends the footer refresh after 1000 ms,
        // so the indicator shows for about a second.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * 下拉
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // The same one-second close for the header, with no data reload; reloading is done by tab
        // clicks and CancelCollectionReceiver.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * item监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One handler serves all three lists, chosen by which list sent the event. A tap counts
        // only when that list's ScrollStatus records no scroll and its slide status is zero, so
        // finishing a row swipe does not open a detail screen.
        if (parent.equals(mListView)) {
            if (!scrollStatus.isHasScrolled() && mListView.getSlideStatus() == 0) {

                FavouriteShop favouriteShop = (FavouriteShop) adapter.getItem(position);

                // Opens the shop detail in a new task. The shop id is sent as a string inside a
                // bundle stored under the "bundle" extra.
                Intent intent = new Intent(this, ShopDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("shopid", String.valueOf(favouriteShop.getShopId()));
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        } else if (parent.equals(cardmListView)) {
            if (!cardscrollStatus.isHasScrolled() && cardmListView.getSlideStatus() == 0) {
                FavouriteCard favouriteCard = (FavouriteCard) cardadapter.getItem(position);
                if (favouriteCard != null) {
                    // Only cards whose favourite type is 2, the same value as
                    // FAVOURITE_TYPE_SHOP_CARD, open a detail screen; other rows ignore the tap.
                    if ("2".equals(String.valueOf(favouriteCard.getFavoviteType()))) {
                        Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("shopcardid", String.valueOf(favouriteCard.getShopCardId()));
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        } else if (parent.equals(secondmListView)) {
            if (!secondscrollStatus.isHasScrolled() && secondmListView.getSlideStatus() == 0) {
                // A null row does nothing. Otherwise the trade id, type, member card id, trade
                // status and order status are passed as ints in the bundle.
                FavouriteSecondCard secondCard = (FavouriteSecondCard) secondadapter.getItem(position);
                if (secondCard != null) {

                    Intent intent = new Intent(mContext, SecondCardDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tradeid", secondCard.getTradeID());
                    bundle.putInt("type", secondCard.getType());
                    bundle.putInt("membercardid", secondCard.getMemberCardId());
                    bundle.putInt("tradestatus", secondCard.getTradeStatus());
                    bundle.putInt("orderstatus", secondCard.getOrderStatus());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDisConnect() {
        // Only defers to the base class; connection changes do not reload any list here.
        super.onDisConnect();

    }

    @Override
    public void onConnect(TANetWorkUtil.netType type) {
        // Also only defers to the base class.
        super.onConnect(type);
    }

    /**
     * Shows one empty-state view chosen by the "type" extra: "shop" or "card", while any other
     * value, including a missing extra, picks the transfer tab. It only shows views and never
     * hides a list.
     */
    class FavouriteEmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           String result = intent.getStringExtra("type");
            if ("shop".equals(result)) {
                nofavouriteshoplayout.setVisibility(View.VISIBLE);
            } else if ("card".equals(result)) {
                nofavouritecardlayout.setVisibility(View.VISIBLE);
            } else {
                nofavouritesecondlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes this screen through ScreenManager whenever its action is received, without reading
     * the intent.
     */
    class OpenCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getScreenManager().popActivity(FavouriteListActivity.this);
        }
    }

    /**
     * Re-checks the market-show flag so the transfer tab appears or disappears while the screen is
     * open.
     */
    class MarketShowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            controlTabShow(TAB_SECOND);
        }
    }

    /**
     * Reloads the list named by the "result" extra, where "1" is shops, "2" shop cards and "3"
     * transfer cards. Any other value is ignored. The reload replaces the adapter rows, or shows
     * the empty view when nothing comes back.
     */
    class CancelCollectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");
            if ("1".equals(result)) {
                getFavouriteShopList();
            } else if ("2".equals(result)) {
                getFavouriteShopCardList();
            } else if ("3".equals(result)) {
                getFavouriteSecondCardList();
            }
        }
    }

    /**
     * Closes this screen when its action is received, in the same way as OpenCardReceiver.
     */
    class GoToFunctionViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getScreenManager().popActivity(FavouriteListActivity.this);
        }
    }

    /**
     * Also closes the screen when its action is received.
     */
    class GoToCardViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getScreenManager().popActivity(FavouriteListActivity.this);
        }
    }
}
