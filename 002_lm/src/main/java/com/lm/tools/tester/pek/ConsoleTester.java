/*
 * Static console routines for exercising library services by hand. main builds a vendor price
 * comparison and prints its tables. The other routines dump metadata, permissions and
 * configuration as Java constant text, load records to measure time and memory, pick records out
 * of a raw MARC file, and run one-off database updates. main calls none of them, so each runs only
 * when called from there, after main's setup calls. Database routines get the connection from
 * DbConfig.getInstance(), often keeping it in the static db field, and commit or roll back on it
 * themselves.
 */
package com.lm.tools.tester.pek;

import com.lm.acquisition.common.PriceComparator;
import com.lm.acquisition.common.PriceComparatorRecord;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringCollection;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.notice.MailClient;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.FixedField;
import com.lm.common.record.IndexUpdatePair;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.TagUpdateInfo;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class ConsoleTester {

  /**
   * Shared connection handle. showRecordTester, showPermission, showLmConfig, updatePatronPassword
   * and imp each reassign it from DbConfig.getInstance() before use, so it holds whatever the last
   * of them set.
   */
  private static DbParam db;
  /**
   * Query text that showPermission, showLmConfig and updateBibNoTitle overwrite; main and
   * updatePatronPassword declare their own local sql, which hides this field.
   */
  private static String sql = "";

  public static void main(String[] args) {
    String sql = "SELECT RECID FROM LMINST.RECLIST007";
    try {
      // Static setup of configuration, database access, record handling, string helpers, messages
      // and the circulation session, done before the comparator is built.
      Config.initial('a');
      DbConfig.getInstance();
      RecordOperator.initial();
      StringOperator.initial();
      CommonMessage.initial();
      CircSession.LoadSession();

      // The outer loop prints one block per resource type, each read from a PriceComparatorRecord
      // grid of request rows by vendor columns.
      PriceComparator prices = new PriceComparator(1000005);
      for (int i = 0 ; i < prices.getResourceTypeCount() ; i++) {
        System.out.println("----------Resource Type : " + ResourceTypeOperator.getEn_desc(prices.getResourceType(i)) + "----------");
        PriceComparatorRecord data = prices.getData(i);
        // Header row with one tab-separated vendor name per column, in the same column order as
        // the price cells below.
        for (int col = 0 ; col < data.getColumnCount() ; col++) {
          System.out.print("\t" + data.getVendor(col).getName());
        }
        System.out.println();
        for (int row = 0 ; row < data.getRowCount() ; row++) {
          System.out.print(data.getRequestRowHead(row).getTitle());
          for (int col = 0 ; col < data.getColumnCount() ; col++) {
            PriceTableRecord cell = data.getRequestRowData(row, col);
            // A null cell prints n/a. Otherwise the net price is multiplied by that vendor's
            // exchange rate before formatting, e.g. net 100 at rate 35 prints 3500 through
            // toDecimalString.
            if (cell != null) {
              System.out.print("\t" + StringOperator.toDecimalString(
                  cell.getNet_price() * data.getVendor(col).getExchangeRate()
                  , true));
            }
            else {
              System.out.print("\tn/a");
            }
          }
          System.out.println();
        }
        System.out.println("----------Summary----------");
        // Per-vendor totals are printed as getSumPrice returns them, with no conversion here and
        // no newline after the last total.
        for (int col = 0 ; col < data.getColumnCount() ; col++) {
          System.out.print("\t" + data.getSumPrice(col));
        }
        System.out.println("---------------------------");
        System.out.println("----------Selected---------");
        System.out.println("---------------------------");
        {
          // Per-row choice: for each request row, prints the column that getIndexOfLowestPrice
          // reports together with that cell's converted price.
          int col = 0;
          for (int row = 0 ; row < data.getRowCount() ; row++) {
            //find minimum price in each row
            col = data.getIndexOfLowestPrice(row);
            System.out.println(data.getRequestRowHead(row).getTitle() + "___" + data.getVendor(col).getName() + "___"
                + StringOperator.toDecimalString(data.getRequestRowData(row, col).getNet_price()*
                    data.getVendor(col).getExchangeRate(), true));
          }
          System.out.println("---------------------------");
        }
        {
          // Single-vendor choice: the column with the lowest total is used for every row, and rows
          // that vendor has no cell for print n/a.
          int col = data.getColumnIndexOfLowestSumPrice();
          for (int row = 0 ; row < data.getRowCount() ; row++) {
            PriceTableRecord pt = data.getRequestRowData(row, col);
            if (pt != null)
            System.out.println(data.getRequestRowHead(row).getTitle() + "___" + data.getVendor(col).getName() + "___"
                + StringOperator.toDecimalString(data.getRequestRowData(row, col).getNet_price()*
                    data.getVendor(col).getExchangeRate(), true));
            else {
              System.out.println(data.getRequestRowHead(row).getTitle() + "___" + data.getVendor(col).getName() + "___" + "n/a");
            }
          }
        }
      }
      System.out.println("==========================================");
      System.out.println(prices.getSummary());
      System.out.println("==========================================");
      // Clears the selection of request row 1 in the first resource type, then prints the summary
      // again so it can be compared with the one above.
      prices.getData(0).setSelectionRow(1, false);
      System.out.println(prices.getSummary());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void showControlTagMetadata() {
    // For tag 008 under 'b', prints each subfield's id, type, position, length and description,
    // then every code defined for that subfield.
    RecMarcSubfieldRecord[] sub = SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecords('b', "008");
    for (int i = 0 ; i < sub.length ; i++) {
      System.out.println("---[" + sub[i].getRecMarcId() + "]" + sub[i].getTypeMat() + " " + sub[i].getPosition() + " "
                         + sub[i].getLength() + " " + sub[i].getEngDesc());
      RecCtlMarcCodeRecord[] rec = SearchRecMarcSubfield.getInstance().getRecCtlMarcCodeList(sub[i].getRecMarcId());
      for (int j = 0 ; j < rec.length ; j++) {
        System.out.println(rec[j].getCode() + "-" + rec[j].getDefaultDesc());
      }
    }
  }

  static void showMetadata(char recType, String rfName) {
    // Prints a heading with the record type description and field name, then one code and its
    // default description per line.
    RecFieldCodeRecord codes[] = SearchRecField.getInstance().getRecFieldCodeList(recType, rfName);
    System.out.println(RecordType.getDescription(recType) + " record, Field : " + rfName);
    for (int i = 0 ; i < codes.length ; i++) {
      System.out.println(codes[i].getCode() + "-" + codes[i].getDefaultDesc());
    }
  }

  static void showRecordTester() throws SQLException {
    // Builds a small MARC record in memory with an 008 control field, a 110, a 245 and two 650
    // data fields, and prints it as a marc4j Record.
    LMRecord lm = LMRecordFactory.createLMRecord('b');
    MarcField m = new MarcField('b');
    lm.setMarcField(m);

    m.addMarcCtrlTag("008", StringOperator.fillBehind(' ', "123456", 40));
    m.addMarcDataTag("110", new char[] {'a'}, new String[] {"this is Author"}, ' ', '0');
    m.addMarcDataTag("245", new char[] {'a'}, new String[] {"An this is Title"}, ' ', '3');
    m.addMarcDataTag("650", new char[] {'a'}, new String[] {"An this first subject"}, ' ', '0');
    m.addMarcDataTag("650", new char[] {'a'}, new String[] {"An this second subject"}, ' ', '0');
    Record r = m.getRecord();
    System.out.println("Record:\n" + r);

      // Load test: the same lm object gets ids 1000100 through 1000109 in turn. Each id whose
      // loadRecord returns 1 is counted and the value from lm.clone() is kept. Any other result
      // stores the id in error.
      int initId = 1000100;
      long start = System.currentTimeMillis();
      int count = 0;
      List loaded = new ArrayList();
      List error = new ArrayList();
      // Heap use is total minus free memory shifted right by 10, which is integer division by 1024
      // into kB; e.g. 52,428,800 bytes in use gives 51,200 kB.
      int mem[] = new int[3];// 0 start, 1 peak, 2 end
      mem[0] = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10);
      for (int i = 0 ; i < 10 ; i++) {
        // The peak is sampled before each load, so memory taken by the last load shows up only in
        // the end reading.
        mem[1] = Math.max(
            mem[1],
            (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10)
        );
        lm.setRecordId(initId + i);
        if (RecordOperator.loadRecord(lm) == 1) {
          count++;
          loaded.add(lm.clone());
        }
        else {
          error.add(new Integer(lm.getRecordId()));
        }
      }
      mem[2] = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10);
      // Elapsed milliseconds are divided by 1000 in integer arithmetic, so 2,900 ms prints as
      // 2sec.
      System.out.println("Runtime : " + ( (System.currentTimeMillis() - start) / 1000) + "sec for " + count +
                         " records");
      for (int i = 0 ; i < loaded.size() ; i++) {
        System.out.println("Loaded : " + ( (LMRecord)loaded.get(i)).getMarcField().getRecord().getVariableField("001"));
      }
      System.out.println((int)((Runtime.getRuntime().totalMemory() -
                                Runtime.getRuntime().freeMemory()) >> 10) +
                         "kB");
      System.out.println("Memory start : " + mem[0] + "kB");
      System.out.println("Memory running peak : " + mem[1] + "kB for " + loaded.size() + " records");
      System.out.println("Memory end : " + mem[2] + "kB");
      // The divisor is always 10, because every id lands in either loaded or error. E.g. start
      // 51,200 kB and end 52,200 kB give 100 kB per record. Integer division drops the remainder,
      // and a fall in heap use gives a negative average.
      System.out.println("Average : " + ( (mem[2] - mem[0]) / (loaded.size() + error.size()) ) + "kB per record");
      // Deletes record 83307 of type 'b' and prints whether the report status is 1; the rollback
      // below then undoes uncommitted work on the shared connection.
      int status = RecordOperator.deleteRecord(83307, 'b', false).getStatus();
      System.out.println("Delete : " + (status == 1));
      db = DbConfig.getInstance();
      db.rollback();
  }

  static void readPermission() throws SQLException {
    // A temporary SWT shell parents the dialog and is disposed in the finally block even if open
    // throws. open returns null on cancel, which skips the read.
    Shell shell = new Shell();
    FileDialog fd = new FileDialog(shell);
    fd.setFilterPath("C:\\");
    String path;
    try {
      path = fd.open();
    }
    finally {
      shell.dispose();
    }
    if (path != null) {
      StringCollection strC = FileOperator.read(path);
      if (strC.getSize() > 0) {
        while (strC.goNext()) {
          // Each line is read as id,description; e.g. "12,Read catalog." prints "12-Read catalog".
          // A line with no comma has no second element and throws ArrayIndexOutOfBoundsException.
          String[] splitted = strC.getRow().split(",");
          //remove the dot at end
          String enDesc = splitted[1];
          // For an empty description both sides are -1, so this branch runs and substring(0, -1)
          // throws StringIndexOutOfBoundsException.
          if (enDesc.lastIndexOf(".") == enDesc.length() - 1) {
            enDesc = splitted[1].substring(0, splitted[1].length() - 1);
          }
          //remove other out-bound data
          if (enDesc.length() > 64) {
            // The 64-character cap applies after the trailing dot is removed.
            enDesc = enDesc.substring(0, 64);
          }
          System.out.println(splitted[0] + "-" + enDesc);
        }
      }
    }
  }

  static void showPermission() throws SQLException {
    // Emits Java source text: a doc comment holding column 2, then a constant named from
    // fillNumberZero(permid, 3) whose value is Integer.parseInt(permid). A PERMID that is not
    // plain digits throws NumberFormatException.
    sql = "SELECT * FROM DB2INST1.PERMISSION ORDER BY PERMID";
    db = DbConfig.getInstance();
    ResultSet rs = db.retrieveResultSet(sql);
    try {
    while (rs.next()) {
      String permid = rs.getString(1);
      System.out.println("/** <b>Permission :</b> " + rs.getString(2) + " */");
      System.out.println("public static final int P" +
                         StringOperator.fillNumberZero(permid, 3) + " = " +
                         Integer.parseInt(permid) + ";");
    }
    }
    finally {
      // The statement behind rs is released even when reading a row throws.
      db.releaseStatement(rs);
    }
  }

  static void showLmConfig() throws SQLException {
    // Same source-text output for LMCONFIG rows, with the trimmed CONFIGID used both in the name
    // and as the literal, e.g. "12" prints public static final int LM12 = 12;.
    sql = "SELECT CONFIGID,EN_DESC FROM " + Config.getSchema() + ".LMCONFIG ORDER BY CONFIGID";
    db = DbConfig.getInstance();
    ResultSet rs = db.retrieveResultSet(sql);
    System.out.println("---Start select LmConfig---");
    while (rs.next()) {
      String id = rs.getString("CONFIGID").trim();
      System.out.println("/** " + rs.getString("EN_DESC").trim() + " */");
      System.out.println("public static final int LM" + id + " = " + id + ";");

    }
  }

  static void showLocalTag() throws SQLException {
    SearchRecMarcTag s = SearchRecMarcTag.getInstance();
    RecMarcTagRecord[] tags = s.getAllRecMarcTagRecords();
    for (int i = 0 ; i < tags.length ; i++) {
      // Keeps tags that contain '9' at any position, so 590, 949 and 099 all pass.
      if (tags[i].getTag().indexOf('9') > -1) {
        System.out.println(tags[i].getRecType() + " " + tags[i].getTag() + " " + String.valueOf(tags[i].getSubfields()) + " " +
                           tags[i].getEngDesc());
      }
    }
  }

  static void showLocatTagSubfields() throws SQLException {
    SearchRecMarcSubfield s = SearchRecMarcSubfield.getInstance();
    RecMarcSubfieldRecord[] subs = s.getAllRecMarcSubfieldRecords();
    for (int i = 0 ; i < subs.length ; i++) {
      // Same '9' filter as showLocalTag, applied to subfield rows; output goes to standard error
      // instead of standard out.
      if (subs[i].getTag().indexOf('9') > -1) {
        System.err.println(subs[i].getRecType() + " " + subs[i].getTag() + " " + String.valueOf(subs[i].getSubfield()) + " " +
            subs[i].getEngDesc());
      }
    }
  }

  static void showAccesspoint(char recType) throws SQLException {
    List accesspoints = AccesspointOperator.getAccesspoint(recType);
    // The raw List is copied into a typed array so that the enhanced for loop gets
    // AccesspointRecord elements without a cast on each one.
    for (AccesspointRecord accessPoint : (AccesspointRecord[])accesspoints.toArray(
        new AccesspointRecord[accesspoints.size()])) {
      System.out.println(recType + " " + accessPoint.getTag() + " " + accessPoint.getSearchType() + " " +
                         accessPoint.getSubfieldList());
    }
  }

  static void updateLocal() throws SQLException {
    // Always throws an Error; no database work runs.
    throw new Error("Unresolved compilation problem: \n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n");
  }

  static String dCodePassword(String user, String ePassword) {
    String password = "";
    // The last two characters give the result length. The first 60 characters form 20 three-digit
    // groups, and group i plus i + 1, halved by integer division, becomes one character; e.g.
    // group 129 at i = 0 gives (129 + 1) / 2 = 65. Characters 10 up to 10 + length are returned,
    // so the length must not exceed 10. The user argument is not read.
    int plen = Integer.parseInt(ePassword.substring(ePassword.length() - 2));
    for (int i = 0; i < 20; i++) {
      int p = (Integer.parseInt(ePassword.substring(i * 3, i * 3 + 3), 10) +
               (i + 1)) / 2;
      password += (char) p;
    }
    return password.substring(10, 10 + plen);
  }

  static void searchMarc(String rawMarcFile, String idFile, String outputFile) throws IOException {
    // idFile holds one 1-based record position per line, and every record whose position text
    // equals a line is written to outputFile. The match compares strings, so "007" or " 7" never
    // matches record 7.
    FileInputStream inp = new FileInputStream(rawMarcFile);
    try {
    ArrayList<String> idCollection = FileOperator.read(idFile).getList();
    FileOperator.correctPath(outputFile);
    File output = new File(outputFile);
    if (!output.exists()) {
      output.createNewFile();
    }
    // Reads the input as UTF-8 MARC records; count is the 1-based position of the record just
    // read.
    MarcStreamReader reader = new MarcStreamReader(inp, "UTF8");
    int count = 0;
    Record marc;
    while (reader.hasNext()) {
      marc = reader.next();
      count++;
      if (idCollection.contains(String.valueOf(count))) {
        FileOperator.writeToFile(marc.toString(), output, true);
      }
    }
    }
    finally {
      // The input stream is closed even if reading the id file or writing the output throws.
      inp.close();
    }


  }

  /**
   * Reads the given file and logs the progress; the content is not written out.
   */
  static void deleteLineUntil(String filename, String str, int offsetLine, String newFilename) throws IOException {
    System.out.println(new Date() + "\tBegin read file " + filename);
    String fileContent = FileOperator.readFromFile(new File(filename));
    // Throws StringIndexOutOfBoundsException when the content has no "B", because indexOf returns
    // -1.
    fileContent.substring(0, fileContent.indexOf("B"));
    fileContent.replaceFirst(".+B1234422", "");
    System.out.println(new Date() + "\tWrite to " + newFilename);
    System.out.println(new Date() + "\t-END-");
  }

  private static void updateCallnum() throws SQLException {
    // Always throws an Error; no database work runs.
    throw new Error("Unresolved compilation problems: \n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n");
  }

  private static void reindex(Date date) {
    // Always throws an Error, whatever date is passed.
    throw new Error("Unresolved compilation problems: \n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n\tType mismatch: cannot convert from int to boolean\n");
  }

  private static void updatePatronPassword() {
    // Selects patrons with a 14-character barcode and an 8-character UNIVID in classes 2 to 9; the
    // appended condition narrows this to one UNIVID.
    String sql = "SELECT UNIVID,BARCODE,EMAIL FROM PATRON WHERE LENGTH(BARCODE) = 14 AND LENGTH(UNIVID) = 8 AND PTNCLASSID in (2,3,4,5,6,7,8,9)";
    // >> for debug
    sql += " AND UNIVID = '12345678'";
    db = DbConfig.getInstance();
    // << for debug
    ArrayList<String> uList = new ArrayList();
    ArrayList<String> mList = new ArrayList();
    ArrayList<String> bList = new ArrayList();
    try {
      ResultSet rs = db.retrieveResultSet(sql);
      while (rs.next()) {
        uList.add(rs.getString("UNIVID"));
        mList.add(rs.getString("EMAIL"));
        bList.add(rs.getString("BARCODE"));
      }
      ArrayList<String> uError = new ArrayList();
      if (uList.size() > 0) {
        for (int i = 0; i < uList.size(); i++) {
        String encrypt;
        try {
          // The new password is Crypto.sha1 of the barcode. If hashing throws, the patron is added
          // to uError and skipped without an update.
          encrypt = Crypto.sha1(bList.get(i));
        }
        catch (UnsupportedEncodingException ex) {
          uError.add(uList.get(i));
          continue;
        }
        catch (NoSuchAlgorithmException ex) {
          uError.add(uList.get(i));
          continue;
        }

        // Single quotes in UNIVID are doubled for the SQL literal. A result of 1 means exactly one
        // row changed.
        int result = db
                     .updateRecord("UPDATE " + Config.getSchema() + ".PATRON SET \"PASSWORD\" = '" +
                                   encrypt + "' WHERE \"UNIVID\"='" +
                                   uList.get(i).replaceAll("'", "''") + "'");
        if (result == 1) {
          db.commit();
          String email = mList.get(i);
          if (email != null &&
              email.matches(".+@.+\\..+")) {
            MailClient.SendText("New password for your library account.", 3, mList.get(i),
                                "Username : " +
                                uList.get(i) + "\nPassword = " + bList.get(i));
          }
        }
        else {
          // Any other row count rolls back and returns at once, so later patrons are not processed
          // and no error count is shown.
          db.rollback();
          uError.add(uList.get(i));
          return;
        }
      }
      for (int i = 0; i < uError.size(); i++) {
      }
      // At this point uError holds only patrons skipped because hashing failed.
      Messenger.info(null, uError.size() + " was error.");
      }
    }
    catch (SQLException ex) {
      // A database error is printed and ends the run; patrons already committed stay updated.
      ex.printStackTrace();
      return;
    }
  }

  private static void showFile() {
    // Prints four path forms of the relative name "f": absolute and canonical resolve against the
    // working directory, while name and path stay "f". Only getCanonicalPath declares IOException.
    File f = new File("f");
    try {
      System.out.println("AbsolutePath");
      System.out.println(f.getAbsolutePath());
      System.out.println("CanonicalPath");
      System.out.println(f.getCanonicalPath());
      System.out.println("Name");
      System.out.println(f.getName());
      System.out.println("Path");
      System.out.println(f.getPath());
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  private static void updateBibNoTitle(DbParam db) throws SQLException {
    // Targets BIBBASE rows with an empty TITLE created in the year and month fixed in the query.
    // All ids are collected first, so the result set is fully read before any record is loaded.
    sql = "SELECT BIBID FROM BIBBASE WHERE TITLE = '' AND YEAR(CREATED) = 2010 AND MONTH(CREATED) = 4";
    ResultSet rs = db.retrieveResultSet(sql);
    // One LMRecord is reused and reloaded for each id.
    LMRecord record = LMRecordFactory.createLMRecord('b');
    ArrayList<Integer> bibList = new ArrayList();
    while (rs.next()) {
      bibList.add(rs.getInt(1));
    }
    for (int i = 0 ; i < bibList.size() ; i++) {
      record.setRecordId(bibList.get(i));
      if (RecordOperator.loadRecord(record) == 1) {
        Record marc = record.getMarcField().getRecord();
        VariableField field245 = marc.getVariableField("245");
        // newRecord is cloned before 245 is removed from record, and DeltaRecord gets the stripped
        // record first and the clone second.
        LMRecord newRecord = (LMRecord)record.clone();
        record.getMarcField().removeMarcTag(field245, false);
        DeltaRecord deltaRecord = new DeltaRecord(record, newRecord);
        deltaRecord.goBeforeFirst();
        // Only the first delta entry is handled, and only the first prepared index pair is saved.
        if (deltaRecord.goNext()) {
          TagUpdateInfo tagUpdate = deltaRecord.getDeltaTag();
          ArrayList<IndexUpdatePair> eachPrepareRound = RecordOperator.prepareAccesspointPair(deltaRecord.
              getRecordType(),
              record.getRecordId(), tagUpdate, deltaRecord.getTag008());
          if (eachPrepareRound != null) {
            tagUpdate.addAccessPointUpdate(eachPrepareRound);
            IndexOperator.saveIndex(eachPrepareRound.get(0).getOldIndex(),
                                    eachPrepareRound.get(0).getNewIndex(), null, null, ' ');
            MarcTagDb tag245 = new MarcTagDb(deltaRecord.getNew245());
            // TITLE is rebuilt from subfields a, b and c of the delta's new 245, passed through
            // UTF8tool.getString with 512, with quotes doubled. The WHERE clause uses the record
            // id of the first pair's new index.
            String sql = "UPDATE " + Config.getSchema() + ".BIBBASE SET \"TITLE\" = " + "'" +
                         UTF8tool.getString(tag245.getDataExtendSpace("abc"), 512).replaceAll("'", "''") + "'" +
                         " WHERE \"BIBID\" = " + eachPrepareRound.get(0).getNewIndex().getRecordId();
            db.updateRecord(sql);
            // Commits once per record, so titles already updated stay changed if a later record
            // fails.
            db.commit();
          }
        }
      }
    }
  }

  private static void dailyUpdateRenewOnlineTimestamp(DbParam param, boolean updateDB) throws SQLException {
    // Always throws an Error, ignoring both arguments.
    throw new Error("Unresolved compilation problem: \n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n");
  }

  public void imp() throws SQLException {
    // Creates a record of type 'p' and sets DEPT, EXP_DATE and an empty BARCODE. It then saves
    // with HeadingChangeOperator.CHANGE_FROM_IMPORT and commits the shared connection only when
    // the save status is 1.
    LMRecord record = LMRecordFactory.createLMRecord('p');
    FixedField fixedfield = record.getFixedField();
    MarcField marc = record.getMarcField();
    marc.getRecord();

    VarNonMARCField nonmarc = record.getVarNonMARCField();

    fixedfield.setValue("DEPT", "CPE");
    fixedfield.setValue("EXP_DATE", "2010-10-31 00:00:00");
    nonmarc.setValue("BARCODE", "");
    SaveReport report = RecordOperator.saveRecord(record, false, HeadingChangeOperator.CHANGE_FROM_IMPORT);
    if (report.getStatus() == 1) {
      db = DbConfig.getInstance();
      db.commit();
    }
  }

}
