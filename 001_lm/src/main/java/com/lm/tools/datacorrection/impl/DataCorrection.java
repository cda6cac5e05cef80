/*
 * Base for one kind of MARC record correction. A subclass implements correct for a single
 * LMRecord, returns whether it changed anything, and updates the two counters that the getters
 * read back. The shared MarcFactory lets subclasses build new fields and subfields.
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.record.LMRecord;

import org.marc4j.marc.MarcFactory;

public abstract class DataCorrection {

	/** The marc factory. */
	protected MarcFactory marcFactory;

    protected String label;
    
    /**
     * recordCorrection counts changed records and foundCorrection counts single edits. Both start
     * at zero, and this class never raises them itself.
     */
    protected int recordCorrection, foundCorrection;
    
    public DataCorrection(String label) {
    	this.label = label;
    	this.recordCorrection = 0;
    	this.foundCorrection = 0;
        marcFactory = MarcFactory.newInstance();
    }

    abstract public boolean correct(LMRecord lmRecord);

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public int getRecordCorrection() {
		return recordCorrection;
	}

	public int getFoundCorrection() {
		return foundCorrection;
	}
    

}
