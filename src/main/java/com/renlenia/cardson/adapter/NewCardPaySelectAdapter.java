/*
 * Backs a payment-mode list in which row 0 uses its own layout showing the coin balance and every
 * later row uses a shared layout with name, description and logo. Modes live in modeList, filled
 * through addAll and read by position in getView. The constructor's mustPayMoney and goldsBalance
 * only affect row 0. getView inflates a layout and stores a holder of the matching kind when no
 * recycled view is given, otherwise takes the holder back from the view's tag, then binds the row.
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
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

public class NewCardPaySelectAdapter extends BaseAdapter{
	
	private static final int VALUE_ONE = 0;  //显示余额
	private static final int VALUE_OTHER = 1;  //不显示余额
		
	private Context mContext;
	private double mustPayMoney;
	private int goldsBalance;
	
	public NewCardPaySelectAdapter(Context mContext, double mustPayMoney, int goldsBalance) {
		this.mContext = mContext;
		this.mustPayMoney = mustPayMoney;
		this.goldsBalance = goldsBalance;
	}
		
	/**
	 * getView reads entries by position, and row 0 always reads modeList.get(0).
	 */
	private List<PayMode> modeList = new ArrayList<PayMode>();
	
	@Override
	public int getCount() {
		return modeList.size();
	}

	@Override
	public Object getItem(int position) {
		return modeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the balance layout; the two type values also serve as indices below
		// getViewTypeCount, which is why they are 0 and 1.
		if (0 == position) {
			return VALUE_ONE;
		} else {
			return VALUE_OTHER;
		}
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolderPingAn {
		private ImageView payarrow;
		private ImageView iv_paylogo;
		private TextView tv_payname;
		private TextView tv_paysum_set;
		private TextView tv_balance_set;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolderPingAn vHolderPingAn = null;
		final int type = getItemViewType(position);
		// A fresh row inflates the layout for its type and keeps its holder in the view tag; the
		// list only hands back a recycled view of the same type, so that view already carries the
		// right holder and only the cast is needed.
		if (null == convertView) {
			switch (type) {
			case VALUE_ONE:
				vHolderPingAn = new ViewHolderPingAn();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pingan_card_pay_mode_item, null);
				vHolderPingAn.payarrow = (ImageView) convertView.findViewById(R.id.payarrow);
				vHolderPingAn.iv_paylogo = (ImageView) convertView.findViewById(R.id.iv_paylogo);
				vHolderPingAn.tv_payname = (TextView) convertView.findViewById(R.id.tv_payname);
				vHolderPingAn.tv_paysum_set = (TextView) convertView.findViewById(R.id.tv_paysum_set);
				vHolderPingAn.tv_balance_set = (TextView) convertView.findViewById(R.id.tv_balance_set);
				convertView.setTag(vHolderPingAn);
				break;
				
			case VALUE_OTHER:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.new_card_pay_select_item, null);
				holder.payarrow = (ImageView) convertView
						.findViewById(R.id.payarrow);
				holder.paylogo = (ImageView) convertView
						.findViewById(R.id.paylogo);
				holder.payname = (TextView) convertView.findViewById(R.id.payname);
				holder.reminder = (TextView) convertView.findViewById(R.id.reminder);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case VALUE_ONE:
				vHolderPingAn = (ViewHolderPingAn) convertView.getTag();
				break;
			case VALUE_OTHER:
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case VALUE_ONE:
			PayMode payMode0 = modeList.get(0);
			vHolderPingAn.tv_balance_set.setText(RegValidatorUtils.subPointTwo(goldsBalance) + " " + "金币");
			// If the balance is below the amount due, e.g. 50 coins against 80, the name shows
			// without a colon, the due sum is hidden and the arrow becomes the recharge icon; with
			// 100 coins the name gets a colon, the sum 80 is shown and the select icon is used.
			if (Double.valueOf(goldsBalance) < Double.valueOf(mustPayMoney)) {  //余额不足
				vHolderPingAn.tv_payname.setText(payMode0.getName());
				vHolderPingAn.tv_paysum_set.setVisibility(View.GONE);
				vHolderPingAn.payarrow.setImageResource(R.drawable.btn_recharge);
			} else {
				vHolderPingAn.tv_payname.setText(payMode0.getName() + "：");
				vHolderPingAn.payarrow.setImageResource(R.drawable.select_bank_icon);
				vHolderPingAn.tv_paysum_set.setText(RegValidatorUtils.subPointTwo(mustPayMoney) + " " + "金币");
			}
			// The default icon is set first so a recycled row does not keep the previous logo
			// while the new one loads.
			vHolderPingAn.iv_paylogo.setImageResource(R.drawable.default_bank_icon);
			if (payMode0.getLogoUrl() != null) {
				String url = payMode0.getLogoUrl();
				// A mode that cannot be used loads the _hui variant: every ".png" in the URL
				// becomes "_hui.png", so logo.png is requested as logo_hui.png.
				if (!payMode0.isGoOn()) {
					url = url.replace(".png", "_hui.png");
				}
				vHolderPingAn.iv_paylogo.setTag(payMode0);
				RequestHelper.getImage(mContext, vHolderPingAn.iv_paylogo,
						url, R.drawable.default_bank_icon, R.drawable.default_bank_icon);
			}
			break;
			
		case VALUE_OTHER:
			
			final PayMode payMode = modeList.get(position);
			holder.payname.setText(payMode.getName());
			String desc = payMode.getDesc();
			if (!"".equals(desc)) {
				holder.reminder.setVisibility(View.VISIBLE);
				holder.reminder.setText(desc);
			} else {
				holder.reminder.setVisibility(View.GONE);
			}
			
			if (payMode.isGoOn()) {
				/**可以正常使用时的文字颜色 */
				holder.payname.setTextColor(mContext.getResources().getColor(R.color.can_pay_title_color));
				holder.reminder.setTextColor(mContext.getResources().getColor(R.color.can_pay_reminder_color));
			} else {
				/**不可以使用时，标题和说明文字颜色相同*/
				holder.payname.setTextColor(mContext.getResources().getColor(R.color.cannot_pay_reminandtitle_color));
				holder.reminder.setTextColor(mContext.getResources().getColor(R.color.cannot_pay_reminandtitle_color));
				holder.payarrow.setVisibility(View.GONE);
			}
			// This check runs after the goOn branch and so decides the arrow's final state: shown
			// when the amount due is above zero, hidden at zero or below.
			if (payMode.getMustPayMoney() <= 0.0) {  
				//无需支付时去掉箭头
				holder.payarrow.setVisibility(View.GONE);
				
			} else {
				//需要支付时显示箭头
				holder.payarrow.setVisibility(View.VISIBLE);
			}
			
			holder.paylogo.setImageResource(R.drawable.default_bank_icon);					
			if (payMode.getLogoUrl() != null) {
				String url = payMode.getLogoUrl();
				if (!payMode.isGoOn()) {
					url = url.replace(".png", "_hui.png");
				}
				holder.paylogo.setTag(payMode);
				RequestHelper.getImage(mContext, holder.paylogo, url,
						R.drawable.default_bank_icon, R.drawable.default_bank_icon);
			}
			break;

		}
		return convertView;
	}
	
	/**
	 * Appends the given modes and then empties the caller's list; no change notification is sent
	 * here.
	 */
	public void addAll(List<PayMode> list) {
        this.modeList.addAll(list);
        list.clear();
    }
	
	/**
	 * Returns the live backing list, so changes made through it alter what getView shows.
	 */
	public List<PayMode> getList() {
		 return modeList;
	}
	
	public void clear() {
        modeList.clear();
    }
	
	class ViewHolder {
		public ImageView payarrow;
		public ImageView paylogo;
		public TextView payname;
		public TextView reminder;
	}
}
