/*
 * Shows shop categories as a two-level list read from the local database: the rows whose parent ID
 * is 0, each with its direct children attached before the adapter receives them, and no deeper
 * levels. The screen also listens for the open-card result broadcast and closes itself when one
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlenia.cardson.adapter.ShopTypeListAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.List;

/**
 * 商家分类列表
 * 
 */
public class ShopTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    private TitleView title;
    private ListView shoptypelistview;
    private ShopTypeListAdapter adapter;
    private List<ShopType> parentShopTypeList;
    private OpenCardReceiver openCardReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.shop_type_list);
        baseSetTitleView(R.layout.title_normal);
        title = (TitleView)findViewById(R.id.title);
        title.setTitle(getResources().getString(R.string.shop_type_more));
        title.showBack();
        title.setBackClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popActivity(ShopTypeListActivity.this);
            }
        });
        
        shoptypelistview=(ListView)findViewById(R.id.shoptypelistview);
        shoptypelistview.setOnItemClickListener(this);
        
        // 得到所有没有父节点的节点
        try {
            // An SQLException is only printed, so the list can be partly filled, or still null if
            // this first query fails, when the adapter receives it.
            parentShopTypeList = DBTool.getInstance().getChildListByParentId(mContext, 0);
            for (int i = 0; i < parentShopTypeList.size(); i++) {
                ShopType pshoptype = parentShopTypeList.get(i);
                // 得到每一条父节点的子节点
                List<ShopType> childShopTypeList = DBTool.getInstance().getChildListByParentId(mContext, pshoptype.getShopTypeId());
                pshoptype.setChildShopTypeList(childShopTypeList);
            }   
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        adapter = new ShopTypeListAdapter(mContext);
        adapter.addAll(parentShopTypeList);
        shoptypelistview.setAdapter(adapter);
        
        openCardReceiver = new OpenCardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.open.card.result");
        // Any broadcast with this action closes the screen, whatever its extras hold.
        registerReceiver(openCardReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(openCardReceiver);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClickEffective(View v) {
        int id = v.getId();
        switch (id) {
        
        default:
            break;
        }
    }
    
    /**
     * Declared as an inner class so it can pop the enclosing activity; it ignores the intent's
     * contents.
     */
    class OpenCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getScreenManager().popActivity(ShopTypeListActivity.this);
        }
    }

}
