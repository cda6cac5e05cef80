/*
 * Shows a modal SWT dialog for editing barcode and spine print settings that the caller passes in
 * as a map plus a list of four string arrays, one per call-number tab (LC, DD, NLM, OT). open
 * stores both objects, builds the widgets in createContents and then blocks in the event loop
 * until the shell is disposed. The dialog returns its results only by changing those two objects
 * in place. readRegExp copies the four arrays into static fields, and refreshTable rebuilds all
 * four tables from them when the dialog opens and again whenever the max line choice changes. Save
 * checks the numbers and the regular expressions, then writes back to the map and the list; Cancel
 * closes without writing.
 */
package com.lm.common.recordmanager.recordbrowser.print;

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

public class PrintOptionDialog extends Dialog {
	/**
	 * Replaced by the map given to open; the keys used are COPY_TEXT, NOT_PRINT_FIRST ("T" or
	 * "F"), MAX_LINE and MAX_CHAR, and Save writes all four back as strings.
	 */
	private Map option = new HashMap();
	/**
	 * Replaced by the list given to open, which must hold a String[] at each of indices 0 to 3 in
	 * tab order LC, DD, NLM, OT; in each array the pattern lines come first and the substitute
	 * text is the last element.
	 */
	protected ArrayList result = new ArrayList(0);
	protected Shell shell;
	/**
	 * One table per tab, numbered in the same order as the result list; column 0 is the row label
	 * and column 1 the pattern text.
	 */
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
	 * The text of this combo sets how many pattern rows each table shows, and getMaxLine parses it
	 * again each time it is needed.
	 */
	private Combo txtMaxLine;
	
	/**
	 * refreshTable sizes its item arrays to MaxMaxLine+1 = 7, so any max line above 6 would index
	 * past them; the combo's largest choice is 6.
	 */
	private int MaxMaxLine=6;
	/**
	 * Last max line value seen by the selection listener. It is set to the opening value at the end
	 * of createContents.
	 */
	private int count=0;
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public PrintOptionDialog(Shell parent, int style) {
		super(parent, style);
	
	}
	/**
	 * Create the dialog
	 * @param parent
	 */
	public PrintOptionDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	/**
	 * Open the dialog
	 */
	public Object open(Map option,ArrayList result) {
		this.option=option;
		this.result=result;
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks until Save, Cancel or the window's close box disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return new Object();
	}
	/**
	 * Static, so every PrintOptionDialog instance shares them; readRegExp replaces these six-slot
	 * placeholders before refreshTable first reads them.
	 */
	private static String[] line1= new String[6];
	private static String[] line2= new String[6];
	private static String[] line3= new String[6];
	private static String[] line4= new String[6];
	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// APPLICATION_MODAL keeps input away from the other windows while the loop in open runs.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
		shell.setLayout(new FormLayout());
		shell.setSize(350, 360);
		shell.setText("Barcode/Spine print option");
		
		//Object = 0
		DialogOperator.resetObjectCount();
		// Each row reads its top and bottom offsets from DialogOperator, and the row ends with an
		// addObjectCount call; a control inserted between rows should keep that order so it does
		// not share offsets with a neighbour.
		final Label labCopyText = new Label(shell, SWT.NONE);
		final FormData labCopyText_fd = new FormData();
		labCopyText_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labCopyText_fd.left = new FormAttachment(0, 5);
		labCopyText_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		labCopyText.setLayoutData(labCopyText_fd);
		labCopyText.setText("Copy Number Text");

		final Text txtCopyText = new Text(shell, SWT.BORDER);
		final FormData txtCopyText_fd = new FormData();
		txtCopyText_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtCopyText_fd.left = new FormAttachment(0, 200);
		txtCopyText_fd.right = new FormAttachment(100, -5);
		txtCopyText_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		txtCopyText.setLayoutData(txtCopyText_fd);
		// Concatenating with "" turns a missing key into the text "null" instead of failing.
		txtCopyText.setText(option.get("COPY_TEXT")+"");
		DialogOperator.addObjectCount();

		final Button btnNoFirst = new Button(shell,SWT.CHECK);
		final FormData btnNoFirst_fd = new FormData();
		btnNoFirst_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		btnNoFirst_fd.left = new FormAttachment(0, 5);
		btnNoFirst_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		btnNoFirst.setLayoutData(btnNoFirst_fd);
		btnNoFirst.setText("No Copy Text for first Item");
		// Unlike the other keys, NOT_PRINT_FIRST must be present, because equals is called on its
		// value.
		if (option.get("NOT_PRINT_FIRST").equals("T")) btnNoFirst.setSelection(true);
		else btnNoFirst.setSelection(false);
		DialogOperator.addObjectCount();
		
		final Label labMaxLine = new Label(shell, SWT.NONE);
		final FormData labMaxLine_fd = new FormData();
		labMaxLine_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labMaxLine_fd.left = new FormAttachment(0, 5);
		labMaxLine_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		labMaxLine.setLayoutData(labMaxLine_fd);
		labMaxLine.setText("Max line of each item spine");

		txtMaxLine = new Combo(shell, SWT.BORDER);
		final FormData txtMaxLine_fd = new FormData();
		txtMaxLine_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtMaxLine_fd.left = new FormAttachment(0, 200);
		txtMaxLine_fd.right = new FormAttachment(100, -5);
		txtMaxLine_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		txtMaxLine.setLayoutData(txtMaxLine_fd);
		// The text is set from the map before the list entries are added, so an initial value
		// outside 3 to 6 is still shown; refreshTable at the end of createContents parses it, so
		// it must be an integer from 0 to MaxMaxLine.
		txtMaxLine.setText(option.get("MAX_LINE")+"");
		txtMaxLine.add("3");
		txtMaxLine.add("4");
		txtMaxLine.add("5");
		txtMaxLine.add("6");
		// only selection from the list is allowed, typing is blocked
		txtMaxLine.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				e.doit = false;
			}
		});
		
		DialogOperator.addObjectCount();

		final Label labMaxChar = new Label(shell, SWT.NONE);
		final FormData labMaxChar_fd = new FormData();
		labMaxChar_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labMaxChar_fd.left = new FormAttachment(0, 5);
		labMaxChar_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		labMaxChar.setLayoutData(labMaxChar_fd);
		labMaxChar.setText("Max Character each line");

		final Text txtMaxChar = new Text(shell, SWT.BORDER);
		final FormData txtMaxChar_fd = new FormData();
		txtMaxChar_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
		txtMaxChar_fd.left = new FormAttachment(0, 200);
		txtMaxChar_fd.right = new FormAttachment(100, -5);
		txtMaxChar_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		txtMaxChar.setLayoutData(txtMaxChar_fd);
		// MAX_CHAR is only checked to be an integer when Save is pressed; no range is enforced.
		txtMaxChar.setText(option.get("MAX_CHAR")+"");
		
		DialogOperator.addObjectCount();

		//table
		final CTabFolder tabFolder = new CTabFolder(shell, SWT.FLAT | SWT.BORDER);
		final FormData fd_tabFolder = new FormData();
		// Ends 35 pixels above the bottom, leaving room for the Save and Cancel buttons, which
		// span 29 to 5 pixels above the bottom edge.
		fd_tabFolder.bottom = new FormAttachment(100, -35);
		fd_tabFolder.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		tabFolder.setSimple(false);
		
		final Composite compLCCall = new Composite(tabFolder, SWT.NONE);
		final FormData fd_compLCCall = new FormData();
		fd_compLCCall.bottom = new FormAttachment(100, -5);
		fd_compLCCall.top = new FormAttachment(0, 5);
		fd_compLCCall.right = new FormAttachment(100, -5);
		fd_compLCCall.left = new FormAttachment(0, 5);
		compLCCall.setLayoutData(fd_compLCCall);
		compLCCall.setLayout(new FormLayout());

		final Composite compDDCall = new Composite(tabFolder, SWT.NONE);
		final FormData fd_compDDCall = new FormData();
		fd_compDDCall.bottom = new FormAttachment(100, -5);
		fd_compDDCall.top = new FormAttachment(0, 5);
		fd_compDDCall.right = new FormAttachment(100, -5);
		fd_compDDCall.left = new FormAttachment(0, 5);
		compDDCall.setLayoutData(fd_compDDCall);
		compDDCall.setLayout(new FormLayout());

		final Composite compNLMCall = new Composite(tabFolder, SWT.NONE);
		final FormData fd_compNLMCall = new FormData();
		fd_compNLMCall.bottom = new FormAttachment(100, -5);
		fd_compNLMCall.top = new FormAttachment(0, 5);
		fd_compNLMCall.right = new FormAttachment(100, -5);
		fd_compNLMCall.left = new FormAttachment(0, 5);
		compNLMCall.setLayoutData(fd_compNLMCall);
		compNLMCall.setLayout(new FormLayout());

		final Composite compOTCall = new Composite(tabFolder, SWT.NONE);
		final FormData fd_compOTCall = new FormData();
		fd_compOTCall.bottom = new FormAttachment(100, -5);
		fd_compOTCall.top = new FormAttachment(0, 5);
		fd_compOTCall.right = new FormAttachment(100, -5);
		fd_compOTCall.left = new FormAttachment(0, 5);
		compOTCall.setLayoutData(fd_compOTCall);
		compOTCall.setLayout(new FormLayout());

		final CTabItem tabLCCall = new CTabItem(tabFolder, SWT.NONE);
		tabLCCall.setText("LC Call");
		tabLCCall.setControl(compLCCall);

		final CTabItem tabDDCall = new CTabItem(tabFolder, SWT.NONE);
		tabDDCall.setText("DD Call");
		tabDDCall.setControl(compDDCall);

		final CTabItem tabNLMCall = new CTabItem(tabFolder, SWT.NONE);
		tabNLMCall.setText("NLM Call");
		tabNLMCall.setControl(compNLMCall);

		final CTabItem tabOTCall = new CTabItem(tabFolder, SWT.NONE);
		tabOTCall.setText("OT Call");
		tabOTCall.setControl(compOTCall);
		// The LC tab is the one shown first.
		tabFolder.setSelection(tabLCCall);
		DialogOperator.addObjectCount();
		
		tableRegExp1 = new Table(compLCCall, SWT.BORDER | SWT.FULL_SELECTION);
		final FormData tableRegExp_fd = new FormData();
		tableRegExp_fd.bottom = new FormAttachment(100, -5);
		tableRegExp_fd.right = new FormAttachment(100, -5);
		tableRegExp_fd.top = new FormAttachment(0, 5);
		tableRegExp_fd.left = new FormAttachment(0, 5);
		tableRegExp1.setLayoutData(tableRegExp_fd);
		tableRegExp1.setLinesVisible(true);
		tableRegExp1.setHeaderVisible(true);

		tableColumnLine1 = new TableColumn(tableRegExp1, SWT.NONE);
		tableColumnRegExp1 = new TableColumn(tableRegExp1, SWT.NONE);
		tableColumnLine1.setWidth(80);
		tableColumnRegExp1.setWidth(210);
		tableColumnLine1.setText("Line");
		tableColumnRegExp1.setText("Regular Expression (bracket max=9)");
		
		// Both columns can be edited, but Save reads only column 1, so any change to a row label
		// is dropped.
		TableOperator.addTableEditing(tableRegExp1, new int[]{0, 1}, new BasicTableEditingControlFactory());

		tableRegExp2 = new Table(compDDCall, SWT.BORDER | SWT.FULL_SELECTION);
		final FormData tableRegExp2_fd = new FormData();
		tableRegExp2_fd.bottom = new FormAttachment(100, -5);
		tableRegExp2_fd.right = new FormAttachment(100, -5);
		tableRegExp2_fd.top = new FormAttachment(0, 5);
		tableRegExp2_fd.left = new FormAttachment(0, 5);
		tableRegExp2.setLayoutData(tableRegExp2_fd);
		tableRegExp2.setLinesVisible(true);
		tableRegExp2.setHeaderVisible(true);

		tableColumnLine2 = new TableColumn(tableRegExp2, SWT.NONE);
		tableColumnRegExp2 = new TableColumn(tableRegExp2, SWT.NONE);
		tableColumnLine2.setWidth(80);
		tableColumnRegExp2.setWidth(210);
		tableColumnLine2.setText("Line");
		tableColumnRegExp2.setText("Regular Expression");
		
		TableOperator.addTableEditing(tableRegExp2, new int[]{0, 1}, new BasicTableEditingControlFactory());
		
		tableRegExp3 = new Table(compNLMCall, SWT.BORDER | SWT.FULL_SELECTION);
		final FormData tableRegExp3_fd = new FormData();
		tableRegExp3_fd.bottom = new FormAttachment(100, -5);
		tableRegExp3_fd.right = new FormAttachment(100, -5);
		tableRegExp3_fd.top = new FormAttachment(0, 5);
		tableRegExp3_fd.left = new FormAttachment(0, 5);
		tableRegExp3.setLayoutData(tableRegExp3_fd);
		tableRegExp3.setLinesVisible(true);
		tableRegExp3.setHeaderVisible(true);

		tableColumnLine3 = new TableColumn(tableRegExp3, SWT.NONE);
		tableColumnRegExp3 = new TableColumn(tableRegExp3, SWT.NONE);
		tableColumnLine3.setWidth(80);
		tableColumnRegExp3.setWidth(210);
		tableColumnLine3.setText("Line");
		tableColumnRegExp3.setText("Regular Expression");
		
		TableOperator.addTableEditing(tableRegExp3, new int[]{0, 1}, new BasicTableEditingControlFactory());

		tableRegExp4 = new Table(compOTCall, SWT.BORDER | SWT.FULL_SELECTION);
		final FormData tableRegExp4_fd = new FormData();
		tableRegExp4_fd.bottom = new FormAttachment(100, -5);
		tableRegExp4_fd.right = new FormAttachment(100, -5);
		tableRegExp4_fd.top = new FormAttachment(0, 5);
		tableRegExp4_fd.left = new FormAttachment(0, 5);
		tableRegExp4.setLayoutData(tableRegExp4_fd);
		tableRegExp4.setLinesVisible(true);
		tableRegExp4.setHeaderVisible(true);

		tableColumnLine4 = new TableColumn(tableRegExp4, SWT.NONE);
		tableColumnRegExp4 = new TableColumn(tableRegExp4, SWT.NONE);
		tableColumnLine4.setWidth(80);
		tableColumnRegExp4.setWidth(210);
		tableColumnLine4.setText("Line");
		tableColumnRegExp4.setText("Regular Expression");
		
		TableOperator.addTableEditing(tableRegExp4, new int[]{0, 1}, new BasicTableEditingControlFactory());
		DialogOperator.addObjectCount();
		final Button btnSave = new Button(shell, SWT.FLAT);
		final FormData fd_btnSave = new FormData();
		fd_btnSave.right = new FormAttachment(0, 145);
		fd_btnSave.bottom = new FormAttachment(100, -5);
		fd_btnSave.top = new FormAttachment(100, -29);
		fd_btnSave.left = new FormAttachment(0, 75);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("&Save");
		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Both stay 0 only until parsed; a failed parse returns before they are used.
				int maxLine=0,maxChar=0;
				
				try{
					// The combo's text normally comes from its list, because typing is blocked, so
					// this mainly catches a non-numeric MAX_LINE loaded from the map.
					maxLine =Integer.parseInt(txtMaxLine.getText());
				}catch(Exception e1){
					Messenger.warn(shell, "Warning","Max Line Must be a number");
					return ;
				}
				try{
					maxChar =Integer.parseInt(txtMaxChar.getText());
				}catch(Exception e1){
					Messenger.warn(shell, "Warning","Max Character Must be a number");
					return ;
				}

				// Each array gets one slot per visible row, that is max line pattern rows plus the
				// Substitute row, so the saved layout matches what refreshTable reads.
				String[] table1=new String[tableRegExp1.getItemCount()];
				String[] table2=new String[tableRegExp2.getItemCount()];
				String[] table3=new String[tableRegExp3.getItemCount()];
				String[] table4=new String[tableRegExp4.getItemCount()];
				
				String varText="";
				int countParenThesis=0,leftParenThesis=0,rightParenThesis=0;
				// Checks each row on its own: the counts of ( and ) in that row must match, and
				// the ( counts of all rows, including the Substitute row, are summed as the group
				// total.
				for(int i=0;i<tableRegExp1.getItemCount();i++){
					table1[i]=tableRegExp1.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table1[i], '(');
					rightParenThesis = StringOperator.countChar(table1[i], ')');
					countParenThesis+=leftParenThesis;
					if (leftParenThesis != rightParenThesis){
						Messenger.warn(shell, "Warning","LCCall: ( and ) must be equal");
						return ;
					}
				}
				// the last row holds the substitute pattern; its $ references must not exceed the groups
				varText  = 	tableRegExp1.getItem(tableRegExp1.getItemCount()-1).getText(1);
				// Example: rows "(\d+)\.(\d+)" and "" with substitute "$1-$2" give 2 groups and 2
				// dollar signs, which passes, while the substitute "$1$2$3" has 3 and is rejected;
				// refreshTable always leaves at least one row, so the last item exists.
				if (countParenThesis<StringOperator.countChar(varText, '$')){
					Messenger.warn(shell, "Warning","LCCall: invalid regular expression");
					return ;
				}

				// The same checks are repeated for the DD, NLM and OT tables in turn, and the
				// first failing table stops the save with the dialog still open.
				countParenThesis=0;
				for(int i=0;i<tableRegExp2.getItemCount();i++){
					table2[i]=tableRegExp2.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table2[i], '(');
					rightParenThesis = StringOperator.countChar(table2[i], ')');
					countParenThesis+=leftParenThesis;
					if (leftParenThesis != rightParenThesis){
						Messenger.warn(shell, "Warning","DDCall: ( and ) must be equal");
						return ;
					}
				}
				varText  = 	tableRegExp2.getItem(tableRegExp2.getItemCount()-1).getText(1);
				if (countParenThesis<StringOperator.countChar(varText, '$')){
					Messenger.warn(shell, "Warning","DDCall: invalid regular expression");
					return ;
				}
				
				countParenThesis=0;
				for(int i=0;i<tableRegExp3.getItemCount();i++){
					table3[i]=tableRegExp3.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table3[i], '(');
					rightParenThesis = StringOperator.countChar(table3[i], ')');
					countParenThesis+=leftParenThesis;
					if (leftParenThesis != rightParenThesis){
						Messenger.warn(shell, "Warning","NLMCall: ( and ) must be equal");
						return ;
					}
				}
				varText  = 	tableRegExp3.getItem(tableRegExp3.getItemCount()-1).getText(1);
				if (countParenThesis<StringOperator.countChar(varText, '$')){
					Messenger.warn(shell, "Warning","NLMCall: invalid regular expression");
					return ;
				}
				
				countParenThesis=0;
				for(int i=0;i<tableRegExp4.getItemCount();i++){
					table4[i]=tableRegExp4.getItem(i).getText(1);
					leftParenThesis = StringOperator.countChar(table4[i], '(');
					rightParenThesis = StringOperator.countChar(table4[i], ')');
					countParenThesis+=leftParenThesis;
					if (leftParenThesis != rightParenThesis){
						Messenger.warn(shell, "Warning","OTCall: ( and ) must be equal");
						return ;
					}
				}
				varText  = 	tableRegExp4.getItem(tableRegExp4.getItemCount()-1).getText(1);
				if (countParenThesis<StringOperator.countChar(varText, '$')){
					Messenger.warn(shell, "Warning","OTCall: invalid regular expression");
					return ;
				}
				
				// Option and result are replaced only after all four tables pass, so any warning
				// above leaves them as they were when the dialog opened.
				if(btnNoFirst.getSelection()==true) option.put("NOT_PRINT_FIRST","T");
				else option.put("NOT_PRINT_FIRST","F");
				option.put("COPY_TEXT",txtCopyText.getText());
				option.put("MAX_LINE",""+maxLine);
				option.put("MAX_CHAR",""+maxChar);
				// Clearing and refilling keeps the caller's list object, so the caller sees the
				// four new arrays, and a later open restores them through readRegExp.
				result.clear();
				result.add(table1);
				result.add(table2);
				result.add(table3);
				result.add(table4);
				// Closing disposes the shell, which ends the loop in open.
				shell.close();
			}
		});

		final Button btnCancel = new Button(shell, SWT.FLAT);
		final FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(0, 215);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(100, -29);
		fd_btnCancel.left = new FormAttachment(0, 155);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Leaves option and result exactly as they were passed in.
				shell.close();
			}
		});
		// Rebuilds the tables only when the parsed value differs from count. The rebuild draws on
		// the arrays read at open, not on the current table contents, so edits made in the tables
		// before the change are not kept.
		txtMaxLine.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getMaxLine()!=count){
					count = getMaxLine();
					refreshTable();
				}
			}
		});
		
		ConfigGui.setCTabFolderOption(tabFolder, 1);
		ConfigGui.setControlProperties(shell);
		
		// readRegExp must run before refreshTable, which reads the static arrays, and count is set
		// afterwards so the first combo selection is compared with the value that was actually
		// displayed.
		readRegExp();
		refreshTable();
		count = getMaxLine();
		
	}
	
	private void readRegExp() {
		// Each element must be a String[] with at least one entry, because refreshTable reads the
		// last entry as the substitute.
		line1 =(String[])result.get(0);
		line2 =(String[])result.get(1);
		line3 =(String[])result.get(2);
		line4 =(String[])result.get(3);
	}
	protected void refreshTable() {
		TableItem[] item= new TableItem[MaxMaxLine+1];
		TableItem[] item2= new TableItem[MaxMaxLine+1];
		TableItem[] item3= new TableItem[MaxMaxLine+1];
		TableItem[] item4= new TableItem[MaxMaxLine+1];
		
		tableRegExp1.removeAll();
		tableRegExp2.removeAll();
		tableRegExp3.removeAll();
		tableRegExp4.removeAll();

		for(int i=0;i<getMaxLine()+1;i++){
			item[i]= new TableItem(tableRegExp1, SWT.NONE);
			item[i].setText(0, (i+1)+"");
			// The line1.length-1 bound keeps the substitute element out of the pattern rows and
			// supplies "" where the stored array has fewer patterns than rows.
			if(i>=line1.length-1) item[i].setText(1, "");
			else item[i].setText(1, line1[i]);
		}
		// Overwrites the row the loop just created at index max line, which is why the loop runs
		// to getMaxLine()+1.
		item[getMaxLine()].setText(0, "Substitute");
		item[getMaxLine()].setText(1, line1[line1.length-1]);
		
		for(int i=0;i<getMaxLine()+1;i++){
			item2[i]= new TableItem(tableRegExp2, SWT.NONE);
			item2[i].setText(0, (i+1)+"");
			if(i>=line2.length-1) item2[i].setText(1, "");
			else item2[i].setText(1, line2[i]);
		}
		item2[getMaxLine()].setText(0, "Substitute");
		item2[getMaxLine()].setText(1, line2[line2.length-1]);

		for(int i=0;i<getMaxLine()+1;i++){
			item3[i]= new TableItem(tableRegExp3, SWT.NONE);
			item3[i].setText(0, (i+1)+"");
			if(i>=line3.length-1) item3[i].setText(1, "");
			else item3[i].setText(1, line3[i]);
		}
		item3[getMaxLine()].setText(0, "Substitute");
		item3[getMaxLine()].setText(1, line3[line3.length-1]);

		for(int i=0;i<getMaxLine()+1;i++){
			item4[i]= new TableItem(tableRegExp4, SWT.NONE);
			item4[i].setText(0, (i+1)+"");
			if(i>=line4.length-1) item4[i].setText(1, "");
			else item4[i].setText(1, line4[i]);
		}
		item4[getMaxLine()].setText(0, "Substitute");
		item4[getMaxLine()].setText(1, line4[line4.length-1]);
		
	}

	/**
	 * Parses the combo text every time it is called, so non-numeric text throws
	 * NumberFormatException from refreshTable or from the selection listener.
	 */
	private int getMaxLine() {
		return (Integer.parseInt(txtMaxLine.getText()));
	}
	
}
