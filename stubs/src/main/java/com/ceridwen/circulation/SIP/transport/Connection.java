/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. A link from the SC (self-check) side to an ACS: open it, send a
 * request and get the decoded response, close it.
 */
package com.ceridwen.circulation.SIP.transport;

import com.ceridwen.circulation.SIP.messages.InvalidChecksumException;
import com.ceridwen.circulation.SIP.messages.Message;

import java.io.IOException;

public abstract class Connection {

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    /**
     * Sends the request and returns the response. Throws IOException when the link fails, times
     * out or the answer is not a SIP2 message, InvalidChecksumException when the response still
     * fails its checksum after the allowed resend requests.
     */
    public abstract Message send(Message request) throws IOException, InvalidChecksumException;
}
