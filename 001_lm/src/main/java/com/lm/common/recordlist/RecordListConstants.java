package com.lm.common.recordlist;

/**
 * Constants class that contains values not accesible to the user:
 * editor and browser panel label names, default record list values,
 * recoder type labels.
 *
 */
public class RecordListConstants {
	// Table fields for the record list panel
	public static final String RECORD_LIST_NAME		= "RECORD_LIST_NAME";
	public static final String RECORD_LIST_ID		= "RECORD_LIST_ID";
	public static final String RECORD_LIST_TYPE		= "RECORD_LIST_TYPE";
	public static final String RECORD_LIST_STATUS	= "RECORD_LIST_STATUS";
	public static final String RECORD_LIST_STAFFID	= "RECORD_LIST_STAFFID";
	public static final String RECORD_LIST_STAFFNAME= "RECORD_LIST_STAFFNAME";
	public static final String RECORD_LIST_RECS		= "RECORD_LIST_RECS";
	public static final String RECORD_LIST_EXP		= "RECORD_LIST_EXP";
	public static final String RECORD_LIST_DATE		= "RECORD_LIST_DATE";
	/**
	 * Default values: an empty list name and ID, and "BIB" as the record list type.
	 */
	public static final String DEF_RECORD_LIST_NAME	= "";
	public static final String DEF_RECORD_LIST_ID	= "";
	public static final String DEF_RECORD_LIST_TYPE = "BIB";
	public static final String BIBID 			= "BIBID";
	public static final String ITEMID 			= "ITEMID";
	public static final String AUTHID 			= "AUTHID";
	public static final String PATRONID 		= "PTNID";
	/**
	 * Display labels listed in the same order as the BIBID, ITEMID, AUTHID and PTNID keys above.
	 */
	public static final String[] RECORD_TYPES 	= {"Bibliographic", "Item", "Authority", "Patron"};

	// Shared static values reachable from all methods in the plugin
	public static String recordListName	= "";
	/**
	 * These are not final. Any code can overwrite them, and every other reader of this class then
	 * sees the new value.
	 */
	public static String recordListID	= "";
	public static String recordType		= "";

	// Path of the Config XML file
	public static final String GENERAL_SEARCH_CONFIG_PATH = "com/lm/common/recordlist/conf/config.xml";

	// Locale
	public static final String browserLang = "com.lm.common.recordlist.browser.message.MessagesBundle";
	/**
	 * Base names of the resource bundles for browser and editor messages.
	 */
	public static final String  editorLang = "com.lm.common.recordlist.editor.message.MessagesBundle";

}
