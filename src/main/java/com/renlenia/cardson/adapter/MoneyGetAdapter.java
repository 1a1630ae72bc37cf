/*
 * Shows one row per MoneyGet record with bank name, card number, date, amount and a coloured
 * status icon and text. The status maps 0 and 2 to their own states and treats every other value
 * as failed. Records enter through add, or through addAll, which empties the caller's list.
 * getList returns the live backing list.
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
import com.renlenia.cardson.entity.MoneyGet;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneyGetAdapter extends BaseAdapter {
	private Context mContext;
	private List<MoneyGet> moneyGetList = new ArrayList<MoneyGet>();

	public MoneyGetAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Returns 0 if the list reference is null.
		return moneyGetList != null ? moneyGetList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..size−1 return null instead of throwing.
		if ((moneyGetList != null) && (position < moneyGetList.size())
				&& (position >= 0)) {
			return moneyGetList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView bankName;
		public TextView cardNum;
		public TextView date;
		public TextView money;
		public ImageView getStatus;
		public TextView getStatusText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MoneyGet item = (MoneyGet) getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.money_get_item, null);
			holder.cardNum = (TextView) convertView
					.findViewById(R.id.tvCardNum);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.bankName = (TextView) convertView.findViewById(R.id.tvBankName);
			holder.money = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.getStatus = (ImageView) convertView
					.findViewById(R.id.getmoneystatusbg);
			holder.getStatusText = (TextView) convertView
					.findViewById(R.id.getmoneystatustext);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cardNum.setText(item.getCardNum());
		holder.date.setText(item.getDate());
		holder.bankName.setText(item.getBankNameString());
		// Appending "" forces a String, so setText never reads the amount as a resource id.
		holder.money.setText(RegValidatorUtils.subPointTwo(item.getMoney()) + "");
		// Status 0 gives gray "in progress" and 2 gives blue "succeeded". Every other value, 1
		// included, falls to red "failed".
		if (item.getStatus() == 0) {
			holder.getStatus.setImageResource(R.drawable.get_money_status_gray);
			holder.getStatusText.setText(R.string.get_money_in);
		} else if (item.getStatus() == 2) {
			holder.getStatus.setImageResource(R.drawable.get_money_status_blue);
			holder.getStatusText.setText(R.string.get_money_succeed);
		} else {
			holder.getStatus.setImageResource(R.drawable.get_money_status_red);
			holder.getStatusText.setText(R.string.get_money_failed);
		}

		return convertView;
	}
	
	/**
	 * Moves the items: they are appended here, then the caller's list is cleared. The adapter is
	 * not notified.
	 */
	public void addAll(List<MoneyGet> list) {
		moneyGetList.addAll(list);
		list.clear();
	}
	public void add(MoneyGet moneyGet){
		moneyGetList.add(moneyGet);
	}
	public List<MoneyGet> getList() {		
		return moneyGetList;
	}
	public void clear() {
		moneyGetList.clear();
	}
}
