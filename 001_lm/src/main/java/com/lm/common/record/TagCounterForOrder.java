package com.lm.common.record;

public class TagCounterForOrder {
	private String tag;
	private int counter;
	public TagCounterForOrder(String tag) { 
		this.tag = tag;
		// Counting starts at 1. Both get methods return the value before changing it, so the first
		// increment call returns 1.
		this.counter = 1;
	}
	/*---------------------------
	 * SEE IF THIS TAG COUNTER MATCHES
	 * Return True if match or False
	 */
	public boolean isThisTag(String tag) {
		if (this.tag.equals(tag)) {
			return true;
		} else {
			return false;
		}
	}
	/*---------------------------
	 * GET THE COUNTER AND INCREASE IT.
	 * Return the current counter.
	 */
	public int getAndIncrementCounter() {
		return counter++;
	}
	/*---------------------------
	 * GET THE COUNTER AND DECREASE IT.
	 * Return the current counter.
	 */
	public int getAndDecrementCounter() {
		return counter--;
	}
}
