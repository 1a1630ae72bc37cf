/*
 * Shows a two-level shop-category picker. init reads top-level types (parent id 0) through DBTool
 * and puts a synthetic all-types entry first. For each type it loads the child types, with an
 * all-children entry first. Entries are kept as "name,id,name" strings: groups feed the left list,
 * and children holds the right-hand lists keyed by group index. A left tap refills childrenItem
 * from children; a right tap stores the entry in showString and hands it to the OnSelectListener.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.ExpandTabAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.ShopType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewShop extends LinearLayout implements ViewBaseAction {
	
	private ListView regionListView; // 一级分类列表
	private ListView plateListView; // 二级分类列表
	private ExpandTabAdapter earaListViewAdapter;
	private ExpandTabAdapter plateListViewAdapter;
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * Backing list of the right-hand adapter; it is cleared and refilled in place, each time
	 * followed by notifyDataSetChanged, rather than being replaced.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Child entries keyed by the index of their group in groups; init stores one list, possibly
	 * empty, for each group it finishes.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private OnSelectListener mOnSelectListener;
	private Context mContext;

	// 显示的条目
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private String showString = "不限";

	public ViewShop(Context context) {
		super(context);
		init(context);
	}

	public ViewShop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 更新数据
	 * @param unique
	 * @param showBlock
	 */
	public void updateShowText(String unique, String showBlock){
		if(unique == null || showBlock == null ){
			return;
		}
		for(int i=0;i<groups.size();i++){
			String[] array = groups.get(i).split(",");
			// Finds the group whose second part, its id, equals unique; the left selection moves
			// there and the right list is refilled with that group's children.
			if(array.length > 1 && array[1].equals(unique)){
				earaListViewAdapter.setSelectedPosition(i);
				childrenItem.clear();
				// children can hold fewer groups than groups if loading stopped on an
				// SQLException, so the index is checked before reading it.
				if(i<children.size()){
					childrenItem.addAll(children.get(i));
				}
				plateListViewAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				break;
			}
		}
		
		for(int j=0;j<childrenItem.size();j++){
			String[] array = childrenItem.get(j).split(",");
			// Compares the third part, with 不限 removed, against the trimmed showBlock; if nothing
			// matches, tBlockPosition keeps its earlier value.
			if(array.length > 2 && array[2].replace("不限", "").equals(showBlock.trim())){
				plateListViewAdapter.setSelectedPosition(j);
				tBlockPosition = j;
				break;
			}
		}
		
		setDefaultSelect();
	}
	
	
	
	/**
	 * 从数据库加载店铺分类并初始化两级列表
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		// 设置POPWINDOWS背景
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		
		
		try {
			
			// The list from DBTool is extended in place with a synthetic entry at index 0 that has
			// id 0, parent id -1 and order -1.
			List<ShopType> parentShopTypeList = DBTool.getInstance().getChildListByParentId(mContext, 0);
			ShopType totalShopType = new ShopType();
			totalShopType.setParentId(-1);
			totalShopType.setPic(null);
			totalShopType.setPicUrl(null);
			totalShopType.setShopOrder(-1);
			totalShopType.setShopTypeId(0);
			totalShopType.setShopTypeName(mContext.getResources().getString(R.string.total_shop_type_text));
			parentShopTypeList.add(0, totalShopType);
			
			for (int i = 0; i < parentShopTypeList.size(); i++) {
				ShopType shopType = parentShopTypeList.get(i);
				// Each group becomes name,id,name; a type named Food with id 3 is stored as
				// "Food,3,Food", and updateShowText later reads the id from the second part.
				groups.add(shopType.getShopTypeName() + "," + shopType.getShopTypeId() + "," + shopType.getShopTypeName());
				LinkedList<String> tItem = new LinkedList<String>();
				List<ShopType> childShopTypeList = DBTool.getInstance().getChildListByParentId(mContext, shopType.getShopTypeId());
				if(childShopTypeList != null && childShopTypeList.size()>0){
					// The all-children entry is added only when the group has children, and it
					// copies the group's id into its own.
					ShopType childTotalShopType = new ShopType();
					childTotalShopType.setParentId(shopType.getParentId());
					childTotalShopType.setPic(null);
					childTotalShopType.setPicUrl(shopType.getPicUrl());
					childTotalShopType.setShopOrder(shopType.getShopOrder());
					childTotalShopType.setShopTypeId(shopType.getShopTypeId());
					childTotalShopType.setShopTypeName(mContext.getResources().getString(R.string.total_shop_type_child_text));
					
					childShopTypeList.add(0, childTotalShopType);
					for (int j = 0; j < childShopTypeList.size(); j++) {
						ShopType childShopType = childShopTypeList.get(j);
						if (j == 0) {
							// The first child string uses the group's name in its first part, so
							// for group Food with id 3 it reads Food,3 followed by the
							// all-children label.
							tItem.add(shopType.getShopTypeName() + "," + childShopType.getShopTypeId() + "," + childShopType.getShopTypeName());
							continue;
						}
						tItem.add(childShopType.getShopTypeName() + "," + childShopType.getShopTypeId() + "," + childShopType.getShopTypeName());
					}
				}
				// A list is stored even when there are no children, so keys stay equal to group
				// indexes and such a group shows an empty right list.
				children.put(i, tItem);
			}
		} catch (SQLException e) {
			Log.d("ViewShop", "load shoptype from db error.");
		}

		earaListViewAdapter = new ExpandTabAdapter(context, groups,
				R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector,
				R.layout.choose_item);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);

		earaListViewAdapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Position 0 is the all-types entry: its group string goes to the listener at
				// once, while any tap also shows that group's children on the right.
				if (position < children.size()) {
					if(position == 0){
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
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}

		plateListViewAdapter = new ExpandTabAdapter(context, childrenItem,
				R.drawable.choose_item_right, R.drawable.choose_plate_item_selector,
				R.layout.choose_item);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The raw entry string is stored and reported, including any 不限 text, which only
				// the init path strips.
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});

		// The initial text is the first child of the first group with 不限 removed; if that list is
		// empty, the placeholder 不限 itself is stripped to an empty string.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}

		setDefaultSelect();
	}

	
	/**
	 * 更新选择
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * 显示选中的条目
	 */
	public String getShowText() {
		return showString;
	}

	/**
	 * 选中条目回调
	 * 
	 */
	public interface OnSelectListener {
		void getValue(String showText);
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
