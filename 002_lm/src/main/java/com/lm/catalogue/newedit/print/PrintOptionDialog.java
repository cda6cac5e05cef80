/*
 * Shows a modal SWT dialog for editing barcode and spine print settings: copy number text, a flag
 * for the first item, max lines per spine, max characters per line, and four regular-expression
 * tables, one per call-number tab. The caller hands an option map and a result list to open.
 * createContents fills the widgets from them: readRegExp copies four String arrays from result
 * into the static line1 to line4 fields, and refreshTable builds numbered rows plus a final
 * Substitute row in each table. open then runs the event loop until the shell is disposed. Save
 * checks the inputs and, only if every check passes, writes back into the same map and list, so
 * the caller reads its answer from those objects and not from the return value.
 */
package com.lm.catalogue.newedit.print;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Its state is the caller's option map and result list, the four tables and the static row arrays.
 * open must be the entry point, because createContents reads option and result, and readRegExp
 * would throw IndexOutOfBoundsException on the default empty list.
 */
public class PrintOptionDialog extends Dialog {

	/**
	 * Replaced by the caller's map in open. The keys used are COPY_TEXT, NOT_PRINT_FIRST, MAX_LINE
	 * and MAX_CHAR, and Save writes all four as Strings.
	 */
	private Map option = new HashMap();
	/**
	 * Replaced by the caller's list in open. It must hold four String arrays at indices 0 to 3
	 * (LC, DD, NLM, OT), each with the substitute text as its last element. Save refills it in the
	 * same layout.
	 */
	protected ArrayList result = new ArrayList(0);
	protected Shell shell;
	private Table tableRegExp1;
	private TableColumn tableColumnLine1;
	private TableColumn tableColumnRegExp1;
	private Table tableRegExp2;
	private TableColumn tableColumnLine2;
	private TableColumn tableColumnRegExp2;
	private Table tableRegExp3;
	private TableColumn tableColumnLine3;
	private TableColumn tableColumnRegExp3;
	private Table tableRegExp4;
	private TableColumn tableColumnLine4;
	private TableColumn tableColumnRegExp4;
	/**
	 * Its text is the only record of the current max line; getMaxLine parses it on every call.
	 */
	private Combo txtMaxLine;
	/**
	 * The row arrays in refreshTable have MaxMaxLine + 1 slots, so a max line above 6 would run
	 * past their end.
	 */
	private int MaxMaxLine = 6;
	/**
	 * The max line the tables were last built for. It stays 0 until createContents finishes its
	 * first refreshTable.
	 */
	private int count = 0;
	/**
	 * Static, so every instance shares these. readRegExp overwrites them with the caller's arrays
	 * before refreshTable reads them, so these initial six-element arrays are never shown.
	 */
	private static String[] line1 = new String[6];
	private static String[] line2 = new String[6];
	private static String[] line3 = new String[6];
	private static String[] line4 = new String[6];
	/**
	 * Create Dialog for barcode/spine print options
	 * 
	 * @param parent
	 */
	public PrintOptionDialog(Shell parent, int style) {
		super(parent, style);
	}
	public PrintOptionDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	/**
	 * Opens the print option dialog and blocks until it is closed
	 */
	public Object open(Map option, ArrayList result) {
		// Both fields must be set before createContents, which reads them. The dialog writes its
		// answer back into these same objects.
		this.option = option;
		this.result = result;
		// Create the dialog window
		createContents();
		// center the dialog at parent window
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Loops until Save, Cancel or the window's close button disposes the shell, so open blocks
		// the caller until then.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The returned object carries no data; callers read option and result instead.
		return new Object();
	}
	/**
	 * Create the dialog window
	 */
	protected void createContents() {		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout selfLayout = new FormLayout();
		shell.setLayout(selfLayout);
		shell.setSize(350, 360);
		shell.setText("Barcode/Spine print option");
		// Every row below calls the same getLabelTop/getTextTop getters. Rows differ only by this
		// reset and the addObjectCount calls between them, so keep those calls in step with the
		// rows.
		DialogOperator.resetObjectCount();
		
		// Label for copy number text
		Label labCopyText = new Label(shell, SWT.NONE);
		FormData labCopyText_fd = new FormData();
		labCopyText_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labCopyText_fd.left = new FormAttachment(0, 5);
		labCopyText_fd.bottom= new FormAttachment(0, DialogOperator.getLabelBottom());
		labCopyText.setLayoutData(labCopyText_fd);
		labCopyText.setText("Copy Number Text");
		
		// Text Area for copy number text
		Text txtCopyText = new Text(shell, SWT.BORDER);
		FormData txtCopyText_fd = new FormData();
		txtCopyText_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtCopyText_fd.left = new FormAttachment(0, 200);
		txtCopyText_fd.right = new FormAttachment(100, -5);
		txtCopyText_fd.bottom= new FormAttachment(0, DialogOperator.getTextBottom());
		txtCopyText.setLayoutData(txtCopyText_fd);
		// String concatenation shows a missing COPY_TEXT key as the text null.
		txtCopyText.setText("" + option.get("COPY_TEXT"));
		
		DialogOperator.addObjectCount();
		Button btnNoFirst = new Button(shell, SWT.CHECK);
		FormData btnNoFirst_fd = new FormData();
		btnNoFirst_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		btnNoFirst_fd.left = new FormAttachment(0, 5);
		btnNoFirst_fd.bottom= new FormAttachment(0, DialogOperator.getTextBottom());
		btnNoFirst.setLayoutData(btnNoFirst_fd);
		btnNoFirst.setText("No Copy Text for first Item");
		// NOT_PRINT_FIRST must be present, because equals is called on the stored value and a
		// missing key throws NullPointerException. Any value other than T leaves the box
		// unchecked.
		if (option.get("NOT_PRINT_FIRST").equals("T"))
			btnNoFirst.setSelection(true);			
		else
			btnNoFirst.setSelection(false);		
		
		DialogOperator.addObjectCount();
		// Label Max Line
		Label labMaxLine = new Label(shell, SWT.NONE);
		FormData labMaxLine_fd = new FormData();
		labMaxLine_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labMaxLine_fd.left = new FormAttachment(0, 5);
		labMaxLine_fd.bottom= new FormAttachment(0, DialogOperator.getLabelBottom());
		labMaxLine.setLayoutData(labMaxLine_fd);
		labMaxLine.setText("Max line of each item spine");
	
		// Combo for Max Line
		txtMaxLine = new Combo(shell, SWT.BORDER);
		FormData txtMaxLine_fd = new FormData();
		txtMaxLine_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtMaxLine_fd.left = new FormAttachment(0, 200);
		txtMaxLine_fd.right = new FormAttachment(100, -5);
		txtMaxLine_fd.bottom= new FormAttachment(0, DialogOperator.getTextBottom());
		txtMaxLine.setLayoutData(txtMaxLine_fd);
		// MAX_LINE must parse as an integer from 0 to 6. getMaxLine reads this text during the
		// first refreshTable, which uses it to index arrays of seven slots. The list below offers
		// 3 to 6.
		txtMaxLine.setText("" + option.get("MAX_LINE"));
		txtMaxLine.add("3");
		txtMaxLine.add("4");
		txtMaxLine.add("5");
		txtMaxLine.add("6");
		// cannot change manually
		txtMaxLine.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// With every key press blocked, the value changes by picking from the list, and
				// each pick fires the selection listener that rebuilds the tables.
				e.doit = false;
			}
		});
		
		DialogOperator.addObjectCount();
		// Label for Maximum char each Line
		Label labMaxChar = new Label(shell, SWT.NONE);
		FormData labMaxChar_fd = new FormData();
		labMaxChar_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labMaxChar_fd.left = new FormAttachment(0, 5);
		labMaxChar_fd.bottom= new FormAttachment(0, DialogOperator.getLabelBottom());
		labMaxChar.setLayoutData(labMaxChar_fd);
		labMaxChar.setText("Max Character each line");
		
		Text txtMaxChar = new Text(shell, SWT.BORDER);
		FormData txtMaxChar_fd = new FormData();
		txtMaxChar_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtMaxChar_fd.left = new FormAttachment(0, 200);
		txtMaxChar_fd.right = new FormAttachment(100, -5);
		txtMaxChar_fd.bottom= new FormAttachment(0, DialogOperator.getTextBottom());
		txtMaxChar.setLayoutData(txtMaxChar_fd);
		// MAX_CHAR is shown as it is; it is checked as a number only on Save.
		txtMaxChar.setText("" + option.get("MAX_CHAR"));
		
		
		DialogOperator.addObjectCount();
		CTabFolder tabFolder = new CTabFolder(shell, SWT.BORDER | SWT.FLAT);
		FormData fd_tabFolder = new FormData();
		// The folder reaches down to 35 pixels above the bottom edge, which leaves room for the
		// Save and Cancel buttons placed 5 to 29 pixels from the bottom.
		fd_tabFolder.bottom = new FormAttachment(100, -35);
		fd_tabFolder.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		tabFolder.setSimple(false);
		
		Composite compLCCall = new Composite(tabFolder, SWT.NONE);
		FormData fd_compLCCall = new FormData();
		fd_compLCCall.bottom = new FormAttachment(100, -5);
		fd_compLCCall.top = new FormAttachment(0, 5);
		fd_compLCCall.right = new FormAttachment(100, -5);
		fd_compLCCall.left = new FormAttachment(0, 5);
		compLCCall.setLayoutData(fd_compLCCall);
		compLCCall.setLayout(new FormLayout());

		Composite compDDCall = new Composite(tabFolder, SWT.NONE);
		FormData fd_compDDCall = new FormData();
		fd_compDDCall.bottom = new FormAttachment(100, -5);
		fd_compDDCall.top = new FormAttachment(0, 5);
		fd_compDDCall.right = new FormAttachment(100, -5);
		fd_compDDCall.left = new FormAttachment(0, 5);
		compDDCall.setLayoutData(fd_compDDCall);
		compDDCall.setLayout(new FormLayout());

		Composite compNLMCall = new Composite(tabFolder, SWT.NONE);
		FormData fd_compNLMCall = new FormData();
		fd_compNLMCall.bottom = new FormAttachment(100, -5);
		fd_compNLMCall.top = new FormAttachment(0, 5);
		fd_compNLMCall.right = new FormAttachment(100, -5);
		fd_compNLMCall.left = new FormAttachment(0, 5);
		compNLMCall.setLayoutData(fd_compNLMCall);
		compNLMCall.setLayout(new FormLayout());

		Composite compOTCall = new Composite(tabFolder, SWT.NONE);
		FormData fd_compOTCall = new FormData();
		fd_compOTCall.bottom = new FormAttachment(100, -5);
		fd_compOTCall.top = new FormAttachment(0, 5);
		fd_compOTCall.right = new FormAttachment(100, -5);
		fd_compOTCall.left = new FormAttachment(0, 5);
		compOTCall.setLayoutData(fd_compOTCall);
		compOTCall.setLayout(new FormLayout());

		CTabItem tabLCCall = new CTabItem(tabFolder, SWT.NONE);
		tabLCCall.setText("LC Call");
		tabLCCall.setControl(compLCCall);

		CTabItem tabDDCall = new CTabItem(tabFolder, SWT.NONE);
		tabDDCall.setText("DD Call");
		tabDDCall.setControl(compDDCall);

		CTabItem tabNLMCall = new CTabItem(tabFolder, SWT.NONE);
		tabNLMCall.setText("NLM Call");
		tabNLMCall.setControl(compNLMCall);

		CTabItem tabOTCall = new CTabItem(tabFolder, SWT.NONE);
		tabOTCall.setText("OT Call");
		tabOTCall.setControl(compOTCall);
		// The tabs are LC, DD, NLM and OT, in that order. The tables inside them map in the same
		// order to result indices 0 to 3 and to line1 to line4.
		tabFolder.setSelection(tabLCCall);
		
		DialogOperator.addObjectCount();
		// Create Table and Column
		tableRegExp1 = new Table(compLCCall, SWT.BORDER | SWT.FULL_SELECTION);
		FormData tableRegExp_fd = new FormData();
		tableRegExp_fd.bottom = new FormAttachment(100, -5);
		tableRegExp_fd.right = new FormAttachment(100, -5);
		tableRegExp_fd.top = new FormAttachment(0, 5);
		tableRegExp_fd.left = new FormAttachment(0, 5);
		tableRegExp1.setLayoutData(tableRegExp_fd);
		tableRegExp1.setLinesVisible(true);
		tableRegExp1.setHeaderVisible(true);
		tableColumnLine1 = new TableColumn(tableRegExp1, SWT.NONE);
		tableColumnRegExp1 = new TableColumn(tableRegExp1, SWT.NONE);
		// set column width and text
		tableColumnLine1.setWidth(80);
		tableColumnRegExp1.setWidth(210);
		// Save reads only column 1, the expression. Column 0 holds the row number or the
		// Substitute label, and refreshTable rewrites it each time it runs.
		tableColumnLine1.setText("Line");
		tableColumnRegExp1.setText("Regular Expression (bracket max=9)");
		// add text editing for table
		TableOperator.addTableEditing(tableRegExp1, new int[] { 0, 1 }, new BasicTableEditingControlFactory());

		
		// Create Table and Column
		tableRegExp2 = new Table(compDDCall, SWT.BORDER | SWT.FULL_SELECTION);
		FormData tableRegExp2_fd = new FormData();
		tableRegExp2_fd.bottom = new FormAttachment(100, -5);
		tableRegExp2_fd.right = new FormAttachment(100, -5);
		tableRegExp2_fd.top = new FormAttachment(0, 5);
		tableRegExp2_fd.left = new FormAttachment(0, 5);
		tableRegExp2.setLayoutData(tableRegExp2_fd);
		tableRegExp2.setLinesVisible(true);
		tableRegExp2.setHeaderVisible(true);
		tableColumnLine2 = new TableColumn(tableRegExp2, SWT.NONE);
		tableColumnRegExp2 = new TableColumn(tableRegExp2, SWT.NONE);
		// set column width and text
		tableColumnLine2.setWidth(80);
		tableColumnRegExp2.setWidth(210);
		tableColumnLine2.setText("Line");
		tableColumnRegExp2.setText("Regular Expression");
		// add text editing for table
		TableOperator.addTableEditing(tableRegExp2, new int[] { 0, 1 }, new BasicTableEditingControlFactory());
		
		
		// Create Table and Column
		tableRegExp3 = new Table(compNLMCall, SWT.BORDER | SWT.FULL_SELECTION);
		FormData tableRegExp3_fd = new FormData();
		tableRegExp3_fd.bottom = new FormAttachment(100, -5);
		tableRegExp3_fd.right = new FormAttachment(100, -5);
		tableRegExp3_fd.top = new FormAttachment(0, 5);
		tableRegExp3_fd.left = new FormAttachment(0, 5);
		tableRegExp3.setLayoutData(tableRegExp3_fd);
		tableRegExp3.setLinesVisible(true);
		tableRegExp3.setHeaderVisible(true);
		tableColumnLine3 = new TableColumn(tableRegExp3, SWT.NONE);
		tableColumnRegExp3 = new TableColumn(tableRegExp3, SWT.NONE);
		// set column width and text
		tableColumnLine3.setWidth(80);
		tableColumnRegExp3.setWidth(210);
		tableColumnLine3.setText("Line");
		tableColumnRegExp3.setText("Regular Expression");
		// add text editing for table
		TableOperator.addTableEditing(tableRegExp3, new int[] { 0, 1 }, new BasicTableEditingControlFactory());

		
		// Create Table and Column
		tableRegExp4 = new Table(compOTCall, SWT.BORDER | SWT.FULL_SELECTION);
		FormData tableRegExp4_fd = new FormData();
		tableRegExp4_fd.bottom = new FormAttachment(100, -5);
		tableRegExp4_fd.right = new FormAttachment(100, -5);
		tableRegExp4_fd.top = new FormAttachment(0, 5);
		tableRegExp4_fd.left = new FormAttachment(0, 5);
		tableRegExp4.setLayoutData(tableRegExp4_fd);
		tableRegExp4.setLinesVisible(true);
		tableRegExp4.setHeaderVisible(true);
		tableColumnLine4 = new TableColumn(tableRegExp4, SWT.NONE);
		tableColumnRegExp4 = new TableColumn(tableRegExp4, SWT.NONE);
		// set column width and text
		tableColumnLine4.setWidth(80);
		tableColumnRegExp4.setWidth(210);
		tableColumnLine4.setText("Line");
		tableColumnRegExp4.setText("Regular Expression");
		// add text editing for table
		TableOperator.addTableEditing(tableRegExp4, new int[] { 0, 1 }, new BasicTableEditingControlFactory());
		
		
		DialogOperator.addObjectCount();
		// "Save" Button
		Button btnSave = new Button(shell, SWT.FLAT);
		FormData fd_btnSave = new FormData();
		fd_btnSave.right = new FormAttachment(0, 145);
		fd_btnSave.bottom = new FormAttachment(100, -5);
		fd_btnSave.top = new FormAttachment(100, -29);
		fd_btnSave.left = new FormAttachment(0, 75);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("&Save");
		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each failed check below shows a warning and returns. The dialog stays open, and
				// option and result are left untouched.
				int maxLine = 0;
				int maxChar = 0;
				try {
					// maxChar only has to parse, so zero or negative values pass. maxLine comes
					// from the combo, whose typing is blocked.
					maxLine = Integer.parseInt(txtMaxLine.getText());
				} catch (Exception e1) {
					Messenger.warn(shell, "Warning", "Max Line Must be a number");
					return;
				}
				
				try {
					maxChar = Integer.parseInt(txtMaxChar.getText());
				} catch (Exception e1) {
					Messenger.warn(shell, "Warning", "Max Character Must be a number");
					return;
				}		
				
				// Each array gets one slot per table row, so its length is the max line plus one,
				// with the substitute text last. That is the layout readRegExp expects on the next
				// open.
				String[] table1 = new String[tableRegExp1.getItemCount()];
				String[] table2 = new String[tableRegExp2.getItemCount()];
				String[] table3 = new String[tableRegExp3.getItemCount()];
				String[] table4 = new String[tableRegExp4.getItemCount()];
				String varText = "";
				int countParenThesis = 0;
				int leftParenThesis = 0;
				int rightParenThesis = 0;
				// For each row, the '(' and ')' counts from countChar must be equal; only the two
				// counts are compared.
				for (int i = 0; i < tableRegExp1.getItemCount(); i++) {					
					table1[i] = tableRegExp1.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table1[i], '(');
					rightParenThesis = StringOperator.countChar(table1[i], ')');
					// Sums the '(' count over every row, the Substitute row included, to set the
					// limit for '$' in the substitute below.
					countParenThesis += leftParenThesis;
					if (leftParenThesis != rightParenThesis) {
						Messenger.warn(shell, "Warning", "LCCall: ( and ) must be equal");
						return;
					}
				}
				
				// check Substitute text
				varText = tableRegExp1.getItem(tableRegExp1.getItemCount() - 1).getText(1);
				// The last row is always the Substitute row, and refreshTable always creates at
				// least one row, so getItemCount() - 1 is a valid index. Example: rows (a+) and
				// (b+) give a total of 2; a substitute of $1-$2 has two '$' and passes, while
				// $1$2$3 has three and is rejected.
				if (countParenThesis < StringOperator.countChar(varText, '$')) {
					Messenger.warn(shell, "Warning", "LCCall: invalid regular expression");
					return;
				}

				// Reset so that each table's '(' total is checked on its own. The DD, NLM and OT
				// blocks repeat the LC checks with their own messages.
				countParenThesis = 0;
				for (int i = 0; i < tableRegExp2.getItemCount(); i++) {
					table2[i] = tableRegExp2.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table2[i], '(');
					rightParenThesis = StringOperator.countChar(table2[i], ')');
					countParenThesis += leftParenThesis;
					if (leftParenThesis != rightParenThesis) {
						Messenger.warn(shell, "Warning", "DDCall: ( and ) must be equal");
						return;
					}
				}				
				
				// check Substitute text
				varText = tableRegExp2.getItem(tableRegExp2.getItemCount() - 1).getText(1);
				if (countParenThesis < StringOperator.countChar(varText, '$')) {
					Messenger.warn(shell, "Warning", "DDCall: invalid regular expression");
					return;
				}

				countParenThesis = 0;
				for (int i = 0; i < tableRegExp3.getItemCount(); i++) {
					table3[i] = tableRegExp3.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table3[i], '(');
					rightParenThesis = StringOperator.countChar(table3[i], ')');
					countParenThesis += leftParenThesis;
					if (leftParenThesis != rightParenThesis) {
						Messenger.warn(shell, "Warning", "NLMCall: ( and ) must be equal");
						return;
					}
				}
				
				// check Substitute text
				varText = tableRegExp3.getItem(tableRegExp3.getItemCount() - 1).getText(1);
				if (countParenThesis < StringOperator.countChar(varText, '$')) {
					Messenger.warn(shell, "Warning", "NLMCall: invalid regular expression");
					return;
				}
		
				countParenThesis = 0;
				for (int i = 0; i < tableRegExp4.getItemCount(); i++) {
					table4[i] = tableRegExp4.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table4[i], '(');
					rightParenThesis = StringOperator.countChar(table4[i], ')');
					countParenThesis += leftParenThesis;
					if (leftParenThesis != rightParenThesis) {
						Messenger.warn(shell, "Warning", "OTCall: ( and ) must be equal");
						return;
					}
				}
				
				// check Substitute text
				varText = tableRegExp4.getItem(tableRegExp4.getItemCount() - 1).getText(1);
				if (countParenThesis < StringOperator.countChar(varText, '$')) {
					Messenger.warn(shell, "Warning", "OTCall: invalid regular expression");
					return;
				}
				
				// Option and result are replaced only after all four tables pass. Cancel and
				// closing the window leave them as the caller passed them.
				if (btnNoFirst.getSelection())
					option.put("NOT_PRINT_FIRST", "T");
				else
					option.put("NOT_PRINT_FIRST", "F");
				option.put("COPY_TEXT", txtCopyText.getText());
				option.put("MAX_LINE", "" + maxLine);
				option.put("MAX_CHAR", "" + maxChar);
				// The caller's list is cleared and refilled rather than replaced, so the caller's
				// reference sees the new arrays in LC, DD, NLM, OT order.
				result.clear();
				result.add(table1);
				result.add(table2);
				result.add(table3);
				result.add(table4);

				// Closing disposes the shell, which ends the loop in open.
				shell.close();
			}
		});
		
		Button btnCancel = new Button(shell, SWT.FLAT);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(0, 215);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(100, -29);
		fd_btnCancel.left = new FormAttachment(0, 155);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	
		// A different max line rebuilds all four tables from line1 to line4, the arrays passed in
		// at open, so unsaved cell edits in every tab are lost.
		txtMaxLine.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// count remembers the max line the tables were last built for, so picking the
				// same value again keeps the cell edits.
				if (getMaxLine() != count) {
					count = getMaxLine();
					refreshTable();
				}			
			}
		});
		
		ConfigGui.setCTabFolderOption(tabFolder, 1);
		ConfigGui.setControlProperties(shell);
		
		// readRegExp must run before refreshTable, which reads line1 to line4. count is set last,
		// so the first pick of a different value triggers a rebuild.
		readRegExp();
		refreshTable();
		count = getMaxLine();
	}
	
	private void readRegExp() {
		// The casts keep references to the caller's arrays, not copies. Each element must be a
		// String array with at least one element, because refreshTable reads its last element as
		// the substitute.
		line1 = (String[])result.get(0);
		line2 = (String[])result.get(1);
		line3 = (String[])result.get(2);
		line4 = (String[])result.get(3);
	}
	
	/**
	 * For max line n, creates n + 1 rows per table. A row at index i takes element i of the array
	 * only while i is below length - 1, otherwise it is blank. The row at index n is then
	 * relabelled Substitute and given the array's last element.
	 */
	protected void refreshTable() {
		
		// The arrays have seven slots because up to MaxMaxLine + 1 rows are created.
		TableItem[] item = new TableItem[MaxMaxLine + 1];
		TableItem[] item2 = new TableItem[MaxMaxLine + 1];
		TableItem[] item3 = new TableItem[MaxMaxLine + 1];
		TableItem[] item4 = new TableItem[MaxMaxLine + 1];
		
		// Drops all current rows, cell edits included, before rebuilding.
		tableRegExp1.removeAll();
		tableRegExp2.removeAll();
		tableRegExp3.removeAll();
		tableRegExp4.removeAll();
		
		for (int i=0; i<getMaxLine() + 1; i++) {
			item[i] = new TableItem(tableRegExp1, SWT.NONE);
			item[i].setText(0, "" + (i + 1));
			// Example: if line1 has length 5 and n = 6, rows 1 to 4 come from line1[0..3], rows 5
			// and 6 are blank, and the Substitute row gets line1[4]. If n = 3, rows 1 to 3 take
			// line1[0..2], row index 3 first gets line1[3] and is then overwritten by the
			// substitute, so line1[3] is not shown and a Save writes arrays of length 4.
			if (i >= line1.length - 1)
				item[i].setText(1, "");
			else
				item[i].setText(1, line1[i]);
		}
		// The row at index getMaxLine() is the last one created, so the final row becomes the
		// Substitute row that Save reads as the last item. An empty array would fail here at index
		// -1.
		item[getMaxLine()].setText(0, "Substitute");
		item[getMaxLine()].setText(1, line1[line1.length - 1]);

		for (int i=0; i<getMaxLine() + 1; i++) {
			item2[i] = new TableItem(tableRegExp2, SWT.NONE);
			item2[i].setText(0, "" + (i + 1));
			if (i >= line2.length - 1)
				item2[i].setText(1, "");
			else
				item2[i].setText(1, line2[i]);
		}
		item2[getMaxLine()].setText(0, "Substitute");
		item2[getMaxLine()].setText(1, line2[line2.length - 1]);

		for (int i=0; i<getMaxLine() + 1; i++) {
			item3[i] = new TableItem(tableRegExp3, SWT.NONE);
			item3[i].setText(0, "" + (i + 1));
			if (i >= line3.length - 1)
				item3[i].setText(1, "");
			else
				item3[i].setText(1, line3[i]);
		}
		item3[getMaxLine()].setText(0, "Substitute");
		item3[getMaxLine()].setText(1, line3[line3.length - 1]);

		for (int i=0; i<getMaxLine() + 1; i++) {
			item4[i] = new TableItem(tableRegExp4, SWT.NONE);
			item4[i].setText(0, "" + (i + 1));
			if (i >= line4.length - 1)
				item4[i].setText(1, "");
			else
				item4[i].setText(1, line4[i]);
		}
		item4[getMaxLine()].setText(0, "Substitute");
		item4[getMaxLine()].setText(1, line4[line4.length - 1]);
	}
	
	/**
	 * A non-integer text throws NumberFormatException. No caller of this method catches it; the
	 * Save handler catches only its own separate parse.
	 */
	private int getMaxLine() {
		return Integer.parseInt(txtMaxLine.getText());
	}
}
