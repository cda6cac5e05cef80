/*
 * Shows the code values of one record field in a FixedFieldValueComposite table inside a modal SWT
 * dialog and returns the chosen RecFieldCodeRecord. open() builds the widgets through
 * createContents, which ends by wiring listeners, then blocks in an event loop until the shell is
 * disposed. A table double-click or OK stores the selected record in result and closes the shell,
 * while Cancel sets result to null. Closing through the title-bar button leaves result as it was,
 * which is null on a first opening.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldValueComposite;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to select a code value of the given field
 *
 */
public class ItemLocationDialog extends Dialog {

	/**
	 * Written only by the listeners and read by open() once the shell has been disposed.
	 */
	protected RecFieldCodeRecord result;
	private RecFieldRecord recField;
	protected Shell shell;
	
	private Button okButton;
	private Button cancelButton;
	private FixedFieldValueComposite fixCom;
	/**
	 * Resolved when the dialog is constructed, from Config's language and country; it supplies the
	 * header label text.
	 */
	private ResourceBundle messages = 
		ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageIssueResources", 
			new Locale(Config.getLanguage(), Config.getCountry()));

	public ItemLocationDialog(Shell parent, RecFieldRecord myRecField) {
		super(parent, SWT.NONE);
		recField = myRecField;
	}

	/**
	 * Blocks the caller until the shell is disposed, so the returned value reflects whichever
	 * handler closed it.
	 */
	public RecFieldCodeRecord open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Nested event loop: it dispatches pending events and sleeps when none are queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
		return result;
	}
	
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(206, 206, 206));
		shell.setFont(Config.getTheme().getFontText());
		shell.setLayout(new FormLayout());
		shell.setSize(320, 371);
		shell.setText(recField.getRFName());
		
		Label text = new Label(shell, SWT.NONE);
		text.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbltext = new FormData();
		fd_lbltext.top = new FormAttachment(0, 12);
		fd_lbltext.left = new FormAttachment(0, 5);
		fd_lbltext.right = new FormAttachment(100, -5);
		text.setLayoutData(fd_lbltext);
		text.setText(messages.getString("TextHeader"));
		
		okButton = new Button(shell, SWT.FLAT);
		okButton.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		okButton.setBackground(Config.getTheme().getBgBase());
		okButton.setFont(Config.getTheme().getFontBold());
		// OK is pinned bottom-left and spans 5 to 95 px, so it is 90 px wide.
		FormData fd_okButton = new FormData();
		fd_okButton.height = 24;
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.right = new FormAttachment(0, 95);
		fd_okButton.left = new FormAttachment(0, 5);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&Ok");
		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		cancelButton.setFont(Config.getTheme().getFontBold());
		// Cancel is pinned bottom-right and spans from 91 px to 5 px before the right edge, so it
		// is 86 px wide.
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.height = 24;
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -91);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		// value table
		fixCom = new FixedFieldValueComposite(shell, recField);
		FormData fd_fixCom = new FormData();
		// The 34 px gap covers the 24 px button height, its 5 px bottom margin and a 5 px spacing.
		fd_fixCom.bottom = new FormAttachment(100, -34);
		fd_fixCom.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_fixCom.top = new FormAttachment(text, 5);
		fd_fixCom.left = new FormAttachment(0, 5);
		fixCom.setLayoutData(fd_fixCom);

		// Must run last, because the listeners dereference fixCom and both buttons.
		setupListener();
	}
	
	private void setupListener(){
		//double-click on the table
		fixCom.fixedFieldTable.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				// A double-click with nothing selected is ignored, and the dialog stays open.
				if (fixCom.fixedFieldTable.getSelectionIndex()<0)
					return;
				result=fixCom.getRecFieldCodeRecord();
				shell.close();
			}
		});
		
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if (fixCom.fixedFieldTable.getSelectionIndex()<0){
					// The dialog stays open so the user can pick a value or cancel.
					Messenger.warn(shell, "Warning", "Please select a value.");
				} else {
					result=fixCom.getRecFieldCodeRecord();
					shell.close();
				}
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Cleared explicitly so a value stored earlier is not returned after a cancel.
				result=null;
				shell.close();
			}
		});

	}
	
}
