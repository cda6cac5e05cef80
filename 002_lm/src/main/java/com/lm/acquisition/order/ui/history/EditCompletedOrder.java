/*
 * Shows a modal dialog for changing the other fee and note of one order, then writes both values
 * straight to the ORDER table. open() builds the widgets, fills them from the loaded order and
 * runs the SWT event loop until the shell is disposed. Save checks the fee text, issues an UPDATE
 * and commits it. On success result becomes the order id, so a caller can tell a saved edit
 * (non-null) from Close (null).
 */
package com.lm.acquisition.order.ui.history;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;

import org.apache.log4j.Logger;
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

public class EditCompletedOrder extends Dialog
{

	/**
	 * Value returned by open(): the order id after a successful save, and null after Close or when
	 * the window is closed any other way.
	 */
	protected Object result;
	protected Shell shell;
	protected int orderId;
	private Text txtNote;
	private Text txtOtherFee;

	/**
	 * orderId selects the row that load() reads and save() updates, and it also appears in the
	 * title.
	 */
	public EditCompletedOrder(Shell parent, int orderId)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
		setText("Edit Completed Order #" + orderId);
		this.orderId = orderId;
	}

	public Object open()
	{
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The caller blocks here until the dialog shell is disposed, so result is final when it is
		// returned.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	private void createContents()
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(330, 200);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label lblOtherFee = new Label(shell, SWT.NONE);
		FormData fd_lblOtherFee = new FormData();
		// The label spans 7 to 29 px from the top. The fee box is tied to its bottom and right
		// edge, and the Note row is placed relative to it, so moving this label moves the whole
		// form.
		fd_lblOtherFee.top = new FormAttachment(0, 7);
		fd_lblOtherFee.bottom = new FormAttachment(0, 29);
		fd_lblOtherFee.left = new FormAttachment(0, 5);
		fd_lblOtherFee.right = new FormAttachment(0, 100);
		lblOtherFee.setLayoutData(fd_lblOtherFee);
		lblOtherFee.setText("Other Fee");

		txtOtherFee = new Text(shell, SWT.BORDER | SWT.RIGHT);
		FormData fd_txtOtherFee = new FormData();
		fd_txtOtherFee.top = new FormAttachment(0, 5);
		fd_txtOtherFee.bottom = new FormAttachment(lblOtherFee, 0, SWT.BOTTOM);
		fd_txtOtherFee.left = new FormAttachment(lblOtherFee, 5, SWT.RIGHT);
		// Leaves 50 px at the right for the currency label, which fills that gap up to 5 px from
		// the edge.
		fd_txtOtherFee.right = new FormAttachment(100, -50);
		txtOtherFee.setLayoutData(fd_txtOtherFee);

		Label lblOtherFeeTHB = new Label(shell, SWT.NONE);
		FormData fd_lblOtherFeeTHB = new FormData();
		fd_lblOtherFeeTHB.top = new FormAttachment(lblOtherFee, 0, SWT.TOP);
		fd_lblOtherFeeTHB.bottom = new FormAttachment(lblOtherFee, 0, SWT.BOTTOM);
		fd_lblOtherFeeTHB.left = new FormAttachment(txtOtherFee, 0, SWT.RIGHT);
		fd_lblOtherFeeTHB.right = new FormAttachment(100, -5);
		lblOtherFeeTHB.setLayoutData(fd_lblOtherFeeTHB);
		lblOtherFeeTHB.setText(" THB");

		Label lblNote = new Label(shell, SWT.NONE);
		FormData fd_lblNote = new FormData();
		fd_lblNote.top = new FormAttachment(lblOtherFee, 7, SWT.BOTTOM);
		fd_lblNote.bottom = new FormAttachment(lblOtherFee, 29, SWT.BOTTOM);
		fd_lblNote.left = new FormAttachment(lblOtherFee, 0, SWT.LEFT);
		fd_lblNote.right = new FormAttachment(lblOtherFee, 0, SWT.RIGHT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText("Note");

		txtNote = new Text(shell, SWT.BORDER | SWT.MULTI);
		FormData fd_txtNote = new FormData();
		fd_txtNote.top = new FormAttachment(txtOtherFee, 5);
		// Stops 34 px above the bottom so the note box clears the buttons, which sit in the strip
		// from 29 to 5 px above the bottom.
		fd_txtNote.bottom = new FormAttachment(100, -34);
		fd_txtNote.left = new FormAttachment(txtOtherFee, 0, SWT.LEFT);
		fd_txtNote.right = new FormAttachment(100, -5);
		txtNote.setLayoutData(fd_txtNote);

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		Button saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.top = new FormAttachment(100, -29);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		// Save sits 5 px left of Close, and Close is anchored to the right edge.
		fd_saveButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");

		closeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				result = null;
				shell.close();
			}
		});
		saveButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A failed save keeps the dialog open with an error, so the values the user typed
				// are not lost.
				if (save() == -1)
				{
					Messenger.error(shell, "Cannot update completed order #" + orderId);
				}
				else
				{
					result = orderId;
					shell.close();
				}
			}
		});

		// Must run after the text fields are created, since it writes into them.
		load();
	}

	private void load()
	{
		AcqOrderRecord order = OrderOperator.loadOrder(orderId);
		txtOtherFee.setText(StringOperator.toDecimalString(order.getOther_Fee(), false));
		txtNote.setText(order.getNote());
	}

	/**
	 * Returns -1 when the fee text is not a plain number or when the database call throws, and 1
	 * after a committed update.
	 */
	protected int save()
	{
		// Commas are stripped first, so "1,250.50" becomes "1250.50" and passes. "-5", ".5" and
		// blank text fail, while "12." passes. The same stripped text is inserted below as the
		// numeric literal.
		if (txtOtherFee.getText().replaceAll(",", "").matches("\\d+\\.?\\d*") == false)
			return -1;
		DbParam db = DbConfig.getInstance();
		// quotes in the note are doubled so they stay inside the SQL string literal
		String sql = "UPDATE " + Config.getSchema() + ".ORDER SET OTHER_FEE = " + (txtOtherFee.getText().replaceAll(",", "")) + ", NOTE = '"
				+ String.valueOf(UTF8tool.getString(txtNote.getText(), 256)).replace("'", "''") + "' WHERE ORDERID = " + orderId;
		try
		{
			db.updateRecord(sql);
			// Any SQLException from the update or the commit is logged and reported to the caller
			// as -1.
			db.commit();
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Cannot update completed order #" + orderId, e);
			return -1;
		}

		return 1;
	}

}
