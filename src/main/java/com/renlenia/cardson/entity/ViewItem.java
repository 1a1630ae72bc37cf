/*
 * Wraps an Android View and a string tag so the view can act as an IListItem, along with a
 * clickable flag, an optional height and an optional background drawable resource. The four
 * constructors each add one parameter to the one before. Anything a constructor leaves out keeps
 * its default: clickable true, height and background -1. Every value except the view can be
 * changed later through setters.
 */
package com.renlenia.cardson.entity;

import android.view.View;

public class ViewItem implements IListItem {
	private View mView ;
	private String tag ;
	private boolean mClickable = true;
    /**
     * -1 marks that no height was given; only the five-argument constructor or setItemHeight
     * replaces it.
     */
    private int itemHeight = -1;
    /**
     * -1 marks that no background resource was given; the last two constructors or the setter
     * supply a real id.
     */
    private int backgroundDrawable = -1;
    
    public ViewItem(View view,String tag) {
		mView = view;
		this.tag = tag;
	}
    
    public ViewItem (View view,String tag,boolean isClickable){
    	mView = view;
		this.tag = tag;
		mClickable = isClickable;
    }
    
    public ViewItem (View view,String tag,boolean isClickable,int backgroundDrawable){
    	mView = view;
		this.tag = tag;
		mClickable = isClickable;
		this.backgroundDrawable = backgroundDrawable;
    }
    public ViewItem (View view,String tag,boolean isClickable,int backgroundDrawable,int itemHeigth){
    	mView = view;
		this.tag = tag;
		mClickable = isClickable;
		this.backgroundDrawable = backgroundDrawable;
		this.itemHeight = itemHeigth;
    }


    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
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
	public View getView() {
		return mView;
	}
	
	@Override
	public boolean isClickable() {
		return mClickable;
	}
	
	@Override
	public void setClickable(boolean isClickable) {
		this.mClickable = isClickable;
	}
	
	
}
