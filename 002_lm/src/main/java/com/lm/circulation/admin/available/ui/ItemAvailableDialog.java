package com.lm.circulation.admin.available.ui;

import com.lm.circulation.admin.AdminCirculationImpl;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This ItemAvailableDialog is used to create
 * item available for allowing user to change
 * the status of items whose item status is 'x'.
 * 
 *
 */
public class ItemAvailableDialog extends Dialog {

	/**
	 * Stays SWT.DEFAULT until a status change succeeds, then becomes 0. open returns this value.
	 */
	protected int result = SWT.DEFAULT;
	protected Shell shell;
	private Table table;
	private ArrayList<ItemAvailableTable> list = new ArrayList<ItemAvailableTable>();
	private Button changeButton;
	//messages class for showing message into tool specific language
	private ResourceBundle messages = 
		ResourceBundle.getBundle("com.lm.circulation.admin.message.MessagesBundleAdminCirculation", 
		new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * ' ' means no status chosen and -1 means no item selected. A change needs status other than '
	 * ' and itemid above 0.
	 */
	private char status = ' ';
	private int itemid = -1;
	private DbParam db = DbConfig.getInstance();

	/**
	 * This is the constructor
	 * 
	 * @param parent	Shell
	 * @param style		int
	 */
	public ItemAvailableDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * This method is to open ItemAvailableDialog.
	 * When call ItemAvailableDialog, the dialog will show the table of items
	 * whose item status is 'x'.
	 * Allowing to change the status of the item.
	 * 
	 * @return int
	 */
	public int open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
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
	 * This method is to create the contents of ItemAvailableDialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(messages.getString("task_available"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(800, 450);
		shell.setFont(Config.getTheme().getFontText());
		
		//set the table of this item properties
		table = new Table(shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_intable = new FormData();
		fd_intable.top = new FormAttachment(0,5);
		fd_intable.left = new FormAttachment(0,5);
		fd_intable.right = new FormAttachment(100,-5);
		fd_intable.bottom = new FormAttachment(100,-34);
		table.setLayoutData(fd_intable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		/**
		 * hidde item id column for storing the item id information, only barcode will display on the table
		 */
		final TableColumn itemIDColumn = new TableColumn(table, SWT.NONE);
		// Width 0 and no resizing keep the item id column hidden. It is column 0, so visible
		// columns start at index 1.
		itemIDColumn.setWidth(0);
		itemIDColumn.setResizable(false);
		
		final TableColumn noColumn = new TableColumn(table, SWT.CENTER);
		noColumn.setText(CommonMessage.getString("Text.no#"));
		noColumn.setWidth(40);
		
		final TableColumn barcodeColumn = new TableColumn(table, SWT.CENTER);
		barcodeColumn.setText(CommonMessage.getString("Text.barcode"));
		barcodeColumn.setWidth(129);
		
		final TableColumn titleColumn = new TableColumn(table, SWT.LEFT);
		titleColumn.setText(CommonMessage.getString("Text.title"));
		titleColumn.setWidth(190);
		
		final TableColumn callNoColumn = new TableColumn(table, SWT.NONE);
		callNoColumn.setText(CommonMessage.getString("Text.callnum"));
		callNoColumn.setWidth(100);

		final TableColumn locationColumn = new TableColumn(table, SWT.CENTER);
		locationColumn.setText(CommonMessage.getString("Text.location"));
		locationColumn.setWidth(108);
		
		final TableColumn statusColumn = new TableColumn(table, SWT.CENTER);
		statusColumn.setText(CommonMessage.getString("Text.status"));
		statusColumn.setWidth(100);
	
		// The list is filled before the SetData listener and item count are set, so the first
		// paint has data.
		list.addAll(getList());
		TableOperator.addListenerSetData(table, list);
		TableOperator.addTableRightClickSelectionMenu(table, null);
				
		refreshTable(table, list.size());
		
		//add the change status button
		changeButton = new Button(shell, SWT.FLAT);
		final FormData unlocatedform = new FormData();
		unlocatedform.top = new FormAttachment(table,5);
		unlocatedform.bottom = new FormAttachment(100,-5);
		unlocatedform.left = new FormAttachment(0,10);
		unlocatedform.right = new FormAttachment(0,130);
		changeButton.setLayoutData(unlocatedform);
		changeButton.setBackground(Config.getTheme().getBgBase());
		changeButton.setFont(Config.getTheme().getFontBold());
		changeButton.setText("&Change Status");
		// Stays disabled until a row is selected.
		changeButton.setEnabled(false);
		addlistener();
	}

	/**
	 * This method is to allow user to click items of table 
	 * for changing status
	 * and add change status selection click listener.
	 */
	private void addlistener() {
		// enable the change status button if there is an item is selected
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				changeButton.setEnabled(true);
				// The row index is used directly as the list index, which relies on the table and
				// list staying in the same order.
				int selected = table.getSelectionIndex();
				
				ItemAvailableTable selectrecord = list.get(selected);// get the current record
				itemid = selectrecord.getItemid();// keep the itemid for updating to db
			}
		});

		// change the status of the selected item if user click change button
		changeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				ItemStatusAvailableDialog dlg = new ItemStatusAvailableDialog(
						shell);
				// Blocks until the status dialog closes. A returned ' ' counts as no status
				// chosen.
				status = dlg.open();// get the selected status

				System.out.println("Itemid:" + itemid + " | Status:" + status);

				// if there is an item is selected and status is selected
				// update to db
				if (status != ' ' && itemid > 0) {
					AdminCirculationImpl impl = new AdminCirculationImpl();
					// 'x' is passed as the expected old status, matching the filter used by
					// getList.
					int chk = impl.changeItemStatusAvailable(itemid,
							LmSession.getCurrentStaff().getStaffId(), 'x',
							status);

					// status changed successfully when (chk != -1)
					if (chk != -1) {
						// commit changes if status changed
						try {
							// Commits the change on the shared DbParam. A commit failure is
							// printed and reported, and the success message is not shown.
							db.commit();
						} catch (SQLException exp) {
							exp.printStackTrace();
							Messenger.warn(shell,messages.getString("ErrorTitle"),
									exp.getMessage());
							return;
						}

						Messenger.warn(shell,messages.getString("CompleteTitle"),
								messages.getString("Complete"));
						// Reloads from the database so the changed item, no longer 'x', drops out
						// of the table.
						table.removeAll();
						list.clear();
						list.addAll(getList());
						refreshTable(table, list.size());

						result = 0;
					}
				} else {// error need to select an item
					// Reached when no status was chosen or no item was selected. It closes the
					// whole dialog; result stays 0 if an earlier change had set it.
					Messenger.warn(shell,messages.getString("ErrorTitle"),
							messages.getString("Error"));

					shell.close();
				}

			}
		});
	}

	/**
	 * This method is to refresh the table.
	 */
	private void refreshTable(Table table, int size) {
		// Setting the count to 0 first discards existing virtual items, so every row is requested
		// again from the reloaded list.
		table.setItemCount(0);
		table.setItemCount(size);	
	}
	
	/**
	 * This method is to retrieve a list of 
	 * items whose item status is 'x' by query select statement from database.
	 * 
	 * @return ArrayList<ItemAvailableTable>	records show to table list
	 */
	private ArrayList<ItemAvailableTable> getList() {
		
		ArrayList<ItemAvailableTable> itemlist = new ArrayList<ItemAvailableTable>();
		
		ResultSet rs = null;

		try {
			db = DbConfig.getInstance();
			
			String sql = "SELECT I.ITEMID AS ITEMID,I.BARCODE AS BARCODE,B.TITLE AS TITLE,"+ 
			"I.CALL_NUM AS CALLNUM,I.LOCID AS LOCID,I.ITEM_STATUS AS STATUS FROM "+ Config.getSchema()+".ITEM I " + 
			"INNER JOIN "+ Config.getSchema()+".BIBBASE B ON I.BIBID=B.BIBID WHERE ITEM_STATUS = '"+ 'x' +"'";
			
			rs = db.retrieveResultSet(sql);

			int no = 0;
			// retrieve the itemid, barcode, title, call number, location and status from the database
			while (rs.next()) {

				// no is a 1-based display counter in query order, not the item id.
				no++;
				//ItemTable no, barcode, title, callnum, location, status
				ItemAvailableTable info = new ItemAvailableTable();
				
				info.setNo(no);
				info.setItemid(rs.getInt("ITEMID"));
				info.setBarcode(rs.getString("BARCODE"));
				info.setTitle(rs.getString("TITLE"));
				info.setCallnum(rs.getString("CALLNUM"));
				info.setLocation(rs.getString("LOCID"));
				// Assumes STATUS is non-empty. Its first character is mapped to a display value.
				info.setStatus(ItemStatusOperator.getItemStatusValue(rs.getString("STATUS").charAt(0)));
				
				itemlist.add(info);

			}

		} catch (SQLException e) {
			// An SQLException is only logged at debug level. The rows read so far are still
			// returned, possibly none.
			Logger.getLogger(this.getClass()).debug(e.getMessage(), e);
		} finally{
			// Runs on success and failure alike to release the statement behind rs.
			db.releaseStatement(rs);	
		}
		
		return itemlist;
	}

}
