/*
 * Writes a record's changes to the database tables and works out the index and authority updates
 * those changes imply, as static helpers used by RecordOperator. computeAccesspoint and
 * prepareAccesspointPair turn each changed field of a DeltaRecord into old/new IndexUpdatePair
 * values, and they queue new or edited authority records on the tag's TagUpdateInfo. updateTable
 * then rewrites the tag table, saves those index pairs, saves the queued authority records and
 * finally changes the base table row through updateBaseTable. Table and column names are derived
 * from the record-type letter through getTableInitial and getIdInitial, and the SQL is built as
 * text with single quotes doubled. The static db handle is shared by all these methods and is
 * refreshed from DbConfig.getInstance() inside several of them.
 */
package com.lm.common.recordmanager;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.PasswordOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.DbNaming;
import com.lm.common.notice.MailClient;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.FixedField;
import com.lm.common.record.IndexUpdatePair;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.Tag008;
import com.lm.common.record.TagUpdateInfo;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.savespecific.BibBranchOperator;
import com.lm.common.recordmanager.savespecific.UpdateCallNumber;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;
import org.marc4j.marc.impl.DataFieldImpl;

/**
 * This class provides methods for RecordOperator.
 */
class RecordOperatorExt {

  /**
   * Shared database handle for every statement here. updateBaseTable, both updateTagTable methods
   * and isExist assign it from DbConfig.getInstance(). updateTable depends on updateTagTable
   * having set it before the BIBBASE title update runs.
   */
  protected static DbParam db = null;

  /**
   * Read once when the class loads. prepareAccesspointPair checks it only for added fields, while
   * the three-argument createNewAuthority checks Config.useAuthority() again on every call.
   */
  protected static boolean useAuthority = Config.useAuthority();

  /**
   * The constructor is protected because every member is static.
   */
  protected RecordOperatorExt() {
  }

  /**
   * Rewrite the tag table, save the index changes of every changed tag, save related authority records and update the
   * base table when required.
   * 
   * @param changed a set of changed record information
   * @param rollback savepoint to rollback when error is occurred
   * @param baseTableAction action type for base table
   * @param report SaveReport object
   * @param skipAuthorityError whether an authority save error is ignored
   * @param calledBy caller identification
   * @param remainedMarcField not used
   * @return true if every update complete, false if an update error is occurred
   */
  protected static boolean updateTable(DeltaRecord changed, Savepoint rollback, final char baseTableAction,
      SaveReport report, boolean skipAuthorityError, char calledBy, LMRecord remainedMarcField) {

    // Rewinds the delta cursor; each of the three passes below walks the changed tags from the
    // start.
    changed.goBeforeFirst();
    // The tag table is rebuilt from all new variable fields, not delta by delta. Any status other
    // than 1 stops the save before indexes are touched, and the report status is left unchanged.
    int updateTagStatus = updateTagTable(changed.getRecordType(), changed.getRecordId(), changed.getAllNewVariableField());
    if (updateTagStatus != 1)
      return false;

    changed.goBeforeFirst();
    // For bibliographic records, the subfield list of the first 245 access point with search type
    // 't' decides which subfields make up the BIBBASE title. It stays empty for other types, or
    // when no such access point exists.
    String bibliographicTitleSubfields = "";
    if (changed.getRecordType() == 'b') {
      AccesspointRecord[] acps = AccesspointOperator.getAccesspoint('b', "245");
      for (int i = 0; i < acps.length; i++) {
        if (acps[i].getSearchType() == 't') {
          bibliographicTitleSubfields = acps[i].getSubfieldList();
          break;
        }
      }
    }
    // First pass: saves the IndexUpdatePair list that computeAccesspoint attached to each changed
    // tag.
    while (changed.hasNext()) {
      changed.goNext();
      TagUpdateInfo delta = changed.getDeltaTag();
      if (delta.hasAccesspoint()) {
        try {
          ArrayList<IndexUpdatePair> updateList = delta.getAccessPointUpdate();
          // These flags are reset for each changed tag, so the title and call-number side updates
          // run at most once per tag, not once per record.
          boolean titleUpdateFlag = false;
          boolean callnumUpdateFlag = false;
          for (int i = 0; i < updateList.size(); i++) {
            IndexUpdatePair pair = updateList.get(i);
            pair.correctDisplayLength();
            // A saveIndex result other than 1 rolls back to the savepoint and ends the save.
            int idxUpdateStatus = IndexOperator.saveIndex(pair.getOldIndex(), pair.getNewIndex(), null, null, calledBy);
            if (idxUpdateStatus != 1) {
              Logger.getLogger(RecordOperatorExt.class)
                  .warn(new StringBuilder().append("Index update error for pair ").append(pair.getOldIndex()).append(",")
                      .append(pair.getNewIndex()).toString());
              // rollbackError logs, undoes the work done since the savepoint and yields -1. That
              // -1 remains the report status for every code except the two checked next.
              report.setStatus(rollbackError("F80100", rollback, null));
              report.addError(SaveReport.ERROR_ACCESSPOINT_UPDATE);
              // Only -4131 and -4132 go on to the description step. With -4131 the new index is
              // examined; with -4132 the old one is.
              if (idxUpdateStatus != -4131 && idxUpdateStatus != -4132)
                return false;
              // When a heading of search type 's' normalizes to "electronic books", the report
              // gets a status description that quotes the heading as entered.
              if (idxUpdateStatus == -4131) {
                if (pair.getNewIndex().getSearchType() == 's') {
                  if (IndexOperator.normalize(pair.getNewIndex().getValue(), pair.getNewIndex().getSearchType()).equals(
                      "electronic books")) {
                    report
                        .setStatusDesc(new StringBuilder().append("\"").append(pair.getNewIndex().getValue())
                        .append("\" หัวเรื่องนี้มีจำนวนซ้ำเกินที่ระบบรองรับ (Overlimit 32767)").toString());
                  }
                }
              } else { // update index overlimit
                if (pair.getOldIndex().getSearchType() == 's') {
                  if (IndexOperator.normalize(pair.getOldIndex().getValue(), pair.getOldIndex().getSearchType()).equals(
                      "electronic books")) {
                    report
                        .setStatusDesc(new StringBuilder().append("\"").append(pair.getOldIndex().getValue())
                        .append("\" หัวเรื่องนี้มีจำนวนซ้ำเกินที่ระบบรองรับ (Overlimit 32767)").toString());
                  }
                }
              }
              // Replaces the -1 from rollbackError, so the caller sees which of the two codes
              // occurred.
              report.setStatus(idxUpdateStatus);
              return false;
            }
            // Side updates apply only to bibliographic records and to pairs that add or change an
            // index. A pair with a null new index is a pure removal.
            if (changed.getRecordType() == 'b' && pair.getNewIndex() != null) {
              if (!titleUpdateFlag && pair.getNewIndex().getTag().equals("245")
                  && pair.getNewIndex().getSearchType() == 't') {
                // The title is built from getNew245 rather than from the index value, keeping only
                // bibliographicTitleSubfields. It is cut to 512 by both getDataExtendSpace and
                // UTF8tool.getString, and single quotes are doubled for the SQL literal.
                MarcTagDb tag245 = new MarcTagDb(changed.getNew245());
                String sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".BIBBASE SET \"TITLE\" = ")
                    .append("'").append(
                        UTF8tool.getString(tag245.getDataExtendSpace(bibliographicTitleSubfields, 512,
                            pair.getNewIndex().getSearchType()), 512).replaceAll("'", "''")).append("'")
                    .append(" WHERE \"BIBID\" = ").append(pair.getNewIndex().getRecordId()).toString();
                db.updateRecord(sql);
                titleUpdateFlag = true;
              }
              // Search types 'l' and 'o' trigger a call-number group update of the bibliographic
              // row from the new index display. A -1 from it logs and returns false without
              // calling rollbackError.
              if (!callnumUpdateFlag
                  && (pair.getNewIndex().getSearchType() == 'l' || pair.getNewIndex()
                      .getSearchType() == 'o')) {
                UpdateCallNumber update = new UpdateCallNumber();
                int updateCallnum = update.updateBibCallUnknownGroup(pair.getNewIndex().getRecordId(), pair.getNewIndex()
                    .getSearchType(), pair.getNewIndex().getDisplay());
                callnumUpdateFlag = true;
                if (updateCallnum == -1) {
                  Logger.getLogger(RecordOperatorExt.class).error(
                      new StringBuilder().append("Cannot update BIBBASE callnumgroup with : ").append(pair.getNewIndex().toString())
                          .toString());
                  return false;
                }
              }
            }
          }
        } catch (SQLException e) {
          report.setStatus(rollbackError("F80100", rollback, e));
          report.addError(SaveReport.ERROR_UPDATE_BIB_TITLE);
          return false;
        } catch (Exception e) {
          Logger.getLogger(RecordOperatorExt.class).error("Unexpected error on update table.", e);
          report.setStatus(rollbackError("F80100", rollback, e));
          report.addError(SaveReport.ERROR_UPDATE_BIB_TITLE);
          return false;
        }
      }
    }

    // Second pass: saves the authority records queued by createNewAuthority and
    // editRelatedAuthority.
    changed.goBeforeFirst();
    while (changed.hasNext()) {
      changed.goNext();
      TagUpdateInfo delta = changed.getDeltaTag();
      if (delta.hasAuthorityRelated()) {
        List updateList = delta.getAuthorityRelated();
        for (int i = 0; i < updateList.size(); i++) {
          LMRecord authorityRecord = (LMRecord) updateList.get(i);
          SaveReport reportAuth;
          // createNewAuthority queues records with id 0, so an id above 0 marks a record from
          // editRelatedAuthority that is already stored. Such a record is reloaded and saved as an
          // edit of its stored version; a record with id 0 is saved as new.
          boolean related = authorityRecord.getRecordId() > 0;
          if (related) {
            // a related authority record (editRelatedAuthority) is stored already: it is updated
            LMRecord stored = LMRecordFactory.createLMRecord('a');
            stored.setRecordId(authorityRecord.getRecordId());
            RecordOperator.loadRecord(stored);
            reportAuth = RecordOperator.saveRecord(stored, authorityRecord, skipAuthorityError, calledBy);
          } else
            reportAuth = RecordOperator.saveRecord(authorityRecord, skipAuthorityError, calledBy);
          // Every authority save report is attached to the main report, whether it succeeded or
          // not.
          report.addAuthorityRecord(authorityRecord);
          report.addSaveReportAuthority(reportAuth);
          // A failed authority save always sets createAuthError. When skipAuthorityError is true,
          // the loop continues and the main save can still succeed.
          if (reportAuth.getStatus() == -1) {
            report.setCreateAuthError(true);
            if (!skipAuthorityError) {
              report.setStatus(rollbackError("80100", rollback, null));
              return false;
            }
          } else {
            // Each successful authority save is logged in revision history for the current staff
            // member: 'e' for an edited related record, 'i' for a new one.
            HistoryOperator history = new HistoryOperator();
            history.insertRevisionHistory('a', authorityRecord.getRecordId(), LmSession.getCurrentStaff().getStaffId(),
                related ? 'e' : 'i', -1, false);

          }
        }
      }
    }
    // Only change ('c') and delete ('d') touch the base table here; insert ('a') is not handled by
    // this method.
    if (baseTableAction == 'c' || baseTableAction == 'd') {
      int updateStatusWithId = updateBaseTable(baseTableAction, changed);
      if (updateStatusWithId != 1) {
        report.setStatus(rollbackError("80103", rollback, null));
        // After rolling back with message code 80103, error 1 is added to the report.
        report.addError(1);
        return false;
      }
    }
    if (Config.isDebug()) {
      Logger.getLogger(RecordOperatorExt.class).debug(
          new StringBuilder().append("Save complete...").append(changed.getRecordType()).append(changed.getRecordId()).toString());
    }
    // Reached only when every step succeeded; status 1 means success.
    report.setStatus(1);
    return true;
  }

  /**
   * Insert, update, or mark as deleted (REC_STATE = d) the base table row of the record.
   * 
   * @param action action type for base table
   * @param delta a set of changed record information
   * @return new record id on insert, 1 if update or delete is successful, 0 if the record to delete has no id, -2 on
   *         duplicate record, -1 if error occurs.
   */
  public static int updateBaseTable(char action, DeltaRecord delta) {
    char recordType = delta.getRecordType();
    int id = delta.getRecordId();
    String sql = null;
    // The id column prefix differs from the table prefix only for patrons. For example, 'p' gives
    // table PATRON with column PTNID, while 'b' gives BIBBASE with BIBID.
    String tagId = getIdInitial(recordType);

    String baseColumn = null;
    String baseValue = null;

    // Refreshes the shared handle, which this method and later calls use.
    db = DbConfig.getInstance();
    String baseTable = getTableInitial(recordType);
    String additionalColumn = "";
    String additionalValue = "";

    String password = null;

    // Only the MARC types b, a and h use a separate BASE table. Items and patrons are stored
    // directly in ITEM and PATRON.
    if (isMarcRecord(recordType)) {
      baseTable = new StringBuilder().append(baseTable).append("BASE").toString();
    }

    // The additional column and value set below are used only by the insert statement.
    if (recordType == 'b') {
      // A new bibliographic row starts with an empty TITLE and RESTYPE 0.
      additionalColumn = ",\"TITLE\",\"RESTYPE\"";
      additionalValue = ",'',0";
    } else if (recordType == 'p') {
      // For patrons, a plain password is generated only on insert, and its SHA-1 hash is what gets
      // stored. If hashing throws, the first 10 characters of the exception text, with whitespace
      // removed, are stored instead. On other actions the value stays empty.
      String encrypt = "";
      try {
        if (action == 'a') {
          password = PasswordOperator.createPatronPassword();
          encrypt = Crypto.sha1(password);
        }
      } catch (UnsupportedEncodingException e) {
        encrypt = e.toString().replaceAll("\\s", "").substring(0, 10);

      } catch (NoSuchAlgorithmException e) {
        encrypt = e.toString().replaceAll("\\s", "").substring(0, 10);
      }
      additionalColumn = ",\"PASSWORD\"";
      additionalValue = new StringBuilder().append(",'").append(encrypt).append("'").toString();
    } else if (recordType == 'i' && action == 'a') {
      // For new items, setting 10 of LmConfig decides barcode generation. With "1", a missing or
      // blank barcode is replaced; with "2", any barcode not exactly 13 characters long is
      // replaced. The generated value is written into the delta before the insert values are
      // built.
      String barcode = delta.getNewVar().getValue("BARCODE");
      if (LmConfig.getValue(10).equals("1") && (barcode == null || barcode.trim().length() == 0)) {
        delta.getNewVar().setValue("BARCODE", LMRecordFactory.genNewItemBarcode());
      }
      if (LmConfig.getValue(10).equals("2") && (barcode == null || barcode.length() != 13)) {
        delta.getNewVar().setValue("BARCODE", LMRecordFactory.genNewItemBarcode());
      }
    }
    if (action == 'a') {
      FixedField fixed = delta.getNewFix();
      VarNonMARCField var = delta.getNewVar();
      // Column names and values both follow DbNaming's column order, so their positions line up in
      // the INSERT.
      baseColumn = DbNaming.getColumnOfBaseTable(recordType);
      baseValue = getValuesForBaseUpdate(recordType, fixed, var, true);
      // A nonzero id is inserted explicitly in the id column. With 0, the column is omitted and
      // the database supplies the id, which is read back below.
      if (id != 0) {
        baseColumn = new StringBuilder().append("\"").append(tagId).append("ID\",").append(baseColumn).toString();
        baseValue = new StringBuilder().append(id).append(",").append(baseValue).toString();
      }

      String additionalCallnum = "";
      String callNum = "";
      if (recordType == 'i')
        additionalCallnum = ",CALL_NUM";
      // For example, a bibliographic record without an id gives INSERT INTO
      // <schema>.BIBBASE(<columns>,"TITLE","RESTYPE") VALUES(<values>,'',0).
      sql = new StringBuilder().append("INSERT INTO ").append(Config.getSchema()).append(".").append(baseTable).append("(")
          .append(baseColumn).append(additionalColumn).append(") VALUES(").append(baseValue).append(additionalValue).append(")")
          .toString();
      // Wraps the insert in a SELECT so one statement returns the new row's id column (plus
      // CALL_NUM for items) without a second query.
      sql = new StringBuilder().append("SELECT \"").append(tagId).append("ID\"").append(additionalCallnum)
          .append(" FROM NEW TABLE (").append(sql).append(")").toString();

      ResultSet rs = null;
      try {
        rs = db.retrieveResultSet(sql);
        // Stays -1 when the insert returns no row, and is then the return value.
        int newid = -1;
        if (rs.next()) {
          // The plain password is put into the fixed field only after the insert produced a row,
          // so the caller can read it next to the hashed column.
          if (password != null)
            delta.getNewFix().setValue("PASSWORD", password);
          newid = rs.getInt(new StringBuilder().append(tagId).append("ID").toString());
          if (additionalCallnum.length() > 0)
            callNum = rs.getString("CALL_NUM");
          // Branch data is updated for the new id on every insert that returned a row.
          BibBranchOperator.updateBranch(recordType, newid, fixed, var);
        }
        // Items also refresh their call-number group from the CALL_NUM read back. A -1 there
        // returns -1 even though the row was already inserted.
        if (additionalCallnum.length() > 0) {
          UpdateCallNumber update = new UpdateCallNumber();
          if (update.updateItemCallGrp(callNum, newid) == -1)
            return -1;
        }
        if (password != null) {
          String email = delta.getNewVar().getValue("EMAIL");
          String username = delta.getNewVar().getValue("UNIVID");
          if (email != null && email.matches(".+@.+\\..+"))
            MailClient
                .SendText(
                    "Login account for hold and renew book from Example University's library.",
                    3,
                    email,
                    new StringBuilder()
                        .append("Username : ")
                        .append(username)
                        .append("\nPassword : ")
                        .append(password)
                        .append(
                            "\n\n* You can login OPAC via http://opac.library.example:8080/opac/login.jsp")
                        .toString());
        }
        return newid;
      } catch (SQLException e) {
        // SQL state 23505 is the standard code for a unique-key violation and is reported as -2.
        // Any other SQL error gives -1.
        if (e.getSQLState().equals("23505")) {
          Logger.getLogger(RecordOperatorExt.class).error("INSERT BASE TABLE ERROR WITH EXCEPTION\n" + "DUPLICATE RECORD.");
          return -2;
        } else {
          Logger.getLogger(RecordOperatorExt.class).error(
              new StringBuilder().append("INSERT BASE TABLE ERROR WITH EXCEPTION\n").append(sql).toString(), e);
          return -1;
        }
      } finally {
        // Releases the result set on every path, including the early -1 return.
        db.releaseStatement(rs);
      }
    } else if (action == 'd') {
      // A record without an id has no row to mark. It returns 0, which is distinct from both
      // success and error.
      if (id == 0)
        return 0;
      // Deletion is soft: the row stays, with REC_STATE 'd', REVISION incremented and UPDATED set
      // to the current time.
      sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".").append(baseTable)
          .append(" SET \"REC_STATE\" = 'd'").append(", REVISION = REVISION+1, UPDATED = CURRENT_TIMESTAMP").append(" WHERE \"")
          .append(tagId).append("ID\" = ").append(id).toString();
      try {
        int updated = db.updateRecord(sql);
        // When no row matches, the method returns -1 and the BIBITEM cleanup is skipped.
        if (updated <= 0)
          return -1;
        updateBibitem(recordType, id);
        return 1;
      } catch (SQLException e) {
        Logger.getLogger(RecordOperatorExt.class).error(
            new StringBuilder().append("DELETE BASE TABLE ERROR WITH EXCEPTION\n").append(sql).toString(), e);
        return -1;
      }
    } else if (action == 'c') {
      FixedField fixed = delta.getNewFix();
      VarNonMARCField var = delta.getNewVar();

      // The values come as "COLUMN" = value pairs for the SET clause; the id column appears only
      // in the WHERE clause.
      baseValue = getValuesForBaseUpdate(recordType, fixed, var, false);
      sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".").append(baseTable).append(" SET ")
          .append(baseValue).append(" WHERE \"").append(tagId).append("ID\" = ").append(id).toString();

      ResultSet rs = null;
      try {
        int updated = db.updateRecord(sql);
        // For items, the stored CALL_NUM is reread after the update and its call-number group
        // refreshed. This happens before the updated-row count is checked.
        if (recordType == 'i') {
          String callNum = null;
          sql = new StringBuilder().append("SELECT CALL_NUM FROM ").append(Config.getSchema()).append(".ITEM WHERE ITEMID = ")
              .append(id).toString();
          rs = db.retrieveResultSet(sql);
          if (rs.next())
            callNum = rs.getString("CALL_NUM");
          db.releaseStatement(rs);
          UpdateCallNumber update = new UpdateCallNumber();
          if (update.updateItemCallGrp(callNum, id) == -1)
            return -1;
        }
        // Zero updated rows returns -1, even if the item call-number step above has already run.
        if (updated <= 0)
          return -1;
        BibBranchOperator.updateBranch(recordType, id, fixed, var);
      } catch (SQLException e) {
        Logger.getLogger(RecordOperatorExt.class).error(
            new StringBuilder().append("UPDATE BASE TABLE ERROR WITH EXCEPTION\n").append(sql).toString(), e);
        return -1;
      } finally {
        db.releaseStatement(rs);
      }

      return 1;
    }
    // Any action letter other than 'a', 'd' or 'c' returns -1.
    return -1;
  }

  /**
   * Update unique biblio recordset (bibitem) when delete biblio from bibbase
   * 
   * @param recordType
   * @param recordId
   * @throws SQLException
   */
  private static void updateBibitem(char recordType, int recordId) throws SQLException {
    // Only bibliographic deletes remove BIBITEM rows; other types do nothing here. A SQLException
    // reaches updateBaseTable, which logs it and returns -1.
    if (recordType == 'b') {
      String sql = new StringBuilder().append("DELETE FROM ").append(Config.getSchema()).append(".BIBITEM WHERE ")
          .append("BIBID = ").append(recordId).toString();
      db.updateRecord(sql);
    }
  }

  /** Delete all tag for this record then insert new all tag. */
  private static int updateTagTable(char recordType, int recordId, ArrayList<VariableField> recordTags) {
    // getTableInitial throws NullPointerException for an unknown type rather than returning null.
    String tagTable = getTableInitial(recordType);
    db = DbConfig.getInstance();
    if (tagTable == null)
      return -1;

    try {
      // Replaces the record's tags wholesale. For example, record 'b' 42 runs DELETE FROM
      // <schema>.BIBTAG WHERE BIBID = 42, then inserts one row per field.
      String sql = new StringBuilder().append("DELETE FROM ").append(Config.getSchema()).append(".").append(tagTable)
          .append("TAG WHERE ").append(tagTable).append("ID = ").append(recordId).toString();
      db.updateRecord(sql);

      for (VariableField variableField : recordTags) {
        // MarcTagDb supplies each field's tag, order, position, indicators and data to the cached
        // insert statement.
        MarcTagDb mdb = new MarcTagDb(variableField);
        StatementCache.insertTagSet(recordType, recordId, mdb.getTag(), mdb.getOrder(), mdb.getPosition(), mdb.getInd1(),
            mdb.getInd2(), mdb.getData()).executeUpdate();
      }
      // A SQLException during the delete or any insert returns -1, possibly after some rows have
      // already changed; updateTable then returns false.
      return 1;
    } catch (SQLException e) {
      Logger.getLogger(RecordOperatorExt.class).error("Cannot execute tag change. ", e);
      return -1;
    }
  }

  /** Satisfy a DeltaTag and perform a tag table updating action. */
  public static int updateTagTable(char recordType, int recId, TagUpdateInfo deltatag) {
    String tagTable = getTableInitial(recordType);

    db = DbConfig.getInstance();
    if (tagTable == null)
      return -1;

    try {
      int updated;
      // Applies exactly one action to a single tag row. Add inserts the new values, delete finds
      // the row by old tag and order, and change passes the whole delta to the cached update
      // statement.
      if (deltatag.isAction('a'))
        updated = StatementCache.insertTagSet(recordType, recId, deltatag.getNewTag(), deltatag.getNewOrder(),
            deltatag.getNewPosition(), deltatag.getNewInd1(), deltatag.getNewInd2(), deltatag.getNewData()).executeUpdate();
      else if (deltatag.isAction('d'))
        updated = StatementCache.deleteTagSet(recordType, recId, deltatag.getOldTag(), deltatag.getOldOrder()).executeUpdate();
      else if (deltatag.isAction('c'))
        updated = StatementCache.updateTagSet(recordType, recId, deltatag).executeUpdate();
      else
        return -1;

      // A statement that affects no row counts as failure; for example, deleting a tag row that is
      // not stored returns -1.
      if (updated <= 0)
        return -1;
      return 1;
    } catch (SQLException e) {
      Logger.getLogger(RecordOperatorExt.class).error(
          new StringBuilder().append(CommonMessage.getMessage("80101")).append("UPDATE TAG TABLE ERROR WITH EXCEPTION\n")
              .append(deltatag.toString()).toString(), e);
      return -1;
    }
  }

  /** Prepare Accesspoint for new variable field of recordFamily */
  protected static boolean computeAccesspoint(int recordId, DeltaRecord deltaRecord) {
    // Record families that do not use access points succeed without any work.
    if (!deltaRecord.useAccessPoint())
      return true;
    deltaRecord.goBeforeFirst();
    // goNext reports whether it moved, so each changed tag is visited once.
    while (deltaRecord.goNext()) {
      TagUpdateInfo tagUpdate = deltaRecord.getDeltaTag();

      // Only tags whose data, tag number or position changed get index pairs; tags with other
      // kinds of change are passed over.
      if ((tagUpdate.isDataChanged() || tagUpdate.isTagNumChanged() || tagUpdate.isPositionChanged())) {
        ArrayList<IndexUpdatePair> eachPrepareRound = prepareAccesspointPair(deltaRecord.getRecordType(), recordId, tagUpdate,
            deltaRecord.getTag008());

        // A null result adds nothing to the tag. The method returns true in every case.
        if (eachPrepareRound != null) {
          tagUpdate.addAccessPointUpdate(eachPrepareRound);
        }
      }
    }
    return true;
  }

  /** Prepare new Accesspoint Pair for TagUpdateInfo */
  @SuppressWarnings("unchecked")
  public static ArrayList<IndexUpdatePair> prepareAccesspointPair(char recordType, int recordId, TagUpdateInfo delta, Tag008 tag008) {

    // The access points are copied into an array so that indexOfAccessPoint keys are array
    // positions. That way the same access point gives the same key for the old field and the new
    // field.
    ArrayList<AccesspointRecord> mainAccesspoint = AccesspointOperator.getAccesspoint(recordType);
    AccesspointRecord[] array = mainAccesspoint.toArray(new AccesspointRecord[mainAccesspoint.size()]);
    ArrayList<IndexUpdatePair> indexUpdatePairs = null;

    // Only data fields (DataFieldImpl) produce index entries. Control fields fall through, and the
    // method returns null.
    if (delta.isAction('d')) {
      if (delta.getOldVariable().getClass().equals(DataFieldImpl.class)) {
        // For a deleted field, each access point it matched becomes a pair holding only the old
        // index, so that index entry is removed.
        HashMap<Integer, IndexUpdateRecord> oldIdx = indexOfAccessPoint(array, recordId, (DataField) delta.getOldVariable(), tag008);
        if (oldIdx.size() > 0) {
          indexUpdatePairs = new ArrayList<IndexUpdatePair>();
          ArrayList<Integer> acpIndexList = new ArrayList<Integer>(oldIdx.keySet());
          for (int i = 0; i < acpIndexList.size(); i++) {
            indexUpdatePairs.add(new IndexUpdatePair(oldIdx.get(acpIndexList.get(i)), null));
          }
          return indexUpdatePairs;
        }
      }
    } else if (delta.isAction('a')) {
      if (delta.getNewVariable().getClass().equals(DataFieldImpl.class)) {
        DataField newDataField = (DataField) delta.getNewVariable();
        // For an added field, each match becomes a pair holding only the new index. When authority
        // control is on, an authority record for the heading may also be queued on the delta.
        HashMap<Integer, IndexUpdateRecord> newIdx = indexOfAccessPoint(array, recordId, newDataField, tag008);
        if (newIdx.size() > 0) {
          indexUpdatePairs = new ArrayList<IndexUpdatePair>();
          ArrayList<Integer> acpIndexList = new ArrayList<Integer>(newIdx.keySet());
          for (int i = 0; i < acpIndexList.size(); i++) {
            IndexUpdateRecord newUpdate = newIdx.get(acpIndexList.get(i));
            indexUpdatePairs.add(new IndexUpdatePair(null, newUpdate));
            if (useAuthority)
              createNewAuthority(recordType, newDataField, newUpdate, delta);
          }
          return indexUpdatePairs;
        }
      }
    } else if (delta.isAction('c')) {

      // Empty maps let a side that is not a data field contribute no entries.
      HashMap<Integer, IndexUpdateRecord> oldMap = new HashMap<Integer, IndexUpdateRecord>();
      HashMap<Integer, IndexUpdateRecord> newMap = new HashMap<Integer, IndexUpdateRecord>();
      DataField newData = null;

      if (delta.getOldVariable().getClass().equals(DataFieldImpl.class))
        oldMap = indexOfAccessPoint(array, recordId, (DataField) delta.getOldVariable(), tag008);

      if (delta.getNewVariable().getClass().equals(DataFieldImpl.class)) {
        newData = (DataField) delta.getNewVariable();
        newMap = indexOfAccessPoint(array, recordId, newData, tag008);
      }

      // Old and new entries are paired in three rounds: same access point first, then same search
      // type, then whatever is left over.
      if ((oldMap != null && oldMap.size() > 0) || (newMap != null && newMap.size() > 0)) {
        if (indexUpdatePairs == null)
          indexUpdatePairs = new ArrayList<IndexUpdatePair>();
        ArrayList<Integer> oldIndexList = new ArrayList<Integer>(oldMap.keySet());

        // Round one walks backwards so removals do not shift positions not yet visited. A pair is
        // emitted only when hasChange reports a difference, but matched entries are removed either
        // way.
        for (int oldI = oldIndexList.size() - 1; oldI >= 0; oldI--) {
          // Declared as Object so the remove calls below resolve to List.remove(Object), which
          // deletes the key value rather than the element at that position.
          Object accesspointIndex = oldIndexList.get(oldI);
          if (newMap.containsKey(accesspointIndex)) {
            IndexUpdateRecord newUpdate = newMap.get(accesspointIndex);
            IndexUpdateRecord oldUpdate = oldMap.get(accesspointIndex);
            if (oldUpdate.hasChange(newUpdate)) {
              IndexUpdatePair pair = new IndexUpdatePair(oldUpdate, newUpdate);
              indexUpdatePairs.add(pair);
              // A changed heading may need a new authority record. For authority records,
              // references to the old heading in other authority records are rewritten as well.
              createNewAuthority(recordType, newData, newUpdate, delta);
              if (recordType == 'a')
                editRelatedAuthority(recordType, (DataField) delta.getOldVariable(), newData, pair, delta);
            }
            oldMap.remove(accesspointIndex);
            newMap.remove(accesspointIndex);
            oldIndexList.remove(accesspointIndex);
          }
        }

        // Round two pairs each leftover old entry with the last remaining new entry of the same
        // search type. For example, an old 650 matching access point 3 and a new 651 matching
        // access point 4, both search type 's', become one change pair instead of a removal plus
        // an addition.
        ArrayList<Integer> newIndexList = new ArrayList<Integer>(newMap.keySet());
        for (int oldI = oldIndexList.size() - 1; oldI >= 0; oldI--) {
          Object accesspointIndex = oldIndexList.get(oldI);
          IndexUpdateRecord oldIndexUpdateRecord = oldMap.get(accesspointIndex);

          Object newAccesspointIndex = null;
          for (int newI = newIndexList.size() - 1; newI >= 0; newI--) {
            IndexUpdateRecord tempIdxUpdate = newMap.get(newIndexList.get(newI));
            if (tempIdxUpdate.getSearchType() == oldIndexUpdateRecord.getSearchType()) {
              newAccesspointIndex = newIndexList.get(newI);
              break;
            }
          }

          if (newAccesspointIndex != null) {
            IndexUpdateRecord newUpdate = newMap.get(newAccesspointIndex);
            IndexUpdateRecord oldUpdate = oldMap.get(accesspointIndex);
            if (oldUpdate != null && newUpdate != null) {
              if (oldUpdate.hasChange(newUpdate)) {
                IndexUpdatePair pair = new IndexUpdatePair(oldUpdate, newUpdate);
                indexUpdatePairs.add(pair);
                createNewAuthority(recordType, newData, newUpdate, delta);

                if (recordType == 'a')
                  editRelatedAuthority(recordType, (DataField) delta.getOldVariable(), newData, pair, delta);
              }

              oldMap.remove(accesspointIndex);
              newMap.remove(newAccesspointIndex);
              newIndexList.remove(newAccesspointIndex);
            }
          } else {
            // When no new entry shares its search type, the old index is removed.
            indexUpdatePairs.add(new IndexUpdatePair(oldMap.get(accesspointIndex), null));
            oldMap.remove(accesspointIndex);
          }
        }

        // Round three turns every new entry still unmatched into an addition, possibly with a new
        // authority record.
        while (newIndexList.size() > 0) {
          Object accesspointIndex = newIndexList.get(0);
          IndexUpdateRecord newUpdate = newMap.get(accesspointIndex);
          indexUpdatePairs.add(new IndexUpdatePair(null, newUpdate));
          createNewAuthority(recordType, newData, newUpdate, delta);

          newMap.remove(accesspointIndex);
          newIndexList.remove(accesspointIndex);
        }
        // Returned only when at least one side matched an access point. The list may still be
        // empty if every match was unchanged.
        return indexUpdatePairs;
      }
    }
    // Null for unknown action letters, for fields that are not data fields, and when no access
    // point matched.
    return indexUpdatePairs;
  }

  /** Prepare all new index record for new Accesspoint Pair. */
  protected static HashMap<Integer, IndexUpdateRecord> indexOfAccessPoint(AccesspointRecord[] acp, int recordId,
      DataField datafield, Tag008 tag008) {
    // Only access points whose tag equals the field's tag, and that yield an index, get a key, so
    // keys can have gaps.
    HashMap<Integer, IndexUpdateRecord> indexOfAccesspoint = new HashMap<Integer, IndexUpdateRecord>();

    for (int i = 0; i < acp.length; i++) {
      IndexUpdateRecord idx = prepareIdxUpdate(acp[i], recordId, datafield, tag008);
      if (idx != null) {
        indexOfAccesspoint.put(new Integer(i), idx);
      }
    }
    return indexOfAccesspoint;
  }

  /** Prepare new index Record for one IndexUpdatePair. */
  public static IndexUpdateRecord prepareIdxUpdate(AccesspointRecord acp, int recordId, DataField datafield, Tag008 tag008) {
    IndexUpdateRecord idx = null;
    // An index can only come from an access point defined for this field's tag.
    if (acp.getTag().equals(datafield.getTag())) {
      MarcTagDb marcTagDb = new MarcTagDb(datafield);
      // The display is built from the access point's subfield list with no length limit (-1). A
      // null display or an empty position produces no index.
      String display = marcTagDb.getDataExtendSpace(acp.getSubfieldList(), -1, acp.getSearchType());
      if (display != null && marcTagDb.getPosition().length() > 0) {
        // create a new index row
        char type = acp.getRecType();
        // For authority access points, the index record type comes from the tag. 4XX gives 'r'.
        // 5XX gives 'g' or 'h' from a one-character $w of that letter, 'n' when $w is missing or
        // not one character long, and keeps 'a' for any other one-character $w. Other tags use
        // getIDXRecordTypeBy008p9 of the 008. Non-authority access points keep their own type.
        if (acp.getRecType() == 'a') {
          if (datafield.getTag().charAt(0) == '4') {
            type = 'r';
          } else if (datafield.getTag().charAt(0) == '5') {
            Subfield subfield = datafield.getSubfield('w');
            if (subfield != null && subfield.getData().length() == 1) {
              if (subfield.getData().charAt(0) == 'g') {
                type = 'g';
              } else if (subfield.getData().charAt(0) == 'h') {
                type = 'h';
              }
            } else {
              type = 'n';
            }
          } else {
            type = tag008.getIDXRecordTypeBy008p9();
          }
        }

        idx = IndexUpdateRecord.createIndex(acp.getRecType(), recordId, acp.getSearchType(), datafield.getTag(), display, type);
      }
      // dispose runs after the display and position are read, whether or not an index was created.
      marcTagDb.dispose();
    }
    return idx;
  }

  // UPDATE BASE TABLE METHODS

  /** Generate NEW values for base update or insert statement from fixed and variable fields. */
  protected static String getValuesForBaseUpdate(char recordType, FixedField fixed, VarNonMARCField var, boolean forInsert) {
    String str = "";
    String tempColumnSQL = "";

    // Columns follow DbNaming's order, the same order as the INSERT column list in
    // updateBaseTable. A null column list returns null.
    String editableColumns = DbNaming.getColumnOfBaseTable(recordType);
    if (editableColumns == null)
      return null;
    // Quotes are stripped so each name can be looked up in SearchRecField; for example,
    // "TITLE","RESTYPE" (each in double quotes) gives TITLE and RESTYPE.
    String[] columns = editableColumns.replaceAll("\"", "").split(",");
    for (int i = 0; i < columns.length; i++) {
      RecFieldRecord recfield = SearchRecField.getInstance().getRecFieldRecord(recordType, columns[i]);
      char fieldType = recfield.getFieldType();
      char dataType = recfield.getDataType();
      char entered = recfield.getEntered();
      int dataSize = recfield.getDataSize();

      // System-entered ('s') and user-entered columns are built alike. They differ only in "N/A"
      // matching (case-insensitive here, exact below) and in truncation (here only when dataSize >
      // 0, below also when it is 0).
      if (entered == 's') {
        String data;
        if (fieldType == 'f') {
          // For TYPE_MAT only the first character of the fixed value is kept, e.g. "xy" becomes
          // "x". An empty value is taken as it is.
          if (columns[i].equalsIgnoreCase("type_mat") && fixed.getValue(columns[i]).length() > 0) {
            data = new StringBuilder().append(fixed.getValue(columns[i]).charAt(0)).toString();
          } else {
            data = fixed.getValue(columns[i]);
          }
        } else if (fieldType == 'v') {
          data = var.getValue(columns[i]);
        } else {
          // A field type other than 'f' or 'v' makes the whole result a single space, discarding
          // the columns already built.
          return " ";
        }
        // Null and "N/A" become empty text, which prepareDataForBaseUpdate turns into 0 for
        // numeric columns and NULL for date columns.
        if (data == null || data.equalsIgnoreCase("N/A")) {
          data = "";
        } else if (dataSize > 0) {
          data = UTF8tool.getString(data, dataSize);
        }

        // Insert values carry no column name; update values are prefixed with "COLUMN" = .
        if (!forInsert) {
          tempColumnSQL = new StringBuilder().append("\"").append(columns[i]).append("\" = ").toString();
        } else
          tempColumnSQL = "";

        String quote = "";

        // The helper returns a quote character (a space or ') followed by the value, and the space
        // trims to an empty string. For example, " 0" gives quote "" and data "0", while "'abc"
        // gives quote "'" and data "abc".
        quote = prepareDataForBaseUpdate(dataType, data, tempColumnSQL);
        data = quote.substring(1);
        quote = quote.substring(0, 1).trim();

        // Each value is appended as a comma, the optional column prefix and the quoted value, with
        // inner single quotes doubled; e.g. ,"NAME" = 'O''Neil'.
        str = new StringBuilder().append(str).append(",").append(tempColumnSQL).append(quote).append(data.replaceAll("'", "''"))
            .append(quote).toString();

      } else
      // user enter
      {
        String data;
        if (fieldType == 'f') {
          // a record made without a template may have no type of material (blank, as RECFIELD allows)
          if (columns[i].equalsIgnoreCase("type_mat") && fixed.getValue(columns[i]).length() > 0) {
            data = new StringBuilder().append(fixed.getValue(columns[i]).charAt(0)).toString();
          } else {
            data = fixed.getValue(columns[i]);
          }
        } else if (fieldType == 'v') {
          data = var.getValue(columns[i]);
        } else {
          return " ";
        }
        if (data == null || data.equals("N/A")) {
          data = "";
        } else if (dataSize >= 0) {
          data = UTF8tool.getString(data, dataSize);
        }


        if (!forInsert) {
          tempColumnSQL = new StringBuilder().append("\"").append(columns[i]).append("\" = ").toString();
        } else
          tempColumnSQL = "";

        String quote = "";
        quote = prepareDataForBaseUpdate(dataType, data, tempColumnSQL);
        data = quote.substring(1);
        quote = quote.substring(0, 1).trim();
        str = new StringBuilder().append(str).append(",").append(tempColumnSQL).append(quote).append(data.replaceAll("'", "''"))
            .append(quote).toString();
      }
    }
    // Drops the comma added before the first column, e.g. ",1,'a'" becomes "1,'a'".
    if (str.charAt(0) == ',')
      str = str.substring(1);
    return str;
  }

  /**
   * Returns one character saying how to quote the value (a space for none, ' for a string
   * literal), followed by the SQL value text. getValuesForBaseUpdate splits the two apart.
   */
  private static String prepareDataForBaseUpdate(char dataType, String data, String tempColumnSQL) {
    String returned = "";
    String quote = " ";
    // For numeric types i, h, j and u: empty text gives unquoted 0, a numeric literal such as "12"
    // or "-3.5" stays unquoted, and other text is quoted, apart from the column references
    // described below.
    if (dataType == 'i' || dataType == 'h' || dataType == 'j'
        || dataType == 'u') {
      if (data.length() == 0)
        returned = "0";
      else {
        // Worked example: a prefix of "REVISION" = (with REVISION in double quotes) strips to
        // "REVISION" in quotes. The value "REVISION"+1 therefore stays unquoted, while "abc"
        // becomes 'abc'.
        returned = data;
        // an update may set the column from itself, as "REVISION"+1 (or "REVISION" where the size
        // of the field cuts the increment off)
        if (!isNumericLiteral(data) && !(tempColumnSQL.length() > 0 && data.startsWith(tempColumnSQL.replaceAll(" = ", ""))
            && data.substring(tempColumnSQL.replaceAll(" = ", "").length()).trim().matches("([+-]\\s*\\d+)?")))
          quote = "'";
      }
    }

    else if (dataType == 'd' || dataType == 't') {
      // For date types d and t: empty text gives NULL, and the column's own name or
      // current_timestamp (in any case) stays unquoted so the database evaluates it. Any other
      // text becomes a quoted literal.
      if (data.length() == 0)
        returned = "NULL";
      else {
        returned = data;
        if (!data.equalsIgnoreCase(tempColumnSQL.replaceAll(" = ", ""))
            && !data.equalsIgnoreCase("current_timestamp"))
          quote = "'";
      }
    } else {
      // Every other data type is always quoted, so empty text becomes ''.
      returned = data;
      quote = "'";
    }
    return new StringBuilder().append(quote).append(returned).toString();
  }

  private static boolean isNumericLiteral(String data) {
    // Accepts an optional sign, digits with an optional decimal point or a fraction starting with
    // a point, and an optional exponent. "7", "-3.5", ".5" and "1e3" pass; "1,000" and "" fail.
    return data.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
  }

  /** Generate NEW values of column=value for tag table update. */
  protected static String getValuesForTagUpdate(char recordType, int recordId, TagUpdateInfo deltatag, boolean forInsert) {

    String str = null;
    // Data is cut by getData before quoting, the same cut getWhereConditionTagUpdate applies to
    // old data.
    String data = getData(recordType, deltatag.getNewData());

    // The insert form lists values in the order record id, tag, order, position, ind1, ind2, data.
    // The update form names each column. Single quotes in the data are doubled in both forms.
    if (forInsert) {
      str = new StringBuilder().append(recordId).append(",'").append(deltatag.getNewTag()).append("',")
          .append(deltatag.getNewOrder()).append(",'").append(deltatag.getNewPosition()).append("','").append(deltatag.getNewInd1())
          .append("','").append(deltatag.getNewInd2()).append("','").append(data.replaceAll("'", "''")).append("'").toString();
    } else {
      str = new StringBuilder().append("\"TAG\" = '").append(deltatag.getNewTag()).append("'").append(",\"ORDER\" = ")
          .append(deltatag.getNewOrder()).append(",\"POSITION\" = '").append(deltatag.getNewPosition()).append("'")
          .append(",\"IND1\" = '").append(deltatag.getNewInd1()).append("'").append(",\"IND2\" = '").append(deltatag.getNewInd2())
          .append("'").append(",\"DATA\" = '").append(data.replaceAll("'", "''")).append("'").toString();
    }
    return str;
  }

  /** Prepare where condition "column = value" for tag table UPDATE or DELETE sql statement. */
  protected static String getWhereConditionTagUpdate(TagUpdateInfo deltatag, char recordType) {
    String str = null;
    // Uses the old values of all six stored columns, so a row matches only when tag, order,
    // position, both indicators and the cut data all equal what is stored.
    String data = getData(recordType, deltatag.getOldData());

    str = new StringBuilder().append("\"TAG\" = '").append(deltatag.getOldTag()).append("'").append(" AND \"ORDER\" = ")
        .append(deltatag.getOldOrder()).append(" AND \"POSITION\" = '").append(deltatag.getOldPosition()).append("'")
        .append(" AND \"IND1\" = '").append(deltatag.getOldInd1()).append("'").append(" AND \"IND2\" = '")
        .append(deltatag.getOldInd2()).append("'").append(" AND \"DATA\" = '").append(data.replaceAll("'", "''")).append("'")
        .toString();
    return str;
  }


  /** Remove the same variable field between two Record objects. */
  public static void removeSameVariableField(Record record1, Record record2) {

    // record1's fields are walked backwards so that removing one does not shift the fields still
    // to be checked.
    List list1 = record1.getVariableFields();
    List list2 = record2.getVariableFields();

    for (int i = list1.size() - 1; i >= 0; i--) {
      for (int j = 0; j < list2.size(); j++) {

        // The first equal field in record2 is paired and removed from both records, then the inner
        // loop stops. For example, two equal 650 fields in record1 and one in record2 leave one
        // 650 in record1.
        if (LMComparator.equalsVariableField((VariableField) list1.get(i), (VariableField) list2.get(j))) {
          record1.removeVariableField((VariableField) list1.get(i));
          record2.removeVariableField((VariableField) list2.get(j));
          list2.remove(j);
          break;
        }
      }
    }
  }

  // AUTHORITY METHODS
  /** Prepare and create new authority record. */
  protected static boolean createNewAuthority(char orgRectype, DataField orgDatafield, IndexUpdateRecord newUpdate,
      TagUpdateInfo delta) {

    // The built record is queued on the TagUpdateInfo for updateTable's authority pass. Returns
    // false when no record was built.
    LMRecord record = createNewAuthority(orgRectype, orgDatafield, newUpdate);
    if (record == null)
      return false;
    delta.addAuthorityRelated(record);
    return true;
  }

  /**
   * Prepare and create new authority record.
   * 
   * @param orgRectype
   * @param orgDatafield
   * @param newUpdate
   * @return new authority record, or null if authority already exists or cannot create new authority.
   */
  public static LMRecord createNewAuthority(char orgRectype, DataField orgDatafield, IndexUpdateRecord newUpdate) {
    boolean excludeSubW = false;
    // Authority records are built only from bibliographic fields and from 5XX fields of authority
    // records; other record types return null.
    if (!Config.useAuthority()) {
      return null;
    } else if (orgRectype == 'a') {
      if (orgDatafield.getTag().charAt(0) != '5') {
        return null;
      } else {
        // When a 5XX field of an authority record has $w, its $w subfields are left out of the new
        // heading.
        if (orgDatafield.getSubfield('w') != null)
          excludeSubW = true;
      }
    } else if (orgRectype != 'b') {
      return null;
    }

    // For example, a bibliographic 650 maps to heading 150. Search types other than 's' and 'a',
    // and tags with no heading, return null.
    String authTag = getHeadingTag(orgRectype, orgDatafield.getTag());
    if (newUpdate.getSearchType() != 's' && newUpdate.getSearchType() != 'a') {
      return null;
    }


    if (authTag == null) {
      return null;
    }

    // If the value is already indexed and IndexOperator.existAuthority finds an authority for it,
    // no record is built. The value id found stays on newUpdate either way.
    int valueid =
        IndexOperator.selectValueId(newUpdate.getSearchType(), orgRectype, newUpdate.getValue(), newUpdate.getDisplay());
    if (valueid != -1) {
      newUpdate.setValueId(valueid);
      if (IndexOperator.existAuthority(newUpdate))
        return null;
    }

    LMRecord lmrecord = LMRecordFactory.createLMRecord('a');
    char kindOfRecord = 'a';

    MarcFactory mf = MarcFactory.newInstance();

    MarcField marcfield = new MarcField('a');
    Record record = marcfield.getRecord();

    List sfList = orgDatafield.getSubfields();

    int subFieldLength = sfList.size();

    // When $w is excluded the arrays are one slot shorter than the subfield count. Codes and data
    // are copied in field order, skipping $w.
    if (excludeSubW) {
      subFieldLength--;
    }
    char[] subfields = new char[subFieldLength];
    String[] data = new String[subFieldLength];
    int subfieldIndex = 0;

    for (int i = 0; i < sfList.size(); i++) {
      Subfield sfTemp = (Subfield) sfList.get(i);
      if (!excludeSubW || sfTemp.getCode() != 'w') {
        subfields[subfieldIndex] = sfTemp.getCode();
        data[subfieldIndex] = sfTemp.getData();
        subfieldIndex++;
      }
    }

    // The new heading keeps the source field's indicators.
    marcfield.addMarcDataTag(authTag, subfields, data, orgDatafield.getIndicator1(), orgDatafield.getIndicator2());

    Leader leader = mf.newLeader("*****nz  a22*****n  4500");
    record.setLeader(leader);

    // The 008 starts with today's date as yyMMdd in the US locale, followed by fixed text whose
    // only varying position is 'n' for a bibliographic source and '|' otherwise.
    DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);

    String blank18_27 = "          ";
    char typeOfSubjectSubdivision = '|';

    if (orgRectype == 'b') {
      typeOfSubjectSubdivision = 'n';
    } else {
      typeOfSubjectSubdivision = '|';
    }

    ControlField cf = mf
        .newControlField("008",
            new StringBuilder().append(dateFormat.format(new Date())).append(" n ").append(kindOfRecord)
                .append("canaabb").append(typeOfSubjectSubdivision).append(blank18_27).append(" n aaa     u").toString());
    marcfield.addMarcCtrlTag(cf.getTag(), cf.getData());

    // The fixed fields give the new record REC_STATE "t" and the other preset values. The non-MARC
    // variable field is left empty.
    FixedField fixedfield = new FixedField('a');
    fixedfield.setValue("REC_STATE", "t");
    fixedfield.setValue("REC_STATUS", "n");
    fixedfield.setValue("MAT_TYPE", "z");
    fixedfield.setValue("CHAR_CODING", "a");
    fixedfield.setValue("ENCODE_LVL", "n");

    VarNonMARCField nonmarc = new VarNonMARCField('a');

    lmrecord.setMarcField(marcfield);
    lmrecord.setFixedField(fixedfield);
    lmrecord.setVarNonMARCField(nonmarc);

    // Id 0 makes updateTable save this as a new record rather than reload a stored one.
    lmrecord.setRecordId(0);
    return lmrecord;
  }

  /** Update the authority records whose 4XX or 5XX fields refer to the changed heading. */
  protected static int editRelatedAuthority(char orgRectype, final DataField orgDatafield, final DataField newDataField,
      final IndexUpdatePair pair, final TagUpdateInfo delta) {

    // Only authority records propagate heading changes; other types return 0, and an added field
    // needs nothing.
    if (orgRectype == 'a') {
      if (delta.isAction('a'))
        return 0;
      IndexUpdateRecord oldIdx = pair.getOldIndex();
      IndexUpdateRecord newIdx = pair.getNewIndex();

      if (oldIdx == null)
        return 0;
      // Only a change to a 1XX heading is carried over to other records.
      if (oldIdx.getTag().charAt(0) != '1')
        return 0;
      if (delta.isAction('c')) {
        // a heading changed from 1XX to another tag is not propagated
        if (newIdx == null || newDataField == null)
          return 0;
        // Returns -1 without rewriting anything. The call in prepareAccesspointPair does not use
        // the return value.
        if (newIdx.getTag().charAt(0) != '1')
          return -1;
      }

      // The old heading's value id identifies the records that index it. Without one (-1), nothing
      // is related and 0 is returned.
      int valueid =
          IndexOperator.selectValueId(oldIdx.getSearchType(), orgRectype, oldIdx.getValue(), oldIdx.getDisplay());

      // For example, old tag 150 gives "450,550": the 4XX and 5XX tags that share its last two
      // digits.
      String relatedTags = new StringBuilder().append("4").append(oldIdx.getTag().substring(1)).append(",5").append(oldIdx.getTag().substring(1)).toString();
      List relatedRecords = null;
      if (valueid != -1) {
        relatedRecords = AccesspointOperator.getIndexedRecordId(oldIdx.getSearchType(), valueid, relatedTags);
      } else {
        return 0;
      }

      for (int i = 0; i < relatedRecords.size(); i++) {
        LMRecord lmrecord = LMRecordFactory.createLMRecord('a');
        lmrecord.setRecordId(((Integer) relatedRecords.get(i)).intValue());
        // Any related record that fails to load returns -1. Records queued before it stay on the
        // delta.
        if (RecordOperator.loadRecord(lmrecord) != 1) {
          return -1;
        }
        MarcField marcRecord = lmrecord.getMarcField();
        VariableField matchedField = null;
        // In each record, only the first 4XX/5XX field whose data equals the old heading is
        // rewritten. Records without such a field are skipped.
        List vField =
            marcRecord.getRecord().getVariableFields(new StringBuilder().append("4").append(oldIdx.getTag().substring(1)).toString());
        vField.addAll(marcRecord.getRecord().getVariableFields(
            new StringBuilder().append("5").append(oldIdx.getTag().substring(1)).toString()));
        if (vField == null || vField.size() == 0) {
          continue;
        }
        for (int k = 0; k < vField.size(); k++) {
          VariableField found = (VariableField) vField.get(k);
          if (LMComparator.equalsData(orgDatafield, found)) {
            matchedField = found;
            break;
          }
        }
        if (matchedField == null) {
          continue;
        }
        // On change, the field keeps its leading 4 or 5 and takes the new tag's last two digits;
        // e.g. a matched 450 with new heading 151 becomes 451. Its subfields are then replaced by
        // those of the new heading.
        if (delta.isAction('c')) {
          DataField df = (DataField) matchedField;
          // copy, as removing subfields changes the field's own list
          List oldSubfields = new ArrayList(df.getSubfields());
          List newSubfields = newDataField.getSubfields();
          df.setTag(new StringBuilder().append(matchedField.getTag().substring(0, 1)).append(newDataField.getTag().substring(1))
              .toString());
          for (int iDf = 0; iDf < oldSubfields.size(); iDf++)
            df.removeSubfield((Subfield) oldSubfields.get(iDf));
          for (int iDf = 0; iDf < newSubfields.size(); iDf++)
            df.addSubfield((Subfield) newSubfields.get(iDf));
        } else if (matchedField.getTag().charAt(0) == '5') {
          marcRecord.removeMarcTag(matchedField, false);
        } else
          continue;
        // Queued records carry their stored id, so updateTable reloads them and saves them as
        // edits.
        delta.addAuthorityRelated(lmrecord);
      }
      return 1;
    }
    return 0;
  }

  /**
   * Get associated authority field from field in orgRectype and orgTag.
   * 
   * @param orgRectype
   * @param orgTag tag in original record
   * @return authority tag to be created, or null if invalid type and tag to be created authority.
   */
  protected static String getHeadingTag(char orgRectype, String orgTag) {
    String tag = null;
    // For bibliographic fields, 440 and 490 map to 130, the listed tags get no heading, and any
    // other tag swaps its first digit for 1 (e.g. 650 gives 150, 700 gives 100).
    if (orgRectype == 'b') {
      if (orgTag.equals("440") || orgTag.equals("490")) {
        tag = "130";
      } else if (orgTag.equals("653") || orgTag.equals("654") || orgTag.equals("656") || orgTag.equals("657")
          || orgTag.equals("658") || orgTag.equals("662") || orgTag.equals("720") || orgTag.equals("740")
          || orgTag.equals("752") || orgTag.equals("753") || orgTag.equals("754")) {
        tag = null;
      } else {
        tag = new StringBuilder().append("1").append(orgTag.substring(1)).toString();
      }
    } else if (orgRectype == 'a') {
      // For authority fields, 1XX and 4XX get no heading, and other tags swap their first digit
      // for 1 (e.g. 550 gives 150). Every other record type gets null.
      if (orgTag.charAt(0) == '1' || orgTag.charAt(0) == '4') {
        tag = null;
      } else {
        tag = new StringBuilder().append("1").append(orgTag.substring(1)).toString();
      }
    } else {
      tag = null;
    }
    return tag;
  }

  // MISCELANEOUS METHODS

  protected static int rollbackError(String code, Savepoint rollback, Throwable throwable) {
    // Logs the message for the code, with the throwable when one is given. It then rolls back to
    // the savepoint, or the whole transaction when the savepoint is null, and always returns -1
    // for use as a report status.
    if (throwable != null)
      Logger.getLogger(RecordOperatorExt.class).error(CommonMessage.getMessage(code), throwable);
    else
      Logger.getLogger(RecordOperatorExt.class).error(CommonMessage.getMessage(code));
    if (rollback == null)
      DbConfig.getInstance().rollback();
    else
      DbConfig.getInstance().rollback(rollback);
    return -1;
  }

  /**
   * Get (base, tag) table prefix for record type (does not separate base table and tag table).
   * 
   * @param recordType
   * @return table prefix such as BIB, AUTH, HOLD
   * @throws NullPointerException if record type is invalid.
   */
  public static String getTableInitial(char recordType) {
    // The prefix is used for both the BASE table and the TAG table of the same type.
    switch (recordType) {
      case 'a':
        return "AUTH";
      case 'b':
        return "BIB";
      case 'h':
        return "HOLD";
      case 'i':
        return "ITEM";
      case 'p':
        return "PATRON";
      default:
        throw new NullPointerException();
    }
  }

  /**
   * Get the id column prefix for base table/tag table for specific record type.
   * 
   * @return BIB, AUTH, HOLD, PTN, ITEM
   * @throws NullPointerException if record type is invalid.
   */
  protected static String getIdInitial(char recordType) {
    // Patrons are the only type whose id prefix (PTN) differs from the table prefix (PATRON).
    switch (recordType) {
      case 'a':
        return "AUTH";
      case 'b':
        return "BIB";
      case 'h':
        return "HOLD";
      case 'i':
        return "ITEM";
      case 'p':
        return "PTN";
      default:
        throw new NullPointerException();
    }
  }

  /** Check whether the record type is a MARC record type (bibliographic, authority or holding). */
  public static boolean isMarcRecord(char recordType) {
    if ((recordType == 'b' || recordType == 'a' || recordType == 'h'))
      return true;
    return false;
  }

  /** Check whether record identified by recordType and recordId is available in the base table. */
  public static boolean isExist(char recordType, int recordId) throws SQLException {
    String idInitial = getIdInitial(recordType);
    String queryTable = getTableInitial(recordType);
    if (isMarcRecord(recordType)) {
      queryTable = new StringBuilder().append(queryTable).append("BASE").toString();
    }
    // For example, type 'p' and id 5 give SELECT COUNT("PTNID") FROM <schema>.PATRON WHERE "PTNID"
    // = 5. REC_STATE is not checked, so soft-deleted rows still count.
    String sql = new StringBuilder().append("SELECT COUNT(\"").append(idInitial).append("ID\") FROM ").append(Config.getSchema())
        .append(".").append(queryTable).append(" WHERE \"").append(idInitial).append("ID\" = ").append(recordId).toString();

    db = DbConfig.getInstance();
    ResultSet rs = db.retrieveResultSet(sql);
    boolean exist = false;
    if (rs.next() && rs.getInt(1) > 0)
      exist = true;
    // A SQLException from the query or the read reaches the caller.
    db.releaseStatement(rs);
    return exist;
  }

  /** Check whether the record type is supported. */
  public static boolean isAvailableType(char recordType) {
    // The five accepted letters are the ones getTableInitial and getIdInitial map to prefixes.
    if ((recordType == 'b' || recordType == 'a' || recordType == 'h'
        || recordType == 'i' || recordType == 'p'))
      return true;
    return false;
  }

  private static String getData(char recordType, String data) {
    // Every record type gets the same limit of 3584, since both branches assign the default value
    // again.
    int maxLengthData = 3584;

    if (recordType == 'a') {
      maxLengthData = 3584;
    } else if (recordType == 'h') {
      maxLengthData = 3584;
    }
    return UTF8tool.getString(data, maxLengthData);
  }

  /**
   * Create record id for specified record object.
   * 
   * @param id record id to set
   * @param record record object to set id
   */
  public static void createId(int id, LMRecord record) {
    if (isMarcRecord(record.getRecordType())) {
      // Existing 001 and 003 fields are removed first, so the record ends up with one of each. The
      // 001 is the id zero-padded to seven characters, e.g. 42 becomes "0000042", and the 003
      // comes from setting 100 of LmConfig.
      removeId(record);
      record.getMarcField().addMarcCtrlTag("001", StringOperator.fillFront('0', String.valueOf(id), 7));
      record.getMarcField().addMarcCtrlTag("003", LmConfig.getValue(100));
    }
    // Non-MARC records only get the id set.
    record.setRecordId(id);
  }

  /**
   * Remove record id for specified record object.
   * 
   * @param record record object to remove id
   */
  public static void removeId(LMRecord record) {
    record.setRecordId(0);
    if (RecordOperatorExt.isMarcRecord(record.getRecordType())) {
      // The fields are gathered into a new list first, so removing them does not alter the list
      // being walked.
      List controlNumber = new ArrayList();
      controlNumber.addAll(record.getMarcField().getRecord().getVariableFields("001"));
      controlNumber.addAll(record.getMarcField().getRecord().getVariableFields("003"));
      for (int i = 0; i < controlNumber.size(); i++) {
        record.getMarcField().removeMarcTag((VariableField) controlNumber.get(i), false);
      }
    } else {
      return;
    }
  }

  /** No require 001 and 003 */
  protected static int REQUIRENONE = 0;
  /** Require 001 */
  protected static int REQUIRE001 = 1;
  /** Require 003 */
  protected static int REQUIRE003 = 2;
  /** Require 001 and 003 */
  protected static int REQUIREALL = REQUIRE001 + REQUIRE003;

  /**
   * Check control number is required for this LMRecord.
   * 
   * @return flags of the missing control number fields
   */
  protected static int requireControlNumber(LMRecord record) {
    if (RecordOperatorExt.isMarcRecord(record.getRecordType())) {
      Record r = record.getMarcField().getRecord();
      if (r.getVariableField("001") == null || r.getVariableField("003") == null) {
        // Flags combine with bitwise OR: missing only 001 gives 1, only 003 gives 2, and both give
        // 3 (REQUIREALL). Non-MARC records and records with both fields give 0.
        int require = REQUIRENONE;
        if (r.getVariableField("001") == null) {
          require = require | REQUIRE001;
        }
        if (r.getVariableField("003") == null) {
          require = require | REQUIRE003;
        }
        return require;
      } else {
        return REQUIRENONE;
      }
    } else {
      return REQUIRENONE;
    }
  }



}
