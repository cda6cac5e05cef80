/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron status request (23).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.Language;

import java.util.Date;

public class PatronStatusRequest extends Message {

    public PatronStatusRequest() {
        super("23",
                fixed("language", Language.class, 3, "000"),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, true),
                var("AD", "patronPassword", TEXT, true));
    }

    public Language getLanguage() {
        return (Language) get("language");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public String getPatronPassword() {
        return text("patronPassword");
    }
}
