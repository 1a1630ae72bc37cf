/*
 * City panel: a header showing the current city, a tap area that asks the host to switch city, and
 * a grid listing the current city and its child areas read through DBTool. Grid entries are
 * comma-joined "cityName,index,label" strings in items, the list the grid adapter was built on;
 * setCityData refills it in place and notifies the adapter. Tapping a cell stores its string in
 * showText and reports it through OnSelectListener, and updateSelect highlights the cell whose
 * label equals a given name.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.ExpandTabAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.interfaces.OnShopCityInterface;
import com.renlenia.cardson.util.Constant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ViewCity extends RelativeLayout implements ViewBaseAction {

    private Context mContext;
    private OnSelectListener mOnSelectListener;
    /**
     * Backing list for the grid adapter; it is cleared and refilled, never reassigned.
     */
    private final List<String> items = new ArrayList<String>();
    /**
     * Placeholder until a cell is tapped.
     */
    private String showText = "item1";

    private TextView currentcity;

    /**
     * 默认定位
     */
    private String currentCity;

    /**
     * 可选城市列表
     */
    private ExpandTabAdapter adapter;

    private GridView gridview;

    private String mDistance;

    public interface OnSelectListener {
        public void getValue(String showText);
    }

    private OnShopCityInterface onChangeCityListener;

    public ViewCity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ViewCity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCity(Context context) {
        super(context);
        init(context);
    }

    /**
     * Needs init to have run, since it writes to the header view.
     */
    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
        currentcity.setText(currentCity);
    }

    public void setOnChangeCityListener(OnShopCityInterface onChangeCityListener) {
        this.onChangeCityListener = onChangeCityListener;
    }

    public String getShowText() {
        return showText;
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_city, this, true);

        currentcity = (TextView) findViewById(R.id.currentcity);

        View citylayout = findViewById(R.id.citylayout);
        // 拦截触摸事件
        citylayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches this layout, so it does not pass to views
                // beneath.
                return true;
            }
        });

        View citychangelayout = findViewById(R.id.citychangelayout);
        citychangelayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onChangeCityListener != null) {
                    // Passes currentCity, which is null until setCurrentCity is called.
                    onChangeCityListener.showChangeCity(currentCity);
                }
            }
        });

        gridview = (GridView) findViewById(R.id.gridview);
        adapter = new ExpandTabAdapter(context, items,
                R.drawable.single_checked_bg,R.drawable.sing_bg,R.layout.choose_city_item);
        adapter.setTextSize(17);
        gridview.setAdapter(adapter);
        adapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // showText changes only while a listener is set.
                if (mOnSelectListener != null) {
                    showText = items.get(position);
                    mOnSelectListener.getValue(items.get(position));
                }
            }
        });

        setCityData();
    }

    public void setCityData() {
        try {
            // Constant.member is used without a null check here.
            List<Area> areaList = DBTool.getInstance().getAreaListByAreaName(mContext, Constant.member.getCurrentCity(mContext));
            items.clear();
            if (areaList != null && areaList.size() > 0) {
                Area parentArea = areaList.get(0);
                // Index 0 is the whole-city entry, labelled from a string resource.
                items.add(parentArea.getAreaName() + "," + 0 + "," + mContext.getResources().getString(R.string.title_city_text));
                List<Area> areaTypeList = DBTool.getInstance().getAreaListByParentId(mContext, parentArea.getAreaId());
                for (int i = 0; i < areaTypeList.size(); i++) {
                    Area area = areaTypeList.get(i);
                    // The middle field is the list position, not an area id: a city C with
                    // children A and B yields "C,0,title", "C,1,A", "C,2,B".
                    items.add(parentArea.getAreaName() + "," + (i + 1) + "," + area.getAreaName());
                }
            }
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择城市
     *
     * @param areaName
     */
    public void updateSelect(String areaName) {
        // Null or empty names leave the selection unchanged.
        if (areaName == null || "".equals(areaName)) return;
        int selpos = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String[] array = adapter.getItem(i).split(",");
            if (array.length >= 3) {
                // Matches on the third field, so "A" selects "C,1,A".
                if (areaName.equals(array[2])) {
                    selpos = i;
                    break;
                }
            }
        }
        // With no match, the previous selection stays.
        if (selpos != -1)
            adapter.setSelectedPosition(selpos);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * show and hide do nothing here.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
