/*
 * Builds a vertical list of rows from items queued by the add methods, and nothing appears until
 * commit. commit removes all child views and creates one row per queued item, with a 1-pixel grey
 * divider before every row but the first. BasicItem rows are laid out from an icon, a title, an
 * optional subtitle, an optional value and an optional arrow. ViewItem rows wrap the item's own
 * view. setupRow gives each row its background and, for clickable rows, a handler that reads the
 * listener field at tap time, so setClickListener may come before or after commit.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenia.cardson.entity.BasicItem;
import com.renlenia.cardson.entity.IListItem;
import com.renlenia.cardson.entity.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped list in the iOS style: rows are collected with addBasicItem and addViewItem, and
 * commit builds them, one under the other with a line between rows. A tap on a clickable row
 * hands the row's tag to the ClickListener.
 */
public class UITableView extends LinearLayout {
	/**
	 * Items stay here after commit, so a second commit rebuilds the same rows plus any added
	 * since; only clear empties the list.
	 */
	private List<IListItem> mItemList = new ArrayList<IListItem>();
	/**
	 * Each row's handler reads this at tap time, so the listener can be set or replaced after
	 * commit; while it is null, taps do nothing.
	 */
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows and dividers stack top to bottom.
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addBasicItem(int drawable, String title, String summary, int color, String tag, boolean clickable) {
		mItemList.add(new BasicItem(drawable, title, summary, color, tag, clickable));
	}

	public void addBasicItem(String title, String summary, int color, int arrawDrawable, String tag) {
		mItemList.add(new BasicItem(title, summary, color, arrawDrawable, tag));
	}

	public void addBasicItem(String title, String summary, int color, int arrawDrawable, String tag, boolean clickable) {
		mItemList.add(new BasicItem(title, summary, color, arrawDrawable, tag, clickable));
	}

	public void addBasicItem(String title, String summary, int color, int arrawDrawable, String tag, boolean clickable,
			String value) {
		mItemList.add(new BasicItem(title, summary, color, arrawDrawable, tag, clickable, value));
	}

	public void addBasicItem(String title, String summary, int color, int arrawDrawable, String tag, boolean clickable,
			String value, int valueColor) {
		mItemList.add(new BasicItem(title, summary, color, arrawDrawable, tag, clickable, value, valueColor));
	}

	public void addViewItem(ViewItem item) {
		mItemList.add(item);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Drops every item and every row shown.
	 */
	public void clear() {
		mItemList.clear();
		removeAllViews();
	}

	/**
	 * Builds the rows of all items added so far, replacing the rows shown before.
	 */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItemList.size(); i++) {
			IListItem item = mItemList.get(i);
			// Any item that is not a BasicItem is cast to ViewItem, so these are the only two
			// kinds that can be queued.
			View row = item instanceof BasicItem ? createBasicRow((BasicItem) item) : createViewRow((ViewItem) item);
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
				// The divider copies its row's visibility, so a hidden ViewItem row leaves no
				// stray line above it; createViewRow copies that visibility from the item's view.
				line.setVisibility(row.getVisibility());
				addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same as commit.
	 */
	public void myCommit() {
		commit();
	}

	private View createBasicRow(BasicItem item) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// dip turns density-independent sizes into pixels: at density 2.0, the 44 minimum height
		// becomes 88 px.
		row.setMinimumHeight(dip(44));
		row.setPadding(dip(12), dip(8), dip(12), dip(8));
		// -1 means "none" for drawable ids and colours throughout this class: here, no leading
		// icon.
		if (item.getDrawable() != -1) {
			addImage(row, item.getDrawable(), 0, dip(8));
		}
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getContext());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The colour field holds a colour resource id, resolved through getResources; -1 falls
		// back to dark grey.
		title.setTextColor(item.getColor() != -1 ? getResources().getColor(item.getColor()) : Color.rgb(0x33, 0x33, 0x33));
		title.setText(item.getTitle());
		texts.addView(title);
		// The subtitle line is skipped when the subtitle is null or empty, so such rows hold a
		// single line of text.
		if (item.getSubtitle() != null && item.getSubtitle().length() > 0) {
			TextView subtitle = new TextView(getContext());
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			subtitle.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			subtitle.setText(item.getSubtitle());
			texts.addView(subtitle);
		}
		// Width 0 with weight 1 makes the text column take all the space left by the icon, value
		// and arrow, which pushes the value and arrow to the right edge.
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Only null skips the value; an empty string still adds an empty TextView.
		if (item.getValue() != null) {
			TextView value = new TextView(getContext());
			value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			value.setTextColor(item.getValueColor() != -1 ? getResources().getColor(item.getValueColor())
					: Color.rgb(0x66, 0x66, 0x66));
			value.setText(item.getValue());
			row.addView(value);
		}
		// The arrow is added after the value, so it sits at the far right with an 8 dp gap to its
		// left.
		if (item.getArrawDrawable() != -1) {
			addImage(row, item.getArrawDrawable(), dip(8), 0);
		}
		setupRow(row, item.getBackgroundDrawable(), item.isClickable(), item.getTag());
		return row;
	}

	private void addImage(LinearLayout row, int drawable, int leftMargin, int rightMargin) {
		ImageView image = new ImageView(getContext());
		image.setImageResource(drawable);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = leftMargin;
		params.rightMargin = rightMargin;
		row.addView(image, params);
	}

	private View createViewRow(ViewItem item) {
		View view = item.getView();
		// A view shown by an earlier commit still sits in that commit's row.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		FrameLayout row = new FrameLayout(getContext());
		// An item height of -1 means wrap content; any other value is taken as pixels.
		row.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				item.getItemHeight() != -1 ? item.getItemHeight() : FrameLayout.LayoutParams.WRAP_CONTENT));
		// The view's visibility is copied only at commit; later changes to the view do not hide
		// the row's background or its divider.
		row.setVisibility(view.getVisibility());
		setupRow(row, item.getBackgroundDrawable(), item.isClickable(), item.getTag());
		return row;
	}

	/**
	 * Gives the row its background (the item's own, else white, grey while pressed when
	 * clickable) and, when clickable, the tap that reports the tag.
	 */
	private void setupRow(View row, int backgroundDrawable, boolean clickable, final String tag) {
		// The item's own background resource takes priority; otherwise clickable rows get a
		// pressed-state drawable and other rows get plain white.
		if (backgroundDrawable != -1) {
			row.setBackgroundResource(backgroundDrawable);
		} else if (clickable) {
			StateListDrawable background = new StateListDrawable();
			// StateListDrawable uses the first entry that matches, so the pressed entry must come
			// before the empty catch-all state set.
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
			background.addState(new int[] {}, new ColorDrawable(Color.WHITE));
			row.setBackgroundDrawable(background);
		} else {
			row.setBackgroundColor(Color.WHITE);
		}
		// Rows that are not clickable get no listener, so taps on them report nothing.
		if (clickable) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(tag);
					}
				}
			});
		}
	}

	private int dip(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 1.33 gives
		// 10.64 + 0.5, which becomes 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface ClickListener {
		void onClick(String tag);
	}
}
