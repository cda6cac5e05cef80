/*
 * Supplies shared default strings for bibliographic and authority fields as public static fields.
 * The branch and date values are computed once, when the class is first initialized. Every later
 * read therefore sees that same moment, not the current time. The fields are not final, so any
 * code can reassign them, and every reader sees the change.
 */
package com.lm.catalogue.import_export.common;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.Date;

public class DefaultValue {
	public static String BIB_F_BRANCHID = Config.getBranch();
	public static String BIB_F_CREATED = DateOperator.timestamp(new Timestamp(new Date().getTime()), false);
	public static String BIB_F_UPDATED = DateOperator.timestamp(new Timestamp(new Date().getTime()), false);
	public static String BIB_F_REVISION = "0";
	public static String BIB_F_REC_STATE = "n";
	public static String BIB_F_BIB_STATUS = "";
	public static String BIB_F_CAT_DATE = DateOperator.toDateString(new Date());
	public static String BIB_F_NAT_CONT = " ";
	public static String BIB_F_COUNTRY = "|||";
	public static String BIB_F_LANGUAGE = "|||";
	public static String BIB_F_YEAR = "";
	
	public static String BIB_V_EDITION = "";
	public static String BIB_V_BRANCH_LIST = "";
	public static String BIB_V_INT_NOTE = "";
	public static String BIB_V_NOTE = "";
	
	public static String AUTH_F_CREATED = DateOperator.timestamp(new Timestamp(new Date().getTime()), false);
	public static String AUTH_F_UPDATED = DateOperator.timestamp(new Timestamp(new Date().getTime()), false);
	public static String AUTH_F_REVISION = "0";
	public static String AUTH_F_REC_STATE = "n";
	public static String AUTH_F_AUTH_STATUS = "";

	public static String AUTH_V_INT_NOTE = "";
	public static String AUTH_V_NOTE = "";
}
