/*
 * Deletes or merges patron records after checking staff permission, branch access and record
 * locks, and shows each refusal in a message box whose text comes from a resource bundle.
 * deletePatron asks a database function whether the patron may be removed and, with the user's
 * consent, clears the patron's reservations first. It then deletes the record and logs the
 * deletion in revision history. mergePatron runs the lock checks with user-facing warnings and
 * then hands the work to MergePatron.mergePatronBase.
 */
package com.lm.circulation.patronmanagement;

import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Patron Management Logic.
 */
public class PatronManagementLogic {
	
	/**
	 * Result codes of CIRPTMGT.VALIDPTN_DELETE as checked in deletePatron; any other value lets
	 * the deletion go ahead.
	 */
	public static final int ERROR_OWE				= -1;
	public static final int ERROR_CURRENTCHECKOUT	= -2;
	public static final int ERROR_CURRENTRESERVATION= -3;

	/* Bundle of messages. */
	private ResourceBundle messages = 
    ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang", 
                             Config.getLocale());
	
	/**
	 * Created once per instance and used to log each successful deletion.
	 */
	private HistoryOperator history;
	
	public PatronManagementLogic()
	{
		history = new HistoryOperator();
	}

	/**
	 * Perform deleting a patron with the patron ID.<br>
	 * 
	 * <p><b>Warning:</b> You are responsible for refresh screen.</p>
	 * 
	 * 
	 * @param ptnID The patron ID.
	 * @param shell Parent <code>Shell</code> for <code>Message</code>.
	 * @return <code>true</code> if the patron record was deleted, otherwise <code>false</code>.
	 *  
	 */
	
	public boolean deletePatron(int ptnID, Shell shell) {
		// Without permission 128, the method returns false without showing any message.
		if( false == LmSession.hasPermission( 128 ) ) {
			return false;
		}
		DbParam db = DbConfig.getInstance();
//	 check 104
		if (!RecLockHandleForRE.canAccessAcrossBranch(1, ptnID, 'p')) {
			Messenger.error(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), RecLockHandleForRE.msgNoPermission104);
			return false; 
		}
//	 check isLock
		if (!RecLockHandleForRE.isRecordCanOpen(1, ptnID, 'p')) {
			Messenger.error(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), messages.getString("PatronManagementLogic.PatronRecordIsLocked"));
			return false;				
		}					
//	 valid delete
		int valid = 0;		
        ResultSet rs = null;
		try {
			// valid stays 0 when the function returns no row, and 0 lets the deletion proceed.
			rs = db.retrieveResultSet("VALUES CIRPTMGT.VALIDPTN_DELETE(" +ptnID+ ")");
			if (rs.next()) valid = rs.getInt(1);
		} catch (SQLException e) {
			String msg = "SQLException on PatronManagementLogic.deletePatron() on call stored function " +
			"CIRPTMGT.VALIDPTN_DELETE() on DB";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), 
					messages.getString("PatronManagementLogic.SQLException"));
			return false;
		} finally {
            db.releaseStatement(rs);
		}
		if (valid == ERROR_OWE) {
			Messenger.warn(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), 
					messages.getString("PatronManagementLogic.OwedHasValue"));
			return false;
		}
		else if (valid == ERROR_CURRENTCHECKOUT) {
			Messenger.warn(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), 
					messages.getString("PatronManagementLogic.RemainCheckedOut"));
			return false;
		}
		else if (valid == ERROR_CURRENTRESERVATION) {
			// Outstanding reservations do not block the deletion if the user answers yes, because
			// they are removed first. Any other answer keeps the patron.
			int ans = Messenger.ask(shell, messages.getString("PatronManagementLogic.Ask"), 
					messages.getString("PatronManagementLogic.RemainReserved"));
			if (ans != SWT.YES) return false;
			ReserveWorkflow workflow = new ReserveWorkflow();
			boolean success = true;
	          // Lists each reserved record once per level. Item-level reservations give the ITEMID
	          // and all others the BIBID, and GROUP BY removes duplicates so removeReservation
	          // runs once per pair.
	          String sql = "WITH t1 AS (SELECT RQ.LEVEL, CASE WHEN RQ.LEVEL='i' THEN RE.ITEMID ELSE " +
	          "RE.BIBID END RECORDID from " + Config.getSchema() + ".RESERVEQ RQ " +
    		  "JOIN "+Config.getSchema() + ".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID " +
    		  "WHERE PTNID = "+ptnID+")"+
    		  "SELECT LEVEL,RECORDID FROM t1 " +
    		  "GROUP BY LEVEL,RECORDID";
	          try {
	        	  rs = db. retrieveResultSet(sql);
	        	  // Stops at the first removal that returns 0, and the patron is then not deleted.
	        	  while (success && rs.next()) {
	        		   char level = rs.getString("LEVEL").charAt(0);
	        		   int recordid = rs.getInt("RECORDID");
						if(workflow.removeReservation(level, recordid, ptnID, 's', ERROR_CURRENTRESERVATION) == 0)
	        				success = false;
	        	  }
	          } catch (SQLException e) {
	        	  success = false;
	        	  Logger.getLogger(getClass()).error("An error occur.", e);
	          } finally {
	        	  db.releaseStatement(rs);
	          }
	          if (!success)
	              {
				Messenger.error(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), 
						messages.getString("PatronManagementLogic.ErrorOnClearReserveQ"));
	        	  return false;
	          }
		}
//	 write delete record
		int res = RecordOperator.deleteRecord(ptnID, 'p', false).getStatus();
		if (res == 1) {
    		// Create history
            history.insertRevisionHistory('p', ptnID, 
            		LmSession.getCurrentStaff().getStaffId(), 
                    'd', 0, true);			
			return true; //return delete success
		} 
		else {
			Messenger.error(shell, messages.getString("PatronManagementLogic.CannotDeleteTitle"), 
					messages.getString("PatronManagementLogic.DeleteError"));
			return false; //return delete error
		}
	}
	
	/**
	 * Merge a patron with a patron.
	 * 
	 * @param ptnID1 The first patron ID.
	 * @param ptnID2 The second patron ID.
	 * @param shell Parent <code>Shell</code> for <code>Message</code>.
	 * @return Return <code>true</code> if the operation is success otherwise return <code>false</code>
	 * 
	 */
	
	public boolean mergePatron(int ptnID1, int ptnID2, Shell shell) {
		// Without permission 350, the merge is refused with no message.
		if( false == LmSession.hasPermission( 350 ) ) {
			return false;
		}
		// These checks explain the refusal to the user. mergePatronBase checks the locks again,
		// and if a lock appears between the two checks it only prints a stack trace and returns
		// -1.
		if (RecordLockOperator.isRecordLock(ptnID1, 'p')) {
//			ptnID1 is lock
			Messenger.warn(shell, messages.getString("PatronManagementLogic.Locked"), 
					messages.getString("PatronManagementLogic.MsgBoxPrimaryRecLocked1") + ptnID1 + 
					messages.getString("PatronManagementLogic.MsgBoxPrimaryRecLocked2") + 
					RecordLockOperator.getStaffLockRecord(ptnID1, 'p'));
				return false;
		}
		if (RecordLockOperator.isRecordLock(ptnID2, 'p')) {
//			ptnID2 is lock
			Messenger.warn(shell, messages.getString("PatronManagementLogic.Locked"), 
					messages.getString("PatronManagementLogic.MsgBoxSecondaryRecLocked1") + ptnID2 + 
					messages.getString("PatronManagementLogic.MsgBoxSecondaryRecLocked2") +
					RecordLockOperator.getStaffLockRecord(ptnID2, 'p'));
			return false;
		}
		// Returns true only for status 1, so a cancelled dialog and every failure both give false.
		int status = MergePatron.mergePatronBase(shell, ptnID1, ptnID2);
		if (status == 1) return true;
		return false;
	}
	
}
