/*
 * Sends JSON API requests through the shared Volley queue and loads images through its
 * ImageLoader. get, post and postNormalLogin all end in send, which may check the network, turns
 * parameters into strings, fixes the session cookie at call time and wraps a StringRequest whose
 * body is parsed as JSON before the caller's listener sees it. A response carrying a non-empty
 * session id overwrites Constant.cookieUUID, so later requests send the newest one. Requests are
 * tagged so cancelRequest can drop a whole group.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.renlenia.cardson.R;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.view.ResultToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务端接口：Constant.PRODUCT_URL_PREFIX + path，GET参数放在查询串里，POST参数作为表单提交。
 * 请求带上会话Cookie（Constant.REQUEST_COOKIE_KEY=Constant.cookieUUID），响应里的
 * GLOBAL_API_UUID保存到Constant.cookieUUID。所有请求都进同一个Volley队列，按tag取消。
 */
public class RequestHelper {

	private static final String TAG = "RequestHelper";

	private static final int TIMEOUT_MS = 10000;

	/**
	 * @param isCheckNetwork
	 *            为true时先检查网络，没有网络就提示并不发请求（返回false，不会回调）；
	 *            为false时总是发出，没有网络时由errorListener处理
	 * @return 请求是否已发出
	 */
	public static boolean get(Context mContext, String path, Map params,
			Listener<JSONObject> listener, ErrorListener errorListener,
			String tag, boolean isCheckNetwork) {
		String url = Constant.PRODUCT_URL_PREFIX + path;
		// Parameters are URL-encoded into the query, and a path that already has '?' gets '&'
		// instead: path "a?x=1" with {y: 2} gives "...a?x=1&y=2".
		String query = encodeParams(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		// null params because GET carries them in the URL; toStringMap turns null into an empty
		// form map.
		return send(mContext, Request.Method.GET, url, null, listener,
				errorListener, tag, isCheckNetwork, true);
	}

	public static boolean post(Context mContext, String path, Map params,
			Listener<JSONObject> listener, ErrorListener errorListener,
			String tag, boolean isCheckNetwork) {
		return send(mContext, Request.Method.POST,
				Constant.PRODUCT_URL_PREFIX + path, params, listener,
				errorListener, tag, isCheckNetwork, true);
	}

	/**
	 * 账号密码登录、注册：不带旧的会话，响应中的GLOBAL_API_UUID成为新的会话
	 */
	public static boolean postNormalLogin(Context mContext, String path,
			Map params, Listener<JSONObject> listener,
			ErrorListener errorListener, String tag, boolean isCheckNetwork) {
		// With withSession false no Cookie header is sent, but the response handler still stores
		// any returned id as the new session.
		return send(mContext, Request.Method.POST,
				Constant.PRODUCT_URL_PREFIX + path, params, listener,
				errorListener, tag, isCheckNetwork, false);
	}

	public static void cancelRequest(Context mContext, String tag) {
		// Volley does not deliver callbacks for requests cancelled here, so listeners of this tag
		// stay silent afterwards.
		VolleyTool.getInstance(mContext.getApplicationContext())
				.getmRequestQueue().cancelAll(tag);
	}

	public static void getImage(Context mContext, ImageView imageView,
			String url, int defaultResId, int errorResId) {
		getImage(mContext, imageView, url, defaultResId, errorResId, 0, 0);
	}

	/**
	 * 把图片地址加载到ImageView；默认图和出错图为-1时不设置
	 */
	public static void getImage(Context mContext, final ImageView imageView,
			String url, final int defaultResId, final int errorResId,
			int width, int height) {
		// An empty URL shows the error image at once and never reaches the loader.
		if (url == null || url.length() == 0) {
			if (errorResId != -1) {
				imageView.setImageResource(errorResId);
			}
			return;
		}
		// Width and height of 0, as the short overload passes, leave the image at its decoded
		// size.
		VolleyTool.getInstance(mContext.getApplicationContext())
				.getmImageLoader().get(url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// ImageLoader can call back immediately with a null bitmap while loading;
						// that call shows the default image, and a later call delivers the bitmap.
						if (response.getBitmap() != null) {
							imageView.setImageBitmap(response.getBitmap());
						} else if (defaultResId != -1) {
							imageView.setImageResource(defaultResId);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (errorResId != -1) {
							imageView.setImageResource(errorResId);
						}
					}
				}, width, height);
	}

	private static boolean send(Context mContext, int method, String url,
			Map params, final Listener<JSONObject> listener,
			final ErrorListener errorListener, String tag,
			boolean isCheckNetwork, final boolean withSession) {
		if (isCheckNetwork && !TANetWorkUtil.isNetworkAvailable(mContext)) {
			ResultToast.show(mContext, mContext.getResources().getString(
					R.string.prompt_net_unused), -1, 0);
			return false;
		}
		final Map<String, String> formParams = toStringMap(params);
		// 会话在发请求时取定：退出登录时本地随即清空会话，请求仍带着要退出的那个
		final String session = withSession ? Constant.cookieUUID : null;
		StringRequest request = new StringRequest(method, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							// A body that is not JSON goes to errorListener as a ParseError, so
							// the success listener only sees parsed objects.
							json = new JSONObject(response);
						} catch (JSONException e) {
							errorListener.onErrorResponse(new ParseError(e));
							return;
						}
						String uuid = json.optString(Constant.RESPONSE_COOKIE_KEY);
						// optString returns "" when the key is absent, so a response without it
						// keeps the current session.
						if (uuid.length() > 0) {
							Constant.cookieUUID = uuid;
						}
						listener.onResponse(json);
					}
				}, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The header is built from the session captured in send, not from
				// Constant.cookieUUID, so a later change to that field does not alter this
				// request.
				Map<String, String> headers = new HashMap<String, String>();
				if (session != null) {
					headers.put("Cookie", Constant.REQUEST_COOKIE_KEY + "="
							+ session);
				}
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as a form body only for methods that carry a body, such as
				// POST here.
				return formParams;
			}
		};
		request.setTag(tag);
		// Caching is off so every call reaches the server and no stored response is replayed.
		request.setShouldCache(false);
		// 不自动重发，付款等请求不能提交两次
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		VolleyTool.getInstance(mContext.getApplicationContext())
				.getmRequestQueue().add(request);
		Log.d(TAG, "request: " + url);
		return true;
	}

	/**
	 * 参数值一律转成字符串，null转为空串
	 */
	private static Map<String, String> toStringMap(Map params) {
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				// Keys and values go through String.valueOf; keys that turn into the same string
				// keep the last value.
				map.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
			}
		}
		return map;
	}

	private static String encodeParams(Map params) {
		StringBuilder query = new StringBuilder();
		try {
			// Entries come from a HashMap, so the order of parameters in the query is not fixed.
			for (Map.Entry<String, String> entry : toStringMap(params).entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encode params error");
		}
		return query.toString();
	}
}
