package com.lm.management.admin.blockreserve.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class BlockReserveImpl {
	/**
	 * With day true, rules of TYPE 'd' with REGULAR_LEN at most unit become non-reservable; with
	 * day false, TYPE 'h' or 'i'. Returns false when updateRecord gives -1 or an
	 * SQLException is thrown.
	 */
	public boolean block(int unit,boolean day){
		int check = 0;
		
		String sql = "UPDATE "+Config.getSchema()+".LOANRULE SET RESERVABLE = "+
		"'n' WHERE REGULAR_LEN <= "+unit+" AND TYPE = 'd'";
		
		try {
			DbParam db = DbConfig.getInstance();
			if(!day){
				 sql = "UPDATE "+Config.getSchema()+".LOANRULE SET RESERVABLE = "+
				"'n' WHERE REGULAR_LEN <= "+unit+" AND (TYPE = 'h' OR TYPE = 'i')";
			}
			check = db.updateRecord(sql) ;
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error SQL : "+sql, e);
			check = -1;
		}
		
		if(check==-1) return false;
		return true;
	}
}
