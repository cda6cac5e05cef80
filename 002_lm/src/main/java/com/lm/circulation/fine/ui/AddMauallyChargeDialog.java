/*
 * A modal SWT dialog where staff enter a manual charge for the patron of the fine tab: a location,
 * four fee amounts, a computed total and a note. open() builds the widgets through
 * createContents(), then runs its own event loop until the shell is disposed and returns result.
 * When an amount field loses focus, its text is rounded to two places through amount() and
 * decimal(), and totalAmt() rewrites the total. OK builds a FineRecord from the fields only after
 * a location is selected; Cancel leaves result null.
 */
package com.lm.circulation.fine.ui;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.LocationRow;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddMauallyChargeDialog extends Dialog
{

	/**
	 * Read-only combo whose item text is each location id; setData keyed by that id holds the
	 * location's English name.
	 */
	private Combo list_Location;

	private Text txFine;
	private Text txProc;
	private Text txBill;
	private Text txOth;
	/**
	 * Not editable; only totalAmt() writes it, so it always holds the rounded sum of the four fee
	 * fields.
	 */
	private Text txTot;

	/**
	 * Value returned by open(). It stays null after Cancel, after OK with a total that is not
	 * positive, or when the shell is closed from its title bar.
	 */
	protected FineRecord result;
	protected Shell shell;
	
	
	/**
	 * Set only by the combo's selection listener; the OK handler refuses to close until this is
	 * true.
	 */
	private boolean correctLocation = false;

	private PatronSessionRecord patronSession;
	/**
	 * Create the dialog.
	 */
	public AddMauallyChargeDialog(Shell parent, int style, FineTabComposite fineCompObj)
	{
		super(parent, style);
		// Only the patron session is kept from the fine tab; the OK handler later reads the patron
		// id from it.
		this.patronSession = fineCompObj.getPatronSession();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public FineRecord open()
	{
		// Blocks the caller by dispatching events until an OK or Cancel handler, or the window
		// close, disposes the shell.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents()
	{

		Locale currLocale;
		// The configured locale picks the resource bundle for the field labels; the title and
		// location label come from CirculationMessage instead.
		currLocale = new Locale(Config.getLanguage(), Config.getCountry());

		ResourceBundle messages = ResourceBundle.getBundle(
				"com.lm.circulation.fine.message.CirculationFine",
				currLocale);

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(220, 290);
		shell.setText(CirculationMessage.getFineMessage("AddManuallyChargeDialog"));

		Label locationLabel = new Label(shell, SWT.NONE);
		locationLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_locationLabel = new FormData();
		formData_locationLabel.top = new FormAttachment(0, 10);
		formData_locationLabel.left = new FormAttachment(0, 5);
		locationLabel.setLayoutData(formData_locationLabel);
		locationLabel.setFont(Config.getTheme().getFontText());
		locationLabel.setText(CirculationMessage.getFineMessage("LocationTxt"));

		list_Location = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		list_Location.setBackground(Config.getTheme().getBgText());
		FormData formData_list_Location = new FormData();
		formData_list_Location.top = new FormAttachment(0, 8);
		formData_list_Location.right = new FormAttachment(100, -10);
		formData_list_Location.left = new FormAttachment(locationLabel, 5);
		list_Location.setLayoutData(formData_list_Location);
		list_Location.setFont(Config.getTheme().getFontText());

		Label lbFine = new Label(shell, SWT.NONE);
		lbFine.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFine = new FormData();
		
		// Each label hangs 12 pixels below the one above it, while its text field hangs 10 below
		// that same label, so each row forms a vertical chain.
		fd_lbFine.top=new FormAttachment(locationLabel,12);
		fd_lbFine.left=new FormAttachment(0, 5);
		lbFine.setLayoutData(fd_lbFine);
		lbFine.setText(messages.getString("FineTxt"));
		
		txFine = new Text(shell, SWT.BORDER);
		FormData fd_txFine = new FormData(); 
		fd_txFine.top=new FormAttachment(locationLabel,10);
		fd_txFine.left=new FormAttachment(lbFine,40);
		fd_txFine.width=50;
		txFine.setLayoutData(fd_txFine);
		// Starting at a numeric value lets totalAmt() parse every field even before the user has
		// edited any of them.
		txFine.setText("0.00");
		
		Label lbProc = new Label(shell, SWT.NONE);
		lbProc.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbProc = new FormData();
		fd_lbProc.top=new FormAttachment(lbFine,12);
		fd_lbProc.left=new FormAttachment(0, 5);
		lbProc.setLayoutData(fd_lbProc);
		lbProc.setText(messages.getString("ProcFeeTxt"));
		
		txProc = new Text(shell, SWT.BORDER);
		FormData fd_txProc = new FormData(); 
		fd_txProc.top=new FormAttachment(lbFine,10);
		// Aligned to the left edge of txFine so all the amount fields form one column.
		fd_txProc.left=new FormAttachment(txFine,0,SWT.LEFT);
		fd_txProc.width=50;
		txProc.setLayoutData(fd_txProc);
		txProc.setText("0.00");
		
		Label lbBill = new Label(shell, SWT.NONE);
		lbBill.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBill = new FormData();
		fd_lbBill.top=new FormAttachment(lbProc,12);
		fd_lbBill.left=new FormAttachment(0, 5);
		lbBill.setLayoutData(fd_lbBill);
		lbBill.setText(messages.getString("BillFeeTxt"));
		
		txBill = new Text(shell, SWT.BORDER);
		FormData fd_txBill = new FormData(); 
		fd_txBill.top=new FormAttachment(lbProc,10);
		fd_txBill.left=new FormAttachment(txProc, 0, SWT.LEFT);
		fd_txBill.width=50;
		txBill.setLayoutData(fd_txBill);
		txBill.setText("0.00");
		
		Label lbOth = new Label(shell, SWT.NONE);
		lbOth.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOth = new FormData();
		fd_lbOth.top=new FormAttachment(lbBill,12);
		fd_lbOth.left=new FormAttachment(0, 5);
		lbOth.setLayoutData(fd_lbOth);
		lbOth.setText(messages.getString("OtherFeeTxt"));
		
		txOth = new Text(shell, SWT.BORDER);
		FormData fd_txOth = new FormData(); 
		fd_txOth.top=new FormAttachment(lbBill,10);
		fd_txOth.left=new FormAttachment(txBill, 0, SWT.LEFT);
		fd_txOth.width=50;
		txOth.setLayoutData(fd_txOth);
		txOth.setText("0.00");
		
		Label lbTot = new Label(shell, SWT.NONE);
		lbTot.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTot = new FormData();
		fd_lbTot.top=new FormAttachment(lbOth,12);
		fd_lbTot.left=new FormAttachment(0, 5);
		lbTot.setLayoutData(fd_lbTot);
		lbTot.setText(messages.getString("TotalAmtTxt"));
		
		txTot = new Text(shell, SWT.BORDER);
		FormData fd_txTot = new FormData(); 
		fd_txTot.top=new FormAttachment(lbOth,10);
		fd_txTot.left=new FormAttachment(txOth, 0, SWT.LEFT);
		fd_txTot.width=50;
		txTot.setLayoutData(fd_txTot);
		txTot.setText("0.00");
		txTot.setEditable(false);
		

		Label lbNote = new Label(shell, SWT.NONE);
		lbNote.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbNote = new FormData();
		fd_lbNote.top=new FormAttachment(lbTot,12);
		fd_lbNote.left=new FormAttachment(0, 5);
		lbNote.setLayoutData(fd_lbNote);
		lbNote.setText(messages.getString("NoteTxt"));
		
		final Text txNote = new Text(shell, SWT.BORDER);
		FormData fd_txNote = new FormData(); 
		fd_txNote.top=new FormAttachment(lbTot,10);
		fd_txNote.left=new FormAttachment(lbNote, 15);
		fd_txNote.right=new FormAttachment(100,-10);
		txNote.setLayoutData(fd_txNote);
		

		final Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.top = new FormAttachment(lbNote, 10);
		formData_cancelButton.right = new FormAttachment(100, -15);
		formData_cancelButton.left = new FormAttachment(50, 5);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");

		final Button okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(Config.getTheme().getFontBold());
		FormData formData_okButton = new FormData();
		// OK sits in the left half of the dialog and shares the top edge of Cancel.
		formData_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formData_okButton.right = new FormAttachment(50, -5);
		formData_okButton.left = new FormAttachment(0, 15);
		okButton.setLayoutData(formData_okButton);
		okButton.setText("&Ok");
		
		
		txFine.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent event)
			{ }

			@Override
			public void focusLost(FocusEvent event)
			{
				// Rounds the typed value and writes it back, so text that will not parse becomes
				// "0.0" and "1.234" becomes "1.23"; totalAmt() then sees only parseable fields.
				txFine.setText(String.valueOf(amount(txFine.getText())));
				totalAmt();
			}			
		});
		
		txProc.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent event)
			{ }

			@Override
			public void focusLost(FocusEvent event)
			{
				txProc.setText(String.valueOf(amount(txProc.getText())));
				totalAmt();
			}			
		});
		
		txBill.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent event)
			{ }

			@Override
			public void focusLost(FocusEvent event)
			{
				txBill.setText(String.valueOf(amount(txBill.getText())));
				totalAmt();
			}			
		});
		
		txOth.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent event)
			{ }

			@Override
			public void focusLost(FocusEvent event)
			{
				txOth.setText(String.valueOf(amount(txOth.getText())));

				totalAmt();
			}			
		});
		

		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{

				// Clearing the result tells the caller that nothing should be charged.
				result = null;
				shell.close();

			}
		});

		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				
				// Without a selected location, a warning is shown and the dialog stays open.
				if(correctLocation)
				{
					FineRecord record = new FineRecord();

					// A zero or negative total closes the dialog with a null result instead of a
					// warning.
					if (Double.parseDouble(txTot.getText())>0)
					{
						// The total is read back from txTot, so the record's amount and unpaid
						// balance both start at the rounded sum.
						final Double IN_FINE = new Double(txTot.getText()); 
						final int IN_PTNID = patronSession.getPatronRecord().getPtnid();
						final String IN_LOCID = list_Location.getText();
						
						
						record.setAmt(IN_FINE);
						record.setUnpaid(IN_FINE);
						// A manual charge is stored with type 'c' and with -1 as both its
						// circulation id and item id, since this dialog has no loan or item to
						// take them from.
						record.setCharge_type('c');
						record.setCircid(-1);
						record.setItemid(-1);
						record.setPtnid(IN_PTNID);
						record.setLocid(IN_LOCID);
						
						// Each fee part is parsed from its own field, which the focus handlers
						// have already rounded to two places.
						record.setFine(Double.parseDouble(txFine.getText()));
						record.setProc_fee(Double.parseDouble(txProc.getText()));
						record.setBill_fee(Double.parseDouble(txBill.getText()));
						record.setOther_fee(Double.parseDouble(txOth.getText()));
						record.setNote(txNote.getText());
					}else
					{
						record=null;
					}
					result = record;
					shell.close();
				}else
				{
					Messenger.warn(shell, CirculationCodes.getMessage(-10));
				}

			}
		});
		// Fills the combo from the session's location set, in dataset order; nothing is
		// preselected, so the user must choose one.
		LocationRow[] locations = CircSession.getLocationSet().getDataSet();
		for (int i = 0; i < locations.length; i++)
		{

			list_Location.add(locations[i].getLocId());
			list_Location.setData(locations[i].getLocId(),locations[i].getEn_Name());
		}

		list_Location.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// An index above -1 means an item is selected; the combo is read-only, so free
				// text cannot be typed in.
				correctLocation = list_Location.getSelectionIndex()>-1;
			}
		});
		
	}
	/**
	 * Rounds to two decimal places by scaling by 100, rounding to the nearest whole number and
	 * scaling back, e.g. 1.006 becomes 100.6, then 101, then 1.01.
	 */
	public double decimal(double f)
	{
		  double f1 = Math.round(f * 100.0) / 100.0;  
		  return f1;

	}
	/**
	 * Parses and rounds the text; anything Double.parseDouble rejects, including empty text,
	 * yields 0.
	 */
	private double amount(String text)
	{
		try
		{
			return decimal(Double.parseDouble(text));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	/**
	 * Sums the four fee fields, rounds the sum and shows it in txTot, e.g. 1.5 + 0.25 + 0.0 + 0.0
	 * gives "1.75". It requires every field to hold a parseable number, which the initial "0.00"
	 * values and the focus handlers ensure.
	 */
	public void totalAmt()
	{
		double total = 0;
		total = Double.parseDouble(txFine.getText())+Double.parseDouble(txProc.getText())
				+Double.parseDouble(txBill.getText())+Double.parseDouble(txOth.getText());
		
		txTot.setText(String.valueOf(decimal(total)));
	}

}
