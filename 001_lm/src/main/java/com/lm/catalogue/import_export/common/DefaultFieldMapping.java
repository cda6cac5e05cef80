/*
 * Holds a fixed table of FieldMapping entries keyed by field name and answers lookups against it.
 * The entries are split into four maps, one per record kind. The constructor creates all four maps
 * and fills three of them with hard-coded entries; the map filled by initAuth stays empty. Callers
 * pass a record-type character and a field name to getFieldMapping, which picks one map by the
 * character and returns the stored entry or null. The maps are written only during construction,
 * so after that each instance is only read through this class.
 */
package com.lm.catalogue.import_export.common;

import java.util.HashMap;

public class DefaultFieldMapping {	
	/**
	 * Record-type code that getFieldMapping sends to bibToItemFields. It is final and set from a
	 * constant, so Java treats it as a constant variable and accepts it as a switch case label,
	 * even though it is an instance field. It must stay distinct from 'a', 'b' and 'i', or the
	 * switch would have duplicate labels and not compile.
	 */
	public final char BIB_TO_ITEM = 's'; 
	
	/**
	 * One map per record kind, from field name to mapping: authFields for 'a', bibFields for 'b',
	 * itemFields for 'i' and bibToItemFields for BIB_TO_ITEM.
	 */
	private HashMap<String, FieldMapping> authFields; 
	private HashMap<String, FieldMapping> bibFields; 
	private HashMap<String, FieldMapping> itemFields; 
	private HashMap<String, FieldMapping> bibToItemFields; 

	/**
	 * The maps must exist before the init methods run, because each init method writes into its
	 * map. The four init calls touch separate maps, so their order among themselves does not
	 * matter.
	 */
	public DefaultFieldMapping() {
		authFields = new HashMap<String, FieldMapping>();
		bibFields = new HashMap<String, FieldMapping>();
		itemFields = new HashMap<String, FieldMapping>();
		bibToItemFields = new HashMap<String, FieldMapping>();
		
		initAuth();
		initBib();
		initItem();
		initBibToItem();
	}

	/**
	 * Adds nothing, so authFields stays empty and every lookup with record type 'a' returns null.
	 */
	private void initAuth() {
	}
	
	/**
	 * Fills bibFields, where the first constructor argument of each entry repeats the map key. An
	 * argument such as ' '+"n"+"n" starts with a char, but Java concatenates it as a String
	 * because the other operand is a String. So ' '+"n"+"n" gives " nn" and ' '+" "+" " gives
	 * three spaces.
	 */
	private void initBib() {
		bibFields.put("BIB_STATUS", new FieldMapping("BIB_STATUS", " ", "991a", "BCODE3", "ODT", ' '+" "+" ", "", ""));		
		bibFields.put("REVISION", new FieldMapping("REVISION", "1", "991b", "", "OTD", "", "", ""));
		bibFields.put("CREATED", new FieldMapping("CREATED", "", "991c", "", "OTD", "", "", ""));
		bibFields.put("UPDATED", new FieldMapping("UPDATED", "", "991d", "", "OTD", "", "", ""));
		// The last two arguments are concatenations too: "n"+"u,m"+"e" yields "nu,me" and
		// "n"+"ul,m"+"ed" yields "nul,med", each a two-item comma-separated list.
		bibFields.put("BRANCHID", new FieldMapping("BRANCHID", "", "945l", "LOCATION", "TOD", ' '+"n"+"n", "n"+"u,m"+"e", "n"+"ul,m"+"ed"));
		bibFields.put("REC_STATE", new FieldMapping("REC_STATE", "n", "991f", "", "OTD", ' '+"n"+"n", " a", "n,n"));
		bibFields.put("CAT_DATE", new FieldMapping("CAT_DATE", "", "991g", "", "TDO", "", "", ""));		
		bibFields.put("REC_STATUS", new FieldMapping("REC_STATUS", "n", "991h", "", "TDO", "", "", ""));	
		bibFields.put("MAT_TYPE", new FieldMapping("MAT_TYPE", "a", "991i", "MAT_TYPE", "ODT", ' '+" "+"n", "", ""));
		bibFields.put("BIB_LVL", new FieldMapping("BIB_LVL", "a", "991j", "", "TDO", "", "", ""));
		bibFields.put("TYPE_CTRL", new FieldMapping("TYPE_CTRL", " ", "991k", "", "TDO", "", "", ""));		
		bibFields.put("CHAR_CODING", new FieldMapping("CHAR_CODING", " ", "991l", "", "TDO", "", "", ""));
		bibFields.put("ENCODE_LVL", new FieldMapping("ENCODE_LVL", " ", "991m", "", "TDO", "", "", ""));
		bibFields.put("CAT_FORM", new FieldMapping("CAT_FORM", " ", "991n", "", "TDO", "", "", ""));		
		bibFields.put("LINK_REQ", new FieldMapping("LINK_REQ", " ", "991o", "", "TDO", "", "", ""));
		bibFields.put("TYPE_MAT", new FieldMapping("TYPE_MAT", "b", "991p", "", "TDO", "", "", ""));
		bibFields.put("NAT_CONT", new FieldMapping("NAT_CONT", " ", "991q", "", "TDO", "", "", ""));		
		bibFields.put("COUNTRY", new FieldMapping("COUNTRY", "", "991r", "", "TDO", "", "", ""));
		bibFields.put("LANG", new FieldMapping("LANG", "", "991s", "", "TDO", "", "", ""));
		bibFields.put("YEAR", new FieldMapping("YEAR", "", "991t", "", "TDO", "", "", ""));	
		bibFields.put("EDITION", new FieldMapping("EDITION", "", "991u", "", "TDO", "", "", ""));	
		bibFields.put("TITLE", new FieldMapping("TITLE", "", "991v", "", "TDO", "", "", ""));	
		bibFields.put("BRANCH_LIST", new FieldMapping("BRANCH_LIST", "", "991w", "", "TDO", "", "", ""));	
		bibFields.put("INT_NOTE", new FieldMapping("INT_NOTE", "", "991x", "", "TDO", "", "", ""));	
		bibFields.put("NOTE", new FieldMapping("NOTE", "", "991y", "", "ODT", ' '+" "+"n", "", ""));	
		bibFields.put("CALLGRPID", new FieldMapping("CALLGRPID", "-1", "991z", "", "DTO", "", "", ""));
		bibFields.put("RESTYPE", new FieldMapping("RESTYPE", "0", "", "", "DTO", "", "", ""));
	}
	
	/**
	 * Fills itemFields, whose entries all leave the third argument empty. Several entries share a
	 * fourth argument; REC_STATE and ITEM_CODE, for example, both give ICODE2.
	 */
	private void initItem() {
		// The sixth and seventh arguments are comma-separated lists of eleven items each.
		itemFields.put("LOCID", new FieldMapping("LOCID", "", "", "LOCATION", "OTD", ' '+" "+"n", "bktci,bktrf,maarc,macat,macir,madoc,mapro,maref,mares,maser,mastd", "bktcir,bktref,maiarc,maicat,maicir,maidoc,maipro,mairef,maires,maiser,maistd"));
		itemFields.put("ITEMCLASSID", new FieldMapping("ITEMCLASSID", "", "", "I TYPE", "OTD", ' '+" "+"n", "", ""));
		// Both lists have eight items. The third item of the first list is a single space, which
		// counts as an item in its own right.
		itemFields.put("REC_STATE", new FieldMapping("REC_STATE", "", "", "ICODE2", "OTD", ' '+" "+"n", "-,n, ,0,1,p,m,9", "n,s,n,n,n,n,n,n"));
		itemFields.put("PTNID", new FieldMapping("PTNID", "", "", "PATRON#", "OTD", "", "", ""));
		itemFields.put("ITEM_STATUS", new FieldMapping("ITEM_STATUS", "", "", "STATUS", "OTD", ' '+" "+"n", "-,a,b,c,d,m,n,o,r,s,t,z,!,$,l,f,v,w", "a,u,a,a,a,m,m,u,p,a,i,a,f,l,m,a,n,l,a"));
		itemFields.put("BIBID", new FieldMapping("BIBID", "", "", "", "OTD", "", "", ""));
		itemFields.put("STAFFID", new FieldMapping("STAFFID", "-1", "", "", "DTO", "", "", ""));
		itemFields.put("BIB_COUNT", new FieldMapping("BIB_COUNT", "", "", "", "OTD", "", "", ""));
		itemFields.put("CREATED", new FieldMapping("CREATED", "", "", "", "TDO", "", "", ""));
		itemFields.put("UPDATED", new FieldMapping("UPDATED", "", "", "", "TDO", "", "", ""));
		itemFields.put("REVISION", new FieldMapping("REVISION", "", "", "", "TDO", "", "", ""));
		itemFields.put("COPY_NUM", new FieldMapping("COPY_NUM", "", "", "COPY #", "OTD", "", "", ""));
		// The literal becomes the string \d+(\.\d+)?, which as a regular expression matches digits
		// with an optional decimal part, such as 12 or 12.50.
		itemFields.put("PRICE", new FieldMapping("PRICE", "", "", "PRICE", "OTD", ' '+" "+"x", "", "\\d+(\\.\\d+)?"));
		itemFields.put("COURSE_RULEID", new FieldMapping("COURSE_RULEID", "-1", "", "", "DTO", "", "", ""));
		itemFields.put("CIRC_MSG", new FieldMapping("CIRC_MSG", "", "", "IMESSAGE", "OTD", "", "", ""));
		itemFields.put("OPAC_MSG", new FieldMapping("OPAC_MSG", "", "", "OPACMSG", "OTD", "", "", ""));
		itemFields.put("CHKOUT_DATE", new FieldMapping("CHKOUT_DATE", "", "", "OUT DATE", "OTD", "", "", ""));
		itemFields.put("CHKIN_DATE", new FieldMapping("CHKIN_DATE", "", "", "LCHKIN", "OTD", "", "", ""));
		itemFields.put("DUE_DATE", new FieldMapping("DUE_DATE", "", "", "DUE DATE", "OTD", "", "", ""));
		itemFields.put("RECALL_DATE", new FieldMapping("RECALL_DATE", "", "", "RECAL DATE", "OTD", "", "", ""));
		itemFields.put("ODUE_DATE", new FieldMapping("ODUE_DATE", "", "", "ODUE DATE", "OTD", "", "", ""));
		itemFields.put("ODUE_LVL", new FieldMapping("ODUE_LVL", "", "", "# OVERDUE", "OTD", "", "", ""));
		itemFields.put("INV_DATE", new FieldMapping("INV_DATE", "", "", "INV DATE", "OTD", "", "", ""));
		itemFields.put("NUM_RENEW", new FieldMapping("NUM_RENEW", "0", "", "# RENEWALS", "OTD", "", "", ""));
		itemFields.put("INTL_USE", new FieldMapping("INTL_USE", "", "", "INTL USE", "OTD", "", "", ""));
		itemFields.put("NUM_PHOTO", new FieldMapping("NUM_PHOTO", "", "", "COPY USE", "OTD", "", "", ""));
		itemFields.put("YTDCHKOUT", new FieldMapping("YTDCHKOUT", "0", "", "", "TDO", "", "", ""));
		itemFields.put("YTDRENEW", new FieldMapping("YTDRENEW", "0", "", "", "TDO", "", "", ""));
		itemFields.put("TOT_CHKOUT", new FieldMapping("TOT_CHKOUT", "", "", "TOT CHKOUT", "OTD", "", "", ""));
		itemFields.put("TOT_RENEW", new FieldMapping("TOT_RENEW", "", "", "TOT RENEW", "OTD", "", "", ""));
		itemFields.put("RFID", new FieldMapping("RFID", "", "", "", "DTO", "", "", ""));
		itemFields.put("BARCODE", new FieldMapping("BARCODE", "", "", "BARCODE", "OTD", "", "", ""));
		itemFields.put("ACCESSION", new FieldMapping("ACCESSION", "", "", "", "OTD", "", "", ""));
		itemFields.put("CALL_NUM", new FieldMapping("CALL_NUM", "", "", "", "TDO", "", "", ""));
		itemFields.put("VOLUME", new FieldMapping("VOLUME", "", "", "", "OTD", "", "", ""));
		itemFields.put("INT_NOTE", new FieldMapping("INT_NOTE", "", "", "", "DTO", "", "", ""));
		itemFields.put("NOTE", new FieldMapping("NOTE", "", "", "NOTE", "OTD", "", "", ""));
		// Same fourth argument and first list as REC_STATE above. The second list here repeats the
		// first, except that the blank item becomes a dash.
		itemFields.put("ITEM_CODE", new FieldMapping("ITEM_CODE", "", "", "ICODE2", "OTD", ' '+" "+"n", "-,n, ,0,1,p,m,9", "-,n,-,0,1,p,m,9"));
	}
	
	/**
	 * Fills bibToItemFields. The third arguments begin with 992, except for BARCODE and CALL_NUM,
	 * which use 988b and 988h.
	 */
	private void initBibToItem() {
		// ITEMID and LOCID share the third argument 992a and differ in the last argument. Read as
		// regular expressions, \d+ accepts only digit runs and [^\d]+ only runs with no digits.
		// ITEMCLASSID with REC_STATE (992b) and PTNID with ITEM_STATUS (992c) repeat this pairing.
		bibToItemFields.put("ITEMID", new FieldMapping("ITEMID", "", "992a", "", "TDO", ' '+"x"+" ", "", "\\d+"));
		bibToItemFields.put("LOCID", new FieldMapping("LOCID", "jgscir", "992a", "", "TDO", ' '+"x"+" ", "", "[^\\d]+"));
		bibToItemFields.put("ITEMCLASSID", new FieldMapping("ITEMCLASSID", "1", "992b", "", "TDO", ' '+"x"+" ", "", "\\d+"));
		bibToItemFields.put("REC_STATE", new FieldMapping("REC_STATE", "s", "992b", "", "TDO", ' '+"x"+" ", "", "[^\\d]+"));
		bibToItemFields.put("PTNID", new FieldMapping("PTNID", "-1", "992c", "", "TDO", ' '+"x"+" ", "", "\\d+"));
		bibToItemFields.put("ITEM_STATUS", new FieldMapping("ITEM_STATUS", "c", "992c", "", "TDO", ' '+"x"+" ", "", "[^\\d]+"));
		bibToItemFields.put("BIBID", new FieldMapping("BIBID", "", "992d", "", "TDO", "", "", ""));
		bibToItemFields.put("STAFFID", new FieldMapping("STAFFID", "-1", "992e", "", "DTO", "", "", ""));
		bibToItemFields.put("BIB_COUNT", new FieldMapping("BIB_COUNT", "1", "992f", "", "TDO", "", "", ""));
		bibToItemFields.put("CREATED", new FieldMapping("CREATED", "", "992g", "", "TDO", "", "", ""));
		bibToItemFields.put("UPDATED", new FieldMapping("UPDATED", "", "992h", "", "TDO", "", "", ""));
		bibToItemFields.put("REVISION", new FieldMapping("REVISION", "1", "992i", "", "TDO", "", "", ""));
		bibToItemFields.put("COPY_NUM", new FieldMapping("COPY_NUM", "1", "992j", "", "TDO", "", "", "\\d+"));
		bibToItemFields.put("PRICE", new FieldMapping("PRICE", "0", "992k", "", "TDO", ' '+" "+"x", "", "\\d+(\\.\\d+)?"));
		bibToItemFields.put("COURSE_RULEID", new FieldMapping("COURSE_RULEID", "-1", "992l", "", "DTO", "", "", ""));
		bibToItemFields.put("CIRC_MSG", new FieldMapping("CIRC_MSG", "", "992m", "", "TDO", "", "", ""));
		bibToItemFields.put("OPAC_MSG", new FieldMapping("OPAC_MSG", "", "992n", "", "TDO", "", "", ""));
		bibToItemFields.put("CHKOUT_DATE", new FieldMapping("CHKOUT_DATE", "", "992o", "", "TDO", "", "", ""));
		bibToItemFields.put("CHKIN_DATE", new FieldMapping("CHKIN_DATE", "", "992p", "", "TDO", "", "", ""));
		bibToItemFields.put("DUE_DATE", new FieldMapping("DUE_DATE", "", "992q", "", "TDO", "", "", ""));
		bibToItemFields.put("RECALL_DATE", new FieldMapping("RECALL_DATE", "", "992r", "", "TDO", "", "", ""));
		bibToItemFields.put("ODUE_DATE", new FieldMapping("ODUE_DATE", "", "992s", "", "TDO", "", "", ""));
		bibToItemFields.put("ODUE_LVL", new FieldMapping("ODUE_LVL", "", "992t", "", "TDO", "", "", ""));		
		bibToItemFields.put("INV_DATE", new FieldMapping("INV_DATE", "", "992u", "", "TDO", "", "", ""));
		bibToItemFields.put("NUM_RENEW", new FieldMapping("NUM_RENEW", "0", "992v", "", "TDO", "", "", ""));
		bibToItemFields.put("INTL_USE", new FieldMapping("INTL_USE", "0", "992w", "", "TDO", "", "", ""));
		bibToItemFields.put("NUM_PHOTO", new FieldMapping("NUM_PHOTO", "0", "992x", "", "TDO", "", "", ""));
		bibToItemFields.put("YTDCHKOUT", new FieldMapping("YTDCHKOUT", "0", "992y", "", "TDO", "", "", ""));
		bibToItemFields.put("YTDRENEW", new FieldMapping("YTDRENEW", "0", "992z", "", "TDO", "", "", ""));
		bibToItemFields.put("TOT_CHKOUT", new FieldMapping("TOT_CHKOUT", "0", "9920", "", "TDO", "", "", ""));
		bibToItemFields.put("TOT_RENEW", new FieldMapping("TOT_RENEW", "0", "9921", "", "TDO", "", "", ""));
		bibToItemFields.put("RFID", new FieldMapping("RFID", "", "9922", "", "TDO", "", "", ""));
		bibToItemFields.put("BARCODE", new FieldMapping("BARCODE", "", "988b", "", "TDO", "", "", ""));
		bibToItemFields.put("ACCESSION", new FieldMapping("ACCESSION", "", "9924", "", "TDO", "", "", ""));
		bibToItemFields.put("CALL_NUM", new FieldMapping("CALL_NUM", "", "988h", "", "TDO", "", "", ""));
		bibToItemFields.put("VOLUME", new FieldMapping("VOLUME", "", "9926", "", "TDO", "", "", ""));
		bibToItemFields.put("INT_NOTE", new FieldMapping("INT_NOTE", "", "9927", "", "DTO", "", "", ""));
		bibToItemFields.put("NOTE", new FieldMapping("NOTE", "test JGS", "9928", "", "DTO", "", "", ""));
		bibToItemFields.put("ITEM_CODE", new FieldMapping("ITEM_CODE", "", "9929", "", "TDO", ' '+" "+"n", "-,n, ,0,1,p,m,9", "-,n,-,0,1,p,m,9"));
	}
	
	/**
	 * Returns null when recordType is not 'a', 'b', 'i' or BIB_TO_ITEM, when the name is absent,
	 * and always for 'a', whose map is empty. Keys match exactly and case-sensitively:
	 * getFieldMapping('b', "TITLE") finds an entry, but "title" gives null. Each call for a key
	 * returns the same stored instance.
	 */
	public FieldMapping getFieldMapping(char recordType, String fieldName) {
		HashMap<String, FieldMapping> fields;
		switch (recordType) {
		case 'a':
			fields = authFields;
			break;
		case 'b':
			fields = bibFields;
			break;
		case 'i':
			fields = itemFields;
			break;
		case BIB_TO_ITEM: 
			fields = bibToItemFields; 
			break; 
		// An unknown type leaves fields null, and the check below turns that into a null result
		// instead of an exception.
		default:
			fields = null;
			break;
		}
		
		FieldMapping fieldMapping;
		// A null fieldName also ends here with null, because no null key is ever put, so
		// containsKey(null) is false.
		if (fields != null && fields.containsKey(fieldName)) {
			fieldMapping = fields.get(fieldName);
		} else {
			fieldMapping = null;
		}
		
		return fieldMapping;
	}
}
