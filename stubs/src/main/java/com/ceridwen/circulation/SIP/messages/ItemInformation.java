/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Item information (17).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class ItemInformation extends Message {

    public ItemInformation() {
        super("17",
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, false));
    }

    public String getItemIdentifier() {
        return text("itemIdentifier");
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setItemIdentifier(String value) {
        set("itemIdentifier", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
