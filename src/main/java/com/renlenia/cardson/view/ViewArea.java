/*
 * Two-column area picker: the left list holds areas two levels below the current city's parent
 * area, with a catch-all row first, and the right list holds the sub-areas of the chosen left row.
 * init and updateData read the tree from DBTool and flatten it into comma-joined "name,id,name"
 * strings, kept in groups and, by group index, in children. Clicking a left row copies that
 * group's entries into childrenItem, the list the right adapter draws. Clicking a right row, or
 * left row 0, stores the string in showString and passes it to OnSelectListener. updateShowText
 * restores a selection from names, and setDefaultSelect scrolls both lists to the stored
 * positions.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.ExpandTabAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.util.Constant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewArea extends LinearLayout implements ViewBaseAction {

	private Context mContext;
	/**
	 * One string per left row in the form name,id,name; when built, index 0 is the catch-all row
	 * with id -1.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * Rows of the right list; the plate adapter is built on this object, so it is refilled in
	 * place and never reassigned.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Keyed by group index 0..n-1; each value holds "groupName,childId,childName" strings, with a
	 * catch-all entry of id -2 first, or is empty when the group has no children.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private ListView regionListView, plateListView;
	private ExpandTabAdapter earaListViewAdapter;
	private ExpandTabAdapter plateListViewAdapter;
	/**
	 * Indexes of the selected left and right rows; setDefaultSelect scrolls to them.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Last reported row string; it starts as the 不限 literal.
	 */
	private String showString = "不限";
	private OnSelectListener mOnSelectListener;

	/**
	 * Receives a whole comma-joined row string, not just a name.
	 */
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	/**根据传进来的值，更新显示的数据
	 * @param showArea 区县
	 * @param showBlock 板块
	 */
	public void updateShowText(String showArea, String showBlock) {
		// A null name on either side leaves the current selection untouched.
		if (showArea == null || showBlock == null)
			return;
		//解析groups选择区县
		for (int i = 0; i < groups.size(); i++) {
			//groups每一项,都有3个字段
			String[] array = groups.get(i).split(",");
			// Matches on the first field, the group's area name.
			if (array.length > 1) {
				if (array[0].equals(showArea)) {
					this.earaListViewAdapter.setSelectedPosition(i);
					childrenItem.clear();
					// Keys run 0..n-1 without gaps, so this bound means key i is present.
					if (i < children.size()) {
						childrenItem.addAll(children.get(i));
					}
					plateListViewAdapter.notifyDataSetChanged();
					// When no group matches, childrenItem keeps its current rows and the loop
					// below searches those.
					tEaraPosition = i;
					break;
				}
			}
		}
		//解析childrenItem选择板块
		for (int i = 0; i < childrenItem.size(); i++) {
			//childrenItem每一项,都有3个字段
			String[] array = childrenItem.get(i).split(",");
			if (array.length > 2) {
				// The third field is compared with 不限 removed and showBlock trimmed, so a row
				// "A,34,B" matches showBlock " B ".
				if (array[2].replace("不限","").equals(showBlock.trim()) ) {
					this.plateListViewAdapter.setSelectedPosition(i);
					tBlockPosition = i;
					break;
				}
			}
		}
		// Scrolls both lists so the restored rows come into view.
		setDefaultSelect();
	}

	public void updateData()
	{
		try {
			// Both are cleared before any query, so an SQLException leaves them empty and also
			// skips the reset after the loops.
			groups.clear();
			children.clear();
			List<Area> thirdAreaList = new ArrayList<Area>();
			// Unlike init, Constant.member is used here without a null check.
			List<Area> currentCityList = DBTool.getInstance().getAreaListByAreaName(mContext, Constant.member.getCurrentCity(mContext));
			if (currentCityList != null && currentCityList.size() > 0)
			{
				Area currentCity = currentCityList.get(0);
				List<Area> currentAreaList = DBTool.getInstance().getAreaListByAreaId(mContext, currentCity.getParentId());
				if (currentAreaList != null && currentAreaList.size() > 0)
				{
					Area currentArea = currentAreaList.get(0);
					
					// Children of the parent area, then each of their children appended in order,
					// give the flat left list.
					List<Area> parentAreaList = DBTool.getInstance().getAreaListByParentId(mContext, currentArea.getAreaId());
					for (int i = 0; i < parentAreaList.size(); i++) {
						Area parentArea= parentAreaList.get(i);
						List<Area> secondAreaList = DBTool.getInstance().getAreaListByParentId(mContext, parentArea.getAreaId());
						thirdAreaList.addAll(secondAreaList);
					}
					
					// Synthetic catch-all area; every field is -1 and its name comes from a string
					// resource.
					Area totalArea = new Area();
					totalArea.setAreaId(-1);
					totalArea.setAreaName(mContext.getResources().getString(R.string.total_area_text));
					totalArea.setAreaOrder(-1);
					totalArea.setIsHot(-1);
					totalArea.setIsUsed(-1);
					totalArea.setParentId(-1);
					if (thirdAreaList != null)
					{
						// Inserted at index 0, so in this branch left row 0 is always the
						// catch-all.
						thirdAreaList.add(0, totalArea);
						for (int i = 0; i < thirdAreaList.size(); i++) 
						{
							Area area = thirdAreaList.get(i);
							groups.add(area.getAreaName() + "," + area.getAreaId() + "," + area.getAreaName());
							
							LinkedList<String> tItem = new LinkedList<String>();
							// Also run for the catch-all row, querying parent id -1.
							List<Area> childAreaList = DBTool.getInstance().getAreaListByParentId(mContext, area.getAreaId()); 
							if (childAreaList != null && childAreaList.size() > 0)
							{
								// Sub catch-all with id -2, copying order, hot, used and parent
								// from its group; only added when the group has children.
								Area childTotalArea = new Area();
								childTotalArea.setAreaId(-2);
								childTotalArea.setAreaName(mContext.getResources().getString(R.string.total_area_child_text));
								childTotalArea.setAreaOrder(area.getAreaOrder());
								childTotalArea.setIsHot(area.getIsHot());
								childTotalArea.setIsUsed(area.getIsUsed());
								childTotalArea.setParentId(area.getParentId());
								childAreaList.add(0, childTotalArea);
								
								for (int j = 0; j < childAreaList.size(); j++) {
									Area childArea = childAreaList.get(j);
									if (j == 0)
										tItem.add(area.getAreaName() + "," + childArea.getAreaId() + "," + childArea.getAreaName());
									else
										tItem.add(area.getAreaName() + "," + childArea.getAreaId() + "," + childArea.getAreaName());
								}
								
							}
							// Put for every group, even with an empty list, so children.size()
							// equals groups.size().
							children.put(i, tItem);
						}
					}
					
				}
			}
			
			// The plate list stays empty until an area is picked. Both positions are reset to 0
			// first.
			childrenItem.clear();
			// Right list emptied and both selections set to row 0.
			tEaraPosition = 0;
			tBlockPosition = 0;
			earaListViewAdapter.setSelectedPosition(tEaraPosition);
			plateListViewAdapter.setSelectedPosition(tBlockPosition);
			plateListViewAdapter.notifyDataSetChanged();
			earaListViewAdapter.notifyDataSetChanged();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public ViewArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewArea(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent, so the lookups below search this view's own children.
		mInflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		// Fully transparent background.
		setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#00000000")));
		
		//获取区域数据
		
		try {
			List<Area> thirdAreaList = new ArrayList<Area>();
			List<Area> currentCityList = null;
			// With no member, the list stays null and both lists start empty.
			if (Constant.member != null)
				currentCityList = DBTool.getInstance().getAreaListByAreaName(mContext, Constant.member.getCurrentCity(mContext));
			if (currentCityList != null && currentCityList.size() > 0)
			{
				Area currentCity = currentCityList.get(0);
				List<Area> currentAreaList = DBTool.getInstance().getAreaListByAreaId(mContext, currentCity.getParentId());
				if (currentAreaList != null && currentAreaList.size() > 0)
				{
					Area currentArea = currentAreaList.get(0);
					
					List<Area> parentAreaList = DBTool.getInstance().getAreaListByParentId(mContext, currentArea.getAreaId());
					for (int i = 0; i < parentAreaList.size(); i++) {
						Area parentArea= parentAreaList.get(i);
						List<Area> secondAreaList = DBTool.getInstance().getAreaListByParentId(mContext, parentArea.getAreaId());
						thirdAreaList.addAll(secondAreaList);
					}
					
					Area totalArea = new Area();
					totalArea.setAreaId(-1);
					totalArea.setAreaName(mContext.getResources().getString(R.string.total_area_text));
					totalArea.setAreaOrder(-1);
					totalArea.setIsHot(-1);
					totalArea.setIsUsed(-1);
					totalArea.setParentId(-1);
					if (thirdAreaList != null)
					{
						thirdAreaList.add(0, totalArea);
						for (int i = 0; i < thirdAreaList.size(); i++) 
						{
							Area area = thirdAreaList.get(i);
							groups.add(area.getAreaName() + "," + area.getAreaId() + "," + area.getAreaName());
							
							LinkedList<String> tItem = new LinkedList<String>();
							List<Area> childAreaList = DBTool.getInstance().getAreaListByParentId(mContext, area.getAreaId()); 
							if (childAreaList != null && childAreaList.size() > 0)
							{
								Area childTotalArea = new Area();
								childTotalArea.setAreaId(-2);
								childTotalArea.setAreaName(mContext.getResources().getString(R.string.total_area_child_text));
								childTotalArea.setAreaOrder(area.getAreaOrder());
								childTotalArea.setIsHot(area.getIsHot());
								childTotalArea.setIsUsed(area.getIsUsed());
								childTotalArea.setParentId(area.getParentId());
								childAreaList.add(0, childTotalArea);
								
								for (int j = 0; j < childAreaList.size(); j++) {
									Area childArea = childAreaList.get(j);
									if (j == 0)
										tItem.add(area.getAreaName() + "," + childArea.getAreaId() + "," + childArea.getAreaName());
									else
										tItem.add(area.getAreaName() + "," + childArea.getAreaId() + "," + childArea.getAreaName());
								}
								
							}
							children.put(i, tItem);
						}
					}
					
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		earaListViewAdapter = new ExpandTabAdapter(context, groups,
				R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector,R.layout.choose_item);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position < children.size()) {
					// Only row 0 reports straight away; other left rows just load their sub-areas,
					// and the report comes from a right-row click.
					if(position==0)
					{
						if (mOnSelectListener != null) {
							showString = groups.get(position);
							mOnSelectListener.getValue(showString);
						}
					}
					childrenItem.clear();
					childrenItem.addAll(children.get(position));
					plateListViewAdapter.notifyDataSetChanged();
				}
			}
		});

		// Initial right list: the children of left row 0, filled before the plate adapter is built
		// on this list.
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}
		plateListViewAdapter = new ExpandTabAdapter(context, childrenItem,
				R.drawable.choose_item_right,R.drawable.choose_plate_item_selector,R.layout.choose_item);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);

		plateListViewAdapter
				.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The full row string is stored and reported, as in "A,34,B".
						showString = childrenItem.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
						}
					}
				});

		// Initial text comes from the first right row when one exists; otherwise the default text
		// is kept.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		// Every 不限 occurrence is removed from the text.
		if(showString.contains("不限"))
		{
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * ListView.setSelection moves each list to its stored row.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * show and hide do nothing here.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

}
