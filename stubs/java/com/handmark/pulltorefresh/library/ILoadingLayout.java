/*
 * Stand-in for the handmark PullToRefresh library's ILoadingLayout: what getLoadingLayoutProxy()
 * hands back, to change the text of the loading rows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shows the label (the time of the last update) under the pull text. */
	public void setLastUpdatedLabel(CharSequence label);
}
