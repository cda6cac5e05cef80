/*
 * Declares the show, close, closed-state, staff-permission and dirty-check operations an
 * implementer must provide.
 */
package com.lm;

import com.lm.common.dboperator.bean.Staff;

public interface LmComponent {
	
	public void show();
	
	public int close();
	
	public boolean isClosed();

	public void updatePermission(Staff type);
	
	public boolean checkDirty();
	
}
