/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. End session response (36).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class EndSessionResponse extends Message {

    public EndSessionResponse() {
        super("36",
                fixed("endSession", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AF", "screenMessage", TEXT, false));
    }

    public void setEndSession(boolean value) {
        set("endSession", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
