package com.renlenia.cardson.view;

/**
 * Position and falling speed of one snowflake of SnowView, in pixels.
 */
public class Coordinate {
	public int x;
	public int y;
	public int speed;

	public Coordinate(int x, int y, int speed) {
		this.x = x;
		this.y = y;
		this.speed = speed;
	}
}
