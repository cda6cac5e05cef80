/*
 * Shows one record in its own shell sized and placed over the parent, with an
 * LMRecordViewerComposite filling it, and blocks in an event loop until that viewer is disposed.
 */
package com.lm.common.recordmanager.lmrecordviewer;

import com.lm.common.record.LMRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LMRecordViewerDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private int mode;
	private LMRecord org_lmrecord;
	private LMRecord new_record;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public LMRecordViewerDialog(Shell parent, int style, int mode, LMRecord lmrecord) {
		super(parent, style);
		setText("LMRecordViewerDialog");
		this.mode = mode;
		this.org_lmrecord = lmrecord;
		// The viewer is given this clone, not the record passed in.
		this.new_record = (LMRecord)this.org_lmrecord.clone();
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(getParent().getSize());
		shell.setLocation(getParent().getLocation());
		
		shell.setText(getText());
		shell.setLayout(new FillLayout());
		
		// Because the new viewer has no baseline yet, this first show takes no record lock.
		LMRecordViewerComposite viewer = new LMRecordViewerComposite(shell, SWT.NONE, mode, this.new_record.getRecordType());
		viewer.show(this.new_record);
		// The viewer's Close disposes it, and this listener then closes the shell, which ends the
		// loop in open.
		viewer.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				shell.close();				
			}
		});
	}
}
