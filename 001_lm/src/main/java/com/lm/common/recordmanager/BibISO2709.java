/*
 * An AFWriterISO2709 with nothing added; each constructor opens the .mrc file at once.
 */
package com.lm.common.recordmanager;

public class BibISO2709 extends AFWriterISO2709{

	public BibISO2709(String filename) {
		super(filename);
	}

	public BibISO2709(String filepath ,String filename){
		super(filepath ,filename);
	}
}
