/*
 * Reads and writes catalogue templates kept in two tables under the configured schema. TEMPLATE
 * holds one head row per template, and TEMPLATEDETAIL holds one row per field, with its FIELD_TYPE
 * column set to one of the type characters below. Each method is static, gets its database handle
 * from DbConfig.getInstance(), builds its SQL by string concatenation and releases the ResultSet
 * in a finally block. loadTemplate builds a TemplateData from the head row and then fills its five
 * field lists in turn, and saveTemplate writes them back, choosing insert or update from the
 * data's mode. lockTemplate sets the LOCKED flag, which TemplatePermission reads before it allows
 * an edit or delete.
 */
package com.lm.catalogue.template.common;

import com.lm.catalogue.template.Template;
import com.lm.catalogue.template.common.data.TemplateData;
import com.lm.catalogue.template.common.data.TemplateDetailData;
import com.lm.catalogue.template.common.data.TemplateHeadData;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Responsible for database layer.
 */
public class TemplateOperator {
    /**
     * Codes stored in TEMPLATEDETAIL.FIELD_TYPE. loadTemplate runs one query per code and sends
     * matching rows to the fix, control, MARC data, 008 and non-MARC field lists, in the order
     * declared here.
     */
    public static final char FIELD_TYPE_FIXED = 'f';
    public static final char FIELD_TYPE_CONTROL = 'c';
    public static final char FIELD_TYPE_DATA = 'd';
    public static final char FIELD_TYPE_008 = 'p';
    public static final char FIELD_TYPE_NONMARC = 'v';

    /**
     * Sentinel id for lockTemplate with lock false. Instead of one row, every template whose
     * LOCKED is not 'n' is reset to 'n'.
     */
    public static final int UNLOCK_ALL_TEMPLATE = -999;

    /**
     * Get the list of template heads.
     * @param recordType Record type of template. (b,i,p)
     * @return List of template head :return[ TemplateHeadData ]
     */
    public static List getTemplateHead(char recordType) {
        // Collects one TemplateHeadData per TEMPLATE row of the given record type, in ascending
        // TMPLID order. If the query or a read fails, the error is only logged and the heads
        // gathered so far are returned, so the caller may get an empty or partial list.
        List heads = new ArrayList();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATE " +
                "WHERE REC_TYPE = '" + recordType + "' " +
                "ORDER BY TMPLID ASC");
            while(rs.next()) {
                TemplateHeadData newHead = new TemplateHeadData();

                newHead.setId(rs.getInt("TMPLID"));
                newHead.setStaffID(rs.getInt("STAFFID"));
                // Single-character flags are stored as strings. An empty string becomes a blank '
                // ', and otherwise only the first character is kept, so "b" gives 'b'.
                newHead.setRecordType((rs.getString("REC_TYPE").equalsIgnoreCase("") ? ' ' : rs.getString("REC_TYPE").charAt(0)));
                newHead.setTypeMat((rs.getString("TYPE_MAT").equalsIgnoreCase("") ? ' ' : rs.getString("TYPE_MAT").charAt(0)));
                newHead.setLastUpdate(rs.getTimestamp("UPDATED"));
                newHead.setName(rs.getString("TMPLNAME"));
                newHead.setEnDesc(rs.getString("EN_DESC"));
                newHead.setThDesc(rs.getString("TH_DESC"));
                newHead.setShareable((rs.getString("SHARABLE").equalsIgnoreCase("") ? ' ' : rs.getString("SHARABLE").charAt(0)));
                newHead.setLocked((rs.getString("LOCKED").equalsIgnoreCase("") ? ' ' : rs.getString("LOCKED").charAt(0)));
                heads.add(newHead);
            }
            db.releaseStatement(rs);
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).error("Template heading can't get from database", e);
        } finally {
            db.releaseStatement(rs);
        }
        return heads;
    }

    /**
     * Get all template data by template id.
     * @param templateId Template id that will be loaded.
     * @return TemplateData object
     * @see TemplateData
     */
    public static TemplateData loadTemplate(int templateId) {
        // Stays null unless the head row is found, and in that case the method returns null before
        // any detail query runs.
        TemplateData data = null;
        // Only a default. It is replaced by the head's record type, which later picks the
        // uneditable-name list used for non-MARC fields.
        char recType = 'b';

        DbParam dbParam = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATE " +
                "WHERE TMPLID = " + templateId);
            // Only the first matching row is read.
            if(rs.next()) {
                TemplateHeadData head = new TemplateHeadData();

                head.setId(rs.getInt("TMPLID"));
                head.setStaffID(rs.getInt("STAFFID"));
                head.setRecordType((rs.getString("REC_TYPE").equalsIgnoreCase("") ? ' ' : rs.getString("REC_TYPE").charAt(0)));
                recType = head.getRecordType();

                head.setTypeMat((rs.getString("TYPE_MAT").equalsIgnoreCase("") ? ' ' : rs.getString("TYPE_MAT").charAt(0)));
                head.setLastUpdate(rs.getTimestamp("UPDATED"));
                head.setName(rs.getString("TMPLNAME"));
                head.setEnDesc(rs.getString("EN_DESC"));
                head.setThDesc(rs.getString("TH_DESC"));
                head.setShareable((rs.getString("SHARABLE").equalsIgnoreCase("") ? ' ' : rs.getString("SHARABLE").charAt(0)));
                head.setLocked((rs.getString("LOCKED").equalsIgnoreCase("") ? ' ' : rs.getString("LOCKED").charAt(0)));
                data = new TemplateData(head);
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("Select from template table with template id is fail ", e);
        } finally {
            dbParam.releaseStatement(rs);
        }
        // A missing head row or a failed head query ends the load here with null.
        if(data == null) return null;

        // The five detail queries run in a fixed order: fix, 008, control, MARC data, non-MARC. A
        // TemplateException on one row is logged and only that row is skipped. An SQLException in
        // any query throws away the partly built data and returns null.
        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
                "WHERE TMPLID = " + templateId + " AND FIELD_TYPE = '" + FIELD_TYPE_FIXED + "'");
            while(rs.next()) {
                try {
                    // Fixed fields are keyed by FIELDID and pass no mandatory flag, while the
                    // other four kinds are keyed by RECMARCID.
                    data.getFixFields().add(rs.getInt("FIELDID"), rs.getInt("ORDER"), rs.getString("DEFAULT"));
                } catch(TemplateException e) {
                    Logger.getLogger(TemplateOperator.class).debug("Fixfield can't reading : " + e.getMessage(), e);
                }
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("Load fixfield is fail " + e.getMessage(), e);
            return null;
        } finally {
            dbParam.releaseStatement(rs);
        }

        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
                "WHERE TMPLID = " + templateId + " AND FIELD_TYPE = '" + FIELD_TYPE_008 + "'");
            while(rs.next()) {
                try {
                    // The mandatory flag is the first character of MANDATORY.
                    data.get008Fields().add(rs.getInt("RECMARCID"),
                                            rs.getInt("ORDER"),
                                            rs.getString("DEFAULT"),
                                            rs.getString("MANDATORY").charAt(0));
                } catch(TemplateException e) {
                    Logger.getLogger(TemplateOperator.class).debug("008 Fixfiled can't reading : " + e.getMessage(), e);
                }
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("008 selected from database is fail" + e.getMessage(), e);
            return null;
        } finally {
            dbParam.releaseStatement(rs);
        }

        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
                "WHERE TMPLID = " + templateId + " AND FIELD_TYPE = '" + FIELD_TYPE_CONTROL + "'");
            while(rs.next()) {
                try {
                    // Control fields add a GROUP number to what 008 fields carry.
                    data.getControlFields().add(rs.getInt("RECMARCID"),
                                                rs.getInt("ORDER"),
                                                rs.getInt("GROUP"),
                                                rs.getString("DEFAULT"),
                                                rs.getString("MANDATORY").charAt(0));
                } catch(TemplateException e) {
                    Logger.getLogger(TemplateOperator.class).debug("Control field can't reading " + e.getMessage(), e);
                }
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("Control field selected is fail " + e.getMessage(), e);
            return null;
        } finally {
            dbParam.releaseStatement(rs);
        }

        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
                "WHERE TMPLID = " + templateId + " AND FIELD_TYPE = '" + FIELD_TYPE_DATA + "'");
            while(rs.next()) {
                try {
                    // Data fields also carry both indicators, each taken as the first character of
                    // IND1 and IND2.
                    data.getMarcFields().add(rs.getInt("RECMARCID"),
                                             rs.getString("IND1").charAt(0),
                                             rs.getString("IND2").charAt(0),
                                             rs.getInt("ORDER"),
                                             rs.getInt("GROUP"),
                                             rs.getString("DEFAULT"),
                                             rs.getString("MANDATORY").charAt(0));
                } catch(TemplateException e) {
                    Logger.getLogger(TemplateOperator.class).debug("Can't reading template with type d", e);
                }
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("Selected template with field type d is fail", e);
            return null;
        } finally {
            dbParam.releaseStatement(rs);
        }

        try {
            rs = dbParam.retrieveResultSet(
                "SELECT * FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
                "WHERE TMPLID = " + templateId + " AND FIELD_TYPE = '" + FIELD_TYPE_NONMARC + "'");
            while(rs.next()) {
                try {
                    // A non-MARC field is editable unless the RFName of its SearchRecField record
                    // matches an entry in the uneditable list for the template's record type. For
                    // example, with record type 'i', a name found in
                    // Template.UNEDITABLE_RFNAME_ITEM gives editable false. Record types other
                    // than 'b', 'i' and 'p' leave every field editable.
                    int fieldId = rs.getInt("FIELDID");
                    boolean editable = true;

                    SearchRecField srf = SearchRecField.getInstance();
                    // Check that the field is editable or not
                    if(recType == 'b') {
                        for(int i=0; i < Template.UNEDITABLE_RFNAME_BIB.length; i++)
                            if(Template.UNEDITABLE_RFNAME_BIB[i].equals(srf.getRecFieldRecord(fieldId).getRFName())) {
                                editable = false;
                                break;
                            }
                    } else if(recType == 'i') {
                        for(int i=0; i < Template.UNEDITABLE_RFNAME_ITEM.length; i++)
                            if(Template.UNEDITABLE_RFNAME_ITEM[i].equals(srf.getRecFieldRecord(fieldId).getRFName())) {
                                editable = false;
                                break;
                            }
                    } else if(recType == 'p') {
                        for(int i=0; i < Template.UNEDITABLE_RFNAME_PATRON.length; i++)
                            if(Template.UNEDITABLE_RFNAME_PATRON[i].equals(srf.getRecFieldRecord(fieldId).getRFName())) {
                                editable = false;
                                break;
                            }
                    }
                    // editable is worked out here and is not a TEMPLATEDETAIL column, so
                    // saveTemplate never writes it back.
                    data.getNonMarcFields().add(
                        fieldId,
                        rs.getInt("ORDER"),
                        rs.getString("DEFAULT"),
                        rs.getString("MANDATORY").charAt(0),
                        editable);
                } catch(TemplateException e) {
                    Logger.getLogger(TemplateOperator.class).debug("Can't reading non-marc template", e);
                }
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).debug("Can't selcted non-marc template from database", e);
            return null;
        } finally {
            dbParam.releaseStatement(rs);
        }

        return data;
    }

    /**
     * Save template data to database.
     * @param data Template data
     * @throws SQLException SQLException
     * @see TemplateData
     */
    public static void saveTemplate(TemplateData data) throws SQLException {
        // Mode 102 writes nothing. Modes 100 and 103 insert a new head with a newly computed id,
        // and mode 101 updates the existing head and deletes its detail rows. In every mode except
        // 102, all detail rows are then inserted afresh.
        if(data.getMode() == 102) return;

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            if((data.getMode() == 100) || (data.getMode() == 103)) {
                // The new id is one more than the current largest TMPLID, so a maximum of 41 gives
                // 42. On an empty table MAX yields SQL NULL, which getInt reads as 0, giving id 1.
                rs = db.retrieveResultSet("SELECT MAX(\"TMPLID\") as MAXID FROM " + Config.getSchema() + ".TEMPLATE");
                if(rs.next())
                    data.getHead().setId(rs.getInt("MAXID") + 1);

                // Text columns double each single quote so that a value containing an apostrophe
                // stays inside its SQL literal. UPDATED takes the session's system date.
                db.updateRecord(
                    "insert into " + Config.getSchema() + ".TEMPLATE " +
                    " (TMPLID,STAFFID,REC_TYPE,TYPE_MAT,UPDATED,TMPLNAME,EN_DESC,TH_DESC,SHARABLE,LOCKED) " +
                    " values(" +
                    data.getHead().getId() + "," +
                    data.getHead().getStaffID() + ",'" +
                    data.getHead().getRecordType() + "','" +
                    data.getHead().getTypeMat() + "','" +
                    DateOperator.timestamp(LmSession.getSystemDate(), false) + "','" +
                    data.getHead().getName().replaceAll("'", "''") + "','" +
                    data.getHead().getEnDesc().replaceAll("'", "''") + "','" +
                    data.getHead().getThDesc().replaceAll("'", "''") + "','" +
                    data.getHead().getShareable() + "','n')"); // Insert Lock = n
            } else if(data.getMode() == 101) {
                // This update leaves LOCKED untouched, so a template locked for editing stays
                // locked after it is saved.
                db.updateRecord(
                    "UPDATE " + Config.getSchema() + ".TEMPLATE SET " +
                    "\"STAFFID\" = " + data.getHead().getStaffID() + "," +
                    "\"REC_TYPE\" = '" + data.getHead().getRecordType() + "'," +
                    "\"TYPE_MAT\" = '" + data.getHead().getTypeMat() + "'," +
                    "\"UPDATED\" = '" + DateOperator.timestamp(LmSession.getSystemDate(), false) + "'," +
                    "\"TMPLNAME\" = '" + data.getHead().getName().replaceAll("'", "''") + "'," +
                    "\"EN_DESC\" = '" + data.getHead().getEnDesc().replaceAll("'", "''") + "'," +
                    "\"TH_DESC\" = '" + data.getHead().getThDesc().replaceAll("'", "''") + "'," +
                    "\"SHARABLE\" = '" + data.getHead().getShareable() + "' " +
                    " WHERE \"TMPLID\" = " + data.getHead().getId());

                // delete old template detail
                deleteTemplateDetail(data.getHead().getId());
            }

            // save new detail
            List templateDetailDataList = new ArrayList();
            // Detail rows are gathered in the same order in which loadTemplate reads them back:
            // fix, 008, control, MARC, non-MARC.
            for(int i=0; i<data.getFixFields().size(); i++) {
                templateDetailDataList.add(data.getFixFields().get(i));
            }
            for(int i=0; i<data.get008Fields().size(); i++) {
                templateDetailDataList.add(data.get008Fields().get(i));
            }
            for(int i=0; i< data.getControlFields().size(); i++) {
                templateDetailDataList.add(data.getControlFields().get(i));
            }
            for(int i=0; i< data.getMarcFields().size(); i++) {
                templateDetailDataList.add(data.getMarcFields().get(i));
            }
            for(int i=0; i< data.getNonMarcFields().size(); i++) {
                templateDetailDataList.add(data.getNonMarcFields().get(i));
            }
            // The combined list is turned into a typed array so that each element can be read as
            // TemplateDetailData.
            TemplateDetailData[] templateDetailData = (TemplateDetailData[])templateDetailDataList.toArray(new TemplateDetailData[templateDetailDataList.size()]);
            Logger.getLogger(TemplateOperator.class).debug("Detail size = " + templateDetailData.length);
            for(int i=0; i<templateDetailData.length; i++) {
                // Every kind of field is written with the full column set, and each
                // TemplateDetailData supplies its own type code and values, including for columns
                // its kind does not use. TMPLID comes from the head, which for a new template is
                // the id just computed. DEFAULT has its quotes doubled like the head text.
                db.updateRecord(
                    "insert into " + Config.getSchema() + ".TEMPLATEDETAIL " +
                    " (TMPLID,FIELDID,RECMARCID,FIELD_TYPE,ORDER,GROUP,IND1,IND2,DEFAULT,MANDATORY) " +
                    " values(" +
                    data.getHead().getId() + "," +
                    templateDetailData[i].getFieldId() + "," +
                    templateDetailData[i].getRecordMarcId() + ",'" +
                    templateDetailData[i].getFieldType() + "'," +
                    templateDetailData[i].getOrder() + "," +
                    templateDetailData[i].getGroup() + ",'" +
                    templateDetailData[i].getIndicator1() + "','" +
                    templateDetailData[i].getIndicator2() + "','" +
                    String.valueOf(templateDetailData[i].getDefaultValue()).replaceAll("'", "''") + "','" +
                    templateDetailData[i].getMandatory() + "')");
            }
            // After a successful save the data is in mode 101, so saving it again updates the rows
            // just written instead of inserting another template.
            data.setMode(101);
        } catch(SQLException e) {
            throw e;
        } finally {
            db.releaseStatement(rs);
        }
    }

    /**
     * Delete template from database by template id.
     * @param templateId Template id that will be deleted.
     * @throws SQLException SQLException
     */
    public static void deleteTemplate(int templateId) throws SQLException {
        //begin delete the template
        DbParam dbParam = DbConfig.getInstance();
        // The head row is deleted first. If that statement throws, the exception propagates and
        // the detail rows stay in place.
        dbParam.updateRecord(
            "DELETE FROM " + Config.getSchema() + ".TEMPLATE " +
            "WHERE \"TMPLID\" = " + templateId);
        //begin delete template detail
        dbParam.updateRecord(
            "DELETE FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
            "WHERE \"TMPLID\" = " + templateId);
    }

    /**
     * Delete template detail from database by template id.
     * @param templateId Template id that will be deleted.
     * @throws SQLException SQLException
     */
    public static void deleteTemplateDetail(int templateId) throws SQLException {
        DbParam dbParam = DbConfig.getInstance();
        // Removes only detail rows. saveTemplate calls this in mode 101 before it inserts the
        // current fields again.
        dbParam.updateRecord(
            "DELETE FROM " + Config.getSchema() + ".TEMPLATEDETAIL " +
            "WHERE \"TMPLID\" = " + templateId);
    }

    /**
     * Lock or unlock the template from editing.
     * @param templateId Template id that will be locked/unlocked.
     * @param lock true = lock, false = unlock.
     * @return boolean is can locked or not, e.g. If template is locked by other user, it can't be locked
     */
    public static boolean lockTemplate(int templateId, boolean lock) {
        // Starts as true. An SQLException while locking reports false, and unlocking always
        // reports true.
        boolean returnResult = true;
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            // Locking reads the flag first and writes 'y' only when it is not already 'y', so a
            // second request to lock the same template gets false.
            if(lock) { // lock
                rs = db.retrieveResultSet(
                    "SELECT \"LOCKED\" FROM " + Config.getSchema() + ".TEMPLATE " +
                    "WHERE \"TMPLID\" = " + templateId + " ");
                rs.next();
                // Only the exact value "y" counts as locked. Any other stored value, including a
                // blank, lets the lock go ahead.
                if(rs.getString("LOCKED").equals("y")){
                    returnResult = false;
                } else {
                    db.updateRecord(
                        "UPDATE " + Config.getSchema() + ".TEMPLATE SET " +
                        "\"LOCKED\" = 'y' " +
                        " WHERE \"TMPLID\" = " + templateId);
                    returnResult = true;
                }
            } else { // unlock
                // With UNLOCK_ALL_TEMPLATE every locked row is reset in one statement. Any other
                // id unlocks just that template, and an id with no row changes nothing.
                if(templateId == UNLOCK_ALL_TEMPLATE) {
                    db.updateRecord(
                        "UPDATE " + Config.getSchema() + ".TEMPLATE SET " +
                        "\"LOCKED\" = 'n' WHERE \"LOCKED\" <> 'n' ");
                } else {
                    db.updateRecord(
                        "UPDATE " + Config.getSchema() + ".TEMPLATE SET " +
                        "\"LOCKED\" = 'n' " +
                        " WHERE \"TMPLID\" = " + templateId);
                }
                returnResult = true;
            }
        } catch(SQLException e) {
            Logger.getLogger(TemplateOperator.class).error("Cannot lock template", e);
            if(lock) returnResult = false;
        } finally {
            db.releaseStatement(rs);
        }
        return returnResult;
    }
}
