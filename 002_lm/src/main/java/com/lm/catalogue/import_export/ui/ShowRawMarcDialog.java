/*
 * Shows one marc4j Record as read-only text in a resizable modal dialog centred over its parent.
 * The text is built once in createContents from getFormattedRecord: the leader on the first line,
 * then one line per variable field with tag, two indicator characters and data. open blocks until
 * the shell is disposed and returns result, which nothing in this class assigns.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.Iterator;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class ShowRawMarcDialog extends Dialog {
		
	private Text text;

	/**
	 * The record to display; getFormattedRecord reads it during createContents, so it must be set
	 * before open is called.
	 */
	private Record r;
	protected Object result;
	public ResourceBundle messages;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ShowRawMarcDialog(Shell parent, int style, Record r) {
		super(parent, style);
		this.r = r;
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ShowRawMarcDialog(Shell parent, Record r) {
		this(parent, SWT.NONE, r);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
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
		// Messages are fetched before the shell is built because the title comes from them.
		messages = ImportExportController.getMessages();

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(640, 480);
		shell.setText(messages.getString("RawMarc"));
		shell.setLayout(new FormLayout());
		   
	    text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
	    text.setBackground(Config.getTheme().getBgText());
	    text.setFont(Config.getTheme().getFontText());
	    FormData fd_text = new FormData();
	    fd_text.top = new FormAttachment(0, 5);
	    fd_text.bottom = new FormAttachment(100, -34);
	    fd_text.left = new FormAttachment(0, 5);
	    fd_text.right = new FormAttachment(100, -5);
	    text.setLayoutData(fd_text);
	    // The text is filled once when the dialog is built and is read-only, so changes to the
	    // record after opening are not shown.
	    text.setText(getFormattedRecord());
	    	    
	    Button closeButton = new Button(shell, SWT.FLAT);
	    closeButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		shell.close();
	    	}
	    });
	    FormData fd_btn = new FormData();
	    fd_btn.top = new FormAttachment(100, -29);
	    fd_btn.bottom = new FormAttachment(100, -5);
	    // Anchoring both edges to the 50% mark at -45 and +45 keeps a 90-pixel-wide button centred
	    // as the dialog is resized.
	    fd_btn.left = new FormAttachment(50, -45);
	    fd_btn.right = new FormAttachment(50, 45);
	    closeButton.setLayoutData(fd_btn);
	    closeButton.setFont(Config.getTheme().getFontBold());
	    closeButton.setText("&Close");

	}
	
	/**
	 * Builds one line per variable field after a leader line, in the record's field order, each
	 * ending in "\n".
	 */
	private String getFormattedRecord() {
		
		String newLine = "\n";
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(new StringBuilder(String.valueOf(r.getLeader().toString())).append(newLine).toString());

		Iterator it = r.getVariableFields().iterator();
		while (it.hasNext()) {
			VariableField tag = (VariableField) it.next();
			// MarcTagDb wraps the field to supply its tag, indicators and data with subfields in
			// one form for both control and data fields.
			MarcTagDb mdb = new MarcTagDb(tag);
			
			// Blank indicators show as '#', except on control fields
			char ind1 = '#';
			if (mdb.getInd1() != ' ') ind1 = mdb.getInd1();
			else if (mdb.getVariableField() instanceof ControlField) ind1 = ' ';
			
			char ind2 = '#';
			if (mdb.getInd2() != ' ') ind2 = mdb.getInd2();
			else if (mdb.getVariableField() instanceof ControlField) ind2 = ' ';
			
			// For example, tag 245 with indicators '1' and blank gives "245 1# " followed by the
			// data, while a control field with blank indicators gives the tag, a space, two spaces
			// and a space before its data.
			buffer.append(new StringBuilder(String.valueOf(mdb.getTag())).append(" ").append(ind1).append(ind2).append(" ").append(mdb.getDataWithSubfield()).append(newLine).toString());
		}
		
		return buffer.toString();
	}
	
}
