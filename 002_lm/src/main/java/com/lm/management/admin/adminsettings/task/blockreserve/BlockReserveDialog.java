/*
 * Shows a small modal dialog that asks for an amount and a unit (days or hours) and passes them to
 * BlockReserveImpl.block. open() builds the widgets through createContents, centers the shell and
 * then runs the SWT event loop until the shell is disposed, so the call returns only after OK or
 * Cancel closes it. The radio buttons change only the unit label, while the OK handler reads which
 * radio is selected and parses the amount when it is clicked.
 */
package com.lm.management.admin.adminsettings.task.blockreserve;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.blockreserve.impl.BlockReserveImpl;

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

public class BlockReserveDialog extends Dialog {
	
	/**
	 * The bundle is loaded when the instance is created, using the language and country from
	 * Config, and supplies the Day, Hour, Days and Hours labels.
	 */
	private ResourceBundle messages	= ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.blockreserve.message.MessageBlockReserve",
			new Locale(Config.getLanguage(), Config.getCountry()));		

	private Shell shell;
	private Label unit;
	private Text box;
	private Button day, hour;

	
	public BlockReserveDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	
	public BlockReserveDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * opens the shell and creates the dialog content
	 */
	public void open() {
		// shell is null until createContents runs, so this call must come before the centering and
		// open calls.
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This loop keeps open() blocking until a button handler calls shell.close().
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * All widgets will be created in this method
	 */
	protected void createContents() {
		
		// dialog
		shell 	= new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText("Block Hold for Minimum Period");
		
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		
		shell.setSize(250, 120);
		shell.setFont(Config.getTheme().getFontText());
		
		// button day
		day = new Button(shell, SWT.RADIO);
		day.setBackground(Config.getTheme().getBgBase());
		
		FormData fd_day	= new FormData();
		fd_day.top 		= new FormAttachment(0, 10);
		fd_day.left 	= new FormAttachment(0, 20);
		
		day.setLayoutData(fd_day);
		day.setText(messages.getString("Day"));
		// Day is preselected so that the initial "Days" unit label matches the selected radio.
		day.setSelection(true);
		
		// button hour
		hour = new Button(shell, SWT.RADIO);
		hour.setBackground(Config.getTheme().getBgBase());
			
		FormData fd_hour= new FormData();
		fd_hour.top 	= new FormAttachment(day, 5);
		fd_hour.left 	= new FormAttachment(0, 20);
		
		hour.setLayoutData(fd_hour);
		hour.setText(messages.getString("Hour"));

		// text box
		box = new Text(shell, SWT.BORDER);
		FormData fd_box = new FormData();
		fd_box.top 		= new FormAttachment(0,10);
		fd_box.bottom 	= new FormAttachment(0,30);
		// The box spans from the horizontal center of the shell to 50 pixels right of it.
		fd_box.left 	= new FormAttachment(50,0);
		fd_box.right 	= new FormAttachment(50,50);
		
		box.setLayoutData(fd_box);			
		// With at most three characters, a parsed amount ranges from -99 ("-99") to 999.
		box.setTextLimit(3);
			
		// label unit
		unit = new Label(shell, SWT.NONE);
		unit.setBackground(Config.getTheme().getBgBase());
		
		FormData fd_unit = new FormData();
		fd_unit.top     = new FormAttachment(0,12);
		fd_unit.bottom  = new FormAttachment(0,30);
		fd_unit.left    = new FormAttachment(box, 10);
		// The unit label starts 10 pixels right of the box and ends 5 pixels before the shell's
		// right edge.
		fd_unit.right   = new FormAttachment(100, -5);
		
		unit.setLayoutData(fd_unit);
		unit.setText(messages.getString("Days"));

		// button ok 
		Button ok = new Button(shell, SWT.FLAT);
		ok.setFont(Config.getTheme().getFontBold());
		
		FormData fd_ok = new FormData();
		fd_ok.bottom	= new FormAttachment(100, -5);
		// OK ends 5 pixels left of center and Cancel starts 5 pixels right of it, so the two
		// 100-pixel buttons sit side by side around the middle.
		fd_ok.right 	= new FormAttachment(50, -5);
		fd_ok.width 	= 100;
			
		ok.setLayoutData(fd_ok);
		ok.setText("&OK");
		
		// button cancel
		Button cancel = new Button(shell, SWT.FLAT);
		cancel.setFont(Config.getTheme().getFontBold());
		
		FormData fd_cancel 	= new FormData();
		fd_cancel.bottom    = new FormAttachment(100, -5);
		fd_cancel.left      = new FormAttachment(50, 5);
	    fd_cancel.width 	= 100;
			
		cancel.setLayoutData(fd_cancel);
		cancel.setText("&Cancel");
		
		// events handling
		
		// for day and hour button selection
		day.addSelectionListener(new SelectionAdapter() {
			// Only the label changes here; the chosen unit is read from the radio selection when
			// OK is clicked.
			public void widgetSelected(SelectionEvent e){
				unit.setText(messages.getString("Days"));
			}
		}); 
		hour.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				unit.setText(messages.getString("Hours"));
			}
		});
		
		ok.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BlockReserveImpl block 	= new BlockReserveImpl();
				boolean check			= false;
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text. The
				// dialog then stays open so the value can be corrected.
				int amount;
				try {
					amount = Integer.parseInt(box.getText());
				} catch (NumberFormatException ex) {
					box.setFocus();
					return;
				}
				if (day.getSelection()) {									// day button has been selected
					// The boolean argument selects the unit, true for days and false for hours.
					check = block.block(amount, true);
				} else if (hour.getSelection()) {							// hour button has been selected
					check = block.block(amount, false);
				}
				// A false result shows an error under a new shell, and the dialog closes whether
				// or not the call succeeded.
				if (!check) Messenger.error(new Shell(), "management.admin", "SQL Error!!!");	// SQL Error
				shell.close();     
			}
		});
			
		cancel.addSelectionListener( new SelectionAdapter() {			// close dialog when cancel button click
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
	}
}
