/*
 * Reads and rewrites the OPAC brief and full display settings kept in the OPAC_DPY_BRF and
 * OPAC_DPY_FULL tables under the configured schema. loadOpacDisplay fills caller-supplied lists
 * with DisplayRecord objects, sorted by ORDER. Bib rows (REC_TYPE 'b') go into one list and item
 * rows ('i') into the other. It also turns the one-letter SHOW code into a readable label.
 * setOpacDisplay reverses this: it empties the chosen table, batch-inserts every record from both
 * lists and turns each label back into its code. Both work through the shared DbParam from
 * DbConfig.getInstance() and report failure by returning false and logging the SQL in progress.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Package-private static helpers with no state of their own; each call works only through the
 * DbParam instance and the lists passed in.
 */
class DBConnector{ 

	/**
	 * Loads the brief ("b") or full ("f") OPAC display settings into the bib and item lists.
	 * @param displayType	"b" for brief display, "f" for full display
	 * @param bibItems		receives the bibliographic records
	 * @param itemItems		receives the item records
	 * @return true if executing is passed, else false
	 */
	static boolean loadOpacDisplay(String displayType, ArrayList<DisplayRecord> bibItems, ArrayList<DisplayRecord> itemItems){
		// Stays true unless an exception is thrown; a displayType other than "b" or "f" runs no
		// query and still returns true with both lists untouched.
		boolean 		isPassed = true;
		// Declared outside the try so the catch block can log whichever statement was being run
		// when it failed.
		String sql = "";
		
		// Both result sets start null so the finally block can release them whether or not their
		// query was reached.
		ResultSet 		rs1 = null;
		ResultSet 		rs2 = null;
		
		DbParam 			db2Dbms = DbConfig.getInstance();
		
		try {
			if (displayType.equals("b")) {
				// load opac display
				sql = "SELECT " +
						"\"FIELD_TYPE\", \"REC_TYPE\", \"FIELDID\", \"TAG\","  +
						"\"SUBFIELD_LIST\", \"ORDER\", \"SEARCH_IDX\", \"SHOW\", " +
						"\"EN_DESC\",\"TH_DESC\" " +
						"FROM " + Config.getSchema() + ".OPAC_DPY_BRF " +
						"WHERE \"REC_TYPE\" ='b' ORDER BY \"ORDER\"" ;
					// Rows arrive sorted by ORDER, so records are appended to bibItems in display
					// order; the lists are not cleared first, so a reused list gets the new rows
					// after its old ones.
					rs1 = db2Dbms.retrieveResultSet(sql);
					while(rs1.next()){
						DisplayRecord record = new DisplayRecord();
						// FIELD_TYPE and REC_TYPE keep only their first character; an empty or
						// null column throws, which ends the load with false and leaves the lists
						// holding the records added so far.
						record.setFieldType(rs1.getString("FIELD_TYPE").charAt(0));
						record.setRecordType(rs1.getString("REC_TYPE").charAt(0));
						record.setFieldId(rs1.getInt("FIELDID"));
						record.setTag(rs1.getString("TAG"));
						// SUBFIELD_LIST is trimmed, so a padded value such as "ab  " comes back as
						// "ab"; a null value throws here.
						record.setsubfieldList(rs1.getString("SUBFIELD_LIST").trim());
						record.setOrder(rs1.getInt("ORDER"));
						record.setIndex(rs1.getString("SEARCH_IDX"));
						record.setEngDesc(rs1.getString("EN_DESC"));
						record.setThaiDesc(rs1.getString("TH_DESC"));
						// Only a positive FIELDID is looked up for a name; 0 or a negative id
						// leaves fieldName at its empty default.
						if(rs1.getInt("FIELDID")>0){
							record.setFieldName(SearchRecField.getInstance().getRFName(rs1.getInt("FIELDID")));
						}
						// Codes map to labels as a to All and d to Detail display format, and
						// every other code, p included, to Print display format; a stored "x"
						// therefore loads as the print label and is later saved back as "p".
						if(rs1.getString("SHOW").equals("a")){
							record.setDspShow("All");
						} else if(rs1.getString("SHOW").equals("d")) {
							record.setDspShow("Detail display format");
						} else {
							record.setDspShow("Print display format");
						}
						bibItems.add(record);
					}

					// Same columns as above, but for item rows (REC_TYPE 'i'), which go to
					// itemItems.
					sql = 	"SELECT \"FIELD_TYPE\", \"REC_TYPE\", \"FIELDID\", \"TAG\", " +
				 			"\"SUBFIELD_LIST\", \"ORDER\", \"SEARCH_IDX\", \"SHOW\", " +
				 			"\"EN_DESC\", \"TH_DESC\" " +
				 			 "FROM " + Config.getSchema() + ".OPAC_DPY_BRF " +
							 "WHERE \"REC_TYPE\" = 'i' ORDER BY \"ORDER\"";
					rs2 = db2Dbms.retrieveResultSet(sql);
					while(rs2.next()){
						DisplayRecord record = new DisplayRecord();
						record.setFieldType(rs2.getString("FIELD_TYPE").charAt(0));
						record.setRecordType(rs2.getString("REC_TYPE").charAt(0));
						record.setFieldId(rs2.getInt("FIELDID"));
						record.setTag(rs2.getString("TAG"));
						record.setsubfieldList(rs2.getString("SUBFIELD_LIST").trim());
						record.setOrder(rs2.getInt("ORDER"));
						record.setIndex(rs2.getString("SEARCH_IDX"));
						record.setEngDesc(rs2.getString("EN_DESC"));
						record.setThaiDesc(rs2.getString("TH_DESC"));
						if(rs2.getInt("FIELDID")>0){
							record.setFieldName(SearchRecField.getInstance().getRFName(rs2.getInt("FIELDID")));
						}
						if(rs2.getString("SHOW").equals("a")){
							record.setDspShow("All");
						}  else if(rs2.getString("SHOW").equals("d")) {
							record.setDspShow("Detail display format");
						} else {
							record.setDspShow("Print display format");
						}
						itemItems.add(record);
					}
			} else if (displayType.equals("f")) {			
					// The full table has no TAG or SUBFIELD_LIST columns, so those fields keep
					// their empty defaults in records loaded here.
					sql = 	"SELECT \"FIELD_TYPE\", \"REC_TYPE\", \"FIELDID\", \"ORDER\", " +
				 			"\"SEARCH_IDX\", \"SHOW\", \"EN_DESC\", \"TH_DESC\" " +
				 			"FROM " + Config.getSchema() + ".OPAC_DPY_FULL " +
							"WHERE \"REC_TYPE\" = 'b' ORDER BY \"ORDER\"" ;
					rs1 = db2Dbms.retrieveResultSet(sql);
					while(rs1.next()){
						DisplayRecord record = new DisplayRecord();
						record.setFieldType(rs1.getString("FIELD_TYPE").charAt(0));
						record.setRecordType(rs1.getString("REC_TYPE").charAt(0));
						record.setFieldId(rs1.getInt("FIELDID"));
						record.setOrder(rs1.getInt("ORDER"));
						record.setIndex(rs1.getString("SEARCH_IDX"));
						record.setEngDesc(rs1.getString("EN_DESC"));
						record.setThaiDesc(rs1.getString("TH_DESC"));
						if(rs1.getInt("FIELDID")>0){
							record.setFieldName(SearchRecField.getInstance().getRFName(rs1.getInt("FIELDID")));
						}
						if(rs1.getString("SHOW").equals("a")){
							record.setDspShow("All");
						}  else if(rs1.getString("SHOW").equals("d")) {
							record.setDspShow("Detail display format");
						} else {
							record.setDspShow("Print display format");
						}
						bibItems.add(record);
					}

					sql = 	"SELECT \"FIELD_TYPE\", \"REC_TYPE\", \"FIELDID\", \"ORDER\", " +
				 			"\"SEARCH_IDX\", \"SHOW\", \"EN_DESC\", \"TH_DESC\"" +
				 			"FROM " + Config.getSchema() + ".OPAC_DPY_FULL " +
							"WHERE \"REC_TYPE\" = 'i' ORDER BY \"ORDER\"" ;
					rs2 = db2Dbms.retrieveResultSet(sql);
					while(rs2.next()){
						DisplayRecord record = new DisplayRecord();
						record.setFieldType(rs2.getString("FIELD_TYPE").charAt(0));
						record.setRecordType(rs2.getString("REC_TYPE").charAt(0));
						record.setFieldId(rs2.getInt("FIELDID"));
						record.setOrder(rs2.getInt("ORDER"));
						record.setIndex(rs2.getString("SEARCH_IDX"));
						record.setEngDesc(rs2.getString("EN_DESC"));
						record.setThaiDesc(rs2.getString("TH_DESC"));

						if(rs2.getInt("FIELDID")>0){
							record.setFieldName(SearchRecField.getInstance().getRFName(rs2.getInt("FIELDID")));
						}
						if(rs2.getString("SHOW").equals("a")){
							record.setDspShow("All");
						} else if(rs2.getString("SHOW").equals("d")) {
							record.setDspShow("Detail display format");
						} else {
							record.setDspShow("Print display format");
						}
						itemItems.add(record);
					}
			}
		}catch(Exception e){
			isPassed = false;
			Logger.getLogger(DBConnector.class).error("Error SQL : "+sql, e);
		}finally{
			// Both result sets are released here on every path, including after an exception.
			db2Dbms.releaseStatement(rs1);
			db2Dbms.releaseStatement(rs2);
		}
		return isPassed;
	}
	
	/**
	 * Replaces the whole brief or full display table with the records in bibItems followed by
	 * itemItems. It returns false if any step throws or any batched insert reports zero rows. The
	 * delete runs before any insert, so callers must pass the complete set of rows, not just the
	 * changed ones.
	 */
	static boolean setOpacDisplay(String displayType, ArrayList<DisplayRecord> bibItems, ArrayList<DisplayRecord> itemItems){
		boolean 		isPassed 		= true;
		String			sql				= null;
		String			table			= null;
		if (displayType.equals("b")) {
			// brief opac display
			table = Config.getSchema() + ".OPAC_DPY_BRF";
		} else if (displayType.equals("f")) {
			//full opac display
			table = Config.getSchema() + ".OPAC_DPY_FULL";
		}
					
		
		DbParam 			db2Dbms 		= DbConfig.getInstance();			
		
		// Clears every row of the chosen table; the inserts below rebuild it from the two lists.
		sql = "DELETE FROM " + table;
		
		PreparedStatement pstInsOpacDisplay = null;
		try {
			// Only "b" takes this ten-column path; every other value, "f" included, takes the
			// eight-column branch further down.
			if (displayType.equals("b")) {
				db2Dbms.updateRecord(sql);
				
				// No column list is given, so the ten values bind by the table's declared column
				// order, which these positions follow as the trailing comments mark.
				sql = "INSERT INTO " + table + " VALUES (?,?,?,?,?,?,?,?,?,?)";
				Logger.getLogger(DBConnector.class).debug("Prepare statement "+sql);
				pstInsOpacDisplay = db2Dbms.prepareStatement(sql);
				
				DisplayRecord record = null;
				// Bib records enter the batch before item records, each list in its own order.
				for(int i = 0; i < bibItems.size(); i++){
					record = bibItems.get(i);

					// The char fields become one-character strings by concatenation with an empty
					// string.
					pstInsOpacDisplay.setString(1, ""+record.getfieldType());	// FIELD_TYPE
					pstInsOpacDisplay.setString(2, ""+record.getRecordType());	// REC_TYPE;
					pstInsOpacDisplay.setInt(3, record.getfieldId());	// FIELDID
					// A null tag, subfield list or index is stored as an empty string; the two
					// description fields pass through as they are.
					if(record.getTag() == null){
						pstInsOpacDisplay.setString(4, "");						// tag
					} 
					else {
						pstInsOpacDisplay.setString(4, record.getTag());			// tag
					}
					if(record.getSubfieldList() == null){
						pstInsOpacDisplay.setString(5, "");						// subfield
					} 
					else{
						pstInsOpacDisplay.setString(5, record.getSubfieldList());	// subfield
					}
					pstInsOpacDisplay.setInt(6, record.getOrder());	// ORDER
					if(record.getIndex() == null){
						pstInsOpacDisplay.setString(7, "");						// SEARCH_IDX;
					}
					else{
						pstInsOpacDisplay.setString(7, record.getIndex());		// SEARCH_IDX;
					}
					// Reverse of the load mapping, label to one-letter code; a label matching none
					// of the three sets no value for parameter 8 in this row.
					if(record.getDspShow().equals("All")){
						pstInsOpacDisplay.setString(8, "a");
					} else if(record.getDspShow().equals("Detail display format")) {
						pstInsOpacDisplay.setString(8, "d");
					} else if(record.getDspShow().equals("Print display format")) {
						pstInsOpacDisplay.setString(8, "p");
					}										// show
					pstInsOpacDisplay.setString(9, record.getEngDesc());	// EnglishDescriptor
					pstInsOpacDisplay.setString(10, record.getThaiDesc());	// ThaiDescriptor
					pstInsOpacDisplay.addBatch();
				}						
				for(int i = 0; i < itemItems.size(); i++){
					record = itemItems.get(i);

					pstInsOpacDisplay.setString(1, ""+record.getfieldType());	// FIELD_TYPE
					pstInsOpacDisplay.setString(2, ""+record.getRecordType());	// REC_TYPE;
					// For item rows a fieldId of 0 is stored as -1 and any other value passes
					// unchanged, whereas bib rows above store 0 as is.
					if(record.getfieldId() == 0){
						pstInsOpacDisplay.setInt(3, -1);						// FIELDID
					}
					else{
						pstInsOpacDisplay.setInt(3, record.getfieldId());		// FIELDID
					}
					if(record.getTag() == null){
						pstInsOpacDisplay.setString(4, "");						// tag
					}
					else{
						pstInsOpacDisplay.setString(4, record.getTag());			// tag
					}
					if(record.getSubfieldList() == null){
						pstInsOpacDisplay.setString(5, "");						// subfield
					}
					else{
						pstInsOpacDisplay.setString(5, record.getSubfieldList());	// subfield
					}
					pstInsOpacDisplay.setInt(6, record.getOrder());	// ORDER

					if(record.getIndex() == null){
						pstInsOpacDisplay.setString(7, "");						// SEARCH_IDX;
					}
					else{
						pstInsOpacDisplay.setString(7, record.getIndex());		// SEARCH_IDX;
					}
					if(record.getDspShow().equals("All")){
						pstInsOpacDisplay.setString(8, "a");
					} else if(record.getDspShow().equals("Detail display format")) {
						pstInsOpacDisplay.setString(8, "d");
					} else if(record.getDspShow().equals("Print display format")) {
						pstInsOpacDisplay.setString(8, "p");
					}										// show
					pstInsOpacDisplay.setString(9, record.getEngDesc());	// EnglishDescriptor
					pstInsOpacDisplay.setString(10, record.getThaiDesc());	// ThaiDescriptor
					pstInsOpacDisplay.addBatch();
				}
				
				// Renamed so that a failure in executeBatch is logged as the batch run rather than
				// as the prepare.
				sql = "execute batch " + sql;
				// One update count per queued insert, bib rows first; with both lists empty the
				// batch is empty and the table is left empty after the delete.
				int[] count = pstInsOpacDisplay.executeBatch();
				
				// any statement that changed no row marks the save as failed
				if(Arrays.stream(count).anyMatch(c -> c == 0)){
					// The batch is still committed after this flag drops to false, so the rows
					// that did insert remain.
					isPassed = false;
				}
				db2Dbms.commit();
				pstInsOpacDisplay.close();
			}
			else{
				// Full-table path: the same delete-then-batch-insert sequence with eight columns,
				// because this table has no TAG or SUBFIELD_LIST.
				db2Dbms.updateRecord(sql);
				
				sql = "INSERT INTO " + table + " VALUES (?,?,?,?,?,?,?,?)";				
				pstInsOpacDisplay = db2Dbms.prepareStatement(sql);
				
				DisplayRecord record = null;
				for(int i = 0; i < bibItems.size(); i++){
					record = bibItems.get(i);
					
					pstInsOpacDisplay.setString(1, ""+record.getfieldType());	// FIELD_TYPE
					pstInsOpacDisplay.setString(2, ""+record.getRecordType());	// REC_TYPE;
					// Here both bib and item rows map a fieldId of 0 to -1.
					if(record.getfieldId() == 0){
						pstInsOpacDisplay.setInt(3, -1);						// FIELDID
					}
					else{
						pstInsOpacDisplay.setInt(3, record.getfieldId());		// FIELDID
					}
					pstInsOpacDisplay.setInt(4, record.getOrder());	// ORDER
					if(record.getIndex() == null){
						pstInsOpacDisplay.setString(5, "");						// SEARCH_IDX;
					}
					else{
						pstInsOpacDisplay.setString(5, record.getIndex());		// SEARCH_IDX;
					}
					// Same label-to-code mapping as the brief path, written to parameter 6 because
					// this table has two fewer columns ahead of SHOW.
					if(record.getDspShow().equals("All")){
						pstInsOpacDisplay.setString(6, "a");
					} else if(record.getDspShow().equals("Detail display format")) {
						pstInsOpacDisplay.setString(6, "d");
					} else if(record.getDspShow().equals("Print display format")) {
						pstInsOpacDisplay.setString(6, "p");
					}										// show
					pstInsOpacDisplay.setString(7, record.getEngDesc());	// EnglishDescriptor
					pstInsOpacDisplay.setString(8, record.getThaiDesc());	// ThaiDescriptor
					pstInsOpacDisplay.addBatch();
				}						
				for(int i = 0; i < itemItems.size(); i++){
					record = itemItems.get(i);
					
					pstInsOpacDisplay.setString(1, ""+record.getfieldType());	// FIELD_TYPE
					pstInsOpacDisplay.setString(2, ""+record.getRecordType());	// REC_TYPE;
					if(record.getfieldId() == 0){
						pstInsOpacDisplay.setInt(3, -1);						// FIELDID
					}
					else{
						pstInsOpacDisplay.setInt(3, record.getfieldId());		// FIELDID
					}
					pstInsOpacDisplay.setInt(4, record.getOrder());	// ORDER

					if(record.getIndex() == null){
						pstInsOpacDisplay.setString(5, "");						// SEARCH_IDX;
					}
					else{
						pstInsOpacDisplay.setString(5, record.getIndex());		// SEARCH_IDX;
					}
					if(record.getDspShow().equals("All")){
						pstInsOpacDisplay.setString(6, "a");
					} else if(record.getDspShow().equals("Detail display format")) {
						pstInsOpacDisplay.setString(6, "d");
					} else if(record.getDspShow().equals("Print display format")) {
						pstInsOpacDisplay.setString(6, "p");
					}										// show
					pstInsOpacDisplay.setString(7, record.getEngDesc());	// EnglishDescriptor
					pstInsOpacDisplay.setString(8, record.getThaiDesc());	// ThaiDescriptor
					pstInsOpacDisplay.addBatch();
				}
				
				sql = "execute batch " + sql;
				int[] count = pstInsOpacDisplay.executeBatch();
				
				// any statement that changed no row marks the save as failed
				if(Arrays.stream(count).anyMatch(c -> c == 0)){
					isPassed = false;
				}
				db2Dbms.commit();
				pstInsOpacDisplay.close();
			}
		}catch(Exception e){
			isPassed = false;
			Logger.getLogger(DBConnector.class).error("Error SQL : "+sql, e);
			// Rollback runs only when an exception is thrown, not when a zero update count set the
			// flag to false.
			db2Dbms.rollback();
		}finally{
			// Closes the statement on every path, including when a step after prepareStatement
			// threw; a close error is only logged and does not change the result.
			if(pstInsOpacDisplay != null){
				try{
					pstInsOpacDisplay.close();
				}catch(Exception e){
					Logger.getLogger(DBConnector.class).error("Error closing statement", e);
				}
			}
		}
		return isPassed;
	}
}
