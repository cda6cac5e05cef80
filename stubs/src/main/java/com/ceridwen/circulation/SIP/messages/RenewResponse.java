/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Renew response (30); LM sends it empty.
 */
package com.ceridwen.circulation.SIP.messages;

public class RenewResponse extends Message {

    public RenewResponse() {
        super("30",
                fixed("ok", ONE_ZERO, 1),
                fixed("renewalOk", YN, 1),
                fixed("magneticMedia", YNU, 1),
                fixed("desensitize", YNU, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AJ", "titleIdentifier", TEXT, true),
                var("AH", "dueDate", TEXT, true));
    }
}
