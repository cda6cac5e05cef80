/*
 * Merges two bibliographic records into one, either chosen interactively or supplied by an import.
 * mergeRecord lets the user pick the second record, checks delete state and locks, asks for
 * confirmation, then calls mergeBibbase, which reloads both records and hands them to
 * mergeBibRecord. mergeBibRecord merges the tags, moves attached item records from the secondary
 * bib to the primary with mergeBibItem, saves the primary, deletes the secondary and writes a
 * merge history entry. Only mergeRecord commits or rolls back the database transaction;
 * mergeImport runs the same steps without moving items or deleting anything.
 */
package com.lm.common.recordmanager.recordeditor.marcmerge;

import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.generalsearch.util.recordfinder.RecordFinderDialog;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.lock.RecordLockOperator;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MergeBib extends ARecordCombination 
{
		
	/**
	 * Owner shell for every warning, question and error dialog; null when built with the
	 * no-argument constructor.
	 */
	private Shell parent = null;
	/**
	 * Writes the revision history entries for the merged bib and for each item record whose BIBID
	 * is moved.
	 */
	private HistoryOperator history = null;
			
	/**
	 * 
	 * Constructor.
	 * 
	 */
	public MergeBib() {
		this(null);
	}
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param parent Parent component
	 */
	public MergeBib(Shell parent) {
		this.parent = parent;	
		this.history = new HistoryOperator();
	}
	
	/**
	 * Reloads both bibs by id so the merge works on the stored state rather than on copies the
	 * caller loaded earlier, then runs the edit-mode merge; returns 1 on success and -1 on
	 * failure, as mergeBibRecord does.
	 */
	private int mergeBibbase(int bibIDPrimary, int bibIDSecondary){
		
		if (bibIDPrimary == bibIDSecondary){
			 Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>duplicate bib id");
		}
					
		LMRecord bibPrimary = LMRecordFactory.createLMRecord('b');
		bibPrimary.setRecordId(bibIDPrimary);
		if (RecordOperator.loadRecord(bibPrimary) == -1){
			 Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>load primary bib");			
		}		
		LMRecord bibSecondary = LMRecordFactory.createLMRecord('b');
		bibSecondary.setRecordId(bibIDSecondary);
		if (RecordOperator.loadRecord(bibSecondary) == -1){
			 Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>load secondaty");			
		}
		
		// Passing false selects the edit path, so items are moved and the secondary bib is
		// deleted.
		return mergeBibRecord(bibPrimary, bibSecondary, false);
	}
	
	/**
	 * Returns 1 when every step succeeds and -1 as soon as one fails; steps already written are
	 * left for the caller to commit or roll back.
	 */
	private int mergeBibRecord(LMRecord bibPrimary, LMRecord bibSecondary, boolean fromImport) {	

		if (bibPrimary == null || bibSecondary == null){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>duplicate bib id");
			return -1;
		}
		// Both REC_STATE checks are case-insensitive, so "d" and "D" both mark a deleted record
		// and stop the merge before anything is written.
		if (bibPrimary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>bibPrimary is deleted");
			return -1;
		}
		if (bibSecondary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>bibSecondary is deleted");
			return -1;
		}
		// Lock checks come before any write, so a record held by another staff member is never
		// changed by the merge.
		if (RecordLockOperator.isRecordLock(bibPrimary.getRecordId(), 'b')){
			Logger.getLogger(MergeBib.class).error("bib primary " + bibPrimary.getRecordId() + " is locked by user id = " +
					RecordLockOperator.getStaffLockRecord(bibPrimary.getRecordId(), 'b'));
			return -1;
		}
		if (RecordLockOperator.isRecordLock(bibSecondary.getRecordId(), 'b')){
			Logger.getLogger(MergeBib.class).error("bib primary " + bibSecondary.getRecordId() + " is locked by user id = " +
					RecordLockOperator.getStaffLockRecord(bibSecondary.getRecordId(), 'b'));
			return -1;
		}
		
		// The combined tags are built before the first database change, so a failure here leaves
		// both records untouched.
		LMRecord bibPrimaryMerged = mergeTag(null, bibPrimary, bibSecondary);		
		if (bibPrimaryMerged == null){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]> Cannot prepare merged tag");
			return -1;
		}

		// On import the secondary has the same id as the primary, so it has no separate items to
		// move.
		if (!fromImport && mergeBibItem(bibPrimary, bibSecondary) == -1){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]> merge bib item");
			return -1;
		}
		
		// Records whether the resulting heading changes come from an edit or from an import.
		char headingChangeFrom = HeadingChangeOperator.CHANGE_FROM_EDIT;
		if (fromImport){
			headingChangeFrom = HeadingChangeOperator.CHANGE_FROM_IMPORT;
		}
		
		// The primary is saved with its loaded state as the old value and the merged record as the
		// new one.
		if (RecordOperator.saveRecord(bibPrimary, bibPrimaryMerged,false, headingChangeFrom).getStatus() == -1){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>update primary bib");			
			return -1;
		}
		
		// Skipped on import because the secondary carries the primary's id, and deleting it would
		// remove the record that was just saved.
		if (!fromImport && RecordOperator.deleteRecord(bibSecondary.getRecordId(),
				'b', false).getStatus() == -1){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>delete secondary bib");			
			return -1;	
		}		
			
		// The 'm' entry is filed under the secondary id and points to the primary id, which links
		// the removed record to the one that absorbed it.
		if (history.insertRevisionHistory('b',
				bibSecondary.getRecordId(),
				LmSession.getCurrentStaff().getStaffId(),
				'm', bibPrimary.getRecordId(), false)<0){
			Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>insert history bib secondaty");
			return -1;			
		}

		return 1;
	}
	
	/**
	 * Returns 1 after a committed merge and -1 on cancel, on any warning or on failure; each
	 * outcome except cancel is shown to the user.
	 */
	@Override
	public int mergeRecord(int primaryId) {
		try
		{
			// The finder dialog gets its own shell, which is disposed in the finally block even
			// when open throws.
			Shell dlgShell = new Shell();
			RecordFinderDialog dlg = new RecordFinderDialog(dlgShell, SWT.NONE, 'b', "com/lm/common/recordmanager/recordeditor/summary/gs_config.xml");
			dlg.setRecordType('b');
			int secondaryBibId;
			try {
				secondaryBibId = dlg.open();
			} finally {
				dlgShell.dispose();
			}
			
			// A result of -1 from the dialog means the user closed it without choosing a record.
			if(secondaryBibId == -1){
				System.out.println("cancel operation");
				return -1;
			}
					
			// load primary
			LMRecord bibPrimary = LMRecordFactory.createLMRecord('b');
			bibPrimary.setRecordId(primaryId);		
			if (RecordOperator.loadRecord(bibPrimary) == -1){
				throw new Exception("Can't load bib primary record");					
			}				
			//load secondary
			LMRecord bibSecondary = LMRecordFactory.createLMRecord('b');
			bibSecondary.setRecordId(secondaryBibId);
			if (RecordOperator.loadRecord(bibSecondary) == -1){
				throw new Exception("Can't load bib secondary record");							
			}
			
			// Only the secondary's delete state is checked here; a deleted primary is caught later
			// in mergeBibRecord and reported as an incomplete merge.
			if (bibSecondary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")){
				Messenger.warn(parent, messages.getString("MSGWarning"), messages.getString("MSGErrorMergeRecordDeleted"));
				return -1;
			}
			
			if (RecordLockOperator.isRecordLock(bibPrimary.getRecordId(), 'b')){
				Messenger.warn(parent, messages.getString("MSGWarning"), messages.getString("MSGWarningLocked"));
				return -1;
			}
			
			if (RecordLockOperator.isRecordLock(bibSecondary.getRecordId(), 'b')){
				Messenger.warn(parent, messages.getString("MSGWarning"), messages.getString("MSGWarningLocked"));
				return -1;
			}
			
			// Locked items of the secondary are caught here, before the confirmation, so the user
			// gets a specific warning instead of a failed merge.
			List<LMRecord> attachItemSecondaryList = RecordOperator.loadAttachedRecord(bibSecondary.getRecordId(), 'i');
			
			if (attachItemSecondaryList == null){
				throw new Exception("Can't load attached records for check lock");
			}else{
				for (int i = 0; i < attachItemSecondaryList.size(); i++){
					LMRecord attachItemSecondary = attachItemSecondaryList.get(i);
					if (RecordLockOperator.isRecordLock(attachItemSecondary.getRecordId(), 'i')){
						Messenger.warn(parent, messages.getString("MSGWarning"), messages.getString("MSGWarningAttachItemLocked"));
						return -1;
					}					
				}			
			}
			
			// Merging a record into itself is refused once all other checks have passed.
			if (primaryId == secondaryBibId){
				Messenger.warn(parent, messages.getString("MSGWarning"), messages.getString("MSGErrorMergeRecordDup"));
				return -1;	
			}else{
				int status = Messenger.ask(parent, messages.getString("TitleMergeRecord"), messages.getString("MSGMergeRecord_1")+" "+secondaryBibId+messages.getString("MSGMergeRecord_2")+" "+primaryId+messages.getString("MSGMergeRecord_3"));
				if(status == SWT.YES) {						
					try
					{																				
						// The records loaded above serve only for the checks; mergeBibbase loads
						// both again by id.
						if (mergeBibbase(primaryId, secondaryBibId) == 1){	
							// Commit happens only when every step returned success, so the save,
							// delete, item moves and history entries take effect together.
							DbConfig.getInstance().commit();
							Messenger.info(parent, messages.getString("TitleComplete"), messages.getString("MSGMergeComplete"));
							return 1;
						}else{
							// Any failure rolls back the item moves, save and delete already
							// issued in this transaction.
							DbConfig.getInstance().rollback();
							Messenger.error(parent, messages.getString("MSGWarning"), messages.getString("MSGMergeInComplete"));
							return -1;
						}
					}
					catch(SQLException e)
					{
						// Database errors get their own log message and dialog, separate from the
						// generic error handled by the outer catch.
						Logger.getLogger(MergeBib.class).error(messages.getString("MSGErrorSQL"), e);	
						Messenger.error(parent, messages.getString("MSGWarning"), messages.getString("MSGErrorSQL"));
						return -1;
					}							
				}else{
					return -1;
				}				
			}
		}
		catch(Exception e)
		{
			// Catches load failures thrown above and any other runtime error, reported as a
			// generic error without commit or rollback.
			Logger.getLogger(MergeBib.class).error(messages.getString("MSGError"), e);
			Messenger.error(parent, messages.getString("MSGWarning"), messages.getString("MSGError"));
			return -1;
		}
	}	
	
	/**
	 * Moves every item of the secondary bib to the primary and returns 1, or -1 on the first
	 * failure, after printing the stack trace.
	 */
	private int mergeBibItem(LMRecord bibPrimary, LMRecord bibSecondary) {
		try
		{					
			
			if (bibPrimary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")){
				throw new Exception("[MERGE ERROR]>primary bib record is deleted");							
			}else{
				if (bibSecondary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")){
					throw new Exception("[MERGE ERROR]>secondary bib record is deleted");							
				}								
			}
			
			List<LMRecord> attachItemPrimaryList = RecordOperator.loadAttachedRecord(bibPrimary.getRecordId(), 'i');
			List<LMRecord> attachItemSecondaryList = RecordOperator.loadAttachedRecord(bibSecondary.getRecordId(), 'i');						
			if (attachItemPrimaryList == null || attachItemSecondaryList == null){
				throw new Exception("[MERGE ERROR]>load attached records");							
			}else{								
				// New copy numbers continue after the primary's highest one: primary copies 1 and
				// 3 give maxCopy 3, so moved items get 4, then 5. A COPY_NUM that is not a number
				// throws and ends the move with -1.
				int maxCopy = 0;
				for (int i = 0; i < attachItemPrimaryList.size(); i++){
					LMRecord attRec = attachItemPrimaryList.get(i);
					String copyNum = attRec.getFixedField().getValue("COPY_NUM");
					maxCopy = Math.max(maxCopy, Integer.parseInt(copyNum));
				}								
				
				for (int i = 0; i < attachItemSecondaryList.size(); i++){
					LMRecord attachItemSecondary = attachItemSecondaryList.get(i);
					
					if (RecordLockOperator.isRecordLock(attachItemSecondary.getRecordId(), 'i')){
						throw new Exception("item record " + attachItemSecondary.getRecordId() + " is locked by user id = " +
								RecordLockOperator.getStaffLockRecord(attachItemSecondary.getRecordId(), 'i'));
					}
					
					// The item is detached from the secondary even when the primary already holds
					// it, so afterwards it is attached to the primary alone.
					if (RecordOperator.detachRecord(bibSecondary.getRecordId(), 'i', attachItemSecondary.getRecordId())==-1){
						throw new Exception("[MERGE ERROR]>detach item records");
					}					
					
					// Items that are already attached to the primary are neither attached again
					// nor renumbered.
					boolean found = false;
					for (int j = 0; j < attachItemPrimaryList.size(); j++){
						LMRecord attachItemPrimary = attachItemPrimaryList.get(j);
						if (attachItemSecondary.getRecordId() == attachItemPrimary.getRecordId()){
							found = true;
							break;
						}
					}
					
					if (!found){
						
						if (RecordOperator.attachRecord(bibPrimary.getRecordId(), 'i', attachItemSecondary.getRecordId())==-1){
							throw new Exception("[MERGE ERROR]>attach item records");
						}
						// Only items whose BIBID names the secondary bib are rewritten; other
						// items are attached without a change to their fixed fields.
						if (attachItemSecondary.getFixedField().getValue("BIBID").trim().equals(bibSecondary.getRecordId()+"")){
							LMRecord newItemRecord = LMRecordFactory.createLMRecord('i');
							newItemRecord.setRecordId(attachItemSecondary.getRecordId());
							
							if (RecordOperator.loadRecord(newItemRecord) == -1){
								throw new Exception("[MERGE ERROR]>reload item");							
							}
							
							// The item is reloaded and edited as a fresh record so the save can
							// compare it with the loaded attachItemSecondary.
							newItemRecord.getFixedField().setValue("BIBID", bibPrimary.getRecordId()+"");
							
							if (attachItemSecondary.getFixedField().getValue("BIBID").trim().equals(bibPrimary.getRecordId()+"")){
								int bibcount = Integer.parseInt(attachItemSecondary.getFixedField().getValue("BIB_COUNT"));
								newItemRecord.getFixedField().setValue("BIB_COUNT", (bibcount-1)+"");
							}else{
								// Each rewritten item takes the next free copy number under the
								// primary, incrementing maxCopy.
								newItemRecord.getFixedField().setValue("COPY_NUM", String.valueOf(++maxCopy));								
							}							
							
							// Saved as an edit, whatever mode the bib merge itself is running in.
							if (RecordOperator.saveRecord(attachItemSecondary, newItemRecord, false, HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus() == -1){
								throw new Exception("[MERGE ERROR]>update item (main bib)");							
							}
							
							// 'e' with target 0 logs the item as edited, unlike the 'm' entry
							// written for the bib.
							if (history.insertRevisionHistory('i',
									attachItemSecondary.getRecordId(),
									LmSession.getCurrentStaff().getStaffId(),
									'e', 0, false)<0){
								throw new Exception("[MERGE ERROR]>insert history (update item (main bib))");							
							}
						}
					}
		        }
			}
			return 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
			
	@Override
	public int mergeImport(LMRecord importRecord) {
		
		LMRecord bibSecondary = importRecord;
		
		// Record id 0 counts as no record, since the id is needed to find the stored record to
		// merge into.
		if (bibSecondary == null || bibSecondary.getRecordId() == 0){
			 Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>no record for merge by import");			
			 return -1;
		}
		
		LMRecord bibPrimary = LMRecordFactory.createLMRecord('b');
		// The stored record with the import's own id becomes the primary, and the imported record
		// is merged into it as the secondary.
		bibPrimary.setRecordId(bibSecondary.getRecordId());
		if (RecordOperator.loadRecord(bibPrimary) == -1){
			 Logger.getLogger(MergeBib.class).error("[MERGE ERROR]>load system bib");			
		}
		
		// Passing true skips moving items and deleting the secondary, and flags heading changes as
		// coming from an import.
		return mergeBibRecord(bibPrimary, bibSecondary, true);
	}

}
