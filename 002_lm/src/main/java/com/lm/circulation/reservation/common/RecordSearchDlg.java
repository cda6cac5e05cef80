package com.lm.circulation.reservation.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal wrapper around RecordSearchComposite. open() returns false unless setHasReserverable(true)
 * is called before the shell closes.
 */
public class RecordSearchDlg extends Dialog {

	protected Shell            shell;
	private boolean            hasReserverable;
	private RecordSearchComposite composite;
	char recordType;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public RecordSearchDlg(Shell parent, int style, char recordType) {
		super(parent, style);
		// recordType must be set before createContents, because the composite is built from it.
		this.recordType = recordType;
		createContents();
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public boolean open() {
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return hasReserverable;
	}

	public void setHasReserverable(boolean hasReserverable) {
		this.hasReserverable = hasReserverable;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// A new shell is created for each dialog instance. The composite fills it through
		// FillLayout.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(800, 427);
		shell.setLayout(new FillLayout());
		composite = new RecordSearchComposite(shell, SWT.NONE, recordType);
	}
	
	/**
	 * set button text
	 * 
	 * @param text
	 */
	public void setActionButtonText(String text) {
		composite.setActionButtonText(text);
	}

	/**
	 * add button listener
	 * 
	 * @param adapter
	 */
	public void addActionButtonListener(SelectionAdapter adapter) {		
		composite.addActionButtonListener(adapter);
	}
	
	/**
	 * return the id of the record selected
	 * 
	 * @return record Id
	 */
	public int getSelectedRecordId() {
		return composite.getSelectedRecordId();
	}
	
	/**
	 * return Location Id
	 * 
	 * @return LocationId
	 */
	public String getSelectedLocId() {
		return composite.getSelectedLocId();
	}
	
	/**
	 * return Item Status
	 * 
	 * @return status
	 */
	public char getSelectedItemStatus() {
		return composite.getSelectedItemStatus();
	}

	public char getRecordType() {
		// Returns the composite's type, which is the recordType passed in by this dialog.
		return composite.recordType;
	}

	public void close() {
		// Closing the shell ends the event loop in open(), which then returns the current
		// hasReserverable.
		shell.close();
	}

	public String getRecordDisplay() {
		return composite.getTitle();
	}

}
