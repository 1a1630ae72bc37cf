/*
 * Turns a shared link into an activity launch. doInBackground reads the link's "page" query
 * parameter and matches it against a fixed list of activity classes by fully qualified name. It
 * then builds an Intent and copies page-specific query parameters into a Bundle attached under the
 * extra "bundle". onPostExecute starts that intent on the UI thread. The only state is the context
 * and uri given to the constructor, and the execute params are ignored.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renlenia.cardson.OpenCardActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ShopCardDetailActivity;
import com.renlenia.cardson.ShopDetailActivity;
import com.renlenia.cardson.ShopLimitListActivity;
import com.renlenia.cardson.WebShowActivity;

public class ShareParserTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Only these classes can be launched; "page" must equal getName(), for example
	 * "com.renlenia.cardson.ShopDetailActivity".
	 */
	private static final Class<?>[] PAGES = {
		ShopDetailActivity.class,
		ShopCardDetailActivity.class,
		OpenCardActivity.class,
		ShopLimitListActivity.class,
		WebShowActivity.class
	};
	
	private Uri uri;
	private Context mContext;
	
	/**
	 * Linear scan over PAGES; an unmatched name throws, and doInBackground catches that so its
	 * result stays null.
	 */
	private static Class<?> findPage(String name) throws ClassNotFoundException {
		for (Class<?> page : PAGES) {
			if (page.getName().equals(name)) {
				return page;
			}
		}
		throw new ClassNotFoundException(name);
	}
	
	@SuppressWarnings("unused")
	private ShareParserTask() {}
	
	public ShareParserTask(Context mContext, Uri uri) {
		this.mContext = mContext;
		this.uri = uri;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Intent intent = null;
		// When the link has no "page" parameter, no intent is built and null is returned.
		String pageName = this.uri.getQueryParameter("page");
		if(pageName != null) {
			try {
				Class<?> clz = findPage(pageName);
				intent = new Intent(this.mContext, clz);
				// Lets startActivity work even when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle mBundle = new Bundle();
				if(clz == ShopDetailActivity.class) {
					String shopId = this.uri.getQueryParameter("shopId");
					// Bundle keys are lowercase forms of the query names; a missing parameter is
					// stored as a null value.
					mBundle.putString("shopid", shopId);
				} else if(clz == ShopCardDetailActivity.class) {
					String shopCardId = this.uri.getQueryParameter("shopCardId");
					mBundle.putString("shopcardid", shopCardId);
				} else if(clz == OpenCardActivity.class) {
					String cardName = this.uri.getQueryParameter("cardName");
					String mustPayMoney = this.uri.getQueryParameter("mustPayMoney");
					String shopCardId = this.uri.getQueryParameter("shopCardId");
					String canInstalment = this.uri.getQueryParameter("canInstalment");
					String periodPayMoney = this.uri.getQueryParameter("periodPayMoney");
					String firstPayMoney = this.uri.getQueryParameter("firstPayMoney");
					String frozenMoney = this.uri.getQueryParameter("frozenMoney");
					String shopName = this.uri.getQueryParameter("shopName");
					String discount = this.uri.getQueryParameter("discount");
					String pic = this.uri.getQueryParameter("pic");
					String cardTypeId = this.uri.getQueryParameter("cardTypeId");
					String shopId = this.uri.getQueryParameter("shopId");
					mBundle.putString("cardname", cardName);
					mBundle.putString("mustpaymoney", mustPayMoney);
					mBundle.putString("shopcardid", shopCardId);
					// True only for the exact strings "1" or "true"; "yes", "True" or a missing
					// value give false.
					mBundle.putBoolean("caninstalment", "1".equals(canInstalment) || "true".equals(canInstalment));
					mBundle.putString("periodpaymoney", periodPayMoney);
					mBundle.putString("firstpaymoney", firstPayMoney);
					mBundle.putString("frozenmoney", frozenMoney);
					mBundle.putString("shopname", shopName);
					mBundle.putString("discount", discount);
					mBundle.putString("pic", pic);
					mBundle.putString("cardtypeid", cardTypeId);
					mBundle.putString("shopid", shopId);
				} else if(clz == ShopLimitListActivity.class) {
					// This page receives an empty bundle.
					;
				} else if(clz == WebShowActivity.class) {
					mBundle.putString("share", "0");
					// The title comes from resources rather than the link, and sharing is switched
					// off with "0".
					mBundle.putString("title", this.mContext.getResources().getString(R.string.bill_detail_title));
					//web
					String weburl = this.uri.getQueryParameter("webUrl");
					mBundle.putString("weburl", weburl);
				}
				// Receiving activities must read their values from this nested bundle, not from
				// top-level extras.
				intent.putExtra("bundle", mBundle);
				
			} catch (ClassNotFoundException e) {
				Log.e("ShareParserTask", pageName+" not found.");
			}
		}
		return intent;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// Any exception from starting the activity, including one caused by a null result, is
			// caught and dropped.
			this.mContext.startActivity((Intent)result);
		} catch (Exception e) {
		}
	}

}
