package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.common.ValueMapping;
import com.lm.common.config.ConfigGui;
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

/**
 * Modal list of the value mappings of an import. Row i of the table is valueMappingList.get(i);
 * a click in the mapping column opens ValueMappingEditDialog on that mapping, which changes the
 * mapping itself when saved.
 */
public class ValueMappingDialog extends Dialog {

	private Button closeButton;
	private Table table;

	protected Shell shell;

	private ArrayList<ValueMapping> valueMappingList;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param valueMappingList
	 */
	public ValueMappingDialog(Shell parent, ArrayList<ValueMapping> valueMappingList) {
		super(parent, SWT.NONE);
		this.valueMappingList = valueMappingList;
	}

	/**
	 * Open the dialog; returns when it is closed.
	 */
	public void open() {
		createContents();
		table.setItemCount(valueMappingList.size());
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setText("Value Mapping");

		closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.left = new FormAttachment(100, -85);
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn recordTypeCol = new TableColumn(table, SWT.NONE);
		recordTypeCol.setWidth(100);
		recordTypeCol.setText("Record type");

		TableColumn fieldNameCol = new TableColumn(table, SWT.NONE);
		fieldNameCol.setWidth(150);
		fieldNameCol.setText("Field name");

		TableColumn mappingCol = new TableColumn(table, SWT.NONE);
		mappingCol.setWidth(200);
		mappingCol.setText("Mapping");

		// Rows are filled from the list on demand, and column 2 opens the mapping's editor.
		TableOperator.addListenerSetData(table, valueMappingList);
		TableOperator.addTableEditing(table, 2, valueMappingList);

		shell.setSize(480, 350);

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		ConfigGui.setControlProperties(shell);
	}
}
