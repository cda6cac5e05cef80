/*
 * Modal SWT dialog for picking one patron from a ResultSet with PTNID, UNIVID, NAME, BARCODE,
 * CLASS and STATUS columns. open builds the shell and reads every row into a PatronDisplayDialog
 * entry. It then returns at once when there are no rows or exactly one row. Otherwise it shows a
 * virtual table filled from that list and runs the event loop until the shell is disposed. OK,
 * double-click and Enter store the selected row's hidden PtnId column in result; Cancel sets it to
 * null.
 */
package com.lm.circulation.maincirc.impl;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PatronSelectionDialog extends Dialog {
	private Table table;
	/**
	 * open returns this value after the event loop; the listeners write it before closing the
	 * shell.
	 */
	protected String result = null;
	/**
	 * open reads this to the end and then closes it.
	 */
	private ResultSet rs = null;
	private int count = 0; // count how many records in SQL
	private ResourceBundle messages = null;
	Button okButton = null;
	protected Shell shell;
	/**
	 * Backing list for the virtual table. createContents hands this same instance to the sorter
	 * and the data listener before open fills it.
	 */
	private ArrayList<PatronDisplayDialog> list;

	/**
	 * Construct the Patron Selection dialog
	 * 
	 * @param parent
	 *            the shell object 
	 * @param rs
	 *            record set containining the possible patron choices
	 * @param messages
	 *            translation strings
	 */
	public PatronSelectionDialog(Shell parent, ResultSet rs,
			ResourceBundle messages) {
		super(parent, SWT.APPLICATION_MODAL);
		this.messages = messages;
		this.rs = rs;
		list = new ArrayList<PatronDisplayDialog>();
	}

	/**
	 * Open the dialog.
	 * 
	 * @return Patronid selected on success, "-1" if there are no patrons, or null otherwise.
	 */
	public String open() {
		try {
			// A null result set returns null, the same as Cancel, and no widgets are created.
			if (rs == null)
				return null;
			// This first next both tests for an empty set and moves to the first row, so the
			// do-while below starts reading without calling next again.
			if (!rs.next()) {
				rs.close();
				return "-1";
			}
			// The contents must exist before the rows are read, because the table, the list
			// listeners and okButton are used after the loop.
			createContents();
			do {
				count++;
				String status = rs.getString("STATUS");
				// Only a status of 'n', in any case, maps to ptnStatusN; every other value shows
				// as ptnStatusEx.
				if(status.equalsIgnoreCase("n"))
					status = messages.getString("ptnStatusN");
				else
					status = messages.getString("ptnStatusEx");
				list.add(new PatronDisplayDialog(rs.getString("PTNID"), rs
						.getString("UNIVID"), rs.getString("NAME"), rs
						.getString("BARCODE"), rs.getString("CLASS"), status));
			} while (rs.next());
			rs.close();
			// With exactly one row, that patron's id is returned at once and the shell created
			// above is disposed without ever being shown.
			if (list.size() <= 1) {
				result = list.get(0).ptnid;
				rs.close();
				shell.dispose();
				return result;
			}
			DialogOperator.placeDialogInCenter(this.getParent(), shell);
			// The item count is set only after the list is full. The virtual table then asks for
			// row data through the listener added in createContents.
			table.setItemCount(list.size());
			table.select(0);
			table.setFocus();
			okButton.setEnabled(true);
			ConfigGui.setControlProperties(shell);
			shell.layout();
			shell.open();
		} catch (SQLException e) {
			// On a SQL error the partly built shell is disposed and null is returned, the same as
			// Cancel.
			e.printStackTrace();
			if (shell != null && !shell.isDisposed())
				shell.dispose();
			return null;
		}
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: open blocks here until a button, a double-click or Enter closes
		// the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Creates content dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setSize(500, 380);
		shell.setText(messages.getString("patronSelectTitle"));

		okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				if (index > -1) {
					// Column 0 holds the ptnid even though its width is 0, so the selection
					// returns the patron id rather than a visible value.
					result = table.getItem(index).getText(0);
					shell.close();
				}
			}
		});

		final Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.top = new FormAttachment(100, -29);
		fd_cancelButton.left = new FormAttachment(100, -75);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(100, -5);
		// OK spans from Cancel's left edge minus 75 to minus
		// 5, giving 70 px, the same width as Cancel.
		fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_okButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");

		table = new Table(shell, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
		table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent arg0) {
				int i = table.getSelectionIndex();
				if (i > -1) {
					result = table.getItem(i).getText(0);
					shell.close();
				}
			}

			public void mouseDown(MouseEvent arg0) {
			}

			public void mouseUp(MouseEvent arg0) {
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okButton.setEnabled(true);
			}
		});
		table.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent arg0) {
				// Pressing Enter records the selection and swallows the key. Releasing Enter
				// closes the shell even when nothing is selected, in which case result stays null.
				if (arg0.character == SWT.CR) {
					int i = table.getSelectionIndex();
					if (i > -1) {
						result = table.getItem(i).getText(0);
						arg0.doit = false;
					}
				}
			}

			public void keyReleased(KeyEvent arg0) {
				if (arg0.character == SWT.CR) {
					arg0.doit = false;
					shell.close();
				}
			}
		});
		FormData formData_t = new FormData();
		formData_t.bottom = new FormAttachment(cancelButton, -5, SWT.TOP);
		formData_t.right = new FormAttachment(100, -5);
		formData_t.top = new FormAttachment(0, 5);
		formData_t.left = new FormAttachment(0, 5);
		table.setLayoutData(formData_t);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// create header
		TableColumn tc_ptnid = new TableColumn(table, SWT.NONE);
		// Width 0 hides the id column, but it stays in the table so the listeners can read it
		// back.
		tc_ptnid.setWidth(0);
		tc_ptnid.setText("PtnId");

		TableColumn tc_univid = new TableColumn(table, SWT.NONE);
		tc_univid.setWidth(100);
		tc_univid.setText(messages.getString("patronSelectUnividCol"));

		TableColumn tc_name = new TableColumn(table, SWT.NONE);
		tc_name.setWidth(200);
		tc_name.setText(messages.getString("patronSelectNameCol"));

		TableColumn tc_barcode = new TableColumn(table, SWT.NONE);
		// The barcode column is also hidden with width 0, yet the sorter below still marks it as a
		// digit column.
		tc_barcode.setWidth(0);
		tc_barcode.setText(messages.getString("patronSelectBarcodeCol"));

		TableColumn tc_class = new TableColumn(table, SWT.NONE);
		tc_class.setWidth(100);
		tc_class.setText(messages.getString("patronSelectClassCol"));

		TableColumn tc_status = new TableColumn(table, SWT.NONE);
		tc_status.setWidth(79);
		tc_status.setText(messages.getString("patronSelectStatusCol"));

		// create table
		TableSortColumn sorter = TableSortColumn
				.prepareSortTableReorderData(table, tc_ptnid, list, false);
		sorter.setColumnText(tc_name);
		sorter.setColumnDigit(tc_barcode);
		TableOperator.addListenerSetData(table, list);

		// OK starts disabled. open enables it once the rows are loaded and the first row is
		// selected, and any table selection enables it too.
		okButton.setEnabled(false);
		tc_univid.setResizable(false);
		tc_name.setResizable(false);
		tc_barcode.setResizable(false);
		tc_class.setResizable(false);
		tc_status.setResizable(false);
	}

	/**
	 * Input class for propogating the dialog items into a table.
	 * 
	 */
	class PatronDisplayDialog implements ITableFiller {

		private String ptnid;
		private String univid;
		private String name;
		private String barcode;
		private String patronclass;
		private String status;

		public PatronDisplayDialog(String ptnid, String univid, String name,
				String barcode, String patronclass, String status) {
			this.ptnid = ptnid;
			this.univid = univid;
			this.name = name;
			this.barcode = barcode;
			this.patronclass = patronclass;
			this.status = status;
		}

		public Color getBackground(int row) {
			// Every row gets the same plain theme background, whatever the row index.
			return Config.getTheme().getBgRowPlain();
		}

		public Color[] getBackgrounds() {
			return null;
		}

		public int getMaxColumn() {
			// Six columns, one for each header created in createContents.
			return 6;
		}

		/**
		 * Column indexes follow the header order; any index outside 0 to 5 gives an empty string.
		 */
		public String getValue(int column) {
			switch (column) {
			case 0:
				return ptnid;
			case 1:
				return univid;
			case 2:
				return name;
			case 3:
				return barcode;
			case 4:
				return patronclass;
			case 5:
				return status;
			}
			return "";
		}

		public boolean isChecked() {
			// The table has no check boxes, so the checked state is always false and setChecked
			// ignores its argument.
			return false;
		}

		public void setChecked(boolean isChecked) {
		}
	}
}
