package com.renlenia.cardson.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    
    
    /**
     * Returns items count
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * Returns a text item by index
     * @param index the item index
     * @return the item text or null
     */
    public String getItem(int index);
    
    /**
     * Returns maximum length of text item
     * @return the maximum length of text item
     */
    public int getMaximumLength();
}
