package com.lm.common.db;

import com.lm.common.config.Config;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class to encapsulate generic times needed during connection
 *
 */
public abstract class DbParam {
    /**
     * Connection settings are kept only so initiateConnnection() can rebuild the connection after
     * a failure or a reconnect.
     */
    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * canRetry() refuses once numRetry exceeds this, so callers passing 0, 1, 2, 3 get a retry and
     * 4 stops. That is at most 4 retries, or 5 attempts in all.
     */
    private static final int MAX_CONNECTION_RETRY = 3;
    /**
     * Milliseconds for Thread.sleep, so each headless retry pauses about one second.
     */
    private static final int WAIT_BETWEEN_RETRY = 1000;

    protected int transaction = Connection.TRANSACTION_READ_COMMITTED;
    /**
     * Connection object
     */
    protected Connection conn = null;

    /**
     * Statement
     */
    protected Statement stmt = null;

    /**
     * The one and only callable statement
     */
    protected CallableStatement cstmt_share = null;

    protected boolean isReturnResults = false;
    protected boolean executeLog = true;

    /**
     * Vector use to hold unseen statement from ResultSet
     */
    protected static List<Statement> listToBeReleased = new Vector<>();

    /**
     * Constructor with minimum parameter needed for creating connection
     *
     * @param driver DB driver class
     * @param url DB URL
     * @param user Login ID
     * @param password Login password
     */
    public DbParam(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Tell is whether a retry can be done
     *
     * @param e SQL Exception
     * @param numRetry Number of retry done
     * @return true: Can retry false: Cannot retry
     */
    private boolean retryDBAction(SQLException e, int numRetry) {
        return false;
    }

    /**
     * Tell is whether a retry can be done
     *
     * @param e SQL Exception
     * @param numRetry Number of retry done
     * @return true: Can retry false: Cannot retry
     */
    protected boolean canRetry(SQLException e, int numRetry) {
        // In debug mode nothing is retried, so the first database error reaches the caller.
        if (Config.isDebug()) {
            return false;
        }
        boolean retVal = true;
        // numRetry counts retries already done, not attempts.
        if (numRetry > MAX_CONNECTION_RETRY) {
            retVal = false;
        }
        // With a GUI the decision goes to retryDBAction() and there is no pause. Without one the
        // pause below happens even when the limit is already reached.
        if (Config.isHasGUI()) {
            if (!retryDBAction(e, numRetry)) {
                retVal = false;
            }
        } else {
            //Sleep for a while and try again
            try {
                Thread.sleep(WAIT_BETWEEN_RETRY);
            } catch (InterruptedException ie) {
                // An interrupt only shortens the pause; the retry decision computed above still
                // stands.
                ie.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return retVal;
    }

    /**
     * Create connection and a persistence
     *
     * @return true: OK false:Error
     */
    public boolean initiateConnnection() {
        boolean retValue = false;
        int numRetry = 0;
        // Any existing connection is closed first so a reconnect does not leave it open. A failed
        // close is only logged, because the old connection may already be dead.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                Logger.getLogger(this.getClass()).warn("Cannot close old connection, it might be stale", e);
            }
        }
        // Loops until a connection is made. SQL errors leave the loop once canRetry() refuses.
        do {
            try {
                Class.forName(driver);
                Properties prop = new Properties();
                prop.setProperty("user", user);
                prop.setProperty("password", password);
                // The caller type is sent to the driver as a connection property along with the
                // credentials.
                prop.setProperty("clientProgramName", Config.getCallerTypeDesc());
                conn = DriverManager.getConnection(url, prop);
                // Autocommit is off, so nothing written through this connection is kept until
                // commit() runs.
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                conn.setAutoCommit(false);
                // The shared Statement belongs to this connection and is recreated on every
                // reconnect.
                stmt = conn.createStatement();
                retValue = true;
            } catch (ClassNotFoundException e) {
                Logger.getLogger(this.getClass()).error(
                        new StringBuilder("Cannot find JDBC driver:").append(driver).toString(), e);
                return retValue;
            } catch (SQLException e) {
                Logger.getLogger(this.getClass()).error("Cannot initiate database connection", e);
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException ce) {
                        Logger.getLogger(this.getClass()).warn("Cannot close failed connection", ce);
                    }
                }
                // Post-increment: the first failure asks canRetry() with 0.
                if (!canRetry(e, numRetry++)) {
                    return retValue;
                }
            }
        } while (!retValue);
        return retValue;
    }

    /**
     * Set transaction save point
     *
     * @return Save point
     */
    public Savepoint setSavePoint() throws SQLException {
        // Returns null instead of throwing when there is no connection. rollback(null) then rolls
        // back the whole transaction, not a partial one.
        Savepoint sp = null;
        try {
            if (conn == null) {
                Logger.getLogger(this.getClass()).error("Null connection");
                return null;
            }
            sp = conn.setSavepoint();
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).error("Cannot set savepoint", e);
            throw e;
        }
        return sp;
    }

    /**
     * @return the connection object
     */
    public Connection getConnection() {
        return conn;
    }

    /**
     * Perform commit operation
     *
     * @return true: OK false: Error
     */
    public boolean commit() throws SQLException {
        // Retries the commit under canRetry(). When retries run out, the last SQLException is
        // rethrown.
        boolean retry = true;
        int numRetry = 0;
        while (retry) {
            try {
                conn.commit();
                retry = false;
                // Queued statements are closed only after a successful commit; after a failed
                // commit they stay queued.
                releaseSPStatement();
                return true;
            } catch (SQLException e) {
                Logger.getLogger(this.getClass()).error("Cannot commit transaction", e);
                if (!canRetry(e, numRetry++)) {
                    throw e;
                }
            }
        }
        return false;
    }

    /**
     * Rollback to the specific save point if any. This method will retry some
     * time if there is an error in rolling back to the save point, after the
     * number of retries is reached, this method will exit normally without
     * throwing exception, but it won't guarantee the transaction is rolled back
     * or not
     *
     * @param savePoint The save point to roll back to, or null for the whole
     * transaction
     */
    public void rollback(Savepoint savePoint) {
        // Unlike commit(), a rollback that keeps failing is only logged, and the method returns
        // normally.
        boolean retry = true;
        int numRetry = 0;
        while (retry) {
            try {
                if (savePoint == null) {
                    conn.rollback();
                } else {
                    conn.rollback(savePoint);
                }
                // A rollback also ends the transaction, so the statements queued for it are closed
                // here.
                releaseSPStatement();
                retry = false;
            } catch (SQLException e) {
                Logger.getLogger(this.getClass()).error("Cannot rollback transaction to savepoint", e);
                if (!canRetry(e, numRetry++)) {
                    retry = false;
                }
            }
        }
    }

    /**
     * Rollback the transaction
     */
    public void rollback() {
        rollback(null);
    }

    /**
     * Close the connection
     */
    public void close() {
        if (conn == null) {
            return;
        }
        try {
            // Pending work is committed, not rolled back, before the connection is closed.
            try {
                commit();
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).error("Cannot close the connection", e);
        }
    }

    /**
     * @deprecated Don't use one single statement for all DB operations.
     */
    @Deprecated
    public abstract boolean getMoreResults();

    /**
     *
     * @param rs The ResultSet handler
     * @return true: Has more, false: Has no more
     */
    public abstract boolean hasMoreResult(ResultSet rs);

    /**
     * @deprecated Don't use one single statement for all DB operations.
     */
    @Deprecated
    public abstract ResultSet getNextResultSet() throws SQLException;

    /**
     * Retrieve next result set from an already opened result set
     *
     * @param first The previous ResultSet
     * @return The next ResultSet
     */
    public abstract ResultSet getNextResultSet(ResultSet first) throws SQLException;

    /**
     * Retrieve record from the database
     *
     * @param sql DB statement use to retrieve the records
     * @return Open ResultSet
     */
    public abstract ResultSet retrieveResultSet(String sql) throws SQLException;

    /**
     * Add, update, delete record from DB
     *
     * @param sql SQL statement
     * @return Number of updated rows, -1 means error
     */
    public abstract int updateRecord(String sql) throws SQLException;

    /**
     * Executes a stored procedure and return the results it produces.
     *
     * @param SPname The store procedure name and parameters needed. Parameters
     * are enclosed in curly brackets and separated by commas. Ex:
     * {AudioVideoJournal,1289,2}
     * @param reportParm Parameters will be returned from the SP. Expecting only
     * one return parameter. The result will be stored in the first cell of this
     * object PreparedStatement object. Note, these output parameters are used
     * only for debug purposes. Callers should only depend on the result
     * ResultSet returned by this function to process.
     * @return ResultSet Results from the stored procedure.
     */
    public abstract ResultSet getSPResult(String SPname, List<Object> reportParm, List<Object> inParm) throws SQLException;

    /**
     * Executes a stored procedure and return the results it produces.
     *
     * @param reportParm Parameters will be returned from the SP. Expecting only
     * one return parameter. The result will be stored in the first cell of this
     * object PreparedStatement object. Note, these output parameters are used
     * only for debug purposes. Callers should only depend on the result
     * ResultSet returned by this function to process.
     * @return ResultSet Results from the stored procedure.
     */
    public abstract ResultSet getSPResult(String SPname, List<Object> reportParm) throws SQLException;

    /**
     * Executes a stored procedure and return the results it produces.
     *
     * @param SPname The store procedure name and parameters needed. Parameters
     * are enclosed in curly brackets and separated by commas. Ex:
     * {AudioVideoJournal,1289,2}
     * @return ResultSet Results from the stored procedure.
     */
    public abstract ResultSet getSPResult(String SPname) throws SQLException;

    public abstract ResultSet getSPResultOutput(String SPname, List<Object> reportParm) throws SQLException;

    /**
     * Executes a stored procedure and return the results it produces
     *
     * @param spName The store procedure name
     * @param inParams Input parameters
     * @param outParams Output parameters
     * @return The number of resultset could be retrieved
     */
    public abstract int executeSP(String spName, List<Object> inParams, List<Object> outParams) throws SQLException;

    /**
     * Executes a stored procedure and return the results it produces without
     * specific the return parameters
     *
     * @param spName The store procedure name
     * @param inParams Input parameters
     * @return The number of resultset could be retrieved
     */
    public abstract int executeSP(String spName, List<Object> inParams) throws SQLException;

    /**
     * Executes a stored procedure which doesn't require any input parameters
     * and return the results it produces without specific the return parameters
     *
     * @param spName The store procedure name
     * @return The number of resultset could be retrieved
     */
    public abstract int executeSP(String spName) throws SQLException;

    /**
     * Cancel the current statement
     */
    @Deprecated
    public abstract void cancelStatement();

    /**
     * Cancel the current callable statement
     *
     * @throws java.sql.SQLException
     */
    public abstract void cancelCallable() throws SQLException;

    /**
     * Return a PreparedStatement
     *
     * @param sql SQL statement
     * @return The prepared statement
     * @throws java.sql.SQLException
     */
    public abstract PreparedStatement prepareStatement(String sql) throws SQLException;

    /**
     * For debug purpose only
     */
    @Deprecated
    public abstract boolean isReturnResult();

    /**
     * Release the statement behind the given ResultSet
     */
    public abstract boolean releaseStatement(ResultSet rs);

    /**
     * Release all open statements
     */
    public abstract void releaseAllStatement();

    /**
     * Closes every queued statement and ignores close errors so one bad statement cannot block the
     * rest. The list is then emptied.
     */
    private void releaseSPStatement() {
        for (int i = 0; i < listToBeReleased.size(); i++) {
            try {
                listToBeReleased.get(i).close();
            } catch (SQLException e) {
            }
        }
        listToBeReleased.clear();
    }

    public boolean isExecuteLog() {
        return executeLog;
    }

    /**
     * For debug series only. By default executeLog = true, it means each
     * statement execute will have a query logged
     *
     * @param executeLog
     */
    public void setExecuteLog(boolean executeLog) {
        this.executeLog = executeLog;
    }
}
