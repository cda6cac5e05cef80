/*
 * Provides a static front for one shared IntSession, so the program works on a single issue list
 * at a time. loadNewSession first runs a status update for the check-in and loads the session only
 * if that update succeeds. Callers then add, undo and redo revisions, and saveRevision writes the
 * difference between revision 0 and the current record to the database. The locale and year offset
 * chosen during loading are read from here.
 */
package com.lm.serials.common;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.operator.IssueListOperator;

import java.sql.SQLException;
import java.util.Locale;

import org.apache.log4j.Logger;

public class IssueListSession
{
    private static IntSession session = new IntSession(10);

    /**
     * A successful load returns 1, and the error codes are negative powers of two; loadNewSession
     * returns either COMPLETE_LOAD or ERROR_ISSUECOPY.
     */
    public static final int COMPLETE_LOAD = 1;
    public static final int ERROR_RECLOCK = -1;
    public static final int ERROR_CHECKIN = -2;
    public static final int ERROR_ISSUE = -4;
    public static final int ERROR_ISSUECOPY = -8;
    public static final int ERROR_BOUNDISSUE = -16;

    private IssueListSession()
    {
    }

    public static int loadNewSession(int checkinId,char unit_type)
    {
    	if (ModelDbConnector.updateIssueCopyStatus(checkinId))
    		return session.loadObjects(checkinId,unit_type);
    	else return ERROR_ISSUECOPY;
    }

   

    public static boolean undoRevision()
    {
        return session.undoRevision();
    }

    public static boolean redoRevision()
    {
        return session.redoRevision();
    }

    public static boolean remainsUndo()
    {
        return session.remainsUndo();
    }

    public static boolean remainsRedo()
    {
        return session.remainsRedo();
    }

    public static void addRevision(int flag)
    {
        session.addRevision(flag);
    }

    /**
     * Passes revision 0 and the current record to the operator; any result other than 1 rolls back
     * and returns false. The session marks the revision saved only after the commit succeeds, so a
     * failed commit leaves the session state unchanged.
     */
    public static boolean saveRevision()
    {
        DbParam db = DbConfig.getInstance();

        IssueListOperator issueListOperator = new IssueListOperator(db);

        IssueListRecord newRecord = IssueListSession.getIssueListRecord();
        IssueListRecord oldRecord = session.getBaseRevision();

        // 1 = save completed
        if (issueListOperator.save(oldRecord, newRecord) != 1)
        {
            db.rollback();
            return false;
        }
        try
        {
            db.commit();
        } catch (SQLException e)
        {
            Logger.getLogger(IssueListSession.class).error("Cannot complete save IssueListSession", e);
            return false;
        }

        session.saveRevision();
        return true;
    }

    public static int removeLastRevision()
    {
        return session.removeLastRevision();
    }

    /**
     * Returns null when the session has no current object, for example before any load.
     */
    public static IssueListRecord getIssueListRecord()
    {
        Object object = session.getCurrentObject();
        if (object != null)
        {
            return (IssueListRecord) object;
        } else
        {
            return null;
        }

    }

    public static boolean isDirty()
    {
        return session.isDirty();
    }

    public static Locale getSessionLocale() {
		return session.locale;
	}
    
    public static int addToUSYear()
	{
		return session.addToUSYear;
	}
}
