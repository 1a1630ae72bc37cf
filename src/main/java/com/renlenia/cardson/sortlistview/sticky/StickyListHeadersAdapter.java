package com.renlenia.cardson.sortlistview.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter to build Views to the {@link StickyListHeadersListView}. Implement
 * this interface when creating your own adapter. It closely mimics the API of
 * {@link android.widget.Adapter}.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * Get a View that displays the header data at the specified position in
	 * your underlying data set. In other words, create a view that represents
	 * that header.
	 * 
	 * @param position
	 *            position of the header to show
	 * @param convertView
	 *            {@link View} that can be recycled
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return {@link View} that represents the header given at <code>position</code>
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Get a header ID for the specified position in your dataset. In other
	 * words, group the items in your data set by their header ID.
	 * 
	 * @param position
	 *            position of item to get id for
	 * @return id of header at <code>position</code>
	 */
	public int getHeaderId(int position);

}
