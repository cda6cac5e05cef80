/*
 * Merges two authority records ('a') into the primary one and deletes the other. mergeRecord lets
 * the user pick the secondary in a record finder, loads both records, refuses a deleted secondary,
 * a locked record or the same id twice, and asks for confirmation. mergeAuthbase then reloads and
 * rechecks both, lets the user choose data fields through mergeTag, saves the merged record over
 * the primary, deletes the secondary and writes revision history for both. Only mergeRecord
 * commits, and only when mergeAuthbase returns 1; any other result rolls back. mergeImport does no
 * work and returns 0.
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
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.lock.RecordLockOperator;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MergeAuth extends ARecordCombination {

	/**
	 * Owner of the warning, confirmation and error boxes.
	 */
	private Shell parent;
	/**
	 * Created once per instance and used for both revision history entries.
	 */
	private HistoryOperator history = null;
	
	
	public MergeAuth(Shell parent) {
		this.parent = parent;
		history = new HistoryOperator();
	}
	
	/**
	 * Returns 1 when every step succeeded, else -1. Each failure is thrown inside the try and
	 * caught below, so the caller receives only -1 and does the final rollback. Nothing here
	 * commits.
	 */
	private int mergeAuthbase(int authIDPrimary, int authIDSecondary){
		try {
			if (authIDPrimary == authIDSecondary) {
				throw new Exception("[MERGE ERROR]>duplicate auth id");
			}

			/* LOAD PRIMARY & SECENDARY RECORDS */
			LMRecord authPrimary = LMRecordFactory.createLMRecord('a');
			authPrimary.setRecordId(authIDPrimary);
			// A load result of -1 is treated as failure.
			if (RecordOperator.loadRecord(authPrimary) == -1) {
				throw new Exception("[MERGE ERROR]>load primary auth");
			}

			LMRecord authSecondary = LMRecordFactory.createLMRecord('a');
			authSecondary.setRecordId(authIDSecondary);
			if (RecordOperator.loadRecord(authSecondary) == -1) {
				throw new Exception("[MERGE ERROR]>load secondaty");
			}
			
			/* CHECK STATES */
			// Check deleted
			if (authPrimary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")) {
				throw new Exception("[MERGE ERROR]>authPrimary is deleted");
			}

			if (authSecondary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d")) {
				throw new Exception("[MERGE ERROR]>authSecondary is deleted");
			}
			
			// Check locked
			if (RecordLockOperator.isRecordLock(authPrimary.getRecordId(), 'a'))
				throw new Exception("auth primary "
						+ authPrimary.getRecordId() + " is locked by user id = "
						+ RecordLockOperator.getStaffLockRecord(authPrimary.getRecordId(), 'a'));

			if (RecordLockOperator.isRecordLock(authSecondary.getRecordId(), 'a'))
				throw new Exception("auth secondary "
						+ authSecondary.getRecordId() + " is locked by user id = "
						+ RecordLockOperator.getStaffLockRecord(authSecondary.getRecordId(), 'a'));
			
			/* MERGE/ UPDATE */
			//normal select marc field to merge with null swaplistshell
			LMRecord authPrimaryMerged = mergeTag(null, authPrimary, authSecondary);
			// mergeTag returns null when the field selection is cancelled or a record has no MARC
			// data. The resulting -1 makes mergeRecord roll back and report the generic error.
			if (authPrimaryMerged == null)
				return -1;
			// The loaded primary is passed along with the merged record, which keeps the primary's
			// id, fixed fields and non-MARC fields and holds only the chosen data fields.
			SaveReport mergedReport =  RecordOperator.saveRecord(authPrimary, authPrimaryMerged, false, HeadingChangeOperator.CHANGE_FROM_EDIT);	
			if (mergedReport.getStatus() == -1) {
				DbConfig.getInstance().rollback();
				throw new Exception("[MERGE ERROR]>update primary auth");
			}
			
			// The secondary is deleted only after the merged primary was saved. A failing delete
			// rolls back the save as well, because no commit has happened yet.
			if(RecordOperator.deleteRecord(authSecondary.getRecordId(), 'a', false).getStatus() == -1) {
				DbConfig.getInstance().rollback();
				throw new Exception("[MERGE ERROR]>delete secondary auth");
			}

			/* RECORD HISTORY */
			if (history.insertRevisionHistory('a', authPrimary.getRecordId(), 
					LmSession.getCurrentStaff().getStaffId(), 'e', authSecondary.getRecordId(), false) < 0) {
				// A negative result from the 'e' entry on the primary, which names the secondary's
				// id, fails the merge. Unlike a failed save or delete, this failure triggers no
				// rollback here, so it falls to the caller.
				throw new Exception("[MERGE ERROR]>insert history auth primary");
			}
			
			// The secondary gets an 'm' entry that points back to the primary's id.
			if (history.insertRevisionHistory('a', authSecondary.getRecordId(),
					LmSession.getCurrentStaff().getStaffId(), 'm', authPrimary.getRecordId(), false) < 0) {
				throw new Exception("[MERGE ERROR]>insert history auth secondaty");
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	/**
	 * Returns 1 after a committed merge and 0 when the finder is closed with no selection. Any
	 * warning, refusal, cancel or error returns -1.
	 */
	@Override
	public int mergeRecord(int primaryId) {
		try {
			/* FIND PRIMARY & SECENDARY RECORDS */
			Shell finderShell = new Shell();
			int authIDSecondary;
			try {
				RecordFinderDialog dlg = new RecordFinderDialog(finderShell, SWT.NONE,
						'b', "com/lm/common/recordmanager/recordeditor/summary/gs_config.xml");
				dlg.setRecordType('a');
				authIDSecondary = dlg.open();
			} finally {
				finderShell.dispose();
			}

			// A result of -1 from the finder means nothing was chosen, and it is reported as 0.
			if(authIDSecondary == -1){
				Logger.getLogger(getClass()).info("cancel operation");
				return 0;
			}
			
			LMRecord authPrimary = LMRecordFactory.createLMRecord('a');
			authPrimary.setRecordId(primaryId);
			if (RecordOperator.loadRecord(authPrimary) == -1) {
				throw new Exception("Can't load auth primary record");
			}

			LMRecord authSecondary = LMRecordFactory.createLMRecord('a');
			authSecondary.setRecordId(authIDSecondary);
			if (RecordOperator.loadRecord(authSecondary) == -1) {
				throw new Exception("Can't load auth secondary record");
			}

			/* CHECK STATES */
			// Check deleted
			if (authSecondary.getFixedField().getValue("REC_STATE")
					.equalsIgnoreCase("d")) {
				// Only the secondary's deleted state is checked before confirmation; the primary's
				// state is checked in mergeAuthbase.
				Messenger.warn(parent,
						messages.getString("MSGWarning"),
						messages.getString("MSGErrorMergeRecordDeleted"));
				return -1;
			}

			// Check locked
			if (RecordLockOperator.isRecordLock(authPrimary.getRecordId(),
					'a')) {
				Messenger.warn(parent,
						messages.getString("MSGWarning"),
						messages.getString("MSGWarningLocked"));
				return -1;
			}

			if (RecordLockOperator.isRecordLock(authSecondary.getRecordId(),
					'a')) {
				Messenger.warn(parent,
						messages.getString("MSGWarning"),
						messages.getString("MSGWarningLocked"));
				return -1;
			}
			// Check duplicate id
			if (primaryId == authIDSecondary) {
				// Picking the primary itself in the finder is caught here, after both loads and
				// both lock checks.
				Messenger.warn(
						parent,
						messages.getString("MSGWarning"),
						messages.getString("MSGErrorMergeRecordDup"));
				return -1;
			}

			/* CONFIRMATION */

			int flag = Messenger
					.ask(parent,
							messages.getString("TitleMergeRecord"),
							messages.getString("MSGMergeRecord_1")
									+ " "
									+ authIDSecondary
									+ messages.getString("MSGMergeRecord_2")
									+ " " + primaryId
									+ messages.getString("MSGMergeRecord_3"));
			// Any answer other than YES aborts before anything is written.
			if (flag != SWT.YES) {
				return -1;
			}
			
			/* MERGE AND DELETE */
			try {				
				// This is the only commit. A result other than 1 rolls back and throws, and the
				// outer catch reports that with the generic MSGError message.
				if (mergeAuthbase(primaryId, authIDSecondary) == 1) {
					DbConfig.getInstance().commit();
				} else {
					DbConfig.getInstance().rollback();
					throw new Exception();
				}

			} catch (SQLException e) {
				// Only an SQLException from the commit or rollback lands here; other exceptions go
				// to the outer catch.
				String errorMsg = messages.getString("MSGErrorSQL");
				Logger.getLogger(MergeAuth.class).error(errorMsg, e);
				Messenger.error(parent, errorMsg);
				return -1;
			}

			Messenger.info(parent, messages.getString("TitleComplete"), messages.getString("MSGMergeComplete"));

			return 1;
		} catch (Exception e) {
			String errorMsg = messages.getString("MSGError");
			Logger.getLogger(MergeAuth.class).error(errorMsg, e);
			Messenger.error(parent, errorMsg);
			return -1;
		}
	}

	@Override
	public int mergeImport(LMRecord importRecord) {
		// Returns 0 without reading importRecord.
		return 0;
	}

}
