/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Checkin response (10).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.MediaType;

import java.util.Date;

public class CheckInResponse extends Message {

    public CheckInResponse() {
        super("10",
                fixed("ok", ONE_ZERO, 1),
                fixed("resensitize", YN, 1),
                fixed("magneticMedia", YNU, 1),
                fixed("alert", YN, 1),
                fixed("transactionDate", TXDATE, 18),
                var("AO", "institutionId", TEXT, true),
                var("AB", "itemIdentifier", TEXT, true),
                var("AQ", "permanentLocation", TEXT, true),
                var("AJ", "titleIdentifier", TEXT, false),
                var("AA", "patronIdentifier", TEXT, false),
                var("CK", "mediaType", MediaType.class, false),
                var("AF", "screenMessage", TEXT, false));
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

    public String getPermanentLocation() {
        return text("permanentLocation");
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

    public boolean isAlert() {
        return flag("alert");
    }

    public boolean isMagneticMedia() {
        return flag("magneticMedia");
    }

    public boolean isOk() {
        return flag("ok");
    }

    public boolean isResensitize() {
        return flag("resensitize");
    }

    public void setAlert(boolean value) {
        set("alert", value);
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

    public void setPermanentLocation(String value) {
        set("permanentLocation", value);
    }

    public void setResensitize(boolean value) {
        set("resensitize", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setTitleIdentifier(String value) {
        set("titleIdentifier", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
