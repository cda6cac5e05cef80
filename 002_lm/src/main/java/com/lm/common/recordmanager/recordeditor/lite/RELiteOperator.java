/*
 * Opens the lite record editor for one record and reports which record it ended on. Each public
 * entry point picks an operation mode: newRecord and newAttachedRecord use 0, editRecord 1,
 * viewRecord 2 and copyRecord -1. The private openRELite then checks cross-branch access and the
 * record lock, prepares an REContext, presets fields for a new item, and builds and opens an
 * RELiteController. openRecordEditor blocks in the dialog's event loop, so the id is read only
 * after the user closes the editor; an id of 0 is reported as -1.
 */
package com.lm.common.recordmanager.recordeditor.lite;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.REContextPreparation;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class RELiteOperator {

	/**
	 * Shell used as owner of the editor dialog and of every error box.
	 */
	private Shell parent;
	/**
	 * Reloaded on each open so that the current Config language and country are used.
	 */
	private ResourceBundle messages;
	
	public RELiteOperator(Shell parent){
		this.parent = parent;
		this.messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController", new Locale(Config.getLanguage(), Config.getCountry()));
	}
	
	/**
	 * Passes -1 as the BIBID to attach to. It is only written when a new item record is opened, so
	 * newRecord('i') stores BIBID "-1".
	 */
	private int openRELite(char recType, int recId, RecordIdList recIdList, int operationMode){
		return openRELite(recType, recId, recIdList, operationMode, -1);
	}
	
	/**
	 * Returns -1 on refused access, a locked record, a cancelled preparation or a final id of 0;
	 * otherwise it returns the id the record has when the editor closes.
	 */
	private int openRELite(char recType, int recId, RecordIdList recIdList, int operationMode, int bibIdThatAttachTo){
		//re-set locale
		this.messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController", new Locale(Config.getLanguage(), Config.getCountry()));
		//check cross branch access, when going to call RecordEditorLite with normal window
		if (!RecLockHandleForRE.canAccessAcrossBranch(operationMode, recId, recType)) {
			Messenger.error(parent, messages.getString("Error"), RecLockHandleForRE.msgNoPermission104);
			return -1;
		}
		//check record lock
		else if (!RecLockHandleForRE.isRecordCanOpen(operationMode, recId, recType)) {
			Messenger.error(parent, messages.getString("Error"), messages.getString("msgBoxRecordIsLocked"));
			return -1;
		}
		
		REContext reContext  = REContextPreparation.prepareREContextForEditor(parent, recType, recId, recIdList, operationMode);
		if(reContext == null)//canceled of when prepare context
			return -1;

		//if new item
		if (operationMode == 0 && recType == 'i') {
			//set BIBID when the REContext has been created
			reContext.getCurrentRecord().getFixedField().setValue("BIBID", "" + bibIdThatAttachTo);
        }
		// The controller is built only after the BIBID is preset in the context. openRecordEditor
		// does not return until the dialog shell is disposed.
		RELiteController ctrller = new RELiteController(parent, SWT.NONE, reContext);	
		ctrller.openRecordEditor();	
		Logger.getLogger(getClass()).debug("open RELite with recordId:" + reContext.getCurrentRecord().getRecordId());
		// A new record starts with id 0, because newRecord passes 0, and if it still has id 0 here
		// the result is -1. If the record's id is 57 when the editor closes, 57 is returned.
		if(reContext.getCurrentRecord().getRecordId() != 0)
			return reContext.getCurrentRecord().getRecordId();			
		else
			return -1;	
	}
	
	/**
	 * Follows the same checks and flow as openRELite. For a new item record ('i', mode 0) it also
	 * copies BIBID, the listed fixed fields and the VOLUME non-MARC field from the given record,
	 * so record must not be null in that case. In other modes record is not read.
	 */
	public int openRELiteWithData(char recType, int recId, RecordIdList recIdList, int operationMode, LMRecord record){
		//re-set locale
				this.messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController", new Locale(Config.getLanguage(), Config.getCountry()));
				//check cross branch access, when going to call RecordEditorLite with normal window
				if (!RecLockHandleForRE.canAccessAcrossBranch(operationMode, recId, recType)) {
					Messenger.error(parent, messages.getString("Error"), RecLockHandleForRE.msgNoPermission104);
					return -1;
				}
				//check record lock
				else if (!RecLockHandleForRE.isRecordCanOpen(operationMode, recId, recType)) {
					Messenger.error(parent, messages.getString("Error"), messages.getString("msgBoxRecordIsLocked"));
					return -1;
				}
				
				REContext reContext  = REContextPreparation.prepareREContextForEditor(parent, recType, recId, recIdList, operationMode);
				if(reContext == null)//canceled of when prepare context
					return -1;
		
				//if new item
				if (operationMode == 0 && recType == 'i') {
					//copy BIBID from the given record when the REContext has been created
					String bibIdThatAttachTo = "" + record.getFixedField().getValue("BIBID");
					reContext.getCurrentRecord().getFixedField().setValue("BIBID", "" + bibIdThatAttachTo);
					
					String stat = "" +record.getFixedField().getValue("ITEM_STATUS");
					reContext.getCurrentRecord().getFixedField().setValue("ITEM_STATUS", stat);
					
					String numRenew = "" +record.getFixedField().getValue("NUM_RENEW");
					reContext.getCurrentRecord().getFixedField().setValue("NUM_RENEW", numRenew);
					
					String intUse = "" +record.getFixedField().getValue("INTL_USE");
					reContext.getCurrentRecord().getFixedField().setValue("INTL_USE", intUse);
					
					String numPhoto = "" +record.getFixedField().getValue("NUM_PHOTO");
					reContext.getCurrentRecord().getFixedField().setValue("NUM_PHOTO", numPhoto);
					
					String ytdChkout = "" +record.getFixedField().getValue("YTDCHKOUT");
					reContext.getCurrentRecord().getFixedField().setValue("YTDCHKOUT", ytdChkout);
					
					String ytdRenew = "" +record.getFixedField().getValue("YTDRENEW");
					reContext.getCurrentRecord().getFixedField().setValue("YTDRENEW", ytdRenew);
										
					String totChkout = "" +record.getFixedField().getValue("TOT_CHKOUT");
					reContext.getCurrentRecord().getFixedField().setValue("TOT_CHKOUT", totChkout);
					
					String totRenew = "" +record.getFixedField().getValue("TOT_RENEW");
					reContext.getCurrentRecord().getFixedField().setValue("TOT_RENEW", totRenew);
					

					//copy volume
					String voldNo = record.getVarNonMARCField().getValue("VOLUME");
					// VOLUME is copied exactly as returned, without the string concatenation used
					// for the fixed fields above.
					reContext.getCurrentRecord().getVarNonMARCField().setValue("VOLUME", voldNo);

		        }
		
				
				// The controller is created only after the copied values are in the context, so
				// the editor shows them when it opens.
				RELiteController ctrller = new RELiteController(parent, SWT.NONE, reContext);	
				ctrller.openRecordEditor();	
				Logger.getLogger(getClass()).debug("open RELite with recordId:" + reContext.getCurrentRecord().getRecordId());
				if(reContext.getCurrentRecord().getRecordId() != 0)
					return reContext.getCurrentRecord().getRecordId();			
				else
					return -1;	
	}
	
	/**
	 * Ids below 1 are refused with -1 before any dialog opens. Mode -1 is passed on to the access
	 * check, the lock check and the context preparation, which decide how a copy is opened.
	 */
	public int copyRecord(char recType, int recIdToCopy){
		if(recIdToCopy < 1)
			return -1;
		else
			return openRELite(recType, recIdToCopy, null, -1);
	}
	
	/**
	 * @param record must has at lease record id and record type
	 * @deprecated it does not set record id list, then no previous/next button
	 */
	@Deprecated
	public int openRELite(LMRecord record, int mode){
		//re-set locale
		this.messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController", new Locale(Config.getLanguage(), Config.getCountry()));
		
		// This path prepares the context straight from the given record and mode, with no
		// cross-branch or lock check before it.
		REContext reContext  = REContextPreparation.prepareREContextForEditor(parent, record, mode);
		if(reContext == null)//to check null from prepareREContext()
			return -1;

		RELiteController ctrller = new RELiteController(parent, SWT.NONE, reContext);	
		ctrller.openRecordEditor();	
		Logger.getLogger(getClass()).debug("open RELite with recordId:" + reContext.getCurrentRecord().getRecordId());
		if(reContext.getCurrentRecord().getRecordId() != 0)
			return reContext.getCurrentRecord().getRecordId();			
		else
			return -1;	
	}
	
	/**
	 * @return integer is record Id or -1 if not saved
	 */
	public int newRecord(char recType){
		// Id 0 with mode 0 opens a new record, and no RecordIdList is given.
		return openRELite(recType, 0, null, 0);
	}
	
	/**
	 * Works like newRecord, but a new item's BIBID is set to bibIdThatAttachTo, so 120 becomes the
	 * text "120". For other record types the value is not written.
	 */
	public int newAttachedRecord(char recType, int bibIdThatAttachTo){
		return openRELite(recType, 0, null, 0, bibIdThatAttachTo );
	}

	/**
	 * Ids below 1 return -1 without opening the editor; mode 2 is used for viewing.
	 */
	public int viewRecord(char recType, int recId, RecordIdList recIdList){
		if(recId < 1)
			return -1;
		else
			return openRELite(recType, recId, recIdList, 2);
	}
	
	/**
	 * Mode 1 is the mode RELiteController treats as edit: after a save, it offers to open the next
	 * id in recIdList.
	 */
	public int editRecord(char recType, int recId, RecordIdList recIdList){
		if(recId < 1)
			return -1;
		else
			return openRELite(recType, recId, recIdList, 1);
	}	
	
}
