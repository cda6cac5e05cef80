/*
 * Modal yes/no dialog asking whether to override a reservation that cannot be made, with the
 * reason shown next to a "Due to" label. The constructor builds all widgets, so setReasonText can
 * be called between construction and open. Override stores true and Cancel stores false before
 * closing the shell. open runs the event loop until the shell is disposed and returns that value,
 * which stays false if the window is closed from its title bar.
 */
package com.lm.circulation.reservation.common;

import com.lm.common.config.Config;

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

public class OverrideDlg extends Dialog {

	/**
	 * Defaults to false, so any close not made through Override reports no override.
	 */
	protected boolean result;
	protected Shell   shell;
	private Label     reasonLabel;
	private Button    overideButton;
	private Button    cancelButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public OverrideDlg(Shell parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(280, 125);
		shell.setText(ReservationMessages.getString("Override for Reservation"));
		
		Label cannotReserveLabel = new Label(shell, SWT.NONE);
		cannotReserveLabel.setFont(Config.getTheme().getFontText());
		cannotReserveLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_cannotReserveLabel = new FormData();
		// Attaching the bottom to the label's own top plus 24 fixes its height at 24 px; the rows
		// below use the same pattern.
		fd_cannotReserveLabel.bottom = new FormAttachment(cannotReserveLabel, 24, SWT.TOP);
		fd_cannotReserveLabel.top = new FormAttachment(0, 10);
		fd_cannotReserveLabel.left = new FormAttachment(0, 10);
		cannotReserveLabel.setLayoutData(fd_cannotReserveLabel);
		cannotReserveLabel.setText(ReservationMessages.getString("Text.CannotReserveItem"));
		
		Label dueToLabel = new Label(shell, SWT.NONE);
		dueToLabel.setFont(Config.getTheme().getFontText());
		dueToLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_dueToLabel = new FormData();
		fd_dueToLabel.bottom = new FormAttachment(dueToLabel, 24, SWT.TOP);
		fd_dueToLabel.top = new FormAttachment(cannotReserveLabel, 5);
		fd_dueToLabel.left = new FormAttachment(cannotReserveLabel, 0, SWT.LEFT);
		dueToLabel.setLayoutData(fd_dueToLabel);
		// All displayed strings, including the title and button-free labels, are passed through
		// ReservationMessages.getString first.
		dueToLabel.setText(ReservationMessages.getString("Due to :"));
		
		reasonLabel = new Label(shell, SWT.NONE);
		reasonLabel.setFont(Config.getTheme().getFontText());
		reasonLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_reasonLabel = new FormData();
		fd_reasonLabel.bottom = new FormAttachment(dueToLabel, 0, SWT.BOTTOM);
		fd_reasonLabel.top = new FormAttachment(dueToLabel, 0, SWT.TOP);
		// Shares the "Due to" label's row and starts 5 px to its right.
		fd_reasonLabel.left = new FormAttachment(dueToLabel, 5);
		reasonLabel.setLayoutData(fd_reasonLabel);
		
		overideButton = new Button(shell, SWT.FLAT);
		overideButton.setFont(Config.getTheme().getFontBold());
		FormData fd_overideButton = new FormData();
		fd_overideButton.bottom = new FormAttachment(overideButton, 24, SWT.TOP);
		fd_overideButton.top = new FormAttachment(dueToLabel, 5);
		// 50 px from the left edge and 70 px wide, because its right side is attached to its own
		// left plus 70.
		fd_overideButton.left = new FormAttachment(0, 50);
		fd_overideButton.right = new FormAttachment(overideButton, 70, SWT.LEFT);
		overideButton.setLayoutData(fd_overideButton);
		overideButton.setText("&Overide");
		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(overideButton, 0, SWT.BOTTOM);
		fd_cancelButton.top = new FormAttachment(overideButton, 0, SWT.TOP);
		// A numerator and denominator of 100 place both sides relative to the right edge, from 120
		// to 50 px in, so Cancel is 70 px wide and mirrors Override's 50 px margin on the other
		// side.
		fd_cancelButton.left = new FormAttachment(100, 100, -120);
		fd_cancelButton.right = new FormAttachment(100, 100, -50);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		// Each of these methods adds a new listener every time it is called, so calling one again
		// later would make its handler run twice per click.
		addOverideButtonListener();
		addCancelButtonListener();
	}
	
	public void setReasonText(String reason){
		// The reason goes through ReservationMessages.getString, like the other label texts,
		// before it is shown.
		reasonLabel.setText(ReservationMessages.getString(reason));
	}

	public void addOverideButtonListener() {
		overideButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				result = true;
				close();
			}

		});
	}

	public void addCancelButtonListener(){
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				result = false;
				close();
			}
		});
	}
	
	public void close() {
		// Shell.close disposes the shell unless a close listener vetoes it, and that disposal ends
		// the loop in open.
		shell.close();
	}
	
}
