/*
 * Reads from the app's assets folder. One method decodes a named asset into a Bitmap, and the
 * other lists the entry names under an asset path. Both log an IOException and return null instead
 * of throwing.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsFileUtil {
	/**
	 * 从Assets目录中拿图片
	 * @return 图片
	 */
	public static Bitmap getImageFromAssetsFile(Context mContext, String imageName) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		try {
			InputStream is = am.open(imageName);
			// Returns null rather than throwing when the stream is not a decodable image.
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Log.e("AssetsFileUtil", "getImageFromAssetsFile error");
		}
		return image;
	}
	
	/**
	 * Assets目录中的图片列表
	 */
	 public static List<String> getAllImageNameFromAssetsFile(Context mContext, String filePath) {  
	        // Stays null when the path has no entries, so callers must check for null rather than
	        // for an empty list.
	        List<String> imageNames = null;
	        AssetManager am = mContext.getResources().getAssets();
	        try {
	        	String[] names = am.list(filePath); 
				if (null!= names && names.length  > 0) {  
				    imageNames = new ArrayList<String>();  
				    for(int idx=0; idx<names.length; ++idx) {
				    	imageNames.add(names[idx]);
				    }
				}  
			} catch (IOException e) {
				Log.e("AssetsFileUtil", "getAllImageNameFromAssetsFile error");
			}
	        return imageNames;
	    }  
}
