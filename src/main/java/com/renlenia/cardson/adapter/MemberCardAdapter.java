/*
 * Keeps its own list of member cards. The mutators change it without redrawing, and getList hands
 * out the same list object. getView fills a recycled or new row through a ViewHolder. The picture
 * comes from the in-memory bitmap cache when present; otherwise a background task loads it from
 * disk. Callers that add, remove or replace cards must call notifyDataSetChanged afterwards.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's own cards on the card tab: picture, name, number, shop, discount, date limit and a
 * mark on cards that are new. None of the mutators notify observers.
 */
public class MemberCardAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getList returns this list itself, so outside changes to it act on the rows directly.
	 */
	private List<MemberCard> cardList = new ArrayList<MemberCard>();

	public MemberCardAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView cardimage;
		public TextView cardname;
		public TextView cardnum;
		public TextView cardshopname;
		public TextView carddiscount;
		public TextView carddatelimittext;
		public View cardnewimage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params in member_card_item are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.member_card_item, null);
			holder = new ViewHolder();
			holder.cardimage = (ImageView) convertView.findViewById(R.id.cardimage);
			holder.cardname = (TextView) convertView.findViewById(R.id.cardname);
			holder.cardnum = (TextView) convertView.findViewById(R.id.cardnum);
			holder.cardshopname = (TextView) convertView.findViewById(R.id.cardshopname);
			holder.carddiscount = (TextView) convertView.findViewById(R.id.carddiscount);
			holder.carddatelimittext = (TextView) convertView.findViewById(R.id.carddatelimittext);
			holder.cardnewimage = convertView.findViewById(R.id.cardnewimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberCard item = cardList.get(position);
		holder.cardname.setText(item.getCardName());
		holder.cardnum.setText(item.getCardNumber());
		holder.cardshopname.setText(item.getShopName());
		holder.carddiscount.setText(item.getDiscount());
		holder.carddatelimittext.setText(item.getDateLimit());
		// GONE rather than INVISIBLE, so the new mark takes no space on old cards. The row's
		// visibility is set every time, since rows are reused.
		holder.cardnewimage.setVisibility(item.isNewCard() ? View.VISIBLE : View.GONE);
		// A null or empty picture name skips the cache and shows card_default.
		if (item.getPic() != null && !"".equals(item.getPic())) {
			// limit holds the measured width and height for the shop environment size. Their
			// prefix plus the picture name forms the memory cache key, so the same picture at
			// another size is a different entry.
			int[] limit = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
			Bitmap bm = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(limit[0], limit[1]) + item.getPic());
			if (bm != null) {
				holder.cardimage.setImageBitmap(bm);
			} else {
				// On a cache miss, a new task is started for each bind. It gets the image view,
				// the picture name and card_default as the fallback drawable.
				LoadDiskShopImageTask loadBitmapTask = new LoadDiskShopImageTask(mContext);
				// SERIAL_EXECUTOR runs these loads one after another in the order rows are bound.
				loadBitmapTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.cardimage, item.getPic(), R.drawable.card_default);
			}
		} else {
			holder.cardimage.setImageResource(R.drawable.card_default);
		}
		return convertView;
	}

	/**
	 * The live backing list.
	 */
	public List<MemberCard> getList() {
		return cardList;
	}

	public void clear() {
		cardList.clear();
	}

	public void addAll(List<MemberCard> list) {
		// Appends after the cards already held; call clear first to replace them.
		cardList.addAll(list);
	}

	public void remove(MemberCard card) {
		// Removes the first card equal to the argument; an absent card leaves the list unchanged.
		cardList.remove(card);
	}

	public void setItem(MemberCard card, int position) {
		// position must lie within 0 and getCount() - 1; otherwise the list throws
		// IndexOutOfBoundsException.
		cardList.set(position, card);
	}

	/**
	 * The shown card with this id, or null.
	 */
	public MemberCard getItemByMemberCardID(long cardId) {
		// Linear scan that returns the first card whose id matches.
		for (MemberCard card : cardList) {
			if (card.getCardId() == cardId) {
				return card;
			}
		}
		return null;
	}
}
