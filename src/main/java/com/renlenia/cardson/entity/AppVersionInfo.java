/*
 * Serializable holder for a new app version's download URL and version content text, built empty
 * and then filled through its setters.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

/**
 * App新版本信息
 *
 */
public class AppVersionInfo implements Serializable{
	
	/**
	 * APP下载地址
	 */
	private String appUrl;
	/**
	 * 版本内容
	 */
	private String versionContent;
	
	public AppVersionInfo() {}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getVersionContent() {
		return versionContent;
	}

	public void setVersionContent(String versionContent) {
		this.versionContent = versionContent;
	}
	
}
