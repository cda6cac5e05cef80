/*
 * Colours the rows of a debug view over closed circulation history. The query joins each old
 * circulation detail to its transaction, patron and staff names, sorted by circulation id and then
 * date. prepareRowColor is called with each result row and gives the row a background colour
 * chosen by how many distinct CIRCID values appeared before it.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.Config;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.custom.CTabItem;

public class OldCircdetailFromPatron extends DebugComposite {
	/**
	 * Distinct CIRCID values in order of first appearance; an id's position in this list is its
	 * colour index.
	 */
	private ArrayList<Integer> circidList;
	

	public OldCircdetailFromPatron(CTabItem parent, String title,
			String[] filterIds) {
		super(parent, 
				"SELECT " +
					"CT.CIRCID,CT.ITEMID,CT.PTNID,CT.RULEID,CD.CIRC_TYPE,CD.DATE,PT.FNAME || ' ' || PT.LNAME PATRON,ST.FNAME || ' ' || ST.LNAME STAFF " +
				"FROM " +
					"OLDCIRCDETAIL CD,OLDCIRCTRAN CT,PATRON PT,STAFF ST " +
				"WHERE " +
					"CD.CIRCID = CT.CIRCID AND " +
					"CT.PTNID = PT.PTNID AND CD.STAFFID = ST.STAFFID " +
				"ORDER BY CD.CIRCID,CD.DATE", 
				title, 
				filterIds);
		
	}


	@Override
	protected void prepareRowColor(ResultSet rs) throws SQLException {
		Integer circid = rs.getInt("CIRCID");
		if(circidList == null) {
			circidList = new ArrayList<>();
		}
		// Example: ids 7, 7, 9 get indices 0, 0, 1. Because the query sorts by CIRCID, all rows of
		// one circulation share a colour. contains and indexOf are linear scans.
		if(!circidList.contains(circid)) { circidList.add(circid); }
		addColor(Config.getTheme().getBgRowMultiColor(circidList.indexOf(circid)));
	}

}
