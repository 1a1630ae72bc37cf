/*
 * Ascending resolution thresholds for small, middle and large screens; static but not final, so
 * they can be reassigned.
 */
package com.renlenia.cardson.entity;

public class Screen 
{
	/**
	 * 小分辨率
	 */
	public static int SCREEN_SMALL = 1000;
	
	/**
	 * 中等分辨率
	 */
	public static int SCREEN_MIDDLE = 1400;
	
	/**
	 * 大分辨率
	 */
	public static int SCREEN_LARGE = 2000;
	
}
