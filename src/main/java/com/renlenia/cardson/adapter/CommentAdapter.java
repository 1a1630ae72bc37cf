/*
 * Shows published comments as list rows, each row wrapped in a SlideView whose slide tag is set to
 * the row's comment. getView reuses a ViewHolder kept as the SlideView's tag. It empties and
 * rebuilds the row's picture strip and reply rows on every call, then fills in the name, time,
 * rating, text, card name and avatar. The constructor works out the thumbnail size once so that
 * five thumbnails fit across a row. Callers change the data through addAll and clear, and the
 * adapter does not call notifyDataSetChanged itself.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlenia.cardson.PicShowActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.entity.ReplyComment;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	
	private List<PublishedComment> list = new ArrayList<PublishedComment>();
	private Context mContext;
	private final String REQUEST_TAG = "CommentListActivity";
	/**
	 * Width of one thumbnail in pixels, set once in the constructor. imageH copies it, so
	 * thumbnails are square.
	 */
	private int imageW = 0;
	private int imageH = 0;

	public CommentAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// Takes the screen width and subtracts app_left_dimen on both sides plus four image_margin
		// gaps between five images. For example, 1080 - 2*30 - 4*10 gives 980.
		imageW = (SystemConfig.getScreenWidth(mContext)
				- mContext.getResources().getDimensionPixelSize(R.dimen.app_left_dimen) - mContext.getResources()
				.getDimensionPixelSize(R.dimen.app_left_dimen))
				- mContext.getResources().getDimensionPixelSize(R.dimen.image_margin) * 4;
		// Integer division splits the row five ways, for example 980 / 5 = 196 px. Any remainder
		// pixels are left unused.
		imageW = imageW / 5;
		imageH = imageW;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PublishedComment item = (PublishedComment) getItem(position);
		ViewHolder holder;
		// A new row inflates comment_item and wraps it in a SlideView. The SlideView becomes
		// convertView and carries the holder tag, so the else branch expects every recycled view
		// to be a SlideView built here.
		if (convertView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			SlideView slideView = new SlideView(mContext); 
			slideView.setContentView(itemView);
			convertView = slideView;
			holder = new ViewHolder();
			holder.replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);
			holder.memberhead = (RoundedImageView) itemView.findViewById(R.id.memberhead);
			holder.membername = (TextView) itemView.findViewById(R.id.membername);
			holder.createtime = (TextView) itemView.findViewById(R.id.createtime);
			holder.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
			holder.content = (TextView) itemView.findViewById(R.id.content);
			holder.imagelayout = (LinearLayout) itemView.findViewById(R.id.imagelayout);
			holder.cardname = (TextView) itemView.findViewById(R.id.cardname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((SlideView)convertView).setSlideTag(item);
		
		
		//清空reply和image布局
		holder.replylayout.removeAllViews();
		// A recycled row still holds the previous comment's thumbnails and replies. Without
		// emptying both containers first, views from earlier comments would pile up.
		holder.imagelayout.removeAllViews();
		
		
		//添加评论图片
		if( null != item.getPicList() ) {
			
			// The loop counts every entry, including the empty URLs it skips. So p is the index
			// into the full picList, and the last-item margin test uses the full list size.
			for( int i = 0; i < item.getPicList().size(); i++ ){
				
				final String picUrl = item.getPicList().get(i);
				if (picUrl == null || "".equals(picUrl)) {
					continue;
				}
				
				// The loop index is copied into a final local so the click listener can capture
				// it.
				final int p = i;
				RoundedImageView roundedImageView = new RoundedImageView(mContext);
				roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				roundedImageView.setCornerRadius(5f);
				roundedImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not
						// an Activity.
						Intent intent = new Intent(mContext, PicShowActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("ID", p);
						// This cast needs getPicList to return an actual ArrayList. Any other List
						// type throws ClassCastException on click.
						intent.putStringArrayListExtra("piclist", (ArrayList<String>) item.getPicList());
						mContext.startActivity(intent);
					}
				});
				// The MATCH_PARENT and WRAP_CONTENT sizes are replaced straight away by the fixed
				// square size.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = imageW;
				params.height = imageH;
				if (i != item.getPicList().size() - 1) {
					params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.image_margin);
				}
				roundedImageView.setLayoutParams(params);
				
				holder.imagelayout.addView(roundedImageView);
				
				if ( (picUrl != null) && !"".equals( picUrl ) ) {
					Log.d("CommentGridAdapter", "picUrl>>>"+picUrl);
					RequestHelper.getImage(mContext, roundedImageView, JSONPicUtil.getUrlSmall(picUrl), R.drawable.comment_pic_default, R.drawable.comment_pic_default);
				}
			}
		}
		
		
		//设置用户名
		if (item.isAnonymous()) {
			// An anonymous commenter with a name shows only the first character plus "***", for
			// example "Alice" becomes "A***". Without a name, both anonymous and named comments
			// fall back to RegValidatorUtils.subPhoneSuffix of the mobile number.
			if (item.getMemberName() != null && !"".equals(item.getMemberName())) {
				if( item.getMemberName() != null){
					if( item.getMemberName().length()>0 ){
						holder.membername.setText(item.getMemberName().toCharArray()[0]+"***");
					}
				}
			}else {
				holder.membername.setText(RegValidatorUtils.subPhoneSuffix(item.getMobile()));
			}
		}else{
			if (item.getMemberName() != null && !"".equals(item.getMemberName())) {
				holder.membername.setText(item.getMemberName());
			}else {
				holder.membername.setText(RegValidatorUtils.subPhoneSuffix(item.getMobile()));
			}
		}
		//时间
		holder.createtime.setText(item.getCreateTime());
		//分值
		holder.ratingBar.setRating(item.getLevel());
		//评论内容
		holder.content.setText(item.getContent());
		//添加种卡卡种名称
		holder.cardname.setText(item.getShopCardName());
		
		//添加回复
		if (item.getReplyList() != null) {
			// A fresh comment_reply view is inflated for every reply on every getView call. Reply
			// views are never recycled.
			for ( int i = 0; i < item.getReplyList().size(); i++) {
				
				ReplyComment replyComment = item.getReplyList().get(i);
				
				View view = LayoutInflater.from(mContext).inflate(R.layout.comment_reply, null);
				TextView replytitle = (TextView) view.findViewById(R.id.replytitle);
				TextView createtime = (TextView) view.findViewById(R.id.createtime);
				TextView content = (TextView) view.findViewById(R.id.content);
				
				// A non-zero memberId is shown as a member reply in dark text. Zero is shown as a
				// shop reply in shop_reply_color.
				if (replyComment.getMemberId() != 0) {
					content.setTextColor(mContext.getResources().getColor(R.color.dark_black));
					replytitle.setText(mContext.getResources().getString(R.string.comment_member_reply));
				}else {
					content.setTextColor(mContext.getResources().getColor(R.color.shop_reply_color));
					replytitle.setText(mContext.getResources().getString(R.string.comment_shop_reply));
				}
				
				createtime.setText(replyComment.getCreateTime());
				content.setText(replyComment.getContent());
				holder.replylayout.addView(view);
			}
		}
		
		//添加头像
		if ( (item.getHeadPic() != null) && !"".equals(item.getHeadPic()) && !item.isAnonymous() ) {
			// The avatar loads only for non-anonymous comments that have a head picture. Otherwise
			// head_default is set explicitly, so a recycled row never keeps the previous person's
			// avatar.
			RequestHelper.getImage(mContext, holder.memberhead, JSONPicUtil.getUrlSmall(item.getHeadPic()),
					R.drawable.head_default, R.drawable.head_default);
		}else {
			holder.memberhead.setImageResource(R.drawable.head_default);
		}
		return convertView;
	}

	// 添加多个元素
	public void addAll( List<PublishedComment> list ) {
		// Appends to the backing list without notifying the view, so the caller must call
		// notifyDataSetChanged. ArrayList.addAll throws NullPointerException if given null.
		this.list.addAll( list );
	}

	public List<PublishedComment> getList() {
		// Returns the live backing list, so changes made through it change what the adapter shows.
		return list;
	}

	// 删除所有元素
	public void clear() {
		list.clear();
	}

	

	// 删除所有元素
	private void clearList( List<PublishedComment> list ) {
		list.clear();
	}

	/**
	 * Caches views found inside the inflated content view, not the SlideView. It is stored as the
	 * SlideView's tag.
	 */
	class ViewHolder {

		public LinearLayout replylayout;
		public RoundedImageView memberhead;
		public TextView membername;
		public TextView createtime;
		public TextView cardname;
		public RatingBar ratingBar;
		public TextView content;
		public LinearLayout imagelayout;
	}
	
}
