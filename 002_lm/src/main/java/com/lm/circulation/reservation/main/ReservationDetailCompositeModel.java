/*
 * Holds the data behind a reservation detail screen for one bibliographic record. After setBibid,
 * getUpperStatus loads the title, author and call number, and bibSummaryTab loads the record's
 * items with location, due date and reserve queue count. Choosing an item row with
 * setItemSummaryRecord copies its ids into the static bibItemRecord and sets branch to the first
 * three characters of its location id. bibReserveTab then uses that record and branch to read the
 * reserve queue for that item at a given level. Each loaded list is kept in a field and returned
 * by its getter, so a getter returns null until its load method has run.
 */
package com.lm.circulation.reservation.main;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.LocationOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReservationDetailCompositeModel {

   private DbParam v_dbms;
   /**
    * Three slots that getTextboxInput fills in the order title, author, call number; the same
    * array object is returned on every call.
    */
   private String textInput[] = new String[3];
   private int bibid;
   private String locid;
   /**
    * Location prefix matched with LIKE in bibReserveTab; it starts as "ma" and is replaced by the
    * first three characters of the selected item's location id.
    */
   private String branch = "ma";

   private String title;
   private String author;
   private String callnumber;

   private List bibSummary;
   private List bibReserve;
   private List itemReserve;
   private List itemList;

   /**
    * One static record shared by every instance and read by the controller: item selection sets
    * its bib, item and location ids, and reserve-row selection sets its patron id and level.
    */
   public static BibItemReserveRecord bibItemRecord = new BibItemReserveRecord();

   /**
    * constructor
    */
   public ReservationDetailCompositeModel() {
      v_dbms = DbConfig.getInstance();
   }

   /**
    * Loads title, author and call number of the current bib record
    */
   public void getUpperStatus() 
   {

	   String sql = "";
      ResultSet rs = null;
      try {
         // Left joins keep a row even when the bib has no author or LC call number, and ordering
         // by the index tags with FETCH FIRST ROW ONLY keeps the single row with the lowest author
         // tag, then the lowest call-number tag.
         sql = "SELECT B.BIBID, B.TITLE, CA.DISPLAY as AUTHOR, CL.DISPLAY"
                  + " FROM ("
                  + "\t(\t("
                  + Config.getSchema() + ".BIBBASE B LEFT JOIN " + Config.getSchema() + ".IDXAUTHOR IA ON B.BIBID = IA.ID" + " AND IA.REC_TYPE = 'b')"
                  + " LEFT JOIN " + Config.getSchema() + ".COUNTAUTHOR CA ON IA.VALUEID = CA.VALUEID)"
                  + " LEFT JOIN " + Config.getSchema() + ".IDXLCCALL IL ON B.BIBID = IL.ID AND IL.REC_TYPE = 'b') "
                  + "LEFT JOIN " + Config.getSchema() + ".COUNTLCCALL CL ON IL.VALUEID = CL.VALUEID "
                  + "WHERE B.BIBID = " + bibid + " ORDER BY IA.TAG, IL.TAG FETCH FIRST ROW ONLY";
         rs = v_dbms.retrieveResultSet(sql);
         // Cleared before reading so that a bib id with no row yields blanks rather than the
         // previous record's values.
         title = null;
         author = null;
         callnumber = null;
         if (rs.next()) {
            //  TITLE
            title = rs.getString(2);
            author = rs.getString(3);
            callnumber = rs.getString(4);
         }
         // Columns left null by the outer joins become empty strings, so getTextboxInput never
         // hands null to the view.
         if (title == null) {
            title = "";
         }
         if (author == null) {
            author = "";
         }
         if (callnumber == null) {
            callnumber = "";
         }
      }
      catch (SQLException e) {
         Logger.getLogger(getClass()).error("ReservationModel.getUpperStatusCall >> sql = " + sql, e);
         title = "";
         author = "";
         callnumber = "";
      }
      finally {
         v_dbms.releaseStatement(rs);
      }
   }

   /**
    * Information List
    * @return
    */
   public List bibSummaryTab()
   {
      ResultSet rs = null;
      // A new list on each call, stored in the field that getBibSummaryList returns; after an
      // SQLException the rows read so far are still returned.
      bibSummary = new ArrayList();
      String sql = "";

      try {

         // The correlated subquery takes NUM_QUEUE from RESERVEDENTRY; an item with no entry gets
         // SQL NULL, which getInt reads as 0.
         sql = "SELECT IT.ITEMID, IT.BARCODE AS BARCODE, LOC.LOCID, LOC." + LocationOperator.getDefaultColumnName() + " AS LOCNAME"
                  + ", IT.DUE_DATE AS DUE_DATE,  (SELECT NUM_QUEUE "
                  + "FROM " + Config.getSchema() + ".RESERVEDENTRY WHERE ITEMID = IT.ITEMID) COUNT_RESERVE "
                  + "FROM " + Config.getSchema() + ".ITEM IT "
                  + "JOIN " + Config.getSchema() + ".LOCATION LOC ON LOC.LOCID = IT.LOCID "
                  + "JOIN " + Config.getSchema() + ".BIBITEM BIB ON BIB.ITEMID = IT.ITEMID "
                  + "WHERE BIB.BIBID = " + bibid + " ORDER BY BARCODE";

         rs = v_dbms.retrieveResultSet(sql);

         while (rs.next()) {
        	 bibSummary.add(new BibInformationRecord(
                     rs.getString("BARCODE"), rs.getString("LOCNAME"), rs.getTimestamp("DUE_DATE"), rs.getInt("COUNT_RESERVE"), rs.getString("LOCID"), rs.getInt("ITEMID")));
         }
      }
      catch (SQLException e) {
         Logger.getLogger(getClass()).error("ReservationModel.getUpperStatusCall >> sql = " + sql, e);
      }
      finally {
         v_dbms.releaseStatement(rs);
      }
      return bibSummary;
   }

   /**
    * Item Reservation Tab
    * @return
    */
      private List bibReserveTab(String level) 
      {
      ResultSet rs = null;
      // This local list shadows the field; setReserveList decides which field receives the result.
      List bibReserve = new ArrayList();

      // Filters by branch prefix, level letter and the item id held in the static bibItemRecord,
      // so setItemSummaryRecord must run first; for example a location id "abc01" gives branch
      // "abc" and the condition LIKE 'abc%'. Rows come in queue order.
      String sql = "SELECT RQ.ITEMID, RQ.RESERVE_DATE, PTN.FNAME || ' ' || PTN.LNAME AS PTNNAME, LOC."
            + LocationOperator.getDefaultColumnName() + " AS LOCNAME, RQ.NOT_WANT_AFTER, RQ.NOTE, PTN.PTNID, RQ.QORDER, LOC.LOCID "
            + "FROM   " + Config.getSchema() + ".RESERVEQ RQ "
            + "INNER JOIN " + Config.getSchema() + ".PATRON PTN ON PTN.PTNID = RQ.PTNID "
            + "INNER JOIN " + Config.getSchema() + ".LOCATION LOC ON LOC.LOCID = RQ.LOCID "
            + "WHERE RQ.LOCID LIKE '" + branch + "%' "
            + "AND RQ.LEVEL = '" + level + "' "
            + "AND RQ.ITEMID = " + bibItemRecord.getItemid() + " "
            + "ORDER BY RQ.QORDER";
            
      try
      {
         rs = v_dbms.retrieveResultSet(sql);

         while (rs.next()) 
         {
        	 bibReserve.add(new BibItemReserveRecord(
                     rs.getTimestamp("RESERVE_DATE"), rs.getString("PTNNAME"), rs.getString("LOCNAME"), rs.getTimestamp("NOT_WANT_AFTER"), rs.getString("NOTE"), rs.getInt("PTNID"), rs.getInt("QORDER"), rs.getString("LOCID")));
         }
         return bibReserve;
      }
      catch (SQLException e) 
      {
         Logger.getLogger(getClass()).error("Error occur.", e);
         // On a database error the rows collected before the failure are returned instead of an
         // exception.
         return bibReserve;
      }
      finally 
      {
         v_dbms.releaseStatement(rs);
      }
   }

   /**
    * Get PatronId & ItemId & Qorder
    * @return
    */
   private List setPtnItemQorder(int bibid)
   {
      ResultSet rs = null;
      List itemList = new ArrayList();

      // Links queue rows to the reserved entries of the given bib, giving patron, item, queue
      // order and pickup branch per row, sorted by patron and then item.
      String sql = "SELECT RQ.PTNID, RE.ITEMID, RQ.QORDER, RQ.PICKUPBRANCHID FROM " + Config.getSchema() + ".RESERVEQ RQ "
         + "JOIN " + Config.getSchema() + ".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID "
         + "WHERE RE.BIBID = " + bibid + " ORDER BY PTNID, ITEMID";

      try
      {
         rs = v_dbms.retrieveResultSet(sql);

         while (rs.next())
         {
        	 itemList.add(new BibItemReserveRecord(
                  rs.getInt("PTNID"), rs.getInt("ITEMID"), rs.getInt("QORDER"), rs.getString("PICKUPBRANCHID")));
         }
         return itemList;
      }
      catch (SQLException e)
      {
         Logger.getLogger(getClass()).error("Error occur.", e);
         return itemList;
      }
      finally 
      {
         v_dbms.releaseStatement(rs);
      }
   }

   /**
    * gets the itemSummaryList
    * @return
    */
   public List getBibSummaryList() 
   {
      return bibSummary;
   }

   /**
    * gets the itemReserveList
    * @return
    */
   public List getBibReserveList() 
   {
      return bibReserve;
   }

   /**
    * getItemReserveList
    * @return
    */
   public List getItemReserveList() 
   {
      return itemReserve;
   }

   public List getPtnItemQorderList() 
   {
      return itemList;
   }

   /**
    * setPtnItemQorderList
    * @param bibid
    */
   public void setPtnItemQorderList(int bibid) 
   {
      // Replaces the list that getPtnItemQorderList returns.
      itemList = setPtnItemQorder(bibid);
   }
   
   /**
    * Set Bib Reserve List Or Item Reserve List
    * @param level
    * @return
    */
   public List setReserveList(String level) 
   {
      // The level letter is matched without regard to case; "i" fills itemReserve, while "b" and
      // "l" both fill bibReserve, so whichever runs later wins. Any other letter returns null and
      // leaves both fields unchanged.
      if (level.equalsIgnoreCase("i") ) 
      {
         return itemReserve = bibReserveTab("i");
      }
      else if (level.equalsIgnoreCase("b") )
      {
         return bibReserve = bibReserveTab("b");
      }
      else if (level.equalsIgnoreCase("l") )
      {
          return bibReserve = bibReserveTab("l");
       }
      else return null;
   }
   
   /**
    * Insert List at the Bib or Item Reservation Tab
    * @param level
    * @param reserve_date
    * @param ptnname
    * @param locname
    * @param not_want
    * @param note
    * @param ptnid
    * @param qorder
    */
   public void setInsertList(String level, Timestamp reserve_date, String ptnname, String locname, Timestamp not_want, String note, int ptnid, int qorder) 
   {
      // Appends only to the in-memory list and writes nothing to the database; the list must
      // already be loaded by setReserveList, the location comes from the last item selection, and
      // levels other than "i" or "b" add nothing.
      if (level.equalsIgnoreCase("i") ) 
      {
         itemReserve.add(new BibItemReserveRecord(reserve_date, ptnname, locname, not_want, note, ptnid, qorder, locid) );
      }
      else if (level.equalsIgnoreCase("b") )
      {
         bibReserve.add(new BibItemReserveRecord(reserve_date, ptnname, locname, not_want, note, ptnid, qorder, locid) );
      }
   }
   
   /**
    * Text Box
    * @return
    */
   public String[] getTextboxInput() {
      // Copies the field values as they are at call time, so getUpperStatus must run first for
      // current data.
      textInput[0] = title;
      textInput[1] = author;
      textInput[2] = callnumber;

      return textInput;
   }
   
   /**
    * BibId
    * @param bibid
    */
   public void setBibid(int bibid) 
   {
      this.bibid = bibid;
   }

   public int getBibId() 
   {
      return bibid;
   }
   

   /**
    * ItemSum Table
    * @param index
    */
   public void setItemSummaryRecord(int index) 
   {
      // The index is a row of the list built by bibSummaryTab, so that method must have run and
      // the index must be in range.
      BibInformationRecord bibInfoRecord = (BibInformationRecord)getBibSummaryList().get(index);

      bibItemRecord.setBibId(bibid);
      bibItemRecord.setItemid(bibInfoRecord.getItemid());
      bibItemRecord.setLocId(bibInfoRecord.getLocId());

      locid = bibInfoRecord.getLocId();
      // Needs a location id of at least three characters, or substring throws.
      branch = locid.substring(0,3);
   }
   
   /**
    * Reserve Table Selection
    * @param level
    * @param index
    */
   public void setBibItemRecord(String level, int index)  
   {
      // This local shadows the static field, which is reached by class name below; level must be
      // "i", "b" or "l" so that a row is found.
      BibItemReserveRecord bibItemRecord = null;

      if (level.equalsIgnoreCase("i")) 
      {
         bibItemRecord = (BibItemReserveRecord)getItemReserveList().get(index);
      }
      else if (level.equalsIgnoreCase("b") || level.equalsIgnoreCase("l"))
      {
        bibItemRecord = (BibItemReserveRecord)getBibReserveList().get(index);
      }

      // Only the patron id comes from the chosen reserve row; the location is the one from the
      // last item selection and the level is stored as its first character.
      ReservationDetailCompositeModel.bibItemRecord.setPtnId(bibItemRecord.getPtnId());
      ReservationDetailCompositeModel.bibItemRecord.setLocId(locid);
      ReservationDetailCompositeModel.bibItemRecord.setLevel(level.charAt(0));

      Logger.getLogger(getClass()).debug("PTNID : " + bibItemRecord.getPtnId());
      Logger.getLogger(getClass()).debug("LOCID : " + ReservationDetailCompositeModel.bibItemRecord.getLocId());
      Logger.getLogger(getClass()).debug("Level : " + ReservationDetailCompositeModel.bibItemRecord.getLevel());
   }
}
