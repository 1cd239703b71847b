package nl.telrerel.vuurwerk.util.wheel_widget;

/**
 * Wheel adapter interface.
 * The class provides access to data for a wheel picker.
 *
 */
public interface WheelAdapter {
	
	/**
	 * Returns the value for the item with index
	 * 
	 * @param index the item index
	 * @return the value of item whose position in the data			
	 */
	public String getItem(int index);
	
	/**
	 * Returns count of data
	 * 
	 * @return the count of items
	 */
	public int getItemsCount();
	
	/**
	 * Returns the item length
	 * 
	 * The items with a smaller length than the specified
	 * value will be displayed with indentation. Otherwise the item will be displayed partially.
	 * @return the maximum length of items
	 */
	public int getMaximumLength();
}
