/*
 * Rebuilds index data for one search type of the 'b' access points by merging values already held
 * in the count table with values pulled from MARC records. The usual cycle is loadIndexByDisplay,
 * then process or processId over the records, then one save method. Values found only in records
 * get VALUEID 0, and the save methods use this to tell new values from stored ones. Separately,
 * loadIndexByValueid followed by recalculateCount recomputes stored counts in the database. Both
 * maps and the db handle are shared across these calls, and each save or recalculate empties the
 * map it used.
 */
package com.lm.tools.datacorrection;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.StatementCache;
import com.lm.tools.datacorrection.model.IDXCountRecord;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.marc4j.marc.VariableField;

public class IndexDataCorrection
{
	/**
	 * Keyed by display text, or by the normalized value for word search 'w'; an entry with VALUEID
	 * 0 is a value that is not yet in the count table.
	 */
	protected Map<String, IDXCountRecord> indexDisplayKey;
	/**
	 * Keyed by VALUEID; only loadIndexByValueid fills it, and recalculateCount empties it.
	 */
	protected Map<Integer, IDXCountRecord> indexValueidKey;
	private AccesspointRecord[] acps;
	private DbParam db = DbConfig.getInstance();
	private char searchType;

	public IndexDataCorrection(char searchType)
	{
		this.searchType = searchType;
		indexDisplayKey = new HashMap<String, IDXCountRecord>();
		indexValueidKey = new HashMap<Integer, IDXCountRecord>();
		
		// The constructor keeps only the access points whose search type matches, so every later
		// scan walks just those tags.
		ArrayList<AccesspointRecord> acpTemp = new ArrayList<AccesspointRecord>();
		acpTemp.addAll(AccesspointOperator.getAccesspoint('b'));

		// keep only the access points of this search type
		for (int i = acpTemp.size() - 1; i >= 0; i--)
			if (acpTemp.get(i).getSearchType() != searchType)
				acpTemp.remove(i);
		
		this.acps = acpTemp.toArray(new AccesspointRecord[acpTemp.size()]);
	}
	/**
	 * Load Index value/count from sqldatabase
	 * 
	 * @return number of loaded index entries
	 */
	public int loadIndexByDisplay()
	{
		ResultSet rs = null;
		String tableName = AccesspointOperator.getCountTable('b', searchType);
		
		// Rows come in VALUEID order, so if two rows share a DISPLAY, the later put replaces the
		// earlier one. For example, rows (5,"x","A",2) and (9,"y","A",1) leave "A" mapped to
		// VALUEID 9, and the log then shows a map size below resultCount.
		String sql = "SELECT VALUEID, VALUE, DISPLAY, COUNT FROM " + Config.getSchema() +"."+ tableName + " ORDER BY VALUEID";
		
		// word search type has no DISPLAY/COUNT columns
		if (searchType == 'w') sql = "SELECT VALUEID, VALUE FROM " + Config.getSchema() +"."+ tableName + " ORDER BY VALUEID";
		
		try
		{
			Logger.getLogger(getClass()).info("Querying : " + sql);
			rs = db.retrieveResultSet(sql);
			Logger.getLogger(getClass()).info("Preparing results : " + sql);
			
			int resultCount = 0;
			if (searchType == 'w')
			{
				while (rs.next())
				{
					resultCount++;
					// For word search the key is the VALUE column, with an empty display and a
					// count of 0.
					indexDisplayKey.put(rs.getString(2), new IDXCountRecord(rs.getInt(1), rs.getString(2), "", 0));
				}
			}
			else
			{
				while (rs.next())
				{
					resultCount++;
					indexDisplayKey.put(rs.getString(3), new IDXCountRecord(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
				}
			}
			Logger.getLogger(getClass()).info("Finisheed results : " + sql);
			Logger.getLogger(getClass()).info(indexDisplayKey.size() + "/" + resultCount + " : Index/resultCount ");
			// The query changes nothing, so a rollback rather than a commit follows it.
			db.rollback();
		}

		catch (SQLException ex)
		{
			// On failure, the error is raised so that a partly loaded map is not used.
			Logger.getLogger(getClass()).info("Error : " + sql, ex);
			throw new IllegalStateException("Error : " + sql, ex);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		// The map is not cleared first, so the size returned also counts any entries it already
		// held.
		return indexDisplayKey.size();
	}

	public int loadIndexByValueid()
	{
		ResultSet rs = null;
		String tableName = AccesspointOperator.getCountTable('b', searchType);

		String sql = "SELECT VALUEID, VALUE, DISPLAY, COUNT FROM " + Config.getSchema() + "."
				+ tableName + " ORDER BY VALUEID";
		// For word search nothing is queried and 0 is returned, which leaves recalculateCount with
		// no keys to update.
		if (searchType == 'w')
			return 0;
		
		try
		{
			Logger.getLogger(getClass()).info("Querying : " + sql);
			rs = db.retrieveResultSet(sql);
			Logger.getLogger(getClass()).info("Preparing results : " + sql);
			
			int resultCount = 0;
			
			if (searchType == 'w')
			{
				while (rs.next())
				{
					resultCount++;
					indexValueidKey.put(rs.getInt(1), new IDXCountRecord(rs.getInt(1), rs.getString(2), "", 0));
				}
			}
			else
			{
				while (rs.next())
				{
					resultCount++;
					indexValueidKey.put(rs.getInt(1), new IDXCountRecord(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
				}
			}
			Logger.getLogger(getClass()).info("Finisheed results : " + sql);
			Logger.getLogger(getClass()).info(indexValueidKey.size() + "/" + resultCount + " : Index/resultCount ");
			db.rollback();
		}
		catch (SQLException ex)
		{
			// Unlike loadIndexByDisplay, this only logs the error and returns however many entries
			// were read before it.
			Logger.getLogger(getClass()).info("Error : " + sql, ex);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return indexValueidKey.size();
	}

	/**
	 * Each VALUEID gets its own updateCount and commit. A failure is logged and skipped while
	 * earlier updates stay committed, and the map is cleared at the end, so loadIndexByValueid
	 * must run again before another pass.
	 */
	public void recalculateCount()
	{
		int successCount = 0;
		Iterator<Integer> keys = indexValueidKey.keySet().iterator();		
		while (keys.hasNext())
		{
			Integer valueid = keys.next();
			
			try
			{
				StatementCache.updateCount('b', searchType, valueid);
				db.commit();
				successCount++;
			}
			catch (SQLException e)
			{
				Logger.getLogger(getClass()).error(searchType + ":" + valueid, e);
			}
		}
		Logger.getLogger(getClass()).info("Update " + AccesspointOperator.getCountTable('b', searchType) +
				" success " + successCount + "/" + indexValueidKey.size());
		
		indexValueidKey.clear();
		
	}

	/**
	 * find index
	 * 
	 * @param allData
	 */
	public void process(List<LMRecord> allData)
	{
		Logger.getLogger(getClass()).info("Processing index from " + indexDisplayKey.size());
		int i;
		if (searchType == 'w')
		{
			for (i = 0; i < allData.size(); i++)
			{
				LMRecord record = allData.get(i);
				prepareIndexWORD(record);
			}
		}
		else
		{
			for (i = 0; i < allData.size(); i++)
			{
				LMRecord record = allData.get(i);
				prepareIndex(record);
			}
		}
		Logger.getLogger(getClass()).info("Finished index to " + indexDisplayKey.size());
		
	}
	
	
	
	
	/**
	 * The map key is the raw display text, while the stored value is its normalized form; fields
	 * whose selected subfields give an empty string are skipped.
	 */
	private void prepareIndex(LMRecord record)
	{
		for (int i = 0; i < acps.length; i++)
		{
			AccesspointRecord acp = acps[i];
			
			List<VariableField> vars = record.getMarcField().getRecord().getVariableFields(acp.getTag());
			
			for (int j = 0; j < vars.size(); j++)
			{
				MarcTagDb mdb = new MarcTagDb(vars.get(j));
				String display = mdb.getDataExtendSpace(acp.getSubfieldList(), -1, searchType);

				if (display.length() > 0)
				{
					if (!indexDisplayKey.containsKey(display))
					{
						indexDisplayKey.put(display, new IDXCountRecord(0, IndexOperator.normalize(display,
								searchType), display, 0));
					}
				}
			}
		}
	}

	/**
	 * Here the normalized text serves as both key and value, with no display, matching how
	 * loadIndexByDisplay keys word-search rows.
	 */
	private void prepareIndexWORD(LMRecord record)
	{
		for (int i = 0; i < acps.length; i++)
		{
			AccesspointRecord acp = acps[i];
			List<VariableField> vars = record.getMarcField().getRecord().getVariableFields(acp.getTag());
			
			for (int j = 0; j < vars.size(); j++)
			{
				MarcTagDb mdb = new MarcTagDb(vars.get(j));
				String value = IndexOperator.normalize(mdb.getDataExtendSpace(acp.getSubfieldList(), -1, searchType), searchType);

				if (value.length() > 0)
				{
					if (!indexDisplayKey.containsKey(value))
					{
						indexDisplayKey.put(value, new IDXCountRecord(0, value, "", 0));
					}
				}
			}
		}
	}

	/**
	 * Works like process but also attaches the record id and tag to each entry. The logged count
	 * is field occurrences, not distinct values: a record with two fields that both give "X" adds
	 * 2 but yields one entry.
	 */
	public void processId(List<LMRecord> allData)
	{
		int count = 0;
		Logger.getLogger(getClass()).info("Processing id");
		int i;
		if (searchType == 'w')
		{
			for (i = 0; i < allData.size(); i++)
			{
				LMRecord record = allData.get(i);
				count += prepareIdWORD(record);
			}
		}
		else
		{
			for (i = 0; i < allData.size(); i++)
			{
				LMRecord record = allData.get(i);
				count += prepareId(record);
			}
		}
		Logger.getLogger(getClass()).info("Finished id to " + count);
	}

	private int prepareId(LMRecord record)
	{
		int added = 0;
		for (int i = 0; i < acps.length; i++)
		{
			AccesspointRecord acp = acps[i];
			if (acp.getSearchType() == searchType)
			{
				List<VariableField> vars = record.getMarcField().getRecord().getVariableFields(acp.getTag());
				
				for (int j = 0; j < vars.size(); j++)
				{
					MarcTagDb mdb = new MarcTagDb(vars.get(j));
					String display = mdb.getDataExtendSpace(acp.getSubfieldList(), -1, searchType);

					if (display.length() > 0)
					{
						if (!indexDisplayKey.containsKey(display))
						{
							indexDisplayKey.put(display, new IDXCountRecord(0, IndexOperator.normalize(display,
									searchType), display, 0));
						}
						// Runs for both stored and new entries, so each occurrence is linked to
						// its value whether or not it already has a VALUEID.
						indexDisplayKey.get(display).addIDX('b', record.getRecordId(),
								mdb.getTag());
						added++;
					}
				}
			}
		}
		return added;
	}

	private int prepareIdWORD(LMRecord record)
	{
		int added = 0;
		for (int i = 0; i < acps.length; i++)
		{
			AccesspointRecord acp = acps[i];
			if (acp.getSearchType() == searchType)
			{
				List<VariableField> vars = record.getMarcField().getRecord().getVariableFields(acp.getTag());
				
				for (int j = 0; j < vars.size(); j++)
				{
					MarcTagDb mdb = new MarcTagDb(vars.get(j));
					String value = IndexOperator.normalize(mdb.getDataExtendSpace(acp.getSubfieldList(), -1, searchType), searchType);

					if (value.length() > 0)
					{
						if (!indexDisplayKey.containsKey(value))
						{
							indexDisplayKey.put(value, new IDXCountRecord(0, value, "", 0));
						}
						indexDisplayKey.get(value).addIDX('b', record.getRecordId(),
								mdb.getTag());
						added++;
					}
				}
			}
		}
		return added;
	}

	/**
	 * Writes only the entries that already have a VALUEID, passing over the values found just in
	 * records.
	 */
	public void saveToSQL(File fileCNT, File fileIDX)
	{
		String cntTableName = AccesspointOperator.getCountTable('b', searchType);
		AccesspointOperator.getIdxTable('b', searchType);
		
		Logger.getLogger(getClass()).info("Begin writing SQL " + cntTableName);
		Iterator<String> keys = indexDisplayKey.keySet().iterator();

		while (keys.hasNext())
		{
			String key = keys.next();
			IDXCountRecord idx = indexDisplayKey.get(key);
			if (idx.getValueid() == 0) continue;
			idx.writeSQL_IDX( searchType, fileIDX);
			// Each record is cleared once written, and the whole map afterwards, so any further
			// save needs a fresh load and process cycle.
			idx.clear();
		}
		Logger.getLogger(getClass()).info("END writing SQL " + cntTableName);
		indexDisplayKey.clear();
	}

	public void saveToSQLCOUNT(File fileCNT)
	{
		String cntTableName = AccesspointOperator.getCountTable('b', searchType);
		Logger.getLogger(getClass()).info("Begin writing SQL " + cntTableName);
		Iterator<String> keys = indexDisplayKey.keySet().iterator();
		
		int countNum = 0;
		int previousId = 0;
		int nextId = 0 ;
		ArrayList<String> clearCOUNT = new ArrayList<String>();
		while (keys.hasNext())
		{
			String key = keys.next();
			IDXCountRecord idx = indexDisplayKey.get(key);
			
			countNum++;
			if (countNum%50000>49990) {
				previousId = nextId;
				nextId = idx.getValueid();
				countNum = 0;
			}
			
			// only new values are written, except for word search where all are written
			if (idx.getValueid() != 0 && searchType != 'w')
				continue;
			// Each selected entry is handed to writeSQL_COUNT with the target file, then cleared.
			idx.writeSQL_COUNT( searchType, fileCNT);
			idx.clear();
		}
		
		for (int i=0 ; i<clearCOUNT.size() ; i++) {
			FileOperator.writeToFile(clearCOUNT.get(i) + "\n", fileCNT, true);
		}
		
		Logger.getLogger(getClass()).info("END writing SQL " + cntTableName);
		// Clearing here means that calling saveToSQLIDX next would find an empty map.
		indexDisplayKey.clear();
	}

	/**
	 * Unlike saveToSQL, this writes every entry, including new values whose VALUEID is still 0.
	 */
	public void saveToSQLIDX(File fileIDX)
	{
		String idxTableName = AccesspointOperator.getIdxTable('b', searchType);
		Logger.getLogger(getClass()).info("Begin writing SQL " + idxTableName);
		Iterator<String> keys = indexDisplayKey.keySet().iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			IDXCountRecord idx = indexDisplayKey.get(key);
			idx.writeSQL_IDX( searchType, fileIDX);
			idx.clear();
		}
		Logger.getLogger(getClass()).info("END writing SQL " + idxTableName);
		indexDisplayKey.clear();
	}
}
