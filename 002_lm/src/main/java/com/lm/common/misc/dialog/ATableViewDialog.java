/*
 * Provides a base for a dialog that lists ITableFiller rows in a virtual SWT table, with Refresh,
 * Save To, an optional More Detail button and Close along the bottom. open builds the shell, which
 * includes the subclass's columns and a firstLoad call, connects the table to tableInfo and sets
 * the row count. It then centres the shell over the parent, calls firstLoad, and runs the event
 * loop until the shell is disposed. Subclasses fill tableInfo in firstLoad and reload, and the
 * table picks up a new size only when refreshTable runs. Save To writes the cell texts as CSV.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class ATableViewDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	protected Table table;
	
	protected String headInfo;
	/**
	 * The data listener reads rows from this same list object, so subclasses must change this list
	 * and not replace it.
	 */
	protected ArrayList<ITableFiller> tableInfo;
	
	private Button refreshButton;
	private Button saveToButton;
	private Button moreDetailButton;
	private Button closeButton;
	
	private int width = 300;
	private int height = 300;
	/**
	 * Set by useMoreDetailButton; table selection enables More Detail only while this is true.
	 */
	private boolean useMoreDetail = false;
	
	/**
	 * Character set that saveTo uses to encode each CSV line.
	 */
	private String encoding = "UTF-8";
	
	public ATableViewDialog(Shell parent, int style, 
			String headInfo, int width, int height) {
		super(parent, style);
		// Stores the title on the Dialog, and createContents copies it to the shell.
		this.setText(headInfo);
		this.headInfo = headInfo;
		this.width = width;
		this.height = height;
		this.tableInfo = new ArrayList<ITableFiller>();
	}

	public Object open() {
		createContents();
		firstLoad();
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

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(width, height);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		// The table is built before the buttons and stops 34 pixels above the bottom, which leaves
		// room for the 24-pixel button row and its margins.
		createTable();
		
		closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		saveToButton = new Button(shell, SWT.FLAT);
		FormData fd_saveToButton = new FormData();
		fd_saveToButton.top = new FormAttachment(100, -29);
		fd_saveToButton.bottom = new FormAttachment(100, -5);
		// Save To is placed 5 pixels left of Close, and More Detail 5 pixels left of Save To;
		// Refresh sits alone at the left edge.
		fd_saveToButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		saveToButton.setLayoutData(fd_saveToButton);
		saveToButton.setText("&Save To");
		
		moreDetailButton = new Button(shell, SWT.FLAT);
		FormData fd_moreDetailButton = new FormData();
		fd_moreDetailButton.top = new FormAttachment(100, -29);
		fd_moreDetailButton.bottom = new FormAttachment(100, -5);
		fd_moreDetailButton.right = new FormAttachment(saveToButton, -5, SWT.LEFT);
		moreDetailButton.setLayoutData(fd_moreDetailButton);
		moreDetailButton.setText("More &Detail");
		// Stays hidden and disabled until useMoreDetailButton is called; after that, it is enabled
		// only while a row is selected.
		moreDetailButton.setVisible(false);
		moreDetailButton.setEnabled(false);
		
		refreshButton = new Button(shell, SWT.FLAT);
		FormData fd_refreshButton = new FormData();
		fd_refreshButton.top = new FormAttachment(100, -29);
		fd_refreshButton.bottom = new FormAttachment(100, -5);
		fd_refreshButton.left = new FormAttachment(0, 5);
		refreshButton.setLayoutData(fd_refreshButton);
		refreshButton.setText("&Refresh");
		
		createColumns();
		eventRegister();
		ConfigGui.setControlProperties(shell);
		TableOperator.addListenerSetData(table, tableInfo);
		firstLoad();
		refreshTable();
	}

	protected void setTextMoreDetail(String text) {
		moreDetailButton.setText(text);
	}
	
	/**
	 * Needs the button that createContents built, so call this from createColumns, firstLoad or
	 * later.
	 */
	protected void useMoreDetailButton(SelectionListener selectionListener) {
		useMoreDetail = true;
		moreDetailButton.setVisible(true);
		moreDetailButton.addSelectionListener(selectionListener);
	}
	
	protected void eventRegister() {
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moreDetailButton.setEnabled(
						useMoreDetail && (table.getSelectionCount() > 0));
			}
		});
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.close();
			}
		});
		saveToButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveTo();
			}
		});
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reload();
				refreshTable();
				// Clearing and recounting the rows also clears the selection, so More Detail is
				// disabled to match.
				moreDetailButton.setEnabled(false);
			}
		});
	}
	
	protected void createTable() {
		table = new Table(shell, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 5);
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	protected abstract void createColumns();
	
	protected abstract Object firstLoad();
	
	protected abstract Object reload();
	
	/**
	 * Returns -1 only when writing fails; an empty table, a cancelled file dialog or a good save
	 * all return 1.
	 */
	protected int saveTo() {
		if (table.getItemCount() > 0) {
			FileDialog fd = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
			fd.setFilterExtensions(new String[] {"*.csv"});
			String file = fd.open();
			if (file != null) {
				// The extension is added only if ".csv" appears nowhere in the name, so
				// "a.csv.bak" stays as it is.
				if (file.indexOf(".csv") == -1) file += ".csv";
				file = file.replaceAll("\\\\", "/");
				ArrayList<String> collection = new ArrayList<String>();
				int columnCount = table.getColumnCount();
				// Reading the text of each item lets the virtual table fill rows that were never
				// shown, so every row is exported.
				for (int i = 0; i < table.getItemCount(); i++) {
					StringBuffer row = new StringBuffer();
					TableItem it = table.getItem(i);
					for (int c = 0; c < columnCount; c++) {
						if (c > 0) row.append(",");
						// Quoted with its quotes doubled, so a comma, quote or line break stays in one value.
						row.append("\"" + it.getText(c).replace("\"", "\"\"") + "\"");
					}
					collection.add(row.toString());
				}
				File newfile = new File(file);
				try {
					if (!newfile.exists()) newfile.createNewFile();
					// Saving onto an existing file replaces its content.
					DataOutputStream dos = new DataOutputStream(
							new FileOutputStream(newfile, false));
					try {
						for (int r = 0; r < collection.size(); r++) {
							// Each row ends with "\n" and is encoded with encoding; a cell a"b is
							// written as "a""b".
							String dataLine = collection.get(r) + "\n";
							dos.write(dataLine.getBytes(encoding));					
						}
					} finally {
						dos.close();
					}

				} catch (IOException e1) {
					Logger.getLogger(this.getClass()).error("Cannot save to file: " + file, e1);
					return -1;
				}
			}
		}
		return 1;
	}

	protected void refreshTable() {
		// Going to zero first makes the virtual table discard its cached items and request all
		// rows again from tableInfo.
		table.setItemCount(0);
		table.setItemCount(tableInfo.size());
	}
}
