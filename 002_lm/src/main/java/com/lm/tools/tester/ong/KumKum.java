/*
 * Prints the part of a fixed string before the first " - ", or the whole string when there is
 * none. It then empties DB2INST1.COURSE and prints that table's row count.
 */
package com.lm.tools.tester.ong;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KumKum
{

	public static void main(String[] args)
	{
		String k = "อะไรหรอครับ";
		System.out.println(new StringBuilder().append(k.split(" - ")[0]));
		
		try
        {
	        Config.initial('a');
        } catch (Exception e)
        {
	        e.printStackTrace();
        }
		
		// Stays -1 when any SQL step fails, since the print below runs regardless.
		int count = -1;
		
		DbParam db = DbConfig.getInstance();
		
	    ResultSet rs = null;
        try
        {
        	db.updateRecord("DELETE FROM DB2INST1.COURSE");
	        rs = db.retrieveResultSet("SELECT COUNT(*) FROM DB2INST1.COURSE");
	        rs.next();
	        count = rs.getInt(1);
        } catch (SQLException e)
        {
	        e.printStackTrace();
        } finally
        {
        	db.releaseStatement(rs);
        }
        
        System.out.println(new StringBuilder().append("count = ").append(count));
	}

}
