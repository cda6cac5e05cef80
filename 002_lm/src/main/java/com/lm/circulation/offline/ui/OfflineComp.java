/*
 * Provides a tab that loads an encrypted offline circulation log, lists its check-in, check-out
 * and renew records in a table, and sends them for synchronization. Browse puts a chosen path in
 * the text box. Load decrypts that file to a temporary file beside it, parses the file into table
 * rows and then deletes the temporary file. Sort orders the rows by the Date Occured column. Sync
 * runs only when the check flag is set, which only a Sort on a non-empty table does and which
 * Load, Clear and a finished Sync reset, so the rows must be sorted after the last load or clear.
 * Sync hands the table to SyncDB, shows its message and a report dialog, then empties the table
 * and path box.
 */
package com.lm.circulation.offline.ui;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.ciroffline.impl.CryptoAES;
import com.lm.ciroffline.impl.SyncDB;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class OfflineComp extends Composite implements LmComponent {
	private ResourceBundle messages = ResourceBundle
			.getBundle(
					"com.lm.circulation.offline.message.OfflineResourceBundle",
					new Locale(Config.getLanguage(), Config.getCountry()));

	private LmComponentContext context = null;

	private Shell shell;

	private Table table;
	/**
	 * Gate for Sync: true only after Sort ran on a non-empty table, and false again after any
	 * Load, Clear or completed Sync.
	 */
	private boolean check = false;

	/**
	 * Set by close() and read back by isClosed(); nothing here sets it back to false.
	 */
	private boolean closed = false;

	public OfflineComp(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);
		this.context = context;
		// Makes this composite the content of the owning tab before any child widgets are built.
		this.context.getParentTab().setControl(this);
		shell = parent.getShell();

		createContent();
	}

	private void createContent() {
		setLayout(new FormLayout());

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase());
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.right = new FormAttachment(100, 0);
		fd_composite.top = new FormAttachment(0,0);
		fd_composite.left = new FormAttachment(0, 0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		Text txBrowse = new Text(composite, SWT.BORDER);
		FormData fd_txBrowse = new FormData();
		fd_txBrowse.top = new FormAttachment(0, 10);
		fd_txBrowse.left = new FormAttachment(0,10);
		fd_txBrowse.width = 300;
		txBrowse.setLayoutData(fd_txBrowse);
		// Final alias of the path box, which the Browse, Load and Sync listeners below read and
		// write.
		final Text label = txBrowse;

		Button btBrowse = new Button(composite, SWT.FLAT);
		btBrowse.setFont(Config.getTheme().getFontBold());
		FormData fd_btBrowse = new FormData();
		fd_btBrowse.top = new FormAttachment(0, 8);
		fd_btBrowse.left = new FormAttachment(txBrowse, 10);
		fd_btBrowse.width = 100;
		btBrowse.setLayoutData(fd_btBrowse);
		btBrowse.setText("&Browse");

		Button btLoad = new Button(composite, SWT.FLAT);
		btLoad.setFont(Config.getTheme().getFontBold());
		FormData fd_btLoad = new FormData();
		fd_btLoad.top = new FormAttachment(0, 8);
		fd_btLoad.left = new FormAttachment(btBrowse, 10);
		fd_btLoad.width = 100;
		btLoad.setLayoutData(fd_btLoad);
		btLoad.setText("&Load");

		table = new Table(composite, SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(txBrowse, 10);
		fd_table.left = new FormAttachment(0, 10);
		// Leaves 55 pixels under the table for the Clear, Sort and Sync button row attached to its
		// bottom edge.
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("#");
		COLUMN_NUM.setWidth(35);
		TableColumn COLUMN_TYPE = new TableColumn(table, SWT.NONE);
		COLUMN_TYPE.setText("Type");
		COLUMN_TYPE.setWidth(100);
		TableColumn COLUMN_ITEM = new TableColumn(table, SWT.NONE);
		COLUMN_ITEM.setText("Item Barcode");
		COLUMN_ITEM.setWidth(130);
		TableColumn COLUMN_PTN = new TableColumn(table, SWT.NONE);
		COLUMN_PTN.setText("Patron Barcode");
		COLUMN_PTN.setWidth(130);
		TableColumn COLUMN_DATE = new TableColumn(table, SWT.NONE);
		COLUMN_DATE.setText("Date Occured");
		COLUMN_DATE.setWidth(150);
		TableColumn COLUMN_DUE = new TableColumn(table, SWT.NONE);
		COLUMN_DUE.setText("Due Date");
		COLUMN_DUE.setWidth(150);
		
		Button btClear = new Button(composite, SWT.FLAT);
		btClear.setFont(Config.getTheme().getFontBold());
		FormData fd_btClear = new FormData();
		fd_btClear.top = new FormAttachment(table, 10);
		fd_btClear.left = new FormAttachment(0,10);
		fd_btClear.width = 100;
		btClear.setLayoutData(fd_btClear);
		btClear.setText("&Clear");
		
		Button btSort = new Button(composite, SWT.FLAT);
		btSort.setFont(Config.getTheme().getFontBold());
		FormData fd_btSort = new FormData();
		fd_btSort.top = new FormAttachment(table, 10);
		fd_btSort.left = new FormAttachment(btClear, 10);
		fd_btSort.width = 100;
		btSort.setLayoutData(fd_btSort);
		btSort.setText("So&rt");
		
		Button btSync = new Button(composite, SWT.FLAT);
		btSync.setFont(Config.getTheme().getFontBold());
		FormData fd_btSync = new FormData();
		fd_btSync.top = new FormAttachment(table, 10);
		fd_btSync.left = new FormAttachment(btSort, 10);
		fd_btSync.width = 100;
		btSync.setLayoutData(fd_btSync);
		btSync.setText("&Sync");

		btBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open");
				fd.setFilterPath("C:/");
				String[] filterExt = {"*.txt", "*.*"};
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if(selected != null){
					label.setText(selected);
				}						
			}
		});

		btLoad.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty path box skips loading, but the check flag below is still cleared, so
				// an earlier Sort no longer allows Sync.
				if(!label.getText().equals(""))
					load(label.getText());	
				check = false;				
			}
		});
		
		btClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				table.removeAll();
				check = false;
			}			
		});
		
		btSort.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// Insertion sort on column 4 (Date Occured), compared as text by the default
				// locale's collator, not parsed as dates. Column 0 keeps the numbers given at load
				// time, so after sorting they show the original file order.
				TableItem[] items = table.getItems();
				Collator collator = Collator.getInstance(Locale.getDefault());
				for(int i=1; i<items.length; i++){
					String value1 = items[i].getText(4);
					// Finds the first earlier row whose date sorts after row i; equal values never
					// move, so equal dates keep their relative order. Example with dates B, C, A:
					// C stays after B, then A sorts before B at j=0 and moves to the top, giving
					// A, B, C.
					for(int j=0; j<i; j++){
						String value2 = items[j].getText(4);
						if(collator.compare(value1, value2) < 0){
							String[] values = {items[i].getText(0), items[i].getText(1), items[i].getText(2),
									items[i].getText(3), items[i].getText(4), items[i].getText(5)};							
							// SWT rows cannot be moved, so the row is copied, disposed and
							// recreated at index j; the array is fetched again because the old one
							// still holds the disposed row.
							items[i].dispose();
							TableItem item = new TableItem(table, SWT.NONE, j);
							item.setText(values);
							items = table.getItems();
							break;
						}
					}
				}
				// Sorting an empty table leaves check false, so Sync stays blocked until rows
				// exist.
				if(table.getItemCount() > 0)
					check = true;				
			}			
		});
		
		btSync.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				if(check){
					List<String> report = new ArrayList<String>();
					List<Integer> stat = new ArrayList<Integer>();
					SyncDB sync =  new SyncDB();
					String msg = "";				
					// SyncDB reads the rows straight from this table, so they are synchronized in
					// the current sorted order.
					msg = sync.synchronize(table);
					report.addAll(sync.getReport());
					stat.addAll(sync.getStat());
					Messenger.info(shell,	"Synchronization result", msg);
					SyncReportDialog dlg = new SyncReportDialog(shell, SWT.NONE);
					// open() runs its own event loop until the report shell is disposed, so the
					// table is cleared only after the user closes the report.
					dlg.open(report, stat);
					table.removeAll();
					label.setText("");
					check = false;
				}else{
					Messenger.error(shell, "circulation.offline", messages.getString("NotSort"));
				}
			}			
		});
	}
	
	/**
	 * Appends rows to the table without clearing it. The temporary file is deleted in the finally
	 * block on every path that creates it, and errors are reported in a message box.
	 */
	private void load(String name){
		String buffer = null;
		File readFile = new File(name);
		BufferedReader reader = null;
		File readTemp = null;
		try{
			CryptoAES aes = new CryptoAES();
			// The key below takes the first 16 characters of the file name, so shorter names are
			// rejected before any file is touched; readTemp is still null, so the finally block
			// deletes nothing.
			if(readFile.getName().length() < 16){
				Messenger.error(shell, "circulation.offline", "Invalid offline file name.");
				return;
			}
			int dot = name.lastIndexOf(".");
			// Swaps the last extension for .bk, e.g. /data/abcdefghijklmnop.dat decrypts to
			// /data/abcdefghijklmnop.bk; a path with no dot just gets .bk appended.
			readTemp = new File((dot < 0 ? name : name.substring(0, dot))+".bk");
			byte[] key = readFile.getName().substring(0, 16).getBytes();
			byte[] iv = new byte[16];
			aes.decryptAES(readFile, readTemp, key, iv);
			reader = new BufferedReader(new FileReader(readTemp));
			String text;
			int c = 0;
			// the first line is a header and is skipped
			while((text = reader.readLine())!=null){
				if(c==1){
					buffer = null;
					// The limit of -1 keeps trailing empty fields, so a line ending in a comma
					// still has its last column. Field 0 is the record type; fields 1 to 4 go to
					// item barcode, patron barcode, occurred date and due date.
					String[] data = text.split(",", -1);
					if(data[0].equals("I")){
						buffer = "Check In";
					}else if(data[0].equals("O")){
						buffer = "Check Out";
					}else if(data[0].equals("R")){
						buffer = "Renew";
					}					
					// Lines with an unknown type code or fewer than five fields are skipped
					// without a message; fields after the fifth are ignored.
					if(buffer != null && data.length >= 5){
						TableItem tableItem = new TableItem(table, SWT.NONE);
						// Counted after the new row is added, so numbering starts at 1 and
						// continues after rows already in the table, e.g. with 3 rows present the
						// first new row gets 4.
						tableItem.setText(0, String.valueOf(table.getItemCount()));
						tableItem.setText(1, buffer);
						tableItem.setText(2, data[1]);
						tableItem.setText(3, data[2]);
						tableItem.setText(4, data[3]);
						tableItem.setText(5, data[4]);
					}						
				}
				// Set after the first pass, so only the first line, the header, is skipped.
				c = 1;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
			Messenger.error(shell, "circulation.offline", "Unable to load the offline file.");
		}catch (IOException e) {
			e.printStackTrace();
			Messenger.error(shell, "circulation.offline", "Unable to load the offline file.");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Messenger.error(shell, "circulation.offline", "Unable to load the offline file.");
		}catch (GeneralSecurityException e) {
			e.printStackTrace();
			Messenger.error(shell, "circulation.offline", "Unable to load the offline file.");
		}finally{
			if(reader != null)
				try{ reader.close(); }catch(IOException ex){ ex.printStackTrace(); }
			// Removes the decrypted copy even when parsing fails partway.
			if(readTemp != null)
				readTemp.delete();
		}
	}


	@Override
	public void dispose() {		
		super.dispose();
	}

	@Override
	public int close() {
		closed = true;
		dispose();
		// Also disposes the owning tab unless it is already gone, then returns 1 to the caller.
		if (!context.getParentTab().isDisposed())
			context.getParentTab().dispose();
		return 1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void show() {
		context.getParentTab().getParent()
				.setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	@Override
	public boolean checkDirty() {
		return false;
	}
}
