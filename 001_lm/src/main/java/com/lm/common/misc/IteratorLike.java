package com.lm.common.misc;

/**
 * Cursor over size rows. currentIndex runs from -1 (before the first row) to size - 1. Subclasses
 * set size and read currentIndex in getRow.
 */
public abstract class IteratorLike {
	protected int size = 0;
	protected int currentIndex = -1;

	public boolean isBeforeFirst() {
		if (currentIndex == -1) {
			return true;
		}
		return false;
	}

	public boolean isFirst() {
		if (currentIndex == 0) {
			return true;
		}
		return false;
	}

	public boolean isLast() {
		// With size 0 and the cursor before first, this is also true, since -1 == 0 - 1.
		if (currentIndex == size - 1) {
			return true;
		}
		return false;
	}

	public boolean hasNext() {
		// From before-first (-1), the first goNext lands on row 0.
		if (size > 0 && currentIndex < size - 1 && currentIndex >= -1) {
			return true;
		}
		return false;
	}

	public boolean hasPrevious() {
		if (size > 0 && currentIndex <= size - 1 && currentIndex > 0) {
			return true;
		}
		return false;
	}

	public int getSize() {
		return this.size;
	}

	public void goBeforeFirst() {
		currentIndex = -1;
	}

	/**
	 * The current row to be first. If no data, do nothing.
	 */
	public void goFirst() {
		if (size > 0) {
			currentIndex = 0;
		}
	}
	
	/**
	 * The current row to be last. If no data, do nothing.
	 */
	public void goLast() {
		if (size > 0) {
			currentIndex = size - 1;
		}
	}

	/**
	 * Move to next row of the current.
	 * 
	 * @return true if head to the next data;<br/>
	 *         false if the current row to be last or no data.
	 */
	public boolean goNext() {
		if (hasNext()) {
			currentIndex++;
			return true;
		}
		return false;
	}
	
	/**
	 * Move to previous row of the current.
	 * 
	 * @return true if head to the previous data;<br/>
	 *         false if the current row to be first or no data.
	 */
	public boolean goPrevious() {
		if (hasPrevious()) {
			currentIndex--;
			return true;
		}
		return false;
	}

	/**
	 * @return The value in the current row at the index. 
	 */
	public abstract String getRow();
}
