/*
 * Shows a modal dialog in which staff enter the amount a patron pays toward selected fines or, in
 * waive mode, give a reason for waiving them. The constructor stores the payable maximum in a
 * CollectFine result. open(boolean) fixes the mode, builds the widgets through createContents, and
 * runs the SWT event loop until the shell is disposed. The OK handler is the only place that sets
 * checkWaive, and open returns the result only when that flag is set, so closing the window or
 * pressing Cancel yields null. After open returns, callers read the reason with getNote and the
 * accept flag with getcheckWaive.
 */
package com.lm.circulation.fine.ui;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.fine.impl.CollectFine;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CollectFineDialog extends Dialog {
	
	/**
	 * Amount field; in waive mode it is prefilled and locked, otherwise every edit is checked as a
	 * number.
	 */
	private Text text_Collect;
	/**
	 * Reason field, visible only while waiving; its text is copied into note when OK accepts the
	 * input.
	 */
	private Text fineNoteText;
	private String note;
	/**
	 * Mode chosen by open; it decides which widgets are locked or hidden and which branch the OK
	 * handler takes.
	 */
	private boolean waive;
	private Button waiveButton;
	/**
	 * True only after OK has accepted the input, in pay mode as well as waive mode; Cancel clears
	 * it.
	 */
	private boolean checkWaive;
	/**
	 * Carries the maximum from the constructor and, in pay mode, the paid amount plus the waive
	 * and print choices.
	 */
	protected CollectFine result = new CollectFine();
	protected Shell shell;
	/**
	 * Outcome of the number check on the most recent edit of the amount field; it starts false, so
	 * OK is refused until something has been typed.
	 */
	private boolean correctAmount = false;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param maxFine - maximum amount that can be collected
	 */
	public CollectFineDialog(Shell parent, int style, double maxFine) {
		super(parent, style);
		// The maximum is shown in the read-only label and substituted into the warning message
		// when the amount is rejected.
		result.setMaxLimit(maxFine);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public CollectFine open(boolean btnWaive) {
		waive = btnWaive;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// checkWaive also stays false when the shell is closed from the title bar, so that case
		// returns null just as Cancel does.
		if (!checkWaive) {
			result = null;
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		// Rows are placed by DialogOperator's counter: it is reset here and advanced with
		// addObjectCount after each row, and every widget in a row reads its top and bottom from
		// the getLabel/getText getters before the next advance.
		DialogOperator.resetObjectCount();

		Label selectedUnpaidLabel = new Label(shell, SWT.NONE);
		FormData selectedUnpaidLabelData = new FormData();
		selectedUnpaidLabelData.right = new FormAttachment(0, 105);
		selectedUnpaidLabelData.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		selectedUnpaidLabelData.top = new FormAttachment(0, DialogOperator.getLabelTop());
		selectedUnpaidLabelData.left = new FormAttachment(0, 5);
		selectedUnpaidLabel.setLayoutData(selectedUnpaidLabelData);

		Label labSelectedUnpaid = new Label(shell, SWT.BORDER);

		FormData labSelectedUnpaidData = new FormData();
		labSelectedUnpaidData.right = new FormAttachment(selectedUnpaidLabel, 95, SWT.RIGHT);
		labSelectedUnpaidData.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		labSelectedUnpaidData.top = new FormAttachment(0, DialogOperator.getLabelTop());
		labSelectedUnpaidData.left = new FormAttachment(selectedUnpaidLabel, 5, SWT.RIGHT);
		labSelectedUnpaid.setLayoutData(labSelectedUnpaidData);

		Label collectLabel = new Label(shell, SWT.NONE);
		FormData collectLabelData = new FormData();
		collectLabelData.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		collectLabelData.top = new FormAttachment(0, DialogOperator.getLabelTop());
		collectLabelData.right = new FormAttachment(labSelectedUnpaid, 75, SWT.RIGHT);
		collectLabelData.left = new FormAttachment(labSelectedUnpaid, 5, SWT.RIGHT);
		collectLabel.setLayoutData(collectLabelData);

		text_Collect = new Text(shell, SWT.BORDER);
		FormData textCollectData = new FormData();
		textCollectData.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		textCollectData.top = new FormAttachment(0, DialogOperator.getTextTop());
		textCollectData.left = new FormAttachment(collectLabel, 5, SWT.RIGHT);
		textCollectData.right = new FormAttachment(100, -5);
		text_Collect.setLayoutData(textCollectData);

		// Waive mode fixes the amount at String.valueOf(0.00), which is "0.0", and disables the
		// field, so no verify listener is attached.
		if (waive) {
			text_Collect.setText(String.valueOf(0.00));
			text_Collect.setEnabled(false);
		} else {
			// verify amount input for fine collection
			text_Collect.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// Runs before each edit is applied, passing the event and the current text to
					// StringOperator; the returned flag is kept for the OK handler.
					correctAmount = StringOperator.verifyEventCheckNumber(e, text_Collect.getText(), true);
				}
			});
		}

		DialogOperator.addObjectCount();

		waiveButton = new Button(shell, SWT.CHECK);
		FormData fd_waive = new FormData();
		fd_waive.left = new FormAttachment(0, 5);
		fd_waive.right = new FormAttachment(100, -5);
		fd_waive.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_waive.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		waiveButton.setLayoutData(fd_waive);

		// In waive mode the checkbox is shown ticked and locked, so its listener never fires and
		// the reason row stays visible.
		if (waive) {
			waiveButton.setSelection(true);
			waiveButton.setEnabled(false);
		}

		DialogOperator.addObjectCount();

		Button printButton = new Button(shell, SWT.CHECK);
		FormData fd_print = new FormData();
		fd_print.left = new FormAttachment(0, 5);
		fd_print.right = new FormAttachment(100, -5);
		fd_print.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_print.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		printButton.setLayoutData(fd_print);

		// The counter is not advanced when printing is hidden, so the reason label is placed from
		// the same counter value as the invisible print checkbox and takes its row.
		if (waive) {
			printButton.setVisible(false);
		} else {
			DialogOperator.addObjectCount();
		}

		Label lblReason = new Label(shell, SWT.NONE);
		FormData fd_reason = new FormData();
		fd_reason.left = new FormAttachment(0, 5);
		fd_reason.right = new FormAttachment(100, -5);
		fd_reason.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_reason.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		lblReason.setLayoutData(fd_reason);

		if (waive) {
			lblReason.setVisible(true);
		} else {
			lblReason.setVisible(false);
		}

		DialogOperator.addObjectCount();

		fineNoteText = new Text(shell, SWT.BORDER);
		FormData fd_noteText = new FormData();
		fd_noteText.left = new FormAttachment(0, 5);
		fd_noteText.right = new FormAttachment(100, -5);
		fd_noteText.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_noteText.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		fineNoteText.setLayoutData(fd_noteText);

		if (waive) {
			fineNoteText.setVisible(true);
		} else {
			fineNoteText.setVisible(false);
		}

		DialogOperator.addObjectCount();

		// Height is read after the last addObjectCount so it covers every row, plus 25 pixels for
		// the OK and Cancel row pinned to the bottom edge.
		shell.setSize(375, DialogOperator.getButtonBottom() + 25);

		Button okButton = new Button(shell, SWT.FLAT);
		FormData fd_ok = new FormData();
		fd_ok.top = new FormAttachment(100, -29);
		fd_ok.bottom = new FormAttachment(100, -5);
		fd_ok.left = new FormAttachment(0, 5);
		fd_ok.right = new FormAttachment(0, 75);
		okButton.setLayoutData(fd_ok);

		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancel = new FormData();
		fd_cancel.top = new FormAttachment(100, -29);
		fd_cancel.bottom = new FormAttachment(100, -5);
		fd_cancel.left = new FormAttachment(100, -75);
		fd_cancel.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancel);
		// listeners
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String amt = text_Collect.getText();
				// Waive mode accepts without reading the amount and leaves the result's paid,
				// waive and print fields unset; only note and checkWaive carry the outcome.
				if (waive) {
					note = fineNoteText.getText();
					checkWaive = true;
					shell.close();
				} else {
					// Input is accepted only if the last edit passed the number check, the text is
					// not empty and it parses to more than zero; for example "0" or "" brings up
					// the warning, while "12.50" sets patronPaid to 12.5. The warning replaces
					// each "?" in the message with the maximum.
					if (correctAmount && amt.length() > 0 && Double.parseDouble(amt) > 0) {
						note = fineNoteText.getText();
						checkWaive = true;

						result.setWithWaive(waiveButton.getSelection());
						result.setWithPrint(printButton.getSelection());
						result.setPatronPaid(Double.parseDouble(amt));
						shell.close();
					} else {
						Messenger.warn(shell, CirculationMessage.getFineMessage("errorTitle"),
								CirculationMessage.getFineMessage("324207")
										.replaceAll("\\?", String.valueOf(result.getMaxLimit())));
					}
				}
			}
		});

		waiveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (waiveButton.getSelection()) {
					lblReason.setVisible(true);
					fineNoteText.setVisible(true);
				} else {
					lblReason.setVisible(false);
					fineNoteText.setVisible(false);
				}
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing both result and checkWaive keeps open returning null for a cancelled
				// dialog.
				result = null;
				checkWaive = false;
				shell.close();
			}
		});

		shell.setText("Collect Fine");
		selectedUnpaidLabel.setText(CirculationMessage.getFineMessage("SelectUnpaidTxt"));
		collectLabel.setText(CirculationMessage.getFineMessage("CollectTxt"));
		waiveButton.setText(CirculationMessage.getFineMessage("WaiveremainingfineTxt"));
		printButton.setText(CirculationMessage.getFineMessage("PrintreceiptTxt"));
		lblReason.setText("Reason");
		okButton.setText("&Ok");
		cancelButton.setText("&Cancel");
		// The maximum is shown through String.valueOf, so 12.5 appears as "12.5" rather than with
		// two decimals.
		labSelectedUnpaid.setText(String.valueOf(result.getMaxLimit()));
		
		// Applied once all texts are set; the read-only amount label's background is then taken
		// from the theme so that colour is the last one applied.
		ConfigGui.setControlProperties(shell);
		labSelectedUnpaid.setBackground(Config.getTheme().getBgBase());
	}

	public String getNote() {
		return note;
	}

	/**
	 * True only when OK closed the dialog with accepted input.
	 */
	public boolean getcheckWaive() {
		return checkWaive;
	}
}
