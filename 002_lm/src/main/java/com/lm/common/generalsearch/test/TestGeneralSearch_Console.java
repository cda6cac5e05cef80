/*
 * Runs one search from the command line without a GUI. It initializes Config, builds a search from
 * the classpath config, sets a parsed search expression and calls searchSimple. It then prints
 * every column name and every row, tab-separated.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class TestGeneralSearch_Console {

	public static void main(String[] args) {
		try {
			// A Config failure is only printed, and the search still runs.
			Config.Initial();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		IGeneralSearch gs = GeneralSearch.createGeneralSearch("com/lm/common/generalsearch/test/config.xml");
		// The expression string is parsed into a SearchExpression before being handed to the
		// search.
		SearchExpression searchExp = SearchExpression.createSearchExpression("i:RANGE:1:5000000[limitreviewfile:\"9\"]");
		gs.setSearchExpression(searchExp);
		System.out.println("EXPRESSION:>" + gs.getSearchExpression());
		ResultSet rs = gs.searchSimple();
		if( rs == null ) {
			System.err.println("ERROR: no result set");
		} else {
			try {
				ResultSetMetaData meta = rs.getMetaData();
				int totalColumn = meta.getColumnCount();
				// Metadata columns are 1-based, so this header loop runs from 1 to totalColumn
				// inclusive.
				for(int column=1; column<=totalColumn; column++) {
					System.out.print("\t" + meta.getColumnName(column));
				}
				System.out.println();
				int row = 0;
				while(rs.next()) {
					for(int i=1; i<=totalColumn; i++) {
						System.out.print("\t" + rs.getString(i));
					}
					System.out.println();
					row++;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
