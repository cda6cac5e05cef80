/*
 * Shows a modal search dialog built with FormLayout: a row holding a search type combo, a field
 * combo, a term box and a Search button, above a four-column table filled with four fixed rows,
 * plus Select and Cancel buttons. open() builds the widgets through createContents, then blocks in
 * an event loop until the shell is disposed and returns result. The Search button has no listener,
 * and Select and Cancel only close the shell, so nothing in this class assigns result.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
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

public class SearchBib extends Dialog {
	protected Object result;
	protected Shell shell;
	private Label lblSearchType;
	private Combo cmbSearchType;
	private Combo cmbSearchField;
	private Text txtSearchTerm;
	private Button btnSearch;
	private Table table;
	private TableColumn tblclmnBibid;
	private TableColumn tblclmnTitle;
	private TableColumn tblclmnAuthor;
	private TableColumn tblclmnIsbnIssn;
	private TableItem tableItem;
	private TableItem tableItem_1;
	private TableItem tableItem_2;
	private Button btnSelect;
	private Button btnCancel;
	private TableItem tableItem_3;

	/**
	 * Create the dialog.
	 * @param parent the parent shell
	 */
	public SearchBib(Shell parent) {
		// The style given here is read back through getStyle() when createContents builds the
		// shell, so the shell has a title and blocks input to the application's other windows.
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Search Bid");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents must run first because it creates shell; each call to open builds a fresh
		// shell and widget tree.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatches events on the parent's display so the caller blocks here; the loop ends once
		// a button's close() disposes the shell.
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
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(580, 380);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 10);
		fd_composite.left = new FormAttachment(0, 10);
		composite.setLayoutData(fd_composite);
		
		lblSearchType = new Label(composite, SWT.NONE);
		FormData fd_lblSearchType = new FormData();
		fd_lblSearchType.bottom = new FormAttachment(100, -15);
		fd_lblSearchType.left = new FormAttachment(0, 10);
		lblSearchType.setLayoutData(fd_lblSearchType);
		lblSearchType.setText("Search Type");
		
		cmbSearchType = new Combo(composite, SWT.NONE);
		
		// A FormAttachment can only point at a control that already exists, so the label's right
		// edge is attached here, after cmbSearchType is created, placing it 6 px left of the
		// combo.
		fd_lblSearchType.right = new FormAttachment(cmbSearchType, -6);
		FormData fd_cmbSearchType = new FormData();
		fd_cmbSearchType.bottom = new FormAttachment(100, -10);
		fd_cmbSearchType.left = new FormAttachment(0, 80);
		cmbSearchType.setLayoutData(fd_cmbSearchType);
		cmbSearchType.setText("index");
		
		cmbSearchField = new Combo(composite, SWT.NONE);
		
		fd_cmbSearchType.right = new FormAttachment(cmbSearchField, -6);
		FormData fd_cmbSearchField = new FormData();
		fd_cmbSearchField.bottom = new FormAttachment(100, -10);
		fd_cmbSearchField.left = new FormAttachment(0, 166);
		cmbSearchField.setLayoutData(fd_cmbSearchField);
		cmbSearchField.setText("Author");
		
		txtSearchTerm = new Text(composite, SWT.BORDER);
		
		// The composite spans x=10..560 because its right edge follows the table, so it is 550
		// wide. With that, cmbSearchField runs 166..246 (80 px), cmbSearchType runs 80..160 and
		// the text runs 252..452.
		fd_cmbSearchField.right = new FormAttachment(100, -304);
		txtSearchTerm.setText("Flying");
		FormData fd_txtSearchTerm = new FormData();
		fd_txtSearchTerm.left = new FormAttachment(cmbSearchField, 6);
		// The text starts 3 px above the label's top and the Search button starts 5 px above it.
		fd_txtSearchTerm.top = new FormAttachment(lblSearchType, -3, SWT.TOP);
		txtSearchTerm.setLayoutData(fd_txtSearchTerm);
		
		btnSearch = new Button(composite, SWT.NONE);
		
		fd_txtSearchTerm.right = new FormAttachment(100, -98);
		FormData fd_btnSearch = new FormData();
		fd_btnSearch.top = new FormAttachment(lblSearchType, -5, SWT.TOP);
		fd_btnSearch.left = new FormAttachment(txtSearchTerm, 6);
		btnSearch.setLayoutData(fd_btnSearch);
		btnSearch.setText("Search");
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		// The composite follows the table: its right edge matches the table's right edge (x=560)
		// and its bottom sits 6 px above the table's top (y=61), so it spans y=10..55.
		fd_composite.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_composite.bottom = new FormAttachment(table, -6);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 61);
		// Both table edges are fixed pixel offsets from the left (numerator 0), so the table stays
		// 550 px wide and does not stretch when the shell grows.
		fd_table.right = new FormAttachment(0, 560);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		tblclmnBibid = new TableColumn(table, SWT.NONE);
		tblclmnBibid.setWidth(100);
		tblclmnBibid.setText("Bibid");
		
		tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(150);
		tblclmnTitle.setText("Title");
		
		tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText("Author");
		
		tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(122);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		// Rows appear in creation order, not in field-name order: this one, then tableItem_2,
		// tableItem_1 and tableItem_3, giving bib ids 100014, 100203, 100576, 100714.
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(new String[] {"100014", "Silk and Steel", "Michaels, Theresa", "0-3732-9136-1"});
		
		btnSelect = new Button(shell, SWT.NONE);
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		// Select's top is fixed at y=317, so the table ends at 311; Cancel's top is 6 px below the
		// table, which also puts it at 317 and keeps both buttons on one row.
		fd_table.bottom = new FormAttachment(btnSelect, -6);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.top = new FormAttachment(0, 317);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");
		
		btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				//TODO check if check box is selected
				//TODO check it is multi or single select
				
				shell.close();
			}
		});
		// Select's right edge is 6 px left of Cancel, and Cancel's right edge is 14 px in from the
		// shell's right edge, so the pair sits at the bottom right.
		fd_btnSelect.right = new FormAttachment(btnCancel, -6);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(100, -14);
		fd_btnCancel.top = new FormAttachment(table, 6);
		
		tableItem_2 = new TableItem(table, SWT.NONE);
		tableItem_2.setText(new String[] {"100203", "The Book Thief", "Markus Zusak", "0-3758-4220-9"});
		
		tableItem_1 = new TableItem(table, SWT.NONE);
		tableItem_1.setText(new String[] {"100576", "Pirates in Paradise (Paperback)", "Connie Lee Berry", "0-9772-8483-2"});
		
		tableItem_3 = new TableItem(table, SWT.NONE);
		tableItem_3.setText(new String[] {"100714", "Divergent", "Veronica Roth", "978-0-0620-2403-9"});
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

	}
}
