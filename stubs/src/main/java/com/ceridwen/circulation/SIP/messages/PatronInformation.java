/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron information (63).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.flagfields.Summary;

import java.util.Date;

public class PatronInformation extends Message {

    public PatronInformation() {
        // SIP2 63 also allows a patron password (AD). This stub declares no field for it, so
        // decode drops that part and encode never writes it.
        super("63",
                fixed("language", Language.class, 3, "000"),
                fixed("transactionDate", TXDATE, 18),
                fixed("summary", Summary.class, 10, null),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AC", "terminalPassword", TEXT, false),
                var("BP", "startItem", NUM, false),
                var("BQ", "endItem", NUM, false));
    }

    public int getEndItem() {
        return num("endItem");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public int getStartItem() {
        return num("startItem");
    }

    public Summary getSummary() {
        return (Summary) get("summary");
    }

    public void setEndItem(int value) {
        set("endItem", value);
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

    public void setStartItem(int value) {
        set("startItem", value);
    }

    public void setTerminalPassword(String value) {
        set("terminalPassword", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
