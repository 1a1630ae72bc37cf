/*
 * Shows one row per MoneyBack record with card name, date, phone, amount and a status icon and
 * text. The status comes from two fields: the award-sent flag takes precedence over the numeric
 * back status. Records enter through add, or through addAll, which moves them out of the caller's
 * list. getList returns the live backing list.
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
import com.renlenia.cardson.entity.MoneyBack;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneyBackAdapter extends BaseAdapter {
	private Context mContext;
	private List<MoneyBack> moneyBackList = new ArrayList<MoneyBack>();

	public MoneyBackAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Returns 0 if the list reference is null.
		return moneyBackList != null ? moneyBackList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..size−1 return null instead of throwing.
		if ((moneyBackList != null) && (position < moneyBackList.size())
				&& (position >= 0)) {
			return moneyBackList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView cardName;
		public TextView date;
		public TextView phone;
		public TextView money;
		public ImageView backStatus;
		public TextView backStatusText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MoneyBack item = (MoneyBack) getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.money_back_item, null);
			holder.cardName = (TextView) convertView
					.findViewById(R.id.tvCardName);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.phone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.money = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.backStatus = (ImageView) convertView
					.findViewById(R.id.backmoneystatusbg);
			holder.backStatusText = (TextView) convertView
					.findViewById(R.id.backmoneystatustext);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cardName.setText(item.getCardName());
		holder.date.setText(item.getDate());
		holder.phone.setText(RegValidatorUtils.subPhone(item.getPhone()));
		// Appending "" makes the formatted amount a String, so setText shows the text instead of
		// treating a number as a resource id.
		holder.money.setText(RegValidatorUtils.subPointTwo(item.getMoney()) + "");
		// The award-sent flag wins over backStatus. Otherwise 0 means can-get, 1 means not-get, 2
		// means waiting, and any other value is shown like 0. For example, flag false with status
		// 2 gives wait_get_money_txt with the have-get icon.
		if(item.isRecommendAwardIsSend()) {
			holder.backStatus.setImageResource(R.drawable.have_get_money_icon);
			holder.backStatusText.setText(R.string.have_get_money_txt);
        } else if (item.getBackStatus() == 0) {
			holder.backStatusText.setText(R.string.get_money_txt);
			holder.backStatus.setImageResource(R.drawable.can_get_money_icon);
		} else if (item.getBackStatus() == 1) {
			holder.backStatusText.setText(R.string.not_get_money_txt);
			holder.backStatus.setImageResource(R.drawable.have_get_money_icon);
		} else if (item.getBackStatus() == 2) {
			holder.backStatusText.setText(R.string.wait_get_money_txt);
			holder.backStatus.setImageResource(R.drawable.have_get_money_icon);
		} else {
            holder.backStatusText.setText(R.string.get_money_txt);
            holder.backStatus.setImageResource(R.drawable.can_get_money_icon);
        }

		return convertView;
	}
	
	/**
	 * Copies the items, then clears the argument, so the caller's list is empty afterwards. No
	 * notifyDataSetChanged is called.
	 */
	public void addAll(List<MoneyBack> list) {
		moneyBackList.addAll(list);
		list.clear();
	}
	public void add(MoneyBack moneyBack){
		moneyBackList.add(moneyBack);
	}
	public List<MoneyBack> getList() {		
		return moneyBackList;
	}
	public void clear() {
		moneyBackList.clear();
	}
}
