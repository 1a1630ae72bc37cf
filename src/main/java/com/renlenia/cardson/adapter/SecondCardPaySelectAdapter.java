/*
 * Shows the payment modes on offer as swipeable rows, each a fresh SlideView wrapping an inflated
 * item layout and sharing the ScrollStatus given at construction. Each row shows the mode's name,
 * description and logo, and a mode whose isGoOn is false gets grey colours, no arrow and a grey
 * variant of its logo. Items come in through addAll, which empties the list it is given.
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
import com.renlenia.cardson.entity.PayMode;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

public class SecondCardPaySelectAdapter extends BaseAdapter {

	private Context mContext;

	private List<PayMode> payModeList = new ArrayList<PayMode>();

	/**
	 * The same ScrollStatus instance is handed to every SlideView this adapter builds.
	 */
	private ScrollStatus scrollStatus;

	public SecondCardPaySelectAdapter(Context context, ScrollStatus scrollStatus) {
		mContext = context;
		this.scrollStatus = scrollStatus;
	}

	@Override
	public int getCount() {
		return payModeList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from ArrayList.get.
		return payModeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayMode item = (PayMode) getItem(position);

		// convertView is ignored, so every call inflates a new layout and SlideView.
		View payItemView = LayoutInflater.from(mContext).inflate(R.layout.second_card_pay_select_item, null);
		SlideView slideView = new SlideView(mContext);
		slideView.setContentView(payItemView);
		// The SlideView's tag is the PayMode itself, not the holder.
		slideView.setTag(item);
		slideView.setScrollStatus(scrollStatus);

		ViewHolder holder = new ViewHolder();
		holder.paylogo = (ImageView) payItemView.findViewById(R.id.paylogo);
		holder.payarrow = (ImageView) payItemView.findViewById(R.id.payarrow);
		holder.payname = (TextView) payItemView.findViewById(R.id.payname);
		holder.reminder = (TextView) payItemView.findViewById(R.id.reminder);

		holder.payname.setText(item.getName());
		if(item.isGoOn()){
			holder.payname.setTextColor(mContext.getResources().getColor(R.color.can_pay_title_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(R.color.can_pay_reminder_color));
		}else{
			holder.payname.setTextColor(mContext.getResources().getColor(R.color.cannot_pay_reminandtitle_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(R.color.cannot_pay_reminandtitle_color));
			
			holder.payarrow.setVisibility(View.GONE);
		}
		// A mode with nothing left to pay also loses its arrow, even when it can be used.
		if(item.getMustPayMoney() <= 0){
			holder.payarrow.setVisibility(View.GONE);
		}

		String reminder = item.getDesc();
		// A null description throws here, because only an empty one is checked.
		if(!"".equals(reminder)){
			holder.reminder.setText(reminder);
		}else{
			holder.reminder.setVisibility(View.GONE);
		}
		
		// 图片获取
		holder.paylogo.setImageResource(R.drawable.default_bank_icon);
		if (item.getLogoUrl() != null) {
			String logoUrl = item.getLogoUrl();
			if(!item.isGoOn()){
				// A mode that cannot be used swaps in the grey file: "icons/card.png" becomes
				// "icons/card_hui.png".
				logoUrl = logoUrl.replace(".png", "_hui.png");
			}
			holder.paylogo.setTag(item);
			RequestHelper.getImage(mContext, holder.paylogo, logoUrl, R.drawable.default_bank_icon, R.drawable.default_bank_icon);
		}

		return slideView;
	}

	public void addAll(List<PayMode> newPageList) {
		payModeList.addAll(newPageList);
		// The caller's list is emptied after its items are copied, so callers must not reuse it
		// expecting its contents.
		newPageList.clear();
	}

	public List<PayMode> getList() {
		return payModeList;
	}

	public void clear() {
		payModeList.clear();
	}

	private void clearList(List<ShopCard> List) {
		List.clear();
	}

	class ViewHolder {
		public TextView payname;
		public TextView reminder;
		public ImageView paylogo;
		public ImageView payarrow;
	}

}
