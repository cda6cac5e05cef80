/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Item information response (18).
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.SecurityMarker;

import java.util.Date;

public class ItemInformationResponse extends Message {

    public ItemInformationResponse() {
        // The SIP2 18 message also defines an optional recall date (CJ) and media type (CK). This
        // stub declares no field for either, so decode skips those parts and encode can never
        // write them.
        super("18",
                fixed("circulationStatus", CirculationStatus.class, 2, "01"),
                fixed("securityMarker", SecurityMarker.class, 2, "00"),
                fixed("feeType", FeeType.class, 2, "01"),
                fixed("transactionDate", TXDATE, 18),
                var("CF", "holdQueueLength", NUM, false),
                var("AH", "dueDate", TEXT, false),
                var("CM", "holdPickupDate", DATE, false),
                var("AB", "itemIdentifier", TEXT, true),
                var("AJ", "titleIdentifier", TEXT, true),
                var("BG", "owner", TEXT, false),
                var("BH", "currencyType", CurrencyType.class, false),
                var("BV", "feeAmount", TEXT, false),
                var("AQ", "permanentLocation", TEXT, false),
                var("AP", "currentLocation", TEXT, false),
                var("CH", "itemProperties", TEXT, false),
                var("AF", "screenMessage", TEXT, false),
                var("AG", "printLine", TEXT, false));
    }

    public CirculationStatus getCirculationStatus() {
        return (CirculationStatus) get("circulationStatus");
    }

    public String getDueDate() {
        return text("dueDate");
    }

    public FeeType getFeeType() {
        return (FeeType) get("feeType");
    }

    public Date getHoldPickupDate() {
        return (Date) get("holdPickupDate");
    }

    public String getItemIdentifier() {
        return text("itemIdentifier");
    }

    public String getPrintLine() {
        return text("printLine");
    }

    public String getScreenMessage() {
        return text("screenMessage");
    }

    public SecurityMarker getSecurityMarker() {
        return (SecurityMarker) get("securityMarker");
    }

    public String getTitleIdentifier() {
        return text("titleIdentifier");
    }

    public Date getTransactionDate() {
        return (Date) get("transactionDate");
    }

    public void setCirculationStatus(CirculationStatus value) {
        set("circulationStatus", value);
    }

    public void setCurrencyType(CurrencyType value) {
        set("currencyType", value);
    }

    public void setCurrentLocation(String value) {
        set("currentLocation", value);
    }

    public void setDueDate(String value) {
        set("dueDate", value);
    }

    public void setFeeAmount(String value) {
        set("feeAmount", value);
    }

    public void setFeeType(FeeType value) {
        set("feeType", value);
    }

    public void setHoldPickupDate(Date value) {
        set("holdPickupDate", value);
    }

    public void setHoldQueueLength(int value) {
        set("holdQueueLength", value);
    }

    public void setItemIdentifier(String value) {
        set("itemIdentifier", value);
    }

    public void setItemProperties(String value) {
        set("itemProperties", value);
    }

    public void setOwner(String value) {
        set("owner", value);
    }

    public void setPermanentLocation(String value) {
        set("permanentLocation", value);
    }

    public void setScreenMessage(String value) {
        set("screenMessage", value);
    }

    public void setSecurityMarker(SecurityMarker value) {
        set("securityMarker", value);
    }

    public void setTitleIdentifier(String value) {
        set("titleIdentifier", value);
    }

    public void setTransactionDate(Date value) {
        set("transactionDate", value);
    }
}
