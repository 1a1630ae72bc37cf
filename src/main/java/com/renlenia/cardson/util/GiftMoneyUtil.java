/*
 * Turns a gift-money JSON response into GiftMoney objects, optionally reorders them around a
 * split-off amount, and builds Android list-item views that show each entry's state. parserGifts
 * is the entry point for data: it reads one named array, filters by card type, and, when a
 * specific amount is given, groups restricted entries first, adds a synthetic entry for that
 * amount, then puts general and unusable entries last. getMaxGiftMoney picks one entry from such a
 * list by amount. The three layout builders fill the same set of view ids from GiftMoney fields
 * with identical rules, differing only in which entries they render.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.GiftMoney;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftMoneyUtil {
	
	
	/**
	 * Parses the array stored under parserName into GiftMoney objects and returns either that list
	 * directly or, when isHaveSpecificMoney is true and specificMoney is non-zero, a regrouped
	 * list with an added synthetic entry for specificMoney. KDisctMoney only decides whether that
	 * synthetic entry starts as the default selection. Throws JSONException when the named value
	 * is not an array, an element is not an object, or a required key is missing.
	 */
	public static List<GiftMoney> parserGifts(JSONObject giftResponseObj,String parserName,String cardTypeId,boolean isHaveSpecificMoney,double specificMoney,double KDisctMoney) throws JSONException{
		List<GiftMoney> totalGiftList = new ArrayList<GiftMoney>();
		List<GiftMoney> giftsList = null;
		List<GiftMoney> specificList = new ArrayList<GiftMoney>();
		List<GiftMoney> otherList = new ArrayList<GiftMoney>();
		// When the response is null or lacks parserName, giftsList stays null, so the no-split
		// path returns null, not an empty list.
		if(giftResponseObj!=null && giftResponseObj.has(parserName)){
			JSONArray giftsJsonArray = giftResponseObj.getJSONArray(parserName);
			if(giftsJsonArray!=null && giftsJsonArray.length()>0){
				giftsList = new ArrayList<GiftMoney>();
				for(int i=0;i<giftsJsonArray.length();i++){
					JSONObject giftMoneyJsonObj = giftsJsonArray.getJSONObject(i);
					if(giftMoneyJsonObj!=null){
						GiftMoney giftMoney = new GiftMoney();
						// These keys are read with get, which throws JSONException when a key is
						// absent, so every object must carry all of them. Only the keys guarded by
						// has() further down are optional.
						giftMoney.setId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ID")));
						giftMoney.setLimitForShopTypeIds(StringUtil.nullToString(giftMoneyJsonObj.get("LimitForShopTypeIDs")));
						// Every parsed entry takes the member id from the shared Constant.member,
						// so that member must be set before parsing.
						giftMoney.setMemberId(Constant.member.getMemberId());
						giftMoney.setkMoney(StringUtil.nullToDouble(giftMoneyJsonObj.get("KMoney")));
						giftMoney.setStatus(StringUtil.nullToNumber(giftMoneyJsonObj.get("Status")));
						giftMoney.setGiftMoneyTypeId(StringUtil.nullToNumber(giftMoneyJsonObj.get("GiftMoneyTypeID")));
						giftMoney.setLimitForShopIds(StringUtil.nullToString(giftMoneyJsonObj.get("LimitForShopIDs")));
						giftMoney.setExpireTime(StringUtil.nullToString(giftMoneyJsonObj.get("ExpireTime")));
						giftMoney.setCreatetime(StringUtil.nullToString(giftMoneyJsonObj.get("Createtime")));
						giftMoney.setValidity(StringUtil.nullToNumber(giftMoneyJsonObj.get("validity")));
						
						// Optional text. When the key is absent the field keeps the GiftMoney
						// default, and the layout builders later pass that value to setText as is.
						if(giftMoneyJsonObj.has("MinUseMoneyText")){
							giftMoney.setMinUseMoneyText(StringUtil.nullToString(giftMoneyJsonObj.get("MinUseMoneyText")));	
						}
						
						
						giftMoney.setMinUseMoney(StringUtil.nullToDouble(giftMoneyJsonObj.get("MinUseMoney")));
						
						giftMoney.setIsCanUse(StringUtil.nullToNumber(giftMoneyJsonObj.get("IsCanUse")));
						giftMoney.setAdd(StringUtil.nullToBoolean(giftMoneyJsonObj.get("IsAdd")));
						
						//购买/包场/预定订单已使用的优惠金
						giftMoney.setCurrentOrder(StringUtil.nullToBoolean(giftMoneyJsonObj.get("CurrentOrder")));
						
						//已使用订单的ID
						giftMoney.setUsedPayOrderID(StringUtil.nullToNumber(giftMoneyJsonObj.get("UsedPayOrderID")));
						
						// The Pay* keys and DefaultSelection below are optional, like
						// MinUseMoneyText.
						if(giftMoneyJsonObj.has("PayCreateTime")){
							//付款时间
							giftMoney.setPayCreateTime(StringUtil.nullToString(giftMoneyJsonObj.get("PayCreateTime")));	
						}
						if(giftMoneyJsonObj.has("PayShopName")){
							//商户名称
							giftMoney.setPayShopName(StringUtil.nullToString(giftMoneyJsonObj.get("PayShopName")));	
						}
						if(giftMoneyJsonObj.has("PayCardName")){
							//支付卡名称
							giftMoney.setPayCardName(StringUtil.nullToString(giftMoneyJsonObj.get("PayCardName")));	
						}
						if(giftMoneyJsonObj.has("PayMoney")){
							//订单金额
							giftMoney.setPayMoney(StringUtil.nullToDouble(giftMoneyJsonObj.get("PayMoney")));	
						}
						if(giftMoneyJsonObj.has("PayPayMoney")){
							//实付金额
							giftMoney.setPayPayMoney(StringUtil.nullToDouble(giftMoneyJsonObj.get("PayPayMoney")));	
						}
						if(giftMoneyJsonObj.has("DefaultSelection")){
							//默认选择
							giftMoney.setDefaultSelection(StringUtil.nullToBoolean(giftMoneyJsonObj.get("DefaultSelection")));
						}
						
						// cardTypeId must be a decimal integer string, because Integer.parseInt
						// throws NumberFormatException otherwise. Money cards keep every entry,
						// while other cards drop entries whose IsAdd flag is true.
						if(CardType.isMoneyCard(Integer.parseInt(cardTypeId))){
							giftsList.add(giftMoney);
						}else{
							//非金额卡只加入非活动赠送的优惠金
							if(giftMoney.isAdd()==false){
								giftsList.add(giftMoney);
							}
						}
					}
				}
			}
			
		}
		
		//拆分优惠金
		if(isHaveSpecificMoney && specificMoney!=0){
			//首先把优惠金进行分类
			if(giftsList!=null){
				// Each usable entry whose shop-id and shop-type limits are both "*" goes to
				// otherList, and so does every entry with IsCanUse 0, whatever its limits. Only
				// usable entries restricted by shop or shop type go to specificList and take part
				// in the split.
				for(int i=0;i<giftsList.size();i++){
					GiftMoney giftMoney = giftsList.get(i);
					if(giftMoney.getIsCanUse()!=0){
						if("*".equals(giftMoney.getLimitForShopIds())&&"*".equals(giftMoney.getLimitForShopTypeIds())){
							//这是普通可是用的优惠金
							otherList.add(giftMoney);
						}else{
							//这是可以拆分出来的特殊优惠金
							specificList.add(giftMoney);
						}
					}else{
						//这是不可使用的优惠金
						otherList.add(giftMoney);
					}
				}
			}
			
			// Ensures at most one synthetic entry is inserted. It is set by the first restricted
			// entry whose amount fits within specificMoney and is checked again after the loop.
			boolean isSum = false;//该特殊优惠金是否已经被填充进去
			//再把优惠金数额进行拆分
			if(specificList!=null && specificList.size()>0){
				//特殊优惠金与拆分优惠金比价后分组
				for(int i=0;i<specificList.size();i++){
					GiftMoney giftMoney = specificList.get(i);
					// Keeps specificList order and inserts the synthetic entry just before the
					// first restricted entry with kMoney <= specificMoney. Example with
					// specificMoney 30 and restricted amounts 50, 20, 10: the result starts 50,
					// synthetic 30, 20, 10, and otherList follows. Only entries that reach the
					// else branch get setSpecific(false); the matched entry keeps its parsed
					// value.
					if(giftMoney.getkMoney()<=specificMoney && !isSum){
						isSum = true;
						GiftMoney specificGiftMoney = new GiftMoney();
						specificGiftMoney.setSpecific(true);
						specificGiftMoney.setkMoney(specificMoney);
						specificGiftMoney.setId(0);
						specificGiftMoney.setIsCanUse(1);
						// Any non-zero KDisctMoney, positive or negative, preselects the synthetic
						// entry. With 0 it keeps the GiftMoney default.
						if(KDisctMoney != 0){
							specificGiftMoney.setDefaultSelection(true);
						}
						
						// The synthetic entry has id 0 and IsCanUse 1, which is how callers can
						// tell it from parsed entries. It carries no expire time, limits or
						// status.
						totalGiftList.add(specificGiftMoney);//将拆分的优惠金放到分组中
						totalGiftList.add(giftMoney);
					}else{

						giftMoney.setSpecific(false);
						totalGiftList.add(giftMoney);
					}
				}
				
			}
			
			//如果拆分的金额没有匹配的组可以放，则放到最后组
			if(!isSum){
				//放置该金额到分组末尾
				GiftMoney specificGiftMoney = new GiftMoney();
				// Reached when no restricted entry fits within specificMoney, or when there are
				// none. The synthetic entry then goes after all restricted entries, for example
				// after 50 and 40 when specificMoney is 30, or first if specificList is empty.
				specificGiftMoney.setkMoney(specificMoney);
				specificGiftMoney.setSpecific(true);
				specificGiftMoney.setId(0);
				specificGiftMoney.setIsCanUse(1);
				if(KDisctMoney != 0){
					specificGiftMoney.setDefaultSelection(true);
				}
				
				totalGiftList.add(specificGiftMoney);
			}
			//将剩下的普通优惠金放到分组末尾
			totalGiftList.addAll(otherList);
			// Clearing the working lists does not empty the result, because totalGiftList already
			// holds its own references to the same GiftMoney objects.
			if(specificList!=null){
				specificList.clear();
			}
			if(otherList!=null){
				otherList.clear();
			}
			if(giftsList != null){
				giftsList.clear();
			}
		}else{
			// Without a split the parsed list is returned itself, and it is null when no array was
			// found or the array was empty.
			totalGiftList = giftsList;
		}
		
		return totalGiftList;
	}
	
	/**
	 * 获取当前团金信息额找到最大的一个优惠金
	 * @param giftMoneyList
	 * @return
	 */
	public static GiftMoney getMaxGiftMoney(List<GiftMoney> giftMoneyList){
		// Returns null for a null or empty list. A single entry is returned whatever its IsCanUse.
		// Otherwise the first entry is the starting candidate even if it is unusable, and a later
		// entry replaces it only when its amount is strictly larger and IsCanUse is exactly 1.
		GiftMoney giftMoney = null;
		if(giftMoneyList != null && (giftMoneyList == null || giftMoneyList.size() != 0)){
			if(giftMoneyList.size() != 1){
				giftMoney = giftMoneyList.get(0);
				for(int i=1;i<giftMoneyList.size(); i++){
					GiftMoney tempGiftMoney = giftMoneyList.get(i);
					// Strict comparison keeps the earlier entry on ties. Example: amounts 10, 25,
					// 25 (all usable) return the first 25. Amounts 10, 30 (IsCanUse 0), 20 return
					// 20.
					if(tempGiftMoney.getkMoney()>giftMoney.getkMoney() && tempGiftMoney.getIsCanUse()==1){
						giftMoney = tempGiftMoney;
					}
				}
			}else{
				giftMoney = giftMoneyList.get(0);
			}
		}
		return giftMoney;
	}
	
	
	/**
	 * 创建优惠金列表项页面
	 * @param giftList
	 * @return
	 */
	public static List<View> createGiftLayout(Context mContext,List<GiftMoney> giftList,int itemLayoutId,boolean isMoreView){
		// Returns null for a null or empty list, otherwise one inflated view per rendered entry,
		// in list order. The same GiftMoney-to-view rules appear in both builders below, so a
		// display change has to be made in all three places.
		List<View> viewList = null;
		if(giftList!=null && giftList.size()>0){
			viewList = new ArrayList<View>();
			int n = 1;
			// By default only the first entry is rendered, as a collapsed preview. With isMoreView
			// set, the whole list is rendered.
			if(isMoreView){
				n = giftList.size();
			}
			
			for(int i=0;i<n;i++){
				GiftMoney item = giftList.get(i);
				// Inflated without a parent, so the caller must attach each view. The layout must
				// contain every id looked up below, or the setters that follow throw
				// NullPointerException.
				View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
				
				ImageView giftmoneyicon = (ImageView) itemView.findViewById(R.id.giftmoneyicon);
				TextView giftmoneytitle = (TextView) itemView.findViewById(R.id.giftmoneytitle);
				TextView giftmoneystatustext = (TextView) itemView.findViewById(R.id.giftmoneystatustext);
				TextView giftpackagemoney = (TextView) itemView.findViewById(R.id.giftpackagemoney);
				ImageView priceprefix = (ImageView) itemView.findViewById(R.id.priceprefix);
				ImageView gifmineyswitch = (ImageView) itemView.findViewById(R.id.gifmineyswitch);
				TextView minusemoneytext = (TextView) itemView.findViewById(R.id.tvMinUseMoneyText);
				TextView giftremainday = (TextView) itemView.findViewById(R.id.giftremainday);
				
				minusemoneytext.setText(item.getMinUseMoneyText());
				
				//判断优惠金是否能使用
				if(item.getIsCanUse()==0){
					gifmineyswitch.setImageResource(R.drawable.giftmoney_no_use);
				}else{
					// The unchecked box is set first and then replaced by the state of isChecked.
					// Entries with IsCanUse 0 ignore isChecked and always show the not-usable
					// image.
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					if(item.isChecked()){
						//优惠金被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
					}else{
						//优惠金没有被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					}
				}
				
				//优惠金余额状态判断	
				if(1==item.getStatus()){
					// Status 1 uses the normal colours. Only this branch shows remaining days, and
					// it leaves giftremainday's text colour at the layout default.
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					// Validity 0 or below shows the date-limit text in parentheses. Validity 5
					// shows the left string, then "5", then the right string, concatenated without
					// separators.
					if(item.getValidity()<=0){
						giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
					}else{
						giftremainday.setText(mContext.getResources().getString(R.string.gift_money_remain_date_left_text)+item.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_right_text));
					}
					
				}else if(2==item.getStatus()){
					// Status 2 greys the item and labels it with the used text.
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_used_text)+")");
				}else  if(3==item.getStatus()){
					
					// Status 3 greys the item the same way and shows the date-limit text.
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
				}else if(4==item.getStatus()){		
					// Status 4 greys the item and shows the lock text. Any other status matches
					// none of these branches, so colours, prefix icon and remaining-day text keep
					// the layout defaults.
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_lock_text)+")");
				}
				
				// Set for every status, so the expiry line always shows the prefix string followed
				// by the date that DateUtil.getDate derives from ExpireTime.
				giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_to_text)+DateUtil.getDate(item.getExpireTime()));
				
				// The amount is formatted by RegValidatorUtils.subZeroAndDot before display.
				giftpackagemoney.setText(RegValidatorUtils.subZeroAndDot(item.getkMoney()));
				
				// Both limits must equal "*" to count as general. The null-safe "*".equals means a
				// missing limit counts as restricted. IsAdd only switches between the two icon
				// variants, and the title depends only on the limits.
				if("*".equals(item.getLimitForShopIds())&&"*".equals(item.getLimitForShopTypeIds())){
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
				}else{
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
				}
				viewList.add(itemView);
			}
		}
		return viewList;
	}
	
	
	
	/**
	 * 创建优惠金列表项页面
	 * @param item
	 * @return
	 */
	public static View createAppointedGiftLayout(Context mContext,GiftMoney item,int itemLayoutId){
			// Builds one view for a single entry with the same rules as createGiftLayout. It
			// always returns a view, and item must not be null.
			View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
				
				ImageView giftmoneyicon = (ImageView) itemView.findViewById(R.id.giftmoneyicon);
				TextView giftmoneytitle = (TextView) itemView.findViewById(R.id.giftmoneytitle);
				TextView giftmoneystatustext = (TextView) itemView.findViewById(R.id.giftmoneystatustext);
				TextView giftpackagemoney = (TextView) itemView.findViewById(R.id.giftpackagemoney);
				ImageView priceprefix = (ImageView) itemView.findViewById(R.id.priceprefix);
				ImageView gifmineyswitch = (ImageView) itemView.findViewById(R.id.gifmineyswitch);
				TextView minusemoneytext = (TextView) itemView.findViewById(R.id.tvMinUseMoneyText);
				TextView giftremainday = (TextView) itemView.findViewById(R.id.giftremainday);
				minusemoneytext.setText(item.getMinUseMoneyText());
				
				if(item.getIsCanUse()==0){
					gifmineyswitch.setImageResource(R.drawable.giftmoney_no_use);
				}else{
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					if(item.isChecked()){
						//优惠金被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
					}else{
						//优惠金没有被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					}
				}
				
				if(1==item.getStatus()){
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					if(item.getValidity()<=0){
						giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
					}else{
						giftremainday.setText(mContext.getResources().getString(R.string.gift_money_remain_date_left_text)+item.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_right_text));
					}
					
				}else if(2==item.getStatus()){
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_used_text)+")");
				}else  if(3==item.getStatus()){
					
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
				}else if(4==item.getStatus()){		
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_lock_text)+")");
				}
				
				giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_to_text)+DateUtil.getDate(item.getExpireTime()));
				
				giftpackagemoney.setText(RegValidatorUtils.subZeroAndDot(item.getkMoney()));
				
				if("*".equals(item.getLimitForShopIds())&&"*".equals(item.getLimitForShopTypeIds())){
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
				}else{
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
				}
				return itemView;
	}
	
	
	/**
	 * 创建优惠金列表项页面
	 * @param giftList
	 * @return
	 */
	public static List<View> createAppointedGiftLayoutCommon(Context mContext,List<GiftMoney> giftList,int itemLayoutId,int index){
		List<View> viewList = null;
		if(giftList!=null && giftList.size()>0){
			viewList = new ArrayList<View>();
			// Renders only the entry at index, which must be within the list bounds or List.get
			// throws IndexOutOfBoundsException. A null or empty list returns null, not an empty
			// list.
			GiftMoney item = giftList.get(index);
				View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
				
				ImageView giftmoneyicon = (ImageView) itemView.findViewById(R.id.giftmoneyicon);
				TextView giftmoneytitle = (TextView) itemView.findViewById(R.id.giftmoneytitle);
				TextView giftmoneystatustext = (TextView) itemView.findViewById(R.id.giftmoneystatustext);
				TextView giftpackagemoney = (TextView) itemView.findViewById(R.id.giftpackagemoney);
				ImageView priceprefix = (ImageView) itemView.findViewById(R.id.priceprefix);
				ImageView gifmineyswitch = (ImageView) itemView.findViewById(R.id.gifmineyswitch);
				TextView minusemoneytext = (TextView) itemView.findViewById(R.id.tvMinUseMoneyText);
				TextView giftremainday = (TextView) itemView.findViewById(R.id.giftremainday);
				
				minusemoneytext.setText(item.getMinUseMoneyText());
				
				if(item.getIsCanUse()==0){
					gifmineyswitch.setImageResource(R.drawable.giftmoney_no_use);
				}else{
					gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					if(item.isChecked()){
						//优惠金被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
					}else{
						//优惠金没有被选中
						gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
					}
				}
				
				if(1==item.getStatus()){
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
					priceprefix.setImageResource(R.drawable.money_back_list_signicon);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
					if(item.getValidity()<=0){
						giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
					}else{
						giftremainday.setText(mContext.getResources().getString(R.string.gift_money_remain_date_left_text)+item.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_right_text));
					}
					
				}else if(2==item.getStatus()){
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_used_text)+")");
				}else  if(3==item.getStatus()){
					
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_date_limit_text)+")");
				}else if(4==item.getStatus()){		
					giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
					giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					
					giftremainday.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
					giftremainday.setText("("+mContext.getResources().getString(R.string.gift_money_lock_text)+")");
				}
				
				giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_to_text)+DateUtil.getDate(item.getExpireTime()));
				
				giftpackagemoney.setText(RegValidatorUtils.subZeroAndDot(item.getkMoney()));
				
				if("*".equals(item.getLimitForShopIds())&&"*".equals(item.getLimitForShopTypeIds())){
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
				}else{
					if (item.isAdd()) {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
					}else {
						giftmoneyicon.setImageResource(R.drawable.gift_money_special);
					}
					giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
				}
				// The returned list always holds exactly one view when the input list is
				// non-empty.
				viewList.add(itemView);
			}
		return viewList;
	}
	
	
}
