/*
 * Describes one inventory scan file and carries it from raw text to database rows. The constructor
 * parses the file name into a two-number prefix, a tail and an extension, and counts
 * barcode-shaped lines; getValue shows these as ten table columns. read() then splits the text
 * into matched and non-matched lists, matching() looks each matched barcode up and builds InvItem
 * rows, and save() writes the eligible rows, so the calls must run in that order. The shelf, staff
 * and date that save uses come from setConfig or the setters.
 */
package com.lm.inventory.common;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.FileOperator;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;

public class InvProcessRecord implements ITableFiller {
	private File file = null;
	private String filename;
	private String ext;
	private String grp1;
	private String grp2;
	private int shelfId;
	private String tail;
	private long size;
	private int line;
	private int match;
	private int non;
	private ArrayList<InvItem> totalProcessed;
	private ArrayList<String> matchedFoundProcessed;
	private ArrayList<String> matchedNotFoundProcessed;
	
	private ArrayList<String> total;
	private ArrayList<String> nonMatched;
	private ArrayList<String> matched;

	private int selectedStaff;
	private Timestamp selectedDate;
	
	/**
	 * Matches a prefix such as "12-3", "12_3" or "12 3" at the very start of the name; secondLevel
	 * then picks the two digit runs out of it.
	 */
	private static final Pattern firstLevel = Pattern.compile("^(\\d+[-_ ]+\\d+)");
	private static final Pattern secondLevel = Pattern.compile("(\\d+)");
	
	/**
	 * Lines are split on CRLF only, so a file with bare LF line ends reads as one single line.
	 */
	private String separator = "\r\n";
	/**
	 * A barcode line is exactly 14 digits and nothing else.
	 */
	private String regexMatchForDoing = "\\d{14}";

	public InvProcessRecord( String filename ){
		this.filename = filename;
		this.file = new File( filename );
		
		// The extension is cut at the last dot of the whole path; with no dot, ext stays null.
		int dotIndex = filename.lastIndexOf( "." );
		if( dotIndex != -1 ){
			this.filename = filename.substring( 0, dotIndex);
			this.ext = filename.substring( dotIndex + 1 );
		}
		// A leading "<number><sep><number>" prefix gives the two groups; the rest is the tail
		Matcher mt = firstLevel.matcher( this.filename );
		if( mt.find() ){
			String mtStr = mt.group( 0 );
			// For "12-3 shelf.txt" this gives filename "12-3 shelf", ext "txt", grp1 "12", grp2
			// "3" and tail " shelf"; because of the ^ anchor, a path with leading folders does not
			// match.
			this.tail = mt.replaceFirst( "" );
			mt = secondLevel.matcher( mtStr );
			mt.find();
			this.grp1 = mt.group( 0 );
			mt.find();
			this.grp2 =  mt.group( 0 );
		}
		else {
			this.grp1 = "";
			this.grp2 = "";
			// Without the prefix, the tail is the name as passed, extension included.
			this.tail = filename;
		}
		shelfId = 0;
		
		this.total = new ArrayList<>();
		this.matched = new ArrayList<>();
		this.nonMatched = new ArrayList<>();
		this.totalProcessed = new ArrayList<>();
		this.matchedFoundProcessed = new ArrayList<>();
		this.matchedNotFoundProcessed = new ArrayList<>();
		if( this.file.isFile() ){
			this.setSize( this.file.length() );
			String fileStr = FileOperator.readFromFile( this.file );
			if( fileStr != null ){
				// split drops trailing empty strings, so a final line break does not add to the
				// line count.
				String[] lines = fileStr.split( this.separator );
				this.setLine( lines.length );

				int match = 0, non = 0;
				for( int j = 0; j < lines.length; j++ ){
					// Lines are not trimmed here, so " 12345678901234" counts as non in this step
					// but lands in matched after read(), which trims.
					if( lines[j].length() > 0 ){
						if( lines[j].matches( regexMatchForDoing ) )
							match++;
						else
							non++;
					}
				}
				
				this.setMatch( match );
				this.setNon( non );
			}
		}
	}

	/**
	 * Rebuilds the three text lists from the file on disk: total keeps every line untrimmed, empty
	 * ones included, while matched and nonMatched hold trimmed lines and skip blank ones.
	 */
	public void read(){
		total.clear();
		matched.clear();
		nonMatched.clear();

		String readText = FileOperator.readFromFile( this.file );
		// A path that names no readable file reads as an empty file.
		if( readText == null )
			return;
		String[] splittedText = readText.split( this.separator );
		for( int split = 0; split < splittedText.length; split++ ){
			total.add( splittedText[split] );
			
			String splitted = (splittedText[split]).trim();
			if( splitted.matches( this.regexMatchForDoing ) )
				matched.add( splitted );
			else if( splitted.length() != 0 )
				nonMatched.add( splitted );
		}
	}
	
	/**
	 * Needs read() first. Each matched barcode becomes one InvItem, in file order, whether or not
	 * the lookup finds it; the "___#i" suffix is the barcode's index in matched.
	 */
	public void matching(){
		matchedFoundProcessed.clear();
		matchedNotFoundProcessed.clear();
		totalProcessed.clear();
		String empty = "";
		String previousTitle = "";
		String previousCall = "";
		for( int i = 0; i < matched.size(); i++ ){
			String bar = matched.get( i );
			InvItem loadedItem = new  InvItem( bar );
			ItemTitleRecord item = ModelDbConnector.retrieveItem( loadedItem.getBarcode() );
			if( item != null ){
				matchedFoundProcessed.add( 
					loadedItem.getBarcode() + "___#" + i 
				);
				loadedItem.setInv_date( item.getInv_date() );
				loadedItem.setItemid( item.getItemid() );
				
				loadedItem.setShelf(
					"//Created " + DateOperator.toDateLocaleString( item.getCreated() )
					+ " (" + item.getTot_chkout() + ") "
					+ item.getTitle()
				);
				// Kept so that a following not-found barcode names the last found item before it;
				// a second not-found in a row shows empty values, since these are reset.
				previousTitle = item.getTitle();
				previousCall = item.getCall_num();
			} else {
				matchedNotFoundProcessed.add( loadedItem.getBarcode() + "___#" + i + " previous '" + previousCall + "' : " + previousTitle );
				loadedItem.setShelf( "not found" );
				previousTitle = "";
				previousCall = "";
			}
			totalProcessed.add( loadedItem );
		}
	}
	
	/**
	 * One Calendar is shared by all instances and is reset on every getYear call.
	 */
	private static final Calendar cal = Calendar.getInstance( Locale.US );
	private int getYear( Date date ){
		cal.setTime( date );
		return cal.get( Calendar.YEAR );
	}

	/**
	 * inv_date must not be null; it becomes the Timestamp that save writes and compares by year.
	 */
	public void setConfig( int shelfId, int staffId, Date inv_date, String separator, String regexMatchForDoing ){
		this.shelfId = shelfId;
		this.selectedStaff = staffId;
		this.selectedDate = new java.sql.Timestamp( inv_date.getTime() );
	}
	
	// Returns the number of items not taken into account because they were already inventoried in the selected year or later,
	// or -1 when an item could not be saved
	public int save( DbParam db, PreparedStatement insertInvShelf57, PreparedStatement itemUpdate, File notSaveBarFile ){
		// skip starts at the count of all rows and loses one per row eligible for saving; for
		// example, 5 rows with 2 already inventoried this year returns 2.
		int skip = totalProcessed.size();
		// The report file receives the name, then a header and each non-barcode line, then a
		// header followed by the eligible barcodes that have no item id.
		FileOperator.writeToFile( this.filename + "\r\n", notSaveBarFile, true );
		if( getNonMatched().size() > 0 )
			FileOperator.writeToFile( "Non-Barcode" + "\r\n", notSaveBarFile, true );
		for( int i = 0; i < getNonMatched().size(); i++ ){
			FileOperator.writeToFile( getNonMatched().get( i ) + "\r\n", notSaveBarFile, true );
		}
		
		FileOperator.writeToFile( "Matched, not saved" + "\r\n", notSaveBarFile, true );
		try {
			for( int i = 0; i < totalProcessed.size(); i++ ){
				InvItem item = totalProcessed.get( i );
				// A row qualifies when it was never inventoried or its last inventory year is
				// before the selected year; selectedDate must be set, or getYear fails.
				if( item.getInv_date() == null || getYear( selectedDate ) > getYear( item.getInv_date() ) ){
					skip--;
					// Eligible rows with item id -1 are not written to the database but are listed
					// in the report file.
					if( item.getItemid() != -1 ){
						// Parameter order is shelf, staff, barcode, item id, date, and itemUpdate
						// takes date then item id, so the caller's SQL must use the same order.
						insertInvShelf57.setInt( 1, shelfId );
						insertInvShelf57.setInt( 2, selectedStaff );
						insertInvShelf57.setString( 3, item.getBarcode() );
						insertInvShelf57.setInt( 4, item.getItemid() );
						insertInvShelf57.setTimestamp( 5, selectedDate );
						insertInvShelf57.executeUpdate();

						itemUpdate.setTimestamp( 1, selectedDate );
						itemUpdate.setInt( 2, item.getItemid() );
						itemUpdate.executeUpdate();
						
						// Each item is committed on its own. After an SQLException the earlier
						// items stay saved, the failed one is rolled back and the rest are not saved.
						db.commit();
					} else {
						FileOperator.writeToFile( item.getBarcode() + "\r\n", notSaveBarFile, true );
						System.out.println( item.getBarcode() );
					}
				}
			}
		} catch( SQLException e ){
			e.printStackTrace();
			db.rollback();
			return -1;
		}
		return skip;
	}
	
	/**
	 * Reads the current length from disk, whereas getSize returns the value stored at
	 * construction.
	 */
	public long getFileSize(){
		return file.length();
	}

	public String getFilename() {
		return filename;
	}

	public String getExt() {
		return ext;
	}

	public String getGrp1() {
		return grp1;
	}

	public String getGrp2() {
		return grp2;
	}

	public int getShelfId() {
		return shelfId;
	}

	public String getTail() {
		return tail;
	}

	public long getSize() {
		return size;
	}

	public int getLine() {
		return line;
	}

	public int getMatch() {
		return match;
	}

	public int getNon() {
		return non;
	}

	public void setShelfId( int shelfId ) {
		this.shelfId = shelfId;
	}

	public void setSize( long size ) {
		this.size = size;
	}

	public void setLine( int line ) {
		this.line = line;
	}

	public void setMatch( int match ) {
		this.match = match;
	}

	public void setNon( int non ) {
		this.non = non;
	}

	@Override
	public String getValue(int column) {
		switch( column ){
		case 0:
			return getFilename();
		case 1:
			return getExt();
		case 2:
			return getGrp1();
		case 3:
			return getGrp2();
		case 4:
			return String.valueOf( getShelfId() );
		case 5:
			return getTail();
		case 6:
			// Sizes use decimal units and integer division: 2,500,000 shows as "2M", 1500 as "1K"
			// and 1000 as "1000".
			if( size > 1000000 )
				return String.valueOf( getSize() / 1000000 ) + "M";
			if( size > 1000 )
				return String.valueOf( getSize() / 1000 ) + "K";
			return String.valueOf( getSize() );
		case 7:
			return String.valueOf( getLine() );
		case 8:
			return String.valueOf( getMatch() );
		case 9:
			return String.valueOf( getNon() );
			
		}
		return "";
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public int getMaxColumn() {
		// Matches the ten columns 0 to 9 handled in getValue; any other column gives an empty
		// string.
		return 10;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	public int getSelectedStaff() {
		return selectedStaff;
	}

	public void setSelectedStaff(int selectedStaff) {
		this.selectedStaff = selectedStaff;
	}

	public Timestamp getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Timestamp selectedDate) {
		this.selectedDate = selectedDate;
	}

	public ArrayList<String> getTotal() {
		return total;
	}

	public ArrayList<String> getNonMatched() {
		return nonMatched;
	}

	public ArrayList<String> getMatched() {
		return matched;
	}

	/**
	 * Returns a new list on each call, so adding to it leaves totalProcessed unchanged; the other
	 * list getters return the field lists themselves.
	 */
	public ArrayList<ITableFiller> getTotalProcessed() {
		return new ArrayList<ITableFiller>( totalProcessed );
	}

	public ArrayList<String> getMatchedFoundProcessed() {
		return matchedFoundProcessed;
	}

	public ArrayList<String> getMatchedNotFoundProcessed() {
		return matchedNotFoundProcessed;
	}

	public File getFile() {
		return file;
	}

}
