/*
 * Shows a modal window for changing the four charge parts of one fine, and writes the change back
 * when OK is pressed. The constructor loads the fine by id. open builds the widgets, runs the
 * event loop until the window is disposed, and hands back the record. Each editable amount is
 * cleaned and rounded when it loses focus; totalAmt then refills the new total and stores the old
 * total minus the new sum in diff. On OK, parseValue copies the fields into the record and lowers
 * the unpaid balance by diff, and FineAction.adjustUpdate is called only if the new total still
 * covers what was already paid.
 */
package com.lm.circulation.fine.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.fine.impl.FineAction;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.ui.recordinfo.BibBriefComposite;
import com.lm.common.ui.recordinfo.FineInfoComposite;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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

public class AdjustFineDialog extends Dialog {
	private ResourceBundle messages;
	private Shell shell;
	/**
	 * Old total minus new sum, written only through setDiff by totalAmt; while no amount field has
	 * lost focus it stays 0, so parseValue leaves the unpaid balance as it was.
	 */
	private double diff = 0;
	/**
	 * Amount already paid on the fine, taken when the contents are built; on OK the new total may
	 * not drop below it.
	 */
	private double oldPaid = 0;

	// the fine being adjusted
	private FineRecord fineRecord = null;
	// widgets
	private Button ok;
	private Button cancel;
	private Label lbOld;
	private Label lbNew;
	private Label lbFine1;
	private Label lbFine2;
	private Label lbProc1;
	private Label lbProc2;
	private Label lbBill1;
	private Label lbBill2;
	private Label lbOth1;
	private Label lbOth2;
	private Label lbTot1;
	private Label lbTot2;
	private Label lbNote;
	private Label lbReason;
	/**
	 * Widgets ending in 1 show the stored amounts read-only; those ending in 2 hold the new
	 * amounts, and txTot2 is filled only by totalAmt.
	 */
	private Text txFine1;
	private Text txFine2;
	private Text txProc1;
	private Text txProc2;
	private Text txBill1;
	private Text txBill2;
	private Text txOth1;
	private Text txOth2;
	private Text txTot1;
	private Text txTot2;
	private Text txNote;
	private Text txReason;
	
	/**
	 * constructor for adjust fine dialog
	 * @param parent parent shell
	 * @param style dialog style
	 * @param fineid fine id
	 */
	public AdjustFineDialog (Shell parent, int style, int fineid) {
		super(parent, style);
		// The id goes on a fresh record and is then used for the lookup; the retrieved record is
		// passed to set on this instance, which is the one open returns.
		this.fineRecord = new FineRecord();
		this.fineRecord.setFineid(fineid);
		FineRecord record = ModelDbConnector.retrieveFineRecord(this.fineRecord.getFineid());
		this.fineRecord.set(record);
	}
	/**
	 * open AdjustFineDialog
	 * @return FineRecord record
	 */
	public FineRecord open() {
		// shell is null until createContents builds it, so this call must come before any use of
		// the shell.
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, which happens when the OK or Cancel
		// handler closes it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Null when adjustUpdate returned false, and id -1 after Cancel or a total below the paid
		// amount. Closing by the title bar runs neither handler, so the record keeps its id.
		return fineRecord;
	}
	/**
	 * create contents of AdjustFineDialog
	 */
	protected void createContents() {
		// initial messages
		messages = ResourceBundle.getBundle("com.lm.circulation.fine.message.CirculationFine", 
				new Locale(Config.getLanguage(), Config.getCountry())); // all labels message
		// Example: amt 15.00 with unpaid 7.50 gives oldPaid 7.50.
		oldPaid = fineRecord.getAmt() - fineRecord.getUnpaid(); // paid before adjust
		
		// Only this modal shell is opened and disposed.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(messages.getString("AdjustFine"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		
		// Built before the bib composite because its width sets the shell width and its bib id
		// selects the book to show; the height is fixed at 430.
		final FineInfoComposite fineCom = new FineInfoComposite(shell, SWT.NONE, fineRecord.getFineid());
		fineCom.setBackground(Config.getTheme().getBgBase());
		shell.setSize(fineCom.getWidth(), 430);
		
		// bib info
		BibBriefComposite bibCom = new BibBriefComposite(shell, SWT.NONE, fineCom.getBibId());
		bibCom.setBackground(Config.getTheme().getBgBase());
		FormData fd_bib = new FormData();
		fd_bib.top = new FormAttachment(0, 0);
		fd_bib.left = new FormAttachment(0, 0);
		fd_bib.right = new FormAttachment(100, 0);
		bibCom.setLayoutData(fd_bib);
		
		// fine info
		FormData fd_fine = new FormData();
		// Attaching the top to bibCom stacks the fine info directly under the book info.
		fd_fine.top = new FormAttachment(bibCom, 0);
		fd_fine.left = new FormAttachment(0, 0);
		fd_fine.right = new FormAttachment(100, 0);
		fineCom.setLayoutData(fd_fine);

		// lbOld
		lbOld = new Label(shell, SWT.NONE);
		lbOld.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOld = new FormData();
		fd_lbOld.top = new FormAttachment(fineCom, 7);
		// The old column starts at 20% of the shell width plus 15 pixels, and the new column at
		// 70% plus 10; each later row attaches its top to the row above.
		fd_lbOld.left = new FormAttachment(20, 15);
		lbOld.setLayoutData(fd_lbOld);
		lbOld.setText(messages.getString("OldFine"));
		
		// lbNew
		lbNew = new Label(shell, SWT.NONE);
		lbNew.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbNew = new FormData();
		fd_lbNew.top = new FormAttachment(fineCom, 7);
		fd_lbNew.left = new FormAttachment(70, 10);
		lbNew.setLayoutData(fd_lbNew);
		lbNew.setText(messages.getString("NewFine"));
		
		// lbFine1
		lbFine1 = new Label(shell, SWT.NONE);
		lbFine1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFine1 = new FormData();
		fd_lbFine1.top = new FormAttachment(lbOld, 7);
		fd_lbFine1.left = new FormAttachment(0, 10);
		lbFine1.setLayoutData(fd_lbFine1);
		lbFine1.setText(messages.getString("FineTxt"));
		
		// txFine1
		txFine1 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txFine1 = new FormData();
		fd_txFine1.top = new FormAttachment(lbOld, 5);
		// The value box sits 5 pixels left of the column heading, and the old boxes below align to
		// its left edge.
		fd_txFine1.left = new FormAttachment(lbOld, -5, SWT.LEFT);
		fd_txFine1.width = 50;
		txFine1.setLayoutData(fd_txFine1);
		txFine1.setText(String.valueOf(fineRecord.getFine()));
		
		// lbFine2
		lbFine2 = new Label(shell, SWT.NONE);
		lbFine2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFine2 = new FormData();
		fd_lbFine2.top = new FormAttachment(lbNew, 7);
		// The labels in the new column start at half the width, and the labels below line up with
		// this one.
		fd_lbFine2.left = new FormAttachment(50, 5);
		lbFine2.setLayoutData(fd_lbFine2);
		lbFine2.setText(messages.getString("FineTxt"));
		
		// txFine2
		txFine2 = new Text(shell, SWT.BORDER);
		FormData fd_txFine2 = new FormData();
		fd_txFine2.top = new FormAttachment(lbNew, 5);
		fd_txFine2.left = new FormAttachment(lbNew, -5, SWT.LEFT);
		fd_txFine2.width = 50;
		txFine2.setLayoutData(fd_txFine2);
		// The new fields start at the stored values, so a field the user never touches still
		// parses in totalAmt and parseValue.
		txFine2.setText(String.valueOf(fineRecord.getFine()));

		// lbProc1
		lbProc1 = new Label(shell, SWT.NONE);
		lbProc1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbProc1 = new FormData();
		fd_lbProc1.top = new FormAttachment(lbFine1, 12);
		fd_lbProc1.left = new FormAttachment(0, 10);
		lbProc1.setLayoutData(fd_lbProc1);
		lbProc1.setText(messages.getString("ProcFeeTxt"));
		
		// txProc1
		txProc1 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txProc1 = new FormData();
		fd_txProc1.top = new FormAttachment(lbFine1, 10);
		fd_txProc1.left = new FormAttachment(txFine1, 0, SWT.LEFT);
		fd_txProc1.width = 50;
		txProc1.setLayoutData(fd_txProc1);
		txProc1.setText(String.valueOf(fineRecord.getProc_fee()));
		
		// lbProc2
		lbProc2 = new Label(shell, SWT.NONE);
		lbProc2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbProc2 = new FormData();
		fd_lbProc2.top = new FormAttachment(lbFine2, 12);
		fd_lbProc2.left = new FormAttachment(lbFine2, 0, SWT.LEFT);
		lbProc2.setLayoutData(fd_lbProc2);
		lbProc2.setText(messages.getString("ProcFeeTxt"));
		
		// txProc2
		txProc2 = new Text(shell, SWT.BORDER);
		FormData fd_txProc2 = new FormData();
		fd_txProc2.top = new FormAttachment(lbFine2, 10);
		fd_txProc2.left = new FormAttachment(txFine2, 0, SWT.LEFT);
		fd_txProc2.width = 50;
		txProc2.setLayoutData(fd_txProc2);
		txProc2.setText(String.valueOf(fineRecord.getProc_fee()));
		
		// lbBill1
		lbBill1 = new Label(shell, SWT.NONE);
		lbBill1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBill1 = new FormData();
		fd_lbBill1.top = new FormAttachment(lbProc1, 12);
		fd_lbBill1.left = new FormAttachment(0, 10);
		lbBill1.setLayoutData(fd_lbBill1);
		lbBill1.setText(messages.getString("BillFeeTxt"));
		
		// txBill1
		txBill1 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txBill1 = new FormData();
		fd_txBill1.top = new FormAttachment(lbProc1, 10);
		fd_txBill1.left = new FormAttachment(txProc1, 0, SWT.LEFT);
		fd_txBill1.width = 50;
		txBill1.setLayoutData(fd_txBill1);
		txBill1.setText(String.valueOf(fineRecord.getBill_fee()));
		
		// lbBill2
		lbBill2 = new Label(shell, SWT.NONE);
		lbBill2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBill2 = new FormData();
		fd_lbBill2.top = new FormAttachment(lbProc2, 12);
		fd_lbBill2.left = new FormAttachment(lbFine2, 0, SWT.LEFT);
		lbBill2.setLayoutData(fd_lbBill2);
		lbBill2.setText(messages.getString("BillFeeTxt"));
		
		// txBill2
		txBill2 = new Text(shell, SWT.BORDER);
		FormData fd_txBill2 = new FormData();
		fd_txBill2.top = new FormAttachment(lbProc2, 10);
		fd_txBill2.left = new FormAttachment(txProc2, 0, SWT.LEFT);
		fd_txBill2.width = 50;
		txBill2.setLayoutData(fd_txBill2);
		txBill2.setText(String.valueOf(fineRecord.getBill_fee()));
		
		// lbOth1
		lbOth1 = new Label(shell, SWT.NONE);
		lbOth1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOth1 = new FormData();
		fd_lbOth1.top = new FormAttachment(lbBill1, 12);
		fd_lbOth1.left = new FormAttachment(0, 10);
		lbOth1.setLayoutData(fd_lbOth1);
		lbOth1.setText(messages.getString("OtherFeeTxt"));
		
		// txOth1
		txOth1 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txOth1 = new FormData();
		fd_txOth1.top = new FormAttachment(lbBill1, 10);
		fd_txOth1.left = new FormAttachment(txBill1, 0, SWT.LEFT);
		fd_txOth1.width = 50;
		txOth1.setLayoutData(fd_txOth1);
		txOth1.setText(String.valueOf(fineRecord.getOther_fee()));
		
		// lbOth2
		lbOth2 = new Label(shell, SWT.NONE);
		lbOth2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOth2 = new FormData();
		fd_lbOth2.top = new FormAttachment(lbBill2, 12);
		fd_lbOth2.left = new FormAttachment(lbFine2, 0, SWT.LEFT);
		lbOth2.setLayoutData(fd_lbOth2);
		lbOth2.setText(messages.getString("OtherFeeTxt"));
		
		// txOth2
		txOth2 = new Text(shell, SWT.BORDER);
		FormData fd_txOth2 = new FormData();
		fd_txOth2.top = new FormAttachment(lbBill2, 10);
		fd_txOth2.left = new FormAttachment(txBill2, 0, SWT.LEFT);
		fd_txOth2.width = 50;
		txOth2.setLayoutData(fd_txOth2);
		txOth2.setText(String.valueOf(fineRecord.getOther_fee()));
		
		// lbTot1
		lbTot1 = new Label(shell, SWT.NONE);
		lbTot1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTot1 = new FormData();
		fd_lbTot1.top = new FormAttachment(lbOth1, 12);
		fd_lbTot1.left = new FormAttachment(0, 10);
		lbTot1.setLayoutData(fd_lbTot1);
		lbTot1.setText(messages.getString("TotalAmtTxt"));
		
		// txTot1
		txTot1 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txTot1 = new FormData();
		fd_txTot1.top = new FormAttachment(lbOth1, 10);
		fd_txTot1.left = new FormAttachment(txOth1, 0, SWT.LEFT);
		fd_txTot1.width = 50;
		txTot1.setLayoutData(fd_txTot1);
		txTot1.setText(String.valueOf(fineRecord.getAmt()));
		
		// lbTot2
		lbTot2 = new Label(shell, SWT.NONE);
		lbTot2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTot2 = new FormData();
		fd_lbTot2.top = new FormAttachment(lbOth2, 12);
		fd_lbTot2.left = new FormAttachment(lbFine2, 0, SWT.LEFT);
		lbTot2.setLayoutData(fd_lbTot2);
		lbTot2.setText(messages.getString("TotalAmtTxt"));
		
		// txTot2
		txTot2 = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txTot2 = new FormData();
		fd_txTot2.top = new FormAttachment(lbOth2, 10);
		fd_txTot2.left = new FormAttachment(txOth2, 0, SWT.LEFT);
		fd_txTot2.width = 50;
		txTot2.setLayoutData(fd_txTot2);
		// Read-only, so the new total can change only through totalAmt.
		txTot2.setText(String.valueOf(fineRecord.getAmt()));
		
		// lbNote
		lbNote = new Label(shell, SWT.NONE);
		lbNote.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbNote = new FormData();
		fd_lbNote.top = new FormAttachment(lbTot1, 12);
		fd_lbNote.left = new FormAttachment(0, 10);
		lbNote.setLayoutData(fd_lbNote);
		lbNote.setText(messages.getString("NoteTxt"));
		
		// txNote
		txNote = new Text(shell, SWT.BORDER);
		FormData fd_txNote = new FormData();
		fd_txNote.top = new FormAttachment(lbTot1, 10);
		fd_txNote.left = new FormAttachment(lbNote, 15);
		fd_txNote.right = new FormAttachment(100, -10);
		txNote.setLayoutData(fd_txNote);
		// The note is not edited directly; the reason handler rebuilds it from the stored note
		// plus the reason text.
		txNote.setText(fineRecord.getNote());
		txNote.setEditable(false);
		
		// lbReason
		lbReason = new Label(shell, SWT.NONE);
		lbReason.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbReason = new FormData();
		fd_lbReason.top = new FormAttachment(lbNote, 12);
		fd_lbReason.left = new FormAttachment(0, 10);
		lbReason.setLayoutData(fd_lbReason);
		lbReason.setText(messages.getString("ReasonTxt"));
		
		// txReason
		txReason = new Text(shell, SWT.BORDER);
		FormData fd_txReason = new FormData();
		fd_txReason.top = new FormAttachment(lbNote, 10);
		fd_txReason.left = new FormAttachment(lbNote, 15);
		fd_txReason.right = new FormAttachment(100, -10);
		txReason.setLayoutData(fd_txReason);
		// Starts empty, so until a reason is typed the rebuilt note equals the stored note.
		txReason.setText("");
		
		// ok
		ok = new Button(shell, SWT.FLAT);
		FormData fd_ok = new FormData();
		fd_ok.bottom = new FormAttachment(100, -5);
		fd_ok.right = new FormAttachment(50, -5);
		fd_ok.width = 100;
		ok.setLayoutData(fd_ok);
		ok.setText("&OK");
				
		// cancel
		cancel = new Button(shell, SWT.FLAT);
		FormData fd_cancel = new FormData();
		fd_cancel.bottom = new FormAttachment(100, -5);
		fd_cancel.left = new FormAttachment(50, 5);
		fd_cancel.width = 100;
		cancel.setLayoutData(fd_cancel);
		cancel.setText("&Cancel");
		
		// The four listeners on the new amounts share one pattern: normalize the field that lost
		// focus, then recompute the total and diff.
		txFine2.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {

			}

			public void focusLost(FocusEvent event) {
				// Text that does not parse as a double is replaced by the stored amount.
				// The field is rewritten rounded to two places before the total is recomputed.
				try {
					txFine2.setText(String.valueOf(decimal(Double.parseDouble(txFine2.getText()))));
				} catch (NumberFormatException e) {
					txFine2.setText(String.valueOf(fineRecord.getFine()));
				}
				// Runs after the field is rewritten, so the sum uses the rounded value or the
				// stored fallback.
				totalAmt();
			}
		});

		txProc2.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {

			}

			public void focusLost(FocusEvent event) {
				try {
					// Same as the fine field; text that cannot be parsed falls back to the stored
					// processing fee.
					txProc2.setText(String.valueOf(decimal(Double.parseDouble(txProc2.getText()))));
				} catch (NumberFormatException e) {
					txProc2.setText(String.valueOf(fineRecord.getProc_fee()));
				}
				totalAmt();
			}
		});

		txBill2.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {

			}

			public void focusLost(FocusEvent event) {
				try {
					// Text that cannot be parsed falls back to the stored bill fee.
					txBill2.setText(String.valueOf(decimal(Double.parseDouble(txBill2.getText()))));
				} catch (NumberFormatException e) {
					txBill2.setText(String.valueOf(fineRecord.getBill_fee()));
				}
				totalAmt();
			}
		});

		txOth2.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {

			}

			public void focusLost(FocusEvent event) {
				try {
					// Text that cannot be parsed falls back to the stored other fee.
					txOth2.setText(String.valueOf(decimal(Double.parseDouble(txOth2.getText()))));
				} catch (NumberFormatException e) {
					txOth2.setText(String.valueOf(fineRecord.getOther_fee()));
				}
				totalAmt();
			}
		});
		
		txReason.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				// Built from the stored note, not the current note text, so losing focus again
				// replaces the reason instead of stacking it; the two parts are joined with no
				// separator.
				String temp = new StringBuilder().append(fineRecord.getNote()).append(txReason.getText()).toString();
				txNote.setText(temp);
			}
			
		});
		
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Must run first, because the check below reads the new amt that parseValue
				// stores.
				parseValue();
				// if the adjusted amount is not less than the paid amount, update db
				if (fineRecord.getAmt() >= oldPaid) {
					// Example: paid 7.50 and new total 12.50 passes the check, and the record goes
					// to adjustUpdate with diff 2.50.
					if (!FineAction.adjustUpdate(fineRecord, getDiff())) {
						// A null result tells the caller that the update was not applied.
						fineRecord = null;
					}
					shell.close();
				} else {
					Messenger.error(shell, "circulation.fine", ""); // adjust amount is not enough!
					// Id -1 marks the returned record as not adjusted, the same as Cancel.
					fineRecord.setFineid(-1);
					shell.close();
				}
			}
		});
		
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Parsed amounts are never copied into the record here; it only gets the -1 id
				// before the window closes.
				fineRecord.setFineid(-1);
				shell.close();
			}
		});
	}
	/**
	 * get adjust fine data into fineRecord
	 */
	private void parseValue() {
		// Each field already holds a number written by the constructor path or a focus handler,
		// and txTot2 holds the total last computed by totalAmt.
		fineRecord.setFine(Double.parseDouble(txFine2.getText()));
		fineRecord.setProc_fee(Double.parseDouble(txProc2.getText()));
		fineRecord.setBill_fee(Double.parseDouble(txBill2.getText()));
		fineRecord.setOther_fee(Double.parseDouble(txOth2.getText()));
		fineRecord.setAmt(Double.parseDouble(txTot2.getText()));
		// Example: unpaid 7.50 and diff 2.50 give 5.00; raising the charges makes diff negative
		// and the unpaid balance grows.
		double unPaid = fineRecord.getUnpaid() - getDiff();
		fineRecord.setUnpaid(unPaid);
		// The note stored here already includes any reason appended by the reason handler.
		fineRecord.setNote(txNote.getText());
	}
	/**
	 * round double to 2 decimal places
	 * @param f value to round
	 * @return value rounded to 2 decimal places
	 */
	public double decimal(double f){
		// Scales to cents, rounds to the nearest whole value and scales back: 1.236 becomes 123.6,
		// rounds to 124 and returns 1.24.
		return Math.round(f * 100.0)/100.0;
	}
	/**
	 * calculate the adjust amount
	 */
	public void totalAmt() {
		double secondAmt = 0;
		// Sums the four new fields as they stand; the old total is read from txTot1 rather than
		// from the record.
		secondAmt = Double.parseDouble(txFine2.getText())
				+ Double.parseDouble(txProc2.getText())
				+ Double.parseDouble(txBill2.getText())
				+ Double.parseDouble(txOth2.getText());
		// Only the displayed total is rounded; the difference below uses the unrounded sum.
		txTot2.setText(String.valueOf(decimal(secondAmt)));
		double firstAmt = Double.parseDouble(txTot1.getText());
		// Example: old total 15.00 and new parts 10 + 2 + 0 + 0.5 give a sum of 12.5 and a diff of
		// 2.5.
		setDiff(firstAmt - secondAmt);
 	}
	/**
	 * getter of difference
	 * @return difference
	 */
	public double getDiff() {
		return diff;
	}
	/**
	 * setter of difference
	 * @param diff difference
	 */
	public void setDiff(double diff) {
		// Written by totalAmt after each recalculation and read by the OK handler and parseValue.
		this.diff = diff;
	}

}
