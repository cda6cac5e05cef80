/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron status: 14 positions (0 charge privileges denied ... 13 too many
 * items billed), blank when not set.
 */
package com.ceridwen.circulation.SIP.types.flagfields;

public class PatronStatus extends FlagField {

    public PatronStatus() {
        super(14, ' ');
    }
}
