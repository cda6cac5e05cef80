/*
 * Builds and hands out reusable JDBC prepared statements that keep a catalog database's count,
 * index and tag tables in step. initial() runs once, prepares every statement for the record types
 * 'a', 'b' and 'h' and each access-point search type, and stores them in a shared static map under
 * a key made of an operation letter, the type characters and the table name. The public set
 * methods look a statement up through a private key builder, clear its old parameters, bind new
 * ones and return it for the caller to execute.
 */
package com.lm.common.recordmanager;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.DbNaming;
import com.lm.common.record.TagUpdateInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * All state is static and shared, so initial() must run before any other method, and each returned
 * statement is the one cached object for its key.
 */
public class StatementCache {

  /**
   * Keys join an operation letter (s, i, u or d), the record type, the search type for count and
   * index tables only, and the table name, for example "s" + "as" + countTable for record type 'a'
   * and search type 's'.
   */
  private static HashMap<String, PreparedStatement> map;
  /**
   * Prepared only when the MARC table check in initial() succeeds, and otherwise left null.
   */
  private static PreparedStatement sql_LOGISO2709;

  /**
   * Each call replaces the map, so statements prepared earlier are no longer reachable through
   * this class.
   */
  public static void initial() 
    throws SQLException {
    map = new HashMap<String, PreparedStatement>();
    DbParam db = DbConfig.getInstance();

    // Check MARC table exist before init sql_LOGISO2709
    ResultSet rs = db.retrieveResultSet("select count(NAME) from sysibm.systables where CREATOR = 'LMINST' and type = 'T' and NAME = 'MARC'");
    // The query returns one count, and getBoolean reads a count of 1 as true and 0 as false, which
    // sets whether ISO2709 logging is on.
    if (rs.next()) {
      Config.setLog_ISO2709(rs.getBoolean(1));
    }
    db.releaseStatement(rs);
    // Preparing the insert against a MARC table that does not exist would fail, so the check above
    // must come first.
    if (Config.isLog_ISO2709()) {
      sql_LOGISO2709 = db.prepareStatement("INSERT INTO " + Config.getSchema() + ".MARC(BIBID,REVISION,ISO2709) VALUES(?,?,?)");
    }

    // Only these three record types get statements; a set method called with any other type finds
    // nothing in the map.
    char[] recordTypes = new char[] {'a', 'b', 'h'};
    char[] searchTypes = AccesspointOperator.getAccessPointSearchType();

    for (int r = 0; r < recordTypes.length; r++) {
      for (int s = 0; s < searchTypes.length; s++) {
        // Update Count Table
        String countTable = AccesspointOperator.getCountTable(recordTypes[r], searchTypes[s]);
        // Using char plus String forces string concatenation, so 'a' and 's' give "as" and not a
        // sum of char codes.
        String initKey = recordTypes[r] + String.valueOf(searchTypes[s]);
        // Free-search tables have no DISPLAY or COUNT, so their select matches on VALUE and their
        // insert binds only one parameter.
        if (searchTypes[s] == 'w') {
          // Free-search count table only has VALUEID and VALUE. No display.
          map.put("s" + initKey + countTable, db.prepareStatement("SELECT VALUEID FROM " + Config.getSchema() + "." + countTable + " WHERE VALUE = ?"));
          map.put("i" + initKey + countTable, db.prepareStatement("SELECT VALUEID FROM NEW TABLE(INSERT INTO " + Config.getSchema() + "." + countTable + "(VALUE) VALUES(?))"));
        } else {
          map.put("s" + initKey + countTable, db.prepareStatement("SELECT VALUEID,COUNT FROM " + Config.getSchema() + "." + countTable + " WHERE DISPLAY = ?"));
          map.put("i" + initKey + countTable, db.prepareStatement("SELECT VALUEID FROM NEW TABLE(INSERT INTO " + Config.getSchema() + "." + countTable + "(VALUE,DISPLAY,COUNT) VALUES(?,?,?))"));
        }
        map.put("d" + initKey + countTable, db.prepareStatement("DELETE FROM " + Config.getSchema() + "." + countTable + " WHERE VALUEID = ?"));

        // Update Index Table
        String idxTable = AccesspointOperator.getIdxTable(recordTypes[r], searchTypes[s]);
        // General index tables hold a REC_TYPE column, so their insert and delete take four
        // parameters instead of three.
        if (AccesspointOperator.isGeneralIndexType(searchTypes[s])) {
          map.put("i" + initKey + idxTable, db.prepareStatement("INSERT INTO " + Config.getSchema() + "." + idxTable + "(VALUEID,ID,TAG,REC_TYPE) VALUES(?,?,?,?)"));
          map.put("d" + initKey + idxTable, db.prepareStatement("DELETE FROM " + Config.getSchema() + "." + idxTable + " WHERE VALUEID = ? AND ID = ? AND TAG = ? AND REC_TYPE = ?"));
        } else {
          map.put("i" + initKey + idxTable, db.prepareStatement("INSERT INTO " + Config.getSchema() + "." + idxTable + "(VALUEID,BIBID,TAG) VALUES(?,?,?)"));
          map.put("d" + initKey + idxTable, db.prepareStatement("DELETE FROM " + Config.getSchema() + "." + idxTable + " WHERE VALUEID = ? AND BIBID = ? AND TAG = ?"));
        }
      }

      // Update Tag Table
      String tagTable = RecordOperator.getTableInitial(recordTypes[r]) + "TAG";
      String idInit = RecordOperator.getIdInitial(recordTypes[r]);

      String tagColumns = DbNaming.getColumnOfTagTable(recordTypes[r]);
      // Each run of non-comma text becomes a placeholder, so columns "A,B,C" give "?,?,?", one per
      // column.
      String tagValues = tagColumns.replaceAll("[^,]+", "?");
      String tagConditionColumns = DbNaming.getConditionOfTagTable(recordTypes[r]);

      map.put("s" + recordTypes[r] + tagTable, db.prepareStatement("SELECT " + tagColumns + " FROM " + Config.getSchema() + "." + tagTable + " WHERE " + idInit + "ID = ? ORDER BY TAG,ORDER"));
      map.put("i" + recordTypes[r] + tagTable, db.prepareStatement("INSERT INTO " + Config.getSchema() + "." + tagTable + "(" + tagColumns + ")" + " VALUES(" + tagValues + ")"));
      // "A,B,C" becomes "A=?,B=?,C=?,", and the substring below drops the final comma to leave
      // "A=?,B=?,C=?".
      String tempsComma = (tagColumns + ",").replaceAll(",", "=?,");
      // Condition columns "A,B" become "A=? AND B=?", which makes the WHERE clause of the tag
      // update.
      String tempAnd = (tagConditionColumns.replaceAll(",", "=? AND ") + "=?");
      map.put("u" + recordTypes[r] + tagTable, db.prepareStatement("UPDATE " + Config.getSchema() + "." + tagTable + " SET " + tempsComma.substring(0, tempsComma.lastIndexOf(",")) + " WHERE " + tempAnd));
      map.put("d" + recordTypes[r] + tagTable, db.prepareStatement("DELETE FROM " + Config.getSchema() + "." + tagTable + " WHERE " + idInit + "ID = ? AND TAG = ? AND ORDER = ?"));
    }

    Logger.getLogger(StatementCache.class).debug("Initial statement complete.");
  }

  /**
   * Free-search types bind the value, and other types bind the display text with doubled
   * apostrophes collapsed, to match the two select forms built in initial().
   */
  public static PreparedStatement selectCountSet(char recordType, char searchType, String value, String display) 
    throws SQLException {
    PreparedStatement stmt = selectCountPrepareStatement(recordType, searchType);
    stmt.clearParameters();
    if (searchType == 'w') {
      stmt.setString(1, UTF8tool.getString(value, 3584));
    } else {
      stmt.setString(1, convertEscapedCharacter(UTF8tool.getString(display, 256)));
    }
    return stmt;
  }

  /**
   * The returned statement is a SELECT over an inserted row, so running it as a query gives the
   * new VALUEID.
   */
  public static PreparedStatement insertCountSet(char recordType, char searchType, String value, String display) 
    throws SQLException {
    PreparedStatement stmt = insertCountPrepareStatement(recordType, searchType);
    stmt.clearParameters();
    stmt.setString(1, value);
    // Non-free-search types also bind the display text and start COUNT at 0.
    if (searchType != 'w') {
      stmt.setString(2, convertEscapedCharacter(display));
      stmt.setInt(3, 0);
    }
    return stmt;
  }

  public static PreparedStatement deleteCountSet(char recordType, char searchType, int valueid) 
    throws SQLException {
    PreparedStatement stmt = deleteCountPrepareStatement(recordType, searchType);
    stmt.clearParameters();
    stmt.setInt(1, valueid);
    return stmt;
  }

  /**
   * The idxRecordType argument is bound only for general index types, since only their statements
   * have a fourth placeholder.
   */
  public static PreparedStatement insertIdxSet(char recordType, char searchType, int valueid, int id, String tag, char idxRecordType) 
    throws SQLException {
    PreparedStatement stmt = insertIdxPrepareStatement(recordType, searchType);
    stmt.clearParameters();
    stmt.setInt(1, valueid);
    stmt.setInt(2, id);
    stmt.setString(3, tag);

    if (AccesspointOperator.isGeneralIndexType(searchType)) {
      stmt.setString(4, String.valueOf(idxRecordType));
    }
    return stmt;
  }

  public static PreparedStatement deleteIdxSet(char recordType, char searchType, int valueid, int id, String tag, char idxRecordType) 
    throws SQLException {
    PreparedStatement stmt = deleteIdxPrepareStatement(recordType, searchType);
    stmt.clearParameters();
    stmt.setInt(1, valueid);
    stmt.setInt(2, id);
    stmt.setString(3, tag);
    if (AccesspointOperator.isGeneralIndexType(searchType)) {
      stmt.setString(4, String.valueOf(idxRecordType));
    }
    return stmt;
  }

  public static PreparedStatement selectTagSet(char recordType, int id) 
    throws SQLException {
    PreparedStatement stmt = selectTagPrepareStatement(recordType);
    stmt.clearParameters();
    stmt.setInt(1, id);
    return stmt;
  }

  /**
   * Parameters 1 to 6 bind id, tag, order, position and the two indicators as one-character
   * strings, so this assumes the tag table's column list starts in that order.
   */
  public static PreparedStatement insertTagSet(char recordType, int id, String tag, int order, String position, char ind1, char ind2, String data) 
    throws SQLException {
    PreparedStatement stmt = insertTagPrepareStatement(recordType);
    stmt.clearParameters();
    stmt.setInt(1, id);
    stmt.setString(2, tag);
    stmt.setInt(3, order);
    stmt.setString(4, position);
    stmt.setString(5, String.valueOf(ind1));
    stmt.setString(6, String.valueOf(ind2));

    // Every branch calls UTF8tool.getString with 3584, so the record type does not change the
    // result.
    switch (recordType) {
      case 'a':
        data = UTF8tool.getString(data, 3584);
        break;
      case 'b':
        data = UTF8tool.getString(data, 3584);
        break;
      case 'h':
        data = UTF8tool.getString(data, 3584);
        break;
      default:
        data = UTF8tool.getString(data, 3584);
        break;
    }
    stmt.setString(7, convertEscapedCharacter(data));
    return stmt;
  }

  /**
   * Binds the new values as SET parameters 1 to 7 and the old values as WHERE parameters 8 to 14,
   * so it matches only a tag table whose condition columns number seven.
   */
  @Deprecated
  public static PreparedStatement updateTagSet(char recordType, int id, String oldtag, int oldorder, String oldposition, char oldind1, char oldind2, String olddata, String newtag, int neworder, String newposition, char newind1, char newind2, String newdata) 
    throws SQLException {
    PreparedStatement stmt = updateTagPrepareStatement(recordType);
    stmt.clearParameters();
    switch (recordType) {
      case 'a':
        newdata = UTF8tool.getString(newdata, 3584);
        olddata = UTF8tool.getString(olddata, 3584);
        break;
      case 'b':
        newdata = UTF8tool.getString(newdata, 3584);
        olddata = UTF8tool.getString(olddata, 3584);
        break;
      default:
        newdata = UTF8tool.getString(newdata, 3584);
        olddata = UTF8tool.getString(olddata, 3584);
        break;
    }
    stmt.setInt(1, id);
    stmt.setString(2, newtag);
    stmt.setInt(3, neworder);
    stmt.setString(4, newposition);
    stmt.setString(5, String.valueOf(newind1));
    stmt.setString(6, String.valueOf(newind2));
    stmt.setString(7, convertEscapedCharacter(newdata));
    stmt.setInt(8, id);
    stmt.setString(9, oldtag);
    stmt.setInt(10, oldorder);
    stmt.setString(11, oldposition);
    stmt.setString(12, String.valueOf(oldind1));
    stmt.setString(13, String.valueOf(oldind2));
    stmt.setString(14, convertEscapedCharacter(olddata));
    return stmt;
  }

  /**
   * Binds the new values as SET parameters 1 to 7, then id, old tag and old order as parameters 8
   * to 10 of the WHERE clause.
   */
  public static PreparedStatement updateTagSet(char recordType, int id, TagUpdateInfo tagUpdateInfo) 
  throws SQLException {
    PreparedStatement stmt = updateTagPrepareStatement(recordType);
    stmt.clearParameters();
    String newdata = "";
    switch (recordType) {
      case 'a':
        newdata = UTF8tool.getString(tagUpdateInfo.getNewData(), 3584);
      break;
      case 'b':
        newdata = UTF8tool.getString(tagUpdateInfo.getNewData(), 3584);
      break;
      default:
        newdata = UTF8tool.getString(tagUpdateInfo.getNewData(), 3584);
      break;
    }
    stmt.setInt(1, id);
    stmt.setString(2, tagUpdateInfo.getNewTag());
    stmt.setInt(3, tagUpdateInfo.getNewOrder());
    stmt.setString(4, tagUpdateInfo.getNewPosition());
    stmt.setString(5, String.valueOf(tagUpdateInfo.getNewInd1()));
    stmt.setString(6, String.valueOf(tagUpdateInfo.getNewInd2()));
    stmt.setString(7, convertEscapedCharacter(newdata));
    stmt.setInt(8, id);
    stmt.setString(9, tagUpdateInfo.getOldTag());
    stmt.setInt(10, tagUpdateInfo.getOldOrder());
    
    return stmt;
  }
  
  /**
   * Binds id, tag and order in the order of the delete built in initial().
   */
  public static PreparedStatement deleteTagSet(char recordType, int id, String tag, int order) 
    throws SQLException {
    PreparedStatement stmt = deleteTagPrepareStatement(recordType);
    stmt.clearParameters();
    stmt.setInt(1, id);
    stmt.setString(2, tag);
    stmt.setInt(3, order);
    return stmt;
  }

  /**
   * Rebuilds the key from initial() by getting the same table name from AccesspointOperator, so a
   * pair not prepared there returns null.
   */
  private static PreparedStatement selectCountPrepareStatement(char recordType, char searchType) {
    String countTable = AccesspointOperator.getCountTable(recordType, searchType);
    return map.get("s" + recordType + String.valueOf(searchType) + countTable);
  }

  private static PreparedStatement insertCountPrepareStatement(char recordType, char searchType) {
    String countTable = AccesspointOperator.getCountTable(recordType, searchType);
    return map.get("i" + recordType + String.valueOf(searchType) + countTable);
  }

  private static PreparedStatement deleteCountPrepareStatement(char recordType, char searchType) {
    String countTable = AccesspointOperator.getCountTable(recordType, searchType);
    return map.get("d" + recordType + String.valueOf(searchType) + countTable);
  }

  private static PreparedStatement insertIdxPrepareStatement(char recordType, char searchType) {
    String idxTable = AccesspointOperator.getIdxTable(recordType, searchType);
    return map.get("i" + recordType + String.valueOf(searchType) + idxTable);
  }

  private static PreparedStatement deleteIdxPrepareStatement(char recordType, char searchType) {
    String idxTable = AccesspointOperator.getIdxTable(recordType, searchType);
    return map.get("d" + recordType + String.valueOf(searchType) + idxTable);
  }

  /**
   * The tag-table keys end with RecordOperator.getIdInitial(recordType) + "TAG", while initial()
   * stores them under a tagTable name built from getTableInitial.
   */
  private static PreparedStatement selectTagPrepareStatement(char recordType) {
    String tableInit = RecordOperator.getIdInitial(recordType);
    return map.get("s" + recordType + tableInit + "TAG");
  }

  private static PreparedStatement insertTagPrepareStatement(char recordType) {
    String tableInit = RecordOperator.getIdInitial(recordType);
    return map.get("i" + recordType + tableInit + "TAG");
  }

  private static PreparedStatement updateTagPrepareStatement(char recordType) {
    String tableInit = RecordOperator.getIdInitial(recordType);
    return map.get("u" + recordType + tableInit + "TAG");
  }

  private static PreparedStatement deleteTagPrepareStatement(char recordType) {
    String tableInit = RecordOperator.getIdInitial(recordType);
    return map.get("d" + recordType + tableInit + "TAG");
  }

  /**
   * Passes the record type and search type as one-character strings and valueid as a boxed Integer
   * to the CATIDX.UPDATECOUNT stored procedure.
   */
  public static void updateCount(char recordType, char searchType, int valueid) 
    throws SQLException {
    ArrayList spInput = new ArrayList();
    spInput.add(String.valueOf(recordType));
    spInput.add(String.valueOf(searchType));
    spInput.add(valueid);
    DbConfig.getInstance().executeSP("CATIDX.UPDATECOUNT", spInput);
  }

  /**
   * Collapses any run of apostrophes to one, so "a''b" becomes "a'b"; a null input throws
   * NullPointerException.
   */
  private static String convertEscapedCharacter(String input) {
    return input.replaceAll("'+", "'");
  }

  /**
   * Reuses the single logging statement, so the caller must run it before the next call rebinds
   * its parameters.
   */
  public static PreparedStatement getSql_LOGISO2709(int bibid, int revision, String iso2709)
  throws SQLException {
    sql_LOGISO2709.clearParameters();
    sql_LOGISO2709.setInt(1, bibid);
    sql_LOGISO2709.setInt(2, revision);
    sql_LOGISO2709.setString(3, iso2709);
    return sql_LOGISO2709;
  }
}
