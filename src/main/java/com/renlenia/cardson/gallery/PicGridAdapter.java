/*
 * Binds a list of PicItem to grid cells, loading each image through PicBitmapCache and tracking
 * pending picks. A tap on a cell image toggles its selection, weighing the size of the shared
 * PicBimp.picItemList plus selectTotal against PicConstant.PIC_MAX_COUNT. New picks go into map,
 * which PicGridActivity reads on finish. When the cap is reached and an unselected image is
 * tapped, message 0 is sent to the handler given in the constructor. clear() resets the list,
 * cache, count and map together.
 */
package com.renlenia.cardson.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicGridAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();

    Activity act;
    List<PicItem> dataList;
    PicBitmapCache cache;
    private Handler mHandler;
    /**
     * Picks made in this adapter and not yet committed; added to the PicBimp.picItemList size when
     * checking the cap.
     */
    private int selectTotal = 0;
    /**
     * Pending picks keyed and valued by image path, so re-adding a path does not duplicate it.
     */
    Map<String, String> map = new HashMap<String, String>();

    public PicGridAdapter(Activity act, List<PicItem> list, Handler mHandler) {
        this.act = act;
        dataList = list;
        cache = new PicBitmapCache();
        this.mHandler = mHandler;
    }

    /**
     * 清空数据、缓存的Bitmap和已选状态
     */
    public void clear() {
        // Empties the very list the activity passed in, not a copy, then redraws the now empty
        // grid.
        dataList.clear();
        notifyDataSetChanged();
        cache.clear();
        selectTotal = 0;
        map.clear();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads dataList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        private RoundedImageView iv;
        private ImageView selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Reuses recycled cells by keeping their child views in a Holder stored as the cell's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.pic_grid_item, null);
            holder.iv = (RoundedImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final PicItem item = dataList.get(position);
        // The tag records which path this cell now shows, so the load callback can drop bitmaps
        // meant for an image the recycled cell no longer shows.
        holder.iv.setTag(item.imagePath);
        cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
        if (item.isSelected) {
            holder.selected.setImageResource(R.drawable.pic_data_select);
        } else {
            holder.selected.setImageResource(-1);
        }

        // Final copy so the click listener can update this cell's marker.
        final Holder clickHolder = holder;

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = dataList.get(position).imagePath;;
                // Room left: with 3 committed and 1 pending, 3 + 1 = 4 < 5, so an unselected tap
                // selects it and selectTotal becomes 2.
                if (PicBimp.picItemList.size() + selectTotal < PicConstant.PIC_MAX_COUNT) {
                    if (!item.isSelected) {
                        item.isSelected = !item.isSelected;
                        clickHolder.selected.setImageResource(R.drawable.pic_data_select);
                        selectTotal++;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        map.put(path, path);
                    } else if (item.isSelected) {
                        boolean isHave = false;
                        for (int i = 0; i < PicBimp.picItemList.size(); i++) {
                            PicSelectItem picItem = PicBimp.picItemList.get(i);
                            if (picItem != null && path != null && path.equals(picItem.drr)) {
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {
                            item.isSelected = !item.isSelected;
                            clickHolder.selected.setImageResource(-1);
                            selectTotal--;
                            if (textcallback != null)
                                textcallback.onListen(selectTotal);
                            map.remove(path);
                        }
                    }
                } else if ((PicBimp.picItemList.size() + selectTotal) >= PicConstant.PIC_MAX_COUNT) {
                    if (item.isSelected) {
                        boolean isHave = false;
                        for (int i = 0; i < PicBimp.picItemList.size(); i++) {
                            PicSelectItem picItem = PicBimp.picItemList.get(i);
                            if (picItem != null && path != null && path.equals(picItem.drr)) {
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {
                            item.isSelected = !item.isSelected;
                            clickHolder.selected.setImageResource(-1);
                            selectTotal--;
                            if (textcallback != null)
                                textcallback.onListen(selectTotal);
                            map.remove(path);
                        }
                    } else {
                        // what 0 matches the case that PicGridActivity's handler turns into a
                        // toast.
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the new selectTotal after each select or deselect.
     */
    public interface TextCallback {
        public void onListen(int count);
    }

    private TextCallback textcallback = null;

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    PicBitmapCache.ImageCallback callback = new PicBitmapCache.ImageCallback() {

        @Override
        public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
            // A null view or bitmap is logged and ignored.
            if (iv == null || bmp == null) {
                Log.e(TAG, "callback, bmp null");
                return;
            }
            // The first extra param is compared with the imagePath tag set in getView; a cell
            // recycled for another image carries a new tag, so a late bitmap is dropped.
            String uri = (String) params[0];
            // 确保图片仍对应当前复用的ImageView
            if (uri == null || !uri.equals((String) iv.getTag())) {
                Log.e(TAG, "callback, bmp not match");
                return;
            }
            iv.setImageBitmap(bmp);
        }
    };
}
