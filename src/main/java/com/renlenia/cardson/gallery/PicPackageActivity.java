/*
 * Lists the device's image buckets from AlbumHelper in a grid; tapping one opens PicGridActivity
 * with that bucket's image list. A broadcast receiver for the finish action, registered in
 * onCreate and unregistered in onDestroy, closes this screen once the grid screen completes a
 * pick. onCreate must run initData before initView because the adapter is built from dataList.
 */
package com.renlenia.cardson.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renlenia.cardson.BaseActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.view.TitleView;

import java.io.Serializable;
import java.util.List;

public class PicPackageActivity extends BaseActivity {

    List<PicBucket> dataList;
    GridView gridView;
    AlbumHelper helper;
    /**
     * Static, so it outlives this activity; set to the decoded comment_add drawable in initData.
     */
    public static Bitmap bimap;
    PicPackageAdapter adapter;
    private TitleView title;
    private PicFinishReceiver picFinishReceiver;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(picFinishReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.pic_package);
        baseSetTitleView(R.layout.title_normal);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        initData();
        initView();
        initTitleView();
        // Lets the finish broadcast from PicGridActivity close this bucket list as well.
        picFinishReceiver = new PicFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlenia.cardson.pic.finish");
        registerReceiver(picFinishReceiver, intentFilter);
    }

    private void initData() {
        dataList = helper.getImagesBucketList(false);
        bimap = BitmapFactory.decodeResource(getResources(),R.drawable.comment_add);
    }

    private void initTitleView() {
        title = (TitleView) findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.pic_gallery_title));
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ScreenManager.getScreenManager().popActivity(
                        PicPackageActivity.this);
            }
        });
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new PicPackageAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PicPackageActivity.this, PicGridActivity.class);
                // The key matches PicGridActivity.EXTRA_IMAGE_LIST, which the grid reads; the list
                // is cast so it can travel as a Serializable extra.
                i.putExtra(EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
                startActivity(i);
            }
        });
    }

    @Override
    public void onClickEffective(View v) {

    }

    class PicFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the bucket list once the grid screen has committed its picks.
            finish();
        }

    }
}
