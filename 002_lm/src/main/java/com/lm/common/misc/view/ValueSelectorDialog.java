/*
 * Asks the user to pick one value from a list in a modal dialog. open appends the given strings to
 * displays and builds a shell with a label, a combo of those strings, and Select and Cancel
 * buttons. It then runs the event loop until the shell closes. Select stores the combo's selection
 * index in result, Cancel stores -1, and open returns result once the loop ends.
 */
package com.lm.common.misc.view;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ValueSelectorDialog extends Dialog {
	
	/**
	 * Index of the chosen value in the list passed to open, or -1 when cancelled.
	 */
	protected int result;
	protected Shell shell;
	private String fieldSelectorName;
	
	private ArrayList<String> displays;

	public ValueSelectorDialog(Shell parent, String fieldSelectorName) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
		
		this.setText(fieldSelectorName + " Selector");

		this.fieldSelectorName = fieldSelectorName;

		// Stays -1 if the shell is closed from its title bar before Select is pressed.
		this.result = -1;
		displays = new ArrayList<String>();
	}

	public int open(ArrayList<String> displayValues) {
		displays.addAll(displayValues);

		this.createContents();
		
		shell.open();
		shell.layout();

		DialogOperator.placeDialogInCenter(this.getParent(), shell);
		
		Display display = this.getParent().getDisplay();
		// Blocks the caller while still dispatching UI events, so open returns only after a button
		// handler or the title bar closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return this.result;
	}

	private void createContents() {
		shell = new Shell(this.getParent(), this.getStyle());
		shell.setSize(450, 300);
		shell.setText(this.getText());
		shell.setLayout(new FormLayout());
		
		final Label lblFieldName = new Label(shell, SWT.NONE);
		FormData fd_lblFieldName = new FormData();
		fd_lblFieldName.top = new FormAttachment(0, 7);
		fd_lblFieldName.bottom = new FormAttachment(0, 29);
		fd_lblFieldName.left = new FormAttachment(0, 5);
		lblFieldName.setLayoutData(fd_lblFieldName);
		lblFieldName.setText(fieldSelectorName);
		
		final Combo cmbValue = new Combo(shell, SWT.NONE);
		FormData fd_cmbValue = new FormData();
		// Each control sits 5 pixels below the one above it, with its bottom 29 pixels under that
		// control's bottom edge.
		fd_cmbValue.top = new FormAttachment(lblFieldName, 5);
		fd_cmbValue.bottom = new FormAttachment(lblFieldName, 29, SWT.BOTTOM);
		fd_cmbValue.left = new FormAttachment(0, 5);
		cmbValue.setLayoutData(fd_cmbValue);
		
		for (int i=0;i<displays.size();i++)
			cmbValue.add(displays.get(i));
		// Preselects the first value, so pressing Select without changing anything returns 0; with
		// an empty list nothing is selected.
		if (displays.size() > 0)
			cmbValue.select(0);
		
		final Button btnSelect = new Button(shell, SWT.NONE);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.top = new FormAttachment(cmbValue, 5);
		fd_btnSelect.bottom = new FormAttachment(cmbValue, 29, SWT.BOTTOM);
		fd_btnSelect.left = new FormAttachment(0, 5);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");
		
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives -1 when no list item is selected.
				result = cmbValue.getSelectionIndex();
				shell.close();				
			}
		});
		
		final Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(btnSelect, 0, SWT.TOP);
		fd_btnCancel.bottom = new FormAttachment(btnSelect, 0, SWT.BOTTOM);
		// Cancel sits 5 pixels to the right of Select and shares its top and bottom.
		fd_btnCancel.left = new FormAttachment(btnSelect, 5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = -1;
				shell.close();
			}
		});
		
		ConfigGui.setControlProperties(shell);
		
		// Sizes the shell to its contents after ConfigGui has applied its settings.
		shell.pack();
	}

}
