/*
 * Lists a member's bank cards in swipeable SlideView rows and lets the user delete one. Tapping a
 * row's delete holder checks network and login state, closes the slide and collapses that holder
 * over 200 ms. When the animation ends the card is removed from the local list, the list is
 * refreshed, an empty-list broadcast is sent if nothing is left, and only then is the delete
 * request sent to the server. The collapsed view's original height is kept in its tag so getView
 * can restore it when the row is recycled.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBankAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never reassigned; getList exposes this same instance, so changes made through it show up in
	 * the adapter.
	 */
	private List<MemberBank> memberBankList = new ArrayList<MemberBank>();
	private ScrollStatus scrollStatus;
	private ListViewCompat listView;
	/**
	 * Tag passed with each delete request sent through RequestHelper.
	 */
	private final String REQUEST_TAG = "MemberBankListActivity";

	public MemberBankAdapter(Context ctx, ScrollStatus scrollStatus,
			ListViewCompat lview) {
		mContext = ctx;
		this.scrollStatus = scrollStatus;
		this.listView = lview;
	}

	public int getCount() {
		return memberBankList.size();
	}

	public Object getItem(int i) {
		// The index must lie within 0..size-1; List.get throws IndexOutOfBoundsException
		// otherwise.
		return memberBankList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final MemberBank memberBank = (MemberBank) getItem(index);

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = (View) ((SlideView) convertView);
			View localView = LayoutInflater.from(mContext).inflate(
					R.layout.member_bank_item, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(localView);
			// Each new row reports slide events to the list view and shares the adapter's single
			// scroll status object.
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			holder = new ViewHolder();
			holder.banklogo = (ImageView) localView.findViewById(R.id.banklogo);
			holder.bankname = (TextView) localView.findViewById(R.id.bankname);
			holder.banknumber = (TextView) localView
					.findViewById(R.id.banknumber);
			holder.deleteHolder = ((View) slideView.findViewById(R.id.holder));
			holder.ownername = (TextView) localView
					.findViewById(R.id.ownername);
			slideView.setTag(holder);
			convertView = slideView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			// collapse stores the holder's original height as an Integer tag; a recycled row that
			// was collapsed gets its animation cleared and that height restored before reuse.
			final Object height = holder.deleteHolder.getTag();
			if (height != null && height instanceof Integer) {
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}
		((SlideView) convertView).setSlideTag(memberBank);

		final SlideView fconvertView = (SlideView) convertView;
		((SlideView) fconvertView).setVisibility(View.VISIBLE);
		// Forced visible because collapse leaves the holder GONE at the end of its animation.
		holder.deleteHolder.setVisibility(View.VISIBLE);
		// A new listener is set on every bind, capturing this row's index and item, so a tap acts
		// on the item currently shown.
		holder.deleteHolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ResultToast
							.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused), -1,Toast.LENGTH_SHORT);
					return;
				}
				// Deletion requires Constant.isMember to equal 2; any other value shows the
				// not-logged-in prompt and stops.
				if (Constant.isMember != 2) {
					ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_member_not_login)
									,-1,Toast.LENGTH_SHORT);
				 return;
				}
				((SlideView) fconvertView).closeSlide();
				// arg0 is the delete holder itself, so that view is the one collapsed and tagged
				// with its height.
				deleteCell(arg0, index, memberBank);
			}
		});
		
		 holder.banklogo.setScaleType(ScaleType.FIT_CENTER);
		holder.bankname.setText(memberBank.getBankName());
		holder.banknumber.setText(memberBank.getCardNo());
		holder.ownername.setText(memberBank.getOwnerName());
		if(memberBank.getLogo() != null){
			holder.banklogo.setTag(memberBank);
        	RequestHelper.getImage(mContext, holder.banklogo, memberBank.getLogo(), R.drawable.default_bank_icon, R.drawable.default_bank_icon);
        } else {
        	holder.banklogo.setImageResource(R.drawable.default_bank_icon);
        }
		return convertView;
	}

	/**
	 * Requests /bank/delete with memberBankID set to the card id as a string; status 0 leads to
	 * nothing further, any other status shows the server's result text in a dialog.
	 */
	public void deleteMemberBank(final View v, final int index,
			final MemberBank item) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberBankID", item.getId() + "");

		RequestHelper.get(mContext, "/bank/delete", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {

							} else {
								DialogHelper.showDialog(
										mContext,
										mContext.getResources().getString(
												R.string.prompt),
										response.getString("result"),
										mContext.getResources().getString(
												R.string.confirm), null, null,
										new OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
											}
										});
							}
						} catch (JSONException e) {
							// A response without a readable status or result falls back to the
							// generic delete-error message.
							DialogHelper
									.showDialog(
											mContext,
											mContext.getResources().getString(
													R.string.prompt),
											mContext.getResources()
													.getString(
															R.string.delete_error_text),
											mContext.getResources().getString(
													R.string.confirm), null,
											null, new OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
												}
											});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors show the same generic delete-error dialog; by
						// then the card has already been removed from the local list.
						DialogHelper
								.showDialog(
										mContext,
										mContext.getResources().getString(
												R.string.prompt),
										mContext.getResources().getString(
												R.string.delete_error_text),
										mContext.getResources().getString(
												R.string.confirm), null, null,
										new OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
											}
										});
					}
				}, REQUEST_TAG, true);
	}

	private void deleteCell(final View v, final int index, final MemberBank item) {
		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removal waits until the collapse finishes, so the row does not vanish
				// mid-animation; the item is removed by object, not by index.
				memberBankList.remove(item);
				notifyDataSetChanged();
				// When the last card is removed, a broadcast with the member.bank.empty action is
				// sent.
				if(memberBankList.size() == 0){
					Intent commandIntent = new Intent();
					commandIntent.setAction("com.renlenia.cardson.member.bank.empty");
					mContext.sendBroadcast(commandIntent);
				}
				// The server request is sent last, after the local list has already changed.
				deleteMemberBank(v, index, item);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		collapse(v, al);
	}

	private void collapse(final View v, AnimationListener al) {
		// The measured height is saved in the tag before any change so getView can restore it on
		// reuse.
		final int initialHeight = v.getMeasuredHeight();
		v.setTag(initialHeight);

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// At the final frame the view is hidden instead of being set to height 0; before
				// that, the height shrinks linearly, e.g. 120 px at t = 0.25 gives 120 - 30 = 90
				// px.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// fillAfter keeps the final state after the 200 ms run, which is why getView clears the
		// animation on reuse.
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Copies the items in, then empties the caller's list, so the passed list is empty after the
	 * call.
	 */
	public void addAll(List<MemberBank> item) {
		memberBankList.addAll(item);
		clearList(item);
	}

	public void add(MemberBank item) {
		memberBankList.add(item);
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<MemberBank> getList() {
		return this.memberBankList;
	}

	public void clear() {
		this.memberBankList.clear();
	}

	private void clearList(List<MemberBank> list) {
		list.clear();
	}

	/**
	 * Per-row view cache; deleteHolder also carries the saved height in its tag.
	 */
	class ViewHolder {
		public ImageView banklogo;
		public TextView bankname;
		public TextView banknumber;
		public TextView ownername;
		public View deleteHolder;
	}
}
