/*
 * Exports rows of the ITEM table to a CSV file, one line per requested item id. The constructors
 * choose which columns to export by setting the boolean flags. setDataToDB then builds a SELECT
 * prefix from those flags into the inherited string s. getDataFromDB appends each id to that
 * prefix, runs the query and writes the quoted values. The flags, s and the column positions are
 * shared state, so the flags must be final before setDataToDB runs, and s must be built before
 * getDataFromDB.
 */
package com.lm.catalogue.import_export.item;

import com.lm.catalogue.import_export.common.CWriteFile;
import com.lm.catalogue.import_export.common.Export;
import com.lm.common.config.Config;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ExportItem extends Export{
	/**
	 * Each flag decides whether one column is selected and written. All of them start true, so the
	 * constructor without a field list exports every column. setDataToDB and getDataFromDB read
	 * the flags in one fixed order.
	 */
	private boolean m_ItemClassId = true;
	private boolean m_RFID = true;
	private boolean m_LocId = true;
	private boolean m_PtnId = true;
	private boolean m_BIBID = true;
	private boolean m_StaffID = true;
	private boolean m_BIB_Count = true;
	private boolean m_Created = true;
	private boolean m_Updated = true;
	private boolean m_Revision = true;
	private boolean m_Rec_Status = true;
	private boolean m_Item_Status = true;
	private boolean m_Item_Code = true;
	private boolean m_Barcode = true;
	private boolean m_Call_Num = true;
	private boolean m_Accession = true;
	private boolean m_Copy_Num = true;
	private boolean m_Price = true;
	private boolean m_Course_RuleID = true;
	private boolean m_Circ_Msg = true;
	private boolean m_OPAC_Msg = true;
	private boolean m_Out_Date = true;
	private boolean m_In_Date = true;
	private boolean m_Due_Date = true;
	private boolean m_Recall_Date = true;
	private boolean m_ODue_Date = true;
	private boolean m_ODue_Lvl = true;
	private boolean m_Inv_Date = true;
	private boolean m_Num_Renew = true;
	private boolean m_Intl_Use = true;
	private boolean m_Num_Photo = true;
	private boolean m_YTDChkOut = true;
	private boolean m_YTDRenew = true;
	private boolean m_Tot_ChkOut = true;
	private boolean m_Tot_Renew = true;
	private boolean m_Volume = true;
	private boolean m_Int_Note = true;
	private boolean m_Note = true;
		
	
	/**
	 * Exports all columns, because no flag is cleared. The query prefix must be built before any
	 * rows are read.
	 */
	public ExportItem(Vector id, String fileName){
		super(id, fileName);
		setDataToDB();
		getDataFromDB();	
	}
	
	/**
	 * Exports only the columns named in listFill, plus ITEMID, which is always selected first.
	 */
	public ExportItem(Vector id, List listFill, String fileName){
		super(id, listFill, fileName);
		// clearFill must run before setFill. Without it every flag stays true and the list has no
		// effect.
		clearFill();
		setFill();
		setDataToDB();
		getDataFromDB();		
	}
	
	/**
	 * Turns on one flag for each known name in fillName, matched ignoring case. Unknown names are
	 * skipped, and a repeated name changes nothing. Each element is cast to String, so an element
	 * of another type throws ClassCastException and a null element throws NullPointerException.
	 * The names CHKOut_Date and CHKIn_Date set m_Out_Date and m_In_Date. If no name matches, only
	 * ITEMID is exported.
	 */
	protected void setFill() {
		String Fill = "";
		for (int i = 0; i < fillName.size(); i++){
			Fill = (String)fillName.get(i);
			
			if(Fill.equalsIgnoreCase("ItemClassId")) m_ItemClassId = true;
			else if(Fill.equalsIgnoreCase("LocId")) m_LocId = true;
			else if(Fill.equalsIgnoreCase("PtnId")) m_PtnId = true;
			else if(Fill.equalsIgnoreCase("Created")) m_Created = true;
			else if(Fill.equalsIgnoreCase("Updated")) m_Updated = true;
			else if(Fill.equalsIgnoreCase("Revision")) m_Revision = true;
			else if(Fill.equalsIgnoreCase("Rec_Status")) m_Rec_Status = true;
			else if(Fill.equalsIgnoreCase("Item_Status")) m_Item_Status = true;
			else if(Fill.equalsIgnoreCase("Barcode")) m_Barcode = true;
			else if(Fill.equalsIgnoreCase("Call_Num")) m_Call_Num = true;
			else if(Fill.equalsIgnoreCase("Copy_Num")) m_Copy_Num = true;
			else if(Fill.equalsIgnoreCase("Price")) m_Price = true;
			else if(Fill.equalsIgnoreCase("Circ_Msg")) m_Circ_Msg = true;
			else if(Fill.equalsIgnoreCase("OPAC_Msg")) m_OPAC_Msg = true;
			else if(Fill.equalsIgnoreCase("CHKOut_Date")) m_Out_Date = true;
			else if(Fill.equalsIgnoreCase("CHKIn_Date")) m_In_Date = true;
			else if(Fill.equalsIgnoreCase("Due_Date")) m_Due_Date = true;
			else if(Fill.equalsIgnoreCase("Recall_Date")) m_Recall_Date = true;
			else if(Fill.equalsIgnoreCase("ODue_Date")) m_ODue_Date = true;
			else if(Fill.equalsIgnoreCase("ODue_Lvl")) m_ODue_Lvl = true;
			else if(Fill.equalsIgnoreCase("Inv_Date")) m_Inv_Date = true;
			else if(Fill.equalsIgnoreCase("Num_Renew")) m_Num_Renew = true;
			else if(Fill.equalsIgnoreCase("Intl_Use")) m_Intl_Use = true;
			else if(Fill.equalsIgnoreCase("YTDChkOut")) m_YTDChkOut = true;
			else if(Fill.equalsIgnoreCase("YTDRenew")) m_YTDRenew = true;
			else if(Fill.equalsIgnoreCase("Tot_ChkOut")) m_Tot_ChkOut = true;
			else if(Fill.equalsIgnoreCase("Tot_Renew")) m_Tot_Renew = true;
			else if(Fill.equalsIgnoreCase("Volume")) m_Volume = true;
			else if(Fill.equalsIgnoreCase("Int_Note")) m_Int_Note = true;
			else if(Fill.equalsIgnoreCase("Note")) m_Note = true;
			else if(Fill.equalsIgnoreCase("Item_Code")) m_Item_Code = true;
			else if(Fill.equalsIgnoreCase("Accession")) m_Accession = true;
			else if(Fill.equalsIgnoreCase("Course_RuleID")) m_Course_RuleID = true;
			else if(Fill.equalsIgnoreCase("Num_Photo")) m_Num_Photo = true;
			else if(Fill.equalsIgnoreCase("RFID")) m_RFID = true;
			else if(Fill.equalsIgnoreCase("BIBID")) m_BIBID = true;
			else if(Fill.equalsIgnoreCase("StaffID")) m_StaffID = true;
			else if(Fill.equalsIgnoreCase("BIB_Count")) m_BIB_Count = true;
		}
	}
	/**
	 * Sets all 38 column flags to false, so only ITEMID is left until setFill turns named columns
	 * back on.
	 */
	protected void clearFill() {
		m_ItemClassId = false;
		m_LocId = false;
		m_PtnId = false;
		m_Created = false;
		m_Updated = false;
		m_Revision = false;
		m_Rec_Status = false;
		m_Item_Status = false;
		m_Barcode = false;
		m_Call_Num = false;
		m_Copy_Num = false;
		m_Price = false;
		m_Circ_Msg = false;
		m_OPAC_Msg = false;
		m_Out_Date = false;
		m_In_Date = false;
		m_Due_Date = false;
		m_Recall_Date = false;
		m_ODue_Date = false;
		m_ODue_Lvl = false;
		m_Inv_Date = false;
		m_Num_Renew = false;
		m_Intl_Use = false;
		m_YTDChkOut = false;
		m_YTDRenew = false;
		m_Tot_ChkOut = false;
		m_Tot_Renew = false;
		m_Volume = false;
		m_Int_Note = false;
		m_Note = false;
		m_Item_Code = false;
		m_Accession = false;
		m_Course_RuleID = false;
		m_Num_Photo = false;
		m_RFID = false;
		m_BIBID = false;
		m_StaffID = false;
		m_BIB_Count = false;								
	}
	/**
	 * Builds the query prefix in s. Each selected column adds a closing quote, a comma and an
	 * opening quote before its name, so the quoted identifiers join up, and the fixed tail closes
	 * the last one. For example, with only m_Barcode set, s becomes SELECT "ITEMID","BARCODE" FROM
	 * <schema>.ITEM WHERE "ITEMID" = and getDataFromDB appends the id. The order of these checks
	 * fixes the column positions that getDataFromDB reads, so both lists must change together.
	 */
	protected void setDataToDB(){
		s = "SELECT \"ITEMID";
		if(m_ItemClassId) 	s += "\",\"ITEMCLASSID";
		if(m_RFID) 			s+= "\",\"RFID";
		if(m_LocId) 		s += "\",\"LOCID";
		if(m_PtnId) 		s += "\",\"PTNID"; 
		if(m_BIBID) 		s+= "\",\"BIBID";
		if(m_StaffID) 		s+= "\",\"STAFFID";
		if(m_BIB_Count) 	s+= "\",\"BIB_COUNT";  
		if(m_Created) 		s+= "\",\"CREATED";
		if(m_Updated) 		s+= "\",\"UPDATED";
		if(m_Revision) 		s+= "\",\"REVISION";
		if(m_Rec_Status) 	s+= "\",\"REC_STATE";
		if(m_Item_Status) 	s+= "\",\"ITEM_STATUS";
		if(m_Barcode) 		s+= "\",\"BARCODE";
		if(m_Call_Num) 		s+= "\",\"CALL_NUM";
		if (m_Copy_Num) 	s+= "\",\"COPY_NUM";
		if(m_Price) 		s+= "\",\"PRICE";
		if(m_Circ_Msg) 		s+= "\",\"CIRC_MSG";
		if (m_OPAC_Msg) 	s+= "\",\"OPAC_MSG";
		if (m_Out_Date) 	s+= "\",\"CHKOUT_DATE";
		if (m_In_Date) 		s+= "\",\"CHKIN_DATE";
		if (m_Due_Date) 	s+= "\",\"DUE_DATE";
		if (m_Recall_Date) 	s+= "\",\"RECALL_DATE";
		if (m_ODue_Date)	s+= "\",\"ODUE_DATE";
		if (m_ODue_Lvl)		s+= "\",\"ODUE_LVL";
		if (m_Inv_Date)		s+= "\",\"INV_DATE";
		if (m_Num_Renew)	s+= "\",\"NUM_RENEW";
		if (m_Intl_Use)		s+= "\",\"INTL_USE";
		if (m_YTDChkOut)	s+= "\",\"YTDCHKOUT";
		if (m_YTDRenew)		s+= "\",\"YTDRENEW"; 
		if (m_Tot_ChkOut)	s+= "\",\"TOT_CHKOUT";
		if (m_Tot_Renew)	s+= "\",\"TOT_RENEW";
		if (m_Volume)		s+= "\",\"VOLUME";
		if (m_Int_Note)		s+= "\",\"INT_NOTE";
		if (m_Note)			s+= "\",\"NOTE";
		if (m_Item_Code)	s+= "\",\"ITEM_CODE";
		if (m_Accession)	s+= "\",\"ACCESSION";
		if (m_Course_RuleID)s+= "\",\"COURSE_RULEID";
		if (m_Num_Photo)	s+= "\",\"NUM_PHOTO";
		s+= "\" FROM " + Config.getSchema() + ".ITEM WHERE \"ITEMID\" =";
		System.out.print(s);
	}
	
	/**
	 * A text value as it stands between its quotes: each quote in it doubled, as CSV reads it.
	 * Numbers and dates hold no quote. A null stays null, so the line still shows "null" for it.
	 */
	private static String csv(String value){
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	/**
	 * For each id in listID, runs s followed by that id and writes at most one line. Only the
	 * first row is read, and an id with no row writes nothing. Count is the 1-based JDBC column
	 * index and advances once per selected column, in the same order as setDataToDB, so a column
	 * added out of order shifts every later value. A SQLException is logged at debug level and the
	 * loop goes on with the next id. The finally block releases the result set either way.
	 */
	protected void getDataFromDB(){
		// One writer for fileName is made per call, and each row's line goes to it in listID
		// order.
		CWriteFile CWrite = new CWriteFile(fileName);
		for (int i = 0; i < listID.size(); i++){
			ResultSet rs = null;
			try {
				String ss = "";
				ss = s + listID.get(i);
				rs = db2Ins.retrieveResultSet(ss);
				int Count = 1;
				String Result = "";
								
				if (rs.next()){
					// ITEMID is always first and needs no flag. Text columns pass through csv so
					// any embedded quote is doubled; other values are wrapped in quotes exactly as
					// returned.
					Result = "\""+rs.getString(Count++)+"\"";
					if(m_ItemClassId) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_RFID) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_LocId) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_PtnId) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_BIBID) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_StaffID) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_BIB_Count) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Created) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Updated) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Revision) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Rec_Status) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Item_Status) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Barcode) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Call_Num) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Copy_Num) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Price) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Circ_Msg) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_OPAC_Msg) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Out_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_In_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Due_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Recall_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_ODue_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_ODue_Lvl) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Inv_Date) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Num_Renew) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Intl_Use) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_YTDChkOut) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_YTDRenew) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Tot_ChkOut) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Tot_Renew) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Volume) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Int_Note) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Note) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Item_Code) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Accession) Result +=",\""+csv(rs.getString(Count++))+"\"";
					if(m_Course_RuleID) Result +=",\""+rs.getString(Count++)+"\"";
					if(m_Num_Photo) Result +=",\""+rs.getString(Count++)+"\"";
					// Turns each SQL NULL, which concatenation wrote as null inside its quotes,
					// into an empty quoted field. For example, with only m_ItemClassId and
					// m_Barcode set, the row (7, NULL, AB"1) becomes "7","","AB""1".
					Result = Result.replaceAll("\"null\"","\"\"");
				    CWrite.writeFile(Result);
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).debug(e.getStackTrace(), e);
			} finally{
				db2Ins.releaseStatement(rs);
			}
		}
	}
}
