/*
 * Shows a newly built record beside existing database records, so the user can compare it against
 * possible duplicates. The combo lists each id from dbIdList, and choosing an entry loads that
 * record and renders it in the left pane, while the right pane holds the new record. Bibliographic
 * ('b') records appear as their MARC text, and patron ('p') records appear as a short list of
 * name, university id, barcode and department. The index of the chosen combo entry is shared by
 * the selection listener and getSelectionRecordId.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ShowDuplicatedRecordComposite extends Composite {
	
	private Combo dbList;
	private Text createdView;
	private StyledText dbView;
	private Label recordFromDatabaseLabel;
	
	protected int result;

	private int[] dbIdList;
	private LMRecord newRecord;

	/**
	 * Holds -1 until initialView sets it to 0; after that it follows the combo selection and is
	 * used as a position in dbIdList.
	 */
	private int index = -1;
	
	/**
	 * The fields are assigned before createContents runs, because initialView reads both dbIdList
	 * and newRecord while the widgets are being built.
	 */
	public ShowDuplicatedRecordComposite(Composite parent, int[] dbIdList, LMRecord newRecord) {
		super(parent, SWT.NONE);
		
		this.dbIdList = dbIdList;
		this.newRecord = newRecord;
		
		createContents();
	}

	protected void createContents() {
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		
		recordFromDatabaseLabel = new Label(this, SWT.NONE);
		FormData fd_recordFromDatabaseLabel = new FormData();
		fd_recordFromDatabaseLabel.right = new FormAttachment(0, 120);
		fd_recordFromDatabaseLabel.bottom = new FormAttachment(0, 29);
		fd_recordFromDatabaseLabel.top = new FormAttachment(0, 6);
		fd_recordFromDatabaseLabel.left = new FormAttachment(0, 5);
		recordFromDatabaseLabel.setLayoutData(fd_recordFromDatabaseLabel);
		recordFromDatabaseLabel.setText("From database");
			
		dbView = new StyledText(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_dbView = new FormData();
		fd_dbView.bottom = new FormAttachment(100, -5);
		fd_dbView.right = new FormAttachment(50, 0);
		fd_dbView.top = new FormAttachment(recordFromDatabaseLabel, 5, SWT.BOTTOM);
		fd_dbView.left = new FormAttachment(recordFromDatabaseLabel, 0, SWT.LEFT);
		dbView.setLayoutData(fd_dbView);
		
		createdView = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_createdView = new FormData();
		fd_createdView.bottom = new FormAttachment(100, -5);
		fd_createdView.right = new FormAttachment(100, -5);
		fd_createdView.top = new FormAttachment(dbView, 0, SWT.TOP);
		fd_createdView.left = new FormAttachment(dbView, 5, SWT.RIGHT);
		createdView.setLayoutData(fd_createdView);

		dbList = new Combo(this, SWT.NONE);
		FormData fd_dbList = new FormData();
		// The combo sits in the header row beside the label, and its right edge lines up with the
		// left pane's right edge.
		fd_dbList.bottom = new FormAttachment(createdView, -5, SWT.TOP);
		fd_dbList.right = new FormAttachment(dbView, 0, SWT.RIGHT);
		fd_dbList.top = new FormAttachment(recordFromDatabaseLabel, 0, SWT.TOP);
		fd_dbList.left = new FormAttachment(recordFromDatabaseLabel, 5, SWT.RIGHT);
		dbList.setLayoutData(fd_dbList);
		dbList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Combo entries are added in dbIdList order, so the selection index maps straight
				// to an id. For example, with ids {12, 40}, choosing the second entry shows record
				// 40.
				index = dbList.getSelectionIndex();
				show(dbIdList[index]);
			}
		});
		
        // The combo background is set after the shared control properties are applied to every
        // child.
        ConfigGui.setControlProperties(this.getChildren());
        dbList.setBackground(Config.getTheme().getBgText());
        
        initialView();
	}

	private void initialView() {
        for(int i=0; i<dbIdList.length; i++) {
        	dbList.add(String.valueOf(dbIdList[i]));
        }
        
        dbView.setText("");
        // For a record type other than 'b' or 'p', the right pane stays empty.
        if(newRecord.getRecordType()=='b') {
        	createdView.setText(newRecord.getMarcField().getRecord().toString());
        } else if(newRecord.getRecordType()=='p'){
			VarNonMARCField vf = newRecord.getVarNonMARCField();
			FixedField ff = newRecord.getFixedField();
			StringBuffer briefDisplay = new StringBuffer();
			briefDisplay.append("FName : " + vf.getValue("FNAME"));
			briefDisplay.append("\nLName : " + vf.getValue("LNAME"));
			briefDisplay.append("\nUnivId : " + vf.getValue("UNIVID"));			
			briefDisplay.append("\nBarcode : " + vf.getValue("BARCODE"));
			briefDisplay.append("\nDepartment : " + ff.getValue("DEPT"));
			
        	createdView.setText(briefDisplay.toString());
        }
        
        // The first id is loaded at once so the left pane is filled when the composite appears.
        // With no ids, the combo gets no entries and the left pane stays blank.
        index = 0;
        if(dbList.getItemCount()>0) {
            dbList.select(index);
            show(dbIdList[index]);
        }
    }
	
	private void show(int recordId) {
		// A blank record of the same type as the new one gets the id, and loadRecord fills it. A
		// return value of 1 means success, and any other value leads to the error branch.
		LMRecord record = LMRecordFactory.createLMRecord(newRecord.getRecordType());
		record.setRecordId(recordId);
		
		if(RecordOperator.loadRecord(record)==1) {
			if(record.getRecordType()=='b'){
				dbView.setText(record.getMarcField().getRecord().toString());
			} else if(record.getRecordType()=='p') {
				VarNonMARCField vf = record.getVarNonMARCField();
				FixedField ff = record.getFixedField();
				StringBuffer briefDisplay = new StringBuffer();
				briefDisplay.append("FName : " + vf.getValue("FNAME"));
				briefDisplay.append("\nLName : " + vf.getValue("LNAME"));
				briefDisplay.append("\nUnivId : " + vf.getValue("UNIVID"));			
				briefDisplay.append("\nBarcode : " + vf.getValue("BARCODE"));
				briefDisplay.append("\nDepartment : " + ff.getValue("DEPT"));
				dbView.setText(briefDisplay.toString());
			}
		} else {
			// The error message names the record type and id. For other types, a failed load shows
			// nothing.
			if(record.getRecordType() == 'b')
				Messenger.error(getShell(), "Error to load .b"+recordId, "Cannot load bibliographic record "+recordId);
			else if(record.getRecordType() == 'p') 
				Messenger.error(getShell(), "Error to load .p"+recordId, "Cannot load patron record "+recordId);
		}
	}

	/**
	 * Returns the id of the current combo entry, which is the first id if the user never changed
	 * the selection.
	 */
	public int getSelectionRecordId() {
		return dbIdList[index];
	}
}
