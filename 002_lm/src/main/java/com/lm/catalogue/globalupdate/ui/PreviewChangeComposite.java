package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GCommandManager;
import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.globalupdate.IGlobalUpdate;
import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GPreview;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.ThreadProgress;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class PreviewChangeComposite extends Composite {
	
	private Label recordCount;
	private Table previewTable;
	
	private ResourceBundle messages = GlobalUpdate.messages;
	private List previewList = new Vector();
	private IGlobalUpdate globalupdate;

	/**
	 * Create the composite
	 * @param parent
	 * @param globalUpdate
	 */
	public PreviewChangeComposite(Composite parent, IGlobalUpdate globalUpdate) {
		super(parent, SWT.BORDER);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		// previewList is only cleared and filled in place after this point, never reassigned, so
		// the SetData listener at line 90 and these methods share one list.
		previewList = new ArrayList();
		// set globalupdate
		globalupdate = globalUpdate;
		
		// Number of records
		recordCount = new Label(this, SWT.NONE);
		final FormData fd_recordCount = new FormData();
		// Label is fixed at 24 pixels tall (29 - 5), and the table is attached below it.
		fd_recordCount.bottom = new FormAttachment(0, 29);
		fd_recordCount.right = new FormAttachment(100, -5);
		fd_recordCount.top = new FormAttachment(0,5);
		fd_recordCount.left = new FormAttachment(0, 5);
		recordCount.setLayoutData(fd_recordCount);
		recordCount.setText("Found 0 records");
		
		// Preview Table
		previewTable = new Table(this, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		final FormData fd_previewTable = new FormData();
		fd_previewTable.bottom = new FormAttachment(100, -5);
		fd_previewTable.right = new FormAttachment(100, -5);
		fd_previewTable.top = new FormAttachment(recordCount, 5, SWT.BOTTOM);
		fd_previewTable.left = new FormAttachment(0, 5);
		previewTable.setLayoutData(fd_previewTable);
		previewTable.setLinesVisible(true);
		previewTable.setHeaderVisible(true);
		
		final TableColumn idTableColumn = new TableColumn(previewTable, 1048576);
		idTableColumn.setText(messages.getString("PREVIEW_ID_COLUMN"));
		idTableColumn.setWidth(100);
		
		final TableColumn changesTableColumn = new TableColumn(previewTable, 1048576);
		changesTableColumn.setText(messages.getString("PREVIEW_CHANGE_COLUMN"));
		changesTableColumn.setWidth(500);
		
		// add listener to table to set data
		TableOperator.addListenerSetData(previewTable, previewList);
		
		// Formatting
		ConfigGui.setControlProperties(previewTable);	
		ConfigGui.setControlProperties(recordCount);	
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * initial the table when entering the preview mode
	 */
	void initial() {
		// update on controls and GUpdateObject
		GUpdateObject object = globalupdate.getEssence();
		
		// get number of selected ids
		int selectedIds = 0;
		// Outside range 1 only selected inputs count; in range 1 every id counts.
		if (!object.isInputRange(1)) { 
			for (int i=0;i<object.getListOfId().size();i++) {
				if (object.getListOfId().get(i).isSelected()) {
					selectedIds++;
				}
			}
		}
		else { // range
			selectedIds = object.getListOfId().size();
		}
		
		// update the table to build the preview
		int realResult = 0;
		// Rows are rebuilt only for a new update that has commands; otherwise the rows already in
		// previewList are counted again.
		if (object.isUpdateNew() && object.getListOfCommand().size()>0) {
			previewList.clear();
			// Item count is zeroed first so the virtual table requests no rows while previewList
			// is being refilled. It then requests exactly previewList.size() rows.
			previewTable.setItemCount(0);
			prepareChange();
			previewTable.setItemCount(previewList.size());
		}
		if (previewList.size()>0) {
			// get the total realResult 
			for (int i=0;i<previewList.size();i++) {
				// Counts checked rows, and a record adds one row per matched command, so this can
				// exceed the number of records.
				if (((GPreview)previewList.get(i)).isChecked()) {
					realResult++;
				}
			}
			// write message about the preview
			String preview = realResult + " " + messages.getString("PREVIEW_RESULT")
			 			   + " " + object.getListOfCommand().size() + " " + messages.getString("PREVIEW_COMMAND")
			 			   + " " + selectedIds + " " + messages.getString("PREVIEW_RECORDS");
			recordCount.setText(preview);
		}
		else {
			recordCount.setText(messages.getString("SEARCH_NOTFOUND"));
		}
	}
	
	/**
	 * a thread will prepare the changes in the scope
	 */
	private void prepareChange() {
		Composite parentComposite = getParent();
		// Filled by the worker thread and copied into previewList only after tDialog.open returns
		// here; Vector's synchronized methods cover the cross-thread adds.
		List preview = new Vector();
		
		// creating threadProgress object
		final ThreadProgress pObject = new ThreadProgress();
		final GUpdateObject gObject = globalupdate.getEssence();
		pObject.setMessage("Preparing...");
		// Max is every id, including unselected ones, because skipped inputs still advance
		// progress.
		pObject.setMaxProgress(gObject.getListOfId().size());
		pObject.setImagePath("/com/lm/resources/images");
		pObject.setImageName("globalupdateThreadAnimated");
		pObject.setDetailImageName("globalupdateThreadDetail");
		
		Thread prepareUpdate = new Thread() {
			@Override
			public void run() {
				try {
					// for this input range there is no change to prepare
					if (gObject.isInputRange(3)) {
						// This path ends without marking the update unsaved. Every exit of run
						// clears the blinker, including the exception path.
						pObject.setBlinker(null);
						return;
					}
					// there is a list of records and changes
					for (int i=0;i<gObject.getListOfId().size();i++) {
						IGlobalUpdateInput input = gObject.getListOfId().get(i);
						// Reset for every input, including ones skipped below.
						input.setProcessed(false);
						// if only selected records count and record not selected then ignore it
						if (gObject.isInputRange(2) && !input.isSelected()) { 
							pObject.incProgress();
							continue;
						}
						LMRecord orgRecord = LMRecordFactory.createLMRecord(gObject.getRecordType());
						Integer id = input.getId();
						orgRecord.setRecordId(id);
						pObject.setMessage(messages.getString("THREAD_LOADING") + " " + id);
						if (RecordOperator.loadRecord(orgRecord) == 1) {
							pObject.setMessage(messages.getString("THREAD_PREPARING") + " " + id);
							//update each command into each matching record
							LMRecord lmRecord = (LMRecord)orgRecord.clone();
							lmRecord.setRecordId(orgRecord.getRecordId());
							for (int cn=0;cn<gObject.getListOfCommand().size();cn++) {
								GCommand command = (GCommand)gObject.getListOfCommand().get(cn);
								// update records
								if (GCommandManager.prepareCommand(command, lmRecord)) {
									// means at least 1 command exist in this input
									input.setMatched(true);
									input.getListOfChanges().add(command);
									// update number of changes (rows) for this command
									command.addUpdateList(input.getId());
								}
							}
							// initial Delta 
							input.setDelta(DeltaRecord.createEmptyDelta(gObject.getRecordType()));
							// Every loaded record gets an empty delta; it is computed only when
							// some command matched.
							if (input.isMatched()) {
								// if there is any matched then compute the delta
								input.getDelta().compute(orgRecord, lmRecord, false);
							}
							Logger.getLogger(this.getClass()).debug(
								"----------------------------------------------------------<Before>"
								+ "\nINPUT:" + input
								+ "\nDELTA:" + input.getDelta());
						}
						Logger.getLogger(this.getClass()).debug(
							"----------------------------------------------------------<After>"
							+ "\nINPUT:" + input
							+ "\nDELTA:" + input.getDelta());
						//output
						if (input != null && input.isMatched()) {
							List update = input.getListOfChanges();
							for (int p=0; p<update.size(); p++) {
								GCommand cmd = (GCommand)update.get(p);
								String previewString = GCommand.getTypeDisplayLong(cmd.getAction()) + cmd.toString();
								// Only a record's first change row carries its id; later rows for
								// the same record leave the id empty, which the truncation below
								// relies on.
								if (p>0) {
									preview.add(new GPreview(previewString, true));
								}
								else { // first line
									preview.add(new GPreview(input.getId(), previewString, true));
								}
							}
						}
						// advance progress
						if (pObject.getProgress()<pObject.getMaxProgress())
							pObject.incProgress();
					}
					// Any progress still missing after the loop is animated with a delay scaled by
					// how much remains. For example, max 100 and progress 10 give remain 90, so
					// 90% and a factor of 5, which is 150 ms per step.
					int remain = pObject.getMaxProgress() - pObject.getProgress();
					int delayTimeFactor = 0;
					if (remain>0) {
						int percent = remain*100/pObject.getMaxProgress();
						if (percent>80) {
							delayTimeFactor = 5;
						}
						else {
							if (percent>50) {
								delayTimeFactor = 3;
							}
							else {
								delayTimeFactor = 1;
							}
						}
					}
					while (pObject.getProgress()<pObject.getMaxProgress()) {
						try {
						    sleep(30*delayTimeFactor); 
						}
						catch(InterruptedException e) {
							// An interrupt is only logged and progress still advances, so this
							// loop always reaches max.
							Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(null), e);
						} 
						pObject.incProgress();
					}
					// mark as not saved
					gObject.setSaved(false);
					// finish the thread
					pObject.setBlinker(null);
				} // try
				catch (Exception e) {
					pObject.setException(e);
					pObject.setBlinker(null);
				}
			}
		};
		// run with thread dialog
		pObject.setBlinker(prepareUpdate);
		ThreadDialog tDialog = new ThreadDialog(parentComposite.getShell(), false);
		tDialog.open(pObject);
		// check Exception
		if (pObject.getException()!=null) {
			// Rows collected before the failure are not shown and the update is not processed.
			Exception e = pObject.getException();
			String msg = "Preview thread has an exception, cannot continue.";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(getShell(), msg);
			gObject.setProcessed(false);
			return;
		}
		if (previewList!=null) {
			// The preview limit counts records, not rows: only rows carrying an id (non-empty
			// first column) advance i, and the loop stops at the first id row after the
			// previewMax-th record. For example, previewMax 2 with rows A, a1, B, b1, C keeps A, a1, B, b1.
			if (preview.size()>gObject.getPreviewMax()) {
				int i = 0;
				int m = 0;
				while (m<preview.size() && (i<gObject.getPreviewMax() || ((GPreview)preview.get(m)).getValue(0).length()==0)) {
					GPreview p = (GPreview)preview.get(m);
					previewList.add(p);
					if (p.getValue(0).length()>0) {
						// not child command then inc counter
						i++;
					}
					m++;
				}
			}
			else {
				previewList.addAll(preview);
			}
			// Marks the update as processed only when at least one preview row exists.
			gObject.setProcessed(previewList.size()>0);
		}
	}
}
