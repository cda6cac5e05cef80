/*
 * Ends the current database transaction by committing or rolling back through the parameters from
 * DbConfig. An SQLException is logged and turned into a false result instead of being thrown.
 */
package com.lm.circulation.common.impl;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * This class to wrapper commit and rollback operator.
 * 
 */
public class DatabaseCommit {

    public DatabaseCommit() {
    }

    /**
     * The function use for
     * commit or rollback
     */
    public static boolean finish(boolean doCommit, boolean showDialog) {
        try {
            DbParam dbParam = DbConfig.getInstance();
            if (doCommit) {
                dbParam.commit();
            } else {
                dbParam.rollback();
            }
        } catch (SQLException e) {
            //Send message to user

            Logger.getLogger(DatabaseCommit.class).error("Error on commit or rollback.", e);

            // Only a failed commit with showDialog set opens the SWT error box; a failed rollback
            // is only logged. Display.getCurrent returns null off the UI thread, so callers that
            // may show the dialog must run on that thread.
            if (doCommit && showDialog == true) {
                Messenger.error(Display.getCurrent().getActiveShell(),
                        CommonMessage.getString("Title.Error"),
                        CommonMessage.getString("UnexpectedSQLException"));

            }
            return false;
        }
        return true;
    }
}
