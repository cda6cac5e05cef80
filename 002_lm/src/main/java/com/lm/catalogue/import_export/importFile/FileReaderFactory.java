package com.lm.catalogue.import_export.importFile;

import com.lm.catalogue.import_export.pfile.PFileReader;

/**
 * Factory for instantiating a suitable NonMarcFileReader
 * based on file extensions.
 *
 */
public class FileReaderFactory {

	// Block construction
	private FileReaderFactory() {
		
	}
	
	/** 
	 * Creates an appropriate NonMarcFileReader, depending
	 * on the file extensions, to read through all 
	 * records in fileName.
	 * 
	 * @param fileName The path of the file to be processed.
	 */
	static public NonMarcFileReader createInstance(final String fileName, 
			char parentType, char childType) {
		// Extensions match without regard to case, and any other extension returns null, so
		// callers must check the result. parentType and childType are only used for P files.
		if (fileName.toLowerCase().endsWith(".p"))
			return new PFileReader(fileName, parentType, childType);
		
		else if (fileName.toLowerCase().endsWith(".csv"))
			return new CSVFileReader(fileName,"UTF8");
		
		else 
			return null;
	}
	
	
}
