/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Fee paid response (38).
 */
package com.ceridwen.circulation.SIP.messages;

import java.util.Date;

public class FeePaidResponse extends Message {

    public FeePaidResponse() {
        super("38",
                fixed("paymentAccepted", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("BK", "transactionId", TEXT, false),
                var("AF", "screenMessage", TEXT, false));
    }

    public String getInstitutionId() {
        return text("institutionId");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public String getScreenMessage() {
        return text("screenMessage");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public boolean isPaymentAccepted() {
        return flag("paymentAccepted");
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setPaymentAccepted(boolean value) {
        set("paymentAccepted", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }

    public void setTransactionId(String value) {
        set("transactionId", value);
    }
}
