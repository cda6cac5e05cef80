/*
 * Supplies label and code tables for the search index and display type choices, plus bit flags and
 * display mode numbers for this package.
 */
package com.lm.management.opacdisplay;

class OpacDisplayConstant{

	///String Choice
	static final String[] 	descSearchIndex			= {"Search index", 
													   "a : Author", 
													   "s : Subject", 
													   "t : Title", 
													   "i : ISBN", 
													   "w : Keyword", 
													   "l : LC Call#", 
													   "o : Other Call#"};
	
	/**
	 * Parallel to descSearchIndex: entry i is the code for label i, so "t : Title" at index 3 maps
	 * to "t"; index 0 pairs the heading with an empty code.
	 */
	static final String[] 	dataSearchIndex  		= {"", 
													   "a", 
													   "s", 
													   "t", 
													   "i", 
													   "w", 
													   "l", 
													   "o"};
	
	static final String[]	descDisplayType			= {"Display Type", 
													   "All", 
													   "Detail display format", 
													   "Print display format"}; 
	
	/**
	 * These codes line up with the labels above and match the SHOW values used when loading and
	 * saving.
	 */
	static final String[]	dataDisplayType			= {"", 
													   "a", 
													   "d", 
													   "p"}; 
	
	///Bitwise

	static final int FILL_TAG 						= 0x0001;		// 001
	/**
	 * Each flag is a distinct bit, so they combine with OR; FILL_TAG | FILL_SUBFIELD gives 0x0005.
	 */
	static final int FILL_FIELD 					= 0x0002;		// 010
	static final int FILL_SUBFIELD 					= 0x0004;		// 100
	static final int FILL_DISPLAY 					= 0x0008;		// 1000
	static final int FILL_ENDESC 					= 0x0010;		// 10000
	static final int FILL_THDESC 					= 0x0020;		// 100000



	
	
	static final int DISPLAY_BRIEF					= 0x0000;
	static final int DISPLAY_FULL					= 0x0001;
		
}
