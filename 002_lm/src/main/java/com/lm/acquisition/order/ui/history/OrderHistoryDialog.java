/*
 * Lists the orders of one purchase order in a table and lets the user edit a selected order or
 * inspect what was received for it. firstLoad loads the PO through OrderOperator and adds each of
 * its order records to tableInfo in list order, so a table row index also indexes loadedPO's order
 * list. The edit button opens EditCompletedOrder; when that dialog returns a saved id, this dialog
 * reloads the PO and refreshes the table. A middle click opens ReceiveOrderHistoryDialog for the
 * clicked order.
 */
package com.lm.acquisition.order.ui.history;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.ATableViewDialog;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class OrderHistoryDialog extends ATableViewDialog
{
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle",//$NON-NLS-1$
			new Locale(Config.getLanguage(), Config.getCountry()));
	private int poId;
	private static final String headInfo = "History of Order on POID #";
	/**
	 * Holds the most recently loaded PO. Both handlers read its status and orders, and reload()
	 * replaces it.
	 */
	private AcqPORecord loadedPO;

	public OrderHistoryDialog(Shell parent, int poId)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.MIN | SWT.MAX, headInfo + poId, 900, 500);
		this.poId = poId;

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void createColumns()
	{
		TableColumn tblclmnOrderID = new TableColumn(table, SWT.NONE);
		tblclmnOrderID.setWidth(80);
		tblclmnOrderID.setText("Order ID");

		TableColumn tblclmnTitleAuthor = new TableColumn(table, SWT.NONE);
		tblclmnTitleAuthor.setWidth(300);
		tblclmnTitleAuthor.setText(messages.getString("Table.TitleAuthor"));

		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(122);
		tblclmnIsbnIssn.setText(messages.getString("Table.ISN"));

		TableColumn tblclmnResType = new TableColumn(table, SWT.NONE);
		tblclmnResType.setWidth(110);
		tblclmnResType.setText(messages.getString("Table.ResType"));

		TableColumn tblclmnNetPrice = new TableColumn(table, SWT.NONE);
		tblclmnNetPrice.setWidth(110);
		tblclmnNetPrice.setText(messages.getString("Table.Net"));

		TableColumn tblclmnCopy = new TableColumn(table, SWT.NONE);
		tblclmnCopy.setWidth(110);
		tblclmnCopy.setText(messages.getString("Table.Copy"));

		TableColumn tblclmnNote_1 = new TableColumn(table, SWT.NONE);
		tblclmnNote_1.setWidth(137);
		tblclmnNote_1.setText(messages.getString("Table.Note"));

		useMoreDetailButton(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{

				// Does nothing until a PO is loaded and a row is selected.
				if (loadedPO != null && table.getSelectionCount() > 0)
				{
					// Status 'd' blocks editing, which the message calls a deleted order.
					if (loadedPO.getPO_Status() == 'd')
					{
						Messenger.error(shell, "Cannot edit deleted order.");
					}
					else
					{
						// Column 0 holds the order id, and its text is parsed back to an int for
						// the edit dialog.
						String id = table.getItem(table.getSelectionIndex()).getText(0);
						EditCompletedOrder dialog = new EditCompletedOrder(shell, Integer.parseInt(id));
						// A non-null result means the edit was saved, so the PO is fetched again
						// and the table is redrawn to show the new values.
						if (dialog.open() != null)
						{
							reload();
							refreshTable();
						}
					}
				}
			}
		});
		table.addListener(SWT.MouseUp, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Button 2 is the middle mouse button. The row index maps straight into the PO's
				// order list because firstLoad adds the records in that order.
				if (event.button == 2 && table.getSelectionIndex() != -1)
				{
					AcqOrderRecord order = loadedPO.getOrderRecord(table.getSelectionIndex());
					ReceiveOrderHistoryDialog dlg = new ReceiveOrderHistoryDialog(shell, order.getOrderId(), order.getRequest().getTitle());
					dlg.open();
				}
			}
		});

		// This is a placeholder label; firstLoad overwrites it according to the PO status.
		setTextMoreDetail("&Edit Order");

	}

	@Override
	protected Object firstLoad()
	{
		// Cleared first so that reload, which calls this method again, does not append duplicate
		// rows.
		tableInfo.clear();
		loadedPO = OrderOperator.loadPO(poId, 3);
		if (loadedPO.getPO_Status() == 'f')
		{
			setTextMoreDetail("&Edit completed order");
		}
		else
		{
			setTextMoreDetail("&Edit other_fee");
		}
		for (int i = 0; i < loadedPO.getOrderList().size(); i++)
		{
			tableInfo.add(loadedPO.getOrderRecord(i));
		}
		return null;
	}

	@Override
	protected Object reload()
	{
		return this.firstLoad();
	}

}
