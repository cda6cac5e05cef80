/*
 * Shows an SWT help dialog with four lookup tabs: MARC tag, location, country and language. Each
 * tab runs a DbHelpVerify query from its Search button or from Enter in its text field. The
 * location, country and language searches then pass a one-letter kind ("l", "c" or "g") and the
 * typed code to MarcHelpLogic.writeTable, and show a not-found message when the query returns
 * nothing. The MARC tab goes through setTag, which fills the description box and a browser pane.
 * createContents must run before any search, because it builds every widget and sets the static
 * messages bundle that the handlers read.
 */
package com.lm.common.help;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldCodeRecord;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Builds its widgets directly into the shell given to the constructor instead of creating a child
 * shell. open then shows that shell and pumps events until it is disposed.
 */
public class HelpOnline extends Dialog {
	private Browser broDetail;
	private CTabItem tabTagDetail;
	private CTabFolder tabDetail;
	private Combo typeCombo;
	private Text txtLocation;
	private Label lblLocation;
	/**
	 * These three tables are public and static, so each createContents call replaces them. A
	 * second dialog therefore takes over the references held for an earlier one.
	 */
	public static Table tableCountry;
	public static Table tablelanguage;
	public static  Table tableLocation;
	private Text txtCountry;
	private Label lblCodeCountry;

	protected Object result;
	protected Shell shell;
	private Label lblDescription;
	private Text txtDescription;
	private Text txtTag;
	private Label lblTag;
	private Text txtlanguage;
	private Label lblLanguage;
	private Text txtlocation;
	private CTabItem tabLanguage;
	private CTabItem tabCountry;
	private CTabItem tabLocation;
	private CTabItem tabMarc;
private CTabFolder tabMain;
	/**
	 * MARC_TAG, LOCID, COUNTRY and LANG are the rfName keys that the three- and four-argument
	 * constructors compare with equals. An unmatched value leaves the tab folder on its default
	 * selection.
	 */
	public static String MARC_TAG = "MARC_TAG";
	public static String LOCID = "LOCID";
	public static String COUNTRY = "COUNTRY";
	public static String LANG = "LANG";
	/**
	 * This bundle is read only when a location, country or language search finds nothing.
	 * createContents assigns it the help bundle of MarcHelpLogic, which the labels come from.
	 */
	public static ResourceBundle messages;

	/**
	 * The list is emptied and handed to each SelectLocation call, and its size afterwards is read
	 * as the number of hits. An empty list triggers the not-found message.
	 */
	private ArrayList dataDisplay = new ArrayList<>();
	/**
	 * Stays null until a country or language search runs. After that it holds the last result
	 * array, and only its length is read, to decide whether to show the not-found message.
	 */
	private RecFieldCodeRecord[] myRecFieldCode = null;
	/**
	 * Create the dialog.
	 * 
	 * @param newShell
	 * @param style
	 */
	public HelpOnline(Shell newShell, int style) {
		// The style goes only to the Dialog superclass; the widgets are created in newShell
		// itself.
		super(newShell, style);
		shell = newShell;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param newShell
	 */
	public HelpOnline(Shell newShell) {
		// Delegates with SWT.CLOSE | SWT.MIN as the default style. Contents are not built here;
		// open builds them on first use.
		this(newShell, SWT.CLOSE | SWT.MIN);
		shell = newShell;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// tabMain is null only when no constructor has built the contents yet, as after the one-
		// and two-argument constructors. This check stops open from adding a second set of widgets
		// to the shell.
		if (tabMain == null) {
			createContents();
		}
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// This is the standard SWT blocking loop. It returns only after the shell is disposed, for
		// example by the Close button's handler, and then gives back the result field.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}		
		return result;
	}

	/**
	 * Create the dialog and select the tab for the given record field.
	 */
	public HelpOnline(Shell newShell, int style, String rfName) {
		// Contents are built at once, so a later open call skips createContents. rfName must not
		// be null, because equals is called on it.
		super(newShell, style);
		shell = newShell;
		createContents();
		// The indices follow the order in which createContents adds the tabs: Marc 0, Location 1,
		// Country 2, Language 3.
		if (rfName.equals(MARC_TAG)) {
			tabMain.setSelection(0);
		} else if (rfName.equals(LOCID)) {
			tabMain.setSelection(1);
		} else if (rfName.equals(COUNTRY)) {
			tabMain.setSelection(2);
		} else if (rfName.equals(LANG)) {
			tabMain.setSelection(3);
		}
		
	}	
	/**
	 * Builds the dialog and immediately runs the search for rfCode in the tab chosen by rfName. A
	 * caller can then open the dialog already showing results. rfName must not be null.
	 */
	public HelpOnline(Shell newShell, int style, String rfName,String rfCode) {
		super(newShell, style);
		shell = newShell;
		createContents();

		// Both queries run before the branch, whatever tab is chosen. The location branch reads
		// dataDisplay's size, and the country and language branches read myRecFieldCode's length.
		dataDisplay.clear();
		DbHelpVerify.SelectLocation(rfCode, dataDisplay);
		myRecFieldCode = DbHelpVerify.selectLanguage(rfCode);

		if (rfName.equals(MARC_TAG)) {
			tabMain.setSelection(0);
			txtTag.setText(rfCode);
			// typeCombo was just set to its first item, "Bibliographic", so this lookup uses
			// record type "b".
			setTag();
		} else if (rfName.equals(LOCID)) {
			tabMain.setSelection(1);
			txtLocation.setText(rfCode);
			MarcHelpLogic.writeTable("l",  rfCode);
			// messages was assigned by createContents above, so the not-found text can be read
			// here.
			if (dataDisplay.size() == 0) {
				Messenger.info(shell, "common.help",
						messages.getString("messageSearch"));
			}
		} else if (rfName.equals(COUNTRY)) {
			tabMain.setSelection(2);
			txtCountry.setText(rfCode);
			MarcHelpLogic.writeTable("c",  rfCode);
			if (myRecFieldCode.length == 0) {
				Messenger.info(shell, "common.help",
						messages.getString("messageSearch"));
			}
		} else if (rfName.equals(LANG)) {
			tabMain.setSelection(3);
			txtlanguage.setText(rfCode);
			MarcHelpLogic.writeTable("g",  rfCode);
			if (myRecFieldCode.length == 0) {
				Messenger.info(shell, "common.help",
						messages.getString("messageSearch"));
			}
		}
		
	}
	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// setEnvironment is called before any label text is read from MarcHelpLogic.messages.
		// Copying the bundle into the static field lets the handlers and constructors read it.
		MarcHelpLogic.setEnvironment();
		messages = MarcHelpLogic.messages;

		shell.setLayout(new FormLayout());
		shell.setSize(625, 510);
		shell.setLocation(200, 200);
		shell.setText("Help - Library Management Application");
		shell.setBackground(Config.getTheme().getBgBase());

	    // The main folder is inset 15 px from the top, left and right. Its bottom sits 44 px above
	    // the shell's bottom edge, which leaves a band for the Close button (anchored between 39
	    // and 15 px from the bottom).
	    tabMain = new CTabFolder(shell, SWT.BORDER | SWT.FLAT);
		tabMain.setBackground(Config.getTheme().getBgBase());
		tabMain.setSimple(false);
		ConfigGui.setCTabFolderOption(tabMain, 0);

	    tabMain.setFont(Config.getTheme().getFontText());
	    FormData frm_tabMain = new FormData();
	    frm_tabMain.bottom = new FormAttachment(100, -44);
	    frm_tabMain.top = new FormAttachment(0, 15);
	    frm_tabMain.right = new FormAttachment(100, -15);
	    frm_tabMain.left = new FormAttachment(0, 15);
	    tabMain.setLayoutData(frm_tabMain);

    	//Begin Marc
	    tabMarc = new CTabItem(tabMain, SWT.NONE);
		tabMarc.setToolTipText(MarcHelpLogic.messages.getString("Marc"));
		tabMarc.setText(MarcHelpLogic.messages.getString("Marc"));

		Composite compositeMarc = new Composite(tabMain, SWT.NONE);
		compositeMarc.setBackground(Config.getTheme().getBgBase());
		FormData frmDataSearch = new FormData();
		frmDataSearch.bottom = new FormAttachment(0, 0);
		frmDataSearch.top = new FormAttachment(0, 3);
		frmDataSearch.right = new FormAttachment(100, -7);
		frmDataSearch.left = new FormAttachment(0, 5);
		compositeMarc.setLayoutData(frmDataSearch);
		compositeMarc.setLayout(new FormLayout());
		// setControl ties this composite to the tab, so it is shown only while the Marc tab is
		// selected.
		tabMarc.setControl(compositeMarc);
		
		lblTag = new Label(compositeMarc, SWT.NONE);
		lblTag.setBackground(Config.getTheme().getBgBase());
		lblTag.setFont(Config.getTheme().getFontText());
		FormData formData_MarclblTag = new FormData();
		formData_MarclblTag.bottom = new FormAttachment(0, 39);
		formData_MarclblTag.top = new FormAttachment(0, 15);
		formData_MarclblTag.right = new FormAttachment(0, 70);
		formData_MarclblTag.left = new FormAttachment(0, 15);
		lblTag.setLayoutData(formData_MarclblTag);
		lblTag.setText(MarcHelpLogic.messages.getString("Tag"));

		txtTag = new Text(compositeMarc, SWT.BORDER);
		txtTag.setTabs(1);
		FormData formData_MarctxtTag = new FormData();
		formData_MarctxtTag.top = new FormAttachment(0,15);
		formData_MarctxtTag.bottom = new FormAttachment(0, 39);
	    formData_MarctxtTag.right = new FormAttachment(0, 175);
	    formData_MarctxtTag.left = new FormAttachment(0, 90);
	    txtTag.setLayoutData(formData_MarctxtTag);
	    txtTag.setFont(Config.getTheme().getFontText());
		// VerifyInteger accepts only digits and control keys, and the three-character limit caps
		// input at tags such as "245".
		txtTag.addVerifyListener(new VerifyInteger());
		txtTag.setTextLimit(3);

		txtDescription = new Text(compositeMarc, SWT.V_SCROLL | SWT.MULTI
				| SWT.WRAP);
		 FormData formData_MarctxtDesc = new FormData();
		 formData_MarctxtDesc.top = new FormAttachment(0, 44);
		  formData_MarctxtDesc.left = new FormAttachment(0, 90);
		   formData_MarctxtDesc.right = new FormAttachment(100, -15);
		    formData_MarctxtDesc.bottom = new FormAttachment(0, 92);
		    txtDescription.setLayoutData(formData_MarctxtDesc);
		txtDescription.setFont(Config.getTheme().getFontText());
		txtDescription.setBackground(Config.getTheme().getBgBase());

		lblDescription = new Label(compositeMarc, SWT.NONE);
		lblDescription.setBackground(Config.getTheme().getBgBase());
		lblDescription.setFont(Config.getTheme().getFontText());
		FormData formData_MarclblDescription = new FormData();
		formData_MarclblDescription.top = new FormAttachment(0, 44);
		formData_MarclblDescription.left = new FormAttachment(0, 15);
		formData_MarclblDescription.bottom = new FormAttachment(0, 68);
		formData_MarclblDescription.right = new FormAttachment(0, 85);
		lblDescription.setLayoutData(formData_MarclblDescription);
		lblDescription.setText(MarcHelpLogic.messages.getString("Explanation"));

		Button btnSearch = new Button(compositeMarc, SWT.FLAT);
		btnSearch.setBackground(Config.getTheme().getBgBase());
		btnSearch.setFont(Config.getTheme().getFontBold());
		FormData formData_MarcbtnSearch = new FormData();
		formData_MarcbtnSearch.left = new FormAttachment(0, 400);
		// The button is attached to txtTag's top edge with offsets 0 and 24, so it matches the
		// text field's 15–39 px band exactly.
		formData_MarcbtnSearch.bottom = new FormAttachment(txtTag, 24, SWT.TOP);
		formData_MarcbtnSearch.top = new FormAttachment(txtTag, 0, SWT.TOP);
		formData_MarcbtnSearch.right = new FormAttachment(0, 490);
		btnSearch.setLayoutData(formData_MarcbtnSearch);
		btnSearch.setText("&Search");

		// Location
	    tabLocation = new CTabItem(tabMain, SWT.NONE);
		tabLocation.setToolTipText(MarcHelpLogic.messages.getString("Location"));
		tabLocation.setText(MarcHelpLogic.messages.getString("Location"));

		Composite compLocation = new Composite(tabMain, SWT.NONE);
		FormData frm_compLocation = new FormData();
		frm_compLocation.bottom = new FormAttachment(0, 0);
		frm_compLocation.top = new FormAttachment(0, 3);
		frm_compLocation.right = new FormAttachment(100, -7);
		frm_compLocation.left = new FormAttachment(0, 5);
		compLocation.setLayoutData(frm_compLocation);
		compLocation.setLayout(new FormLayout());
		compLocation.setBackground(Config.getTheme().getBgBase());
		tabLocation.setControl(compLocation);

		lblLocation = new Label(compLocation, SWT.NONE);
		FormData frm_lblLocation = new FormData();
		frm_lblLocation.bottom = new FormAttachment(0, 39);
		frm_lblLocation.top = new FormAttachment(0, 15);
		frm_lblLocation.right = new FormAttachment(0, 75);
		frm_lblLocation.left = new FormAttachment(0, 15);
		lblLocation.setLayoutData(frm_lblLocation);
		lblLocation.setFont(Config.getTheme().getFontText());
		lblLocation.setBackground(Config.getTheme().getBgBase());
		lblLocation.setText(MarcHelpLogic.messages.getString("Code"));

		txtLocation = new Text(compLocation, SWT.BORDER);
		  FormData frm_txtLocation = new FormData();
		  frm_txtLocation.bottom = new FormAttachment(0, 39);
		  frm_txtLocation.top = new FormAttachment(0, 15);
		  frm_txtLocation.right = new FormAttachment(0, 160);
		  frm_txtLocation.left = new FormAttachment(0, 80);
		  txtLocation.setLayoutData(frm_txtLocation);
		txtLocation.setFont(Config.getTheme().getFontText());

		Button btnSearcLocation = new Button(compLocation, SWT.FLAT);
		FormData frm_btnSearchLocation = new FormData();
		frm_btnSearchLocation.bottom = new FormAttachment(0, 39);
		frm_btnSearchLocation.top = new FormAttachment(0, 15);
		frm_btnSearchLocation.right = new FormAttachment(0, 255);
		frm_btnSearchLocation.left = new FormAttachment(0, 165);
		btnSearcLocation.setLayoutData(frm_btnSearchLocation);
		btnSearcLocation.setFont(Config.getTheme().getFontBold());
		btnSearcLocation.setText("&Search");

		// Results go into a two-column table: a 130 px centered code column and a 400 px
		// description column. The table fills the tab below the search row, from y=50 down to 14
		// px above the bottom edge.
		tableLocation = new Table(compLocation, SWT.BORDER);
		FormData frm_tableLocation = new FormData();
		frm_tableLocation.bottom = new FormAttachment(100, -14);
		frm_tableLocation.top = new FormAttachment(0, 50);
		frm_tableLocation.right = new FormAttachment(100, -15);
		frm_tableLocation.left = new FormAttachment(0, 15);
		tableLocation.setLayoutData(frm_tableLocation);
		tableLocation.setFont(Config.getTheme().getFontText());
		tableLocation.setLinesVisible(true);
		tableLocation.setHeaderVisible(true);

		TableColumn locLocIdColumn = new TableColumn(tableLocation, SWT.CENTER);
		locLocIdColumn.setWidth(130);
		locLocIdColumn.setText(MarcHelpLogic.messages.getString("Code"));
		TableColumn locLocNameColumn = new TableColumn(tableLocation,
				SWT.NONE);
		locLocNameColumn.setWidth(400);
		locLocNameColumn.setText(MarcHelpLogic.messages
				.getString("Description"));

		// country
		tabCountry = new CTabItem(tabMain, SWT.NONE);
		tabCountry.setToolTipText(MarcHelpLogic.messages.getString("Country"));
		tabCountry.setText(MarcHelpLogic.messages.getString("Country"));

		Composite compCountry = new Composite(tabMain, SWT.NONE);
		FormData frm_compCountry = new FormData();
		  frm_compCountry.bottom = new FormAttachment(0, 0);
		  frm_compCountry.top = new FormAttachment(0, 3);
		  frm_compCountry.right = new FormAttachment(100, -7);
		  frm_compCountry.left = new FormAttachment(0, 5);
		  compCountry.setLayoutData(frm_compCountry);
		compCountry.setLayout(new FormLayout());
		compCountry.setBackground(Config.getTheme().getBgBase());
		tabCountry.setControl(compCountry);

		lblCodeCountry = new Label(compCountry, SWT.NONE);
		FormData frm_lblCodeCountry = new FormData();
		  frm_lblCodeCountry.bottom = new FormAttachment(0, 39);
		  frm_lblCodeCountry.top = new FormAttachment(0, 15);
		  frm_lblCodeCountry.right = new FormAttachment(0, 75);
		  frm_lblCodeCountry.left = new FormAttachment(0, 15);
		  lblCodeCountry.setLayoutData(frm_lblCodeCountry);
		  lblCodeCountry.setFont(Config.getTheme().getFontText());
		  lblCodeCountry.setBackground(Config.getTheme().getBgBase());
		  lblCodeCountry.setText(MarcHelpLogic.messages.getString("Code"));

		txtCountry = new Text(compCountry, SWT.BORDER);
		FormData frm_txtCountry = new FormData();
		  frm_txtCountry.bottom = new FormAttachment(0, 39);
		  frm_txtCountry.top = new FormAttachment(0, 15);
		  frm_txtCountry.right = new FormAttachment(0, 160);
		  frm_txtCountry.left = new FormAttachment(0, 80);
		  txtCountry.setLayoutData(frm_txtCountry);
		txtCountry.setFont(Config.getTheme().getFontText());

		Button btnSearchCountry = new Button(compCountry, SWT.FLAT);
		FormData frm_btnSearchCountry = new FormData();
		  frm_btnSearchCountry.bottom = new FormAttachment(0, 39);
		  frm_btnSearchCountry.top = new FormAttachment(0, 15);
		  frm_btnSearchCountry.right = new FormAttachment(0, 255);
		  frm_btnSearchCountry.left = new FormAttachment(0, 165);
		  btnSearchCountry.setLayoutData(frm_btnSearchCountry);
		btnSearchCountry.setFont(Config.getTheme().getFontBold());
		btnSearchCountry.setText("&Search");

		tableCountry = new Table(compCountry, SWT.BORDER);
		FormData frm_tableCountry = new FormData();
		frm_tableCountry.bottom = new FormAttachment(100, -14);
		frm_tableCountry.top = new FormAttachment(0, 50);
		frm_tableCountry.right = new FormAttachment(100, -15);
		frm_tableCountry.left = new FormAttachment(0, 15);
		  tableCountry.setLayoutData(frm_tableCountry);
		tableCountry.setFont(Config.getTheme().getFontText());
		tableCountry.setLinesVisible(true);
		tableCountry.setHeaderVisible(true);

		TableColumn countryLocIdColumn = new TableColumn(tableCountry,
				SWT.CENTER);
		countryLocIdColumn.setWidth(130);
		countryLocIdColumn.setText(MarcHelpLogic.messages.getString("Code"));
		TableColumn countryLocNameColumn = new TableColumn(tableCountry,
				SWT.NONE);
		countryLocNameColumn.setWidth(400);
		countryLocNameColumn.setText(MarcHelpLogic.messages
				.getString("Description"));

		// language
	    tabLanguage = new CTabItem(tabMain, SWT.NONE);
		tabLanguage
				.setToolTipText(MarcHelpLogic.messages.getString("Language"));
		tabLanguage.setText(MarcHelpLogic.messages.getString("Language"));

		Composite compositeLang = new Composite(tabMain, SWT.NONE);
		compositeLang.setBackground(Config.getTheme().getBgBase());
		compositeLang.setLayout(new FormLayout());
		  
		  FormData frm_compositeLang = new FormData();
		  frm_compositeLang.bottom = new FormAttachment(0, 0);
		  frm_compositeLang.top = new FormAttachment(0, 3);
		  frm_compositeLang.right = new FormAttachment(100, -7);
		  frm_compositeLang.left = new FormAttachment(0, 5);
		  compositeLang.setLayoutData(frm_compositeLang);
		  tabLanguage.setControl(compositeLang);

		lblLanguage = new Label(compositeLang, SWT.NONE);
		lblLanguage.setBackground(Config.getTheme().getBgBase());
		lblLanguage.setFont(Config.getTheme().getFontText());
		FormData formData_LangblbLanguage = new FormData();
		formData_LangblbLanguage.top = new FormAttachment(0, 15);
		formData_LangblbLanguage.bottom = new FormAttachment(0, 39);
		formData_LangblbLanguage.right = new FormAttachment(0, 75);
		formData_LangblbLanguage.left = new FormAttachment(0, 15);
		lblLanguage.setLayoutData(formData_LangblbLanguage);
		lblLanguage.setText(MarcHelpLogic.messages.getString("Code"));

		txtlanguage = new Text(compositeLang, SWT.BORDER);
		FormData formData_LangtxtLanguage = new FormData();
		formData_LangtxtLanguage.top = new FormAttachment(0, 15);
		formData_LangtxtLanguage.bottom = new FormAttachment(0, 39);
		formData_LangtxtLanguage.right = new FormAttachment(0, 160);
		formData_LangtxtLanguage.left = new FormAttachment(0, 80);
		txtlanguage.setLayoutData(formData_LangtxtLanguage);
		txtlanguage.setFont(Config.getTheme().getFontText());

		Button btnsearchLanguage = new Button(compositeLang, SWT.FLAT);
		btnsearchLanguage.setFont(Config.getTheme().getFontBold());
		FormData formData_LangbtnSearchLang = new FormData();
		formData_LangbtnSearchLang.top = new FormAttachment(0, 15);
		formData_LangbtnSearchLang.bottom = new FormAttachment(0, 39);
		formData_LangbtnSearchLang.right = new FormAttachment(0, 255);
		formData_LangbtnSearchLang.left = new FormAttachment(0, 165);
		btnsearchLanguage.setLayoutData(formData_LangbtnSearchLang);
		btnsearchLanguage.setText("&Search");

		tablelanguage = new Table(compositeLang, SWT.BORDER);
		// Only the language table takes the theme's table background; the location and country
		// tables keep the default.
		tablelanguage.setBackground(Config.getTheme().getBgTable());
		FormData formData_tableLang = new FormData();
		formData_tableLang.top = new FormAttachment(0, 50);
		formData_tableLang.left = new FormAttachment(0, 15);
		formData_tableLang.bottom = new FormAttachment(100, -14);
		formData_tableLang.right = new FormAttachment(100, -15);
		tablelanguage.setLayoutData(formData_tableLang);
		tablelanguage.setFont(Config.getTheme().getFontText());
		tablelanguage.setLinesVisible(true);
		tablelanguage.setHeaderVisible(true);

		TableColumn langLocIdColumn = new TableColumn(tablelanguage, SWT.CENTER);
		langLocIdColumn.setWidth(130);
		langLocIdColumn.setText(MarcHelpLogic.messages.getString("Code"));
		TableColumn langLocNameColumn = new TableColumn(tablelanguage, SWT.NONE);
		langLocNameColumn.setWidth(400);
		langLocNameColumn.setText(MarcHelpLogic.messages
				.getString("Description"));

		// Placed on the shell itself rather than in a tab, so it stays visible whatever tab is
		// selected. It runs from x=515 to 15 px from the right edge, inside the band the main
		// folder leaves free.
		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.setBackground(Config.getTheme().getBgBase());
		closeButton.setFont(Config.getTheme().getFontBold());
	    FormData frm_closeButton = new FormData();
	    frm_closeButton.bottom = new FormAttachment(100, -15);
	    frm_closeButton.right = new FormAttachment(100, -15);
	    frm_closeButton.top = new FormAttachment(100, -39);
	    frm_closeButton.left = new FormAttachment(0, 515);
	    closeButton.setLayoutData(frm_closeButton);
		closeButton.setText("&Close");

		// Attached to txtTag's right edge with a 5 px gap and to its top, so the record-type label
		// lines up with the tag field.
		Label lblRecordType = new Label(compositeMarc, SWT.NONE);
		lblRecordType.setFont(Config.getTheme().getFontText());
		lblRecordType.setBackground(Config.getTheme().getBgBase());
		 FormData frm_lblRecordType = new FormData();
		 frm_lblRecordType.bottom = new FormAttachment(txtTag, 24, SWT.TOP);
		 frm_lblRecordType.right = new FormAttachment(0, 260);
		 frm_lblRecordType.top = new FormAttachment(txtTag, 0, SWT.TOP);
		 frm_lblRecordType.left = new FormAttachment(txtTag, 5, SWT.RIGHT);
		 
		 lblRecordType.setLayoutData(frm_lblRecordType);
		lblRecordType.setText(MarcHelpLogic.messages.getString("RecordType"));

		// SWT.NONE makes the combo editable. setTag compares its text with these exact strings,
		// and any text other than "Bibliographic" or "Authority" maps to type "h".
		typeCombo = new Combo(compositeMarc, SWT.NONE);
		typeCombo.setFont(Config.getTheme().getFontText());
		FormData frm_typeCombo = new FormData();
		frm_typeCombo.right = new FormAttachment(0, 395);
		frm_typeCombo.bottom = new FormAttachment(lblRecordType, 24, SWT.TOP);
		frm_typeCombo.top = new FormAttachment(lblRecordType, 0, SWT.TOP);
		frm_typeCombo.left = new FormAttachment(0, 265);
		typeCombo.setLayoutData(frm_typeCombo);
		typeCombo.add("Bibliographic");
		typeCombo.add("Authority");
		typeCombo.add("Holding");
		typeCombo.select(0);
	
	    // The detail folder spans from lblDescription's left edge to txtDescription's right edge,
	    // and from y=100 to y=385 inside the Marc composite.
	    tabDetail = new CTabFolder(compositeMarc, SWT.BORDER | SWT.FLAT);
	    tabDetail.setFont(Config.getTheme().getFontText());
	    tabDetail.setBackground(Config.getTheme().getBgBase());
		ConfigGui.setCTabFolderOption(tabDetail, 1);
		FormData frm_tabDetail = new FormData();
		frm_tabDetail.bottom = new FormAttachment(0, 385);;
		frm_tabDetail.top = new FormAttachment(0, 100);
		frm_tabDetail.right = new FormAttachment(txtDescription, 0, SWT.RIGHT);
		frm_tabDetail.left = new FormAttachment(lblDescription, 0, SWT.LEFT);
		  tabDetail.setLayoutData(frm_tabDetail);
		tabDetail.setSimple(false);
	    
		tabTagDetail = new CTabItem(tabDetail, SWT.NONE);
		tabTagDetail.setText(MarcHelpLogic.messages.getString("Detail"));
		// Both selection calls target the single detail tab, so it is shown as soon as the folder
		// appears.
		tabDetail.setSelection(0);
		
		tabDetail.setSelection(tabTagDetail);

		// setTag fills this browser with setText, so the detail text is rendered as HTML.
		broDetail = new Browser(tabDetail, SWT.NONE);
		broDetail.setBackground(Config.getTheme().getBgTable());

		tabTagDetail.setControl(broDetail);


		// Disposing the shell ends the event loop in open.
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		// The list is cleared first because SelectLocation receives it as an output. Without the
		// clear, an earlier search's hits would remain and a search with no results could pass the
		// size check.
		btnSearcLocation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dataDisplay.clear();
				DbHelpVerify.SelectLocation(txtLocation.getText(), dataDisplay);
				MarcHelpLogic.writeTable("l",  txtLocation.getText());
				// dataDisplay is empty when SelectLocation added nothing, which triggers the
				// not-found message.
				if (dataDisplay.size() == 0) {
					Messenger.info(shell, "common.help",
							messages.getString("messageSearch"));
				}
			}
		});

		btnSearchCountry.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// The returned array replaces myRecFieldCode, and a zero-length array triggers the
				// not-found message.
				myRecFieldCode = DbHelpVerify.selectLanguage(txtCountry
						.getText());
				MarcHelpLogic.writeTable("c",  txtCountry.getText());
				if (myRecFieldCode.length == 0) {
					Messenger.info(shell, "common.help",
							messages.getString("messageSearch"));
				}

			}
		});

		btnsearchLanguage.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Same steps as Enter in txtlanguage: query, fill the table with kind "g", then
				// warn when the array is empty.
				myRecFieldCode = DbHelpVerify.selectLanguage(txtlanguage
						.getText());
				MarcHelpLogic.writeTable("g",  txtlanguage.getText());
				if (myRecFieldCode.length == 0) {
					Messenger.info(shell, "common.help",
							messages.getString("messageSearch"));
				}
			}
		});

		btnSearch.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Runs the same lookup as Enter in txtTag.
				setTag();
			}
		});

		// This listener and the one added after it both react to Enter in the tag field. This one
		// selects the whole entry, so the next digits typed replace the old tag.
		txtTag.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				 // The single | evaluates both comparisons, so the main Return key and the keypad
				 // Enter key are both accepted.
				 if(e.keyCode == SWT.CR |(e.keyCode == SWT.KEYPAD_CR)){
					 txtTag.selectAll();
				 }
			}
		} );
		// Enter repeats the language Search button's steps, so the query runs without using the
		// mouse.
		txtlanguage.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				 if(e.keyCode == SWT.CR |(e.keyCode == SWT.KEYPAD_CR)){
					 myRecFieldCode = DbHelpVerify.selectLanguage(txtlanguage
								.getText());
						MarcHelpLogic.writeTable("g",  txtlanguage.getText());
						if (myRecFieldCode.length == 0) {
							Messenger.info(shell, "common.help",
									messages.getString("messageSearch"));
						}
				 }
			}
		} );

		// Enter repeats the country Search button's steps.
		txtCountry.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				 if(e.keyCode == SWT.CR |(e.keyCode == SWT.KEYPAD_CR)){
					 myRecFieldCode = DbHelpVerify.selectLanguage(txtCountry
								.getText());
						MarcHelpLogic.writeTable("c",  txtCountry.getText());
						if (myRecFieldCode.length == 0) {
							Messenger.info(shell, "common.help",
									messages.getString("messageSearch"));
						}
				 }
			}
		} );

		// Enter repeats the location Search button's steps, including clearing dataDisplay first.
		txtLocation.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				 if(e.keyCode == SWT.CR |(e.keyCode == SWT.KEYPAD_CR)){
					 dataDisplay.clear();
					 DbHelpVerify.SelectLocation(txtLocation.getText(), dataDisplay);
						MarcHelpLogic.writeTable("l",  txtLocation.getText());
						if (dataDisplay.size() == 0) {
							Messenger.info(shell, "common.help",
									messages.getString("messageSearch"));
						}
				 }
			}
		} );

		// The second Enter listener on txtTag runs the tag lookup.
		txtTag.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				 if(e.keyCode == SWT.CR |(e.keyCode == SWT.KEYPAD_CR)){
					 setTag();
				 }
			}
		} );

	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Rejects any keystroke whose character is neither a digit from '0' to '9' nor an ISO control
	 * character. Control characters such as backspace are accepted so editing keys still work.
	 * Setting doit to false drops the keystroke, so typing "2a" leaves "2".
	 */
	public static class VerifyInteger implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			if (('0' <= e.character && e.character <= '9')
					|| Character.isISOControl(e.character)) {
				e.doit = true;
			} else {
				e.doit = false;
			}
		}
	}

	/**
	 * Converts the combo choice to a record-type letter ("b", "a", otherwise "h"). It then asks
	 * SelectMarcTag to fill a two-slot array for the typed tag. Slot 0 goes to the description
	 * box, and slot 1 goes to the detail browser when present.
	 */
	private void setTag() {
		String[] tagData = new String[2];
		String type = null;
		if (typeCombo.getText().equals("Bibliographic")) {
			type = "b";
		} else if (typeCombo.getText().equals("Authority")) {
			type = "a";
		} else {
			type = "h";
		}

		DbHelpVerify.SelectMarcTag(txtTag.getText(), type,
				tagData);
		// Only when both slots remain null does the lookup count as not found. The message box
		// opens with a null parent and takes its title and text from the MarcHelpLogic bundle.
		if (tagData[0] == null && tagData[1] == null) {
			Messenger
					.showCustom(
							null,
							SWT.OK | SWT.ICON_INFORMATION,
							MarcHelpLogic.messages
									.getString("messageSearch_head"),
							MarcHelpLogic.messages.getString("messageSearch"));
		} else {
			txtDescription.setText(tagData[0]);
			// When slot 1 is null the browser keeps its previous content. Otherwise the single
			// detail tab is selected before its HTML is loaded.
			if (tagData[1] != null) {
				tabDetail.setSelection(0);
				broDetail.setText(tagData[1]);
			}

		}
	}
}
