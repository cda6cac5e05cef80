/*
 * Checks whether a resource or request already exists before a new one is created, and whether a
 * request belongs to a given patron or staff member. Both public exist methods share one private
 * lookup. That lookup picks its table and id column from two parallel arrays, tries an ISN match,
 * then a title/author match, then the bibliographic index. The outcome is packed into one int: a
 * positive row id, 0 for nothing found, a negated bibliographic id, or Integer.MIN_VALUE on SQL
 * error.
 */
package com.lm.acquisition.request;

import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmanager.IndexOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class RequestChecker {
	public final static int NOT_FOUND = 0;
	/**
	 * Integer.MIN_VALUE can never equal a negated positive bibliographic id, whose lowest possible
	 * value is -Integer.MAX_VALUE.
	 */
	public final static int ERROR = Integer.MIN_VALUE;

	/**
	 * These indexes select from tables and resultColumns, so both arrays must keep the same order.
	 */
	private final static int TABLE_VENDORRESOURCE = 0;
	private final static int TABLE_REQUEST = 1;

	private final static String[] tables = { "VENDORRESOURCE", "REQUEST" };
	private final static String[] resultColumns = { "RESID", "REQID" };

	public static int existVendorResource(ResourceInfo resource) {
		return existResource(TABLE_VENDORRESOURCE, resource);
	}

	public static int existRequestForNew(ResourceInfo request) {
		return existResource(TABLE_REQUEST, request);
	}

	/**
	 * Tries ISN first and uses title plus author only when that finds nothing. For VENDORRESOURCE
	 * the title query also needs the same publisher and year and drops the status filter. Example:
	 * the ISN query is empty and the title query finds RESID 42, so it returns 42; if both are
	 * empty and the catalogue gives BIBIDs [17, 23], it returns -17.
	 */
	private static int existResource(int tableNum, ResourceInfo resource) {
		int result = 0;
		String sql = "";
		DbParam db = DbConfig.getInstance();
		String isn = resource.getIsn();
		ResultSet rs = null;
		try {
			// Excludes status c and f rows; it is applied to both ISN queries and to the REQUEST
			// title query.
			String statusCheck = " AND STATUS NOT IN ('c','f')";
			if (isn != null && isn.length() > 0) {
				sql = new StringBuilder("SELECT ").append(resultColumns[tableNum]).append(" FROM ").append(Config.getSchema()).append(".")
						.append(tables[tableNum]).append(" WHERE ISN = '").append(isn.replaceAll("'", "''")).append("' ").append(statusCheck)
						.append(" FETCH FIRST 1 ROW ONLY").toString();
				rs = db.retrieveResultSet(sql);
			}
			// rs is still null when no ISN was given, so ISN-less input goes straight to the
			// title/author branch.
			if (rs != null && rs.next()) {
				result = rs.getInt(resultColumns[tableNum]);
			} else if (resource.getAuthor() != null && resource.getAuthor().length() > 0 && resource.getTitle() != null
					&& resource.getTitle().length() >0) {
				if (tableNum == TABLE_VENDORRESOURCE) {
					sql = new StringBuilder("SELECT ").append(resultColumns[tableNum]).append(" FROM ").append(Config.getSchema()).append(".")
							.append(tables[tableNum]).append(" WHERE TITLE = '").append(resource.getTitle().replaceAll("'", "''")).append("' AND AUTHOR = '")
							.append(resource.getAuthor().replaceAll("'", "''")).append("' AND PUBLISHER = '").append(resource.getPublisher().replaceAll("'", "''"))
							.append("' AND YEAR = ").append(resource.getYear())
							.append(" FETCH FIRST 1 ROW ONLY").toString();
				} else {
					sql = new StringBuilder("SELECT ").append(resultColumns[tableNum]).append(" FROM ").append(Config.getSchema()).append(".")
							.append(tables[tableNum]).append(" WHERE TITLE = '").append(resource.getTitle().replaceAll("'", "''")).append("' AND AUTHOR = '")
							.append(resource.getAuthor().replaceAll("'", "''")).append("' ").append(statusCheck)
							.append(" FETCH FIRST 1 ROW ONLY").toString();
				}
				// Releases the ISN query's result before rs is reassigned, because the finally
				// block only releases the last one.
				db.releaseStatement(rs);
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					result = rs.getInt(resultColumns[tableNum]);
				}
			}
		} catch (SQLException e) {
			// ERROR is nonzero, so an SQL failure skips the catalogue fallback below.
			result = ERROR;
			Logger.getLogger(RequestChecker.class).error(new StringBuilder("Error occue while executing SQL : ").append(sql).toString(), e);
		} finally {
			db.releaseStatement(rs);
		}

		// Nothing found: fall back to the catalogue, returning a negated bibliographic id
		if (result == 0) {
			ArrayList<Integer> bibids = existBibliographic(resource);
			if (bibids != null && bibids.size() > 0) {
				// There is no ORDER BY, so which matching id comes first depends on the database.
				result = -(bibids.get(0));
			}
		}
		return result;
	}

	/**
	 * Collects every matching bibliographic id. It uses the normalized ISN when one is given and
	 * matches; otherwise it uses an author prefix on 'b' index rows joined to a BIBBASE title
	 * prefix. It returns an empty list when nothing matches and null on SQL error; existResource
	 * treats both as no match.
	 */
	private static ArrayList<Integer> existBibliographic(ResourceInfo resource) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String sql = "";
		DbParam db = DbConfig.getInstance();
		String isn = resource.getIsn();
		ResultSet rs = null;
		try {
			if (isn != null && isn.length() > 0) {
				sql = new StringBuilder("SELECT IDX.BIBID FROM ").append(Config.getSchema()).append(".IDXISN IDX JOIN ").append(Config.getSchema())
						.append(".COUNTISN CNT ON IDX.VALUEID = CNT.VALUEID WHERE CNT.VALUE like '")
						.append(IndexOperator.normalize(isn, 'i').replaceAll("'", "''")).append("'").toString();
				rs = db.retrieveResultSet(sql);
			}
			if (rs != null && rs.next()) {
				do {
					result.add(rs.getInt("BIBID"));
				} while (rs.next());
			} else if (resource.getAuthor() != null && resource.getAuthor().length() > 0 && resource.getTitle() != null
					&& resource.getTitle().length() > 0) {
				// The trailing % turns both author and title into prefix matches, so a short value
				// also hits longer stored values that begin with it.
				sql = new StringBuilder("SELECT IDX.ID FROM ").append(Config.getSchema()).append(".IDXAUTHOR IDX JOIN ").append(Config.getSchema())
						.append(".COUNTAUTHOR CNT ON IDX.VALUEID = CNT.VALUEID AND IDX.REC_TYPE = '").append('b')
						.append("' AND CNT.VALUE like '").append(IndexOperator.normalize(resource.getAuthor(), 'a').replaceAll("'", "''")).append("%' JOIN ")
						.append(Config.getSchema()).append(".BIBBASE BB ON IDX.ID = BB.BIBID AND BB.TITLE like '")
						.append(resource.getTitle().replaceAll("'", "''")).append("%'").toString();
				db.releaseStatement(rs);
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					result.add(rs.getInt("ID"));
				}
			}
		} catch (SQLException e) {
			result = null;
			Logger.getLogger(RequestChecker.class).error(new StringBuilder("Error occue while executing SQL : ").append(sql).toString(), e);
		} finally {
			db.releaseStatement(rs);
		}
		return result;
	}
	
	/**
	 * Returns REQID when PATRONREQUEST links that request to the patron, or to the staff member
	 * when ptnid is -1, and 0 when no row matches. It returns Integer.MIN_VALUE for reqid -1, for
	 * both owner ids -1, or on SQL error. Example: ptnid 5, staffid 9 and reqid 12 filter on REQID
	 * = 12 AND PTNID = 5, and staffid is ignored.
	 */
	public static int existRequest(int ptnid, int reqid, int staffid){
		int result = 0;
		if(reqid == -1 || (ptnid == -1 && staffid == -1)){
			result = Integer.MIN_VALUE;
		}else{
			String sql = new StringBuilder("SELECT REQID FROM ").append(Config.getSchema()).
				append(".PATRONREQUEST WHERE REQID = ").append(reqid)
			.append(" AND ").toString();
			
			
			if(ptnid != -1){
				sql = new StringBuilder(sql).append(" PTNID = ").append(ptnid).toString();
			}else{
				sql = new StringBuilder(sql).append(" STAFFID = ").append(staffid).toString();
			}
			
			
			
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					result=rs.getInt("REQID");
				}
			} catch (SQLException e) {
				result = Integer.MIN_VALUE;
				Logger.getLogger(RequestChecker.class).error(new StringBuilder("Error occue while executing SQL : ").append(sql).toString(), e);
			}finally{
				db.releaseStatement(rs);
			}
		}
		return result;
	}
}
