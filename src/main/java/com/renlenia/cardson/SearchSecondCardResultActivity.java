/*
 * Shows a paged list of second-hand cards that match a search keyword, with three dropdown filters
 * for card type, area and sort order. The keyword and type id come from the launching intent's
 * "bundle" extra. Each filter callback rewrites the shared filter fields and reloads from page 0.
 * Every load goes through loadPullValue, whose isRefreshing flag lets only one request run at a
 * time. getShopCardList sends the fields plus currentPageIndex, and its callback replaces or
 * appends the adapter rows and advances the page. onStop cancels a pending request and onStart
 * reissues it, and a broadcast with the open-card action closes the screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.SecondCardAdapter;
import com.renlenia.cardson.entity.SecondCard;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ExpandTabView;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.ViewArea;
import com.renlenia.cardson.view.ViewShop;
import com.renlenia.cardson.view.ViewSort;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:SearchSecondCardResultActivity
 * @Description:二手卡搜索结果
 */
public class SearchSecondCardResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SlideView.OnSlideListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Tags every list request so that onStop can cancel it through RequestHelper.cancelRequest.
     */
    private final String TAG = "SearchSecondCardResultActivity";
    /**
     * 标题
     */
    private TitleView title;
    /**
     * 菜单栏
     */
    private ExpandTabView expandTabView;
    /**
     * The three dropdown panels; their order in mViewArray gives each one its tab index.
     */
    private ViewShop viewShop;
    private ViewArea viewArea;
    private ViewSort viewSort;
    private ListView actualListView; // listview实例
    private SecondCardAdapter cardAdapter;
    /**
     * Holds viewShop, viewArea and viewSort at indexes 0, 1 and 2, and getPositon searches it to
     * find which tab a callback came from.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private PullToRefreshListView pullrefreshview; // 下拉Listview对象
    /**
     * Sent as pageIndex. It is reset to 0 on every clearing load and incremented after each
     * successful response, so the first load asks for page 0 and the following pull-up asks for
     * page 1.
     */
    private int currentPageIndex = 0; // 当前页码
    /**
     * Starts from the bundle and becomes "0" when the type menu picks the "-1" child.
     */
    private String shopTypeId;// 卡类型ID
    private String keyword;// 搜索关键字
    /**
     * Sent as the province parameter, while currentArea is sent as the city parameter and
     * currentAreaTag as areaTag; empty strings mean no area filter.
     */
    private String currentCity;
    private String currentArea;
    private String currentAreaTag;
    private String typeName;
    /**
     * Starts at "1" in onCreate and is replaced by whatever the sort menu reports.
     */
    private String sortType;
    /**
     * True from the moment loadPullValue starts a request until a response or error callback, a
     * failed submission, or onStop clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Set only when onStop interrupted a running request, so that onStart repeats it.
     */
    private boolean reloadOnStart = false;
    private OpenCardReceiver openCardReceiver;
    private View loadnodatalayout;// 提示布局
    private TextView prompt2;

    public void onStop() {
        super.onStop();
        RequestHelper.cancelRequest(mContext, TAG);
        // A cancelled request runs no callback, so the guard is released here and onStart loads again.
        reloadOnStart = isRefreshing;
        isRefreshing = false;
        // The cancelled request never calls back, so the pull indicator is stopped here instead.
        pullrefreshview.onRefreshComplete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without an interrupted request the current rows are kept and nothing is fetched.
        if (reloadOnStart) {
            reloadOnStart = false;
            // Reloads as a clearing load, which starts again at page 0.
            loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter so the list view holds no rows past destruction.
        if (cardAdapter != null) {
            cardAdapter.clear();
            cardAdapter.notifyDataSetChanged();
        }
        // Pairs with the registration at the end of onCreate.
        this.unregisterReceiver(openCardReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.search_second_card_result);
        baseSetTitleView(R.layout.title_normal);
        setLoading(R.drawable.pet_anim);
        sortType = "1";
        // The launching intent must carry a "bundle" extra, because bundle.getString would throw
        // on null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        shopTypeId = bundle.getString("shoptypeid");
        keyword = bundle.getString("keyword");
        // The truncated keyword, including the appended "...", is what is shown in the title. The
        // full keyword is sent to the server as the search term. For example, a 25-character
        // keyword is shown as its first 20 characters plus "...".
        String showKeyword = keyword;
        if (keyword != null && keyword.length() > 20) {
            showKeyword = keyword.substring(0, 20) + "...";
        }
        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.search_result_title_prefix) + "\"" + showKeyword + "\""
                + getResources().getString(R.string.search_result_title_suffix));
        title.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popActivity(SearchSecondCardResultActivity.this);
            }
        });
        // The filters start empty, so the first request covers the member's current city with no
        // area or type name.
        typeName = "";
        currentCity = Constant.member.getCurrentCity(mContext);
        currentArea = "";
        currentAreaTag = "";
        // initPullView runs first because it builds the adapter, the no-data header and the prompt
        // that uses keyword, all of which the load and its callback touch.
        initPullView();
        loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
        // Order matters here: the panels are created, then added to mViewArray and the tabs, then
        // given listeners that refer to them.
        initExpandView();
        initExpandVaule();
        initExpandListener();
        // Registered last; onDestroy unregisters it.
        openCardReceiver = new OpenCardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.open.card.result");
        this.registerReceiver(openCardReceiver, filter);
    }

    /**
     * 
     * @Description: 初始化菜单的位置
     * @return void
     */
    private void initExpandView() {
        expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
        viewShop = new ViewShop(mContext);
        viewArea = new ViewArea(mContext);
        viewSort = new ViewSort(mContext);
    }

    /**
     * 
     * @Description: 初始化菜单的内容
     * @return void
     */
    private void initExpandVaule() {
        // The order of these adds fixes the tab positions that getPositon returns.
        mViewArray.add(viewShop);
        mViewArray.add(viewArea);
        mViewArray.add(viewSort);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add(getResources().getString(R.string.title_type_text));
        mTextArray.add(getResources().getString(R.string.title_city_text));
        mTextArray.add(getResources().getString(R.string.title_distance_text));

        ArrayList<Drawable> mDrawableArray = new ArrayList<Drawable>();
        Drawable drawable1 = getResources().getDrawable(R.drawable.expand_tab_selector1);
        Drawable drawable2 = getResources().getDrawable(R.drawable.expand_tab_selector2);
        Drawable drawable3 = getResources().getDrawable(R.drawable.expand_tab_selector3);
        mDrawableArray.add(drawable1);
        mDrawableArray.add(drawable2);
        mDrawableArray.add(drawable3);

        // Tab labels, panels and icons are matched by index, so all three lists must keep the same
        // order.
        expandTabView.setValue(mTextArray, mViewArray, mDrawableArray, R.layout.toggle_button);
        expandTabView.setTitle(mTextArray.get(0), 0);
        expandTabView.setTitle(mTextArray.get(1), 1);
        expandTabView.setTitle(mTextArray.get(2), 2);
        viewShop.updateShowText(shopTypeId, mContext.getResources().getString(R.string.total_shop_type_child_text));
        viewArea.updateShowText(currentArea, mContext.getResources().getString(R.string.total_area_child_text));
    }

    /**
     * 
     * @Description: 加载数据
     * @return void
     */
    private synchronized void loadPullValue(String province, String city, String shopTypeId, String keyword,
            String areaTag, String sort, String typeName, boolean isClear, boolean isShowLoading) {
        // Together with synchronized, this drops any call made while a request is pending instead
        // of queueing it. A filter change during a pull refresh still stores its new fields, and
        // the next load uses them.
        if (!isRefreshing) {
            isRefreshing = true;
            getShopCardList(province, city, shopTypeId, keyword, areaTag, sort, typeName, isClear, isShowLoading);
        }
    }

    /**
     * 
     * @Description: 初始化菜单的监听机制
     * @return void
     */
    private void initExpandListener() {
        // Each panel reports its selection to a handler that updates the filter fields and
        // reloads.
        viewShop.setOnSelectListener(new ViewShop.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefreshType(viewShop, showText);
            }
        });
        viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefreshCity(viewArea, showText);
            }
        });
        viewSort.setOnSelectListener(new com.renlenia.cardson.view.ViewSort.OnSelectListener() {

            @Override
            public void getValue(String sortType, String showText) {
                onRefreshSort(sortType, viewSort, showText);
            }
        });
    }

    /**
     * 
     * @Description: 类型筛选更新
     * @param view
     * @param showText
     * @return void
     */
    private void onRefreshType(View view, String showText) {
        // showText is expected as "parent,childId,childText"; with fewer than three parts the
        // indexing throws ArrayIndexOutOfBoundsException.
        String[] areaString = showText.split(",");
        String parentText = areaString[0];
        String childId = areaString[1];
        String childText = areaString[2];
        // For example, "X,-1,Y" sets shopTypeId to "0" and clears typeName, and "X,7,Y" sets
        // shopTypeId to "7" and typeName to "Y".
        if ("-1".equals(childId)) {
            shopTypeId = "0";
            typeName = "";
        } else {
            shopTypeId = childId;
            typeName = childText;
        }
        // Closes the open dropdown before the tab title is updated and the reload starts.
        expandTabView.onPressBack();
        int position = getPositon(view);
        // The tab label is compared with the whole comma string, but it is set to parentText
        // alone.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(parentText, position);
        }
        loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
    }

    /**
     * 
     * @Description: 地址筛选更新
     * @param view
     * @param showText
     * @return void
     */
    private void onRefreshCity(View view, String showText) {
        // Uses the same "parent,childId,childText" format as the type menu.
        String[] areaString = showText.split(",");
        String parentText = areaString[0];
        String childId = areaString[1];
        String childText = areaString[2];
        String title = childText;
        // "-1" clears both area fields. "-2" filters on the parent area only and shows the parent
        // as the title, so "P,-2,C" gives currentArea "P", an empty tag and the title "P". Any
        // other id sets both fields and shows childText.
        if ("-1".equals(childId)) {
            currentArea = "";
            currentAreaTag = "";
        } else if ("-2".equals(childId)) {
            currentArea = parentText;
            currentAreaTag = "";
            title = parentText;
        } else {
            currentArea = parentText;
            currentAreaTag = childText;
        }
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(title, position);
        }
        loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
    }

    /**
     * 
     * @Description: 排序更新
     * @param newSortType
     * @param view
     * @return void
     */
    private void onRefreshSort(String newSortType, View view, String title) {
        // The new sort replaces the old one before the reload, so the request uses it.
        sortType = newSortType;
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(title)) {
            expandTabView.setTitle(title, position);
        }
        loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
    }

    /**
     * Compares by reference and returns -1 for a view outside mViewArray; callers then leave the
     * tab title unchanged.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 
     * @Description: 初始化List
     * @return void
     */
    private void initPullView() {
        pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
        pullrefreshview.setOnItemClickListener(this);
        // Hides the pull-direction indicators on the list.
        pullrefreshview.setShowIndicator(false);
        // 设置上拉下拉强制不显示OverScroll效果
        pullrefreshview.setPullToRefreshOverScrollEnabled(false);

        pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time as the last update.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull down always restarts at the first page.
                currentPageIndex = 0;// 从第一页开始下载
                loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true,
                        false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // isClear false keeps the current rows and requests the page after the last one
                // loaded.
                loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, false,
                        false);
            }
        });
        // Nothing is triggered when the last item becomes visible; more rows load only on a pull
        // up.
        pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        actualListView = pullrefreshview.getRefreshableView();
        // The no-data header is added once and stays in the list; only loadnodatalayout inside it
        // is shown or hidden.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.load_no_data_list, null);
        View prompt1 = headView.findViewById(R.id.prompt1);
        prompt1.setVisibility(View.GONE);
        loadnodatalayout = headView.findViewById(R.id.loadnodatalayout);
        loadnodatalayout.setVisibility(View.GONE);
        // A null data object and isSelectable false keep the header row from acting as a card.
        actualListView.addHeaderView(headView, null, false);
        prompt2 = (TextView) loadnodatalayout.findViewById(R.id.prompt2);
        // The empty-result prompt shows the full keyword, not the truncated one used in the title.
        prompt2.setText(getResources().getString(R.string.load_no_data_prompt2) + keyword
                + getResources().getString(R.string.load_no_data_prompt3));

        cardAdapter = new SecondCardAdapter(mContext);
        actualListView.setAdapter(cardAdapter);
    }

    /**
     * 
     * @Description: 获取二手卡列表
     * @return void
     */
    public void getShopCardList(String province, String city, String shopTypeId, String keyworld, String areaTag,
            String sort, final String typeName, final boolean isClear, boolean isShowLoading) {
        // Filter and initial loads show the background loading view, while pull loads pass false
        // and rely on the pull indicator.
        if (isShowLoading) {
            showBgView();
        }

        // A clearing load always requests page 0, whichever way it was started.
        if (isClear) {
            currentPageIndex = 0;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("typeID", shopTypeId);
            // Each text value is URL-encoded twice, so "a b" is sent as "a%2Bb". The inner call
            // encodes as UTF-8, and the single-argument outer call uses the platform default
            // charset.
            map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province, "UTF-8")));
            map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city, "UTF-8")));
            map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag, "UTF-8")));
            map.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld, "UTF-8")));

            map.put("sort", sort);
            map.put("pageIndex", currentPageIndex + "");
            map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
            map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // RequestHelper.get returns false when the request was not sent; that case is handled
        // after the call.
        boolean result = RequestHelper.get(mContext, "/trade/getCards", map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        // The guard and the pull indicator are released before parsing, so a parse
                        // failure cannot leave loading blocked.
                        isRefreshing = false;
                        pullrefreshview.onRefreshComplete();
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {

                                // The response's "date" is read as milliseconds, formatted by
                                // DateUtil, and stamped onto every card on this page.
                                String serverTime = DateUtil.getDate(new Date(StringUtil.nullToLong(response.get("date"))));
                                List<SecondCard> cardInfoList = new ArrayList<SecondCard>();
                                parserList(response.getJSONArray("blist"), cardInfoList,
                                        SecondCardType.SECOND_CARD_TYPE_NORMAL, serverTime);
                                // currentPageIndex has not been incremented yet, so the empty
                                // state is shown only when the first page is empty. In that case
                                // pull refresh is disabled, and only a filter change can reload.
                                if (currentPageIndex == 0 && cardInfoList.size() == 0) {
                                    pullrefreshview.setPullToRefreshEnabled(false);
                                    loadnodatalayout.setVisibility(View.VISIBLE);
                                } else {
                                    pullrefreshview.setPullToRefreshEnabled(true);
                                    loadnodatalayout.setVisibility(View.GONE);
                                }
                                // The page advances even when a later page comes back empty, so
                                // after an empty page 2 the next pull-up asks for page 3.
                                currentPageIndex++;
                                // Old rows are cleared only once new rows have arrived, so the
                                // list stays filled while a request is pending.
                                if (isClear) {
                                    cardAdapter.clear();
                                }
                                cardAdapter.addAll(cardInfoList);
                                cardAdapter.notifyDataSetChanged();
                                hideBgView();
                            } else {
                                hideBgView();
                                DialogHelper.showDialog(mContext,
                                        getResources().getString(R.string.prompt),
                                        response.getString("result"),
                                        getResources().getString(R.string.confirm), null, null,
                                        new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            }

                                        });
                            }
                        } catch (JSONException e) {
                            // On malformed JSON the page is discarded without a dialog, and
                            // neither the adapter nor the page index changes.
                            hideBgView();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures release the guard and the indicator in the same way as
                        // a response, then show the generic load-error dialog.
                        isRefreshing = false;
                        pullrefreshview.onRefreshComplete();
                        hideBgView();
                        DialogHelper.showDialog(mContext,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.load_data_error_text),
                                getResources().getString(R.string.confirm), null, null,
                                new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }

                                });
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, TAG, true);
        // No callback will run for an unsent request, so the guard is released here to allow the
        // next attempt.
        if (!result) {
            isRefreshing = false;
        }
    }

    private void parserList(JSONArray cardJsonArray, List<SecondCard> cardInfoList, int type, String serverTime)
            throws JSONException {
        // A null or empty array adds nothing to the list.
        if (cardInfoList != null && cardJsonArray != null && cardJsonArray.length() > 0) {
            for (int i = 0; i < cardJsonArray.length(); i++) {
                JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(i);
                SecondCard card = new SecondCard();
                // PicJson, CardName, Distance, Money, Times, TradeID, TradePrice and
                // SupervisionMode must be present, or get throws JSONException and the whole page
                // is dropped.
                card.setPic(JSONPicUtil.getPic(cardInfoJsonObj.getString("PicJson")));
                card.setCardName(StringUtil.nullToString(cardInfoJsonObj.get("CardName")));
                card.setDistance(StringUtil.nullToDouble(cardInfoJsonObj.get("Distance")));
                card.setMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("Money")));
                card.setTimes(StringUtil.nullToNumber(cardInfoJsonObj.get("Times")));
                card.setTradeID(StringUtil.nullToNumber(cardInfoJsonObj.get("TradeID")));
                card.setTradePrice(StringUtil.nullToDouble(cardInfoJsonObj.get("TradePrice")));
                // The optional keys are read only when present; an absent key leaves the card's
                // default value.
                if (cardInfoJsonObj.has("CardTypeID")) {
                    card.setCardTypeId(StringUtil.nullToNumber(cardInfoJsonObj.get("CardTypeID")));
                }
                if (cardInfoJsonObj.has("MemberCardID")) {
                    card.setMemberCardID(StringUtil.nullToNumber(cardInfoJsonObj.get("MemberCardID")));
                }
                if (cardInfoJsonObj.has("ccID")) {
                    card.setCcId(StringUtil.nullToNumber(cardInfoJsonObj.get("ccID")));
                }
                if (cardInfoJsonObj.has("LockTime")) {
                    card.setLockTime(StringUtil.nullToString(cardInfoJsonObj.get("LockTime")));
                }
                card.setSupervisionMode(StringUtil.nullToString(cardInfoJsonObj.get("SupervisionMode")));
                card.setServerTime(serverTime);
                // Every card parsed here gets the type passed in, which is the normal type for
                // this screen.
                card.setType(type);
                cardInfoList.add(card);
            }
        }
    }

    /**
     * These interface methods have empty bodies; paging is driven by the PullToRefreshListView
     * listener instead.
     */
    @Override
    public void onSlide(View view, int status) {
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    @Override
    public void onClickEffective(View v) {
        // No view id is handled, so every click falls through to default.
        int id = v.getId();
        switch (id) {
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent's adapter includes the header rows, so position is read through it rather than
        // through cardAdapter. A non-card row yields no SecondCard, which the check below skips.
        SecondCard secondCard = (SecondCard) ((Adapter) parent.getAdapter()).getItem(position);
        // Only cards with a positive TradeID open the detail screen, which gets the trade, type,
        // member card and ccID values in a "bundle" extra.
        if (secondCard != null && secondCard.getTradeID() > 0) {
            Intent intent = new Intent(mContext, SecondCardDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tradeid", secondCard.getTradeID());
            bundle.putInt("type", secondCard.getType());
            bundle.putInt("membercardid", secondCard.getMemberCardID());
            bundle.putInt("ccid", secondCard.getCcId());
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    class OpenCardReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action closes this screen, whatever extras it
            // carries.
            ScreenManager.getScreenManager().popActivity(SearchSecondCardResultActivity.this);
        }
    }
}
