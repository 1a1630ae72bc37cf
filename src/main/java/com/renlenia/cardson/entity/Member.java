/*
 * Member is a Serializable ORMLite entity for one logged-in member. Its @DatabaseField fields map
 * to table columns keyed by memberId. The plain fields (invite-share data, registration gift
 * amounts, lock state, current city) live only in memory and in Java serialization. Most methods
 * are plain accessors. getCurrentCity resolves a display city by trying the user's choice, then
 * the device location checked against the Area table through DBTool, then lastLoginCity, then the
 * default_city string. setHeadPic writes shared static paths in Constant, not fields of this
 * object.
 */
package com.renlenia.cardson.entity;

import android.content.Context;

import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.LocationTool;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

public class Member implements Serializable {

	@DatabaseField
	public int isAutoLogin;

	/**
	 * Primary key of the table, so each stored row is identified by this value and not by name or
	 * phone.
	 */
	@DatabaseField(id = true)
	private int memberId;

	/**
	 * Public and not persisted; reloading a member from the database resets it to false.
	 */
	public boolean isLock;

	@DatabaseField
	private String memberName;

	@DatabaseField
	private String code;

	@DatabaseField(defaultValue = "")
	private String gesturePassword;

	@DatabaseField
	private String lastLoginTime;

	@DatabaseField
	private String memberHeadPrefix;

	@DatabaseField
	private String memberSex;

	@DatabaseField
	private String memberBirthdayYear;

	@DatabaseField
	private String memberBirthdayMonth;

	/**
	 * Public as well as exposed through getMemberBitthdayDay, so it can be written without the
	 * setter.
	 */
	@DatabaseField
	public String memberBitthdayDay;

	@DatabaseField
	private String memberProvince;

	@DatabaseField
	private String memberCity;

	@DatabaseField
	private String memberEmail;

	@DatabaseField
	private int memberCardCount;

	@DatabaseField
	private String memberTelphone;

	@DatabaseField
	private String lastLoginCity;

	@DatabaseField
	private String lastLoginArea;

	/**
	 * Being an int, a badge flag that was never set reads 0, not null; the same holds for the
	 * other badge flags below.
	 */
	@DatabaseField
	// 页面或按钮角标标记是否显示 null:否 1：是
	private int tabCardCircle;

	@DatabaseField
	// 发现页面天天领红包按钮角标标记是否显示 null:否 1：是
	private int tabFunctionCircleGift;

	@DatabaseField
	// 发现页面好友返利按钮角标标记是否显示 null:否 1：是
	private int tabFunctionCircleReturn;

	@DatabaseField
	// 发现页面积分商城按钮角标标记是否显示 null:否 1：是
	private int tabShopCircle;

	@DatabaseField
	// 发现页面红包按钮角标标记是否显示 null:否 1：是
	private int tabFunctionCircle;

	@DatabaseField
	// 发现页面云购按钮角标标记是否显示 null:否 1：是
	private int tabMarketCircle;

	@DatabaseField
	// 付款页面上红包按钮角标标记是否显示 null:否 1：是
	private int giftMoneyCircle;

	// 当前城市（新位置信息）
	private String currentCity;

	/**
	 * When this is non-empty, getCurrentCity returns it unchanged and never consults the location.
	 */
	@DatabaseField
	// 当前手机登录用户选择的城市
	private String userSelectedCity;

	@DatabaseField
	// 当前手机登录用户选择的区域
	private String userSelectedArea;

	/**
	 * Stored as a double, so amounts carry binary floating-point rounding.
	 */
	@DatabaseField
	// 红包余额
	private double giftMoney;

	@DatabaseField
	// 返利余额
	private double returnMoney;

	/**
	 * The invite-share fields, isDisplayInviteFriends and the two registration gift amounts below
	 * are not persisted; they exist only while this object is held or serialized.
	 */
	private String invateSharePic;
	private String invateShareDesc;
	private String invateShareTitle;
	private String invateShareUrl;

	private int isDisplayInviteFriends;

	private double regShareGiftMoney;
	private double regInvitationGiftMoney;

	public double getRegShareGiftMoney() {
		return regShareGiftMoney;
	}

	public void setRegShareGiftMoney(double regShareGiftMoney) {
		this.regShareGiftMoney = regShareGiftMoney;
	}

	public double getRegInvitationGiftMoney() {
		return this.regInvitationGiftMoney;
	}

	public void setRegInvitationGiftMoney(double regInvitationGiftMoney) {
		this.regInvitationGiftMoney = regInvitationGiftMoney;
	}

	public int getIsDisplayInviteFriends() {
		return isDisplayInviteFriends;
	}

	public void setIsDisplayInviteFriends(int isDisplayInviteFriends) {
		this.isDisplayInviteFriends = isDisplayInviteFriends;
	}

	public String getInvateShareUrl() {
		return invateShareUrl;
	}

	public void setInvateShareUrl(String invateShareUrl) {
		this.invateShareUrl = invateShareUrl;
	}

	public String getInvateShareTitle() {
		return invateShareTitle;
	}

	public void setInvateShareTitle(String invateShareTitle) {
		this.invateShareTitle = invateShareTitle;
	}

	public String getInvateShareDesc() {
		return invateShareDesc;
	}

	public void setInvateShareDesc(String invateShareDesc) {
		this.invateShareDesc = invateShareDesc;
	}

	public String getInvateSharePic() {
		return invateSharePic;
	}

	public void setInvateSharePic(String invateSharePic) {
		this.invateSharePic = invateSharePic;
	}

	public int getTabFunctionCircleReturn() {
		return tabFunctionCircleReturn;
	}

	public void setTabFunctionCircleReturn(int tabFunctionCircleReturn) {
		this.tabFunctionCircleReturn = tabFunctionCircleReturn;
	}

	public double getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(double returnMoney) {
		this.returnMoney = returnMoney;
	}

	/**
	 * Declared among the methods but still a persisted column like the fields above.
	 */
	@DatabaseField
	private int returnCircle;

	public int getReturnCircle() {
		return returnCircle;
	}

	public void setReturnCircle(int returnCircle) {
		this.returnCircle = returnCircle;
	}

	public int getTabFunctionCircleGift() {
		return tabFunctionCircleGift;
	}

	public void setTabFunctionCircleGift(int tabFunctionCircleGift) {
		this.tabFunctionCircleGift = tabFunctionCircleGift;
	}

	public int getTabMarketCircle() {
		return tabMarketCircle;
	}

	public void setTabMarketCircle(int tabMarketCircle) {
		this.tabMarketCircle = tabMarketCircle;
	}

	/**
	 * Not persisted; like newMemberInDevice it is lost when the member is reloaded from the
	 * database.
	 */
	private boolean newRegister;

	public boolean isNewRegister() {
		return this.newRegister;
	}

	public void setNewRegister(boolean newRegister) {
		this.newRegister = newRegister;
	}

	private boolean newMemberInDevice;

	public boolean isNewMemberInDevice() {
		return this.newMemberInDevice;
	}

	public void setNewMemberInDevice(boolean newMemberInDevice) {
		this.newMemberInDevice = newMemberInDevice;
	}

	public int getGiftMoneyCircle() {
		return giftMoneyCircle;
	}

	public void setGiftMoneyCircle(int giftMoneyCircle) {
		this.giftMoneyCircle = giftMoneyCircle;
	}

	public int getTabShopCircle() {
		return tabShopCircle;
	}

	public void setTabShopCircle(int tabShopCircle) {
		this.tabShopCircle = tabShopCircle;
	}

	public int getTabCardCircle() {
		return tabCardCircle;
	}

	public void setTabCardCircle(int tabCardCircle) {
		this.tabCardCircle = tabCardCircle;
	}

	public int getTabFunctionCircle() {
		return tabFunctionCircle;
	}

	public void setTabFunctionCircle(int tabFunctionCircle) {
		this.tabFunctionCircle = tabFunctionCircle;
	}

	public double getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(double giftMoney) {
		this.giftMoney = giftMoney;
	}

	/**
	 * Returns "" for a missing area, while getUserSelectedCity can return null, so callers must
	 * handle the two differently.
	 */
	public String getUserSelectedArea() {
		return userSelectedArea == null ? "" : userSelectedArea;
	}

	public String getUserSelectedCity() {
		return userSelectedCity;
	}

	/**
	 * City and area are always replaced together; passing null for the area clears it.
	 */
	public void setUserSelected(String userSelectedCity, String userSelectedArea) {
		this.userSelectedCity = userSelectedCity;
		this.userSelectedArea = userSelectedArea;
	}

	public String getLastLoginArea() {
		return lastLoginArea;
	}

	public String getLastLoginCity() {
		return lastLoginCity;
	}

	/**
	 * Sets lastLoginCity from the current location. With no location or an empty city name,
	 * lastLoginCity keeps its previous value.
	 */
	public void setLastLoginCity(Context mContext) {

		// The suffix comes from a string resource, so it follows the device's locale.
		String delSuffix = mContext.getResources().getString(
				R.string.delsuffix_city);
		// The location singleton is asked twice, once to test for null and once to read the city.
		if (LocationTool.getInstance(mContext).getLocation() != null) {
			String city = LocationTool.getInstance(mContext).getLocation()
					.getCity();
			if (city != null && !"".equals(city)) {
				if (city.endsWith(delSuffix)) {
					// Drops exactly one trailing character once the name ends with the suffix.
					city = city.substring(0, city.length() - 1);
				}
				lastLoginCity = city;
			}
		}
	}

	// 如果用户重新选中了城市，那么currentCity为用户选中的城市名称，
	// 如果没有位置或定位失败且上次登录城市currentCity为上次登录城市名称
	public String getCurrentCity(Context mContext) {

		// The same one-character suffix trimming as setLastLoginCity is applied at each step
		// below.
		String delSuffix = mContext.getResources().getString(
				R.string.delsuffix_city);

		String city = null;
		// An empty string counts as no selection, so only a non-empty user choice skips the
		// location and fallback logic.
		if (this.userSelectedCity == null || "".equals(this.userSelectedCity)) {
			if (LocationTool.getInstance(mContext).getLocation() != null) {
				city = LocationTool.getInstance(mContext).getLocation()
						.getCity();
				if (city != null && !"".equals(city)) {
					try {
						// 去掉城市名的后缀
						if (city != null && city.endsWith(delSuffix)) {
							city = city.substring(0, city.length() - 1);
						}

						// A located city counts only if the Area table has rows under its trimmed
						// name; for example, a located name N plus suffix becomes N, and if no
						// Area is named N the result is default_city.
						List<Area> list = DBTool.getInstance()
								.getAreaListByAreaName(mContext, city);
						if (list == null || (list != null && list.size() == 0)) {
							// 定位到的城市不在区域表中，则显示默认城市
							city = mContext.getResources().getString(
									R.string.default_city);
						}
					} catch (SQLException e) {
						// A database error discards the located city, so control falls through to
						// lastLoginCity or default_city below.
						city = null;
					}
				}
			}

			// Reached with null or empty when there was no location, the location had no city
			// name, or the lookup failed; lastLoginCity is preferred over the default.
			if (city == null || "".equals(city)) {
				if (this.lastLoginCity != null && !"".equals(this.lastLoginCity))
					city = this.lastLoginCity;
				else
					// 显示默认城市
					city = mContext.getResources()
							.getString(R.string.default_city);
			}

			// 去掉城市名的后缀
			if (city != null && city.endsWith(delSuffix)) {
				// Trims a lastLoginCity loaded from the database or the default_city string. A
				// located name that still ends with the suffix after the first trim loses one more
				// character.
				city = city.substring(0, city.length() - 1);
			}
			// 显示默认城市
			if (city == null || "".equals(city)) {
				// Catches a name that consisted only of the suffix and became empty after
				// trimming.
				city = mContext.getResources().getString(R.string.default_city);
			}

		} else {
			city = this.userSelectedCity;
		}

		// The resolved name is kept in the unpersisted currentCity field and also returned; each
		// call recomputes it.
		this.currentCity = city;
		return currentCity;
	}

	public int getIsAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(int isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	/**
	 * This flag and the reminder and gesture-password flags below are persisted ints whose values
	 * are set only by callers.
	 */
	@DatabaseField
	private int wifiShowImageFlag;

	public int getWifiShowImageFlag() {
		return wifiShowImageFlag;
	}

	public void setWifiShowImageFlag(int flag) {
		this.wifiShowImageFlag = flag;
	}

	@DatabaseField
	private int messageReminderFlag;

	public int getMessageReminderFlag() {
		return messageReminderFlag;
	}

	public void setMessageReminderFlag(int flag) {
		this.messageReminderFlag = flag;
	}

	@DatabaseField
	private int appVersionReminderFlag;

	public int getAppVersionReminderFlag() {
		return appVersionReminderFlag;
	}

	public void setAppVersionReminderFlag(int flag) {
		this.appVersionReminderFlag = flag;
	}

	@DatabaseField
	private int gesturePasswordNoMarkFlag;

	public int getGesturePasswordNoMarkFlag() {
		return gesturePasswordNoMarkFlag;
	}

	public void setGesturePasswordNoMarkFlag(int flag) {
		this.gesturePasswordNoMarkFlag = flag;
	}

	@DatabaseField
	private int gesturePasswordFirstFlag;

	public int getGesturePasswordFirstFlag() {
		return gesturePasswordFirstFlag;
	}

	public void setGesturePasswordFirstFlag(int flag) {
		this.gesturePasswordFirstFlag = flag;
	}

	@DatabaseField
	private int gesturePasswordUsedFlag;

	public int getGesturePasswordUsedFlag() {
		return gesturePasswordUsedFlag;
	}

	public void setGesturePasswordUsedFlag(int flag) {
		this.gesturePasswordUsedFlag = flag;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * Not persisted, so a reloaded member reads 0 here until a caller sets it again.
	 */
	private int isSetPayPasswd;

	public int getIsSetPayPasswd() {
		return isSetPayPasswd;
	}

	public void setIsSetPayPasswd(int isSetPayPasswd) {
		this.isSetPayPasswd = isSetPayPasswd;
	}

	/**
	 * Public and persisted, also reachable through getEditTime and setEditTime.
	 */
	@DatabaseField
	public String editTime;

	/**
	 * long keeps ids larger than the int range.
	 */
	@DatabaseField
	private long payRecordMaxId; // 会员最后一次查看支付记录ID

	@DatabaseField
	private long messageMaxId; // 会员最后一次查看消息ID

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGesturePassword() {
		return gesturePassword;
	}

	public void setGesturePassword(String gesturePassword) {
		this.gesturePassword = gesturePassword;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getMemberHeadPrefix() {
		return memberHeadPrefix;
	}

	public void setMemberHeadPrefix(String memberHeadPrefix) {
		this.memberHeadPrefix = memberHeadPrefix;
	}

	public String getMemberSex() {
		return memberSex;
	}

	public void setMemberSex(String memberSex) {
		this.memberSex = memberSex;
	}

	public String getMemberBirthdayYear() {
		return memberBirthdayYear;
	}

	public void setMemberBirthdayYear(String memberBirthdayYear) {
		this.memberBirthdayYear = memberBirthdayYear;
	}

	public String getMemberBirthdayMonth() {
		return memberBirthdayMonth;
	}

	public void setMemberBirthdayMonth(String memberBirthdayMonth) {
		this.memberBirthdayMonth = memberBirthdayMonth;
	}

	public String getMemberBitthdayDay() {
		return memberBitthdayDay;
	}

	public void setMemberBitthdayDay(String memberBitthdayDay) {
		this.memberBitthdayDay = memberBitthdayDay;
	}

	public String getMemberProvince() {
		return memberProvince;
	}

	public void setMemberProvince(String memberProvince) {
		this.memberProvince = memberProvince;
	}

	public String getMemberEmail() {
		return memberEmail;
	}

	public void setMemberEmail(String memberEmail) {
		this.memberEmail = memberEmail;
	}

	public int getMemberCardCount() {
		return memberCardCount;
	}

	public void setMemberCardCount(int memberCardCount) {
		this.memberCardCount = memberCardCount;
	}

	public String getMemberTelphone() {
		return memberTelphone;
	}

	public void setMemberTelphone(String memberTelphone) {
		this.memberTelphone = memberTelphone;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public String getMemberCity() {
		return memberCity;
	}

	public void setMemberCity(String memberCity) {
		this.memberCity = memberCity;
	}

	public long getPayRecordMaxId() {
		return payRecordMaxId;
	}

	public void setPayRecordMaxId(long payRecordMaxId) {
		this.payRecordMaxId = payRecordMaxId;
	}

	public long getMessageMaxId() {
		return messageMaxId;
	}

	public void setMessageMaxId(long messageMaxId) {
		this.messageMaxId = messageMaxId;
	}

	/**
	 * Writes the shared Constant head paths rather than a field of this member, so the last call
	 * wins for the whole app. The small path keeps the full name and repeats the extension, e.g.
	 * "img/a.jpg" gives "img/a.jpg" + SMALL_HEAD_SUFFIX + ".jpg"; a headPath without a '.' gets
	 * no extension repeated. Null or empty clears both paths.
	 */
	public void setHeadPic(String headPath) {
		if (headPath != null && !"".equals(headPath)) {
			Constant.largeHeadPath = headPath;
			// lastIndexOf picks the last dot, so "a.b.png" repeats only ".png". A dot in a
			// directory name with none in the file name repeats from that dot, so "d.v/f" gives
			// "d.v/f" + SMALL_HEAD_SUFFIX + ".v/f".
			Constant.smallHeadPath = headPath + Constant.SMALL_HEAD_SUFFIX
					+ headPath.substring(headPath.lastIndexOf(".") < 0 ? headPath.length() : headPath.lastIndexOf("."),
							headPath.length());
		} else {
			Constant.largeHeadPath = null;
			Constant.smallHeadPath = null;
		}
	}
}
