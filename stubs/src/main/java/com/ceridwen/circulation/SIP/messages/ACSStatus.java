/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. ACS status (98).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.flagfields.SupportedMessages;

import java.util.Date;

/**
 * Declares the SIP2 ACS Status message, code 98, to its Message base: ten fixed fields in order
 * with their kinds and widths, then four variable fields under two-letter codes, with the flag set
 * true for AO and BX. Each getter and setter reads or writes one field by name through the base's
 * get, text, num, flag or set.
 */
public class ACSStatus extends Message {

    public ACSStatus() {
        super("98",
                fixed("onlineStatus", YN, 1),
                fixed("checkInOk", YN, 1),
                fixed("checkOutOk", YN, 1),
                fixed("ACSRenewalPolicy", YN, 1),
                fixed("statusUpdateOk", YN, 1),
                fixed("offlineOk", YN, 1),
                fixed("timeoutPeriod", NUM, 3),
                fixed("retriesAllowed", NUM, 3),
                fixed("dateTimeSync", TXDATE, 18),
                fixed("protocolVersion", ProtocolVersion.class, 4, "2.00"),
                var("AO", "institutionId", TEXT, true),
                var("AM", "libraryName", TEXT, false),
                var("BX", "supportedMessages", SupportedMessages.class, true),
                var("AF", "screenMessage", TEXT, false));
    }

    public Date getDateTimeSync() {
        return (Date) get("dateTimeSync");
    }

    public String getInstitutionId() {
        return text("institutionId");
    }

    public String getLibraryName() {
        return text("libraryName");
    }

    public ProtocolVersion getProtocolVersion() {
        return (ProtocolVersion) get("protocolVersion");
    }

    public int getRetriesAllowed() {
        return num("retriesAllowed");
    }

    public String getScreenMessage() {
        return text("screenMessage");
    }

    public SupportedMessages getSupportedMessages() {
        return (SupportedMessages) get("supportedMessages");
    }

    public int getTimeoutPeriod() {
        return num("timeoutPeriod");
    }

    public boolean isACSRenewalPolicy() {
        return flag("ACSRenewalPolicy");
    }

    public boolean isCheckInOk() {
        return flag("checkInOk");
    }

    public boolean isCheckOutOk() {
        return flag("checkOutOk");
    }

    public boolean isOfflineOk() {
        return flag("offlineOk");
    }

    public boolean isOnlineStatus() {
        return flag("onlineStatus");
    }

    public boolean isStatusUpdateOk() {
        return flag("statusUpdateOk");
    }

    public void setACSRenewalPolicy(boolean value) {
        set("ACSRenewalPolicy", value);
    }

    public void setCheckInOk(boolean value) {
        set("checkInOk", value);
    }

    public void setCheckOutOk(boolean value) {
        set("checkOutOk", value);
    }

    public void setDateTimeSync(Date value) {
        set("dateTimeSync", value);
    }

    public void setInstitutionId(String value) {
        set("institutionId", value);
    }

    public void setLibraryName(String value) {
        set("libraryName", value);
    }

    public void setOfflineOk(boolean value) {
        set("offlineOk", value);
    }

    public void setOnlineStatus(boolean value) {
        set("onlineStatus", value);
    }

    public void setProtocolVersion(ProtocolVersion value) {
        set("protocolVersion", value);
    }

    public void setRetriesAllowed(int value) {
        set("retriesAllowed", value);
    }

    public void setStatusUpdateOk(boolean value) {
        set("statusUpdateOk", value);
    }

    public void setTimeoutPeriod(int value) {
        set("timeoutPeriod", value);
    }
}
