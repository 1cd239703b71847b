package nl.telrerel.vuurwerk.util.wheel_widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel items.
 * 
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count
	 * 
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * Get a View that displays an item 
	 * 
	 * @param index the item index
	 * @param convertView	the reusable view. If convertView is null 
	 *						you must inflate a new view and return it
	 * @param parent	the parent View
	 * @return the view for current item
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get a View that displays the empty element
	 * @param convertView	the reusable view. If convertView is null 
	 *						you must inflate a new view and return it
	 * @param parent	the parent View
	 * @return the empty View
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 
	 * @param observer the DataSetObserver
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 * 
	 * @param observer the DataSetObserver
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
}
