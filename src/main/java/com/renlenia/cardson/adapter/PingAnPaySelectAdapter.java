/*
 * Binds a caller-supplied list of PayTypeListEntity items to payment-option rows, each with a
 * logo, a name, an optional description and an arrow. A row is enabled only when its entry can go
 * on and the amount given at construction is positive. Among enabled rows, position 0 shows the
 * selected arrow and the others get back the arrow the layout started with. The list is shared
 * with the caller and changed in place by addAll and clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.PingAnCard.PayTypeListEntity;
import com.renlenia.cardson.util.RequestHelper;

import java.util.List;

/**
 * 平安的支付方式
 */
public class PingAnPaySelectAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The same instance passed to the constructor, assigned without copying.
	 */
	private List<PayTypeListEntity> list;
	/**
	 * Fixed at construction. Zero or less greys every row and hides its arrow.
	 */
	private double money;

	public PingAnPaySelectAdapter(Context mContext,
			List<PayTypeListEntity> list, double money) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.money = money;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeListEntity item = (PayTypeListEntity) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_card_pay_select_item, null);
			holder = new ViewHolder();
			holder.paylogo = (ImageView) convertView.findViewById(R.id.paylogo);
			holder.payarrow = (ImageView) convertView
					.findViewById(R.id.payarrow);
			holder.payname = (TextView) convertView.findViewById(R.id.payname);
			holder.reminder = (TextView) convertView.findViewById(R.id.reminder);
			// Saving the layout's initial arrow drawable lets a recycled row shed the selected
			// icon it may have been given at position 0.
			holder.defaultArrow = holder.payarrow.getDrawable();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.payname.setText(item.getName());
		// With a money value of 20 and an entry that can go on, position 0 shows the selected icon
		// and position 2 shows the saved default. With a money value of 0, every arrow is hidden.
		if (item.isIsGoOn() && money > 0) {
			holder.payname.setTextColor(mContext.getResources().getColor(
					R.color.can_pay_title_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(
					R.color.can_pay_reminder_color));
			holder.payarrow.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.payarrow.setImageResource(R.drawable.select_bank_icon);
			} else {
				holder.payarrow.setImageDrawable(holder.defaultArrow);
			}
		} else {
			holder.payname.setTextColor(mContext.getResources().getColor(
					R.color.cannot_pay_reminandtitle_color));
			holder.reminder.setTextColor(mContext.getResources().getColor(
					R.color.cannot_pay_reminandtitle_color));
			holder.payarrow.setVisibility(View.GONE);
		}

		String desc = item.getDesc();
		// A null desc does not equal "", so it also takes the visible branch.
		if (!"".equals(desc)) {
			holder.reminder.setText(desc);
			holder.reminder.setVisibility(View.VISIBLE);
		} else {
			holder.reminder.setVisibility(View.GONE);
		}
		
		// The default icon is set before any request so that a recycled row never shows the
		// previous entry's logo.
		holder.paylogo.setImageResource(R.drawable.default_bank_icon);
		if (item.getLogo() != null) {
			String logoUrl = item.getLogo();
			// Entries that cannot go on request the grey variant: every ".png" becomes "_hui.png".
			if (!item.isIsGoOn()) {
				logoUrl = logoUrl.replace(".png", "_hui.png");
			}
			RequestHelper.getImage(mContext, holder.paylogo, logoUrl,
					R.drawable.default_bank_icon, R.drawable.default_bank_icon);
		}
		return convertView;
	}

	/**
	 * Appends to the shared list and then empties the argument, so the caller's list no longer
	 * holds the entries. No notification is sent.
	 */
	public void addAll(List<PayTypeListEntity> list) {
		this.list.addAll(list);
		list.clear();
	}

	/**
	 * Returns the same list the constructor received, not a copy.
	 */
	public List<PayTypeListEntity> getList() {
		return this.list;
	}

	public void clear() {
		list.clear();
	}

	class ViewHolder {
		public ImageView paylogo;
		public TextView payname;
		public TextView reminder;
		public ImageView payarrow;
		public Drawable defaultArrow;
	}
}
