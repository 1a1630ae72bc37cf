/*
 * Holds app-wide constants and mutable static state. It covers server endpoints taken from an
 * optional JVM property, cookie key names, sort codes and storage paths under external storage. It
 * also has runtime fields, such as the current member, device, version numbers and upgrade type,
 * which are left at defaults here. Static fields initialise in declaration order, so ROOT_PATH and
 * HEAD_SUFFIX must come before the paths built from them.
 */
package com.renlenia.cardson.util;

import android.os.Environment;

import com.renlenia.cardson.entity.Device;
import com.renlenia.cardson.entity.Member;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class Constant {

	/** The JVM property "cardson.server" (e.g. http://127.0.0.1:8080) points the API, uploads and MINA at that machine. */
	public static final String SERVER = System.getProperty("cardson.server");
	/**
	 * When the property is unset, a built-in default host is used. "/cardson/api" is appended in
	 * either case.
	 */
	public static final String PRODUCT_URL_PREFIX = (SERVER != null ? SERVER : "http://203.0.113.10:58090") + "/cardson/api";
	/**
	 * The upload host is the property value itself, with no path appended.
	 */
	public static final String UPLOAD_HOST = SERVER != null ? SERVER : "http://api.uploadhost.example";

	/**
	 * The cookie name sent with requests differs from the one read from responses.
	 */
	public static final String REQUEST_COOKIE_KEY = "cardsonuuid_api";
	public static final String RESPONSE_COOKIE_KEY = "GLOBAL_API_UUID";
	public static String USER_INFO_FROM_RESET = "reset";//重置密码app入口
	public static String USER_INFO_FROM_REGISTER = "register";//注册app入口
	public static final int PAGE_COUNT = 20;
	public static final int DATE_LIMIT_COUNT  = 30;
	/**
	 * Sort codes are the strings "1" to "5", not ints.
	 */
	public static final String SORT_DISTANCE = "1";
	public static final String SORT_SALE = "2";
	public static final String SORT_NEW = "3";
	public static final String SORT_LOWEST = "4";
	public static final String SORT_HIGHEST = "5";
	public static String CARDSON = "cardson";
	/**
	 * Builds the external storage directory plus "/CardsOn/", taken once when the class loads.
	 */
	public static String ROOT_PATH = Environment.getExternalStorageDirectory()
			+ "/CardsOn/";
	/**
	 * Appends a separator, "comment" and another separator to ROOT_PATH, which already ends in
	 * "/".
	 */
	public static String COMMENT_DIR_PATH = new StringBuilder(
			String.valueOf(Constant.ROOT_PATH)).append(File.separator).append("comment")
			.append(File.separator).toString();
	public static String HEAD_SUFFIX = ".jpg";
	public static String cookieUUID = null;

	public static Member member = null;
	public static Device device = null;
	public static int isMember = 0;
	public static String smallHeadPath = "";
	public static String largeHeadPath = "";
	/**
	 * These suffixes are text to append, not numbers.
	 */
	public static String SMALL_HEAD_SUFFIX = ".120";
	public static String SMALL_SHOP_SUFFIX = ".180";
	/**
	 * Gives ROOT_PATH followed by "temp.jpg".
	 */
	public static String tempHeadPath = new StringBuilder(String.valueOf(Constant.ROOT_PATH))
			.append("temp").append(HEAD_SUFFIX).toString();
	/**
	 * The raw-typed queue is left null here, so it must be assigned before use.
	 */
	public static LinkedBlockingQueue shareQueue;
	public static float shopTypeVersion = 1.0f;
	public static float areaVersion = 1.0f;
	public static String appVersion = "1.0";
	public static String minVersion = "1.0";
	public static String amapUrlKey;
	public static int appUpgradeType = 0;//0：不用升级；1：非强制升级；2：强制升级
	/**
	 * Two distinct message codes, 1 and 2.
	 */
	public static final int HANDLER_UPGRADE_PROMPT = 1;
	public static final int HANDLER_START_DOWNLOAD_APP = 2;

	public static final String HTML_NAME_SHOP_INTRODUCT = "shop_introduct.html";
	
	public static String GUEST_MOBILE = "17100000000";
}
