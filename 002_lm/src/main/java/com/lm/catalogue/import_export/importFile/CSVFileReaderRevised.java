/*
 * Reads a tab-delimited text file into ACSVRecord objects, one line per record. The constructor
 * opens a Scanner on the path and splits the first line on tabs into header names. Each next()
 * then reads one line, splits it the same way, tags the record with type 'b' and pairs each value
 * with the header at the same position. hasNext() only checks for a further line and closes the
 * Scanner once none is left.
 */
package com.lm.catalogue.import_export.importFile;

import com.lm.common.misc.Messenger;

import java.io.FileInputStream;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * CSVFileReaderRevised is a NonMarcFileReader that handles tab-delimited
 * text files. The first line is assumed to be the column names.
 *
 */
public class CSVFileReaderRevised implements NonMarcFileReader {

	private String filePath;
	private String[] headerNames;
	private String[] singleRecordValue;
	private ACSVRecord currentRecord;
	Scanner inputStream;
	
	public CSVFileReaderRevised() {
		this("C:\\Documents and Settings\\User\\Desktop\\New Folder\\2006-(01-06).txt");
	}
	
	public CSVFileReaderRevised(String filePath) {
		this.filePath = filePath;
		
		try {
			// No charset is given, so the Scanner decodes bytes with the platform default charset.
			inputStream = new Scanner(new FileInputStream(this.filePath));
			if (inputStream.hasNextLine() == true){
				System.out.println("Reading Database Header.");
				headerNames = inputStream.nextLine().split("\t");
			}
		}
		catch (Exception e){
			Logger.getLogger(this.getClass()).error("Error creating CSVFileReaderRevised "+e);
			Messenger.error(new Shell(), "Error creating CSVFileReaderRevised "+e);
		}
	}
	
	/**
	 * Unlike next(), this reads nothing ahead, so calling it repeatedly does not consume lines.
	 */
	public boolean hasNext() {	
		boolean nextLine = false;
		if (inputStream != null && inputStream.hasNextLine() == true)
			nextLine = true;
		else if (inputStream != null)
			inputStream.close();
		return nextLine;	
	}

	public NonMarcImportRecord next() {
		currentRecord = readNextRecord();
		return currentRecord; 
	}
	
	/**
	 * Returns null when the Scanner was never opened or has no line left, and next() passes that
	 * null on.
	 */
	private ACSVRecord readNextRecord() {
		
		ACSVRecord singleRecord = new ACSVRecord();
		if (inputStream != null && inputStream.hasNextLine() == true){
			// String.split drops trailing empty strings, so empty trailing columns produce no
			// field. Values past the last header name are dropped.
			singleRecordValue = inputStream.nextLine().split("\t");
			singleRecord.setRecType('b');
			// For example, headers "TITLE\tAUTHOR\tYEAR" and the line "X\tY" give TITLE=X and
			// AUTHOR=Y, with no YEAR field.
			for (int i=0; i<singleRecordValue.length && i<headerNames.length; i++)
				singleRecord.addField(headerNames[i], singleRecordValue[i]);
			return singleRecord;	
		}
		else {
			singleRecord = null;	
			return singleRecord;
		}
	}
	
	
	/**
	 * Builds a reader on the default path and reads a single record from it.
	 */
	public static void main(String[] args){
		
		CSVFileReaderRevised test1 = new CSVFileReaderRevised();
		test1.hasNext();
		ACSVRecord test2 = (ACSVRecord) test1.next();
		
	}
}
