/*
 * Turns comment data from a server JSON response into PublishedComment objects, each with its
 * nested ReplyComment list, and builds Android views to show them. parserComments reads an array
 * stored under a key the caller names, and parserCommentSingle reads one object under that key.
 * Both return null when the key is absent. createCommentLayout inflates one row per comment, with
 * the author name, rating, picture grid and replies. createCommentMineLayout builds one view for a
 * single comment and adds the caller's extra replies after the nested ones. Tapping a grid picture
 * opens PicShowActivity with the tapped index and that comment's picture list.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlenia.cardson.PicShowActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.CommentGridAdapter;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.entity.ReplyComment;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentUtil {

	/**
	 * 解析评论列表数据
	 */
	public static List<PublishedComment> parserComments(JSONObject commentResponseObj,String parserName) throws JSONException {
		// The result stays null, not an empty list, when the input is null, lacks the key, or
		// holds an empty array, so callers must check for null.
		List<PublishedComment> commentsList = null;
		if (commentResponseObj != null && commentResponseObj.has(parserName)) {
			// getJSONArray throws JSONException if the value under the key is not an array, and
			// that exception leaves the method.
			JSONArray commentsJsonArray = commentResponseObj.getJSONArray(parserName);
			if (commentsJsonArray != null && commentsJsonArray.length() > 0) {
				commentsList = new ArrayList<PublishedComment>();
				for(int i=0;i<commentsJsonArray.length();i++){
					JSONObject commentJsonObj = commentsJsonArray.getJSONObject(i);
					if(commentJsonObj != null){
						PublishedComment comment = new PublishedComment();
						// Each get(...) outside a try throws JSONException when its key is
						// missing, so every key read here must be present. The StringUtil helpers
						// only convert the value that is found.
						comment.setAnonymous(StringUtil.nullToBoolean(commentJsonObj.get("IsAnonymous")));
						comment.setCreateTime(StringUtil.nullToString(commentJsonObj.get("CreateTime")));
						// The head picture only goes through getHeadPic here. parserCommentSingle
						// also wraps it in getUrlSmall, and createCommentLayout applies
						// getUrlSmall when it loads the image.
						comment.setHeadPic(JSONPicUtil.getHeadPic(StringUtil.nullToString(commentJsonObj.get("HeadPic"))));
						comment.setId(StringUtil.nullToNumber(commentJsonObj.get("ID")));
						comment.setLevel(StringUtil.nullToNumber(commentJsonObj.get("Level")));
						comment.setMemberId(StringUtil.nullToNumber(commentJsonObj.get("MemberID")));
						comment.setMemberName(StringUtil.nullToString(commentJsonObj.get("MemberName")));
						comment.setParentId(StringUtil.nullToNumber(commentJsonObj.get("ParentID")));
						comment.setPayOrderID(StringUtil.nullToNumber(commentJsonObj.get("PayOrderID")));
						// Mobile is read only in this parser. createCommentLayout shows it,
						// through subPhoneSuffix, when the member name is empty.
						comment.setMobile(StringUtil.nullToString(commentJsonObj.get("Mobile")));
						comment.setContent(StringUtil.nullToString(commentJsonObj.get("Content")));
						comment.setSensitiveWordsList(null);
						comment.setShopCardId(StringUtil.nullToNumber(commentJsonObj.get("ShopCardID")));
						comment.setShopCardName(StringUtil.nullToString(commentJsonObj.get("ShopCardName")));
						comment.setShopId(StringUtil.nullToNumber(commentJsonObj.get("ShopID")));
						comment.setShopIsRead(StringUtil.nullToBoolean(commentJsonObj.get("ShopIsRead")));
						comment.setStatus(StringUtil.nullToNumber(commentJsonObj.get("Status")));
						
						
						// Pics is read as text and parsed as a JSON array inside the try. A
						// missing key or text that is not an array is caught and treated as no
						// pictures.
						JSONArray jsonArray = null;
						try{
							jsonArray = new JSONArray(
								StringUtil.nullToString(commentJsonObj.get("Pics")));
							Log.d("CommentTotalView", ">>>>>>>评论图片："+comment.getContent()+":"+commentJsonObj.get("Pics"));
						}catch(JSONException e){
							jsonArray = null;
						}
						// The picture list is set only when at least one picture exists.
						// createCommentLayout hides the grid when getPicList() returns null.
						if(jsonArray!=null&&jsonArray.length()>0){
							List<String> picList = new ArrayList<String>();
							
							for(int l=0;l<jsonArray.length();l++){
								// This is outside the try, so an element that is not an object, or
								// that has no "Pic" key, throws out of the whole parse.
								JSONObject jsonObj = jsonArray.getJSONObject(l);
								String pic = jsonObj.getString("Pic");
								picList.add(pic);
							}
							if(picList!=null){
								comment.setPicList(picList);
							}
						}
						
						// 嵌套的回复列表
						String replys = commentJsonObj.getString("Replys");
						// Replys is read with getString outside any try, so a missing key aborts
						// the parse. Only text that fails to parse as an array is caught below and
						// treated as no replies.
						JSONArray replysJsonArray = null;
						try{
							replysJsonArray = new JSONArray(replys);
						}catch(JSONException e){
							replysJsonArray = null;
						}
						
						if(replysJsonArray!=null&&replysJsonArray.length()>0){
							List<ReplyComment> replyList = new ArrayList<ReplyComment>();
							for(int j=0;j<replysJsonArray.length();j++){
								JSONObject replyJsonObj = replysJsonArray.getJSONObject(j);
								ReplyComment reply = new ReplyComment();
								reply.setContent(StringUtil.nullToString(replyJsonObj.get("Content")));
								reply.setCreateTime(StringUtil.nullToString(replyJsonObj.get("CreateTime")));
								// MemberID is turned into text and then parsed. For example, "57"
								// becomes 57 and "" becomes 0. Integer.parseInt throws an
								// unchecked NumberFormatException for text such as "12.5". An id
								// of 0 is later styled as a shop reply.
								String replyMemberId = StringUtil.nullToString(replyJsonObj.get("MemberID"));
								if(replyMemberId!=null&&!"".equals(replyMemberId)){
									reply.setMemberId(Integer.parseInt(replyMemberId));
								}else{
									reply.setMemberId(0);
								}
								
								replyList.add(reply);
							}
							comment.setReplyList(replyList);
						}
						// Comments keep the order of the JSON array.
						commentsList.add(comment);
					}
				}
			}
		}
		return commentsList;
	}
	/**
	 * 解析评论对象数据
	 */
	public static PublishedComment parserCommentSingle(JSONObject commentResponseObj,String parserName) throws JSONException {
		// Applies the same field mapping as parserComments to one object. It returns null when the
		// input is null or lacks the key.
		PublishedComment comment = null;
		if (commentResponseObj != null && commentResponseObj.has(parserName)) {
			// getJSONObject throws JSONException if the value is not an object.
			JSONObject commentJsonObj = commentResponseObj.getJSONObject(parserName);
			if(commentJsonObj != null){
				comment = new PublishedComment();
				comment.setAnonymous(StringUtil.nullToBoolean(commentJsonObj.get("IsAnonymous")));
				comment.setCreateTime(StringUtil.nullToString(commentJsonObj.get("CreateTime")));
				// Unlike the list parser, this stores the getUrlSmall form of the head picture,
				// and it does not read Mobile.
				comment.setHeadPic(JSONPicUtil.getUrlSmall(JSONPicUtil.getHeadPic(StringUtil.nullToString(commentJsonObj.get("HeadPic")))));
				comment.setId(StringUtil.nullToNumber(commentJsonObj.get("ID")));
				comment.setLevel(StringUtil.nullToNumber(commentJsonObj.get("Level")));
				comment.setMemberId(StringUtil.nullToNumber(commentJsonObj.get("MemberID")));
				comment.setMemberName(StringUtil.nullToString(commentJsonObj.get("MemberName")));
				comment.setParentId(StringUtil.nullToNumber(commentJsonObj.get("ParentID")));
				comment.setPayOrderID(StringUtil.nullToNumber(commentJsonObj.get("PayOrderID")));
				comment.setContent(StringUtil.nullToString(commentJsonObj.get("Content")));
				comment.setSensitiveWordsList(null);
				comment.setShopCardId(StringUtil.nullToNumber(commentJsonObj.get("ShopCardID")));
				comment.setShopCardName(StringUtil.nullToString(commentJsonObj.get("ShopCardName")));
				comment.setShopId(StringUtil.nullToNumber(commentJsonObj.get("ShopID")));
				comment.setShopIsRead(StringUtil.nullToBoolean(commentJsonObj.get("ShopIsRead")));
				comment.setStatus(StringUtil.nullToNumber(commentJsonObj.get("Status")));
				
				
				// Handles pictures as in parserComments: bad or missing Pics text means no list,
				// while a malformed element still throws.
				JSONArray jsonArray = null;
				try{
					jsonArray = new JSONArray(
						StringUtil.nullToString(commentJsonObj.get("Pics")));
				}catch(JSONException e){
					jsonArray = null;
				}
				if(jsonArray!=null&&jsonArray.length()>0){
					List<String> picList = new ArrayList<String>();
					
					for(int l=0;l<jsonArray.length();l++){
						JSONObject jsonObj = jsonArray.getJSONObject(l);
						String pic = jsonObj.getString("Pic");
						picList.add(pic);
					}
					if(picList!=null){
						comment.setPicList(picList);
					}
				}
				
				// 嵌套的回复列表
				String replys = commentJsonObj.getString("Replys");
				// Replys must be present, or getString throws. Text that does not parse as an
				// array is ignored.
				JSONArray replysJsonArray = null;
				try{
					replysJsonArray = new JSONArray(replys);
				}catch(JSONException e){
					replysJsonArray = null;
				}
				
				if(replysJsonArray!=null&&replysJsonArray.length()>0){
					List<ReplyComment> replyList = new ArrayList<ReplyComment>();
					for(int j=0;j<replysJsonArray.length();j++){
						JSONObject replyJsonObj = replysJsonArray.getJSONObject(j);
						ReplyComment reply = new ReplyComment();
						reply.setContent(StringUtil.nullToString(replyJsonObj.get("Content")));
						reply.setCreateTime(StringUtil.nullToString(replyJsonObj.get("CreateTime")));
						// An empty MemberID becomes 0 and a non-numeric one throws
						// NumberFormatException.
						String replyMemberId = StringUtil.nullToString(replyJsonObj.get("MemberID"));
						if(replyMemberId!=null&&!"".equals(replyMemberId)){
							reply.setMemberId(Integer.parseInt(replyMemberId));
						}else{
							reply.setMemberId(0);
						}
						
						replyList.add(reply);
					}
					comment.setReplyList(replyList);
				}
			}
		}
		return comment;
	}

	public static List<View> createCommentLayout(final Context mContext, List<PublishedComment> commentList,int itemLayoutId) {
		// Returns null for a null or empty list, otherwise one detached view per comment in list
		// order.
		List<View> viewList = null;

		if (commentList != null && commentList.size() > 0) {
			viewList = new ArrayList<View>();
			for (int i = 0; i < commentList.size(); i++) {
				final PublishedComment item = commentList.get(i);
				// Inflating with a null parent leaves the view detached for the caller to add.
				// itemLayoutId must contain every id looked up below.
				View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
				final LinearLayout replylayout = (LinearLayout)itemView.findViewById(R.id.replylayout);
				final RoundedImageView memberhead = (RoundedImageView)itemView.findViewById(R.id.memberhead);
				final TextView membername = (TextView)itemView.findViewById(R.id.membername);
				final TextView createtime = (TextView)itemView.findViewById(R.id.createtime);
				final RatingBar ratingBar = (RatingBar)itemView.findViewById(R.id.ratingbar);
				final TextView content = (TextView)itemView.findViewById(R.id.content);
				final GridView noscrollgridview = (GridView)itemView.findViewById(R.id.noscrollgridview);

				// A transparent selector stops the grid drawing a highlight on tapped cells.
				noscrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// Each row gets its own adapter, so rows never share picture data.
				final CommentGridAdapter adapter = new CommentGridAdapter(mContext);
				noscrollgridview.setAdapter(adapter);
				
				final TextView cardname = (TextView)itemView.findViewById(R.id.cardname);
				
				// The reply container is emptied before this comment's replies are appended.
				replylayout.removeAllViews();

				// The tapped position arg2 is sent as "ID" so the viewer opens on that picture.
				// The cast to ArrayList holds for lists built by the parsers above.
				// FLAG_ACTIVITY_NEW_TASK lets mContext be a non-Activity context.
				noscrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Intent intent = new Intent(mContext, PicShowActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("ID", arg2);
						intent.putStringArrayListExtra("piclist",(ArrayList<String>) item.getPicList());
						mContext.startActivity(intent);
					}
				});
				// The row's tag holds its picture list (null when there are none) for code that
				// handles the view later.
				itemView.setTag(item.getPicList());

				// The adapter is cleared, refilled and then notified. The grid is hidden when the
				// comment has no picture list.
				adapter.clear();
				if (item.getPicList() != null) {
					adapter.addAll(item.getPicList());
					noscrollgridview.setVisibility(View.VISIBLE);
				} else {
					noscrollgridview.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

				// Display name rules: an empty name in either case shows subPhoneSuffix(mobile).
				// An anonymous comment with a name shows its first character plus "***", so "ab"
				// becomes "a***". Otherwise the full name is shown.
				if(item.isAnonymous()){
					if(item.getMemberName() == null || "".equals(item.getMemberName())){
						membername.setText(RegValidatorUtils.subPhoneSuffix(item.getMobile()));
					}else{
						if (item.getMemberName() != null&& item.getMemberName().length() > 0) {
							membername.setText(new StringBuilder(String.valueOf(item.getMemberName().toCharArray()[0])).append("***").toString());
						}
					}
				}else{
					if(item.getMemberName() == null || "".equals(item.getMemberName())){
						membername.setText(RegValidatorUtils.subPhoneSuffix(item.getMobile()));
					}else{
						membername.setText(item.getMemberName());
					}
				}
				
				createtime.setText(item.getCreateTime());
				// The numeric level is used directly as the star rating.
				ratingBar.setRating(item.getLevel());

				content.setText(item.getContent());
				
				cardname.setText(item.getShopCardName());
				// 加上嵌套的回复内容
				if (item.getReplyList() != null) {
					for (int j = 0; j < item.getReplyList().size(); j++) {
						ReplyComment replyComment = item.getReplyList().get(j);
						// Each reply is inflated from comment_reply. Its createtime and content
						// ids are looked up inside replyView, so they do not clash with the row's
						// views of the same ids.
						View replyView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply,null);
						TextView replytitle = (TextView)replyView.findViewById(R.id.replytitle);
						TextView replycreatetime = (TextView) replyView.findViewById(R.id.createtime);
						TextView replycontent = (TextView) replyView.findViewById(R.id.content);
						// A positive member id gets member styling and 0 gets shop styling. A
						// negative id matches neither branch and keeps the layout's default title
						// and colour.
						if(replyComment.getMemberId()>0){
							replycontent.setTextColor(mContext.getResources().getColor(R.color.dark_black));
							replytitle.setText(mContext.getResources().getString(R.string.comment_member_reply));
						}else if(replyComment.getMemberId()==0){
							replycontent.setTextColor(mContext.getResources().getColor(R.color.shop_reply_color));
							replytitle.setText(mContext.getResources().getString(R.string.comment_shop_reply));
						}
						
						
						replycreatetime.setText(replyComment.getCreateTime());
						replycontent.setText(replyComment.getContent());
						replylayout.addView(replyView);
					}
				}

				// 显示头像
				if (item.getHeadPic() != null&& !"".equals(item.getHeadPic())) {
					if(!item.isAnonymous()){
						RequestHelper.getImage(mContext, memberhead, JSONPicUtil.getUrlSmall(item.getHeadPic()),
							R.drawable.head_default, R.drawable.head_default);
					}	
				}

				viewList.add(itemView);
			}
		}
		return viewList;
	}
	
	/**
	 * Returns null when item is null, otherwise a one-element list. The view shows only the
	 * content, card name, pictures and replies, with no name, time, rating or head image.
	 */
	public static List<View> createCommentMineLayout(final Context mContext, final PublishedComment item,int itemLayoutId,List<ReplyComment> otherReplyList) {
		List<View> viewList = null;

		if (item != null) {
			viewList = new ArrayList<View>();
			final View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
				final LinearLayout replylayout = (LinearLayout)itemView.findViewById(R.id.replylayout);
				final TextView content = (TextView)itemView.findViewById(R.id.content);
				final GridView noscrollgridview = (GridView)itemView.findViewById(R.id.noscrollgridview);

				noscrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				final CommentGridAdapter adapter = new CommentGridAdapter(mContext);
				noscrollgridview.setAdapter(adapter);
				
				final TextView cardname = (TextView)itemView.findViewById(R.id.cardname);

				// Clears any replies in the inflated container so that only the ones added below
				// appear.
				replylayout.removeAllViews();

				// Tapping a picture opens the viewer at that index with this comment's picture
				// list, as in createCommentLayout.
				noscrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Intent intent = new Intent(mContext, PicShowActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("ID", arg2);
						intent.putStringArrayListExtra("piclist",(ArrayList<String>) item.getPicList());
						mContext.startActivity(intent);
					}
				});
				
				adapter.clear();
				if (item.getPicList() != null) {
					adapter.addAll(item.getPicList());
					noscrollgridview.setVisibility(View.VISIBLE);
				} else {
					noscrollgridview.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				
				content.setText(item.getContent());
				
				cardname.setText(item.getShopCardName());
				
				// 加上嵌套的回复内容
				if (item.getReplyList() != null) {
					for (int j = 0; j < item.getReplyList().size(); j++) {
						ReplyComment replyComment = item.getReplyList().get(j);
						View replyView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply,null);
						TextView replytitle = (TextView)replyView.findViewById(R.id.replytitle);
						TextView replycreatetime = (TextView) replyView.findViewById(R.id.createtime);
						TextView replycontent = (TextView) replyView.findViewById(R.id.content);
						// Here any non-zero id, including a negative one, is styled as a member
						// reply. createCommentLayout treats only positive ids that way.
						if(replyComment.getMemberId()!=0){
							replycontent.setTextColor(mContext.getResources().getColor(R.color.dark_black));
							replytitle.setText(mContext.getResources().getString(R.string.comment_member_reply));
						}else{
							replycontent.setTextColor(mContext.getResources().getColor(R.color.shop_reply_color));
							replytitle.setText(mContext.getResources().getString(R.string.comment_shop_reply));
						}
						
						
						replycreatetime.setText(replyComment.getCreateTime());
						replycontent.setText(replyComment.getContent());

						replylayout.addView(replyView);
					}
				}
				
				// 追加传入的其他回复内容
				if (otherReplyList != null) {
					for (int j = 0; j < otherReplyList.size(); j++) {
						ReplyComment replyComment = otherReplyList.get(j);
						View replyView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply,null);
						TextView replytitle = (TextView)replyView.findViewById(R.id.replytitle);
						TextView replycreatetime = (TextView) replyView.findViewById(R.id.createtime);
						TextView replycontent = (TextView) replyView.findViewById(R.id.content);
						if(replyComment.getMemberId()!=0){
							replycontent.setTextColor(mContext.getResources().getColor(R.color.dark_black));
							replytitle.setText(mContext.getResources().getString(R.string.comment_member_reply));
						}else{
							replycontent.setTextColor(mContext.getResources().getColor(R.color.shop_reply_color));
							replytitle.setText(mContext.getResources().getString(R.string.comment_shop_reply));
						}
						
						replycreatetime.setText(replyComment.getCreateTime());
						replycontent.setText(replyComment.getContent());
						replylayout.addView(replyView);
					}
				}
				
				viewList.add(itemView);
		}
		return viewList;
	}
}
