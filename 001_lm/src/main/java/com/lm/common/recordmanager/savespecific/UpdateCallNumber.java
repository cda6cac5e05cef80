/*
 * Assigns call-number groups (CALLGRPID) to bibliographic records in BIBBASE and to items in ITEM
 * by finding the CALLGROUP row whose normalized range NCALL_FROM..NCALL_TO contains the record's
 * normalized call number. Group "-1" means a call number matched no range, and "-2" means the
 * record has no call number; an item with an empty call number takes its bibliography's group
 * instead. updateItemCallGrp handles one item, and updateBibCallUnknownGroup handles one
 * bibliography and its items, writing the bibliography through updateBibCallKnownGroup.
 * reGroupCallNum recomputes a whole table in pages of 5000 rows and leaves its tallies in three
 * fields that the getters read afterwards.
 */
package com.lm.common.recordmanager.savespecific;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpdateCallNumber {

  /**
   * Records given a real group by the last reGroupCallNum run; set only when that run finishes.
   */
  private int finish = 0;

  /**
   * Records whose call number matched no range (stored as "-1") in the last reGroupCallNum run.
   */
  private int noGrp = 0;

  /**
   * Records stored as "-2" in the last reGroupCallNum run.
   */
  private int noCall = 0;

  public UpdateCallNumber() {
  }

  /**
   * Update item call number group.
   *
   * @param callNum call number need to update
   * @param id item id
   * @return 1 is success.
   * -1 is fail.
   */
  public int updateItemCallGrp(String callNum, int id) {
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    // Stays "-1" and is still written to the item when no range contains the call number.
    String call = "-1";
    try {
      if (callNum != null && !callNum.equals("")) {
        // Normalized with search type 'o' so it compares with the stored normalized bounds; quotes
        // are doubled because the value is embedded in a SQL literal.
        String temp = escapeLiteral(IndexOperator.normalize(callNum, 'o'));
        String sqlCallGrpId = "SELECT CALLGRPID FROM " + Config.getSchema()
            + ".CALLGROUP " + "WHERE NCALL_FROM <= '" + temp
            + "' AND NCALL_TO >= '" + temp + "'";

        rs = db.retrieveResultSet(sqlCallGrpId);
        // Only the first returned row is used, so if ranges overlap the database's row order
        // decides the group.
        if (rs.next()) {
          call = rs.getString("CALLGRPID");
        }
      } else {
        // An empty call number inherits the group of the item's bibliography, for example "17"
        // stays "17", while any negative group such as "-1" becomes "-2". A non-numeric group
        // makes Integer.parseInt throw, and that exception is not caught here.
        call = getBibCallNum(id);
        if (call == null || Integer.parseInt(call) < 0) {
          call = "-2";
        }
      }

      String sqlUpdate = "UPDATE " + Config.getSchema()
          + ".ITEM SET CALLGRPID  = '" + call
          + "' WHERE ITEMID = " + id;
      db.updateRecord(sqlUpdate);

    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Can't update call item group", e);
      // On a database error nothing further is written and the caller gets -1.
      return -1;
    } finally {
      db.releaseStatement(rs);
    }
    return 1;
  }

  /**
   * Reads the bibliography's tags joined with access points of search type 'l' or 'o', builds an
   * index record from the first row with an all-digit tag, and passes its id, search type and
   * display text to updateBibCallUnknownGroup. If no such row exists, the bibliography gets group
   * "-2" and an empty call number, and its items are left unchanged.
   */
  @Deprecated
  public int updateBibCallNum(int id) {
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    MarcTagDb marc = null;
    IndexUpdateRecord idx = null;
    try {

      // Sorting by TAG then SEARCH_TYPE makes the lowest tag win, with 'l' taken before 'o' for
      // the same tag.
      String sql = "SELECT B.TAG,B.ORDER,B.POSITION,B.IND1,B.IND2,B.DATA,A.SEARCH_TYPE,A.SUBFIELD_LIST FROM "
          + Config.getSchema() + ".BIBTAG B "
          + "JOIN " + Config.getSchema()
          + ".ACCESSPOINT A ON B.TAG = A.TAG "
          + "WHERE B.BIBID = " + id
          + " AND (A.SEARCH_TYPE = 'l' OR "
          + "A.SEARCH_TYPE = 'o') ORDER BY B.TAG,A.SEARCH_TYPE ASC";

      rs = db.retrieveResultSet(sql);
      while (rs.next()) {

        String tag = rs.getString("TAG");
        String order = rs.getString("ORDER");
        String position = rs.getString("POSITION");
        // charAt(0) needs non-empty indicator and search-type values; a null or empty value throws
        // and is caught below as a general error returning -1.
        char ind1 = rs.getString("IND1").charAt(0);
        char ind2 = rs.getString("IND2").charAt(0);
        String data = rs.getString("DATA");
        char type = rs.getString("SEARCH_TYPE").charAt(0);
        String subField = rs.getString("SUBFIELD_LIST");

        if (tag != null && tag.matches("\\d+")) {
          marc = MarcTagDb
              .parse(tag,
                  Integer.parseInt(order),
                  ind1,
                  ind2,
                  position,
                  data);

          idx = IndexUpdateRecord
              .createIndex(
                  'b',
                  id,
                  type,
                  tag,
                  marc.getDataExtendSpace(
                      subField, 64, type),
                  'b');

          // Only the first qualifying tag is used.
          break;

        }

      }

      if (idx != null) {
        return updateBibCallUnknownGroup(
            idx.getRecordId(),
            idx.getSearchType(), idx.getDisplay());
      } else {
        return updateBibCallKnownGroup(id, "-2", "");
      }

    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Can't update bibliography", e);
      return -1;
    } catch (Exception e) {
      Logger.getLogger(getClass()).error(
          "Error occur.", e);
      return -1;
    } finally {
      db.releaseStatement(rs);
    }
  }

  /*
   * update Call_num BIBBASE if can't find in old group
   * 1. search new group
   * 1.1 in group 
   * 1.2 no group or callgroup unassigned --> update BIBBASE = group found and call set
   * 2. update items with new group (callgroup = group and call is set)
   */
  /**
   * Update bibliography call number group
   * when a group of this call number is not found.
   *
   * @param bibid        bibliography id that want to update
   * @param searchType   search type of the new call number
   * @param callNumDisplay call number display
   * @return 1 is update success.
   * -1 is update failed
   */
  public int updateBibCallUnknownGroup(int bibid, char searchType, String callNumDisplay) {
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    // Stays "-1" when no range contains the value.
    String foundGroup = "-1";

    try {
      //---search group-----------------------
      if (!callNumDisplay.equals("")) {
        // Normalized with the call number's own search type, not a fixed 'o' as in
        // updateItemCallGrp.
        String valueForSorting = escapeLiteral(IndexOperator.normalize(callNumDisplay, searchType));
        String sqlCallGrpId = "SELECT CALLGRPID FROM " + Config.getSchema()
            + ".CALLGROUP " + "WHERE NCALL_FROM <= '" + valueForSorting
            + "' AND NCALL_TO >= '" + valueForSorting + "'";

        rs = db.retrieveResultSet(sqlCallGrpId);
        // Every matching row is read, so when ranges overlap the last returned row wins.
        while (rs.next()) {
          foundGroup = rs.getString("CALLGRPID");
        }
        // Released here because rs is reused for the item query below, and the finally block
        // releases only the final value.
        db.releaseStatement(rs); // release the last opened statement.
        
      } else {
        foundGroup = "-2";
      }
      
      //--- update bibbase -----------
      if (updateBibCallKnownGroup(bibid, foundGroup, callNumDisplay) < 0) {
        return -1;
      }
     
      //--- update items  ------------------------
      String itemGrp = "-2";
      String sqlCallnum = "SELECT ITEMID,CALL_NUM FROM " + Config.getSchema()
          + ".ITEM WHERE BIBID = " + bibid;
      rs = db.retrieveResultSet(sqlCallnum);
      while (rs.next()) {
        String itemId = rs.getString("ITEMID");
        String itemCall = rs.getString("CALL_NUM");
        // Items with their own call number keep their group; only items with an empty call number
        // inherit. For example, foundGroup "12" gives those items "12", and "-1" gives them "-2".
        if (!itemCall.equals("")) {
          continue;
        }
        if (itemCall.equals("")) {
          if (foundGroup != null) {
            itemGrp = foundGroup;
            if (Integer.parseInt(foundGroup) < 0) {
              itemGrp = "-2";
            }
          }
        }
        String sq = "UPDATE " + Config.getSchema()
            + ".ITEM SET CALLGRPID  = '" + itemGrp
            + "' WHERE ITEMID = " + itemId;
        db.updateRecord(sq);
      }
      return 1;
    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Update bibliography in unknow group case is fail", e);
      return -1;
    } finally {
      db.releaseStatement(rs);
    }
  }

  /**
   * Update bibliography call number
   * if a group of this call number are found
   *
   * @param id          bibliography id that want to update
   * @param callGrpName call number group
   * @param callNum     call number
   * @return 1 is update success.
   * -1 is update failed
   */
  private int updateBibCallKnownGroup(int id, String callGrpName,
                                            String callNum) {
    // callGrpName is inserted without quotes, so it must be numeric text such as "12" or "-2";
    // callNum is quoted and escaped.
    DbParam db = DbConfig.getInstance();
    try {
      String sql = "UPDATE " + Config.getSchema()
          + ".BIBBASE SET CALLGRPID  = " + callGrpName + ",CALL_NUM = '"
          + escapeLiteral(callNum) + "' WHERE BIBID = " + id;
      db.updateRecord(sql);

    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Update bibliography in know group case is fail", e);
      return -1;
    }
    return 1;
  }

  /**
   * Get bibliography call number group by item id.
   *
   * @param itemId item id that want to get
   * @return call number group
   */
  private String getBibCallNum(int itemId) {
    // Returned unchanged as "-1" when the item has no joined bibliography row or the query fails;
    // if several rows come back, the last one wins.
    String call = "-1";
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    try {
      rs = db.retrieveResultSet("SELECT B.CALLGRPID FROM "
          + Config.getSchema() + ".BIBBASE B " + "JOIN "
          + Config.getSchema() + ".ITEM I "
          + "ON B.BIBID = I.BIBID WHERE I.ITEMID = " + itemId);
      while (rs.next()) {
        call = rs.getString("CALLGRPID");
      }
    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Can't get bibliography call number", e);
    } finally {
      db.releaseStatement(rs);
    }
    return call;
  }

  /**
   * Regroup all call number group
   */
  public void reGroupCallNum(char recordType) {
    DbParam db = DbConfig.getInstance();
    int num = 0;
    int count = 0;
    ResultSet rs = null;
    try {
      // Only groups with a non-empty DESCRIPTION take part; this count sizes the three parallel
      // arrays filled below.
      String sqlCount = "SELECT COUNT(CALLGRPID) AS NUM FROM "
          + Config.getSchema()
          + ".CALLGROUP WHERE LENGTH(DESCRIPTION) != 0";
      rs = db.retrieveResultSet(sqlCount);
      while (rs.next()) {
        num = Integer.parseInt(rs.getString("NUM"));
      }
      db.releaseStatement(rs);

      String[] callGrp = new String[num];
      String[] callFrom = new String[num];
      String[] callTo = new String[num];

      // Ordering by CALLGRPID fixes the array order, so when ranges overlap the lowest-ordered
      // matching group wins in the loops below.
      String sqlCallGroup = "SELECT CALLGRPID,NCALL_FROM,NCALL_TO FROM "
          + Config.getSchema()
          + ".CALLGROUP WHERE LENGTH(DESCRIPTION) != 0 ORDER BY CALLGRPID";
      rs = db.retrieveResultSet(sqlCallGroup);
      while (rs.next()) {
        callGrp[count] = rs.getString("CALLGRPID");
        callFrom[count] = rs.getString("NCALL_FROM");
        callTo[count] = rs.getString("NCALL_TO");
        count++;
      }
      db.releaseStatement(rs);

      if (recordType == 'b') {
        int noGroup;
        int rows;
        int round;
        int noCall;
        int finish;
        // A keyset cursor: each page selects keys greater than the last key seen. It is placed
        // unquoted in the SQL, so it compares as the number 0.
        String bibId = "0000000";
        String sqlCountBib = "SELECT COUNT(BIBID) AS COUNT FROM "
            + Config.getSchema()
            + ".BIBBASE WHERE BIBID > " + bibId;
        rs = db.retrieveResultSet(sqlCountBib);
        rows = 0;
        round = 0;
        noCall = 0;
        noGroup = 0;
        finish = 0;
        if (rs.next()) {
          rows = Integer.parseInt(rs.getString("COUNT"));
        }
        db.releaseStatement(rs);
        // Pages repeat until the processed count reaches the count taken at the start; for
        // example, 12000 rows give pages of 5000, 5000 and 2000. The batchStart check stops the
        // loop if a page returns no rows, for instance when rows were deleted during the run.
        while (rows != round) {
          int batchStart = round;
          String sqlBibCallNum = "SELECT BIBID,CALL_NUM FROM "
              + Config.getSchema() + ".BIBBASE "
              + "WHERE BIBID > "
              +
              bibId
              +
              " ORDER BY BIBID ASC FETCH FIRST 5000 ROWS ONLY";
          rs = db.retrieveResultSet(sqlBibCallNum);
          while (rs.next()) {
            String grp = "-1";
            bibId = rs.getString("BIBID");
            String callNum = rs.getString("CALL_NUM");
            // CALL_NUM must be non-null, because equals is called on it directly.
            if (!callNum.equals("")) {
              String temp = IndexOperator
                  .normalizeCallNumber(callNum);
              // The bounds are compared case-insensitively with the normalized value, and the
              // first range in array order that contains it wins.
              for (int i = 0; i < callGrp.length; i++) {
                if (callFrom[i].compareToIgnoreCase(temp) <= 0
                    && callTo[i].compareToIgnoreCase(temp) >= 0) {
                  grp = callGrp[i];
                  break;
                }
              }
            } else {
              grp = "-2";
            }
            // Each processed row adds to exactly one of the three tallies.
            if (grp.equals("-1")) {
              noGroup++;
            } else if (grp.equals("-2")) {
              noCall++;
            } else {
              finish++;
            }
            String s = "UPDATE "
                + Config.getSchema()
                +
                ".BIBBASE SET CALLGRPID = '"
                + grp
                +
                "' WHERE BIBID = "
                + bibId;
            db.updateRecord(s);
            round++;
          }
          db.releaseStatement(rs);
          // Each page is committed on its own, so an error partway through leaves earlier pages
          // saved.
          db.commit();
          if (round == batchStart) {
            break;
          }
        }
        // The local tallies are copied to the fields only after every page; an SQLException before
        // this leaves the fields from the previous run.
        setNoGrp(noGroup);
        setNoCall(noCall);
        setFinish(finish);
        db.releaseStatement(rs);
      } else if (recordType == 'i') {
        String sqlItemCallnum;
        int noGroup;
        int rows;
        int round;
        int noCall;
        int finish;
        String itemId = "0000000";
        sqlItemCallnum = "SELECT COUNT(ITEMID) AS COUNT FROM "
            + Config.getSchema()
            + ".ITEM WHERE ITEMID > "
            +
            itemId;
        rs = db.retrieveResultSet(sqlItemCallnum);
        rows = 0;
        round = 0;
        noCall = 0;
        noGroup = 0;
        finish = 0;
        if (rs.next()) {
          rows = Integer.parseInt(rs.getString("COUNT"));
        }
        db.releaseStatement(rs);
        while (rows != round) {
          int batchStart = round;
          // The LEFT JOIN keeps items with no matching bibliography; for those, CALLGRPID comes
          // back null.
          String sqlBibItemCallnum = "SELECT I.ITEMID,I.CALL_NUM,B.CALLGRPID FROM "
              + Config.getSchema() + ".ITEM I " + "LEFT JOIN "
              + Config.getSchema() + ".BIBBASE B "
              + "ON I.BIBID = B.BIBID " + "WHERE I.ITEMID > "
              +
              itemId
              +
              " ORDER BY I.ITEMID ASC FETCH FIRST 5000 ROWS ONLY";
          rs = db.retrieveResultSet(sqlBibItemCallnum);
          while (rs.next()) {
            String grp = "-1";
            itemId = rs.getString("ITEMID");
            String callNum = rs.getString("CALL_NUM");
            String bibGrp = rs.getString("CALLGRPID");
            // Normalization runs before the emptiness check, so empty call numbers are normalized
            // too; a null CALL_NUM would fail here.
            String temp = IndexOperator
                .normalizeCallNumber(callNum);
            if (!callNum.equals("")) {
              for (int i = 0; i < callGrp.length; i++) {
                if (callFrom[i].compareToIgnoreCase(temp) <= 0
                    && callTo[i].compareToIgnoreCase(temp) >= 0) {
                  grp = callGrp[i];
                  break;
                }
              }
            } else if (bibGrp != null) {
              grp = bibGrp;
              if (Integer.parseInt(bibGrp) < 0) {
                grp = "-2";
              }
            }

            if (grp.equals("-1")) {
              noGroup++;
            } else if (grp.equals("-2")) {
              noCall++;
            } else {
              finish++;
            }
            String s = "UPDATE "
                + Config.getSchema()
                +
                ".ITEM SET CALLGRPID = '"
                + grp
                +
                "' WHERE ITEMID = "
                + itemId;
            db.updateRecord(s);
            round++;
          }
          db.releaseStatement(rs);
          // Committed per page, as in the bibliography branch.
          db.commit();
          if (round == batchStart) {
            break;
          }
        }
        setNoGrp(noGroup);
        setNoCall(noCall);
        setFinish(finish);
      }


    } catch (SQLException e) {
      Logger.getLogger(getClass()).error(
          "Can't group recallnumber ", e);
    } finally {
      db.releaseStatement(rs);
    }
  }

  /**
   * Get the number of card that unable to identify group.
   *
   * @return number of card that unable to identify group.
   */
  public int getNoGrp() {
    return noGrp;
  }

  /**
   * Overwritten with the latest tally at the end of each reGroupCallNum run that reaches its final
   * step.
   */
  public void setNoGrp(int noGrp) {
    this.noGrp = noGrp;
  }

  /**
   * Get the number of card that have no call number.
   *
   * @return number of card that have no call number.
   */
  public int getNoCall() {
    return noCall;
  }

  public void setNoCall(int noCall) {
    this.noCall = noCall;
  }

  /**
   * Get number of success card.
   *
   * @return number of success card.
   */
  public int getFinish() {
    return finish;
  }

  public void setFinish(int finish) {
    this.finish = finish;
  }

  /**
   * Escape a value for use inside a single-quoted SQL string literal.
   */
  private static String escapeLiteral(String value) {
    // Doubles each single quote, so A'B becomes A''B; null is returned as null.
    return value == null ? null : value.replace("'", "''");
  }

}
