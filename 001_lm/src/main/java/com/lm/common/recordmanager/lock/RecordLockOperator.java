/*
 * Manages record locks stored as rows of the RECLOCK table in the configured schema. Rows are
 * keyed by ID and REC_TYPE and tagged with the current staff id, login time, client IP and a
 * LOCK_STATE of 'r' or 'w'. lockRecordRead and lockRecordWrite query for an existing row and then
 * insert one, committing only when exactly one row was inserted. unlockRecord deletes the caller's
 * row, and clearPreviouslyLocked deletes every row for the current staff and IP. Each method
 * catches SQLException and logs it with the failing SQL; methods that return a value then return
 * their not-locked or failure value.
 */
package com.lm.common.recordmanager.lock;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.Crypto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class RecordLockOperator
{
    /**
     * Shared by all methods; each result set is handed back through releaseStatement in a finally
     * block.
     */
    private static DbParam db = DbConfig.getInstance();

    /**
     * IS_NOT_LOCK, LOCK_FAIL and UNLOCK_FAIL all equal -1, while LOCK_SUCCESS and UNLOCK_SUCCESS
     * both equal 0, so these codes cannot be told apart by value.
     */
    public static int IS_NOT_LOCK = -1;

    public static int LOCK_SUCCESS = 0;

    public static int LOCK_FAIL = -1;

    public static int UNLOCK_SUCCESS = 0;

    public static int UNLOCK_FAIL = -1;

    /**
     * Returns the STAFF column of the first lock row for the id and type, or IS_NOT_LOCK (-1) when
     * no row exists or the query fails.
     */
    public static int getStaffLockRecord(int id, char recType)
    {
        ResultSet rs = null;
        String sql = "SELECT \"STAFF\" FROM " + Config.getSchema() + ".RECLOCK WHERE \"ID\"=" + id + " AND \"REC_TYPE\"=" + "'"
                + recType + "'";

        try
        {
            rs = db.retrieveResultSet(sql);
            if (rs.next())
            {
                int staffID = rs.getInt("STAFF");
                return staffID;
            }
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
        } finally
        {
            db.releaseStatement(rs);
        }

        return IS_NOT_LOCK;
    }

    /**
     * True if any lock row, read or write, exists for the id and type; false when there is no row
     * or on SQLException.
     */
    public static boolean isRecordLock(int id, char recType)
    {
        ResultSet rs = null;
        String sql = "SELECT \"ID\" FROM " + Config.getSchema() + ".RECLOCK WHERE \"ID\"=" + id + " AND \"REC_TYPE\"=" + "'"
                + recType + "'";
        try
        {
            rs = db.retrieveResultSet(sql);

            if (rs.next())
            {
                return true;
            }
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
        } finally
        {
            db.releaseStatement(rs);
        }

        return false;
    }

    /**
     * Fails if the row found is a write lock or already belongs to this session (same staff id,
     * login time and client IP). Otherwise it inserts an 'r' row, which also happens when another
     * session holds a read lock. It succeeds only if exactly one row was inserted and committed.
     * Only the first matching row is inspected.
     */
    public static boolean lockRecordRead(int id, char recType)
    {
        ResultSet rs = null;
        String sql = "SELECT \"STAFF\",\"LOGIN\",\"IP\",\"LOCK_STATE\" FROM " + Config.getSchema() + ".RECLOCK WHERE " + " \"ID\"="
                + id + " AND \"REC_TYPE\"=" + "'" + recType + "'";
        try
        {
            rs = db.retrieveResultSet(sql);

            boolean hasLock = rs.next();

            // columns can only be read when a lock row exists
            char lockState = hasLock ? rs.getString("LOCK_STATE").charAt(0) : ' ';
            int staffId = hasLock ? rs.getInt("STAFF") : -1;
            Timestamp login = hasLock ? rs.getTimestamp("LOGIN") : null;
            String ip = hasLock ? rs.getString("IP") : null;

            // Released before the INSERT is issued; the finally block releases it again on every
            // exit path.
            db.releaseStatement(rs);

            // locked already for writing
            if (hasLock && lockState == 'w')
            {
                return false;
            } else
            {
                if (hasLock && staffId == LmSession.getCurrentStaff().getStaffId() && login.equals(LmSession.getCurrentStaff().getLoginTime())
                        && ip.equals(Config.getClientIp()))
                {
                    return false;
                } else
                {
                    // have not been locked yet
                    sql = "INSERT INTO " + Config.getSchema() + ".RECLOCK (\"STAFF\",\"LOGIN\",\"IP\",\"REC_TYPE\",\"ID\",\"LOCK_STATE\") VALUES(" + LmSession.getCurrentStaff().getStaffId()
                            + ",'" + LmSession.getCurrentStaff().getLoginTime() + "','" + Config.getClientIp() + "','" + recType + "','" + id + "','r')";
                    int updateStatus = db.updateRecord(sql);
                    if (updateStatus != 1)
                    {
                        return false;
                    }
                    db.commit();
                }
            }
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
            return false;
        } finally
        {
            db.releaseStatement(rs);
        }

        return true;
    }

    /**
     * Stricter than lockRecordRead: any existing row for the id and type makes it return false,
     * including the caller's own read lock. Otherwise a 'w' row is inserted and committed.
     */
    public static boolean lockRecordWrite(int id, char recType)
    {
        String sql = "SELECT \"STAFF\",\"LOGIN\",\"IP\",\"REC_TYPE\",\"ID\",\"LOCK_STATE\" FROM " + Config.getSchema() + ".RECLOCK WHERE " + " \"ID\"=" + id
                + " AND \"REC_TYPE\"=" + "'" + recType + "'";
        ResultSet rs = null;
        try
        {
            rs = db.retrieveResultSet(sql);

            boolean result1 = rs.next();
            db.releaseStatement(rs);

            if (result1)
            {
                return false;
            } else
            {
                sql = "INSERT INTO " + Config.getSchema() + ".RECLOCK (\"STAFF\",\"LOGIN\",\"IP\",\"REC_TYPE\",\"ID\",\"LOCK_STATE\") VALUES(" + LmSession.getCurrentStaff().getStaffId()
                        + ",'" + LmSession.getCurrentStaff().getLoginTime() + "','" + Config.getClientIp() + "','" + recType + "','" + id
                        + "','w')";
                if (db.updateRecord(sql) != 1)
                {
                    return false;
                }
                db.commit();
            }
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
            return false;
        } finally
        {
            db.releaseStatement(rs);
        }

        return true;
    }

    /**
     * A row counts only if it matches id, type, current staff id and client IP. Login time and
     * lock state are not compared, so read and write locks are removed alike. If the DELETE
     * affects any count other than one, false is returned and commit is not called.
     */
    public static boolean unlockRecord(int id, char recType)
    {
        String sql = "SELECT \"ID\" FROM " + Config.getSchema() + ".RECLOCK WHERE "
                + "\"ID\"=" + id + " AND \"STAFF\"=" + LmSession.getCurrentStaff().getStaffId() + " AND "
                + "\"IP\"=" + "'" + Config.getClientIp() + "' AND \"REC_TYPE\"=" + "'" + recType + "'";
        ResultSet rs = null;

        try
        {
            rs = db.retrieveResultSet(sql);
            if (!rs.next())
                return false;
            sql = "DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE " + "\"ID\"=" + id + " AND "
                    + "\"STAFF\"=" + LmSession.getCurrentStaff().getStaffId() + " AND \"IP\"=" + "'" + Config.getClientIp()
                    + "' AND \"REC_TYPE\"=" + "'" + recType + "'";

            if (db.updateRecord(sql) != 1)
                return false;
            db.commit();
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
            return false;
        } finally
        {
            db.releaseStatement(rs);
        }
        return true;
    }

    /**
     * Runs for the current staff; with staff id -1 nothing is queried. Each matching row is logged
     * as lock state, record type and id, for example "(r) b42", before all of them are deleted in
     * one statement and committed. The IP filter uses Crypto.codeIP applied to the client address
     * bytes.
     */
    public static void clearPreviouslyLocked()
    {
        int staffId = LmSession.getCurrentStaff().getStaffId();
        String ip = Crypto.codeIP(Config.getClientIp().getAddress());
        if (staffId == -1)
        {
            return;
        }

        String sql = "SELECT ID,REC_TYPE,LOCK_STATE FROM " + Config.getSchema() + ".RECLOCK WHERE " + "STAFF = "
                + staffId + " AND " + "IP = '" + ip + "'";

        ResultSet rs = null;
        try
        {
            rs = db.retrieveResultSet(sql);
            while (rs.next())
            {
                Logger.getLogger(RecordLockOperator.class).info("Locked record (" + rs.getString("LOCK_STATE").charAt(0) + ") "
                        + rs.getString("REC_TYPE").charAt(0) + rs.getInt("ID"));
            }
            db.releaseStatement(rs);

            // The delete's row count is not checked, so zero matching rows still reaches the
            // commit.
            sql = "DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE " + "STAFF = " + staffId + " AND " + "IP = '" + ip + "'";
            db.updateRecord(sql);
            db.commit();
        } catch (SQLException e)
        {
            Logger.getLogger(RecordLockOperator.class).error("Exception occurs : " + sql, e);
        } finally
        {
            db.releaseStatement(rs);
        }
    }
}
