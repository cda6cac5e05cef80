package com.lm.circulation.admin.archive.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.archive.impl.ArchiveQueryImpl;
import com.lm.management.admin.archive.impl.RecordQueryImpl;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the ArchiveRecordDialog class. It shown to user to
 * confirm before archive
 *
 */
public class ArchiveRecordDialog extends Dialog {
	//messages class for showing message into tool specific language
	private ResourceBundle messages = 
		ResourceBundle.getBundle("com.lm.circulation.admin.archive.message.MessageArchive",
		new Locale(Config.getLanguage(), Config.getCountry()));
	
	private Shell shell;
	private Label confirm;
	private String date;

	/**
	 * Constructor for use in subclasses.
	 * @param parent the shell of eclipse
	 */
	public ArchiveRecordDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * The constructor.
	 * @param parent the shell of eclipse
	 * @param style the style of dialog
	 */
	public ArchiveRecordDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * This method will be called from ArchiveDialog to opens the
	 * ArchiveRecordDialog.
	 */
	public void open() {
		// setDate must be called before open, because building the contents queries the record
		// counts for that date.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * This method will create the contents of dialog.
	 */
	protected void createContents() {
		//create the archiverecord shell as a modal dialog
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		//set the title
		shell.setText("Move Data to Archive");

		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(320, 240);
		shell.setFont(Config.getTheme().getFontText());
		
		//call and getRecord method from RecordQueryImpl class
		RecordQueryImpl recordQuery = new RecordQueryImpl();
		// num and table are read as parallel arrays: table[i] names the table whose count is
		// num[i]. table needs at least num.length entries.
		int[] num = recordQuery.getRecord(getDate());
		String[] table = recordQuery.getTable();

		//create the label show the information of records and tables
		Label[] record = new Label[num.length];
		String text = messages.getString("Table");
        String records = messages.getString("Record");
		
		for(int i = 0; i < record.length; i++){
			record[i] = new Label(shell, SWT.NONE);
			record[i].setBackground(Config.getTheme().getBgBase());
			FormData fd_record = new FormData();
			// Rows are stacked 15 pixels apart from a 10-pixel top margin. Row 0 sits at 10, row 2
			// at 40.
			fd_record.top = new FormAttachment(0, 10 + (i*15));
			fd_record.left = new FormAttachment(0, 10);
			record[i].setLayoutData(fd_record);
			
			// No spaces are added around the bundle texts, so any spacing must come from the
			// "Table" and "Record" entries.
			record[i].setText(text + table[i] + " : " + num[i] + records);
		}
		
		//create the confirm label
		confirm = new Label(shell, SWT.NONE);
		confirm.setBackground(Config.getTheme().getBgBase());
		FormData fd_confirm = new FormData();
		// Anchors to the last count row, so getRecord must return at least one count. With an
		// empty array, index -1 throws before the dialog opens.
		fd_confirm.top = new FormAttachment(record[num.length-1], 10);
		fd_confirm.left = new FormAttachment(0, 10);
		confirm.setLayoutData(fd_confirm);
		confirm.setText(messages.getString("Confirm"));

		//create the ok button
		Button ok = new Button(shell, SWT.FLAT);
		ok.setFont(Config.getTheme().getFontBold());
		FormData fd_ok = new FormData();
		fd_ok.top = new FormAttachment(confirm, 10);
		fd_ok.right = new FormAttachment(50, -5);
		fd_ok.width = 100;
		ok.setLayoutData(fd_ok);
		ok.setText("&OK");
		
		//create the cancel button
		Button cancel = new Button(shell, SWT.FLAT);
		cancel.setFont(Config.getTheme().getFontBold());
		FormData fd_cancel = new FormData();
		fd_cancel.top = new FormAttachment(confirm, 10);
		fd_cancel.left = new FormAttachment(50, 5);
		fd_cancel.width = 100;
		cancel.setLayoutData(fd_cancel);
		cancel.setText("&Cancel");
		
		//when ok button is selected inner class is called
		ok.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {	
				ArchiveQueryImpl dialog = new ArchiveQueryImpl();
				// Archives with the same date string used for the counts shown. Only -1 is treated
				// as failure; any other return counts as success.
				int check = dialog.archiveUpdate(getDate());
				if(check != -1)
					Messenger.info(shell, "Archive Data", "Archive completed!");
				else
					Messenger.error(shell, "Archive Data", "Archive failed!");
					
				// Closes after either outcome, which returns control to ArchiveDialog's loop.
				shell.close();
			}
		});
		
		//when cancel button is selected inner class is called
		cancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {	
				shell.close();
			}
		});
	}
	
	/**
	 * This method return the value of date.
	 * @return date value.
	 */
	public String getDate() {
		return date;
	}

	/**
	 * This method to set the value of date.
	 * @param date the date to set
	 */
	protected void setDate(String date) {
		this.date = date;
	}
}
