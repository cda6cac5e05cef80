package com.lm.catalogue.import_export.importFile;

import com.lm.common.misc.Messenger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * CSVFileReader is a NonMarcFileReader that handles comma-separated
 * text files with quoted values. The file encoding needs to be specified. 
 * The first line is assumed to be the column names for all the data.
 *
 */
public class CSVFileReader implements NonMarcFileReader {
	private String fileName; 
	private String encoding; // e.g., UTF-8, "GBK"
	private Scanner fileScanner;
	private ArrayList<String> columnNames;
	private boolean alreadyRead;
	private int lineNo = 0;
	// The current record read from a line. Does not mean any
	// relationship between this and the position and current
	// Scanner.
	private ACSVRecord currentRecord; 
	
	// Constructor.
	public CSVFileReader(String fileName, String encoding) {
		this.fileName = fileName;
		this.encoding = encoding;
		// The scanner must exist before the header is read. The header line is consumed here, so
		// records start at the second line.
		configureScanner();
		readColumnNames();
	}
	
	// Check if the next readSingleRecord() is valid.
	public boolean hasNext() {
		//current should still be the current object in memory
		if (!alreadyRead) {
			try {
				currentRecord = readSingleRecord();
				alreadyRead = true;
			}
			catch (Exception exception) {
				currentRecord = null;
				Logger.getLogger(this.getClass()).error("Incorrect CVS Formatting at line "+exception.getMessage()+": "+fileName);
				Messenger.error(new Shell(), "Incorrect CVS Formatting at line "+exception.getMessage()+": "+fileName);
			}
		}
		
		if (currentRecord != null)
			return true;
		else 
			return false;
	}

	// Return the next record read from a line.
	// If the prior hasNext() succeeded, the prior readSingleRecord()
	// already updated the Scanner, thus we can simply return it here.
	// If the prior hasNext() failed, the prior readSingleRecord()
	// did not update the Scanner, thus we need to read again.
	public NonMarcImportRecord next() {
		if (!alreadyRead) {
			try {
				currentRecord = readSingleRecord();
			}
			catch (Exception exception) {
				currentRecord = null;
				Logger.getLogger(this.getClass()).error("Incorrect CVS Formatting at line "+exception.getMessage()+": "+fileName);
				Messenger.error(new Shell(), "Incorrect CVS Formatting at line "+exception.getMessage()+": "+fileName);
			}
		}
		// Clearing the flag makes the next hasNext() read a fresh line.
		alreadyRead = false;
		return currentRecord; 
	}
	
	private void readColumnNames() {
		columnNames = new ArrayList<String>();
		if (fileScanner != null && fileScanner.hasNextLine()) {
			String columnNameSequence = fileScanner.nextLine();
			//Removes quotation marks in name of column.
			columnNameSequence = columnNameSequence.replace("\"", "");
			// Quotes are stripped before splitting, so a comma inside a quoted header name splits
			// it into two columns. An empty file leaves no column names.
			String[] splitColumnName = columnNameSequence.split(",");
			for (int i=0; i<splitColumnName.length; i++)
				columnNames.add(splitColumnName[i]);
		}
	}
	
	private ACSVRecord readSingleRecord() throws Exception {
		ACSVRecord record = new ACSVRecord();
		
		if (fileScanner != null && fileScanner.hasNextLine()){
			String lineBuf = fileScanner.nextLine();
			lineNo++;
			if (!isLineInputCorrect(lineBuf)){
				// The exception message is only the line number, which the callers put into "at
				// line N". lineNo counts data lines only, so the first line after the header is
				// reported as line 1.
				throw new Exception (Integer.toString(lineNo));
			}
			//Removes first and last quotation marks.
			lineBuf = lineBuf.trim().substring(1,lineBuf.length()-1);
			//If empty line between separators, fills in with empty string.
			lineBuf = lineBuf.replace("\",,\"", "\",\"\",\"");
			//Cuts quotation mark and comma for each separate field value.
			String [] values = lineBuf.split("\",\"");
			// Values are paired with header names by position; values past the last header
			// column are dropped.
			for (int i=0; i<values.length && i<columnNames.size(); i++)
				record.addField(columnNames.get(i), values[i].trim());

			return record;
		}
		else {
			if (fileScanner != null) {
				fileScanner.close();
				fileScanner = null;
			}
			return null;
		}
	}
	
	private boolean isLineInputCorrect(String singleLine){
		// Every field must be quoted, fields must be joined by commas, and the line must end in a
		// quote, so an unquoted field or an empty line fails. Because .* also matches quotes, only
		// the outer shape is checked, not each field.
		return singleLine.matches("^\".*\"$");
	}
	
	// Set input stream 
	private void configureScanner() {
		try {
			fileScanner = new Scanner(new FileInputStream(fileName), encoding);
		} catch (FileNotFoundException e) {
			Logger.getLogger(this.getClass()).error("File not found: " + fileName);
			Messenger.error(new Shell(), "File not found: " + fileName);
		}
	}
}
