/*
 * Callbacks the listener calls once per daemon request: true makes it reply "y", false "n".
 */
package com.lm.common.daemon.client;

public interface IRequestHandler {
	public boolean changeConfig(long lastChange, int changeType);
	public boolean setRegisterTimestamp(long timestamp);
}
