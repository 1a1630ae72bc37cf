/*
 * Uploads local image files to the server as multipart form posts to Constant.UPLOAD_HOST plus a
 * path, using one shared asynchronous HTTP client. Each upload method checks its files first, then
 * sets the cookie header and a 60-second timeout on the shared client, fills RequestParams and
 * posts, so results arrive only through the caller's response handler. Because the client is
 * static, header and timeout changes carry over to every later request, and cancelRequest cancels
 * requests by the Context they were posted with.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * <p> 上传小文件、大文件，例如上传多个图片 </p>
 */
public class FileUploader {

	private static final AsyncHttpClient sClient = new AsyncHttpClient();
	
	/**
	 * 上传文件(用于上传头像)
	 * @param mContext
	 * @param picPath  上传文件的路径
	 * @param responseHandler  上传后的回调方法
	 * @throws Exception
	 */
	public static void postFile(Context mContext, String picPath,
			AsyncHttpResponseHandler responseHandler) throws Exception {
		// 根据路径得到File对象
		File file = new File(picPath);
		// A missing or zero-length file ends the call after a log line; no request is sent and the
		// handler is never called, so the caller gets no failure callback.
		if ((!file.exists()) || (file.length() <= 0)) {
			Log.d("FileUploader", "upload head error");
			return;
		}
		// 发送请求
		AsyncHttpClient client = sClient;
		// The header is set before each post so the request carries the Constant.cookieUUID value
		// current at call time.
		client.addHeader("cookie", "cardsonuuid_api=" + Constant.cookieUUID);
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		params.put("headPic", file);
		client.post(mContext, Constant.UPLOAD_HOST + "/memberinfo/saveHead", params,
		    responseHandler);
	}

	/**
	 * 上传文件
	 * @param mContext
	 * @param picPath  上传文件的路径
	 * @param urlSuffix 上传文件的接口地址后缀
	 * @param responseHandler  上传后的回调方法
	 * @throws Exception
	 */
	public static void postFile(Context mContext, String picPath,
			String urlSuffix, AsyncHttpResponseHandler responseHandler) throws Exception {
		// 根据路径得到File对象
		File file = new File(picPath);
		if ((!file.exists()) || (file.length() <= 0)) {
			Log.d("FileUploader", "upload image error");
			return;
		}
		// 发送请求
		AsyncHttpClient client = sClient;
		client.addHeader("cookie", "cardsonuuid_api="+Constant.cookieUUID);
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		// Same flow as the head upload, except that the form field is comPic and the path comes
		// from urlSuffix.
		params.put("comPic", file);
		client.post(mContext, Constant.UPLOAD_HOST + urlSuffix, params, responseHandler);
	}

	/**
	 * <p> 批量上传文件 </p>
	 * @param mContext
	 * @param picList  上传文件的路径
	 * @param urlSuffix 上传文件的接口地址后缀
	 * @param responseHandler  上传后的回调方法
	 * @throws Exception
	 */
	public static void postFileBanch(Context mContext, List<String> picList,
			String urlSuffix, AsyncHttpResponseHandler responseHandler) throws Exception {
		
		// 创建AsyncHttpClient
		AsyncHttpClient client = sClient;
		client.addHeader("cookie", "cardsonuuid_api="+Constant.cookieUUID);
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		File file;
		// Missing or empty paths are skipped without a log line, and the post is sent anyway, even
		// when the list is empty or no file qualifies.
		for(int i = 0; i < picList.size(); i++) {
			// 根据路径得到File对象
			file = new File(picList.get(i));
			if ((!file.exists()) || (file.length() <= 0)) {
				continue;
			}
			params.put("comPic", file);
		}
		// 发送请求
		client.post(mContext, Constant.UPLOAD_HOST + urlSuffix, params, responseHandler);
	}

	/**
	 * 取消网络请求
	 * @param mContext
	 */
	public static void cancelRequest(Context mContext) {
		AsyncHttpClient client = sClient;
		client.addHeader("cookie", "cardsonuuid_api="+Constant.cookieUUID);
		client.setTimeout(60000);
		// Passing true lets requests that are already running be interrupted, not only queued
		// ones.
		client.cancelRequests(mContext, true);
	}
}
