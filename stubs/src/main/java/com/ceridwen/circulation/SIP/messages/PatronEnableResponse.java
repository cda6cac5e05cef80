/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron enable response (26); LM sends it empty.
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.flagfields.PatronStatus;

public class PatronEnableResponse extends Message {

    public PatronEnableResponse() {
        super("26",
                fixed("patronStatus", PatronStatus.class, 14, null),
                fixed("language", Language.class, 3, "000"),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AE", "personalName", TEXT, true));
    }
}
