/*
 * Shows five fixed sort options in a ListView driven by ExpandTabAdapter, with the first option
 * preselected. Each entry is kept as a comma-joined string whose second field is the sort type. On
 * a row click the entry is split, and the listener gets the sort type and the label. show and hide
 * do nothing.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.ExpandTabAdapter;
import com.renlenia.cardson.util.Constant;

import java.util.ArrayList;

/**
 * Sort picker: one list of sort orders. Rows read "label,sortType,label" like the other pickers,
 * and a click reports the sort type (Constant.SORT_*) with its label.
 */
public class ViewSort extends LinearLayout implements ViewBaseAction {

	private ListView sortListView;
	private ExpandTabAdapter sortListViewAdapter;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Index of the last clicked option. It starts at 0, so the first option is highlighted and
	 * scrolled to when the view is built.
	 */
	private int tSortPosition = 0;
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String sortType, String showText);
	}

	public ViewSort(Context context) {
		super(context);
		init(context);
	}

	public ViewSort(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// A fully transparent background.
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		sortListView = new ListView(context);
		addView(sortListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		addItem("离我最近", Constant.SORT_DISTANCE);
		addItem("销量最高", Constant.SORT_SALE);
		addItem("最新发布", Constant.SORT_NEW);
		addItem("价格最低", Constant.SORT_LOWEST);
		addItem("价格最高", Constant.SORT_HIGHEST);

		sortListViewAdapter = new ExpandTabAdapter(context, items,
				R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector,
				R.layout.choose_item);
		sortListViewAdapter.setTextSize(17);
		sortListViewAdapter.setSelectedPositionNoNotify(tSortPosition);
		sortListView.setAdapter(sortListViewAdapter);
		sortListViewAdapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				tSortPosition = position;
				// For an entry "label,type,label", array[1] is the type and array[0] is the label;
				// a label that contains a comma would shift these fields.
				String[] array = items.get(position).split(",");
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(array[1], array[0]);
				}
			}
		});
		sortListView.setSelection(tSortPosition);
	}

	private void addItem(String label, String sortType) {
		// The label is written twice so each entry has the three fields the adapter's rows share
		// with the other pickers.
		items.add(label + "," + sortType + "," + label);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
