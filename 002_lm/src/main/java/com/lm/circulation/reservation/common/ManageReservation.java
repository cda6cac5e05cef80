/*
 * Modal dialog for viewing and managing one hold, built around a ReserveOnSpecifiedLevel panel for
 * the hold's record level. Unlike the other dialogs here, it builds its widget tree inside open
 * rather than in the constructor, so each call to open creates a fresh shell. The Close button
 * closes the shell, which ends open's event loop and returns the result field.
 */
package com.lm.circulation.reservation.common;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.RecordType;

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

public class ManageReservation extends Dialog {

	protected int result;
	protected Shell shell;
	private ReserveRecord reservedRecord;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param reservedRecord
	 */
	public ManageReservation(Shell parent, ReserveRecord reservedRecord) {
		super(parent, SWT.NONE);
		this.reservedRecord = reservedRecord;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		// Built here on every open, using the reserve record given to the constructor.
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
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		
		ReserveOnSpecifiedLevel composite = new ReserveOnSpecifiedLevel(shell,reservedRecord.getLevel());
		// Only a level 'b' hold passes its item id to the panel; every other level passes 0 in its
		// place.
		if(reservedRecord.getLevel() == 'b'){
			composite.initial(reservedRecord.getReserveId(), reservedRecord.getItemid());
		}else{
			composite.initial(reservedRecord.getReserveId(), 0);
		}
		composite.enabledButton(true);
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 5);
		fd_composite.left = new FormAttachment(0, 5);
		// Leaves 34 px at the bottom for the Close button row.
		fd_composite.bottom = new FormAttachment(100, -34);
		fd_composite.right = new FormAttachment(100, -5);
		composite.setLayoutData(fd_composite);
		
		
		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_closeButton = new FormData();
		// Pinned to the bottom-right corner: 80 px wide and 24 px tall, with a 5 px margin from
		// each edge.
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.left = new FormAttachment(100, -85);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		shell.setSize(500, 375);
		// The title joins the level's description and the reserve id with a space, after the fixed
		// prefix.
		shell.setText("Manage hold for " + RecordType.getDescription(reservedRecord.getLevel()) +" "+ reservedRecord.getReserveId());
		// Runs last so that every control already exists; getChildren returns only the shell's
		// direct children.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
	}
}
