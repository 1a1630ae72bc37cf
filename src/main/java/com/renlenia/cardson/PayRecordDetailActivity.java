/*
 * Shows the details of one payment order whose id comes from the launching intent's "bundle"
 * extra. It fetches the order from "/cards/cardPayDetail", builds a PayRecord from the response's
 * "list" object, fills a table of payment rows, draws a card image from it and sets the status
 * text. If the order has no comment yet, a bobbing arrow icon leads to CommentPublishActivity. If
 * a comment exists and is shown, the user's comment section appears with a reply box that posts to
 * "/comments/commitComments". The last successful detail response is kept so the comment section
 * can be rebuilt after each reply, with new replies appended locally. Detail requests carry TAG so
 * onStop can cancel them, and onRestart reissues one that never answered.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.anim.ArcTranslateAnimation;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.entity.ReplyComment;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.CommentUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.UITableView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************
 * @Description : 消费详情
 * @Claz_name : PayRecordDetailActivity
 ***************************************/
public class PayRecordDetailActivity extends BaseActivity implements
    AdapterView.OnItemClickListener, View.OnClickListener {
  private View backlayout;
  private UITableView uipaydetaillayout;
  private TextView mytext;;
  private String payOrderId;
  private PayRecord payRecord;
  private TextView paystatustext;
  /**
   * Compared with PayRecord.getPayStatus() to pick the status text; any other value leaves
   * paystatustext unchanged.
   */
  private final int PAY_RECORD_WAIT = 0;
  private final int PAY_RECORD_CANCEL = 1;
  private final int PAY_RECORD_SUCCESS = 2;
  private ImageView shopimage;
  private ImageView ivgotocomment;
  /**
   * The two halves of the bob loop, built with their last two arguments swapped (0,20 and 20,0);
   * when one ends, its listener starts the other while isContinue is true.
   */
  private ArcTranslateAnimation anitob, anitot;
  private ReloadCommentReceiver reloadCommentReceiver;
  /**
   * Gate for the ping-pong loop; stopAnimation clears it so onAnimationEnd no longer starts the
   * partner animation.
   */
  private boolean isContinue = true;
  private UITableView myCommentLayout;
  private View commentbtn;
  private EditText commentcontent;
  /**
   * commentCreateTime, level and isAnonymous are filled from "commentsList" in
   * createCommentLayout; isAnonymous is sent with every reply.
   */
  private String commentCreateTime = "";
  private RelativeLayout myCommentLayoutContainer;
  /**
   * Id a reply attaches to: PayRecord's CommentsID when non-zero, otherwise the "ID" field of
   * "commentsList".
   */
  private int parentId;
  private int level = 0;
  private boolean isAnonymous = false;
  private String pic;
  /**
   * Set only on a status-0 detail response; publishComment rebuilds the comment section from it
   * after a successful reply.
   */
  private JSONObject detailResponse;
  /**
   * True from the moment a detail request is sent until its response or error arrives.
   */
  private boolean detailPending = false;
  /**
   * Replies posted on this screen, kept in order and passed to CommentUtil on each rebuild so they
   * stay listed under the comment.
   */
  List<ReplyComment> replyCommentList = new ArrayList<ReplyComment>();
  /**
   * Tag of the detail request and of the cancel in onStop; the reply post uses the tag "advance"
   * and image requests use "cardimage".
   */
  private final String TAG = "PayRecordDetailActivity";
  
  @Override
  public void onStop() {
    super.onStop();
    // Cancels requests carrying TAG; a detail request still in flight leaves detailPending true,
    // so onRestart sends it again.
    RequestHelper.cancelRequest(mContext, TAG);
  }
  @Override
  public void onRestart() {
    super.onRestart();
    // A detail request cancelled by onStop is issued again on return.
    if (detailPending) {
      getMemberCardPayDetail();
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dropping the drawing cache and the bitmap releases the view's hold on the composed card
    // image.
    if (shopimage != null) {
      shopimage.destroyDrawingCache();
      shopimage.setImageBitmap(null);
    }
    stopAnimation();
    // setImageBitmap draws nothing while payRecord is null, so an image callback arriving after
    // this point leaves the view alone.
    this.payRecord = null;
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(reloadCommentReceiver);
  }

  private void stopAnimation() {
    // Cleared before cancelling, so an end callback raised by the cancel does not start the other
    // half of the loop.
    isContinue = false;
    if (anitob != null) {
      anitob.cancel();
    }
    if (anitot != null) {
      anitot.cancel();
    }
    // clearAnimation drops the offset kept by fill-after; the icon is then hidden both when the
    // order is already commented and when the screen closes.
    ivgotocomment.clearAnimation();
    ivgotocomment.setVisibility(View.GONE);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    baseSetContentView(R.layout.pay_record_detail);
    baseSetTitleView(R.layout.title_pay_record_detail);

    // The intent must carry a "bundle" extra with "payorderid", which is later parsed as a long,
    // and may carry "pic", the image URL used by loadPic.
    Bundle bundle = getIntent().getBundleExtra("bundle");
    this.payOrderId = bundle.getString("payorderid");
    this.pic = bundle.getString("pic");
    this.setLoading(R.drawable.normal_loading);
    
    this.myCommentLayoutContainer = (RelativeLayout) this.findViewById(R.id.myCommentLayoutContainer);
    this.uipaydetaillayout = (UITableView) this
        .findViewById(R.id.uipaydetaillayout);
    this.mytext = (TextView) this.findViewById(R.id.mytext);
    this.backlayout = this.findViewById(R.id.backlayout);
    this.mytext.setText(this.getResources().getString(
        R.string.pay_record_detail_title));
    this.commentbtn = this.findViewById(R.id.commentbtn);
    this.commentbtn.setOnClickListener(this);
    this.commentcontent = (EditText) this.findViewById(R.id.commentcontent);
    // The reply box starts unfocusable so it does not take focus when the screen opens; the touch
    // listener enables focus on first touch, and returning false lets the EditText handle the
    // touch as usual.
    this.commentcontent.setFocusable(false);
    this.commentcontent.setFocusableInTouchMode(false);
    this.commentcontent.clearFocus();
    this.commentcontent.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        commentcontent.requestFocus();
        commentcontent.setFocusable(true);
        commentcontent.setFocusableInTouchMode(true);
        return false;
      }
    });

    this.myCommentLayout = (UITableView) this.findViewById(R.id.myCommentLayout);
    
    // Placeholder header shown before data arrives; createCommentLayout clears and rebuilds the
    // section once the detail loads.
    View titleView = LayoutInflater
        .from(getApplicationContext())
        .inflate(
            R.layout.custom_mycomment_layout,
            null);
    this.myCommentLayout.addViewItem(new ViewItem(titleView, "titleView"));
    this.myCommentLayout.commit();

    // 返回
    this.backlayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        ScreenManager.getScreenManager().popActivity(
            PayRecordDetailActivity.this);
      }
    });


    this.paystatustext = (TextView) this.findViewById(R.id.paystatustext);
    this.shopimage = (ImageView)this.findViewById(R.id.shopimage);
    this.ivgotocomment = (ImageView) this.findViewById(R.id.ivgotocomment);
    this.ivgotocomment.setOnClickListener(this);

 

    // Draws a blank card on the default image until the detail arrives; every text argument is
    // empty, and the dimension arguments follow the same order as in setImageBitmap.
    shopimage.setImageBitmap(BitmapUtil.getCardBitmap(mContext,
      null,
        BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.card_default),
        null,
        null,
        "",
        "",
        "",
        "",
        "",
        "",
        this.getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
        this.getResources().getDimensionPixelSize(R.dimen.title_text_size),
        this.getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
        this.getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
        this.getResources().getDimensionPixelSize(R.dimen.price_text_size),
        this.getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)
        ));
    // loadPic runs only after this request succeeds, because the card text comes from payRecord.
    this.getMemberCardPayDetail();
    

    // 注册广播接收者
    reloadCommentReceiver = new ReloadCommentReceiver();
    IntentFilter filter = new IntentFilter();
    // Receiving "com.renlenia.cardson.comment.append" closes this screen.
    filter.addAction("com.renlenia.cardson.comment.append");
    this.registerReceiver(reloadCommentReceiver, filter);

  }

  /**
   * Any broadcast matching the filter stops the arrow animation and pops this activity.
   */
  class ReloadCommentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      stopAnimation();
      
      ScreenManager.getScreenManager().popActivity(
          PayRecordDetailActivity.this);
    }

  }

  /**
   * Each half lasts 2000 ms, so one up-and-back cycle takes 4 seconds; fill-after holds the icon
   * at the end of one half until the next starts, and one shared listener serves both halves.
   */
  private void startAnimation() {
    anitob = new ArcTranslateAnimation(0.0f, 0, 0, 20);
    anitot = new ArcTranslateAnimation(0.0f, 0, 20, 0);
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (isContinue) {
          // The listener is shared, so identity comparison tells which half just ended.
          if (animation == anitob) {
            ivgotocomment.startAnimation(anitot);
          }
          if (animation == anitot) {
            ivgotocomment.startAnimation(anitob);
          }
        }
      }
    };
    anitob.setInterpolator(new AccelerateDecelerateInterpolator());
    anitob.setDuration(2000);
    anitob.setFillEnabled(true);
    anitob.setFillAfter(true);
    anitob.setAnimationListener(animationListener);
    anitot.setInterpolator(new AccelerateDecelerateInterpolator());
    anitot.setDuration(2000);
    anitot.setFillEnabled(true);
    anitot.setFillAfter(true);
    anitot.setAnimationListener(animationListener);
    ivgotocomment.startAnimation(anitob);
  }

  /**
   * Picks the card background: a cached bitmap under the size-prefixed key is used at once;
   * otherwise the default image is used when not on wifi with the wifi-only-images setting on,
   * else the image is downloaded; a null pic always gives the default.
   */
  private void loadPic() {
    if(pic != null){
      // measureSize holds width then height; the prefix plus pic is the same key addImageRequest
      // stores under, so a downloaded image is found here next time.
      int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH,BitmapMeasurement.CARD_HEIGHT);
      if (VolleyTool.getInstance(mContext)
          .getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic)) {
        Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic);
        setImageBitmap(bitmap);
      } else {
        // Example: on mobile data with the setting on, no download happens; on wifi, or with the
        // setting off, the image is requested.
        if (!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver
            .getAPNType()) && SoftSettingHelper.getWifiShowImageFlag(mContext)){
          setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
        } else {
          addImageRequest(pic,measureSize[0], measureSize[1]);
        }
      }
    }
    else{
      setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
    }
  }

  /**
   * Composes the card from the given background and payRecord's card name, number, shop name and
   * discount; a null bitmap falls back to the default image, and any exception is logged instead
   * of propagating.
   */
  private void setImageBitmap(Bitmap bitmap) {
    try {
      if (bitmap == null)
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
      // loadPic and both image callbacks end here, so nothing is drawn until the detail has
      // produced payRecord.
      if(payRecord != null){
        Bitmap bmp = BitmapUtil.getCardBitmap(mContext,
            null,
            bitmap,
            null,
            null,
            "",
            payRecord.getCardName(),
            payRecord.getCardNum(),
            payRecord.getShopName(),
            payRecord.getDiscount(),
            "",
            this.getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
            this.getResources().getDimensionPixelSize(R.dimen.title_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.price_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)
            );
        if(bmp != null && this.shopimage != null){
          this.shopimage.setImageBitmap(bmp);

        }
      }
    }
    catch (NullPointerException e) {
      Log.e("PayRecordDetailActivity", "payRecord is null,because activity has been destroyed");
    } catch (Exception e) {
      Log.e("PayRecordDetailActivity", "payRecord is null,because activity has been destroyed");
    }
  }

  /**
   * Requests the image scaled to the given size in RGB_565; on success it is stored in the disk
   * cache under the key loadPic checks, rebuilt from the same measureBitmap call, and then drawn.
   */
  private void addImageRequest(final String pic,int width, int height) {
    ImageRequest imageRequest = new ImageRequest(pic,
        new Response.Listener<Bitmap>() {
      @Override
          public void onResponse(Bitmap bitmap) {
            // A null bitmap is not cached; setImageBitmap then draws the default image instead.
            if (bitmap != null) {
              int[] bitmapSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH,BitmapMeasurement.CARD_HEIGHT);
                VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap(BitmapUtil.getMeasurePrifix(bitmapSize[0], bitmapSize[1])+pic, bitmap);
              
            }
            setImageBitmap(bitmap);
          }
        }, width, height, Bitmap.Config.RGB_565, new Response.ErrorListener() {
          // On failure, the card is drawn on the default image.
          @Override
          public void onErrorResponse(VolleyError error) {
            setImageBitmap(null);
          }
        });
    // Tagged "cardimage" rather than TAG.
    imageRequest.setShouldCache(true);
    imageRequest.setTag("cardimage");
    VolleyTool.getInstance(mContext).getmRequestQueue().add(imageRequest);
  }

  /**
   * Sends a GET with payOrderID under the loading background. On status 0 it builds payRecord,
   * rebuilds the comment section, loads the picture, sets the comment controls, fills the table
   * and sets the status text. A non-zero status shows the server's "result" in a dialog and keeps
   * the screen open; a JSON or network error shows a dialog whose dismissal closes it.
   */
  public void getMemberCardPayDetail() {
    this.showBgView();
    detailPending = true;
    Map<String, String> params = new HashMap<String, String>();
    params.put("payOrderID", payOrderId);
    RequestHelper.get(mContext, "/cards/cardPayDetail", params,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            detailPending = false;
            Log.d("TAG", response.toString());
            // Sent on every response, before the status is checked, carrying the order id; this
            // screen's own receiver listens only for the "append" action.
            Intent intent = new Intent();
            intent.setAction("com.renlenia.cardson.comment.reply");
            intent.putExtra("payOrderId", payOrderId);
            sendBroadcast(intent);
            try {
              int status = response.getInt("status");
              if (status == 0) {
                // Kept only on success, for rebuilding the comment section after a reply.
                detailResponse = response;
                JSONObject payRecordJsonObj = response.getJSONObject("list");
                PayRecordDetailActivity.this.payRecord = new PayRecord();
                payRecord.setCardName(StringUtil.nullToString(payRecordJsonObj
                    .get("MemberCardName")));
                payRecord.setCreateTime(StringUtil.nullToString(payRecordJsonObj
                    .get("CreateTime")));
                payRecord.setPayStatus(StringUtil.nullToNumber(payRecordJsonObj
                    .get("Status")));
                payRecord.setbMoney(StringUtil.nullToDouble(payRecordJsonObj
                    .get("BMoney")));
                payRecord.setkMoney(StringUtil.nullToDouble(payRecordJsonObj
                    .get("KMoney")));
                payRecord.setbTime(StringUtil.nullToNumber(payRecordJsonObj
                    .get("BTime")));
                payRecord.setkTime(StringUtil.nullToNumber(payRecordJsonObj
                    .get("KTime")));
                payRecord.setPayTimes(StringUtil.nullToNumber(payRecordJsonObj
                    .get("Time")));
                payRecord.setDiscount(StringUtil.nullToString(payRecordJsonObj
                    .get("MemberCardDiscount")));
                payRecord.setShopName(StringUtil.nullToString(payRecordJsonObj
                    .get("ShopName")));
                payRecord.setOrderNumber(StringUtil
                    .nullToString(payRecordJsonObj.get("payNumber")));
                payRecord.setDateLimit(StringUtil.nullToString(payRecordJsonObj
                    .get("Validity")));
                payRecord.setPayMoney(StringUtil.nullToDouble(payRecordJsonObj
                    .get("Money")));
                payRecord.setCardNum(StringUtil.nullToString(payRecordJsonObj
                    .get("CardNum")));
                payRecord.setShopId(StringUtil.nullToNumber(payRecordJsonObj
                    .get("ShopID")));
                payRecord.setIsComment(StringUtil.nullToBoolean(
                    payRecordJsonObj.get("IsComment")));
                payRecord.setShopCardID(StringUtil.nullToNumber(payRecordJsonObj
                    .get("ShopCardID")));
                // The order id comes from the launch extra, not the response, so payOrderId must
                // be numeric.
                payRecord.setOrderId(Long.parseLong(payOrderId));
                // CommentsID and CommentsStatus are set only when the response contains them.
                if(payRecordJsonObj.has("CommentsID")){
                  payRecord.setCommentsID(StringUtil.nullToNumber(payRecordJsonObj
                      .get("CommentsID")));
                }
                if(payRecordJsonObj.has("CommentsStatus")){
                  payRecord.setCommentsStatus(StringUtil.nullToNumber(payRecordJsonObj
                      .get("CommentsStatus")));
                }
                // Cleared so a detail reloaded after onRestart does not duplicate the table rows.
                uipaydetaillayout.clear();
                // No local replies are passed here; only the server's comment data is used.
                createCommentLayout(response,null) ;   
                loadPic();
                // Commented with CommentsStatus not 2 and a non-zero CommentsID shows the comment
                // section; commented otherwise hides it; not commented shows the animated arrow
                // and hides the section. Example: IsComment true, CommentsStatus 2 gives a hidden
                // section.
                if(payRecord.isIsComment()){
                  stopAnimation();
                  if(payRecord.getCommentsStatus() != 2 && payRecord.getCommentsID() != 0){                    
                    myCommentLayoutContainer.setVisibility(View.VISIBLE);
                  }
                  else{
                    myCommentLayoutContainer.setVisibility(View.GONE);
                  }
                }
                else{
                  ivgotocomment.setVisibility(View.VISIBLE);
                  startAnimation() ;
                  myCommentLayoutContainer.setVisibility(View.GONE);
                }
                // A non-zero pay count shows the count with the pay_by_times suffix; otherwise the
                // money total, passed through RegValidatorUtils.subPointTwo, is shown with the
                // pay_by_money suffix.
                if (payRecord.getTotalPayTimes() != 0) {                 
                  View view = LayoutInflater
                      .from(getApplicationContext())
                      .inflate(R.layout.custom_expense_count, null);
                  TextView tvPayCount = (TextView) view.findViewById(R.id.tvPayCount);
                  tvPayCount.setText(payRecord.getTotalPayTimes() + mContext.getResources().getString(R.string.pay_by_times));
                  uipaydetaillayout.addViewItem(new ViewItem(view, "custom_expense_time_view", false,R.drawable.background_view_container_corner_top_unclick_custom));          
                } else {                  
                  View view = LayoutInflater
                      .from(getApplicationContext())
                      .inflate(R.layout.custom_expense_count, null);
                  TextView tvPayCount = (TextView) view.findViewById(R.id.tvPayCount);
                  tvPayCount.setText(RegValidatorUtils.subPointTwo(payRecord.getTotalPayMoney() +"") + mContext.getResources().getString(R.string.pay_by_money));
                  uipaydetaillayout.addViewItem(new ViewItem(view, "custom_expense_count_view", false,R.drawable.background_view_container_corner_top_unclick_custom));
                }
 
                // Three rows of label plus value: time, order number and shop name; commit renders
                // everything added since clear.
                uipaydetaillayout.addBasicItem(getResources().getString(
                    R.string.pay_record_time_text)
                    + payRecord.getCreateTime(), "", R.color.border_textview_color,-1, "createtime", false);
                uipaydetaillayout.addBasicItem(getResources().getString(
                    R.string.pay_record_number_text)
                    + payRecord.getOrderNumber(), "", R.color.border_textview_color,-1, "recordnumber", false);
                uipaydetaillayout.addBasicItem(getResources().getString(
                    R.string.pay_record_shop_name_text)
                    + payRecord.getShopName(), "", R.color.border_textview_color,-1, "shopname", false);
                uipaydetaillayout.commit();

                // An unrecognised status leaves the previous text in place.
                if (payRecord.getPayStatus() == PAY_RECORD_WAIT) {
                  paystatustext.setText(mContext.getResources().getString(
                      R.string.pay_status_wait_text));
                } else if (PAY_RECORD_CANCEL == payRecord.getPayStatus()) {
                  paystatustext.setText(mContext.getResources().getString(
                      R.string.pay_status_cancel_text));
                } else if (PAY_RECORD_SUCCESS == payRecord.getPayStatus()) {
                  paystatustext.setText(mContext.getResources().getString(
                      R.string.pay_status_success_text));
                }
                PayRecordDetailActivity.this.hideBgView();
              } else {
                // Non-zero status: the dialog's dismiss listener does nothing, so the screen stays
                // open.
                PayRecordDetailActivity.this.hideBgView();
                DialogHelper.showDialog(PayRecordDetailActivity.this,
                    getResources().getString(R.string.prompt),
                    response.getString("result"),
                    getResources().getString(R.string.confirm), null, null,
                    new DialogInterface.OnDismissListener() {

                      @Override
                      public void onDismiss(DialogInterface arg0) {

                      }
                    });
              }
            } catch (JSONException e) {
              // A malformed response closes the screen once the dialog is dismissed.
              PayRecordDetailActivity.this.hideBgView();
              DialogHelper.showDialog(PayRecordDetailActivity.this,
                  getResources().getString(R.string.prompt), getResources()
                      .getString(R.string.json_error), getResources()
                      .getString(R.string.confirm), null, null,
                  new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                      ScreenManager.getScreenManager().popActivity(
                          PayRecordDetailActivity.this);
                    }
                  });
            }
          }

        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
        // Cleared so onRestart does not retry after a failure.
        detailPending = false;
        PayRecordDetailActivity.this.hideBgView();
            DialogHelper.showDialog(PayRecordDetailActivity.this,
                getResources().getString(R.string.prompt), getResources()
                    .getString(R.string.load_data_error_text),
                getResources().getString(R.string.confirm), null, null,
                new DialogInterface.OnDismissListener() {

                  @Override
                  public void onDismiss(DialogInterface arg0) {
                    ScreenManager.getScreenManager().popActivity(
                        PayRecordDetailActivity.this);
                  }
                });
            Log.e("TAG", error.getMessage(), error);
          }

        }, TAG, true);
  }

  /**创建评论视图
   * @param response
   * @param replyCommentList 
   * @throws JSONException
   */
  private void createCommentLayout(JSONObject response,List<ReplyComment> replyCommentList) throws JSONException {
    // Rebuilds the section from scratch each call: a header with the comment time and rating, then
    // the rows CommentUtil makes for the comment and the given replies. When "commentsList" is
    // missing or not a JSON object, only the header is added and the stored comment fields keep
    // their previous values.
    this.myCommentLayout.clear();
    
    View titleView = LayoutInflater
        .from(getApplicationContext())
        .inflate(
            R.layout.custom_mycomment_layout,
            null);
    this.myCommentLayout.addViewItem(new ViewItem(titleView, "titleView",false));
    TextView createtimeofmycomment = (TextView)titleView.findViewById(R.id.createtimeofmycomment);
    RatingBar ratingbarofmycomment = (RatingBar)titleView.findViewById(R.id.ratingbarofmycomment);
    if(response != null){
      if(response.has("commentsList") && response.get("commentsList") instanceof JSONObject){
        JSONObject commentJsonObj = response.getJSONObject("commentsList");
        if (commentJsonObj != null && commentJsonObj != null) {
          commentCreateTime = StringUtil.nullToString(commentJsonObj.get("CreateTime"));
          level = StringUtil.nullToNumber(commentJsonObj.get("Level"));
          isAnonymous = StringUtil.nullToBoolean(commentJsonObj.get("IsAnonymous"));
          // PayRecord's CommentsID wins over the comment's own ID when it is non-zero.
          if(payRecord.getCommentsID() != 0){
            parentId = payRecord.getCommentsID();
          }
          else{
            parentId = StringUtil.nullToNumber(commentJsonObj.get("ID"));
          }
          createtimeofmycomment.setText(commentCreateTime);
          ratingbarofmycomment.setRating(level);
        }
        PublishedComment comment = CommentUtil.parserCommentSingle(response,"commentsList");
    
        List<View> viewList = CommentUtil.createCommentMineLayout(mContext,
            comment, R.layout.comment_mine,replyCommentList);
        if (viewList != null) {
          for (int l = 0; l < viewList.size(); l++) {
            this.myCommentLayout.addViewItem(new ViewItem(viewList.get(l), "myCommentLayout",false));
          }
        }
      }
    }

    this.myCommentLayout.commit();
  }

  @Override
  public void onClickEffective(View v) {
    // The arrow opens CommentPublishActivity with the current PayRecord serialized as "payrecord"
    // in a "bundle" extra; the comment button posts a reply.
    switch (v.getId()) {
    case R.id.ivgotocomment:
      Intent intent = new Intent(this, CommentPublishActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("payrecord", payRecord);
      intent.putExtra("bundle", bundle);
      startActivity(intent);
      break;
    case R.id.commentbtn:
      publishComment();
      break;
    }
  }

  /**
   * Replies shorter than 10 characters after trimming only show a toast, so "  good  " trims to 4
   * and is rejected. Otherwise it posts the reply with level "0", empty picJson and the stored
   * parentId and anonymity. On success it clears the box, adds a local ReplyComment and rebuilds
   * the section. It reads payRecord, so it depends on a loaded detail.
   */
  private void publishComment(){
    final String content = commentcontent.getText().toString().trim();
    if(content.length() < 10){ 
      ResultToast.show(this, getResources().getString(R.string.comment_content_length_less),
          -1, 0);
    }
    else{
      Map<String, String> params = new HashMap<String, String>();
      try {
        params.put("payOrderID", payRecord.getOrderId() + "");
        params.put("shopID", payRecord.getShopId() + "");
        params.put("shopCardID",payRecord.getShopCardID()+""); 
        params.put("level", "0");
        // Content is URL-encoded as UTF-8 before being placed in the form.
        params.put("content", URLEncoder.encode(content, "UTF-8")); 
        if(isAnonymous){
          params.put("isAnonymous", "1");
        }
        else{
          params.put("isAnonymous", "0");
        }
        params.put("parentID", parentId + ""); 
        params.put("picJson", "");
      } catch (UnsupportedEncodingException e) {
        Log.e("CommentPublishActivity", "URLEncode error");
        ResultToast.show(this,
            getResources().getString(R.string.comment_score_encode_error),
            -1, 0);
      }
      this.showBgView();
      this.setBgText(getResources().getString(
          R.string.submit_text));
      RequestHelper.post(this, "/comments/commitComments", params, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          PayRecordDetailActivity.this.hideBgView();
          Log.d("TAG", "response -> " + response.toString());
          try {
            int status = response.getInt("status");
            if(status == 0){
              commentcontent.setText("");
              // Local time in YYYY_MM_DD_HH_MM_SS style, replaced by the server's CreateTime when
              // the response has one.
              String createTime = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
              if(response.has("CreateTime")){
                createTime = response.getString("CreateTime");
              }
              // A missing GLOBAL_API_UUID throws JSONException, which shows the save-failure toast
              // and skips adding the reply locally.
              Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
              Log.d("TAG", "response ->cookieUUID: " + Constant.cookieUUID);

              ResultToast.show(PayRecordDetailActivity.this,
                  getResources().getString(R.string.comment_publish_success),
                  -1, 0);
              
             
              ReplyComment reply = new ReplyComment();
              reply.setContent(StringUtil.nullToString(content));
              reply.setCreateTime(createTime);
              reply.setMemberId(Constant.member.getMemberId());
              // The whole list is passed on each rebuild, so earlier replies from this screen stay
              // visible.
              replyCommentList.add(reply);
              
              // Rebuilt from the saved detail response, so the original comment shows together
              // with every local reply.
              createCommentLayout(detailResponse,replyCommentList);
              }
            else{
              // On a non-zero status the server's message is shown and the typed text is kept.
              ResultToast.show(PayRecordDetailActivity.this, response.getString("result"),
                  -1, 0);
            }
          } catch (JSONException e) {
            ResultToast.show(PayRecordDetailActivity.this,
                getResources().getString(R.string.prompt_save_failure),
                -1, 0);
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          PayRecordDetailActivity.this.hideBgView();
          ResultToast.show(PayRecordDetailActivity.this,
              getResources().getString(R.string.prompt_save_failure),
              -1, 0);
          Log.e("TAG", error.getMessage(), error);
        }

      },"advance",true);
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

  }
}
