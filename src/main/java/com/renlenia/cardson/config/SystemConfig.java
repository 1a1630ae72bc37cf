/*
 * Static helpers built on the app's private preference file named by Constant.CARDSON. They store
 * one-time guide flags, a download id and file, the opened city ids and a market-show flag, and
 * every write calls commit, so each write finishes before the method returns. Other helpers
 * compare the installed versionName with Constant.appVersion and Constant.minVersion to set
 * Constant.appUpgradeType. Constant.minVersion must be filled before setVersionPromptType runs.
 * The rest filter areas from DBTool by the stored city ids, inspect the top running activity, and
 * read the screen size.
 */
package com.renlenia.cardson.config;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.util.Constant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemConfig {

    /**
     * Preference key names. Changing one makes values saved under the old key unreachable, so the
     * matching guide counts as not yet shown.
     */
    public static final String IS_FIRST_IN = "isEighteenth20150701";
    public static final String GUIDE_FUNCTION = "guidefunction20150416";
    public static final String GUIDE_SHOP = "guideshop20150416";
    public static final String GUIDE_OPEN_CARD = "guideopencard20150430";
    public static final String GUIDE_CARD = "guidecard20150416";
	private static String SYSTEM_CONFIG_AREA_VERSION = "areaversion";
	private static String SYSTEM_CONFIG_SHOP_TYPE_VERSION = "shoptypeversion";
	private static String SYSTEM_CONFIG_OPEN_CITYS = "opencitys";
	private static String SYSTEM_CONFIG_MARKET_SHOW = "marketshow";
	private static String DOWNLOAD_ID = "downloadid";
	private static String DOWNLOAD_FILE = "downloadfile";
	


    /**
     * The default "0" means the guide has not been shown. Any other stored value, such as the "1"
     * written by setGuideFlag, returns true.
     */
    public static boolean getGuideFunctionFlag(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String showFlag = preference.getString(GUIDE_FUNCTION, "0");
        return (!"0".equals(showFlag)) ? true : false;
    }
	public static boolean getGuideShopFlag(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String showFlag = preference.getString(GUIDE_SHOP, "0");
        return (!"0".equals(showFlag)) ? true : false;
    }
    public static boolean getGuideOpenCardFlag(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String showFlag = preference.getString(GUIDE_OPEN_CARD, "0");
        return (!"0".equals(showFlag)) ? true : false;
    }
    public static boolean getGuideCardFlag(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String showFlag = preference.getString(GUIDE_CARD, "0");
        return (!"0".equals(showFlag)) ? true : false;
    }

    /**
     * page must be "shop", "card", "function" or "opencard". Any other value writes nothing but
     * still commits, and a null page throws NullPointerException.
     */
    public static void setGuideFlag(Context mContext, String page) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        if(page.equals("shop")){
            editor.putString(GUIDE_SHOP, "1");
        }else if(page.equals("card")){
            editor.putString(GUIDE_CARD, "1");
        }else if(page.equals("function")){
            editor.putString(GUIDE_FUNCTION, "1");
        }else if(page.equals("opencard")){
            editor.putString(GUIDE_OPEN_CARD, "1");
        }
        editor.commit();
    }
    /**
     * Stores false as a boolean under IS_FIRST_IN. The guide flags above, by contrast, are stored
     * as strings.
     */
    public static void setGuided(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(Constant.CARDSON,Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_IN, false);  
        editor.commit();
    }

	
	public static void setDownloadId(Context mContext, long downloadId){
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(DOWNLOAD_ID, downloadId);
		editor.commit();
	}
	
	/**
	 * Returns 1 when no download id has been stored.
	 */
	public static long getDownloadId(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		long downloadId = preference.getLong(DOWNLOAD_ID, 1);
		return downloadId;
	}
	
	public static void setDownloadFile(Context mContext, String downloadFile){
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(DOWNLOAD_FILE, downloadFile);
		editor.commit();
	}
	
	public static String getDownloadFile(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		String downloadFile = preference.getString(DOWNLOAD_FILE, "");
		return downloadFile;
	}
	
	/**
	 * A comma-separated list of area ids, defaulting to "1" when nothing has been saved.
	 */
	public static String getOpenCityIds(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String citys = preference.getString(SYSTEM_CONFIG_OPEN_CITYS, "1");
		return citys;
	}
	
	

	public static void setOpenCityIds(Context mContext, String citys) {
		
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(SYSTEM_CONFIG_OPEN_CITYS, citys);
		editor.commit();
	}
	

	/**
	 * Defaults to shown. Only a stored "0" hides the market.
	 */
	public static boolean getMarketShowFlag(Context mContext) {
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
        String showFlag = preference.getString(SYSTEM_CONFIG_MARKET_SHOW, "1");
        return (!"0".equals(showFlag)) ? true : false;
	}

	/**
	 * Broadcasts only after commit, so receivers that read the flag see the new value.
	 */
	public static void setMarketShowFlag(Context mContext, String showFlag) {
		SharedPreferences preference = mContext.getSharedPreferences(Constant.CARDSON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(SYSTEM_CONFIG_MARKET_SHOW, showFlag);
		editor.commit();
		Intent broadIntent = new Intent("com.renlenia.cardson.market.show");
        mContext.sendBroadcast(broadIntent);
	}


    /**
     * Walks two levels: the top-level areas with parent id 0, then each one's children. It keeps
     * the children whose id is in the stored list; for example, "1,5" keeps children with id 1 or
     * 5. On SQLException it returns whatever was collected so far.
     */
    public static List<Area> getOpenAreaList(Context mContext){
        List<Area> childList = new ArrayList<Area>();
        try {
            String val = getOpenCityIds(mContext);
            List<Area> parentList = DBTool.getInstance().getAreaListByParentId(mContext, 0);
            for(int i=0;i<parentList.size();i++){
                Area pareantArea = parentList.get(i);
                
                List<Area> singleChildList = DBTool.getInstance().getAreaListByParentId(mContext, pareantArea.getAreaId());
                for(int j=0;j<singleChildList.size();j++){
                    Area singleChildArea = singleChildList.get(j);
                    // An exact string match against each comma-separated piece, so a stored " 5"
                    // with a space would not match area 5.
                    if(Arrays.asList(val.split(",")).contains(String.valueOf(singleChildArea.getAreaId())))
                        childList.add(singleChildArea);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return childList;
    }

	/**
	 * Index 0 holds versionCode and index 1 holds versionName. If the package lookup fails, both
	 * stay null.
	 */
	public static String[] getVersionInfo(Context mContext) {
        String[] versionInfo = new String[2];
		try {
			versionInfo[0] = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
			        0).versionCode);
			versionInfo[1] = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return versionInfo;
	}
	 //判断当前程序是否位于前台显示  
    public static boolean isRunningForeground (Context mContext) {      
      // True when the top activity's class name starts with this app's package name, so activities
      // in subpackages also count.
      String  packageName = getPackageName(mContext);
      String topActivityClassName=getTopActivityName(mContext);       
      if (packageName!=null&&
              topActivityClassName!=null&&   
              topActivityClassName.startsWith(packageName)) {  
          return  true ;      
      } else  {  
          return  false ;      
      }      
  }  
    //判断当前程序是否位于前台显示——以及给定的Activity是否位于最前端  
    public static boolean isRunningForeground (Context mContext,String linkTopActivityName) {      
      String  packageName = getPackageName(mContext);
      String topActivityClassName=getTopActivityName(mContext);       
      if (packageName!=null&&
              topActivityClassName!=null&&   
              topActivityClassName.equals(linkTopActivityName)) {  
          System.out.println("---> isRunningForeGround");
          return  true ;      
      } else  {  
          System.out.println("---> isRunningBackGround");
          return  false ;      
      }      
  }  
     
    public static String getTopActivityName(Context mContext){   
       String topActivityClassName= null ;  
       ActivityManager activityManager = (ActivityManager) (mContext
                .getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;   
        // Only the topmost task is requested. The method returns null when the list is null or
        // empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;   
         if (runningTaskInfos != null && !runningTaskInfos.isEmpty()){  
            ComponentName f= runningTaskInfos.get(0 ).topActivity;   
           topActivityClassName= f.getClassName();   
        }   
        return topActivityClassName;  
    }  
    public static String getPackageName(Context mContext){   
      String packageName = mContext.getPackageName();       
      return  packageName;   
    } 
    
    
    
    /**
     * Versions are compared as floats. With current 2.1, server 2.3 and minimum 2.0, the current
     * version is neither below the minimum nor at least the server version. The server string then
     * splits into ["2","3"], and the one-character second part gives type 2; a server version of
     * "2.31" would give type 1. Because of the float parsing, "2.10" reads as 2.1, and a name with
     * two dots throws NumberFormatException.
     */
    public static void setVersionPromptType(Context mContext){
    	
    	String[] versionArray = getVersionInfo(mContext);
        String currentVersion = versionArray[1];
        // An empty Constant.appVersion means no server version is known. Copying the current
        // version in makes the two equal, so the result is 0 unless the app is below the minimum.
        if("".equals(Constant.appVersion)){
        	Constant.appVersion = currentVersion;
        }
        float curVersionValue = Float.parseFloat(currentVersion);
        float netVersionValue = Float.parseFloat(Constant.appVersion);
        float minVersionValue = Float.parseFloat(Constant.minVersion);
        
		if (curVersionValue < minVersionValue){
			//强制更新
			Constant.appUpgradeType = 3;
		}else if (curVersionValue >= netVersionValue){
			//不用提示更新
			Constant.appUpgradeType = 0;
		}else{
			String[] netArray = Constant.appVersion.split("\\.");
			if (netArray.length > 1) {
				if (netArray[1].length() > 1) {
					//小版本更新
					Constant.appUpgradeType = 1;
				} else {
					//大版本更新
					Constant.appUpgradeType = 2;
				}
			} else {
				Constant.appUpgradeType = 2;
			}

		}
    	
    }
    
    /**
     * The same current-versus-server comparison as setVersionPromptType, without the
     * minimum-version check.
     */
    public static boolean needUpgrade(Context mContext){
    	boolean need = true;
    	String[] versionArray = getVersionInfo(mContext);
        String currentVersion = versionArray[1];
        if("".equals(Constant.appVersion)){
        	Constant.appVersion = currentVersion;
        }
        float curVersionValue = Float.parseFloat(currentVersion);
        float netVersionValue = Float.parseFloat(Constant.appVersion);
        
		if (curVersionValue >= netVersionValue){
			need = false;
		}
		return need;
    }
	

    /**
     * Pixel sizes of the default display.
     */
    public static int getScreenWidth(Context mContext){
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	return  wm.getDefaultDisplay().getWidth();
    }
    public static int getScreenHeight(Context mContext){
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return  wm.getDefaultDisplay().getHeight();
    }


    /**
     * Uses a separate preference file. getShowType2 and setShowType2 read and write the same file
     * and key, so both pairs share one stored value, which defaults to 0.
     */
    public static int getShowType(Context mContext){
    	int type = mContext.getSharedPreferences("PingAnShowParam", Context.MODE_PRIVATE).getInt("type", 0);
    	return type;
    }
    
    public static void setShowType(Context mContext,int page){
    	SharedPreferences preference = mContext.getSharedPreferences("PingAnShowParam", Context.MODE_PRIVATE);
		preference.edit().putInt("type", page).commit();
    }
    
    public static int getShowType2(Context mContext){
    	int type = mContext.getSharedPreferences("PingAnShowParam", Context.MODE_PRIVATE).getInt("type", 0);
    	return type;
    }
    
    public static void setShowType2(Context mContext,int page){
    	SharedPreferences preference = mContext.getSharedPreferences("PingAnShowParam", Context.MODE_PRIVATE);
		preference.edit().putInt("type", page).commit();
    }
}
