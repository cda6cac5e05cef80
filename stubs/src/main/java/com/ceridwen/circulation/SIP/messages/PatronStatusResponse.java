/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron status response (24).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.flagfields.PatronStatus;

import java.util.Date;

public class PatronStatusResponse extends Message {

    public PatronStatusResponse() {
        super("24",
                fixed("patronStatus", PatronStatus.class, 14, null),
                fixed("language", Language.class, 3, "000"),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AE", "personalName", TEXT, true),
                var("BL", "validPatron", YN, false),
                var("CQ", "validPatronPassword", YN, false),
                var("BH", "currencyType", CurrencyType.class, false),
                var("BV", "feeAmount", TEXT, false),
                var("AG", "printLine", TEXT, false));
    }

    public void setCurrencyType(CurrencyType value) {
        set("currencyType", value);
    }

    public void setFeeAmount(String value) {
        set("feeAmount", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setLanguage(Language value) {
        set("language", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setPersonalName(String value) {
        set("personalName", value);
    }

    public void setPrintLine(String value) {
        set("printLine", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }

    public void setValidPatron(boolean value) {
        set("validPatron", value);
    }

    public void setValidPatronPassword(boolean value) {
        set("validPatronPassword", value);
    }
}
