/*
 * Runs the record editor in a lite, standalone form. The editor's contents are built inside the
 * shell of a DummyDialogForRELite, and the summary view is switched off. openRecordEditor runs the
 * base setup and then blocks in the dialog's event loop until that shell is disposed. After a
 * save, a new item record leads to an offer to copy attached records, and in edit mode the user
 * may move on to the next id in the list.
 */
package com.lm.common.recordmanager.recordeditor.lite;

import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.AREControllerSuper;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.AskCopyAttachedRecordMethodDialog;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class RELiteController extends AREControllerSuper {

	/**
	 * Owns the shell the editor is built into; its open() holds the caller until that shell is
	 * disposed.
	 */
	DummyDialogForRELite reDialog;
	
	public RELiteController(Composite parent, int style, REContext reContext){
		super(reContext);
		reDialog = new DummyDialogForRELite(parent.getShell(), style);
		// The contents must go into the dialog's shell, which exists as soon as the dialog is
		// constructed, so the dialog is created first.
		createContents(reDialog.getShell(), style);		
		templateView.setSummaryViewButtonVisible(false);
		detailView.setSummaryViewButtonVisible(false);
	}
	
	
	
	@Override
	protected void completeSaveFromRE() {
		// new item record
		if (context.getRecType() == 'i' && startOperationMode == 0 ) {
			int status = Messenger.ask(shellForMessageBox, messages.getString("Question"), messages.getString("msgBoxAskForCopyMultiItem"));
			if (status == SWT.YES) {
				try{
					// BIBID is trimmed before parsing, so " 42 " gives 42; a non-numeric value
					// lands in the catch below, where it is logged and shown instead of opening
					// the copy dialog.
					int bibId = Integer.parseInt(context.getCurrentRecord().getFixedField().getValue("BIBID").trim());
					AskCopyAttachedRecordMethodDialog dlg = new AskCopyAttachedRecordMethodDialog(shellForMessageBox, SWT.NONE, bibId, context.getRecType(), context.getCurrentRecord().getRecordId());
	                dlg.open();
				}
                catch(NumberFormatException e){
                	String msg = "NumberFormatException on cast integer from ITEM.BIBID @RELiteController.completeSaveFromRE";
            		Logger.getLogger(this.getClass()).error(msg, e);
            		Messenger.error(shellForMessageBox, msg);
                }         				
			}
		}
		//if is edit, and then open next record
		else if (startOperationMode == 1){
			//if no next need to work, return
			if(!context.getRecordIdList().hasNextRecordId())
				return;
			
			int state = Messenger.showCustom(shellForMessageBox, SWT.ICON_QUESTION | SWT.YES | SWT.NO, 
					messages.getString("msgBoxEditNextRecordTitle"), 
					messages.getString("msgBoxEditNextRecord"));
			// openNextRecord releases the current lock once the next record has opened.
			if (state == SWT.YES) {
				openNextRecord();
			}
		}
	}
	
	@Override
	protected void changeViewToSummary() {	
		//do nothing
	}
	
	@Override
	public int closeREImmediately(){
		unlockCurrentRecord();
		// Closing the shell ends the event loop in reDialog.open, which lets openRecordEditor
		// return; the record is unlocked before that. The return value is 1 on every call.
		reDialog.shell.close();
		return 1;
	}

	/**
	 * don't allow open in Lite
	 */
	@Override
	public void openSummary() {
		//don't work
	}

	
	@Override
	public void openRecordEditor(){		
		super.openRecordEditor();
		// Blocks here until the dialog's shell is disposed.
		reDialog.open();
	}

}
