/*
 * Exports chosen patron records from the PATRON table to a file, one line of double-quoted,
 * comma-separated values per patron. Each column has a boolean flag that decides whether it is
 * exported. The flags start true, and the list-taking constructor clears them and turns back on
 * only the named columns. setDataToDB then builds a SELECT prefix ending in the PTNID comparison,
 * and getDataFromDB appends each ID from the inherited list, runs the query and writes a line for
 * each patron found. The flag order in setDataToDB and getDataFromDB must match, because values
 * are read back by column position.
 */
package com.lm.catalogue.import_export.patron;

import com.lm.catalogue.import_export.common.CWriteFile;
import com.lm.catalogue.import_export.common.Export;
import com.lm.common.config.Config;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Each instance runs its whole export inside its constructor, so nothing has to be called after
 * construction.
 */
public class ExportPatron extends Export{
	
	/**
	 * Column-selection flags, one per exported patron column; true means the column is queried and
	 * written. There are forty-one flags, and all default to true, so the two-argument constructor
	 * exports every column.
	 */
	private boolean PtnClassID    =  true;
	private boolean RFID          =  true;
	private boolean UnivID        =  true;
	private boolean Created       =  true;
	private boolean Updated       =  true;
	private boolean Revision      =  true;
	private boolean Rec_State     =  true;
	private boolean PtnGroup      =  true;
	private boolean Dept          =  true;
	private boolean Ptn_Code      =  true;
	private boolean Ptn_Code2     =  true;
	private boolean Photo_URL     =  true;
	private boolean Block_Until   =  true;
	private boolean Last_Circ     =  true;
	private boolean Clm_RTN       =  true;
	private boolean Cur_Chkout    =  true;
	private boolean Cur_Reserve   =  true;
	private boolean Exp_Date      =  true;
	private boolean High_ODue     =  true;
	private boolean Ill_Req       =  true;
	private boolean Lang          =  true;
	private boolean Man_Blk       =  true;
	private boolean Owed          =  true;
	private boolean Debit         =  true;
	private boolean Photo_Use     =  true;
	private boolean TOT_Payment   =  true;
	private boolean TOT_ChkOut    =  true;
	private boolean TOT_Renew     =  true;
	private boolean PTN_Msg       =  true;
	private boolean Barcode       =  true;
	private boolean FName         =  true;
	private boolean LName         =  true;
	private boolean Address1      =  true;
	private boolean Address2      =  true;
	private boolean Address3      =  true;
	private boolean Phone1        =  true;
	private boolean Phone2        =  true;
	private boolean Email         =  true;
	private boolean Password      =  true;
	private boolean Int_Note      =  true;
	private boolean Note          =  true;	 
	 /**
	  * Exports every column for each ID. With all flags still true, the query selects PTNID plus
	  * all forty-one flagged columns, forty-two in all.
	  */
	 public ExportPatron(Vector ID, String FileName) {
	        super(ID, FileName);
	        // The query prefix must be built before getDataFromDB runs, because getDataFromDB
	        // appends each ID to this.s.
	        setDataToDB();
	        getDataFromDB();
	    }
	 /**
	  * Exports only the columns named in ListFill, plus PTNID, which is always first.
	  */
	 public ExportPatron(Vector ID, List ListFill, String FileName) {
	        super(ID, ListFill, FileName);
	        // Field initializers run after super returns and set every flag to true, so the flags
	        // must be cleared here before setFill. Without this step every column would be
	        // exported whatever the list holds.
	        clearFill();
	        // An empty list leaves every flag false, so the query selects only PTNID and each
	        // output line holds just the quoted ID.
	        setFill();
	        setDataToDB();
	        getDataFromDB();
	    }
	 
	/**
	 * Turns on the flag for each name in the inherited fillName list. Matching ignores case, so
	 * "email" and "EMAIL" both select Email. A name that matches no column is skipped silently,
	 * and a repeated name just sets the same flag again. This method only sets flags and never
	 * clears them, so it relies on clearFill having run first.
	 */
	@Override
	protected void setFill() {
         String Fill = "";
         for (int i = 0; i < this.fillName.size(); i++) {
             // Each element is cast to String, so a non-String element throws ClassCastException.
             // A null element throws NullPointerException at the first equalsIgnoreCase call.
             Fill = (String) this.fillName.get(i);
             if (Fill.equalsIgnoreCase("PtnClassID")) {
            	 this.PtnClassID = true;
             } else if (Fill.equalsIgnoreCase("RFID")) {
            	 this.RFID = true;
             } else if (Fill.equalsIgnoreCase("UnivID")) {
            	 this.UnivID = true;
             } else if (Fill.equalsIgnoreCase("Created")) {
            	 this.Created = true;
             } else if (Fill.equalsIgnoreCase("Updated")) {
            	 this.Updated = true;
             } else if (Fill.equalsIgnoreCase("Revision")) {
            	 this.Revision = true;
             } else if (Fill.equalsIgnoreCase("Rec_State")) {
            	 this.Rec_State = true; 
             } else if (Fill.equalsIgnoreCase("PtnGroup")) {
            	 this.PtnGroup = true;   
             } else if (Fill.equalsIgnoreCase("Dept")) {   
            	 this.Dept = true;
             } else if (Fill.equalsIgnoreCase("Ptn_Code")) {   
            	 this.Ptn_Code = true;
             } else if (Fill.equalsIgnoreCase("Ptn_Code2")) {   
            	 this.Ptn_Code2 = true;
             } else if (Fill.equalsIgnoreCase("Photo_URL")) {   
            	 this.Photo_URL = true;
             } else if (Fill.equalsIgnoreCase("Block_Until")) {   
            	 this.Block_Until = true;
             } else if (Fill.equalsIgnoreCase("Last_Circ")) {   
            	 this.Last_Circ = true;
             } else if (Fill.equalsIgnoreCase("Clm_RTN")) {   
            	 this.Clm_RTN = true;
             } else if (Fill.equalsIgnoreCase("Cur_Chkout")) {   
            	 this.Cur_Chkout = true;
             } else if (Fill.equalsIgnoreCase("Cur_Reserve")) {   
            	 this.Cur_Reserve = true;
             } else if (Fill.equalsIgnoreCase("Exp_Date")) {   
            	 this.Exp_Date = true;
             } else if (Fill.equalsIgnoreCase("High_ODue")) {   
            	 this.High_ODue = true;
             }  else if (Fill.equalsIgnoreCase("Ill_Req")) {   
            	 this.Ill_Req = true; 
             } else if (Fill.equalsIgnoreCase("Lang")) {   
            	 this.Lang = true;
             } else if (Fill.equalsIgnoreCase("Man_Blk")) {   
            	 this.Man_Blk = true;
             } else if (Fill.equalsIgnoreCase("Owed")) {   
            	 this.Owed = true;
             } else if (Fill.equalsIgnoreCase("Debit")) {   
            	 this.Debit = true;
             } else if (Fill.equalsIgnoreCase("Photo_Use")) {   
            	 this.Photo_Use = true;
             } else if (Fill.equalsIgnoreCase("TOT_Payment")) {   
            	 this.TOT_Payment = true;
             } else if (Fill.equalsIgnoreCase("TOT_ChkOut")) {   
            	 this.TOT_ChkOut = true;
             } else if (Fill.equalsIgnoreCase("TOT_Renew")) {   
            	 this.TOT_Renew = true;
             } else if (Fill.equalsIgnoreCase("PTN_Msg")) {   
            	 this.PTN_Msg = true;
             } else if (Fill.equalsIgnoreCase("Barcode")) {   
            	 this.Barcode = true;
             } else if (Fill.equalsIgnoreCase("fName")) {   
            	 this.FName = true;
             } else if (Fill.equalsIgnoreCase("LName")) {   
            	 this.LName = true;
             } else if (Fill.equalsIgnoreCase("Address1")) {   
            	 this.Address1 = true;
             } else if (Fill.equalsIgnoreCase("Address2")) {   
            	 this.Address2 = true;
             } else if (Fill.equalsIgnoreCase("Address3")) {   
            	 this.Address3 = true;
             } else if (Fill.equalsIgnoreCase("Phone1")) {   
            	 this.Phone1 = true;
             } else if (Fill.equalsIgnoreCase("Phone2")) {   
            	 this.Phone2 = true;
             } else if (Fill.equalsIgnoreCase("Email")) {   
            	 this.Email = true;
             } else if (Fill.equalsIgnoreCase("Password")) {   
            	 this.Password = true;
             } else if (Fill.equalsIgnoreCase("Int_Note")) {   
            	 this.Int_Note = true;
             } else if (Fill.equalsIgnoreCase("Note")) {   
            	 this.Note = true;
             }
         }
	}

	/**
	 * Sets every column flag to false so that setFill can build the selection from nothing. Any
	 * new flag added to the class has to be reset here as well, or it stays true and is always
	 * exported.
	 */
	@Override
	protected void clearFill() {
        this.PtnClassID    = false;
        this.RFID          = false;
        this.UnivID        = false;
        this.Created       = false;
        this.Updated       = false;
        this.Revision      = false;
        this.Rec_State     = false;
        this.PtnGroup      = false;
        this.Dept          = false;
        this.Ptn_Code      = false;
        this.Ptn_Code2     = false;
        this.Photo_URL     = false;
        this.Block_Until   = false;
        this.Last_Circ     = false;
        this.Clm_RTN       = false;
        this.Cur_Chkout    = false;
        this.Cur_Reserve   = false;
        this.Exp_Date      = false;
        this.High_ODue     = false;
        this.Ill_Req       = false;
        this.Lang          = false;
        this.Man_Blk       = false;
        this.Owed          = false;
        this.Debit         = false;
        this.Photo_Use     = false;
        this.TOT_Payment   = false;
        this.TOT_ChkOut    = false;
        this.TOT_Renew     = false;
        this.PTN_Msg       = false;
        this.Barcode       = false;
        this.FName         = false;
        this.LName         = false;
        this.Address1      = false;
        this.Address2      = false;
        this.Address3      = false;
        this.Phone1        = false;
        this.Phone2        = false;
        this.Email         = false;
        this.Password      = false;
        this.Int_Note      = false;
        this.Note          = false;
	}

	/**
	 * Builds the shared query prefix in this.s: PTNID first, then each enabled column in a fixed
	 * order, then the FROM clause ending in an open comparison. For example, with only FName and
	 * Email enabled, s becomes SELECT "PTNID",fName,Email FROM <schema>.PATRON WHERE "PTNID" =.
	 * This column order is the order in which getDataFromDB reads the values back.
	 */
	@Override
	protected void setDataToDB() {
		// PTNID is selected unconditionally, so every output line starts with the patron ID, which
		// getDataFromDB reads at column index 1.
		this.s = "SELECT \"PTNID\"" ;
        if (this.PtnClassID) {
            this.s += (",PtnClassID");
        }
        if (this.RFID) {
            this.s += (",RFID");
        }
        if (this.UnivID) {
            this.s += (",UnivID");
        }
        if (this.Created) {
            this.s += (",Created");
        }
        if (this.Updated) {
            this.s += (",Updated");
        }
        if (this.Revision) {
            this.s += (",Revision");
        }
        if (this.Rec_State) {
            this.s += (",Rec_State");
        }
        if (this.PtnGroup) {
            this.s += (",PtnGroup");
        }
        if (this.Dept) {
            this.s += (",Dept");
        }
        if (this.Ptn_Code) {
            this.s += (",Ptn_Code");
        }
        if (this.Ptn_Code2) {
            this.s += (",Ptn_Code2");
        }
        if (this.Photo_URL) {
            this.s += (",Photo_URL");
        }
        if (this.Block_Until) {
            this.s += (",Block_Until");
        }
        if (this.Last_Circ) {
            this.s += (",Last_Circ");
        }
        if (this.Clm_RTN) {
            this.s += (",Clm_RTN");
        }
        if (this.Cur_Chkout) {
            this.s += (",Cur_Chkout");
        }
        if (this.Cur_Reserve) {
            this.s += (",Cur_Reserve");
        }
        if (this.Exp_Date) {
            this.s += (",Exp_Date");
        }
        if (this.High_ODue) {
            this.s += (",High_ODue");
        }
        if (this.Ill_Req) {
            this.s += (",Ill_Req");
        }
        if (this.Lang) {
            this.s += (",Lang");
        }
        if (this.Man_Blk) {
            this.s += (",Man_Blk");
        }
        if (this.Owed) {
            this.s += (",Owed");
        }
        if (this.Debit) {
            this.s += (",Debit");
        }
        if (this.Photo_Use) {
            this.s += (",Photo_Use");
        }
        if (this.TOT_Payment) {
            this.s += (",TOT_Payment");
        }
        if (this.TOT_ChkOut) {
            this.s += (",TOT_ChkOut");
        }
        if (this.TOT_Renew) {
            this.s += (",TOT_Renew ");
        }
        if (this.PTN_Msg) {
            this.s += (",PTN_Msg");
        }
        if (this.Barcode) {
            this.s += (",Barcode");
        }
        if (this.FName) {
            this.s += (",fName");
        }
        if (this.LName) {
            this.s += (",LName");
        }
        if (this.Address1) {
            this.s += (",Address1");
        }
        if (this.Address2) {
            this.s += (",Address2");
        }
        if (this.Address3) {
            this.s += (",Address3");
        }
        if (this.Phone1) {
            this.s += (",Phone1");
        }
        if (this.Phone2) {
            this.s += (",Phone2");
        }
        if (this.Email) {
            this.s += (",Email");
        }
        if (this.Password) {
            this.s += (",Password");
        }
        if (this.Int_Note) {
            this.s += (",Int_Note");
        }
        if (this.Note) {
            this.s += (",Note");
        }
        // the patron id is appended per record in getDataFromDB
        this.s +=  " FROM " + Config.getSchema() + ".PATRON WHERE \"PTNID\" =";
	}

	/**
	 * Runs one query per entry in listID and writes a line for each query that returns a row, all
	 * through a single CWriteFile created on fileName.
	 */
	@Override
	protected void getDataFromDB() {
		// The writer is created once, before the loop, so the lines for every ID go to the same
		// file.
		CWriteFile CWrite = new CWriteFile(this.fileName);
		 for (int i = 0; i < this.listID.size(); i++) {
	            // rs is declared outside the try block so the finally block can reach it. It is
	            // still null if retrieveResultSet throws.
	            ResultSet rs = null;
	            try {
	                String ss = "";
	                // The ID is appended as text directly after the equals sign, so its string
	                // form must be a value that the PTNID comparison accepts as written.
	                ss = this.s + this.listID.get(i);
	                // Each full query is also printed to standard output before it runs.
	                System.out.print("\n" + ss);
	                rs = this.db2Ins.retrieveResultSet(ss);
	                // Count is the JDBC column index and starts at 1 for PTNID. Each enabled flag
	                // takes the next index, in the same order setDataToDB added the columns. For
	                // example, with FName and Email enabled, index 2 is fName and index 3 is
	                // Email.
	                int Count = 1;
	                String Result = "";
	                // Only the first row is read. An ID with no matching row writes nothing, so
	                // the file can have fewer lines than listID has entries.
	                if (rs.next()) {
	                	// getString returns null for an SQL NULL, and string concatenation turns
	                	// that into the text null, which the replaceAll further down blanks out.
	                	Result = "\"" + rs.getString(Count++) + "\"";
	                    if(this.PtnClassID){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.RFID){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.UnivID){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Created){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Updated){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Revision){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Rec_State){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.PtnGroup){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Dept){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Ptn_Code){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Ptn_Code2){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Photo_URL){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Block_Until){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Last_Circ){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Clm_RTN){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Cur_Chkout){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Cur_Reserve){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Exp_Date){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.High_ODue){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Ill_Req){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Lang){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Man_Blk){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Owed){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Debit){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Photo_Use){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.TOT_Payment){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.TOT_ChkOut){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.TOT_Renew){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.PTN_Msg){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Barcode){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.FName){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.LName){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Address1){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Address2){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Address3){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Phone1){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Phone2){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Email){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Password){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Int_Note){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    if(this.Note){
	                    	Result += ",\"" + rs.getString(Count++) + "\"";
	                    }
	                    // NULL columns are written as empty quoted values
	                    Result = Result.replaceAll("\"null\"", "\"\"");
	                    // The replacement also empties any value whose stored text is exactly
	                    // null, because it cannot tell that apart from an SQL NULL. The finished
	                    // line is written only when a row was found.
	                    CWrite.writeFile(Result);
	                    
	                }
	            } catch (SQLException e) {
	                // A failure for one ID is logged at debug level only, and the loop moves on to
	                // the next ID. That patron is then missing from the file, and no error reaches
	                // the caller.
	                Logger.getLogger(getClass()).debug(e.getMessage(), e);
	            } finally {
	                // The finally block runs for every ID, including after an exception, so
	                // releaseStatement is called once for each query.
	                this.db2Ins.releaseStatement(rs);
	            }
	        }
		
	}

}
