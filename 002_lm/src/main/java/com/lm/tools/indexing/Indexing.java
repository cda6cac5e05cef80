/*
 * Compares the index rows stored for one catalogue record with the rows derived from its MARC data
 * fields, and rewrites them when they differ. The constructor prepares one lookup query for each
 * pair of record type and search type. loadIndex runs those queries to collect the stored rows,
 * prepareNewIndex builds the derived rows through the access-point rules, and sameIndex decides
 * whether a rewrite is needed. reindex then deletes the stored rows, refreshes the counts of the
 * old values, sets the record title, inserts the new rows with fresh counts, and commits or rolls
 * back through DbConfig.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.Tag008;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.StatementCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class Indexing {
	/**
	 * Each key is the record type followed by the search type, such as "bt" for titles of type b
	 * records or "as" for subjects of type a records. loadIndex builds its keys the same way. Type
	 * a records have no t, i or w statement, so those lookups give empty lists.
	 */
	private final HashMap<String, PreparedStatement> sqlIdxMap = new HashMap<String, PreparedStatement>();
	private DbParam db;
	
	public Indexing() throws SQLException {
		super();
		db = DbConfig.getInstance();
		if (sqlIdxMap.size() == 0) {
			// The t, i and w queries filter on bibid only, so they exist just for record type b.
			// The word query selects an empty DISPLAY and a COUNT of 0, which matches the blank
			// display and zero count that prepareNewIndex gives derived word entries.
			sqlIdxMap.put("bt", db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXTITLE idx join ").append(Config.getSchema()).append(".COUNTTITLE cnt on idx.VALUEID = cnt.valueid where bibid = ?").toString()));
			sqlIdxMap.put("bi", db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXISN idx join ").append(Config.getSchema()).append(".COUNTISN cnt on idx.VALUEID = cnt.valueid where bibid = ?").toString()));
			sqlIdxMap.put("bw", db.prepareStatement(new StringBuilder("select idx.*,'' DISPLAY,cnt.value,0 COUNT from ").append(Config.getSchema()).append(".IDXWORD idx join ").append(Config.getSchema()).append(".COUNTWORD cnt on idx.VALUEID = cnt.valueid where bibid = ?").toString()));
			
			// For each of the two record types, six queries are added: a, l, d, n, o and s. The
			// record type is written into the SQL text, and the id is the only parameter.
			final char[] recType = {'a','b'};
			for (int i = 0; i < recType.length; i++) {
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('a').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXAUTHOR idx join ").append(Config.getSchema()).append(".COUNTAUTHOR cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('l').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXLCCALL idx join ").append(Config.getSchema()).append(".COUNTLCCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('d').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXDDCALL idx join ").append(Config.getSchema()).append(".COUNTDDCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('n').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXNLMCALL idx join ").append(Config.getSchema()).append(".COUNTNLMCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('o').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXOTCALL idx join ").append(Config.getSchema()).append(".COUNTOTCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
				sqlIdxMap.put(new StringBuilder(String.valueOf(recType[i])).append('s').toString(), db.prepareStatement(new StringBuilder("select idx.*,cnt.display,cnt.value,cnt.count from ").append(Config.getSchema()).append(".IDXSUBJECT idx join ").append(Config.getSchema()).append(".COUNTSUBJECT cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '").append(recType[i]).append("' and id = ?").toString()));
			}
		}
	}
	
	/**
	 * Returns an empty list when no statement exists for the key, and null when the query throws;
	 * reindex treats null as failure. Each row becomes an entry that carries its stored value id
	 * and count.
	 */
	private ArrayList<IndexingRecord> loadIndex(final char searchType, final char recType, final int recordId) {
		final ArrayList<IndexingRecord> data = new ArrayList<IndexingRecord>();
		try {
			PreparedStatement st = sqlIdxMap.get(new StringBuilder(String.valueOf(recType)).append(searchType).toString());
			if (st == null) return data;
			st.setInt(1, recordId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				IndexingRecord item = new IndexingRecord(recType, recordId, searchType, rs.getString("TAG"), rs.getString("VALUE"), rs.getString("DISPLAY"), rs.getInt("COUNT"));
				item.setValueId(rs.getInt("VALUEID"));
				data.add(item);
			}
			return data;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Starts with an empty list for every search type from AccesspointOperator, so callers can
	 * fetch any of these keys without a null check. Each data field is matched against the access
	 * points for the record type and its tag. Every access point that yields an update adds one
	 * entry under its search type, with count 0 and no value id set.
	 */
	private HashMap<String, ArrayList<IndexingRecord>> prepareNewIndex(final LMRecord lmRecord) {
		HashMap<String, ArrayList<IndexingRecord>> newIndex = new HashMap<String, ArrayList<IndexingRecord>>();
		final char[] searchTypeAll = AccesspointOperator.getAccessPointSearchType();
		for (int i = 0; i < searchTypeAll.length; i++) {
			newIndex.put(String.valueOf(searchTypeAll[i]), new ArrayList<IndexingRecord>());
		}
		
		final Record marc = lmRecord.getMarcField().getRecord();
		// The 008 field is parsed once and passed to every prepareIdxUpdate call.
		final Tag008 tag008 = new Tag008(marc.getVariableField("008"));
		final ArrayList<VariableField> vars = new ArrayList<VariableField>();
		vars.addAll(marc.getVariableFields());

		for (int i = 0; i < vars.size(); i++) {
			final VariableField var = vars.get(i);
			// Control fields are skipped; only data fields produce index entries.
			if ((var instanceof DataField)) {
				final DataField df = (DataField) var;
				final AccesspointRecord[] acps = AccesspointOperator.getAccesspoint(lmRecord.getRecordType(), df.getTag());
				for (int j = 0; j < acps.length; j++) {
					final IndexUpdateRecord idxUpdate = RecordOperator.prepareIdxUpdate(acps[j], lmRecord.getRecordId(), df, tag008);
					if (idxUpdate != null) {
						IndexingRecord item;
						// Word entries get a blank display, like the rows returned by the stored
						// word query.
						if (acps[j].getSearchType() == 'w')
							item = new IndexingRecord(lmRecord.getRecordType(), lmRecord.getRecordId(), idxUpdate.getRectype(), idxUpdate.getTag(), idxUpdate.getValue(), "", 0);
						else
							item = new IndexingRecord(lmRecord.getRecordType(), lmRecord.getRecordId(), idxUpdate.getRectype(), idxUpdate.getTag(), idxUpdate.getValue(), idxUpdate.getDisplay(), 0);
						newIndex.get(String.valueOf(acps[j].getSearchType())).add(item);
					}
				}
			}
		}
		return newIndex;
	}
	
	/**
	 * Rebuilds the index of one record only when the stored entries differ from the derived ones.
	 * Returns true if nothing changed or the rewrite committed. Returns false if the record did
	 * not load, an insert found no value id, or SQL failed. A false return skips the commit and
	 * rolls back what the rewrite had done.
	 */
	public boolean reindex(final char recordType, final int recordId) {
		HashMap<String, ArrayList<IndexingRecord>> newMap = new HashMap<String, ArrayList<IndexingRecord>>();
		HashMap<String, ArrayList<IndexingRecord>> oldMap = new HashMap<String, ArrayList<IndexingRecord>>();
		final LMRecord lmRecord = LMRecordFactory.createLMRecord(recordType);
		lmRecord.setRecordId(recordId);
		// Any result other than exactly one loaded record ends the method before anything is
		// changed.
		if (RecordOperator.loadRecord(lmRecord) != 1) return false;
		newMap = prepareNewIndex(lmRecord);
		
		// Only the keys of newMap are looked up, so oldMap gets the same key set. sameIndex relies
		// on this when it reads the new list for each old key.
		Iterator<String> mapKey = newMap.keySet().iterator();
		while (mapKey.hasNext()) {
			String key = mapKey.next();
			ArrayList<IndexingRecord> oldList = loadIndex(key.charAt(0), recordType, recordId);
			if (oldList == null) return false;
			oldMap.put(key, oldList);
		}
		// An unchanged index returns true without any commit.
		if (sameIndex(oldMap, newMap)) return true;
		
		Logger.getLogger(getClass()).debug(new StringBuilder("Found diff ").append(recordId).toString());
		
		// step records the last stage reached. It is used only in the error log when SQL fails.
		int step = 0;
		try {
			IndexOperator.deleteIndexForRecord(recordType, recordId);
			step = 1;

			// Each of these keys must be among the search types from AccesspointOperator, because
			// a missing list would throw NullPointerException inside updateCountAfterDelete.
			updateCountAfterDelete(recordType, 't', oldMap.get("t"));
			step = 2;
			updateCountAfterDelete(recordType, 'i', oldMap.get("i"));
			step = 3;
			updateCountAfterDelete(recordType, 'w', oldMap.get("w"));
			step = 4;
			updateCountAfterDelete(recordType, 'a', oldMap.get("a"));
			step = 5;
			updateCountAfterDelete(recordType, 'l', oldMap.get("l"));
			step = 6;
			updateCountAfterDelete(recordType, 'o', oldMap.get("o"));
			step = 7;
			updateCountAfterDelete(recordType, 's', oldMap.get("s"));
			// deleteIndexForRecord leaves the Dewey rows, so the stored ones are deleted here
			for (int i = 0; i < oldMap.get("d").size(); i++)
				StatementCache.deleteIdxSet(recordType, 'd', oldMap.get("d").get(i).getValueId(), recordId, oldMap.get("d").get(i).getTag(), recordType).executeUpdate();
			updateCountAfterDelete(recordType, 'd', oldMap.get("d"));
			step = 8;
				
			// The title comes from the first derived 245 title entry. Each single quote is
			// doubled. For example, O'Brien becomes O''Brien.
			String title = null;
			for (int i = 0; i < newMap.get("t").size(); i++) {
				IndexingRecord item = newMap.get("t").get(i);
				if (item.getTag().equals("245")) {
					title = item.getDisplay();
					break;
				}
			}
			// With no 245 title entry, the stored title is left as it is.
			if (title != null)
				DbConfig.getInstance().updateRecord(new StringBuilder("UPDATE ").append(Config.getSchema()).append(".BIBBASE").append(" SET TITLE = '").append(title.replace("'", "''")).append("'").append(" WHERE BIBID = ").append(recordId).toString());

			step = 9;
			// Inserts run in a fixed order: t, i, w, a, l, o, s, then d. A false from any of them
			// stops the rest, rolls back through DbConfig and returns false.
			if (!insertIndex(recordType, 't', recordId, newMap.get("t"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 10;
			if (!insertIndex(recordType, 'i', recordId, newMap.get("i"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 11;
			if (!insertIndex(recordType, 'w', recordId, newMap.get("w"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 11;
			if (!insertIndex(recordType, 'a', recordId, newMap.get("a"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 12;
			if (!insertIndex(recordType, 'l', recordId, newMap.get("l"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 13;
			if (!insertIndex(recordType, 'o', recordId, newMap.get("o"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 14;
			if (!insertIndex(recordType, 's', recordId, newMap.get("s"))) {
				DbConfig.getInstance().rollback();
				return false;
			}
			if (!insertIndex(recordType, 'd', recordId, newMap.get("d"))) {
				DbConfig.getInstance().rollback();
				return false;
			}

			step = 15;
			// A single commit at the end follows every delete, count update, title update and
			// insert above.
			DbConfig.getInstance().commit();
			return true;
		} catch (SQLException e) {
			// Any SQLException from the stages above lands here. A NumberFormatException declared
			// by the helpers is not caught here, so it leaves the method without this rollback.
			Logger.getLogger(getClass()).error(new StringBuilder("Process until step ").append(step).toString(), e);
			DbConfig.getInstance().rollback();
			return false;
		}
	}


	/**
	 * For each stored entry of one search type, asks StatementCache to update the count of its
	 * value. Entries with value id -1 or 156469 are skipped, and insertIndex also skips 156469.
	 */
	private void updateCountAfterDelete(char recordType, char searchType, ArrayList<IndexingRecord> indexToUpdate) throws NumberFormatException, SQLException {
		for (int i = 0; i < indexToUpdate.size(); i++) {
			IndexingRecord item = indexToUpdate.get(i);
			if (item.getValueId() != -1 && item.getValueId() != 156469)
				StatementCache.updateCount(recordType, searchType, item.getValueId());
		}
	}


	private boolean insertIndex(char recordType, char searchType, int recordId, ArrayList<IndexingRecord> indexToInsert) throws NumberFormatException, SQLException {
		for (int i = 0; i < indexToInsert.size(); i++) {
			IndexingRecord data = indexToInsert.get(i);
			// A result of -1 means there is no count row for this value and display.
			// insertCountSet then creates one, and its result set supplies the new VALUEID. An
			// empty result returns false, and reindex then rolls back.
			int valueid = IndexOperator.selectValueId(searchType, recordType, data.getValue(), data.getDisplay());
			if (valueid == -1) {
				ResultSet rs = StatementCache.insertCountSet(recordType, searchType, data.getValue(), data.getDisplay()).executeQuery();
				if (!rs.next()) return false;
				else valueid = rs.getInt("VALUEID");
			}
			// Each entry gets one index row that links this record to its value id, whether that
			// id was found or just created.
			StatementCache.insertIdxSet(recordType, searchType, valueid, recordId, data.getTag(), recordType).executeUpdate();
			if (valueid != 156469) // Skip count update for electronic books
				try {
					StatementCache.updateCount(recordType, searchType, valueid);
				} catch (SQLException e) {
					// For the subject "electronic books", error code -413 is logged and the loop
					// continues. Any other error is rethrown.
					if (searchType == 's' && data.getValue().equals("electronic books") && e.getErrorCode() == -413)
						Logger.getLogger(getClass()).error(new StringBuilder("Wrong update count for s").append(valueid).toString());
					else
						throw e;
				} // end try
			else
				Logger.getLogger(getClass()).debug("Skip electronic books");
		} // end for
		return true;
	}

	/**
	 * Returns false when a list size differs or when an old entry has no match in the new list
	 * under the same key. Matching is checked only from old to new and may reuse a new entry. For
	 * example, old [x, x] against new [x, y] has equal sizes, and x is found at position 0 both
	 * times, so the result is true.
	 */
	private boolean sameIndex(HashMap<String, ArrayList<IndexingRecord>> oldIndex, HashMap<String, ArrayList<IndexingRecord>> newIndex) {
		Iterator<String> key = oldIndex.keySet().iterator();
		while (key.hasNext()) {
			String strKey = key.next();
			ArrayList<IndexingRecord> oldList = oldIndex.get(strKey);
			ArrayList<IndexingRecord> newList = newIndex.get(strKey);
			if (oldList.size() != newList.size()) return false;
			for (int i = 0; i < oldList.size(); i++) {
				int indexFound = indexOf(oldList.get(i), newList);
				if (indexFound == -1) return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the first position whose value equals the given entry's value, or whose non-empty
	 * display equals its display; otherwise -1. For example, entries with different values but the
	 * same display "Smith, J." match. An empty display in the list never matches, so word entries
	 * match by value alone.
	 */
	private int indexOf(IndexingRecord specific, ArrayList<IndexingRecord> list) {
		for (int i = 0; i < list.size(); i++) {
			IndexingRecord finding = list.get(i);
			if (finding.getValue().equals(specific.getValue()))
				return i;
			if (finding.getDisplay().length() > 0 && finding.getDisplay().equals(specific.getDisplay()))
				return i;
		}
		return -1;
	}
}
