/*
 * Shows the items received for one order in a table. firstLoad runs a single SQL query that joins
 * the receive records to their items, bibliographic records and locations. It wraps each result
 * row in an OrderRecevieRecord and adds it to tableInfo. The seven column headers set in
 * createColumns follow the cell order of OrderRecevieRecord.getValue.
 */
package com.lm.acquisition.order.ui.history;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.dialog.ATableViewDialog;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class ReceiveOrderHistoryDialog extends ATableViewDialog
{

	private int orderId;
	private static final String headInfo = "History of Received Order #";

	public ReceiveOrderHistoryDialog(Shell parent, int orderId, String title)
	{
		// The window title combines the order id with the title passed in by the caller.
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.MIN | SWT.MAX, headInfo + orderId + " " + title, 900, 500);
		this.orderId = orderId;
	}

	@Override
	protected void createColumns()
	{
		TableColumn tblclmnOrderID = new TableColumn(table, SWT.NONE);
		tblclmnOrderID.setWidth(80);
		tblclmnOrderID.setText("Item Id");

		TableColumn tblclmnLocation = new TableColumn(table, SWT.NONE);
		tblclmnLocation.setWidth(200);
		tblclmnLocation.setText("LOCID");

		TableColumn tblclmnRecState = new TableColumn(table, SWT.NONE);
		tblclmnRecState.setWidth(122);
		tblclmnRecState.setText("REC_STATE");

		TableColumn tblclmnCopy = new TableColumn(table, SWT.NONE);
		tblclmnCopy.setWidth(110);
		tblclmnCopy.setText("COPY_NUM");

		TableColumn tblclmnVolumn = new TableColumn(table, SWT.NONE);
		tblclmnVolumn.setWidth(110);
		tblclmnVolumn.setText("VOLUME");

		TableColumn tblclmnPrice = new TableColumn(table, SWT.NONE);
		tblclmnPrice.setWidth(110);
		tblclmnPrice.setText("PRICE");

		TableColumn tblclmnNote_1 = new TableColumn(table, SWT.NONE);
		tblclmnNote_1.setWidth(237);
		tblclmnNote_1.setText("INT_NOTE");

	}

	@Override
	protected Object firstLoad()
	{
		tableInfo.clear();

		// The inner joins keep only receive rows whose item and bib record exist, while the left
		// join keeps items that have no location. "with ur" requests uncommitted-read isolation,
		// so rows from transactions that have not yet committed can appear.
		String sql = "select orc.itemid,it.LOCID||'-'||lo.en_name location,it.REC_STATE,it.COPY_NUM,it.VOLUME,PRICE,it.INT_NOTE from " + Config.getSchema()
				+ ".orderreceive orc join " + Config.getSchema() + ".item it on orc.itemid = it.itemid join " + Config.getSchema()
				+ ".bibbase bb on it.bibid = bb.bibid left join " + Config.getSchema() + ".LOCATION lo on it.LOCID = lo.LOCID " + "where orc.orderid = "
				+ orderId + " with ur";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try
		{
			rs = db.retrieveResultSet(sql);

			while (rs.next())
			{
				OrderRecevieRecord orderRecevieRecord = new OrderRecevieRecord();
				// Columns are read by name, so LOCATION refers to the alias given to the
				// concatenated location id and name.
				orderRecevieRecord.itemid = rs.getInt("ITEMID");
				orderRecevieRecord.location = rs.getString("LOCATION");
				orderRecevieRecord.recState = rs.getString("REC_STATE");
				orderRecevieRecord.copy_num = rs.getInt("COPY_NUM");
				orderRecevieRecord.volumn = rs.getString("VOLUME");
				// The price is turned into formatted text here, so the cell shows that text rather
				// than the raw double.
				orderRecevieRecord.price = StringOperator.toDecimalString(rs.getDouble("PRICE"), true);
				orderRecevieRecord.int_note = rs.getString("INT_NOTE");
				tableInfo.add(orderRecevieRecord);
			}
		}
		catch (SQLException e)
		{
			// Rows added before the error are dropped, so the table shows nothing rather than a
			// partial list.
			tableInfo.clear();
			Logger.getLogger(getClass()).error("An error occur.", e);
			return null;
		}
		finally
		{
			// Runs on both success and failure; rs is still null here if the query itself threw.
			db.releaseStatement(rs);
		}

		return null;
	}

	@Override
	protected Object reload()
	{
		return this.firstLoad();
	}

}
