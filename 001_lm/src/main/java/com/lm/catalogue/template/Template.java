/*
 * Collects the integer codes of the template module in separate numeric ranges: 0 to 4 for view
 * modes, 100 to 105 for edit and lock states, 200 to 205 for message dialog types, 300 to 318 for
 * dialog, header, column and message entries, 400 to 403 for add-dialog titles, and 900 to 908 for
 * error codes. It also pairs each list of uneditable non-MARC field names with a boolean array of
 * mandatory flags of the same length.
 */
package com.lm.catalogue.template;

/**
 * This class stores all constants needed for template module 
 */
public class Template {
	
	//Mode of View 
	public static final int NONE 			= 0;
	/**
	 * View modes count up from NONE at 0, so they overlap no other group.
	 */
	public static final int BROWSER 		= 1;
	public static final int EDITOR 			= 2;
	public static final int CLOSED 			= 3;
	public static final int IN_PROGRESS 	= 4;
	
	// Status of Edit Mode
	public static final int NEWMODE 					= 100;
	public static final int EDITMODE 					= 101;
	public static final int VIEWMODE 					= 102;
	public static final int COPYMODE 					= 103;
	public static final int LOCKED_SUCCESSFUL 			= 104;
	public static final int LOCKED_FAIL 				= 105;
	
	//Message Dialog Type
	public static final int TITLE = 200;
	public static final int INFORMATION = 201;
	public static final int QUESTION_YES_NO = 202;
	public static final int QUESTION_YES_NO_CANCEL = 203;
	public static final int WARNING = 204;
	public static final int ERROR = 205;

	//New Dialog 
	public static final int RECORD_TYPE = 300;
	public static final int TYPE_MAT = 301;
	
	//Template Editor -- Header
	public static final int TEMPLATE_NAME = 302;
	public static final int DESCRIPTION = 303;
	
	public static final int SHAREABLE = 304;
	
	public static final int ORDER = 305;
	public static final int POSITION = 306;
	public static final int DEFAULT_VALUE = 307;
	public static final int MANDATORY = 308;
	
	//Column Name
	public static final int FIELD = 309;
	public static final int GROUP = 310;
	public static final int SUBFIELD = 311;
	public static final int INDICATOR1 = 312;
	public static final int INDICATOR2 = 313;
	
	//Message Information
	public static final int NEW_DIALOG = 314;
	public static final int TITLE_SUCCESSFUL = 315;
	public static final int SAVE_SUCCESSFUL = 316;
	public static final int TEMPLATE_BUSY = 317;
	// template help description
	public static final  int TH_DESC = 318;
	
	// Add dialogs
	public static final int ADD_008_POSITION_DIALOG_TITLE = 400;
	public static final int ADD_CTRL_FIELD_DIALOG_TITLE = 401;
	public static final int ADD_DATA_FIELD_DIALOG_TITLE = 402;
	public static final int ADD_VAR_NON_MARC_DIALOG_TITLE = 403;
		
	//Error Code 900 related
	public static final int ERROR_SQL_ERROR = 900;
	public static final int ERROR_ALREADY_ADD_NONREPEATABLE_FIELD = 901;
	public static final int ERROR_CONFLICT_DATA = 902;
	public static final int ERROR_GROUP_MISSING = 903;
	public static final int ERROR_AUTH_008FIELD_REQUIRE_POSITION_9 = 904;
	public static final int ERROR_AUTH_MARCFIELD_REQUIRE_1XX = 905;
	public static final int ERROR_BIB_008FIELD_REQUIRE_LEAST_ONE = 906;
	public static final int ERROR_TEMPLATE_NAME_REQUIRE = 907;
	public static final int ERROR_BIB_MARCFIELD_REQUIRE_245 = 908;
	
	//Uneditable Non-Marc Field related
	public final static String[] UNEDITABLE_RFNAME_BIB 			= new String[]{"EDITION","TITLE","BRANCH_LIST"};
	public final static boolean[] UNEDITABLE_MANDATORY_BIB 		= new boolean[]{false, true, false};
	/**
	 * ITEM and PATRON each list only BARCODE, and both flag it as mandatory.
	 */
	public final static String[] UNEDITABLE_RFNAME_ITEM 		= new String[]{"BARCODE"};
	public final static boolean[] UNEDITABLE_MANDATORY_ITEM 	= new boolean[]{true};
	public final static String[] UNEDITABLE_RFNAME_PATRON 		= new String[]{"BARCODE"};
	public final static boolean[] UNEDITABLE_MANDATORY_PATRON 	= new boolean[]{true};
}
