/*
 * Modal dialog that edits the phrase of one substitute word record and reports whether it was
 * saved. The constructor copies the ID and phrase of the first record in the given list into a
 * private record, so the caller's row object is not changed by the dialog. open() builds the
 * shell, centres it and runs its own event loop, so the call does not return until Save or Cancel
 * disposes the shell. Save writes the record through a new SubstituteWordDBConnector and puts
 * "true" into the caller's status list. Cancel puts "false" into it, and the caller reads the
 * first element after open() returns.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is a view class of the substitute word catalog. This is a modal dialog used
 * for the editing operation of the table.
 */
class SubstituteWordDlg extends Dialog {
    //private var
    private String[] dataEdit;
    private Object result;
    /**
     * Replaced in the constructor by the caller's list, so the status written here is what the
     * caller sees.
     */
    private ArrayList resultStatus = new ArrayList(0);
    private Shell shell;
    private ResourceBundle messages;
    private String title;

    // stores the substitute word record data temporarily
    private SubstituteWordRecord record = new SubstituteWordRecord();
    
    //private final var
    final static String FALSE = "false";
    final static String TRUE = "true";

    /**
     * The constructor for the editing operation of the substitute word
     * using the modal dialog. It copies the selected record to the
     * record stub.
     * @param parent
     *          the parent shell of the dialog
     * @param getData
     *          the substitute word record which is about to be edited
     */
    SubstituteWordDlg(Shell parent, ArrayList getData,
    		ResourceBundle messages, ArrayList resultStatus) {
        // APPLICATION_MODAL is passed to Dialog here, and the shell created in createContents uses
        // the same style.
        super(parent, SWT.APPLICATION_MODAL);
 
        // copy the selected record data to the stub
        record.setSubID(((SubstituteWordRecord) getData.get(0)).getSubID());
        // getData must hold a SubstituteWordRecord at index 0. An empty list throws
        // IndexOutOfBoundsException and any other element type throws ClassCastException.
        record.setPhrase(((SubstituteWordRecord) getData.get(0)).getPhrase());
        
        this.messages = messages;
        title = new String(this.messages.getString("EDIT_DLG_TITLE"));
        // The caller's list is stored itself, not a copy, so the Save and Cancel handlers write
        // straight into it.
        this.resultStatus = resultStatus;
    }

    /**
     * Opens the dialog box.
     * @return result
     *          the result of the dialog box.
     */
    Object open() {
        // Must run first, because it assigns shell, which the following lines use.
        createContents();

        DialogOperator.placeDialogInCenter(getParent(), shell);
        shell.open();
        shell.layout();
        
        Display display = getParent().getDisplay();
        
        // Keeps dispatching events until a button handler disposes the shell, which makes open()
        // block like a synchronous call.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Creates the dialog box.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
        shell.setBackground(Config.getTheme().getBgBase());

        shell.setLayout(new FormLayout());

        // Fixed size; the FormAttachment(0, n) offsets below are absolute pixels from the left and
        // top edges, so they assume this size.
        shell.setSize(541, 282);
        shell.setText(title);

        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent event) {
                result = dataEdit;
            }
        });

        Label codeLabel = new Label(shell, SWT.NONE);
        FormData labelFormData = new FormData();
        labelFormData.left = new FormAttachment(0, 50);
        labelFormData.right = new FormAttachment(0, 150);
        labelFormData.top = new FormAttachment(0, 52);
        labelFormData.bottom = new FormAttachment(0, 74);
        codeLabel.setLayoutData(labelFormData);
        codeLabel.setBackground(Config.getTheme().getBgBase());
        codeLabel.setFont(Config.getTheme().getFontText());
        codeLabel.setText(messages.getString("SUBID"));
        
        Label codeLabelValue = new Label(shell, SWT.NONE);
        FormData valueLabelFormData = new FormData();
        valueLabelFormData.left = new FormAttachment(0, 200);
        valueLabelFormData.right = new FormAttachment(0, 350);
        valueLabelFormData.top = new FormAttachment(0, 52);
        valueLabelFormData.bottom = new FormAttachment(0, 74);
        codeLabelValue.setLayoutData(valueLabelFormData);
        codeLabelValue.setBackground(Config.getTheme().getBgBase());
        codeLabelValue.setFont(Config.getTheme().getFontText());
        // String concatenation converts the ID to text for the label.
        codeLabelValue.setText(record.getSubID()+"");

        Label descLabel = new Label(shell, SWT.NONE);
        FormData desclabelFormData = new FormData();
        desclabelFormData.left = new FormAttachment(0, 50);
        desclabelFormData.right = new FormAttachment(0, 180);
        desclabelFormData.top = new FormAttachment(0, 81);
        desclabelFormData.bottom = new FormAttachment(0, 103);
        descLabel.setLayoutData(desclabelFormData);
        descLabel.setBackground(Config.getTheme().getBgBase());
        descLabel.setFont(Config.getTheme().getFontText());
        descLabel.setText(messages.getString("PHRASE"));

        final Text txtDescription = new Text(shell, SWT.BORDER);
        txtDescription.setFont(Config.getTheme().getFontText());
        FormData txtDescriptionForm = new FormData();
        txtDescriptionForm.left = new FormAttachment(0, 200);
        txtDescriptionForm.right = new FormAttachment(0, 500);
        txtDescriptionForm.top = new FormAttachment(0, 79);
        txtDescriptionForm.bottom = new FormAttachment(0, 103);
        txtDescription.setLayoutData(txtDescriptionForm);
        // Limits the phrase to 256 characters while typing.
        txtDescription.setTextLimit(256);
        txtDescription.setText(record.getPhrase());

        Button saveButton = new Button(shell, SWT.FLAT);
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setText("&Save");
        FormData leftButtonFormData = new FormData();
        leftButtonFormData.left = new FormAttachment(0, 200);
        leftButtonFormData.right = new FormAttachment(0, 270);
        // FormAttachment(100, -50) pins the button 50 pixels above the bottom edge of the shell.
        leftButtonFormData.bottom = new FormAttachment(100, -50);
        saveButton.setLayoutData(leftButtonFormData);
        
        Button cancelButton = new Button(shell, SWT.FLAT);
        cancelButton.setFont(Config.getTheme().getFontBold());
        cancelButton.setText("&Cancel");
        FormData rightButtonFormData = new FormData();
        rightButtonFormData.left = new FormAttachment(0, 280);
        rightButtonFormData.right = new FormAttachment(0, 350);
        rightButtonFormData.bottom = new FormAttachment(100, -50);
        cancelButton.setLayoutData(rightButtonFormData);

        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	
                    // save the edited phrase to the database
                	record.setPhrase(txtDescription.getText());
                    
                    // A new connector is created for each Save press.
                    SubstituteWordDBConnector db = new SubstituteWordDBConnector();  
                	try {
	    	   			db.editRecord(record);
	    			} catch (Exception e1) {
		                 // On a failed write the error is shown and the dialog stays open with
		                 // resultStatus unchanged, so the user can retry or cancel.
		                 Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, messages.getString("TITLE_MSG_ERROR"),
		                         messages.getString("MSG_ERROR_EDIT"));
		                 return;
		            }
			
                    // return status of the modal view
                    resultStatus.clear();
                    // Clearing first makes "true" the only element.
                    // SubstituteWordController.editRecord returns true only when element 0 equals
                    // "true".
                    resultStatus.add(TRUE);
                    
             		// close the dialog
                 	shell.dispose();
            }
        });
        
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // return status of the modal view
                resultStatus.clear();
                // "false" at index 0 makes the controller's editRecord return false, so the caller
                // treats the edit as cancelled.
                resultStatus.add(FALSE);
                
         		// close the dialog
                shell.dispose();
            }
        });
    }
}
