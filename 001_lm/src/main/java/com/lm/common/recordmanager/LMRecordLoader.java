/*
 * Builds LMRecord objects in two ways: from database rows, or from a template's default values.
 * loadRecord(record) picks a base table, tag table and id column by record type and reads the base
 * row into fixed and variable non-MARC fields, then tag rows into a MarcField. loadRecords does
 * the same for many records from caller-supplied SQL. loadRecord(record, tmplID) fills the fixed,
 * variable, control and data zones from template details, then writes template groups into the
 * marc4j field ids through computeGroupFromTemplate and computeOrder. Every path that sets a
 * MarcField rebuilds its leader from the fixed field values.
 */
package com.lm.common.recordmanager;

import com.lm.catalogue.newedit.model.ControlTagModelForRETemplate;
import com.lm.catalogue.newedit.model.DataTagModelForRETemplate;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.TagCounterForOrder;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.templatemanager.TemplateDetailRecord;
import com.lm.common.templatemanager.TemplateManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class LMRecordLoader
{
  /**
   * Connection used for the base and tag queries; the template path and the branch lookup fetch
   * their own DbParam from DbConfig.getInstance() instead.
   */
  private DbParam db;
  /**
   * Overwritten by each query method so the SQLException log shows the statement that failed;
   * concurrent calls on one loader would overwrite each other's value.
   */
  private String  sql;

  public LMRecordLoader(DbParam dbConn)
  {
    db = dbConn;
    sql = "";
  }

  /**
   * The record id must already be set, because the type-specific loader uses it in its WHERE
   * clause. Returns 1 on success, -2 when no base row matches and -1 on any exception; an unknown
   * type returns -1 without running a query.
   */
  public int loadRecord(LMRecord record)
  {
    switch (record.getRecordType())
    {
      case 'b':
        return loadBibliographic(record);
      case 'a':
        return loadAuthority(record);
      case 'h':
        return loadHoldings(record);
      case 'i':
        return loadItem(record);
      case 'p':
        return loadPatron(record);
      default:
        ;
    }
    return -1;
  }

  /**
   * Fills a new record from template defaults instead of the database and always returns 1. A
   * tmplID of -1 leaves the record untouched; item and patron records stop after the variable zone
   * because they have no MARC fields.
   */
  public int loadRecord(LMRecord record, int tmplID)
  {
    if (tmplID == -1) {
      return 1;
    }
    TemplateDetailRecord[] tmplDetail = TemplateManager
        .getTmplDetailForFixedZone(tmplID);
    FixedField fixedField = record.getFixedField();
    SearchRecField srf = SearchRecField.getInstance();

    // Each fixed-zone detail names its field by id, which SearchRecField maps to the name that
    // FixedField is keyed by.
    for (int i = 0; i < tmplDetail.length; i++) {
      fixedField.setValue(srf.getRFName(tmplDetail[i]
          .getFieldId()), tmplDetail[i].getDefaultValue());
    }

    // Set after the template defaults, so the template's material type wins over any detail that
    // maps to TYPE_MAT; the + "" turns the value into a String.
    fixedField.setValue("TYPE_MAT", TemplateManager.getTypeMat(tmplID) + "");

    RecFieldRecord[] ff = srf.getRecFieldRecordsForFixedField(record
        .getRecordType());
    // Every fixed field defined for this record type that the template left unset becomes "", so
    // later getValue calls return "" rather than null for these names.
    for (int i = 0; i < ff.length; i++) {
      if (fixedField.getValue(ff[i].getRFName()) == null) {
        fixedField.setValue(ff[i].getRFName(), "");
      }
    }
    record.setFixedField(fixedField);

    tmplDetail = TemplateManager.getTmplDetailForVariableZone(tmplID);
    VarNonMARCField variableField = record.getVarNonMARCField();
    for (int i = 0; i < tmplDetail.length; i++) {
      variableField.setValue(srf.getRFName(tmplDetail[i]
          .getFieldId()), tmplDetail[i].getDefaultValue());
    }
    // A freshly generated barcode replaces any template default for BARCODE on items and patrons.
    if (record.getRecordType() == 'i') {
      variableField.setValue("BARCODE", LMRecordFactory
          .genNewItemBarcode());
    }

    else if (record.getRecordType() == 'p') {
      variableField.setValue("BARCODE", LMRecordFactory
          .genNewPatronBarcode());
    }

    RecFieldRecord[] varNons = srf
        .getRecFieldRecordsForVariableField(record.getRecordType());
    // Same empty-string fill as the fixed zone, applied to the variable non-MARC fields of this
    // type.
    for (int i = 0; i < varNons.length; i++) {
      if (variableField.getValue(varNons[i].getRFName()) == null) {
        variableField.setValue(varNons[i].getRFName(), "");
      }

    }
    record.setVarNonMARCField(variableField);

    if (record.getRecordType() != 'b'
        && record.getRecordType() != 'a'
        && record.getRecordType() != 'h') {
      return 1;
    }
    tmplDetail = TemplateManager.getTmplDetailForControlZone(tmplID);
    MarcField marcField = record.getMarcField();
    SearchRecMarcSubfield srmf = SearchRecMarcSubfield.getInstance();
    // Collects control tags in template order; all 008 details are merged into one model, while
    // every other detail becomes its own tag.
    ArrayList<ControlTagModelForRETemplate> ctrlTagList = new ArrayList<ControlTagModelForRETemplate>();
    for (int i = 0; i < tmplDetail.length; i++) {
      RecMarcSubfieldRecord recMarcSubfield = srmf
          .getRecMarcSubfieldRecord(tmplDetail[i]
          .getRecMarcId());

      // An 008 detail supplies one slice (position, length) of the 40-character field. The first
      // 008 detail creates the buffer; later ones patch the model already in the list.
      if (recMarcSubfield.getTag().equals("008")) {
        StringBuffer buffer = new StringBuffer();
        boolean found008 = false;
        for (int j = 0; j < ctrlTagList.size(); j++) {
          ControlTagModelForRETemplate model = ctrlTagList
              .get(j);
          if (model.getTag().equals("008")) {
            buffer = new StringBuffer(model.getData());
            int position = recMarcSubfield.getPosition();
            int length = recMarcSubfield.getLength();
            // An empty default blanks the slice, e.g. position 7 with length 4 turns characters
            // 7-10 into four spaces. A non-empty default is inserted whole, so the buffer stays 40
            // characters only when the default has exactly length characters.
            if (tmplDetail[i].getDefaultValue().equals(""))
              buffer.replace(position, position + length,
                  new String(new char[length]).replace('\0', ' '));
            else {
              buffer.replace(position, position + length, tmplDetail[i]
                  .getDefaultValue());
            }
            model.setData(buffer.toString());

            found008 = true;
            break;
          }

        }

        // No 008 model yet: start from 40 spaces (z runs 0..39) and stamp the entry date before
        // applying this detail's slice.
        if (!found008)
        {
          ControlTagModelForRETemplate model = new ControlTagModelForRETemplate();
          model.setTag("008");
          for (int z = 0; z <= 39; z++) {
            buffer.append(" ");
          }

          String currentDateStr = null;
          // The date comes from the database server; if that query throws SQLException, the local
          // clock is used instead.
          DbParam db = DbConfig.getInstance();
          ResultSet rs = null;
          try
          {
            rs = db.retrieveResultSet("VALUES CURRENT_DATE");
            rs.next();
            currentDateStr = DateOperator.toDateString(rs
                .getDate(1));
          }
          catch (SQLException e) {
            Logger.getLogger(RecordOperator.class)
                .warn(
                "SQLException on get current date from database, use local date instead");
            currentDateStr = DateOperator.toDateString(new Date());
          }
          finally {
            db.releaseStatement(rs);
          }
          // 008/00-05 holds the entry date as yymmdd
          currentDateStr = currentDateStr.replaceAll("-", "").substring(
              2);
          buffer.replace(0, 6, currentDateStr);

          // The slice is applied after the date, so a detail covering positions 0-5 overwrites the
          // stamped date.
          int position = recMarcSubfield.getPosition();
          int length = recMarcSubfield.getLength();
          if (tmplDetail[i].getDefaultValue().equals(""))
            buffer.replace(position, position + length,
                new String(new char[length]).replace('\0', ' '));
          else {
            buffer.replace(position, position + length, tmplDetail[i]
                .getDefaultValue());
          }

          model.setData(buffer.toString());
          // Only the first 008 detail sets the group; later 008 details change the data but keep
          // this group.
          model.setGroup(tmplDetail[i].getGroup());
          ctrlTagList.add(model);
        }
      }
      else {
        // Control tags other than 008 are never merged, so two details with the same tag give two
        // control fields.
        ControlTagModelForRETemplate model = new ControlTagModelForRETemplate();
        model.setTag(recMarcSubfield.getTag());
        model.setData(tmplDetail[i].getDefaultValue());
        model.setGroup(tmplDetail[i].getGroup());
        ctrlTagList.add(model);
      }

    }

    for (int i = 0; i < ctrlTagList.size(); i++) {
      ControlTagModelForRETemplate model = ctrlTagList
          .get(i);
      marcField.addMarcCtrlTag(model.getTag(), model.getData(), model
          .getGroup());
    }

    tmplDetail = TemplateManager.getTmplDetailForDataZone(tmplID);
    ArrayList<DataTagModelForRETemplate> dataTagList = new ArrayList<DataTagModelForRETemplate>();
    // Details with the same tag and group merge into one pattern of "|" + code + value segments;
    // the same tag in another group gives a separate field. For example, tag 245 in group 1 with
    // details a="T" and c="R" becomes "|aT|cR".
    for (int i = 0; i < tmplDetail.length; i++) {
      RecMarcSubfieldRecord recMarcSubfield = srmf
          .getRecMarcSubfieldRecord(tmplDetail[i]
          .getRecMarcId());
      boolean found = false;
      for (int j = 0; j < dataTagList.size(); j++) {
        DataTagModelForRETemplate dataTagModel = dataTagList
            .get(j);

        if ((recMarcSubfield.getTag().equals(dataTagModel.getTag())) &&
            (tmplDetail[i].getGroup() == dataTagModel.getGroup())) {
          StringBuffer buffer = new StringBuffer(dataTagModel.getData());
          buffer.append("|");
          buffer.append(recMarcSubfield.getSubfield());
          buffer.append(tmplDetail[i].getDefaultValue());
          dataTagModel.setData(buffer.toString());
          // Indicators come only from the subfield 'a' detail. If another subfield created the
          // model first, its blank indicators are replaced once 'a' arrives.
          if (recMarcSubfield.getSubfield() == 'a') {
            dataTagModel.setInd1(tmplDetail[i].getIndicator1());
            dataTagModel.setInd2(tmplDetail[i].getIndicator2());
          }
          dataTagList.set(j, dataTagModel);
          found = true;
          break;
        }
      }
      if (!found) {
        DataTagModelForRETemplate dataTagModel = new DataTagModelForRETemplate();
        dataTagModel.setTag(recMarcSubfield.getTag());
        dataTagModel.setData("|" + recMarcSubfield.getSubfield() +
            tmplDetail[i].getDefaultValue());
        if (recMarcSubfield.getSubfield() == 'a') {
          dataTagModel.setInd1(tmplDetail[i].getIndicator1());
          dataTagModel.setInd2(tmplDetail[i].getIndicator2());
        } else {
          dataTagModel.setInd1(' ');
          dataTagModel.setInd2(' ');
        }
        dataTagModel.setGroup(tmplDetail[i].getGroup());
        dataTagList.add(dataTagModel);
      }
    }

    // Each merged pattern is split back into parallel lists of subfield codes and values for
    // addMarcDataTag.
    for (int i = 0; i < dataTagList.size(); i++) {
      ArrayList<String> subfields = new ArrayList<String>();
      ArrayList<String> datas = new ArrayList<String>();
      DataTagModelForRETemplate dataTagModel = dataTagList
          .get(i);
      MarcFieldOperator.seperateSubfieldAndDataFromREDetailPattern(
          dataTagModel.getData(), subfields, datas, false);
      char[] subfieldChars = new char[subfields.size()];
      String[] dataStrings = new String[subfields.size()];
      // The template's indicators, also for a field whose subfields have no default yet.
      char ind1 = dataTagModel.getInd1();
      char ind2 = dataTagModel.getInd2();
      for (int j = 0; j < subfields.size(); j++) {
        // Only the first character of each split subfield string is used as its code.
        subfieldChars[j] = subfields.get(j).charAt(0);
        dataStrings[j] = datas.get(j);
      }

      marcField.addMarcDataTag(dataTagModel.getTag(), subfieldChars,
          dataStrings, ind1, ind2, dataTagModel.getGroup());
    }
    // Writes the template groups into digits 1-2 of the ids on the marc4j Record inside the
    // MarcField.
    if ((record.getRecordType() == 'b')
        || (record.getRecordType() == 'a')
        || (record.getRecordType() == 'h'))
      computeGroupFromTemplate(marcField.getRecord(), tmplID);
    // The leader is rebuilt from the fixed field values last, after both MARC zones are filled.
    marcField.setLeader(syncLeaderFromFixedField(record.getFixedField(),
        record.getRecordType()));
    record.setMarcField(marcField);
    return 1;
  }

  private int loadAuthority(LMRecord record)
  {
    return loadRecord("AUTHBASE", "AUTHTAG", "AUTHID", record);
  }

  private int loadBibliographic(LMRecord record)
  {
    return loadRecord("BIBBASE", "BIBTAG", "BIBID", record);
  }

  private int loadHoldings(LMRecord record)
  {
    return loadRecord("HOLDBASE", "HOLDTAG", "HOLDID", record);
  }

  /**
   * Items and patrons pass no tag table, so only their fixed and variable fields are loaded.
   */
  private int loadItem(LMRecord record)
  {
    return loadRecord("ITEM", null, "ITEMID", record);
  }

  private int loadPatron(LMRecord record)
  {
    return loadRecord("PATRON", null, "PTNID", record);
  }

  /**
   * Reads the base row by id, returning -2 when there is none, then reads the tag rows ordered by
   * TAG and ORDER into a new MarcField. Any exception returns -1, and only SQLException is logged
   * together with the statement.
   */
  private int loadRecord(String baseTable, String tagTable, String idFieldName,
      LMRecord record)
  {
    ResultSet rs = null;
    try
    {
      sql = "SELECT * FROM " + Config.getSchema() + "." + baseTable + " WHERE "
          + idFieldName + " = " + record.getRecordId();
      rs = db.retrieveResultSet(sql);
      if (!rs.next()) {
        return -2;
      }
      setFixedAndVarFieldToLMRecord(record, rs);
      // The base result is released before rs is reused for the tag query; finally releases
      // whatever rs holds at exit.
      db.releaseStatement(rs);
      if (tagTable == null) return 1;
      sql = "SELECT TAG,ORDER,POSITION,IND1,IND2,DATA FROM " +
          Config.getSchema() + "." + tagTable + " " +
          " WHERE " + idFieldName + " = " + record.getRecordId() +
          " ORDER BY TAG,ORDER";

      rs = db.retrieveResultSet(sql);
      MarcField marcField = new MarcField(record.getRecordType());
      String tag;
      String positionColumn;
      String dataColumn;
      char[] subfieldCodes;
      String[] subfieldDatas;
      while (rs.next()) {
        tag = rs.getString("TAG");
        // Tags whose numeric value is below 10 are control fields: "008" parses to 8 and is stored
        // as control data, while "245" is decoded as a data field. A non-numeric tag throws
        // NumberFormatException, which ends the load with -1.
        if (Integer.parseInt(tag) < 10) {
          marcField.addMarcCtrlTag(tag, rs.getString("DATA"));
        } else {
          positionColumn = rs.getString("POSITION");
          dataColumn = rs.getString("DATA");
          subfieldCodes = MarcFieldOperator
              .decodeSubfieldFromPositionColumn(positionColumn);
          subfieldDatas = MarcFieldOperator.getDataInEachSubfield(
              positionColumn, dataColumn);
          // Indicators are the first character of IND1 and IND2. An empty column throws
          // StringIndexOutOfBoundsException, which the generic catch turns into -1.
          marcField.addMarcDataTag(tag, subfieldCodes, subfieldDatas, rs
              .getString("IND1").charAt(0), rs.getString("IND2")
              .charAt(0));
        }
      }
      db.releaseStatement(rs);
      marcField.setLeader(syncLeaderFromFixedField(record.getFixedField(),
          record.getRecordType()));
      record.setMarcField(marcField);
      return 1;
    }
    catch (SQLException e) {
      Logger.getLogger(RecordOperator.class).error(
          "SQLException while execute \n" + sql, e);
      return -1;
    } catch (Exception e) {
      return -1;
    } finally {
      db.releaseStatement(rs);
    }
  }

  /**
   * Batch form of loadRecord. baseSQL must return the idFieldName column. tagSQL must return the
   * record id in column 1 plus TAG, POSITION, IND1, IND2 and DATA. Returns records keyed and
   * sorted by id, an empty map when baseSQL returns no rows, and null on any exception.
   */
  public Map<Integer, LMRecord> loadRecords(char recordType, String baseSQL,
      String tagSQL, String idFieldName)
  {
    ArrayList<Integer> recordIds = new ArrayList<Integer>();
    Map<Integer, LMRecord> mapRecords = new TreeMap<Integer, LMRecord>();
    ResultSet rs = null;
    try
    {
      sql = baseSQL;
      rs = db.retrieveResultSet(sql);
      if (!rs.next()) {
        return mapRecords;
      }
      // do-while because the first rs.next() above already moved to the first row; a repeated id
      // replaces the earlier map entry.
      do
      {
        LMRecord record = LMRecordFactory.createLMRecord(recordType);
        record.setRecordId(rs.getInt(idFieldName));
        setFixedAndVarFieldToLMRecord(record, rs);
        recordIds.add(record.getRecordId());
        mapRecords.put(record.getRecordId(), record);
      }while (rs.next());

      db.releaseStatement(rs);
      Logger.getLogger(getClass()).info(
          mapRecords.size() + " BASE-records loaded.");
      // Without tag SQL the records keep their MARC fields unset.
      if ((tagSQL == null) || (tagSQL.length() <= 0))
      {
        return mapRecords;
      }
      sql = tagSQL;
      rs = db.retrieveResultSet(sql);
      MarcField marcField = null;
      int previousId = -1;
      // tag rows are grouped by record id in the first column
      while (rs.next()) {
        int currentId = rs.getInt(1);
        // When the id changes, the finished MarcField goes to the previous record and a new one
        // starts. For ids 5, 5, 7, the two rows for 5 are attached when the row for 7 arrives. If
        // an id's rows are not contiguous, its later group replaces the earlier one. Tag rows with
        // no base record are built and then dropped.
        if (currentId != previousId)
        {
          if (previousId != -1) {
            LMRecord record = mapRecords.get(Integer
                .valueOf(previousId));
            if (record != null) {
              marcField.setLeader(syncLeaderFromFixedField(record
                  .getFixedField(), record.getRecordType()));
              record.setMarcField(marcField);
            }
          }
          marcField = new MarcField(recordType);
        }

        String tag = rs.getString("TAG");
        if (Integer.parseInt(tag) < 10) {
          marcField.addMarcCtrlTag(tag, rs.getString("DATA"));
        } else {
          String positionColumn = rs.getString("POSITION");
          String dataColumn = rs.getString("DATA");
          char[] subfieldCodes = MarcFieldOperator
              .decodeSubfieldFromPositionColumn(positionColumn);
          String[] subfieldDatas = MarcFieldOperator.getDataInEachSubfield(
              positionColumn, dataColumn);
          marcField.addMarcDataTag(tag, subfieldCodes, subfieldDatas, rs
              .getString("IND1").charAt(0), rs.getString("IND2")
              .charAt(0));
        }
        previousId = currentId;
      }
      // Attaches the last group. If the tag query returned no rows, previousId is still -1, no
      // record matches and nothing is attached.
      LMRecord record = mapRecords.get(Integer
          .valueOf(previousId));
      if (record != null) {
        marcField.setLeader(syncLeaderFromFixedField(record.getFixedField(),
            record.getRecordType()));
        record.setMarcField(marcField);
      }
      db.releaseStatement(rs);
      Logger.getLogger(getClass()).info(
          mapRecords.size() + " TAG-records loaded.");
      return mapRecords;
    } catch (SQLException e) {
      Logger.getLogger(RecordOperator.class).error(
          "SQLException while execute \n" + sql, e);
    } catch (Exception e) {
      Logger.getLogger(RecordOperator.class).warn(
          "Error should be handled previously", e);
    } finally {
      db.releaseStatement(rs);
    }
    return null;
  }

  /**
   * The result set must already be positioned on a row. Each column is matched by name to a record
   * field definition; columns without one are skipped. DATE and TIMESTAMP columns become "N/A"
   * when null, and string columns become "" when null.
   */
  private void setFixedAndVarFieldToLMRecord(LMRecord record,
      ResultSet rs_from_perBase)
      throws Exception
  {
    ResultSet rs = rs_from_perBase;
    ResultSetMetaData rsMtData = rs.getMetaData();
    SearchRecField srf = SearchRecField.getInstance();
    FixedField fixedField = record.getFixedField();
    VarNonMARCField varNonMARCField = record.getVarNonMARCField();
    boolean bibMultiBranch = false;

    for (int i = 1; i <= rsMtData.getColumnCount(); i++) {
      String dataToPut = "";

      // 93 = TIMESTAMP, 91 = DATE (java.sql.Types)
      if ((93 == rsMtData.getColumnType(i)) || (91 == rsMtData.getColumnType(i)))
      {
        Timestamp tempTime = rs.getTimestamp(i);
        if (tempTime == null)
          dataToPut = "N/A";
        else {
          dataToPut = DateOperator.timestamp(rs.getTimestamp(i), false);

          // A DATE column keeps only the first 10 characters of the formatted timestamp.
          if (91 == rsMtData.getColumnType(i))
            dataToPut = dataToPut.substring(0, 10);
        }
      }
      else {
        String tempStr = rs.getString(i);

        if (tempStr == null) {
          dataToPut = "";
        } else {
          dataToPut = rs.getString(i);

          char nullableCode = srf.getNullable(record.getRecordType(),
              rsMtData.getColumnName(i));

          char dataTypeCode = srf.getDataType(record.getRecordType(),
              rsMtData.getColumnName(i));

          // For fields with nullable code 'e' and data type 'c' or 'e', both ends are trimmed.
          if ((nullableCode == 'e') && ((dataTypeCode == 'c') || (dataTypeCode == 'e')))
          {
            dataToPut = dataToPut.trim();
          }
          // Other values are trimmed only when they do not start with a space: "ab  " becomes
          // "ab", while "  ab " keeps all its blanks.
          if ((dataToPut.length() > 0) && (dataToPut.charAt(0) != ' '))
            dataToPut = dataToPut.trim();
        }
      }
      RecFieldRecord rf = srf.getRecFieldRecord(record.getRecordType(),
          rsMtData.getColumnName(i));
      if (rf == null)
        continue;
      if (rf.getFieldType() == 'f') {
        fixedField.setValue(rf.getRFName(), dataToPut);
        // branch "zzz" marks a bibliographic record held by several branches
        if ((record.getRecordType() == 'b') &&
            (rf.getRFName().equals("BRANCHID")) &&
            (dataToPut.equals("zzz")))
        {
          bibMultiBranch = true;
        }
      } else {
        // Field types other than 'f' and 'v' are ignored.
        if (rf.getFieldType() != 'v') {
          continue;
        }
        // BRANCH_LIST is replaced by the BIBBRANCH ids joined with ", ", e.g. "X, Y". This only
        // works when the BRANCHID column holding "zzz" comes before BRANCH_LIST in column order.
        if ((bibMultiBranch) && (rf.getRFName().equals("BRANCH_LIST"))) {
          StringBuffer sb = new StringBuffer();
          DbParam db = DbConfig.getInstance();
          ResultSet rsMulti = null;
          String sql = "SELECT BRANCHID FROM " + Config.getSchema() +
              ".BIBBRANCH WHERE BIBID = " + record.getRecordId();
          try {
            rsMulti = db.retrieveResultSet(sql);
            boolean firstTime = true;
            while (rsMulti.next()) {
              if (!firstTime)
                sb.append(", ");
              else {
                firstTime = false;
              }
              sb.append(rsMulti.getString("BRANCHID"));
            }
          } catch (SQLException e) {
            Logger.getLogger(getClass()).error(
                "Cannot retrieve bibbranch. " + sql, e);
            // Wrapped so the caller's catch (Exception) handles it. The private loadRecord then
            // returns -1 and loadRecords returns null.
            throw new Exception(e);
          }
          finally {
            db.releaseStatement(rsMulti);
          }
          dataToPut = sb.toString();
        }
        varNonMARCField.setValue(rf.getRFName(), dataToPut);
      }
    }
    record.setFixedField(fixedField);
    record.setVarNonMARCField(varNonMARCField);
  }

  /**
   * Starts from a 24-character leader filled with '#' and copies the first character of each
   * non-blank fixed value. Position 05 gets REC_STATUS, 06 MAT_TYPE, 09 CHAR_CODING, 07-08 BIB_LVL
   * and TYPE_CTRL, and 17-19 encoding, cataloguing and link values as each type allows. Any other
   * record type returns null.
   */
  private Leader syncLeaderFromFixedField(FixedField fixedField,
      char recordType)
  {
    Leader leader = MarcFactory.newInstance().newLeader(
        "########################");

    switch (recordType) {
      case 'b':
      {
        String temp = fixedField.getValue("REC_STATUS");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setRecordStatus(temp.charAt(0));
        temp = fixedField.getValue("MAT_TYPE");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setTypeOfRecord(temp.charAt(0));
        char[] pos07To08 = { '#', '#' };
        temp = fixedField.getValue("BIB_LVL");
        if ((temp != null) && (!temp.trim().equals("")))
          pos07To08[0] = temp.charAt(0);
        temp = fixedField.getValue("TYPE_CTRL");
        if ((temp != null) && (!temp.trim().equals("")))
          pos07To08[1] = temp.charAt(0);
        leader.setImplDefined1(pos07To08);
        temp = fixedField.getValue("CHAR_CODING");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setCharCodingScheme(temp.charAt(0));
        char[] pos17To19 = { '#', '#', '#' };
        temp = fixedField.getValue("ENCODE_LVL");
        if ((temp != null) && (!temp.trim().equals("")))
          pos17To19[0] = temp.charAt(0);
        temp = fixedField.getValue("CAT_FORM");
        if ((temp != null) && (!temp.trim().equals("")))
          pos17To19[1] = temp.charAt(0);
        temp = fixedField.getValue("LINK_REQ");
        if ((temp != null) && (!temp.trim().equals("")))
          pos17To19[2] = temp.charAt(0);
        leader.setImplDefined2(pos17To19);
        break;
      }
      case 'a':
      {
        String temp = fixedField.getValue("REC_STATUS");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setRecordStatus(temp.charAt(0));
        temp = fixedField.getValue("MAT_TYPE");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setTypeOfRecord(temp.charAt(0));
        temp = fixedField.getValue("CHAR_CODING");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setCharCodingScheme(temp.charAt(0));
        temp = fixedField.getValue("ENCODE_LVL");
        if ((temp != null) && (!temp.trim().equals(""))) {
          // For authority records only position 17 is set, and only when ENCODE_LVL is non-blank;
          // 18-19 become '#'.
          char[] pos17To19 = { temp.charAt(0), '#', '#' };
          leader.setImplDefined2(pos17To19);
        }
        break;
      }
      case 'h':
      {
        String temp = fixedField.getValue("REC_STATUS");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setRecordStatus(temp.charAt(0));
        temp = fixedField.getValue("MAT_TYPE");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setTypeOfRecord(temp.charAt(0));
        temp = fixedField.getValue("CHAR_CODING");
        if ((temp != null) && (!temp.trim().equals("")))
          leader.setCharCodingScheme(temp.charAt(0));

        temp = fixedField.getValue("ENCODE_LVL");
        if ((temp == null) || (temp.trim().length() == 0))
          temp = "#";
        String item_info = fixedField.getValue("ITEM_INFO");
        if ((item_info == null) || (item_info.trim().length() == 0))
          item_info = "#";
        // Blank values become "#" before joining. Positions 17-18 are set only when the joined
        // string has exactly 2 characters: ENCODE_LVL "1" with ITEM_INFO "ab" gives "1ab", so
        // 17-19 stay '#'.
        temp = temp + item_info;
        if ((item_info == null) || (temp.length() != 2))
          break;
        char[] pos17To19 = { temp.charAt(0), temp.charAt(1), '#' };
        leader.setImplDefined2(pos17To19);

        break;
      }
      default:
        leader = null;
    }

    return leader;
  }

  /**
   * If any variable field has no id, computeOrder first gives every field one. Then, for each
   * template detail, the group is written into id digits 1-2 of one field of the same tag. For
   * example, id 10000245 with group 3 becomes 10300245.
   */
  public void computeGroupFromTemplate(Record record, int tmplID)
  {
    List variableFields = record.getVariableFields();
    for (int z = 0; z < variableFields.size(); z++) {
      if (((VariableField)variableFields.get(z)).getId() == null) {
        computeOrder(record);
        break;
      }

    }

    // field ids carry the group in digits 1-2; "00" means no group assigned yet
    TemplateDetailRecord[] templateDetails = TemplateManager
        .getTmplDetailForControlZone(tmplID);
    SearchRecMarcSubfield srf = SearchRecMarcSubfield.getInstance();
    for (int i = 0; i < templateDetails.length; i++) {
      RecMarcSubfieldRecord recMarc = srf.getRecMarcSubfieldRecord(
          templateDetails[i]
          .getRecMarcId());

      // Control zone: only the first field of the tag whose group digits are still "00" receives
      // the detail's group.
      List varFields = record.getControlFields();
      for (int j = 0; j < varFields.size(); j++) {
        ControlField ctrlField = (ControlField)varFields.get(j);
        if ((ctrlField.getTag().equals(recMarc.getTag())) &&
            (ctrlField.getId().toString().substring(1, 3)
            .equals("00"))) {
          StringBuffer buffer = new StringBuffer(ctrlField
              .getId().toString());
          buffer.replace(1, 3, StringOperator.fillFront('0',
              templateDetails[i].getGroup() + "", 2));
          ctrlField.setId(new Long(buffer.toString()));
          break;
        }

      }

    }

    templateDetails = TemplateManager.getTmplDetailForDataZone(tmplID);
    for (int i = 0; i < templateDetails.length; i++) {
      RecMarcSubfieldRecord recMarc = srf.getRecMarcSubfieldRecord(
          templateDetails[i]
          .getRecMarcId());

      // Data zone: the scan stops at the first field of the tag that already carries this detail's
      // group, so a group already present is not given to another field. Otherwise the first field
      // with "00" receives the group.
      List varFields = record.getDataFields();
      for (int j = 0; j < varFields.size(); j++) {
        DataField dataField = (DataField)varFields.get(j);
        if (dataField.getTag().equals(recMarc.getTag())) {
          if (Integer.parseInt(dataField.getId().toString().substring(
              1, 3)) == templateDetails[i].getGroup())
            break;
          if (dataField.getId().toString().substring(1, 3)
              .equals("00")) {
            StringBuffer buffer = new StringBuffer(dataField.getId()
                .toString());
            buffer.replace(1, 3, StringOperator.fillFront('0',
                templateDetails[i].getGroup() + "", 2));
            dataField.setId(new Long(buffer.toString()));
            break;
          }

        }

      }

    }

  }

  // Assigns ids of the form "1" + group(2 digits) + per-tag counter(2 digits) + tag
  private void computeOrder(Record record)
  {
    // Every variable field is renumbered in record order, including fields that already have an
    // id. Existing group digits are kept, and a missing id counts as group "00". Each field then
    // gets the next counter value for its tag.
    List varFieldList = record.getVariableFields();
    ArrayList<TagCounterForOrder> tagCounterList = new ArrayList<TagCounterForOrder>();
    for (int i = 0; i < varFieldList.size(); i++) {
      VariableField variableField = (VariableField)varFieldList
          .get(i);
      boolean set = false;
      // An existing counter for this tag is reused, so two fields with tag 650 get consecutive
      // counter values and their ids differ only in digits 3-4.
      for (int j = 0; (j < tagCounterList.size()) && (!set); j++) {
        TagCounterForOrder tagCounter = tagCounterList
            .get(j);
        if (tagCounter.isThisTag(variableField.getTag())) {
          String groupString = null;
          if (variableField.getId() == null)
            groupString = "00";
          else
            groupString = variableField.getId().toString().substring(
                1, 3);
          variableField.setId(new Long("1" + groupString +
              StringOperator.fillFront('0', tagCounter
              .getAndIncrementCounter() +
              "", 2) + variableField.getTag()));

          set = true;
        }
      }

      // The first field with a tag creates that tag's counter, which is added to the list for
      // later fields with the same tag.
      if (!set) {
        TagCounterForOrder tagCounter = new TagCounterForOrder(
            variableField.getTag());
        String groupString = null;
        if (variableField.getId() == null)
          groupString = "00";
        else
          groupString = variableField.getId().toString().substring(1, 3);
        variableField.setId(new Long("1" + groupString +
            StringOperator.fillFront('0', tagCounter.getAndIncrementCounter() +
            "", 2) + variableField.getTag()));

        tagCounterList.add(tagCounter);
      }
    }
  }
}
