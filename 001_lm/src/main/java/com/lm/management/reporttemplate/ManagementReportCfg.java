package com.lm.management.reporttemplate;

/**
 * This is configuration class for management's report. 
 * Use this class to set path of bunch notice jrxml
 */
public class ManagementReportCfg {
	
	// Bunch Notice letter
	public final static String BUNCH_NOTICES_JRTMPL = "./reporttemplate/management/BunchNoticesLetter.jrxml";
	
	// Add file path of 'LoginHistory' 
	public final static String LOGIN_HISTORY_JRTMPL = "./reporttemplate/management/LoginHistory.jrxml";
	
	// Add file path of 'Patron Commitment List' 
	public final static String PATRON_COMMN_LIST_JRTMPL = "./reporttemplate/management/PatronCommnList.jrxml";
	
	// Add file path of 'ExpiredPatronList' 
	public final static String EXPIRED_PATRON_LIST_JRTMPL = "./reporttemplate/management/ExpiredPatronList.jrxml";
	
}
