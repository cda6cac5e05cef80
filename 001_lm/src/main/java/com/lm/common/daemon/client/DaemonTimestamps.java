/*
 * Keeps a client's registration time and one last-update time per change type, indexed by the
 * Services change-type codes.
 */
package com.lm.common.daemon.client;

import com.lm.common.daemon.rmi.Services;

public class DaemonTimestamps {

    private long[] updateTimestamps = null;

    private long registerTimestamp;

    public DaemonTimestamps(long registerTimestamp) {
        // Every slot starts at the registration time. Until a change is recorded, each type reads
        // as updated when the client registered.
        updateTimestamps = new long[Services.NUMCHANGETYPE];
        for (int i = 0; i < Services.NUMCHANGETYPE; i++) {
            updateTimestamps[i] = registerTimestamp;
        }
        this.registerTimestamp = registerTimestamp;
    }

    public long getRegisterTimestamp() {
        return registerTimestamp;
    }

    /**
     * type must lie in 0..NUMCHANGETYPE-1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public long getUpdateTimestamp(int type) {
        return updateTimestamps[type];
    }

    public void setRegisterTimestamp(long timestamp) {
        registerTimestamp = timestamp;
    }

    public void setUpdateTimestamp(int type, long lastChange) {
        updateTimestamps[type] = lastChange;
    }
}
