package com.lm.circulation.admin.archive.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.Calendar;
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
import org.eclipse.swt.widgets.Text;

/**
 * This is the ArchiveDialog class. It is used to set the date and gives
 * the required date to call ArchiveRecordDialog class for archive data.
 * 
 *
 */
public class ArchiveDialog extends Dialog {
	//messages class for showing message into tool specific language
	private ResourceBundle messages = 
		ResourceBundle.getBundle("com.lm.circulation.admin.archive.message.MessageArchive", 
		new Locale(Config.getLanguage(), Config.getCountry()));
	
	private Shell shell;
	private Calendar cal;
	private Label start;
	
	/**
	 * Constructor for use in subclasses.
	 * @param parent the shell of eclipse
	 */
	public ArchiveDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * The constructor.
	 * @param parent the shell of eclipse
	 * @param style the style of dialog
	 */
	public ArchiveDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * This method opens the ArchiveDialog.
	 */
	public void open() {
		//get the calendar value
		cal = Calendar.getInstance(Locale.US);
		
		// cal must be set before this call, because getStrDate reads it while the date field is
		// being built.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Modal loop that returns only when this shell is disposed. Cancel or the window close
		// ends it. OK opens a nested dialog and leaves this one open.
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
		//create the archive shell as a modal dialog
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		//set the title
		shell.setText("Move Data to Archive");

		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(250, 100);
		shell.setFont(Config.getTheme().getFontText());
		
		//create the label show Before date
		start = new Label(shell, SWT.NONE);
		start.setBackground(Config.getTheme().getBgBase());
		FormData fd_start = new FormData();
		fd_start.top = new FormAttachment(0, 10);
		fd_start.left = new FormAttachment(0, 10);
		start.setLayoutData(fd_start);
		start.setText(messages.getString("Before"));
		
		//create the textbox show the date value
		final Text showDate = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_showDate = new FormData();
		fd_showDate.top = new FormAttachment(0, 7);
		fd_showDate.left = new FormAttachment(start, 5, SWT.RIGHT);
		// The field spans from 5 to 105 pixels right of the label, so it is 100 pixels wide.
		fd_showDate.right = new FormAttachment(start, 105, SWT.RIGHT);
		showDate.setLayoutData(fd_showDate);
		showDate.setText(getStrDate());
		
		//create the date button
		Button date = new Button(shell, SWT.PUSH);
		date.setFont(Config.getTheme().getFontBold());
		FormData fd_date = new FormData();
		fd_date.top = new FormAttachment(0, 5);
		fd_date.left = new FormAttachment(showDate, 5, SWT.RIGHT);
		fd_date.right = new FormAttachment(showDate, 35, SWT.RIGHT);
		date.setLayoutData(fd_date);
		date.setText("...");

		//create the OK button
		Button ok = new Button(shell, SWT.FLAT);
		ok.setFont(Config.getTheme().getFontBold());
		FormData fd_ok = new FormData();
		fd_ok.bottom = new FormAttachment(100, -5);
		// OK ends 5 pixels left of centre and Cancel starts 5 pixels right of it, giving a centred
		// 10-pixel gap.
		fd_ok.right = new FormAttachment(50, -5);
		fd_ok.width = 100;
		ok.setLayoutData(fd_ok);
		ok.setText("&OK");
		
		//create the Cancel button
		Button cancel = new Button(shell, SWT.FLAT);
		cancel.setFont(Config.getTheme().getFontBold());
		FormData fd_cancel = new FormData();
		fd_cancel.bottom = new FormAttachment(100, -5);
		fd_cancel.left = new FormAttachment(50, 5);
		fd_cancel.width = 100;
		cancel.setLayoutData(fd_cancel);
		cancel.setText("&Cancel");

		//when the date button is clicked the inner class is called
		date.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {	
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				// The calendar opens on cal's current time. The "-" separator matches the one
				// getStrDate uses.
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();
				
				// A null or empty result means nothing was picked, so the field, cal and title
				// stay unchanged.
				if (result != null && result.length() > 0){
					showDate.setText(result);
					// Keeping cal in step makes the next calendar open on the last picked date.
					cal.setTime(lmcal.getDate());
					shell.setText("Set date to " + result);
				}
			}
		});	
		
		//when the ok button is clicked the inner class will be called
		ok.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {	
				ArchiveRecordDialog dialog = new ArchiveRecordDialog(shell);
				//call the setDate method from ArchiveRecordDialog class
				dialog.setDate(showDate.getText());
				// Blocks in its own event loop until the record dialog closes.
				dialog.open();
			}
		});
		
		//when the cancel button is clicked inner class will be called
		cancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {	
				shell.close();
			}
		});
	}
	
	/**
	 * This method return the value (-2 years of current year-12-31) of date.
	 * @return the string date.
	 */
	protected String getStrDate(){
		// Builds the default cutoff as December 31 two years before the year held in cal. For a
		// year Y this gives "(Y-2)-12-31". The year is taken from cal.
		return "" + (cal.get(Calendar.YEAR) - 2) + "-12-31";
	}
}
