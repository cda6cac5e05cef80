/*
 * Builds, but does not run, the SQL text for a paid-fine report covering both the current and the
 * archived (OLD) fine tables. Callers set the date range and any optional patron-class, staff or
 * branch filters, call fineQuery, then read getSql. Each filter setter stores a ready-made AND
 * fragment with its value escaped by quote. Filters that are never set stay empty strings and add
 * nothing.
 */
package com.lm.management.finereport.impl;

import com.lm.common.config.Config;

public class FineReportImpl {

	String dateFrom = "";

	String dateTo = "";

	String sql = "";

	String sqlDate = "";

	String sqlClass = "";

	String sqlStaff = "";

	String sqlBranch = "";

	/**
	 * Payment type 'a' is excluded from both halves of the report; FineType maps 'a' to "Manual
	 * adjustment".
	 */
	final String ignoreSet = "'a'";

	/**
	 * The text stops at BETWEEN, and the fragment from setSqlDate completes it, so setSqlDate must
	 * be called before fineQuery.
	 */
	final String newSql = "SELECT T.FINEID,T.PAY_DATE,S.FNAME AS STAFF,F.LOCID,P.FNAME,P.LNAME,T.AMT,F.UNPAID,F.CHARGE_TYPE FROM "
			+ Config.getSchema()
			+ ".FINEPAIDTRAN T "
			+ "LEFT JOIN "
			+ Config.getSchema()
			+ ".FINETRAN F ON T.FINEID = F.FINEID "
			+ "JOIN "
			+ Config.getSchema()
			+ ".PATRON P ON F.PTNID = P.PTNID "
			+ "JOIN "
			+ Config.getSchema()
			+ ".STAFF S ON T.STAFFID = S.STAFFID "
			+ "WHERE T.PAY_TYPE NOT IN ("
			+ ignoreSet + ")" + " AND T.PAY_DATE BETWEEN";

	/**
	 * The archive half selects the same columns in the same order, which UNION requires; plain
	 * UNION also drops rows that are identical across the two halves.
	 */
	final String oldSql = " UNION "
			+ "SELECT T.FINEID,T.PAY_DATE,S.FNAME AS STAFF,F.LOCID,P.FNAME,P.LNAME,T.AMT,F.UNPAID,F.CHARGE_TYPE FROM "
			+ Config.getSchema()
			+ ".OLDFINEPAIDTRAN T "
			+ "LEFT JOIN "
			+ Config.getSchema()
			+ ".OLDFINETRAN F ON T.FINEID = F.FINEID "
			+ "JOIN "
			+ Config.getSchema()
			+ ".PATRON P ON F.PTNID = P.PTNID "
			+ "JOIN "
			+ Config.getSchema()
			+ ".STAFF S ON T.STAFFID = S.STAFFID "
			+ "WHERE T.PAY_TYPE NOT IN ("
			+ ignoreSet + ")" + " AND T.PAY_DATE BETWEEN";

	public FineReportImpl() {

	}

	public void fineQuery() {

		// The same filter string is appended to both halves so they cover the same range and
		// filters; the final ORDER BY sorts the combined result.
		String temp = getSqlDate() + getSqlClass() + getSqlStaff()
				+ getSqlBranch();
		String test = newSql + temp + oldSql + temp + " ORDER BY PAY_DATE DESC";

		setSql(test);
	}

	// doubles single quotes so the value stays inside its SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// getter & setter
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqlDate() {
		return sqlDate;
	}

	/**
	 * A 10-character, date-only value gets 00:00:00 added for the start and 23:59:59 for the end,
	 * so the whole last day is included; longer values are used as given. A null argument throws
	 * at length().
	 */
	public void setSqlDate(String dateFrom, String dateTo) {
		sqlDate = " '" + quote(dateFrom);
		if (dateFrom.length() == 10) {
			sqlDate += " 00:00:00";
		}

		sqlDate += "'" + " AND " + "'" + quote(dateTo);
		if (dateTo.length() == 10) {
			sqlDate += " 23:59:59";
		}
		sqlDate += "'";
	}

	public String getSqlClass() {
		return sqlClass;
	}

	public void setSqlClass(String sqlClass) {
		this.sqlClass = " AND P.PTNCLASSID = '" + quote(sqlClass) + "'";
	}

	public String getSqlStaff() {
		return sqlStaff;
	}

	public void setSqlStaff(String sqlStaff) {
		this.sqlStaff = " AND T.STAFFID = '" + quote(sqlStaff) + "'";

	}

	public String getSqlBranch() {
		return sqlBranch;
	}

	public void setSqlBranch(String sqlBranch) {
		// Only the first three characters of the fine's location id are compared with the branch
		// value.
		this.sqlBranch = " AND LEFT(F.LOCID,3) = '" + quote(sqlBranch) + "'";
	}

}
