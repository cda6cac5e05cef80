package com.lm.management.validation.impl;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.management.validation.SystemValidation;
import com.lm.management.validation.model.SetOfValidation;
import com.lm.management.validation.model.SystemValidationRecord;
import com.lm.management.validation.ui.RecordValidationComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/* 
 * This class provides create composite function. 
 * So, all the creation will be put here.
 */
public class SystemValidationCreator {

	/**
	 * This method creates a RecordValidationComposite and
	 * attaches the start and save listeners to it.
	 * 
	 * @param parent       The parent Composite.
	 * @param setOfValidation A set of List including List of SystemValidationRecord
	 *                        and List of ValidateResultRecord and it will be pass 
	 *                        into RecordValidationComposite class.
	 * @return The created RecordValidationComposite view.
	 */
	public static RecordValidationComposite createRecordValidationComposite(Composite parent ,SetOfValidation setOfValidation){

		// These are the same list instances the composite reads, so the listener must refill them
		// in place rather than reassign them.
		final List<SystemValidationRecord> validationResult = setOfValidation.getRecordValidation();  
		final List<ValidateResultRecord> summary = setOfValidation.getSummary();


		final RecordValidationComposite view = new RecordValidationComposite(parent,setOfValidation); 

		view.addStartSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs on the UI thread, so the screen waits until every requested record has been
				// loaded and validated.
				List<SystemValidationRecord> result = SystemValidationAction.startValidationRecord(view.getRecordType(),view.getLimitRecords());
				validationResult.clear(); // clear for new set of result.
				validationResult.addAll(result);
				view.enableSave(validationResult.size() > 0);// message enable button.
				// refreshTable reads validationResult, so it must come after addAll.
				view.refreshTable();// message refresh table from listener.
				// The summary list is read by the double-click dialog, so it is refilled here on
				// every run.
				summary.clear(); // clear for summarization.
				summary.addAll(SystemValidationAction.summarizeValidation(result)); // summarize the result.
			}

		});	
		view.addSaveSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(view.getShell(), SWT.SAVE);
				String path = fd.open();
				if (path != null) {
					String[] header = { SystemValidation.getString("Table.Id"), SystemValidation.getString("Table.NumOfInvalid") };
					if (FileOperator.writeToFile(new ArrayList<ITableFiller>(validationResult), header, new File(path), false)) {
						Messenger.info(view.getShell(), "Save to " + path + " complete");
					} else {
						Messenger.error(view.getShell(), "Error");
					}
				}
			}

		});	
		return view;
	}
}
