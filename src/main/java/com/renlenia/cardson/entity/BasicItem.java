/*
 * List item that implements IListItem by storing a title, subtitle, icon and color resources, a
 * value text with its own color, a tag, and selection and click flags. The overloaded constructors
 * each set a different subset of these fields. Any field a constructor leaves out keeps its
 * initializer: int resources stay -1, mClickable stays true, select stays false and strings stay
 * null. Callers read the item through the getters, and the setters can change any field later.
 */
package com.renlenia.cardson.entity;

/**
 * 普通项实现类
 *
 */
public class BasicItem implements IListItem{

	private String mTitle;
	private String mSubtitle;
	/**
	 * -1 is what getDrawable returns when neither a constructor nor setDrawable supplied a value.
	 * mColor, arrawDrawable, backgroundDrawable and valueColor share this default.
	 */
	private int mDrawable = -1;
	/**
	 * Starts as true, so constructors without an isClickable argument produce clickable items.
	 */
	private boolean mClickable = true;
	private int mColor = -1;
	private int arrawDrawable = -1;
	private int backgroundDrawable = -1;
	private int valueColor = -1;
	private String value;
	private String tag;
	private boolean select;
	
	public BasicItem(int _drawable, String _title, String _subtitle, String tag) {
		mDrawable = _drawable;
		mTitle = _title;
		mSubtitle = _subtitle;
		this.tag = tag;
		
	}
	
	public BasicItem(int _drawable, String _title, String _subtitle, int _color, String tag, boolean isClickable) {
		mDrawable = _drawable;
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		this.tag = tag;
		mClickable = isClickable;
	}
	
	/**
	 * Leaves mDrawable and mColor at -1 and sets only the text fields, click flag and tag.
	 */
	public BasicItem(String _title, String _subtitle, boolean isClickable, String tag) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mClickable = isClickable;
		this.tag = tag;
	}
	
	/**
	 * The constructors taking (title, subtitle, color, arrawDrawable, tag, ...) differ only in
	 * their trailing parameters, so the count and types of the extra arguments pick which one
	 * runs.
	 */
	public BasicItem(String _title, String _subtitle, int _color, int _arrawDrawable, String tag) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		arrawDrawable = _arrawDrawable;
		this.tag = tag;
	}
	
	public BasicItem(String _title, String _subtitle, int _color, int _arrawDrawable, String tag, String value) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		arrawDrawable = _arrawDrawable;
		this.tag = tag;
		this.value = value;
	}
	
	/**
	 * Differs from the previous constructor only by a boolean rather than a String as sixth
	 * parameter. For example, passing true makes the item clickable, while passing "5" sets value
	 * and leaves it clickable.
	 */
	public BasicItem(String _title, String _subtitle, int _color, int _arrawDrawable, String tag, boolean isClickable) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		arrawDrawable = _arrawDrawable;
		this.tag = tag;
		this.mClickable = isClickable;
	}
	
	public BasicItem(String _title, String _subtitle, int _color, int _arrawDrawable, String tag, boolean isClickable, String value) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		arrawDrawable = _arrawDrawable;
		this.tag = tag;
		this.mClickable = isClickable;
		this.value = value;
	}
	
	public BasicItem(String _title, String _subtitle, int _color, int _arrawDrawable, String tag, boolean isClickable, String value, int valueColor) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		arrawDrawable = _arrawDrawable;
		this.tag = tag;
		this.mClickable = isClickable;
		this.value = value;
		this.valueColor = valueColor;
	}
	
	/**
	 * Sets only title and tag, so subtitle and value stay null, colors and drawables stay -1, and
	 * the item stays clickable.
	 */
	public BasicItem(String _title, String tag) {
		mTitle = _title;
		this.tag = tag;
	}
	
	/**
	 * The only constructor that sets select. For example, new BasicItem("A", true, "t") gives a
	 * selected, clickable item with a null subtitle.
	 */
	public BasicItem(String _title, boolean select, String tag) {
		mTitle = _title;
		this.select = select;
		this.tag = tag;
	}
	
	public BasicItem(String _title, String _subtitle, String tag) {
		mTitle = _title;
		mSubtitle = _subtitle;
		this.tag = tag;
	}

	public BasicItem(String _title, String _subtitle, int _color, String tag) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
		this.tag = tag;
	}
	
	/**
	 * No constructor sets backgroundDrawable, so this returns -1 until setBackgroundDrawable is
	 * called.
	 */
	public int getBackgroundDrawable() {
		return backgroundDrawable;
	}

	public void setBackgroundDrawable(int backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getArrawDrawable() {
		return arrawDrawable;
	}

	public void setArrawDrawable(int arrawDrawable) {
		this.arrawDrawable = arrawDrawable;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public int getValueColor() {
		return valueColor;
	}

	public void setValueColor(int valueColor) {
		this.valueColor = valueColor;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		this.mDrawable = drawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	/**
	 * Writes mSubtitle even though the parameter is named summary.
	 */
	public void setSubtitle(String summary) {
		this.mSubtitle = summary;
	}
	
	public int getColor() {
		return mColor;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}
	
	/**
	 * Part of IListItem. It reports mClickable, which comes from a constructor's isClickable
	 * argument, the true default, or setClickable.
	 */
	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
	
}
