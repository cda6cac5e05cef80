/*
 * Builds the check-in tab: a barcode field, check-in, search and backdate buttons, a read-only
 * backdate field, a fine total and a virtual table of the patron session's checked-in items. Other
 * code attaches behaviour through the add*Listener methods, and the constructor hands the finished
 * tab to CheckinEvent.register. refresh() re-reads permissions and session state to set which
 * controls are enabled, add up fines and rebuild the table rows. setBackdate stores the date in
 * both backdate and lastBackdate. refresh then clears backdate when the backdate permission is
 * missing and restores it from lastBackdate otherwise, so getBackdate reflects the permission as
 * of the last refresh.
 */
package com.lm.circulation.checkin.ui;

import com.lm.circulation.checkin.impl.CheckinEvent;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.ui.MainCircTab;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Check-in tab.
 */
public class CheckinTabComposite extends MainCircTab
{
	/**
	 * Value returned by getBackdate; null until setBackdate is called, or when the last refresh
	 * found the backdate permission missing.
	 */
	private Timestamp backdate = null;
	/**
	 * Keeps the last value passed to setBackdate, so refresh can restore backdate after clearing
	 * it.
	 */
	private Timestamp lastBackdate = null;
	protected Label fineLabel;
	private Text backdateText;
	private Text barcodeText;
	protected ResourceBundle message; 
	protected String result = "";
	private Button checkInButton;
	private Button searchButton;
	private Button backdateButton;

	/**
	 * Create the tab.
	 * @param parentTab
	 * @param patronSession
	 */
	public CheckinTabComposite(CTabItem parentTab, PatronSessionRecord patronSession)
	{
		super(parentTab, patronSession, SWT.MULTI);

		setLayout(new FormLayout());
		
		// Resolved for the configured language and country; it supplies the texts of the
		// fine-related labels below.
		message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.CheckinMessages", new Locale(Config.getLanguage(), Config.getCountry()));
		
		Label itemBarcodeLabel = new Label(this, SWT.NONE);
		FormData formData_itemBarcodeLabel = new FormData();
		formData_itemBarcodeLabel.bottom = new FormAttachment(0, 29);
		formData_itemBarcodeLabel.top = new FormAttachment(0, 5);
		formData_itemBarcodeLabel.right = new FormAttachment(0, 85);
		formData_itemBarcodeLabel.left = new FormAttachment(0, 5);
		itemBarcodeLabel.setLayoutData(formData_itemBarcodeLabel);
		itemBarcodeLabel.setText(CommonMessage.getString("Text.barcode"));

		barcodeText = new Text(this, SWT.BORDER);
		FormData fd_barcodeText = new FormData();
		fd_barcodeText.bottom = new FormAttachment(0, 29);
		fd_barcodeText.top = new FormAttachment(0, 5);
		fd_barcodeText.right = new FormAttachment(0, 280);
		fd_barcodeText.left = new FormAttachment(0, 90);
		barcodeText.setLayoutData(fd_barcodeText);
		// Only digits are accepted in the barcode field
		barcodeText.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				String finalText = StringOperator.getTextVerify(barcodeText.getText(), e);				
				// An empty result is let through so the field can be cleared, but it disables
				// check-in; a digit string such as "123" enables it, and a text such as "12a"
				// vetoes the edit.
				if(finalText.matches("\\d+") || finalText.length() == 0)
				{
					e.doit = true;
					// checkInButton is assigned further down, but this listener only fires on
					// edits made after construction, when the button exists.
					checkInButton.setEnabled(finalText.matches("\\d+"));
				}
				else
				{
					e.doit = false;
				}
			}
		});
		barcodeText.setFocus();
		
		checkInButton = new Button(this, SWT.FLAT);
		FormData formData_checkInButton = new FormData();
		formData_checkInButton.bottom = new FormAttachment(0, 29);
		formData_checkInButton.top = new FormAttachment(0, 5);
		formData_checkInButton.right = new FormAttachment(0, 425);
		formData_checkInButton.left = new FormAttachment(0, 328);
		checkInButton.setLayoutData(formData_checkInButton);
		checkInButton.setText("&Check in");
		
		searchButton = new Button(this, SWT.FLAT);
		FormData fd_searchButton = new FormData();
		fd_searchButton.bottom = new FormAttachment(0, 29);
		fd_searchButton.top = new FormAttachment(0, 5);
		// Both edges are measured from the check-in button's right side, giving a 5 pixel gap and
		// a 100 pixel wide button.
		fd_searchButton.right = new FormAttachment(checkInButton, 105, SWT.RIGHT);
		fd_searchButton.left = new FormAttachment(checkInButton, 5, SWT.RIGHT);
		searchButton.setLayoutData(fd_searchButton);
		searchButton.setText("&Search");
		
		backdateButton = new Button(this, SWT.FLAT);
		FormData formData_backdateButton = new FormData();
		formData_backdateButton.bottom = new FormAttachment(0, 58);
		formData_backdateButton.top = new FormAttachment(itemBarcodeLabel, 5, SWT.DEFAULT);
		formData_backdateButton.right = new FormAttachment(0, 105);
		formData_backdateButton.left = new FormAttachment(0, 5);
		backdateButton.setLayoutData(formData_backdateButton);
		backdateButton.setText("&Backdate");
		
		
		backdateText = new Text(this, SWT.BORDER);
		FormData formData_backdate = new FormData();
		formData_backdate.bottom = new FormAttachment(0, 58);
		formData_backdate.top = new FormAttachment(barcodeText, 5, SWT.BOTTOM);
		formData_backdate.right = new FormAttachment(0, 280);
		formData_backdate.left = new FormAttachment(backdateButton, 5, SWT.DEFAULT);
		backdateText.setLayoutData(formData_backdate);
		// Read-only; its text changes only through setBackdate.
		backdateText.setEditable(false);
		
		fineLabel = new Label(this, SWT.BORDER);
		FormData formData_fine = new FormData();
		formData_fine.bottom = new FormAttachment(0, 58);
		formData_fine.top = new FormAttachment(checkInButton, 5, SWT.DEFAULT);
		formData_fine.right = new FormAttachment(0, 480);
		formData_fine.left = new FormAttachment(0, 418);
		fineLabel.setLayoutData(formData_fine);
		
		Label bahtLabel = new Label(this, SWT.NONE);
		bahtLabel.setAlignment(SWT.RIGHT);
		FormData formData_bahtLabel = new FormData();
		formData_bahtLabel.left = new FormAttachment(fineLabel, 5, SWT.DEFAULT);
		formData_bahtLabel.top = new FormAttachment(0, 35);
		formData_bahtLabel.bottom = new FormAttachment(0, 55);
		formData_bahtLabel.right = new FormAttachment(0, 520);
		bahtLabel.setLayoutData(formData_bahtLabel);
		bahtLabel.setText(message.getString("bahtLabel"));
		
		Label totalFineLabel = new Label(this, SWT.NONE);
		FormData formData_totalFineLabel = new FormData();
		formData_totalFineLabel.bottom = new FormAttachment(0, 58);
		formData_totalFineLabel.top = new FormAttachment(checkInButton, 5, SWT.DEFAULT);
		formData_totalFineLabel.right = new FormAttachment(0, 413);
		formData_totalFineLabel.left = new FormAttachment(0, 328);
		totalFineLabel.setLayoutData(formData_totalFineLabel);
		totalFineLabel.setText(message.getString("totalFineLabel"));

		
		// With SWT.VIRTUAL, rows are filled on demand by the SetData listener added below, and the
		// row count is set in refresh.
		table = new Table(this, SWT.VIRTUAL | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		FormData formData_table = new FormData();
		formData_table.bottom = new FormAttachment(100, -5);
		formData_table.top = new FormAttachment(backdateText, 5, SWT.BOTTOM);
		formData_table.right = new FormAttachment(100, -5);
		formData_table.left = new FormAttachment(0, 5);
		table.setLayoutData(formData_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(getColumnSize(64, 250));
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn callNumberTableColumn = new TableColumn(table, SWT.NONE);
		callNumberTableColumn.setWidth(getColumnSize(32, 150));
		callNumberTableColumn.setText(CommonMessage.getString("Text.callnum"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		// When configuration value 12 is empty, the column is kept but given width 0 and made
		// non-resizable, so it stays hidden.
		if (LmConfig.getValue(12).length() > 0)
		{
			accessionTableColumn.setWidth(getColumnSize(16, 100));
		}
		else
		{
			accessionTableColumn.setResizable(false);
			accessionTableColumn.setWidth(0);
		}
		accessionTableColumn.setText(CommonMessage.getString("Text." + LmConfig.getValue(12).toLowerCase()));

		TableColumn out_InTableColumn = new TableColumn(table, SWT.NONE);
		out_InTableColumn.setWidth(getColumnSize(8, 150));
		out_InTableColumn.setText(CirculationMessage.getCommonMessage("Text.checkoutdate")+ " - " + CirculationMessage.getCommonMessage("Text.checkindate"));
		
		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		fineTableColumn.setResizable(false);
		fineTableColumn.setWidth(getColumnSize(4, 100));
		fineTableColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));
		
		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(getColumnSize(2, 100));
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(getColumnSize(1, 100));
		statusTableColumn.setText(CommonMessage.getString("Text.status"));

		// The sorter works on the same check-in list that the SetData listener reads, so
		// reordering it changes what the rows show.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, titleTableColumn, patronSession.getCheckInItems(), true);
		sorter.setColumnText(accessionTableColumn);
		sorter.setColumnText(callNumberTableColumn);
		sorter.setColumnText(titleTableColumn);
		sorter.setColumnText(out_InTableColumn);
		sorter.setColumnText(fineTableColumn);
		sorter.setColumnText(locationTableColumn);
		sorter.setColumnText(statusTableColumn);

		// Applied to the composite and then to each direct child.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());

		// Rows are read from patronSession.getCheckInItems(), the same list whose size refresh
		// uses as the item count.
		TableOperator.addListenerSetData(table, patronSession.getCheckInItems());
		
		parentTab.setControl(this);

		// Runs only after every control field is assigned, so any listener wiring done through the
		// add*Listener methods finds the controls in place.
		CheckinEvent.register(this);
		
		// First pass sets enablement, the fine total and the row count.
		refresh();
	}

	/**
	 * Add listener for check-in button.
	 * @param listener
	 */
	public void addCheckinSelectionListener(SelectionListener listener)
	{
		checkInButton.addSelectionListener(listener);
	}

	/**
	 * Add listener for barcode text field (ENTER key press).
	 * @param listener
	 */
	public void addBarcodeEnterListener(SelectionListener listener)
	{
		// For a Text, SWT reports the Enter key as widgetDefaultSelected, so the listener must
		// handle that callback.
		barcodeText.addSelectionListener(listener);
	}
	
	public void addSearchSelectionListener(SelectionListener listener)
	{
		searchButton.addSelectionListener(listener);
	}
	
	public void addBackdateSelectionListener(SelectionListener listener)
	{
		backdateButton.addSelectionListener(listener);
	}
	
	public void setBackdate(Timestamp backdate)
	{
		// Both fields are set, so a later refresh with the backdate permission keeps this date
		// instead of dropping it.
		this.backdate = backdate;
		this.lastBackdate = backdate;
		backdateText.setText(DateOperator.toDateLocaleString(backdate));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass() {}

	public void close() {}

	public void refresh()
	{
		// Permissions are checked again on every refresh, so enablement follows the current
		// session's rights.
		boolean allowCheckin = LmSession.hasPermission(306);
		boolean allowBackdate = LmSession.hasPermission(356);
		barcodeText.setEnabled(allowCheckin);
		// Same rule as the verify listener: check-in needs the permission and a non-empty barcode.
		checkInButton.setEnabled(allowCheckin && barcodeText.getText().length() > 0);
		// Search is available only while the session has a patron loaded.
		searchButton.setEnabled(!patronSession.getPatronRecord().isEmpty());
		backdateButton.setEnabled(allowBackdate);
		backdateText.setEnabled(allowBackdate);
		// Only backdate is cleared; lastBackdate survives, so the date comes back on a refresh
		// once the permission is present.
		if (!allowBackdate)
		{
			backdate = null;
		} else {
			backdate = lastBackdate;
		}
		// Stays 0 when no patron is loaded or nothing has been checked in.
		double fine = 0;
		
		if (!patronSession.getPatronRecord().isEmpty())
		{
			if (patronSession.getCheckInItems().size() > 0)
			{
				// Sum the unpaid amount of the latest fine record for each checked-in item
				List<ItemTitleRecord> checkinItems = patronSession.getCheckInItems();
				List<FineRecord> fineRecordList = patronSession.getFineRecordList();
				for (int i = 0; i < patronSession.getCheckInItems().size(); i++) {
					int itemid = checkinItems.get(i).getItemid();
					for (int f = fineRecordList.size() - 1; f >= 0; f--) {
						FineRecord fineRecord = fineRecordList.get(f);
						if (fineRecord.getItemid() == itemid) {
							fine = fine +fineRecord.getUnpaid();
							break;
						}
					}
				}
				
			}
		}
		
		fineLabel.setText(StringOperator.toDecimalString(fine, false));

		// Dropping to 0 first discards the existing virtual rows, so every row is requested again
		// from the current list.
		table.setItemCount(0);
		int itemCount = patronSession.getCheckInItems().size();
		if (itemCount > 0)
		{
			table.setItemCount(itemCount);
			// Selects the last entry in the list and scrolls it into view.
			table.select(itemCount - 1);
			table.showItem(table.getItem(itemCount - 1));
		}
		
		barcodeText.setFocus();
	}

	public String getBarcodeText()
	{
		return barcodeText.getText();
	}

	public void resertBarcode()
	{
		// Empties the field and puts focus back on it for the next barcode.
		barcodeText.setText("");
		barcodeText.setFocus();
	}
	
	/**
	 * May be null; see the backdate field for when.
	 */
	public Timestamp getBackdate()
	{
		return backdate;
	}
	
	public boolean setFocus()
	{
		// Focus always goes to the barcode field, whichever control was focused before.
		return barcodeText.setFocus();
	}
	
}
