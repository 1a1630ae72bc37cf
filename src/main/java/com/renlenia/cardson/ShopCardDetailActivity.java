/*
 * Shows the detail screen for one shop card and lets the user favourite, share or open it.
 * onCreate reads the card id from the "bundle" extra, draws a placeholder card, registers three
 * receivers that close the screen, and after 800 ms calls getShopCardList. A status-0 reply fills
 * shopInfo and shopCard, then builds the labels, supervision badge, shop rows, comments, web
 * notes, nearby shops, card image and share popup. Buttons and the image path check shopCard and
 * shopInfo, which stay null until that reply. The loading and stopped flags let onResume reload
 * when onStop cancelled an unfinished load.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.entity.ShareEntity;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.CommentUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.FileUtil;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.SupervisionMode;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.RoundedImageView;
import com.renlenia.cardson.view.UITableView;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one shop card. Clicks from the share view, favourite view and open-card button are
 * handled in onClickEffective. Table rows are handled by CustomClickListener, and onItemClick does
 * nothing.
 */
public class ShopCardDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Shows the composed card bitmap. It starts as the placeholder card and is replaced by
	 * setImageBitmap once the detail reply and picture are available.
	 */
	private ImageView shopimage;
	private TextView cardbriefdesc;
	private WebView webview;
	private LinearLayout nearshopslayout;
	/**
	 * Shown only when the detail reply carries a non-empty "nearshop" array. It holds
	 * nearshopslayout, which addNearShopsView fills.
	 */
	private View recommendlayout;
	/**
	 * Label row used when the shop has a supervision mode. initLabellayout fills it.
	 */
	private LinearLayout labellayout;
	/**
	 * Second label row, filled only when the shop has no supervision.
	 */
	private LinearLayout lablelayout1;
	private View opencardbtn;
	/**
	 * Holds the open-card button. It is swapped for salefinishbtnlayout when LimitCount is not
	 * above SaleCount.
	 */
	private View opencardbtnlayout;
	private View salefinishbtnlayout;
	private TextView opencardmoney;
	private TextView remained;
	private TextView mytext;
	private View backlayout;
	private UITableView shopinfouilayout;
	private UITableView shopinfoweblayout;
	private UITableView shopinfocommentlayout;
	private View shareview;
	private ImageView favouriteview;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy. Each of the three
	 * receivers simply pops this activity.
	 */
	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	/**
	 * Stays null until setPopupwindowData runs at the end of a successful load. The share click is
	 * ignored while it is null.
	 */
	private CustomPopWindow popupWindow;
	/**
	 * Server id of this card's favourite entry; 0 means not known or not favourited. It is set
	 * from isCollection status 21 or from addCollection, and reset to 0 by a successful delete.
	 * getShopCardList asks the server only while it is still 0.
	 */
	private long favouriteId;
	/**
	 * Built from the "shopCard" object of a status-0 reply, right after shopInfo, so a non-null
	 * shopCard means shopInfo is set too. onDestroy nulls both.
	 */
	private ShopCard shopCard;
	private ShopInfo shopInfo;
	/**
	 * Card id from the intent, sent as a string to every request. It must be numeric, because the
	 * detail reply and saveFavourite run it through Integer.parseInt.
	 */
	private String shopCardId;
	/**
	 * Price line drawn on the card image, such as the total money or total times text. It is also
	 * passed to OpenCardActivity under "total".
	 */
	private String total;
	private View priceprefix;
	/**
	 * Share data read from "urlPic", "Name" and "url" of every detail reply, even a failed one.
	 * setPopupwindowData hands them to the share popup.
	 */
	private String sharePic;
	private String shareName;
	private String shareUrl;
	
	
	/**
	 * True when the heart shows the favourited icon. runFavourite uses it to choose between
	 * saveFavourite and deleteFavourite.
	 */
	private boolean isFavourite;
	
	
	private RelativeLayout layout_original;
	private TextView tv_original_price;
	private View view_x;
	private View original_price;
	
	private ImageView iv_supervision_logo;
	private TextView tv_supervision_intro;
	private LinearLayout layout_supervision;
	private View childline4;
	
	/**
	 * Optional entry id from the launching bundle. It is sent as "clickEntry" only when it is
	 * non-empty.
	 */
	private String statid;
	
	/**
	 * Set in onStop to the value of loading. onResume therefore reloads only when a detail request
	 * was cut off by the cancel in onStop.
	 */
	private boolean stopped;
	
	/**
	 * True from the moment getShopCardList sends its request until either listener runs.
	 */
	private boolean loading;
	
	/**
	 * Type codes sent to the server. The shop-card save code goes to addCollection. The shop-card
	 * delete code goes to deleteFavovite and into the favourite-change broadcast.
	 */
	private final String SAVE_FAVOURITE_TYPE_SHOP_CARD = "1";
	private final String SAVE_FAVOURITE_TYPE_SECOND_CARD = "2";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP = "1";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD = "2";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SECOND_CARD = "3";
	
	/**
	 * COMMENT_CARD is passed as "shoporcard" when opening the comment list. COMMENT_SHOP is not
	 * referenced in this class.
	 */
	private final int COMMENT_SHOP = 0;
	private final int COMMENT_CARD = 1;
	
	/**
	 * Label dictionary keyed by id, filled by parserLabel from the reply's "DicLabel" array. Card
	 * "Label" strings hold comma-separated ids that are looked up here. It must be filled before
	 * labels are parsed, which the reply handler does first.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	
	/**
	 * Tag for this screen's requests. onStop cancels every pending request with this tag, and
	 * deleteFavourite does the same.
	 */
	private final String TAG = "ShopCardDetailActivity";
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The two navigation receivers are unregistered first. openCardReceiver is unregistered
		// only after the try block, so a failure there cannot skip it.
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
		
		// Drops the card bitmap and drawing cache so the image view no longer holds the composed
		// bitmap.
		if (shopimage != null) {
			shopimage.destroyDrawingCache();
			shopimage.setImageBitmap(null);
		}
		// Any exception from destroying the web view or popup is swallowed, so the rest of the
		// teardown still runs.
		try {
			if (webview != null) {
				webview.destroy();
			}
			if (popupWindow != null) {
				popupWindow.destroy();
				popupWindow = null;
			}
		} catch (Exception e) {
		}
		
		// Nulling these makes late network callbacks do nothing. handlerFavourited checks
		// favouriteview, and setImageBitmap checks shopCard and shopInfo.
		favouriteview = null;
		shopCard = null;
		shopInfo = null;
		
		unregisterReceiver(openCardReceiver);
		
	}
	

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending requests tagged TAG. Card image requests use the tag "cardimage" and are
		// not cancelled here.
		RequestHelper.cancelRequest(mContext, TAG);
		// Example: leaving while the detail request is in flight gives stopped = true. A finished
		// load leaves loading false, so stopped becomes false.
		stopped = loading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_card_detail);
		baseSetTitleView(R.layout.title_shop_card_detail);
		Intent intent = getIntent();
		// The launching intent must carry a "bundle" extra containing "shopcardid"; getBundleExtra
		// returns null otherwise and the next line throws.
		Bundle bundle = intent.getBundleExtra("bundle");
		shopCardId = bundle.getString("shopcardid");
		statid = bundle.getString("statid");

		setLoading(R.drawable.pet_anim);
		
		iv_supervision_logo = (ImageView) findViewById(R.id.iv_supervision_logo);
		tv_supervision_intro = (TextView) findViewById(R.id.tv_supervision_intro);
		layout_supervision = (LinearLayout) findViewById(R.id.layout_supervision);
		
		nearshopslayout = (LinearLayout) findViewById(R.id.nearshopslayout);
		recommendlayout = (LinearLayout) findViewById(R.id.recommendlayout);
		labellayout = (LinearLayout) findViewById(R.id.labellayout);
		lablelayout1 = (LinearLayout) findViewById(R.id.labellayout1);
		opencardbtnlayout=findViewById(R.id.opencardbtnlayout);
		salefinishbtnlayout=findViewById(R.id.salefinishbtnlayout);
		shopinfouilayout = (UITableView) findViewById(R.id.shopinfouilayout);
		// Only the shop table and the comment table get the click listener; the notes table has
		// none.
		shopinfouilayout.setClickListener(new CustomClickListener());
		// Placeholder title row so the table is not empty before data arrives. The reply handler
		// clears it and adds it again with the full rows.
		shopinfouilayout.addBasicItem(R.drawable.shop_icon_s, getResources().getString(R.string.shop_info_text), "", R.color.high_light_text_color, "shoptitle", true);
		shopinfouilayout.commit();
		shopinfoweblayout = (UITableView) findViewById(R.id.shopinfoweblayout);
		shopinfoweblayout.addBasicItem(R.drawable.need_know,getResources().getString(R.string.card_need_know_text),"",R.color.dark_color,"needknow",false);
		shopinfoweblayout.commit();
		shopinfocommentlayout = (UITableView) findViewById(R.id.shopinfocommentlayout);
		shopinfocommentlayout.setClickListener(new CustomClickListener());
		shopinfocommentlayout.addBasicItem(R.drawable.user_comment_icon, getResources().getString(R.string.user_comment),"", R.color.dark_color,"usercomment", true);
		shopinfocommentlayout.commit();
		
		shareview = findViewById(R.id.shareview);
		shareview.setOnClickListener(this);
		favouriteview = (ImageView) findViewById(R.id.favouriteview);
		favouriteview.setOnClickListener(this);
		priceprefix = findViewById(R.id.priceprefix);
		remained = (TextView) findViewById(R.id.remained);
		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.shop_card_detail_title));
		backlayout = findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
			}
		});
		opencardbtn = findViewById(R.id.opencardbtn);
		opencardbtn.setOnClickListener(this);
		opencardmoney = (TextView) findViewById(R.id.opencardmoney);
		
		layout_original = (RelativeLayout) findViewById(R.id.layout_original);
		tv_original_price = (TextView) findViewById(R.id.tv_original_price);
		view_x = findViewById(R.id.view_x);
		cardbriefdesc = (TextView) findViewById(R.id.cardbriefdesc);
		shopimage = (ImageView) findViewById(R.id.shopimage);
		// Draws the placeholder card from card_default with all texts empty. The real card
		// replaces it after the detail reply through loadPic.
		shopimage.setImageBitmap(BitmapUtil.getCardBitmap(mContext,  
				null,
				BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default), 
				null, 
				null, 
				"",
				"", 
				"", 
				"", 
				"", 
				"",
				getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
				getResources().getDimensionPixelSize(R.dimen.title_text_size),
				getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
				getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
				getResources().getDimensionPixelSize(R.dimen.price_text_size),
				getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)));
		
		
		// Closes this screen when "com.renlenia.cardson.open.card.result" is broadcast.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
		
		
		// Closes this screen when "com.renlenia.cardson.go.to.function.result" is broadcast.
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);
		
		// Closes this screen when "com.renlenia.cardson.go.to.card.result" is broadcast.
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterCard = new IntentFilter();
		filterCard.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterCard);
		
		// Shows the background view, which the reply handlers hide again. The load then starts
		// after 800 ms.
		showBgView();
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				// Skips the load when data has already arrived by the time the delay ends.
				if (shopInfo == null) {
					getShopCardList(shopCardId);
				}
			}
			
		}, 800);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when onStop interrupted a load and no shop data was parsed yet. stopped is
		// cleared first, so each interruption causes one retry.
		if (stopped) {
			stopped = false;
			if (shopInfo == null) {
				getShopCardList(shopCardId);
			}
		}
	}

	/**
	 * Marks the card favourited and switches the heart icon, then broadcasts a favourite change
	 * for the shop-card type. It does nothing once onDestroy has nulled favouriteview, which
	 * covers replies that arrive late.
	 */
	private void handlerFavourited() {
		if (favouriteview != null) {
			isFavourite = true;
			favouriteview.setImageResource(R.drawable.favourite_icon);
			
			// handlerNotFavourited sends the same action and "result" extra. Listeners therefore
			// learn that a shop-card favourite changed, but not in which direction.
			Intent intent = new Intent("com.renlenia.cardson.cancel.collection.result");
			intent.putExtra("result", IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD);
			mContext.sendBroadcast(intent);
		}
	}
	
	private void handlerNotFavourited() {
		if (favouriteview != null) {
			isFavourite = false;
			favouriteview.setImageResource(R.drawable.unfavourite_icon);
			
			Intent intent = new Intent("com.renlenia.cardson.cancel.collection.result");
			intent.putExtra("result", IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Asks "/shop/isCollection" whether this card is a favourite, with type "2". Status 21 stores
	 * the returned id and shows the favourited icon. Status 31 shows the empty icon. Any other
	 * status shows the server's "result" text in a dialog that closes without further action.
	 */
	private void isFavourite() {
		try {
			Map params = new HashMap();
			params.put("id", shopCardId);
			params.put("type", "2");
			RequestHelper.get(mContext, "/shop/isCollection", params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());
					try {
						int status = response.getInt("status");
						if (status == 21) { // isfavourite
							favouriteId = response.getInt("id");
							handlerFavourited();
						} else if (status == 31) { // not favourite
							handlerNotFavourited();
						} else {
							DialogHelper.showDialog(ShopCardDetailActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null,null,new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
								}
							});
						}
					} catch (JSONException e) {
						Log.e("ShopDetailActivity", "json error");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors are only logged, so the heart keeps its current icon.
					Log.e("TAG", error.getMessage(), error);
				}
			},TAG,true);
		} catch (NumberFormatException e) {
			DialogHelper.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null,null,new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
				}
			});
		}
	}
	
	/**
	 * Chooses the card picture. A cache hit on key "size prefix + pic" is drawn at once. On a
	 * miss, the default picture is used when the network is not wifi and the wifi-only-images
	 * setting is on; otherwise the picture is requested from the network. A null pic uses the
	 * default picture.
	 */
	private void loadPic(String pic, String showText, Bitmap divideBitmap) {
		if (pic != null) {
			// Target size for CARD_WIDTH by CARD_HEIGHT. Its prefix makes cache keys size
			// specific, so the same URL at another size is a different entry.
			int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			if (VolleyTool.getInstance(mContext).getBitmapCache().containsKey(
					BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic)) {
				Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache()
						.getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic);
				setImageBitmap(bitmap, showText, divideBitmap);
			} else {
				if (!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType()) && SoftSettingHelper.getWifiShowImageFlag(mContext)) {
					setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default), showText, divideBitmap);
				} else {
					addImageRequest(pic, showText, divideBitmap, measureSize[0], measureSize[1]);
				}
			}
		} else {
			setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default), showText, divideBitmap);
		}
	}
	
	/**
	 * Composes the final card from the picture, the divide badge, the card name, showText, the
	 * shop name and the discount. A null picture falls back to card_default. Nothing is drawn
	 * unless both shopCard and shopInfo are set.
	 */
	private void setImageBitmap(Bitmap bitmap, String showText, Bitmap divideBitmap) {
		try {
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
			}
			if (shopCard != null && shopInfo != null) {
					Bitmap bmp = BitmapUtil.getCardBitmap(mContext, divideBitmap, bitmap, null, null, "", shopCard.getName(), showText, shopInfo.getShopName(), shopCard.getDiscount(), "", 
							getResources().getDimensionPixelSize(R.dimen.half_card_status_size), 
							getResources().getDimensionPixelSize(R.dimen.title_text_size), 
							getResources().getDimensionPixelSize(R.dimen.card_number_text_size), 
							getResources().getDimensionPixelSize(R.dimen.shop_name_text_size), 
							getResources().getDimensionPixelSize(R.dimen.price_text_size), 
							getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size));
					if (bmp != null && shopimage != null) {
						shopimage.setImageBitmap(bmp);
					}
			}
		} catch (NullPointerException e) {
			Log.e("ShopCardDetailActivity", "shopCard or shopInfo is null,because activity has been destroyed");
		} catch (Exception e) {
			Log.e("ShopCardDetailActivity", "shopCard or shopInfo is null,because activity has been destroyed");
		}
	}
	
	/**
	 * Fetches the card picture at most width by height in RGB_565. A success is stored in the disk
	 * cache under the same size-prefixed key that loadPic checks. Either way setImageBitmap runs,
	 * and an error passes null, which draws the default picture.
	 */
	private void addImageRequest(final String pic, final String showText, final Bitmap divideBitmap, int width, int height) {
		ImageRequest imageRequest = new ImageRequest(pic, 
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (bitmap != null) {
							int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
							// Only a decoded bitmap is cached. On failure the error listener
							// draws the card on the default picture.
							VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic, bitmap);
						}
						setImageBitmap(bitmap, showText, divideBitmap);
					}
				}, width, height, Bitmap.Config.RGB_565, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setImageBitmap(null, showText, divideBitmap);
					}
				});
		
		imageRequest.setShouldCache(true);
		// The tag "cardimage" differs from TAG, so onStop does not cancel these image requests.
		imageRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue().add(imageRequest);
	}
	
	/**
	 * Adds each "DicLabel" entry to labelMap under its "ID". A later entry with an id already in
	 * the map replaces the earlier one. Entries are only ever added, so a reload keeps the old
	 * labels.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException {
		if (labelJsonArray != null) { // has dic label
			for (int i = 0; i < labelJsonArray.length(); i++) {
				JSONObject jsonObj = labelJsonArray.getJSONObject(i);
				DicLabel dictLabel = new DicLabel();
				dictLabel.setDesc(StringUtil.nullToString(jsonObj.get("Desc")));
				dictLabel.setId(StringUtil.nullToNumber((jsonObj.get("ID"))));
				dictLabel.setIsUse(StringUtil.nullToNumber(jsonObj.get("IsUse")));
				dictLabel.setName(StringUtil.nullToString(jsonObj.get("Name")));
				dictLabel.setPicUrl(StringUtil.nullToString(jsonObj.get("PicUrl")));
				labelMap.put(dictLabel.getId(), dictLabel);
			}
		}
	}
	
	/**
	 * Loads the card detail from "/cards/getCardDetail" with the card id and the current longitude
	 * and latitude. A status-0 reply fills every part of the screen. Any other status, a JSON
	 * error or a network error shows a dialog and closes the screen once it is dismissed.
	 */
	public void getShopCardList(final String shopCardId) {
		Map params = new HashMap();
		params.put("shopCardID", shopCardId);
		params.put("Longitude", LocationTool.getInstance(mContext).getLongitude());
		params.put("Latitude", LocationTool.getInstance(mContext).getLatitude());
		if(statid != null && !"".equals(statid)){
			//uv
			params.put("clickEntry", statid);
		}
		// Cleared by both listeners. onStop reads it to decide whether onResume must reload.
		loading = true;
		RequestHelper.get(mContext, "/cards/getCardDetail", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loading = false;
				Log.d("TAG", response.toString());
				try {
					// Starts the favourite check only while no favourite id is known, so a reload
					// after saving does not ask again.
					if (favouriteId == 0) {
						isFavourite();
					}
					// getJSONArray and the getString calls below throw when the key is absent.
					// That sends the whole reply to the JSON error dialog, so "DicLabel", "url",
					// "Name" and "urlPic" are required even when status is not 0.
					parserLabel(response.getJSONArray("DicLabel"));
					int status = response.getInt("status");
					shareUrl = StringUtil.nullToString(response.getString("url"));
					shareName = StringUtil.nullToString(response.getString("Name"));
					sharePic = StringUtil.nullToString(response.getString("urlPic"));
					// Status 0 means the card was found. Otherwise the server's "result" text is
					// shown.
					if (status == 0) {
						JSONObject shopJsonObj = response.getJSONObject("shopCard");
						// shopInfo is assigned before shopCard, so the image and click code see
						// either neither of them or shopInfo first.
						shopInfo = new ShopInfo();
						shopInfo.setSupervisionMode(StringUtil.nullToNumber(shopJsonObj.get("SupervisionMode")));//监管模式
						shopInfo.setAddress(StringUtil.nullToString(shopJsonObj.get("Address")));
						shopInfo.setShopName(StringUtil.nullToString(shopJsonObj.get("ShopName")));
						shopInfo.setDistance(StringUtil.nullToDouble(shopJsonObj.get("Distance")));
						shopInfo.setOpenTime(StringUtil.nullToString(shopJsonObj.get("OpenTime")));
						shopInfo.setDescription(StringUtil.nullToString(shopJsonObj.get("Descript")));
						shopInfo.setLatitude(StringUtil.nullToDouble(shopJsonObj.get("Latitude")));
						shopInfo.setLongitude(StringUtil.nullToDouble(shopJsonObj.get("Longitude")));
						shopInfo.setPhone(StringUtil.nullToString(shopJsonObj.get("Tel")));
						shopInfo.setShopId(StringUtil.nullToNumber(shopJsonObj.get("ShopID")));
						shopInfo.setCommentLevel(StringUtil.nullToDouble(shopJsonObj.get("CommentLevel")));
						shopInfo.setCommentsNum(StringUtil.nullToNumber(shopJsonObj.get("CommentsNum")));
						
						
						shopCard = new ShopCard();
						// Optional keys are read only when present, so missing ones keep
						// ShopCard's own defaults.
						if (shopJsonObj.has("IsCanKDisct")) {
							shopCard.setCanKDisct(StringUtil.nullToBoolean(shopJsonObj.get("IsCanKDisct")));
						}
						if (shopJsonObj.has("KDisctMoney")) {
							shopCard.setkDisctMoney(StringUtil.nullToDouble(shopJsonObj.get("KDisctMoney")));
						}
						if (shopJsonObj.has("CanCumulative")) {
							shopCard.setCanCumulative(StringUtil.nullToBoolean(shopJsonObj.get("CanCumulative")));
						}
						// Throws NumberFormatException for a non-numeric id. The JSONException
						// handler below does not catch it.
						shopCard.setId(Integer.parseInt(shopCardId));
						shopCard.setName(StringUtil.nullToString(shopJsonObj.get("ShopCardName")));
						shopCard.setDiscount(StringUtil.nullToString(shopJsonObj.get("Discount")));
						shopCard.setSaleCount(StringUtil.nullToNumber(shopJsonObj.get("SaleCount")));
						shopCard.setLimitCount(StringUtil.nullToNumber(shopJsonObj.get("LimitCount")));
						shopCard.setMustPayMoney(StringUtil.nullToDouble(shopJsonObj.get("MustPayMoney")));
						shopCard.setAbout(StringUtil.nullToString(shopJsonObj.get("Descript")));
						if (shopJsonObj.has("BriefDesc")) {
							shopCard.setBriefDesc(StringUtil.nullToString(shopJsonObj.get("BriefDesc")));
						} else {
							shopCard.setBriefDesc("");
						}
						if (shopJsonObj.has("CardTypeID")) {
							shopCard.setCardTypeID(StringUtil.nullToNumber(shopJsonObj.get("CardTypeID")));
						}						
						shopCard.setShops(StringUtil.nullToString(shopJsonObj.get("Shops")));
						// Picture URL taken from the "Picture" JSON through
						// JSONPicUtil.getSourcePic. It is later passed to loadPic and to
						// OpenCardActivity.
						shopCard.setPic(JSONPicUtil.getSourcePic(StringUtil.nullToString(shopJsonObj.get("Picture"))));
						shopCard.setCanInstalment(StringUtil.nullToBoolean(shopJsonObj.get("CanInstalment")));
						shopCard.setCanRecommend(StringUtil.nullToBoolean(shopJsonObj.get("CanRecommend")));
						shopCard.setPeriodPayMoney(StringUtil.nullToDouble(shopJsonObj.get("PeriodPayMoney")));
						shopCard.setFirstPayMoney(StringUtil.nullToDouble(shopJsonObj.get("FirstPayMoney")));
						shopCard.setFrozenMoney(StringUtil.nullToDouble(shopJsonObj.get("FrozenMoney")));
						shopCard.setOriginalPrice(StringUtil.nullToDouble(shopJsonObj.get("OriginalPrice")));
						// The original price is drawn with a strike-through. An original price of
						// exactly 0 hides the whole original-price block.
						tv_original_price.setText(RegValidatorUtils.subZeroAndDot(shopCard.getOriginalPrice()));
						tv_original_price.getPaint().setFlags (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						if(shopCard.getOriginalPrice() == 0d){
							layout_original.setVisibility(View.GONE);
						}else{
							layout_original.setVisibility(View.VISIBLE);
							tv_original_price.setVisibility(View.VISIBLE);
						}
						
						if (shopJsonObj.has("CardMoney")) {
							shopCard.setCardMoney(StringUtil.nullToDouble(shopJsonObj.get("CardMoney")));
						}
						if (shopJsonObj.has("CardTime")) {
							shopCard.setCardTime(StringUtil.nullToNumber(shopJsonObj.get("CardTime")));
						}
						if (shopJsonObj.has("BTimes")) {
							shopCard.setbTime(StringUtil.nullToNumber(shopJsonObj.get("BTimes")));
						}
						if (shopJsonObj.has("KTimes")) {
							shopCard.setkTime(StringUtil.nullToNumber(shopJsonObj.get("KTimes")));
						}
						if (shopJsonObj.has("KMoney")) {
							shopCard.setkMoney(StringUtil.nullToDouble(shopJsonObj.get("KMoney")));
						}
						if (shopJsonObj.has("BMoney")) {
							shopCard.setbMoney(StringUtil.nullToDouble(shopJsonObj.get("BMoney")));
						}
						// Sold out when LimitCount is not above SaleCount, and a LimitCount of 0
						// also takes this branch. Example: limit 100 and sold 100 gives remained
						// "0" and the sale-finished button. Limit 100 and sold 40 gives remained
						// "60".
						if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
							shopCard.setRemained(String.valueOf(0));
							opencardbtnlayout.setVisibility(View.GONE);
							salefinishbtnlayout.setVisibility(View.VISIBLE);
						} else {
							shopCard.setRemained(String.valueOf(Math.abs((shopCard.getLimitCount() - shopCard.getSaleCount()))));
						}
						
						
						// The nearby block shows only for a present and non-empty "nearshop"
						// array. Parsing it relies on labelMap, which is filled above.
						if (response.has("nearshop")) {
							JSONArray nearShopArray = response.getJSONArray("nearshop");
							if (nearShopArray != null && nearShopArray.length() > 0) {	
								recommendlayout.setVisibility(View.VISIBLE);
								addNearShopsView(parserNearShops(nearShopArray));
							} else {
								recommendlayout.setVisibility(View.GONE);
							}
						} else {
							recommendlayout.setVisibility(View.GONE);
						}
						
						// Turns the comma-separated "Label" ids into DicLabel objects. Example:
						// ",3,7,,12," is trimmed to "3,7,,12" and split into "3", "7", "" and
						// "12". The empty part is skipped, and ids missing from labelMap are
						// dropped.
						String label = StringUtil.nullToString(shopJsonObj.get("Label"));
						if (label != null && !"".equals(label)) {
							List<DicLabel> labelList = new ArrayList<DicLabel>();
							// Removes every leading comma one by one. A string of only commas
							// shrinks to empty and then leaves both loops.
							do {
								if (label.startsWith(",")) {
									label = label.substring(1, label.length());
								}
							} while (label.startsWith(","));
							do {
								if (label.endsWith(",")) {
									label = label.substring(0, label.length() - 1);
								}
							} while (label.endsWith(","));

							String[] labelArray = label.split(",");
							for (int l = 0; l < labelArray.length; l++) {
								// Keeps only non-empty numeric parts, so Integer.parseInt below
								// gets digits.
								if (labelArray[l] != null && !"".equals(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l])) {
									if (RegValidatorUtils.IsNumber(labelArray[l])) {
										int id = Integer.parseInt(labelArray[l]);
										DicLabel obj = labelMap.get(new Integer(id));
										if (obj != null) {
											labelList.add(obj);
										}
									}
								}
							}
							// The list is set only for a non-empty Label; otherwise getLabelList
							// keeps ShopCard's default.
							shopCard.setLabelList(labelList);
						}
						
						//加载监管模式
						int supervisionMode = shopInfo.getSupervisionMode();
						// Both supervised modes show the badge and fill labellayout. No
						// supervision hides the badge and fills lablelayout1 instead. A mode other
						// than these three changes neither row.
						if(supervisionMode == SupervisionMode.PING_AN_BANK_SUPERVISION){
							layout_supervision.setVisibility(View.VISIBLE);
							iv_supervision_logo.setImageResource(R.drawable.supervision_ping_an_bank);
							tv_supervision_intro.setText(R.string.supervisionmode_ping_an_bank_des);
							initLabellayout();
						}else if(supervisionMode == SupervisionMode.CARDS_ON_SUPERVISION){
							layout_supervision.setVisibility(View.VISIBLE);
							iv_supervision_logo.setImageResource(R.drawable.supervision_cardson);
							tv_supervision_intro.setText(R.string.supervisionmode_cardson_des);
							initLabellayout();
						}else if(supervisionMode == SupervisionMode.NO_SUPERVISION){
							layout_supervision.setVisibility(View.GONE);
							lablelayout1.setVisibility(View.VISIBLE);
					    	// Label id 7 is never drawn, here or in initLabellayout. The row is
					    	// appended without clearing it first.
					    	if (shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0) {
						    	for (int i = 0; i < shopCard.getLabelList().size(); i++) {
						    		DicLabel dicLabel = shopCard.getLabelList().get(i);
						    		if (dicLabel != null && dicLabel.getId() != 7) {
								    	View labelView = LayoutInflater.from(mContext).inflate(R.layout.card_label, null);
								    	ImageView labelicon = (ImageView) labelView.findViewById(R.id.labelicon);
								    	TextView labeltext = (TextView) labelView.findViewById(R.id.labeltext);
								    	if (dicLabel.getDesc() != null) {
								    		labeltext.setText(dicLabel.getDesc());
								    	}
								    	if (dicLabel.getPicUrl() != null && !"".equals(dicLabel.getPicUrl())) {
									    	RequestHelper.getImage(mContext, labelicon, dicLabel.getPicUrl(), -1 ,- 1);
								    	}
										lablelayout1.addView(labelView);
						    		}
						    	}
					    	} else {
					    		labellayout.setVisibility(View.GONE);
					    		lablelayout1.setVisibility(View.GONE);
					    	}
						}
						
						// The card type is applied after the supervision step and overrides it.
						// Experience cards hide the badge and both label rows. Face cards hide the
						// labels but keep the badge, with the circle_label_bg2 background.
						int cardTypeID = shopCard.getCardTypeID();
						if (cardTypeID == CardType.CARD_TYPE_MONEY_EXPERIENCE || cardTypeID == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
							layout_supervision.setVisibility(View.GONE);
							labellayout.setVisibility(View.GONE);
							lablelayout1.setVisibility(View.GONE);
						} else if(cardTypeID == CardType.CARD_TYPE_FACE){
							labellayout.setVisibility(View.GONE);
							lablelayout1.setVisibility(View.GONE);
							if(supervisionMode == SupervisionMode.PING_AN_BANK_SUPERVISION){
								layout_supervision.setVisibility(View.VISIBLE);
								layout_supervision.setBackgroundResource(R.drawable.circle_label_bg2);
								iv_supervision_logo.setImageResource(R.drawable.supervision_ping_an_bank);
								tv_supervision_intro.setText(R.string.supervisionmode_ping_an_bank_des);
							}else if(supervisionMode == SupervisionMode.CARDS_ON_SUPERVISION){
								layout_supervision.setVisibility(View.VISIBLE);
								layout_supervision.setBackgroundResource(R.drawable.circle_label_bg2);
								iv_supervision_logo.setImageResource(R.drawable.supervision_cardson);
								tv_supervision_intro.setText(R.string.supervisionmode_cardson_des);
							}else if(supervisionMode == SupervisionMode.NO_SUPERVISION){
								layout_supervision.setVisibility(View.GONE);
							}
						}
						
						
						
						// Builds the row with shop name, address and formatted distance. It is
						// added with the tag "shopaddress", which opens the map screen.
						View shopAddressView = LayoutInflater.from(mContext).inflate(R.layout.ui_shop_info_item, null);
						TextView shopnameview = (TextView) shopAddressView.findViewById(R.id.shopnameview);
						shopnameview.setText(shopInfo.getShopName());
						TextView shopaddressview = (TextView) shopAddressView.findViewById(R.id.shopaddressview);
						shopaddressview.setText(shopInfo.getAddress());
						TextView distanceview = (TextView) shopAddressView.findViewById(R.id.distanceview);
						distanceview.setText(DistanceUtil.calculate(mContext, shopInfo.getDistance()));
						// Clears the placeholder and adds the title row again, because clear
						// removes all items.
						shopinfouilayout.clear();
						shopinfouilayout.addBasicItem(R.drawable.shop_icon_s, getResources().getString(R.string.shop_info_text), "", R.color.high_light_text_color, "shoptitle", true);
						shopinfouilayout.addViewItem(new ViewItem(shopAddressView, "shopaddress"));
						
						// The phone row's tag "shopphone" leads to the call confirmation in
						// CustomClickListener.
						shopinfouilayout.addBasicItem(getResources().getString(R.string.shop_phone_text) + shopInfo.getPhone(), "", R.color.border_textview_color, R.drawable.ring_up_icon, "shopphone");
						// The row listing all shops for the card appears only when "Shops" is
						// non-empty.
						if (shopCard.getShops() != null && !"".equals(shopCard.getShops())) {
							shopinfouilayout.addBasicItem(getResources().getString(R.string.card_shops_all_text), "", R.color.border_textview_color, R.drawable.arrow_mine, "cardshops", true);
						}
						shopinfouilayout.commit();
						
						// Comments come from the "commentsList" key of the card object. With
						// comments, a clickable title shows the count and rating followed by one
						// row per comment. Without comments, a non-clickable title with a muted
						// score text is shown instead.
						List<PublishedComment> commentsList = CommentUtil.parserComments(shopJsonObj, "commentsList");
						List<View> viewList = CommentUtil.createCommentLayout(mContext, commentsList, R.layout.comment_uiitem);
						shopinfocommentlayout.clear();
						
						if (viewList != null && viewList.size() > 0) {
							View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_top_layout, null);
							titleView.findViewById(R.id.commenttitlearrow).setVisibility(View.VISIBLE);
							((TextView)titleView.findViewById(R.id.createtimeofmycomment)).setText(getResources().getString(R.string.comment_no_title_pre) +shopInfo.getCommentsNum()
									+ getResources().getString(R.string.comment_no_title_suf));
							((RatingBar)titleView.findViewById(R.id.ratingbarofmycomment)).setRating((float)shopInfo.getCommentLevel());
							
							((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setVisibility(View.VISIBLE);
							((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setTextColor(getResources().getColor(R.color.search_text_color));
							((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setText(String.valueOf(shopInfo.getCommentLevel()));
							
							// The title keeps the tag "usercomment", so tapping it opens the full
							// comment list.
							shopinfocommentlayout.addViewItem(new ViewItem(titleView, "usercomment", true));
							
							for (int l = 0; l < viewList.size(); l++) {
								shopinfocommentlayout.addViewItem(new ViewItem(viewList.get(l), "viewOfComment" + l, false));
							}
						} else {
							View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_top_layout, null);
							((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setTextColor(getResources().getColor(R.color.gift_money_unclcik_color));
							titleView.findViewById(R.id.commentnoscoretitle).setVisibility(View.VISIBLE);
							shopinfocommentlayout.addViewItem(new ViewItem(titleView, "usercomment", false));
						}
						
						shopinfocommentlayout.commit();
						
						
						// A new web view is inflated on each successful load and put into the
						// notes table, replacing the previous items.
						webview = (WebView) LayoutInflater.from(mContext).inflate(R.layout.ui_shop_info_webview, null);
						webview.setWebChromeClient(new WebChromeClient());
						webview.setVerticalScrollBarEnabled(false);
						webview.setHorizontalScrollBarEnabled(false);
						WebSettings websettings = webview.getSettings();
						websettings.setLoadWithOverviewMode(true);
						// JavaScript is on for the card notes page, which is loaded from the app's
						// HTML directory.
						websettings.setJavaScriptEnabled(true);
						websettings.setBuiltInZoomControls(false);
						websettings.setSupportZoom(false);
						shopinfoweblayout.clear();
						shopinfoweblayout.addBasicItem(R.drawable.need_know,getResources().getString(R.string.card_need_know_text),"",R.color.dark_color,"needknow",false);
						shopinfoweblayout.addViewItem(new ViewItem(webview,"webview",false));
						shopinfoweblayout.commit();
						// Writes the card's "Descript" text to disk through FileUtil.copyToDisk,
						// then loads shop_introduct.html from FileUtil.getHTMLDirPath.
						if (shopCard.getAbout() != null) {
							FileUtil.copyToDisk(mContext, shopCard.getAbout());
							webview.setVisibility(View.VISIBLE);
							webview.loadUrl("file:///" + FileUtil.getHTMLDirPath(mContext) + "shop_introduct.html");
						}
						
						String desc = "";
						// Cards that cannot be paid in instalments get no badge, and their brief
						// description alone becomes the description line.
						if (!shopCard.getCanInstalment()) { // not devide
							priceprefix.setVisibility(View.VISIBLE);
							total = getResources().getString(R.string.total_money_text) + RegValidatorUtils.subZeroAndDot(shopCard.getTotalMoney()) + getResources().getString(R.string.pay_by_money);
							// A non-zero CardTime marks a times card, so the drawn line shows
							// total times instead of total money.
							if (shopCard.getCardTime() != 0) {
								total = getResources().getString(R.string.total_money_text) + shopCard.getTotalTimes() + getResources().getString(R.string.pay_by_times);
							}
							loadPic(shopCard.getPic(), total, null);
							opencardmoney.setText(RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney()));
							if (shopCard.getBriefDesc() != null && !"".equals(shopCard.getBriefDesc())) {
								desc = shopCard.getBriefDesc();
							}
						} else { // devide
							// Instalment cards get the card_brage_l badge on the image. Their
							// description starts with the first payment.
							priceprefix.setVisibility(View.VISIBLE);
							opencardmoney.setText(RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney()));
							total = getResources().getString(R.string.total_money_text) + RegValidatorUtils.subZeroAndDot(shopCard.getTotalMoney()) + getResources().getString(R.string.pay_by_money);
							if (shopCard.getCardTime() != 0) { // not money
								total = getResources().getString(R.string.total_money_text) + shopCard.getTotalTimes() + getResources().getString(R.string.pay_by_times);
							}

							loadPic(shopCard.getPic(), total, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_brage_l));
							// Example: with FirstPayMoney 200 and brief description "x", desc
							// becomes devide_prefix + "200" + devide_suffix + ",x". subZeroAndDot
							// formats the number.
							desc = getResources().getString(R.string.devide_prefix) + RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney()) + getResources().getString(R.string.devide_suffix);
							if (shopCard.getBriefDesc() != null && !"".equals(shopCard.getBriefDesc())) {
								desc += "," + shopCard.getBriefDesc();
							}
						}
						cardbriefdesc.setText(desc);
						// Shows the inventory label followed by the remained value computed above.
						remained.setText(mContext.getResources().getString(R.string.inventory_text) + ":" + shopCard.getRemained());
						if (shopCard.getAbout() != null) {
							FileUtil.copyToDisk(mContext, shopCard.getAbout());
							webview.setVisibility(View.VISIBLE);
							webview.loadUrl("file:///" + FileUtil.getHTMLDirPath(mContext) + "shop_introduct.html");
						}
						
						hideBgView();
						// The share popup is built only after all data is set, and the share click
						// checks that it is not null.
						setPopupwindowData();
					} else {
						hideBgView();
						// Shows the server's message. Dismissing it closes the screen.
						DialogHelper.showDialog(ShopCardDetailActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
							}
						});
					}
				} catch (JSONException e) {
					hideBgView();
					// Malformed or incomplete JSON ends here, after hideBgView, and closes the
					// screen on dismiss.
					DialogHelper.showDialog(ShopCardDetailActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
						}
					});
				}
			}
			
			// Fills labellayout from the card's label list, skipping id 7 and loading each icon
			// from its URL. An empty or missing list gives the badge the circle_label_bg2
			// background and hides both label rows.
			private void initLabellayout(){
				//标签
		    	if (shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0) {
			    	// Clearing first means calling this again does not duplicate the labels.
			    	labellayout.removeAllViews();
			    	labellayout.setVisibility(View.VISIBLE);
			    	for (int i = 0; i < shopCard.getLabelList().size(); i++) {
			    		DicLabel dicLabel = shopCard.getLabelList().get(i);
			    		if (dicLabel != null && dicLabel.getId() != 7) {
					    	View labelView = LayoutInflater.from(mContext).inflate(R.layout.card_label, null);
					    	ImageView labelicon = (ImageView) labelView.findViewById(R.id.labelicon);
					    	TextView labeltext = (TextView) labelView.findViewById(R.id.labeltext);
					    	if (dicLabel.getDesc() != null) {
					    		labeltext.setText(dicLabel.getDesc());
					    	}
					    	if (dicLabel.getPicUrl() != null && !"".equals(dicLabel.getPicUrl())) {
						    	RequestHelper.getImage(mContext, labelicon, dicLabel.getPicUrl(), -1 ,- 1);
					    	}
							labellayout.addView(labelView);
			    		}
			    	}
		    	} else {
		    		layout_supervision.setBackgroundResource(R.drawable.circle_label_bg2);
		    		labellayout.setVisibility(View.GONE);
		    		lablelayout1.setVisibility(View.GONE);
		    	}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure clears loading, so onStop will not schedule a retry. The
				// screen closes once the dialog is dismissed.
				loading = false;
				hideBgView();
				DialogHelper.showDialog(ShopCardDetailActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
					}
				});
				Log.e("TAG", error.getMessage(), error);
			}
		},TAG,true);
	}
	
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.opencardbtn:
			// Opening a card goes ahead only when LoginHelper.isGuest returns false. The same
			// check guards favouriting below.
			boolean isReturn = LoginHelper.isGuest(this, "opencard", true);
			if (!isReturn) { // go to open card view
				gotoOpenCard();
			}
			break;
		case R.id.favouriteview:
			boolean isReturn1 = LoginHelper.isGuest(this, "favouriteshopcard", true);
			if (!isReturn1) {
				runFavourite();
			}
			break;
		case R.id.shareview:
			// Sharing works only after a successful load has built the popup and set shopInfo.
			if (popupWindow != null && shopInfo != null) {
				popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
			}
			break;
		}
	}

	private void runFavourite() {
		// Favourite taps are ignored until the detail data is loaded.
		if (shopCard == null || shopInfo == null) {
		} else {
			if (!isFavourite) {
				saveFavourite();
			} else {
				deleteFavourite();
			}
		}
	}
	
	private void gotoOpenCard() {
		if (shopCard != null) {
			// A LimitCount of 0 counts as unlimited here. Otherwise the card is sold out once
			// SaleCount reaches LimitCount. Example: limit 50 and sold 50 gives the sold-out
			// toast.
			if (shopCard.getLimitCount() != 0 && shopCard.getLimitCount() <= shopCard.getSaleCount()) {
				ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_shop_card_scale_finish), -1, Toast.LENGTH_SHORT);
			} else {
				final Intent intent = new Intent(this, OpenCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cardname",shopCard.getName());
				
				// shopInfo is read without a check. It is always set before shopCard in the reply
				// handler, so it is present whenever shopCard is.
				bundle.putInt("supervisionMode", shopInfo.getSupervisionMode());
				bundle.putString("cardname", shopCard.getName());
				// Money values go out as strings formatted by subZeroAndDot. The discount money
				// goes out as a double under "kdisctmoney".
				bundle.putString("mustpaymoney", RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney())+"");
				bundle.putString("originalPrice", RegValidatorUtils.subZeroAndDot(shopCard.getOriginalPrice())+"");
				bundle.putString("shopcardid", shopCardId);
				bundle.putBoolean("caninstalment", shopCard.getCanInstalment());
				bundle.putBoolean("canrecommend",shopCard.isCanRecommend());
				
				bundle.putString("periodpaymoney", RegValidatorUtils.subZeroAndDot(shopCard.getPeriodPayMoney())+"");
				bundle.putString("firstpaymoney", RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney())+"");
				bundle.putString("frozenmoney", RegValidatorUtils.subZeroAndDot(shopCard.getFrozenMoney())+"");
				bundle.putString("shopname", shopInfo.getShopName());
				bundle.putString("discount", shopCard.getDiscount());
				bundle.putString("pic", shopCard.getPic());
				bundle.putString("cardtypeid",shopCard.getCardTypeID()+"");
				bundle.putString("shopid", shopInfo.getShopId() + "");
				bundle.putString("total", total);
				
				bundle.putBoolean("iscankdisct", shopCard.isCanKDisct());
				bundle.putDouble("kdisctmoney", shopCard.getkDisctMoney());
				bundle.putBoolean("CanCumulative",shopCard.isCanCumulative());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Replaces the share popup with one holding this reply's share data. The URL is passed in two
	 * places, and the picture is wrapped as a UMImage.
	 */
	private void setPopupwindowData() {
		popupWindow = new CustomPopWindow(this);
		popupWindow.setShareContent(shareUrl, shareName, shareUrl, new UMImage(this, sharePic));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share SSO handler registered for this request code, if there is
		// one, so third-party share logins can complete.
		UMSsoHandler ssoHandler = ShareEntity.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Adds the card to the favourites with a POST to "/cards/addCollection", type "1". Status 0
	 * stores the returned id and switches the heart. Any other status shows a failure toast.
	 * Network errors are only logged.
	 */
	private void saveFavourite() {
		// Cancels pending requests tagged "payrecordlist" before posting.
		RequestHelper.cancelRequest(mContext, "payrecordlist");
		Map params = new HashMap();
		params.put("cardID", shopCardId);
		params.put("type", SAVE_FAVOURITE_TYPE_SHOP_CARD);
		RequestHelper.post(this, "/cards/addCollection", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", "response -> " + response.toString());
				int status;
				try {
					status = response.getInt("status");
					if (status == 0) {
						favouriteId = response.getInt("id");
						handlerFavourited();
						if (shopCard != null) {
							// Builds a FavouriteCard from the new id, the member id and the card
							// fields. The object goes nowhere outside this block.
							FavouriteCard favouriteShopCard = new FavouriteCard();
							favouriteShopCard.setId(favouriteId);
							favouriteShopCard.setMemberId(Constant.member.getMemberId());
							favouriteShopCard.setPic(shopCard.getPic());
							favouriteShopCard.setCardName(shopCard.getName());
							favouriteShopCard.setShops(shopCard.getShops());
							favouriteShopCard.setShopCardId(Integer.parseInt(shopCardId));
						}
						ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_success), -1, Toast.LENGTH_SHORT);
					} else {
						ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_failure), -1, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					Log.d("TAG", "response -> save favourite card error");
				} catch (Exception e) {
					Log.d("TAG", "response -> save favourite card error");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		},TAG,true);
	}
	
	/**
	 * Removes the favourite with "/memberinfo/deleteFavovite", sending the card id with the
	 * shop-card type. It first cancels every request tagged TAG, which includes a detail load
	 * still in flight.
	 */
	private void deleteFavourite() {
		RequestHelper.cancelRequest(mContext, TAG);
		Map params = new HashMap();
		params.put("id", shopCardId);
		params.put("favoviteType", IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD);
		RequestHelper.get(mContext, "/memberinfo/deleteFavovite", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				int status;
				try {
					status = response.getInt("status");
					if (status == 0) {
						// The icon and toast change only when a favourite id was known. If
						// favouriteId is already 0, a successful reply changes nothing on screen.
						if (favouriteId != 0) {
							favouriteId = 0;
							handlerNotFavourited();
							ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_remove_success), -1, Toast.LENGTH_SHORT);
						}
					} else {
						ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_remove_failure), -1, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					Log.e("ShopDetailActivity", "json error");
				} catch (NumberFormatException e) {
					Log.e("ShopDetailActivity", "NumberFormatException error");
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		},TAG,true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	/**
	 * Shows at most two nearby shops, since count is the smaller of the list size and 2. Example:
	 * 5 shops gives 2 rows, and 1 shop gives 1 row. Each row shows only the first card of that
	 * shop. Rows are appended to nearshopslayout without clearing it.
	 */
	private void addNearShopsView(List<ShopInfo> itemList) {
		if (itemList != null && itemList.size() > 0) {
			int count;
			if (itemList.size() > 1) {
				count = 2;
			} else {
				count = itemList.size();
			}
			for (int i = 0; i < count; i++) {
				final ShopInfo item = itemList.get(i);
				List<ShopCard> showList = item.getCardInfoList();
				LinearLayout uitableView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.near_shops_item, null);
				
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.near_ui_layout, null);
				LinearLayout shopcardlayout = (LinearLayout) itemView.findViewById(R.id.shopcardlayout);
				TextView shopname = (TextView) itemView.findViewById(R.id.shopname);
				shopname.setText(item.getShopName());
				// The shop name and the "more" area both open ShopDetailActivity for this shop,
				// using FLAG_ACTIVITY_NEW_TASK.
				shopname.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ShopDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("shopid", item.getShopId() + "");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				TextView distance = (TextView) itemView.findViewById(R.id.distance);
				distance.setText(DistanceUtil.calculate(mContext, item.getDistance()));
			
				View shopcardmorelayout = itemView.findViewById(R.id.shopcardmorelayout);
				shopcardmorelayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ShopDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("shopid", item.getShopId() + "");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				
				shopcardlayout.removeAllViews();
				if (showList != null && showList.size() > 0) {
					// This local shadows the shopCard field, so everything below refers to the
					// nearby card.
					final ShopCard shopCard = showList.get(0);
					View linearItemView2 = LayoutInflater.from(mContext).inflate(R.layout.near_shop_card, null);
					RoundedImageView shopImage = (RoundedImageView) linearItemView2.findViewById(R.id.shopimage);
					TextView title = (TextView) linearItemView2.findViewById(R.id.title);
					TextView desc = (TextView) linearItemView2.findViewById(R.id.desc);
					TextView price = (TextView) linearItemView2.findViewById(R.id.price);
					TextView inventory = (TextView) linearItemView2.findViewById(R.id.inventory);
					TextView divide = (TextView) linearItemView2.findViewById(R.id.divide);
					TextView view = (TextView) linearItemView2.findViewById(R.id.priceprefix);
					
					RelativeLayout old_price = (RelativeLayout) linearItemView2.findViewById(R.id.old_price);
					View view_l = linearItemView2.findViewById(R.id.view_l);
					TextView original_price = (TextView) linearItemView2.findViewById(R.id.original_price);
					
					TextView comments = (TextView) linearItemView2.findViewById(R.id.comments);
					TextView score = (TextView) linearItemView2.findViewById(R.id.score);
					
					View salefinish = linearItemView2.findViewById(R.id.salefinish);
					RatingBar ratingBar = (RatingBar) linearItemView2.findViewById(R.id.ratingbar);
					LinearLayout labelbottom = (LinearLayout) linearItemView2.findViewById(R.id.labelbottom);
					// Real cards show description, price, inventory, rating and labels. The
					// placeholder made by parserNearShops, which has no cards, hides description,
					// price and inventory.
					if (shopCard.isHaveCard()) {
						desc.setVisibility(View.VISIBLE);
						price.setVisibility(View.VISIBLE);
						inventory.setVisibility(View.VISIBLE);
						
						if (shopCard.getCanInstalment() == true) {
							divide.setVisibility(View.VISIBLE);
							divide.setText(mContext.getResources().getString(R.string.devide_prefix) + RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney()) + mContext.getResources().getString(R.string.devide_suffix));
						} else {
							divide.setVisibility(View.INVISIBLE);
						}
						desc.setText(shopCard.getAbout());
						price.setText(mContext.getResources().getString(R.string.rmb_flag) + RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney()));
						original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getOriginalPrice())));
						original_price.getPaint().setFlags (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						
						if(shopCard.getOriginalPrice() == 0d){
							old_price.setVisibility(View.GONE);
						}else{
							old_price.setVisibility(View.VISIBLE);
						}
						
						score.setText(shopCard.getCommentLevel() + "");
						comments.setText("(" + RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getCommentNum())) + "条评价)");
						inventory.setText(mContext.getResources().getString(R.string.inventory_text) + ":" + shopCard.getRemained());
						
						// Both branches show the rating bar; a zero level leaves its rating unset.
						if (shopCard.getCommentLevel() == 0) {
							ratingBar.setVisibility(View.VISIBLE);
						} else {
							ratingBar.setVisibility(View.VISIBLE);
							ratingBar.setRating((float) shopCard.getCommentLevel());
						}
						if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
							salefinish.setVisibility(View.VISIBLE);
						} else {
							salefinish.setVisibility(View.GONE);
						}
						labelbottom.removeAllViews();
						if (shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0) {
							labelbottom.setVisibility(View.VISIBLE);
							for (int j = 0; j < shopCard.getLabelList().size(); j++) {
								// Only indexes 0 to 3 are drawn, so at most four label icons
								// appear. Each icon is sized from card_label_width and
								// card_label_height.
								if(j <= 3){
									DicLabel label = shopCard.getLabelList().get(j);
									ImageView imageView = new ImageView(mContext);
									android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_label_height));
									imageView.setLayoutParams(params);
									imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imageView.setPadding(mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources()
											.getDimensionPixelSize(R.dimen.card_item_padding));
									labelbottom.addView(imageView);
									if (label.getPicUrl() != null && !"".equals(label.getPicUrl())) {
										RequestHelper.getImage(mContext, imageView, label.getPicUrl(), -1, -1);
									}
								}
							}
						} else {
							labelbottom.setVisibility(View.GONE);
						}
					} else {
						desc.setVisibility(View.INVISIBLE);
						price.setVisibility(View.INVISIBLE);
						inventory.setVisibility(View.INVISIBLE);
						ratingBar.setVisibility(View.GONE);
					}
					title.setText(shopCard.getName());
					if (shopCard.getPic() != null) {
						// Uses the in-memory bitmap under the shop-environment size key when
						// present. Otherwise LoadDiskShopImageTask runs on the serial executor
						// with shop_default as the fallback image.
						int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
						
						Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + shopCard.getPic());
						if (bitmap != null) {
							shopImage.setImageBitmap(bitmap);
						} else {
							LoadDiskShopImageTask asyncTask = new LoadDiskShopImageTask(mContext);
							asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, shopImage, shopCard.getPic(), R.drawable.shop_default);
						}
					} else {
						shopImage.setImageResource(R.drawable.shop_default);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					linearItemView2.setLayoutParams(params);
					linearItemView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The placeholder card has id -1 and does not open a detail screen.
							// Other cards open a new ShopCardDetailActivity without a "statid".
							if (shopCard != null && shopCard.getId() != -1) {
								Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("shopcardid", shopCard.getId() + "");
								intent.putExtra("bundle", bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}
					});
					shopcardlayout.addView(linearItemView2);
				}
				
				uitableView.addView(itemView);
				nearshopslayout.addView(uitableView);
			}
		}
	}
	
	/**
	 * Turns the "nearshop" array into ShopInfo objects with their card lists. Entries without
	 * "PicJson" are skipped, and each skipped entry shows a "no data" dialog. "CardList" must be
	 * present, or getJSONArray throws and the whole reply fails.
	 */
	private List<ShopInfo> parserNearShops(JSONArray shopJsonArray) throws JSONException {
		List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
		if (shopJsonArray != null && shopJsonArray.length() > 0) {
			for (int i = 0; i < shopJsonArray.length(); i++) {
				JSONObject shopInfoJsonObj = shopJsonArray.getJSONObject(i);
				ShopInfo shopInfo = new ShopInfo();
				if (shopInfoJsonObj.has("PicJson")) {
					// picJson is overwritten a few lines below with the raw "PicJson" string. Each
					// card's picture is then taken from that raw value through JSONPicUtil.getPic.
					shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
					shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
					shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
					shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
					shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
					shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
					shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
					shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));
					shopInfo.setCommentLevel(StringUtil.nullToDouble(shopInfoJsonObj.get("ShopCardCommentLevel")));
					
					JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
					List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
					if (cardJsonArray != null && cardJsonArray.length() > 0) {
						for (int j = 0; j < cardJsonArray.length(); j++) {
							JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
							ShopCard shopCard = new ShopCard();
							shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
							Log.d("ShopListActivity", "shopCardId:" + shopInfo.getShopName() + "," + cardInfoJsonObj.get("ShopCardID"));
							shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
							shopCard.setId(StringUtil.nullToNumber(cardInfoJsonObj.get("ShopCardID")));
							shopCard.setLimitCount(StringUtil.nullToNumber(cardInfoJsonObj.get("LimitCount")));
							shopCard.setMustPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("MustPayMoney")));
							shopCard.setName(StringUtil.nullToString(cardInfoJsonObj.get("ShopCardName")));
							shopCard.setSaleCount(StringUtil.nullToNumber(cardInfoJsonObj.get("SaleCount")));
							shopCard.setShopId(shopInfo.getShopId());
							shopCard.setHaveCard(true);
							
							shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
							shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
							shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
							shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
							shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
							shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
							if(cardInfoJsonObj.has("OriginalPrice")){
								shopCard.setOriginalPrice((StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice"))));
							}
							if(cardInfoJsonObj.has("CommentLevel")){
								shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
							}
							
							// Remaining stock follows the same rule as the main card. Example:
							// limit 20 and sold 25 gives "0", and limit 20 and sold 5 gives "15".
							if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
								shopCard.setRemained(String.valueOf(0));
							} else {
								shopCard.setRemained(String.valueOf(Math.abs((shopCard.getLimitCount()- shopCard.getSaleCount()))));
							}
							
							// Label ids are resolved against labelMap, the same way as for the
							// main card.
							String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
							if (label != null && !"".equals(label)) {
								List<DicLabel> labelList = new ArrayList<DicLabel>();
								do {
									if (label.startsWith(",")) {
										label = label.substring(1, label.length());
									}
								} while (label.startsWith(","));
								do {
									if (label.endsWith(",")) {
										label = label.substring(0, label.length() - 1);
									}
								} while (label.endsWith(","));

								String[] labelArray = label.split(",");
								for (int l = 0; l < labelArray.length; l++) {
									if (labelArray[l] != null && !"".equals(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l])) {
										if (RegValidatorUtils.IsNumber(labelArray[l])) {
											int id = Integer.parseInt(labelArray[l]);
											DicLabel obj = labelMap.get(new Integer(id));
											if (obj != null) {
												labelList.add(obj);
											}
										}
									}
								}
								shopCard.setLabelList(labelList);
							}
							cardInfoList.add(shopCard);
						}
					} else {
						// A shop with an empty card list gets one placeholder card: id -1,
						// haveCard false, the shop_card_no_count name, and the shop's picture.
						// addNearShopsView then hides its price details and ignores clicks on it.
						ShopCard shopCard = new ShopCard();
						shopCard.setAbout("");
						shopCard.setId(-1);
						shopCard.setLimitCount(-1);
						shopCard.setMustPayMoney(-1);
						shopCard.setName(getResources().getString(R.string.shop_card_no_count));
						shopCard.setSaleCount(-1);
						shopCard.setShopId(shopInfo.getShopId());
						shopCard.setHaveCard(false);
						shopCard.setRemained("");
						shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
						cardInfoList.add(shopCard);
					}
					// The shop is added to the result before its card list is set, which is fine
					// because the same object is referenced.
					shopInfo.setMore(true);
					shopInfoList.add(shopInfo);
					shopInfo.setCardInfoList(cardInfoList);
				} else {
					DialogHelper.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_no_data_text), getResources().getString(R.string.confirm), null,null,new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
						}
					});
				}
				
			}
			return shopInfoList;
		}
		return shopInfoList;
	}
	
	/**
	 * Broadcast receiver that closes this screen when the go-to-function action arrives.
	 */
	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
		}
	}
	
	/**
	 * Broadcast receiver that closes this screen when the go-to-card action arrives.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
		}
	}
	
	/**
	 * Broadcast receiver that closes this screen when the open-card result arrives.
	 */
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopCardDetailActivity.this);
		}
	}
	
	@Override
	protected void onLoginSuccess(Context context, Intent intent) {
	}
	
	/**
	 * Sends taps on table rows by tag. "shoptitle" opens the shop, "shopaddress" the map and
	 * "shopphone" a call confirmation. "cardshops" opens the shops for this card and "usercomment"
	 * its comment list. Each branch does nothing until the data it reads has loaded.
	 */
	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(String tag) {
			if ("shoptitle".equals(tag)) {
				if (shopInfo != null) {
					Intent intent = new Intent(ShopCardDetailActivity.this, ShopDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopid", shopInfo.getShopId() + "");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("shopaddress".equals(tag)) {
				if (shopInfo != null) {
					Intent intent = new Intent(ShopCardDetailActivity.this, GeocoderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("latitude", shopInfo.getLatitude());
					bundle.putDouble("longitude", shopInfo.getLongitude());
					bundle.putString("shopname", shopInfo.getShopName());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("shopphone".equals(tag)) { // ring up
				// The phone row does nothing when no number was given.
				if (shopInfo != null && shopInfo.getPhone() != null && !"".equals(shopInfo.getPhone())) {
					DialogHelper.showConfirmDialog(ShopCardDetailActivity.this, getResources().getString(R.string.ring_up_title), 
							shopInfo.getPhone(),getResources().getString(R.string.ring_up_btn_text), getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// ACTION_CALL starts the call straight away, which on Android
									// needs the CALL_PHONE permission.
									Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + shopInfo.getPhone()));
									startActivity(intent);
									arg0.dismiss();
								}
					}, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}, null, null, false, true, 0);
				}
			} else if ("cardshops".equals(tag)) {
				if (shopCard != null) {
					Intent intent = new Intent(mContext, CardShopsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopcardid", shopCard.getId() + "");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("usercomment".equals(tag)) {	//gotocomment
				if (shopCard != null) {
					Intent intent = new Intent(mContext, CommentListActivity.class);
					Bundle bundle = new Bundle();
					// Opens the comment list for this card rather than the shop, by passing
					// COMMENT_CARD.
					bundle.putInt("commentid", shopCard.getId());
					bundle.putInt("shoporcard", COMMENT_CARD);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		}
	}
}
