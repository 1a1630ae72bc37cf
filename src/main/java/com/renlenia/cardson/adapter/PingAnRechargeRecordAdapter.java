/*
 * Shows a list of PingAnRechargeRecord entries as swipeable rows. Each inflated row is wrapped in
 * a SlideView, and the revealed holder view acts as the delete button. A record's status decides
 * whether the row can slide, whether the holder shows, and what tapping it does. Deletion runs in
 * a fixed order: the tapped view is collapsed, then at animation end the record is removed from
 * the list passed to the constructor, the list is refreshed, a broadcast is sent if the list is
 * now empty, and finally the server delete request is sent, whose success also deletes the local
 * database row.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.PingAnRechargeRecord;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingAnRechargeRecordAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * getView overwrites this on every newly created row, so it holds only the latest SlideView;
     * the click handler uses its own final copy, fslideView, instead.
     */
    private SlideView slideView;
    private ListViewCompat listView;
    private List<PingAnRechargeRecord> rechargeList;
    private ScrollStatus scrollStatus;
    
    private final String REQUEST_TAG = "PingAnRechargeRecordActivity";
    
    /**
     * Compared with PingAnRechargeRecord.getStatus(); for any other value getView changes neither
     * the status text nor setCanScroll, and fdelete stays true.
     */
    private static final int PAY_RECORD_WAIT = 0;
    private static final int PAY_RECORD_CANCEL = 1;
    private static final int PAY_RECORD_SUCCESS = 2;
    
    public PingAnRechargeRecordAdapter(Context context,ScrollStatus scrollStatus,final ListViewCompat listView,List<PingAnRechargeRecord> rechargeList){
        this.mContext = context;
        this.scrollStatus = scrollStatus;
        this.listView = listView;
        this.rechargeList = rechargeList;
        // When the user starts dragging the list, any open slide is closed, so a revealed delete
        // holder is hidden while rows move.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    listView.close();
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }
    
    @Override
    public int getCount() {
        return rechargeList.size();
    }

    @Override
    public Object getItem(int position) {
        return  rechargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so ids shift after a record is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PingAnRechargeRecord pingAnRechargeRecord = rechargeList.get(position);
        ViewHolder vHolder;
        // For a new row, the inflated layout becomes the content of a fresh SlideView, which is
        // returned as the row and carries the ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pingan_consum_record_item, null);
            vHolder = new ViewHolder();
            slideView = new SlideView(mContext);
            slideView.setContentView(convertView);
            slideView
                    .setOnSlideListener(listView);
            slideView.setScrollStatus(scrollStatus);
            vHolder.tv_consume_tilte = (TextView) convertView.findViewById(R.id.tv_consume_tilte);
			vHolder.tv_consume_date = (TextView) convertView.findViewById(R.id.tv_consume_date);
			vHolder.tv_consum_money = (TextView) convertView.findViewById(R.id.tv_consum_money);
			vHolder.tv_consum_status = (TextView) convertView.findViewById(R.id.tv_consum_status);
            vHolder.deleteHolder = slideView.findViewById(R.id.holder);
            slideView.setTag(vHolder);
            convertView = slideView;
        } else {
            vHolder = (ViewHolder) convertView.getTag();
            // A recycled row may have a holder that collapse() shrank; collapse() stored the
            // pre-animation height as an Integer tag, so clearing the animation and restoring that
            // height undoes the shrink before reuse.
            Object obj = vHolder.deleteHolder.getTag();
            if (obj != null && (obj instanceof Integer)) {
                vHolder.deleteHolder.clearAnimation();
                vHolder.deleteHolder.getLayoutParams().height = (Integer) vHolder.deleteHolder
                        .getTag();
            }
        }
        ((SlideView) convertView).setSlideTag(pingAnRechargeRecord);
        final SlideView fslideView = (SlideView)convertView;
        ((SlideView)convertView).setVisibility(View.VISIBLE);
        // Reset on every bind because success rows hide the holder and collapse() leaves it GONE.
        vHolder.deleteHolder.setVisibility(View.VISIBLE);
        vHolder.tv_consume_tilte.setText(pingAnRechargeRecord.getDescription()+"");
        vHolder.tv_consume_date.setText(pingAnRechargeRecord.getCreateTime());
        vHolder.tv_consum_money.setText(RegValidatorUtils.subPointTwo(pingAnRechargeRecord.getMoney())+" "+mContext.getResources().getString(R.string.pingan_money));
        // Only cancelled (1) records are deletable; waiting (0) and success (2) set this false,
        // and any other status keeps the default true.
        boolean fdelete = true;
        final int status = pingAnRechargeRecord.getStatus();
        if(status == PAY_RECORD_WAIT){
        	fdelete = false;
        	((SlideView) convertView).setCanScroll(true);
        	vHolder.tv_consum_status.setText(mContext.getResources().getString(R.string.pay_status_wait_text));
        }else if(PAY_RECORD_CANCEL == status){
        	fdelete = true;
        	((SlideView) convertView).setCanScroll(true);
        	vHolder.tv_consum_status.setText(mContext.getResources().getString(R.string.pay_status_cancel_text));
        }else if(PAY_RECORD_SUCCESS == status){
        	fdelete = false;
        	((SlideView) convertView).setCanScroll(false);
        	vHolder.deleteHolder.setVisibility(View.GONE);
        	vHolder.tv_consum_status.setText(mContext.getResources().getString(R.string.pay_status_success_text));
        }
        final boolean fdelete2 = fdelete;
        vHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A deletable row first needs a network connection, then Constant.isMember equal
            	// to 2; if either check fails, a toast is shown and the slide stays open.
            	if(fdelete2){
            		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
                    	ResultToast.show(mContext, mContext
                                .getResources().getString(R.string.prompt_net_unused),
                                -1, 0);
                        return;
                    } else {
                        if (Constant.isMember != 2) {
                        	ResultToast.show(mContext, mContext
                                    .getResources().getString(R.string.prompt_member_not_login),
                            		-1, 0);
                            return;
                        }
                        else {
                        	fslideView.closeSlide();
                        	deleteCell(v, position, pingAnRechargeRecord);
                        }
                    }
            	}else{
            		 // For waiting records the slide is closed and a cannot-delete prompt is
            		 // shown; success records only close the slide.
            		 if (status == PAY_RECORD_WAIT) {
                 		fslideView.closeSlide();
             			ResultToast.show(mContext, mContext
           								.getResources().getString(R.string.bill_message_can_not_delete_prompt),
           								-1, 0);
             		} else if(PAY_RECORD_SUCCESS == status){
             			fslideView.closeSlide();
             		}
            	}
               
            }
        });
        return convertView;
    }
    /**
     * Cached as the SlideView's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView tv_consume_tilte;
        private TextView tv_consume_date;
        private TextView tv_consum_money;
        private TextView tv_consum_status;
        private View deleteHolder;
    }
    
	/**
	 * 消息删除
	 */
	public void deleteMessage(final View view, final int index,final PingAnRechargeRecord item) {
		 // The log id is sent as a string, e.g. id 42 becomes "42".
		 Map<String, String> param = new HashMap<String, String>();
		 param.put("goldRechargeLogID", item.getGoldRechargeLogID()+"");
		 RequestHelper.get(mContext, "/gold/delete", param, new Response.Listener<JSONObject>() {
			 @Override
			public void onResponse(JSONObject response) {
				 Log.d("TAG", response.toString());
				 try { 
         			int status = response.getInt("status");
         			// A status of 0 means success, and only then is the matching local database
         			// row deleted; a non-zero status shows the server's "result" text in a dialog.
         			if (status == 0) { //返回正常
         				DBTool.getInstance().deleteMessageBill(item.getGoldRechargeLogID(),
         						mContext);
         			}else {
    					DialogHelper.showDialog(mContext,
    				    mContext.getResources().getString(R.string.prompt),
    				    response.getString("result"),
    				    mContext.getResources().getString(R.string.confirm),
    				    null,
    				    null,
    				    new DialogInterface.OnDismissListener() {
    				    	@Override
    				    	public void onDismiss(DialogInterface dialog) {
    				    	}
    				    });
         			}
         		} catch (JSONException e) {
         			// 消息解析错误
				    DialogHelper.showDialog(mContext,
				    mContext.getResources().getString(R.string.prompt),
				    mContext.getResources().getString(R.string.delete_error_text),
				    mContext.getResources().getString(R.string.confirm),
				    null,
				    null,
				    new DialogInterface.OnDismissListener() {
				    	@Override
				    	public void onDismiss(DialogInterface dialog) {
				    	}
				    });
         		} catch (SQLException e) {
         			Log.e("MessageBillAdapter", "db error");
         		} catch (Exception e) {
         			Log.e("MessageBillAdapter", "error");
         		}
			}
		 },new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				  // A Volley failure shows the same generic delete-error dialog.
				  DialogHelper.showDialog(mContext,
					      mContext.getResources().getString(R.string.prompt),
					      mContext.getResources().getString(R.string.delete_error_text),
					      mContext.getResources().getString(R.string.confirm),
					      null,
					      null,
					      new DialogInterface.OnDismissListener() {
					    	  @Override
					    	  public void onDismiss(DialogInterface dialog) {
					    	  }
					      });
				
			}
		},REQUEST_TAG,true);	
	}
	
	
	
	/**
	 * The collapse animation runs first; the toast, list removal, empty broadcast and server
	 * request all wait for onAnimationEnd, so the row shrinks out before the adapter data changes.
	 */
	private void deleteCell(final View v, final int index,final PingAnRechargeRecord item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				ResultToast.show(mContext, mContext.getResources().getString(R.string.delete_success_text),
						-1, 0);
				// Removes the record by object rather than by the position captured at bind time.
				rechargeList.remove(item);
				notifyDataSetChanged();
				// When the last record is gone, a broadcast with messagetype "bill" is sent on the
				// message-empty action.
				if(rechargeList.size()==0){
					Intent commandIntent = new Intent();
					// 设置Action
					commandIntent
							.setAction("com.renlenia.cardson.message.empty");
					commandIntent.putExtra("messagetype", "bill");
					// 发送广播
					mContext.sendBroadcast(commandIntent);
				}
			    // The server request is sent only after the record has already left the list.
			    deleteMessage(v, index,item);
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
	
	
	
	private void collapse(final View v, Animation.AnimationListener al) {
		// The measured height is stored as the view's tag so getView can restore it when the row
		// is recycled.
		final int initialHeight = v.getMeasuredHeight();
		v.setTag(initialHeight);
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// The height shrinks linearly. With a 120 px view, interpolatedTime 0.5 gives
					// 120 - 60 = 60 px; at exactly 1 the view is set GONE instead of being set to
					// height 0.
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// Keeps the end state after the 200 ms animation finishes.
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}
}
