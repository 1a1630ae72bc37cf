/*
 * Shows one album's images in a grid and lets the user add picks to the shared
 * PicBimp.picItemList. onCreate marks images already in that list as selected, then builds the
 * grid and the title bar. PicGridAdapter tracks new picks in its map and posts message 0 to this
 * activity's handler when the limit is hit. The finish button copies those picks into
 * PicBimp.picItemList, broadcasts the finish action so PicPackageActivity closes too, and then
 * finishes. Leaving by back or destroy clears the adapter's list, cache and pending picks.
 */
package com.renlenia.cardson.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.renlenia.cardson.BaseActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PicGridActivity extends BaseActivity{

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    List<PicItem> dataList;
    GridView gridView;
    PicGridAdapter adapter;
    AlbumHelper helper;
    private TitleView title;

    /**
     * Only what 0 is handled; the adapter sends it when the user taps an unselected image while
     * committed plus pending picks already reach PIC_MAX_COUNT.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(PicGridActivity.this, "最多选择5张图片", 400).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.pic_grid);
        baseSetTitleView(R.layout.title_normal);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // The list comes from PicPackageActivity under the same key; it may be null, which the
        // loop below allows for.
        dataList = (List<PicItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        // Pre-marks images whose imagePath equals the drr of an entry already committed, so
        // earlier picks show ticked; the adapter later refuses to untick these.
        for(int i = 0; i < PicBimp.picItemList.size(); i++){
            PicSelectItem picItem = PicBimp.picItemList.get(i);
            if(dataList != null){
                for(int j = 0; j < dataList.size(); j++){
                    PicItem item = dataList.get(j);
                    if(item != null && item.imagePath!= null && item.imagePath.equals(picItem.drr)){
                        item.isSelected = true;
                    }
                }
            }
        }
        initView();
        initTitleView();
    }

    private void initTitleView() {
        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.pic_gallery_title));
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Drops pending picks so nothing reaches the shared list when leaving without
                // finishing.
                adapter.clear();
                ScreenManager.getScreenManager().popActivity(PicGridActivity.this);
            }
        });
        title.showNext();
        title.setNextText(getResources().getString(R.string.finish_text));
        title.setNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pending picks are stored as map values keyed by path, so each path appears once.
                ArrayList<String> list = new ArrayList<String>();
                Collection<String> c = adapter.map.values();
                Iterator<String> it = c.iterator();
                for (; it.hasNext();) {
                    list.add(it.next());
                }

                // Appends only while the shared list is under PIC_MAX_COUNT: with 3 committed and
                // 4 collected, the first 2 are added and the rest skipped, and HashMap order
                // decides which ones come first.
                for (int i = 0; i < list.size(); i++) {
                    if (PicBimp.picItemList.size() < PicConstant.PIC_MAX_COUNT) {
                        PicSelectItem picItem = new PicSelectItem();
                        picItem.drr = list.get(i);
                        PicBimp.picItemList.add(picItem);
                    }
                }
                Intent intent = new Intent();
                // PicPackageActivity registers for this action and finishes on it, so both screens
                // close together.
                intent.setAction("com.renlenia.cardson.pic.finish");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on initView having created the adapter during onCreate.
        adapter.clear();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PicGridAdapter(this,dataList,mHandler);
        gridView.setAdapter(adapter);
        // The count listener does nothing here.
        adapter.setTextCallback(new PicGridAdapter.TextCallback() {
            public void onListen(int count) {}
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selection toggling happens in each image's own click listener inside the
                // adapter; this only redraws the grid.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClickEffective(View v) {

    }
}
