/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Checkout response (12).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.MediaType;

import java.util.Date;

public class CheckOutResponse extends Message {

    public CheckOutResponse() {
        super("12",
                fixed("ok", ONE_ZERO, 1),
                fixed("renewalOk", YN, 1),
                fixed("magneticMedia", YNU, 1),
                fixed("desensitize", YNU, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AA", "patronIdentifier", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AJ", "titleIdentifier", TEXT, true),
                var("AH", "dueDate", TEXT, true),
                var("BH", "currencyType", CurrencyType.class, false),
                var("CK", "mediaType", MediaType.class, false),
                var("BK", "transactionId", TEXT, false),
                var("AF", "screenMessage", TEXT, false));
    }

    public String getDueDate() {
        return text("dueDate");
    }

    public String getInstitutionId() {
        return text("institutionId");
    }

    public String getItemIdentifier() {
        return text("itemIdentifier");
    }

    public MediaType getMediaType() {
        return (MediaType) get("mediaType");
    }

    public String getPatronIdentifier() {
        return text("patronIdentifier");
    }

    public String getScreenMessage() {
        return text("screenMessage");
    }

    public String getTitleIdentifier() {
        return text("titleIdentifier");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public boolean isDesensitize() {
        return flag("desensitize");
    }

    public boolean isMagneticMedia() {
        return flag("magneticMedia");
    }

    public boolean isOk() {
        return flag("ok");
    }

    public boolean isRenewalOk() {
        return flag("renewalOk");
    }

    public void setCurrencyType(CurrencyType value) {
        set("currencyType", value);
    }

    public void setDueDate(String value) {
        set("dueDate", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setItemIdentifier(String value) {
        set("itemIdentifier", value);
    }

    public void setMagneticMedia(boolean value) {
        set("magneticMedia", value);
    }

    public void setMediaType(MediaType value) {
        set("mediaType", value);
    }

    public void setOk(boolean value) {
        set("ok", value);
    }

    public void setPatronIdentifier(String value) {
        set("patronIdentifier", value);
    }

    public void setRenewalOk(boolean value) {
        set("renewalOk", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setTitleIdentifier(String value) {
        set("titleIdentifier", value);
    }

    public void setTransactionId(String value) {
        set("transactionId", value);
    }
}
