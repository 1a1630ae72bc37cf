/*
 * Manages the app's local SQLite database through ORMLite, behind one shared helper that
 * getDBHelper hands out. onCreate makes the twenty entity tables if absent. onUpgrade brings an
 * older schema up to date by probing each table for expected columns, adding those not yet
 * present, then rebuilding the maybelike table. Each DAO getter asks ORMLite for its DAO on the
 * first call and caches it in a field until close clears the fields. Column probing needs the
 * table to exist already, so onUpgrade runs table creation before any updateColumn call.
 */
package com.renlenia.cardson.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.DeceiveInfo;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.FavouriteMarketCard;
import com.renlenia.cardson.entity.FavouriteShop;
import com.renlenia.cardson.entity.LimitedAction;
import com.renlenia.cardson.entity.MaybeLike;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.Message;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.entity.MessageRecommend;
import com.renlenia.cardson.entity.MessageSystem;
import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.entity.RecommendSecondCard;
import com.renlenia.cardson.entity.SearchHistory;
import com.renlenia.cardson.entity.ShopImage;
import com.renlenia.cardson.entity.ShopType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "cardson.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose stored database
	 * has a lower version.
	 */
	private static final int DATABASE_VERSION = 18;

	/**
	 * Set on the first getDBHelper call and returned by every later call.
	 */
	private static DatabaseHelper databaseHelper = null;

	private static final AtomicInteger usageCounter = new AtomicInteger(0);

	/**
	 * Each DAO field stays null until its getter first runs, and close sets it back to null.
	 */
	private Dao<SearchHistory, Integer> searchKeyDao = null;
	private Dao<FavouriteShop, Long> favouriteShopDao = null;
	private Dao<FavouriteMarketCard, Long> storeCardDao = null;
	private Dao<PayRecord, Long> payRecordDao = null;
	private Dao<Member, Integer> userInfoDao = null;
	private Dao<MemberCard, Long> memberCardDao = null;
	private Dao<DeceiveInfo, Long> deceiveInfoDao = null;
	private Dao<Message, Long> messageDao = null;
	private Dao<RecommendSecondCard, Integer> secondCardInfoDao = null;
	private Dao<ShopType, Integer> shopTypeDao = null;
	private Dao<Area, Integer> areaDao = null;
	private Dao<MaybeLike, Integer> maybeLikeDao = null;
	private Dao<ShopImage, Integer> shopImageDao = null;
	private Dao<FavouriteCard, Long> favouriteCardDao = null;
	private Dao<LimitedAction, Integer> limitedActionDao = null;
	private Dao<MessageBill, Integer> messageBillDao = null;
	private Dao<MessageSystem, Integer> messageSystemDao = null;
	private Dao<MessageRecommend, Integer> messageRecommendDao = null;
	private Dao<PushMessage, Integer> pushMessageDao = null;
	private Dao<DataConfig, Integer> dataConfigDao = null;

	/**
	 * No cursor factory is passed, so SQLite uses its default cursors for this database file.
	 */
	public DatabaseHelper(Context mContext) {
		super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates every table that does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Every call uses createTableIfNotExists, so this method can run again over an existing
		// database and only adds missing tables, which is what lets onUpgrade and drapTable call
		// it.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");

			TableUtils.createTableIfNotExists(connectionSource,
					SearchHistory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					FavouriteShop.class);
			TableUtils.createTableIfNotExists(connectionSource,
					FavouriteMarketCard.class);
			TableUtils.createTableIfNotExists(connectionSource,
					PayRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, Member.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MemberCard.class);
			TableUtils.createTableIfNotExists(connectionSource,
					DeceiveInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RecommendSecondCard.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopType.class);
			TableUtils.createTableIfNotExists(connectionSource, Area.class);
			TableUtils.createTableIfNotExists(connectionSource, MaybeLike.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopImage.class);
			TableUtils.createTableIfNotExists(connectionSource, FavouriteCard.class);
			TableUtils.createTableIfNotExists(connectionSource, LimitedAction.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageBill.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageSystem.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageRecommend.class);
			TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, DataConfig.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// A creation failure is rethrown unchecked, so opening the database fails rather than
			// continuing with some tables absent.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the Context from the first call builds the helper; later calls return the same object
	 * and ignore their argument.
	 */
	public static DatabaseHelper getDBHelper(Context mContext) {
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(mContext);
		return databaseHelper;
	}

	/**
	 * Adds missing columns to existing tables, rebuilds the maybelike table
	 * and creates any tables that are still missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			
			// Tables missing from the installed version are created before their columns are probed.
			onCreate(db, connectionSource);

			//消费记录表
			updateColumn(db, "messagebill", "instalmentIsComplete", "int", 0);
			// Existing messagebill rows get 0 in each added column, since a non-null default is
			// written into the ALTER TABLE.
			updateColumn(db, "messagebill", "isPayFail", "int", 0);
			updateColumn(db, "messagebill", "num", "int", 0);
			updateColumn(db, "messagebill", "isCode", "int", 0);
			
			//User个人信息表
			updateColumn(db, "member", "giftMoney", "double", 0);
			updateColumn(db, "member", "giftMoneyCircle", "int", 0);
			updateColumn(db, "member", "tabShopCircle", "int", 0);
			updateColumn(db, "member", "tabCardCircle", "int", 0);
			updateColumn(db, "member", "tabFunctionCircle", "int", 0);
			updateColumn(db, "member", "tabMarketCircle", "int", 0);			
			updateColumn(db, "member", "tabFunctionCircleGift", "int", 0);	
			// A null default adds the column with no DEFAULT clause, so existing member rows hold
			// NULL there.
			updateColumn(db, "member", "userSelectedCity", "varchar", null);	
			updateColumn(db, "member", "userSelectedArea", "varchar", null);	
			updateColumn(db, "member", "returnCircle", "int", 0);
			updateColumn(db, "member", "returnMoney", "double", 0);		
			updateColumn(db, "member", "tabFunctionCircleReturn", "int", 0);
			
			//card卡表
			updateColumn(db, "membercard", "systemTime", "varchar", 0);
			updateColumn(db, "membercard", "upToDate", "int", 0);
			updateColumn(db, "membercard", "soonDateLimit", "int", 0);

			//MaybeLike喜欢的表
			updateColumn(db, "maybelike", "commentLevel", "double", 0);
			
			//商户类型表
			updateColumn(db, "shoptype", "updateTime", "varchar", null);
			// Default 1 means shoptype rows stored before this column existed read isUsed as 1.
			updateColumn(db, "shoptype", "isUsed", "int", 1);
			
			// Existing area rows get 1 as their updateTime because the default is appended
			// unquoted.
			updateColumn(db, "area", "updateTime", "varchar", 1);
			updateColumn(db, "messagebill", "giftMoney", "double", 0);			
			updateColumn(db, "messagebill", "cardStatus", "int", 1);
			//商户可能喜欢表(最近浏览)
			drapTable(db, "maybelike");
			
			// Makes sure every table, maybelike included, exists again after the drop; tables
			// already present are left as they are.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached DAO, fetching it from ORMLite and storing it only when the field is still
	 * null; the same pattern holds for every getter below.
	 */
	public Dao<SearchHistory, Integer> getSearchHistoryDao()
			throws SQLException {
		if (searchKeyDao == null) {
			searchKeyDao = getDao(SearchHistory.class);
		}
		return searchKeyDao;
	}

	/**
	 * The Long id type must match the id field that FavouriteShop declares for ORMLite.
	 */
	public Dao<FavouriteShop, Long> getFavouriteShopDao() throws SQLException {
		if (favouriteShopDao == null)
			favouriteShopDao = getDao(FavouriteShop.class);

		return favouriteShopDao;
	}

	/**
	 * Despite its name, this getter serves the FavouriteMarketCard table.
	 */
	public Dao<FavouriteMarketCard, Long> getStoreCardDao() throws SQLException {
		if (storeCardDao == null)
			storeCardDao = getDao(FavouriteMarketCard.class);

		return storeCardDao;
	}

	public Dao<PayRecord, Long> getPayRecordDao() throws SQLException {
		if (payRecordDao == null)
			payRecordDao = getDao(PayRecord.class);

		return payRecordDao;
	}

	/**
	 * Caches the Member DAO in the field named userInfoDao, which close also clears.
	 */
	public Dao<Member, Integer> getMemberDao() throws SQLException {
		if (userInfoDao == null)
			userInfoDao = getDao(Member.class);

		return userInfoDao;
	}

	public Dao<MemberCard, Long> getMemberCardDao() throws SQLException {
		if (memberCardDao == null)
			memberCardDao = getDao(MemberCard.class);

		return memberCardDao;
	}

	public Dao<DeceiveInfo, Long> getDeceiveInfoDao() throws SQLException {
		if (deceiveInfoDao == null)
			deceiveInfoDao = getDao(DeceiveInfo.class);

		return deceiveInfoDao;
	}

	public Dao<Message, Long> getMessageDao() throws SQLException {
		if (messageDao == null) {
			messageDao = getDao(Message.class);
		}
		return messageDao;
	}

	/**
	 * Serves the RecommendSecondCard table with Integer ids.
	 */
	public Dao<RecommendSecondCard, Integer> getSecondCardInfoDao()
			throws SQLException {
		if (secondCardInfoDao == null) {
			secondCardInfoDao = getDao(RecommendSecondCard.class);
		}
		return secondCardInfoDao;
	}

	public Dao<ShopType, Integer> getShopTypeDao() throws SQLException {
		if (shopTypeDao == null) {
			shopTypeDao = getDao(ShopType.class);
		}
		return shopTypeDao;
	}

	public Dao<Area, Integer> getAreaDao() throws SQLException {
		if (areaDao == null) {
			areaDao = getDao(Area.class);
		}
		return areaDao;
	}

	public Dao<MaybeLike, Integer> getMaybeLikeDao() throws SQLException {
		if (maybeLikeDao == null) {
			maybeLikeDao = getDao(MaybeLike.class);
		}
		return maybeLikeDao;
	}

	public Dao<ShopImage, Integer> getShopImageDao() throws SQLException {
		if (shopImageDao == null) {
			shopImageDao = getDao(ShopImage.class);
		}
		return shopImageDao;
	}

	public Dao<FavouriteCard, Long> getFavouriteCardDao() throws SQLException {
		if (favouriteCardDao == null)
			favouriteCardDao = getDao(FavouriteCard.class);

		return favouriteCardDao;
	}

	public Dao<LimitedAction, Integer> getLimitedActionDao()
			throws SQLException {
		if (limitedActionDao == null) {
			limitedActionDao = getDao(LimitedAction.class);
		}
		return limitedActionDao;
	}

	/**
	 * Serves the messagebill table that onUpgrade extends with extra columns.
	 */
	public Dao<MessageBill, Integer> getMessageBillDao()
			throws SQLException {
		if (messageBillDao == null) {
			messageBillDao = getDao(MessageBill.class);
		}
		return messageBillDao;
	}
	
	public Dao<MessageSystem, Integer> getMessageSystemDao() throws SQLException {
		
		if(messageSystemDao == null) messageSystemDao = getDao(MessageSystem.class);
		
		return messageSystemDao;
	}
	
	public Dao<MessageRecommend, Integer> getMessageRecommendDao() throws SQLException {
		
		if(messageRecommendDao == null) messageRecommendDao = getDao(MessageRecommend.class);
		
		return messageRecommendDao;
	}
	
	/**
	 * Serves the PushMessage table with Integer ids.
	 */
	public Dao<PushMessage,Integer> getPushMessageDao() throws SQLException{
		if(pushMessageDao == null) pushMessageDao = getDao(PushMessage.class);
		
		return pushMessageDao;
		
	}
	
	/**
	 * Serves the DataConfig table with Integer ids.
	 */
	public Dao<DataConfig,Integer> getDataConfigDao() throws SQLException{
		if(dataConfigDao == null) dataConfigDao = getDao(DataConfig.class);
		
		return dataConfigDao;
		
	}

	@Override
	public void close() {
		// The parent closes the connection first; nulling the fields after it makes each getter
		// call getDao again on next use instead of returning a DAO cached before the close.
		super.close();
		searchKeyDao = null;
		favouriteShopDao = null;
		storeCardDao = null;
		payRecordDao = null;
		userInfoDao = null;
		memberCardDao = null;
		deceiveInfoDao = null;
		messageDao = null;
		secondCardInfoDao = null;
		shopTypeDao = null;
		areaDao = null;
		maybeLikeDao = null;
		shopImageDao = null;
		favouriteCardDao = null;
		limitedActionDao = null;
		messageBillDao = null;
		messageSystemDao = null;
		messageRecommendDao = null;
		pushMessageDao = null;
		dataConfigDao = null;
	}
	
	/**
	 * Adds the column to the table if the table does not have it yet.
	 */
	public synchronized void updateColumn(SQLiteDatabase db, String tabName,
			String colName, String colType, Object colDefaultValue)
			throws SQLException {
		// With a null database nothing is probed or altered.
		if (db != null) {
			// Fetching at most one row is enough because the cursor reports the table's column
			// names even when the table is empty.
			Cursor c = db.rawQuery("SELECT * from " + tabName + " limit 1 ",
					null);
			boolean flag = false;
			if (c != null) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Compared without case, since SQLite column names are case-insensitive and
					// the declared names may differ in case.
					if (colName.equalsIgnoreCase(c.getColumnName(i))) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					// For updateColumn(db, "member", "giftMoney", "double", 0) this builds "alter
					// table member add giftMoney double default 0".
					if (colDefaultValue != null) {
						String sql = "alter table " + tabName + " add " + colName + " " + colType + " default " + colDefaultValue;
						db.execSQL(sql);
					} else {
						// Without a default, existing rows get NULL in the new column.
						String sql = "alter table " + tabName + " add " + colName + " " + colType;
						db.execSQL(sql);
					}
				}
				// The cursor is closed whether or not a column was added.
				c.close();
			}
		}
	}
	
	/**
	 * Dropping removes the table and all its rows; the single-argument onCreate then runs this
	 * helper's table creation, so the table comes back empty with the entity's current columns.
	 */
	public synchronized void drapTable(SQLiteDatabase db, String tabName) throws SQLException {
		if (db != null) {
			db.execSQL("DROP TABLE IF EXISTS " + tabName);
			onCreate(db);
		}
	}
	
}
