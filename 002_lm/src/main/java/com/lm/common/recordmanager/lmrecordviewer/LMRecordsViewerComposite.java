/*
 * Steps through a list of records in one LMRecordViewerComposite, with PREV and NEXT buttons and a
 * "position/count" label above it. The cursor holds the index of the shown record, and show moves
 * it only when the index is in range and the viewer accepts the record. Nothing is displayed until
 * a caller invokes show.
 */
package com.lm.common.recordmanager.lmrecordviewer;

import com.lm.common.record.LMRecord;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LMRecordsViewerComposite extends Composite {
	private LMRecordViewerComposite viewer;
	private ArrayList<LMRecord> records;
	/**
	 * Stays -1 while the list is empty, so the label reads "0/0".
	 */
	private int recordCursor = -1;
	private Button nextButton;
	private Button previousButton;
	private Label recordCountLabel;
	
	public LMRecordsViewerComposite(Composite parent, int style, int mode, char rectype, ArrayList<LMRecord> records) {
		super(parent, style);
		// Copies the list so later changes to the caller's list do not change what can be
		// navigated.
		this.records= new ArrayList<LMRecord>(records);
		if(this.records.size() > 0){
			recordCursor = 0;
		}
		
		setLayout(new FormLayout());
		
		nextButton = new Button(this, SWT.PUSH);
		FormData fd_nextButton = new FormData();
		fd_nextButton.top = new FormAttachment(0, 5);
		fd_nextButton.bottom = new FormAttachment(0, 29);
		fd_nextButton.left = new FormAttachment(100, -85);
		fd_nextButton.right = new FormAttachment(100, -5);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText("&NEXT");
		
		recordCountLabel = new Label(this, SWT.NONE);
		FormData fd_recordCountLabel = new FormData();
		fd_recordCountLabel.top = new FormAttachment(0, 7);
		fd_recordCountLabel.bottom = new FormAttachment(0, 29);
		// NEXT sits 80 pixels wide at the top right, the label takes the 80 pixels to its left,
		// and PREV the 80 pixels left of the label.
		fd_recordCountLabel.left = new FormAttachment(nextButton, -85, SWT.LEFT);
		fd_recordCountLabel.right = new FormAttachment(nextButton, -5, SWT.LEFT);
		recordCountLabel.setLayoutData(fd_recordCountLabel);
		recordCountLabel.setText((recordCursor+1)+"/"+records.size());
		
		previousButton = new Button(this, SWT.PUSH);
		FormData fd_previousButton = new FormData();
		fd_previousButton.top = new FormAttachment(0, 5);
		fd_previousButton.bottom = new FormAttachment(0, 29);
		fd_previousButton.left = new FormAttachment(recordCountLabel, -85, SWT.LEFT);
		fd_previousButton.right = new FormAttachment(recordCountLabel, -5, SWT.LEFT);
		previousButton.setLayoutData(fd_previousButton);
		previousButton.setText("&PREV");		
		
		// The viewer receives this composite's style bits and fills the space below the buttons.
		viewer = new LMRecordViewerComposite(this, style, mode, rectype);
		FormData fd_viewer = new FormData();
		fd_viewer.top = new FormAttachment(nextButton, 5, SWT.BOTTOM);
		fd_viewer.bottom = new FormAttachment(100, -5);
		fd_viewer.left = new FormAttachment(0, 5);
		fd_viewer.right = new FormAttachment(100, -5);
		viewer.setLayoutData(fd_viewer);

		registerEvents();
	}

	@Override
	protected void checkSubclass() {
		
	}

	private void registerEvents() {
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewer.isDirty()){
					// Only a save result of 1 blocks navigation. SWT.CANCEL from a declined
					// validation still moves on.
					if(viewer.save()!=1)
						show(recordCursor+1);
				}else{
					show(recordCursor+1);
				}
			}
		});
		
		previousButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewer.isDirty()){
					// Same save rule as NEXT, moving back one record.
					if(viewer.save()!=1)
						show(recordCursor-1);
				}else{
					show(recordCursor-1);
				}
			}
		});		
	}
	
	/**
	 * An out-of-range index leaves the cursor as it was but still refreshes the label; a record
	 * the viewer refuses returns early without touching the label. With 3 records at cursor 2,
	 * NEXT calls show(3), which stays at 2 and shows "3/3".
	 */
	public int show(int index){
		if(index < records.size() && index >= 0){
			if(!viewer.show(records.get(index))){
				return recordCursor;
			}
			recordCursor = index;						    	
		}
		recordCountLabel.setText((recordCursor+1)+"/"+records.size());
		return recordCursor;
	}

}
