/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Fee paid (37).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.PaymentType;

import java.util.Date;

public class FeePaid extends Message {

    public FeePaid() {
        super("37",
                fixed("transactionDate", TXDATE, 18),
                fixed("feeType", FeeType.class, 2, "01"),
                fixed("paymentType", PaymentType.class, 2, "00"),
                fixed("currencyType", CurrencyType.class, 3, "   "),
                var("BV", "feeAmount", TEXT, true),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, false),
                var("AD", "patronPassword", TEXT, false),
                var("CG", "feeIdentifier", TEXT, false));
    }

    public String getFeeAmount() {
        return text("feeAmount");
    }

    public String getFeeIdentifier() {
        return text("feeIdentifier");
    }

    public FeeType getFeeType() {
        return (FeeType) get("feeType");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public PaymentType getPaymentType() {
        return (PaymentType) get("paymentType");
    }

    public void setCurrencyType(CurrencyType value) {
        set("currencyType", value);
    }

    public void setFeeAmount(String value) {
        set("feeAmount", value);
    }

    public void setFeeType(FeeType value) {
        set("feeType", value);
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

    public void setPaymentType(PaymentType value) {
        set("paymentType", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
