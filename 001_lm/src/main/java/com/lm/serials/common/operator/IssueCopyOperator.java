/*
 * Writes one ISSUECOPY row from a prior/current pair of IssueCopyRecords. It makes the same
 * insert, update, delete or no-op choice, and returns the same 1/0/-1 results, as the other save
 * operators in this package. On insert the generated ISSUECOPYID is read back and stored on the
 * new record. Dates are formatted through DateOperator and embedded as quoted text.
 */
package com.lm.serials.common.operator;

import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.IssueCopyRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class IssueCopyOperator {
	
	private DbParam db;
	
	public IssueCopyOperator(DbParam db) {
		super();
		this.db = db;
	}

	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public int save(IssueCopyRecord oldRecord, IssueCopyRecord newRecord) {

		String sql = "";
		ResultSet rs = null;
		try {
			// Holds either the unquoted SQL keyword null, so RECEIVED is cleared when the copy has
			// no received date, or the formatted date wrapped in quotes. Both insert and update
			// splice this value in unchanged.
			String recievedDate = "null";
			if (newRecord!=null && newRecord.getReceived()!=null) {
				recievedDate = new StringBuilder("'").append(
						DateOperator.toDateString(newRecord.getReceived()))
						.append("'").toString();
			}
			// An inserted copy always starts with BNDISSUEID and ITEMID set to -1; the record's
			// own values for those columns are written only by the update branch.
			if (oldRecord == null && newRecord != null) {
				// Insert
				sql = new StringBuilder("INSERT INTO ")
				.append(Config.getSchema())
				.append(".ISSUECOPY(ISSUEID,COPY_NUM,BNDISSUEID,ORDERID,ITEMID,SHOWDATE")
				.append(",RECEIVED,RECEIVED_BY,CONDITION,STATUS,NUM_PIECE,NOTE)")
				.append(" VALUES(")
				.append(newRecord.getIssueid()).append(",")
				.append(newRecord.getCopy_num()).append(", -1, ")
				.append(newRecord.getOrderid()).append(", -1,'")
				.append(DateOperator.toDateString(newRecord.getShowdate())).append("'").append(",")
				.append(recievedDate).append(",")
				.append(newRecord.getRecieved_by()).append(",")
				.append(newRecord.getCondition()).append(",'")
				.append(sqlText(newRecord.getStatus())).append("',")
				.append(newRecord.getNum_piece()).append(",'")
				.append(sqlText(newRecord.getNote())).append("')")
				.toString();
				rs = db.retrieveResultSet(new StringBuilder("SELECT ISSUECOPYID FROM NEW TABLE (").append(sql).append(")").toString());
				int issuecopyid = -1;
				if (rs.next()) {
					issuecopyid = rs.getInt(1);
					// The generated key is stored on the caller's record, so the object now
					// carries its row's ISSUECOPYID.
					newRecord.setIssuecopyid(issuecopyid);
				}
				if (issuecopyid>0) {
					return 1;
				}
				return -1;
			}
			if (oldRecord != null && newRecord != null &&
					!oldRecord.equals(newRecord)) {
				// Update
				sql = new StringBuilder("UPDATE ").append(Config.getSchema())
				.append(".ISSUECOPY SET ISSUEID = ").append(newRecord.getIssueid())
				.append(",COPY_NUM = ").append(newRecord.getCopy_num())
				.append(",BNDISSUEID = ").append(newRecord.getBndissueid())
				.append(",ORDERID = ").append(newRecord.getOrderid())
				.append(",ITEMID = ").append(newRecord.getItemid())
				.append(",SHOWDATE = '").append(DateOperator.toDateString(newRecord.getShowdate())).append("'")
				.append(",RECEIVED = ").append(recievedDate).append("")
				.append(",RECEIVED_BY = ").append(newRecord.getRecieved_by())
				.append(",CONDITION = ").append(newRecord.getCondition())
				.append(",STATUS = '").append(sqlText(newRecord.getStatus())).append("'")
				.append(",NUM_PIECE = ").append(newRecord.getNum_piece())
				.append(",NOTE = '").append(sqlText(newRecord.getNote())).append("'")
				.append(" WHERE ISSUECOPYID = ").append(oldRecord.getIssuecopyid())
				.toString();
				// Success needs at least one changed row; an ISSUECOPYID that matches no row gives
				// -1.
				int updateCount = db.updateRecord(sql);
				if (updateCount>0) {
					return 1;
				}
				return -1;
			}
			// Reached when both records are null, or when both are present and equal.
			if (oldRecord == null || newRecord != null) {
				// Nothing to do
				return 0;
			}
			// Delete
			sql = new StringBuilder("DELETE FROM ")
			.append(Config.getSchema()).append(".ISSUECOPY WHERE ISSUECOPYID = ")
			.append(oldRecord.getIssuecopyid()).toString();
			// The delete's row count is ignored, and the method falls through to return 1.
			db.updateRecord(sql);
		} catch(SQLException e) {
			Logger.getLogger(getClass()).error(
					new StringBuilder("Cannot save ISSUECOPY with sql '").append(sql)
					.append("'").toString());
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return 1;
	}
	
}
