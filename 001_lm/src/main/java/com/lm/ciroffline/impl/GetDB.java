/*
 * Resolves barcodes and ids to numeric keys with direct SQL against the configured schema. The
 * public methods map a barcode or item id onto one of two private helpers, choosing which column
 * and table to query. Each query releases its result set in finally. The single-value lookups
 * return 0 when nothing matches and rethrow SQLException as IllegalStateException.
 */
package com.lm.ciroffline.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class GetDB {

  public GetDB() {
  }

  public static int getItemID(String item) {
    return getID(item, "itemid", "item");
  }
  
  public static int getPtnID(String ptn) {
    return getID(ptn, "ptnid", "patron");
  }
  
  /**
   * Reads the ptnid column of the item table, matched by the item's barcode.
   */
  public static int getPtnIDfromItem(String ptn) {
    return getID(ptn, "ptnid", "item");
  }
  
  private static int getID(String barcode, String id, String table) {
    int getID = 0;
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;

    try {
      // escape quotes so the barcode stays inside the SQL literal
      String sql = new StringBuilder("SELECT ").append("DISTINCT ").append(id).append(" FROM ").append(Config.getSchema()).append(".").append(table).append(" WHERE BARCODE = '").append(String.valueOf(barcode).replace("'", "''")).append("'").toString();
      rs = db.retrieveResultSet(sql);
      // The loop keeps the last row read, so with several distinct ids the result depends on row
      // order.
      while(rs.next()) {
        getID = Integer.parseInt(rs.getString(id));
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      db.releaseStatement(rs);
    }
    return getID;
  }
  
  public static int getCircID(int itemID) {
    return getCirctranID(itemID, "circid");
  }
  
  private static int getCirctranID(int itemID, String id) {
    int circtranID = 0;
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;

    try {
      // The int item id is written inside quotes, so it is compared as a string literal.
      String sql = new StringBuilder("SELECT ").append("DISTINCT ").append(id).append(" FROM ").append(Config.getSchema()).append(".circtran WHERE itemid = '").append(itemID).append("'").toString();
      rs = db.retrieveResultSet(sql);
      while(rs.next()) {
        circtranID = Integer.parseInt(rs.getString(id));
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      db.releaseStatement(rs);
    }
    return circtranID;
  }
  
  /**
   * Returns the ids of the patron's CIRCTRAN rows with status 'r', sized by a count query run
   * first.
   */
  public static int[] getReserveCircID(int ptnID) {
    String id = "CIRCID";
    int i = 0;
    int num = 0;
    
    //get data count
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    
    try {
      String sq = new StringBuilder("SELECT ").append("COUNT(").append(id).append(") AS NUM").append(" FROM ").append(Config.getSchema()).append(".circtran WHERE ptnid = '").append(ptnID).append("' AND status = 'r'").toString();
      rs = db.retrieveResultSet(sq);
      while(rs.next()) {
        num = Integer.parseInt(rs.getString("NUM"));
      }
    } catch (SQLException e) {
      // A failed count leaves num at 0; the second query can still fill the array by growing it.
      e.printStackTrace();
    } finally {
      db.releaseStatement(rs);      
    }
    
    int[] circID = new int[num];
    
    //insert data circid in a array
    try {
      String sql = new StringBuilder("SELECT ").append(id).append(" FROM ").append(Config.getSchema()).append(".circtran WHERE ptnid = '").append(ptnID).append("' AND status = 'r'").toString();
      rs = db.retrieveResultSet(sql);
      while(rs.next()) {
        // Grows the array by one slot when more rows arrive than the count reported, for example
        // rows added between the two queries.
        if (i >= circID.length) {
          circID = Arrays.copyOf(circID, i + 1);
        }
        // A null CIRCID leaves 0 in that slot but still uses it up.
        if (rs.getString(id) != null) {
          circID[i] = Integer.parseInt(rs.getString(id));
        }
        i++;
      }
      // Trims to the rows actually read, so a count of 3 with 2 rows returned gives a 2-element
      // array.
      return Arrays.copyOf(circID, i);
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      db.releaseStatement(rs);
    }
    // Reached only when the second query fails, returning the count-sized array filled with zeros.
    return circID;
  }
  
}
