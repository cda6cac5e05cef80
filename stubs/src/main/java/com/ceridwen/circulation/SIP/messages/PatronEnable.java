/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. PatronEnable request (25); LM reads none of its fields.
 */
package com.ceridwen.circulation.SIP.messages;

public class PatronEnable extends Message {

    public PatronEnable() {
        super("25");
    }
}
