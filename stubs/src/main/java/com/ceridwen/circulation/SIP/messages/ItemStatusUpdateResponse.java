/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Item status update response (20); LM sends it empty.
 */
package com.ceridwen.circulation.SIP.messages;

public class ItemStatusUpdateResponse extends Message {

    public ItemStatusUpdateResponse() {
        super("20",
                fixed("itemPropertiesOk", ONE_ZERO, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AB", "itemIdentifier", TEXT, true));
    }
}
