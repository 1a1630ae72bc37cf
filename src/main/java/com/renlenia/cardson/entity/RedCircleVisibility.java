/*
 * Int flags for hiding (0) or showing (1) a red circle.
 */
package com.renlenia.cardson.entity;

public class RedCircleVisibility
{
	public static final int RED_CIRCLE_HIDE = 0;

	public static final int RED_CIRCLE_SHOW = 1;
}
