/*
 * Turns the entries of the check-in editor's basic or advanced screen into a CheckInRecord and an
 * IssuePattern, and reads and prepares the HOLDTAG rows that hold the serialized 85x pattern. The
 * pattern builders run first, because the CheckInRecord builders serialize the finished
 * IssuePattern into the record's 85x string. getHoldTag then turns that record into a
 * HoldTagRecord, taking its order either from the existing row matched by its SF8 link or from the
 * next free order. getNextSF8 and findPattern read the same HOLDTAG rows, keyed by hold id, tag
 * and the four-character SF8 prefix of DATA. All members are static and share no state, only the
 * DbConfig instance from which each query gets its statement.
 */
package com.lm.serials.checkin.impl;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.serials.checkin.ui.AdvancedComposite;
import com.lm.serials.checkin.ui.SimpleComposite;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.HoldTagRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.MARCHoldingsConstant;
import com.lm.serials.holdings.common.RegularityPattern;
import com.lm.serials.holdings.pattern.PatternList;
import com.lm.serials.holdings.pattern.impl.PatternEditorImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.TableItem;

/**
 * Stateless helpers: each method builds its result from its arguments, the UI widgets or a single
 * HOLDTAG query.
 */
public class SaveCreateCheckIn {

  public static final int NO_CHANGE = 0;

  public static final int TO_TEMP = 1;

  public static final int TO_PERM = 2;

  /**
   * Creates a <code>CheckInRecord</code> from <code>SimpleComposite</code>
   * user interface and <code>IssuePattern</code> (Basic View).
   * 
   * @param simCom <code>SimpleComposite</code>
   * @param is <code>IssuePattern</code>
   * @param unitType
   *            <code>char</code>
   * @return <code>CheckInRecord</code>
   */
  public static CheckInRecord getCheckinFromBasic(SimpleComposite simCom,
      IssuePattern is, char unitType) {
    CheckInRecord checkin = new CheckInRecord();

    checkin.setUnit_type(unitType);

    // The claim rule id is the text of the combo up to its first space, so "12 Weekly" gives 12.
    // Text with no space makes indexOf return -1, and substring then throws; a prefix that is not
    // numeric throws NumberFormatException.
    checkin.setClaimruleid(Integer.parseInt(simCom.cbClaim.getText().substring(
        0, simCom.cbClaim.getText().indexOf(" "))));

    // The creation date comes from the session's system date, not from the widgets.
    checkin.setCreated(LmSession.getSystemDate());

    checkin.setIssue_bind(simCom.spBind.getSelection());
    checkin.setBind_delay(simCom.spDelay.getSelection());

    // The IssuePattern is serialized here, so it must already be complete, normally built by
    // getPatternFromBasic.
    checkin.setMarc_85x(is.parseStringFromIssuePattern());

    checkin.setShiftday(simCom.spShift.getSelection());

    // Only the first character of the combine combo is kept, and an empty combo text throws.
    checkin.setCombine_option(simCom.cbCombine.getText().charAt(0));

    // Both flags default to 'n' and become 'y' only when their check button is selected.
    checkin.setPublic('n');
    if (simCom.btPublic.getSelection()) {
      checkin.setPublic('y');
    }

    checkin.setUpdate_holdings('n');
    if (simCom.btUpdate.getSelection()) {
      checkin.setUpdate_holdings('y');
    }

    // 'b' records that the pattern was edited in the basic view; getCheckinFromAdvanced stores 'a'
    // instead.
    checkin.setPattern_view('b');

    return checkin;
  }

  /**
   * Creates a <code>CheckInRecord</code> from <code>AdvancedComposite</code>
   * user interface and <code>IssuePattern</code> (Advanced View).
   * 
   * @param advCom <code>AdvancedComposite</code>
   * @param is <code>IssuePattern</code>
   * @param unitType <code>char</code>
   * @return <code>CheckInRecord</code>
   */
  public static CheckInRecord getCheckinFromAdvanced(
      AdvancedComposite advCom, IssuePattern is, char unitType) {
    // Builds the record field for field the same way as getCheckinFromBasic, with the same parsing
    // of the claim and combine combos; only the view flag differs.
    CheckInRecord checkin = new CheckInRecord();

    checkin.setUnit_type(unitType);

    checkin.setClaimruleid(Integer.parseInt(advCom.cbClaim.getText().substring(
        0, advCom.cbClaim.getText().indexOf(" "))));

    checkin.setCreated(LmSession.getSystemDate());

    checkin.setIssue_bind(advCom.spBind.getSelection());
    checkin.setBind_delay(advCom.spDelay.getSelection());

    checkin.setMarc_85x(is.parseStringFromIssuePattern());

    checkin.setShiftday(advCom.spShift.getSelection());

    checkin.setCombine_option(advCom.cbCombine.getText().charAt(0));

    checkin.setPublic('n');
    if (advCom.btPublic.getSelection()) {
      checkin.setPublic('y');
    }

    checkin.setUpdate_holdings('n');

    if (advCom.btUpdate.getSelection()) {
      checkin.setUpdate_holdings('y');
    }

    // 'a' marks the advanced view, so the record can be reopened in the view it was made in.
    checkin.setPattern_view('a');

    return checkin;
  }

  /**
   * Creates a <code>IssuePattern</code> from <code>SimpleComposite</code>
   * user interface (Basic View). <code>IssuePattern</code> is used to
   * generate 85X data.
   * 
   * @param simCom
   *            <code>SimpleComposite</code>
   * @return <code>IssuePattern</code>
   */
  public static IssuePattern getPatternFromBasic(SimpleComposite simCom) {
    IssuePattern is = new IssuePattern();

    //Create the caption data from edit box
    String[] enumSim = new String[6];
    // The arrays are sized for the full pattern, but the basic view fills only enumeration slots 0
    // and 1, chronology slots 0 to 2 and index 1 of the restart and unit arrays; the other slots
    // stay null, false or 0.
    String[] chroSim = new String[4];
    boolean[] isRestart = new boolean[8];
    int[] unitsPerHigherLevel = new int[8];

    //Handle for caption 1
    if (!simCom.txEnum1.getText().equals("")) {

      // Levels are nested, so level 2 is read only when level 1 has text, and units per higher
      // level only when level 2 has text. This leaves no gap between filled caption slots.
      enumSim[0] = simCom.txEnum1.getText();
      if (!simCom.txEnum2.getText().equals("")) {
        enumSim[1] = simCom.txEnum2.getText();
        if (!simCom.spPie.getText().equals("")
            && !simCom.spPie.getText().equals("0")) {

          // Empty text or "0" leaves unitsPerHigherLevel[1] at 0; "12" stores 12. Restart is set
          // only when the continuation combo has index 1 selected.
          unitsPerHigherLevel[1] = Integer.parseInt(simCom.spPie.getText());
          if (simCom.cbCon.getSelectionIndex() == 1) {
            isRestart[1] = true;
          }

        }

      }

    }

    // Chronology captions follow the same nesting, up to three levels.
    if (!simCom.txChro1.getText().equals("")) {
      chroSim[0] = simCom.txChro1.getText();
      if (!simCom.txChro2.getText().equals("")) {
        chroSim[1] = simCom.txChro2.getText();
        if (!simCom.txChro3.getText().equals("")) {
          chroSim[2] = simCom.txChro3.getText();
        }
      }

    }

    // The basic view holds a single regularity pattern. When the box is empty the list is never
    // set on the IssuePattern.
    if (!simCom.txPrev.getText().equals("")) {
      List<RegularityPattern> regList = new ArrayList<RegularityPattern>();
      regList.add(PatternEditorImpl.parseRegPattern(simCom.txPrev.getText()));

      is.setRegularityPatternList(regList);

    }

    is.setCaptionsEnumeration(enumSim);
    is.setCaptionsChronology(chroSim);

    is.setIsNumberingRestart(isRestart);
    is.setUnitsPerHigherLevel(unitsPerHigherLevel);

    //Frequency 
    is.setFrequency(MARCHoldingsConstant.FREQ_SET[0]);
    // FREQ_SET[0] is the default when nothing is selected; otherwise the combo index is used
    // directly as an index into FREQ_SET, so the combo items must follow the order of FREQ_SET.
    if (simCom.cbFreq.getSelectionIndex() != -1) {
      is
          .setFrequency(MARCHoldingsConstant.FREQ_SET[simCom.cbFreq
              .getSelectionIndex()]);
    }

    return is;
  }

  /**
   * Creates a <code>IssuePattern</code> from <code>AdvancedComposite</code>
   * user interface (Advanced View). <code>IssuePattern</code> is used to
   * generate 85X data.
   * 
   * @param advCom
   *            <code>AdvancedComposite</code>
   * @return <code>IssuePattern</code>
   */
  public static IssuePattern getPatternFromAdvanced(AdvancedComposite advCom) {
    IssuePattern is = new IssuePattern();

    //Create the caption data from edit box
    String[] enumAdv = new String[6];
    // numFormat slots 0 to 3 follow the enumeration levels and slots 6 and 7 follow the
    // alternative levels; slots 4 and 5 stay null here.
    String[] alEnumAdv = new String[2];
    String[] chroAdv = new String[4];
    String[] numFormat = new String[8];

    boolean[] isRestart = new boolean[8];
    int[] unitsPerHigherLevel = new int[8];

    if (!advCom.eCap1.getText().equals("")) {
      // When the display box is unchecked the caption is wrapped in parentheses, so "v." becomes
      // "(v.)".
      if (advCom.eDis1.getSelection()) {
        enumAdv[0] = advCom.eCap1.getText();
      } else {
        enumAdv[0] = "(" + advCom.eCap1.getText() + ")";
      }
      // The numbering scheme defaults to numSche[0], and a selected format index is used directly
      // as an index into numSche.
      numFormat[0] = PatternList.numSche[0];
      if (advCom.eFor1.getSelectionIndex() != -1) {
        numFormat[0] = PatternList.numSche[advCom.eFor1.getSelectionIndex()];
      }

      //Handle for caption 2 and more
      if (!advCom.eCap2.getText().equals("")) {
        if (advCom.eDis2.getSelection()) {
          enumAdv[1] = advCom.eCap2.getText();
        } else {
          enumAdv[1] = "(" + advCom.eCap2.getText() + ")";
        }
        numFormat[1] = PatternList.numSche[0];
        if (advCom.eFor2.getSelectionIndex() != -1) {
          numFormat[1] = PatternList.numSche[advCom.eFor2.getSelectionIndex()];
        }
        // Units per higher level are stored at the level's own index (1 to 3); level 1 has no
        // higher level and keeps 0.
        if (!advCom.ePie2.getText().equals("")
            && !advCom.ePie2.getText().equals("0")) {
          unitsPerHigherLevel[1] = Integer.parseInt(advCom.ePie2.getText());
          if (advCom.eCon2.getSelectionIndex() == 1) {
            isRestart[1] = true;
          }

        }
        if (!advCom.eCap3.getText().equals("")) {
          if (advCom.eDis3.getSelection()) {
            enumAdv[2] = advCom.eCap3.getText();
          } else {
            enumAdv[2] = "(" + advCom.eCap3.getText() + ")";
          }
          numFormat[2] = PatternList.numSche[0];
          if (advCom.eFor3.getSelectionIndex() != -1) {
            numFormat[2] = PatternList.numSche[advCom.eFor3.getSelectionIndex()];
          }

          if (!advCom.ePie3.getText().equals("")
              && !advCom.ePie3.getText().equals("0")) {
            unitsPerHigherLevel[2] = Integer.parseInt(advCom.ePie3.getText());
            if (advCom.eCon3.getSelectionIndex() == 1) {
              isRestart[2] = true;
            }

          }

          if (!advCom.eCap4.getText().equals("")) {
            if (advCom.eDis4.getSelection()) {
              enumAdv[3] = advCom.eCap4.getText();
            } else {
              enumAdv[3] = "(" + advCom.eCap4.getText() + ")";
            }
            numFormat[3] = PatternList.numSche[0];
            if (advCom.eFor4.getSelectionIndex() != -1) {
              numFormat[3] = PatternList.numSche[advCom.eFor4
                  .getSelectionIndex()];
            }

            if (!advCom.ePie4.getText().equals("")
                && !advCom.ePie4.getText().equals("0")) {
              unitsPerHigherLevel[3] = Integer.parseInt(advCom.ePie4.getText());
              if (advCom.eCon4.getSelectionIndex() == 1) {
                isRestart[3] = true;
              }

            }

          }
        }

      }

    }

    //Start Alternative Enumeration
    if (!advCom.eCapAl1.getText().equals("")) {
      // Alternative enumeration uses index 6 for level 1 and index 7 for level 2 in numFormat,
      // isRestart and unitsPerHigherLevel, after the main levels.
      if (advCom.eDisAl1.getSelection()) {
        alEnumAdv[0] = advCom.eCapAl1.getText();
      } else {
        alEnumAdv[0] = "(" + advCom.eCapAl1.getText() + ")";
      }
      numFormat[6] = PatternList.numSche[0];
      if (advCom.eForAl1.getSelectionIndex() != -1) {
        numFormat[6] = PatternList.numSche[advCom.eForAl1.getSelectionIndex()];
      }

      //Handle for caption 2 and more
      if (!advCom.eCapAl2.getText().equals("")) {
        if (advCom.eDisAl2.getSelection()) {
          alEnumAdv[1] = advCom.eCapAl2.getText();
        } else {
          alEnumAdv[1] = "(" + advCom.eCapAl2.getText() + ")";
        }
        numFormat[7] = PatternList.numSche[0];
        if (advCom.eForAl2.getSelectionIndex() != -1) {
          numFormat[7] = PatternList.numSche[advCom.eForAl2
              .getSelectionIndex()];
        }
        if (!advCom.ePieAl2.getText().equals("")
            && !advCom.ePieAl2.getText().equals("0")) {
          unitsPerHigherLevel[7] = Integer.parseInt(advCom.ePieAl2.getText());
          if (advCom.eConAl2.getSelectionIndex() == 1) {
            isRestart[7] = true;
          }

        }

      }

    }

    //Caption for chronology
    if (!advCom.cCap1.getText().equals("")) {
      // Chronology captions are nested and parenthesized like the enumeration captions, but get no
      // numbering scheme.
      if (advCom.cDis1.getSelection()) {
        chroAdv[0] = advCom.cCap1.getText();
      } else {
        chroAdv[0] = "(" + advCom.cCap1.getText() + ")";
      }
      if (!advCom.cCap2.getText().equals("")) {
        if (advCom.cDis2.getSelection()) {
          chroAdv[1] = advCom.cCap2.getText();
        } else {
          chroAdv[1] = "(" + advCom.cCap2.getText() + ")";
        }
        if (!advCom.cCap3.getText().equals("")) {
          if (advCom.cDis3.getSelection()) {
            chroAdv[2] = advCom.cCap3.getText();
          } else {
            chroAdv[2] = "(" + advCom.cCap3.getText() + ")";
          }
        }

      }

    }

    //Frequency
    if (advCom.btFreCode.getSelection()) {
      // With the frequency-code radio selected, the coded frequency is used and defaults to
      // FREQ_SET[0]. With the issues radio, frequency 'n' is stored together with an
      // issues-per-year count. With neither selected, no frequency is set.
      is.setFrequency(MARCHoldingsConstant.FREQ_SET[0]);
      if (advCom.cbFreq.getSelectionIndex() != -1) {
        is
            .setFrequency(MARCHoldingsConstant.FREQ_SET[advCom.cbFreq
                .getSelectionIndex()]);
      }
    } else if (advCom.btFreIssue.getSelection()) {
      is.setFrequency('n');
      // The spinner text is parsed as an integer and throws NumberFormatException if it is not
      // numeric.
      is.setFrequencyPerYear(Integer.parseInt(advCom.spIssue.getText()));
    }

    List<RegularityPattern> regList = new ArrayList<RegularityPattern>();
    // Each table row adds one regularity pattern parsed from column 3. The list is always set and
    // is empty when the table has no rows.
    TableItem[] it = advCom.getTableItem();
    for (int i = 0; i < it.length; i++) {
      regList.add(PatternEditorImpl.parseRegPattern(it[i].getText(3)));
    }

    is.setCaptionsEnumeration(enumAdv);
    is.setAlternativeCaptionsEnumeration(alEnumAdv);
    is.setCaptionsChronology(chroAdv);

    is.setNumberingScheme(numFormat);

    is.setIsNumberingRestart(isRestart);
    is.setUnitsPerHigherLevel(unitsPerHigherLevel);

    is.setRegularityPatternList(regList);

    return is;
  }

  /**
   * Get the next SF8 for holding id
   * 
   * @param holdID
   * @param unit_type
   * @return the next SF8, always above 2000
   */
  public static int getNextSF8 (int holdID, char unit_type) {

    int max = 0;
    // The 85x tag searched depends on the unit type, so each unit type gets its own SF8 sequence.
    String tag = SerialUtility.getTag85xByUnitType(unit_type);
    DbParam db = DbConfig.getInstance();

    ResultSet rs = null;

    try {
      // The first four characters of DATA hold the SF8 link. With no matching rows MAX returns
      // NULL, and getInt then gives 0.
      String sql = "SELECT MAX(SUBSTR(DATA,1,4)) AS SF8 FROM "
          + Config.getSchema()
          + ".HOLDTAG WHERE HOLDID = "
          + holdID
          + " AND TAG = '" + tag + "'";

      rs = db.retrieveResultSet(sql);
      if (rs.next()) {
        max = rs.getInt("SF8");
      }

    } catch (SQLException e) {
      Logger.getLogger(SaveCreateCheckIn.class).error(
          "Error in get next SF8 process.", e);
      // The error is logged and rethrown, so a caller never receives a number from a failed query.
      throw new IllegalStateException("Error in get next SF8 process.", e);

    } finally {
      // Runs on success and on failure, so the statement behind the result set is released either
      // way.
      db.releaseStatement(rs);
    }

    //SF8 numbers are always above 2000
    if (max < 2000) {
      // Raising the floor to 2000 before the increment keeps every result at 2001 or above: no
      // rows or a maximum of 1500 gives 2001, and a maximum of 2005 gives 2006.
      max = 2000;
    }

    return ++max;
  }

  /**
   * Create a holdtag record from a checkinRecord.
   * 
   * @param checkin
   *            <code>CheckInRecord</code>
   * @param isEdit
   *            <code>boolean</code>
   * @return <code>HoldTagRecord</code> When isEdit is true the order of the
   *         existing holdtag is reused, otherwise the next order is used.
   */
  public static HoldTagRecord getHoldTag(CheckInRecord checkin, boolean isEdit) {
    HoldTagRecord holdtag = new HoldTagRecord();

    holdtag.setHoldid(checkin.getHoldid());

    String tag = SerialUtility.getTag85xByUnitType(checkin.getUnit_type());

    // Indicators default to '1' and '0', but tag 855 is written with two blank indicators.
    char ind1 = '1';
    char ind2 = '0';

    if (tag.equals("855")) {
      ind1 = ' ';
      ind2 = ' ';
    }

    //Substitute subfield sign to |
    String marc = checkin.getMarc_85x().replaceAll("\\$", "|");
    // The $ subfield signs were already replaced by | (escaped because replaceAll takes a regex),
    // and MarcTagDb splits this string into the position and data stored below.
    MarcTagDb mrc = new MarcTagDb(tag, ind1, ind2, marc);

    //Get the next order number if it is new record
    if (isEdit) {
      // An edit reuses the order of the row whose DATA begins with the record's link SF8. If no
      // such row exists, getHoldTagOrder returns 0 and that becomes the order.
      holdtag
          .setOrder(getHoldTagOrder(checkin.getHoldid(), tag, checkin
              .getLink_sf8()));
    } else {
      // A new record takes the highest existing order for this hold and tag plus one.
      holdtag.setOrder(getNextOrder(checkin.getHoldid(), tag));
    }

    holdtag.setTag(tag);
    holdtag.setInd1(ind1);
    holdtag.setInd2(ind2);
    // Position and data come from the MarcTagDb parse, not from the raw string.
    holdtag.setPosition(mrc.getPosition());
    holdtag.setData(mrc.getData());

    return holdtag;
  }

  /**
   * Get the next order for add holdtag.
   * 
   * @param holdID
   * @param tag
   * @return the next holdtag order
   */
  public static int getNextOrder (int holdID, String tag) {
    int max = 0;
    DbParam db = DbConfig.getInstance();

    ResultSet rs = null;

    try {
      // MAX returns one row, which is NULL when no holdtag exists. getInt then gives 0, so the
      // first order is 1.
      String sql = "SELECT MAX(ORDER) AS ORDER FROM " + Config.getSchema()
          + ".HOLDTAG WHERE HOLDID = " + holdID + " AND TAG = '" + tag + "'";

      rs = db.retrieveResultSet(sql);
      // The aggregate returns a single row, so the loop runs once.
      while (rs.next()) {
        max = rs.getInt("ORDER");
      }

    } catch (SQLException e) {
      Logger.getLogger(SaveCreateCheckIn.class).error(
          "Error in get next holdtag order process.", e);
      throw new IllegalStateException("Error in get next holdtag order process.", e);
    } finally {
      db.releaseStatement(rs);
    }

    // Existing orders 1, 2 and 3 give 4; a hold with no such tag gives 1.
    return ++max;
  }

  /**
   * Get the order of the existing holdtag whose data starts with sf8.
   * 
   * @param holdID
   * @param tag
   * @param sf8
   * @return the holdtag order, 0 if none is found
   */
  public static int getHoldTagOrder (int holdID, String tag, int sf8) {
    int order = 0;

    DbParam db = DbConfig.getInstance();

    ResultSet rs = null;

    try {
      // The match is on DATA beginning with the decimal digits of sf8, so sf8 2001 matches data
      // starting with "2001".
      String sql = "SELECT ORDER FROM " + Config.getSchema()
          + ".HOLDTAG WHERE HOLDID = " + holdID + " AND TAG = '" + tag
          + "' AND DATA LIKE '" + sf8 + "%'";

      rs = db.retrieveResultSet(sql);
      // When several rows match, the last row read wins; with none, order stays 0.
      while (rs.next()) {
        order = rs.getInt("ORDER");
      }

    } catch (SQLException e) {
      Logger.getLogger(SaveCreateCheckIn.class).error(
          "Error in get holdtag order process.", e);
      throw new IllegalStateException("Error in get holdtag order process.", e);
    } finally {
      db.releaseStatement(rs);
    }

    return order;
  }

  /**
   * Find a holdtag pattern by link (sf8) and convert to a MarcTagDb bean.
   * 
   * @param link
   * @param holdid
   * @param tag
   * @return <code>MarcTagDb</code>
   */
  public static MarcTagDb findPattern (int link, int holdid, String tag) {
    MarcTagDb marc = null;

    DbParam db = DbConfig.getInstance();

    ResultSet rs = null;

    try {
      // LEFT(DATA,4) is compared as text with the link's decimal form, so a link needs four digits
      // to match.
      String sql = "SELECT ORDER,POSITION,IND1,IND2,DATA FROM "
          + Config.getSchema() + ".HOLDTAG WHERE HOLDID = " + holdid
          + " AND TAG = '" + tag + "' AND LEFT(DATA,4) = '" + link + "'";

      rs = db.retrieveResultSet(sql);
      // Only the first matching row is read.
      if (rs.next()) {
        int order = rs.getInt("ORDER");
        String position = rs.getString("POSITION");
        // An empty IND1 or IND2 makes charAt throw, which the generic catch below logs, leaving
        // marc null.
        char ind1 = rs.getString("IND1").charAt(0);
        char ind2 = rs.getString("IND2").charAt(0);
        String data = rs.getString("DATA");

        marc = MarcTagDb.parse(tag, order, ind1, ind2, position, data);
      }

    } catch (SQLException e) {
      // Unlike the other queries, a failure here is only logged and not rethrown, so callers get
      // null on a database error just as they do when no row matches.
      Logger.getLogger(SaveCreateCheckIn.class).error(
          "Error in find pattern process.", e);
    } catch (Exception e) {
      Logger.getLogger(SaveCreateCheckIn.class).error(
          "Error in find pattern process.", e);
    } finally {
      db.releaseStatement(rs);
    }

    if (marc == null) {
      return null;
    }

    return marc;
  }

}
