/*
 * Runs a dialog for searching bibliographic records: a row of search controls, a results table
 * with fixed rows, and Close/Add buttons. open() calls createContents(), shows the shell, then
 * blocks on the parent display's event loop until the shell is disposed, and returns result. The
 * three composites are stacked vertically at y = 10, 61 and 267, each placed 6 px below the one
 * before.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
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

public class Ordering_Search_bib extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Assigned in createContents(), so null until open() has been called.
	 */
	private Text txtSearchTerm;
	/**
	 * The results table. Its rows are added directly in createContents().
	 */
	private Table table;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Ordering_Search_bib(Shell parent, int style) {
		super(parent, style);
		setText("Search bibliographic");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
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
		// The 620x360 size includes the trim. The lowest block ends at 267+45 = 312.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(620, 360);
		shell.setText(getText());
		
		Composite searchBoxComposite = new Composite(shell, SWT.NONE);
		searchBoxComposite.setBounds(10, 10, 590, 45);
		
		Label lblSearchType = new Label(searchBoxComposite, SWT.NONE);
		// CENTER alignment centres the text within the label's 80 px width.
		lblSearchType.setAlignment(SWT.CENTER);
		lblSearchType.setBounds(15, 15, 80, 15);
		lblSearchType.setText("Search Type ");
		
		// setText on an editable Combo only fills its edit field; it adds no entries to the
		// drop-down list.
		Combo searchIndexCombo = new Combo(searchBoxComposite, SWT.NONE);
		searchIndexCombo.setBounds(101, 10, 91, 23);
		searchIndexCombo.setText("Index");
		
		Combo searchTypeCombo = new Combo(searchBoxComposite, SWT.NONE);
		searchTypeCombo.setBounds(198, 10, 91, 23);
		searchTypeCombo.setText("Author");
		
		txtSearchTerm = new Text(searchBoxComposite, SWT.BORDER);
		txtSearchTerm.setText("Flying");
		txtSearchTerm.setBounds(295, 10, 200, 21);
		
		// y = 8 with height 25 places the button's centre near those of the 23 px combos and the
		// 21 px text box, which start at y = 10.
		Button btnSearch = new Button(searchBoxComposite, SWT.NONE);
		btnSearch.setBounds(501, 8, 75, 25);
		btnSearch.setText("Search");
		
		Composite resultComposite = new Composite(shell, SWT.NONE);
		resultComposite.setBounds(10, 61, 590, 200);
		
		// The column widths 100+150+150+150 add up to 550, inside the 570 px table, so no
		// horizontal scroll is needed.
		table = new Table(resultComposite, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(10, 10, 570, 180);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnBibid = new TableColumn(table, SWT.NONE);
		tblclmnBibid.setWidth(100);
		tblclmnBibid.setText("Bibid");
		
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(150);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText("Author");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(150);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		// Four strings fill the four columns in order: Bibid, Title, Author, ISBN / ISSN.
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(new String[] {"100014", "Flying Elephant", "Teri Simon", "1-46-790162-8"});
		
		TableItem tableItem1 = new TableItem(table, SWT.NONE);
		tableItem1.setText(new String[] {"100576", "Flying Orange", "Roger Pressman", "0-19-857752-4"});
		
		TableItem tableItem2 = new TableItem(table, SWT.NONE);
		tableItem2.setText(new String[] {"100203", "Flying The Dragon", "Natalie Dias Lorenzi", "1-58-089434-8"});
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setBounds(10, 267, 590, 45);
		
		// Close ends at 505+75 = 580, which leaves a 10 px right margin in the 590 px block. Add
		// is placed 81 px to its left.
		Button btnClose = new Button(buttonComposite, SWT.NONE);
		btnClose.setBounds(505, 10, 75, 25);
		btnClose.setText("Close");
		
		Button btnAddButton = new Button(buttonComposite, SWT.NONE);
		btnAddButton.setBounds(424, 10, 75, 25);
		btnAddButton.setText("Add");

	}
}
