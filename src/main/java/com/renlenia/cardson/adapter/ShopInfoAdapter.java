/*
 * Lists shops; each row shows the shop name, its distance and a vertical stack of its card offers,
 * which addItemView builds inside a LinearLayout. A row starts with the shop's short card list
 * when one exists and falls back to the full list otherwise. When the shop is flagged as having
 * more, a tap on the "more" area swaps in the full list. Tapping the name opens ShopDetailActivity
 * and tapping a card opens ShopCardDetailActivity, each id passed as a string inside a "bundle"
 * extra. The card views are rebuilt on every bind, so recycling only saves the outer SlideView and
 * the holder lookups.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.ShopCardDetailActivity;
import com.renlenia.cardson.ShopDetailActivity;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

    /**
     * Only stored and read through its getter and setter here.
     */
    private boolean actionSearch;

    public boolean isActionSearch() {
        return actionSearch;
    }

    public void setActionSearch(boolean actionSearch) {
        this.actionSearch = actionSearch;
    }

    public ShopInfoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return shopInfoList.size();
    }

    @Override
    public Object getItem(int index) {
        return shopInfoList.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopInfo item = (ShopInfo) getItem(position);
        ViewHolder holder;
        // The holder is stored on the SlideView, since that wrapper is the view the list passes
        // back as convertView.
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.shop_list_item, null);
            SlideView slideView = new SlideView(mContext);
            slideView.setContentView(view);

            holder = new ViewHolder();
            holder.shopname = (TextView) view.findViewById(R.id.shopname);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.shopcardmorelayout = view.findViewById(R.id.shopcardmorelayout);
            holder.shopcardlayout = (LinearLayout) view.findViewById(R.id.shopcardlayout);
            holder.shopcardothertext = (TextView) view.findViewById(R.id.shopcardothertext);

            holder.shopnamelayout = view.findViewById(R.id.shopnamelayout);
            convertView = slideView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<ShopCard> showList = null;
        // Prefers the short card list; if neither list exists, an empty list is used, so
        // addItemView only clears the stack.
        if (item.getLessCardInfoList() != null) {
            showList = item.getLessCardInfoList();
        } else {
            showList = item.getCardInfoList();
        }
        if (showList == null) {
            showList = new ArrayList<ShopCard>();
        }
        // Runs on every bind, so a recycled row drops the previous shop's card views before this
        // shop's are added.
        addItemView(item, holder.shopcardlayout, showList);

        holder.shopname.setText(item.getShopName());
        holder.distance.setText(String.valueOf(DistanceUtil.calculate(mContext, item.getDistance())));

        // A new listener is set on each bind so the tap always uses this row's current item.
        holder.shopnamelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The numeric shop id is sent as a string under "shopid".
                bundle.putString("shopid", new StringBuilder().append(item.getShopId()).toString());
                intent.putExtra("bundle", bundle);

                mContext.startActivity(intent);
            }
        });

        if (item.getLessCardInfoList() != null) {
            // The text is prefix, then the count of cards not yet shown, then suffix: 5 cards in
            // the full list and 2 in the short one give 3. Otherwise the text is emptied so a
            // recycled row loses the old count.
            holder.shopcardothertext.setText(new StringBuilder().append(mContext.getResources().getString(R.string.shop_other_card_prefix)).append(item.getCardInfoList().size()-item.getLessCardInfoList().size()).append(mContext.getResources().getString(R.string.shop_other_card_fuffix)));
        } else {
            holder.shopcardothertext.setText("");
        }

        if (item.isMore()) {
            holder.shopcardmorelayout.setVisibility(View.VISIBLE);

            // Copied into final locals so the anonymous listener can capture this row's views.
            final View shopcardmorelayout = holder.shopcardmorelayout;
            final LinearLayout shopcardlayout = holder.shopcardlayout;
            holder.shopcardmorelayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding hides the more area and rebuilds the stack with the full
                            // list; an empty or missing full list leaves the short cards in place.
                            shopcardmorelayout.setVisibility(View.GONE);
                            if (item.getCardInfoList() != null && item.getCardInfoList().size() > 0) {
                                addItemView(item, shopcardlayout, item.getCardInfoList());
                            }
                        }
                    });
        } else {
            // Also hides the area on recycled rows that showed it before.
            holder.shopcardmorelayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public LinearLayout shopcardlayout; //卡列表，LinearLayout实现
        public TextView shopname;
        public TextView distance;
        public View shopcardmorelayout; //查看更多所有卡片
        public TextView shopcardothertext; //查看更多所有卡片数量显示

        public View shopnamelayout; //商家名称区域，点击进入商家详情

        public TextView comments; // 评论条目
        public TextView score; // 评论星级
        public RelativeLayout old_price; // 原价RelativeLayout，原价为0时隐藏
        public TextView original_price; // 原价
    }

    /**
     * Rebuilds the card stack. It clears the stack, then for each card inflates an item view,
     * fills it, attaches a click handler and appends it, with a divider between cards. Every call
     * inflates new views, so the work grows with the card count on each bind.
     */
    private void addItemView(final ShopInfo item, LinearLayout shopcardlayout, List<ShopCard> showList) {
        shopcardlayout.removeAllViews();
        for (int i = 0; i < showList.size(); i++) {
            final ShopCard shopCard = showList.get(i);

            View view = LayoutInflater.from(mContext).inflate(R.layout.shop_card_grid_item_maybelike, null);

            RoundedImageView shopImage = (RoundedImageView) view.findViewById(R.id.shopimage);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView inventory = (TextView) view.findViewById(R.id.inventory);

            ImageView cardbrage = (ImageView) view.findViewById(R.id.cardbrage);// 卡标
            TextView divide = (TextView) view.findViewById(R.id.divide); // 分 期

            View salefinish = view.findViewById(R.id.salefinish); // 已抢完或库存为零
            View view_l = view.findViewById(R.id.view_l);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
            LinearLayout labelbottom = (LinearLayout) view.findViewById(R.id.labelbottom);
            RelativeLayout old_price = (RelativeLayout) view.findViewById(R.id.old_price);
            TextView original_price = (TextView) view.findViewById(R.id.original_price);
            TextView comments = (TextView) view.findViewById(R.id.comments);
            TextView score = (TextView) view.findViewById(R.id.score);

            if (shopCard.isHaveCard()) {
                desc.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                inventory.setVisibility(View.VISIBLE);

                // Without instalments the divide text is INVISIBLE and keeps its space, while the
                // card badge is GONE.
                if (shopCard.getCanInstalment()) {
                    divide.setVisibility(View.VISIBLE);
                    cardbrage.setVisibility(View.VISIBLE);
                    divide.setText(new StringBuilder().append(mContext.getResources().getString(R.string.devide_prefix)).append(RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney())).append(mContext.getResources().getString(R.string.devide_suffix)));
                } else {
                    divide.setVisibility(View.INVISIBLE);
                    cardbrage.setVisibility(View.GONE);
                }
                desc.setText(shopCard.getAbout());
                // 价格
                price.setText(new StringBuilder().append(mContext.getResources().getString(R.string.rmb_flag)).append(RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney())));

                // 原价
                original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getOriginalPrice())));
                // setFlags replaces the paint's flags with strike-through plus anti-aliasing,
                // giving the crossed-out old price.
                original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰

                // A zero original price hides the old-price block; a non-zero one shows it and
                // hides view_l.
                if(shopCard.getOriginalPrice()== 0) {
                    old_price.setVisibility(View.GONE);
                } else {
                    old_price.setVisibility(View.VISIBLE);
                    view_l.setVisibility(View.GONE);
                }

                // 评论星级评分
                score.setText(String.valueOf(shopCard.getCommentLevel()));
                comments.setText("(" + RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getCommentNum())) + "条评价)");
                inventory.setText(new StringBuilder().append(mContext.getResources().getString(R.string.inventory_text)).append(":").append(shopCard.getRemained()));

                // Here the stars show for every card with an offer, including one with a comment
                // level of 0.
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating((float) (shopCard.getCommentLevel()));

                // Sold out once sales reach the limit, for example a limit of 10 with 10 sold.
                if(shopCard.getLimitCount() <= shopCard.getSaleCount()) {
                    salefinish.setVisibility(View.VISIBLE);
                } else {
                    salefinish.setVisibility(View.GONE);
                }

                // Starts the label row empty before adding icons.
                labelbottom.removeAllViews();
                if (shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0) {
                    labelbottom.setVisibility(View.VISIBLE);
                    for (int k = 0; k < shopCard.getLabelList().size(); k++) {
                        // Stops after index 3, so at most four labels appear: a card with six
                        // labels shows the first four.
                        if(k > 3) {
                            break;
                        }
                        DicLabel dicLabel = (DicLabel) shopCard.getLabelList().get(k);
                        ImageView label = new ImageView(mContext);
                        // Each label gets a fixed width, height and padding from dimension
                        // resources, so all icons take the same size.
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources().getDimensionPixelSize(R.dimen.card_label_height));
                        label.setLayoutParams(params);
                        label.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        label.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
                        labelbottom.addView(label);

                        // A null or empty picture URL leaves the label as an empty padded slot;
                        // any other URL loads through RequestHelper with -1 for both drawable
                        // arguments.
                        if (dicLabel.getPicUrl() != null && !"".equals(dicLabel.getPicUrl())) {
                            RequestHelper.getImage(mContext, label, dicLabel.getPicUrl(), -1,-1);
                        }
                    }
                } else {
                    labelbottom.setVisibility(View.GONE);
                }
            } else {
                // A card-less entry hides its offer text but keeps the space; the title and
                // picture are still set below.
                desc.setVisibility(View.INVISIBLE);
                price.setVisibility(View.INVISIBLE);
                inventory.setVisibility(View.INVISIBLE);
                ratingBar.setVisibility(View.GONE);
            }
            title.setText(shopCard.getName());
            if (shopCard.getPic() != null) {
                // Uses the same lookup as ShopCardAdapter: size prefix plus picture value in the
                // memory cache, and the disk task on the serial executor on a miss.
                int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
                Bitmap mem = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + shopCard.getPic());
                if (mem != null) {
                    shopImage.setImageBitmap(mem);
                } else {
                    LoadDiskShopImageTask dsTask = new LoadDiskShopImageTask(mContext);
                    dsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, shopImage, shopCard.getPic(), R.drawable.shop_default);
                }
            } else {
                shopImage.setImageResource(R.drawable.shop_default);
            }

            // Full width and wrapped height, so each card spans the vertical LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card id of -1 makes the tap do nothing.
                    if (shopCard == null || shopCard.getId() == -1)
                        return;

                    Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The card id is sent as a string under "shopcardid".
                    bundle.putString("shopcardid", new StringBuilder().append(shopCard.getId()).toString());
                    intent.putExtra("bundle", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            shopcardlayout.addView(view);
            // Adds a divider after every card but the last, so three cards give two divider lines.
            if (i != showList.size() - 1) { // 画线
                View liner = LayoutInflater.from(mContext).inflate(R.layout.custom_app_line, null);
                shopcardlayout.addView(liner);
            }
        }
    }

    /**
     * Appends the shops and then empties the caller's list, so the caller's list is empty after
     * this call.
     */
    public void addAll(List<ShopInfo> shopInfolist) {
        shopInfoList.addAll(shopInfolist);
        shopInfolist.clear();
    }

    public List<ShopInfo> getList() {
        return shopInfoList;
    }


    /**
     * Clears each shop's full card list through getCardInfoList before dropping the shops
     * themselves.
     */
    public void clear() {
        if (shopInfoList != null) {
            for (int i = 0; i < shopInfoList.size(); i++) {
                ShopInfo shopInfo = shopInfoList.get(i);
                if (shopInfo.getCardInfoList() != null)
                    shopInfo.getCardInfoList().clear();
            }
        }
        shopInfoList.clear();
    }

    private void clearList(List<ShopInfo> mlist) {
        mlist.clear();
    }
}
