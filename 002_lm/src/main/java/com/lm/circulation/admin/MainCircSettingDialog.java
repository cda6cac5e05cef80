/*
 * Modal dialog that edits which columns each circulation tab shows. The choices are stored in
 * LmConfig entry 60 as a comma-separated list of bitmasks. load turns each value into a title row
 * followed by a toggle row of ColumnSettings in a nine-column LMTable, so even rows are titles and
 * odd rows are toggles. Double-clicking a cell in an odd row flips that column, Reset restores
 * every row to its loaded mask, and Save re-encodes the odd rows in order, writes them back and
 * reloads.
 */
package com.lm.circulation.admin;

import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.table.LMTable;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MainCircSettingDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private LMTable table;

	public MainCircSettingDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		setText("Circulation Tab Column Setting");
	}

	/**
	 * Blocks in the SWT event loop until the dialog shell is disposed.
	 */
	public Object open() {
		createContents();

		DialogOperator.setCenterOnDisplay(shell);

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

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(1110, 300);
		shell.setText(getText());
		FormLayout fl_shell = new FormLayout();

		shell.setLayout(fl_shell);

		table = new LMTable(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.getTable().setHeaderVisible(false);
		table.onPosition(0, 5, 100, -34, 0, 5, 100, -5);

		for (int i = 0; i < 9; i++) {
			table.addColumn("", 120, SWT.CENTER);
		}

		LMButton btnReset = new LMButton(shell, SWT.FLAT, "&Reset", null);
		btnReset.onPosition(100, -29, 100, -5, 0, 5, 0, 85);

		LMButton btnSave = new LMButton(shell, SWT.FLAT, "&Save", null);
		btnSave.onPosition(100, -29, 100, -5, 100, -85, 100, -5);

		// Double click on a column row toggles the column
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				if (table.getSelectionIndex() != -1) {
					Point position = TableOperator
							.getPosition(table.getTable(), e);

					// Only odd rows hold toggles; position.x is the clicked column, passed to
					// toggle.
					if (position.y % 2 == 1) {
						ColumnSettings col = (ColumnSettings) table.getData()
								.get(position.y);
						col.toggle(position.x);

						table.refreshTable();
					}
				}
			}
		});

		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		btnReset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reset();
			}
		});

		// Runs last, so the table and its listeners exist before rows are added.
		load();
	}

	final int CHKOUT = 0;
	final int CHKEDOUT = 1;
	final int CHKIN = 2;
	final int FINE = 3;
	final int HOLD = 4;

	/**
	 * Indexed by position in the stored list, which therefore may hold at most five values, in
	 * this order.
	 */
	String[] tabName = { "CHECKOUT", "CHECKEDOUT", "CHECKIN", "FINE", "HOLD" };

	/**
	 * Each list pairs with tabName by index, and its label count sets the bit weights. For
	 * example, HOLD's nine labels run from 256 down to 1.
	 */
	String[] columns = {
			"Title,Callnum,Accession,Duedate,Fine,Location,Status",
			"Title,Callnum,Accession,Duedate,Fine,Location,Status",
			"Title,Callnum,Accession,ChkinDate,Fine,Location,Status",
			"Title,ChargeType,Location,Unpaid,Amount",
			"Level,Title,Callnum,Accession,Location,NotWant/CutOff,LastPickup,Barcode,Total" };

	int[] columnsFix = new int[5];

	private void load() {
		table.getData().clear();

		String[] columnVerify = LmConfig.getValue(60).split(",");

		// Each tab gets a title row followed by a row of its toggleable columns
		for (int i = 0; i < columnVerify.length; i++) {
			// A non-numeric entry throws NumberFormatException.
			int columnVerifyInt = Integer.parseInt(columnVerify[i]);

			// Title rows carry mask 0 and no labels.
			table.getData().add(new ColumnSettings(tabName[i], 0, null, 0));
			table.getData().add(
					new ColumnSettings(null, columnVerifyInt, columns[i], 0));
		}

		table.refreshTable();
	}

	private void reset() {
		List<ITableFiller> list = table.getData();
		for (int i = 0; i < list.size(); i++) {
			ColumnSettings setting = (ColumnSettings) list.get(i);

			// Title rows ignore initState because they have no labels.
			setting.initState();
		}

		table.refreshTable();
	}

	private void save() {
		List<ITableFiller> list = table.getData();

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {
			// Masks are written in table order, so tab order is kept. Example: toggle rows with
			// 127, 127, 65, 31 and 511 save as "127,127,65,31,511".
			if (i % 2 == 1) {
				ColumnSettings setting = (ColumnSettings) list.get(i);

				int newState = setting.getNewState();

				if (buffer.length() > 0) {
					buffer.append(",");
				}

				buffer.append(newState);
			}
		}

		if (LmConfig.save(60, buffer.toString())) {
			// Reloading makes the saved masks the new baseline that Reset restores.
			load();

			Messenger.info(shell, "Save success");
		} else {
			Messenger.error(shell, "Cannot update, please try again later");
		}
	}
}
