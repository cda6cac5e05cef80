/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. BlockPatron request (01); LM reads none of its fields.
 */
package com.ceridwen.circulation.SIP.messages;

public class BlockPatron extends Message {

    public BlockPatron() {
        super("01");
    }
}
