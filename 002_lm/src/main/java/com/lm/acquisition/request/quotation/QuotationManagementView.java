/*
 * Lays out a virtual six-column table above a row of action buttons, with Import at the bottom
 * right. The controller attaches all behaviour through the add…Listener methods and enables
 * buttons with bit flags. Rows come from a list handed over once through TableOperator; refresh
 * changes only the item count, so the virtual table asks for its rows again. Refresh and Import
 * are never disabled by this code.
 */
package com.lm.acquisition.request.quotation;

import com.lm.acquisition.request.quotation.model.QuotationManagementRecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class QuotationManagementView extends Composite
{
	/**
	 * The flags are distinct powers of two so they combine with |; NO_BUTTON disables View,
	 * Compare and Cancel together.
	 */
	public static int NO_BUTTON = 0;
	public static int VIEW_BUTTON = 1;
	public static int COMPARE_BUTTON = 2;
	public static int CANCEL_BUTTON = 4;
	
	private ResourceBundle messages;
	
	private Table table;
	
	private Button btnView;
	private Button btnComparePrice;
	private Button btnCancel;
	private Button btnRefresh;
	private Button btnImport;
	
	public QuotationManagementView(Composite parent, int style,ResourceBundle messages)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		this.messages = messages;
		
		// With SWT.VIRTUAL, items are created empty and filled on demand when they are first
		// shown.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// The table stops 34 pixels above the bottom edge to leave room for the button row.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		createColumn();
		btnComparePrice = new Button(this, SWT.NONE);
		FormData fd_btnComparePrice = new FormData();
		// Each button sits 5 pixels below the table and is chained 5 pixels to the right of the
		// previous one.
		fd_btnComparePrice.top = new FormAttachment(table, 5);
		fd_btnComparePrice.left = new FormAttachment(0,5);
		btnComparePrice.setLayoutData(fd_btnComparePrice);
		btnComparePrice.setText("Com&pare Quotation");
		
		
		btnView = new Button(this, SWT.NONE);
		FormData fd_btnView = new FormData();
		fd_btnView.top = new FormAttachment(table, 5);
		fd_btnView.left = new FormAttachment(btnComparePrice, 5);
		btnView.setLayoutData(fd_btnView);
		btnView.setText("&View");
		
		btnCancel = new Button(this, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(table, 5);
		fd_btnCancel.left = new FormAttachment(btnView, 5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");

		btnRefresh = new Button(this, SWT.NONE);
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.top = new FormAttachment(table, 5);
		fd_btnRefresh.left = new FormAttachment(btnCancel, 5);
		btnRefresh.setLayoutData(fd_btnRefresh);
		btnRefresh.setText("&Refresh");
		
		
		btnImport = new Button(this, SWT.NONE);
		FormData fd_btnImport = new FormData();
		// Import spans from 150 pixels left of the right edge to 5 pixels from it, so it is 145
		// pixels wide.
		fd_btnImport.bottom = new FormAttachment(100, -5);
		fd_btnImport.right = new FormAttachment(100, -5);
		fd_btnImport.left = new FormAttachment(100, -150);
		fd_btnImport.top = new FormAttachment(table, 5);
		btnImport.setLayoutData(fd_btnImport);
		btnImport.setText("&Import");

		TableOperator.addTableRightClickSelectionMenu(table, null);
		
		ConfigGui.setControlProperties(this);
	}

	/**
	 * The first header is the literal "#"; the others come from the bundle, and a missing key
	 * throws MissingResourceException.
	 */
	protected void createColumn()
	{
		//no.
		TableColumn tableColumn = new TableColumn(table, SWT.CENTER);
		tableColumn.setWidth(31);
		tableColumn.setAlignment(SWT.CENTER);
		tableColumn.setText("#");
		
		//Price request ID.
		TableColumn tblclmnPriceRequestID = new TableColumn(table, SWT.NONE);
		tblclmnPriceRequestID.setWidth(150);
		tblclmnPriceRequestID.setAlignment(SWT.RIGHT);
		tblclmnPriceRequestID.setText(messages.getString("TableHead.ID"));
		
		//Validity.
		TableColumn tblclmnValidity = new TableColumn(table, SWT.NONE);
		tblclmnValidity.setWidth(180);
		tblclmnValidity.setAlignment(SWT.CENTER);
		tblclmnValidity.setText(messages.getString("TableHead.Validity"));
		
		//No. of request.
		TableColumn tblclmnRequestQty = new TableColumn(table, SWT.NONE);
		tblclmnRequestQty.setWidth(105);
		tblclmnRequestQty.setAlignment(SWT.RIGHT);
		tblclmnRequestQty.setText(messages.getString("TableHead.NoOfRequest"));
		
		//No. of submitted vendor.
		TableColumn tblclmnSubmittedVendor = new TableColumn(table, SWT.NONE);
		tblclmnSubmittedVendor.setWidth(130);
		tblclmnSubmittedVendor.setAlignment(SWT.RIGHT);
		tblclmnSubmittedVendor.setText(messages.getString("TableHead.NoOfSubmittedVendor"));
		
		//Total vendor.
		TableColumn tblclmnTotalVendor = new TableColumn(table, SWT.NONE);
		tblclmnTotalVendor.setWidth(110);
		tblclmnTotalVendor.setAlignment(SWT.RIGHT);
		tblclmnTotalVendor.setText(messages.getString("TableHead.TotalVendor"));
	}
	
	public void setTableData(ArrayList<QuotationManagementRecord> records)
	{
		TableOperator.addListenerSetData(table, records);
	}
	
	public void addBtnViewListener(SelectionListener listener)
	{
		btnView.addSelectionListener(listener);
	}
	
	public void addBtnComparePriceListener(SelectionListener listener)
	{
		btnComparePrice.addSelectionListener(listener);
	}
	
	public void addBtnCancelListener(SelectionListener listener)
	{
		btnCancel.addSelectionListener(listener);
	}
	
	public void addBtnRefreshListener(SelectionListener listener)
	{
		btnRefresh.addSelectionListener(listener);
	}
	
	public void addBtnImportListener(SelectionListener listener)
	{
		btnImport.addSelectionListener(listener);
	}
	
	/**
	 * The new menu replaces any menu already set on the table and holds one item, whose selection
	 * goes to the given listener.
	 */
	public void addTableHiddenMenu(SelectionListener listener)
	{
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		MenuItem menuPrice = new MenuItem(menu, SWT.NONE);
		menuPrice.addSelectionListener(listener);
		menuPrice.setText(messages.getString("Text.ManualQuote"));
	}
	
	public void refresh(ArrayList<QuotationManagementRecord> records)
	{
		// Setting the count to 0 first discards all items, so rows are fetched again even when the
		// count is unchanged; for example, 5 rows before and 5 after still rebuild every row.
		table.setItemCount(0);
		table.setItemCount(records.size());
		setButtonsEnabled(NO_BUTTON);
	}
	
	/**
	 * For example, 5 (VIEW|CANCEL) enables View and Cancel and disables Compare; each of the three
	 * buttons is set explicitly, so no earlier state carries over.
	 */
	public void setButtonsEnabled(int buttons)
	{
		if (buttons==NO_BUTTON)
		{
			btnView.setEnabled(false);
			btnComparePrice.setEnabled(false);
			btnCancel.setEnabled(false);
		}
		else
		{
			if ((buttons & VIEW_BUTTON) == VIEW_BUTTON)
			{
				btnView.setEnabled(true);
			}
			else
			{
				btnView.setEnabled(false);
			}
			
			if ((buttons & COMPARE_BUTTON)==COMPARE_BUTTON)
			{
				btnComparePrice.setEnabled(true);
			}
			else
			{
				btnComparePrice.setEnabled(false);
			}
			
			if ((buttons & CANCEL_BUTTON)==CANCEL_BUTTON)
			{
				btnCancel.setEnabled(true);
			}
			else
			{
				btnCancel.setEnabled(false);
			}
		}
	}

	@Override
	protected void checkSubclass() 
	{
		//Disable the check that prevents subclassing of SWT components
	}
	
	public void addTableSelectionListener(SelectionListener listener)
	{
		table.addSelectionListener(listener);
	}
	
	public void addTableMouseListener(MouseListener listener)
	{
		table.addMouseListener(listener);
	}
}
