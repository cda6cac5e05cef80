/*
 * Shows a modal preview of rapid-update records as a tree: one top row per record with its running
 * number, record ID and status, and under it one child row per changed field with the old and new
 * value. The caller hands over the records with setPreviewData, then calls open, which builds the
 * widgets, fills the tree from those records and blocks in the event loop until the dialog is
 * closed. Without data the tree shows headers only.
 */
package com.lm.common.rapidupdate.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.rapidupdate.data.RapidUpdateRecord;

import java.util.ArrayList;
import java.util.Iterator;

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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class PreviewRapid extends Dialog {
	private Tree tree;
	
	protected Object result;
	protected Shell shell;
	/**
	 * Read once when open builds the tree; setting new data afterwards does not update the rows
	 * already shown.
	 */
	private ArrayList<RapidUpdateRecord> rapidUpdateRecords;
	
	public PreviewRapid(Shell parent, int style) {
		super(parent, style);

	}
	public PreviewRapid(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Runs its own event loop and returns only once the shell is disposed, by the Close button or
	 * the window trim.
	 */
	public void open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(700, 500);
		shell.setText("Preview");

			tree = new Tree(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			tree.setHeaderVisible(true);
			tree.setLinesVisible(true);
			tree.setBackground(Config.getTheme().getBgTable());
			tree.setFont(Config.getTheme().getFontText());
			FormData fd_tree = new FormData();
			fd_tree.bottom = new FormAttachment(100, -5);
			fd_tree.right = new FormAttachment(100, -5);
			fd_tree.top = new FormAttachment(0, 5);
			fd_tree.left = new FormAttachment(0, 5);
			tree.setLayoutData(fd_tree);
			
			// The six columns are created in the order whose indices 0 to 5 setPreviewTable writes
			// into, so reordering them puts data under the wrong headers.
			TreeColumn tableColumn = new TreeColumn(tree, SWT.NONE);
			tableColumn.setWidth(70);
			tableColumn.setText(CommonMessage.getString("Text.no#"));


			TreeColumn recordIdTableColumn = new TreeColumn(tree, SWT.NONE);
			recordIdTableColumn.setWidth(70);
			recordIdTableColumn.setText(CommonMessage.getString("Text.recordid"));


			TreeColumn fieldTableColumn = new TreeColumn(tree, SWT.NONE);
			fieldTableColumn.setWidth(110);
			fieldTableColumn.setText(CommonMessage.getString("Text.field"));


			TreeColumn dataTableColumn = new TreeColumn(tree, SWT.NONE);
			dataTableColumn.setWidth(150);
			dataTableColumn.setText(CommonMessage.getString("Text.oldvalue"));

			
			TreeColumn newDataTableColumn = new TreeColumn(tree, SWT.NONE);
			newDataTableColumn.setWidth(150);
			newDataTableColumn.setText(CommonMessage.getString("Text.newvalue"));
			
			
			TreeColumn statusTableColumn = new TreeColumn(tree, SWT.NONE);
			statusTableColumn.setWidth(100);
			statusTableColumn.setText(CommonMessage.getString("Text.status"));

		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeButton.setFont(Config.getTheme().getFontBold());
		FormData fd_closeButton = new FormData();
		// All offsets are from the top-left edge, so the button sits at a fixed spot, 260 to 345
		// pixels across and 390 to 415 down, inside the 700 by 500 shell.
		fd_closeButton.bottom = new FormAttachment(0, 415);
		fd_closeButton.right = new FormAttachment(0, 345);
		fd_closeButton.top = new FormAttachment(0, 390);
		fd_closeButton.left = new FormAttachment(0, 260);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		setPreviewTable();
	}
	public void setPreviewData(ArrayList<RapidUpdateRecord> recordRapidUpdates){
		rapidUpdateRecords = recordRapidUpdates;
	}
	private void setPreviewTable(){
		int index = 0;
		if (rapidUpdateRecords != null) {
			Iterator<RapidUpdateRecord> recordIterator = rapidUpdateRecords.iterator();
			while(recordIterator.hasNext()) {
				// Incremented before use, so the first record is numbered 1.
				index++;
				RapidUpdateRecord record = recordIterator.next();
				TreeItem item = new TreeItem(tree, SWT.NONE);
				item.setText(0, String.valueOf(index));//Number
				item.setText(1, String.valueOf(record.getRecordID()));//Id
				item.setText(5, record.getStatusDesc());//Status
				
				// Fills only columns 2 to 4 of each child, leaving number, ID and status to the
				// parent row; a record with size zero gets no children.
				for (int i=0; i<record.size(); i++) {
					TreeItem subItem = new TreeItem(item, SWT.NONE);
					subItem.setText(2, record.getField(i));
					subItem.setText(3, record.getOldValue(i));
					subItem.setText(4, record.getNewValue(i));
				}
				item.setBackground(Config.getTheme().getBgRowMultiColor(1));
				item.setExpanded(true);
			}
			// Scrolls to the first record; the guard keeps getItem(0) from being called on an
			// empty tree.
			if (tree.getItemCount() > 0) {
				tree.showItem(tree.getItem(0));
			}
		}
	}
}
