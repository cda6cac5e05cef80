/*
 * Lists the purchase orders of one branch and year whose status is 'f' or 'd', and opens
 * OrderHistoryDialog for the selected one. firstLoad asks OrderOperator for the PO list and adds
 * each record to tableInfo in order, so a table selection index picks the matching AcqPORecord.
 * reload simply reruns firstLoad.
 */
package com.lm.acquisition.order.ui.history;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.dialog.ATableViewDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class POHistoryDialog extends ATableViewDialog
{
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle",//$NON-NLS-1$
			new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * branchId and year serve only as filters for the list loaded in firstLoad.
	 */
	private String branchId;
	private String year;
	private static final String headInfo = "History of Purchase Order";

	public POHistoryDialog(Shell parent, String branchId, String year)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.MIN | SWT.MAX, headInfo, 820, 500);
		this.branchId = branchId;
		this.year = year;
	}

	@Override
	protected void createColumns()
	{
		TableColumn tblclmnPOId = new TableColumn(table, SWT.CENTER);
		tblclmnPOId.setWidth(160);
		tblclmnPOId.setText(messages.getString("Table.POID")); //$NON-NLS-1$

		TableColumn tblclmnVendorid = new TableColumn(table, SWT.NONE);
		tblclmnVendorid.setWidth(160);
		tblclmnVendorid.setText(messages.getString("Table.VendorID")); //$NON-NLS-1$

		TableColumn tblclmnOrderCount = new TableColumn(table, SWT.NONE);
		tblclmnOrderCount.setWidth(86);
		tblclmnOrderCount.setText(messages.getString("Table.OrderCount")); //$NON-NLS-1$

		TableColumn tblclmnPO_Price = new TableColumn(table, SWT.NONE);
		tblclmnPO_Price.setWidth(105);
		tblclmnPO_Price.setText(messages.getString("Table.POPrice")); //$NON-NLS-1$

		TableColumn tblclmnOrderBy = new TableColumn(table, SWT.NONE);
		tblclmnOrderBy.setWidth(171);
		tblclmnOrderBy.setText(messages.getString("Table.OrderBy")); //$NON-NLS-1$

		TableColumn tblclmnPostatus = new TableColumn(table, SWT.NONE);
		tblclmnPostatus.setWidth(100);
		tblclmnPostatus.setText(messages.getString("Table.POStatus")); //$NON-NLS-1$

		useMoreDetailButton(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{

				if (table.getSelectionCount() > 0)
				{
					// The cast back to AcqPORecord holds because firstLoad adds only AcqPORecord
					// objects. The selected PO's id scopes the order dialog.
					OrderHistoryDialog dialog = new OrderHistoryDialog(shell, ((AcqPORecord) tableInfo.get(table.getSelectionIndex())).getPOId());
					// This list is not reloaded after the order dialog closes, so changes made
					// there do not show here until the next load.
					dialog.open();
				}
			}
		});

	}

	@Override
	protected Object firstLoad()
	{
		tableInfo.clear();
		// The status filter is passed as a quoted, comma-separated SQL-style list. 'f' and 'd' are
		// the codes that OrderHistoryDialog treats as completed and deleted.
		ArrayList<AcqPORecord> pos = OrderOperator.loadPOList("'f','d'", year, 3, branchId);
		for (int i = 0; i < pos.size(); i++)
		{
			// The cast requires AcqPORecord to implement ITableFiller.
			tableInfo.add((ITableFiller) pos.get(i));
		}

		return null;
	}

	@Override
	protected Object reload()
	{
		return this.firstLoad();
	}

}
