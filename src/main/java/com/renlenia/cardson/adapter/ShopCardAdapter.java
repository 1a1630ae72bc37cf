/*
 * Supplies rows for a list of ShopCard offers, each built from the shop_card_item layout and
 * wrapped in a SlideView whose slide tag is the row's ShopCard. Callers change the backing list
 * through addAll, clear and removeExtra, then refresh the list, and getView reads that same list
 * by position. Each bind fills the offer details only when the card has one. It takes the shop
 * picture from the bitmap memory cache when it is there and otherwise hands it to a background
 * disk task.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特价优惠卡适配器
 *
 */
public class ShopCardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing rows for getCount, getItem and getView; getList returns this same list object, so
     * changes made through it show after the next refresh.
     */
    private List<ShopCard> shopCardList = new ArrayList<ShopCard>();

    public ShopCardAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return shopCardList.size();
    }

    @Override
    public Object getItem(int index) {
        // An index at or past the end yields null instead of reaching List.get.
        return (index < shopCardList.size()) ? shopCardList.get(index) : null;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopCard item = (ShopCard) getItem(position);
        ViewHolder holder;
        // A new row inflates the content, wraps it in a SlideView and stores the holder on that
        // wrapper, because the wrapper is the view the list later passes back as convertView.
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.shop_card_item, null);
            SlideView slideView = new SlideView(mContext);
            slideView.setContentView(view);
            slideView.setSlideTag(item);
            holder = new ViewHolder();
            holder.shopImage = (ImageView) view.findViewById(R.id.shopimage);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.inventory = (TextView) view.findViewById(R.id.inventory);
            holder.cardbrage = view.findViewById(R.id.cardbrage);
            holder.divide = (TextView) view.findViewById(R.id.divide);
            holder.priceprefix = (TextView) view.findViewById(R.id.priceprefix);
            holder.distance = (TextView) view.findViewById(R.id.distance);

            holder.salefinish = view.findViewById(R.id.salefinish);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
            holder.old_price = (RelativeLayout) view.findViewById(R.id.old_price);
            holder.original_price = (TextView) view.findViewById(R.id.original_price);
            holder.comments = (TextView) view.findViewById(R.id.comments);
            holder.score = (TextView) view.findViewById(R.id.score);

            slideView.setTag(holder);
            convertView = slideView;
        } else {
            // A recycled row reuses its holder and only repoints the slide tag, since the same
            // SlideView may now show a different card.
            holder = (ViewHolder) convertView.getTag();
            ((SlideView) convertView).setSlideTag(item);
        }
        holder.title.setText(item.getName());

        // Each branch sets the visibility of every view the other branch changes, so a recycled
        // row does not keep the look of the card it showed before.
        if (item.isHaveCard()) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.inventory.setVisibility(View.VISIBLE);
            holder.priceprefix.setVisibility(View.VISIBLE);
            holder.distance.setVisibility(View.VISIBLE);
            if (item.getCanInstalment()) {
                holder.divide.setVisibility(View.VISIBLE);
                holder.cardbrage.setVisibility(View.VISIBLE);
                // The text is the prefix string, then the first payment passed through
                // subZeroAndDot, then the suffix string.
                holder.divide.setText(new StringBuilder().append(mContext.getResources().getString(R.string.devide_prefix)).append(RegValidatorUtils.subZeroAndDot(item.getFirstPayMoney())).append(mContext.getResources().getString(R.string.devide_suffix)));
            } else {
                holder.divide.setVisibility(View.GONE);
                holder.cardbrage.setVisibility(View.GONE);
            }
            holder.desc.setText(item.getAbout());
            // 价格
            holder.price.setText(RegValidatorUtils.subZeroAndDot(item.getMustPayMoney()));
            holder.original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(item.getOriginalPrice())));

            // An original price of exactly zero hides the whole old-price block, even though its
            // text was filled above.
            if(item.getOriginalPrice() == 0) {
                holder.old_price.setVisibility(View.GONE);
            } else {
                holder.old_price.setVisibility(View.VISIBLE);
            }

            holder.score.setText(String.valueOf(item.getCommentLevel()));
            holder.comments.setText("(" + RegValidatorUtils.subZeroAndDot(String.valueOf(item.getCommentNum())) + "条评价)");
            holder.distance.setText(String.valueOf(DistanceUtil.calculate(mContext, item.getDistance())));
            holder.inventory.setText(new StringBuilder().append(mContext.getResources().getString(R.string.inventory_text)).append(":").append(item.getRemained()));

            // A comment level of 0 hides the stars; any other level becomes the rating, so level 4
            // shows four stars.
            if(item.getCommentLevel() == 0) {
                holder.ratingBar.setVisibility(View.GONE);
            } else {
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.ratingBar.setRating((float) (item.getCommentLevel()));
            }

            // Marks the offer sold out once sales reach the limit: with a limit of 50, 50 sold
            // shows the badge and 49 sold hides it.
            if(item.getLimitCount() <= item.getSaleCount()) {
                holder.salefinish.setVisibility(View.VISIBLE);
            } else {
                holder.salefinish.setVisibility(View.GONE);
            }
        } else {
            // Without a card only the title and picture stay. The text fields are INVISIBLE so
            // they still take their space, while the optional parts are GONE.
            holder.desc.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.INVISIBLE);
            holder.inventory.setVisibility(View.INVISIBLE);
            holder.priceprefix.setVisibility(View.INVISIBLE);
            holder.distance.setVisibility(View.INVISIBLE);
            holder.divide.setVisibility(View.GONE);
            holder.cardbrage.setVisibility(View.GONE);
            holder.old_price.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.salefinish.setVisibility(View.GONE);
        }

        if(item.getPic() != null){
            // The cache key is the size prefix for the shop-environment measurement followed by
            // the picture value, so it hits only for a bitmap cached under that same size and
            // picture.
            int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
            Bitmap mem = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+item.getPic());
            if(mem != null){
                holder.shopImage.setImageBitmap(mem);
            } else{
                LoadDiskShopImageTask dsTask = new LoadDiskShopImageTask(mContext);
                // On a cache miss, the image view, the picture value and the default drawable go
                // to LoadDiskShopImageTask on AsyncTask's serial executor, so these loads run one
                // after another.
                dsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.shopImage,item.getPic(),R.drawable.shop_default);
            }
        } else{
            // With no picture, the default shop drawable is shown at once.
            holder.shopImage.setImageResource(R.drawable.shop_default);
        }
        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public ImageView shopImage; // 左侧图

        public TextView title; // 标题

        public TextView desc; // 说明

        public TextView price; // 价格

        public TextView inventory; // 库存，也可以说成是折扣力度

        public View cardbrage;

        public TextView divide;

        public TextView priceprefix;

        public TextView distance;

        public View salefinish; // 已抢完或库存为零
        public RatingBar ratingBar; // 评分
        public RelativeLayout old_price; // 原价RelativeLayout，原价为0时隐藏
        public TextView original_price; // 原价
        public TextView comments; // 评论数目
        public TextView score; // 评论星级
    }

    /**
     * Appends the given cards after the current ones; the list view shows them after
     * notifyDataSetChanged.
     */
    public void addAll(List<ShopCard> cardlist) {
        if (shopCardList != null) {
            shopCardList.addAll(cardlist);
        }
    }

    public void clear() {
        if (shopCardList != null) {
            shopCardList.clear();
        }
    }

    public List<ShopCard> getList() {
        return shopCardList;
    }

    /**
     * Keeps only the first 20 cards: with 25 cards, those at indexes 20 to 24 are collected and
     * then removed in a single removeAll call.
     */
    public void removeExtra() {
        List<ShopCard> removeList = new ArrayList<ShopCard>();
        for (int i = 20; i < shopCardList.size(); i++) {
            removeList.add(shopCardList.get(i));
        }
        if (removeList.size() > 0) {
            shopCardList.removeAll(removeList);
            removeList.clear();
        }
    }
}
