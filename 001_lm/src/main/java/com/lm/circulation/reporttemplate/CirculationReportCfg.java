/*
 * Collects the file paths of the circulation report templates as string constants, so report code
 * refers to a name instead of a literal path. Each path starts with ./ and is therefore resolved
 * against the working directory of the running process, not the classpath.
 */
package com.lm.circulation.reporttemplate;

public class CirculationReportCfg {
	//Template Path
	public static final String ADMIN_DAYSCLOSED 			= "./reporttemplate/circulation/DaysClosedList.jrxml";
	/**
	 * Administration listings: hours open and loan rule detail, alongside the days closed list
	 * above.
	 */
	public static final String ADMIN_HOURSOPEN 				= "./reporttemplate/circulation/HoursOpenList.jrxml";
	public static final String ADMIN_LOANRULE_DETAIL		= "./reporttemplate/circulation/LoanRuleDetail.jrxml";
	public static final String COURSE_RESERVE_LIST_JRTMPL 	= "./reporttemplate/circulation/CourseReserveList.jrxml";
	public static final String COURSE_RESERVE_ITEM_LIST_JRTMPL = "./reporttemplate/circulation/CourseReserveItemList.jrxml";
	public static final String PATRON_SEARCHRESULT_JRTMPL 	= "./reporttemplate/circulation/PatronSearchResult.jrxml";
	public static final String NOTICE_LETTER_JRTMPL 		= "./reporttemplate/circulation/NoticeLetter.jrxml";
    /**
     * Main circulation printouts: fine slip, fine history, paid fine history, reserve slip and
     * transit slip.
     */
    public static final String MAINCIRC_FINESLIP 			= "./reporttemplate/circulation/FineSlip.jrxml";
    public static final String MAINCIRC_FINEHISTORY 		= "./reporttemplate/circulation/FineHistory.jrxml";
    public static final String MAINCIRC_FINEPAIDHISTORY 	= "./reporttemplate/circulation/FinePaidHistory.jrxml";
    public static final String MAINCIRC_RESERVESLIP 		= "./reporttemplate/circulation/ReserveSlip.jrxml";
    public static final String MAINCIRC_TRANSITSLIP 		= "./reporttemplate/circulation/TransitSlip.jrxml";
    
    public static final String RESERVATION_OUTSTANDING 		= "./reporttemplate/circulation/ReserveOutstanding.jrxml";
    public static final String RESERVATION_CLEARHOLDSHELF 	= "./reporttemplate/circulation/ReserveClearHoldshelf.jrxml";
    public static final String RESERVATION_VIEW 			= "./reporttemplate/circulation/Reserve.jrxml";
    
    /**
     * Some file names contain spaces, so any code that builds a command line or URL from these
     * paths must keep them intact.
     */
    public static final String CIRCULATION_TRANSACTION 		= "./reporttemplate/circulation/Circulation transaction.jrxml";
    public static final String CIRCULATION_REQUEST 			= "./reporttemplate/circulation/Request.jrxml";
    public static final String SYNCCIRC_OFFLINE 			= "./reporttemplate/circulation/SyncCircOffline.jrxml";
    
    /**
     * The number in each file name is not the column count: all columns maps to 0, and 4 to 9
     * columns map to 1 to 6, so picking a layout by column count must go through these constants.
     */
    public static final String CIRCULATION_TRANSACTION_ALL_COL = "./reporttemplate/circulation/Circulation transaction0.jrxml";
    public static final String CIRCULATION_TRANSACTION_4_COL = "./reporttemplate/circulation/Circulation transaction1.jrxml";
    public static final String CIRCULATION_TRANSACTION_5_COL = "./reporttemplate/circulation/Circulation transaction2.jrxml";
    public static final String CIRCULATION_TRANSACTION_6_COL = "./reporttemplate/circulation/Circulation transaction3.jrxml";
    public static final String CIRCULATION_TRANSACTION_7_COL = "./reporttemplate/circulation/Circulation transaction4.jrxml";
    public static final String CIRCULATION_TRANSACTION_8_COL = "./reporttemplate/circulation/Circulation transaction5.jrxml";
    public static final String CIRCULATION_TRANSACTION_9_COL = "./reporttemplate/circulation/Circulation transaction6.jrxml";
}
