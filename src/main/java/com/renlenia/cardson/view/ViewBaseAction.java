package com.renlenia.cardson.view;

/**View的基础actin， 视图的的显示隐藏提醒
 * @description: ViewBaseAction
 *
 */
public interface ViewBaseAction {

	/**
	 * Show and hide hooks; ViewArea and ViewCity leave both empty.
	 */
	public void show();

	public void hide();
}
