/*
 * Builds the rows of a gift-money selection list, one GiftMoney per row. Every call inflates a
 * fresh row and sets it up in a fixed order: a default icon and minimum-use text, then the check
 * box, colours and remaining-time text by item kind, then the expiry label and amount, and last
 * the icon and title chosen from the shop limits. The item kinds are: specific items, unusable
 * ones (isCanUse 0, greyed out), and usable ones whose status 1 or 4 picks the remaining-time
 * wording. Later steps overwrite earlier ones, so moving a block changes the result. The list is
 * filled through addAll and emptied through clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.GiftMoney;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商家添加卡券列表Adapter类
 *
 */
public class SpecificListAdapter extends BaseAdapter {

	/**
	 * Backing list; getList returns this same object rather than a copy.
	 */
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
	private Context mContext;

	public SpecificListAdapter(Context context) {
		super();
		mContext = context;
	}

	public int getCount() {
		return giftMoneyList.size();
	}

	public Object getItem(int position) {
		return giftMoneyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {

		public LinearLayout labelbottom;
		public TextView divide;
		public View cardbrage;
		public View salefinish;
		public TextView distance;
		public TextView title;
		public RoundedImageView shopimage;
		public TextView shopname;
		public TextView desc;
		public TextView inventory;
		public RatingBar ratingBar;
		public LinearLayout labeltop;
		public TextView price;
		public TextView priceprefix;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final GiftMoney item = (GiftMoney) getItem(position);

		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over from the row shown before.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.specific_gift_money_select_item, null);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.giftmoneyicon);
		TextView title = (TextView) convertView.findViewById(R.id.giftmoneytitle);
		TextView statustext = (TextView) convertView.findViewById(R.id.giftmoneystatustext);
		TextView prices = (TextView) convertView.findViewById(R.id.giftpackagemoney);
		ImageView priceprefix = (ImageView) convertView.findViewById(R.id.priceprefix);
		ImageView check = (ImageView) convertView.findViewById(R.id.gifmineyswitch);
		// 金额使用限制
		TextView minusemoneytext = (TextView) convertView.findViewById(R.id.tvMinUseMoneyText);
		// 剩余天数：
		TextView remean_day = (TextView) convertView.findViewById(R.id.giftremainday);

		// 未选择时默认状态：
		iconView.setImageResource(R.drawable.gift_money_special);
		// 设置最少金额使用提示：
		minusemoneytext.setText(item.getMinUseMoneyText());

		// 未选择时默认状态：
		if (item.getStatus() == 4) {
			// Status 4 items that are not default-selected start unchecked; the branches below may
			// still set the check image again.
			if (!item.isDefaultSelection()) {
				check.setImageResource(R.drawable.check_box_gift_uncheck);
			}
		}

		// Specific items get only the price colour and a check image from isChecked, with the
		// remaining-time text blanked.
		if (item.isSpecific()) {// 商家专用选项
			remean_day.setText("");
			prices.setTextColor(mContext.getResources().getColor(R.color.price_color));
			if (item.isChecked()) {
				check.setImageResource(R.drawable.check_box_gift_check);
			} else {
				check.setImageResource(R.drawable.check_box_gift_uncheck);
			}
		} else {
			// Unusable rows are greyed and made non-clickable; the icon stays grey because the
			// final icon block skips unusable items unless isAdd is true.
			if (item.getIsCanUse() == 0) { // 不可用
				remean_day.setText("");
				convertView.setClickable(false);
				convertView.setBackgroundResource(R.color.white);
				check.setImageResource(R.drawable.giftmoney_no_use);
				iconView.setImageResource(R.drawable.gift_money_gray);
				title.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				prices.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
				statustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				remean_day.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				minusemoneytext.setTextColor(mContext.getResources().getColor(R.color.tv_minusemoneytext_color));
			} else {
				remean_day.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
				check.setImageResource(R.drawable.check_box_gift_uncheck);
				if (item.isChecked()) {
					check.setImageResource(R.drawable.check_box_gift_check);
				} else {
					// 未选择时默认状态
					check.setImageResource(R.drawable.check_box_gift_uncheck);
				}
				if (1 == item.getStatus()) {
					title.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					prices.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					statustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					// Validity 0 means the remaining time is counted in hours between the expiry
					// time and now, both formatted as YYYY_MM_DD_HH_MM_SS. For example, 5 gives
					// "(" + remain text + "5" + hour suffix + ")", while 0 or less shows the
					// bracketed date-limit text.
					if (item.getValidity() == 0) {
						// 小时：
						int hours = DateUtil.getIntervalHours(item.getExpireTime(),
								DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
						if (hours <= 0) {
							remean_day.setText("(" + mContext.getResources().getString(R.string.gift_money_date_limit_text) + ")");
						} else {
							remean_day.setText("(" + mContext.getResources().getString(R.string.gift_money_list_remain_date_text) + hours
									+ mContext.getResources().getString(R.string.gift_money_remain_hour_suffix_text) + ")");
						}
					} else if (item.getValidity() > 0) {
						remean_day.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
						remean_day.setText("(" + mContext.getResources().getString(R.string.gift_money_list_remain_date_text) + item.getValidity()
								+ mContext.getResources().getString(R.string.gift_money_remain_date_suffix_text) + ")");
					}
				} else if (4 == item.getStatus()) {
					title.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					prices.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					statustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					// 如果有限期内，显示到期还有几天，否则显示：有效期到
					if (item.getValidity() <= 0) {
						remean_day.setText("(" + mContext.getResources().getString(R.string.gift_money_date_limit_text) + ")");
					} else {
						remean_day.setText(mContext.getResources().getString(R.string.gift_money_remain_date_left_text) + item.getValidity()
								+ mContext.getResources().getString(R.string.gift_money_remain_date_right_text));
					}
				}
			}
		}

		// The expiry label is set only when the expiry time is neither null nor empty.
		if (item.getExpireTime() != null && !"".equals(item.getExpireTime())) {
			statustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_to_text) + DateUtil.getDate(item.getExpireTime()));
		}
		prices.setText(RegValidatorUtils.subZeroAndDot(item.getkMoney()));

		// When both limits are "*", an added item gets the normal add icon, otherwise the special
		// add icon; usable items that are not added get gift_money_special in either case.
		if ("*".equals(item.getLimitForShopIds()) && "*".equals(item.getLimitForShopTypeIds())) {
			// 通用
			if (item.isAdd()) {
				iconView.setImageResource(R.drawable.gift_money_normal_add);
			} else if (item.getIsCanUse() != 0) {
				iconView.setImageResource(R.drawable.gift_money_special);
			}
			title.setText(mContext.getResources().getString(R.string.gift_money_special_text));
		} else {
			// 专用
			if (item.isAdd()) {
				iconView.setImageResource(R.drawable.gift_money_special_add);
			} else if (item.getIsCanUse() != 0) {
				iconView.setImageResource(R.drawable.gift_money_special);
			}
			title.setText(mContext.getResources().getString(R.string.gift_money_special_text));
		}
		return convertView;
	}

	/**
	 * The parameter shadows the field, so the field must be reached through this; the items are
	 * appended and nothing is notified.
	 */
	public void addAll(List<GiftMoney> giftMoneyList) {
		this.giftMoneyList.addAll(giftMoneyList);
	}

	public List<GiftMoney> getList() {
		return giftMoneyList;
	}

	public void clear() {
		clearList(giftMoneyList);
	}

	private void clearList(List<GiftMoney> list) {
		list.clear();
	}
}
