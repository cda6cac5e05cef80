package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.model.ItemTitleRecord;

public interface ICheckOutView {
	/**
	 * Adds one record as a row of the checkout table; removeItems clears these rows.
	 */
	public void addCheckOutItem(ItemTitleRecord itemTitleRecord);
	/**
	 * to remove all items in the table in checkout gui
	 */
	public void removeItems();
	/**
	 * to make the item id text box in the item id display panel to be editable or not editable
	 * 
	 * @param editable <code>true</code> means editable<br><code>false</code> means not editable
	 */
	public void setEditable(boolean editable);
	/**
	 * to set the input focus to the item id display area
	 */
	public void setInitialFocus();
	
}
