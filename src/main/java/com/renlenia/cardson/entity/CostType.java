/*
 * Four int codes, 0 to 3, for cost types; no logic here uses them.
 */
package com.renlenia.cardson.entity;

public class CostType {
	public static final int COST_TYPE_MONEY = 0;
	
	public static final int COST_TYPE_TIMES = 1;
	
	public static final int COST_TYPE_GIVE_TIMES = 2;
	
	public static final int COST_TYPE_TIMES_AND_GIVE_TIMES = 3;
}
