/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. ACS supported messages: 16 positions (0 patron status ... 15 renew all),
 * 'N' when not set.
 */
package com.ceridwen.circulation.SIP.types.flagfields;

public class SupportedMessages extends FlagField {

    public SupportedMessages() {
        super(16, 'N');
    }
}
