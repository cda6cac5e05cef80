/*
 * Looks up one patron and gathers everything circulation needs about them into a
 * PatronCheckerRecord. checkPatron tries three keys in turn: first the numeric patron id through
 * ModelDbConnector, then the university id, then the barcode. Once a patron is found, it runs
 * three more queries on the resolved id. These load the patron's CIRCTRAN rows with status 'o',
 * all FINETRAN rows, and the patron's items joined with their bibliographic titles. A missing
 * patron or any SQLException yields null rather than a partly filled record.
 */
package com.lm.circulation.utility;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CirculationChecker {
  
  /**
   * Only the first key that is usable is tried: a non-empty univid is never followed by a barcode
   * lookup, even when the univid matches nobody.
   */
  public static PatronCheckerRecord checkPatron(int ptnid, String univid, String barcode) {
    PatronCheckerRecord patron = new PatronCheckerRecord();
    DbParam db = DbConfig.getInstance();
    String sql = "";
    ResultSet rs = null;
    try {
      String cond = null;
      // A patron found by id wins outright, and univid and barcode are then ignored.
      PatronRecord retrievePatron = ModelDbConnector.retrievePatron(ptnid);
      if (retrievePatron != null) {
        patron.getPatron().set(retrievePatron);
      } else {
        if (univid != null && univid.length() > 0) {
          // escape quotes so the value stays inside the SQL literal
          cond = univid.replace("'", "''");
          sql = new StringBuilder("SELECT ")
              .append("* FROM ").append(Config.getSchema()).append(".PATRON ")
              .append("WHERE UNIVID = '").append(cond).append("'").toString();
          rs = db.retrieveResultSet(sql);
          // When several patrons share a univid, only the first row returned is used.
          ArrayList temp = ModelInitializer.setModel(rs, PatronRecord.class);
          db.releaseStatement(rs);
          if (temp.size() > 0) {
            patron.getPatron().set((PatronRecord)temp.get(0));
          } else {
            // A univid that matches no row ends the check with null.
            return null;
          }
        } else  {
          if (barcode != null && barcode.length() > 0) {
            cond = barcode.replace("'", "''");
            sql = new StringBuilder("SELECT ")
                .append("* FROM ").append(Config.getSchema()).append(".PATRON ")
                .append("WHERE BARCODE = '").append(cond).append("'").toString();
            rs = db.retrieveResultSet(sql);
            ArrayList temp = ModelInitializer.setModel(rs, PatronRecord.class);
            db.releaseStatement(rs);
            if (temp.size() > 0) {
              patron.getPatron().set((PatronRecord)temp.get(0));
            } else {
              return null;
            }
          } else {
            // A missing ptnid with null or empty univid and barcode means there is nothing to
            // search by, so the result is null.
            return null;
          }
        }
      }
      // ptnid is reassigned to the resolved id so the later queries, and the error log, use the
      // real patron even when the lookup went through univid or barcode.
      ptnid = patron.getPatron().getPtnid();
      
      sql = new StringBuilder("SELECT ")
          .append("* FROM ").append(Config.getSchema()).append(".CIRCTRAN ")
          .append("WHERE PTNID = ").append(ptnid).append(" AND STATUS = '")
          .append("o").append("'").toString();
      rs = db.retrieveResultSet(sql);
      ArrayList temp = ModelInitializer.setModel(rs, CircTranRecord.class);
      db.releaseStatement(rs);
      // Empty results leave the holder's lists as the empty lists it was created with, so callers
      // never see null lists.
      if (temp.size() > 0) {
        patron.getCircs().addAll(temp);
      }
  
      sql = new StringBuilder("SELECT ")
          .append("* FROM ").append(Config.getSchema()).append(".FINETRAN ")
          .append("WHERE PTNID = ").append(ptnid).toString();
      rs = db.retrieveResultSet(sql);
      temp = ModelInitializer.setModel(rs, FineTranRecord.class);
      db.releaseStatement(rs);
      if (temp.size() > 0) {
        patron.getFines().addAll(temp);
      }
      
      // CASE turns a missing title into an empty string; the LEFT JOIN keeps items that have no
      // BIBBASE row.
      sql = new StringBuilder("SELECT ")
          .append("IT.*,CASE WHEN BB.TITLE IS NULL THEN '' ELSE BB.TITLE END TITLE FROM ").append(Config.getSchema()).append(".CIRCTRAN CT ")
          .append("JOIN ")
          .append(Config.getSchema()).append(".ITEM IT ON CT.ITEMID = IT.ITEMID")
          .append(" ANd CT.PTNID = ").append(ptnid)
          .append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE BB ON IT.BIBID = BB.BIBID")
          .toString();
      rs = db.retrieveResultSet(sql);
      temp = ModelInitializer.setModel(rs, ItemTitleRecord.class);
      if (temp.size() > 0) {
        patron.getItems().addAll(temp);
      }
    } catch (SQLException e) {
      Logger.getLogger(CirculationChecker.class).error(new StringBuilder("Check patron error : ptnid = ").append(ptnid).toString(), e);
      return null;
    } finally {
      // Runs on every path, including the early null returns, so the last result set is always
      // passed to releaseStatement.
      db.releaseStatement(rs);
    }
    return patron;
  }
  
}
