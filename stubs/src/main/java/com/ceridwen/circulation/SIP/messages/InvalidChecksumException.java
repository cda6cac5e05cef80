/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Thrown when a received message's AZ checksum does not match.
 */
package com.ceridwen.circulation.SIP.messages;

public class InvalidChecksumException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidChecksumException(String message, String expected) {
        super("SIP2 checksum error (expected " + expected + "): " + message);
    }
}
