/*
 * Keeps the app's local SQLite data: it puts the bundled database file in place and reads and
 * writes rows through ORMLite DAOs. A single shared instance is handed out by getInstance. It
 * works with two databases: the main one reached through DatabaseHelper, and a second one reached
 * through DatabaseHelperTemp by the methods whose names end in Temp. copyDatabase and
 * copyDatabaseTemp both fill their file from the same raw resource, and only when that file is
 * absent; removeCardsOnDBTemp deletes the temp file again. saveOrUpdateMember fills the shared
 * static Constant.member from a server JSON response and then inserts or updates it. Most
 * shop-type and area reads return only rows whose isUsed column equals 1.
 */
package com.renlenia.cardson.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.FavouriteShop;
import com.renlenia.cardson.entity.LimitedAction;
import com.renlenia.cardson.entity.MaybeLike;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.entity.MessageRecommend;
import com.renlenia.cardson.entity.MessageSystem;
import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.entity.SearchHistory;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.StringUtil;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBTool {

	/**
	 * Environment.getDataDirectory() is normally "/data", so the folder built from this prefix is
	 * "/data/data/<package>/databases/", where Context.getDatabasePath puts cardson.db; the copy
	 * methods and the existence checks use that folder.
	 */
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath();
	/**
	 * File name of the main database; its parent folder, from Context.getDatabasePath, also holds
	 * the temp file.
	 */
	private static final String DATABASE_NAME = "cardson.db";
	/**
	 * File name of the second database copy, created beside the main file in the same folder.
	 */
	private static final String DATABASE_TEMP_NAME = "cardsontemp.db";
	/**
	 * Chunk size in bytes for copying the raw resource; the last chunk may be shorter, and only
	 * the bytes actually read are written.
	 */
	private static final int BUFFER_SIZE = 4000;
	private static final String DATABASE_CONSTANT = "databases";
	/**
	 * The shared instance, created on the first getInstance call.
	 */
	private static DBTool dbTool;

	/**
	 * Checks only whether the file exists, so a zero-length file still counts as present and
	 * copyDatabase will not overwrite it. Calling getDBFilePath here also creates the databases
	 * folder if it is missing.
	 */
	public boolean isDatabaseExist(Context mContext) {
		boolean isHave = false;
		File dbFile = new File(getDBFilePath(mContext));
		if (dbFile.exists()) {
			new File(getDBFilePath(mContext)).length();
			isHave = true;
		}
		return isHave;
	}

	/**
	 * Same check as isDatabaseExist, applied to cardsontemp.db, which copyDatabaseTemp relies on
	 * to skip the copy.
	 */
	public boolean isDatabaseTempExist(Context mContext) {
		boolean isHave = false;
		File dbFile = new File(getDBFilePathTemp(mContext));
		if (dbFile.exists()) {
			new File(getDBFilePathTemp(mContext)).length();
			isHave = true;
		}
		return isHave;
	}

	private DBTool() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * private constructor forces all callers through here.
	 */
	public static DBTool getInstance() {
		if (dbTool == null) {
			dbTool = new DBTool();
		}
		return dbTool;
	}

	/**
	 * Besides returning the path, this creates the databases folder with mkdirs when it does not
	 * exist yet, so FileOutputStream in the copy methods can create the file.
	 */
	public String getDBFilePath(Context mContext) {
		// The folder where the database helper opens cardson.db; on a device it is
		// DB_PATH/<package>/databases/.
		String folderPath = mContext.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
		File file = new File(folderPath);
		if (!(file.exists())) {
			file.mkdirs();
		}
		String filePath = folderPath + DATABASE_NAME;
		return filePath;
	}

	/**
	 * Builds the folder from DATABASE_NAME rather than the temp name on purpose, so both files
	 * share one folder; only the file name at the end differs.
	 */
	public String getDBFilePathTemp(Context mContext) {
		// The folder where the database helper opens cardson.db; on a device it is
		// DB_PATH/<package>/databases/.
		String folderPath = mContext.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
		File file = new File(folderPath);
		if (!(file.exists())) {
			file.mkdirs();
		}
		String filePath = folderPath + DATABASE_TEMP_NAME;
		return filePath;
	}

	// Copies the bundled database from the raw resources if it is not there yet.
	public void copyDatabase(Context mContext) {

		InputStream in = null;
		FileOutputStream out = null;
		try {
			String dbName = getDBFilePath(mContext);
			// The copy runs only when no file is present; an existing database, including one
			// already changed by the app, is never replaced.
			if (!isDatabaseExist(mContext)) {
				in = mContext.getResources().openRawResource(R.raw.cardson);
				out = new FileOutputStream(dbName);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at the end of the resource, which stops the loop; each chunk
				// writes exactly count bytes.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// Deletes a partly written file after a read or write failure, so isDatabaseExist
			// reports false and the next call copies again from the start.
			new File(getDBFilePath(mContext)).delete();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Copies the same raw resource into cardsontemp.db when that file is missing, with the same
	 * chunked loop and stream closing as copyDatabase.
	 */
	public void copyDatabaseTemp(Context mContext) {

		InputStream in = null;
		FileOutputStream out = null;
		try {
			String dbName = getDBFilePathTemp(mContext);
			if (!isDatabaseTempExist(mContext)) {
				in = mContext.getResources().openRawResource(R.raw.cardson);
				out = new FileOutputStream(dbName);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Merges a server login response into Constant.member and persists it. The keys Mobile, ID and
	 * CheckCode under "member" are required: JSONObject.get throws JSONException when one is
	 * missing. Every other field is copied only when its key is present, so a missing key keeps
	 * the value already held in Constant.member.
	 */
	public void saveOrUpdateMember(JSONObject response, Context mContext)
			throws JSONException {
		// Throws JSONException when the response has no "member" object, before Constant.member is
		// changed.
		JSONObject memberJSONObj = response.getJSONObject("member");

		Constant.member
				.setMemberTelphone(StringUtil.nullToString(memberJSONObj
						.get("Mobile")));
		Constant.member.setMemberId(StringUtil.nullToNumber(memberJSONObj
				.get("ID")));
		Constant.member.setCode(StringUtil.nullToString(memberJSONObj
				.get("CheckCode")));

		// The four invate_share keys are read from the top-level response, not from the member
		// object.
		if (response.has("invate_share_pic")) {
			Constant.member.setInvateSharePic(StringUtil
					.nullToString(response.get("invate_share_pic")));
		}

		if (response.has("invate_share_url")) {
			Constant.member.setInvateShareUrl(StringUtil
					.nullToString(response.get("invate_share_url")));
		}

		if (response.has("invate_share_title")) {
			Constant.member.setInvateShareTitle(StringUtil
					.nullToString(response.get("invate_share_title")));
		}

		if (response.has("invate_share_desc")) {
			Constant.member.setInvateShareDesc(StringUtil
					.nullToString(response.get("invate_share_desc")));
		}

		if (memberJSONObj.has("Sex")) {
			Constant.member.setMemberSex(StringUtil.nullToString(memberJSONObj
					.get("Sex")));
		}

		if (memberJSONObj.has("Name")) {
			Constant.member.setMemberName(StringUtil
					.nullToString(memberJSONObj.get("Name")));
		}

		if (memberJSONObj.has("Email")) {
			Constant.member.setMemberEmail(StringUtil
					.nullToString(memberJSONObj.get("Email")));
		}

		if (memberJSONObj.has("IsLock")) {
			Constant.member.setLock(StringUtil.nullToBoolean(memberJSONObj
					.get("IsLock")));
		}

		if (memberJSONObj.has("Birthday_Year")) {
			Constant.member.setMemberBirthdayYear(StringUtil
					.nullToString(memberJSONObj.get("Birthday_Year")));
		}

		if (memberJSONObj.has("Birthday_Month")) {
			Constant.member.setMemberBirthdayMonth(StringUtil
					.nullToString(memberJSONObj.get("Birthday_Month")));
		}

		if (memberJSONObj.has("Birthday_Day")) {
			Constant.member.setMemberBitthdayDay(StringUtil
					.nullToString(memberJSONObj.get("Birthday_Day")));
		}

		if (memberJSONObj.has("Area_Province")) {
			Constant.member.setMemberProvince(StringUtil
					.nullToString(memberJSONObj.get("Area_Province")));
		}

		if (memberJSONObj.has("Area_City")) {
			Constant.member.setMemberCity(StringUtil
					.nullToString(memberJSONObj.get("Area_City")));
		}

		if (memberJSONObj.has("IsSetPayPasswd")) {
			Constant.member.setIsSetPayPasswd(StringUtil
					.nullToNumber(memberJSONObj.get("IsSetPayPasswd")));
		}

		// The value from JSONPicUtil.getHeadPic is stored as the head prefix first, and HeadPic is
		// then set from that stored prefix, so both fields hold the same string.
		if (memberJSONObj.has("HeadPic")) {
			Constant.member.setMemberHeadPrefix(JSONPicUtil.getHeadPic(StringUtil.nullToString(memberJSONObj.get("HeadPic"))));
			Constant.member.setHeadPic(StringUtil.nullToString(Constant.member.getMemberHeadPrefix()));
		}

		if (memberJSONObj.has("ShangCiLoginTime")) {
			Constant.member.setLastLoginTime(StringUtil
					.nullToString(memberJSONObj.get("ShangCiLoginTime")));
		}

		// For a new registration, or a member new on this device, the stored return money is reset
		// to 0 before it is compared with the "record" value below.
		if (Constant.member.isNewRegister() || Constant.member.isNewMemberInDevice()) {
			Constant.member.setReturnMoney(0);
		}

		// Sets the return indicator flags. Example: a known member with stored return money 10.0
		// and CarriedMoney 12.5 gets both flags set to 1; with CarriedMoney 10.0 both are set to
		// 0. New members always get 0. When "record" is absent, both flags are cleared and the
		// stored amount is kept.
		if (response.has("record")) {
			double returnMoneyNew = StringUtil.nullToDouble(response.getJSONObject("record").get("CarriedMoney"));
			if (Constant.member.isNewRegister() || Constant.member.isNewMemberInDevice()) {
				Constant.member.setReturnCircle(0);
				Constant.member.setTabFunctionCircleReturn(0);
			} else {
				if (returnMoneyNew != Constant.member.getReturnMoney()) {
					Constant.member.setReturnCircle(1);
					Constant.member.setTabFunctionCircleReturn(1);
				} else {
					Constant.member.setReturnCircle(0);
					Constant.member.setTabFunctionCircleReturn(0);
				}
			}
			Constant.member.setReturnMoney(returnMoneyNew);
		} else {
			Constant.member.setReturnCircle(0);
			Constant.member.setTabFunctionCircleReturn(0);
		}

		// Unlike the return flags, the gift flags are only ever set to 1 here and never cleared.
		// Example: a new registration with giftmoney 5 sets both flags; a member new on this
		// device gets no flag change, though its gift amount is still updated.
		if (response.has("giftmoney")) {
			double giftMoneyNew = StringUtil.nullToDouble(response.get("giftmoney"));
			if (Constant.member.isNewRegister()) {
				if (giftMoneyNew > 0) {
					Constant.member.setGiftMoneyCircle(1);
					Constant.member.setTabFunctionCircleGift(1);
				}
			} else if (!Constant.member.isNewMemberInDevice()) {
				if(giftMoneyNew != Constant.member.getGiftMoney()) {
					Constant.member.setGiftMoneyCircle(1);
					Constant.member.setTabFunctionCircleGift(1);
				}
			}
			Constant.member.setGiftMoney(giftMoneyNew);
		}
		// Called after all JSON fields are merged, so it sees the final member state; what it
		// stores depends on setLastLoginCity, which is not shown.
		Constant.member.setLastLoginCity(mContext);

		// This zero-padded, year-first format sorts the same way as text and as time, which
		// getLastedLoginMember relies on when it orders by editTime desc.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Constant.member.setEditTime(df.format(new Date()));
		try {
			// getInt throws JSONException when ID is not numeric; that exception is not caught by
			// the SQLException handler below.
			Member member = DatabaseHelper.getDBHelper(mContext)
					.getMemberDao()
					.queryForId(new Integer(memberJSONObj.getInt("ID")));
			// A member not yet stored locally gets default gesture, reminder and auto-login
			// settings and an empty city and area selection before its row is created.
			if (member == null) {
				Constant.member.setGesturePassword("");
				Constant.member.setGesturePasswordFirstFlag(1);
				Constant.member.setGesturePasswordUsedFlag(0);
				Constant.member.setGesturePasswordNoMarkFlag(0);
				Constant.member.setWifiShowImageFlag(0);
				Constant.member.setMessageReminderFlag(1);
				Constant.member.setAppVersionReminderFlag(1);
				Constant.member.setIsAutoLogin(1);
				Constant.member.setUserSelected(null, null);
				DatabaseHelper.getDBHelper(mContext).getMemberDao()
						.create(Constant.member);
			} else {
				// An existing row keeps the city and area the user selected earlier; the remaining
				// fields come from Constant.member and overwrite the stored row.
				Constant.member.setUserSelected(member.getUserSelectedCity(), member.getUserSelectedArea());
				DatabaseHelper.getDBHelper(mContext).getMemberDao()
						.update(Constant.member);
			}
		} catch (SQLException e) {
			// A database failure here is only printed, so the caller sees a normal return even
			// though the row may not have been saved.
			e.printStackTrace();
		}
	}

	/**
	 * createOrUpdate inserts the member when no row has its id and updates it otherwise.
	 */
	public void updateMember(Member member, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMemberDao().createOrUpdate(member);
	}

	/**
	 * Inserts or updates by the card's id through createOrUpdate.
	 */
	public void saveOrUpdateMemberCard(MemberCard memberCard, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMemberCardDao()
				.createOrUpdate(memberCard);
	}

	/**
	 * Inserts or updates a single shop type by its id; for many rows, saveOrUpdateShopTypeBanch
	 * groups the writes under one savepoint.
	 */
	public void saveOrUpdateShopType(ShopType shopType, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getShopTypeDao()
				.createOrUpdate(shopType);
	}

	/**
	 * Inserts or updates a single area by its id.
	 */
	public void saveOrUpdateArea(Area area, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getAreaDao().createOrUpdate(area);
	}
	
	// Writes all areas inside one savepoint; rolls back if the batch itself fails.
	public void saveOrUpdateAreaBanch(List<Area> areaList, Context mContext)
			throws SQLException {
		String pointName = "pointNameArea";
		AndroidDatabaseConnection conn = null;
		Savepoint savepoint = null;
		try {
			// Opens a connection on the helper's writable database so that a savepoint can be set
			// and committed around the loop.
			conn = new AndroidDatabaseConnection(DatabaseHelper.getDBHelper(mContext).getWritableDatabase(), true);
			// Auto-commit is switched off before the writes and switched back on after the try
			// block, whether the batch committed or rolled back.
			DatabaseHelper.getDBHelper(mContext).getAreaDao().setAutoCommit(false);
			savepoint = conn.setSavePoint(pointName);
			for (Area area : areaList) {
				// A failing row is logged and skipped, so one bad Area does not stop the others.
				// The outer catch therefore sees only failures from setting the savepoint or
				// committing.
				try {
					DatabaseHelper.getDBHelper(mContext).getAreaDao().createOrUpdate(area);
				} catch (SQLException e) {
					Log.d("DBTool", "<!=============updateAreaTable===========SQLException============>");
				} catch (Exception e) {
					Log.d("DBTool", "<!=============updateAreaTable===========Exception================>");
				}
			}
			// Committing the savepoint makes all the successful createOrUpdate calls permanent
			// together.
			conn.commit(savepoint);
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback(savepoint);
				} catch (SQLException se) {
					Log.e("DBTool", "<!===updateAreaTable++rollback=SQLException===>", se);
				}
			}
		}
		DatabaseHelper.getDBHelper(mContext).getAreaDao().setAutoCommit(true);
	}
	
	/**
	 * Same savepoint batch as saveOrUpdateAreaBanch, applied to ShopType rows with its own
	 * savepoint name.
	 */
	public void saveOrUpdateShopTypeBanch(List<ShopType> shopTypeList, Context mContext)
			throws SQLException {
		String pointName = "pointNameShopType";
		AndroidDatabaseConnection conn = null;
		Savepoint savepoint = null;
		try {
			conn = new AndroidDatabaseConnection(DatabaseHelper.getDBHelper(mContext).getWritableDatabase(), true);
			DatabaseHelper.getDBHelper(mContext).getShopTypeDao().setAutoCommit(false);
			savepoint = conn.setSavePoint(pointName);
			for (ShopType shopType : shopTypeList) {
				try {
					DatabaseHelper.getDBHelper(mContext).getShopTypeDao().createOrUpdate(shopType);
				} catch (SQLException e) {
					Log.d("DBTool", "<!=============updateShopTypeTable===========SQLException============>");
				} catch (Exception e) {
					Log.d("DBTool", "<!=============updateShopTypeTable===========Exception================>");
				}
			}
			conn.commit(savepoint);
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback(savepoint);
				} catch (SQLException se) {
					Log.e("DBTool", "<!===updateShopTypeTable++rollback=SQLException===>", se);
				}
			}
		}
		DatabaseHelper.getDBHelper(mContext).getShopTypeDao().setAutoCommit(true);
	}

	/**
	 * Returns at most 7 used children of parentId, highest shopOrder first and lower shopTypeId
	 * first among ties.
	 */
	public List<ShopType> getShopTypeListByParentId(Context mContext,
			int parentId) throws SQLException {
		QueryBuilder<ShopType, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getShopTypeDao().queryBuilder();
		qb.where().eq("parentId", parentId).and().eq("isUsed", 1);
		qb.orderByRaw("shopOrder desc");
		qb.orderByRaw("shopTypeId asc");
		qb.limit(7l);
		PreparedQuery<ShopType> preparedQuery = qb.prepare();
		List<ShopType> shopTypeList = DatabaseHelper.getDBHelper(mContext)
				.getShopTypeDao().query(preparedQuery);
		return shopTypeList;
	}

	/**
	 * Same filter and order as getShopTypeListByParentId, but with no row limit.
	 */
	public List<ShopType> getChildListByParentId(Context mContext, int parentId)
			throws SQLException {
		QueryBuilder<ShopType, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getShopTypeDao().queryBuilder();
		qb.where().eq("parentId", parentId).and().eq("isUsed", 1);
		qb.orderByRaw("shopOrder desc");
		qb.orderByRaw("shopTypeId asc");
		PreparedQuery<ShopType> preparedQuery = qb.prepare();
		List<ShopType> shopTypeList = DatabaseHelper.getDBHelper(mContext)
				.getShopTypeDao().query(preparedQuery);
		return shopTypeList;
	}

	/**
	 * All used shop types from the main database, in shopOrder desc then shopTypeId asc order.
	 */
	public List<ShopType> getShopTypeList(Context mContext) throws SQLException {
		QueryBuilder<ShopType, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getShopTypeDao().queryBuilder();
		qb.where().eq("isUsed", 1);
		qb.orderByRaw("shopOrder desc");
		qb.orderByRaw("shopTypeId asc");
		PreparedQuery<ShopType> preparedQuery = qb.prepare();
		List<ShopType> shopTypeList = DatabaseHelper.getDBHelper(mContext)
				.getShopTypeDao().query(preparedQuery);
		return shopTypeList;
	}

	/**
	 * Same query as getShopTypeList, but run against the database reached through
	 * DatabaseHelperTemp.
	 */
	public List<ShopType> getShopTypeListTemp(Context mContext)
			throws SQLException {
		QueryBuilder<ShopType, Integer> qb = DatabaseHelperTemp
				.getDBHelper(mContext).getShopTypeDao().queryBuilder();
		qb.where().eq("isUsed", 1);
		qb.orderByRaw("shopOrder desc");
		qb.orderByRaw("shopTypeId asc");
		PreparedQuery<ShopType> preparedQuery = qb.prepare();
		List<ShopType> shopTypeList = DatabaseHelperTemp.getDBHelper(mContext)
				.getShopTypeDao().query(preparedQuery);
		return shopTypeList;
	}

	/**
	 * Returns every LimitedAction row with no filter or ordering, so the order is whatever the
	 * database yields.
	 */
	public List<LimitedAction> getLimitedActionList(Context mContext)
			throws SQLException {
		List<LimitedAction> limitedActionList = DatabaseHelper
				.getDBHelper(mContext).getLimitedActionDao().queryForAll();
		return limitedActionList;
	}

	/**
	 * All three columns must match; there is no isUsed filter or ordering on this table.
	 */
	public List<MaybeLike> getMaybeLikeList(Context mContext, int provinceId,
			int cityId, int memberId) throws SQLException {
		QueryBuilder<MaybeLike, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMaybeLikeDao().queryBuilder();
		Where<MaybeLike, Integer> where = qb.where().eq("provinceId", provinceId);
		where.and().eq("cityId", cityId);
		where.and().eq("memberId", memberId);
		PreparedQuery<MaybeLike> preparedQuery = qb.prepare();
		List<MaybeLike> maybeLikeList = DatabaseHelper.getDBHelper(mContext)
				.getMaybeLikeDao().query(preparedQuery);
		return maybeLikeList;
	}

	/**
	 * Used areas directly under parentId, with no ordering applied.
	 */
	public List<Area> getAreaListByParentId(Context mContext, int parentId)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getAreaDao().queryBuilder();
		qb.where().eq("parentId", parentId).and().eq("isUsed", 1);
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao()
				.query(preparedQuery);
		return areaList;
	}

	/**
	 * Exact, case-sensitive match on areaName; rows with the higher parentId come first when
	 * several areas share a name.
	 */
	public List<Area> getAreaListByAreaName(Context mContext, String areaName)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getAreaDao().queryBuilder();
		qb.where().eq("areaName", areaName).and().eq("isUsed", 1);
		qb.orderByRaw("parentId desc");
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao()
				.query(preparedQuery);
		return areaList;
	}
	
	/**
	 * Narrows the name lookup to one parent, so one name can resolve differently under different
	 * parents.
	 */
	public List<Area> getAreaListByAreaName(Context mContext, String areaName, int parentId)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getAreaDao().queryBuilder();
		qb.where().eq("areaName", areaName).and().eq("parentId", parentId).and().eq("isUsed", 1);
		qb.orderByRaw("parentId desc");
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao()
				.query(preparedQuery);
		return areaList;
	}

	/**
	 * Returns a list although it filters on areaId; it is empty when the area is missing or
	 * unused.
	 */
	public List<Area> getAreaListByAreaId(Context mContext, int areaId)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getAreaDao().queryBuilder();
		qb.where().eq("areaId", areaId).and().eq("isUsed", 1);
		qb.orderByRaw("parentId desc");
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao()
				.query(preparedQuery);
		return areaList;
	}
	
	/**
	 * Every used area in the main database, unordered.
	 */
	public List<Area> getArea(Context mContext)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getAreaDao().queryBuilder();
		qb.where().eq("isUsed", 1);
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao()
				.query(preparedQuery);
		return areaList;
	}
	
	/**
	 * Every used area from the temp helper's database, for comparison with or import into the main
	 * data.
	 */
	public List<Area> getAreaTemp(Context mContext)
			throws SQLException {
		QueryBuilder<Area, Integer> qb = DatabaseHelperTemp
				.getDBHelper(mContext).getAreaDao().queryBuilder();
		qb.where().eq("isUsed", 1);
		PreparedQuery<Area> preparedQuery = qb.prepare();
		List<Area> areaList = DatabaseHelperTemp.getDBHelper(mContext)
				.getAreaDao().query(preparedQuery);
		return areaList;
	}

	/**
	 * Picks the member whose editTime text is greatest, that is, the most recent save by
	 * saveOrUpdateMember; returns null when the table is empty.
	 */
	public Member getLastedLoginMember(Context mContext) throws SQLException {
		Member member = null;
		QueryBuilder<Member, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getMemberDao().queryBuilder();
		qb.orderByRaw("editTime desc").limit(1L);
		List<Member> list = qb.query();
		if (list != null && list.size() > 0) {
			member = list.get(0);
		}
		return member;
	}
	
	/**
	 * When several rows share the phone number, the one with the latest editTime is returned; null
	 * when none match.
	 */
	public Member getGuestMember(Context mContext, String phone) throws SQLException {
		Member member = null;
		QueryBuilder<Member, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getMemberDao().queryBuilder();
		qb.where().eq("memberTelphone", phone);
		qb.orderByRaw("editTime desc").limit(1L);
		List<Member> list = qb.query();
		if (list != null && list.size() > 0) {
			member = list.get(0);
		}
		return member;
	}
	
	/**
	 * Same lookup as getGuestMember, run through DatabaseHelperTemp.
	 */
	public Member getGuestMemberTemp(Context mContext, String phone) throws SQLException {
		Member member = null;
		QueryBuilder<Member, Integer> qb = DatabaseHelperTemp.getDBHelper(mContext)
				.getMemberDao().queryBuilder();
		qb.where().eq("memberTelphone", phone);
		qb.orderByRaw("editTime desc").limit(1L);
		List<Member> list = qb.query();
		if (list != null && list.size() > 0) {
			member = list.get(0);
		}
		return member;
	}
	
	/**
	 * Returns one matching member without ordering, so when several rows share the phone the row
	 * returned is not defined.
	 */
	public Member getMemberByPhone(Context mContext, String phone) throws SQLException {
		Member member = null;
		QueryBuilder<Member, Integer> qb = DatabaseHelper.getDBHelper(mContext)
				.getMemberDao().queryBuilder();
		qb.where().eq("memberTelphone", phone);
		qb.limit(1L);
		List<Member> list = qb.query();
		if (list != null && list.size() > 0) {
			member = list.get(0);
		}
		return member;
	}

	// Loads the bundled asset icon for the shop type and stores it as PNG bytes.
	public void pushBitmapToDB(Context mContext, ShopType shopType) {
		try {
			String url = shopType.getPicUrl();
			if (url != null && !"".equals(url)) {
				// Takes the text after the last slash. Example: "img/shop/food" gives
				// "food.189.png" after the suffix is added, and loads "shoptype/food.189.png". A
				// URL ending in a slash gives just ".189.png".
				String imageFile = url.substring(url.lastIndexOf("/") + 1,
						url.length());
				imageFile += ".189.png";
				Bitmap bitmap = BitmapUtil.getBitmapFromAssetsFile(mContext,
						"shoptype/" + imageFile);
				
				// When no asset bitmap is found, the row is left unchanged; any exception,
				// including one from update, is only printed.
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect on the bytes
					// stored in pic.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					shopType.setPic(baos.toByteArray());
					DatabaseHelper.getDBHelper(mContext).getShopTypeDao().update(shopType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * createIfNotExists inserts only when no row has this id; an existing row is left unchanged.
	 */
	public void saveOrUpdateSearchHistory(SearchHistory searchHistory,
			Context mContext) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getSearchHistoryDao()
				.createIfNotExists(searchHistory);
	}

	/**
	 * All search history, newest searchTime first.
	 */
	public List<SearchHistory> getAllSearchHistory(Context mContext)
			throws SQLException {
		QueryBuilder<SearchHistory, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getSearchHistoryDao().queryBuilder();
		qb.orderByRaw("searchTime desc");
		return qb.query();
	}

	/**
	 * Deletes the given rows by their ids; rows not in the table are ignored by the DAO.
	 */
	public void deleteSearchHistory(List<SearchHistory> searchHistoryList,
			Context mContext) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getSearchHistoryDao()
				.delete(searchHistoryList);
	}
	
	/**
	 * Deletes row by row without a transaction; a failing row is logged and the loop continues, so
	 * some rows may remain afterwards.
	 */
	public void deleteAllArea(Context mContext) throws SQLException {
		List<Area> areaList = DatabaseHelper.getDBHelper(mContext).getAreaDao().queryForAll();
		for (int i = 0; i < areaList.size(); i++) {
			try {
				DatabaseHelper.getDBHelper(mContext).getAreaDao().delete(areaList.get(i));
			} catch (Exception e) {
        		Log.e("DBTool", ">>>deleteAllArea error");
			}
		}
	}
	
	/**
	 * Row-by-row delete like deleteAllArea; queryForAll can still throw SQLException to the caller
	 * before any delete runs.
	 */
	public void deleteAllShopType(Context mContext) throws SQLException {
		List<ShopType> shopTypeList = DatabaseHelper.getDBHelper(mContext).getShopTypeDao().queryForAll();
		for (int i = 0; i < shopTypeList.size(); i++) {
			try {
				DatabaseHelper.getDBHelper(mContext).getShopTypeDao().delete(shopTypeList.get(i));
			} catch (Exception e) {
        		Log.e("DBTool", ">>>deleteAllShopType error");
			}
		}
	}

	/**
	 * Exact match on searchContent; callers can use an empty result to decide whether to add a new
	 * entry.
	 */
	public List<SearchHistory> getSearchHistoryByKeyWord(Context mContext,
			String key) throws SQLException {
		QueryBuilder<SearchHistory, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getSearchHistoryDao().queryBuilder();
		qb.where().eq("searchContent", key);
		PreparedQuery<SearchHistory> preparedQuery = qb.prepare();
		List<SearchHistory> list = DatabaseHelper.getDBHelper(mContext)
				.getSearchHistoryDao().query(preparedQuery);
		return list;
	}

	/**
	 * Returns the first match for the member and shop pair, or null when there is none.
	 */
	public FavouriteShop getFavouriteShop(Context mContext, int memberId, int shopId)
			throws SQLException {
		QueryBuilder<FavouriteShop, Long> qb = DatabaseHelper
				.getDBHelper(mContext).getFavouriteShopDao().queryBuilder();
		qb.where().eq("memberId", memberId).and().eq("shopId", shopId);
		PreparedQuery<FavouriteShop> preparedQuery = qb.prepare();
		List<FavouriteShop> favouriteShopList = DatabaseHelper.getDBHelper(
				mContext).getFavouriteShopDao().query(preparedQuery);
		return favouriteShopList != null && favouriteShopList.size() > 0 ? favouriteShopList
				.get(0) : null;
	}

	/**
	 * Inserts only when no row has this id.
	 */
	public void saveFavouriteShop(FavouriteShop favouriteShop, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getFavouriteShopDao()
				.createIfNotExists(favouriteShop);
	}

	/**
	 * Deletes by primary key; an id that does not exist deletes nothing.
	 */
	public void deleteFavouriteShop(long id, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getFavouriteShopDao()
				.deleteById(id);
	}

	/**
	 * Looks up by primary key using the shopId argument; returns null when no row has that key.
	 */
	public FavouriteCard getFavouriteCard(Context mContext, Long shopId)
			throws SQLException {
		return DatabaseHelper.getDBHelper(mContext).getFavouriteCardDao()
				.queryForId(shopId);
	}

	/**
	 * Inserts only when no row has this id; an existing card stays unchanged.
	 */
	public void saveFavouriteShopCard(FavouriteCard favouriteShopCard,
			Context mContext) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getFavouriteCardDao()
				.createIfNotExists(favouriteShopCard);
	}

	/**
	 * Removes the row with this primary key; nothing happens when it is absent.
	 */
	public void deleteFavouriteCard(Long id, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getFavouriteCardDao()
				.deleteById(id);

	}

	/**
	 * All cards stored for the member, unordered.
	 */
	public List<MemberCard> getMemberCardList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MemberCard, Long> qb = DatabaseHelper
				.getDBHelper(mContext).getMemberCardDao().queryBuilder();
		qb.where().eq("memberId", memberId);
		PreparedQuery<MemberCard> preparedQuery = qb.prepare();
		List<MemberCard> memberCardList = DatabaseHelper.getDBHelper(mContext)
				.getMemberCardDao().query(preparedQuery);
		return memberCardList;
	}

	/**
	 * First card with this cardId, or null when none match.
	 */
	public MemberCard getMemberCard(Context mContext, long cardId)
			throws SQLException {
		QueryBuilder<MemberCard, Long> qb = DatabaseHelper
				.getDBHelper(mContext).getMemberCardDao().queryBuilder();
		qb.where().eq("cardId", cardId);
		PreparedQuery<MemberCard> preparedQuery = qb.prepare();
		List<MemberCard> memberCardList = DatabaseHelper.getDBHelper(mContext)
				.getMemberCardDao().query(preparedQuery);
		return memberCardList != null && memberCardList.size() > 0 ? memberCardList
				.get(0) : null;
	}

	/**
	 * The catch rethrows the same exception, so callers see any SQLException from createOrUpdate
	 * unchanged.
	 */
	public void insertMemberCard(Context mContext, MemberCard item)
			throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMemberCardDao()
					.createOrUpdate(item);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Inserts or updates one row by its id; exceptions pass through to the caller.
	 */
	public void insertMaybeLike(Context mContext, MaybeLike item)
			throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMaybeLikeDao()
					.createOrUpdate(item);
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Deletes the listed rows by id in one DAO call.
	 */
	public void deleteMaybeLikeList(Context mContext, List<MaybeLike> maybeLikeList)
			throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMaybeLikeDao()
					.delete(maybeLikeList);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Inserts or updates a bill message by its id.
	 */
	public void insertMessageBillCard(Context mContext, MessageBill messageBill)
			throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMessageBillDao()
					.createOrUpdate(messageBill);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Inserts or updates a system message by its id.
	 */
	public void insertMessageSystemCard(Context mContext,
			MessageSystem messageSystem) throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMessageSystemDao()
					.createOrUpdate(messageSystem);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Inserts or updates a recommend message by its id.
	 */
	public void insertMessageRecommendCard(Context mContext,
			MessageRecommend messageRecommend) throws SQLException {
		try {
			DatabaseHelper.getDBHelper(mContext).getMessageRecommendDao()
					.createOrUpdate(messageRecommend);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Bill messages for the member, with no ordering applied.
	 */
	public List<MessageBill> getMessageBillList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MessageBill, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageBillDao().queryBuilder();
		qb.where().eq("memberId", memberId);
		PreparedQuery<MessageBill> preparedQuery = qb.prepare();
		List<MessageBill> messageBillList = DatabaseHelper.getDBHelper(
				mContext).getMessageBillDao().query(preparedQuery);
		return messageBillList;
	}

	/**
	 * System messages for the member, newest createTime first.
	 */
	public List<MessageSystem> getMessageSystemList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MessageSystem, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageSystemDao().queryBuilder();
		qb.where().eq("memberId", memberId);
		qb.orderByRaw("createTime desc");
		PreparedQuery<MessageSystem> preparedQuery = qb.prepare();
		List<MessageSystem> messageSystemList = DatabaseHelper.getDBHelper(
				mContext).getMessageSystemDao().query(preparedQuery);
		return messageSystemList;
	}
	
	/**
	 * Loads all of the member's rows sorted by id desc and takes the first id; for example, ids 3,
	 * 7 and 5 give 7, and no rows give 0.
	 */
	public int getMessageSystemMaxId(Context mContext, int memberId) throws SQLException {
		QueryBuilder<MessageSystem, Integer> qb = DatabaseHelper.getDBHelper(mContext).getMessageSystemDao().queryBuilder();
		qb.where().eq("memberId", memberId);
        qb.orderByRaw("id desc");
        List<MessageSystem> list = qb.query();
        return list != null && list.size() > 0 ? list.get(0).getId() : 0;
	}
	
	/**
	 * Same highest-id lookup as getMessageSystemMaxId, for recommend messages; returns 0 when the
	 * member has none.
	 */
	public int getMessageRecommendMaxId(Context mContext, int memberId) throws SQLException {
		QueryBuilder<MessageRecommend, Integer> qb = DatabaseHelper.getDBHelper(mContext).getMessageRecommendDao().queryBuilder();
		qb.where().eq("memberId", memberId);
        qb.orderByRaw("id desc");
        List<MessageRecommend> list = qb.query();
        return list != null && list.size() > 0 ? list.get(0).getId() : 0;
	}

	/**
	 * Unread here means receiverIsRead equals 0.
	 */
	public List<MessageSystem> getUnReadMessageSystemList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MessageSystem, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageSystemDao().queryBuilder();
		qb.where().eq("receiverIsRead", 0).and().eq("memberId", memberId);
		PreparedQuery<MessageSystem> preparedQuery = qb.prepare();
		List<MessageSystem> messageSystemList = DatabaseHelper.getDBHelper(
				mContext).getMessageSystemDao().query(preparedQuery);
		return messageSystemList;
	}
	
	/**
	 * Unread system messages for the member, further limited to an exact match on type.
	 */
	public List<MessageSystem> getUnReadMessageSystemListByType(Context mContext, int memberId, String type)
			throws SQLException {
		QueryBuilder<MessageSystem, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageSystemDao().queryBuilder();
		qb.where().eq("receiverIsRead", 0).and().eq("memberId", memberId).and().eq("type", type);
		PreparedQuery<MessageSystem> preparedQuery = qb.prepare();
		List<MessageSystem> messageSystemList = DatabaseHelper.getDBHelper(
				mContext).getMessageSystemDao().query(preparedQuery);
		return messageSystemList;
	}

	/**
	 * Unread recommend messages, found by comparing receiverIsRead with false.
	 */
	public List<MessageRecommend> getUnReadMessageRecommendList(
			Context mContext, int memberId) throws SQLException {
		QueryBuilder<MessageRecommend, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageRecommendDao().queryBuilder();
		qb.where().eq("receiverIsRead", false).and().eq("memberId", memberId);
		PreparedQuery<MessageRecommend> preparedQuery = qb.prepare();
		List<MessageRecommend> messageRecommendList = DatabaseHelper
				.getDBHelper(mContext).getMessageRecommendDao()
				.query(preparedQuery);
		return messageRecommendList;
	}

	/**
	 * Unread bill messages, compared with false in the same way as the recommend query.
	 */
	public List<MessageBill> getUnReadMessageBillList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MessageBill, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageBillDao().queryBuilder();
		qb.where().eq("receiverIsRead", false).and().eq("memberId", memberId);
		PreparedQuery<MessageBill> preparedQuery = qb.prepare();
		List<MessageBill> messageBillList = DatabaseHelper.getDBHelper(
				mContext).getMessageBillDao().query(preparedQuery);
		return messageBillList;
	}

	/**
	 * Recommend messages for the member, newest createTime first.
	 */
	public List<MessageRecommend> getMessageRecommendList(Context mContext, int memberId)
			throws SQLException {
		QueryBuilder<MessageRecommend, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getMessageRecommendDao().queryBuilder();
		qb.where().eq("memberId", memberId);
        qb.orderByRaw("createTime desc");
		PreparedQuery<MessageRecommend> preparedQuery = qb.prepare();
		List<MessageRecommend> messageRecommendList = DatabaseHelper
				.getDBHelper(mContext).getMessageRecommendDao()
				.query(preparedQuery);
		return messageRecommendList;
	}

	/**
	 * Returns the row already stored with this id when there is one; otherwise inserts and returns
	 * the given object.
	 */
	public PushMessage insertPushMessage(Context mContext,
			PushMessage pushMessage) throws SQLException {
		return DatabaseHelper.getDBHelper(mContext).getPushMessageDao()
				.createIfNotExists(pushMessage);

	}

	/**
	 * Unread push messages whose detailType starts with type.
	 */
	public List<PushMessage> getFirstCirclePushMessage(Context mContext,
			String type) throws SQLException {
		QueryBuilder<PushMessage, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getPushMessageDao().queryBuilder();
		// Prefix match: for example, type "bill" matches "bill" and "billPay". An empty type
		// matches every unread row, and any % or _ inside type also acts as a wildcard.
		qb.where().eq("isRead", 0).and()
				.like("detailType", type + "%");
		PreparedQuery<PushMessage> preparedQuery = qb.prepare();
		List<PushMessage> pushMessageList = DatabaseHelper.getDBHelper(mContext)
				.getPushMessageDao().query(preparedQuery);
		return pushMessageList;
	}

	/**
	 * Inserts or updates the push message by its id, for example after it is marked read.
	 */
	public void saveOrUpdatePushMessage(Context mContext,
			PushMessage pushMessage) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getPushMessageDao()
				.createOrUpdate(pushMessage);
	}

	/**
	 * Inserts or updates a bill message by its id.
	 */
	public void saveOrUpdateMessageBill(Context mContext,
			MessageBill messageBill) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageBillDao()
				.createOrUpdate(messageBill);
	}

	/**
	 * Inserts or updates a recommend message by its id.
	 */
	public void saveOrUpdateMessageRecommend(Context mContext,
			MessageRecommend messageRecommend) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageRecommendDao()
				.createOrUpdate(messageRecommend);
	}

	/**
	 * Inserts or updates a system message by its id.
	 */
	public void saveOrUpdateMessageSystem(Context mContext,
			MessageSystem messageSystem) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageSystemDao()
				.createOrUpdate(messageSystem);
	}

	/**
	 * Deletes by primary key; a missing id deletes nothing.
	 */
	public void deleteMessageBill(int id, Context mContext) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageBillDao()
				.deleteById(id);
	}

	/**
	 * Deletes the system message with this primary key.
	 */
	public void deleteMessageSystem(int id, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageSystemDao()
				.deleteById(id);
	}

	/**
	 * Deletes the recommend message with this primary key.
	 */
	public void deleteMessageRecommend(int id, Context mContext)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getMessageRecommendDao()
				.deleteById(id);
	}
	
	/**
	 * Returns the first row whose dataType matches exactly, or null when none does.
	 */
	public DataConfig getDataConfigByDataType(Context mContext, String dataType)
			throws SQLException {
		DataConfig dataConfig = null;
		QueryBuilder<DataConfig, Integer> qb = DatabaseHelper
				.getDBHelper(mContext).getDataConfigDao().queryBuilder();
		qb.where().eq("dataType", dataType);
		PreparedQuery<DataConfig> preparedQuery = qb.prepare();
		List<DataConfig> dataList = DatabaseHelper.getDBHelper(mContext)
				.getDataConfigDao().query(preparedQuery);
		if(dataList != null && dataList.size() > 0){
			dataConfig = dataList.get(0);
		}
		return dataConfig;
	}
	
	/**
	 * Reads every DataConfig row from the temp helper's database.
	 */
	public List<DataConfig> getDataConfigListTemp(Context mContext) throws SQLException{
		List<DataConfig> dataConfigList = DatabaseHelperTemp.getDBHelper(
				mContext).getDataConfigDao().queryForAll();
		return dataConfigList;
	}
	
	/**
	 * Inserts or updates by the config's id.
	 */
	public void createOrUpdateDataConfig(Context mContext, DataConfig dataConfig)
			throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getDataConfigDao().createOrUpdate(dataConfig);
	}
	
	/**
	 * Deletes cardsontemp.db when it exists; getDBFilePathTemp may create the databases folder as
	 * a side effect. A later copyDatabaseTemp then copies the file again.
	 */
	public void removeCardsOnDBTemp(Context mContext){
		File dbFile = new File(getDBFilePathTemp(mContext));
		if(dbFile != null && dbFile.exists()){
			dbFile.delete();
		}
	}

	/**
	 * Number of DataConfig rows in the main database; 0 when the table is empty.
	 */
	public long getDataConfigCount(Context mContext) throws SQLException{
		long count = DatabaseHelper.getDBHelper(
				mContext).getDataConfigDao().countOf();
		return count;
	}

	/**
	 * Inserts or updates by id, in the same way as createOrUpdateDataConfig.
	 */
	public void saveOrUpdateDataConfig(Context mContext, DataConfig dataConfig) throws SQLException {
		DatabaseHelper.getDBHelper(mContext).getDataConfigDao().createOrUpdate(dataConfig);
	}
}
