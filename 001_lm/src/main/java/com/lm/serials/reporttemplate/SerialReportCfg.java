/*
 * Names the relative paths of the .jrxml report templates under reporttemplate/serials, one
 * constant per serials report: binding slips, claims, outstanding and past bindings, shelfmarks,
 * handling, and three summaries.
 */
package com.lm.serials.reporttemplate;

public class SerialReportCfg
{
	public static final String BINDING_SLIP = "./reporttemplate/serials/BindingSlip.jrxml";
	public static final String CLAIM_BINDING_SLIP = "./reporttemplate/serials/ClaimBindingSlip.jrxml";
	public static final String CLAIM = "./reporttemplate/serials/Claim.jrxml";
	/**
	 * Unlike its neighbours, this file name starts in lower case, and the path must match that
	 * case exactly.
	 */
	public static final String BINDING_OUTSTANDING = "./reporttemplate/serials/outstandingBind.jrxml";
	public static final String BINDING_HISTORY = "./reporttemplate/serials/BindingHistory.jrxml";
	

	
	public static final String SHELFMARK = "./reporttemplate/serials/Shelfmark.jrxml";
	public static final String HANDLING = "./reporttemplate/serials/Handling.jrxml";
	
	public static final String SUMMARY_CHECKIN = "./reporttemplate/serials/Summary_Checkin.jrxml";
	public static final String SUMMARY_HOLDING = "./reporttemplate/serials/Summary_Holding.jrxml";
	public static final String SUMMARY_ITEM = "./reporttemplate/serials/Summary_Item.jrxml";
}
