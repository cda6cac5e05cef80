package com.lm.catalogue.import_export.pfile;

import com.lm.catalogue.import_export.importFile.NonMarcFileReader;
import com.lm.common.misc.Messenger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Class for reading P files, one record at a time. 
 *
 */
public class PFileReader implements NonMarcFileReader {
	public enum RecReadState{
		PARENT,
		CHILD,
		NONE
	};
	private char parentType;	// type of parent records
	private char childType;	// type of child records, ' ' for none
	private PFileFieldInfo parentFields;		
	private PFileFieldInfo childFields;
	private PFileRecord curRec;
	private Scanner pFileSc;
	private String inputPFile;
	
	// xml files for configuration.
	private final String bibConfig = 
		"/com/lm/catalogue/import_export/pfile/bib-pfileconfig.xml";
	private final String itemConfig = 
		"/com/lm/catalogue/import_export/pfile/item-pfileconfig.xml";
	private final String ptnConfig = 
		"/com/lm/catalogue/import_export/pfile/ptn-pfileconfig.xml";
	
	// Whose record just got read.
	private RecReadState curRecType;
	
	// Patterns for informing the scanner of which line
	// makes up an entry in the file.
	private Pattern skipLine = null; // separator lines
	private Pattern beginParent = null; // start of a parent  
	private Pattern beginChild = null; // start of a child 
	private Pattern fixedfield = null; // one line of possibly many fixed fields
	private Pattern marctag = null; // start of a Marc tag line.
	private Pattern marctagCont = null; // marc tag line that is part of a single Marc tag.
	private Pattern varfield = null; // start of a var field
	private Pattern varfieldCont = null; // non-MARC var field line that is part of variable field.
	
	private boolean alreadyRead; //has the current record been read into memory
	private int readLineNum; //number of lines that have been read
	private int numParentRead, numChildRead;
	private int numFailedLines;
	
	HashMap<Integer, ArrayList<Integer>> childAssoc;
	ArrayList<Integer> parentList;

	// Constructor which configures the PFileReader to work
	// on input records of specified types, and determines 
	// which pattern in the scanned line identifies the field type.
	public PFileReader(final String fileName, char parentType, char childType) {
		inputPFile = fileName; // p file name
		this.parentType = parentType;
		this.childType = childType;
		parentFields = PFileConfigReader.getPFileInfo(parentType);
		// A child type that is not configured falls back to ' ', so beginChild is never compiled
		// and the child branch in readSingleRecord is skipped.
		if (childType != ' ') {
			childFields = PFileConfigReader.getPFileInfo(childType);
			// If the childType is not configured, it's set to invalid. 
			if (childFields == null)
				this.childType = ' '; // not yet configured.
		}
		// configureScanner needs parentFields and the final childType to build its patterns, and
		// goToFirstParent needs beginParent, so these calls must keep this order.
		configureScanner();
		goToFirstParent();
		curRecType = RecReadState.NONE;
		
		// Intitialization for counting number of lines read in total, 
		// how many of each type of entry. 
		alreadyRead = false;
		readLineNum = 0;
		numParentRead = 0;
		numChildRead = 0;
		numFailedLines = 0;
	}

	// Read the next record ahead unless it is already in memory,
	// and tell whether there is one.
	public boolean hasNext() {
		//current should still be the current object in memory
		if (!alreadyRead) {
			// Reading ahead also sets curRecType, so isParentRecType() describes the record that
			// hasNext() has just buffered.
			curRec = readSingleRecord();
			alreadyRead = true;
		}
		
		if (curRec != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public PFileRecord next() {
		if (!alreadyRead)
			curRec = readSingleRecord();
		// Clearing the flag makes the next hasNext() read the following record, so two next()
		// calls in a row read two records.
		alreadyRead = false;
		return curRec; 
	}

	// Check if the most recently detected record type is parent,
	// so that we know which API to use to call MarcHelper to
	// add new records, and which type of input record to look for.
	public boolean isParentRecType() {
		if (curRecType == RecReadState.PARENT)
			return true;
		return false;
	}

	// Check if the most recently detected record type is child,
	// so that we know which API to use to call MarcHelper to
	// add new records, and which type of input record to look for.
	public boolean isChildtRecType() {
		if (curRecType == RecReadState.CHILD)
			return true;
		return false;
	}

	public int getNumParentRead() {
		return numParentRead;
	}
	public int getNumChildRead() {
		return numChildRead;
	}
	public int getNumFailedLines() {
		return numFailedLines;
	}
	
	/**
	 * Callers release the file here, because hasNext() never closes the scanner.
	 */
	public void close(){
		pFileSc.close();
	}

	// Set input stream and save the type and character pattern of
	// fields and separator lines.
	private void configureScanner() {
		try {
			// Files are decoded as TIS620, a Thai character set.
			pFileSc = new Scanner(new FileInputStream(inputPFile), "TIS620");
		} catch (FileNotFoundException e) {
			Logger.getLogger(this.getClass()).error("File not found: " + inputPFile);
			Messenger.error(new Shell(), "File not found: " + inputPFile);
			// Read from an empty source so that no records are returned.
			pFileSc = new Scanner("");
		}
		// Use "\\n|\\r\\n|\\r" because P files may use Unix (\n),
		// Windows (\r\n) or Mac (\r) line endings.
		pFileSc.useDelimiter("\\n|\\r\\n|\\r");
		
		// Compile regular expressions for detecting which
		// type of entry to expect in the current input line.
		skipLine = Pattern.compile("(\\f{0,2}_{78}|)");
		
		
		// The line must start with exactly idPos spaces, then the code, then idLen digits.
		// initPFRec reads the id from idPos+1, so idCode must be one character long.
		beginParent = Pattern.compile(" {" + parentFields.idPos +
									"}" + parentFields.idCode + 
									"\\d{" + parentFields.idLen + 
									"}.*");
		if (childType != ' ') {
			beginChild = Pattern.compile(" {" + childFields.idPos +
									"}" + childFields.idCode + 
									"\\d{" + childFields.idLen + 
									"}.*");
		}
		// The colon must fall within the first vfStart columns: one leading letter or #, then 1 to
		// vfStart-2 more characters. With vfStart 7, the colon sits at an index from 2 to 6.
		fixedfield = Pattern.compile("[A-Z#][A-Z0-9# ]{1," + 
									(parentFields.vfStart-2) +
									"}:.*");
		marctag = Pattern.compile("\\d{3}  .*");
		marctagCont = Pattern.compile(" {" + parentFields.vMarcStart +
									"}\\S.*");
		// The label is exactly vfStart characters and is followed by a non-space at column
		// vfStart, the same offset that addVarField splits on.
		varfield = Pattern.compile("[A-Z][A-Z0-9 ]{" + 
									(parentFields.vfStart-1) + 
									"}\\S.*");
		// A continuation needs exactly vfStart leading spaces, and marctagCont likewise needs
		// exactly vMarcStart. A line with any other indent does not match this pattern.
		varfieldCont = Pattern.compile(" {" + parentFields.vfStart + 
									"}\\S.*");

	}

	// Move to the first record of parent type before any call to
	// hasNext().
	private void goToFirstParent() {
		// Anything before the first parent header is discarded and is counted neither in
		// readLineNum nor as a failed line.
		while (pFileSc.hasNext() &&
				!pFileSc.hasNext(beginParent)) {
			pFileSc.next();
		}
	}

	// Read exactly one record from input stream.
	private PFileRecord readSingleRecord() {
		String lineBuf;
		PFileRecord pfRec = null;
		PFileFieldInfo pfInfo = null;
		boolean seenBegin = false;
		String lastVarField = null;
		String lastTag = null;
		String tag;
		String label;
		
		// Scanner.hasNext(Pattern) must match the whole next token, and each token is one line, so
		// every pattern describes a complete line. Branch order decides overlaps: fixed fields are
		// tried before var fields, and begin lines before the indented continuation patterns, so a
		// record header is never taken as a continuation.
		while (pFileSc.hasNext()) {
			// Try to match the beginning of the scanned stream.
			// If the one currently reached (at beginning) no longer 
			// match any beginning, check the next token in the 
			// else if branches.

			// Match a MARC data line if a record has been initiated.
			if (pFileSc.hasNext(marctag) && seenBegin) { 
				lineBuf = pFileSc.next(); 
				// If the previous line is a marc tag line that starts with "xxx  ", 
				// save it in case the next line is the continuation of the field. 
				tag = addMarcTag(lineBuf, pfRec, pfInfo); 
				
				// If successfully added the tag, save the tag this 
				// function returned. A null value returned implies 
				// something is wrong (e.g., line too short).
				if (tag != null)
					lastTag = tag;
			} 
			// Match a fixed field line if a record has been initiated.
			else if (pFileSc.hasNext(fixedfield) && seenBegin) { 
				lineBuf = pFileSc.next(); 
				// The record name is always flushed out already so we don't save it.
				addALineOfFixedFields(lineBuf, pfRec, pfInfo);
			} 
			// Match a non-MARC var filed if a record has been initiated.
			else if (pFileSc.hasNext(varfield) && seenBegin) { 
				lineBuf = pFileSc.next(); 
				// If the previous line is a non-Marc var field line, 
				// save it in case the next line is the continuation of the field. 
				label = addVarField(lineBuf, pfRec, pfInfo); 
				
				// If successfully added the label, save the label that 
				// addVarField() returned. A null value returned implies 
				// something is wrong (e.g., line too short or
				// label for the var field is not one of the configured ones). 
				if (label != null)
					lastVarField = label;
			} 
			// Match separator lines: up to two form feeds followed by
			// 78 underscores, or an empty line.
			else if (pFileSc.hasNext(skipLine)) { 
				lineBuf = pFileSc.next(); 
			} 
			// Match a beginParent line if not seen the beginning before.
			else if (pFileSc.hasNext(beginParent)) { 
				// The break comes before readLineNum is incremented, so the header line is counted
				// once, when the next call consumes it.
				if (seenBegin == true){
					// This line starts the next input entry; leave it in
					// the stream and break out of while loop. The returned
					// record points to current content of the record buffer. 
					break;
				}
				seenBegin = true;
				// Record and remove the line in input stream. 
				lineBuf = pFileSc.next(); 
				// Record some information about the record.
				curRecType = RecReadState.PARENT; 
				pfInfo = parentFields; 
				pfRec = initPFRec(lineBuf, parentType, pfInfo); 
				seenBegin = true;
				numParentRead++;
			} 
			// Match a beginChild line if not seen the beginning before
			// but is actually looking for them (on some input types
			// such as bib), 
			else if ((childType != ' ') && 
						pFileSc.hasNext(beginChild)) { 
				if (seenBegin == true){
					// This line starts the next input entry; leave it in
					// the stream and break out of while loop. The returned
					// record points to current content of the record buffer. 
					break;
				}
				seenBegin = true;
				// Read the line out of the input stream. 
				lineBuf = pFileSc.next(); 
				// Record some information about the record.
				curRecType = RecReadState.CHILD; 
				pfInfo = childFields; 
				// Create a new child entry
				pfRec = initPFRec(lineBuf, childType, pfInfo);
				seenBegin = true;
				numChildRead++;
			} 
			// If the previous line is a continuation of MARC tag.
			// Attach the data part of the current line to the data part 
			// of the previous line.
			else if (pFileSc.hasNext(marctagCont) && seenBegin && lastTag != null) { 
				lineBuf = pFileSc.next(); 
				appendMarcTag(lineBuf, pfRec, pfInfo, lastTag);
			} 
			// If the previous line is a continuation of non-MARC var field.
			// Attach the current line to the field value of 
			// the previous line.
			else if (pFileSc.hasNext(varfieldCont) && seenBegin && lastVarField != null) { 
				lineBuf = pFileSc.next();
				appendVarField(lineBuf, pfRec, pfInfo, lastVarField);
			} // Unknown type of line, something is wrong. 
			else { 
				// A line that matches no pattern is consumed and counted as failed, so reading
				// continues with the next line.
				System.out.println("Line " + (readLineNum+1) + ": " +
					"Undetectable |" + pFileSc.next());
				numFailedLines++;	
			}
			readLineNum++;
		}
		// At the end of input no record exists, so the type is reset and both type checks return
		// false.
		if (pfRec == null)
			curRecType = RecReadState.NONE; 
		
		return pfRec;
	}

	// For lines that start with "xxx  " (where x is a digit). 
	// Meaning one record in the input stream may be made up
	// of multiple marc tag line. Return the tag when added 
	// successfully, return null otherwise.
	private String addMarcTag(String lineBuf, PFileRecord pfRec, 
								PFileFieldInfo pfInfo) {
		String tag;
		String indicators;
		String data;
		
		// The line is too short to hold any data, something is wrong. 
		if (lineBuf.length() <= pfInfo.vMarcStart) { 
			return null;
		} 
		tag = lineBuf.substring(0, 3);
		// The configuration must keep vMarcIndStart+2 at or before vMarcStart, since the length
		// check above only covers vMarcStart.
		indicators = lineBuf.substring(pfInfo.vMarcIndStart, 
									   pfInfo.vMarcIndStart+2); 
		data = lineBuf.substring(pfInfo.vMarcStart);
		
		pfRec.addMarcTag(tag, indicators, data);
		return tag;
	}
	
	// Given a line that is supposed to be a series of fixed fields, 
	// extract the fixed fields from it and add those with a
	// known label to pfRec. 
	private void addALineOfFixedFields(String lineBuf, 
									   PFileRecord pfRec, 
									   PFileFieldInfo pfInfo) {
		String oneCol;
		int colonPosition;
		String fLabel;
		String fValue;
		
		// ffStart holds ascending column starts. Each column runs to the next start, the last one
		// runs to the end of the line, and columns that start past the line end are not read.
		for (int i=0; i < pfInfo.numFFCols &&
				lineBuf.length() > pfInfo.ffStart[i]; ++i) { 
			if (i < pfInfo.numFFCols-1) { 
				// a line whose trailing blanks were cut ends inside this column
				oneCol = lineBuf.substring(pfInfo.ffStart[i], 
									Math.min(pfInfo.ffStart[i+1], lineBuf.length()));
			} else { 
				oneCol = lineBuf.substring(pfInfo.ffStart[i]);
			} 
			if ((colonPosition = oneCol.indexOf(':')) != -1) { 
				fLabel = oneCol.substring(0, colonPosition); 
				fValue = oneCol.substring(colonPosition+1, oneCol.length());
				fValue = fValue.trim();
				// Labels unknown to the configuration come back null and are dropped.
				fLabel = pfInfo.ffLabelLookup(fLabel);
				if (fLabel != null) { 
					pfRec.addFixedField(fLabel, fValue);
				} 
			} 
		} 
	}
	
	// Extract field value of a start of a non-Marc var field from 
	// the current line. Return the label of the field if 
	// if added successfully and null otherwise.
	private String addVarField(String lineBuf, PFileRecord pfRec,
								 PFileFieldInfo pfInfo) {
		String fLabel;
		String fValue;
		
		if (lineBuf.length() <= pfInfo.vfStart) { 
			return null; // something is wrong, line too short.
		} 
		fLabel = lineBuf.substring(0, pfInfo.vfStart).trim();
		fValue = lineBuf.substring(pfInfo.vfStart).trim();
		// Record the var field. 
		if (//Only catches the configured ones that are not empty. 
			pfInfo.iiiVFields.indexOf(fLabel) != -1 &&
			fValue.length() != 0) {
			pfRec.addVarField(fLabel, fValue); 
			return fLabel;
		} 
		return null;
	}
	
	/**
	 * Return a new PFileRecord initialized with basic information 
	 * about the scanned entry.
	 */
	private PFileRecord initPFRec(String lineBuf, char recType, 
								  PFileFieldInfo pfInfo) {
		int id;
		String lastUpd;
		String created;
		String revision;
		PFileRecord pfRec;

		// With idPos 2 and idLen 7, the line "  b1234567" gives id 1234567 from indices 3 to 9.
		id = Integer.parseInt(
				lineBuf.substring(pfInfo.idPos+1, 
					pfInfo.idPos+1+pfInfo.idLen));
		lastUpd = lineBuf.substring(pfInfo.lastUpdPos, 
						pfInfo.createdPos);
		created = lineBuf.substring(pfInfo.createdPos, 
						pfInfo.revisionPos);
		revision = lineBuf.substring(pfInfo.revisionPos);
		// Each date field keeps the text after its first colon; without a colon, indexOf gives -1
		// and the whole slice is kept. The slices require lastUpdPos <= createdPos <= revisionPos.
		lastUpd = lastUpd.substring(lastUpd.indexOf(":")+1);
		lastUpd = lastUpd.trim();
		created = created.substring(created.indexOf(":")+1);
		created = created.trim();
		revision = revision.substring(revision.indexOf(":")+1);
		revision = revision.trim();
		pfRec = new PFileRecord(recType, id, lastUpd, created, 
					revision);

		return pfRec;
	}
	
	// If the previous line is a marc tag line, then the current line 
	// must be a continuation of the value of that marc tag.
	private void appendMarcTag(String lineBuf, PFileRecord pfRec, 
								PFileFieldInfo pfInfo, String lastTag) {
		String data;
		
		if (lineBuf.length() <= pfInfo.vMarcStart) {
			return; // No data on the line, do nothing.
		} 
		data = lineBuf.substring(pfInfo.vMarcStart);
		pfRec.appendMarcTag(lastTag, data);
	}
	
	// If the previous line is the start of non-MARC var field, then 
	// this line must be a continuation of the value of that field.
	private void appendVarField(String lineBuf, PFileRecord pfRec, 
								PFileFieldInfo pfInfo, String lastVarField) {
		String fValue;
		
		if (lineBuf.length() <= pfInfo.vfStart) {
			return; // No data on the line, do nothing.
		} 
		
		fValue = lineBuf.substring(pfInfo.vfStart).trim();
		// Record the var field.
		if (pfInfo.iiiVFields.indexOf(lastVarField) != -1 &&
			fValue.length() != 0) { 
			pfRec.addVarField(lastVarField, fValue);
		} 
	}	
	
	
}
