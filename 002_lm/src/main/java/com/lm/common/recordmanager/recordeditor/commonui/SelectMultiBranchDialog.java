/*
 * Lets the user tick two or more branches in a checkbox table and returns their ids as one string.
 * createContents builds the table and buttons and seeds result with "". It then calls fillTable,
 * which loads the branches from the circulation session's branch set, skips the ids "???" and
 * "zzz", and pre-ticks those named in the array given to the constructor. Rows are recoloured
 * after loading and on every selection or check event. OK joins the ticked ids in table order with
 * ", " and closes only when at least two are ticked. Cancel or the window's close control leaves
 * result as "".
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.BranchRow;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * For selecting Multi Branch
 */
public class SelectMultiBranchDialog extends Dialog {
	
	protected String result;
	protected Shell shell;
	private Table table;
	private ResourceBundle messages;
	/**
	 * Ids to pre-tick. It must not be null, because fillTable reads its length for every branch
	 * row.
	 */
	private String[] branchListOfThisBib;
	
	/**
	 * Column 0 only holds the checkbox, so this must match the index fillTable writes the branch
	 * id to; OK reads the id back from this column.
	 */
	public static int COLUMN_BRANCHID = 1;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param branchList branch ids to check initially
	 */
	public SelectMultiBranchDialog(Shell parent, int style, String[] branchList) {
		super(parent, style);
		branchListOfThisBib = branchList;
	}

	/**
	 * Open the dialog.
	 * @return the checked branch ids, comma separated, if ok; "" if cancel
	 */
	public String open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(630, 476);
		shell.setText("Select Multi Branch Dialog");
		shell.setBackground(Config.getTheme().getBgBase());
		
		// Loaded here rather than at field initialisation, so the bundle exists only after
		// createContents has run. The column headers and the OK warning depend on it.
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry()));
		
		// CHECK gives each row a checkbox in column 0, and FULL_SELECTION highlights whole rows.
		table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -9);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setFont(Config.getTheme().getFontText());
		
		// Blank header for the column that sits under the checkboxes.
		TableColumn chkColumn = new TableColumn(table, SWT.NONE);
		chkColumn.setWidth(37);
		chkColumn.setText("");
		
		TableColumn branchIdColumn = new TableColumn(table, SWT.NONE);
		branchIdColumn.setWidth(80);
		branchIdColumn.setText(messages.getString("SelectMultiBranchDialog.branchIdCol"));
		
		TableColumn en_NameColumn = new TableColumn(table, SWT.NONE);
		en_NameColumn.setWidth(100);
		en_NameColumn.setText(messages.getString("SelectMultiBranchDialog.enNameCol"));
		
		TableColumn th_NameColumn = new TableColumn(table, SWT.NONE);
		th_NameColumn.setWidth(100);
		th_NameColumn.setText(messages.getString("SelectMultiBranchDialog.thNameCol"));
		
		TableColumn addressColumn = new TableColumn(table, SWT.NONE);
		addressColumn.setWidth(100);
		addressColumn.setText(messages.getString("SelectMultiBranchDialog.addressCol"));
		
		TableColumn emailColumn = new TableColumn(table, SWT.NONE);
		emailColumn.setWidth(100);
		emailColumn.setText(messages.getString("SelectMultiBranchDialog.emailCol"));
		
		Button okButton = new Button(shell, SWT.FLAT);
		// The table stretches down to 10 pixels above the OK button, so it grows with the shell
		// height.
		fd_table.bottom = new FormAttachment(okButton, -10, SWT.TOP);
		FormData fd_okButton = new FormData();
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&Ok");
		okButton.setBackground(Config.getTheme().getBgBase());
		okButton.setFont(Config.getTheme().getFontBold());
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		// OK is 70 pixels wide, placed 5 pixels left of Cancel, and shares Cancel's 25-pixel
		// height and bottom edge.
		fd_okButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		fd_okButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
		fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -10);
		fd_cancelButton.top = new FormAttachment(100, -35);
		// Cancel is 70 pixels wide, right-aligned with the table and 10 pixels above the bottom
		// edge.
		fd_cancelButton.left = new FormAttachment(table, -70, SWT.RIGHT);
		fd_cancelButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		// Set before any event can run, so Cancel or a window close returns an empty string rather
		// than null.
		result = "";
		
		fillTable();
		
		/// options
		TableOperator.addTableRightClickSelectionMenu(table, null);
		// A CHECK table also reports checkbox toggles as selection events, so this keeps colours
		// in step with ticks as well as clicks.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshCheckedRowColor();
			}
		});
		
		//====== Button Listener
		// - Ok
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				/// collect all checked branch, comma separated, as the result
				int checkedCount = 0;
				StringBuffer sbBranchList = new StringBuffer();
				boolean firstTime = true;
				for(int i=0;i<table.getItemCount();i++) {
					TableItem item = table.getItem(i);
					if(item.getChecked()) {
						checkedCount++;
						if(firstTime) {
							firstTime = false;
						} else {
							sbBranchList.append(", ");
						}
						sbBranchList.append(item.getText(COLUMN_BRANCHID));
					}
				}
				// With fewer than two ticks the dialog stays open after the warning, and result
				// keeps its previous value.
				if(checkedCount < 2) {
					Messenger.warn(shell, messages.getString("Error"), messages.getString("SelectMultiBranchDialog.msgBoxRequireAtLeast2Branches"));
					return;
				}
				result = sbBranchList.toString();
				shell.close();
			}
		});
		// - Cancel
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}
	
	/**
	 * Repaints every row, not only the changed one. Ticked rows get the selectable-row colour and
	 * the others get the plain colour.
	 */
	private void refreshCheckedRowColor() {
		TableItem[] allItems = table.getItems();
		for(int i=0;i<allItems.length;i++) {
			if(allItems[i].getChecked()) {
				allItems[i].setBackground(Config.getTheme().getBgRowSelectable());
			} else {
				allItems[i].setBackground(Config.getTheme().getBgRowPlain());
			}
		}
	}

	private void fillTable() {
		// Clears existing rows first so that repeated calls do not duplicate branches.
		table.removeAll();
		BranchRow[] records = CircSession.getBranchSet().getDataSet();
		for (int i = 0; i < records.length; i++) { //i is row, j is col
			// Records with id "???" or "zzz" never appear, so they can never be ticked or
			// returned. Each branch id must be non-null, because equals is called on it.
			if(records[i].getBranchId().equals("???") || records[i].getBranchId().equals("zzz"))
				continue;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(1, records[i].getBranchId()); // BranchId
			item.setText(2, records[i].getEn_Name());
			item.setText(3, records[i].getTh_Name());
			item.setText(4, records[i].getAddress());
			item.setText(5, records[i].getEmail());
			
			// Linear search of the initial ids. The break stops at the first match, so duplicate
			// ids in the array have no extra effect, and ids absent from the branch set are
			// ignored.
			for(int j=0;j<branchListOfThisBib.length;j++) {
				if(branchListOfThisBib[j].equals(records[i].getBranchId())) {
					item.setChecked(true);
					break;
				}
			}
		}
		// Applies the tick colours once here, since setChecked raises no selection event.
		refreshCheckedRowColor();
	}
	

}
