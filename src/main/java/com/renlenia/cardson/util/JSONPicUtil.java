/*
 * Pulls image URLs out of JSON strings and derives sized variants by inserting a suffix before the
 * file extension. The array-based methods read the Pic field of the first element of a JSON array,
 * while getHeadPic reads HeadPic from a JSON object. Parse failures are logged and give a null
 * result, as do empty arrays and absent fields.
 */
package com.renlenia.cardson.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json与图片转换
 */

public class JSONPicUtil {
    /**
     * 获得底层图片
     *
     * @param str
     * @return
     */
	public static String getPic(String str) {
		String url = null;

		String json = StringUtil.nullToString(str);
		try {
			JSONArray picJson = new JSONArray(json);
			if (picJson.length() > 0) {
				JSONObject temp = picJson.getJSONObject(0);
				if (temp.has("Pic") && temp.getString("Pic") != null) {
					url = temp.getString("Pic");
					// The suffix is appended and the extension is then repeated: for photo.jpg the
					// result is photo.jpg, then the suffix, then .jpg. With no dot, the substring
					// is empty and only the suffix is added.
					url = url + Constant.SMALL_SHOP_SUFFIX
							+ url.substring(url.lastIndexOf(".") < 0 ? url.length() : url.lastIndexOf("."), url.length());
				}
			}
		} catch (JSONException e) {
			Log.d("JSONPicUtil", "getPic picJson is null");
		}
		return url;
	}

    /**
     * 获得底层图片
     *
     * @param str
     * @param size 尺寸后缀
     * @return
     */
	public static String getPic(String str, String size) {
		String url = null;

		String json = StringUtil.nullToString(str);
		try {
			JSONArray picJson = new JSONArray(json);
			if (picJson.length() > 0) {
                JSONObject temp = picJson.getJSONObject(0);
				if (temp.has("Pic") && temp.getString("Pic") != null) {
                    url = temp.getString("Pic");
                    // Same derivation as the one-argument getPic, with the caller's size string in
                    // place of the fixed shop suffix.
                    url = url + size + url.substring(url.lastIndexOf(".") < 0 ? url.length() : url.lastIndexOf("."), url.length());
                }
			}
		} catch (JSONException e) {
			Log.d("JSONPicUtil", "getPic picJson is null");
		}
		return url;
	}

	/**
	 * 获得原图片
	 *
	 * @param str
	 * @return
	 */
	public static String getSourcePic(String str) {
		String url = null;

		String json = StringUtil.nullToString(str);
		try {
			JSONArray picJson = new JSONArray(json);
			if (picJson.length() > 0) {
				JSONObject temp = picJson.getJSONObject(0);
				if (temp.has("Pic") && temp.getString("Pic") != null) {
					url = temp.getString("Pic");
				}
			}
		} catch (JSONException e) {
			Log.d("JSONPicUtil", "getSourcePic picJson is null");
		}
		return url;
	}
	
	/**
	 * 获得头像的URL
	 *@param str
	 *@return
	 */
	public static String getHeadPic(String str) {
		String url = null;
		// Null or empty input returns null before any parsing.
		if (str == null || "".equals(str)) {
			return url;
		}
		String json = StringUtil.nullToString(str);
		try {
			JSONObject picJson = new JSONObject(json);
			if (picJson.has("HeadPic")) {
				url = picJson.getString("HeadPic");
			}
		} catch (JSONException e) {
			Log.d("JSONPicUtil", "getHeadPic picJson is null");
		}
		return url;
	}
	
	/**
	 * 获取小头像的url
	 *@param str
	 *@return
	 */
	public static String getUrlSmall(String str) {
		String url = null;
		if (str == null || "".equals(str)) {
			return url;
		}
		// No JSON is parsed here: str is already a URL and gets the small head suffix with its
		// extension repeated, as in getPic.
		url = str + Constant.SMALL_HEAD_SUFFIX
				+ str.substring(str.lastIndexOf(".") < 0 ? str.length() : str.lastIndexOf("."), str.length());
		return url;
	}
}
