/*
 * Pages through shop picture URLs in a ViewPager, with one inflated page per URL showing the
 * picture, a "page/total" counter and the shop name. Each page is tagged with its URL, so
 * getItemPosition can map a page back to its index after the URL list changes. Tapping any page
 * hides the outer shopPageslayout view passed to the constructor.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：ViewPager实现商家图片展示
 */
public class ShopImageAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<String> urlList;
    private View shopPageslayout;
    /**
     * The name shown on every page is set through respondClick and read only when a page is
     * created, so it must be set before the pages are built.
     */
    private String shopName;

    public ShopImageAdapter(Context mContext_, View shopPageslayout) {
        this.mContext = mContext_;
        this.shopPageslayout = shopPageslayout;
        inflater = LayoutInflater.from(mContext_);
        urlList = new ArrayList<String>();
    }

    public List<String> getViewDataVector() {// 得到数据的List
        return urlList;
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public Object instantiateItem(View view, int position) {
        View relativeLayout = inflater.inflate(R.layout.viewpager_item, null);
        ((ViewPager) view).addView(relativeLayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a page closes the whole picture viewer by hiding the outer layout.
                shopPageslayout.setVisibility(View.GONE);
            }
        });
        String shopimage = urlList.get(position);
        // getItemPosition later compares this URL tag against the list.
        relativeLayout.setTag(shopimage);
        ImageView shopImage = (ImageView) relativeLayout.findViewById(R.id.shopImage);
        TextView tvPageNum = (TextView) relativeLayout.findViewById(R.id.tvPageNum);
        TextView tvShopName = (TextView) relativeLayout.findViewById(R.id.tvShopName);

        // Counts from one, so position 0 of three URLs shows "1/3".
        tvPageNum.setText(String.valueOf(position + 1) + "/" + urlList.size());
        tvShopName.setText(shopName);

        if (shopimage != null) {
            // A non-null URL loads through RequestHelper with the shop-environment drawable for
            // both drawable arguments; a null URL shows that drawable directly.
            RequestHelper.getImage(mContext, shopImage, shopimage, R.drawable.shop_environment_image, R.drawable.shop_environment_image);
        } else {
            shopImage.setImageResource(R.drawable.shop_environment_image);
        }

        return relativeLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public String getItem(int position) {
        // An empty list yields null.
        return urlList != null && urlList.size() > 0 ? urlList.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {// 这个方法用来更新数据
        // Returns the current index of the page's URL, matching null to null, or -2
        // (POSITION_NONE) when the URL is gone, which makes the ViewPager drop that page on
        // notifyDataSetChanged.
        Object tag = ((View) object).getTag();
        int position = -2;
        for (int i = 0; i < urlList.size(); i++) {
            if (tag != null ? tag.equals(urlList.get(i)) : urlList.get(i) == null)
                return i;
        }
        return position;
    }

    public void add(String bitmap) {
        urlList.add(bitmap);
    }

    public void remove(int index) {
        urlList.remove(index);
    }

    public void clear() {
        urlList.clear();
    }

    public void addAll(List<String> bitmaplist) {
        urlList.addAll(bitmaplist);
    }

    /**
     * Only stores the name for pages created later; pages that already exist keep their old text.
     */
    public void respondClick(String shopName_) {
        this.shopName = shopName_;
    }
}
