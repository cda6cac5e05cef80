/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Patron information response (64).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.flagfields.PatronStatus;

import java.util.Date;

public class PatronInformationResponse extends Message {

    public PatronInformationResponse() {
        // SIP2 64 also carries a valid patron password flag (CQ). This stub declares no field for
        // it, so decode skips a CQ part and no setter can send one.
        super("64",
                fixed("patronStatus", PatronStatus.class, 14, null),
                fixed("language", Language.class, 3, "000"),
                fixed("transactionDate", TXDATE, 18),
                fixed("holdItemsCount", NUM, 4),
                fixed("overdueItemsCount", NUM, 4),
                fixed("chargedItemsCount", NUM, 4),
                fixed("fineItemsCount", NUM, 4),
                fixed("recallItemsCount", NUM, 4),
                fixed("unavailableHoldsCount", NUM, 4),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AE", "personalName", TEXT, true),
                var("BZ", "holdItemsLimit", NUM, false),
                var("CA", "overdueItemsLimit", NUM, false),
                var("CB", "chargedItemsLimit", NUM, false),
                var("BL", "validPatron", YN, false),
                var("BH", "currencyType", CurrencyType.class, false),
                var("BV", "feeAmount", TEXT, false),
                var("CC", "feeLimit", TEXT, false),
                var("AS", "holdItems", LIST, false),
                var("AT", "overdueItems", LIST, false),
                var("AU", "chargedItems", LIST, false),
                var("AV", "fineItems", LIST, false),
                var("BU", "recallItems", LIST, false),
                var("CD", "unavailableHoldItems", LIST, false),
                var("BD", "homeAddress", TEXT, false),
                var("BE", "emailAddress", TEXT, false),
                var("BF", "homePhoneNumber", TEXT, false),
                var("AF", "screenMessage", TEXT, false),
                var("AG", "printLine", TEXT, false));
    }

    public String[] getChargedItems() {
        return (String[]) get("chargedItems");
    }

    public int getChargedItemsCount() {
        return num("chargedItemsCount");
    }

    public String getFeeAmount() {
        return text("feeAmount");
    }

    public String[] getFineItems() {
        return (String[]) get("fineItems");
    }

    public int getFineItemsCount() {
        return num("fineItemsCount");
    }

    public String[] getHoldItems() {
        return (String[]) get("holdItems");
    }

    public int getHoldItemsCount() {
        return num("holdItemsCount");
    }

    public String getHomeAddress() {
        return text("homeAddress");
    }

    public String getHomePhoneNumber() {
        return text("homePhoneNumber");
    }

    public String[] getOverdueItems() {
        return (String[]) get("overdueItems");
    }

    public int getOverdueItemsCount() {
        return num("overdueItemsCount");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public PatronStatus getPatronStatus() {
        return (PatronStatus) get("patronStatus");
    }

    public String getPersonalName() {
        return text("personalName");
    }

    public String getPrintLine() {
        return text("printLine");
    }

    public String getScreenMessage() {
        return text("screenMessage");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public String[] getUnavailableHoldItems() {
        return (String[]) get("unavailableHoldItems");
    }

    public int getUnavailableHoldsCount() {
        return num("unavailableHoldsCount");
    }

    public boolean isValidPatron() {
        return flag("validPatron");
    }

    public void setChargedItems(String[] value) {
        set("chargedItems", value);
    }

    public void setChargedItemsCount(int value) {
        set("chargedItemsCount", value);
    }

    public void setChargedItemsLimit(int value) {
        set("chargedItemsLimit", value);
    }

    public void setCurrencyType(CurrencyType value) {
        set("currencyType", value);
    }

    public void setEmailAddress(String value) {
        set("emailAddress", value);
    }

    public void setFeeAmount(String value) {
        set("feeAmount", value);
    }

    public void setFeeLimit(String value) {
        set("feeLimit", value);
    }

    public void setFineItems(String[] value) {
        set("fineItems", value);
    }

    public void setFineItemsCount(int value) {
        set("fineItemsCount", value);
    }

    public void setHoldItems(String[] value) {
        set("holdItems", value);
    }

    public void setHoldItemsCount(int value) {
        set("holdItemsCount", value);
    }

    public void setHoldItemsLimit(int value) {
        set("holdItemsLimit", value);
    }

    public void setHomeAddress(String value) {
        set("homeAddress", value);
    }

    public void setHomePhoneNumber(String value) {
        set("homePhoneNumber", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setLanguage(Language value) {
        set("language", value);
    }

    public void setOverdueItems(String[] value) {
        set("overdueItems", value);
    }

    public void setOverdueItemsCount(int value) {
        set("overdueItemsCount", value);
    }

    public void setOverdueItemsLimit(int value) {
        set("overdueItemsLimit", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setPersonalName(String value) {
        set("personalName", value);
    }

    public void setRecallItems(String[] value) {
        set("recallItems", value);
    }

    public void setRecallItemsCount(int value) {
        set("recallItemsCount", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }

    public void setUnavailableHoldItems(String[] value) {
        set("unavailableHoldItems", value);
    }

    public void setUnavailableHoldsCount(int value) {
        set("unavailableHoldsCount", value);
    }

    public void setValidPatron(boolean value) {
        set("validPatron", value);
    }
}
