/*
 * Request handler that only prints each notice and always returns true, so the listener answers
 * "y" to every well-formed request.
 */
package com.lm.common.daemon.client;

public class EmptyRequestHandler implements IRequestHandler {
	public boolean changeConfig(long lastChange, int changeType) {
  		System.out.println("client:change notice with last change timestamp = " + lastChange + ": changeType = " + changeType);
  		return true;
	}
	public boolean setRegisterTimestamp(long timestamp) {
  		System.out.println("client:receiving timestamp = " + timestamp);
  		return true;
	}
}
