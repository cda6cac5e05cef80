/*
 * Command-line tool whose first argument picks a mode. In relccall mode it walks VALUEIDs of
 * LMINST.COUNTLCCALL, passes each DISPLAY through IndexOperator.normalizeCallNumber and writes the
 * result back to VALUE. In reindex mode it rebuilds bibliographic indexes, either for one year
 * (optionally skipping records) or for a single b-prefixed bib id. Both modes run the same Config,
 * DbConfig, AccesspointOperator, StatementCache and RecordOperator initialisation before touching
 * the database. An unknown command prints usage, and no arguments at all only builds a sample
 * LMMarcPosition.
 */
package com.lm.tools;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.Reindexing;
import com.lm.common.recordmanager.StatementCache;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class LmTools {

	public static void main(String[] args) {
		if (args.length >= 1) {
			// LmTools relccall [startID] [stopID]
			if (args[0].equals("relccall")) {
				// With just "relccall" (or four or more arguments) both ids stay 0, so only
				// VALUEID 0 is processed; "relccall 7" sets start and stop to 7.
				int startID = 0, stopID = 0;
				switch (args.length) {
				case 2: startID = Integer.parseInt(args[1]);
						stopID = Integer.parseInt(args[1]);
					break;
				case 3: startID = Integer.parseInt(args[1]);
						stopID = Integer.parseInt(args[2]);
					break;
				}
				// A reversed range such as "relccall 9 3" prints the reindex examples and exits
				// before any initialisation.
				if (stopID < startID) { printReindexHelp(); return;}
				int i = 0;
				DbParam db = null;
				ResultSet rs = null;
				try {
					Config.initial('a');
					db = DbConfig.getInstance();
					AccesspointOperator.initial();
					StatementCache.initial();
					RecordOperator.initial();
					long start = System.currentTimeMillis();
					System.out.println("Start : "+new Date(start));
					// The range is inclusive; an id with no row leaves display null and is skipped
					// without an update.
					for (i=startID;i<=stopID; i++) {
						String display = null; String value = "";
						String sql = "select DISPLAY from LMINST.COUNTLCCALL where VALUEID = "+i;
						rs = db.retrieveResultSet(sql);
						if (rs.next()) { display = rs.getString("DISPLAY"); }
						if (display != null) {
							value = IndexOperator.normalizeCallNumber(display);
							// Single quotes are doubled so the value stays a valid SQL literal,
							// e.g. O'Neil becomes O''Neil.
							sql = "UPDATE LMINST.COUNTLCCALL set VALUE = '"+value.replace("'", "''")+"' where VALUEID = "+i;
							db.updateRecord(sql);
							// Commits and reports progress only when an id divisible by 500
							// actually had a row.
							if (i%500 == 0) {
								db.commit();
								System.out.println("VALUE ID: "+i);
							}
						}
					}
					// This final commit picks up the rest; i is now stopID+1, so "relccall 1 1200"
					// commits at 500 and 1000 and then prints 1201.
					db.commit();
					System.out.println("VALUE ID: "+i);
					long stop = System.currentTimeMillis();
					System.out.println("Stop : "+new Date(stop));
					System.out.println("Time : "+((stop-start)/1000));
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exit program.");
				}finally{if (db != null) db.releaseStatement(rs);}

			} else if(args[0].equals("reindex")) {
				String strYear = null, strBibid = null;
				char rec_type = ' ';
				int skip = 0;
				// "2010" sets a year, "b5800117" gives type b and id 5800117, and "2010 skip500"
				// sets year 2010 with skip 500.
				switch(args.length){
				case 2:
					if(args[1].matches("\\d+")) strYear = args[1];
					else if(args[1].matches("[abh]\\d+")) {
						rec_type = args[1].charAt(0);
						strBibid = args[1].substring(1);
					}else{
						printReindexHelp(); return;
					}
					break;
				case 3:
					String temp = args[2];
					if(temp.matches("skip\\d+") && args[1].matches("\\d+")) {
						strYear = args[1];
						// substring(4) drops the "skip" prefix, leaving the count.
						skip = Integer.parseInt(temp.substring(4));
					}
					else {
						printReindexHelp(); return;
					}
					break;
				default:
					printReindexHelp();
					return;
				}

				DbParam db = null;
				ResultSet rs = null;
				try {
					Config.initial('a');
					db = DbConfig.getInstance();
					AccesspointOperator.initial();
					StatementCache.initial();
					RecordOperator.initial();
					int year = 0;
					if(strYear != null) {
						year = Integer.parseInt(strYear);
						System.out.println("Reindex year "+year+" skip "+skip+" records");
						Reindexing reindex = new Reindexing('b');
						int updated = reindex.reindex(year, skip);
						System.out.println("Total "+updated+" records");
					} else if(strBibid != null) {
						System.out.println("Reindex "+rec_type+" id "+strBibid);
						// Reindexing rebuilds bibliographic indexes only (its deletes match ISN, title
						// and word rows by BIBID alone), so an authority or holding id is not reindexed
						// and no bib of the same number is touched.
						if(rec_type != 'b') {
							System.out.println("Only b records can be reindexed");
							return;
						}
						// strBibid holds only digits, because it passed the [abh]\d+ check before
						// the first letter was removed.
						String sql = "select bibid from "+Config.getSchema()+".bibbase where bibid = "+strBibid+" order by updated asc";
						rs = db.retrieveResultSet(sql);
						ArrayList<Integer> ids = new ArrayList<Integer>();
						while(rs.next()) {
							ids.add(rs.getInt("BIBID"));
						}
						// Every id is read from the result set before any reindexing starts.
						Iterator<Integer> idIterator = ids.iterator();
						while(idIterator.hasNext()){
							int id = idIterator.next();
							Reindexing reindex = new Reindexing('b');
							// A -1 from deleteIndex rolls back and skips makeIndex for that id.
							// Because each id commits on its own, one failure leaves earlier ids
							// done.
							if(reindex.deleteIndex(id) == -1) {
								db.rollback();
								System.out.println(id+" failed");
								continue;
							}
							reindex.makeIndex(id);
							db.commit();
							System.out.println(id+" completed");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exit program.");
				}finally{if (db != null) db.releaseStatement(rs);}
			}  else printReindexHelp();
		} else {
			// no arguments: build a sample position pattern
			new LMMarcPosition("[a1,5][b6,10][b11,14][b15,16][c17,25][826,33][d34,40]");
		}
	}
/**
 * Also shown for a reversed relccall range, although it lists reindex forms only.
 */
private static void printReindexHelp() {
	System.out.println("Example :");
	System.out.println("LmTools reindex a1242514");
	System.out.println("LmTools reindex b5800117");
	System.out.println("LmTools reindex 2010");
	System.out.println("LmTools reindex 2010 skip500");
}
}
