/*
 * Reads MARC records from a UTF-8 file, looks up every bibliographic id whose ISBN index matches
 * subfield a of each record's 020 field, and then reindexes those ids one by one. The ids are
 * first gathered into one list without duplicates, so a bib matched by several file records is
 * reindexed once. After each reindex that does not return -1, the TITLE column in BIBBASE is
 * rewritten from the record's first 245 field and the change is committed. The private search
 * helper turns a query into a list of ids, and both public lookup methods go through it.
 */
package com.lm.tools.datacorrection.jgsee;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.Reindexing;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class ReindexDBFromFile {
	/**
	 * One connection is shared by the lookups, the title update and the commits in fixDupIndex.
	 */
	private final DbParam db = DbConfig.getInstance();
	
	public void fixDupIndex(String fileName){
		MarcStreamReader reader = FileOperator.readMARCFromFile(fileName, "UTF-8");
		ArrayList<Integer> bibids = new ArrayList<Integer>();
		while(reader.hasNext()){
			Record record = reader.next();
			String isbn = "";
			// Only the first 020 field is read, so other ISBNs in the same record are not looked
			// up.
			VariableField isbnField = record.getVariableField("020");
			if(isbnField != null){
				MarcTagDb mdb = new MarcTagDb(isbnField);
				isbn = mdb.getData("a");
				if(isbn.length() > 0){
					// collect every bib record indexed under this ISBN
					ArrayList<Integer> bibid1sts = searchByISBN(isbn);
					for(int i = 0; i < bibid1sts.size(); i++){
						// The contains check keeps each id once, in first-seen order.
						if(!bibids.contains(bibid1sts.get(i)))
							bibids.add(bibid1sts.get(i));
					}
				}
			}
		}
		Logger.getLogger(getClass()).info("Reindex found record : " + bibids.size());
		Reindexing re = new Reindexing('b');
		for(int i = 0; i < bibids.size(); i++){
			int bibid = bibids.get(i);
			// Only records whose reindex does not return -1 get their title rewritten.
			if(re.reindex(bibid) != -1){
				// update TITLE in bib base
				try {
					System.out.println("Reindex b" + bibid + " then update TITLE : " + updateTitle(bibid));
					// updateTitle catches its own exceptions, so this commit runs even when it
					// returns false; the catch below only sees commit failures.
					db.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * The ISBN is normalized in mode 'i' and its single quotes are doubled before it goes into the
	 * query.
	 */
	public ArrayList<Integer> searchByISBN(String isnStr){
		return search("SELECT DISTINCT(BIBID) FROM " + Config.getSchema() + ".IDXISN IDX "
			+ "JOIN " + Config.getSchema() + ".COUNTISN CNT "
			+ "ON IDX.VALUEID = CNT.VALUEID " 
			+ "WHERE VALUE LIKE '" + 
			IndexOperator.normalize(isnStr, 'i').replace("'", "''") + "'");
	}
	
	/**
	 * Works like searchByISBN, but against the title index with normalize mode 't'.
	 */
	public ArrayList<Integer> searchByTitle(String title){
		return search("SELECT DISTINCT(BIBID) FROM " + Config.getSchema() + ".IDXTITLE IDX "
			+ "JOIN " + Config.getSchema() + ".COUNTTITLE CNT "
			+ "ON IDX.VALUEID = CNT.VALUEID " 
			+ "WHERE VALUE LIKE '" + 
			IndexOperator.normalize(title, 't').replace("'", "''") + "'");
	}

	/**
	 * On an SQLException the ids read so far are returned, possibly none. The statement is
	 * released in every case.
	 */
	private ArrayList<Integer> search(String query){
		ArrayList<Integer> ret = new ArrayList<Integer>();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(query);
			while(rs.next())
				ret.add(rs.getInt(1));
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			db.releaseStatement(rs);
		}
		
		return ret;
	}
	
	/**
	 * Uses the 245 row with the lowest ORDER and takes subfields a and b as the title, cut with
	 * UTF8tool.getString to a limit of 512. It returns true when no 245 row exists and false only
	 * when an exception was caught.
	 */
	private boolean updateTitle(int id){
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".BIBTAG "
					+ "WHERE BIBID = " + id + " AND TAG = '245' ORDER BY ORDER FETCH FIRST 1 ROW ONLY");
			if(rs.next()){
				// An empty indicator string makes charAt(0) throw, which the generic catch turns
				// into false.
				MarcTagDb mdb = MarcTagDb.parse("245", rs.getInt("ORDER"), rs.getString("IND1").charAt(0), rs.getString("IND2").charAt(0), 
						rs.getString("POSITION"), rs.getString("DATA"));
				String title = mdb.getData("ab");

				db.updateRecord("UPDATE " + Config.getSchema() + ".BIBBASE "
						+ "SET TITLE = '" + UTF8tool.getString(title, 512).replace("'", "''") + "'" + " WHERE BIBID = " + id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			db.releaseStatement(rs);
		}
		return true;
	}
}
