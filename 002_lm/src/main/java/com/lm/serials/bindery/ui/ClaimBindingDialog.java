/*
 * Lets staff claim one or more in-process bindings from their bindery contractors: it shows the
 * claim, lets the user print a claim slip or email it, and then records the claim. open() loads,
 * for each in-process record, the bindery row reached through its BINDTRAN entry into binders,
 * kept index-aligned with inProcessRecords, and seeds the body text from a bindery claim message.
 * Save stays disabled until a print or a successful email sets isPrinted. Save then calls
 * BindingWorkflow.claimBinding for each record and commits or rolls back through the shared
 * DbParam. open() returns true only when the claims were saved and committed.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.common.report.ReportBuilder;
import com.lm.common.validator.LMValidator;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindInProcessRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ClaimBindingDialog extends Dialog {
	/**
	 * Obtained from DbConfig.getInstance(); loadData reads through it, and Save commits or rolls
	 * back on it.
	 */
	private DbParam db;
	/**
	 * Set by a print or a successful email; Save is enabled only once it is true.
	 */
	private boolean isPrinted = false;
	/**
	 * Parallel to binders: binders.get(i) is the bindery for inProcessRecords.get(i), which
	 * print() and sendClaimEmail() rely on when they index both lists with the same i.
	 */
	private ArrayList<BindInProcessRecord> inProcessRecords;
	private ArrayList<BinderyRecord> binders;
	/**
	 * Reset to empty in open(), then filled by loadData with the first non-empty claim message
	 * among the loaded binderies; it becomes the initial body text.
	 */
	private String 				claimMessage;
	private Shell shell;
	
	Label titleValue ;
	Label enumValue ;
	Label contractorValue ;
	Text txSubj;
	Text txText;
	Button btPrint;
	Button btEmail;
	Button btSave;
	
	/**
	 * Returned by open(); true only after every claimBinding call succeeded and the commit went
	 * through.
	 */
	protected boolean result = false;
	

	public ClaimBindingDialog(Shell parent) {
		this(parent,SWT.APPLICATION_MODAL | SWT.CLOSE);
	}
	
	public ClaimBindingDialog(Shell parent, int style) {
		super(parent, style);
		db = DbConfig.getInstance();
	}
	
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	
	/**
	 * Wraps a single record in a list so both entry points share one path.
	 */
	public boolean open(BindInProcessRecord record) {
		ArrayList<BindInProcessRecord> records = new ArrayList<BindInProcessRecord>();
		records.add(record);
		return open(records);
	}
	
	/**
	 * Returns false without showing anything when the list is empty or when loadData leaves
	 * binders empty. That happens after an SQL error, which also clears the list passed in here,
	 * because it is stored by reference.
	 */
	public boolean open(ArrayList<BindInProcessRecord> record) {
		if(record.size() == 0) 
			return false;
		
		inProcessRecords = record;
		binders = new ArrayList<BinderyRecord> ();
		claimMessage = "";
		loadData();
		if(binders.size() == 0) 
			return false;
		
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
	
	protected boolean createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(messages.getString("dlg.ClaimBinding"));
        shell.setLayout(new FormLayout());
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setSize(540, 480);
        shell.setFont(Config.getTheme().getFontText());
        
        // The header shows only the first record and its bindery; ", ..." is appended when more
        // than one record is being claimed.
        BindInProcessRecord record = inProcessRecords.get(0);
		BinderyRecord binder = binders.get(0);
		
        Label lbTitle = new Label(shell, SWT.NONE);
        lbTitle.setBackground(Config.getTheme().getBgBase());
        FormData fd_lbTitle = new FormData();
        fd_lbTitle.top = new FormAttachment(0, 10);
        fd_lbTitle.left = new FormAttachment(0, 10);
        fd_lbTitle.right = new FormAttachment(0, 40);
        lbTitle.setLayoutData(fd_lbTitle);
        lbTitle.setText(messages.getString("Title"));
        
        titleValue = new Label(shell, SWT.NONE);
        titleValue.setBackground(Config.getTheme().getBgBase());
        FormData fd_titleValue = new FormData();
        fd_titleValue.top = new FormAttachment(lbTitle, 0, SWT.TOP);
        fd_titleValue.left = new FormAttachment(lbTitle, 5, SWT.RIGHT);
        fd_titleValue.right = new FormAttachment(100, -10);
        titleValue.setLayoutData(fd_titleValue);
        
        if(inProcessRecords.size() > 1) 
        	titleValue.setText(record.getTitle() + ", ...");
		else
			titleValue.setText(record.getTitle());
		
        
        Label lbEnum = new Label(shell, SWT.NONE);
        lbEnum.setBackground(Config.getTheme().getBgBase());
        FormData fd_lbEnum = new FormData();
        fd_lbEnum.top = new FormAttachment(lbTitle, 10);
        fd_lbEnum.left = new FormAttachment(0, 10);
        fd_lbEnum.right = new FormAttachment(0, 40);
        lbEnum.setLayoutData(fd_lbEnum);
        lbEnum.setText(messages.getString("Enum"));
        
        enumValue = new Label(shell, SWT.NONE);
        enumValue.setBackground(Config.getTheme().getBgBase());
        FormData fd_enumValue = new FormData();
        fd_enumValue.top = new FormAttachment(lbEnum, 0, SWT.TOP);
        fd_enumValue.left = new FormAttachment(lbEnum, 5, SWT.RIGHT);
        fd_enumValue.right = new FormAttachment(100, -10);
        enumValue.setLayoutData(fd_enumValue);
        if(inProcessRecords.size() > 1) 
        	enumValue.setText(record.getEnum_chrono() + ", ...");
		else
			enumValue.setText(record.getEnum_chrono());
        
        
        Label lbCont = new Label(shell, SWT.NONE);
        lbCont.setBackground(Config.getTheme().getBgBase());
        FormData fd_lbCont = new FormData();
        fd_lbCont.top = new FormAttachment(lbEnum, 10);
        fd_lbCont.left = new FormAttachment(0, 10);
        fd_lbCont.right = new FormAttachment(0, 75);
        lbCont.setLayoutData(fd_lbCont);
        lbCont.setText(messages.getString("Contractor") + ":");
        
        contractorValue = new Label(shell, SWT.NONE);
        contractorValue.setBackground(Config.getTheme().getBgBase());
        FormData fd_contractorValue = new FormData();
        fd_contractorValue.top = new FormAttachment(lbCont, 0, SWT.TOP);
        fd_contractorValue.left = new FormAttachment(lbCont, 5, SWT.RIGHT);
        fd_contractorValue.right = new FormAttachment(100, -10);
        contractorValue.setLayoutData(fd_contractorValue);
        
        if(inProcessRecords.size() > 1) 
        	contractorValue.setText(binder.getName() + ", ...");
		else
			contractorValue.setText(binder.getName());
        
        
        Label lbSubj = new Label(shell, SWT.NONE);
        lbSubj.setBackground(Config.getTheme().getBgBase());
        FormData fd_lbSubj = new FormData();
        fd_lbSubj.top = new FormAttachment(lbCont, 10);
        fd_lbSubj.left = new FormAttachment(0, 10);
        lbSubj.setLayoutData(fd_lbSubj);
        lbSubj.setText(messages.getString("Subject"));
        
       
        txSubj = new Text(shell, SWT.BORDER);
        FormData fd_txSubj = new FormData();
        fd_txSubj.top = new FormAttachment(lbCont, 8);
        fd_txSubj.left = new FormAttachment(lbSubj, 10);
        fd_txSubj.right = new FormAttachment(100, -10);
        txSubj.setLayoutData(fd_txSubj);
        txSubj.setText("Claim binding.");
        
        
        
        
        txText = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
        FormData fd_txText = new FormData();
        fd_txText.top = new FormAttachment(lbSubj, 10);
        fd_txText.bottom = new FormAttachment(100, -55);
        fd_txText.left = new FormAttachment(0, 10);
        fd_txText.right = new FormAttachment(100, -10);
        txText.setLayoutData(fd_txText);
        txText.setText(claimMessage);
        
        
        

        // Buttons are laid out right to left under the body text: Cancel against the right edge,
        // then Email, Save and Print, each 80 pixels wide and 10 pixels left of the one before.
        Button btCancel = new Button(shell, SWT.PUSH);
        FormData fd_btCancel = new FormData();
        fd_btCancel.top = new FormAttachment(txText, 10);
        fd_btCancel.right = new FormAttachment(100, -10);
        fd_btCancel.width = 80;
        btCancel.setLayoutData(fd_btCancel);
        btCancel.setFont(Config.getTheme().getFontBold());
        btCancel.setText("&Cancel");

        
        btEmail = new Button(shell, SWT.PUSH);
        FormData fd_btEmail = new FormData();
        fd_btEmail.top = new FormAttachment(txText, 10);
        fd_btEmail.right = new FormAttachment(btCancel, -10);
        fd_btEmail.width = 80;
        btEmail.setLayoutData(fd_btEmail);
        btEmail.setFont(Config.getTheme().getFontBold());
        btEmail.setText("&Email");
        
        btSave = new Button(shell, SWT.PUSH);
        FormData fd_btSave = new FormData();
        fd_btSave.top = new FormAttachment(txText, 10);
        fd_btSave.right = new FormAttachment(btEmail, -10);
        fd_btSave.width = 80;
        btSave.setLayoutData(fd_btSave);
        btSave.setFont(Config.getTheme().getFontBold());
        btSave.setText("&Save");

        btPrint = new Button(shell, SWT.PUSH);
        FormData fd_btPrint = new FormData();
        fd_btPrint.top = new FormAttachment(txText, 10);
        fd_btPrint.right = new FormAttachment(btSave, -10);
        fd_btPrint.width = 80;
        btPrint.setLayoutData(fd_btPrint);
        btPrint.setFont(Config.getTheme().getFontBold());
        btPrint.setText("&Print");
 
        // Any completed print() call marks the claim as sent and unlocks Save.
        btPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				print();
				isPrinted = true;
				setElementEnabled();
			}
        });
        
        btEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a return of 0 unlocks Save; -1 and -2 leave it as it was.
				if(sendClaimEmail() == 0) {
					isPrinted = true;
					setElementEnabled();
				};
			}
        });
        
        btSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every record gets the same claim timestamp. The loop stops at the first nonzero
				// return from claimBinding, reports that BINDTRANID and leaves result false. With
				// three records where the second fails, the third is never tried, rollback is
				// called, and the dialog stays open for another try.
				BindingWorkflow workflow = new BindingWorkflow();
				Calendar now = Calendar.getInstance(Locale.US);
				
				for(int i= 0; i< inProcessRecords.size(); i++) {
					if( workflow.claimBinding(inProcessRecords.get(i).getBindtranid(), now)	!= 0) {
						result =false;
						Messenger.error(shell, "Claim binding error.", "Error in claim binding. ("  + inProcessRecords.get(i).getBindtranid() + ")");
						break;
					}
					result = true;
				}
				
				// Every record succeeded, so the work is committed once. If the commit throws, it
				// is rolled back, result becomes false, and the dialog still closes after the
				// error message.
				if(result) {
					try {
						db.commit();
					} catch (SQLException e1) {
						Logger.getLogger(ClaimBindingDialog.class).error("An error occurs while update claim binding.", e1);
						result = false;
						db.rollback();
						Messenger.error(shell, "Claim binding error.", "Error in claim binding.");
					}
					shell.close();
				}
				else
					db.rollback();
			}
        });
        
        // Cancel and the close box both close with result false.
        btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				result =false;
				shell.close();
			}
        });

        
        // Sets the starting state: Print on, Save off until isPrinted, and Email on only when the
        // first bindery has an address.
        setElementEnabled();
        
        return true;
	}
	
	
	/**
	 * Runs two queries for each record: its BINDTRANID gives a BINDERYID, then that BINDERYID
	 * gives the full bindery row. A missing BINDTRAN row leaves binderyid at -1, so the second
	 * query finds nothing and a placeholder is added, which keeps the two lists aligned.
	 */
	private void loadData() {
		ResultSet rs = null;
		String sql = "";
		
		for(int i = 0; i< inProcessRecords.size(); i++) {
			sql = "SELECT BINDERYID FROM " + Config.getSchema() + ".BINDTRAN WHERE BINDTRANID = "
					 + inProcessRecords.get(i).getBindtranid();
			int binderyid = -1;
			try {
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					binderyid = rs.getInt("BINDERYID"); 
				}
				// Releases the first statement before rs is reused for the second query; the
				// finally block releases the second.
				db.releaseStatement(rs);
				
				sql = "SELECT * FROM " + Config.getSchema() + ".BINDERY WHERE BINDERYID = " + binderyid;
				rs = db.retrieveResultSet(sql);
				ArrayList<BinderyRecord> records = ModelInitializer.setModel(rs, BinderyRecord.class);
				BinderyRecord binder = null;
				if (records != null && records.size() > 0) {
					binder = records.get(0);
					// Overwritten only while still empty, so a later bindery cannot replace a
					// message that is already set.
					if (claimMessage == null || claimMessage.length() == 0){
						// Use the first non-empty claim message found.
						claimMessage = binder.getClaim_message();
					}
					binders.add(binder);
				} else { // Found no match, Add something to avoid list index out of bound
					// A placeholder named "Not found" keeps the index pairing.
					binder = new BinderyRecord();
					binder.setName("Not found");
					binders.add(binder);
				}
				

			} catch (SQLException e) {
				Logger.getLogger(BindingContactInfoDialog.class).error("SQL Error in load data. Clear in-process list from memory and cancel operation.", e);
				// Emptying both lists makes open() return false instead of showing a partial
				// claim.
				inProcessRecords.clear();
				binders.clear();
				return;
				
			}finally {
				db.releaseStatement(rs);
			}
		}	
	}
	
	
	/**
	 * Email availability is judged from the first bindery only; each bindery's address is checked
	 * again in sendClaimEmail.
	 */
	private void setElementEnabled() {
		// Print button
		btPrint.setEnabled(true);
		
		//Email button
		if(inProcessRecords.size() > 0 && binders.size() > 0 && !(binders.get(0).getEmail().length()==0))
			btEmail.setEnabled(true);
		else
			btEmail.setEnabled(false);
		
		//Save button
		if(inProcessRecords.size() > 0 && binders.size() > 0 && isPrinted)
			btSave.setEnabled(true);
		else
			btSave.setEnabled(false);
		
	}
	
	
	private void print() {
		ReportBuilder rptBuilder = new ReportBuilder();
		
		rptBuilder.setJasperFile("./reporttemplate/serials/ClaimBindingSlip.jrxml");
		// The slip carries the full name of the staff member logged into the current session.
		rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
		
		// The Table carries the rows handed to generateJPReport: one row per record, paired with
		// its bindery by index, and the current subject and body text repeated on every row.
		Table table = new Table(shell, SWT.NONE);
	
		new TableColumn(table, SWT.NONE).setText("contractor");
		new TableColumn(table, SWT.NONE).setText("booktitle");
		new TableColumn(table, SWT.NONE).setText("enumeration");
		new TableColumn(table, SWT.NONE).setText("subject");
		new TableColumn(table, SWT.NONE).setText("message");
		
		for(int i= 0; i< inProcessRecords.size(); i++) {
			
			TableItem item = new TableItem(table, SWT.NONE);
			
			item.setText(0, binders.get(i).getName());
			item.setText(1, inProcessRecords.get(i).getTitle());
			item.setText(2, inProcessRecords.get(i).getEnum_chrono());
			item.setText(3, txSubj.getText());
			item.setText(4, txText.getText());
		}
		
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);
		
	}
	
	
	/**
	 * Sends the subject and body to each record's bindery in order, so two records from the same
	 * bindery send it two emails. An invalid address shows an error and returns -2 at once, even
	 * if earlier records were already mailed. A send failure shows an error and stops the loop;
	 * the result is -1 if it was the first record and 0 if an earlier send succeeded.
	 */
	private int sendClaimEmail() {
		
		int result = -1;
		for(int i= 0; i< inProcessRecords.size(); i++) {
			if (LMValidator.isEmailCorrect(binders.get(i).getEmail())) {
				if(!MailClient.SendText(txSubj.getText(), 4, binders.get(i).getEmail(), txText.getText())) {
					Messenger.error(shell, "Send mail error.", "Error in mail sending process.");
					break;
				}
			} else {
				Messenger.error(shell, "Invalid email.", "Bindery's email is invalid");
				return -2;
			}
			
			// The completion notice is shown once per record, and only for staff whose warning
			// setting is on.
			if (LmSession.getCurrentStaff().isWarning())
				Messenger.info(shell, messages.getString("Information"), messages.getString("msgBoxSendEmailComplete"));
			result = 0;
		}
		return result;
		
	}
	
	
}
