/*
 * Supplies picture thumbnails to a grid from a list of URL strings, loading the small version of
 * each. mCount counts back-to-back getView calls for position 0. From the second one on, getView
 * skips inflating and loading and just returns convertView or a blank pic_comment_show view.
 * selectedPosition is only stored for callers and is not used in drawing.
 */
package com.renlenia.cardson.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlenia.cardson.R;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CommentGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> picList;
	private Context mContext;
	/**
	 * -1 means nothing is selected. This value is only set and read back.
	 */
	private int selectedPosition = -1;
	/**
	 * Counts back-to-back getView calls for position 0. A call for any other position, or
	 * resetmCount, sets it back to 0.
	 */
	private int mCount;

	public CommentGridAdapter( Context context ) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		picList = new ArrayList<String>();
	}

	public class ViewHolder {
		public RoundedImageView image;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	public void addAll( List<String> list ) {
		picList.addAll( list );
	}

	public void clear() {
		picList.clear();
	}

	@Override
	public Object getItem( int arg0 ) {
		return picList.get( arg0 );
	}

	@Override
	public long getItemId( int arg0 ) {
		return arg0;
	}

	public void setSelectedPosition( int position ) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void resetmCount() {
		mCount = 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		String item = (String) getItem( position );

		// Calls for positions 0, 0, 0 give mCount 1, 2, 3: only the first is drawn and the next
		// two return early. A call for position 1 then resets mCount to 0.
		if (position == 0) {
			mCount += 1;
		} else {
			mCount = 0;
		}

		if (mCount > 1) {// 两次以上0防护
			if (convertView == null) {
				return inflater.inflate( R.layout.pic_comment_show, parent, false );
			}
			return convertView;
		}

		// The normal path always inflates a fresh view and ignores convertView. The layout's root
		// must be a RoundedImageView for the cast below to work.
		convertView = inflater.inflate( R.layout.pic_comment_show, parent, false );

		RoundedImageView image = (RoundedImageView) convertView;
		if (item != null && !"".equals(item)) {
			Log.d("CommentGridAdapter", "picUrl>>>" + item);
			RequestHelper.getImage(mContext, image, JSONPicUtil.getUrlSmall(item), R.drawable.comment_pic_default,
					R.drawable.comment_pic_default);
		}
		return convertView;
	}
}
