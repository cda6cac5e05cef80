/*
 * Declares the two-list swap model used by a picker: sizes, clearing, index-based moves between
 * sides, per-row display text, and access to the current left and right lists.
 */
package com.lm.common.misc.model;

import java.util.List;

public interface ISwapListInput {
	
	public void resetList();

	public int getLeftSize();
	
	public int getRightSize();
	
	public void clearAll();
	
	public void clearLeft();
	
	public void clearRight();
	
	public void toLeft(int indexRight);

	public void toRight(int indexLeft);

	public String getLeftDisplay(int index);
	
	public String getRightDisplay(int index);

	/*
	 * For interacting with outside this interface
	 */
	public List getLeftList();

	public List getRightList();

}
