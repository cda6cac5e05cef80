package com.lm.management.admin.calendardesigner.ui;

import com.lm.common.config.Config;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**********************
 * Class Description: Class is main Dialog for the Calendar Designer.  Will
 * display a tabbed dialog for the Days Closed Editor and Hours Open Editor.
 * 
 * Dependencies:
 * ResourceBundle
 * Locale
 * Config
 **********************/
public class CalendarDesignerDialog extends Dialog {

	protected Shell shell;
	private DaysClosedEditor myDay;
	private HoursOpenEditor myHour;
	public ResourceBundle messages;

	/**
	 * Create the dialog.
	 * @param parent only displays the dialog in the given parent
	 * @param style set one of the following: SWT.PRIMARY_MODAL,
	 * SWT.APPLICATION_MODAL, SWT.SYSTEM_MODAL, and
	 * SWT.MODELESS (which may be combined with one of the following: SWT.RESIZE,
	 * SWT.TITLE, and SWT.CLOSE)
	 */
	public CalendarDesignerDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog, default style is SWT.NONE
	 * @param parent the parent widget
	 */
	public CalendarDesignerDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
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
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		
		// Loaded before the shell is built because the title and tab labels come from this bundle.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.calendardesigner.message.MessagesBundleCalendarDesignerDialog", 
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(722, 535);
		shell.setText(messages.getString("title"));
		
		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(100, -10);
		fd_closeButton.top = new FormAttachment(100, -34);
		fd_closeButton.right = new FormAttachment(100, -10);
		// Close button is 90 px wide and 24 px tall, 10 px in from the bottom-right corner.
		fd_closeButton.left = new FormAttachment(100, -100);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setBackground(Config.getTheme().getBgBase());
		closeButton.setFont(Config.getTheme().getFontBold());
		closeButton.setText("&Close");
		
		final CTabFolder tabFolder = new CTabFolder(shell, SWT.BORDER | SWT.FLAT);
		final FormData fd_tabFolder = new FormData();
		// Attaching to the control places the folder's bottom 5 px above the Close button's top
		// edge.
		fd_tabFolder.bottom = new FormAttachment(closeButton, -5);
		fd_tabFolder.top = new FormAttachment(0, 10);
		fd_tabFolder.right = new FormAttachment(100, -10);
		fd_tabFolder.left = new FormAttachment(0, 10);
		tabFolder.setLayoutData(fd_tabFolder);
		// Two colours need exactly one percent entry; 100 runs the gradient across the full tab
		// height, vertically.
		tabFolder.setSelectionBackground(new Color[] { 
				SWTResourceManager.getColor(128, 255, 255), 
				SWTResourceManager.getColor(0, 128, 255) }, new int[] { 100 }, true);
		tabFolder.setBackground(Config.getTheme().getBgBase());
		tabFolder.setFont(SWTResourceManager.getFont("", 10, SWT.NONE));
		
		final CTabItem daysClosedTabItem = new CTabItem(tabFolder, SWT.NONE);
		daysClosedTabItem.setText(messages.getString("daysClosedTabItem"));
		
		// Each editor is created as a child of tabFolder, which setControl requires of a tab's
		// control.
		myDay = new DaysClosedEditor(tabFolder, SWT.NONE);
		myDay.setBackground(Config.getTheme().getBgBase());
		myDay.setFont(Config.getTheme().getFontText());
		daysClosedTabItem.setControl(myDay);
		
		final CTabItem hoursOpenTabItem = new CTabItem(tabFolder, SWT.NONE);
		hoursOpenTabItem.setText(messages.getString("hoursOpenTabItem"));
		
		myHour = new HoursOpenEditor(tabFolder, SWT.NONE);
		hoursOpenTabItem.setControl(myHour);
		
		// The dialog opens on the Days Closed tab.
		tabFolder.setSelection(0);

		// Add action listeners
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the loop in open().
				shell.close();
			}
		});
		
	}	
}
