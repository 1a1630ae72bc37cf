/*
 * Builds the "mine" panel of the main screen by inflating a layout, caching its child views and
 * filling them from the shared static `Constant.member` record and `Constant.isMember`.
 * `freshView` is the central refresh path. `init` calls it last, and it chooses the rows, amounts,
 * red dots, avatar and bill badge according to whether `Constant.isMember` equals 2. Row clicks
 * arrive in `onClickEffective`, which for most rows asks `LoginHelper.isGuest` before starting an
 * activity. `getReturnMoney` fetches an amount from the server into the return-money text, with
 * `isRequest` keeping requests from overlapping.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.FavouriteListActivity;
import com.renlenia.cardson.GiftMoneyListActivity;
import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.MemberInfoActivity;
import com.renlenia.cardson.MineBillActivity;
import com.renlenia.cardson.MineReturnActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.SoftSettingActivity;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.umeng.socialize.utils.Log;
import com.zbar.lib.CaptureActivity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clickable rows register this instance as their listener in `init`, and the per-row handling
 * lives in `onClickEffective`.
 */
public class FunctionView extends BaseView implements View.OnClickListener, UIButton.ClickListener{
	private static final String TAG="FunctionView";
	private Context mContext;
	/**
	 * Link back to the hosting `MainActivity`. `onClickEffective` dereferences it on every branch
	 * except settings, so it must be set through `setChildAction` before the user can tap a row.
	 */
	private MainActivity.OprateChildAction childAction;
	private View functionView,settinglayout,infolayout,invitelayout,qrcodelayout,
	             giftpackagelayout, minereturnlayout,minefavouritelayout,minebilllayout,
	             giftmoneylayout,settingcircle,returncircle,giftmoneycircle,
	             childline7,childline9,childline10,childline11;
	private ImageView memberheadview;
	private TextView membernametext,memberphonetext,memberidtext, invitenamedesc,returnmoney, 
	                 giftpackagemoney,badgebillview;
	private View loginview, minebillarrow, badgebilllayout;
	private SoftSettingActivity softSettingFragment;
	/**
	 * True from the moment `getReturnMoney` sends its request until the success or error listener
	 * runs; while true, further calls do nothing.
	 */
	private boolean isRequest; 

	/**
	 * All three constructors store the context before `init`, because `init` inflates with
	 * `mContext`; so the panel is built whichever constructor layout inflation uses.
	 */
	public FunctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		init();
	}
	
	public FunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}

	
	public FunctionView(Context context) {
		super(context);
		this.mContext=context;
		init();
	}

	public MainActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MainActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}
	
	/**
	 * A null or empty name hides the text view instead of showing a blank line, which is how
	 * `freshView` clears it for a non-member state.
	 */
	public void setMemberName(String membername){
		if(membername == null || "".equals(membername)){
			membernametext.setVisibility(View.GONE);
		}else{
			membernametext.setText(membername);
			membernametext.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both texts are built from `Constant.member`. The phone line is the bind-phone string
	 * resource, a full-width colon and the stored number.
	 */
	public void setMemberPhone(String memberphone){
		memberphonetext.setText(getResources().getString(R.string.bind_phone_edit_text)+"："+
	        Constant.member.getMemberTelphone()); 
		memberidtext.setText("用户名ID："+Constant.member.getMemberId());
	}
	
	/**
	 * The amount is formatted by `RegValidatorUtils.subPointTwo`. The gift-money row is made
	 * visible on every call, including the `setGifPackageMoney(0)` that `freshView` makes for a
	 * non-member state.
	 */
	public void setGifPackageMoney(double amountmoney){
		giftpackagemoney.setText(""+RegValidatorUtils.subPointTwo(amountmoney));
		giftmoneylayout.setVisibility(View.VISIBLE);
	}
	
	public void setReturnMoney(double amountMoney){
		returnmoney.setText(""+RegValidatorUtils.subPointTwo(amountMoney));
	}
	
	/**
	 * Writes the literal text directly instead of formatting a zero through `subPointTwo`.
	 */
	public void resetReturnMoney(){
		returnmoney.setText("0.00");
	}
	
	/**
	 * The badge shows only in member state 2 with a nonzero pending bill count from
	 * `PushMessageProxy`. For example, a count of 3 shows "3", while a count of 0 or any other
	 * state hides the whole badge layout.
	 */
	public void showBadge(){
		if(Constant.isMember!=2) {
			badgebilllayout.setVisibility(View.GONE);
		}else{
			int count=PushMessageProxy.getInstance().getMessageBillCount();
			if(count!=0){
				badgebillview.setText(count+"");
				badgebilllayout.setVisibility(View.VISIBLE);
			}else {
				badgebilllayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called at the end of `init` and publicly, so it must tolerate being run repeatedly; every
	 * branch sets visibility both ways rather than assuming the previous state.
	 */
	public void freshView(){
		if(Constant.isMember!=2) {
			infolayout.setVisibility(View.GONE);
			loginview.setVisibility(View.VISIBLE);
			childline10.setVisibility(View.GONE);
			childline11.setVisibility(View.GONE);
			// Zero amounts are shown rather than hidden. The circle hiders below also clear and
			// persist any set flags on `Constant.member`.
			setGifPackageMoney(0);
			setReturnMoney(0);
			hideReturnCircle();
			hideGiftCircle();
			setMemberName("");
			memberphonetext.setText(""); 
		}else{
			loginview.setVisibility(View.GONE);
			infolayout.setVisibility(View.VISIBLE);
			childline10.setVisibility(View.VISIBLE);
			childline11.setVisibility(View.VISIBLE);
			setGifPackageMoney(Constant.member.getGiftMoney());
			setReturnMoney(Constant.member.getReturnMoney());
			// A flag value of 1 on the member record means the red dot is pending; any other value
			// hides it.
			if (Constant.member.getReturnCircle()==1) {
				showReturnCircle();
			}else {
				hideReturnCircle();
			}
			if (Constant.member.getGiftMoneyCircle()==1) {
				showGiftCircle();
			}else {
				hideGiftCircle();
			}
			setMemberName(Constant.member.getMemberName());
			memberphonetext.setText(getResources().getString(R.string.bind_phone_edit_text)+"："+
		          Constant.member.getMemberTelphone());
			memberidtext.setText("用户名ID："+Constant.member.getMemberId());
		}
		// This check runs in both states and reads `Constant.member` directly, so the member
		// object must be non-null even when `Constant.isMember` is not 2.
		if (Constant.member.getIsDisplayInviteFriends()==1) {
			invitelayout.setVisibility(View.VISIBLE);
			childline7.setVisibility(View.VISIBLE);
			childline9.setVisibility(View.VISIBLE);
			// Produces prefix + amount + suffix, with the share gift amount passed through
			// `subZeroAndDot` before concatenation.
			invitenamedesc.setText( mContext.getResources().getString(
					R.string.mine_invite_desc_prefix)+RegValidatorUtils.subZeroAndDot(Constant.member.getRegShareGiftMoney())+
					mContext.getResources().getString(R.string.mine_invite_desc_suffix));
		}else{
	        invitelayout.setVisibility(View.GONE);
	        childline7.setVisibility(View.GONE);
	        childline9.setVisibility(View.GONE);
		}
		setHeadView();
		showBadge();
	}
	
	
	/**
	 * The layout is inflated with no parent and then added as a child, so each `findViewById`
	 * below must run after `addView` to find anything. `freshView` comes last because it touches
	 * almost every cached field.
	 */
	public void init(){
		functionView=LayoutInflater.from(mContext).inflate(R.layout.function, null);
		this.addView(functionView);
		childline10=findViewById(R.id.childline10);
		childline11=findViewById(R.id.childline11);
		loginview=findViewById(R.id.loginview);
		infolayout=findViewById(R.id.infolayout);
		loginview.setOnClickListener(this);
		infolayout.setOnClickListener(this);
		invitelayout=findViewById(R.id.invitelayout);
		invitelayout.setOnClickListener(this);
		invitenamedesc=(TextView) findViewById(R.id.invitenamedesc);
		childline7=findViewById(R.id.childline7);
		childline9=findViewById(R.id.childline9);
		giftpackagelayout=findViewById(R.id.giftpackagelayout);
		giftpackagelayout.setOnClickListener(this);
		giftmoneylayout=findViewById(R.id.giftmoneylayout);
		giftpackagemoney=(TextView) findViewById(R.id.giftpackagemoney);
		returnmoney=(TextView) findViewById(R.id.returnmoney);
		memberheadview=(ImageView) findViewById(R.id.memberheadview);
		membernametext=(TextView) findViewById(R.id.membernametext);
		memberphonetext=(TextView) findViewById(R.id.memberphonetext);
		memberidtext=(TextView) findViewById(R.id.memberidtext);
		qrcodelayout=findViewById(R.id.qrcodelayout);
		qrcodelayout.setOnClickListener(this);
		settinglayout= findViewById(R.id.settinglayout);
		settinglayout.setOnClickListener(this);
		minefavouritelayout= findViewById(R.id.minefavouritelayout);
		minefavouritelayout.setOnClickListener(this);
		minereturnlayout= findViewById(R.id.minereturnlayout);
		minereturnlayout.setOnClickListener(this);
		minebilllayout= findViewById(R.id.minebilllayout);
		minebilllayout.setOnClickListener(this);
		settingcircle= findViewById(R.id.settingcircle);
		giftmoneycircle= findViewById(R.id.giftmoneycircle);
		returncircle= findViewById(R.id.returncircle);
		minebillarrow= findViewById(R.id.minebillarrow);
		badgebilllayout=findViewById(R.id.badgebilllayout);
		badgebillview=(TextView) findViewById(R.id.badgebillview);
		freshView();
	}

	public void showSettingCircle(){
		settingcircle.setVisibility(View.VISIBLE);
	}
	
	public void showReturnCircle(){
		returncircle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The persisted flag is cleared first, so later `freshView` calls read 0 and keep the dot
	 * hidden. A database failure is only logged, and the dot is still hidden for this session.
	 */
	public void hideReturnCircle(){
    	try {
			if (Constant.member!=null&&Constant.member.getReturnCircle()==1) {
				Constant.member.setReturnCircle(0);
				DBTool.getInstance().updateMember(Constant.member, mContext);
			}
		} catch (SQLException e) {
			Log.e(TAG, "hideGiftCircle -> updateMember error");
		}
		// Uses INVISIBLE, not GONE, so the row keeps the space of the dot.
		if(returncircle.getVisibility()==View.VISIBLE)
			returncircle.setVisibility(View.INVISIBLE);
	}
	
	public void showGiftCircle(){
		giftmoneycircle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Mirrors `hideReturnCircle` for the gift-money dot: it clears and stores the flag only when
	 * it is 1, then hides the view while keeping its space.
	 */
	public void hideGiftCircle(){
		try {
			if (Constant.member!=null&&Constant.member.getGiftMoneyCircle()==1) {
				Constant.member.setGiftMoneyCircle(0);
				DBTool.getInstance().updateMember(Constant.member, mContext);
			}
		} catch (SQLException e) {
			Log.e(TAG, "hideGiftCircle -> updateMember error");
		}
		if(giftmoneycircle.getVisibility()==View.VISIBLE)
			giftmoneycircle.setVisibility(View.INVISIBLE);
	}

	/**
	 * The cache key is a size prefix from `measureBitmap`'s width and height joined to
	 * `smallHeadPath`. A cache hit sets the bitmap at once; a miss loads through
	 * `RequestHelper.getImage`, passing `head_default` as both image arguments. A null path shows
	 * `head_default` directly.
	 */
	public void setHeadView() {
		int[] resule=BitmapUtil.measureBitmap( BitmapMeasurement.SOURCE_WIDTH,
				BitmapMeasurement.SOURCE_HEIGHT);
	    if(Constant.smallHeadPath!=null){
	    	boolean isHave=VolleyTool.getInstance(mContext).getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(resule[0], resule[1])
	    			+ Constant.smallHeadPath);
            if(isHave){
    			memberheadview.setImageBitmap(VolleyTool.getInstance(mContext).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix (resule[0], resule[1])
    					+ Constant.smallHeadPath));
            } else if(Constant.smallHeadPath!=null){
            	RequestHelper.getImage(mContext, memberheadview, Constant.smallHeadPath,
	 					  R.drawable.head_default, R.drawable.head_default);
            }
		}else {
			memberheadview.setImageResource(R.drawable.head_default);
	    }
	}

	/**
	 * The login row calls `isGuest` with a "functionview" tag and ignores the result. The settings
	 * row opens without any check. Every other row proceeds only when `isGuest` returns false.
	 */
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.loginview:
			LoginHelper.isGuest(childAction.getMainActivity(), "functionview", true);
			break;
		case R.id.infolayout:
			if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
				Intent intent=new Intent(mContext, MemberInfoActivity.class);
				intent.putExtra("from", Constant.USER_INFO_FROM_RESET);
				mContext.startActivity(intent);
			}
			break;
		case R.id.minebilllayout:
			if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
				Intent intent=new Intent(mContext, MineBillActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.giftpackagelayout:
			if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
				// The red dot is cleared and persisted before the list opens, so returning to this
				// panel does not show it again.
				hideGiftCircle();
				Intent intent=new Intent(mContext, GiftMoneyListActivity.class);
				mContext.startActivity(intent);
			}
			break;
			case R.id.minereturnlayout:
				if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
					// As with the gift row, opening the return list clears the stored return-dot
					// flag.
					hideReturnCircle();
					Intent intent=new Intent(mContext, MineReturnActivity.class);
					mContext.startActivity(intent);
				}
				break;
			case R.id.minefavouritelayout:
				if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
					Intent intent=new Intent(mContext, FavouriteListActivity.class);
					mContext.startActivity(intent);
				}
				break;
			case R.id.invitelayout:
				if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
					childAction.showSharePop();
				}
				break;
			case R.id.qrcodelayout:
				if(!LoginHelper.isGuest(childAction.getMainActivity(), null, true)){
					Intent intent=new Intent(mContext, CaptureActivity.class);
					mContext.startActivity(intent);
				}
				break;
			case R.id.settinglayout:
					Intent intent=new Intent(mContext, SoftSettingActivity.class);
					intent.putExtra("from", Constant.USER_INFO_FROM_RESET);
					mContext.startActivity(intent);
				break;
		}
	}
    
    /**
     * Reads `record.CarriedMoney` through `StringUtil.nullToDouble` into the return-money text. A
     * response without "record" leaves the text unchanged.
     */
    public void getReturnMoney(){
    	 // skip while a request is still in flight
    	 if(!isRequest){
    	    	 // Set before sending, so a second call made while this request is pending is
    	    	 // ignored.
    	    	 isRequest=true;
    	    	 Map<String, String> params=new HashMap<String, String>();
    			 RequestHelper.get(mContext, "/recommend/showMoney", params, new Response.Listener<JSONObject>(){

    				@Override
    				public void onResponse(JSONObject jb) {
    					// Reset first, so a later call can send a new request even if parsing
    					// below fails.
    					isRequest=false;
    					Log.d("TAG", jb.toString());
    					try {
    						if(jb.has("record")){
    							double amountmoney=StringUtil.nullToDouble(jb.getJSONObject("record").get("CarriedMoney"));
    							setReturnMoney(amountmoney);
    						}
    					} catch (JSONException e) {
    						isRequest=false;
    					}
    				}}, new Response.ErrorListener(){

    					@Override
    					public void onErrorResponse(VolleyError error) {
    						// Also reset on network failure; without this, every later
    						// `getReturnMoney` call would be skipped.
    						isRequest=false;
    					}
    				}, TAG, true);
    	 }
    }

}
