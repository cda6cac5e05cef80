/*
 * Pairs an index record from before a change with the one from after it, where either side may be
 * null, and applies display trimming or copying to whichever sides exist.
 */
package com.lm.common.record;

public class IndexUpdatePair {
	
	private IndexUpdateRecord oldIndex = null;
	private IndexUpdateRecord newIndex = null;
	
	public IndexUpdatePair(IndexUpdateRecord oldUpdate, IndexUpdateRecord newUpdate) {
	    oldIndex = oldUpdate;
	    this.newIndex = newUpdate;
	}

	public IndexUpdateRecord getNewIndex() {
	    return newIndex;
	}
	
	public IndexUpdateRecord getOldIndex() {
	    return oldIndex;
	}
	
	/**
	 * Each null side prints as " is null." so that a missing old or new record shows up in the
	 * two-line text.
	 */
	public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[Old idxUpdate]");
	    if(oldIndex==null)
	    	buffer.append(" is null.");
	    else
	    	buffer.append(oldIndex);
	    buffer.append("\n[New idxUpdate]");
	    if (newIndex == null)
		buffer.append(" is null.");
	    else
		buffer.append(newIndex);
	    return buffer.toString();
	}
	
	/**
	 * Null sides are skipped, and each present side trims its display to the length for its search
	 * type.
	 */
	public void correctDisplayLength(){
	    if (oldIndex != null)
	    	oldIndex.correctDisplayLength();
	    if (newIndex != null)
	    	newIndex.correctDisplayLength();
	}
	
	/**
	 * Builds a new pair whose non-null sides are copies carrying recordId, while a null side stays
	 * null.
	 */
	public IndexUpdatePair copy(int recordId) {
		IndexUpdateRecord oldIndex = null;
		IndexUpdateRecord newIndex = null;
		if( this.oldIndex != null)
			oldIndex = this.oldIndex.copyTo(recordId);
		if( this.newIndex != null)
			newIndex = this.newIndex.copyTo(recordId);
		
		return new IndexUpdatePair(oldIndex, newIndex);
	}
}
