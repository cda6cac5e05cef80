package com.lm.tools.configuration.ui;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class design for retrieve specific columns from the given sql query.
 * Use ITableFiller to manage the requested data.
 */
class RecordWithColumn {
	
	/** The sql. */
	private String sql;
	
	/** The key column. */
	private String keyColumn;
	
	/** The columns. */
	private String[] columns;
	// =====================
		// ===== Data ==========
		// =====================
	/** The data. */
	private ArrayList<ITableFiller> data;
	
	/** The Constant db. */
	private static final DbParam db = DbConfig.getInstance();

	/**
	 * Get column following as an SQL.
	 *
	 * @param sql 			SQL Query.
	 * @param keyColumn 	Column that use to retrieve the specific data.
	 */
	public RecordWithColumn(String sql, String keyColumn) {
		this.sql = sql;
		this.keyColumn = keyColumn;
		this.data = new ArrayList<ITableFiller>();
		ResultSet rs = null;
		
		try {
			// Column labels come from the metadata of a one-row probe that removes every "?" and
			// appends DB2 row limiting; an empty table gives them too. columns stays null if the
			// query fails.
			rs = db.retrieveResultSet(sql.replaceAll("\\?", "") + " FETCH FIRST 1 ROWS ONLY");
			ResultSetMetaData rsmd = rs.getMetaData();
			columns = new String[rsmd.getColumnCount()];
			for (int i = 0; i < this.columns.length; i++) {
				columns[i] = rsmd.getColumnLabel(i+1);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * @return column in a array.
	 */
	public String[] getcolumns() {
		return columns;
	}
	
	/**
	 * Reload newer data into this class by given the specific the @param specificId.
	 * @param specificId	ID that link to key that pass into a constructor.
	 *
	 */
	public void reload(int specificId) {
		// Old rows are dropped first. A failed query leaves the list empty, or holding only the
		// rows read before the error.
		data.clear();
		if (this.columns == null) {
			return;
		}
		String newSql = sql;
		// -1 means no filter. Example: sql "SELECT * FROM T ?", key "ID" and id 7 give "SELECT *
		// FROM T WHERE ID = 7".
		if (specificId != -1) {
			newSql = newSql.replaceAll("\\?", "WHERE " + this.keyColumn + " = " + specificId);
		} else {
			newSql = newSql.replaceAll("\\?", "");
		}
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(newSql);
			while (rs.next()) {
				DataRow newdata = new DataRow(this.columns.length);
				for (int i = 0; i < this.columns.length; i++) {
					newdata.setData(i, rs.getString(i+1));
				}
				data.add(newdata);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	/**
	 * Return instance of ITableFiller into a list.
	 *
	 * @return the list of data row. (ITableFiller)
	 */
	public ArrayList<ITableFiller> getDataList() {
		// This is the same list that reload clears and refills.
		return this.data;
	}
}
