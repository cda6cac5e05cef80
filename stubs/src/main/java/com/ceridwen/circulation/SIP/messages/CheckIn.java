/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Checkin (09).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class CheckIn extends Message {

    public CheckIn() {
        super("09",
                fixed("noBlock", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                fixed("returnDate", DATE, 18),
                var("AP", "currentLocation", TEXT, true),
                var("AO", "institutionId", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, true));
    }

    public String getItemIdentifier() {
        return text("itemIdentifier");
    }

    public Date getReturnDate() {
        return (Date) get("returnDate");
    }

    public String getTerminalPassword() {
        return text("terminalPassword");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public void setCurrentLocation(String value) {
        set("currentLocation", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setItemIdentifier(String value) {
        set("itemIdentifier", value);
    }

    public void setNoBlock(boolean value) {
        set("noBlock", value);
    }

    public void setReturnDate(Date value) {
        set("returnDate", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
