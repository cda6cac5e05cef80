/*
 * Builds an SWT form for serial check-in settings, laid out as three stacked groups: enumeration
 * and chronology levels, frequency with a publishing-pattern builder, and claim, binding and
 * combine options. All widgets are created once by createContents, which also reads the claim
 * rules from the database to fill the claim combo. The widgets are public fields, so callers read
 * and set the form's values directly. The pattern builder works through the listeners: cbPat picks
 * a mode, hide and mode swap which overlapping combos are visible, Add appends one entry to the
 * read-only txPrev, and Clear empties it. clearInfo resets the text fields and spinners to the
 * values set at construction.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.holdings.common.MARCHoldingsConstant;
import com.lm.serials.holdings.pattern.PatternList;
import com.lm.serials.holdings.pattern.impl.PatternEditorImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with the simple check-in form: enumeration and chronology,
 * frequency and publishing pattern, and other settings.
 */
public class SimpleComposite extends Composite {

    public SimpleComposite(final Composite parent) {
        super(parent, SWT.NONE);
    }

    /**
     * Only this constructor builds the widgets. Field initializers such as messages run after
     * super(...) returns and before createContents(), so the bundle is loaded before any label
     * asks it for text.
     */
    public SimpleComposite(final Composite parent, final int style) {
        super(parent, style);
        createContents();
    }
    /**
     * Message bundle for label text, looked up with the locale built from Config's language and
     * country. Each getString call below fails with MissingResourceException if its key is absent.
     */
    private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageCheckinResources", new Locale(Config.getLanguage(), Config.getCountry()));
    /**
     * Widgets that hold the form's values are public so owning code can read and fill them. The
     * other widgets stay local to createContents.
     */
    public Button btUpdate;
    public Button btPublic;
    public Combo cbCon;
    public Combo cbFreq;
    public Combo cbClaim;
    public Text txEnum1;
    public Text txEnum2;
    public Spinner spPie;
    public Text txChro1;
    public Text txChro2;
    public Text txChro3;
    public Spinner spShift;
    public Spinner spBind;
    public Spinner spDelay;
    public Combo cbPat;
    public Combo cbDay;
    public Combo cbDate1;
    public Combo cbMonth;
    public Combo cbDate2;
    public Text txPrev;
    public Combo cbCombine;

    /**
     * Create contents of the form.
     */
    protected void createContents() {

        // The local variable has the same name as its class. Inside this method,
        // PatternEditorImpl.SimpleCode(...) therefore resolves to this instance, which the Add
        // listener captures because the variable is effectively final.
        PatternEditorImpl PatternEditorImpl = new PatternEditorImpl();

        // Every control below is positioned with FormData attachments. A pair (n, offset) means n
        // percent of the parent plus offset pixels, and a control argument means next to that
        // control.
        setLayout(new FormLayout());

        // Enumeration and chronology group, fixed at 200 px high and spanning the width with 10 px
        // margins on each side.
        final Group grEnum = new Group(this, SWT.SHADOW_IN);
        grEnum.setBackground(Config.getTheme().getBgBase());
        final FormData fd_grEnum = new FormData();
        fd_grEnum.top = new FormAttachment(0, 10);
        fd_grEnum.left = new FormAttachment(0, 10);
        fd_grEnum.right = new FormAttachment(100, -10);
        fd_grEnum.height = 200;
        grEnum.setLayoutData(fd_grEnum);
        grEnum.setLayout(new FormLayout());
        grEnum.setText(new StringBuilder(messages.getString("Enumeration")).append(" & ").append(messages.getString("Chronology")).toString());

        final Group grFreq = new Group(this, SWT.SHADOW_IN);
        grFreq.setBackground(Config.getTheme().getBgBase());
        final FormData fd_grFreq = new FormData();
        // Attaching the top to grEnum with offset 10 puts this group 10 px below the enumeration
        // group. grOthers is chained under this group the same way.
        fd_grFreq.top = new FormAttachment(grEnum, 10);
        fd_grFreq.left = new FormAttachment(0, 10);
        fd_grFreq.right = new FormAttachment(100, -10);
        fd_grFreq.height = 90;
        grFreq.setLayoutData(fd_grFreq);
        grFreq.setLayout(new FormLayout());
        grFreq.setText("Frequency");

        final Group grOthers = new Group(this, SWT.SHADOW_IN);
        grOthers.setBackground(Config.getTheme().getBgBase());
        final FormData fd_grOth = new FormData();
        fd_grOth.top = new FormAttachment(grFreq, 10);
        fd_grOth.left = new FormAttachment(0, 10);
        fd_grOth.right = new FormAttachment(100, -10);
        fd_grOth.height = 80;
        grOthers.setLayoutData(fd_grOth);
        grOthers.setLayout(new FormLayout());
        grOthers.setText("Others");

        final Label lbEnum = new Label(grEnum, SWT.NONE);
        lbEnum.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbEnum = new FormData();
        fd_lbEnum.top = new FormAttachment(0, 10);
        fd_lbEnum.left = new FormAttachment(0, 10);
        lbEnum.setLayoutData(fd_lbEnum);
        lbEnum.setText(messages.getString("Enumeration"));

        final Label lbCap = new Label(grEnum, SWT.NONE);
        lbCap.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbCap = new FormData();
        fd_lbCap.top = new FormAttachment(lbEnum, 10);
        fd_lbCap.left = new FormAttachment(0, 80);
        lbCap.setLayoutData(fd_lbCap);
        lbCap.setText(messages.getString("Caption"));

        final Label lbEnum1 = new Label(grEnum, SWT.NONE);
        lbEnum1.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbEnum1 = new FormData();
        fd_lbEnum1.top = new FormAttachment(lbCap, 5);
        fd_lbEnum1.left = new FormAttachment(0, 10);
        lbEnum1.setLayoutData(fd_lbEnum1);
        lbEnum1.setText(new StringBuilder(messages.getString("Level")).append(" 1").toString());


        // The top is fixed at 50 px rather than attached to the label, so this field lines up with
        // spPie, which also uses top 50.
        txEnum1 = new Text(grEnum, SWT.BORDER);
        final FormData fd_txEnum1 = new FormData();
        fd_txEnum1.top = new FormAttachment(0, 50);
        fd_txEnum1.left = new FormAttachment(lbEnum1, 20);
        fd_txEnum1.width = 80;
        txEnum1.setLayoutData(fd_txEnum1);

        final Label lbEnum2 = new Label(grEnum, SWT.NONE);
        lbEnum2.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbEnum2 = new FormData();
        fd_lbEnum2.top = new FormAttachment(lbEnum1, 10);
        fd_lbEnum2.left = new FormAttachment(0, 10);
        lbEnum2.setLayoutData(fd_lbEnum2);
        lbEnum2.setText(new StringBuilder(messages.getString("Level")).append(" 2").toString());

        txEnum2 = new Text(grEnum, SWT.BORDER);
        final FormData fd_txEnum2 = new FormData();
        fd_txEnum2.top = new FormAttachment(txEnum1, 5);
        fd_txEnum2.left = new FormAttachment(lbEnum2, 20);
        fd_txEnum2.width = 80;
        txEnum2.setLayoutData(fd_txEnum2);

        final Label lbPie = new Label(grEnum, SWT.NONE);
        lbPie.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbPie = new FormData();
        fd_lbPie.top = new FormAttachment(lbCap, 5);
        // The pieces column starts 30 px right of the level 1 field, and cbCon later aligns to
        // lbPie's right edge in the same way.
        fd_lbPie.left = new FormAttachment(txEnum1, 30);
        lbPie.setLayoutData(fd_lbPie);
        lbPie.setText(messages.getString("Pieces"));

        spPie = new Spinner(grEnum, SWT.BORDER);
        final FormData fd_txPie = new FormData();
        fd_txPie.top = new FormAttachment(0, 50);
        fd_txPie.left = new FormAttachment(lbPie, 20);
        fd_txPie.width = 30;
        spPie.setLayoutData(fd_txPie);
        // Range 0 to Integer.MAX_VALUE, starting at 0. clearInfo resets it to 0 as well.
        spPie.setSelection(0);
        spPie.setMinimum(0);
        spPie.setMaximum(Integer.MAX_VALUE);

        final Label lbCon = new Label(grEnum, SWT.NONE);
        lbCon.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbCon = new FormData();
        fd_lbCon.top = new FormAttachment(lbPie, 10);
        fd_lbCon.left = new FormAttachment(txEnum2, 30);
        lbCon.setLayoutData(fd_lbCon);
        lbCon.setText(messages.getString("Continue"));

        cbCon = new Combo(grEnum, SWT.READ_ONLY);
        final FormData fd_cbCon = new FormData();
        fd_cbCon.top = new FormAttachment(spPie, 5);
        fd_cbCon.left = new FormAttachment(lbPie, 20);
        cbCon.setLayoutData(fd_cbCon);
        // Read-only combo listing PatternList.numContinuity and showing its first entry. That
        // array must not be empty, or indexing [0] throws.
        cbCon.setItems(PatternList.numContinuity);
        cbCon.setText(PatternList.numContinuity[0]);

        final Label lbChro = new Label(grEnum, SWT.NONE);
        lbChro.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbChro = new FormData();
        // Chronology starts at a fixed 100 px from the group's top, below the two enumeration
        // rows, instead of chaining to a control above it.
        fd_lbChro.top = new FormAttachment(0, 100);
        fd_lbChro.left = new FormAttachment(0, 10);
        lbChro.setLayoutData(fd_lbChro);
        lbChro.setText(messages.getString("Chronology"));

        final Label lbChro1 = new Label(grEnum, SWT.NONE);
        lbChro1.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbChro1 = new FormData();
        fd_lbChro1.top = new FormAttachment(lbChro, 19);
        fd_lbChro1.left = new FormAttachment(0, 10);
        lbChro1.setLayoutData(fd_lbChro1);
        lbChro1.setText(new StringBuilder(messages.getString("Level")).append(" 1").toString());


        txChro1 = new Text(grEnum, SWT.BORDER);
        final FormData fd_txChro1 = new FormData();
        fd_txChro1.top = new FormAttachment(lbChro, 15);
        fd_txChro1.left = new FormAttachment(lbChro1, 20);
        fd_txChro1.width = 80;
        txChro1.setLayoutData(fd_txChro1);

        final Label lbChro2 = new Label(grEnum, SWT.NONE);
        lbChro2.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbChro2 = new FormData();
        fd_lbChro2.top = new FormAttachment(lbChro1, 10);
        fd_lbChro2.left = new FormAttachment(0, 10);
        lbChro2.setLayoutData(fd_lbChro2);
        lbChro2.setText(new StringBuilder(messages.getString("Level")).append(" 2").toString());

        txChro2 = new Text(grEnum, SWT.BORDER);
        final FormData fd_txChro2 = new FormData();
        fd_txChro2.top = new FormAttachment(txChro1, 5);
        fd_txChro2.left = new FormAttachment(lbChro2, 20);
        fd_txChro2.width = 80;
        txChro2.setLayoutData(fd_txChro2);

        final Label lbChro3 = new Label(grEnum, SWT.NONE);
        lbChro3.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbChro3 = new FormData();
        fd_lbChro3.top = new FormAttachment(lbChro2, 10);
        fd_lbChro3.left = new FormAttachment(0, 10);
        lbChro3.setLayoutData(fd_lbChro3);
        lbChro3.setText(new StringBuilder(messages.getString("Level")).append(" 3").toString());


        txChro3 = new Text(grEnum, SWT.BORDER);
        final FormData fd_txChro3 = new FormData();
        fd_txChro3.top = new FormAttachment(txChro2, 5);
        fd_txChro3.left = new FormAttachment(lbChro3, 20);
        fd_txChro3.width = 80;
        txChro3.setLayoutData(fd_txChro3);

        final Label lbFreq = new Label(grFreq, SWT.NONE);
        lbFreq.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbFreq = new FormData();
        fd_lbFreq.top = new FormAttachment(0, 10);
        fd_lbFreq.left = new FormAttachment(0, 10);
        lbFreq.setLayoutData(fd_lbFreq);
        lbFreq.setText(messages.getString("Frequency"));

        cbFreq = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbFreq = new FormData();
        fd_cbFreq.top = new FormAttachment(0, 8);
        fd_cbFreq.left = new FormAttachment(lbFreq, 40);
        cbFreq.setLayoutData(fd_cbFreq);
        // Builds one combo item per entry of MARCHoldingsConstant.FREQ_SET, pairing the code with
        // the name at the same index of PatternList.freList. For example, a code x with the name Y
        // gives "x - Y". freList must be at least as long as FREQ_SET, or the loop throws
        // ArrayIndexOutOfBoundsException.
        java.lang.String[] freList = new java.lang.String[MARCHoldingsConstant.FREQ_SET.length];

        for (int i = 0; i < MARCHoldingsConstant.FREQ_SET.length; i++) {
            freList[i] = new StringBuilder(String.valueOf(MARCHoldingsConstant.FREQ_SET[i])).append(" - ").append(PatternList.freList[i]).toString();
        }

        cbFreq.setItems(freList);
        // Index 0 is preselected, so a frequency is always chosen.
        cbFreq.select(0);

        final Label lbShift = new Label(grFreq, SWT.NONE);
        lbShift.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbShift = new FormData();
        fd_lbShift.top = new FormAttachment(0, 10);
        fd_lbShift.left = new FormAttachment(cbFreq, 60);
        lbShift.setLayoutData(fd_lbShift);
        lbShift.setText(messages.getString("Shift"));

        final Label lbPat = new Label(grFreq, SWT.NONE);
        lbPat.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbPat = new FormData();
        fd_lbPat.top = new FormAttachment(lbFreq, 12);
        fd_lbPat.left = new FormAttachment(0, 10);
        lbPat.setLayoutData(fd_lbPat);
        lbPat.setText(messages.getString("Publish"));

        // Publishing-pattern mode selector filled from PatternList.dayType. Its selection index
        // (0, 1 or 2) drives which value combos show and how Add builds an entry.
        cbPat = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbPat = new FormData();
        fd_cbPat.top = new FormAttachment(lbFreq, 10);
        fd_cbPat.left = new FormAttachment(lbFreq, 40);
        fd_cbPat.width = 60;
        cbPat.setLayoutData(fd_cbPat);
        cbPat.setItems(PatternList.dayType);
        cbPat.select(0);

        // cbDay, cbDate1 and cbMonth share the same position to the right of cbPat and overlap.
        // Only the set for the current mode is visible. Since index 0 is selected at start, cbDay
        // is shown and the others begin hidden.
        cbDay = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbDay = new FormData();
        fd_cbDay.top = new FormAttachment(cbPat, 0, SWT.TOP);
        fd_cbDay.left = new FormAttachment(cbPat, 10);
        cbDay.setLayoutData(fd_cbDay);
        cbDay.setItems(PatternList.dayList);
        cbDay.select(0);

        cbDate1 = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbDate1 = new FormData();
        fd_cbDate1.top = new FormAttachment(cbPat, 0, SWT.TOP);
        fd_cbDate1.left = new FormAttachment(cbPat, 10);
        cbDate1.setLayoutData(fd_cbDate1);
        cbDate1.setItems(PatternList.dateList31);
        cbDate1.select(0);
        cbDate1.setVisible(false);

        cbMonth = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbMonth = new FormData();
        fd_cbMonth.top = new FormAttachment(cbPat, 0, SWT.TOP);
        fd_cbMonth.left = new FormAttachment(cbPat, 10);
        cbMonth.setLayoutData(fd_cbMonth);
        cbMonth.setItems(PatternList.monthList);
        cbMonth.select(0);
        cbMonth.setVisible(false);

        // Used together with cbMonth in mode 2. It sits right of cbMonth, and its item list is
        // swapped by the cbMonth listener to match the month length.
        cbDate2 = new Combo(grFreq, SWT.READ_ONLY);
        final FormData fd_cbDate2 = new FormData();
        fd_cbDate2.top = new FormAttachment(cbPat, 0, SWT.TOP);
        fd_cbDate2.left = new FormAttachment(cbMonth, 10);
        cbDate2.setLayoutData(fd_cbDate2);
        cbDate2.setItems(PatternList.dateList31);
        cbDate2.select(0);
        cbDate2.setVisible(false);

        // Read-only preview of the accumulated pattern string. Only the Add and Clear buttons and
        // clearInfo change it here.
        txPrev = new Text(grFreq, SWT.BORDER);
        final FormData fd_txPrev = new FormData();
        fd_txPrev.top = new FormAttachment(lbPat, 10);
        fd_txPrev.left = new FormAttachment(lbFreq, 40);
        fd_txPrev.width = 200;
        txPrev.setLayoutData(fd_txPrev);
        txPrev.setEditable(false);

        final Button btAdd = new Button(grFreq, SWT.PUSH);
        btAdd.setFont(Config.getTheme().getFontBold());
        final FormData fd_btAdd = new FormData();
        // The buttons' tops are aligned to txPrev's top, shifted up 2 px.
        fd_btAdd.top = new FormAttachment(txPrev, -2, SWT.TOP);
        fd_btAdd.left = new FormAttachment(txPrev, 10);
        fd_btAdd.width = 70;
        btAdd.setLayoutData(fd_btAdd);
        // The ampersand makes the following letter the button's keyboard mnemonic.
        btAdd.setText("&Add");

        final Button btClear = new Button(grFreq, SWT.PUSH);
        btClear.setFont(Config.getTheme().getFontBold());
        final FormData fd_btClear = new FormData();
        fd_btClear.top = new FormAttachment(txPrev, -2, SWT.TOP);
        fd_btClear.left = new FormAttachment(btAdd, 10);
        fd_btClear.width = 70;
        btClear.setLayoutData(fd_btClear);
        btClear.setText("&Clear");

        spShift = new Spinner(grFreq, SWT.BORDER);
        final FormData fd_txShift = new FormData();
        fd_txShift.top = new FormAttachment(0, 10);
        fd_txShift.left = new FormAttachment(lbShift, 30);
        fd_txShift.width = 30;
        spShift.setLayoutData(fd_txShift);
        spShift.setSelection(0);
        spShift.setMinimum(0);
        // Shift range 0 to 366, starting at 0. The default is set before the bounds, which holds
        // because 0 already lies within the spinner's initial range.
        spShift.setMaximum(366);

        final Label lbClaim = new Label(grOthers, SWT.NONE);
        lbClaim.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbClaim = new FormData();
        fd_lbClaim.top = new FormAttachment(0, 10);
        fd_lbClaim.left = new FormAttachment(0, 10);
        lbClaim.setLayoutData(fd_lbClaim);
        lbClaim.setText(messages.getString("ClaimRule"));

        cbClaim = new Combo(grOthers, SWT.READ_ONLY);
        final FormData fd_cbClaim = new FormData();
        fd_cbClaim.top = new FormAttachment(0, 8);
        fd_cbClaim.left = new FormAttachment(lbClaim, 40);
        fd_cbClaim.width = 60;
        cbClaim.setLayoutData(fd_cbClaim);

        // Loads claim rules from the schema-qualified CLAIMRULE table: rows with a non-empty NAME,
        // ordered by CLAIMRULEID. Both lists are appended in the same loop step, so index i of
        // idList and claimList describes the same row.
        DbParam db = DbConfig.getInstance();
        ArrayList<String> claimList = new ArrayList<String>();
        ArrayList<String> idList = new ArrayList<String>();
        ResultSet rs = null;
        try {
            String sql1 = new StringBuilder("SELECT CLAIMRULEID,NAME FROM ").append(Config.getSchema()).append(".CLAIMRULE ").append("WHERE NAME != '' ORDER BY CLAIMRULEID").toString();
            rs = db.retrieveResultSet(sql1);
            while (rs.next()) {
                idList.add(rs.getString("CLAIMRULEID"));
                claimList.add(rs.getString("NAME"));
            }
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).error("An error occur.", e);
        } finally {
            // The statement behind the result set is released whether or not the read succeeded.
            db.releaseStatement(rs);
        }

        // Each combo item is the id, a space, then the name. For example, id "3" and name "Late"
        // give "3 Late".
        String claim[] = new java.lang.String[claimList.size()];

        for (int i = 0; i < claimList.size(); i++) {
            claim[i] = new StringBuilder(String.valueOf(idList.get(i))).append(" ").append(claimList.get(i)).toString();
        }
        cbClaim.setItems(claim);
        // This guard avoids indexing an empty array when no rule was loaded. In that case the
        // combo shows no text.
        if (claim.length > 0) {
            cbClaim.setText(claim[0]);
        }


        btUpdate = new Button(grOthers, SWT.CHECK);
        btUpdate.setBackground(Config.getTheme().getBgBase());
        final FormData fd_btUp = new FormData();
        fd_btUp.top = new FormAttachment(0, 10);
        // Attaching the left to 50 percent plus 10 px places the check buttons and the combine
        // controls in the right half of the group.
        fd_btUp.left = new FormAttachment(50, 10);
        fd_btUp.width = 100;
        btUpdate.setLayoutData(fd_btUp);
        btUpdate.setText(new StringBuilder(" ").append(messages.getString("UpdateHolding")).toString());

        final Label lbBind = new Label(grOthers, SWT.NONE);
        lbBind.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbBind = new FormData();
        fd_lbBind.top = new FormAttachment(lbClaim, 12);
        fd_lbBind.left = new FormAttachment(0, 10);
        lbBind.setLayoutData(fd_lbBind);
        lbBind.setText(messages.getString("UnitBind"));

        spBind = new Spinner(grOthers, SWT.BORDER);
        final FormData fd_txBind = new FormData();
        fd_txBind.top = new FormAttachment(lbClaim, 10);
        // Aligning the left edge with cbClaim keeps the spinners in one column under the claim
        // combo.
        fd_txBind.left = new FormAttachment(cbClaim, 0, SWT.LEFT);
        fd_txBind.width = 20;
        spBind.setLayoutData(fd_txBind);
        // Range 1 to 366, starting at 1. clearInfo also resets it to 1.
        spBind.setSelection(1);
        spBind.setMinimum(1);
        spBind.setMaximum(366);


        btPublic = new Button(grOthers, SWT.CHECK);
        btPublic.setBackground(Config.getTheme().getBgBase());
        final FormData fd_btPublic = new FormData();
        fd_btPublic.top = new FormAttachment(lbClaim, 12);
        fd_btPublic.left = new FormAttachment(50, 10);
        fd_btPublic.width = 100;
        btPublic.setLayoutData(fd_btPublic);
        btPublic.setText(new StringBuilder(" ").append(messages.getString("Public")).toString());

        final Label lbDelay = new Label(grOthers, SWT.NONE);
        lbDelay.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbDelay = new FormData();
        fd_lbDelay.top = new FormAttachment(lbBind, 12);
        fd_lbDelay.left = new FormAttachment(0, 10);
        lbDelay.setLayoutData(fd_lbDelay);
        lbDelay.setText(messages.getString("BindDelay"));

        spDelay = new Spinner(grOthers, SWT.BORDER);
        final FormData fd_txDelay = new FormData();
        fd_txDelay.top = new FormAttachment(lbBind, 10);
        fd_txDelay.left = new FormAttachment(spBind, 0, SWT.LEFT);
        fd_txDelay.width = 20;
        spDelay.setLayoutData(fd_txDelay);
        // Starts at 1 with a maximum of 366. No minimum is set, so the minimum stays at Spinner's
        // default of 0, unlike spBind.
        spDelay.setSelection(1);
        spDelay.setMaximum(366);


        final Label lbCombine = new Label(grOthers, SWT.NONE);
        lbCombine.setBackground(Config.getTheme().getBgBase());
        final FormData fd_lbCombine = new FormData();
        fd_lbCombine.top = new FormAttachment(lbBind, 12);
        fd_lbCombine.left = new FormAttachment(50, 10);
        lbCombine.setLayoutData(fd_lbCombine);
        lbCombine.setText(messages.getString("Combine"));

        cbCombine = new Combo(grOthers, SWT.READ_ONLY);
        final FormData fd_cbCombine = new FormData();
        fd_cbCombine.top = new FormAttachment(lbBind, 10);
        fd_cbCombine.left = new FormAttachment(lbCombine, 10);
        fd_cbCombine.width = 80;
        cbCombine.setLayoutData(fd_cbCombine);
        // Items come from CheckInRecord.COMBINE_DISPLAY, with the first one selected.
        cbCombine.setItems(CheckInRecord.COMBINE_DISPLAY);
        cbCombine.select(0);

        // Listeners

        cbPat.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // hide runs first so the previous mode's combos disappear, and mode then shows
                // only those for the new index.
                hide();
                mode(cbPat.getSelectionIndex());
            }
        });

        cbMonth.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Converts the 0-based index to a month number to choose the day list: February
                // gets dateList29, April, June, September and November get dateList30, and all
                // others get dateList31. For example, index 3 gives month 4, so cbDate2 is
                // refilled from dateList30.
                if ((cbMonth.getSelectionIndex() + 1) == 2) {
                    cbDate2.setItems(PatternList.dateList29);
                    // Replacing the items clears the selection, so index 0 is reselected each time
                    // to keep a valid day chosen.
                    cbDate2.select(0);
                } else if ((cbMonth.getSelectionIndex() + 1) == 4
                        || (cbMonth.getSelectionIndex() + 1) == 6
                        || (cbMonth.getSelectionIndex() + 1) == 9
                        || (cbMonth.getSelectionIndex() + 1) == 11) {
                    cbDate2.setItems(PatternList.dateList30);
                    cbDate2.select(0);
                } else {
                    cbDate2.setItems(PatternList.dateList31);
                    cbDate2.select(0);
                }
            }
        });

        btAdd.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Each click appends one entry to the preview. An empty preview starts with "pd",
                // and a non-empty one gets a comma before the new entry.
                String text = "";
                int mode = cbPat.getSelectionIndex();

                if (txPrev.getText().equals("")) {
                    text += "pd";
                } else {
                    text += txPrev.getText() + ",";
                }

                // Mode 0 appends the code SimpleCode returns for the day index, mode 1 appends the
                // chosen text of cbDate1, and mode 2 appends the code for the month index followed
                // by cbDate2's text. For example, in mode 1 with an empty preview and an item
                // reading 5, the preview becomes "pd5". Adding 12 next gives "pd5,12".
                if (mode == 0) {
                    text += PatternEditorImpl.SimpleCode(mode, cbDay.getSelectionIndex());
                } else if (mode == 1) {
                    text += cbDate1.getText();
                } else if (mode == 2) {
                    text += PatternEditorImpl.SimpleCode(mode, cbMonth.getSelectionIndex()) + cbDate2.getText();
                }
                txPrev.setText(text);
                // Disabling the mode selector after the first Add keeps every entry in one string
                // built with the same mode, until Clear re-enables it.
                cbPat.setEnabled(false);

            }
        });

        btClear.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Clear empties the preview and re-enables cbPat, so a new pattern can start in
                // any mode.
                txPrev.setText("");
                cbPat.setEnabled(true);
            }
        });
    }

    /**
     * Hides all four alternative value combos. A call to mode is needed afterwards to show the set
     * for a mode.
     */
    public void hide() {

        cbDay.setVisible(false);
        cbDate1.setVisible(false);
        cbMonth.setVisible(false);
        cbDate2.setVisible(false);
    }

    /**
     * Shows cbDay for mode 0, cbDate1 for mode 1, and cbMonth with cbDate2 for mode 2. Any other
     * value, including -1 for no selection, shows nothing. It never hides controls, so callers run
     * hide first.
     */
    public void mode(int mode) {

        if (mode == 0) {
            cbDay.setVisible(true);
        } else if (mode == 1) {
            cbDate1.setVisible(true);
        } else if (mode == 2) {
            cbMonth.setVisible(true);
            cbDate2.setVisible(true);
        }
    }

    /**
     * Restores the text fields, the preview and the spinners to their construction defaults (0 for
     * pieces and shift, 1 for bind and delay). The combos, the check buttons and the enabled state
     * of cbPat are not touched.
     */
    public void clearInfo() {
        txEnum1.setText("");
        txEnum2.setText("");
        spPie.setSelection(0);
        txChro1.setText("");
        txChro2.setText("");
        txChro3.setText("");
        spShift.setSelection(0);
        spBind.setSelection(1);
        spDelay.setSelection(1);
        txPrev.setText("");
    }
}
