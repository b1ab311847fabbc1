package com.renmelin.app.widget.timepicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
    /** 
     * Gets items count
     * @return the count of wheel items
     */
	int getItemsCount();
	
	/**
	 * Gets a value item
	 * @param index the item index
	 * @return the item
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
