/*
 * Modal dialog that shows table-filler rows in a virtual table and returns the row indices the
 * user picks. Each open method builds the shell, runs the event loop until the shell is disposed,
 * then reads resultIndices. The Select button fills that list, and Cancel or Close clears it. In
 * view-only mode there is no Select button, so the result is always empty.
 */
package com.lm.tools.common.ui;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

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

public class SelectionTable extends Dialog {
	private Table table;
	protected ArrayList<Integer> resultIndices;
	protected Shell shell;
	private ArrayList<ITableFiller> inputList = new ArrayList<ITableFiller>();
	private String[] columnLabels;
	private boolean viewOnly;

	public SelectionTable(Shell parent, ArrayList<ITableFiller> inputList,
			String[] columnLabels, boolean viewOnly) {
		super(parent, SWT.NONE);
		// The rows are copied into the dialog's own list, so adding to or removing from the
		// caller's list afterwards does not change what is shown.
		this.inputList.addAll(inputList);
		resultIndices = new ArrayList<Integer>();
		this.columnLabels = columnLabels;
		this.viewOnly = viewOnly;
	}

	/**
	 * Blocks until the dialog closes. Returns the first chosen index, or -1 when nothing was
	 * selected or the user cancelled.
	 */
	public int openSingleSelection() {
		createContents(false);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (resultIndices.size() == 0) {
			return -1;
		} else {
			return resultIndices.get(0);
		}
	}

	/**
	 * Blocks until the dialog closes and returns the chosen indices, or an empty list on cancel,
	 * close or an empty selection.
	 */
	public ArrayList<Integer> openMultiSelection() {
		createContents(true);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return resultIndices;
	}

	protected void createContents(boolean multi) {
		// Reset on every build so that a second open cannot return an earlier choice.
		resultIndices = new ArrayList<Integer>();
		shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		if (multi) {
			shell.setText("You can select more than 1 row");
		} else {
			shell.setText("You can select only 1 row");
		}

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resultIndices.clear();
				shell.close();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel is pinned to the bottom-right corner. Select is attached 5 pixels to its left
		// with the same top and bottom. The table fills the space down to 5 pixels above Cancel.
		fd_cancelButton.top = new FormAttachment(0, 315);
		fd_cancelButton.left = new FormAttachment(0, 395);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		if (viewOnly) {
			cancelButton.setText("Close");
		} else {
			cancelButton.setText("Cancel");
		}

		if (!viewOnly) {
			Button selectButton = new Button(shell, SWT.NONE);
			selectButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int[] selected = table.getSelectionIndices();
					for (int i = 0; i < selected.length; i++) {
						resultIndices.add(selected[i]);
					}
					shell.close();
				}
			});
			FormData fd_selectButton = new FormData();
			fd_selectButton.top = new FormAttachment(cancelButton, 0,
					SWT.TOP);
			fd_selectButton.left = new FormAttachment(0, 295);
			fd_selectButton.bottom = new FormAttachment(cancelButton, 0,
					SWT.BOTTOM);
			fd_selectButton.right = new FormAttachment(cancelButton, -5,
					SWT.LEFT);
			selectButton.setLayoutData(fd_selectButton);
			selectButton.setText("Select");
		}

		// With VIRTUAL, rows are filled on demand by the SetData listener added below, which reads
		// from inputList. The item count set last tells the table how many rows exist.
		int tableStyle = SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER;
		if (multi) {
			tableStyle |= SWT.MULTI;
		} else {
			tableStyle |= SWT.SINGLE;
		}

		table = new Table(shell, tableStyle);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(cancelButton, -5, SWT.TOP);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		for (int i = 0; i < columnLabels.length; i++) {
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setWidth(100);
			col.setText(columnLabels[i]);
		}

		TableOperator.addListenerSetData(table, inputList);
		table.setItemCount(inputList.size());
	}
}
