package com.lm.common.record;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Static helpers only; never instantiated.
 */
public class LMRecordFactory
{
    private LMRecordFactory() {}
	
    /**
     * Generate new item barcode from the current maximum barcode, if the barcode only contains numbers ([0-9]).
     * @return String, a new integer barcode (but the cast of return type is String)
     * 
     */
    public static String genNewItemBarcode() {
		return genNewBarcode("ITEM");
    }

    /**
 	 * Generate the next barcode (if the barcode is numeric), an integer type barcode possible 
	 * 
     * @param fromTable table name from where to find the max barcode, "ITEM" or "PATRON"
     * @return a new integer barcode (but the returned type is String)
     */
    private static String genNewBarcode(String fromTable) {
		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		String newBarcode = null;
		String numDigit="14";

		String regexPattern =  LmConfig.getValue(310);
		if( !regexPattern.equals("\\d+") ) // only process numeric type
			return "";
				
	    numDigit=LmConfig.getValue(311);
	    // Return new barcode and its length are as same as the specified digits
		String sql = new StringBuilder(100)
			    .append("SELECT BIGINT(MAX(BARCODE))+1 FROM ")
				.append(Config.getSchema())
				.append(".")
				.append(fromTable)
				.append(" WHERE ")
				.append(Config.getSchema())
				.append(".REGEXMATCH('")
				.append(regexPattern)
				.append("', \"BARCODE\") = 1 ")
				.append(" AND LENGTH(TRIM(BARCODE)) = ")
				.append(numDigit).toString();
		try {
			rs = dbConnection.retrieveResultSet(sql);
			// MAX always yields one row. If no barcode matches it is NULL, getString gives null,
			// and the check below turns that into "".
			rs.next();
			newBarcode = rs.getString(1);
		} catch (SQLException e) {
		    // An SQL failure is only logged; the caller then receives "".
		    Logger.getLogger(LMRecordFactory.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessageException())).append("\nsql:").append(sql).toString(), e);
		} finally {
			// Released on success and on failure alike.
			dbConnection.releaseStatement(rs);
		}
		// Callers always get digits or "", never null.
		if( newBarcode==null || !newBarcode.matches("\\d+") ) newBarcode = "";
		else newBarcode = StringOperator.fillNumberZero(newBarcode, Integer.parseInt(numDigit.trim()));
		return newBarcode;
    }

    /**
	* Generate the next Patron barcode (assume that it is integer type), an integer type barcode possible 
	* @return a new integer barcode (but the returned type is String)
	*/
    public static String genNewPatronBarcode() {
		return genNewBarcode("PATRON");
    }
        
    /**
    * Create a LMRecord object by specific recordType
    * @param recordType
    * @return LMRecord object or null if the record type is not supported currently
    */
    public static LMRecord createLMRecord( char recordType )
    {
	// With no branch id, a holding type gets a plain MarcRecord rather than a HoldingsRecord.
	return createLMRecord(recordType, null, -1);
    }
    
    public static LMRecord createLMRecord( char recordType, String branchId, int recordId )
    {
    	// Types that are not available give null.
    	if( RecordOperator.isAvailableType(recordType) )
    	{
    		if( RecordOperator.isMarcRecord(recordType) )
    		{
	            if( recordType==LMRecordType.HOLDING_RECORD && branchId!=null )
	            	return new HoldingsRecord(branchId, recordId);
	            else
	            	return new MarcRecord(recordType);
    		}
    		return new NonMarcRecord(recordType);
    	}
    	return null;
    }
  
    /**
     * Reset some fields to empty string or 0
     * @param lmRecord
     */
    public static void resetLMRecordSomeField(LMRecord lmRecord) {
    
		if( lmRecord==null ) return;
		
		lmRecord.setRecordId(0); // Reset the value of RECORDID
		
		char recType = lmRecord.getRecordType();
		// One clock reading, so CREATED, UPDATED, CAT_DATE and LAST_CIRC all agree. Timestamp text
		// looks like "yyyy-mm-dd hh:mm:ss.f"; Date text looks like "yyyy-mm-dd".
		long now = System.currentTimeMillis();
		String currentTime = new Timestamp(now).toString();
		String currentDate = new Date(now).toString();

		FixedField fixedField = lmRecord.getFixedField();
		VarNonMARCField varField = lmRecord.getVarNonMARCField();

		if( recType==LMRecordType.BIBLIOGRAPHIC_RECORD ) {
		    fixedField.setValue("CREATED", currentTime);
		    fixedField.setValue("UPDATED", currentTime);
		    fixedField.setValue("REVISION", "1");
		    // a system field the editor does not let anyone type: a record made without a
		    // template gets the normal state here (the book template gives the same)
		    fixedField.setValue("REC_STATE", "n");
		    fixedField.setValue("CAT_DATE", currentDate);
		    fixedField.setValue("CALLGRPID", "-2");
		    fixedField.setValue("RESTYPE", "1");
		}
		else if( recType==LMRecordType.AUTHORITY_RECORD ) {
		    fixedField.setValue("CREATED", currentTime);
		    fixedField.setValue("UPDATED", currentTime);
		    fixedField.setValue("REVISION", "1");
		}
		else if( recType==LMRecordType.ITEM_RECORD ) {
        	fixedField.setValue("PTNID", "-1");
        	fixedField.setValue("STAFFID", "-1");
        	// BIB_COUNT, COPY_NUM and PRICE keep existing values; only blank ones get defaults.
        	if( fixedField.getValue("BIB_COUNT")==null || fixedField.getValue("BIB_COUNT").equals("") )
        		fixedField.setValue("BIB_COUNT", "1");
		    fixedField.setValue("CREATED", currentTime);
		    fixedField.setValue("UPDATED", currentTime);
		    fixedField.setValue("REVISION", "1");
		    fixedField.setValue("ITEM_STATUS", "a");
		    
		    if( fixedField.getValue("COPY_NUM")==null || fixedField.getValue("COPY_NUM").equals("") )
		    	fixedField.setValue("COPY_NUM", "1");
		    if( fixedField.getValue("PRICE")==null || fixedField.getValue("PRICE").equals("") )
		    	fixedField.setValue("PRICE", "0.00");
		    
		    fixedField.setValue("COURSE_RULEID", "-1");
		    fixedField.setValue("CIRC_MSG", "");
		    fixedField.setValue("OPAC_MSG", "");
		    fixedField.setValue("CHKOUT_DATE", "");
		    fixedField.setValue("CHKIN_DATE", "");
		    fixedField.setValue("DUE_DATE", "");
		    fixedField.setValue("RECALL_DATE", "");
		    fixedField.setValue("ODUE_DATE", "");
		    fixedField.setValue("ODUE_LVL", "0");
		    fixedField.setValue("INV_DATE", "");
		    fixedField.setValue("NUM_RENEW", "0");
		    fixedField.setValue("INTL_USE", "0");
		    fixedField.setValue("NUM_PHOTO", "0");
		    fixedField.setValue("YTDCHKOUT", "0");
		    fixedField.setValue("YTDRENEW", "0");
		    fixedField.setValue("TOT_CHKOUT", "0");
		    fixedField.setValue("TOT_RENEW", "0");
		    
		    varField.setValue("RFID", "");
		    // This queries the database. It yields "" when barcodes are not numeric or the query
		    // fails.
		    varField.setValue("BARCODE", genNewItemBarcode());
		    varField.setValue("ACCESSION", "");
		    varField.setValue("CALL_NUM", "");
		    
		    fixedField.setValue("CALLGRPID", "-2");
		}
		else if( recType==LMRecordType.PATRON_RECORD ) {
		    fixedField.setValue("CREATED", currentTime);
		    fixedField.setValue("UPDATED", currentTime);
		    fixedField.setValue("REVISION", "1");
		    fixedField.setValue("BLOCK_UNTIL", "N/A");
		    
		    fixedField.setValue("LAST_CIRC", currentTime);
		    
		    fixedField.setValue("CLM_RTN", "0");
		    fixedField.setValue("CUR_CHKOUT", "0");
		    fixedField.setValue("CUR_RESERVE", "0");
		    
		    // An existing expiry date is kept unless it is blank or "N/A".
		    if( fixedField.getValue("EXP_DATE")==null || 
		    	fixedField.getValue("EXP_DATE").equals("") ||
		    	fixedField.getValue("EXP_DATE").equals("N/A") )
		    	fixedField.setValue("EXP_DATE", "2100-01-01");
		    
		    fixedField.setValue("HIGH_ODUE", "0");
		    fixedField.setValue("ILL_REQ", "0");
		    fixedField.setValue("MAN_BLK", "n");
		    fixedField.setValue("OWED", "0.00");
		    fixedField.setValue("DEBIT", "0.00");
		    fixedField.setValue("PHOTO_USE", "0");
		    fixedField.setValue("TOT_PAYMENT", "0.00");
		    fixedField.setValue("TOT_CHKOUT", "0");
		    fixedField.setValue("TOT_RENEW", "0");
		    fixedField.setValue("PTN_MSG", "-1");
		    
		    // COMM_PREF keeps an existing choice; only a blank one gets "e".
		    if( fixedField.getValue("COMM_PREF")==null || fixedField.getValue("COMM_PREF").equals("") )
		    	fixedField.setValue("COMM_PREF", "e");

		    fixedField.setValue("HOME_BRANCH", Config.getBranch());
		    
		    varField.setValue("BARCODE", genNewPatronBarcode());
		    varField.setValue("PASSWORD", "lm");
		}
		
		lmRecord.setFixedField(fixedField);
		lmRecord.setVarNonMARCField(varField);
    }
}
