/*
 * One helper instance is created on first getDBHelper and kept in a static field. Each DAO is made
 * on first request and cached. close clears the cached DAOs and the static instance, so the next
 * getDBHelper builds a fresh helper instead of returning the closed one. The open database file is
 * cardsontemp.db, with four entity tables.
 */
package com.renlenia.cardson.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.ShopType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens cardsontemp.db, the fresh copy of the bundled database that DBTool.copyDatabaseTemp
 * makes, so that its base data (guest member, shop types, areas, data config) can be read back
 * into cardson.db.
 */
public class DatabaseHelperTemp extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "cardsontemp.db";
	/**
	 * When the file on disk has a lower version, onUpgrade runs on open.
	 */
	private static final int DATABASE_VERSION = 18;

	/**
	 * Holds the context of the first caller; getDBHelper is not synchronized, so concurrent first
	 * calls could each build a helper.
	 */
	private static DatabaseHelperTemp databaseHelper = null;

	private Dao<Member, Integer> userInfoDao = null;
	private Dao<ShopType, Integer> shopTypeDao = null;
	private Dao<Area, Integer> areaDao = null;
	private Dao<DataConfig, Integer> dataConfigDao = null;

	public DatabaseHelperTemp(Context mContext) {
		super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DatabaseHelperTemp getDBHelper(Context mContext) {
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelperTemp(mContext);
		return databaseHelper;
	}

	/**
	 * The bundled database already holds these tables; they are created only if it lacks them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Member.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopType.class);
			TableUtils.createTableIfNotExists(connectionSource, Area.class);
			TableUtils.createTableIfNotExists(connectionSource, DataConfig.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelperTemp.class.getName(), "Can't create database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// An upgrade only adds tables that are missing. Existing tables and their rows and columns
		// are left as they are.
		onCreate(db, connectionSource);
	}

	public Dao<Member, Integer> getMemberDao() throws SQLException {
		if (userInfoDao == null) {
			// getDao is only reached on the first call or after close; later calls reuse the same
			// DAO.
			userInfoDao = getDao(Member.class);
		}
		return userInfoDao;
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

	public Dao<DataConfig, Integer> getDataConfigDao() throws SQLException {
		if (dataConfigDao == null) {
			dataConfigDao = getDao(DataConfig.class);
		}
		return dataConfigDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so that DAOs bound to the closed connection are not handed out again.
		userInfoDao = null;
		shopTypeDao = null;
		areaDao = null;
		dataConfigDao = null;
		// Resetting the static field makes the next getDBHelper open the database anew.
		databaseHelper = null;
	}
}
