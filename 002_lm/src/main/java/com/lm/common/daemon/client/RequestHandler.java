package com.lm.common.daemon.client;

import com.lm.ControlCenter;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.common.recordmetadata.MetadataRefresher;

import org.eclipse.swt.widgets.Shell;

public class RequestHandler implements IRequestHandler {

  /**
   * Handle the change received by the daemon.
   * 
   * @param lastChange
   * 	Timestamp of the last change.
   * @param changeType
   * 	Type of change that occurred.
   * @return
   * 	True if the change could be handled.
   */
  public boolean changeConfig(long lastChange, int changeType) {
    // Known codes are 0 to 9. Codes 2 and 9 refresh nothing but still record their timestamp; any
    // other code returns false and records nothing.
    switch(changeType) {
    /* update CircItemStatus */
    case 0:
      // refresh the circulation item status:
      if (!MetadataRefresher.refresh()) {
	// A failed refresh only shows an error; the timestamp below is still recorded.
	Shell shell = new Shell();
	Messenger.error(shell, "common.daemon", 
	"SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
	shell.dispose();
      }
      break;
    /* update LoanRule */
    case 1:
      CircSession.refreshLoanRule();
      break;
    /* nothing to refresh */
    case 2:
      break;
    /* update Calendar */
    case 3:
      CircSession.refreshCalendar();
      break;
    /* update Patron class */
    case 4:
      CircSession.refreshPatronClass();
      break;
    /* update Items class */
    case 5:
      CircSession.refreshItemClass();
      break;
    /* update Branches and locations*/
    case 6:
      BranchAndLocation.refresh();
      // The return branch is refreshed after branches and locations so it sees the reloaded data.
      CircSession.refreshReturnBranch();
      break;
    /* update Circulation notices*/
    case 7:
      CircSession.refreshCircNotice();
      break;
    /* update Accesspoints*/
    case 8:
      AccesspointOperator.reload();
      break;
    /* nothing to refresh */
    case 9:
      break;
    default:
      return false;
    }
    // Stores the change time per change type so the same change is known as handled.
    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(changeType, lastChange);
    return true;
  }

  /**
   * Set the timestamp of the register command.
   * 
   * @param timestamp
   * 	The register timestamp.
   */
  public boolean setRegisterTimestamp(long timestamp) {
    ControlCenter.getDaemonTimestamps().setRegisterTimestamp(timestamp);
    return true;
  }

}
