/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. End patron session (35).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class EndPatronSession extends Message {

    public EndPatronSession() {
        super("35",
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, false),
                var("AD", "patronPassword", TEXT, false));
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setPatronPassword(String value) {
        set("patronPassword", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
