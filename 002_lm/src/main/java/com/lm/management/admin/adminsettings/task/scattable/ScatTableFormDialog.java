/*
 * Shows a modal SWT form for editing one call-number range (start, end, description) and writes
 * the edited values back to the CALLGROUP table. The constructor copies the row's values from a
 * ScatTableImpl, open() builds the widgets and runs the event loop, and the Save handler
 * normalizes both call numbers and runs the update that ScatTableImpl.getUpdateSql builds. Save is
 * enabled only while all three text fields are non-empty. The dialog closes on Cancel or after a
 * committed save.
 */
package com.lm.management.admin.adminsettings.task.scattable;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.IndexOperator;

import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;

/**
 * Holds the group id and original texts of the edited row; the id is kept only to target the
 * UPDATE and is never shown or edited.
 */
public class ScatTableFormDialog extends Dialog {
	private Object result;
	private Shell shell;
	private Label lblStart;
	private Label lblEnd;
	private Label lblDesc;
	private Text txtLCStart;
	private Text txtLCEnd;
	private Text txtDesc;
	private Button btnSave;
	private Button btnCancel;
	private int callId = 0;
	private String desc = "";
	private String callF = "";
	private String callT = "";
	private ResourceBundle messages =  
	    	  ResourceBundle.getBundle( 
	    			  "com.lm.management.admin.adminsettings.task.scattable.message.MessagesScatTable",
	    			  new Locale(Config.getLanguage(),Config.getCountry()));
	
	/**
	 * Copies the four values out of item, so item must be non-null; later edits in the widgets do
	 * not change item.
	 */
	public ScatTableFormDialog(Shell parent, int style,ScatTableImpl item) {
		super(parent, style);
		callId = item.getcallGrpId();
		callF = item.getcallFrom();
		callT = item.getcallTo();
		desc = item.getDescription();
		
	}

	/**
	 * Blocks the caller by pumping the parent display's events until the shell is disposed, which
	 * happens through either button.
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Widgets must be created in this order: Cancel is created before Save because Save's layout
	 * attaches to Cancel's left edge.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(350, 150);
		shell.setText("Call Number range's Form");
		shell.setLayout(new FormLayout());
	   	
    	shell.setBackground(Config.getTheme().getBgBase());
    	shell.setFont(Config.getTheme().getFontText());
	    	
    	lblStart = new Label(shell,SWT.NONE);
    	FormData formlblStart = new FormData();
		formlblStart.top = new FormAttachment(0, 7);
		formlblStart.left = new FormAttachment(0,5);
		lblStart.setLayoutData(formlblStart);
		lblStart.setBackground(Config.getTheme().getBgBase());
		lblStart.setText(messages.getString("Start"));
		
		txtLCStart = new Text(shell, SWT.BORDER);
		FormData formtxtLC1 = new FormData();
		formtxtLC1.top = new FormAttachment(0, 5);
		formtxtLC1.left = new FormAttachment(lblStart,5);
		// The start field ends 5 pixels left of the midpoint and the End label begins 5 pixels
		// right of it, so the two call numbers split the row in halves.
		formtxtLC1.right = new FormAttachment(50,-5);
		txtLCStart.setLayoutData(formtxtLC1);
		// Both call-number fields accept at most 12 characters; the description field has no
		// widget limit and is cut when saved.
		txtLCStart.setTextLimit(12);
		txtLCStart.setText(callF);
		// The listener is added after setText, so loading callF does not fire it; the three
		// identical listeners re-check every field, not just their own.
		txtLCStart.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if(txtLCStart.getText().equals("")||txtLCEnd.getText().equals("")||txtDesc.getText().equals("")){
					btnSave.setEnabled(false);
				}else{
					btnSave.setEnabled(true);
				}
			}
		});
		
		
		lblEnd = new Label(shell,SWT.NONE);
    	FormData formlblEnd = new FormData();
		formlblEnd.top = new FormAttachment(0, 7);
		formlblEnd.left = new FormAttachment(50,5);
		lblEnd.setLayoutData(formlblEnd);
		lblEnd.setBackground(Config.getTheme().getBgBase());
		lblEnd.setText(messages.getString("End"));
		
		txtLCEnd = new Text(shell, SWT.BORDER);
		FormData formtxtLC2 = new FormData();
		formtxtLC2.top = new FormAttachment(0, 5);
		formtxtLC2.left = new FormAttachment(lblEnd,5);
		formtxtLC2.right = new FormAttachment(100,-5);
		txtLCEnd.setLayoutData(formtxtLC2);
		txtLCEnd.setTextLimit(12);
		txtLCEnd.setText(callT);
		txtLCEnd.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if(txtLCStart.getText().equals("")||txtLCEnd.getText().equals("")||txtDesc.getText().equals("")){
					btnSave.setEnabled(false);
				}else{
					btnSave.setEnabled(true);
				}
			}
		});
		
		lblDesc = new Label(shell,SWT.NONE);
		FormData formlblDescription = new FormData();
		formlblDescription.top = new FormAttachment(0,38);
		formlblDescription.right = new FormAttachment(0,70);
		formlblDescription.left = new FormAttachment(0,5);
		lblDesc.setLayoutData(formlblDescription);
		lblDesc.setBackground(Config.getTheme().getBgBase());
		lblDesc.setText(messages.getString("Description"));
		
		txtDesc = new Text(shell, SWT.BORDER);
		FormData formtxtDescription = new FormData();
		formtxtDescription.top = new FormAttachment(0, 38);
		formtxtDescription.right = new FormAttachment(100,-5);
		formtxtDescription.left = new FormAttachment(lblDesc,5);
		formtxtDescription.height = 30;
		txtDesc.setLayoutData(formtxtDescription);
		txtDesc.setText(desc);
		txtDesc.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if(txtLCStart.getText().equals("")||txtLCEnd.getText().equals("")||txtDesc.getText().equals("")){
					btnSave.setEnabled(false);
				}else{
					btnSave.setEnabled(true);
				}
			}
		});
		
		btnCancel = new Button(shell,SWT.NONE);
		FormData formbtnCancel = new FormData();
		formbtnCancel.top = new FormAttachment(0, 85);
		formbtnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(formbtnCancel);
		
		btnSave = new Button(shell,SWT.NONE);
		FormData formbtnSave = new FormData();
		formbtnSave.top = new FormAttachment(0, 85);
		formbtnSave.right = new FormAttachment(btnCancel, -5);
		btnSave.setLayoutData(formbtnSave);
		
		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String ncallFrom = "";
				String ncallTo   = "";
				String sql = "";
				// Both the raw text and its normalized form are written, into the Call_* and
				// NCall_* columns respectively.
				ncallFrom = IndexOperator.normalizeCallNumber(txtLCStart.getText());
				ncallTo =   IndexOperator.normalizeCallNumber(txtLCEnd.getText());
				try {
					DbParam db = DbConfig.getInstance();
					String desc = txtDesc.getText();
					// A description of 40 characters is cut to its first 32; one of 32 or fewer is
					// kept whole.
					if(desc.length()>32){
						desc = desc.substring(0,32);
					}
					sql = ScatTableImpl.getUpdateSql(callId,desc,txtLCStart.getText(),ncallFrom,
							txtLCEnd.getText(),ncallTo);
					db.updateRecord(sql);
					// The dialog closes only after a successful commit; on SQLException it stays
					// open and the error is shown to the user.
					db.commit();
					shell.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
					Messenger.error(shell, shell.getText(), String.valueOf(e1.getMessage()));
				}
			}
		});
		btnSave.setText("&Save");
		
		// This initial check is needed because the modify listeners were attached after the fields
		// got their starting values and so never ran for them; a row loaded with an empty
		// description opens with Save disabled.
		if(txtLCStart.getText().equals("")||txtLCEnd.getText().equals("")||txtDesc.getText().equals("")){
			btnSave.setEnabled(false);
		}else{
			btnSave.setEnabled(true);
		}
			
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				shell.close();
			}
		});
		btnCancel.setText("&Cancel");
		
	}

}
