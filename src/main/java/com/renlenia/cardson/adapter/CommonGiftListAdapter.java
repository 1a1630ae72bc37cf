/*
 * Shows gift money rows for selection, inflating a new row on every getView call. Styling takes
 * one of three branches: specific items get a check box, items with isCanUse 0 are greyed out, and
 * the rest are styled by status (1 or 4) and validity. After the branch, a non-empty expiry time
 * replaces the status text, the amount is set, and the icon and title are chosen by whether both
 * shop limits are "*". Later steps overwrite earlier ones, so the order of these blocks decides
 * what finally shows.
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

public class CommonGiftListAdapter extends BaseAdapter {
	
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
	private Context mContext;

	public CommonGiftListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return giftMoneyList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftMoneyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final GiftMoney giftMoney = (GiftMoney) getItem(position);
		// convertView is ignored and the row is always inflated fresh, so no styling carries over
		// from another item.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_money_select_item, null);
		
			ImageView giftmoneyicon = (ImageView) convertView.findViewById(R.id.giftmoneyicon);
			TextView giftmoneytitle = (TextView) convertView.findViewById(R.id.giftmoneytitle);
			TextView giftmoneystatustext = (TextView) convertView.findViewById(R.id.giftmoneystatustext);
			TextView giftpackagemoney = (TextView) convertView.findViewById(R.id.giftpackagemoney);
			ImageView priceprefix = (ImageView) convertView.findViewById(R.id.priceprefix);
			ImageView gifmineyswitch = (ImageView) convertView.findViewById(R.id.gifmineyswitch);
			TextView minusemoneytext = (TextView) convertView.findViewById(R.id.tvMinUseMoneyText);
			TextView giftremainday = (TextView) convertView.findViewById(R.id.giftremainday);
			
			minusemoneytext.setText(giftMoney.getMinUseMoneyText());
			
			// This default icon survives to the end only for items that are not isAdd and have
			// isCanUse 0. The header block replaces it for everything else.
			giftmoneyicon.setImageResource(R.drawable.gift_money_special);
			// Specific is tested first, so a specific item with isCanUse 0 still gets the check
			// box styling and not the grey styling.
			if (giftMoney.isSpecific()) {//专用
				giftremainday.setText("");
				giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
				if (giftMoney.isChecked()) {
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
				}else {
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
				}
				
			}else if( giftMoney.getIsCanUse() == 0){
				// Unusable items get grey text and icons and the no-use switch. The grey icon set
				// here stays because the header block changes the icon only for isAdd items or
				// when isCanUse is not 0.
				giftremainday.setText("");
				giftmoneyicon.setImageResource(R.drawable.gift_money_gray);
				gifmineyswitch.setImageResource(R.drawable.giftmoney_no_use);
				giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
				giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
				minusemoneytext.setTextColor(mContext.getResources().getColor(R.color.tv_minusemoneytext_color));
			}else {
				// Usable, non-specific items. The switch image shows isChecked, except for the
				// status 4 override below.
				giftremainday.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
				gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
				if (giftMoney.isChecked()) {
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
				}else {
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
				}
				
				
				// A status 4 item that is not a default selection always shows unchecked, even
				// when isChecked is true.
				if (giftMoney.getStatus() == 4 && !giftMoney.isDefaultSelection()) {//未生效
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
				}
				if (1 == giftMoney.getStatus()) {//已生效
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					// A validity of 0 means the remaining time is counted in hours, from the
					// expiry time and the current time formatted as YYYY_MM_DD_HH_MM_SS. A result
					// of zero or less shows the date-limit text; a positive result, for example
					// 24, shows the remaining-time text with 24 and the hour suffix.
					if (giftMoney.getValidity() == 0) {
						
						int remainHours = DateUtil.getIntervalHours(giftMoney.getExpireTime(), DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
						
						if (remainHours <= 0) {//已过期
							giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
						}else {//未过期，按小时显示剩余时间
							giftremainday.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
							giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_list_remain_date_text)+remainHours+mContext.getResources().getString(R.string.gift_money_remain_hour_suffix_text)+")");
							giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
						}
					}else if (giftMoney.getValidity() > 0){
						// A positive validity is shown as a count of days with the day suffix. A
						// negative validity leaves the remaining-days text unset in this branch.
						giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
						giftremainday.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
						giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_list_remain_date_text)+giftMoney.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_suffix_text)+")");
					}
				}else if (4 == giftMoney.getStatus()) {//未生效
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					
					// For status 4, a validity of zero or less shows the date-limit text, and a
					// positive validity is shown between the left and right text resources.
					if (giftMoney.getValidity() <= 0) {
						giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
					}else {
						giftremainday.setText(mContext.getResources().getString(R.string.gift_money_remain_date_left_text)+giftMoney.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_right_text));
					}
				}
			}
			
			
			// Whenever expireTime is non-empty, this replaces any status text set in the branches
			// above with the date-limit-to text plus DateUtil.getDate of the expiry.
			if (giftMoney.getExpireTime() != null && !"".equals(giftMoney.getExpireTime())) {
				giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_to_text)+DateUtil.getDate(giftMoney.getExpireTime()));
			}
			
			// 金额
			giftpackagemoney.setText(RegValidatorUtils.subZeroAndDot(giftMoney.getkMoney()));
			
			//表头
			if ("*".equals(giftMoney.getLimitForShopIds()) && "*".equals(giftMoney.getLimitForShopTypeIds())) {
				// "*" in both shop ids and shop type ids gives the normal title. Any other limit
				// gives the special title. isAdd picks the add icon in either case.
				if (giftMoney.isAdd()) {
					giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
				}else if (giftMoney.getIsCanUse() != 0) {
					giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
				}
				giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
			}else {
				if (giftMoney.isAdd()) {
					giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
				}else if (giftMoney.getIsCanUse() != 0) {
					giftmoneyicon.setImageResource(R.drawable.gift_money_special);
				}
				giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
			}
		
		return convertView;
	}
	
	
	// 添加多个元素
		public void addAll( List<GiftMoney> list ) {
			// Appends to the backing list without notifying the view, so the caller must call
			// notifyDataSetChanged.
			giftMoneyList.addAll( list );
		}

		public List<GiftMoney> getList() {
			// Returns the live backing list rather than a copy.
			return giftMoneyList;
		}

		// 删除所有元素
		public void clear() {
			giftMoneyList.clear();
		}

		// 删除所有元素
		private void clearList( List<GiftMoney> list ) {
			list.clear();
		}

		class ViewHolder {

			public TextView shopname;
			public TextView distance;
			public TextView price;
			public TextView title;
			public TextView desc;
			public View cardbrage;
			public View salefinish;
			public TextView priceprefix;
			public TextView inventory;
			public RatingBar ratingBar;
			public RoundedImageView shopimage;
			public LinearLayout labelbottom;
			public LinearLayout labeltop;
			public TextView divide;
		}

}
