package com.renlenia.cardson.entity;

/**
 * 设备实体类
 *
 */
public class Device {
	
	/**
	 * 操作系统
	 */
	public static final String OS_TYPE = "Android";
	
	/**
	 * 设备类型
	 * 设备类型（1、IOS，2、Android，3、其它）
	 */
	public static final int DEVICE_TYPE = 2;
	
	/**
	 * 纬度	latitude	
	 */
	public double latitude;
	
	/**
	 * 经度 longitude	
	 */
	public double longitude;
	
	/**
	 * 市场分类（豌豆荚，安智市场，应用汇）	marketType	N
	 */
	public String marketType; 
	
	/**
	 * 设备信息	deviceInfo	N
	 */
	public String deviceInfo;
	
	/**
	 * 设备ID	deviceID	N
	 */
	public String deviceID;
	
	/**
	 * 操作系统版本	OSVersion	N
	 */
	public String OSVersion;
	
}
