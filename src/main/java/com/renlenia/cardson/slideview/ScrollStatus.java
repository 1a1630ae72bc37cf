/*
 * Holds two flags shared with the swipe list: whether a list item is scrolling, which
 * ListViewCompat clears on touch up or cancel, and whether scrolling has happened, plus fixed
 * tuning constants.
 */
package com.renlenia.cardson.slideview;

public class ScrollStatus {
	public final static int TAN = 2;
	
	public final static float SCROLL_SPEAD_ON = 0.1f;
	public final static float SCROLL_SPEAD_OFF = 0.9f;
	
	public boolean isListItemScrolling() {
		return isListItemScrolling;
	}
	public void setListItemScrolling(boolean isListItemScrolling) {
		this.isListItemScrolling = isListItemScrolling;
	}
	public boolean isHasScrolled() {
		return hasScrolled;
	}
	public void setHasScrolled(boolean hasScrolled) {
		this.hasScrolled = hasScrolled;
	}
	private boolean isListItemScrolling;	
	private boolean hasScrolled;
	
	

	
}
