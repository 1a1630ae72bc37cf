/*
 * Builds shop rows for a card, each a new SlideView around a freshly inflated card_shops_list_item
 * that shares the given ScrollStatus. Three areas of each row respond to taps. The name opens
 * ShopDetailActivity with the shop id, the address opens GeocoderActivity with the coordinates and
 * name, and the phone asks for confirmation through DialogHelper before starting a call. Each
 * click handler captures the row's ShopInfo, and each Intent carries its values in a Bundle under
 * the extra key bundle. The dialog casts the constructor's Context to Activity, so that Context
 * must be an Activity.
 */
package com.renlenia.cardson.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.GeocoderActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ShopDetailActivity;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CardShopsAdapter extends BaseAdapter {

	private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

	private Context mContext;

	private ScrollStatus scrollStatus;

	public CardShopsAdapter(Context mContext, ScrollStatus scrollStatus) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
	}

	@Override
	public int getCount() {
		return shopInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopInfoList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopInfo item = (ShopInfo) getItem(position);
		// convertView is ignored, so each call inflates and wires a new row. The SlideView's tag
		// is the ShopInfo itself, not a holder.
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.card_shops_list_item, null);
		SlideView slideView = new SlideView(mContext);
		slideView.setContentView(itemView);
		slideView.setTag(item);
		slideView.setScrollStatus(scrollStatus);

		ViewHolder holder = new ViewHolder();
		holder.shopname = (TextView) itemView.findViewById(R.id.shopnameview);
		holder.shopaddressview = (TextView) itemView
				.findViewById(R.id.shopaddressview);
		holder.shopphoneview = (TextView) itemView.findViewById(R.id.shopphoneview);
		holder.shopaddresslayout = itemView.findViewById(R.id.shopaddresslayout);
		holder.shopphonelayout = itemView.findViewById(R.id.shopphonelayout);
		holder.shopnamelayout = itemView.findViewById(R.id.shopnamelayout);
		holder.shopname.setText(item.getShopName());
		holder.shopaddressview.setText(item.getAddress());
		// Concatenating with an empty string turns the phone value into text even when it is null,
		// in which case the row shows null.
		holder.shopphoneview.setText(item.getPhone()+"");
		
		holder.shopnamelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ShopDetailActivity.class);
				Bundle bundle = new Bundle();
				// The shop id is passed as a string under the key shopid, whatever its type.
				bundle.putString("shopid", item.getShopId() + "");
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.shopaddresslayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GeocoderActivity.class);
				Bundle bundle = new Bundle();
				// Latitude and longitude travel as doubles alongside the shop name.
				bundle.putDouble("latitude", item.getLatitude());
				bundle.putDouble("longitude", item.getLongitude());
				bundle.putString("shopname", item.getShopName());
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.shopphonelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No dialog is shown when the phone is null or empty, so the call Intent below
				// always gets a non-empty number.
				if (item == null || item.getPhone() == null
						|| "".equals(item.getPhone())) {
					return;
				}
				DialogHelper.showConfirmDialog(
						(Activity) mContext,
						mContext.getResources().getString(R.string.prompt),
						item.getPhone(),
						mContext.getResources().getString(
								R.string.ring_up_btn_text),
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// ACTION_CALL places the call straight away, which Android allows
								// only with the CALL_PHONE permission. The dialog is dismissed
								// after the activity starts.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ item.getPhone()));
								mContext.startActivity(intent);
								arg0.dismiss();
							}
						},

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}, null, null, false, true, 0);
			}
		});

		return slideView;
	}

	public void addAll(List<ShopInfo> list) {
		this.shopInfoList.addAll(list);
		list.clear();
	}

	public List<ShopInfo> getList() {
		return shopInfoList;
	}

	public void clear() {
		this.shopInfoList.clear();
	}

	class ViewHolder {
		public TextView shopname;
		public TextView shopaddressview;
		public TextView shopphoneview;
		public View shopaddresslayout;
		public View shopphonelayout;
		public View shopnamelayout;
	}

	private void clearList(List<ShopCard> list) {
		list.clear();
	}

}
