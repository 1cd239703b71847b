package nl.telrerel.vuurwerk.util.wheel_widget;

/** 
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	
	/**
	 * Called when the current selected item index was changing
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item 
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
