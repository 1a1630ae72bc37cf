/*
 * Binds a list of PayMode entries to payment-method rows using two layouts, chosen by
 * getItemViewType: id 9 gets the balance layout, which shows the trade price, the gold balance and
 * a recharge or select arrow, and every other id gets a name, an optional reminder and an arrow
 * that depends on availability. getView inflates or recycles a row, takes the matching holder from
 * the view's tag and hands it to initPingAnMode or initOtherMode. The trade price and gold balance
 * are fixed at construction and drive both binders. Entries arrive through addAll.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.PingAnQuickRechargeActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.PayMode;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式
 * 
 */
public class PaySelectAdapter extends BaseAdapter {
	/**
	 * Backing list for every position-based method. addAll fills it and clear empties it, and
	 * neither one notifies the list view.
	 */
	private List<PayMode> payModeList = new ArrayList<PayMode>();
	private Context mContext;
	/**
	 * Compared with goldsBalance in both binders. A price of zero or less removes the selection
	 * arrow from every row type.
	 */
	private double tradePrice;
	private double goldsBalance;
	/**
	 * View-type indices returned by getItemViewType. They must stay between 0 and
	 * getViewTypeCount() - 1, because the list view uses them to pick which recycled rows to
	 * offer.
	 */
	private static final int VALUE_ONE = 0;
	private static final int VALUE_OTHER = 1;

	public PaySelectAdapter(Context content, double tradePrice,
			double goldsBalance) {
		this.mContext = content;
		this.tradePrice = tradePrice;
		this.goldsBalance = goldsBalance;
	}

	@Override
	public int getCount() {
		return payModeList.size();
	}

	@Override
	public Object getItem(int position) {
		return payModeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 支付方式 id 为 9 时使用平安布局
		return payModeList.get(position).getId() == 9 ? VALUE_ONE : VALUE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which is VALUE_ONE
		// and VALUE_OTHER.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolderPingAn vHolderPingAn = null;

		// Because the type count is declared, a recycled convertView always comes from a row of
		// the same type. The tag cast in the else branch therefore matches the holder class that
		// was stored.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case VALUE_ONE:
				vHolderPingAn = new ViewHolderPingAn();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pingan_card_pay_mode_item, null);
				vHolderPingAn.payarrow = (ImageView) convertView
						.findViewById(R.id.payarrow);
				vHolderPingAn.iv_paylogo = (ImageView) convertView
						.findViewById(R.id.iv_paylogo);
				vHolderPingAn.tv_payname = (TextView) convertView
						.findViewById(R.id.tv_payname);
				vHolderPingAn.tv_paysum_set = (TextView) convertView
						.findViewById(R.id.tv_paysum_set);
				vHolderPingAn.tv_balance_set = (TextView) convertView
						.findViewById(R.id.tv_balance_set);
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
				holder.payname = (TextView) convertView
						.findViewById(R.id.payname);
				holder.reminder = (TextView) convertView
						.findViewById(R.id.reminder);
				convertView.setTag(holder);
				break;
			default:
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
			default:
				break;
			}
		}

		switch (type) {
		case VALUE_ONE:
			initPingAnMode(vHolderPingAn);
			break;
		case VALUE_OTHER:
			initOtherMode(position, holder);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Fills the balance row. It reads the entry at index 0 rather than a passed position, shows
	 * the price and the balance with a gold-coin suffix, and then chooses between a recharge arrow
	 * and a select arrow.
	 */
	private void initPingAnMode(ViewHolderPingAn vHolderPingAn) {
		PayMode pingAnMode = payModeList.get(0);

		vHolderPingAn.tv_balance_set.setText(RegValidatorUtils
				.subPointTwo(goldsBalance) + " " + "金币");
		vHolderPingAn.tv_paysum_set.setText(RegValidatorUtils
				.subPointTwo(tradePrice) + " 金币");

		// With a balance of 50 and a price of 80 this branch runs: the price text is hidden and
		// the arrow becomes a recharge button. With a balance of 100 the else branch shows the
		// name followed by a full-width colon.
		if (goldsBalance < tradePrice) {
			vHolderPingAn.tv_payname.setText(pingAnMode.getName());
			vHolderPingAn.tv_paysum_set.setVisibility(View.GONE);
			vHolderPingAn.payarrow.setImageResource(R.drawable.btn_recharge);
			vHolderPingAn.payarrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PingAnQuickRechargeActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		} else {
			vHolderPingAn.tv_payname.setText(pingAnMode.getName() + "：");
			// A price of zero or less hides the arrow, so there is nothing to select.
			if (tradePrice <= 0) {
				vHolderPingAn.payarrow.setVisibility(View.GONE);
			} else {
				vHolderPingAn.payarrow
						.setImageResource(R.drawable.select_bank_icon);
			}
		}

		// The default icon is set first so that a recycled row never keeps another entry's logo,
		// whether the image request is still running or the URL is null.
		vHolderPingAn.iv_paylogo.setImageResource(R.drawable.default_bank_icon);
		if (pingAnMode.getLogoUrl() != null) {
			String logoUrl = pingAnMode.getLogoUrl();
			vHolderPingAn.iv_paylogo.setTag(pingAnMode);
			RequestHelper.getImage(mContext, vHolderPingAn.iv_paylogo, logoUrl,
					R.drawable.default_bank_icon, R.drawable.default_bank_icon);
		}
	}

	/**
	 * Fills a standard row for the entry at position. The reminder, the text colors and the arrow
	 * depend on whether the entry can go on and whether the price is positive. Entries that cannot
	 * go on also get a grey logo variant.
	 */
	private void initOtherMode(int position, ViewHolder holder) {
		PayMode item = payModeList.get(position);
		holder.payname.setText(item.getName());
		String desc = item.getDesc();
		// A null desc does not equal "", so it also takes the visible branch.
		if (!"".equals(desc)) {
			holder.reminder.setText(desc);
			holder.reminder.setVisibility(View.VISIBLE);
		} else {
			holder.reminder.setVisibility(View.GONE);
		}
		// Both conditions are needed for the enabled colors. Otherwise the row is greyed and its
		// arrow is hidden.
		if (item.isGoOn() && tradePrice > 0) {
			holder.payname.setTextColor(mContext.getResources().getColor(
					R.color.can_pay_title_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(
					R.color.can_pay_reminder_color));
			
			// 金币余额不足时，第二项支付方式显示选中箭头
			if (goldsBalance < tradePrice && position == 1) {
				holder.payarrow.setVisibility(View.VISIBLE);
				holder.payarrow.setImageResource(R.drawable.select_bank_icon);
			} else {
				holder.payarrow.setVisibility(View.VISIBLE);
				holder.payarrow.setImageResource(R.drawable.not_select_bank_icon);
			}
		} else {
			holder.payname.setTextColor(mContext.getResources().getColor(
					R.color.cannot_pay_reminandtitle_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(
					R.color.cannot_pay_reminandtitle_color));
			holder.payarrow.setVisibility(View.GONE);
		}
		holder.paylogo.setImageResource(R.drawable.default_bank_icon);
		if (item.getLogoUrl() != null) {
			String logoUrl = item.getLogoUrl();
			// For unusable entries every ".png" in the URL becomes "_hui.png", so "x/pay.png" is
			// requested as "x/pay_hui.png".
			if (!item.isGoOn()) {
				logoUrl = logoUrl.replace(".png", "_hui.png");
			}
			holder.paylogo.setTag(item);
			RequestHelper.getImage(mContext, holder.paylogo, logoUrl,
					R.drawable.default_bank_icon, R.drawable.default_bank_icon);
		}
	}

	/**
	 * Appends the entries and then empties the caller's list, so the caller's list no longer holds
	 * them afterwards. No notification is sent here.
	 */
	public void addAll(List<PayMode> list) {
		payModeList.addAll(list);
		list.clear();
	}

	/**
	 * Returns the live backing list, not a copy. Changes made through it alter what the adapter
	 * shows.
	 */
	public List<PayMode> getList() {
		return payModeList;
	}

	public void clear() {
		payModeList.clear();
	}

	/**
	 * Holder for standard rows, stored as the row view's tag.
	 */
	class ViewHolder {
		private ImageView paylogo;
		private TextView payname;
		private TextView reminder;
		private ImageView payarrow;
	}

	/**
	 * Holder for the balance row layout, stored as the row view's tag.
	 */
	class ViewHolderPingAn {
		private ImageView payarrow;
		private ImageView iv_paylogo;
		private TextView tv_payname;
		private TextView tv_paysum_set;
		private TextView tv_balance_set;
	}
}
