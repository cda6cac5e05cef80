/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Checkout (11).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class CheckOut extends Message {

    public CheckOut() {
        super("11",
                fixed("SCRenewalPolicy", YN, 1),
                fixed("noBlock", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                fixed("nbDueDate", DATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, true));
    }

    public String getItemIdentifier() {
        return text("itemIdentifier");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public String getTerminalPassword() {
        return text("terminalPassword");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setItemIdentifier(String value) {
        set("itemIdentifier", value);
    }

    public void setNbDueDate(Date value) {
        set("nbDueDate", value);
    }

    public void setNoBlock(boolean value) {
        set("noBlock", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setSCRenewalPolicy(Boolean value) {
        set("SCRenewalPolicy", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
