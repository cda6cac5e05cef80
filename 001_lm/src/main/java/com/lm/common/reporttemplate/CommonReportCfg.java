/*
 * Holds the relative paths of the JasperReports .jrxml layouts for reports used by several
 * modules, exposed as string constants for report-building code to load.
 */
package com.lm.common.reporttemplate;

/**
 * Report Location Configuration for reports that are shared by many modules.
 */
public class CommonReportCfg {
	/**
	 * Each path starts with "./", so it resolves against whatever base directory the loading code
	 * uses, usually the process working directory, not against the classpath.
	 */
	public static final String REC_HIST_HISTORY_JRTMPL   = "./reporttemplate/common/RecHistHistory.jrxml";
	public static final String REC_LIST_BROWSE_JRTMPL    = "./reporttemplate/common/RecListBrowse.jrxml";
	public static final String REC_LIST_DETAIL_JRTMPL    = "./reporttemplate/common/RecListDetail.jrxml";
	public static final String REDETAIL_RECORD_JRTMPL    = "./reporttemplate/common/REDetailRecord.jrxml";
	public static final String RETEMPLATE_RECORD_JRTMPL  = "./reporttemplate/common/RETemplateRecord.jrxml";
	public static final String SUMMARY_ATTACH_ITEM_LIST_JRTMPL   = "./reporttemplate/common/SummaryAttachItemList.jrxml";
	public static final String ITEM_CIRC_HISTORY_JRTMPL   = "./reporttemplate/common/ItemCircHistory.jrxml";
	public static final String CONCLUDE_ITEM_CIRC_HISTORY_JRTMPL = "./reporttemplate/common/ConcludeItemCircHistory.jrxml";
}
