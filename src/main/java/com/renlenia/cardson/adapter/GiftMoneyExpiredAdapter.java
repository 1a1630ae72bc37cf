/*
 * Binds a ListView of gift-money items that are shown as expired, using the same gift_money_item
 * layout wrapped in a SlideView. The SlideView is wired to the shared ListViewCompat and
 * ScrollStatus. getView reuses the ViewHolder stored on the SlideView's tag. Only an item with
 * negative validity gets the greyed colours and the date-limit texts. Every item gets its amount,
 * description, detail visibility, title and icon. Unlike the main gift-money adapter, addAll
 * leaves the caller's list intact.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.GiftMoney;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftMoneyExpiredAdapter extends BaseAdapter {

	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
	private Context mContext;
	private ListViewCompat listView;
	private ScrollStatus scrollStatus;

	public GiftMoneyExpiredAdapter(Context mContext,
			ScrollStatus scrollStatus, ListViewCompat listView) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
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
		// The item is read straight from the list, which throws if position is outside its bounds.
		final GiftMoney giftMoney = giftMoneyList.get(position);
		ViewHolder vHolder = null;
		if (convertView == null) {
			// Here convertView first holds the inflated layout. The holder's views are looked up
			// from it before it is replaced by the SlideView further down.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gift_money_item, null);
			vHolder = new ViewHolder();

			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(convertView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);

			vHolder.giftmoneyicon = (ImageView) convertView
					.findViewById(R.id.giftmoneyicon);

			vHolder.giftmoneytitle = (TextView) convertView
					.findViewById(R.id.giftmoneytitle);
			vHolder.giftmoneystatustext = (TextView) convertView
					.findViewById(R.id.giftmoneystatustext);

			vHolder.giftpackagemoney = (TextView) convertView
					.findViewById(R.id.giftpackagemoney);

			vHolder.giftmoneycontentdesc = (TextView) convertView
					.findViewById(R.id.giftmoneycontentdesc);
			vHolder.giftmoneydetaillayout = convertView
					.findViewById(R.id.giftmoneydetaillayout);

			
			vHolder.minusemoneytext = (TextView) convertView
					.findViewById(R.id.tvMinUseMoneyText);
			
			vHolder.uptodatetime = (TextView) convertView
					.findViewById(R.id.uptodatetime);
			
			// The holder goes on the SlideView, the object returned as the row, so getTag on a
			// recycled convertView finds it.
			slideView.setTag(vHolder);
			convertView = slideView;

			

		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		

		 ((SlideView) convertView).setSlideTag(giftMoney);
		 
		vHolder.minusemoneytext.setText(giftMoney.getMinUseMoneyText());
		 
		// The suffix colour is reset on every bind, before the validity check.
		vHolder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.app_line));
		
		// Only negative validity is styled here. For an item with validity 0 or more, the status
		// texts and title/amount colours are left as they were.
		if (giftMoney.getValidity() < 0) {// 过期礼金
			
			disableClick(vHolder);

			vHolder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)
					+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
			vHolder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_date_limit_text) + ")");
			
		} 
		
		// The amount is passed through RegValidatorUtils.subZeroAndDot and prefixed with the
		// rmb_flag string.
		vHolder.giftpackagemoney.setText(mContext.getResources().getString(
				R.string.rmb_flag)
				+ RegValidatorUtils.subZeroAndDot(giftMoney.getkMoney()));
		vHolder.giftmoneycontentdesc.setText(giftMoney.getNameDesc());
		// Both visibility states are set so a recycled row never keeps a stale detail layout.
		if (giftMoney.isExpandable()) {
			vHolder.giftmoneydetaillayout.setVisibility(View.VISIBLE);
		} else {
			vHolder.giftmoneydetaillayout.setVisibility(View.GONE);
		}

		// Both shop limits must equal "*" for the normal title. A null or any other value selects
		// the special title.
		if ("*".equals(giftMoney.getLimitForShopIds())
				&& "*".equals(giftMoney.getLimitForShopTypeIds())) {

			if (giftMoney.isAdd()){
				vHolder.giftmoneyicon
						.setImageResource(R.drawable.gift_money_normal_add);
				
			} else {
				// Items not marked isAdd get the giftmoney_usable_unclick icon in both the normal
				// and the special branch.
				vHolder.giftmoneyicon
						.setImageResource(R.drawable.giftmoney_usable_unclick);
			}
			vHolder.giftmoneytitle.setText(mContext.getResources().getString(
					R.string.gift_money_normal_text));
			
		} else {
			if (giftMoney.isAdd()){
				vHolder.giftmoneyicon
						.setImageResource(R.drawable.gift_money_special_add);
			} else {
				vHolder.giftmoneyicon
						.setImageResource(R.drawable.giftmoney_usable_unclick);
			}
			vHolder.giftmoneytitle.setText(mContext.getResources().getString(
					R.string.gift_money_special_text));
		}

		return convertView;
	}
	
	/**
	 * Changes only text colours (title, amount, status) to the grey colour. Clickability is not
	 * touched.
	 */
	private void disableClick(ViewHolder holder){
		
		holder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		holder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		
		holder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		
	}

	class ViewHolder {
		
		public TextView uptodatetime;

		public ImageView giftmoneyicon;

		public TextView giftmoneytitle;
		public TextView giftmoneystatustext;

		public TextView giftpackagemoney;

		public TextView giftmoneycontentdesc;

		public View giftmoneydetaillayout;
		
		public TextView minusemoneytext;

	}

	/**
	 * Appends the items without clearing the argument, unlike the other gift-money adapters'
	 * addAll.
	 */
	public void addAll(List<GiftMoney> giftMoneys) {
		giftMoneyList.addAll(giftMoneys);
	}

	/**
	 * Returns the live backing list rather than a copy.
	 */
	public List<GiftMoney> getList() {
		return giftMoneyList;
	}

	public void clear() {
		this.giftMoneyList.clear();
	}
}
