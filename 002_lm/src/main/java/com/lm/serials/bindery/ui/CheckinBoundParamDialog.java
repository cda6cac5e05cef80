/*
 * Asks the user, in a small modal dialog, which follow-up actions to take when checking in a bound
 * item, and returns them as a bit-coded int. Two check boxes feed result_flag: 1 for deleting
 * individual items and 2 for creating a bound item. open() builds the widgets, runs the SWT event
 * loop until the shell is disposed, and then returns the flag. setElementEnable ties the second
 * box and the OK button to the first box after every change.
 */
package com.lm.serials.bindery.ui;

import com.lm.common.config.Config;

import java.util.Locale;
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

public class CheckinBoundParamDialog extends Dialog {
	
	 /**
	  * Stays -1 unless OK is pressed, so Cancel or the close box makes open() return -1.
	  */
	 protected int result_flag = -1;
	 protected Shell shell;
	 Button deleteIndividualButton;
	 Button createBoundItemButton;
	 Button okButton ;
	 
	 /**
	  * Labels come from the bindery message bundle for the configured language and country; a
	  * missing key makes getString throw MissingResourceException.
	  */
	 private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources",
				new Locale(Config.getLanguage(), Config.getCountry()));
	
	 	public CheckinBoundParamDialog(Shell parent, int style, String dialogTitle) {
	        super(parent, style);
	        setText(dialogTitle);
	 	 }
	    
	 	public CheckinBoundParamDialog(Shell parent, String dialogTitle) {
	 		this(parent, SWT.APPLICATION_MODAL | SWT.CLOSE, dialogTitle);
	    }
	 	
	 	/**
	 	 * Blocks the caller. The loop dispatches events until shell.close() from OK, Cancel or the
	 	 * close box disposes the shell, and then returns whatever result_flag holds.
	 	 */
	 	public int open() {
	        createContents();
	        shell.open();
	        shell.layout();
	        Display display = getParent().getDisplay();
	        while (!shell.isDisposed()) {
	                if (!display.readAndDispatch()) {
	                        display.sleep();
	                }
	        }
	        return result_flag;
	    }
	
	 	
		private void createContents() {
			
				shell = new Shell(getParent(), getStyle());
		        shell.setSize(300, 130);
		        shell.setText(getText());
				shell.setLayout(new FormLayout());
				shell.setBackground(Config.getTheme().getBgBase());
				shell.setFont(Config.getTheme().getFontText());
				
				
				// The check boxes stack vertically: this one is 15 pixels tall from the top edge,
				// and the next is attached 10 pixels below its bottom.
				deleteIndividualButton = new Button(shell,SWT.CHECK);
				deleteIndividualButton.setBackground(Config.getTheme().getBgBase());
				FormData fd_deleteIndividualButton = new FormData();
				fd_deleteIndividualButton.top = new FormAttachment(0, 10);
				fd_deleteIndividualButton.bottom = new FormAttachment(0, 25);
				fd_deleteIndividualButton.left = new FormAttachment(0, 10);
				fd_deleteIndividualButton.right = new FormAttachment(100, -10);
				deleteIndividualButton.setLayoutData(fd_deleteIndividualButton);
				deleteIndividualButton.setText(messages.getString("dlg.DeleteIndivItems"));
				deleteIndividualButton.setEnabled(true);
				deleteIndividualButton.setSelection(false);
				
				createBoundItemButton = new Button(shell,SWT.CHECK);
				createBoundItemButton.setBackground(Config.getTheme().getBgBase());
				FormData fd_createBoundItemButton = new FormData();
				fd_createBoundItemButton.top = new FormAttachment(deleteIndividualButton, 10, SWT.BOTTOM);
				fd_createBoundItemButton.bottom = new FormAttachment(deleteIndividualButton, 25,SWT.BOTTOM);
				fd_createBoundItemButton.left = new FormAttachment(0, 10);
				fd_createBoundItemButton.right = new FormAttachment(100, -10);
				createBoundItemButton.setLayoutData(fd_createBoundItemButton);
				createBoundItemButton.setText(messages.getString("dlg.CreateBoundItem"));
				createBoundItemButton.setSelection(false);
				
				
				okButton = new Button(shell, SWT.PUSH);
				FormData fd_okButton = new FormData();
				// OK and Cancel sit 10 pixels above the bottom edge, each 60 pixels wide, on
				// either side of the horizontal centre with a 20 pixel gap between them.
				fd_okButton.top = new FormAttachment(100, -30);
				fd_okButton.bottom = new FormAttachment(100, -10);
				fd_okButton.left = new FormAttachment(50, -70);
				fd_okButton.right = new FormAttachment(50, -10);
				okButton.setLayoutData(fd_okButton);
				okButton.setText("OK");
				
				Button cancelButton = new Button(shell, SWT.PUSH);
				FormData fd_cancelButton = new FormData();
				fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
				fd_cancelButton.bottom = new FormAttachment(okButton,0, SWT.BOTTOM);
				fd_cancelButton.left = new FormAttachment(50, 10);
				fd_cancelButton.right = new FormAttachment(50, 70);
				cancelButton.setLayoutData(fd_cancelButton);
				cancelButton.setText("Cancel");

				okButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {	
						// Builds the flag from zero: delete adds 1 and create adds 2. Because
						// setElementEnable enables OK only when delete is unchecked or both boxes
						// are checked, OK yields 0 or 3; with both checked it is 0+1+2=3.
						result_flag =0;
						if( deleteIndividualButton.getSelection())
							result_flag++;
						if( createBoundItemButton.getSelection())
							result_flag+=2;
						
						shell.close();
					}
				});
				cancelButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {		
						shell.close();
					}
				});
				
				
				deleteIndividualButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {		
						setElementEnable();
					}
				});

				createBoundItemButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {		
						setElementEnable();
					}
				});
				
				

				// Applies the rule before the dialog shows: with delete unchecked, create is
				// disabled and OK is enabled.
				setElementEnable();
			}
		
		/**
		 * Create-bound-item is allowed only while delete-individual is checked, and it is cleared
		 * when disabled so a hidden check cannot add 2. OK is disabled in one state only, delete
		 * checked without create, so the user must either uncheck delete or also choose create.
		 */
		private void setElementEnable() {
			deleteIndividualButton.setEnabled(true);
			createBoundItemButton.setEnabled( deleteIndividualButton.getSelection());
			
			if(! createBoundItemButton.getEnabled())
				createBoundItemButton.setSelection(false);

			
			if ( ! deleteIndividualButton.getSelection())
				okButton.setEnabled(true);
			else if (createBoundItemButton.getSelection() )
				okButton.setEnabled(true);
			else
				okButton.setEnabled(false);
		}
		
		
}
