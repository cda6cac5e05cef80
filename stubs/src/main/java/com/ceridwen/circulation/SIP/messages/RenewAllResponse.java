/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Renew all response (66); LM sends it empty.
 */
package com.ceridwen.circulation.SIP.messages;

public class RenewAllResponse extends Message {

    public RenewAllResponse() {
        super("66",
                fixed("ok", ONE_ZERO, 1),
                fixed("renewedCount", NUM, 4),
                fixed("unrenewedCount", NUM, 4),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true));
    }
}
