/*
 * Reads every row of the permission table in ID order and prints each one as a doc comment built
 * from the second column, followed by a `public static final int` declaration named from the ID,
 * producing Java source that can be pasted into a constants class.
 */
package com.lm.tools.tester.pek;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FileWriteTester {

	private static final DbParam db = DbConfig.getInstance();
	private static String sql = "";
	
	public static void main(String[] args) {
		try {
			Config.Initial();
			showPermission();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showPermission() throws SQLException {
		
		sql = "SELECT * FROM DB2INST1.PERMISSON ORDER BY PERMID";
		ResultSet rs = db.retrieveResultSet(sql);
		try {
		while(rs.next()) {
			String permid = rs.getString(1);
			System.out.println("/** "+rs.getString(2)+" */");
			// `Integer.parseInt` turns an ID such as "007" into 7 while the constant name keeps
			// the raw text ("P007"); a non-numeric ID throws `NumberFormatException`.
			System.out.println("public static final int P"+permid+" = " + Integer.parseInt(permid) +";");
		}
		} finally {
			// Runs in `finally`, so the statement is released even when reading a row throws.
			db.releaseStatement(rs);
		}
		
	}

}
