/*
 * Shared numeric limits: maximum values for SQL SMALLINT, INTEGER and DECIMAL(10,2) columns,
 * column counts for several tables, and maximum character lengths for text fields of branches,
 * locations, loan rules, classes, notices, templates and record fields. Every member is static.
 * Most are final, but the column counts are not final and can be reassigned at run time by any
 * code.
 */
package com.lm;

public class LMSize {

    
    /**
     * 32767 is the largest signed 16-bit value, the top of the SMALLINT range.
     */
    final public static int MAX_SMALLINT =  32767;
    
    /**
     * Equals Integer.MAX_VALUE, the largest signed 32-bit value.
     */
    final public static int MAX_INTEGER =  2147483647;
    
    /**
     * Ten digits in all with two after the point: eight integer digits plus two fractional ones.
     */
    final public static double MAX_DECIMAL_10_2 = 99999999.99;
    
    /**
     * These counts lack final, unlike the limits around them, so a caller may change them and
     * every later reader sees the new value.
     */
    public static int BRANCH_COLUMN_COUNT       = 12;
    public static int LOCATION_COLUMN_COUNT     =  3;
    public static int ITEMCLASS_COLUMN_COUNT    =  2;
    public static int PATRONCLASS_COLUMN_COUNT  =  8;
    public static int LOANRULE_COLUMN_COUNT     = 47;
    public static int RULEASSIGN_COLUMN_COUNT   =  5;
    public static int RETURNBRANCH_COLUMN_COUNT =  2;
    public static int DAYSCLOSED_COLUMN_COUNT   =  5;
    public static int HOURSOPEN_COLUMN_COUNT    =  7;
    public static int CIRCNOTICE_COLUMN_COUNT   =  4;
    
    final public static int POSITION_SIZE          = 256;

    final public static int DATA_SIZE_BIB_TAG_DATA = 3584;
    final public static int DATA_SIZE_AUTH_TAG_DATA =3584;

    final public static int DATA_SIZE_HOLD_TAG_DATA = 3584;
    final public static int DATA_SIZE_SUBFIELD_DATA = 3584;
    final public static int DATA_SIZE_BIB_YEAR       =    6 ;
    final public static int DATA_SIZE_BIB_TITLE       =   512 ;
    final public static int DATA_SIZE_BIB_EDITION     =    64 ;
    final public static int DATA_SIZE_BIB_CALL_NUM     =    64 ;

    final public static int COUNT_X_DISPLAY_LENGTH  = 256;
    
    final public static int COUNT_WORD_DISPLAY_LENGTH  = 3584;
    final public static int COUNT_NUM_DISPLAY_LENGTH  = 64;

//# BIBLIOGRAPHIC TAG
    final public static int COUNTLCCALL_VALUE_LENGTH  = 128;
    
//#- BRANCH    
    public static final int BRANCH_BRANCHID = 3; 
    /**
     * Each TH length in this class that pairs with an EN length of 32 or 64 is three times it (32
     * and 96, 64 and 192).
     */
    public static final int BRANCH_EN_NAME = 32; 
    public static final int BRANCH_TH_NAME = 96; 
    public static final int BRANCH_ADDRESS = 384; 
    public static final int BRANCH_EMAIL   = 64;

//#LOCATION    
    public static final int LOCATION_LOCID =6; 
    public static final int LOCATION_EN_NAME=32; 
    public static final int LOCATION_TH_NAME=96; 
    public static final int LOANRULE_NAME=64;
    public static final int LOANRULE_NOTE=256;

    /**
     * These repeat LOCATION_LOCID (6) and BRANCH_BRANCHID (3) under a second name, so both pairs
     * have to change together to stay equal.
     */
    public static final int DATA_SIZE_LOCID       =       6 ;
    public static final int DATA_SIZE_BRANCHID    =       3 ;
    
/*##############################
 * ITEM DEFAULT  
 */
    public static final int NUMBER_ENTRY_PATRONCLASS = 0xFF; // Zero based 255 
    public static final int NUMBER_ENTRY_LOANRULE    = 0xFF; // Zero based 255    
    public static final int NUMBER_ENTRY_ITEMCLASS   = 0xFF; // Zero based 255    
    
    public static final int ITEMCLASS_ICNAME      =         64 ;
    public static final int PATRONCLASS_ICNAME    =         64 ;

    public static final int CIRCNOTICE_DESC        =  64;
    public static final int CIRCNOTIC_EN_MSG       =  512; 
    public static final int CIRCNOTIC_TH_MSG       =  1024; 
    
    public static final int PATRONGROUP_NAME    =          128; 
    

    public static final int TEMPLATE_TMPLNAME   =             8; 
    public static final int TEMPLATE_EN_DESC    =        64; 
    public static final int TEMPLATE_TH_DESC    =        192; 
    
    public static final int RECFIELDCODE_EN_DESC    =        64; 
    public static final int RECFIELDCODE_TH_DESC    =       192; 
}
