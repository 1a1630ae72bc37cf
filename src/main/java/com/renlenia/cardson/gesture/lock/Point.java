package com.renlenia.cardson.gesture.lock;

/**
 * 手势锁九宫格中的一个点：x为列，y为行，取值0到2
 */
public class Point {

	public int x;

	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
