/*
 * Keeps one shared DbParam, created lazily from the Config settings and replaced when its
 * connection stops answering. getInstance may return null when creation fails.
 */
package com.lm.common.db;

import com.lm.common.config.Config;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public final class DbConfig
{

    private static DbParam dbparam = null;

    private DbConfig()
    {
    }

    public static DbParam getInstance()
    {
        // A null here covers both the first call and an earlier failed creation, so every call
        // retries creation until DBMSFinder returns an instance.
        if( dbparam == null )
        {
            dbparam = DBMSFinder.getDBMSManager(Config.getDbDatabase(), Config.getDbDrivers(), Config.getDbName(), Config.getDbUser(), Config.getDbPassword());
        }
        else
        {
            try
            {
                // isValid waits at most 2 seconds. A closed or unresponsive connection gives
                // false, and the instance is then rebuilt.
                if( !dbparam.conn.isValid(2) )
                {
                    Logger.getLogger(DbConfig.class).warn("Current DB instance is not valid, create new instance.");
                    try
                    {
                        dbparam.conn.close();
                    }
                    catch( SQLException closeEx )
                    {
                        Logger.getLogger(DbConfig.class).warn("Could not close invalid DB connection.", closeEx);
                    }
                    dbparam = DBMSFinder.getDBMSManager(Config.getDbDatabase(), Config.getDbDrivers(), Config.getDbName(), Config.getDbUser(), Config.getDbPassword());
                }
            }
            catch( SQLException e )
            {
                // If the validity check itself throws, the error is only logged and the existing
                // instance is returned unchanged.
                Logger.getLogger(DbConfig.class).error("SQLException", e);
            }
        }

        return dbparam;
    }

}
