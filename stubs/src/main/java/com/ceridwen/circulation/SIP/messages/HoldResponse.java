/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Hold response (16); LM sends it empty.
 */
package com.ceridwen.circulation.SIP.messages;

public class HoldResponse extends Message {

    public HoldResponse() {
        super("16",
                fixed("ok", ONE_ZERO, 1),
                fixed("available", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true));
    }
}
