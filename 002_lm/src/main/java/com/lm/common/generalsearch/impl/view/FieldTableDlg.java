/*
 * Shows a modal dialog in which the user picks one field of a record type, either by clicking a
 * non-MARC field button or by typing a MARC tag that is checked against the known tags.
 * setRecordTypeStr must be called before open(), because createContents uses RecordTypeStr for the
 * window title key and uses its lowercased first letter to look up the field and tag records.
 * open() builds the shell and then runs the event loop until a handler stores a choice in result
 * and disposes the shell. It then returns that choice as a String, or null if the window was
 * closed with no choice. The non-MARC tab is always built; the MARC tab is added only when tag
 * records exist for the record type.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog of field table. included non-MARC fields and MARC fields.
 * 
 */

public class FieldTableDlg extends Dialog {

	/**
	 * Entry box on the MARC tab; both the OK button listener and the Enter-key listener read and
	 * validate its trimmed text.
	 */
	private Text textMARCTag;

	/**
	 * Assigned only by the selection handlers just before they dispose the shell; open() returns
	 * it once the event loop ends.
	 */
	protected Object result;
	/**
	 * One button per fixed-field record, sized to the lookup result in createNonMarcTab.
	 */
	private Button[] fixFieldButton;
	/**
	 * One button per variable-field record, sized the same way as fixFieldButton.
	 */
	private Button[] varFieldButton;
	protected Shell shell;
	private String RecordTypeStr; // record type name, its first letter selects the records
	private CTabFolder tabFolder; // tab of field table dialog
	private ResourceBundle appLang; // resource bundle
	private SearchRecMarcTag searchRecMarcTag; // the object of searchRecMarcTag
	private RecMarcTagRecord[] recMARCTags; // the recordRecMarcTags array

	/**
	 * Fixed at construction; createNonMarcTab passes true to the two-argument lookups when it is
	 * set and calls the one-argument lookups otherwise.
	 */
	private boolean onlyEditable = false; // whether only including editable
											// field.

	/**
	 * Constant for the length of button.
	 */
	private static final int BUTTON_WIDTH = 100;

	/**
	 * Constructor method of FieldTableDlg with parent.
	 * 
	 * @param parent
	 */

	public FieldTableDlg(Shell parent) {
		// Passing false makes the dialog list every field, not just the editable ones.
		this(parent, false);
	}

	/**
	 * Constructor of FieldTableDlg.
	 * 
	 * @param parent
	 * @param onlyEditable
	 *            : only including editable fields if flag is true.
	 */
	public FieldTableDlg(Shell parent, boolean onlyEditable) {
		// The style given here is for the Dialog itself; the window that is actually shown is the
		// modal shell built in createContents.
		super(parent, SWT.NONE);
		this.onlyEditable = onlyEditable;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Must run first, because shell is only assigned inside createContents.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until a field is chosen or the window is closed, since both paths
		// dispose the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The message bundle is loaded for the language and country from Config, so every later
		// getString call uses that locale.
		appLang = ResourceBundle.getBundle("com.lm.common.generalsearch.message.message", new Locale(Config
				.getLanguage(), Config.getCountry()));
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FillLayout());
		shell.setSize(511, 348);
		// The title key comes from the record type, e.g. "Book" gives "Book Field" and then the
		// key "BOOK FIELD"; if the bundle has no such key, getString throws
		// MissingResourceException.
		shell
				.setText(appLang.getString((RecordTypeStr + " Field").toUpperCase()));
		tabFolder = new CTabFolder(shell, SWT.NONE);		
		searchRecMarcTag = SearchRecMarcTag.getInstance();
		// Only the first character selects the records, e.g. "Book" gives 'b'; RecordTypeStr must
		// therefore be non-null and non-empty here.
		recMARCTags = searchRecMarcTag.getRecMarcTagRecords(RecordTypeStr.toLowerCase().charAt(0));
		// Built before the MARC tab so that it appears as the first tab.
		createNonMarcTab();
		// this impl supports only one individual MARC tab if there exist some
		// MARC tags record for the RecordTypeStr.
		if (recMARCTags != null && recMARCTags.length > 0)
			createMarcTab();

	}

	/**
	 * Method to create Marc tag.
	 */
	protected void createMarcTab() {

		// The tab item shows nothing until setControl attaches the composite below.
		CTabItem MARCTabItem = new CTabItem(tabFolder, SWT.NONE);
		MARCTabItem.setText("MARC");

		Composite MARCComposite = new Composite(tabFolder, SWT.NONE);
		MARCComposite.setLayout(new FillLayout());
		
		MARCTabItem.setControl(MARCComposite);

		final Group marcTagsGroup = new Group(MARCComposite, SWT.NONE);
		marcTagsGroup.setText("MARC Tags");

		FormLayout formLayout = new FormLayout();
		marcTagsGroup.setLayout(formLayout);

		final Button selectButton = new Button(marcTagsGroup, SWT.NONE);
		selectButton.setSelection(true);
		FormData form_selectButton = new FormData();
		form_selectButton.top = new FormAttachment(0, 40);
		form_selectButton.left = new FormAttachment(0, 390);
		form_selectButton.width = 80;
		form_selectButton.height = 25;
		selectButton.setLayoutData(form_selectButton);
		selectButton.setText("&OK");

		// Input is capped at three characters, and the trimmed value is compared exactly and
		// case-sensitively against each record's tag.
		textMARCTag = new Text(marcTagsGroup, SWT.BORDER);
		textMARCTag.setTextLimit(3);
		FormData form_textMARCTag = new FormData();
		form_textMARCTag.height = 25;
		// Tying top and bottom to the OK button puts the text box on the same row and at the same
		// height as the button.
		form_textMARCTag.bottom = new FormAttachment(selectButton, 0, SWT.BOTTOM);
		form_textMARCTag.right = new FormAttachment(100, -140);
		form_textMARCTag.top = new FormAttachment(selectButton, 0, SWT.TOP);
		form_textMARCTag.left = new FormAttachment(0, 15);
		textMARCTag.setLayoutData(form_textMARCTag);
		final Label labelDescription = new Label(marcTagsGroup, SWT.NONE);
		FormData form_labelDescription = new FormData();
		form_labelDescription.right = new FormAttachment(0, 240);
		form_labelDescription.top = new FormAttachment(0, 14);
		form_labelDescription.left = new FormAttachment(0, 14);
		labelDescription.setLayoutData(form_labelDescription);
		labelDescription.setText(appLang.getString("MARC_DIRECTION_DESCRIPTION"));

		
		
		// The anonymous listeners read this local copy, which is the array fetched in
		// createContents.
		final RecMarcTagRecord[] recMARCTagsFinal = recMARCTags;
		// register listeners.
		selectButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				String tag = textMARCTag.getText().trim();
				// check existing or not.
				boolean checkValidInput = false;
				// Stops at the first match, e.g. the input " 245 " is trimmed to "245" and is
				// accepted only if some record's getTag() equals "245".
				for (int index = 0; index < recMARCTagsFinal.length && !checkValidInput; index++) {
					checkValidInput = tag.equals(recMARCTagsFinal[index].getTag());
				}
				if (checkValidInput) {
					// Storing the tag and then disposing the shell ends the loop in open(), which
					// returns this tag.
					result = tag;
					shell.dispose();
				} else {
					Messenger.showCustom(shell, SWT.ICON_ERROR | SWT.OK, "Error", appLang
							.getString("MSG_INVALID_MARCTAG"));
					// Selecting all the text lets the user's next keystrokes replace the rejected
					// tag.
					textMARCTag.selectAll();
				}
			}
		});
		// Pressing Enter in the box runs the same check as the OK button.
		textMARCTag.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					String tag = textMARCTag.getText().trim();
					// check existing or not.
					boolean checkValidInput = false;
					for (int index = 0; index < recMARCTagsFinal.length && !checkValidInput; index++) {
						checkValidInput = tag.equals(recMARCTagsFinal[index].getTag());
					}
					if (checkValidInput) {
						result = tag;
						shell.dispose();
					} else {
						Messenger.showCustom(shell, SWT.ICON_ERROR | SWT.OK, "Error", appLang
								.getString("MSG_INVALID_MARCTAG"));
						textMARCTag.selectAll();
					}
				}
			}
		});
		
		//register properties.
		ConfigGui.setControlProperties(MARCComposite);
		ConfigGui.setControlProperties(marcTagsGroup);
		ConfigGui.setControlProperties(selectButton);
		ConfigGui.setControlProperties(textMARCTag);
		ConfigGui.setControlProperties(labelDescription);		
	}

	/**
	 * Builds the non-MARC tab as two stacked groups, fixed fields on top and variable fields
	 * below, with one flat button per field record labelled by getRFName. Releasing the mouse over
	 * a button makes its label the result and closes the dialog.
	 */
	protected void createNonMarcTab() {
		CTabItem NonMARCTabItem = new CTabItem(tabFolder, SWT.NONE);
		NonMARCTabItem.setText("Non-MARC");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		FormLayout fl_composite = new FormLayout();
		composite.setLayout(fl_composite);
		
		NonMARCTabItem.setControl(composite);

		Group fixFieldsGroup = new Group(composite, SWT.NONE);
		RowLayout rowlayout_fixFieldsGroup = new RowLayout();
		rowlayout_fixFieldsGroup.spacing = 0;
		fixFieldsGroup.setLayout(rowlayout_fixFieldsGroup);
		fixFieldsGroup.setText(appLang.getString("FIXEDFIELD"));
		FormData form_fixFieldsGroup = new FormData();
		// The fixed-field group spans y 5 to 175, so it keeps a height of 170 pixels whatever the
		// window size.
		form_fixFieldsGroup.bottom = new FormAttachment(0, 175);
		form_fixFieldsGroup.right = new FormAttachment(100, -5);
		form_fixFieldsGroup.top = new FormAttachment(0, 5);
		form_fixFieldsGroup.left = new FormAttachment(0, 5);
		fixFieldsGroup.setLayoutData(form_fixFieldsGroup);

		Group varFieldsGroup = new Group(composite, SWT.NONE);
		FormData form_varFieldsGroup = new FormData();
		// The variable group starts 5 pixels below the fixed group, lines up with its right edge
		// and takes the rest of the height down to 5 pixels above the bottom.
		form_varFieldsGroup.top = new FormAttachment(fixFieldsGroup, 5, SWT.BOTTOM);
		form_varFieldsGroup.bottom = new FormAttachment(100, -5);
		form_varFieldsGroup.right = new FormAttachment(fixFieldsGroup, 0, SWT.RIGHT);
		form_varFieldsGroup.left = new FormAttachment(0, 5);
		varFieldsGroup.setLayoutData(form_varFieldsGroup);
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 0;
		varFieldsGroup.setLayout(rowLayout);
		varFieldsGroup.setText(appLang.getString("VARIABLEFIELD"));

		RecFieldRecord[] recFix = null;
		RecFieldRecord[] recVar = null;
		SearchRecField searchRecField = SearchRecField.getInstance();
		// get right array of Fixed/Var fields.
		if (onlyEditable) {
			recFix = searchRecField.getRecFieldRecordsForFixedField(RecordTypeStr.toLowerCase()
					.charAt(0), true);
			recVar = searchRecField.getRecFieldRecordsForVariableField(RecordTypeStr.toLowerCase()
					.charAt(0), true);
		} else {
			recFix = searchRecField.getRecFieldRecordsForFixedField(RecordTypeStr.toLowerCase()
					.charAt(0));
			recVar = searchRecField.getRecFieldRecordsForVariableField(RecordTypeStr.toLowerCase()
					.charAt(0));
		}
		fixFieldButton = new Button[recFix.length];
		varFieldButton = new Button[recVar.length];

		// step 1: get fixed field.
		for (int i = 0; i < recFix.length; i++) {
			// Each button is 100 pixels wide, and the RowLayout lays them out in rows with no
			// spacing between them.
			fixFieldButton[i] = new Button(fixFieldsGroup, SWT.FLAT);
			RowData rowData_1 = new RowData();
			rowData_1.width = BUTTON_WIDTH;
			fixFieldButton[i].setLayoutData(rowData_1);
			fixFieldButton[i].setText(recFix[i].getRFName());
			fixFieldButton[i].setFont(Config.getTheme().getFontText());
			// register listener.
			fixFieldButton[i].addMouseListener(new MouseAdapter(){
				// Bold text while the button is pressed shows the click in progress.
				public void mouseDown(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontBold());
				}				
			});
			fixFieldButton[i].addMouseListener(new MouseAdapter(){
				public void mouseUp(MouseEvent e) {
					// The event's x and y are relative to the button, so adding the bounds origin
					// converts them to parent coordinates before the contains test. With bounds
					// (10,20,100,25), a release at (30,5) maps to (40,25), which is inside, so the
					// field is chosen; a release at (120,5) maps to (130,25), which is outside, so
					// nothing happens.
					Rectangle rect = ((Button) e.getSource()).getBounds();
					org.eclipse.swt.graphics.Point point = new org.eclipse.swt.graphics.Point(rect.x + e.x,rect.y + e.y);
					if (!rect.contains(point)) {
						return;
					}
					((Button) e.getSource()).setFont(Config.getTheme().getFontText());
					// The chosen value is the button label, which is the record's getRFName text.
					result = ((Button) e.getSource()).getText();
					shell.dispose();
				}
			});
			// Hovering makes the label bold and leaving restores the normal font, so a press
			// released outside the button still ends up with the plain font.
			fixFieldButton[i].addMouseTrackListener(new MouseTrackAdapter(){
				public void mouseEnter(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontBold());
				}

				public void mouseExit(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontText());
				}				
			});
		}

		// step 2:get variable fields.
		for (int i = 0; i < recVar.length; i++) {
			// Variable-field buttons repeat the fixed-field buttons' width, font and listeners
			// exactly, but are placed in the lower group.
			varFieldButton[i] = new Button(varFieldsGroup, SWT.FLAT);
			RowData rowData_1 = new RowData();
			rowData_1.width = BUTTON_WIDTH;
			varFieldButton[i].setLayoutData(rowData_1);
			varFieldButton[i].setText(recVar[i].getRFName());
			varFieldButton[i].setFont(Config.getTheme().getFontText());			
			// register listeners
			varFieldButton[i].addMouseListener(new MouseAdapter(){
				public void mouseDown(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontBold());
				}				
			});
			varFieldButton[i].addMouseListener(new MouseAdapter(){
				public void mouseUp(MouseEvent e) {
					Rectangle rect = ((Button) e.getSource()).getBounds();
					org.eclipse.swt.graphics.Point point = new org.eclipse.swt.graphics.Point(rect.x + e.x,rect.y + e.y);
					if (!rect.contains(point)) {
						return;
					}
					((Button) e.getSource()).setFont(Config.getTheme().getFontText());
					result = ((Button) e.getSource()).getText();
					shell.dispose();
				}
			});
			varFieldButton[i].addMouseTrackListener(new MouseTrackAdapter(){
				public void mouseEnter(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontBold());
				}

				public void mouseExit(MouseEvent e) {
					((Button) e.getSource()).setFont(Config.getTheme().getFontText());
				}				
			});
		}		
		// register properties
		ConfigGui.setControlProperties(composite);
		ConfigGui.setControlProperties(fixFieldsGroup);
		ConfigGui.setControlProperties(varFieldsGroup);
	}

	/**
	 * @param recordTypeStr
	 *            The record type to set.
	 */
	public void setRecordTypeStr(String recordTypeStr) {
		// Must be called before open(), since createContents reads this value right away.
		RecordTypeStr = recordTypeStr;
	}
}
