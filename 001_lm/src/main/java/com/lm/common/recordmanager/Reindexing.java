package com.lm.common.recordmanager;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

/**
 *	Rebuilds the search indexes of records, one record at a time.
 *	Old index entries are deleted and then recreated from the record's data fields.
 *	Changes are not committed per record; the batch reindex commits in chunks.
 */
public class Reindexing
{
	private DbParam db = null;
	private LMRecord record;
	private char recordType = ' ';
	private boolean deleteFailed = false;
	/**
	 * Successful records per commit. reindex(int, int) passes this value; the list overload takes
	 * its own.
	 */
	private int commitSize = 200;
	
	public Reindexing(char recordType)
	{
		this.recordType = recordType;
		
		record = null;
		db = DbConfig.getInstance();
	}
	
	/**
	 * Removes every index entry of the record and returns 1, or -1 if any delete fails. Author, call-number and subject
	 * entries are matched on ID and REC_TYPE, while ISN, title and word entries are matched on
	 * BIBID alone.
	 */
	public int deleteIndex(int recid)
	{
		String sql = "";
		deleteFailed = false;
		
		// Prepare the index-updated records
		sql = "DELETE FROM LMINST.IDXAUTHOR WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		// Each delete runs inside the println argument, and println discards its text, so dropping
		// these calls would also drop the deletes.
		println("Delete " + deleteIdxUpdateCount(sql, 'a') + " IDXAUTHOR for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXDDCALL WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		println("Delete " + deleteIdxUpdateCount(sql, 'd') + " IDXDDCALL for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXLCCALL WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		println("Delete " + deleteIdxUpdateCount(sql, 'l') + " IDXLCCALL for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXOTCALL WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		println("Delete " + deleteIdxUpdateCount(sql, 'o') + " IDXOTCALL for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXNLMCALL WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		println("Delete " + deleteIdxUpdateCount(sql, 'n') + " IDXNLMCALL for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXSUBJECT WHERE ID = " + recid + " AND REC_TYPE = '" + recordType + "'";
		println("Delete " + deleteIdxUpdateCount(sql, 's') + " IDXSUBJECT for " + recordType + recid);
			
		// Prepare the index-updated records
		sql = "DELETE FROM LMINST.IDXISN WHERE BIBID = " + recid;
		println("Delete " + deleteIdxUpdateCount(sql, 'i') + " IDXISN for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXTITLE WHERE BIBID = " + recid;
		println("Delete " + deleteIdxUpdateCount(sql, 't') + " IDXTITLE for " + recordType + recid);
		sql = "DELETE FROM LMINST.IDXWORD WHERE BIBID = " + recid;
		println("Delete " + deleteIdxUpdateCount(sql, 'w') + " IDXWORD for " + recordType + recid);
		
		return deleteFailed ? -1 : 1;	
	}
	
	// Runs the DELETE through OLD TABLE so each removed value id can have its usage count updated
	private int deleteIdxUpdateCount(String sql, char searchType)
	{
		int count = 0;
		
		ResultSet rs = null;
		try
		{
			// The DELETE is wrapped so the deleted rows come back as a result. Each VALUEID then
			// has its usage count updated for this record type and search type. On SQLException
			// the rows counted so far are returned.
			rs = db.retrieveResultSet("SELECT VALUEID FROM OLD TABLE ("+sql+")");
			
			while(rs.next())
			{
				StatementCache.updateCount(recordType, searchType, rs.getInt("VALUEID"));
				count++;
			}
		}
		catch(SQLException e)
		{
			deleteFailed = true;
			Logger.getLogger(getClass()).error("Cac't delete update count", e);
		}
		finally
		{
			db.releaseStatement(rs);
		}		
		
		return count;
	}
	
	/**
	 * Returns 0 for a non-positive id, -1 if the record can't be loaded or any entry fails to
	 * save, else 1. Entries saved before a failure are not undone here; reindex(list) rolls them
	 * back.
	 */
	public int makeIndex(int recid)
	{
		if(recid > 0)
		{
			record = LMRecordFactory.createLMRecord(recordType);
			record.setRecordId(recid);
			if(RecordOperator.loadRecord(record) == 1)
			{
				// retrieving information command
				Record marc = record.getMarcField().getRecord();	
				
				// Looping tags in the record for search definition
				List varfields = marc.getDataFields();
				for(int i=0; i<varfields.size(); i++)
				{	
					DataField df = (DataField )varfields.get(i);
					AccesspointRecord[] acps = AccesspointOperator.getAccesspoint(recordType, df.getTag());
					for(int acpIndex=0; acpIndex<acps.length; acpIndex++)
					{
						// Only access points whose tag equals the field's tag are indexed. Fields
						// with no matching subfield data add nothing.
						if(df.getTag().equals(acps[acpIndex].getTag()))
						{
							String data = getData(acps[acpIndex].getSubfieldList(), df.getSubfields(), true);
							if(data.length() > 0)
							{
								char searchType = acps[acpIndex].getSearchType();
								char idxRecType = recordType;
								// For authority records under search type 'a' or 's', the first
								// tag digit picks the index record type: 1xx gives 'a', 4xx 'r',
								// 5xx 'n', any other 'c'. The inner breaks leave the switch. Other
								// record types keep recordType.
								switch(searchType)
								{
									case 'a':
									case 's':
									{
										// for authority records the index record type follows the first digit of the tag
										if(recordType == 'a')
										{
											if(df.getTag().charAt(0) == '1')
											{
												idxRecType = 'a';
												break;
											}
											if(df.getTag().charAt(0) == '4')
											{
												idxRecType = 'r';
												break;
											}
											if(df.getTag().charAt(0) == '5')
											{
												idxRecType = 'n';
												break;
											}
											idxRecType = 'c';
										}
										break;
									}
								}
								IndexUpdateRecord idx = IndexUpdateRecord.createIndex(recordType, recid,
										searchType, acps[acpIndex].getTag(), data, idxRecType);
								if(IndexOperator.saveIndex(null, idx, null, null, HeadingChangeOperator.CHANGE_FROM_DEV) != 1)
								{
									return -1;
								}
							}
						}
					}
				}
				
				return 1;
			}
			else
			{
				return -1;
			}
			
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * @param updatedYear year of the records' last update
	 * @param skip : specify N records to be skipped (the skip is not implemented in SQL level)
	 * @return the number of completed records, or -1 on error
	 */
	public int reindex(int updatedYear, int skip)
	{
		// Deleted records (REC_STATE 'd') are left out. skip counts positions in this list ordered
		// by UPDATED.
		String sql = "SELECT BIBID FROM LMINST.BIBBASE WHERE REC_STATE <> 'd' AND YEAR(UPDATED) = "
			+ updatedYear + " ORDER BY UPDATED";
		
		DbParam db = DbConfig.getInstance();		
		ResultSet rs = null;		
		try
		{
			rs = db.retrieveResultSet(sql);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			while(rs.next())
			{
				ids.add(Integer.valueOf(rs.getInt("BIBID")));
			}
			db.releaseStatement(rs);
			// All ids are read and the result set is released before any reindexing starts.
			return reindex(ids, commitSize, skip);
		}
		catch(SQLException e)
		{
			Logger.getLogger(Reindexing.class).error("Re-index error with exception.", e);
			return -1;
		}
		finally
		{
			db.releaseStatement(rs);
		}
	}
	
	public void setCommitSize(int commitSize)
	{
		this.commitSize = commitSize;
	}
	
	/**
	 * 	Return the number of bibids which complete with reindex
	 *  <ul>
	 *  	<li>Bibid: deleteIndex+makeIndex
	 * 	</ul>
	 */
	public int reindex(ArrayList<Integer> ids, int commitSize, int skip)
	{		
		int countComplete = 0;//number of completed
		int countCommit = 0;//number of committed
		DbParam db = DbConfig.getInstance();
		try
		{
			// Skipped positions count as completed. Once commitSize records have succeeded, a
			// commit is made before the next one, so with commitSize 0 each record is committed
			// before the next starts.
			for(int i=0; i<ids.size(); i++)
			{
				if(i < skip) 
				{
					countComplete++;
				}
				else
				{
					// commit!
					if(countCommit >= commitSize)
					{
						Logger.getLogger(Reindexing.class).info(countCommit + " committed " + countComplete + "/" + ids.size() + " completed");
						db.commit();
						countCommit = 0;
					}
					
					int id = ids.get(i).intValue();
					if(reindex(id) != -1)
					{
						countComplete++;
						countCommit++;
					}
					else
					{
						// A failure rolls back every uncommitted success and removes them from the
						// count, and the loop goes on. With commitSize 200, if the 250th id fails,
						// 200 are committed, 49 are rolled back and the count stays 200.
						db.rollback();
						countComplete -= countCommit;
						countCommit = 0;
					}
				}
			}
			
			// last scroll
			Logger.getLogger(Reindexing.class).info(countCommit + " committed " + countComplete + "/" + ids.size() + " completed");
			// Commits the last, partial batch.
			db.commit();
			return countComplete;
		}
		catch(SQLException e)
		{
			Logger.getLogger(Reindexing.class).error("Make-index error with exception.", e);
			return -1;
		}
	}
	
	/**
	 * Returns the id on success and -1 on failure, without committing. A non-positive id counts as
	 * success, since makeIndex returns 0 for it.
	 */
	public int reindex(int id)
	{
		if(deleteIndex(id) != -1)
		{		
			if(makeIndex(id) == -1)
			{				
				Logger.getLogger(Reindexing.class).error("Make-index error for " +
						recordType+id + " (without commit)");
				return -1;
			}
			Logger.getLogger(Reindexing.class).info("Re-index completed (without commit)");
			return id;
		}
		else
		{
			Logger.getLogger(Reindexing.class).error("Delete-index error for " +
					recordType+id + " (without commit)");
			return -1;
		}
	}
	
	/**
	 * Joins the requested subfields in the order of requestedSubfield, taking every repeat. With
	 * requested "ab" and subfields b=x, a=y, a=z the result is "y z x". Empty values are skipped,
	 * and spaces go between pieces only when extendSpace is set.
	 */
	private String getData(String requestedSubfield, List subfields, boolean extendSpace)
	{
		if(requestedSubfield == null || requestedSubfield.length() == 0) return "";
		if(subfields == null || subfields.size() == 0) return "";
		
		// 	create data
		StringBuffer buffer = new StringBuffer();
		
		// Setting value from information
		for(int i=0; i<requestedSubfield.length(); i++)
		{
			char subfieldCode = requestedSubfield.charAt(i);
			for(int j=0; j<subfields.size(); j++)
			{
				Subfield subfield = (Subfield)subfields.get(j);
				if(subfield.getCode() == subfieldCode)
				{
					String data = subfield.getData();
					if(data != null && data.length() > 0)
					{
						if(extendSpace && buffer.length() > 0)
						{
							buffer.append(' ');
						}
						buffer.append(data);
					}
				}
			}
		}
		
		return buffer.toString();
	}
	
	private void println(String str)
	{
	}
}
