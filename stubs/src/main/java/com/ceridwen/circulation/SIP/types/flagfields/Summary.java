/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron information summary: 10 positions (0 hold items, 1 overdue, 2 charged,
 * 3 fine, 4 recall, 5 unavailable holds), blank when not set.
 */
package com.ceridwen.circulation.SIP.types.flagfields;

public class Summary extends FlagField {

    public Summary() {
        super(10, ' ');
    }
}
