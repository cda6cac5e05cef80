/*
 * Reads claim data from the database for the claim management screen. getClaimLists runs one
 * grouped query for claims passing the level and country filters, then one query per claim for its
 * issues under the method, date and mode filters. Claims left with no issues are dropped.
 * isMaxClaim compares an issue's sent count with its rule's limit, and getClaimVendorRecord loads
 * the vendor behind a claim. Every query is built by string concatenation with Config.getSchema()
 * as the table prefix and run through the shared DbParam.
 */
package com.lm.acquisition.claim.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimVendorRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClaimManagementModel {

	private DbParam db;

	public ClaimManagementModel() {
		// Every result set from this instance is handed back through releaseStatement on the same
		// DbParam.
		db = DbConfig.getInstance();
	}

	/**
	 * @param date
	 *            = The date of last sent
	 * @param levelFilter
	 *            m = acquisition method | c = country | v = vendor level | t
	 *            = title level
	 * @param modeFilter
	 *            a = all mode | s = sent | n = non sent
	 * @param filterValue
	 *            value for the method or country filter
	 * @param orderDirection
	 *            asc or desc
	 * @return ArrayList<ClaimListInfoRecord>
	 */
	public ArrayList<ClaimListInfoRecord> getClaimLists(String date,
			char levelFilter, char modeFilter, String filterValue,
			String orderDirection) {
		ArrayList<ClaimListInfoRecord> claimlists = new ArrayList<ClaimListInfoRecord>();
		String sqlDate = "";
		String sqlMode = "";
		String sqlMethod = "";
		String sqlCountry = "";
		// 'a' means no LEVEL restriction, so the 'm' and 'c' filters return claims of any level.
		char claimLevel = 'a';

		// Prepared parameter
		if (levelFilter == 'm') {
			// The method filter goes only into the per-claim issue query. It joins PO and opens
			// the WHERE clause with a trailing AND, e.g. filterValue " 5 " gives "WHERE
			// po.ACQMTHID = 5 AND " ahead of the claim id condition. A value that is not a whole
			// number throws NumberFormatException, which the SQLException handler below does not
			// catch.
			sqlMethod = sqlMethod + " JOIN " + Config.getSchema()
					+ ".PO po ON o.POID = po.POID WHERE po.ACQMTHID = "
					+ Long.parseLong(String.valueOf(filterValue).trim())
					+ " AND ";
		} else if (levelFilter == 'c') {
			// Single quotes are doubled, so Cote d'Ivoire becomes 'Cote d''Ivoire' inside the
			// literal. This condition goes into the claim query, not the issue query.
			sqlCountry = " v.COUNTRY = '"
					+ String.valueOf(filterValue).replace("'", "''") + "' ";
		} else if (levelFilter == 'v') {
			claimLevel = 'v';
		} else if (levelFilter == 't') {
			claimLevel = 't';
		}

		if (date != null) {
			// Only issues last sent on that day are kept, compared through DATE() of the
			// timestamp. A null date leaves issues unfiltered by date.
			sqlDate = " AND DATE(ci.LAST_SENT) = '" + date.replace("'", "''")
					+ "'";
		}

		// 'a' or any unrecognised mode adds no condition. 's' keeps issues claimed at least once,
		// and 'n' keeps those never sent.
		if (modeFilter == 'a') {

		} else if (modeFilter == 's') {
			sqlMode = " AND ci.CLAIM_SENT > 0";
		} else if (modeFilter == 'n') {
			sqlMode = " AND ci.CLAIM_SENT = 0";
		}

		ResultSet rs = null;
		try {
			String whereSql = "";
			String levelSql = "";
			if (claimLevel == 'v') {
				levelSql = " c.LEVEL = 'v' ";
			} else if (claimLevel == 't') {
				levelSql = " c.LEVEL = 't' ";
			}

			// WHERE is emitted only when a condition exists, and AND only between two conditions.
			// With neither, whereSql stays empty and the join runs straight into GROUP BY.
			if (sqlCountry.length() > 0 || levelSql.length() > 0) {
				whereSql = " WHERE ";
			}

			whereSql += sqlCountry;
			if (sqlCountry.length() > 0 && levelSql.length() > 0) {
				whereSql += " AND ";
			}

			whereSql += levelSql;

			// Grouping collapses each claim's joined issue rows to one row, so every claim appears
			// once, sorted by vendor name.
			String sql = "SELECT c.CLAIMID, v.VENID, v.NAME,c.LEVEL FROM "
					+ Config.getSchema()
					+ ".CLAIM c JOIN "
					+ Config.getSchema()
					+ ".CLAIMISSUE ci ON c.CLAIMID = ci.CLAIMID JOIN "
					+ Config.getSchema()
					+ ".BIBBASE b ON ci.BIBID = b.BIBID JOIN "
					+ Config.getSchema()
					+ ".VENDOR v ON c.VENID = v.VENID "
					+ whereSql
					+ "GROUP BY c.CLAIMID,v.VENID,v.NAME,c.LEVEL"
					+ " ORDER BY v.NAME " + toSortDirection(orderDirection);
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				ClaimListInfoRecord claimInfo = new ClaimListInfoRecord();
				claimInfo.setClaimid(rs.getInt("CLAIMID"));
				claimInfo.setVendorId(rs.getInt("VENID"));
				claimInfo.setVendorName(rs.getString("NAME"));
				claimInfo.setClaimLevel(rs.getString("LEVEL").charAt(0));

				claimlists.add(claimInfo);
			}
			// The claim result set is released before rs is reused for the per-claim queries.
			db.releaseStatement(rs);

			// Retrieve claim issue based on vendor list.
			for (int i = 0; i < claimlists.size(); i++) {
				ClaimListInfoRecord claimInfo = claimlists.get(i);
				int claimid = claimInfo.getClaimid();

				// The CASE reports a suppressed issue as status 'y' whatever its stored status, so
				// addClaimItem gives it the suppress description.
				sql = "SELECT ci.CLMISSUEID, b.TITLE, rs.EN_DESC, rs.TH_DESC, ci.LAST_SENT, "
						+ "CASE WHEN ci.SUPPRESS = 'y' THEN ci.SUPPRESS ELSE ci.STATUS END STATUS "
						+ "FROM "
						+ Config.getSchema()
						+ ".CLAIM c "
						+ "JOIN "
						+ Config.getSchema()
						+ ".CLAIMISSUE ci ON c.CLAIMID = ci.CLAIMID "
						+ "JOIN "
						+ Config.getSchema()
						+ ".ORDER o ON ci.ORDERID = o.ORDERID "
						+ "JOIN "
						+ Config.getSchema()
						+ ".RESOURCE_TYPE rs ON rs.RESTYPECODE = o.RESTYPE "
						+ "JOIN " + Config.getSchema() + ".BIBBASE b ON ci.BIBID = b.BIBID ";
				
				if (sqlMethod.length() > 0){
					sql += sqlMethod;
				} else {
					// Without a method filter the WHERE has to be opened here, since otherwise
					// sqlMethod supplies it.
					sql += " WHERE ";
				}

				 sql += " c.CLAIMID = " + claimid;
				if (sqlDate.length() > 0) {
					sql += sqlDate;
				}
				if (sqlMode.length() > 0) {
					sql += sqlMode;
				}
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					String lastsent = DateOperator.toDateLocaleString(rs
							.getTimestamp("LAST_SENT"));
					// An issue with no formatted last-sent date is shown as "-".
					if (lastsent.length() == 0) {
						lastsent = "-";
					}

					String resTypeDesc = null;
					// A "th" language setting picks TH_DESC, and any other language uses EN_DESC.
					if (Config.getLanguage().equals("th"))
						resTypeDesc = rs.getString("TH_DESC");
					else
						resTypeDesc = rs.getString("EN_DESC");

					claimInfo.addClaimItem(rs.getInt("CLMISSUEID"),
							rs.getString("TITLE"), lastsent, rs
									.getString("STATUS").charAt(0),
							resTypeDesc);
				}
				db.releaseStatement(rs);

				// Remove Claim if don't have claim issue.
				if (claimInfo.getClmissueids().size() == 0) {
					// The date, mode or method filters can leave a claim with no issues, so it is
					// dropped. i steps back because remove shifts later claims down: removing
					// index 1 of [A, B, C] puts C at index 1, which the loop's i++ then visits.
					claimlists.remove(claimInfo);
					i--;
				}

			}
		} catch (SQLException e) {
			// After the error is logged, no claims are returned, so an incomplete list is never
			// shown.
			Logger.getLogger(ClaimManagementModel.class).error(
					"Error in retrieve claim list.", e);
			claimlists.clear();
		} finally {
			// Releases whichever result set was open when the loop ended or a query failed.
			db.releaseStatement(rs);
		}
		return claimlists;
	}

	private static String toSortDirection(String orderDirection) {
		// Only "desc", in any case and after trimming, gives DESC, e.g. " Desc ". Anything else,
		// including null, gives ASC, so only these two keywords reach the ORDER BY.
		if (orderDirection != null
				&& "desc".equalsIgnoreCase(orderDirection.trim())) {
			return "DESC";
		}
		return "ASC";
	}

	public boolean isMaxClaim(ClaimIssueRecord claimIssue) {
		// Starts at true, so a missing CLAIMRULE row or a failed query reports the issue as at its
		// limit. With MAX_CLAIM 3, a claimsent of 2 gives false and 3 or more gives true.
		boolean isMax = true;
		String sql = "SELECT MAX_CLAIM FROM " + Config.getSchema()
				+ ".CLAIMRULE WHERE CLAIMRULEID = "
				+ claimIssue.getClaimruleid();

		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			if (rs.next()) {
				int maxClaim = rs.getInt("MAX_CLAIM");
				if (claimIssue.getClaimsent() < maxClaim) {
					isMax = false;
				} else {
					isMax = true;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(ClaimManagementModel.class).error(
					"Error in retrieve claim list.", e);
		} finally {
			db.releaseStatement(rs);
		}
		return isMax;
	}

	public ClaimVendorRecord getClaimVendorRecord(int claimid) {
		// A new, unfilled record is returned when no row matches or the query fails. If several
		// rows match, the last row's values remain.
		ClaimVendorRecord claimVendor = new ClaimVendorRecord();
		String sql = "SELECT V.VENID,V.LANG,V.NAME,V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE"
				+ " FROM "
				+ Config.getSchema()
				+ ".CLAIM C JOIN "
				+ Config.getSchema()
				+ ".VENDOR V ON C.VENID = V.VENID "
				+ "WHERE C.CLAIMID = " + claimid;

		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			while (rs.next()) {
				claimVendor.setVenid(rs.getInt("VENID"));
				claimVendor.setLang(rs.getString("LANG").charAt(0));
				claimVendor.setName(rs.getString("NAME"));
				claimVendor.setContact(rs.getString("CONTACT_NAME"));
				claimVendor.setAddress(rs.getString("ADDRESS1"));
				claimVendor.setPhone(rs.getString("PHONE1"));
				claimVendor.setFax(rs.getString("FAX"));
				claimVendor.setEmail(rs.getString("EMAIL"));
				claimVendor.setNote(rs.getString("NOTE"));
			}
		} catch (SQLException e1) {
			Logger.getLogger(this.getClass()).error("An error occur.", e1);
		} finally {
			db.releaseStatement(rs);
		}

		return claimVendor;
	}
}
