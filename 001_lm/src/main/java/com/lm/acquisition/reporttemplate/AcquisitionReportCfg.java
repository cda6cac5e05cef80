/*
 * Holds the relative paths of the acquisition report templates (JasperReports .jrxml files), one
 * public constant per report, so that report-building code can refer to a template by a fixed
 * name.
 */
package com.lm.acquisition.reporttemplate;

/**
 * Every constant shares the ./reporttemplate/acquisition/ prefix, so a new report template is
 * added as one more constant in the same form.
 */
public class AcquisitionReportCfg {
	public static final String NOTIFY_REQ_STATUS = "./reporttemplate/acquisition/NotifyRequestStatus.jrxml";
	public static final String CLAIM = "./reporttemplate/acquisition/Claim.jrxml";
	public static final String PO = "./reporttemplate/acquisition/PurchaseOrder.jrxml";		
	public static final String VIEW_POST = "./reporttemplate/acquisition/ViewPost.jrxml";
	public static final String QUOT_LIST = "./reporttemplate/acquisition/QuotationList.jrxml";
	public static final String REMAIN_ORDER = "./reporttemplate/acquisition/RemainingOrder.jrxml";
	public static final String PRINT_RESOURCE_LIST = "./reporttemplate/acquisition/PrintResourceList.jrxml";
	public static final String PRINT_LETTER = "./reporttemplate/acquisition/PrintLetter.jrxml";
	public static final String REPORT = "./reporttemplate/acquisition/Report.jrxml";
	public static final String VENDOR_REPORT = "./reporttemplate/acquisition/VendorReport.jrxml";
}
