/*
 * Builds an SWT form for editing a serial's holdings pattern. It covers caption, display and
 * format settings for enumeration, alternate enumeration and chronology levels, plus a claim rule,
 * binding, combine and frequency settings and a table of generated pattern codes. Only the
 * two-argument constructor calls createContents, which lays out the groups, loads claim rules from
 * the database and wires every listener. In the Pattern group the user picks a pattern type, and
 * hide and mode swap the visible controls. Preview reads the chosen values through selectButton,
 * asks PatternEditorImpl for a code and shows it. Add to Table splits that code into a row. The
 * fields mode, menu and selected carry this state between listener calls.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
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
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps its widgets as fields so that the helper methods below, and callers holding the public
 * fields or getTableItem, can show, hide, enable or read them after createContents has built them.
 */
public class AdvancedComposite extends Composite {

	/**
	 * Create the composite
	 * @param parent
	 */
	public AdvancedComposite(Composite parent) {
		// Only calls the superclass constructor; no child widgets are created here, so every
		// widget field stays null.
		super(parent, SWT.NONE);
	}
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public AdvancedComposite(final Composite parent, int style) {
		// The messages field initializer runs after super returns and before this body, so the
		// resource bundle is ready when createContents reads label texts from it.
		super(parent, style);
		createContents();
	}

	/**
	 * Label texts are looked up with the language and country from Config;
	 * ResourceBundle.getBundle throws MissingResourceException when neither a matching nor a base
	 * bundle exists, which would stop construction.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageCheckinResources", 
			new Locale(Config.getLanguage(),Config.getCountry()));
	
	/**
	 * Becomes true once Preview has produced a first code; while it is true, each further Preview
	 * appends to the preview text instead of replacing it. Add and Clear set it back to false.
	 */
	private boolean selected = false;
	
	/**
	 * Index of the pattern type whose controls are shown, as picked in the pattern combo; hide
	 * reads it to find the old controls before mode(int) stores the new index.
	 */
	private int mode = 0;
	
	/**
	 * Option last recorded by selectButton: 1 to 3 for the daily radios, 4 to 7 for the weekly
	 * radios, 8 and 9 for the two enumeration radios. It is passed to the pattern editor and read
	 * by selected(). Pattern types 2, 3 and 4 do not change it, so for them it keeps whatever an
	 * earlier call set.
	 */
	private int menu = 0;
	
	/**
	 * Rows of generated pattern codes, one per Add; protected so subclasses can reach it, and read
	 * by others through getTableItem.
	 */
	protected Table table;
	
	//Daily Pattern
	private Button btDay1;
	private Button btDay2;
	private Button btDay3;
	private Combo cbDay1;
	private Combo cbDay2;	
	/**
	 * Month and day combos of the month/date option; the month listener swaps the day list to fit
	 * the chosen month.
	 */
	private Combo cbDay3m;
	private Combo cbDay3d;
	
	//Weekly Pattern
	private Button btWeek1;
	private Button btWeek2;
	private Button btWeek3;
	private Button btWeek4;
	private Combo cbWeek1;
	private Combo cbWeek2m;
	private Combo cbWeek2w;
	private Combo cbWeek3w;
	private Combo cbWeek3d;
	private Combo cbWeek4m;
	private Combo cbWeek4w;
	private Combo cbWeek4d;
	//Monthly Pattern
	private Label lbMonth;
	private Combo cbMonth;
	//Seasonal Pattern
	private Label lbSeason;
	private Combo cbSeason;
	//Yearly Pattern
	private Label lbYear;
	private Text txYear;
	//Other Seasonal Pattern
	private Button btEnum1;
	private Button btEnum2;
	private Text txEnum1;
	private Text txEnum2;
	
	
	//Update Holding
	public Button btUpdate,btPublic;						
	//Enumeration Pattern
	public Button btFreCode,btFreIssue,eDis1,eDis2,eDis3,eDis4,eDisAl1,eDisAl2,cDis1,cDis2,cDis3;
	/**
	 * Format combos get their items from PatternList.numFormat and continuity combos from
	 * PatternList.numContinuity; cbClaim holds claim rule entries read from the database and
	 * cbFreq the frequency codes.
	 */
	public Combo eFor1,eFor2,eFor3,eFor4,eForAl1,eForAl2,eCon2,eCon3,eCon4,eConAl2,cbClaim,cbFreq;
	public Text eCap1,eCap2,eCap3,eCap4,eCapAl1,eCapAl2,cCap1,cCap2,cCap3,txPrev;
	/**
	 * Piece spinners accept 0 to Integer.MAX_VALUE; spBind, spDelay, spShift and spIssue get the
	 * ranges and start values set in createContents, which clearInfo restores.
	 */
	public Spinner ePie2, ePie3, ePie4, ePieAl2,spBind,spDelay,spShift,spIssue;
	public Combo cbCombine;
	
	/**
	 * Create contents of the composite
	 */
	protected void createContents() {
		
		// One pattern editor for the whole composite, captured by the Preview listener; its last
		// code is read right after patternCode, so those two calls must keep that order.
		final PatternEditorImpl editor = new PatternEditorImpl();
		
		// All groups are placed with FormAttachment pixel offsets: the left column runs from x 10
		// to 530, and the right column starts 10 pixels after it and stretches to 10 pixels short
		// of the composite's right edge.
		setLayout(new FormLayout());
			
			//Enumeration Group
			final Group enumGroup = new Group(this, SWT.SHADOW_IN);
			enumGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grEnum = new FormData();
			fd_grEnum.top = new FormAttachment(0, 10);
			fd_grEnum.left = new FormAttachment(0, 10);
			fd_grEnum.right = new FormAttachment(0, 530);
			fd_grEnum.height = 110;
			enumGroup.setLayoutData(fd_grEnum);
			enumGroup.setLayout(new FormLayout());
			enumGroup.setText("Enumeration");
			
			//Alternate Enumeration Group
			final Group alEnumGroup = new Group(this, SWT.SHADOW_IN);
			alEnumGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grAlEnum = new FormData();
			// Left-column groups are chained by attaching each top to the group above with a 10
			// pixel gap, so changing one group's height moves every group below it.
			fd_grAlEnum.top = new FormAttachment(enumGroup,10);
			fd_grAlEnum.left = new FormAttachment(0, 10);
			fd_grAlEnum.right = new FormAttachment(0, 530);
			fd_grAlEnum.height = 60;
			alEnumGroup.setLayoutData(fd_grAlEnum);
			alEnumGroup.setLayout(new FormLayout());
			alEnumGroup.setText("Alternate Enumeration");
			
			//Chronology Group
			final Group chroGroup = new Group(this, SWT.SHADOW_IN);
			chroGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grChro = new FormData();
			fd_grChro.top = new FormAttachment(alEnumGroup,10);
			fd_grChro.left = new FormAttachment(0, 10);
			fd_grChro.right = new FormAttachment(0, 530);
			fd_grChro.height = 90;
			chroGroup.setLayoutData(fd_grChro);
			chroGroup.setLayout(new FormLayout());
			chroGroup.setText("Chronology");
			
			//Other Group
			final Group othGroup = new Group(this,SWT.SHADOW_IN);
			othGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grOth = new FormData();
			fd_grOth.top = new FormAttachment(chroGroup,10);
			fd_grOth.left = new FormAttachment(0, 10);
			fd_grOth.right = new FormAttachment(0, 530);
			fd_grOth.height = 80;
			othGroup.setLayoutData(fd_grOth);
			othGroup.setLayout(new FormLayout());
			othGroup.setText("Others");
			
			//Frequency Group
			final Group freqGroup = new Group(this,SWT.SHADOW_IN);
			freqGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grFre = new FormData();
			fd_grFre.top = new FormAttachment(0, 10);
			// Attaching left to the enumeration group puts the Frequency and Pattern groups in the
			// right column, 10 pixels past its right edge.
			fd_grFre.left = new FormAttachment(enumGroup, 10);
			fd_grFre.right = new FormAttachment(100, -10);
			fd_grFre.bottom = new FormAttachment(0, 90);
			freqGroup.setLayoutData(fd_grFre);
			freqGroup.setLayout(new FormLayout());
			freqGroup.setText("Frequency");
			
			//Pattern Group
			final Group patGroup = new Group(this,SWT.SHADOW_IN);
			patGroup.setBackground(Config.getTheme().getBgBase());
			FormData fd_grPat = new FormData();
			fd_grPat.top = new FormAttachment(freqGroup, 10);
			fd_grPat.left = new FormAttachment(enumGroup, 10);
			fd_grPat.right = new FormAttachment(100, -10);
			// Bottom aligned to the bottom of the Others group, so both columns end at the same
			// height however the left groups are sized.
			fd_grPat.bottom = new FormAttachment(othGroup, 0, SWT.BOTTOM);
			patGroup.setLayoutData(fd_grPat);
			patGroup.setLayout(new FormLayout());
			patGroup.setText("Pattern");
			
			//Enumeration Components
			Label enumCap = new Label(enumGroup,SWT.NONE);
			enumCap.setBackground(Config.getTheme().getBgBase());
			// Column headers sit at x 110, 180, 240, 340 and 420, roughly above the row controls,
			// which are placed at 90, 190, 225, 340 and 410.
			FormData fd_enumCap = new FormData();
			fd_enumCap.top = new FormAttachment(0,0);
			fd_enumCap.left = new FormAttachment(0, 110);
			enumCap.setLayoutData(fd_enumCap);
			enumCap.setText(messages.getString("Caption"));
			
			Label enumDis = new Label(enumGroup,SWT.NONE);
			enumDis.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumDis = new FormData();
			fd_enumDis.top = new FormAttachment(0,0);
			fd_enumDis.left = new FormAttachment(0, 180);
			enumDis.setLayoutData(fd_enumDis);
			enumDis.setText(messages.getString("Display"));
			
			Label enumFor = new Label(enumGroup,SWT.NONE);
			enumFor.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumMode = new FormData();
			fd_enumMode.top = new FormAttachment(0,0);
			fd_enumMode.left = new FormAttachment(0,240);
			enumFor.setLayoutData(fd_enumMode);
			enumFor.setText(messages.getString("Format"));
			
			Label enumPie = new Label(enumGroup,SWT.NONE);
			enumPie.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumPi = new FormData();
			fd_enumPi.top = new FormAttachment(0,0);
			fd_enumPi.left = new FormAttachment(0, 340);
			enumPie.setLayoutData(fd_enumPi);
			enumPie.setText(messages.getString("Piece"));
			
			Label enumCon = new Label(enumGroup,SWT.NONE);
			enumCon.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumNum = new FormData();
			fd_enumNum.top = new FormAttachment(0,0);
			fd_enumNum.left = new FormAttachment(0, 420);
			enumCon.setLayoutData(fd_enumNum);
			enumCon.setText(messages.getString("Continue"));
			
			// Level rows are 20 pixels apart starting at y 20, leaving the top line for the column
			// headers.
			Label enumLv1 = new Label(enumGroup,SWT.NONE);
			enumLv1.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumLv1 = new FormData();
			fd_enumLv1.top = new FormAttachment(0, 20);
			fd_enumLv1.left = new FormAttachment(0, 10);
			enumLv1.setLayoutData(fd_enumLv1);
			enumLv1.setText(messages.getString("Level")+" 1");
			
			Label enumLv2 = new Label(enumGroup,SWT.NONE);
			enumLv2.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumLv2 = new FormData();
			fd_enumLv2.top = new FormAttachment(0, 40);
			fd_enumLv2.left = new FormAttachment(0, 10);
			enumLv2.setLayoutData(fd_enumLv2);
			enumLv2.setText(messages.getString("Level")+" 2");
			
			Label enumLv3 = new Label(enumGroup,SWT.NONE);
			enumLv3.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumLv3 = new FormData();
			fd_enumLv3.top = new FormAttachment(0, 60);
			fd_enumLv3.left = new FormAttachment(0, 10);
			enumLv3.setLayoutData(fd_enumLv3);
			enumLv3.setText(messages.getString("Level")+" 3");
	
			Label enumLv4 = new Label(enumGroup,SWT.NONE);
			enumLv4.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumLv4 = new FormData();
			fd_enumLv4.top = new FormAttachment(0, 80);
			fd_enumLv4.left = new FormAttachment(0, 10);
			enumLv4.setLayoutData(fd_enumLv4);

			enumLv4.setText(messages.getString("Level")+" 4");
			
			//Alternate Enumeration Components
			Label enumAl1 = new Label(alEnumGroup,SWT.NONE);
			enumAl1.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumAl1 = new FormData();
			fd_enumAl1.top = new FormAttachment(0, 10);
			fd_enumAl1.left = new FormAttachment(0, 10);
			enumAl1.setLayoutData(fd_enumAl1);
			enumAl1.setText(messages.getString("Level")+" 1");
			
			Label enumAl2 = new Label(alEnumGroup,SWT.NONE);
			enumAl2.setBackground(Config.getTheme().getBgBase());
			FormData fd_enumAl2 = new FormData();
			fd_enumAl2.top = new FormAttachment(0, 30);
			fd_enumAl2.left = new FormAttachment(0, 10);
			enumAl2.setLayoutData(fd_enumAl2);
			enumAl2.setText(messages.getString("Level")+" 2");
			
			//Chronology Components
			Label chroCap = new Label(chroGroup,SWT.NONE);
			chroCap.setBackground(Config.getTheme().getBgBase());
			FormData fd_chroCap = new FormData();
			fd_chroCap.top = new FormAttachment(0,0);
			fd_chroCap.left = new FormAttachment(0, 110);
			chroCap.setLayoutData(fd_chroCap);
			chroCap.setText(messages.getString("Caption"));
				
			Label chroDis = new Label(chroGroup,SWT.NONE);
			chroDis.setBackground(Config.getTheme().getBgBase());
			FormData fd_chroDis = new FormData();
			fd_chroDis.top = new FormAttachment(0,0);
			fd_chroDis.left = new FormAttachment(0, 180);
			chroDis.setLayoutData(fd_chroDis);
			chroDis.setText(messages.getString("Display"));
			
			Label chroLv1 = new Label(chroGroup,SWT.NONE);
			chroLv1.setBackground(Config.getTheme().getBgBase());
			FormData fd_chroLv1 = new FormData();
			fd_chroLv1.top = new FormAttachment(0, 20);
			fd_chroLv1.left = new FormAttachment(0, 10);
			chroLv1.setLayoutData(fd_chroLv1);
			chroLv1.setText(messages.getString("Level")+" 1");
			
			Label chroLv2 = new Label(chroGroup,SWT.NONE);
			chroLv2.setBackground(Config.getTheme().getBgBase());
			FormData fd_chroLv2 = new FormData();
			fd_chroLv2.top = new FormAttachment(0, 40);
			fd_chroLv2.left = new FormAttachment(0, 10);
			chroLv2.setLayoutData(fd_chroLv2);
			chroLv2.setText(messages.getString("Level")+" 2");
			
			Label chroLv3 = new Label(chroGroup,SWT.NONE);
			chroLv3.setBackground(Config.getTheme().getBgBase());
			FormData fd_chroLv3 = new FormData();
			fd_chroLv3.top = new FormAttachment(0, 60);
			fd_chroLv3.left = new FormAttachment(0, 10);
			chroLv3.setLayoutData(fd_chroLv3);
			chroLv3.setText(messages.getString("Level")+" 3");
			
			//Enumeration Group Row 1
			eCap1 = new Text(enumGroup,SWT.BORDER);
			// Level 1 has only caption, display and format; the piece spinner and continuity combo
			// appear from level 2 on. Check boxes sit 2 pixels lower than their row so they line
			// up with the text fields.
			FormData fd_eCap1 = new FormData();
			fd_eCap1.top = new FormAttachment(0, 20);
			fd_eCap1.left = new FormAttachment(0,90);
			fd_eCap1.width = 70;
			eCap1.setLayoutData(fd_eCap1);
	
			eDis1 = new Button(enumGroup, SWT.CHECK);
			eDis1.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDis1 = new FormData();
			fd_eDis1.top = new FormAttachment(0, 22);
			fd_eDis1.left = new FormAttachment(0,190);
			eDis1.setLayoutData(fd_eDis1);
			// Display check boxes start checked; clearInfo does not reset them.
			eDis1.setSelection(true);

			eFor1 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eFor1 = new FormData();
			fd_eFor1.top = new FormAttachment(0,20);
			fd_eFor1.left = new FormAttachment(0,225);
			fd_eFor1.width=70;
			eFor1.setLayoutData(fd_eFor1);
			// Each format combo starts on the first entry of PatternList.numFormat, which must
			// therefore hold at least one item.
			eFor1.setItems(PatternList.numFormat);
			eFor1.setText(PatternList.numFormat[0]);
			
			//Enumeration Group Row 2
		    eCap2 = new Text(enumGroup,SWT.BORDER);
			FormData fd_eCap2 = new FormData();
			fd_eCap2.top = new FormAttachment(0,40);
			fd_eCap2.left = new FormAttachment(0, 90);
			fd_eCap2.width = 70;
			eCap2.setLayoutData(fd_eCap2);
	
			eDis2 = new Button(enumGroup, SWT.CHECK);
			eDis2.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDis2 = new FormData();
			fd_eDis2.top = new FormAttachment(0, 42);
			fd_eDis2.left = new FormAttachment(0,190);
			eDis2.setLayoutData(fd_eDis2);
			eDis2.setSelection(true);

			eFor2 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eFor2 = new FormData();
			fd_eFor2.top = new FormAttachment(0,40);
			fd_eFor2.left = new FormAttachment(0,225);
			fd_eFor2.width=70;
			eFor2.setLayoutData(fd_eFor2);
			eFor2.setItems(PatternList.numFormat);
			eFor2.setText(PatternList.numFormat[0]);
				
			ePie2 = new Spinner (enumGroup, SWT.BORDER);
			FormData fd_ePie2 = new FormData();
			fd_ePie2.top = new FormAttachment(0, 40);
			fd_ePie2.left = new FormAttachment(0, 340);
			fd_ePie2.width = 30;
			ePie2.setLayoutData(fd_ePie2);
			ePie2.setSelection(0);
			ePie2.setMinimum(0);
			// With an upper bound of Integer.MAX_VALUE and a minimum of 0, the piece count is
			// limited only by the int range.
			ePie2.setMaximum(Integer.MAX_VALUE);
					
			eCon2 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eCon2 = new FormData();
			fd_eCon2.top = new FormAttachment(0,40);
			fd_eCon2.left = new FormAttachment(0, 410);
			eCon2.setLayoutData(fd_eCon2);
			eCon2.setItems(PatternList.numContinuity);
			eCon2.setText(PatternList.numContinuity[0]);
			
			//Enumeration Group Row 3
		    eCap3 = new Text(enumGroup,SWT.BORDER);
			FormData fd_eCap3 = new FormData();
			fd_eCap3.top = new FormAttachment(0, 60);
			fd_eCap3.left = new FormAttachment(0, 90);
			fd_eCap3.width = 70;
			eCap3.setLayoutData(fd_eCap3);
	
			eDis3 = new Button(enumGroup, SWT.CHECK);
			eDis3.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDis3 = new FormData();
			fd_eDis3.top = new FormAttachment(0, 62);
			fd_eDis3.left = new FormAttachment(0, 190);
			eDis3.setLayoutData(fd_eDis3);
			eDis3.setSelection(true);

			eFor3 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eFor3 = new FormData();
			fd_eFor3.top = new FormAttachment(0, 60);
			fd_eFor3.left = new FormAttachment(0, 225);
			fd_eFor3.width=70;
			eFor3.setLayoutData(fd_eFor3);
			eFor3.setItems(PatternList.numFormat);
			eFor3.setText(PatternList.numFormat[0]);
					
			ePie3 = new Spinner (enumGroup, SWT.BORDER);
			FormData fd_ePie3 = new FormData();
			fd_ePie3.top = new FormAttachment(0, 60);
			fd_ePie3.left = new FormAttachment(0, 340);
			fd_ePie3.width = 30;
			ePie3.setLayoutData(fd_ePie3);
			ePie3.setSelection(0);
			ePie3.setMinimum(0);
			ePie3.setMaximum(Integer.MAX_VALUE);
		
			eCon3 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eCon3 = new FormData();
			fd_eCon3.top = new FormAttachment(0,60);
			fd_eCon3.left = new FormAttachment(0, 410);
			eCon3.setLayoutData(fd_eCon3);
			eCon3.setItems(PatternList.numContinuity);
			eCon3.setText(PatternList.numContinuity[0]);
			
			//Enumeration Group Row 4
			eCap4 = new Text(enumGroup,SWT.BORDER);
			FormData fd_eCap4 = new FormData();
			fd_eCap4.top = new FormAttachment(0, 80);
			fd_eCap4.left = new FormAttachment(0, 90);
			fd_eCap4.width = 70;
			eCap4.setLayoutData(fd_eCap4);
		
			eDis4 = new Button(enumGroup, SWT.CHECK);
			eDis4.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDis4 = new FormData();
			fd_eDis4.top = new FormAttachment(0, 82);
			fd_eDis4.left = new FormAttachment(0, 190);
			eDis4.setLayoutData(fd_eDis4);
			eDis4.setSelection(true);
		
			eFor4 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eFor4 = new FormData();
			fd_eFor4.top = new FormAttachment(0, 80);
			fd_eFor4.left = new FormAttachment(0, 225);
			fd_eFor4.width=70;
			eFor4.setLayoutData(fd_eFor4);
			eFor4.setItems(PatternList.numFormat);
			eFor4.setText(PatternList.numFormat[0]);
			
			ePie4 = new Spinner (enumGroup, SWT.BORDER);
			FormData fd_ePie4 = new FormData();
			fd_ePie4.top = new FormAttachment(0, 80);
			fd_ePie4.left = new FormAttachment(0, 340);
			fd_ePie4.width = 30;
			ePie4.setLayoutData(fd_ePie4);
			ePie4.setSelection(0);
			ePie4.setMinimum(0);
			ePie4.setMaximum(Integer.MAX_VALUE);
						
			eCon4 = new Combo(enumGroup, SWT.READ_ONLY);
			FormData fd_eCon4 = new FormData();
			fd_eCon4.top = new FormAttachment(0,80);
			fd_eCon4.left = new FormAttachment(0, 410);
			eCon4.setLayoutData(fd_eCon4);
			eCon4.setItems(PatternList.numContinuity);
			eCon4.setText(PatternList.numContinuity[0]);
					
			//Alternate Enumeration Group Row1
			eCapAl1 = new Text(alEnumGroup,SWT.BORDER);
			FormData fd_eCapAl1 = new FormData();
			fd_eCapAl1.top = new FormAttachment(0, 10);
			fd_eCapAl1.left = new FormAttachment(0, 90);
			fd_eCapAl1.width = 70;
			eCapAl1.setLayoutData(fd_eCapAl1);

			eDisAl1 = new Button(alEnumGroup, SWT.CHECK);
			eDisAl1.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDisAl1 = new FormData();
			fd_eDisAl1.top = new FormAttachment(0, 12);
			fd_eDisAl1.left = new FormAttachment(0,190);
			eDisAl1.setLayoutData(fd_eDisAl1);
			eDisAl1.setSelection(true);

			eForAl1 = new Combo(alEnumGroup, SWT.READ_ONLY);
			FormData fd_eForAl1 = new FormData();
			fd_eForAl1.top = new FormAttachment(0,10);
			fd_eForAl1.left = new FormAttachment(0,225);
			fd_eForAl1.width=70;
			eForAl1.setLayoutData(fd_eForAl1);
			eForAl1.setItems(PatternList.numFormat);
			eForAl1.setText(PatternList.numFormat[0]);
			
			//Alternate Enumeration Group Row2
			eCapAl2 = new Text(alEnumGroup,SWT.BORDER);
			FormData fd_eCapAl2 = new FormData();
			fd_eCapAl2.top = new FormAttachment(0,30);
			fd_eCapAl2.left = new FormAttachment(0, 90);
			fd_eCapAl2.width = 70;
			eCapAl2.setLayoutData(fd_eCapAl2);
									
			eDisAl2 = new Button(alEnumGroup, SWT.CHECK);
			eDisAl2.setBackground(Config.getTheme().getBgBase());
			FormData fd_eDisAl2 = new FormData();
			fd_eDisAl2.top = new FormAttachment(0, 32);
			fd_eDisAl2.left = new FormAttachment(0,190);
			eDisAl2.setLayoutData(fd_eDisAl2);
			eDisAl2.setSelection(true);
			
			eForAl2 = new Combo(alEnumGroup, SWT.READ_ONLY);
			FormData fd_eForAl2 = new FormData();
			fd_eForAl2.top = new FormAttachment(0,30);
			fd_eForAl2.left = new FormAttachment(0,225);
			fd_eForAl2.width=70;
			eForAl2.setLayoutData(fd_eForAl2);
			eForAl2.setItems(PatternList.numFormat);
			eForAl2.setText(PatternList.numFormat[0]);
				
			ePieAl2 = new Spinner (alEnumGroup, SWT.BORDER);
			FormData fd_ePieAl2 = new FormData();
			fd_ePieAl2.top = new FormAttachment(0,30);
			fd_ePieAl2.left = new FormAttachment(0, 340);
			fd_ePieAl2.width = 30;
			ePieAl2.setLayoutData(fd_ePieAl2);
			ePieAl2.setSelection(0);
			ePieAl2.setMinimum(0);
			ePieAl2.setMaximum(Integer.MAX_VALUE);
					
			eConAl2 = new Combo(alEnumGroup,SWT.READ_ONLY);
			FormData fd_eConAl2 = new FormData();
			fd_eConAl2.top = new FormAttachment(0,30);
			fd_eConAl2.left = new FormAttachment(0, 410);
			eConAl2.setLayoutData(fd_eConAl2);
			eConAl2.setItems(PatternList.numContinuity);
			eConAl2.setText(PatternList.numContinuity[0]);
			
			//Chronology Row 1
			cCap1 = new Text(chroGroup,SWT.BORDER);
			FormData fd_cCap1 = new FormData();
			fd_cCap1.top = new FormAttachment(0, 20);
			fd_cCap1.left = new FormAttachment(0, 90);
			fd_cCap1.width = 70;
			cCap1.setLayoutData(fd_cCap1);
						
			cDis1 = new Button(chroGroup, SWT.CHECK);
			cDis1.setBackground(Config.getTheme().getBgBase());
			FormData fd_cDis1 = new FormData();
			fd_cDis1.top = new FormAttachment(0, 22);
			fd_cDis1.left = new FormAttachment(0,190);
			cDis1.setLayoutData(fd_cDis1);
			cDis1.setSelection(true);

			//Chronology Row 2
			cCap2 = new Text(chroGroup,SWT.BORDER);
			FormData fd_cCap2 = new FormData();
			fd_cCap2.top = new FormAttachment(0, 40);
			fd_cCap2.left = new FormAttachment(0, 90);
			fd_cCap2.width = 70;
			cCap2.setLayoutData(fd_cCap2);
		
			cDis2 = new Button(chroGroup, SWT.CHECK);
			cDis2.setBackground(Config.getTheme().getBgBase());
			FormData fd_cDis2 = new FormData();
			fd_cDis2.top = new FormAttachment(0, 42);
			fd_cDis2.left = new FormAttachment(0,190);
			cDis2.setLayoutData(fd_cDis2);
			cDis2.setSelection(true);
			
			//Chronology Row 3
			cCap3 = new Text(chroGroup,SWT.BORDER);
			FormData fd_cCap3 = new FormData();
			fd_cCap3.top = new FormAttachment(0, 60);
			fd_cCap3.left = new FormAttachment(0, 90);
			fd_cCap3.width = 70;
			cCap3.setLayoutData(fd_cCap3);
						
			cDis3 = new Button(chroGroup, SWT.CHECK);
			cDis3.setBackground(Config.getTheme().getBgBase());
			FormData fd_cDis3 = new FormData();
			fd_cDis3.top = new FormAttachment(0, 62);
			fd_cDis3.left = new FormAttachment(0,190);
			cDis3.setLayoutData(fd_cDis3);
			cDis3.setSelection(true);

			//Update/Public Group
			
			Label lbClaim = new Label(othGroup,SWT.NONE);
			lbClaim.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbClaim = new FormData();
			fd_lbClaim.top = new FormAttachment(0,10);
			fd_lbClaim.left = new FormAttachment(0, 10);
			lbClaim.setLayoutData(fd_lbClaim);
			lbClaim.setText(messages.getString("ClaimRule"));
			
			cbClaim = new Combo(othGroup,SWT.READ_ONLY);
			FormData fd_cbClaim = new FormData();
			fd_cbClaim.top = new FormAttachment(0,8);
			fd_cbClaim.left = new FormAttachment(lbClaim, 40);
			fd_cbClaim.width = 60;
			cbClaim.setLayoutData(fd_cbClaim);
			
			// Claim rules come from the CLAIMRULE table in the schema given by Config, ordered by
			// id, skipping rows whose NAME is the empty string.
			DbParam db = DbConfig.getInstance();
			ArrayList<String> claimList = new ArrayList<String>();
			ArrayList<String> idList = new ArrayList<String>();
			ResultSet rs = null;
			try {
				String sql1 = "SELECT CLAIMRULEID,NAME FROM " + Config.getSchema()
					+ ".CLAIMRULE " + "WHERE NAME != '' ORDER BY CLAIMRULEID";
				rs = db.retrieveResultSet(sql1);
				// Ids and names are added in pairs, so index i in both lists belongs to the same
				// rule.
				while (rs.next()) {
					idList.add(rs.getString("CLAIMRULEID"));
					claimList.add(rs.getString("NAME"));
				}
			} catch (SQLException e) {
				// A failed query is only logged; the combo then gets whatever rows were read
				// before the error, possibly none.
				Logger.getLogger(AdvancedComposite.class).error("An error occur.", e);
			} finally {
				// Runs on success and on failure alike, so the statement behind rs is released
				// either way.
				db.releaseStatement(rs);
			}
			
			String[] claim = new String[claimList.size()];
			for (int i = 0; i < claimList.size(); i++){
				// Each entry is the id, a space, then the name; id 3 with name Standard becomes
				// the item 3 Standard.
				claim[i] = idList.get(i) + " " + claimList.get(i);
			}
			cbClaim.setItems(claim);
			// With no rules the combo is left empty and unselected.
			if (claim.length > 0)
				cbClaim.setText(claim[0]);
							
			// A left edge at 50 percent plus 10 pixels puts the Update and Public check boxes in
			// the right half of the Others group, beside the claim and bind rows.
			btUpdate = new Button(othGroup,SWT.CHECK);
			btUpdate.setBackground(Config.getTheme().getBgBase());
			FormData fd_btUp = new FormData();
			fd_btUp.top = new FormAttachment(0,10);
			fd_btUp.left = new FormAttachment(50, 10);
			fd_btUp.width = 100;
			btUpdate.setLayoutData(fd_btUp);
			btUpdate.setText(" "+messages.getString("UpdateHolding"));
				
			Label lbBind = new Label(othGroup,SWT.NONE);
			lbBind.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbBind = new FormData();
			fd_lbBind.top = new FormAttachment(lbClaim, 12);
			fd_lbBind.left = new FormAttachment(0, 10);
			lbBind.setLayoutData(fd_lbBind);
			lbBind.setText(messages.getString("UnitBind"));

			// Bind units cannot go below 1; the upper limit stays at the SWT Spinner default of
			// 100.
			spBind = new Spinner(othGroup,SWT.BORDER);
			FormData fd_txBind = new FormData();
			fd_txBind.top = new FormAttachment(lbClaim, 10);
			fd_txBind.left = new FormAttachment(cbClaim, 0, SWT.LEFT);
			fd_txBind.width = 20;
			spBind.setLayoutData(fd_txBind);
			// The selection is set before the minimum, but both are 1, so the spinner starts at 1
			// either way.
			spBind.setSelection(1);
			spBind.setMinimum(1);
			
			btPublic = new Button(othGroup,SWT.CHECK);
			btPublic.setBackground(Config.getTheme().getBgBase());
			FormData fd_btPublic = new FormData();
			fd_btPublic.top = new FormAttachment(lbClaim, 12);
			fd_btPublic.left = new FormAttachment(50, 10);
			fd_btPublic.width = 100;
			btPublic.setLayoutData(fd_btPublic);
			btPublic.setText(" "+messages.getString("Public"));
			
			Label lbDelay = new Label(othGroup,SWT.NONE);
			lbDelay.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbDelay = new FormData();
			fd_lbDelay.top = new FormAttachment(lbBind, 12);
			fd_lbDelay.left = new FormAttachment(0, 10);
			lbDelay.setLayoutData(fd_lbDelay);
			lbDelay.setText(messages.getString("BindDelay"));

			spDelay = new Spinner(othGroup,SWT.BORDER);
			FormData fd_txDelay = new FormData();
			fd_txDelay.top = new FormAttachment(lbBind, 10);
			fd_txDelay.left = new FormAttachment(spBind, 0, SWT.LEFT);
			fd_txDelay.width = 20;
			spDelay.setLayoutData(fd_txDelay);
			// The bind delay keeps the default Spinner range of 0 to 100 and starts at 1.
			spDelay.setSelection(1);
			
			Label lbCombine = new Label(othGroup,SWT.NONE);
			lbCombine.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbCombine = new FormData();
			fd_lbCombine.top = new FormAttachment(lbBind, 12);
			fd_lbCombine.left = new FormAttachment(50, 10);
			lbCombine.setLayoutData(fd_lbCombine);
			lbCombine.setText(messages.getString("Combine"));
			
			cbCombine = new Combo(othGroup,SWT.READ_ONLY);
			FormData fd_cbCombine = new FormData();
			fd_cbCombine.top = new FormAttachment(lbBind, 10);
			fd_cbCombine.left = new FormAttachment(lbCombine, 10);
			fd_cbCombine.width = 80;
			cbCombine.setLayoutData(fd_cbCombine);
			// Combine choices come from CheckInRecord.COMBINE_DISPLAY, with the first one
			// selected.
			cbCombine.setItems(CheckInRecord.COMBINE_DISPLAY);
			cbCombine.select(0);
			
			//Frequency Group
			btFreCode = new Button(freqGroup, SWT.RADIO);
			// The two radios choose between a coded frequency in cbFreq and a number of issues in
			// spIssue; only the chosen control is enabled, and the code choice is the default.
			btFreCode.setBackground(Config.getTheme().getBgBase());
			FormData fd_freCode = new FormData();
			fd_freCode.top = new FormAttachment(0, 10);
			fd_freCode.left = new FormAttachment(0,20);
			btFreCode.setLayoutData(fd_freCode);
			btFreCode.setText(" "+messages.getString("Frequency"));
			btFreCode.setSelection(true);
						
			cbFreq = new Combo(freqGroup,SWT.READ_ONLY);
			FormData fd_cbFreq = new FormData();
			fd_cbFreq.top = new FormAttachment(0, 10);
			fd_cbFreq.left = new FormAttachment(btFreCode, 80);
			cbFreq.setLayoutData(fd_cbFreq);
			cbFreq.setEnabled(true);
			
			btFreIssue= new Button(freqGroup,SWT.RADIO);
			btFreIssue.setBackground(Config.getTheme().getBgBase());
			FormData fd_freIssue = new FormData();
			fd_freIssue.top = new FormAttachment(btFreCode, 10);
			fd_freIssue.left = new FormAttachment(0,20);
			btFreIssue.setLayoutData(fd_freIssue);
			btFreIssue.setText(" "+messages.getString("Number"));

			spIssue = new Spinner(freqGroup,SWT.BORDER);
			FormData fd_txtIssue = new FormData();
			fd_txtIssue.top = new FormAttachment(btFreCode, 10);
			fd_txtIssue.left = new FormAttachment(cbFreq, 0, SWT.LEFT);
			fd_txtIssue.width = 50;
			spIssue.setLayoutData(fd_txtIssue);
			spIssue.setEnabled(false);
			spIssue.setSelection(1);
			spIssue.setMinimum(1);
			// Issue counts range from 1 to 366.
			spIssue.setMaximum(366);
			
			// Each entry pairs a code from MARCHoldingsConstant.FREQ_SET with the text at the same
			// index in PatternList.freList, joined by " - "; PatternList.freList needs at least as
			// many entries as FREQ_SET, or this loop throws ArrayIndexOutOfBoundsException.
			String[] freList = new String[MARCHoldingsConstant.FREQ_SET.length];
			for (int i = 0; i < MARCHoldingsConstant.FREQ_SET.length; i++) {
				freList[i] = MARCHoldingsConstant.FREQ_SET[i] + " - " + PatternList.freList[i];
			}
			cbFreq.setItems(freList);
			// Starts on the first frequency; an empty FREQ_SET would make freList[0] throw here.
			cbFreq.setText(freList[0]);
			
			Label lbShift = new Label(freqGroup,SWT.NONE);
			lbShift.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbShift = new FormData();
			fd_lbShift.top  = new FormAttachment(0, 12);
			fd_lbShift.left = new FormAttachment(cbFreq, 10);
			lbShift.setLayoutData(fd_lbShift);
			lbShift.setText(messages.getString("Shift"));
			
			spShift = new Spinner(freqGroup,SWT.BORDER);
			FormData fd_txShift = new FormData();
			fd_txShift.top  = new FormAttachment(0, 10);
			fd_txShift.left = new FormAttachment(lbShift, 20);
			fd_txShift.width = 30;
			spShift.setLayoutData(fd_txShift);
			spShift.setSelection(0);
			// The shift keeps the default minimum of 0 and allows up to 366.
			spShift.setMaximum(366);
			
			//Pattern Group
			final TabFolder tab = new TabFolder(patGroup,SWT.BORDER);
			// The tab index (0 Published, 1 Omitted, 2 Combined) is passed to the pattern editor.
			// The pattern controls below are children of the folder itself rather than of a tab
			// item, so the same controls serve every tab.
			FormData fd_tab = new FormData();
			fd_tab.top = new FormAttachment(0, 10);
			fd_tab.left = new FormAttachment(0, 10);
			fd_tab.right = new FormAttachment(100, -10);
			fd_tab.bottom = new FormAttachment(0,220);
			tab.setLayoutData(fd_tab);
			tab.setLayout(new FormLayout());
			final TabItem tabPub = new TabItem(tab,SWT.NONE);
			final TabItem tabOmit = new TabItem(tab,SWT.NONE);
			final TabItem tabComb = new TabItem(tab,SWT.NONE);
			tabPub.setText("Published");
			tabOmit.setText("Omitted");
			tabComb.setText("Combined");
			
			table = new Table(patGroup,SWT.BORDER|SWT.FULL_SELECTION);
			FormData fd_table = new FormData();
			fd_table.top = new FormAttachment(tab, 10);
			fd_table.left = new FormAttachment(0, 10);
			fd_table.right = new FormAttachment(100, -10);
			fd_table.bottom = new FormAttachment(100, -10);
			table.setLayoutData(fd_table);
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			
			// Right-click menu with a single Delete entry, which removes the selected row.
			Menu menuR = new Menu(getShell(),SWT.POP_UP);
			final MenuItem item = new MenuItem(menuR,SWT.PUSH);
			item.setText("Delete");
			table.setMenu(menuR);
			
			// Column 0 holds the row number, column 1 the first character of the code, column 2
			// the next one or two characters and column 3 the whole code, as filled by the Add
			// listener.
			final TableColumn colNum = new TableColumn(table,SWT.NONE);
			final TableColumn colPubCode = new TableColumn(table,SWT.NONE);
			final TableColumn colChroCode = new TableColumn(table,SWT.NONE);
			final TableColumn colSubfieldY = new TableColumn(table,SWT.NONE);			
			colNum.setWidth(30);
			colPubCode.setWidth(100);
			colChroCode.setWidth(100);
			colSubfieldY.setWidth(260);		
			colNum.setText("#");
			colPubCode.setText("Publication Code");
			colChroCode.setText("Chronology Code");
			colSubfieldY.setText("Subfield Y Code");
			
			
			Label lbChro = new Label(tab,SWT.NONE);
			FormData fd_lbChro = new FormData();
			fd_lbChro.top  = new FormAttachment(0, 10);
			fd_lbChro.left = new FormAttachment(0, 10);
			lbChro.setLayoutData(fd_lbChro);
			lbChro.setText(messages.getString("Chronology"));
			
			// Nothing is selected at first, so no pattern controls are visible and the field mode
			// stays 0 until the user picks a type.
			final Combo cbPat = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbPat = new FormData();
			fd_cbPat.top = new FormAttachment(0,8);
			fd_cbPat.left = new FormAttachment(lbChro, 10);
			cbPat.setLayoutData(fd_cbPat);
			cbPat.setItems(PatternList.patList);
			
			final Button btClear = new Button(tab, SWT.PUSH);
			btClear.setFont(Config.getTheme().getFontBold());
			FormData fd_btClear = new FormData();
			fd_btClear.right = new FormAttachment(100,-10);
			fd_btClear.bottom = new FormAttachment(100,-10);
			fd_btClear.width = 70;
			btClear.setLayoutData(fd_btClear);
			btClear.setText("C&lear");
			
			final Button btAdd = new Button(tab, SWT.PUSH);
			btAdd.setFont(Config.getTheme().getFontBold());
			FormData fd_btAdd = new FormData();
			fd_btAdd.right = new FormAttachment(btClear,-5);
			fd_btAdd.bottom = new FormAttachment(100,-10);
			fd_btAdd.width = 100;
			btAdd.setLayoutData(fd_btAdd);
			btAdd.setText("Add to &Table");
			// Add and Preview start disabled: Preview is enabled by picking a pattern type or an
			// option radio, and Add only after a preview exists.
			btAdd.setEnabled(false);
			
			Label lbPrev = new Label(tab,SWT.NONE);
			FormData fd_lbPrev = new FormData();
			fd_lbPrev.left = new FormAttachment(0, 10);
			fd_lbPrev.bottom = new FormAttachment(100,-15);
			lbPrev.setLayoutData(fd_lbPrev);
			lbPrev.setText(messages.getString("Preview"));
			
			txPrev = new Text(tab,SWT.BORDER);
			FormData fd_txShow = new FormData();
			fd_txShow.left = new FormAttachment(lbPrev, 10);
			fd_txShow.right = new FormAttachment(btAdd,-10);
			fd_txShow.bottom = new FormAttachment(100,-12);
			fd_txShow.width = 300;
			txPrev.setLayoutData(fd_txShow);
			// Read-only: only the Preview listener fills it, and Add or Clear empty it.
			txPrev.setEditable(false);
			
			final Button btPrev = new Button(tab, SWT.PUSH);
			btPrev.setFont(Config.getTheme().getFontBold());
			FormData fd_btPrev = new FormData();
			fd_btPrev.right = new FormAttachment(100,-10);
			fd_btPrev.bottom = new FormAttachment(btClear,-10);
			fd_btPrev.width = 70;
			btPrev.setLayoutData(fd_btPrev);
			btPrev.setText("&Preview");
			btPrev.setEnabled(false);
			
			final Button btComb = new Button (tab, SWT.CHECK);
			FormData fd_btComb = new FormData();
			fd_btComb.right = new FormAttachment(100,-10);
			fd_btComb.bottom = new FormAttachment(btPrev,-10);
			fd_btComb.width = 60;
			btComb.setLayoutData(fd_btComb);
			// When checked, later previews join codes with a slash instead of a comma; the
			// Combined tab forces it on.
			btComb.setText("Combine");
			
//			Daily Pattern
			btDay1 = new Button(tab,SWT.RADIO);
			// Daily, weekly, monthly, seasonal, yearly and enumeration controls share the rows
			// below cbPat at offsets 15, 40, 65 and 90. All start hidden, and mode(int) shows one
			// set at a time. All option radios have the folder as parent, so SWT treats them as
			// one radio group and at most one is selected.
			FormData fd_btDay1 = new FormData();
			fd_btDay1.top = new FormAttachment(cbPat, 15);
			fd_btDay1.left = new FormAttachment(0,10);
			btDay1.setLayoutData(fd_btDay1);
			btDay1.setText("day");
			btDay1.setVisible(false);
			
			btDay2 = new Button(tab,SWT.RADIO);
			FormData fd_btDay2 = new FormData();
			fd_btDay2.top = new FormAttachment(cbPat, 40);
			fd_btDay2.left = new FormAttachment(0,10);
			btDay2.setLayoutData(fd_btDay2);
			btDay2.setText("date");
			btDay2.setVisible(false);

			btDay3 = new Button(tab,SWT.RADIO);
			FormData fd_btDay3 = new FormData();
			fd_btDay3.top = new FormAttachment(cbPat, 65);
			fd_btDay3.left = new FormAttachment(0,10);
			btDay3.setLayoutData(fd_btDay3);
			btDay3.setText("month/date");
			btDay3.setVisible(false);
			
			// Value combos start disabled and are enabled by their own radio, so only one option's
			// values can be edited at a time.
			cbDay1 = new Combo (tab,SWT.READ_ONLY);
			FormData fd_cbDay1 = new FormData();
			fd_cbDay1.top = new FormAttachment(cbPat, 15);
			fd_cbDay1.left = new FormAttachment(15, 20);
			cbDay1.setLayoutData(fd_cbDay1);
			cbDay1.setVisible(false);
			cbDay1.setEnabled(false);
			cbDay1.setItems(PatternList.dayList);
			cbDay1.select(0);
			
			cbDay2 = new Combo (tab,SWT.READ_ONLY);
			FormData fd_cbDay2 = new FormData();
			fd_cbDay2.top = new FormAttachment(cbPat, 40);
			fd_cbDay2.left = new FormAttachment(15, 20);
			cbDay2.setLayoutData(fd_cbDay2);
			cbDay2.setVisible(false);
			cbDay2.setEnabled(false);
			cbDay2.setItems(PatternList.dateList31);
			cbDay2.select(0);
			
			cbDay3m = new Combo (tab,SWT.READ_ONLY);
			FormData fd_cbDay3m = new FormData();
			fd_cbDay3m.top = new FormAttachment(cbPat, 65);
			fd_cbDay3m.left = new FormAttachment(15, 20);
			cbDay3m.setLayoutData(fd_cbDay3m);
			cbDay3m.setVisible(false);
			cbDay3m.setEnabled(false);
			cbDay3m.setItems(PatternList.monthList);
			cbDay3m.select(0);
			
			cbDay3d = new Combo (tab,SWT.READ_ONLY);
			FormData fd_cbDay3d = new FormData();
			fd_cbDay3d.top = new FormAttachment(cbPat, 65);
			fd_cbDay3d.left = new FormAttachment(cbDay3m, 10);
			cbDay3d.setLayoutData(fd_cbDay3d);
			cbDay3d.setVisible(false);
			cbDay3d.setEnabled(false);
			cbDay3d.setItems(PatternList.dateList31);
			cbDay3d.select(0);
			
//			Weekly Pattern
			btWeek1 = new Button(tab,SWT.RADIO);
			FormData fd_btWeek1 = new FormData();
			fd_btWeek1.top = new FormAttachment(cbPat, 15);
			fd_btWeek1.left = new FormAttachment(0,10);
			btWeek1.setLayoutData(fd_btWeek1);
			btWeek1.setText("week no.");
			btWeek1.setVisible(false);
			
			btWeek2 = new Button(tab,SWT.RADIO);
			FormData fd_btWeek2 = new FormData();
			fd_btWeek2.top = new FormAttachment(cbPat, 40);
			fd_btWeek2.left = new FormAttachment(0,10);
			btWeek2.setLayoutData(fd_btWeek2);
			btWeek2.setText("month/week");
			btWeek2.setVisible(false);
			
			btWeek3 = new Button(tab,SWT.RADIO);
			FormData fd_btWeek3 = new FormData();
			fd_btWeek3.top = new FormAttachment(cbPat, 65);
			fd_btWeek3.left = new FormAttachment(0,10);
			btWeek3.setLayoutData(fd_btWeek3);
			btWeek3.setText("week/day");
			btWeek3.setVisible(false);
			
			btWeek4 = new Button(tab,SWT.RADIO);
			FormData fd_btWeek4 = new FormData();
			fd_btWeek4.top = new FormAttachment(cbPat, 90);
			fd_btWeek4.left = new FormAttachment(0,10);
			btWeek4.setLayoutData(fd_btWeek4);
			btWeek4.setText("month/week/day");
			btWeek4.setVisible(false);
			
			// Weekly value combos start at 20 percent of the width and the daily ones at 15
			// percent, because the weekly radio labels are longer.
			cbWeek1 = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek1 = new FormData();
			fd_cbWeek1.top = new FormAttachment(cbPat, 15);
			fd_cbWeek1.left = new FormAttachment(20, 20);
			cbWeek1.setLayoutData(fd_cbWeek1);
			cbWeek1.setVisible(false);
			cbWeek1.setEnabled(false);
			cbWeek1.setItems(PatternList.weekNo);
			cbWeek1.select(0);
			
			cbWeek2m = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek2m = new FormData();
			fd_cbWeek2m.top = new FormAttachment(cbPat, 40);
			fd_cbWeek2m.left = new FormAttachment(20, 20);
			cbWeek2m.setLayoutData(fd_cbWeek2m);
			cbWeek2m.setVisible(false);
			cbWeek2m.setEnabled(false);
			cbWeek2m.setItems(PatternList.monthList);
			cbWeek2m.select(0);
			
			cbWeek2w = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek2w = new FormData();
			fd_cbWeek2w.top = new FormAttachment(cbPat, 40);
			fd_cbWeek2w.left = new FormAttachment(cbWeek2m, 10);
			cbWeek2w.setLayoutData(fd_cbWeek2w);
			cbWeek2w.setVisible(false);
			cbWeek2w.setEnabled(false);
			cbWeek2w.setItems(PatternList.weekList);
			cbWeek2w.select(0);
			
			cbWeek3w = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek3w = new FormData();
			fd_cbWeek3w.top = new FormAttachment(cbPat, 65);
			fd_cbWeek3w.left = new FormAttachment(20, 20);
			cbWeek3w.setLayoutData(fd_cbWeek3w);
			cbWeek3w.setVisible(false);
			cbWeek3w.setEnabled(false);
			cbWeek3w.setItems(PatternList.weekList);
			cbWeek3w.select(0);
			
			cbWeek3d = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek3d = new FormData();
			fd_cbWeek3d.top = new FormAttachment(cbPat, 65);
			fd_cbWeek3d.left = new FormAttachment(cbWeek3w, 10);
			cbWeek3d.setLayoutData(fd_cbWeek3d);
			cbWeek3d.setVisible(false);
			cbWeek3d.setEnabled(false);
			cbWeek3d.setItems(PatternList.dayList);
			cbWeek3d.select(0);
			
			cbWeek4m = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek4m = new FormData();
			fd_cbWeek4m.top = new FormAttachment(cbPat, 90);
			fd_cbWeek4m.left = new FormAttachment(20, 20);
			cbWeek4m.setLayoutData(fd_cbWeek4m);
			cbWeek4m.setVisible(false);
			cbWeek4m.setEnabled(false);
			cbWeek4m.setItems(PatternList.monthList);
			cbWeek4m.select(0);
			
			cbWeek4w = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek4w = new FormData();
			fd_cbWeek4w.top = new FormAttachment(cbPat, 90);
			fd_cbWeek4w.left = new FormAttachment(cbWeek4m, 10);
			cbWeek4w.setLayoutData(fd_cbWeek4w);
			cbWeek4w.setVisible(false);
			cbWeek4w.setEnabled(false);
			cbWeek4w.setItems(PatternList.weekList);
			cbWeek4w.select(0);
			
			cbWeek4d = new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbWeek4d = new FormData();
			fd_cbWeek4d.top = new FormAttachment(cbPat, 90);
			fd_cbWeek4d.left = new FormAttachment(cbWeek4w, 10);
			cbWeek4d.setLayoutData(fd_cbWeek4d);
			cbWeek4d.setVisible(false);
			cbWeek4d.setEnabled(false);
			cbWeek4d.setItems(PatternList.dayList);
			cbWeek4d.select(0);
			
//			Monthly Pattern
			lbMonth = new Label(tab, SWT.NONE);
			FormData fd_lbMonth = new FormData();
			fd_lbMonth.top = new FormAttachment(cbPat, 15);
			fd_lbMonth.left = new FormAttachment(0,10);
			lbMonth.setLayoutData(fd_lbMonth);
			lbMonth.setVisible(false);
			lbMonth.setText("month:");
			
			cbMonth =  new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbMonth = new FormData();
			fd_cbMonth.top = new FormAttachment(cbPat, 13);
			fd_cbMonth.left = new FormAttachment(lbMonth, 10);
			cbMonth.setLayoutData(fd_cbMonth);
			cbMonth.setVisible(false);
			cbMonth.setItems(PatternList.monthList);
			cbMonth.select(0);
					
//			Seasonal Pattern
			lbSeason = new Label(tab, SWT.NONE);
			FormData fd_lbSeason = new FormData();
			fd_lbSeason.top = new FormAttachment(cbPat, 15);
			fd_lbSeason.left = new FormAttachment(0,10);
			lbSeason.setLayoutData(fd_lbSeason);
			lbSeason.setVisible(false);
			lbSeason.setText("season:");
			
			cbSeason =  new Combo(tab,SWT.READ_ONLY);
			FormData fd_cbSeason = new FormData();
			fd_cbSeason.top = new FormAttachment(cbPat, 13);
			fd_cbSeason.left = new FormAttachment(lbSeason, 10);
			cbSeason.setLayoutData(fd_cbSeason);
			cbSeason.setVisible(false);
			cbSeason.setItems(PatternList.seasonList);
			cbSeason.select(0);

//			Yearly Pattern
			lbYear = new Label(tab, SWT.NONE);
			FormData fd_lbYear = new FormData();
			fd_lbYear.top = new FormAttachment(cbPat, 15);
			fd_lbYear.left = new FormAttachment(0,10);
			lbYear.setLayoutData(fd_lbYear);
			lbYear.setVisible(false);
			lbYear.setText("year(A.D.):");
			
			txYear = new Text(tab,SWT.BORDER);
			FormData fd_txYear = new FormData();
			fd_txYear.top = new FormAttachment(cbPat, 13);
			fd_txYear.left = new FormAttachment(lbYear, 10);
			txYear.setLayoutData(fd_txYear);
			txYear.setVisible(false);
			// Holds at most four characters, and the verify listener admits only digits, so the
			// parse in selectButton sees 0 to 9999; an empty field is caught by Preview before the
			// parse.
			txYear.setTextLimit(4);
			
//			Other Seasonal Pattern
			btEnum1 = new Button(tab,SWT.RADIO);
			FormData fd_btEnum1 = new FormData();
			fd_btEnum1.top = new FormAttachment(cbPat, 15);
			fd_btEnum1.left = new FormAttachment(0,10);
			btEnum1.setLayoutData(fd_btEnum1);
			btEnum1.setText("Enumeration 1st level");
			btEnum1.setVisible(false);
			
			btEnum2 = new Button(tab,SWT.RADIO);
			FormData fd_btEnum2 = new FormData();
			fd_btEnum2.top = new FormAttachment(cbPat, 40);
			fd_btEnum2.left = new FormAttachment(0,10);
			btEnum2.setLayoutData(fd_btEnum2);
			btEnum2.setText("Enumeration 2nd level");
			btEnum2.setVisible(false);
			
			txEnum1 = new Text(tab,SWT.BORDER);
			FormData fd_txEnum1 = new FormData();
			fd_txEnum1.top = new FormAttachment(cbPat, 13);
			fd_txEnum1.left = new FormAttachment(btEnum1, 10);
			txEnum1.setLayoutData(fd_txEnum1);
			txEnum1.setVisible(false);
			// Enumeration fields start disabled and are enabled only by their radio.
			txEnum1.setEnabled(false);
			
			txEnum2 = new Text(tab,SWT.BORDER);
			FormData fd_txEnum2 = new FormData();
			fd_txEnum2.top = new FormAttachment(cbPat, 38);
			fd_txEnum2.left = new FormAttachment(txEnum1, 0, SWT.LEFT);
			txEnum2.setLayoutData(fd_txEnum2);
			txEnum2.setVisible(false);
			txEnum2.setEnabled(false);
			
//			Listeners
			btFreCode.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only one of cbFreq and spIssue is editable at a time, matching the radio
					// choice.
					cbFreq.setEnabled(true);
					spIssue.setEnabled(false);
				}
			});
			
			btFreIssue.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbFreq.setEnabled(false);
					spIssue.setEnabled(true);
				}
			});
			
			tab.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Index 2 is the Combined tab, where the Combine box is checked and locked.
					// Switching to any other tab unchecks and unlocks it, which drops any earlier
					// choice the user made there.
					if (tab.getSelectionIndex() == 2){
						btComb.setSelection(true);
						btComb.setEnabled(false);
					}else {
						btComb.setSelection(false);
						btComb.setEnabled(true);
					}
				}
			});
			
			cbPat.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					btPrev.setEnabled(false);
					// The local mode shadows the field. hide() must run first because it reads the
					// field to hide the old type's controls; mode(int) then shows the new ones and
					// stores the index.
					int mode = cbPat.getSelectionIndex();
					hide();
					mode(mode);
					// Daily (0) and weekly (1) need an option radio first, so Preview stays off
					// until a radio listener enables it; the other types can preview at once.
					if (mode == 0 || mode == 1){
						
					}else{
						btPrev.setEnabled(true);
					}
				}						
			});

			btAdd.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Splits the preview code into columns. For the code abc the row gets a, b and
					// abc; for aeb it gets a, eb and aeb. The code needs at least two characters,
					// and three when the second is e.
					String yCode = txPrev.getText();
					TableItem ti = new TableItem(table, SWT.NONE);
					// The row number is read after the new item exists, so the first row gets 1;
					// Delete does not renumber the rows after it.
					ti.setText(0,String.valueOf(table.getItemCount()));
					ti.setText(1,String.valueOf(yCode.charAt(0)));
					if (yCode.charAt(1) == 'e'){
						ti.setText(2,String.valueOf(yCode.charAt(1)) + String.valueOf(yCode.charAt(2)));
					}else 
						ti.setText(2,String.valueOf(yCode.charAt(1)));
					ti.setText(3,yCode);
					// Returns to the state before any preview: text cleared, appending off,
					// pattern type selectable again, Add disabled.
					txPrev.setText("");
					selected = false;
					cbPat.setEnabled(true);
					btAdd.setEnabled(false);
					// Re-enables the option radios; value controls that the preview left enabled
					// stay enabled.
					btnEnable();
				}				
			});
			
			btClear.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The same reset as after Add, without adding a row.
					txPrev.setText("");
					selected = false;
					cbPat.setEnabled(true);
					btAdd.setEnabled(false);
					btnEnable();
				}				
			});
			
			btPrev.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					int[] set = new int[3];
					int patMenu = cbPat.getSelectionIndex();
					// Returns without doing anything when the year field, or the text field of the
					// chosen enumeration radio, is empty, because selectButton would otherwise
					// parse an empty string.
					if ((patMenu == 4 && txYear.getText().length() == 0)
							|| (patMenu == 5 && btEnum1.getSelection() && txEnum1.getText().length() == 0)
							|| (patMenu == 5 && btEnum2.getSelection() && txEnum2.getText().length() == 0))
						return;
					// selectButton also sets menu, which patternCode reads below, so this call
					// must come first.
					set = selectButton(cbPat.getSelectionIndex());
					String[] code = new String[2];
					String symbol = ",";
					if (btComb.getSelection()){
						symbol = "/";
					}
					// Both parts of code are used only on the first preview; later previews append
					// only editor.getLastCode, which reflects the patternCode call just made.
					code = editor.patternCode(tab.getSelectionIndex(), cbPat.getSelectionIndex(), set,menu);
					if (!selected){
						// The first preview shows both parts plus the last code, for example X.
						// Later previews append the separator and the new last code, giving X,Y,
						// or X/Y when Combine is checked.
						String yCode = code[0]+code[1]+editor.getLastCode();
						txPrev.setText(yCode);
					}else if (selected){
						txPrev.setText(txPrev.getText()+symbol+editor.getLastCode());
					}
					selected = true;
					// cbDisable and then selected() lock every radio and re-enable only the value
					// controls of the option just used, so further previews use the same option;
					// cbPat stays locked until Add or Clear.
					cbDisable();
					selected();
					cbPat.setEnabled(false);
					btAdd.setEnabled(true);
				}
			});
			
			item.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// getSelectionIndex returns -1 when no row is selected, and Delete then does
					// nothing.
					if (table.getSelectionIndex() != -1)
						table.remove(table.getSelectionIndex());
				}
			});
			
			btDay1.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {					
						// Each option radio first disables all value controls, then enables its
						// own controls and allows Preview.
						cbDisable();
						cbDay1.setEnabled(true);	
						btPrev.setEnabled(true);
				}					
			});
			
			btDay2.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbDay2.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});
			
			btDay3.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbDay3m.setEnabled(true);
					cbDay3d.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});			

			btWeek1.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbWeek1.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});
			
			btWeek2.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbWeek2m.setEnabled(true);
					cbWeek2w.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});
			
			btWeek3.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbWeek3w.setEnabled(true);
					cbWeek3d.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});
			
			btWeek4.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					cbWeek4m.setEnabled(true);
					cbWeek4w.setEnabled(true);
					cbWeek4d.setEnabled(true);
					btPrev.setEnabled(true);
				}					
			});	
			
			btEnum1.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The enumeration radios enable only their text field; Preview is already
					// enabled because pattern type 5 enabled it when it was picked.
					cbDisable();
					txEnum1.setEnabled(true);
				}					
			});
			
			btEnum2.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cbDisable();
					txEnum2.setEnabled(true);
				}					
			});
			
			cbDay3m.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {				
					// Position 2 in the month list gets the 29-day list, positions 4, 6, 9 and 11
					// get the 30-day list, and all others get the 31-day list. Picking the fourth
					// entry gives index 3, and 3 + 1 = 4, so 30 days. The day resets to the first
					// entry each time.
					if (cbDay3m.getSelectionIndex()+1 == 2){
						cbDay3d.setItems(PatternList.dateList29);
						cbDay3d.select(0);
					}else if (cbDay3m.getSelectionIndex()+1 == 4 || cbDay3m.getSelectionIndex()+1 == 6 ||
							cbDay3m.getSelectionIndex()+1 == 9 || cbDay3m.getSelectionIndex()+1 == 11)
					{
						cbDay3d.setItems(PatternList.dateList30);
						cbDay3d.select(0);
					}else {
						cbDay3d.setItems(PatternList.dateList31);
						cbDay3d.select(0);
					}
				}					
			});	
			
			txYear.addVerifyListener(new VerifyListener(){

				public void verifyText(VerifyEvent e) {
					// Checks the string that StringOperator.getTextVerify builds from the current
					// text and the event; the edit goes through only if that string is all digits
					// or empty, so clearing the field is still allowed.
					String text = StringOperator.getTextVerify(txYear.getText(), e);
					if (text.matches("\\d+") || text.length() == 0)
						e.doit = true;
					else
						e.doit = false;
				}
				
			});
			
			txEnum1.addVerifyListener(new VerifyListener(){

				public void verifyText(VerifyEvent e) {
					// The same digits-only rule as the year field, but with no length limit.
					String text = StringOperator.getTextVerify(txEnum1.getText(), e);
					if (text.matches("\\d+") || text.length() == 0)
						e.doit = true;
					else
						e.doit = false;
				}
				
			});
			
			txEnum2.addVerifyListener(new VerifyListener(){

				public void verifyText(VerifyEvent e) {
					String text = StringOperator.getTextVerify(txEnum2.getText(), e);
					if (text.matches("\\d+") || text.length() == 0)
						e.doit = true;
					else
						e.doit = false;
				}
				
			});
	}
	
	/**
	 * Called after cbDisable once a preview is shown. It locks every option radio, then re-enables
	 * the value controls of the option recorded in menu, matched against the current pattern type.
	 */
	public void selected(){

		btDay1.setEnabled(false);
		btDay2.setEnabled(false);
		btDay3.setEnabled(false);
		btWeek1.setEnabled(false);
		btWeek2.setEnabled(false);
		btWeek3.setEnabled(false);
		btWeek4.setEnabled(false);
		btEnum1.setEnabled(false);
		btEnum2.setEnabled(false);
		
		int lastMode = getMode();
		// mode still names the type that was previewed, because cbPat is locked after a preview.
		// Types 2, 3 and 4 need nothing here, since cbDisable never disables cbMonth, cbSeason or
		// txYear.
		if (lastMode == 0){
			if (menu == 1){
				cbDay1.setEnabled(true);
			}
			else if (menu == 2){
				cbDay2.setEnabled(true);
			}
			else if (menu == 3){
				cbDay3m.setEnabled(true);
				cbDay3d.setEnabled(true);
			}
		}
		else if (lastMode == 1){
			if (menu == 4){
				cbWeek1.setEnabled(true);
			}
			else if (menu == 5){
				cbWeek2m.setEnabled(true);
				cbWeek2w.setEnabled(true);
			}
			else if (menu == 6){
				cbWeek3w.setEnabled(true);
				cbWeek3d.setEnabled(true);
			}
			else if (menu == 7){
				cbWeek4m.setEnabled(true);
				cbWeek4w.setEnabled(true);
				cbWeek4d.setEnabled(true);
			}
		}
		else if (lastMode == 5){
			if (menu == 8){
				txEnum1.setEnabled(true);
			}
			else if (menu == 9){
				txEnum2.setEnabled(true);
			}
		}
	}
	
	/**
	 * Undoes the radio locking done by selected(); value controls are not touched.
	 */
	public void btnEnable(){
		btDay1.setEnabled(true);
		btDay2.setEnabled(true);
		btDay3.setEnabled(true);
		btWeek1.setEnabled(true);
		btWeek2.setEnabled(true);
		btWeek3.setEnabled(true);
		btWeek4.setEnabled(true);
		btEnum1.setEnabled(true);
		btEnum2.setEnabled(true);
	}
	
	/**
	 * Disables every radio-driven value control; cbMonth, cbSeason and txYear keep their state.
	 */
	public void cbDisable(){
		cbDay1.setEnabled(false);
		cbDay2.setEnabled(false);
		cbDay3m.setEnabled(false);
		cbDay3d.setEnabled(false);
		cbWeek1.setEnabled(false);
		cbWeek2m.setEnabled(false);
		cbWeek2w.setEnabled(false);
		cbWeek3w.setEnabled(false);
		cbWeek3d.setEnabled(false);
		cbWeek4m.setEnabled(false);
		cbWeek4w.setEnabled(false);
		cbWeek4d.setEnabled(false);
		txEnum1.setEnabled(false);
		txEnum2.setEnabled(false);
	}
	
	/**
	 * Hides the controls of the type stored in mode, so it must run before mode(int) replaces that
	 * value. An index outside 0 to 5 hides nothing.
	 */
	public void hide(){
		int lastMode = getMode();
		if (lastMode == 0){
			btDay1.setVisible(false);							
			btDay2.setVisible(false);					
			btDay3.setVisible(false);
			cbDay1.setVisible(false);
			cbDay2.setVisible(false);	
			cbDay3m.setVisible(false);
			cbDay3d.setVisible(false);
		}
		else if (lastMode == 1){
			btWeek1.setVisible(false);
			btWeek2.setVisible(false);	
			btWeek3.setVisible(false);
			btWeek4.setVisible(false);
			cbWeek1.setVisible(false);
			cbWeek2m.setVisible(false);
			cbWeek2w.setVisible(false);
			cbWeek3w.setVisible(false);
			cbWeek3d.setVisible(false);
			cbWeek4m.setVisible(false);
			cbWeek4w.setVisible(false);
			cbWeek4d.setVisible(false);
		}
		else if (lastMode == 2){
			lbMonth.setVisible(false);
			cbMonth.setVisible(false);
		}
		else if (lastMode == 3){
			lbSeason.setVisible(false);
			cbSeason.setVisible(false);
		}
		else if (lastMode == 4){
			lbYear.setVisible(false);
			txYear.setVisible(false);
		}
		else if (lastMode == 5){
			btEnum1.setVisible(false);
			btEnum2.setVisible(false);
			txEnum1.setVisible(false);
			txEnum2.setVisible(false);
		}
	}
	
	/**
	 * Stores the index, then shows that type's controls without enabling the value combos, which
	 * wait for a radio. An index outside 0 to 5 is stored but shows nothing.
	 */
	public void mode(int select){
		setMode(select);
		if (select == 0){
			btDay1.setVisible(true);							
			btDay2.setVisible(true);					
			btDay3.setVisible(true);
			cbDay1.setVisible(true);
			cbDay2.setVisible(true);	
			cbDay3m.setVisible(true);
			cbDay3d.setVisible(true);
		}
		else if (select == 1){
			btWeek1.setVisible(true);
			btWeek2.setVisible(true);	
			btWeek3.setVisible(true);
			btWeek4.setVisible(true);
			cbWeek1.setVisible(true);
			cbWeek2m.setVisible(true);
			cbWeek2w.setVisible(true);
			cbWeek3w.setVisible(true);
			cbWeek3d.setVisible(true);
			cbWeek4m.setVisible(true);
			cbWeek4w.setVisible(true);
			cbWeek4d.setVisible(true);
		}
		else if (select == 2){
			lbMonth.setVisible(true);
			cbMonth.setVisible(true);
		}
		else if (select == 3){
			lbSeason.setVisible(true);
			cbSeason.setVisible(true);
		}
		else if (select == 4){
			lbYear.setVisible(true);
			txYear.setVisible(true);
		}
		else if (select == 5){
			btEnum1.setVisible(true);
			btEnum2.setVisible(true);
			txEnum1.setVisible(true);
			txEnum2.setVisible(true);
		}
	}
	
	/**
	 * Reads the chosen option into a three-slot array, holding combo indexes or a number parsed
	 * from the year or enumeration field, and records the option in menu. Unused slots stay 0. If
	 * no radio is selected for types 0, 1 or 5, the array is all zero and menu keeps its old
	 * value. For example, week/day with the third week and second day gives {2, 1, 0} and menu 6.
	 */
	public int[] selectButton(int patMenu){
		int[] set = new int[3];
		if (patMenu == 0){
			if (btDay1.getSelection()){				
				set[0] = cbDay1.getSelectionIndex();
				menu = 1;
			}
			else if (btDay2.getSelection()){
				set[0] = cbDay2.getSelectionIndex();
				menu = 2;
			}
			else if (btDay3.getSelection()){
				set[0] = cbDay3m.getSelectionIndex();
				set[1] = cbDay3d.getSelectionIndex();
				menu = 3;
			}
		}
		else if (patMenu == 1){
			if (btWeek1.getSelection()){
				set[0] = cbWeek1.getSelectionIndex();
				menu = 4;
			}
			else if (btWeek2.getSelection()){
				set[0] = cbWeek2m.getSelectionIndex();
				set[1] = cbWeek2w.getSelectionIndex();
				menu = 5;
			}
			else if (btWeek3.getSelection()){
				set[0] = cbWeek3w.getSelectionIndex();
				set[1] = cbWeek3d.getSelectionIndex();
				menu = 6;
			}
			else if (btWeek4.getSelection()){
				set[0] = cbWeek4m.getSelectionIndex();
				set[1] = cbWeek4w.getSelectionIndex();
				set[2] = cbWeek4d.getSelectionIndex();
				menu = 7;
			}
		}
		else if (patMenu == 2){
			set[0] = cbMonth.getSelectionIndex();
		}
		else if (patMenu == 3){
			set[0] = cbSeason.getSelectionIndex();
		}
		else if (patMenu == 4){
			// txYear must be non-empty here; the Preview listener checks this before calling, and
			// the verify listener keeps the field to digits.
			set[0] = Integer.parseInt(txYear.getText());
		}
		else if (patMenu == 5){
			if (btEnum1.getSelection()){
				set[0] = Integer.parseInt(txEnum1.getText());
				menu = 8;
			}
			else if (btEnum2.getSelection()){
				set[0] = Integer.parseInt(txEnum2.getText());
				menu = 9;
			}
		}
		return set;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Returns the rows from Table.getItems in display order, including each row's number, codes
	 * and full code.
	 */
	public TableItem[] getTableItem(){
		TableItem[] it = table.getItems();		
		return it;
	}

	/**
	 * Resets caption texts, piece counts, spinner values and the code table. Display check boxes,
	 * combos and the pattern area keep their current state.
	 */
	public void clearInfo() {
		
		eCap1.setText("");
		eCap2.setText("");
		eCap3.setText("");
		eCap4.setText("");
		ePie2.setSelection(0);
		ePie3.setSelection(0);
		ePie4.setSelection(0);

		eCapAl1.setText("");
		eCapAl2.setText("");
		ePieAl2.setSelection(0);
		cCap1.setText("");
		cCap2.setText("");
		cCap3.setText("");
		
		// Spinners go back to the start values set in createContents.
		spIssue.setSelection(1);
		spShift.setSelection(0);
		spBind.setSelection(1);
		spDelay.setSelection(1);

		table.removeAll();
		
	}
}
