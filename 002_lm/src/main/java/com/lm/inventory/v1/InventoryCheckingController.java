/*
 * Attaches the Process and Post-processing handlers to an InventoryCheckingComposite. Process
 * loads database records limited by the view's fields, compares them with the file input and
 * stores the outcome in the view's result object before the tables are recounted. Post-processing
 * writes the list of the currently selected result tab to a chosen file.
 */
package com.lm.inventory.v1;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.misc.Messenger;
import com.lm.inventory.InventoryAction;
import com.lm.inventory.InventoryItemRecord;
import com.lm.inventory.InventoryResult;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

public class InventoryCheckingController {

	private ResourceBundle messages;
	private InventoryCheckingComposite view;

	/**
	 * Listeners are attached here, so the composite must already be fully built.
	 */
	public InventoryCheckingController(InventoryCheckingComposite composite) {
		this.view = composite;
		messages = ResourceBundle.getBundle("com.lm.inventory.message.MessageBundle", Config.getLocale());
		addListener();
	}
	
	public void initial() {
	}
	private void addListener() {
		view.addProcessSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no loaded input, Process does nothing and shows no message.
				if (view.getFileInput().size() > 0) {
					processFile(view.getFileInput(), view.getCallnumLimit(), view.getBranchLimit());
					// Runs after both the success and the error path; on error the tables keep
					// their previous contents.
					view.refreshProcessedTable();
				}
			}
		});
		view.addPostProcessSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ArrayList<InventoryItemRecord> output = view.getSelectedResult();
				if (output.size() > 0) {
					final FileDialog fd = new FileDialog(view.getShell(), SWT.SAVE);
					fd.setText(messages.getString("TitleSaveFile"));
					fd.setFilterExtensions(new String[] { "*.csv" });
					final String filePath = fd.open();
					if (filePath != null) {
						final File file = new File(filePath);
						// The file is overwritten with the header, then each record is appended.
						// Fields are separated by underscores, with status, title and call number
						// in double quotes, for example 123_"x"_"Title"_loc_"cn".
						FileOperator.writeToFile("Barcode_Status_Title_Location_Callnum" + "\r\n", file, false);
						for (int i = 0; i < output.size(); i++) {
							InventoryItemRecord item = output.get(i);
							String line = item.getValue(0)+"_\""+ item.getValue(1) +"\"_\""+ item.getValue(2) +"\"_"+ item.getValue(3) +"_\""+ item.getValue(4) +"\"" + "\r\n";
							FileOperator.writeToFile(line, file, true);		
						}
					}
				}
			}
			});
	}

	/**
	 * If the database load reports failure, an error message is shown and the view's result is
	 * left untouched.
	 */
	private void processFile(ArrayList<InventoryItemRecord> shelfList, String dbCallnumLimit, String dbBranchLimit) {
		ArrayList<InventoryItemRecord> dbList = new ArrayList<InventoryItemRecord>();
		if (InventoryAction.loadInventory(dbList, false, true, dbCallnumLimit, dbBranchLimit)) {
			final InventoryResult result = InventoryAction.compare(shelfList, dbList);
			// Only the temporary database list is emptied; the comparison result is kept.
			dbList.clear();
			Messenger.info(view.getShell(), CommonMessage.getString("Title.Info"), messages.getString("MSG_ProcessInventoryComplete"));
			// The result is stored through set on the view's existing result object, so the
			// composite keeps the same reference.
			view.getResult().set(result);
		} else {
			Messenger.error(view.getShell(), CommonMessage.getString("Title.Error"), messages.getString("MSG_ProcessInventoryError"));
		} 
	}
}
