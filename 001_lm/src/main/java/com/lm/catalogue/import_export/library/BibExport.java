/*
 * Writes bibliographic records, chosen by id, from the BIBBASE and BIBTAG tables into text files
 * or into ISO 2709 MARC files. The public text exports only choose a layout. exportBib writes one
 * line per column and per tag, with a blank line after each record. exportBibOneLine writes one
 * line per record under a single header. The MARC/non-MARC flag decides whether tag codes are
 * replaced by their description for record type 'b'. The SelectedList overloads narrow the BIBBASE
 * columns through selectedColumns and the BIBTAG rows through a TAG IN list, and every export logs
 * an exception and returns false instead of throwing it.
 */
package com.lm.catalogue.import_export.library;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.Record;

public class BibExport extends Export{

    public BibExport() {
        
    }

    /**
     * Multi-line layout that keeps numeric tag codes; ids holds BIBID strings.
     */
    public boolean exportMarc(String file, Vector ids){
        return exportBib(file, ids, false);
    }

    /**
     * Same layout limited to the columns and tags in fields; a null fields makes the call log an
     * error and return false.
     */
    public boolean exportMarc(String file, Vector ids, SelectedList fields){
        return exportBib(file, ids, false, fields);
        
    }

    /**
     * Multi-line layout with each tag replaced by its default description.
     */
    public boolean exportNonMarc(String file, Vector ids){
        return exportBib(file, ids, true);
    }

    public boolean exportNonMarc(String file, Vector ids, SelectedList fields){
        return exportBib(file, ids, true, fields);
    }

    
    /**
     * One line per record, keeping tag codes.
     */
    public boolean exportMarcOne(String file, Vector ids){
        return exportBibOneLine(file, ids, false);
        
    }

    public boolean exportMarcOne(String file, Vector ids, SelectedList fields){
        return exportBibOneLine(file, ids, false, fields);
    }


    /**
     * One line per record, with tag descriptions in place of codes.
     */
    public boolean exportNonMarcOne(String file, Vector ids){
        return exportBibOneLine(file, ids, true);
    }

    public boolean exportNonMarcOne(String file, Vector ids, SelectedList fields){
        return exportBibOneLine(file, ids, true, fields);
    
    }

    /**
     * Normalizes an id by parsing it as a long, so " 0042 " becomes "42". A non-String or
     * non-numeric id throws, and the calling export catches that and returns false. The id reaches
     * the SQL only as the parsed number's decimal text.
     */
    private static String bibId(Object id){
        return String.valueOf(Long.parseLong(((String) id).trim()));
    }

    /**
     * Builds the column list for the BIBBASE SELECT, giving "*" for a null or empty list.
     * Otherwise each entry is trimmed, one pair of surrounding double quotes is stripped for the
     * check, and the name must match a BIBBASE column ignoring case, or IllegalArgumentException
     * is thrown. The entry is appended as written and duplicates are kept, so ["\"BIBID\"", "
     * bibid "] gives "\"BIBID\",bibid".
     */
    private String selectedColumns(DbParam db, List f) throws Exception{
        if(f == null || f.size() == 0){
            return "*";
        }
        Set<String> columns = new HashSet<String>();
        // WHERE 1=0 returns no rows but still carries the table's column metadata, which is all
        // this query is read for.
        ResultSet rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".BIBBASE WHERE 1=0");
        try{
            ResultSetMetaData rm = rs.getMetaData();
            for(int j=1; j<=rm.getColumnCount();j++){
                columns.add(rm.getColumnName(j).toUpperCase());
            }
        }finally{
            // Released in finally so the statement is freed even if reading the column names
            // throws.
            db.releaseStatement(rs);
        }
        StringBuilder cols = new StringBuilder();
        for(int i = 0; i < f.size(); i++){
            String field = ((String)f.get(i)).trim();
            String name = field;
            // The length check stops a lone quote character from passing both tests and then
            // failing in substring.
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
     * Multi-line layout over every BIBBASE column and every BIBTAG row. FileWriter replaces any
     * existing file. For each id, each non-null column becomes "NAME",,,"value" and each tag row
     * becomes "tag","ind1","ind2","data", with nulls written as empty. A blank line ends the
     * record, and an id with no BIBBASE row still gets its tag lines.
     */
    private boolean exportBib(String file, Vector ids, boolean nonmarc){
        boolean result = true;
        ResultSet rs = null;
        DbParam db = DbConfig.getInstance();
        FileWriter fout = null;
        PrintWriter pout = null;
        try{
            fout = new FileWriter(file);
            pout = new PrintWriter(fout);
            SearchRecMarcTag mySearchRecMarcTag = SearchRecMarcTag.getInstance();
            
            for(int i = 0; i < ids.size(); i++){
                //Table BIBBASE
                rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".BIBBASE WHERE \"BIBID\"=" + bibId(ids.elementAt(i)));
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    for(int j=1; j<=rm.getColumnCount();j++){
                        // Null columns are left out, so different records can list different
                        // column names.
                        if (rs.getString(j)!=null){
                            pout.println("\"" + rm.getColumnName(j) + "\",,,\"" + rs.getString(j) + "\"");
                        }
                    }
                }
                // Each BIBBASE statement is released before rs is reused for the BIBTAG query; the
                // finally block covers the statement still open if the loop is interrupted.
                db.releaseStatement(rs);
                
                //TABLE BIBTAG
                rs = db.retrieveResultSet(" SELECT * FROM "+Config.getSchema()+".BIBTAG WHERE \"BIBID\"=" + bibId(ids.elementAt(i)) + " ORDER BY \"TAG\"");
                while (rs.next()){
                    String tag = rs.getString("TAG");
                    if (tag==null) tag = "";
                    String ind1 = rs.getString("IND1");
                    if (ind1==null) ind1 = "";
                    String ind2 = rs.getString("IND2");
                    if (ind2==null) ind2 = "";
                    String data = rs.getString("DATA");
                    if (data==null){
                        data = "";
                    }else{
                        //Insert field:position into string data
                        String pos = rs.getString("POSITION");
                        // A POSITION other than null, empty or "0" is passed with the data to
                        // StringOperator.insertSubFieldSeparator, and its result replaces the
                        // data.
                        if (pos!=null && !pos.equals("0") && pos.length()>0) data = StringOperator.insertSubFieldSeparator(data, pos);

                    }
                    if (nonmarc && tag.length()>0){
                        // In non-MARC mode the tag is looked up for record type 'b' and replaced
                        // by its default description; an empty tag skips the lookup.
                        RecMarcTagRecord rectag = mySearchRecMarcTag.getRecMarcTagRecord('b', tag);
                        tag = rectag.getDefaultDesc();
                    }
                    // Each tag line ends with a comma after the data cell, and quotes inside
                    // values are written unchanged.
                    pout.println("\"" + tag + "\",\"" + ind1 + "\",\"" + ind2 + "\",\"" + data + "\",");
                }
                db.releaseStatement(rs);
                pout.println("");
            }
            pout.close();
            fout.close();
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Get bibliographic record fail", ex);
            result = false;
        }finally{
            db.releaseStatement(rs);
            if (pout != null) pout.close();
        }
        return result;

    }

    /**
     * Fields-limited multi-line layout. BIBBASE output uses only the columns from selectedColumns
     * and never writes a column named MARC. BIBTAG rows are limited to the chosen tags when that
     * list is non-empty. The file is emptied first and each line is appended through FileOperator.
     */
    private boolean exportBib(String file, Vector ids, boolean nonmarc, SelectedList fields){
        boolean result = true;
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        try{
            SearchRecMarcTag mySearchRecMarcTag = SearchRecMarcTag.getInstance();
            List f = fields.getFieldsList();
            // selectedColumns runs before the file is emptied, so an unknown field fails the call
            // and leaves an existing file untouched.
            String sqlBase = "SELECT " + selectedColumns(db, f);
            sqlBase += " FROM " + Config.getSchema() + ".BIBBASE WHERE \"BIBID\"=";
            String sqlTag = "SELECT * FROM "+Config.getSchema()+".BIBTAG WHERE \"BIBID\"=";
            String tagCondition = "";
            String orderBy = " ORDER BY \"TAG\"";
            List t = fields.getTagsList();
            if(t != null && t.size() != 0){
                // Builds the tag filter with single quotes doubled inside each value and the
                // trailing comma cut before closing. Tags ["245","650"] give " AND TAG IN
                // ('245','650')", and a null entry becomes 'null' through String.valueOf.
                tagCondition = " AND TAG IN (";
                for(int i = 0; i < t.size(); i++){
                    tagCondition += "'" + String.valueOf((String)t.get(i)).replace("'", "''") + "',";
                }
                tagCondition = tagCondition.substring(0,tagCondition.length()-1);
                tagCondition += ")";
            }else{
                tagCondition = "";
            }

            File fileio = new File(file);
            // A new export replaces an old file of the same name.
            new FileOutputStream(fileio).close();

            for(int i = 0; i < ids.size(); i++){
                //Table BIBBASE
                rs = db.retrieveResultSet(sqlBase + bibId(ids.elementAt(i)));
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    for(int j=1; j<=rm.getColumnCount();j++){
                        // Skips null values and any column named MARC, in any case.
                        if (rs.getString(j)!=null && !rm.getColumnName(j).equalsIgnoreCase("MARC")){
                            FileOperator.writeToFile("\"" + rm.getColumnName(j) + "\",,,\"" + rs.getString(j) + "\"\n", fileio, true);
                        }
                    }
                }
                db.releaseStatement(rs);

                //TABLE BIBTAG
                rs = db.retrieveResultSet(sqlTag + bibId(ids.elementAt(i)) + tagCondition + orderBy);
                while (rs.next()){
                    String tag = rs.getString("TAG");
                    if (tag==null) tag = "";
                    String ind1 = rs.getString("IND1");
                    if (ind1==null) ind1 = "";
                    String ind2 = rs.getString("IND2");
                    if (ind2==null) ind2 = "";
                    String data = rs.getString("DATA");
                    if (data==null){
                        data = "";
                    }else{
                        //Insert field:position into string data
                        String pos = rs.getString("POSITION");
                        if (pos!=null && !pos.equals("0") && pos.length()>0) data = StringOperator.insertSubFieldSeparator(data, pos);

                    }
                    if (nonmarc && tag.length()>0){
                        RecMarcTagRecord rectag = mySearchRecMarcTag.getRecMarcTagRecord('b', tag);
                        tag = rectag.getDefaultDesc();
                    }
                    FileOperator.writeToFile("\"" + tag + "\",\"" + ind1 + "\",\"" + ind2 + "\",\"" + data + "\",\n", fileio, true);

                }
                db.releaseStatement(rs);
                FileOperator.writeToFile("\n", fileio, true);
            }
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Get bibliographic record fail", ex);
            result = false;
        }finally{
            db.releaseStatement(rs);
        }
        return result;
    }


    /**
     * One row per record. A header of all BIBBASE column names is written once, taken from the
     * first id that has a BIBBASE row. Then come the record's column values (empty for null), then
     * "tag","data", pairs. Indicators are not written.
     */
    private boolean exportBibOneLine(String file, Vector ids, boolean nonmarc){
        boolean success = true;
        ResultSet rs = null;
        DbParam db = null;
        try{
            db = DbConfig.getInstance();
            SearchRecMarcTag mySearchRecMarcTag = SearchRecMarcTag.getInstance();
            // printhd means the header is still to be written. It is cleared after the first id
            // that has a BIBBASE row, so later ids never write another header.
            boolean printhd = true;
            File fileio = new File(file);
            // Opening and closing a FileOutputStream creates or empties the file, because every
            // later write appends.
            new FileOutputStream(fileio).close();
            for(int i = 0; i < ids.size(); i++){
                //Table BIBBASE
                rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".BIBBASE WHERE \"BIBID\"=" + bibId(ids.elementAt(i)));
                // An id with no BIBBASE row writes no column cells, so its line begins directly
                // with the tag pairs.
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    if(printhd){
                        for(int k = 1; k<= rm.getColumnCount();k++){
                            FileOperator.writeToFile("\"" + rm.getColumnName(k)+"\","  , fileio, true);
                        }
                        FileOperator.writeToFile("\n", fileio, true);
                        printhd = false;
                    }
                    for(int j=1; j<=rm.getColumnCount();j++){
                        // A null column writes an empty cell, so every value stays under its
                        // header.
                        String value = rs.getString(j);
                        FileOperator.writeToFile("\"" + (value==null ? "" : value) + "\"," , fileio, true);
                    }

                }
                db.releaseStatement(rs);
                //TABLE BIBTAG
                rs = db.retrieveResultSet(" SELECT * FROM "+Config.getSchema()+".BIBTAG WHERE \"BIBID\"=" + bibId(ids.elementAt(i)) + " ORDER BY \"TAG\"");
                while (rs.next()){
                    String tag = rs.getString("TAG");
                    if (tag==null) tag = "";
                    String data = rs.getString("DATA");
                    if (data==null){
                        data = "";
                    }else{
                        //Insert field:position into string data
                        String pos = rs.getString("POSITION");
                        if (pos!=null && !pos.equals("0") && pos.length()>0) data = StringOperator.insertSubFieldSeparator(data, pos);

                    }

                    if (nonmarc && tag.length()>0){
                        RecMarcTagRecord rectag = mySearchRecMarcTag.getRecMarcTagRecord('b', tag);
                        tag = rectag.getDefaultDesc();
                    }
                    // Each tag adds a tag cell and a data cell, so line length grows with the
                    // record's number of tags.
                    FileOperator.writeToFile("\"" + tag + "\",\"" + data + "\"," , fileio, true);
                }
                db.releaseStatement(rs);
                FileOperator.writeToFile("\n",fileio, true);
            }
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Error while export bibliographic record to non-marc full line", ex);
            success = false;
        }finally{
            db.releaseStatement(rs);
        }
        return success;

    }
    
    /**
     * Fields-limited one-line layout: the header and the values cover the selected columns except
     * any named MARC, and tag pairs are limited to the chosen tags. success starts false and
     * becomes true only after every id is written, so any exception returns false.
     */
    private boolean exportBibOneLine(String file, Vector ids, boolean nonmarc, SelectedList fields){
        boolean success = false;
        DbParam db = null;
        ResultSet rs = null;
        try{
            db = DbConfig.getInstance();
            SearchRecMarcTag mySearchRecMarcTag = SearchRecMarcTag.getInstance();
            List f = fields.getFieldsList();
            // selectedColumns runs before the file is emptied, so an unknown field fails without
            // touching an existing file.
            String sql = "SELECT " + selectedColumns(db, f);
            sql += " FROM " + Config.getSchema() + ".BIBBASE WHERE \"BIBID\"=";
            String sql2 = "SELECT * FROM "+Config.getSchema()+".BIBTAG WHERE \"BIBID\"=";
            String tagCondition = "";
            String orderBy = " ORDER BY \"TAG\"";
            List t = fields.getTagsList();
            if(t != null && t.size() != 0){
                tagCondition = " AND TAG IN (";
                for(int i = 0; i < t.size(); i++){
                    tagCondition += "'" + String.valueOf((String)t.get(i)).replace("'", "''") + "',";
                }
                tagCondition = tagCondition.substring(0,tagCondition.length()-1);
                tagCondition += ")";
            }else{
                tagCondition = "";
            }

            boolean printhd = true;
            File fileio = new File(file);
            new FileOutputStream(fileio).close();
            for(int i = 0; i < ids.size(); i++){
                //Table BIBBASE
                rs = db.retrieveResultSet(sql + bibId(ids.elementAt(i)));
                if (rs.next()){
                    ResultSetMetaData rm = rs.getMetaData();
                    if(printhd){
                        for(int k = 1; k<= rm.getColumnCount();k++){
                            // The header lists every selected column except MARC, matching the
                            // values written below.
                            if (!rm.getColumnName(k).equalsIgnoreCase("MARC"))
                                FileOperator.writeToFile("\"" + rm.getColumnName(k)+"\","  , fileio, true);
                        }
                        FileOperator.writeToFile("\n", fileio, true);
                        printhd = false;
                    }
                    for(int j=1; j<=rm.getColumnCount();j++){
                        // Skips MARC here as the header does, so each value sits under its own
                        // column name.
                        if (!rm.getColumnName(j).equalsIgnoreCase("MARC")){
                            String value = rs.getString(j);
                            FileOperator.writeToFile("\"" + (value==null ? "" : value) + "\"," , fileio, true);
                        }
                    }

                }
                db.releaseStatement(rs);
                //TABLE BIBTAG
               rs = db.retrieveResultSet(sql2 + bibId(ids.elementAt(i)) +
                       tagCondition + orderBy);
                while (rs.next()){
                    String tag = rs.getString("TAG");
                    if (tag==null) tag = "";
                    String data = rs.getString("DATA");
                    if (data==null){
                        data = "";
                    }else{
                        //Insert field:position into string data
                        String pos = rs.getString("POSITION");
                        if (pos!=null && !pos.equals("0") && pos.length()>0) data = StringOperator.insertSubFieldSeparator(data, pos);

                    }
                    if (nonmarc && tag.length()>0){
                        RecMarcTagRecord rectag = mySearchRecMarcTag.getRecMarcTagRecord('b', tag);
                        tag = rectag.getDefaultDesc();
                    }
                    FileOperator.writeToFile("\"" + tag + "\",\"" + data + "\"," , fileio, true);
                }
                db.releaseStatement(rs);
                FileOperator.writeToFile("\n", fileio, true);
            }
            
            success = true;
        }catch(Exception ex){
            Logger.getLogger(getClass()).error("Get bibliographic record fail", ex);
        }finally{
            db.releaseStatement(rs);
        }
        return success;
    }


    /**
     * Writes each id as a binary MARC record in charEncode through marc4j's MarcStreamWriter. Ids
     * are parsed with Integer.parseInt without trimming, so " 42" fails where bibId would accept
     * it. A record that fails to load or write is logged and skipped, and the method still returns
     * true. Only a failure outside the per-id loop returns false.
     */
    public boolean exportISO2709(String file, Vector ids,String charEncode){
        
        try{
            Record r;
            FileOutputStream fout = new FileOutputStream(file);
            MarcWriter writer = new MarcStreamWriter(fout, charEncode);
            for(int i = 0; i < ids.size(); i++){
                try{
                r  = Db2Marc.getBib(Integer.parseInt((String)ids.get(i)));
                writer.write(r);
                }catch(Exception e){
                    System.out.println("Exception on : "+ids.get(i));
                    Logger.getLogger(getClass()).debug(e.getStackTrace(),e);
                }
            }
            writer.close();
            fout.close();
            return true;
        }catch(Exception ex){
            Logger.getLogger(getClass()).debug("Can't export ISO2709",ex);
            return false;
        }
        
    }

    /**
     * Exports every BIBBASE record. All BIBIDs are read into memory and their statement is
     * released before any record is loaded, then each is written as exportISO2709 does, with
     * per-record failures logged and skipped. The total count is logged under the AuthExport
     * logger.
     */
    @Override
    public boolean exportISO2709All(String file,String charEncode){
        
        DbParam db = DbConfig.getInstance();
        
        String sql = "SELECT BIBID FROM " + Config.getSchema() +".BIBBASE";
        
        try {
            ResultSet rs = db.retrieveResultSet(sql);
            Vector<String> ids = new Vector<String>();
            // Ids stay strings until Integer.parseInt, so a BIBID beyond int range fails only that
            // record.
            while (rs.next()) {
                ids.add(rs.getString("BIBID"));
            }
            db.releaseStatement(rs);
            Logger.getLogger(AuthExport.class).info("Total number of "+RecordType.getDescription('b')+ " record : "+ids.size());
            Record r;
            FileOutputStream fout = new FileOutputStream(file);
            MarcWriter writer = new MarcStreamWriter(fout, charEncode);
            for (int i = 0; i < ids.size(); i++) {
                try {
                    r = Db2Marc.getBib(Integer.parseInt(ids.get(i)));
                    writer.write(r);
                } catch (Exception e) {
                    Logger.getLogger(getClass()).error("Exception on : "+ids.get(i),e);
                }
            }
            writer.close();
            fout.close();
            return true;
        } catch (Exception ex) {
            Logger.getLogger(getClass()).error("Get bibliographic record fail", ex);
            return false;
        }
    }
    
    /**
     * Uses "UTF8" as the encoding.
     */
    public boolean exportISO2709(String file, Vector ids){
        return exportISO2709(file, ids, "UTF8");
    }

}
