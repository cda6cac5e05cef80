/*
 * Builds a record editor that can sit in a tab and drives its summary view: the constructor
 * creates the editor views, places a summary composite in the same tab folder and routes the
 * summary's buttons to delete, merge, edit, copy and previous/next handlers. Edit and copy run the
 * branch-access and lock checks, swap in a freshly prepared context and open the editor. After a
 * save, completeSaveFromRE uses startOperationMode to decide the next step. For a new or copied
 * bib it can start an item or another new record. Otherwise it returns to the summary or offers
 * the next record in the list.
 */
package com.lm.common.recordmanager.recordeditor;

import com.lm.common.config.LmSession;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.commonui.HowSelectTemplateDialog;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmanager.recordeditor.marcmerge.MergeBib;
import com.lm.common.recordmanager.recordeditor.summary.SummaryComposite;
import com.lm.common.recordmanager.recordeditor.templateselector.TemplateSelectorDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class REController extends AREControllerSuper {
	/**
	 * Shared by all instances and incremented once per construction, so the first controller gets
	 * ID 1, the second ID 2, and so on.
	 */
	private static int RE_ID = 0;
	private final int ID = ++RE_ID;
	/**
	 * The outer tab that hosts this editor, set through setCTabItemThatBelongTo;
	 * closeREImmediately reads it without a null check, so it must be set before closing.
	 */
	private CTabItem cTabItem;
	private SummaryComposite summaryComposite;

	/**
	 * Constructor for displaying as a tab
	 * 
	 * @param parent
	 * @param style
	 * @param context
	 */
	public REController(Composite parent, int style, REContext context) {
		// The summary composite below is parented to editorView's tab folder, so it is built after
		// createContents and added as the last tab.
		super(context);
		
		// create UI for Record Editor (Detail, Marc & Template view)
		createContents(parent, style);
		
		// add Summary Composite into the Controller
		summaryComposite = new SummaryComposite(editorView.getCTabFolder(), style, context);
		addListenerForSummaryView();
		editorView.addTab(summaryComposite);
	}
	
	private void addListenerForSummaryView() {
		summaryComposite.addCloseListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				askSaveThenClose();
			}
		});
		
		// Edit passes operation mode 1 and copy passes -1; the same value feeds the lock checks
		// and later selects the branch in completeSaveFromRE.
		summaryComposite.addBibEditButtonListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openRecEditorFromSummary(1);
			}
		});
		
		summaryComposite.addBibCopyButtonListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openRecEditorFromSummary(-1);
			}
		});
		
		summaryComposite.addBibMergeButtonListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mergeRecordFromSummary();
			}
		});
		
		summaryComposite.addBibPrintButtonListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		summaryComposite.addBibDeleteButtonListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRecordFromSummary();
			}
		});
		
		summaryComposite.addPreviousRecordListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPreviousRecord();
			}
		});
		
		summaryComposite.addNextRecordListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openNextRecord();
			}
		});
	}
	
	
	
	
	private void deleteRecordFromSummary(){
		// Delete checks branch access and the lock as an edit (mode 1) before asking for
		// confirmation.
		if(!RecLockHandleForRE.canAccessAcrossBranch(1, context.getCurrentRecord().getRecordId(), context.getRecType())){
			Messenger.error(shellForMessageBox.getShell(),
					messages.getString("Error"), RecLockHandleForRE.msgNoPermission104);
			return;
		}
		
		if(!RecLockHandleForRE.isRecordCanOpen(1, context.getCurrentRecord().getRecordId(),
				context.getRecType())){
			Messenger.error(shellForMessageBox,
					messages.getString("Error"), messages.getString("msgBoxRecordIsLocked"));
			return;
		}
		
		if(Messenger.ask(shellForMessageBox, 
				messages.getString("Information"),messages.getString("msgBoxDeleteRecord"))==SWT.YES){
			int status = -1;
			status = RecordOperator.deleteRecord(context.getCurrentRecord().getRecordId(), 
					context.getCurrentRecord().getRecordType(), false).getStatus();
			
			// Only status 1 counts as deleted; any other status leaves the record untouched and
			// shows the cannot-delete message.
			if(status ==1){
				//insert into revision history
				history.insertRevisionHistory(context.getCurrentRecord().getRecordType(), 
						context.getCurrentRecord().getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'd', 0, true);
				//just update current ctx
				LMRecord tempRecord = context.getCurrentRecord();
				tempRecord.getFixedField().setValue("REC_STATE", "d");
				context.setCurrentRecord(tempRecord);
				summaryComposite.loadRecord(context);
			}else{
				Messenger.info(shellForMessageBox, messages.getString("Information"),
						messages.getString("msgBoxCannotDelete"));
			}
		}
	}
	
	private void mergeRecordFromSummary(){
		MergeBib combination = new MergeBib(summaryComposite.getShell());
		combination.mergeRecord(context.getCurrentRecord().getRecordId());
		// Reloading from the unchanged context refreshes the summary after the merge dialog
		// returns.
		summaryComposite.loadRecord(context);
	}
	
	private void openRecEditorFromSummary(int operationMode) {
		REContext tempContext = REContextPreparation.prepareREContextForEditor(summaryComposite.getShell(),
				context.getRecType(), context.getCurrentRecord().getRecordId(), context.getRecordIdList(), operationMode);
		
		// Nothing is changed or checked when preparation returns null.
		if (tempContext != null) { // if null -> cancel
			
			if(!RecLockHandleForRE.canAccessAcrossBranch(operationMode, 
					context.getCurrentRecord().getRecordId(), context.getRecType())){
				Messenger.error(shellForMessageBox.getShell(),
						messages.getString("Error"), RecLockHandleForRE.msgNoPermission104);
				return;
			}
			
			//check lock status
			if(!RecLockHandleForRE.isRecordCanOpen(operationMode, context.getCurrentRecord().getRecordId(), context.getRecType())){
				Messenger.error(shellForMessageBox,
						messages.getString("Error"), messages.getString("msgBoxRecordIsLocked"));
				return;
			}
			
			// These fields are assigned only after both checks pass, so a refused record leaves
			// the controller on its previous context, view and mode.
			startViewOfRE = tempContext.getExpectedView();
			startOperationMode = operationMode;
			context = tempContext;

			openRecordEditor();
			
		}
	}

	@Override
	protected void changeViewToSummary() {
		// Sets the wait cursor, then selects the tab whose control is the summary composite.
		editorView.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		editorView.show(summaryComposite);
	}
	
	@Override
	protected void completeSaveFromRE(){
		// Modes 0 and -1 come from new and copy work; mode -1 is what the copy button passes. A
		// saved record of any type other than 'b' just moves its context to mode 1, the edit mode.
		if(startOperationMode == 0 || startOperationMode == -1){
			if(context.getRecType() == 'b'){
				
				if(Messenger.ask(shellForMessageBox, messages.getString("msgBoxNewItemFromThisBibTitle"), 
						messages.getString("msgBoxNewItemFromThisBib"))==SWT.YES){
					RELiteOperator reLite = new RELiteOperator(shellForMessageBox);
					// Starts an attached 'i' record for the bib that was just saved.
					reLite.newAttachedRecord('i', context.getCurrentRecord().getRecordId());
				}
				
				if(Messenger.ask(shellForMessageBox, messages.getString("msgBoxNewOtherRecordTitle"), 
						messages.getString("msgBoxNewOtherRecord"))==SWT.YES){
					// release the lock of the saved record before starting a new one
					unlockCurrentRecord();
					
					LMRecord lmRecord = LMRecordFactory.createLMRecord('b');
					LMRecordFactory.resetLMRecordSomeField(lmRecord);
					
					// load from template first
					if (!dontAskMeAgainForTemplate) {
						HowSelectTemplateDialog dialog = new HowSelectTemplateDialog(shellForMessageBox,
								SWT.NONE);
						
						// The dialog returns a String. Choice 1 opens the template chooser, choice
						// 2 remembers the current template for later records, and any other value
						// loads the current template once.
						int choice = Integer.parseInt((String) dialog.open());
		
						if (choice == 1) { // use a different template -> open template chooser
							// open template chooser dialog
							TemplateSelectorDialog selectDialog = new TemplateSelectorDialog(
									shellForMessageBox,SWT.NONE);
							int tmplId = selectDialog.open('b');
							
							// Chooser result -2 falls back to the context's existing template
							// after a message. With -1 no template is loaded, so the record keeps
							// only the factory reset values, and startViewOfRE becomes 100.
							if(tmplId == -2){
								Messenger.info(shellForMessageBox, 
										messages.getString("Information"), 
										messages.getString("msgBoxForceToUseOldTemplate"));
								RecordOperator.loadRecordFromTemplate(lmRecord, context.getTemplateId());
							}else if(tmplId == -1){
								// chooser cancelled -> edit in detail view without a template
								context.setExpectedView('d');
								context.setTemplateId(-1);
								startViewOfRE = 100;
							}else{
								RecordOperator.loadRecordFromTemplate(lmRecord, tmplId);
								//set some basic field from template to current record for later saving
								context.setTemplateId(tmplId);
								context.setExpectedView('t');
							}
		
						} else if (choice == 2) { // use for all new record
							// Once set, later new records skip the dialog and take the else branch
							// that loads the remembered template.
							dontAskMeAgainForTemplate = true;
							// load the currentRecord with the new Template
							RecordOperator.loadRecordFromTemplate(lmRecord, context.getTemplateId());
		
						} else { // load with current template
							RecordOperator.loadRecordFromTemplate(lmRecord, context.getTemplateId());
						}
		
					} else { // load with remembered template
						RecordOperator.loadRecordFromTemplate(lmRecord, context.getTemplateId());
					}
					
					context.setCurrentRecord(lmRecord);
					// A separate clone is stored as the original so later edits to the current
					// record do not change the baseline.
					context.setOriginalRecord((LMRecord) lmRecord.clone());
					context.setOperationMode(0);
					
					// Both views are cleared before the editor opens, so data from the saved
					// record does not carry over onto the new one.
					detailView.clearDataInScreen();
					templateView.clearDataInScreen();
					// open the editor for the new record
					openRecordEditor();
				}else{
					unlockCurrentRecord();
					// Declining a new record switches startOperationMode to 1, so the next save
					// from this controller takes the edit branch and offers the next record
					// instead.
					startOperationMode = 1;
					context.setExpectedView('s');
					
					openSummary();
				}
			}else{
				context.setOperationMode(1);
			}
		}else if(startOperationMode == 1){
			// offer to edit the next record in the list
			if(context.getRecordIdList().hasNextRecordId()){
				int state = Messenger.showCustom(shellForMessageBox, 
						SWT.ICON_QUESTION | SWT.YES | SWT.NO, 
						messages.getString("msgBoxEditNextRecordTitle"), 
						messages.getString("msgBoxEditNextRecord"));
				if(state == SWT.YES){
					// openNextRecord releases the current lock once the next record has opened
					openNextRecord();
				}
				
			}
		}
	}

	@Override
	public int closeREImmediately() {
		// Only the first call disposes the widgets and releases the lock. Later calls find the tab
		// disposed and return 1 without doing either, so every call returns 1.
		if (!cTabItem.isDisposed()) {
			
			
			cTabItem.dispose();
			
			CTabItem[] items = editorView.getCTabFolder().getItems();
			for(int i=0; i<items.length; i++){
				// Each tab's control is disposed before its item, and the folder and editorView
				// are disposed after all tabs are gone.
				items[i].getControl().dispose();
				items[i].dispose();
			}
			
			editorView.getCTabFolder().dispose();
			
			editorView.dispose();
			unlockCurrentRecord();
			return 1;		
		}
		
		return 1;
	}

	public int getId() {
		return ID;
	}

	public Composite getUIComposite() {
		return editorView;
	}

	public void setCTabItemThatBelongTo(CTabItem item) {
		cTabItem = item;
	}

	@Override
	public void openSummary() {
		context.setExpectedView('s');
		// changeView reads the expected view, so 's' has to be set first.
		changeView(); // must call here -> change Controller view to "this" summary view.
		summaryComposite.loadRecord(context); // load the summary infor for record
		
	}
}
