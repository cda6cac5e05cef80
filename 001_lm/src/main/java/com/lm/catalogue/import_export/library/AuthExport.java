package com.lm.catalogue.import_export.library;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.Record;

/**
 * Writes authority records from the AUTHBASE and AUTHTAG tables to a file, in the same layouts
 * as BibExport. Every export method catches its failures, logs them and returns false.
 */
public class AuthExport extends Export{

    public AuthExport() {
    }

    public boolean exportMarc(String file, Vector ids){
        return exportAuth(file, ids, false, null);
    }

    public boolean exportMarc(String file, Vector ids, SelectedList fields){
        return exportAuth(file, ids, false, fields);
    }

    public boolean exportNonMarc(String file, Vector ids){
        return exportAuth(file, ids, true, null);
    }

    public boolean exportNonMarc(String file, Vector ids, SelectedList fields){
        return exportAuth(file, ids, true, fields);
    }

    public boolean exportMarcOne(String file, Vector ids){
        return exportAuthOneLine(file, ids, false, null);
    }

    public boolean exportMarcOne(String file, Vector ids, SelectedList fields){
        return exportAuthOneLine(file, ids, false, fields);
    }

    public boolean exportNonMarcOne(String file, Vector ids){
        return exportAuthOneLine(file, ids, true, null);
    }

    public boolean exportNonMarcOne(String file, Vector ids, SelectedList fields){
        return exportAuthOneLine(file, ids, true, fields);
    }

    /**
     * Each id must be a String holding a whole number.
     */
    private static long authId(Object id){
        return Long.parseLong(((String) id).trim());
    }

    /**
     * The SELECT column list: "*" without a selection, else the selected names, each of which
     * must be an AUTHBASE column.
     */
    private String selectedColumns(DbParam db, SelectedList fields) throws Exception{
        List f = fields == null ? null : fields.getFieldsList();
        if(f == null || f.size() == 0){
            return "*";
        }
        Set<String> columns = new HashSet<String>();
        ResultSet rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".AUTHBASE WHERE 1=0");
        try{
            ResultSetMetaData rm = rs.getMetaData();
            for(int j=1; j<=rm.getColumnCount();j++){
                columns.add(rm.getColumnName(j).toUpperCase());
            }
        }finally{
            db.releaseStatement(rs);
        }
        StringBuilder cols = new StringBuilder();
        for(int i = 0; i < f.size(); i++){
            String field = ((String)f.get(i)).trim();
            String name = field;
            if(name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")){
                name = name.substring(1, name.length()-1);
            }
            if(!columns.contains(name.toUpperCase())){
                throw new IllegalArgumentException("Unknown field: " + field);
            }
            if(cols.length() > 0) cols.append(",");
            cols.append(field);
        }
        return cols.toString();
    }

    /**
     * Runs a query of one record: sql has the record id as its first parameter, followed by
     * one parameter per tag in tags (may be null). Freed with release(rs).
     */
    private static ResultSet query(DbParam db, String sql, long id, List tags) throws Exception{
        PreparedStatement ps = db.prepareStatement(sql);
        ps.setLong(1, id);
        if(tags != null){
            for(int i = 0; i < tags.size(); i++){
                ps.setString(i + 2, (String) tags.get(i));
            }
        }
        return ps.executeQuery();
    }

    /**
     * The AUTHTAG rows of one record in tag order, limited to the selected tags if there are any.
     */
    private static ResultSet retrieveTags(DbParam db, long id, SelectedList fields) throws Exception{
        List t = fields == null ? null : fields.getTagsList();
        if(t != null && t.size() == 0){
            t = null;
        }
        String sql = "SELECT * FROM "+Config.getSchema()+".AUTHTAG WHERE \"AUTHID\"=?";
        if(t != null){
            sql += " AND \"TAG\" IN (";
            for(int i = 0; i < t.size(); i++){
                sql += (i == 0 ? "?" : ",?");
            }
            sql += ")";
        }
        return query(db, sql + " ORDER BY \"TAG\"", id, t);
    }

    /**
     * Closes a result set of query() with its statement.
     */
    private static void release(ResultSet rs){
        if (rs == null) return;
        try{
            rs.getStatement().close();
        }catch(SQLException e){
            Logger.getLogger(AuthExport.class).debug("Cannot release statement", e);
        }
    }

    /**
     * DATA with the subfield separators put back at the POSITION offsets; null gives "".
     */
    private static String tagData(ResultSet rs) throws Exception{
        String data = rs.getString("DATA");
        if (data==null){
            return "";
        }
        String pos = rs.getString("POSITION");
        if (pos!=null && !pos.equals("0") && pos.length()>0) data = StringOperator.insertSubFieldSeparator(data, pos);
        return data;
    }

    /**
     * The tag itself, or in the non-MARC forms the default description of the tag.
     */
    private static String tagName(String tag, boolean nonmarc){
        if (tag==null) return "";
        if (nonmarc && tag.length()>0){
            return SearchRecMarcTag.getInstance().getRecMarcTagRecord('a', tag).getDefaultDesc();
        }
        return tag;
    }

    private static String text(String s){
        return s == null ? "" : s;
    }

    /**
     * Layout per record: one line per non-null AUTHBASE column as "NAME",,,"value", then one
     * "tag","ind1","ind2","data", line per AUTHTAG row in tag order, then an empty line. The MARC
     * column is not written.
     */
    private boolean exportAuth(String file, Vector ids, boolean nonmarc, SelectedList fields){
        boolean result = true;
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try{
            String sqlBase = "SELECT " + selectedColumns(db, fields) + " FROM " + Config.getSchema() + ".AUTHBASE WHERE \"AUTHID\"=?";
            File fileio = new File(file);
            // A new export replaces an old file of the same name.
            FileOperator.writeToFile("", fileio, false);
            for(int i = 0; i < ids.size(); i++){
                long id = authId(ids.elementAt(i));
                rs = query(db, sqlBase, id, null);
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    for(int j=1; j<=rm.getColumnCount();j++){
                        if (rs.getString(j)!=null && !rm.getColumnName(j).equalsIgnoreCase("MARC")){
                            FileOperator.writeToFile("\"" + rm.getColumnName(j) + "\",,,\"" + rs.getString(j) + "\"\n", fileio, true);
                        }
                    }
                }
                release(rs);

                rs = retrieveTags(db, id, fields);
                while (rs.next()){
                    FileOperator.writeToFile("\"" + tagName(rs.getString("TAG"), nonmarc) + "\",\"" + text(rs.getString("IND1"))
                            + "\",\"" + text(rs.getString("IND2")) + "\",\"" + tagData(rs) + "\",\n", fileio, true);
                }
                release(rs);
                FileOperator.writeToFile("\n", fileio, true);
            }
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Get authority record fail", ex);
            result = false;
        }finally{
            release(rs);
        }
        return result;
    }

    /**
     * One row per record: a header of the AUTHBASE column names once, then per record its
     * column values (empty for null) followed by "tag","data", pairs. Indicators are not written.
     */
    private boolean exportAuthOneLine(String file, Vector ids, boolean nonmarc, SelectedList fields){
        boolean success = true;
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try{
            String sqlBase = "SELECT " + selectedColumns(db, fields) + " FROM " + Config.getSchema() + ".AUTHBASE WHERE \"AUTHID\"=?";
            boolean printhd = true;
            File fileio = new File(file);
            FileOperator.writeToFile("", fileio, false);
            for(int i = 0; i < ids.size(); i++){
                long id = authId(ids.elementAt(i));
                rs = query(db, sqlBase, id, null);
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    if(printhd){
                        for(int k = 1; k<= rm.getColumnCount();k++){
                            if (!rm.getColumnName(k).equalsIgnoreCase("MARC")){
                                FileOperator.writeToFile("\"" + rm.getColumnName(k)+"\",", fileio, true);
                            }
                        }
                        FileOperator.writeToFile("\n", fileio, true);
                        printhd = false;
                    }
                    for(int j=1; j<=rm.getColumnCount();j++){
                        if (!rm.getColumnName(j).equalsIgnoreCase("MARC")){
                            String value = rs.getString(j);
                            FileOperator.writeToFile("\"" + (value==null ? "" : value) + "\",", fileio, true);
                        }
                    }
                }
                release(rs);

                rs = retrieveTags(db, id, fields);
                while (rs.next()){
                    FileOperator.writeToFile("\"" + tagName(rs.getString("TAG"), nonmarc) + "\",\"" + tagData(rs) + "\",", fileio, true);
                }
                release(rs);
                FileOperator.writeToFile("\n", fileio, true);
            }
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Error while export authority record to non-marc full line", ex);
            success = false;
        }finally{
            release(rs);
        }
        return success;
    }

    /**
     * Writes ISO 2709 records in charEncode. A record that fails is logged and skipped; false
     * only if the file or writer fails.
     */
    public boolean exportISO2709(String file, Vector ids, String charEncode){
        try{
            FileOutputStream fout = new FileOutputStream(file);
            MarcWriter writer = new MarcStreamWriter(fout, charEncode);
            for(int i = 0; i < ids.size(); i++){
                try{
                    Record r = Db2Marc.getAuth(Integer.parseInt(((String)ids.get(i)).trim()));
                    writer.write(r);
                }catch(Exception e){
                    Logger.getLogger(getClass()).error("Exception on : "+ids.get(i), e);
                }
            }
            writer.close();
            fout.close();
            return true;
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Can't export ISO2709", ex);
            return false;
        }
    }

    public boolean exportISO2709(String file, Vector ids){
        return exportISO2709(file, ids, "UTF8");
    }

    /**
     * Exports every AUTHBASE row.
     */
    public boolean exportISO2709All(String file, String charEncode){
        DbParam db = DbConfig.getInstance();
        try {
            ResultSet rs = db.retrieveResultSet("SELECT AUTHID FROM " + Config.getSchema() + ".AUTHBASE");
            Vector<String> ids = new Vector<String>();
            while (rs.next()) {
                ids.add(rs.getString("AUTHID"));
            }
            db.releaseStatement(rs);
            Logger.getLogger(AuthExport.class).info("Total number of "+RecordType.getDescription('a')+ " record : "+ids.size());
            return exportISO2709(file, ids, charEncode);
        } catch (Exception ex) {
            Logger.getLogger(getClass()).error("Get authority record fail", ex);
            return false;
        }
    }
}
