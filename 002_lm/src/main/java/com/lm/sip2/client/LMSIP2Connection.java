/*
 * A SocketConnection whose constructor sets host, port, both timeouts, retry count and retry wait
 * in one step.
 */
package com.lm.sip2.client;

import com.ceridwen.circulation.SIP.transport.SocketConnection;

public class LMSIP2Connection extends SocketConnection {

	public LMSIP2Connection(String host, int port, int conn_timeout, int idle_timeout, int retryNum, int retryWait) {
		setHost(host);
		setPort(port);
		setConnectionTimeout(conn_timeout);
		setIdleTimeout(idle_timeout);
		setRetryAttempts(retryNum);
		setRetryWait(retryWait);
	}
}
